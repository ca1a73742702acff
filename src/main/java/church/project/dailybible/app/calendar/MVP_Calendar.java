package church.project.dailybible.app.calendar;

import android.content.Context;

import church.project.dailybible.model.CheckingDay;

import java.util.ArrayList;

public class MVP_Calendar {
    /**
     * Required View Operations - represent View interface then can be accessed by Presenter
     */
    public interface RequiredViewOps {
        Context getActivityContext();

        Context getAppContext();

        void initView(int buttonInRowNumber, ArrayList<CheckingDay> arrCheckingDay);

        void onClickItemDayButton(String dayString);
    }

    /**
     * Provided Presenter Operations - represent Presenter interface then can be accessed by View
     */
    interface ProvidedPresenterOps {
        void onCreateView();

        /**
         * dayNumber is the zero-based index into the list passed to initView.
         */
        void onClickItemDayButton(int dayNumber);
    }

    /**
     * Required Presenter Operation - represent presenter interface then can be access by Model
     */
    interface RequiredPresenterOps {
        Context getActivityContext();

        Context getAppContext();
    }

    /**
     * Required Model Operation - represent model interface then can be access by Presenter
     */
    interface ProvidedModelOps {
        /**
         * month is 1-12. Returns one entry per day, in day order.
         */
        ArrayList<CheckingDay> getCheckingDayListInMonth(int month, int year);
    }
}
