/*
 * Paints a titled border as a rounded rectangle. The outline uses a vertical gradient, darker at
 * the top and near-white at the bottom. The shape without its stroke is then filled with faint
 * black.
 */
package de.javasoft.synthetica.classy;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

/**
 * The painter for TitledBorder
 */
public class TitledBorderPainter extends de.javasoft.plaf.synthetica.painter.TitledBorderPainter{
	/**
	 * Arc size before scaling.
	 */
	private static final float ARC = 12f;
	
	@Override
	public void paintBorder(Component comp, Graphics g, int x, int y,int w, int h) {
		// Borders under 2 pixels tall are skipped. This also keeps h from being 0 in the division
		// below.
		if(h<2){
			return;
		}
		Graphics2D g2d = prepareGraphics2D(null, g, x, y, true);
		float arc = scaleArc(ARC);
		// With an unscaled arc of 12 and h = 100, the fraction is 0.06 and the stops are 0, 0.06,
		// 0.94 and 1. When h = 4 it is capped at 0.999. The third stop then becomes 0.999001,
		// which keeps all stops in increasing order.
		float fraction = Math.min(arc/2/h, 0.999f);
		Shape shape = createShape(0, 0, calcRelativeLength(g2d, w, 0), calcRelativeLength(g2d, h, 0), arc);
		Paint outer = createLinearGradientPaint(
				0, calcRelativeGradientPos(g2d, 0, 0f), 
				0, calcRelativeGradientPos(g2d, h - 1, 0f),
				new float[]{0.0f,fraction,Math.max(1-fraction,fraction)+0.000001f,1.0f}, 
				new Color[]{new Color(0x40000000, true),new Color(0x19000000, true),new Color(0x19000000, true),new Color(0xb3ffffff, true)}
				);
		g2d.setPaint(outer);
		g2d.draw(shape);
		// Faint black fill, painted after the outline.
		g2d.setPaint(new Color(0x0f000000,true));
		g2d.fill(subtractStroke(g2d, shape));
		// Restores the Graphics2D state set up by prepareGraphics2D.
		restoreGraphics2D(g2d);
	}
	
	private Shape createShape(float x, float y, float width, float height, float arc){
		return new RoundRectangle2D.Float(x, y, width, height, arc, arc);
	}
}
