/*
 * Builds one collapsible section of the report navigator and the tables in it. The constructor
 * creates the section, its client composite and the main table. setInput then splits a category's
 * reports by subsection number, filling the main table and adding a new table for each other
 * subsection. Every table goes through createTableViewer, which records it in the viewers list and
 * hooks focus and selection so the shared navigator selection provider delegates to it; refresh
 * walks the same list.
 */
package com.obmenix.isxc.cannedreports.views;

import com.obmenix.isxc.cannedreports.contentProviders.ReportsContentProvider;
import com.obmenix.isxc.cannedreports.helpers.ReportNavSelectionProvider;
import com.obmenix.isxc.cannedreports.reports.IReport;
import com.obmenix.isxc.cannedreports.reports.IReportCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A forms section, titled with the category name, that lists the reports of one report category.
 * Reports of the main subsection (0) are listed in the first table; the reports of each other
 * subsection get a table of their own below it, in subsection order.
 * 
 * The table in use -- the one that last gained focus or got a selection -- becomes the delegate
 * of the report navigator selection provider, so the Generate button and the site selection
 * follow it.
 */
public class ReportNavSection {

	/**
	 * Kept because setInput creates further tables after the constructor has finished.
	 */
	private final FormToolkit toolkit;

	/**
	 * Set on every table, including those added later by setInput.
	 */
	private final IBaseLabelProvider labelProvider;

	/**
	 * Passed to the focus and selection listeners of every table in this section.
	 */
	private final ReportNavSelectionProvider navSelectionProvider;

	/**
	 * Holds the tables; it is the client of the section.
	 */
	private final Composite client;

	/**
	 * The table of the main subsection, created with the section.
	 */
	private final TableViewer mainViewer;

	/**
	 * All tables of this section, the main table first.
	 */
	private final List<TableViewer> viewers = new ArrayList<TableViewer>();

	/**
	 * Creates the section and its main table.
	 * 
	 * @param parent
	 *            the composite holding the section; it is laid out again when the section is
	 *            expanded or collapsed
	 * @param toolkit
	 *            the toolkit creating the widgets
	 * @param style
	 *            the section style
	 * @param category
	 *            the category whose name titles the section
	 * @param contentProvider
	 *            the content provider of the main table
	 * @param labelProvider
	 *            the label provider, shared by all tables of the section
	 * @param navSelectionProvider
	 *            the selection provider whose delegate is the table in use
	 */
	public ReportNavSection(final Composite parent, final FormToolkit toolkit, final int style,
			final IReportCategory category, final IStructuredContentProvider contentProvider,
			final IBaseLabelProvider labelProvider, final ReportNavSelectionProvider navSelectionProvider) {
		// These are assigned before the client and main table are created, because
		// createTableViewer reads toolkit, labelProvider and navSelectionProvider.
		this.toolkit = toolkit;
		this.labelProvider = labelProvider;
		this.navSelectionProvider = navSelectionProvider;

		final Section section = toolkit.createSection(parent, style);
		section.setText(category.getReportCategoryName());
		// Fills the width but keeps its own height, so collapsed sections stack at the top.
		section.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// The parent is not a scrolled form, so nothing else would lay out the sections below
		// this one when it changes height.
		section.addExpansionListener(new ExpansionAdapter() {
			@Override
			public void expansionStateChanged(final ExpansionEvent e) {
				// layout(true) also flushes cached child sizes, so the section's new height is
				// measured.
				parent.layout(true);
			}
		});

		client = toolkit.createComposite(section);
		client.setLayout(new GridLayout(1, false));
		section.setClient(client);
		// The toolkit then draws borders for the child tables marked with KEY_DRAW_BORDER, which
		// createTableViewer sets.
		toolkit.paintBordersFor(client);

		// The main table is the first one added to viewers, which gives getViewers its main-first
		// order.
		mainViewer = createTableViewer(contentProvider);
	}

	/**
	 * Shows the given reports: those of subsection 0 in the main table, those of every other
	 * subsection in a new table of their own. Meant to be called once.
	 * 
	 * @param reports
	 *            the reports of the category
	 */
	public void setInput(final List<IReport> reports) {
		final List<IReport> mainReports = new ArrayList<IReport>();
		// Sorted by subsection number, so the extra tables come in subsection order.
		final SortedMap<Integer, List<IReport>> subsections = new TreeMap<Integer, List<IReport>>();
		for (final IReport report : reports) {
			// Example: subsections 0, 3, 0, 1 put two reports in the main table, then create a
			// table for subsection 1 and then one for 3.
			if (report.getSubsection() == 0) {
				mainReports.add(report);
			} else {
				subsections.computeIfAbsent(report.getSubsection(), k -> new ArrayList<IReport>()).add(report);
			}
		}
		// The list itself is the input; the content provider turns it into rows.
		mainViewer.setInput(mainReports);
		for (final List<IReport> subsectionReports : subsections.values()) {
			// Each extra table gets a new content provider instead of the one passed to the
			// constructor. Calling setInput again would add another set of tables, because
			// existing ones are never removed.
			createTableViewer(new ReportsContentProvider()).setInput(subsectionReports);
		}
	}

	/**
	 * Returns the tables of this section, the main table first.
	 * 
	 * @return the table viewers
	 */
	public List<TableViewer> getViewers() {
		// The live list, not a copy, so tables that setInput adds later appear in it.
		return viewers;
	}

	/**
	 * Refreshes every table of this section that is not disposed.
	 */
	public void refresh() {
		for (final TableViewer viewer : viewers) {
			// A disposed table is skipped while the remaining tables are still refreshed.
			if (!viewer.getControl().isDisposed()) {
				viewer.refresh();
			}
		}
	}

	/**
	 * Creates a single-selection table in the section client and adds it to the viewers. When it
	 * gains focus or gets a selection, it becomes the delegate of the navigator selection
	 * provider.
	 * 
	 * @param contentProvider
	 *            the content provider of the new table
	 * @return the new table viewer; its input is not set
	 */
	protected TableViewer createTableViewer(final IStructuredContentProvider contentProvider) {
		// SINGLE allows one selected report at a time; FULL_SELECTION highlights the whole row.
		final Table table = toolkit.createTable(client, SWT.SINGLE | SWT.FULL_SELECTION);
		table.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Border drawn by the toolkit's border painter of the client.
		table.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TREE_BORDER);

		final TableViewer viewer = new TableViewer(table);
		viewer.setContentProvider(contentProvider);
		// A table without columns renders a column label provider through its single implicit
		// column, fonts included.
		viewer.setLabelProvider(labelProvider);

		table.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				// Focus alone makes this table the delegate, even before anything is selected in
				// it.
				navSelectionProvider.setSelectionProvider(viewer);
			}
		});
		// Empty selections are ignored: they come from the selection provider clearing the table
		// it leaves.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				if (!event.getSelection().isEmpty()) {
					navSelectionProvider.setSelectionProvider(viewer);
				}
			}
		});

		// Added only after its listeners are set, so every table in the list is fully hooked up.
		viewers.add(viewer);
		return viewer;
	}

	/**
	 * Returns the table of the main subsection.
	 * 
	 * @return the main table viewer
	 */
	protected TableViewer getMainViewer() {
		// setInput fills it for normal sections; SavedReportNavSection sets its input directly.
		return mainViewer;
	}

	/**
	 * Returns the selection provider whose delegate is the table in use.
	 * 
	 * @return the navigator selection provider
	 */
	protected ReportNavSelectionProvider getNavSelectionProvider() {
		return navSelectionProvider;
	}
}
