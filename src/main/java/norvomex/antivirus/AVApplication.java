/*
 * Keeps the process-wide application context that onCreate sets. From API 26 on, it also creates
 * the one notification channel that every notification uses. Static helpers read and write a
 * private preferences file named in Constants: the active option that decides pro status, the
 * saved activation key and the trial-expired flag. Another helper reads the device's Android ID.
 * Every static helper needs onCreate to have run first, because each one dereferences the stored
 * context.
 */
package norvomex.antivirus;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import norvomex.antivirus.model.ActiveOption;

public class AVApplication extends Application {

    /**
     * The channel of every notification the app posts.
     */
    public static final String NOTIFICATION_CHANNEL = "protection";

    /**
     * Set once in onCreate and null before then, so a static helper called earlier would throw.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Notification channels exist only from Android O (API 26). Older versions post
        // notifications without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public static Context getContext() {
        return context;
    }

    static SharedPreferences getPreferences() {
        return context.getSharedPreferences(Constants.APP_STATE.STATE_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Pro only after an activation that the licence server accepted; the trial is option 0.
     */
    public static boolean isAppPro() {
        // Any other stored value counts as not pro, including the default 0 used when nothing was
        // saved.
        return getPreferences().getInt(Constants.APP_STATE.CURRENT_ACTIVE_OPTION, 0) == ActiveOption.ACTIVATION_OPTION_CODE;
    }

    public static String getKey() {
        // Returns the empty string when no key has been saved.
        return getPreferences().getString(Constants.APP_STATE.ACTIVE_CODE, "");
    }

    public static void saveKey(String key) {
        // apply updates the value in memory at once and writes it to disk in the background, so a
        // read right after sees the new key.
        getPreferences().edit().putString(Constants.APP_STATE.ACTIVE_CODE, key).apply();
    }

    public static String getAndroidID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void setTrialExpiredAlarm(boolean set) {
        getPreferences().edit().putBoolean(Constants.APP_STATE.TRIAL_EXPIRED_SET, set).apply();
    }
}
