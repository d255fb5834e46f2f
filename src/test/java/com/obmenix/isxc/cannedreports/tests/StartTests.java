package com.obmenix.isxc.cannedreports.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obmenix.isxc.cannedreports.HelpConstants;
import com.obmenix.isxc.cannedreports.modelobjects.IReportsModel;
import com.obmenix.isxc.cannedreports.modelobjects.ReportsModel;
import com.obmenix.isxc.cannedreports.perspectives.ReportsPerspective;
import com.obmenix.isxc.cannedreports.views.AvailableReportsView;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/** Job 1 (start) and job 18 (context help). */
public final class StartTests {

    private StartTests() {
    }

    public static void startsInReportsPerspective() {
        assertEquals(1, PlatformUI.getWorkbench().getWorkbenchWindowCount());
        IWorkbenchPage page = Ui.page();
        assertEquals(ReportsPerspective.ID, page.getPerspective().getId());
        IViewPart view = page.findView(AvailableReportsView.ID);
        assertNotNull(view);
        MPart part = view.getSite().getService(MPart.class);
        assertEquals(ReportsPerspective.FI_LEFT, part.getCurSharedRef().getParent().getElementId());
        Object model = PlatformUI.getWorkbench().getService(IReportsModel.class);
        assertNotNull(model);
        assertSame(model, page.getInput().getAdapter(IReportsModel.class));
        assertSame(model, page.getInput().getAdapter(ReportsModel.class));
    }

    public static void helpIdsAreSet() {
        Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        assertTrue(helpIds(window).contains(HelpConstants.AVAILABLE_REPORTS_VIEW_HELP_ID));
        Ui.closeReportViews();
        ReportTests.runSummary("Building A"); //$NON-NLS-1$
        assertTrue(helpIds(window).contains(HelpConstants.REPORT_VIEW_HELP_ID));
        assertTrue(ReportTests.chooserHelpIds.contains(HelpConstants.CHOOSE_DEVICE_GROUPS_HELP_ID));
    }

    static Set<Object> helpIds(Shell shell) {
        Set<Object> ids = new HashSet<>();
        for (Control control : Ui.all(shell, Control.class)) {
            ids.add(control.getData("org.eclipse.ui.help")); //$NON-NLS-1$
        }
        return ids;
    }
}
