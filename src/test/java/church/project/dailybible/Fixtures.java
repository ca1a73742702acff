/*
 * Gives the Robolectric tests their shared setup. It writes sample content into a temp folder and
 * starts ContentServer on it, copies three days' quarters into the app's files folder under the
 * names the app reads, switches the shadow network on or off, and runs the main looper until a
 * condition holds. serverFile and storedFile build their paths from SERVER_FOLDER and the app
 * context, so their names match quarterName. startMainScreen runs serve, store, launch and wait in
 * that order, because storing copies files that serving writes.
 */
package church.project.dailybible;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import church.project.dailybible.app.main.MainActivity;
import church.project.dailybible.utils.FileManager;
import church.project.dailybible.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;
import contentserver.SampleContent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part in the tests: the content server stand-in, the network and the main looper.
 */
public final class Fixtures {

    /**
     * Shared by every test in the JVM; each serveSampleContent writes it again, so a test's edits
     * to server files last only until the next serve.
     */
    public static final File SERVER_FOLDER = new File(System.getProperty("java.io.tmpdir"), "dailybible-content");

    private Fixtures() {
    }

    /**
     * Serves fresh sample content up to tomorrow's quarter, so today's neighbours always exist.
     */
    public static void serveSampleContent() {
        // Ends at day(1) so tomorrow's quarter exists even when today is the last day of a
        // quarter.
        SampleContent.write(SERVER_FOLDER, day(1));
        ContentServer.start(SERVER_FOLDER);
    }

    /**
     * Negative offsets work; Calendar.add rolls month and year, so -1 on the first of January
     * gives the last day of December of the year before.
     */
    public static Calendar day(int offsetFromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offsetFromToday);
        return calendar;
    }

    public static String quarterName(Calendar calendar) {
        // Calendar.MONTH counts from zero, hence the +1 before mapping to a quarter: a day in May
        // gives month 5, and the name joins the quarter Utilities returns for 5 with the year.
        return "svtk-quy-" + Utilities.getQuarterFromMonth(calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR);
    }

    public static File serverFile(String path) {
        return new File(SERVER_FOLDER, "content.example/doc-sach/KTHN/" + path);
    }

    public static File storedFile(String name) {
        // storedFile("") is the folder itself, used for mkdirs and for listing.
        return new File(context().getFilesDir(), "DAILY_BIBLE/" + name);
    }

    /**
     * Stores the quarters of yesterday, today and tomorrow as the download does, and the checking
     * database as the first launch does.
     */
    public static void storeLectures() throws IOException {
        storedFile("").mkdirs();
        // Offsets -1 to 1 span one to three quarters; days that share a quarter copy the same
        // files again, which REPLACE_EXISTING allows.
        for (int offset = -1; offset <= 1; offset++) {
            String quarter = quarterName(day(offset));
            // The server's quarter .json is stored as .txt, and its all.json as -details.txt.
            Files.copy(serverFile(quarter + ".json").toPath(), storedFile(quarter + ".txt").toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.copy(serverFile(quarter + "/all.json").toPath(), storedFile(quarter + "-details.txt").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        FileManager.copyFileFromAssetToInternalStorage(context(), "", "DailyChecking.sqlite");
    }

    public static void setOnline(boolean online) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the shadow ConnectivityManager report no connection.
        shadowOf(connectivityManager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Runs the main looper, where background tasks deliver their results, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // 30-second deadline, checked only after the condition, so a condition that holds at the
        // deadline still passes.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // idle runs only tasks already posted to the main looper; background threads post
            // their results later, hence the loop.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                // The short sleep gives background threads time to post.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Opens the main screen on stored lectures and waits until its lecture screen is shown.
     */
    public static MainActivity startMainScreen(Intent intent) throws IOException {
        serveSampleContent();
        storeLectures();
        // setup() runs the activity through create, start and resume before returning.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The fragment and its view may appear only after setup returns, so both are awaited.
        waitFor(() -> shownFragment(activity) != null && shownFragment(activity).getView() != null);
        return activity;
    }

    public static Fragment shownFragment(MainActivity activity) {
        // Null until a fragment sits in content_frame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
