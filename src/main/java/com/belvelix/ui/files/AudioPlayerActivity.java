/*
 * Drives music playback from a now-playing screen. Button taps, seek drags and lifecycle steps
 * become command Bundles keyed by BK_CMD, which send hands to ILPlayerMgr.doCommand. Replies come
 * back through the MusicCallBack registered in onResume, and receiverCommand decodes them into
 * fields and views. When launched with a playlist in the intent extras, it builds one MusicInfo
 * per entry and, after a 500 ms delay, sends the playlist, the shuffle switch and a play command;
 * without extras it only reattaches, using the index and shuffle setting saved in
 * MySharedPreferences. A one-second loop started from that delayed task asks for playing info and
 * state, redraws the seek bar and pauses or resumes network playback by buffer level, while the
 * loading dialog and context are static and shared between instances.
 */
package com.belvelix.ui.files;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvelix.component.imageview.ILImageView;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILNetFile;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.FileRoot;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.manager.ILPlayerMgr;
import com.belvelix.ui.music.MusicInfo;
import com.belvelix.ui.music.MusicService;
import com.belvelix.util.ILNetUtil;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.MySharedPreferences;
import com.belvelix.util.ToastMessage;

import java.util.ArrayList;

public class AudioPlayerActivity extends Activity implements View.OnClickListener
{

    /**
     * Static so that the static setLoadingDialog can build its dialog on it; onDestroy clears it
     * only while it still points at this instance.
     */
    private static Context mContext;
    private MediaController mMediaController;
    private MediaPlayer mMediaPlayer;
    private ILImageView mAlbumIcon;
    private TextView mTVAlbum;
    private TextView mTVArtist;
    private TextView mTVSong;
    private SeekBar mSeekBarDuration;
    private SeekBar mSeekBarVolume;
    private ImageView mMusicPlayBtn;
    private ImageView mMusicBackwardBtn;
    private ImageView mMusicForwardBtn;
    private ImageView mMusicVolumeDownBtn;
    private ImageView mMusicVolumeUpBtn;
    private ImageView mMusicShuffleBtn;
    private ImageView mMusicShuffleHighlightBtn;
    private ImageView mMusicRepeatBtn;
    private ImageView mMusicRepeatHighlightBtn;
    private TextView mMusicPlayPosition;
    private TextView mMusicDuration;
    /**
     * Seek target in milliseconds, set from the user's drag (seconds times 1000) and sent by
     * sendSeek when the drag ends.
     */
    protected int mSeekPosition;
    private int mScreenHeight;
    private int mScreenWidth;
    private boolean mRandomFlag; // the flag of shuffle
    private boolean mLoopFlag; // the flag of repeat all
    /**
     * Playlist taken from the intent extras; stays null when the screen opens without them, and in
     * that case nothing sends it.
     */
    public ArrayList<Parcelable> musicEntryAryList;
    /**
     * One MusicInfo per playlist entry, in playlist order; sendInfo flattens it into parallel
     * arrays.
     */
    private ArrayList<MusicInfo> infoAryList;
    private Handler mHandler = new Handler();
    private ILEntry currentMusicEntry_;
    private AudioManager audioManager;
    private static ProgressDialog pLoadingDialog;
    private String musicPlayAlbum;
    private String musicPlaySongs;
    /**
     * Position and duration are in milliseconds as reported by the player, and the buffer level is
     * treated as a percentage by the scaling in updateSeekBar; all three are refreshed by each
     * reply to command 14.
     */
    private int musicPlayPosition;
    private int musicPlayBuffer;
    private int musicPlayDuration;

    private int count;
    private int orientation;
    private TextView myTitleText;
    private ImageView myTitleLogo;
    /**
     * Read from the launch extras; decides the shuffle button state when goStatePlay starts a
     * fresh song.
     */
    private boolean isShuffleAll_ = false;
    /**
     * Local view of whether the player is playing; onPlayOrPauseBtnClicked flips it at once and
     * the next state reply overwrites it.
     */
    private boolean isPlaying_ = false;
    /**
     * Playlist position sent with a fresh play command; each playing-info reply overwrites it with
     * the player's index.
     */
    public int mMusicIndex = 0;
    /**
     * True after a pause or an end-of-list report, which makes the next play tap resume instead of
     * restarting at mMusicIndex.
     */
    private boolean isPause_;
    /**
     * Carries only the polling runnable, so removeCallbacks on it stops that loop without touching
     * tasks on mHandler.
     */
    private Handler seekHandler = new Handler();
    /**
     * Set only when the intent carried a playlist; tells the delayed start task in onCreate to
     * push that playlist and start playing.
     */
    private boolean needSendPlaylist_ = false;

    /**
     * Marks a pause caused by low buffering, so updateSeekBar resumes only playback that it paused
     * itself.
     */
    private boolean _bufferPause;
    /**
     * Set by an error reply and cleared by sendPlay; while set, the seek bar is not revealed.
     */
    private boolean _error;
    private ActionBar actionBar;

    /**
     * Last connectivity state seen by networkListener; it starts false, so the first report only
     * records the state.
     */
    protected boolean bConnected;
    static boolean showForReButton = true;
    private ILNetUtil networkChange;
    protected ILNetFileService mNetFileRoot;
    /**
     * Finishes the screen only on a drop from connected to disconnected: true then false closes
     * it, while false then false does nothing.
     */
    private ILNetUtil.Listener networkListener = new ILNetUtil.Listener()
    {

        @Override
        public void onNetworkChange(boolean connected)
        {

            if (bConnected && !connected)
            {
                finish();
            }
            bConnected = connected;

        }

    };

    /**
     * One tick of the polling loop: request playing info and play state, then let updateSeekBar
     * redraw from the fields and repost this runnable one second later.
     */
    private Runnable run = new Runnable()
    {

        @Override
        public void run()
        {

            getPlayingInfo();
            getPlayState();
            updateSeekBar();
        }
    };

    /**
     * The bar works in whole seconds: its maximum is the duration and its progress the position,
     * both divided by 1000.
     */
    public void updateSeekBar()
    {

        mSeekBarDuration.incrementSecondaryProgressBy(5); // 预缓冲进度

        mSeekBarDuration.setMax(musicPlayDuration / 1000);

        mSeekBarDuration.setProgress(musicPlayPosition / 1000);

        // For a network source the buffered part is buffer times duration over 100000, i.e. that
        // percentage of the length in seconds; buffer 50 with duration 240000 ms gives 120 of a
        // 240 maximum. Other sources are drawn as fully buffered.
        if ((musicPlayDuration > 0) && FileRoot.getFileRoot() instanceof ILNetFileService)
        {
            mSeekBarDuration.setSecondaryProgress(musicPlayBuffer * musicPlayDuration / 100000);
        }
        else
        {
            mSeekBarDuration.setSecondaryProgress(musicPlayDuration / 1000);
        }

        mMusicPlayPosition.setText(ILUtil.convertSecondsToHMmSs(musicPlayPosition / 1000));

        mMusicDuration.setText(ILUtil.convertSecondsToHMmSs(musicPlayDuration / 1000));

        // Reposting here keeps the loop alive; the seek bar listener removes it during a drag and
        // onDestroy removes it for good.
        seekHandler.postDelayed(run, 1000);

        // network playback pauses while the buffer is low and resumes once it has refilled
        if (FileRoot.getFileRoot() instanceof ILNetFileService)
        {
            // While the level stays under 30, every tick sends pause again; the first tick at 30
            // or more clears the flag and sends a single resume.
            if (musicPlayBuffer < 30)
            {
                _bufferPause = true;
                sendPause();
            }
            else if (_bufferPause)
            {
                _bufferPause = false;
                sendResume();
            }
        }

        if (musicPlayDuration > 0)
        {
            LogUtils.printLog("seek", " buffer " + musicPlayBuffer * musicPlayDuration / 100000);
        }

    }

    /**
     * Binds the views, wires the play, skip, repeat, shuffle and title views to onClick, and
     * installs listeners on both seek bars; audioManager must be set before the volume bar reads
     * its range.
     */
    private void initViews()
    {

        mAlbumIcon = (ILImageView) findViewById(R.id.musicalbumicon);
        mTVArtist = (TextView) findViewById(R.id.artistname);
        mTVSong = (TextView) findViewById(R.id.songname);
        mTVAlbum = (TextView) findViewById(R.id.albumname);

        mSeekBarDuration = (SeekBar) findViewById(R.id.music_seekbar_duration);
        mSeekBarVolume = (SeekBar) findViewById(R.id.music_seekbar_volumn);

        mMusicPlayBtn = (ImageView) findViewById(R.id.music_play);
        mMusicBackwardBtn = (ImageView) findViewById(R.id.music_backward);
        mMusicForwardBtn = (ImageView) findViewById(R.id.music_forward);

        mMusicVolumeDownBtn = (ImageView) findViewById(R.id.music_volume_down);
        mMusicVolumeUpBtn = (ImageView) findViewById(R.id.music_volume_up);

        mMusicShuffleBtn = (ImageView) findViewById(R.id.music_shuffle);
        mMusicRepeatBtn = (ImageView) findViewById(R.id.music_repeat);

        mMusicPlayPosition = (TextView) findViewById(R.id.music_play_position);
        mMusicDuration = (TextView) findViewById(R.id.music_duration);

        myTitleText = (TextView) findViewById(R.id.myTitle);
        myTitleLogo = (ImageView) findViewById(R.id.ImageView01);

        hideSeekBar();

        mMusicPlayBtn.setOnClickListener(this);
        mMusicForwardBtn.setOnClickListener(this);
        mMusicBackwardBtn.setOnClickListener(this);
        mMusicRepeatBtn.setOnClickListener(this);
        mMusicShuffleBtn.setOnClickListener(this);

        myTitleLogo.setOnClickListener(this);
        myTitleText.setOnClickListener(this);

        myTitleText.setSingleLine();

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        mSeekBarDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

                // On release the loop restarts after half a second and the stored target is sent.
                seekHandler.postDelayed(run, 500);
                sendSeek();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

                // Polling stops while the thumb is held so a tick cannot drag it back to the
                // playing position.
                seekHandler.removeCallbacks(run);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {

                if (fromUser)
                {
                    // Progress is in seconds, so 75 becomes 75000 ms; the value is also kept in
                    // preferences.
                    mSeekPosition = progress * 1000;

                    saveSeekPosition(mSeekPosition);
                }
            }
        });

        // Range and start value come from the music stream, so bar steps match volume steps;
        // moving the bar sets that volume with no flags, so no system volume panel appears.
        mSeekBarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mSeekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        mSeekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onStopTrackingTouch(SeekBar arg0)
            {

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0)
            {

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2)
            {

                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });
    }

    /**
     * Chooses between two start modes. With a playlist under the audiopath extra it takes the
     * index and shuffle setting from the extras, saves the index and builds infoAryList; without
     * one it restores index and shuffle from preferences and leaves both lists null, and nothing
     * later sends them because needSendPlaylist_ stays false.
     */
    private void initDataBeforeInitViews()
    {

        Intent intent = getIntent();

        ArrayList<Parcelable> _musicEntryAryList = null;

        Bundle bd = intent.getExtras();

        if (null != bd)
        {

            _musicEntryAryList = bd.getParcelableArrayList(getResources().getString(R.string.audiopath));
        }

        LogUtils.printLog("musicsong", "audio-initDataBeforeInitViews");

        if (_musicEntryAryList == null)
        {

            needSendPlaylist_ = false;

            mMusicIndex = loadNowPlayingIndex();

            mRandomFlag = loadRandomSetting();

        }
        else
        {

            needSendPlaylist_ = true;

            musicEntryAryList = _musicEntryAryList;

            mMusicIndex = bd.getInt(getResources().getString(R.string.musicindex), 0);

            saveNowPlayingIndex(mMusicIndex);

            // Both flags read the same extra, so a shuffle-all launch also starts with random mode
            // on.
            isShuffleAll_ = bd.getBoolean(getResources().getString(R.string.musicShuffleAll), false);

            mRandomFlag = bd.getBoolean(getResources().getString(R.string.musicShuffleAll), false);

            makeMusicInfoList();

        }

        if (isShuffleAll_)
        {
            LogUtils.printApplauseLog("Music Shuffle All", "Music Shuffle All");
        }
        else
        {
            LogUtils.printApplauseLog("Music Play a song", "Music Play a song");
        }
        LogUtils.printLog("sound", "now play index=" + mMusicIndex);

        getIntent().removeExtra(getResources().getString(R.string.audiopath)); // clear
    }

    private void hideSeekBar()
    {

        LogUtils.printLog("seekbar", "hideSeekBar");
    }

    /**
     * Reveals the seek controls and dismisses the loading dialog; it expects pLoadingDialog to
     * have been created by setLoadingDialog, as onResume does before registering the callback.
     */
    private void showSeekBar()
    {

        LogUtils.printLog("seekbar", "showSeekBar");

        mSeekBarDuration.setVisibility(View.VISIBLE);
        mMusicPlayPosition.setVisibility(View.VISIBLE);
        mMusicDuration.setVisibility(View.VISIBLE);
        mMusicPlayBtn.setVisibility(View.VISIBLE);
        pLoadingDialog.dismiss();
    }

    /**
     * Resets times and bars to zero, then fills text and artwork from currentMusicEntry_, which
     * only player replies set; it runs on each resume and each playing-info reply.
     */
    private void refreshPlayLayout()
    {

        if (mRandomFlag)
        {
            mMusicShuffleBtn.setSelected(true);
        }
        else
        {
            mMusicShuffleBtn.setSelected(false);
        }

        if (mLoopFlag)
        {
            mMusicRepeatBtn.setSelected(true);
        }
        else
        {
            mMusicRepeatBtn.setSelected(false);
        }

        mMusicPlayPosition.setText(ILUtil.convertSecondsToHMmSs(0L));
        mMusicDuration.setText(ILUtil.convertSecondsToHMmSs(0L));

        mSeekBarDuration.setProgress(0);
        mSeekBarDuration.setSecondaryProgress(0);


        if (null != currentMusicEntry_)
        {

            ILEntry _ILEntry = currentMusicEntry_;

            if (mScreenWidth > mScreenHeight)
            {
                mAlbumIcon.setImageFileByResolution(_ILEntry, 200, 200, R.drawable.music_album_bg, R.drawable.music_album_bg, null);
            }
            else
            {
                mAlbumIcon.setImageFileByResolution(_ILEntry, 200, 200, R.drawable.music_album_bg, R.drawable.music_album_bg, null);
            }

            // Artist and album are replaced only when present, so a missing value leaves the
            // earlier text in place.
            if (_ILEntry.getMetaInfo().music_artist != null)
            {
                mTVArtist.setText(_ILEntry.getMetaInfo().music_artist);
            }

            mTVSong.setText(_ILEntry.getName());

            if (_ILEntry.getMetaInfo().music_album_name != null)
            {
                mTVAlbum.setText(_ILEntry.getMetaInfo().music_album_name);
            }

            // Until the player reports a duration, the metadata string is shown with a leading
            // 000: removed, so 000:03:25 becomes 03:25.
            if (musicPlayDuration == 0)
            {
                String duration = _ILEntry.getMetaInfo().media_duration;

                if (duration != null)
                {
                    if (duration.startsWith("000:"))
                    {
                        duration = duration.substring(4, duration.length());
                    }
                    mMusicDuration.setText(duration);
                }
            }

            if (myTitleText != null)
            {
                myTitleText.setText(_ILEntry.getName());
                myTitleText.setTextSize(20f);
            }

            // The seek bar is revealed only once a length is known and no error has been reported.
            if (musicPlayDuration > 0 && !_error)
            {
                showSeekBar();
            }

        }

    }

    /**
     * Builds entries only when mMusicIndex lies inside the playlist; an out-of-range index leaves
     * the list empty, so sendInfo then sends empty arrays. Every element must be an ILEntry or the
     * cast fails.
     */
    private void makeMusicInfoList()
    {

        infoAryList = new ArrayList<MusicInfo>();

        if (mMusicIndex >= 0 && mMusicIndex < musicEntryAryList.size())
        {
            for (int i = 0; i < musicEntryAryList.size(); i++)
            {

                MusicInfo musicInfo = new MusicInfo();

                ILEntry entry2 = (ILEntry) musicEntryAryList.get(i);

                musicInfo.albumName = entry2.getMetaInfo().music_album_name;
                musicInfo.artistName = entry2.getMetaInfo().music_artist;
                musicInfo.albumCoverPath = entry2.getMetaInfo().album_url;

                // Network files use the path from getPathWithAuth, other entries their
                // getAbsolutePath_DA path.
                if (entry2 instanceof ILNetFile)
                {

                    musicInfo.musicPath = ((ILNetFile) entry2).getPathWithAuth();
                }
                else
                {
                    musicInfo.musicPath = entry2.getAbsolutePath_DA();
                }

                musicInfo.musicName = entry2.getName();

                // Each MusicInfo refers to the whole playlist, not only its own entry.
                musicInfo.ilEntry = musicEntryAryList;

                infoAryList.add(musicInfo);
            }
        }
    }

    /**
     * The measured size feeds isConfigChanged, onResume and refreshPlayLayout, so onCreate reads
     * it before any of them run.
     */
    private void getScreenWidthHeight()
    {

        DisplayMetrics dm;
        dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        // Preferences are initialised before isConfigChanged and initDataBeforeInitViews read
        // them; the custom title feature must be requested before setContentView, and its layout
        // is set after.
        super.onCreate(savedInstanceState);

        LogUtils.printLog(LogUtils.AudioPlayerActivity, "onCreate - lifecycle");

        mContext = this;

        LogUtils.printLog("musicsong", "audio-onCreate");

        MySharedPreferences.init(mContext);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.music_single_play_layout);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        getScreenWidthHeight();

        isConfigChanged_ = isConfigChanged();

        initDataBeforeInitViews();

        initViews();

        // After half a second a launch with a playlist sends it, then the shuffle switch, then a
        // simulated play tap; with isPlaying_ false that tap goes through goStatePlay to sendPlay
        // at mMusicIndex. isPlaying_ is then reset so the next state reply decides it, and
        // updateSeekBar starts the polling loop in either case.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {

                if (needSendPlaylist_)
                {
                    LogUtils.printLog("sound", "Not config changed");
                    sendInfo();
                    sendRandom(mRandomFlag);
                    isPlaying_ = false;
                    mMusicPlayBtn.performClick();
                }
                else
                {
                	 LogUtils.printLog("sound", "Config changed");
                }
                isPlaying_ = false;
                updateSeekBar();
            }

        }, 500);

        // networkChange is created here whether or not a listener is added, and onDestroy relies
        // on it existing.
        registerNetworkChangeStatusOrNot();

    }

    @Override
    protected void onResume()
    {

        // The loading dialog stays up until showSeekBar dismisses it once a duration is known; the
        // callback is registered before the layout refresh so replies reach receiverCommand.
        setLoadingDialog(getResources().getString(R.string.ILMessageTipLoading), true);

        ILPlayerMgr.addListener(onMusicCallBack);
        // The requested orientation uses the first value; afterwards the field only records 0 for
        // a screen wider than tall and 1 otherwise, from the size measured in onCreate.
        mOrientation = 2;
        setRequestedOrientation(mOrientation);
        if (mScreenWidth > mScreenHeight)
        {
            mOrientation = 0;
        }
        else
        {
            mOrientation = 1;
        }
        refreshPlayLayout();

        super.onResume();
    }

  

    @Override
    protected void onPause()
    {

        // Removes the callback added in onResume, so registration is paired with the resumed
        // period.
        ILPlayerMgr.removeListener(onMusicCallBack);

        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the polling loop; the static dialog and context are cleared only while this
        // instance still owns them, since a newer instance may already have replaced mContext.
        seekHandler.removeCallbacks(run);
        if (mContext == this)
        {
            if (pLoadingDialog != null)
            {
                pLoadingDialog.dismiss();
                pLoadingDialog = null;
            }
            mContext = null;
        }
        networkChange.removeListener(networkListener);
        MySharedPreferences.setBooleanData("portrait", false);
        MySharedPreferences.setBooleanData("configportrait", false);
    }

    

    private void sendSeek()
    {

        // Command 17 carries the target in milliseconds; the player's reply with the same code
        // redraws the bar at that point.
        Bundle bd = new Bundle();
        bd.putInt("BK_CMD", 17);
        bd.putInt("BK_MUSIC_POSITION", mSeekPosition);
        
        send(bd);


        

        LogUtils.printLog(LogUtils.AudioPlayerActivity, "SendSeekmusicposition - " + mSeekPosition);
    }

    private void sendInfo()
    {

        Bundle bd = new Bundle();

        // Command 8 sends parallel arrays where slot i of each describes song i; index is the
        // identity list, so three songs give 0, 1, 2, and the ILEntry list itself goes along as
        // parcelables.
        String[] albumName = new String[infoAryList.size()];
        String[] albumCoverPath = new String[infoAryList.size()];
        String[] musicName = new String[infoAryList.size()];
        String[] musicPath = new String[infoAryList.size()];
        String[] artistName = new String[infoAryList.size()];
        int[] index = new int[infoAryList.size()];

        for (int i = 0; i < infoAryList.size(); i++)
        {
            MusicInfo musicInfo = infoAryList.get(i);
            albumName[i] = musicInfo.albumName;
            albumCoverPath[i] = musicInfo.albumCoverPath;
            musicName[i] = musicInfo.musicName;
            musicPath[i] = musicInfo.musicPath;
            artistName[i] = musicInfo.artistName;

            index[i] = i;

        }

        // hands the whole playlist to the player
        bd.putInt("BK_CMD", 8);

        bd.putStringArray("BK_ALBUM_NAME", albumName);
        bd.putStringArray("BK_ALBUM_COVER_PATH", albumCoverPath);
        bd.putStringArray("BK_MUSIC_NAME", musicName);
        bd.putStringArray("BK_MUSIC_PATH", musicPath);
        bd.putStringArray("BK_ARTIST_NAME", artistName);

        bd.putIntArray("BK_MUSIC_INDEX", index);

        bd.putParcelableArrayList("BK_MUSIC_ILEntry", musicEntryAryList);

        send(bd);
    }

    private void sendRepeat(boolean status)
    {

        // Command 7 switches repeat-all on or off.
        Bundle bd = new Bundle();
        bd.putInt("BK_CMD", 7);
        bd.putBoolean("BK_SWITCH_LOOP", status);
        send(bd);
    }

    private void sendRandom(boolean status)
    {

        // Command 6 switches shuffle on or off; it is sent before play both at launch and from the
        // shuffle button.
        Bundle bd = new Bundle();
        bd.putInt("BK_CMD", 6);
        bd.putBoolean("BK_SWITCH_RANDOM", status);
        send(bd);
    }

    private void sendPlay()
    {

        // Command 1 with a real index starts that song; clearing _error lets the seek bar appear
        // again for the new attempt.
        _error = false;

        Bundle bd = new Bundle();
        bd.putInt("BK_CMD", 1);
        bd.putInt("BK_PLAY_INDEX", mMusicIndex);
        send(bd);

    }

    private void sendResume()
    {

        // play command with index -1 resumes the current song
        Bundle bd = new Bundle();
        bd.putInt("BK_CMD", 1);
        bd.putInt("BK_PLAY_INDEX", -1);
        send(bd);

    }

    private void sendNext()
    {

        // Commands 5 and 4 move to the next or previous song; onClick sends stop before each.
        Bundle bd = new Bundle();
        bd.putInt("BK_CMD", 5);
        send(bd);
    }

    private void sendPrevious()
    {

        Bundle bd = new Bundle();
        bd.putInt("BK_CMD", 4);
        send(bd);
    }

    private void sendPause()
    {

        // Command 2 pauses; used both by the pause button and by low buffering in updateSeekBar.
        Bundle bd = new Bundle();
        bd.putInt("BK_CMD", 2);
        send(bd);
    }

    private void sendStop()
    {

        Bundle bd = new Bundle();
        bd.putInt("BK_CMD", 3);
        send(bd);
    }

    private void getRandomState()
    {

        Bundle bd = new Bundle();
        bd.putInt("BK_CMD", 11);
        send(bd);
    }

    private void getLoopState()
    {

        Bundle bd = new Bundle();
        bd.putInt("BK_CMD", 10);
        send(bd);
    }

    private void getPlayState()
    {

        // Commands 9 and 14 are queries sent each second by run; their answers return through
        // receiverCommand under the same codes.
        Bundle bd = new Bundle();
        bd.putInt("BK_CMD", 9);
        send(bd);
    }

    private void getPlayingInfo()
    {

        LogUtils.printLog(LogUtils.AudioPlayerActivity, "getPlayingInfomusicposition - " + musicPlayPosition);
        Bundle bd = new Bundle();
        bd.putInt("BK_CMD", 14);
        send(bd);

    }

     /**
      * Single exit point for every command Bundle built in this class.
      */
     private void send(Bundle bd){
            
            ILPlayerMgr.doCommand(bd);
        }

    /**
     * Decodes replies by BK_CMD; a null Bundle or an unlisted code is ignored. In codes 9, 12 and
     * 14, state 1 is the one treated as playing.
     */
    private void receiverCommand(Bundle bd)
    {

        if (bd != null)
        {

            int command = bd.getInt("BK_CMD", 0);

            LogUtils.printLog("audio", "receiverCommand " + command);

            if (command == 9)
            {
                // play state
                int state = bd.getInt("BK_STATE", 0);

                LogUtils.printLog("audio", "receiverCommand " + state);

                // Cleared first so any state other than 1 counts as not playing.
                isPlaying_ = false;

                if (state == 1)
                {

                    mMusicPlayBtn.setImageResource(R.drawable.music_nowplaying_pauseicon);
                    isPlaying_ = true;
                }
                else if (state == 2)
                {

                    mMusicPlayBtn.setImageResource(R.drawable.music_nowplaying_playicon);

                    if (!_error)
                    {
                        showSeekBar();
                    }
                }
                else if (state == 3)
                {
                    mMusicPlayBtn.setImageResource(R.drawable.music_nowplaying_playicon);
                }

            }
            else if (command == 16)
            {

                LogUtils.printLog(LogUtils.AudioPlayerActivity, "CMD_COMPLETE_TO_END - ");
                // The end-of-list report marks the player paused, so the next tap resumes instead
                // of restarting.
                isPause_ = true;
                mMusicPlayBtn.setImageResource(R.drawable.music_nowplaying_playicon);

            }
            else if (command == 15)
            {

                LogUtils.printLog(LogUtils.AudioPlayerActivity, "CMD_COMPLETE_TO_NEXT - ");

            }
            else if (command == 17)
            {
                // seek finished

                int seek = bd.getInt("BK_MUSIC_POSITION", 0);

                // Redraws from the confirmed position, with the buffer computed in seconds as in
                // updateSeekBar.
                mSeekBarDuration.setSecondaryProgress(musicPlayBuffer * musicPlayDuration / 100000);
                mSeekBarDuration.setProgress(seek / 1000);

                mMusicPlayPosition.setText(ILUtil.convertSecondsToHMmSs(seek / 1000));

                LogUtils.printLog("seek", "music " + seek + " buffer " + musicPlayBuffer);

            }
            else if (command == 12)
            {

                // Refreshes the current entry and the shuffle and repeat flags, but unlike command
                // 14 leaves times and layout alone.
                currentMusicEntry_ = (ILEntry) bd.getSerializable("musicEntry");

                int state = bd.getInt("BK_STATE", 0);

                LogUtils.printLog("audio", "receiverCommand " + state);

                mRandomFlag = bd.getBoolean("BK_SWITCH_RANDOM", false); // the flag of shuffle

                mLoopFlag = bd.getBoolean("BK_SWITCH_LOOP", false); // the flag of repeat all

                isPlaying_ = false;

                if (state == 1)
                {
                    MainActivity.removeDialog();
                    mMusicPlayBtn.setImageResource(R.drawable.music_nowplaying_pauseicon);

                    isPlaying_ = true;
                }
                else if (state == 2)
                {

                    if (!_error)
                    {
                        showSeekBar();
                    }
                }

            }
            else if (command == 13)
            {
                // playback error
                int what = bd.getInt("BK_ERROR_WHAT", 0);
                int extra = bd.getInt("BK_ERROR_EXTRA", 0);
                ToastMessage.showToastMessage(mContext, "ERROR what " + what + "extra " + extra);
                LogUtils.printLog(LogUtils.AudioPlayerActivity, "CMD_ERROR - ");
                // This flag keeps the seek bar hidden until the next sendPlay.
                _error = true;
            }
            else if (command == 18)
            {

                LogUtils.printLog("datasource", "CMD_FAIL - ");
            }
            else if (command == 14)
            {
                // current playing info

                currentMusicEntry_ = (ILEntry) bd.getSerializable("musicEntry");

                int state = bd.getInt("BK_STATE", 0);

                mRandomFlag = bd.getBoolean("BK_SWITCH_RANDOM", false); // the flag of shuffle

                mLoopFlag = bd.getBoolean("BK_SWITCH_LOOP", false); // the flag of repeat all

                LogUtils.printLog("sound", "state=" + state);

                // Both play flags come from the one state: 1 sets playing, 3 sets paused, anything
                // else clears both.
                isPlaying_ = (state == 1);

                isPause_ = (state == 3);

                musicPlayAlbum = bd.getString("BK_ALBUM_NAME", "");
                musicPlaySongs = bd.getString("BK_MUSIC_NAME", "");
                musicPlayPosition = bd.getInt("BK_MUSIC_POSITION", 0);
                musicPlayDuration = bd.getInt("BK_MUSIC_DURATION", 0);
                // These two reads have no explicit default, so a missing key reads as 0.
                mMusicIndex = bd.getInt("BK_MUSIC_INDEX");
                musicPlayBuffer = bd.getInt("BK_MUSIC_BUFFER");

                // The layout is redrawn from these values on every playing-info reply.
                refreshPlayLayout();

                MainActivity.removeDialog();

            }

        }
    }

    /**
     * Bridges MusicService callbacks into receiverCommand; registered in onResume and removed in
     * onPause.
     */
    private MusicService.MusicCallBack onMusicCallBack = new MusicService.MusicCallBack()
    {

        @Override
        public void onCallback(Bundle bd)
        {

            receiverCommand(bd);
        }
    };

    /**
     * Keeps at most one dialog by dismissing any earlier one first; it is static and builds on
     * mContext, so it works only after onCreate has set that.
     */
    public static void setLoadingDialog(String message, boolean cancelable)
    {

        if (pLoadingDialog != null)
        {
            pLoadingDialog.dismiss();
        }
        pLoadingDialog = new ProgressDialog(mContext);
        pLoadingDialog.setCancelable(cancelable);
        pLoadingDialog.setMessage(message);
        pLoadingDialog.show();
    }

    /**
     * Copies the current music stream volume onto the volume bar so hardware key changes show on
     * screen.
     */
    private Runnable syncVolumeBar = new Runnable()
    {
        @Override
        public void run()
        {
            mSeekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning false leaves the volume keys to the system; the sync is posted rather than run
        // here, so it reads the volume after this key event has been dispatched.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            mHandler.post(syncVolumeBar);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            mHandler.post(syncVolumeBar);
        }
        return false;
    }

    private void goStatePause()
    {

        // The local pause mark makes the next play tap send resume.
        isPause_ = true;
        sendPause();
        mMusicPlayBtn.setImageResource(R.drawable.music_nowplaying_playicon);
    }

    private void goStatePlay()
    {

        // A paused song resumes; otherwise a fresh play of mMusicIndex is sent, after setting the
        // shuffle button from the launch setting.
        if (isPause_)
        {
            sendResume();
        }
        else
        {
            if (isShuffleAll_)
            {
                mMusicShuffleBtn.setSelected(true);
            }
            else
            {
                mMusicShuffleBtn.setSelected(false);
            }

            sendPlay();
        }
        isPause_ = false;
        mMusicPlayBtn.setImageResource(R.drawable.music_nowplaying_pauseicon);
    }

    private void onPlayOrPauseBtnClicked()
    {

        if (isPlaying_)
        {
            goStatePause();
        }
        else
        {
            goStatePlay();
        }

        // The toggle is local; the next state reply corrects isPlaying_ if the player disagrees.
        isPlaying_ = !isPlaying_;
    }

    /**
     * Gates the play button: cleared on an accepted tap and set again by buttonClickRunnable one
     * second later.
     */
    protected boolean _click = true;

    Handler mTestHandler = new Handler();
    Runnable buttonClickRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            _click = true;
        }
    };

    Runnable playClickRunnable = new Runnable()
    {
        @Override
        public void run()
        {

        }
    };

    @Override
    public void onClick(View v)
    {

        // Taps are routed by view id.
        if (v.getId() == mMusicPlayBtn.getId())
        {

            // ignore repeated taps for one second
            if (_click)
            {
                // Taps at 0 ms and 400 ms run only once; a further tap at 1100 ms runs again.
                onPlayOrPauseBtnClicked();
                _click = false;
                mTestHandler.postDelayed(buttonClickRunnable, 1000);
            }

        }
        else if (v.getId() == myTitleLogo.getId())
        {

            finish();
        }
        else if (v.getId() == myTitleText.getId())
        {

            finish();
        }
        else if (v.getId() == mMusicForwardBtn.getId())
        {

            // Stop goes out before next, and likewise before previous below.
            sendStop();

            sendNext();
            
            hideSeekBar();
        }
        else if (v.getId() == mMusicBackwardBtn.getId())
        {

            sendStop();

            sendPrevious();
            
            hideSeekBar();

        }
        else if (v.getId() == mMusicRepeatBtn.getId())
        {

            mLoopFlag = !mLoopFlag;

            LogUtils.printApplauseLog("Music Repeat Songs", "Music Repeat Songs");

            if (mLoopFlag)
            {
                mMusicRepeatBtn.setSelected(true);
            }
            else
            {
                mMusicRepeatBtn.setSelected(false);
            }

            sendRepeat(mLoopFlag);
        }
        else if (v.getId() == mMusicShuffleBtn.getId())
        {
            
            hideSeekBar();

            mRandomFlag = !mRandomFlag;

            // Turning shuffle on saves the current index and plays from 0; turning it off restores
            // the saved index. With index 4, on plays from 0 and off plays from 4 again, unless a
            // launch or another toggle saved a different index in between.
            if (mRandomFlag)
            {
                saveNowPlayingIndex(mMusicIndex);
                mMusicIndex = 0;
            }
            else
            {
                mMusicIndex = loadNowPlayingIndex();

            }

            // The setting is sent before play, and persisted so a later start without a playlist
            // restores it.
            sendRandom(mRandomFlag);

            saveRandomSetting(mRandomFlag);

            if (mRandomFlag)
            {
                mMusicShuffleBtn.setSelected(true);
            }
            else
            {
                mMusicShuffleBtn.setSelected(false);
            }

            sendPlay();

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {

        // Any BACK event, press or release, finishes the screen; the event still goes on to the
        // default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        // Touches outside the controls are not consumed.
        return false;
    }

    private int loadSeekPosition()
    {

        return MySharedPreferences.getIntData(getResources().getString(R.string.musicposition), 0);
    }

    /**
     * Index, shuffle and seek position live in MySharedPreferences under string resource keys; the
     * shuffle key is the same string used as the launch extra name.
     */
    private int loadNowPlayingIndex()
    {

        return MySharedPreferences.getIntData(getResources().getString(R.string.musicindex), 0);
    }

    private boolean loadRandomSetting()
    {

        return MySharedPreferences.getBooleanData(getResources().getString(R.string.musicShuffleAll), false);
    }

    private void saveSeekPosition(int position)
    {

        MySharedPreferences.setIntData(getResources().getString(R.string.musicposition), position);
    }

    private void saveNowPlayingIndex(int index)
    {

        MySharedPreferences.setIntData(getResources().getString(R.string.musicindex), index);
    }

    private void saveRandomSetting(boolean random)
    {

        MySharedPreferences.setBooleanData(getResources().getString(R.string.musicShuffleAll), random);
    }

    private boolean isConfigChanged_;
    private int mOrientation;

    /**
     * Compares the shape stored at the last start with the current one and stores the current one;
     * the XOR is true only when they differ, so landscape last time and portrait now gives true,
     * and portrait both times gives false.
     */
    private boolean isConfigChanged()
    {

        boolean isLastLanscape = MySharedPreferences.getBooleanData("lanscape", false);
        boolean isNowLanscape = false;

        if (mScreenWidth > mScreenHeight)
        {
            MySharedPreferences.setBooleanData("lanscape", true);
            isNowLanscape = true;
        }
        else
        {
            MySharedPreferences.setBooleanData("lanscape", false);
        }

        return isLastLanscape ^ isNowLanscape;
    }

    private void registerNetworkChangeStatusOrNot()
    {

        // Connectivity is watched only when an active network file service exists and is logged
        // in.
        mNetFileRoot = ILFileServiceMgr.getActiveNetFileService();

        networkChange = new ILNetUtil(this);

        if (mNetFileRoot != null && mNetFileRoot.hasLogin())
        {

            networkChange.addListener(networkListener);

        }

    }

}
