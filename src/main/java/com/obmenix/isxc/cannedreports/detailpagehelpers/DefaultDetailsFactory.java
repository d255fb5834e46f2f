/*
 * Builds the form widgets that detail pages are made of, using a FormToolkit and GridLayouts.
 * createSection returns a two-column client composite. createTextEntry and createDateTime each put
 * a label in its first column and a control in its second. createRadioButton spans both columns.
 * The date row adds a clickable calendar icon that opens a CalendarDialog bound to that DateTime.
 * createHeader adds a titled section with a separator and no client. initializeForm sets the outer
 * page's layout.
 */
package com.obmenix.isxc.cannedreports.detailpagehelpers;

import com.obmenix.isxc.cannedreports.dialogs.CalendarDialog;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class DefaultDetailsFactory implements DetailsFactory
{
    /**
     * The descriptor is resolved once for the class; images are made from it per label.
     */
    private static final ImageDescriptor CALENDAR_ICON = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.cannedreports", "resources/images/calendar.gif");
    
    public void createHeader(FormToolkit toolkit, Composite parent, String title, String description)
    {
        final Section section = toolkit.createSection(parent,
                Section.SHORT_TITLE_BAR);
        section.marginWidth = 10;
        section.setText(title);
        // A null or empty description leaves the section with no description line.
        if ( (description != null) && !description.isEmpty() )
        {
            section.setDescription(description);
        }
        // Anchored top-left, it grabs extra horizontal space but none vertically; the parent is
        // expected to use a GridLayout.
        GridData gd = new GridData(SWT.LEFT, SWT.TOP, true, false);
        section.setLayoutData(gd);
        toolkit.createCompositeSeparator(section);
    }

    public DateTime createDateTime(FormToolkit toolkit, final Composite section, String title)
    {
        final Label label = toolkit.createLabel(section, title);
        label.setLayoutData(new GridData());

        // The label fills the parent's first column and this client fills its second; the client's
        // own two columns hold the date field and the icon.
        Composite client= toolkit.createComposite(section, SWT.NONE);
        GridLayout glayout= new GridLayout();
        // Zero margins keep the nested date row aligned with the plain label/control rows beside
        // it.
        glayout.marginHeight= 0;
        glayout.marginWidth= 0;
        glayout.numColumns = 2;
        client.setLayout(glayout);

        final DateTime date = new DateTime(client, SWT.DATE);
        date.setLayoutData(new GridData());
        
        // An empty-text label is used as the icon's clickable surface instead of a push button.
        Label calendarButton = toolkit.createLabel(client, "");
        // Each icon gets its own image, released with the label.
        final Image calendarImage = CALENDAR_ICON.createImage();
        calendarButton.setImage(calendarImage);
        calendarButton.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e)
            {
                calendarImage.dispose();
            }});
        calendarButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        // A label shows no button affordance, so the cursor turns to a hand on entry and back to
        // an arrow on exit.
        calendarButton.addMouseTrackListener(new MouseTrackAdapter() {
            public void mouseEnter(MouseEvent e)
            {
                e.display.getCursorControl().setCursor(e.display.getSystemCursor(SWT.CURSOR_HAND));
            }

            public void mouseExit(MouseEvent e)
            {
                e.display.getCursorControl().setCursor(e.display.getSystemCursor(SWT.CURSOR_ARROW));
            }});

        calendarButton.addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                // The dialog is parented to the section's shell and is given the same DateTime
                // this method returns, so choosing OK writes the picked date straight into the
                // field.
                CalendarDialog calendar = new CalendarDialog(section.getShell(), date);
                calendar.open();
            }
        });
		
        return date;
    }

    public Composite createSection(FormToolkit toolkit, Composite parent, String title)
    {
        final Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.EXPANDED);
        // The section stretches across the form's width.
        section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        section.setText(title);
        Composite composite = toolkit.createComposite(section, SWT.NONE);
        // The toolkit draws form-style borders around the composite's children, such as the text
        // fields added later.
        toolkit.paintBordersFor(composite);
        GridLayout glayout= new GridLayout();
        glayout.marginHeight= 0;
        glayout.marginWidth= 0;
        glayout.numColumns = 2;
        composite.setLayout(glayout);
        // The composite becomes the section's expandable content; callers add their rows to the
        // returned composite, not to the section.
        section.setClient(composite);
        return composite;
    }

    public Text createTextEntry(FormToolkit toolkit, Composite parent, String title)
    {
        final Label label = toolkit.createLabel(parent, title);
        label.setLayoutData(new GridData());
        Text txt = toolkit.createText(parent, "");
        // The text fills its column and takes spare width, so entry fields line up across rows.
        txt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return txt;
    }

    public Button createRadioButton(FormToolkit toolkit, Composite parent, String title)
    {
        Button b = toolkit.createButton(parent, title, SWT.RADIO);
        GridData gd = new GridData();
        // Spanning two columns gives the radio button a whole row in a two-column section.
        gd.horizontalSpan = 2;
        b.setLayoutData(gd);
        return b;
    }

    public void initializeForm(Composite parent)
    {
        // The outer page is a single column, so headers and sections stack vertically.
        final GridLayout layout = new GridLayout();
        layout.marginTop = 5;
        layout.marginLeft = 5;
        layout.marginRight = 2;
        parent.setLayout(layout);
    }
}
