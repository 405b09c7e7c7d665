/*
 * Plays one audio entry picked from a list passed in the launching intent. onCreate wires the
 * views, reads the list and index, shows the entry's metadata, and sets the player's source from
 * the type of the shared FileRoot. It then prepares and starts playback and polls the player every
 * second to refresh the seek bar and time labels. Each tick stores the position in shared
 * preferences, and after an orientation change with restored state playback resumes from that
 * stored position. The volume bar mirrors the music stream. The player closes itself when a
 * logged-in network connection drops.
 */
package com.belvelix.ui.files;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.belvelix.component.imageview.ILImageView;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILNetFile;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.FileRoot;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.util.ILNetUtil;
import com.belvelix.util.ILUtil;
import com.belvelix.util.MySharedPreferences;

import java.io.IOException;
import java.util.ArrayList;

public class FileSingleAudioPlayer extends Activity implements OnClickListener, OnAudioFocusChangeListener{
	
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager; 
	private SeekBar mSeekBarDuration, mSeekBarVolume;
	private ILImageView mAlbumIcon;	
	private TextView mTVArtist, mTVSong, mTVAlbum;
	private ArrayList<Parcelable> playList;
	private int playIndex;
	private ImageView mMusicPlayBtn,	mMusicBackwardBtn, mMusicForwardBtn;
	private ImageView mMusicVolumeDownBtn,mMusicVolumeUpBtn;
	private ImageView mMusicRepeatBtn,	mMusicShuffleBtn;
	private TextView mMusicPlayPosition, mMusicDuration;
	/**
	 * Target seek position in milliseconds, built from the duration bar's progress in seconds.
	 */
	protected int mSeekPosition;
	/**
	 * True only when the orientation differs from the stored one and a saved instance state
	 * exists.
	 */
	private boolean _isConfigChanged;
	private int mScreenWidth, mScreenHeight;
	private TextView myTitleText;
	private ImageView myTitleLogo;
	/**
	 * Last reported connectivity; it starts false, so a first "disconnected" report does not close
	 * the player.
	 */
	protected boolean bConnected;
	// Handler for SeekBarControl
	private Handler mHandler = new Handler();
	/**
	 * Carries the polling runnable `run`; drag handling cancels and reposts only this handler.
	 */
	private Handler seekHandler = new Handler();
	private ILNetUtil.Listener networkListener = new ILNetUtil.Listener() {
		// close the player when the connection is lost
		public void onNetworkChange(boolean isConnect) {
			// Closes only on a connected-to-disconnected transition.
			if (bConnected && !isConnect) {				
				FileSingleAudioPlayer.this.finish();
			}
			bConnected = isConnect;			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A custom title must be requested before setContentView, and its layout set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.music_single_play_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		// Screen size must be known before isConfigChanged runs below.
		getScreenWidthHeight();
		initViews();
		// Preferences are initialised before isConfigChanged and saveSeekPosition read or write
		// them.
		initPreference();
		hideViews();
		// The list and index must be read before refreshPlayLayout and initMediaPlayer index into
		// playList.
		getIntentValues();
		setSeekBar();
		refreshPlayLayout();
		setClickEvent();
		registerNetworkChangeStatusOrNot();

		// isConfigChanged is on the left of && so it always runs and always stores the current
		// orientation.
		_isConfigChanged = isConfigChanged() && savedInstanceState != null;
		// A failure here is only printed; autoPlayMusic still runs and its own catch closes the
		// player on the follow-on IllegalStateException.
		try {
			initMediaPlayer();
		} catch (IllegalArgumentException e) {			
			e.printStackTrace();
		} catch (SecurityException e) {			
			e.printStackTrace();
		} catch (IllegalStateException e) {			
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		}

		// A preparation or start failure closes the activity.
		try {
			autoPlayMusic();
		} catch (IllegalStateException e) {			
			e.printStackTrace();
			finish();
		} catch (IOException e) {			
			e.printStackTrace();
			finish();
		}

		// First refresh after 500 ms; updateSeekBar then reposts itself every second on
		// seekHandler.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				FileSingleAudioPlayer.this.updateSeekBar();
			}
		}, 500);
	}
	
	private void registerNetworkChangeStatusOrNot() {
		// The listener is added only when an active network service is logged in, so local
		// playback never closes on network changes.
		ILNetFileService mNetFileRoot = ILFileServiceMgr.getActiveNetFileService();
		ILNetUtil networkChange = new ILNetUtil(this);
		if (mNetFileRoot != null && mNetFileRoot.hasLogin()) {
			networkChange.addListener(networkListener);
		}
	}
	private void setClickEvent() {
		myTitleText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		myTitleLogo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				finish();
			}
		});
		mMusicBackwardBtn.setOnClickListener(this);
		mMusicForwardBtn.setOnClickListener(this);
		mMusicPlayBtn.setOnClickListener(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity, and the event is still passed on to the superclass.
			finish();
		}

		return super.dispatchKeyEvent(event);
	}

	private void getScreenWidthHeight() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}

	private void initViews() {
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
		mMusicRepeatBtn = (ImageView) findViewById(R.id.music_repeat);
		mMusicShuffleBtn = (ImageView) findViewById(R.id.music_shuffle);
		mMusicPlayPosition = (TextView) findViewById(R.id.music_play_position);
		mMusicDuration = (TextView) findViewById(R.id.music_duration);
		myTitleText = (TextView) findViewById(R.id.myTitle);
		myTitleLogo = (ImageView) findViewById(R.id.ImageView01);
	}
	private void hideViews() {
		// Repeat and shuffle get no click handlers here, so they are hidden.
		mMusicRepeatBtn.setVisibility(View.GONE);
		mMusicShuffleBtn.setVisibility(View.GONE);
	}

	private void initPreference() {
		MySharedPreferences.init(this);
	}

	private void initMediaPlayer() throws IllegalArgumentException, SecurityException, 
	IllegalStateException, IOException {
		mediaPlayer = new MediaPlayer();
		// The source is chosen by the runtime type of the shared root, not of the entry. If it is
		// neither type, no source is set and prepare throws IllegalStateException.
		if(FileRoot.getFileRoot() instanceof ILLocalFileService){
			mediaPlayer.setDataSource(((ILEntry) playList.get(playIndex)).getAbsolutePath_DA());
		}else if(FileRoot.getFileRoot() instanceof ILNetFileService){
			mediaPlayer.setDataSource(((ILNetFile) playList.get(playIndex)).getPathWithAuth());
		}
	}

	private void getIntentValues() {
		Bundle bundle = getIntent().getExtras();
		playList = bundle.getParcelableArrayList(getResources().getString(R.string.audiopath));
		// playIndex is 0 when the key is absent.
		playIndex = bundle.getInt( getResources().getString(R.string.musicindex));

	}

	private void autoPlayMusic() throws IllegalStateException, IOException {
		if (_isConfigChanged) {
			// The stored position is in milliseconds, defaults to 0, and is applied after start.
			int position = MySharedPreferences.getIntData(getResources()
					.getString(R.string.musicposition), 0);
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.seekTo(position);
			mMusicPlayBtn.setImageResource(R.drawable.music_nowplaying_pauseicon);

		} else {
			mediaPlayer.prepare();
			mediaPlayer.start();
			mMusicPlayBtn.setImageResource(R.drawable.music_nowplaying_pauseicon);

		}
		requestAudioFocus();
	}

	private void setSeekBar() {
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		mSeekBarDuration
		.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// On release the player seeks to the dragged position and polling resumes after 500
			// ms.
			public void onStopTrackingTouch(SeekBar paramSeekBar) {
				setSeekTo();
				seekHandler.postDelayed(run, 500);
			}

			public void onStartTrackingTouch(SeekBar paramSeekBar) {

				// Polling stops while dragging so updateSeekBar does not move the thumb under the
				// finger.
				seekHandler.removeCallbacks(run);
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// Progress is in seconds because the bar's max is duration/1000; for example,
					// progress 75 gives 75000 ms. It is saved at once, but the seek only happens
					// on release.
					mSeekPosition = (progress * 1000);
					saveSeekPosition(mSeekPosition);
				}
			}
		});

		// The bar's range equals the stream's volume steps, so progress maps one-to-one to a
		// volume index; flag 0 shows no system volume UI.
		mSeekBarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		mSeekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		mSeekBarVolume.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {			
				// fromUser is not checked, so the programmatic sync in syncVolumeBar writes the
				// same value back.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		});
	}

	protected void setSeekTo() {
		// The seek is applied, and the bar and label are updated from mSeekPosition without
		// waiting for the next poll.
		mediaPlayer.seekTo(mSeekPosition);
		mSeekBarDuration.setProgress(mSeekPosition / 1000);
		mMusicPlayPosition.setText(ILUtil.convertSecondsToHMmSs(mSeekPosition / 1000));
		saveSeekPosition(mSeekPosition);
	}

	private Runnable run = new Runnable() {
		public void run() {
			FileSingleAudioPlayer.this.updateSeekBar();
		}
	};

	protected void updateSeekBar() {

		// Milliseconds become whole seconds; for example, 185400 ms gives max 185 and the label
		// convertSecondsToHMmSs(185).
		mSeekBarDuration.setMax(mediaPlayer.getDuration() / 1000);
		mSeekBarDuration.setProgress(mediaPlayer.getCurrentPosition() / 1000);
		mMusicPlayPosition.setText(ILUtil.convertSecondsToHMmSs(mediaPlayer.getCurrentPosition() / 1000));
		mMusicDuration.setText(ILUtil.convertSecondsToHMmSs(mediaPlayer.getDuration() / 1000));
		// Self-rescheduling keeps the one-second poll alive until it is removed while dragging or
		// in onDestroy.
		seekHandler.postDelayed(run, 1000);
		// Storing each tick means a rotation restart resumes within about a second of where
		// playback was.
		saveSeekPosition(mediaPlayer.getCurrentPosition()); // save seek
		// position after
		// update seek bar
	}
	private void refreshPlayLayout(){
		// Labels come from playList[playIndex]; a null artist or album falls back to a localized
		// "unknown" string.
		ILEntry entry = (ILEntry) playList.get(playIndex); 
		mAlbumIcon.setImageFileByResolution(entry, 200, 200,
				R.drawable.music_album_bg,R.drawable.music_album_bg,null); 		
		if(entry.getMetaInfo().music_artist != null){ 
			mTVArtist.setText(entry.getMetaInfo().music_artist);
		}else{
			mTVArtist.setText(getResources().getString(R.string.ILMessageCodeUILayoutUnknownArtist));
		}
		mTVSong.setText(entry.getName());
		if(entry.getMetaInfo().music_album_name != null){
			mTVAlbum.setText(entry.getMetaInfo().music_album_name);
		}else{
			mTVAlbum.setText(getResources().getString(R.string.ILMessageCodeUILayoutUnknownAlbum));
		}
		if (myTitleText != null) {
			myTitleText.setText(entry.getName());
			myTitleText.setTextSize(20);
			myTitleText.setSingleLine();
		}
	}
	private void saveSeekPosition(int seekPosition) {
		MySharedPreferences.setIntData(getResources().getString(R.string.musicposition),
				seekPosition);
	}

	private Runnable syncVolumeBar = new Runnable() {
		// Re-reads the stream volume so the bar follows changes made with the hardware keys.
		public void run() {
			mSeekBarVolume.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Posted so the read runs after this key handler returns; returning false leaves every
			// key unconsumed.
			mHandler.post(syncVolumeBar);
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mHandler.post(syncVolumeBar);
		}

		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the polling and every pending mHandler runnable, including the initial 500 ms
		// refresh and syncVolumeBar, before the player is released.
		seekHandler.removeCallbacks(run);
		mHandler.removeCallbacksAndMessages(null);
		audioManager.abandonAudioFocus(this);
		mediaPlayer.release();
	}
	/**
	 * A screen wider than it is tall counts as landscape. The method stores the current value as a
	 * side effect, so a second call in the same orientation returns false. For example, a stored
	 * false with a 1920x1080 screen returns true.
	 */
	private boolean isConfigChanged() {

		boolean isLastLanscape = MySharedPreferences.getBooleanData("lanscape", false);
		boolean isLanscape = false;
		if (mScreenWidth > mScreenHeight) {
			MySharedPreferences.setBooleanData("lanscape", true);
			isLanscape = true;
		} else {
			MySharedPreferences.setBooleanData("lanscape", false);
			isLanscape = false;
		}

		return isLastLanscape ^ isLanscape; // Bitwise exclusive OR
	}

	@Override
	public void onClick(View v) {
		if (mMusicBackwardBtn.getId() == v.getId()) {
			// Steps are 5000 ms; for example, at 12000 ms backward seeks to 7000 and forward to
			// 17000.
			int newPosition = setRewindBackwardSecond(mediaPlayer.getCurrentPosition(), -5000);
			mediaPlayer.seekTo(newPosition);
		} else if (mMusicForwardBtn.getId() == v.getId()) {
			int newPosition = setRewindBackwardSecond(mediaPlayer.getCurrentPosition(), 5000);
			mediaPlayer.seekTo(newPosition);
		} else if (mMusicPlayBtn.getId() == v.getId()) {
			// The icon shows the action the next tap performs.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				mMusicPlayBtn.setImageResource(R.drawable.music_nowplaying_playicon);
			} else {
				mediaPlayer.start();
				mMusicPlayBtn.setImageResource(R.drawable.music_nowplaying_pauseicon_selector);
			}
		}

	}

	@Override
	public void onAudioFocusChange(int focusChange) {
	}
	/**
	 * set or rewind or backward by second
	 * 
	 * @param musicCurrentPosition current position in milliseconds
	 * @param time offset in milliseconds
	 * @return the shifted position
	 */
	private int setRewindBackwardSecond(int musicCurrentPosition, int time) {

		return musicCurrentPosition + time;
	}
	private void requestAudioFocus() {

		// A local lookup that shadows the field; onDestroy gives focus up through the field.
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);

		// Requests lasting focus on the music stream after playback starts; focus changes go to
		// onAudioFocusChange, which takes no action.
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
	}


}
