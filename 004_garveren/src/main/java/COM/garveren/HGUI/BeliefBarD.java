package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

/**
 * Implements the BeliefBar part of a BeliefBarTree.
 */
class BeliefBarD extends BeliefBarNode {

    /** The Belief Bar's probability value */
    double beliefValue;

    /** The Belief Bar node containing this Belief Bar */
    BeliefBarDNode owner;

    /** The state that this belief bar is for */
    int state;

    /** The value of the utility representing the expected utility */
    double utilityValue;

    /** True if the expected utility is shown together with the belief. */
    boolean isLIMIDs;

    /** Constructor.
     @param par The belief bar node containing this BeliefBarD.
     @param s The name of this BeliefBarD.
     @param value The probability value of the bar.
     @param utility The expected utility of the bar.
     @param st The state that this belief bar is for
     @param isInfluenceDiagram True if the expected utility is shown.
     */
    public BeliefBarD(BeliefBarDNode par, String s, double value, double utility, int st, boolean isInfluenceDiagram) {
        beliefValue = value;
        utilityValue = utility;
        name = s;
        owner = par;
        state = st;
        isLIMIDs=isInfluenceDiagram;
        // The painter is created last because its constructor reads isLIMIDs to decide whether to
        // double its height, so all fields must already be set.
        painter = new BeliefBarDPainter(this);
    }

    /** Updates this BeliefBarD's belief value.
     @param value The new value.
     */
    public void updateBelief(double value) {
        beliefValue = value;
    }

    /** Updates this BeliefBarD's utility value.
     @param utility The new value.
     */
    public void updateUtility(double utility) {
        utilityValue = utility;
    }

    /** Returns the label of the state this BeliefBarD is for.
     @return the state label.
     @exception ExceptionGarveren if the network is invalid, or any other problem occurs in the HAPI.
     */
    public String getName() throws ExceptionGarveren {
        // Reads the label live from the node's state, so it can differ from the name stored at
        // construction, which only toString uses.
        return GarverenGUIUtils.getNodeStateLabel(owner.node, state);
    }

    /**
     * Returns a string that represents the this belief bar
     */
    public String toString() {
        // Shows the stored name, not the live label from getName, and cannot throw ExceptionGarveren.
        return GarverenGUIConstants.get("str_name_") + name + "\n"
                + GarverenGUIConstants.get("str_owner_")
                + owner.toString() + "\n";
    }

} /* class BeliefBarD */
