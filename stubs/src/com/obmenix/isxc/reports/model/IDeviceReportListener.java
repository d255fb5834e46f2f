package com.obmenix.isxc.reports.model;

import com.netbotz.model.report.ReportEntry;

/**
 * Stands in for the central server's listener on changes to the saved device reports.
 */
public interface IDeviceReportListener {

    void deviceReportAdded(ReportEntry entry);

    void deviceReportRemoved(ReportEntry entry);

    void deviceReportUpdated(ReportEntry entry);
}
