package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A title widget, showing a title.
 */
public class WidgetTitle extends JPanel {

    private JLabel title;

    public WidgetTitle(String name) {
        super(new FlowLayout(FlowLayout.LEFT));
        setOpaque(false);
        this.title = new JLabel(name);
        add(title);
    }

    /** Makes the title in bold. */
    public void makeBold() {
        // Only the style changes; the current size is kept.
        this.title.setFont(this.title.getFont().deriveFont(Font.BOLD));
    }

    /** Makes the title larger. */
    public void makeBigger() {
        Font f = this.title.getFont();
        // Adds 5 points on each call, so repeated calls keep growing.
        this.title.setFont(f.deriveFont(f.getSize2D() + 5));
    }

    /** Sets the color of the title. */
    public void setColor(Color c) {
        this.title.setForeground(c);
    }
}
