package com.obmenix.isxc.cannedreports.views;

import com.obmenix.isxc.widgetutils.paging.ReportPageObservable;

/**
 * BirtReportView implements this and narrows getReport to IReport.
 */
public interface IISXCReportView {

	/**
	 * Return the current pageObservable for this view.
	 * 
	 * @return ReportPageObservable representing the current page observable
	 */
	public ReportPageObservable getPageObservable();

	/**
	 * Return the current report
	 * @return
	 */
	public Object getReport();
}
