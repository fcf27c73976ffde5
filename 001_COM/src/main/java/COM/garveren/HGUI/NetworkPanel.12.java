package COM.garveren.HGUI;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

/**
 * Desktop pane that shows the nodes and links of one network. It keeps the node and link lists and
 * the current selection, and listens for mouse clicks, drags and wheel events on itself.
 */
public class NetworkPanel extends JDesktopPane implements MouseListener, MouseMotionListener, MouseWheelListener {


    protected GarverenNetworkFrame projectFrame = null;
    public ListOfNodes nodeList = new ListOfNodes();
    protected ListOfSelectedNodes selectedNodes = new ListOfSelectedNodes();
    /**
     * selectedLinks holds links taken from linkList; a link is also marked through select() when
     * it is added.
     */
    protected LinkedList<Link> linkList = new LinkedList<Link>(), selectedLinks = new LinkedList<Link>();

    protected Dimension grid = new Dimension();
    /**
     * Grid spacing in panel pixels, that is, grid scaled by scaleFactor (grid 10 at scale 1.5
     * gives 15.0).
     */
    protected double gridWidth,gridHeight;
    protected boolean snapToGrid, showGrid;
    protected double scaleFactor=1.0;

    private boolean showTables=false;

    protected int nodeWidth=0, nodeHeight=0;
    /**
     * One-shot request: readNodeAttributes resizes every node while this is set and then clears
     * it.
     */
    protected boolean updateNodeSize=false;
    protected static final Font DEFAULT_FONT = new Font(
            GarverenGUIConstants.defaultFont.getName(),
            Font.PLAIN,
            (int)12
    );


    /**
     * @return the distinct classes of which the instance nodes are instances
     */
    protected LinkedList<COM.garveren.HAPI.Class> getInstanceNets() {
        // contains() keeps each class once, in the order its first instance node appears.
        LinkedList<COM.garveren.HAPI.Class> nets = new LinkedList<>();
        for (Node node : getInstanceNodes()) {
            final InstanceNode instance = (InstanceNode) node;
            if (!nets.contains(instance.instanceOf)) nets.add(instance.instanceOf);
        }
        return nets;
    }

    protected void readAttributes() {
        // Domain attributes are read first because node size, font and scale come from them. The
        // box returned covers the node extents before the nodes are updated.
        Rectangle box = readDomainAttributes();
        readNodeAttributes();
        // Adding the new extents repaints both where the nodes were and where they are now.
        box.add(computeBoundingBox());
        repaintRectangle(box);
    }

    /**
     * Reads the grid settings of the domain.
     * @return the area that must be repainted
     */
    protected Rectangle readDomainAttributes() {
        Dimension newGrid = new Dimension();
        Rectangle box = new Rectangle();
        boolean snap;
        boolean show;
        try {
            // Must run before the group attributes are used, so that older files are converted to
            // one attribute per group.
            convertGroupFormat();
            DomainAttributes.set(this);
            setNodeSize();
            // A missing attribute makes parseInt or equals throw. The catch below then returns an
            // empty box and leaves grid, showGrid and snapToGrid unchanged.
            newGrid.width = Integer.parseInt(getHome().getAttribute("HR_Grid_X"));
            gridWidth = scaleFactor * newGrid.width;
            newGrid.height = Integer.parseInt(getHome().getAttribute("HR_Grid_Y"));
            gridHeight = scaleFactor * newGrid.height;
            snap = getHome().getAttribute("HR_Grid_GridSnap").equals("1");
            show = getHome().getAttribute("HR_Grid_GridShow").equals("1");
            setScaleFactor();
            updateBackground();
        } catch (Exception e) {
            new GarverenGUIError(e);
            return box;
        }
        box.setBounds(computeBoundingBox());
        // A changed grid affects the whole panel
        if (showGrid != show || !grid.equals(newGrid)) {
            box.setBounds(0, 0, getWidth(), getHeight());
        }
        // The old grid values are overwritten only after the comparison above has used them.
        grid.setSize(newGrid);
        showGrid = show;
        snapToGrid = snap;
        return box;
    }

    protected void readNodeAttributes() {
        Font font = getNodeFont();
        setNodeSize();
        int sizeErrors = 0;
        for (Node node : nodeList) {
            try {
                node.setSpecialSize();
                Dimension interfaceSize = null;
                if (node instanceof InstanceNode) {
                    if (node.getAPINode().getAttribute("HR_CustomInputInterfaceNodeSize0") != null
                            || node.getAPINode().getAttribute("HR_CustomOutputInterfaceNodeSize0") != null) {
                        ((InstanceNode) node)
                                .setInterfaceOrdering(node.getAPINode().getAttribute("HR_Input_Order"), true);
                        ((InstanceNode) node)
                                .setInterfaceOrdering(node.getAPINode().getAttribute("HR_Output_Order"), false);
                        // Nodes with custom interface sizes skip updateSize, setFont and getGroup
                        // below.
                        continue;
                    }
                    String size = node.getAPINode().getAttribute("HR_InterfaceNode_size");
                    if (size != null) {
                        // Format: "width,height"
                        try {
                            int comma = size.indexOf(",");
                            // A missing or leading comma leaves interfaceSize null, so "80,40"
                            // gives 80x40 but ",40" or "80" sets no size.
                            if (comma > 0) {
                                int w = Integer.parseInt(size.substring(0, comma).trim());
                                int h = Integer.parseInt(size.substring(comma + 1).trim());
                                interfaceSize = new Dimension(w, h);
                            }
                        } catch (Exception e) {
                            new GarverenGUIError(e);
                        }
                        if (interfaceSize != null) {
                            ((InstanceNode) node).setInterfaceNodeSize(interfaceSize);
                        }
                        ((InstanceNode) node)
                                .setInterfaceOrdering(node.getAPINode().getAttribute("HR_Input_Order"), true);
                        ((InstanceNode) node)
                                .setInterfaceOrdering(node.getAPINode().getAttribute("HR_Output_Order"), false);
                    }
                }
            } catch (Exception e) {
                new GarverenGUIError(e);
            }
            // Only the first failure is reported, so one bad attribute does not open a dialog for
            // every node.
            if (updateNodeSize) {
                try {
                    node.updateSize();
                } catch (Exception e) {
                    // Report only the first failure
                    if (sizeErrors++ == 0) {
                        new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_set_size_") + e.getMessage());
                    }
                }
            }
            node.setFont(font);
            node.getGroup();
        }
        // Cleared after the loop so the size update happens once per request.
        updateNodeSize = false;
        relocateLinks();
    }

    private void convertGroupFormat() throws ExceptionGarveren {
        String groupNames = getHome().getAttribute("HR_Groups_GroupNames");
        // Nothing is converted when the old names attribute is absent or blank. Because the old
        // attributes are removed at the end, a finished conversion is not repeated.
        if (groupNames==null ||  groupNames.trim().length()==0) return; // nothing to convert
        String groupColors = getHome().getAttribute("HR_Groups_GroupColors");
        if (groupColors==null) groupColors="";
        String groupCountText = getHome().getAttribute("HR_Groups_UserGroupsNo");
        // Example: count 2, names "A\tB", colors "0307" gives Group 1 "A" color 3, Group 2 "B"
        // color 7, and IDs "1,2".
        if (groupCountText==null || groupCountText.length()==0) groupCountText = "0";
        int groupCount = Integer.parseInt(groupCountText);
        int start = -1;
        int end = 0;
        int colorStartIndex=0;
        String ids = "";
        for (int i=0; i<groupCount; i++){
            end =groupNames.indexOf('\t',start+1);
            // When no further tab is found, the last name runs to the end of the string.
            if (end<0 || end>groupNames.length())end=groupNames.length();
            ids += (i + 1) +  ( (i<groupCount-1)? "," : "");
            getHome().setAttribute(
                    "HR_Group_" + (i + 1) + "_Name",
                    groupNames.substring(start + 1, end)
            );
            // Each color is two decimal digits at position 2*i. A colors string shorter than
            // 2*count throws, and the old attributes are then kept.
            getHome().setAttribute(
                    "HR_Group_" + (i + 1) + "_Color",
                    "" + Integer.parseInt(
                            groupColors.substring(
                                    colorStartIndex * 2,
                                    colorStartIndex * 2 + 2
                            )
                    )
            );
            colorStartIndex++;
            start = end;
        }
        // The old attributes are removed only after every group has been written.
        getHome().setAttribute("HR_Groups_IDs",ids);
        getHome().setAttribute("HR_Groups_GroupNames",null);
        getHome().setAttribute("HR_Groups_GroupColors",null);
        getHome().setAttribute("HR_Groups_UserGroupsNo",null);
    }

    /**
     * @return the node size of the domain, or nodeWidth x nodeHeight if it cannot be read
     */
    protected Dimension getNodeSize(){
        Dimension nodeSize = new Dimension(nodeWidth,nodeHeight);
        try {
            Point2D ns = getHome().getNodeSize();
            // The domain size is truncated to whole pixels. On ExceptionGarveren the result stays
            // nodeWidth x nodeHeight.
            nodeSize.setSize((int)ns.getX(),(int)ns.getY());
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }
        return nodeSize;
    }

    /**
     * @return User defined font, scaled by the scale factor
     */
    protected Font getNodeFont()  {
        int size  = 12;
        Font userFont = DEFAULT_FONT;
        try {
            String a = getHome().getAttribute("HR_Font_Italic");
            if (a==null)a="0";
            final int italic = Integer.parseInt(a);
            a = getHome().getAttribute("HR_Font_Weight");
            if (a==null)a="400";
            final int weight = Integer.parseInt(a);
            a = getHome().getAttribute("HR_Font_Size");
            // The stored size is negative, so the default "-12" gives a 12-point font.
            if (a==null) a="-12";
            size = -Integer.parseInt(a);
            // A weight of 700 or more counts as bold, and any positive italic value counts as
            // italic.
            boolean bold = weight >=700;
            boolean i = italic >0;
            String name = getHome().getAttribute("HR_Font_Name");
            if (name==null) name = GarverenGUIConstants.DEFAULT_HR_Font_Name;
            int flag = 0;
            // These are the Font style bits: 1 bold, 2 italic, 3 both.
            if (i && bold) flag=3;
            else if (i) flag=2;
            else if (bold)flag=1;
            userFont = new Font(name,flag,size);
        } catch (NumberFormatException e) {
            new GarverenGUIError(e);
        }
        catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }
        // Scaled size, e.g. 12 at scaleFactor 1.5 gives 18.0.
        return userFont.deriveFont((float)(size*scaleFactor));
    }

    protected void assignSelectedNodesToGroup(int group) {
        for (Node node:selectedNodes){
            node.setGroup(group);
        }
        repaintRectangle(computeBoundingBoxForSelectedNodes());
    }

    protected void assignSelectedLinksToGroup(int group) {
        try {
            LinkGroup lg = null;
            for (ColorGroup cg: GarverenGUIUtils.getCustomGroups(getHome(), new LinkGroup())) {
                // If no custom group has this id, lg stays null and the selected links end up with
                // no group. If several groups match, the last one wins.
                if (cg.getID() == group) lg=((LinkGroup)cg);
            }
            for (Link link: selectedLinks) {
                link.setLinkGroup(lg);
            }
            repaintRectangle(computeBoundingBoxForSelectedLinks());
        } catch (ExceptionGarveren exceptionGarveren) {
        }
    }

    protected void selectGroup(ColorGroup group){
        if (group instanceof NodeGroup) {
            selectNodeGroup(group.getID());
        } else if (group instanceof LinkGroup) {
            selectLinkGroup(group.getID());
        } else {
            // Only NodeGroup and LinkGroup are expected here.
            assert false : " unknown instance of ColorGroup";
        }
    }

    private void selectNodeGroup(int id) {
        Rectangle box = null;
        // The old selection's box is kept so that nodes which are no longer selected get repainted
        // too.
        if (selectedNodes.size() > 0) {
            box = computeBoundingBoxForSelectedNodes();
            selectedNodes.clear();
        }
        // Negative ids denote the built-in groups of node kinds
        for (Node node : nodeList.toArray(new Node[nodeList.size()])) {
            // Because these are else-if branches, a node that matches both its group id and a kind
            // group is added only once.
            if (node.group == id) {
                selectedNodes.add(node);
                this.addBorderToMonitorOnSelect(node, false);
            } else if (id == -1 && node instanceof DiscreteChanceNode) {
                selectedNodes.add(node);
                this.addBorderToMonitorOnSelect(node, false);
            } else if (id == -2 && node instanceof ContinuousChanceNode) {
                selectedNodes.add(node);
                this.addBorderToMonitorOnSelect(node, false);
            } else if (id == -4 && node instanceof DiscreteDecisionNode) {
                selectedNodes.add(node);
                this.addBorderToMonitorOnSelect(node, false);
            } else if (id == -3 && node instanceof UtilityNode) {
                selectedNodes.add(node);
                this.addBorderToMonitorOnSelect(node, false);
            } else if (id == -5 && node instanceof InstanceNode) {
                selectedNodes.add(node);
                this.addBorderToMonitorOnSelect(node, false);
            } else if (id == -8
                    && (node instanceof FunctionNode || node instanceof DiscreteFunctionNode)) {
                selectedNodes.add(node);
                this.addBorderToMonitorOnSelect(node, false);
            }
        }

        if (selectedNodes.size() > 0) {
            if (box != null) {
                final Rectangle tmp = computeBoundingBoxForSelectedNodes();
                box.add(tmp);
            } else {
                box = computeBoundingBoxForSelectedNodes();
            }
            updateButtonAndMenuStates();
            // The status text ends with the total table size of the new selection and a closing
            // parenthesis.
            writeStatus(GarverenGUIConstants.get("str_group_selected_" +
                    "total_cpt_size_") + getCPTSizeForSelectedNodes() + ")");
        }
        // The box is null only when nothing was selected before or after, so no repaint is needed.
        if (box != null) repaintRectangle(box);
    }

    public void removeBorderOnMonitorOnDeselect(Node node) {
        if (!node.nodeView && !node.detachedMonitor) {
            if (node.monitorContainer.isPresent()) {
                if (node.monitorContainer.get().currentNode.monitor.panel
                        instanceof BeliefMonitor.BeliefMonitorCCPanel) {
                    node.monitorContainer.get().currentNode.monitor.
                            setSize(node.monitorContainer.get().currentNode.monitor.defaultSize);
                }
                node.monitorContainer.get().setMonitorSize();
                node.monitorContainer.get().repaint();
            } else if (node.monitor != null) {
                // A border means the monitor was grown by 4 in each dimension on select. The size
                // is shrunk only then, so a deselect without a prior select changes nothing.
                if (node.monitor.getBorder() != null) {

                    node.monitor.setBorder(null);
                    node.monitor.setSize(
                            node.monitor.getWidth() - 4, node.monitor.getHeight() - 4);
                }
                node.monitor.revalidate();
                node.monitor.repaint();
            }
        }
        reComputeLinks();
    }

    public void addBorderToMonitorOnSelect(Node node, boolean drawnBoxIsFinal) {
        if (!node.nodeView && !node.detachedMonitor) {
            if (node.monitorContainer.isPresent()) {
                if (node.monitorContainer.get().currentNode.monitor.panel
                        instanceof BeliefMonitor.BeliefMonitorCCPanel) {
                    node.monitorContainer.get().currentNode.monitor.
                            setSize(node.monitorContainer.get().currentNode.monitor.defaultSize);
                }
                node.monitorContainer.get().setMonitorSize();
                node.monitorContainer.get().repaint();
            } else if (node.monitor != null) {
                Border b = node.monitor.getBorder();
                int w = node.monitor.getWidth();
                int h = 0;
                // A 2-pixel line border takes 2 pixels on each side, so each dimension grows by 4.
                // Adding it only when no border exists means repeated selects do not keep growing
                // the monitor.
                if(b == null) {

                    node.monitor.setBorder(BorderFactory.createLineBorder(Color.black, 2));
                    w += 4;
                    h += 4;
                }
                // The width is never left below the preferred width.
                if (node.monitor.getWidth() < node.monitor.getPreferredSize().width) {
                    w = node.monitor.getPreferredSize().width;
                }

                node.monitor.setSize(w, node.monitor.getHeight() + h);
                node.monitor.revalidate();
                node.monitor.repaint();
            }

        }
        reComputeLinks();

    }

    private void selectLinkGroup(int group) {
        Rectangle box = null;
        if (selectedLinks.size() > 0) {
            box = computeBoundingBoxForSelectedLinks();
        }
        deselectLinks();
        for (Link link : linkList.toArray(new Link[linkList.size()])) {
            if (link.getLinkGroup() == null) {
                // Group 0 selects the links that have no group.
                if (group == 0) {
                    link.select();
                    selectedLinks.add(link);
                }
            } else if (link.getLinkGroup().getID() == group) {
                link.select();
                selectedLinks.add(link);
            }
        }

        if (selectedLinks.size() > 0) {
            if (box != null) {
                final Rectangle tmp
                        = computeBoundingBoxForSelectedLinks();
                box.add(tmp);
            } else {
                box = computeBoundingBoxForSelectedLinks();
            }
            updateButtonAndMenuStates();
            writeStatus(GarverenGUIConstants.get("str_selected_link_group_" +
                    "size_") + selectedLinks.size());
        }
        if (box != null) repaintRectangle(box);
    }


    protected static boolean isOutputClone(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
        // A node counts as an output clone when it has a master.
        return node.getMaster()!=null;
    }


    /**
     * Add state to table controlled node or single selected node.
     */
    protected void addStateToRelevantNode() throws ExceptionGarveren
    {
        final boolean tableVisible = projectFrame.getEditButton("ShowTableWindow").isSelected();
        final NodeTableFrame tableFrame = projectFrame.tablePanel.getSelectedTable();

        Node node;
        // A visible table window with a selected table takes priority over the node selection.
        if (tableVisible && tableFrame != null) {
            node = tableFrame.getNode();
        } else if (selectedNodes.size() == 1) {
            node = selectedNodes.getFirst();
        } else {
            // No table shown and not exactly one node selected.
            return;
        }
        // State changes are applied to the temporal master when there is one, not to the clone.
        final Node tmp = node.getGUITemporalMaster();
        if (tmp != null) {
            node = tmp;
        }

        // True when the node had fewer than two states before the increment. After adding a state
        // it may now reach two, so the button states are refreshed below.
        boolean hasTwoOrMoreStates = !atLeastTwoStates(node);

        /*** OOBN Consistency check (this code is almost a duplicate of code below) ***/
        NodeList affectedOOBNNodes = GarverenGUIUtils.resolveAffectedOOBNNodesByStateChange( node.getAPINode() );
        if( affectedOOBNNodes.size() > 0 ) {
            String nodeList = "OOBN consistency check!\n" +
                    "Click 'YES' to update state count for target node and following bound nodes as well.\n" +
                    "Note: remember to review node tables!\n\n" +
                    "Nodes:\n";
            for( COM.garveren.HAPI.Node affectedNode : affectedOOBNNodes ) {
                final String c = affectedNode.getHomeClass().getName();
                final String n = affectedNode.getName();
                nodeList = nodeList + c + "." + n +"\n";
            }
            JPanel jp = new JPanel(new BorderLayout());
            jp.add( new JScrollPane( new JTextArea( nodeList ) ), BorderLayout.CENTER);
            int answer = JOptionPane.showConfirmDialog(Garveren.mainFrame, jp, "OOBN Consistency Check", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            // Declining leaves the node and all bound nodes unchanged.
            if (answer != JOptionPane.YES_OPTION) return;
        }

        long numberOfStates = 0;
        // For non-discrete nodes the count stays 0 and only the tables are updated. The copy below
        // casts to a discrete node.
        if (node instanceof DiscreteNode) {
            ((DiscreteNode)node).incrementNumberOfStates();
            numberOfStates = ((DiscreteNode)node).getNumberOfStates();
        }
        // The bound nodes copy their states from the edited node only after its count has changed,
        // so they all match its new state list.
        for( COM.garveren.HAPI.Node affectedNode : affectedOOBNNodes ) {
            GarverenGUIUtils.copyStates((COM.garveren.HAPI.DiscreteNode) node.getAPINode(),
                    (COM.garveren.HAPI.DiscreteNode)affectedNode);

            ((Node)affectedNode.getGUINode()).updateTable();
        }



        /*** END OOBN Consistency Check ***/

        node.updateTable(showTables);
        node.updateChildTables();
        containsUnsavedChanges(true);
        setContainsUncompiledChanges(true);
        if (hasTwoOrMoreStates) updateButtonAndMenuStates();
        writeStatus(GarverenGUIConstants.get("str_state_added_to_node_") +
                node.getString() + " (" + numberOfStates +
                GarverenGUIConstants.get("str__states_"));
    }

    /**
     * Delete state from table controlled node or single selected node.
     *
     */
    protected void deleteStateFromRelevantNode() throws ExceptionGarveren
    {
        final boolean tableVisible = projectFrame.getEditButton("ShowTableWindow").isSelected();
        final NodeTableFrame tableFrame = projectFrame.tablePanel.getSelectedTable();
        Node node;
        if (tableVisible && tableFrame != null) {
            node = tableFrame.getNode();
        } else if (selectedNodes.size() == 1) {
            node = selectedNodes.getFirst();
        } else {
            // No table shown and not exactly one node selected.
            return;
        }
        final Node tmp = node.getGUITemporalMaster();
        if (tmp != null) {
            node = tmp;
        }

        // Interface nodes are left unchanged when checkForOOBNTrouble reports a problem.
        if (node.isInterface() && checkForOOBNTrouble()) return;


        /*** OOBN Consistency check ***/
        NodeList affectedOOBNNodes = GarverenGUIUtils.resolveAffectedOOBNNodesByStateChange( node.getAPINode() );
        if( affectedOOBNNodes.size() > 0 ) {
            String nodeList = "OOBN consistency check!\n" +
                    "Click 'YES' to update state count for target node and following bound nodes as well.\n" +
                    "Note: remember to review node tables!\n\n" +
                    "Nodes:\n";
            for( COM.garveren.HAPI.Node affectedNode : affectedOOBNNodes ) {
                final String c = affectedNode.getHomeClass().getName();
                final String n = affectedNode.getName();
                nodeList = nodeList + c + "." + n +"\n";
            }
            JPanel jp = new JPanel(new BorderLayout());
            jp.add( new JScrollPane( new JTextArea( nodeList ) ), BorderLayout.CENTER);
            int answer = JOptionPane.showConfirmDialog(Garveren.mainFrame, jp, "OOBN Consistency Check", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (answer != JOptionPane.YES_OPTION) return;
        }

        long numberOfStates = 0;
        if (node instanceof DiscreteNode) {
            ((DiscreteNode)node).decrementNumberOfStates();
            numberOfStates = ((DiscreteNode)node).getNumberOfStates();
        }
        for( COM.garveren.HAPI.Node affectedNode : affectedOOBNNodes ) {
            GarverenGUIUtils.copyStates((COM.garveren.HAPI.DiscreteNode) node.getAPINode(),
                    (COM.garveren.HAPI.DiscreteNode)affectedNode);

            ((Node)affectedNode.getGUINode()).updateTable();
        }

        /*** END OOBN Consistency Check ***/

        node.updateTable(showTables);
        node.updateChildTables();
        containsUnsavedChanges(true);
        setContainsUncompiledChanges(true);
        // Refresh the buttons once the node drops below two states.
        if (!atLeastTwoStates(node)) updateButtonAndMenuStates();
        writeStatus("State deleted from node " + node.getString() + " (" + numberOfStates + " states)");
    }

    /**
     * @return True if selected node is a discrete node with two or more states
     */
    private boolean atLeastTwoStates() {
        // The node is chosen by the same rule as in addStateToRelevantNode.
        final boolean tableVisible = projectFrame.getEditButton("ShowTableWindow").isSelected();
        final NodeTableFrame tableFrame = projectFrame.tablePanel.getSelectedTable();

        Node node;
        if (tableVisible && tableFrame != null) {
            node = tableFrame.getNode();
        } else if (selectedNodes.size() == 1) {
            node = selectedNodes.getFirst();
        } else {
            // No table shown and not exactly one node selected.
            return false;
        }
        return atLeastTwoStates(node);
    }

    /**
     * @param node
     * @return True if the node is a discrete node with two or more states
     */
    private boolean atLeastTwoStates(Node node) {
        return  (node instanceof DiscreteNode ) && ((DiscreteNode) node).getNumberOfStates()>1;
    }




    protected void showTables(boolean tables) {
        showTables = tables;
        updateButtonAndMenuStates();
    }

    protected boolean showTables() {
        return showTables;
    }

    protected void showTablesForSelectedNodes() throws ExceptionGarveren {
        // In table connection mode 1 the table window is toggled first
        if (!showTables() && Garveren.mainFrame.preferences.node_table_connection_mode == 1) {
            projectFrame.toggleTableWindow();
        }
        for (Node node : selectedNodes) {
            node.showTable(node.hasExperienceTable(), node.hasFadingTable());
        }
    }

    protected void hideTables() {
        for (Node node : selectedNodes) {
            node.hideTable();
        }
    }

    protected void hideAllTables() {
        for (Node node : nodeList) {
            node.hideTable();
        }
    }

    protected void selectNode(Node node) {
        // Adding an already selected node has no effect.
        if (selectedNodes.contains(node))return;
        selectedNodes.add(node);
        this.addBorderToMonitorOnSelect(node,false);
        updateButtonAndMenuStates();
        // All selected nodes are repainted, not only the new one.
        for (Node n : selectedNodes) {
            repaint(n.boundingBox);
        }
    }

    protected void selectNode(String name) {
        try {
            final Node node = getNode(name);
            // Unknown names and nodes that are already selected are ignored.
            if (node==null || selectedNodes.contains(node))return;

            selectedNodes.add(node);
            this.addBorderToMonitorOnSelect(node,false);
            updateButtonAndMenuStates();
            repaint(node.boundingBox);
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }

    protected boolean nodeIsSelected(String name) {
        try {
            final Node node = getNode(name);
            if (node==null)return false;
            return node.isSelected();
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
        return false;
    }




    protected void deselectNode(Node node) {
        // Nodes that are not selected are ignored, so the monitor border is not removed twice.
        if (!selectedNodes.contains(node))return;
        selectedNodes.remove(node);
        removeBorderOnMonitorOnDeselect(node);
        repaint(node.boundingBox);
    }

    protected void deselectNode(String name) {
        try {
            final Node node = getNode(name);
            if (node==null || !selectedNodes.contains(node))return;
            selectedNodes.remove(node);
            removeBorderOnMonitorOnDeselect(node);
            repaint(node.boundingBox);
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }




} // class NetworkPanel
