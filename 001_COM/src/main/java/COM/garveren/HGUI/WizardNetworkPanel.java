/*
 * Shows a network model's nodes and links on a Swing canvas for a learning wizard, and lets the
 * user add, show and remove structure constraints between pairs of nodes. loadNet builds GUI nodes
 * from the domain, reads the learned parent–child edges with their data-independency strengths,
 * and then turns "HR_Constraint_" node attributes into LinkConstraint objects. The mouse handlers
 * depend on the current mode. In select mode a press or drag picks and moves objects. In the four
 * constraint modes, dragging from one node to another creates a constraint, and a right-click
 * popup creates constraints between a node and the selected set. Every constraint and dependence
 * link sits in linkList and also in its own list, so it can be hidden by threshold, cleared or
 * written back to the domain as attributes.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Listens to its own mouse events (registered in init), so each press, drag and release is read
 * according to the current mode.
 */
public class WizardNetworkPanel extends NetworkPanel
								implements MouseListener, MouseMotionListener {

  /**
   * The same object that loadNet also stores in the inherited home field; getHome returns it.
   */
  protected Domain domain = null;
  protected JScrollPane networkScroller = null;
  /**
   * When non-null, status text goes to this host instead of to wizardPanel, so at least one of the
   * two must be set before writeStatus runs.
   */
  protected BetterLearningWizardPage host = null;
  /**
   * After every mouse release this button is enabled exactly while at least one link is selected.
   */
  protected JButton hostDeleteButton = null;
  /**
   * When true, selecting a link writes its strength to the status line as a p-value.
   */
  protected boolean pvalues = false;
  WizardPanel wizardPanel;
  /**
   * Modes 1 to 4 double as LinkConstraint type codes: createConstraint passes getMode() to the
   * LinkConstraint, and the type checks further down compare against these same constants.
   */
  protected static final int SELECT_MODE = 0;
  protected static final int ARROW_CONSTRAINT_MODE = 1;
  protected static final int NO_ARROW_CONSTRAINT_MODE = 2;
  protected static final int LINK_CONSTRAINT_MODE = 3;
  protected static final int NO_LINK_CONSTRAINT_MODE = 4;
  private int mode = 0;
  /**
   * Each entry is also in linkList; the separate list lets constraints be shown, hidden, counted
   * or cleared without scanning every link.
   */
  private LinkedList<LinkConstraint> constraintLinks = new LinkedList<>();
  /**
   * Hidden marginal links, one for each node pair, also held in linkList; removeLinks and
   * clearDependences empty this list.
   */
  private LinkedList<DependenceLink> dependenceLinks = new LinkedList<>();
  /**
   * A result or marginal link counts as visible only when its strength is strictly below this
   * value; it is set by createDependenceLinks and setThreshold.
   */
  private double threshold = 0.0;
  private Cursor arrowCursor;
  private Cursor noArrowCursor;
  private Cursor linkCursor;
  private Cursor noLinkCursor;

  protected NetworkModel getHome() {
    return domain;
  }

  protected int getMode() {
    return mode;
  }

  //******************************************************************************************
  /**
   * Registers the keyboard-listener <code>GarverenKeyListener</code>.
   */
  public WizardNetworkPanel() {
      // Unlike the Domain constructor, this one creates no cursors, registers no mouse listeners
      // and loads no network.
      this.addKeyListener(new GarverenKeyListener(this));
  }
  //******************************************************************************************

  public WizardNetworkPanel(Domain d) {
    this.addKeyListener(new GarverenKeyListener(this));
    init(d);
  }

  /**
   * Strips learned links from both the panel and the model while keeping user constraints. The
   * ListIterator's own remove is used, so entries can be deleted while iterating without a
   * ConcurrentModificationException.
   */
  protected void removeLinks() {
      try {
          for (ListIterator li = linkList.listIterator(); li.hasNext(); ) {
              Link toBeDeleted = (Link) li.next();
              if (toBeDeleted instanceof LinkConstraint) {
                  // constraints are kept
                  toBeDeleted.setVisible(true);
                  toBeDeleted.deselect();
                  // Skipping li.remove here is what keeps the constraint in linkList.
                  continue;
              } else if (toBeDeleted instanceof DependenceLink) {
                  // do nothing
              } else {
                  // Any other link is a learned edge, so the parent is removed in the API node as
                  // well, which deletes the edge from the model itself.
                  toBeDeleted.child.getAPINode().removeParent(toBeDeleted.parent.getAPINode());
              }
              li.remove();
          }
      } catch (Exception e) {
          new GarverenGUIError(e);
      }
      // Runs even when the loop failed part-way, so the dependence list always ends up empty.
      dependenceLinks.clear();
  }

  private void init(Domain d) {
    // Cursors are created before loading, so setMode has them ready as soon as the net is shown.
    createCursors();
    addMouseListener(this);
    addMouseMotionListener(this);
    loadNet(d);
  }


    @Override
    protected void writeStatus(String status){
        // The host takes precedence whenever it is set.
        if (host !=null){
            host.share.writeWizardStatus(status);
        }else wizardPanel.writeStatus(status);

    }



    /**
     * Builds one Link for each parent–child edge in the domain, using getNode to map API nodes to
     * the GUI nodes that loadNet has already created.
     */
    protected void readLinks() {
        try {
            for (COM.garveren.HAPI.Node parent : domain.getNodes()) {
                for (COM.garveren.HAPI.Node child : parent.getChildren()) {
                    Link newLink = new Link (getNode(parent), getNode(child), scaleFactor);
                    double strength = 0.0;
                    try {
                        strength = newLink.parent.getAPINode().getDataIndependency(newLink.child.getAPINode());
                    } catch (ExceptionGarveren ee) {
                    }
                    // A value of -1.0 becomes 1.0. With any threshold of at most 1, the test
                    // strength < threshold in setThreshold is then false, so the link stays
                    // hidden.
                    if (strength == -1.0) {
                        strength = 1.0;
                    }
                    newLink.setStrength(strength);
                    linkList.add(newLink);
                }
            }
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }
    }


    protected void createCursors () {
        // The superclass supplies selectCursor, defaultCursor and moveCursor, which setMode and
        // controlSelections use.
        super.createCursors();
        try {
            Point cursorHotSpot = WizardConstants.TOOL_CURSORS_HOTSPOT;
            arrowCursor = GarverenGUIConstants.createCustomCursor(this,
                    WizardConstants.ARROW_CONSTRAINT_CURSOR, "ARROW Cursor", cursorHotSpot);
            noArrowCursor = GarverenGUIConstants.createCustomCursor(this,
                    WizardConstants.NO_ARROW_CONSTRAINT_CURSOR, "ARROW Cursor", cursorHotSpot);
            linkCursor = GarverenGUIConstants.createCustomCursor(this,
                    WizardConstants.LINK_CONSTRAINT_CURSOR, "LINK Cursor", cursorHotSpot);
            noLinkCursor = GarverenGUIConstants.createCustomCursor(this,
                    WizardConstants.NO_LINK_CONSTRAINT_CURSOR, "NO-LINK Cursor", cursorHotSpot);

        } catch (Exception ce) {
            // A failure at any one of the four cursors is reported once, and the cursors after it
            // are not created.
            new GarverenGUIError("WizardNetworkPanel.createCursors", GarverenGUIConstants.get("str_failed_to_create_cursor"));
        }
    }


    /**
     * The order matters: the GUI nodes must exist before readLinks maps edges to them, and
     * readNodeAttributes runs after the links so that its duplicate check sees them.
     * readNodeAttributes and setGraphicsSize run even when loading throws.
     */
    protected void loadNet(Domain d) {
        home = d;
        domain = d;
        try {
            readDomainAttributes();
            NodeList nodes = d.getNodes();
            // Only the first node's x coordinate is tested; an x of exactly 0.0 triggers an
            // automatic layout of all nodes before the GUI nodes are built.
            if (nodes.get(0).getPosition().getX() == 0.0) {
                layoutNodes();
            }
            for (COM.garveren.HAPI.Node apiNode : nodes) {
                Node n = createNodeFromAPINode(apiNode);
                if (n != null) {
                    nodeList.add(n);
                } else {
                    // A node whose class gives no GUI node is reported, and loading continues with
                    // the rest.
                    new GarverenGUIError("WizardNetworkPanel.loadNet", GarverenGUIConstants.get("str_unkown_node_class"));
                }
            }
            readLinks();
        } catch (Exception e) {
            new GarverenGUIError(e);
            // Grid settings used after a failed load.
            snapToGrid = true;
            showGrid = false;
        }
        readNodeAttributes();
        setGraphicsSize();
    }


    /**
     * Reads the node-positions (from the domain).
     *@throws  ExceptionGarveren
     */
    protected void rereadNodePositions() throws ExceptionGarveren {
        // After the nodes take new positions from the domain, the links are recomputed against the
        // new endpoints before the visible area is repainted.
        for (Node n : nodeList) {
            n.rereadPosition();
        }
        relocateLinks();
        repaintRectangle(getViewRect());
    }

    /**
     * Reads attributes keyed "HR_Constraint_<target>" whose value is arrow, noarrow, link or
     * nolink, compared without regard to case. For example, node A holding "HR_Constraint_B" =
     * "noarrow" yields a NO_ARROW constraint from A to B and sets FORWARD_EDGE_FORBIDDEN in the
     * model. An unrecognised value keeps the arrow/required defaults.
     */
    protected void readNodeAttributes() {
        super.readNodeAttributes();
        try {
            for (Node n : nodeList) {
                for (Attribute a : n.getAPINode().getAttributes()) {
                    // indexOf(...) == 0 is a prefix test on the key.
                    if (a.getKey().indexOf("HR_Constraint_") == 0) {
                        String target = a.getKey().substring("HR_Constraint_".length());
                        // An attribute that names the node itself is ignored.
                        if (!target.equals(n.getName())) {
                            COM.garveren.HAPI.Node targetNode = getHome().getNodeByName(target);
                            String constraint = a.getValue();
                            Link testLink = null;
                            Node targetGarverenNode = getNode(target);
                            int type = WizardNetworkPanel.ARROW_CONSTRAINT_MODE;
                            NetworkModel.Constraint constraintC = Domain.H_CONSTRAINT_FORWARD_EDGE_REQUIRED;
                            if (constraint.equalsIgnoreCase("arrow")) {
                                type = WizardNetworkPanel.ARROW_CONSTRAINT_MODE;
                                constraintC = Domain.H_CONSTRAINT_FORWARD_EDGE_REQUIRED;
                            } else if (constraint.equalsIgnoreCase("noarrow")) {
                                type = WizardNetworkPanel.NO_ARROW_CONSTRAINT_MODE;
                                constraintC = Domain.H_CONSTRAINT_FORWARD_EDGE_FORBIDDEN;
                            } else if (constraint.equalsIgnoreCase("link")) {
                                type = WizardNetworkPanel.LINK_CONSTRAINT_MODE;
                                constraintC = Domain.H_CONSTRAINT_EDGE_REQUIRED;
                            } else if (constraint.equalsIgnoreCase("nolink")) {
                                type = WizardNetworkPanel.NO_LINK_CONSTRAINT_MODE;
                                constraintC = Domain.H_CONSTRAINT_EDGE_FORBIDDEN;
                            }
                            LinkConstraint newLink = new LinkConstraint(type, n, targetGarverenNode, scaleFactor);
                            // The model constraint is set only when no equal link is already in
                            // linkList, so whether a repeat is skipped depends on LinkConstraint's
                            // equality.
                            if (!linkList.contains(newLink)) {
                                n.getAPINode().setEdgeConstraint(targetNode, constraintC);
                                linkList.add(newLink);
                                constraintLinks.add(newLink);
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }

    /**
     * Without a point, select mode always shows the default cursor.
     */
    protected void setMode(int newMode) {
        setMode(newMode, null);
    }

    /**
     * The point matters only in select mode. Over a node the select cursor shows, over a link it
     * shows only if the link is selectable, and anywhere else the default cursor shows.
     */
    private void setMode(int newMode, Point currentPoint) {
        // The field is assigned before the switch, so an unknown mode is still stored even though
        // an error is reported.
        mode = newMode;
        Link l;
        switch (mode) {
            case SELECT_MODE:
                if (currentPoint != null) {
                    if ((whichNode(currentPoint)) != null) {
                        setCursor(selectCursor);
                    } else if ((l = whichLink(currentPoint)) != null) {
                        setCursor(l.isSelectable() ? selectCursor : defaultCursor);
                    } else {
                        setCursor(defaultCursor);
                    }
                } else {
                    setCursor(defaultCursor);
                }
                break;
            case WizardNetworkPanel.ARROW_CONSTRAINT_MODE:
                setCursor(arrowCursor);
                break;
            case WizardNetworkPanel.NO_ARROW_CONSTRAINT_MODE:
                setCursor(noArrowCursor);
                break;
            case WizardNetworkPanel.LINK_CONSTRAINT_MODE:
                setCursor(linkCursor);
                break;
            case WizardNetworkPanel.NO_LINK_CONSTRAINT_MODE:
                setCursor(noLinkCursor);
                break;
            default:
                new GarverenGUIError("NetworkPanel.setMode", GarverenGUIConstants.get("str_unknown_mode"));
                break;

        }
    }



    protected Rectangle getViewRect() {
        // Requires networkScroller to have been set; it starts as null.
        return networkScroller.getViewport().getViewRect();
    }


    public void mousePressed(final MouseEvent e) {
        // A right click without Alt opens the popup; a right click with Alt, and any other button,
        // goes to the left-button handling.
        if (SwingUtilities.isRightMouseButton(e) && !e.isAltDown()){
            if (SwingUtilities.isRightMouseButton(e)){
                rightMousePressed (e);
            }
        } else {
            leftMousePressed(e);
        }
    }

    private void leftMousePressed(MouseEvent e) {
        Rectangle r = null;
        Node n = whichNode(e.getPoint());
        // In a constraint mode, the press starts a ghost link from the node under the cursor; that
        // ghost is later completed in createConstraint.
        if (getMode() == SELECT_MODE) {
            r = controlSelections(e, n);
        } else {
            initLink(e);
        }
        if (r != null) {
            repaintRectangle(r);
        }
    }

    /**
     * Opens a constraint popup only when the press lands on a node; it acts on that node and on
     * the current node selection.
     */
    private void rightMousePressed(MouseEvent e) {

        final Node n = whichNode(e.getPoint());
        if (n != null  ){
            JMenuItem item;
            JPopupMenu p = new JPopupMenu();

            String arrowFrom = "links from " +n.getName()+ " to selected set of nodes";
            item = new JMenuItem(arrowFrom);
            // The five-argument constructor sets from = true, so the pressed node becomes the
            // parent of every constraint.
            item.setAction(new ConstraintAction(arrowFrom, GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.ARROW_CONSTRAINT.getValue()), ARROW_CONSTRAINT_MODE, n, true));
            p.add(item);

            String noArrowFrom = "links from " +n.getName()+ " to selected set of nodes";
            item = new JMenuItem(noArrowFrom);
            item.setAction(new ConstraintAction(noArrowFrom, GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.NO_ARROW_CONSTRAINT.getValue()), NO_ARROW_CONSTRAINT_MODE, n, true));
            p.add(item);

            String arrowTo = "links to " +n.getName()+ " from select set of nodes";
            item = new JMenuItem(arrowTo);
            // The four-argument constructor leaves from false, so each selected node becomes the
            // parent and the pressed node the child.
            item.setAction(new ConstraintAction(arrowTo, GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.ARROW_CONSTRAINT.getValue()), ARROW_CONSTRAINT_MODE, n));
            p.add(item);

            String noArrowTo = "links to " +n.getName()+ " from select set of nodes";
            item = new JMenuItem(noArrowTo);
            item.setAction(new ConstraintAction(noArrowTo, GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.NO_ARROW_CONSTRAINT.getValue()), NO_ARROW_CONSTRAINT_MODE, n));
            p.add(item);

            String link = "links between " +n.getName()+ " and selected set of nodes";
            item = new JMenuItem(link);
            // Undirected constraints also use the four-argument form, so the selected nodes become
            // parents; writeConstraintsToDomain stores each constraint on its parent.
            item.setAction(new ConstraintAction(link, GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.LINK_CONSTRAINT.getValue()), LINK_CONSTRAINT_MODE, n));
            p.add(item);

            String nolink = "links between " +n.getName()+ " and selected set of nodes";
            item = new JMenuItem(nolink);
            item.setAction(new ConstraintAction(nolink, GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.NO_LINK_CONSTRAINT.getValue()), NO_LINK_CONSTRAINT_MODE, n));
            p.add(item);

            String noLinkBetween= "links between nodes in selected set of nodes";
            item = new JMenuItem(noLinkBetween);
            // The group constructor ignores the pressed node and applies NO_LINK to every pair
            // within the selection.
            item.setAction(new ConstraintAction(noLinkBetween, GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.NO_LINK_CONSTRAINT.getValue()), NO_LINK_CONSTRAINT_MODE));
            p.add(item);

            p.pack();
            p.show(e.getComponent(), e.getX(), e.getY());

        }
    }


  /**
   * Controls the highlighting of selected links and/or nodes.
   * <ul>
   * <li>if exactly one link was selected earlier
   *      - deselects the link and adds it to the repaint-region
   * <li>if a node was pressed
   *      - adds the node to the selectNodes and the region of the node to the repaint-region;
   *        but if the node is already selected and shift is down, it is removed from the list of
   *        selected nodes.
   * <li>otherwise the pressed link (if any) is selected
   * </ul>
   *
   *@param  e  The mouse-event
   *@return    The updated repaint-region
   */
  protected Rectangle controlSelections(MouseEvent e) {
    Node n = whichNode(e.getPoint());
    // The region starts as a zero-size rectangle at the click. If nothing is added, its width
    // stays 0 and null is returned, meaning nothing needs repainting.
    Rectangle r = new Rectangle(e.getPoint());
    // A lone selected link is dropped on every press, whatever was hit.
    if (selectedLinks.size()==1){
      final Link l = selectedLinks.getFirst();
      l.deselect();
      r.add(l.getBoundingBox());
      selectedLinks.clear();
    }
    if (n != null) {
      boolean nodeSelected = n.isSelected();
      try {
        if (!nodeSelected) {
          // deselect all previously selected nodes
          if (!e.isShiftDown() && selectedNodes.size() > 0) {
            r.add(deselectNodes(null));
          }
          selectedNodes.add(n);
          r.add(n.boundingBox);
          writeStatus(n.name + ", " + n.getTableSizeLabel());
        } else {
          // Pressing an already selected node without Shift keeps the whole selection, so a
          // following drag can move the group.
          if (e.isShiftDown()) {
            // toggle selection for a node
            selectedNodes.remove(n);
            r.add(n.boundingBox);
            writeStatus("");
          }
        }
        setCursor(moveCursor);
      } catch (Exception nde) {
        new GarverenGUIError(nde);
      }
    } else {
      Link l = whichLink(e.getPoint());
      // A click on empty space clears the node selection unless Shift is held. A click on a link
      // clears it even with Shift.
      if (selectedNodes.size() > 0 && (!e.isShiftDown() || (l != null))) {
        // there is at least one selected node
        r.add(deselectNodes(null));
        writeStatus("");

      }

      // Links at a collapsed node are never selectable.
      if (l == null || l.atCollapsedNode()) {
        writeStatus("");
      } else {
        l.select();
        selectedLinks.add(l);
        r.add(l.getBoundingBox());
        if (pvalues) {
          writeStatus(GarverenGUIConstants.get("str_p_value_equals") + formatDouble(l.getStrength()));
        }
      }
    }
    // Records the press position, used as the start of later drags.
    mousePressedAt.setLocation(e.getPoint());
    return (r.width == 0 ? null : r);
  }

  /**
   * Formats with '.' as the decimal separator and no grouping. Values with magnitude at least
   * 0.0001 get up to four fraction digits, so 0.012345 gives "0.0123". Smaller values use the
   * pattern "0E0", so 0.00005 gives "5E-5".
   */
  private String formatDouble(double value) {
      String retStr = null;
      try {
          DecimalFormat dformat = (DecimalFormat) NumberFormat.getInstance();

          DecimalFormatSymbols dFSymbols = dformat.getDecimalFormatSymbols();
          dFSymbols.setDecimalSeparator('.');
          dformat.setDecimalFormatSymbols(dFSymbols);
          dformat.setGroupingUsed(false);

          if (Math.abs(value) >= 0.0001) {
              dformat.setMaximumFractionDigits(4);
          } else {
              dformat.applyPattern("0E0");
          }

          retStr = dformat.format(value);
      } catch (NumberFormatException fe) {
          retStr = "0.0";
      }
      return retStr;
  }




    public void mouseDragged(MouseEvent e) {
        // Only left-button drags move things or draw ghost links.
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        boolean visibleUpdates;
        if (mode == SELECT_MODE) {
            dragNodesOrRegion(e.getPoint(), e.isShiftDown());
            visibleUpdates = true;
        } else {
            // dragLink reports whether anything visible changed, which avoids needless repaints.
            visibleUpdates = dragLink(e.getPoint());
        }
        if (visibleUpdates) {  // only update if visibleUpdates
            repaintRectangle(computeChangedDragRectangle(), e.getPoint());
        }
    }

    /**
     * Returns the union of the previous and new ghost boxes, so both the old drawing and the new
     * one are repainted.
     */
    protected Rectangle computeChangedDragRectangle() {
        if (getMode() == SELECT_MODE) {
            if (selectRegion != null) {
                return selectRegion.getBoundingBox().union(selectRegion.previous);
            } else {   // shifting node arrangement
                return newGhostGraphBoundingBox().union(prevGhostGraphBoundingBox);
            }
        } else {
            return (prevGhostLinkBoundingBox.union(newGhostLinkBoundingBox()));
        }
    }

    public void mouseReleased(MouseEvent e) {
        Rectangle r = null;
        if (getMode() == SELECT_MODE) {
            r = selectOrRelocateObjects(e.getPoint());
        } else {
            // In a constraint mode, the release ends the ghost link and possibly creates a
            // constraint.
            r = createConstraint(e.getPoint());
        }
        if (r != null) {
            repaintRectangle(r);
        }

        if (hostDeleteButton != null) {
            hostDeleteButton.setEnabled(selectedLinks.size() != 0);
        }
        // must update control points to avoid drawing ghost links later when moving nodes
        for (Link ll : constraintLinks) {
            ll.computePoints();
        }
        for (Link dl : dependenceLinks) {
            dl.computePoints();
        }

        for (Link l : linkList) {
            l.computePoints();
        }
    }


  private Rectangle createConstraint(Point currentPoint) {
    // Nothing happens unless a press in a constraint mode has set sourceNode and produced at least
    // one ghost link.
    if (sourceNode == null || ghostLinks.size() < 1) {
      writeStatus("");
      return null;
    }
    Link lastGhost = ghostLinks.getFirst();
    // The ghosts are cleared before any early return, so no ghost remains on screen.
    ghostLinks.clear();
    Node n = whichNode(currentPoint);
    // A release over empty space or back on the source node creates nothing; only the ghost's area
    // is returned for repainting.
    if (n != null && n != sourceNode) {
        LinkConstraint newLink = new LinkConstraint(getMode(), sourceNode, n, scaleFactor);
        try {
            COM.garveren.HAPI.Node p = sourceNode.getAPINode();
            COM.garveren.HAPI.Node c = n.getAPINode();
            // mouseReleased calls this method only in modes 1 to 4, so one of these cases always
            // applies.
            switch (mode) {
                case ARROW_CONSTRAINT_MODE:
                    p.setEdgeConstraint(c, Domain.H_CONSTRAINT_FORWARD_EDGE_REQUIRED);
                    break;
                case NO_ARROW_CONSTRAINT_MODE:
                    p.setEdgeConstraint(c, Domain.H_CONSTRAINT_FORWARD_EDGE_FORBIDDEN);
                    break;
                case LINK_CONSTRAINT_MODE:
                    p.setEdgeConstraint(c, Domain.H_CONSTRAINT_EDGE_REQUIRED);
                    break;
                case NO_LINK_CONSTRAINT_MODE:
                    p.setEdgeConstraint(c, Domain.H_CONSTRAINT_EDGE_FORBIDDEN);
                    break;
            }
        } catch (ExceptionGarveren e) {
            // When the model rejects the constraint, no LinkConstraint is added, and only the
            // ghost is erased.
            new GarverenGUIError(e);
            return lastGhost.getBoundingBox();
        }
        // Replaces any constraint between the same two nodes in either direction, so a pair never
        // shows two constraints from this path. A constraint the domain rejects replaces nothing;
        // the domain already holds the new one, so the old one is not killed (that clears it).
        LinkConstraint oldLink = getLinkConstraint(sourceNode, n);
        if (oldLink != null) {
            linkList.remove(oldLink);
            constraintLinks.remove(oldLink);
        }
        // The repaint region covers the new link and both end nodes.
        Rectangle r = new Rectangle(newLink.getBoundingBox());
        r.add(sourceNode.boundingBox);
        r.add(n.boundingBox);
        writeStatus(GarverenGUIConstants.get("str_created_constraint_") + newLink.getDescription());
        linkList.add(newLink);
        constraintLinks.add(newLink);
        return r;
    } else {
        writeStatus("");
        return lastGhost.getBoundingBox();
    }
  }

  /**
   * Creates one hidden DependenceLink for each unordered pair i < j, so n nodes give n(n-1)/2
   * links; for example, 4 nodes give 6. Both a usage exception and -1.0 map to strength 1.0.
   */
  protected void createDependenceLinks() {
    Node[] nodes = nodeList.toArray(new Node[nodeList.size()]);
    try {
      for (int i = 0; i < nodes.length; ++i) {
        Node node1 = nodes[i];
        for (int j = i + 1; j < nodes.length; ++j) {
          Node node2 = nodes[j];
          if (!node1.equals(node2)) {
            DependenceLink dependence = new DependenceLink(node1, node2, scaleFactor);
            double d;
            try {
              d = node1.getAPINode().getDataIndependency(node2.getAPINode());
            } catch (ExceptionUsage ex) {
              // Dependency = 1.
              d = 1.0;
            }
            if (d == -1.0) {
              d = 1.0;
            }
            dependence.setStrength(d);
            dependence.setVisible(false);
            linkList.add(dependence);
            dependenceLinks.add(dependence);
          }
        }
      }
      // The threshold takes the domain's significance level only if every pair was read without an
      // exception escaping the loop.
      threshold = domain.getSignificanceLevel();
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
  }

  /**
   * Returns the smallest strictly positive independency over all node pairs, starting from 1.0.
   * For example, values 0.0, 0.3 and 0.05 give 0.05, since 0.0 is ignored. If no pair goes below
   * 1.0, the result is 1.0.
   */
  protected double getMinIndependence() {
    double minIndependence = 1.0;
    try {
      COM.garveren.HAPI.Node[] theNodes = domain.getNodes().toArray(new COM.garveren.HAPI.Node[0]);
      for (int i = 0; i < theNodes.length; ++i) {
        COM.garveren.HAPI.Node node1 = theNodes[i];
        for (int j = i + 1; j < theNodes.length; ++j) {
          COM.garveren.HAPI.Node node2 = theNodes[j];
          try {
            double indep;
            if ((indep = node1.getDataIndependency(node2)) < minIndependence &&
                indep > 0) {
              minIndependence = indep;
            }
          } catch (ExceptionUsage e) {
            // pairs without an independency value are skipped
          }
        }
      }
    } catch (ExceptionGarveren e) {
      new GarverenGUIError(e);
    }
    return minIndependence;
  }

  protected double getSignificanceLevel() {
    // Returns -1 when the domain cannot supply the level.
    double returnValue = -1;
    try {
      returnValue = domain.getSignificanceLevel();
    } catch (ExceptionGarveren e) {
      new GarverenGUIError(e);
    }
    return returnValue;
  }

  /**
   * With findResultLinks true, only learned links are affected; with false, only dependence links
   * are. Constraints are never touched. A link shows when its strength is strictly below the
   * threshold: at 0.05, a strength of 0.01 shows and 0.05 hides. Only links whose visibility
   * changes are repainted.
   */
  protected void setThreshold(double newThreshold, boolean findResultLinks) {
    for (Link l : linkList) {
        if ((findResultLinks && !(l instanceof LinkConstraint) && !(l instanceof DependenceLink)) ||
                (!findResultLinks && (l instanceof DependenceLink))) {
            boolean newVis = l.getStrength() < newThreshold;
            if (l.isVisible() != newVis) {
                l.setVisible(newVis);
                repaint(l.getBoundingBox());
            }
        }
    }
    threshold = newThreshold;
  }

  /**
   * The direction is ignored, so A→B and B→A both match; the first match in linkList is returned.
   */
  private LinkConstraint getLinkConstraint(Node n1, Node n2) {
    for (Link l : linkList) {
        if (!(l instanceof LinkConstraint)) {
            continue;
        }
        LinkConstraint lc = (LinkConstraint) l;
        if ((lc.parent.equals(n1) && lc.child.equals(n2)) ||
            (lc.parent.equals(n2) && lc.child.equals(n1))) {
            return lc;
        }
    }
    return null;
  }

  /**
   * Only links are deleted here; selected nodes are left as they are.
   */
  protected void deleteSelectedObjects() {
    if (!(selectedLinks.size() == 0)) {
      deleteSelectedLinks();
      writeStatus(GarverenGUIConstants.get("str_deleted_constraint"));
    }
  }

  /**
   * Only learned links below the current threshold are switched; links at or above it keep their
   * visibility.
   */
  protected void showResultingLinks(boolean visible) {
    for (Link l : linkList) {
        if (!(l instanceof LinkConstraint) && !(l instanceof DependenceLink) &&
                l.getStrength() < threshold) {
            l.setVisible(visible);
        }
    }
    repaint();
  }

  /**
   * The same below-threshold rule, applied to the marginal dependence links.
   */
  protected void showMarginalLinks(boolean visible) {
      try {
          for (DependenceLink l : dependenceLinks) {
              if (l.getStrength() < threshold) {
                  l.setVisible(visible);
              }
          }
          repaint();
      } catch (Exception ex) {
          new GarverenGUIError(ex);
      }
  }

  /**
   * Acts on the "required" kinds (ARROW and LINK) and also marks them selected.
   */
  protected void showLinkConstraints(boolean visible) {
    for (LinkConstraint l : constraintLinks) {
        if (l.getType() == ARROW_CONSTRAINT_MODE ||
                l.getType() == LINK_CONSTRAINT_MODE) {
            l.setVisible(visible);
            l.select();
        }
    }
    repaint();
  }

  /**
   * Acts on the "forbidden" kinds (NO_ARROW and NO_LINK).
   */
  protected void showNoLinkConstraints(boolean visible) {
    for (LinkConstraint l : constraintLinks) {
        if (l.getType() == NO_ARROW_CONSTRAINT_MODE ||
                l.getType() == NO_LINK_CONSTRAINT_MODE) {
            l.setVisible(visible);
        }
    }
    repaint();
  }

  protected boolean containsLinkConstraints() {
    return containsConstraints(true);
  }

  protected boolean containsNoLinkConstraints() {
    return containsConstraints(false);
  }

  /**
   * A true argument asks about the required kinds, and false about the forbidden kinds. Since &&
   * binds tighter than ||, each argument value is paired with its own pair of types.
   */
  private boolean containsConstraints(boolean containsLinkConstraints) {
    for (LinkConstraint l : constraintLinks) {
        if (containsLinkConstraints &&
                (l.getType() == ARROW_CONSTRAINT_MODE ||
                        l.getType() == LINK_CONSTRAINT_MODE) ||
                (!containsLinkConstraints &&
                        (l.getType() == NO_ARROW_CONSTRAINT_MODE ||
                                l.getType() == NO_LINK_CONSTRAINT_MODE))) {
            return true;
        }
    }
    return false;
  }

  /**
   * Each constraint's attribute is cleared on its parent, under the same "HR_Constraint_<child>"
   * key that writeConstraintsToDomain uses.
   */
  protected void clearConstraints() throws ExceptionGarveren {
    for (LinkConstraint cl : constraintLinks) {
        linkList.remove(cl);
        cl.parent.getAPINode().setAttribute("HR_Constraint_" + cl.child.getName(), null);
        cl.kill();
    }
    constraintLinks.clear();
  }

  /**
   * Only the display lists change; the domain is not touched.
   */
  protected void clearDependences() throws ExceptionGarveren {
    for (DependenceLink l : dependenceLinks) {
      linkList.remove(l);
    }
    dependenceLinks.clear();
  }



    protected void receiveKeyEvent(KeyEvent e) {
        int keyCode = e.getKeyCode();
        if ((keyCode == KeyEvent.VK_DOWN|| keyCode == KeyEvent.VK_NUMPAD2 ) && e.isControlDown()) {
            // Ctrl+Down scales by 0.9 and Ctrl+Up by 1/0.9. From 1.0 these give 90% and 111%. A
            // result of 0 or less means zoom refused the change.
            double result = zoom(0.9);
            if (result > 0) {
                writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + (int) (100 * result) + "%");
            } else {
                writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
            }
        }
        if ((keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_NUMPAD8) && e.isControlDown()) {
            double result = zoom(1 / 0.9);
            if (result > 0) {
                writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + (int) (100 * result) + "%");
            } else {
                writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
            }
        }


        switch (keyCode) {

            case KeyEvent.VK_END:
                if (e.isShiftDown()){
                    setScaleFactor(ZoomingPane.computeSelectedFitZoom(this) / 100.0);
                    scrollToSelected();
                    writeStatus(GarverenGUIConstants.get("str_zoomed_to_selected_nodes"));
                }
                break;

            case KeyEvent.VK_HOME:
                double newFactor = 0;
                // Ctrl+Home resets to 100%, and Shift+Home fits the network. If both keys are
                // held, the fit wins, and rint rounds the reported percent.
                if (e.isControlDown()){
                    newFactor = 1;
                    setScaleFactor(1);
                }
                if (e.isShiftDown()) {
                    setScaleFactor(newFactor = ZoomingPane.computeFitFactor(this));
                }
                if (newFactor > 0){
                    writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + (int) (Math.rint(100 * newFactor)) + "%");
                }
                break;


            case KeyEvent.VK_A:
                if (e.isControlDown()){
                    selectAllNodes();
                    writeStatus(GarverenGUIConstants.get("str_all_") + selectedNodes.size() + GarverenGUIConstants.get("str__nodes_selected"));
                }
                break;

            case KeyEvent.VK_COMMA:
                if (e.isControlDown()){
                    // Ctrl, Shift and Alt with comma are checked independently, so holding several
                    // keys performs several actions.
                    snapToGrid(!snapToGrid()); // toggle
                    String onoff = snapToGrid() ? GarverenGUIConstants.get("str_on") : GarverenGUIConstants.get("str_off");
                    writeStatus(GarverenGUIConstants.get("str_snap_to_grid_") + onoff);
                }
                if (e.isShiftDown()){
                    if (snapSelectedNodesToGrid()){
                        writeStatus(GarverenGUIConstants.get("str_selected_nodes_snapped_to_grid"));
                    }
                }
                if (e.isAltDown()){
                    if (snapMonitorsToNodes()){
                        writeStatus(GarverenGUIConstants.get("str_monitors_snapped_to_nodes"));
                    }
                }
                break;
            case KeyEvent.VK_DELETE:
                deleteSelectedObjects();
                break;
            case KeyEvent.VK_PERIOD:
                if (e.isControlDown()){
                    showGrid(!showGrid()); // toggle
                    String onoff = showGrid() ? GarverenGUIConstants.get("str_on") : GarverenGUIConstants.get("str_off");
                    writeStatus(GarverenGUIConstants.get("str_grid_") + onoff);
                }
                break;
        }
    }

    protected void setScaleFactor(double newScaleFactor, boolean resize) {
    // Scales relative to the current factor. Going from 1.0 to 1.5 gives relFactor 1.5, which is
    // applied to the nodes, links and grid cell sizes.
    double relFactor = newScaleFactor/scaleFactor;
    boolean exceptionOccurred = false;
    // when changing scale: determine bounding box in old graphics size
    Rectangle oldBoundingBox = showGrid ? new Rectangle (0, 0, getWidth(), getHeight()) : computeBoundingBox();
    for (Node n : nodeList) {
      try {
        n.scale(relFactor, resize);
      } catch (Exception e) {
          // report only the first failure
          if (!exceptionOccurred) {
              new GarverenGUIError(e);
          }
          exceptionOccurred = true;
      }
    }
    for (Link l : linkList) {
        l.scale(relFactor);
    }
    gridWidth *= relFactor;
    gridHeight *= relFactor;
    scaleFactor = newScaleFactor;
    try {
      // The factor is stored as a truncated integer percent, so 1.5 becomes "150".
      getHome().setAttribute("HR_Zoom_ZoomFactor", String.valueOf((int) (100 * scaleFactor)));
    } catch (Exception exm) {
      new GarverenGUIError(exm);
    }
    if (!showGrid) {
        oldBoundingBox.add(computeBoundingBox());
    }
    repaintRectangle(oldBoundingBox);
    containsUnsavedChanges(true);
  }


  /**
   * Clears the flag and every "HR_Constraint_" attribute on all nodes before writing, so
   * constraints deleted in the panel do not persist. Each constraint is then stored on its parent,
   * keyed by the child's name.
   */
  protected void writeConstraintsToDomain() throws ExceptionGarveren {
    NetworkModel nm = getHome();
    nm.setAttribute("HR_Has_Constraints", null);
    for (COM.garveren.HAPI.Node n : nm.getNodes()) {
      for (Attribute a : n.getAttributes()) {
        String key = a.getKey();
        if (key.startsWith("HR_Constraint_")) {
          n.setAttribute(key, null);
        }
      }
    }

      for (Link l : linkList) {
          if (l instanceof LinkConstraint) {
              String constraint;
              switch (((LinkConstraint) l).getType()) {
                  case ARROW_CONSTRAINT_MODE:
                      constraint = GarverenGUIConstants.get("str_arrow");
                      break;
                  case NO_ARROW_CONSTRAINT_MODE:
                      constraint = GarverenGUIConstants.get("str_noarrow");
                      break;
                  case LINK_CONSTRAINT_MODE:
                      constraint = GarverenGUIConstants.get("str_link");
                      break;
                  case NO_LINK_CONSTRAINT_MODE:
                      constraint = GarverenGUIConstants.get("str_nolink");
                      break;
                  default:
                      constraint = GarverenGUIConstants.get("str_invalid");
              }
              l.parent.getAPINode().setAttribute("HR_Constraint_" + l.child.getName(), constraint);
          }
      }
      // The flag is set only after every constraint is written, so an exception part-way leaves it
      // cleared.
      getHome().setAttribute("HR_Has_Constraints", "yes");
  }



    /**
     * Popup action holding its mode and either a single node (with from choosing its role) or
     * groupAction for pairs within the selection.
     */
    private class ConstraintAction extends AbstractAction {

        Node node = null;
        int mode = 0;
        boolean from = false;
        boolean groupAction = false;

        ConstraintAction(String text, ImageIcon icon, int mode, Node node, boolean from){
            super(text, icon);
            this.mode = mode;
            this.node = node;
            this.from = from;
        }
        ConstraintAction(String text, ImageIcon icon, int mode, Node node){
            super(text, icon);
            this.mode = mode;
            this.node = node;
        }
        ConstraintAction(String text, ImageIcon icon, int mode){
            super(text, icon);
            this.mode = mode;
            this.groupAction = true;

        }

        /**
         * Mirrors the model update in createConstraint. When the model rejects the constraint, the
         * panel is left unchanged. Otherwise any constraint between the pair, in either direction,
         * is replaced, and r grows to cover the change.
         */
        public void addConstraint(Node parent, Node child, int mode, Rectangle r){
            LinkConstraint newLink = new LinkConstraint(mode, parent, child,
                    scaleFactor);
            try {
                COM.garveren.HAPI.Node p = parent.getAPINode();
                COM.garveren.HAPI.Node c = child.getAPINode();
                switch (mode) {
                    case ARROW_CONSTRAINT_MODE:
                        p.setEdgeConstraint(c, Domain.H_CONSTRAINT_FORWARD_EDGE_REQUIRED);
                        break;
                    case NO_ARROW_CONSTRAINT_MODE:
                        p.setEdgeConstraint(c, Domain.H_CONSTRAINT_FORWARD_EDGE_FORBIDDEN);
                        break;
                    case LINK_CONSTRAINT_MODE:
                        p.setEdgeConstraint(c, Domain.H_CONSTRAINT_EDGE_REQUIRED);
                        break;
                    case NO_LINK_CONSTRAINT_MODE:
                        p.setEdgeConstraint(c, Domain.H_CONSTRAINT_EDGE_FORBIDDEN);
                        break;
                }
            } catch (ExceptionGarveren e) {
                new GarverenGUIError(e.getMessage());
                return;
            }
            LinkConstraint oldLink = getLinkConstraint(parent, child);
            if (oldLink != null) {
                linkList.remove(oldLink);
                constraintLinks.remove(oldLink);
            }

            r.add(newLink.getBoundingBox());
            r.add(parent.boundingBox);
            r.add(child.boundingBox);
            linkList.add(newLink);
            constraintLinks.add(newLink);
        }


        public void actionPerformed(ActionEvent arg0) {
            Rectangle r = new Rectangle();

            if (groupAction) {
                // Each pair i < j is used once, with the earlier selected node as parent: a
                // selection [A, B, C] gives A–B, A–C and B–C.
                for (int i = 0; i < selectedNodes.size(); i++) {
                    for (int j = i + 1; j < selectedNodes.size(); j++) {
                        addConstraint(selectedNodes.get(i), selectedNodes.get(j), mode, r);
                    }
                }

                repaintRectangle(r);
                writeStatus(GarverenGUIConstants.get("str_Created_constraints_between_selected_nodes"));
            } else {

                for (ListIterator li = selectedNodes.listIterator(); li.hasNext(); ) {

                    Node parent, child;
                    if (from) {
                        parent = node;
                        child = (Node) li.next();
                    } else {
                        parent = (Node) li.next();
                        child = node;
                    }
                    // The pressed node may itself be selected; it is compared by identity and
                    // skipped.
                    if (child != parent) { // do not do anything if child is parent
                        addConstraint(parent, child, mode, r);
                    }
                }
                repaintRectangle(r);
                // Names the pressed node in the status message.
                writeStatus(GarverenGUIConstants.get("str_Created_constraints_between_argv_and_selected_nodes", new String[]{node.getName()}));
            }
        }
    }

}
