package COM.garveren.HGUI;
import COM.garveren.HAPI.ExceptionCyclicFunctionalDependency;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javafx.util.Pair;
import javax.swing.JDesktopPane;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

/** NetworkPanel provides the main pane for displaying the Bayesian Network.
 */
public class NetworkPanel
    extends JDesktopPane
    implements MouseListener, MouseMotionListener, MouseWheelListener {

    protected GarverenGUIFrame guiFrame = null;
    protected GarverenNetworkFrame projectFrame = null;
    protected NetworkModel home = null;
    protected Dimension graphicsSize = new Dimension(0, 0);
    protected boolean toggleScroll = true;

    private boolean nodeResizingInitiated = false;
    /**
     * -1 means no corner is being dragged, the same value getCornerPointAt returns when the point
     * is on no corner.
     */
    private int cornerPoint = -1;
    private Node resizingNode = null;
    private Rectangle nodeResizingBox = null;
    boolean dragLinkControlPointInitiated = false;

    private boolean inEditMode = true;

    public ListOfNodes       nodeList = new ListOfNodes();
    protected ListOfSelectedNodes selectedNodes = new ListOfSelectedNodes();
    private List<TextLabel> textLabels = new ArrayList<>();
    /**
     * Cached to match changedOrRepositioned, which returns 1 for an empty list, as does the
     * hashCode of an empty ArrayList or LinkedList. Until something is added,
     * computeGraphicsDimension skips recomputing this layer, and its size stays 0 x 0.
     */
    private int textLabelsHash = textLabels.hashCode();
    private List<TextLabel> selectedTextLabels = new ArrayList<>();
    private List<Point> textLabelStartingPoints = new ArrayList<>();
    private List<BufferedImageComponent> imageComponents = new ArrayList<>();

       /* List to hold the selected image components*/
    public List<BufferedImageComponent> selectedImageComponents = new ArrayList<>();

    /* List of image starting points */
    private List<Point> imageStartingPoints = new ArrayList<>();

    /* A point that denotes the initial mouse dragstart point*/
    protected Point imageDragStartingPoint = new Point();
    /* boolean to determine if a image move has started*/
    protected boolean imageDragStarted = false;

    protected int imageComponentHash = imageComponents.hashCode();
    /*boolean to track whether or not a image is being resized*/
    private boolean InitializedImageResize = false;

    /* The reference to the image that is being resized*/
        BufferedImageComponent imageToResize;

    /* An integer notifying which corner is being resized*/
    private int resizeCorner;

    protected java.util.LinkedList<Node> secretListOfInstanceMembers = new java.util.LinkedList<>();
    protected int nodeListHash = nodeList.hashCode();
    protected LinkedList<Link> linkList = new LinkedList<>();
    protected LinkedList<Link> selectedLinks = new LinkedList<>();
    protected int linkListHash = linkList.hashCode();
    protected LinkedList<Node> ghostNodes = new LinkedList<>();
    protected int ghostNodesHash = ghostNodes.hashCode();

    protected double gridWidth;
    protected double gridHeight;
    protected boolean snapToGrid;
    protected double scaleFactor = 1;

    private DescriptionFrame descriptionFrame
	= new DescriptionFrame();

    protected Cursor defaultCursor;
    protected Cursor selectCursor;
    private Cursor instanceCollapseCursor;
    private Cursor instanceExpandCursor;
    private Cursor interfaceLeftCursor;
    private Cursor interfaceRightCursor;

    String toolTipText = null;

    protected boolean temporal_all = false;
    
    private InstanceNode almostTouchedInstanceNode = null;

    private Dimension graphicsDimension = new Dimension();
    private Dimension solidNodesDimension = new Dimension();
    private Dimension ghostNodesDimension = new Dimension();
    private Dimension monitorsDimension = new Dimension();
    private Dimension linksDimension = new Dimension();
    private Dimension textlabelDimension = new Dimension();
    private Dimension imageComponentDimension = new Dimension();

    private Rectangle boundingBox = null;


    /** Implementation of the MouseMotionListener.mouseMoved method. It
	controls:
	* which cursor to display (depending on whether the mouse is placed
      on a node, a corner point, a link control point or an image corner)
	* the tooltip text of the node or interface node under the mouse
    */
    public void mouseMoved(MouseEvent e) {
        // Cursor and tooltip feedback is given only in mode 0, the mode where a press selects
        // rather than creates.
        if (getMode() != 0) {
	    return;
        }
        Point point = e.getPoint();

	boolean cursorFound = false;
        boolean hostFound = false;
	toolTipText = null;
	// Walks nodeList from the end, so later nodes are checked first. Only a hit on a node body
	// stops the loop. A corner-point hit keeps going, and its hostFound flag can then suppress the
	// interface cursor on a node found later.
	ListIterator listIterator = nodeList.listIterator(nodeList.size());
	while (listIterator.hasPrevious()) {
	    Node node = (Node)listIterator.previous();
            int cp = node.getCornerPointAt(point);

	    //Change cursor if mouse is over corner point and any node is selected
            if (selectedNodes.size() == 1 && node.isSelected()
		&& (cp != -1)) {
                switch (cp) {
                case 0:
                    setCursor(Cursor.getPredefinedCursor
                              (Cursor.NW_RESIZE_CURSOR));
                    break;
                case 1:
                    setCursor(Cursor.getPredefinedCursor
                              (Cursor.SW_RESIZE_CURSOR));
                    break;
                case 2:
                    setCursor(Cursor.getPredefinedCursor
                              (Cursor.NE_RESIZE_CURSOR));
                    break;
                case 3:
                    setCursor(Cursor.getPredefinedCursor
                              (Cursor.SE_RESIZE_CURSOR));
                    break;
                }
                if (node.host != null) {
                    hostFound = true;
                }
		cursorFound = true;
	    } else if (node.contains(point)) {
		// The title is shown as a tooltip only when it is too wide to draw in full or the scale
		// factor is below 0.7.
		if (node.titleIsWide
		    || scaleFactor < 0.7) {
		    try {
			toolTipText = node.getTitle();
		    } catch (Exception ex) {
			toolTipText = null;
		    }
		} else {
		    toolTipText = null;
		}
                if (node.isInstance()) {
                    InstanceNode instanceNode = (InstanceNode)node;
		    Node interfaceNode;
                    if ((instanceNode.isExpanded())
                        && (((interfaceNode = 
                              (instanceNode).getInterfaceNodeAt
                              (e.getPoint())) != null))) {
                        // A swap cursor is offered only when the interface node's side (inputs or
                        // outputs) holds more than one node, since swapping needs two. Shift picks
                        // the right-hand cursor.
                        if (!hostFound
                            && ((instanceNode.inputs.contains(interfaceNode)
                                 && instanceNode.inputs.size() > 1)
                                || (instanceNode.outputs.contains
                                    (interfaceNode)
                                    && instanceNode.outputs.size() > 1)
                                )
                            ) {
                            if (e.isShiftDown()) {
                                setCursor(interfaceRightCursor);
                            } else {
                                setCursor(interfaceLeftCursor);
                            }
                        }
                        if (interfaceNode.titleIsWide
			    || scaleFactor < 0.7) {
			    try {
				toolTipText = interfaceNode.getTitle();
			    } catch (Exception ex) {
				toolTipText = null;
			    }
                        } else {
                            toolTipText = null;
                        }
                    } else {
                        setCursor(selectCursor);
                    }
                } else {
                    setCursor(selectCursor);
                }
		cursorFound = true;
		break;
	    } else if (node.isInstance()) {
                InstanceNode instanceNode = (InstanceNode)node;
                if (instanceNode.almostTouches(point)) {
                    if (instanceNode.isCollapsed()) {
                        setCursor(instanceExpandCursor);
                    } else {
                        setCursor(instanceCollapseCursor);
                    }
                    // keep the instance node so a press can swap its display mode
                    almostTouchedInstanceNode = (InstanceNode)node;
                    return;
                }
	    }
	}
        // Reaching this point means no instance node was nearly touched, so a stale one must not
        // be swapped by the next press.
        if (almostTouchedInstanceNode != null) {
            almostTouchedInstanceNode = null;
        }
	if (!cursorFound) {
	    Link link = whichLink(point);
	    if ((link != null) && link.isSelectable()) {
		setCursor(selectCursor);
	    } else {
		setCursor(defaultCursor);
	    }
	    // A control point on a selected link takes the select cursor even over the cursor chosen
	    // just above.
	    Iterator iterator = selectedLinks.iterator();
	    while (iterator.hasNext()) {
		Link link1 = (Link)iterator.next();
		if (link1.atControlPoint(point)) {
		    setCursor(selectCursor);
		    Rectangle rectangle = link1.getBounds();
		    repaint(rectangle);
		    break;
		}
	    }
	}
        // Display cursor when over image corner 
        for (BufferedImageComponent ic : imageComponents) {

            switch (ic.containsCorner(e.getPoint())) {
                case 0:
                setCursor(Cursor.getPredefinedCursor
                          (Cursor.NW_RESIZE_CURSOR));
                break;
                case 1:
                setCursor(Cursor.getPredefinedCursor
                          (Cursor.NE_RESIZE_CURSOR));
                break;
                case 2:
                setCursor(Cursor.getPredefinedCursor
                          (Cursor.SW_RESIZE_CURSOR));
                break;
                case 3:
                setCursor(Cursor.getPredefinedCursor
                          (Cursor.SE_RESIZE_CURSOR));
                break;
                }
        }
    }
    
    /** Implementation of the MouseListener.mousePressed method.
     */
    public void mousePressed(MouseEvent e) {
        // Any press in this panel first brings its network frame to the front as the selected
        // frame.
        if (!guiFrame.getSelectedNetworkFrame().equals(projectFrame)) {
	    projectFrame.setSelected(true);
        }
        if (descriptionFrame.isVisible()) {
	    descriptionFrame.setVisible(false);
        }
        if (SwingUtilities.isLeftMouseButton(e)) {
            if (!e.isShiftDown()) {
                if (selectedNodes.isEmpty() || whichNode(e.getPoint()) == null) {  // Do not try to deselect/remove text labels
                    // if a node has been selected/clicked.
                    if (imageComponents.stream().anyMatch(ic -> (ic.contains(SwingUtilities.convertPoint(this, e.getPoint(), ic)) && ic.active)))
                        ; // Do nothing, if an image component is active, and we click within its bounds
                    else {
                                          GarverenTextLabelUtils.disableTextLabels(textLabels, selectedTextLabels);
                    }
                }
            } else {
                // shift is pressed, so disable all active text areas
                   GarverenTextLabelUtils.disableTextLabelTextAreas(textLabels);
            }
        }
        // A right press with Alt held falls through to leftMousePressed, as does every non-right
        // press.
        if (SwingUtilities.isRightMouseButton(e) && !e.isAltDown()) {

        	BufferedImageComponent imageToSelect = null;
        	// Right-clicking with nothing selected selects the image under the pointer. The loop
        	// does not stop at the first hit, so where images overlap, the last one in
        	// imageComponents wins.
        	if (selectedImageComponents.isEmpty() && selectedNodes.isEmpty())
        	{

        		for (BufferedImageComponent ic: imageComponents)
        		{
        			Rectangle r = new Rectangle(ic.getX(), ic.getY(), ic.getWidth(), ic.getHeight());
        			if (r.contains(e.getPoint()) )
        					imageToSelect = ic;

        		}
        		if (imageToSelect != null)
        		{
        			selectedImageComponents.add(imageToSelect);
        			imageToSelect.active = true;
        			imageToSelect.enableBorder(true);
        		}
        	}
        	if (e.isShiftDown()) {
        		popupDescription(e.getPoint());
        	} else if (e.isControlDown()) {
        		popupExpression(e.getPoint());
        	} else {
        		guiFrame.popupNetworkMenu.restructure
        		(e, home, selectedNodes, selectedLinks, 
        				projectFrame.runMode, selectedImageComponents, whichNode(e.getPoint()));
        		BeliefMonitor.showPopupCorrectly(guiFrame.popupNetworkMenu, e);
        	}
        } else {
        	leftMousePressed(e);
        }
    }

    private void leftMousePressed(MouseEvent e) {
        Rectangle repaintRect = null;
        try {
            switch (getMode()) {
                case 0:
                /**
                 * Invalidate the image drag start point and clear the
                 * current image starting list.
                 */
                imageDragStartingPoint = null;
                imageStartingPoints.clear();
                textLabelStartingPoints.clear();
                for  (Link link : selectedLinks) {
                    if (link.atControlPoint(new Point(e.getX(), e.getY()))) 
                        dragLinkControlPointInitiated = true;
                }
                // A nearly touched instance node takes precedence. Next comes an interface-node
                // swap, and only if that changes nothing does the press act as a selection.
                if (almostTouchedInstanceNode != null) {
                    repaintRect = swapDisplayMode(almostTouchedInstanceNode);
                } else {

                    repaintRect = swapInterfaceNodes(e);
                    if (repaintRect == null) {
                        repaintRect = controlSelections(e, whichNode(e.getPoint()));
                        }

                }
                break;
                case 1:
                repaintRect = createDiscreteChanceNode(e);
                    break;
                case 2:
                repaintRect = createContinuousChanceNode(e);
                    break;
                case 3:
                initLink(e);
                    break;
                case 4:
                repaintRect = createUtilityNode(e);
                    break;
            case 5:
                repaintRect = createDiscreteDecisionNode(e);
                    break;
                case 6:
                repaintRect = createInstanceNode(e);
                    break;
                case 7:
                repaintRect = createFunctionNode(e);
                    break;
                case 8:
                repaintRect = createDiscreteFunctionNode(e);
                    break;
                case 9:

                // Creates one temporal node per selected chance node. repaintRect keeps only the
                // area of the last one created.
                if (temporal_all) {
                    for (Node node: selectedNodes) {
                        if (node instanceof DiscreteChanceNode
                            || node instanceof ContinuousChanceNode) {
                            repaintRect = createTemporalChanceNode(e, node);
                        }
                    }
                } else {
                    repaintRect = createTemporalChanceNode(e, selectedNodes.getFirst());
                }
                break;
                case 10:
                // Text labels and image components return no rectangle, so these modes do not
                // raise the unsaved or uncompiled flags below.
                createTextLabel(e);
                break;
                case 11:
                createImageComponent(e);
                break;
                default:
                new GarverenGUIError
                    ("NetworkPanel.leftMousePressed",
                     GarverenGUIConstants.get("str_unknown_mode"));
                break;
            }
        } catch (ExceptionCyclicFunctionalDependency ecfd) {
            writeErrorStatus(GarverenGUIConstants.get
                             ("str_cyclic_functional_dependency"));
        } catch (ExceptionGarveren eh) {
            new GarverenGUIError(eh);
        }
        // Mode 0 only selects or swaps display, so it is not recorded as an unsaved change to the
        // network.
        if (repaintRect != null  && (getMode() != 0)) {
            containsUnsavedChanges(true);
            setContainsUncompiledChanges(true);
        }
        repaintRectangle(repaintRect);
        updateButtonAndMenuStates();
    }

    /** Implementation of the MouseWheelListener.mouseWheelMoved method.
     * Scrolling with mouse wheel will scroll vertical axis, while Ctrl/+scrolling will zoom.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
    	double ok;
    	if (e.isControlDown()) {
    		ok = 0;
    		// A positive rotation zooms out by 0.9 and a negative one zooms in by 1/0.9, so a
    		// scale factor of 1.0 becomes 0.9 or about 1.11. A rotation of 0 does nothing. A
    		// result of zero or less means zoom refused the new scale.
    		if (e.getWheelRotation() > 0) {
        		ok = zoom(0.9);
        		if (ok > 0) writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_")+((int) (ok * 100.0f)) + "%");
        		else        writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
	    	} else if (e.getWheelRotation() < 0) {
        		ok = zoom(1/0.9);
        		if (ok > 0) writeStatus(GarverenGUIConstants.get("str_scale_factor_set_to_")+((int) (ok * 100.0f)) + "%");
        		else        writeStatus("Unable to scale network (1 <= scale factor <= 10000)");
	    	}
    	} else {
    		JScrollBar bar = projectFrame.getNetworkScroller().getVerticalScrollBar();
    		// Plain scrolling moves by one unit increment per notch, so a rotation of -2 scrolls
    		// up two units.
    		bar.setValue(bar.getValue() + bar.getUnitIncrement() * e.getWheelRotation());
    	}
        e.consume();
    }

    protected void repaintRectangle(Rectangle repaintRectaangle) {
        repaintRectangle(repaintRectaangle, null);
    }

    protected void repaintRectangle(Rectangle repaintRectangle, Point point) {
        // Cleared on every call, including the early return on null. It is set again only when the
        // canvas size changes, so setPreferredSize and revalidate run only then.
        toggleScroll = false;
        if (repaintRectangle == null) {
	    return;
	}

	computeGraphicsDimension();
	if (graphicsDimension.width != graphicsSize.width) {
	    toggleScroll = true;
	    graphicsSize.width = graphicsDimension.width;
	}
	if (graphicsDimension.height != graphicsSize.height) {
	    toggleScroll = true;
	    graphicsSize.height = graphicsDimension.height;
	}
        Rectangle rectangle = getViewRect();

        // move the view rectangle towards the point when it lies outside
        if (point != null && !rectangle.contains(point)) {
            // Shifts the view just far enough to bring the point inside. With the view at x = 100
            // and width 400, a point at x = 550 moves it by 50 to x = 150. An axis where the point
            // already lies inside gets 0.
            int newX = point.x < rectangle.x ? point.x - rectangle.x
                : point.x > rectangle.x + rectangle.width
                ? point.x - (rectangle.x + rectangle.width) : 0;
            int newY = point.y < rectangle.y ? point.y - rectangle.y
                : point.y > rectangle.y + rectangle.height
                ? point.y - (rectangle.y + rectangle.height) : 0;
            rectangle.translate(newX, newY);
        }

	// Only the part of the changed area inside the possibly shifted view is scrolled to and
	// repainted.
	Rectangle repaintRectangle1
            = repaintRectangle.intersection(rectangle);
	Rectangle rectangle1 = repaintRectangle1;
	scrollRectToVisible(rectangle1);
	if (toggleScroll) {
	    setPreferredSize(graphicsSize);
	    revalidate();
	}
	repaint(rectangle1);
    }

    private void computeGraphicsDimension() {
	int changedHash = changedOrRepositioned(nodeList.listIterator());
	if (changedHash != nodeListHash) {
	    nodeListHash = changedHash;
	    computeNodesDimension(solidNodesDimension, nodeList);
	}
	changedHash = changedOrRepositioned(ghostNodes.listIterator());
	if (changedHash != ghostNodesHash) {
	    ghostNodesHash = changedHash;
	    computeNodesDimension(ghostNodesDimension, ghostNodes);
	}
	changedHash = changedOrRepositioned(linkList.listIterator());
	if (changedHash != linkListHash) {
	    linkListHash = changedHash;
	    computeLinksDimension(linksDimension, linkList);
	}
        changedHash = changedOrRepositioned(textLabels.listIterator());
        if (changedHash != textLabelsHash) {
            textLabelsHash = changedHash;
            computeTextLabelsDimension(textlabelDimension, textLabels);
        }
        changedHash = changedOrRepositioned(imageComponents.listIterator());
        if (changedHash != imageComponentHash) {
            imageComponentHash = changedHash;
            computeImageDimension(imageComponentDimension, imageComponents);
        }
	// The canvas must reach the right and bottom edges of every layer, so each axis takes the
	// largest extent among links, nodes, text labels, ghost nodes and images.
	graphicsDimension.setSize
	    (Math.max
             (linksDimension.width,
              Math.max(solidNodesDimension.width,
		       Math.max
                       (textlabelDimension.width,
                        Math.max(ghostNodesDimension.width,
                                 imageComponentDimension.width)))),
	     Math.max(linksDimension.height,
		      Math.max(solidNodesDimension.height,
                               Math.max
                               (textlabelDimension.height,
                                Math.max(ghostNodesDimension.height,
                                         imageComponentDimension.height)))));
        
        // Monitors count toward the canvas size only outside edit mode.
        if (!inEditMode) {
	    computeMonitorsDimension(nodeList);
	    graphicsDimension.setSize
		(Math.max
                 (linksDimension.width,
                  Math.max(graphicsDimension.width,
                           Math.max
                           (textlabelDimension.width,
                            Math.max
                            (monitorsDimension.width,
                             imageComponentDimension.width)))),
		 Math.max(linksDimension.height,
			  Math.max(graphicsDimension.height,
				   Math.max
				   (textlabelDimension.height,
				    Math.max
				    (monitorsDimension.height,
				     imageComponentDimension.height)))));
	    // computeMonitorsDimension overwrites monitorsDimension, so the node monitors must already
	    // have been folded into graphicsDimension by the setSize above. That setSize passes
	    // graphicsDimension into the next max, so the instance-member monitors only widen the
	    // result.
	    computeMonitorsDimension(secretListOfInstanceMembers);
	    graphicsDimension.setSize
		(Math.max
                 (linksDimension.width,
                  Math.max(graphicsDimension.width,
                           Math.max
                           (textlabelDimension.width,
                            Math.max
                            (monitorsDimension.width,
                             imageComponentDimension.width)))),
		 Math.max(linksDimension.height,
			  Math.max(graphicsDimension.height,
				   Math.max
				   (textlabelDimension.height,
				    Math.max
				    (monitorsDimension.height,
				     imageComponentDimension.height)))));
	}
    }

    /**
     * Builds a hash over the list the same way List.hashCode does (start at 1, then 31 * hash +
     * element hash), then adds each element's x, y, width and height. Moving or resizing an
     * element therefore changes the result even when the list's members stay the same, which is
     * what makes the cached sizes get recomputed.
     */
    private int changedOrRepositioned(ListIterator iterator) {
	int iteratorHash = 1;
	while  (iterator.hasNext()) {
	    Object nextElement = iterator.next();
	    iteratorHash = 31 * iteratorHash
		+ (nextElement == null ? 
		   0 : nextElement.hashCode());
	    if (nextElement instanceof Node) {
		Node node = (Node)nextElement;
		iteratorHash += (int)node.x + (int)node.y
		    + (int)node.height + (int)node.width;
	    } else if (nextElement instanceof Link) {
		Link link = (Link)nextElement;
		iteratorHash += link.myBoundingBox.x
		    + link.myBoundingBox.y
		    + link.myBoundingBox.height
		    + link.myBoundingBox.width;
            } else if (nextElement instanceof TextLabel) {
                    TextLabel txt = (TextLabel)nextElement;
                    Rectangle boundingBox = txt.getBoundingBox();
                    iteratorHash += boundingBox.x
                                        + boundingBox.y
                                        + boundingBox.height
                                        + boundingBox.width;
            } else if (nextElement instanceof BufferedImageComponent) {
                    BufferedImageComponent comp = (BufferedImageComponent)nextElement;
                    Rectangle rect = comp.getBounds();
                    iteratorHash += rect.x + rect.y 
                            + rect.height + rect.width;
	    }
	}

	return iteratorHash;
    }

    private void computeMonitorsDimension(LinkedList<Node> nodeList1) {
	// Reset on each call, so the result covers only the nodes passed in. The extent is the right
	// and bottom edge of each monitor, and it stays 0 x 0 when no node has a monitor.
	monitorsDimension.setSize(0, 0);
	Iterator iterator = nodeList1.iterator();
	while (iterator.hasNext()) {
	    Node node = (Node)iterator.next();
	    if (node.monitor != null) {
		int i = (node.monitor.getX()
			 + node.monitor.getWidth());
		int i_0_ = (node.monitor.getY()
			    + node.monitor.getHeight());
		if (i > monitorsDimension.width)
		    monitorsDimension.width = i;
		if (i_0_ > monitorsDimension.height)
		    monitorsDimension.height = i_0_;
	    }
	}
    }

    /**
     * The extent is the farthest right and bottom node edge, truncated to int. An empty list gives
     * 0 x 0.
     */
    private void computeNodesDimension(Dimension dimension, LinkedList<Node> linkedList) {
	int maxWidth = 0;
	int maxHeight = 0;
	Iterator iterator = linkedList.iterator();
	while (iterator.hasNext()) {
	    Node nextNode = (Node)iterator.next();
	    maxWidth = Math.max(maxWidth,
				(int)(nextNode.x + nextNode.width));
	    maxHeight = Math.max(maxHeight,
				 (int)(nextNode.y + nextNode.height));
	}
	dimension.setSize(maxWidth, maxHeight);
    }

    private void computeLinksDimension(Dimension dimension, LinkedList<Link> linkedList) {
	int maxWidth = 0;
	int maxHeight = 0;
	Iterator<?> iterator = linkedList.iterator();
	while (iterator.hasNext()) {
	    Link nextLink = (Link)iterator.next();
	    Rectangle boundingBox = nextLink.getBoundingBox();
	    maxWidth = Math.max(maxWidth, (int)(boundingBox.getX()
						+ boundingBox.getWidth()));
	    maxHeight = Math.max(maxHeight,
				 (int)(boundingBox.getY()
				       + boundingBox.getHeight()));
	}
	dimension.setSize(maxWidth, maxHeight);
    }

    private void computeTextLabelsDimension(Dimension dimension, List<TextLabel> lst) {
	int maxWidth = 0;
	int maxHeight = 0;
	Iterator<?> iterator = lst.iterator();
	while (iterator.hasNext()) {
	    TextLabel nextLabel = (TextLabel)iterator.next();
	    Rectangle boundingBox = nextLabel.getBoundingBox();
	    maxWidth = Math.max(maxWidth, (int)(boundingBox.getX()
						+ boundingBox.getWidth()));
	    maxHeight = Math.max(maxHeight,
				 (int)(boundingBox.getY()
				       + boundingBox.getHeight()));
	}
	dimension.setSize(maxWidth, maxHeight);
    }

    private void computeImageDimension(Dimension dimension, List<BufferedImageComponent> lst) {
	int maxWidth = 0;
	int maxHeight = 0;
	Iterator<?> iterator = lst.iterator();
	while (iterator.hasNext()) {
	    BufferedImageComponent nextImg = (BufferedImageComponent)iterator.next();
	    maxWidth = Math.max(maxWidth, nextImg.getX()
						+ nextImg.getWidth());
	    maxHeight = Math.max(maxHeight,
				 nextImg.getY()
				       + nextImg.getHeight());
	}
	dimension.setSize(maxWidth, maxHeight);
    }
    
    public void mouseDragged(MouseEvent mouseEvent) {
	if (!SwingUtilities.isLeftMouseButton(mouseEvent)) {
            return;
	}
        boolean doRepaint = false;
        switch (getMode()) {
            case 0: {
                
		// resize a node, resize an image, or drag nodes/region
                if (nodeResizingInitiated) {
                    try {
                        nodeResizingBox = resizingNode.getBoundingBox(false);
                        Point p = mouseEvent.getPoint();
                        Point dragPoint = resizingNode.getValidCornerPoint
                            (cornerPoint, p, snapToGrid,
                             mouseEvent.isShiftDown(), gridWidth, gridHeight);

                        resizingNode.setCornerPointPosition
                            (cornerPoint, dragPoint, mouseEvent.isShiftDown());
                        doRepaint = true;
                        containsUnsavedChanges(true);
                        // The size shown is divided by scaleFactor, so a node 150 pixels wide at a
                        // scale of 1.5 reads as 100.
                        writeStatus(GarverenGUIConstants.get("SET_NODE_SIZE")
                                    + (int)Math.rint(resizingNode.getWidth()/
                                                     scaleFactor)
                                    + " x "
                                    + (int)Math.rint(resizingNode.getHeight()/
                                                     scaleFactor));
                    } catch (Exception e) {
                        // Any failure while resizing ends the resize. Later drags then move nodes
                        // instead.
                        nodeResizingInitiated = false;
                    }
                } else {
                    // check, if an image is being resized
                    if (!InitializedImageResize && !imageDragStarted) {
                        Pair imagePair = isResizingImage(mouseEvent);
                        if (imagePair != null) {
                            imageToResize = (BufferedImageComponent) imagePair.getKey();
                            resizeCorner = (Integer) imagePair.getValue();
                        }
                    }

                    if (imageToResize != null) {
                        InitializedImageResize = true;
                    }

                    if (InitializedImageResize && imageToResize != null) {
                        doRepaint = true;
                        imageToResize.ResizeImage(mouseEvent, resizeCorner);
                    }

                    // Nodes or a region are dragged only when no image is being resized.
                    if (!InitializedImageResize)
                        dragNodesOrRegion(mouseEvent.getPoint(), mouseEvent.isShiftDown());
                }
		// Mode 0 always repaints, whichever branch ran above.
		doRepaint = true;
            }
                break;
            case 3:
		try {
		    doRepaint = dragLink( mouseEvent.getPoint() );
		} catch (Exception e) {
		    // A failed link drag still repaints, so a partly drawn link does not stay on screen.
		    doRepaint = true;
		    new GarverenGUIError(e);
		}
                break;
            case 10:
                break;
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
                break;
            default:
                new GarverenGUIError("NetworkPanel.mouseDragged",
                                  GarverenGUIConstants.get
                                  ("str_unknown_mode"));
                break;
        }
        if (doRepaint) {            
            // Passing the mouse point lets repaintRectangle shift the view toward the pointer when
            // a drag leaves the visible area.
            repaintRectangle( computeChangedDragRectangle(), mouseEvent.getPoint() );
        }
		
    }

    }
