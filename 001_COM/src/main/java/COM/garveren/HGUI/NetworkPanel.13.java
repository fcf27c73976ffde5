package COM.garveren.HGUI;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.AbstractList;
import java.util.LinkedList;
import javax.swing.JDesktopPane;

public class NetworkPanel extends JDesktopPane implements MouseListener,
	MouseMotionListener, MouseWheelListener {

    /**
     *	The GarverenGUIFrame which contains this object
     */
    protected GarverenGUIFrame guiFrame = null;

    /**
     *	The GarverenNetworkFrame which contains this object
     */
    protected GarverenNetworkFrame projectFrame = null;

    /**
     *	The network or class to be displayed in this object
     */
    protected NetworkModel home = null;

    /**
     *	The current "special" mode which this object is in, if any
     */
    private int special_mode = 0;

    /**
     *	The list of nodes in the home of this object
     */
    public ListOfNodes nodeList = new ListOfNodes();

    /**
     *	The LinkedList of the currently selected nodes in the home of this object
     */
    protected ListOfSelectedNodes selectedNodes = new ListOfSelectedNodes();

    /**
     *	A boolean indicating whether graphs need to be updated
     */
    private boolean graphsToUpdate = false;

    /**
     *	The LinkedList of links in the home of this object
     */
    protected LinkedList<Link> linkList = new LinkedList<Link>();

    /**
     *	The LinkedList of the currently selected links
     */
    protected LinkedList<Link> selectedLinks = new LinkedList<Link>();

    /**
     *	The Graphics2D object of this panel
     */
    protected Graphics2D g2 = null;

    /**
     *	Determines whether tables should be shown in nodes
     */
    private boolean showTables = false;

    /**
     *	The description frame used to show node and network descriptions to the user
     */
    private DescriptionFrame descriptionFrame = new DescriptionFrame();

    private static final Color NO_DESC_TEXT_COLOR = GarverenGUIConstants.NO_DESCRIPTION_TEXT_COLOR;
    private static final Color DESC_TEXT_COLOR = GarverenGUIConstants.DESCRIPTION_TEXT_COLOR;
    private Color descriptionTextColor;

    /**
     *	Identify the node over which the popupExpression menu item was popped up
     *	and display its expressions
     */
    private void popupExpression(Point loc) {
        Node po = whichNode(loc);

        try {
            if (po != null) {
                // Nothing is shown when the node has no model.
                Model node = po.getAPINode().getModel();
                // get model of node
                if (node != null) {
                    popupDescription(GarverenGUIUtils.printExpressions(node), null, loc, true);
                }
            }
        } catch (ExceptionGarveren exc) {
            new GarverenGUIError("NetworkPanel.popupExpression()", exc.
                    getMessage());
        }
    }

    /**
     *	Identify the node over which the popupDescription menu item was popped up
     *	and display its description
     */
    private void popupDescription(Point loc) {
        Node po = whichNode(loc);

        try {
            if (po != null) {
                popupDescription(po.getAPINode().getAttribute("HR_Desc"),
                        po.getAPINode().getAttribute("HR_HTML_Desc"),
                        loc, true);
            } else {
                popupDescription(getHome().getAttribute("HR_Desc"),
                        getHome().getAttribute("HR_HTML_Desc"),
                        loc, false);
            }
        } catch (ExceptionGarveren exc) {
            new GarverenGUIError("NetworkPanel.popupDescription()", exc.
                    getMessage());
        }
    }

    /**
     *	Do the actual work of displaying the description
     */
    private void popupDescription(String desc, String htmlDesc, Point loc,
            boolean isNodeDescription) {
        int mainHeight = 30;
        int mainWidth = 225;

        final int offset = 10;

        // On the Mac the default height is 75 instead of 30.
        if (Platform.mac) {
            mainHeight = mainHeight + 45;
        }

        final Rectangle viewRect = getViewRect();
        int xs = (int) loc.x + offset;
        int ys = (int) loc.y - offset;

        // An HTML description without visible text counts as no description
        if (desc != null && desc.toLowerCase().startsWith("<html")
                && getPlainText(desc).trim().length() == 0) {
            desc = null;
        }

        // Both the plain and the HTML text become the same placeholder, which is drawn in the
        // no-description colour.
        if ((desc == null) || (desc.trim().length() == 0)) {
            descriptionTextColor = NO_DESC_TEXT_COLOR;
            if (isNodeDescription) {
                desc = GarverenGUIConstants.get("NO_NODE_DESCRIPTION");
                htmlDesc = GarverenGUIConstants.get("NO_NODE_DESCRIPTION");
            } else {
                desc = GarverenGUIConstants.get("NO_NETWORK_DESCRIPTION");
                htmlDesc = GarverenGUIConstants.get("NO_NETWORK_DESCRIPTION");
            }
        } else {
            descriptionTextColor = DESC_TEXT_COLOR;
            // Compute font metrics
            g2.setFont(descriptionFrame.getTextFont());
            FontRenderContext frc = g2.getFontRenderContext();
            Rectangle2D bounds = g2.getFont().getStringBounds(desc, frc);
            double strWidth = bounds.getWidth();
            double strHeight = bounds.getHeight();
            if (strWidth > (mainWidth - 20)) // Too big to fit, so as display multiple lines
            {
                // Wraps at the usable width of mainWidth - 20 = 205 pixels. For example, strWidth
                // 500 gives (int)(500 / 205 + 1) = 3 lines, and with strHeight 15 that makes
                // rint(45) + 14 = 59 pixels. This replaces the Mac increase, and the result is
                // capped at 150.
                int numOfLines = (int) ((strWidth / (mainWidth - 20)) + 1);
                mainHeight = ((int) Math.rint(strHeight * numOfLines)) + 14;
                if (mainHeight > 150) {
                    mainHeight = 150;
                }
            }
        }

        // Keeps the frame inside the visible area on the right. For example, with a view from x 0
        // to 800 and loc.x 700, xs becomes 710; 710 + 225 exceeds 800, so xs becomes 800 - 225 -
        // 10 = 565. The bottom edge is handled the same way on the next test.
        if (xs + mainWidth > viewRect.x + viewRect.width) {
            xs = viewRect.x + viewRect.width - mainWidth - offset;
        }
        if (ys + mainHeight > viewRect.y + viewRect.height) {
            ys = viewRect.y + viewRect.height - mainHeight - offset;
        }
        descriptionFrame.setBounds(xs, ys, mainWidth, mainHeight);

        descriptionFrame.setText(desc, htmlDesc, descriptionTextColor, getHome());
        descriptionFrame.textArea.setCaretPosition(0);
        descriptionFrame.htmlTextArea.setCaretPosition(0);
        descriptionFrame.setVisible(true);
    }

    /**
     *	Returns the lower-cased body text of an HTML string (the contents of
     *	its first paragraph, if any), or the whole lower-cased string if it
     *	cannot be parsed
     */
    private String getPlainText(String htmlString) {

        String lowerCaseString = htmlString.toLowerCase();
        String tmp1 = "";

        try {
            // If "</body>" is missing, indexOf returns -1 and substring throws, so the catch
            // returns the whole lower-cased string. That string still starts with "<html", so the
            // caller never treats an unparseable HTML description as empty.
            tmp1 = lowerCaseString.substring(lowerCaseString.indexOf("<body>") + 6, lowerCaseString.indexOf("</body>"));
            if (tmp1.contains("<p")) {
                tmp1 = tmp1.substring(tmp1.indexOf(">") + 1, tmp1.indexOf("</p"));
            }
            return tmp1;
        } catch (Exception e) {
            return lowerCaseString;
        }
    }

    /**
     *	Update all table icons
     */
    protected void updateAllTables() throws ExceptionGarveren {
        for (Node n : nodeList) {
            // Tables are shown or hidden according to showTables.
            n.updateTable(showTables);
        }
    }

    /**
     *	Update the visible table icons
     */
    protected void redisplayTables() throws ExceptionGarveren {
        redisplayTables(false, false);
    }

    protected void redisplayTables(boolean noValues,
            boolean longLabels) throws ExceptionGarveren {
        for (Node n : nodeList) {
            // Only nodes that already have a table are redisplayed.
            if (n.getTable() != null) {
                n.showTable(noValues, longLabels);
            }
        }
    }

    /**
     *	Swaps the display mode of the input node (collapsed
     *	node to expanded node and vice versa)
     */
    private Rectangle swapDisplayMode(InstanceNode n) throws ExceptionGarveren {
        int oldWidth = (int) n.width;
        int oldHeight = (int) n.height;
        Rectangle changeRect = null;

        if (selectedLinks.size() != 0) {
            for (Link k : selectedLinks) {
                if (changeRect == null) {
                    changeRect = k.getBoundingBox();
                } else {
                    changeRect.add(k.getBoundingBox());
                }
            }
        }
        // r starts as the node's box before the swap and then gains its box after the swap, so the
        // repaint covers both shapes. The selected links' boxes were taken before the swap for the
        // same reason.
        Rectangle r = n.getBoundingBox(false);
        Rectangle r2 = n.swapDisplayMode();

        r.add(n.getBoundingBox(false));

        if (changeRect != null) {
            r.add(changeRect);
        }

        String fitAndExpand = null;
        try {
            fitAndExpand = home.getAttribute("HR_OOBN_FitExpand");
        } catch (ExceptionGarveren exc) {
        }

        // If the attribute is absent, is "0", or cannot be read, other nodes keep their places and
        // only the links crossing r are recomputed.
        if (fitAndExpand == null || fitAndExpand.equals("0")) {
            // Do not delocate other nodes
            changeRect = updateAffectedLinks(r);
            if (changeRect != null) {
                r.add(changeRect);
            }
            return r;
        }

        // These are negative when the node shrinks, so collapsing moves the neighbouring nodes
        // back up and left.
        int widthChange = (int) (n.width - oldWidth);
        int heightChange = (int) (n.height - oldHeight);

        changeRect = delocateAffectedNodes(n, r2, widthChange, heightChange);

        Rectangle simpleChangeRect = null;
        if (changeRect == null) {
            changeRect = r;
        } else {
            changeRect.add(r);
        }
        // Widens the area by one pixel on every side before the links are tested. For example,
        // (10,10,100,50) becomes (9,9,102,52).
        changeRect.x--;
        changeRect.y--;
        changeRect.width += 2;
        changeRect.height += 2;
        simpleChangeRect = updateAffectedLinks(changeRect);
        if (changeRect == null) {
            changeRect = r;
        } else {
            changeRect.add(r);
        }
        if (simpleChangeRect != null) {
            changeRect.add(simpleChangeRect);
        }

        return changeRect;
    }

    private LinkedList<Node> getNodesToRelocate(Rectangle area, boolean transitive) {

        LinkedList<Node> ns = new LinkedList<Node>();

        for (Node po : nodeList) {
            //	Find nodes whose location lies inside the area

            if (area.contains(new Point((int) po.x, (int) po.y))) {
                ns.add(po);
            }

        }
        // Return list of nodes inside of area.
        return ns;
    }

    // Intended for use in response to node movement only, not link editing
    protected Rectangle updateAffectedLinks(Rectangle area) {

        if (area == null) {
            return null;
        }

        Rectangle box = null;

        for (Link po : linkList) {
            // Points are recomputed before the intersection test, so the test uses the current
            // node positions. Returns null when no link crosses the area.
            po.computePoints();
            if (po.intersects(area)) {
                //	Find link intersecting(overlapping) area
                if (box == null) {
                    box = po.getBoundingBox();
                } else {
                    box.add(po.getBoundingBox());
                }
                //	WARNING: Computed under the assumption that this
                //	method is used only after node movement, not
                //	link editing
                po.computePoints();
                box.add(po.getBoundingBox());
            }
        }
        return box;
    }

    /**
     *	Moves the nodes below the given area down by dy and the nodes to the
     *	right of it right by dx.
     *
     *	@return Returns the Rectangle that represents the area affected by
     *	the delocation. This rectangle does not take links into account.
     */
    private Rectangle delocateAffectedNodes(InstanceNode n, Rectangle area, int dx, int dy) {
        Rectangle r = null;

        String transitive_insStr = null;
        boolean transitive_ins = false;
        try {
            transitive_insStr = home.getAttribute("HR_OOBN_TransitiveFit");
            transitive_ins = transitive_insStr != null && transitive_insStr.equals("1");
        } catch (ExceptionGarveren exc) {
        }

        //	Movement down
        LinkedList<Node> movedNodes =
                getNodesToRelocate(new Rectangle(area.x, area.y + area.height, this.getWidth() - area.x, this.getHeight() - area.y), transitive_ins);
        // The resized node itself is never moved.
        movedNodes.remove(n);

        Rectangle nodeTmp_r;
        boolean moveFailed = false;
        for (Node po : movedNodes) {
            // The box is cloned before and after the move, so r covers both the old and the new
            // position. r stays null when no node is moved.
            nodeTmp_r = (Rectangle) po.getBoundingBox(false).clone();
            if (r == null) {
                r = nodeTmp_r;
            } else {
                r.add(nodeTmp_r);
            }
            // A failed move does not stop the loop. The remaining nodes are still moved, and only
            // the first failure of either pass is reported.
            try {
                po.move(0, dy);
            } catch (Exception exc) {
                // Report only the first failure
                if (!moveFailed) {
                    new GarverenGUIError(exc);
                }
                moveFailed = true;
            }
            r.add((Rectangle) po.getBoundingBox(false).clone());
        }

        //	Movement to the right
        LinkedList<Node> bottommovedNodes =
                getNodesToRelocate(new Rectangle(area.x + area.width, area.y, this.getWidth() - area.x, this.getHeight() - area.y + dy), transitive_ins);
        bottommovedNodes.remove(n);

        for (Node po : bottommovedNodes) {
            nodeTmp_r = (Rectangle) po.getBoundingBox(false).clone();
            if (r == null) {
                r = nodeTmp_r;
            } else {
                r.add(nodeTmp_r);
            }
            try {
                po.move(dx, 0);
            } catch (Exception exc) {
                // Report only the first failure
                if (!moveFailed) {
                    new GarverenGUIError(exc);
                }
                moveFailed = true;
            }
            r.add((Rectangle) po.getBoundingBox(false).clone());
        }
        return r;
    }

    protected void collapseInstanceNode(InstanceNode sn) throws ExceptionGarveren {
        // Guarded because swapDisplayMode toggles the mode; calling it on a collapsed node would
        // expand it.
        if (!sn.isCollapsed()) {
            Rectangle changeRect = swapDisplayMode(sn);
            repaintRectangle(changeRect);
        }
    }

    protected void expandInstanceNode(InstanceNode sn) throws ExceptionGarveren {
        // Guarded because swapDisplayMode toggles the mode.
        if (!sn.isExpanded()) {
            Rectangle changeRect = swapDisplayMode(sn);
            repaintRectangle(changeRect);
        }
    }

    protected void collapseInstanceNodes() throws ExceptionGarveren {
        Rectangle changeRect = null;
        for (Node n : nodeList) {
            if (n.isInstance()) {
                if (((InstanceNode) n).isExpanded()) {
                    if (changeRect == null) {
                        // Copies the first rectangle, so later unions do not change the rectangle
                        // returned by swapDisplayMode.
                        changeRect =
                                new Rectangle(swapDisplayMode((InstanceNode) n));
                    } else {
                        changeRect.add(swapDisplayMode((InstanceNode) n));
                    }
                }
            }
        }

        if (changeRect != null) {
            repaint(changeRect);
        }
    }

    protected void expandInstanceNodes() throws ExceptionGarveren {
        Rectangle changeRect = null;
        for (Node n : nodeList) {
            if (n.isInstance()) {
                if (((InstanceNode) n).isCollapsed()) {
                    if (changeRect == null) {
                        changeRect =
                                new Rectangle(swapDisplayMode((InstanceNode) n));
                    } else {
                        changeRect.add(swapDisplayMode((InstanceNode) n));
                    }
                }
            }
        }

        if (changeRect != null) {
            repaint(changeRect);
        }
    }

    private Rectangle swapInterfaceNodes(MouseEvent evt) {
        // With Alt held nothing is moved, and null is returned.
        if (evt.isAltDown()) {
            return null;
        }

        Rectangle change_r = null;

        Node m = whichNode(evt.getPoint());
        if (m != null && m.isInstance()) {
            InstanceNode sn = (InstanceNode) m;
            if (sn.isExpanded()) {
                Node node = sn.getInterfaceNodeAt(evt.getPoint());
                if (node != null) {
                    try {
                        change_r =
                                sn.moveInterfaceNode(node, evt.isShiftDown());
                        // Stores the new order under the input or output attribute, depending on
                        // which side the node is on, and marks the network as changed.
                        boolean isInput = sn.isInput(node);
                        String attr = isInput ? "HR_Input_Order" : "HR_Output_Order";
                        sn.getAPINode().setAttribute(attr,
                                sn.getInterfaceOrdering(isInput));
                        containsUnsavedChanges(true);
                    } catch (Exception exc) {
                        new GarverenGUIError(exc);
                    }
                }
            }
        }

        return change_r;
    }

    public void swapInterfaceNodePlacement(InstanceNode n) {
        // Horizontal becomes vertical; any other placement becomes horizontal.
        Rectangle change_r =
                n.setInterfacePlacement(n.getInterfacePlacement() == InstanceNode.INTERFACE_PLACEMENT_HORIZONTAL ? InstanceNode.INTERFACE_PLACEMENT_VERTICAL : InstanceNode.INTERFACE_PLACEMENT_HORIZONTAL);

        Rectangle temp = updateAffectedLinks(change_r);
        if (temp != null) {
            change_r.add(temp);
        }
        repaint(change_r);
    }

    protected void graphsToUpdate(boolean newBool) {
        // Button and menu states are refreshed on every change.
        graphsToUpdate = newBool;
        updateButtonAndMenuStates();
    }

    protected boolean graphsToUpdate() {
        return graphsToUpdate;
    }

    protected void getTablesFrom(Domain domain) throws ExceptionGarveren {
        for (COM.garveren.HAPI.Node apiNode : domain.getNodes()) {
            if (apiNode instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                COM.garveren.HAPI.ContinuousChanceNode n1 = (COM.garveren.HAPI.ContinuousChanceNode) apiNode;
                // Copies into the last node of the source list, so that list must not be empty.
                // Nodes that are neither continuous nor discrete chance nodes are skipped.
                COM.garveren.HAPI.ContinuousChanceNode n2 = (COM.garveren.HAPI.ContinuousChanceNode) n1.getSource().
                        get(n1.getSource().
                        size() - 1);
                n2.getTable().update(n1.getTable());
                if (n1.hasExperienceTable()) // Copy the experience table if there is one
                {
                    n2.getExperienceTable().update(n1.getExperienceTable());
                } else if (!n1.hasExperienceTable() && n2.hasExperienceTable()) {
                    // The experience table may have to be deleted
                    n2.getExperienceTable().delete();
                }

                Node guiNode = getNode(n2);
                guiNode.updateTable();
            } else if (apiNode instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                Table table = apiNode.getTable();
                COM.garveren.HAPI.DiscreteChanceNode n2 =
                        (COM.garveren.HAPI.DiscreteChanceNode) apiNode.getSource().
                        get(apiNode.getSource().size() - 1);
                n2.getTable().update(table);
                // For discrete nodes the experience table is only copied when present; it is never
                // deleted.
                if (((COM.garveren.HAPI.DiscreteChanceNode) apiNode).hasExperienceTable()) {
                    Table expTable =
                            ((COM.garveren.HAPI.DiscreteChanceNode) apiNode).getExperienceTable();
                    // Copy the experience table
                    n2.getExperienceTable().update(expTable);
                }

                Node guiNode = getNode(n2);
                guiNode.updateTable();
            }
        }
    }

    protected void createGroup(int id, String name, int col_index) {
        try {
            String groupIndices = getHome().getAttribute("HR_Groups_IDs");
            if (groupIndices == null) {
                groupIndices = "";
            }
            // The list of IDs always gains a leading comma. For example, IDs 3 and then 7 give
            // ",3,7". An ID already present is appended again.
            getHome().setAttribute("HR_Groups_IDs", groupIndices + "," + id);
            getHome().setAttribute("HR_Group_" + id + "_Name", name);
            getHome().setAttribute("HR_Group_" + id + "_Color",
                    col_index + "");

        } catch (Exception exc) {
            new GarverenGUIError(exc);
        }
    }

    /**
     *
     *	Returns the 2-digit representation of a color i
     *
     */
    private String colorString(int i) {
        // For example, 7 gives "07" and 12 gives "12"; values of 100 or more give three digits.
        return i < 10 ? "0" + i : i + "";
    }

    /**
     * Prints the given parameter in the status bar of the
     * Garveren main frame.
     */
    protected void writeStatus(String status) {
        Garveren.mainFrame.statusBar.write(status);
    }

    /**
     * Prints the given parameter in the status bar of the
     * Garveren main frame and makes a beep sound.
     */
    protected void writeErrorStatus(String status) {
        writeStatus(status);
        GarverenGUIUtils.beep();
    }

    /**
     * Clears the text in the GarverenGUIFrame StatusBar.
     */
    protected void clearStatus() {
        // Does nothing when there is no guiFrame.
        if (guiFrame != null) {
            guiFrame.statusBar.clear();
        }
    }

    protected long getModelSize() {
        return getCPTSize(nodeList);
    }

    private long getCPTSizeForSelectedNodes() {
        return getCPTSize(selectedNodes);
    }

    private long getCPTSize(AbstractList<Node> list) {

        long total = 0;

        try {
            for (Node po : list) {
                // Decision nodes add nothing to the table size.
                if (po instanceof DiscreteDecisionNode) {
                    continue;
                }
                if (po instanceof InstanceNode) {
                    total = total
                            + GarverenGUIFrame.getNetworkFrame(((InstanceNode) po).
                            instanceOf.getName()).getNetworkPanel().
                            getModelSize();
                    continue;
                }
                // Each plain node adds states times parent states; for example, 3 and 8 give 24.
                // An instance node adds the whole model size of its class's frame, once per
                // instance. On any exception the partial sum is dropped, and 0 is returned after
                // the error is reported.
                total = total + (po.numberOfStates()
                        * po.numberOfParentStates());
            }
            return total;
        } catch (Exception exc) {
            new GarverenGUIError(exc);
            return 0;
        }
    }

    private long getStateSpaceSizeForSelectedNodes() {
        return getStateSpaceSize(selectedNodes);
    }

    private long getStateSpaceSize(AbstractList<Node> list) {

        // The product of the state counts of discrete nodes only. For example, 2, 3 and 4 give 24.
        // An empty list gives 1, and an error gives 0. Overflow of long wraps silently.
        long total = 1;
        try {
            for (Node po : list) {
                if (!(po instanceof DiscreteNode)) {
                    continue;
                }
                total = total * po.numberOfStates();
            }
            return total;
        } catch (Exception exc) {
            new GarverenGUIError(exc);
            return 0;
        }
    }

    /**
     *	Re-activate after d-separation mode
     */
    protected void setNormalMode() {

        // Mode values used in this class: 0 normal, 1 d-separation, 2 node relation, 4 minimize
        // LIMID, 5 requisite ancestors.
        special_mode = 0;
        Rectangle changeRect = null;
        for (Node n : nodeList) {
            n.setNormalMode();
            if (changeRect == null) {
                changeRect = n.getBoundingBox(false);
            } else {
                changeRect.add(n.getBoundingBox(false));
            }
        }
        // Nothing is repainted when there are no nodes.
        if (changeRect != null) {
            repaintRectangle(changeRect);
        }
    }

    /**
     *	Grey all nodes -- enter node relation mode
     *
     *	@return	Is the affected Rectangle area
     */
    protected Rectangle setNodeRelationMode() {

        // Does not repaint; the returned area, which is null with no nodes, is left to the caller.
        special_mode = 2;
        Rectangle changeRect = null;
        for (Node po : nodeList) {
            po.setEnabled(false);
            if (changeRect == null) {
                changeRect = po.getBoundingBox(false);
            } else {
                changeRect.add(po.getBoundingBox(false));
            }
        }
        return changeRect;
    }

    /**
     *	Enter d-separation mode
     */
    protected void setDSepMode() throws ExceptionGarveren {
        // Clears any earlier greying first. The later loops grey every node and then un-grey the
        // d-connected ones, so these steps must stay in this order.
        setNormalMode();

        NodeList conditioningNodes = new NodeList();	// Nodes in conditioning set D
        NodeList observedNodes = new NodeList();		// Observed nodes in d-connecting set R
        NodeList likelihoodNodes = new NodeList();		// Nodes in d-connecting set R with likelihood evidence

        // In edit mode evidence is ignored: the observed and likelihood sets stay empty. The
        // conditioning set is the selected nodes. If neither branch applies, the mode stays
        // normal.
        if (isInEditMode()) {
            if (getHome() instanceof Domain) {
                // Set special mode to DSepMode
                special_mode = 1;

                Domain domain = (Domain) getHome();
                for (Node n : selectedNodes) {
                    conditioningNodes.add(n.getAPINode());
                }

                // Grey all nodes
                for (COM.garveren.HAPI.Node n : domain.getNodes()) {
                    Node pon = (Node) n.getGUINode();
                    if (pon != null) {
                        pon.setDSeparated(true, false);
                    }
                }

                // Paint selected nodes and their d-connected neighbors
                for (COM.garveren.HAPI.Node n : domain.getDConnectedNodes(conditioningNodes,
                        observedNodes,
                        likelihoodNodes)) {

                    Node pon = (Node) n.getGUINode();

                    if (pon != null) {
                        pon.setDSeparated(false, false);
                    }
                }
                repaint();
            }
        } else {
            if (projectFrame.beliefBars != null) {
                special_mode = 1;

                Domain domain = projectFrame.beliefBars.getDomain();

                for (Node n : selectedNodes) {
                    // Selected class nodes are mapped to their nodes in the belief bars' domain
                    // before the query.
                    conditioningNodes.add(projectFrame.beliefBars.
                            getDomainNodeFor(n.getAPINode()));
                }

                // Grey the others
                for (COM.garveren.HAPI.Node n : domain.getNodes()) {
                    Node rn = (Node) projectFrame.beliefBars.getClassNodeFor(n).
                            getGUINode();
                    Node pon = rn;

                    // Nodes with evidence are split into likelihood and observed sets for the
                    // query, and they are drawn as observed.
                    if (Function.evidenceIsEntered(false, n)) // Observed node
                    {
                        if (Function.likelihoodIsEntered(false, n))// Observed node with likelihood evidence
                        {
                            likelihoodNodes.add(n);
                        } else {
                            observedNodes.add(n);
                        }
                        if (pon != null) {
                            pon.setDSeparated(true, true);
                        }
                    } else {
                        if (pon != null) {
                            pon.setDSeparated(true, false);
                        }
                    }
                }

                for (COM.garveren.HAPI.Node n : domain.getDConnectedNodes(conditioningNodes,
                observedNodes,
                likelihoodNodes)) {
                    // Keeps the observed marking on d-connected nodes that carry evidence.
                    boolean wasObserved = (observedNodes.contains(n)
                            || likelihoodNodes.contains(n));

                    Node rn = (Node) projectFrame.beliefBars.getClassNodeFor(n).
                            getGUINode();
                    Node pon = rn;

                    if (pon != null) {
                        pon.setDSeparated(false, wasObserved);
                    }
                }
                repaint();
            }
        }
    }

    public void updateBackpointers() {
        try {
            for (Node po : nodeList) {
                // An exception stops the loop, and the remaining nodes keep their old back
                // pointers.
                po.getAPINode().setGUINode(po);
            }
        } catch (Exception exc) {
            new GarverenGUIError(exc);
        }
    }

    protected void setMinimizeLimidMode() {
        // Runs only with exactly one selected discrete decision node. Otherwise nothing changes,
        // including the mode.
        if (selectedNodes.size() != 1) {
            return;
        }

        Node node = (Node) selectedNodes.get(0);
        if (!(node instanceof DiscreteDecisionNode)) {
            return;
        }

        setNormalMode();

        special_mode = 4;

        try {
            COM.garveren.HAPI.DiscreteDecisionNode apiNode =
                    (COM.garveren.HAPI.DiscreteDecisionNode) node.getAPINode();
            // A node of a class is replaced by its node in the belief bar panel's domain before
            // its parents are queried.
            if (apiNode.getHome() instanceof COM.garveren.HAPI.Class) {
                apiNode =
                        (COM.garveren.HAPI.DiscreteDecisionNode) projectFrame.getBeliefBarPanel().
                        getDomainNodeFor(apiNode);
            }

            NodeList parents = apiNode.getParents();
            NodeList requisiteParents = apiNode.getRequisiteParents();

            for (COM.garveren.HAPI.Node parent : parents) {
                COM.garveren.HAPI.Node rn = getNetworkPanelNodeFor(parent);
                if (rn != null) {
                    Node pon = (Node) rn.getGUINode();
                    if (pon != null) {
                        // Each parent is marked as requisite or not, according to whether it is in
                        // the requisite set.
                        pon.setRequisiteMode(requisiteParents.contains(
                                parent));
                    }
                }
            }
            node.setRequisiteMode(true);
            repaint();
        } catch (Exception exc) {
            new GarverenGUIError(exc);
        }
    }

    protected void setRequisiteAncestorsLimidMode() {
        if (selectedNodes.size() != 1) {
            return;
        }

        // Runs under the same single-decision-node rule as the minimize mode.
        Node node = (Node) selectedNodes.get(0);
        if (!(node instanceof DiscreteDecisionNode)) {
            return;
        }

        setNormalMode();

        special_mode = 5;

        try {
            COM.garveren.HAPI.DiscreteDecisionNode apiNode = (COM.garveren.HAPI.DiscreteDecisionNode) node.getAPINode();
            // A class node is mapped to its domain node, as in the minimize mode.
            if (apiNode.getHome() instanceof COM.garveren.HAPI.Class) {
                apiNode = (COM.garveren.HAPI.DiscreteDecisionNode) projectFrame.getBeliefBarPanel().getDomainNodeFor(apiNode);
            }
            for (COM.garveren.HAPI.Node ancestor :
                    apiNode.getRequisiteAncestors()) {
                COM.garveren.HAPI.Node rn = getNetworkPanelNodeFor(ancestor);
                if (rn != null) {
                    Node pon = (Node) rn.getGUINode();
                    if (pon != null) {
                        pon.setRequisiteMode(true);
                    }
                }
            }
            node.setRequisiteMode(true);
            repaint();
        } catch (Exception exc) {
            new GarverenGUIError(exc);
        }
    }
}
