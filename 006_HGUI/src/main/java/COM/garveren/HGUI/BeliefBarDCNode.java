/*
 * Builds and maintains the tree entry for a discrete chance node. The constructor derives a title
 * and group colour from the original node and adds one BeliefBarDC child per state, in state
 * order, each with its current belief. update refreshes those beliefs, and setSelectedNode finds
 * the entry for a given node. The interval and table methods copy state values and tables between
 * the shown node and its original. The node field is the one whose beliefs are shown; originalNode
 * supplies naming and colouring and receives transferred tables.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.NetworkModel;

import javax.swing.tree.TreePath;

class BeliefBarDCNode extends BeliefBarNode {
    
    @Override
    public COM.garveren.HAPI.DiscreteChanceNode getNode() {
        return (COM.garveren.HAPI.DiscreteChanceNode) node;
    }

    @Override
    public COM.garveren.HAPI.DiscreteChanceNode getOriginalNode() {
        return (COM.garveren.HAPI.DiscreteChanceNode) originalNode;
    }

    /**
     * Exceptions in the try block go to GarverenGUIError, so the painter is still created even if
     * the children were only partly added.
     */
    public BeliefBarDCNode(COM.garveren.HAPI.DiscreteChanceNode n, COM.garveren.HAPI.DiscreteChanceNode on, Preferences p) {
        preferences = p;
        color = preferences.barColors.get(0);
        try {
            domain = n.getHomeDomain();
            originalNode = on;
            name = GarverenGUIUtils.getNodeTitle(on);
            node = n;
            NetworkModel otherNet = originalNode.getHome();
            String s = originalNode.getAttribute("HR_Grp");
            // Group number i from HR_Grp picks characters 2i and 2i+1 of HR_Groups_GroupColors as
            // the colour index. A node of the same name in the open project panel then overrides
            // it.
            if ((s != null) && (s.length() > 0)) {
                String c = otherNet.getAttribute("HR_Groups_GroupColors");
                int i = Integer.parseInt(s);
                int index = Integer.parseInt(c.substring(i * 2, i * 2 + 2));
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
            if (node != null) {
                if (node.getGroupIndex() >= 0) {
                    groupColor = node.fillColor;
                } else {
                    groupColor = null;
                }
            }
            // Child i is built for state i, and update relies on this when it indexes children by
            // position.
            int ns = n.getNumberOfStates();
            for (int i = 0; i < ns; i++) {
                add(new BeliefBarDC(this, GarverenGUIUtils.getNodeStateLabel(n, i), n.getBelief(i), i));
            }
        } catch (Exception ex) {
            new GarverenGUIError(ex);
        }
        painter = new BeliefBarDCNodePainter(this);
    }
    
    public BeliefBarDCNode(COM.garveren.HAPI.DiscreteChanceNode n, COM.garveren.HAPI.DiscreteChanceNode on, String title, Preferences preferences) {
        this(n, on, preferences);
        name = title;
    }

    /**
     * Counts states whose entered finding is positive and returns true for zero or one such state,
     * so findings 0, 1, 0 give true and 1, 1, 0 give false. An exception stops counting, and the
     * count so far decides the result.
     */
    boolean possibleEvidence() {
	int hits = 0;
	try {
            COM.garveren.HAPI.DiscreteChanceNode n = getNode();
	    int ns = n.getNumberOfStates();
	    for(int i = 0; i < ns; i++) 
		if(n.getEnteredFinding(i) > 0.0)
		    hits++;
        } catch(Exception ex) {}
	return (hits <= 1);
    }

    @Override
    public void update() {
	try {
	    COM.garveren.HAPI.DiscreteChanceNode n = getNode();
	    int ns = n.getNumberOfStates();
	    for(int i = 0; i < ns; i++) {
		// Each child refreshes from the belief of its own stored state index.
		BeliefBarDC child = (BeliefBarDC)getChildAt(i);
		child.updateBelief(n.getBelief(child.state));
	    }
	} catch (Exception ex) {
	    new GarverenGUIError(ex);
	}
    }

    @Override
    public void setSelectedNode(COM.garveren.HAPI.Node node, BeliefBarTree selectedTree) {
        // On a reference match, the tree selection is set to this entry and the search stops
        // without visiting the children; unlike the continuous entry, the painter's selected flag
        // is not set here.
        if (this.node == node) {
            selectedTree.selected = this;
            selectedTree.setSelectionPath(new TreePath(painter.getOwner().getPath()));
            return;
        }
	int hmm = getChildCount();
	for(int i = 0; i < hmm; i++) {
	    ((BeliefBarNode)getChildAt(i)).setSelectedNode(node, selectedTree);
	}
    }
    
    /**
     * Holds the boundary values saved by storeIntervals. It is null until then, which makes
     * restoreIntervals do nothing.
     */
    double[] originalIntervals=null;
    protected void restoreIntervals() throws ExceptionGarveren {
	if(originalIntervals==null) return;
	IntervalDCNode n=(IntervalDCNode) node;
	int ns=n.getNumberOfStates();
	for(int i=0;i<=ns;i++) {
	    n.setStateValue(i,originalIntervals[i]);
	}
    }
    /**
     * Requires the node to be an IntervalDCNode. Saves ns + 1 state values, indices 0 through ns,
     * so 3 states give 4 values.
     */
    protected void storeIntervals() throws ExceptionGarveren {
	IntervalDCNode n=(IntervalDCNode) node;
	int ns=n.getNumberOfStates();
	originalIntervals=new double[ns+1];
	for(int i=0;i<=ns;i++) {
	    originalIntervals[i]=n.getStateValue(i);
	}
    }
    /**
     * Copies the shown node's conditional table into the original node, and also the experience
     * and fading tables when the shown node has them; failures go to GarverenGUIError.
     */
    @Override
    public void transferTableToClass() {
        try {
            COM.garveren.HAPI.DiscreteChanceNode n = getNode();
            COM.garveren.HAPI.DiscreteChanceNode on = getOriginalNode();
            on.getTable().update(n.getTable());
            if (n.hasExperienceTable()) {
                on.getExperienceTable().update(n.getExperienceTable());
            }
            if (n.hasFadingTable()) {
                on.getFadingTable().update(n.getFadingTable());
            }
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

    /**
     * Multi-line text built from localized labels with the name, selection flag, node and domain.
     */
    @Override
    public String toString() {
	return  GarverenGUIConstants.get("str_name_")+name+"\n"+
	    GarverenGUIConstants.get("str_selected_")+painter.selected+"\n"+
	    GarverenGUIConstants.get("str_node_")+node+"\n"+
	    GarverenGUIConstants.get("str_domain_")+domain+"\n";
    }    
}
