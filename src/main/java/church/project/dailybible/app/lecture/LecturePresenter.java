/*
 * Presenter for a daily lecture screen: it keeps a Calendar for the shown day, copies it into day,
 * 1-based month and year indexes, and passes the model's lecture for those indexes to the view.
 * The next and previous buttons move the calendar one day and reload. The checked state and text
 * size are stored through the model. For the current day only, an RSSParser looks up the feed item
 * whose title matches the lecture and answers through returnParseResult, which enables sharing and
 * keeps the item for the share menu. setModel and getLectureFromCurrentDay must run before
 * navigation, because navigation uses both the model and the calendar.
 */
package church.project.dailybible.app.lecture;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import church.project.dailybible.utils.RSSParser;
import church.project.dailybible.utils.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class LecturePresenter implements MVP_Lecture.RequiredPresenterOps, MVP_Lecture.ProvidedPresenterOps, RSSParser.RssParserDelegate {
    private MVP_Lecture.RequiredViewOps mView;
    private MVP_Lecture.ProvidedModelOps mModel;
    /**
     * Set only by a successful returnParseResult; the share menu reads its link.
     */
    private RSSParser.RssFeedModel rssFeedModel;

    /**
     * Copied from currentCalendar by setIndexTime and used as the key for loading, checking and
     * unchecking lectures, and for the current-day test.
     */
    private int indexDay;
    private int indexMonth;
    private int indexYear;
    private Calendar currentCalendar;

    public LecturePresenter(MVP_Lecture.RequiredViewOps view) {
        mView = view;
    }

    public void setModel(MVP_Lecture.ProvidedModelOps model) throws JSONException {
        this.mModel = model;
    }

    /*
     * get Application Context from View
     * */
    @Override
    public Context getAppContext() {
        return mView.getAppContext();
    }

    /*
     * get Activity Context from View
     * */
    @Override
    public Context getActivityContext() {
        return mView.getActivityContext();
    }

/*
* load lecture of current day
* */
    @Override
    public void getLectureFromCurrentDay() throws JSONException {
        // The calendar is created only once, so later calls reload the day the user moved to
        // instead of resetting to today.
        if (currentCalendar == null) {
            currentCalendar = Calendar.getInstance();
            Log.d("LOG_APP", "INIT CALENDAR ");
        }
        Log.d("LOG_APP", "LOAD CURRENT DAY: ");
        setIndexTime(currentCalendar);
//        load lecture content
        mView.loadLecture(mModel.getLectureWithDay(indexDay, indexMonth, indexYear));
    }

    /*
    * when click next day Button
    * */
    @Override
    public void onClickNextDayButton() throws JSONException {
        onClickNavigateDayButton(true);
    }

    /*
* when click previous day Button
* */
    @Override
    public void onClickPreviousDayButton() throws JSONException {
        onClickNavigateDayButton(false);
    }

    /*
    * -----Event from menu
    * */
    @Override
    public void onClickMenuTextSetting() {
        mView.showPopupSettingText();
    }

    @Override
    public void onClickMenuShareLecture() {
        if (Utilities.hasConnection(getActivityContext()))
            Utilities.shareLink(getActivityContext(), rssFeedModel.link);
        else
            Toast.makeText(getActivityContext(), "Vui lòng kết nối Internet để sử dụng tính năng này.", Toast.LENGTH_SHORT).show();
    }

    /*
    * Catch event when user click one Item of Drawer list fragment
    * */
    @Override
    public void onClickItemFromList(String dayString) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            // This only moves the calendar: the indexes and the shown lecture stay as they were
            // until setIndexTime runs on the next load. If parsing fails, the calendar is left
            // unchanged.
            date = format.parse(dayString);
            Log.d("LOG_APP", "CONVERT TO DAY: " + date);
            currentCalendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNotificationClick(int yearNumber, int lectureNumber, String dayOfWeek) throws JSONException {
    }

    @Override
    public int getLectureTextSize() {
        return mModel.getLectureTextSize();
    }

    @Override
    public void onCompleteChangeTextSize(int newTextSize) {
        mModel.saveLectureTextSize(newTextSize);
    }

    @Override
    public void onChangeCheckingLecture(boolean isChecked) {
        // Acts on the day last loaded, not on the current date.
        if (isChecked)
            mModel.insertCheckedLecture(indexDay, indexMonth, indexYear);
        else
            mModel.deleteCheckedLecture(indexDay, indexMonth, indexYear);
    }

    @Override
    public void checkShareLinkByLectureTitle(String lectureTitle) {
        // The feed lookup runs only when the shown day is today and a connection exists; in any
        // other case the share button is disabled without parsing.
        if (checkIsCurrentDay()) {
            if (Utilities.hasConnection(getActivityContext())) {
                RSSParser parser = new RSSParser(this);
                parser.parseToGetItemWithTitle("https://httlvn.org/feed", lectureTitle);
            } else
                mView.setEnableShareButton(false);
        } else
            mView.setEnableShareButton(false);
    }

    /*
    * on click next day and previous day button
    * */
    private void onClickNavigateDayButton(boolean isNextDay) throws JSONException {
        // Calendar.add carries over into month and year, so adding 1 to day 31 of month 12 gives
        // day 1 of month 1 of the next year.
        if (isNextDay)
            currentCalendar.add(Calendar.DAY_OF_MONTH, 1);
        else
            currentCalendar.add(Calendar.DAY_OF_MONTH, -1);
        setIndexTime(currentCalendar);
        mView.loadLecture(mModel.getLectureWithDay(indexDay, indexMonth, indexYear));
    }

    /*
    * set IndexYear, indexMonth, IndexDay from Calendar object
    * */
    private void setIndexTime(Calendar calendar) {
        indexDay = calendar.get(Calendar.DAY_OF_MONTH);
        indexMonth = calendar.get(Calendar.MONTH) + 1;   // + 1 because, in Calendar: JANUARY = 0 => DECEMBER = 11
        indexYear = calendar.get(Calendar.YEAR);
    }

    public static Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    private boolean checkIsCurrentDay() {
        Calendar cal = Calendar.getInstance();
        int nowDay = cal.get(Calendar.DAY_OF_MONTH);
        int nowMonth = cal.get(Calendar.MONTH) + 1;   // + 1 because, in Calendar: JANUARY = 0 => DECEMBER = 11
        int nowYear = cal.get(Calendar.YEAR);
        // Compares against the indexes, which reflect the last load, so a calendar changed only by
        // onClickItemFromList is not seen here.
        return nowDay == indexDay && nowMonth == indexMonth && nowYear == indexYear;
    }

    @Override
    public void returnParseResult(boolean isSuccess, RSSParser.RssFeedModel rssFeedModel) {
        // Called by the RSSParser started in checkShareLinkByLectureTitle. A failed lookup keeps
        // any earlier stored item but disables sharing.
        if (isSuccess) {
            mView.setEnableShareButton(true);
            this.rssFeedModel = rssFeedModel;
            Log.d("LOG_APP", "FOUND LINK: " + rssFeedModel.link);
        } else
            mView.setEnableShareButton(false);
    }
}
