/*
 * Stand-in for de.javasoft.plaf.synthetica.util.Synthetica2DUtils of the Synthetica look-and-feel
 * library (not served anywhere): image colouring.
 */
package de.javasoft.plaf.synthetica.util;

import java.awt.Color;
import java.awt.image.BufferedImage;

public class Synthetica2DUtils {

  /**
   * A copy of the image whose colours are blended toward color by alpha (0: unchanged, 1: all
   * color); the transparency of each pixel is kept.
   */
  public static BufferedImage createColorizedImage(BufferedImage image, Color color, float alpha) {
    BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < image.getHeight(); y++) {
      for (int x = 0; x < image.getWidth(); x++) {
        int argb = image.getRGB(x, y);
        int r = Math.round(((argb >> 16) & 0xff) * (1 - alpha) + color.getRed() * alpha);
        int g = Math.round(((argb >> 8) & 0xff) * (1 - alpha) + color.getGreen() * alpha);
        int b = Math.round((argb & 0xff) * (1 - alpha) + color.getBlue() * alpha);
        result.setRGB(x, y, (argb & 0xff000000) | (r << 16) | (g << 8) | b);
      }
    }
    return result;
  }
}
