/*
 * Reruns a report after the user picks device groups again. The report comes from the event
 * parameter, or from the trigger when the parameter holds no report. Each parameter map the group
 * dialog returns is added to the report's UI parameters, and the report view instance found by the
 * secondary id on the active page is asked to display the report.
 */
package com.obmenix.isxc.cannedreports.commands;

import com.obmenix.isxc.cannedreports.dialogs.ChooseGroupDialog;
import com.obmenix.isxc.cannedreports.reports.IReport;
import com.obmenix.isxc.cannedreports.views.BirtReportView;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Asks again for the groups of the report and shows it again in the report view with the given
 * secondary id. Cancel leaves the view as it is.
 */
public class EditReportHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Object reportObj = event.getParameters().get(EditReportAction.REPORT_PARAM);
		if (!(reportObj instanceof IReport)) {
			reportObj = event.getTrigger();
		}
		if (reportObj instanceof IReport) {
			IReport report = (IReport) reportObj;
			String secondaryId = (String) event.getParameters().get(EditReportAction.VIEW_ID_PARAM);
			ChooseGroupDialog devChooser = new ChooseGroupDialog(Display.getDefault().getActiveShell());
			if (devChooser.open() == Window.OK) {
				// The maps are added in the order the dialog returns them.
				for (@SuppressWarnings("unchecked")
				Map<String, Object> paramMapping : devChooser.getParameters()) {
					report.addUIParameters(paramMapping);
				}
				// The view reference must match both the view id and the secondary id; if no such
				// view is open, nothing is shown, although the report's parameters have already
				// been changed.
				IViewReference ref = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.findViewReference(BirtReportView.ID, secondaryId);
				if (ref != null) {
					// getPart(true) restores the view if its part has not been created yet.
					IWorkbenchPart part = ref.getPart(true);
					if (part instanceof BirtReportView) {
						((BirtReportView) part).displayReport(report);
					}
				}
			}
		}
		return null;
	}
}
