/*
 * Shows a learned network of a Domain in a single select mode and lets the user pick and move its
 * nodes and links. loadNet clears the panel, builds one GUI node per domain node and then several
 * link kinds from it: parent links, certain directed links, certain undirected links, and
 * uncertain links grouped into numbered ambiguous regions. Mouse presses update the inherited
 * selectedNodes and selectedLinks and tell LinkSelectionChangeListeners which link is selected.
 * Drags move nodes or a region, and releases hand off to selectOrRelocateObjects. Each handler
 * repaints only the rectangle its change touched. updateButtonAndMenuStates sets guiFrame's menus
 * for this mode, and setScaleFactor rescales everything and stores the zoom on the domain.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.UncertainEdge;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/** The graphics panel used to display networks in pronel mode. */
public class PronelPanel extends NetworkPanel
	implements MouseListener, MouseMotionListener
{
	/**
	 * Set only by loadNet, so it holds whatever domain was last loaded; getDomain and getHome both
	 * return it.
	 */
	private Domain domain = null;
	protected Domain getDomain()
	{
		return domain;
	}

	protected NetworkModel getHome()
	{
		return domain;
	}

	/**
	 * The only mode setMode accepts; leftMousePressed and mouseDragged send any other mode value
	 * to the link-drawing path (initLink, dragLink).
	 */
	protected final static int SELECT_MODE = 0;

	private int mode = SELECT_MODE;
	/**
	 * Built in createCursors from the WizardConstants images around one shared hotspot; any cursor
	 * whose creation failed keeps its previous value.
	 */
	private Cursor arrowCursor,
	               noArrowCursor,
	               linkCursor,
	               noLinkCursor;

	protected int getMode()
	{
		return mode;
	}

	/**
	 * Loads the given domain without computing a fresh layout.
	 */
	public PronelPanel(Domain domain)
	{
		init(domain, false);
	}

	/**
	 * Loads with a fresh layout; container is still null while loadNet runs and is only set
	 * afterwards.
	 */
	public PronelPanel(PronelContainer c)
	{
		init(c.getDomain(), true);
		setContainer(c);
	}

	/**
	 * Cursors and listeners are set up and guiFrame is taken from Garveren.mainFrame before the
	 * network is loaded, so loading can already use them.
	 */
	private void init(Domain domain, boolean newNetwork)
	{
		createCursors();
		addMouseListener(this);
		addMouseMotionListener(this);
		setBackground(Color.white);
		guiFrame = Garveren.mainFrame;
		loadNet(domain, newNetwork);
	}

	/**
	 * Appends one Link per parent-child pair, with strength set to the parent's data independency
	 * toward the child; linkList is not cleared first. On an API exception the error is shown and
	 * the scan stops, keeping links added so far.
	 */
	protected void readLinks()
	{
		Iterator i, j;

		COM.garveren.HAPI.Node parent, child;
		Link link;
		try
		{
			for (i = domain.getNodes().iterator(); i.hasNext(); )
			{
				parent = (COM.garveren.HAPI.Node) i.next();
				for (j = parent.getChildren().iterator(); j.hasNext(); )
				{
					child = (COM.garveren.HAPI.Node) j.next();
					link =
						new Link(getNode(parent), getNode(child), scaleFactor);
					link.setStrength(
										 link.parent.getAPINode().
										 getDataIndependency(link.child.getAPINode()));
					linkList.add(link);
				}
			}
		}
		catch (ExceptionGarveren e)
		{
			new GarverenGUIError(e);
		}
	}

	/**
	 * Inherited cursors are made first; if any custom cursor fails, a single error message is
	 * shown and the remaining cursor fields keep their previous values.
	 */
	protected void createCursors()
	{
		super.createCursors();
		try
		{
			Toolkit toolkit = getToolkit();

			Point hotSpot = WizardConstants.TOOL_CURSORS_HOTSPOT;

			arrowCursor = toolkit.createCustomCursor(
				WizardConstants.ARROW_CONSTRAINT_CURSOR_IMAGE, hotSpot, "ARROW Cursor");

			noArrowCursor = toolkit.createCustomCursor(
				WizardConstants.NO_ARROW_CONSTRAINT_CURSOR_IMAGE, hotSpot,
				"NO-ARROW Cursor");

			linkCursor = toolkit.createCustomCursor(
				WizardConstants.LINK_CONSTRAINT_CURSOR_IMAGE, hotSpot, "LINK Cursor");

			noLinkCursor = toolkit.createCustomCursor(
				WizardConstants.NO_LINK_CONSTRAINT_CURSOR_IMAGE, hotSpot, "NO-LINK Cursor");

			Image selectImage = WizardConstants.LINK_CONSTRAINT_CURSOR_IMAGE;

		}
		catch (Exception e)
		{
			new GarverenGUIError("PronelPanel.createCursors",
				GarverenGUIConstants.get("str_failed_to_create_cursor"));
		}
	}

	/**
	 * Same as a reload with createLayout false.
	 */
	protected void loadNet(Domain domain)
	{
		loadNet(domain, false);
	}

	/**
	 * Steps must run in this order: domain attributes and optional layout first, then every GUI
	 * node, then the links, because links look up their end points with getNode. Node attributes
	 * and graphics size are applied even if loading failed part-way.
	 */
	protected void loadNet(Domain domain, boolean createLayout)
	{
		this.domain = domain;

		nodeList.clear();
		linkList.clear();

		try
		{
			{
				readDomainAttributes();
				if (createLayout)
					layoutNodes();
				NodeList nodes = domain.getNodes(); // list of nodes

				// create nodes
				for (Iterator i = nodes.iterator(); i.hasNext(); )
				{
					Node n;
					n = createNodeFromAPINode((COM.garveren.HAPI.Node) i.next());
					// A domain node with no GUI counterpart is reported and left out of nodeList.
					if (n != null)
						nodeList.add(n);
					else
					{
						new GarverenGUIError("PronelPanel.loadNet",
							GarverenGUIConstants.get("str_unkown_node_class"));
					}
				}

				// create directed links
				for (Iterator i = nodes.iterator(); i.hasNext(); )
				{
					// One plain Link for each parent of each node, drawn from parent to node.
					COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) i.next();
					for (Iterator j = n.getParents().iterator(); j.hasNext(); )
					{
						linkList.add(new Link(getNode((COM.garveren.HAPI.Node) j.
							next()), getNode(n), scaleFactor));
					}
				}

				//create certain directed links
				for (Iterator i = nodes.iterator(); i.hasNext(); )
				{
					// Certain directed links come from the node's PDAG parents rather than its
					// ordinary parents.
					COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) i.next();
					for (Iterator j = n.getPdagParents().iterator();
							 j.hasNext(); )
					{
						linkList.add(
							new CertainDirectedLink(getNode((COM.garveren.HAPI.Node) j.
							next()), getNode(n), scaleFactor));
					}
				}

				//create certain undirected links
				ListIterator i = nodes.listIterator();
				// Neighbours are symmetric, so each undirected pair would be seen twice; a link is
				// added only when the neighbour does not appear earlier in the node list, so each
				// pair gives exactly one link, created while visiting the earlier node.
				while (i.hasNext())
				{
					COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) i.next();
					Iterator j = n.getPdagNeighbors().iterator();
					while (j.hasNext())
					{
						COM.garveren.HAPI.Node prev = (COM.garveren.HAPI.Node) j.next();
						// Starting at n's own index makes previous() walk only the nodes before n.
						// Example: nodes [A, B] that neighbour each other: at A nothing lies
						// before it, so the link (B, A) is added; at B the backward walk finds A,
						// so no second link is added.
						ListIterator k = nodes.listIterator(i.previousIndex());
						boolean found = false;
						while (k.hasPrevious())
						{
							COM.garveren.HAPI.Node prevNode =
								(COM.garveren.HAPI.Node) k.previous();
							if (prevNode == prev)
								found = true;
						}
						if (found == false)
							linkList.add(
							new CertainUndirectedLink(getNode(prev), getNode(n),
								scaleFactor));
					}
				}

				// Regions are numbered 0, 1, 2, … in the order the domain lists them.
				int regionIndex = 0;

				// read ambiguous regions
				{
					for (Iterator i1 =
							 domain.getAmbiguousRegions().iterator();
							 i1.hasNext(); )
					{
						COM.garveren.HAPI.AmbiguousRegion apiRegion = (COM.garveren.HAPI.AmbiguousRegion) i1.next();
						AmbiguousRegion region =
							new AmbiguousRegion(regionIndex++, this, apiRegion);
						for (Iterator i2 = apiRegion.getEdges().iterator();
								 i2.hasNext(); )
						{
							UncertainEdge apiEdge = (UncertainEdge) i2.next();
							// Each uncertain edge becomes a link kept both in its region and in
							// linkList, so region code and general link handling see the same
							// object.
							UncertainLink link =
								new UncertainLink(getNode(apiEdge.getFirstNode()),
								getNode(apiEdge.getSecondNode()),
								apiEdge, scaleFactor, region);
							region.add(link);
							linkList.add(link);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// After a failure the lists keep whatever was built so far, and the grid is set to
			// snap but not to show.
			new GarverenGUIError(e);
			snapToGrid = true;
			showGrid = false;
		}

		// Runs after a failed load as well as a successful one.
		readNodeAttributes();

		setGraphicsSize();
	}

	/**
	 * Throws away the current GUI nodes and links and rebuilds them from the same domain, keeping
	 * the present layout.
	 */
	public void rebuildPronel()
	{
		loadNet(domain, false);
	}

  /**
   * Notifies every ActionPerformedListener, in the order they were added.
   */
  public void updateComplete()
  {
    fireActionPerformed();
  }
	/**
	 * One undo queue per panel, created with it and never replaced.
	 */
	private UndoQueue undoQueue = new UndoQueue();
	public UndoQueue getUndoQueue()
	{
		return undoQueue;
	}

	/**
	 * Linear search using Link.equals: returns the instance stored in linkList that equals the
	 * argument, or null if none does.
	 */
	public Link getCorrespondingLink(Link link)
	{
		Iterator it = linkList.iterator();
		Link l;
		while (it.hasNext())
		{
			l = (Link) it.next();
			if (link.equals(l))
				return l;
		}
		return null;
	}

	/**
	 * Links are relocated only after all nodes have re-read their positions; an exception from any
	 * node stops the loop, leaving later nodes and all links unmoved.
	 */
	protected void rereadNodePositions() throws ExceptionGarveren
	{
		Iterator i;
		for (i = nodeList.iterator(); i.hasNext(); )
			((Node) i.next()).rereadPosition();
		relocateLinks();
	}

	protected void setMode(int mode)
	{
		setMode(mode, null);
	}

	/**
	 * The mode is stored before it is checked, so an unknown value is kept even though an error is
	 * reported. With a point, the select cursor shows over a node or a selectable link; otherwise,
	 * or with no point, the default cursor shows.
	 */
	private void setMode(int mode, Point pt)
	{
		this.mode = mode;

		switch (mode)
		{
			case SELECT_MODE:
				if (pt != null)
				{
					if (whichNode(pt) != null)
						setCursor(selectCursor);
					else
					{
						Link link= whichLink(pt);
						if (link != null)
							setCursor(link.isSelectable() ? selectCursor :
									defaultCursor);
						else
							setCursor(defaultCursor);
					}
				}
				else
					setCursor(defaultCursor);
				break;

				default:
					new GarverenGUIError("NetworkPanel.setMode",
						GarverenGUIConstants.get("str_unknown_mode"));
					break;
		}
	}


	/**
	 * Learning panel that owns this view; when set, getViewRect prefers its scroller over the
	 * container's.
	 */
	PronelLearningPanel parent = null;

	protected void setLearningPanel(PronelLearningPanel c)
	{
		parent = c;
	}

	PronelContainer container = null;

	protected void setContainer(PronelContainer c)
	{
		container = c;
	}

	/**
	 * Visible area: the learning panel's viewport first, then the container's, and otherwise the
	 * whole panel.
	 */
	protected Rectangle getViewRect()
	{
		if (parent != null)
			return parent.getNetworkScroller().getViewport().getViewRect();
		else
		if (container != null)
			return
				container.getNetworkScroller().getViewport().getViewRect();
		else
			return new Rectangle(0, 0, getWidth(), getHeight());
	}

	public interface LinkSelectionChangeListener
		extends EventListener
	{
		void linkSelectionChanged(Link l);
	}
	/**
	 * Listeners are called in the order added; the same listener added twice is called twice, and
	 * removal drops only one entry.
	 */
	LinkedList<LinkSelectionChangeListener> linkListeners = new LinkedList<LinkSelectionChangeListener>();

	public void addLinkSelectionChangeListener(LinkSelectionChangeListener l)
	{
		linkListeners.add(l);
	}

	public void removeLinkSelectionChangeListener(LinkSelectionChangeListener l)
	{
		linkListeners.remove(l);
	}

	private void fireLinkSelectionChanged()
	{
		Iterator i = linkListeners.iterator();
		// Listeners get the most recently selected link, or null when no link is selected.
		Link l = (selectedLinks.size() == 0) ? null : (Link)selectedLinks.getLast();
		while (i.hasNext())
		{
			((LinkSelectionChangeListener) i.next()).linkSelectionChanged(l);
		}
	}

	  public interface ActionPerformedListener
	  extends EventListener
	  {
	    void actionPerformed();
	  }
	  LinkedList<ActionPerformedListener> actionListeners = new LinkedList<ActionPerformedListener>();

	  public void addActionPerformedListener(ActionPerformedListener l)
	  {
	    actionListeners.add(l);
	  }

	  public void removeActionPerformedListener(ActionPerformedListener l)
	  {
	    actionListeners.remove(l);
	  }

	  /**
	   * Called by updateComplete; carries no event data, only the fact that an update finished.
	   */
	  private void fireActionPerformed()
	  {
	    Iterator i = actionListeners.iterator();
	    while (i.hasNext())
	    {
	      ((ActionPerformedListener) i.next()).actionPerformed();
	    }
	  }
	// Mouse event handling
	public void mousePressed(MouseEvent e)
	{
		// Left and middle presses, and right presses with Alt held, count as primary presses; a
		// plain right-click is not handled here.
		if (!SwingUtilities.isRightMouseButton(e) || e.isAltDown())
			leftMousePressed(e);
	}

	/**
	 * In select mode the selection changes and the touched area is repainted; any other mode
	 * starts drawing a link instead.
	 */
	private void leftMousePressed(MouseEvent e)
	{
		Rectangle r = null;

		switch (getMode())
		{
			case SELECT_MODE:
				r = controlSelections(e);
				break;

			default:
				initLink(e);
				break;
		}
		if (r != null)
			repaintRectangle(r);
	}

	/**
	 * r starts as an empty rectangle at the click point and grows to cover each node or link whose
	 * selection changed. If its width stays 0, null is returned and nothing is repainted; for
	 * example, clicking empty space when nothing is selected.
	 */
	protected Rectangle controlSelections(MouseEvent e)
	{
		Node n = whichNode(e.getPoint());
		Rectangle r = new Rectangle(e.getPoint());

		// At most one link is ever selected, and any press deselects it before anything else
		// happens.
		if (selectedLinks.size() == 1) // there is at most one link selected
		{
			r.add(((Link) selectedLinks.getFirst()).getBoundingBox());
			((Link) selectedLinks.getFirst()).deselect();
			selectedLinks.clear();
		}

		if (n != null)
		{
			if (!n.isSelected())
			{
				// A plain click on an unselected node replaces the node selection; with Shift the
				// node is added to it.
				if (!e.isShiftDown() && selectedNodes.size() > 0)
					r.add(deselectNodes(null));
				selectedNodes.add(n);
				r.add(n.boundingBox);
			}
			else
			if (e.isShiftDown())
			{
				selectedNodes.remove(n);
				r.add(n.boundingBox);
			}
			// The move cursor is shown for any press on a node, whether it ended up selected or
			// not.
			setCursor(moveCursor);
		}
		else
		{
			Link l = whichLink(e.getPoint()); // search for a link
			// Clicking a link always clears the node selection; clicking empty space clears it
			// only when Shift is not held.
			if (selectedNodes.size() > 0 && (!e.isShiftDown() || l != null))
				r.add(deselectNodes(null));
			// Links that are not selectable, or that end at a collapsed node, can be clicked but
			// never become selected.
			if (l != null && ((Link)l).selectable && !((Link)l).atCollapsedNode())
			{
				((Link) l).select();
				selectedLinks.add(l);
				r.add(((Link) l).getBoundingBox());
			}
		}
		mousePressedAt.setLocation(e.getPoint());
		// Fired on every press, even when the selected link did not change.
		fireLinkSelectionChanged();
		return (r.width == 0 ) ? null : (Rectangle) r;
	}

	public void mouseDragged(MouseEvent e)
	{
		// Drags react only to the left button, so an Alt-right press selects but cannot drag.
		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		boolean repaint = false;
		switch (getMode())
		{
			case SELECT_MODE:
				dragNodesOrRegion(e.getPoint(), e.isShiftDown());
				repaint = true;
				break;

			default:
				repaint = dragLink(e.getPoint());
				break;
		}
		if (repaint)
			repaintRectangle(computeChangedDragRectangle(), e.getPoint());
	}


	/**
	 * The union of the previous and new ghost boxes is repainted, so the old ghost is erased and
	 * the new one drawn; a region drag uses the region's current box and its previous one.
	 */
	private Rectangle computeChangedDragRectangle()
	{
		if (getMode() != SELECT_MODE)
		{
			return (prevGhostLinkBoundingBox.union(newGhostLinkBoundingBox()));

		}
		else
		{
			if (selectRegion != null)
				return selectRegion.getBoundingBox().union(selectRegion.previous);
			else
				return (newGhostGraphBoundingBox().union(prevGhostGraphBoundingBox));
		}
	}

	/**
	 * The same handling applies in every mode and for every mouse button; repaint happens only if
	 * selectOrRelocateObjects reports a changed area.
	 */
	public void mouseReleased(MouseEvent e)
	{
		boolean snapped = false;

		Rectangle r = selectOrRelocateObjects(e.getPoint());

		if (r != null)
			repaintRectangle(r);
	}

	protected void updateInstanceNodeTool()
	{
	}

	protected void containsUnsavedChanges(boolean containsUnsavedChanges)
	{
		this.containsUnsavedChanges = containsUnsavedChanges;
	}

	/**
	 * Most items are forced off in this mode, each addressed by numeric index into guiFrame's
	 * menus. Only a few are tied to state: the nodesExist items, the BMP export (always on), View
	 * item 22 (always on), Options item 0 and the window items.
	 */
	protected void updateButtonAndMenuStates()
	{
		boolean nodesExist = (nodeList.size() != 0);
		Action a;
		JMenuItem m;

		// File menu
		m = guiFrame.getFileMenuItem(2);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		m = guiFrame.getFileMenuItem(4);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		m = guiFrame.getFileMenuItem(15);
		m.setEnabled(nodesExist);
		a = m.getAction();
		a.setEnabled(nodesExist);

		m = guiFrame.getFileMenuItem(16);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		m = guiFrame.getFileMenuItem(17);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		guiFrame.saveNetworkToBMPFileMenuItem.setEnabled(true);
		a = guiFrame.saveNetworkToBMPFileMenuItem.getAction();
		a.setEnabled(true);

		m = guiFrame.getFileMenuItem(11);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		guiFrame.getButton(2).setEnabled(false);

		// Edit menu
		m = guiFrame.getEditMenuItem(1);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		guiFrame.getButton(3).setEnabled(false);

		m = guiFrame.getEditMenuItem(0);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		guiFrame.getButton(4).setEnabled(false);

		m = guiFrame.getEditMenuItem(3);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		guiFrame.getButton(6).setEnabled(false);

		m = guiFrame.getEditMenuItem(2);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		guiFrame.getButton(5).setEnabled(false);

		m = guiFrame.getEditMenuItem(4);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		m = guiFrame.getEditMenuItem(6);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		m = guiFrame.getEditMenuItem(7);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		m = guiFrame.getEditMenuItem(8);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		m = guiFrame.getEditMenuItem(9);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		m = guiFrame.getEditMenuItem(10);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		m = guiFrame.getEditMenuItem(12);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		m = guiFrame.getEditMenuItem(13);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		m = guiFrame.getEditMenuItem(11);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		m = guiFrame.getEditMenuItem(14);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		m = guiFrame.getEditMenuItem(17);
		m.setEnabled(nodesExist);
		a = m.getAction();
		a.setEnabled(nodesExist);

		m = guiFrame.getEditMenuItem(18);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		guiFrame.inputOutput.setEnabled(false);

		// View menu
		guiFrame.getViewMenuItem(4).setEnabled(false);

		m = guiFrame.getViewMenuItem(5);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		m = guiFrame.getViewMenuItem(6);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		m = guiFrame.getViewMenuItem(23);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		m = guiFrame.getViewMenuItem(25);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		m = guiFrame.getViewMenuItem(26);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		m = guiFrame.getViewMenuItem(9);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		m = guiFrame.getViewMenuItem(8);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		m = guiFrame.getViewMenuItem(11);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		m = guiFrame.getViewMenuItem(22);
		m.setEnabled(true);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		m = guiFrame.getViewMenuItem(12);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		// Network menu
		m = guiFrame.getNetworkMenuItem(0);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		m = guiFrame.getNetworkMenuItem(1);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		m = guiFrame.getNetworkMenuItem(2);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		m = guiFrame.getNetworkMenuItem(3);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		m = guiFrame.getNetworkMenuItem(4);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		m = guiFrame.getNetworkMenuItem(5);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		m = guiFrame.getNetworkMenuItem(6);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		m = guiFrame.getNetworkMenuItem(14);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		m = guiFrame.getNetworkMenuItem(13);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		m = guiFrame.getNetworkMenuItem(10);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		// Network items 11 and 12 are hidden as well as disabled.
		guiFrame.getNetworkMenuItem(11).setVisible(false);

		guiFrame.getNetworkMenuItem(12).setVisible(false);

		m = guiFrame.getNetworkMenuItem(11);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		m = guiFrame.getNetworkMenuItem(12);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(false);

		m = guiFrame.getNetworkMenuItem(21);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		m = guiFrame.getNetworkMenuItem(22);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		m = guiFrame.getNetworkMenuItem(23);
		m.setEnabled(false);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		// Options menu
		m = guiFrame.getOptionsMenuItem(0);
		// Only enabled when more than one node is selected.
		m.setEnabled(selectedNodes.size() > 1);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		// Windows
		boolean nonMinimized = !guiFrame.menuIsMinimized();
		// Window items follow the frame's state, not the network: most need the menu not
		// minimized, and item 3 and button 10 need at least one iconified project frame.
		boolean iconifiedFrames =
			guiFrame.getIconifiedProjectFramesCount() > 0;

		m = guiFrame.getWindowsMenuItem(0);
		m.setEnabled(nonMinimized);
		a = m.getAction();
		a.setEnabled(nonMinimized);

		guiFrame.getButton(9).setEnabled(nonMinimized);

		m = guiFrame.getWindowsMenuItem(1);
		m.setEnabled(nonMinimized);
		a = m.getAction();
		a.setEnabled(nonMinimized);

		guiFrame.getButton(7).setEnabled(nonMinimized);

		m = guiFrame.getWindowsMenuItem(2);
		m.setEnabled(nonMinimized);
		a = m.getAction();
		a.setEnabled(nonMinimized);

		guiFrame.getButton(8).setEnabled(nonMinimized);

		m = guiFrame.getWindowsMenuItem(3);
		m.setEnabled(iconifiedFrames);
		a = m.getAction();
		a.setEnabled(m.isEnabled());

		guiFrame.getButton(10).setEnabled(iconifiedFrames);

		m = guiFrame.getWindowsMenuItem(4);
		m.setEnabled(nonMinimized);
		a = m.getAction();
		a.setEnabled(nonMinimized);
	}

	/**
	 * Sums, over all nodes, states × parent states × PDAG-parent states; a node with 2, 3 and 1
	 * adds 6. Any exception reports an error and returns 0, dropping the partial sum.
	 */
	protected long getModelSize()
	{
		try
		{
			long size = 0;
			Node node;
			for (Iterator i = nodeList.iterator(); i.hasNext(); )
			{
				node = (Node) i.next();
				size += node.numberOfStates() * node.numberOfParentStates() *
					node.numberOfPdagParentStates();
			}
			return size;
		}
		catch (Exception e)
		{
			new GarverenGUIError(e);
			return 0;
		}
	}

	/**
	 * Everything is scaled by the ratio of new to old factor; going from 1.0 to 1.5 multiplies
	 * node positions, links and grid cell sizes by 1.5. The repaint area is measured before
	 * scaling and, without a grid, enlarged by the new bounding box, so both the old and new
	 * extents are redrawn. With the grid shown the whole panel is repainted.
	 */
	protected void setScaleFactor(double newScaleFactor, boolean zoom)
	{
		double ratio = newScaleFactor / scaleFactor;

		boolean error = false;

		Rectangle scrRect = showGrid ?
			new Rectangle(0, 0, getWidth(), getHeight()) :
			computeBoundingBox();

		for (Iterator i = nodeList.iterator(); i.hasNext(); )
		{
			try
			{
				((Node) i.next()).scale(ratio, zoom);
			}
			catch (Exception e)
			{
				// Every node is still scaled after a failure, but only the first failure is shown.
				if (!error) // catch the first exception only
					new GarverenGUIError(e);
				error = true;
			}
		}

		for (Iterator i = linkList.iterator(); i.hasNext(); )
			((Link) i.next()).scale(ratio);


		gridWidth *= ratio;
		gridHeight *= ratio;
		scaleFactor = newScaleFactor;

		try
		{
			// The zoom is saved as a truncated integer percentage; a factor of 1.255 is stored as
			// "125".
			getHome().setAttribute("HR_Zoom_ZoomFactor",

			 String.valueOf((int) (100.0 * scaleFactor)));
		}
		catch (Exception e)
		{
			new GarverenGUIError(e);
		}

		if (!showGrid)
			scrRect.add(computeBoundingBox());
		repaintRectangle(scrRect);

		containsUnsavedChanges(true);
	}

}
