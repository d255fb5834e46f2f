package com.obmenix.isxc.cannedreports.modelobjects;

import com.obmenix.isxc.cannedreports.ISXCentralReportReader;
import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.reports.IReport;
import com.obmenix.isxc.cannedreports.reports.IReportCategory;
import com.obmenix.isxc.cannedreports.reports.IReportType;

import java.util.List;
import java.util.Map;

/**
 * The model object for the reports. This is the central class for making
 * changes to the model as well as management of the data received from the
 * central communication, which is stored in Hierarchical object model.
 */
public class ReportsModel implements IReportsModel {

	/**
	 * This stays null until loadModel runs; every other model method dereferences it.
	 */
	private ReportModelTree modelTree;

	public static final String REPORT_TYPE_ID_PARAM = "savedReportTypeId";
	
	public String getTaskMessage() {
		return Messages.loadingReports;
	}

	/**
	 * This must be called before any other method. Each call replaces the whole tree with newly
	 * read data.
	 */
	public void loadModel() {
		ISXCentralReportReader centralReportReader = new ISXCentralReportReader();
		modelTree = centralReportReader.getReportModelData();
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.cannedreports.modelobjects.IReportsModel#getReportCategories()
	 */
	@Override
	public List<IReportCategory> getReportCategories() {
		return modelTree.getAllCategoriesList();
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.cannedreports.modelobjects.IReportsModel#getReportListByCategory(java.lang.String)
	 */
	@Override
	public List<IReport> getReportListByCategory(String categoryId) {
		return modelTree.getReportListByCategory(categoryId);
	}
    
	/* (non-Javadoc)
	 * @see com.obmenix.isxc.cannedreports.modelobjects.IReportsModel#getReports()
	 */
	@Override
	public Map<String, IReport> getReports() {
		return modelTree.getAllReports();
	}

	/**
	 * Return a map of the possible report types.
	 * 
	 * @return Map&lt;String, IReportTye> ... report type ID to report type
	 */
	public Map<String, IReportType> getReportTypes() {
		return modelTree.getAllTypes();
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.cannedreports.modelobjects.IReportsModel#addReport(com.obmenix.isxc.cannedreports.reports.IReport)
	 */
	@Override
	public void addReport(final IReport report) {
		// The report's own type ID picks the type node. If that type is not in the tree, the
		// report is silently dropped.
		modelTree.addReport(report.getReportType().getId(), report);
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.cannedreports.modelobjects.IReportsModel#removeReport(java.lang.String)
	 */
	@Override
	public void removeReport(final String reportId) {
		// A null ID is ignored rather than searched for.
		if (reportId != null) {
			modelTree.removeReport(reportId);
		}
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.cannedreports.modelobjects.IReportsModel#updateReport(com.obmenix.isxc.cannedreports.reports.IReport)
	 */
	@Override
	public void updateReport(final IReport report) {
		// The report must already exist in the tree, otherwise nothing changes.
		modelTree.updateReport(report.getReportType().getId(), report);
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.cannedreports.modelobjects.IReportsModel#getReportModelObjectById(java.lang.String)
	 */
	@Override
	public Object getReportModelObjectById(final String objId) {
		// This searches categories, types and reports under the root, never saved types.
		return modelTree.getNodeObject(objId, false);
	}
	
	/* (non-Javadoc)
	 * @see com.obmenix.isxc.cannedreports.modelobjects.IReportsModel#getSavedReportTypeById(java.lang.String)
	 */
	@Override
	public Object getSavedReportTypeById(final String objId) {
		// Only the saved branch is searched.
		return modelTree.getNodeObject(objId, true);
	}
	
	/* (non-Javadoc)
	 * @see com.obmenix.isxc.cannedreports.modelobjects.IReportsModel#getDefaultSavedReportTypeId()
	 */
	@Override
	public String getDefaultSavedReportTypeId() {
		return modelTree.getDefaultSavedReportType();
	}
}
