package com.obmenix.isxc.cannedreports.modelobjects;

/**
 * Class used to implement the category, type and report nodes of the structured model.
 * @param <E> Object
 */
public class ReportModelTreeNode<E> extends AbstractReportModelNode {
	
	/**
	 * The parent is held only as an ID; removal looks the parent up with it.
	 */
	private final String parentId;
	/**
	 * This key in the parent's child map can differ from any ID held by the element itself.
	 */
	private final String elementId;
	private final E elementData;

	ReportModelTreeNode(final String parent, final String id, final E element) {
		parentId = parent;
		elementId = id;
		elementData = element;
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.obmenix.isxc.cannedreports.modelobjects.IReportModelNode#getElement()
	 */
	@Override
    public E getElement() {
		return elementData;
	}

	/**
	 * (non-Javadoc)
	 * @see com.obmenix.isxc.cannedreports.modelobjects.IReportModelNode#getId()
	 */
	@Override
    public String getId() {
		return elementId;
	}
	
	/* (non-Javadoc)
	 * @see com.obmenix.isxc.cannedreports.modelobjects.IReportModelNode#getParentId()
	 */
	@Override
    public String getParentId() {
		return parentId;
	}
}
