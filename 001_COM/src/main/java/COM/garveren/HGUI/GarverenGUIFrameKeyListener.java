/*
 * While the help key is held, every component registered with the help manager that has a help
 * file is temporarily enabled and highlighted. Buttons, except network-frame menu buttons, get an
 * opaque light-gray background, and other components get an italic font. On release, the enabled
 * states saved at press time are restored and the styling is undone. The isPressed flag turns a
 * run of press events into one highlight pass, and compEnabled carries each component's earlier
 * enabled state from press to release.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

public class GarverenGUIFrameKeyListener {

	@SuppressWarnings("serial")
	public static class PressKeyAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent ev) {
			// Further press events are ignored until a release clears isPressed, so the enabled
			// states saved in compEnabled are not overwritten with the forced true value.
			if (!isPressed) {
				isPressed = true;
				processKeyPress();
			}
		}
	}

	@SuppressWarnings("serial")
	public static class ReleaseKeyAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent ev) {
			d.log("Help key ('" + helpKey + "') has been released");
			processKeyRelease();
			isPressed = false;
		}
	}

	public static final String helpKey = "CTRL+H";
	public static boolean isPressed = false;
	/**
	 * This map is filled during highlighting and read back when highlighting is removed, so each
	 * component visited on release needs an entry stored by an earlier press.
	 */
	static HashMap<JComponent, Boolean> compEnabled = new HashMap<>();

	public static void processKeyPress() {
		highlightHelpPages();
	}

	private static void highlightHelpPages() {

		Garveren.helpManager.entries.forEach((comp, filename) -> {

			if (filename != null) {
				if (comp != null) {

					// The state is saved before the component is forced to enabled, so release can
					// put back the original value.
					compEnabled.put(comp, comp.isEnabled());
					comp.setEnabled(true);
					if ((comp instanceof JToggleButton || comp instanceof JButton)
						&& !(comp instanceof GarverenNetworkFrame.MenuButton)) {
						comp.setOpaque(true);
						comp.setBackground(Color.lightGray);
					} else {
						// The size is taken from a fresh JLabel, so the highlighted text keeps the
						// default label size.
						comp.setFont(new Font("Times-BoldItalic", Font.ITALIC, (new JLabel()).getFont().getSize()));
					}

					comp.repaint();

				}
			}
		});

		// The glass pane and frame are repainted so the changes show at once.
		GarverenGUIFrame.getInstance().getGlassPane().repaint();
		GarverenGUIFrame.getInstance().repaint();
	}

	private static void removeHighlightHelpPages() {

		Garveren.helpManager.entries.forEach((comp, filename) -> {
			if (filename != null) {
				if (comp != null) {
					comp.setEnabled(compEnabled.get(comp));
					if ((comp instanceof JToggleButton || comp instanceof JButton)
						&& !(comp instanceof GarverenNetworkFrame.MenuButton)) {
						comp.setOpaque(false);
					} else {
						// This resets the font to the default label font, not to whatever font the
						// component had before the press.
						comp.setFont((new JLabel()).getFont());
					}
					comp.repaint();

				}
			}
		});

		GarverenGUIFrame.getInstance().getGlassPane().repaint();
		GarverenGUIFrame.getInstance().repaint();
	}

	public static void processKeyRelease() {
		removeHighlightHelpPages();
		isPressed = false;
	}

}
