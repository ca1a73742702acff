/*
 * Builds the drawer menu entries by pairing each title in one string-array resource with the
 * drawable at the same index in a typed-array resource. It takes its context from the presenter at
 * construction, so the presenter must already hold its view.
 */
package church.project.dailybible.app.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;

import church.project.dailybible.R;
import church.project.dailybible.model.NavigateItem;

import java.util.ArrayList;

public class MainModel implements MVP_Main.ProvidedModelOps {

    private MVP_Main.RequiredPresenterOps mPresenter;
    private Context activityContext;
    /*
    Constructor
     */
    public MainModel(MVP_Main.RequiredPresenterOps mPresenter) {
        this.mPresenter = mPresenter;
        this.activityContext = mPresenter.getActivityContext();

    }

    @Override
    public ArrayList<NavigateItem> getDataForNavigateList() {
        ArrayList<NavigateItem> navigationList = new ArrayList<NavigateItem>();
        // Titles and icons are matched by index, so the icon array needs at least as many entries
        // as the title array; the item count follows the titles.
        String[] navigationNames = activityContext.getResources().getStringArray(R.array.array_navigate_title);
        TypedArray array = activityContext.getResources().obtainTypedArray(R.array.array_navigate_icons);
        for (int i = 0; i < navigationNames.length; i++){
            NavigateItem navigateItem = new NavigateItem();
            navigateItem.setName(navigationNames[i]);
            navigateItem.setIcon(array.getDrawable(i));
            navigationList.add(navigateItem);
            Log.d("LOG_APP", "" + navigationNames[i]);
        }
        // The TypedArray is recycled once all icons are read; no getDrawable call may come after
        // this.
        array.recycle();
        return navigationList;
    }

}
