/*
 * Simple report that always answers true when asked whether it can be saved or edited.
 */
package com.obmenix.isxc.cannedreports.reports;

/**
 * A device group report that the user can edit and save.
 */
public class DeviceGroupReport extends SimpleReport {

    @Override
    public boolean isSaveable() {
        return true;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

}
