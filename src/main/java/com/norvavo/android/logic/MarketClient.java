/*
 * Runs logging through one active session. The constructor creates it and adds it to the inherited
 * sessions list, and login is delegated to LoginHandler. finalizeLogin then hooks the session's
 * condition filters, uploads crashed sessions from storage when online, and cleans completed ones.
 * Logs and conditions are only queued on the active session: putLog drops them when the session
 * can't log, while putCondition throws. onNetworkConnection switches an offline session online and
 * retries the upload, and finish unhooks conditions and drops every session.
 */
package com.norvavo.android.logic;

import com.norvavo.android.common.DebugInfo;
import com.norvavo.android.common.Tree;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.messages.ConditionMessage;
import com.norvavo.android.messages.LogMessage;
import com.norvavo.android.protocol.model.ConditionFilters;
import com.norvavo.android.protocol.model.Version;
import com.norvavo.android.session.LoginHandler;
import com.norvavo.android.session.Session;
import com.norvavo.android.session.Storage;
import com.norvavo.android.util.Common;

import java.util.HashMap;
import java.util.Map;

public class MarketClient extends AbstractClient {

	private static final String TAG = "ApplauseClient";

	/**
	 * Set by the constructor and nulled only by finish(); after that, putLog and
	 * reportConditionChange return early and putCondition throws.
	 */
	private Session activeSession;

	LoginHandler loginHandler = new LoginHandler(this);

	public MarketClient() {
		// sole constructor
		Session session = new Session(this);
		sessions.add(session);
		activeSession = session;
	}

	@Override
	public Session getActiveSession() {
		return activeSession;
	}

	@Override
	public void scheduleLogin(String apiKey,Version appVersion,long delay) {
		// The apiKey, appVersion and delay arguments are not used; the key and version come from
		// appInfo, with a fixed e-mail and an empty third argument.
		loginHandler.login(activeSession,
				"anonymous@sdk.example",
				"",
				appInfo.getApiKey(), appInfo.getVersion());
	}

	@Override
	public void finalizeLogin() {
		// Nothing is hooked, uploaded or cleaned unless the active session is able to log.
		if (activeSession != null && activeSession.canLog()) {

			// Each configured filter is hooked into the watcher; a missing watcher, configuration
			// or filter list skips hooking entirely.
			if (conditionWatcher != null && activeSession.getConfiguration() != null
					&& activeSession.getConfiguration().getConditionFilter() != null) {
				for (ConditionFilters.Filter filter : activeSession.getConfiguration().getConditionFilter()) {
					conditionWatcher.hook(filter);
				}
			}
			// Stored sessions are uploaded only while the active session is online, but completed
			// sessions are cleaned either way.
			if (!activeSession.isOffline()) {
				uploadStoredSessions();
			}
			cleanCompletedSessions();
		}
	}

	/**
	 * Synchronized, so concurrent calls from finalizeLogin and onNetworkConnection can't both add
	 * a session for the same key. Keys already tracked are collected first; e.g. with A active and
	 * storage listing A and B, A is skipped, B gets a new Session, and a second call finds B in
	 * the map and adds nothing.
	 */
	public synchronized void uploadStoredSessions() {
		Map<String, Session> ss = new HashMap<String, Session>();
		for(Session s : sessions){
			ss.put(s.getSessionKey(), s);
		}
		for (String key : Storage.listCrashedSessions(context)) {
			if(activeSession!=null && key.equals(activeSession.getSessionKey()))
				continue;
			if(!ss.containsKey(key)){
				// A crashed session is rebuilt from its key with no test cycle and switched online
				// right away.
				Session session = new Session(MarketClient.this, key, null);
				sessions.add(session);
				session.switchToOnlineMode();
				LibLog.d(TAG, "Starting upload of offline session " + key);
			}
			

		}
	}

	@Override
	public synchronized void finish() {
		LibLog.v(TAG, "Finishing work for Applause client");
		// Unhooking only happens if a configuration was ever loaded into the active session.
		if (activeSession != null && activeSession.getConfiguration() != null
				&& conditionWatcher != null) {
			conditionWatcher.unhookAll();
		}
		// After this every session reference is gone, so later calls see a null activeSession.
		sessions.remove(activeSession);
		activeSession = null;
		sessions.clear();
		LibLog.d(TAG, "Finished work for Applause client");
	}

	/**
	 * With activeSession null (after finish) every completed key is cleaned; otherwise the active
	 * key is spared.
	 */
	void cleanCompletedSessions() {
		// remove all sessions but the active one
		for (String key : Storage.listCompletedSessions(context)) {
			if (activeSession == null || !key.equals(activeSession.getSessionKey())) {
				sessionCleaner.clean(key);
			}
		}
	}

	@Override
	public void reportConditionChange(Tree data, ConditionFilters.Filter filter) {
		// Conditions are ignored until the session is initialized; a null filter bypasses the
		// configured-filter membership check.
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
		// Only an initialized, offline session is switched; the stored-session upload runs
		// regardless.
		if (activeSession != null && activeSession.isInitialized() && activeSession.isOffline()) {
			LibLog.d(TAG, "Active session switching to online mode");
			activeSession.switchToOnlineMode();
			if (!activeSession.canLog()) {
				LibLog.v(TAG, "Active session found out to be unable to log");
			}
		}
		uploadStoredSessions();
	}

	@Override
	public void putLog(double timestamp, String level, String message, String tag, DebugInfo debugInfo) {
		if (activeSession == null || !activeSession.canLog()) {
			return;
		}

		LogMessage logMessage = new LogMessage();
		logMessage.setTimestamp(timestamp);
		logMessage.setLevel(level);
		logMessage.setMessage(message);
		logMessage.setTag(tag);

		// Below WARNING the debug info is rebuilt from file, line and function alone; a level that
		// isLevelAtLeast rates at WARNING or higher keeps the caller's instance.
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
		// Unlike putLog, a missing session or null data raises an exception instead of being
		// dropped.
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
