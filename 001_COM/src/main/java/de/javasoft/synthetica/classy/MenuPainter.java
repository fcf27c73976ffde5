/*
 * Paints the menu bar background. When the window uses native decorations (decoration style NONE)
 * and the application has set no background, it first draws the centre of the root pane's selected
 * border image across the bar. It then always calls the parent painter.
 */
package de.javasoft.synthetica.classy;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.plaf.synthetica.SyntheticaState;
import de.javasoft.plaf.synthetica.painter.ImagePainter;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.UIResource;

/**
 * Painter for menubar
 */
public class MenuPainter extends de.javasoft.plaf.synthetica.painter.MenuPainter {
    
    @Override
    public void paintMenuBarBackground(JComponent c, SyntheticaState state,
            Graphics g, int x, int y, int w, int h) {
        Window ancestor = SwingUtilities.getWindowAncestor(c);
        // Only frames and dialogs supply a root pane here. Other windows, or no window, give null
        // and skip the image.
        JRootPane rootPane = ancestor instanceof JFrame ? ((JFrame)ancestor).getRootPane() 
                                : (ancestor instanceof JDialog ? ((JDialog)ancestor).getRootPane() 
                                            :  null);
        // An opaque menu bar with an application-set background colour keeps plain painting.
        final boolean isOpaque = c.isOpaque() && !(c.getBackground() instanceof UIResource);
        if(rootPane != null && rootPane.getWindowDecorationStyle() == JRootPane.NONE && !isOpaque) { //only if system decoration
            String path = SyntheticaLookAndFeel.getString("Synthetica.rootPane.border.selected", ancestor);
            // The copy is modified below, so it is cloned first and the Insets object returned by
            // getInsets is left unchanged.
            Insets sizeInsets = (Insets)SyntheticaLookAndFeel.getInsets("Synthetica.rootPane.border.size", ancestor).clone();
            Insets basicInsets = SyntheticaLookAndFeel.getInsets("Synthetica.rootPane.border.insets", ancestor, false);
            // Only the left and right insets are raised to the basic insets. For example, a size
            // left of 4 with a basic left of 6 becomes 6. Top and bottom stay unchanged.
            sizeInsets.left = sizeInsets.left<basicInsets.left ? basicInsets.left:sizeInsets.left;
            sizeInsets.right= sizeInsets.right<basicInsets.right ? basicInsets.right:sizeInsets.right;
            ImagePainter ip = new ImagePainter(
                g, x, y, w, h,
                path, 
                sizeInsets,
                new Insets(0, 0, 0, 0),
                1,
                1);
            // Only the centre area of the image is drawn.
            ip.drawCenter();
        }
        // Runs in every case, after any image.
        super.paintMenuBarBackground(c, state, g, x, y, w, h);
    }
    
    
}
