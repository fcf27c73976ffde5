package de.javasoft.plaf.synthetica;

import java.awt.Dimension;

import javax.swing.plaf.UIResource;

/**
 * <code>ScalableDimension</code> is a convenience class for UIManager properties like <code>TextField.preferredSize</code>.
 * If the given <code>dimension</code> is <code>instanceof</code> <code>Scalable</code> it is taken unchanged (it is
 * considered to be scaled already). Otherwise the given <code>dimension</code> is scaled by the current scale factor of
 * the look and feel.
 *
 * @see javax.swing.UIManager#put(Object, Object)
 * @see javax.swing.UIDefaults#put(Object, Object)
 * @see Scalable
 */
public class ScalableDimension extends Dimension implements Scalable {

  /**
   * Width and height are unscaled values; the delegated constructor applies the scale factor.
   */
  public ScalableDimension(final int width, final int height) {
    this(new Dimension(width, height));
  }

  public ScalableDimension(final Dimension dimension) {
    // A Scalable dimension is copied unchanged; any other is scaled once here, so later scale
    // factor changes do not affect this instance.
    super(dimension instanceof Scalable ? dimension : SyntheticaLookAndFeel.getInstance().scaleDimension(dimension));
  }

  /**
   * As a UIResource, Swing replaces this value when the look and feel changes.
   */
  public static class ScalableDimensionUIResource extends ScalableDimension implements UIResource {
    public ScalableDimensionUIResource(final Dimension dimension) {
      super(dimension);
    }
  }
}
