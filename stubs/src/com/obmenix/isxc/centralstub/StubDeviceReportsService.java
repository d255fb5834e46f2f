package com.obmenix.isxc.centralstub;

import com.netbotz.model.report.ReportEntry;
import com.obmenix.isxc.reports.model.IDeviceReportListener;
import com.obmenix.isxc.reports.model.IDeviceReportsService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the central server's saved device reports service. It starts with the "report"
 * records of the data file; additions and removals are kept in memory only.
 */
public class StubDeviceReportsService implements IDeviceReportsService {

    private static final String REPORT = "report"; //$NON-NLS-1$

    private final List<ReportEntry> reports = new CopyOnWriteArrayList<>();

    private final List<IDeviceReportListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * @param records the data file's records, each split into fields
     *            (report|label|report type|key=value|key=value...)
     */
    public StubDeviceReportsService(List<String[]> records) {
        for (String[] record : records) {
            if (REPORT.equals(record[0])) {
                Map<String, String> settings = new HashMap<>();
                for (int i = 3; i < record.length; i++) {
                    int equals = record[i].indexOf('=');
                    settings.put(record[i].substring(0, equals), record[i].substring(equals + 1));
                }
                reports.add(new ReportEntry(record[1], record[2], settings));
            }
        }
    }

    /**
     * @return a copy of the current entries
     */
    public Collection<ReportEntry> getDeviceReports() {
        return new ArrayList<>(reports);
    }

    public void addDeviceReport(ReportEntry entry) {
        reports.add(entry);
        for (IDeviceReportListener listener : listeners) {
            listener.deviceReportAdded(entry);
        }
    }

    /**
     * Listeners are told only when the entry was present.
     */
    public void removeDeviceReport(ReportEntry entry) {
        if (reports.remove(entry)) {
            for (IDeviceReportListener listener : listeners) {
                listener.deviceReportRemoved(entry);
            }
        }
    }

    public void addDeviceReportListener(IDeviceReportListener listener) {
        listeners.add(listener);
    }

    public void removeDeviceReportListener(IDeviceReportListener listener) {
        listeners.remove(listener);
    }
}
