package cn.seldanix.seldanix_launcher_common.multiplets;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Constants and shared state of the dynamic-loading launcher: the preferences that hold the
 * dynamic-loading info and the in-memory launch time stamps.
 */
public class DyLoadConstants {

    private static final String TAG = "DyLoadConstants";

    public static final String DYLOAD_INFO_PREFS_NAME = "dyload_info";
    /**
     * Key of the startup image path that the launcher declares in the dynamic-loading info.
     */
    public static final String KEY_STARTUP_IMAGE_PATH = "startup_image_path";

    /**
     * Launch time stamps, one entry per call: tag, elapsed realtime in ms, estimated time in s.
     */
    static final ArrayList<String> sLaunchTimeStamps = new ArrayList<String>();

    public static SharedPreferences getDyLoadInfoPrefs(Context context) {
        return context.getSharedPreferences(DYLOAD_INFO_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the declared startup image path, or "" when none is declared; never null.
     */
    public static String getStartupImagePath(Context context) {
        // SharedPreferences drops a key that is put as null, so the default "" covers every case.
        return getDyLoadInfoPrefs(context).getString(KEY_STARTUP_IMAGE_PATH, "");
    }

    public static void appendTimeStampToArray(String tag, double estimated_time) {
        String entry = String.format(Locale.US, "%s @%d ms, estimated %.3f s",
                tag, SystemClock.elapsedRealtime(), estimated_time);
        synchronized (sLaunchTimeStamps) {
            sLaunchTimeStamps.add(entry);
        }
        Log.d(TAG, entry);
    }
}
