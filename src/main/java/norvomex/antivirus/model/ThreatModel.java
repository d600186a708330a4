package norvomex.antivirus.model;

/**
 * One threat of a report. type: 1 an installed app (data is its package name), 0 a file (data is
 * its path). action: 0 keep, 1 uninstall the app, 2 delete the file.
 */
public class ThreatModel {
    private long id;
    private long reportId;
    private final String name;
    private final String data;
    private final int type;
    private int action;

    public ThreatModel(String name, String data, int type) {
        this.name = name;
        this.data = data;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getReportId() {
        return reportId;
    }

    public void setReportId(long reportId) {
        this.reportId = reportId;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
