package com.obmenix.isxc.cannedreports.reports;

/**
 * Immutable category whose fields are fixed at construction. It implements the interface directly
 * rather than extending AbstractReportCategory.
 */
public class ReportCategory implements IReportCategory {


    /**
     * The category ID
     */
    private final String categoryId;
    
    /**
     * The category's display name.
     */
    private final String displayName;

    
    
    /**
     * Constructor
     * 
     * @param id the id of the category
     * @param name the display name
     */
    public ReportCategory (String id, String name) {
        // Neither value is checked, so a null id or name is stored as given.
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
     * Returns the display name of the category.
     */
    @Override
    public String getReportCategoryName ()  {
        return displayName;
    }
}
