/*
 * Builds and maintains the tree node that shows a utility node as a single bar. The constructor
 * copies colors, domain and names, derives a group color, scans the utility table for its largest
 * absolute entry, then adds one BeliefBarUtility child and a painter. update() repeats the table
 * scan and gives that child the current sampled or expected utility. setSelectedNode checks this
 * node by identity and otherwise passes the request to the children. update() expects the bar
 * added by the constructor to be child 0.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Table;

import javax.swing.tree.TreePath;

class BeliefBarUtilityNode extends BeliefBarNode {

    // largest absolute value in the utility table
    double maxValue = Double.MIN_VALUE;

    public BeliefBarUtilityNode(COM.garveren.HAPI.UtilityNode node, COM.garveren.HAPI.UtilityNode onode, String name, Preferences preferences) throws ExceptionGarveren {
        this.preferences = preferences;
        this.color = preferences.barColors.get(5);
        this.domain = node.getHomeDomain();

        this.originalNode = onode;

        if (name == null)
            this.name = GarverenGUIUtils.getNodeTitle(onode);
        else
            this.name = name;

        this.node = node;

        final NetworkModel theModel = onode.getHome();
        final String coloridx = onode.getAttribute(HR.HR_Grp());
        // The group attribute is an index into the model's string of two-character color codes;
        // for group 3, the characters at positions 6 and 7 are parsed as the color index.
        if (coloridx != null && coloridx.length() > 0) {
            final String colors = theModel.getAttribute(HR.HR_Groups_GroupColors());
            final int idx = Integer.parseInt(coloridx);
            final int idy = Integer.parseInt(colors.substring(idx * 2, idx * 2 + 2));
            this.groupColor = GarverenGUIColor.index2color(idy);
        } else {
            this.groupColor = null;
        }

        // check if the GUI has read the positions etc and updated the GUI. if
        // not, use the raw attributes:
        GarverenGUIFrame theFrame = Garveren.mainFrame;
        GarverenNetworkFrame theNetframe = GarverenGUIFrame.getNetworkFrame(theModel);
        Node guiNode = null;
        if (theNetframe != null)
            guiNode = theNetframe.networkPanel.getNode(onode.getName());
        // When the network panel already holds a GUI node with this name, its fill color replaces
        // the attribute-derived color, or clears it when that node has no group.
        if (guiNode != null) {
            this.groupColor = guiNode.getGroupIndex() >= 0 ? guiNode.fillColor
                    : null;
        }

        // static values:
        Table table = node.getTable();
        long size = table.getSize();

        for (long i = 0; i < size; i++) {
            maxValue = Math.max(maxValue, Math.abs(table.getDataItem(i)));
        }

        // only one bar:
        this.add(new BeliefBarUtility(this, GarverenGUIUtils.getUseSampledValue(domain) ? node.getSampledUtility() : node.getExpectedUtility()));
        painter = new BeliefBarUtilityNodePainter(this);
    }

    @Override
    public COM.garveren.HAPI.UtilityNode getNode() {
        return (COM.garveren.HAPI.UtilityNode) node;
    }

    @Override
    public COM.garveren.HAPI.UtilityNode getOriginalNode() {
        return (COM.garveren.HAPI.UtilityNode) originalNode;
    }

    @Override
    public void updateColors() {
        super.updateColors();
        color = preferences.barColors.get(5);

    }

    @Override
    public void update() {
        // Failures are shown through GarverenGUIError rather than thrown to the caller.
        try {
            // static value:
            maxValue = Double.MIN_VALUE;
            COM.garveren.HAPI.UtilityNode unode = getNode();
            Table table = node.getTable();
            long size = table.getSize();

            for (long i = 0; i < size; i++) {
                maxValue = Math.max(maxValue, Math.abs(table.getDataItem(i)));
            }

            // Relies on the constructor having added the bar as the only child.
            BeliefBarUtility bbu = (BeliefBarUtility) this.getChildAt(0);
            boolean useSampledValue = GarverenGUIUtils
                    .getUseSampledValue(domain);

            if (useSampledValue) {
                bbu.updateUtility(unode.getSampledUtility());
            } else {
                bbu.updateUtility(unode.getExpectedUtility());
            }

        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }

    @Override
    public void setSelectedNode(COM.garveren.HAPI.Node selNode,
            BeliefBarTree selTree) {

        // Reference comparison: a match selects this entry through its painter owner's tree path;
        // otherwise every child is asked in turn.
        if (this.node == selNode) {
            selTree.selected = this;
            selTree.setSelectionPath(new TreePath(this.painter.getOwner()
                    .getPath()));
        } else {
            int n = this.getChildCount();
            for (int i = 0; i < n; i++) {
                ((BeliefBarNode) this.getChildAt(i)).setSelectedNode(selNode,
                        selTree);
            }
        }
    }

    @Override
    public String toString() {
        return GarverenGUIConstants.get("str_name_") + name + "\n"
                + GarverenGUIConstants.get("str_selected_") + painter.selected
                + "\n" + GarverenGUIConstants.get("str_node_") + this.node + "\n"
                + GarverenGUIConstants.get("str_domain_") + this.domain + "\n";
    }
}
