/*
 * Draws the current month as a grid of square day buttons and passes taps up to the parent
 * calendar fragment. onCreate wires up a presenter and model, and onCreateView then asks the
 * presenter to load the month. The presenter calls back into initView with the per-row count and
 * the day list. Each button stores its zero-based list index as its tag, which onClick hands back
 * to the presenter to look up that day's string.
 */
package church.project.dailybible.app.calendar;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import church.project.dailybible.R;
import church.project.dailybible.app.calendarContainer.CalendarContainerFragment;
import church.project.dailybible.model.CheckingDay;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarFragment extends Fragment implements MVP_Calendar.RequiredViewOps, View.OnClickListener {
    private ScrollView scDateList;

    private MVP_Calendar.ProvidedPresenterOps mPresenter;

    /**
     * Factory that returns a fragment with an empty argument bundle; nothing is read back from it
     * here.
     */
    public static CalendarFragment newInstance() {

        Bundle args = new Bundle();

        CalendarFragment fragment = new CalendarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter must exist before onCreateView, which calls into it.
        setUpMVP();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);
        // Must be found before the presenter call below, because that call reaches initView at
        // once and adds the grid to this scroll view.
        scDateList = rootView.findViewById(R.id.scDateList);

        mPresenter.onCreateView();
        return rootView;
    }

    /**
     * @param buttonInRowNumber: how many buttons in a row
     * @return size of a square button filling the screen width
     */
    public int getButtonsize(int buttonInRowNumber) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        // Integer division drops the remainder: a 1080-pixel-wide display with 7 per row gives
        // 154-pixel buttons, leaving 2 pixels unused.
        return width / buttonInRowNumber;
    }

    @Override
    public Context getAppContext() {
        return this.getActivity().getApplicationContext();
    }

    @Override
    public Context getActivityContext() {
        return this.getActivity();
    }

    @Override
    public void initView(int buttonInRowNumber, ArrayList<CheckingDay> arrCheckingDay) {
        // Day of month, 1-based, compared below against the 0-based button index to mark today.
        int currentDate = Calendar.getInstance().get(Calendar.DATE);

        int buttonNumber = arrCheckingDay.size();

        LinearLayout layoutContainer = new LinearLayout(getActivity());
        layoutContainer.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutContainer.setLayoutParams(params);

        int buttonSize = getButtonsize(buttonInRowNumber);

        int rowNumber = 0;
        // Rows are the ceiling of buttons over the per-row count: 31 days at 7 per row leaves 3
        // over, so 4 + 1 = 5 rows, while 28 days gives exactly 4.
        int extraNumber = buttonNumber % buttonInRowNumber;

        if (extraNumber != 0) {
            rowNumber = (buttonNumber / buttonInRowNumber) + 1;
        } else {
            rowNumber = (buttonNumber / buttonInRowNumber);
        }

        // Draw view
        int countDrawButton = 0;
        for (int i = 0; i < rowNumber; i++) {
            LinearLayout layoutRow = new LinearLayout(getActivity());
            layoutRow.setOrientation(LinearLayout.HORIZONTAL);
            layoutRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            for (int j = 0; j < buttonInRowNumber; j++) {
                // The last row may be partial; with 31 days the fifth row stops after 3 buttons.
                if (countDrawButton == buttonNumber) {
                    break;
                }

                final int buttonIndex = countDrawButton;
                Button button = new Button(getActivity());
                button.setLayoutParams(new ViewGroup.LayoutParams(buttonSize, buttonSize));
                button.setText(String.valueOf(countDrawButton + 1));
                button.setTextSize(15);
                button.setTextColor(Color.GRAY);
                // The text is the 1-based day number, while the tag keeps the 0-based index that
                // the presenter uses to read its day list.
                button.setTag(buttonIndex);

                // Checked days get a checked background, with a separate one and white text when
                // the day is today.
                if(arrCheckingDay.get(countDrawButton).isChecked()) {
                    if(buttonIndex == currentDate-1) {
                        button.setTextColor(Color.WHITE);
                        button.setBackgroundResource(R.drawable.button_background_checked_current);
                    } else {
                        button.setBackgroundResource(R.drawable.button_background_checked);
                    }
                } else {
                    button.setBackgroundResource(R.drawable.date_button_border);

                    // If is current date
                    if(buttonIndex == currentDate-1) {
                        button.setTextColor(Color.WHITE);
                        button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.selected_date_button));
                    }
                }

                button.setOnClickListener(this);
                layoutRow.addView(button);

                countDrawButton++;
            }

            layoutContainer.addView(layoutRow);
        }

        scDateList.addView(layoutContainer);
    }

    @Override
    public void onClickItemDayButton(String dayString) {
        // The cast assumes this fragment is nested inside a CalendarContainerFragment; hosted
        // anywhere else, the parent is null or of another type and this line throws.
        CalendarContainerFragment containerFragment = (CalendarContainerFragment) getParentFragment();
        containerFragment.onClickItemLectureFromList(dayString);
    }

    void setUpMVP() {
        CalendarPresenter calendarPresenter = new CalendarPresenter(this);
        CalendarModel calendarModel = new CalendarModel(calendarPresenter);
        // Presenter and model each hold the other, so the model is attached only after both exist;
        // the presenter needs it before onCreateView runs.
        calendarPresenter.setModel(calendarModel);
        mPresenter = calendarPresenter;
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer index stored by initView.
        int dayNumber = (int)v.getTag();
        mPresenter.onClickItemDayButton(dayNumber);
    }
}
