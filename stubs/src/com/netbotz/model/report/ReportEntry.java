package com.netbotz.model.report;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the central server's saved report entry: a label, a report type and the
 * internal settings the report is run with.
 */
public class ReportEntry {

    private final String label;

    private final String reportType;

    private final Map<String, String> internalSettings;

    /**
     * The settings map is copied.
     */
    public ReportEntry(String label, String reportType, Map<String, String> internalSettings) {
        this.label = label;
        this.reportType = reportType;
        this.internalSettings = new HashMap<String, String>(internalSettings);
    }

    public String getLabel() {
        return label;
    }

    public String getReportType() {
        return reportType;
    }

    public Map<String, String> getInternalSettings() {
        return internalSettings;
    }
}
