/*
 * Supplies the lecture screen's data: it loads a day's lecture and marks it with that day's
 * checked state, which comes from a separate checked-day store. It also persists the text size in
 * preferences and adds or removes checked days. It takes its Context from the presenter, so the
 * presenter must already be able to supply one when this model is constructed.
 */
package church.project.dailybible.app.lecture;

import android.util.Log;

import church.project.dailybible.dataprovider.CheckingDayProvider;
import church.project.dailybible.dataprovider.LectureProvider;
import church.project.dailybible.model.CheckingLecture;
import church.project.dailybible.model.Lecture;
import church.project.dailybible.utils.ShareReferenceManager;

import org.json.JSONException;

public class LectureModel implements MVP_Lecture.ProvidedModelOps {

    private LectureProvider lectureProvider;
    private CheckingDayProvider checkingDayProvider;
    private MVP_Lecture.RequiredPresenterOps mPresenter;


    public LectureModel(MVP_Lecture.RequiredPresenterOps presenter) {
        mPresenter = presenter;
        // Uses the presenter's activity context at construction time, which is why the presenter
        // is created first.
        lectureProvider = new LectureProvider(mPresenter.getActivityContext());
        checkingDayProvider = new CheckingDayProvider();
    }

    @Override
    public boolean checkLectureExisted(String bookId, int lecutureNumber) throws JSONException {
        return false;
    }

    @Override
    public Lecture getLectureWithDay(int day, int month, int year) throws JSONException {
        Lecture lecture = lectureProvider.getLectureWithDay(day, month, year);
        if (lecture != null) {
            // The checked state is looked up by the same date only when a lecture exists. A null
            // lecture is returned unchanged.
            boolean isChecked = checkingDayProvider.checkingLectureIsChecked(day, month, year);
            Log.d("LOG_APP", (isChecked ? "CHECKED" : "UNCHECKED"));
            lecture.setChecked(isChecked);
        }
        return lecture;
    }

    @Override
    public int getLectureTextSize() {
        int def_verseTextSize = 20;

        int ref_text_size = ShareReferenceManager.loadIntReferences(mPresenter.getActivityContext(), "KEY_SETTING_TEXT_SIZE",
                def_verseTextSize);

        // An unset key yields 20. A stored value of zero or below also falls back to 20, for
        // example stored 0 gives 20.
        return ref_text_size > 0 ? ref_text_size : def_verseTextSize;
    }

    @Override
    public void saveLectureTextSize(int textSize) {
        // Written under the same key that getLectureTextSize reads.
        ShareReferenceManager.saveIntPreferences(mPresenter.getActivityContext(), "KEY_SETTING_TEXT_SIZE", textSize);
    }

    /*
     * Lưu ngày check vào DB
     * Gọi cho checkingDayProvider truyền xuống DB
     * */
    @Override
    public boolean insertCheckedLecture(int day, int month, int year) {

        // The checked-day record holds only the date. The provider's boolean result is passed
        // straight back.
        CheckingLecture checkingLecture = new CheckingLecture();
        checkingLecture.setDay(day);
        checkingLecture.setMonth(month);
        checkingLecture.setYear(year);

        boolean result = checkingDayProvider.insertCheckingLecture(checkingLecture);

        return result;
    }

    /*
     * Xóa ngày hiện tại ra khỏi CheckingLecture
     * Gọi cho checkingDayProvider xuống DB xóa
     * */
    @Override
    public boolean deleteCheckedLecture(int day, int month, int year) {
        // Removes the checked mark by date. The provider's boolean result is returned as is.
        boolean result = checkingDayProvider.deleteCheckingLecture(day, month, year);

        return result;
    }
}
