package de.javasoft.plaf.synthetica.util;

import de.javasoft.plaf.synthetica.ScalableIcon;
import de.javasoft.plaf.synthetica.ScalableImage;
import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.border.Border;

/**
 * A utility class containing methods which help using the <em>Synthetica HiDPI 
 * mode</em>. Most methods delegate to the current {@link SyntheticaLookAndFeel}
 * instance.
 */
public class HiDpi {

	/**
	 * Return whether the <em>Synthetica HiDPI mode</em> has been enabled or 
	 * not.
	 * 
	 * @return  {@code true} when the Synthetica HiDPI mode is enabled
	 */
	public static boolean isUIScalingEnabled() {
		// Requires an installed SyntheticaLookAndFeel instance.
		return SyntheticaLookAndFeel.getInstance().isUIScalingEnabled();
	}
	
	/**
	 * Return whether the built-in <em>Swing HiDPI mode</em> is activated.
	 * 
	 * @return  {@code true} when the Swing HiDPI mode is enabled
	 */
	public static boolean isSwingUIScalingEnabled() {
		return SyntheticaLookAndFeel.getInstance().isSwingUIScalingEnabled();
	}
	
	/**
	 * Return the scale factor of the current look and feel instance. If there
	 * is no instance, the {@code Synthetica.scaleFactor} property (in percent,
	 * default 100) is used.
	 * 
	 * @return  return the scale factor
	 */
	public static float getScaleFactor() {
		final SyntheticaLookAndFeel instance = SyntheticaLookAndFeel.getInstance();
		// This is the only method here that works without an installed look and feel instance. The
		// others call getInstance() directly and throw NullPointerException when it is null. The
		// property is a percentage, so 150 gives 1.5f.
		return (instance == null)
				? (float) SyntheticaLookAndFeel.getInt("Synthetica.scaleFactor", null, 100, false) / 100f
				: instance.getScaleFactor();
	}
	
	/**
	 * Return the scaled font size for the given size.
	 * 
	 * @param  size  the size of the font in points
	 * @return  return the scaled font size
	 * @see     SyntheticaLookAndFeel#scaleFontSize(float)
	 */
	public static float scaleFontSize(float size) {
		return SyntheticaLookAndFeel.getInstance().scaleFontSize(size);
	}
	
	/**
	 * The scale overloads are short aliases chosen by argument type. Each one forwards to the
	 * matching scaleXxx method.
	 */
	public static Insets scale(Insets insets) {
		return scaleInsets(insets);
	}
	
	/**
	 * @see SyntheticaLookAndFeel#scaleInsets(Insets)
	 */
	public static Insets scaleInsets(Insets insets) {
		return SyntheticaLookAndFeel.getInstance().scaleInsets(insets);
	}
	
	/**
	 * @see SyntheticaLookAndFeel#scaleInsets(int,int,int,int)
	 */
	public static Insets scaleInsets(int top, int left, int bottom, int right) {
		return SyntheticaLookAndFeel.getInstance().scaleInsets(top, left, bottom, right);
	}
	
	/**
	 * @see SyntheticaLookAndFeel#scaleInsets(int,int,int,int,boolean)
	 */
	public static Insets scaleInsets(int top, int left, int bottom, int right, boolean scaled) {
		return SyntheticaLookAndFeel.getInstance().scaleInsets(top, left, bottom, right, scaled);
	}

	/**
	 * @see SyntheticaLookAndFeel#scalePoint(Point)
	 */
	public static Point scale(Point point) {
		return scalePoint(point);
	}
	
	/**
	 * @see SyntheticaLookAndFeel#scalePoint(Point)
	 */
	public static Point scalePoint(Point point) {
		return SyntheticaLookAndFeel.getInstance().scalePoint(point);
	}
	
	/**
	 * @see SyntheticaLookAndFeel#scalePoint(int,int)
	 */
	public static Point scalePoint(int x, int y) {
		return SyntheticaLookAndFeel.getInstance().scalePoint(x, y);
	}
	
	/**
	 * @see SyntheticaLookAndFeel#scaleDimension(Dimension)
	 */
	public static Dimension scale(Dimension dimension) {
		return scaleDimension(dimension);
	}
	
	/**
	 * @see SyntheticaLookAndFeel#scaleDimension(Dimension)
	 */
	public static Dimension scaleDimension(Dimension dimension) {
		return SyntheticaLookAndFeel.getInstance().scaleDimension(dimension);
	}
	
	/**
	 * @see SyntheticaLookAndFeel#scaleDimension(int,int)
	 */
	public static Dimension scaleDimension(int width, int height) {
		return SyntheticaLookAndFeel.getInstance().scaleDimension(width, height);
	}

	/**
	 * @see SyntheticaLookAndFeel#scaleDimension(int,int,boolean)
	 */
	public static Dimension scaleDimension(int width, int height, boolean scaled) {
		return SyntheticaLookAndFeel.getInstance().scaleDimension(width, height, scaled);
	}
	
	/**
	 * @see #scaleBounds(Rectangle)
	 */
	public static Rectangle scale(Rectangle rectangle) {
		return scaleBounds(rectangle);
	}
	/**
	 * @see SyntheticaLookAndFeel#scaleBounds(Rectangle)
	 */
	public static Rectangle scaleBounds(Rectangle rectangle) {
		return SyntheticaLookAndFeel.getInstance().scaleBounds(rectangle);
	}
	
	/**
	 * @see SyntheticaLookAndFeel#scaleBounds(int,int,int,int)
	 */
	public static Rectangle scaleBounds(int x, int y, int width, int height) {
		return SyntheticaLookAndFeel.getInstance().scaleBounds(x, y, width, height);
	 }
	
	/**
	 * @see SyntheticaLookAndFeel#scaleBounds(int,int,int,int,boolean)
	 */
	public static Rectangle scaleBounds(int x, int y, int width, int height, boolean scaled) {
		return SyntheticaLookAndFeel.getInstance().scaleBounds(x, y, width, height, scaled);
	}
	
	/**
	 * @see #scaleInteger(Integer)
	 */
	public static Integer scale(Integer value) {
		// scaleImage(Image) also lands here when it passes an int, because Java boxes the int to
		// Integer.
		return scaleInteger(value);
	}
	
	/**
	 * @see SyntheticaLookAndFeel#scaleInteger(Integer)
	 */
	public static Integer scaleInteger(Integer value) {
		return SyntheticaLookAndFeel.getInstance().scaleInteger(value); 
	}
	
	/**
	 * @see #scaleFloat(Float)
	 */
	public static Float scale(Float value) {
		return scaleFloat(value);
	}
	
	/**
	 * @see SyntheticaLookAndFeel#scaleFloat(Float)
	 */
	public static Float scaleFloat(Float value) {
		return SyntheticaLookAndFeel.getInstance().scaleFloat(value);
	}

	/**
	 * @see SyntheticaLookAndFeel#createEmptyBorder(int,int,int,int,boolean)
	 */
	public static Border createEmptyBorder(int top, int left, int bottom, int right) {
		// Overloads without the scaled flag always pass true.
		return SyntheticaLookAndFeel.getInstance().createEmptyBorder(top, left, bottom, right, true);
	}
	
	/**
	 * @see SyntheticaLookAndFeel#createEmptyBorder(int,int,int,int,boolean)
	 */
	public static Border createEmptyBorder(int top, int left, int bottom, int right, boolean scaled) {
		return SyntheticaLookAndFeel.getInstance().createEmptyBorder(top, left, bottom, right, scaled);
	}

	/**
	 * @see SyntheticaLookAndFeel#createEmptyBorder(Insets,boolean)
	 */
	public static Border createEmptyBorder(Insets insets) {
		// Passes true, the same as the int form without the flag.
		return SyntheticaLookAndFeel.getInstance().createEmptyBorder(insets, true);
	}
	
	/**
	 * @see SyntheticaLookAndFeel#createEmptyBorder(Insets,boolean)
	 */
	public static Border createEmptyBorder(Insets insets, boolean scaled) {
		return SyntheticaLookAndFeel.getInstance().createEmptyBorder(insets, scaled);
	}

	/**
	 * @see SyntheticaLookAndFeel#createMatteBorder(int,int,int,int,Color,boolean)
	 */
	public static Border createMatteBorder(int top, int left, int bottom, int right, Color color) {
		// Overloads without the scaled flag always pass true.
		return SyntheticaLookAndFeel.getInstance().createMatteBorder(top, left, bottom, right, color, true);
	}
	
	/**
	 * @see SyntheticaLookAndFeel#createMatteBorder(int,int,int,int,Color,boolean)
	 */
	public static Border createMatteBorder(int top, int left, int bottom, int right, Color color, boolean scaled) {
		return SyntheticaLookAndFeel.getInstance().createMatteBorder(top, left, bottom, right, color, scaled);
	}
	
	/**
	 * @see SyntheticaLookAndFeel#createMatteBorder(Insets,Color,boolean)
	 */
	public static Border createMatteBorder(Insets insets, Color color) {
		return SyntheticaLookAndFeel.getInstance().createMatteBorder(insets, color, true);
	}

	/**
	 * @see SyntheticaLookAndFeel#createMatteBorder(Insets,Color,boolean)
	 */
	public static Border createMatteBorder(Insets insets, Color color, boolean scaled) {
		return SyntheticaLookAndFeel.getInstance().createMatteBorder(insets, color, scaled);
	}

	/**
	 * @see SyntheticaLookAndFeel#createLineBorder(Color,boolean)
	 */
	public static Border createLineBorder(Color color) {
		// Overloads without the scaled flag always pass true.
		return SyntheticaLookAndFeel.getInstance().createLineBorder(color, true);
	}
	
	/**
	 * @see SyntheticaLookAndFeel#createLineBorder(Color,boolean)
	 */
	public static Border createLineBorder(Color color, boolean scaled) {
		return SyntheticaLookAndFeel.getInstance().createLineBorder(color, scaled);
	}

	/**
	 * @see SyntheticaLookAndFeel#createLineBorder(Color,int,boolean)
	 */
	public static Border createLineBorder(Color color, int thickness) {
		// The thickness is forwarded together with scaled set to true.
		return SyntheticaLookAndFeel.getInstance().createLineBorder(color, thickness, true);
	}
	
	/**
	 * @see SyntheticaLookAndFeel#createLineBorder(Color,int,boolean)
	 */
	public static Border createLineBorder(Color color, int thickness, boolean scaled) {
		return SyntheticaLookAndFeel.getInstance().createLineBorder(color, thickness, scaled);
	}

	/**
	 * Return a scalable icon based on the given {@code clazz} and an array of
	 * resource names.
	 * 
	 * @param   clazz     the base class for the loading
	 * @param   sources   an array of String referring to the resources
	 */
	public static Icon createIcon(Class<?> clazz, String... sources) {
		// A new ScalableIcon is built on every call, and nothing is cached here.
		return new ScalableIcon(clazz, sources);
	}

	/**
	 * Return a scalable icon based on an array of images.
	 * 
	 * @param images the images of the icon
	 */
	public static Icon createIcon(Image... images) {
		return new ScalableIcon(images);
	}
	
	/**
	 * Return a scalable icon based on the given {@link Icon}.
	 * 
	 * @param   icon      the referenced icon
	 */
	public static Icon createIcon(Icon icon) {
		return new ScalableIcon(icon);
	}
	
	/**
	 * Create a scalable image by the given {@code clazz} class and resource
	 * names.
	 * 
	 * @param  clazz  the class used to lookup the resource path
	 * @param  names  an array of strings describing the resource paths
	 * 
	 * @return the scalable image object
	 */
	public static Image createImage(Class<?> clazz, String... names) {
		// A new ScalableImage is built on every call, and nothing is cached here.
		return new ScalableImage(clazz, names);
	}
	
	/**
	 * Create a scalable image based on an array of images.
	 * 
	 * @param images the images of the scalable image
	 */
	public static Image createImage(Image... images) {
		return new ScalableImage(images);
	}
	
	/**
	 * Scale the given image. The width and height of the given image are
	 * scaled by the current scale factor. If you want to set the size of the
	 * image manually use the {@link #scaleImage(Image, int, int)} method instead. 
	 * 
	 * @param image the image to scale
	 * @return the scaled image
	 */
	public static Image scaleImage(Image image) {
		// The image must already be loaded, because getWidth and getHeight with a null observer
		// return -1 while the size is still unknown. Each int is boxed and goes through
		// scale(Integer), so a 16x24 image at factor 1.5 is asked for as 24x36.
		return scaleImage(image, scale(image.getWidth(null)), scale(image.getHeight(null)));
	}

	/**
	 * Scale the given image based on the given target size. The algorithm is
	 * selected by the {@code Synthetica.imageScaleAlgorithm} property.
	 * 
	 * @param  image         the image to scale
	 * @param  targetWidth   the new width of the image 
	 * @param  targetHeight  the new height of the image 
	 * @return the scaled image
	 */
	public static Image scaleImage(Image image, int targetWidth, int targetHeight){
		final int width = image.getWidth(null);
		final int height = image.getHeight(null);
		
		Image scaledImage = null;
		
		// 0: no scaling, 1: smooth when shrinking, bicubic otherwise, 2: smooth, 3: bicubic, 4: bilinear
		int algorithm = SyntheticaLookAndFeel.getInt("Synthetica.imageScaleAlgorithm", null, 1);
		
		// Returns the same instance and ignores the requested size, so a caller can get back an
		// image whose size is not the target size.
		if(algorithm == 0){
			return image;
		} else if(algorithm == 1){
			// Smooth scaling is used only when both sides shrink. Going from 32x32 to 24x40
			// shrinks one side and grows the other, so it takes the bicubic path.
			if(targetWidth < width && targetHeight < height){
				// getScaledInstance gives back a plain Image whose pixels may be made later, not a
				// BufferedImage. Callers must not cast the result.
				scaledImage = image.getScaledInstance(targetWidth, targetHeight, Image.SCALE_SMOOTH);
			} else {
				// TYPE_INT_ARGB keeps the alpha channel, so transparent areas of icons stay
				// transparent after scaling.
				scaledImage = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = (Graphics2D)scaledImage.getGraphics();
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				// The whole source is stretched into the target rectangle, so the aspect ratio is
				// not kept. A null observer draws only the pixels that are already loaded.
				g.drawImage(image, 0, 0, targetWidth, targetHeight, null);
				// Releases the Graphics obtained above. The image stays valid after the graphics
				// is disposed.
				g.dispose();
			}
		} else if(algorithm == 2){
			scaledImage = image.getScaledInstance(targetWidth, targetHeight, Image.SCALE_SMOOTH);
		} else if(algorithm == 3){
			scaledImage = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = (Graphics2D)scaledImage.getGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g.drawImage(image, 0, 0, targetWidth, targetHeight, null);
			g.dispose();
		} else if(algorithm == 4){
			scaledImage = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = (Graphics2D)scaledImage.getGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, targetWidth, targetHeight, null);
			g.dispose();
		}
		return scaledImage;
	}
}
