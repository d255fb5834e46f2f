/*
 * Base for actions that follow a ReportPageObservable: the constructor subscribes the action to
 * it, initAction sets the icon and tooltip and starts the action disabled, and each notification
 * keeps the observable that sent it. Subclasses supply performAction.
 */
package com.obmenix.isxc.cannedreports.commands;

import com.obmenix.isxc.widgetutils.paging.ReportPageObservable;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public abstract class ActionObserver extends Action implements Observer {

	private ReportPageObservable observable;
		
	protected ActionObserver(ReportPageObservable observable) {
		this.observable = observable;
		observable.addObserver(this);
	}

	protected void initAction(ImageDescriptor icon, String toolTip) {
		setToolTipText(toolTip);
		setImageDescriptor(icon);
		setEnabled(false);
	}
	
	public ReportPageObservable getReportPageObservable() {
		return this.observable;
	}

	@Override
	public void run() {
		// A disabled action skips performAction but still reaches Action.run.
		if(isEnabled()) {
			performAction();
		}
		super.run();
	}
	
	protected abstract void performAction();
		
	@Override
	public void update(Observable o, Object arg) {
		if(o instanceof ReportPageObservable) {
			this.observable = (ReportPageObservable) o;
			setEnabled(isEnabled());
		}
	}
	
}
