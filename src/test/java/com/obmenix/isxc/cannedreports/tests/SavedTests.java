/*
 * Checks saved reports end to end: saving a run report into the saved-report catalogue, running
 * saved entries straight from the saved table without a group chooser, and deleting entries with
 * the Delete key. Entries are read and changed through CatalogueTests.savedReports and its table,
 * and each test removes what it added, because the delete test expects exactly two entries to be
 * left at its end. Report runs reuse the helpers of ReportTests, and dialog answers are queued
 * before the call that opens the dialog.
 */
package com.obmenix.isxc.cannedreports.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.commands.SaveReportAction;
import com.obmenix.isxc.cannedreports.dialogs.ChooseGroupDialog;
import com.obmenix.isxc.cannedreports.dialogs.SaveReportDialog;
import com.obmenix.isxc.cannedreports.reports.DefaultSimpleReport;
import com.obmenix.isxc.cannedreports.views.BirtReportView;
import com.netbotz.model.report.ReportEntry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/** Jobs 10, 11 and 12: saving, running and deleting saved reports. */
public final class SavedTests {

    private SavedTests() {
    }

    /**
     * Linear search of the catalogue's device reports by label; returns the first match, or null
     * when none has that label.
     */
    static ReportEntry entry(String label) {
        for (ReportEntry each : CatalogueTests.savedReports().getDeviceReports()) {
            if (each.getLabel().equals(label)) {
                return each;
            }
        }
        return null;
    }

    public static void saveAddsNamedEntry() {
        Ui.closeReportViews();
        BirtReportView view = ReportTests.run(ReportTests.DETAILS, "Building B"); //$NON-NLS-1$
        SaveReportAction save = Ui.toolbarAction(view, SaveReportAction.class);
        // The entry count before saving lets the cancelled save be shown to add nothing.
        int count = CatalogueTests.savedReports().getDeviceReports().size();
        Ui.answer(SaveReportDialog.class, shell -> Ui.press(shell, IDialogConstants.CANCEL_LABEL));
        save.run();
        assertEquals(count, CatalogueTests.savedReports().getDeviceReports().size());
        Ui.answer(SaveReportDialog.class, shell -> {
            Text name = Ui.all(shell, Text.class).get(0);
            // The save dialog's name field starts as the report's name, here Device Group Details,
            // and is changed before OK.
            assertEquals(ReportTests.DETAILS, name.getText());
            name.setText("Saved B"); //$NON-NLS-1$
            Ui.press(shell, IDialogConstants.OK_LABEL);
        });
        save.run();
        ReportEntry saved = entry("Saved B"); //$NON-NLS-1$
        // The saved entry keeps the saved report type id and the chosen group in its internal
        // settings, the group as the single id buildingB.
        assertEquals(CatalogueTests.SAVED_TYPE, saved.getInternalSettings().get("savedReportTypeId")); //$NON-NLS-1$
        assertEquals("buildingB", saved.getInternalSettings().get("groupparam")); //$NON-NLS-1$ //$NON-NLS-2$
        Table table = CatalogueTests.savedTable();
        Ui.waitUntil("saved entry listed", () -> Ui.rows(table).contains("Saved B")); //$NON-NLS-1$ //$NON-NLS-2$
        // The new entry is removed again so later tests see only the catalogue's starting entries.
        CatalogueTests.savedReports().removeDeviceReport(saved);

        // a save handler that fails is reported
        DefaultSimpleReport failing = new DefaultSimpleReport();
        // The report type gives a save handler that always throws, so running the save action must
        // surface the failure as an error dialog.
        failing.setReportType(new TestReportType() {
            @Override
            public IHandler getSaveActionHandler() {
                return new AbstractHandler() {
                    @Override
                    public Object execute(ExecutionEvent event) throws ExecutionException {
                        throw new ExecutionException("The central server refused the entry"); //$NON-NLS-1$
                    }
                };
            }
        });
        String[] error = new String[1];
        Ui.answer(MessageDialog.class, shell -> {
            error[0] = Ui.all(shell, Label.class).get(1).getText();
            Ui.press(shell, IDialogConstants.OK_LABEL);
        });
        // Points the same save action at the failing report, so the next run uses that report's
        // handler.
        save.setReport(failing);
        save.run();
        assertEquals(Messages.errorSavingReportMessage, error[0]);
        Ui.closeReportViews();
    }

    /**
     * Opening a saved entry, by double-click or with View Report, runs it with its stored groups
     * and never opens the group chooser; an entry whose saved type is unknown still runs with its
     * stored groups.
     */
    public static void savedEntryRunsWithoutChooser() throws Throwable {
        Ui.closeReportViews();
        boolean[] chooser = new boolean[1];
        // The chooser answer only records that a chooser opened and cancels it; the flag is
        // asserted false at the end.
        Ui.answer(ChooseGroupDialog.class, shell -> {
            chooser[0] = true;
            Ui.press(shell, IDialogConstants.CANCEL_LABEL);
        });
        Table table = CatalogueTests.savedTable();
        Ui.select(table, "Building A Groups"); //$NON-NLS-1$
        Event doubleClick = new Event();
        doubleClick.item = table.getSelection()[0];
        // Sends DefaultSelection with the selected row as the event item, which is what a
        // double-click on a table row sends.
        table.notifyListeners(SWT.DefaultSelection, doubleClick);
        BirtReportView view = Ui.reportView("Building A Groups"); //$NON-NLS-1$
        assertEquals(3, view.getPageCount());
        ReportTests.shown(view, "Building A"); //$NON-NLS-1$

        Map<String, String> settings = new HashMap<>();
        settings.put("savedReportTypeId", "no.such.type"); //$NON-NLS-1$ //$NON-NLS-2$
        settings.put("groupparam", "buildingB"); //$NON-NLS-1$ //$NON-NLS-2$
        // An entry whose saved type id matches no known type, but whose groupparam names
        // buildingB.
        ReportEntry unknown = new ReportEntry("Other Type", "test", settings); //$NON-NLS-1$ //$NON-NLS-2$
        CatalogueTests.savedReports().addDeviceReport(unknown);
        Ui.waitUntil("entry listed", () -> Ui.rows(table).contains("Other Type")); //$NON-NLS-1$ //$NON-NLS-2$
        ReportTests.select("Other Type"); //$NON-NLS-1$
        ReportTests.pressViewReport();
        // Even with the unknown type the run shows Building B's data, taken from the entry's
        // groupparam setting.
        ReportTests.shown(Ui.reportView("Other Type"), "Building B"); //$NON-NLS-1$ //$NON-NLS-2$
        assertFalse("no chooser for a saved report", chooser[0]); //$NON-NLS-1$
        // Drops the chooser answer, which was never used since no chooser opened.
        Ui.cancelAnswers();
        CatalogueTests.savedReports().removeDeviceReport(unknown);
        Ui.closeReportViews();
    }

    /**
     * Delete removes only an entry with a known saved type, and only when pressed without
     * modifiers.
     */
    public static void deleteKeyRemovesSelectedEntry() {
        Map<String, String> settings = new HashMap<>();
        settings.put("savedReportTypeId", CatalogueTests.SAVED_TYPE); //$NON-NLS-1$
        ReportEntry doomed = new ReportEntry("Doomed", "test", settings); //$NON-NLS-1$ //$NON-NLS-2$
        CatalogueTests.savedReports().addDeviceReport(doomed);
        Table table = CatalogueTests.savedTable();
        Ui.waitUntil("entry listed", () -> Ui.rows(table).contains("Doomed")); //$NON-NLS-1$ //$NON-NLS-2$
        Ui.select(table, "Doomed"); //$NON-NLS-1$
        // Ctrl+Delete is not the delete key, so the entry must remain.
        pressDelete(table, SWT.CTRL);
        assertTrue(CatalogueTests.savedReports().getDeviceReports().contains(doomed));
        settings.put("savedReportTypeId", "no.such.type"); //$NON-NLS-1$ //$NON-NLS-2$
        ReportEntry unknown = new ReportEntry("Unknown Type", "test", settings); //$NON-NLS-1$ //$NON-NLS-2$
        CatalogueTests.savedReports().addDeviceReport(unknown);
        Ui.waitUntil("entry listed", () -> Ui.rows(table).contains("Unknown Type")); //$NON-NLS-1$ //$NON-NLS-2$
        Ui.select(table, "Unknown Type"); //$NON-NLS-1$
        // Plain Delete on an entry of an unknown saved type leaves it in place; the test removes
        // it through the catalogue instead.
        pressDelete(table, 0);
        assertTrue("no saved type, no delete", CatalogueTests.savedReports().getDeviceReports().contains(unknown)); //$NON-NLS-1$
        CatalogueTests.savedReports().removeDeviceReport(unknown);
        Ui.select(table, "Doomed"); //$NON-NLS-1$
        pressDelete(table, 0);
        assertFalse(CatalogueTests.savedReports().getDeviceReports().contains(doomed));
        Ui.waitUntil("entry gone", () -> !Ui.rows(table).contains("Doomed")); //$NON-NLS-1$ //$NON-NLS-2$
        List<String> left = Ui.rows(table);
        // Only the catalogue's two starting entries are left, which holds only if the earlier
        // saved-report tests removed what they added.
        assertEquals(Arrays.asList("All Groups", "Building A Groups"), left); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Sends a KeyDown for the Delete key with the given modifier mask straight to the table; a
     * mask of 0 means no modifier is held.
     */
    private static void pressDelete(Table table, int stateMask) {
        Event key = new Event();
        key.keyCode = SWT.DEL;
        key.stateMask = stateMask;
        table.notifyListeners(SWT.KeyDown, key);
    }
}
