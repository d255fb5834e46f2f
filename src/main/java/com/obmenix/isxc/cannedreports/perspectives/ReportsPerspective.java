package com.obmenix.isxc.cannedreports.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;
import org.eclipse.ui.internal.e4.compatibility.ModeledPageLayout;

/**
 * Builds the reports perspective. The static folders are replaced each time createInitialLayout
 * runs, so they always refer to the most recently built layout.
 */
public class ReportsPerspective implements IPerspectiveFactory {

    public static final String ID = "com.obmenix.isxc.cannedreports.perspective";
    
    
    public static final String FI_TOP   = "com.obmenix.isxc.cannedreports.perspective.topfolder";
    public static final String FI_LEFT  = "com.obmenix.isxc.cannedreports.perspective.leftfolder";
    
    
    
    public static IPlaceholderFolderLayout reportFolder = null;
    public static IPlaceholderFolderLayout navFolder = null;
    
    private IPageLayout layout;

    
    /**
     * Builds the navigation folder on the left and the report folder, into which all views are stacked
     */
    @Override
    public void createInitialLayout(IPageLayout layout) {
        this.layout = layout;
        
        String editorArea = layout.getEditorArea();
        // The hidden editor area still serves as the anchor that both folders are placed against.
        layout.setEditorAreaVisible(false);
        
        // Takes 21% of the editor area's width on the left.
        navFolder = layout.createPlaceholderFolder(FI_LEFT, IPageLayout.LEFT, 0.21f, editorArea);
        navFolder.addPlaceholder("com.obmenix.isxc.cannedreports.views.availablereportsview");

        // Gets the top 70% of the remaining area. The workbench takes no plain "*" wildcard: the
        // "<view id>:*" placeholder below stacks every report view, whatever its secondary id,
        // here. The casts require the workbench to pass a ModeledPageLayout, or they throw
        // ClassCastException.
        reportFolder = layout.createPlaceholderFolder(FI_TOP, IPageLayout.TOP, 0.7f, editorArea);
        ((ModeledPageLayout)layout).stackView("*.topfolder*", FI_TOP, false);
        ((ModeledPageLayout)layout).stackView("com.obmenix.isxc.cannedreports.views.birtreportview:*", FI_TOP, false);
    }
    
    /**
     * Get page layout
     * 
     * @return A page layout
     */
    public IPageLayout getLayout() {
        return layout;
    }

}
