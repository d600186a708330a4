/*
 * Tests the real-time protection, scanning, threat alert and alarm paths under Robolectric. Fake
 * packages are installed through the shadow package manager with chosen permissions and flags.
 * Scans run by starting ScanningService directly and waiting for it to stop itself. Results are
 * read back through ReportDataRepositoryImplementation using the report id each alert intent
 * carries. setUp clears static state that would carry between tests, and the main looper is idled
 * before started services are read so posted work has run.
 */
package norvomex.antivirus;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import norvomex.antivirus.alarm.AlarmReceiver;
import norvomex.antivirus.data.ReportDataRepositoryImplementation;
import norvomex.antivirus.data.ScanPreferencesRepositoryImplementation;
import norvomex.antivirus.model.ThreatModel;
import norvomex.antivirus.realtime.AlertDialogActivity;
import norvomex.antivirus.realtime.AppInstalledService;
import norvomex.antivirus.realtime.FileContentObserver;
import norvomex.antivirus.scanner.ScanningService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {

    /**
     * 4 dangerous permissions: 20, the threshold. The test resource spy.apk, a manifest packaged by
     * aapt, requests the same.
     */
    private static final String[] SPYWARE = {"android.permission.SEND_SMS", "android.permission.READ_SMS", "android.permission.READ_CONTACTS", "android.permission.CAMERA"};
    /**
     * 3 dangerous and 4 normal permissions: 19.
     */
    private static final String[] CALM = {"android.permission.SEND_SMS", "android.permission.READ_SMS", "android.permission.CAMERA",
            "android.permission.VIBRATE", "android.permission.WAKE_LOCK", "android.permission.NFC", "android.permission.BLUETOOTH"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;
    private ReportDataRepositoryImplementation repository;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        repository = new ReportDataRepositoryImplementation(application);
        // inFocus is static and one test sets it true; left set, it would suppress the new-app
        // scans other tests expect.
        MainActivity.inFocus = false;
        // Clears the private static instance by reflection, so a scan preferences object from an
        // earlier test is not carried into this one.
        Field instance = ScanPreferencesRepositoryImplementation.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Registers a fake installed package. Its label is the package name plus " label", which a
     * scan reports as the threat name, and the flags can mark it as a system app.
     */
    private void install(String packageName, int flags, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName + " label";
        info.applicationInfo.flags = flags;
        shadowOf(application.getPackageManager()).installPackage(info);
    }

    private static void scan(Intent intent) throws Exception {
        // startCommand(0, 1) gives start id 1. The scan finishes asynchronously and stopSelf with
        // that id marks its end, so waiting on it lets the results be read.
        ScanningService service = Robolectric.buildService(ScanningService.class, intent).create().startCommand(0, 1).get();
        Wait.until(() -> shadowOf(service).getStopSelfId() == 1);
    }

    private static Intent scanIntent(String data, String dataType) {
        return new Intent(RuntimeEnvironment.getApplication(), ScanningService.class)
                .putExtra("scan_type", 2).putExtra("scan_data", data).putExtra("scan_data_type", dataType);
    }

    private List<ThreatModel> threats(long reportId) {
        // A one-slot array holder, because the lambda cannot assign a local. The result is read
        // right after loadThreats returns, so its callback must have run by then.
        final ThreatModel[][] loaded = new ThreatModel[1][];
        repository.loadThreats(reportId, threats -> loaded[0] = threats.toArray(new ThreatModel[0]));
        return Arrays.asList(loaded[0]);
    }

    private Intent nextStartedService() {
        // Idles first so services started from posted work are recorded; getNextStartedService
        // removes what it returns, so null means nothing new was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(application).getNextStartedService();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Completes each media scan at once without a media entry, as a scan of a folder may.
     */
    @Implements(MediaScannerConnection.class)
    public static class ShadowEntrylessMediaScan {
        /**
         * Calls back with a null Uri for each path, which is what the protection code gets for a
         * path with no media entry.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths)
                callback.onScanCompleted(path, null);
        }
    }

    @Test
    @Config(shadows = ShadowEntrylessMediaScan.class)
    public void protectionServiceRunsInForegroundAndWatchesUntilDestroyed() throws Exception {
        Intent start = new Intent(application, AppInstalledService.class).setAction(Constants.ACTION.STARTFOREGROUND_ACTION);
        ServiceController<AppInstalledService> controller = Robolectric.buildService(AppInstalledService.class, start).create().startCommand(0, 1);
        // Starting with the foreground action must put the service in the foreground under its
        // notification id and register exactly one observer on the external files Uri.
        assertEquals(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, shadowOf(controller.get()).getLastForegroundNotificationId());
        Uri files = MediaStore.Files.getContentUri("external");
        assertEquals(1, shadowOf(application.getContentResolver()).getContentObservers(files).size());

        // The private handler is reached by reflection and given a message holding a path under
        // "uri", which must start a file scan.
        Field handlerField = AppInstalledService.class.getDeclaredField("handler");
        handlerField.setAccessible(true);
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString("uri", "/sdcard/Download/new.apk");
        message.setData(data);
        ((Handler) handlerField.get(controller.get())).sendMessage(message);
        Intent scan = nextStartedService();
        assertEquals(ScanningService.class.getName(), scan.getComponent().getClassName());
        // These are the same extras scanIntent builds for a file: type 2, the path, and "file".
        assertEquals(2, scan.getIntExtra("scan_type", 0));
        assertEquals("/sdcard/Download/new.apk", scan.getStringExtra("scan_data"));
        assertEquals("file", scan.getStringExtra("scan_data_type"));
        // Clears the observer's static flag, then signals a change; with the shadow's entryless
        // media scan, no scan service starts.
        FileContentObserver.called = false;
        application.getContentResolver().notifyChange(files, null);
        assertNull(nextStartedService());

        // Destroying the service must unregister the observer and stop reacting to package
        // installs.
        controller.destroy();
        assertTrue(shadowOf(application.getContentResolver()).getContentObservers(files).isEmpty());
        application.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.new.app")));
        assertNull(nextStartedService());
    }

    @Test
    public void newAppIsScannedUnlessWhitelistedOrMainScreenInFocus() {
        Intent start = new Intent(application, AppInstalledService.class).setAction(Constants.ACTION.STARTFOREGROUND_ACTION);
        Robolectric.buildService(AppInstalledService.class, start).create().startCommand(0, 1);

        application.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.new.app")));
        Intent scan = nextStartedService();
        assertEquals(ScanningService.class.getName(), scan.getComponent().getClassName());
        assertEquals("com.new.app", scan.getStringExtra("scan_data"));
        assertEquals("app", scan.getStringExtra("scan_data_type"));

        // An install event for this app's own package starts no scan, and neither does any install
        // while the main screen has focus.
        application.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + BuildConfig.APPLICATION_ID)));
        assertNull(nextStartedService());
        MainActivity.inFocus = true;
        application.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.new.app")));
        assertNull(nextStartedService());
    }

    @Test
    public void scanReportsAThreatAtTheThresholdAndAlerts() throws Exception {
        // By the scoring in the arrays' comments, four dangerous permissions give 4 × 5 = 20,
        // meeting the threshold, while 3 × 5 + 4 × 1 = 19 stays below it.
        install("com.spy.app", 0, SPYWARE);
        install("com.calm.app", 0, CALM);
        scan(scanIntent("com.spy.app", "app"));
        Intent alert = shadowOf(application).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), alert.getComponent().getClassName());
        // Started from a service's context, the alert activity needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((alert.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("com.spy.app", alert.getStringExtra(AlertDialogActivity.THREAT_DATA));
        ThreatModel threat = threats(alert.getLongExtra(AlertDialogActivity.REPORT_ID, -1)).get(0);
        assertEquals("com.spy.app label", threat.getName());
        // Type 1 marks an app threat here, and type 0 the file threat below.
        assertEquals(1, threat.getType());

        scan(scanIntent("com.calm.app", "app"));
        // At 19 points the calm app raises no alert.
        assertNull(shadowOf(application).getNextStartedActivity());

        // In a folder scan the text file is passed over. Only spy.apk, whose packaged manifest
        // requests the SPYWARE permissions, is reported, with its file path as the threat data.
        File download = folder.newFolder("Download");
        new File(download, "notes.txt").createNewFile();
        File apk = new File(download, "spy.apk");
        Files.copy(getClass().getResourceAsStream("/spy.apk"), apk.toPath());
        scan(scanIntent(download.getPath(), "file"));
        alert = shadowOf(application).getNextStartedActivity();
        assertEquals(apk.getPath(), alert.getStringExtra(AlertDialogActivity.THREAT_DATA));
        List<ThreatModel> fileThreats = threats(alert.getLongExtra(AlertDialogActivity.REPORT_ID, -1));
        assertEquals(1, fileThreats.size());
        assertEquals(0, fileThreats.get(0).getType());
    }

    private AlertDialog alert(ThreatModel threat, ActivityController<AlertDialogActivity>[] controller) {
        // Saves a one-threat report with scan type 2 and opens the alert for it. The controller
        // comes back through a one-slot array, since the method already returns the dialog.
        long reportId = repository.saveReport(2, Arrays.asList(threat));
        Intent intent = new Intent(application, AlertDialogActivity.class)
                .putExtra(AlertDialogActivity.REPORT_ID, reportId).putExtra(AlertDialogActivity.THREAT_DATA, threat.getData());
        controller[0] = Robolectric.buildActivity(AlertDialogActivity.class, intent).setup();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void alertUninstallsTheAppOrDeletesOrKeepsTheFile() throws Exception {
        ActivityController<AlertDialogActivity>[] controller = new ActivityController[1];
        ThreatModel appThreat = new ThreatModel("Spy App", "com.spy.app", 1);
        // Each threat lookup below uses the report id the threat holds after saveReport.
        AlertDialog dialog = alert(appThreat, controller);
        assertEquals("Threat found: Spy App", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Positive on an app threat asks the system to uninstall its package, finishes the alert
        // and records action 1.
        Intent uninstall = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.spy.app", uninstall.getDataString());
        assertTrue(controller[0].get().isFinishing());
        assertEquals(1, threats(appThreat.getReportId()).get(0).getAction());

        File removed = folder.newFile("removed.apk");
        ThreatModel removedThreat = new ThreatModel("removed.apk", removed.getPath(), 0);
        // Positive on a file threat deletes the file and records action 2; negative keeps the file
        // and records 0.
        alert(removedThreat, controller).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(removed.exists());
        assertEquals(2, threats(removedThreat.getReportId()).get(0).getAction());

        File kept = folder.newFile("kept.apk");
        ThreatModel keptThreat = new ThreatModel("kept.apk", kept.getPath(), 0);
        alert(keptThreat, controller).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kept.exists());
        assertEquals(0, threats(keptThreat.getReportId()).get(0).getAction());
    }

    @Test
    public void bootRestartsProtectionAndSetsTheScanAndUpdateAlarms() {
        // Stores a schedule of 7:30 PM, protection on and a 6-hour update interval; Calendar.PM
        // with hour 7 is 19 on the 24-hour clock used below.
        application.getSharedPreferences(Constants.APP_STATE.STATE_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("active_protection", true).putInt("hours", 7).putInt("minutes", 30).putInt("period", Calendar.PM)
                .putInt("automatic_update", Constants.APP_STATE.AP_6HR).commit();
        // The boot broadcast must restart protection in the foreground and set
        // new_alarm_scheduled.
        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        Intent protection = nextStartedService();
        assertEquals(AppInstalledService.class.getName(), protection.getComponent().getClassName());
        assertEquals(Constants.ACTION.STARTFOREGROUND_ACTION, protection.getAction());
        assertTrue(application.getSharedPreferences(Constants.APP_STATE.STATE_SHARED_PREFERENCES, Context.MODE_PRIVATE).getBoolean("new_alarm_scheduled", false));

        Calendar scanTime = Calendar.getInstance();
        scanTime.set(Calendar.HOUR_OF_DAY, 19);
        scanTime.set(Calendar.MINUTE, 30);
        // Milliseconds are left as getInstance set them, which is why the comparison below drops
        // to whole seconds.
        scanTime.set(Calendar.SECOND, 0);
        // A 19:30 that has already passed today moves to tomorrow, the rule the scan alarm is
        // expected to follow.
        if (scanTime.getTimeInMillis() <= System.currentTimeMillis())
            scanTime.add(Calendar.DAY_OF_MONTH, 1);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        // Two alarms are expected: a one-shot scan alarm with interval 0 and the repeating update
        // alarm, both aimed at AlarmReceiver.
        assertEquals(2, scheduled.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            // The one-shot alarm is matched on its trigger time and the repeating one on its
            // 6-hour interval.
            if (alarm.interval == 0)
                assertEquals(scanTime.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
            else
                assertEquals(6 * AlarmManager.INTERVAL_HOUR, alarm.interval);
        }
    }

    @Test
    public void alarmRunsAFullScanOfUserAppsAndNotifiesTheThreatsFound() throws Exception {
        install("com.spy.app", 0, SPYWARE);
        // The system-flagged app requests the same permissions but is left out of the full scan,
        // and the calm app scores below the threshold, so exactly one threat is expected.
        install("com.system.app", ApplicationInfo.FLAG_SYSTEM, SPYWARE);
        install("com.calm.app", 0, CALM);
        // Sends the alarm's broadcast straight to AlarmReceiver; it must start a scan of type 1,
        // which this test then runs itself.
        application.sendBroadcast(new Intent(application, AlarmReceiver.class));
        Intent fullScan = nextStartedService();
        assertEquals(1, fullScan.getIntExtra("scan_type", 0));
        scan(fullScan);

        Notification notification = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Constants.NOTIFICATION_ID.SCHEDULED_SCAN_RESULT);
        // The result notification reports the count and opens the alert for the app that was
        // found, with its report id.
        assertEquals("Scheduled scan: 1 threats found", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent alert = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AlertDialogActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("com.spy.app", alert.getStringExtra(AlertDialogActivity.THREAT_DATA));
        assertEquals(1, threats(alert.getLongExtra(AlertDialogActivity.REPORT_ID, -1)).size());
    }

    @Test
    public void updateAlarmRepeatsAtTheChosenIntervalUntilTurnedOff() {
        // Setting a second interval replaces the first, leaving one alarm that repeats every two
        // days; AP_OFF then removes it.
        ScanPreferencesRepositoryImplementation.getInstance().setScheduledUpdateAlarms(Constants.APP_STATE.AP_3HR);
        ScanPreferencesRepositoryImplementation.getInstance().setScheduledUpdateAlarms(Constants.APP_STATE.AP_2DAY);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(2 * AlarmManager.INTERVAL_DAY, scheduled.get(0).interval);

        ScanPreferencesRepositoryImplementation.getInstance().setScheduledUpdateAlarms(Constants.APP_STATE.AP_OFF);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
