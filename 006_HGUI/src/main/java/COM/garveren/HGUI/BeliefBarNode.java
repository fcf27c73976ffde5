package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Superclass for the belief bar tree nodes.
 */
public class BeliefBarNode extends DefaultMutableTreeNode
{
	String name;
	BeliefBarNodePainter painter;
	/**
	 * The color of this node when it is not in a group.
	 */
	Color color;
	/**
	 * The color of this node when it is in a group.
	 */
	Color groupColor;
	BeliefBarNode owner;
	Domain domain;
	Preferences preferences;
	boolean expanded;
	// 3=unknown, 2=false, 1=true
	private int cachedShowPrivate=3;

	Node guiNode;
	/**
	 * The HAPI.Node, which is represented
	 */
	COM.garveren.HAPI.Node node;
	/**
	 * Same as node except for links and instances, where node is the destination
	 * node of the link, and this is the source node of the link.
	 * In the input expander, the original node represents the instance node.
	 */
	COM.garveren.HAPI.Node originalNode;

	/**
	 * A flag signalling that this BeliefBarNode represents a Belief node.
	 */
	static final int BELIEF_BAR=0;

	/**
	 * A flag signalling that this BeliefBarNode represents a Finding node.
	 */
	static final int FINDING_BAR=1;

	/**
	 * A flag signalling that this BeliefBarNode represents a Inconsistent node.
	 */
	static final int INCONSISTENT_BAR=2;

	/**
	 * A flag signalling that this BeliefBarNode represents a Likelihood node.
	 */
	static final int LIKELIHOOD_BAR=3;

	/**
	 * A flag signalling that this BeliefBarNode represents a LockedEvidence
	 * node.
	 */
	static final int LOCKED_EVIDENCE_BAR=4;

	/**
	 * A flag signalling that this BeliefBarNode represents a Utility Value node.
	 */
	static final int UTILITY_BAR=5;

	/**
	 * The painter is created by the subclass; until then this returns null.
	 */
	public BeliefBarNodePainter getPainter() { return painter; }

	/**
	 * Delegates to the painter, which asks its own Graphics for the width.
	 */
	public int getWidth() { return painter.getWidth(); }

	public int getWidth(Graphics g) { return painter.getWidth(g); }

	/**
	 * Sets whether this node is expanded.
	 */
	public void isExpanded(boolean tf) { expanded=tf; }

	/**
	 * Returns whether this node is expanded.
	 */
	public boolean isExpanded() { return expanded; }

	/**
	 * Updates this BeliefBarNode after a change of the status/state of this
	 * node.
	 */
	public void update()
	{
		// Every child must be a BeliefBarNode; the cast fails otherwise. The same holds for the
		// other recursive walks below.
		int nc=getChildCount();
		for (int i=0; i<nc; ++i)
		{
			((BeliefBarNode)getChildAt(i)).update();
		} // for (int i...
	}

	/**
	 * Returns the node, which is represented.
	 */
	public COM.garveren.HAPI.Node getNode()
	{
		return node;
	}

	/**
	 * Returns the name of this node.
	 */
	public String getName() throws ExceptionGarveren
	{
		return name;
	}

	/**
	 * Returns the node, which is represented by this BeliefBarNode.
	 * Same as getNode() except for links and instances, where getNode returns
	 * the merged node, and this function returns the corresponding link or
	 * instance.
	 */
	public COM.garveren.HAPI.Node getOriginalNode()
	{
		return originalNode;
	}

	/**
	 * Transfers the tables of all child nodes to their classes.
	 */
	public void transferTableToClass()
	{
		int nc=getChildCount();
		for (int i=0; i<nc; ++i)
		{
			((BeliefBarNode)getChildAt(i)).transferTableToClass();
		} // for (int i...
	}

	public void updateColors()
	{
		// Only the first configured bar color is used here.
		color=preferences.barColors.get(0);
	}

	public void setSelectedNode(COM.garveren.HAPI.Node n, BeliefBarTree theTree)
	{
		int nc=getChildCount();
		for (int i=0; i<nc; ++i)
		{
			((BeliefBarNode)getChildAt(i)).setSelectedNode(n,theTree);
		} // for (int i...
	}

	/**
	 * Sets whether private nodes in classes should be shown.
	 *
	 * @param	tf		Set true to show private nodes, otherwise false.
	 */
	public void showPrivate(boolean tf) throws ExceptionGarveren
	{
		getOriginalNode().setAttribute("HR_Node_showPrivate", tf?"1":"0");
		// Resetting the cache to 3 (unknown) makes the next showPrivate() read the attribute
		// again.
		cachedShowPrivate=3;
	}

	/**
	 * Returns whether private nodes in classes should be shown.
	 *
	 * @return	Returns true if private nodes should be shown, otherwise
	 *			returns false.
	 */
	public boolean showPrivate() throws ExceptionGarveren
	{
		// call node.getAttribute only if it was changed from last time
		if (cachedShowPrivate==3)
		{
			String s=getOriginalNode().getAttribute("HR_Node_showPrivate");
			// A missing or blank attribute counts as "show", as does "1"; any other value hides
			// private nodes.
			if (s==null || s.trim().length()==0 || s.trim().equals("1"))
				cachedShowPrivate=1;
			else
				cachedShowPrivate=2;
		} // if (cachedShowPrivate==3)

		return cachedShowPrivate==1;
	}

	/**
	 * Returns whether this node is a private node, which is neither input nor
	 * output of its home class.
	 */
	public boolean isPrivate() throws ExceptionGarveren
	{
		COM.garveren.HAPI.Node n=getOriginalNode();
		// A node with no original node is never private, and getHomeClass() is not reached.
		if (n==null) return false;
		COM.garveren.HAPI.Class c=n.getHomeClass();

		// Private means the node is in neither the outputs nor the inputs of its home class.
		return !(c.getOutputs().contains(n)||c.getInputs().contains(n));
	}

	/**
	 * Recursion helper function for creating tree paths.
	 * The paths are added to newPaths.
	 * The method builds all paths recursively.
	 *
	 * @param tree		The tree holding this node.
	 * @param newPaths	The paths added to this collection.
	 */
	protected void getAllPaths(BeliefBarTree tree,Collection<TreePath> newPaths)
	{
  		try
  		{
			// check if there are children
			if (children==null)
				return;

			// children are leaves: add the path of this node
			if (((BeliefBarNode)children.get(0)).children==null)
			{
				// Only the first child is checked. When it has no children, this node's path is
				// recorded and the other children are still visited.
				newPaths.add(new TreePath(((DefaultTreeModel)tree.getModel()).
					getPathToRoot(this)));
				ListIterator lc=children.listIterator();
				while (lc.hasNext())
					((BeliefBarNode)lc.next()).getAllPaths(tree,newPaths);
			} // if (((Node this end node
			else
			{
				// we are an internal node
				ListIterator li=children.listIterator();
				while (li.hasNext())
					((BeliefBarNode)li.next()).getAllPaths(tree,newPaths);
			} // else
  		}
  		catch (Exception ex)
  		{
  			// Failures are reported instead of thrown, and paths added before the failure stay in
  			// newPaths.
  			new GarverenGUIError(ex);
		}
	}

	protected void buildBeliefBarEntries(BeliefBarRootNode owner, Domain nd,
		COM.garveren.HAPI.Class nc)
	{
		try
		{
			String str=null;
			if (nc!=null)
				str=nc.getName();
			else
				str="Domain";
			BeliefBarEntry root=new BeliefBarEntry(str);
			NodeList nodes=nd.getNodes();

			if (nc!=null)
			{
				NodeList ns=null;
				for (COM.garveren.HAPI.Node n:nodes)
				{
					// The source list runs from the top instance node down to the class node.
					ns=n.getSource();
					// Mapping comes before root.add(), because add() removes leading nodes from
					// the list it is given.
					owner.addDomainNodeMapping(ns,n);

					root.add(ns,n);
				} // for (COM.garveren.HAPI.Node n i...

				// add bound input variables
				buildBoundInputEntries(owner,root,nc,new NodeList());
			}
			else
			{
				NodeList ns=new NodeList();
				for (COM.garveren.HAPI.Node n:nodes)
				{
					// One list is reused: it holds exactly [n] during the mapping call and is
					// emptied again afterwards.
					ns.add(n);
					owner.addDomainNodeMapping(ns,n);
					ns.remove(n);

					root.add(null,n);
				} // for (COM.garveren.HAPI.Node n i...
			}

			// Sorting before nodes are created makes children appear by group, then category, then
			// title.
			root.sort();

			// recursive inserting of nodes
			for (BeliefBarEntry n:root.entries)
			{
				createBeliefBarNodes(n);
			} // for (BeliefBarEntry n...
		} // try
		catch (Exception e)
		{
			// Tree nodes created before a failure remain in the tree.
			new GarverenGUIError(e);
		}
	}

	/**
	 * At the lowest node of the instance we have a mapping of
	 * (instance, output) -> Domain node
	 * For the variable nodes, instance.input(instance, output) must be
	 * mapped to the Domain node.
	 * This must be repeated for all sub-instance nodes.
	 */
	private void buildBoundInputEntries(BeliefBarRootNode owner,
		BeliefBarEntry entry,COM.garveren.HAPI.Class nc,NodeList ns)
		throws ExceptionGarveren
	{
		for (COM.garveren.HAPI.Node n:nc.getNodes())
		{
			if (n instanceof COM.garveren.HAPI.InstanceNode)
			{
				COM.garveren.HAPI.InstanceNode iN=(COM.garveren.HAPI.InstanceNode)n;
				// ns is the instance path from the top class down to iN. It is pushed here and
				// popped at the end of this branch.
				ns.add(iN);

				NodeList ns2=null;
				COM.garveren.HAPI.Node n2=null;
				for (COM.garveren.HAPI.Node o:iN.getInstanceClass().getInputs())
				{
					// Inputs without a bound node are skipped.
					n2=iN.getInput(o);
					if (n2!=null)
					{
						ns2=(NodeList)ns.clone();
						// The bound node lives in the class containing iN, so its source path is
						// the path without iN.
						ns2.removeLast();

						// find lowest sub-instance node
						while (n2.getMaster()!=null)
						{
							// This follows masters down through nested instances, so ns2 becomes
							// the full source path of the lowest node.
							ns2.add(n2.getInstance());
							n2=n2.getMaster();
						} // while (n2.getMaster()!=null)

						ns2.add(n2);
						n2=owner.getDomainNodeFor2(ns2);
						ns.add(o);
						// The input key is the instance path plus the input node o, and it maps to
						// the same domain node as its binding.
						owner.addDomainNodeMapping(ns,n2);
						// add() consumes its list, so it gets a copy, and ns stays intact for
						// removing o.
						entry.add((NodeList)ns.clone(),n2);
						ns.remove(o);
					} // if (n2!=null)
				} // for (COM.garveren.HAPI.Node o...

				buildBoundInputEntries(owner,entry,iN.getInstanceClass(),ns);

				ns.remove(iN);
			} // if (n instanceof COM.garveren.HAPI.InstanceNode)
		} // for (COM.garveren.HAPI.Node n...
	}

	/**
	 * Creates subnodes of this node (e.g. if the node is an instance node).
	 *
	 * @param	n			The entry node.
	 */
	void createBeliefBarNodes(BeliefBarEntry n) throws ExceptionGarveren
	{
		BeliefBarCompNode bbcn;
		// Instance nodes get a composite node that holds their entries. Nodes of any kind not
		// tested here get no tree node.
		if (n.node instanceof COM.garveren.HAPI.InstanceNode)
		{
			add(bbcn=new BeliefBarCompNode((COM.garveren.HAPI.InstanceNode)n.node,
				GarverenGUIUtils.getNodeTitle(n.node),domain,preferences,null));

			// recursive creating
			for (BeliefBarEntry n2:n.entries)
			{
				bbcn.createBeliefBarNodes(n2);
			} // for (BeliefBarEntry n2...
		}
		else if (n.node instanceof COM.garveren.HAPI.DiscreteChanceNode)
		{
			add(new BeliefBarDCNode((COM.garveren.HAPI.DiscreteChanceNode)
				n.domainNode,(COM.garveren.HAPI.DiscreteChanceNode)n.node,
				GarverenGUIUtils.getNodeTitle(n.node),preferences));
		}
		else if (n.node instanceof COM.garveren.HAPI.DiscreteDecisionNode)
		{
			add(new BeliefBarDDNode((COM.garveren.HAPI.DiscreteDecisionNode)
				n.domainNode,(COM.garveren.HAPI.DiscreteDecisionNode)n.node,
				GarverenGUIUtils.getNodeTitle(n.node),preferences));
		}
		else if (n.node instanceof COM.garveren.HAPI.ContinuousChanceNode)
		{
			add(new BeliefBarCCNode((COM.garveren.HAPI.ContinuousChanceNode)
				n.domainNode,(COM.garveren.HAPI.ContinuousChanceNode)n.node,
				GarverenGUIUtils.getNodeTitle(n.node),preferences));
		}
	}

	/**
	 * An entry tree keyed by node. equals() compares only the node reference, so indexOf() with
	 * comparer finds the child for a node.
	 */
	private class BeliefBarEntry implements Comparable<BeliefBarEntry>
	{
		LinkedList<BeliefBarEntry> entries;
		COM.garveren.HAPI.Node node;

		/**
		 * The corresponding domain node. This is useful for instances, where
		 * tables are merged in the domain.
		 */
		COM.garveren.HAPI.Node domainNode;

		/**
		 * Used for temporary storage, in order to use Collection.indexOf for
		 * checking for nodes.
		 */
		BeliefBarEntry comparer;
		boolean isRoot=false;

		public BeliefBarEntry(String name)
		{
			entries=new LinkedList<BeliefBarEntry>();
			isRoot=true;
		}

		private BeliefBarEntry()
		{
			entries=new LinkedList<BeliefBarEntry>();
		}

		/**
		 * Takes and removes the first node of ns. If nodes remain, they become a nested entry;
		 * otherwise n is the domain node. Without a list, n is both node and domain node.
		 */
		private BeliefBarEntry(NodeList ns, COM.garveren.HAPI.Node n)
			throws ExceptionGarveren
		{
			entries=new LinkedList<BeliefBarEntry>();
			if (ns!=null)
			{
				node=ns.getFirst();
				ns.removeFirst();

				// build next level
				if (ns.size()>0)
					add(ns,n);
				else // domainNode is item in nodes
					domainNode=n;
			}
			else // ns==null
				node=domainNode=n;
		}

		public void add(NodeList ns,COM.garveren.HAPI.Node n)
			throws ExceptionGarveren
		{
			int idx;
			boolean create=false;
			// Lists of zero or one node always make a new entry. Longer lists merge into an
			// existing child with the same first node. For example, [I1,X] then [I1,Y] give one I1
			// entry with children X and Y.
			if (ns==null||ns.size()<=1)
				create=true;
			else // ns!=null && ns.size()>1
			{
				if (comparer==null)
					comparer=new BeliefBarEntry();

				comparer.node=ns.getFirst();
				idx=entries.indexOf(comparer);
				if (idx>=0)
				{
					ns.removeFirst();
					entries.get(idx).add(ns,n);
				}
				else
					create=true;
			}

			if (create)
				entries.add(new BeliefBarEntry(ns,n));
		}

		/**
		 * Sorts all entries in this entry and recursively all entries of
		 * this entries.
		 */
		public void sort()
		{
			Collections.sort(entries);
			for (BeliefBarEntry ne:entries)
			{
				ne.sort();
			} // for (BeliefBarEntry ne...
		}

		public String toString()
		{
			try
			{
				String str=node==null?GarverenGUIConstants.get("str_root"):
					node.getName()+"\n";
				for (BeliefBarEntry ne:entries)
				{
					str+=ne.toString("  ");
				} // for (BeliefBarEntry n...

				return str;
			} // try
			catch (Exception e)
			{
				new GarverenGUIError(e);
				return GarverenGUIConstants.get("str_error");
			}
		}

		public String toString(String indent)
		{
			try
			{
				String str=indent+node.getName()+
					"("+entries.size()+")"+"\n";
				for (BeliefBarEntry ne:entries)
				{
					str+=ne.toString(indent+"  ");
				} // for (BeliefBarEntry ne...

				return str;
			} // try
			catch (Exception e)
			{
				new GarverenGUIError(e);
				return GarverenGUIConstants.get("str_error");
			}
		}

		public int compareTo(BeliefBarEntry anOther)
		{
			try
			{
				String grp1=node.getAttribute("HR_Grp");
				String grp2=anOther.node.getAttribute("HR_Grp");
				// Ungrouped nodes count as group "-1".
				if (grp1==null)
					grp1="-1";
				if (grp2==null)
					grp2="-1";

				if (!grp1.equals(grp2))
				{
					// compare in reverse order to give the higher group first
					try
					{
						return Integer.compare(Integer.parseInt(grp2.trim()),
							Integer.parseInt(grp1.trim()));
					}
					catch (NumberFormatException nfe)
					{
						return grp2.compareTo(grp1);
					}
				}
				else
				{
					if (node.getCategory()==anOther.node.getCategory())
					{
						return GarverenGUIUtils.getNodeTitle(node).compareTo(
							GarverenGUIUtils.getNodeTitle(anOther.node));
					}
					else
						return node.getCategory().compareTo(
							anOther.node.getCategory());
				}
			} // try
			catch (Exception e)
			{
				new GarverenGUIError(e);
				// An error is reported and the two entries are treated as equal.
				return 0;
			}
		}

		public boolean equals(Object obj)
		{
			if (obj instanceof BeliefBarEntry)
				return node==((BeliefBarEntry)obj).node;
			else if (obj instanceof COM.garveren.HAPI.Node)
				return node==obj;
			else
				return false;
		}
	}

	/**
	 * Returns true, if any subtree of this node contains evidence.
	 */
	protected boolean containsEvidence() throws ExceptionGarveren
	{
		// NOT YET IMPLEMENTED
		return false;
	}

	/**
	 * Returns true, if any subtree of this node contains likelihood.
	 */
	protected boolean containsLikelihood() throws ExceptionGarveren
	{
		// NOT YET IMPLEMENTED
		return false;
	}

	/**
	 * Returns a display string containing the node's name.
	 */
	public String toString()
	{
		return GarverenGUIConstants.get("str_name___ARG0",new String[]{name});
	}
}
