/*
 * Font marked as Scalable and as a UIResource; both constructors pass their arguments straight to
 * Font.
 */
package de.javasoft.plaf.synthetica;

import java.awt.Font;

import javax.swing.plaf.UIResource;

public class ScalableFont extends Font implements UIResource, Scalable {
  public ScalableFont(final String name, final int style, final int size) {
    super(name, style, size);
  }

  public ScalableFont(final Font font) {
    super(font);
  }
}
