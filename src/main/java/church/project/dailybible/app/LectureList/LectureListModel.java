/*
 * Model side of the lecture list: it fetches one month's lectures from a LectureProvider built
 * with the presenter's activity context and returns them unchanged.
 */
package church.project.dailybible.app.LectureList;

import church.project.dailybible.dataprovider.LectureProvider;
import church.project.dailybible.model.Lecture;

import java.util.ArrayList;

import org.json.JSONException;

public class LectureListModel implements MVP_LectureList.ProvidedModelOps {
    private MVP_LectureList.RequiredPresenterOps mPresenter;
    private LectureProvider lectureProvider;

    public LectureListModel(MVP_LectureList.RequiredPresenterOps mPresenter) {
        this.mPresenter = mPresenter;
        // The presenter must already supply a context at this point, because the provider is
        // created here in the constructor.
        lectureProvider = new LectureProvider(mPresenter.getActivityContext());
    }

    @Override
    public ArrayList<Lecture> getLectureListInMonth(int month, int year) throws JSONException {
        return lectureProvider.getLectureListInMonth(month, year);
    }
}
