/*
 * Wraps one app-private SharedPreferences file named "SHARED_PREFERENCE" with static getters and
 * setters for strings, longs, booleans and ints. init must run first. Until then every getter
 * returns its default and every setter silently does nothing.
 */
package com.belvelix.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreferences {
    private static MySharedPreferences instance = null;

    /**
     * Shared by all callers; while it is null, every accessor falls back to its no-op or default
     * branch.
     */
    private static SharedPreferences m_SharedPreferences = null;

    // Keys
    public static final String ShKey_Launch = "Launch";

    /**
     * Repeated calls keep the first instance and the file handle opened from the first context;
     * later contexts are ignored.
     */
    public static void init(Context context)
    {
        if (null == instance) {
            instance = new MySharedPreferences();
        }
        
        if(m_SharedPreferences == null) {
            m_SharedPreferences = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        }
    }

    /**
     * Returns null until init has run. The static accessors never use this instance.
     */
    public static MySharedPreferences getInstance(){
        return instance;
    }

    public static String getStringData(String sh_key, String defValue) {
        return m_SharedPreferences != null ?
                m_SharedPreferences.getString(sh_key, defValue) :
               defValue;
    }

    public static long getLongData(String sh_key, long defValue) {
        return m_SharedPreferences != null ?
                m_SharedPreferences.getLong(sh_key, defValue) :
                defValue;
    }

    public static void setLongData(String sh_key, long data) {
        if (m_SharedPreferences != null) {
            SharedPreferences.Editor editor = m_SharedPreferences.edit();
            editor.putLong(sh_key, data);
            // commit writes to storage synchronously on the calling thread; its boolean result is
            // ignored, as in the other setters.
            editor.commit();
        }
    }

    public static void setStringData(String sh_key, String data) {
        if (m_SharedPreferences != null) {
            SharedPreferences.Editor editor = m_SharedPreferences.edit();
            editor.putString(sh_key, data);
            editor.commit();
        }
    }

    public static void setBooleanData(String sh_key, boolean data) {
        if (m_SharedPreferences != null) {
            SharedPreferences.Editor editor = m_SharedPreferences.edit();
            editor.putBoolean(sh_key, data);
            editor.commit();
        }
    }

    public static boolean getBooleanData(String sh_key, boolean defValue) {
        return m_SharedPreferences != null ?
                m_SharedPreferences.getBoolean(sh_key, defValue) :
                defValue;
    }

    public static void setIntData(String sh_key, int data){
        if (m_SharedPreferences != null) {
            SharedPreferences.Editor editor = m_SharedPreferences.edit();
            editor.putInt(sh_key, data);
            editor.commit();
        }
    }

    public static int getIntData(String sh_key, int defValue) {
        return m_SharedPreferences != null ?
                m_SharedPreferences.getInt(sh_key, defValue) :
                defValue;
    }
}
