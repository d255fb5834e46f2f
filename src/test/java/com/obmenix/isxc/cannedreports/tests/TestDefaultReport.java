package com.obmenix.isxc.cannedreports.tests;

import com.obmenix.isxc.cannedreports.reports.SimpleReport;

/** Test contribution: a default report (shown in bold) that can't be created. */
public class TestDefaultReport extends SimpleReport {

    public TestDefaultReport() {
        setDefault(true);
    }

    @Override
    public boolean isCreatable() {
        return false;
    }
}
