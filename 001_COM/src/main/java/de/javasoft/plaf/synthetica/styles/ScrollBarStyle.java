/*
 * Supplies the Synth style for scroll bars and scales the minimum and maximum thumb sizes by the
 * look and feel's scale factor. getStyle shares one wrapper among components that have no style
 * name.
 */
package de.javasoft.plaf.synthetica.styles;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthStyle;

public class ScrollBarStyle extends StyleWrapper {

    private static ScrollBarStyle instance = new ScrollBarStyle();

    private ScrollBarStyle() {
    }

    @SuppressWarnings("unused")
    public static SynthStyle getStyle(SynthStyle synthStyle, JComponent jComponent, Region r) {
        if (SyntheticaLookAndFeel.getStyleName(jComponent) == null) {
            instance.setStyle(synthStyle);
        } else {
            StyleWrapper style = new ScrollBarStyle();
            style.setStyle(synthStyle);
            return style;
        }
        return instance;
    }

    @Override
    public Object get(SynthContext ctx, Object object) {
        Object o = super.get(ctx, object);

        // The instanceof check also rules out null, so a missing size is returned as null instead
        // of being scaled. Other keys and non-Dimension values pass through.
        if (o instanceof Dimension && ("ScrollBar.minimumThumbSize".equals(object) || "ScrollBar.maximumThumbSize".equals(object))) {
            o = SyntheticaLookAndFeel.getInstance().scaleDimension((Dimension) o);
        }

        return o;
    }
}
