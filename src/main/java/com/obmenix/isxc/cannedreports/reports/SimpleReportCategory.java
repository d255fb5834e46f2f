package com.obmenix.isxc.cannedreports.reports;

/**
 * Immutable category with both values fixed at construction.
 */
public class SimpleReportCategory extends AbstractReportCategory {

    

    /**
     * The category Id
     */
    private final String categoryId;
    
    /**
     * The name of the category that should be displayed in the user interface
     */
    private final String displayName;

    
    
    
    
    
    /**
     * Constructor
     * 
     * @param id the category id
     * @param name the category's display name
     */
    public SimpleReportCategory (String id, String name) {
        // Neither value is checked, so null is stored as given.
        categoryId   = id;
        displayName  = name;
    }
    
    
    /**
     * Get the Category's unique ID
     */
    @Override
    public String getId() {
        return categoryId;
    }

    /**
     * Gets the category name
     * 
     * @return the category's name
     */
    @Override
    public String getReportCategoryName ()  {
        return displayName;
    }
    
}
