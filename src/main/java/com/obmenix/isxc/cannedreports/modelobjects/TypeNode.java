package com.obmenix.isxc.cannedreports.modelobjects;

import com.obmenix.isxc.cannedreports.reports.IReportType;

/**
 * A type node. The IReportType object and the node representing it in the model
 * tree.
 */
public class TypeNode extends ReportModelTreeNode<IReportType> {

	/**
	 * Package-private, so only classes in this package create type nodes.
	 */
	TypeNode(final String parent, final String id, final IReportType element) {
		super(parent, id, element);
	}
}
