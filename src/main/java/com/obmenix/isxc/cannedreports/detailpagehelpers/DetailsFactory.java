/*
 * Defines how detail pages get their widgets. In the implementation shown, createSection yields a
 * two-column composite, and the label/control methods are meant to be called on that composite so
 * each call fills one row.
 */
package com.obmenix.isxc.cannedreports.detailpagehelpers;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public interface DetailsFactory
{
    public abstract void createHeader(FormToolkit toolkit, Composite parent,
            String title, String description);

    public abstract Composite createSection(FormToolkit toolkit, Composite parent,
            String title);

    public abstract DateTime createDateTime(FormToolkit toolkit, final Composite section, String title);

    public abstract Text createTextEntry(FormToolkit toolkit, Composite parent,
            String title);

    public abstract Button createRadioButton(FormToolkit toolkit, Composite parent,
            String title);

    public abstract void initializeForm(Composite parent);

}
