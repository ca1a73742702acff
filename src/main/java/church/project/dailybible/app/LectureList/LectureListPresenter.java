/*
 * Links the lecture-list view to its model. It asks the model for the current month's lectures and
 * passes the view's contexts through for the model to use. setModel must be called before the list
 * is requested, or mModel is null.
 */
package church.project.dailybible.app.LectureList;

import android.content.Context;

import church.project.dailybible.model.Lecture;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

public class LectureListPresenter implements MVP_LectureList.ProvidedPresenterOps, MVP_LectureList.RequiredPresenterOps {
    private MVP_LectureList.RequiredViewOps mView;
    private MVP_LectureList.ProvidedModelOps mModel;

    public LectureListPresenter(MVP_LectureList.RequiredViewOps mView) {
        this.mView = mView;
    }

    public void setModel(MVP_LectureList.ProvidedModelOps mModel) {
        this.mModel = mModel;
    }

    /**
     * Null when the current quarter is not stored.
     */
    @Override
    public ArrayList<Lecture> getLectureListInCurrentMonth() throws JSONException {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so adding 1 gives 1-12. For example, March is 2 + 1 = 3.
        // The date comes from the device's default time zone.
        return mModel.getLectureListInMonth(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
    }

    @Override
    public Context getActivityContext() {
        return mView.getActivityContext();
    }

    @Override
    public Context getAppContext() {
        return mView.getAppContext();
    }
}
