package church.project.dailybible.app.lecture;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import church.project.dailybible.R;
import church.project.dailybible.services.PhoneCallListennerService;
import church.project.dailybible.utils.Utilities;

import java.io.IOException;

import org.json.JSONException;

/**
 * Bottom popup with play/pause and seek controls for chapter audio. The audio URL is asked from
 * the delegate each time a source is set.
 */
public class PopupShowMedia extends Dialog implements
        MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private static final String ROOT_CHAPTER_MEDIA_URL = "http://kinhthanh.cdnvn.com/Audio/";
    /**
     * This is static, so every popup instance shares one player. Each onCreate replaces it with a
     * new one and releases the old one.
     */
    public static MediaPlayer mp;
    public ImageButton iBtnPlay;
    private SeekBar songProgressBar;
    private TextView songTotalDurationLabel;
    private TextView songCurrentDurationLabel;
    private Context context;
    /**
     * Created together with the dialog, so the progress runnable runs on the thread that built the
     * dialog.
     */
    private Handler mHandler = new Handler();
    public boolean isFirstPlay = true;
    public boolean isComplete = false;
    private boolean isCreated = false;
    private ViewGroup parentView;
    private PopupShowMediaDelegate delegate;
    private Intent serviceIntent;
    private PlayMediaTask myAudioTask;

    public PopupShowMedia(Context context, ViewGroup parentView, PopupShowMediaDelegate delegate) {
        super(context);
        this.context = context;
        this.parentView = parentView;
        this.delegate = delegate;
    }

    public PopupShowMedia(Context context, PopupShowMediaDelegate delegate) {
        super(context);
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LOG_APP", "POPUP onCreate...");
        // Marks that the views exist. resetMediaController does nothing until this is set.
        isCreated = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_show_media_control);
        initView();
        setEventListenner();
        serviceIntent = new Intent(context, PhoneCallListennerService.class);
        getChapterAddress();

        if (mp != null) {
            // The call listener that holds the old player stops with it.
            context.stopService(serviceIntent);
            mp.release();
        }
        mp = new MediaPlayer();
        mp.setOnCompletionListener(this);
    }

    /*
    * Init controller
    * */
    void initView() {
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        // Only the three-argument constructor sets parentView. The window is then lifted by the
        // parent's height so it sits above that view.
        if (parentView != null) {
            params.y = parentView.getLayoutParams().height;
        }
        // Clearing the dim flag keeps the screen behind the popup at full brightness.
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(params);
        songProgressBar = findViewById(R.id.songProgressBar);
        songCurrentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = findViewById(R.id.songTotalDurationLabel);
        songTotalDurationLabel.setText("00:00");
        songCurrentDurationLabel.setText("00:00");
        iBtnPlay = findViewById(R.id.iBtnPlay);
    }

    /*
    * set event listenner
    * */
    void setEventListenner() {
        songProgressBar.setOnSeekBarChangeListener(this);
        songProgressBar.setProgress(0);
        // The bar works in percent, from 0 to 100, not in milliseconds.
        songProgressBar.setMax(100);
        iBtnPlay.setOnClickListener(this);
    }

    /*
    * Handle event
    * */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iBtnPlay:
                if (mp.isPlaying()) {
                    mp.pause();
                    stopUpdateProgressBar();
                    // Changing button image to play button
                    iBtnPlay.setImageResource(R.mipmap.ic_media_play);
                    context.stopService(serviceIntent);
                } else {
                    // Only the first press after a reset loads and prepares the source, and it
                    // does so synchronously. Later presses resume from the paused position.
                    if (isFirstPlay) {
                        mp.reset();
                        try {
                            mp.setDataSource(delegate.getAudioUrl());
                            mp.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Nothing to play; the next press tries to load it again.
                            break;
                        }
                        isFirstPlay = false;
                    }

                    mp.start();
                    updateProgressBar();
                    isComplete = false;
                    Log.d("LOG_APP", "chapter Url: " + delegate.getAudioUrl());
                    // Changing button image to pause button
                    iBtnPlay.setImageResource(R.mipmap.ic_media_pause);
                    // The service runs only while audio plays and is stopped on pause or stop.
                    if (!Utilities.isServiceRunning(PhoneCallListennerService.class, context))
                        context.startService(serviceIntent);
                }

                break;
        }
    }

    /*
    * change Button effect, change button color when on touch
    * */
    public static void buttonEffect(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.getBackground().setColorFilter(0xe0f47521, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                // Returning false lets the touch continue on to the button's click listener.
                return false;
            }
        });
    }

    public void getChapterAddress() {

    }

    /*
    * play mp3 file
    * */
    public void playSong() {
        // Changing button image to pause button
        iBtnPlay.setImageResource(R.mipmap.ic_media_pause);

        getChapterAddress();
        stopUpdateProgressBar();
        // set text for other fields
        songProgressBar.setProgress(0);
        songCurrentDurationLabel.setText("00:00");
        songTotalDurationLabel.setText("00:00");

        // Cancels a load that is still in progress before starting one for the new source.
        if (myAudioTask != null && myAudioTask.getStatus() == AsyncTask.Status.RUNNING)
            myAudioTask.cancel(true);

        // Preparing a streamed source can block, so it runs off the main thread. Play stays
        // disabled until the task has finished with the player.
        iBtnPlay.setEnabled(false);
        myAudioTask = new PlayMediaTask();
        myAudioTask.execute();

        isComplete = false;

        if (!Utilities.isServiceRunning(PhoneCallListennerService.class, context))
            context.startService(serviceIntent);
    }

    /*override methods*/
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d("LOG_APP", "onComplete ...");
        stopUpdateProgressBar();
        // play next media item
        isComplete = true;

        // isComplete, set just above, lets refreshMedia continue with the next chapter instead of
        // resetting.
        try {
            delegate.onClickMediaNextButton();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d("LOG_APP", "onStartTrackingTouch ...");
        // Progress updates pause while the user drags, so the runnable does not move the thumb
        // under the finger.
        stopUpdateProgressBar();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int totalDuration = mp.getDuration();
        // Converts the percent position back into milliseconds within the track's duration.
        int currentPosition = Utilities.progressToTimer(seekBar.getProgress(), totalDuration);
        // forward or backward to certain seconds
        mp.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar();
    }

    private void stopUpdateProgressBar() {
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /*
      * Schedule the progress update runnable
      * */
    private void updateProgressBar() {
        // The first tick comes after 100 ms. mUpdateTimeTask then reposts itself every 100 ms
        // until stopUpdateProgressBar removes it.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    public void resetMediaController() {
        if (isCreated) {
            // Forces the next play press to load the delegate's current URL.
            isFirstPlay = true;
            if (mp != null) {
                if (mp.isPlaying()) {
                    mp.pause();
                    stopUpdateProgressBar();
                    context.stopService(serviceIntent);
                }
                iBtnPlay.setImageResource(R.mipmap.ic_media_play);
                songProgressBar.setProgress(0);
                songTotalDurationLabel.setText("00:00");
                songCurrentDurationLabel.setText("00:00");

                getChapterAddress();
                Log.d("LOG_APP", "reset media...");
            }
        }
    }

    public void stopChapterAudio() {
        if (mp != null) {
            if (mp.isPlaying()) {
                stopUpdateProgressBar();
                // Uses stop, not pause, so the player needs a reset and prepare before it can play
                // again, which the next play press does.
                mp.stop();
                isFirstPlay = true;
            }
            if (Utilities.isServiceRunning(PhoneCallListennerService.class, context))
                context.stopService(serviceIntent);
        }

    }

    /*after click next or previous day, check playing
     * audio existed then play audio*/
    public void refreshMedia(boolean isMediaChapter) {
        if (mp != null) {
            // After a day change, audio that was playing or had just finished continues with the
            // new chapter. An idle player is reset so the next press loads the new URL.
            if (isMediaChapter) {
                if (mp.isPlaying())
                    playSong();
                else if (isComplete)
                    playSong();
                else
                    resetMediaController();
            } else {
                resetMediaController();
                Toast.makeText(context, "Đoạn Kinh Thánh không hỗ trợ audio.", Toast.LENGTH_SHORT).show();
                isFirstPlay = true;
            }

        }
    }


    /*
    * Check if audio playing now or not
    * */
    public boolean isAudioPlaying() {
        if (mp != null)
            return mp.isPlaying();

        // Also returns false before onCreate has created the player.
        return false;
    }


    public interface PopupShowMediaDelegate {
        String getAudioUrl();

        void onClickMediaNextButton() throws JSONException;

        void onClickMediaPreviousButton() throws JSONException;

    }

    /*
    * Task play audio media
    * */
    class PlayMediaTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Errors are only logged, and the player stays unstarted; the result tells whether it
         * started.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                mp.reset();
                mp.setDataSource(delegate.getAudioUrl());
                mp.prepare();
                mp.start();
                return true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isStarted) {
            super.onPostExecute(isStarted);
            iBtnPlay.setEnabled(true);
            if (isStarted) {
                updateProgressBar();
            } else {
                // Nothing plays: the button shows play, and its next press loads the source again.
                isFirstPlay = true;
                iBtnPlay.setImageResource(R.mipmap.ic_media_play);
                context.stopService(serviceIntent);
            }
        }
    }

    /*
    * position indicator
    * */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // Runs about ten times a second. The bar gets the played share of the duration as a
            // percentage.
            long totalDuration = mp.getDuration();
            long currentDuration = mp.getCurrentPosition();

            // Displaying Total Duration time
            songTotalDurationLabel.setText("" + Utilities.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing
            songCurrentDurationLabel.setText("" + Utilities.milliSecondsToTimer(currentDuration));

            // Updating progress bar
            int progress = (Utilities.getProgressPercentage(currentDuration, totalDuration));
            songProgressBar.setProgress(progress);

            // Running this again after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };
}
