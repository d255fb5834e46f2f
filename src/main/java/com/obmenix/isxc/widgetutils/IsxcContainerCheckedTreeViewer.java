/*
 * Tree viewer with check boxes whose container behaviour passes a check on to descendants and
 * updates ancestors; selectAll uses that on a tree item by checking the item's data element, so
 * the item must carry the element the viewer knows it by.
 */
package com.obmenix.isxc.widgetutils;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

/**
 * A container checked tree viewer that can check or uncheck a whole subtree at once.
 */
public class IsxcContainerCheckedTreeViewer extends ContainerCheckedTreeViewer {

	/**
	 * Creates the viewer on a new tree.
	 * 
	 * @param parent
	 *            the parent of the tree
	 * @param style
	 *            the tree style; SWT.CHECK is added
	 */
	public IsxcContainerCheckedTreeViewer(final Composite parent, final int style) {
		super(parent, style);
	}

	/**
	 * Checks or unchecks the given item and every item below it, and updates the checked and
	 * grayed state of its ancestors to match.
	 * 
	 * @param item
	 *            the root of the subtree
	 * @param checked
	 *            true to check, false to uncheck
	 */
	public void selectAll(final TreeItem item, final boolean checked) {
		// A container viewer passes a check on to the item's children and updates its parents.
		setChecked(item.getData(), checked);
	}
}
