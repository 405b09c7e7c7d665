/*
 * Holds the server's logging and condition settings: whether to log on emulators, a minimum log
 * level name, and the set of condition categories to collect. fromJSONObject fills missing keys
 * with defaults (true, "INFO", no filters), and toJson writes the same keys back with each enabled
 * filter as a true flag. isLevelAtLeast compares two level names by their positions in
 * Protocol.MC.LEVELS. equals and hashCode handle null fields.
 */
package com.norvavo.android.protocol.model;

import com.norvavo.android.util.Protocol;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents data types of the public API.
 */
public class ConditionFilters {
    public static final String TAG = ConditionFilters.class.getSimpleName();

    /**
     * These defaults apply only to keys missing from the JSON; getDefault uses the same values but
     * also turns on SCREEN, LOCATION and NETWORK.
     */
    private static final boolean DEFAULT_LOG_EMULATOR = true;
    private static final String DEFAULT_LOG_LEVEL = "INFO";

    Set<Filter> conditionFilter;
    boolean logEmulator;
    String logLevel;

    /**
     * @return minimum logging level
     */
    public String getMinLogLevel() {
        return logLevel;
    }

    public Set<Filter> getConditionFilter() {
        return conditionFilter;
    }

    public static ConditionFilters fromJSONObject(JSONObject jsonConf) {
        boolean logEmulator = jsonConf.optBoolean("log_emulator", DEFAULT_LOG_EMULATOR);
        // The fallback applies only when the key is absent; a value that is present is taken
        // without checking it against Protocol.MC.LEVELS.
        String logLevel = jsonConf.optString("logging_level", DEFAULT_LOG_LEVEL);
        Set<Filter> condition_filter = parseFilters(jsonConf.optJSONObject("condition_filter"));

        return new ConditionFilters(logEmulator, logLevel, condition_filter);
    }

    public ConditionFilters(boolean logEmulator, String logLevel, Set<Filter> conditionFilter) {
        this.logEmulator = logEmulator;
        this.logLevel = logLevel;
        this.conditionFilter = conditionFilter;
    }

    /**
     * A filter is on only when its key holds true; absent or false keys leave it off, and a null
     * object gives an empty set. Walking Filter.values() keeps enum order, so
     * {"networking":true,"screen":true} yields [SCREEN, NETWORK].
     */
    static Set<Filter> parseFilters(JSONObject jsonObject) {
        Set<Filter> filterSet = new LinkedHashSet<Filter>();
        if (jsonObject != null) {
            for (Filter f : Filter.values()) {
                boolean validFilter = jsonObject.optBoolean(f.getKey(), false);
                if (validFilter) {
                    filterSet.add(f);
                }
            }
        }
        return filterSet;
    }

    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("log_emulator", logEmulator);
            json.put("logging_level", logLevel);

            JSONObject conditions = new JSONObject();
            // Only enabled filters are written, so parsing the output with parseFilters gives back
            // the same set.
            for(Filter f : conditionFilter){
                conditions.put(f.getKey(), true);
            }
            json.put("condition_filter", conditions);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public static ConditionFilters getDefault(){
        Set<Filter> filterSet = new LinkedHashSet<Filter>();
        filterSet.add(Filter.SCREEN);
        filterSet.add(Filter.LOCATION);
        filterSet.add(Filter.NETWORK);
        return new ConditionFilters(true, "INFO", filterSet);
    }

    public static enum Filter {
        /**
         * NETWORK maps to the JSON key "networking", not "network".
         */
        SCREEN("screen"), POWER("power"), LOCATION("location"), NETWORK("networking"), TELEPHONY("telephony"),
        SYSTEM("system"), CUSTOM("custom");

        private String jsonKey;

        public String getKey() {
            return jsonKey;
        }

        private Filter(String jsonKey) {
            this.jsonKey = jsonKey;
        }
    }

    /**
     * Both names must be in Protocol.MC.LEVELS, or IllegalArgumentException is thrown. The result
     * is true when the requested name's index is at or below the minimum's index: with the
     * requested level at index 1 and the minimum at index 3 it is true. The order of LEVELS
     * therefore decides which levels pass.
     */
    public static boolean isLevelAtLeast(String requestedLevel, String minLogLevel) {
        int requestedIndex = -1;
        int minLevelIndex = -1;
        for (int i = 0; i < Protocol.MC.LEVELS.length; ++i) {
            if (Protocol.MC.LEVELS[i].equals(requestedLevel)) {
                requestedIndex = i;
            }
            if (Protocol.MC.LEVELS[i].equals(minLogLevel)) {
                minLevelIndex = i;
            }
        }

        if (requestedIndex < 0 || minLevelIndex < 0) {
            throw new IllegalArgumentException("Invalid logging level.");
        }

        return requestedIndex <= minLevelIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConditionFilters)) return false;

        ConditionFilters that = (ConditionFilters) o;

        if (logEmulator != that.logEmulator) return false;
        // Null-safe comparisons, so two instances that both have null filters or levels are still
        // equal.
        if (conditionFilter != null ? !conditionFilter.equals(that.conditionFilter) :
                that.conditionFilter != null) return false;
        if (logLevel != null ? !logLevel.equals(that.logLevel) : that.logLevel != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = logEmulator ? 1 : 0;
        result = 31 * result + (logLevel != null ? logLevel.hashCode() : 0);
        result = 31 * result + (conditionFilter != null ? conditionFilter.hashCode() : 0);
        return result;
    }
}
