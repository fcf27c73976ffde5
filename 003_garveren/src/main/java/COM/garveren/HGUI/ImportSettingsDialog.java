/*
 * Modal dialog that asks which parts of one network model's settings to copy into another before
 * an import. The constructor builds the checkboxes from the source model and the target panel
 * type. importSettings then shows the dialog and blocks until it is disposed. OK passes the ticked
 * options to GarverenGUIUtils.importSettings and refreshes the panel, while Cancel sets cancelled,
 * which makes importSettings return false.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.NetworkModel;

import javax.swing.JButton;
import javax.swing.JCheckBox;

/**
 * A dialog for selecting which of the imported settings should be used.
 */
public class ImportSettingsDialog extends javax.swing.JDialog {
    /**
     * Target and source models of the import; the source also decides whether the constraints
     * option is offered.
     */
    NetworkModel to;
    NetworkModel from;
	boolean oldVersion;
	
    /**
     * Set only by the Cancel button; closing the window another way leaves it false, so
     * importSettings reports that the import should continue.
     */
    boolean cancelled = false;
    NetworkPanel panel;
    
    JCheckBox groups;
    JCheckBox size;
    JCheckBox description;
    JCheckBox position;
    JCheckBox labels;
    JCheckBox constraints;
    
    public ImportSettingsDialog(NetworkModel fromNet, NetworkModel toNet, NetworkPanel np) {
        super(Garveren.mainFrame, GarverenGUIConstants.get("IMPORT_SETTINGS"), true);
        to = toNet;
        from = fromNet;
        panel = np;
        this.setContentPane(createContent());
    }
    
    
    /**
     * Opens the dialog box; the method returns <tt>true</tt> if the import should continue.
     */
    public boolean importSettings(boolean oldVer) {
		// Must be set before showing, because the modal setVisible blocks and the OK handler reads
		// it while the dialog is open.
		oldVersion=oldVer;
		this.setVisible(true);
        return !cancelled;
    }
    
    JCheckBox states = null;
    JButton ok;
    JButton cancel;
    
    private javax.swing.JPanel createContent() {
        javax.swing.JPanel content = new javax.swing.JPanel(new java.awt.BorderLayout());
        
        javax.swing.JPanel topPanel = new javax.swing.JPanel(new java.awt.BorderLayout(10,10));
        
        javax.swing.JLabel label = new javax.swing.JLabel(GarverenGUIConstants.get("IMPORT_SETTINGS_Label"));
        javax.swing.JTextField txt  = new javax.swing.JTextField();
        // Gives the label the font of a plain text field.
        label.setFont(txt.getFont());
        topPanel.add(label, java.awt.BorderLayout.NORTH);
        
        // Six rows fit the five fixed options plus one of constraints (wizard panels only) or
        // states (other panels only).
        javax.swing.JPanel settingsPanel = new javax.swing.JPanel(new java.awt.GridLayout(6, 1));
        
        position = new javax.swing.JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_Positions"));
        position.setSelected(true);
        settingsPanel.add(position);
        
        size = new javax.swing.JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_Sizes"));
        size.setSelected(true);
        settingsPanel.add(size);
        
        labels = new javax.swing.JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_Labels"));
        labels.setSelected(true);
        settingsPanel.add(labels);
        
        groups = new javax.swing.JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_Groups"));
        groups.setSelected(true);
        settingsPanel.add(groups);
        
        description = new javax.swing.JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_Descriptions"));
        description.setSelected(true);
        settingsPanel.add(description);
        
        try {
            // Constraints are offered only when the source model's HR_Has_Constraints attribute is
            // "yes" in any case and the target is a wizard panel. Otherwise the checkbox stays
            // null, and errors reading the attribute are reported without stopping the dialog.
            String hasConstraints = from.getAttribute("HR_Has_Constraints");
            if (hasConstraints!=null && hasConstraints.equalsIgnoreCase("yes") && panel instanceof WizardNetworkPanel) {
                constraints = new javax.swing.JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_Constraints"));
                constraints.setSelected(true);
                settingsPanel.add(constraints);
            }
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
        
        // wizard panels do not offer the states option
        states = new javax.swing.JCheckBox(GarverenGUIConstants.get("IMPORT_SETTINGS_States"));
        // The states checkbox always exists so the OK handler can read it. On wizard panels it is
        // not shown and is forced off, so states are never imported there.
        states.setSelected(true);
        if (panel instanceof WizardNetworkPanel) {
            states.setSelected(false);
        } else 
            settingsPanel.add(states);
        
        
        topPanel.add(settingsPanel);
        
        content.add(topPanel, java.awt.BorderLayout.NORTH);
        content.add(getButtonPanel(), java.awt.BorderLayout.SOUTH);
        
        return content;
        
    }
    
    
    private javax.swing.JPanel getButtonPanel() {
        javax.swing.JPanel buttonPanel = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
        
        ok = new JButton(GarverenGUIConstants.get("OK_button"));
        ok.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                try {
                    // A null constraints checkbox means the option was not offered, which counts
                    // as not importing constraints.
                    boolean importC = false;
                    if (constraints!= null && constraints.isSelected())
                        importC = true;
                    // The panel is set to scale 1.0 during the import and then returned to its
                    // previous scale.
                    double oldScale = panel.getScaleFactor();
                    panel.setScaleFactor(1.0);
                    GarverenGUIUtils.importSettings(from, to, 
                        position.isSelected(), description.isSelected(),
                        labels.isSelected(), size.isSelected(), 
                        groups.isSelected(), importC, oldVersion, states.isSelected());
                    // The panel is told about the import before its scale is restored, and tables
                    // are refreshed only when states were imported.
                    panel.settingsImported();
                    panel.setScaleFactor(oldScale);
					if (states.isSelected())
						panel.updateAllTables();
                    // The dialog is disposed only after a successful import; if anything throws,
                    // an error is shown and the dialog stays open.
                    dispose();
                } catch (Exception e) {
                    new GarverenGUIError(e);
                }
            }
        });
        cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
        cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                dispose();
                // Disposing ends the modal wait in importSettings, which then returns false.
                cancelled = true;
            }
        });
        
        
        
        buttonPanel.add(ok);
        buttonPanel.add(cancel);
        return buttonPanel;
    }
    
}
