package com.obmenix.isxc.cannedreports.helpers;

import org.eclipse.core.runtime.IAdaptable;

public interface IInputProvider {
	/**
	 * Sets the input for this provider.
	 * 
	 * @param input the new input
	 */
	public void setInput(IAdaptable input);
	
	/**
	 * Returns the input of this provider.
	 */
	public IAdaptable getInput();
	
	/**
	 * Adds or removes a listener that is told when the input changes.
	 */
	public void addInputListener(IInputListener l);
	public void removeInputListener(IInputListener l);
	
}
