package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * This class inverts the colors of images.
 * 
 */
public class Inverter
{

	Color foreground;
	Color background;

	int x, y;

	public Inverter(Color foreground, Color background)
	{
		this.foreground = foreground;
		this.background = background;
	}

	/** Inverts the given image, or parts of it. */
	public void fillInverted(BufferedImage im, Rectangle r)
	{
		fillInverted(im, r, foreground, background);
	}

	/** Inverts the given image, or parts of it. */
	public static void fillInverted(BufferedImage im, Rectangle r,
			Color foreground, Color background)
	{
		// Only the first width*height entries are read and written back.
		int[] pixels = new int[r.width*r.height+2];
		im.getRGB(r.x, r.y, r.width, r.height, pixels, 0, r.width);

		int fo = foreground.getRGB();
		int bg = background.getRGB();

		for (int i = 0; i < pixels.length; i++)
		{
			// Exact foreground and background colors swap. Other pixels get each RGB channel
			// inverted and alpha forced opaque, e.g. 0xFF336699 becomes 0xFFCC9966.
			if (pixels[i] == bg)
			{
				pixels[i] = fo;
			} else if (pixels[i] == fo)
			{
				pixels[i] = bg;
			} else
			{
				pixels[i] = (
			((255 - ((pixels[i] & 0xff0000) >> 16)) << 16
		  | (255 - ((pixels[i] & 0xff00) >> 8)) << 8
		  | (255 - ((pixels[i] & 0xff))))) + 0xff000000;
			}
		}

		im.setRGB(r.x, r.y, r.width, r.height, pixels, 0, r.width);
	}
}
