package COM.garveren.utils;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class IconUtils {

	/**
	 * The result takes the larger width and the larger height; 16x16 and 8x24 give 16x24. Both
	 * images are drawn at the top left, and overlay is drawn last so it covers bi.
	 */
	public static ImageIcon merge(BufferedImage bi, BufferedImage overlay) {
		// First build a BufferedImage large enough to hold both images
		int w = Math.max(bi.getWidth(), overlay.getWidth());
		int h = Math.max(bi.getHeight(), overlay.getHeight());
		BufferedImage biFinal = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = biFinal.createGraphics();

		// And then in this BufferedImage draw both images
		g.drawImage(bi, 0, 0, null);
		g.drawImage(overlay, 0, 0, null);
		g.dispose();

		return new ImageIcon(biFinal);
	}

	private static BufferedImage toBufferedImage(ImageIcon icon) {
		// The icon width and height must be above zero, or the BufferedImage constructor throws
		// IllegalArgumentException.
		BufferedImage bi = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		// paint the Icon to the BufferedImage.
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		return bi;
	}

	public static ImageIcon merge(ImageIcon icon1, ImageIcon icon2) {
		return merge(toBufferedImage(icon1), toBufferedImage(icon2));
	}

}
