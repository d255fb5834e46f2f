/*
 * Shows a modal calendar seeded from a linked DateTime. Choosing OK copies the picked year, month
 * and day back into it, and cancelling leaves it unchanged. The calendar widget exists only after
 * open builds the dialog area, and okPressed relies on that.
 */
package com.obmenix.isxc.cannedreports.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;

public class CalendarDialog extends Dialog
{
    private DateTime linked;
    private DateTime shown;
    
    public CalendarDialog(Shell parentShell, DateTime date)
    {
        super(parentShell);
        this.linked = date;
        // Stays null until createDialogArea builds the calendar.
        this.shown = null;
    }

    protected Control createDialogArea(Composite parent)
    {
        shown = new DateTime(parent, SWT.CALENDAR);
        
        // Ensure the shown date is the linked date
        shown.setYear(linked.getYear());
        shown.setMonth(linked.getMonth());
        shown.setDay(linked.getDay());
        // The time fields are copied too, but okPressed writes back only the date parts, so the
        // linked time is kept.
        shown.setHours(linked.getHours());
        shown.setMinutes(linked.getMinutes());
        shown.setSeconds(linked.getSeconds());
        
        return shown;
    }
    
    protected void okPressed()
    {
        this.linked.setYear(shown.getYear());
        this.linked.setMonth(shown.getMonth());
        this.linked.setDay(shown.getDay());
        super.okPressed();
    }
}
