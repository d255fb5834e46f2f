package com.obmenix.isxc.cannedreports.reports;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.forms.IDetailsPage;

/**
 * Base report type with parameter maps and null action handlers. Subclasses supply the id and the
 * run handler.
 */
public abstract class AbstractReportType implements IReportType {

    
    
    
    /**
     * A Map of all of the parameters that are required by this report type
     */
    private final Map<String, Object> parameterMap = new HashMap<>();
    
    /**
     * A Map of all of the parameters that are entered via the UI
     */
    private final Map<String, Object> uiParameterMap = new HashMap<>();

    
    @Override
    abstract public String getId();
    
    /**
     * The argument is ignored, and the id comes only from getId.
     */
    @Override
    public void setId (String id) {}
    
    /**
     * Get the Map of report parameters
     * 
     * @return the parameter Map
     */
    @Override
    public Map<String, Object> getParameters() {
        // This is the live map, so changes are seen by every report using this type.
        return parameterMap;
    }

    /**
     * Get the Map of UI parameters
     * 
     * @return the parameter Map
     */
    @Override
     public Map<String, Object> getUIParameters() {
        return uiParameterMap;
    }
    
    /**
     * Get the details page associated to this report type
     * 
     * @return a details page reference
     */
    @Override
     public IDetailsPage getDetailsPage() {
        // These return null by default, so callers must handle a missing page or handler.
        return null;
    }

    /**
     * Get a handler to be used as the "Save" action
     * 
     * @return a Save action handler
     */
    @Override
     public IHandler getSaveActionHandler() {
        return null;
    }

    /**
     * Get a handler to be used as the "Delete" action
     * 
     * @return a Delete action handler
     */
    @Override
     public IHandler getDeleteActionHandler() {
        return null;
    }

    /**
     * Get a handler to be used as the "Edit" action
     * 
     * @return an Edit action handler
     */
    @Override
     public IHandler getEditActionHandler() {
        return null;
    }

    /**
     * Get a handler to be used to run the report
     * 
     * @return a Run Report action handler
     */
    @Override
     abstract public IHandler getRunReportActionHandler();

}
