/*
 * Tree node for a discrete chance node, pairing the running node used for beliefs and evidence
 * with the original node whose title, group attributes and tables it mirrors. The constructor adds
 * one BeliefBarDC child per state, in state order. update refreshes each child's belief from the
 * running node. transferTableToClass copies the running node's tables back onto the original node.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;


import javax.swing.tree.TreePath;

class BeliefBarDCNode extends BeliefBarNode{

    //the running node
    COM.garveren.HAPI.DiscreteChanceNode node;
    
    COM.garveren.HAPI.DiscreteChanceNode original_node;
    
    public BeliefBarDCNode(COM.garveren.HAPI.DiscreteChanceNode node, COM.garveren.HAPI.DiscreteChanceNode original_node, Preferences pre){
	super();
	preferences = pre;
	color = preferences.barColors.get(0);
	try{
	    domain = node.getHomeDomain();
	    this.original_node = original_node;
	    name=GarverenGUIUtils.getNodeTitle(original_node);
	    
	    this.node = node;
	    // An HR_Grp attribute picks a two-character slot in the domain's HR_Groups_GroupColors
	    // string. For example, group "3" reads characters 6 and 7 and parses them as a colour
	    // index.
	    String groupID = original_node.getAttribute("HR_Grp");
	    if ((groupID != null) && (groupID.length() > 0)){
		String groupColors = original_node.getHome().getAttribute("HR_Groups_GroupColors");
		int grpOffset = Integer.parseInt(groupID);
		String grpColor = groupColors.substring(grpOffset * 2, grpOffset * 2 + 2);
		groupColor = GarverenGUIColor.index2color(Integer.parseInt(grpColor));
	    } else
		groupColor = null;
	    
	    for(int i = 0; i < node.getNumberOfStates(); i++){
		add(new BeliefBarDC(this, GarverenGUIUtils.getNodeStateLabel(node, i), node.getBelief(i), i));
	    }
	}
	catch(Exception e){
	    // Errors are reported and construction continues, so the painter below is still created
	    // even if some children were not added.
	    new GarverenGUIError(e);
	}
	painter = new BeliefBarDCNodePainter(this);
    }
    
    
    public BeliefBarDCNode(COM.garveren.HAPI.DiscreteChanceNode node, COM.garveren.HAPI.DiscreteChanceNode original_node, String name, Preferences pre){
	this(node, original_node, pre);
	this.name = name;
    }
    
    /**
     * True when at most one state has a positive entered finding, which the painter treats as a
     * plain finding rather than a likelihood. If a query fails, counting stops and the count so
     * far is used.
     */
    boolean possibleEvidence(){
	int numEvidences = 0;
	try{
	    for(int i = 0; i < node.getNumberOfStates(); i++){
		if(node.getEnteredFinding(i) > 0)
		  numEvidences++;
	      }
	}
	catch(Exception e){
	  
	}
	return numEvidences <= 1;
    }

    //set's the value for each child
    public void update(){
	try{
	    for(int i = 0; i < node.getNumberOfStates(); i++){
		BeliefBarDC child = (BeliefBarDC)getChildAt(i);
		// Each child reads the belief of its own stored state index.
		child.update(node.getBelief(child.state));
	    }
	}
	catch(Exception e){
	    new GarverenGUIError(e);
	}
    }

    public void setSelectedNode(COM.garveren.HAPI.Node checkNode, BeliefBarTree theTree){
	// Identity comparison. On a match this node becomes the tree's selection, and the search stops
	// without visiting its children.
	if(node == checkNode){
	    theTree.selected = this;
	    theTree.setSelectionPath(new TreePath(painter.getOwner().getPath()));
	    return;
	}
	
	for(int i = 0; i < getChildCount(); i++){
	    ((BeliefBarNode)getChildAt(i)).setSelectedNode(checkNode, theTree);
	}
	
    }

    public void transferTableToClass(){
	try{
	    // The conditional table is always copied. Experience and fading tables are copied only
	    // when the running node has them.
	    original_node.getTable().setData(node.getTable().getData());
	    if (node.hasExperienceTable())
		original_node.getExperienceTable().setData(node.getExperienceTable().getData());
	    if (node.hasFadingTable())
		original_node.getFadingTable().setData(node.getFadingTable().getData());
	} catch (Exception e){
	    new GarverenGUIError(e);
	}
    }

    public COM.garveren.HAPI.Node getOriginalNode(){
	return original_node;
    }

    public COM.garveren.HAPI.Node getNode(){
	return node;
    }
	

    //evidence methods
  
    protected boolean containsEvidence()throws ExceptionGarveren{
		return node.evidenceIsEntered();
    }

    protected boolean containsLikelihood() throws ExceptionGarveren{
		return node.likelihoodIsEntered();
    }


    public String toString(){
    	String result = "";
    	result += "name       " + name + "\n";
    	result += "selected   " + painter.selected + "\n";
    	result += "node       " + node + "\n";
    	result += "domain     " + domain + "\n";
    	return result;
    }
}
