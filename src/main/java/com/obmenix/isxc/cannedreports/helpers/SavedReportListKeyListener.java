/*
 * Deletes the selected saved report when Delete is pressed without Ctrl or Alt. It takes the first
 * element of the selection provider's selection and looks up its saved report type in the reports
 * model service, using the report's "savedReportTypeId" internal setting. It then runs that type's
 * delete handler with the report as the event trigger, and refreshes the parent list afterward.
 * Nothing happens unless the element is a ReportEntry and the lookup returns an IReportType.
 */
package com.obmenix.isxc.cannedreports.helpers;

import com.obmenix.isxc.cannedreports.modelobjects.IReportsModel;
import com.obmenix.isxc.cannedreports.reports.IReportType;
import com.obmenix.isxc.cannedreports.views.ReportNavSection;
import com.netbotz.model.report.ReportEntry;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.ui.PlatformUI;

public class SavedReportListKeyListener implements KeyListener {

	ISelectionProvider theSelectionProvider;

	/**
	 * Cast to ReportNavSection after a successful delete, so it must be one whenever a delete
	 * runs.
	 */
	Object theReportListParent;
	
	protected final static Logger LOGGER = Logger.getLogger(SavedReportListKeyListener.class);

	public SavedReportListKeyListener(ISelectionProvider selectionProvider, Object reportListParent) {
		theSelectionProvider = selectionProvider;
		theReportListParent = reportListParent;
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
		
		// Do nothing
	}

	@Override
	public void keyPressed(KeyEvent e) {

		// Shift is not tested, so Shift+Delete also deletes.
		if (e.keyCode == SWT.DEL && (e.stateMask & SWT.CTRL) == 0 && (e.stateMask & SWT.ALT) == 0) {
			deleteSelectedReport();
		}
	}

	public void deleteSelectedReport() {
		
		// The cast requires the provider to return a structured selection.
		IStructuredSelection selection = (IStructuredSelection) theSelectionProvider.getSelection();

		if (selection.getFirstElement() instanceof ReportEntry) {
			
			ReportEntry report = (ReportEntry)selection.getFirstElement();
			
			Map<String, String> settingsMap = report.getInternalSettings();
			
			IReportsModel reportsModel = PlatformUI.getWorkbench().getService(IReportsModel.class);
			
			Object typeObj = reportsModel.getSavedReportTypeById(settingsMap.get("savedReportTypeId"));
			
			if (typeObj instanceof IReportType) {
				
				IHandler deleteReportHandler = ((IReportType) typeObj).getDeleteActionHandler();
				
				try {
					
					// If the handler throws ExecutionException, the error is logged and the list
					// is not refreshed.
					deleteReportHandler.execute(new ExecutionEvent(null, new HashMap(), report, null));
					
					((ReportNavSection)theReportListParent).refresh();
					
				} catch (ExecutionException e1) {
					LOGGER.error("Error deleting saved report.", e1);
				}
			}
		}
		
	}
}
