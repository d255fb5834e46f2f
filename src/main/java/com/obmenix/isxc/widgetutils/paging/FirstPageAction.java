/*
 * Moves the report to its first page through the page observable passed to the superclass. The
 * action is enabled only while the current page is above 1.
 */
package com.obmenix.isxc.widgetutils.paging;

import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.commands.ActionObserver;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Toolbar action that goes to the first page of the report.
 */
public class FirstPageAction extends ActionObserver {

	private static final ImageDescriptor ICON = AbstractUIPlugin.imageDescriptorFromPlugin(
			"com.obmenix.isxc.cannedreports", "resources/images/first.png"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Creates the action and registers it with the given page observable.
	 * 
	 * @param reportPageObservable
	 *            the page observable of the report view
	 */
	public FirstPageAction(final ReportPageObservable reportPageObservable) {
		super(reportPageObservable);
		initAction(ICON, Messages.goToFirstPageTooltip);
	}

	/**
	 * Enabled when the current page is not the first one.
	 */
	@Override
	public boolean isEnabled() {
		// This compares with 1 and not with the page count. With no document the page is reset to
		// 1 and the count is 0, so the action stays disabled.
		return getReportPageObservable().getPage() > 1;
	}

	@Override
	protected void performAction() {
		// setPage always tells the observers, even if the page is already 1.
		getReportPageObservable().setPage(1);
	}
}
