/*
 * Receives package broadcasts and starts ScanningService to scan that app, unless the main screen
 * is in focus or the package is on the whitelist.
 */
package norvomex.antivirus.realtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import norvomex.antivirus.MainActivity;
import norvomex.antivirus.data.WhiteList;
import norvomex.antivirus.scanner.ScanningService;

public class AppInstalledReceiver extends BroadcastReceiver {

    private static final String TAG = AppInstalledReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // strip the "package:" prefix
        String packageName = intent.getDataString().substring(8);
        Log.e(TAG, "onReceive: "+ packageName);

        // After the eight-character prefix is dropped, package:com.example.app becomes
        // com.example.app, and that name is checked against WhiteList's set.
        if (!MainActivity.inFocus && !WhiteList.hashSet.contains(packageName)) {
            Intent scanningService = new Intent(context, ScanningService.class);
            scanningService.putExtra("scan_type", 2);
            scanningService.putExtra("scan_data", packageName);
            scanningService.putExtra("scan_data_type", "app");
            context.startService(scanningService);
        }

    }
}
