/*
 * Shows a resizable, application-modal title-area dialog that hosts a ChooseGroupsComposite for
 * choosing device groups before a report is generated. Its button bar has a run-report button and
 * Cancel. The run button's listener copies the composite's parameters into a field and then closes
 * the dialog. After open returns, callers read getParameters, which is an empty list if the dialog
 * was cancelled.
 */
package com.obmenix.isxc.cannedreports.dialogs;

import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.dialogs.composites.ChooseGroupsComposite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog used during parameter prompting for canned report generation in the IsxCentral.
 * 
 */
public class ChooseGroupDialog extends TitleAreaDialog
{
    private ChooseGroupsComposite chooseGroupsComposite;
    private static Button runReportButton;
    /**
     * The custom id lets update find the button again through getButton.
     */
    private static final int RUN_REPORT_BUTTON_ID = 130;

    private Composite pageArea;
    /**
     * Starts empty, so a cancelled dialog yields an empty list rather than null.
     */
    private List<Map> theParameter = new ArrayList<Map>();

    public ChooseGroupDialog( Shell parentShell )
    {
        super( parentShell );
        // Resizable, maximizable and application modal
        setShellStyle( SWT.RESIZE | SWT.MAX | SWT.APPLICATION_MODAL );
    }

    @Override
    protected void createButtonsForButtonBar( Composite parent )
    {
        // Passing false means this button is not the default button.
        runReportButton = createButton( parent, RUN_REPORT_BUTTON_ID, Messages.generateReportButton, false );
        runReportButton.addSelectionListener( new RunDeviceReportSelectionListener() );
        createButton( parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false );
    }

    protected ChooseGroupsComposite getChooseDeviceComposite()
    {
        return chooseGroupsComposite;
    }

    @Override
    protected Control createDialogArea( Composite parent )
    {
        // Associate the context help id with the dialog area
        PlatformUI.getWorkbench().getHelpSystem().setHelp( parent, "com.obmenix.isxc.cannedreports.ChooseDeviceGroupsContextId" ); //$NON-NLS-1$
        // The shell caption and the title area both show the same title text.
        parent.getShell().setText( Messages.chooseDevicesTitle );
        setTitle( Messages.chooseDevicesTitle );
        setMessage( Messages.chooseDevicesDescription );

        // A bordered, single-column page area fills the dialog and gives the composite room to
        // grow.
        pageArea = new Composite( parent, SWT.BORDER );
        GridData gd = new GridData( SWT.FILL, SWT.FILL, true, true );
        GridLayout paGridLayout = new GridLayout( 1, false );
        pageArea.setLayout( paGridLayout );
        pageArea.setLayoutData( gd );

        // Composite for choosing the groups, filling the page area
        chooseGroupsComposite = new ChooseGroupsComposite( pageArea );
        chooseGroupsComposite.setLayout( new GridLayout( 1, true ) );
        chooseGroupsComposite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

        return pageArea;
    }

    public void update( Observable o, Object arg )
    {
        // getButton returns null before the button bar exists, so the enable step is skipped then.
        Button runReportButton = getButton( ChooseGroupDialog.RUN_REPORT_BUTTON_ID );
        if ( null != runReportButton )
        {
            runReportButton.setEnabled( true );
        }
    }

    private class RunDeviceReportSelectionListener extends SelectionAdapter
    {
        @Override
        public void widgetSelected( SelectionEvent e )
        {
            // The parameters are read before close(), because closing disposes the composite's
            // widgets.
            theParameter = chooseGroupsComposite.getParameters();
            close();
        }
    }

    /**
     * Meant to be read after open returns; it holds whatever the run button captured.
     */
    public List<Map> getParameters()
    {
        return theParameter;
    }
}
