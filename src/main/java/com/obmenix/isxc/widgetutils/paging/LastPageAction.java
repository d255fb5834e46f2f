/*
 * Moves the report to its last page through the page observable passed to the superclass. The
 * action is enabled only while a page after the current one exists.
 */
package com.obmenix.isxc.widgetutils.paging;

import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.commands.ActionObserver;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Toolbar action that goes to the last page of the report.
 */
public class LastPageAction extends ActionObserver {

	private static final ImageDescriptor ICON = AbstractUIPlugin.imageDescriptorFromPlugin(
			"com.obmenix.isxc.cannedreports", "resources/images/last.png"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Creates the action and registers it with the given page observable.
	 * 
	 * @param reportPageObservable
	 *            the page observable of the report view
	 */
	public LastPageAction(final ReportPageObservable reportPageObservable) {
		super(reportPageObservable);
		initAction(ICON, Messages.goToLastPageTooltip);
	}

	/**
	 * Enabled when the current page is not the last one.
	 */
	@Override
	public boolean isEnabled() {
		// With no document the page is 1 and the count is 0, so 1 < 0 is false and the action
		// stays disabled. On page 5 of 5 it is disabled too.
		return getReportPageObservable().getPage() < getReportPageObservable().getTotalPages();
	}

	@Override
	protected void performAction() {
		// The page is an int and the count is a long, so the count is narrowed here. setPage
		// stores it without a range check.
		getReportPageObservable().setPage((int) getReportPageObservable().getTotalPages());
	}
}
