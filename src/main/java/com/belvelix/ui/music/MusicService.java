/*
 * Runs a background music player that accepts commands as Bundles and reports back to registered
 * listeners, also as Bundles. Commands arrive either as start-intent extras through onStartCommand
 * or as direct doCommand calls from clients bound through Access. CMD_SET_INFO loads a song list
 * plus a play-order list of song indices, and mPlayIndex is a slot in that order, so
 * playIdxList_.get(mPlayIndex) gives the index into songList_. Playback goes through play(), which
 * resets the MediaPlayer and prepares it asynchronously; the prepared listener then starts the
 * sound, and the completion and error listeners move to the next slot. State changes are broadcast
 * to listeners and mirrored in a notification, and play() takes audio focus and a wifi lock first.
 */
package com.belvelix.ui.music;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PowerManager;

import com.belvelix.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The service is its own audio-focus listener, so requestAudioFocus and onDestroy pass this, and
 * onAudioFocusChange reacts to focus changes on the player.
 */
public class MusicService extends Service implements OnAudioFocusChangeListener {

    @Deprecated
    public static final String ACTION_TAG = "MUSIC_SERVICE_ACTION";
    @Deprecated
    public static final String REMOTE_ACTION_TAG = "REMOTE_ACTION_TAG";
    /**
     * Keys shared by incoming command Bundles and outgoing reply Bundles; BK_CMD holds one of the
     * CMD_ codes in both directions.
     */
    public static final String BK_CMD = "BK_CMD";                                // command
    public static final String BK_PLAY_INDEX = "BK_PLAY_INDEX";                  // 歌曲index
    public static final String BK_ALBUM_NAME = "BK_ALBUM_NAME";                  // 專輯名稱
    public static final String BK_ALBUM_COVER_PATH = "BK_ALBUM_COVER_PATH";      // 專輯封面路徑
    public static final String BK_MUSIC_NAME = "BK_MUSIC_NAME";                  // 歌曲名稱
    public static final String BK_MUSIC_PATH = "BK_MUSIC_PATH";                  // 歌曲路來源徑
    public static final String BK_ARTIST_NAME = "BK_ARTIST_NAME";                // 歌手名稱
    public static final String BK_MUSIC_ILEntry = "BK_MUSIC_ILEntry";            // entry list
    public static final String BK_MUSIC_INDEX = "BK_MUSIC_INDEX";                // 歌曲index
    public static final String BK_SWITCH_RANDOM = "BK_SWITCH_RANDOM";            // 隨機開關
    public static final String BK_SWITCH_LOOP = "BK_SWITCH_LOOP";                // 重複開關
    public static final String BK_STATE = "BK_STATE";                            // 播放狀態
    public static final String BK_MUSIC_POSITION = "BK_MUSIC_POSITION";          // 音樂目前位置
    public static final String BK_MUSIC_DURATION = "BK_MUSIC_DURATION";          // 音樂長度
    public static final String BK_ENTRY = "musicEntry";
    public static final String BK_MUSIC_BUFFER = "BK_MUSIC_BUFFER";
    public static final String BK_ERROR_WHAT = "BK_ERROR_WHAT";
    public static final String BK_ERROR_EXTRA = "BK_ERROR_EXTRA";

    /**
     * doCommand handles codes 1 to 11, 14 and 17 as requests, plus 9999, which stops playback and
     * cancels the notification; codes 12, 13, 15, 16 and 18 are only put into Bundles sent to
     * listeners.
     */
    public static final int CMD_PLAY = 1;                     // 開始播放
    public static final int CMD_PAUSE = 2;                    // 暫停播放
    public static final int CMD_STOP = 3;                     // 停止播放
    public static final int CMD_PREVIOUS = 4;                 // 上一首
    public static final int CMD_NEXT = 5;                     // 下一首
    public static final int CMD_RANDOM = 6;                   // 隨機播放
    public static final int CMD_LOOP = 7;                     // 重複播放
    public static final int CMD_SET_INFO = 8;                 // set info
    public static final int CMD_GET_PLAY_STATE = 9;           // 取得播放狀態
    public static final int CMD_GET_LOOP_STATE = 10;          // 取得重複播放狀態
    public static final int CMD_GET_RANDOM_STATE = 11;        // 取得隨機播放狀態
    public static final int CMD_CHANGE_STATE = 12;            // 狀態改變
    public static final int CMD_ERROR = 13;                   // 錯誤
    public static final int CMD_GET_PLAYING_INFO = 14;        // 取得播放資訊
    public static final int CMD_COMPLETE_TO_NEXT = 15;        // 播放結束--->播放下一首
    public static final int CMD_COMPLETE_TO_END = 16;         // 播放結束
    public static final int CMD_SEEK = 17;                    // 拖曳播放
    public static final int CMD_FAIL = 18;
    /**
     * Values kept in mPlayState and sent under BK_STATE; STATE_PREPARING lasts from a successful
     * play() call until onPrepared switches to STATE_PLAYING.
     */
    public static final int STATE_PLAYING = 1;                // 目前狀況--->播放中
    public static final int STATE_STOP = 2;                   // 目前狀況--->停止播放
    public static final int STATE_PAUSE = 3;                  // 目前狀況--->暫停播放
    public static final int STATE_PREPARING = 4;              // 目前狀況--->準備中
    public static final int STATE_ERROR_STOP = 9;             // 目前狀況--->錯誤中止
    /**
     * Last percent reported by the buffering callback, sent under BK_MUSIC_BUFFER; it is not
     * cleared when the song changes.
     */
    protected int bufferPercent;

    /**
     * Passed to MusicNotificationMgr.updateNotification to choose how the notification shows the
     * player.
     */
    public enum ControlTag {
        START,      //開始
        PLAYING,    //播放
        STOP,       //停止
        PAUSE       //暫停
    }


    /**
     * Notification id removed by cancelControl.
     */
    public static final int MUSIC_CONTROL_ID = 25202;

    /**
     * Songs in the order setInfo received them; never reordered, so a song index stays valid until
     * the next CMD_SET_INFO.
     */
    private ArrayList<MusicInfo> songList_;             //原始播放列表
    /**
     * Play order holding each song index once, identity after setInfo or setDefaultPlayList and a
     * shuffle of it in random mode; mPlayIndex is a position in this list.
     */
    private ArrayList<Integer> playIdxList_;            //隨機ArrayList
    /**
     * List taken from BK_MUSIC_ILEntry; every MusicInfo holds this same list reference, and
     * readers pick item songIdx from it.
     */
    private ArrayList<Parcelable> ilEntryAryList;

    /**
     * One player for the whole service life: play() resets and reuses it for each song, and
     * onDestroy releases it.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private boolean flagRandom_ = false;                //隨機播放
    private boolean flagLoop_ = false;                  //重複播放

    private OnErrorListener onErrorListener;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;

    /**
     * Slot in playIdxList_, reset to 0 by setInfo; when the end is reached without loop it is left
     * on the last slot so the last song stays current.
     */
    private int mPlayIndex = 0;
    private int mPlayState = STATE_STOP;

    /**
     * Every bind gets this same binder; clients call getService() and then addListener or
     * doCommand on the instance.
     */
    private final Access binder = new Access();
    /**
     * Copy-on-write lets send() iterate while a callback adds or removes listeners without a
     * ConcurrentModificationException.
     */
    private List<MusicCallBack> listeners = new CopyOnWriteArrayList<>(); //執行緒安全--寫入複製，讀取同步化
    /**
     * Created on the first play() call and set not reference-counted, so one release() undoes any
     * number of acquire() calls.
     */
    private WifiLock wifiLock;
    /**
     * True only from onPrepared until the next play() or error; getPlayingInfo reads the duration
     * of a stopped song only while this is set.
     */
    private boolean mPrepared = false;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.printLog("onDestroy", "service - onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // setListener must run first: initMediaPlayer installs the listener fields that
        // setListener fills in, so the opposite order would install nulls.
        setListener();
        initMediaPlayer();
        songList_ = new ArrayList<MusicInfo>();
        playIdxList_ = new ArrayList<Integer>();
    }

    private void initMediaPlayer() {
        mMediaPlayer.setOnErrorListener(onErrorListener);
        mMediaPlayer.setOnPreparedListener(onPreparedListener);
        mMediaPlayer.setOnCompletionListener(onCompletionListener);
        // The info listener only logs; returning false leaves the info unhandled.
        mMediaPlayer.setOnInfoListener(new OnInfoListener() {

            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                LogUtils.printLog(LogUtils.AudioPlayerActivity, "onInfo " + what + " extra " + extra);
                return false;
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                LogUtils.printLog(LogUtils.AudioPlayerActivity, "setOnBufferingUpdateListener " + percent + " " + mp.isPlaying());
                bufferPercent = percent;
            }

        });
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Keeps the CPU awake while the player is playing so playback continues with the screen
        // off.
        mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
    }

    /**
     * Requests lasting focus on the music stream; the result is only logged, so playback goes
     * ahead even if focus is denied.
     */
    private void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int iRet = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        LogUtils.printLog("AudioFocus", "service request focus=" + iRet);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, hence the null
        // checks before the extras are handled as a command.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                doCommand(extras);
            }
        }
        LogUtils.printLog("onDestroy", "service - onStartCommand " + intent);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelControl();
        // setStop calls isPlaying on the player, so it has to run before release(), after which
        // the player can no longer be used.
        setStop();
        mMediaPlayer.release();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        LogUtils.printLog("onDestroy", "service - onDestroy");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Unbinding removes the notification but leaves playback running.
     */
    public boolean onUnbind(Intent intent) {
        cancelControl();
        LogUtils.printLog("onDestroy", "service - onUnbind");
        return super.onUnbind(intent);
    }


    private void setListener() {
        onErrorListener = new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtils.printLog(LogUtils.AudioPlayerActivity, "error " + what + " extra " + extra);
                processError(what, extra);
                setNext();
                return true;
            }
        };
        onPreparedListener = new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LogUtils.printLog(LogUtils.AudioPlayerActivity, "setOnPreparedListener " + mp.getAudioSessionId());
                mPlayState = STATE_PLAYING;
                mPrepared = true;
                mp.start();
                sendChangeState();
            }
        };
        onCompletionListener = new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtils.printLog(LogUtils.AudioPlayerActivity, "onCompletion ");
                if (songList_.size() != 0) {
                    mPlayIndex++;
                    if (mPlayIndex >= playIdxList_.size()) {
                        if (flagLoop_ == false) {
                            mPlayIndex--;
                            setStop();
                            sendCompleteToEnd();
                            return;
                        } else {
                            mPlayIndex = 0;
                        }
                    }
                    int songIdx = playIdxList_.get(mPlayIndex);
                    setPlayMusic(songIdx);
                    sendCompleteToNext();
                }
            }
        };
    }

    /**
     * Builds text for the command log line only; codes without a case give "unknow".
     */
    private String cmdToString(int cmd, Bundle paramBundle) {
        String ret = "unknow";
        switch (cmd) {
            case CMD_PLAY:
                ret = "setPlay:" + paramBundle.getInt(BK_PLAY_INDEX, -1);
                break;
            case CMD_PAUSE:
                ret = "setPause";
                break;
            case CMD_STOP:
                ret = "setStop";
                break;
            case CMD_PREVIOUS:
                ret = "setPrevious";
                break;
            case CMD_NEXT:
                ret = "setNext";
                break;
            case CMD_RANDOM:
                ret = "setRandom:" + paramBundle.getBoolean(BK_SWITCH_RANDOM, false);
                break;
            case CMD_SET_INFO:
                ret = "setInfo";
                break;
            case CMD_GET_PLAY_STATE:
                ret = "getState";
                break;
            case CMD_GET_LOOP_STATE:
                ret = "getLoopState";
                break;
            case CMD_GET_RANDOM_STATE:
                ret = "getRamdomState";
                break;
            case CMD_GET_PLAYING_INFO:
                ret = "getPlayingInfo";
                break;
            case CMD_LOOP:
                ret = "setLoop:" + paramBundle.getBoolean(BK_SWITCH_LOOP, false);
                break;
            case CMD_SEEK:
                ret = "setSeek:" + paramBundle.getInt(BK_MUSIC_POSITION, -1);
                break;
            case 9999:
                ret = "cancelControl";
                break;
        }
        return ret;
    }

    /**
     * Public so bound clients can call it directly; a Bundle without BK_CMD reads 0, which matches
     * no case and does nothing.
     */
    public void doCommand(Bundle paramBundle) {
        if (paramBundle != null) {
            int cmd = paramBundle.getInt(BK_CMD, 0);
            LogUtils.printLog("sound", "do cmd=" + cmd + "(" + cmdToString(cmd, paramBundle) + ")");
            switch (cmd) {
                case CMD_PLAY:
                    setPlay(paramBundle.getInt(BK_PLAY_INDEX, -1));
                    break;

                case CMD_PAUSE:
                    setPause();
                    break;

                case CMD_STOP:
                    setStop();
                    break;

                case CMD_PREVIOUS:
                    setPrevious();
                    break;

                case CMD_NEXT:
                    setNext();
                    break;

                case CMD_RANDOM:
                    setRandom(paramBundle.getBoolean(BK_SWITCH_RANDOM, false));
                    break;

                case CMD_SET_INFO:
                    // The running or paused song is stopped before the list is replaced, since its
                    // slot and song index would no longer refer to the same song afterwards.
                    if (mMediaPlayer != null && (mMediaPlayer.isPlaying() || mPlayState == STATE_PAUSE)) {
                        mMediaPlayer.stop();
                        mPlayState = STATE_STOP;
                    }
                    setInfo(paramBundle);
                    cancelControl();
                    break;

                case CMD_GET_PLAY_STATE:
                    getState();
                    break;

                case CMD_LOOP:
                    setLoop(paramBundle.getBoolean(BK_SWITCH_LOOP, false));
                    break;

                case CMD_GET_LOOP_STATE:
                    getLoopState();
                    break;

                case CMD_GET_RANDOM_STATE:
                    getRamdomState();
                    break;

                case CMD_GET_PLAYING_INFO:
                    getPlayingInfo();
                    break;

                case CMD_SEEK:
                    // A missing position seeks to the start of the song.
                    setSeek(paramBundle.getInt(BK_MUSIC_POSITION, 0));
                    break;

                case 9999:
                    setStop();
                    cancelControl();
                    break;
            }
        }
    }

    /**
     * Replaces the whole playlist and resets slot, loop and random; the loop length comes from the
     * BK_ALBUM_NAME array, so every other array must be present and at least as long.
     */
    private void setInfo(Bundle paramBundle) {
        songList_.clear();
        playIdxList_.clear();
        mPlayIndex = 0;
        flagLoop_ = false;
        flagRandom_ = false;

        String[] albumNameAry = paramBundle.getStringArray(BK_ALBUM_NAME);
        String[] coverPathAry = paramBundle.getStringArray(BK_ALBUM_COVER_PATH);
        String[] musicNameAry = paramBundle.getStringArray(BK_MUSIC_NAME);
        String[] musicPathAry = paramBundle.getStringArray(BK_MUSIC_PATH);
        String[] artistNmaeAry = paramBundle.getStringArray(BK_ARTIST_NAME);
        int[] musicIndexAry = paramBundle.getIntArray(BK_MUSIC_INDEX);
        ilEntryAryList = paramBundle.getParcelableArrayList(BK_MUSIC_ILEntry);
        //make default play list
        for (int i = 0; i < albumNameAry.length; i++) {
            MusicInfo mi = new MusicInfo();
            mi.albumName = albumNameAry[i];
            mi.albumCoverPath = coverPathAry[i];
            mi.musicName = musicNameAry[i];
            mi.musicPath = musicPathAry[i];
            mi.artistName = artistNmaeAry[i];
            mi.musicIndex = musicIndexAry[i];
            mi.ilEntry = ilEntryAryList;
            // Default order is the identity: slot i plays song i.
            playIdxList_.add(i);
            songList_.add(mi);
        }
    }

    //根據index或目前狀態設定播放
    private void setPlay(int songIdx) {
        // -1 means resume when paused or restart the current slot when stopped, and does nothing
        // while playing or preparing; other values are slots, and any value at or past the end
        // falls back to slot 0, e.g. 5 songs with 7 plays slot 0.
        if (songList_.size() == 0) {
            return;
        }

        if (songIdx == -1) {
            if (mPlayState == STATE_PAUSE) {
                setResume();
            } else if (mPlayState == STATE_STOP) {
                if (mPlayIndex == -1) {
                    mPlayIndex = 0;
                }
                songIdx = playIdxList_.get(mPlayIndex);
                setPlayMusic(songIdx);
            }
        } else {
            if (songIdx >= playIdxList_.size()) {
                mPlayIndex = 0;
            } else {
                mPlayIndex = songIdx;
            }
            // The argument was a slot, so in random mode slot 2 may hold a different song index.
            songIdx = playIdxList_.get(mPlayIndex);
            setPlayMusic(songIdx);
        }
    }

    /**
     * Returns true once preparation is queued, not once sound starts; onPrepared starts it later.
     * On failure the wifi lock is released, false is returned and, except for the catch-all
     * branch, CMD_FAIL is sent.
     */
    public boolean play(String url) {
        requestAudioFocus();
        try {
            LogUtils.printLog("music", "error " + url);
            try {
                WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                if (wifiLock == null) {
                    wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mymusiclock");
                    wifiLock.setReferenceCounted(false);
                }
                // Acquired on every call; since the lock is not reference-counted, the single
                // release in setStop or at the end of this method undoes all acquires.
                wifiLock.acquire();// locks up wifi
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPrepared = false;
            // reset() puts the player back in the idle state, the only state in which
            // setDataSource is allowed, whatever the previous song left behind.
            mMediaPlayer.reset();// sets player to idle state
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepareAsync();// prepares call in background thread.
            return true;
        } catch (IllegalArgumentException e) {
            LogUtils.printLog("datasource", e.toString());
            e.printStackTrace();
            sendPlayFailMessage();
        } catch (SecurityException e) {
            LogUtils.printLog("datasource", e.toString());
            e.printStackTrace();
            sendPlayFailMessage();
        } catch (IllegalStateException e) {
            LogUtils.printLog("datasource", e.toString());
            e.printStackTrace();
            sendPlayFailMessage();
        } catch (IOException e) {
            LogUtils.printLog("datasource", e.toString());
            sendPlayFailMessage();

        } catch (Exception e) {
            LogUtils.printLog("datasource", e.toString());
            e.printStackTrace();
        }
        wifiLock.release();
        return false;

    }

    //播放歌曲
    private void setPlayMusic(int songIdx) {
        // Takes a song index, not a slot; values outside songList_ are ignored without any
        // message.
        if (songList_.size() == 0) {
            return;
        }
        if (songIdx >= 0 && songIdx < songList_.size()) {
        } else {
            return;
        }
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        // The state stays STOP if play() fails, so the notification below then shows the stopped
        // control.
        mPlayState = STATE_STOP;
        MusicInfo mi = songList_.get(songIdx);
        File localFile = new File(mi.musicPath);
        boolean ret = localFile.exists();
        // Local files and other paths both go to play() unchanged.
        if (ret) {
            Uri uri = Uri.parse(mi.musicPath);
            boolean result = play(mi.musicPath);
            if (result) {
                mPlayState = STATE_PREPARING;
                sendChangeState();
            }

        } else {
            boolean result = play(mi.musicPath);
            if (result) {
                mPlayState = STATE_PREPARING;
                sendChangeState();
            }
        }
        LogUtils.printLog("musicName", "setplaymusic " + mi.musicName);
        setControl(mPlayState == STATE_PREPARING ? ControlTag.PLAYING : ControlTag.STOP);
    }

    //取得下一首
    private void setNext() {
        // Same stepping as onCompletion but sends no completion event; at the last slot without
        // loop it stops and stays on that slot.
        if (songList_.size() == 0) {
            return;
        }

        int songIdx;
        mPlayIndex = mPlayIndex + 1;  //+1
        if (mPlayIndex >= songList_.size()) {
            if (flagLoop_ == false) {
                mPlayIndex--;
                setStop();
                return;
            } else {
                mPlayIndex = 0;
            }
        }
        songIdx = playIdxList_.get(mPlayIndex);
        setPlayMusic(songIdx);
    }

    //取得上一首
    private void setPrevious() {
        // At slot 0 without loop it stays on 0 and stops; with loop it wraps to the last slot,
        // e.g. 4 songs and slot 0 gives slot 3.
        if (songList_.size() == 0) {
            return;
        }

        int songIdx;
        mPlayIndex = mPlayIndex - 1;  //-1
        if (mPlayIndex < 0) {
            if (flagLoop_ == false) {
                mPlayIndex = 0;
                setStop();
                return;
            } else {
                mPlayIndex = songList_.size() - 1;
            }
        }
        songIdx = playIdxList_.get(mPlayIndex);
        setPlayMusic(songIdx);
    }

    //停止播放
    private void setStop() {
        // Only a playing player is stopped; a paused one keeps its paused state while mPlayState
        // becomes STOP, so a later setPlay(-1) restarts the slot through setPlayMusic instead of
        // resuming.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        mPlayState = STATE_STOP;
        // Listeners and the notification are updated even when nothing was playing.
        sendChangeState();
        setControl(ControlTag.STOP);
        if (wifiLock != null) {
            wifiLock.release();
        }
    }

    //暫停播放
    private void setPause() {
        // Only acts while playing; the state is set and broadcast before pause() is called.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mPlayState = STATE_PAUSE;
            sendChangeState();
            mMediaPlayer.pause();
            setControl(ControlTag.PAUSE);
        }
    }

    //開始播放
    private void setResume() {
        // Reached from setPlay(-1) only in STATE_PAUSE; start() continues from the paused
        // position.
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mPlayState = STATE_PLAYING;
            sendChangeState();
            mMediaPlayer.start();
            setControl(ControlTag.PLAYING);
        }
    }

    private void setSeek(int position) {
        // Position is in milliseconds and only applies in STATE_PLAYING or STATE_PAUSE; values
        // above the duration are ignored, and while playing the player is paused, moved and
        // restarted.
        if (mMediaPlayer != null && position >= 0 && (mPlayState == STATE_PLAYING || mPlayState == STATE_PAUSE)) {
            if (position > mMediaPlayer.getDuration()) {
                return;
            }
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mMediaPlayer.seekTo(position);
                mMediaPlayer.start();
            } else {
                mMediaPlayer.seekTo(position);
            }
        }
    }

    //設定隨機播放
    private void setRandom(boolean swRandom) {
        // With no songs the request is ignored and the flag keeps its old value.
        if (songList_.isEmpty()) {
            return;
        }
        boolean changed = false;
        if (flagRandom_ == swRandom) {
            changed = false;
        } else {
            changed = true;
        }
        flagRandom_ = swRandom;
        // The order is rebuilt only when the flag actually flips. Shuffling keeps mPlayIndex as a
        // slot number, while switching back to the default order moves it to the current song's
        // slot.
        if (changed) {
            if (flagRandom_) {
                setRandomPlayList();
            } else {
                // Leaving shuffle makes the current song index the new slot, because the default
                // order maps slot i to song i; e.g. order [2,0,1] at slot 0 plays song 2 and
                // becomes slot 2.
                int nowPlayingSongIdx = playIdxList_.get(mPlayIndex);
                setDefaultPlayList();
                mPlayIndex = nowPlayingSongIdx;
            }
        }
    }

    /**
     * Rebuilds the identity order, one slot per song.
     */
    private void setDefaultPlayList() {
        LogUtils.printLog("musicservice", "musicindex setDefaultPlayList");
        playIdxList_.clear();
        for (int i = 0; i < songList_.size(); i++) {
            playIdxList_.add(i);
        }
    }

    /**
     * Shuffles the play order and moves mPlayIndex to the current song's new slot. For example,
     * order [0,1,2] with mPlayIndex 1 (song 1) might shuffle to [1,2,0]; mPlayIndex moves to 0.
     */
    private void setRandomPlayList() {
        if (playIdxList_.isEmpty()) {
            return;
        }
        int nowPlayingSongIdx = playIdxList_.get(mPlayIndex);
        // Seeding from nanoTime gives a different order on each shuffle.
        long seed = System.nanoTime();
        Random rand = new Random(seed);
        Collections.shuffle(playIdxList_, rand);
        // Each song index appears once in the order, so indexOf finds the single slot now holding
        // the current song.
        mPlayIndex = playIdxList_.indexOf(nowPlayingSongIdx);
    }

    //設定重複播放
    private void setLoop(boolean swLoop) {
        // Applies even with an empty list; setInfo resets it to false.
        flagLoop_ = swLoop;
    }

    /**
     * Called from onError just before setNext, which can replace STATE_ERROR_STOP with a new state
     * for the next song.
     */
    private void processError(int what, int extra) {
        mPlayState = STATE_ERROR_STOP;
        mPrepared = false;
        sendError(what, extra);
    }

    /**
     * State replies go through send(), so every listener gets them, not only the one that asked.
     */
    private void getState() {
        Bundle ret = new Bundle();
        ret.putInt(BK_CMD, CMD_GET_PLAY_STATE);
        ret.putInt(BK_STATE, mPlayState);
        send(ret);
    }

    private void getRamdomState() {
        Bundle ret = new Bundle();
        ret.putInt(BK_CMD, CMD_GET_RANDOM_STATE);
        ret.putBoolean(BK_SWITCH_RANDOM, flagRandom_);
        send(ret);
    }

    private void getLoopState() {
        Bundle ret = new Bundle();
        ret.putInt(BK_CMD, CMD_GET_LOOP_STATE);
        ret.putBoolean(BK_SWITCH_LOOP, flagLoop_);
        send(ret);
    }

    /**
     * Returns the info instead of broadcasting it; a slot past the end of the order gives an empty
     * Bundle. Position and duration stay 0 unless the player is playing or paused.
     */
    public Bundle getPlayingInfo_public() {
        Bundle ret = new Bundle();
        int pos = 0;
        int dur = 0;
        if (mPlayIndex != -1) {
            if (playIdxList_.size() == 0) {
                ret.putInt(BK_CMD, CMD_GET_PLAYING_INFO);
                ret.putInt(BK_STATE, mPlayState);
                ret.putBoolean(BK_SWITCH_RANDOM, flagRandom_);
                ret.putBoolean(BK_SWITCH_LOOP, flagLoop_);
            } else {
                if (mPlayIndex < playIdxList_.size()) {
                    int songIdx = playIdxList_.get(mPlayIndex);
                    MusicInfo mi = songList_.get(songIdx);
                    if (mMediaPlayer.isPlaying()) {
                        pos = mMediaPlayer.getCurrentPosition();
                        dur = mMediaPlayer.getDuration();
                    } else if (mPlayState == STATE_PAUSE) {
                        pos = mMediaPlayer.getCurrentPosition();
                        dur = mMediaPlayer.getDuration();
                    }
                    ret.putInt(BK_CMD, CMD_GET_PLAYING_INFO);
                    ret.putString(BK_ALBUM_NAME, mi.albumName);
                    ret.putString(BK_ALBUM_COVER_PATH, mi.albumCoverPath);
                    ret.putString(BK_MUSIC_NAME, mi.musicName);
                    ret.putString(BK_MUSIC_PATH, mi.musicPath);
                    ret.putInt(BK_MUSIC_POSITION, pos);
                    ret.putInt(BK_MUSIC_DURATION, dur);
                    ret.putString(BK_ARTIST_NAME, mi.artistName);
                    ret.putParcelableArrayList(BK_MUSIC_ILEntry, mi.ilEntry);
                    ret.putInt(BK_MUSIC_INDEX, mi.musicIndex);
                    ret.putInt(BK_MUSIC_BUFFER, bufferPercent);
                    ret.putInt(BK_STATE, mPlayState);
                    ret.putBoolean(BK_SWITCH_RANDOM, flagRandom_);
                    ret.putBoolean(BK_SWITCH_LOOP, flagLoop_);
                    // The shared entry list is indexed by song index, so it must hold at least as
                    // many items as songList_.
                    ret.putSerializable(BK_ENTRY, (Serializable) mi.ilEntry.get(songIdx));
                }
            }
        }
        return ret;
    }

    /**
     * Broadcast form of getPlayingInfo_public; it also reports the duration of a prepared but
     * stopped song, with position 0.
     */
    private void getPlayingInfo() {
        Bundle ret = new Bundle();
        int pos = 0;
        int dur = 0;
        if (mPlayIndex != -1) {
            if (playIdxList_.size() == 0) {
                ret.putInt(BK_CMD, CMD_GET_PLAYING_INFO);
                ret.putInt(BK_STATE, mPlayState);
                ret.putBoolean(BK_SWITCH_RANDOM, flagRandom_);
                ret.putBoolean(BK_SWITCH_LOOP, flagLoop_);
                send(ret);
            } else {
                int songIdx = playIdxList_.get(mPlayIndex);
                MusicInfo mi = songList_.get(songIdx);
                if (mMediaPlayer.isPlaying()) {
                    pos = mMediaPlayer.getCurrentPosition();
                    dur = mMediaPlayer.getDuration();
                } else if (mPlayState == STATE_PAUSE) {
                    pos = mMediaPlayer.getCurrentPosition();
                    dur = mMediaPlayer.getDuration();
                } else if (mPlayState == STATE_STOP && mPrepared) {
                    pos = 0;
                    dur = mMediaPlayer.getDuration();
                }
                ret.putInt(BK_CMD, CMD_GET_PLAYING_INFO);
                ret.putString(BK_ALBUM_NAME, mi.albumName);
                ret.putString(BK_ALBUM_COVER_PATH, mi.albumCoverPath);
                ret.putString(BK_MUSIC_NAME, mi.musicName);
                ret.putString(BK_MUSIC_PATH, mi.musicPath);
                ret.putInt(BK_MUSIC_POSITION, pos);
                ret.putInt(BK_MUSIC_BUFFER, bufferPercent);
                ret.putInt(BK_MUSIC_DURATION, dur);
                ret.putString(BK_ARTIST_NAME, mi.artistName);
                ret.putParcelableArrayList(BK_MUSIC_ILEntry, mi.ilEntry);
                ret.putInt(BK_MUSIC_INDEX, mi.musicIndex);
                ret.putInt(BK_STATE, mPlayState);
                ret.putBoolean(BK_SWITCH_RANDOM, flagRandom_);
                ret.putBoolean(BK_SWITCH_LOOP, flagLoop_);
                ret.putSerializable(BK_ENTRY, (Serializable) mi.ilEntry.get(songIdx));
                send(ret);
            }
        }
    }

    /**
     * Carries the MediaPlayer error codes unchanged under BK_ERROR_WHAT and BK_ERROR_EXTRA.
     */
    private void sendError(int what, int extra) {
        Bundle ret = new Bundle();
        ret.putInt(BK_CMD, CMD_ERROR);
        ret.putInt(BK_ERROR_WHAT, what);
        ret.putInt(BK_ERROR_EXTRA, extra);
        send(ret);
    }

    /**
     * Sent on each state transition; the current song's entry is added only when a list is loaded.
     */
    private void sendChangeState() {
        Bundle ret = new Bundle();
        ret.putInt(BK_CMD, CMD_CHANGE_STATE);
        ret.putInt(BK_STATE, mPlayState);
        ret.putBoolean(BK_SWITCH_RANDOM, flagRandom_);
        ret.putBoolean(BK_SWITCH_LOOP, flagLoop_);
        if (playIdxList_.size() > 0) {
            int songIdx = playIdxList_.get(mPlayIndex);
            ret.putSerializable(BK_ENTRY, (Serializable) songList_.get(songIdx).ilEntry.get(songIdx));
        }
        send(ret);
    }

    private void sendPlayFailMessage() {
        Bundle ret = new Bundle();
        ret.putInt(BK_CMD, CMD_FAIL);
        send(ret);
    }

    private void sendCompleteToNext() {
        Bundle ret = new Bundle();
        ret.putInt(BK_CMD, CMD_COMPLETE_TO_NEXT);
        send(ret);
    }

    private void sendCompleteToEnd() {
        Bundle ret = new Bundle();
        ret.putInt(BK_CMD, CMD_COMPLETE_TO_END);
        send(ret);
    }

    /**
     * Calls listeners synchronously on the calling thread, in the order they were added.
     */
    private void send(Bundle ret) {
        LogUtils.printLog("MusicService", "send " + listeners.size());
        for (MusicCallBack callBack : listeners) {
            callBack.onCallback(ret);
        }
    }

    /**
     * 通知欄標題處理
     */
    private void setControl(ControlTag controlTag) {
        // Updates the notification text with the current song's name; with no list loaded nothing
        // is shown.
        if (playIdxList_.size() != 0) {
            int songIdx = playIdxList_.get(mPlayIndex);
            MusicInfo mi = songList_.get(songIdx);
            String musicNameString = mi.musicName;
            MusicNotificationMgr.updateNotification(getApplicationContext(), controlTag, musicNameString);

        }
    }

    /**
     * close notification
     */
    private void cancelControl() {
        // Removes the notification by id without changing playback state.
        NotificationManager notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notifyManager.cancel(MUSIC_CONTROL_ID);
    }

    /**
     * Returns the service object itself, so clients call its public methods directly.
     */
    public class Access extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    public void addListener(MusicCallBack l) {
        // Duplicates are kept, so a listener added twice gets each message twice; remove drops one
        // occurrence.
        listeners.add(l);
        LogUtils.printLog("MusicService", "addListener " + listeners.size());
    }

    public void removeListener(MusicCallBack l) {
        listeners.remove(l);
        LogUtils.printLog("MusicService", "removeListener " + listeners.size());
    }

    /**
     * Gets every outgoing Bundle; BK_CMD tells which kind of message it is.
     */
    public interface MusicCallBack {
        void onCallback(Bundle bundle);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        LogUtils.printLog("AudioFocuse", "#Service onAudioFocusChange=" + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mMediaPlayer.setVolume(1.0f, 1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mMediaPlayer.isPlaying()) {
                    setStop();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mMediaPlayer.isPlaying()) {
                    setPause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    /**
     * Swiping the task away removes the notification while playback goes on.
     */
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        cancelControl();
        LogUtils.printLog("onDestroy", "service - onTaskRemoved");
    }
}
