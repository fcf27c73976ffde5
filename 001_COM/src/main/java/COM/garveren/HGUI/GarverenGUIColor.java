package COM.garveren.HGUI;

import java.awt.Color;

/**
 * The 64 colours that groups and nodes refer to by index. Index i = b*16 + r*4 + g, where r, g and
 * b each pick one of 255, 192, 128 and 0.
 */
public class GarverenGUIColor {

	private static final int[] LEVELS = { 255, 192, 128, 0 };

	private static final int MAX_COLORS = 64;

	/**
	 * Indices outside 0..63 give white.
	 */
	public static Color index2color(int i) {
		if (i < 0 || i >= MAX_COLORS)
			return new Color(LEVELS[0], LEVELS[0], LEVELS[0]);
		int b = i / 16;
		int r = (i % 16) / 4;
		int g = i % 4;
		return new Color(LEVELS[r], LEVELS[g], LEVELS[b]);
	}

	/**
	 * Returns -1 when a component of the colour is not one of the four levels.
	 */
	public static int color2index(Color color) {
		int r = level(color.getRed());
		int g = level(color.getGreen());
		int b = level(color.getBlue());
		if (r < 0 || g < 0 || b < 0)
			return -1;
		return b * 16 + r * 4 + g;
	}

	private static int level(int value) {
		for (int i = 0; i < LEVELS.length; i++)
			if (LEVELS[i] == value)
				return i;
		return -1;
	}
}
