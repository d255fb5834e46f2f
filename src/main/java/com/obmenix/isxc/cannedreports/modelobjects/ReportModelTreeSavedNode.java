/*
 * Separate top node that holds saved report types, apart from the main root. Its element is a
 * SavedReportCategory made once in the constructor. It also remembers which saved type ID is the
 * default, which stays null until setDefaultId is called.
 */
package com.obmenix.isxc.cannedreports.modelobjects;

import com.obmenix.isxc.cannedreports.reports.IReportCategory;
import com.obmenix.isxc.cannedreports.reports.SavedReportCategory;

public class ReportModelTreeSavedNode extends AbstractReportModelNode {

	private static final String ID =
            "REPORT_MODEL_SAVED_NODE";

    private final IReportCategory theSavedReportCategory;

    private String theDefaultSavedReportId;

    public ReportModelTreeSavedNode() {
		super();
		theSavedReportCategory = new SavedReportCategory();
		theDefaultSavedReportId = null;
	}

	/**
	 * (non-Javadoc)
	 * @see com.obmenix.isxc.cannedreports.modelobjects.IReportModelNode#getElement()
	 */
	@Override
    public Object getElement() {
		return theSavedReportCategory;
	}

	/**
	 * (non-Javadoc)
	 * @see com.obmenix.isxc.cannedreports.modelobjects.IReportModelNode#getId()
	 */
	@Override
    public String getId() {
		// Because isRoot stays false, an ID search started at this node returns the node itself
		// when given this ID.
		return ID;
	}

	/**
	 * (non-Javadoc)
	 * @see com.obmenix.isxc.cannedreports.modelobjects.IReportModelNode#getParentId()
	 */
	@Override
    public String getParentId() {
		return null;
	}
	
	/**
	 * Set the default ID.
	 * 
	 * @param id
	 *            String
	 */
	public void setDefaultId(final String id) {
		// A later call overwrites the earlier default.
		theDefaultSavedReportId = id;
	}
	
	/**
	 * Return the default ID
	 * 
	 * @return String - null if none
	 */
	public String getDefaultId() {
		return theDefaultSavedReportId;
	}
}
