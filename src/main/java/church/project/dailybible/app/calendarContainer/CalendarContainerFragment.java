/*
 * Hosts the month grid and the lecture list as child fragments in two frames of one layout. When a
 * day is picked from the list, the day string goes to MainActivity first, and then the activity's
 * back stack is popped to leave this screen. The grid and the list are created once, on first
 * creation only.
 */
package church.project.dailybible.app.calendarContainer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import church.project.dailybible.R;
import church.project.dailybible.app.LectureList.LectureListFragment;
import church.project.dailybible.app.calendar.CalendarFragment;
import church.project.dailybible.app.main.MainActivity;

/**
 * Holds the month grid and the month's lecture list. A day chosen in either goes back to the
 * lecture screen, which then shows that day.
 */
public class CalendarContainerFragment extends Fragment {

    public static CalendarContainerFragment newInstance() {

        Bundle args = new Bundle();

        CalendarContainerFragment fragment = new CalendarContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar_container, container, false);
        // Children are added only on a fresh start. After recreation, the child fragment manager
        // restores them itself, and replacing them again would throw away the restored instances.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.calendarFrame, CalendarFragment.newInstance())
                    .replace(R.id.lectureListFrame, LectureListFragment.newInstance())
                    .commit();
        }
        return rootView;
    }

    /**
     * dayString has the form yyyy-MM-dd.
     */
    public void onClickItemLectureFromList(String dayString) {
        ((MainActivity) getActivity()).onItemLectureListClick(dayString);
        // Runs after the activity has received the day. popBackStack removes the top entry
        // asynchronously and does nothing when the back stack is empty.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
