/*
 * Tree node for a discrete decision node, with one BeliefBarDD child per state carrying its
 * expected utility. Child labels depend on the node's subtype. maxValue tracks the largest
 * absolute utility over all states and is recomputed on every update. The running node answers
 * evidence and utility queries, while the original node supplies the name and group colour.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.LabelledDDNode;
import COM.garveren.HAPI.NumberedDDNode;


import javax.swing.tree.TreePath;

class BeliefBarDDNode extends BeliefBarNode{

    //the running node
    COM.garveren.HAPI.DiscreteDecisionNode node;
    
    /**
     * Starts at Double.MIN_VALUE, the smallest positive double, so it stays above zero even when
     * every utility is 0.
     */
    double maxValue = Double.MIN_VALUE;
    
    public BeliefBarDDNode(COM.garveren.HAPI.DiscreteDecisionNode node, COM.garveren.HAPI.DiscreteDecisionNode original_node, Preferences pre){
	super();
	preferences = pre;
	color = preferences.barColors.get(0);
	try{
	    domain = node.getHomeDomain();
	    this.originalNode = original_node;
	    name = original_node.getLabel();
	    if (name.length() == 0)
		name = original_node.getName();
	    // Only the text after the last dot is shown, so "net.Choice" becomes "Choice".
	    int dotIndex = name.lastIndexOf(".");
	    if ((dotIndex >= 0) && (dotIndex < 10000))
		name = name.substring(dotIndex + 1);
	    this.node = node;
	    String groupID = original_node.getAttribute("HR_Grp");
	    // Same group-colour lookup as the chance node: group N reads characters 2N and 2N+1 of the
	    // domain's colour string.
	    if ((groupID != null) && (groupID.length() > 0)){
		String groupColors = original_node.getHome().getAttribute("HR_Groups_GroupColors");
		int grpOffset = Integer.parseInt(groupID);
		String grpColor = groupColors.substring(grpOffset * 2, grpOffset * 2 + 2);
		groupColor = GarverenGUIColor.index2color(Integer.parseInt(grpColor));
	    } else
		groupColor = null;
	    
	    for (int i = 0; i < node.getNumberOfStates(); i++){
		double temp = node.getExpectedUtility(i);
		if(Math.abs(temp) > maxValue)
		    maxValue = Math.abs(temp);
	    }

	    // Labelled and boolean nodes use state labels, numbered nodes use their formatted state
	    // value, and interval nodes use the range between two state values. A node of none of
	    // these kinds gets no children.
	    if (node instanceof LabelledDDNode || node instanceof BooleanDDNode){
		for(int i = 0; i < node.getNumberOfStates(); i++){
		    add(new BeliefBarDD(this, node.getStateLabel(i), node.getExpectedUtility(i), i));
		}
	    }

	    if (node instanceof NumberedDDNode){
		for(int i = 0; i < node.getNumberOfStates(); i++){
		    add(new BeliefBarDD(this, GarverenGUIUtils.printDouble(((NumberedDDNode)node).getStateValue(i)), node.getExpectedUtility(i), i));
		}
	    }

	    if (node instanceof IntervalDDNode){
		for(int i = 0; i < node.getNumberOfStates(); i++){
		    // State value i+1 serves as the upper end of state i, so the last state reads one
		    // value past the state count.
		    add(new BeliefBarDD(this, GarverenGUIUtils.printInterval(((IntervalDDNode)node).getStateValue(i), ((IntervalDDNode)node).getStateValue(i + 1)), node.getExpectedUtility(i), i));
		}
	    }
	}
	catch(Exception e){
	    new GarverenGUIError(e);
	}
	painter = new BeliefBarDDNodePainter(this);
    }
    
    
    public BeliefBarDDNode(COM.garveren.HAPI.DiscreteDecisionNode node, COM.garveren.HAPI.DiscreteDecisionNode original_node, String name, Preferences pre){
	this(node, original_node, pre);
	this.name = name;
    }

    public void setSelectedNode(COM.garveren.HAPI.Node checkNode, BeliefBarTree theTree){
	// Unlike the chance node, a match does not stop the search, so the children are still visited.
	if(node == checkNode){
	    theTree.selected = this;
	    theTree.setSelectionPath(new TreePath(painter.getOwner().getPath()));
	}
	
	for(int i = 0; i < getChildCount(); i++){
	    ((BeliefBarNode)getChildAt(i)).setSelectedNode(checkNode, theTree);
	}
	
    }
    
    //set's the value for each child
    public void update(){
	try{
	    // Reset before the loop so the maximum reflects only the current utilities.
	    maxValue = Double.MIN_VALUE;
	    for(int i = 0; i < node.getNumberOfStates(); i++){
		BeliefBarDD child = (BeliefBarDD)getChildAt(i);
		double value = node.getExpectedUtility(child.state);
		if(Math.abs(value) > maxValue)
		    maxValue = Math.abs(value);
		child.update(value);
	    }

	}
	catch(Exception e){
	    new GarverenGUIError(e);
	}
    }
    
    protected boolean containsEvidence()throws ExceptionGarveren{
	return node.evidenceIsEntered();
    }
    
    protected boolean containsLikelihood() throws ExceptionGarveren{
	return node.likelihoodIsEntered();
    }

    public COM.garveren.HAPI.Node getOriginalNode(){
	return originalNode;
    }
    
    public COM.garveren.HAPI.Node getNode(){
	return node;
    }
}
