/*
 * Checks two helper classes in one test class: the details-page factory, by building a header, a
 * section and its entries on a fresh shell and then driving the date entry's calendar dialog, and
 * the input-provider helper, by counting listener calls as the input is set and reset. The
 * calendar test queues a scripted answer to the dialog before the event that opens it. The shell
 * and toolkit are created for one test and disposed in its finally block.
 */
package com.obmenix.isxc.cannedreports.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obmenix.isxc.cannedreports.detailpagehelpers.DefaultDetailsFactory;
import com.obmenix.isxc.cannedreports.dialogs.CalendarDialog;
import com.obmenix.isxc.cannedreports.helpers.IInputListener;
import com.obmenix.isxc.cannedreports.helpers.InputProviderHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/** Job 16 (details-page helpers, calendar dialog) and job 17 (input provider helper). */
public final class HelperTests {

    private HelperTests() {
    }

    /**
     * Builds a form on a new shell, checks the widgets the factory makes, and then checks that a
     * date picked in the calendar dialog is copied back into the page's DateTime.
     */
    public static void detailsFactoryBuildsFormAndCalendarCopiesDate() {
        Shell shell = new Shell(Display.getCurrent());
        FormToolkit toolkit = new FormToolkit(shell.getDisplay());
        try {
            DefaultDetailsFactory factory = new DefaultDetailsFactory();
            factory.initializeForm(shell);
            factory.createHeader(toolkit, shell, "Header", "Description"); //$NON-NLS-1$ //$NON-NLS-2$
            Composite section = factory.createSection(toolkit, shell, "Options"); //$NON-NLS-1$
            assertEquals("Options", ((Section) section.getParent()).getText()); //$NON-NLS-1$
            // The section body is a two-column grid, so a label and its entry share one row; the
            // radio button below spans both columns to fill a row alone.
            assertEquals(2, ((GridLayout) section.getLayout()).numColumns);
            Text text = factory.createTextEntry(toolkit, section, "Name"); //$NON-NLS-1$
            // createTextEntry puts its caption first, as a Label at child index 0, and returns
            // only the Text.
            assertEquals("Name", ((Label) section.getChildren()[0]).getText()); //$NON-NLS-1$
            assertNotNull(text);
            Button radio = factory.createRadioButton(toolkit, section, "Choice"); //$NON-NLS-1$
            assertTrue((radio.getStyle() & SWT.RADIO) != 0);
            assertEquals(2, ((GridData) radio.getLayoutData()).horizontalSpan);
            DateTime date = factory.createDateTime(toolkit, section, "From"); //$NON-NLS-1$
            // SWT DateTime months run from 0, so month 0 is the first month and month 5 in the
            // dialog's answer is the sixth.
            date.setDate(2020, 0, 15);
            // The calendar icon is the Label at index 1 among the DateTime's siblings, and a
            // mouse-up on it opens the dialog.
            Label calendarIcon = (Label) date.getParent().getChildren()[1];

            // The answer is queued before the MouseUp event below, because that event opens the
            // dialog, and the answer sets a different date and presses OK.
            Ui.answer(CalendarDialog.class, shell2 -> {
                DateTime shown = Ui.all(shell2, DateTime.class).get(0);
                shown.setDate(2024, 5, 9);
                Ui.press(shell2, "OK"); //$NON-NLS-1$
            });
            calendarIcon.notifyListeners(SWT.MouseUp, new org.eclipse.swt.widgets.Event());
            // All three parts must now match the date chosen in the dialog rather than the date
            // set earlier, which shows the value was copied back on OK.
            assertEquals(2024, date.getYear());
            assertEquals(5, date.getMonth());
            assertEquals(9, date.getDay());
        } finally {
            toolkit.dispose();
            shell.dispose();
        }
    }

    /**
     * Listeners must be called only when the input really changes, with the source object, the new
     * input and the old input, and must not be called once removed.
     */
    public static void inputListenersToldOfNewInputOnly() {
        Object source = new Object();
        InputProviderHelper helper = new InputProviderHelper(source);
        List<Object[]> events = new ArrayList<>();
        IInputListener listener = (from, newInput, oldInput) -> events.add(new Object[] {from, newInput, oldInput});
        helper.addInputListener(listener);
        IAdaptable first = adaptable();
        IAdaptable second = adaptable();
        helper.setInput(first);
        // Setting the same instance a second time sends no event, so three setInput calls give
        // only two events.
        helper.setInput(first);
        helper.setInput(second);
        assertEquals(2, events.size());
        // The arguments are compared by identity, so the listener must receive the exact source,
        // second and first objects.
        assertTrue(events.get(1)[0] == source && events.get(1)[1] == second && events.get(1)[2] == first);
        helper.removeInputListener(listener);
        helper.setInput(first);
        assertEquals(2, events.size());
    }

    /**
     * Each call returns a new instance whose getAdapter always gives null, so two calls give
     * inputs that differ by identity.
     */
    private static IAdaptable adaptable() {
        return new IAdaptable() {
            @Override
            public <T> T getAdapter(Class<T> adapter) {
                return null;
            }
        };
    }
}
