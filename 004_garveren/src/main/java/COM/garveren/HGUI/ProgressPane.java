/*
 * Paints a small bouncing gradient bar straight onto the main frame's graphics, over the status
 * bar's conflict field, as a busy indicator. setSizeAndPosition takes the field's size and
 * frame-relative position and recomputes the bar length and colour steps. Each makeProgress call
 * moves the bar one step and bounces it at the edges, and paintBar then redraws the field area.
 * reset returns the bar to the left edge moving right.
 */
package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class ProgressPane {
    private Point positionXY = new Point();
    /**
     * Replaced in the constructor by the menu selection background; this is the colour of the
     * leading stripe.
     */
    private int DEFAULT_RED = 110;
    private int DEFAULT_GREEN = 110;
    private int DEFAULT_BLUE = 180;

    /**
     * position is the bar's x offset inside the field; direction is +1 or -1.
     */
    int         position      = 0, direction = 1;
    int         stepSize      = 5;
    /**
     * Stripe width in pixels; the bar is dim.width / barFraction pixels long.
     */
    int         gradSize      = 6;
    int         barFraction   = 2;
    int         barLength;
    double      dRed, dBlue, dGreen;
    double      red, green, blue;
    Dimension   dim;
    Color       back          = UIManager.getDefaults().getColor("Panel.background");
    boolean     started       = false;

    public ProgressPane() {
        Color temp = UIManager.getDefaults().getColor(
                        "MenuItem.selectionBackground");
        DEFAULT_BLUE = temp.getBlue();
        DEFAULT_RED = temp.getRed();
        DEFAULT_GREEN = temp.getGreen();

        // Used until setSizeAndPosition runs; positionXY stays at the frame origin until then.
        dim = new Dimension(100, 20);
        calculateLengthAndColors();
    }
    /**
     * Colour step per stripe, so the stripes fade from the bar colour toward the background over
     * barLength. Example: width 100 gives barLength 50; with background red 230 and bar red 110,
     * dRed = 6 * 120 / 50 = 14.4, and the ninth and last stripe gets 110 + 8 * 14.4 = 225.
     */
    private void calculateLengthAndColors() {
        barLength = dim.width / barFraction;
        dRed = (double) gradSize * (back.getRed() - DEFAULT_RED) / barLength;
        dGreen = (double) gradSize * (back.getGreen() - DEFAULT_GREEN)
                / barLength;
        dBlue = (double) gradSize * (back.getBlue() - DEFAULT_BLUE) / barLength;
    }
    /**
     * Example with width 100, barLength 50, step 5: moving right, position 155 exceeds 150, so
     * direction flips and position snaps to 100; moving left, -55 falls below -50, so it flips and
     * snaps to 0.
     */
    public void makeProgress() {
        position += stepSize * direction;
        if (dim != null && position > dim.width + barLength) {
            direction = -direction;
            position = dim.width;
        }
        if (position < 0 - barLength) {
            direction = -direction;
            position = 0;
        }
    }
    public void setSizeAndPosition() {
        // Needs both the field and the main frame on screen, since getLocationOnScreen throws
        // IllegalComponentStateException otherwise.
        JPanel field = Garveren.mainFrame.getStatusBar().getConflictField(); // Get one of the components to be painted
        dim = field.getSize();
        Insets insets = (Insets) field.getInsets(null); // Get insets in order
        // to get the global positionXY
        positionXY = field.getLocationOnScreen();

        Point abs = Garveren.mainFrame.getLocationOnScreen();
        // Subtracts the frame's screen location because paintBar draws with the frame's Graphics,
        // whose origin is the frame corner.
        positionXY.setLocation(positionXY.x - abs.x + insets.left,
                               positionXY.y - abs.y + insets.top);
        dim.setSize(dim.width - insets.left - insets.right, dim.height
                        - insets.top - insets.bottom);
        calculateLengthAndColors();
    }
    public void reset() {
        position = 0;
        direction = 1;
    }
    public void paintBar() {
        Graphics g = Garveren.mainFrame.getGraphics();

        red = DEFAULT_RED;
        green = DEFAULT_GREEN;
        blue = DEFAULT_BLUE;

        g.translate(positionXY.x, positionXY.y); // Drawing is always done as if
        // located at the origo
        g.setClip(0, 0, dim.width, dim.height);
        g.setColor(back);
        g.fillRect(0, 0, dim.width, dim.height);

        // Stripe i is drawn at position - (i - gradSize) * direction: with direction 1, stripe 0
        // lands at position + 6 and stripe 6 at position, so the full-colour stripe leads and the
        // fade trails behind the motion, mirrored when moving left.
        for (int i = 0; i < barLength; i += gradSize) {
            g.setColor(new Color((int) red, (int) green, (int) blue));
            red += dRed;
            green += dGreen;
            blue += dBlue;
            g.fillRect(position - (i - gradSize) * direction, 0, gradSize,
                       dim.height);
        }
        g.translate(-positionXY.x, -positionXY.y); // Translate back
        g.dispose();
    }
}
