/*
 * Shows an alert for one detected threat and reports the user's choice as a fixed action code. The
 * dialog changes nothing itself, and the codes are ThreatModel's action values, so a caller can
 * store the chosen code on the threat and pass it to resolveSelectedItem.
 */
package norvomex.antivirus.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import norvomex.antivirus.R;
import norvomex.antivirus.model.ThreatModel;

/**
 * Shows a threat's name and data; Ignore chooses action 0 and Remove action 2.
 */
public class ActiveProtectionDialog extends AlertDialog {

    /**
     * Called once per button press. AlertDialog then dismisses itself, since its buttons close the
     * dialog by default.
     */
    public interface ActiveProtectionDialogListener {
        void executeSelectedAction(int actionWhich);
    }

    /**
     * The message is the threatData argument, not threat.getData(), so the two can differ.
     */
    public ActiveProtectionDialog(Context context, final ActiveProtectionDialogListener listener, String threatData, ThreatModel threat) {
        super(context);
        setTitle(context.getString(R.string.threat_found, threat.getName()));
        setMessage(threatData);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.ignore), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.executeSelectedAction(0);
            }
        });
        setButton(BUTTON_POSITIVE, context.getString(R.string.remove), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.executeSelectedAction(2);
            }
        });
    }
}
