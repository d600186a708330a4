/*
 * Connects the alert view to the report repository. getThreats wraps an asynchronous load in
 * showProgress and hideProgress and passes the loaded list to the view, and resolveItem forwards a
 * threat to the repository.
 */
package norvomex.antivirus.realtime;

import java.util.List;

import norvomex.antivirus.data.ReportDataRepository;
import norvomex.antivirus.model.ThreatModel;

public class ApDialogPresenter implements  ApDialogContract.ActionsListener {

    ApDialogContract.View view;
    ReportDataRepository repository;

    public ApDialogPresenter(ApDialogContract.View view, ReportDataRepository repository) {
        this.view = view;
        this.repository = repository;
    }


    @Override
    public void getThreats(long reportId) {
        view.showProgress();
        repository.loadThreats(reportId, new ReportDataRepository.LoadedThreatsCallback() {
            @Override
            public void onThreatsLoaded(List<ThreatModel> threats) {
                view.hideProgress();
                view.setThreats(threats);
            }
        });
    }

    @Override
    public void resolveItem(ThreatModel threat) {
        // The callback does nothing with the resolved count, so the view gets no signal when
        // resolution finishes.
        repository.resolveSelectedItem(threat, new ReportDataRepository.ResolvedThreatsCallback() {
            @Override
            public void onThreatResolved(int resolvedCount) {

            }
        });
    }
}
