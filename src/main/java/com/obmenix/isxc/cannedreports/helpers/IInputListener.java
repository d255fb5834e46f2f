package com.obmenix.isxc.cannedreports.helpers;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Receives changes from an IInputProvider. InputProviderHelper calls it only when the input
 * reference differs.
 */
public interface IInputListener {
	/**
	 * Notifies listeners that the input has changed.
	 * 
	 * @param source the object whose input changed
	 * @param newInput the new input of the source
	 * @param oldInput the old input of the source
	 */
	public void inputChanged(Object source, IAdaptable newInput, IAdaptable oldInput);
}
