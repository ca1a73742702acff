/*
 * Reads and writes int and string settings in one private `SharedPreferences` file, which is
 * looked up by name on every call. Callers choose the keys and supply the default returned when a
 * key is absent.
 */
package church.project.dailybible.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences: text size, notification day and other settings.
 */
public class ShareReferenceManager {

    /**
     * Every key of the app shares this one file. Reading a key with the other type's getter throws
     * `ClassCastException`.
     */
    private static final String PREFERENCES_NAME = "DAILY_BIBLE_PREFERENCES";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static int loadIntReferences(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void saveIntPreferences(Context context, String key, int value) {
        // `apply()` updates the in-memory copy at once and writes to disk in the background, so a
        // load right after a save already sees the new value.
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static String loadStringReferences(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void saveStringPreferences(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}
