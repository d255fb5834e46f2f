package com.obmenix.isxc.centralstub;

import com.obmenix.isxc.device.model.group.IDeviceGroupModelListener;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the central server's device group service. The tree is built once from the
 * "root", "unassigned" and "group" records of the data file and never changes, so registered
 * listeners are kept but never called.
 */
public class StubDeviceGroupService implements IDeviceGroupService {

    private static final String ROOT = "root"; //$NON-NLS-1$

    private static final String UNASSIGNED = "unassigned"; //$NON-NLS-1$

    private static final String GROUP = "group"; //$NON-NLS-1$

    private final List<DeviceGroup> groups = new ArrayList<>();

    /** Parent id by group id; the root has none. */
    private final Map<String, String> parentIds = new HashMap<>();

    private final List<IDeviceGroupModelListener> listeners = new CopyOnWriteArrayList<>();

    private DeviceGroup root;

    /**
     * @param records the data file's records, each split into fields
     *            (kind|id|label|parent id)
     */
    public StubDeviceGroupService(List<String[]> records) {
        for (String[] record : records) {
            String kind = record[0];
            if (ROOT.equals(kind) || UNASSIGNED.equals(kind) || GROUP.equals(kind)) {
                DeviceGroup group = new DeviceGroup(record[1], record[2], UNASSIGNED.equals(kind));
                groups.add(group);
                if (ROOT.equals(kind)) {
                    root = group;
                } else {
                    parentIds.put(group.getId(), record[3]);
                }
            }
        }
    }

    public DeviceGroup getRoot() {
        return root;
    }

    public List<DeviceGroup> getChildGroups(DeviceGroup group) {
        List<DeviceGroup> children = new ArrayList<>();
        for (DeviceGroup candidate : groups) {
            if (group.getId().equals(parentIds.get(candidate.getId()))) {
                children.add(candidate);
            }
        }
        return children;
    }

    public boolean isRoot(DeviceGroup group) {
        return group != null && root != null && root.getId().equals(group.getId());
    }

    public void addDeviceGroupModelListener(IDeviceGroupModelListener listener) {
        listeners.add(listener);
    }

    public void removeDeviceGroupModelListener(IDeviceGroupModelListener listener) {
        listeners.remove(listener);
    }
}
