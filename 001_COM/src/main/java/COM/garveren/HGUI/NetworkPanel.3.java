package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionGarveren;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import javax.swing.JDesktopPane;
import javax.swing.RepaintManager;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * Panel on which a network is drawn, edited and printed.
 */
public class NetworkPanel
    extends JDesktopPane
    implements MouseListener, MouseMotionListener, MouseWheelListener
{

  protected GarverenNetworkFrame projectFrame = null;
  protected Dimension graphicsSize = new Dimension(0, 0);
  protected boolean toggleScroll = true;
  public ListOfNodes nodeList = new ListOfNodes();
  private List<TextLabel> textLabels = new ArrayList<TextLabel>();
  private List<TextLabel> selectedTextLabels = new ArrayList<TextLabel>();
  
  /**
   * Holds the list of the image components from the network
   */
  private List<BufferedImageComponent> imageComponents = new ArrayList<BufferedImageComponent>();

  protected LinkedList<Link> linkList = new LinkedList<Link>();
  protected LinkedList<Node> ghostNodes = new LinkedList<Node>();
  protected LinkedList<Link> ghostLinks = new LinkedList<Link>();
  protected SelectRegion selectRegion = null;

  protected Graphics2D g2 = null;
  protected double gridWidth;
  protected double gridHeight;
  protected boolean snapToGrid;
  protected boolean showGrid;
  protected double scaleFactor = 1.0;
    private DescriptionFrame descriptionFrame = new DescriptionFrame();

    /**
     * the background image
     */
    private Image background = null;
  private boolean scrollToSelected = false;

  Rectangle dirtyRect = null;
  Image repaintImage = null;
  boolean forceRepaint = false;
  Rectangle oldSize = null;
  boolean wasAntiAliased = true;
    private Rectangle panelRect = new Rectangle();
  private Dimension graphicsDimension = new Dimension();
  ArrayList<MonitorContainer> monitorContainers = new ArrayList<MonitorContainer>();

  protected void showGrid(boolean showGrid)
  {
    // The attribute is written first. If writing fails, the error is reported and the flag and
    // unsaved-changes state stay unchanged.
    if (this.showGrid == showGrid) return; // no change
    try {
      getHome().setAttribute("HR_Grid_GridShow",
          String.valueOf(showGrid ? 1 : 0));
    } catch (Exception e) {
      new GarverenGUIError(e);
      return;
    }
    this.showGrid = showGrid;
    containsUnsavedChanges(true);
    repaint();
  }

  protected boolean snapToGrid()
  {
    return snapToGrid;
  }
  protected void snapToGrid(boolean snapToGrid)
  {
    if (this.snapToGrid == snapToGrid) {
      return; // no change
    }
    try {
      getHome().setAttribute("HR_Grid_GridSnap",
          String.valueOf(snapToGrid ? 1 : 0));
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
    this.snapToGrid = snapToGrid;
    containsUnsavedChanges(true);
  }

  protected void setToolButtonSelection()
  {
    String s = null;
    switch (getMode()) {
    case 2:
      s = "CCNodeTool";
      break;
    case 1:
    // Modes 1 and 9 both select the discrete node tool.
    case 9:
      s = "DCNodeTool";
      break;
    case 3:
      s = "LinkTool";
      break;
    case 4:
      s = "UtilityTool";
      break;
        case 5:
            s = "DecisionTool";
            break;
        case 6:
      s = "InstanceTool";
      break;
        case 7:
            s = "FunctionTool";
            break;
        case 8:
            s = "DiscreteFunctionTool";
            break;
        case 0:
            s = "SelectTool";
            break;
        case 10:
            s = "AddTextLabel";
            break;
        case 11:
            s = "AddImageComponent";
            break;
    default:
      new GarverenGUIError("NetworkPanel.setToolButtonSelection",
          GarverenGUIConstants.get("str_unknown_mode"));
    }
    projectFrame.getEditButton(s).setSelected(true);
  }


  protected void setGraphicsSize()
  {
    computeGraphicsDimension();
    graphicsSize.setSize(graphicsDimension);
    toggleScroll = true;
  }

  
    protected void setGraphicsSize(Rectangle r)
  {
    // The drawing area grows in place only when r reaches the right and bottom edges together.
    // With 800x600 and r=(700,500,200,200) it becomes 900x700. Any other r triggers a full
    // recomputation.
    if (r.x + r.width >= graphicsDimension.width &&
        r.y + r.height >= graphicsDimension.height) {
      if (r.x + r.width > graphicsDimension.width)
          graphicsDimension.width = r.x + r.width;
      if (r.y + r.height > graphicsDimension.height)
          graphicsDimension.height = r.y + r.height;
      graphicsSize.setSize(graphicsDimension);
      toggleScroll = true;
      return;
    } else {
      setGraphicsSize();
    }
  }

  public void paint(Graphics g)
  {
      // A paint with no recorded dirty area, such as one triggered by the system, redraws the
      // whole visible view.
      if (dirtyRect == null) {
        dirtyRect =
            getViewRect();
	}
      // An empty dirty area means paintComponent drew nothing. The dirty area is reset to the
      // whole view so the next paint redraws everything.
      if (dirtyRect.width == 0) {
	super.paint(g);
	dirtyRect =
            getViewRect();
	} else {
          super.paint(g);
	}
    }
  
  /**
  * Sets every monitor in the network to its preferred size.
  */
    public void setPrefferedSizeOnAllMonitors(){
        for(Node n : nodeList){
            // A monitor in a container takes priority. Otherwise only discrete belief monitors of
            // nodes not in node view are resized.
            if(n.monitorContainer.isPresent()){
                //set the size of the monitor
                n.monitorContainer.get().currentNode.monitor.setSize(
                        n.monitorContainer.get().currentNode.monitor.getPreferredSize()
                );
            }else if(n.monitor != null && !n.nodeView && n.monitor.panel instanceof BeliefMonitor.BeliefMonitorDPanel){
                n.monitor.setSize(n.monitor.getPreferredSize());
            }
        }
    }
    
    @Override
  public void paintImmediately(int x, int y, int w, int h) {
      // The exact area is recorded so paintComponent redraws just that part.
      dirtyRect = new Rectangle(x, y, w, h);
      super.paintImmediately(x, y, w, h);
    }
  public void repaint(Rectangle r) {
      super.repaint(r);
    // The dirty region is read back after queuing, so it is the region the RepaintManager holds
    // for this panel.
    dirtyRect = RepaintManager.currentManager(this).getDirtyRegion(this);
      forceRepaint = true;
    }
  public void repaint() {
      super.repaint();
      dirtyRect =
          RepaintManager.currentManager(this).getDirtyRegion(this);
      forceRepaint = true;
    }
  public void repaint(long tm) {
      super.repaint(tm);
     dirtyRect =
          RepaintManager.currentManager(this).getDirtyRegion(this);
    }
  public void repaint(int x, int y, int width, int height) {
      super.repaint(x, y, width, height);
      dirtyRect =
          RepaintManager.currentManager(this).getDirtyRegion(this);
    }

  
   public void paintComponent(Graphics graphics)
  {
      
      if(toggleScroll){
          setPreferredSize(graphicsSize);
      }
      if (scrollToSelected) {
          // If scrolling to the selection is not done yet, this paint is skipped and dirtyRect is
          // left for the next one.
          if(!scrollToSelectedNow()){
              return;
          }
      }
      // The pending dirty area is taken and cleared here, so the paint(), paintImmediately() and
      // repaint() overrides must record it before this runs.
      Rectangle rectToPaint = dirtyRect;
      dirtyRect=null;
      if (rectToPaint == null || rectToPaint.width == 0 || rectToPaint.height == 0) {
          return;
      }
      Rectangle vrect = getViewRect();
      
      // The cached image is dropped when the anti-aliasing preference flips, so no part of it
      // keeps the old rendering.
      if (Garveren.mainFrame.preferences.antiAliasing != wasAntiAliased) {
	    repaintImage = null;
	}
	wasAntiAliased = Garveren.mainFrame.preferences.antiAliasing;

	// The cached image is dropped when the viewport grows in either dimension, because it was
	// created at the old viewport size.
	if (oldSize != null) {
	    if (oldSize.getWidth() < vrect.getWidth() ||
		oldSize.getHeight() < vrect.getHeight()) {
		repaintImage = null;
	    }
	}
	oldSize = vrect;
      // Reuse the buffered image when only the overlay (selection or ghost graph) changed
      if ((( vrect.width == rectToPaint.width && vrect.height == rectToPaint.height
	     && !forceRepaint)
	   || ( selectRegion != null && vrect.width >= rectToPaint.width
		&& vrect.height >= rectToPaint.height)
           || (( (ghostNodes.size() > 0) || (ghostLinks.size() > 0) ) &&
		vrect.width >= rectToPaint.width &&
		vrect.height >= rectToPaint.height))
	  && repaintImage != null) {
	    graphics.drawImage(repaintImage, vrect.x, vrect.y, this);
	    if (selectRegion != null) {
		selectRegion.paint((Graphics2D) graphics);
	    }
	    drawGhostGraph((Graphics2D) graphics, vrect);
          return;
      }
      // A dirty area larger than the viewport is clamped to the viewport, the only area the image
      // holds.
      if (rectToPaint.getWidth() > vrect.getWidth() || rectToPaint.getHeight() > vrect.getHeight()) {
	    rectToPaint = vrect;
	}
      if (repaintImage == null)
	  repaintImage =
          createImage(vrect.width, vrect.height);
      
      Graphics g = graphics;
	Graphics offscreen = repaintImage.getGraphics();
	// The image covers only the viewport, so shifting by -vrect maps panel coordinates onto it.
	// With the view at (300,200), a node at (320,250) lands at (20,50) in the image.
	offscreen.translate(-vrect.x, -vrect.y);
	offscreen.setClip(rectToPaint);

	super.paintComponent(offscreen);
	if (background != null) {
	    offscreen.drawImage(background,0,0,this);
	}

      g2 = (Graphics2D)offscreen;
      if(showGrid){
          paintGrid();
      }
      if (Garveren.mainFrame.preferences.antiAliasing) {
          g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                  RenderingHints.VALUE_ANTIALIAS_ON);
      }
      // Order sets stacking: images, then instance nodes, then links, with basic nodes last so
      // they cover link ends.
      drawImages();
      drawInstanceNodes(rectToPaint);
      drawLinks(rectToPaint);
      drawBasicNodes(rectToPaint);
      // Anti-aliasing is switched off again because g2 keeps drawing into the shared image on
      // later paints.
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
      
      g.drawImage(repaintImage, vrect.x, vrect.y, this);
	if (selectRegion != null) {
	    selectRegion.paint((Graphics2D) g);
	}
      
      drawGhostGraph((Graphics2D) g, rectToPaint);
    forceRepaint = false;
  }  
 

  protected Rectangle getViewRect()
  {
      return projectFrame.getNetworkScroller().getViewport().getViewRect();
  }

  /**
   * Prints a borderless copy of the network together with its visible
   * monitors, offset by (x0, y0).
   *
   * @param graphics Graphics
   * @param scaleFactor double
   * @param x0 int
   * @param y0 int
   * @throws ExceptionGarveren
   */
  public void printComponent(Graphics graphics,double scaleFactor, int x0, int y0)throws ExceptionGarveren
  {
      // The scaleFactor passed in is replaced by the panel's own scale factor before monitors are
      // printed.
      scaleFactor = getScaleFactor(); 
      // Temporarily attach each container's monitor to its actual node so it gets printed
      for(MonitorContainer mc : monitorContainers){
          int x=mc.getX()+(mc.getWidth()/2);
          int y=mc.getY()+(mc.getHeight()/2);
          mc.removeActualMonitorContainer();
          mc.actualNode.monitor = mc.currentNode.monitor;
          int X=x-(int)mc.defaultSize.getWidth()/2;
          int Y=y-(int)mc.defaultSize.getHeight()/2;
          if(mc.currentNode.monitor.panel instanceof BeliefMonitor.BeliefMonitorCCPanel){
              if( ((BeliefMonitor.BeliefMonitorCCPanel)mc.currentNode.monitor.panel).closed){
                  mc.actualNode.monitor.setLocation(new Point(mc.getX(),
                          mc.getY() + mc.currentNode.monitor.getHeight() / 2));
              }else{
                  mc.actualNode.monitor.setLocation(new Point(mc.getX(),
                          mc.getY()
                          + ((BeliefMonitor.BeliefMonitorCCPanel)mc.currentNode.monitor.panel).graphPainter.getHeight() /
                          2));
              }
          }else{
              mc.actualNode.monitor.setLocation(new Point(mc.getX(),
                                                          mc.getY()+((BasicInternalFrameUI)mc.getUI()).getNorthPane().getHeight()+ mc.northPaneHeightIncrease));
              
          }
      }

      // Links are recomputed after monitors move between nodes, and again after restoring, so the
      // screen layout matches the containers.
      reComputeLinks();
    Rectangle rect=getBoundingBox();
    // This offset puts the bounding box's top-left corner at (x0,y0). A box at (120,80) with
    // x0=y0=10 gives pt=(-110,-70).
    Point pt=new Point((int)(x0-rect.x),(int)(y0-rect.y));
    printInstanceNodes(graphics,pt);
    printLinkBetweenBasicNodes(graphics,pt);
    printLinksToAndFromInstanceNodes(graphics,pt);
    printBasicNodes(graphics,pt);
    printTextLabels(graphics,pt);
    // Monitors are printed last so they appear above nodes, links and labels.
    printBasicNodesMonitors(graphics,pt);
    
      // Restore the monitor containers
      for(MonitorContainer mc : monitorContainers){
          mc.setActualNodeMonitorContainer();
          mc.actualNode.monitor = null;
      }
      
      reComputeLinks();
    }
  
  public void reComputeLinks(){ 
      for (Link link : linkList) {
        link.computePoints();
      }
      repaint();
      // The frame is repainted only when the panel is attached to one.
      if(projectFrame != null){
          projectFrame.repaint();
       }
  }
  
  private Point getMinCoordinates(){
      // With no nodes, both coordinates stay at Integer.MAX_VALUE. Node coordinates are truncated
      // to int.
      int minX = Integer.MAX_VALUE;
      int minY = Integer.MAX_VALUE;
      for(Node n: nodeList){
          minX = Math.min(minX, (int)n.x);
          minY = Math.min(minY, (int)n.y);
        }
      
      return new Point(minX, minY);
  }

  protected void drawLinks(Rectangle rect)
  {
    drawLinksBetweenBasicNodes(rect);
    drawLinksToAndFromInstanceNodes(rect);
  }
  protected void drawLinksBetweenBasicNodes(Rectangle rect)
  {
      // The clip is saved before links narrow it and restored after the loop.
      Shape savedClip = g2.getClip();
      for (Link link : linkList) {
          if ( (link.parent.host == null) && (link.child.host == null) &&
              link.intersects(rect)) {
                  g2.setClip(link.getBoundingBox());
          }
        link.paint(g2);
      }
      g2.setClip(savedClip);
  }
  private void drawLinksToAndFromInstanceNodes(Rectangle rect)
  {
      for (Link link : linkList) {
          // Only links with an instance node as host at either end are drawn here.
          if ( (link.parent.host != null) || (link.child.host != null)) {
              if (link.intersects(rect)) {
                  link.paint(g2);
              }
          }
      }
  }
  private void drawInstanceNodes(Rectangle rect)
  {
    for (Node node : nodeList) {
      if (node.isInstance()) {
	if (node.intersects(rect)) {
          node.paint(g2);
      }
      }
    }
  }

  private void drawImages()
   {

   for(BufferedImageComponent biComp: imageComponents)
   {
       if (biComp.image != null) {
              biComp.DrawImage(g2);
          }

   }

   }

  protected void drawBasicNodes(Rectangle rect)
  {
    for (Node node : nodeList) {
      if (!node.isInstance()) {
	if (node.intersects(rect))
          node.paint(g2);
        }
      }
   }

  protected void drawGhostGraph(Graphics2D g, Rectangle rect) {
	// Ghost links are drawn first, then ghost nodes
	for (Link link : ghostLinks) {
	    if (link.intersects(rect)) {
		link.paint(g);
	    }
	}
	for (Node node : ghostNodes) {
	    if (node.intersects(rect)) {
		node.paint(g);
	    }
	}
  }

  private void printLinkBetweenBasicNodes(Graphics g, Point pt)throws ExceptionGarveren {
      Rectangle rect=g.getClipBounds();
      // The clip is shifted by -pt into network coordinates. A clip at (0,0) with pt=(-110,-70)
      // becomes (110,70). The graphics must have a clip, since getClipBounds gives null otherwise.
      rect.setLocation((int)(rect.getX()-pt.getX()),(int)(rect.getY()-pt.getY()));
      for (Link link : linkList) {
          if ( (link.parent.host == null) && (link.child.host == null) &&
              link.intersects(rect, pt)) {
              link.print(g, pt);
          }
      }
  }

  private void printInstanceNodes(Graphics g, Point pt) throws ExceptionGarveren{
      Rectangle rect=g.getClipBounds();
      rect.setLocation((int)(rect.getX()-pt.getX()),(int)(rect.getY()-pt.getY()));
      for (Node node : nodeList) {
          if (node.isInstance()) {
              if (node.intersects(rect))
                  node.print(g, pt);
          }
      }
  }

  private void printLinksToAndFromInstanceNodes(Graphics g, Point pt) throws ExceptionGarveren {
      Rectangle rect=g.getClipBounds();
      rect.setLocation((int)(rect.getX()-pt.getX()),(int)(rect.getY()-pt.getY()));
      for (Link link : linkList) {
          if ( (link.parent.host != null) || (link.child.host != null)) {
              if (link.intersects(rect)) {
                  link.print(g, pt);
              }
          }
      }
  }

  private void printBasicNodes(Graphics g, Point pt)throws ExceptionGarveren{
        Rectangle rect=g.getClipBounds();
        rect.setLocation((int)(rect.getX()-pt.getX()),(int)(rect.getY()-pt.getY()));
        for (Node node : nodeList) {
            if (!node.isInstance()) {
                // Only basic nodes shown in node view are printed.
                if (node.intersects(rect)&&node.nodeView){
                    node.print(g, pt);
                }
            }
        }
  }

  private void printTextLabels(Graphics g, Point pt) throws ExceptionGarveren {
      Rectangle rect=g.getClipBounds();
      rect.setLocation((int)(rect.getX()-pt.getX()),(int)(rect.getY()-pt.getY()));
      for (TextLabel textLabel : textLabels) {
          assert textLabel != null : "a textLabel from the NetworkPanel.textLabels collection is null, this should not happen";
          
          if(textLabel.intersects(rect)) {
              textLabel.print(g, pt);
          }
    }
  }
  private void printBasicNodesMonitors(Graphics g, Point pt)throws ExceptionGarveren{
        Rectangle rect=g.getClipBounds();
        rect.setLocation((int)(rect.getX()-pt.getX()),(int)(rect.getY()-pt.getY()));
        LinkedList orderedList=new LinkedList();
        // Iteration runs over a copy of nodeList rather than the list itself.
        orderedList.addAll(nodeList);
        for (Node cg:(LinkedList<Node>)orderedList){
            if(!cg.isInstance()&&cg.monitor!=null&&cg.monitor.isVisible()){
                 if( cg.monitor.getBounds().intersects(rect)) {
                    try{
                        // A failed move is only logged, and the monitor is still printed.
                        cg.move(0,0);
                    }catch(Exception e){
                        d.log(e);
                    }
                     int x=1+(int)(cg.monitor.getLocation().getX()+pt.x);
                     int y=(int)(cg.monitor.getLocation().getY()+pt.y);
                    // The graphics is translated to the monitor's position and restored
                    // afterwards, so the monitor prints from its own origin.
                    g.translate(x,y);
                    cg.monitor.printVisibleMonitor( g,scaleFactor);
                    g.translate(-x,-y);
                }
            }
        }
  }

  protected void paintGrid()
  {
    int w = getWidth();
    int h = getHeight();

    float gW = (float)gridWidth;
    float gH = (float)gridHeight;
    Rectangle r = g2.getClipBounds();
    int cW = (int) r.getWidth();  //Clip width
    int cH = (int) r.getHeight(); //clipheight

    // The start point is aligned down to a grid multiple. With clip x=130 and grid width 25, stX
    // is 125.
    float stX = (float) (r.getX() - r.getX() % gW);
    float stY = (float) (r.getY() - r.getY() % gH);

    // Grids finer than 3 pixels are not drawn at all.
    if (gW < 3 || gH < 3) return;

    int hPixels = 1;
    int vPixels = 1;
    int type = 0;

    // Grid types: 1 = crosses, 2 = short horizontal lines, 3 = dots
    int minDim = (gW < gH) ? Math.round(gW) : Math.round(gH);
    // When the smaller grid dimension rounds above 15 pixels, points are drawn as crosses,
    // otherwise as single dots.
    if (minDim > 5 * 3) {
        type = 1;
    } else {
        type = 3;
    }

    g2.setStroke(HStroke.BASIC_STROKE);

  switch (type) {
    case 3:
      // The loops run one cell past the clip so points at its edge are still drawn.
      for (float y = stY; y < stY + cH + gH; y += gH) {
	for (float x = stX; x < stX + cW + gW; x += gW) {
          g2.drawLine(Math.round(x), Math.round(y),
                      Math.round(x), Math.round(y));
	}
      }

      break;

    case 2:
      for (float y = stY; y < stY + cH + gH; y += gH) {
	for (float x = stX; x < stX + cW + gW; x += gW) {
          for (int i = -vPixels; i <= vPixels; i++) {
            g2.drawLine(Math.round(x) - hPixels, Math.round(y) + i,
                        Math.round(x) + hPixels, Math.round(y) + i);
          }
        }
      }

      break;

    case 1:
      for (float y = stY; y < stY + cH + gH; y += gH) {
	for (float x = stX; x < stX + cW + gW; x += gW) {
          // A grid point is drawn as a small cross centred on (x,y).

          g2.drawLine(Math.round(x) - hPixels, Math.round(y),
                      Math.round(x) + hPixels, Math.round(y));

          g2.drawLine(Math.round(x), Math.round(y) - vPixels,
                      Math.round(x), Math.round(y) + vPixels);
        }
      }

      break;

    default:
      new GarverenGUIError("NetworkPanel.paintGrid",
          GarverenGUIConstants.get("str_unknown_grid_type_of_point"));
      break;
    }
  }

  protected void repaint(Node node)
  {
      repaint(node.boundingBox);
  }

  private Rectangle getRect() {
    // The same rectangle is overwritten and returned on every call.
    panelRect.setBounds(getX(), getY(), getWidth(), getHeight());
      return panelRect;
  }
  public void mouseClicked(MouseEvent e) {
      requestFocus();
      // Shift-click keeps text label selection, and a plain click disables all labels.
      if (!e.isShiftDown()) {
          GarverenTextLabelUtils.disableTextLabels(textLabels, selectedTextLabels);
    }
  }
  public void mouseEntered(MouseEvent e)
  {
      // Take the focus unless a text label is being edited
      if(!GarverenTextLabelUtils.anyTextLabelAreaEnabledAndEditable(
              textLabels)){
          requestFocus();
      }
  }
  public void mouseExited(MouseEvent e)
  {
    if (descriptionFrame.isVisible() && !getRect().contains(e.getPoint())) {
      descriptionFrame.setVisible(false);
    }
  }
}
