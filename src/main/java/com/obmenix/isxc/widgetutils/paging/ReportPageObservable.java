/*
 * Holds the current page and page count of one report view and notifies its observers after every
 * set. setTotalPages also moves back to page 1. Neither setter checks the page against the count,
 * so callers keep the page in range.
 */
package com.obmenix.isxc.widgetutils.paging;

import java.util.Observable;

/**
 * The page of a report shown in a report view, and the number of pages of its document.
 * Observers are told of every change.
 */
public class ReportPageObservable extends Observable {

	/**
	 * The current page, 1-based.
	 */
	private int page = 1;

	/**
	 * Stays 0 until setTotalPages is called.
	 */
	private long totalPages;

	/**
	 * Returns the current page.
	 * 
	 * @return the current page, 1-based
	 */
	public int getPage() {
		return page;
	}

	/**
	 * Sets the current page and tells the observers.
	 * 
	 * @param page
	 *            the new page, 1-based
	 */
	public void setPage(final int page) {
		// The page is stored as given, with no check against totalPages.
		this.page = page;
		// Observable.notifyObservers does nothing unless the changed flag is set first. It clears
		// the flag afterwards.
		setChanged();
		notifyObservers();
	}

	/**
	 * Returns the number of pages of the current document.
	 * 
	 * @return the number of pages, 0 while there is no document
	 */
	public long getTotalPages() {
		return totalPages;
	}

	/**
	 * Sets the number of pages of a newly loaded document and puts the current page back to the
	 * first page, then tells the observers.
	 * 
	 * @param totalPages
	 *            the number of pages
	 */
	public void setTotalPages(final long totalPages) {
		this.totalPages = totalPages;
		// A new document always opens on page 1, so the observers never see a page beyond the new
		// count.
		this.page = 1;
		setChanged();
		notifyObservers();
	}
}
