/*
 * Static facade over MusicService. Class loading both starts the service and binds to it, and the
 * Connection callbacks keep musicService set while the binding is up. Every playback call checks
 * that field, so before binding completes getPlayingInfo returns null, doCommand and
 * removeListener do nothing, and addListener only logs.
 */
package com.belvelix.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.belvelix.imationlink.common.ILApplication;
import com.belvelix.ui.music.MusicService;
import com.belvelix.util.LogUtils;

public class ILPlayerMgr {

	private static MusicService musicService;
	private final static ServiceConnection connection;
	static {  
		Intent in = new Intent(ILApplication.getContext(), MusicService.class);
		ILApplication.getContext().startService(in);
		
        in = new Intent(ILApplication.getContext(),	MusicService.class);
        connection = new Connection();
        ILApplication.getContext().bindService(in, connection, Context.BIND_AUTO_CREATE);
	}
	
	
	/**
	 * The body is empty; calling it forces class loading, which runs the static block that starts
	 * and binds MusicService.
	 */
	public static void preload() {}

	public static Bundle getPlayingInfo() {
	    Bundle result = null;
		if(musicService != null) {
		    result = musicService.getPlayingInfo_public();
		}
		return result;
	}

	public static void doCommand(Bundle bundle) {
		if(musicService != null) {
			musicService.doCommand(bundle);
		}
	}

	/**
	 * Releases the binding made at class load. The static block never runs again, so nothing in
	 * this class binds a second time.
	 */
	public static void unBindService(){
		ILApplication.getContext().unbindService(connection);
	}


	private static class Connection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			musicService = ((MusicService.Access) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			musicService = null;
		}
	}

	/**
	 * A listener added before binding completes is dropped, not queued, so callers must add it
	 * again once the service is ready.
	 */
	public static void addListener(MusicService.MusicCallBack listener) {
		if(musicService != null) {
			musicService.addListener(listener);
		} else {
			LogUtils.printLog("sound", "music service not ready yet, cannot add listener");
		}
	}
	
	public static void removeListener(MusicService.MusicCallBack listener) {
		if(musicService != null) {
			musicService.removeListener(listener);
		}
	}
	
}
