package com.obmenix.isxc.reports.model;

import com.netbotz.model.report.ReportEntry;

import java.util.Collection;

/**
 * Stands in for the central server's saved device reports service, obtained as a workbench
 * service.
 */
public interface IDeviceReportsService {

    Collection<ReportEntry> getDeviceReports();

    void addDeviceReport(ReportEntry entry);

    void removeDeviceReport(ReportEntry entry);

    void addDeviceReportListener(IDeviceReportListener listener);

    void removeDeviceReportListener(IDeviceReportListener listener);
}
