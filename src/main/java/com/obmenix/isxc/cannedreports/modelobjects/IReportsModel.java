package com.obmenix.isxc.cannedreports.modelobjects;

import com.obmenix.isxc.cannedreports.reports.IReport;
import com.obmenix.isxc.cannedreports.reports.IReportCategory;

import java.util.List;
import java.util.Map;

/**
 * Read and change access to the report model. ID lookups skip saved report types; those are
 * reached only through getSavedReportTypeById and getDefaultSavedReportTypeId.
 */
public interface IReportsModel {
	/**
	 * Return a map of all reports in the model
	 * 
	 * @return Map&lt;String, IReport>... maps report ID to report
	 */
	public Map<String, IReport> getReports();

	/**
	 * Add a report to the model.
	 * 
	 * @param report
	 */
	public void addReport(IReport report);

	/**
	 * Remove a report from the model.
	 * 
	 * @param reportId
	 */
	public void removeReport(String reportId);

	/**
	 * Update the report.
	 * 
	 * @param report
	 */
	public void updateReport(IReport report);

	/**
	 * Return a list of all report categories in the model.
	 * 
	 * @return List&lt;IReportCategory>
	 */
	public List<IReportCategory> getReportCategories();

	/**
	 * Return a list of reports for a specific category.
	 * 
	 * @param categoryId String
	 * @return List&lt;IReport>
	 */
	public List<IReport> getReportListByCategory(String categoryId);

	/**
	 * Return a report, category or type object by its ID.
	 * This searches non-saved reports only. @see #getSavedReportTypeById
	 * @param objId String ID of object
	 * @return Object IReport, IReportCategory or IReportType or null
	 */
	public Object getReportModelObjectById(String objId);

	/**
	 * Return a saved report type by its ID.
	 * 
	 * @param objId String ID
	 * @return IReportType or null
	 */
	public Object getSavedReportTypeById(String objId);

	/**
	 * Get the ID of the default saved report type.
	 * 
	 * @return String ID
	 */
	public String getDefaultSavedReportTypeId();
}
