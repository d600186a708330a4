package norvomex.antivirus.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import norvomex.antivirus.AVApplication;
import norvomex.antivirus.Constants;
import norvomex.antivirus.alarm.AlarmReceiver;

public class ScanPreferencesRepositoryImplementation {

    /**
     * Apart from the scheduled scan's 12345, so the two alarms don't replace each other.
     */
    private static final int UPDATE_ALARM_REQUEST_CODE = 12346;

    private static ScanPreferencesRepositoryImplementation instance;
    private final Context context;

    private ScanPreferencesRepositoryImplementation(Context context) {
        this.context = context;
    }

    /**
     * Created lazily without locking, so call from one thread only.
     */
    public static ScanPreferencesRepositoryImplementation getInstance() {
        if (instance == null)
            instance = new ScanPreferencesRepositoryImplementation(AVApplication.getContext());

        return instance;
    }

    /**
     * Replaces the update alarm with one repeating at the option's interval (AP_OFF to AP_2DAY);
     * off, or an unknown option, leaves none. This app has no definitions to download, so an update
     * runs AlarmReceiver's full scan.
     */
    public void setScheduledUpdateAlarms(int option) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, UPDATE_ALARM_REQUEST_CODE,
                new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        long interval;
        switch (option) {
            case Constants.APP_STATE.AP_3HR:
                interval = 3 * AlarmManager.INTERVAL_HOUR;
                break;
            case Constants.APP_STATE.AP_6HR:
                interval = 6 * AlarmManager.INTERVAL_HOUR;
                break;
            case Constants.APP_STATE.AP_12HR:
                interval = AlarmManager.INTERVAL_HALF_DAY;
                break;
            case Constants.APP_STATE.AP_1DAY:
                interval = AlarmManager.INTERVAL_DAY;
                break;
            case Constants.APP_STATE.AP_2DAY:
                interval = 2 * AlarmManager.INTERVAL_DAY;
                break;
            default:
                return;
        }
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent);
    }
}
