/*
 * Supplies the bundle's UI strings as public static String fields that NLS fills from the messages
 * properties bundle named by BUNDLE_NAME. Fields are filled when the class is first loaded, so
 * callers read them directly with no setup call.
 */
package com.obmenix.isxc.cannedreports;

import org.eclipse.osgi.util.NLS;

/**
 * Class providing access to UI resource strings contained in the messages.properties file for the cannedreports bundle.
 */
public final class Messages extends NLS {
    // the resource bundle id to be used to retrieve UI messages.
    private static final String BUNDLE_NAME = "com.obmenix.isxc.cannedreports.messages"; //$NON-NLS-1$


    /**
     * Each field name here is the lookup key, so renaming a field means renaming the same key in
     * the properties file, and adding a message needs both a new field and a matching key. Fields
     * are public and non-final because NLS assigns them by reflection.
     */
    public static String noPrinterDefinedMessage;
    public static String printReportTooltip;
    public static String availableReportsSectionTitle;
    public static String generateReportButton;
    public static String chooseReportTitle;
    public static String errorTitle;
    public static String errorOpeningReportMessage;
    public static String exportErrorMessage;
    public static String errorExportingReportMessage;
    public static String errorSavingReportMessage;
    public static String errorEditingReportMessage;
    public static String exportingReportMessage;
    public static String exportToHtmlLabel;
    public static String exportToPDFLabel;
    public static String exportLabel;
    public static String goToFirstPageTooltip;
    public static String goToLastPageTooltip;
    public static String goToNextPageTooltip;
    public static String goToPreviousPageTooltip;
    public static String loadingReports;
    public static String exportToExcelLabel;
    public static String exportToCsvLabel;
    public static String saveReportTitle;
    public static String enterReportNameLabel;
    public static String saveReportLabel;
    public static String editReportLabel;
    public static String deleteReportLabel;
    public static String confirmOverwriteFileMessage;
    public static String confirmationDialogTitle;
    public static String printingReportMessage;
    public static String printerError;
    public static String printerErrorMessage;
    public static String printMenuLabel;
    public static String printLabel;
    public static String printTooltip;
    public static String printDefaultLabel;
    public static String printDefaultTooltip;
    public static String renderingReport;
    public static String chooseDevicesTitle;
    public static String chooseDevicesDescription;
    public static String deviceGroupColLabel;
    public static String allDevices;
    public static String selectDeselectAllLabel;
    public static String reportHomeDescription;
    public static String reportViewTitle;
    public static String gatheringDataReportMessage;
    public static String gettingReportDesignMessage;
    public static String generatingReport;
    public static String savedReportsCategoryLabel;

    /**
     * Static initializer for this Messages class.
     */
    static {
        // NLS.initializeMessages loads the properties bundle and assigns each public static String
        // field the value stored under its own name. Because this runs in the static initializer,
        // the first access to any field triggers the load.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private ctor hides default public ctor from utility class.
     */
    private Messages() {
    }
}
