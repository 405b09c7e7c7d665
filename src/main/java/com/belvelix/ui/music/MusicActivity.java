/*
 * Builds a track list from the files in one folder on external storage, starts MusicService and
 * drives it with command bundles. Each button carries a Tag value, and one shared click listener
 * turns that tag into a command and swaps which of Play and Pause is shown. Every command goes to
 * the service as a start intent with action ACTION_TAG and an int under "BK_CMD". Replies come
 * back as "MUSIC_SERVICE_ACTION" broadcasts to a receiver that is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.belvelix.ui.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.belvelix.imationlink.R;

import java.io.File;
import java.util.ArrayList;

@Deprecated
public class MusicActivity extends Activity {

	private Button btnPlay, btnPause, btnStop, btnPrevious, btnNext; 
	
	private ArrayList<MusicInfo> infoAryList;
	
	public static final String ACTION_TAG = "MAIN_ACTION";
	private MusicReceiver mMusicReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("DE", "MusicActivity onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music);

		// This must run before the buttons below are wired, because they read onClickListener;
		// calling it later would attach a null listener to every button.
		setListener();
		
		btnPlay = (Button) findViewById(R.id.btnPlay);
		// onClick switches on this tag, so each button wired to the shared listener needs a Tag
		// value.
		btnPlay.setTag(Tag.PLAY);
		btnPlay.setOnClickListener(onClickListener);
		btnPause = (Button) findViewById(R.id.btnPause);
		btnPause.setTag(Tag.PAUSE);
		btnPause.setOnClickListener(onClickListener);
		btnStop = (Button) findViewById(R.id.btnStop);
		btnStop.setTag(Tag.STOP);
		btnStop.setOnClickListener(onClickListener);
		btnPrevious = (Button) findViewById(R.id.btnPrevious);
		btnPrevious.setTag(Tag.PREVIOUS);
		btnPrevious.setOnClickListener(onClickListener);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setTag(Tag.NEXT);
		btnNext.setOnClickListener(onClickListener);
		
		// The receiver is registered before the service is started, so replies the service
		// broadcasts after it starts can reach this activity.
		setReceiver();
		
		infoAryList = new ArrayList<MusicInfo>();
		MusicInfo musicInfo = null;
		
		// listFiles returns null when the folder is missing or can't be read. The null check in
		// the loop then leaves the list empty, and an empty track list is sent.
		File dir = new File(Environment.getExternalStorageDirectory(), "ext_sd/TestMusic");

		File[] files = dir.listFiles();

		for (int i = 0; files != null && i < files.length; i++) {
			File sf = files[i];
			System.out.println("sf path=" + sf.getPath());
			musicInfo = new MusicInfo();
			// Every entry gets the same album name and cover path; only the track path and name
			// come from the file.
			musicInfo.albumName = "SampleAlbum";
			musicInfo.albumCoverPath = "https://lh6.ggpht.com/D0KlzV-EKRIA7UlXnL5Aaj51nJLAcQW7D97jVjlEzJkVPHdmVIZ_gHtQCIJqvriA754=w300";
			musicInfo.musicPath = sf.getPath();
			musicInfo.musicName = sf.getName();
			infoAryList.add(musicInfo);
		}
		
		startMusicService();
		// The track list goes out 500 ms after the service start is requested. Commands reach the
		// service as start intents, which wait until it is created.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sendInfo();
			}
		}, 500);
	}

	private View.OnClickListener onClickListener;
	
	private Handler mHandler = new Handler() {

	};

	private void setListener() {
		onClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				Enum<?> e = (Enum<?>) v.getTag();
				switch ((Tag) e) {
				case PLAY:
					sendPlay();
					// Play, Next and Previous show Pause, while Pause and Stop show Play, so only
					// one of the two buttons is visible after any click.
					btnPlay.setVisibility(Button.INVISIBLE);
					btnPause.setVisibility(Button.VISIBLE);
					break;
				case PAUSE:
					sendPause();
					btnPlay.setVisibility(Button.VISIBLE);
					btnPause.setVisibility(Button.INVISIBLE);
					break;
				case STOP:
					sendStop();
					btnPlay.setVisibility(Button.VISIBLE);
					btnPause.setVisibility(Button.INVISIBLE);
					break;
				case NEXT:
					sendNext();
					btnPlay.setVisibility(Button.INVISIBLE);
					btnPause.setVisibility(Button.VISIBLE);
					break;
				case PREVIOUS:
					sendPrevious();
					btnPlay.setVisibility(Button.INVISIBLE);
					btnPause.setVisibility(Button.VISIBLE);
					break;
				}
			}
		};
	}
	@Override
	protected void onDestroy() {
		// This undoes the registerReceiver call in setReceiver.
		unregisterReceiver(mMusicReceiver);
		super.onDestroy();
	}

	private void setReceiver() {
		mMusicReceiver = new MusicReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("MUSIC_SERVICE_ACTION");
		registerReceiver(mMusicReceiver, filter);
	}

	public void startMusicService() {

		// The start request is made from a new thread, so onCreate goes on without waiting for it.
		new Thread() {
			public void run() {
				Intent intent = new Intent(MusicActivity.this,
						MusicService.class);
				startService(intent);
			}
		}.start();
	}
	
	/**
	 * Flattens the list into four parallel arrays that share one index, so index i of each array
	 * describes track i. For example, three files give four arrays of length 3, sent under command
	 * 8.
	 */
	private void sendInfo(){

		Bundle bundle = new Bundle();
		
		String[] albumNames = new String[infoAryList.size()];
		String[] albumCoverPaths = new String[infoAryList.size()];
		String[] musicNames = new String[infoAryList.size()];
		String[] musicPaths = new String[infoAryList.size()];
		for(int i=0; i<infoAryList.size(); i++){
			MusicInfo musicInfo = infoAryList.get(i);
			albumNames[i] = musicInfo.albumName;
			albumCoverPaths[i] = musicInfo.albumCoverPath;
			musicNames[i] = musicInfo.musicName;
			musicPaths[i] = musicInfo.musicPath;
		}
		
		bundle.putInt("BK_CMD", 8);
		bundle.putStringArray("BK_ALBUM_NAME", albumNames);
		bundle.putStringArray("BK_ALBUM_COVER_PATH", albumCoverPaths);
		bundle.putStringArray("BK_MUSIC_NAME", musicNames);
		bundle.putStringArray("BK_MUSIC_PATH", musicPaths);
		
		send(bundle);
	}
	
	private void sendPlay(){

		Bundle bundle = new Bundle();
		bundle.putInt("BK_CMD", 1);
		
		send(bundle);
	}
	
	private void sendNext(){

		Bundle bundle = new Bundle();
		bundle.putInt("BK_CMD", 5);
		
		send(bundle);
	}
	
	private void sendPrevious(){

		Bundle bundle = new Bundle();
		bundle.putInt("BK_CMD", 4);
		
		send(bundle);
	}
	
	private void sendPause(){

		Bundle bundle = new Bundle();
		bundle.putInt("BK_CMD", 2);
		
		send(bundle);
	}
	
	private void sendStop(){

		Bundle bundle = new Bundle();
		bundle.putInt("BK_CMD", 3);
		
		send(bundle);
	}
	
	private void getRandomState(){
		
		Bundle bundle = new Bundle();
		bundle.putInt("BK_CMD", 11);
		
		send(bundle);
	}
	
	private void getLoopState(){
		
		Bundle bundle = new Bundle();
		bundle.putInt("BK_CMD", 10);
		
		send(bundle);
	}
	
	private void getPlayState(){
		
		Bundle bundle = new Bundle();
		bundle.putInt("BK_CMD", 9);
		
		send(bundle);
	}
	
	private void getPlayingInfo(){
		
		Bundle bundle = new Bundle();
		bundle.putInt("BK_CMD", 14);
		
		send(bundle);
	}
	
	/**
	 * Every command follows this path: an explicit intent to MusicService with action ACTION_TAG
	 * and the bundle as extras. Each call is a start request, so the service is created first if
	 * it is not yet running.
	 */
	private void send(Bundle bundle){
		
		Intent intent = new Intent(this, MusicService.class);
		intent.setAction(ACTION_TAG);
		intent.putExtras(bundle);
		startService(intent);
	}

	/**
	 * Null extras are ignored. A bundle without "BK_CMD" reads as 0 and matches no branch. For
	 * command 14, the current track's fields are copied into a MusicInfo, with "" and 0 standing
	 * in for missing keys.
	 */
	private void receiverCommand(Bundle bundle) {
		if (bundle != null) {
			int cmd = bundle.getInt("BK_CMD", 0x000);
			if (cmd == 11) {
				boolean switchBool = bundle.getBoolean("BK_SWITCH_RANDOM",
						false);
				
			} else if (cmd == 10) {
				boolean switchBool = bundle.getBoolean("BK_SWITCH_RANDOM",
						false);
				
			} else if (cmd == 9) {
				int state = bundle.getInt("BK_STATE", 0);
				
				switch(state){
				}
				
			} else if (cmd == 12) {
				int state = bundle.getInt("BK_STATE", 0);
				
				switch(state){
				}
				
			} else if (cmd == 13) {
				
			} else if (cmd == 14) {
				
				MusicInfo musicInfo = new MusicInfo();
				musicInfo.albumName = bundle.getString("BK_ALBUM_NAME", "");
				musicInfo.albumCoverPath = bundle.getString("BK_ALBUM_COVER_PATH", "");
				musicInfo.musicName = bundle.getString("BK_MUSIC_NAME", "");
				musicInfo.musicPath = bundle.getString("BK_MUSIC_PATH", "");
				musicInfo.musicPosition = bundle.getInt("BK_MUSIC_POSITION", 0);
				musicInfo.musicDuration = bundle.getInt("BK_MUSIC_DURATION", 0);
				
			}
		}
	}

	/**
	 * Receives "MUSIC_SERVICE_ACTION" broadcasts and hands their extras to receiverCommand; with
	 * no handler given at registration, onReceive runs on the main thread.
	 */
	private class MusicReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("onReceive in MusicActivity");
			receiverCommand(intent.getExtras());
		}

	}

	/**
	 * onClick matches these values by name, so their order does not matter.
	 */
	private enum Tag {
		PLAY, PAUSE, STOP, NEXT, PREVIOUS
	}

}
