package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.NetworkModel;

import javax.swing.tree.TreePath;

/**
 * Implements a belief bar node in a belief bar tree. This implements a function node containing only one belief bar.
 */
class BeliefBarFunctionNode extends BeliefBarNode {

    /** Returns the node value as a FunctionNode. */
    public FunctionNode getNode() {
        return (FunctionNode) node;
    }

    /** Returns the original node value as a FunctionNode. */
    public FunctionNode getOriginalNode() {
        return (FunctionNode) originalNode;
    }

    /** Creates a belief bar function node containing one belief bar. */
    public BeliefBarFunctionNode(FunctionNode n, FunctionNode nor, String father, Preferences preferences) throws ExceptionGarveren {
        super();
        this.preferences = preferences;
        // Function nodes use bar colour 6, and updateColors reapplies the same index.
        color = preferences.barColors.get(6);
        domain = n.getHomeDomain();
        originalNode = nor;

        // The name of the node
        if (father == null) {
            name = GarverenGUIUtils.getNodeTitle(nor);
        } else {
            name = father;
        }
        node = n;
        NetworkModel nw = originalNode.getHome();
        // Same group colour lookup as in belief bar nodes: two digits per group in the network's
        // colour string.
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
        // A matching node in the open network panel overrides the attribute colour, and a negative
        // group index clears it.
        if (hpf != null) tmpNode = hpf.networkPanel.getNode(originalNode.getName());
        if (tmpNode != null)
            groupColor = tmpNode.getGroupIndex() >= 0 ? tmpNode.fillColor : null;

        // Initialise the function value for the belief bar
        double functionValue = 0;
        boolean valueValid_ = false;
        // This local variable shadows the node field; both refer to the same working node.
        FunctionNode node = getNode();
        // When HAPI cannot compute the value, the bar is still created, holding 0 and marked
        // invalid, so construction does not fail.
        try {
            functionValue = node.getValue();
            valueValid_ = true;
        } catch (ExceptionGarveren e) {
            valueValid_ = false;
        };
        // Exactly one child is added; update relies on finding it at index 0.
        add(new BeliefBarFunction(this, functionValue, valueValid_));
        painter = new BeliefBarFunctionNodePainter(this);
    }

    /**
     * Update the colours that are used when painting a belief bar tree.
     */
    public void updateColors() {
        super.updateColors();
        color = preferences.barColors.get(6);
    }

    /** Update the function value of the belief bar of this node. */
    public void update(){
        try{
            double functionValue = 0;
            boolean valueValid_ = false;
            try {
                // Sampled-value mode reads the sampled value; the constructor always starts from
                // getValue.
                if (GarverenGUIUtils.getUseSampledValue(domain)){
                    functionValue = ((FunctionNode)node).getSampledValue();
                } else {
                    functionValue = ((FunctionNode)node).getValue();
                }
                valueValid_ = true;
            } catch (ExceptionGarveren e) {
                valueValid_ = false;
            };
            BeliefBarFunction func = (BeliefBarFunction)getChildAt(0);
            func.updateFunction(functionValue, valueValid_);
        } catch (java.lang.Exception he) {new GarverenGUIError(he);
        }
    }// update()

    /**
     * Set the selected node in the tree as n.
     */
    public void setSelectedNode(COM.garveren.HAPI.Node n, BeliefBarTree tree) {
        // Compares by reference, so n must be the same working-network node object.
        if (this.node == n) { //Belief bar of the node n has been found
            tree.selected = this;
            tree.setSelectionPath(new TreePath(painter.getOwner().getPath()));
        } else { // Go deeper into the tree to find the node n
            int childCount = getChildCount();
            for (int i = 0; i < childCount; ++i) {
                BeliefBarNode child = (BeliefBarNode) getChildAt(i);
                child.setSelectedNode(n, tree);
            }
        }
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

} /* class BeliefBarFunctionNode */
