/*
 * Runs the QA client: one active session plus test cycles and user notifications. The constructor
 * adds a shake listener to ShakeDetector and disables detection, then creates the active session
 * and a main-looper Handler. scheduleLogin starts an asynchronous identify call whose result goes
 * to the injected IdentifyFinishedListener. finalizeLogin then picks or asks for a test cycle,
 * uploads stored sessions when online, cleans completed ones and hooks condition filters. Each
 * stored session keeps its test cycle in a testCycle file inside its directory. notifier is set
 * only by createLoginNotification, so finish and reportCrash rely on scheduleLogin having run
 * first.
 */
package com.norvavo.android.logic;

import android.Manifest.permission;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norvavo.android.Applause;
import com.norvavo.android.R;
import com.norvavo.android.common.DebugInfo;
import com.norvavo.android.common.Tree;
import com.norvavo.android.dialog.TestCycleDialog;
import com.norvavo.android.inject.AppInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.messages.ConditionMessage;
import com.norvavo.android.messages.LogMessage;
import com.norvavo.android.protocol.model.ConditionFilters;
import com.norvavo.android.protocol.model.Version;
import com.norvavo.android.session.Session;
import com.norvavo.android.session.Storage;
import com.norvavo.android.session.TestCycle;
import com.norvavo.android.ui.util.Notifier;
import com.norvavo.android.util.Common;
import com.norvavo.android.util.DeviceShakenListener;
import com.norvavo.android.util.ShakeDetector;

import ext.com.google.inject.Inject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QaClient extends AbstractClient {

	private static final String TAG = "ApplauseClient";

	@Inject
	ShakeDetector shakeDetector;

	@Inject
	IdentifyFinishedListener identifyFinishedListener;

	private Session activeSession;
	private final Handler uiHandler;
	private Notifier notifier;
	/**
	 * Name of the file, inside each stored session's directory, that holds its test cycle.
	 */
	private static final String TEST_CYCLE = "testCycle";

	public QaClient() {
		// register to receive info about device shaken
		DeviceShakenListener deviceShakenListener = new DeviceShakenListener(context);
		shakeDetector.addOnDeviceShakenListener(deviceShakenListener);
		shakeDetector.disable();

		Session session = new Session(this);
		sessions.add(session);
		activeSession = session;

		// Bound to the main looper so dialogs posted from finalizeLogin run on the UI thread.
		uiHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public Session getActiveSession() {
		return activeSession;
	}

	/**
	 * Fetches the Notifier once; later calls keep the first instance.
	 */
	public void createLoginNotification() {
		if (notifier == null) {
			notifier = AppInjector.getInstance(Notifier.class);
		}
	}

	@Override
	public void scheduleLogin(String apiKey,Version appVersion,long delay) {
		// The listener is registered before identify() starts, since the result arrives
		// asynchronously on another thread.
		QaIdentifyHandler identifyHandler = AppInjector.getInstance(QaIdentifyHandler.class);
		// The handler holds listeners only weakly, so this field is what keeps the listener
		// reachable.
		identifyHandler.addOnIdentifyFinishedListener(identifyFinishedListener);

		// The permission result is only logged; identify runs whether or not INTERNET is granted.
		int res = context.checkCallingOrSelfPermission(permission.INTERNET);

		if (res != PackageManager.PERMISSION_GRANTED) {
			LibLog.d(TAG, "Application has NO INTERNET PERMISSION");
		} else {
			LibLog.d(TAG, "Application has internet permission");
		}
		
		createLoginNotification();

		// Returns at once because identify runs on its own thread; the toast is shown before any
		// result arrives.
		identifyHandler.identify();

		// Toast to inform user that this is first run of product
		Toast.makeText(context, R.string.applause_toast_first_run, Toast.LENGTH_LONG).show();
	}

	@Override
	public void finalizeLogin() {
		if (activeSession == null || !activeSession.canLog()) {
			return;
		}
		// Null cycles only warn, exactly one is stored automatically, and any other count, an
		// empty array included, opens the selection dialog.
		if (configuration.withUTest) {
			final TestCycle[] testCycles = activeSession.getCycles();
			if (testCycles == null) {
				LibLog.w(TAG, "No test cycles were found for this application.");
			} else if (testCycles.length == 1) {
				// The single cycle is written through the storage of Applause.getClient()'s active
				// session, then the session info is passed back to updateSessionInfo.
				Storage sessionFolder = Applause.getClient().getActiveSession().getStorage();
				sessionFolder.setTestCycle(testCycles[0]);
				sessionFolder.updateSessionInfo(sessionFolder.getSessionInfo());
				LibLog.w(TAG, "Test cycle was selected automatically.");
			} else {
				// testCycles is final so the posted Runnable can capture it; the dialog is built
				// on the main thread with the application context.
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						TestCycleDialog cycleDialog = new TestCycleDialog(
								getContext().getApplicationContext(), testCycles);
						cycleDialog.show();
					}
				});
			}
		}

		if (!activeSession.isOffline()) {
			uploadStoredSessions();
		}

		cleanCompletedSessions();

		if (conditionWatcher != null && activeSession.getConfiguration() != null
				&& activeSession.getConfiguration().getConditionFilter() != null) {
			for (ConditionFilters.Filter filter : activeSession.getConfiguration().getConditionFilter()) {
				conditionWatcher.hook(filter);
			}
		}
	}

	/**
	 * Iterates over a snapshot of sessions to build the key map, then adds one Session per stored
	 * key that is neither active nor already tracked. Unlike crashed sessions in the market
	 * client, these are added without being switched online here.
	 */
	public synchronized void uploadStoredSessions() {
		Map<String, Session> ss = new HashMap<String, Session>();
		List<Session> s2 = new ArrayList<Session> (sessions);
		for(Session s : s2){
			ss.put(s.getSessionKey(), s);
		}
		for (String key : Storage.listCurrentSessions(context)) {
			if(activeSession!=null && key.equals(activeSession.getSessionKey()))
				continue;
			// Each stored key is treated as the session directory path.
			File sessionDir = new File(key);
			File sessionTestCycleFile = new File(sessionDir, TEST_CYCLE);
			TestCycle testCycle = null;

			// Read from file test cycle for the session, if file is present
			DataInputStream dataInputStream = null;
			try {
				// The file holds an int followed by a DataOutput-style UTF string, passed in that
				// order to TestCycle; a missing or short file leaves testCycle null.
				dataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(
						sessionTestCycleFile)));
				testCycle = new TestCycle(dataInputStream.readInt(), dataInputStream.readUTF());
				dataInputStream.close();
			} catch (FileNotFoundException e) {
				LibLog.i(TAG, "testcycle file not found");
			} catch (IOException e) {
				LibLog.i(TAG, "failed to read testcycle file");
			} finally {
				if (dataInputStream != null) {
					try {
						dataInputStream.close();
					} catch (IOException e) {
						LibLog.i(TAG, "failed to close testcycle file");
					}
				}
			}
			if (!ss.containsKey(key)) {
				// For keys already tracked the test cycle read above is discarded.
				sessions.add(new Session(QaClient.this, key, testCycle));
				LibLog.d(TAG, "Starting upload of offline session " + key);
			}
		}
	}

	@Override
	public synchronized void finish() {
		LibLog.v(TAG, "Finishing work for Applause client");
		// notifier must already be set by createLoginNotification.
		notifier.clearNotifications();
		if (activeSession != null && activeSession.getConfiguration() != null
				&& conditionWatcher != null) {
			conditionWatcher.unhookAll();
		}
		// Removal then clear leaves sessions empty and activeSession null.
		sessions.remove(activeSession);
		activeSession = null;
		sessions.clear();
		LibLog.d(TAG, "Finished work for Applause client");
	}

	/**
	 * With activeSession null every completed key is cleaned; otherwise the active key is kept.
	 */
	public void cleanCompletedSessions() {
		// remove all sessions but the active one
		for (String key : Storage.listCompletedSessions(context)) {
			if (activeSession == null || !key.equals(activeSession.getSessionKey())) {
				sessionCleaner.clean(key);
			}
		}
	}

	@Override
	public void reportConditionChange(Tree data, ConditionFilters.Filter filter) {
		// Initialization is checked first, so a null filter skips the membership check and the
		// condition is queued.
		if (activeSession == null
				|| !activeSession.isInitialized()
				|| (filter != null && !activeSession.getConfiguration().getConditionFilter()
						.contains(filter))) {
			return;
		}
		double timestamp = Common.getCurrentTimestamp();
		putCondition(timestamp, data);
	}

	@Override
	public void onNetworkConnection() {
		LibLog.i(TAG, "Applause detected network connection.");
		if (activeSession != null && activeSession.isInitialized() && activeSession.isOffline()) {
			LibLog.d(TAG, "Active session switching to online mode");
			activeSession.switchToOnlineMode();
			// A session that still can't log after going online has its notifications cleared.
			if (!activeSession.canLog()) {
				LibLog.v(TAG, "Active session found out to be unable to log");
				notifier.clearNotifications();
			}
		}
		uploadStoredSessions();
	}

	@Override
	public void reportCrash(Throwable ex) {
		// The crash is reported through the superclass before notifications are cleared; notifier
		// must exist.
		super.reportCrash(ex);
		notifier.clearNotifications();
	}

	@Override
	public void putLog(double timestamp, String level, String message, String tag,
			DebugInfo debugInfo) {
		if (activeSession == null || !activeSession.canLog()) {
			return;
		}

		LogMessage logMessage = new LogMessage();
		logMessage.setTimestamp(timestamp);
		logMessage.setLevel(level);
		logMessage.setMessage(message);
		logMessage.setTag(tag);

		// Debug info below WARNING is replaced by a copy holding only file, line and function.
		if (debugInfo != null) {
			DebugInfo di = debugInfo;
			if (!ConditionFilters.isLevelAtLeast(level, "WARNING")) {
				di = new DebugInfo(di.getFile(), di.getLine(), di.getFunction());
			}
			logMessage.setDebugInfo(di);
		}

		activeSession.putMessage(logMessage);
	}

	/**
	 * Add a message to the queue.
	 * 
	 * @param timestamp
	 *            unix timestamp of the condition
	 * @param data
	 *            condition data
	 */
	public void putCondition(double timestamp, Tree data) {
		// Throws rather than dropping, unlike putLog.
		if (activeSession == null) {
			throw new IllegalStateException("No active session.");
		}
		if (data == null) {
			throw new IllegalArgumentException("Condition data cannot be null.");
		}

		ConditionMessage conditionMessage = new ConditionMessage(data);
		conditionMessage.setTimestamp(timestamp);

		activeSession.putMessage(conditionMessage);
	}

}
