/*
 * Draws a network node as a polygon defined by the vertex arrays xpoints and ypoints, with a
 * separate border polygon outlining interface nodes. paint draws a mode-specific mark over the
 * node: an outline for mode 0, a cross for mode 4, a check mark for mode 3, and for mode 1 a cross
 * only when the node is d-separated and has no evidence. move, moveTo and updateSize first call
 * the superclass, then setPoints, then rebuild shape from the arrays, keeping the hit shape in
 * step with the drawn geometry. setPoints, shrink and drawDashedBorder have empty bodies in this
 * class.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;

public class PolygonNode extends Node
{
    protected int[] xpoints = null;
    protected int[] ypoints = null;
    protected int[] xBorderPoints = null;
    protected int[] yBorderPoints = null;

    public Point north = new Point();
    public Point south = new Point();
    public Point east = new Point();
    public Point west = new Point();

    

    public PolygonNode(Node node)
    {
        super(node);
    }

    public PolygonNode(NetworkPanel panel, Point point)
    {
        super(panel, point);
    }

    public PolygonNode(NetworkPanel panel, Point point, String networkFontName, String infoFieldFontName)
    {
        super(panel, point, networkFontName, infoFieldFontName);
    }

    public PolygonNode(NetworkPanel panel, String networkFontName, String infoFieldFontName)
    {
        super(panel, networkFontName, infoFieldFontName);
    }

    public PolygonNode(NetworkPanel panel, COM.garveren.HAPI.Node node)
    {
        super(panel, node);
    }

    
    

    public void paint(Graphics2D g)
    {
	super.paint(g);

	// Ghost nodes skip the interface border and text, but still get the mode mark and info field.
	if (!isGhost)
	{
	    if (isInterface())
	    {
		g.setPaint(interfaceColor);
		g.setStroke(interfaceStroke);
		// The stroke is restored right after, so later outlines do not use the interface stroke.
		g.drawPolygon(xBorderPoints, yBorderPoints, xBorderPoints.length);
		g.setStroke(stroke);
	    }

	    if (drawText)
	    {
		paintText(g);
	    }
	}
	if (mode == 0)
	{
	    g.setStroke(stroke);
	    g.setColor(highLightColor);
	    g.drawPolygon(xpoints, ypoints, xpoints.length);
	}
	else if (mode == 4)
	{
	    g.setStroke(stroke);
	    g.setColor(highLightColor);
	    g.drawLine(getX(), getY(), getX() + getWidth(), getY() + getHeight());
	    g.drawLine(getX() + getWidth(), getY(), getX(), getY() + getHeight());
	}
	else if (mode == 3)
	{
	    g.setColor(highLightColor);
	    g.setStroke(stroke);
	    // The check mark runs from a quarter of the width at mid-height down to the bottom centre,
	    // then up to the top-right corner.
	    g.drawLine(getX() + getWidth() / 4, getY() + getHeight() / 2, getX() + getWidth() / 2 , getY()
		    + getHeight());
	    g.drawLine(getX() + getWidth() / 2, getY() + getHeight(), getX() + getWidth(), getY());
	}
	else
	{

	    boolean hasEvidence = false;
	    try
	    {
		// If the evidence query throws, the node is treated as having no evidence, so the
		// d-separation cross can still be drawn.
		hasEvidence = hasEvidence();
	    }
	    catch (Exception e)
	    {}
	    //paint here d-separation cross
	    if (mode == 1)
	    {
		if (isDseparated() && !hasEvidence)
		{
		    g.setStroke(stroke);
		    g.setColor(highLightColor);
		    g.drawLine(getX(), getY(), getX() + getWidth(), getY() + getHeight());
		    g.drawLine(getX() + getWidth(), getY(), getX(), getY() + getHeight());
		}
	    }

	}
	paintInfoField(g);
    }

    /**
     * Draws the polygon at offset p rather than at its panel position. For interface nodes it
     * draws round(8 * scaleFactor) nested outlines, for example 12 when scaleFactor is 1.5,
     * calling shrink before each one.
     */
    public void print(Graphics g, Point p) throws ExceptionGarveren
    {
	g.setColor(fillColor);
	int[] p1 = new int[xpoints.length];
	int[] p2 = new int[xpoints.length];
	
	for (int i=0; i<xpoints.length; i++)
	{
	    p1[i]=xpoints[i]+p.x;
	    p2[i]=ypoints[i]+p.y;
	}
	
	g.fillPolygon(p1, p2, p1.length);

	if (isInterface())
	{
	    int count = (int) Math.rint(8 * scaleFactor);
	    g.setColor(interfaceColor);
	    for (int i = 1; i <= count; i++)
	    {
		shrink(p1, p2);

		g.drawPolygon(p1, p2, p1.length);
	    }

	}
	g.setColor(Color.black);
	if (isInput())
	{
	    drawDashedBorder(g, p);
	}
	else
	{
	    // The offset vertices are recomputed because shrink receives p1 and p2 and may have
	    // changed them.
	    for (int i=0; i<xpoints.length; i++)
	    {
		p1[i]=xpoints[i]+p.x;
		p2[i]=ypoints[i]+p.y;
	    }
	    g.drawPolygon(p1, p2, p1.length);
	}
	printText(g, p);
    }
    
    /**
     * borderStyle 1 draws the dashed border; any other value draws the solid polygon outline.
     */
    public void printInInstance(Graphics g, Point p, int borderStyle) throws ExceptionGarveren
    {
        g.setColor(fillColor);
        int[] p1 = new int[xpoints.length];
        int[] p2 = new int[xpoints.length];
        
        for (int i=0; i<xpoints.length; i++)
        {
            p1[i]=xpoints[i]+p.x;
            p2[i]=ypoints[i]+p.y;
        }
        
        g.fillPolygon(p1, p2, p1.length);
        g.setColor(Color.black);
        if (borderStyle == 1)
        {
            drawDashedBorder(g, p);
        }
        else
        {
            for (int i=0; i<xpoints.length; i++)
            {
                p1[i]=xpoints[i]+p.x;
                p2[i]=ypoints[i]+p.y;
            }
            g.drawPolygon(p1, p2, p1.length);
        }
        printText(g, p);
    }


    protected void shrink(int[] p1, int[] p2)
    {

    }

    protected void drawDashedBorder(Graphics g, Point p)
    {
    	
    }


    public void move(int dx, int dy) throws ExceptionGarveren
    {
	super.move(dx, dy);
	setPoints();
	// shape is rebuilt only when one already exists, and the new Polygon is made from the current
	// vertex arrays.
	if (shape != null)
	{
	    shape = new Polygon(xpoints, ypoints, xpoints.length);
	}
    }

    public void moveTo(double newx, double newy) throws ExceptionGarveren
    {
	super.moveTo(newx, newy);
	setPoints();
	if (shape != null)
	{
	    shape = new Polygon(xpoints, ypoints, xpoints.length);
	}
    }

    protected void updateSize() throws ExceptionGarveren
    {
    	super.updateSize();
	setPoints();
	if (shape != null)
	{
	    shape = new Polygon(xpoints, ypoints, xpoints.length);
	}
    }

    protected void setPoints()
    {
    	
    }

}
