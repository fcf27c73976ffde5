package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * The control curve contains the G2 cublic spline curve
 * and control polygon points.  Also, it know would
 * it means to trim itself to the links that it 
 * hooks into.
 * It also supports the basic curve editing operations with
 * option for scaleing.
 */
public class ControlCurve 
{
  /** 
   * Points of the curve.  The first three and the last three
   * points hold the start and end points of the G2 curve.
   */
  protected Polygon pts;

  /** Current selection */
  protected int selection = -1;
  
  /** Scaling factor of the polygon with respect to the original */
  protected double scaleFactor = 1.0;
  
  /** Size of control points. */
  private int controlPointSize = 8;
  
  /** Allowable diff in pt selection */
  static final int EPSILON = 65;   // squared distance
  
  /** Is the boudning box selected. */
  private boolean selected = false;
  
  private static final int END_POINT_DIST = 10;
  
  private static final int LINE_DIST = 4;

  /** 
   * Construct an empty (forralorn) control curve.
   */
  public ControlCurve () 
  {
    pts = new Polygon();
  }

  public void paint(Graphics g)
  {
    // Control lines and circles are drawn only when selected. The stroke and color are restored
    // before returning.
    if (selected)
    {
      // Save the stroke/color for later restoration.
      Stroke tmpStroke = ( (Graphics2D) g).getStroke();
      Color tmpColor = g.getColor();


      // Draw the lines in light gray
      //
      g.setColor(Color.lightGray);
      ((Graphics2D)g).setStroke(HStroke.DASH_STROKE);

      for (int ii=0; ii<pts.npoints-1; ii++)
      {
        g.drawLine(pts.xpoints[ii], pts.ypoints[ii], pts.xpoints[ii+1], pts.ypoints[ii+1]);
      }

      // Now draw the bounding circles.
      //
      ((Graphics2D)g).setStroke(HStroke.BASIC_STROKE);
      g.setColor(Color.lightGray);
  
      for (int i=0; i<pts.npoints ; i++)
      {
       g.drawOval(pts.xpoints[i] - controlPointSize/2,
                  pts.ypoints[i] - controlPointSize/2,
                  controlPointSize, controlPointSize);
  
      }
      g.setColor(tmpColor); // Restore orignal color.
      ((Graphics2D)g).setStroke(tmpStroke); // Restore stroke.       
    }
  }

  /**
   * Get the rect of this animation curve.  
   */
  public Rectangle getBounds()
  {
    // Compute a bounding box around the control polygon
    int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
    // The loop includes index 2 and npoints-3, so one copy each of the start and end is counted.
    // Example: x from 10 to 50 with size 8 gives x 2, width 56.
    int maxX = 0, maxY = 0;
    
    // Start/end points are convinance points, shouldn't be used
    // in the bounds.
    for (int ii=2; ii<pts.npoints-2; ii++)
    {
      if (pts.xpoints[ii] < minX)
        minX = pts.xpoints[ii];
      if (pts.ypoints[ii] < minY)
        minY = pts.ypoints[ii];
      if (pts.xpoints[ii] > maxX)
        maxX = pts.xpoints[ii];
      if (pts.ypoints[ii] > maxY)
        maxY = pts.ypoints[ii];
    }
    
    return new Rectangle(minX - controlPointSize,
                         minY - controlPointSize,
                         maxX - minX + 2 * controlPointSize,
                         maxY - minY + 2 * controlPointSize);

  }
  
  /**
   * Select the pt under the input coord.
   */
  public int selectPoint(int x, int y)
  {
    
    // Find minimum along line
    int min = Integer.MAX_VALUE;
    int val = 0;
    selection = -1;
    for (int ii = 0; ii < pts.npoints; ii++) 
    {
      val = sqr(pts.xpoints[ii] - x) + sqr(pts.ypoints[ii] - y);
      // EPSILON is a squared distance, so 65 picks points within about 8 pixels. "<" keeps the
      // earlier index on a tie. Returns -1 when no point is close enough.
      if (val < min && val < EPSILON) 
      {
        // holds closest so far.
        min = val;
        selection = ii;
      }
    }
    
    return selection;
  }

  
  /**
   * Set the selection to true of false.
   * @param sel New selection status
   */
  public void setSelected(boolean sel)
  {
    selected = sel;
  }

  /**
   * Set the whole set of points in the control polygon.
   */
  protected void setPts(Polygon p)
  {
    // Copies the coordinates, so later edits to p do not reach this curve.
    pts = new Polygon();
    
    for (int i = 0; i < p.npoints; i++) 
    {
      pts.addPoint(p.xpoints[i], p.ypoints[i]);
    }

  }


  // ******************** Accessor Methods **********************
  

  protected Polygon getPts()
  {
    return pts;
  }

  // Used to implement square distance.
  static int sqr(int x) 
  {
    return x * x;
  }
  
  /**
   * Add point to control polygon.
   */
  public int addPoint(int x, int y, boolean append)
  {
    pts.addPoint(x,y);
    return pts.npoints-1;
  }
  
  /**
   * Add a point to the control curve.  The location is examined
   * to see where in the sequence it belongs.
   */
  public int addPoint(int x, int y)
  {
    pts.addPoint(x,y);

    // Where does it go?
    //
    int nearestPt = getClosestPoint(x,y);

    if (nearestPt < 0)
      return -1;

    // pts.addPoint already grew the arrays by one. Shifting from the end down to nearestPt
    // overwrites that appended copy, so the net effect is an insert at nearestPt.
    for (int ii=pts.npoints-1; ii>nearestPt; ii--)
    {
     pts.xpoints[ii] = pts.xpoints[ii-1];
     pts.ypoints[ii] = pts.ypoints[ii-1];
    }

    // Now point can be added
    //
    pts.xpoints[nearestPt] = x;
    pts.ypoints[nearestPt] = y;
    selection = nearestPt;
    return nearestPt;
  }

  /**
   * Set the start point of this curve.  This is artificial, since it is
   * assumed that there is no start point in each curve (each must start
   * and end on a node).
   */
  public void setStart(int x, int y)
  {
    // Requires at least three points; all three start copies get the same location.
    for (int ii=0; ii<3; ii++)
    {
      pts.xpoints[ii] = x;
      pts.ypoints[ii] = y;
    }
  }

  /**
   * Set the end point of this curve.  This is artificial, since it is
   * assumed that there is no end point in each curve (each must start
   * and end on a node).
   */
  public void setEnd(int x, int y)
  {
    for (int ii=pts.npoints-3; ii<pts.npoints; ii++)
    {
      pts.xpoints[ii] = x;
      pts.ypoints[ii] = y;
    }
  }

  
  /**
   * Get the first point after the start points.
   */
  public Point getSecondPoint()
  {
    // Index 3 is the first interior point; needs at least four points.
    return new Point(pts.xpoints[3], pts.ypoints[3]);
  }

  /**
   * Get the last point before the end points.
   */
  public Point getSecondLastPoint()
  {
    return new Point(pts.xpoints[pts.npoints-4], pts.ypoints[pts.npoints-4]);
  }

  public Point getLastPoint()
  {
    return new Point(pts.xpoints[pts.npoints-1], pts.ypoints[pts.npoints-1]);
  }

  /**
   * Look for the closest line segment to the point x,y.
   */
  private int getClosestPoint(int x, int y)
  {
    // Setup tmp points and assume you start with start
    //
    int returnIdx = 3;
    Point2D.Float xyPoint = new Point2D.Float(x,y);
    // Always starts at 3, so an insertion never splits the three start copies at 0 to 2. With no
    // interior point the loop does not run and 3 is returned.
    Point2D.Float closestPt = new Point2D.Float(x,y);

    // Now look for the right line seg
    //
    double dist = Double.POSITIVE_INFINITY;

    // Stops before npoints-4, so the last interior point is never a candidate. "<=" lets a later
    // point at equal distance win.
    for (int ii=3; ii<pts.npoints-4; ii++)
    {
      // Check if this is closer
      //
      double pointDist = xyPoint.distance(pts.xpoints[ii], pts.ypoints[ii]);
      if (pointDist <= dist)
      {
        closestPt.setLocation(pts.xpoints[ii], pts.ypoints[ii]);
        // Now check if previous or next have less distance
        if (xyPoint.distance(pts.xpoints[ii-1], pts.ypoints[ii-1]) <
            closestPt.distance(pts.xpoints[ii-1], pts.ypoints[ii-1]))
          returnIdx = ii;
        else
          returnIdx = ii+1;
        dist = pointDist;
      }
    }

    return returnIdx;
  }

  
  // ******************** Modifier Methods **********************
  

  /**
   * Move a point in the polygon.
   * @param x x coordinate of new location
   * @param y y coordinate of new location
   */
  public void setPoint(int x, int y)
  {
    if (selection >= 0 ) 
    {
      // The end triple is tested first, so in a polygon of six or fewer points a selection in both
      // ranges moves the end.
      if(selection >= (pts.npoints-3))
      {
        // is the top!
        pts.xpoints[pts.npoints-1] = x;
        pts.ypoints[pts.npoints-1] = y;
        pts.xpoints[pts.npoints-2] = x;
        pts.ypoints[pts.npoints-2] = y;
        pts.xpoints[pts.npoints-3] = x;
        pts.ypoints[pts.npoints-3] = y;
      }
      else if (selection <= 2)
      {
        // is the bottom!
        pts.xpoints[0] = x;
        pts.ypoints[0] = y;
        pts.xpoints[1] = x;
        pts.ypoints[1] = y;
        pts.xpoints[2] = x;
        pts.ypoints[2] = y;
      }
      else
      {
        // Just put pt in new loc.
        //
        pts.xpoints[selection] = x;
        pts.ypoints[selection] = y;
      }
    }
  }

  /**
   * Move all of the points for this curve by a a fixed amount.
   * @param xDiff difference in x to move curve
   * @param yDiff difference in y to move curve
   */
  public void move(int xDiff, int yDiff)
  {
    // Only interior points move; the start and end triples stay where setStart/setEnd put them.
    for (int ii=3; ii<pts.npoints-3; ii++)
  	{
      pts.xpoints[ii] = pts.xpoints[ii] + xDiff;
      pts.ypoints[ii] = pts.ypoints[ii] + yDiff;
    }
  }

  /**
   * Trim the curve at its start and end points.  At each end it
   * removes the last point of the leading run of points that are
   * within END_POINT_DIST of that end point.  Then it removes the
   * points lying within LINE_DIST of the line between their neighbours.
   */
  public void trim()
  {
    // Do the start point.
    //
    boolean trimmed = false;

    int deleteSelect = -1;
    // The scan stops at the first interior point that is END_POINT_DIST or more from the start
    // (index 2). deleteSelect is left on the last point of the close run, and only that one point
    // is removed.
    for (int ii=3; ii<pts.npoints-3 && trimmed == false; ii++)
    {
      // Drop out if you have reached start.
      trimmed = true;
      if (Point2D.distance(pts.xpoints[ii], pts.ypoints[ii], 
                           pts.xpoints[2], pts.ypoints[2])  < END_POINT_DIST)
      {
        trimmed = false; // haven't trimmed yet.
        deleteSelect = ii;
      }
    }

    if (deleteSelect >= 0)
    {
      selection = deleteSelect;
      removePoint();
    }


    trimmed = false;
    // Now do the end point
    //
    deleteSelect = -1;
    // Mirror of the start scan, walking back from the last interior point towards the end copy at
    // npoints-3.
    for (int ii=pts.npoints-4; ii>2 && trimmed == false; ii--)
    {
      // Drop out if you have reached start.
      trimmed = true;
      if (Point2D.distance(pts.xpoints[ii], pts.ypoints[ii], 
                           pts.xpoints[pts.npoints-3], pts.ypoints[pts.npoints-3])  < END_POINT_DIST)
      {
        trimmed = false; // haven't trimmed yet.
        deleteSelect = ii;
      }
    }

    if (deleteSelect >= 0)
    {
      selection = deleteSelect;
      removePoint();
    }

    // Now remove points lying almost on the line between their neighbours
    for (int ii=3; ii<pts.npoints-3; ii++)
    {
      // For ii = 3 the left neighbour is the start copy at 2, and at the top the right neighbour
      // is the end copy. Interior points near a straight run to an end point are removed the same
      // way.
      if (Line2D.ptSegDist(pts.xpoints[ii-1], pts.ypoints[ii-1], pts.xpoints[ii+1], pts.ypoints[ii+1], pts.xpoints[ii], pts.ypoints[ii])
          < LINE_DIST)
      {
        // Too close, remove this point.
        selection = ii;
        removePoint();
        // removePoint shifted the next point into ii, so the same index is tested again.
        ii--;
      }
    }
  }

  /**
   * Remove a point from the polygon.
   */
  public void removePoint()
  {
    if(selection >= 0 )
    {
      // Only the count shrinks; the arrays keep their length. selection is left unchanged after
      // the removal.
      pts.npoints--;
      for (int i=selection; i<pts.npoints; i++) 
      {
        pts.xpoints[i] = pts.xpoints[i+1];
        pts.ypoints[i] = pts.ypoints[i+1];
      }
    }
  }

  /**
   * Reverse the order of this control curve.
   */
  public void reverse()
  {
    int tmp;
    // The start and end triples swap places too. With an odd count the middle point stays put.
    for (int ii=0; ii<pts.npoints/2; ii++)
    {
      tmp = pts.xpoints[ii];
      pts.xpoints[ii] = pts.xpoints[pts.npoints-1-ii];
      pts.xpoints[pts.npoints-1-ii] = tmp;

      tmp = pts.ypoints[ii];
      pts.ypoints[ii] = pts.ypoints[pts.npoints-1-ii];
      pts.ypoints[pts.npoints-1-ii] = tmp;
    }
  }

  /**
   * Set the scale factor of this control polygon.
   */
  public void setScaleFactor(double factor)
  {
    // Compute difference
    double eps = factor / scaleFactor;
    
    // Set the factor
    scaleFactor = factor;
    
    // Apply to each point
    for (int ii=3; ii<pts.npoints-3; ii++)
    {
      pts.xpoints[ii] = (int)Math.round(pts.xpoints[ii] * eps);
      pts.ypoints[ii] = (int)Math.round(pts.ypoints[ii] * eps);
    }
  }
  
  /**
   * Return the points as a formatted string.
   */
  @Override
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    
    for (int ii=3; ii<pts.npoints-3; ii++)
    {
      buffer.append("(" + pts.xpoints[ii] + ", " + pts.ypoints[ii] + ") ");
    }
    
    return buffer.toString();
  
  }
}
