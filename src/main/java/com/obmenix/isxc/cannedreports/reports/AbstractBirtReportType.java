package com.obmenix.isxc.cannedreports.reports;

import com.obmenix.isxc.cannedreports.commands.OpenBirtReportHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.forms.IDetailsPage;

/**
 * Base for BIRT report types. It holds the parameter maps and export list, and subclasses supply
 * the id, design and location.
 */
public abstract class AbstractBirtReportType implements IReportType {

    
    
    /**
     * Defines export types as an enumeration
     */
    public enum ExportOptions {
        EXCEL,
        HTML,
        PDF,
        CSV
    };
    
    
    /**
     * A Map of all of the parameters that are required by this report type
     */
    private final Map<String, Object>                    parameterMap        = new HashMap<String, Object>();
    
    /**
     * A Map of all of the parameters that are entered via the UI
     */
    private final Map<String, Object>                    uiParameterMap      = new HashMap<String, Object>();

    
    /**
     * The export options supported by default: HTML, PDF and CSV
     */
    private final List<ExportOptions> exportOptions = new ArrayList<>();
    {
        // The instance initializer runs before any constructor body. EXCEL is not offered unless a
        // subclass adds it.
        exportOptions.add(ExportOptions.HTML);
        exportOptions.add(ExportOptions.PDF);
        exportOptions.add(ExportOptions.CSV);
    }
    

    abstract public String getId ();
    
    /**
     * The argument is ignored, and the id comes only from getId.
     */
    public void setId (String id) {}
    

    
    /**
     * 
     * @return The path of the BIRT design report file
     */
    abstract public String getReportDesign ();
    
    
    abstract public String getReportLocation ();
    
    /**
     * Get the Map of report parameters
     */
    public Map<String, Object> getParameters() {
        // This is the live map, so callers can add parameters directly.
        return parameterMap;
    }

    /**
     * Get the Map of UI parameters
     */
    public Map<String, Object> getUIParameters() {
        return uiParameterMap;
    }
    
    /**
     * Get the details page associated to this report type
     */
    public IDetailsPage getDetailsPage() {
        // A null result means no details page, so callers must check for it.
        return null;
    }

    /**
     * Get a handler to be used as the "Save" action
     */
    public IHandler getSaveActionHandler() {
        // These action handlers are null by default, so callers must check before using them.
        return null;
    }

    /**
     * Get a handler to be used as the "Delete" action
     */
    public IHandler getDeleteActionHandler() {
        return null;
    }

    /**
     * Get a handler to be used as the "Edit" action
     */
    public IHandler getEditActionHandler() {
        return null;
    }

    /**
     * Get a handler to be used to run the report
     */
    public IHandler getRunReportActionHandler() {
        // Each call returns a new handler instance.
        return new OpenBirtReportHandler();
    }
    
    /**
     * Does nothing by default, and subclasses override it to adjust the design.
     */
    public void updateDesign (IReportRunnable design, Rectangle rectangle, Browser birtBrowserEditor) {
        
    }

    /**
     * 
     * @return the list of export options that this report supports
     */
    public List<ExportOptions> getExportOptions() {
        // This is the live list, so additions or removals change what this type offers.
        return exportOptions;
    }
    
}
