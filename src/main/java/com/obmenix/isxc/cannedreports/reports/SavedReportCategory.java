/*
 * Supplies the fixed saved-reports category: a constant ID and a display name taken from the
 * messages class.
 */
package com.obmenix.isxc.cannedreports.reports;

import com.obmenix.isxc.cannedreports.Messages;

public class SavedReportCategory extends AbstractReportCategory {

    public static final String ID = "com.obmenix.isxc.cannedreports.category.savedreports"; //$NON-NLS-1$
    
    /**
     * Copied once, when this class is initialized, and returned unchanged afterwards.
     */
    private final static String DISPLAY_NAME = Messages.savedReportsCategoryLabel;
    
    
    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getReportCategoryName() {
        return DISPLAY_NAME;
    }
    
}
