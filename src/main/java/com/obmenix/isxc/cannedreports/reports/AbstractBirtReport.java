package com.obmenix.isxc.cannedreports.reports;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for BIRT reports. It holds the report type, UI parameters, default flag and context help,
 * and leaves the id and name to subclasses.
 */
public abstract class AbstractBirtReport implements IReport {

    
    
    
    private IReportType reportType;

    /**
     * This is a separate package-private type, not interchangeable with
     * AbstractBirtReportType.ExportOptions.
     */
    enum ExportOptions {
        EXCEL,HTML,PDF,CSV
    }    
    
    /**
     * The UI parameters of this report
     */
    private final Map<String, Object> uiParameterMap = new HashMap<String, Object>();

    private boolean isDefault;

    /**
     * The context help URL
     */
    private String contextHelp;


    @Override
    abstract public String getId();

    @Override
    abstract public String getName();

    /**
     * Get the report type associated to this report
     * 
     * @return the report type
     */
    public IReportType getReportType ()  {
        return reportType;
    }

    public void setReportType (IReportType reportType) {
        this.reportType = reportType;
    }
    
    
    /**
     * Get the report parameters
     * 
     * @return the parameters
     */
    public Map<String, Object> getParameters () {
       // setReportType must have been called first, or this throws NullPointerException. The
       // returned map belongs to the type, so changes affect every report sharing it.
       return getReportType().getParameters();
    }

    
    /**
     * 
     * @return A map of UI parameter values
     */
    public Map<String, Object> getUIParameters () {
        
        // add all of the UI parameters from the Report Type into the Report's UI Parameters
        uiParameterMap.putAll(getReportType().getUIParameters());
        
        // Each call merges the type's UI parameters in, overwriting keys with the same name that
        // were added through addUIParameters.
        return uiParameterMap;
    }
    
    /**
     * Adds the given list of parameters to the UI parameter list
     * 
     * @param parms the parameters
     */
    public void addUIParameters (Map<String, Object> parms) {
        // Entries with an existing key replace the old value, and a null map throws
        // NullPointerException.
        uiParameterMap.putAll(parms);                                          
    }
    

    
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean value) {
        this.isDefault = value;
    }

    
    /**
     * Is the report editable?
     * 
     * @return true if the report is editable
     */
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isSaveable() {
        return false;
    }

    @Override
    public boolean isCreatable() {
        return true;
    }

    /**
     * Set the context help pointer for this report
     * 
     * @param contextHelp the URL of the context help
     */
    public void setContextHelp(String contextHelp) {
        this.contextHelp = contextHelp;
    }
    
    /**
     * Get the context help for this report
     * 
     * @return the context help URL
     */
    @Override
    public String getContextHelp() {
        return contextHelp;
    }
    
}
