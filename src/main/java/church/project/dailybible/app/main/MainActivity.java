/*
 * Runs the app's main screen: on start it may first ask the server about next-quarter lecture data
 * and download it, then builds the toolbar, navigation drawer and lecture screen through a
 * presenter and model. Control always ends in loadViewData, either directly from onCreate or from
 * the server and download callbacks, and loadViewData runs initView before setUpMVP because
 * building the presenter's model at once fills the drawer and loads the default fragment. onResume
 * reads a notification date from the launching intent and schedules a daily 07:00 alarm for the
 * notification service. A back-stack listener switches the toolbar icon between opening the drawer
 * and going back.
 */
package church.project.dailybible.app.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import church.project.dailybible.R;
import church.project.dailybible.adapter.NavigateRecycleViewAdapter;
import church.project.dailybible.app.lecture.LectureFragment;
import church.project.dailybible.dataprovider.DownloadData;
import church.project.dailybible.dataprovider.LectureProvider;
import church.project.dailybible.model.NavigateItem;
import church.project.dailybible.services.NotificationService;
import church.project.dailybible.utils.AppStartUtils;
import church.project.dailybible.utils.ServerUtils;
import church.project.dailybible.utils.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

public class MainActivity extends AppCompatActivity implements MVP_Main.RequiredViewOps,
        FragmentManager.OnBackStackChangedListener,
        ServerUtils.NotifyIndicatorDownloadDataTaskDelegate,
        ServerUtils.CheckingFileFromUrlDelegate{

    /**
     * Set by loadDefaultFragment; onItemLectureListClick forwards to it, so it stays null and
     * unusable until the default fragment has been loaded.
     */
    LectureFragment lectureFragment;
    /************************************************************************************/
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    private RecyclerView.Adapter rcAdapter;
    private RecyclerView.LayoutManager rcLayoutManager;
    private RecyclerView recyclerView;
    private Toolbar toolBar;
    /**
     * Checked with the running-service test before the alarm is scheduled; nothing in this class
     * sets it to true, so only the service test can skip scheduling.
     */
    private boolean isNotificationServiceActived = false;

    /************************************************************************************/
    private MVP_Main.ProvidedPresenterOps mPresenter;
    /**
     * Created on the first showIndicatorDownloadData call and reused after that.
     */
    private ProgressDialog downloadDataIndicatorDialog;
    /**
     * Title shown while the drawer is closed; setTitle keeps it current so closing the drawer
     * restores the screen title.
     */
    private CharSequence mTitle;
    /**
     * Title shown while the drawer is open; initView sets it to an empty string.
     */
    private CharSequence mDrawerTitle;

    /**
     * Date taken from a notification intent; these change only on a resume whose extras hold all
     * three values non-zero, and otherwise keep their last values.
     */
    public int notificationYearNumber = 0;
    public int notificationMonthNumber = 0;
    public int notificationDayNumber = 0;

    // call from notification
    private boolean isCallFromService = false;
    /**
     * Reset to false at the start of every onResume and set true only when the intent carries a
     * full notification date.
     */
    public boolean isCallFromService() {
        return isCallFromService;
    }
    public void setCallFromService(boolean callFromService) {
        isCallFromService = callFromService;
    }

    // click list lecture day
    private boolean isChooseLectureNumber = false;

    public boolean isChooseLectureNumber() {
        return isChooseLectureNumber;
    }
    public void setChooseLectureNumber(boolean chooseLectureNumber) {
        isChooseLectureNumber = chooseLectureNumber;
    }

    /**
     * Called when activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        //show view
        if (Utilities.hasConnection(this)){
            try {
                // When the next quarter is missing locally, the server is asked and loadViewData
                // is not called here; it runs later from checkingFileFromServerWithResult or the
                // download callbacks.
                if (!new LectureProvider(this).checkNextQuarterDataExisted()){
                    LectureProvider.checkNextQuarterJSONExistedFromServer(this);
                }else {
                    loadViewData();
                }
            } catch (JSONException e) {
                // A JSON or IO failure during the check still builds the screen, so the app opens
                // with whatever data is already stored.
                e.printStackTrace();
                loadViewData();
            } catch (IOException e) {
                e.printStackTrace();
                loadViewData();
            }
        }else {
            // Offline, the next-quarter check is skipped and the screen is built from local data.
            loadViewData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("LOG_APP", "RESUME MAIN --- ");
        setCallFromService(false);
        // Bundle.getInt returns 0 for a missing key, so zero doubles as "absent"; for example
        // extras with year 2024, month 3 and no day give day 0 and count as no notification.
        if (getIntent() != null && getIntent().getExtras() != null){
            int yearNumber = getIntent().getExtras().getInt("KEY_NOTIFICATION_YEAR");
            int monthNumber = getIntent().getExtras().getInt("KEY_NOTIFICATION_MONTH");
            int dayNumber = getIntent().getExtras().getInt("KEY_NOTIFICATION_DAY");
            Log.d("LOG_APP", "NOTIFICATION YEAR: " + yearNumber);
            if (yearNumber != 0 && monthNumber != 0 && dayNumber != 0){
                notificationYearNumber = yearNumber;
                notificationMonthNumber = monthNumber;
                notificationDayNumber = dayNumber;
                Log.d("LOG_APP", "CALL FROM NOTIFICATION --- ");
                setCallFromService(true);
            }else {
                Log.d("LOG_APP", "CALL NO NOTIFICATION --- ");
                setCallFromService(false);
            }
        }else {
            Log.d("LOG_APP", "NO INTENT --- ");
            setCallFromService(false);
        }

        // schedule the daily notification when the service is not running
        if (!isNotificationServiceActived && !Utilities.isServiceRunning(NotificationService.class, this)){
            Log.d("LOG_APP", "CALL NOTIFICAION FROM NAVIGATE ---");
            int hour = 7;
            int minute = 0;
            int second = 0;
            Calendar calendar = Calendar.getInstance();
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);
            int currentSecond = calendar.get(Calendar.SECOND);
            // This moves the time to 07:00:00: today's, or tomorrow's once today's has passed, so
            // the alarm does not fire at once. It then fires every 24 hours.
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            // At 08:30 the 07:00 time set above is already past, so one day is added and the first
            // alarm fires at 07:00 tomorrow; at 06:15 it stays today.
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            Log.d("LOG_APP", "CURRENT   : " + currentHour + ":" + currentMinute + ":" + currentSecond);
            Log.d("LOG_APP", "SET ALARM: " + hour + ":" + minute + ":" + second);
            Intent serviceIntent = new Intent(MainActivity.this, NotificationService.class);
            // With FLAG_UPDATE_CURRENT the same intent and request code yield a matching
            // PendingIntent, and setRepeating with a matching PendingIntent replaces the earlier
            // alarm, so repeated resumes do not stack alarms.
            PendingIntent pendingIntent = PendingIntent.getService(this, 100, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager= (AlarmManager)getSystemService(ALARM_SERVICE);

            // RTC_WAKEUP uses wall-clock time and wakes the device; the alarm then repeats every
            // INTERVAL_DAY.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        }

    }

    @Override
    public Context getAppContext() {
        return this.getApplicationContext();
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    /*
        Set current navigate title
     */
    @Override
    public void setCurrentNavigateTitle(String title){
        Log.d("LOG_APP", "TITLE: " + title);
        MainActivity.this.setTitle(title);
    }


    /**
     create Nagivate Drawer in Navigate Activity
     Init RecycleView
    */
    @Override
    public void createDrawerLayout(ArrayList<NavigateItem> navigateArrayList) {

        // init adapter
        recyclerView = findViewById(R.id.RecyclerView);
        // Needs mDrawerLayout and toolBar from initView, which is why loadViewData calls initView
        // before setUpMVP.
        recyclerView.setHasFixedSize(true);
        rcAdapter = new NavigateRecycleViewAdapter(navigateArrayList, R.mipmap.ic_launcher, this);
        recyclerView.setAdapter(rcAdapter);
        rcLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(rcLayoutManager);

        // drawer shadow and toggle
        mDrawerLayout.setDrawerShadow(R.mipmap.drawer_shadow, GravityCompat.START);
        // The toggle swaps the action bar title between mTitle and mDrawerTitle as the drawer
        // closes and opens, and ties the drawer icon to the toolbar.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolBar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                MainActivity.this.getSupportActionBar().setTitle(mTitle);
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                MainActivity.this.getSupportActionBar().setTitle(mDrawerTitle);
                super.onDrawerOpened(drawerView);
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);


        // check back stack
        getSupportFragmentManager().addOnBackStackChangedListener(this);


    }

    @Override
    public void loadDefaultFragment() {
        // load to first item in menu navigate
        lectureFragment = LectureFragment.newInstance();
        // Keeps the created fragment in lectureFragment so list clicks can reach the same screen.
        Utilities.replaceFragment(lectureFragment, this);
    }

    /*
    Handle selection of a drawer item
     */
    @Override
    public void onSelectDrawerItem(int position) {
        // The presenter acts on the choice first; the drawer is closed afterwards either way.
        mPresenter.onDrawerListItemSelected(position);
        mDrawerLayout.closeDrawers();
    }

    /*
    Show button Navigate when at main fragment
    Show button back when at other fragment
     */
    @Override
    public void onBackStackChanged() {
        // More than one back-stack entry means a screen sits above the first one, so the toolbar
        // shows an up arrow that acts as back.
        if (MainActivity.this.getSupportFragmentManager().getBackStackEntryCount() > 1){
            MainActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.this.onBackPressed();
                }
            });
        }else {
            MainActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            // syncState redraws the drawer icon in place of the up arrow; the click listener is
            // replaced as well, because the previous one would still go back.
            mDrawerToggle.syncState();
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            });
        }
    }

    /*
    Setting up
     */
    void initView(){
        // Both titles start empty; setTitle later fills mTitle.
        mDrawerTitle = "";
        mTitle = "";
        mDrawerLayout = findViewById(R.id.drawer_layout);
        toolBar = findViewById(R.id.tool_bar);
        // Must run before any setTitle call, since setTitle and the drawer toggle use
        // getSupportActionBar.
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /*
    Init MVP pattern
     */
    void setUpMVP(){
        // The presenter needs the view first, because the model's constructor fetches the activity
        // context through it; setModel comes last, as it at once builds the drawer and loads the
        // default fragment.
        MainPresenter presenter = new MainPresenter(this);
        MainModel model = new MainModel(presenter);
        presenter.setModel(model);
        mPresenter = presenter;
    }

    /** IMPLEMENT INTERFACE */
    /*
    Show Progress dialog download data
     */
    @Override
    public void showIndicatorDownloadData() {
        // Not cancellable by touch or back, so the dialog stays up until a completion callback
        // dismisses it.
        if (downloadDataIndicatorDialog == null){
            downloadDataIndicatorDialog = new ProgressDialog(this);
            downloadDataIndicatorDialog.setCanceledOnTouchOutside(false);
            downloadDataIndicatorDialog.setCancelable(false);
            downloadDataIndicatorDialog.setMessage("Đang tải dữ liệu ...");
            downloadDataIndicatorDialog.show();
        }else if (!downloadDataIndicatorDialog.isShowing()){
            downloadDataIndicatorDialog.show();
        }
    }

    /*
    Hide Progress dialog download data
     */
    @Override
    public void hideIndicatorDownloadData() {
        // Dismisses the dialog if one exists, then builds the screen.
        if (downloadDataIndicatorDialog != null){
            downloadDataIndicatorDialog.dismiss();
        }
        loadViewData();
    }

    /*
    Progress downloading data complete
     */
    @Override
    public void onDownloadDataComplete(DownloadData.DownloadType downloadType) throws JSONException {
        // The download has finished, so the screen is built with the new data.
        if (downloadDataIndicatorDialog!=null)
            downloadDataIndicatorDialog.dismiss();
        loadViewData();
    }

    /*
    Set Title
     */
    @Override
    public void setTitle(CharSequence title) {
        // Stored so the drawer toggle can restore it when the drawer closes.
        mTitle = title;
        this.getSupportActionBar().setTitle(mTitle);
    }


    // LISTENER
    public void onItemLectureListClick(String dayString){
        Log.d("LOG_APP","SELECTED DAY: " + dayString);
        // Requires loadDefaultFragment to have run; before that lectureFragment is null.
        lectureFragment.onClickItemFromList(dayString);
    }

    private void loadViewData(){
        // The share popup is shown only when a connection is available.
        if (Utilities.hasConnection(this)){
            AppStartUtils.showSharePopup(MainActivity.this, true);
        }
        // setup mvp pattern
        initView();
        setUpMVP();
        Log.d("LOG_APP", "ONCREATE MAIN --- ");
    }


    @Override
    public void checkingFileFromServerWithResult(boolean isExisted, boolean isConnectionChange) throws IOException {
        // When the file exists, this activity is passed as the download delegate, so the download
        // result comes back through onDownloadDataComplete, which builds the screen.
        if (isExisted){
            // next quarter data exists on the server, download it
            new DownloadData(this, this, DownloadData.DownloadType.UPDATE_NEXT_QUARTER).execute();
        }else {
            loadViewData();
        }
    }
}
