/*
 * Paints one function-node row of the belief-bar tree. It refreshes the enclosing node, then
 * right-aligns the owner's function value in a fixed column, or a placeholder when the value is
 * invalid, filling a highlight band first when the row is selected. Its width is measured once
 * from font metrics and widened to the widest child of its owner.
 */
package COM.garveren.HGUI;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

class BeliefBarFunctionPainter extends BeliefBarNodePainter
{
   BeliefBarFunction owner;
   public BeliefBarFunctionPainter (BeliefBarFunction node)
   {
      super();
      owner = node;
      height = nodeHeight;
   }
    
   public void paintComponent (Graphics g)
   {
      super.setClip (g);
      if (selected)
      {
         g.setColor (back);
         g.fillRect (0,0,getParent().getParent().getWidth(),height);
      }
      BeliefBarNode bn = (BeliefBarNode)(owner.getParent());
      bn.update ();
      String v = "XXX";
      if (owner.valueValid)
         v = convertValue (owner.functionValue, theTree.preferences.precision+2, theTree.preferences.precision);
      g.setColor (owner.owner.color);
      g.setColor (fore);
      g.setFont (new SmallFontLabel ().getFont ());
      String s = "";
      Rectangle2D.Float stringBound = (Rectangle2D.Float)
         g.getFontMetrics ().getStringBounds (s + v, g);
      // x = width + (space - textWidth) puts the text's right edge at width+space; for example,
      // width 50, space 50 and a 30-pixel text draw at x=70.
      g.drawString (s + v, width + (space - (int)stringBound.getWidth ()),12);      
   }
    
   public int getWidth (Graphics g)
   {
      // A zero value means not yet measured, so each width is computed only on the first call and
      // cached afterwards.
      if (totalWidth == 0)
      {
         Rectangle2D.Float stringBound = (Rectangle2D.Float)
            g.getFontMetrics ().getStringBounds (" ", g);
         totalWidth = BeliefBarFunctionPainter.width + space + 5 + (int)stringBound.getWidth ();
      }
      if (expandedWidth == 0)
      {
         expandedWidth = totalWidth;
         Enumeration e = getOwner ().children ();
         while (e.hasMoreElements ())
         {
            int w = ((BeliefBarNode)e.nextElement()).getWidth (g);
            if (w > expandedWidth)
               expandedWidth = w;
         }
      }
      return expandedWidth;
   }

   public BeliefBarNode getOwner ()
   {
      return owner;
   }
}
