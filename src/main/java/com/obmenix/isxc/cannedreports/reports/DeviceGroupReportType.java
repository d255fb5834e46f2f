/*
 * Describes the device group report for the report framework: its type id, its BIRT design path,
 * the bundle the design is loaded from, Excel as an added export option, and new save and edit
 * handlers on every request.
 */
package com.obmenix.isxc.cannedreports.reports;

import com.obmenix.isxc.cannedreports.commands.EditReportHandler;
import com.obmenix.isxc.cannedreports.commands.SaveReportHandler;

import org.eclipse.core.commands.IHandler;

/**
 * Report type of the device group reports. Its design lists the chosen groups, one per page, and
 * it can also be exported to Excel.
 */
public class DeviceGroupReportType extends AbstractBirtReportType {

    public static final String ID = "com.obmenix.isxc.cannedreports.type.devicegroups"; //$NON-NLS-1$

    /**
     * UI parameter holding the chosen group ids as a List of String.
     */
    public static final String GROUP_PARAM = "groupparam"; //$NON-NLS-1$

    private static final String REPORT_DESIGN = "reports/devicegroups.rptdesign"; //$NON-NLS-1$

    /**
     * Same value as the plug-in id, naming the bundle that holds the design.
     */
    private static final String REPORT_LOCATION = "com.obmenix.isxc.cannedreports"; //$NON-NLS-1$

    public DeviceGroupReportType() {
        // Adds Excel to the export options the base class keeps; subclasses that use this
        // constructor get it too.
        getExportOptions().add(ExportOptions.EXCEL);
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getReportDesign() {
        return REPORT_DESIGN;
    }

    @Override
    public String getReportLocation() {
        return REPORT_LOCATION;
    }

    @Override
    public IHandler getSaveActionHandler() {
        // A new handler on each call, so callers never share handler state.
        return new SaveReportHandler();
    }

    @Override
    public IHandler getEditActionHandler() {
        return new EditReportHandler();
    }

}
