package com.obmenix.isxc.cannedreports;

import com.obmenix.isxc.cannedreports.modelobjects.ReportModelTree;
import com.obmenix.isxc.cannedreports.reports.DefaultSimpleReport;
import com.obmenix.isxc.cannedreports.reports.IReport;
import com.obmenix.isxc.cannedreports.reports.IReportCategory;
import com.obmenix.isxc.cannedreports.reports.IReportType;
import com.obmenix.isxc.cannedreports.reports.SimpleReport;
import com.obmenix.isxc.cannedreports.reports.SimpleReportCategory;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.eclipse.core.expressions.ElementHandler;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IEvaluationService;
import org.osgi.framework.Bundle;

/** Class which contains methods to read reports configuration information
 *  from the report extension points and store it in the report model tree structure.
 */
public class ISXCentralReportReader {
    //defines for extension properties
    private static final String             ACTIVE_TEST                 = "test";                  // //$NON-NLS-1$
    private static final String             ACTIVE_WHEN                 = "activeWhen";            // //$NON-NLS-1$

    //defines based on extension point name and schema elements
    private static final String             PLUGIN_EXTENSION_POINT      = "isxcentralReports";      // //$NON-NLS-1$
    /**
     * These element and attribute names must match the extension point schema exactly; elements
     * whose names match nothing here are silently skipped.
     */
    private static final String      CATEGORY_BASIC_ELEMENT      = "simpleReportCategory";   // //$NON-NLS-1$
    private static final String      CATEGORY_ADVANCED_ELEMENT   = "customReportCategory";   // //$NON-NLS-1$
    private static final String      CATEGORY_SAVED_ELEMENT      = "savedReportCategory";    // //$NON-NLS-1$
    private static final String      REPORT_TYPE_ELEMENT         = "reportType";             // //$NON-NLS-1$
    private static final String      REPORT_SAVED_TYPE_ELEMENT   = "savedReportType";        // //$NON-NLS-1$
    private static final String      REPORT_BASIC_ELEMENT        = "simpleReport";           // //$NON-NLS-1$
    private static final String      REPORT_ADVANCED_ELEMENT     = "customReport";           // //$NON-NLS-1$
    private static final String      REPORT_ID_ATTRIBUTE         = "id";                     // //$NON-NLS-1$
    private static final String      REPORT_CLASS_ATTRIBUTE      = "class";                  // //$NON-NLS-1$
    private static final String      REPORT_NAME_ATTRIBUTE       = "displayName";            // //$NON-NLS-1$
    private static final String      REPORT_ENABLED_ATTRIBUTE    = "enabled";                // //$NON-NLS-1$
    private static final String      REPORT_CONTEXT_HELP_ATTRIBUTE    = "contextHelp";           // //$NON-NLS-1$
    private static final String      REPORT_STRING_PARAM_ELEMENT = "stringParam";            // //$NON-NLS-1$
    private static final String      REPORT_PARAM_ID             = "paramId";                // //$NON-NLS-1$
    private static final String      REPORT_PARAM_VALUE          = "paramValue";             // //$NON-NLS-1$
    private static final String      REPORT_IS_DEFAULT           = "useAsDefaultFlag";       // //$NON-NLS-1$
    private static final String      REPORT_FLAG                 = "flag";                   // //$NON-NLS-1$
    /**
     * Replaced on every getReportModelData call; readRegistry and the process methods write into
     * whichever tree is current.
     */
    private ReportModelTree reportModel = new ReportModelTree();

    /** public constructor */
    public ISXCentralReportReader() {
        //default - do nothing.
    }

    /** Read all the configuration information from the report extension points and return it to caller.
     *
     * @return A ReportModelTree object reflecting the information found in the registered extension points.
     */
    public ReportModelTree getReportModelData() {
        // A fresh tree per call keeps repeated reads from accumulating duplicates, and a tree
        // returned earlier is no longer written to.
        reportModel = new ReportModelTree();
        readRegistry();
        return reportModel;
    }

    /** Reads all the extension elements from the registry, process them by extension
     *  and extension element attribute, and store the results.
     */
    private void readRegistry() {

        //get the extensions to process
        IExtension[] extensionsToProcess = getReportExtensions();

        //iterate over each of the extensions/extension elements
        for (int extIndex = 0; extIndex < extensionsToProcess.length; extIndex++) {
            //get a reference to this extension bundle (for reflection)
            Bundle bundle = Platform.getBundle(extensionsToProcess[extIndex].getContributor().getName());

            // The top-level elements of each extension are all treated as categories; their
            // children are types, and the types' children are reports.
            IConfigurationElement[] categoryElements = extensionsToProcess[extIndex].getConfigurationElements();
            //process categories in the extension point
                processCategories(bundle, categoryElements);
        }
    }

    /** Processes one or more category elements and their children types and
     *  reports.  The provided information is parsed and stored in the model
     *  object.
     *
     * @param bundle  The Bundle object for class loading if necessary.
     * @param categoryElements An array of the category configuration elements to process
     */
    private void processCategories(Bundle bundle, IConfigurationElement[] categoryElements) {

        // Declared outside the loop, so the saved-category branch may pass a category left over
        // from an earlier element; processTypes ignores the category when isSavedReport is true.
        IReportCategory categoryObj = null;

        //iterate over the categories
        for (int categoryIndex = 0; categoryIndex < categoryElements.length; categoryIndex++) {

            //check if the category is enabled - if not, don't do any processing.
            Boolean isEnabled = true;
            // A missing attribute means enabled. Boolean.valueOf is true only for "true" in any
            // case, so a value such as "yes" or "1" disables the category.
            String isEnabledString = categoryElements[categoryIndex].getAttribute(REPORT_ENABLED_ATTRIBUTE);
            if (isEnabledString != null) {
                isEnabled = Boolean.valueOf(isEnabledString);
            }

            if (isEnabled) {
                // if this is a Saved Report Category, then we need to process its
                // children types, and don't want to create a category object.
                if (categoryElements[categoryIndex].getName().equals(CATEGORY_SAVED_ELEMENT)) {
                    // The saved category gets only the enabled check, not isActive; each of its
                    // types is checked for activeWhen in processTypes.
                    this.processTypes(bundle, categoryObj, categoryElements[categoryIndex].getChildren(), true);
                }

                // otherwise, we create a category object and process its
                // children types.
                else {
                    // don't carry over the category from a previous element
                    categoryObj = null;

                    //check if this category type defines a class to be created
                    if ((categoryElements[categoryIndex].getName().equals(CATEGORY_BASIC_ELEMENT)) && (this.isActive(categoryElements[categoryIndex]))) {
                        //basic extension point definition - parse the provided attributes and manually generate an
                        //object of the given type (simpleReportCategory).
                        String categoryId = categoryElements[categoryIndex].getAttribute(REPORT_ID_ATTRIBUTE);
                        String categoryName = categoryElements[categoryIndex].getAttribute(REPORT_NAME_ATTRIBUTE);

                        // Id and name are taken from the XML as given, with no check for null.
                        categoryObj = new SimpleReportCategory(categoryId, categoryName);
                    } else if ((categoryElements[categoryIndex].getName().equals(CATEGORY_ADVANCED_ELEMENT)) && (this.isActive(categoryElements[categoryIndex]))) {
                        //advanced extension point definition - retrieve the class name and attempt to create an object of this type (customReportCategory.)
                        String categoryClass = categoryElements[categoryIndex].getAttribute(REPORT_CLASS_ATTRIBUTE);
                        // The class must implement IReportCategory, or the cast throws
                        // ClassCastException. A class that can't be loaded or constructed gives
                        // null, and the category is skipped along with all its types.
                        categoryObj = (IReportCategory) this.createInstanceOf(bundle, categoryClass);
                    }

                    //process all of the children types of the categories.  as stated above - don't want to process types
                    //for the temporary 'savedReportCategory' objects here since they don't exist as real categories, only as
                    //parents/holders of an xml structure.
                    if (categoryObj != null) {
                        //add the category object to the model
                        this.reportModel.addCategory(categoryObj.getId(), categoryObj);

                        //get all of the types children of the categories
                        IConfigurationElement[] typeElements = categoryElements[categoryIndex].getChildren();

                        //process all of the types for this category
                        this.processTypes(bundle, categoryObj, typeElements, false);
                    }
                }
            }
        }
    }

    /** Processes a list of report type configuration elements and stores the
     * resulting objects in the model.  The function handles both standard and
     * 'savedReportType' report type objects.
     *
     * @param bundle The Bundle object for class loading.
     * @param category The IReportCategory object associated with the types
     *               being processed. Note: This can be NULL for types
     *               from a 'savedReportCategory' objects.
     * @param types The list of report types to be processed
     * @param isSavedReport A flag to indicate that we're processing report type
     *        items from a saved reports category.
     */
    private void processTypes(Bundle bundle, IReportCategory category, IConfigurationElement[] types, Boolean isSavedReport) {
        //process the type objects
        for (int typeIndex = 0; typeIndex < types.length; typeIndex++) {
            // Other children, such as activeWhen, fail the name test and are skipped. The
            // activeWhen of each type is evaluated here, once, at read time.
            if (((types[typeIndex].getName().equals(REPORT_TYPE_ELEMENT)) || (types[typeIndex].getName().equals(REPORT_SAVED_TYPE_ELEMENT))) && (this.isActive(types[typeIndex]))) {

                //get the isEnabled flag, and don't create this type object if it is not enabled.
                Boolean isEnabled = true;
                String isEnabledString = types[typeIndex].getAttribute(REPORT_ENABLED_ATTRIBUTE);
                if (isEnabledString != null) {
                    isEnabled = Boolean.valueOf(isEnabledString);
                }
                if (isEnabled) {
                    String typeClassName = types[typeIndex].getAttribute(REPORT_CLASS_ATTRIBUTE);
                    String typeId = types[typeIndex].getAttribute(REPORT_ID_ATTRIBUTE);
                    // A type whose class can't be loaded or built is dropped without any message.
                    // The class must implement IReportType, or the cast throws ClassCastException.
                    IReportType type = (IReportType) this.createInstanceOf(bundle, typeClassName);
                    if (type != null) {
                        //set the type's ID from the extension point definition IF it is not already defined (i.e null or blank)
                        if (type.getId()==null || type.getId().trim().length()==0) {
                            // An id returned by the instance takes precedence. The XML id only
                            // fills one that is null or blank; for example, an instance id of "  "
                            // is replaced by the XML id.
                            type.setId(typeId);
                        }

                        if (!isSavedReport) {
                            // Non-saved calls only come with a category that was created, so
                            // category is not null here. Saved types are never added this way;
                            // processSavedReportType registers them.
                            this.reportModel.addType(category.getId(), type);
                        }

                        //now process this type's children to find the reports
                        if (!isSavedReport) {
                            // processReports keys reports by type.getId(), so the id must be
                            // settled above before this call.
                            this.processReports(bundle, type, types[typeIndex].getChildren());
                        } else {
                            this.processSavedReportType(types[typeIndex], type);
                        }
                    }
                }
            }
        }
    }

    /**  Function to process the children of a saved report type
     *   configuration element.
     *
     * @param typeElement The type configuration element to process.
     * @param typeObj The previously created report type object for
     *                this saved report type element.
     */
    private void processSavedReportType(IConfigurationElement typeElement, IReportType typeObj) {
        //initialize the default flag to false - only write if something is found.
        Boolean isDefault = false;

        //pull out the list of the children elements - we only care about one in this case
        IConfigurationElement[] savedReportParams = typeElement.getChildren();

        //process these children
        for (int i = 0; i < savedReportParams.length; i++) {

            //only process the child item with this name:
            if (savedReportParams[i].getName().equals(REPORT_IS_DEFAULT)) {
                //extract the list of the attributes
                String isDefaultStr = savedReportParams[i].getAttribute(REPORT_FLAG);
                if (isDefaultStr != null) {
                    // If several useAsDefaultFlag children carry a flag, the last one wins. Any
                    // value other than "true" gives false.
                    isDefault = Boolean.valueOf(isDefaultStr);
                }
            }
        }

        //finally, add the report object to the model.
        this.reportModel.addSavedReportType(typeObj, isDefault);
    }

    /**
     * This function will process all the report objects defined as children
     * of a report type object.
     *
     * @param reportTypeObj The previously created report type object associated with these reports.
     * @param elementList The list of report type object children (ie. reports)
     * @param bundle The Bundle object for class loading if necessary.
     */
    private void processReports(Bundle bundle, IReportType reportTypeObj, IConfigurationElement[] elementList) {
        //create and add all of the report objects to the model
        for (int reportIndex = 0; reportIndex < elementList.length; reportIndex++) {
            String elementName = elementList[reportIndex].getName();
            // Reports are filtered only by the enabled attribute; activeWhen is not evaluated for
            // reports.
            if (elementName.equals(REPORT_ADVANCED_ELEMENT) || elementName.equals(REPORT_BASIC_ELEMENT)) {
                //only enabled reports are added to the UI.
                Boolean isEnabled = true;
                String isEnabledString = elementList[reportIndex].getAttribute(REPORT_ENABLED_ATTRIBUTE);
                if (isEnabledString != null) {
                    isEnabled = Boolean.valueOf(isEnabledString);
                }

                String reportClassName = elementList[reportIndex].getAttribute(REPORT_CLASS_ATTRIBUTE);
                String contextHelp = elementList[reportIndex].getAttribute(REPORT_CONTEXT_HELP_ATTRIBUTE);
                String reportId = elementList[reportIndex].getAttribute(REPORT_ID_ATTRIBUTE);
                String reportName = elementList[reportIndex].getAttribute(REPORT_NAME_ATTRIBUTE);
                // Example: no attribute gives 0 and "3" gives 3. "-1" parses to -1, while " 3" or
                // "3a" throw and leave the default 0.
                String subsection = elementList[reportIndex].getAttribute("subsection"); //$NON-NLS-1$
                int subSectionInt = 0; //default to zero
                 if (subsection == null) {
                     subsection = "0"; //$NON-NLS-1$
                 }
                 try {
                     subSectionInt = Integer.parseInt(subsection);
                 }
                 catch (NumberFormatException nfe) {
                     //  don'tcare - we are defaulting it so no need to log this one.
                 }

                 //instantiate the IReport object for this report
                 Object reportObj = null;

                 //a simpleReport element may have no class attribute defined, but will
                 //still inherit from IReport and thus need to be constructed from this point.
                 if (elementName.equals(REPORT_BASIC_ELEMENT) && reportClassName == null) {
                     // Only a simpleReport may omit the class attribute; a customReport always
                     // goes through createInstanceOf.
                     reportObj = new DefaultSimpleReport();
                 } else {
                     //use the report class defined for this report object.
                     reportObj = this.createInstanceOf(bundle, reportClassName);
                 }

                // The instanceof check also rejects null, so a failed or non-IReport class is
                // dropped without a cast error. Disabled reports are still instantiated before
                // being discarded here.
                if (reportObj instanceof IReport && isEnabled) {
                    IReport addReport = (IReport) reportObj;
                    // The XML id, name and subsection below are applied only to SimpleReport
                    // instances; other IReport classes keep their own.
                    addReport.setContextHelp(contextHelp);
                    addReport.setReportType(reportTypeObj);

                    //For simpleReport reports, need to set some information
                    if (reportObj instanceof SimpleReport) {
                        ((SimpleReport) addReport).setId(reportId);
                        ((SimpleReport) addReport).setName(reportName);
                        ((SimpleReport) addReport).setSubsection(subSectionInt);
                    }
                    //now process the list of parameters for this report
                     IConfigurationElement[] reportElements = elementList[reportIndex].getChildren(REPORT_STRING_PARAM_ELEMENT);

                    // getChildren already filters by stringParam, so the name check inside
                    // processReportParameters always passes for these elements.
                    this.processReportParameters(addReport, reportElements);

                    //add the report to the model.
                    this.reportModel.addReport(reportTypeObj.getId(), addReport);
                }
            }
        }
    }

    /**
     * This function will process all the parameters associated with a report,
     * add them into a map which represents all the parameters found on the UI,
     * and add that to the report object.
     *
     * @param report  The IReport object
     * @param parameters  The list of the parameter elements from the report definition.
     */
    private void processReportParameters(IReport report, IConfigurationElement[] parameters) {
        // A new map per report. With a repeated paramId, the later value overwrites the earlier
        // one, and a missing paramValue is stored as null.
        HashMap<String, Object> pluginDefinedParamMap = new HashMap<String, Object>();
        //create and add all of the parameter objects to the model
        for (int paramIndex = 0; paramIndex < parameters.length; paramIndex++) {

            //process each element defined for this report
            if (parameters[paramIndex].getName().equals(REPORT_STRING_PARAM_ELEMENT)) {
                String parameterId = parameters[paramIndex].getAttribute(REPORT_PARAM_ID);
                String parameterValue = parameters[paramIndex].getAttribute(REPORT_PARAM_VALUE);
                pluginDefinedParamMap.put(parameterId, parameterValue);
            }
        }
        // Called even when the report has no parameters, with an empty map.
        report.addUIParameters(pluginDefinedParamMap);
    }

    /**
     * Pass in the bundle object and String object for class name.  Use
     * reflection to create a new object and return it to caller.
     *
     * @param localBundle The bundle from which to load the class if necessary.
     * @param className The fully qualified class name.
     *
     * @return the newly instantiated object of the specified class, or null if it could not be created.
     */
    private Object createInstanceOf(Bundle localBundle, String className) {
        Class<?> loadClass = null;
        Object instantiatedObject = null;
        try {
            // Loads through the contributing bundle, so the class only has to be visible to that
            // bundle, not to this one.
            loadClass = localBundle.loadClass(className);
        } catch (ClassNotFoundException e) {
            loadClass = null;
        }

        if (loadClass != null) {
            try {
                // Needs a no-argument constructor that is accessible from here. Only the four
                // exceptions below become null, with nothing logged; errors such as
                // ExceptionInInitializerError still propagate.
                instantiatedObject = loadClass.getDeclaredConstructor().newInstance();
            } catch (InstantiationException e) {
                instantiatedObject = null;
            } catch (IllegalAccessException e) {
                instantiatedObject = null;
            } catch (InvocationTargetException e) {
                instantiatedObject = null;
            } catch (NoSuchMethodException e) {
                instantiatedObject = null;
            }
        }
        return instantiatedObject;
    }

    /** Method to determine if the given configuration element has an
     *  activeWhen property.
     * @param element The IConfigurationElement object in question.
     * @return <code>true</code> if there is no activeWhen property for this
     *         element, or <code>false</code> if there is one and it evaluates
     *         to false.
     * @throws RuntimeException - In the case that a CoreException is thrown
     *         while evaluating the expression (not expected to occur).
     */
    private boolean isActive(final IConfigurationElement element) {
        // Does the extension element has any activeWhen tag?
        final IConfigurationElement[] children = element.getChildren(ACTIVE_WHEN);
        // Elements with no activeWhen are always active.
        if (children.length == 0) { // there are no activeWhen tags for this element
            return true;
        }

        //there is an activeWhen tag for this element, so lets test it
        try {
            // Only the first activeWhen is considered, and within it only the first test child. An
            // activeWhen with no test child makes the index below throw
            // ArrayIndexOutOfBoundsException.
            final IConfigurationElement activeWhen = children[0];
            final IConfigurationElement testElement = activeWhen.getChildren(ACTIVE_TEST)[0];
            ElementHandler elementHandler = ElementHandler.getDefault();
            ExpressionConverter converter = ExpressionConverter.getDefault();
            final Expression expression = elementHandler.create(converter, testElement);
            // Evaluated against the running workbench's current state. Later state changes don't
            // affect the model until it is read again.
            IEvaluationService evaluationService = PlatformUI.getWorkbench().getService(IEvaluationService.class);
            EvaluationResult result = expression.evaluate(evaluationService.getCurrentState());
            // FALSE and NOT_LOADED both count as inactive.
            return EvaluationResult.TRUE.equals(result);
        } catch (CoreException e) { // if there is any problem while evaluating
            // Rethrown unchecked, so one bad expression aborts the whole registry read.
            throw new RuntimeException(e);
        }
    }

    /** Get the extension array from the extension registry.
     *
     * @return list of extensions contributed to the report extension point
     */
    private IExtension[] getReportExtensions() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = registry.getExtensionPoint("com.obmenix.isxc.cannedreports", PLUGIN_EXTENSION_POINT); //$NON-NLS-1$


        // getExtensionPoint returns null if the point isn't declared in the registry, which would
        // make this line throw a NullPointerException.
        return extensionPoint.getExtensions();
    }
}
