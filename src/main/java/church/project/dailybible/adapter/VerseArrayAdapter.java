/*
 * Renders Bible verses as list rows: each row's text is the verse id followed by its content, with
 * note markup removed, HTML turned into styled text, the first two characters in bold and an
 * optional background highlight. Text colour depends on a stored colour setting and on the
 * highlight, and a selected verse is underlined. Rows are recycled through a holder kept in the
 * view tag, so the underline and background are reset before each bind. refreshAdapter swaps in a
 * whole new list and redraws.
 */
package church.project.dailybible.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import church.project.dailybible.R;
import church.project.dailybible.model.VerseObj;
import church.project.dailybible.utils.ShareReferenceManager;
import church.project.dailybible.viewholder.VerseViewHolder;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class VerseArrayAdapter extends ArrayAdapter<VerseObj> {

    Context context;
    int layoutResourceId;
    ArrayList<VerseObj> verses;
    int textSize;

    public VerseArrayAdapter(Context context, int layoutResourceId, ArrayList<VerseObj> objects) {
        super(context, layoutResourceId, objects);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.verses = objects;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        VerseViewHolder holder;

        if (row == null) {
            holder = new VerseViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, null);

            holder.tvVerseContent = row.findViewById(R.id.tvVerseContent);
            row.setTag(holder);

        } else {
            holder = (VerseViewHolder) row.getTag();
        }

        // For example, id 3 with content "In the beginning" gives "3 In the beginning".
        final String html = verses.get(position).getId() + " " + verses.get(position).getContent();

        // Clears only the underline flag, which a previously selected verse may have left on a
        // recycled row.
        holder.tvVerseContent.setPaintFlags(holder.tvVerseContent.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        // Clears the view background on a recycled row; the highlight comes from a span inside the
        // text, not from the view background.
        holder.tvVerseContent.setBackgroundColor(Color.TRANSPARENT);

        if(!TextUtils.isEmpty(html) && !html.equals("")) {
            SpannableString ss = new SpannableString(html);
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, 0);

            VerseObj verse = getItem(position);

            // The non-greedy match removes each note pair on its own, so
            // "a[note]x[/note]b[note]y[/note]c" becomes "abc"; a greedy match would also remove
            // the "b" between the two notes.
            String strRegularExpression = "\\[note\\].*?\\[/note\\]";
            holder.tvVerseContent.setText(convertHtmlFromVerseString(html, strRegularExpression, verse.isHighLight(), verse.getHighLightColor()), TextView.BufferType.SPANNABLE);

            // setTextSize(float) uses scaled pixels, so this is 20sp.
            holder.tvVerseContent.setTextSize(20);

            // A stored 1, or a missing or non-positive value, gives black text; any other value
            // gives white text, except that highlighted verses stay black over their highlight
            // colour.
            int settingTextColor  = ShareReferenceManager.loadIntReferences(this.context, "KEY_SETTING_TEXT_COLOR", 1);

            if(settingTextColor <= 0){
                settingTextColor = 1;
            }
            if (settingTextColor == 1){
                holder.tvVerseContent.setTextColor(Color.BLACK);
            }else {

                if(verse.isHighLight()){
                    holder.tvVerseContent.setTextColor(Color.BLACK);
                }else {
                    holder.tvVerseContent.setTextColor(Color.WHITE);
                }
            }

            // The underline is added after the reset at the top, so only rows whose verse is
            // selected keep it.
            if(getItem(position).isSelected()) {
                holder.tvVerseContent.setPaintFlags(holder.tvVerseContent.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        }

        return row;
    }

    /**
     * Replaces every item with the given list and asks the list view to redraw; an empty list
     * leaves no rows.
     */
    public void refreshAdapter(ArrayList<VerseObj> items) {
        Log.d("LOG_APP", "REFRESH VERSE LIST: " + items.size());
        clear();
        addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Replaces each note with a "[...]" marker, collects the note bodies in order, then styles
     * every marker blue and clickable with the underline turned off. Marker offsets are taken from
     * Jsoup's plain text of the marked string and applied to the text produced by Html.fromHtml
     * from that same string.
     */
    public SpannableString convertVerseString(String strHTML, String strRegularExpression) {

        //Find notes in string
        Pattern pattern = Pattern.compile(strRegularExpression);
        Matcher matcher = pattern.matcher(strHTML);
        //Store note contents as string
        ArrayList<String> listSpan = new ArrayList<>();
        String strParsing = strHTML;
        String tagReplace = "[...]";
        while (matcher.find()) {
            strParsing = strParsing.replace(matcher.group(), tagReplace);
            // Strips the six-character "[note]" and the seven-character "[/note]", so
            // "[note]abc[/note]" yields "abc".
            String linkReplace = matcher.group().substring(6, matcher.group().length() - 7);
            listSpan.add(linkReplace);
        }

        //Convert html string into spanned string
        SpannableString sp = new SpannableString(Html.fromHtml(strParsing));

        //Find index of [...] string and style the text based on this index
        String target = "[...]";
        Document doc = Jsoup.parse(strParsing);
        String text = doc.text();
        int idx = text.indexOf(target);
        while (idx >= 0) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };
            //Create ClickableSpan of [...]
            sp.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, 0);
            sp.setSpan(clickableSpan, idx, idx + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //Create ForegroundColorSpan of [...]
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLUE);
            sp.setSpan(foregroundColorSpan, idx, idx + 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // Searching again from idx + 5 starts just past the current five-character marker, so
            // each marker is styled once.
            idx = text.indexOf(target, idx + 5);
        }
        return sp;
    }

    /**
     * Removes every note, converts the remaining HTML to styled text and bolds the first two
     * characters of the result: for "12 ..." that is the verse number "12", and for "7 ..." it is
     * "7" plus the space.
     */
    public SpannableString convertHtmlFromVerseString(String strHTML, String strRegularExpression, boolean isHighlight,
                                                    String highLightColor) {

        //Remove notes from string
        Pattern pattern = Pattern.compile(strRegularExpression);
        Matcher matcher = pattern.matcher(strHTML);
        String strParsing = strHTML;
        String tagReplace = "";
        while (matcher.find()) {
            strParsing = strParsing.replace(matcher.group(), tagReplace);
        }

        //Convert html string into spanned string
        SpannableString sp = new SpannableString(Html.fromHtml(strParsing));

        sp.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, 0);

        if(isHighlight){
            Log.d("LOG_APP", "COLOR: " + highLightColor);
            // The stored colour is hex digits without the leading '#', so "FFFF00" is parsed as
            // "#FFFF00"; Color.parseColor throws IllegalArgumentException for a string it cannot
            // parse.
            sp.setSpan(new BackgroundColorSpan(Color.parseColor("#" + highLightColor)),0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }
}
