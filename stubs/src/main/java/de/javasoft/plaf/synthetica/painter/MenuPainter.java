/*
 * Stand-in for de.javasoft.plaf.synthetica.painter.MenuPainter of the Synthetica look-and-feel
 * library (not served anywhere): paints menu backgrounds.
 */
package de.javasoft.plaf.synthetica.painter;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.plaf.synthetica.SyntheticaState;

import java.awt.Graphics;

import javax.swing.JComponent;

public class MenuPainter {

  /** Fills the menu bar with its background colour when it is opaque. */
  public void paintMenuBarBackground(JComponent c, SyntheticaState state, Graphics g, int x, int y, int w, int h) {
    if (SyntheticaLookAndFeel.isOpaque(c)) {
      g.setColor(c.getBackground());
      g.fillRect(x, y, w, h);
    }
  }
}
