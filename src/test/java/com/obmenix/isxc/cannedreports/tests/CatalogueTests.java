/*
 * Covers the catalogue, the saved list, the Generate button and the model. The checks run against
 * the workbench's IReportsModel and IDeviceReportsService services and the SWT controls of the
 * reports view. Each section of the view holds tables whose row texts are compared with the
 * contributed test reports. Some checks change the saved-reports service or the model and then
 * wait for, or assert, what the view and the model show. Several of these changes are undone
 * before the method returns.
 */
package com.obmenix.isxc.cannedreports.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.commands.DeleteReportAction;
import com.obmenix.isxc.cannedreports.modelobjects.IReportsModel;
import com.obmenix.isxc.cannedreports.modelobjects.ReportModelTree;
import com.obmenix.isxc.cannedreports.reports.IReport;
import com.obmenix.isxc.cannedreports.views.AvailableReportsView;
import com.netbotz.model.report.ReportEntry;
import com.obmenix.isxc.reports.model.IDeviceReportsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Section;

/** Jobs 2, 3, 4 and 15: the catalogue, the saved list, the Generate button and the model. */
public final class CatalogueTests {

    /**
     * Used as the expected default saved-report type id. The model knows it as a saved type but
     * not as a model object.
     */
    static final String SAVED_TYPE = "com.obmenix.isxc.cannedreports.type.saveddevicegroups"; //$NON-NLS-1$

    private CatalogueTests() {
    }

    static IReportsModel model() {
        return PlatformUI.getWorkbench().getService(IReportsModel.class);
    }

    static IDeviceReportsService savedReports() {
        return PlatformUI.getWorkbench().getService(IDeviceReportsService.class);
    }

    /**
     * The sections of the reports view, in the order Ui.all returns them.
     */
    static List<Section> sections() {
        return Ui.all(Ui.control(ReportTests.reportsView()), Section.class);
    }

    /**
     * Takes the last section, whose first table is expected to be the saved list.
     */
    static Table savedTable() {
        return Ui.all(sections().get(sections().size() - 1), Table.class).get(0);
    }

    public static void catalogueFollowsContributions() {
        List<String> titles = new ArrayList<>();
        for (Section section : sections()) {
            titles.add(section.getText());
        }
        // Two contributed categories come first, then the saved-reports section.
        assertEquals(Arrays.asList("Alpha Tests", "Device Reports", Messages.savedReportsCategoryLabel), titles); //$NON-NLS-1$ //$NON-NLS-2$
        List<Table> alpha = Ui.all(sections().get(0), Table.class);
        assertEquals(2, alpha.size());
        // Rows appear sorted by name. The first category has two tables, and the second holds only
        // "Sub Report".
        assertEquals(Arrays.asList("Beta", "Default Report", "Zeta"), Ui.rows(alpha.get(0))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertEquals(Collections.singletonList("Sub Report"), Ui.rows(alpha.get(1))); //$NON-NLS-1$
        // Row 1 is "Default Report", which is drawn bold, while "Beta" in row 0 is not.
        assertTrue(isBold(alpha.get(0), 1));
        assertFalse(isBold(alpha.get(0), 0));
        assertEquals(Arrays.asList(ReportTests.DETAILS, ReportTests.SUMMARY),
                Ui.rows(Ui.all(sections().get(1), Table.class).get(0)));

        IReport zeta = model().getReports().get("test.zeta"); //$NON-NLS-1$
        assertEquals("blue", zeta.getUIParameters().get("color")); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(model().getReports().get("test.default") instanceof TestDefaultReport); //$NON-NLS-1$
        assertTrue(model().getReportModelObjectById("test.category.custom") instanceof TestReportCategory); //$NON-NLS-1$
        // Every id in this list must be missing from the model.
        for (String left : new String[] {"test.off", "test.typeoff", "test.typeinactive", "test.catoff", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "test.catinactive", "test.category.off", "test.category.inactive", "test.type.off", "test.noclass", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            "test.typenoclass"}) { //$NON-NLS-1$
            assertNull(left, model().getReportModelObjectById(left));
        }
    }

    private static boolean isBold(Table table, int row) {
        // Reads the font of column 0 and tests its style bit for SWT.BOLD.
        return (table.getItem(row).getFont(0).getFontData()[0].getStyle() & SWT.BOLD) != 0;
    }

    public static void savedListFollowsService() {
        Table table = savedTable();
        assertEquals(Arrays.asList("All Groups", "Building A Groups"), Ui.rows(table)); //$NON-NLS-1$ //$NON-NLS-2$
        // "B Added" sorts between "All Groups" and "Building A Groups", which also checks the sort
        // order.
        ReportEntry added = new ReportEntry("B Added", "test", Collections.emptyMap()); //$NON-NLS-1$ //$NON-NLS-2$
        // The height before the addition, which the table must return to after the removal.
        int height = table.getSize().y;
        savedReports().addDeviceReport(added);
        // The service change reaches the table later, so the test waits instead of asserting at
        // once.
        Ui.waitUntil("entry listed", () -> Ui.rows(table).size() == 3); //$NON-NLS-1$
        assertEquals(Arrays.asList("All Groups", "B Added", "Building A Groups"), Ui.rows(table)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // the table is laid out again: tall enough for every entry, and back to its height after a removal
        Ui.waitUntil("room for 3 entries", () -> table.getClientArea().height >= 3 * table.getItemHeight()); //$NON-NLS-1$
        savedReports().removeDeviceReport(added);
        Ui.waitUntil("entry gone", () -> Ui.rows(table).size() == 2); //$NON-NLS-1$
        // Exact equality with the first height shows that the table shrinks again and does not
        // only grow.
        Ui.waitUntil("first height", () -> table.getSize().y == height); //$NON-NLS-1$
    }

    public static void generateButtonFollowsSelection() throws PartInitException {
        // A plain report enables the button and the default report disables it. A saved entry
        // enables it again.
        ReportTests.select("Beta"); //$NON-NLS-1$
        assertTrue(ReportTests.viewReportButton().isEnabled());
        ReportTests.select("Default Report"); //$NON-NLS-1$
        assertFalse(ReportTests.viewReportButton().isEnabled());
        ReportTests.select("All Groups"); //$NON-NLS-1$
        assertTrue(ReportTests.viewReportButton().isEnabled());
        savedTable().deselectAll();
        // deselectAll sends no selection event, so one is sent by hand to let the button follow.
        savedTable().notifyListeners(SWT.Selection, new Event());
        assertFalse(ReportTests.viewReportButton().isEnabled());

        // a closed view leaves no part listener on the window: the part events after it log no error
        List<IStatus> logged = new CopyOnWriteArrayList<>();
        ILogListener log = (status, plugin) -> logged.add(status);
        // Removed in the finally block, so a failure here leaves no listener registered.
        Platform.addLogListener(log);
        try {
            Ui.page().hideView(ReportTests.reportsView());
            Ui.page().showView(AvailableReportsView.ID);
        } finally {
            Platform.removeLogListener(log);
        }
        // Any status logged while the view was hidden and shown again fails the test.
        assertEquals(Collections.emptyList(), logged);
    }

    public static void modelChangesAsDocumented() {
        IReportsModel model = model();
        IReport beta = model.getReports().get("test.beta"); //$NON-NLS-1$
        assertSame(beta.getReportType(), model.getReportModelObjectById("test.type")); //$NON-NLS-1$
        assertEquals(SAVED_TYPE, model.getDefaultSavedReportTypeId());
        assertTrue(model.getSavedReportTypeById(SAVED_TYPE) != null);
        // The saved type is known by getSavedReportTypeById but is not a report model object.
        assertNull(model.getReportModelObjectById(SAVED_TYPE));

        DeleteReportAction delete = new DeleteReportAction();
        delete.setReport(beta);
        // Deleting drops the report from the id map and from its category list.
        delete.run();
        assertNull(model.getReports().get("test.beta")); //$NON-NLS-1$
        assertFalse(model.getReportListByCategory("test.category.custom").contains(beta)); //$NON-NLS-1$

        TestDefaultReport replacement = new TestDefaultReport();
        replacement.setId("test.beta"); //$NON-NLS-1$
        replacement.setName("Beta"); //$NON-NLS-1$
        replacement.setReportType(beta.getReportType());
        model.updateReport(replacement);
        // updateReport only replaces an id the model already holds, so this update adds nothing.
        assertNull("update adds no unknown report", model.getReports().get("test.beta")); //$NON-NLS-1$ //$NON-NLS-2$
        model.addReport(beta);
        assertSame(beta, model.getReports().get("test.beta")); //$NON-NLS-1$
        model.updateReport(replacement);
        // Once the report is back, the update swaps the stored object for the replacement.
        assertSame(replacement, model.getReports().get("test.beta")); //$NON-NLS-1$
        model.updateReport(beta);
        // Updating back to beta leaves it first in its category.
        assertEquals(beta, model.getReportListByCategory("test.category.custom").get(0)); //$NON-NLS-1$
        // An unknown category gives an empty list, not null.
        assertEquals(Collections.emptyList(), model.getReportListByCategory("no.such.category")); //$NON-NLS-1$

        // reports that share a name all stay in the sorted map, in name order
        Map<String, IReport> unsorted = new HashMap<>();
        unsorted.put("test.zeta", model.getReports().get("test.zeta")); //$NON-NLS-1$ //$NON-NLS-2$
        unsorted.put("test.beta", beta); //$NON-NLS-1$
        unsorted.put("test.beta.twin", replacement); //$NON-NLS-1$
        // beta and replacement are both named "Beta" under different ids. All three keys stay, and
        // zeta comes last by name.
        List<String> sorted = new ArrayList<>(new ReportModelTree().getSortedReportMap(unsorted).keySet());
        assertEquals(3, sorted.size());
        assertEquals("test.zeta", sorted.get(2)); //$NON-NLS-1$
    }
}
