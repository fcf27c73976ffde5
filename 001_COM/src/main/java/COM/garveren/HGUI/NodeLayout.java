/*
 * Lays out the nodes of a network model, either by piping a digraph description to an external dot
 * process and parsing its text output back into node positions and link control points, or by an
 * internal tree layout built from NodeHolder wrappers. The two-argument layoutNodes clears every
 * link's control points and mode, runs the three-argument one, then recentres node monitors. The
 * three-argument layoutNodes collapses expanded instance nodes in the panel, runs the chosen
 * algorithm, calls flipNet, and re-expands those instances later on the Swing event thread. The
 * tree layout keeps per-level widths and heights in static arrays that treeLayout sizes and resets
 * before layoutTree, translate and NodeHolder.setPosition read and update them.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Class for laying out the nodes in a network. The layout is produced either by
 * the external program "dot" or (if "dot" fails) by an internal tree layout
 * algorithm.
 */
public class NodeLayout {
	/** Horizontal distance between nodes. */
	static int hgap = 20;

	/** Vertical distance between nodes. */
	static int vgap = 20;

	/** The height of a node. Used by the tree layout algorithm. */
	private final static int NODE_HEIGHT = 40;

	/** The width of a node. Used by the tree layout algorithm. */
	private final static int NODE_WIDTH = 80;

	/**
	 * Used by the tree layout algorithm. The i'th element contains the width
	 * (in pixels) of level i in the tree.
	 */
	static int levelWidth[];

	/**
	 * Used by the tree layout algorithm. The i'th element contains the height
	 * (in pixels) of level i in the tree.
	 */
	static int levelHeight[];

	/**
	 * Value used to identify the tree layout algorithm.
	 */
	public final static int TREE_LAYOUT = 0;

	/** Value used to identify the dot layout algorithm. */
	public final static int DOT_LAYOUT = 1;

	/** Layout the nodes of the network <i>m</i>, displayed in <i>panel</i>. */
	public static void layoutNodes(NetworkModel m, NetworkPanel panel) throws ExceptionGarveren {
		// Clears the bends and mode of every link before layout so old routing does not survive.
		// Nodes with a master go through the instance-level setters, keyed by parent and child
		// names.
		for (COM.garveren.HAPI.Node node : m.getNodes()) {
			for (COM.garveren.HAPI.Node child : node.getChildren()) {
				String childName = child.getName();
				if (node.getMaster() != null) {
					String parentName = node.getName();
					GarverenGUIUtils.setLinkControlPointsInstance(node.getInstance(), parentName, childName, null);
					GarverenGUIUtils.setLinkModeInstance(node.getInstance(), parentName, childName, null);
				} else {
					GarverenGUIUtils.setLinkControlPoints(node, childName, null);
					GarverenGUIUtils.setLinkMode(node, childName, null);
				}
			}
		}
		// Preferences numbers the modes the other way round (LAYOUT_DOT 0, LAYOUT_INTERNAL 1), so
		// its internal mode maps to TREE_LAYOUT and its dot mode to DOT_LAYOUT.
		layoutNodes(m, (Garveren.mainFrame.preferences.layout_mode == DOT_LAYOUT ? TREE_LAYOUT : DOT_LAYOUT), panel);
		// Recentres monitors in every open network frame on their node's new position. Nothing
		// moves in node view; otherwise the monitor container is moved if it is non-empty, else
		// the plain monitor. Example: position (300, 200) with a 100 by 40 monitor gives location
		// (250, 180).
		GarverenNetworkFrame[] list = Garveren.mainFrame.getAllNetworkFrames();
		for (int i = 0, n = list.length; i < n; i++) {
			for (Node uiNode : list[i].getNetworkPanel().nodeList) {
				if (uiNode.nodeView || !uiNode.monitorContainer.isEmpty()) {
					if (!uiNode.nodeView) {
						final Node node = uiNode;
						uiNode.monitorContainer.get().setLocation((int) node.getAPINode().getPosition().getX() - uiNode.monitorContainer.get().getWidth() / 2, (int) node.getAPINode().getPosition().getY() - uiNode.monitorContainer.get().getHeight() / 2);
					}
				} else {
					uiNode.monitor.setLocation((int) uiNode.getAPINode().getPosition().getX() - uiNode.monitor.getWidth() / 2, (int) uiNode.getAPINode().getPosition().getY() - uiNode.monitor.getHeight() / 2);
				}
			}
		}
	}

	/**
	 * Layout the nodes of the network <i>m</i>. Layout is done by either the
	 * external program "dot" (if available) or the internal "Tree Layout"
	 * algorithm.
	 * 
	 * @param m
	 *            the network model containing the nodes to layout.
	 * @param layout_mode
	 *            either the integer value TREE_LAYOUT or DOT_LAYOUT. Indicates
	 *            what layout algorithm to use.
	 * @param panel
	 *            the panel containing the nodes.
	 */
	public static void layoutNodes(NetworkModel m, int layout_mode, NetworkPanel panel) throws ExceptionGarveren {

		// Each expanded instance node is collapsed before layout and recorded. Only the instances
		// collapsed here are re-expanded afterwards; ones already collapsed stay collapsed.
		NodeList thisNL = m.getNodes();
		final List<InstanceNode> nodesCollapsed = new ArrayList<InstanceNode>();
		if (panel != null) {
			for (COM.garveren.HAPI.Node node : thisNL) {
				if (node instanceof COM.garveren.HAPI.InstanceNode) {
					Node uiNode = (Node) node.getGUINode();
					if (!((InstanceNode) uiNode).isCollapsed()) {
						panel.collapseInstanceNode((InstanceNode) uiNode);
						nodesCollapsed.add((InstanceNode) uiNode);
					}
				}
			}
		}
		// A mode other than TREE_LAYOUT or DOT_LAYOUT matches no case, so no layout runs, but
		// flipNet and the re-expansion below still happen.
		switch (layout_mode) {
		case TREE_LAYOUT:
			treeLayout(m);
			break;
		case DOT_LAYOUT:
			try {
				useDot(m);
			} catch (Exception dexc) {
				final String errorMessages = dexc.getMessage();
				new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_complete_graph_layout_using_dot_lb") + errorMessages + GarverenGUIConstants.get("str_lb_trying_internal_layout_algorithm"));
				try {
					treeLayout(m);
				} catch (Exception exc) {
					new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_perform_any_graph_layout"));
				}
			}

			break;
		}
		GarverenNetworkFrame.flipNet(m);
		// Re-expansion runs later on the Swing event thread. Each expand failure is swallowed so
		// the remaining instances are still expanded and the panel is repainted.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (panel != null) {
					for (InstanceNode instance : nodesCollapsed) {
						try {
							panel.expandInstanceNode(instance);
						} catch (ExceptionGarveren exc) {
						}
					}
					panel.revalidate();
					panel.repaint();
				}
			}
		});
	}

	/**
	 * Builds a NodeHolder forest under one virtual root, fixes levels, lays it out, and aligns the
	 * result. User data is cleared first because NodeHolder uses it to map a model node to its
	 * holder. A non-null value means the node was already wrapped.
	 */
	public static void treeLayout(NetworkModel m) throws ExceptionGarveren {

		// The list of Roots
		Vector<NodeHolder> roots = new Vector<NodeHolder>();

		NodeList thisNL = m.getNodes();

		for (COM.garveren.HAPI.Node node : thisNL) {
			node.setUserData(null);
		}

		// Find root nodes...
		//
		for (COM.garveren.HAPI.Node n : thisNL) {
			// Only nodes without a master that were not already reached as a child of an earlier
			// root start a new tree.
			if (n.getUserData() == null && n.getMaster() == null) {
				NodeHolder root = new NodeHolder(n);
				root.setRoot(true);
				roots.add(root);
			}
		}

		// Add a virtual parent root node
		NodeHolder virtualRoot = new NodeHolder(roots);
		// Depth counts the virtual root as level one and follows only children owned by their
		// recorded parent.
		int depth = getDepth(virtualRoot) ;
		// getDepth returns at least 1, so this condition holds on every call and both arrays are
		// rebuilt at the new depth.
		if (levelWidth == null || depth != 0) {
			levelWidth = new int[depth];
			levelHeight = new int[depth];
		}
		// Optimize network structure..
		virtualRoot.optimize();

		// Each level's width starts at NODE_WIDTH, so layoutTree places the first node on a level
		// at 80 + 20 = 100. Heights start at 0 and are raised by setPosition.
		for (int i = 0; i < depth; i++) {
			levelWidth[i] = NODE_WIDTH;
			levelHeight[i] = 0;
		}

		layoutTree(virtualRoot, 0, 0);

		// Remove node information
		//
		for (COM.garveren.HAPI.Node node : m.getNodes()) {
			// Clears the holder references again so no layout state is left attached to the model
			// nodes.
			node.setUserData(null);
		}

		// Align net...
		//
		alignNet(m);

	}

	/**
	 * Returns 1 for a holder without children, else one more than the deepest child it owns.
	 * Example: a holder with one owned leaf child returns 2. Children owned by another parent are
	 * skipped, so a shared node is counted once.
	 */
	public static int getDepth(NodeHolder node) throws ExceptionGarveren {
		Vector children = node.getChildren();

		if (children == null || children.size() == 0) {
			return 1;
		}
		int maxDeep = 0;
		for (NodeHolder child : (Vector<NodeHolder>) children) {
			if (child.hasParent(node)) {
				maxDeep = Math.max(maxDeep, getDepth(child));
			}
		}
		return maxDeep + 1;

	}

	/**
	 * Places a holder and its owned subtree, then returns the subtree's right edge. Children are
	 * laid out left to right first, and the parent is then centred over them. Leaves and parents
	 * whose children all belong elsewhere sit at the next free x on their level.
	 */
	public static int layoutTree(NodeHolder parent, int x, int y) throws ExceptionGarveren {

		// The next free x on this level is its recorded width plus hgap. Example: width 80 gives
		// 100.
		int current = (levelWidth[parent.getLevel()] > 0 ? levelWidth[parent.getLevel()] + hgap : 0);

		// The node always starts right after the current width of its level
		x = current;

		int max_x = x + parent.getSize().width;

		Vector children = parent.getChildren();
		boolean found = false;

		if (children != null && children.size() > 0) {

			found = true;

		}

		if (found) {
			int curr_x = x;
			int curr_y = y;

			if (y > levelHeight[parent.getLevel()]) {
				levelHeight[parent.getLevel()] = y;
			}

			// Children receive y = 100 times their level from the call below. Example: level 2
			// gives 200.
			y = levelHeight[parent.getLevel()] + vgap + NODE_HEIGHT;
			boolean first = true;
			for (NodeHolder NH : parent.getChildren()) {
				if (NH.hasParent(parent)) {
					first = false;

					// The subtree's right edge is the largest right edge returned by any owned
					// child.
					max_x = Math.max(max_x, layoutTree(NH, x, 100 * NH.getLevel()));

					// Center node relative to last sub tree
					int last_x = max_x;

					// Computes half of the space the child's subtree extends past the child's own
					// width. Example: x 100, child width 80 and max_x 300 give (300 - 180) / 2 =
					// 60, so the next x is 80 + 20 + 60 = 160.
					int subTreeCenter = x + ((last_x - (x + NH.getSize().width)) / 2) - x;

					x = NH.getSize().width + hgap + subTreeCenter;
				}
			}
			// No child is owned by this holder, so it is placed like a leaf at the free x.
			if (first) {
				updateLevelWidth(parent.getLevel(), max_x);
				parent.setPosition(new Point(x, curr_y));
				return max_x;
			}

			// Converts the centre of the children's span into a left edge for the parent.
			int centerX = getSubTreeCenter(parent);

			centerX -= (parent.getSize().width / 2);

			// Relocate dad, if necessary
			if (centerX < current) {
				// Centring would overlap the previous node on this level, so the whole subtree is
				// shifted right instead. Example: current 300 and centerX 220 shift by 80, put the
				// parent at 300, and set the level width to 380.
				translate(parent, current - centerX, parent.getLevel());
				parent.setPosition(new Point(current, curr_y));
				updateLevelWidth(parent.getLevel(), current + parent.getSize().width);

			} else {
				parent.setPosition(new Point(centerX, curr_y));
				updateLevelWidth(parent.getLevel(), centerX + parent.getSize().width);

			}

		} else {
			// A leaf records its right edge as the level width.
			updateLevelWidth(parent.getLevel(), max_x);

			// An instance leaf is offset by half its width minus 2 * hgap. Example: width 160
			// gives x + 40, and width 80 gives x.
			if (parent.node instanceof COM.garveren.HAPI.InstanceNode) {
				parent.setPosition(new Point(x + parent.getSize().width / 2 - 2 * hgap, y));
			} else {
				parent.setPosition(new Point(x, y));
			}
		}

		return max_x;
	}

	/**
	 * Overwrites the level width rather than taking a maximum, so the last call for a level
	 * decides where the next node there starts.
	 */
	private static void updateLevelWidth(int level, int width) {
		levelWidth[level] = width;
	}

	/**
	 * Returns the midpoint between the leftmost left edge and the rightmost right edge of the
	 * owned children. With no owned children it returns the holder's own centre. Example: children
	 * at x 100 and 300, each 80 wide, give 100 + (380 - 100) / 2 = 240.
	 */
	public static int getSubTreeCenter(NodeHolder parent) throws ExceptionGarveren {
		Vector children = parent.getChildren();
		if (children == null) {
			return parent.getPosition().x + parent.getSize().width / 2;
		}

		boolean hasChildren = false;
		for (Iterator iter = children.iterator(); iter.hasNext() && !hasChildren;) {
			hasChildren = ((NodeHolder) iter.next()).hasParent(parent);
		}

		if (!hasChildren) {
			return parent.getPosition().x + parent.getSize().width / 2;
		}

		int min = 10000000;
		int max = 0;
		for (NodeHolder NH : (Vector<NodeHolder>) children) {
			if (NH.hasParent(parent)) {
				Point pos = NH.getPosition();
				min = Math.min(min, pos.x);
				max = Math.max(max, pos.x + NH.getSize().width);
			}
		}
		return min + ((max - min) / 2);
	}

	/**
	 * Shifts a holder and every owned descendant right by x. Each visited level's width becomes
	 * the shifted right edge plus hgap.
	 */
	public static void translate(NodeHolder parent, int x, int level) throws ExceptionGarveren {
		Point p = parent.getPosition();
		parent.setPosition(new Point(p.x + x, p.y));
		updateLevelWidth(level, p.x + x + parent.getSize().width + hgap);

		Vector children = parent.getChildren();
		if (children == null || children.size() == 0) {
			return;
		}

		for (NodeHolder NH : (Vector<NodeHolder>) children) {
			if (NH.hasParent(parent)) {
				translate(NH, x, level + 1);
			}
		}
	}

	/**
	 * Shifts nodes right so no x is below NODE_WIDTH, with no shift if none is, and mirrors y. The
	 * new y is the largest y + NODE_HEIGHT minus the old y. Example: y values 100 and 200 give an
	 * offset of 240 and new values 140 and 40.
	 */
	public static void alignNet(NetworkModel m) throws ExceptionGarveren {
		int xOffset = 0;
		int yOffset = 0;
		NodeList thisNL = m.getNodes();
		for (COM.garveren.HAPI.Node node : thisNL) {
			xOffset = Math.min(xOffset, (int) node.getPosition().getX() - NODE_WIDTH);
			yOffset = Math.max(yOffset, (int) node.getPosition().getY() + NODE_HEIGHT);
		}
		for (COM.garveren.HAPI.Node node : thisNL) {
			node.setPosition(new Point((int) node.getPosition().getX() - xOffset, -((int) node.getPosition().getY() - yOffset)));
		}

	}

	/**
	 * Wraps one model node for the tree layout, or stands in with a null node as the virtual root
	 * or a placeholder. parent is the single holder that owns this one for layout; other holders
	 * may still list it as a child. position is stored only for non-root placeholders.
	 */
	private static class NodeHolder {
		COM.garveren.HAPI.Node node;
		boolean root;
		Vector<NodeHolder> children;
		NodeHolder parent;
		int level;
		Point position;

		public NodeHolder(COM.garveren.HAPI.Node n) throws ExceptionGarveren {
			node = n;
			// Registering before building children means a node reached again, including through a
			// cycle, reuses its holder instead of being wrapped twice.
			n.setUserData(this);
			children = new Vector<NodeHolder>();
			NodeList ch = n.getChildren();
			// Adds instance nodes fed by this node, with their outputs, to the list of children
			// iterated below.
			addChildInstances(n, ch);
			for (COM.garveren.HAPI.Node c : ch) {
				NodeHolder holder;
				if (c.getUserData() == null) {
					holder = new NodeHolder(c);
				} else {
					holder = (NodeHolder) c.getUserData();
				}
				// A holder reached as anyone's child is no longer a root, so the virtual root will
				// not adopt it even if it was created as a root earlier.
				holder.setRoot(false);
				children.add(holder);
			}

		}

		/**
		 * Scans every node in the same home for instance nodes whose bound input for some class
		 * input is this node. A matching instance and its outputs are appended once, and the scan
		 * stops at the first matching input.
		 */
		void addChildInstances(COM.garveren.HAPI.Node node, NodeList ch) throws ExceptionGarveren {
			for (COM.garveren.HAPI.Node test : node.getHome().getNodes()) {
				if (test instanceof COM.garveren.HAPI.InstanceNode instance) {
					NodeList parents = instance.getInstanceClass().getInputs();
					for (COM.garveren.HAPI.Node parent : parents) {
						COM.garveren.HAPI.Node input = instance.getInput(parent);
						if (input != null && node == input) {
							if (!ch.contains(instance)) {
								ch.add(instance);
								ch.addAll(instance.getOutputs());
							}
							break;
						}
					}
				}
			}
		}

		/**
		 * Collects the children of every output of the instance, plus other instance nodes bound
		 * to one of those outputs as an input. Each is added without duplicates.
		 */
		NodeList getChildren(COM.garveren.HAPI.InstanceNode instance) throws ExceptionGarveren {
			NodeList ch = new NodeList();
			NodeList thisNL = instance.getHome().getNodes();
			for (COM.garveren.HAPI.Node output : instance.getOutputs()) {
				for (COM.garveren.HAPI.Node child1 : output.getChildren()) {
					if (!ch.contains(child1)) {
						ch.add(child1);
					}
				}
				for (COM.garveren.HAPI.Node test : thisNL) {
					if (test != instance && test instanceof COM.garveren.HAPI.InstanceNode) {
						COM.garveren.HAPI.InstanceNode instance1 = (COM.garveren.HAPI.InstanceNode) test;
						NodeList parents = instance1.getInstanceClass().getInputs();
						for (COM.garveren.HAPI.Node parent : parents) {
							COM.garveren.HAPI.Node input = instance1.getInput(parent);
							if (input != null && output == input && !ch.contains(instance1)) {
								ch.add(instance1);
								break;
							}
						}
					}
				}
			}
			return ch;
		}

		/**
		 * A placeholder is 5 by 5. An expanded instance uses HR_ExpandedNodeSize; any other node
		 * uses HR_NodeSize, whose two numbers are read with parseDouble between '(' and ',' and
		 * between ',' and ')'. Without the attribute, the home's node size is used unless either
		 * side is below 20, in which case 80 by 40 is used. Any exception also yields 80 by 40.
		 */
		public Dimension getSize() {
			if (node == null) {
				return new Dimension(5, 5);

			} else {
				try {
					String size = null;
					if (node instanceof COM.garveren.HAPI.InstanceNode) {
						String isCollapsed = node.getAttribute("HR_isCollapsed");
						if (Objects.equals(isCollapsed, "false")) {
							size = node.getAttribute("HR_ExpandedNodeSize");
						}
					} 
					if (size == null) {
						size = node.getAttribute("HR_NodeSize");
					}
					if (size != null) {
						return new Dimension((int) GarverenGUIUtils.parseDouble(size, "(", ","), (int) GarverenGUIUtils.parseDouble(size, ",", ")"));
					} else {
						Point2D ns = node.getHome().getNodeSize();
						if (ns.getX() < 20 || ns.getY() < 20) {
							return new Dimension(NODE_WIDTH, NODE_HEIGHT);
						} else {
							return new Dimension((int) ns.getX(), (int) ns.getY());
						}
					}
				} catch (Exception exc) {
					// fall back to the default node size
				}
			}
			return new Dimension(NODE_WIDTH, NODE_HEIGHT);
		}

		/**
		 * A real node's position is read from the model and truncated to ints. A placeholder
		 * returns a copy of its stored point, and the virtual root returns (0, 0).
		 */
		public Point getPosition() throws ExceptionGarveren {
			if (node != null) {
				Point2D p = node.getPosition();
				return new Point((int) p.getX(), (int) p.getY());
			} else if (!isRoot() && position != null) {
				return (Point) position.clone();
			} else {
				return new Point(0, 0);
			}
		}

		public void setPosition(Point p) throws ExceptionGarveren {
			if (node != null) {
				// This is where per-level heights rise: every real node placed records the largest
				// y seen on its level. Positions given to the virtual root are dropped.
				levelHeight[level] = Math.max(levelHeight[level], p.y);
				node.setPosition(p);
			} else if (!isRoot()) {
				position = (Point) p.clone();
			}
		}

		public Vector<NodeHolder> getChildren() {
			return children;
		}

		public String toString() {
			try {
				if (isRoot()) {
					return "ROOT";
				}
				if (node == null) {
					return "TEMP";
				}
				return node.getName();
			} catch (Exception exc) {
				return "NO NAME";
			}
		}

		/**
		 * Builds a placeholder one step above child at the given level, with child as its only
		 * child.
		 */
		public NodeHolder(int level, NodeHolder child) {
			node = null;
			root = false;
			this.level = level;
			children = new Vector<NodeHolder>();
			children.add(child);

		}

		/**
		 * Create a Virtual root holding all roots.
		 * 
		 * @param nroots
		 */
		public NodeHolder(Vector<NodeHolder> nroots) {
			// Only holders still flagged as roots are adopted; each is moved to level 1, with its
			// subtree pushed down.
			node = null;
			root = true;
			level = 0;
			children = new Vector<NodeHolder>();
			for (NodeHolder NH : nroots) {
				if (NH.isRoot()) {
					NH.setRoot(false);
					children.add(NH);
					NH.setParent(this, level + 1);
				}
			}

		}

		public void setRoot(boolean b) {
			root = b;

		}

		public boolean isRoot() {
			return root;
		}

		/**
		 * Sets the parent of this holder.
		 * 
		 * @param isParent
		 */
		public void setParent(NodeHolder isParent) {
			parent = isParent;
		}

		/**
		 * Accepts a parent only if it puts this holder deeper, then pushes the new level down to
		 * its children. A node reachable by several paths ends under the parent giving it the
		 * greatest level. Example: C under A at level 1 gets level 2, then C under B at level 2
		 * gets level 3 and parent B.
		 */
		public void setParent(NodeHolder isParent, int level) {
			if (level > this.level) {
				parent = isParent;
				this.level = level;

				for (NodeHolder NH : children) {
					NH.setParent(this, level + 1);
				}
			}
		}

		public boolean hasParent(NodeHolder isParent) {
			return parent == isParent;
		}

		/**
		 * Post-order pass that moves each holder to one level above the shallowest optimal level
		 * among its children. Children are visited only if owned, but the level is computed over
		 * all of them.
		 */
		public void optimize() {
			for (NodeHolder child : this.children) {
				if (child.hasParent(this)) {
					child.optimize();
				}
			}
			int levelOpt = getOptimalLevel();

			int diff = level - levelOpt;

			if (diff != 0) {
				level = levelOpt;
			}

		}

		private int getOptimalLevel() {
			int min = Integer.MAX_VALUE;
			for (NodeHolder child : children) {
				min = Math.min(min, child.getOptimalLevel() - 1);
			}
			// A holder without children keeps its own level.
			if (min == Integer.MAX_VALUE) {
				return level;
			}
			return min;
		}

		/**
		 * Chains lengthDown placeholders above parent, each one level up, and returns the topmost.
		 * Example: parent level 5 and lengthDown 3 give placeholders at 4, 3 and 2. With update
		 * true, the bottom link also records the placeholder as parent's owner.
		 */
		private NodeHolder createIntermediateNodes(NodeHolder parent, int lengthDown, boolean update) {
			NodeHolder start = new NodeHolder(parent.getLevel() - 1, parent);
			if (update) {
				parent.setParent(start);
			}
			for (int j = 0; j < lengthDown - 1; j++) {
				NodeHolder old = start;
				start = new NodeHolder(old.getLevel() - 1, old);
				old.setParent(start);
			}
			return start;

		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		/**
		 * For each placeholder child, follows first children down to a real node and records each
		 * placeholder's position as "(x, y) " in the control points. Those control points and mode
		 * "1" are then set on the link from this node to that real node. Real children are handled
		 * recursively.
		 */
		public void createLinks() {
			for (NodeHolder child : children) {
				if (child.node == null && !child.isRoot()) {
					try {
						String controlPoints = "";
						NodeHolder holder = child;
						while (holder.node == null) {
							Point p = holder.getPosition();
							controlPoints += "(" + (int) p.getX() + ", " + (int) p.getY() + ") ";
							holder = holder.getChildren().get(0);
						}
						GarverenGUIUtils.setLinkControlPoints(node, holder.node.getName(), controlPoints);
						GarverenGUIUtils.setLinkMode(node, holder.node.getName(), "1");
					} catch (Exception exc) {
						exc.printStackTrace();
					}
				} else {
					child.createLinks();
				}
			}

		}
	}

	/** Layout the network using the "dot" program. */
	private static void useDot(NetworkModel m) throws Exception {
		NodeList thisNL = m.getNodes();
		// Starts the program at the configured dot path. The graph is written to its standard
		// input and its layout is read from standard output.
		Process dot = Runtime.getRuntime().exec(Garveren.mainFrame.preferences.dot_location);
		try {
			PrintWriter out = new PrintWriter(new OutputStreamWriter(dot.getOutputStream()));
			out.println("digraph temp {");
			double sx = 1;
			double sy = 1;
			for (COM.garveren.HAPI.Node n : thisNL) {
				double w, h;
				String size = n.getAttribute("HR_NodeSize");
				if (size != null) {
					// Sizes are passed in units of 80 pixels. Example: "(160,40)" gives width 2.0
					// and height 0.5. Without the attribute, the model's node size is used,
					// floored at 0.5.
					w = GarverenGUIUtils.parseDouble(size, "(", ",") / 80.0;
					h = GarverenGUIUtils.parseDouble(size, ",", ")") / 80.0;
				} else {
					w = Math.max(m.getNodeSize().getX() / 80.0, 0.5);
					h = Math.max(m.getNodeSize().getY() / 80.0, 0.5);
				}
				out.println("  " + n.getName() + " [pos=\"0, 0\", width=\"" + w + "\", height=\"" + h + "\"];");
			}
			for (COM.garveren.HAPI.Node n : thisNL) {
				String name1 = n.getName();
				NodeList ch = n.getChildren();
				for (COM.garveren.HAPI.Node tmp : ch) {
					String name2 = tmp.getName();
					out.println("  " + name1 + " -> " + name2 + ";");
				}
			}
			out.println("}\n");
			// Closing the writer ends dot's input, so it can produce its output before parseDot
			// reads it.
			out.close();
			// read dot output
			parseDot(m, dot.getInputStream());
			// check dot error output
			BufferedReader err = new BufferedReader(new InputStreamReader(dot.getErrorStream()));
			// Error output is read only after standard output is consumed. Any text at all becomes
			// an exception, which makes layoutNodes fall back to the tree layout.
			String line = err.readLine();
			String errorMessage = "";
			while (line != null) {
				errorMessage += line;
				line = err.readLine();
			}
			if (errorMessage.length() > 0) {
				throw new ExceptionGarveren(GarverenGUIConstants.get("str_dot_returned_lb") + errorMessage);
			}
		} finally {
			// Streams are closed and the process destroyed whether parsing succeeded or threw.
			dot.getOutputStream().close();
			dot.getInputStream().close();
			dot.getErrorStream().close();
			dot.destroy();
		}
	}

	/**
	 * Parses the standard output from the "dot" program, and changes the
	 * positions and control points of all nodes accordingly.
	 */
	public static void parseDot(NetworkModel m, InputStream dotStream) throws ExceptionGarveren, IOException, FileNotFoundException {
		// Expects dot's text output. Lines are skipped through the first one containing "graph ["
		// after its first character. Node lines follow until a line holding "->" or "}", then edge
		// lines until one holding "}". A line ending in a backslash is joined with the next before
		// parsing.
		BufferedReader in = new BufferedReader(new InputStreamReader(dotStream));
		// Parse the node position information
		String line = in.readLine();
		boolean ok = false;
		while ((line != null) && (!ok)) {
			if (line.indexOf("graph [") > 0) {
				ok = true;
			}
			line = in.readLine();
		}
		ok = true;
		while ((line != null) && ok) {
			line = line.trim();
			while (line.endsWith("\\")) {
				line = line.substring(0, line.length() - 1) + in.readLine();
				line = line.trim();
			}
			int ind = line.indexOf("\"");
			// The node name is the text before the first space, and the first quoted value is
			// split at its comma into x and y.
			String key = line.substring(0, line.indexOf(" "));
			String val = line.substring(ind + 1, line.indexOf("\"", ind + 1));
			COM.garveren.HAPI.Node n = m.getNodeByName(key);
			int sep = val.indexOf(",");
			n.setPosition(new Point2D.Double(Double.parseDouble(val.substring(0, sep)), Double.parseDouble(val.substring(sep + 1))));
			line = in.readLine();
			ok = ((line != null) && (line.indexOf("->") < 0) && (line.indexOf("}") < 0));
		}
		// Parse link control point information
		ok = ((line == null) || (line.indexOf("}") >= 0));
		String controlPoints = "";
		while ((line != null) && (!ok)) {
			line = line.trim();
			while (line.endsWith("\\")) {
				line = line.substring(0, line.length() - 1) + in.readLine();
				line = line.trim();
			}
			int ind = line.indexOf(" -> ");
			String parent = line.substring(0, ind);
			String child = line.substring(ind + 4, line.indexOf(" ", ind + 4));
			ind = line.indexOf("\"");
			// Takes the first quoted value from three characters past the quote and drops its
			// first two space-separated tokens. Each remaining token is wrapped in parentheses, so
			// "1,2 3,4" becomes "(1,2) (3,4)".
			line = line.substring(ind + 3, line.indexOf("\"", ind + 2));
			line = line.substring(line.indexOf(" ", line.indexOf(" ") + 1)).trim();
			controlPoints = "(";
			ind = line.indexOf(" ");
			while (ind > 0) {
				String str1 = line.substring(0, ind);
				line = line.substring(ind + 1);
				ind = line.indexOf(" ");
				controlPoints = controlPoints + str1 + ") (";
			}
			controlPoints = controlPoints + line + ")";
			COM.garveren.HAPI.Node n = m.getNodeByName(parent);
			GarverenGUIUtils.setLinkControlPoints(n, child, controlPoints);
			// Mode "1" is set together with the control points, the same pairing createLinks uses.
			GarverenGUIUtils.setLinkMode(n, child, "1");
			line = in.readLine();
			ok = (line.indexOf("}") >= 0);
		}
	}

	/** Main method used to test the algorithm. */
	public static void main(String args[]) {
		// Loads a domain from the first argument, or from test.hkb, and writes it back out as
		// layed.net. No layout method is called here.
		try {
			Domain d;
			if (args.length == 0) {
				d = new Domain("test.hkb");
			} else {
				d = new Domain(args[0]);
			}
			d.saveAsNet("layed.net");
		} catch (Exception exc) {
			exc.printStackTrace();
		}

	}
}
