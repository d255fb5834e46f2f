/*
 * Handles the delete command for a saved report. When the event's trigger is a saved report entry,
 * it is removed through the workbench's device reports service; any other trigger is ignored.
 */
package com.obmenix.isxc.cannedreports.commands;

import com.netbotz.model.report.ReportEntry;
import com.obmenix.isxc.reports.model.IDeviceReportsService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

/**
 * Removes the saved report entry given as the event's trigger.
 */
public class DeleteSavedReportHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (event.getTrigger() instanceof ReportEntry) {
			IDeviceReportsService service = PlatformUI.getWorkbench().getService(IDeviceReportsService.class);
			service.removeDeviceReport((ReportEntry) event.getTrigger());
		}
		// The handler has no result to give back.
		return null;
	}
}
