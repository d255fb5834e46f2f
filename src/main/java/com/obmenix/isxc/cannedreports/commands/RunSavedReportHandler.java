/*
 * Turns a saved report entry back into a runnable device group report and hands it to the report
 * opening handler. The entry comes from the event parameter, or else from the trigger. Its label
 * becomes the report name and the id suffix, and its saved settings become UI parameters. The
 * options dialog is skipped so the saved groups are used as they are, which reverses what
 * SaveReportHandler does when saving.
 */
package com.obmenix.isxc.cannedreports.commands;

import com.netbotz.model.report.ReportEntry;
import com.obmenix.isxc.cannedreports.modelobjects.ReportsModel;
import com.obmenix.isxc.cannedreports.reports.DeviceGroupReport;
import com.obmenix.isxc.cannedreports.reports.DeviceGroupReportType;
import com.obmenix.isxc.cannedreports.reports.SavedDeviceGroupReportType;
import com.obmenix.isxc.cannedreports.views.AvailableReportsView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Runs a saved device group report with its saved groups, without asking for groups.
 */
public class RunSavedReportHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Object entryObj = event.getParameters().get(AvailableReportsView.REPORT_ENTRY_PARAM);
		if (!(entryObj instanceof ReportEntry)) {
			entryObj = event.getTrigger();
		}
		if (entryObj instanceof ReportEntry) {
			ReportEntry entry = (ReportEntry) entryObj;
			DeviceGroupReport report = new DeviceGroupReport();
			// For example, the label Rack A gives the id SavedDeviceGroupReportType.ID followed by
			// ".Rack A".
			report.setId(SavedDeviceGroupReportType.ID + "." + entry.getLabel()); //$NON-NLS-1$
			report.setName(entry.getLabel());
			report.setReportType(new SavedDeviceGroupReportType());
			report.addUIParameters(toUIParameters(entry.getInternalSettings()));

			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put(OpenBirtReportHandler.SKIP_OPTIONS_DIALOG_PARAM, Boolean.TRUE.toString());
			// A new event carries the skip flag as a string parameter and the report as its
			// trigger; the opening handler's result becomes this handler's result.
			return new OpenBirtReportHandler().execute(new ExecutionEvent(null, parameters, report, null));
		}
		return null;
	}

	/**
	 * The saved settings without the type id; the group list is split back into a List.
	 */
	private static Map<String, Object> toUIParameters(Map<String, String> settings) {
		Map<String, Object> uiParameters = new HashMap<String, Object>();
		for (Map.Entry<String, String> setting : settings.entrySet()) {
			if (DeviceGroupReportType.GROUP_PARAM.equals(setting.getKey())) {
				List<String> groupIds = new ArrayList<String>();
				// A missing or empty value gives an empty list; splitting an empty string would
				// instead give a list holding one empty string.
				if (setting.getValue() != null && !setting.getValue().isEmpty()) {
					// Example: "g1,g2" becomes [g1, g2]; split drops trailing empty strings, so
					// "g1," also becomes [g1].
					groupIds.addAll(Arrays.asList(setting.getValue().split(SaveReportHandler.LIST_SEPARATOR)));
				}
				uiParameters.put(setting.getKey(), groupIds);
			} else if (!ReportsModel.REPORT_TYPE_ID_PARAM.equals(setting.getKey())) {
				uiParameters.put(setting.getKey(), setting.getValue());
			}
		}
		return uiParameters;
	}
}
