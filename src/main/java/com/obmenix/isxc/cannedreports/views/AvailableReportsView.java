package com.obmenix.isxc.cannedreports.views;

import com.obmenix.isxc.cannedreports.Activator;
import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.contentProviders.ReportsContentProvider;
import com.obmenix.isxc.cannedreports.contentProviders.SavedReportsContentProvider;
import com.obmenix.isxc.cannedreports.helpers.ReportNavSelectionProvider;
import com.obmenix.isxc.cannedreports.labelProviders.ReportsLabelProvider;
import com.obmenix.isxc.cannedreports.modelobjects.IReportsModel;
import com.obmenix.isxc.cannedreports.reports.IReport;
import com.obmenix.isxc.cannedreports.reports.IReportCategory;
import com.obmenix.isxc.cannedreports.reports.IReportType;
import com.obmenix.isxc.cannedreports.reports.SavedReportCategory;
import com.netbotz.model.report.ReportEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;

/**
 * The AvailableReportsView shows the available report categories,
 * each in its own section with a table of the associated reports.
 * Selecting a report and hitting View Report -- or double-clicking 
 * the report -- runs the report through its report type's handler.
 * 
 * Reports include the reports provided by the reports model 
 * as well as user-saved reports.
 * 
 * The structure of the view looks like the following.
 * 
 * - View (ScrolledComposite)
 *    - Category (section composite)
 *    |   Report tables ...
 *    |   
 *    |- Saved (section composite)
 *    |   Saved report tables
 *    |
 *    |- View Report button
 * 
 * The View/Generate button operates on the 
 * single selected item in the report tables.
 * 
 * Selection provider code to get single selection is in the 
 * ReportNavSelectionProvider class.
 */

@SuppressWarnings("restriction")
public class AvailableReportsView extends ViewPart {

	public static final String ID = "com.obmenix.isxc.cannedreports.views.availablereportsview"; //$NON-NLS-1$
	public static final String REPORT_TYPE_ID_PARAM = "savedReportTypeId";
	public static final String REPORT_TYPE = "reportType";
	public static final String REPORT_ENTRY_PARAM = "reportEntry";
	
	ILog rcplogger = Activator.getDefault().getLog();

	private List<TableViewer> reportViewers;

	private Button viewReportButton;

	private IReportsModel reportsModel;
	

	private FormToolkit toolkit;
	
	/**
	 * Refreshes the Generate button on part events of the window; removed again in dispose.
	 */
	private IPartListener2 partListener;
	

	// A NON-UI selection provider
	private final ReportNavSelectionProvider navSelectionProvider = new ReportNavSelectionProvider();
	
	// Log4j initialization
	private static final Logger LOGGER = Logger.getLogger(AvailableReportsView.class);
	
	public AvailableReportsView() {
		super();
	}
	
	public void createPartControl(final Composite parent) {
		reportsModel = PlatformUI.getWorkbench()
				.getService(IReportsModel.class);
		reportViewers = new ArrayList<TableViewer>();

		//The composite that will hold all components
		toolkit = new FormToolkit(parent.getDisplay());
		Composite content = toolkit.createComposite(parent);
		// Zero margins and spacing keep the scrolled area and the button strip flush with the
		// view's edges.
		content.setLayout(setLayoutToZeroSpace(new GridLayout(1, false)));

		// This composite will hold the scrolled composites
		final ScrolledComposite scrolledComposite = new ScrolledComposite(
				content, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

		scrolledComposite.setLayoutData(new GridData(GridData.FILL,
				GridData.FILL, true, true, 1, 1));
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		// Composite that is the content of the scrolledcomposite and holds 
		// all report section composites.
		final Composite allCategoriesComposite = toolkit
				.createComposite(scrolledComposite, SWT.NONE);
		allCategoriesComposite.setBackground(Display.getCurrent()
				.getSystemColor(SWT.COLOR_WHITE));
		toolkit.paintBordersFor(allCategoriesComposite);
		allCategoriesComposite.setLayout(new GridLayout(1, false));
		
		// Create report blocks
		for (IReportCategory cat : reportsModel.getReportCategories()) {
			createReportBlock(allCategoriesComposite, cat);
		}
		createSavedReportBlock(allCategoriesComposite);

		// Finalize scroll pane
		scrolledComposite.setContent(allCategoriesComposite);
		// The minimum size is computed once, after all sections are built. Content that grows
		// later does not enlarge the scroll area unless this is computed again.
		scrolledComposite.setMinSize(allCategoriesComposite.computeSize(
				SWT.DEFAULT, SWT.DEFAULT));
		
		//Set the selection provider for this view part.
		getViewSite().setSelectionProvider(navSelectionProvider);
		
		// The component that holds the View Report button
		Composite buttonComposite = new Composite(content, SWT.NONE);
		buttonComposite.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		GridData buttonCompGD = new GridData(GridData.FILL,
				GridData.FILL, true, false, 1, 1);
		// The button strip is held at 50 pixels high and does not grab vertical space, so the
		// scrolled area takes the rest.
		buttonCompGD.heightHint = 50;
		buttonComposite.setLayoutData(buttonCompGD);
		GridLayout glButton = new GridLayout(1,false);
		glButton.marginHeight = 0;
		glButton.marginWidth = 0;
		glButton.marginTop = 0;
		buttonComposite.setLayout(glButton);

		this.viewReportButton = new Button(buttonComposite, SWT.NONE);
		viewReportButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
				true, true, 1, 1));
		viewReportButton.setText(Messages.generateReportButton);
		

		// addListeners and registerContextMenu walk reportViewers, so they must run after every
		// report block has been created. addListeners also needs viewReportButton to exist
		// already.
		addListeners();

		registerContextMenu();

		setHelp(parent);
	}

	/**
	 * Creates a tabular section of reports that all belong to the same category
	 * 
	 * @param parent
	 * @param category
	 *            The category that these reports will all belong to
	 */
	private void createReportBlock(Composite parent, IReportCategory category) {
		int sectionStyle = Section.TITLE_BAR | Section.EXPANDED | Section.TREE_NODE | Section.TWISTIE;

		reportsModel.getReportListByCategory(category.getId());

		ReportNavSection reportSection = new ReportNavSection(parent,
				toolkit, sectionStyle, category, new ReportsContentProvider(),
				new ReportsLabelProvider(), navSelectionProvider);
		reportSection.setInput(reportsModel
				.getReportListByCategory(category.getId()));
		// Every table from every section is collected here so that listeners, context menus and
		// focus can reach all of them.
		reportViewers.addAll(reportSection.getViewers());
	}

	/**
	 * Creates a section displaying saved reports.
	 * 
	 * @param parent
	 */
	private void createSavedReportBlock(Composite parent) {
		int sectionStyle = Section.TITLE_BAR | Section.EXPANDED | Section.TREE_NODE | Section.TWISTIE;

		SavedReportNavSection savedReportSection = new SavedReportNavSection(parent,
		toolkit, sectionStyle, new SavedReportCategory(), 
		new SavedReportsContentProvider(),new ReportsLabelProvider(), navSelectionProvider);
		savedReportSection.setupSavedInput();
		reportViewers.addAll(savedReportSection.getViewers());
	}
	
	@Override
	public void dispose(){
		// The listener exists only after createPartControl has run.
		if (this.partListener != null)
			getSite().getWorkbenchWindow().getPartService().removePartListener(this.partListener);
		super.dispose();
		// The toolkit exists only after createPartControl has run, so it may be null at dispose.
		if (this.toolkit!=null)
			this.toolkit.dispose();
	}

	private void setHelp(final Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.obmenix.isxc.cannedreports.AvailableReportsViewContextId"); //$NON-NLS-1$
	}
	
	private void registerContextMenu() {
		for (TableViewer viewer : reportViewers) {
			MenuManager menuManager = new MenuManager();
			// With remove-all-when-shown the menu is emptied before each show, so the additions
			// marker has to be added again in menuAboutToShow.
			menuManager.setRemoveAllWhenShown(true);
			menuManager.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					manager.add(new GroupMarker(
							IWorkbenchActionConstants.MB_ADDITIONS));
				}
			});
			Menu menu = menuManager.createContextMenu(viewer.getControl());
			viewer.getControl().setMenu(menu);
			// Registering the menu with the site lets other contributions fill the MB_ADDITIONS
			// group for this table's selection.
			getViewSite().registerContextMenu(menuManager, viewer);
		}
	}

	private GridLayout setLayoutToZeroSpace(GridLayout gridLayout) {
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginTop = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		return gridLayout;
	}

	private void addListeners() {
		
		this.viewReportButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			public void widgetSelected(final SelectionEvent e) {
				generateReportFromSelection();
			}
		});

		//Updates the Generate button when the selection changes
		this.navSelectionProvider.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
		    public void selectionChanged(final SelectionChangedEvent event) {
			  setGenerateButtonEnablement();
		    }
		});
		
		for (TableViewer viewer : reportViewers) {
			viewer.addDoubleClickListener(new IDoubleClickListener() {
				public void doubleClick(DoubleClickEvent event) {
					generateReportFromSelection();
				}
			});
			
		}

		//Part listener that refreshes the Generate button state
		//when a part of the reports perspective is activated, opened or brought to top.
		IPartService service = this.getSite()
				.getWorkbenchWindow().getPartService();
		// The button state is refreshed only when a part in the reports perspective is activated,
		// opened or brought to top. All other part events are ignored.
		partListener = new IPartListener2() {
			public void partActivated(IWorkbenchPartReference partRef) {
				if (partRef
						.getPage()
						.getPerspective().getId().equals("com.obmenix.isxc.cannedreports.perspective")){
					setGenerateButtonEnablement();
				}
			}
			public void partBroughtToTop(IWorkbenchPartReference partRef) {
				if (partRef
						.getPage()
						.getPerspective().getId().equals("com.obmenix.isxc.cannedreports.perspective")){
					setGenerateButtonEnablement();
				}
			}

			public void partClosed(IWorkbenchPartReference partRef) {
			}

			public void partDeactivated(IWorkbenchPartReference partRef) {
			}

			public void partHidden(IWorkbenchPartReference partRef) {
			}

			public void partInputChanged(IWorkbenchPartReference partRef) {
			}

			public void partOpened(IWorkbenchPartReference partRef) {
				if (partRef
						.getPage()
						.getPerspective().getId().equals("com.obmenix.isxc.cannedreports.perspective")){
					setGenerateButtonEnablement();
				}
			}

			public void partVisible(IWorkbenchPartReference partRef) {
			}
		};
		service.addPartListener(partListener);
	}
	
	private void setGenerateButtonEnablement(){
		// Enablement rules: only a non-empty StructuredSelection counts, and only its first
		// element is looked at. An IReport enables the button when it is creatable, a ReportEntry
		// always enables it, and anything else disables it.
		if (navSelectionProvider.getSelection() instanceof StructuredSelection) {
			IStructuredSelection selection = ((IStructuredSelection) navSelectionProvider
					.getSelection());
			if (!selection.isEmpty()) {
				Object selectedReport = selection.getFirstElement();
				if (selectedReport instanceof IReport){
					IReport report = (IReport) selectedReport;
					viewReportButton.setEnabled(report.isCreatable());
				}
				else if (selectedReport instanceof ReportEntry){
					viewReportButton.setEnabled(true);
				}
				else {
					viewReportButton.setEnabled(false);
				}
			} else
				viewReportButton.setEnabled(false);
			
		}
		else{
			viewReportButton.setEnabled(false);
		}
		
	}

	public void setFocus() {
		// Focus goes to the first table, if there is one.
		if (!reportViewers.isEmpty())
			reportViewers.get(0).getControl().setFocus();
	}
	
	
	/**
	 * This will open the report view with the specified reportID.
	 * 
	 * @param reportID
	 * @param parameters
	 * 
	 * @see IReportType
	 */
	public void openReport(String reportID, Map<String, Object> parameters) {
		// The model here comes from the page input's adapter, while createPartControl gets it from
		// the workbench service.
		IReportsModel model = this.getSite().getPage().getInput()
				.getAdapter(IReportsModel.class);

		Map<String, IReport> reports = model.getReports();
		IReport report = reports.get(reportID);
		navSelectionProvider.setSelection(new StructuredSelection(report));
		// UI parameters are added to the report before showReport, because showReport copies them
		// into the handler's parameter map.
		report.addUIParameters(parameters);
		
		showReport(report);
	}
	
	/**
	 * Executes the report type's run report action handler
	 * for the given report. 
	 * 
	 * @param report - the report to use
	 */
	private void showReport(IReport report) {
		IHandler openReportHandler = report.getReportType()
				.getRunReportActionHandler();

		// Put "reportId" first so that putAll copies the report's UI parameters over it; a UI
		// parameter named "reportId" replaces the report's own id.
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("reportId", report.getId());
		parameters.putAll(report.getUIParameters());

		try {
			// The report goes in as the event's trigger; the command and application context are
			// left null.
			openReportHandler.execute(new ExecutionEvent(null, parameters,
					report, null));
		} catch (ExecutionException e) {
			LOGGER.error("Error opening report view.", e);
			MessageDialog.openError(getViewSite().getShell(), Messages.errorTitle,
					Messages.errorOpeningReportMessage);
		}
	}

	/**
	 * Runs the report currently selected in the selection provider,
	 * either a report or a saved report entry.
	 */
	private void generateReportFromSelection() {
		// Only the first selected element is run. A selection of any other type, or a selection
		// that is not a StructuredSelection, does nothing.
		if (navSelectionProvider.getSelection() instanceof StructuredSelection) {
			IStructuredSelection selection = ((IStructuredSelection) navSelectionProvider
					.getSelection());
			if (selection.getFirstElement() instanceof IReport) {
				IReport report = (IReport) selection.getFirstElement();
				showReport(report);
			}
			else if (selection.getFirstElement() instanceof ReportEntry){
				//table is a saved report. 
				ReportEntry report = (ReportEntry) selection.getFirstElement();
				runSavedReport(report);
			}
		}
	}
	
	private void runSavedReport(ReportEntry report) {
		Map<String, String> settingsMap = report.getInternalSettings();

		// The saved entry's type id is read from its internal settings under REPORT_TYPE_ID_PARAM.
		// If no saved report type matches, the model's default saved type id is tried next.
		Object typeObj = reportsModel
				.getSavedReportTypeById(settingsMap
						.get(AvailableReportsView.REPORT_TYPE_ID_PARAM));

		//if type could not be found, look for type with default id
		if (typeObj == null) {
			typeObj = reportsModel
					.getSavedReportTypeById(reportsModel.getDefaultSavedReportTypeId());
		}

		// If even the default lookup gives no IReportType, nothing runs and no message is shown.
		if (typeObj instanceof IReportType) {

			IHandler openReportHandler = ((IReportType) typeObj)
					.getRunReportActionHandler();
			try {
				// The handler reads the entry under REPORT_ENTRY_PARAM and its type under
				// REPORT_TYPE. These keys are public constants so handlers can share them.
				Map<String,Object> map = new HashMap<String,Object>();
				map.put(REPORT_ENTRY_PARAM, report);
				map.put(REPORT_TYPE, report.getReportType());
				openReportHandler.execute(
						 new ExecutionEvent(null,map, report,null));
			} catch (ExecutionException e) {
				LOGGER.error("Error opening saved report view.", e);
				MessageDialog.openError(getViewSite().getShell(), Messages.errorTitle,
						Messages.errorOpeningReportMessage);
			}

		}
	}
}
