/*
 * Changes how the focus indicator is painted for selected toggle buttons. Unless the type is null
 * or "only", it moves the top of the focus area down one scaled pixel and shrinks its height by
 * the same amount, then lets the parent painter draw it.
 */
package de.javasoft.synthetica.classy;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.plaf.synthetica.SyntheticaState;

import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * The <code>ToggleButtonPainter</code> is the painter for JToggleButton.
 */
public class ToggleButtonPainter extends de.javasoft.plaf.synthetica.painter.ToggleButtonPainter {

	@Override
	protected void paintFocus(JComponent toggleButton, SyntheticaState state,
			String type, Graphics g, final int x, final int y, final int width,
			final int height) {
		// Copies are needed because the parameters are final. x and width are never changed.
		int ny = y;
		int nh = height;
		//align focus if JToggleButton is selected
		if(type!=null 
		        && !type.equals("only") 
		        && state.isSet(SyntheticaState.State.SELECTED)){
			// The top moves down while the bottom edge stays at y + height.
			ny = ny + SyntheticaLookAndFeel.getInstance().scaleInteger(1);
			nh = nh - SyntheticaLookAndFeel.getInstance().scaleInteger(1);
		}		
		super.paintFocus(toggleButton, state, type, g, x, ny, width, nh);
	}
	
}
