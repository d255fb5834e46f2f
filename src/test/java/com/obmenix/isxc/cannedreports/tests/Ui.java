package com.obmenix.isxc.cannedreports.tests;

import static org.junit.Assert.fail;

import com.obmenix.isxc.cannedreports.views.BirtReportView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Runs inside the framework on the UI thread: waits for the workbench, answers dialogs the program opens, finds
 * widgets and views.
 */
public final class Ui {

    private static int answerRound;

    private static Throwable answerFailure;

    private Ui() {
    }

    public static boolean isStarted() {
        return PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
                && PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null;
    }

    public static void closeWorkbench() {
        PlatformUI.getWorkbench().close();
    }

    public static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /** Pumps the UI thread until the condition holds, or fails after 60 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        Display display = Display.getCurrent();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting: " + what);
            }
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }

    /** Lets pending UI work run for the given time. */
    public static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil("pump", () -> System.currentTimeMillis() > end);
    }

    /**
     * Answers the next dialog of the given class that opens (a modal dialog runs its own event loop, so the
     * answer is polled from there).
     */
    public static void answer(Class<?> dialog, Consumer<Shell> action) {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 60000;
        int round = answerRound;
        Runnable poll = new Runnable() {
            @Override
            public void run() {
                if (round != answerRound) {
                    return;
                }
                for (Shell shell : display.getShells()) {
                    if (shell.isVisible() && dialog.isInstance(shell.getData())) {
                        try {
                            action.accept(shell);
                        } catch (RuntimeException | AssertionError e) {
                            answerFailure = e;
                            shell.close();
                        }
                        return;
                    }
                }
                if (System.currentTimeMillis() < end) {
                    display.timerExec(100, this);
                }
            }
        };
        display.timerExec(100, poll);
    }

    /** Drops the answers still waiting for a dialog, and throws what failed in an answer. */
    public static void cancelAnswers() throws Throwable {
        answerRound++;
        Throwable failure = answerFailure;
        answerFailure = null;
        if (failure != null) {
            throw failure;
        }
    }

    /** Selects a push button of the shell by its text, as a click does. */
    public static void press(Shell shell, String text) {
        for (Button button : all(shell, Button.class)) {
            if (text.equals(button.getText().replace("&", ""))) { //$NON-NLS-1$ //$NON-NLS-2$
                button.notifyListeners(SWT.Selection, null);
                return;
            }
        }
        fail("No button " + text + " in " + shell.getText()); //$NON-NLS-1$
    }

    /** Every control of the given type below the control, in tree order. */
    public static <T> List<T> all(Control control, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    /** The open report views, by secondary id. */
    public static List<String> reportViews() {
        List<String> ids = new ArrayList<>();
        for (IViewReference ref : page().getViewReferences()) {
            if (BirtReportView.ID.equals(ref.getId())) {
                ids.add(ref.getSecondaryId());
            }
        }
        return ids;
    }

    public static BirtReportView reportView(String secondaryId) {
        return (BirtReportView) page().findViewReference(BirtReportView.ID, secondaryId).getPart(true);
    }

    public static void closeReportViews() {
        for (IViewReference ref : page().getViewReferences()) {
            if (BirtReportView.ID.equals(ref.getId())) {
                page().hideView(ref);
            }
        }
    }

    /** The widgets of a view part. */
    public static Composite control(IViewPart view) {
        return (Composite) view.getSite().getService(MPart.class).getWidget();
    }

    /** Selects a table row as a user does: the table gets focus, then the row is selected. */
    public static void select(Table table, String text) {
        table.notifyListeners(SWT.FocusIn, new Event());
        for (TableItem item : table.getItems()) {
            if (item.getText().equals(text)) {
                table.setSelection(item);
                Event event = new Event();
                event.item = item;
                table.notifyListeners(SWT.Selection, event);
                return;
            }
        }
        fail("No row " + text); //$NON-NLS-1$
    }

    /** The texts of the table's rows. */
    public static List<String> rows(Table table) {
        List<String> rows = new ArrayList<>();
        for (TableItem item : table.getItems()) {
            rows.add(item.getText());
        }
        return rows;
    }

    /** The action of the given type on a view's toolbar. */
    public static <T> T toolbarAction(IViewPart view, Class<T> type) {
        for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
            if (item instanceof ActionContributionItem && type.isInstance(((ActionContributionItem) item).getAction())) {
                return type.cast(((ActionContributionItem) item).getAction());
            }
        }
        fail("No toolbar action " + type.getSimpleName()); //$NON-NLS-1$
        return null;
    }
}
