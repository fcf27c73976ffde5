/*
 * Supplies the Synth style for split pane dividers. getStyle points one shared wrapper at the
 * given style on each call, or gives a component with a style name its own new wrapper.
 */
package de.javasoft.plaf.synthetica.styles;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import javax.swing.JComponent;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthStyle;

public class SplitPaneDividerStyle extends StyleWrapper {

    private static SplitPaneDividerStyle instance = new SplitPaneDividerStyle();

    private SplitPaneDividerStyle() {
    }

    @SuppressWarnings("unused")
    public static SynthStyle getStyle(SynthStyle synthStyle, JComponent jComponent, Region r) {
        if (SyntheticaLookAndFeel.getStyleName(jComponent) == null) {
            instance.setStyle(synthStyle);
        } else {
            StyleWrapper style = new SplitPaneDividerStyle();
            style.setStyle(synthStyle);
            return style;
        }
        return instance;
    }

}
