/*
 * Shows the current month's lectures as a list and passes a tapped lecture's day on to the
 * enclosing calendar container. onCreate runs setUpMVP before onCreateView, so the presenter is
 * ready when the view asks it for the month's lectures. A non-null result replaces the empty
 * default list. The adapter and the click handler read that same list, so a tapped position always
 * indexes the lecture that was drawn there.
 */
package church.project.dailybible.app.LectureList;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import church.project.dailybible.R;
import church.project.dailybible.adapter.LectureArrayAdapter;
import church.project.dailybible.app.calendarContainer.CalendarContainerFragment;
import church.project.dailybible.model.Lecture;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The month's lectures as a list; a tapped entry is reported to the parent container fragment.
 */
public class LectureListFragment extends Fragment implements MVP_LectureList.RequiredViewOps, AdapterView.OnItemClickListener {

    private MVP_LectureList.ProvidedPresenterOps mPresenter;
    /**
     * Starts empty so that the adapter and onItemClick still have a list when the presenter
     * returns null or throws. Data replaces this list; it is not added into it.
     */
    private ArrayList<Lecture> lectures = new ArrayList<>();

    public static LectureListFragment newInstance() {

        Bundle args = new Bundle();

        LectureListFragment fragment = new LectureListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before onCreateView, which calls mPresenter straight away.
        setUpMVP();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lecture_list, container, false);
        ListView lvLectureList = rootView.findViewById(R.id.lvLectureList);
        try {
            ArrayList<Lecture> lectureList = mPresenter.getLectureListInCurrentMonth();
            // A null result means the current quarter is not stored. The empty list is then kept
            // and the screen shows no rows.
            if (lectureList != null) {
                lectures = lectureList;
            }
        } catch (JSONException e) {
            // A JSON failure is only printed, and the list stays empty.
            e.printStackTrace();
        }
        // The adapter is given the very list that onItemClick indexes, so the two cannot drift
        // apart.
        lvLectureList.setAdapter(new LectureArrayAdapter(getActivity(), R.layout.list_item_lecture, lectures));
        lvLectureList.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast assumes this fragment is a child of CalendarContainerFragment, which is how
        // that container adds it. Under any other parent the cast throws.
        CalendarContainerFragment containerFragment = (CalendarContainerFragment) getParentFragment();
        containerFragment.onClickItemLectureFromList(lectures.get(position).getDay());
    }

    @Override
    public Context getActivityContext() {
        return getActivity();
    }

    @Override
    public Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * The presenter needs the view, the model needs the presenter, and the model is then handed
     * back to the presenter. The model must be set before getLectureListInCurrentMonth runs.
     */
    void setUpMVP() {
        LectureListPresenter presenter = new LectureListPresenter(this);
        LectureListModel model = new LectureListModel(presenter);
        presenter.setModel(model);
        mPresenter = presenter;
    }
}
