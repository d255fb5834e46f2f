package com.obmenix.isxc.cannedreports.reports;

/**
 * The generic T lets a filter test any item type, not only IReport.
 */
public interface IReportFilter <T> {

    
    
    /**
     * Checks that the given report matches the filter
     * 
     * @param report the report to be checked
     * 
     * @return true if the report matched the filter
     */
    boolean includes(T report);
}
