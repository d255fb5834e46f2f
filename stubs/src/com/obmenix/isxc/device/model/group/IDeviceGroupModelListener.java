package com.obmenix.isxc.device.model.group;

import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.Collection;

/**
 * Stands in for the central server's listener on changes to the device group tree.
 */
public interface IDeviceGroupModelListener {

    void deviceGroupAdded(DeviceGroup group);

    void deviceGroupRemoved(DeviceGroup group);

    /**
     * @param devicesAdded ids of the devices added to the group
     * @param devicesRemoved ids of the devices removed from the group
     */
    void deviceGroupUpdated(DeviceGroup group, Collection<String> devicesAdded,
                            Collection<String> devicesRemoved);
}
