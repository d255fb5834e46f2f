/*
 * Tree node pairing a report with its own ID and its parent's ID.
 */
package com.obmenix.isxc.cannedreports.modelobjects;

import com.obmenix.isxc.cannedreports.reports.IReport;

public class ReportNode extends ReportModelTreeNode<IReport> {
	ReportNode(String parent, String id, IReport element) {
		super(parent, id, element);
	}
}
