/*
 * Drives the reports view as a user would: selecting a report in one of its tables, answering the
 * group chooser with scripted checks, pressing the View Report button and picking out the report
 * view that opened by comparing view lists from before and after. Every dialog answer is queued
 * before the action that opens it, so the answer is ready when that action runs. The public tests
 * cover a first run and a cancelled run, a numbered second view, paging, printing, editing and
 * opening a report by id. They share the static helpers and the chooserHelpIds field, which
 * chooseGroups overwrites on each chooser it answers. Most tests close all report views first and
 * last, so view counts and secondary ids start from a known state.
 */
package com.obmenix.isxc.cannedreports.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.commands.EditReportAction;
import com.obmenix.isxc.cannedreports.commands.PrintMenuAction;
import com.obmenix.isxc.cannedreports.dialogs.ChooseGroupDialog;
import com.obmenix.isxc.cannedreports.perspectives.ReportsPerspective;
import com.obmenix.isxc.cannedreports.reports.DefaultSimpleReport;
import com.obmenix.isxc.cannedreports.views.AvailableReportsView;
import com.obmenix.isxc.cannedreports.views.BirtReportView;
import com.obmenix.isxc.cannedreports.views.IBirtReportView;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.widgetutils.paging.FirstPageAction;
import com.obmenix.isxc.widgetutils.paging.LastPageAction;
import com.obmenix.isxc.widgetutils.paging.NextPageAction;
import com.obmenix.isxc.widgetutils.paging.PreviousPageAction;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/** Jobs 5, 6, 7, 9, 13 and 14: running, paging, printing and editing a report. */
public final class ReportTests {

    /**
     * Names of the two reports as listed in the view; they are also the part names and view ids of
     * the report views those runs open.
     */
    static final String SUMMARY = "Device Group Summary"; //$NON-NLS-1$
    static final String DETAILS = "Device Group Details"; //$NON-NLS-1$

    /** The help ids of the last group chooser answered. */
    static Set<Object> chooserHelpIds = new HashSet<>();

    private ReportTests() {
    }

    static AvailableReportsView reportsView() {
        return (AvailableReportsView) Ui.page().findView(AvailableReportsView.ID);
    }

    /** Selects the report (or saved entry) in whichever table of the view lists it. */
    static void select(String name) {
        // Searches every Table in the view, since reports and saved entries are listed in
        // different tables, and selects the name in the first table that lists it.
        for (Table table : Ui.all(Ui.control(reportsView()), Table.class)) {
            if (Ui.rows(table).contains(name)) {
                Ui.select(table, name);
                return;
            }
        }
        // Reached only when no table lists the name, which fails the test.
        fail("Not listed: " + name); //$NON-NLS-1$
    }

    /**
     * Finds the button by its label text, so a change to Messages.generateReportButton changes
     * which button is found.
     */
    static Button viewReportButton() {
        for (Button button : Ui.all(Ui.control(reportsView()), Button.class)) {
            if (Messages.generateReportButton.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("No View Report button"); //$NON-NLS-1$
    }

    static void pressViewReport() {
        viewReportButton().notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Searches depth-first: each item is tested before its children, so the first match in tree
     * order is returned, and null is returned when no item at any depth has the label.
     */
    static TreeItem item(TreeItem[] items, String label) {
        for (TreeItem each : items) {
            if (each.getText().equals(label)) {
                return each;
            }
            TreeItem below = item(each.getItems(), label);
            if (below != null) {
                return below;
            }
        }
        return null;
    }

    /** Checks or unchecks a tree item as a click on its box does. */
    static void check(TreeItem item, boolean checked) {
        // A programmatic setChecked sends no event in SWT, so the Selection event with detail
        // CHECK is sent by hand so the tree's listeners react as they would to a click.
        item.setChecked(checked);
        Event event = new Event();
        event.item = item;
        event.detail = SWT.CHECK;
        item.getParent().notifyListeners(SWT.Selection, event);
    }

    static Button selectAllBox(org.eclipse.swt.widgets.Shell shell) {
        for (Button button : Ui.all(shell, Button.class)) {
            if (Messages.selectDeselectAllLabel.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("No select-all box"); //$NON-NLS-1$
    }

    /**
     * As with tree items, setSelection alone sends no event, so the Selection event is sent for
     * the dialog to apply the box to the tree.
     */
    static void setSelectAll(org.eclipse.swt.widgets.Shell shell, boolean on) {
        Button box = selectAllBox(shell);
        box.setSelection(on);
        box.notifyListeners(SWT.Selection, new Event());
    }

    /** Answers the next group chooser: only the groups with these labels checked, then Generate. */
    static void chooseGroups(String... labels) {
        // Unchecks everything through the select-all box first, so only the given labels end up
        // checked whatever the dialog's starting state was.
        Ui.answer(ChooseGroupDialog.class, shell -> {
            chooserHelpIds = StartTests.helpIds(shell);
            Tree tree = Ui.all(shell, Tree.class).get(0);
            setSelectAll(shell, false);
            for (String label : labels) {
                // A label that is not in the tree makes item return null and the call fails there.
                check(item(tree.getItems(), label), true);
            }
            Ui.press(shell, Messages.generateReportButton);
        });
    }

    /** Runs a report from the view with the chosen groups and returns the report view that opened. */
    static BirtReportView run(String report, String... groupLabels) {
        // Taking the list of report views before the run lets newView find the single view the run
        // added.
        List<String> before = Ui.reportViews();
        select(report);
        chooseGroups(groupLabels);
        pressViewReport();
        return newView(before);
    }

    static BirtReportView runSummary(String... groupLabels) {
        return run(SUMMARY, groupLabels);
    }

    /**
     * Removes the earlier names from the current list of report views and asserts that exactly one
     * is left; for example, before [Summary] and after [Summary, Summary 2] leave [Summary 2].
     */
    static BirtReportView newView(List<String> before) {
        List<String> after = Ui.reportViews();
        after.removeAll(before);
        assertEquals(1, after.size());
        return Ui.reportView(after.get(0));
    }

    static Browser browser(BirtReportView view) {
        return Ui.all(Ui.control(view), Browser.class).get(0);
    }

    /** Waits until the view's Browser shows the text, and returns what it shows. */
    static String shown(BirtReportView view, String text) {
        // The Browser fills in after the view opens, so this polls its text rather than reading it
        // once.
        Browser browser = browser(view);
        Ui.waitUntil("Browser showing " + text, () -> browser.getText().contains(text)); //$NON-NLS-1$
        return browser.getText();
    }

    /**
     * Runs the summary report with two of three groups chosen, checks the view and its parameters,
     * page count and saved output, then checks that a cancelled chooser opens no view and leaves
     * no listeners or timers behind.
     */
    public static void runShowsFirstPageOfChosenGroups() throws IOException, ReflectiveOperationException,
            PartInitException {
        Ui.closeReportViews();
        List<String> before = Ui.reportViews();
        // Counts the non-daemon timer threads before the run, so the test can later wait for the
        // count to fall back to this value.
        long timers = progressTimers();
        // The dialog's initial state is only recorded inside the answer and is asserted after View
        // Report returns.
        boolean[] checked = new boolean[1];
        Ui.answer(ChooseGroupDialog.class, shell -> {
            TreeItem root = Ui.all(shell, Tree.class).get(0).getItem(0);
            assertEquals(Messages.allDevices, root.getText());
            assertEquals(Arrays.asList("Unassigned", "Building A", "Building B"), texts(root.getItems())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // On first opening every group starts checked and none is grayed.
            checked[0] = allChecked(root, true);
            setSelectAll(shell, false);
            assertTrue(allChecked(root, false));
            setSelectAll(shell, true);
            assertTrue(allChecked(root, true));
            setSelectAll(shell, false);
            // Building B is checked before Unassigned, yet the group parameter below lists
            // unassigned first, so the parameter follows tree order rather than click order.
            check(item(root.getItems(), "Building B"), true); //$NON-NLS-1$
            check(item(root.getItems(), "Unassigned"), true); //$NON-NLS-1$
            // With two of the three groups checked the root shows the gray mixed state.
            assertTrue(root.getGrayed());
            Ui.press(shell, Messages.generateReportButton);
        });
        select(SUMMARY);
        pressViewReport();
        assertTrue("all groups checked at first", checked[0]); //$NON-NLS-1$
        BirtReportView view = newView(before);
        assertEquals(SUMMARY, view.getPartName());
        // The report view must be placed in the perspective's FI_TOP folder, read through the
        // part's shared reference and its parent's element id.
        assertEquals(ReportsPerspective.FI_TOP,
                view.getSite().getService(MPart.class).getCurSharedRef().getParent().getElementId());
        // The labels Unassigned and Building B are passed to the report as the ids unassigned and
        // buildingB under the groupparam key.
        assertEquals(Arrays.asList("unassigned", "buildingB"), view.getReport().getUIParameters().get("groupparam")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Two chosen groups give two pages, and the first page shows Building B's data but not
        // Unassigned's.
        assertEquals(2, view.getPageCount());
        String page = shown(view, "Building B"); //$NON-NLS-1$
        assertTrue(page.contains("buildingB")); //$NON-NLS-1$
        assertFalse(page.contains("Unassigned")); //$NON-NLS-1$
        // A run leaves a .rptdocument file somewhere under the temporary output folder.
        assertTrue(Files.walk(new File(IBirtReportView.TEMP_OUTPUT).toPath())
                .anyMatch(path -> path.toString().endsWith(".rptdocument"))); //$NON-NLS-1$

        // Cancelling the chooser must stop the run, so the list of report views still holds only
        // the first summary view.
        Ui.answer(ChooseGroupDialog.class, shell -> Ui.press(shell, IDialogConstants.CANCEL_LABEL));
        select(SUMMARY);
        pressViewReport();
        assertEquals(Collections.singletonList(SUMMARY), Ui.reportViews());
        // the closed choosers no longer listen to the group service; the run's progress timer has stopped
        assertEquals(Collections.emptyList(), groupListeners());
        // The timer thread may end a little after the view is done, so the count is polled until
        // it equals the count taken at the start.
        Ui.waitUntil("progress timer stopped", () -> progressTimers() == timers); //$NON-NLS-1$
        Ui.closeReportViews();
        // Runs the broken-design check last, once this test's views are closed.
        designThatFailsToOpenIsReported();
    }

    /** The group service's listeners, read from the stand-in service. */
    private static List<?> groupListeners() throws ReflectiveOperationException {
        // Reads the private listeners field by reflection; getDeclaredField finds only fields
        // declared on the service's own class, so the service registered under IDeviceGroupService
        // must declare a field of that name.
        Object service = PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
        Field listeners = service.getClass().getDeclaredField("listeners"); //$NON-NLS-1$
        listeners.setAccessible(true);
        return (List<?>) listeners.get(service);
    }

    /** The live threads of java.util.Timer that would keep the JVM up (the report view's progress timer). */
    private static long progressTimers() {
        // java.util.Timer threads are named with the Timer- prefix and are non-daemon unless asked
        // otherwise, so this counts timers started without the daemon flag.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("Timer-") && !thread.isDaemon()).count(); //$NON-NLS-1$
    }

    /** A design that fails to open is reported on the UI thread, and no thread dies of it. */
    private static void designThatFailsToOpenIsReported() throws PartInitException {
        // The report's design is pointed at plugin.xml, which the test expects to fail to open as
        // a report design.
        DefaultSimpleReport broken = new DefaultSimpleReport();
        broken.setId("test.broken"); //$NON-NLS-1$
        broken.setName("Broken"); //$NON-NLS-1$
        broken.setReportType(new TestReportType() {
            @Override
            public String getReportDesign() {
                return "plugin.xml"; //$NON-NLS-1$
            }
        });
        // Replaces the default uncaught-exception handler for the length of the open, recording
        // any error that kills a thread; the finally block restores the previous handler even if
        // the open throws.
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
        String[] error = new String[1];
        // The first message dialog's second label is kept as the message text; pressing OK then
        // queues an answer for a second message dialog so a follow-up error cannot leave the test
        // blocked.
        Ui.answer(MessageDialog.class, shell -> {
            error[0] = Ui.all(shell, Label.class).get(1).getText();
            Ui.press(shell, IDialogConstants.OK_LABEL);
            Ui.answer(MessageDialog.class, next -> Ui.press(next, IDialogConstants.OK_LABEL));
        });
        try {
            ((BirtReportView) Ui.page().showView(BirtReportView.ID, "Broken", IWorkbenchPage.VIEW_ACTIVATE)) //$NON-NLS-1$
                    .setReport(broken);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // The reported message must be the fixed error-opening text, and no thread may have died
        // while the view tried to open the design.
        assertEquals(Messages.errorOpeningReportMessage, error[0]);
        assertEquals(Collections.emptyList(), uncaught);
        Ui.closeReportViews();
    }

    private static List<String> texts(TreeItem[] items) {
        List<String> texts = new ArrayList<>();
        for (TreeItem each : items) {
            texts.add(each.getText());
        }
        return texts;
    }

    /**
     * True only if this item and every item below it have the given checked state and none is
     * grayed; for example, a root with two of three children checked is grayed and fails either
     * check.
     */
    private static boolean allChecked(TreeItem item, boolean checked) {
        boolean all = item.getChecked() == checked && !item.getGrayed();
        for (TreeItem each : item.getItems()) {
            all &= allChecked(each, checked);
        }
        return all;
    }

    /**
     * A second run of the same report must open a new view rather than reuse the first, with
     * secondary id equal to the report name followed by " 2".
     */
    public static void sameReportAgainOpensNumberedView() {
        Ui.closeReportViews();
        runSummary("Building B"); //$NON-NLS-1$
        BirtReportView second = runSummary("Building B"); //$NON-NLS-1$
        assertEquals(SUMMARY + " 2", second.getViewSite().getSecondaryId()); //$NON-NLS-1$
        assertEquals(Arrays.asList(SUMMARY, SUMMARY + " 2"), Ui.reportViews()); //$NON-NLS-1$
        Ui.closeReportViews();
    }

    /**
     * Runs the summary for Building A, which gives three pages, and steps through them with the
     * toolbar actions and the page-number field, checking which actions are enabled on each page.
     */
    public static void pagingMovesThePageShown() {
        Ui.closeReportViews();
        BirtReportView view = runSummary("Building A"); //$NON-NLS-1$
        IAction first = Ui.toolbarAction(view, FirstPageAction.class);
        IAction previous = Ui.toolbarAction(view, PreviousPageAction.class);
        IAction next = Ui.toolbarAction(view, NextPageAction.class);
        IAction last = Ui.toolbarAction(view, LastPageAction.class);
        assertEquals(3, view.getPageCount());
        shown(view, "Building A"); //$NON-NLS-1$
        // On the first page only Next and Last are enabled, on a middle page all four are, and on
        // the last page only First and Previous are.
        assertEnabled(first, previous, next, last, false, false, true, true);
        next.run();
        shown(view, "Floor 1"); //$NON-NLS-1$
        assertEnabled(first, previous, next, last, true, true, true, true);
        last.run();
        shown(view, "Floor 2"); //$NON-NLS-1$
        assertEnabled(first, previous, next, last, true, true, false, false);
        previous.run();
        shown(view, "Floor 1"); //$NON-NLS-1$
        first.run();
        shown(view, "Building A"); //$NON-NLS-1$
        assertEnabled(first, previous, next, last, false, false, true, true);

        // The page-number field shows the current page and the page count, here 1 / 3.
        Text pageNumber = pageNumberText();
        assertEquals("1 / 3", pageNumber.getText()); //$NON-NLS-1$
        typePage(pageNumber, "3"); //$NON-NLS-1$
        shown(view, "Floor 2"); //$NON-NLS-1$
        assertEquals(3, view.getPageObservable().getPage());
        // A page past the end (9 of 3) and text that is not a number are both ignored: the page
        // stays at 3 and the field goes back to 3 / 3.
        typePage(pageNumber, "9"); //$NON-NLS-1$
        typePage(pageNumber, "x"); //$NON-NLS-1$
        assertEquals(3, view.getPageObservable().getPage());
        assertEquals("3 / 3", pageNumber.getText()); //$NON-NLS-1$
        Ui.closeReportViews();
    }

    /**
     * Finds the field by the shape of its text rather than by name, in the whole active workbench
     * window, since the field lives in the window's toolbar area.
     */
    private static Text pageNumberText() {
        for (Text text : Ui.all(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Text.class)) {
            if (text.getText().matches("\\d+ / \\d+")) { //$NON-NLS-1$
                return text;
            }
        }
        throw new AssertionError("No page number item"); //$NON-NLS-1$
    }

    private static void typePage(Text text, String page) {
        text.setText(page);
        // DefaultSelection is what pressing Enter in a Text sends, so this submits the page as a
        // user would.
        text.notifyListeners(SWT.DefaultSelection, new Event());
    }

    /**
     * Compares the four states as strings, so a failure message shows the whole expected and
     * actual rows, such as [false, false, true, true].
     */
    private static void assertEnabled(IAction first, IAction previous, IAction next, IAction last, boolean... enabled) {
        assertEquals(Arrays.toString(enabled), Arrays.toString(new boolean[] {first.isEnabled(), previous.isEnabled(),
                next.isEnabled(), last.isEnabled()}));
    }

    /**
     * Printing first renders the report to report.html in the temporary output folder and then
     * reports the printer error in a message dialog titled with the printer error text.
     */
    public static void printRendersThenReportsPrinterError() throws IOException {
        Ui.closeReportViews();
        BirtReportView view = runSummary("Building B"); //$NON-NLS-1$
        File printed = new File(IBirtReportView.TEMP_OUTPUT, "report.html"); //$NON-NLS-1$
        // Deleting the file first means its presence afterwards proves this print run wrote it.
        printed.delete();
        String[] error = new String[1];
        Ui.answer(MessageDialog.class, shell -> {
            error[0] = shell.getText() + ": " + Ui.all(shell, Label.class).get(1).getText(); //$NON-NLS-1$
            Ui.press(shell, IDialogConstants.OK_LABEL);
        });
        PrintMenuAction print = Ui.toolbarAction(view, PrintMenuAction.class);
        assertTrue(print.isEnabled());
        print.run();
        // The error appears after the action returns, so the test polls until the dialog's answer
        // has recorded it.
        Ui.waitUntil("printer error", () -> error[0] != null); //$NON-NLS-1$
        assertTrue(error[0], error[0].startsWith(Messages.printerError + ": ")); //$NON-NLS-1$
        assertTrue(new String(Files.readAllBytes(printed.toPath())).contains("Building B")); //$NON-NLS-1$
        Ui.closeReportViews();
    }

    /**
     * Editing a report reopens the chooser: Cancel keeps the old groups, while a new choice reruns
     * the report in the same view rather than opening a second one.
     */
    public static void editRerunsInSameView() {
        Ui.closeReportViews();
        BirtReportView view = run(DETAILS, "Building B"); //$NON-NLS-1$
        shown(view, "Building B"); //$NON-NLS-1$
        EditReportAction edit = Ui.toolbarAction(view, EditReportAction.class);
        Ui.answer(ChooseGroupDialog.class, shell -> Ui.press(shell, IDialogConstants.CANCEL_LABEL));
        edit.run();
        assertEquals(Arrays.asList("buildingB"), view.getReport().getUIParameters().get("groupparam")); //$NON-NLS-1$ //$NON-NLS-2$
        // Queues the chooser answer before edit.run, since that call opens the chooser.
        chooseGroups("Unassigned"); //$NON-NLS-1$
        edit.run();
        assertEquals(Collections.singletonList(DETAILS), Ui.reportViews());
        assertEquals(Arrays.asList("unassigned"), view.getReport().getUIParameters().get("groupparam")); //$NON-NLS-1$ //$NON-NLS-2$
        shown(view, "Unassigned"); //$NON-NLS-1$
        Ui.closeReportViews();
    }

    public static void openReportByIdRunsIt() {
        Ui.closeReportViews();
        Map<String, Object> params = new HashMap<>();
        params.put("extra", "value"); //$NON-NLS-1$ //$NON-NLS-2$
        // Details is selected first, so the later selection check shows openReport moved the
        // view's selection to the report it opened.
        select(DETAILS);
        chooseGroups("Building B"); //$NON-NLS-1$
        // Opens the summary by its id with an extra parameter; the queued chooser answer picks
        // Building B for this run.
        reportsView().openReport("com.obmenix.isxc.cannedreports.report.groupsummary", params); //$NON-NLS-1$
        BirtReportView view = Ui.reportView(SUMMARY);
        // Extra parameters passed to openReport must reach the report's UI parameters unchanged.
        assertEquals("value", view.getReport().getUIParameters().get("extra")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals(view.getReport(), ((org.eclipse.jface.viewers.IStructuredSelection) reportsView().getSite()
                .getSelectionProvider().getSelection()).getFirstElement());
        shown(view, "Building B"); //$NON-NLS-1$
        Ui.closeReportViews();
    }
}
