/*
 * Runs the Eclipse workbench with an advisor that opens the reports perspective first and supplies
 * a page input that adapts to the workbench's reports model service. start() blocks while the
 * workbench runs, maps a restart request to the restart exit code, and always disposes the display
 * afterwards. stop() closes a running workbench from another thread by running the close on the
 * display's thread.
 */
package com.obmenix.isxc.cannedreports;

import com.obmenix.isxc.cannedreports.modelobjects.IReportsModel;
import com.obmenix.isxc.cannedreports.perspectives.ReportsPerspective;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

/**
 * The application of this bundle: creates the workbench in the reports perspective.
 */
public class Application implements IApplication {

    /**
     * {@inheritDoc}
     */
    @Override
    public Object start(IApplicationContext context) {
        Display display = PlatformUI.createDisplay();
        try {
            int code = PlatformUI.createAndRunWorkbench(display, new ReportsWorkbenchAdvisor());
            // Any other return code, including an emergency close, is reported as a normal exit.
            return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
        } finally {
            display.dispose();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {
        if (PlatformUI.isWorkbenchRunning()) {
            Display display = PlatformUI.getWorkbench().getDisplay();
            // syncExec waits until the close has run on the UI thread before stop returns.
            display.syncExec(() -> PlatformUI.getWorkbench().close());
        }
    }

    /**
     * Opens the reports perspective; the page input adapts to the workbench's reports model.
     */
    private static class ReportsWorkbenchAdvisor extends WorkbenchAdvisor {

        @Override
        public String getInitialWindowPerspectiveId() {
            return ReportsPerspective.ID;
        }

        @Override
        public IAdaptable getDefaultPageInput() {
            return new IAdaptable() {
                @Override
                public <T> T getAdapter(Class<T> adapter) {
                    // The model is looked up on every adaptation, so it is always the workbench's
                    // current service; when the requested type does not fit the model, the adapter
                    // answers null.
                    Object model = PlatformUI.getWorkbench().getService(IReportsModel.class);
                    return adapter.isInstance(model) ? adapter.cast(model) : null;
                }
            };
        }
    }
}
