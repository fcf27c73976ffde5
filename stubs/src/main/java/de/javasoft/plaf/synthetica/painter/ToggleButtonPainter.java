/*
 * Stand-in for de.javasoft.plaf.synthetica.painter.ToggleButtonPainter of the Synthetica
 * look-and-feel library (not served anywhere): paints the focus mark of toggle buttons.
 */
package de.javasoft.plaf.synthetica.painter;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.plaf.synthetica.SyntheticaState;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public class ToggleButtonPainter {

  /**
   * Draws a dashed rectangle just inside the area when the state is focused and the button paints
   * its focus. type tells which part of a button group is painted ("only" for a single button).
   */
  protected void paintFocus(JComponent toggleButton, SyntheticaState state, String type, Graphics g, int x, int y, int width, int height) {
    if (!state.isSet(SyntheticaState.State.FOCUSED)
        || (toggleButton instanceof AbstractButton && !((AbstractButton) toggleButton).isFocusPainted())) return;
    g.setColor(SyntheticaLookAndFeel.getColor("Button.focus", toggleButton, Color.GRAY));
    BasicGraphicsUtils.drawDashedRect(g, x + 1, y + 1, width - 2, height - 2);
  }
}
