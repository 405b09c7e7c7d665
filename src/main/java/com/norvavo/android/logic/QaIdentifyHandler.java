/*
 * Sends the identify request on a new background thread and delivers the parsed response to
 * registered listeners through the injected UI Handler. Listeners are held by weak references, so
 * one reachable only from this list can be collected; cleared references are pruned during
 * dispatch. On ApiException no listener is called and the list is emptied.
 */
package com.norvavo.android.logic;

import android.os.Handler;

import com.norvavo.android.protocol.ApiInterface;
import com.norvavo.android.protocol.identify.IdentifyRequest;
import com.norvavo.android.protocol.identify.IdentifyResponse;

import ext.com.google.inject.Inject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class QaIdentifyHandler implements Runnable {
	private static final String TAG = QaIdentifyHandler.class.getSimpleName();

	@Inject
	ApiInterface apiInterface;

	@Inject
	IdentifyRequest identifyRequest;

	@Inject
	Handler uiHandler;

	public interface OnIdentifyFinishedListener {
		public void onIdentifyFinished(IdentifyResponse response);
	}

	List<WeakReference<OnIdentifyFinishedListener>> identifyFinishedListeners = new ArrayList<WeakReference<OnIdentifyFinishedListener>>();

	public void addOnIdentifyFinishedListener(OnIdentifyFinishedListener ifl) {
		identifyFinishedListeners.add(new WeakReference<OnIdentifyFinishedListener>(ifl));
	}

	/**
	 * Tell the handler to perform identify call
	 */
	public void identify() {
		// Each call starts a separate thread, so overlapping calls each dispatch their own
		// response.
		Thread identifyThread = new Thread(this);
		identifyThread.setName("ApplauseIdentify");
		identifyThread.start();
	}

	/**
	 * Run this in worker thread!
	 */
	@Override
	public void run() {
		String request = identifyRequest.toJson();

		try {
			JSONObject jsonResponse = apiInterface.identify(request);
			IdentifyResponse response = IdentifyResponse.fromJson(jsonResponse);
			dispatchIdentifyFinished(response);
		} catch (ApiInterface.ApiException e) {
			// Failure drops every registered listener, so they must register again before another
			// identify.
			identifyFinishedListeners.clear();
		}
	}

	private void dispatchIdentifyFinished(final IdentifyResponse response) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				Iterator<WeakReference<OnIdentifyFinishedListener>> it = identifyFinishedListeners
						.iterator();
				while (it.hasNext()) {
					// A null referent means the listener was collected; it is removed through the
					// iterator to avoid concurrent modification.
					OnIdentifyFinishedListener ifl = it.next().get();
					if (ifl != null) {
						ifl.onIdentifyFinished(response);
					} else {
						it.remove();
					}
				}
			}
		});
	}

}
