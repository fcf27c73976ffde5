package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import javax.swing.tree.TreePath;

/** BeliefBarNode for displaying continuous nodes in the BeliefBarTree. */
class BeliefBarCCNode extends BeliefBarNode {
    /** Soften the cast. 
     * 
     * @return the ContinuousChanceNode owned by the BeliefBar
     */
    public ContinuousChanceNode getNode() {
        return (ContinuousChanceNode)node;
    }
    
    /** Soften the cast 
     * @return the original ContinuousChanceNode with no evidence entered etc.
     */
    public ContinuousChanceNode getOriginalNode() {
        return (ContinuousChanceNode)originalNode;
    }
    
    
    /** Construct a BeliefBar for a continuous node.
     *
     * @param node - a copy of the orignal ContinuousChanceNode (hereafter, the evidence is entered here).
     * @param originalNode - the orignal ContinuousChanceNode from the tree.
     * @param preferences - the usual
     * @throws ExceptionGarveren - if any exception from the HAPI occurs at any time.
     */
    public BeliefBarCCNode(ContinuousChanceNode node, ContinuousChanceNode originalNode,Preferences preferences) throws ExceptionGarveren {
        super();
        this.preferences=preferences;
        color=preferences.barColors.get(0);
        this.domain=node.getHomeDomain();
        this.originalNode=originalNode;

        name=originalNode.getLabel();
        if (name.length()==0) {
            name=originalNode.getName(); 
        }
        int dotpos=name.lastIndexOf(".");
        if (dotpos>=0 && dotpos<10000) {
            name=name.substring(dotpos+1);
        }
        
        this.node=node;
        NetworkModel networkModel=originalNode.getHome();
        
        String group=originalNode.getAttribute("HR_Grp");
        if (group!=null && group.length()>0) {
            String groupColors=networkModel.getAttribute("HR_Groups_GroupColors");
            int groupIndex=Integer.parseInt(group);
            groupColor=GarverenGUIColor.index2color(Integer.parseInt(groupColors.substring(2*groupIndex,2*groupIndex+2)));
        } else {
            groupColor=null;
        }
        
        // Check group-affiliations in the network panel. This is a rather slow way to
        // establish the group affiliation of a node, but it is nice when changes in group
        // affiliations is immediately updated in the Belief Bar.
        GarverenNetworkFrame asfFrame=Garveren.mainFrame.getNetworkFrame(networkModel);
        Node asfNode=null;
        if (asfFrame!=null) {
            asfNode=asfFrame.networkPanel.getNode(originalNode.getName());
        }
        if (asfNode!=null) {
            groupColor=asfNode.getGroupIndex()>=0?asfNode.fillColor:null;
        }
        
        
        boolean eeHere=node.evidenceIsEntered();
        
        
        add(new BeliefBarCC(this,GarverenGUIConstants.get("MISCELLANEOUS_Mean"),eeHere?node.getEnteredValue():node.getMean()));
        add(new BeliefBarCC(this,GarverenGUIConstants.get("MISCELLANEOUS_Variance"),eeHere?0:node.getVariance()));
        
        painter=new BeliefBarCCNodePainter(this);
    }
    
    /** Construct a BeliefBar for a continuous node, and indicate a different name than that of the node.
     *
     * @param node - a copy of the orignal ContinuousChanceNode (hereafter, the evidence is entered here).
     * @param originalNode - the orignal ContinuousChanceNode from the tree.
     * @param name - the name of the BeliefBarCC  for display. Will not necessarily match the one from originalNode (if multiple
     * belief bars are created for a single <tt>originalNode</tt>).
     * @param preferences - the usual
     * @throws ExceptionGarveren - if any exception from the HAPI occurs at any time.
     */
    public BeliefBarCCNode(ContinuousChanceNode node, ContinuousChanceNode originalNode, String name,Preferences preferences) throws ExceptionGarveren {
        this(node,originalNode,preferences);
        this.name=name;
    }
    
    /** Mark the node as selected in the BeliefBarTree.
     *
     * @param n - the selected node.
     * @param tree - the tree holding this node.
     */
    public void setSelectedNode(COM.garveren.HAPI.Node n,BeliefBarTree tree) {
        if (this.node==n) {
            painter.setSelected(true);
            tree.selected=this;
            tree.setSelectionPath(new TreePath(painter.getOwner().getPath()));
        }
        int count=getChildCount();
        for (int i=0;i<count;i++) {
            BeliefBarNode node=(BeliefBarNode)getChildAt(i);
            node.setSelectedNode(n,tree);
        }
    }
    
    /** Update the mean and variance values of the belief bars */
    public void update() {
        try {
            ContinuousChanceNode node=getNode();
            boolean isEntered=node.evidenceIsEntered();
            BeliefBarCC meanbar=(BeliefBarCC)getChildAt(0);
            if (node.getHomeDomain().equilibriumIs(Domain.H_EQUILIBRIUM_SUM) || node.getHomeDomain().equilibriumIs(Domain.H_EQUILIBRIUM_MAX) ) {
                meanbar.update(isEntered?node.getEnteredValue():node.getMean());
                ((BeliefBarCC)getChildAt(1)).update(isEntered?0:node.getVariance());
            }
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }
    
    /** Does the node contain evidence?
     *
     * @return true, if evidence is entered in the node.
     * @throws ExceptionGarveren - on HAPI errors.
     */
    protected boolean containsEvidence() throws ExceptionGarveren {
        return node.evidenceIsEntered();
    }
    
    /** Does the node contain likelihood?
     *
     * @return true, if likelihood is entered in the node.
     * @throws ExceptionGarveren - on HAPI errors.
     */
    protected boolean containsLikelihood() throws ExceptionGarveren {
        return node.likelihoodIsEntered();
    }
    
    
}
