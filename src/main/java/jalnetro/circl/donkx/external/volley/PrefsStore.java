/*
 * Static wrappers over the default shared preferences. Each read returns the stored value, or the
 * given default when the key is absent, and each save writes and commits one key.
 */
package jalnetro.circl.donkx.external.volley;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings: reads and writes single values in the default shared preferences, the
 * same store HomeActivity reads directly.
 */
public class PrefsStore {

    /**
     * Called on every read and write, so this class holds no preferences instance of its own.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String readString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void saveString(Context context, String key, String value) {
        // commit writes on the calling thread before returning, so a value saved here is visible
        // to the next read.
        prefs(context).edit().putString(key, value).commit();
    }

    public static int readInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void saveInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static boolean readBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }
}
