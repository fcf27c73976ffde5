/*
 * Stand-in for de.javasoft.plaf.synthetica.GraphicsUtils of the Synthetica look-and-feel library
 * (not served anywhere): Synth text painting plus icon-to-image conversion and text shadows.
 */
package de.javasoft.plaf.synthetica;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthGraphicsUtils;

public class GraphicsUtils extends SynthGraphicsUtils {

  /** Paints the icon (with the context's component) into a new ARGB image of its size. */
  public static Image iconToImage(SynthContext context, Icon icon) {
    BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
    Graphics g = image.createGraphics();
    if (icon instanceof SyntheticaIcon)
      ((SyntheticaIcon) icon).paintIcon(context, g, 0, 0, icon.getIconWidth(), icon.getIconHeight());
    else
      icon.paintIcon(context == null ? null : context.getComponent(), g, 0, 0);
    g.dispose();
    return image;
  }

  /**
   * Paints the shadow of text whose top left is (x, y): the text in the shadow colour, widened by
   * spread pixels, blurred over |blur| pixels, with the given alpha, moved by (xOffset, yOffset).
   * With decorated the mnemonic is underlined too.
   */
  public void paintTextShadow(JComponent c, Graphics g, int x, int y, String text, boolean decorated, int spread, int blur,
      float alpha, Color color, int xOffset, int yOffset, boolean antialias, int mnemonicIndex) {
    if (text == null || text.isEmpty()) return;
    FontMetrics fm = g.getFontMetrics(c.getFont());
    int margin = Math.abs(spread) + Math.abs(blur);
    BufferedImage image = new BufferedImage(fm.stringWidth(text) + 2 * margin + 1, fm.getHeight() + 2 * margin + 1, BufferedImage.TYPE_INT_ARGB);
    Graphics2D ig = image.createGraphics();
    ig.setFont(c.getFont());
    ig.setColor(color);
    if (antialias) ig.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    int s = Math.abs(spread);
    for (int dx = -s; dx <= s; dx++)
      for (int dy = -s; dy <= s; dy++)
        BasicGraphicsUtils.drawStringUnderlineCharAt(c, ig, text, decorated ? mnemonicIndex : -1, margin + dx, margin + dy + fm.getAscent());
    ig.dispose();
    int b = Math.abs(blur);
    if (b > 0) {
      int size = 2 * b + 1;
      float[] box = new float[size * size];
      Arrays.fill(box, 1f / box.length);
      image = new ConvolveOp(new Kernel(size, size, box), ConvolveOp.EDGE_NO_OP, null).filter(image, null);
    }
    Graphics2D g2 = (Graphics2D) g.create();
    g2.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, alpha))));
    g2.drawImage(image, x + xOffset - margin, y + yOffset - margin, null);
    g2.dispose();
  }
}
