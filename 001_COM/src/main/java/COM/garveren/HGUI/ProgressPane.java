/*
 * Draws a bouncing gradient bar straight onto the main frame's graphics over the status bar's
 * conflict field, to show that work is going on. setSizeAndPosition must run first, because it
 * sets dim, the frame-relative origin, the bar length and the colour steps that the other methods
 * read. After that, each call to makeProgress moves the bar one step and paintBar draws it.
 */
package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * This class is responsible for progress display on the Status bar.
 */
public class ProgressPane {
    private Point positionXY = new Point();
    private int DEFAULT_RED = 110, DEFAULT_GREEN = 110, DEFAULT_BLUE = 180;

    int position = 0;
    int direction = 1;
    int stepSize = 5;
    int gradSize = 6;
    int barFraction = 2; // length of bar : measured as this/this=1=>whole
    int barLength;
    double dRed,dBlue,dGreen;
    double red, green, blue;
    Dimension dim;
    Color back = UIManager.getDefaults().getColor("Panel.background");
    boolean started = false;

    /**
     * Each strip moves its colour toward the panel background, so the tail fades into it; e.g.
     * width 200 gives barLength 100, and background red 238 gives dRed 6*(238-110)/100 = 7.68 per
     * strip.
     */
    private void calculateLengthAndColors() {
	barLength = dim.width/barFraction;
	dRed=gradSize*(back.getRed()-DEFAULT_RED);
	dRed /= (double)barLength;
	dGreen=gradSize*(back.getGreen()-DEFAULT_GREEN);
	dGreen /= (double)barLength;
	dBlue=gradSize*(back.getBlue()-DEFAULT_BLUE);
	dBlue /= (double)barLength;
    }

    /**
     * Reverses the bar once it has fully left either end; the right-hand check waits until dim has
     * been set.
     */
    public void makeProgress() {
	position+=(stepSize*direction);
	if(dim!=null){
	    if (position > dim.width + barLength) {
		direction = -direction;
		position = dim.width;
	    }
	}
	if (position < 0 - barLength) {
	    direction = -direction;
	    position=0;
	}
    }

    public void setSizeAndPosition() {
	JPanel confl = Garveren.mainFrame.getStatusBar().getConflictField();
	dim=confl.getSize();
	Insets insets = confl.getInsets(null);
	positionXY=confl.getLocationOnScreen();
	Point mainFrame = Garveren.mainFrame.getLocationOnScreen();
	// The frame's screen position is subtracted so the origin is relative to the frame whose
	// Graphics paintBar draws on.
	positionXY.setLocation(positionXY.x-mainFrame.x+insets.left, positionXY.y-mainFrame.y+insets.top);
	dim.setSize(dim.width-insets.left-insets.right, dim.height-insets.top-insets.bottom);
	calculateLengthAndColors();
    }

    public void reset() {
	position = 0;
	direction = 1;
    }

    public void paintBar() {
	Graphics g = Garveren.mainFrame.getGraphics();
	red = DEFAULT_RED;
	green = DEFAULT_GREEN;
	blue = DEFAULT_BLUE;
	g.translate(positionXY.x, positionXY.y);
	g.setClip(0, 0, dim.width, dim.height);

	g.setColor(back);
	g.fillRect(0, 0, dim.width, dim.height);
	// With barLength 100 this gives 17 strips, each placed further behind the head, against the
	// direction of travel.
	for (int i = 0; i < barLength; i+=gradSize) {
	    g.setColor(new Color((int)red,(int)green, (int)blue)); 
	    red+=dRed;
	    green+=dGreen;
	    blue+=dBlue;
	    g.fillRect(position-(i-gradSize)*direction, 0, gradSize, dim.height);
	}
	g.translate(-positionXY.x, -positionXY.y);
	// getGraphics returns a new context, so it is released after each paint.
	g.dispose();
    }

}
