/*
 * Navigator section for saved reports. It is built like any report section, but instead of
 * setInput, setupSavedInput gives its main table the device reports service as input. It also
 * attaches a key listener that lets the Delete key remove the selected entry. The content provider
 * passed to the constructor must therefore accept the service as the table's input.
 */
package com.obmenix.isxc.cannedreports.views;

import com.obmenix.isxc.cannedreports.helpers.ReportNavSelectionProvider;
import com.obmenix.isxc.cannedreports.helpers.SavedReportListKeyListener;
import com.obmenix.isxc.cannedreports.reports.IReportCategory;
import com.obmenix.isxc.reports.model.IDeviceReportsService;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The section of the user-saved reports: a single table listing the saved report entries of the
 * device reports service. Delete removes the selected entry.
 */
public class SavedReportNavSection extends ReportNavSection {

	/**
	 * Creates the section and its table.
	 * 
	 * @see ReportNavSection#ReportNavSection(Composite, FormToolkit, int, IReportCategory,
	 *      IStructuredContentProvider, IBaseLabelProvider, ReportNavSelectionProvider)
	 */
	public SavedReportNavSection(final Composite parent, final FormToolkit toolkit, final int style,
			final IReportCategory category, final IStructuredContentProvider contentProvider,
			final IBaseLabelProvider labelProvider, final ReportNavSelectionProvider navSelectionProvider) {
		super(parent, toolkit, style, category, contentProvider, labelProvider, navSelectionProvider);
	}

	/**
	 * Sets the device reports service as the input of the table, and lets the Delete key remove
	 * the selected saved report.
	 */
	public void setupSavedInput() {
		// Only the main table is used; no subsection tables are created for saved reports.
		final TableViewer viewer = getMainViewer();
		// The table takes its rows from the service through the content provider given to the
		// constructor.
		viewer.setInput(PlatformUI.getWorkbench().getService(IDeviceReportsService.class));
		// The listener receives the navigator selection provider and this section; each call to
		// setupSavedInput adds one more listener.
		viewer.getTable().addKeyListener(new SavedReportListKeyListener(getNavSelectionProvider(), this));
	}
}
