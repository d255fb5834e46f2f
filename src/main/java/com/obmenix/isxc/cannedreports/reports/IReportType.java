package com.obmenix.isxc.cannedreports.reports;

import java.util.Map;

import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.forms.IDetailsPage;

/**
 * Defines how a kind of report is parameterised and which actions it offers. The abstract bases
 * return null for save, delete, edit and details, and their setId ignores its argument.
 */
public interface IReportType {

    
    
    /**
     * Gets the unique identifier of this report type
     * 
     * @return the report type ID
     */
    String getId ();
    
    /**
     * Sets the ID of the report type
     * 
     * @param id the report type ID
     */
    void setId (String id);

    
    /**
     * Gets the report parameters for the current report type.
     *
     * @return the report parameters
     */
    Map<String, Object> getParameters ();
    
    
    /**
     * The parameters that are to be passed to the Java model in order to "run" the report.
     * 
     * @return the parameter Map
     */
    Map<String, Object> getUIParameters ();
    
    
    
    
    /**
     * Get the details page associated to this report type
     * 
     * @return the details page reference
     */
    IDetailsPage getDetailsPage ();

  
    /**
     * Gets the save action handler
     * 
     * @return the save actione handler
     */
    IHandler getSaveActionHandler ();
    
    /**
     * Gets the delete action handler
     * 
     * @return the delete actione handler
     */
    IHandler getDeleteActionHandler ();
    
    /**
     * Gets the edit action handler
     * 
     * @return the edit actione handler
     */
    IHandler getEditActionHandler ();
    
    /**
     * Gets the Run Report action handler
     * 
     * @return the Run Report actione handler
     */
    IHandler getRunReportActionHandler ();
    
}
