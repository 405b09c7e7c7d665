/*
 * Small device helpers: an API-level check, and a device identifier that falls back from the
 * telephony ID to ANDROID_ID.
 */
package com.norvavo.android.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean supportsApiVersion(int version) {
        // On API level 23, supportsApiVersion(21) is true and supportsApiVersion(26) is false.
        return Build.VERSION.SDK_INT >= version;
    }

    /**
     * The IMEI/MEID where the app may read it, otherwise ANDROID_ID.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            id = null;
        } catch (UnsupportedOperationException e) {
            id = null;
        }
        // An empty telephony ID counts as missing, so the result then comes from ANDROID_ID as
        // well.
        if (id == null || id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }
}
