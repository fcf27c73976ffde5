/*
 * Supplies the Synth style for popup menus and makes each menu, and the container it is shown in,
 * non-opaque. getStyle prepares the menu on every call and installs a visibility listener once per
 * menu. It then returns the shared wrapper, or a new wrapper when the component has a style name.
 * getInsets replaces the wrapped style's insets with the configured toplevel insets for toplevel
 * popup menus.
 */
package de.javasoft.plaf.synthetica.styles;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Container;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthStyle;

public class PopupMenuStyle extends StyleWrapper {

    private static PopupMenuStyle instance = new PopupMenuStyle();

    private PopupMenuStyle() {
    }

    @SuppressWarnings("unused")
    public static SynthStyle getStyle(SynthStyle synthStyle, JComponent jComponent, Region r) {
        final JPopupMenu popupMenu = (JPopupMenu) jComponent;
        popupMenu.setOpaque(false);
        if (!SyntheticaLookAndFeel.isWindowOpacityEnabled(null)) {
            popupMenu.setDoubleBuffered(false);
        }
        // The client property marks menus that already carry the listener, so repeated getStyle
        // calls for the same menu do not stack duplicate listeners.
        if (popupMenu.getClientProperty(PopupMenuStyle.class) == null) {
        popupMenu.putClientProperty(PopupMenuStyle.class, Boolean.TRUE);
        popupMenu.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                // The parent container is only reachable once the popup is shown, so opacity is
                // adjusted on each visibility change. The isOpaque check turns later changes on an
                // already non-opaque parent into a no-op.
                if ("visible".equals(pce.getPropertyName())) {
                    Container parent = ((JPopupMenu) pce.getSource()).getParent();
                    if (parent instanceof JComponent) {
                        JComponent jc = (JComponent) parent;
                        if (jc.isOpaque()) {
                            jc.setOpaque(false);
                            if (!SyntheticaLookAndFeel.isWindowOpacityEnabled(null)) {
                                jc.setDoubleBuffered(false);
                            }
                        }
                    }
                }
            }
        });
        }
        if (SyntheticaLookAndFeel.getStyleName(jComponent) == null) {
            instance.setStyle(synthStyle);
        } else {
            StyleWrapper style = new PopupMenuStyle();
            style.setStyle(synthStyle);
            return style;
        }
        return instance;
    }

    @Override
    public Insets getInsets(SynthContext ctx, Insets insets) {
        JPopupMenu jc = (JPopupMenu) ctx.getComponent();
        // The toplevel insets are looked up on every call, even when the menu is not toplevel and
        // the wrapped style's insets are returned instead.
        Insets toplevelInsets = SyntheticaLookAndFeel.getInsets("Synthetica.popupMenu.toplevel.insets", jc, false, true);
        return SyntheticaLookAndFeel.isToplevelPopupMenu(jc)
                ? toplevelInsets
                : super.getInsets(ctx, insets);

    }

}
