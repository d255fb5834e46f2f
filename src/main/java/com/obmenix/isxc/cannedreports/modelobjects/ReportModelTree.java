package com.obmenix.isxc.cannedreports.modelobjects;

import com.obmenix.isxc.cannedreports.reports.IReport;
import com.obmenix.isxc.cannedreports.reports.IReportCategory;
import com.obmenix.isxc.cannedreports.reports.IReportType;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A class that abstracts the data from the central communications manager and
 * organizes is into a category/type/report structure, and supports for
 * recursive searching and sub node iteration.
 */
public class ReportModelTree {

    /**
     * Private internal class for comparing reports for sorting
     */
    private static class ReportComparator implements Comparator<IReport> {

        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare(final IReport o1, final IReport o2) {
            // A Collator for the default locale is used, so names sort by locale rules rather than
            // by raw character codes.
            return Collator.getInstance().compare(o1.getName(), o2.getName());
        }

    }

    /**
     * Private internal class for comparing report categories for sorting
     */
    private static class CategoryComparator implements
            Comparator<IReportCategory> {

        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare(final IReportCategory o1, final IReportCategory o2) {
            // Same locale-aware ordering as the report comparator, applied to category names.
            return Collator.getInstance().compare(o1.getReportCategoryName(),
                    o2.getReportCategoryName());
        }

    }

    private final ReportModelTreeRootNode rootNode;
    /**
     * The saved branch is not a child of the root, so the category, type and report lists never
     * include saved types.
     */
    private final ReportModelTreeSavedNode savedReportsNode;

    private final CategoryComparator categoryComparator;
    private final ReportComparator reportComparator;

    /**
     * Constructor
     */
    public ReportModelTree() {
        rootNode = new ReportModelTreeRootNode();
        savedReportsNode = new ReportModelTreeSavedNode();
        categoryComparator = new CategoryComparator();
        reportComparator = new ReportComparator();
    }

    /**
     * Get the root node.
     * 
     * @return root node.
     */
    public IReportModelNode getRootNode() {
        return rootNode;
    }

    /**
     * Add a category node.
     * 
     * @param id
     *            String - the category ID
     * @param categoryObj
     *            IReportCategory - the category object for the category node.
     */
    public void addCategory(final String id,
            final IReportCategory categoryObj) {
        // The category node's parent is the root's ID; a second category with the same ID replaces
        // the first.
        rootNode.addChildNode(new CategoryNode(rootNode.getId(), id,
                categoryObj));
    }

    /**
     * Add a report type node.
     * 
     * @param categoryId
     *            String - the report category ID
     * @param typeObj
     *            IReportType - the report type object
     */
    public void addType(final String categoryId,
            final IReportType typeObj) {
        // The category must already have been added with addCategory, because a missing ID gives
        // null here.
        final CategoryNode category =
                (CategoryNode) rootNode.getChildren().get(categoryId);
        category.addChildNode(new TypeNode(categoryId, typeObj.getId(), typeObj));
    }

    /**
     * Add a report node.
     * 
     * @param typeId
     *            String - the report type ID
     * @param report
     *            IReport - the report
     */
    public void addReport(final String typeId, final IReport report) {
        // A missing type makes the call do nothing, without any error.
        final TypeNode type = (TypeNode) getNode(typeId, rootNode);
        // The duplicate check spans the whole tree, not just this type, so an existing ID blocks
        // the add.
        if ((type != null) && (!doesNodeExist(report.getId()))) {
            type.addChildNode(new ReportNode(typeId, report.getId(), report));
        }
    }

    /**
     * Add a saved type/report node.
     * 
     * @param typeObj
     *            IReportType - the report type object
     * @param isDefault
     *            boolean - <code>true</code> if is is the default
     */
    public void addSavedReportType(final IReportType typeObj,
            final boolean isDefault) {
        // Saved types hang under the saved node, which getNode from the root never reaches.
        final TypeNode newSavedType = new TypeNode(savedReportsNode.getId(),
                typeObj.getId(), typeObj);
        savedReportsNode.addChildNode(newSavedType);

        // A later default replaces an earlier one; no call clears the default.
        if (isDefault) {
            savedReportsNode.setDefaultId(typeObj.getId());
        }
    }

    /**
     * Get the default saved report type.
     * 
     * @return the default saved report type ID
     */
    public String getDefaultSavedReportType() {
        return savedReportsNode.getDefaultId();
    }

    /**
     * Replace a report node (basically just add it overwriting the old one) based on report ID
     * @param typeId String the report type ID
     * @param report IReport the report
     */
    public void updateReport(final String typeId, final IReport report) {
        final TypeNode type = (TypeNode) getNode(typeId, rootNode);
        // This only replaces a report whose ID already exists somewhere under the root; an unknown
        // report is not added.
        if ((type != null) && doesNodeExist(report.getId())) {
            // The old node goes first, so a report that moves to another type is not left under
            // its former type as well.
            removeReport(report.getId());
            type.addChildNode(new ReportNode(typeId, report.getId(), report));
        }
    }

    /**
     * Remove a report node based on the ID, or do nothing if the node is not found
     * @param reportId String the report ID
     */
    public void removeReport(final String reportId) {
        final IReportModelNode report = getNode(reportId, rootNode);
        if (report != null) {
            // The parent is found again by its stored ID, because nodes hold no reference to their
            // parent.
            String parentId = report.getParentId();
            final IReportModelNode parent = getNode(parentId, rootNode);
            parent.getChildren().remove(reportId);
        }
    }

    /**
     * Return a list of all categories sorted
     * 
     * @return List&lt;IReportCategory>
     */
    public List<IReportCategory> getAllCategoriesList() {
        List<IReportCategory> categories = new ArrayList<IReportCategory>();
        // Root children are always category nodes, so the cast to IReportCategory holds.
        for (String id : rootNode.getChildren().keySet()) {
            categories.add((IReportCategory) rootNode.getChildren().get(id)
                    .getElement());
        }
        Collections.sort(categories, categoryComparator);
        return categories;
    }

    /**
     * Return a map of all known report types using type ID
     * @return Map&lt;sring, IReportType
     */
    public Map<String, IReportType> getAllTypes() {
        final Map<String, IReportType> types =
                new HashMap<String, IReportType>();
        // Only nodes under the root are scanned, so saved report types are not included.
        for (IReportModelNode node : getListOfAllSubNodes(rootNode)) {
            if (node instanceof TypeNode) {
                types.put(node.getId(), (IReportType) node.getElement());
            }
        }
        return types;
    }

    /**
     * Return a map of all known reports using report ID
     * @return Map&lt;String, IReport>... map of reports using report ID pointing to report objects 
     */
    public Map<String, IReport> getAllReports() {
        final Map<String, IReport> reports =
                new HashMap<String, IReport>();
        final List<IReportModelNode> allNodeList = getListOfAllSubNodes(rootNode);
        for (IReportModelNode node : allNodeList) {
            if (node instanceof ReportNode) {
                reports.put(node.getId(), (IReport) node.getElement());
            }
        }
        return reports;
    }

    /**
     * Iterate through all report nodes for a category node and return all the reports found.
     * @param categoryId String = the category node ID
     * @return Map&lt;String, IReport
     */
    public Map<String, IReport> getReportsByCategory(final String categoryId) {
        final Map<String, IReport> reports =
                new HashMap<String, IReport>();
        // An unknown category ID gives null from getNode, which gives no nodes to scan.
        for (IReportModelNode node : getListOfAllSubNodes(getNode(categoryId, rootNode))) {
            if (node instanceof ReportNode) {
                final IReport report = (IReport) node.getElement();
                reports.put(node.getId(), report);
            }
        }
        return reports;
    }

    /**
     * Iterate through the report nodes for a category and return a sorted list.
     * @param categoryId String category ID
     * @return List&lt;IReport> sorted list
     */
    public List<IReport> getReportListByCategory(final String categoryId) {
        final List<IReport> reports =
                new ArrayList<IReport>();
        for (IReportModelNode node : getListOfAllSubNodes(getNode(categoryId, rootNode))) {
            if (node instanceof ReportNode) {
                final IReport report = (IReport) node.getElement();
                reports.add(report);
            }
        }

        // Sorted by report name using the locale collator.
        Collections.sort(reports, reportComparator);
        return reports;
    }

    /**
     * Return a list of all the nodes under the parent node.
     * @param parentNode IReportModelNode
     * @return List&lt;IReportModelNode>
     */
    private List<IReportModelNode> getListOfAllSubNodes(final IReportModelNode parentNode) {
        final Map<String, IReportModelNode> nodeMap =
                new HashMap<String, IReportModelNode>();
        // The starting node itself is left out; only its descendants are collected. A null node,
        // such as an unknown category, has none.
        if (parentNode != null) {
            addSubNodesToMap(parentNode, nodeMap, false);
        }
        // Collected through a map keyed by ID, so nodes sharing an ID appear once, and the list
        // order is not defined.
        return new ArrayList<IReportModelNode>(nodeMap.values());
    }

    /**
     * Add all the subnodes for the parent node to the node map, recursively.
     * @param parent IReportModelNode - the parent node
     * @param nodeMap Map&lt;String, IReportModelNode> map that links ID to node
     * @param includeParent boolean - <code>true</code> = should the parent node also be added.
     */
    private void addSubNodesToMap(final IReportModelNode parent,
            final Map<String, IReportModelNode> nodeMap,
            final boolean includeParent) {
        // Every recursive call passes true, so only the top-level node is skipped.
        if (includeParent) {
            nodeMap.put(parent.getId(), parent);
        }
        for (String childId : parent.getChildren().keySet()) {
            addSubNodesToMap(parent.getChildren().get(childId), nodeMap, true);
        }
    }

    /**
     * Return the first node found that matches the ID argument, or <code>null</code> if none found.
     * @param id String - the search ID 
     * @param startingNode IReportModelNode - the node to start searching under
     * @return IReportModelNode first node found, or <code>null</code>
     */
    private IReportModelNode getNode(final String id,
            final IReportModelNode startingNode) {
        // The root is never a match, even when its own ID is searched for.
        if ((!startingNode.isRoot()) && startingNode.getId().equals(id)) {
            return startingNode;
        }
        // Child maps are HashMaps, so when IDs repeat, which match comes first is not defined.
        for (IReportModelNode subNode : startingNode.getChildren().values()) {
            IReportModelNode foundNode = getNode(id, subNode);
            if (null != foundNode) {
                return foundNode;
            }
        }
        return null;
    }

    /**
     * Return the object represented by the first node found that matches the ID argument, or <code>null</code> if none found.
     * @param id String - the search ID 
     * @param isSaved boolean - <code>true</code> = search only saved reports
     * @return Object the element of the first node found, or <code>null</code>
     */
    public Object getNodeObject(final String id, final Boolean isSaved) {
        Object returnObj = null;
        // A null or empty ID returns null without searching.
        if ((id != null) && (!id.isEmpty())) {
            IReportModelNode node = null;
            if (!isSaved) {
                node = getNode(id, rootNode);
            } else {
                // The saved node is not marked as root, so searching its own ID returns the saved
                // category.
                node = getNode(id, savedReportsNode);
            }
            if (node != null) {
                returnObj = node.getElement();
            }
        }
        return returnObj;
    }

    /**
     * Return <code>true</code> if a node exists for the input ID
     * @param id String - node ID
     * @return boolean - <code>true</code> if a node was found
     */
    private boolean doesNodeExist(final String id) {
        if (null == getNode(id, rootNode)) {
            return false;
        }
        return true;
    }

    /**
     * Sort a map of reports and return a new sorted map that is keyed the same as the unsorted map.
     * @param unsortedMap Map&lt;String, IReport> unsorted map
     * @return Map&lt;String, IReport> sorted map using same IDs but different order
     */
    public Map<String, IReport> getSortedReportMap(
            final Map<String, IReport> unsortedMap) {
        /*
         * Sort the canned reports alphabetically by the report's name.
         * Sort the report nodes by report's name so they print alphabetically
         */
        final Map<String, IReport> sortedReports =
                new LinkedHashMap<String, IReport>();
        
        //find map from report name to the ids of the reports with that name
        final Map<String, List<Object>> reportNameMap =
                new LinkedHashMap<String, List<Object>>();
        
        final Object[] unsortedKeys = unsortedMap.keySet().toArray();
        for (int i = 0; i < unsortedKeys.length; i++) {
            // Keyed by report name; reports that share a name are all kept under it.
            reportNameMap.computeIfAbsent((unsortedMap.get(unsortedKeys[i])).getName(),
                    name -> new ArrayList<Object>()).add(unsortedKeys[i]);
        }

        // Sort the report names
        final Object[] nameKeys = reportNameMap.keySet().toArray();
        // Locale collator order, as in the comparators above, so "alpha" sorts before "Zeta". A
        // null name makes this sort throw.
        Arrays.sort(nameKeys, Collator.getInstance());

        // Create a new sorted map
        for (int i = 0; i < nameKeys.length; i++) {
              //get the report ids from report name map
              for (final Object reportId : reportNameMap.get(nameKeys[i])) {
                  //get report object from original unsorted map
                  sortedReports.put((String) reportId, unsortedMap.get(reportId));
              }
        }

        return sortedReports;
    }

}
