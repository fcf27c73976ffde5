/*
 * Stand-in for de.javasoft.plaf.synthetica.painter.ImagePainter of the Synthetica look-and-feel
 * library (not served anywhere): paints a part of a nine-slice image resource into an area.
 */
package de.javasoft.plaf.synthetica.painter;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.net.URL;

import javax.swing.ImageIcon;

public class ImagePainter {

  private final Graphics g;
  private final int x, y, w, h;
  private final Image image;
  private final Insets sliceInsets, paintInsets;
  private final boolean stretchX, stretchY;

  /**
   * @param imagePath resource path of the image, resolved against the installed theme class
   * @param sliceInsets the border widths of the image (the rest is its centre)
   * @param paintInsets the border widths left out of the area
   * @param horizontalMode 1 stretches the centre across, any other value tiles it
   * @param verticalMode the same, down
   */
  public ImagePainter(Graphics g, int x, int y, int w, int h, String imagePath, Insets sliceInsets, Insets paintInsets,
      int horizontalMode, int verticalMode) {
    this.g = g;
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
    SyntheticaLookAndFeel laf = SyntheticaLookAndFeel.getInstance();
    URL url = imagePath == null ? null : (laf == null ? SyntheticaLookAndFeel.class : laf.getClass()).getResource(imagePath);
    this.image = url == null ? null : new ImageIcon(url).getImage();
    this.sliceInsets = sliceInsets;
    this.paintInsets = paintInsets;
    this.stretchX = horizontalMode == 1;
    this.stretchY = verticalMode == 1;
  }

  /** Paints the centre of the image into the area inside the paint insets; nothing without an image. */
  public void drawCenter() {
    if (image == null) return;
    int sx1 = sliceInsets.left, sy1 = sliceInsets.top;
    int sw = image.getWidth(null) - sliceInsets.left - sliceInsets.right;
    int sh = image.getHeight(null) - sliceInsets.top - sliceInsets.bottom;
    int dx = x + paintInsets.left, dy = y + paintInsets.top;
    int dw = w - paintInsets.left - paintInsets.right, dh = h - paintInsets.top - paintInsets.bottom;
    if (sw <= 0 || sh <= 0 || dw <= 0 || dh <= 0) return;
    int tileW = stretchX ? dw : sw, tileH = stretchY ? dh : sh;
    Graphics cg = g.create(dx, dy, dw, dh);
    for (int ty = 0; ty < dh; ty += tileH)
      for (int tx = 0; tx < dw; tx += tileW)
        cg.drawImage(image, tx, ty, tx + tileW, ty + tileH, sx1, sy1, sx1 + sw, sy1 + sh, null);
    cg.dispose();
  }
}
