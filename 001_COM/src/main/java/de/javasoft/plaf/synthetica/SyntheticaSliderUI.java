/*
 * Fits the Synth slider to the look and feel's scale factor. getPreferredSize replaces a base
 * track length of 200 with its scaled value and adds the scaled extra thickness of 4 pixels.
 * calculateGeometry runs the standard layout steps and then moves the tick and label rectangles
 * outward by the slider's inset scaled by the factor. The tick painters use a line width of the
 * truncated scale factor, at least 1.
 */
package de.javasoft.plaf.synthetica;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthSliderUI;

/**
 * <code>SliderUI</code> implementation for <i>Synthetica</i>
 */
public class SyntheticaSliderUI extends SynthSliderUI {

	/**
	 * Creates a new <code>SliderUI</code> object
	 */
	public static ComponentUI createUI(JComponent c) {
		return new SyntheticaSliderUI((JSlider)c);
	}

	/**
	 * Creates a new <code>SliderUI</code> object
	 */
	protected SyntheticaSliderUI(JSlider b) {
		super(b);
	}
	
	/**
	 * Initializes the focus insets of the slider, falling back to scaled empty insets
	 */
	protected void installDefaults(JSlider slider) {
		super.installDefaults(slider);
		focusInsets = (Insets) UIManager.get("Slider.focusInsets");
		// Falls back to zero insets when the UI defaults have no entry.
		if(focusInsets == null)	focusInsets = SyntheticaLookAndFeel.getInstance().scaleInsets(new Insets(0, 0, 0, 0));
	}	
	
	/**
	 * Returns the preferred size of the specified component
	 * 
	 * @param c the component
	 * 
	 * @return the preferred size of the specified component
	 */	
	public Dimension getPreferredSize(JComponent c) {
		Dimension ps = super.getPreferredSize(c);
		int sliderLength = 200;
		int scaledLength = SyntheticaLookAndFeel.getInstance().scaleInteger(sliderLength);
		int width = ps.width;
		int height = ps.height;
		
	    if (slider.getOrientation() == JSlider.HORIZONTAL) {
	    	// Example: if scaleInteger(200) returns 300, the width grows by 100; the thickness
	    	// grows by scaleInteger(4) minus 4, which is zero when scaling leaves 4 unchanged.
	    	width 	= ps.width - sliderLength + scaledLength;
	    	height += SyntheticaLookAndFeel.getInstance().scaleInteger(4) - 4;
	    } else {
	    	width += SyntheticaLookAndFeel.getInstance().scaleInteger(4) - 4;
	    	height = ps.height - sliderLength + scaledLength;
	    }		
	    return new Dimension(width, height);
	}	
	
	/**
	 * Calculates the geometry
	 */
	protected void calculateGeometry() {
        calculateFocusRect();
        calculateContentRect();
        calculateThumbSize();
        calculateTrackBuffer();
        calculateTrackRect();
        calculateTickRect();
        calculateLabelRect();
        calculateThumbLocation();
        // The shifts below run after the superclass layout so that it does not overwrite them.
        super.calculateGeometry();
        
        Insets insets = slider.getInsets();
        float scaleFactor = SyntheticaLookAndFeel.getInstance().getScaleFactor();
        // fac is zero at a scale factor of 1 or below, so nothing shifts. Example: top inset 6 at
        // factor 1.5 gives offset 4 and fac 0.5, moving ticks by 2 and labels by 3 pixels.
        float fac = Math.max(0, scaleFactor - 1);
        if (slider.getOrientation() == JSlider.HORIZONTAL) {
        	int offset = Math.round(insets.top / scaleFactor);
        	int labelOffset = offset + 2;
        	tickRect.y += offset * fac;
        	labelRect.y += labelOffset * fac;
        	contentRect.height += offset * fac;
        } else {
        	int offset = Math.round(insets.left / scaleFactor);
        	int labelOffset = offset + 2;
        	tickRect.x += offset * fac;
        	labelRect.x += labelOffset * fac;
        	contentRect.width += offset * fac;
        }
	}
	
	protected int getTickLength() {
		// Tick length comes from the UI defaults with a fallback of 8.
		return SyntheticaLookAndFeel.getInt("Synthetica.slider.tickLength", slider, 8, true);
	}

	protected void paint(SynthContext context, Graphics g) {
		super.paint(context, g);
	}
	
	//HORIZONTAL
	protected void paintMinorTickForHorizSlider(Graphics g, Rectangle tickBounds, int x) {
		// Minor ticks span half the tick area; at factor 1.5 the width truncates to 1, and at 2.0
		// it is 2.
		g.fillRect(x, 0, Math.max(1, (int)SyntheticaLookAndFeel.getInstance().getScaleFactor()), tickBounds.height / 2);
	}

	protected void paintMajorTickForHorizSlider(Graphics g, Rectangle tickBounds, int x) {
    	int size = Math.max(1, (int)SyntheticaLookAndFeel.getInstance().getScaleFactor());
		// Height is cut by the line width, so major ticks end short of the tick area's edge.
		g.fillRect(x, 0, size, tickBounds.height - size);
	}
	
	//VERTICAL
	protected void paintMinorTickForVertSlider(Graphics g, Rectangle tickBounds, int y) {
    	int size = Math.max(1, (int)SyntheticaLookAndFeel.getInstance().getScaleFactor());
		g.fillRect(0, y, tickBounds.width / 2, size);
	}
	
	protected void paintMajorTickForVertSlider(Graphics g, Rectangle tickBounds, int y) {
    	int size = Math.max(1, (int)SyntheticaLookAndFeel.getInstance().getScaleFactor());
		g.fillRect(0, y, tickBounds.width - size, size);
	}


}
