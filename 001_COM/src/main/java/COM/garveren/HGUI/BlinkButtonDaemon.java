package COM.garveren.HGUI;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Daemon thread that makes a button blink between two background colours, with the given tool
 * tip, until stopBlinking is called. The button's own background and tool tip are then restored.
 */
public class BlinkButtonDaemon extends Thread {

	private final JButton button;
	private final long period;
	private final Color first, second;
	private final Color oldBackground;
	private final String oldToolTip;
	private volatile boolean blinking = true;

	public BlinkButtonDaemon(JButton button, long period, Color first, Color second, String toolTip) {
		this.button = button;
		this.period = period;
		this.first = first;
		this.second = second;
		this.oldBackground = button.getBackground();
		this.oldToolTip = button.getToolTipText();
		button.setToolTipText(toolTip);
		setDaemon(true);
	}

	public void run() {
		boolean useFirst = true;
		try {
			while (blinking) {
				final Color color = useFirst ? first : second;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (blinking)
							button.setBackground(color);
					}
				});
				useFirst = !useFirst;
				Thread.sleep(period);
			}
		} catch (InterruptedException e) {
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.setBackground(oldBackground);
				button.setToolTipText(oldToolTip);
			}
		});
	}

	public void stopBlinking() {
		blinking = false;
		interrupt();
	}
}
