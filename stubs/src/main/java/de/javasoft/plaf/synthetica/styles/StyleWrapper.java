/*
 * Stand-in for de.javasoft.plaf.synthetica.styles.StyleWrapper of the Synthetica look-and-feel
 * library (not served anywhere): a SynthStyle that hands every question to the style it wraps, so
 * subclasses change only what they override.
 */
package de.javasoft.plaf.synthetica.styles;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.plaf.synth.ColorType;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthPainter;
import javax.swing.plaf.synth.SynthStyle;

public abstract class StyleWrapper extends SynthStyle {

  protected SynthStyle synthStyle;

  public void setStyle(SynthStyle style) {
    synthStyle = style;
  }

  @Override
  protected Color getColorForState(SynthContext context, ColorType type) {
    return synthStyle.getColor(context, type);
  }

  @Override
  protected Font getFontForState(SynthContext context) {
    return synthStyle.getFont(context);
  }

  @Override
  public Object get(SynthContext context, Object key) {
    return synthStyle.get(context, key);
  }

  @Override
  public Insets getInsets(SynthContext context, Insets insets) {
    return synthStyle.getInsets(context, insets);
  }

  @Override
  public Icon getIcon(SynthContext context, Object key) {
    return synthStyle.getIcon(context, key);
  }

  @Override
  public SynthPainter getPainter(SynthContext context) {
    return synthStyle.getPainter(context);
  }

  @Override
  public boolean isOpaque(SynthContext context) {
    return synthStyle.isOpaque(context);
  }
}
