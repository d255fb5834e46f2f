package com.obmenix.isxc.cannedreports;

/**
 * Defines constants for registered context help ids.
 */
public final class HelpConstants {
    /**
     * The ReportView help context ID.
     */
    public static final String REPORT_VIEW_HELP_ID =
            "com.obmenix.isxc.cannedreports.ReportViewContextId"; //$NON-NLS-1$

    /**
     * The AvailableReportsView help context ID.
     */
    public static final String AVAILABLE_REPORTS_VIEW_HELP_ID =
            "com.obmenix.isxc.cannedreports.AvailableReportsViewContextId"; //$NON-NLS-1$

    /**
     * The ChooseDeviceGroups dialog help context ID.
     */
    public static final String CHOOSE_DEVICE_GROUPS_HELP_ID =
            "com.obmenix.isxc.cannedreports.ChooseDeviceGroupsContextId"; //$NON-NLS-1$

    // Hide constructor for utility class.
    private HelpConstants() {
    }
}
