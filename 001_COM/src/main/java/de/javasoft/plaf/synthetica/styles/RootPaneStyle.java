/*
 * Supplies the Synth style for root panes. It returns the shared wrapper, pointed at the given
 * style on each call, or a fresh wrapper when the component has a style name.
 */
package de.javasoft.plaf.synthetica.styles;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import javax.swing.JComponent;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthStyle;

public class RootPaneStyle extends StyleWrapper {

    private static RootPaneStyle instance = new RootPaneStyle();

    private RootPaneStyle() {
    }

    @SuppressWarnings("unused")
    public static SynthStyle getStyle(SynthStyle synthStyle, JComponent jComponent, Region r) {
        if (SyntheticaLookAndFeel.getStyleName(jComponent) == null) {
            instance.setStyle(synthStyle);
        } else {
            StyleWrapper style = new RootPaneStyle();
            style.setStyle(synthStyle);
            return style;
        }
        return instance;
    }

    @Override
    public Object get(SynthContext ctx, Object object) {
        // Overrides get with a plain pass-through, so values come from the superclass unchanged.
        return super.get(ctx, object);
    }

}
