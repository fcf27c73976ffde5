/*
 * A Swing desktop pane that edits one network model (home) as a canvas of GUI nodes and links,
 * covering selection, copy, cut and paste, link reversal, alignment and grid snapping. Structural
 * queries such as isLIMIDs and containsContinuousNodes walk this panel's nodes and, for instance
 * nodes, the classes they instantiate. The clipboard fields are static, so every panel shares one
 * buffer: copySelectedNodes fills it and resets the paste counter of every project frame's panel,
 * and pasteBufferedNodes reads it and offsets repeated pastes by that counter. Selection and
 * layout changes repaint only the affected bounding box and then refresh the button and menu
 * states.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import javax.swing.JDesktopPane;
import javax.swing.JMenuItem;

public class NetworkPanel extends JDesktopPane implements MouseListener, MouseMotionListener {
	protected GarverenGUIFrame guiFrame = null;
	protected GarverenProjectFrame projectFrame = null;

	protected NetworkModel home = null;
	protected boolean containsUnsavedChanges = false;
	protected boolean containsUncompiledChanges = false;

	private boolean inEditMode = true;

	/**
	 * The tool is enabled only when home is a Class, the panel is in edit mode and
	 * PopupClassesList reports at least one class; the same flag goes to the menu item, its action
	 * and the toolbar button so they cannot disagree.
	 */
	protected void updateInstanceNodeTool() {
		boolean enabled = home instanceof COM.garveren.HAPI.Class
				&& inEditMode
				&& PopupClassesList.getClassCount((COM.garveren.HAPI.Class) home) > 0;
		JMenuItem m = guiFrame.instanceToolEditMenuItem;
		m.setEnabled(enabled);
		m.getAction().setEnabled(enabled);
		projectFrame.getEditButton("InstanceTool").setEnabled(enabled);
	}

	/**
	 * Gets its result from home first, then by a breadth-first walk over the classes reachable
	 * through instance nodes. For example, if home holds an instance of class A and A holds an
	 * instance of B that has a utility node, the first round checks A and queues B, and the second
	 * round finds B's utility node and returns true.
	 */
	protected boolean isLIMIDs() {
		try {
			if (home.getNumberOfDecisionNodes() > 0
					|| home.getNumberOfUtilityNodes() > 0)
				return true;
			if (home.getNumberOfInstanceNodes() > 0) {
				ArrayList<NetworkModel> testMax = new ArrayList<NetworkModel>();
				ArrayList<NetworkModel> nextMax = new ArrayList<NetworkModel>();
				ArrayList<NetworkModel> classList = new ArrayList<NetworkModel>();

				for (COM.garveren.HAPI.Node node : home.getNodes()) {
					if (node instanceof COM.garveren.HAPI.InstanceNode)
						testMax
								.add(((COM.garveren.HAPI.InstanceNode) node)
										.getInstanceClass());
				}

				// testMax is the frontier of classes still to check; classList records every class
				// already queued, so a class is never queued twice and the walk ends even when
				// classes instantiate one another.
				while (testMax.size() > 0) {
					nextMax.addAll(testMax);
					classList.addAll(testMax);
					testMax.clear();
					for (NetworkModel nm : nextMax) {
						if (nm.getNumberOfDecisionNodes() > 0
								|| nm.getNumberOfUtilityNodes() > 0)
							return true;
						if (nm.getNumberOfInstanceNodes() > 0) {
							for (COM.garveren.HAPI.Node n : nm.getNodes()) {
								if (n instanceof COM.garveren.HAPI.InstanceNode) {
									NetworkModel cClass = ((COM.garveren.HAPI.InstanceNode) n)
											.getInstanceClass();
									if (!classList.contains(cClass))
										testMax.add(cClass);
								}
							}
						}
					}
				}
			}

		} catch (ExceptionGarveren exc) {
			// A GARVEREN error is reported and the network is then treated as not being a LIMID.
			new GarverenGUIError(exc);
		}
		return false;
	}

	/**
	 * Without a home class nothing can contain an instance, so the check returns false before
	 * delegating.
	 */
	private boolean containsInstanceOf(COM.garveren.HAPI.Class mc) {
		if (getHomeClass() == null)
			return false;
		return GarverenProjectFrame.containsInstanceOf(getHomeClass(), mc);
	}

	/**
	 * Recurses into the panel of each instance node's class, so continuous nodes nested at any
	 * depth count; a NullPointerException while checking one node is swallowed and the scan moves
	 * on to the next.
	 */
	protected boolean containsContinuousNodes() {
		if (nodeList == null)
			return false;
		for (Node node : nodeList) {
			try {
				if (node.isContinuousChance())
					return true;
				if (node instanceof InstanceNode) {
					if (GarverenGUIFrame.getNetworkPanel(
							((InstanceNode) node).instanceOf)
							.containsContinuousNodes())
						return true;
				}
			} catch (NullPointerException exc) {
			}
		}
		return false;
	}

	/**
	 * Looks only at this panel's own nodes and does not descend into instance classes.
	 */
	protected boolean containsDiscreteChanceNodes() {
		for (Node node : nodeList) {
			if (node.isDiscreteChance())
				return true;
		}
		return false;
	}

	/**
	 * Asks every panel that contains this class, as found by GarverenGUIUtils.getContainers,
	 * whether it holds continuous nodes; a home that is not a Class yields false.
	 */
	protected boolean isPartOfContinuousNet() throws ExceptionGarveren {
		if (home instanceof COM.garveren.HAPI.Class) {
			for (NetworkPanel np : GarverenGUIUtils.getContainers((COM.garveren.HAPI.Class) home)) {
				if (np.containsContinuousNodes())
					return true;
			}
		}
		return false;
	}

	protected boolean isPartOfInfluenceDiagram() throws ExceptionGarveren {
		if (home instanceof COM.garveren.HAPI.Class) {
			for (NetworkPanel np : GarverenGUIUtils.getContainers((COM.garveren.HAPI.Class) home)) {
				if (np.isLIMIDs())
					return true;
			}
		}
		return false;
	}

	protected boolean containsInstanceNodes() {
		for (Node node : nodeList) {
			if (node.isInstance())
				return true;
		}
		return false;
	}

	protected boolean containsCDVTLinks() {
		for (Link link : linkList) {
			if (link instanceof CDVTLink)
				return true;
		}
		return false;
	}

	protected boolean containsInterfaceNodes() {
		for (Node node : nodeList) {
			if (node.isInterface())
				return true;
		}
		return false;
	}

	/**
	 * A network counts as a class net as soon as one node is an interface or an instance node.
	 */
	protected boolean isClassNet() {
		for (Node node : nodeList) {
			if (node.isInterface() || node.isInstance())
				return true;
		}
		return false;
	}

	// All nodes of this panel and the currently selected ones
	protected ListOfNodes nodeList = this.new ListOfNodes();
	/**
	 * selectedNodes is the subset of nodeList that the copy, align, snap and repaint methods act
	 * on.
	 */
	protected ListOfSelectedNodes selectedNodes = new ListOfSelectedNodes();

	// A list of copied nodes
	private static LinkedList<Node> nodeBuffer = new LinkedList<Node>();
	// A list of links between nodes in the nodeBuffer
	private static LinkedList<Link> linkBuffer = new LinkedList<Link>();
	private static boolean bufferedNodesAreCut; // Indicates whether the
												// buffered nodes are cut by
												// using CUT instead of copied
												// by using COPY. Copied
												// nodes are pasted at an
												// off-set location.

	protected LinkedList<Link> linkList = new LinkedList<Link>();
	/**
	 * Links picked by the user; reverseSelectedLink acts only when exactly one is picked.
	 */
	protected LinkedList<Link> selectedLinks = new LinkedList<Link>();

	/**
	 * Cell size handed to each node's snapTo when snapping to the grid.
	 */
	protected Dimension grid = new Dimension();
	/**
	 * Zoom of this panel; paste divides it by the source panel's scale factor to map coordinates
	 * between panels.
	 */
	protected double scaleFactor = 1.00;

	private boolean showTables = false;

	/**
	 * Default node size in this panel, used to scale pasted positions and to size the offset
	 * between repeated pastes.
	 */
	protected int nodeWidth = 0;
	protected int nodeHeight = 0;

	/**
	 * True only while cutSelectedNodes runs its delete.
	 */
	protected boolean deleteInProgress = false;

	protected void selectAllNodes() {
		selectAllNodes(false);
	}

	/**
	 * The passive flag chooses between passiveSelectAll and selectAll on the node list; repainting
	 * and the state update happen only when something ended up selected.
	 */
	protected void selectAllNodes(boolean passive) {
		if (passive)
			nodeList.passiveSelectAll();
		else
			nodeList.selectAll();
		if (selectedNodes.size() > 0) {
			repaintRectangle(computeBoundingBoxForSelectedNodes());
			updateButtonAndMenuStates();
		}
	}

	protected void deselectAllNodes() {
		deselectAllNodes(false);
	}

	protected void deselectAllNodes(boolean passive) {
		if (selectedNodes.size() > 0) {
			// The box must be taken before clearing, since afterwards no node is selected and the
			// old highlights would never be repainted away.
			Rectangle rec = computeBoundingBoxForSelectedNodes();
			if (passive)
				selectedNodes.passiveClear();
			else
				selectedNodes.clear();
			updateButtonAndMenuStates();
			repaintRectangle(rec);
		}
	}

	/**
	 * Copies the selected nodes into the shared buffer together with clones of the links whose
	 * both ends are selected. Returns early on an empty selection so the existing clipboard
	 * survives.
	 */
	protected void copySelectedNodes() throws ExceptionGarveren {
		if (selectedNodes.size() == 0)
			return;
		nodeBuffer.clear();
		linkBuffer.clear();

		// Add all selected nodes to the buffer
		for (Node node : selectedNodes)
			nodeBuffer.add(node.copy());
		// Add the spline information for the links between the selected nodes
		for (Link l : linkList) {
			// A link also counts when an end is hosted by a selected node, so links to the
			// interface nodes of a selected instance node are kept.
			if ((selectedNodes.contains(l.child) || selectedNodes
					.contains(l.child.host))
					&& (selectedNodes.contains(l.parent) || selectedNodes
							.contains(l.parent.host)))
				linkBuffer.add((Link) l.clone());
		}
		if (selectedNodes.size() == 1)
			writeStatus(GarverenGUIConstants
					.get("str_node_copied_to_clipboard"));
		else
			writeStatus(selectedNodes.size()
					+ GarverenGUIConstants
							.get("str__nodes_copied_to_clipboard"));
		bufferedNodesAreCut = false;
		updateButtonAndMenuStates();
		// Resetting the counters in every panel makes the first paste after this copy use offset
		// one, wherever it is pasted.
		resetPasteNumbers();
	}

	/**
	 * Number of pastes since the last copy; it multiplies the offset applied to copied nodes.
	 */
	private int pasteNumber = 0;

	protected static final int DEFAULT_FONT_SIZE = 12;

	protected void resetPasteNumber() {
		pasteNumber = 0;
	}

	/**
	 * Walks every project frame so the counter restarts in all panels, not only this one.
	 */
	protected void resetPasteNumbers() {
		GarverenGUIFrame guiFrame = this.guiFrame;
		for (GarverenProjectFrame p : GarverenGUIFrame.getProjectFrames())
			p.getNetworkPanel().resetPasteNumber();
	}

	/**
	 * Rebuilds the buffered nodes here in order: compatibility checks, scaled cloning, links,
	 * extra parents, models, saved cardinality and node info, CDVT links, then repaint. Does
	 * nothing with an empty buffer or in run mode.
	 */
	protected void pasteBufferedNodes() throws ExceptionGarveren {
		if (nodeBuffer.size() == 0)
			return;
		if (projectFrame.runMode)
			return;

		/* Is this class instantiated or does it contain instance nodes? */
		boolean classNetOrInstantiated = false;
		try {
			// A non-blank HR_Instantiated_in attribute marks this class as instantiated somewhere.
			String instantiatedIn = getHome().getAttribute(
					"HR_Instantiated_in");
			if ((instantiatedIn != null && instantiatedIn.trim().length() > 0)
					|| containsInstanceNodes())
				classNetOrInstantiated = true;
		} catch (ExceptionGarveren exc) {
			new GarverenGUIError(exc);
		}
		/* Does the clipboard contain any incompatible CD node pairs? */
		for (Link l : linkBuffer) {
			if (l instanceof CDVTLink) {
				if (classNetOrInstantiated) {
					nodeBuffer.clear();
					linkBuffer.clear();
					writeStatus(GarverenGUIConstants
							.get("str_cannot_create_nodes_with_cdvt_links_in_instantiated_classes_or_classes_containing_instance_nodes_"));
					/* No multiple error dialogs */
					return;
				}
			}
		}

		// Deselecting first returns the area of the old selection for the final repaint, and
		// leaves the pasted nodes as the only selection.
		Rectangle rec = deselectNodes(null);

		LinkedList<Node> newNodes = new LinkedList<Node>();

		NetworkPanel np1 = nodeBuffer.getFirst().panel;
		double size1 = np1.getNodeWidth();
		double size2 = np1.getNodeHeight();

		// Maps coordinates between panels of different zoom and node size. Example: source scale
		// 1.0 with node width 80, target scale 2.0 with width 40 gives zoomFactor 2 and xFactor 2
		// × 40/80 = 1, so a centre at x 100 stays at 100.
		double zoomFactor = scaleFactor / np1.getScaleFactor();
		double xFactor = zoomFactor * (nodeWidth / size1);
		double yFactor = zoomFactor * (nodeHeight / size2);

		// Clone all nodes in the node buffer (global variable)
		pasteNumber++;
		for (Node node : nodeBuffer) {
			if (node instanceof InstanceNode && hasCDVT()) {
				nodeBuffer.clear();
				linkBuffer.clear();
				// No multiple dialogs, fail once and for all
				writeStatus(GarverenGUIConstants
						.get("str_cannot_create_instance_nodes_in_a_network_containing_cdvt_node_pairs"));
				return;
			}
			/* Prevent cycles, i.e. instances of this network inside itself */
			if (node.isInstance()
					&& ((InstanceNode) node.cloneOf).instanceOf == home) {
				new GarverenGUIError(GarverenGUIConstants
						.get("str_cannot_paste_")
						+ node.cloneOf.name
						+ GarverenGUIConstants.get("str___as_it_is_an_instance_of_this_network"));
				continue; // Ignore clone, but paste all other
			}
			int x = (int) (xFactor * node.center.x);
			int y = (int) (yFactor * node.center.y);

			if (!bufferedNodesAreCut) { // offset for the copied nodes!
				// Copies pasted into their own network shift by pasteNumber node sizes, elsewhere
				// by one less, so the first paste into another network keeps the original
				// position. With pasteNumber 2, scale 1 and node size 80×40 the shift is (160, 80)
				// at home and (80, 40) elsewhere.
				int n = node.home == this.home ? pasteNumber : pasteNumber - 1;
				x += n * scaleFactor * nodeWidth;
				y += n * scaleFactor * nodeHeight;
			}
			try {
				// compensates for size differences by moving
				// the node a little
				x -= (node.getWidth() - nodeWidth) / 2;
				y -= (node.getHeight() - nodeHeight) / 2;
				Node n = (Node) node
						.clone(this, new Point(x, y));
				newNodes.add(n);
			} catch (Exception excpt) {
				new GarverenGUIError(GarverenGUIConstants
						.get("str_unable_to_paste_")
						+ node.getName() + ":\n" + excpt.getMessage());
			}
		}

		// For each link in the link Buffer (global variable)
		for (Link link : linkBuffer) {
			// Two lookups are needed: the original end maps to its buffered copy, and that copy
			// maps to its pasted clone; either is null when the node was skipped, and then the
			// link is dropped.
			Node p = getClone(getClone(link.parent, nodeBuffer), newNodes);
			Node c = getClone(getClone(link.child, nodeBuffer), newNodes);

			if (c == null || p == null) // no clones?
				continue;

			Link nLink = null;

			if (link instanceof CDVTLink)
				nLink = new CDVTLink(p, c);
			else
				nLink = new Link(p, c, scaleFactor, link
						.getSpline(), link.getMode());

			if (!bufferedNodesAreCut) { // offset for the copied nodes!
				int x = (int) (scaleFactor * nodeWidth);
				int y = (int) (scaleFactor * nodeHeight);
				if (link.getSpline() != null)
					link.getSpline().move(x, y);
			}
			linkList.add(nLink);

			// Non-CDVT links are also made in the API model: a plain child gets a new parent,
			// while an interface child hosted by an instance node is bound as that instance's
			// input instead.
			if (!(link instanceof CDVTLink)) {
				if (c.host == null)
					c.getAPINode().addParent(p.getAPINode());
				else
					((COM.garveren.HAPI.InstanceNode) c.host.getAPINode()).setInput(c
							.getAPINode(), p.getAPINode());
			}
		}

		// Only when pasting back into the source panel, parents of the original that were outside
		// the clipboard but still exist here are linked to the new node, so a pasted copy keeps
		// its connections to unselected parents.
		if (newNodes.size() > 0 && newNodes.getFirst().cloneOf.panel.equals(this)) {
			for (Node n : newNodes) {
				if (n.isInstance())
					continue;
				// Look for parents
				LinkedList<Node> oldParentNodes = n.getOriginalParents();
				LinkedList<Node> newParentNodes = n.cloneOf.getNodeInfo()
						.getParents();

				for (Node nn : newParentNodes) {
					if (!oldParentNodes.contains(nn)
							&& (nodeList.contains(nn) || (nn.host != null && nodeList
									.contains(nn.host)))) {
						n.getAPINode().addParent(nn.getAPINode());
						linkList
								.add(new Link(nn /* p */, n /* c */,
										scaleFactor));
					}
				}
			}
		}

		/* Recreate the models of the pasted nodes */
		int k = 0;
		// Each buffered node's model is rebuilt over the pasted clones of its model nodes; model
		// nodes outside the clipboard are kept as they are only when pasting into the source
		// panel.
		for (Node n : nodeBuffer) {
			if (n == null || n.getNodeInfo() == null
					|| n.getNodeInfo().modelNodes == null)
				continue;
			NodeList ml = new NodeList();
			for (Node nn : n.getNodeInfo().modelNodes) {
				Node ni = getClone(nn, nodeBuffer);
				if (ni != null)
					ml.add(((getClone(ni, newNodes)).getAPINode()));
				else if (newNodes.getFirst().cloneOf.panel.equals(this))
					ml.add((nn.getAPINode()));
			}
			@SuppressWarnings("unused")
			Model model = new Model((getClone(n, newNodes))
					.getAPINode(), ml);
			// Holds two names per parent, old then new: a parent "A" pasted as "A1" adds "A","A1",
			// while an unpasted parent in the source panel maps to itself.
			String a[] = new String[n.cloneOf.getParents().size() * 2];
			int i = 0;
			for (Node p1 : n.cloneOf.getParents()) {
				Node p2 = getClone( p1, nodeBuffer);
				if (p2 != null) {
					Node p3 = getClone(p2, newNodes);
					a[i++] = p1.getName();
					a[i++] = p3.getName();
				} else if (newNodes.getFirst().cloneOf.panel
						.equals(this)) {
					a[i++] = p1.getName();
					a[i++] = p1.getName();
				}
			}
			n.getNodeInfo().setModelNodeMap(a);
		}

		// The new nodes should be re-assigned the saved values!
		Node n = null;
		// Two separate passes restore cardinality for all nodes, then node info; a node that fails
		// either is reported, removed from newNodes and killed, so later steps see only good
		// nodes.
		ListIterator<Node> li = newNodes.listIterator(); // Iterate outside the
															// loop to enable
															// remove!
		while (li.hasNext()) {
			try {
				n = li.next();
				n.restoreSavedCardinality();
			} catch (Exception excpt) {
				new GarverenGUIError(excpt);
				try {
					li.remove(); // Former element is deleted
					n.kill();
				} catch (Exception ex) {
				}
			}
		}

		if (newNodes.size() == 0)
			return;

		li = newNodes.listIterator(); // Iterate outside the loop to enable
										// remove!
		while (li.hasNext()) {
			try {
				n = li.next();
				n.restoreSavedNodeInfo();
			} catch (Exception excpt) {
				new GarverenGUIError(excpt);
				try {
					li.remove(); // Former element is deleted
					n.kill();
				} catch (Exception ex) {
				}
			}
		}

		// Pasted nodes join the panel and become the selection used by the status text and the
		// repaint.
		nodeList.addAll(newNodes);
		selectedNodes.addAll(newNodes);

		for (Node node : newNodes)
			((Node) node).createInterfaceType();

		// After pasting a cut, the new nodes are copied back into the clipboard; copySelectedNodes
		// clears the cut flag, so later pastes become offset copies.
		if (bufferedNodesAreCut)
			copySelectedNodes();

		if (selectedNodes.size() == 1) {
			writeStatus(GarverenGUIConstants.get("str_node_pasted_from_clipboard"));
		} else if (selectedNodes.size() > 1) {
			writeStatus(selectedNodes.size() + GarverenGUIConstants.get(("str__nodes_pasted_from_clipboard")));
		}

		/* Recreate CDVT-links (only those fully attached ones) */
		for (Node newNode : newNodes) {
			// HR_CDVT_parent names the parent of a CD or DV node. A node that already has an
			// incoming CDVT link is left alone; otherwise the link is rebuilt by name, and the
			// attribute is cleared when that parent is absent or the panel holds instance nodes.
			String parent = newNode.getAPINode().getAttribute(
					"HR_CDVT_parent");
			if (parent != null) { // It is CD or DV(D)
				boolean notVType = true; // is Clon NodeVType
				// ??there can (should) only be one link!!??
				for (Link link : linkList) {
					if ((link instanceof CDVTLink && ((CDVTLink) link).child == newNode))
						notVType = false; // V-type
				}
				Node pNode = getNode(parent);

				if (notVType && (pNode == null || containsInstanceNodes())) { // Parent
																				// not
																				// in
																				// net
																				// or
																				// illegal
																				// nodes
																				// in
																				// net
					notVType = false; // No link is created
					try {
						newNode.getAPINode().setAttribute(
								"HR_CDVT_parent", null);
					} catch (ExceptionGarveren exc) {
						new GarverenGUIError(exc);
					}
				}
				// No link is made to a parent that was itself just pasted.
				if (notVType && !containsInstanceNodes()
						&& !newNodes.contains(pNode)) { // Link is created
					linkList.add(new CDVTLink(pNode /* p */, newNode /* c */));
				}
			}
		}
		// Every CDVT link in the panel re-registers its attributes, not just the new ones.
		for (Link link : linkList)
			if (link instanceof CDVTLink)
				((CDVTLink) link).registerAttributes();
		containsUnsavedChanges(true);
		containsUncompiledChanges(true);
		// The union covers both the old selection and the pasted nodes.
		rec.add(computeBoundingBoxForSelectedNodes());
		repaintRectangle(rec);
		updateButtonAndMenuStates();
	}

	/**
	 * The flag is raised only for the duration of the delete with cut behaviour.
	 */
	protected void cutSelectedNodes() throws ExceptionGarveren {
		deleteInProgress = true;
		deleteSelectedNodes(true);
		deleteInProgress = false;
	}

	/**
	 * If exactly one link is selected, reverse it's direction, and set changed
	 * to true, otherwise do nothing, and leave changed untouched
	 */
	protected void reverseSelectedLink() throws ExceptionGarveren {
		if (selectedLinks.size() != 1)
			return;
		Link link = selectedLinks.getFirst();
		LinkedList<Link> newLinks = new LinkedList<Link>();
		// reverse returns a status code and may add extra links to newLinks; 0 is success, 1 to 6
		// each map to one error message, and any other code is ignored.
		switch (link.reverse(newLinks)) {
		case 0:
			containsUnsavedChanges(true);
			containsUncompiledChanges(true);
			link.child.updateTable(showTables);
			link.parent.updateTable(showTables);
			// Add the newly generated links that are not already present
			for (Link l1 : newLinks) {
				if (!linkList.contains(l1))
					linkList.add(l1);
			}
			// The repaint area covers the reversed link and every link that reverse produced.
			Rectangle r1 = link.getBoundingBox();
			for (Link l2 : newLinks)
				r1.add(l2.getBoundingBox());
			repaintRectangle(r1);
			writeStatus(link.getDescription()
					+ GarverenGUIConstants.get("str__reversed_model_size_")
					+ getModelSize() + ")");
			break;
		case 1:
			writeErrorStatus(GarverenGUIConstants.get("str_binding_links_cannot_be_reversed"));
			break;
		case 2:
			writeErrorStatus(GarverenGUIConstants.get("str_cannot_reverse_link_as_output_nodes_cannot_have_outside_parents"));
			break;
		case 3:
			writeErrorStatus(GarverenGUIConstants.get("str_cannot_reverse_link_as_cont_nodes_are_not_allowed_to_be_parents"));
			break;
		case 4:
			writeErrorStatus(GarverenGUIConstants.get("str_information_links_cannot_be_reversed"));
			break;
		case 5:
			writeErrorStatus(GarverenGUIConstants.get("str_cannot_reverse_link_utility_nodes_cannot_be_parents"));
			break;
		case 6:
			writeErrorStatus(GarverenGUIConstants.get("str_cannot_reverse_link_as_this_would_introduce_a_directed_cycle"));
			break;
		default:
			break;
		}
	}

	/**
	 * Left-align selected nodes.
	 */
	protected void alignSelectedNodesLeft() throws ExceptionGarveren {
		Rectangle rec = computeBoundingBoxForSelectedNodes();
		// left becomes the smallest x among the selected nodes, and each node moves horizontally
		// by the difference. Example: x values 30, 50, 20 give left 20 and moves of −10, −30 and
		// 0.
		int left = 0;
		for (Node node : selectedNodes) {
			if (left == 0 || node.x < left)
				left = (int) node.x;
		}
		for (Node node : selectedNodes) {
			node.move(left - (int) node.x, 0);
		}
		// Links are relocated after all moves so their geometry follows the nodes; the nodes only
		// move left within the old box, so repainting that box is enough.
		relocateLinksForSelectedNodes();
		repaintRectangle(rec);
		containsUnsavedChanges(true);
	}

	/**
	 * Right-align selected nodes.
	 */
	protected void alignSelectedNodesRight() throws ExceptionGarveren {
		Rectangle rec = computeBoundingBoxForSelectedNodes();
		// right becomes the largest x, and every node's x is moved to it.
		int right = 0;
		for (Node node : selectedNodes) {
			if (right == 0 || node.x > right)
				right = (int) node.x;
		}
		for (Node node : selectedNodes) {
			node.move(right - (int) node.x, 0);
		}
		relocateLinksForSelectedNodes();
		repaintRectangle(rec);
		containsUnsavedChanges(true);
	}

	/**
	 * Top-align selected nodes.
	 */
	protected void alignSelectedNodesTop() throws ExceptionGarveren {
		Rectangle rec = computeBoundingBoxForSelectedNodes();
		// top becomes the smallest y, and every node moves vertically up to it.
		int top = 0;
		for (Node node : selectedNodes) {
			if (top == 0 || node.y < top)
				top = (int) node.y;
		}
		for (Node node : selectedNodes) {
			node.move(0, top - (int) node.y);
		}
		relocateLinksForSelectedNodes();
		repaintRectangle(rec);
		containsUnsavedChanges(true);
	}

	/**
	 * Bottom-align selected nodes.
	 */
	protected void alignSelectedNodesBottom() throws ExceptionGarveren {
		Rectangle rec = computeBoundingBoxForSelectedNodes();
		// bottom becomes the largest y, and every node's y is moved to it.
		int bottom = 0;
		for (Node node : selectedNodes) {
			if (bottom == 0 || node.y > bottom)
				bottom = (int) node.y;
		}
		for (Node node : selectedNodes) {
			node.move(0, bottom - (int) node.y);
		}
		relocateLinksForSelectedNodes();
		repaintRectangle(rec);
		containsUnsavedChanges(true);
	}

	/**
	 * Returns false only for an empty selection. A failing node shows an error only the first
	 * time; later failures are skipped silently, and the repaint covers both the old and the new
	 * positions.
	 */
	protected boolean snapSelectedNodesToGrid() {
		if (selectedNodes.size() == 0)
			return false;
		Rectangle rec = computeBoundingBoxForSelectedNodes();
		boolean error = false;
		for (Node node : selectedNodes) {
			try {
				node.snapTo(grid);
			} catch (Exception exc) {
				if (!error)
					new GarverenGUIError(GarverenGUIConstants
							.get("str_unable_to_snap_to_node_")
							+ exc.getMessage());
				error = true;
			}
		}
		relocateLinksForSelectedNodes();
		rec.add(computeBoundingBoxForSelectedNodes());
		repaintRectangle(rec);
		containsUnsavedChanges(true);
		return true;
	}

}
