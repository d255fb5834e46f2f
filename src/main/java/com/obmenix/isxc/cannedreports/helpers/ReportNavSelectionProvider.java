package com.obmenix.isxc.cannedreports.helpers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * The Report Navigator Selection Provider keeps track of what element is selected in the Report Navigator. This class allows
 * swapping out which object provides the selection for report navigation. Registered listeners are moved to the active
 * selection provider; while no provider is active, the selection is cached here.
 * 
 */
public class ReportNavSelectionProvider implements ISelectionProvider {
	
	/**
	 * Every registered listener is kept here so it can be moved to the next delegate.
	 */
	private final List<ISelectionChangedListener> selectionChangedListeners = new ArrayList<ISelectionChangedListener>();
	
	// This indicates which object plugged into this class will provide us with the selection
	private ISelectionProvider activeSelectionProvider;
	
	private ISelection cachedSelection = StructuredSelection.EMPTY;

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		
		selectionChangedListeners.add(listener);
		
		if (activeSelectionProvider != null) {
			activeSelectionProvider.addSelectionChangedListener(listener);
		}
	}

	/**
	 * Retrieve the current selection from the active selection provider, or the cached selection if there is none.
	 */
	public ISelection getSelection() {
		
		// Theres a selection provider so return its selection
		if (activeSelectionProvider != null) {
			return activeSelectionProvider.getSelection();
			
		// Return the cached selection
		} else {
			return cachedSelection;
		}
	}

	/**
	 * Remove a selection change listener from the active selection provider
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		
		if (selectionChangedListeners != null) {
			
			selectionChangedListeners.remove(listener);

			if (activeSelectionProvider != null) {
				activeSelectionProvider.removeSelectionChangedListener(listener);
			}
		}
	}

	/**
	 * Set the selection within the selection provider or cache the selection for later.
	 */
	public void setSelection(ISelection newSelection) {
		
		if (activeSelectionProvider != null) {
			activeSelectionProvider.setSelection(newSelection);
		} else {
			
			// While there is no delegate, the selection is cached and listeners are notified
			// directly, with this object as source.
			cachedSelection = newSelection;
			
			if (selectionChangedListeners != null) {
				
				SelectionChangedEvent event = new SelectionChangedEvent(this, newSelection);
				
				for (Iterator it = selectionChangedListeners.iterator(); it.hasNext();) {
					
					ISelectionChangedListener listener = (ISelectionChangedListener) it.next();
					listener.selectionChanged(event);
				}
			}
		}
	}

	/**
	 * Set the delegate selection provider.
	 */
	public void setSelectionProvider(ISelectionProvider provider) {
		
		if (activeSelectionProvider != provider) {
			
			ISelection newSelection = null;
			
			if (selectionChangedListeners != null) {
				
				// Each listener moves from the old delegate to the new one. The old delegate's
				// selection is cleared with null.
				for (ISelectionChangedListener listener : selectionChangedListeners) {
					
					if (activeSelectionProvider != null) {
						activeSelectionProvider.removeSelectionChangedListener(listener);
						activeSelectionProvider.setSelection(null);
					}
					
					if (provider != null) {
						provider.addSelectionChangedListener(listener);
					}
				}
			}
			
			if (provider != null) {
				newSelection = provider.getSelection();
			} else {
				newSelection = cachedSelection;
			}
				
			// This must be assigned before setSelection so the selection goes to the new delegate.
			// When provider is null, the cached selection is replayed to the listeners.
			activeSelectionProvider = provider;
			
			if (newSelection != null) {
				setSelection(newSelection);
			}
		}
	}
	
	/**
	 * Get the delegate selection provider.
	 */
	public ISelectionProvider getSelectionProvider() {
		return activeSelectionProvider;
	}
}
