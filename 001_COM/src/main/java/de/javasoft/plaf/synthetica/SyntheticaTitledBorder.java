package de.javasoft.plaf.synthetica;

import de.javasoft.plaf.synthetica.painter.TitledBorderPainter;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * TitledBorder for the <i>Synthethica Look and Feel</i>
 */
public class SyntheticaTitledBorder implements Border {

	/**
	 * Creates a new SyntheticaTitledBorder
	 */
	public SyntheticaTitledBorder() {
	}
	
	/**
	 * Paints the border for the specified component with the specified position
	 * and size.
	 * 
	 * @param c the component for which this border is being painted
	 * @param g the paint graphics
	 * @param x the x position of the painted border
	 * @param y the y position of the painted border
	 * @param width the width of the painted border
	 * @param height the height of the painted border
	 */
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		TitledBorderPainter p = TitledBorderPainter.getInstance();
		// All painting is delegated to the shared painter instance.
		p.paintBorder(c, g, x, y, width, height);
    }

	/**
	 * Returns a copy of the configured titled border insets.
	 * 
	 * @param c the component for which this border insets value applies
	 */
	public Insets getBorderInsets(Component c) {
		// The result is a clone, so callers can modify the returned insets without changing the
		// configured ones.
		return (Insets)SyntheticaLookAndFeel.getInsets("Synthetica.titledBorder.insets", c, false, true).clone();
	}

	/**
	 * @return false
	 */
	public boolean isBorderOpaque() {
		// Not opaque: the component must paint the area under the border.
		return false;
	}	
}
