package com.melvomex.capture.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stored profile values live in the default SharedPreferences, the same store that holds the
 * Gson lists under the Constant keys.
 */
public class Utility {

    /**
     * Returns the stored value, or null when nothing was stored under the key.
     */
    public static String getDefaults(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void setDefaults(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * Shows nothing; callers skip their request when this returns false.
     */
    public static boolean checkInternetConnection(Context context) {
        return new InternetConnectionDetector(context).isConnectingToInternet();
    }
}
