/*
 * Supplies the Synth style for radio buttons: it scales the margin and icon-text gap values and
 * chooses the indicator icon by state. getIcon picks a pressed, selected-and-hovered or plain
 * icon. It can then tint the icon for an emulated pressed look or with a background colour set on
 * the button. Non-scalable icons are wrapped whenever the scale factor is not 1. getStyle returns
 * the shared wrapper, or a fresh one for components with a style name.
 */
package de.javasoft.plaf.synthetica.styles;

import de.javasoft.plaf.synthetica.GraphicsUtils;
import de.javasoft.plaf.synthetica.Scalable;
import de.javasoft.plaf.synthetica.ScalableIcon;
import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.plaf.synthetica.util.Synthetica2DUtils;

import java.awt.Color;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthConstants;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthStyle;

public class RadioButtonStyle extends StyleWrapper {

    private static RadioButtonStyle instance = new RadioButtonStyle();

    private RadioButtonStyle() {
    }

    @SuppressWarnings("unused")
    public static SynthStyle getStyle(SynthStyle synthStyle, JComponent jComponent, Region r) {
        if (SyntheticaLookAndFeel.getStyleName(jComponent) == null) {
            instance.setStyle(synthStyle);
        } else {
            StyleWrapper style = new RadioButtonStyle();
            style.setStyle(synthStyle);
            return style;
        }
        return instance;
    }

    @Override
    public Object get(SynthContext ctx, Object object) {
        Object o = super.get(ctx, object);
        // Only these two keys are scaled, and only when a value exists. Every other key passes
        // through unchanged.
        if ("RadioButton.margin".equals(object) && o != null) {
            o = SyntheticaLookAndFeel.getInstance().scaleInsets((Insets) o);
        } else if ("RadioButton.iconTextGap".equals(object) && o != null) {
            o = SyntheticaLookAndFeel.getInstance().scaleInteger(((Integer) o).intValue());
        }
        return o;
    }

    @Override
    public Icon getIcon(SynthContext ctx, Object key) {
        AbstractButton button = (AbstractButton) ctx.getComponent();
        // Returns null so that the style supplies no indicator for buttons that set their own
        // icon.
        if (button.getIcon() != null) {
            return null;
        }
        int state = ctx.getComponentState();
        // A missing client property counts as not hovered.
        Boolean mouseOver = (Boolean) (button.getClientProperty("Synthetica.MOUSE_OVER"));
        boolean isMouseOver = mouseOver == null ? false : mouseOver.booleanValue();
        Icon icon = null;
        if ((state & SynthConstants.PRESSED) > 0) {
            boolean emulatePressedState = SyntheticaLookAndFeel.getBoolean("Synthetica.radioButton.emulatedPressedState.enabled", button);
            boolean selected = button.isSelected();
            // With emulation on, the normal or selected image is loaded instead of a pressed
            // image, and it is tinted further down.
            if (emulatePressedState) {
                icon = SyntheticaLookAndFeel.loadIcon(
                        selected
                        ? "Synthetica.radioButton.selected.image"
                        : "Synthetica.radioButton.image", null, true);
            }
            // Fallback when emulation is off or loading returned nothing. A context whose state is
            // PRESSED, plus SELECTED for a selected button, asks the wrapped style for the pressed
            // icon.
            if (icon == null) {
                icon = super.getIcon(new SynthContext(button, ctx.getRegion(), ctx.getStyle(), selected ? (SynthConstants.PRESSED + SynthConstants.SELECTED) : SynthConstants.PRESSED), key);
            }
            if (emulatePressedState) {
                // The tint colour defaults to a darker Panel.background. The alpha setting is a
                // percentage, so the default 25 becomes 0.25.
                BufferedImage checkiBoxImage = (BufferedImage) GraphicsUtils.iconToImage(ctx, icon);
                checkiBoxImage = Synthetica2DUtils.createColorizedImage(
                        checkiBoxImage,
                        SyntheticaLookAndFeel.getColor("Synthetica.radioButton.emulatedPressedState.color", button, UIManager.getColor("Panel.background").darker()),
                        SyntheticaLookAndFeel.getInt("Synthetica.radioButton.emulatedPressedState.alpha", button, 25) / 100f);
                icon = new ImageIcon(checkiBoxImage);
            }
        } else if ((state & SynthConstants.SELECTED) > 0 && isMouseOver) {
            // selected and hovered: use the mouse-over variant of the selected icon
            icon = super.getIcon(new SynthContext(button, ctx.getRegion(), ctx.getStyle(), state | SynthConstants.MOUSE_OVER), key);
        } else {
            icon = super.getIcon(ctx, key);
        }
        if (button.getClientProperty("Synthetica.background") != null) {
            // A background colour set on the button tints whichever icon was chosen above. The
            // alpha defaults to 0.10 when no Float is set.
            float alpha = button.getClientProperty("Synthetica.background.alpha") == null
                    ? 0.10f : ((Float) button.getClientProperty("Synthetica.background.alpha")).floatValue();
            BufferedImage checkiBoxImage = (BufferedImage) GraphicsUtils.iconToImage(ctx, icon);
            checkiBoxImage = Synthetica2DUtils.createColorizedImage(
                    checkiBoxImage,
                    (Color) button.getClientProperty("Synthetica.background"),
                    alpha);
            icon = new ImageIcon(checkiBoxImage);
        }
        // Wrapping is skipped at scale factor 1 and for icons that already implement Scalable, so
        // those icons are not scaled twice.
        return icon != null && !(icon instanceof Scalable) && SyntheticaLookAndFeel.getInstance().getScaleFactor() != 1f
                ? new ScalableIcon.ScalableIconUIResource(icon) : icon;
    }

}
