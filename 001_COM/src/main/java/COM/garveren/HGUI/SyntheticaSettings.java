/*
 * Static helpers for the Synthetica look and feel: one makes a component non-opaque, one makes
 * text components use Swing opaqueness.
 */
package COM.garveren.HGUI;

import javax.swing.JComponent;
import javax.swing.UIManager;

public class SyntheticaSettings {
	
	public static void setSyntheticaOpaque(JComponent component) {
		component.putClientProperty("Synthetica.opaque", Boolean.FALSE);
	}
	
	public static void setDefaultSwingOpaque() {
		UIManager.put("Synthetica.textComponents.useSwingOpaqueness", Boolean.TRUE);
	}
}
