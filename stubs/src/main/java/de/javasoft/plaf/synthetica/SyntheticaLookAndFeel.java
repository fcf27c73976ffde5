/*
 * Stand-in for de.javasoft.plaf.synthetica.SyntheticaLookAndFeel, the base class of the Synthetica
 * look-and-feel library (not served anywhere). Built on the JDK's Nimbus look and feel; holds only
 * the members the repo's de.javasoft and HGUI files call. Settings are read from the UIManager
 * defaults (Synth XML loaded through load(InputStream, Class) adds its defaultsProperty entries).
 */
package de.javasoft.plaf.synthetica;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthStyle;
import javax.swing.plaf.synth.SynthStyleFactory;

import de.javasoft.plaf.synthetica.styles.StyleWrapper;

public abstract class SyntheticaLookAndFeel extends NimbusLookAndFeel {

  /** Version of the library API this stand-in offers. */
  public static final class Version {
    private final int major, minor, revision;

    Version(int major, int minor, int revision) {
      this.major = major;
      this.minor = minor;
      this.revision = revision;
    }

    public int getMajor() {
      return major;
    }

    @Override
    public String toString() {
      return major + "." + minor + "." + revision;
    }
  }

  private static final Version VERSION = new Version(3, 3, 0);
  private static boolean windowsDecorated = true;

  /**
   * Loads the theme's own Synth XML (resolved relative to the theme class) when it is there.
   */
  protected SyntheticaLookAndFeel(String synthXmlPath) throws ParseException {
    InputStream in = getClass().getResourceAsStream(synthXmlPath);
    if (in != null) load(in, getClass());
  }

  /** The installed Synthetica look and feel, or null when another one is installed. */
  public static SyntheticaLookAndFeel getInstance() {
    LookAndFeel laf = UIManager.getLookAndFeel();
    return laf instanceof SyntheticaLookAndFeel ? (SyntheticaLookAndFeel) laf : null;
  }

  public static Version getSyntheticaVersion() {
    return VERSION;
  }

  public String getVersion() {
    return VERSION.toString();
  }

  public static void setWindowsDecorated(boolean decorated) {
    windowsDecorated = decorated;
  }

  @Override
  public boolean getSupportsWindowDecorations() {
    return windowsDecorated;
  }

  /**
   * Replaces every font of the installed look and feel by one of the given name and size, each
   * keeping its style: the fonts of its defaults, and those its styles give the components (the
   * menu-bar titles among them), which then no longer follow the font keys set in UIManager.
   */
  public static void setFont(String name, int size) {
    font = new FontUIResource(name, Font.PLAIN, size);
    UIDefaults defaults = UIManager.getLookAndFeelDefaults();
    for (Object key : new ArrayList<>(defaults.keySet())) {
      Object value = defaults.get(key);
      if (value instanceof Font)
        defaults.put(key, new FontUIResource(name, ((Font) value).getStyle(), size));
    }
  }

  /** The font setFont gave, or null. */
  private static FontUIResource font;
  /** The styles of the look and feel, each with the one that gives it setFont's font. */
  private final Map<SynthStyle, SynthStyle> fontStyles = new IdentityHashMap<>();

  @Override
  public void initialize() {
    super.initialize();
    SynthStyleFactory styles = getStyleFactory();
    setStyleFactory(new SynthStyleFactory() {
      @Override
      public SynthStyle getStyle(JComponent c, Region r) {
        SynthStyle style = styles.getStyle(c, r);
        return font == null ? style : fontStyles.computeIfAbsent(style, FontStyle::new);
      }
    });
  }

  /** A style of the look and feel whose fonts are setFont's font in the style's own font style. */
  private static class FontStyle extends StyleWrapper {

    FontStyle(SynthStyle style) {
      setStyle(style);
    }

    private static Font sized(Font f) {
      return new FontUIResource(font.getName(), f == null ? Font.PLAIN : f.getStyle(), font.getSize());
    }

    @Override
    public void installDefaults(SynthContext context) {
      synthStyle.installDefaults(context);
      JComponent c = context.getComponent();
      if (!context.getRegion().isSubregion() && (c.getFont() == null || c.getFont() instanceof UIResource))
        c.setFont(sized(c.getFont()));
    }

    @Override
    protected Font getFontForState(SynthContext context) {
      return sized(synthStyle.getFont(context));
    }
  }

  /** Whether windows can be made translucent on the window's (or the default) screen. */
  public static boolean isWindowOpacityEnabled(Window window) {
    if (GraphicsEnvironment.isHeadless()) return false;
    GraphicsDevice device = window != null && window.getGraphicsConfiguration() != null
        ? window.getGraphicsConfiguration().getDevice()
        : GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    return device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT);
  }

  /** The style name of a component is its component name. */
  public static String getStyleName(Component c) {
    return c == null ? null : c.getName();
  }

  /** A popup menu is top-level when it belongs to a menu of the menu bar. */
  public static boolean isToplevelPopupMenu(JPopupMenu popupMenu) {
    return popupMenu.getInvoker() instanceof JMenu && ((JMenu) popupMenu.getInvoker()).isTopLevelMenu();
  }

  /** The "Synthetica.opaque" client property, else the component's own opacity. */
  public static boolean isOpaque(JComponent c) {
    Object opaque = c.getClientProperty("Synthetica.opaque");
    return opaque instanceof Boolean ? (Boolean) opaque : c.isOpaque();
  }

  public static Insets getInsets(String key, Component c) {
    return getInsets(key, c, true);
  }

  public static Insets getInsets(String key, Component c, boolean scale) {
    return getInsets(key, c, scale, false);
  }

  /**
   * A copy of the insets under key (empty insets when none are set), scaled if asked, and with
   * left and right swapped for a right-to-left component if mirror is set.
   */
  public static Insets getInsets(String key, Component c, boolean scale, boolean mirror) {
    Insets insets = UIManager.getInsets(key);
    insets = insets == null ? new Insets(0, 0, 0, 0) : (Insets) insets.clone();
    if (mirror && c != null && !c.getComponentOrientation().isLeftToRight()) {
      int left = insets.left;
      insets.left = insets.right;
      insets.right = left;
    }
    SyntheticaLookAndFeel laf = getInstance();
    return scale && laf != null ? laf.scaleInsets(insets) : insets;
  }

  public static boolean getBoolean(String key, Component c) {
    return getBoolean(key, c, false);
  }

  public static boolean getBoolean(String key, Component c, boolean defaultValue) {
    Object value = UIManager.get(key);
    return value instanceof Boolean ? (Boolean) value : value instanceof String ? Boolean.parseBoolean((String) value) : defaultValue;
  }

  public static Color getColor(String key, Component c, Color defaultValue) {
    Color color = UIManager.getColor(key);
    return color == null ? defaultValue : color;
  }

  public static int getInt(String key, Component c, int defaultValue) {
    return getInt(key, c, defaultValue, false);
  }

  public static int getInt(String key, Component c, int defaultValue, boolean scale) {
    Object value = UIManager.get(key);
    int i = value instanceof Number ? ((Number) value).intValue() : value instanceof String ? Integer.parseInt(((String) value).trim()) : defaultValue;
    SyntheticaLookAndFeel laf = getInstance();
    return scale && laf != null ? laf.scaleInteger(i) : i;
  }

  public static String getString(String key, Component c) {
    Object value = UIManager.get(key);
    return value == null ? null : value.toString();
  }

  public static boolean getClientProperty(String key, JComponent c, boolean defaultValue) {
    Object value = c.getClientProperty(key);
    return value instanceof Boolean ? (Boolean) value : defaultValue;
  }

  /**
   * The icon under key: an Icon value, or an image resource path resolved against the installed
   * theme class. Null when neither is there. With scale set, a non-Scalable icon is scaled.
   */
  public static Icon loadIcon(String key, Component c, boolean scale) {
    Object value = UIManager.get(key);
    Icon icon = null;
    if (value instanceof Icon) {
      icon = (Icon) value;
    } else if (value instanceof String) {
      SyntheticaLookAndFeel laf = getInstance();
      URL url = (laf == null ? SyntheticaLookAndFeel.class : laf.getClass()).getResource((String) value);
      if (url != null) icon = new ImageIcon(url);
    }
    return scale && icon != null && !(icon instanceof Scalable) && getInstance() != null && getInstance().getScaleFactor() != 1f
        ? new ScalableIcon(icon) : icon;
  }

  /** The nearest opaque ancestor of the given class (starting at c itself if includeSelf). */
  public static <T extends Component> T findOpaqueParentOfClass(Class<T> type, Component c, boolean includeSelf) {
    for (Component p = c == null ? null : includeSelf ? c : c.getParent(); p != null; p = p.getParent()) {
      if (type.isInstance(p) && p.isOpaque()) return type.cast(p);
    }
    return null;
  }

  // Scaling. The factor is "Synthetica.scaleFactor" in percent (default 100).

  public float getScaleFactor() {
    return getInt("Synthetica.scaleFactor", null, 100, false) / 100f;
  }

  public boolean isUIScalingEnabled() {
    return getScaleFactor() != 1f;
  }

  /** Whether Swing itself scales the UI (the screen's default transform is not 1:1). */
  public boolean isSwingUIScalingEnabled() {
    return !GraphicsEnvironment.isHeadless()
        && GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getDefaultTransform().getScaleX() != 1;
  }

  public float scaleFontSize(float size) {
    return size * getScaleFactor();
  }

  public int scaleInteger(int value) {
    return Math.round(value * getScaleFactor());
  }

  public float scaleFloat(float value) {
    return value * getScaleFactor();
  }

  public Insets scaleInsets(Insets insets) {
    return scaleInsets(insets.top, insets.left, insets.bottom, insets.right);
  }

  public Insets scaleInsets(int top, int left, int bottom, int right) {
    return scaleInsets(top, left, bottom, right, true);
  }

  public Insets scaleInsets(int top, int left, int bottom, int right, boolean scale) {
    return scale ? new Insets(scaleInteger(top), scaleInteger(left), scaleInteger(bottom), scaleInteger(right))
        : new Insets(top, left, bottom, right);
  }

  public Point scalePoint(Point point) {
    return scalePoint(point.x, point.y);
  }

  public Point scalePoint(int x, int y) {
    return new Point(scaleInteger(x), scaleInteger(y));
  }

  public Dimension scaleDimension(Dimension dimension) {
    return scaleDimension(dimension.width, dimension.height);
  }

  public Dimension scaleDimension(int width, int height) {
    return scaleDimension(width, height, true);
  }

  public Dimension scaleDimension(int width, int height, boolean scale) {
    return scale ? new Dimension(scaleInteger(width), scaleInteger(height)) : new Dimension(width, height);
  }

  public Rectangle scaleBounds(Rectangle bounds) {
    return scaleBounds(bounds.x, bounds.y, bounds.width, bounds.height);
  }

  public Rectangle scaleBounds(int x, int y, int width, int height) {
    return scaleBounds(x, y, width, height, true);
  }

  public Rectangle scaleBounds(int x, int y, int width, int height, boolean scale) {
    return scale ? new Rectangle(scaleInteger(x), scaleInteger(y), scaleInteger(width), scaleInteger(height))
        : new Rectangle(x, y, width, height);
  }

  public Border createEmptyBorder(int top, int left, int bottom, int right, boolean scale) {
    return new EmptyBorder(scaleInsets(top, left, bottom, right, scale));
  }

  public Border createEmptyBorder(Insets insets, boolean scale) {
    return createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right, scale);
  }

  public Border createMatteBorder(int top, int left, int bottom, int right, Color color, boolean scale) {
    return new MatteBorder(scaleInsets(top, left, bottom, right, scale), color);
  }

  public Border createMatteBorder(Insets insets, Color color, boolean scale) {
    return createMatteBorder(insets.top, insets.left, insets.bottom, insets.right, color, scale);
  }

  public Border createLineBorder(Color color, boolean scale) {
    return createLineBorder(color, 1, scale);
  }

  public Border createLineBorder(Color color, int thickness, boolean scale) {
    return new LineBorder(color, scale ? Math.max(1, scaleInteger(thickness)) : thickness);
  }
}
