package com.norvavo.android.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.norvavo.android.Applause;
import com.norvavo.android.auth.AuthStorage;
import com.norvavo.android.common.AppInfo;
import com.norvavo.android.common.SessionInfo;
import com.norvavo.android.common.Tree;
import com.norvavo.android.conditions.Condition;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.inject.AppInjector;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.logic.AbstractClient;
import com.norvavo.android.messages.BaseMessage;
import com.norvavo.android.messages.CrashMessage;
import com.norvavo.android.messages.IssueMessage;
import com.norvavo.android.protocol.model.Bootstrap;
import com.norvavo.android.protocol.model.ConditionFilters;
import com.norvavo.android.protocol.model.Permission;
import com.norvavo.android.protocol.model.Version;
import com.norvavo.android.session.packet.Packet;
import com.norvavo.android.session.packet.PacketUploader;
import com.norvavo.android.util.Common;
import com.norvavo.android.util.Network;
import com.norvavo.android.util.Strings;

import ext.com.google.inject.Inject;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one session's key, bootstrap, logging configuration and storage. A key that starts with
 * SESSION_LOCAL_PREFIX was generated on the device, and such a session still has to log in before
 * its stored packets can be uploaded.
 */
public class Session {
	public final static String TAG = Session.class.getSimpleName();
	/**
	 * switchToOnlineMode checks this prefix to decide whether a login request is needed or only
	 * the offline flag has to be cleared.
	 */
	public final static String SESSION_LOCAL_PREFIX = "$local$";

	@Inject AppInfo appInfo;
	@Inject AuthStorage authStorage;
	@Inject Version version;
	AbstractClient client;
	PacketUploader packets;
	String sessionKey = null;
	Bootstrap bootstrap = null;
	ConditionFilters configuration = null;
	/**
	 * Both times start at construction, so the first 60-second upload window counts from when the
	 * session was created.
	 */
	long lastMessageTime = System.currentTimeMillis();
	long lastPostTime = System.currentTimeMillis();
	Storage storage = null;
	/**
	 * Starts offline; only switchToOnlineMode or a successful login response clears this flag.
	 */
	boolean offlineMode = true;
	TestCycle[] cycles;

	/**
	 * Create a session in offline mode with a locally generated key.
	 */
	public Session(AbstractClient client) {
		// init must run first because switchToOfflineMode generates the key that the SessionInfo
		// below is built with.
		this.init(client);
		switchToOfflineMode();

		SharedPreferences session = client.getContext().getSharedPreferences(
				"session", Context.MODE_PRIVATE);

		TestCycle tc = null;
		// A test cycle is restored only when one was saved; otherwise tc stays null.
		if (session.contains("testCycleId")) {
			tc = new TestCycle(session.getInt("testCycleId", 0),
					session.getString("testCycleName", ""));
		}

		SessionInfo si = new SessionInfo((String) null, sessionKey, null, tc);

		storage = new Storage(client.getContext(), si);
	}

	/**
	 * Create a session from an existing ID.
	 *
	 * The session tries to switch to online mode on a background thread.
	 */
	public Session(AbstractClient client, String sessionKey, TestCycle tc) {
		init(client);

		if (sessionKey == null)
			throw new IllegalArgumentException("Invalid session key.");

		this.sessionKey = sessionKey;

		storage = new Storage(client.getContext(), sessionKey, tc);
		// The bootstrap is read before the background thread starts, because that thread copies it
		// into the new SessionInfo.
		bootstrap = storage.getBootstrap();

		tryToStartInOnlineMode();
	}

	protected void init(AbstractClient client) {
		if (client == null) {
			throw new IllegalArgumentException("Client must not be null");
		}
		this.client = client;
		this.packets = new PacketUploader(new PacketSender(this));

        // Injection runs last, so appInfo, authStorage and version are set before any login
        // request.
        AppInjector.injectMembers(this);
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public boolean isInitialized() {
		return sessionKey != null;
	}

	public boolean isActive() {
		return this == client.getActiveSession();
	}

	/**
	 * Get bootstrap retrieved on login.
	 *
	 * @return null if not obtained yet.
	 */
	public Bootstrap getBootstrap() {
		return bootstrap;
	}

	/**
	 * Whether the received bootstrap allows logging; without a bootstrap,
	 * logging is allowed only in offline mode.
	 */
	public boolean canLog() {
		return bootstrap != null ? bootstrap.permission != Permission.DONT_LOG : isOffline();
	}

	public ConditionFilters getConfiguration() {
		return configuration;
	}

	/**
	 * Get Storage associated with this session.
	 */
	public Storage getStorage() {
		return storage;
	}

	/**
	 * Check if the session is in offline mode. In the offline mode all
	 * packets put with putMessage are stored in the directory but are NOT
	 * uploaded.
	 *
	 * @return true if the session is in offline mode, false otherwise.
	 */
	public synchronized boolean isOffline() {
		return offlineMode;
	}

	/**
	 * Work exclusively in offline mode. No packets are uploaded.
	 */
	public synchronized void switchToOfflineMode() {
		LibLog.v(TAG, "Switching to OFFLINE mode");
		offlineMode = true;

		// Generate unique sessionKey
		if (sessionKey == null)
			sessionKey = generateLocalSessionKey();
	}

	private String generateLocalSessionKey() {
		return SESSION_LOCAL_PREFIX + Strings.randomString();
	}

	/**
	 * Store the message in the Storage and upload a packet immediately if:
	 * <p/>
	 * <ul> <li>We received an IssueMessage (i.e. it is time to flush logs and
	 * anything else), or <li>More than one minute has passed since the last
	 * upload.
	 * </ul>
	 *
	 * @return true if the message was accepted, false if the session does not
	 *         allow logging.
	 * @throws IllegalStateException if the Storage or session are uninitialized.
	 * @throws IllegalArgumentException if message is {@code null}.
	 */
	public synchronized boolean putMessage(BaseMessage message) {
		// Permission is checked before the arguments, so a null message returns false instead of
		// throwing when logging is not allowed.
		if (!canLog())
			return false;

		if (sessionKey == null)
			throw new IllegalStateException("Session not yet initialized.");

		if (storage == null) {
			throw new IllegalStateException("Storage not available.");
		}

		if (message == null) {
			throw new IllegalArgumentException("Message cannot be null");
		}

		Packet packet = null;

		// Get only the data part of the message (without session)
		Tree data = message.asDataTree();
		String group = message.getGroup();

		// A message without a data tree stores nothing but can still cause a pending packet to be
		// queued.
		if (data != null) {

			// Put this tree into the full message with a message header
			Tree msg = message.asTree();
			msg.replaceTree("data", data);

			// Messages can have attachments, as files. Calculate these.
			String issueId = null;
			IssueMessage issue = null;

			if (group.equals("ISSUE") && message instanceof IssueMessage) {
				issue = (IssueMessage) message;

				// The issue id ties the stored attachments to this message and is created only
				// when there is at least one attachment.
				if (issue.getAttachmentCount() > 0) {
					issueId = Strings.randomString();
					msg.setValue("data/num_attachments",
							issue.getAttachmentCount());
					msg.setValue("data/issue_id", issueId);
				}

				// add rating if its greater than 0.
				addRatingToTree(msg, issue);
			}

			String msgtxt = msg.toMinifiedJSON();

			// Issues with attachments are stored together with their files.
			if (issueId == null) {
				packet = storage.storeMessage(msgtxt);
			} else {
				packet = storage.storeMessage(issueId, msgtxt,
						issue.getAttachments());
			}

			LibLog.v(TAG, "Stored message: " + msgtxt);
		}

		// Decide whether to upload the message right now (i.e. the packet would
		// be closed in the store).
		long currTime = System.currentTimeMillis();
		// An issue always posts. Otherwise, with lastPostTime at 0, a message at 59999 ms waits
		// and one at 60000 ms posts.
		boolean postImmediately = group.equals("ISSUE");
		postImmediately = postImmediately
				|| currTime - lastPostTime >= 60000L;

		// A packet returned by storeMessage is queued as is. Otherwise the next stored packet is
		// fetched only when a post is due, and only this path resets lastPostTime.
		if (packet == null && postImmediately) {
			LibLog.v(TAG, "Issue or more than "
					+ Long.toString(60L)
					+ " secs since last upload");
			packet = getPacket();
			lastPostTime = currTime;
		}

		// Queue the packet unless offline or the message is a crash.
		if (packet != null && !isOffline() && !(message instanceof CrashMessage) ) {
			packets.put(packet);
		}

		// Condition messages do not count as activity.
		if (!group.equals("CONDITION")) {
			lastMessageTime = System.currentTimeMillis();
		}

		return true;
	}

	void tryToStartInOnlineMode() {
		Thread switchOnlineThread = new Thread() {
			@Override
			public void run() {
				// The active session's storage supplies the second candidate for each value; this
				// session's own values are listed first.
				Storage active = client.getActiveSession().getStorage();
				TestCycle selectCycle = Common.pick(new TestCycle[] {
						storage.getTestCycle(), active.getTestCycle() });
				String condition = Common.pick(new String[] {
						storage.getInitialCondition(), active.getInitialCondition() });
				SessionInfo si = new SessionInfo(condition, sessionKey,
						bootstrap, selectCycle);
				storage.updateSessionInfo(si);
				switchToOnlineMode();
			}
		};

		// The thread name carries the session key, so concurrent login threads can be told apart.
		switchOnlineThread.setName("ApplauseLogin (" + sessionKey + ")");
		switchOnlineThread.start();
	}

	// Add rating attribute to tree if needed;
	// must be above 0
	void addRatingToTree(Tree msg, IssueMessage issue) {
		// A rating of zero or less is left out of the message.
		if (issue.getRating() > 0)
			msg.setValue("data/rating", issue.getRating());
	}

	/**
	 * Get the next packet to be uploaded.
	 */
	Packet getPacket() {
		return storage.nextPacket();
	}

	/**
	 * Login query procedure: - collect the initial condition - login the user
	 * with performLoginRequest (username, password and condition)
	 *
	 * <p/>
	 *
	 * If the procedure succeeds, the credentials and session info are saved
	 * and the session switches to online mode.
	 *
	 * @return logging result, never {@code null}
	 */
	public LoginResult login(String username, String password, double timestamp) {
		// The condition is collected once and used both for the request and for the saved session
		// info.
		Tree cond = Condition.getFullCondition(client.getContext());
		JSONObject rsp = performLoginRequest(timestamp, username, password,
				cond);
		LoginResult res = processLoginResponse(rsp);

		// Stored credentials are cleared and saved again only on success
		AuthStorage authStorage = AppInjector.getInstance(AuthStorage.class);
		// Stored credentials are removed on every result, so a failed login leaves none behind.
		authStorage.clean();

		LibLog.v(TAG, "Login result: " + res.toString());

		if (res == LoginResult.CANT_RUN) {
			// Delete the session's files
			discard();
			client.getSessionCleaner().clean(getSessionKey());
		} else if (res.isOK() || res == LoginResult.CANT_LOG) {
			// Credentials of the anonymous account are never stored.
			if (!"anonymous@vendor.example".equals(username)) {
				AuthStorage storage = AppInjector
						.getInstance(AuthStorage.class);
				storage.setAuth(username, password);
			}

			LibLog.v(TAG, "QaSession key: " + getSessionKey());

			SessionInfo sessionInfo = new SessionInfo(cond, getSessionKey(),
					bootstrap, storage.getTestCycle());
			storage.updateSessionInfo(sessionInfo);

			// Only the active session falls back to the default configuration when the server
			// could not be reached.
			if (isActive() && res == LoginResult.OFFLINE) {
				LibLog.d(TAG,
						"Offline session, using default logging configuration");
				configuration = ConditionFilters.getDefault();
			}

			// An OFFLINE result keeps the session offline.
			if (res == LoginResult.OK || res == LoginResult.CANT_LOG) {
				switchToOnlineMode();
			}
		}

		// CANT_LOG finalizes the login even for a session that is not active; OK does so only for
		// the active one.
		if ((isActive() && res == LoginResult.OK) || res == LoginResult.CANT_LOG) {
			client.finalizeLogin();
		}

		return res;
	}

	/**
	 * Put packets collected while the session was in the offline mode into the
	 * queue.
	 *
	 * A session with a local key logs in with stored credentials. If the
	 * credentials are rejected, it logs in as an anonymous user.
	 *
	 * If successful, the stored packets get the proper session key and are
	 * queued for upload.
	 */
	public synchronized void switchToOnlineMode() {
		LibLog.v(TAG, "Switching to ONLINE mode");
		// A server-issued key needs no login. A local key logs in with the stored credentials, and
		// a successful response replaces sessionKey.
		if (sessionKey != null && !sessionKey.startsWith(SESSION_LOCAL_PREFIX)) {
			offlineMode = false;
		} else if (storage != null) {

			JSONObject rsp = performLoginRequest(
					Common.getCurrentTimestamp(), authStorage.getUsername(),
					authStorage.getPassword(), storage.getInitialCondition());

			LoginResult context = processLoginResponse(rsp);

			// The login counts as failed while the session is still offline or not allowed to log.
			if (isOffline() || !canLog()) {
				// If login with stored credentials has failed, try as anonymous
				if (context == LoginResult.BAD_CREDENTIALS) {
					LibLog.v(TAG, "Could not log in with stored credentials; uploading as anonymous");

					JSONObject anonRsp = performLoginRequest(
							Common.getCurrentTimestamp(),
							"anonymous@vendor.example", "",
							storage.getInitialCondition());

					processLoginResponse(anonRsp);
					if (!(isOffline() || !canLog())) {
						// Storage is given the server-issued key only after the anonymous login
						// has succeeded.
						storage.changeSessionKey(sessionKey);
					}
				}
			} else {
				storage.changeSessionKey(sessionKey);
			}
		}

		// Every stored packet is queued, including those collected while offline.
		if (!(isOffline() || !canLog())) {
			List<Packet> packetFiles = storage.getPackets();
			if(packetFiles != null){
				for (Packet packetFile : packetFiles) {
					packets.put(packetFile);
				}
			}
		}
	}

	private LoginResult processLoginResponse(JSONObject rsp) {
		LibLog.v(TAG, "Processing login response");
		// A null response means the request could not be sent.
		if (rsp == null) {
			// We could not perform the request; switch to offline mode.
			LibLog.d(TAG, "No response from server found");
			switchToOfflineMode();
			return LoginResult.OFFLINE;
		} else {
			String status = getLoginResponseStatus(rsp);
			if (status.equals("INTERNAL_ERROR")) {
				switchToOfflineMode();
				return LoginResult.OFFLINE;
			} else {
				// Statuses that are not recognised as errors, including success, are parsed as a
				// successful response.
				LoginResult loginResult = checkForErronousLoginResult(status);
				if (loginResult != null) {
					return loginResult;
				} else {
					return processSuccessfulLoginResponse(rsp);
				}
			}
		}
	}

	private String getLoginResponseStatus(JSONObject rsp) {
		String status;
		try {
			status = rsp.getString("status");
		} catch (JSONException e) {
			status = "INTERNAL_ERROR";
			LibLog.v(TAG, "Server returned internal error.");
		}
		return status;
	}

	private LoginResult checkForErronousLoginResult(String status) {
		if (status.equals("BAD_REQUEST")) {
			LibLog.e(TAG, "Server returned BAD_REQUEST as login response status.");
			return LoginResult.OFFLINE;
		} else if (status.equals("BAD_CREDENTIALS")) {
			return LoginResult.BAD_CREDENTIALS;
		} else if (status.equals("BAD_APPLICATION")) {
			LibLog.e(TAG, "BAD_APPLICATION status received - invalid application.");
			return LoginResult.BAD_APPLICATION;
		} else if (status.equals("TOO_MANY_DEVICES")) {
			LibLog.e(TAG, "TOO_MANY_DEVICES status received - could not register new device with the application");
			return LoginResult.TOO_MANY_DEVICES;
		} else if (status.equals("APPLICATION_INACTIVE")) {
			LibLog.e(TAG, "APPLICATION_INACTIVE status received - application does not have billing plan set up");
			return LoginResult.APPLICATION_INACTIVE;
		} else if (status.equals("BAD_CONDITION")) {
			LibLog.e(TAG, "Server returned BAD_CONDITION as login response status.");
			return LoginResult.OFFLINE;
		} else if (status.equals("BAD_TIMESTAMP")) {
			LibLog.e(TAG, "Server returned BAD_TIMESTAMP as login response status.");
			return LoginResult.OFFLINE;
		} else if (status.equals("BAD_ENVIRONMENT")) {
			LibLog.e(TAG, "Server returned BAD_ENVIRONMENT as login response status.");
			// Login runs on a thread without a Looper, so the toast is shown from the main one.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							client.getContext(),
							"Your device has not been recognized. Consult https://sdk.vendor.example/ for more information.",
							Toast.LENGTH_SHORT).show();
				}
			});
			return LoginResult.OFFLINE;
		} else {
			return null;
		}
	}

	/**
	 * Read the bootstrap, configuration, session key and test cycles from a
	 * successful login response and switch to online mode.
	 *
	 * @return LoginResult, never {@code null}
	 */
	private LoginResult processSuccessfulLoginResponse(JSONObject rsp) {
		try {
			Bootstrap bs;
			ConditionFilters conf = null;

			JSONObject bsRsp = rsp.getJSONObject("bootstrap");
			bs = Bootstrap.fromJSONObject(bsRsp);
			// FULL maps to OK, DONT_LOG to CANT_LOG, and any other permission to CANT_RUN.
			LoginResult result = bs.permission == Permission.FULL ? LoginResult.OK
					: bs.permission == Permission.DONT_LOG ? LoginResult.CANT_LOG
							: LoginResult.CANT_RUN;

			// The configuration is optional; without it, conf stays null.
			JSONObject chain = bsRsp.optJSONObject("configuration");

			if (chain != null) {
				conf = ConditionFilters.fromJSONObject(chain);
			}

			// Without a session_key in the response, the current key is kept.
			String key = rsp.optString("session_key", sessionKey);

			try {

				// If the list is missing, cycles keeps its previous value. If an entry cannot be
				// read, the remaining slots of the new array stay null.
				JSONArray cycles = rsp.getJSONArray("ut_test_cycles");

				this.cycles = new TestCycle[cycles.length()];

				for (int i = 0; i < cycles.length(); i++) {
					this.cycles[i] = new TestCycle(cycles
							.getJSONObject(i)
							.getInt("id"),
							cycles.getJSONObject(i)
									.getString("name"));
				}

			} catch (Exception e) {
			}

			// Fields are assigned only after the required parts have been parsed, so a
			// JSONException leaves the previous bootstrap, configuration and key in place.
			bootstrap = bs;
			configuration = conf;
			sessionKey = key;

			// The flag is written under the same lock that isOffline and switchToOfflineMode use.
			synchronized (this) {
				offlineMode = false;
			}

			return result;
		} catch (JSONException e) {
			LibLog.d(TAG, "Invalid server response during login.");
			switchToOfflineMode();
			return LoginResult.OFFLINE;
		}
	}

	private JSONObject performLoginRequest(double timestamp,
			String username, String password, Tree condition) {
		return performLoginRequest(timestamp, username, password,
				condition.toMinifiedJSON());
	}

	private JSONObject performLoginRequest(double timestamp,
			String username, String password, String condition) {
		JSONObject rsp = null;
		LibLog.v(TAG, "Logging to Applause with email " + username
				+ ", API key=" + appInfo.getApiKey());

		Log.e("initial condition", condition);

		Applause.Mode mode = AppInjector.getInstance(Configuration.class).mode;
		Tree message = new Tree();

		message.attachTree("library_version", version.toTree());
		message.setValue("mode", mode == Applause.Mode.QA ? "QA_MODE" : "MARKET_MODE");
		message.setValue("application_key", appInfo.getApiKey());
		message.setValue("app_platform_id", client.getContext().getPackageName());
		message.attachTree("application_version", appInfo.getVersion().toTree());
		// The quoted placeholder is replaced by the raw condition text, for example
		// "initial_condition":"#INITIAL_CONDITION#" becomes "initial_condition":{...}, so the
		// condition must itself be valid JSON.
		message.setValue("initial_condition", "#INITIAL_CONDITION#");
		message.setValue("timestamp", timestamp);

		try {
			// The initial condition is already JSON, so it replaces the
			// quoted placeholder as is.

			rsp = Network.sendRequest("device/login", message.toMinifiedJSON().replace(
					"\"#INITIAL_CONDITION#\"", condition), username,
					password == null ? "" : password);
		} catch (IOException e) {
			// On an IOException the method returns null, which processLoginResponse maps to
			// OFFLINE.
			Log.w(TAG, e.getMessage() != null ? e.getMessage()
					: "network:send request failed");
		}

		return rsp;
	}

	public TestCycle[] getCycles() {
		return cycles;
	}

	/**
	 * Deletes only the packet files; a failed deletion is logged and the loop continues.
	 */
	public void discard() {
		LibLog.d(TAG, "Discarding session " + getSessionKey());
		List<Packet> packetFiles = storage.getPackets();
        for (Packet p : packetFiles) {
            if (!p.delete())
                LibLog.w(TAG, "Failed to delete packet " + p.name());
        }
	}

}
