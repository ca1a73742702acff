package church.project.dailybible.app.lecture;

import android.content.Context;

import church.project.dailybible.model.Lecture;

import org.json.JSONException;

public class MVP_Lecture {
    /**
     * Required View Operations - represent View interface then can be accessed by Presenter
     */
    public interface RequiredViewOps {
        Context getActivityContext();

        Context getAppContext();

        /**
         * lecture is null when the day has no lecture.
         */
        void loadLecture(Lecture lecture) throws JSONException;

        void showPopupSettingText();

        void setEnableShareButton(boolean isEnable);
    }

    /**
     * Provided Presenter Operations - represent Presenter interface then can be accessed by View
     */
    interface ProvidedPresenterOps {
        void getLectureFromCurrentDay() throws JSONException;

        void onClickNextDayButton() throws JSONException;

        void onClickPreviousDayButton() throws JSONException;

        void onClickMenuTextSetting();

        void onClickMenuShareLecture();

        /**
         * dayString has the form yyyy-MM-dd.
         */
        void onClickItemFromList(String dayString);

        void onNotificationClick(int yearNumber, int lectureNumber, String dayOfWeek) throws JSONException;

        int getLectureTextSize();

        void onCompleteChangeTextSize(int newTextSize);

        void onChangeCheckingLecture(boolean isChecked);

        void checkShareLinkByLectureTitle(String lectureTitle);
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
        boolean checkLectureExisted(String bookId, int lecutureNumber) throws JSONException;

        /**
         * month is 1-12. Returns null when the day's quarter is not stored.
         */
        Lecture getLectureWithDay(int day, int month, int year) throws JSONException;

        int getLectureTextSize();

        void saveLectureTextSize(int textSize);

        boolean insertCheckedLecture(int day, int month, int year);

        boolean deleteCheckedLecture(int day, int month, int year);
    }
}
