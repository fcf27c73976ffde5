/*
 * Stand-in for de.javasoft.plaf.synthetica.SyntheticaIcon of the Synthetica look-and-feel library
 * (not served anywhere): an Icon that is painted with a Synth context and a target size (the JDK's
 * own SynthIcon is not public).
 */
package de.javasoft.plaf.synthetica;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthConstants;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthLookAndFeel;

public abstract class SyntheticaIcon implements Icon {

  public int getIconWidth(SynthContext context) {
    return getIconWidth();
  }

  public int getIconHeight(SynthContext context) {
    return getIconHeight();
  }

  public abstract void paintIcon(SynthContext context, Graphics g, int x, int y, int width, int height);

  /** Paints at the icon's size, with a context for c when a Synth look and feel is installed. */
  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    SynthContext context = null;
    if (c instanceof JComponent && UIManager.getLookAndFeel() instanceof SynthLookAndFeel) {
      JComponent jc = (JComponent) c;
      Region region = SynthLookAndFeel.getRegion(jc);
      context = new SynthContext(jc, region, SynthLookAndFeel.getStyle(jc, region),
          jc.isEnabled() ? SynthConstants.ENABLED : SynthConstants.DISABLED);
    }
    paintIcon(context, g, x, y, getIconWidth(context), getIconHeight(context));
  }
}
