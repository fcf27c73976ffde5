/*
 * Draws a set of lines, each a sequence of items, inside the box inherited from Graph, scaling
 * each item between min and max onto the left/right/top/bottom edges. Callers add a line with
 * addLine, keep the index it returns and pass that index to addItem and addPoint to fill it. The
 * field topLine holds the selected line: paint draws up to ten lines when it is unset or out of
 * range, and otherwise only that line plus its upper and lower bounds. selectLine and unselectLine
 * change the selection and request a repaint, while removeLines clears both the lines and the
 * selection.
 */
package COM.garveren.HGUI;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.util.Enumeration;
import java.util.Vector;

public class MultipleLineGraph extends Graph {

  /**
   * Marks that no line is selected; any negative value in topLine is treated the same way by
   * paint.
   */
  private final int NOSELECTION = -1;
  int topLine = NOSELECTION;

  Vector<Line> lines;

  public MultipleLineGraph(String name, int x, int y) {
    super(name, x, y);
    lines= new Vector<Line>();
  }
  
  public void paint(Graphics g) {
    super.paint(g);
    Graphics2D g2D= (Graphics2D) g;
    g2D.setRenderingHint(
        RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON); 

    // A graph with a single line always shows it as selected, so its bounds get drawn too.
    if (lines.size()==1)
      topLine = 0;

    // An index past the end, e.g. topLine 5 with only 3 lines, falls back to drawing the first
    // lines instead of failing.
    if ((topLine == NOSELECTION) || (topLine < 0) || (topLine >= lines.size())) {
      // no valid selection: paint the first 10 lines only
      int imax= 0;
      if (lines.size() > 10) imax=10; else imax=lines.size();
      for (int i=0; i< imax; i++) {
        Line l=lines.get(i);        
        paintLine(l, g2D, false);        
      }      
    } else {
      // paint the selected line along with its upper and lower bounds
      Line l= lines.elementAt(topLine);
      paintLine(l, g2D, false);      
      // Bounds are drawn only as a pair; a line with just one bound shows neither.
      if ((l.getUpperBound() != null) && (l.getLowerBound() != null)) {  
        paintLine(l.getUpperBound(), g2D, true);      
        paintLine(l.getLowerBound(), g2D, true);                 
      }
    }
        
  }

  /**
   * Draws every line, not just ten, choosing a solid width-2 stroke for sensitivity-function lines
   * and a dashed width-1 stroke for the rest.
   */
  public void paint2(Graphics g) {
    super.paint(g);
    Graphics2D g2D= (Graphics2D) g;
    g2D.setRenderingHint(
        RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON); 

    Enumeration e= lines.elements();
    while (e.hasMoreElements()) {
      Line l=(Line) e.nextElement();
      
      int distance= (right - left) / (l.items.size() - 1);
      int curX= left;
      Color cur= l.color;
      g2D.setColor(cur);

      GeneralPath gp= new GeneralPath();   
      for (int i=0; i< l.items.size()-1; i++) {
        // get x and y axis coordinates of first item
        Item it= l.items.elementAt(i);
        int y1= bottom -(it.x-min)*(bottom-top)/(max-min); 
        int x1= left+((it.y+min)*(right-left)/(max-min));
        // get x and y axis coordinates of second item
        Item it2= l.items.elementAt(i+1);
        int y2= bottom -(it2.x-min)*(bottom-top)/(max-min); 
        int x2= left+((it2.y+min)*(right-left)/(max-min));
        if (l.isSensitivityFunction()) {
          g2D.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT,
              BasicStroke.JOIN_MITER));     
          if (i==0) {
            gp.moveTo(x1,y1);
            gp.lineTo(x2,y2);
          } else         
            gp.lineTo(x2,y2);                            
        } else {
          g2D.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
              BasicStroke.JOIN_MITER, 1, 
              new float[] {8.0f, 3.0f, 2.0f, 3.0f}, 0));     
          if (i==0) {
            gp.moveTo(x1,y1);
            gp.lineTo(x2,y2);
          } else 
            gp.lineTo(x2,y2);              
        }
        g2D.setColor(cur);
      }  
      g2D.draw(gp);
      // mark the point that was clicked
      g2D.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
          BasicStroke.JOIN_MITER));     
      Item it= l.point;
      if (it != null) {
        g2D.setColor (Color.gray);
        int y1= bottom -(it.x-min)*(bottom-top)/(max-min); 
        int x1= left+((it.y+min)*(right-left)/(max-min));
        g2D.fillOval(x1-2,y1-2,4,4);
        g2D.drawLine(x1,y1,x1,bottom);
        g2D.drawLine(left,y1,x1,y1);
      }    
    }    
    
  }

  public void paintLine(Line l, Graphics2D g2D, boolean thin) {

    int distance= (l.items.size() > 1) ? (right - left) / (l.items.size() - 1) : 0;
    int curX= left;
    Color cur= l.color;
    g2D.setColor(cur);

    GeneralPath gp= new GeneralPath();    
    // Each pass handles one pair of neighbouring items, so a line with 0 or 1 items adds nothing
    // to the path.
    for (int i=0; i< l.items.size()-1; i++) {
      // get x and y axis coordinates of first item
      Item it= l.items.elementAt(i);
      // The item's x sets the vertical position and its y the horizontal one; e.g. min 0, max 10,
      // top 0, bottom 100 and x 5 give y1 = 100 - 5*100/10 = 50.
      int y1= bottom -(it.x-min)*(bottom-top)/(max-min); 
      int x1= left+((it.y-min)*(right-left)/(max-min));
      // get x and y axis coordinates of second item
      Item it2= l.items.elementAt(i+1);
      int y2= bottom-(it2.x-min)*(bottom-top)/(max-min); 
      int x2= left+((it2.y-min)*(right-left)/(max-min));
      // Bounds are passed with thin set, giving a width-1 stroke dashed 8, 3, 2, 3.
      if (!thin) {
        g2D.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER));     
        if (i==0) {
          gp.moveTo(x1,y1);
          gp.lineTo(x2,y2);
        } else         
          gp.lineTo(x2,y2);                
      } else {
        g2D.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER, 1, 
            new float[] {8.0f, 3.0f, 2.0f, 3.0f}, 0));     
        if (i==0) {
          gp.moveTo(x1,y1);
          gp.lineTo(x2,y2);
        } else 
          gp.lineTo(x2,y2);      

      }
      g2D.setColor(cur);
    } //end loop drawing the item in one line
    // The path is drawn once, so the stroke set in the last loop pass applies to the whole line.
    g2D.draw(gp);

    // mark the point that was clicked
    g2D.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_MITER));     
    // The clicked point gets a 4-pixel gray dot and guide lines down to the bottom edge and across
    // to the left edge.
    Item it= l.point;
    if (it != null) {
      g2D.setColor (Color.gray);
      int y1= bottom -(it.x-min)*(bottom-top)/(max-min); 
      int x1= left+((it.y-min)*(right-left)/(max-min));
      g2D.fillOval(x1-2,y1-2,4,4);
      g2D.drawLine(x1,y1,x1,bottom);
      g2D.drawLine(left,y1,x1,y1);
    }    

  }


  /**
   * No range check is made here; paint copes with an out-of-range index by falling back to the
   * unselected view.
   */
  public void selectLine(int line) {
    topLine = line;
    repaint();
  }
  
  /**
   * Reports true for any index other than NOSELECTION, even one paint would treat as invalid.
   */
  public boolean hasSelectedLine() {
    return topLine != NOSELECTION;
  }
  
  public void unselectLine() {
    topLine = NOSELECTION;
    repaint();    
  }

  public int addLine(String name, Color color) {
    Line l= new Line(name, color);
    lines.addElement(l);
    // The returned index is the key addItem and addPoint need for this line.
    return lines.size()-1;
  }

  /**
   * The index must come from addLine; elementAt throws for an index outside the vector.
   */
  public void addItem(Double x, Double y, int index) {
    Line l= lines.elementAt(index);
    l.addItem(x,y);
  }

  public void addPoint(Double x, Double y, int index) {
    Line l= lines.elementAt(index);
    l.addPoint(x,y);
  }
  
  public void removeLines() {
    lines.removeAllElements();
    topLine = NOSELECTION;
  }  

  /**
   * Returns the vector itself, so changes made by callers show up in the next paint.
   */
  public Vector<Line> getLines() {
    return lines;
  }

  public String toString() {
    String x="";
    Enumeration e= lines.elements();
    while (e.hasMoreElements()) {
      Line l= (Line) e.nextElement();
      x += (l.title+"  "+l.color+"\n");
    }
    return x;
  }
  
  public Line getLine(int index) {
    // Indexes at or past the end give null; a negative index still reaches elementAt and throws.
    if (lines.size() > index)
      return lines.elementAt(index);
    else
      return null;
  }
  public boolean hasLines() {
    return lines.size() > 0;
  }
  public int getNumberOfLines() {
    return lines.size();
  }


}
