/*
 * Inverts a rectangle of a BufferedImage in place: pixels exactly equal to the background colour
 * become the foreground colour and the reverse, and every other pixel gets its red, green and blue
 * channels inverted and is made fully opaque. The instance method applies the colours given to the
 * constructor.
 */
package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Class for (dead-easy) image inversion.
 */

public class Inverter
{
	Color foreground;
	Color background;
	int x, y;

	public Inverter(Color f, Color b)
	{
		foreground = f;
		background = b;
	}

	public void fillInverted(BufferedImage img, Rectangle area)
	{
		fillInverted(img, area, foreground, background);
	}

	public static void fillInverted(BufferedImage img, Rectangle area,
									Color foreground,
									Color background)
	{
		int [] image_data = new int[((area.width * area.height) + 2)];
		// Reads the region row by row with scan length area.width, so the pixel at (column, row)
		// sits at row * width + column.
		img.getRGB(area.x, area.y, area.width, area.height, image_data, 0, area.width);

		try
		{
			int fgRGB = foreground.getRGB();
			int bgRGB = background.getRGB();

			for (int i = 0; i < image_data.length; i++)
			{
				if (image_data[i] == bgRGB) // background pixels become foreground
				{
					image_data[i] = fgRGB;
				}
				else if (image_data[i] == fgRGB)
				{
					image_data[i] = bgRGB;
				}
				else
				{
					// For example, RGB 0x336699 becomes 0xCC9966 once each channel is subtracted
					// from 255.
					int red = (image_data[i] & 0x00ff0000) >> 16;
					int green = (image_data[i] & 0x0000ff00) >> 8;
					int blue = (image_data[i] & 0x000000ff);

					int new_red = (255 - red) << 16;
					int new_green = (255 - green) << 8;
					int new_blue = 255 - blue;

					image_data[i] = new_red | new_green | new_blue;
					// The packed result has a zero alpha byte, so subtracting 0x01000000 borrows
					// into the top byte and gives alpha 0xFF: 0x00CC9966 becomes 0xFFCC9966.
					image_data[i] -= 0x01000000;
				}
			}

			img.setRGB(area.x, area.y, area.width, area.height, image_data, 0, area.width);
		}
		catch (Exception e)
		{
			// no need to really do anything
		}
	}

}
