package com.belvelix.worker;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belvelix.exception.ILInstantialError;
import com.belvelix.util.ILServiceDiscovery;
import com.belvelix.util.LogUtils;

import javax.jmdns.ServiceInfo;

/**
 * this class is high level wrapper of jmdns
 * <p>
 * 
 */
public class ILBonjourWorker {
	/**
	 * Created lazily on a background thread by findServers. It stays null until then, and also
	 * when creation fails.
	 */
	private ILServiceDiscovery mNetworkDiscovery;
	private Context mContext;
    protected static final String TAG = "ILBonjourWorker";

	/**
	 * callback while server is found
	 *
	 */
	public interface OnBonjourServiceFoundListener{
		/**
		 * 
		 * @param host the name of the server
		 * @param addr the host ip address 
		 * @param pid the "pid" property of the service
		 * @param p2pUid the "p2p_uid" property of the service
		 */
		public void onServiceFound(String host,String addr,String pid,String p2pUid);
	}
	
	/**
	 * create the Bonjour worker on the designated application
	 * @param appCtx application context
	 */
	public ILBonjourWorker(final Context appCtx){
		mContext = appCtx;
		
		
		// This task does no background work. Its only effect is the log line on the main thread
		// after it completes.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
			
	        @Override
	        protected void onPostExecute(Void result) {
	            LogUtils.printLog(TAG, "create Bonjour service");
	        }
		};
		task.execute((Void)null);
		
	}

	/**
	 * 
	 * @param listener listen for the events of Bonjour to be continue
	 */
	public void findServers(final OnBonjourServiceFoundListener listener){
		
		// Discovery runs inside an AsyncTask so that network work stays off the main thread. The
		// listener is called directly from the discovery callback and is not posted to the main
		// thread.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				if (mNetworkDiscovery == null){
					try {
						mNetworkDiscovery = new ILServiceDiscovery(mContext);
					} catch (ILInstantialError e) {
						Log.e(TAG, "instantial error:" + e.toString());
					}
				}
				
				// If creation failed, the error is only logged and the listener is never called.
				if (mNetworkDiscovery != null){
					mNetworkDiscovery.findServers(new ILServiceDiscovery.OnFoundListener(){

						@Override
						public void onFound(final ServiceInfo info) {
							// A null listener or null info is ignored. pid and p2pUid may be null
							// when the service lacks those properties.
							if (listener != null && info != null){
								LogUtils.printLog(TAG, "server info=" + info.toString());
								listener.onServiceFound(info.getName(),info.getHostAddress(), info.getPropertyString("pid"), info.getPropertyString("p2p_uid"));
							}
						}
					});
				}
				
				return null;
			}
		};
		
		task.execute((Void)null);
		
	}
	
	public void reset(){

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				
				// Does nothing when findServers has not yet created the discovery object.
				if (mNetworkDiscovery != null){
					mNetworkDiscovery.reset();
				}
				return null;
			}
			
		};
		task.execute((Void)null);
	}

	/**
	 * release all the resource of Bonjour service
	 */
	public void releaseAll(){
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				
				if (mNetworkDiscovery != null){
					mNetworkDiscovery.close();
				}
				return null;
			}
			
		};
		task.execute((Void)null);
	}

}
