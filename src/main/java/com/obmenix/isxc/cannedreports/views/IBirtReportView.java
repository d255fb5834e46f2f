package com.obmenix.isxc.cannedreports.views;

import com.obmenix.isxc.cannedreports.reports.IReport;
import com.obmenix.isxc.widgetutils.paging.ReportPageObservable;

import org.eclipse.birt.report.engine.api.IReportDocument;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.core.runtime.Platform;

/**
 * Outline for View
 * 
 *
 */
@SuppressWarnings("restriction")
public interface IBirtReportView {

	/**
	 * The path of the instance location with "reports" appended and no separator added. Each
	 * report view keeps its temporary files in a folder of its own below it, deleted on dispose.
	 */
	public static final String TEMP_OUTPUT = Platform.getInstanceLocation().getURL().getPath() + "reports";

	/**
	 * Returns the document of the current report related to this view.
	 * 
	 * @return
	 */
	public IReportDocument getReportDocument();

	/**
	 * This returns a configured BIRT engine which is the backbone of the prebuilt
	 * reports.
	 * 
	 * @return
	 */
	public IReportEngine getEngine();

	/**
	 * Returns the PageObservable which allows the use of the Observer pattern to
	 * modify behavior of page changes with BIRT reports.
	 * 
	 * @return
	 */
	public ReportPageObservable getPageObservable();

	/**
	 * This will remove the selected report without prompting.
	 */
	public void removeSelectedReport();

	/**
	 * Returns the current selected report
	 * 
	 * @return
	 */
	public IReport getReport();

	/**
	 * Returns the number of pages on this report.
	 * 
	 * @return
	 */
	public long getPageCount();
}
