/*
 * Wraps an attribute key and description as a Describable item for the CRUD wiring framework.
 * Equality and hash come from the key alone, so a Vector of items can be searched by name.
 * AlterAttributeListener holds the attribute JTable, its DefaultTableModel, the backing Vector and
 * the name and description input fields. On the add command it inserts one new item into both the
 * Vector and the model at the same index, which keeps their row indices aligned.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Attribute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

class GUIAttribute implements DescribableCRUDWirringFrameWork.Describable{
    Attribute attribute;
    String key;
    String description;

    public boolean addIsAllowed(){
        return true;
    }

    /**
     * Copies the key and value from the wrapped Attribute. If either getter throws, a
     * GarverenGUIError is built from the exception and any field not yet set stays null.
     */
    public GUIAttribute(Attribute _Attribute) {
        attribute = _Attribute;
        try {
            key = _Attribute.getKey();
            description = _Attribute.getValue();
        } catch (Exception ex) {
            new GarverenGUIError(ex);
        }
    }

    /**
     * Creates an item with only a key, leaving attribute and description null. The listener builds
     * one of these both to probe the Vector with contains and to serve as the new row.
     */
    public GUIAttribute(String _key) {
        this.key = _key;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String newDescription) {
        description = newDescription;
    }

    public String getDetails() {
        return "[ key=" + key + ", description=" + description + "]";
    }

    public String toString() {
        return key;
    }

    /**
     * Two items are equal when their keys are equal, whatever their descriptions; hashCode hashes
     * the same key, so the two methods agree.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (!(o instanceof GUIAttribute)) {
            return false;
        }
        return ((GUIAttribute) o).key.equals(key);
    }

    public int hashCode() {
        return key.hashCode();
    }


    private boolean isReserved() {
        return GarverenGUIUtils.isReservedAttributeName(key);
    }


    public String getName() {
        return key;
    }

    public void setName(String name) {
        key = name;
    }


    public boolean isValid() {
        return GarverenGUIUtils.isValidAttributeName(key);
    }

    public static class AlterAttributeListener implements ActionListener {
        private JTable attributeTable;

        private DescribableCRUDWirringFrameWork.DescribableNameField attributeName;
        private DescribableCRUDWirringFrameWork.DescribableDescriptionField attributeDescription;

        private Vector<DescribableCRUDWirringFrameWork.Describable> attributeListVector;
        private DefaultTableModel attributeTableModel;

        public AlterAttributeListener(JTable _attributeTable, DescribableCRUDWirringFrameWork.DescribableNameField _attributeName,
                                      DescribableCRUDWirringFrameWork.DescribableDescriptionField _attributeDescription,
                                      Vector<DescribableCRUDWirringFrameWork.Describable> _attributeListVector,
                                      DefaultTableModel _attributeTableModel) {
            this.attributeTable = _attributeTable;
            this.attributeName = _attributeName;
            this.attributeDescription = _attributeDescription;
            this.attributeListVector = _attributeListVector;
            this.attributeTableModel = _attributeTableModel;
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            // getSelectedRow returns -1 when no row is selected. With an empty Vector that equals
            // size - 1 and the item is appended; otherwise it is inserted at index 0.
            int tmp_index = attributeTable.getSelectedRow();

            // Only the add command is handled; any other action command leaves the table and the
            // Vector untouched.
            if (ae.getActionCommand().equals(GarverenGUIConstants.get("NODE_PROPERTIES_add"))) {
                String newKey = attributeName.getNewValue().trim();
                //Make sure that an empty attribute is not made
                if(newKey.length() == 0){
                    return;
                }
                GUIAttribute newAttribute = new GUIAttribute(newKey);
                // The description is read before the fields are cleared below, so it can be stored
                // on the new item and written back into the description field.
                String savedDesc = attributeDescription.getNewValue();

                //If the attribute exists, notify the user, and do not perform any action
                if (attributeListVector.contains(newAttribute)) {
                    JOptionPane.showMessageDialog(null, GarverenGUIConstants.get("NODE_PROPERTIES_attribute_exists"), GarverenGUIConstants.get("NODE_PROPERTIES_error"), JOptionPane.ERROR_MESSAGE);
                    return;
                }

                //Insert the attribute after the selected row, or append it if the last row is selected
                if (tmp_index == attributeListVector.size() - 1) {
                    attributeListVector.add(newAttribute);
                    attributeTableModel.addRow(new Object[]{(newAttribute)});
                } else {
                    attributeListVector.add(tmp_index + 1, newAttribute);
                    attributeTableModel.insertRow(tmp_index + 1, new Object[]{(newAttribute)});
                }
                tmp_index++;
                attributeTable.changeSelection(tmp_index, 0, false, false);

                // Both fields' pending values are reset. Then the name text is cleared while the
                // description text is set back to the saved description.
                attributeName.setNewValue("");
                attributeDescription.setNewValue("");
                attributeName.setText("");
                attributeDescription.setText(savedDesc);
                newAttribute.description = savedDesc;
            }
        }
    }
}
