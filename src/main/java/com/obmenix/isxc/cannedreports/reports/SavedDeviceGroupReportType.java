/*
 * Variant of the device group type for saved entries. It keeps the design, location, Excel export
 * and the save and edit handlers, but reports its own id and supplies handlers that run a saved
 * entry with its stored groups and delete it.
 */
package com.obmenix.isxc.cannedreports.reports;

import com.obmenix.isxc.cannedreports.commands.DeleteSavedReportHandler;
import com.obmenix.isxc.cannedreports.commands.RunSavedReportHandler;

import org.eclipse.core.commands.IHandler;

/**
 * Report type of the saved device group reports. It runs a saved entry without asking for groups,
 * and it can delete the entry.
 */
public class SavedDeviceGroupReportType extends DeviceGroupReportType {

    public static final String ID = "com.obmenix.isxc.cannedreports.type.saveddevicegroups"; //$NON-NLS-1$

    @Override
    public String getId() {
        // SaveReportHandler stores this id as the type id in the settings of every saved entry.
        return ID;
    }

    @Override
    public IHandler getRunReportActionHandler() {
        return new RunSavedReportHandler();
    }

    @Override
    public IHandler getDeleteActionHandler() {
        return new DeleteSavedReportHandler();
    }

}
