/*
 * Presents a modal dialog that lets the user pick which kinds of layout and model settings to copy
 * from one network model to another. The offered checkboxes depend on the target panel type and on
 * a constraints attribute of the source model. Pressing OK runs GarverenGUIUtils.importSettings at
 * scale factor 1, then restores the panel's scale and refreshes it.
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
	 * `from` is the source model and `to` is the target model that receives the settings.
	 */
	NetworkModel to, from;

	/**
	 * This flag is set by importSettings and passed through unchanged to the import call.
	 */
	boolean oldVersion;

	/**
	 * Only the Cancel button sets this flag, so importSettings returns false only after Cancel.
	 */
	boolean cancelled = false;

	NetworkPanel panel;

	/**
	 * The constraints box is created only in one case, and stays null otherwise.
	 */
	JCheckBox groups, size, description, position, labels, constraints, states,
			links = null;

	JButton ok, cancel;

	public ImportSettingsDialog(NetworkModel from, NetworkModel to,
			NetworkPanel panel) {
		super(Garveren.mainFrame, GarverenGUIConstants.get("IMPORT_SETTINGS"), true);
		this.to = to;
		this.from = from;
		this.panel = panel;
		setContentPane(createContent());
	}

	public boolean importSettings(boolean oldVersion) {
		this.oldVersion = oldVersion;
		// Because the dialog is modal, setVisible blocks until OK or Cancel disposes it. Only then
		// is the result read.
		setVisible(true);
		return !cancelled;
	}

	private JPanel createContent() {
		JPanel content = new JPanel(new BorderLayout());

		JPanel main = new JPanel(new BorderLayout(10, 10));

		JLabel label = new JLabel(
				GarverenGUIConstants.get("IMPORT_SETTINGS_Label"));
		label.setFont(new JTextField().getFont()); // set the same font as the
													// text fields
		main.add(label, BorderLayout.NORTH);

		// GridLayout fixes the rows at six. With more checkboxes added, for example seven for a
		// wizard panel with constraints, it adds columns instead.
		JPanel options = new JPanel(new GridLayout(6, 1));

		position = new JCheckBox(GarverenGUIConstants
				.get("IMPORT_SETTINGS_Positions"));
		position.setSelected(true);
		options.add(position);

		size = new JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_Sizes"));
		size.setSelected(true);
		options.add(size);

		labels = new JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_Labels"));
		labels.setSelected(true);
		options.add(labels);

		groups = new JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_Groups"));
		groups.setSelected(true);
		options.add(groups);

		description = new JCheckBox(GarverenGUIConstants
				.get("IMPORT_SETTINGS_Descriptions"));
		description.setSelected(true);
		options.add(description);

		try {
			// Special case if there are constraints
			String attribute = from
					.getAttribute("HR_Has_Constraints");
			// The constraints option appears only when the source model's attribute equals "yes",
			// ignoring case, and the panel is a WizardNetworkPanel.
			if (attribute != null && attribute.equalsIgnoreCase("yes")
					&& this.panel instanceof WizardNetworkPanel) {
				constraints = new JCheckBox(GarverenGUIConstants
						.get("IMPORT_SETTINGS_Constraints"));
				constraints.setSelected(true);
				options.add(constraints);
			}
		} catch (Exception e) {
			new GarverenGUIError(e);
		}
		
		states = new JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_States"));
		states.setSelected(true);
		if (!(this.panel instanceof WizardNetworkPanel) && !(this.panel instanceof WizardLinkNetworkPanel)) {
			options.add(states);
		}else{
			// States are hidden and deselected for both wizard panel types, so they are never
			// imported there.
			states.setSelected(false);
		}
		
		String LINKS = "Links";
		links = new JCheckBox(LINKS);
		// The links box is shown and selected only for WizardLinkNetworkPanel. Elsewhere it stays
		// in its default unselected state.
		if(this.panel instanceof WizardLinkNetworkPanel){
			links.setSelected(true);
			options.add(links);
		}

		main.add(options);
		content.add(main, BorderLayout.NORTH);

		content.add(getButtonPanel(), BorderLayout.SOUTH);

		return content;
	}

	private JPanel getButtonPanel() {
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		ok = new JButton(GarverenGUIConstants.get("OK_button"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					boolean constraintsSelected = constraints != null
							&& constraints.isSelected();

					double oldScale = panel.getScaleFactor();
					// The import runs at scale 1. The finally block restores the old scale even if
					// importing throws.
					panel.setScaleFactor(1);

					try {
						GarverenGUIUtils.importSettings(from, to, position
								.isSelected(), description.isSelected(), labels
								.isSelected(), size.isSelected(), groups
								.isSelected(), constraintsSelected, oldVersion,
								states.isSelected(), links.isSelected());

						panel.settingsImported();
					} finally {
						panel.setScaleFactor(oldScale);
					}
					if(states.isSelected()){
						panel.updateAllTables();
					}
					dispose();
				} catch (Exception e) {
					// On failure the error is shown and dispose is skipped, so the dialog stays
					// open.
					new GarverenGUIError(e);
				}
			}
		});

		cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dispose();
				cancelled = true;
			}
		});

		buttons.add(ok);
		buttons.add(cancel);

		return buttons;
	}

}
