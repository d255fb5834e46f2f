/*
 * Drop-down print button whose menu comes from its own MenuManager, while pressing the button
 * itself runs whatever default action a caller has set. It watches the view's page observable and
 * starts disabled; each notification from a ReportPageObservable recomputes the enabled state from
 * whether the view holds a report document.
 */
package com.obmenix.isxc.cannedreports.commands;

import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.views.IBirtReportView;
import com.obmenix.isxc.widgetutils.paging.ReportPageObservable;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class PrintMenuAction extends Action implements IMenuCreator, Observer
{
	private static final ImageDescriptor ICON = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.cannedreports",
	                                                                                       "resources/images/print.png");
	private final MenuManager menuManager = new MenuManager();
	private Menu menu;
	private IAction defaultAction;
	private final IBirtReportView view;

	public PrintMenuAction(final IBirtReportView viewer)
	{
		// No text is passed here, so setText follows; AS_DROP_DOWN_MENU makes the platform ask
		// this object, as IMenuCreator, for the menu.
		super(null, IAction.AS_DROP_DOWN_MENU);
		view = viewer;
		setText(Messages.printMenuLabel);
		setImageDescriptor(ICON);
		setMenuCreator(this);
		setEnabled(false);
		setActionDefinitionId("com.obmenix.isx.isxcentralclient.printReport");
		// With a null viewer no observer is registered, so nothing ever re-enables the action.
		if (viewer != null)
		{
			viewer.getPageObservable().addObserver(this);
		}
	}

	protected boolean calculateEnabled()
	{
		return view.getReportDocument() != null;
	}

	@Override
	public void run()
	{
		// Does nothing until setDefaultAction is called or while that action is disabled.
		if (defaultAction != null && defaultAction.isEnabled())
		{
			defaultAction.run();
		}
	}

	public MenuManager getMenuManager()
	{
		return menuManager;
	}

	public void dispose()
	{
		menuManager.dispose();
	}

	@Override
	public Menu getMenu(final Control parent)
	{
		// The menu is built once, for the first parent control, and reused after that.
		if (menu == null)
			menu = menuManager.createContextMenu(parent);
		return menu;
	}

	/**
	 * There is no cascading-menu form of this drop-down, so null is returned.
	 */
	@Override
	public Menu getMenu(final Menu parent)
	{
		// Intentionally empty
		return null;
	}

	public IAction getDefaultAction()
	{
		return defaultAction;
	}

	public void setDefaultAction(final IAction defaultAction)
	{
		this.defaultAction = defaultAction;
	}

	@Override
	public void update(final Observable o , final Object arg)
	{
		// Notifications from any other Observable type are ignored.
		if (o instanceof ReportPageObservable)
		{
			setEnabled(calculateEnabled());
		}
	}
}
