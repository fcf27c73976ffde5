/*
 * Shows a modal dialog that lets the user pick which settings to copy from one network model
 * (`from`) into another (`to`), then runs the import through GarverenGUIUtils.importSettings. The
 * importSettings method opens the dialog and blocks until it closes. It reports success only when
 * the OK handler finishes the import without an exception. The OK handler reads the checkboxes
 * built in createContent.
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

public class ImportSettingsDialog extends JDialog
{
	NetworkModel to;
	NetworkModel from;
	/**
	 * Set by importSettings before the dialog is shown, then passed unchanged to the import call.
	 */
	boolean oldVersion;

	boolean cancelled = false;
	NetworkPanel panel;
	JCheckBox groups;
	JCheckBox size;
	JCheckBox description;
	JCheckBox position;
	JCheckBox labels;



	public ImportSettingsDialog(NetworkModel from, NetworkModel to, NetworkPanel panel)
	{
		super(Garveren.mainFrame, GarverenGUIConstants.get("IMPORT_SETTINGS"), true);
		this.to = to; // destination network model
		this.from = from; // source network model
		this.panel=panel;
		setContentPane(createContent());
	}

	public boolean importSettings(boolean oldVersion)
	{
		this.oldVersion = oldVersion;
		// Set to true before showing, so closing the window by any route other than a successful
		// OK counts as cancelled.
		cancelled = true;
		// The dialog is modal (the super call passes true), so this blocks until dispose is
		// called.
		setVisible(true);
		return !cancelled;
	}

	/**
	 * Stays null unless the constraints option is offered; the OK handler treats null as not
	 * selected.
	 */
	JCheckBox constraints = null;

	private JPanel createContent()
	{
		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel importSettings = new JPanel(new BorderLayout(10,10));

		JLabel label = new JLabel(GarverenGUIConstants.get("IMPORT_SETTINGS_Label"));
		label.setFont(new JTextField().getFont());
		importSettings.add(label, "North");

		// Six rows: five fixed options plus the optional constraints box.
		JPanel choicePanel = new JPanel(new GridLayout(6,1));
		position = new JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_Positions"));
		position.setSelected(true);
		choicePanel.add(position);
		size = new JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_Sizes"));
		size.setSelected(true);
		choicePanel.add(size);
		labels = new JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_Labels"));
		labels.setSelected(true);
		choicePanel.add(labels);
		groups = new JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_Groups"));
		groups.setSelected(true);
		choicePanel.add(groups);
		description = new JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_Descriptions"));
		description.setSelected(true);
		choicePanel.add(description);

		try
		{
			String constr = from.getAttribute("HR_Has_Constraints");
			// The constraints option is offered only when the source's attribute equals "yes"
			// (case ignored) and the panel is a WizardNetworkPanel.
			if (constr != null && constr.equalsIgnoreCase("yes") && (this.panel instanceof WizardNetworkPanel))
			{
				constraints = new JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_Constraints"));
				constraints.setSelected(true);
				choicePanel.add(constraints);
			}
		}
		catch (Exception e)
		{
			new GarverenGUIError(e);
		}

		importSettings.add(choicePanel);

		mainPanel.add(importSettings, "North");
		mainPanel.add(getButtonPanel(), "South");
		return mainPanel;
	}

	JButton ok;
	JButton cancel;

    private JPanel getButtonPanel()
	{
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		ok = new JButton(GarverenGUIConstants.get("OK_button"));
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				try
				{
					System.out.println("Importing info .....!");
					boolean importContraints = (constraints != null && constraints.isSelected());
					double scale = panel.getScaleFactor();
					// The import runs at scale 1.0; the finally block restores the user's scale
					// even if the import throws.
					panel.setScaleFactor(1.0);
					try
					{
						GarverenGUIUtils.importSettings(from, to, position.isSelected(), description.isSelected(),
											labels.isSelected(), size.isSelected(), groups.isSelected(),
											importContraints, oldVersion);
						panel.settingsImported();
					}
					finally
					{
						panel.setScaleFactor(scale);
					}
					// Reached only after a successful import; on an exception the error is shown,
					// the dialog stays open and cancelled stays true.
					cancelled = false;
					dispose();
				}
				catch (Exception e)
				{
					new GarverenGUIError(e);
				}
			}
        });
		cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				dispose();
				cancelled = true;
			}
		});

		buttonPanel.add(ok);
		buttonPanel.add(cancel);
		return buttonPanel;
	}
}
