/*
 * Renders tree nodes with the default tree renderer and then sets a uniform 2-pixel empty border
 * on the returned component each time.
 */
package de.javasoft.synthetica.classy;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The <code>TreeCellRenderer</code> is the cellrenderer for tree.
 */
public class TreeCellRenderer extends DefaultTreeCellRenderer {
    /**
     * One border instance is created per renderer and shared by all nodes.
     */
    private Border rendererBorder =  SyntheticaLookAndFeel.getInstance().createEmptyBorder(
            2, 2, 2, 2, true
    );

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        JComponent c = (JComponent)super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // The border is set on every call, so every node gets the same padding whatever its row or
        // state.
        c.setBorder(rendererBorder);
        return c;
    }
    
}
