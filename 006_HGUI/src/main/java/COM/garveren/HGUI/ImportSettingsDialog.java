/*
 * Modal dialog that lets the user choose which settings are copied from one network model to
 * another: positions, sizes, labels, groups, descriptions, and in some cases constraints.
 * importSettings shows the dialog and blocks until it closes. The OK handler runs the copy through
 * GarverenGUIUtils.importSettings and only then clears cancelled, so the return value tells
 * whether an import completed.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.NetworkModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ImportSettingsDialog extends JDialog {

	/**
	 * Model that receives the settings; from is the source.
	 */
	NetworkModel to;
	NetworkModel from;
	boolean oldVersion;
	boolean cancelled = false;
	NetworkPanel panel;
	JCheckBox groups;
	JCheckBox size;
	JCheckBox description;
	JCheckBox position;
	JCheckBox labels;
	
	public ImportSettingsDialog(NetworkModel from, NetworkModel to, NetworkPanel panel) {
		super(Garveren.mainFrame, GarverenGUIConstants.get("IMPORT_SETTINGS"),true);
		this.to = to;
		this.from = from;
		this.panel = panel;
		setContentPane(createContent());	
	}

	/**
	* Method to call when want to import the chosen settings.
	* Will display the dialog and wait until it is closed (the user finished choosing settings).
	* @return true if user chose import settings, false otherwise.
	**/
	
	public boolean importSettings(boolean oldVersion) {
		this.oldVersion = oldVersion;
		// Assumed cancelled until OK succeeds, so closing the window any other way also returns
		// false. Because the dialog is modal, setVisible returns only after it has been disposed.
		cancelled = true;
		setVisible(true);
		return !cancelled;
	}

	/**
	 * Stays null unless the constraints box is offered; the OK handler treats null as not
	 * selected.
	 */
	JCheckBox constraints = null;
	JButton ok;
	JButton cancel;
	
	
	private JPanel createContent() {
		JPanel main = new JPanel(new BorderLayout());
		JPanel content = new JPanel(new BorderLayout(10,10));
		JLabel label = new JLabel(GarverenGUIConstants.get("IMPORT_SETTINGS_Label"));
		// Takes the default font of a text field for the explanatory label.
		label.setFont(new JTextField().getFont());
		content.add(label, BorderLayout.NORTH);
		// Six rows leave room for the optional constraints box; with five boxes the last row stays
		// empty.
		JPanel checkboxes = new JPanel(new GridLayout(6,1));

		position = new JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_Positions"));
		position.setSelected(true);
		checkboxes.add(position);
		size = new JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_Sizes"));
		size.setSelected(true);
		checkboxes.add(size);
		labels = new JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_Labels"));
		labels.setSelected(true);
		checkboxes.add(labels);
		groups = new JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_Groups"));
		groups.setSelected(true);
		checkboxes.add(groups);
		description = new JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_Descriptions"));
		description.setSelected(true);
		checkboxes.add(description);
		// The constraints box appears only when the source model's attribute equals "yes" ignoring
		// case and the panel is a WizardNetworkPanel. If the attribute lookup fails, an error is
		// shown and the dialog opens without the box.
		try {
			String hasConstraints = from.getAttribute("HR_Has_Constraints");
			if (( hasConstraints != null ) && (hasConstraints.equalsIgnoreCase("yes")) && (panel instanceof WizardNetworkPanel)) {
				constraints = new JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_Constraints"));
				constraints.setSelected(true);
				checkboxes.add(constraints);
			}
		} catch (Exception e) {
			new GarverenGUIError(e);
		}
		
	
		content.add(checkboxes);
		main.add(content,BorderLayout.NORTH);
		JPanel buttons = getButtonPanel();
		main.add(buttons, BorderLayout.SOUTH);
		return main;
	}

	private JPanel getButtonPanel() {
		JPanel main = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		ActionListener listener;
		ok = new JButton(GarverenGUIConstants.get("OK_button"));
		listener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Reads each checkbox once, at click time.
					boolean setConstraints = ((constraints != null) && (constraints.isSelected()));
					double scale = panel.getScaleFactor();
					// The import runs at scale 1.0 and the previous factor is restored afterwards.
					// If it throws, an error is shown and the dialog stays open.
					panel.setScaleFactor(1.0);
					try {
						GarverenGUIUtils.importSettings(from,to, position.isSelected(), description.isSelected(), labels.isSelected(), size.isSelected(), groups.isSelected(),setConstraints,oldVersion);
						panel.settingsImported();
					} finally {
						panel.setScaleFactor(scale);
					}
					// Cleared only here, so importSettings returns true only after both the import
					// and settingsImported have finished.
					cancelled = false;
					dispose();
				} catch (Exception e) {
					new GarverenGUIError(e);
				}
			}	
		};
		ok.addActionListener(listener);
		cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
		listener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Leaves cancelled true, so importSettings returns false.
				dispose();
				cancelled = true;
			}	
		};
		cancel.addActionListener(listener);
		main.add(ok);
		main.add(cancel);
		return main;
	}
}
