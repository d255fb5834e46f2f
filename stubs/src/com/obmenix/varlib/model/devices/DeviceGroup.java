package com.obmenix.varlib.model.devices;

/**
 * Stands in for the central server's device group: an id, a display label and whether it is the
 * group of unassigned devices.
 */
public class DeviceGroup {

    private final String id;

    private final String label;

    private final boolean unassigned;

    public DeviceGroup(String id, String label, boolean unassigned) {
        this.id = id;
        this.label = label;
        this.unassigned = unassigned;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isUnassigned() {
        return unassigned;
    }
}
