/*
 * Runs the launch screen until it starts the main screen, builds the main screen from that intent,
 * and prints its toolbar title, drawer catalog titles and the lecture shown. Nothing is asserted;
 * the output goes to standard out.
 */
package church.project.dailybible;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import church.project.dailybible.app.LaunchApp.LaunchAppActivity;
import church.project.dailybible.app.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: does the phone's part and no more. It serves the sample content, grants
 * the storage permission as the user would, launches the app and prints the main screen.
 * Run with: mvn -B test -Dtest=LaunchAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAppExample {

    @Test
    public void start() {
        Fixtures.serveSampleContent();
        // Granted before the launch screen is built, so it has the permission from its first
        // check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        LaunchAppActivity launch = Robolectric.buildActivity(LaunchAppActivity.class).setup().get();
        // A one-element array lets the lambda store the intent, since a lambda can only capture
        // effectively final locals.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept the moment it is not
        // null.
        Fixtures.waitFor(() -> (started[0] = shadowOf(launch).getNextStartedActivity()) != null);

        // Robolectric does not start the next activity by itself, so the main screen is built from
        // the captured intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        Fixtures.waitFor(() -> Fixtures.shownFragment(main) != null && Fixtures.shownFragment(main).getView() != null);

        System.out.println("Toolbar title: " + main.getSupportActionBar().getTitle());
        System.out.println("Drawer entries:");
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.RecyclerView);
        // Only rows the RecyclerView has laid out are visited; rows without a txtCatalogTitle view
        // are skipped.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View entry = drawer.getChildAt(i).findViewById(R.id.txtCatalogTitle);
            if (entry != null) {
                System.out.println("  - " + ((TextView) entry).getText());
            }
        }
        TextView day = (TextView) main.findViewById(R.id.txtLectureDay);
        TextView title = (TextView) main.findViewById(R.id.txtLectureTitle);
        // The title is trimmed before printing because the view's text may carry surrounding
        // whitespace.
        System.out.println("Lecture shown: " + day.getText() + " - " + title.getText().toString().trim());
    }
}
