/*
 * Builds and maintains the tree entry for a continuous chance node in a belief-bar tree. The
 * constructor resolves a display name and a group colour from the original node, then attaches two
 * BeliefBarCC children: first the mean, then the variance. update later rewrites those two
 * children in the same order from the node's current values. setSelectedNode walks the subtree to
 * mark the entry whose node matches. The node field holds the node whose values are shown, while
 * originalNode supplies the label, name, attributes and network used for naming and colouring.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import javax.swing.tree.TreePath;

class BeliefBarCCNode extends BeliefBarNode {
    @Override
    public COM.garveren.HAPI.ContinuousChanceNode getNode() {
        return (COM.garveren.HAPI.ContinuousChanceNode) node;
    }

    @Override
    public COM.garveren.HAPI.ContinuousChanceNode getOriginalNode() {
        return (COM.garveren.HAPI.ContinuousChanceNode) originalNode;
    }

    /**
     * Any exception inside the try block is passed to GarverenGUIError rather than thrown, so the
     * painter is still created even when the name, group colour or children were left unset.
     */
    public BeliefBarCCNode(COM.garveren.HAPI.ContinuousChanceNode n, COM.garveren.HAPI.ContinuousChanceNode on, Preferences p) {
        preferences = p;
        color = preferences.barColors.get(0);
        try {
            domain = n.getHomeDomain();
            originalNode = on;
            name = originalNode.getLabel();
            // An empty label falls back to the node name.
            if (name.length() == 0) {
                name = originalNode.getName();
            }
            // Only the text after the last dot is kept, so a name like "inst.x" is shown as "x"; a
            // name without a dot is unchanged.
            int i = name.lastIndexOf(".");
            if ((i >= 0) && (i < 10000)) {
                name = name.substring(i + 1);
            }
            node = n;
            NetworkModel otherNet = originalNode.getHome();
            String s = originalNode.getAttribute("HR_Grp");
            // HR_Grp holds a group number i, and the network's HR_Groups_GroupColors string holds
            // two characters per group; group 3 reads characters 6 and 7 and parses them as the
            // colour index.
            if ((s != null) && (s.length() > 0)) {
                String c = otherNet.getAttribute("HR_Groups_GroupColors");
                int i1 = Integer.parseInt(s);
                int index = Integer.parseInt(c.substring(i1 * 2, i1 * 2 + 2));
                groupColor = NodeGroup.index2color(index);
            } else {
                groupColor = null;
            }
            GarverenGUIFrame frame = Garveren.mainFrame;
            GarverenProjectFrame projFrame = GarverenGUIFrame.getProjectFrame(otherNet);
            COM.garveren.HGUI.Node node = null;
            if (projFrame != null) {
                node = projFrame.networkPanel.getNode(originalNode.getName());
            }
            // A node of the same name in the open project panel overrides the attribute result:
            // its fill colour is used when it belongs to a group, otherwise no group colour is
            // shown.
            if (node != null) {
                if (node.getGroupIndex() >= 0) {
                    groupColor = node.fillColor;
                } else {
                    groupColor = null;
                }
            }
            // With evidence entered, the mean bar shows the entered value and the variance bar
            // shows 0.0.
            boolean evidence = n.evidenceIsEntered();
            add(new BeliefBarCC(this, GarverenGUIConstants.get("MISCELLANEOUS_Mean"),
                                evidence ? n.getEnteredValue() : n.getMean()));
            add(new BeliefBarCC(this, GarverenGUIConstants.get("MISCELLANEOUS_Variance"),
                                evidence ? 0.0 : n.getVariance()));
        } catch (Exception ex) {
            new GarverenGUIError(ex);
        }
        painter = new BeliefBarCCNodePainter(this);
    }

    /**
     * Runs the main constructor, then replaces the derived name with the given title.
     */
    public BeliefBarCCNode(COM.garveren.HAPI.ContinuousChanceNode n, COM.garveren.HAPI.ContinuousChanceNode on, String title, 
                           Preferences preferences) {
        this(n, on, preferences);
        name = title;
    }

    @Override
    public void setSelectedNode(COM.garveren.HAPI.Node node, BeliefBarTree selectedTree) {
        // Matches by reference. On a match the painter is marked selected and the tree's selection
        // points at this entry, and the search still continues into the children.
        if (this.node == node) {
            painter.setSelected(true);
            selectedTree.selected = this;
            selectedTree.setSelectionPath(new TreePath(painter.getOwner().getPath()));
        }
	int hmm = getChildCount();
	for(int i = 0; i < hmm; i++) {
	    ((BeliefBarNode)getChildAt(i)).setSelectedNode(node, selectedTree);
	}
    }

    @Override
    public void update() {
	try {
	    COM.garveren.HAPI.ContinuousChanceNode n = getNode();
	    boolean evidence = n.evidenceIsEntered();
	    // Relies on the constructor's child order: index 0 is the mean bar and index 1 is the
	    // variance bar, with the same evidence rule as at construction.
	    BeliefBarCC child1 = (BeliefBarCC) getChildAt(0);
	    child1.update(evidence ? n.getEnteredValue() : n.getMean());
	    BeliefBarCC child2 = (BeliefBarCC) getChildAt(1);
	    child2.update(evidence ? 0.0 : n.getVariance());
	} catch (Exception ex) {
	    new GarverenGUIError(ex);
	}
    }

    @Override
    protected boolean containsEvidence() throws ExceptionGarveren {
        return node.evidenceIsEntered();
    }

    @Override
    protected boolean containsLikelihood() throws ExceptionGarveren {
        return node.likelihoodIsEntered();
    }
}
