package norvomex.antivirus.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import norvomex.antivirus.Constants;
import norvomex.antivirus.scanner.ScanningService;

/**
 * Receives the scheduled-scan and update alarms and starts a full scan.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * One day in milliseconds, the repeat of the scheduled scan before API 19.
     */
    public static long NEXT_ALARM_TIME = Constants.DEFAULTS.ONE_DAY_IN_MILISECONDS;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent scanningService = new Intent(context, ScanningService.class);
        scanningService.putExtra("scan_type", 1);
        context.startService(scanningService);
    }
}
