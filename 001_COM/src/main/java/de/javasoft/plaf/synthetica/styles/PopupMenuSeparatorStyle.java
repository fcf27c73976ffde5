/*
 * Supplies the Synth style for popup menu separators. getStyle points one shared wrapper at the
 * given style on every call and returns it, unless the component has a style name, in which case
 * it builds and returns a separate wrapper.
 */
package de.javasoft.plaf.synthetica.styles;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import javax.swing.JComponent;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthStyle;

public class PopupMenuSeparatorStyle extends StyleWrapper {

    private static PopupMenuSeparatorStyle instance = new PopupMenuSeparatorStyle();

    private PopupMenuSeparatorStyle() {
    }

    @SuppressWarnings("unused")
    public static SynthStyle getStyle(SynthStyle synthStyle, JComponent jComponent, Region r) {
        if (SyntheticaLookAndFeel.getStyleName(jComponent) == null) {
            instance.setStyle(synthStyle);
        } else {
            StyleWrapper style = new PopupMenuSeparatorStyle();
            style.setStyle(synthStyle);
            return style;
        }
        return instance;
    }

}
