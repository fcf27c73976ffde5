/*
 * Renders NodeGroup entries of a JList as a label with the group's text and a small color swatch,
 * painting selected rows dark blue with white text and other rows white with black. The swatch
 * icon is rebuilt on each call so its border color follows the selection state.
 */
package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class CustomCellRenderer extends JLabel implements ListCellRenderer{
     
     public CustomCellRenderer(){
        // Opaque is needed for the row background colors to be painted.
        setOpaque(true);
        // Borrows the text field's font so list rows match the input fields.
        smallFont = new PastingTextField().getFont();
        setFont(smallFont);       
     }
    
    public java.awt.Component getListCellRendererComponent(javax.swing.JList jList, Object value, int param, boolean param3, boolean param4) {
// jList is the JList; param e.g 1,2,3 or index of rows in jlist; param3: true if row is selected; param4: true if row has focus
        if(value!=null){                  
         // Casts without a check, so the list must hold only NodeGroup values; a null value keeps
         // the text and icon from the previous row.
         setText(((NodeGroup)value).toString());
        setIcon (new ColorIcon(((NodeGroup)value).getColor(),param3)); // a 10 * 10 filled color
      }
        if (param3){
            setBackground(new Color(0,0,150)); // select the row by changing its background color
            setForeground(Color.white);
          }
        else{
        setBackground (Color.white );
       setForeground (Color.black ); }
       return (this);
    }

    Font smallFont;

    /**
     * Swatch of 9 x 9 drawn 3 pixels in from the left; the reported 14 x 11 size leaves room for
     * that offset and for the outline, which drawRect draws one pixel beyond width and height.
     */
    private class ColorIcon implements Icon{
       Color color;
       int width=9,height=9;
       boolean selected;
public ColorIcon(Color c){
   this.color=c;
                        }

  public ColorIcon(Color c, boolean selected){
   this.color=c; this.selected=selected;
   }
        @Override
public void paintIcon(java.awt.Component component, java.awt.Graphics g, int i, int j) {
      if (color!=null){
        // White outline on selected rows stands out against the blue, black otherwise; the fill
        // sits one pixel inside it.
        if (selected) g.setColor(Color.white); else
        g.setColor(Color.black);
        g.drawRect(i+3,j,width,height);
        g.setColor(color);
        g.fillRect(i+4,j+1,width-1,height-1);
      }
      else{
        // No color: a gray box crossed by both diagonals.
        g.setColor(new Color(150,150,150));
        g.drawRect(i+3,j,width,height);
        g.drawLine(i+3,j,i+3+width,j+height);
        g.drawLine(i+3,j+height,i+3+width,j);
        }
   }

public Color getColor(){
return this.color;
}

public int getIconWidth() {
 return (width+5);
}

        @Override
public int getIconHeight() {
    return (height+2);
}
}
}
