package com.obmenix.isxc.device.model.group;

import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.List;

/**
 * Stands in for the central server's device group service: the tree of device groups under one
 * root, obtained as a workbench service.
 */
public interface IDeviceGroupService {

    DeviceGroup getRoot();

    /**
     * @return the direct children of the group, empty when it has none
     */
    List<DeviceGroup> getChildGroups(DeviceGroup group);

    boolean isRoot(DeviceGroup group);

    void addDeviceGroupModelListener(IDeviceGroupModelListener listener);

    void removeDeviceGroupModelListener(IDeviceGroupModelListener listener);
}
