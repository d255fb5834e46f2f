package com.obmenix.isxc.cannedreports.commands;

import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.modelobjects.ReportsModel;
import com.obmenix.isxc.cannedreports.reports.IReport;
import com.obmenix.isxc.cannedreports.views.BirtReportView;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * An action delegate responsible for delete a report.
 *
 */
public class DeleteReportAction extends Action {
		
	/**
	 * The report parameter ID.
	 */
	public static final String REPORT_PARAM = "report"; 
	
	/**
	 * The action id.
	 */
	public static final String ID = "com.obmenix.isxc.report.deleteaction";
	
	/**
	 * icon for button
	 */
	private static final ImageDescriptor ICON = 
			AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.cannedreports", "resources/images/delete.png");

	/**
	 * The report that is being selected.
	 */
	private IReport report;
	
	/**
	 * Construct a new action and set up an activation listener
	 * so we always know what report is being viewed.
	 */
	public DeleteReportAction() {
		
		// Needs an active workbench window and page when it is constructed.
		super(Messages.deleteReportLabel);
		setToolTipText(Messages.deleteReportLabel);
		setImageDescriptor(ICON);
		setId(ID);
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		
		// Tracks the report of the most recently activated or raised report view. partClosed does
		// nothing, so the last report stays selected after its view closes.
		page.addPartListener(new IPartListener2() {
			@Override
			public void partActivated(IWorkbenchPartReference partRef) {
				if(partRef.getId().equals("com.obmenix.isxc.cannedreports.views.birtreportview")) {
					// getPart(false) does not restore a part that has not been created yet.
					BirtReportView part = (BirtReportView) partRef.getPart(false);
					report = part.getReport();
				}
			}

			@Override
			public void partBroughtToTop(IWorkbenchPartReference partRef) {
				if(partRef.getId().equals("com.obmenix.isxc.cannedreports.views.birtreportview")) {
					BirtReportView part = (BirtReportView) partRef.getPart(false);
					report = part.getReport();
				}
			}

			@Override
			public void partClosed(IWorkbenchPartReference partRef) {
				// nothing to do
			}

			@Override
			public void partDeactivated(IWorkbenchPartReference partRef) {
				// nothing to do
			}

			@Override
			public void partHidden(IWorkbenchPartReference partRef) {
				// nothing to do
			}

			@Override
			public void partInputChanged(IWorkbenchPartReference partRef) {
				// nothing to do
			}

			@Override
			public void partOpened(IWorkbenchPartReference partRef) {
				// nothing to do
			}

			@Override
			public void partVisible(IWorkbenchPartReference partRef) {
				// nothing to do
			}
		});
		
	}
	
	/**
	 * Removes the selected report from the reports model of the
	 * active page.
	 */
	@Override
	public void run()
	{
		if(report != null) {
			Map<String,Object> parameters = new HashMap<String, Object>();
			parameters.put(REPORT_PARAM, report);
			// The model is the active page input's ReportsModel adapter. A deleted report is
			// removed from it by id.
			ReportsModel model = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage().getInput().getAdapter(ReportsModel.class);
			model.removeReport(report.getId());
		}
	}

	/**
	 * Lets callers select a report without going through the part listener.
	 */
	public void setReport(IReport report) {
		this.report = report;
	}
	
}
