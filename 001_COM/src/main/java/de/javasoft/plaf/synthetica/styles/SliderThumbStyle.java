/*
 * Supplies the Synth style for slider thumbs. getStyle points one shared wrapper at the given
 * style on each call, or gives a component with a style name its own new wrapper.
 */
package de.javasoft.plaf.synthetica.styles;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import javax.swing.JComponent;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthStyle;

public class SliderThumbStyle extends StyleWrapper {

    private static SliderThumbStyle instance = new SliderThumbStyle();

    private SliderThumbStyle() {
    }

    @SuppressWarnings("unused")
    public static SynthStyle getStyle(SynthStyle synthStyle, JComponent jComponent, Region r) {
        if (SyntheticaLookAndFeel.getStyleName(jComponent) == null) {
            instance.setStyle(synthStyle);
        } else {
            StyleWrapper style = new SliderThumbStyle();
            style.setStyle(synthStyle);
            return style;
        }
        return instance;
    }

}
