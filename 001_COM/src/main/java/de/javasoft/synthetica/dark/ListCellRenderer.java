/*
 * Renders JList cells as the superclass does, then applies a fixed Synthetica padding border and
 * fills the background only for selected rows.
 */
package de.javasoft.synthetica.dark;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.border.Border;

public class ListCellRenderer extends DefaultListCellRenderer.UIResource {

    /**
     * One border instance is created per renderer and reused for every cell it renders.
     */
    private Border rendererBorder = SyntheticaLookAndFeel.getInstance().createEmptyBorder(2, 6, 2, 6, true);

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus){
        JComponent component = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        component.setBorder(rendererBorder);
        component.setOpaque(isSelected);
        return component;
    }
}
