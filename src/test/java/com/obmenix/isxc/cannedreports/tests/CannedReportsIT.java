/*
 * Runs the integration jobs against a real Equinox runtime started inside this JVM. startWorkbench
 * reads the runtime's config.ini and adds the test bundle. It points the instance and
 * configuration areas at a fresh temporary folder and starts the framework. It then runs the
 * application on its own thread and polls until the workbench display exists and the in-bundle Ui
 * helper reports it has started. Each job and each cleanup calls a public static no-argument
 * method of a bundle test class through call. call runs that method on the display thread with
 * syncExec and rethrows any failure. stopWorkbench closes the workbench, waits for the application
 * thread and shuts the framework down.
 */
package com.obmenix.isxc.cannedreports.tests;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.osgi.framework.Bundle;

/**
 * Starts the program's Equinox runtime (target/runtime) in this JVM with the test bundle (target/test-classes),
 * lets the application create the workbench, then runs each job's test inside the framework, on the UI thread,
 * through the test bundle's class loader.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CannedReportsIT {

    /**
     * The thread on which EclipseStarter.run executes the application. Its liveness is checked
     * while waiting for startup.
     */
    private static Thread application;
    /**
     * The workbench's SWT Display, held as Object and used only by reflection. call needs it for
     * syncExec.
     */
    private static Object display;

    @BeforeClass
    public static void startWorkbench() throws Exception {
        // The runtime.dir system property must name the runtime folder, since its
        // configuration/config.ini is read.
        File runtime = new File(System.getProperty("runtime.dir")); //$NON-NLS-1$
        Properties properties = new Properties();
        try (Reader in = new FileReader(new File(runtime, "configuration/config.ini"))) { //$NON-NLS-1$
            properties.load(in);
        }
        // A new temporary folder on each run, so no workspace or configuration state remains from
        // an earlier run.
        File area = Files.createTempDirectory("cannedreports-it").toFile(); //$NON-NLS-1$
        // The reference: prefix installs the test bundle from target/test-classes as it is on
        // disk.
        properties.put("osgi.bundles", properties.getProperty("osgi.bundles") //$NON-NLS-1$ //$NON-NLS-2$
                + ",reference:file:" + new File("target/test-classes").getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
        properties.put("osgi.instance.area", new File(area, "workspace").toURI().toString()); //$NON-NLS-1$ //$NON-NLS-2$
        properties.put("osgi.configuration.area", new File(area, "configuration").toURI().toString()); //$NON-NLS-1$ //$NON-NLS-2$
        // Keeps the framework running after the application returns, so stopWorkbench can still
        // call shutdown.
        properties.put("osgi.noShutdown", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        properties.put("osgi.clean", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        // the tests inside the framework use this JVM's JUnit
        properties.put("org.osgi.framework.system.packages.extra", "org.junit"); //$NON-NLS-1$ //$NON-NLS-2$
        Map<String, String> initial = new HashMap<>();
        // setInitialProperties takes a Map of strings, so the Properties entries are copied into
        // one.
        properties.forEach((key, value) -> initial.put((String) key, (String) value));
        EclipseStarter.setInitialProperties(initial);
        // startup must come before run. The -consoleLog option sends log entries to the console.
        EclipseStarter.startup(new String[] {"-consoleLog"}, null); //$NON-NLS-1$
        // EclipseStarter.run blocks until the application ends, so it runs on its own thread. This
        // leaves the test thread free to poll and to drive the tests.
        application = new Thread(() -> {
            try {
                EclipseStarter.run(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        application.start();
        // The class comes from the framework's org.eclipse.ui bundle, so it is reached by
        // reflection.
        Class<?> platformUI = bundle("org.eclipse.ui").loadClass("org.eclipse.ui.PlatformUI"); //$NON-NLS-1$ //$NON-NLS-2$
        // Startup may take up to two minutes before the test fails.
        long end = System.currentTimeMillis() + 120000;
        // The short-circuit matters: call needs the display, so Ui.isStarted is only asked once
        // the display is set.
        while (display == null || !(Boolean) call("Ui", "isStarted")) { //$NON-NLS-1$ //$NON-NLS-2$
            // A dead application thread means the workbench will never come up, so the test fails
            // without waiting out the limit.
            if (System.currentTimeMillis() > end || !application.isAlive()) {
                throw new AssertionError("The workbench did not start"); //$NON-NLS-1$
            }
            Thread.sleep(200);
            // The display is looked up once, as soon as the workbench reports that it is running.
            if (display == null && (Boolean) platformUI.getMethod("isWorkbenchRunning").invoke(null)) { //$NON-NLS-1$
                Object workbench = platformUI.getMethod("getWorkbench").invoke(null); //$NON-NLS-1$
                display = workbench.getClass().getMethod("getDisplay").invoke(workbench); //$NON-NLS-1$
            }
        }
    }

    @AfterClass
    public static void stopWorkbench() throws Exception {
        // With no display, call cannot run. The join then waits out its limit for a thread that
        // may still be running.
        if (display != null) {
            call("Ui", "closeWorkbench"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Waits up to a minute for the application to return after the workbench closes.
        application.join(60000);
        EclipseStarter.shutdown();
    }

    /**
     * All jobs share one workbench, so NAME_ASCENDING runs them in order. The two-digit numbers
     * keep job10 after job09.
     */
    @Test
    public void job01StartsInReportsPerspective() throws Exception {
        call("StartTests", "startsInReportsPerspective"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void job02CatalogueFollowsContributions() throws Exception {
        call("CatalogueTests", "catalogueFollowsContributions"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void job03SavedListFollowsService() throws Exception {
        call("CatalogueTests", "savedListFollowsService"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void job04GenerateButtonFollowsSelection() throws Exception {
        call("CatalogueTests", "generateButtonFollowsSelection"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void job05RunShowsFirstPageOfChosenGroups() throws Exception {
        call("ReportTests", "runShowsFirstPageOfChosenGroups"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void job06SameReportAgainOpensNumberedView() throws Exception {
        call("ReportTests", "sameReportAgainOpensNumberedView"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void job07PagingMovesThePageShown() throws Exception {
        call("ReportTests", "pagingMovesThePageShown"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void job08ExportsWriteTheWholeReport() throws Exception {
        call("ExportTests", "exportsWriteTheWholeReport"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void job09PrintRendersThenReportsPrinterError() throws Exception {
        call("ReportTests", "printRendersThenReportsPrinterError"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void job10SaveAddsNamedEntry() throws Exception {
        call("SavedTests", "saveAddsNamedEntry"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void job11SavedEntryRunsWithoutChooser() throws Exception {
        call("SavedTests", "savedEntryRunsWithoutChooser"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void job12DeleteKeyRemovesSelectedEntry() throws Exception {
        call("SavedTests", "deleteKeyRemovesSelectedEntry"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void job13EditRerunsInSameView() throws Exception {
        call("ReportTests", "editRerunsInSameView"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void job14OpenReportByIdRunsIt() throws Exception {
        call("ReportTests", "openReportByIdRunsIt"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void job15ModelChangesAsDocumented() throws Exception {
        call("CatalogueTests", "modelChangesAsDocumented"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void job16DetailsFactoryAndCalendar() throws Exception {
        call("HelperTests", "detailsFactoryBuildsFormAndCalendarCopiesDate"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void job17InputListenersToldOfNewInputOnly() throws Exception {
        call("HelperTests", "inputListenersToldOfNewInputOnly"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void job18HelpIdsAreSet() throws Exception {
        call("StartTests", "helpIdsAreSet"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * JUnit runs this after every job, including one that failed.
     */
    @After
    public void dropAnswers() throws Exception {
        call("Ui", "cancelAnswers"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Scans every installed bundle for the symbolic name. If none matches, an AssertionError is
     * thrown.
     */
    private static Bundle bundle(String name) {
        for (Bundle each : EclipseStarter.getSystemBundleContext().getBundles()) {
            if (each.getSymbolicName().equals(name)) {
                return each;
            }
        }
        throw new AssertionError("No bundle " + name); //$NON-NLS-1$
    }

    /**
     * Runs a static method of a test class of the test bundle on the UI thread and returns its result.
     */
    private static Object call(String testClass, String method) throws Exception {
        // getMethod with no parameter types, so the target must be a public no-argument method.
        // invoke with a null receiver requires it to be static.
        Method target = bundle("com.obmenix.isxc.cannedreports.tests") //$NON-NLS-1$
                .loadClass("com.obmenix.isxc.cannedreports.tests." + testClass).getMethod(method); //$NON-NLS-1$
        // One-element arrays carry the result and the failure out of the lambda, which can only
        // capture effectively final locals.
        Object[] result = new Object[1];
        Throwable[] failure = new Throwable[1];
        Runnable run = () -> {
            try {
                result[0] = target.invoke(null);
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper so the test's own assertion or exception is what
                // gets reported.
                failure[0] = e.getCause();
            } catch (Exception e) {
                failure[0] = e;
            }
        };
        // syncExec returns only after run has finished on the display thread, so both arrays are
        // filled once it returns.
        display.getClass().getMethod("syncExec", Runnable.class).invoke(display, run); //$NON-NLS-1$
        // Errors such as JUnit's AssertionError pass through unchanged. Other exceptions are
        // wrapped in an AssertionError.
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
        return result[0];
    }
}
