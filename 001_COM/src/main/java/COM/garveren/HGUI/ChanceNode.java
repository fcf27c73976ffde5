package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

/** 
 * A ChanceNode ({@link Node}) is represented graphically as an ellipse.
 * It can be constructed in various ways (see ChanceNode, Node) and can
 * be drawn on the screen or printed to a printer.
 * The constructor of ChanceNode calls the Node's constructor with
 * the same signature.
 **/ 
public class ChanceNode extends Node {


  /** Creation of a ChanceNode.
   *  This method calls the Node.Node method of same signature.
   *  See Node.Node for a description of the method parameters.
   **/
  public ChanceNode(NetworkPanel parent,Point point, String title, String description) {
    super(parent, point, title, description);
  }
  /** Creation of a ChanceNode.
   *  This method calls the Node.Node method of same signature.
   *  See Node.Node for a description of the method parameters.
   **/
  public ChanceNode(Node pNode) {
    super(pNode);
  }
  /** Creation of a ChanceNode.
   *  This method calls the Node.Node method of same signature.
   *  See Node.Node for a description of the method parameters.
   **/
  public ChanceNode(NetworkPanel parent, String title, String description) {
    super(parent, title, description);
  }

  /** Creation of a ChanceNode.
   *  This method calls the Node.Node method of same signature.
   *  See Node.Node for a description of the method parameters.
   **/
  public ChanceNode(NetworkPanel parent, COM.garveren.HAPI.Node pNode) {
    super(parent, pNode);
  }

  final static protected int DASH_ARC_ANGLE = 10;
  final static protected int DASH_ARC_SPACING = 20;

  /** Paints the entire node and its label on the screen within the current graphics
   *  context. The node is painted as an ellipse. The node may be drawn as ghost
   *  or highlighted depending on the current mode.
   *  @param g   Specifies the current graphics context.
   **/
  public void paint(Graphics2D g) {
    // The base class paints first, so its part is drawn even for an invisible node; only the
    // ellipse-specific drawing below is skipped.
    super.paint(g);

    if (!this.isVisible())
      return;

    if (!isGhost) {
      if (this.isInterface()) {
        // The interface ring is inset by half of deltaRadius on every side. For example,
        // scaleFactor 1.5 gives deltaRadius 12, so the ring sits 6 px inside the outline and is 12
        // px narrower and shorter.
        int deltaRadius = (int)Math.rint(8 * scaleFactor);
        g.setPaint(interfaceColor);
        g.setStroke(interfaceStroke);
        g.drawOval((int)x+deltaRadius/2, (int)y+deltaRadius/2, (int)width-deltaRadius, (int)height-deltaRadius);
        g.setStroke(stroke);
      }
      
      if (this.isTemporalClone()) {
          // The clip and stroke are saved here and restored after the hatching. Without that,
          // later drawing on g would stay clipped to this ellipse and use the thin stroke.
          Shape s = g.getClip();
          Stroke ps = g.getStroke();
          
          g.setClip(new Ellipse2D.Double((int)x, (int)y, (int)width, (int)height));
          g.setPaint(Color.gray);
          g.setStroke(HStroke.BASIC_STROKE);
          
          // The hatching uses the larger side so the diagonals cover the whole bounding box, and
          // the elliptic clip trims them. For example, width 60 and height 40 give d = 60, and i
          // runs from -60 to 57 in steps of 9, which is 14 lines.
          int d = (int) Math.max(width, height);
          
          for (int i = -d; i < d; i = i + 9)
          {
        	  // Each line rises d in both x and y, so every hatch line runs at 45 degrees.
        	  g.drawLine((int)x+i, (int)y, (int)(x + i + d), (int)(y + d));
          }
          
          g.setStroke(ps);
          g.setClip(s);
      }
      
        if (drawText)
            paintText(g);
    }
    g.setPaint(Color.black);
    
    // Markers are drawn for a ghost node only when nodeView is set.
    if ( nodeView ||  !isGhost) {
        if ( mode == 0) {
            g.setStroke(stroke);
            g.setColor(highLightColor);
            // Mode 0 draws only the highlighted outline.
            g.draw(new BetterEllipse(100, x, y, width, height));
        }
        else {
            boolean hasEvidence = false;
            // If hasEvidence throws, the node is treated as having no evidence.
            try {
                hasEvidence = (this.hasEvidence());
            } catch (Exception e) {}
            // In mode 1, a node with evidence gets no marker. Otherwise it gets a hook if it is
            // not d-separated, or a cross if it is.
            if (mode == 1 && !this.isDseparated() && !hasEvidence) {
                g.setStroke(stroke);
                g.setColor(highLightColor);
                g.drawLine( getX()+getWidth()/4, getY()+getHeight()/2, getX()+getWidth()/2, getY()+getHeight());
                g.drawLine( getX()+getWidth()/2, getY()+getHeight(), getX()+getWidth(), getY());
            }
            if (mode == 1 && this.isDseparated() && !hasEvidence) {
                g.setStroke(stroke);
                g.setColor(highLightColor);
                g.drawLine( getX(), getY(), getX()+getWidth(), getY()+getHeight() );
                g.drawLine( getX()+getWidth(), getY(), getX(), getY()+getHeight() );
            }

            // highlight of a node -> paint a cross
            if (mode == 2)   {
                // Mode 2 keeps whatever stroke is current on g. Mode 4 draws the same cross and
                // circle with the node's stroke.
                g.setColor(highLightColor);
                g.drawLine( getX(), getY(), getX()+getWidth(), getY()+getHeight() );
                g.drawLine( getX()+getWidth(), getY(), getX(), getY()+getHeight() );
                g.drawOval((int)x, (int)y, (int)width, (int)height);
            }
            if (mode == 4) {
                g.setColor(highLightColor);
                g.setStroke(stroke);
                g.drawLine( getX(), getY(), getX()+getWidth(), getY()+getHeight() ); // line 1
                g.drawLine( getX()+getWidth(), getY(), getX(), getY()+getHeight() ); // line 2
                g.drawOval((int)x, (int)y, (int)width, (int)height);                 // circle
            }
            
            // a marked node gets a hook painted on it
            if (mode == 3)  {
                g.setColor(highLightColor);
                g.setStroke(stroke);                
                g.drawLine( getX()+getWidth()/4, getY()+getHeight()/2, getX()+getWidth()/2, getY()+getHeight());
                g.drawLine( getX()+getWidth()/2, getY()+getHeight(), getX()+getWidth(), getY());
            }
        }
    }

    g.setColor(Color.black);
    // These hints are set after the node is drawn, so they affect the info field and anything
    // drawn later on g. They stay set on g after this method returns.
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
    g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                       RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    paintInfoField(g);
  }
  /** Prints the entire node and its label (see paint(Graphics) for
   *  description) to a printer.
   *  @param g      Specifies the current graphics context.
   *  @param offSet Offset on the paper.
   **/
  public void print(Graphics g, Point offSet) throws ExceptionGarveren {
    // Nothing is printed unless nodeView is set.
    if (!nodeView) {
      return;
    }
    g.setColor(fillColor);
    g.fillOval((int)x+offSet.x,(int)y+offSet.y, (int)width, (int)height);
    
    // sensitivity graphics
    if (panel instanceof SensitivityNetworkPanel && getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode) {
      Graphics2D g2 = (Graphics2D) g;
      int x1 = (int)x+offSet.x;
      int y1 = (int)y+offSet.y;
      int width1 = (int)width;
      int height1 = (int)height;
      Shape savedClip = g2.getClip();
      Color savedColor = g2.getColor();
      
      // The ellipse is filled three times, each time clipped to one vertical strip, to get three
      // colored thirds. The last strip is width1 wide, so any remainder from the integer division
      // is still covered. For example, width 100 gives strips starting at x1, x1+33 and x1+66, and
      // the last one reaches the edge.
      double totalSensitivity=0.0;
      Color color= getSensitivityColor(totalSensitivity, 0);
      g2.setClip(new Rectangle(x1, y1, width1/3, height1));
      g2.setColor(color);
      g2.fillOval(x1, y1, width1, height1);
      
      color= getSensitivityColor(totalSensitivity, 1);
      g2.setClip(new Rectangle(x1+width1/3, y1, width1/3, height1 ));
      g2.setColor(color);
      g2.fillOval(x1, y1, width1, height1);
      
      color= getSensitivityColor(totalSensitivity, 2);
      g2.setClip(new Rectangle(x1+2*(width1/3), y1, width1, height1 ));
      g2.setColor(color);
      g2.fillOval(x1, y1, width1, height1);
      
      // The clip and color are restored so that the interface ring, outline and text are not
      // confined to the last strip.
      g2.setClip(savedClip);
      g2.setColor(savedColor);
    }
    
    if (this.isInterface()) {
      int deltaRadius = (int)Math.rint(8 * scaleFactor);
      int x1 = (int)x+offSet.x;
      int y1 = (int)y+offSet.y;
      g.setColor(interfaceColor);
      Graphics2D g2 = (Graphics2D) g;
      g2.setStroke(interfaceStroke);
      g2.drawOval(x1+deltaRadius/2, y1+deltaRadius/2, (int)width-deltaRadius, (int)height-deltaRadius);
      g2.setStroke(stroke);
    }
    Graphics2D g2 = (Graphics2D) g;
    g2.setColor(java.awt.Color.BLACK);
    g2.setStroke(stroke);

    if (this.isInput()) {
      // Input nodes get a dashed outline, and the node stroke is put back right after the oval is
      // drawn.
      g2.setStroke(HStroke.DASH_STROKE);
    } else {
      g2.setStroke(stroke);
    }

    g2.drawOval((int)x+offSet.x,(int)y+offSet.y, (int)width, (int)height);
    g2.setStroke(stroke);
    
    if (this.isTemporalClone()) {
        Graphics2D g3 = (Graphics2D) g;
        Shape s = g3.getClip();
        Stroke ps = g3.getStroke();
        
        g3.setClip(new Ellipse2D.Double((int)x+offSet.x, (int)y+offSet.y, (int)width, (int)height));
        g3.setPaint(Color.gray);
        g3.setStroke(HStroke.BASIC_STROKE);
        
        int d = (int) Math.max(width, height);
        
        for (int i = -d; i < d; i = i + 9)
        {
      	  g3.drawLine((int)x+offSet.x+i, (int)y+offSet.y, (int)(x+offSet.x + i + d), (int)(y+offSet.y + d));
        }
        
        g3.setStroke(ps);
        g3.setClip(s);
    }    

    printText(g, offSet);
  }
    
  /**
   * Prints only the fill, the outline and the text. There is no nodeView check, interface ring or
   * hatching here.
   */
  public void printInInstance(Graphics g, Point offSet, int instance) throws ExceptionGarveren {
    g.setColor(fillColor);
    g.fillOval((int)x+offSet.x,(int)y+offSet.y, (int)width, (int)height);
    g.setColor(java.awt.Color.black);
    Graphics2D g2 = (Graphics2D) g;

    if (this.isInput()) {
      g2.setStroke(HStroke.DASH_STROKE);
    } else {
      g2.setStroke(stroke);
    }

    g2.drawOval((int)x+offSet.x,(int)y+offSet.y, (int)width, (int)height);
    g2.setStroke(stroke);
    printText(g, offSet);
  }

  /** Used by the panel to indicate a moved node; the shape is rebuilt
   *  at the new position.
   **/
  public void move(int x, int y) throws ExceptionGarveren {
    super.move(x, y);
    if (shape != null) {
      // This uses the fields this.x and this.y, because the parameters shadow them. A shape that
      // was never built stays null.
      shape = new BetterEllipse(100, this.x, this.y, width, height);
    }
  }

  /** Used by the panel to indicate a moved node; the shape is rebuilt
   *  at the new position.
   **/
  public void moveTo(double x, double y) throws ExceptionGarveren {
    super.moveTo(x, y);
    if (shape != null) {
      shape = new BetterEllipse(100, this.x, this.y, width, height);
    }
  }

  /** Update this node's size in correspondence with changes in the  
   *  node's API representation.
   **/
  protected void updateSize() throws ExceptionGarveren {
    super.updateSize();
    if (shape != null) {
      shape = new BetterEllipse(100, x, y, width, height);
    }
  }


}
