/*
 * Pairs the alert view's callbacks with the actions its presenter accepts: loading a report's
 * threats and resolving one threat.
 */
package norvomex.antivirus.realtime;

import java.util.List;

import norvomex.antivirus.model.ThreatModel;

public interface ApDialogContract {
    interface View {
        void showProgress();
        void hideProgress();
        void setThreats(List<ThreatModel> threats);
    }
    interface ActionsListener {
        void getThreats(long reportId);
        void resolveItem(ThreatModel threat);
    }
}
