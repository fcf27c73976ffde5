package COM.garveren.HGUI;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Shows an error of a wizard in a modal message box over the wizard.
 */
public class WizardError {

	public static void showError(String title, String message, Component parent) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}
}
