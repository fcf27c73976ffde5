package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;

import javax.swing.JInternalFrame;

/**
 * Internal frame on the desktop holding the input panel of a network frame.
 */
public class InputPanelFrame extends JInternalFrame {

	InputPanel panel;
	private final GarverenNetworkFrame networkFrame;

	public InputPanelFrame(GarverenNetworkFrame networkFrame, Domain domain) {
		super(networkFrame.getTitle(), true, true, true, true);
		// Closing only hides the frame; the network frame shows it again when needed.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		this.networkFrame = networkFrame;
		panel = new InputPanel(networkFrame);
		panel.setDomain(domain);
		getContentPane().add(panel);
	}

	public GarverenNetworkFrame getNetworkFrame() {
		return networkFrame;
	}
}
