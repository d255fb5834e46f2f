package com.obmenix.isxc.cannedreports.dialogs;

import com.obmenix.isxc.cannedreports.Messages;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A simple dialog used for saving the chosen settings in a canned report.
 * 
 */
public class SaveReportDialog extends InputDialog
{

    public SaveReportDialog( Shell parentShell, String initialValue )
    {
        // With a null validator any text is accepted, including an empty name.
        super( parentShell, Messages.saveReportTitle, Messages.enterReportNameLabel, initialValue, null );
    }

    @Override
    protected Control createDialogArea( Composite parent )
    {
        Control createDialogArea = super.createDialogArea( parent );
        // Created after the base area, so subclass content appears below the input field. The base
        // area is still returned.
        Composite content = new Composite( parent, SWT.NONE );
        content.setLayout( new GridLayout( 1, false ) );
        content.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

        addAdditionalContent( content );
        return createDialogArea;
    }

    public void addAdditionalContent( Composite content )
    {
        // Hook for subclasses to add content below the input field
    }

}
