package com.obmenix.isxc.cannedreports.modelobjects;

import java.util.Map;

/**
 * Node of the report tree. getChildren is keyed by child ID, and getElement is null for the root.
 */
public interface IReportModelNode {
	
	/**
	 * Get the ID of this node.
	 * 
	 * @return String ID
	 */
	String getId();
	
	/**
	 * Get the ID of this node's parent.
	 * 
	 * @return String parent ID
	 */
	String getParentId();
	
	/**
	 * Map of children nodes.
	 * 
	 * @return map of child nodes.
	 */
	Map<String, IReportModelNode> getChildren();

	/**
	 * If this is the root node or not.
	 * 
	 * @return <code>true</code> if this node is the root node.
	 */
	boolean isRoot();
	
	/**
	 * Get the element this node represents
	 * 
	 * @return Object - can be null
	 */
	Object getElement();
	
	/**
	 * Add a child node to this node.
	 * 
	 * @param node child node
	 */
	void addChildNode(IReportModelNode node);
}
