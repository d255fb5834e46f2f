/*
 * Shows and edits the current page of a ReportPageObservable in a single toolbar text box. The
 * constructor registers the item as an observer, and dispose removes it. Page changes reach the
 * box through update, which redraws it on the display thread. Enter parses the typed number and
 * sets the page when the number is in range. Losing focus or finishing an entry always rewrites
 * the box from the observable.
 */
package com.obmenix.isxc.widgetutils.paging;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Toolbar item showing the current page of the report and the number of pages, as "2 / 5".
 * Typing a page number and pressing Enter goes to that page; a number out of range, or text that
 * is not a number, leaves the page as it is and shows it again.
 */
public class PageNumberContributionItem extends ControlContribution implements Observer {

	/**
	 * Passed to the superclass as the contribution id.
	 */
	public static final String ID = "com.obmenix.isxc.widgetutils.paging.pagenumber"; //$NON-NLS-1$

	/**
	 * Separates the current page from the number of pages.
	 */
	private static final String SEPARATOR = " / "; //$NON-NLS-1$

	/**
	 * The widest text the item is sized for.
	 */
	private static final String WIDTH_TEMPLATE = "00000 / 00000"; //$NON-NLS-1$

	/**
	 * Shared with the actions of the same view. Its page and count are read each time the text is
	 * redrawn.
	 */
	private final ReportPageObservable observable;

	/**
	 * Null until createControl runs, so update checks it before use.
	 */
	private Text pageText;

	/**
	 * Creates the item and registers it with the given page observable.
	 * 
	 * @param observable
	 *            the page observable of the report view
	 */
	public PageNumberContributionItem(final ReportPageObservable observable) {
		super(ID);
		this.observable = observable;
		// Registered before any control exists. update must therefore cope with pageText still
		// being null.
		observable.addObserver(this);
	}

	@Override
	protected Control createControl(final Composite parent) {
		pageText = new Text(parent, SWT.SINGLE | SWT.BORDER | SWT.CENTER);
		pageText.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
				// Enter in a single-line Text fires the default selection event.
				goToTypedPage();
			}
		});
		// Text typed but not confirmed with Enter is dropped.
		pageText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				showPage();
			}
		});
		// Fills the box before it is first shown, because no change may be notified until later.
		showPage();
		return pageText;
	}

	/**
	 * The width of the item is fixed when it is added to the toolbar, so it is made wide enough
	 * for large page numbers.
	 */
	@Override
	protected int computeWidth(final Control control) {
		// A GC made on the control holds a native resource, so it is disposed right after the
		// measurement.
		final GC gc = new GC(control);
		final int textWidth = gc.textExtent(WIDTH_TEMPLATE).x;
		gc.dispose();
		// computeTrim adds the border and margins of the Text to the width of "00000 / 00000", so
		// five-digit numbers fit.
		return pageText.computeTrim(0, 0, textWidth, 0).width;
	}

	/**
	 * Page changes may be notified from any thread, so the text is updated on the display thread.
	 */
	@Override
	public void update(final Observable o, final Object arg) {
		if (pageText != null && !pageText.isDisposed()) {
			// The redraw is queued, not run, so the caller's thread never touches the widget.
			pageText.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					// The widget may be disposed between queueing and running, so the check is
					// made again.
					if (!pageText.isDisposed()) {
						showPage();
					}
				}
			});
		}
	}

	@Override
	public void dispose() {
		// Removing the observer first stops later page changes from queueing redraws for a
		// disposed item.
		observable.deleteObserver(this);
		super.dispose();
	}

	/**
	 * Goes to the page number typed before the separator, if it is a page of the document.
	 */
	private void goToTypedPage() {
		final String typed = pageText.getText();
		final int separator = typed.indexOf('/');
		// Only the part before '/' counts. For example, "3 / 5" gives "3 ", trimmed to "3", and a
		// bare "4" is used as typed.
		final String number = (separator >= 0 ? typed.substring(0, separator) : typed).trim();
		try {
			final int page = Integer.parseInt(number);
			// With 5 pages, 0 and 6 are ignored. Typing the current page is skipped so the
			// observers are not told of a change.
			if (page >= 1 && page <= observable.getTotalPages() && page != observable.getPage()) {
				observable.setPage(page);
			}
		} catch (final NumberFormatException e) {
			// Not a number: the page stays as it is.
		}
		// Always runs, so bad input is replaced by the real page. A valid change also queues a
		// second redraw through update.
		showPage();
	}

	/**
	 * Shows the current page of the number of pages; the item is empty and disabled while there
	 * are no pages.
	 */
	private void showPage() {
		final long totalPages = observable.getTotalPages();
		pageText.setEnabled(totalPages > 0);
		// For page 2 of 5 this gives "2 / 5". With a count of 0 the box is blank.
		pageText.setText(totalPages > 0 ? observable.getPage() + SEPARATOR + totalPages : ""); //$NON-NLS-1$
	}
}
