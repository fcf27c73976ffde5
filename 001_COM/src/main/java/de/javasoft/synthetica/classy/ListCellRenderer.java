/*
 * Renders list rows with 2-pixel vertical and 6-pixel horizontal padding. Each row is opaque only
 * when selected, so unselected rows show the list's own background. Extending the UIResource
 * variant marks the renderer as installed by the Look and Feel.
 */
package de.javasoft.synthetica.classy;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.border.Border;

/**
 * The <code>ListCellRenderer</code> is the cellrenderer for list.
 */
public class ListCellRenderer extends DefaultListCellRenderer.UIResource {
    /**
     * Created once per renderer and reused for every row.
     */
    private Border rendererBorder =  SyntheticaLookAndFeel.getInstance().createEmptyBorder(2, 6, 2, 6, true);

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        JComponent c = (JComponent)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        c.setBorder(rendererBorder);
        // Opacity is reset on every call because the same component is reused for every row.
        c.setOpaque(isSelected);
        return c;
    }
}
