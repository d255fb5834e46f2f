/*
 * Shows the device group hierarchy as a checked tree under a single root item, and turns the fully
 * checked groups into a report parameter. The constructor gets the group service from the
 * workbench, listens for group changes and builds the tree. Its content comes from the service's
 * child groups. Each add, remove or update callback rebuilds the tree input on the UI thread. A
 * check box under the tree checks or clears the whole tree from the root, and tree check changes
 * set that box to match the root. getParameters walks the tree from its first item and collects
 * the ids of checked, non-grayed groups.
 */
package com.obmenix.isxc.cannedreports.dialogs.composites;

import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.device.model.group.IDeviceGroupModelListener;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.widgetutils.IsxcContainerCheckedTreeViewer;
import com.obmenix.varlib.model.devices.DeviceGroup;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

public class ChooseGroupsComposite extends Composite
	implements IDeviceGroupModelListener
{
	private IsxcContainerCheckedTreeViewer groupViewer;
	
	/**
	 * Supplies the root, the child groups and the root test, and is also the source of the change
	 * callbacks.
	 */
	private final IDeviceGroupService deviceGroupModel;
	
	/**
	 * Replaced with a fresh id list on each getParameters call.
	 */
	private List<String> theGroupIds = new ArrayList<String>();
	
	/**
	 * Each getParameters call appends one more map here, and nothing in this class clears it.
	 */
	private final List<Map> theParameters = new ArrayList<Map>();
	private Button selectAllButton;
	private static final String GROUP_PARAM = "groupparam";
	
	/**
	 * Kept in a field so dispose can remove the same instance that createControls added.
	 */
	private final SelectAllSelectionListener selectAllSelectionListener = new SelectAllSelectionListener();

	public ChooseGroupsComposite(final Composite parent)
	{
		super(parent, 4);
		this.deviceGroupModel = PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
		// Registered here and removed when the composite is disposed, also when SWT disposes it
		// with its shell, which does not call dispose(). Without that removal the service would
		// keep calling back into a disposed composite.
		deviceGroupModel.addDeviceGroupModelListener(this);
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				deviceGroupModel.removeDeviceGroupModelListener(ChooseGroupsComposite.this);
			}
		});
		createControls();
	}

	private void createControls()
	{
		Composite comp = new Composite(this, SWT.NONE);
		comp.setLayout(new GridLayout(1, false));
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		groupViewer = new IsxcContainerCheckedTreeViewer(comp, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gd2 = new GridData(SWT.FILL, SWT.FILL, true, true);
		groupViewer.getTree().setLayoutData(gd2);
		groupViewer.getTree().setLayout(new GridLayout());

		groupViewer.setContentProvider(new GroupListContentProvider());
		
		// The unassigned group sorts ahead of the others. If e1 is unassigned it wins even when e2
		// is too. Other groups are compared by locale collation of their lower-cased labels, so
		// "beta" and "Alpha" compare as "beta" and "alpha", and Alpha comes first.
		groupViewer.setComparator(new ViewerComparator() {
			public int compare(Viewer viewer, Object e1, Object e2) {
				if (e1 instanceof DeviceGroup)
					if (((DeviceGroup) e1).isUnassigned()) return -1;
				if (e2 instanceof DeviceGroup)
					if (((DeviceGroup) e2).isUnassigned()) return 1;
				return Collator.getInstance().compare(((DeviceGroup) e1).getLabel().toLowerCase(), ((DeviceGroup) e2).getLabel().toLowerCase());
			}
		});
		
		groupViewer.getTree().setHeaderVisible(true);
		groupViewer.getTree().setVisible(true);
		setupColumns(groupViewer);
		
		// The input is a one-element array holding the root. The content provider returns that
		// array as the top-level elements, so the root is the only top-level item, which is why
		// getItem(0) stands for the root throughout.
		groupViewer.setInput(new Object[] { deviceGroupModel.getRoot() });
		groupViewer.expandAll();
		// Starts with the whole tree checked from the root, which matches the box being set to
		// selected below.
		groupViewer.selectAll(groupViewer.getTree().getItem(0), true);
		groupViewer.getTree().setSelection(groupViewer.getTree().getItem(0));
		groupViewer.addCheckStateListener(
				new ICheckStateListener()
				{
					@Override
					public void checkStateChanged(CheckStateChangedEvent event)
					{
						// The box shows selected only while the root item is checked and not
						// grayed.
						selectAllButton.setSelection(groupViewer.getTree().getItem(0).getChecked() && !groupViewer.getTree().getItem(0).getGrayed());
					}
				});
		
		// The box is created after the tree in the same one-column grid, so it sits below the
		// tree.
		selectAllButton = new Button(comp, SWT.CHECK);
		selectAllButton.setText(Messages.selectDeselectAllLabel);
		GridData data4 = new GridData();
		data4.horizontalSpan = 2;
		selectAllButton.setLayoutData(data4);
		selectAllButton.setSelection(true);
		selectAllButton.addSelectionListener(selectAllSelectionListener);
    }
	
	@Override
	public void dispose() {
		// Setting groupViewer to null makes any refresh still queued by updateGroupViewer skip its
		// work.
		this.deviceGroupModel.removeDeviceGroupModelListener(this);
		this.groupViewer = null;
		if (selectAllButton != null)
		{
			this.selectAllButton.removeSelectionListener(selectAllSelectionListener);
		}
		super.dispose();
	}
	
	@Override
	public void deviceGroupAdded(DeviceGroup group) {
		updateGroupViewer();
	}

	@Override
	public void deviceGroupRemoved(DeviceGroup group) {
		updateGroupViewer();
	}

	@Override
	public void deviceGroupUpdated(DeviceGroup group, Collection<String> devicesAdded, Collection<String> devicesRemoved) {
		updateGroupViewer();
	}
	
	private void updateGroupViewer() {
		// The rebuild runs later on the UI thread, and by then the composite may be disposed, so
		// the viewer is checked for null and for a disposed control first.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (groupViewer != null) {
					if (groupViewer.getControl() != null && !groupViewer.getControl().isDisposed()) {
						groupViewer.setContentProvider(new GroupListContentProvider());
						groupViewer.setInput(new Object[] { deviceGroupModel.getRoot() });
						groupViewer.expandAll();
						// After the rebuild the root element is selected.
						groupViewer.setSelection(new StructuredSelection(deviceGroupModel.getRoot()));
					}
				}
			}

		});
	}
	
	/**
	 * Titles and label providers are parallel arrays indexed together, so a new column needs an
	 * entry at the same index in both. Each column is 200 pixels wide.
	 */
	private void setupColumns(TreeViewer viewer) {
		
		String titles[] = new String[] {Messages.deviceGroupColLabel };
		
		ColumnLabelProvider clps[] = new ColumnLabelProvider[] { new DeviceGroupLabelProvider() }; 
		
		for (int i = 0; i < clps.length; ++i) {			
			String title = titles[i];
			TreeViewerColumn tvc = new TreeViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(clps[i]);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(200);
		}
	}
	
	/**
	 * Gather the groups from the root node and all children nodes 
	 */
	private List<String> gatherSelectedChildren(TreeItem node, List<String> id_list, boolean is_root)
	{
		// The root is tested only on the top call. Deeper calls pass false because each child is
		// already tested in its parent's loop, so every item is added at most once. Example: a
		// grayed root with a checked child A, and an unchecked child B whose child C is checked,
		// yields [A, C] in depth-first order.
		if (is_root && node.getChecked() && !node.getGrayed() && node.getData() instanceof DeviceGroup)
		{
			DeviceGroup group = (DeviceGroup) node.getData();
			id_list.add(group.getId());
		}
		
		for (final TreeItem item: node.getItems())
		{
			if (item.getChecked() && !item.getGrayed() && item.getData() instanceof DeviceGroup)
			{
				DeviceGroup group = (DeviceGroup) item.getData();
				id_list.add(group.getId());
			}
			gatherSelectedChildren(item, id_list, false);
		}
		return id_list;
	}
	
	/**
	 * Gets the selected group parameter for the canned report
	 */
	private List<String> getGroupListParameter() 
	{
		List<String> selectedGroupIds = new ArrayList<String>();
		// Starts from the first tree item, which is the root.
		selectedGroupIds = gatherSelectedChildren(groupViewer.getTree().getItem(0), selectedGroupIds, true);
		return selectedGroupIds;
	}
	
	/**
	 * Wraps the checked group ids in a map under GROUP_PARAM, appends it to the shared list and
	 * returns that list.
	 */
	public List<Map> getParameters() 
	{
		// get the selected groups in the dialog
		theGroupIds = getGroupListParameter();
		
		Map<String, List<String>> groupParam = new HashMap<String, List<String>>();
		groupParam.put(GROUP_PARAM, theGroupIds);
		theParameters.add(groupParam);
		return theParameters;
	}

	/**
	 * An array input is returned as is to form the top level. A group's children come from the
	 * service, and hasChildren is derived from getChildren, so it queries the service too.
	 */
	private class GroupListContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof DeviceGroup) {
				List<DeviceGroup> groupList = deviceGroupModel.getChildGroups((DeviceGroup)parentElement);
				// Returns null rather than an empty array for a leaf, because hasChildren tests
				// for null.
				return ((groupList.isEmpty() ? null : groupList.toArray()));
			} else if (parentElement instanceof Object[]) {
				return (Object[]) parentElement;
			}
			return null;
		}
		
		@Override
		public Object getParent(Object element) {
			return null;
		}
		@Override
		public boolean hasChildren(Object element) {			
			return (getChildren(element)!=null ? true:false);
		}		
		@Override
		public Object[] getElements(Object inputElement) {			
			return getChildren(inputElement);
		}
		@Override
		public void dispose() {
			return;
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			return;
		}
	}
	
	/**
	 * The root group is shown with the all-devices message and other groups with their own label.
	 * Any other element gets null.
	 */
	public class DeviceGroupLabelProvider extends ColumnLabelProvider {
				
		public String getText(Object element) {
			String result = null;
			if (element instanceof DeviceGroup) {
				DeviceGroup group = (DeviceGroup)element;
				if (deviceGroupModel.isRoot(group))
					result = Messages.allDevices;
				else
					result = group.getLabel();
			} 
			return result;
		}

	}

	/**
	 * Applies the box's new state to the whole tree, starting at the root item.
	 */
	private class SelectAllSelectionListener extends SelectionAdapter
	{
		@Override
		public void widgetSelected(SelectionEvent e)
		{
				groupViewer.selectAll(groupViewer.getTree().getItem(0), selectAllButton.getSelection());
		}
	}
	
}
