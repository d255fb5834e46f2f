package com.obmenix.isxc.cannedreports.tests;

import com.obmenix.isxc.cannedreports.reports.AbstractReportCategory;

/** Test contribution: a category built from its class (customReportCategory). */
public class TestReportCategory extends AbstractReportCategory {

    @Override
    public String getId() {
        return "test.category.custom"; //$NON-NLS-1$
    }

    @Override
    public String getReportCategoryName() {
        return "Alpha Tests"; //$NON-NLS-1$
    }
}
