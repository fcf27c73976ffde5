/*
 * Tree node that shows a continuous chance node as two child BeliefBarCC rows: the mean and the
 * variance. When evidence has been entered, the rows show the entered value and 0.0 instead. The
 * display name is the label, or the name when the label is empty, with any dotted prefix removed.
 * The group colour comes from the network's attributes, but a matching node in the open project
 * frame overrides it. update re-reads the values into the two children in the same order the
 * constructor added them.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.NetworkModel;

import javax.swing.tree.TreePath;

class BeliefBarCCNode extends BeliefBarNode {
    public COM.garveren.HAPI.ContinuousChanceNode getNode () {
        return (COM.garveren.HAPI.ContinuousChanceNode) node;
    }

    public COM.garveren.HAPI.ContinuousChanceNode getOriginalNode () {
        return (COM.garveren.HAPI.ContinuousChanceNode) originalNode;
    }

    public BeliefBarCCNode (COM.garveren.HAPI.ContinuousChanceNode node, COM.garveren.HAPI.ContinuousChanceNode origNode, Preferences preferences)
        throws COM.garveren.HAPI.ExceptionGarveren
    {
        this.preferences = preferences;
        // The default bar colour is the first entry of the preference's bar colour list.
        this.color = preferences.barColors.get( 0 );
        domain = node.getHomeDomain();
        originalNode = origNode;
        name = origNode.getLabel();

        if (name.length() == 0)
            name = origNode.getName();
        
        // Find the position of the last . in the name and exclude old name space.
        int lastDot = name.lastIndexOf(".");
        // Only the text after the last dot is kept, so "ns.sub.Weight" shows as "Weight".
        if (lastDot >= 0 && lastDot < 10000)
            name = name.substring(lastDot + 1);

        this.node = node;

        NetworkModel net = origNode.getHome();
        
        // Set node group
        String groupAttribute = origNode.getAttribute("HR_Grp");
        if (groupAttribute != null && groupAttribute.length() > 0) {
            String grpColors = net.getAttribute("HR_Groups_GroupColors");
            int grpIdx = Integer.parseInt( groupAttribute );
            // The network attribute holds two digits per group, and group n reads characters 2n
            // and 2n+1. For "030711" with HR_Grp "1", that is "07", colour index 7. Text that is
            // not numeric throws NumberFormatException out of the constructor.
            int clrIdx = Integer.parseInt( grpColors.substring( grpIdx * 2, grpIdx * 2 + 2 ) );

            groupColor = NodeGroup.index2color( clrIdx );
        } else
            groupColor = null;

        // Override group if a node group is set in project frame to syncronize node group with IB
        GarverenGUIFrame mainFrame = Garveren.mainFrame;
        GarverenProjectFrame pf = GarverenGUIFrame.getProjectFrame(net);
        Node safeNode = null;

        if (pf != null)
            safeNode = pf.networkPanel.getNode(origNode.getName());

        // A node in the project frame takes precedence: its fill colour is used if it belongs to a
        // group, and null clears any colour taken from the attribute.
        if (safeNode != null)
            groupColor = (safeNode.getGroupIndex() >= 0) ? safeNode.fillColor : null;                

        boolean hasEvidence = node.evidenceIsEntered();
        
        BeliefBarCC bar;
        // Child 0 must hold the mean and child 1 the variance, because update looks them up by
        // these indices.
        bar = new BeliefBarCC( this, GarverenGUIConstants.get("MISCELLANEOUS_Mean"), (hasEvidence ? node.getEnteredValue() : node.getMean()) );
        add( bar );

        bar = new BeliefBarCC( this, GarverenGUIConstants.get("MISCELLANEOUS_Variance"), (hasEvidence ? 0.0 : node.getVariance()) );
        add( bar );

        painter = new BeliefBarCCNodePainter( this );
    }

    public BeliefBarCCNode (COM.garveren.HAPI.ContinuousChanceNode node, COM.garveren.HAPI.ContinuousChanceNode origNode, String name, Preferences preferences)
        throws COM.garveren.HAPI.ExceptionGarveren
    {
        this( node, origNode, preferences );
        // Replaces the name worked out by the other constructor with the given one.
        this.name = name;
    }

    /**
     * Reimplementation of set selected node which taks continuous chance nodes into
     * account.
     *
     * @see BeliefBarNode#setSelectedNode
     */
    public void setSelectedNode (COM.garveren.HAPI.Node n, BeliefBarTree theTree) {
        // Matches by reference only. The loop below still visits all children, so selection is
        // passed down the whole subtree whether or not this node matched.
        if (node == n) {
            painter.setSelected( true );
            theTree.selected = this;
            TreePath path = new TreePath( painter.getOwner().getPath() );
            theTree.setSelectionPath( path );
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            BeliefBarNode node = (BeliefBarNode) getChildAt( i );
            node.setSelectedNode( n, theTree );
        }
    }

    /**
     * Update beliefbar.
     */
    public void update () {
        try {
            COM.garveren.HAPI.ContinuousChanceNode theNode = getNode();
            boolean hasEvidence = theNode.evidenceIsEntered();
            
            ((BeliefBarCC) getChildAt(0)).update(hasEvidence ? theNode.getEnteredValue() : theNode.getMean());
            ((BeliefBarCC) getChildAt(1)).update(hasEvidence ? 0.0 : theNode.getVariance());
        } catch (Exception e) {
            // Failures while reading values are shown to the user rather than thrown to the
            // caller.
            new GarverenGUIError( e );
        }
    }

    protected boolean containsEvidence ()
        throws COM.garveren.HAPI.ExceptionGarveren
    {
        return node.evidenceIsEntered();
    }

    protected boolean containsLikelihood ()
        throws COM.garveren.HAPI.ExceptionGarveren 
    {
        return node.likelihoodIsEntered();
    }
}
