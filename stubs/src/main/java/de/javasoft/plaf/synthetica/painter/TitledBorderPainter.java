/*
 * Stand-in for de.javasoft.plaf.synthetica.painter.TitledBorderPainter of the Synthetica
 * look-and-feel library (not served anywhere): paints titled borders, with the Java2D helpers
 * that theme painters use.
 */
package de.javasoft.plaf.synthetica.painter;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.LinearGradientPaint;
import java.awt.geom.Area;

public class TitledBorderPainter {

  private static final TitledBorderPainter instance = new TitledBorderPainter();

  public static TitledBorderPainter getInstance() {
    return instance;
  }

  /** Draws a one-pixel frame in the "Synthetica.titledBorder.color" (default grey). */
  public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
    g.setColor(SyntheticaLookAndFeel.getColor("Synthetica.titledBorder.color", c, Color.GRAY));
    g.drawRect(x, y, w - 1, h - 1);
  }

  /**
   * A copy of g clipped to clip (when given), moved to (x, y), antialiased if asked; give it back
   * to restoreGraphics2D.
   */
  protected Graphics2D prepareGraphics2D(Shape clip, Graphics g, int x, int y, boolean antialias) {
    Graphics2D g2d = (Graphics2D) g.create();
    if (clip != null) g2d.clip(clip);
    g2d.translate(x, y);
    if (antialias) g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    return g2d;
  }

  protected void restoreGraphics2D(Graphics2D g2d) {
    g2d.dispose();
  }

  protected float scaleArc(float arc) {
    SyntheticaLookAndFeel laf = SyntheticaLookAndFeel.getInstance();
    return laf == null ? arc : laf.scaleFloat(arc);
  }

  /** The length of a shape whose one-pixel outline stays inside length pixels, plus offset. */
  protected float calcRelativeLength(Graphics2D g2d, int length, int offset) {
    return length + offset - 1;
  }

  /** The gradient position of pixel pos plus offset, at the pixel's centre. */
  protected float calcRelativeGradientPos(Graphics2D g2d, int pos, float offset) {
    return pos + offset + 0.5f;
  }

  protected Paint createLinearGradientPaint(float x1, float y1, float x2, float y2, float[] fractions, Color[] colors) {
    return x1 == x2 && y1 == y2 ? colors[0] : new LinearGradientPaint(x1, y1, x2, y2, fractions, colors);
  }

  /** The inside of the shape without its outline as drawn with the current stroke. */
  protected Shape subtractStroke(Graphics2D g2d, Shape shape) {
    Area area = new Area(shape);
    area.subtract(new Area(g2d.getStroke().createStrokedShape(shape)));
    return area;
  }
}
