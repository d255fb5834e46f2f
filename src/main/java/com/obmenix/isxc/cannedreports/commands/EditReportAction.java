/*
 * Runs the edit handler for the report shown in a report view. A part listener on the active
 * workbench page copies the report and secondary ID of any view with the report view ID into
 * fields when it is activated, brought to top or opened; setReport can also set them. run passes
 * both to the handler that the report's type supplies.
 */
package com.obmenix.isxc.cannedreports.commands;

import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.reports.IReport;
import com.obmenix.isxc.cannedreports.views.BirtReportView;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * An action delegate responsible for running the report maintenence page for editing.
 *
 */
public class EditReportAction extends Action {

	public static final String ID = "com.obmenix.isxc.report.editaction";
	
	/**
	 * icon for button
	 */
	private static final ImageDescriptor ICON = 
			AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.cannedreports", "resources/images/chart.png");

	private IReport report;
	private String secondaryId;
	private static final Logger LOGGER = Logger.getLogger(EditReportAction.class);
	public static final String REPORT_PARAM = "report";
	public static final String VIEW_ID_PARAM = "secondaryId";

	
    public EditReportAction() {
		
		super(Messages.editReportLabel);
		setToolTipText(Messages.editReportLabel);
		setImageDescriptor(ICON);
		setId(ID);
		
		
		// Needs an active workbench window and page when the action is built. Later view events
		// overwrite whatever setReport stored.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().addPartListener( new IPartListener2() {

			@Override
			public void partActivated(IWorkbenchPartReference partRef) {
				if(partRef.getId().equals("com.obmenix.isxc.cannedreports.views.birtreportview")) {
					// getPart(true) restores the part if it has not been created yet, and the part
					// is cast to BirtReportView.
					BirtReportView part = (BirtReportView) partRef.getPart(true);
					report = part.getReport();
					secondaryId = part.getSecondaryId();
				}
			}

			@Override
			public void partBroughtToTop(IWorkbenchPartReference partRef) {
				if(partRef.getId().equals("com.obmenix.isxc.cannedreports.views.birtreportview")) {
					BirtReportView part = (BirtReportView) partRef.getPart(true);
					report = part.getReport();
					secondaryId = part.getSecondaryId();
				}
			}

			@Override
			public void partClosed(IWorkbenchPartReference partRef) {
				
			}

			@Override
			public void partDeactivated(IWorkbenchPartReference partRef) {

			}
			
			@Override
			public void partHidden(IWorkbenchPartReference partRef) {

			}
			
			@Override
			public void partInputChanged(IWorkbenchPartReference partRef) {
				
			}
			
			@Override
			public void partOpened(IWorkbenchPartReference partRef) {
				// Opening a view records it too, not only activation.
				if(partRef.getId().equals("com.obmenix.isxc.cannedreports.views.birtreportview")) {
					BirtReportView part = (BirtReportView) partRef.getPart(true);
					report = part.getReport();
					secondaryId = part.getSecondaryId();
				}
			}

			@Override
			public void partVisible(IWorkbenchPartReference partRef) {

			}
			
		});
	}	
    
  
    /**
     * Sets a report as the selected report
     * @param report
     */
	public void setReport(IReport report, String secondaryId) {
		this.report = report;
		this.secondaryId = secondaryId;
	}
	
	/**
	 * This action will first get the edit handler specifically for the 
	 * reportType of the report. It then executes that handler with the
	 * report and the secondary view id as parameters.
	 */
	@Override
	public void run()
	{
		// With no recorded report, or a report type with no edit handler, run does nothing.
		if(this.report != null)
		{
			IHandler editAction = report.getReportType().getEditActionHandler();
			if(editAction != null)
			{
				try
				{
					// The parameters map holds the report under REPORT_PARAM and the secondary ID
					// under VIEW_ID_PARAM. The event's command and application context are null,
					// and the report is its trigger.
					Map<String,Object> parameters = new HashMap<String, Object>();
					parameters.put(REPORT_PARAM, report);
					parameters.put(VIEW_ID_PARAM, secondaryId);
					editAction.execute(new ExecutionEvent(null, parameters, report, null));
				}
				catch(ExecutionException e)
				{
					// Only ExecutionException is caught here. It is logged and shown in an error
					// dialog; other exceptions from the handler propagate.
					LOGGER.error("Error editing report.", e); //$NON-NLS-1$
					MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.errorTitle,
							Messages.errorEditingReportMessage);
				}
			}
		}
	}
}
