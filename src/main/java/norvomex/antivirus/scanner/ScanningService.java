/*
 * Runs scan requests one at a time on a background thread and stops itself after each one. scan
 * picks the targets from the intent extras and collects a ThreatModel for each app or .apk file
 * that isMalicious flags. Any threats found are saved as one report. A full scan then always posts
 * a notification with the count, while a single-target scan opens AlertDialogActivity only when
 * something was found. isMalicious scores requested permissions by their last name segment against
 * the two permission enums.
 */
package norvomex.antivirus.scanner;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import norvomex.antivirus.AVApplication;
import norvomex.antivirus.Constants;
import norvomex.antivirus.R;
import norvomex.antivirus.data.ReportDataRepositoryImplementation;
import norvomex.antivirus.data.WhiteList;
import norvomex.antivirus.model.ThreatModel;
import norvomex.antivirus.realtime.AlertDialogActivity;

/**
 * Scans what the intent names: scan_type 1 every installed app that is neither a system app nor
 * whitelisted, scan_type 2 one app (scan_data_type "app") or one file or folder ("file"). Apps and
 * .apk files are judged by the permissions they request.
 */
public class ScanningService extends Service {

    private ExecutorService executor;

    @Override
    public void onCreate() {
        super.onCreate();
        // A single-thread executor runs requests one after another in arrival order, so two scans
        // never overlap.
        executor = Executors.newSingleThreadExecutor(new CustomThreadFactory());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (intent != null)
                    scan(intent);
                // stopSelf with this startId stops the service only if no later request has
                // arrived. Otherwise the service keeps running for the queued ones.
                stopSelf(startId);
            }
        });
        // A request lost when the process dies is not redelivered.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdown lets queued scans finish but accepts no new ones.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void scan(Intent intent) {
        // A missing scan_type counts as 1, a full scan.
        int scanType = intent.getIntExtra("scan_type", 1);
        String scanData = intent.getStringExtra("scan_data");
        List<ThreatModel> threats = new ArrayList<>();

        if (scanType == 1) {
            for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
                // An updated system app still carries FLAG_SYSTEM, so it is skipped like any other
                // system app.
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !WhiteList.hashSet.contains(app.packageName))
                    scanApp(app.packageName, threats);
            }
        } else if ("app".equals(intent.getStringExtra("scan_data_type"))) {
            scanApp(scanData, threats);
        } else {
            // Any other or missing scan_data_type is treated as a file. A uri that cannot be
            // resolved gives a null path, and then nothing is scanned.
            String path = toPath(scanData);
            if (path != null)
                scanFile(new File(path), threats);
        }

        // -1 means no report was saved. It reaches only the notification of a clean full scan,
        // which gets no content intent.
        long reportId = threats.isEmpty() ? -1 : new ReportDataRepositoryImplementation(this).saveReport(scanType, threats);
        if (scanType == 1) {
            // A full scan notifies even when nothing was found, showing a count of 0.
            notifyScanResult(reportId, threats);
        } else if (!threats.isEmpty()) {
            // Only the first threat's data goes into the alert, so with several threats the alert
            // shows just the first.
            startActivity(alertIntent(reportId, threats));
        }
    }

    private void scanApp(String packageName, List<ThreatModel> threats) {
        PackageManager packageManager = getPackageManager();
        try {
            // GET_PERMISSIONS fills requestedPermissions, which isMalicious reads. Without that
            // flag the array is null and the app is never flagged.
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (isMalicious(info))
                threats.add(new ThreatModel(packageManager.getApplicationLabel(info.applicationInfo).toString(), packageName, 1));
        } catch (PackageManager.NameNotFoundException e) {
            // uninstalled before the scan ran
        }
    }

    private void scanFile(File file, List<ThreatModel> threats) {
        // Folders are walked recursively. listFiles returns null for a folder that cannot be
        // listed, and that folder is skipped.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null)
                for (File child : children)
                    scanFile(child, threats);
        } else if (file.getName().endsWith(".apk")
                && isMalicious(getPackageManager().getPackageArchiveInfo(file.getPath(), PackageManager.GET_PERMISSIONS))) {
            // Type 0 with the full path as data is the form that resolveSelectedItem deletes when
            // the action is 2.
            threats.add(new ThreatModel(file.getName(), file.getPath(), 0));
        }
    }

    /**
     * Each requested permission listed in DANGEROUS_PERMISSIONS scores 5, in NORMAL_PERMISSIONS 1;
     * MALICIOUS_SCORE_THRESHOLD or more is a threat.
     */
    private static boolean isMalicious(PackageInfo info) {
        if (info == null || info.requestedPermissions == null)
            return false;
        int score = 0;
        for (String permission : info.requestedPermissions) {
            // Only the part after the last dot is compared, so android.permission.CAMERA is
            // compared as CAMERA. A name without a dot is kept whole, because lastIndexOf returns
            // -1.
            String name = permission.substring(permission.lastIndexOf('.') + 1);
            // A name in both lists scores 5, because the dangerous list is checked first. For
            // example, two dangerous and three normal permissions score 2×5 + 3×1 = 13.
            if (isListed(Constants.DANGEROUS_PERMISSIONS.values(), name))
                score += 5;
            else if (isListed(Constants.NORMAL_PERMISSIONS.values(), name))
                score += 1;
        }
        return score >= Constants.APP_STATE.MALICIOUS_SCORE_THRESHOLD;
    }

    private static boolean isListed(Enum<?>[] permissions, String name) {
        // Linear search that matches the enum constant's name exactly and case-sensitively.
        for (Enum<?> permission : permissions)
            if (permission.name().equals(name))
                return true;
        return false;
    }

    /**
     * A path stays as it is; a content uri is resolved through MediaStore's DATA column.
     */
    private String toPath(String data) {
        // null comes back as null, so no file is scanned. Any string not starting with the content
        // scheme is taken as a file path.
        if (data == null || !data.startsWith(ContentResolver.SCHEME_CONTENT))
            return data;
        Cursor cursor = getContentResolver().query(Uri.parse(data), new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        // query can return null, which is treated as no path.
        if (cursor == null)
            return null;
        try {
            // An empty result, with no row to move to, gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private Intent alertIntent(long reportId, List<ThreatModel> threats) {
        Intent alert = new Intent(this, AlertDialogActivity.class);
        // Required because a service has no task of its own to start an activity in.
        alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alert.putExtra(AlertDialogActivity.REPORT_ID, reportId);
        alert.putExtra(AlertDialogActivity.THREAT_DATA, threats.get(0).getData());
        return alert;
    }

    private void notifyScanResult(long reportId, List<ThreatModel> threats) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, AVApplication.NOTIFICATION_CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.scan_result, threats.size()))
                .setAutoCancel(true);
        if (!threats.isEmpty()) {
            // Using the report id as the request code gives each report its own PendingIntent.
            // With one shared code, FLAG_UPDATE_CURRENT would overwrite the extras of an earlier
            // pending intent.
            notification.setContentIntent(PendingIntent.getActivity(this, (int) reportId, alertIntent(reportId, threats), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means each full-scan result replaces the previous notification instead of
        // stacking.
        notificationManager.notify(Constants.NOTIFICATION_ID.SCHEDULED_SCAN_RESULT, notification.build());
    }
}
