package com.norvavo.android.session;

import android.content.Context;

import com.norvavo.android.common.SessionInfo;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.protocol.model.Bootstrap;
import com.norvavo.android.session.packet.FilePacket;
import com.norvavo.android.session.packet.Packet;
import com.norvavo.android.util.Files;
import com.norvavo.android.util.Strings;
import com.norvavo.android.variant.Constants;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-session storage for information about the session that is serialized to the file system.
 */
public class Storage {

  public static final String TAG = Storage.class.getSimpleName();

  public static final String SESSIONS_DIR = "applause_sessions";

  public static final String MESSAGES_PREFIX = "messages";
  public static final String LOGIN_DATA_FILE = "login_data";
  public static final String INITIAL_CONDITION_FILE = "initial_condition";
  public static final String BOOTSTRAP_FILE = "bootstrap";
  public static final String CRASH_FILE = "has_crash";

  Context context;
  private SessionInfo sessionInfo;
  private File storageDirectory = null;
  private File currentPacketFile = null;
  private OutputStreamWriter currentPacketWriter = null;
  private long currentPacketSize = 0L;
  private TestCycle testCycle;

  /**
   * Creates a new storage object using the provided session's
   * initial data. This constructor creates a new folder.
   *
   * @param sessionInfo Associated session's info. Must not be NULL.
   */
  public Storage(Context context, SessionInfo sessionInfo) {
    if (sessionInfo == null) {
      throw new IllegalArgumentException("QaSession info must not be null");
    }

    LibLog.v(TAG, "Creating storage object for new session " + sessionInfo.getSessionKey());
    this.context = context;
    this.testCycle = sessionInfo.getTestCycle();
    updateSessionInfo(sessionInfo);
  }

  /**
   * Creates a new storage object for a stored session. It uses the
   * session's storage directory (creating it if missing) and loads
   * the stored data into memory.
   *
   * @param sessionKey The session's key.
   */
  public Storage(Context context, String sessionKey, TestCycle testCycle) {
    this.testCycle = testCycle;
    LibLog.v(TAG, "Creating storage object for stored session " + sessionKey);
    this.context = context;
    // Placeholder info carrying only the key and test cycle, so ensureDirectory and the read
    // fallbacks have something to use; readData replaces it.
    this.sessionInfo = new SessionInfo();
    getSessionInfo().setSessionKey(sessionKey);
    getSessionInfo().setTestCycle(testCycle);
    ensureDirectory(sessionKey);
    readData();
  }

  /**
   * Returns the initial condition of this session.
   *
   * @return This session's initial condition. Can be null.
   */
  public String getInitialCondition() {
    return getSessionInfo() == null ? null : getSessionInfo().getInitialCondition();
  }

  /**
   * Returns the bootstrap of this session.
   *
   * @return This session's bootstrap. Can be null.
   */
  public Bootstrap getBootstrap() {
    return getSessionInfo() == null ? null : getSessionInfo().getBootstrap();
  }

  public void updateSessionInfo(SessionInfo sessionInfo) {
    if (sessionInfo == null) {
      throw new IllegalArgumentException("New session info must not be null");
    }

    // A blank info with no key makes changeSessionKey skip ensuring a directory for the old key.
    // Only an already set storageDirectory is renamed; otherwise a fresh folder for the new key is
    // created.
    this.sessionInfo = new SessionInfo();

    changeSessionKey(sessionInfo.getSessionKey());

    // The caller's object replaces the blank one only after the directory exists, so saveData
    // writes into the folder named by the new key.
    this.sessionInfo = sessionInfo;
    saveData();
  }

  /**
   * Creates a new directory for the current session
   * if not yet existing
   *
   * @param sessionKey The current session's unique key. To be used as folder name.
   */
  private void ensureDirectory(String sessionKey) {
    if (this.storageDirectory == null) {
      getSessionInfo().setSessionKey(sessionKey);

      File sessionsFolder = new File(context.getFilesDir(), SESSIONS_DIR);
      this.storageDirectory = new File(sessionsFolder, sessionKey);

      if (!this.storageDirectory.mkdirs()) {
        LibLog.d(TAG, "Failed to create storage directory " + this.storageDirectory.getAbsolutePath() + "; might already exist");
      } else {
        LibLog.v(TAG, "Created storage directory " + this.storageDirectory.getAbsolutePath());
      }
    }
  }

  private void readData() {
    // All three reads run before sessionInfo is replaced, because their fallbacks read the
    // placeholder info built by the constructor.
    TestCycle testCycle = readTestCycle();
    String initialCondition = readInitialCondition();
    Bootstrap bootstrap = readBootstrap();
    this.sessionInfo = new SessionInfo(initialCondition, getSessionInfo().getSessionKey(), bootstrap, testCycle);
  }

  private TestCycle readTestCycle() {
    File loginDataFile = new File(this.storageDirectory, LOGIN_DATA_FILE);
    String[] loginData = Files.readLines(loginDataFile);

    if (loginData != null && loginData.length > 0) {
      try {
        // Also stored in the field, so getTestCycle reflects what was loaded from disk.
        this.testCycle = new TestCycle(Integer.parseInt(loginData[1]), loginData[2]);
      } catch (Exception e) {
        this.testCycle = getSessionInfo().getTestCycle();
      }
    } else {
      LibLog.w(TAG, "Could not read login data for session " + getSessionInfo().getSessionKey());
      this.testCycle = getSessionInfo().getTestCycle();
    }

    return this.testCycle;
  }

  private String readInitialCondition() {
    File file = new File(this.storageDirectory, INITIAL_CONDITION_FILE);
    String initialCondition = Files.readFile(file, 0L);

    if (initialCondition == null) {
      LibLog.w(TAG, "Could not read initial condition for session " + getSessionInfo().getSessionKey());
      initialCondition = getSessionInfo().getInitialCondition();
    }

    return initialCondition;
  }

  Bootstrap readBootstrap() {
    File file = new File(this.storageDirectory, BOOTSTRAP_FILE);
    String bootstrapJson = Files.readFile(file, 0L);

    Bootstrap bootstrap;

    try {
      // A missing file and malformed JSON both end in the catch, so a stored session always gets
      // Bootstrap.getDefault() instead of failing to load.
      JSONObject jsonObject = new JSONObject(bootstrapJson);
      bootstrap = Bootstrap.fromJSONObject(jsonObject);
    } catch (JSONException | NullPointerException e) {
      bootstrap = Bootstrap.getDefault();
    }

    return bootstrap;
  }

  private void saveData() {
    saveInitialCondition();
    saveBootstrap();
  }

  private void saveInitialCondition() {
    // A null condition writes nothing, so an earlier file stays on disk unchanged.
    if (getSessionInfo().getInitialCondition() != null) {
      try {
        // append=false replaces the previous content; the finally closes the writer even when the
        // write fails.
        FileWriter fw = new FileWriter(new File(this.storageDirectory, INITIAL_CONDITION_FILE), false);
        try {
          fw.write(getSessionInfo().getInitialCondition());
        } finally {
          fw.close();
        }
      } catch (IOException e) {
        LibLog.e(TAG, "Could not write initial condition to file.");
      }
    }
  }

  private void saveBootstrap() {
    if (getSessionInfo().getBootstrap() != null) {
      try {
        FileWriter fw = new FileWriter(new File(this.storageDirectory, BOOTSTRAP_FILE), false);
        try {
          Bootstrap bs = getSessionInfo().getBootstrap();
          fw.write(bs.toJson().toString());
        } finally {
          fw.close();
        }
      } catch (IOException e) {
        LibLog.e(TAG, "Could not write bootstrap to file.");
      }
    }
  }

  /**
   * Changes the storage's session key and renames the session's
   * storage directory accordingly.
   *
   * @param sessionKey The session's new unique key.
   */
  public void changeSessionKey(String sessionKey) {
    LibLog.v(TAG, "Changing session key from " +
        (getSessionInfo().getSessionKey() != null ? getSessionInfo().getSessionKey() : "<none>")
        + " to " + sessionKey);
    if (sessionKey == null || sessionKey.length() == 0) {
      throw new IllegalArgumentException("QaSession key must not be null or empty.");
    }

    // Pins storageDirectory to the old key's folder so there is a directory to rename.
    if (getSessionInfo().getSessionKey() != null) {
      ensureDirectory(getSessionInfo().getSessionKey());
    }

    // The key is updated before the rename, so later logs and lookups already report the new key
    // even if the rename fails.
    getSessionInfo().setSessionKey(sessionKey);

    // try renaming folder
    if (this.storageDirectory != null) {
      if (!this.storageDirectory.renameTo(new File(this.storageDirectory.getParentFile(), sessionKey))) {
        LibLog.e(TAG, "Could not rename storage directory for session with (new) key=" + sessionKey);
      }
    }

    // recreate folder with the new name if didn't exist
    this.storageDirectory = null;
    ensureDirectory(sessionKey);

    LibLog.v(TAG, "QaSession key changed to " + getSessionInfo().getSessionKey());
  }

  /**
   * Updates the currently active session's crash flag, and
   * removes or creates an appropriate indicator file in the
   * session's storage directory.
   *
   * @param hasCrashed Flag denoting whether this session crashed.
   */
  public void setCrashFlag(boolean hasCrashed) {
    if (this.storageDirectory == null) {
      throw new IllegalStateException("No storage directory");
    }

    final File crashFile = new File(this.storageDirectory, CRASH_FILE);
    final boolean crashFileExist = crashFile.exists();

    // The file is touched only when the flag and the file disagree, so repeated calls are no-ops.
    if (hasCrashed && !crashFileExist) {
      createCrashFile(crashFile);
    } else if (!hasCrashed && crashFileExist) {
      deleteCrashFile(crashFile);
    }
  }

  private void createCrashFile(final File crashFile) {
    try {
      if (!crashFile.createNewFile()) {
        LibLog.w(TAG, "Failed to flag the session " + getSessionInfo().getSessionKey() + " as crashed");
      }
    } catch (IOException e) {
      LibLog.w(TAG, "Failed to flag the session " + getSessionInfo().getSessionKey() + " as crashed");
    }
  }

  private void deleteCrashFile(final File crashFile) {
    if (!crashFile.delete()) {
      LibLog.w(TAG, "Failed to remove the crash flag from session " + getSessionInfo().getSessionKey());
    }
  }

  /**
   * Stores the provided message to the current packet of this session.
   * Creates a new packet if this one is not yet existing.
   *
   * @param message Message to be stored.
   * @return The previous packet if it was closed for being full, so that
   * it can be queued; null otherwise.
   */
  public Packet storeMessage(String message) {
    return storeMessage(null, message, null);
  }

  /**
   * Stores the provided message to the current packet of this session.
   * Creates a new packet if this one is not yet existing. Also moves
   * the given attachments to the session's storage directory.
   *
   * @param messageId   Id of the message the attachments belong to.
   * @param message     Message to be stored.
   * @param attachments Attachments to be moved, or null if there are none.
   * @return The previous packet if it was closed for being full, so that
   * it can be queued; null otherwise.
   */
  public Packet storeMessage(String messageId, String message, List<Attachment> attachments) {
    File packetToUpload = null;
    // Size is counted in chars of message plus one separator each, not bytes. Rotation is checked
    // before writing, so a message never straddles two packets: with a limit of 100, size 95 and a
    // 5-char message give 95 + 5 >= 100, so the old packet is closed and the message starts a new
    // one.
    if (this.currentPacketFile != null && currentPacketSize + message.length() >= Constants.MAX_MESSAGES_SIZE) {
      packetToUpload = this.currentPacketFile;
      closePacket();
    }

    ensurePacket();

    if (this.currentPacketWriter != null) {
      writeMessageContent(message);
    }

    if (attachments != null) {
      moveMessageAttachments(messageId, attachments);
    }
    return packetToUpload == null ? null : new FilePacket(packetToUpload);
  }

  private void writeMessageContent(String message) {
    try {
      this.currentPacketWriter.write(message);
      this.currentPacketWriter.write(",");
      // Flushed per message so the packet file on disk holds every message written so far. The
      // size grows only when the write did not throw.
      this.currentPacketWriter.flush();

      this.currentPacketSize += message.length() + 1;
    } catch (IOException e) {
      LibLog.e(TAG, "Could not write message to packet.");
    }
  }

  private void moveMessageAttachments(String messageId, List<Attachment> attachments) {
    for (int i = 0; i < attachments.size(); i++) {
      Attachment attachment = attachments.get(i);
      attachment.moveToDirectory(this.storageDirectory, i, messageId);
    }
  }

  /**
   * Closes and returns the current packet of this storage.
   *
   * @return The current packet to be sent, or null if it is empty.
   */
  public Packet nextPacket() {
    // May open a new empty packet file. When nothing has been written, it stays open and is reused
    // by the next message rather than returned.
    ensurePacket();

    if (this.currentPacketSize == 0L) {
      return null;
    }

    File packet = this.currentPacketFile;
    closePacket();

    LibLog.v(TAG, "Closing message packet " + packet.getName());

    return new FilePacket(packet);
  }

  private void ensurePacket() {
    if (this.currentPacketFile == null) {
      String randomString = Strings.randomString();
      File packet = new File(this.storageDirectory, MESSAGES_PREFIX + "_" + randomString);

      LibLog.v(TAG, "Starting new package file " + packet.getName());

      FileWriter fw;
      try {
        // A false result means the file already existed; FileWriter with append=false truncates it
        // either way.
        if (!packet.createNewFile()) {
          LibLog.w(TAG, "Failed to 'touch' the new packet file " + packet.getName());
        }
        fw = new FileWriter(packet, false);
      } catch (IOException e) {
        // Leaves the previous packet fields untouched, so currentPacketFile stays null after a
        // failure.
        LibLog.e(TAG, "Could not open messages file for writing.");
        return;
      }

      this.currentPacketFile = packet;
      this.currentPacketWriter = fw;
      this.currentPacketSize = 0L;
    }
  }

  private void closePacket() {
    if (this.currentPacketFile == null) {
      throw new IllegalStateException("There is no current packet.");
    }

    try {
      try {
        this.currentPacketWriter.flush();
      } finally {
        this.currentPacketWriter.close();
      }
    } catch (IOException e) {
      LibLog.w(TAG, "Could not correctly close FileWriter for packet " + this.currentPacketFile.getName());
    }

    // Clearing all three fields makes the next ensurePacket start a new file with a zero count.
    this.currentPacketFile = null;
    this.currentPacketWriter = null;
    this.currentPacketSize = 0L;
  }

  /**
   * Retrieves a list of packets that are queued for uploading.
   *
   * @return List of /messagesXYZ/ files that are yet to be uploaded.
   */
  public List<Packet> getPackets() {
    // Null only when no key is set; listing problems yield an empty list instead.
    if (getSessionInfo().getSessionKey() == null) {
      return null;
    }

    // just in case
    ensureDirectory(getSessionInfo().getSessionKey());

    // just in case
    if (this.currentPacketFile != null) {
      closePacket();
    }

    File[] packetFiles = this.storageDirectory.listFiles(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String filename) {
        // Matches every file with the prefix, including the packet just closed and any empty one
        // left by nextPacket.
        return filename.startsWith(MESSAGES_PREFIX);
      }
    });

    List<Packet> packets;
    if (packetFiles == null) {
      packets = new ArrayList<Packet>(0);
    } else {
      packets = new ArrayList<Packet>(packetFiles.length);

      for (File packetFile : packetFiles) {
        packets.add(new FilePacket(packetFile));
      }
    }

    return packets;
  }

  /**
   * Retrieves the attachments stored as screenshot files for the given message.
   *
   * @return List of attachments that have a screenshot
   */
  public List<Attachment> getAttachments(final String messageId) {
    List<Attachment> attachments = new ArrayList<Attachment>();

    if (this.storageDirectory != null) {
      File[] screenshotFiles = this.storageDirectory.listFiles(new FilenameFilter() {
        public boolean accept(File dir, String filename) {
          // A screenshot file belongs to a message when its name contains the message id anywhere.
          return filename.contains(messageId) && filename.startsWith("screenshot");
        }
      });

      if (screenshotFiles != null) {
        for (File screenshotFile : screenshotFiles) {
          Attachment attachment = Attachment.createFromScreenshotFile(screenshotFile);
          // Files that do not yield a screenshot are dropped, so the list may be shorter than the
          // number of matching files.
          if (attachment.hasScreenshot()) {
            attachments.add(attachment);
          }
        }
      }
    }
    return attachments;
  }

  /**
   * Does nothing.
   */
  public void newPacket() {
  }

  /**
   * Returns an array of directories that correspond to stored sessions.
   * <p/>
   * A 'sneaky' way to access storage from outside objects.
   *
   * @param context The app's context.
   * @return Array of session keys for which folders are available.
   */
  public static String[] listCurrentSessions(Context context) {
    File sessionsFolder = new File(context.getFilesDir(), SESSIONS_DIR);

    String[] res = sessionsFolder.list(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String filename) {
        File sessionFolder = new File(dir, filename);
        String[] sessionReports = sessionFolder.list(new FilenameFilter() {
          @Override
          public boolean accept(File dir, String filename) {
            return filename.startsWith(MESSAGES_PREFIX);
          }
        });

        // A session counts as current while it still holds at least one packet file.
        return (sessionReports != null && sessionReports.length > 0);
      }
    });
    // Null when the sessions folder does not exist or cannot be read; callers always get an array.
    if (res == null) {
      res = new String[0];
    }

    return res;
  }

  /**
   * Returns an array of directories that correspond to stored sessions that crashed.
   * <p/>
   * A 'sneaky' way to access storage from outside objects.
   *
   * @param context The app's context.
   * @return Array of session keys for which folders are available.
   */
  public static String[] listCrashedSessions(Context context) {
    File sessionsFolder = new File(context.getFilesDir(), SESSIONS_DIR);

    String[] res = sessionsFolder.list(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String filename) {
        File sessionFolder = new File(dir, filename);
        String[] sessionReports = sessionFolder.list(new FilenameFilter() {
          @Override
          public boolean accept(File dir, String filename) {
            // The crash flag is the mere presence of this file, whatever its content.
            return filename.equals(CRASH_FILE);
          }
        });

        return (sessionReports != null && sessionReports.length > 0);
      }
    });
    if (res == null) {
      res = new String[0];
    }

    return res;
  }

  /**
   * Returns an array of directories that correspond to stored sessions that finished.
   * We only consider the sessions that don't contain any messages to be finished.
   * <p/>
   * A 'sneaky' way to access storage from outside objects.
   *
   * @param context The app's context.
   * @return Array of session keys for which folders are available.
   */
  public static String[] listCompletedSessions(Context context) {
    File sessionsFolder = new File(context.getFilesDir(), SESSIONS_DIR);

    String[] res = sessionsFolder.list(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String filename) {
        File sessionFolder = new File(dir, filename);
        String[] sessionReports = sessionFolder.list(new FilenameFilter() {
          @Override
          public boolean accept(File dir, String filename) {
            return filename.startsWith(MESSAGES_PREFIX);
          }
        });

        // The inverse of listCurrentSessions. Plain files in the sessions folder also pass, since
        // list() returns null for anything that is not a directory.
        return (sessionReports == null || sessionReports.length == 0);
      }
    });
    if (res == null) {
      res = new String[0];
    }

    return res;
  }

  public TestCycle getTestCycle() {
    return testCycle;
  }

  public void setTestCycle(TestCycle testCycle) {
    this.testCycle = testCycle;
    // Kept in step with the session info, because getTestCycle reads the field, not the info.
    this.sessionInfo.setTestCycle(testCycle);
  }

  public SessionInfo getSessionInfo() {
    return sessionInfo;
  }
}
