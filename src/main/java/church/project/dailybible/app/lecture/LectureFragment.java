/*
 * Shows one day's lecture and routes the user's actions to an MVP presenter, which this fragment
 * builds in onCreate and asks for the current day's lecture in onCreateView. The presenter answers
 * through the view callbacks (loadLecture, setEnableShareButton, showPopupSettingText). Audio
 * availability is checked by an async URL task whose answer arrives in
 * checkingFileFromServerWithResult. A connectivity broadcast receiver re-runs the audio and share
 * checks whenever the network changes. Two pieces of state are shared across these paths:
 * currentLecture, and the isCallNewLecture flag, which makes the audio check run once per
 * user-driven lecture change.
 */
package church.project.dailybible.app.lecture;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import church.project.dailybible.R;
import church.project.dailybible.app.calendarContainer.CalendarContainerFragment;
import church.project.dailybible.model.Lecture;
import church.project.dailybible.receiver.NetworkConnectionBroadcastReceiver;
import church.project.dailybible.settings.PopupShowSetting;
import church.project.dailybible.utils.HtmlUtil;
import church.project.dailybible.utils.ReadBibleUtil;
import church.project.dailybible.utils.ServerUtils;
import church.project.dailybible.utils.Utilities;

import org.json.JSONException;

public class LectureFragment extends Fragment implements MVP_Lecture.RequiredViewOps,
        View.OnClickListener, PopupShowSetting.PopupSettingDelegate, PopupShowMedia.PopupShowMediaDelegate,
        CompoundButton.OnCheckedChangeListener, ServerUtils.CheckingFileFromUrlDelegate, NetworkConnectionBroadcastReceiver.InternetReceiverDelegate {

    /**
     * Assigned in onCreate through setUpMVP. onCreateView and every later callback use it.
     */
    private MVP_Lecture.ProvidedPresenterOps mPresenter;
    private RelativeLayout layoutController;
    private ScrollView scrollViewContent;
    private TextView txtLectureDay, txtLectureTitle, txtLecturePassage, txtLectureVerse, txtLectureContent,
            txtLectureQuestionEnding, txtLectureQuestion, txtLecturePray, txtLectureReadBible;
    private ImageButton btnPreviousLecture, btnNextLecture, btnAudio, btnCalendar;
    private Button btnCheckLecture, btnSetting;
    private CheckBox cbCheckLecture;
    private PopupShowSetting dialogSetting;
    /**
     * Created once per fragment instance in initView. It plays the lecture audio and reports back
     * through PopupShowMediaDelegate.
     */
    public PopupShowMedia dialogMedia;
    /**
     * The last lecture passed to loadLecture, or null when none was found. onResume, the options
     * menu, the checkbox listener and the connectivity handler all read it.
     */
    private Lecture currentLecture;
    MenuItem shareMenuItem;
    NetworkConnectionBroadcastReceiver broadcastReceiver;
    private int currentYear = 0;
    /**
     * True from a navigation request (previous, next, list item) until the next
     * checkAudioOfCurrentLecture consumes it. This keeps the audio check from re-running when the
     * same lecture is merely reloaded.
     */
    private boolean isCallNewLecture;

    public static LectureFragment newInstance() {

        Bundle args = new Bundle();

        LectureFragment fragment = new LectureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LOG_APP", "ONCREATE LECTURE FRAGMENT ---");
        // Must run before onCreateView, which calls mPresenter straight away.
        try {
            setUpMVP();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Khai báo broadcast check internet
        broadcastReceiver = new NetworkConnectionBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver is registered on the host activity here and unregistered in onDestroy, so
        // each fragment instance keeps the pair balanced.
        getActivity().registerReceiver(broadcastReceiver, filter);

        // Starts false, so the first load of the current day does not start an audio check in
        // checkAudioOfCurrentLecture.
        isCallNewLecture = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("LOG_APP", "ONCREATE VIEW LECTURE FRAGMENT ---");
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_lecture, container, false);
        // Views must be bound before the lecture request, because loadLecture writes into them.
        // The text size is then applied from the stored setting, which defaults to 20.
        initView(rootView);

        try {
            mPresenter.getLectureFromCurrentDay();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Set content textsize
        setContentTextSize(getSettingTextSize());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("");

        // kiểm tra trạng thái checked của lecture để thay đổi trạng thái checked của checkbox theo đúng lecture
        if(currentLecture != null)
        {
            // Re-syncs the box with the lecture, which may have changed while another screen was
            // shown. setChecked fires onCheckedChanged only when the state actually differs.
            if(currentLecture.isChecked())
            {
                cbCheckLecture.setChecked(true);
            }
            else
            {
                cbCheckLecture.setChecked(false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.option_menu_lecture_tool, menu);

        // Kept so setEnableShareButton can change the item later. Before this runs the field is
        // null and that method does nothing.
        shareMenuItem = menu.findItem(R.id.action_share);

        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // kiểm tra xem bài học có hỗ trợ share hay không
        if(currentLecture != null)
        {
            // For a loaded lecture the presenter decides share support. With none loaded, the item
            // is disabled and dimmed to alpha 130 of 255, the same look as
            // setEnableShareButton(false).
            mPresenter.checkShareLinkByLectureTitle(currentLecture.getTitle());
        }
        else
        {
            shareMenuItem.setEnabled(false);
            shareMenuItem.getIcon().setAlpha(130);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_setting_text_size:
                Log.d("LOG_APP", "CLICK SETTING TEXT ---");
                mPresenter.onClickMenuTextSetting();
                break;
            case R.id.action_share:

                mPresenter.onClickMenuShareLecture();
                break;
        }
        // Both handled items still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPreviousLecture:
                // Set before the request so the resulting loadLecture runs the audio check. It is
                // cleared on JSONException so a failed request leaves nothing pending.
                isCallNewLecture = true;
                try {
                    mPresenter.onClickPreviousDayButton();
                } catch (JSONException e) {
                    e.printStackTrace();
                    isCallNewLecture = false;
                }
                break;

            case R.id.btnShowMediaPopup:

                 // Avoids showing the media dialog over an activity that is already closing.
                 if(!getActivity().isFinishing())
                    {
                        dialogMedia.show();
                    }
                break;

            case R.id.btnCalendar:
                CalendarContainerFragment calendarContainerFragment = CalendarContainerFragment.newInstance();
                Utilities.replaceFragment(calendarContainerFragment, getActivity());
                break;

            case R.id.btnNextLecture:
                isCallNewLecture = true;
                try {
                    mPresenter.onClickNextDayButton();
                } catch (JSONException e) {
                    e.printStackTrace();
                    isCallNewLecture = false;
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Audio is stopped and the receiver from onCreate is unregistered before the host activity
        // is finished, so destroying this fragment also closes its activity.
        dialogMedia.stopChapterAudio();
        getActivity().unregisterReceiver(broadcastReceiver);
        getActivity().finish();
    }

    @Override
    public Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public Context getActivityContext() {
        return getActivity();
    }

    @Override
    public void loadLecture(Lecture lecture) throws JSONException {
        // Stored before the null check, so a missing lecture clears currentLecture. The checkbox
        // listener and the connectivity share check then do nothing.
        currentLecture = lecture;
        if (lecture != null) {

            Log.d("LOG_APP", "LECTURE: " + lecture.getDay() + " - " + lecture.getName());
            txtLectureDay.setText("Ngày " + lecture.getDay());
            txtLectureTitle.setText(lecture.getTitle().toUpperCase() + "\n");
            txtLectureTitle.setTextColor(Color.parseColor("#FFA500"));

            // ReadBibleUtil turns scripture references in the text into clickable spans.
            // LinkMovementMethod is what lets those spans receive taps.
            txtLecturePassage.setText(ReadBibleUtil.getClickableBibleFromText("<b>Kinh Thánh:</b> " + lecture.getPassage(), getActivity()));
            txtLecturePassage.setMovementMethod(LinkMovementMethod.getInstance()); // Bat dau tuong tac voi link trong text

            txtLectureVerse.setText(HtmlUtil.fromHtml("<b>Câu gốc:</b> " + lecture.getVerse()));

            // The leading "</br>" adds a line of spacing in the HTML-style text.
            txtLectureQuestion.setText(ReadBibleUtil.getClickableBibleFromText("</br><b>Câu hỏi suy gẫm:</b> " + lecture.getQuestion(),
                    getActivity()));
            txtLectureQuestion.setMovementMethod(LinkMovementMethod.getInstance());

            // The body and the closing question are shown together in this one view.
            txtLectureContent.setText(ReadBibleUtil.getClickableBibleFromText("</br>" + lecture.getContent() +
                   "</br>" + lecture.getQuestionEnding() + "</br>", getActivity()));
            txtLectureContent.setMovementMethod(LinkMovementMethod.getInstance());



            txtLecturePray.setText(HtmlUtil.fromHtml("<b>Cầu nguyện: </b>" + lecture.getPray()));

            String readBibleText = "</br>Đọc Kinh Thánh trong ba năm: " + lecture.getReadBible() + "</br>";
            txtLectureReadBible.setText(ReadBibleUtil.getClickableBibleFromText(readBibleText, getActivity()));
            txtLectureReadBible.setMovementMethod(LinkMovementMethod.getInstance());

            // currentLecture is already the new lecture here, so if the box changes state,
            // onCheckedChanged sends the lecture's stored state back to the presenter.
            if (lecture.isChecked()) {
                cbCheckLecture.setChecked(true);
            } else {
                cbCheckLecture.setChecked(false);
            }

            // Every newly loaded lecture starts scrolled to the top.
            scrollViewContent.fullScroll(ScrollView.FOCUS_UP);

            // KIỂM TRA INTERNET
            boolean isInternetConnected = Utilities.hasConnection(getActivity());
            // Only acts when isCallNewLecture is set. A lecture shown without navigation keeps its
            // current audio button state.
            checkAudioOfCurrentLecture(isInternetConnected);

            // kiểm tra có hỗ trợ share hay không
            mPresenter.checkShareLinkByLectureTitle(lecture.getTitle());

        } else {
            // With no lecture, audio cannot apply: the button is disabled and dimmed, any playback
            // is stopped and reset, and the media popup is closed.
            Toast.makeText(getActivity(), "Không tìm thấy bài học", Toast.LENGTH_SHORT).show();

            btnAudio.setEnabled(false);
            btnAudio.setAlpha(0.5f);
            if(dialogMedia.isAudioPlaying()) {
                dialogMedia.stopChapterAudio();
                dialogMedia.resetMediaController();
            }
            if(dialogMedia.isShowing())
            {
                dialogMedia.dismiss();
            }
        }
    }

    @Override
    public void showPopupSettingText() {
        dialogSetting.show();
    }

    @Override
    public void setEnableShareButton(boolean isEnable) {
        // Calls that arrive before onCreateOptionsMenu are dropped. The menu re-queries share
        // support when it is created.
        if(shareMenuItem != null) {
            if (isEnable) {
                shareMenuItem.setEnabled(true);
                shareMenuItem.getIcon().setAlpha(255);
            } else {
                shareMenuItem.setEnabled(false);
                shareMenuItem.getIcon().setAlpha(130);
            }
        }
    }

    @Override
    public void onClickMediaPreviousButton() throws JSONException {

    }

    @Override
    public void onClickMediaNextButton() throws JSONException {

    }

    @Override
    public String getAudioUrl() {
        // Gives the media popup the audio URL of the lecture currently shown.
        return currentLecture.getAudioUrl();
    }

    @Override
    public int getSettingTextSize() {
        // Read through the presenter from the model's stored preference.
        return mPresenter.getLectureTextSize();
    }

    @Override
    public void refreshTextAfterChangeTextSize(int textSize) {
        // The new size is applied to the views first, then reported to the presenter.
        setContentTextSize(textSize);
        mPresenter.onCompleteChangeTextSize(textSize);
    }

    void setUpMVP() throws JSONException {
        // The presenter is built with this view, and the model is built with the presenter, whose
        // context it reads in its constructor. Only then does the presenter receive the model, so
        // this order cannot be reversed.
        LecturePresenter presenter = new LecturePresenter(this);
        LectureModel model = new LectureModel(presenter);
        presenter.setModel(model);
        mPresenter = presenter;
    }

    private void initView(View rootView) {
        layoutController = rootView.findViewById(R.id.layoutController);
        scrollViewContent = rootView.findViewById(R.id.scrollViewContent);

        txtLectureDay = rootView.findViewById(R.id.txtLectureDay);
        txtLectureTitle = rootView.findViewById(R.id.txtLectureTitle);
        txtLecturePassage = rootView.findViewById(R.id.txtLecturePassage);
        txtLectureVerse = rootView.findViewById(R.id.txtLectureVerse);
        txtLectureQuestion = rootView.findViewById(R.id.txtLectureQuestion);
        txtLectureContent = rootView.findViewById(R.id.txtLectureContent);
        txtLectureQuestionEnding = rootView.findViewById(R.id.txtLectureQuestionEnding);
        txtLecturePray = rootView.findViewById(R.id.txtLecturePray);

        txtLectureReadBible = rootView.findViewById(R.id.txtLectureReadBible);

        btnPreviousLecture = rootView.findViewById(R.id.btnPreviousLecture);
        btnNextLecture = rootView.findViewById(R.id.btnNextLecture);
        btnAudio = rootView.findViewById(R.id.btnShowMediaPopup);
        btnCalendar = rootView.findViewById(R.id.btnCalendar);
        cbCheckLecture = rootView.findViewById(R.id.cbCheckLecture);

        // The null checks keep one popup of each kind per fragment instance across view
        // re-creation. Each popup keeps the layoutController of the view that was current when it
        // was created.
        if (dialogSetting == null) {
            dialogSetting = new PopupShowSetting(getActivity(), layoutController, this);
        }

        if(dialogMedia == null) {
            Log.d("LOG_APP", "INIT NEW MEDIA DIALOG ---");
            dialogMedia = new PopupShowMedia(getActivity(), layoutController, this);
        }

        btnPreviousLecture.setOnClickListener(this);
        btnNextLecture.setOnClickListener(this);
        btnAudio.setOnClickListener(this);
        btnCalendar.setOnClickListener(this);
        cbCheckLecture.setOnCheckedChangeListener(this);
    }

    private void setContentTextSize(int textSize) {
        txtLectureDay.setTextSize(textSize);
        // The title is two units larger than the body. With the int argument TextView uses sp, so
        // a setting of 20 gives a 22sp title.
        txtLectureTitle.setTextSize(textSize + 2);
        txtLecturePassage.setTextSize(textSize);
        txtLectureVerse.setTextSize(textSize);
        txtLectureContent.setTextSize(textSize);
        txtLectureQuestion.setTextSize(textSize);
        txtLecturePray.setTextSize(textSize);
        txtLectureReadBible.setTextSize(textSize);
    }

    /**
     * Entry point for picking a day from a list outside this fragment. It flags the request as
     * navigation so the audio check runs for the new lecture.
     */
    public void onClickItemFromList(String dayString) {
        Log.d("LOG_APP", "CLICK FROM LIST ---");
        isCallNewLecture = true;
        mPresenter.onClickItemFromList(dayString);
    }

    /*
     * Click vào checkbox
     * Change trạng thái check của Lecture
     * Gọi back với presenter để insert vào DB */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d("LOG_APP", "ON CHANGE CHECKED ---");
        // Ignored while no lecture is shown. The lecture keeps the box's state, and the presenter
        // receives it.
        if(currentLecture != null) {
            if (isChecked) {

                currentLecture.setChecked(true);
            }
            else
            {

                currentLecture.setChecked(false);
            }
            // The presenter gets the new state to store for this lecture's day.
            mPresenter.onChangeCheckingLecture(isChecked);
        }
    }

    @Override
    public void checkingFileFromServerWithResult(boolean isExisted, boolean isConnectionChange) {
        // isExisted says the audio file was found at the URL. isConnectionChange is true when the
        // check came from OnInternetConnectionChange and false when it came from a lecture load.
        // If audio is playing and the lecture changed, playSong restarts playback for the new
        // lecture. After a connectivity change, playback continues untouched, and when nothing is
        // playing the controller is reset.
        if(isExisted) {

            if (dialogMedia.isAudioPlaying()) {

                if (!isConnectionChange) {
                    // reset mediaplayer and play new song
                    dialogMedia.playSong();
                }
            }
            else
            {
                dialogMedia.resetMediaController();
            }
            btnAudio.setEnabled(true);
            btnAudio.setAlpha(1.0f);
            Log.d("LOG_APP", "AUDIO EXISTED ---");
        }
        else
        {
            // No audio for this lecture: any playback stops with a notice, the popup closes, the
            // controller resets, and the button is disabled.
            if(dialogMedia.isAudioPlaying()) {
                dialogMedia.stopChapterAudio();
                Toast.makeText(getActivity(), "Bài học hiện chưa hỗ trợ audio.", Toast.LENGTH_SHORT).show();
            }

            if(dialogMedia.isShowing())
            {
                dialogMedia.dismiss();
            }
            dialogMedia.resetMediaController();
            btnAudio.setEnabled(false);
            btnAudio.setAlpha(0.5f);
            Log.d("LOG_APP", "NO AUDIO ---");
        }
    }

    @Override
    public void OnInternetConnectionChange(boolean isConnected) {

        // When connected and idle, the file is checked again with isConnectionChange set to true.
        // When audio is already playing, the button is simply re-enabled. When offline, the button
        // is disabled only while idle, so ongoing playback is left alone.
        if(isConnected) {

            if(!dialogMedia.isAudioPlaying())
            {
                if (currentLecture != null) {
                    new ServerUtils.CheckFileFromUrlTask(this, true).execute(currentLecture.getAudioUrl());
                }
            }
            else
            {
                btnAudio.setEnabled(true);
                btnAudio.setAlpha(1.0f);
            }
        }
        else
        {
            if(!dialogMedia.isAudioPlaying()) {
                dialogMedia.resetMediaController();
                btnAudio.setEnabled(false);
                btnAudio.setAlpha(0.5f);
            }
        }

        // kiểm tra kết nối internet để cho có thể hỗ trợ share hay không
        if(currentLecture != null)
        {
            // Share support depends on connectivity, so it is re-checked on every change.
            mPresenter.checkShareLinkByLectureTitle(currentLecture.getTitle());
        }
    }

    private void checkAudioOfCurrentLecture(boolean isInternetConnected)
    {
        if(isInternetConnected)
        {
            // The flag is cleared right after the async check starts, so later reloads of the same
            // lecture do not check again.
            if(isCallNewLecture) {
                new ServerUtils.CheckFileFromUrlTask(this, false).execute(currentLecture.getAudioUrl());
                isCallNewLecture = false;
            }
        }
        else
        {
            if(isCallNewLecture) { // tránh trường hợp khi đang không có internet mà ở trong view khác, load lại thì sẽ vẫn chạy code này
                // Offline after navigation: audio from the previous lecture cannot continue, so it
                // is stopped, the popup is closed and the audio button is disabled.
                if (dialogMedia.isAudioPlaying()) {
                    dialogMedia.stopChapterAudio();
                    Toast.makeText(getActivity(), "Lỗi. Không tìm thấy kết nối internet để phát audio.", Toast.LENGTH_SHORT).show();
                }

                if (dialogMedia.isShowing()) {
                    dialogMedia.dismiss();
                }
                dialogMedia.resetMediaController();
                btnAudio.setEnabled(false);
                btnAudio.setAlpha(0.5f);
                Log.d("LOG_APP", "NO INTERNET ---");
                isCallNewLecture = false;
            }

        }
    }
}
