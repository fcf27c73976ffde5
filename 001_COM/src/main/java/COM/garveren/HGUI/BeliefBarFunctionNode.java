/*
 * Tree node that shows the single value of a function node. The constructor sets the bar colour,
 * display name and group colour, reads the value (sampled or regular, by domain setting), adds one
 * BeliefBarFunction child and creates the painter. update rereads the value and passes it to that
 * same child. A failed read is never thrown; it is passed on as noError=false with a value of 0.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import javax.swing.tree.TreePath;

class BeliefBarFunctionNode extends BeliefBarNode {
    @Override
    public COM.garveren.HAPI.FunctionNode getNode() {
        return (COM.garveren.HAPI.FunctionNode)node;
    }
    
    @Override
    public COM.garveren.HAPI.FunctionNode getOriginalNode() {
        return (COM.garveren.HAPI.FunctionNode)originalNode;
    }
    
    public BeliefBarFunctionNode(COM.garveren.HAPI.FunctionNode node,COM.garveren.HAPI.FunctionNode originalNode, String name, Preferences preferences) throws ExceptionGarveren {   
        
        this.preferences = preferences;
        color = preferences.barColors.get(6);
        domain = node.getHomeDomain();
        this.originalNode = originalNode;
        // With no name given, the row falls back to the node's title.
        if ((name == null)) this.name = GarverenGUIUtils.getNodeTitle(originalNode);
        else                this.name = name;
        this.node = node;   
        
        NetworkModel home = originalNode.getHome();
        String groupColorInt = originalNode.getAttribute(HR.HR_Grp());
        
        // The group attribute holds an index, and the model's group-colour attribute stores two
        // characters per group, so index 3 reads characters 6 to 7. A bad index or a non-numeric
        // entry throws out of the constructor.
        if ((groupColorInt!=null)&&(groupColorInt.length()>0)) {
            String groupColorsString = home.getAttribute(HR.HR_Groups_GroupColors());
            int groupColorIndex = Integer.parseInt(groupColorInt);
            groupColor = GarverenGUIColor.index2color(Integer.parseInt(groupColorsString.substring(2*groupColorIndex,2*groupColorIndex+2)));
        } else {
            groupColor = null;
        }
        
        GarverenNetworkFrame garverenNetworkFrame = Garveren.mainFrame.getNetworkFrame(home);
       
        Node n = null;
        
        if (garverenNetworkFrame != null) {
            n = garverenNetworkFrame.networkPanel.getNode(originalNode.getName());
        }
        
        // A matching node in the open network panel overrides the attribute colour with its fill
        // colour, or with null when its group index is negative.
        if (n != null) {
            groupColor = (n.getGroupIndex()>=0) ? n.fillColor : null;
        }
        
        // Find the value of the node 
        double value = (double)0;
        boolean noError = true;
        int i = 0;
        COM.garveren.HAPI.FunctionNode dfNode = getNode();
        
        // Find value  
        try {
            if (GarverenGUIUtils.getUseSampledValue(domain)) {
                value = dfNode.getSampledValue();
            } else {
                value = dfNode.getValue();
            }
        } catch (ExceptionGarveren ex) {
            // On a read failure the value stays 0, and the child is told through noError not to
            // treat it as a value.
            noError = false;
        }     
         
        // Create child   
        BeliefBarFunction child = new BeliefBarFunction(this,value,noError);
        // update reads child 0 as a BeliefBarFunction, so this must remain the first and only
        // child added.
        add(child);
        
        // Create an suitable painter
        painter = new BeliefBarFunctionNodePainter(this);
         
    }
    
    @Override
    public void updateColors() {
        super.updateColors();
        // Set FBE color
        color = preferences.barColors.get(6);
    }
    
    @Override
    public void update() {
        
        // Errors other than a failed value read, such as a missing or differently typed child, are
        // reported through GarverenGUIError instead of being thrown out of update.
        try {
            // Find the value of the node 
            double value = (double)0;
            boolean noError = true;
            int i = 0;
            
            // Find value  
            try {
                if (GarverenGUIUtils.getUseSampledValue(domain)) {
                    value = ((COM.garveren.HAPI.FunctionNode)node).getSampledValue();
                } else {
                    value = ((COM.garveren.HAPI.FunctionNode)node).getValue();
                }
            } catch (ExceptionGarveren ex) {
                noError = false;
            }     
            
            // Update child information
            ((BeliefBarFunction)getChildAt(0)).updateFunction(value,noError);
                     
        } catch (Exception e) {
            new GarverenGUIError(e);
        }                
    }
    
    @Override
    public void setSelectedNode(COM.garveren.HAPI.Node n, BeliefBarTree root) {
        // Matching is by object identity. A match selects this row and sets the tree's selection
        // path; otherwise the search recurses into the children.
        if (node == n) {
            root.selected = this;
            root.setSelectionPath(new TreePath(painter.getOwner().getPath()));
        } else {
            for (int i=0, N=getChildCount(); i<N; i++) {
                ((BeliefBarNode)getChildAt(i)).setSelectedNode(n,root);
            }
        }
    }
    
    @Override
    public String toString() {
        // Builds a four-line summary of the name, selection flag, node and domain, with each label
        // taken from the constants table.
        return GarverenGUIConstants.get("str_name_")+name+"\n"+GarverenGUIConstants.get("str_selected_")+painter.selected+"\n"+GarverenGUIConstants.get("str_node_")+node+"\n"+GarverenGUIConstants.get("str_domain_")+domain+"\n";
    }
}
