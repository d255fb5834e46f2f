package com.obmenix.isxc.cannedreports.modelobjects;

import com.obmenix.isxc.cannedreports.reports.IReportCategory;

/**
 * The report category object and tree node object all in one.
 */
public class CategoryNode extends ReportModelTreeNode<IReportCategory> {
	
	/**
	 * Package-private, so only classes in this package build category nodes.
	 */
	CategoryNode(final String parent, final String id, final IReportCategory element) {
		super(parent, id, element);
	}
}
