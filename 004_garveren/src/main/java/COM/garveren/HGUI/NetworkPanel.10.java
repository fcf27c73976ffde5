package COM.garveren.HGUI;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.AbstractList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import javax.swing.JDesktopPane;

/**
 * Desktop pane that draws the nodes and links of one network model and receives the panel's mouse
 * and mouse-motion events. special_mode records the active display mode, and the per-node marks of
 * a mode are cleared by setNormalMode.
 */
public class NetworkPanel extends JDesktopPane implements MouseListener, MouseMotionListener {

	protected GarverenGUIFrame guiFrame = null;

	protected GarverenProjectFrame projectFrame = null;

	// The API representation of the network that is presented
	protected NetworkModel home = null;

	protected boolean containsUnsavedChanges = false;

	// Modes: 0 normal, 1 d-separation, 2 node relation, 3 Markov blanket, 4 minimize LIMID
	private int special_mode = 0;

	protected ListOfNodes nodeList = new ListOfNodes();

	protected ListOfSelectedNodes selectedNodes = new ListOfSelectedNodes(); 

	private boolean graphsToUpdate = false;

	protected LinkedList<Link> linkList = new LinkedList<Link>();

	protected boolean snapToGrid, showGrid;

	private boolean scrollToSelected = false;

  private java.awt.Dimension graphicsDimension = new java.awt.Dimension();

	/*
	 * Moves the nodes below and to the right of the given area of an instance node
	 * and returns the area affected by the moves
	 */
	private Rectangle delocateAffectedNodes(InstanceNode n, Rectangle r, int dx, int dy) {

		// Stays null when no node lies in either area, and the method then returns null.
		Rectangle totalBounds = null;

		// Check if transitive fit is selected
		boolean hr_ootn_TransitiveFit = false;
		try {
			String a = home.getAttribute("HR_OOBN_TransitiveFit");
			// Transitive fit is on only when the attribute is exactly "1". A missing attribute or
			// a failed read leaves it off.
			hr_ootn_TransitiveFit = a != null && a.equals("1");
		} catch (ExceptionGarveren e) {
			// Do nothing
		}

		// Translate nodes below
		LinkedList list = getNodesToRelocate(
				new Rectangle(r.x, r.y + r.height, getWidth() - r.x, getHeight() - r.y), hr_ootn_TransitiveFit);
		// The instance node itself can fall inside the area, so it is removed to keep it from
		// being shifted along with its neighbours.
		list.remove(n);

		boolean errorHasBeenReported = false;
		for (Node node : (LinkedList<Node>) list) {
			// A copy is taken because the first box becomes totalBounds and add() grows it in
			// place. Without the copy, the rectangle returned by the node would be changed.
			Rectangle b = (Rectangle) node.getBoundingBox(false).clone();
			if (totalBounds == null) {
				totalBounds = b;
			} else {
				totalBounds.add(b);
			}
			try {
				node.move(0, dy);
			} catch (Exception e) {
				// Only the first failed move is reported. Later failures are skipped silently and
				// the remaining nodes are still moved.
				if (!errorHasBeenReported) {
					new GarverenGUIError(e);
				}
				errorHasBeenReported = true;
			}
			// Adding the box after the move means the result covers both the old and the new
			// position, so a repaint clears the vacated spot.
			totalBounds.add((Rectangle) node.getBoundingBox(false).clone());
		}

		// Translate nodes to the right
		LinkedList nodesToRight = getNodesToRelocate(new Rectangle(r.x + r.width, r.y, getWidth() - r.x, getHeight() - r.y
				+ dy), hr_ootn_TransitiveFit);
		nodesToRight.remove(n);
		for (Node node : (LinkedList<Node>) nodesToRight) {
			Rectangle b = (Rectangle) node.getBoundingBox(false).clone();
			if (totalBounds == null) {
				totalBounds = b;
			} else {
				totalBounds.add(b);
			}
			try {
				node.move(dx, 0);
			} catch (Exception e) {
				if (!errorHasBeenReported) {
					new GarverenGUIError(e);
				}
				errorHasBeenReported = true;
			}
			totalBounds.add((Rectangle) node.getBoundingBox(false).clone());
		}
		return totalBounds;
	}

	/*
	 * Collapses an instance node unless it is already collapsed
	 */
	protected void collapseInstanceNode(InstanceNode n) throws ExceptionGarveren {
		// swapDisplayMode toggles the node, so the guard keeps a collapsed node from being
		// expanded here.
		if (!n.isCollapsed()) {
			Rectangle r = swapDisplayMode(n);
			repaintRectangle(r);
		}
	}

	/*
	 * Expands an instance node unless it is already expanded
	 */
	protected void expandInstanceNode(InstanceNode n) throws ExceptionGarveren {
		if (!n.isExpanded()) {
			Rectangle r = swapDisplayMode(n);
			repaintRectangle(r);
		}
	}

	/**
	 * 
	 * Collapse expanded instance nodes.
	 * 
	 * @throws ExceptionGarveren
	 *             Error during processing
	 */
	protected void collapseInstanceNodes() throws ExceptionGarveren {
		Iterator<Node> it = nodeList.iterator();
		Rectangle affectedArea = null;
		while (it.hasNext()) {
			Node n = it.next();
			// Only expanded nodes are swapped because swapDisplayMode toggles. The first area is
			// copied so that later add() calls don't change the rectangle that swap returned.
			if (n.isInstance() && ((InstanceNode) n).isExpanded()) {
				if (affectedArea == null) {
					affectedArea = new Rectangle(swapDisplayMode((InstanceNode) n));
				} else {
					affectedArea.add(swapDisplayMode((InstanceNode) n));
				}
			}
		}
		if (affectedArea != null) {
			repaint(affectedArea);
		}
	}

	/**
	 * 
	 * Expand collapsed instance nodes.
	 * 
	 * @throws ExceptionGarveren
	 *             Error during processing
	 */
	protected void expandInstanceNodes() throws ExceptionGarveren {
		Iterator<Node> it = nodeList.iterator();
		Rectangle affectedArea = null;
		while (it.hasNext()) {
			Node n = it.next();
			if (n.isInstance() && ((InstanceNode) n).isCollapsed()) {
				if (affectedArea == null) {
					affectedArea = new Rectangle(swapDisplayMode((InstanceNode) n));
				} else {
					affectedArea.add(swapDisplayMode((InstanceNode) n));
				}
			}
		}
		if (affectedArea != null) {
			repaint(affectedArea);
		}
	}

	/*
	 * Moves the interface node at the mouse position of an expanded instance node
	 * and stores the new interface ordering
	 */
	private Rectangle swapInterfaceNodes(MouseEvent e) {
		Rectangle b = null;
		Node n = whichNode(e.getPoint());
		if (n != null && n.isInstance()) {
			InstanceNode iNode = (InstanceNode) n;
			if (iNode.isExpanded()) {
				Node in = iNode.getInterfaceNodeAt(e.getPoint());
				if (in != null) {
					try {
						// Returns null when the point hits no expanded instance node or no
						// interface node in it. After a move, the whole ordering of that side is
						// stored in HR_Input_Order or HR_Output_Order.
						b = iNode.moveInterfaceNode(in, e.isShiftDown());
						boolean isInput = iNode.isInput(in);
						String hr_String = isInput ? "HR_Input_Order" : "HR_Output_Order";
						iNode.getAPINode().setAttribute(hr_String, iNode.getInterfaceOrdering(isInput));
						containsUnsavedChanges(true);
					} catch (Exception e2) {
						new GarverenGUIError(e2);
					}
				}
			}
		}
		return b;
	}

	public void swapInterfaceNodePlacement(InstanceNode n) {
		// Toggles between horizontal and vertical placement. Links touching the changed area are
		// included in the repaint when there are any.
		Rectangle b = n.setInterfacePlacement(n.getInterfacePlacement() == InstanceNode.INTERFACE_PLACEMENT_HORIZONTAL
				? InstanceNode.INTERFACE_PLACEMENT_VERTICAL : InstanceNode.INTERFACE_PLACEMENT_HORIZONTAL);
		Rectangle tmp = updateAffectedLinks(b);
		if (tmp != null) {
			b.add(tmp);
		}
		repaint(b);
	}

	/*
	 * Sets the flag indicating that graphs need to be updated and refreshes the
	 * button and menu states.
	 */
	protected void graphsToUpdate(boolean graphsToUpdate) {

		this.graphsToUpdate = graphsToUpdate;
		updateButtonAndMenuStates();
	}

	/*
	 * Get the flag indicating that graphs need to be updated.
	 */
	protected boolean graphsToUpdate() {
		return this.graphsToUpdate;
	}

	protected void getTablesFrom(Domain source) throws ExceptionGarveren {
		Iterator<COM.garveren.HAPI.Node> it = source.getNodes().iterator();
		while (it.hasNext()) {
			// Get Table from source
			COM.garveren.HAPI.Node n = it.next();

			if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {

				COM.garveren.HAPI.ContinuousChanceNode cn = (COM.garveren.HAPI.ContinuousChanceNode) n;

				// Update corresponding node
				COM.garveren.HAPI.ContinuousChanceNode m = (COM.garveren.HAPI.ContinuousChanceNode) cn.getSource()
						.getLast();

				m.getTable().update(cn.getTable());

				// For continuous nodes, a target experience table is deleted when the source has
				// none. In the discrete branch below, the target's table is left as it is in that
				// case.
				if (cn.hasExperienceTable()) {
					m.getExperienceTable().update(cn.getExperienceTable());
				} else if (!cn.hasExperienceTable() && m.hasExperienceTable()) {
					m.getExperienceTable().delete();
				}

				getNode(m).updateTable();

			} else if (n instanceof COM.garveren.HAPI.DiscreteChanceNode) {

				// Get table
				Table t = n.getTable();

				// Update corresponding node
				COM.garveren.HAPI.DiscreteChanceNode m = (COM.garveren.HAPI.DiscreteChanceNode) n.getSource()
						.getLast();

				m.getTable().update(t);

				if (((COM.garveren.HAPI.DiscreteChanceNode) n).hasExperienceTable()) {
					Table e = ((COM.garveren.HAPI.DiscreteChanceNode) n).getExperienceTable();
					m.getExperienceTable().update(e);
				}

				// Notify change
				getNode(m).updateTable();
			}
		}
	}

	protected void createGroup(int id, String name, int color) {
		try {
			String ids = getHome().getAttribute("HR_Groups_IDs");
			if (ids == null) {
				ids = "";
			}
			// Each id is appended with a leading comma: starting from none, creating 3 and then 7
			// gives ",3,7". An id that already exists is appended again.
			getHome().setAttribute("HR_Groups_IDs", ids + "," + id);
			getHome().setAttribute("HR_Group_" + id + "_Name", name);
			getHome().setAttribute("HR_Group_" + id + "_Color", "" + color);
		} catch (Exception e) {
			new GarverenGUIError(e);
		}
	}

	private String colorString(int i) {
		// Pads to two digits: 5 gives "05" and 12 gives "12".
		return i < 10 ? "0" + i : "" + i;
	}

	protected void writeStatus(String message) {
		Garveren.mainFrame.statusBar.write(message);
	}

	protected void writeErrorStatus(String message) {
		writeStatus(message);
		GarverenGUIUtils.beep();
	}

	protected void clearStatus() {
		// Does nothing when no GUI frame is attached. writeStatus goes to the main frame instead.
		if (guiFrame != null) {
			guiFrame.statusBar.clear();
		}
	}

	protected long getModelSize() {
		return getCPTSize(nodeList);
	}

	private long getCPTSizeForSelectedNodes() {
		return getCPTSize(selectedNodes);
	}

	/**
	 * Sums table cells over the list, skipping decision nodes. A node with 3 states and
	 * numberOfParentStates 8 adds 24. An instance node adds the whole model size of its class's
	 * panel, recursively. Any exception reports an error and makes the result 0.
	 */
	private long getCPTSize(AbstractList<Node> list) {
		long size = 0;
		try {
			Iterator<Node> it = list.iterator();
			while (it.hasNext()) {
				Node n = it.next();

				// Skip decision nodes
				if (n instanceof DiscreteDecisionNode) {
					continue;

				}

				// Get number of cells in table
				if (n instanceof InstanceNode) {

					// Get project frame
					GarverenProjectFrame projectFrame = GarverenGUIFrame
							.getProjectFrame(((InstanceNode) n).instanceOf.getName());
					NetworkPanel panel = projectFrame.getNetworkPanel();
					size += panel.getModelSize();
				} else {

					// Normal node
					long numCells = n.numberOfStates() * n.numberOfParentStates();
					size += numCells;
				}
			}
		} catch (Exception e) {
			new GarverenGUIError(e);
			return 0;
		}
		return size;
	}

	/*
	 * Sets Normal mode for the net.
	 */
	protected void setNormalMode() {
		special_mode = 0;
		Iterator<Node> it = nodeList.iterator();
		Rectangle b = null;
		while (it.hasNext()) {
			Node n = it.next();
			n.setNormalMode();
			if (b == null) {
				b = n.getBoundingBox(false);
			} else {
				b.add(n.getBoundingBox(false));
			}
		}
		if (b != null) {
			repaintRectangle(b);
		}
	}

	/*
	 * Sets mode to draw lines to show the different nodal relations in a network
	 */
	protected Rectangle setNodeRelationMode() {
		special_mode = 2;
		Iterator<Node> it = nodeList.iterator();
		Rectangle b = null;
		while (it.hasNext()) {
			Node n = it.next();
			n.setEnabled(false);
			if (b == null) {
				b = n.getBoundingBox(false);
			} else {
				b.add(n.getBoundingBox(false));
			}
		}
		return b;
	}

	/**
	 * Marks nodes which can be d-separated or d-connected from selected nodes.
	 * 
	 * @param dSep
	 *            True for d-separation, false for d-connection
	 * 
	 * @throws ExceptionGarveren Error processing network
	 */

	protected void setDSepMode(boolean dSep) throws ExceptionGarveren {
		setDSepMode(dSep, null);
	}

	protected void setDSepMode(boolean dSep, boolean[] showGroups) throws ExceptionGarveren {

		// Clears the marks of the previous mode first. setNormalMode resets special_mode to 0, so
		// the mode is set afterwards.
		setNormalMode();
		special_mode = 1;
		Rectangle b = null;

		// Determine node relations
		Iterator<Node> it1 = selectedNodes.iterator();
		while (it1.hasNext()) {

			// Get source node
			Node s = it1.next();

			// Determine nodes related to source node
			if (!(s instanceof InstanceNode)) {
				Iterator<Node> it2 = nodeList.iterator();
				while (it2.hasNext()) {

					// Get d-separation status
					Node d = it2.next();

					// Check if node should be added
					if (!(d instanceof InstanceNode) && d != s) {

						// Check if node should be included (according to filter)
						if (showGroups != null) {
							// The filter is indexed by group index + 1, so its length must be at
							// least the largest group index plus 2. A null filter shows all
							// groups.
							if (!showGroups[d.getGroupIndex() + 1]) {
								continue;
							}
						}

						// Determine if the two nodes are separated
						boolean isDSeparated = projectFrame.beliefBars.isSeparated(s.getAPINode(),
								d.getAPINode());

						// Mark node as d-separated or not
						if ((dSep && isDSeparated) || (!dSep && !isDSeparated)) {

							d.setDSepMode(dSep);
							if (b == null) {
								b = d.getBoundingBox(false);
							} else {
								b.add(d.getBoundingBox(false));
							}
						}
					}
				}
			}
		}

		// Update
		repaintRectangle(b);
	}

	protected void setDSepMode() throws ExceptionGarveren {
		setNormalMode();

		Rectangle b = null;

		// Get selected nodes used for d-separation
		Node n1 = DSeparationDialog.getSourceNode(this);
		AbstractList<Node> destinationNodes = DSeparationDialog.getTargetNodes(this);
		DSeparationDialog.NodeGroups selectionDialogButton = DSeparationDialog
				.getEvidenceNodes(this, projectFrame.getBeliefBarPanel());
		LinkedList evidenceAsGuiNodes = selectionDialogButton.getGuiNodes();
		NodeList evidenceAsApiNodes = selectionDialogButton.getApiNodes();

		// The source falls back to the first selected node, and with no selection an error is
		// shown. A null target list means every node in the panel.
		if (n1 == null) {
			// Let user know that no source node has been selected
			if (selectedNodes.size() == 0) {
				new GarverenGUIError(
						GarverenGUIConstants.get("str_unable_to_perform_d_separation_no_source_node_available"));
				return;
			} else {
				n1 = selectedNodes.getFirst();
			}
		}

		if (destinationNodes == null) {
			destinationNodes = nodeList;
		}

		// Update enabled field of nodes
		if (!(n1 instanceof InstanceNode)) {
			special_mode = 1;
			Iterator<Node> it = nodeList.iterator();
			while (it.hasNext()) {
				Node n = it.next();
				n.setEnabled(false);

				if (b == null) {
					b = n.getBoundingBox(false);
				} else {
					b.add(n.getBoundingBox(false));
				}
			}

			n1.setEnabled(true);
			selectedNodes.add(n1);

			it = destinationNodes.iterator();
			while (it.hasNext()) {
				Node n3 = it.next();
				if (!(n3 instanceof InstanceNode) && n3 != n1) {

					// Compute d-separation status
					boolean isDSeparated = false;
					// Outside edit mode, evidence nodes are mapped to their domain nodes and
					// de-duplicated, since several GUI nodes can map to the same domain node. In
					// edit mode, the class domain is queried with the API nodes as given.
					if (!projectFrame.getNetworkPanel().isInEditMode()) {
						// Use the corresponding nodes of the global view for the evidence nodes.

						NodeList domainEvidenceAsApiNodes = new NodeList();
						BeliefBarPanel beliefBars = projectFrame.getBeliefBarPanel();

						ListIterator<Node> lit1 = evidenceAsGuiNodes.listIterator();
						while (lit1.hasNext()) {
							COM.garveren.HAPI.Node en = ((Node) lit1.next()).getAPINode();
							en = beliefBars.getDomainNodeFor(en);
							if (!domainEvidenceAsApiNodes.contains(en)) {
								domainEvidenceAsApiNodes.add(en);
							}
						}
						isDSeparated = projectFrame.beliefBars.isSeparated(n1.getAPINode(), n3.getAPINode(),
								domainEvidenceAsApiNodes);
					} else {
						isDSeparated = projectFrame.getClassInfo().getDomain().areNodesSeparated(n1.getAPINode(),
								n3.getAPINode(), evidenceAsApiNodes);
					}

					// Mark destination node
					n3.setDSeparated(isDSeparated, false);

					if (b == null) {
						b = n3.getBoundingBox(false);
					} else {
						b.add(n3.getBoundingBox(false));
					}

				}
			}

			// Mark evidence nodes
			Iterator<Node> it5 = evidenceAsGuiNodes.iterator();
			while (it5.hasNext()) {
				Node n = it5.next();
				n.setDSeparated(true, true);
			}
		}

		repaintRectangle(b);
	}

	public void updateBackpointers() {
		try {
			Iterator<Node> it = nodeList.iterator();
			while (it.hasNext()) {
				Node n = it.next();
				COM.garveren.HAPI.Node apiNode = n.getAPINode();
				apiNode.setGUINode(n);
			}
		} catch (Exception e) {
			new GarverenGUIError(e);
		}
	}

	/*
	 * Marks the requisite parents of the selected decision node in a LIMID model
	 */
	protected void setMinimizeLimidMode() {
		// Check if a decision node is selected
		if (selectedNodes.size() != 1) {
			return;
		}
		Node n = (Node) selectedNodes.get(0);
		if (!(n instanceof DiscreteDecisionNode)) {
			return;
		}

		special_mode = 4;
		// Identify requisite parents of node
		try {

			// Get API node
			COM.garveren.HAPI.Node node = n.getAPINode();
			// For a node of a class, requisite parents are read from the corresponding domain
			// node.
			if (node.getHome() instanceof COM.garveren.HAPI.Class) {
				BeliefBarPanel beliefBars = projectFrame.getBeliefBarPanel();
				node = (COM.garveren.HAPI.Node) beliefBars.getDomainNodeFor(node);
			}
			COM.garveren.HAPI.DiscreteDecisionNode rdn = (COM.garveren.HAPI.DiscreteDecisionNode) node;
			NodeList parents = rdn.getParents();
			NodeList requisiteParents = rdn.getRequisiteParents();

			// Mark the requisite parents
			Iterator<COM.garveren.HAPI.Node> it = parents.iterator();
			while (it.hasNext()) {
				node = it.next();

				// Get parent GUI node
				COM.garveren.HAPI.Node rnn = getNetworkPanelNodeFor(node);
				Node rn = (Node) rnn.getGUINode();
				boolean isRequisiteParent = requisiteParents.contains(node);
				rn.setMinimizeLimidMode(isRequisiteParent);
			}
			n.setMinimizeLimidMode(true);
			repaint();
		} catch (Exception e) {
			new GarverenGUIError(e);
		}
	}

	public COM.garveren.HAPI.Node getNetworkPanelNodeFor(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
		// A node from another model is looked up by name in this panel's model.
		if (node.getHome() != home) {
			return home.getNodeByName(node.getName());
		}
		return node;
	}

	/*
	 * Shows the Markov Blanket of the first selected node, when exactly one node
	 * is selected or when d-separation mode is active and nodes are selected
	 */
	protected void setMarkovBlanketMode() {
		// Runs with exactly one selected node, or with any selection while in d-separation mode.
		// Only the first selected node is used.
		if ((special_mode == 1 && selectedNodes.size() > 0) || selectedNodes.size() == 1) {
			setNormalMode();
			special_mode = 3;

			// Mark all parents and children to selected node and parents to children
			try {
				COM.garveren.HAPI.Node n = selectedNodes.get(0).getAPINode();
				// The set merges the node, its parents, its children and the children's other
				// parents. Nodes reached by several paths are marked only once.
				HashSet set = new HashSet();
				set.addAll(n.getParents());
				set.add(n);
				NodeList children = n.getChildren();
				Iterator<COM.garveren.HAPI.Node> it = children.iterator();

				while (it.hasNext()) {
					// Add node to set
					COM.garveren.HAPI.Node child = it.next();
					set.add(child);

					// Add parents of node to set
					NodeList parents = child.getParents();
					Iterator<COM.garveren.HAPI.Node> it2 = parents.iterator();
					while (it2.hasNext()) {
						set.add(it2.next());
					}
				}

				Iterator iter = set.iterator();
				while (iter.hasNext()) {
					COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) iter.next();
					Node n2 = (Node) node.getGUINode();
					n2.setMarkovBlanketMode(true);
				}
				repaint();
			} catch (ExceptionGarveren e) {
				new GarverenGUIError(e);
			} catch (Exception e2) {
				new GarverenGUIError(e2);
			}
		}
	}

	/*
	 * 
	 * Receive events from key presses to zoom the network panel, scale monitors,
	 * change grid settings and flip the network
	 */

	protected void receiveKeyEvent(KeyEvent e) {

		double scaleFactor = 0.0;

		int keyCode = e.getKeyCode();

		// Shift scales monitors and takes precedence over Control, which zooms. Steps of 0.9 and
		// 1/0.9 cancel each other. The percentage shown is truncated.
		if (keyCode == KeyEvent.VK_NUMPAD2 || keyCode == KeyEvent.VK_DOWN) {
			String text = null;
			if (e.isShiftDown()) {
				scaleFactor = scaleMonitors(0.9);

				// A zero result from monitor scaling writes nothing, while zoom treats zero as a
				// failure.
				if (scaleFactor > 0) {
					// If scaling was successful, update status bar.
					text = GarverenGUIConstants.get("str_monitors_scaled_to_") + (int) (100 * scaleFactor) + "%";
					writeStatus(text);
				} else if (scaleFactor < 0) {
					text = "Unable to scale monitor (1 <= scale factor <= 10000)";
					writeStatus(text);
				}
			}

			// Scale network
			else if (e.isControlDown()) {
				scaleFactor = zoom(0.9);

				if (scaleFactor > 0) {
					// If scaling was successful, update status bar
					text = GarverenGUIConstants.get("str_scale_factor_set_to_") + (int) (100 * scaleFactor) + "%";
					writeStatus(text);
				} else {
					text = "Unable to scale network (1 <= scale factor <= 10000)";
					writeStatus(text);
				}
			}
		}

		if (keyCode == KeyEvent.VK_NUMPAD8 || keyCode == KeyEvent.VK_UP) {
			String text = null;

			if (e.isShiftDown()) {
				scaleFactor = scaleMonitors(1.0 / 0.9);

				if (scaleFactor > 0) {
					// If scaling was successfull, update status bar.
					text = GarverenGUIConstants.get("str_monitors_scaled_to_") + (int) (100 * scaleFactor) + "%";
					writeStatus(text);
				} else if (scaleFactor < 0) {
					text = "Unable to scale monitor (1 <= scale factor <= 10000)";
					writeStatus(text);
				}
			}

			// Scale network
			else if (e.isControlDown()) {

				scaleFactor = zoom(1.0 / 0.9);
				if (scaleFactor > 0) {
					// If scaling was successfull, update status bar.
					text = GarverenGUIConstants.get("str_scale_factor_set_to_") + (int) (100 * scaleFactor) + "%";
					writeStatus(text);
				} else {
					text = "Unable to scale network (1 <= scale factor <= 10000)";
					writeStatus(text);
				}
			}
		}

		// Check other keys
		switch (keyCode) {

			// Change mode between snapping to grid on and off
			// e + shift => nodes snap to grid
			// e + alt => monitors snap to nodes
			case KeyEvent.VK_COMMA: {
				if (e.isControlDown()) {
					snapToGrid(!snapToGrid());
					String onOff = snapToGrid() ? GarverenGUIConstants.get("str_on")
							: GarverenGUIConstants.get("str_off");
					writeStatus(GarverenGUIConstants.get("str_snap_to_grid_") + onOff);
				}
				if (e.isShiftDown()) {
					if (snapSelectedNodesToGrid()) {
						writeStatus(GarverenGUIConstants.get("str_selected_nodes_snapped_to_grid"));
					}
				}
				if (e.isAltDown()) {
					if (snapMonitorsToNodes()) {
						writeStatus(GarverenGUIConstants.get("str_monitors_snapped_to_selected_nodes"));
					}
				}
				break;
			}

			// Change mode between displaying and hiding the grid in the backgroun
			case KeyEvent.VK_PERIOD: {
				if (e.isControlDown()) {
					showGrid(!showGrid());
					String onOff = showGrid() ? GarverenGUIConstants.get("str_on")
							: GarverenGUIConstants.get("str_off");
					writeStatus(GarverenGUIConstants.get("str_grid_") + onOff);
				}
				break;
			}

			// Zoom to selected nodes
			case KeyEvent.VK_END: {
				if (e.isShiftDown()) {
					double factor = ZoomingPane.computeSelectedFitZoom(this) / 100.0;
					setScaleFactor(factor);
					scrollToSelected();
					writeStatus(GarverenGUIConstants.get("str_zoomed_to_selected_nodes"));
				}
				break;
			}

			// Readjust scale of network to 100% (control) or to fit the panel (shift)
			case KeyEvent.VK_HOME: {
				// Zero means neither modifier was held. With both held, Shift's fit factor wins.
				// This percentage is rounded, unlike the arrow keys.
				double factor = 0;
				if (e.isControlDown()) {
					factor = 1.0;
					setScaleFactor(1.0);
				}
				if (e.isShiftDown()) {
					factor = ZoomingPane.computeFitFactor(this);
					setScaleFactor(factor);
				}
				if (factor > 0) {
					String text = GarverenGUIConstants.get("str_scale_factor_set_to_")
							+ (int) Math.rint(100 * factor) + "%";
					writeStatus(text);
				}
				break;
			}
			case KeyEvent.VK_F: {
				if (e.isControlDown() && e.isShiftDown()) {
					// Flip the network
					try {
						GarverenProjectFrame.flipNet(home);
						// Flipping changes positions in the API model, so the GUI positions must
						// be reread.
						rereadNodePositions();
					} catch (ExceptionGarveren exception) {
						new GarverenGUIError(exception);
					}
					repaint();
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * 
	 * Rereads the node positions and attributes and repaints the panel.
	 * 
	 * @exception ExceptionGarveren
	 *                Error during processing
	 */
	protected void settingsImported() throws ExceptionGarveren {
		rereadNodePositions();
		readAttributes();
		repaintRectangle(new Rectangle(0, 0, graphicsDimension.width, graphicsDimension.height), new java.awt.Point(0, 0));
	}

	/*
	 * Used to update positions and size occupied by a node after the original API
	 * model has changed
	 */
	protected void rereadNodePositions() throws ExceptionGarveren {
		// Node positions are reread before links are relocated, since link points follow the node
		// positions.
		Iterator<Node> it = nodeList.iterator();
		while (it.hasNext()) {
			Node n = it.next();
			n.rereadPosition();
		}
		relocateLinks();
	}

	protected void nodeChangedSize(Node node) {
		Rectangle bounds = node.getBoundingBox(false);
		Iterator<Link> iter = linkList.iterator();
		Link link;
		while (iter.hasNext()) {
			link = iter.next();
			// Also covers links to interface nodes hosted by this node. The bounds are taken
			// before and after recomputing, so both the old and the new path get repainted.
			if (link.parent == node || link.child == node
					|| (link.parent != null && link.parent.host == node)
					|| (link.child != null && link.child.host == node)) {
				bounds.add(link.getBoundingBox());
				link.computePoints();
				bounds.add(link.getBoundingBox());
			}
		}
		repaint(bounds);
	}
}
