package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base of the pages of the learning and classification wizards. A page shows the wizard's list of
 * steps on the left, its title and image at the top, its interior in the middle, and a status line
 * above the navigation buttons at the bottom. Subclasses set buttons and interior (or call
 * setInterior) and then call addComponents.
 */
public abstract class WizardPanel extends JPanel {

	/** Size of every page; set once by the wizard before it builds its pages. */
	private static Dimension wizardSize;

	protected JButton[] buttons;
	protected Component interior;
	protected WizardPanel previous;
	protected JLabel messageBox = new JLabel(" ");

	private final JLabel titleLabel;
	private WizardStatus status;

	public WizardPanel(String title) {
		super(new BorderLayout());
		titleLabel = new JLabel(title);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, titleLabel.getFont().getSize2D() + 4));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	public WizardPanel(String title, JButton[] buttons) {
		this(title);
		this.buttons = buttons;
	}

	public static void setWizardSize(Dimension size) {
		wizardSize = size;
	}

	public Dimension getPreferredSize() {
		return wizardSize != null ? wizardSize : super.getPreferredSize();
	}

	/**
	 * The image is shown next to the page title.
	 */
	protected void setImage(Image image) {
		titleLabel.setIcon(image == null ? null : new ImageIcon(image));
	}

	protected void setInterior(Component interior) {
		this.interior = interior;
	}

	/**
	 * Puts title, interior, status line and buttons on the page.
	 */
	protected void addComponents() {
		add(titleLabel, BorderLayout.NORTH);
		if (interior != null)
			add(interior, BorderLayout.CENTER);
		JPanel bottom = new JPanel(new BorderLayout());
		messageBox.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		bottom.add(messageBox, BorderLayout.NORTH);
		JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if (buttons != null)
			for (JButton button : buttons)
				buttonRow.add(button);
		bottom.add(buttonRow, BorderLayout.SOUTH);
		add(bottom, BorderLayout.SOUTH);
	}

	/**
	 * Shows the wizard's step list on this page. The list is shared by the pages, so it moves to
	 * the page shown last.
	 */
	public void setStatus(WizardStatus status) {
		if (this.status != null)
			remove(this.status);
		this.status = status;
		add(status, BorderLayout.WEST);
		revalidate();
	}

	public void writeStatus(String message) {
		messageBox.setText(message == null || message.length() == 0 ? " " : message);
	}

	public void clearStatus() {
		writeStatus("");
	}

	protected WizardPanel getPrevious() {
		return previous;
	}

	protected void setPrevious(WizardPanel previous) {
		this.previous = previous;
	}

	/**
	 * Called when the user goes back from this page; the previous page is prepared to be shown
	 * again.
	 */
	public void back() {
		if (previous != null)
			previous.reInitialize();
	}

	/**
	 * Called when the page is shown again after the user went back to it.
	 */
	protected void reInitialize() {
	}

	/**
	 * Keys typed while the wizard has focus; pages that use keys override this.
	 */
	protected void receiveKeyEvent(KeyEvent event) {
	}
}
