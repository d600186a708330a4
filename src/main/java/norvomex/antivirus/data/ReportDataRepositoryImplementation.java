/*
 * Stores scan reports and their threats in a SQLite database with two tables; each threat points
 * to its report through report_id. saveReport writes a report and all its threats in one
 * transaction and puts the generated ids on the ThreatModel objects. loadThreats reads a report's
 * threats back in insertion order. resolveSelectedItem carries out a threat's chosen action and
 * records it. Both callbacks are invoked before the method returns, on the caller's thread.
 */
package norvomex.antivirus.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import norvomex.antivirus.model.ThreatModel;

/**
 * Scan reports and their threats in SQLite.
 */
public class ReportDataRepositoryImplementation implements ReportDataRepository {

    private final Context context;
    private final SQLiteOpenHelper helper;

    public ReportDataRepositoryImplementation(Context context) {
        // Keeping the application context rather than the one passed in means this object never
        // holds on to an activity or service.
        this.context = context.getApplicationContext();
        // Version 1 with an empty onUpgrade, so raising the version would change no schema.
        helper = new SQLiteOpenHelper(this.context, "reports.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE reports (_id INTEGER PRIMARY KEY AUTOINCREMENT, scan_type INTEGER, time INTEGER)");
                db.execSQL("CREATE TABLE threats (_id INTEGER PRIMARY KEY AUTOINCREMENT, report_id INTEGER, name TEXT, data TEXT, type INTEGER, action INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Saves one report holding the threats and returns its id; each threat gets its own id.
     */
    public long saveReport(int scanType, List<ThreatModel> threats) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The report and its threats are committed together. If an exception escapes before
        // setTransactionSuccessful, endTransaction rolls back every insert.
        db.beginTransaction();
        try {
            ContentValues report = new ContentValues();
            report.put("scan_type", scanType);
            report.put("time", System.currentTimeMillis());
            long reportId = db.insert("reports", null, report);
            for (ThreatModel threat : threats) {
                ContentValues values = new ContentValues();
                values.put("report_id", reportId);
                values.put("name", threat.getName());
                values.put("data", threat.getData());
                values.put("type", threat.getType());
                values.put("action", threat.getAction());
                // The new row id is written back into the caller's object, so the list passed in
                // comes back with ids and the report id set. insert returns -1 for a row it could
                // not write.
                threat.setId(db.insert("threats", null, values));
                threat.setReportId(reportId);
            }
            db.setTransactionSuccessful();
            return reportId;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void loadThreats(long reportId, LoadedThreatsCallback callback) {
        List<ThreatModel> threats = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query("threats", new String[]{"_id", "name", "data", "type", "action"},
                "report_id = ?", new String[]{String.valueOf(reportId)}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection above: 0 _id, 1 name, 2 data, 3 type, 4
                // action.
                ThreatModel threat = new ThreatModel(cursor.getString(1), cursor.getString(2), cursor.getInt(3));
                threat.setId(cursor.getLong(0));
                threat.setReportId(reportId);
                threat.setAction(cursor.getInt(4));
                threats.add(threat);
            }
        } finally {
            // Closed in finally so the cursor is released even if building a ThreatModel throws.
            cursor.close();
        }
        callback.onThreatsLoaded(threats);
    }

    /**
     * Carries out the threat's action (1 uninstall the app, 2 delete the file, 0 keep it) and
     * stores the action.
     */
    @Override
    public void resolveSelectedItem(ThreatModel threat, ResolvedThreatsCallback callback) {
        // Action 1 only opens the system uninstall screen, and the stored action does not depend
        // on the user's choice there. Any other value, such as 0, touches nothing on the device
        // and is only stored.
        if (threat.getAction() == 1) {
            Intent uninstall = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + threat.getData()));
            // Needed because the application context has no task of its own to start an activity
            // in.
            uninstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(uninstall);
        } else if (threat.getAction() == 2) {
            new File(threat.getData()).delete();
        }
        ContentValues values = new ContentValues();
        values.put("action", threat.getAction());
        // Returns the number of rows changed: 1 for a stored threat, and 0 if the id is not in the
        // table, such as the default 0 of an unsaved threat.
        int resolvedCount = helper.getWritableDatabase().update("threats", values, "_id = ?", new String[]{String.valueOf(threat.getId())});
        callback.onThreatResolved(resolvedCount);
    }
}
