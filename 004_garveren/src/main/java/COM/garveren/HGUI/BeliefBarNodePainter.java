/*
 * Base panel for one belief-bar row. It holds the static layout shared by all painters (bar width,
 * value column space and the scientific flag), along with per-row selection colors, cached widths
 * and number-formatting helpers. Subclasses supply getWidth(Graphics) and getOwner, and the
 * no-argument getWidth obtains a Graphics, delegates to it and disposes it. setClip limits drawing
 * to the part of the row visible in the enclosing viewport.
 */
package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;

public abstract class BeliefBarNodePainter extends JPanel
{
   static boolean forceScientific = false;
   static int width;
   int height;
   int totalWidth = 0;
   int initialSpace = 50;
   int numberWidth = 7;

   int expandedWidth = 0;
   static int space;
   static int toExp = 100000;
   static final int nodeWidth = 16;
   static final int nodeHeight = 14;

   Color color, back = Color.white, fore = Color.black;
   boolean selected;
   BeliefBarTree theTree;
   JViewport theView;
    
   static final int BELIEF_BAR = 0;
   static final int FINDING_BAR = 1;
   static final int INCONSISTENT_BAR = 2;
   static final int LIKELIHOOD_BAR = 3;
   static final int LOCKED_EVIDENCE_BAR = 4;
   static final int UTILITY_BAR = 5;
   static final int FUNCTION_BAR = 6;
    
   public BeliefBarNodePainter ()
   {
      // Every construction resets the shared static width and space.
      width = 50;
      space = initialSpace;
      setOpaque (true);
      selected = false;
      Dimension dim = new Dimension (width, height=16);
      setSize (dim);
      setPreferredSize (dim);
   }
    
   public int getWidth ()
   {
      Graphics g = getGraphics ();

      if (g == null)
      {
         // With no Graphics, totalWidth becomes nonzero, so BeliefBarFunctionPainter skips its
         // font-metrics step.
         if (totalWidth == 0)
            totalWidth = 1;
      }
      int w = getWidth (g);
      if (g != null)
         g.dispose ();
      return w;
   }
    
   public abstract int getWidth (Graphics g);

   public abstract BeliefBarNode getOwner ();
    
   public void setSelected (boolean flag)
   {
      selected = flag;
      back = selected ? new Color (0,0,150) : Color.white;
      fore = selected ? Color.white : Color.black;
   }
    
   public static String convertValue (double v)
   {
      return GarverenGUIUtils.printDouble (v, 2, true, true);
   }
    
   public static String convertValue (double v, int prec, int decPlaces)
   {
      if (prec < 0 || decPlaces < 0)
         return "";
      else if (forceScientific)
         return GarverenGUIUtils.printDoubleScientific (v);
      return GarverenGUIUtils.printDouble (v, decPlaces, true, true);
   }
   void setClip (Graphics g)
   {
      // Looked up once; theTree's parent must be a JViewport for the cast to succeed.
      if (theView == null)
         theView = (JViewport)theTree.getParent ();
      Rectangle r = theView.getViewRect ();
      int h = getHeight (), y = 0;
      // Clip in row coordinates; for example, a row at y=100 with height 16 and a view starting at
      // 108 gives y=8 and a clip height of 8.
      if (getY () < r.getY ())
         y = (int)(r.getY () - getY ());
      if (h + getY () > r.getHeight () + r.getY ())
         h = (int)r.getHeight () + (int)r.getY () - getY ();
      g.setClip ((int)r.getX() - getX (), y,
                 (int)r.getWidth(), h-y);
   }
   /**
    * Prints d with p decimals, rounded half up and left-padded to n characters, with a leading
    * space for non-negative values. For example, 2.996 with n=8 and p=2 rounds the fraction to
    * 100, carries to 3 and gives "    3.00".
    */
   static String fixed_format(double d,int n,int p) 
   {  
      long i2,i3,i4,i5;
      String s1 = " ";
      if (d < 0) 
      { 
         d = -d;
         s1 = "-";
      }
      i2 = (long)d;
      double d1 = d - (double)i2;
      double d2 = 1;
      String s2 = "";
      for(i5 = 1;i5 <= p && d2 <= Long.MAX_VALUE;i5++,d2*=10)
      {
         s2 += "0";
      }
      // s2 starts as p zeros, so taking the last p characters zero-pads the fraction; for example,
      // p=3 and i3=5 give "0005", which becomes ".005".
      i3 = (long)((d1*d2)+0.5);
      if(i3 >= d2) { i3=0; i2++; }
      s2 = s2 + i3;
      s2 = (p==0)?s2.substring(s2.length())
         : "." + s2.substring(s2.length() - p);
         
      String tmp = s1+i2+s2;
      int q = (s1 = tmp).length();
      for (i4 = 0; i4 < n - q; i4++) s1 = " " + s1;
      return s1;
   } 
   /**
    * Scales d to a mantissa in [1,10) while counting the exponent in i1, prints the mantissa with
    * fixed_format, then appends "e", a sign and the exponent padded to at least two digits. For
    * example, 12345 with p=2 gives " 1.23e+04", and 0 skips scaling to give " 0.00e+00".
    */
   static String exp_format(double d,int n,int p) 
   {  
      String s1 = "";
      double d1 = d;
      int i1 = 0;
      double d2 = 1;
      if (d != 0) 
      {
         while (Math.abs(d1) >= 10) { i1++; d2/=10; d1/=10; }
         while (Math.abs(d1) < 1) { i1--; d2*=10; d1*=10; }
      }
      s1 += fixed_format(d*d2,n,p);
      s1+="e";
      String s2="00";
      int i2;
      if (i1 >= 0)
      {
         s1+="+";
         s2+=i1;
      } else 
      {
         s1+="-";
         s2+=-i1;
      }
      i2 = s2.length()-2;
      for (int i=0;i<s2.length()-2;i++)
         if (s2.charAt(i) != '0') 
         { 
            i2 = i; 
            break; 
         }
      return s1 + s2.substring(i2,s2.length());
   } 
}
