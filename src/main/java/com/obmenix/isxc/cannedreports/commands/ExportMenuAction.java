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

/**
 * Toolbar drop-down: the button reruns the last export used, and the arrow shows the menu of all
 * exports.
 */
public class ExportMenuAction extends Action implements IMenuCreator, Observer {

	/**
	 * Toolbar button icon
	 */
	private static final ImageDescriptor ICON = AbstractUIPlugin.imageDescriptorFromPlugin(
	"com.obmenix.isxc.cannedreports", "resources/images/export.png");
	private static final ImageDescriptor DISABLED_ICON = AbstractUIPlugin.imageDescriptorFromPlugin(
	"com.obmenix.isxc.cannedreports", "resources/images/exported.gif");
	
	/**
	 * The menu that is used to hold the export commands. This produces the
	 * pop up menu.
	 */
	private final MenuManager menuManager = new MenuManager();

	/**
	 * Instance of the menu
	 */
	private Menu menu;

	/**
	 * The default action that is to be carried forward when the export button
	 * is pressed.
	 */
	private IAction defaultAction;
	
	/**
	 * view being worked on
	 */
	private final IBirtReportView view;
	
	/**
	 * Constructor
	 * @param viewer viewer used during this construction
	 */
	public ExportMenuAction(IBirtReportView viewer) {
		// AS_DROP_DOWN_MENU makes the toolbar ask the IMenuCreator, set below, for the menu.
		super(null, AS_DROP_DOWN_MENU);
		this.view = viewer;
		this.setText(Messages.exportLabel);
		this.setToolTipText(Messages.exportLabel);
		this.setImageDescriptor(ICON);
		this.setDisabledImageDescriptor(DISABLED_ICON);
		this.setMenuCreator(this);
		// Stays disabled until a page notification finds a report document.
		this.setEnabled(false);
		
		// With a null viewer no observer is registered, so the action stays disabled and update()
		// never calls calculateEnabled.
		if(viewer != null)
		{
			viewer.getPageObservable().addObserver(this);
		}
		
	}

	protected boolean calculateEnabled()
	{
		return view.getReportDocument() != null;
	}
	
	/**
	 * Simply run the default action.
	 */
	public void run() {
		// Does nothing until an export has run once, because AbstractExportAction.run sets the
		// default.
		if (defaultAction != null && defaultAction.isEnabled()) {
			defaultAction.run();
		}
	}

	/**
	 * Gets the menu manager
	 * 
	 * @return the menu manager
	 */
	public MenuManager getMenuManager() {
		return this.menuManager;
	}

	public void dispose() {
		this.menuManager.dispose();
	}

	public Menu getMenu(Control parent) {
		// Created once and reused, so the parent from the first call owns the menu.
		if (menu == null) {
			menu = menuManager.createContextMenu(parent);
		}
		return menu;
	}

	public Menu getMenu(Menu parent) {
		// No cascading submenu form is offered.
		return null;
	}

	/**
	 * @return Returns the action.
	 */
	public IAction getDefaultAction() {
		return defaultAction;
	}

	/**
	 * @param action
	 *            The action to set.
	 */
	public void setDefaultAction(IAction action) {
		this.defaultAction = action;
	}

	@Override
	public void update(Observable o, Object arg) {
		if(o instanceof ReportPageObservable) {
			// Enablement is recomputed on every page notification; the argument is ignored.
			this.setEnabled(calculateEnabled());
		}
	}
}
