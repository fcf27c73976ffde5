/*
 * Interactive canvas for a learning wizard that draws the nodes of a Domain and the parent-child
 * links between them. It lets the user select, drag, create, swap and delete those links with the
 * mouse and keyboard. Building the panel with a Domain runs init, which installs cursors and
 * listeners and then calls loadNet. loadNet creates a GUI node for each domain node and, through
 * readLinks, a Link for each parent-child pair. Mouse events are routed by the current mode:
 * select mode selects or moves objects, while arrow mode drags a ghost link that mouseReleased
 * turns into a new parent relation in the domain. Creating, swapping and deleting change the
 * domain's parent lists first, and only then update linkList and repaint the affected area.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class WizardLinkNetworkPanel extends NetworkPanel
implements MouseListener, MouseMotionListener {
	
	/**
	 * After loadNet this holds the same object as the inherited home field, kept with its Domain
	 * type so calls such as getSignificanceLevel need no cast.
	 */
	protected Domain domain = null;

	protected NetworkModel getHome() {
		return domain;
	}

	protected JScrollPane networkScroller = null;
	protected BetterLearningWizardPage host = null;
	/**
	 * mouseReleased enables this and the swap button exactly when at least one link is selected;
	 * either may stay null.
	 */
	protected JButton hostDeleteButton = null;
	protected JButton hostSwapButton = null;
	protected boolean pvalues = false;
	private WizardPanel wizardPanel;

	/**
	 * setMode chooses the cursor from these values, and the mouse handlers treat SELECT_MODE as
	 * selecting and any other mode as drawing a link.
	 */
	protected static final int SELECT_MODE = 0, ARROW_MODE = 1, SWAP_DIRECTION_MODE = 2;
		
	private int mode = SELECT_MODE;
	protected int getMode() {
		return mode;
	}
	
	/**
	 * Records the last p given to setThreshold.
	 */
	private double threshold = 0.0;
	/**
	 * Of these, only arrowCursor is created in this class; both link-drawing modes show it.
	 */
	private Cursor  arrowCursor,
					noArrowCursor,
					linkCursor,
					noLinkCursor;
    
    //**************************************************************************
	// Constructors
	public WizardLinkNetworkPanel() {
		
		addKeyListener(new GarverenKeyListener(this));
	}
	
	public WizardLinkNetworkPanel(Domain domain) {
		
		addKeyListener(new GarverenKeyListener(this));
		init(domain);
	}

	/**
	 * Cursors are made first so setMode finds arrowCursor ready; loadNet comes last because it
	 * fills nodeList and linkList and sizes the panel.
	 */
	private void init(Domain domain) {
		
		createCursors();
		addMouseListener(this);			
		addMouseMotionListener(this);
		setBackground(Color.white);
		loadNet(domain);
	}
	
	/**
	 * Walks every domain node's children, so each edge is created once, from its parent's side.
	 * Strength is the parent's data independency with the child. A failed lookup leaves 0, and -1
	 * becomes 1, so setThreshold (visible when strength < p) hides such a link for any p up to 1.
	 */
	protected void readLinks() {
		
		System.out.println("reading links");
		Link link;
		try {
			for (COM.garveren.HAPI.Node head : domain.getNodes())
				for (COM.garveren.HAPI.Node child : head.getChildren()) {
				     // getNode looks up the GUI node for a model node, which is why loadNet calls
				     // this only after nodeList is filled.
				     link = new Link(getNode(head), getNode(child), scaleFactor);
				     double strength =0;
				     try {
				    	 strength = link.parent.getAPINode().getDataIndependency(link.child.getAPINode());
				     }catch(ExceptionGarveren se) {				    	 
				     }
				     if(strength == -1) strength = 1; 
				     link.setStrength(strength);
				     linkList.add(link);
				}
		} catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }
	}
	
	/**
	 * Adds the arrow cursor, built from the WizardConstants image and hotspot, to the inherited
	 * cursor set; on failure an error is shown and arrowCursor stays null.
	 */
	protected void createCursors() {
		
		super.createCursors();
		
		// Load the cursor for arrow 
		try {
			Toolkit  toolkit = this.getToolkit();
			Point    point   = WizardConstants.TOOL_CURSORS_HOTSPOT; 

			arrowCursor   = toolkit.createCustomCursor(WizardConstants.ARROW_CONSTRAINT_CURSOR_IMAGE, point, "ARROW Cursor");		
						 
		} catch (Exception ex) {
            new GarverenGUIError("WizardNetworkPanel.createCursors", GarverenGUIConstants.get("str_failed_to_create_cursor"));
        }
	}

	/**
	 * Any exception while loading is shown, turns snapToGrid on and showGrid off, and loading
	 * still goes on to read node attributes and set the panel size.
	 */
	protected void loadNet(Domain domain) {
		
		this.home = domain;	
		this.domain = domain;
		try {
			readDomainAttributes();
			NodeList nodes = domain.getNodes();
			
			// A first node at X 0 is taken as a net that was never laid out, so layoutNodes runs
			// before the GUI nodes are built and they pick up the new positions.
			if (nodes.get(0).getPosition().getX() == 0)
				layoutNodes();
			
			for (COM.garveren.HAPI.Node n : nodes) {
				Node node = createNodeFromAPINode(n);
				// A model node that cannot be turned into a GUI node is left out of nodeList and
				// reported.
				if (node != null)
					nodeList.add(node);
				else
					new GarverenGUIError("WizardNetworkPanel.loadNet", GarverenGUIConstants.get("str_unkown_node_class"));
			}
			readLinks();
		} catch (Exception e) {
            new GarverenGUIError(e);
            snapToGrid = true;
			showGrid = false;
		}
		readNodeAttributes();
	    setGraphicsSize();
	}
	
	/**
	 * Nodes re-read their positions from the model first, so relocateLinks sees the new endpoints
	 * before the visible area is repainted.
	 */
	protected void rereadNodePositions() throws ExceptionGarveren {
		
		for (Node node : nodeList)
			node.rereadPosition();
		
		relocateLinks();
		repaintRectangle(getViewRect());
	}
	
	/**
	 * After the inherited attributes, scans each node's attributes for keys starting with the
	 * 14-character prefix HR_Constraint_. The rest of the key is taken as another node's name, and
	 * keys that name the node itself are skipped.
	 */
	protected void readNodeAttributes() {
		
		super.readNodeAttributes();
		// Read the constraints 
		try {
			for (Node node : nodeList) {
				COM.garveren.HAPI.Node apiNode = node.getAPINode();
			    Iterator it = apiNode.getAttributes().iterator();
				while (it.hasNext()) {
					Attribute attr = (Attribute) it.next();
					if ( attr.getKey().indexOf("HR_Constraint_") == 0) {
						String parent = attr.getKey().substring(14);
						if (!parent.equals(node.getName())) {
							COM.garveren.HAPI.Node tmp = getHome().getNodeByName(parent);
						    String value = attr.getValue();
						    Node nodeFrom = getNode(parent);
						}
					}
				}
			}
		} catch (Exception ex) {
			new GarverenGUIError(ex);
		}
	}
	/**
	 * Without a mouse position, select mode always falls back to the default cursor.
	 */
	protected void setMode(int newMode) { setMode(newMode, null); }
	
	/**
	 * The mode is stored before the switch, so an unknown value is reported but still kept. In
	 * select mode with a position, the cursor is the select cursor over a node, over a link only
	 * if that link is selectable, and the default cursor otherwise.
	 */
	private void setMode(int mode, Point mouseAt) {
		
		this.mode = mode;
		switch(mode) {
	    	case SELECT_MODE:
	    		if (mouseAt != null) {
	    			if (whichNode(mouseAt) != null) 
	    	    		setCursor(selectCursor);
	    			else {
	    				Link link = whichLink(mouseAt);
	    				if (link != null)
	    					setCursor(link.isSelectable() ? selectCursor : defaultCursor);
	    				else
	    					setCursor(defaultCursor);
	    			}
	    		} else
	    			setCursor(defaultCursor);
	    		break;
	    	
	    	case ARROW_MODE:
	    		setCursor(arrowCursor);
	    		break;
	    	case SWAP_DIRECTION_MODE:
	    		setCursor(arrowCursor);
	    		break;
			default:
	            new GarverenGUIError("NetworkPanel.setMode", GarverenGUIConstants.get("str_unknown_mode"));
	            break;
		}
	}
	
	/**
	 * networkScroller must be set before this is called; the visible rectangle is what
	 * rereadNodePositions repaints.
	 */
	protected Rectangle getViewRect() { 	
		return networkScroller.getViewport().getViewRect();
	}
	
	/**
	 * A right press without Alt goes to rightMousePressed; anything else, including an Alt right
	 * press, is handled as a left press.
	 */
	public void mousePressed(MouseEvent e) {
		
		if (SwingUtilities.isRightMouseButton(e) && !e.isAltDown()) {
			if (SwingUtilities.isRightMouseButton(e))
				rightMousePressed(e);
		} else
			leftMousePressed(e);
	}
	
	/**
	 * In select mode the press changes the selection and returns the area to redraw; in the other
	 * modes initLink handles it and nothing is repainted here.
	 */
	private void leftMousePressed(MouseEvent e) {
		
		Rectangle rect = null;
		if (getMode() == SELECT_MODE)
			rect = controlSelections(e);
		else
			initLink(e);
		
		if (rect != null)
			repaintRectangle(rect);				
	}
	
	/**
	 * Action bound to a mode and, for the first two constructors, a node. groupAction is set only
	 * by the three-argument constructor, and in that case the action just repaints. Otherwise it
	 * walks selectedNodes, pairing each with node, which is the from side when from is true and
	 * the to side otherwise.
	 */
	private class ConstraintAction extends AbstractAction {
		
		Node node = null;
		int mode = SELECT_MODE;
		boolean from = false;
		boolean groupAction = false;

		ConstraintAction(String name, ImageIcon icon, int mode, Node node, boolean ifrom) {
			super(name, icon);
			this.mode = mode;
			this.node = node;
			from = ifrom;
		}

		ConstraintAction(String name, ImageIcon icon, int mode, Node node) {
			super(name, icon);
			this.mode = mode;
			this.node = node;
		}
		
		ConstraintAction(String name, ImageIcon icon, int mode) {
			super(name, icon);
			this.mode = mode;
			groupAction = true;
		}

		public void actionPerformed(ActionEvent event) {
			
			Rectangle rect = new Rectangle();
			if (groupAction) {
				repaintRectangle(rect);
			} else {
				ListIterator li = selectedNodes.listIterator();
				while ( li.hasNext())
					if (from) {
						Node from = node;
						Node to = (Node) li.next();
					} else {
						Node from = (Node) li.next();
						Node to = node;
					}
				repaintRectangle(rect);
				node.getName();
			}
		}
		
	}
			
		
	private void rightMousePressed(MouseEvent e) {
		

			
	}

	/**
	 * Applies a select-mode press and returns the union of the areas whose look changed, or null
	 * when nothing was added. An unselected node replaces the selection, or is added to it with
	 * Shift; Shift on a selected node removes it. On empty space the node selection is cleared
	 * unless Shift is held; clicking a link always clears it and selects that link, unless the
	 * link is at a collapsed node.
	 */
	protected Rectangle controlSelections(MouseEvent e) {

		Node node = whichNode(e.getPoint());
		Rectangle rect = new Rectangle(e.getPoint());

		// Only a single selected link is dropped here; with several selected, they stay selected.
		if (selectedLinks.size() == 1) {
			Link link = (Link) selectedLinks.getFirst();
	        link.deselect();
			rect.add(link.getBoundingBox());
			selectedLinks.clear();
		}

		if (node != null) {
			boolean selected = node.isSelected();
			try {
				if (!selected) {	// node not selected
					if (!e.isShiftDown() && (selectedNodes.size()) > 0)
						rect.add(deselectNodes(null));
					selectedNodes.add(node);	
					rect.add(node.boundingBox);
				}
				else if (e.isShiftDown()) {	// shift-clicked on a selected node
	                selectedNodes.remove(node);
					rect.add(node.boundingBox);
				}
				setCursor(moveCursor);
			} catch (Exception exception) {
                new GarverenGUIError(exception);
            }
		} else {
			Link link = whichLink(e.getPoint());	// if no node - maybe a link
			if ((selectedNodes.size()) > 0 &&
					(!e.isShiftDown() || link != null))
				rect.add(deselectNodes(null));
			if (link != null && !link.atCollapsedNode()) {
				link.select();
				selectedLinks.add(link);
				rect.add(link.getBoundingBox());
			}
		}
		mousePressedAt.setLocation(e.getPoint());
		// rect starts as a zero-size rectangle at the press point and grows only when some box is
		// added.
		return (rect.width == 0) ? null : rect;
		
	}
	
	/**
	 * Uses '.' as the decimal separator and no grouping, whatever the locale. Values of magnitude
	 * at least 0.0001 get up to four fraction digits, e.g. 0.123456 gives 0.1235. Smaller values,
	 * zero included, use the 0E0 pattern, e.g. 0.00005 gives 5E-5.
	 */
	private String formatDouble(double d) {	
		
		try {
			DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
			DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
			dfs.setDecimalSeparator('.');
			df.setDecimalFormatSymbols(dfs);
			df.setGroupingUsed(false);
			
			if (Math.abs(d) >= 0.0001)
				df.setMaximumFractionDigits(4);
			else
				df.applyPattern("0E0");
			
			return df.format(d);
		}
		catch(NumberFormatException nfe) { return "0.0"; }
	}
	
	/**
	 * Only left-button drags count. In select mode every drag is repainted; in other modes
	 * dragLink reports whether the ghost link changed, and only then is the area repainted.
	 */
	public void mouseDragged(MouseEvent e) {
		
		if (!SwingUtilities.isLeftMouseButton(e))
			return;

		Rectangle rect;
		boolean locked = false;
		if (getMode() == SELECT_MODE) {			
			dragNodesOrRegion(e.getPoint(), e.isShiftDown());
			locked = true;
		} else
			locked = dragLink(e.getPoint());
		
		if (locked) {	// something has changed
			rect = computeChangedDragRectangle();
			repaintRectangle(rect, e.getPoint());
		}
	}
	
	/**
	 * The area to repaint is the union of the previous and current shapes: those of the selection
	 * region, the ghost graph, or the ghost link, depending on mode and state.
	 */
	private Rectangle computeChangedDragRectangle() {
		
		if (getMode() == SELECT_MODE) {
			if (selectRegion != null)
				return selectRegion.getBoundingBox().union(selectRegion.previous);
			else {
				Rectangle rect = newGhostGraphBoundingBox();
				return rect.union(prevGhostGraphBoundingBox);
			}
		} else {
			Rectangle rect = prevGhostLinkBoundingBox;
			return rect.union(newGhostLinkBoundingBox());
		}
			
	}
	
	/**
	 * Release in select mode finishes a selection or move, and in arrow mode tries to create a
	 * relation; swap mode does nothing here.
	 */
	public void mouseReleased(MouseEvent e)	{ 
	
		Rectangle rect = null;
		if (getMode() == SELECT_MODE)
			rect = selectOrRelocateObjects(e.getPoint());
		else if (getMode() == ARROW_MODE) 
			rect = createRelationship(e.getPoint());
		if (rect != null)
			repaintRectangle(rect);
		
		// Disable or enable the delete and swap buttons
		if (hostDeleteButton != null)
			hostDeleteButton.setEnabled((selectedLinks.size() != 0) );
		if (hostSwapButton != null)
			hostSwapButton.setEnabled((selectedLinks.size() != 0) );
	}

	/**
	 * Ends a link drag. It returns null if no drag was started; otherwise it clears the ghost and
	 * returns at least its box so the ghost is erased. Dropping on empty space or on the source
	 * node cancels. If the model rejects the new parent, the error is logged and only the ghost is
	 * erased, so no link is drawn for a relation the model refused.
	 */
	private Rectangle createRelationship(Point location) {
		
		if (sourceNode == null  ||  ghostLinks.size() < 1)
	        return null;
		
		Link ghost = (Link) ghostLinks.getFirst();
		ghostLinks.clear();
		Node node = whichNode(location);
		if (node == null  ||  node == sourceNode)
			return ghost.getBoundingBox();
			
		// A valid node is selected
		try {
			COM.garveren.HAPI.Node parent = sourceNode.getAPINode();
			COM.garveren.HAPI.Node child  = node.getAPINode();
			if ((parent == null) && (child == null))
				return ghost.getBoundingBox();
		    // The model is changed before anything is drawn: the drop target becomes a child of
		    // the drag's source node.
		    child.addParent(parent);
		} catch (Exception ex) {d.log(ex); return ghost.getBoundingBox();}
		// drawRelationship has already removed any old constraint between the pair, so the new
		// link is the one added to linkList.
		LinkConstraint link = drawRelationship(sourceNode, node);
		
		Rectangle rect = new Rectangle(link.getBoundingBox());
		rect.add(sourceNode.boundingBox);
		rect.add(node.boundingBox);
		linkList.add(link);
		printRelationships();
		return rect;
		
	}

	/**
	 * Builds a LinkConstraint in the current mode and removes any existing constraint between the
	 * two nodes, in either direction, from linkList. The new link is returned for the caller to
	 * add.
	 */
	private LinkConstraint drawRelationship(Node from, Node to) {
		
		LinkConstraint link = new LinkConstraint(getMode(), from, to, scaleFactor);
		// Remove first the old link if there exist one 
		LinkConstraint oldLink = getLinkConstraint(from, to);
		if (oldLink != null) {
			oldLink.kill();
			linkList.remove(oldLink);
		}
		return link;
	}
	
	/**
	 * For each selected link whose child lists the parent, the relation is reversed in the model.
	 * If the reverse addParent throws, the original parent is put back and the outer catch logs
	 * the error and skips drawing that link. The drawing then replaces the selected link, and any
	 * constraint between the pair, with a reversed LinkConstraint. Returns the union of the
	 * touched areas, or null when no link got that far.
	 */
	private Rectangle swapRelationshipForSelectedLinks() {
		
		System.out.println("in swapRelationshipForSelectedLinks");
		System.out.println("selectLinks: " + selectedLinks.size());
		Node parent = null, child = null;
		Rectangle rect = null;
		for (Link selected : selectedLinks) {
			parent = selected.getParent();
			child = selected.getChild();
			try {
				COM.garveren.HAPI.Node pnode = parent.getAPINode();
				COM.garveren.HAPI.Node cnode = child.getAPINode();
				if (cnode.getParents().contains(pnode)) {
					cnode.removeParent(pnode);
					try {
						pnode.addParent(cnode);
					} catch (Exception ex) {
						// Restores the original relation so a failed swap leaves the model as it
						// was.
						cnode.addParent(pnode);
						throw ex;
					}
				}
			}catch (Exception ex){ d.log(ex); continue; }

			// Swap the parent and the child 
			LinkConstraint link = new LinkConstraint(getMode(), child, parent, scaleFactor);
			Link alink = new Link(child, parent, scaleFactor);
			System.out.println("new contraint: " + alink);
			LinkConstraint oldLink = getLinkConstraint(parent, child);
			if (oldLink != null) {
				oldLink.kill();
				linkList.remove(oldLink);
				System.out.println("old constraint removed");
			}
			linkList.remove(selected);

			Rectangle box = new Rectangle(link.getBoundingBox());
			box.add(selected.getBoundingBox());
			box.add(parent.boundingBox);
			box.add(child.boundingBox);
			if (rect == null)
				rect = box;
			else
				rect.add(box);
			linkList.add(link);
		}
		return rect;

	}
	
	/**
	 * Smallest positive data independency over every unordered node pair, each checked once
	 * because j starts at i+1. Pairs that throw ExceptionUsage, and values of zero or below, are
	 * skipped. Because min starts at 1, fewer than two nodes give 1; pair values 0.3, 0 and 0.05
	 * give 0.05.
	 */
	protected double getMinIndependence() {
		double min = 1;
		try {
			COM.garveren.HAPI.Node[] nodes = domain.getNodes().toArray(new COM.garveren.HAPI.Node[0]);		
			for (int i=0; i<nodes.length; i++) {
				COM.garveren.HAPI.Node u = nodes[i];
				for (int j=i+1; j<nodes.length; j++) {
					COM.garveren.HAPI.Node v = nodes[j];
					try {
						double p;				
						if (((p = u.getDataIndependency(v)) < min) && (p > 0.0))
							min = p;
					} catch (ExceptionUsage ex) {
					}
				}
			}
		} catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }
		return min;
	}
	
	protected double getSignificanceLevel() {
		try {
			return domain.getSignificanceLevel();
		} catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
			// -1 tells the caller the level could not be read.
			return -1;
		}
	}
	
	/**
	 * With constraints true, only plain links (neither LinkConstraint nor DependenceLink) are
	 * affected; with false, only DependenceLinks. A link is visible when its strength is below p:
	 * with p 0.05, a strength of 0.01 shows and 0.2 is hidden. Only links whose visibility changes
	 * are repainted.
	 */
	protected void setThreshold(double p, boolean constraints) {
		
		for (Link link : linkList) {
			if ((constraints && !(link instanceof LinkConstraint) && !(link instanceof DependenceLink)) ||
				(!constraints && (link instanceof DependenceLink))) {
				boolean visible = link.getStrength() < p;
				if (link.isVisible() != visible) {
					link.setVisible(visible);
					repaint(link.getBoundingBox());
				}
			}
		}
		threshold = p;
	}
	
	/**
	 * Matches in either direction and skips links that are not constraints; returns null if there
	 * is no such constraint.
	 */
	private LinkConstraint getLinkConstraint(Node parent, Node child) {
		
		for (Object o : linkList) {
			Link link = (Link) o;
			if (!(link instanceof LinkConstraint)) continue; // ignore plain links
			LinkConstraint lc = (LinkConstraint) link;
			if ( (lc.parent.equals(parent) && lc.child.equals(child)) ||
			     (lc.parent.equals(child) && lc.child.equals(parent)) )
				return lc;
		}
		return null;
	}
	
	
	/**
	 * Links are removed from the drawing only if at least one relation was removed from the model;
	 * otherwise the selection and drawing stay as they are.
	 */
	protected void deleteSelectedObjects() {
		if (selectedLinks.size() != 0 && updateNodeRelations(selectedLinks)) {
			deleteSelectedLinks();
			writeStatus(GarverenGUIConstants.get("str_deleted_constraint"));
	
		}
		
	}
	
	/**
	 * The try wraps the whole loop, so the first exception is logged and ends it, keeping any
	 * removals already made.
	 */
	private boolean updateNodeRelations(List<Link> selectedLinks) {
		boolean hasDeleted = false;
		try {
			// Update the network by removing the given parent/child(s)
			for(Link link : selectedLinks) {
				if (removeRelationsForLink(link))
					hasDeleted = true;
			}
		} catch(Exception e) {
			d.log(e);
		}
		return hasDeleted;
	}

	/**
	 * Returns true only when both model nodes exist and the child actually lists the parent, in
	 * which case that relation is removed.
	 */
	private boolean removeRelationsForLink(Link link) throws ExceptionGarveren {
		
		Node parentNode = link.parent;
		Node childNode = link.child;
		
		COM.garveren.HAPI.Node parent = parentNode.getAPINode();
		COM.garveren.HAPI.Node child  = childNode.getAPINode();
		boolean exists = (parent != null && child != null);
		if (exists) {
			NodeList parentList = child.getParents();

			if (parentList.contains(parent)) {
				child.removeParent(parent);
				return true;
			}
		}
		return false;
	}

	protected void swapSelectedObjects() {
		
		if (selectedLinks.size() != 0) {
			Rectangle rect = swapRelationshipForSelectedLinks();
			if (rect != null)
				repaintRectangle(rect);
		}

	}
	
	// Debug to check what has happened with the node relations
	private void printRelationships() {
		try {			
			System.out.println("Printing node relations: ");
			for(COM.garveren.HAPI.Node node : domain.getNodes()) {
				NodeList nodesList = node.getParents();
				System.out.println("Node: " + node.getName() + " has the parents: ");
				System.out.println("-----------------------------------------------");
				printParents(nodesList);
				System.out.println("-----------------------------------------------");
			}
		} catch(Exception e) {
			d.log();
		}
	}
	
	private void printParents(NodeList list) throws Exception {
		for(COM.garveren.HAPI.Node node : list) {
			System.out.println("Node: " + node.getName());
		}
	}
	
	/**
	 * Ctrl with Down or numpad 2 zooms by 0.9, and Ctrl with Up or numpad 8 by 1/0.9; a
	 * non-positive result from zoom is reported as a failure. Home with Ctrl resets to 100%, and
	 * with Shift fits the whole net (Shift wins when both are held, since it runs second). End
	 * with Shift fits the selected nodes. Comma with Ctrl, Shift or Alt toggles snapping, snaps
	 * selected nodes or snaps monitors. Ctrl with period toggles the grid, Ctrl+A selects all, and
	 * Delete removes selected links.
	 */
	protected void receiveKeyEvent(KeyEvent e) {
		
		double scale;
		int key = e.getKeyCode();
		
		if (((key == KeyEvent.VK_DOWN) || (key == KeyEvent.VK_NUMPAD2)) &&
		     e.isControlDown()) {
			scale = zoom(0.9);
			if (scale > 0)
				writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + (int) (100*scale) + "%");
			else
				writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
		}
		if (((key == KeyEvent.VK_UP) || (key == KeyEvent.VK_NUMPAD8)) &&
		     e.isControlDown()) {
			scale = zoom(1.0/0.9);
			if (scale > 0)
				writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + (int) (100*scale) + "%");
			else
				writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
		}

		switch (key) {
			case KeyEvent.VK_HOME:
				double factor = 0;
				if (e.isControlDown()) {
					factor = 1.0;
					setScaleFactor(factor);
				}
				if (e.isShiftDown()) {
					factor = ZoomingPane.computeFitFactor(this);
					setScaleFactor(factor);
				}
				if (factor > 0)
					writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + (int) Math.rint(100*factor) + "%");
				break;
			case KeyEvent.VK_END:
				if (e.isShiftDown()) {
					// The fit zoom is a percentage and is turned into a factor here, e.g. 250
					// becomes 2.5.
					factor = ZoomingPane.computeSelectedFitZoom(this)/100.0;
					setScaleFactor(factor);
					scrollToSelected();
					writeStatus(GarverenGUIConstants.get("str_zoomed_to_selected_nodes"));
				}
				break;
			case KeyEvent.VK_COMMA:
				if (e.isControlDown()) {
					snapToGrid(!snapToGrid());
					String status = snapToGrid() ? GarverenGUIConstants.get("str_on") : GarverenGUIConstants.get("str_off");
					writeStatus(GarverenGUIConstants.get("str_snap_to_grid_") + status);
				}
				if (e.isShiftDown())
					if (snapSelectedNodesToGrid())
						writeStatus(GarverenGUIConstants.get("str_selected_nodes_snapped_to_grid"));
				if (e.isAltDown())
					if (snapMonitorsToNodes())
						writeStatus(GarverenGUIConstants.get("str_monitors_snapped_to_nodes"));
				break;
			case KeyEvent.VK_PERIOD:
				if (e.isControlDown()) {
					showGrid(!showGrid());
					String status = showGrid() ? GarverenGUIConstants.get("str_on") : GarverenGUIConstants.get("str_off");
					writeStatus(GarverenGUIConstants.get("str_grid_") + status);
				}
				break;
			case KeyEvent.VK_A:
				if (e.isControlDown()) {
					selectAllNodes();
					writeStatus(GarverenGUIConstants.get("str_all_") + selectedNodes.size() + GarverenGUIConstants.get("str__nodes_selected"));
				}
				break;
			case KeyEvent.VK_DELETE: 	
				System.out.println("delete");
				deleteSelectedObjects();
				break;
			default:
				break;
		}
	}

    /**
     * Scales by the ratio of new to old factor, e.g. going from 1.0 to 0.9 multiplies nodes, links
     * and grid cell size by 0.9. Only the first node-scaling error is shown. The zoom is stored in
     * the model as the integer percentage HR_Zoom_ZoomFactor (0.9 gives 90), and the panel is
     * marked as having unsaved changes.
     */
    protected void setScaleFactor(double factor, boolean wasCollapseOperation) {
		
		double deltaScale = factor/scaleFactor;

		int warnCount = 0;
		// With the grid shown the whole panel is repainted; otherwise the old bounds here are
		// joined with the new bounds after scaling.
		Rectangle rect = showGrid ? new Rectangle(0, 0, getWidth(), getHeight()) : computeBoundingBox();
		for (Node node : nodeList)
			try {
				node.scale(deltaScale, wasCollapseOperation);
			} catch(Exception e) {
				if (warnCount == 0)
                    new GarverenGUIError(e);
				warnCount = 1;
			}
		for (Link link : linkList)
			link.scale(deltaScale);
		gridWidth *= deltaScale;
		gridHeight *= deltaScale;
		scaleFactor = factor;	
		try {
			getHome().setAttribute("HR_Zoom_ZoomFactor", String.valueOf((int) (100*scaleFactor)));
		} catch(Exception e) {
            new GarverenGUIError(e);
		}
		if (!showGrid)
			rect.add(computeBoundingBox());
		repaintRectangle(rect);
		containsUnsavedChanges(true);
	}
	
}
