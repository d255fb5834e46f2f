/*
 * Checks the export drop-down of a report view end to end, through the native file dialog. Because
 * the dialog runs its own GTK loop, typeIntoNextFileDialog starts a bash and xdotool script that
 * waits for the next new SWT window, types a path and presses Return. The caller then runs the
 * action, which blocks in the dialog until the typing ends it. Confirmation and error dialogs are
 * answered with handlers given to Ui.answer. Between runs the test changes the disk to reach the
 * overwrite, decline, missing-folder and write-failure paths.
 */
package com.obmenix.isxc.cannedreports.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.commands.AbstractExportAction;
import com.obmenix.isxc.cannedreports.commands.ExportMenuAction;
import com.obmenix.isxc.cannedreports.views.BirtReportView;
import com.obmenix.isxc.widgetutils.paging.NextPageAction;

import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IRenderOption;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.openpdf.text.pdf.PdfReader;
import org.openpdf.text.pdf.parser.PdfTextExtractor;

/** Job 8: the export drop-down writes the whole report through the native file dialog. */
public final class ExportTests {

    private ExportTests() {
    }

    /**
     * Types the path into the native file dialog that opens next (it runs its own GTK loop, which no SWT call
     * reaches), as a user does.
     */
    static void typeIntoFileDialog(String path) throws IOException {
        // with no window manager the focus doesn't come back to the workbench window by itself
        Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // The workbench window must be active before the dialog opens, so that the dialog's new
        // window can be told apart and focused.
        window.forceActive();
        Ui.waitUntil("active window", () -> window.getDisplay().getActiveShell() == window); //$NON-NLS-1$
        typeIntoNextFileDialog(path);
    }

    /** Types the path into the native file dialog that opens next, once it is shown. */
    static void typeIntoNextFileDialog(String path) throws IOException {
        // tells once it has the windows shown now, waits for a new one (the dialog), gives it the focus, then types
        Process typing = new ProcessBuilder("bash", "-c", "before=$(xdotool search --onlyvisible --classname SWT); echo; " //$NON-NLS-1$ //$NON-NLS-2$
                + "for i in $(seq 150); do sleep 0.1; dialog=$(xdotool search --onlyvisible --classname SWT " //$NON-NLS-1$
                + "| grep -vxF \"$before\" | head -1); [ -n \"$dialog\" ] && break; done; " //$NON-NLS-1$
                + "xdotool windowfocus --sync \"$dialog\"; sleep 0.5; " //$NON-NLS-1$
                + "xdotool type --delay 10 \"$0\"; sleep 0.5; xdotool key Return", path) //$NON-NLS-1$
                .redirectError(Redirect.INHERIT).start();
        // Blocks until the script has printed its line. The list of existing windows is therefore
        // taken before the caller opens the dialog.
        typing.getInputStream().read();
    }

    /** Exports under the typed name and returns what the file with the action's extension holds. */
    static String export(AbstractExportAction action, File typed, String extension) throws IOException {
        // The typing is armed first, because run blocks in the dialog until the script presses
        // Return.
        typeIntoFileDialog(typed.getPath());
        action.run();
        // The typed name "report" gets the action's extension, so the file read is
        // report.<extension> in the same folder.
        File written = new File(typed.getParentFile(), "report." + extension); //$NON-NLS-1$
        return new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8);
    }

    public static void exportsWriteTheWholeReport() throws IOException {
        Ui.closeReportViews();
        // Two views are run so that one can be closed while the other keeps paging and exporting.
        BirtReportView closed = ReportTests.run(ReportTests.DETAILS, "Building B"); //$NON-NLS-1$
        BirtReportView view = ReportTests.runSummary("Building A"); //$NON-NLS-1$
        // closing another report view leaves this one's document: it still pages, and exports below
        Ui.page().hideView(closed);
        // Moves to page 2, which should show "Floor 1". The exports still hold every floor, not
        // only that page.
        Ui.toolbarAction(view, NextPageAction.class).run();
        ReportTests.shown(view, "Floor 1"); //$NON-NLS-1$
        ExportMenuAction menu = Ui.toolbarAction(view, ExportMenuAction.class);
        assertTrue(menu.isEnabled());
        Map<String, AbstractExportAction> actions = new HashMap<>();
        // Each menu item's action is keyed by its label, so it can be picked by the Messages
        // constants.
        for (IContributionItem item : menu.getMenuManager().getItems()) {
            AbstractExportAction action = (AbstractExportAction) ((ActionContributionItem) item).getAction();
            actions.put(action.getText(), action);
        }
        File dir = Files.createTempDirectory("export").toFile(); //$NON-NLS-1$

        String html = export(actions.get(Messages.exportToHtmlLabel), new File(dir, "report"), "html"); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(html.contains("Building A") && html.contains("Floor 1") && html.contains("Floor 2")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        String csv = export(actions.get(Messages.exportToCsvLabel), new File(dir, "report"), "csv"); //$NON-NLS-1$ //$NON-NLS-2$
        // The CSV must match exactly: a header and then one line per group, each ending in a
        // newline.
        assertEquals("Group,Id\nBuilding A,buildingA\nFloor 1,floor1\nFloor 2,floor2\n", csv); //$NON-NLS-1$

        String xls = export(actions.get(Messages.exportToExcelLabel), new File(dir, "report"), "xls"); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(xls.contains("Workbook") && xls.contains("Floor 2")); //$NON-NLS-1$ //$NON-NLS-2$

        File pdf = new File(dir, "report.pdf"); //$NON-NLS-1$
        export(actions.get(Messages.exportToPDFLabel), new File(dir, "report"), "pdf"); //$NON-NLS-1$ //$NON-NLS-2$
        PdfReader reader = new PdfReader(pdf.getPath());
        // The PDF has 3 pages, and "Floor 2" is on the third.
        assertEquals(3, reader.getNumberOfPages());
        assertTrue(new PdfTextExtractor(reader).getTextFromPage(3).contains("Floor 2")); //$NON-NLS-1$
        reader.close();
        // The last export run becomes the default action of the drop-down button.
        assertEquals(actions.get(Messages.exportToPDFLabel), menu.getDefaultAction());

        // the button reruns the last export; an existing file asks before it is replaced
        boolean[] asked = new boolean[1];
        Ui.answer(MessageDialog.class, shell -> {
            asked[0] = Messages.confirmationDialogTitle.equals(shell.getText());
            Ui.press(shell, IDialogConstants.OK_LABEL);
        });
        pdf.delete();
        // An empty report.pdf forces the overwrite question. A length above 0 afterwards shows the
        // file was written.
        Files.write(pdf.toPath(), new byte[0]);
        typeIntoFileDialog(new File(dir, "report").getPath()); //$NON-NLS-1$
        menu.run();
        assertTrue(asked[0]);
        assertTrue(pdf.length() > 0);

        // declining the overwrite opens the file dialog again, and the report goes under the name typed there
        File existing = new File(dir, "report.csv"); //$NON-NLS-1$
        // Typing is armed before Cancel is pressed, so the script's window list is taken before
        // the second file dialog opens.
        Ui.answer(MessageDialog.class, shell -> {
            try {
                typeIntoNextFileDialog(new File(dir, "renamed").getPath()); //$NON-NLS-1$
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Ui.press(shell, IDialogConstants.CANCEL_LABEL);
        });
        typeIntoFileDialog(new File(dir, "report").getPath()); //$NON-NLS-1$
        actions.get(Messages.exportToCsvLabel).run();
        assertEquals(csv, new String(Files.readAllBytes(new File(dir, "renamed.csv").toPath()), StandardCharsets.UTF_8)); //$NON-NLS-1$
        // The declined file keeps its earlier content, equal to csv.
        assertEquals(csv, new String(Files.readAllBytes(existing.toPath()), StandardCharsets.UTF_8));

        // the native dialog only returns folders that exist: this one goes while the overwrite is confirmed
        File gone = new File(dir, "gone"); //$NON-NLS-1$
        gone.mkdir();
        File csvInGone = new File(gone, "report.csv"); //$NON-NLS-1$
        Files.write(csvInGone.toPath(), new byte[0]);
        // Deleting the file and then its folder during the confirmation makes the export show
        // exportErrorMessage. The folder must be gone afterwards.
        assertEquals(Messages.exportErrorMessage, errorAfterConfirm(actions.get(Messages.exportToCsvLabel),
                new File(gone, "report"), () -> { //$NON-NLS-1$
                    csvInGone.delete();
                    gone.delete();
                }));
        assertFalse(gone.exists());

        // a file that can't be written (a folder took its name while the overwrite is confirmed) is reported
        File blocked = new File(dir, "report.csv"); //$NON-NLS-1$
        // Replacing report.csv with a folder of the same name makes the write fail with
        // errorExportingReportMessage.
        assertEquals(Messages.errorExportingReportMessage, errorAfterConfirm(actions.get(Messages.exportToCsvLabel),
                new File(dir, "report"), () -> { //$NON-NLS-1$
                    blocked.delete();
                    blocked.mkdir();
                }));

        // an export built with the style constructor has no drop-down to tell
        AbstractExportAction plain = new AbstractExportAction(view, IAction.AS_PUSH_BUTTON) {
            @Override
            protected IRenderOption getRenderOptions(File file) {
                // Only the render options are supplied. The file types and the default extension
                // are set right after construction.
                HTMLRenderOption options = new HTMLRenderOption();
                options.setOutputFormat("html"); //$NON-NLS-1$
                return options;
            }
        };
        plain.setFileExtensions(new String[] {"*.htm"}); //$NON-NLS-1$
        plain.setDefaultFileExtension("htm"); //$NON-NLS-1$
        assertTrue(export(plain, new File(dir, "report"), "htm").contains("Floor 2")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Leaves no report view open for the jobs that follow.
        Ui.closeReportViews();
    }

    /**
     * Exports under the typed name of an existing file, changes the disk while the overwrite is confirmed, and
     * returns the error the export then shows.
     */
    static String errorAfterConfirm(AbstractExportAction action, File typed, Runnable change) throws IOException {
        // The first handler changes the disk and confirms. It then sets a second handler for the
        // error dialog that follows.
        String[] error = new String[1];
        Ui.answer(MessageDialog.class, shell -> {
            change.run();
            Ui.press(shell, IDialogConstants.OK_LABEL);
            Ui.answer(MessageDialog.class, errorShell -> {
                // The second Label of the error dialog holds the message text that is returned.
                error[0] = Ui.all(errorShell, Label.class).get(1).getText();
                Ui.press(errorShell, IDialogConstants.OK_LABEL);
            });
        });
        typeIntoFileDialog(typed.getPath());
        action.run();
        // Null if no error dialog was answered.
        return error[0];
    }
}
