/*
 * Tests the main screen's lecture display against sample content: the day and title for today and
 * its neighbours, the toast for a missing day, the read checkbox kept through CheckingDayProvider,
 * the text size set from the menu, and the share action driven by a feed on the server. Screens
 * open either through Fixtures.startMainScreen or through open, which stores lectures itself and
 * returns the ActivityController for pause and resume. Expected titles come from
 * SampleContent.title in upper case.
 */
package church.project.dailybible;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TextView;

import church.project.dailybible.app.main.MainActivity;
import church.project.dailybible.dataprovider.CheckingDayProvider;
import church.project.dailybible.utils.ShareReferenceManager;

import contentserver.SampleContent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LectureScreenTest {

    @Test
    public void showsTodaysLectureAndItsNeighboursAndToastsForAMissingDay() throws IOException {
        MainActivity activity = Fixtures.startMainScreen(new Intent());
        assertShows(activity, Fixtures.day(0));
        CharSequence passage = ((TextView) activity.findViewById(R.id.txtLecturePassage)).getText();
        // The passage must carry at least one clickable span.
        assertTrue(((Spanned) passage).getSpans(0, passage.length(), ClickableSpan.class).length > 0);

        activity.findViewById(R.id.btnNextLecture).performClick();
        assertShows(activity, Fixtures.day(1));
        // Two steps back from tomorrow lands on yesterday.
        activity.findViewById(R.id.btnPreviousLecture).performClick();
        activity.findViewById(R.id.btnPreviousLecture).performClick();
        assertShows(activity, Fixtures.day(-1));

        // Two days on from yesterday lies in the quarter removed here.
        Fixtures.storedFile(Fixtures.quarterName(Fixtures.day(1)) + "-details.txt").delete();
        // Yesterday plus two is tomorrow, whose details file is gone, so the second step finds no
        // lecture.
        activity.findViewById(R.id.btnNextLecture).performClick();
        activity.findViewById(R.id.btnNextLecture).performClick();
        assertEquals("Không tìm thấy bài học", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkBoxStoresTheDayAndKeepsItThroughPauseAndResume() throws IOException {
        // open copies from the server folder without serving, so the content is served here first.
        Fixtures.serveSampleContent();
        ActivityController<MainActivity> controller = open();
        CheckBox box = (CheckBox) controller.get().findViewById(R.id.cbCheckLecture);
        // A new database holds no check for today and the box starts unchecked.
        assertFalse(box.isChecked() || isStored());

        box.performClick();
        assertTrue(isStored());
        controller.pause().resume();
        // A condition that is already true just idles the main looper once.
        Fixtures.waitFor(() -> true);
        assertTrue(box.isChecked());
        assertTrue(isStored());

        box.performClick();
        assertFalse(isStored());
    }

    @Test
    public void textSizeFromTheMenuIsAppliedAndKept() throws IOException {
        MainActivity activity = Fixtures.startMainScreen(new Intent());
        // scaledDensity turns sp into pixels; before is the content size in sp, rounded.
        float scale = activity.getResources().getDisplayMetrics().scaledDensity;
        TextView content = (TextView) activity.findViewById(R.id.txtLectureContent);
        int before = Math.round(content.getTextSize() / scale);

        shadowOf(activity).clickMenuItem(R.id.action_setting_text_size);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.btnIncreaseTextSize).performClick();

        // One press of increase is expected to add 2 sp.
        int after = before + 2;
        assertEquals(String.valueOf(after), ((TextView) popup.findViewById(R.id.txtTextSize)).getText().toString());
        assertEquals(after * scale, content.getTextSize(), 0.01);
        // The title is expected 2 sp larger than the content.
        assertEquals((after + 2) * scale, ((TextView) activity.findViewById(R.id.txtLectureTitle)).getTextSize(), 0.01);
        assertEquals(after, ShareReferenceManager.loadIntReferences(activity, "KEY_SETTING_TEXT_SIZE", 0));

        // A new screen must read the stored size back.
        MainActivity next = Fixtures.startMainScreen(new Intent());
        assertEquals(after * scale, ((TextView) next.findViewById(R.id.txtLectureContent)).getTextSize(), 0.01);
    }

    @Test
    public void shareIsEnabledForTodayOnlyWhenTheFeedHasItAndSharesItsLink() throws IOException {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Fixtures.day(0).getTime());
        String link = "https://httlvn.org/bai-hoc/" + today + "/";
        Fixtures.serveSampleContent();
        File feed = new File(Fixtures.SERVER_FOLDER, "httlvn.org/feed");
        String full = new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8);
        // Removes the single feed line that holds today's link; [^\n]* keeps the match on that
        // line.
        Files.write(feed.toPath(), full.replaceAll("<item>[^\n]*" + link + "[^\n]*\n", "").getBytes(StandardCharsets.UTF_8));

        MainActivity activity = open().get();
        // The options menu may not exist yet, so the wait is for a share item that is present and
        // disabled.
        Fixtures.waitFor(() -> share(activity) != null && !share(activity).isEnabled());

        // Back on today with the full feed: the feed is asked again.
        Fixtures.serveSampleContent();
        activity.findViewById(R.id.btnNextLecture).performClick();
        // Leaving today and coming back makes the screen ask the feed again.
        activity.findViewById(R.id.btnPreviousLecture).performClick();
        Fixtures.waitFor(() -> share(activity).isEnabled());

        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent as its extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.btnNextLecture).performClick();
        // Share is off on days other than today.
        assertFalse(share(activity).isEnabled());
    }

    private static ActivityController<MainActivity> open() throws IOException {
        Fixtures.storeLectures();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity activity = controller.get();
        Fixtures.waitFor(() -> Fixtures.shownFragment(activity) != null && Fixtures.shownFragment(activity).getView() != null);
        return controller;
    }

    private static MenuItem share(MainActivity activity) {
        // Null until the options menu has been created.
        return shadowOf(activity).getOptionsMenu() == null ? null : shadowOf(activity).getOptionsMenu().findItem(R.id.action_share);
    }

    private static boolean isStored() {
        Calendar today = Fixtures.day(0);
        // The day check takes a month counted from 1, hence the +1.
        return new CheckingDayProvider().checkingLectureIsChecked(today.get(Calendar.DAY_OF_MONTH),
                today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR));
    }

    private static void assertShows(MainActivity activity, Calendar day) {
        int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH) + 1, d = day.get(Calendar.DAY_OF_MONTH);
        assertEquals(String.format("Ngày %04d-%02d-%02d", y, m, d), ((TextView) activity.findViewById(R.id.txtLectureDay)).getText().toString());
        assertEquals(SampleContent.title(y, m, d).toUpperCase(),
                ((TextView) activity.findViewById(R.id.txtLectureTitle)).getText().toString().trim());
    }
}
