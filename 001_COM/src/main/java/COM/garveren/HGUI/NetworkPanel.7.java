package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionCyclicFunctionalDependency;
import COM.garveren.HAPI.ExceptionCyclicNetwork;
import COM.garveren.HAPI.ExceptionFunctionalDependency;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionMemory;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.NetworkModel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Desktop pane that draws one network and handles its mouse gestures. The panel keeps its GUI
 * lists of nodes, links, text labels and images alongside the model in home.
 */
public class NetworkPanel extends JDesktopPane implements MouseListener, MouseMotionListener, MouseWheelListener {

  /** Reference to the parent {@link GarverenGUIFrame}. */ 
  protected GarverenGUIFrame guiFrame = null;
  /** Reference to the parent {@link GarverenNetworkFrame}. */ 
  protected GarverenNetworkFrame projectFrame = null;
  /** The {@link NetworkModel} that the GUI frame is currently representing. */
  protected NetworkModel home = null;
  /**
   * When false, deleteSelectedObjects, deleteSelectedLinks and the node removal step do nothing.
   */
  private boolean inEditMode = true;
  /** 
   * {@link ListOfNodes} responsible for book keeping of the nodes added to the GUI in a given network.
   */
  public ListOfNodes nodeList = new ListOfNodes();
  /** {@link List} of {@link Node}s that are currently considered "selected", i.e. visually marked. */
  protected ListOfSelectedNodes selectedNodes = new ListOfSelectedNodes();

  // TextLabels
  /** {@link List} containing the {@link TextLabel}s created on this panel. */
  private List<TextLabel> textLabels = new ArrayList<>();
  /** {@link List} of {@link TextLabel}s that are currently considered "selected", i.e. visually marked. */
  private List<TextLabel> selectedTextLabels = new ArrayList<>();

  // Images
  /** {@link List} of {@link BufferedImageComponent} placed on the panel. */
  private List<BufferedImageComponent> imageComponents = new ArrayList<>();
  /** {@link List} of {@link BufferedImageComponent}s that are currently selected. */
  public List<BufferedImageComponent> selectedImageComponents = new ArrayList<>();

  /** Secret {@link LinkedList} of instance member nodes, normally hidden. */
  protected LinkedList<Node> secretListOfInstanceMembers = new LinkedList<>();
  /** Toggle whether visible monitors should be included in bounding box computation. */
  private boolean includeMonitors = false;
  /** Buffer for storing nodes for copy-pasting. */
  private static LinkedList<Node> nodeBuffer = new LinkedList<>();
  /** Buffer for links used in copy-pasting. */
  private static LinkedList<Link> linkBuffer = new LinkedList<>();
  /**
   * Static like the two buffers, so the clipboard is shared by all panels. It is true only when
   * the last node deletion that reached the removal step was a cut.
   */
  private static boolean bufferedNodesAreCut; 
  /** 
   * {@link LinkedList} of {@link Link} managed by the GUI in a given network.
   */
  protected LinkedList<Link> linkList = new LinkedList<>();
  /** {@link List} of {@link Link}s that are currently considered "selected", i.e. visually marked. */
  protected LinkedList<Link> selectedLinks = new LinkedList<>();
  /**
   * {@link List} of ghost {@link Node}s, each a clone of a selected node, that are moved during a drag gesture.
   */
  protected LinkedList<Node> ghostNodes = new LinkedList<>();
  /** {@link List} of ghost {@link Link}s that are currently visualized by linking or drag gestures. */
  protected LinkedList<Link> ghostLinks = new LinkedList<>();

// Variables shared between link and drag gesture

  /** Node from which a link is being dragged. */
  protected Node sourceNode;
  /**
   * <i>mousePressedAt</i> is the {@link Point} where the mouse was pressed down.
   */
  protected Point mousePressedAt = new Point();   
  /**
   * Passed to every link created by createLink.
   */
  protected double scaleFactor = 1; 

  /**
   * Passed to updateTable on the target node after a plain link is created.
   */
  private boolean showTables = false; // toggle show node table gestures
  /**
   * True only while deleteSelectedObjects runs.
   */
  protected boolean deleteInProgress = false; // panel is in the middle of deletion

  /**
   * Exception used internally to signal that two nodes to be linked are inconsistent.
   */
  private class ExceptionInconsistentNodes extends Exception {
  };

  /**
   * Toggles the selection of all images intersecting the region spanned by {@link #mousePressedAt} and the given point.
   */
  private void selectOrDeselectImagesInRegion(Point endPoint) {
    int startX, startY, startWidth, startHeight;

    // Example: pressed at (100,80) and released at (40,120) gives width 60, height 40 and top-left
    // corner (40,80).
    startX = mousePressedAt.x;
    startY = mousePressedAt.y;
    // Compute a positive width, as coordinates may be given counter to normal (right to left)
    // and similarly a positive height (top to bottom)
    startWidth = (int) Math.abs(startX - endPoint.x);
    startHeight = (int) Math.abs(startY - endPoint.y);
    // Now compute the actual (upper left) top point
    startX = (int) Math.min(startX, endPoint.x);
    startY = (int) Math.min(startY, endPoint.y);
    
    try {
      List<BufferedImageComponent> imagesToBeRemoved = new ArrayList<>(), imagesToBeAdded = new ArrayList<>();

      // Each intersecting image flips its selection state, so dragging twice over the same image
      // deselects it. The border always follows the active flag.
      for (BufferedImageComponent bic : imageComponents) {
        assert bic != null
            : "a bufferedImageComponent from the " + "NetworkPanel.textLabels collection is null, this should not happen";
        if (new Rectangle(bic.getX(), bic.getY(), bic.getWidth(), bic.getHeight()).intersects(startX, startY, startWidth,
            startHeight)) {
          if (bic.active) {
            imagesToBeRemoved.add(bic);
            bic.active = false;
            bic.enableBorder(false);
          } else {
            imagesToBeAdded.add(bic);
            bic.active = true;
            bic.enableBorder(true);
          }
        }
      }
      // Exceptions are logged, so a failure leaves the selection partly updated.
      selectedImageComponents.removeAll(imagesToBeRemoved);
      selectedImageComponents.addAll(imagesToBeAdded);
    } catch (Exception e) {
      d.log(e);
    }
  }

  /**
   * <i>Relocates</i> selected nodes to the positions of their ghost nodes.
   * Invokes relocation of nodes, monitors, and links.
   * @return Collective bounding box before and after placement of nodes.
   */
  private Rectangle relocateSelectedNodes() {
    int breakOnException = 0;
    String nodeList = "";

    // The box is taken before and after the move, and the union is returned so that both the old
    // and the new positions get repainted.
    Rectangle repaintArea = computeBoundingBoxForSelectedNodes();
    if (ghostLinks.size() > 0) {
      repaintArea.add(computeBoundingBoxForSelectedLinks());
    }

    // Each ghost refers to its real node through cloneOf, and the real node is moved to the
    // ghost's center.
    for (Node ghost : ghostNodes) {
      try {
        Node n = ghost.cloneOf;
        n.moveTo(ghost.center.x, ghost.center.y);
        // An attached monitor is centred on the new node center. Example: center (200,150) with an
        // 80x40 monitor puts its corner at (160,130). A monitor container, if present, is moved
        // instead of the monitor.
        if (! n.nodeView && n.monitor != null && (! n.detachedMonitor)) {
          if (n.monitorContainer.isEmpty()) {
            n.setMonitorLocation(new Point((int) ghost.center.x - n.monitor.getWidth() / 2,
                                              (int) ghost.center.y - n.monitor.getHeight() / 2));
          }
          else {
            if (! n.detachedMonitor) {
              // Move the monitor container along with the node
              n.monitorContainer.get().setLocation(
                      new Point((int) ghost.center.x - n.monitorContainer.get().getWidth() / 2,
                                    (int) ghost.center.y - n.monitorContainer.get().getHeight() / 2));
            }
          }
        }
        n.storePosition();
        nodeList += " " + n.getName();
      } catch (Exception e) {
        if (breakOnException == 0) {
          new GarverenGUIError(e);
        }
        breakOnException = 0;
      }
    }

    // Links are recomputed only after every node has moved, so both ends of a link between two
    // selected nodes are at their new places.
    relocateLinksForSelectedNodes();
    // Union previous and new bounding box
    repaintArea.add(computeBoundingBoxForSelectedNodes());
    if (ghostLinks.size() > 0) {
      repaintArea.add(computeBoundingBoxForSelectedLinks());
    }
    // The ghosts are dropped here so the next drag starts with empty ghost lists.
    ghostNodes.clear();
    ghostLinks.clear();
    containsUnsavedChanges(true);
    // The count comes from the selection, not the ghosts. The names come from the ghosts that
    // moved without error.
    int nofnodes = selectedNodes.size();
    if (nofnodes == 1) {
      writeStatus(GarverenGUIConstants.get("str_node") + nodeList + GarverenGUIConstants.get("str__relocated"));
    } else {
      writeStatus(nofnodes + GarverenGUIConstants.get("str__nodes") + nodeList + GarverenGUIConstants.get("str__relocated"));
    }
    return repaintArea;
  }

  /**
   * Invokes {@link Link#computePoints()} on each link attached to a node in selection. 
   * Used for placement of links when performing relocation (drag gesture).
   */
  private void relocateLinksForSelectedNodes() {
      for (Link link : linkList) {
        // The host checks also catch links to interface nodes of a moved instance node.
        if (selectedNodes.contains(link.parent) || selectedNodes.contains(link.parent.host)
                || selectedNodes.contains(link.child.host) || selectedNodes.contains(link.child)) {
          link.computePoints();
        }
      }
      // Ghost links hand their points back to the real links they clone.
      for (Link ghostLink : ghostLinks) {
        ghostLink.cloneOf.setPoints(ghostLink);
      }
  }

  /**
   * Updates all link points in the <i>complete</i> {@link #linkList} collection by invoking 
   * {@link Link#computePoints()}.
   */
  protected void relocateLinks() {
    for (Link link : linkList) {
      link.computePoints();
    }
  }

  protected Rectangle getBoundingBoxForSelectedNodes() {
    return computeBoundingBoxForSelectedNodes();
  }

  /**
   * A block of calculated points within which all selected nodes fall, including the nodes at the other end of
   * links that connect to exactly one selected node.
   * @return The collective bounding box of all selected nodes and their linked neighbours.
   */
  private Rectangle computeBoundingBoxForSelectedNodes() {
    // An empty selection yields an empty rectangle at the origin.
    if (selectedNodes.size() == 0) {
      return new Rectangle();
    }
    Rectangle selectedNodesBoundingBox = null;

    // nodes
    for (Node n : selectedNodes) {
      if (selectedNodesBoundingBox == null) { // set to original size
        selectedNodesBoundingBox = new Rectangle(n.boundingBox);
      } else { // add sizes together
        selectedNodesBoundingBox.add(n.boundingBox);
      }
    }

    // links
    for (Link link : linkList) {
      boolean _parent = selectedNodes.contains(link.parent) || selectedNodes.contains(link.parent.host);
      boolean _child = selectedNodes.contains(link.child) || selectedNodes.contains(link.child.host);
      // A link with only one selected end stretches to an unselected node. That node's box, or its
      // host's box for an instance member, is added so the stretched link is covered.
      if (_parent != _child) { // If only one end of the link is selected
        if (_parent) {
          if (link.child.host == null) { // plain node
            selectedNodesBoundingBox.add(link.child.boundingBox);
          } else { // instance host
            selectedNodesBoundingBox.add(link.child.host.boundingBox);
          }
        } else { // _child is selected
          if (link.parent.host == null) { // plain node
            selectedNodesBoundingBox.add(link.parent.boundingBox);
          } else { // instance host
            selectedNodesBoundingBox.add(link.parent.host.boundingBox);
          }
        }
      }
    }
    return selectedNodesBoundingBox;
  }

  /**
   * This method computes and returns the collective bounding box of all links.
   * @return The collective bounding box of all links.
   */
  private Rectangle computeBoundingBoxForSelectedLinks() {
    // Covers every link in linkList. Returns null when linkList is empty.
    Rectangle selectedLinksBoundingBox = null;
    // links
    for (Link link : linkList) {
      if (selectedLinksBoundingBox == null) { // set to original size
        selectedLinksBoundingBox = link.getBoundingBox();
      } else { // add sizes together
        selectedLinksBoundingBox.add(link.getBoundingBox());
      }
    }
    return selectedLinksBoundingBox;
  }
  
  /**
   * This gives us a block of calculated points within which all nodes, links, text labels and, if enabled,
   * monitors fall.
   * @return a Rectangle containing all nodes, links, text labels and included monitors
   */
  protected Rectangle getBoundingBox() {
      return computeBoundingBox(false, false);
  }
  
  /**
   * This gives us a rectangle which tightly contains all nodes, links, text labels and included monitors.
   * If startAtOrigin is true, the origin is always contained in the rectangle.
   * @param startAtOrigin Defines if the origin should be included
   * @return the tight bounding box
   */
  protected Rectangle getTightBoundingBox(boolean startAtOrigin) {
      return computeBoundingBox(startAtOrigin, true);
  }
  
  /**
   * Computes the bounding box without forcing the origin to be included.
   * @see #getBoundingBox()
   * @return Smallest <i>Rectangle</i> in which all nodes, links, text labels and included monitors are contained.
   */
  Rectangle computeBoundingBox() {
    return computeBoundingBox(false, false);
  }
  /**
   * Compute bounding box for the panel, i.e., a rectangle within which all nodes, monitors, links and text labels
   * are contained.
   * @param startAtOrigin   signals that the rectangle should include the origin.
   * @param includeBounds   passed on to {@link Node#getBoundingBox(boolean)}
   * @return smallest rectangle enclosing all bounds
   */
  private Rectangle computeBoundingBox(boolean startAtOrigin, boolean includeBounds) {
    int leftBorder = 0, upperBorder = 0, rightBorder = 0, lowerBorder = 0;
    if (nodeList.size() == 0) {
      return new Rectangle();
    }
    // unless starting at the origin, the bounds start with the first node
    Rectangle bounds = startAtOrigin ? new Rectangle(leftBorder, upperBorder, rightBorder, lowerBorder)
                                : new Rectangle(nodeList.getFirst().getBoundingBox(includeBounds));
    // add all nodes
    for (Node node : nodeList) {
      bounds.add(node.getBoundingBox(includeBounds));
      // Monitors count only when includeMonitors is set and the monitor is visible.
      if (includeMonitors && node.monitor != null && node.monitor.isVisible()) {
          bounds.add(node.monitor.getBounds());
      }
    }

    for (Link link : linkList) {
      bounds.add(link.getBoundingBox());
    }
    // add all text labels
    for (TextLabel textLabel : textLabels) {
      assert textLabel != null
          : "a textLabel from the " + "NetworkPanel.textLabels collection is null, this should not happen";
      if (textLabel != null) {
        bounds.add(textLabel.getBoundingBox());
      }
    }
    // add monitors of instance members
    if (includeMonitors) {
      for (Node node : secretListOfInstanceMembers) {
        if (node.monitor != null && node.monitor.isVisible()) {
            bounds.add(node.monitor.getBounds());
        }
      }
    }
    return bounds;
  }
  
  /**
   * Creates a ghost link from the source node, or moves the end of the existing one, while dragging.
   * @param pointerPosition current position of the pointer
   * @return <tt>true</tt> if a link is being dragged and <tt>false</tt> otherwise
   */
  protected boolean dragLink(Point pointerPosition) {
    if (sourceNode == null)
        return false;

    // The first call creates the ghost link and later calls only move its end. The method never
    // holds more than one ghost link.
    if (ghostLinks.size() == 0) {
      ghostLinks.add(new Link(sourceNode, pointerPosition));
    } else {
      ghostLinks.getFirst().setEnd(pointerPosition);
    }
    return true;
  }

  /**
   * Create one link from the source node to the node at the given location, replacing the ghost link.
   * @param location point where the link gesture ended
   * @return bounding box of the new link and its end nodes, the ghost link's bounding box if no link was created,
   *         or <code>null</code> if no link was being dragged
   */
  public Rectangle createLink(Point location) throws ExceptionGarveren {
    if (sourceNode == null || ghostLinks.size() < 1) {
      clearStatus();
      return null;
    }
    Link ghostLink = ghostLinks.getFirst();
    // The ghost is removed before any check, so every return path below ends the gesture.
    // Returning the ghost's box lets the caller repaint where it was drawn.
    ghostLinks.clear(); 
    Node targetNode = whichNode(location);

    // The attribute is read on the node under the pointer, before an instance node is resolved to
    // its interface node.
    if (targetNode != null && targetNode.getAPINode().getAttribute("HR_CDVT_parent") != null) {
      // nodes carrying the HR_CDVT_parent attribute cannot be linked to
      clearStatus();
      return ghostLink.getBoundingBox();
    }
    if (targetNode != null && targetNode.isInstance()) {
      targetNode = ((InstanceNode) targetNode).getInterfaceNodeAt(location); // returns the interface node, not the host
    }
    // no node at the location
    if (targetNode == null) {
      clearStatus();
      return ghostLink.getBoundingBox();
    }

    // a link from source to target must not close a directed cycle
    if ((targetNode.host == null ? targetNode : targetNode.host)
        .directedPath(sourceNode.host == null ? sourceNode : sourceNode.host)) {
      writeErrorStatus(GarverenGUIConstants.get("str_cannot_create_linke_introduce_directed_cycle"));
      return ghostLink.getBoundingBox();
    }

    Link link = new Link(sourceNode, targetNode, scaleFactor);

    // Collects warnings appended to the status line when the link is still created.
    String warnings = "";
    try {
      if (targetNode.host != null) { // instance member
        // first check for inconsistency
        boolean checkConsistency = true;
        try{
          String attribute = home.getAttribute("HR_OOBN_CheckConsistency");
          // Only a value other than "1" disables the check and turns an inconsistency into a
          // warning. If the attribute is missing or unreadable, the check stays on.
          if (attribute != null && ! attribute.equals("1")) {
            checkConsistency = false;
          }
        } catch (Exception e) {
          // attribute could not be read -> checkConsistency stays true
        }
        if (! sourceNode.consistentWith(targetNode)) { // direction implicit (from source to destination!)
          if (checkConsistency) {
            throw new ExceptionInconsistentNodes();
          } else {
            warnings += GarverenGUIConstants.get("str__warning_nodes_are_incompatible");
          }
        }
        // an input that is already bound cannot be bound again
        if (((COM.garveren.HAPI.InstanceNode) targetNode.host.getAPINode()).getInput(targetNode.getAPINode()) != null) {
          throw new ExceptionCyclicNetwork();
        }
        // if all is clear, we link
        ((COM.garveren.HAPI.InstanceNode) targetNode.host.getAPINode())
            .setInput(targetNode.getAPINode(), sourceNode.getAPINode());          
      } else {
        // for plain nodes, refuse a link that already exists
        if (targetNode.getAPINode().getParents().contains(sourceNode.getAPINode())) {
          throw new ExceptionCyclicNetwork();
        }
        targetNode.getAPINode().addParent(sourceNode.getAPINode());
      }
    } catch (ExceptionInconsistentNodes e) {
      // No status is written when the types match and the source is not discrete.
      if (sourceNode.type != targetNode.type) {
        writeErrorStatus(GarverenGUIConstants.get("BINDING_INCONSISTENT_TYPE"));
      } else if (sourceNode.isDiscrete()) {
        writeErrorStatus(GarverenGUIConstants.get("BINDING_STRONGLY_INCONSISTENT"));
      }
      return ghostLink.getBoundingBox();
    } catch (ExceptionCyclicNetwork e) {
      writeErrorStatus(GarverenGUIConstants.get("str_already_connected"));
      return ghostLink.getBoundingBox();
    } catch (ExceptionCyclicFunctionalDependency e) { 
      writeErrorStatus(GarverenGUIConstants.get("str_cyclic_functional_dependency"));
      return ghostLink.getBoundingBox();
    } catch (ExceptionFunctionalDependency e) {
      writeErrorStatus(GarverenGUIConstants.get("str_functional_dependency"));
      return ghostLink.getBoundingBox();
    } catch (ExceptionUsage e) {
      writeErrorStatus(GarverenGUIConstants.get("str_illegal_link"));
      return ghostLink.getBoundingBox();
    } catch (ExceptionMemory e) {
      writeErrorStatus(GarverenGUIConstants.get("str_garveren_ran_out_of_memory_most_likely_cause_node_table_too_large"));
      return ghostLink.getBoundingBox();
    } catch (ExceptionGarveren e) {
      // Catch any remaining exceptions we have not explicitly accounted for
      new GarverenGUIError(e);
      return ghostLink.getBoundingBox();
    }
    
    
    // Links and connections inside instances are not part of the panels nodelist, we have to consider host node
    Rectangle typeBoundingBox = new Rectangle(link.getBoundingBox());

    if (sourceNode.host == null) {
      typeBoundingBox.add(sourceNode.boundingBox);
    } else {
      typeBoundingBox.add(sourceNode.host.boundingBox);
    }
    if (targetNode.host == null) {
      typeBoundingBox.add(targetNode.boundingBox);
    } else {
      typeBoundingBox.add(targetNode.host.boundingBox);
    }

    // Only a plain target had a parent added to its own table.
    if (targetNode.host == null) {
      targetNode.updateTable(showTables);
    }
    
    writeStatus(link.getDescription() + GarverenGUIConstants.get("str__created_model_size_") + getModelSize() + ")" + warnings);
    // The link is added to the GUI list only after the model accepted it.
    linkList.add(link);
    containsUnsavedChanges(true);
    setContainsUncompiledChanges(true);
    return typeBoundingBox;
  }

  protected void removeDeletedLinks() throws ExceptionGarveren {
    Rectangle boundingBox = null;
    try {
      for (Link link : linkList) {
      }
      writeStatus(GarverenGUIConstants.get("str_model_minimalized"));
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
    repaintRectangle(boundingBox);
  }

  /**
   * Deletes the selected text labels and images, and then either the selected links or, if no links are
   * selected, the selected nodes.
   */
  protected void deleteSelectedObjects() throws ExceptionGarveren {
    if (! inEditMode) {
      return;
    }
    deleteInProgress = true;

    if (selectedTextLabels.size() != 0)
      deleteSelectedTextLabels();
    if (selectedImageComponents.size() != 0)
      deleteSelectedImages();
    // Selected links take precedence. When any link is selected, no nodes are deleted in this
    // call.
    if (selectedLinks.size() != 0)
      deleteSelectedLinks();
    else
      deleteSelectedNodes(false);
    deleteInProgress = false;
    updateButtonAndMenuStates();
    
  }

  /**
   * Removes all selected links from the panel (no prompt is shown).
   */
  protected void deleteSelectedLinks() {
    if (! inEditMode) {
      return;
    }
    Rectangle boundingBox = null;
    // Each kill returns the area to repaint. The box stays null when nothing is selected.
    try { // we need to add linkBoundingBox, so we cannot use the removeAll trick.
      for (Link link : selectedLinks) {
        linkList.remove(link);
        if (boundingBox == null) {
          boundingBox = link.kill();
        } else {
          boundingBox.add(link.kill());
        }
      }
      containsUnsavedChanges(true);
      setContainsUncompiledChanges(true);
      // The plural suffix is chosen before the selection is cleared below.
      writeStatus(GarverenGUIConstants.get("str_link") + (selectedLinks.size() > 1 ? GarverenGUIConstants.get("str_s") : "")
                      +  GarverenGUIConstants.get("str__deleted_model_size_") + getModelSize() + ")");
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
    selectedLinks.clear();
    repaintRectangle(boundingBox);
  }

  /**
   * Removes all selected nodes, including temporal clones, from the panel.
   * Unless cutting, a confirmation prompt is shown if enabled in the preferences.
   * @param cutSelection signals whether nodes should be put on GUI clipboard too
   * @throws ExceptionGarveren 
   */
  private void deleteSelectedNodes(boolean cutSelection) throws ExceptionGarveren {
    // use a set not to duplicate members in selectedNodes
    HashSet<Node> selectedNodeSet = new HashSet<Node>();
    // Temporal clones are taken out of the list and collected in a set, along with the clone of
    // each selected master. The set avoids a duplicate when both the master and its clone are
    // selected.
    ListIterator<Node> selectedNodesIterator = selectedNodes.listIterator();
    while (selectedNodesIterator.hasNext()) {
      Node selectedNode = (Node)selectedNodesIterator.next();
      // move temporal clones to the set, and add the clone of each selected temporal master
      if (selectedNode.isTemporalClone()) {
        selectedNodesIterator.remove();
        selectedNodeSet.add(selectedNode);
      }
      else {
        if (selectedNode.isTemporalMaster()) {
          selectedNodeSet.add(selectedNode.getGUITemporalClone());
        }
      }
    }
    // add all clone nodes to the beginning of the selected nodes list
    for (Node nodeToAdd : selectedNodeSet) {
      // Clones are re-inserted at the front in the set's unspecified order. The kill and removal
      // loops below walk the list in this order.
      selectedNodes.add(0, nodeToAdd);
    }
    Rectangle min = computeBoundingBoxForSelectedNodes();
    boolean showNotificationPopup = false;
    boolean requireNetCompilation = false;
    
    // If an interface node is selected, check once for OOBN trouble
    for (Node node : selectedNodes) {
      if (node.isInterface()){
        try {
          // Checked at most once, and only when an interface node is selected. A true result
          // aborts the whole deletion. Exceptions from the check are ignored.
          if (!requireNetCompilation && checkForOOBNTrouble())
            return;
        } catch (Exception e) {
        }
        requireNetCompilation = true;
        break;
      }
    }

    // Only top-level nodes are buffered, and their info is saved before kill. The static buffers
    // are replaced on every cut.
    if (cutSelection == true) { // fill the buffer with the selected nodes
      nodeBuffer.clear();
      linkBuffer.clear();
      for (Node n : selectedNodes) {
        if (n.host == null) {
          nodeBuffer.add(n);
          n.saveNodeInfo();
        }
      }
    } else { // Ask for permission, if > 0 nodes and toggle is true
      if (selectedNodes.size()!=0 && guiFrame.getPreferences().showDeleteNodesPrompt) {            
        // The prompt lists clones first, then the remaining nodes by name.
        selectedNodes.sort(new Comparator<Node>() {
          @Override
          public int compare(Node o1, Node o2) {
            try {
              if (o1.isTemporalClone() && !o2.isTemporalClone()) {
                return -1;
              }
              else if (!o1.isTemporalClone() && o2.isTemporalClone()) {
                return 1;
              }
              return o1.getName().compareTo(o2.getName());
            } catch (Exception e) {
              return -1;
            }
          }
        });
        JComponent[] msgContent = new JComponent[2];
        msgContent[0] = new JLabel(GarverenGUIConstants.get("delete_nodes_prompt") +":"+ selectedNodes.toString() +"?");
        msgContent[1] = new JCheckBox(GarverenGUIConstants.get("delete_nodes_prompt_show_again"));
        int option = JOptionPane.showConfirmDialog(guiFrame, msgContent);
        // The "don't show again" choice is stored even when the user declines.
        if (((JCheckBox) msgContent[1]).isSelected()) {
          guiFrame.getPreferences().showDeleteNodesPrompt = false;
        }
        // Any answer other than Yes, including closing the dialog, leaves everything unchanged.
        if (option != JOptionPane.YES_OPTION){
          return;
        }
      }
    }

    if (selectedNodes.size() != 0) {
      if (inEditMode) {
        
        // First kill all selected top level nodes
        for (Node n : selectedNodes) {
          if (n.host != null)
            continue;
          n.kill();
        }

        // Then remove all nodes and their monitors from the panel
        for (Node n : selectedNodes) {
          if (n.host != null) // not instantiation member
            continue ;
          
          nodeList.remove(n);
          n.disposeTable();
          // Remove the node's monitor container
          if (n.monitorContainer.isPresent()) {
            if (projectFrame.monitorContainerNodes.contains(n)) {
              projectFrame.monitorContainerNodes.remove(n);
            }
            
            try {
              this.remove(n.monitorContainer.get());
            } catch (Exception e) {
            }
            n.monitorContainer.get().dispose();
            n.monitorContainer = Optional.empty();
          }
          projectFrame.monitorNodes.remove(n);
          // Exceptions from removing the monitor are ignored.
          try {
            this.remove(n.monitor);
          } catch (Exception e) {
          }
        }
        
        // Brute force search for dangling links connected to any of the selected nodes
        ListIterator<Link> it = linkList.listIterator();
        while (it.hasNext()) {
          Link link = (Link) it.next();
          // Any link touching a selected node or its host is dropped. Only links with both ends in
          // a cut selection go to the buffer, so a paste recreates internal links only.
          boolean childContained = selectedNodes.contains(link.child) || selectedNodes.contains(link.child.host);
          boolean parentContained = selectedNodes.contains(link.parent) || selectedNodes.contains(link.parent.host);
          if (!childContained && ! parentContained) {
            continue;
          }
          if (cutSelection && (childContained && parentContained)) {
            linkBuffer.add(link);
          }
          // The area of a removed link is added so it is repainted.
          min.add(link.getBoundingBox());
          it.remove();
        }

        updateTableNodesList();
        int nofnodes = selectedNodes.size();
        String nodeNoun = null;
        if (nofnodes == 1) {
          nodeNoun = GarverenGUIConstants.get("str_Node_");
        } else {
          nodeNoun = nofnodes + GarverenGUIConstants.get("str__nodes_");
        }
        // Report status
        writeStatus(nodeNoun + (cutSelection?GarverenGUIConstants.get("str_cut_to_clipboard"):
                                                                      GarverenGUIConstants.get("str_deleted_not_placed_on_clipboard")));
        selectedNodes.clear();
        // A plain delete sets this to false while leaving the buffer contents as they were.
        bufferedNodesAreCut = cutSelection;
        if (projectFrame.beliefBars != null) projectFrame.beliefBars.setSelectedNode(null);
        containsUnsavedChanges(true);
        setContainsUncompiledChanges(true);
        repaintRectangle(min);
        updateButtonAndMenuStates();
        if (cutSelection) { // buffer is updated with new selection
          resetPasteNumbers();
        }
      }
    }
  }

  /**
   * Removes all selected text labels from panel.
   * A status is written after the text labels have been deleted, unless nodes are selected.
   */
  public void deleteSelectedTextLabels() {
      if (selectedTextLabels.size() == 0)
          return;
      for (TextLabel textLabel : selectedTextLabels) {
        assert textLabel != null
        : "a textLabel from the " + "NetworkPanel.textLabels collection is null, this should not happen";
        // Only labels still present on the panel are deleted from home and disposed.
        if (textLabels.contains(textLabel)) {
            textLabel.delete(getHome());
          textLabel.dispose();
        }
      }
      boolean deletedTextLabelSomething = textLabels.removeAll(selectedTextLabels);

      // Report status
      int nofnodes = selectedTextLabels.size();
      String Text_LabelNoun = null;
      if (nofnodes == 1) {
          Text_LabelNoun = "Text Label";
      } else {
          Text_LabelNoun = nofnodes + " Text Labels";
      }
      selectedTextLabels.clear();
      if (deletedTextLabelSomething) {
          // When nodes are also selected, the node deletion reports the status instead.
          if (selectedNodes.isEmpty()) {
            writeStatus(Text_LabelNoun + " deleted (not placed on clipboard)");
          }
          updateButtonAndMenuStates();
      }
  }

  /**
   * All selected image components are disposed and removed from the panel.
   */
  public void deleteSelectedImages() {
      if (selectedImageComponents.isEmpty())
          return;
      for (BufferedImageComponent bic : selectedImageComponents) {
          assert bic != null : "an image from the NetworkPanel is null, this should not happen";
          if (imageComponents.contains(bic)) {
              bic.disposeResources();
              imageComponents.remove(bic);
              remove(bic);
          }
      }
      selectedImageComponents.clear();
      updateButtonAndMenuStates();
      // Run after the removal so home's image attributes describe only the images that remain.
      UpdateImageAttributes(getHome());
  }

  /**
   * Checks whether the <i>model</i> of network {@link #home} is alive.
   * @return <code>true</code> if the model is alive, <code>false</code> otherwise
   */
  public boolean isAlive() {
    if (home == null || ! home.isAlive()) {
      return false;
    }
    else {
      return true;
    }
  }

  /**
   * Checks, in run mode, whether any of the selected nodes has evidence entered.
   * @return <code>true</code> if evidence has been entered on a selected node, <code>false</code> otherwise
   */
  public boolean hasEvidenceBeenEntered() {
    // Outside run mode, or without a belief bar panel, this is always false.
    if (projectFrame.runMode && projectFrame.getBeliefBarPanel() != null) {
      boolean evidenceEntered = false;
      try {
        // With temporal clones, the belief bar selection is checked. Otherwise the panel's
        // selected nodes are checked.
        if (GarverenGUIUtils.hasTemporalClones(projectFrame.getNetworkPanel().getHome())) {
          for (COM.garveren.HAPI.Node apiNode : projectFrame.getBeliefBarPanel().getSelectedNodes()) {
            if (apiNode.getGUINode() != null && ((Node) apiNode.getGUINode()).hasEvidence()) {
              evidenceEntered = true;
            }
          }
        } else if (guiFrame.getSelectedNetworkFrame().runMode) {
          for (Node node : selectedNodes) {
            if (node.hasEvidence()) {
              evidenceEntered = true;
            }
          }
        }
      } catch (Exception e) {
        // On an exception, the result found so far is returned.
        d.log(e);
      }
      return evidenceEntered;
    }
    return false;
  }

}
