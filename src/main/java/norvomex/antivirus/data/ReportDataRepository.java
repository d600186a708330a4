/*
 * Contract for reading a report's threats and resolving one threat. Results come back through the
 * two callback interfaces instead of return values.
 */
package norvomex.antivirus.data;

import java.util.List;

import norvomex.antivirus.model.ThreatModel;

public interface ReportDataRepository {
    interface LoadedThreatsCallback {
        void onThreatsLoaded(List<ThreatModel> threats);
    }

    interface ResolvedThreatsCallback {
        void onThreatResolved(int resolvedCount);
    }

    void loadThreats(long reportId, LoadedThreatsCallback callback);

    void resolveSelectedItem(ThreatModel threat, ResolvedThreatsCallback callback);
}
