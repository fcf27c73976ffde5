/*
 * Pairs a vertical, inverted JSlider with a drawn side scale whose unit size can be stretched or
 * compressed by dragging on it. The slider's range is set once from the given minimum and maximum.
 * scaleValue starts at a tenth of that range and sets both the slider's tick spacing and how many
 * units the side scale draws. Each drag step multiplies or divides scaleValue by SCALE_FACTOR,
 * then updates the two supplied buttons' enabled states and the supplied status label, so all
 * three must be non-null.
 */
package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeListener;

// ======================================================================
/**                                                      
 * Implements a scalable Slider. 
 */
public class SensitivitySetSlider extends JPanel {

    private JSlider slider;
    private TicksPanel ticks;
    private boolean isEnabled = true;
    
    /**
     * Whether another stretch or compress step is allowed; kept in line with the enabled state of
     * the two buttons.
     */
    private boolean canStretch = true;
    private boolean canCompress = true;
    // -------------------------------------------
    
    protected double minValue;
    protected double maxValue;
    protected double SCALE_FACTOR = 2; 
    /**
     * Number of value units the side scale spans; it also sets the slider's major tick spacing.
     */
    protected double scaleValue;

    /*
     * The button controls.
     */
    private JButton stretchScaleButton;
    private JButton compressScaleButton;

    /**
     * a status label where the slider operation results are reported.
     */
    private JLabel statusLabel;

    /**
     * The constructor.
     */
    public SensitivitySetSlider(double min, 
				double max,
				ChangeListener cl, 

				JButton st, 
				JButton co, 
				JLabel sl){

        // Inverted so the minimum sits at the top, the same end from which the side scale starts
        // drawing at y=0.
        slider = new JSlider(JSlider.VERTICAL);
        slider.setInverted(true); 
        minValue = min;
        maxValue = max;
        // For min 0 and max 100: scaleValue 10, slider range 0 to 100, starting value 50, minor
        // spacing 1 and major spacing 10.
        scaleValue = (maxValue - minValue)/10.;
        slider.addChangeListener(cl);
        slider.setMinimum((int) Math.floor(min));
        slider.setMaximum((int) Math.ceil(max));
        slider.setValue((int) Math.rint((maxValue-minValue)/2. + minValue));
        slider.setPaintTicks(true);
        slider.setSnapToTicks(true);
        slider.setMinorTickSpacing((int) (scaleValue/10.));
        slider.setMajorTickSpacing((int) scaleValue);
        slider.setPaintLabels(false);
        ticks = new TicksPanel();

        // set layout and add components
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(slider);
        add(ticks);

	stretchScaleButton = st;
	compressScaleButton = co;
	statusLabel = sl;

	// Stretching and then compressing leaves scaleValue where it started (10, then 20, then 10
	// again in the example) and only probes the limits to set the buttons and flags.
	stretchScaleButton.setEnabled(canStretch=stretchScale());
	compressScaleButton.setEnabled(canCompress=compressScale());
    }

    // --------------------------------------------------------------

    public void setEnabled(boolean isEnabled){
        // The ticks panel only turns gray; drag and cursor handling read the isEnabled flag stored
        // here.
        this.isEnabled = isEnabled;
        slider.setEnabled(this.isEnabled);
        ticks.setEnabled(this.isEnabled);
    }

    // --------------------------------------------------------------

    protected JSlider getSlider(){
	return slider;
    }

    // --------------------------------------------------------------

    protected double getValue(){
	// Always a whole number, since the slider holds ints.
	return slider.getValue();
    }
    protected void setValue(double newValue){
	// Math.rint rounds halves to even, so 2.5 becomes 2 and 3.5 becomes 4.
	slider.setValue((int)(Math.rint(newValue)));
    }
    // --------------------------------------------------------------

    protected boolean stretchScale(){
	reScale(SCALE_FACTOR);
	// Stretching stays allowed while the doubled scale is below 10000; starting from 10, the step
	// that reaches 10240 is the last one.
	return scaleValue < 10000;
    }

    protected boolean compressScale(){
	reScale(1/SCALE_FACTOR);
	// Starting from 10, halving gives 5, 2.5, 1.25 and then 0.625, after which compressing is
	// refused.
	return scaleValue > 1;
    }

    private void reScale(double factor){
        scaleValue *= factor;
	// (int)(scaleValue)/10 is integer division, so any scale below 10 gets a minor spacing of 0.
	slider.setMinorTickSpacing((int) (scaleValue)/10);
	slider.setMajorTickSpacing((int) (scaleValue));
        repaint();
    }


    // ======================================================================
    /**
     * JPanel to show the endless stretchable and compressible
     * Scale on the side of the slider.
     *
     */
    private class TicksPanel extends JPanel {

	final static int MAJOR_TICK = 10;
	final static int MINOR_TICK = 5;
	final static int Y_OFFSET = 7;

	private Color ticksColor = Color.black;
	int lastY;
	int stretchDegree;

	Cursor defaultCursor;
	Cursor scaleCursor; 

	public TicksPanel(){

	    // scaling Cursor
	    Toolkit tk = Toolkit.getDefaultToolkit();  
	    Point hot = WizardConstants.SCALE_CURSOR_HOTSPOT;
	    scaleCursor = tk.createCustomCursor( WizardConstants.SCALE_CURSOR_IMAGE, hot, 
	     GarverenGUIConstants.get("str_scale_cursor"));
	    
	    // Cursor in case the scaling is off (disabled).
	    defaultCursor = Cursor.getDefaultCursor(); 

	    addMouseListener(new MouseListener());
	    addMouseMotionListener(new DragListener());
	}

	/**
	 * Draws a major tick every 10 units and a minor tick for each unit in between, from 0 up to
	 * scaleValue rounded, spreading scaleValue units over 0.95 of the slider height. For a
	 * 200-pixel slider and scaleValue 10, f is 19: majors fall at y=7 and y=197, and minors at 26,
	 * 45 and so on.
	 */
	public void paintComponent(Graphics g){
	    super.paintComponent(g);

	    double h = scaleValue;
	    double f = 0.95 * (slider.getHeight() / h); // vertical pixels per scale unit
	    g.setColor(ticksColor);

	    int minor = MINOR_TICK;
	    int major = MAJOR_TICK;
	    int offset = Y_OFFSET;

	    int x = 0;
	    double endY = Math.rint(h);

	    for(double y=0; y <= endY; y+=MAJOR_TICK){ 
		int Y = offset + (int) ( f * y );
		g.drawLine(x, Y, x + major, Y);
		for(double z=y+1; z <y+MAJOR_TICK && z<endY; z+=1){ 
		    int Z = offset + (int) (f * z);
		    g.drawLine(x, Z, x + minor, Z);
		}
	    }
	}

	/**
	 * Only the drawing color changes here.
	 */
	public void setEnabled(boolean isEnabled){
	    if (isEnabled) 
		ticksColor = Color.black;
	    else ticksColor = Color.gray;
	}

	private class MouseListener extends MouseAdapter{

	    /**
	     * Each press sets the drag origin and resets the step count, so the status reports the
	     * factor of the current drag only.
	     */
	    public void mousePressed(MouseEvent me){
		if (SensitivitySetSlider.this.isEnabled){

		    lastY = me.getY();
		    stretchDegree = 0;
		}
	    }

	    public void mouseEntered(MouseEvent me){
		// The scaling cursor appears only when no buttons or modifier keys are down and at least
		// one direction is still possible.
		if (SensitivitySetSlider.this.isEnabled &&
		    me.getModifiers()==0 &&
		    (canCompress ||  canStretch)
		    ){
		    setCursor(scaleCursor);
		}
	    }
            
	    public void mouseExited(MouseEvent me){
		if (SensitivitySetSlider.this.isEnabled
		    && me.getModifiers()==0
		    &&  (canCompress || canStretch)
		    ){
		    setCursor(defaultCursor);
		}
	    }
	}


	private class DragListener extends MouseMotionAdapter{

            public void mouseDragged(MouseEvent me){

		if (canCompress == false && 
		    canStretch == false) return;

		// A step needs a move of at least 10 pixels. For a press at y=100, a drag to 105 does
		// nothing, while 110 doubles the scale once and moves the origin to 110. Dragging down
		// stretches, dragging up compresses, and each step re-enables the opposite direction.
		int d = me.getY() - lastY;
		if (SensitivitySetSlider.this.isEnabled &&
		    Math.abs(d) > (TicksPanel.MAJOR_TICK-1)
		    ){
		    if (d>0 && canStretch){
			stretchScaleButton.setEnabled(canStretch = stretchScale());
			compressScaleButton.setEnabled(canCompress = true);
			stretchDegree++;
			writeStatus();
		    }
		    if (d<0 && canCompress){
			compressScaleButton.setEnabled(canCompress = compressScale());
			stretchScaleButton.setEnabled(canStretch = true);
			stretchDegree--;
			writeStatus();
		    }
		    lastY =  me.getY();
		}
            }
	    

	    private void writeStatus(){
		// For stretchDegree -3 the factor is 2^3 = 8.0, reported as compressed by 8.0; a degree of
		// 0 gives 1 and clears the label.
		double scale = Math.pow(SCALE_FACTOR, Math.abs(stretchDegree));  
		String stretching = (stretchDegree > 0 ? GarverenGUIConstants.get("str_stretched") :
				     GarverenGUIConstants.get("str_compressed"));
		
		if (scale == 1){ // back to start.
		    statusLabel.setText("");
		}
		else {
		    statusLabel.setText(
					GarverenGUIConstants.get("str_slider_scale_ARG0_by_a_factor_of_ARG1",
							      new String[] {stretching,""+scale}));
		}
	    }
	}
    }
} // End of class SensitivitySetSlider
// ======================================================================
