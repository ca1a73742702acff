package church.project.dailybible;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import church.project.dailybible.app.Introduce.IntroduceFragment;
import church.project.dailybible.app.lecture.LectureFragment;
import church.project.dailybible.app.main.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=church.project.dailybible";

    @Test
    public void mainScreenShowsDrawerLectureAndSharePopup() throws Exception {
        Fixtures.setOnline(true);
        MainActivity activity = Fixtures.startMainScreen(null);

        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.RecyclerView);
        String[] names = activity.getResources().getStringArray(R.array.array_navigate_title);
        assertEquals(5, names.length);
        assertEquals(6, drawer.getChildCount());
        ImageView header = (ImageView) drawer.getChildAt(0).findViewById(R.id.circleView);
        assertNotNull(header);
        assertNotNull(header.getDrawable());
        for (int i = 0; i < names.length; i++) {
            TextView title = (TextView) drawer.getChildAt(i + 1).findViewById(R.id.txtCatalogTitle);
            assertEquals(names[i], title.getText().toString());
        }

        assertTrue(Fixtures.shownFragment(activity) instanceof LectureFragment);
        assertEquals("Ngày " + today(), text(activity, R.id.txtLectureDay));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("chia sẻ ứng dụng"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent shared = chosen(activity);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(STORE_LINK, shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void drawerEntriesDoWhatTheySay() throws Exception {
        // Started offline: no share popup then.
        Fixtures.setOnline(false);
        MainActivity activity = Fixtures.startMainScreen(null);
        assertNull(ShadowDialog.getLatestDialog());
        Fixtures.setOnline(true);
        String[] names = activity.getResources().getStringArray(R.array.array_navigate_title);

        pick(activity, 1, names[1]);
        assertEquals("Tính năng đang phát triển.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        pick(activity, 2, names[2]);
        Intent mail = chosen(activity);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Học Biết Chúa Mỗi Ngày - Android: Góp ý và báo lỗi"));

        pick(activity, 3, names[3]);
        Intent share = chosen(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE_LINK, share.getStringExtra(Intent.EXTRA_TEXT));

        pick(activity, 4, names[4]);
        assertTrue(Fixtures.shownFragment(activity) instanceof IntroduceFragment);
        String introduction = text(activity, R.id.txtIntroduce);
        assertTrue(introduction.contains("Học Lời Chúa là một hành trình"));
        assertTrue(introduction.contains("Ban Biên Tập"));
        assertFalse(introduction.contains("<b>"));

        pick(activity, 0, names[0]);
        assertTrue(Fixtures.shownFragment(activity) instanceof LectureFragment);
        assertEquals("Ngày " + today(), text(activity, R.id.txtLectureDay));

        Fixtures.setOnline(false);
        pick(activity, 3, names[3]);
        assertEquals("Vui lòng kết nối Internet để sử dụng tính năng này.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Clicks the drawer row of the entry as the user does; the title is set at once.
     */
    private static void pick(MainActivity activity, int entry, String name) {
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.RecyclerView);
        drawer.findViewHolderForAdapterPosition(entry + 1).itemView.performClick();
        assertEquals(name, activity.getSupportActionBar().getTitle().toString());
        idle();
    }

    private static Intent chosen(MainActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String text(MainActivity activity, int id) {
        View view = Fixtures.shownFragment(activity).getView().findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
