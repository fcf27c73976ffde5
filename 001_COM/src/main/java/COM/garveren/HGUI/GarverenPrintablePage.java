/*
 * Abstract base for printable pages: subclasses supply print and can call printCenteredText to
 * draw 20 pt text in the GUI default font; reset does nothing here.
 */
package COM.garveren.HGUI;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

public abstract class GarverenPrintablePage implements Printable {
	protected static final int BASELINE_TOP = 1;
	protected static final int BASELINE_MIDDLE = 2;
	protected static final int BASELINE_BOTTOM = 3;
	protected static int i = 0;

	public GarverenPrintablePage(){}

	@Override
	public abstract int print(Graphics g, PageFormat pf, int pageIndex);

	public void reset(){
		
	}
	

	/**
	 * Centers text on xPos and moves the baseline from yPos by alignment: with bounds 100 wide and
	 * 24 high at (300, 50), x is 250 and baseline y is 62 for BASELINE_TOP, 56 for BASELINE_MIDDLE
	 * or any unknown value, 38 for BASELINE_BOTTOM; it returns 12.
	 */
	protected int printCenteredText(Graphics g, String text, int xPos, int yPos, int alignment) {
		Font printFont = new Font(GarverenGUIConstants.defaultFont.getName(), Font.PLAIN, 20);
		Rectangle2D bounds = g.getFontMetrics(printFont).getStringBounds(text, g);
		double halfHeight = bounds.getHeight()/2.0;
		double halfWidth = bounds.getWidth()/2.0;
		double correction;

		switch(alignment) {
		case BASELINE_TOP:
			correction = halfHeight;
			break;
		case BASELINE_MIDDLE:
			correction = halfHeight/2.0;
			break;
		case BASELINE_BOTTOM:
			correction = -halfHeight;
			break;
		default:
			correction = halfHeight/2.0;
		}
		
		Font entryFont = g.getFont();
		// The font is switched to 20 pt for drawing; the bounds were measured with that same font.
		g.setFont(printFont);
		g.drawString(text, (int)(xPos - halfWidth), (int)(yPos + correction));
		// The font set on entry is restored.
		g.setFont(entryFont);
		return (int)halfHeight;
	}
}
