package com.obmenix.isxc.cannedreports.reports;

/**
 * A grouping of reports identified by id and shown by display name.
 */
public interface IReportCategory {

    
    
    /**
     * Get the Category's unique ID
     * 
     * @return the category Id
     */
    String getId();
    
    
    /**
     * The name of the category as it should appear in the user interface
     * 
     * @return the name of the category
     */
    String getReportCategoryName ();
    
    
    
}
