package com.obmenix.isxc.cannedreports.tests;

import com.obmenix.isxc.cannedreports.reports.AbstractBirtReportType;

/** Test contribution: a report type that takes its id from the extension and runs the shipped design. */
public class TestReportType extends AbstractBirtReportType {

    private String id;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getReportDesign() {
        return "reports/devicegroups.rptdesign"; //$NON-NLS-1$
    }

    @Override
    public String getReportLocation() {
        return "com.obmenix.isxc.cannedreports"; //$NON-NLS-1$
    }
}
