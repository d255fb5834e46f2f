/*
 * Runs a BIRT report inside a workbench view and shows its pages as HTML in a browser. setReport
 * adds save and edit actions and calls displayReport, which merges the report's parameters and
 * opens the design on a helper thread. It then runs the report into a .rptdocument file under this
 * view's own temp folder on a second thread, while the UI thread pumps events and a timer advances
 * the progress bar. After that it opens the document, sets the page total and renders the current
 * page. Paging actions change pageObservable, and PageObserver re-renders on each change.
 * createPartControl must run first, because the browser and export menu it creates are used by
 * every later display.
 */
package com.obmenix.isxc.cannedreports.views;

import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.commands.EditReportAction;
import com.obmenix.isxc.cannedreports.commands.ExportAsCvsAction;
import com.obmenix.isxc.cannedreports.commands.ExportAsHtmlAction;
import com.obmenix.isxc.cannedreports.commands.ExportAsPdfAction;
import com.obmenix.isxc.cannedreports.commands.ExportAsXlsAction;
import com.obmenix.isxc.cannedreports.commands.ExportMenuAction;
import com.obmenix.isxc.cannedreports.commands.PrintMenuAction;
import com.obmenix.isxc.cannedreports.commands.PrintReportAction;
import com.obmenix.isxc.cannedreports.commands.SaveReportAction;
import com.obmenix.isxc.cannedreports.reports.AbstractBirtReportType;
import com.obmenix.isxc.cannedreports.reports.AbstractBirtReportType.ExportOptions;
import com.obmenix.isxc.cannedreports.reports.IReport;
import com.obmenix.isxc.cannedreports.reports.IReportType;
import com.obmenix.isxc.widgetutils.paging.FirstPageAction;
import com.obmenix.isxc.widgetutils.paging.LastPageAction;
import com.obmenix.isxc.widgetutils.paging.NextPageAction;
import com.obmenix.isxc.widgetutils.paging.PageNumberContributionItem;
import com.obmenix.isxc.widgetutils.paging.PreviousPageAction;
import com.obmenix.isxc.widgetutils.paging.ReportPageObservable;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.HTMLActionHandler;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IRenderOption;
import org.eclipse.birt.report.engine.api.IRenderTask;
import org.eclipse.birt.report.engine.api.IReportDocument;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunTask;
import org.eclipse.birt.report.model.api.DefaultResourceLocator;
import org.eclipse.birt.report.model.api.IResourceLocator;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IProgressService;
import org.osgi.framework.Bundle;

/**
 * View that runs BIRT reports and shows them in a browser, one page at a time.
 *
 */
@SuppressWarnings("restriction")
public class BirtReportView extends ViewPart implements IBirtReportView, IISXCReportView {

	/**
	 * Used as the suffix of run documents and, in renderReport, as the split pattern that derives
	 * the render file name.
	 */
	private static final String REPORTS_TEMP_RPTDOCUMENT = ".rptdocument";

	/**
	 * Semicolon list handed to setSupportedImageFormats for every HTML render.
	 */
	private static final String IMAGE_FORMATS = "PNG;GIF;JPG;BMP";

	/**
	 * Workbench id of the view; instances are told apart by their secondary id, which setPartName
	 * also uses as the title.
	 */
	public static final String ID = "com.obmenix.isxc.cannedreports.views.birtreportview";

	private static final String HTML_FORMAT = "html";

	/**
	 * This view's own folder below TEMP_OUTPUT. It holds the engine's temp files, the run
	 * documents and their rendered pages, and dispose deletes it.
	 */
	private final String tempOutput = TEMP_OUTPUT + File.separator + UUID.randomUUID();

	/**
	 * Created lazily by getEngine and destroyed in dispose; null before first use and after
	 * disposal.
	 */
	private IReportEngine engine;

	private EngineConfig engineConfig;

	/**
	 * Holds the current page and the page total; the toolbar paging items and print actions share
	 * it, and PageObserver reacts to it.
	 */
	private final ReportPageObservable pageObservable = new ReportPageObservable();

	private final PageObserver pageObserver = new PageObserver();

	/**
	 * One image handler for every render of this view, released in dispose.
	 */
	private final ReportHTMLImageHandler completeImageHandler = new ReportHTMLImageHandler();

	private EditReportAction editReportAction;

	private SaveReportAction saveReportAction;

	private final String reportViewTitle = Messages.reportViewTitle;

	private ExportMenuAction exportMenu;

	private IHandlerActivation handlerActivation;

	/**
	 * Current report with its name, run file name and opened document; displayReport replaces it
	 * on every call.
	 */
	protected ReportContainer reportContainer;

	/**
	 * Written by the helper thread in retrieveReportDesign and read after that thread has ended;
	 * null when the design could not be opened.
	 */
	private IReportRunnable design;

	private final static Logger LOGGER = Logger.getLogger(BirtReportView.class);

	/**
	 * A new timer is made for each run and cancelled once the run thread stops or the user
	 * cancels.
	 */
	private Timer progressTimer;

	/**
	 * Progress ticks already reported during the run phase; it is reset to 1 before each run and
	 * never passes MAX_COUNT.
	 */
	private final AtomicInteger count = new AtomicInteger();

	/**
	 * The run phase adds 47 units in total: the timer ticks move count from 1 up to at most 48,
	 * and the top-up adds 48 minus count. For example, 9 ticks leave count at 10, so the top-up
	 * adds 38.
	 */
	private static final int MAX_COUNT = 48;

	private Composite contents;

	private Browser browser;

	/**
	 * Default creator
	 */
	public BirtReportView() {
		super();
	}

	/**
	 * Creates all of the children under parent.
	 * 
	 */
	@Override
	public void createPartControl(final Composite parent) {
		parent.setLayout(new FillLayout());
		// contents must exist before createBrowser, which sets its layout and places the browser
		// in it.
		contents = new Composite(parent, SWT.NONE);
		browser = createBrowser();
		// Creates exportMenu, which updateToolbarManager later fills, so this must happen before
		// any report is displayed.
		contributeToToolbar();

		pageObservable.addObserver(pageObserver);

		// Set up Context sensitive help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(browser, "com.obmenix.isxc.cannedreports.ReportViewContextId");
		// Does nothing while no report container is set; displayReport repeats it once a report is
		// shown.
		updateContextHelp();
	}

	/**
	 * Timer Task that updates the progress bar
	 */
	private class ProgressUpdateTask extends TimerTask {
		private final IProgressMonitor monitor;

		/**
		 * Constructor
		 * 
		 * @param monitor
		 */
		public ProgressUpdateTask(final IProgressMonitor monitor) {
			this.monitor = monitor;
		}

		@Override
		public void run() {
			// Once count reaches MAX_COUNT the ticks stop, so a long run cannot push the monitor
			// past its planned units.
			if (count.get() < MAX_COUNT) {
				count.incrementAndGet();
				// The tick is sent to the UI thread and is applied when the waiting loop in
				// OpenAndShowReport dispatches events.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						monitor.worked(1);
					}
				});
			}
		}
	}

	private void updateContextHelp() {
		// Covers both a missing container and a container created for a null report.
		if (reportContainer != null && reportContainer.getReport() != null) {
			reportContainer.getReport().setContextHelp("com.obmenix.isxc.cannedreports.ReportViewContextId"); //$NON-NLS-1$		
		}
	}

	@Override
	public IReport getReport() {
		// Null until displayReport has created a container.
		if (getReportContainer() != null) {
			return getReportContainer().getReport();
		}
		return null;
	}

	@Override
	public void dispose() {
		// Nothing to deactivate while no handler was activated; the view's own site holds the
		// service, so no active window is needed at shutdown.
		if (handlerActivation != null) {
			final IHandlerService handlerService = getSite().getService(IHandlerService.class);
			handlerService.deactivateHandler(handlerActivation);
		}
		completeImageHandler.dispose();
		if ((engine != null)) {
			engine.destroy();
			engine = null;
		}
		engineConfig = null;
		// Only this view's folder goes; the other report views keep paging from their documents.
		cleanupTempFiles(tempOutput);
		super.dispose();
	}

	/**
	 * Each call adds new toolbar items without removing earlier ones; the save and edit actions
	 * appear only when the report allows them, and the separator is added every time.
	 */
	public void setReport(final IReport report) {
		if (report.isSaveable()) {
			saveReportAction = new SaveReportAction();
			saveReportAction.setReport(report);
			getViewSite().getActionBars().getToolBarManager().add(saveReportAction);
		}
		getViewSite().getActionBars().getToolBarManager().add(new Separator("save"));
		if (report.isEditable()) {
			editReportAction = new EditReportAction();
			// The edit action receives this view's secondary id together with the report.
			editReportAction.setReport(report, getSecondaryId());
			getViewSite().getActionBars().getToolBarManager().add(editReportAction);
		}
		displayReport(report);
	}

	/**
	 * Rebuilds the export menu from the report type's options in a fixed order: HTML, CSV, Excel,
	 * PDF. The first option present becomes the default, but only if no default exists yet, so a
	 * default chosen for an earlier report is kept. For example, options CSV and PDF with no prior
	 * default give a menu with both entries and CSV as the default.
	 */
	private void updateToolbarManager() {
		if (getReport() != null) {
			final List<ExportOptions> rptExports = ((AbstractBirtReportType) getReport().getReportType())
			        .getExportOptions();

			final MenuManager menuManager = exportMenu.getMenuManager();
			// Cleared first so that repeated displays do not stack duplicate entries.
			menuManager.removeAll();
			if (rptExports.contains(ExportOptions.HTML)) {
				menuManager.add(new ExportAsHtmlAction(this, exportMenu));
				if (exportMenu.getDefaultAction() == null) {
					// The default is a separate action instance from the menu entry.
					exportMenu.setDefaultAction(new ExportAsHtmlAction(this, exportMenu));
				}
			}
			if (rptExports.contains(ExportOptions.CSV)) {
				menuManager.add(new ExportAsCvsAction(this, exportMenu));
				if (exportMenu.getDefaultAction() == null) {
					exportMenu.setDefaultAction(new ExportAsCvsAction(this, exportMenu));
				}
			}
			if (rptExports.contains(ExportOptions.EXCEL)) {
				menuManager.add(new ExportAsXlsAction(this, exportMenu));
				if (exportMenu.getDefaultAction() == null) {
					exportMenu.setDefaultAction(new ExportAsXlsAction(this, exportMenu));
				}
			}
			if (rptExports.contains(ExportOptions.PDF)) {
				menuManager.add(new ExportAsPdfAction(this, exportMenu));
				if (exportMenu.getDefaultAction() == null) {
					exportMenu.setDefaultAction(new ExportAsPdfAction(this, exportMenu));
				}
			}
		}
		// Guarantees a default when there is no report or the type offers no exports.
		if (exportMenu.getDefaultAction() == null) {
			exportMenu.setDefaultAction(new ExportAsPdfAction(this, exportMenu));
		}
		// Forces the toolbar to redraw the changed menu.
		getViewSite().getActionBars().getToolBarManager().update(true);
	}

	@Override
	public IReportEngine getEngine() {

		// The first call builds and keeps the config and engine; later calls reuse them until
		// dispose.
		if (engine == null) {
			engineConfig = new EngineConfig();

			// configure your engine here
			engineConfig.setResourceLocator(new ReportResourceLocator());
			// The engine's temp files go under this view's folder, which dispose deletes.
			engineConfig.setTempDir(tempOutput);
			engineConfig.setAppContext(getApplicationContext());
			final String factClass = "org.eclipse.birt.report.engine.ReportEngineFactory";
			final IReportEngineFactory factory = (IReportEngineFactory) Platform.createFactoryObject(factClass);
			engine = factory.createReportEngine(engineConfig);
		}

		return engine;
	}

	public String getSecondaryId() {
		return getViewSite().getSecondaryId();
	}

	/**
	 * Resolves a file within the bundle of the current report type.
	 * 
	 * @param filename
	 * @return the resolved URL, or null if it cannot be found
	 */
	public URL getResourceLocation(final String filename) {
		// Any failure yields null: no current report, a report type that is not an
		// AbstractBirtReportType, a missing bundle or file, or a failed resolve.
		URL resourceLocation = null;
		try {
			final AbstractBirtReportType reportType = (AbstractBirtReportType) getReport().getReportType();
			if (reportType != null) {

				final Bundle bundle = org.eclipse.core.runtime.Platform.getBundle(reportType.getReportLocation());

				// Exceptions from find or resolve that are not IOExceptions fall to the outer
				// catch and also give null.
				URL url = FileLocator.find(bundle, new Path(filename), null);
				try {
					url = FileLocator.resolve(url);
				} catch (final IOException e2) {
					url = null;
				}
				if (url != null) {
					resourceLocation = url;
				}
			}
		} catch (final Exception e) {
			resourceLocation = null;
		}
		return resourceLocation;
	}

	public void displayReport(final IReport report) {

		// UI parameters are added after the report parameters, so for a key in both maps, such as
		// a shared filter name, the UI value wins.
		final Map<String, Object> parameters = new HashMap<String, Object>();
		if (report != null) {
			try {
				parameters.putAll(report.getParameters());
				parameters.putAll(report.getUIParameters());
			} catch (final Exception e) {
				// On failure the dialog shows the exception text and the previous container and
				// browser content stay in place.
				MessageDialog.openError(getSite().getShell(), Messages.errorTitle, e.getMessage());
				return;
			}
		}

		// The new container replaces the old one, so paging and export now refer to this run's
		// document.
		reportContainer = new ReportContainer();
		reportContainer.setReport(report);
		// The name passed here is ignored by the override below, which sets the secondary id as
		// the title.
		setPartName(reportContainer.getName());

		// A null report only shows the prompt text; the container then holds no report and no
		// document.
		if (report == null) {
			browser.setText(Messages.chooseReportTitle);
		} else {
			final IProgressService progress = PlatformUI.getWorkbench().getProgressService();
			try {
				// fork is false, so the runnable executes on the UI thread and must pump events
				// itself; cancelling raises InterruptedException, which is ignored.
				progress.run(false, true, new OpenAndShowReport(browser, report, parameters));
			} catch (final InvocationTargetException e) {
				LOGGER.error("Error opening view", e);
				MessageDialog.openError(getSite().getShell(), Messages.errorTitle, Messages.errorOpeningReportMessage);
			} catch (final InterruptedException e) {
				// Cancelled by the user.
			}
		}
		updateContextHelp();
	}

	@Override
	protected void setPartName(final String partName) {
		// Ignores partName; every title is the view's secondary id.
		super.setPartName(getViewSite().getSecondaryId());
	}

	public void setPageNumber(final int pageNumber) {
		// PageObserver renders the new page when the observable notifies its observers.
		pageObservable.setPage(pageNumber);
	}

	@Override
	public long getPageCount() {
		// Zero while no document has been opened.
		long result = 0;
		if (lookupReportDocument() != null) {
			result = lookupReportDocument().getPageCount();
		}
		return result;
	}

	@Override
	public IReportDocument getReportDocument() {
		return lookupReportDocument();
	}

	@Override
	public ReportPageObservable getPageObservable() {
		return pageObservable;
	}

	private ReportContainer getReportContainer() {
		return reportContainer;
	}

	private Browser createBrowser() {
		contents.setLayout(new GridLayout(1, false));
		browser = new Browser(contents, SWT.BORDER);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
		browser.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Installs an empty context menu on the browser.
		browser.setMenu(new Menu(browser));
		return browser;
	}

	/**
	 * Returns context for the engine, some BIRT plumbing. Hands BIRT the class
	 * loader of this view.
	 * 
	 * @return
	 */
	private HashMap<String, Object> getApplicationContext() {
		final HashMap<String, Object> contextMap = new HashMap<String, Object>();
		// BIRT reads this key to get a class loader, so report code can load classes visible to
		// this plug-in.
		contextMap.put("PARENT_CLASSLOADER", this.getClass().getClassLoader());
		return contextMap;
	}

	/**
	 * The local design shadows the field. A null report type gives null, and a design that fails
	 * to open is logged, reported and gives null. An IOException while resolving or reading
	 * becomes a RuntimeException.
	 */
	private IReportRunnable getReportDesign(final IReport report) {
		IReportRunnable design = null;

		final IReportType reportType = report.getReportType();
		if (reportType != null) {
			final Bundle bundle = org.eclipse.core.runtime.Platform.getBundle(((AbstractBirtReportType) reportType)
			        .getReportLocation());
			final URL url = FileLocator.find(bundle, new Path(((AbstractBirtReportType) reportType).getReportDesign()),
			        null);
			InputStream is;
			try {
				// resolve turns the bundle URL into one that openStream can read.
				final URL fileUrl = FileLocator.resolve(url);
				if (fileUrl != null) {
					is = fileUrl.openStream();
					try {
						design = getEngine().openReportDesign(is);
					} catch (final Exception e) {
						LOGGER.error("Unable to open report design", e);
						// This runs on the helper thread of retrieveReportDesign, so the dialog is
						// opened on the UI thread, which dispatches events while it waits.
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								MessageDialog.openError(getSite().getShell(), Messages.errorTitle,
								        Messages.errorOpeningReportMessage);
							}
						});
						design = null;
					} finally {
						// The stream closes even if opening failed; an IOException from close also
						// ends in the RuntimeException below.
						is.close();
					}
				}
			} catch (final IOException e) {
				// Thrown on the helper thread, so it ends that thread and the field design is not
				// assigned.
				throw new RuntimeException("Error creating designer!");
			}
		}
		return design;
	}

	/**
	 * Renders the current page to a file beside the run document and shows it. For example, a run
	 * file ending Sales123.rptdocument gives Sales123_render.rptdocument, which each render
	 * overwrites and then reads back into the browser.
	 */
	private void renderReport(final IReportDocument report, final String filename) {
		DataOutputStream dos = null;
		String newFile = null;
		if (filename != null) {
			final String[] split = filename.split(REPORTS_TEMP_RPTDOCUMENT);
			// split returns no elements only when the name consists of nothing but matches of the
			// suffix.
			if (split.length > 0) {
				newFile = split[0] + "_render" + REPORTS_TEMP_RPTDOCUMENT;
			}
		}
		if (newFile != null) {
			try {
				touchFile(newFile);
				dos = new DataOutputStream(new FileOutputStream(newFile));
			} catch (final IOException e) {
				/* Creating file failed. Not rendering report. */
			}
		}
		// When the render file cannot be created, nothing is rendered and the browser keeps its
		// content.
		if (dos != null) {
			final IRenderTask renderTask = getEngine().createRenderTask(report);
			// Set the page params
			try {
				// A failure to set the page is reported, but rendering continues.
				renderTask.setPageNumber(pageObservable.getPage());
			} catch (final EngineException e) {
				LOGGER.error("Error opening view", e);
				MessageDialog.openError(getSite().getShell(), Messages.errorTitle, Messages.errorOpeningReportMessage);
			}
			renderTask.setAppContext(getApplicationContext());

			final IRenderOption renderOptions = getRenderOptions(dos);

			// set parameters
			final Map<String, Object> parameters = getReport().getParameters();
			renderTask.setRenderOption(renderOptions);
			// The output format is added to the parameter map from the report before the map is
			// given to the task.
			parameters.put("outputFormat", renderOptions.getOutputFormat());

			renderTask.setParameterValues(parameters);
			renderTask.validateParameters();

			// render the document
			try {
				renderTask.render();
			} catch (final EngineException e) {
				LOGGER.error("Error rendering report", e);
				MessageDialog.openError(getSite().getShell(), Messages.errorTitle, Messages.errorOpeningReportMessage);
			} finally {
				// The task is closed whether or not rendering succeeded.
				renderTask.close();
			}

			String html = null;

			try {
				// The rendered HTML is read back from the file and shown in the browser; html
				// stays null if reading fails, and the browser then keeps its content.
				html = ReportReader.readFile(newFile).toString();
			} catch (final IOException e) {
				/* Failed to read file. */
			}
			if (html != null) {
				browser.setText(html);
			}
			try {
				// Closed only after the file has been read back; a failure to close is ignored.
				dos.close();
			} catch (final IOException e) {
			}
		}
	}

	/**
	 * Returns the document of the current report container, or null if there is
	 * no container.
	 * 
	 * @return
	 */
	private IReportDocument lookupReportDocument() {
		final ReportContainer container = getReportContainer();
		if (container == null) {
			return null;
		}
		return container.getDocument();
	}

	/**
	 * Builds embeddable HTML options that write to the given stream, with this view's image
	 * handler and a default action handler.
	 */
	private IRenderOption getRenderOptions(final OutputStream bos) {
		final HTMLRenderOption result = new HTMLRenderOption();
		result.setOutputFormat(HTML_FORMAT);
		result.setOutputStream(bos);
		result.setSupportedImageFormats(IMAGE_FORMATS);
		result.setEmbeddable(true);
		result.setLayoutPreference("auto");
		result.setImageHandler(completeImageHandler);
		result.setActionHandler(new HTMLActionHandler());
		return result;
	}

	private void contributeToToolbar() {
		final IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
		// Toolbar order: the paging controls, an additions marker, the pages separator, then the
		// export menu and the print menu.
		toolBarManager.add(new FirstPageAction(pageObservable));
		toolBarManager.add(new PreviousPageAction(pageObservable));
		toolBarManager.add(new PageNumberContributionItem(pageObservable));
		toolBarManager.add(new NextPageAction(pageObservable));
		toolBarManager.add(new LastPageAction(pageObservable));

		toolBarManager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		toolBarManager.add(new Separator("pages"));
		exportMenu = new ExportMenuAction(this);
		toolBarManager.add(exportMenu);
		final PrintMenuAction printMenu = new PrintMenuAction(this);
		final PrintReportAction print = new PrintReportAction(pageObservable, this);
		printMenu.getMenuManager().add(print);
		// The print menu offers two PrintReportAction variants; the one built without the false
		// flag is its default.
		printMenu.getMenuManager().add(new PrintReportAction(pageObservable, this, false));
		printMenu.setDefaultAction(print);
		toolBarManager.add(printMenu);
	}

	/**
	 * Runs on the UI thread, so the design loading and the report run are moved to their own
	 * threads while this thread keeps dispatching events.
	 */
	private class OpenAndShowReport implements IRunnableWithProgress {

		private final Map<String, Object> parameters;
		/**
		 * Shared with the run thread, which cancels and closes it when the run ends.
		 */
		private IRunTask task;
		private final IReport report;
		private final Browser browser;

		public OpenAndShowReport(final Browser browser, final IReport report, final Map<String, Object> parameters) {
			this.browser = browser;
			this.report = report;
			this.parameters = parameters;
		}

		@Override
		public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			try {
				// 55 units are planned; the steps below report 54 of them: 2 before the run, 47
				// for the run phase and 5 afterwards.
				monitor.beginTask(Messages.gettingReportDesignMessage, 55);
				// Returns only after the design thread has ended and the report type has adjusted
				// the design.
				retrieveReportDesign();
				monitor.worked(1);

				task = getEngine().createRunTask(design);
				task.setAppContext(getApplicationContext());
				task.setParameterValues(parameters);

				// If the user cancelled during design loading, the report is never run; only done
				// and the toolbar update follow.
				if (!monitor.isCanceled()) {
					// Run the report
					final String filename = getTempReportFile(reportContainer);
					reportContainer.setFilename(filename);
					monitor.worked(1);

					// The document is opened only after the run thread has ended.
					task.enableProgressiveViewing(false);
					final Thread runTaskThread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								task.run(filename);
							} catch (final Exception e1) {
								// the task is cancelled and closed below
							} finally {
								try {
									// The task is cancelled and closed on every outcome of run,
									// including normal completion.
									task.cancel();
									task.close();
								} catch (final Exception e1) {

								}
							}
						}
					});
					// Gives BIRT code on this thread the plug-in's class loader.
					runTaskThread.setContextClassLoader(BirtReportView.this.getClass().getClassLoader());

					monitor.setTaskName(Messages.gatheringDataReportMessage);
					runTaskThread.start();
					count.set(1);
					// start a new timer for our dummy progress bar.
					progressTimer = new Timer();
					// The first tick comes at once, then one every five seconds.
					progressTimer.schedule(new ProgressUpdateTask(monitor), 0, 5000);

					// Go into a holding pattern
					while (runTaskThread.isAlive() && !monitor.isCanceled()) {
						// Dispatching keeps the UI responsive, applies the queued ticks and lets a
						// press of Cancel be seen.
						Display.getDefault().readAndDispatch();
					}
					// The dummy progress ends with the run; its timer thread goes with it.
					progressTimer.cancel();
					// On cancel the loop stops while the run may still be going, so the task is
					// stopped from here as well.
					if (monitor.isCanceled() && task.getStatus() == IRunTask.STATUS_RUNNING) {
						try {
							task.cancel();
							task.close();
						} catch (final Exception e1) {

						}
					}

					if (!monitor.isCanceled()) {
						// Adds the units the timer did not reach, so the run phase always totals
						// 47 however quickly it ended.
						final int countCopy = count.get();
						if (countCopy <= MAX_COUNT) {
							final int worked = MAX_COUNT - countCopy;
							for (int i = 0; i < worked; i++) {
								monitor.worked(1);
							}
						}

						monitor.setTaskName(Messages.generatingReport);
						try {
							// Makes sure a file exists at the path before the engine opens it.
							touchFile(filename);
							monitor.worked(1);

							final IReportDocument document = getEngine().openReportDocument(filename);
							monitor.worked(1);

							getReportContainer().setDocument(document);
							monitor.worked(1);

							// The observer is detached so that any notification from setTotalPages
							// does not render; the page is rendered once, explicitly, below.
							pageObservable.deleteObserver(pageObserver);

							pageObservable.setTotalPages(document.getPageCount());
							monitor.worked(1);

							pageObservable.addObserver(pageObserver);

							monitor.setTaskName(Messages.renderingReport);
							renderReport(document, filename);
							monitor.worked(1);

						} catch (final Exception e) {
							LOGGER.error("Unable to open view", e);
							MessageDialog.openError(getSite().getShell(), Messages.errorTitle,
							        Messages.errorOpeningReportMessage);
						}
					}
				}
			} catch (final Exception error) {
				MessageDialog.openError(getSite().getShell(), Messages.errorTitle, Messages.errorOpeningReportMessage);
			} finally {
				monitor.done();
			}
			// Runs even after a failure or a cancel, so the export menu always matches the current
			// report type.
			updateToolbarManager();
		}

		/**
		 * The design is loaded on a helper thread while the UI thread dispatches events. After
		 * that thread ends, the report type adjusts the design to the browser's client area;
		 * design may be null at this point.
		 */
		private void retrieveReportDesign() {
			final Thread getReportThread = new Thread(new Runnable() {
				@Override
				public void run() {
					design = getReportDesign(report);
				}
			});
			getReportThread.start();

			// Go into a holding pattern
			while (getReportThread.isAlive()) {
				Display.getDefault().readAndDispatch();
			}

			((AbstractBirtReportType) report.getReportType()).updateDesign(design, browser.getClientArea(), browser);
		}
	}

	/**
	 * Creates an empty file at the given path if it does not exist yet.
	 * 
	 * @param filePath
	 *            path of the file to create
	 * @throws IOException
	 */
	private void touchFile(final String filePath) throws IOException {
		// The boolean result is ignored, so an existing file is left untouched; a missing parent
		// directory makes this throw IOException.
		new File(filePath).createNewFile();
	}

	/**
	 * Builds the path of the temporary report document from the container's name
	 * and the current date.
	 * 
	 * @param container
	 *            the report container that has the ReportRunnable, reportDesign
	 *            object and ReportDocument obj
	 * @return a fully qualified path to the temp file
	 */
	private String getTempReportFile(final ReportContainer container) {
		// Date.toString includes the weekday, the time down to the second, the zone and the year;
		// removing colons and spaces makes one token. Two runs of the same report within the same
		// second therefore get the same path.
		String fixName = container.getName() + new Date();
		fixName = fixName.replace(":", "");
		fixName = fixName.replace(" ", "");
		fixName = tempOutput + File.separator + fixName + REPORTS_TEMP_RPTDOCUMENT;
		return fixName;
	}

	/**
	 * Utility function that deletes the given directory with all of its contents.
	 * Does nothing if directory does not exist.
	 * 
	 * @param tempdirectory
	 */
	private void cleanupTempFiles(final String tempdirectory) {
		final File tempdir = new File(tempdirectory);

		// A missing path or a plain file is left alone.
		if (tempdir.exists() && tempdir.isDirectory()) {
			final String[] list = tempdir.list();
			// Recurses into subfolders and deletes files before their folder; failed deletions are
			// ignored.
			for (final String aFilePath : list) {
				final File testFile = new File(tempdirectory + File.separator + aFilePath);
				if (testFile.isDirectory()) {
					cleanupTempFiles(testFile.getAbsolutePath());
				} else {
					// Made writable first, since a read-only file may refuse deletion on some
					// platforms.
					testFile.setWritable(true);
					testFile.delete();
				}
			}
			tempdir.setWritable(true);
			tempdir.delete();
		}
	}

	// ************************Inline classes***********************************************************

	/**
	 * Looks up resources in the bundle of the current report type, then in its
	 * src directory, and falls back to the default BIRT resource locator.
	 * 
	 */
	public class ReportResourceLocator implements IResourceLocator {
		private final DefaultResourceLocator defaultResourceLocator = new DefaultResourceLocator();

		@Override
		public URL findResource(final ModuleHandle moduleHandle, final String filename, final int type) {
			// Search order: the name in the report type's bundle, then under src/ in that bundle,
			// then the default BIRT locator.
			URL url = getResourceLocation(filename);
			if (url == null) {
				url = getResourceLocation("src/" + filename);
				if (url == null) {
					url = defaultResourceLocator.findResource(moduleHandle, filename, type);
				}
			}
			return url;
		}

		@Override
		public URL findResource(final ModuleHandle moduleHandle, final String filename, final int type,
		        final Map appContext) {
			// Same search order as the overload above, with the app context passed on to the
			// default locator.
			URL url = getResourceLocation(filename);
			if (url == null) {
				url = getResourceLocation("src/" + filename);
				if (url == null) {
					url = defaultResourceLocator.findResource(moduleHandle, filename, type, appContext);
				}
			}
			return url;
		}
	}

	/**
	 * The PageObserver class watches the page Observable and renders the current
	 * page of the report when it changes.
	 * 
	 */
	private class PageObserver implements Observer {

		@Override
		public void update(final Observable observable, final Object data) {
			// Renders only once a document exists. The container's run file name is the base from
			// which renderReport derives the render file.
			if (lookupReportDocument() != null) {
				renderReport(lookupReportDocument(), getReportContainer().getFilename());
			}
		}
	}

	// *********************** View override methods *****************************************

	@Override
	public void setFocus() {
		browser.setFocus();
	}

	@Override
	public void removeSelectedReport() {
	}
}
