/*
 * Maps Swing components to help page names in a HashMap. Registering a component again replaces
 * its page, and a lookup for an unregistered component returns null.
 */
package COM.garveren.HGUI;

import java.util.HashMap;

import javax.swing.JComponent;

public class HelpManager {

    HashMap<JComponent, String> entries = new HashMap<JComponent, String>();

    public HelpManager() {}

    public void registerComponent(JComponent c, String pageName) {
	entries.put(c, pageName);
    }

    public String getHelpFile(JComponent c) {
	return entries.get(c);
    }

    public boolean isObjectRegistered(JComponent c) {
	return entries.containsKey(c);
    }

}
