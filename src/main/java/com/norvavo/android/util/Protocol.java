/*
 * Collects the string keys and values of the wire protocol into nested holder classes. MC holds
 * fields shared by every message, CC holds name, number, timestamp, status and session-key fields,
 * SC holds status codes, and LC and IC hold the login and identify context keys. LC and IC both
 * extend the private HC, so its keys reach callers only through those two subclasses. Each holder
 * has a private constructor, so none can be instantiated.
 */
package com.norvavo.android.util;

/**
 * Contains various protocol-level constants used in various places in this library
 */
public final class Protocol {
    /**
     * Private constructor, since the class only holds constants.
     */
    private Protocol() {
    }

    /**
     * Message commons, common content for all message types
     */
    public static final class MC {
        /**
         * Keys that every message carries, whatever its group.
         */
        public static final String GROUP = "group";
        public static final String PACKET_ID = "packet_id";
        public static final String ISSUE_ID = "issue_id";
        public static final String TEST_CYCLE = "ut_test_cycle_id";
        public static final String DATA = "data";

        /**
         * Possible values of the GROUP key; GROUPS collects all four.
         */
        public static final String GROUP_ISSUE = "ISSUE";
        public static final String GROUP_LOG = "LOG";
        public static final String GROUP_CONDITION = "CONDITION";
        public static final String GROUP_FEEDBACK = "FEEDBACK";
        /**
         * String literals are already interned, so intern() returns the same objects as the
         * constants above.
         */
        public static final String[] GROUPS = { GROUP_ISSUE.intern(), GROUP_LOG.intern(), GROUP_CONDITION.intern(),
                GROUP_FEEDBACK.intern() };

        /**
         * TYPE is the key; the TYPE_ constants that follow are its values.
         */
        public static final String TYPE = "type";
        public static final String TYPE_METHOD = "METHOD";
        public static final String TYPE_CRASH = "CRASH";
        public static final String TYPE_PROBLEM = "PROBLEM";
        public static final String TYPE_FEEDBACK = "FEEDBACK";
        public static final String TYPE_DEBUG = "DEBUG";
        /**
         * TYPES holds three of the five type values; METHOD and DEBUG are not in it.
         */
        public static final String[] TYPES = { TYPE_CRASH.intern(), TYPE_PROBLEM.intern(), TYPE_FEEDBACK.intern() };

        public static final String RATING = "rating";

        public static final String LEVEL = "level";
        public static final String LEVEL_FATAL = "FATAL";
        public static final String LEVEL_ERROR = "ERROR";
        public static final String LEVEL_WARNING = "WARNING";
        public static final String LEVEL_INFO = "INFO";
        public static final String LEVEL_VERBOSE = "VERBOSE";
        /**
         * Levels are listed from FATAL first down to VERBOSE last, in the same order as the
         * constants above.
         */
        public static final String[] LEVELS = { LEVEL_FATAL.intern(), LEVEL_ERROR.intern(), LEVEL_WARNING.intern(),
                LEVEL_INFO.intern(), LEVEL_VERBOSE.intern() };

        /**
         * Keys for a batch of messages, a single message text, and its tag.
         */
        public static final String MESSAGES = "messages";
        public static final String MESSAGE = "message";
        public static final String TAG = "tag";

        /**
         * Attachment keys: upload and overlay URL lists, the attachment count, and the names of
         * the two attachment kinds.
         */
        public static final String UPLOAD_URLS = "upload_urls";
        public static final String OVERLAY_URLS = "overlay_urls";
        public static final String NUM_ATTACHMENTS = "num_attachments";
        public static final String ATTACHMENT_SCREENSHOT = "screenshot";
        public static final String ATTACHMENT_OVERLAY = "overlay";

        public static final String DEBUG_INFO = "debug_info";

        private MC() {
        }
    }

    /**
     * NAME and EMAIL values reappear in IC as separate constants with the same strings.
     */
    public static final class CC {
        public static final String NAME = "name";
        public static final String NUMBER = "number";
        public static final String TIMESTAMP = "timestamp";
        public static final String STATUS = "status";
        public static final String SESSION_KEY = "session_key";

        private CC() {
        }
    }

    /**
     * Status code strings, kept in one class so that callers compare against a single shared set.
     */
    public static final class SC {
        public static final String OK = "OK";
        public static final String BAD_LIBRARY = "BAD_LIBRARY";
        public static final String BAD_REQUEST = "BAD_REQUEST";
        public static final String BAD_CREDENTIALS = "BAD_CREDENTIALS";
        public static final String BAD_ENVIRONMENT = "BAD_ENVIRONMENT";
        public static final String BAD_APPLICATION = "BAD_APPLICATION";
        public static final String BAD_MODE = "BAD_MODE";
        public static final String BAD_SESSION = "BAD_SESSION";
        public static final String BAD_TIMESTAMP = "BAD_TIMESTAMP";
        public static final String BAD_CONDITION = "BAD_CONDITION";
        public static final String APPLICATION_INACTIVE = "APPLICATION_INACTIVE";
        public static final String TOO_MANY_DEVICES = "TOO_MANY_DEVICES";
        public static final String INTERNAL_ERROR = "INTERNAL_ERROR";

        private SC() {
        }
    }

    /**
     * Hello context
     */
    private static class HC {
        /**
         * Keys inherited by LC and IC. This class is private, so code outside Protocol reads these
         * keys as LC or IC members.
         */
        public static final String APP_KEY = "application_key";
        public static final String APP_VERSION = "application_version";
        public static final String LIBRARY_VERSION = "library_version";
        public static final String MODE = "mode";
        public static final String MODE_QA = "QA_MODE";
        public static final String MODE_MARKET = "MARKET_MODE";
        public static final String MODE_SILENT = "SILENT_MODE";
        public static final String PERMISSIONS = "permissions";
        public static final String PERM_FULL = "FULL";
        public static final String PERM_DONT_LOG = "DONT_LOG";
        public static final String PERM_NONE = "NONE";
        /**
         * Keys for the configuration block that a hello context carries, including update,
         * changelog and logging settings.
         */
        public static final String CONFIGURATION = "configuration";
        public static final String UPDATE = "update";
        public static final String CHANGELOG = "changelog";
        public static final String CURRENT_VERSION = "current_version";
        public static final String LOG_LEVEL = "logging_level";
        public static final String LINK = "link";
        public static final String LOG_EMULATOR = "log_emulator";
        public static final String CONDITION_FILTER = "condition_filter";
        public static final String BOOTSTRAP = "bootstrap";
    }

    /**
     * Login Context
     */
    public static final class LC extends HC {
        /**
         * Adds credential, platform and test-cycle keys to the inherited HC keys.
         */
        public static final String EMAIL = "email";
        public static final String PASSWORD = "password";
        public static final String APP_PLATFORM_ID = "app_platform_id";
        public static final String UT_TEST_CYCLES = "ut_test_cycles";
        public static final String INITIAL_CONDITION = "initial_condition";

        private LC() {
        }
    }

    /**
     * Identify Context
     */
    public static final class IC extends HC {
        /**
         * Identify-context keys for a list of users and each user's name, email, message and
         * avatar.
         */
        public static final String USERS = "users";
        /**
         * Same string as CC.NAME, but declared separately in this class.
         */
        public static final String NAME = "name";
        public static final String EMAIL = "email";
        public static final String MESSAGE = "message";
        public static final String AVATAR = "avatar";

        private IC() {
        }
    }
}
