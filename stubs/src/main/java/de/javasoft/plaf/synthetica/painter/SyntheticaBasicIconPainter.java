/*
 * Stand-in for de.javasoft.plaf.synthetica.painter.SyntheticaBasicIconPainter of the Synthetica
 * look-and-feel library (not served anywhere): an icon of fixed size that paints a given icon;
 * subclasses paint their own.
 */
package de.javasoft.plaf.synthetica.painter;

import de.javasoft.plaf.synthetica.SyntheticaIcon;

import java.awt.Graphics;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.plaf.synth.SynthContext;

public class SyntheticaBasicIconPainter extends SyntheticaIcon {

  private final Icon icon;
  private final int width, height;

  /** @param icon the icon painted by default, or null */
  public SyntheticaBasicIconPainter(Icon icon, int width, int height) {
    this.icon = icon;
    this.width = width;
    this.height = height;
  }

  @Override
  public int getIconWidth() {
    return width;
  }

  @Override
  public int getIconHeight() {
    return height;
  }

  @Override
  public void paintIcon(SynthContext context, Graphics g, int x, int y, int w, int h) {
    if (icon != null) icon.paintIcon(context == null ? null : context.getComponent(), g, x, y);
  }

  /** A key for caching the painted icon: equal for equal state, size and type; -1 means do not cache. */
  public int getCacheHash(SynthContext context, int w, int h, int x, String type) {
    return Objects.hash(context == null ? 0 : context.getComponentState(), w, h, type);
  }
}
