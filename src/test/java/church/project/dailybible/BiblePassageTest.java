/*
 * Robolectric tests for Bible references on the main lecture screen. Setup writes a 20-verse
 * chapter to internal storage. Each test taps a reference's single clickable span and checks that
 * the passage dialog lists exactly the named verses. The tests then check that "more reading"
 * launches an installed Bible app, or, when none is installed, offers the store online and shows a
 * toast offline.
 */
package church.project.dailybible;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import church.project.dailybible.app.main.MainActivity;
import church.project.dailybible.model.VerseObj;
import church.project.dailybible.utils.ReadBibleUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tapped Bible reference shows its verses from the stored Bible; "more reading" opens
 * or suggests the Bible app.
 */
@RunWith(RobolectricTestRunner.class)
public class BiblePassageTest {

    /**
     * The same package name is used both for the fake installed app and for the expected store
     * URI.
     */
    private static final String BIBLE_APP = "church.project.bible";

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The tests start online; the offline case switches this off partway through.
        Fixtures.setOnline(true);
        activity = Fixtures.startMainScreen(new Intent(Fixtures.context(), MainActivity.class));
        JSONArray chapter = new JSONArray();
        // Verse ids are the strings "1" to "20", which is what the assertions compare against.
        for (int verse = 1; verse <= 20; verse++) {
            chapter.put(new JSONObject().put("id", "" + verse).put("title", "Giăng 3:" + verse).put("content", "Câu " + verse));
        }
        // The folder is created first because `Files.write` does not create missing parent
        // directories.
        Fixtures.storedFile("VI1934").mkdirs();
        Files.write(Fixtures.storedFile("VI1934/Giăng-3.txt").toPath(), chapter.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void tappedReferencesShowTheVersesTheyName() {
        // Each text view must hold exactly one reference. The dialog title must repeat it, and the
        // listed ids must run from the first to the last verse.
        assertPassage(R.id.txtLecturePassage, "Giăng 3:1-3", 1, 3);
        assertPassage(R.id.txtLectureContent, "Giăng 3:16", 16, 16);
        // A chapter with no verse part lists the whole chapter: all 20 verses.
        assertPassage(R.id.txtLectureReadBible, "Giăng 3", 1, 20);
    }

    @Test
    public void referencesMixingARangeAndASingleVerseShowBoth() {
        // Parts are listed in the order written, with a range expanded in place: "1-3,5" gives 1,
        // 2, 3, 5.
        assertVerses("Giăng 3:1-3,5", 1, 2, 3, 5);
        assertVerses("Giăng 3:2,4-5", 2, 4, 5);
    }

    @Test
    public void moreReadingWithoutTheBibleAppSuggestsItOnlineAndToastsOffline() {
        Dialog passage = tapReference(R.id.txtLecturePassage);
        passage.findViewById(R.id.btnMoreReading).performClick();
        // Dialogs are shown through posted work, so the main looper is idled before reading the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog suggestion = (AlertDialog) ShadowDialog.getLatestDialog();
        // A new dialog must have opened; if the passage dialog were still the latest, no
        // suggestion was shown.
        assertNotSame(passage, suggestion);
        suggestion.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=" + BIBLE_APP), market.getData());

        // Offline, the same tap must give only a toast. The latest dialog stays the earlier
        // suggestion, and no activity starts.
        Fixtures.setOnline(false);
        passage.findViewById(R.id.btnMoreReading).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bạn chưa cài đặt ứng dụng Kinh Thánh, vui lòng bật kết nối internet để cài đặt",
                ShadowToast.getTextOfLatestToast());
        assertEquals(suggestion, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moreReadingOpensTheInstalledBibleApp() {
        // Installs the Bible package with an activity that answers `MAIN`/`LAUNCHER`, so a
        // launcher lookup for that package finds a component.
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = BIBLE_APP;
        packageManager.installPackage(info);
        ComponentName launcher = new ComponentName(BIBLE_APP, BIBLE_APP + ".MainActivity");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);

        Dialog passage = tapReference(R.id.txtLecturePassage);
        passage.findViewById(R.id.btnMoreReading).performClick();
        // The passage dialog stays the latest, which shows that no store suggestion was opened.
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals(passage, ShadowDialog.getLatestDialog());
    }

    private Dialog tapReference(int textViewId) {
        return tapReference((TextView) activity.findViewById(textViewId));
    }

    private Dialog tapReference(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // A text with more or fewer than one clickable span fails here rather than tapping the
        // wrong reference.
        assertEquals(1, spans.length);
        spans[0].onClick(text);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void assertPassage(int textViewId, String reference, int fromVerse, int toVerse) {
        Dialog dialog = tapReference(textViewId);
        assertEquals(reference, ((TextView) dialog.findViewById(R.id.txtTitlePassage)).getText().toString());
        ListView list = (ListView) dialog.findViewById(R.id.lvBiblePassage);
        ListAdapter adapter = list.getAdapter();
        // The adapter count includes footer views, so they are subtracted. For "Giăng 3:1-3" that
        // leaves 3 rows.
        assertEquals(reference, toVerse - fromVerse + 1, adapter.getCount() - list.getFooterViewsCount());
        for (int verse = fromVerse; verse <= toVerse; verse++) {
            // Row positions start at 0 for the first verse, so for 16-16 verse 16 is item 0.
            assertEquals("" + verse, ((VerseObj) adapter.getItem(verse - fromVerse)).getId());
        }
        TextView row = (TextView) adapter.getView(0, null, list).findViewById(R.id.tvVerseContent);
        assertTrue("row text keeps anti-aliasing", (row.getPaintFlags() & Paint.ANTI_ALIAS_FLAG) != 0);
        dialog.dismiss();
    }

    private void assertVerses(String reference, int... verses) {
        TextView text = new TextView(activity);
        // Wraps the reference in an anchor with a `data-bible` attribute and passes it through
        // `ReadBibleUtil`. This tests references that no lecture contains.
        text.setText(ReadBibleUtil.getClickableBibleFromText("<a data-bible=\"" + reference + "\">" + reference + "</a>", activity));
        Dialog dialog = tapReference(text);
        ListView list = (ListView) dialog.findViewById(R.id.lvBiblePassage);
        assertEquals(reference, verses.length, list.getAdapter().getCount() - list.getFooterViewsCount());
        for (int i = 0; i < verses.length; i++) {
            assertEquals(reference, "" + verses[i], ((VerseObj) list.getAdapter().getItem(i)).getId());
        }
        dialog.dismiss();
    }
}
