/*
 * Renders combo box entries as labels: it pads popup rows and the closed display area differently,
 * keeps empty entries from showing as a blank, heightless label, and fills the background only
 * behind selected popup rows.
 */
package de.javasoft.synthetica.classy;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.border.Border;

/**
 * The <code>ComboListCellRenderer</code> is the cellrenderer for combobox.
 */
public class ComboListCellRenderer extends DefaultListCellRenderer{
    /**
     * Padding for rows in the popup list, which are rendered with an index of 0 or more.
     */
    private Border listLabelBorder =  SyntheticaLookAndFeel.getInstance().createEmptyBorder(2, 3, 2, 3, true);
    /**
     * Tighter padding for the closed combo box display, which Swing renders with index -1.
     */
    private Border comboLabelBorder =  SyntheticaLookAndFeel.getInstance().createEmptyBorder(1, 1, 1, 1, true);

    public ComboListCellRenderer() {
        super();
        // GraphicsUtils.paintText matches this exact name to give combo entries a bright text
        // shadow, so renaming it drops that shadow.
        setName("ComboBox.listRenderer");
    }
    
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        JComponent c = (JComponent)super.getListCellRendererComponent(list, value, index, isSelected,
                cellHasFocus);
        c.setBorder(index >= 0 ? listLabelBorder : comboLabelBorder);
        
        // A single space gives the label a line of text to measure, so a null or empty entry keeps
        // a normal row height.
        if(value == null || "".equals(value)) { //set non empty
            setText(" ");
        }
        
        // The display area (index -1) always stays transparent so the combo box's own background
        // shows through.
        if(index>=0){
            c.setOpaque(isSelected);
        }else{
            c.setOpaque(false);
        }
        return c;
    }
}
