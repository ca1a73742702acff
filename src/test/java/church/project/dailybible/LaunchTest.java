/*
 * Checks the launch screen's startup work against sample content that is served fresh before each
 * test, with the storage permission granted. It covers downloading quarters, copying the checking
 * database, moving an old external folder into app storage, downloading a quarter again when its
 * version changes, and the offline, permission-answer and missing-quarter cases. Most tests launch
 * and wait until the launch screen starts the main screen. The offline cases run the looper once
 * and then look at toasts and dialogs. Server and stored files are compared byte for byte through
 * the bytes and text helpers.
 */
package church.project.dailybible;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import church.project.dailybible.app.LaunchApp.LaunchAppActivity;
import church.project.dailybible.app.main.MainActivity;
import church.project.dailybible.dataprovider.SQLITEREADER;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TreeSet;

import contentserver.SampleContent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * JUnit makes a new instance for each test, so this is worked out again per test.
     */
    private final String quarter = Fixtures.quarterName(Calendar.getInstance());

    @Before
    public void setUp() {
        Fixtures.serveSampleContent();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void firstLaunchDownloadsEveryQuarterCopiesDatabaseMovesOldDataAndOpensMainScreen() throws Exception {
        File database = new File(SQLITEREADER.PATH_INTERNAL + "DailyChecking.sqlite");
        // Deleted first so the later comparison shows that this launch copied the database.
        database.delete();
        // Old data in external storage; after launch it must appear as VI1934/book-43.txt in the
        // stored folder.
        File oldFile = new File(Environment.getExternalStorageDirectory(), "DAILY_BIBLE/VI1934/book-43.txt");
        oldFile.getParentFile().mkdirs();
        Files.write(oldFile.toPath(), "Giăng".getBytes(StandardCharsets.UTF_8));

        assertMainScreen(launchUntilStarted());

        // VI1934 is expected because the old folder moves there; every other entry is a quarter
        // pair added below.
        TreeSet<String> expected = new TreeSet<>(Arrays.asList("VI1934"));
        for (String name : Fixtures.serverFile("").list()) {
            // Only top-level quarter files match: svtk-quy-2-2017.json gives the title
            // svtk-quy-2-2017, expected as .txt and -details.txt.
            if (name.matches("svtk-quy-\\d-\\d{4}\\.json")) {
                String title = name.substring(0, name.length() - ".json".length());
                expected.add(title + ".txt");
                expected.add(title + "-details.txt");
                assertArrayEquals(bytes(Fixtures.serverFile(name)), bytes(Fixtures.storedFile(title + ".txt")));
                assertArrayEquals(bytes(Fixtures.serverFile(title + "/all.json")), bytes(Fixtures.storedFile(title + "-details.txt")));
            }
        }
        // Shows the sample holds an older quarter, so every quarter is downloaded and not just the
        // current one.
        assertTrue(expected.contains("svtk-quy-2-2017.txt"));
        assertTrue(expected.contains(quarter + "-details.txt"));
        // Set equality fails on both extra and missing stored files.
        assertEquals(expected, new TreeSet<>(Arrays.asList(Fixtures.storedFile("").list())));

        // The relative path resolves against the test's working directory.
        assertArrayEquals(bytes(new File("src/main/assets/DailyChecking.sqlite")), bytes(database));

        assertEquals("Giăng", new String(bytes(Fixtures.storedFile("VI1934/book-43.txt")), StandardCharsets.UTF_8));
    }

    @Test
    public void laterLaunchDownloadsTheCurrentQuarterAgainWhenTheServerVersionChanged() throws Exception {
        // The stored quarter starts as version 1, matching the server until the edit below.
        Fixtures.storeLectures();
        replaceInServerFile(quarter + ".json", "\"version\":\"1\"", "\"version\":\"2\"");
        Calendar today = Calendar.getInstance();
        String title = SampleContent.title(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        // Today's title is changed in the details too, so the test can tell that the details were
        // downloaded again as well.
        replaceInServerFile(quarter + "/all.json", title, title + " (sửa)");

        assertMainScreen(launchUntilStarted());

        assertEquals("2", new JSONObject(text(Fixtures.storedFile(quarter + ".txt"))).getString("version"));
        assertTrue(text(Fixtures.storedFile(quarter + "-details.txt")).contains(title + " (sửa)"));
    }

    @Test
    public void laterLaunchWithoutTheCurrentQuarterFetchesItFromTheServer() throws Exception {
        // The folder exists but holds no quarter, so the launch is not treated as a first launch.
        Fixtures.storedFile("").mkdirs();

        assertMainScreen(launchUntilStarted());

        assertArrayEquals(bytes(Fixtures.serverFile(quarter + ".json")), bytes(Fixtures.storedFile(quarter + ".txt")));
        assertArrayEquals(bytes(Fixtures.serverFile(quarter + "/all.json")), bytes(Fixtures.storedFile(quarter + "-details.txt")));
    }

    @Test
    public void offlineLaunchWithoutThisMonthsDataOpensNothing() throws Exception {
        Fixtures.setOnline(false);

        // With no folder and no network, the launch only shows the toast; it creates nothing and
        // starts nothing.
        LaunchAppActivity first = launch();
        assertEquals("Không tìm thấy kết nối Internet để cập nhật dữ liệu", ShadowToast.getTextOfLatestToast());
        assertFalse(Fixtures.storedFile("").exists());
        assertNull(shadowOf(first).getNextStartedActivity());

        // Folder without the quarter, then the quarter's details without this month.
        Fixtures.storedFile("").mkdirs();
        // Each of the two states must show the no-data dialog and start nothing.
        assertNoDataDialog(launch());
        Files.write(Fixtures.storedFile(quarter + "-details.txt").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        assertNoDataDialog(launch());
    }

    @Test
    public void permissionAnswerRunsTheChecksOnceAndAsksNoMore() {
        Fixtures.setOnline(false);
        // Each answer gets a fresh toast count and a fresh activity.
        for (int answer : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            ShadowToast.reset();
            // Denied before building, so the launch screen asks for it during setup.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ActivityController<LaunchAppActivity> controller = Robolectric.buildActivity(LaunchAppActivity.class).setup();
            ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
            if (answer == PackageManager.PERMISSION_GRANTED) {
                // Granted only after the request, as if the user accepted in the system prompt.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // The system prompt covers the screen; its answer arrives before the screen resumes.
            controller.pause();
            // Called directly, because Robolectric shows no prompt and sends no answer.
            controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer});
            controller.resume();

            // The same request object means the answer did not lead to a second request.
            assertSame(asked, shadowOf(controller.get()).getLastRequestedPermission());
            assertEquals("Không tìm thấy kết nối Internet để cập nhật dữ liệu", ShadowToast.getTextOfLatestToast());
            // A denial adds its warning before the checks run.
            assertEquals(answer == PackageManager.PERMISSION_GRANTED ? 1 : 2, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void firstLaunchWhenTheServerHasNoQuarterHidesTheIndicator() {
        // assertTrue confirms the file existed; the launch then meets a quarter the server cannot
        // supply.
        assertTrue(Fixtures.serverFile("svtk-quy-2-2017.json").delete());

        launch();
        Dialog indicator = ShadowDialog.getLatestDialog();
        assertTrue(indicator instanceof ProgressDialog);
        // The progress dialog must close on its own; waitFor fails after its deadline.
        Fixtures.waitFor(() -> !indicator.isShowing());
    }

    private void assertNoDataDialog(LaunchAppActivity activity) {
        // The latest dialog is the one the launch just showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("dialog shown", dialog.isShowing());
        assertEquals("Không tìm thấy dữ liệu. Vui lòng kết nối Internet và khởi động lại ứng dụng để cập nhật dữ liệu",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull("nothing started", shadowOf(activity).getNextStartedActivity());
        dialog.dismiss();
    }

    private static void assertMainScreen(Intent started) {
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    private static LaunchAppActivity launch() {
        LaunchAppActivity activity = Robolectric.buildActivity(LaunchAppActivity.class).setup().get();
        // One idle runs posted work without waiting for background threads, which is all the
        // offline paths need.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent launchUntilStarted() {
        LaunchAppActivity activity = launch();
        Intent[] started = new Intent[1];
        // The intent is kept on the first poll that finds it, since polling removes it.
        Fixtures.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void replaceInServerFile(String path, String from, String to) throws IOException {
        File file = Fixtures.serverFile(path);
        String content = text(file);
        // Fails if the text to replace is absent, so a test cannot pass without its edit.
        assertTrue(content.contains(from));
        Files.write(file.toPath(), content.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] bytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    private static String text(File file) throws IOException {
        return new String(bytes(file), StandardCharsets.UTF_8);
    }
}
