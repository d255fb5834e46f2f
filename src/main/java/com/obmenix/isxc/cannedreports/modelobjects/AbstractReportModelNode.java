/*
 * Base for report tree nodes: children sit in an unordered HashMap keyed by ID, and isRoot is
 * false unless overridden.
 */
package com.obmenix.isxc.cannedreports.modelobjects;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractReportModelNode implements IReportModelNode {
	private final Map<String, IReportModelNode> children;

	public AbstractReportModelNode() {
		children = new HashMap<>();
	}

	/**
	 * Get the children nodes
	 * @return map of children
	 */
	@Override
    public Map<String, IReportModelNode> getChildren() {
		return children;
	}

	@Override
    public void addChildNode(final IReportModelNode node) {
		// A child whose ID is already present replaces the earlier one.
		children.put(node.getId(), node);
	}
	
	@Override
    public boolean isRoot() {
		return false;
	}
}
