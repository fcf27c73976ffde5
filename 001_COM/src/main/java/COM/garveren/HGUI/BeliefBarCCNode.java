package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import javax.swing.tree.TreePath;

/**
 * This class implements a node in the belief bar tree associated with a continuous node.
 */
class BeliefBarCCNode extends BeliefBarNode
{
	public COM.garveren.HAPI.ContinuousChanceNode getNode ()
	{
		return (COM.garveren.HAPI.ContinuousChanceNode) node;
	}

	public COM.garveren.HAPI.ContinuousChanceNode getOriginalNode() 
	{
		return (COM.garveren.HAPI.ContinuousChanceNode) originalNode;
	}
	
	/**
	 * Create and initialize BeliefBarCC objects.
	 * Add the BeliefBarCC objects as children to this node in the tree.
	 */
	public BeliefBarCCNode(COM.garveren.HAPI.ContinuousChanceNode ccnode,  COM.garveren.HAPI.ContinuousChanceNode originalNode, Preferences prefs)
		throws ExceptionGarveren
	{
		super();

		preferences = prefs;
		color = preferences.barColors.get(0);
		domain = ccnode.getHomeDomain();
		this.originalNode = originalNode;
		name = originalNode.getLabel();
		
		if (name.length() == 0)
			name = originalNode.getName();

		// Keeps only the text after the last dot, so "a.b.c" becomes "c"; a name without a dot is
		// left as it is.
		int pos = name.lastIndexOf(".");		
		if(pos >= 0 && pos < 10000)
			name = name.substring(pos + 1);
		
		node = ccnode;
		NetworkModel networkModel = originalNode.getHome();
		String groupnumber = originalNode.getAttribute(HR.HR_Grp());

		if (groupnumber != null && groupnumber.length() > 0)
		{
			// The group colour attribute holds two characters per group: group 3 reads characters
			// 6 and 7, which are parsed as a colour index.
			String groupcolorindex = networkModel.getAttribute(HR.HR_Groups_GroupColors());		
			int index = Integer.parseInt(groupnumber);
			groupColor = GarverenGUIColor.index2color(Integer.parseInt(groupcolorindex.substring(index*2, index*2+2)));
		}
		else groupColor = null;
		
		// When the network is open in a frame, the drawn node's fill colour replaces the attribute
		// colour; a drawn node without a group index gets no group colour.
		GarverenGUIFrame frame = Garveren.mainFrame;
		GarverenNetworkFrame hiframe = frame.getNetworkFrame(networkModel);
		Node n = null;
		if (hiframe != null)
			n = hiframe.networkPanel.getNode(originalNode.getName()); 
		if (n != null)
			groupColor = (n.getGroupIndex() >= 0) ? n.fillColor : null;		
		// Child 0 is the mean bar and child 1 the variance bar; update() relies on this order.
		// With evidence, the mean shows the entered value and the variance is 0.
		boolean isEntered = ccnode.evidenceIsEntered();
		add (new BeliefBarCC(this, GarverenGUIConstants.get ("MISCELLANEOUS_Mean"),     isEntered ? ccnode.getEnteredValue() : ccnode.getMean()));
		add (new BeliefBarCC(this, GarverenGUIConstants.get ("MISCELLANEOUS_Variance"), isEntered ? 0.0 : ccnode.getVariance()));
		painter = new BeliefBarCCNodePainter (this);
	}

	public BeliefBarCCNode(COM.garveren.HAPI.ContinuousChanceNode ccnode, COM.garveren.HAPI.ContinuousChanceNode originalNode, String name, 
			Preferences prefs) throws ExceptionGarveren
	{
		this(ccnode, originalNode, prefs);
		// Replaces the name built from the label, so the dot stripping above does not apply to it.
		this.name = name;
	}
 
	/**
	 * If the given node equals the node of this node in the tree
	 * then this node is set to selected, and the tree is notified
	 * else the belief-bars in the children are checked.
	 */
	public void setSelectedNode(COM.garveren.HAPI.Node selected, BeliefBarTree tree)
	{
		if (this.node == selected)
		{
			painter.setSelected (true);
			tree.selected = this;
			tree.setSelectionPath(new javax.swing.tree.TreePath(this.painter.getOwner().getPath()));
		}

		// Children are searched even when this node matched.
		int count = getChildCount();

		for (int index = 0; index < count; index++)
		{
			((BeliefBarNode) this.getChildAt(index)).setSelectedNode(selected, tree);
		}
	}

	/**
	 * Updates mean and variance bars. If evidence is entered, the variance bar
	 * is set to 0 and the mean bar is updated with the entered value.
	 */
	public void update ()
	{
		try
		{
			COM.garveren.HAPI.ContinuousChanceNode ccn = getNode();
			
			boolean isEntered=ccn.evidenceIsEntered();//if isEntered=true then variance width is zeroed otherwise just regular rendering
			
			BeliefBarCC c = (BeliefBarCC) getChildAt(0);

			// Bars are refreshed only in sum or max equilibrium; otherwise they keep their
			// previous values.
			if (ccn.getHomeDomain().equilibriumIs(Domain.H_EQUILIBRIUM_SUM) ||
			    ccn.getHomeDomain().equilibriumIs(Domain.H_EQUILIBRIUM_MAX))
			{
				c.update(isEntered ?ccn.getEnteredValue():ccn.getMean());
				c = (BeliefBarCC) getChildAt(1);
				c.update(isEntered ?0.0:ccn.getVariance());
			}
		}
		catch (Exception e)
		{
			// Errors are reported through GarverenGUIError instead of being thrown to the caller.
			new GarverenGUIError(e);
		}
	}

	protected boolean containsEvidence ()
		throws ExceptionGarveren
	{
		return node.evidenceIsEntered();
	}
	
	protected boolean containsLikelihood ()
		throws ExceptionGarveren
	{
		return node.likelihoodIsEntered();
	}
}
