/*
 * On boot, restarts the foreground protection service if the stored active_protection flag is set,
 * then reschedules the daily scan alarm from the stored hour, minute and AM/PM values. The trigger
 * time is built on today's date, moved a day ahead if it has passed, and handed to AlarmManager
 * through the exact API the OS level allows. It then records that an alarm was scheduled and
 * reapplies the automatic update setting.
 */
package norvomex.antivirus.realtime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Calendar;

import norvomex.antivirus.AVApplication;
import norvomex.antivirus.Constants;
import norvomex.antivirus.alarm.AlarmReceiver;
import norvomex.antivirus.data.ScanPreferencesRepositoryImplementation;

public class BootCompletedReceiver extends BroadcastReceiver {
    /**
     * One day in milliseconds.
     */
    public static long NEXT_ALARM_TIME = Constants.DEFAULTS.ONE_DAY_IN_MILISECONDS;
    @Override
    public void onReceive(Context context, Intent intent) {

        //get scheduled time from shared preferences
        SharedPreferences sharedPreferences = AVApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        boolean appInstalledServiceset = sharedPreferences.getBoolean("active_protection", false);
        if (appInstalledServiceset) {
            Intent action = new Intent(context, AppInstalledService.class);
            action.setAction("shieldapps.mobileantivirus.action.startforeground");
            context.startService(action);
        }
        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR is the 12-hour field, so AM_PM selects the half of the day: hours 3 with
        // period 1 gives 15:00 today.
        calendar.set(Calendar.HOUR, sharedPreferences.getInt("hours", 0));
        calendar.set(Calendar.MINUTE, sharedPreferences.getInt("minutes", 0));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.AM_PM, sharedPreferences.getInt("period", 0));
        long scheduledTime = calendar.getTimeInMillis();
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long remainingTime = scheduledTime - currentTime;
        // A time already passed today moves to tomorrow: with 08:00 scheduled at 09:00 the
        // remainder is minus one hour, and adding one day gives 23 hours ahead.
        if (remainingTime <= 0)
            remainingTime += NEXT_ALARM_TIME;

        //set the alarm again and if automatic update is on set that too


        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12345,
                new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //if in Doze mode alarms get suspended,
            //to get exact alarm time in Doze Mode use this
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, currentTime + remainingTime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, currentTime + remainingTime, pendingIntent);
        } else {
           // Only this oldest branch repeats on its own, using the interval in
           // AlarmReceiver.NEXT_ALARM_TIME; the other two branches fire once.
           alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, currentTime + remainingTime, AlarmReceiver.NEXT_ALARM_TIME, pendingIntent);
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("new_alarm_scheduled", true);
        // commit writes synchronously, so the flag is stored before the update alarms are set.
        editor.commit();
        ScanPreferencesRepositoryImplementation.getInstance().setScheduledUpdateAlarms(sharedPreferences.getInt("automatic_update", 0));
    }
}
