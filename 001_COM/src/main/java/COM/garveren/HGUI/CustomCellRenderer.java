/*
 * Draws each list entry as a label with its toString text and a small color swatch in front. A
 * NodeGroup or LinkGroup uses its own custom color when it has one; any other entry is cast to
 * ColorGroup and its getColor is used. ColorIcon paints the swatch, or a gray crossed box when the
 * color is null.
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

public class CustomCellRenderer extends JLabel implements ListCellRenderer {
    public CustomCellRenderer() {
        setOpaque(true);
        smallFont = new PastingTextField().getFont();
        setFont(smallFont);
    }
    Font smallFont;
    /**
     * The same label is reused for every row, so a null value keeps the text and icon of the row
     * drawn before it.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (value != null) {
            setText(value.toString());
            if (value instanceof NodeGroup &&
                ((NodeGroup)value).customColor != null) {
                setIcon(new ColorIcon(((NodeGroup)value).customColor, isSelected));
            } else if (value instanceof LinkGroup &&
                       ((LinkGroup)value).customColor != null) {
                setIcon(new ColorIcon(((LinkGroup)value).customColor, isSelected));
            } else {
                setIcon(new ColorIcon(((ColorGroup)value).getColor(), isSelected));
            }
        }
        if (isSelected) {
            // The dark blue selected background is why the swatch outline turns white when
            // selected.
            setBackground(new Color(0, 0, 150));
            setForeground(Color.white);
        } else {
            setBackground(Color.white);
            setForeground(Color.black);
        }
        return this;
    }
    public static class ColorIcon implements Icon {
        Color color;
        int width;
        int height;
        boolean selected;
        public ColorIcon(Color color) {
            width = 9;
            height = 9;
            this.color = color;
        }
        public ColorIcon(Color color, boolean selected) {
            width = 9;
            height = 9;
            this.color = color;
            this.selected = selected;
        }
        /**
         * The 9x9 box is drawn 3 pixels in from x. With drawRect the outline spans width + 1
         * pixels, and the fill sits one pixel inside it.
         */
        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (color != null) {
                if (selected) {
                    g.setColor(Color.white);
                } else {
                    g.setColor(Color.black);
                }
                g.drawRect(x + 3, y, width, height);
                g.setColor(color);
                g.fillRect(x + 4, y + 1, width - 1, height - 1);
            } else {
                g.setColor(new Color(150, 150, 150));
                g.drawRect(x + 3, y, width, height);
                g.drawLine(x + 3, y, x + 3 + width, y + height);
                g.drawLine(x + 3, y + height, x + 3 + width, y);
            }
        }
        public Color getColor() {
            return color;
        }
        /**
         * Width 9 plus the 3 pixel left offset, the extra outline pixel and a small gap gives 14.
         * Height 9 plus 2 gives 11.
         */
        public int getIconWidth() {
            return width + 5;
        }
        public int getIconHeight() {
            return height + 2;
        }
    }
}
