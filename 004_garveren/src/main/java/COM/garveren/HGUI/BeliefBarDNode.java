package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Table;

import java.awt.Color;

import javax.swing.tree.TreePath;

/**
 * Implements a belief bar node in a belief bar tree.
 * A BeliefBarDNode contains one belief bar for each state of the node.
 */
class BeliefBarDNode extends BeliefBarNode {

    /** The largest absolute expected utility of the states. */
    double maxValue = Double.MIN_VALUE;

    /** Is true if expected utilities are shown for the states of this node */
    boolean isLIMIDs;

    /** The colour that is used to paint a utility value bar. */
    public Color utilityColor;

    /** Returns the node value as a DiscreteNode. */
    public DiscreteNode getNode() {
        return (DiscreteNode) node;
    }

    /** Returns the original node value as a DiscreteNode. */
    public DiscreteNode getOriginalNode() {
        return (DiscreteNode) originalNode;
    }

    /**
     * Create a BeliefBarDNode that consists of a collection of States,
     * one for each node state, and a node.
     @param n The node that this BeliefBarDNode represents a state of
     @param nor The original node.
     @param father The name to show, or null to use the node title.
     @exception ExceptionGarveren if the network is invalid, or any other problem occurs in the HAPI.
     */
    public BeliefBarDNode(DiscreteNode n, DiscreteNode nor, String father, Preferences preferences)
            throws ExceptionGarveren {
        this.preferences = preferences;
        color = preferences.barColors.get(0);
        utilityColor = preferences.barColors.get(5);
        domain = n.getHomeDomain();
        originalNode = nor;
        // A null father means the node title is used; any other value, including an empty string,
        // is shown as given.
        if (father == null) {
            name = GarverenGUIUtils.getNodeTitle(nor);
        } else {
            name = father;
        }
        node = n;
        NetworkModel nw = originalNode.getHome();
        // HR_Grp holds a group index; the network's group colour string stores two digits per
        // group, so index 3 reads characters 6 and 7. Non-numeric text makes parseInt throw out of
        // the constructor.
        String s = originalNode.getAttribute("HR_Grp");
        if (s != null && s.length() > 0) {
            String colors = nw.getAttribute("HR_Groups_GroupColors");
            int index = Integer.parseInt(s);
            s = colors.substring(2 * index, 2 * index + 2);
            index = Integer.parseInt(s);
            groupColor = NodeGroup.index2color(index);
        } else
            groupColor = null;
        GarverenGUIFrame frame = Garveren.mainFrame;
        GarverenProjectFrame hpf = GarverenGUIFrame.getProjectFrame(nw);
        // First, try to see if the tree already has the group color from the node in the network
        Node tmpNode = null;
        // A matching node in the open network panel overrides the attribute-derived colour, and a
        // negative group index clears it.
        if (hpf != null) tmpNode = hpf.networkPanel.getNode(originalNode.getName());
        if (tmpNode != null)
            groupColor = tmpNode.getGroupIndex() >= 0 ? tmpNode.fillColor : null;

        isLIMIDs = hpf != null && hpf.networkPanel.isLIMIDs();
        String chanceUtility = nw.getAttribute("HR_Monitor_Chance_Utility");
        // For chance nodes, a non-empty HR_Monitor_Chance_Utility attribute must equal 1 to keep
        // utilities shown; otherwise the panel's LIMID setting decides.
        if(n instanceof DiscreteChanceNode && chanceUtility!= null && chanceUtility.length() > 0)
            isLIMIDs = Integer.parseInt(chanceUtility) == 1?isLIMIDs:false;
        if (isLIMIDs) {
            int numOfStates = n.getNumberOfStates();
            double utility;
            for (int i = 0; i < numOfStates; i++) {
                utility = n.getExpectedUtility(i);
                // maxValue keeps the largest absolute utility so the painter can scale every
                // utility bar against it.
                add(new BeliefBarD(this, GarverenGUIUtils.getNodeStateLabel(n, i), n.getBelief(i), utility, i, true));
                maxValue = Math.max(maxValue, Math.abs(utility));
            }
        } else {
            int numOfStates = n.getNumberOfStates();
            for (int i = 0; i < numOfStates; i++)
                add(new BeliefBarD(this, GarverenGUIUtils.getNodeStateLabel(n, i), n.getBelief(i), 0, i, false));
        }// if isLIMIDs = false

        // Set the painter
        if (n instanceof DiscreteDecisionNode) {
            painter = new BeliefBarDDNodePainter(this);
        } else {
            painter = new BeliefBarDCNodePainter(this);
        }
    }


    /**
     * Returns TRUE if the node does not contain two or more positive finding values.
     */
    boolean possibleEvidence() {
        // Counts the states with a positive entered finding. If HAPI fails part way, the count so
        // far is used, and no findings at all gives true.
        int count = 0;
        try {
            DiscreteNode n = getNode();
            int numOfStates = n.getNumberOfStates();
            for (int j = 0; j < numOfStates; j++)
                if (n.getEnteredFinding(j) > 0)
                    count++;
        } catch (Exception e) {
        }
        return (count <= 1);
    }

    /**
     * Update the colours that are used when painting a belief bar tree.
     */
    public void updateColors() {
        super.updateColors();
        utilityColor = preferences.barColors.get(5);
    }

    /**
     * Loop through the states of a belief bar node and update the belief and utility values.
     */
    public void update() {
        try {
            // Double.MIN_VALUE is the smallest positive double. Only absolute values are compared,
            // so maxValue stays above zero even when every utility is 0.
            maxValue = Double.MIN_VALUE;
            double utility;
            DiscreteNode n = getNode();
            int numOfStates = n.getNumberOfStates();
            // Children are assumed to be one BeliefBarD per state, in state order, as the
            // constructor adds them.
            for (int i = 0; i < numOfStates; i++) {
                BeliefBarD state = (BeliefBarD) getChildAt(i);
                state.updateBelief(n.getBelief(state.state));
                if (isLIMIDs) {
                    utility = n.getExpectedUtility(state.state);
                    maxValue = Math.max(maxValue, Math.abs(utility));
                    state.updateUtility(utility);
                } //if
            }// for i
        } catch (Exception he) {
            new GarverenGUIError(he);
        }
    }// update()

    /**
     * Set the selected node in the tree as n.
     */
    public void setSelectedNode(COM.garveren.HAPI.Node n, BeliefBarTree tree) {
        // Compares by reference, so n must be the same working-network node object.
        if (node == n) { //Belief bar of the node n has been found
            tree.selected = this;
            tree.setSelectionPath(new TreePath(painter.getOwner().getPath()));
        } else { // Go deeper into the tree to find the node n
            int childCount = getChildCount();
            for (int i = 0; i < childCount; ++i)
                ((BeliefBarNode) getChildAt(i)).setSelectedNode(n, tree);
        }
    }

    /**
     * Transfers the table contents of the working node to the original node.
     * Experience and fading tables of chance nodes are transferred as well.
     */
    public void transferTableToClass() {
        try {
            DiscreteNode n = getNode();
            DiscreteNode on = getOriginalNode();
            // Does nothing if either node has been deleted.
            if (!(n.isAlive() && on.isAlive()))
                return;
            Table tablesOnOriginalNetwork = on.getTable();
            Table tablesOnWorkingNetwork = n.getTable();
            // Copies only when both tables have the same size; otherwise nothing is transferred
            // and no error is raised.
            if (tablesOnOriginalNetwork.getSize() == tablesOnWorkingNetwork.getSize()) {
                tablesOnOriginalNetwork.update(tablesOnWorkingNetwork);
                if (n instanceof DiscreteChanceNode) { // Make sure experience- and fading tables are up to date
                    // Casting the original node assumes it has the same kind as the working node.
                    if (((DiscreteChanceNode) n).hasExperienceTable())
                        ((DiscreteChanceNode) on).getExperienceTable().update(((DiscreteChanceNode) n).getExperienceTable());
                    if (((DiscreteChanceNode) n).hasFadingTable())
                        ((DiscreteChanceNode) on).getFadingTable().update(((DiscreteChanceNode) n).getFadingTable());
                }
            }
        } catch (Exception he) {
            new GarverenGUIError(he);
        }// catch
    }

    /**
     * Checks if the node associated with a belief bar tree node contains any
     * evidence.
     */
    protected boolean containsEvidence() throws ExceptionGarveren {
        return node.evidenceIsEntered();
    }

    /**
     * Checks if the node associated with a belief bar tree node contains any
     * likelihood evidence
     */
    protected boolean containsLikelihood() throws ExceptionGarveren {
        return node.likelihoodIsEntered();
    }

    /**
     * Returns a string that represents the this belief bar node
     */
    public String toString() {
        return GarverenGUIConstants.get("str_name_") + name + "\n"
                + GarverenGUIConstants.get("str_selected_")
                + painter.selected + "\n"
                + GarverenGUIConstants.get("str_node_")
                + node + "\n"
                + GarverenGUIConstants.get("str_domain_")
                + domain + "\n";
    }

} /* class BeliefBarDNode */
