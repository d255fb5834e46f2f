/*
 * Saves a report as a named entry of the device reports service. The report is taken from the
 * event's trigger, or else from the event parameter. The name dialog starts with the report's
 * name. On OK, the entry gets the entered name, the report type's id and the UI parameters
 * flattened to strings; on cancel, nothing is saved.
 */
package com.obmenix.isxc.cannedreports.commands;

import com.netbotz.model.report.ReportEntry;
import com.obmenix.isxc.cannedreports.dialogs.SaveReportDialog;
import com.obmenix.isxc.cannedreports.modelobjects.ReportsModel;
import com.obmenix.isxc.cannedreports.reports.IReport;
import com.obmenix.isxc.cannedreports.reports.SavedDeviceGroupReportType;
import com.obmenix.isxc.reports.model.IDeviceReportsService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Saves the report, with its UI parameters, as a saved report entry under a name the user enters.
 */
public class SaveReportHandler extends AbstractHandler {

	/**
	 * Separator of the values of a list parameter in the saved settings.
	 */
	public static final String LIST_SEPARATOR = ","; //$NON-NLS-1$

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Object reportObj = event.getTrigger();
		if (!(reportObj instanceof IReport)) {
			reportObj = event.getParameters().get(SaveReportAction.REPORT_PARAM);
		}
		if (reportObj instanceof IReport) {
			IReport report = (IReport) reportObj;
			SaveReportDialog dialog = new SaveReportDialog(Display.getDefault().getActiveShell(), report.getName());
			if (dialog.open() == Window.OK) {
				IDeviceReportsService service = PlatformUI.getWorkbench().getService(IDeviceReportsService.class);
				service.addDeviceReport(new ReportEntry(dialog.getValue(), report.getReportType().getId(),
						toSettings(report.getUIParameters())));
			}
		}
		return null;
	}

	/**
	 * The saved type id plus each UI parameter as a string; a collection is joined with
	 * LIST_SEPARATOR.
	 */
	private static Map<String, String> toSettings(Map<String, Object> uiParameters) {
		Map<String, String> settings = new HashMap<String, String>();
		for (Map.Entry<String, Object> param : uiParameters.entrySet()) {
			Object value = param.getValue();
			// Items are joined in iteration order: [g1, g2, g3] gives "g1,g2,g3", and an empty
			// collection gives an empty string, which RunSavedReportHandler reads back as an empty
			// list.
			if (value instanceof Collection) {
				StringBuilder joined = new StringBuilder();
				for (Object item : (Collection<?>) value) {
					if (joined.length() > 0) {
						joined.append(LIST_SEPARATOR);
					}
					joined.append(item);
				}
				settings.put(param.getKey(), joined.toString());
			} else if (value != null) {
				settings.put(param.getKey(), value.toString());
			}
		}
		// Put last, so it overrides any UI parameter with the same key; the value is always the
		// saved type's id, whatever type the report itself had.
		settings.put(ReportsModel.REPORT_TYPE_ID_PARAM, SavedDeviceGroupReportType.ID);
		return settings;
	}
}
