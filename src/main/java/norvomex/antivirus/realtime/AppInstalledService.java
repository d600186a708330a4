/*
 * Runs as a foreground service while active protection is on. The first start that carries
 * STARTFOREGROUND_ACTION posts an ongoing notification and registers three watchers: a receiver
 * for added packages, a file observer on the external storage root, and a content observer on
 * MediaStore's external files. Both file watchers post to the shared handler, which starts
 * ScanningService for the file named in each message. onDestroy unregisters all three. The null
 * check on appInstalledReceiver means repeated starts never add a second set.
 */
package norvomex.antivirus.realtime;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import androidx.core.app.NotificationCompat;

import norvomex.antivirus.AVApplication;
import norvomex.antivirus.Constants;
import norvomex.antivirus.R;
import norvomex.antivirus.scanner.ScanningService;

/**
 * Real-time protection: a foreground service that scans new apps and new files on external storage.
 */
public class AppInstalledService extends Service {

    /**
     * Also marks that setup has run: it is non-null exactly when all three watchers are
     * registered.
     */
    private AppInstalledReceiver appInstalledReceiver;
    private PathFileObserver pathFileObserver;
    private FileContentObserver fileContentObserver;

    /**
     * Turns each observer's "uri" into a real-time scan of that file.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Runs on the main looper, so scans are started from the main thread. ScanningService
            // does the work on its own thread.
            Intent scanningService = new Intent(AppInstalledService.this, ScanningService.class);
            scanningService.putExtra("scan_type", 2);
            // The observer must put the file's path or content uri under "uri"; ScanningService's
            // toPath accepts either.
            scanningService.putExtra("scan_data", message.getData().getString("uri"));
            scanningService.putExtra("scan_data_type", "file");
            startService(scanningService);
            return true;
        }
    });

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent from a sticky restart, or any other action, sets nothing up.
        if (intent != null && Constants.ACTION.STARTFOREGROUND_ACTION.equals(intent.getAction()) && appInstalledReceiver == null) {
            Notification notification = new NotificationCompat.Builder(this, AVApplication.NOTIFICATION_CHANNEL)
                    .setSmallIcon(android.R.drawable.ic_lock_idle_lock)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.protection_running))
                    .setOngoing(true)
                    .build();
            // Puts the service in the foreground with the ongoing notification before any watcher
            // is registered.
            startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, notification);

            appInstalledReceiver = new AppInstalledReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // Package broadcasts carry a package: uri, so without this data scheme the filter
            // would match none of them.
            filter.addDataScheme("package");
            registerReceiver(appInstalledReceiver, filter);

            pathFileObserver = new PathFileObserver(Environment.getExternalStorageDirectory().getPath(), handler);
            pathFileObserver.startWatching();

            fileContentObserver = new FileContentObserver(handler);
            // true also reports changes to uris below this one, so changes to individual files are
            // delivered, not just changes to the collection itself.
            getContentResolver().registerContentObserver(MediaStore.Files.getContentUri("external"), true, fileContentObserver);
        }
        // START_STICKY asks the system to recreate the service after it is killed, and it then
        // passes a null intent if no start is pending.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The null check covers a service started without the foreground action, which registered
        // nothing.
        if (appInstalledReceiver != null) {
            unregisterReceiver(appInstalledReceiver);
            pathFileObserver.stopWatching();
            getContentResolver().unregisterContentObserver(fileContentObserver);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
