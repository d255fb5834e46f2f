package com.obmenix.isxc.widgetutils.paging;

import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.commands.ActionObserver;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Toolbar action that goes back one page of the report.
 */
public class PreviousPageAction extends ActionObserver {

	private static final ImageDescriptor ICON = AbstractUIPlugin.imageDescriptorFromPlugin(
			"com.obmenix.isxc.cannedreports", "resources/images/previous.png"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Creates the action and registers it with the given page observable.
	 * 
	 * @param reportPageObservable
	 *            the page observable of the report view
	 */
	public PreviousPageAction(final ReportPageObservable reportPageObservable) {
		super(reportPageObservable);
		initAction(ICON, Messages.goToPreviousPageTooltip);
	}

	/**
	 * Enabled when there is a page before the current one.
	 */
	@Override
	public boolean isEnabled() {
		return getReportPageObservable().getPage() > 1;
	}

	@Override
	protected void performAction() {
		getReportPageObservable().setPage(getReportPageObservable().getPage() - 1);
	}
}
