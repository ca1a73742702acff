/*
 * Links the main screen's view and model: created with the view, it fetches the drawer items, has
 * the view build the drawer and loads the default lecture screen as soon as setModel hands it the
 * model. Drawer clicks reach onDrawerListItemSelected, which either acts itself (toast, feedback
 * email, share, intro screen) or asks the view to reload the lecture screen. It then sets the
 * title from the item at the same position. Context requests are passed through to the view.
 */
package church.project.dailybible.app.main;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import church.project.dailybible.app.Introduce.IntroduceFragment;
import church.project.dailybible.model.NavigateItem;
import church.project.dailybible.utils.Utilities;

import java.util.ArrayList;

public class MainPresenter implements MVP_Main.ProvidedPresenterOps,
        MVP_Main.RequiredPresenterOps{
    private MVP_Main.RequiredViewOps mView;
    private MVP_Main.ProvidedModelOps mModel;
    private ArrayList<NavigateItem> mNavigateArray;
    /*
    Constructor
     */
    public MainPresenter(MVP_Main.RequiredViewOps mView){
        this.mView = mView;
    }

    /**
     * Must be called only after the view can build its drawer, since loadData runs straight away.
     */
    public void setModel(MVP_Main.ProvidedModelOps model){
        mModel = model;
        // load data
        loadData();
    }

    // load data
    private void loadData(){
        // Kept so onDrawerListItemSelected can read titles by position.
        mNavigateArray = mModel.getDataForNavigateList();
        mView.createDrawerLayout(mNavigateArray);
        mView.loadDefaultFragment();
    }

    @Override
    public Context getAppContext() {
        return mView.getAppContext();
    }

    @Override
    public Context getActivityContext() {
        return mView.getActivityContext();
    }

    @Override
    public void onDrawerListItemSelected(int position) {
        // Positions follow the order of the title resource array; a position with no case here
        // does nothing but still sets the title.
        switch (position){
            case 0:{
                // the view keeps this lecture screen, so calendar and list picks reach it
                mView.loadDefaultFragment();
                break;
            }
            case 1:
                Toast.makeText(getActivityContext(), "Tính năng đang phát triển.", Toast.LENGTH_SHORT).show();
                break;
            case 2:{
                String subject = "Học Biết Chúa Mỗi Ngày - Android: Góp ý và báo lỗi - From " + Build.MANUFACTURER + " " + Build.MODEL;
                Utilities.sendEmail(getActivityContext(), "feedback@mail.example", subject);
                break;
            }
            case 3:{
                // Sharing needs a connection; offline, only a toast is shown.
                if (Utilities.hasConnection(getActivityContext())){
                    Utilities.shareMyApp(getActivityContext());
                }else {
                    Toast.makeText(getActivityContext(),
                            "Vui lòng kết nối Internet để sử dụng tính năng này.",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case 4:{
                Fragment fragment = IntroduceFragment.newInstance();
                Utilities.replaceFragment(fragment, getActivityContext());
                break;
            }
        }
        // The position must be below the list size, or get throws; the title is set for every
        // case, including the toast-only one.
        mView.setCurrentNavigateTitle(mNavigateArray.get(position).getName());


    }

}
