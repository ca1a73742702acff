/*
 * Robolectric tests for the calendar screen opened from the lecture screen. The first marks today
 * and one other day as done. It then checks one button per day of the current month with the right
 * background, and one list row per day with its title and date. Picking a day by button or by list
 * row must show that day's lecture without marking it done. The second checks the same after first
 * going through a drawer entry. Helpers find child fragments, gather buttons and read backgrounds.
 */
package church.project.dailybible;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import church.project.dailybible.adapter.LectureArrayAdapter;
import church.project.dailybible.app.LectureList.LectureListFragment;
import church.project.dailybible.app.calendar.CalendarFragment;
import church.project.dailybible.app.calendarContainer.CalendarContainerFragment;
import church.project.dailybible.app.lecture.LectureFragment;
import church.project.dailybible.app.main.MainActivity;
import church.project.dailybible.dataprovider.CheckingDayProvider;
import church.project.dailybible.model.CheckingLecture;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import contentserver.SampleContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    @Test
    public void calendarShowsMonthAndBringsBackChosenDay() throws Exception {
        MainActivity activity = Fixtures.startMainScreen(null);
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1, today = now.get(Calendar.DAY_OF_MONTH);
        int days = now.getActualMaximum(Calendar.DAY_OF_MONTH);
        // two days of this month other than today: one checked, one not
        int checkedDay = today == 1 ? 2 : 1;
        int uncheckedDay = today <= 2 ? 3 : 2;

        // today ticked on the lecture screen, the other day stored directly
        Fixtures.shownFragment(activity).getView().findViewById(R.id.cbCheckLecture).performClick();
        CheckingLecture other = new CheckingLecture();
        other.setDay(checkedDay);
        other.setMonth(month);
        other.setYear(year);
        new CheckingDayProvider().insertCheckingLecture(other);

        CalendarContainerFragment container = openCalendar(activity);
        List<Button> buttons = new ArrayList<>();
        // Buttons are gathered depth-first, so the list is in layout order, which the next loop
        // expects to be day 1 upward.
        collectButtons(((ScrollView) child(container, CalendarFragment.class).getView().findViewById(R.id.scDateList)), buttons);
        assertEquals(days, buttons.size());
        for (int i = 0; i < days; i++) {
            assertEquals(String.valueOf(i + 1), buttons.get(i).getText().toString());
        }
        // Today, when done, uses its own drawable, apart from other done days and from plain days.
        assertEquals(R.drawable.button_background_checked_current, background(buttons.get(today - 1)));
        assertEquals(R.drawable.button_background_checked, background(buttons.get(checkedDay - 1)));
        assertEquals(R.drawable.date_button_border, background(buttons.get(uncheckedDay - 1)));

        ListView list = (ListView) child(container, LectureListFragment.class).getView().findViewById(R.id.lvLectureList);
        assertTrue(list.getAdapter() instanceof LectureArrayAdapter);
        assertEquals(days, list.getAdapter().getCount());
        for (int i = 0; i < days; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Row titles come from the sample content for each day, and dates use the zero-padded
            // form.
            assertEquals(SampleContent.name(year, month, i + 1), ((TextView) row.findViewById(R.id.txtLectureTitle)).getText().toString());
            assertEquals(dayString(year, month, i + 1), ((TextView) row.findViewById(R.id.txtLectureDay)).getText().toString());
        }

        buttons.get(checkedDay - 1).performClick();
        assertLectureShown(activity, year, month, checkedDay);

        // The calendar is reopened, since picking a day replaced it with the lecture screen.
        list = (ListView) child(openCalendar(activity), LectureListFragment.class).getView().findViewById(R.id.lvLectureList);
        int position = uncheckedDay - 1;
        // `performItemClick` needs the row view, its position and its id, just as a real tap would
        // pass them.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        assertLectureShown(activity, year, month, uncheckedDay);
        // coming back must not mark the shown day as done
        assertFalse(((CheckBox) Fixtures.shownFragment(activity).getView().findViewById(R.id.cbCheckLecture)).isChecked());
        assertFalse(new CheckingDayProvider().checkingLectureIsChecked(uncheckedDay, month, year));
    }

    @Test
    public void dayChosenAfterDrawerLectureEntryIsShown() throws Exception {
        MainActivity activity = Fixtures.startMainScreen(null);
        ((RecyclerView) activity.findViewById(R.id.RecyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        Calendar now = Calendar.getInstance();
        // Day 3 unless today is 3, so the day picked is never today.
        int day = now.get(Calendar.DAY_OF_MONTH) == 3 ? 4 : 3;
        List<Button> buttons = new ArrayList<>();
        collectButtons(child(openCalendar(activity), CalendarFragment.class).getView().findViewById(R.id.scDateList), buttons);
        buttons.get(day - 1).performClick();
        assertLectureShown(activity, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, day);
    }

    private static CalendarContainerFragment openCalendar(MainActivity activity) {
        // The calendar button lives on whatever fragment is shown, which here is the lecture
        // screen.
        Fixtures.shownFragment(activity).getView().findViewById(R.id.btnCalendar).performClick();
        idle();
        Fragment shown = Fixtures.shownFragment(activity);
        assertTrue(shown instanceof CalendarContainerFragment);
        return (CalendarContainerFragment) shown;
    }

    private static void assertLectureShown(MainActivity activity, int year, int month, int day) {
        idle();
        Fragment shown = Fixtures.shownFragment(activity);
        assertTrue(shown instanceof LectureFragment);
        View view = shown.getView();
        assertEquals("Ngày " + dayString(year, month, day), ((TextView) view.findViewById(R.id.txtLectureDay)).getText().toString());
        // The lecture screen shows the title in upper case with surrounding spaces, hence the
        // `toUpperCase` and `trim` here.
        assertEquals(SampleContent.title(year, month, day).toUpperCase(),
                ((TextView) view.findViewById(R.id.txtLectureTitle)).getText().toString().trim());
    }

    /**
     * Returns the first child fragment of the requested type. None found is an assertion failure,
     * not null.
     */
    private static <T extends Fragment> T child(Fragment container, Class<T> type) {
        for (Fragment fragment : container.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static void collectButtons(View view, List<Button> buttons) {
        if (view instanceof Button) {
            buttons.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    private static int background(Button button) {
        // The shadow records which drawable resource created the background, so states can be
        // compared by resource id.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    private static String dayString(int year, int month, int day) {
        // Year is padded to four digits and month and day to two, in year-month-day order.
        return String.format("%04d-%02d-%02d", year, month, day);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
