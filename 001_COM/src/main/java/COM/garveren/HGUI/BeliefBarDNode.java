package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Table;

import java.awt.Color;

import javax.swing.tree.TreePath;

/**
 * This class implements a node in the belief bar tree associated with a discrete node.
 */
class BeliefBarDNode extends BeliefBarNode
{
	/**
	 * Largest absolute expected utility over the states. It starts at the smallest positive
	 * double, not a negative one, so it stays above zero even when every utility is 0.
	 */
	double    maxValue=Double.MIN_VALUE;
	boolean isLIMIDs;//are we dealing with LIMIDs	
	public Color utilityColor;
	
	public
	COM.garveren.HAPI.DiscreteNode getNode ()
	{
		return (COM.garveren.HAPI.DiscreteNode) node;
	}

	public COM.garveren.HAPI.DiscreteNode getOriginalNode() {
		return (COM.garveren.HAPI.DiscreteNode) originalNode;
	}
	
	/**
	 * Create initialise and add the BeliefBarD objects as children to
	 * this node in the tree.
	 */
   	public BeliefBarDNode(COM.garveren.HAPI.DiscreteNode dnode, COM.garveren.HAPI.DiscreteNode originalNode, String label, Preferences prefs)
   		throws ExceptionGarveren
   	{
		preferences = prefs;
		color = preferences.barColors.get(0);
		// Colour slot 5 is used for the utility bars.
		utilityColor = preferences.barColors.get(5);
		domain = dnode.getHomeDomain();
		this.originalNode = originalNode;
		if (label == null)
			this.name = GarverenGUIUtils.getNodeTitle( originalNode );
		else
			this.name = label;
		this.node = dnode;

		NetworkModel networkModel = originalNode.getHome();
		String groupnumber = originalNode.getAttribute(HR.HR_Grp());

		if (groupnumber != null && groupnumber.length() > 0)
		{
			String groupcolorindex = networkModel.getAttribute(HR.HR_Groups_GroupColors());		
			int index = Integer.parseInt(groupnumber);
			groupColor = GarverenGUIColor.index2color(Integer.parseInt(groupcolorindex.substring(index*2, index*2+2)));
		}
		else groupColor = null;
		
		GarverenGUIFrame frame = Garveren.mainFrame;
		GarverenNetworkFrame hiframe = frame.getNetworkFrame(networkModel);
		Node n = null;
		
		if (hiframe != null)
			n = hiframe.networkPanel.getNode(originalNode.getName()); 
		if (n != null)
			groupColor = (n.getGroupIndex() >= 0) ? n.fillColor : null;

		
		// Utility bars are shown when the domain has any decision or utility node.
		isLIMIDs=domain.getNumberOfDecisionNodes() > 0 ||
		         domain.getNumberOfUtilityNodes()>0;
		// For chance and function nodes, the network attribute can switch utility bars off: any
		// value other than 1 disables them, and an empty or missing one leaves the choice above
		// unchanged.
		String mcu = networkModel.getAttribute(HR.HR_Monitor_Chance_Utility());
		if ((dnode instanceof COM.garveren.HAPI.DiscreteChanceNode || dnode instanceof COM.garveren.HAPI.DiscreteFunctionNode) &&
					mcu != null && mcu.length() > 0)  // no utility bars
		{
			isLIMIDs = (Integer.parseInt(mcu) == 1) ? isLIMIDs : false;
		}
		//add one bar per state; in LIMIDs the bars also show the expected utility
		if (isLIMIDs)
		{
			// One child per state, in state order; update() takes child m as state m.
			for (int m = 0, states = dnode.getNumberOfStates(); m < states; m++)
			{
				double reward=dnode.getExpectedUtility(m);			
				add (new BeliefBarD (this, GarverenGUIUtils.getNodeStateLabel(dnode, m), dnode.getBelief(m), reward, m,true));
				maxValue=Math.max(maxValue,Math.abs(reward));
			}
		}
		else
		{
			for (int m = 0, states = dnode.getNumberOfStates(); m < states; m++)
			{
				add (new BeliefBarD (this, GarverenGUIUtils.getNodeStateLabel(dnode, m), dnode.getBelief(m), 0, m, false));
			}
		}
		// Decision and chance nodes get their own painters; every other discrete node gets the
		// function painter.
		if (dnode instanceof COM.garveren.HAPI.DiscreteDecisionNode)
			painter = new BeliefBarDDNodePainter(this);
		else if  (dnode instanceof COM.garveren.HAPI.DiscreteChanceNode)
			painter = new BeliefBarDCNodePainter(this);
		else
			painter = new BeliefBarDFNodePainter(this);
   	}

   	/**
   	 * True when at most one state has a positive finding: findings 1,0,0 give true, and 1,1,0 give
   	 * false. An exception stops the count at what was seen so far.
   	 */
   	boolean possibleEvidence()
   	{
   		int numberOfEvidences = 0;
   		
   		try{
	   		COM.garveren.HAPI.DiscreteNode networkNode = getNode();
	   		
	   		int n = networkNode.getNumberOfStates();
	   		for (int i = 0; i < n; i++)
	   		{
	   			double finding = networkNode.getEnteredFinding(i);
	   			if (finding > 0)
	   				numberOfEvidences++;
	   		}
   		} catch (Exception e){
   			
   		}
   		
   		return (numberOfEvidences > 1 ? false : true);
   		
   	}

	/**
	 *  Update colors of node and children.
	 */
	public void updateColors ()
	{
		super.updateColors();
		utilityColor = preferences.barColors.get(5);
	}

	/**
	 * Calculate belief for new state.
	 * Update belief and utility-bar.
	 */
   	public void update()
	{
		try
		{
			// Reset so the maximum reflects only the current utilities.
			maxValue=Double.MIN_VALUE;
			COM.garveren.HAPI.DiscreteNode dn = getNode();

			for (int m = 0, n = dn.getNumberOfStates(); m < n; m++)
			{
				BeliefBarD belief = (BeliefBarD) getChildAt(m);
				belief.updateBelief(Function.getBelief(0, dn, belief.state));
				if (isLIMIDs){
					domain.evidenceToPropagate();
					domain.evidenceToPropagate();
					boolean bMax = domain.equilibriumIs(Domain.H_EQUILIBRIUM_MAX);
					assert(!bMax): "Domain.equilibriumIs(Domain.H_EQUILIBRIUM_MAX) not possible in LIMID";
					// Expected utilities are read only after a sum propagation; once it has run,
					// later states in the loop find the domain already in sum equilibrium.
					if (!domain.equilibriumIs(Domain.H_EQUILIBRIUM_SUM))
					{
						domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
					}
					double reward=dn.getExpectedUtility(belief.state); 		 
					maxValue=Math.max(maxValue,Math.abs(reward));
					belief.updateUtility(reward);
				}				
			}
		}
		catch (Exception e)
		{
			new GarverenGUIError(e);
		}
   	}

	/**
	 * If this node equals the node represented by this node,
	 * then the node is set to selected and the tree is notified.
	 * Otherwise the beliefbars in the children are checked.
	 */
	public void setSelectedNode(COM.garveren.HAPI.Node selected, BeliefBarTree tree)
	{
		// Unlike the continuous node, children are searched only when this node does not match,
		// and the painter is not marked selected here.
		if (this.node == selected)
		{
			tree.selected = this;
			tree.setSelectionPath(new javax.swing.tree.TreePath(this.painter.getOwner().getPath()));
		}
		else
		{
			int count = getChildCount();

			for (int index = 0; index < count; index++)
			{
				((BeliefBarNode) this.getChildAt(index)).setSelectedNode(selected, tree);
			}
		}
	}

	/**
	 * Copy the tables of the node in the tree to the original node.
	 */
	public void transferTableToClass()
	{
		try
		{
			COM.garveren.HAPI.DiscreteNode node = getNode();
			COM.garveren.HAPI.DiscreteNode originalNode = getOriginalNode();
			
			// Nothing is copied if either node has been deleted or if the tables differ in size.
			if (!node.isAlive() || !originalNode.isAlive())
				return;
			
			Table nodeTable = originalNode.getTable();
			Table treeTable = node.getTable();

			if (nodeTable.getSize() != treeTable.getSize())
				return;

			nodeTable.update(treeTable);

			// Experience and fading tables are copied only for chance nodes that have them.
			if (node instanceof COM.garveren.HAPI.DiscreteChanceNode)
			{
				if (((COM.garveren.HAPI.DiscreteChanceNode) node).hasExperienceTable())
					((COM.garveren.HAPI.DiscreteChanceNode) originalNode).getExperienceTable().update(((COM.garveren.HAPI.DiscreteChanceNode) node).getExperienceTable());
	
				if (((COM.garveren.HAPI.DiscreteChanceNode) node).hasFadingTable())
					((COM.garveren.HAPI.DiscreteChanceNode) originalNode).getFadingTable().update(((COM.garveren.HAPI.DiscreteChanceNode) node).getFadingTable());
			}
		}
		catch (Exception e)
		{
			new GarverenGUIError(e);
		}
	}

	/**
	 * Check if this node contains evidence.
	 * @throws ExceptionGarveren
	 * @return true if evidence has been entered
	 */
	protected boolean containsEvidence ()
		throws ExceptionGarveren
	{
		return node.evidenceIsEntered();
	}


	/**
	 * Check if this node contains likelihood.
	 *
	 * @throws ExceptionGarveren
	 * @return true if likelihood has been entered
	 */
	protected boolean containsLikelihood ()
		throws ExceptionGarveren
	{
		return node.likelihoodIsEntered();
	}

	
	public String toString()
	{
		String result = new String();
		
		result +=	GarverenGUIConstants.get ("str_name_") + name + "\n" + 
					GarverenGUIConstants.get ("str_selected_") + this.painter.selected + "\n" + 
					GarverenGUIConstants.get ("str_node_") + node + "\n" + 
					GarverenGUIConstants.get ("str_domain_") + domain + "\n";
		return result;
	}

}
