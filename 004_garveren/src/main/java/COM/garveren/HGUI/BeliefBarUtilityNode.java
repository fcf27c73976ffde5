package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Table;

import javax.swing.tree.TreePath;

/**
* Displays the node's name, group color and utility bar.
* @see BeliefBarUtility
*/
class BeliefBarUtilityNode extends BeliefBarNode {

    /**
    * The largest absolute value in the utility table.
    */
    double maxValue = Double.MIN_VALUE;

    /**
    * Get the UtilityNode that is represented.
    * @return the represented utility node
    */
    public COM.garveren.HAPI.UtilityNode getNode () {
        return (COM.garveren.HAPI.UtilityNode) node;
    }

    /**
    * Get the original UtilityNode that is represented.
    * @return the original utility node
    */
    public COM.garveren.HAPI.UtilityNode getOriginalNode () {
        return (COM.garveren.HAPI.UtilityNode) originalNode;
    }

    /**
      * Create a utility node.
      * This method will create the BeliefBarUtility as a child node.
      * @param utilityNode          The represented node (could be the proxy node);
      * @param originalUtilityNode  The original utility node.
      * @param alternativeName      The name to display, or null to use the node title.
      * @param preferences          The preferences, which specify colors used to draw the nodes.
      * @exception ExceptionGarveren   A problem occured in the Garveren API.
      */
    public BeliefBarUtilityNode (COM.garveren.HAPI.UtilityNode utilityNode, COM.garveren.HAPI.UtilityNode originalUtilityNode, String alternativeName, Preferences preferences) throws ExceptionGarveren {
        this.preferences = preferences;
        // Index 5 of the preference bar colors is the utility bar color; updateColors re-reads the
        // same index.
        color = this.preferences.barColors.get(5);
        domain = utilityNode.getHomeDomain();
        originalNode = originalUtilityNode;
        if (alternativeName == null)
            name = GarverenGUIUtils.getNodeTitle (originalUtilityNode);
        else
            name = alternativeName;
        node = utilityNode;
        NetworkModel net = originalUtilityNode.getHome ();
        String group = originalUtilityNode.getAttribute ("HR_Grp");
        if ((group != null) && (group.length() > 0)) {
            String groupColors = net.getAttribute("HR_Groups_GroupColors");
            int groupId = Integer.parseInt(group);
            // Each group takes two characters of the network's color list, so group 3 reads
            // characters 6 and 7 and passes the parsed number to index2color.
            groupColor = NodeGroup.index2color (Integer.parseInt (groupColors.substring (groupId * 2, groupId * 2 + 2)));
        }
        else
            groupColor = null;
        // Prefer the group color of the node shown in the network panel, if any
        GarverenProjectFrame projectFrame = Garveren.mainFrame.getProjectFrame (net);
        Node graphNode = null;
        if (projectFrame != null)
            graphNode = projectFrame.networkPanel.getNode (originalUtilityNode.getName ());
        // The node shown in the network panel overrides the attribute's color; a negative group
        // index there clears the color.
        if (graphNode != null)
            groupColor = (graphNode.getGroupIndex () >= 0)? graphNode.fillColor : null;
        // Compute maxValue
        Table table = utilityNode.getTable ();
        int size = table.getSize ();
        // maxValue is the largest absolute table entry. Double.MIN_VALUE is the smallest positive
        // double, so an all-zero table leaves maxValue just above zero.
        for (int i = 0; i < size; ++i)
        	maxValue = Math.max (maxValue, Math.abs(table.getDataItem (i)));
        // This bar is the only child, which update and getChildAt(0) rely on.
        add (new BeliefBarUtility (this, utilityNode.getExpectedUtility ()));
        painter = new BeliefBarUtilityNodePainter (this);
    }

	/**
	* Called when colors were changed in the preferences.
	*/
	public void updateColors () {
		super.updateColors ();
		color = preferences.barColors.get(5);
	}

    /**
      * Update the bar graphs.
      */
    public void update () {
        try {
            // Compute maxValue
        	maxValue = Double.MIN_VALUE;
            COM.garveren.HAPI.UtilityNode utilityNode = getNode();
            Table table = node.getTable ();
            int size = table.getSize ();
            for (int i = 0; i < size; ++i)
            	maxValue = Math.max (maxValue, Math.abs(table.getDataItem (i)));
            BeliefBarUtility child = (BeliefBarUtility) getChildAt(0);
            // The domain setting decides whether the bar shows the sampled or the expected
            // utility.
            if (GarverenGUIUtils.getUseSampledValue (domain))
                child.updateUtility (utilityNode.getSampledUtility ());
            else
	            child.updateUtility (utilityNode.getExpectedUtility ());
        } catch (Exception e) {
            new GarverenGUIError (e);
        }
    }

    /**
      * Let every node check if they need to be selected.
      * This method is used to set the currently selected node.
      * @param n     The node that should be selected;
      * @param tree  The tree in which the selection should be made.
      */
    public void setSelectedNode (COM.garveren.HAPI.Node n, BeliefBarTree tree) {
        // Reference comparison; on a match the children are not searched further.
        if (node == n) {
            tree.selected = this;
            tree.setSelectionPath (new TreePath (painter.getOwner ().getPath ()));
            return;
        }
        int m = getChildCount ();
        for (int i = 0; i < m; ++i)
            ((BeliefBarNode)getChildAt (i)).setSelectedNode (n, tree);
    }

    /**
      * Get information about this node. Implemented for debugging purposes.
      * @return A text which contains name, selected, the represented node and the domain.
      */
    public String toString () {
        return GarverenGUIConstants.get ("str_name_") + name + "\n" + GarverenGUIConstants.get ("str_selected_") + painter.selected + "\n" + GarverenGUIConstants.get ("str_node_") + node + "\n" + GarverenGUIConstants.get ("str_domain_") + domain + "\n";
    }

}
