/*
 * Renders combo box items, picking border padding and opacity by whether Swing is drawing a popup
 * row or the closed combo's display (index -1).
 */
package de.javasoft.synthetica.dark;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.border.Border;

public class ComboListCellRenderer extends DefaultListCellRenderer {

    private Border listLabelBorder  = null;
    private Border comboLabelBorder = null;

    public ComboListCellRenderer(){

        // Built once and reused for every cell; popup rows get 5 where the display gets 1.
        listLabelBorder  = SyntheticaLookAndFeel.getInstance().createEmptyBorder(2, 5, 2, 5, true);
        comboLabelBorder = SyntheticaLookAndFeel.getInstance().createEmptyBorder(2, 1, 2, 1, true);

        setName("ComboBox.listRenderer");
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus){
        JComponent component = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        component.setBorder(index>=0 ? listLabelBorder : comboLabelBorder);

        // A single space keeps null or empty items at normal text height.
        if (value==null || "".equals(value))
            setText(" ");

        // Popup rows fill their background only when selected; the display never does.
        if (index>=0){
            component.setOpaque(isSelected);
        }else{
            component.setOpaque(false);
        }

        return component;
    }
}
