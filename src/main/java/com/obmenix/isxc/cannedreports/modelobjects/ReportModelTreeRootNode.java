/*
 * Top node of the report tree, with a fixed ID, no element and no parent; its isRoot returns true.
 */
package com.obmenix.isxc.cannedreports.modelobjects;

public class ReportModelTreeRootNode extends AbstractReportModelNode {

	private static final String ID =
            "REPORT_MODEL_TREE_ROOT";

    /**
	 * (non-Javadoc)
	 * @see com.obmenix.isxc.cannedreports.modelobjects.IReportModelNode#getElement()
	 */
	@Override
    public Object getElement() {
		return null;
	}

	/**
	 * (non-Javadoc)
	 * @see com.obmenix.isxc.cannedreports.modelobjects.IReportModelNode#getId()
	 */
	@Override
    public String getId() {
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
	 * (non-Javadoc)
	 * @see com.obmenix.isxc.cannedreports.modelobjects.AbstractReportModelNode#isRoot()
	 */
	@Override
    public boolean isRoot() {
		// Tree searches by ID skip a node that returns true here, so the root's own ID never
		// matches.
		return true;
	}
}
