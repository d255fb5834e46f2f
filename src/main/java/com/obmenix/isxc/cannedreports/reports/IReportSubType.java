package com.obmenix.isxc.cannedreports.reports;

/**
 * Adds a sub id alongside the id inherited from IReportType.
 */
public interface IReportSubType extends IReportType {

    /**
     * Get the subtype's id
     * 
     * @return the report subtype ID
     */
    String getSubId ();
}
