/*
 * Tests the lecture screen's audio button, the PopupShowMedia play/pause dialog and
 * PhoneCallListennerService on a main screen opened online over stored lectures. Playback runs on
 * Robolectric's ShadowMediaPlayer: openPopup registers media info for the fragment's audio URL
 * before opening, and some tests register a load exception to make loading fail. Moving between
 * days and checking connectivity run as AsyncTasks, so finishBackgroundTasks empties the serial
 * executor and then the main looper before assertions. start fills the three fields and is the
 * first call of every test.
 */
package church.project.dailybible;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageButton;

import church.project.dailybible.app.lecture.LectureFragment;
import church.project.dailybible.app.lecture.PopupShowMedia;
import church.project.dailybible.app.main.MainActivity;
import church.project.dailybible.services.PhoneCallListennerService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import contentserver.SampleContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lecture's audio button, the play/pause popup and pausing for phone calls.
 */
@RunWith(RobolectricTestRunner.class)
public class LectureAudioTest {

    private MainActivity activity;
    private LectureFragment fragment;
    private ImageButton btnAudio;

    @Test
    public void audioButtonFollowsTheAudioFileOfTheDayNavigatedTo() throws Exception {
        start();
        // Three days in a row always hold a day with audio (odd) and one without (even).
        navigate(R.id.btnPreviousLecture);
        // Previous from today shows yesterday; each check follows SampleContent's rule for that
        // day of the month.
        assertAudioButton(SampleContent.hasAudio(Fixtures.day(-1).get(Calendar.DAY_OF_MONTH)));
        navigate(R.id.btnNextLecture);
        assertAudioButton(SampleContent.hasAudio(Fixtures.day(0).get(Calendar.DAY_OF_MONTH)));
        navigate(R.id.btnNextLecture);
        assertAudioButton(SampleContent.hasAudio(Fixtures.day(1).get(Calendar.DAY_OF_MONTH)));
    }

    @Test
    public void playButtonPlaysAndPausesTheAudio() throws Exception {
        start();
        PopupShowMedia popup = openPopup();

        popup.iBtnPlay.performClick();
        assertTrue(PopupShowMedia.mp.isPlaying());
        // The icon is identified by the resource id its drawable was created from.
        assertEquals(R.mipmap.ic_media_pause, shadowOf(popup.iBtnPlay.getDrawable()).getCreatedFromResId());
        // Starting playback starts the call listener; getNextStartedService removes the record it
        // returns.
        assertEquals(PhoneCallListennerService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());

        popup.iBtnPlay.performClick();
        assertStoppedOnPlay(popup);
    }

    @Test
    public void playWhenTheAudioCannotLoadStaysOnPlay() throws Exception {
        start();
        // Registered before the popup sets the data source, so loading throws for this URL.
        ShadowMediaPlayer.addException(DataSource.toDataSource(fragment.getAudioUrl()), new IOException("không tải được"));
        PopupShowMedia popup = openPopup();
        // ASSERT makes any player call that is invalid in its current state fail the test, so a
        // play after a failed load cannot pass silently.
        shadowOf(PopupShowMedia.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);

        popup.iBtnPlay.performClick();
        assertFalse(PopupShowMedia.mp.isPlaying());
        assertEquals(R.mipmap.ic_media_play, shadowOf(popup.iBtnPlay.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playAfterTheAudioWasStoppedPlaysAgain() throws Exception {
        start();
        PopupShowMedia popup = openPopup();
        shadowOf(PopupShowMedia.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        popup.iBtnPlay.performClick();

        popup.stopChapterAudio();
        // After a stop the player must be prepared again before it plays; ASSERT catches a play
        // without that step.
        popup.iBtnPlay.performClick();
        assertPlaying(true, "played after a stop");
    }

    @Test
    public void audioOfTheNextDayThatCannotLoadShowsPlayAndStopsTheCallListener() throws Exception {
        start();
        // Tomorrow's audio is on the server, but the player cannot load it.
        String tomorrow = "audio/" + new SimpleDateFormat("yyyy-MM-dd").format(Fixtures.day(1).getTime()) + ".mp3";
        File audio = new File(Fixtures.SERVER_FOLDER, "content.example/" + tomorrow);
        // Records whether the sample already serves the file, so only a file the test added is
        // deleted afterwards.
        boolean served = audio.exists();
        // 400 zero bytes make the file exist on the server while the registered exception makes
        // the player fail to load it.
        Files.write(audio.toPath(), new byte[400]);
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://content.example/" + tomorrow), new IOException("không tải được"));
        PopupShowMedia popup = openPopup();
        popup.iBtnPlay.performClick();
        // Only stops from here on count.
        while (shadowOf(app()).getNextStoppedService() != null) {
            continue;
        }

        navigate(R.id.btnNextLecture);
        // The audio check's result started the load, which runs after it.
        finishBackgroundTasks();
        if (!served) {
            audio.delete();
        }
        assertTrue(popup.iBtnPlay.isEnabled());
        assertStoppedOnPlay(popup);
    }

    @Test
    public void popupBuiltWithoutAParentViewShows() throws Exception {
        start();
        // Built outside openPopup to cover the constructor without a parent view.
        PopupShowMedia popup = new PopupShowMedia(activity, fragment);
        popup.show();
        assertTrue(popup.isShowing());
    }

    @Test
    public void phoneCallPausesPlaybackAndIdleResumesIt() throws Exception {
        // Granted before start so the service can read the call state.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        start();
        PopupShowMedia popup = openPopup();
        popup.iBtnPlay.performClick();
        // Built by hand, because Robolectric does not run services that the app starts;
        // startCommand passes flags 0 and start id 1.
        ServiceController<PhoneCallListennerService> service =
                Robolectric.buildService(PhoneCallListennerService.class).create().startCommand(0, 1);
        TelephonyManager telephonyManager = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_RINGING, "");
        assertPlaying(false, "ringing");
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertPlaying(true, "idle after ringing");
        // The user pauses, so the following idle state must not resume playback.
        popup.iBtnPlay.performClick();
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertPlaying(false, "idle after the user paused");
        // Plays again so that going off hook has something to pause.
        popup.iBtnPlay.performClick();
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "");
        assertPlaying(false, "off hook");

        // Once the service is stopped, the call state no longer drives the player.
        service.destroy();
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertPlaying(false, "idle after the service stopped");
    }

    @Test
    public void connectivityChangeDisablesAndRechecksTheAudioButton() throws Exception {
        start();
        // Tomorrow or else today has audio; the button starts enabled by a check for that day.
        navigate(R.id.btnNextLecture);
        // The audio-day comment above means that if tomorrow has no audio, today does; one step
        // back reaches it.
        if (!SampleContent.hasAudio(Fixtures.day(1).get(Calendar.DAY_OF_MONTH))) {
            navigate(R.id.btnPreviousLecture);
        }
        assertAudioButton(true);

        Fixtures.setOnline(false);
        // The broadcast starts a new check, which finishBackgroundTasks then runs to its end.
        sendConnectivityChange();
        assertAudioButton(false);

        Fixtures.setOnline(true);
        sendConnectivityChange();
        assertAudioButton(true);
    }

    private void start() throws Exception {
        // Set online before the screen opens, so its checks find a network.
        Fixtures.setOnline(true);
        activity = Fixtures.startMainScreen(new Intent(app(), MainActivity.class));
        fragment = (LectureFragment) Fixtures.shownFragment(activity);
        btnAudio = (ImageButton) activity.findViewById(R.id.btnShowMediaPopup);
    }

    private PopupShowMedia openPopup() {
        // 60000 ms duration and no preparation delay for this URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fragment.getAudioUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        btnAudio.performClick();
        // Idling lets the popup finish showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.dialogMedia.isShowing());
        return fragment.dialogMedia;
    }

    private void navigate(int buttonId) {
        activity.findViewById(buttonId).performClick();
        finishBackgroundTasks();
    }

    private void sendConnectivityChange() {
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        finishBackgroundTasks();
    }

    /**
     * AsyncTask.execute queues tasks one after another: once a marker queued last has run, every
     * earlier task has posted its result, which the next idle delivers.
     */
    private void finishBackgroundTasks() {
        shadowOf(Looper.getMainLooper()).idle();
        AtomicBoolean done = new AtomicBoolean();
        // The marker is queued last on the same serial executor that AsyncTask.execute uses.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        Fixtures.waitFor(done::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertAudioButton(boolean enabled) {
        assertEquals(enabled, btnAudio.isEnabled());
        // The button is drawn at full alpha when enabled and half alpha when disabled.
        assertEquals(enabled ? 1.0f : 0.5f, btnAudio.getAlpha(), 0.001f);
    }

    /**
     * Nothing plays, the button offers play and the call listener was stopped.
     */
    private static void assertStoppedOnPlay(PopupShowMedia popup) {
        assertFalse(PopupShowMedia.mp.isPlaying());
        assertEquals(R.mipmap.ic_media_play, shadowOf(popup.iBtnPlay.getDrawable()).getCreatedFromResId());
        assertEquals(PhoneCallListennerService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    private static void assertPlaying(boolean playing, String when) {
        assertEquals("playing when " + when, playing, PopupShowMedia.mp.isPlaying());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
