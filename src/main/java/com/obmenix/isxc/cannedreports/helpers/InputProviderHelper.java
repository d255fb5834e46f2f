/*
 * Holds one input for a given source object and tells registered IInputListener instances when it
 * changes, passing the source, the new input and the old input.
 */
package com.obmenix.isxc.cannedreports.helpers;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.ListenerList;

public class InputProviderHelper {
	private final Object source;
	private IAdaptable input;
	private final ListenerList listenerList = new ListenerList();

	public InputProviderHelper(Object source) {
		this.source = source;
	}
	
	public void setInput(IAdaptable input) {
		// The comparison is by identity, so setting the same instance again notifies nobody, while
		// an equal but distinct object does notify.
		if (this.input != input) {
			IAdaptable oldInput = this.input;
			this.input = input;
			fireInputChanged(source, input, oldInput);
		}
	}
	
	public IAdaptable getInput() {
		return input;
	}

	public void addInputListener(IInputListener l) {
		listenerList.add(l);
	}

	public void removeInputListener(IInputListener l) {
		listenerList.remove(l);
	}

	protected void fireInputChanged(Object source, IAdaptable newInput, IAdaptable oldInput) {
		// getListeners returns an array copy, so a listener may add or remove listeners during
		// notification.
		Object[] listeners = listenerList.getListeners();
		for (int i = 0; i < listeners.length; ++i)
		    ((IInputListener)listeners[i]).inputChanged(source, newInput, oldInput);
	}
}
