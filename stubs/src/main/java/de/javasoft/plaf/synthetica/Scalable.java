/*
 * Stand-in for de.javasoft.plaf.synthetica.Scalable of the Synthetica look-and-feel library (not
 * served anywhere): marks a value (font, dimension, icon, image) as already scaled to the UI scale
 * factor, so it is taken as it is.
 */
package de.javasoft.plaf.synthetica;

import java.awt.Dimension;
import java.awt.Image;

import javax.swing.Icon;

public interface Scalable {

  /** A scalable value is already scaled, so its scaled size is its own size. */
  default int getScaledWidth() {
    return this instanceof Icon ? ((Icon) this).getIconWidth() : this instanceof Dimension ? ((Dimension) this).width : 0;
  }

  default int getScaledHeight() {
    return this instanceof Icon ? ((Icon) this).getIconHeight() : this instanceof Dimension ? ((Dimension) this).height : 0;
  }

  /** Only images have a scaled instance (see ScalableImage). */
  default Image getScaledInstance() {
    throw new UnsupportedOperationException(getClass().getName() + " holds no image");
  }
}
