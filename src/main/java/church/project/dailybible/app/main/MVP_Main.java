package church.project.dailybible.app.main;

import android.content.Context;

import church.project.dailybible.model.NavigateItem;

import java.util.ArrayList;

public class MVP_Main {
    /**
     * Required View Operations - represent View interface then can be accessed by Presenter
     */
    public interface RequiredViewOps {
        Context getActivityContext();

        Context getAppContext();

        void setCurrentNavigateTitle(String title);

        void createDrawerLayout(ArrayList<NavigateItem> navigateArrayList);

        void loadDefaultFragment();

        /**
         * position is the index into the drawer entries, without the header.
         */
        void onSelectDrawerItem(int position);
    }

    /**
     * Provided Presenter Operations - represent Presenter interface then can be accessed by View
     */
    interface ProvidedPresenterOps {
        void onDrawerListItemSelected(int position);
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
        ArrayList<NavigateItem> getDataForNavigateList();
    }
}
