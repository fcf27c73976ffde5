package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;

/**
Superclass for polygon shaped nodes.
*/
public class PolygonNode extends Node
{
    /**
     * Vertex arrays are filled by setPoints, which subclasses provide. Both arrays must have the
     * same length, because drawing and printing take the count from xpoints. They are null until
     * set.
     */
    protected int[] xpoints = null;

    protected int[] ypoints = null;

    /**
     * Read only to draw the interface outline in paint, so an interface node needs them set.
     */
    protected int[] xBorderPoints = null;

    protected int[] yBorderPoints = null;

/**
     Construct a Polygon node by copying a Polygon node.

     @param node The node to be copied
*/
    public PolygonNode(Node node)
    {
        super(node);
    }

/**
     Constructs a PolygonNode instance based on a GARVEREN Node instance.

     @param panel A NetworkPanel holding the node
     @param node GARVEREN Node
*/
    public PolygonNode(NetworkPanel panel, COM.garveren.HAPI.Node node)
    {
        super(panel, node);
    }

/**
     Constructs a PolygonNode at the specified location and with a
     default label and a unique name associated.

     @param panel A NetworkPanel holding the node
     @param nodeLocation PolygonNode location
*/
    public PolygonNode(NetworkPanel panel, Point nodeLocation)
    {
        super(panel, nodeLocation);
    }

/**
    Constructs a PolygonNode instance at the specified location and with a
    specified label and a unique name associated.

    @param panel A NetworkPanel holding the node
    @param nodeLocation Point
    @param nodeLabel String
    @param nodeName String
    */
    public PolygonNode(NetworkPanel panel, Point nodeLocation,
                       String nodeLabel, String nodeName)
    {
        super(panel, nodeLocation, nodeLabel, nodeName);
    }

    /**
        Constructs a PolygonNode instance with the specified label and name.

        @param panel A NetworkPanel holding the node
        @param nodeLabel String
        @param nodeName String
        */
    public PolygonNode(NetworkPanel panel, String nodeLabel, String nodeName)
    {
        super(panel, nodeLabel, nodeName);
    }

/**
        Paint the node on the given graphics object.

        @param g Graphics
      */
    public void paint(Graphics2D g)
    {
        if (! isVisible())
        {
            return;
        }

        super.paint(g);

        // Ghost nodes get neither the interface outline nor text.
        if (! isGhost)
        {
            if (isInterface())
            {
                g.setPaint(interfaceColor);
                g.setStroke(interfaceStroke);
                g.drawPolygon(xBorderPoints, yBorderPoints, xBorderPoints.length);
                g.setStroke(stroke);
            }

            if (drawText)
            {
                paintText(g);
            }
        }

        // Mode 0 with nodeView outlines the polygon. Mode 4 crosses the bounding box with both
        // diagonals, and mode 3 draws a tick from the left middle through the bottom centre to the
        // top right.
        if ((mode == 0) && (nodeView == true))
        {
            g.setStroke(stroke);
            g.setColor(highLightColor);
            g.drawPolygon(xpoints, ypoints, xpoints.length);
        }
        else if (mode == 4)
        {
            g.setStroke(stroke);
            g.setColor(highLightColor);
            g.drawLine(getX(), getY(), getX() + getWidth(),
                       getY() + getHeight());
            g.drawLine(getX() + getWidth(), getY(), getX(),
                       getY() + getHeight());
        }
        else if (mode == 3)
        {
            g.setColor(highLightColor);
            g.setStroke(stroke);
            g.drawLine(getX() + getWidth() / 4, getY() + getHeight() / 2,
                       getX() + getWidth() / 2, getY() + getHeight());
            g.drawLine(getX() + getWidth() / 2, getY() + getHeight(),
                       getX() + getWidth(), getY());
        }
        else
        {
            boolean evidence = false;

            // A failing evidence query counts as no evidence, so the cross below can still be
            // drawn.
            try
            {
                evidence = hasEvidence();
            }
            catch (Exception e)
            {
                ;
            }

            if ((mode == 1) && isDseparated() && (evidence == false))
            {
                g.setStroke(stroke);
                g.setColor(highLightColor);
                g.drawLine(getX(), getY(), getX() + getWidth(),
                           getY() + getHeight());
                g.drawLine(getX() + getWidth(), getY(), getX(),
                           getY() + getHeight());
            }
        }

        // Drawn last so the info field lies above the outline and marks.
        paintInfoField(g);
    }

/**
        Print node to the graphics object.

        @param g Graphics
        */
    public void print(Graphics g, Point offset) throws ExceptionGarveren
    {
        g.setColor(fillColor);

        // Offset copies keep the stored vertices unchanged; the y copy is sized from xpoints, so
        // both arrays must match in length.
        int[] newXpoints = new int[xpoints.length];
        int[] newYpoints = new int[xpoints.length];
        int i;

        for (i = 0; i < xpoints.length; i++)
        {
            newXpoints[i] = xpoints[i] + offset.x;
            newYpoints[i] = ypoints[i] + offset.y;
        }

        g.fillPolygon(newXpoints, newYpoints, newXpoints.length);

        if (isInterface())
        {
            // Width of the interface band: 8 scaled and rounded, so scaleFactor 1.5 gives 12
            // passes. Each pass shrinks the copies in place and draws one more concentric outline.
            int interfaceWidthPt = (int) Math.rint(8 * scaleFactor) ;
            g.setColor(interfaceColor);

            for (int curr = 1; curr <= interfaceWidthPt; curr++)
            {
                shrink(newXpoints, newYpoints);
                g.drawPolygon(newXpoints, newYpoints, newXpoints.length);
            }
        }

        
        g.setColor(Color.black);

        if (isInput())
        {
            drawDashedBorder(g, offset);
        }
        else
        {
            // Recomputed because shrink changed the copies, so the black outline is drawn at full
            // size.
            for (i = 0; i < xpoints.length; i++)
            {
                newXpoints[i] = xpoints[i] + offset.x;
                newYpoints[i] = ypoints[i] + offset.y;
            }

            g.drawPolygon(newXpoints, newYpoints, newXpoints.length);
        }
        
        printText(g, offset);      
    }


/**
   Print node to the graphics object in a classinstance.

   @param g Graphics
   @param offset Point
   @param visibility int
*/
    public void printInInstance(Graphics g, Point offset, int visibility)
        throws ExceptionGarveren
    {
        g.setColor(fillColor);

        int[] newXpoints = new int[xpoints.length];
        int[] newYpoints = new int[xpoints.length];
        int i;

        for (i = 0; i < xpoints.length; i++)
        {
            newXpoints[i] = xpoints[i] + offset.x;
            newYpoints[i] = ypoints[i] + offset.y;
        }

        g.fillPolygon(newXpoints, newYpoints, newXpoints.length);
        g.setColor(Color.black);

        // Only visibility 1 gets the dashed border.
        if (visibility == 1)
        {
            drawDashedBorder(g, offset);
        }
        else
        {
            for (i = 0; i < xpoints.length; i++)
            {
                newXpoints[i] = xpoints[i] + offset.x;
                newYpoints[i] = ypoints[i] + offset.y;
            }

            g.drawPolygon(newXpoints, newYpoints, newXpoints.length);
        }
        
        printText(g, offset);              
    }

/**
     Shrink the polygon by one pixel.

     @param newXpoints int[]
     @param newYpoints int[]
  */
    protected void shrink(int[] newXpoints, int[] newYpoints)
    {
    }

/**
      Draw the dashed border of the node.

      @param g Graphics
      @param offset Point
  */
    protected void drawDashedBorder(Graphics g, Point offset)
    {
    }

/**
    Moves the PolygonNode instance by the given offset in the network panel.

       @param dx int
       @param dy int
       */
    public void move(int dx, int dy) throws ExceptionGarveren
    {
        // The location must change before setPoints recomputes the vertices, and shape is rebuilt
        // from them afterwards. A null shape stays null.
        super.move(dx, dy);
        setPoints();

        if (shape != null)
        {
            shape = new Polygon(xpoints, ypoints, xpoints.length);
        }
    }

/**
       Moves the node to the specified location in the network panel.

      @param x double
      @param y double
      */
    public void moveTo(double x, double y) throws ExceptionGarveren
    {
        super.moveTo(x, y);
        setPoints();

        if (shape != null)
        {
            shape = new Polygon(xpoints, ypoints, xpoints.length);
        }
    }

/**
        Updates the node's size and recomputes the polygon points.
         */
    protected void updateSize() throws ExceptionGarveren
    {
        super.updateSize();
        setPoints();

        if (shape != null)
        {
            shape = new Polygon(xpoints, ypoints, xpoints.length);
        }
    }

/**
       Update the points.
*/
    protected void setPoints()
    {
    }

}   //  PolygonNode
