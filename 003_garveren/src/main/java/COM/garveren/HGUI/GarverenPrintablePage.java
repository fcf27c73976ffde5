package COM.garveren.HGUI;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * An abstract base class for printable pages.
 */
public abstract class GarverenPrintablePage implements Printable {

    /**
     * These select the vertical anchor for printCenteredText. Any other value, including 0, falls
     * through to the middle case there.
     */
    protected static final int BASELINE_TOP = 1;
    protected static final int BASELINE_MIDDLE = 2;
    protected static final int BASELINE_BOTTOM = 3;

    /**
     * Prints a page with a given index.
     */
    public abstract int print(Graphics g, PageFormat pageFormat,
                              int pageIndex);

    /** Resets internal state, if any, to start printing a new document. */
    public void reset() {
    }
    protected static int i = 0;

    /**
    * Prints a string centered at a given point (with the specified and
    * top, middle, or bottom "baseline; baseline == top: top of centered
    * string is at specified y coordinate; baseline == middle: vertical
    * middle of string is at y; baseline == bottom: bottom of string is
    * at y).
    * Returns half height of centered string.
    */
    protected int printCenteredText(Graphics g, String s, int x, int y,
                                    int baseline)
    {
        // The bounds are measured with the same 20 point font that is used for drawing below.
        Rectangle2D bounds = g.getFontMetrics(new Font(GarverenGUIConstants.defaultFont.getName(),
                                                       Font.PLAIN, 20)).getStringBounds(s, g);
        double width = bounds.getWidth(),
                height = bounds.getHeight();
        // z is half the string height. It is also the value returned, truncated to an int.
        double z = height / 2.;
        // drawString places the text baseline at the given y, so the text is shifted by this
        // amount. Example with height 16: TOP gives +8, BOTTOM gives -8, and any other baseline
        // gives +4.
        double displacement = (baseline == BASELINE_TOP ? z
                               : baseline == BASELINE_BOTTOM ? -z
                               :                              height/4.);
        // The caller's font is saved and restored after drawing.
        Font callerFont = g.getFont();
        g.setFont(new Font(GarverenGUIConstants.defaultFont.getName(), Font.PLAIN,
                           20));
        // Subtracting half the width centres the text on x. Example: x 100 and width 60 draws from
        // 70. Both casts truncate toward zero.
        g.drawString(s, (int) (x - width / 2.), (int) (y + displacement));
        g.setFont(callerFont);
        // The result truncates, so height 15 gives z 7.5 and returns 7.
        return (int) z;
    }
}
