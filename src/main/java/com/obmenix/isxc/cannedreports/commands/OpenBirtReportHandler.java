/*
 * Opens a report in a new copy of the BIRT report view when the command's trigger is an IReport,
 * and does nothing for any other trigger. Unless the skip flag is set, execute first shows the
 * group-options dialog; its parameter maps are added to the report, and cancelling it stops here.
 * It then switches to the report perspective, finds a free secondary id on the active page, shows
 * the view and gives it the report. A failure to open the view is logged and shown in an error
 * dialog.
 */
package com.obmenix.isxc.cannedreports.commands;

import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.dialogs.ChooseGroupDialog;
import com.obmenix.isxc.cannedreports.reports.IReport;
import com.obmenix.isxc.cannedreports.views.BirtReportView;

import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * Handler for running a report in a eclipse view. <code>
 *  ExecutionEvent#getTrigger()</code> must return an instance of
 *         {@link IReport}
 * 
 */
public class OpenBirtReportHandler extends AbstractHandler {

    /**
     * Alias of the shared constant; this class never reads it.
     */
    public static final String REPORT_ID_PARAM = ReportHandlerCommonConstants.REPORT_ID_PARAM;
    public static final String SKIP_OPTIONS_DIALOG_PARAM = ReportHandlerCommonConstants.SKIP_OPTIONS_FLAG_PARAM;
    private static final Logger LOG = Logger.getLogger(OpenBirtReportHandler.class);

  
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        final Object trigger = event.getTrigger();
        // Boolean.valueOf(null) is false, so with no parameter the options dialog is shown; only
        // "true", in any case, skips it.
        Boolean skipOptionsFlag = Boolean.valueOf(event.getParameter(SKIP_OPTIONS_DIALOG_PARAM));
        Boolean runReportFlag = true;
        // Any other trigger falls through to return null with no visible effect.
        if (trigger instanceof IReport) {
            IReport chosenReport = (IReport) trigger;

            if (!skipOptionsFlag) {
                // False when the dialog is cancelled, so no view is opened.
                runReportFlag = openOptionsDialog(chosenReport);
            }

            if (runReportFlag) {
                // The perspective is switched before the active page is read, so the view opens on
                // the report perspective's page.
                switchToReportPerspective(true);
                IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                        .getActivePage();

                try {
                    // Secondary ids keep several views of one report open side by side: if "Sales"
                    // is taken the loop tries "Sales 2", then "Sales 3", and keeps the first
                    // unused one, since count starts at 1.
                    String secondaryId = chosenReport.getName();

                    IViewReference ref = activePage.findViewReference("com.obmenix.isxc.cannedreports.views.birtreportview",
                            secondaryId);
                    int count = 1;

                    while (ref != null) {
                        count++;
                        secondaryId = chosenReport.getName() + " " + count;
                        ref = activePage.findViewReference("com.obmenix.isxc.cannedreports.views.birtreportview", secondaryId);
                    }

                    BirtReportView showView = (BirtReportView) activePage.showView(
                            "com.obmenix.isxc.cannedreports.views.birtreportview", secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
                    // The view is created without a report and only gets one here, after showView
                    // returns.
                    showView.setReport(chosenReport);

                } catch (PartInitException e1) {
                    LOG.error("Error opening view", e1);
                    MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                            .getShell(), Messages.errorTitle, Messages.errorOpeningReportMessage);
                }
            }

        }
        return null;
    }

    /**
     * With doSwitch false nothing happens; if the switch fails, the exception is dropped and the
     * report opens in the current perspective.
     */
    protected void switchToReportPerspective(boolean doSwitch) {
        if (doSwitch) {
            try {
                IWorkbench workbench = PlatformUI.getWorkbench();
                workbench.showPerspective("com.obmenix.isxc.cannedreports.perspective", workbench.getActiveWorkbenchWindow());
            } catch (WorkbenchException e) {
                // swallow - we're not switching perspectives.
            }
        }
    }

    /**
     * @return true if the dialog was confirmed with OK
     */
    private boolean openOptionsDialog(IReport report) {
        ChooseGroupDialog devChooser = new ChooseGroupDialog(Display.getDefault().getActiveShell());
        if (devChooser.open() == Window.OK) {
            // Each map the dialog returns is added to the report in turn; an empty list still
            // counts as confirmed.
            for (@SuppressWarnings("unchecked")
            Map<String, Object> paramMapping : devChooser.getParameters()) {
                report.addUIParameters(paramMapping);
            }
            return true;
        }
        return false;
    }

}
