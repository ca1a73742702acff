/*
 * Turns an HTML fragment into a SpannableString for a TextView. The markup is stripped to plain
 * text. Anchors that carry a data-bible attribute become teal, non-underlined clickable spans, and
 * text that sat in heading, strong, b or em tags gets bold or italic spans. Span positions are
 * found by searching the stripped text for the plain text of each tag, so tag contents are
 * gathered from the untouched HTML before any stripping. Clicking a link parses its address into
 * verses, loads them through ChapterProvider and lists them in a dialog whose footer button
 * launches or suggests the app named first in a resource array.
 */
package church.project.dailybible.utils;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import church.project.dailybible.R;
import church.project.dailybible.adapter.VerseArrayAdapter;
import church.project.dailybible.dataprovider.ChapterProvider;
import church.project.dailybible.model.ChapterObj;
import church.project.dailybible.model.VerseObj;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.jsoup.Jsoup;

public class ReadBibleUtil {


    /**
     * Styled-text lists are read from the original HTML first, because the replacements further
     * down remove the tags they rely on. In the result, closing p, heading, list and </br> tags
     * become newlines, list items get a tab-indented dash, and &emsp; becomes two tabs.
     */
    public static SpannableString getClickableBibleFromText(String htmlText, final FragmentActivity activityContext) {
        String[] boldTextArr = getBoldTextArrFromContent(htmlText);
        String[] italicTextArr = getItalicTextArrFromContent(htmlText);
        String[] tableTextArr = getTableTextFromContent(htmlText);
        ArrayList<ClickableLinkObj> clickableLinkObjArrayList = new ArrayList<>();
        // Matches one whole anchor element, from "<a" followed by ">" or whitespace up to the
        // first "</a>". Without DOTALL, "." does not cross line breaks, so an anchor whose markup
        // spans a line break is not matched.
        String regexPattern = "<a(?=[>\\s])[^>]*>.*?</a>";
        Pattern pattern = Pattern.compile(regexPattern);
        Matcher matcher = pattern.matcher(htmlText);
        // The matcher keeps scanning the original string, so replacing inside htmlText during the
        // loop does not disturb it. Example: <a data-bible="John 3:16">John 3:16</a> leaves "John
        // 3:16" in the text, and that text is recorded together with the address John 3:16.
        while (matcher.find()) {
            String rawLink = Jsoup.parse(matcher.group()).text();
            htmlText = htmlText.replace(matcher.group(), rawLink);
            ClickableLinkObj clickableLinkObj = new ClickableLinkObj();
            clickableLinkObj.setBibleRawAddress(rawLink);
            clickableLinkObj.setBibleAddress(getBibleAddressFromLink(matcher.group()));
            clickableLinkObjArrayList.add(clickableLinkObj);
        }
        // Each table is replaced by its Html.fromHtml plain text. This needs the raw markup
        // captured earlier, so that replace finds it verbatim.
        if (tableTextArr.length > 0){
            for (int j=0;j < tableTextArr.length; j++){
                String rawTable = Html.fromHtml(tableTextArr[j]).toString();
                htmlText = htmlText.replace(tableTextArr[j], rawTable);
            }
        }
        // These are plain, case-sensitive string replacements; only p has an upper-case variant.
        // Tags with attributes, such as <p class="x">, and any other tags stay in the text as
        // written.
        htmlText = htmlText.replace("<p>", "").replace("</p>", "\n")
                .replace("<P>", "").replace("</P>", "\n")
                .replace("<h1>", "").replace("</h1>", "\n")
                .replace("<h2>", "").replace("</h2>", "\n")
                .replace("<h3>", "").replace("</h3>", "\n")
                .replace("<h4>", "").replace("</h4>", "\n")
                .replace("&emsp;", "\t\t")
                .replace("<ol>", "\n").replace("</ol>", "\n")
                .replace("<ul>", "\n").replace("</ul>", "\n")
                .replace("<li>", "\t\t- ").replace("</li>", "\n")
                .replace("<strong>", "").replace("</strong>", "")
                .replace("<em>", "").replace("</em>", "")
                .replace("<b>", "").replace("</b>", "")
                .replace("</br>", "\n")
                ;
        SpannableString spannedText = new SpannableString(htmlText);
        if (clickableLinkObjArrayList.size() > 0) {
            for (int i = 0; i < clickableLinkObjArrayList.size(); i++) {
                final ClickableLinkObj clickableLinkObj = clickableLinkObjArrayList.get(i);
                // Each span captures its own link object, so a click opens the dialog with that
                // link's visible text as the title and its data-bible address.
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                        try {
                            showDialogBible(clickableLinkObj.getBibleRawAddress(),
                                    clickableLinkObj.getBibleAddress(),
                                    activityContext);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Only drops the default underline. The colour comes from the separate
                    // ForegroundColorSpan below.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                };
                // indexOf finds the first occurrence. Two links with the same text both mark that
                // first place, and a link whose text also appears earlier in the passage marks the
                // earlier spot.
                int start = htmlText.indexOf(clickableLinkObj.getBibleRawAddress());
                int end = start + clickableLinkObj.getBibleRawAddress().length();
                spannedText.setSpan(clickSpan,start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#009688"));
                spannedText.setSpan(fcs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        // Same first-occurrence search as for links, so heading or bold text that also appears
        // earlier as ordinary text is bolded at that earlier place.
        for (int j=0; j < boldTextArr.length; j++){
            int start = htmlText.indexOf(boldTextArr[j]);
            // Not found, e.g. text with an HTML entity that the stripped text keeps encoded: no
            // span.
            if (start < 0){
                continue;
            }
            int end = start + boldTextArr[j].length();
            spannedText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, 0);
        }
        for (int j=0; j < italicTextArr.length; j++){
            int start = htmlText.indexOf(italicTextArr[j]);
            if (start < 0){
                continue;
            }
            int end = start + italicTextArr[j].length();
            spannedText.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), start, end, 0);
        }
        return spannedText;
    }

    /**
     * Returns the value of the anchor's data-bible attribute, or null when the anchor has none.
     * The lazy .*? stops at the first closing quote, so data-bible="John 3:16" yields John 3:16.
     */
    private static String getBibleAddressFromLink(String htmlLink) {

        String bibleAddress = null;
        String regexPattern = "data-bible=\".*?\"";
        Pattern pattern = Pattern.compile(regexPattern);
        Matcher matcher = pattern.matcher(htmlLink);
        if (matcher.find()) {
            // skip the leading 'data-bible="' and the closing quote
            bibleAddress = matcher.group().substring(12, matcher.group().length() - 1);
        }
        return bibleAddress;
    }

    /**
     * Pairs a link's visible text with its data-bible address. The text is used both to locate the
     * span and as the dialog title; the address is used to load the verses.
     */
    static class ClickableLinkObj {
        private String bibleRawAddress;
        private String bibleAddress;

        public String getBibleRawAddress() {
            return bibleRawAddress;
        }

        public void setBibleRawAddress(String bibleRawAddress) {
            this.bibleRawAddress = bibleRawAddress;
        }

        public String getBibleAddress() {
            return bibleAddress;
        }

        public void setBibleAddress(String bibleAddress) {
            this.bibleAddress = bibleAddress;
        }
    }

    /**
     * Collects the plain text of every h1 to h4, strong and b element, one pattern at a time. The
     * list is therefore grouped by tag rather than in document order. Only bare tags match, so <b
     * class="x"> is skipped, and nested markup is flattened to text by Jsoup.
     */
    private static String[] getBoldTextArrFromContent(String htmlContent) {
        ArrayList<String> boldTextContentArr = new ArrayList<>();
        String[] regexPatternArr = {
                "<h1>.*?</h1>",
                "<h2>.*?</h2>",
                "<h3>.*?</h3>",
                "<h4>.*?</h4>",
                "<strong>.*?</strong>",
                "<b>.*?</b>"
        };
        String boldText;
        for (int i = 0; i < regexPatternArr.length; i++) {
            Pattern pattern = Pattern.compile(regexPatternArr[i]);
            Matcher matcher = pattern.matcher(htmlContent);
            while (matcher.find()) {
                boldText = Jsoup.parse(matcher.group()).text();
                boldTextContentArr.add(boldText);
            }
        }
        return boldTextContentArr.toArray(new String[boldTextContentArr.size()]);
    }

    /**
     * Same scan as the bold collector, but for em elements only; the results become italic spans.
     */
    private static String[] getItalicTextArrFromContent(String htmlContent) {
        ArrayList<String> italicTextContentArr = new ArrayList<>();
        String[] regexPatternArr = {
                "<em>.*?</em>"
        };
        String italicText;
        for (int i = 0; i < regexPatternArr.length; i++) {
            Pattern pattern = Pattern.compile(regexPatternArr[i]);
            Matcher matcher = pattern.matcher(htmlContent);
            while (matcher.find()) {
                italicText = Jsoup.parse(matcher.group()).text();
                italicTextContentArr.add(italicText);
            }
        }
        return italicTextContentArr.toArray(new String[italicTextContentArr.size()]);
    }

    /**
     * Unlike the other collectors, this keeps each table's full markup rather than its text,
     * because the caller replaces that exact markup. A table written over several lines is not
     * matched.
     */
    private static String[] getTableTextFromContent(String htmlContent) {
        ArrayList<String> tableTextContentArr = new ArrayList<>();
        String[] regexPatternArr = {
                "<table>.*?</table>",
        };
        for (int i = 0; i < regexPatternArr.length; i++) {
            Pattern pattern = Pattern.compile(regexPatternArr[i]);
            Matcher matcher = pattern.matcher(htmlContent);
            while (matcher.find()) {
                tableTextContentArr.add(matcher.group());
            }
        }
        return tableTextContentArr.toArray(new String[tableTextContentArr.size()]);
    }

    /**
     * With a null address nothing is shown. Forms handled: "Book C:V", "Book C:V1-V2", "Book
     * C:A,B", "Book C:A-B,C", "Book C:A,B-C" and "Book C:A-B,C-D", "Book C1,C2", and a whole
     * chapter "Book C".
     */
    private static void showDialogBible(String dialogTitle, String bibleAddress, final FragmentActivity activity) throws JSONException {
        Log.d("LOG_APP", "GET ADDRESS: " + bibleAddress);
        ArrayList<VerseObj> verseObjArrayList = new ArrayList<>();
        if (bibleAddress != null) {
            ChapterObj chapterObject;
            ChapterProvider chapterProvider = new ChapterProvider(activity);
            // With a colon, the part before it holds book and chapter, with spaces turned to
            // dashes. For example, "John 3:16" gives John-3 and verses 16 to 16. Verse parts that
            // are not numbers make parseInt throw NumberFormatException, which is not caught here.
            if (bibleAddress.contains(":")) {
                String bookIdOrder;
                int fromVerseFirst = 0, toVerseFirst = 0, fromVerseSecond = 0, toVerseSecond = 0;
                boolean isMidlePassageEmpty = false;
                String[] addressComponents = bibleAddress.split(":");
                bookIdOrder = addressComponents[0].replace(" ", "-");
                // A single range with no comma: "John 3:16-18" gives verses 16 to 18.
                if (addressComponents[1].contains("-") && addressComponents[1].split("-").length == 2
                        && !addressComponents[1].contains(",")) {
                    fromVerseFirst = Integer.parseInt(addressComponents[1].split("-")[0]);
                    toVerseFirst = Integer.parseInt(addressComponents[1].split("-")[1]);
                } else if (addressComponents[1].contains(",")) {
                    String firstComponentVerse = addressComponents[1].split(",")[0];
                    if (firstComponentVerse.contains("-")) {
                        fromVerseFirst = Integer.parseInt(firstComponentVerse.split("-")[0]);
                        toVerseFirst = Integer.parseInt(firstComponentVerse.split("-")[1]);
                    } else {
                        fromVerseFirst = Integer.parseInt(firstComponentVerse);
                        // "3,5-7" keeps verse 3; in "3,5" the end is replaced below.
                        toVerseFirst = fromVerseFirst;
                    }
                    String secondComponentVerse = addressComponents[1].split(",")[1];
                    if (secondComponentVerse.contains("-")) {
                        fromVerseSecond = Integer.parseInt(secondComponentVerse.split("-")[0]);
                        toVerseSecond = Integer.parseInt(secondComponentVerse.split("-")[1]);
                    } else if (firstComponentVerse.contains("-")) {
                        // A single verse after a range: "1-3,5" gives 1 to 3, then 5.
                        fromVerseSecond = Integer.parseInt(secondComponentVerse);
                        toVerseSecond = fromVerseSecond;
                    } else {
                        isMidlePassageEmpty = true;
                        toVerseFirst = Integer.parseInt(secondComponentVerse);
                    }
                } else {
                    fromVerseFirst = Integer.parseInt(addressComponents[1]);
                    toVerseFirst = fromVerseFirst;
                }
                // All three provider calls pass the same version id string.
                chapterObject = chapterProvider.getPassageFromChapter("VI1934", bookIdOrder, fromVerseFirst, toVerseFirst, fromVerseSecond, toVerseSecond, isMidlePassageEmpty);
            } else if (bibleAddress.contains(",")) {
                String bookId, firstChapterNumber, secondChapterNumber;
                bookId = bibleAddress.split(" ")[0];
                firstChapterNumber = bibleAddress.split(" ")[1].split(",")[0];
                secondChapterNumber = bibleAddress.split(" ")[1].split(",")[1];
                chapterObject = chapterProvider.getVersesInMultiChapter("VI1934", bookId, firstChapterNumber, secondChapterNumber);
            } else {
                // A whole chapter: "John 3" becomes John-3.
                chapterObject = chapterProvider.getAllVerseInSingleChapter("VI1934", bibleAddress.replace(" ", "-"));
            }
            // The dialog is still built when the provider returns null. The list then stays empty
            // and only the footer button shows.
            if (chapterObject != null) {
                verseObjArrayList = chapterObject.getVerses();
            }

            final Dialog bibleDialog = new Dialog(activity);
            bibleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            bibleDialog.setContentView(R.layout.popup_passage_bible);

            WindowManager.LayoutParams lp = bibleDialog.getWindow().getAttributes();
            lp.dimAmount = 0.0f; // dim nothing
            bibleDialog.getWindow().setAttributes(lp);

            TextView txtTitlePassage = bibleDialog.findViewById(R.id.txtTitlePassage);
            txtTitlePassage.setText(dialogTitle);

            ListView lvBiblePassage = bibleDialog.findViewById(R.id.lvBiblePassage);

            LayoutInflater inflater = activity.getLayoutInflater();
            // Passing the ListView as parent without attaching gives the footer proper layout
            // params. The ListView adds it itself through addFooterView.
            View footer = inflater.inflate(R.layout.footer_passage_popup, lvBiblePassage, false);
            Button btnMoreReading = footer.findViewById(R.id.btnMoreReading);
            btnMoreReading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the first package in the array is checked and launched. If it is not
                    // installed, a connection opens the suggestion popup and no connection shows a
                    // toast. If it is installed but has no launch intent, nothing happens.
                    String[] arrAppSuggestPackage = activity.getResources().getStringArray(R.array.app_suggest_package_array);
                    if (!Utilities.checkAppInstalled(activity, arrAppSuggestPackage[0])) {
                        if (Utilities.hasConnection(activity)){
                            AppStartUtils.showAppSuggestPopup(activity, true);
                        } else {
                            Toast.makeText(activity, "Bạn chưa cài đặt ứng dụng Kinh Thánh, vui lòng bật kết nối internet để cài đặt", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(arrAppSuggestPackage[0]);
                        if (launchIntent != null) {
                            activity.startActivity(launchIntent);
                        }
                    }
                }
            });
            // The footer is added before setAdapter, which older Android versions require.
            lvBiblePassage.addFooterView(footer);
            VerseArrayAdapter verseArrayAdapter = new VerseArrayAdapter(activity, R.layout.list_item_verses, verseObjArrayList);
            lvBiblePassage.setAdapter(verseArrayAdapter);
            bibleDialog.show();
        }
    }
}
