/*
 * Shows one threat from a stored report in a dialog and records the user's choice. onCreate builds
 * the presenter and asks it for the report's threats. The presenter calls back setThreats, which
 * keeps the first threat and opens ActiveProtectionDialog. The dialog calls executeSelectedAction
 * to set the threat's action. Dismissing the dialog hands the threat back to the presenter to
 * resolve and closes the task.
 */
package norvomex.antivirus.realtime;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import java.util.List;

import norvomex.antivirus.data.ReportDataRepositoryImplementation;
import norvomex.antivirus.dialogs.ActiveProtectionDialog;
import norvomex.antivirus.model.ThreatModel;

public class AlertDialogActivity extends Activity implements ActiveProtectionDialog.ActiveProtectionDialogListener, ApDialogContract.View {

    public static final String THREAT_DATA = "threat_data";
    public static final String REPORT_ID = "report_id";
    public static final String THREAT_NAME = "threat_name";
    public static final String THREAT_TYPE = "threat_type";
    public static final String THREAT_DESCRIPTION = "threat_description";

    private ThreatModel threat;
    private ApDialogPresenter presenter;
    private long reportId;


    @Override
    public void executeSelectedAction(int actionWhich) {
        // Choice 2 maps to action 1 for threat types 1 and 2, and to action 2 for every other
        // type; any other choice maps to action 0.
        if (actionWhich == 2) {
            if (threat.getType() == 1 || threat.getType() == 2) {
                threat.setAction(1);
            } else {
                threat.setAction(2);
            }
        } else {
            threat.setAction(0);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ApDialogPresenter(this, new ReportDataRepositoryImplementation(this));
        // When the intent carries no report id, -1 is passed on instead.
        reportId = getIntent().getLongExtra(REPORT_ID, -1);
        presenter.getThreats(reportId);
    }

    public void openSelectDialog() {
        Dialog dialog = new ActiveProtectionDialog(AlertDialogActivity.this, AlertDialogActivity.this, getIntent().getStringExtra(THREAT_DATA), threat);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onDismiss(DialogInterface dialog) {
                presenter.resolveItem(threat);
                dialog.cancel();
                finishAndRemoveTask();
            }
        });
        dialog.show();
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void setThreats(List<ThreatModel> threats) {
        // Expects at least one threat; only the first one is shown.
        threat = threats.get(0);
        openSelectDialog();
    }
}
