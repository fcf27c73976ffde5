package COM.garveren.HGUI;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.AbstractList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;
import javax.swing.JDesktopPane;

public class NetworkPanel extends JDesktopPane implements MouseListener, MouseMotionListener, 
MouseWheelListener {
  
  public static abstract class SelectionListener {
    public abstract void selectionChanged(SelectionEvent selectionEvent);
  }

  public static class SelectionEvent {

    public static final int SELECTION_TYPE_CLEARED = 0;

    public static final int SELECTION_TYPE_NODE_ADDED = 1;

    public static final int SELECTION_TYPE_NODE_REMOVED = 2;

    /**
     * The source is null for SELECTION_TYPE_CLEARED events.
     */
    Node source;
    int selectionType;

    public SelectionEvent(Node source, int selectionType) {
      this.source = source;
      this.selectionType = selectionType;
    }

    public Node getSource() {
      return source;
    }

    public int getType() {
      return selectionType;
    }

  }

  protected GarverenNetworkFrame projectFrame = null;
  protected NetworkModel home = null;
  private boolean inEditMode = true;
  private int special_mode = 0; 

  public class ListOfNodes extends LinkedList<Node> {

    /** Selects all nodes in the list. */
    public void selectAll() {
      // Confirmation is asked only in edit mode with table display on; declining leaves the
      // current selection untouched.
      if (inEditMode && showTables && !confirmNodeSelection(size(), (selectedNodes.size() > 0))) {
        return;
      }
      selectedNodes.clear();
      selectedNodes.addAll(this);
      reComputeLinks();
      repaint();
    }

    /** Passively selects all nodes in the list. */
    public void passiveSelectAll() {
      if (inEditMode && showTables &&  !confirmNodeSelection(size(), (selectedNodes.size() > 0))) {
        return;
      }
      selectedNodes.clear();
      selectedNodes.passiveAddAll(this);
      reComputeLinks();
      repaint();
    }

    /**
     * Order is ignored: the lists are equal when their sizes match and every element of o occurs
     * in this list.
     */
    public boolean equals(Object o) {
      if (!(o instanceof ListOfNodes)) {
        return false;
      }
      if (((ListOfNodes) o).size() != size()) {
        return false;
      }
      Iterator it = ((ListOfNodes) o).iterator();
      while (it.hasNext()) {
        Object next = it.next();
        if (!contains(next)) {
          return false;
        }
      }
      return true;
    }
  }

  public ListOfNodes nodeList = new ListOfNodes();

  /** Contains all nodes being selected */
  protected ListOfSelectedNodes selectedNodes = new ListOfSelectedNodes();

  /** Contains all nodes being cut or copied to the information clipboard */
  private static LinkedList<Node> nodeBuffer = new LinkedList<Node>();

  /** Contains all links being cut or copied to the information clipboard */
  private static LinkedList<Link> linkBuffer = new LinkedList<Link>();

  /** Contains all links */
  protected LinkedList<Link> linkList = new LinkedList<Link>();

  /** Contains all links being selected */
  protected LinkedList<Link> selectedLinks = new LinkedList<Link>();

  /** true if the "snap to grid" option is enabled; false otherwise */
  protected boolean snapToGrid;

  /** true if the "show grid" option is enabled; false otherwise */
  protected boolean showGrid;

  /** true if the "show table contents" option is enabled; false otherwise */
  private boolean showTables = false;

  /** Default cursor */
  protected Cursor defaultCursor;

  /** Hourglass cursor */
  protected Cursor hourglassCursor;

  private boolean scrollToSelected = false;

  private Dimension graphicsDimension = new Dimension();

  /** Returns the node of this panel's network that corresponds to the given API node,
   * or null if there is none. */
  public COM.garveren.HAPI.Node getNetworkPanelNodeFor(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
    // A node already in this network is returned as is. A node without a home class takes the last
    // entry of its source list, and that entry is returned only if it belongs to this network.
    if (node.getHome() == home) {
      return node;
    }
    if (node.getHomeClass() == null) {
      NodeList sourceList = node.getSource();
      if (sourceList.size() > 0) {
        COM.garveren.HAPI.Node sourceNode = sourceList.get(sourceList.size() - 1);
        if (sourceNode.getHomeClass() == home) {
          return sourceNode;
        }
      }
    }
    return null;
  }

  protected void setMarkovBlanketMode() {
    // This requires special_mode 1 with any selection, or exactly one selected node; only the
    // first selected node is used.
    if ((special_mode == 1 && selectedNodes.size() > 0) || selectedNodes.size()==1) {
      // setNormalMode runs before special_mode is set to 3, so that value is not overwritten.
      setNormalMode();
      special_mode = 3;
      try {
        Node first = selectedNodes.get(0);
        COM.garveren.HAPI.Node apiNode = first.getAPINode();
        // The set holds the Markov blanket: parents, the node itself, its children and the
        // children's other parents. The HashSet keeps shared parents from being counted twice.
        HashSet<COM.garveren.HAPI.Node> nodes = new HashSet<COM.garveren.HAPI.Node>();

        nodes.addAll(apiNode.getParents());
        nodes.add(apiNode);
        for( COM.garveren.HAPI.Node node : apiNode.getChildren()) {
          nodes.add(node);
          nodes.addAll(node.getParents());
        }

        for (COM.garveren.HAPI.Node n : nodes) {
          // Every API node in the blanket is expected to have a GUI node; a null one ends in the
          // generic catch below.
          Node gui = (Node)n.getGUINode();
          gui.setMarkovBlanketMode(true);
        }
        repaint();
      }
      catch (ExceptionGarveren e) {
        new GarverenGUIError(e);
      }
      catch (Exception e) {
        new GarverenGUIError(e);
      }
    }
  }

  /** Called when a KeyEvent occurs
   * @param e The KeyEvent being generated */
  protected void receiveKeyEvent(KeyEvent e) {

    // Check if zoom down event.
    int key = e.getKeyCode();
    if (key == KeyEvent.VK_DOWN || key == KeyEvent.VK_NUMPAD2) {
      if (e.isShiftDown()) {
        // Down scales by 0.9 and Up by 1/0.9, so one step each way returns to the start: 1.0 ->
        // 0.9 -> 1.0. The status value is truncated, so 0.81 shows as 81%.
        double rc = scaleMonitors(0.9);
        // A zero result prints nothing; only a negative result reports the scale range error.
        if (rc > 0.0) {
          writeStatus(GarverenGUIConstants.get("str_monitors_scaled_to_") + (int) (100.0 * rc) + "%");
        } else if (rc < 0.0) {
          writeStatus("Unable to scale monitor (1 <= scale factor <= 10000)");
        }
      } else if (e.isControlDown()) {
        double factor = zoom(0.9);
        if (factor > 0.0) {
          writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + (int) (100.0 * factor) + "%");
        } else {
          writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
        }
      }
    }

    // Check if zoom up event.
    if (key == KeyEvent.VK_UP || key == KeyEvent.VK_NUMPAD8) {
      if (e.isShiftDown()) {
        double rc = scaleMonitors(1 / 0.9);
        if (rc > 0.0) {
          writeStatus(GarverenGUIConstants.get("str_monitors_scaled_to_") + (int) (100.0 * rc) + "%");
        } else if (rc < 0.0) {
          writeStatus("Unable to scale monitor (1 <= scale factor <= 10000)");
        }
      } else if (e.isControlDown()) {
        double factor = zoom(1 / 0.9);
        if (factor > 0.0) {
          writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + (int) (100.0 * factor) + "%");
        } else {
          writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
        }
      }
    }

    switch (key) {

      /* Reset scaling. */
    case KeyEvent.VK_HOME:
      double factor = 0.0;
      if (e.isControlDown()) {
        factor = 1.0;
        setScaleFactor(factor);
      }
      if (e.isShiftDown()) {
        // With both Control and Shift held, the fit factor is applied second and wins. A factor of
        // 0 means neither key was held, and no status is written.
        factor = ZoomingPane.computeFitFactor(this);
        setScaleFactor(factor);
      }
      if (factor > 0.0) {
        writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_") + (int) Math.rint(100.0 * factor) + "%");
      }
      break;

      /* Zoom to selected stuff. */
    case KeyEvent.VK_END:
      if (e.isShiftDown()) {
        factor = ZoomingPane.computeSelectedFitZoom(this);
        // The selected-fit zoom is a percentage, so 150 becomes a scale factor of 1.5.
        setScaleFactor(factor / 100.0);
        scrollToSelected();
        writeStatus(GarverenGUIConstants.get("str_zoomed_to_selected_nodes"));
      }
      break;

      /* , -- Snap to grid. */
    case KeyEvent.VK_COMMA:
      if (e.isControlDown()) {
        String s;
        snapToGrid(!snapToGrid());
        if (snapToGrid()) {
          s = GarverenGUIConstants.get("str_on");
        } else {
          s = GarverenGUIConstants.get("str_off");
        }
        writeStatus(GarverenGUIConstants.get("str_snap_to_grid_") + s);
      }
      // Control, Shift and Alt are tested independently, so a combined chord performs every
      // matching action.
      if (e.isShiftDown())
        if (snapSelectedNodesToGrid()) {
          writeStatus(GarverenGUIConstants.get("str_selected_nodes_snapped_to_grid"));
        }
      if (e.isAltDown())
        if (snapMonitorsToNodes()) {
          writeStatus(GarverenGUIConstants.get("str_monitors_snapped_to_selected_nodes"));
        }
      break;

    case KeyEvent.VK_PERIOD:
      if (e.isControlDown()) {
        showGrid(!showGrid());
        String s;
        if (showGrid()) {
          s = GarverenGUIConstants.get("str_on");
        } else {
          s = GarverenGUIConstants.get("str_off");
        }
        writeStatus(GarverenGUIConstants.get("str_grid_") + s);
      }
      break;

      /* f -- Flip all nodes in the network. */
    case KeyEvent.VK_F:
      if (e.isControlDown() && e.isShiftDown()) {
        try {
          GarverenNetworkFrame.flipNet(home);
          // Node positions are reread from the API nodes because flipping changes them there.
          rereadNodePositions();
        } catch (ExceptionGarveren eh) {
          new GarverenGUIError(eh);
        }
        repaint();
      }
      break;
    }
  }

  /** Should be called every time when a settings file has been imported to
   * synchronize the NetworkPanel with the new node positions and appearance. */
  protected void settingsImported() throws ExceptionGarveren {
    rereadNodePositions();
    readAttributes();
    // The whole graphics area is repainted, since attributes may change anywhere.
    repaintRectangle(new Rectangle(0, 0, graphicsDimension.width, graphicsDimension.height), new Point(0, 0));
  }

  /** Forces each node in the node panel to re-read its position from the
   * corresponding API node. */
  protected void rereadNodePositions() throws ExceptionGarveren {
    Iterator<Node> it = nodeList.iterator();
    while (it.hasNext()) {
      Node node = it.next();
      // Hosted nodes keep their place relative to their host; links are relocated once all nodes
      // have moved.
      if (node.host != null) {
        continue; // Do not reposition hosted nodes.
      }
      node.rereadPosition();
    }
    relocateLinks();
  }

  /** Should be called to update the bounding box of a node if it has been resized.
   * @param n The node being resized */
  protected void nodeChangedSize(Node n) {
    Rectangle bbox = n.getBoundingBox(false);
    Iterator<Link> it = linkList.iterator();
    while (it.hasNext()) {
      Link l = it.next();
      if (l.parent == n ||
          l.child == n ||
          ((l.parent != null) && (l.parent.host == n)) ||
          ((l.child != null) && (l.child.host == n))) {
        // The link's box is added before and after computePoints, so both its old and new areas
        // are repainted. Links attached to nodes hosted in n are included because they move with
        // n.
        bbox.add(l.getBoundingBox());
        l.computePoints();
        bbox.add(l.getBoundingBox());
      }
    }
    repaint(bbox);
  }

  /** Removes from the node and link buffers all instance nodes whose class is the
   * given class, and all links connected to such an instance node.
   * @param nm The instance class currently being deleted */
  protected void removeInstancesFromBuffer(NetworkModel nm)
  throws ExceptionGarveren {
    // The node and link buffers are static and shared by every panel, so instances of a deleted
    // class are purged here before they can be pasted anywhere.
    if (!(nm instanceof COM.garveren.HAPI.Class)) {
      return;
    } // Unless we delete a class from an OOBN, there cannot be illegal objects.

    ListIterator it = nodeBuffer.listIterator();
    while (it.hasNext()) {
      Node temp = (Node) it.next();
      if (temp instanceof InstanceNode && (((InstanceNode) temp).instanceOf == nm)) {
        it.remove();
      }
    }
    it = linkBuffer.listIterator();
    while (it.hasNext()) {
      Link link = (Link) it.next();
      // A buffered link goes if either end is an instance of the deleted class.
      if (link.parent instanceof InstanceNode && (((InstanceNode) link.parent).instanceOf == nm)) {
        it.remove();
      } else if (link.child instanceof InstanceNode && (((InstanceNode) link.child).instanceOf == nm)) {
        it.remove();
      }
    }
  }

  /** Called every time that a domain is being minimized. Removes all links
   * that have been removed from the network.
   * @param d The domain being minimized */
  protected void updateMinimizedDomain(Domain d)
  throws ExceptionGarveren {
    // Class links are pruned against the domain only when this panel shows a class.
    if (getHomeClass() != null) {
      updateLinksFromDomain(d);
    }
    Rectangle updated = null;
    Link link;
    ListIterator it = linkList.listIterator();
    while (it.hasNext()) {
      link = (Link) it.next();
      if (link.hasBeenRemoved()) {
        if (updated == null) {
          // kill(false) returns the area the link covered; the areas are merged so that one
          // repaint covers every removed link.
          updated = link.kill(false);
        } else {
          updated.add(link.kill(false));
        }
        it.remove();
        containsUnsavedChanges(true);
        setContainsUncompiledChanges(true);
      }
    }

    if (updated != null) {
      repaint(updated);
    }
  }

  /** Removes the parents of the nodes in the home class that are not parents of
   * the corresponding nodes in the given domain.
   * @param d The domain being minimized */
  private void updateLinksFromDomain(Domain d)
  throws ExceptionGarveren {
    Iterator it, it2;
    COM.garveren.HAPI.Node n, parent, refNode, outputNode;
    NodeList links = new NodeList(), sourceList;
    Iterator it3;

    // Go through the nodes of the domain.
    it = d.getNodes().iterator();
    while (it.hasNext()) {
      n = (COM.garveren.HAPI.Node) it.next();
      sourceList = n.getSource();
      // The last element of a domain node's source list is the class node it was built from;
      // get(size() - 1) requires that list to be non-empty.
      refNode = (COM.garveren.HAPI.Node) sourceList.get(sourceList.size() - 1);
      if (refNode.getHome() != getHomeClass()) {
        continue; // Not a "reference node". Skip it.
      }
      // we have a node in the right class.
      links.clear();
      it2 = n.getParents().iterator();
      while (it2.hasNext()) { // Assemble the list of parents.
        parent = (COM.garveren.HAPI.Node) it2.next();
        sourceList = parent.getSource();
        outputNode = (COM.garveren.HAPI.Node) sourceList.get(sourceList.size() - 1);
        // A parent whose source lies in another class sits inside an instance. The second-to-last
        // source entry is that instance node, and getOutput maps the parent to the output node
        // seen in this class.
        if (outputNode.getHomeClass() != getHomeClass()) {
          outputNode = ((COM.garveren.HAPI.InstanceNode) sourceList.get(sourceList.size() - 2)).getOutput(outputNode);
        }
        links.add(outputNode);
      }
      // OK. We now have a list of links in this class. Check them.
      it3 = refNode.getParents().iterator();
      while (it3.hasNext()) {
        COM.garveren.HAPI.Node classParent = (COM.garveren.HAPI.Node) it3.next();
        // A parent of the class node that has no counterpart among the domain node's parents was
        // dropped by minimization, so it is removed from the class as well.
        if (!links.contains(classParent)) {
          // Parent not present in the domain - remove it!
          refNode.removeParent(classParent);
        }
      }
    }
  }

  /** After ungrouping or pasting a selection one or more monitored nodes, the new API nodes are stored in a
   * tree, however the graphical nodes are in buffer only. Hence a call to this method has to be made
   * to move the graphical nodes out of the buffer and into the correct domain. This method also
   * ensures that the correct links are being created.
   * @param buffer a LinkedList containing objects of type Link.
   * @param parentNode the graphical super node in which the selection being unpacked was contained */
  public void updateAbsorbedNodeLinks(LinkedList buffer, Node parentNode) throws ExceptionGarveren {
    updateAbsorbedNodeLinks(buffer, parentNode, true);
  }

  /** @param repaint true if the old links of parentNode are to be removed */
  protected void updateAbsorbedNodeLinks(LinkedList buffer, Node parentNode,
      boolean repaint) throws ExceptionGarveren {

    Link tmpLink;

    containsUnsavedChanges(true);
    setContainsUncompiledChanges(true);
    Rectangle rectangle = null;

    ListIterator it = buffer.listIterator();
    while (it.hasNext()) { // Activate all links being imported.
      tmpLink = (Link) it.next();
      // The contains check keeps a link that is already present from being added twice.
      if (!linkList.contains(tmpLink)) // This check is needed to avoid
      {
        linkList.add(tmpLink); // adding the same link twice.
      }
      // Tables at both ends are disposed and rebuilt because the parent sets have changed.
      tmpLink.child.disposeTable();
      tmpLink.child.updateTable(showTables);
      tmpLink.parent.disposeTable();
      tmpLink.parent.updateTable(showTables);
      if (rectangle == null) {
        rectangle = tmpLink.getBoundingBox();
      } else {
        rectangle.add(tmpLink.getBoundingBox());
      }
    }

    if (repaint) {
      // Old links of parentNode are killed only when repaint is true; parentNode is not used
      // otherwise.
      it = parentNode.getAllLinks().listIterator();
      while (it.hasNext()) { // Delete all OLD links in the monitored node.
        tmpLink = (Link) it.next();
        linkList.remove(tmpLink);
        if (rectangle == null) {
          rectangle = tmpLink.kill();
        } else {
          rectangle.add(tmpLink.kill());
        }
      }
    }
    repaintRectangle(rectangle);
  }

  /** Sets the <code>alreadyCheckedForOOBNTrouble</code> instance variable to
   * the given value. */
  protected void setAlreadyCheckedForOOBNTrouble(boolean alreadyCheckedForOOBNTrouble) {
    this.alreadyCheckedForOOBNTrouble = alreadyCheckedForOOBNTrouble;
  }

  private boolean alreadyCheckedForOOBNTrouble = false;

  /** Determines whether the network has an HR_Instantiated_in attribute with empty or
   * illegal field and displays a TroublePanel with the list of illegal class names, if any
   * exist.
   * @return true if the user chose to abort the operation
   */
  protected boolean checkForOOBNTrouble()
  throws ExceptionGarveren {
    // This check is skipped once the flag is set, or when OOBN warnings are switched off in the
    // preferences.
    if (alreadyCheckedForOOBNTrouble || !Garveren.mainFrame.preferences.display_oobn_warnings) {
      return false;
    }

    String s = getHome().getAttribute("HR_Instantiated_in");
    if (s == null || s.length() == 0) {
      return false;
    }

    StringTokenizer st = new StringTokenizer(s, ",");
    LinkedList<String> illegalList = new LinkedList<String>(); // List of illegal class names
    LinkedList<String> legalList = new LinkedList<String>(); // List of legal class names
    while (st.hasMoreTokens()) {
      String no = st.nextToken().trim(); // Check the name of every class.
      // Tokens shorter than 2 cannot hold a quoted name; they are skipped and so vanish from the
      // rewritten attribute.
      if (no.length() < 2) {
        continue; // not a string name - forget it.
      }
      // The first and last characters, the quotes, are stripped: "Foo" gives Foo.
      no = no.substring(1, no.length() - 1);
      if ((getHomeClass().getClassCollection().getClassByName(no)) == null) {
        illegalList.add(no);
      } else {
        legalList.add(no);
      }
    }
    boolean rc = false; // result of a dialog
    if (illegalList.size() > 0) { // there were illegal class names
      TroublePanel tp = new TroublePanel(illegalList);
      tp.setVisible(true);
      if (tp.abortOperation()) {
        rc = true;
      }
    }

    // Update the entire HR_Instantiated_in attribute.
    String newAttribute = "";
    Iterator it = legalList.iterator();
    while (it.hasNext()) {
      newAttribute += "\"" + (String) it.next() + "\", ";
    }
    it = illegalList.iterator();
    while (it.hasNext()) {
      newAttribute += "\"" + (String) it.next() + "\", ";
    }
    if (newAttribute.length() > 0) {
      newAttribute = newAttribute.substring(0, newAttribute.length() - 2);
    }
    if (newAttribute.length() == 0) {
      newAttribute = null;
    }
    getHome().setAttribute("HR_Instantiated_in", newAttribute);

    return rc;
  }

  protected void changeLink(Link dum, Node newParent) {
    Node child = dum.getChild();
    Node oldParent = dum.getParent();
    try {
      // The API parent is switched first; the GUI link is replaced only if that succeeds, and the
      // new link becomes the only selected one.
      child.getAPINode().switchParent(oldParent.getAPINode(), newParent.getAPINode());
      linkList.remove(dum);
      dum = new Link(newParent, child, getScaleFactor());
      linkList.add(dum);
      deselectLinks();
      dum.select();
      selectedLinks.add(dum);
      child.updateTable();
      containsUnsavedChanges(true);
      updateButtonAndMenuStates();
      repaint();
    } catch (ExceptionGarveren e) {
      new GarverenGUIError(e);
    }
  }

  /** Recreates all CDVT links from the HR_CDVT_parent attributes of the nodes. */
  public void respawnCDVT() {
    try {
      // All CDVT links are dropped before being rebuilt, so repeated calls do not duplicate them.
      ListIterator it = linkList.listIterator();
      while (it.hasNext()) {
        if (it.next() instanceof CDVTLink) {
          it.remove();
        }
      }
      Iterator<Node> nodeIt = nodeList.iterator();
      while (nodeIt.hasNext()) {
        Node node = nodeIt.next();
        String parentName = node.getAPINode().getAttribute("HR_CDVT_parent");
        if (parentName != null) {
          linkList.add(new CDVTLink(getNode(parentName), node));
        }
      }
    } catch (ExceptionGarveren e) {
      new GarverenGUIError(e);
    }
  }

  /** Returns true if this panel contains a CDVT link. */
  public boolean hasCDVT() {
    Iterator<Link> it = linkList.iterator();
    while (it.hasNext()) {
      if (it.next() instanceof CDVTLink) {
        return true;
      }
    }
    return false;
  }

  /** Searches this network and the networks of its instance nodes for CDVT links. */
  public boolean recursiveCDVT() {
    // Check the present network.
    if (hasCDVT()) {
      return true;
    }

    // Check subnetworks.
    Iterator it = getInstanceNodes().iterator();
    while (it.hasNext()) {
      InstanceNode in = (InstanceNode)it.next();
      // Instance classes without a panel are skipped.
      NetworkPanel tmpNetworkPanel = GarverenGUIFrame.getNetworkPanel(in.instanceOf);
      if (tmpNetworkPanel != null && tmpNetworkPanel.recursiveCDVT()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Adds a SelectionListener to this NetworkPanel.
   * @param listener the listener to add
   */
  public void addSelectionListener(SelectionListener listener) {
    // The listener list is created on the first registration. The same listener may be added twice
    // and is then called twice.
    if (selectionListeners == null) {
      selectionListeners = new LinkedList<SelectionListener>();
    }
    selectionListeners.add(listener);
  }

  /**
   * Removes a SelectionListener from this NetworkPanel. The method has no
   * effect if listener is not registered.
   * @param listener the listener to remove
   */
  public void removeSelectionListener(SelectionListener listener) {
    if (selectionListeners != null) {
      selectionListeners.remove(listener);
    }
  }

  LinkedList<SelectionListener> selectionListeners = null;

  /**
   * Called whenever the selection is changed
   * @param event the event passed to the listeners
   */
  private void fireSelectionChanged(SelectionEvent event) {
    if (selectionListeners != null) {
      // Listeners are called in registration order. A listener must not add or remove listeners
      // from selectionChanged, because the LinkedList iterator would throw
      // ConcurrentModificationException.
      Iterator<SelectionListener> it = selectionListeners.iterator();
      while (it.hasNext()) {
        SelectionListener listener = it.next();
        listener.selectionChanged(event);
      }
    }
  }

  /** A LinkedList used to store selected nodes. Adding or removing nodes also
   * selects or deselects them and notifies the selection listeners. */
  public class ListOfSelectedNodes extends LinkedList<Node> {

    /** Adds a node to the list and selects it.
     * @param n The node to be added. */
    public boolean add(Node n) {
      return add(n,Garveren.mainFrame.preferences.node_table_connection_mode == 0);
    }

    public boolean add(Node n, boolean connected) {
      // The node is taken out of nodeList and appended at its end, so every newly selected node
      // moves to the back of nodeList; remove below moves a deselected node to the front instead.
      // A null node is rejected only after this removal, and nothing is selected or fired for it.
      nodeList.remove(n);
      if (n == null) {
        return false;
      }
      nodeList.addLast(n);
      try {
        n.select(connected);
        fireSelectionChanged(new SelectionEvent(n, SelectionEvent.SELECTION_TYPE_NODE_ADDED));
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      // This runs before super.add, so size() still excludes n: n becomes resizable only when it
      // is the first selected node, and adding a second node turns resizing off for all of them.
      updateResizingAllowed(n);

      boolean res = super.add(n);
      if (projectFrame != null) {
        projectFrame.showInitialTableTip();
      }
      return res;
    }

    /**
     * This overloads LinkedList.remove(Object), so a call with an argument typed as Object removes
     * the element without deselecting it or notifying listeners.
     */
    public boolean remove(Node n) {
      nodeList.remove(n);
      if (n == null) {
        return false;
      }
      nodeList.addFirst(n);
      n.deselect();
      removeBorderOnMonitorOnDeselect(n);
      fireSelectionChanged(new SelectionEvent(n, SelectionEvent.SELECTION_TYPE_NODE_REMOVED));

      boolean res = super.remove(n);

      // Check if there is just one node selection.
      if (size() == 1) {
        Node node = (Node) get(0);
        node.setResizeAllowed(projectFrame == null ? false : !projectFrame.runMode);
      }

      return res;
    }

    /** Inserts all nodes in the given list into the ListOfSelectedNodes.
     * @param c The list of nodes to be inserted. */
    public boolean addAll(AbstractList<Node> c) {
      boolean res;

      // The hourglass is shown only outside edit mode and only for networks of more than 100
      // nodes.
      boolean hourglass = (!inEditMode && nodeList.size() > 100);
      if (hourglass) {
        setCursor(hourglassCursor);
      }
      try {
        Node node;
        Iterator<Node> it = c.iterator();
        while (it.hasNext()) {
          node = it.next();

          // Temporal clones are neither selected nor announced, but super.addAll(c) below still
          // puts them in the list.
          if (node.isTemporalClone()) {
            continue;
          }
          node.select(Garveren.mainFrame.preferences.node_table_connection_mode == 0);
          fireSelectionChanged(new SelectionEvent(node, SelectionEvent.SELECTION_TYPE_NODE_ADDED));
          // size() is still the size before this batch, so resizing is allowed only when exactly
          // one node is added to an empty selection outside run mode.
          node.setResizeAllowed((c.size() == 1) && (size() == 0) &&
              ((projectFrame == null) ? false : !projectFrame.runMode));
        }
      } catch (Exception e) {
        new GarverenGUIError(e);
      }
      if (hourglass) {
        setCursor(defaultCursor);
      }

      res = super.addAll(c);
      if (projectFrame != null) {
        projectFrame.showInitialTableTip();
      }
      reComputeLinks();
      return res;
    }

    /** Passively inserts all nodes in the given list into the ListOfSelectedNodes.
     * @param c The list of nodes to be inserted. */
    public boolean passiveAddAll(Collection<Node> c) {

      boolean hourglass = (!inEditMode && nodeList.size() > 100);
      if (hourglass) {
        setCursor(hourglassCursor);
      }
      Node node;
      Iterator<Node> it = c.iterator();
      while (it.hasNext()) {
        node = it.next();
        node.passiveSelect();
        fireSelectionChanged(new SelectionEvent(node, SelectionEvent.SELECTION_TYPE_NODE_ADDED));
        node.setResizeAllowed((c.size() == 1) && (size() == 0) &&
            ((projectFrame == null) ? false : !projectFrame.runMode));
      }
      if (hourglass) {
        setCursor(defaultCursor);
      }

      reComputeLinks();
      return super.addAll(c);
    }

    /** Empties the list of selected nodes. */
    public void clear() {

      boolean hourglass = (!inEditMode && nodeList.size() > 100);
      if (hourglass) {
        setCursor(hourglassCursor);
      }

      Iterator<Node> it = iterator();
      while (it.hasNext()) {
        Node n = it.next();
        n.deselect();
        removeBorderOnMonitorOnDeselect(n);
      }
      if (hourglass) {
        setCursor(defaultCursor);
      }
      fireSelectionChanged(new SelectionEvent(null, SelectionEvent.SELECTION_TYPE_CLEARED));

      reComputeLinks();
      super.clear();
    }

    /** Passively empties the list of selected nodes. */
    public void passiveClear() {

      boolean hourglass = (!inEditMode && nodeList.size() > 100);
      if (hourglass) {
        setCursor(hourglassCursor);
      }

      Iterator<Node> it = iterator();
      while (it.hasNext()) {
        Node n = it.next();
        n.passiveDeselect();
        removeBorderOnMonitorOnDeselect(n);
      }
      if (hourglass) {
        setCursor(defaultCursor);
      }
      fireSelectionChanged(new SelectionEvent(null, SelectionEvent.SELECTION_TYPE_CLEARED));

      reComputeLinks();
      super.clear();
    }

    /** Allows resizing of the given node and of the already selected nodes only
     * if no node is selected yet and the ProjectFrame is not in run mode. */
    private void updateResizingAllowed(Node n) {
      boolean yes = ((size() == 0) && (projectFrame != null) && !projectFrame.runMode);
      Iterator it = iterator();
      while (it.hasNext()) {
        ((Node) it.next()).setResizeAllowed(yes);
      }
      if (n != null) {
        n.setResizeAllowed(yes);
      }
    }

  }
}
