package COM.garveren.REPORTDESIGNER;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * The general editor/viewers tools.
 *
 */

public class DesignerTools {

	/**
	 * Returns an ImageIcon, or null if the path was invalid.
	 **/
	protected static ImageIcon createImageIcon(String path) {
		// Resolved through the system class loader, so the path is relative to the classpath root.
		URL imgURL = ClassLoader.getSystemResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL);
		} else {
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}
}
