/*
 * Toolbar save action that works on the report of the BIRT report view the user last activated or
 * brought to the top. The constructor adds a part listener to the active page, so it needs a
 * workbench window with an active page at that moment. The listener updates the shared report
 * field, and setReport can also set it. run hands the report to its report type's save handler; an
 * ExecutionException from that handler is logged and shown in an error dialog.
 */
package com.obmenix.isxc.cannedreports.commands;

import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.reports.IReport;
import com.obmenix.isxc.cannedreports.views.BirtReportView;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SaveReportAction extends Action
{

    public static final String ID = "com.obmenix.isxc.report.saveaction"; //$NON-NLS-1$

    private static final ImageDescriptor ICON = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.cannedreports",
            "resources/images/save.gif");

    /**
     * Key under which the save handler finds the report in the event parameters.
     */
    public static final String REPORT_PARAM = "report"; //$NON-NLS-1$

    /**
     * Null until a report view is activated or brought to top, or setReport is called.
     */
    private IReport report;

    private static final Logger LOGGER = Logger.getLogger(SaveReportAction.class);

    public SaveReportAction()
    {
        super(Messages.saveReportLabel);
        setToolTipText(Messages.saveReportLabel);
        setImageDescriptor(ICON);
        setId(ID);
        // Only the page active at construction is watched, so report views on other pages never
        // update the field.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .addPartListener(new IPartListener2()
                {

                    @Override
                    public void partActivated(IWorkbenchPartReference partRef)
                    {
                        // Views are matched by id; getPart(false) gets the open view without
                        // restoring it.
                        if (partRef.getId().equals("com.obmenix.isxc.cannedreports.views.birtreportview"))
                        {
                            BirtReportView part = (BirtReportView) partRef.getPart(false);
                            report = part.getReport();
                        }
                    }

                    @Override
                    public void partBroughtToTop(IWorkbenchPartReference partRef)
                    {
                        // Bringing a stacked view tab to the top switches the saved report too,
                        // even before that view is activated.
                        if (partRef.getId().equals("com.obmenix.isxc.cannedreports.views.birtreportview"))
                        {
                            BirtReportView part = (BirtReportView) partRef.getPart(false);
                            report = part.getReport();
                        }
                    }

                    // Closing a view leaves the field set to that view's report.
                    public void partClosed(IWorkbenchPartReference partRef)
                    {
                    }

                    public void partDeactivated(IWorkbenchPartReference partRef)
                    {
                    }

                    public void partHidden(IWorkbenchPartReference partRef)
                    {
                    }

                    public void partInputChanged(IWorkbenchPartReference partRef)
                    {
                    }

                    public void partOpened(IWorkbenchPartReference partRef)
                    {
                    }

                    public void partVisible(IWorkbenchPartReference partRef)
                    {
                    }

                });
    }

    public void run()
    {
        // Without a report, or when its type has no save handler, nothing happens.
        if (report != null)
        {
            IHandler saveAction = report.getReportType().getSaveActionHandler();
            if (saveAction != null)
            {
                try
                {
                    Map<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put(REPORT_PARAM, report);
                    // The event has no command or application context; the report is passed both
                    // as the trigger and under REPORT_PARAM.
                    saveAction.execute(new ExecutionEvent(null, parameters, report, null));
                }
                catch (ExecutionException e)
                {
                    LOGGER.error("Error saving report.", e); //$NON-NLS-1$
                    MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.errorTitle,
                            Messages.errorSavingReportMessage);
                }
            }
        }
    }

    /**
     * Takes effect until the next matching view event replaces it.
     */
    public void setReport(IReport report)
    {
        this.report = report;
    }

}
