package com.obmenix.isxc.cannedreports.reports;

import java.util.Map;

/**
 * A report shown in the user interface and bound to a report type. The abstract implementations
 * need setReportType called before any parameters are read.
 */
public interface IReport {

    /**
     * Gets the report's id.
     * 
     * This id should be unique across all reports
     * 
     * @return the report ID.
     */
    String getId ();
    
    /**
     * 
     * @return the report type of this report
     */
    IReportType getReportType ();

    /**
     * Gets the report's name as it should display in the user interface
     * 
     * @return the report's name
     */
    String getName ();
    
    
    /**
     * Get the report's user interface parameters
     * 
     * @return the UI parameters
     */
    Map<String, Object> getUIParameters ();
    
    /**
     * Add the given parameters to the report
     * 
     * @param parms the parameters to be added
     */
    void addUIParameters(Map<String, Object> parms);
    
    /**
     * Gets the report's parameters
     * 
     * @return the report's parameters
     */
    Map<String, Object> getParameters ();
    
    
    
    /**
     * The abstract implementations read parameters through this type, and they fail with
     * NullPointerException if it is never set.
     */
    void setReportType (IReportType reportType);
    
    /**
     * Checks if the report is the default report for it's category
     * 
     * @return true if the report is the default report
     */
    boolean isDefault ();
    
    /**
     * Flag that shows if this report is editable
     * 
     * @return true if the report is editable
     */
    boolean isEditable();
    
    /**
     * Flag that shows if this report can be saved
     * 
     * @return true if it can be saved
     */
    boolean isSaveable();
    
    /**
     * Flag that shows if this report can be created
     * 
     * @return true if the report can be created
     */
    boolean isCreatable();

    
    /**
     * Sets the context help URL for the report
     * 
     * @param contextHelp the string containing the context help URL
     */
    void setContextHelp (String contextHelp);
    
    /**
     * Gets the report's context help URL
     * 
     * @return the context help
     */
    String getContextHelp ();
    
    

    /**
     * The subsection that the report lives in.  A value of 0 indicates that the report lives under the main root category.
     * 
     * @return the subsection value
     */
    int getSubsection ();

}
