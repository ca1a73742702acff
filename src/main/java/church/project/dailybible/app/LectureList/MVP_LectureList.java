/*
 * Groups the contracts that link the lecture list view, presenter and model; the presenter exposes
 * the current month's lectures, while the model takes an explicit month and year, and both may
 * throw JSONException.
 */
package church.project.dailybible.app.LectureList;

import android.content.Context;

import church.project.dailybible.model.Lecture;

import java.util.ArrayList;

import org.json.JSONException;

public class MVP_LectureList {
    public interface RequiredViewOps {
        Context getActivityContext();

        Context getAppContext();
    }

    interface ProvidedPresenterOps {
        ArrayList<Lecture> getLectureListInCurrentMonth() throws JSONException;
    }

    interface RequiredPresenterOps {
        Context getActivityContext();

        Context getAppContext();
    }

    interface ProvidedModelOps {
        ArrayList<Lecture> getLectureListInMonth(int month, int year) throws JSONException;
    }
}
