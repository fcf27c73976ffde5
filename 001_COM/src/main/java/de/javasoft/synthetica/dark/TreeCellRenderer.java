/*
 * Renders JTree nodes through the standard tree renderer, then replaces its border with a
 * Synthetica empty border of 2 on every side.
 */
package de.javasoft.synthetica.dark;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Created once per renderer and reused for every node, since the superclass returns the same
     * component on each call.
     */
    private Border rendererBorder = SyntheticaLookAndFeel.getInstance().createEmptyBorder(2, 2, 2, 2, true);

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus){
        JComponent component = (JComponent) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        component.setBorder(rendererBorder);
        return component;
    }
}
