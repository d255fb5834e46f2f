package com.obmenix.isxc.cannedreports.reports;

/**
 * Adds no state and leaves both id and name to subclasses.
 */
public abstract class AbstractReportCategory implements IReportCategory {

    
    


    /**
     * Get the Category's unique ID
     */
    @Override
    abstract public String getId();
    
    
    /**
     * The name of the category as it should appear in the GUI
     */
    @Override
    abstract public String getReportCategoryName ();
    
}
