package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javafx.util.Pair;

import javax.imageio.ImageIO;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

/**
 * The NetworkPanel class is used for displaying a network.
 */

public class NetworkPanel extends JDesktopPane
                            implements MouseListener,MouseMotionListener,MouseWheelListener
{
  
  protected GarverenGUIFrame guiFrame = null;

  
  protected GarverenNetworkFrame projectFrame = null;

  
  private boolean isEmpty = true;

  private boolean nodeResizingInitiated = false;

  
  /**
   * -1 means no corner is under the pointer. 0 to 3 name a corner of a selected node.
   */
  private int cornerPoint = -1;

  
  private Node resizingNode = null;

  
  private Rectangle nodeResizingBox = null;

  boolean dragLinkControlPointInitiated = false;

  private boolean inEditMode = true;

  
  public ListOfNodes nodeList  = new ListOfNodes();

  protected ListOfSelectedNodes selectedNodes  = new ListOfSelectedNodes();


  private List<TextLabel> textLabels = new ArrayList<TextLabel>();

  private List<BufferedImageComponent> imageComponents = new ArrayList<BufferedImageComponent>();

  public List<BufferedImageComponent> selectedImageComponents = new ArrayList<BufferedImageComponent>();

  protected boolean imageDragStarted = false;

  private boolean InitializedImageResize = false;

  BufferedImageComponent imageToResize;

  
  /**
   * List order decides which overlapping link whichLink returns.
   */
  protected LinkedList<Link> linkList = new LinkedList<Link>();

  
  protected LinkedList<Link> selectedLinks = new LinkedList<Link>();

  
  protected LinkedList<Node> ghostNodes = new LinkedList<Node>();

  
  protected LinkedList<Link> ghostLinks = new LinkedList<Link>();


  protected Point mousePressedAt = new Point();

 
  protected SelectRegion selectRegion = null;

  
  protected Dimension grid = new Dimension();

  
  protected boolean snapToGrid;

  protected double scaleFactor = 1;

  private boolean showTables = false;

  
  protected Cursor moveCursor;

  protected Rectangle ghostGraphBoundingBox = new Rectangle();

  
  protected Rectangle prevGhostGraphBoundingBox = new Rectangle();

  protected Rectangle ghostLinkBoundingBox = new Rectangle();

  protected Rectangle prevGhostLinkBoundingBox = new Rectangle();
  int openFrameCount = 0;

  
  /**
   * Returns the area to repaint during a drag, always as the union of the new and previous box so
   * the old drawing is erased. In mode 0 the checks run in a fixed order: node resize, single-link
   * control point, select region, then ghost graph. Modes other than 0 and 3 return null.
   */
  protected Rectangle computeChangedDragRectangle() {

    if (getMode() == 0) {
      if (nodeResizingInitiated)
        return resizingNode.getBoundingBox(false).union(nodeResizingBox);
      else {
        if (dragLinkControlPointInitiated && selectedLinks.size() == 1)
          return newGhostLinkBoundingBox().union(prevGhostLinkBoundingBox);
        else {
          if (selectRegion != null)
            return selectRegion.getBoundingBox().union(selectRegion.previous);
          else
            return newGhostGraphBoundingBox().union(prevGhostGraphBoundingBox);
        }
      }
    } else if (getMode() == 3)
      return prevGhostLinkBoundingBox.union(newGhostLinkBoundingBox()); else
        return null;
  }


  
  protected Rectangle newGhostGraphBoundingBox() {

    // The old box is kept so callers can union old and new. That covers both the area the ghosts
    // left and the area they entered. With no ghost nodes both boxes are equal, and ghost links
    // are ignored.
    prevGhostGraphBoundingBox.setBounds(ghostGraphBoundingBox);
    if (ghostNodes.size() == 0)
      return ghostGraphBoundingBox;

    // Seeding from the first node matters because Rectangle.add on a default 0,0 rectangle would
    // stretch the box to the origin. Adding that node again in the loop changes nothing.
    ghostGraphBoundingBox.setBounds(ghostNodes.get(0).boundingBox);

    for (Node node : ghostNodes)
      ghostGraphBoundingBox.add(node.boundingBox);

    for (Link link : ghostLinks)
      ghostGraphBoundingBox.add(link.getBoundingBox());

    return ghostGraphBoundingBox;
  }

  
  protected Rectangle newGhostLinkBoundingBox() {

    prevGhostLinkBoundingBox.setBounds(ghostLinkBoundingBox);
    if (ghostLinks.size() == 0) {
      // With no ghost links this reads the first selected link, so selectedLinks must not be empty
      // here or getFirst throws.
      ghostLinkBoundingBox.setBounds(selectedLinks.getFirst().
                                     getBoundingBox());
    } else {
      ghostLinkBoundingBox.setBounds(ghostLinks.getFirst().getBoundingBox());
    }
    return ghostLinkBoundingBox;
  }

  
  public void mouseReleased(MouseEvent event) {

    Rectangle invalidRect = null;

    switch (getMode()) {

    case 0:

      invalidRect = selectOrRelocateObjects(event.getPoint());
      // A control point drag is ended only when selectOrRelocateObjects found nothing to repaint.
      if (invalidRect == null && dragLinkControlPointInitiated) {
        invalidRect = endLinkControlPointDrag();
      }

      InitializedImageResize = false;

      // After a resize, the host layout is recomputed and saved, then every hosted node is told of
      // the size change. An ExceptionGarveren skips the remaining steps, but endCornerPointMove still
      // runs because it is outside the try.
      if (nodeResizingInitiated) {

        nodeResizingInitiated = false;
        if (resizingNode.host != null) {

          try {

            resizingNode.host.setDimensionsAndLocations();
            resizingNode.host.saveCustomSizes();
            containsUnsavedChanges(true);
            for (Node node : nodeList) {
              if (node.host != null)
                nodeChangedSize(node);
            }
          } catch (ExceptionGarveren e) {}
        }

        resizingNode.endCornerPointMove();
      }

      imageDragStarted = false;

      if (imageToResize != null) {
        imageToResize.dragLocation = new Point(0, 0);
        imageToResize = null;
      }

      break;

    case 1:
    case 2:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
      break;

    case 3:
      try {
        invalidRect = createLink(event.getPoint());
      } catch (Exception e) {
        // A failed link creation leaves invalidRect null, so nothing is repainted.
        new GarverenGUIError(e);
      }
      break;
    default:
      new GarverenGUIError(
          "NetworkPanel.mouseReleased", GarverenGUIConstants.get("str_unknown_mode"));
    }

    // Without Shift, any release returns the panel to mode 0. Holding Shift keeps the current mode
    // for the next press.
    if (! (event.isShiftDown())) {
      setEditMode(0, event.getPoint());
    } 
    
    if (invalidRect != null)
      repaintRectangle(invalidRect);
  }

  /**
   *
   * Find first node containing the given mouse coordinates.
   *
   * @param p Mouse point.
   *
   * @return reference of the found node, or <code>null</code> if no node contains the given coordinates.
   *
   */
  protected Node whichNode(Point p) {

    // Searches from the end of the list, so where nodes overlap, the one added last is returned.
    ListIterator it = nodeList.listIterator(nodeList.size());
    while (it.hasPrevious()) {
      Node n = (Node) it.previous();
      if (n.contains(p))
        return n;
    }
    return null;

  }

  /**
   *
   * Find first link containing the given mouse coordinates.
   *
   * @param p Mouse point.
   *
   * @return reference of the found link, or <code>null</code> if no link contains the given coordinates.
   *
   */
  protected Link whichLink(Point p) {

    // Also searches from the end, and links that are not visible are never hit.
    ListIterator it = linkList.listIterator(linkList.size());
    while (it.hasPrevious()) {
      Link l = (Link) it.previous();
      if (l.isVisible() && l.contains(p)) {
        return l;
      }
    }
    return null;

  }

  /**
   * Selects or unselects objects based on given mouse event.
   *
   */
  protected Rectangle controlSelections(MouseEvent event,Node aNode) {

    if (getSpecialMode() != 0)
      setNormalMode();

    Node clicked_node = whichNode(event.getPoint());

    Rectangle invalidRect = new Rectangle(event.getPoint());
    boolean report = true;
    
    // Alt-press on an instance node opens its class frame, but only when no non-instance node is
    // also under the pointer. Otherwise the last such node in list order becomes the clicked node.
    if (clicked_node != null && clicked_node.isInstance() && event.isAltDown()) {

      boolean enableClassDrill = true;

      for (Node node : nodeList) {

        if (node.contains(event.getPoint()) && (!(node instanceof InstanceNode))) {
          enableClassDrill = false;
          clicked_node = node;
        }

      }

      if (enableClassDrill) {

        ( (InstanceNode) clicked_node).selectClassFrame();

        return invalidRect;

      }
    }

    // check if any of the images are under the current mouse location

    BufferedImageComponent clicked_image = null;

    boolean imageSelected = false;


    boolean clearPreviousImages = false;

    // Images are hit-tested only when no node is under the pointer. The loop does not stop at the
    // first hit, so the last image in list order wins, matching the order reorderImages keeps.
    if (clicked_node == null) {
      
      for (BufferedImageComponent ic : imageComponents) {
          
        Rectangle r = new Rectangle(ic.getX(), ic.getY(), ic.getWidth(), ic.getHeight());
        
        if (r.contains(event.getPoint()))
          clicked_image = ic;
      }
      
      if (clicked_image != null) {

        imageSelected = true;

        if (selectedImageComponents.contains(clicked_image))
          clearPreviousImages = false;

        else
          clearPreviousImages = true;

      }
    }

    BufferedImageComponent clickedAndUnSelectedImage = null;

    for (BufferedImageComponent ic : imageComponents) {
        
      Rectangle r = new Rectangle(ic.getX(), ic.getY(), ic.getWidth(), ic.getHeight());

      // Without Shift, every image is deselected when the press hits empty space or an unselected
      // image. The exception is a press on an already-selected node, which keeps the image
      // selection.
      if (! (event.isShiftDown()) &&
          (clearPreviousImages || ! (imageSelected)) && !
          (clicked_node != null && clicked_node.isSelected())) {

        selectedImageComponents.remove(ic);

        ic.active = false;

        ic.enableBorder(false);

      }

      if (r.contains(event.getPoint()) && ic == clicked_image) {

        if (! (selectedImageComponents.contains(ic))){
          clickedAndUnSelectedImage = ic;
          }
        else {
          // Shift-press on a selected image toggles it off.
          if (event.isShiftDown()){
            selectedImageComponents.remove(ic);
            ic.active = false;
            ic.enableBorder(false);
          }
        }

      }

    }

    // The newly clicked image is added only after the loop, so the clearing pass above cannot undo
    // it.
    if (clickedAndUnSelectedImage != null) {

      selectedImageComponents.add(clickedAndUnSelectedImage);

      clickedAndUnSelectedImage.active = true;

      clickedAndUnSelectedImage.enableBorder(true);

    }

    // first we take care of all links

    boolean link_control_point_clicked = false;
    Link link_clicked = null;
    // Because && binds tighter than ||, this runs on every press over a node, even with Shift
    // held, and off a node only when links are selected and Shift is up. A press over a node drops
    // all selected links. Otherwise a selected link whose control point is under the pointer is
    // kept as link_clicked and the rest are deselected.
    if (clicked_node != null || (selectedLinks.size() > 0) && !(event.isShiftDown())) {

      if (clicked_node != null)
        link_control_point_clicked = true;


      ListIterator it = selectedLinks.listIterator();
      while (it.hasNext()) {
        Link link = (Link) it.next();

        if (link_control_point_clicked == false && link.atControlPoint(new Point(event.getX(), event.getY()))) {
          link_clicked = link;
        } else {
          invalidRect.add(link.getBoundingBox());
          link.deselect();
          it.remove();
        }
      }
    }

    // next we take care of nodes

    if (clicked_node != null) {

      boolean previously_selected = clicked_node.isSelected();


        // second check if drill should happen.

        try {

          // When the preference value is 1, Ctrl-press in edit mode on a non-instance node opens
          // its table and returns early, leaving the selection untouched. An instance node instead
          // opens its class frame and falls through to normal selection.
          if (event.isControlDown() && inEditMode) {
            if (Garveren.mainFrame.preferences.node_table_connection_mode == 1) { // NODE_TABLE CONNECTION SHORT CUTMODE- TURN ON/OFF IN PREFERENCES
          if (clicked_node.getAPINode().getCategory() != NetworkModel.H_CATEGORY_INSTANCE) {

              if (!showTables())
                projectFrame.toggleTableWindow();

              clicked_node.activateTable();

              return invalidRect; // empty rectangle
            } else {

              ( (InstanceNode) clicked_node).selectClassFrame();

              guiFrame = ( (Node) clicked_node).panel.guiFrame;

            }

          }
            }
        }

         catch (Exception e) {

           new GarverenGUIError(e);
        }


      // Corner points are checked only on a node that was already selected. Pressing one starts a
      // resize instead of changing the selection. Values 0 to 3 pick the NW, SW, NE and SE cursors
      // below.
      cornerPoint = -1;

      if (previously_selected)
        cornerPoint = clicked_node.getCornerPointAt(event.getPoint());

      // Without Shift the selection is replaced, with Shift the node is added. A selection is
      // reported only when exactly one node ends up selected.
      if (! (previously_selected)) {
        if (! (event.isShiftDown())) {
          if (selectedNodes.size() > 0)
            invalidRect.add(deselectNodes(null));
        }
        // select node
        selectedNodes.add(clicked_node);
        addBorderToMonitorOnSelect(clicked_node, false);

        if (projectFrame != null)
          projectFrame.scrollTo(clicked_node.getBoundingBox(false));

        for (Node n : selectedNodes)
          invalidRect.add(n.boundingBox);

        if (selectedNodes.size() == 1) {
          clicked_node.reportSelection(! (inEditMode));
        }

      } else {
        if (cornerPoint != - 1) {
          resizingNode = clicked_node;
          nodeResizingInitiated = true;
        } else if (event.isShiftDown()) {
          // Shift-press on a selected node away from its corners removes it. If one node remains,
          // that node is reported as the single selection.
          selectedNodes.remove(clicked_node);
          removeBorderOnMonitorOnDeselect(clicked_node);
          invalidRect.add(clicked_node.boundingBox);
          if (selectedNodes.size() == 1) {
            selectedNodes.getFirst().reportSelection(! (inEditMode));
            invalidRect.add( ( (Node) selectedNodes.getFirst()).boundingBox);
          }

        }
      }

      if (event.isShiftDown() && selectedNodes.size() > 1) {
        writeStatus(selectedNodes.size() + GarverenGUIConstants.get("str__nodes_selected") +
                    GarverenGUIConstants.get("str__total_cpt_size_") + getCPTSizeForSelectedNodes() +
                    GarverenGUIConstants.get("str__total_discrete_state_space_size_") +
                    getStateSpaceSizeForSelectedNodes() + ")");
      }

      if (guiFrame != null &&
          (! (event.isShiftDown()) && event.getClickCount() % 2 == 0)) {
        if (! (aNode instanceof InstanceNode))
          guiFrame.activateNodePropertiesPane(selectedNodes.size() == 1);
        else {

          PopupNetworkMenu.PopupItem java_scoop = new PopupNetworkMenu.PopupItem();

          java_scoop.setAction(new GarverenGUIEventHandler.POPUP_MENU_Show_instance_class( (InstanceNode)
                                                              aNode,
                                                              "/icons/20px/",
                                                              java_scoop));
          java_scoop.doClick();
        }
      }

     if (cornerPoint == -1) {
        setCursor(moveCursor);
     } else {
        switch (cornerPoint) {
        case 0:
          setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
          break;
        case 1:
          setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
          break;
        case 2:
          setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
          break;
        case 3:
          setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
          break;
        }
      }
    } else {

      // A double click on empty space opens the network properties and skips link selection.
      if (guiFrame != null && event.getClickCount() % 2 == 0) {

        guiFrame.activateNetworkPropertiesPane();

      } else {
        Link clicked_link = whichLink(event.getPoint());
        // Nodes stay selected only when Shift is held and no link is under the pointer, or when
        // the press hit an image that was already selected.
        if (! (selectedNodes.isEmpty())) {
          // if shift then do not deselect nodes if link was clicked
            if (! (event.isShiftDown()) || clicked_link != null) {
          	if (clearPreviousImages || ! (imageSelected))
                	invalidRect.add(deselectNodes(null));
                }
        
        }
        // link_clicked is null when no control point of a selected link was hit, so a fresh link
        // selection is allowed.
        if (clicked_link != null && link_clicked == null) {

          // select link if not at collapsed node
          if (clicked_link.atCollapsedNode() == false) {
            clicked_link.select();
            if (event.isShiftDown() == false)
              selectedLinks.clear();
            selectedLinks.add(clicked_link);
            invalidRect.add(clicked_link.getBoundingBox());

            // Outside edit mode, a link between two discrete chance nodes shows their mutual
            // information, taken from the domain nodes held by beliefBars. If computing it throws,
            // no status is written.
            if (! (inEditMode) &&
                clicked_link.parent.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode &&
                clicked_link.child.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode) {
              COM.garveren.HAPI.DiscreteChanceNode parent =
                  (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(clicked_link.parent.getAPINode());

              COM.garveren.HAPI.DiscreteChanceNode child =
                  (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars.getDomainNodeFor(clicked_link.child.getAPINode());
              try {
                double mi = parent.getMutualInformation(child);
                String par = GarverenGUIUtils.getNodeTitle(parent);
                String cld = GarverenGUIUtils.getNodeTitle(child);
                writeStatus(clicked_link.getDescription() +
                    GarverenGUIConstants.get("str__selected__i_") + par + ", " + cld +
                    GarverenGUIConstants.get("str__evidence__") +
                    GarverenGUIUtils.printDouble(mi, guiFrame.preferences.precision) + " )");
              } catch (ExceptionGarveren ex) {}
            } else
              writeStatus(clicked_link.getDescription() +
                          GarverenGUIConstants.get("str__selected"));

          } else {
            writeErrorStatus(GarverenGUIConstants.get(
                "CANT_SELECT_LINK_AT_COLLAPSED_NODE"));

            // Keeps the error message from being wiped by clearStatus below.
            report = false;

          }
        }
      }
    }

    mousePressedAt.setLocation(event.getPoint());
    if (report == true && selectedNodes.size() == 0 &&
        selectedLinks.size() == 0) {
      clearStatus();
    }

    // The rectangle starts as the bare press point with width 0, so width 0 means nothing was
    // added and there is nothing to repaint.
    if (invalidRect.width == 0)
      return null;

    return invalidRect;
  }

  protected void updateTableNodesList() throws ExceptionGarveren {
    for (Node n : nodeList) {
      n.updateTableNodeNames();
    }

  }

  /**
   * Create a discrete chance node after a user clicked with the mouse.
   *
   * @param e mouse event.
   *
   * @return invalid rectangle.
   *
   */
  private Rectangle createDiscreteChanceNode(MouseEvent e) throws
      ExceptionGarveren {
    String name = "C" + getNodeId("C");
    try {
      DiscreteChanceNode node = new DiscreteChanceNode(this, e.getPoint(),
                                                       name);
      if (snapToGrid)
        node.snapTo(grid);
      // Table node names are updated before the new node joins nodeList. Unlike the sibling
      // methods, this one catches its own errors and returns null.
      updateTableNodesList();
      nodeList.add(node);
      writeStatus(GarverenGUIConstants.get("str_discrete_chance_node_") +
                  node.name + GarverenGUIConstants.get("str__created"));
      isEmpty(false);
      return node.boundingBox;
    } catch (Exception ex) {
      new GarverenGUIError(ex);
      return null;
    }
  }

  private Rectangle createTemporalChanceNode(MouseEvent e, Node original_node) {

      setEditMode(0, e.getPoint());

    try {
      
      COM.garveren.HAPI.Node apiNode = original_node.getAPINode();

      COM.garveren.HAPI.Node newAPINode = apiNode.createTemporalClone();
      newAPINode.setPosition(e.getPoint());

      String newName = "T_" + apiNode.getName();
      boolean notSet = true;
      // setName is retried with an extra underscore until it is accepted, e.g. T_A, then T_A_,
      // then T_A__.
      while (notSet) {
        try {
          newAPINode.setName(newName);
          notSet = false;
        } catch (ExceptionGarveren ee) {
          newName += "_";
        }
      }

      String newLabel = apiNode.getLabel();
      // An empty label stays empty instead of becoming just "T_".
      if (newLabel.length() != 0)
        newAPINode.setLabel("T_" + newLabel);

      Node node = null;

      // Any clone that is not discrete is cast as continuous.
      if (newAPINode instanceof COM.garveren.HAPI.DiscreteChanceNode)
        node = new DiscreteChanceNode(this,
                                          (COM.garveren.HAPI.DiscreteChanceNode)
                                          newAPINode);
      else
        node = new ContinuousChanceNode(this,
                                            (COM.garveren.HAPI.ContinuousChanceNode)
                                            newAPINode);


        // Dividing by the scale factor gives the size at factor 1, e.g. width 150 at factor 1.5
        // becomes 100.
        node.updateSize( (int) (original_node.width / original_node.getScaleFactor()),
                        (int) (original_node.height / original_node.getScaleFactor()));

      nodeList.add(node);
      
      if (original_node != null) {
        if (original_node != null) {
          node.setGroup(original_node.getGroupIndex());
        }

      }

      writeStatus(GarverenGUIConstants.get("str_temporal_clone_ARG_created",
                                        new String[] {node.name}));
      return node.boundingBox;

    } catch (Exception ex) {
      new GarverenGUIError(ex);
      return null;
    }

  }

  /**
   * Create a continuous chance node after a user clicked with the mouse.
   *
   * @param e mouse event.
   *
   * @return invalid rectangle.
   *
   */
  private Rectangle createContinuousChanceNode(MouseEvent e) throws
      ExceptionGarveren {
    String name = "C" + getNodeId("C");
    ContinuousChanceNode node = new ContinuousChanceNode(this, e.getPoint(),
        name);
    if (snapToGrid)
      node.snapTo(grid);
    updateTableNodesList();
    nodeList.add(node);
    writeStatus(GarverenGUIConstants.get("str_continuous_chance_node_") +
                node.name + GarverenGUIConstants.get("str__created"));
    isEmpty(false);
    return node.boundingBox;
  }

  /**
   * Create a utility node after a user clicked with the mouse.
   *
   * @param e mouse event.
   *
   * @return invalid rectangle.
   *
   */
  private Rectangle createUtilityNode(MouseEvent e) throws ExceptionGarveren {
    UtilityNode node = new UtilityNode(this, e.getPoint(), getNodeId("U"));
    if (snapToGrid)
      node.snapTo(grid);
    updateTableNodesList();
    nodeList.add(node);
    writeStatus(GarverenGUIConstants.get("str_utility_node_") +
                node.name + GarverenGUIConstants.get("str__created"));
    isEmpty(false);
    return node.boundingBox;
  }

  /**
   * Create a function node after a user clicked with the mouse.
   *
   * @param e mouse event.
   *
   * @return invalid rectangle.
   *
   */
  private Rectangle createFunctionNode(MouseEvent e) throws ExceptionGarveren {
    FunctionNode node = new FunctionNode(this, e.getPoint(), getNodeId("F"));
    if (snapToGrid)
      node.snapTo(grid);
    updateTableNodesList();
    nodeList.add(node);
    writeStatus(GarverenGUIConstants.get("str_function_node_") +
                node.name + GarverenGUIConstants.get("str__created"));
    isEmpty(false);
    return node.boundingBox;
  }

  /**
   * Create a discrete function node after a user clicked with the mouse.
   *
   * @param e mouse event.
   *
   * @return invalid rectangle.
   *
   */
  private Rectangle createDiscreteFunctionNode(MouseEvent e) throws
      ExceptionGarveren {
    DiscreteFunctionNode node = new DiscreteFunctionNode(this, e.getPoint(),
        getNodeId("DF"));
    if (snapToGrid)
      node.snapTo(grid);
    updateTableNodesList();
    nodeList.add(node);
    writeStatus(GarverenGUIConstants.get("str_discrete_function_node_") +
                node.name + GarverenGUIConstants.get("str__created"));
    isEmpty(false);
    return node.boundingBox;
  }

  /**
   * Create a decision node after a user clicked with the mouse.
   *
   * @param e mouse event.
   *
   * @return invalid rectangle.
   *
   */
  private Rectangle createDiscreteDecisionNode(MouseEvent e) throws
      ExceptionGarveren {
    String name = "D" + getNodeId("D");
    DiscreteDecisionNode node = new DiscreteDecisionNode(this, e.getPoint(),
        name);
    if (snapToGrid)
      node.snapTo(grid);
    updateTableNodesList();
    nodeList.add(node);
    writeStatus(GarverenGUIConstants.get("str_decision_node_") +
                node.name + GarverenGUIConstants.get("str__created"));
    isEmpty(false);
    return node.boundingBox;
  }

  public void UpdateImageAttributes(NetworkModel domain) {
    for (BufferedImageComponent bImage : imageComponents) {
      // indexOf returns the first match, so a component listed twice would be saved under one
      // index. The count written after it is the list size.
      bImage.saveAttributesToFile(getHome(), imageComponents.indexOf(bImage));
    }
    try {
      domain.setAttribute("HR_imagecomponent_amount", "" + imageComponents.size());
    } catch (ExceptionGarveren ex) {}
  }

  private Pair<BufferedImageComponent, Integer>
      isResizingImage(MouseEvent mouse) {
    for (BufferedImageComponent bImage : imageComponents) {
      int corner = bImage.containsCorner(mouse.getPoint());
      if (corner != - 1)
        return new Pair<BufferedImageComponent, Integer> (bImage, corner);
    }
    return null;
  }

  /**
   * imageComponents order is the hit-test order and the saved index. Selected images keep their
   * relative order, e.g. [A,B,C,D] with B and D selected becomes [A,C,B,D] to front and [B,D,A,C]
   * to back.
   */
  public void reorderImages(boolean toFront) {

    List<BufferedImageComponent> movableImages = new ArrayList<BufferedImageComponent>();
    for (BufferedImageComponent ic : imageComponents) {
      if (selectedImageComponents.contains(ic)) {
        movableImages.add(ic);
      }
    }

    if (toFront) {
      for (BufferedImageComponent movableNode : movableImages) {
        imageComponents.remove(movableNode);
        imageComponents.add(movableNode);
      }
    } else {

      // reversed so that the selected images keep their relative order at the start of the list
      Collections.reverse(movableImages);

      for (BufferedImageComponent movableNode : movableImages) {
        imageComponents.remove(movableNode);
        imageComponents.add(0, movableNode);
      }

    }

    repaint();
    UpdateImageAttributes(getHome());
  }

  public void createTextLabel(MouseEvent e) throws ExceptionGarveren
  {
  	  		
  			try
  	  		{
  	  			// The label id comes from the highest existing id. The status line below is
  	  			// written even when creation threw.
  	  			openFrameCount = getMaxTextLabelID();
	  			
	  			Font font = (new JLabel()).getFont();
	  			
	  			TextLabel ntext = new TextLabel(getHome(),(int)openFrameCount, font,(int) e.getX(),(int) e.getY(), null, null, this);
	  			ntext.setText("Insert Text");
	  			ntext.setFont(getNodeFont());
	  			ntext.setLocation(e.getPoint());
	  			ntext.setVisible(true);
	
	  			if (ntext != null)
	  			{
	  				add(ntext);
	  				textLabels.add(ntext);
	  				containsUnsavedChanges(true);
	  			}
	  			
	  			
	  		}
	  		catch (Exception ex)
	  		{
	  			d.log(ex);
	  		}
	  		
	  		writeStatus(GarverenGUIConstants.get("str_textlabel_") + "created");
  	 }

  public void createImageComponent(MouseEvent e) {
    GarverenFileLoader fd = new GarverenFileLoader(14, new File(""), 0);
    if (fd.showDialog(this) == JFileChooser.APPROVE_OPTION) {

      File file = fd.getSelectedFile();
      BufferedImage img = null;
      try {
        img = ImageIO.read(file);
      } catch (Exception ex) {
        d.log(ex);
      }

      BufferedImageComponent imgComp = new BufferedImageComponent(img);

      try {
        // An encoding failure is reported, but the image is still added.
        imgComp.base64Image = Base64.encodeFromFile(file.getAbsolutePath());
      } catch (IOException ex) {
        new GarverenGUIError(ex);
      }

      imgComp.setSize(img.getWidth(),img.getHeight());

      imgComp.setLocation(e.getPoint());

      imgComp.setVisible(true);

      imageComponents.add(imgComp);

      add(imgComp);

      containsUnsavedChanges(true);

      // The image is scaled to the current zoom after it is added, and its location is recorded
      // only after scaling.
      imgComp.scale(scaleFactor,false);

      imgComp.trueCoordinates = imgComp.getLocation();

      drawImages();

      repaint();

      UpdateImageAttributes(this.getHome());

      if (e.isShiftDown()) {} else {
          setEditMode(0, e.getPoint());
      }

    }
  }
}
