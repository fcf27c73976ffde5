package COM.garveren.HGUI;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Base class for printable pages.
 * <p>
 *
 * Subclasses implement <code>print()</code> and may override
 * <code>reset()</code>. The class provides a helper for drawing
 * text centered on a point.
 *
 * @see java.awt.print.Printable
 */
public abstract
class GarverenPrintablePage implements Printable {
    

    /**
     * These values select the vertical placement used by printCenteredText. Any other value is
     * treated as BASELINE_MIDDLE.
     */
    protected static final int BASELINE_TOP =1;

    protected static final int BASELINE_MIDDLE =2;

    protected static final int BASELINE_BOTTOM =3;
    

    public abstract
    int print(Graphics u_g, PageFormat u_pf, int u_PageIndex);
    

    /**
     * Does nothing by default. Subclasses override it to clear state between print runs.
     */
    public
    void reset() {}
    

    static protected int s_index=0;

    /**
     * Centres the text horizontally on u_cX and shifts it vertically by a fraction of the text
     * height, depending on u_baseline. Returns half the measured height.
     */
    protected
    int printCenteredText(Graphics u_g,
                          String u_text,
                          int u_cX, int u_cY,
                          int u_baseline) {
        // The bounds are measured with the same 20-point font that is used for drawing
        // below.
        Rectangle2D r = u_g.getFontMetrics(new Font(GarverenGUIConstants.defaultFont.getName(), Font.PLAIN, 20)).getStringBounds(u_text,u_g);
        double work =0.0;
        double corr =0.0;
        work = r.getWidth();
        corr = r.getHeight()/2.0;

        // Example for a height of 20: TOP draws at u_cY+10, BOTTOM at u_cY-10, and MIDDLE at
        // u_cY+5.
        if (u_baseline == BASELINE_TOP)
            corr = corr;
        else if (u_baseline == BASELINE_BOTTOM)
            corr = -corr;
        else // BASELINE_MIDDLE
            corr/= 2.0;

        int s; 
        s=u_g.getFont().getSize();
        // The text is always drawn at 20 points, whatever size the caller set.
        u_g.setFont(new Font(GarverenGUIConstants.defaultFont.getName(), Font.PLAIN, 20));
        u_g.drawString (u_text, (int) (u_cX - work/2.0), (int) (u_cY+corr));
        // This restores only the size. The font afterwards is the default family in plain style.
        u_g.setFont(new Font(GarverenGUIConstants.defaultFont.getName(), Font.PLAIN, s));
        return (int)(r.getHeight()/2.0);
    }
}
