/*
 * Paints the collapsed-node icon of a tree row, choosing between a selected and a regular icon by
 * whether the row nearest the paint position is selected; each icon is loaded on first need and
 * kept for later paints.
 */
package de.javasoft.plaf.synthetica.painter;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.plaf.synth.SynthContext;

public class TreeCollapsedIconPainter extends SyntheticaBasicIconPainter{

    private Icon regularIcon;
    private Icon selectedIcon;

    public TreeCollapsedIconPainter() {
        // Width and height read the same size key, defaulting to 12, so the icon is square.
        super(null, SyntheticaLookAndFeel.getInt("Synthetica.tree.collapsedIcon.size", null, 12),
                       SyntheticaLookAndFeel.getInt("Synthetica.tree.collapsedIcon.size", null, 12));
    }

    @Override
    public void paintIcon(SynthContext context, Graphics g, int x, int y, int w, int h) {

        JComponent c = context == null ? null : context.getComponent();
        // A null context or a component that is not a JTree counts as unselected.
        boolean isSelected =   c instanceof JTree
                            && ((JTree) c).getSelectionModel().isRowSelected(((JTree) c).getClosestRowForLocation(x, y));

        if(regularIcon == null && !isSelected)
          regularIcon = SyntheticaLookAndFeel.loadIcon("Synthetica.tree.collapsedIcon", c, true);
        else if(selectedIcon == null && isSelected)
        {
          selectedIcon = SyntheticaLookAndFeel.loadIcon("Synthetica.tree.selected.collapsedIcon", c, true);
          // Without a selected-specific icon, the regular icon key is reused.
          if(selectedIcon == null)
            selectedIcon = SyntheticaLookAndFeel.loadIcon("Synthetica.tree.collapsedIcon", c, true);
        }

        (isSelected ? selectedIcon : regularIcon).paintIcon(c, g, x, y);
    }



    @Override
    public int getCacheHash(SynthContext context, int x, int y, int w, String type) {
        // Every call returns the same value, -1, whatever the arguments.
        return -1;
    }

}
