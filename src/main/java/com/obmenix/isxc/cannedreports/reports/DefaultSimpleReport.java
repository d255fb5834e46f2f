package com.obmenix.isxc.cannedreports.reports;

public class DefaultSimpleReport extends SimpleReport {


    
    /**
     * The subsection that the report lives in.  A value of 0 indicates that the report lives under the main root category.
     */
    @Override
    public int getSubsection() {
        // Always 0, so setSubsection has no effect on what this report reports.
        return 0;
    }

    
}
