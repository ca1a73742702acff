package church.project.dailybible.app.calendar;

import church.project.dailybible.dataprovider.CheckingDayProvider;
import church.project.dailybible.model.CheckingDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Builds one CheckingDay per day of the month, with its date string and checked flag.
 */
public class CalendarModel implements MVP_Calendar.ProvidedModelOps {
    MVP_Calendar.RequiredPresenterOps mPresenter;
    CheckingDayProvider checkingDayProvider;

    public CalendarModel(MVP_Calendar.RequiredPresenterOps mPresenter) {
        this.mPresenter = mPresenter;
        checkingDayProvider = new CheckingDayProvider();
    }

    @Override
    public ArrayList<CheckingDay> getCheckingDayListInMonth(int month, int year) {
        ArrayList<CheckingDay> arrayCheckingDay = new ArrayList<>();

        // The month is 1-12; see numberOfDaysInMonth.
        int numberDayInMonth = numberOfDaysInMonth(month, year);
        String monthString = getStringFromNumber(month);

        for(int i=1; i<=numberDayInMonth; i++) {
            CheckingDay checkingDay = new CheckingDay();
            checkingDay.setDayNumber(i);

            String dayString = getStringFromNumber(i);
            // Format is year-MM-dd, e.g. month 3 and day 7 give "...-03-07".
            checkingDay.setDayString(year + "-" + monthString + "-" + dayString);

            boolean isChecked = checkingDayProvider.checkingLectureIsChecked(i, month, year);
            checkingDay.setChecked(isChecked);

            arrayCheckingDay.add(checkingDay);
        }

        return arrayCheckingDay;
    }

    /** Get the number of days in that particular month
     * @param month is the month for which we want to find the number of days for
     * @param year is the year for which we want to find the number of days for
     * @return the number of days in the month and year parameters
     */
    private int numberOfDaysInMonth(int month, int year) {
        // GregorianCalendar months are zero-based, hence month - 1. For example, month 2 of a leap
        // year gives 29.
        GregorianCalendar gcalendar = new GregorianCalendar(year, month - 1, 1);
        return gcalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private String getStringFromNumber(int number) {
        String numberString;
        // Pads to two digits: 5 becomes "05", while 12 stays "12".
        if(number < 10 ) {
            numberString = "0"+number;
        } else {
            numberString = ""+number;
        }

        return numberString;
    }
}
