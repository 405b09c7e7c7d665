/*
 * Plays one video in a VideoView with a customised MediaController and a title bar that can be
 * hidden. The video comes from a list of Parcelable entries passed in the launching Intent.
 * onCreate takes the item at mPosition and sets either an authenticated URI for an ILNetFile or a
 * local path for any other ILEntry; a loading dialog stays up until the player is prepared or
 * fails. Playback offset and playing state live in static fields: onPause stores them, onStart
 * seeks and plays or pauses from them, and saved instance state carries them across recreation. A
 * touch switches between full screen and showing the controller with the title bar. When a
 * logged-in network file service is active, losing connectivity finishes the activity.
 */
package com.belvelix.ui.files;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILNetFile;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.MyEditDialog;
import com.belvelix.util.ILNetUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.ToastMessage;

import java.util.ArrayList;

/**
 * Video Player Activity
 * The purpose is for playing videos from local device and network
 */
public class VideoPlayerActivity extends Activity implements View.OnClickListener, AudioManager.OnAudioFocusChangeListener {

    protected static final String TAG = VideoPlayerActivity.class.getName(); // TAG
    /**
     * Last connectivity state seen by networkListener; it starts false, so the activity finishes
     * only after a connected report is followed by a disconnected one.
     */
    protected boolean bConnected;
    // FileService
    protected ILNetFileService mNetFileRoot;

    private MediaController mediaController;
    private VideoView videoView;
    private ArrayList<Parcelable> videoAryList;
    private String videoPath;
    private TextView myTitleText;
    private ImageView myTitleLogo;
    /**
     * Static, so one reference is shared by all instances; the static removeDialog reaches it from
     * the prepared and error listeners.
     */
    private static ProgressDialog pLoadingDialog;
    private static ProgressDialog pdialog;

    /**
     * Playback offset in milliseconds, as returned by getCurrentPosition; because it is static it
     * is shared by all instances, onCreate resets it to 0 and onPause updates it.
     */
    private static int videoPosition = 0;
    /**
     * Decides whether onStart plays or pauses; it starts true so a new activity plays at once, and
     * onPause records whether the view was playing.
     */
    private static boolean videoIsPlaying = true;
    private View mTitleLayout;
    /**
     * Index into videoAryList of the entry shown; getIntentValue sets it to 0.
     */
    private int mPosition;
    protected static final long HIDEBAR_TIME = 5000;
    // Hides the controller and the title bar on message 0
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // check if the mediaController is displaying
                if (mediaController.isShowing()) {
                    mediaController.setVisibility(View.GONE);
                    updateFullscreenStatus(true);
                    mTitleLayout.setVisibility(View.GONE);
                    mediaController.hide();
                }
            }
        }
    };

    private ILNetUtil networkChange;

    /**
     * Network Change Listener: finishes the player when the connection is lost.
     */
    private ILNetUtil.Listener networkListener = new ILNetUtil.Listener() {
        @Override
        public void onNetworkChange(boolean isConnected) {
            // The check uses the previous state before it is overwritten below, so a first report
            // of "disconnected" never finishes the activity.
            if (bConnected && !isConnected) {
                LogUtils.printLog(TAG, "NETworkchange "+isConnected);
                VideoPlayerActivity.this.finish();
            }
            bConnected = isConnected;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateFullscreenStatus(true);
        setContentView(R.layout.video_gridview_layout);

        videoView = (VideoView) findViewById(R.id.videoView);
        setLayoutParams();
        // Shown before the source is set; removeDialog closes it from onPrepared or onError, and
        // onDestroy closes it if it is still showing.
        setLoadingDialog(getResources().getString(R.string.ILMessageTipLoading), true);

        // Anonymous subclass that forces every show to a 6000 ms timeout, returns to full screen
        // on hide, and finishes the activity when Back reaches the controller.
        mediaController = new MediaController(this) {
            public void setMediaPlayer(MediaPlayerControl player) {
                super.setMediaPlayer(player);
            }

            @Override
            public void show(int timeout) {
                // The requested timeout is ignored, so the completion listener's show(0) also
                // hides after 6 seconds instead of staying up.
                super.show(6000);
            }

            public void hide() {
                super.hide();
                // After the controller hides, its view is set GONE, the title bar is hidden and
                // the window returns to full screen.
                showFullScreen(true);
            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
                	// After finishing, the event is still passed to the default key handling.
                	VideoPlayerActivity.this.finish();
                	LogUtils.printLog(TAG, "KEYCODE_BACK ");
                }
                return super.dispatchKeyEvent(event);
            }

        };

        videoAryList = new ArrayList<Parcelable>();
        // Replaces the empty list created above with the list carried in the Intent, and sets
        // mPosition.
        getIntentValue();

        videoView.setMediaController(mediaController);

        // Stays GONE until a touch calls showFullScreen(false).
        mediaController.setVisibility(View.GONE);
        String path;
		// An ILNetFile is streamed from a URI that includes authentication; any other entry is
		// cast to ILEntry and opened by its absolute local path.
		if (videoAryList.get(mPosition) instanceof ILNetFile) {
			path = ((ILNetFile) videoAryList.get(mPosition)).getPathWithAuth();
			videoView.setVideoURI(Uri.parse(path));
        	LogUtils.printLog("videoPath", "videoPath " + Uri.parse(path));
		} else {
			path = ((ILEntry) videoAryList.get(mPosition)).getAbsolutePath_DA();
			videoView.setVideoPath(path);
		}
        // Reset on every creation so that static state from an earlier instance is not reused;
        // onRestoreInstanceState may later overwrite the offset.
        videoIsPlaying = true;
        videoPosition = 0;

        // Listener for media, when video is prepared, this method will be called.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Audio focus is requested for the music stream with full gain, and only once the
                // media is prepared.
                requestAudioFocus();
                LogUtils.printLog(TAG, "onPrepared");
                VideoPlayerActivity.removeDialog();
                // A duration of zero is treated as unplayable and reported in an alert; by this
                // point the loading dialog has already been dismissed.
                if (mp.getDuration() == 0) {
                    showAlert("Cannot play this video");
                }
            }
        });

        // Listener for when the media finish playing successfully
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtils.printLog("onComplete", "videoComplete");
                // Shows the controller when playback ends; the overridden show keeps it up for 6
                // seconds.
                mediaController.show(0);
            }
        });

        // Listener which will be called if an error occurs.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastMessage.showToastMessage(VideoPlayerActivity.this, "play movie fail=" + what + ":" + extra);
                VideoPlayerActivity.removeDialog();
                // Returning false leaves the error unhandled, so VideoView goes on with its
                // default error handling after the toast.
                return false;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reads the controller state before VideoView handles the touch: if the controller
                // was showing, the screen goes full screen, otherwise the controller view and
                // title bar are shown; returning false lets VideoView's own touch handling toggle
                // the controller.
                if (mediaController.isShowing()) {
                    showFullScreen(true);
                } else {
                    showFullScreen(false);
                }
                return false;
            }
        });

        setTitle();
        
        LogUtils.printLog("testvideo", "oncreate"+path);

        // Get the active FileService
        mNetFileRoot = ILFileServiceMgr.getActiveNetFileService();
        networkChange = new ILNetUtil(this);
        // The listener is registered only when the active file service exists and is logged in, so
        // local playback is not ended when connectivity is lost.
        if (mNetFileRoot != null && mNetFileRoot.hasLogin()) {
            // Finish playback when the network connection is lost.
            networkChange.addListener(networkListener);
        }
    }

    /**
     * Set Loading Dialog
     * 
     * @param message
     *            the dialog message
     * @param cancelable
     *            the dialog is cancelable
     */
    public void setLoadingDialog(String message, boolean cancelable) {
        // Each call replaces the static reference; a dialog created earlier is not dismissed here.
        pLoadingDialog = new ProgressDialog(this);
        pLoadingDialog.setCancelable(cancelable);
        pLoadingDialog.setMessage(message);
        pLoadingDialog.show();
    }

    /**
     * Dismiss the loading dialog once the video is prepared
     */
    private static void removeDialog() {
        // Null after onDestroy, so later callbacks do nothing.
        if (pLoadingDialog != null) {
            pLoadingDialog.dismiss();
        }
    }

    /**
     * Show full screen and hide the titlebar of video
     * 
     * @param fullScreen
     *            show full screen
     */
    private void showFullScreen(boolean fullScreen) {
        // true hides the controller view and title bar and makes the window full screen; false
        // shows both and forces the status bar back.
        if (fullScreen) {
            mediaController.setVisibility(View.GONE);
            updateFullscreenStatus(true);
            mTitleLayout.setVisibility(View.GONE);
        } else {
            mediaController.setVisibility(View.VISIBLE);
            updateFullscreenStatus(false);
            mTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set Title
     */
    protected void setTitle() {
        // Binds the title bar views and shows the current entry's name; tapping the back logo or
        // the title finishes the activity through onClick, and the bar starts hidden.
        mTitleLayout = (LinearLayout) findViewById(R.id.titlebar);
        myTitleText = (TextView) findViewById(R.id.titletext);
        myTitleLogo = (ImageView) findViewById(R.id.back);
        if (null != myTitleText) {
            myTitleText.setTextSize(20);
        }
        myTitleText.setSingleLine();
        myTitleText.setText(((ILEntry) videoAryList.get(mPosition)).getName());
        myTitleLogo.setOnClickListener(this);
        myTitleText.setOnClickListener(this);
        mTitleLayout.setVisibility(View.GONE);
    }

    /**
     * Hide the statusbar of the phone
     * 
     * @param bUseFullscreen
     *            hide the statusbar of the phone
     */
    private void updateFullscreenStatus(boolean bUseFullscreen) {
        // Each branch sets one of the two opposing flags and clears the other, so after any call
        // only one of FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN is set.
        if (bUseFullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Show warning/error dialog
     */
    private void showAlert(String messsage) {
        // A dialog with one button and the edit field hidden; here it is used for the
        // zero-duration case.
        MyEditDialog warningDialog = new MyEditDialog(this, null);
        warningDialog.setOneEditVisibility(false);
        warningDialog.setOneButton();
        warningDialog.setTitle("ALERT");
        warningDialog.setMessage(messsage, false);
        warningDialog.show();
    }

    protected void setLayoutParams() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int heightPixels = displaymetrics.heightPixels;
        int widthPixels = displaymetrics.widthPixels;
    }

    private void requestAudioFocus() {
    	Context currContext = this;
    	AudioManager mAudioManager = (AudioManager)currContext.getSystemService(Context.AUDIO_SERVICE);
    	// The result is only logged; playback goes on whether or not focus is granted.
    	int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    	
    	LogUtils.printLog("AudioFocus", "video request focus=" + result);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Remeber to remove listener when this activity is destroy.
        networkChange.removeListener(networkListener);
        // Gives back the audio focus requested in onPrepared.
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.abandonAudioFocus(this);
        if (pLoadingDialog != null) {
            if (pLoadingDialog.isShowing()) {
                pLoadingDialog.dismiss();
            }
            // Cleared so that removeDialog does nothing with a destroyed activity's dialog.
            pLoadingDialog = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are saved as strings under these keys; onRestoreInstanceState reads both but
        // parses only the position.
        outState.putString("vedioPosition", String.valueOf(videoPosition));
        if (videoIsPlaying) {
            outState.putString("playingState", "true");
        } else {
            outState.putString("playingState", "false");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String strPos = (String) savedInstanceState.get("vedioPosition");
        String s = (String) savedInstanceState.get("playingState");
        // The digit check guards the parse: "12500" seeks to 12.5 s, while a string that is not
        // numeric leaves the offset unchanged; playback then starts whatever the saved playing
        // state was.
        if (strPos.matches("\\d+")) {
            videoPosition = Integer.parseInt(strPos);
            videoView.seekTo(videoPosition);
        }
        videoView.start();
        LogUtils.printLog("testvideo", "restoreplay");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.printApplauseLog("Videos Watch", "Videos Watch");
        LogUtils.printLog(TAG, "onStart");
        // Runs on the first start and on every return to the foreground: it seeks to the stored
        // offset (0 after onCreate), then plays or pauses according to videoIsPlaying.
        videoView.seekTo(videoPosition);
        if (videoIsPlaying) {
            LogUtils.printLog("testvideo", "play");
            videoView.start();
        } else {
            LogUtils.printLog("testvideo", "pause");
            videoView.pause();
        }
    }

    @Override
    protected void onPause() {
        // String.valueOf of an int gives only digits unless the value is negative, so a negative
        // position leaves both static values unchanged.
        String strPos = String.valueOf(videoView.getCurrentPosition());
        super.onPause();
        if (strPos.matches("\\d+")) {
            videoPosition = Integer.parseInt(strPos);
            if (videoView.isPlaying()) {
                videoIsPlaying = true;
            } else {
                videoIsPlaying = false;
            }
        }
        // Also dismisses the main activity's static loading dialog if it is still showing.
        if (MainActivity.pLoadingDialog.isShowing()) {
            MainActivity.removeDialog();
        }
    }

    // Read the list of videos from the intent; playback starts at the first item.
    private void getIntentValue() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The key is the string resource R.string.video, so the sender must store the list under
        // that same string.
        videoAryList = bundle.getParcelableArrayList(getResources().getString(R.string.video));
        mPosition = 0;
    }

    @Override
    public void onClick(View v) {
    	// Both the back logo and the title text finish the activity; other views are ignored.
    	if (v.getId() == myTitleLogo.getId()) {
            finish();
            LogUtils.printLog(TAG, "myTitleLogo ");
        } else if (v.getId() == myTitleText.getId()) {
            finish();
            LogUtils.printLog(TAG, "myTitleText ");
        }

    }

	@Override
	public void onAudioFocusChange(int focusChange) {
    	// Focus changes are only logged; playback is not paused or lowered here.
    	LogUtils.printLog("AudioFocus", "video "+focusChange);
	}

}
