/*
 * Sits between the calendar view and model: when the view is created it loads the current month's
 * day list, keeps it and passes it to the view. Later taps arrive as indices into that kept list.
 */
package church.project.dailybible.app.calendar;

import android.content.Context;

import church.project.dailybible.model.CheckingDay;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarPresenter implements MVP_Calendar.ProvidedPresenterOps, MVP_Calendar.RequiredPresenterOps {
    private MVP_Calendar.RequiredViewOps mView;
    private MVP_Calendar.ProvidedModelOps mModel;

    private ArrayList<CheckingDay> arrCheckingDay;

    public CalendarPresenter(MVP_Calendar.RequiredViewOps mView) {
        this.mView = mView;
    }

    public void setModel(MVP_Calendar.ProvidedModelOps mModel) {
        this.mModel = mModel;
    }

    @Override
    public void onCreateView() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March gives 2 + 1 = 3, the 1-based month the model
        // expects.
        int month = calendar.get(Calendar.MONTH) + 1;

        arrCheckingDay = mModel.getCheckingDayListInMonth(month, year);

        int buttonInRowNumber = 7;
        mView.initView(buttonInRowNumber, arrCheckingDay);
    }

    @Override
    public void onClickItemDayButton(int dayNumber) {
        // Indices come from button tags, 0 for day 1; the matching entry's day string is passed
        // back to the view.
        if(dayNumber >= 0) {
            mView.onClickItemDayButton(arrCheckingDay.get(dayNumber).getDayString());
        }

    }

    @Override
    public Context getAppContext() {
        return null;
    }

    @Override
    public Context getActivityContext() {
        return null;
    }
}
