/*
 * Wraps either an existing icon or a multi-resolution image built from images or class resources,
 * and reports its size multiplied by the look and feel's scale factor unless the wrapped icon is
 * itself Scalable. Painting first picks an image. A Scalable icon paints itself, another icon is
 * rendered into an image cached per component state, and a multi-resolution image supplies the
 * variant for the target size. At a scale factor other than 1 that image is resized and cached by
 * image and size, and with no image a red crossed box is drawn. Both caches are static and shared
 * by all instances.
 */
package de.javasoft.plaf.synthetica;

import de.javasoft.plaf.synthetica.util.HiDpi;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BaseMultiResolutionImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthConstants;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthLookAndFeel;
import javax.swing.plaf.synth.SynthStyle;

public class ScalableIcon extends SyntheticaIcon implements Scalable {

  /**
   * Only the Icon constructor sets this; the others fill multiResImage instead, and the size and
   * paint methods check this field first.
   */
  private Icon icon;
  private BaseMultiResolutionImage multiResImage;

  /**
   * iconCache maps a component state (0 without a context) to the images rendered per icon;
   * imageCache maps a combined image-and-size key to the resized image. Neither is cleared here.
   */
  private static HashMap<Integer, HashMap<Icon, Image>> iconCache = new HashMap<>();
  private static HashMap<Integer, Image> imageCache = new HashMap<>();
  static int counter;

  /**
   * Names are resolved relative to baseClass and kept in the given order as variants; a missing
   * resource or a read error becomes a RuntimeException, so construction fails instead of leaving
   * an empty icon.
   */
  public ScalableIcon(Class<?> baseClass, String... fileNames) {
    ArrayList<Image> list = new ArrayList<>();
    try {
      for (String fileName : fileNames) {
        URL url = baseClass.getResource(fileName);
        if (url == null) throw new RuntimeException("File not found: " + fileName);
        Image image = ImageIO.read(url);
        list.add(image);
      }
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
    // With no file names the array is empty, which BaseMultiResolutionImage rejects.
    multiResImage = new BaseMultiResolutionImage(list.toArray(new Image[list.size()]));
  }

  public ScalableIcon(Image... images) {
    multiResImage = new BaseMultiResolutionImage(images);
  }

  public ScalableIcon(ScalableImage scalableImage) {
    multiResImage = scalableImage;
  }

  public ScalableIcon(Icon icon) {
    this.icon = icon;
  }

  public Icon getIcon() {
    return icon;
  }

  protected float getScaleFactor() {
    return SyntheticaLookAndFeel.getInstance().getScaleFactor();
  }

  @Override
  public int getIconHeight() {
    // A Scalable icon is taken as already scaled, so its height is used unchanged; with neither
    // source set the size is 0.
    if(icon != null) {
      if(icon instanceof Scalable) {
        return icon.getIconHeight();
      }
      else {
        return (int) (icon.getIconHeight() * getScaleFactor());
      }
    }
    else if(multiResImage != null) {
      // The base (first) variant sets the size, truncated after scaling: a 16 pixel base gives 24
      // at factor 1.5 and 20 at 1.25.
      return (int) (multiResImage.getHeight(null) * getScaleFactor());
    }
    return 0;
  }

  @Override
  public int getIconHeight(SynthContext context) {
    return getIconHeight();
  }

  @Override
  public int getIconWidth() {
    if(icon != null) {
      if(icon instanceof Scalable) {
        return icon.getIconWidth();
      }
      else {
        return (int) (icon.getIconWidth() * getScaleFactor());
      }
    }
    else if(multiResImage != null) {
      return (int) (multiResImage.getWidth(null) * getScaleFactor());
    }
    return 0;
  }

  @Override
  public int getIconWidth(SynthContext context) {
    return getIconWidth();
  }

  @Override
  public void paintIcon(Component comp, Graphics g, int x, int y) {
    SynthContext context = null;
    // Only a button under a Synth-based look and feel gets a context; its model flags are OR-ed
    // into a state, so pressed with rollover gives PRESSED | MOUSE_OVER. Otherwise the context
    // stays null.
    if(comp instanceof AbstractButton && UIManager.getLookAndFeel() instanceof SynthLookAndFeel) {
      AbstractButton button = (AbstractButton) comp;
      SynthStyle style = SyntheticaLookAndFeel.getStyle(button, Region.BUTTON);
      int state = 0;
      state |= button.getModel().isPressed() ? SynthConstants.PRESSED : 0;
      state |= button.getModel().isSelected() ? SynthConstants.SELECTED : 0;
      state |= button.getModel().isEnabled() ? 0 : SynthConstants.DISABLED;
      state |= button.getModel().isRollover() ? SynthConstants.MOUSE_OVER : 0;
      context = new SynthContext(button, Region.BUTTON, style, state);
    }
    paintIcon(context, g, x, y, getIconWidth(), getIconHeight());
  }

  @Override
  public void paintIcon(SynthContext context, Graphics g, int x, int y, int width, int height) {
    Image image = null;
    if(icon != null) {
      if(icon instanceof Scalable) {
        // Skips both caches and paints at the icon's own size, ignoring width and height.
        icon.paintIcon(context == null ? null : context.getComponent(), g, x, y);
        return;
      }
      else {
        // a non-scalable icon is converted into an image so that it can be scaled
        HashMap<Icon, Image> cache = iconCache.computeIfAbsent(context == null ? 0 : context.getComponentState(), k -> new HashMap<>());
        image = cache.get(icon);
        // Each icon instance is converted once per component state.
        if(image == null) {
          image = GraphicsUtils.iconToImage(context, icon);
          cache.put(icon, image);
        }
      }
    }
    else if(multiResImage != null) {
      // The variant is chosen for the requested size, so larger targets can use a
      // higher-resolution source.
      image = multiResImage.getResolutionVariant(width, height);
    }

    if(SyntheticaLookAndFeel.getInstance().getScaleFactor() != 1.0f && image != null) {
      // Mixes size into the key so one image at several sizes gets separate entries: hash 7 at
      // 24x24 gives 31 * (31 * 7 + 24) + 24 = 7495.
      int key = 31 * (31 * image.hashCode() + width) + height;
      Image cachedImage = imageCache.get(key);
      if(cachedImage == null) {
        image = HiDpi.scaleImage(image, width, height);
        imageCache.put(key, image);
      }
      else image = cachedImage;
    }

    // drawImage stretches to width and height; with no image, a red box crossed corner to corner
    // marks the icon's area.
    if(image != null) g.drawImage(image, x, y, width, height, null);
    else {
      g.setColor(Color.RED);
      g.drawLine(x, y, x + width - 1, y + height - 1);
      g.drawLine(x + width - 1, y, x, y + height - 1);
      g.drawRect(x, y, width - 1, height - 1);
    }
  }


  /**
   * The UIResource marker lets Swing tell installed defaults from values set by the application.
   */
  public static class ScalableIconUIResource extends ScalableIcon implements UIResource {
    public ScalableIconUIResource(Class<?> baseClass, String... fileNames) {
      super(baseClass, fileNames);
    }

    public ScalableIconUIResource(Image... images) {
      super(images);
    }

    public ScalableIconUIResource(Icon icon) {
      super(icon);
    }
  }

}
