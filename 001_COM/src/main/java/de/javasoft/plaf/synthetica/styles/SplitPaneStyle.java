/*
 * Supplies the Synth style for split panes and scales the divider size and the one-touch button
 * size and offset. getStyle shares one wrapper unless the component has a style name.
 */
package de.javasoft.plaf.synthetica.styles;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import javax.swing.JComponent;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthStyle;

public class SplitPaneStyle extends StyleWrapper {

    private static SplitPaneStyle instance = new SplitPaneStyle();

    private SplitPaneStyle() {
    }

    @SuppressWarnings("unused")
    public static SynthStyle getStyle(SynthStyle synthStyle, JComponent jComponent, Region r) {
        if (SyntheticaLookAndFeel.getStyleName(jComponent) == null) {
            instance.setStyle(synthStyle);
        } else {
            StyleWrapper style = new SplitPaneStyle();
            style.setStyle(synthStyle);
            return style;
        }
        return instance;
    }

    @Override
    public Object get(SynthContext ctx, Object object) {
        Object o = super.get(ctx, object);

        // Any Number stored under these keys is truncated to int before scaling, so a Double of
        // 5.7 is scaled as 5. Null values and other keys pass through unchanged.
        if (o instanceof Number
                && ("SplitPane.size".equals(object)
                || "SplitPane.oneTouchButtonSize".equals(object)
                || "SplitPane.oneTouchButtonOffset".equals(object))) {
            return SyntheticaLookAndFeel.getInstance().scaleInteger(((Number) o).intValue());
        }

        return o;
    }
}
