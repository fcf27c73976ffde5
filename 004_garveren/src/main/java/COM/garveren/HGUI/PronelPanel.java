/*
 * Shows a Domain as a graph of nodes and links in a view that only supports selecting. loadNet
 * clears the node and link lists and refills them from the domain. It adds nodes first, then
 * parent links, then PDAG parent links as certain directed links, then PDAG neighbor pairs as
 * certain undirected links, and last the edges of each ambiguous region as uncertain links grouped
 * by region. Mouse presses, drags and releases in select mode change selectedNodes and
 * selectedLinks and repaint only the rectangle that changed. Link-selection changes go to
 * LinkSelectionChangeListeners, and updateComplete notifies ActionPerformedListeners.
 * updateButtonAndMenuStates disables most main-frame editing and inference commands for this view.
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
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Reacts to its own mouse events: init registers the panel as its own mouse and motion listener.
 */
public class PronelPanel extends NetworkPanel
  implements MouseListener, MouseMotionListener
/*****************************************************************************/
{
  // private Domain and modes:
  private Domain domain = null;

  /**
   * getDomain and getHome return the same object; setScaleFactor writes the zoom attribute through
   * getHome.
   */
  protected Domain getDomain() { return domain; }
  protected NetworkModel getHome() { return domain; }

  // view modes:
  protected static final int SELECT_MODE = 0;

  /**
   * SELECT_MODE is the only mode defined here, and setMode reports an error for any other value.
   */
  private int mode = SELECT_MODE;
  /**
   * Set to true by setScaleFactor through containsUnsavedChanges(true).
   */
  private boolean containsUnsavedChanges;
    
  // cursors:
  private Cursor arrowCursor, noArrowCursor;
  /**
   * Built in createCursors from WizardConstants images, all sharing one hotspot.
   */
  private Cursor linkCursor, noLinkCursor;

  // queue for undoing/redoing operations:
  private UndoQueue undoQueue;

  // listeners:
  LinkedList<LinkSelectionChangeListener> linkListeners;
  /**
   * Listeners are called in the order they were added; add does not check for duplicates, so a
   * listener added twice is called twice.
   */
  LinkedList<ActionPerformedListener> actionListeners;


  protected int getMode() { return mode; }


  // --------------------------------------------------------
  // C O N S T R U C T O R S
  // --------------------------------------------------------


  public PronelPanel(Domain dom)
	// Constructor creating a new PronelPanel. The relation between the nodes and
	// the parent children relations should be set through seperate calls to the
	// API.
	// Parameters: dom = a valid domain.
  /*********************/
  {
    // The undo queue and listener lists are created before init, which loads the net.
    undoQueue = new UndoQueue();
    linkListeners = new LinkedList<LinkSelectionChangeListener>();
    actionListeners = new LinkedList<ActionPerformedListener>();
    // false: nodes keep the positions read from the domain and are not laid out.
    init(dom, false);
  }
  /*************************************************************/

  public PronelPanel(PronelContainer container)
  /*********************/
  {
    undoQueue = new UndoQueue();
    linkListeners = new LinkedList<LinkSelectionChangeListener>();
    actionListeners = new LinkedList<ActionPerformedListener>();
    // The container's domain is loaded with automatic layout, and the container is stored only
    // after the load.
    init(container.getDomain(), true);
    setContainer(container);
  }
  /*************************************************************/


  private void init(Domain dom, boolean layOutNodes)
  /*********************/
  {
    // Cursors are created before the listeners are registered, so mouse handlers can set them.
    createCursors();
    // add mouse listeners:
    addMouseListener(this);
    addMouseMotionListener(this);
    setBackground(Color.white);

    // guiFrame comes from the static Garveren.mainFrame, and updateButtonAndMenuStates uses its
    // menu items and buttons directly.
    guiFrame = Garveren.mainFrame;
    loadNet(dom, layOutNodes);
  }
  /*************************************************************/


  protected void readLinks()
  /*********************/
  {
    try {
      // Adds one Link for each parent–child pair found by walking every node's children. It
      // appends to linkList without clearing it. An ExceptionGarveren is reported and stops the
      // walk, and links added before it stay in the list.
      for(COM.garveren.HAPI.Node apiNode : domain.getNodes()){
        for(COM.garveren.HAPI.Node apiChild : apiNode.getChildren()){
          Link l = new Link(getNode(apiNode), getNode(apiChild), scaleFactor);
          // The link strength is the data independency that the parent's API node reports for the
          // child's API node.
          l.setStrength(l.parent.getAPINode().getDataIndependency(l.child.getAPINode()));
          linkList.add(l);
        }
      }
    } catch(ExceptionGarveren eh) {
      new GarverenGUIError(eh);
    }
  }
  /*************************************************************/



  @Override
  protected void createCursors()
  /*********************/
  {
    super.createCursors();
    try {
      Toolkit toolkit = getToolkit();
      Point hotSpot = WizardConstants.TOOL_CURSORS_HOTSPOT;
      arrowCursor = toolkit.createCustomCursor(
        WizardConstants.ARROW_CONSTRAINT_CURSOR_IMAGE, hotSpot, "ARROW Cursor");
      noArrowCursor = toolkit.createCustomCursor(
        WizardConstants.NO_ARROW_CONSTRAINT_CURSOR_IMAGE, hotSpot, "NO-ARROW Cursor");
      linkCursor = toolkit.createCustomCursor(
        WizardConstants.LINK_CONSTRAINT_CURSOR_IMAGE, hotSpot, "LINK Cursor");
      noLinkCursor = toolkit.createCustomCursor(
        WizardConstants.NO_LINK_CONSTRAINT_CURSOR_IMAGE, hotSpot, "NO-LINK Cursor");
      Image newMoveCursorImage = WizardConstants.LINK_CONSTRAINT_CURSOR_IMAGE;
    }catch(Exception e){
      // Any failure is reported once. Cursors created before the failing call keep their value,
      // and the rest stay null.
      new GarverenGUIError("PronelPanel.createCursors",
        GarverenGUIConstants.get("str_failed_to_create_cursor"));
    }
  }
  /*************************************************************/



//==============================================================================
// G R A P H   O B J E C T   A N D   M O D E   M A N A G E M E N T  *
//==============================================================================


protected void loadNet(Domain dom) { loadNet(dom, false); }
/**
 * Rebuilds the whole view from dom. The order matters: every node must be in nodeList before
 * getNode can resolve link endpoints.
 */
protected void loadNet(Domain dom, boolean layOutNodes)
/*********************/
{
  // The parameter dom is assumed to be a valid reference.
  this.domain = dom;
  // Both lists are cleared, so a reload replaces the old graph instead of adding to it.
  nodeList.clear();
  linkList.clear();
  try {
    // Domain attributes are read before the optional layout and before any node is created.
    readDomainAttributes();
    if(layOutNodes) layoutNodes();
    NodeList apiNodes = dom.getNodes();
    for(COM.garveren.HAPI.Node apiNode : apiNodes) {
      // A null result is reported as an unknown node class, and that node is left out of nodeList.
      Node newNode = createNodeFromAPINode(apiNode);

      if (newNode != null) nodeList.add(newNode);
      else new GarverenGUIError("PronelPanel.loadNet",
        GarverenGUIConstants.get("str_unkown_node_class"));
    }	

    // Establish links:
    for(COM.garveren.HAPI.Node apiNode : apiNodes){
      for(COM.garveren.HAPI.Node apiParent : apiNode.getParents()){
        // One link per parent of each node, built as parent to child.
        linkList.add(new Link(getNode(apiParent), getNode(apiNode), scaleFactor));
      }
    }

    // Establish PDAG parent links:
    for(COM.garveren.HAPI.Node apiNode : apiNodes){
      for(COM.garveren.HAPI.Node apiParent : apiNode.getPdagParents()){
        // PDAG parents become CertainDirectedLinks, which are kept apart from the ordinary parent
        // links above.
        linkList.add(new CertainDirectedLink(getNode(apiParent), getNode(apiNode), scaleFactor));
      }
    }

    // Establish undirected links:
    ListIterator li = apiNodes.listIterator();
    while(li.hasNext()){
      COM.garveren.HAPI.Node apiNode = (COM.garveren.HAPI.Node) li.next();
      for(COM.garveren.HAPI.Node apiNeighbor : apiNode.getPdagNeighbors()){
        // Only include the edge, if the node occurs after the apiNode in list
        ListIterator li2 = apiNodes.listIterator(li.previousIndex());
        boolean include = false;
        while(li2.hasPrevious()){
          COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) li2.previous();
          if(n == apiNeighbor)
            include = true;
        }
        // The neighbor is the first endpoint and apiNode the second.
        if(!include) linkList.add(new CertainUndirectedLink(getNode(apiNeighbor),
                                                            getNode(apiNode), scaleFactor));
      }
    }

    // Regions are numbered 0, 1, 2, … in the order getAmbiguousRegions returns them.
    int regionIndex = 0;
    for(COM.garveren.HAPI.AmbiguousRegion apiRegion : dom.getAmbiguousRegions()){
      AmbiguousRegion region = new AmbiguousRegion(regionIndex++, this, apiRegion);
      for(UncertainEdge edge: apiRegion.getEdges()){
        // Each uncertain edge becomes one UncertainLink. It goes into its region and into
        // linkList, so it is drawn and hit-tested like any other link.
        UncertainLink l = new UncertainLink(getNode(edge.getFirstNode()),
                                            getNode(edge.getSecondNode()), edge, scaleFactor,
                                            region);
        region.add(l);
        linkList.add(l);
      }
    }
  }
  catch(Exception e) {
    // The error is reported and the grid flags are set to snap-on and show-off. Nodes and links
    // added before the failure remain.
    new GarverenGUIError(e);
    snapToGrid = true;
    showGrid = false;
  }
  // Node attributes and the graphics size are refreshed even when loading failed partway.
  readNodeAttributes();
  setGraphicsSize();
}
/*************************************************************/


  public void rebuildPronel()
  /*********************/
  {
    // Reloads the stored domain without layout, discarding all current nodes and links and any
    // selection objects they held.
    loadNet(domain);
  }
  /*************************************************************/


  public void updateComplete()
  /*********************/
  {
    // Only the action listeners are notified; the graph is not reloaded.
    fireActionPerformed();
  }
  /*************************************************************/


  public UndoQueue getUndoQueue() { return undoQueue; }


/**
 * Finds the instance in linkList that equals l by a linear scan, returning the first match or
 * null. This lets a caller holding an equal but different Link object reach the one this panel
 * draws.
 */
public Link getCorrespondingLink(Link l)
/*********************/
{
  Link retVal = null;
  ListIterator li = linkList.listIterator();
  while(li.hasNext()){
    Link myLink = (Link) li.next();
    if(l.equals(myLink)){
      retVal = myLink;
      break;
    }
  }
  return(retVal);
}


  /**
   * To be called after a change in node position.
   * We need to update the Pronel (with modifications to the graphics view) as well.
   */
  protected void rereadNodePositions() throws ExceptionGarveren
  /**************************/
  {
    // Every node rereads its position before the links are relocated, so the links use the new
    // node positions.
    ListIterator nlIs = nodeList.listIterator();
    while(nlIs.hasNext()){
      Node n = (Node) nlIs.next();
      n.rereadPosition();
    }
    //Also relocate all the links:
    relocateLinks();
  }
  /*************************************************************/



  protected void setMode(int m) { setMode(m, null); }
  /**
   * Chooses the cursor for the point p. Over a node it uses selectCursor. Over a link it uses
   * selectCursor only if the link is selectable. Elsewhere, or when p is null, it uses
   * defaultCursor.
   */
  private void setMode(int m, Point p)
  /********************/
  {
    // mode is stored before the switch, so an unknown value stays stored even though it is
    // reported as an error.
    mode = m;
    switch(mode){
      case SELECT_MODE :
        if(p != null){
          Node n = whichNode(p);
          if(n != null){
            setCursor(selectCursor);
          } else {
            Link link = whichLink(p);
            if (link == null) {
              setCursor(defaultCursor);
            } else {
              setCursor(link.isSelectable()? selectCursor : defaultCursor);
            }
          }
        } else { // p == null
          setCursor(defaultCursor);
        }
        break;
      default:
        new GarverenGUIError("NetworkPanel.setMode",
          GarverenGUIConstants.get("str_unknown_mode"));
    }
  }
  /*************************************************************/


  PronelLearningPanel parent = null;
  /**
   * When set, this learning panel's scroller decides the visible area in getViewRect.
   */
  protected void setLearningPanel(PronelLearningPanel pr) { parent = pr; }

  /**
   * Used by getViewRect only when no learning panel is set.
   */
  PronelContainer container = null;
  protected void setContainer(PronelContainer cont) { container = cont;}
  
  @Override
  protected Rectangle getViewRect()
  /*********************/
  {
    // The learning panel's viewport has priority over the container's; with neither, the full
    // panel size is used.
    if(parent != null){ // We are a PronelLearningPanel
      return(parent.getNetworkScroller().getViewport().getViewRect());
    } else{ if(container != null)
      return(container.getNetworkScroller().getViewport().getViewRect());
  }
    // When neither a learning panel nor a container is set, the whole panel area is returned.
    return(new Rectangle(0, 0, this.getWidth(), this.getHeight())); // We are a PronelPanel, possibly wrapped into a PronelContainer
  }
  /*************************************************************/


  // listeners:
  public interface LinkSelectionChangeListener extends EventListener {
    public void linkSelectionChanged(Link newSelectedLink);
  }
  public void addLinkSelectionChangeListener(LinkSelectionChangeListener l)
  { linkListeners.add(l);
  }
  /*************************************************************/
  public void removeLinkSelectionChangeListener(LinkSelectionChangeListener l)
  { linkListeners.remove(l);
  }
  /*************************************************************/
  private void fireLinkSelectionChanged() {
    // The most recently selected link, or null when no link is selected.
    Link newSelected = (selectedLinks.size() == 0)? null : selectedLinks.getLast();
    for(LinkSelectionChangeListener l : linkListeners)
      l.linkSelectionChanged(newSelected);
  }
  /*************************************************************/

  public interface ActionPerformedListener extends EventListener {
    public void actionPerformed();
  }
  public void addActionPerformedListener(ActionPerformedListener l)
  { actionListeners.add(l);
  }
  /*************************************************************/
  public void removeActionPerformedListener(ActionPerformedListener l)
  { actionListeners.remove(l);
  }
  /*************************************************************/
  private void fireActionPerformed() {
    for(ActionPerformedListener l : actionListeners)
      l.actionPerformed();
  }
  /*************************************************************/




//==============================================================================
//                             M O U S E   A C T I O N S                       *
//==============================================================================

  /**
    This method is needed since mousePressed occurs directly upon
    depression of the mouse, whereas mouseListener.mouseClicked
    occurs upon release and only if no mouse drag has occurred.
  */
  public void mousePressed(MouseEvent e)
  /*********************/
  {
    // A right press without Alt is left to the popup menu; a right press with Alt is handled like
    // a left press.
    if(SwingUtilities.isRightMouseButton(e) && !e.isAltDown()) return;  // ignore (right) popup-trigger
    leftMousePressed(e);
  }
/*************************************************************/


  private void leftMousePressed(MouseEvent e)
  /*********************/
  {
    Rectangle r = null;
    // Select mode updates the selection; any other mode starts drawing a link. Repainting happens
    // only when a rectangle is returned.
    if(this.getMode() == SELECT_MODE) {
      r = controlSelections(e);
    } else { // other than SELECT_MODE
      initLink(e);
    }
    if(r != null) repaintRectangle(r);
  }
/*************************************************************/


  protected Rectangle controlSelections(MouseEvent e)
  /*********************/
  {
    // r starts as a zero-size rectangle at the click and grows with every box whose look changes,
    // so one repaint covers all of them.
    Node nd = whichNode(e.getPoint());
    Rectangle r = new Rectangle(e.getPoint());
    // A single selected link is deselected before anything else, and its box is added so the
    // highlight is erased.
    if(selectedLinks.size() == 1) { // do not work on the drawn link:
      r.add(selectedLinks.getFirst().getBoundingBox());
      selectedLinks.getFirst().deselect();
      selectedLinks.clear();
    }
    if(nd != null){ // Hit a node:
      // A plain click on an unselected node replaces the node selection. A shift-click adds the
      // node to it. A shift-click on a selected node removes it, and a plain click on a selected
      // node keeps the selection, so the group can be dragged.
      if(!nd.isSelected()){
        if(! e.isShiftDown()){
          // a new node has been selected, deselect any selected node... :
          if(selectedNodes.size() > 0) r.add(deselectNodes(null));
        }
        selectedNodes.add(nd);  // ..and select the present node
        r.add(nd.boundingBox);
      } else if(e.isShiftDown()) {
        // shift deselects a preselected node
        selectedNodes.remove(nd);
        r.add(nd.boundingBox);
      }
      // The move cursor is shown whenever the press lands on a node, selected or not.
      setCursor(moveCursor);
    } else {  // No node
      Link link = whichLink(e.getPoint());
      // Off a node, selected nodes are cleared unless shift is held over empty space, which keeps
      // them for extending the selection.
      if(selectedNodes.size() > 0 && (!e.isShiftDown() || link != null))
        r.add(deselectNodes(null));
      // A link is selected only if it is selectable and does not end at a collapsed node.
      if(link != null && link.selectable && !link.atCollapsedNode()){ // Hit a link
        link.select();
        selectedLinks.add(link);
        r.add(link.getBoundingBox());
      }
    }
    // mousePressedAt is recorded on every press and later serves as the drag origin.
    mousePressedAt.setLocation(e.getPoint());
    fireLinkSelectionChanged();
    // Listeners are notified on every press, even when the link selection did not change. A width
    // of 0 means nothing was added to r, so no repaint is needed.
    return((r.width == 0)? null: r);
  }
/*************************************************************/


  /**
   * Drag callback, from MouseMotionListener interface.
   */
  public void mouseDragged(MouseEvent me)
  /*********************/
  {
    // Drags with any button other than the left one are ignored.
    if (!SwingUtilities.isLeftMouseButton(me)) return; // only generate reactions to left-clicks
    boolean doPaint = false;
    if(this.getMode() == SELECT_MODE){
      // In select mode a drag always repaints, moving nodes or stretching a selection region;
      // shift is passed on to that step.
      dragNodesOrRegion(me.getPoint(), me.isShiftDown());
      doPaint = true;
    } else { // other than SELECT_MODE
      // Dragging a link to connect two vertices
      doPaint = dragLink(me.getPoint());
    }
    if(doPaint){
      Rectangle r = computeChangedDragRectangle();
      repaintRectangle(r, me.getPoint());
    }
  }
  /*************************************************************/

  protected Rectangle computeChangedDragRectangle()
  /*********************/
  {
    // The repaint area is the union of the old and new outlines, so the previous drawing is erased
    // and the new one drawn. It uses the ghost link outside select mode, the select region when
    // one exists, and otherwise the ghost of the dragged nodes.
    if(this.getMode() != SELECT_MODE){
      return(prevGhostLinkBoundingBox.union(newGhostLinkBoundingBox()));
    } else {
      if(selectRegion != null){
        return(selectRegion.getBoundingBox().union(selectRegion.previous));
      } else {
        // compute bounding rectangle of changes:
        return(newGhostGraphBoundingBox().union(prevGhostGraphBoundingBox));
      }
    }
  }
  /*************************************************************/


  public void mouseReleased(MouseEvent e)
  /*********************/
  {
    Rectangle r = null;
    // No button check is made, so releases from any button go through selectOrRelocateObjects.
    r = selectOrRelocateObjects(e.getPoint());
    if(r != null) repaintRectangle(r);
  }
  /*************************************************************/










//==============================================================================
//                         Node-list panel : requires to be a NodeListener      *
//==============================================================================

protected void updateInstanceNodeTool(){}
/*************************************************************/


protected void containsUnsavedChanges(boolean truth)
/*********************/
{
  containsUnsavedChanges = truth;

}
/*************************************************************/





protected void updateButtonAndMenuStates()
/*********************/
{
  // enablePrintNet is true only when there are nodes, and it is the only print or simulate flag
  // ever set to true. The cut, copy and reverse flags are always false.
  boolean enablePrintNet, enablePrintNodeTable, enablePrintProb, enableSim;
  boolean enableCut, enableCopy, enableReverownEdge;

  JMenuItem m;

  enableCut               = false;
  enableCopy              = false;
  enableReverownEdge      = false;

  if(nodeList.size() > 0){
    enablePrintNet       = true;
    enablePrintNodeTable = false;
    enablePrintProb      = false;
    enableSim            = false;
  }else{
    enableSim = enablePrintNet = enablePrintNodeTable = enablePrintProb = false;
  }
  // Enabling/disabling of buttons and menu items.

    m = guiFrame.saveFileMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(false);

    m = guiFrame.saveAsFileMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(false);

    m = guiFrame.printNetFileMenuItem;
    m.setEnabled(enablePrintNet);
    m.getAction().setEnabled(enablePrintNet);

    m = guiFrame.printNodeTableFileMenuItem;
    m.setEnabled(enablePrintNodeTable);
    m.getAction().setEnabled(enablePrintNodeTable);

    m = guiFrame.printProbabilitesFileMenuItem;
    m.setEnabled(enablePrintProb);
    // Saving the network as a bitmap is always enabled.
    m.getAction().setEnabled(enablePrintProb);    guiFrame.saveNetworkToBMPWMonitorsFileMenuItem.setEnabled(true);

    guiFrame.saveNetworkToBMPWMonitorsFileMenuItem.getAction().setEnabled(true);

    m = guiFrame.simulateCasesFileMenuItem;
    m.setEnabled(enableSim);
    m.getAction().setEnabled(enableSim);
    // Toolbar buttons are addressed by index, and each index is kept in step with the menu item
    // next to it.
    guiFrame.getButton(2).setEnabled(false);

    m = guiFrame.copyEditMenuItem;
    m.setEnabled(enableCopy);
    m.getAction().setEnabled(enableCopy);
    guiFrame.getButton(3).setEnabled(false);

    m = guiFrame.cutEditMenuItem;
    m.setEnabled(enableCut);
    m.getAction().setEnabled(enableCut);
    guiFrame.getButton(4).setEnabled(false);

    m = guiFrame.deleteStateEditMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(false);
    guiFrame.getButton(6).setEnabled(false);

    m = guiFrame.pasteEditMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(false);
    guiFrame.getButton(5).setEnabled(false);

    m = guiFrame.reverseLinkEditMenuItem;
    m.setEnabled(enableReverownEdge);
    m.getAction().setEnabled(enableReverownEdge);

    m = guiFrame.addStateEditMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(false);

    m = guiFrame.deleteStateEditMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(m.isEnabled());

    m = guiFrame.selectToolEditMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(false);

    m = guiFrame.discreteChanceToolEditMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(false);

    m= guiFrame.continuousChanceToolEditMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(false);

    m = guiFrame.utilityToolEditMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(false);

    m = guiFrame.decisionToolEditMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(false);

    m = guiFrame.linkToolEditMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(false);

    m = guiFrame.instanceToolEditMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(m.isEnabled());

    m = guiFrame.selectAllEditMenuItem;
    // Select All depends only on whether any nodes exist.
    m.setEnabled(nodeList.size() > 0);
    m.getAction().setEnabled(nodeList.size() > 0);

    m = guiFrame.nodePropEditMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(false);

    guiFrame.inputOutput.setEnabled(false);
    guiFrame.toggleBeliefBarViewMenuItem.setEnabled(false);

    m = guiFrame.expandNodeListViewMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(m.isEnabled());

    m = guiFrame.collapseNodeListViewMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(m.isEnabled());

    m = guiFrame.collapseInstanceNodesViewMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(m.isEnabled());

    m = guiFrame.expandInstanceNodesViewMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(m.isEnabled());

    m = guiFrame.showClassViewMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(m.isEnabled());

    m = guiFrame.lockEvidenceViewMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(m.isEnabled());

    m = guiFrame.updateMonitorGraphsViewMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(m.isEnabled());

    m = guiFrame.showLastErrorViewMenuItem;
    m.setEnabled(true);
    m.getAction().setEnabled(m.isEnabled());

    m = guiFrame.beliefPrecisionViewMenu;
    m.setEnabled(false);
    m.getAction().setEnabled(false);

    // Network Menu
    m = guiFrame.initializeNetworkMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(m.isEnabled());

    m = guiFrame.propSumNormalNetworkMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(m.isEnabled());

    m = guiFrame.propMaxNormalNetworkMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(m.isEnabled());

    m = guiFrame.propSumFastRetractNetworkMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(m.isEnabled());

    m = guiFrame.propMaxFastRetractNetworkMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(m.isEnabled());

    m = guiFrame.enterLikelihoodNetworkMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(m.isEnabled());

    m = guiFrame.retractEvidNetworkMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(false);

    m = guiFrame.renameNetworkMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(false);

    m = guiFrame.propertiesNetworkMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(false);

    m = guiFrame.editNetworkMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(m.isEnabled());

    // Compile and Run are hidden and also disabled.
    guiFrame.compileNetworkMenuItem.setVisible(false);
    guiFrame.runNetworkMenuItem.setVisible(false);

    m = guiFrame.compileNetworkMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(false);

    m = guiFrame.runNetworkMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(false);

    m = guiFrame.emLearningNetworkMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(m.isEnabled());

    m = guiFrame.addExperienceTableToAllNetworkMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(m.isEnabled());

    m = guiFrame.addFadingTableToAllNetworkMenuItem;
    m.setEnabled(false);
    m.getAction().setEnabled(m.isEnabled());

    m = guiFrame.alignOptionsMenu;
    // Align options need at least two selected nodes.
    m.setEnabled((selectedNodes.size() > 1));
    m.getAction().setEnabled(m.isEnabled());

    // Windows menu:
    boolean maximized = ! guiFrame.menuIsMinimized();
    boolean anyiconified = (guiFrame.getIconifiedNetworkFramesCount() > 0);

    m = guiFrame.cascadeWindowsMenuItem;
    m.setEnabled(maximized);
    // Buttons 9, 7 and 8 mirror the cascade and tile items, and all of them depend only on whether
    // the menu is minimized.
    m.getAction().setEnabled(maximized); guiFrame.getButton(9).setEnabled(m.isEnabled());

    m = guiFrame.tileHorizontalWindowsMenuItem;
    m.setEnabled(maximized);
    m.getAction().setEnabled(maximized); guiFrame.getButton(7).setEnabled(m.isEnabled());

    m = guiFrame.tileVerticalWindowsMenuItem;
    m.setEnabled(maximized);
    m.getAction().setEnabled(maximized); guiFrame.getButton(8).setEnabled(m.isEnabled());

    m = guiFrame.closeAllWindowsMenuItem;
    m.setEnabled(maximized);
    m.getAction().setEnabled(maximized);
}
/*************************************************************/


protected long getModelSize()
/*********************/
{
  // Sums, over all nodes, states × parent states × PDAG parent states. Example: a node with 2
  // states, 3 parent states and 1 PDAG parent state adds 6. Any exception is reported and makes
  // the result 0.
  long modSize = 0;
  try{
    for(Node n : nodeList) {
      modSize += n.numberOfStates() * n.numberOfParentStates()
	  * n.numberOfPdagParentStates();
    }
  } catch(Exception e) {
    new GarverenGUIError(e);
    modSize = 0;
  }
  return(modSize);
}
/*************************************************************/


/**
 Adjust the global scaleFactor field to the parameter scale.
 The global scaleFactor retains a history of all scalings done.
 Parameters: scale: new scaleFactor, with history.
*/
  protected void setScaleFactor(double scale, boolean zoomText)
/************************/
{
  // Nodes and links are scaled by the ratio between the new and the current factor, not by the
  // absolute value. Example: going from 1.0 to 1.5 gives r = 1.5, and then going from 1.5 to 1.2
  // gives r = 0.8.
  double r = scale / this.scaleFactor;  // compute scale incurred from this run
  boolean error = false;
  // With a grid, the whole panel is the repaint area. Without one, the graph's box is taken before
  // scaling and later joined with the box after scaling, so both the old and new areas are
  // redrawn.
  Rectangle u = showGrid?
	  new Rectangle(0, 0, this.getWidth(), this.getHeight()) :
	  computeBoundingBox();
  for(Node n : nodeList) {
    try{
      n.scale(r,zoomText);
    } catch(Exception e) {
      // Only the first node failure is reported, and the remaining nodes are still scaled.
      if(!error) new GarverenGUIError(e);
      error = true;
    }
  }
  for(Link l : linkList) l.scale(r);
  // Grid cell sizes get the same ratio, so the grid keeps pace with the nodes.
  gridWidth *= r;
  gridHeight *= r;
  this.scaleFactor = scale;  // The actual scaleFactor is retained as a product of scalings
  try {
    // The factor is stored as a whole percentage: 1.5 gives "150", and 1.234 is truncated to
    // "123".
    getHome().setAttribute("HR_Zoom_ZoomFactor", String.valueOf((int)(100*this.scaleFactor)));
  } catch(Exception eh) { new GarverenGUIError(eh); }
  // With a visible grid the whole panel is repainted.
  if(!showGrid) u.add(computeBoundingBox());
  repaintRectangle(u);
  // Every zoom marks the panel as having unsaved changes, even when the factor did not change.
  containsUnsavedChanges(true);
}
/*************************************************************/

}
