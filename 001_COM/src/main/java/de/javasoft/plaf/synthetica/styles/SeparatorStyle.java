/*
 * Supplies the Synth style for separators and scales the separator thickness. getStyle returns a
 * shared wrapper, or a new one for components with a style name.
 */
package de.javasoft.plaf.synthetica.styles;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import javax.swing.JComponent;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthStyle;

public class SeparatorStyle extends StyleWrapper {

    private static SeparatorStyle instance = new SeparatorStyle();

    private SeparatorStyle() {
    }

    @SuppressWarnings("unused")
    public static SynthStyle getStyle(SynthStyle synthStyle, JComponent jComponent, Region r) {
        if (SyntheticaLookAndFeel.getStyleName(jComponent) == null) {
            instance.setStyle(synthStyle);
        } else {
            StyleWrapper style = new SeparatorStyle();
            style.setStyle(synthStyle);
            return style;
        }
        return instance;
    }

    @Override
    public Object get(SynthContext ctx, Object object) {
        Object o = super.get(ctx, object);

        // Only a positive Integer thickness is scaled. Zero, negative, null or non-Integer values
        // are returned as they are; for example, a thickness of 0 stays 0.
        if ("Separator.thickness".equals(object)
                && o instanceof Integer && ((Integer) o).intValue() > 0) {
            o = SyntheticaLookAndFeel.getInstance().scaleInteger(((Integer) o).intValue());
        }

        return o;
    }
}
