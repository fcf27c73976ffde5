/*
 * Supplies the Synth style for sliders. getStyle points one shared wrapper at the given style on
 * each call, or gives a component with a style name its own new wrapper.
 */
package de.javasoft.plaf.synthetica.styles;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import javax.swing.JComponent;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthStyle;

public class SliderStyle extends StyleWrapper {

    private static SliderStyle instance = new SliderStyle();

    private SliderStyle() {
    }

    @SuppressWarnings("unused")
    public static SynthStyle getStyle(SynthStyle synthStyle, JComponent jComponent, Region r) {
        if (SyntheticaLookAndFeel.getStyleName(jComponent) == null) {
            instance.setStyle(synthStyle);
        } else {
            StyleWrapper style = new SliderStyle();
            style.setStyle(synthStyle);
            return style;
        }
        return instance;
    }

}
