package COM.garveren.HGUI;

import COM.garveren.DataTool.Analysis.ColumnColorSelectPanel;
import COM.garveren.HAPI.Attribute;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class NetworkPropertiesPane extends JDialog {

    /**
     * Editable copy of one attribute: the list works on key and description here, while attribute
     * keeps the object it was read from, if any.
     */
    private class TempAttribute {
        Attribute attribute;
        String key, description;

        public TempAttribute(Attribute attribute) {
            this.attribute = attribute;
            // If reading fails, the error is reported and key and description stay null.
            try {
                key = attribute.getKey();
                description = attribute.getValue();
            } catch (Exception e) {
                new GarverenGUIError(e);
            }
        }

        /**
         * Used for new entries and as a probe for contains(); description stays null.
         */
        public TempAttribute(String key) {
            this.key = key;
        }

        @Override
		public String toString() {
            return key;
        }

        /**
         * Two attributes are equal when their keys are equal.
         */
        public boolean equals(Object o)	{
        	if(!(o instanceof TempAttribute)) return false;
        	// Vector.contains() calls this, so duplicate-name checks match on key alone, whatever
        	// the description or source attribute.
        	return ((TempAttribute) o).key.equals(this.key);
        }
    }

    NetworkPanel network;

    JButton ok;
    JButton add;
    JPanel description;
    /**
     * attributeListVector backs the list shown; deletedAttributeListVector collects entries
     * removed, plus the old key of each rename.
     */
    Vector<TempAttribute> attributeListVector, deletedAttributeListVector;
    private PastingTextArea attributeDescription;
    private PastingTextField attributeName;
    private JList attributeList;
    private JButton attributeRename, attributeAdd, attributeRemove;

//  This is the Color group dialog window

    
    private class ColorGroupDialog extends JDialog {
        JTextField name;
        JButton ok, cancel;
        ColorPanel colors;
		Color customColor;		

        boolean cancelled;

        public ColorGroupDialog() {
            super(NetworkPropertiesPane.this, GarverenGUIConstants.get("NETWORK_PROPERTIES_group_properties"), true);

            JPanel panel = new JPanel(new BorderLayout());
            JPanel p = new JPanel(new BorderLayout());

            p.add(new JLabel(GarverenGUIConstants.get("str_Name_")), BorderLayout.WEST);
            name = new JTextField(10);
            name.addCaretListener(new CaretListener() {
                public void caretUpdate(CaretEvent e) {
                    // OK stays disabled until the name has a non-blank character.
                    ok.setEnabled(name.getText().trim().length() > 0);
                }
            });
            p.add(name);
            TitledPanel jp = null;
            jp = new TitledPanel(GarverenGUIConstants.get("NETWORK_PROPERTIES_color"));
            colors = new ColorPanel();
            jp.add(colors);
            
            
        	final JTextField hexColorField = new JTextField(10);
        	final JButton colorPreviewButton = new JButton();
        	// One-element array so the anonymous listeners below can replace the preview color.
        	final Color colorPreview[] = new Color[]{new Color(255, 255, 255)};
            
        	colorPreviewButton.setIcon(new CustomCellRenderer.ColorIcon(colorPreview[0], true));
            
        	hexColorField.getDocument().addDocumentListener(new DocumentListener() {
    			
    			public void removeUpdate(DocumentEvent e) {
                    String hex = hexColorField.getText().replaceAll("#", "");
                    // All '#' signs are stripped first, so "#1a2" and "1A22FF" pass. Text of any
                    // other length or with non-hex characters leaves the previous preview in
                    // place.
                    if(hex.matches("^([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$")) {
                        colorPreview[0] = ColumnColorSelectPanel.HexToColor(hex);
                        colorPreviewButton.setIcon(new CustomCellRenderer.ColorIcon(colorPreview[0], true));
                    }
    			}
    			
    			public void insertUpdate(DocumentEvent e) {
                    String hex = hexColorField.getText().replaceAll("#", "");
                    if(hex.matches("^([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$")) {
                        colorPreview[0] = ColumnColorSelectPanel.HexToColor(hex);
                        colorPreviewButton.setIcon(new CustomCellRenderer.ColorIcon(colorPreview[0], true));
                    }
    			}
    			
    			// Plain text documents do not fire attribute changes, so nothing is needed here.
    			public void changedUpdate(DocumentEvent e) {			
    			}
    		});
    				
    		colorPreviewButton.addActionListener(new ActionListener() {
    			
    			public void actionPerformed(ActionEvent arg0) {
    				// Taking the preview color stores it in customColor; getNewGroup and editGroup
    				// read customColor whenever getColorIndex() is -1.
    				customColor = colorPreview[0];
    				colors.setColor(0);
					
					//track customized color
					colors.selected = null;
				}
			});
            
            JPanel c = new JPanel(new FlowLayout());
            c.add(new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_hex_color")));
            c.add(hexColorField);
            c.add(colorPreviewButton);
            jp.add(c);
            
            JPanel btns = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            btns.add(ok = new JButton(GarverenGUIConstants.get("OK_button")));
            ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancelled = false;
                    dispose();
                }
            });
            btns.add(cancel = new JButton(GarverenGUIConstants.get("cancel_button")));
            cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancelled = true;
                    dispose();
                }
            });

            panel.add(p, BorderLayout.NORTH);
            panel.add(jp);
            panel.add(btns, BorderLayout.SOUTH);
            setContentPane(panel);
        }

        public ColorGroup getNewGroup(ColorGroup group) {
            colors.setColor(0);
            name.setText("");
            name.setEnabled(true);
            pack();
            GarverenGUIUtils.centerComponent(NetworkPropertiesPane.this, this);
            ok.setEnabled(false);
            // The dialog is modal, so setVisible blocks until OK or Cancel sets cancelled and
            // disposes it.
            cancelled = false;
            setVisible(true);
            if (cancelled) {
                return null;
            } else {
            	if(colors.getColorIndex() == -1){
            		final int[] rgbList = new int[]{customColor.getRed(), customColor.getGreen(), customColor.getBlue()};
            		return group.newInstance(name.getText(), rgbList, -1);
            	} else {
            		return group.newInstance(name.getText(), colors.getColorIndex(), -1);
            	}
            }
        }

        public void editGroup(ColorGroup group, boolean edit) {
            name.setText(group.getName());
            name.setEnabled(edit);
            
            // A group with a custom color opens with palette entry 0 shown.
            if(group.GetCustomColor() == null)
            	colors.setColor(group.getColor());
            else
            	colors.setColor(0);
            
            
            pack();
            GarverenGUIUtils.centerComponent(NetworkPropertiesPane.this, this);
            ok.setEnabled(true);
            cancelled = false;
            setVisible(true);
            // On cancel the group is left unchanged.
            if (cancelled)
                return;
            group.setName(name.getText());

            // The index -1 and the custom color are set together, and a palette choice clears the
            // custom color, so only one of the two is in effect.
            if(colors.getColorIndex() == -1){
            	group.setColorIndex(-1);
                group.SetCustomColor(customColor);
            } else {
            	 group.setColorIndex(colors.getColorIndex());
                 group.SetCustomColor(null);
            }
        }
    }

    
    /**
     * Parent for the error message boxes.
     */
    NetworkPropertiesPane self;

    private class NewAttributeListener implements CaretListener {
        public void caretUpdate(CaretEvent e) {

            if (attributeName.getText().length() > 0) {
                attributeAdd.setEnabled(true);
                // Rename also needs a selected entry to replace.
                if (attributeList.getSelectedIndex() > -1 && attributeListVector.size() > 0)
                    attributeRename.setEnabled(true);
            } else {
                attributeAdd.setEnabled(false);
                attributeRename.setEnabled(false);
            }
        }
    }

    private class AlterAttributeListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            int index = attributeList.getSelectedIndex();
            String cmd = e.getActionCommand();
            String name = attributeName.getText().trim();

            // The action command is compared to the localized button text, which a JButton uses as
            // its command unless one is set.
            if (cmd.equals(GarverenGUIConstants.get("NODE_PROPERTIES_rename"))) {
                if (name.length() == 0)
                    return;
                if (attributeListVector.contains(new TempAttribute(name))) {
                    JOptionPane.showMessageDialog(self, GarverenGUIConstants.get("NODE_PROPERTIES_attribute_exists"),
                            GarverenGUIConstants.get("NODE_PROPERTIES_error"), JOptionPane.ERROR_MESSAGE);

                    return;
                }

                else if (!GarverenGUIUtils.isValidNodeOrAttributeName(name) || name.indexOf("HR_") >= 0) {
                    JOptionPane.showMessageDialog(self, GarverenGUIConstants.get("NODE_PROPERTIES_attribute_illegal"),
                            GarverenGUIConstants.get("NODE_PROPERTIES_error"), JOptionPane.ERROR_MESSAGE);

                    return;
                }

                // The selected object keeps its description and position under the new key. A
                // fresh entry with the old key goes to the deleted list so the old name can be
                // dropped.
                TempAttribute newAttribute = (TempAttribute) attributeList.getSelectedValue();
                TempAttribute deletedAttribute = new TempAttribute(newAttribute.key);
                newAttribute.key = name;
                deletedAttributeListVector.addElement(deletedAttribute);
                attributeListVector.setElementAt(newAttribute, index);

            }

            if (cmd.equals(GarverenGUIConstants.get("NODE_PROPERTIES_add"))) {
                if (name.length() == 0)
                    return;

                else if (!GarverenGUIUtils.isValidNodeOrAttributeName(name) || name.indexOf("HR_") >= 0) {
                    JOptionPane.showMessageDialog(self, GarverenGUIConstants.get("NODE_PROPERTIES_attribute_illegal"),
                            GarverenGUIConstants.get("NODE_PROPERTIES_error"), JOptionPane.ERROR_MESSAGE);

                    return;
                }

                if (attributeListVector.contains(new TempAttribute(name))) {
                    JOptionPane.showMessageDialog(self, GarverenGUIConstants.get("NODE_PROPERTIES_attribute_exists"),
                            GarverenGUIConstants.get("NODE_PROPERTIES_error"), JOptionPane.ERROR_MESSAGE);

                    return;
                }

                // Inserts just after the selection. With 5 entries and index 2 selected, the new
                // one goes to 3; with index 4 selected, it is appended; with nothing selected
                // (-1), it goes to 0.
                if (++index >= attributeListVector.size())
                    attributeListVector.add(new TempAttribute(name));
                else
                    attributeListVector.insertElementAt(new TempAttribute(name), index);
                attributeList.setListData(attributeListVector);

                // A new attribute starts with an empty description
                attributeDescription.setText("");
            }

            if (cmd.equals(GarverenGUIConstants.get("NODE_PROPERTIES_remove"))) {
                // Selection moves to the previous entry, or stays at 0 when the first one is
                // removed. Removing index 3 selects 2.
                deletedAttributeListVector.addElement(attributeListVector.get(index));
                attributeListVector.removeElementAt(index);
                if (index > 0)
                    index--;

                if (attributeListVector.size() > 0) {
                    attributeDescription.setText(attributeListVector.elementAt(index).description);
                } else
                    attributeDescription.setText("");
            }
            // For add, index has already been advanced, so the new entry is selected.
            attributeList.setSelectionInterval(index, index);
            attributeRename.setEnabled(false);
            attributeAdd.setEnabled(false);
            attributeRemove.setEnabled(attributeListVector.size() > 0);
            attributeName.setText("");
            attributeList.repaint();
            // Enter goes back to closing the dialog once an edit is done.
            getRootPane().setDefaultButton(ok);
        }
    }

    private class AttributeSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                int index = attributeList.getSelectedIndex();
                // Clamps a selection past the end of the model to the last entry.
                if (index >= attributeList.getModel().getSize()) {
                    index = attributeList.getModel().getSize() - 1;
                    attributeList.setSelectedIndex(index);
                }
                if (index >= 0) {
                    attributeDescription.setText(attributeListVector.elementAt(index).description);
                    attributeRemove.setEnabled(!network.projectFrame.runMode && attributeListVector.size() > 0);
                    attributeAdd.setEnabled(!network.projectFrame.runMode && attributeName.getText().length() > 0);
                    attributeRename.setEnabled(!network.projectFrame.runMode && attributeName.getText().length() > 0);
                    // In run mode the name field is not filled and editing buttons stay disabled.
                    if (!network.projectFrame.runMode)
                        attributeName.setText(attributeListVector.elementAt(index).key);
                } else {
                    attributeRename.setEnabled(false);
                    attributeAdd.setEnabled(false);
                    attributeRemove.setEnabled(false);
                    attributeDescription.setText("");
                    attributeName.setText("");
                }
            }
        }
    }

    private class ApplyAttributeDescriptionListener implements MouseListener {
        public void mouseEntered(MouseEvent e) { }
        /**
         * The description is copied into the selected attribute only when the pointer leaves the
         * component this listener watches. Typing not followed by such an exit is not stored here.
         */
        public void mouseExited(MouseEvent e) {
            if (attributeList.getModel().getSize() > 0) {
                TempAttribute attribute = (TempAttribute) attributeList.getSelectedValue();
                if (attribute != null)
                    attribute.description = attributeDescription.getText();
            }
        }

        public void mouseClicked(MouseEvent e) { }
        public void mousePressed(MouseEvent e) { }
        public void mouseReleased(MouseEvent e) { }
    }

    public class AttributeReturnListener implements KeyListener {
        public void keyPressed(KeyEvent e) { }
        public void keyReleased(KeyEvent e) { }
        public void keyTyped(KeyEvent e) {
            // The untrimmed length is tested first; the trimmed check below then rejects
            // whitespace-only names.
            if (e.getKeyChar() == '\n' && attributeName.getText().length() > 0) {
                int index = attributeList.getSelectedIndex();
                String name = attributeName.getText().trim();
                if (name.length() == 0)
                    return;
                if (attributeListVector.contains(new TempAttribute(name))) {
                    JOptionPane.showMessageDialog(self, GarverenGUIConstants.get("NODE_PROPERTIES_attribute_exists"),
                            GarverenGUIConstants.get("NODE_PROPERTIES_error"), JOptionPane.ERROR_MESSAGE);

                    return;
                }

                // Same placement as Add. With nothing selected (-1) in an empty list this appends,
                // and in a non-empty list it inserts at 0; either way the selection then moves to
                // index + 1.
                if (index == attributeListVector.size() - 1)
                    attributeListVector.add(new TempAttribute(name));
                else
                    attributeListVector.insertElementAt(new TempAttribute(name), index + 1);

                // A new attribute starts with an empty description
                attributeDescription.setText("");
                attributeList.setListData(attributeListVector);
                attributeList.setSelectionInterval(index + 1, index + 1);
                attributeRename.setEnabled(false);
                attributeAdd.setEnabled(false);
                attributeRemove.setEnabled(attributeListVector.size() > 0);
                attributeName.setText("");
            }
        }
    }
}
