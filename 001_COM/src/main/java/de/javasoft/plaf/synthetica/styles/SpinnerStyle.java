/*
 * Supplies the Synth style for spinners, mirroring and scaling their insets. getStyle shares one
 * wrapper unless the component has a style name.
 */
package de.javasoft.plaf.synthetica.styles;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthStyle;

public class SpinnerStyle extends StyleWrapper {

    private static SpinnerStyle instance = new SpinnerStyle();

    private SpinnerStyle() {
    }

    @SuppressWarnings("unused")
    public static SynthStyle getStyle(SynthStyle synthStyle, JComponent jComponent, Region r) {
        if (SyntheticaLookAndFeel.getStyleName(jComponent) == null) {
            instance.setStyle(synthStyle);
        } else {
            StyleWrapper style = new SpinnerStyle();
            style.setStyle(synthStyle);
            return style;
        }
        return instance;
    }

    @Override
    public Insets getInsets(SynthContext context, Insets insets) {
        // Reads the wrapped style's insets directly through the synthStyle field, then swaps left
        // and right for right-to-left components. For example, left 2 and right 5 become left 5
        // and right 2.
        insets = synthStyle.getInsets(context, insets);
        // mirror left/right insets for right-to-left orientation
        if (!context.getComponent().getComponentOrientation().isLeftToRight()) {
            int i = insets.left;
            insets.left = insets.right;
            insets.right = i;
        }
        // The mirrored insets go through the look and feel's scaleInsets, and its result is what
        // the caller receives.
        return SyntheticaLookAndFeel.getInstance().scaleInsets(insets);
    }
}
