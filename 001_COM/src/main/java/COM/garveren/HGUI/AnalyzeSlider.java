/*
 * Shows a vertical logarithmic slider with a tick strip beside it, mapping integer positions -100
 * to 0 onto values from a movable lower bound minValue up to 1. setMinIndependence fixes minValue
 * and the base logBase so that logBase^-100 equals minValue, and getValue and setValue convert
 * through that base. Dragging on the tick strip calls stretchScale or compressScale, which
 * multiply minValue by 1e10 or 1e-10 while keeping the chosen value, and updates the enabled state
 * of the stretch and compress buttons. The canStretch and canCompress flags are shared by the
 * outer class, the buttons and the inner mouse listeners.
 */
package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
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

public class 
AnalyzeSlider         
    extends JPanel 
{
    private JSlider slider;
    private TicksPanel ticks;
    private boolean isEnabled = true;
    /**
     * True while minValue may still be raised by a factor of 1e10; kept equal to the stretch
     * button's enabled state.
     */
    private boolean canStretch;
    /**
     * True while minValue may still be lowered by a factor of 1e10; kept equal to the compress
     * button's enabled state.
     */
    private boolean canCompress;
    /**
     * Slider position that stands for minValue; position 0 stands for the value 1.
     */
    private static final double MINLOG = -100.0;
    protected static final double SCALE_FACTOR = 1e10;
    // smallest value on the scale
    private double minValue;
    // log10 of the smallest value allowed on the scale
    private double minLog10;
    // base of the slider's logarithmic scale
    private double logBase; 
    // maximum value of minValue
    protected static final double MAX_MIN_VALUE = 1e-10;
    /**
     * A lower bound below this starts the scale here, with compression allowed, instead of at its
     * full depth.
     */
    protected static final double MIN_INITIAL_MIN = 1e-50;

    private JButton stretchButton;
    private JButton compressButton;
    private JLabel statusLabel;

    public 
    AnalyzeSlider ( 
        double initialMin,
        double initialValue, 
        ChangeListener listener, 
        JButton stretch, 
        JButton compress,
        JLabel statusLabel
        ) 
    {
        // Must run before the slider value is set, because log() divides by the logarithm of
        // logBase, which this call computes. The stretch and compress buttons must be non-null;
        // only their enabled state is set here.
        setMinIndependence(initialMin); 
        slider = new JSlider(JSlider.VERTICAL);
        slider.setInverted(true);
        slider.addChangeListener(listener); 
        slider.setMinimum((int)MINLOG);
        slider.setMaximum(0); 
        slider.setValue((int)Math.rint(log(initialValue))); 
        slider.setPaintTicks(false);
        slider.setPaintLabels(false);
        ticks = new TicksPanel();
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(slider);
        add(ticks);
        this.stretchButton = stretch;
        this.compressButton = compress;
        this.statusLabel = statusLabel;
        stretchButton.setEnabled(canStretch);
        compressButton.setEnabled(canCompress);
    }

    public void 
    setEnabled ( boolean b ) 
    {
        isEnabled = b;
        slider.setEnabled(isEnabled);
        ticks.setEnabled(isEnabled);
    }

    protected JSlider 
    getSlider () 
    {
        return slider;
    }

    /** Returns the value of the slider.*/
    protected double 
    getValue () 
    {
        // The bottom position stands for zero rather than minValue; e.g. with logBase 10^0.1,
        // position -50 gives 1e-5 and -100 gives 0.0.
        if (slider.getValue() == slider.getMinimum()) {
            return 0.0; 
        } else {
            return Math.pow(logBase, slider.getValue()); 
        }
    }

    protected void 
    setValue ( double d ) 
    {
        // Rounds to the nearest step; d of 0 gives a log of -Infinity, whose int cast is
        // Integer.MIN_VALUE, and the slider's model clamps that to the minimum.
        slider.setValue((int)Math.rint(log(d))); 
    }

    public void 
    setMinIndependence ( double mi ) 
    {
        // Zero, negative and tiny inputs are raised to this floor so that log10 stays finite.
        if (mi <= 4.9406564584e-314) {
            mi = 4.9406564584e-314;
        }
        // We want to include mi in the slider range:
        minLog10 = 10.0 * Math.ceil((log10(mi) - 10.0) / 10.0);
        // Set the scaling information:
        canStretch = mi < MAX_MIN_VALUE;
        // minLog10 is the multiple of ten at least ten decades below mi: for 1e-5, ceil(-1.5)
        // gives -10; for 1e-60 it gives -70, and both flags become true.
        canCompress = mi < MIN_INITIAL_MIN;
        if (canCompress) {
            minValue = MIN_INITIAL_MIN;
        } else {
            minValue = alog10(minLog10);
        }
        // Puts minValue at position -100: minValue 1e-10 gives a base of 10^0.1, a tenth of a
        // decade per step, and 1e-50 gives 10^0.5.
        logBase = Math.exp(Math.log(minValue) / MINLOG);
    }

    private double 
    log ( double x ) 
    {
        return Math.log(x)/Math.log(logBase); 
    }

    private double 
    alog ( double x ) 
    {
        return Math.pow(logBase, x); 
    }

    private double 
    log10 ( double x ) 
    {
        return Math.log(x)/Math.log(10.0);   
    }

    private double 
    alog10 ( double x ) 
    {
        return Math.pow(10.0, x);
    }


    protected boolean 
    stretchScale() 
    {
        reScale(SCALE_FACTOR);
        // Further stretching is allowed only while the bound is still below 1e-10; e.g. 1e-20
        // becomes 1e-10 and the call returns false.
        return Math.rint(log10(minValue)) < -10.0;
    }

    protected boolean 
    compressScale() 
    {
        reScale(MAX_MIN_VALUE);
        // Further compression is allowed while the bound stays above the minLog10 decade; with
        // minLog10 -70, 1e-50 becomes 1e-60 (true), then 1e-70 (false).
        return Math.rint(log10(minValue)) > minLog10;
    }

    private void 
    reScale ( double factor ) 
    {
        // Read under the old base so that the same value is placed on the new scale. A value below
        // the new minValue, including the 0.0 of the bottom position, is pinned to the minimum.
        double origValue = getValue();
        minValue *= factor;
        logBase = Math.exp(Math.log(minValue) / MINLOG);
        if (origValue < minValue) {
            setValue(minValue);
        }
        else {
            setValue(origValue);
        }
        repaint();
    }


    private class 
    TicksPanel            extends JPanel{
        /**
         * Serves as the major-tick spacing in decades, the major tick length in pixels and the
         * drag threshold.
         */
        static final int MAJOR_TICK = 10;
        static final int MINOR_TICK = 5;
        // Offset to mark log(1) = 0 on the slider
        static final int Y_OFFSET = 7;
        private Color ticksColor = Color.black;
        /**
         * Y of the last press, or of the last drag step that rescaled; drag distance is measured
         * from it.
         */
        int lastY;
        /**
         * Net count of stretch (+1) and compress (-1) steps since the last press.
         */
        int stretchDegree;
        Cursor defaultCursor;
        Cursor scaleCursor;
        
        public
        TicksPanel ()
        {
            super();

	    Toolkit tk = Toolkit.getDefaultToolkit();
            Point hotspot = WizardConstants.SCALE_CURSOR_HOTSPOT;
	    Image image = WizardConstants.SCALE_CURSOR_IMAGE;
	    scaleCursor = tk.createCustomCursor(image,
                hotspot, GarverenGUIConstants.get("str_scale_cursor"));
            defaultCursor = Cursor.getDefaultCursor();
            addMouseListener(new MouseListener());
            addMouseMotionListener(new DragListener());
        }

        public void 
        paintComponent ( Graphics g ) 
        {
            // One tick per decade between 1 and minValue, spread over 95% of the slider height.
            // minValue 1e-50 on a 200-pixel slider gives 50 decades and dyT 3.8, so the major tick
            // for decade 10 is drawn at y = 38 + 7 = 45.
            double ticksLength = -log10(minValue);
            double dyT = 0.95*(slider.getHeight()/ticksLength);
            int startX = 0;
            // Number of decades, rounded to the nearest integer:
            double max = Math.rint(ticksLength);
            // The tick for decade l is drawn at y = dyT*l + Y_OFFSET:
            g.setColor(ticksColor);
            for (double l = 0.0; l <= max; l+=MAJOR_TICK) {
                int y = (int)(dyT*l)+Y_OFFSET;
                g.drawLine(startX, y,
                        startX + MAJOR_TICK, y);
                // Minor ticks mark each decade between major ticks and stop short of max.
                for (double mi = l+1.0; mi < (l+MAJOR_TICK) && mi < max; mi++) {
                    y = (int)(dyT*mi)+Y_OFFSET;
                    g.drawLine(startX, y,
                            startX + MINOR_TICK, y);
                }
            }
        }

        /**
         * Only picks the colour for the next paint; the mouse handlers check the outer isEnabled.
         */
        public void 
        setEnabled ( boolean b )
        {
            if (b) {
                ticksColor = Color.black;
            } else {
                ticksColor = Color.gray;
            }
        }

        private class 
        MouseListener     extends MouseAdapter {
            public void 
            mousePressed ( MouseEvent e ) 
            {
                if (isEnabled) {
                    lastY = e.getY();
                    // Every press resets the reference point and the step count.
                    stretchDegree = 0;
                }
            }

            public void 
            mouseEntered ( MouseEvent e )
            {
                // Skipped while a mouse button or modifier key is held, so a drag that crosses the
                // border keeps its cursor.
                if (!isEnabled || e.getModifiers() != 0) {
                    return;
                }
                if (canCompress || canStretch) {
                    setCursor(scaleCursor);
                }
            }

            public void 
            mouseExited ( MouseEvent e )
            {
                if (!isEnabled || e.getModifiers() != 0) {
                    return;
                }
                if (canCompress || canStretch) {
                    setCursor(defaultCursor);
                }
            }
        }

        /**The listener scales the scale.*/
        private class 
        DragListener      extends MouseMotionAdapter {
            public void
            mouseDragged ( MouseEvent e )
            {
                if (!canCompress && !canStretch) {
                    return;
                }
                int delta = e.getY() - lastY;
                // A step fires only after at least 10 pixels of movement, and lastY moves only
                // then, so small moves add up.
                if (isEnabled && (Math.abs(delta) > MAJOR_TICK - 1)) {
                    // Dragging down stretches and dragging up compresses. After a stretch,
                    // compression is always possible again, and the reverse also holds.
                    if (delta>0 && canStretch) {
                        stretchButton.setEnabled(canStretch = stretchScale());
                        compressButton.setEnabled(canCompress = true);
                        stretchDegree++;
                        writeStatus();
                    }
                    if (delta<0 && canCompress) {
                        compressButton.setEnabled(canCompress = compressScale());
                        stretchButton.setEnabled(canStretch = true);
                        stretchDegree--;
                        writeStatus();
                    }
                    lastY = e.getY();
                }
            }
        
            private void
            writeStatus () 
            {
                // Shows the net factor: stretchDegree 2 gives 1e20 with the stretched text, -1
                // gives 1e10 with the compressed text, and 0 clears the label.
                double sF = Math.pow(SCALE_FACTOR, Math.abs(stretchDegree));
                String s = stretchDegree > 0 
                    ? GarverenGUIConstants.get("str_stretched") 
                    : GarverenGUIConstants.get("str_compressed");
                if (sF != 1.0) {
                    statusLabel.setText(
                        GarverenGUIConstants.get(
                            "str_slider_scale_ARG0_by_a_factor_of_ARG1",
                            new String[] {s, ""+sF}
                        )
                    );
                } else {
                    statusLabel.setText("");
                }
            }
        }
    }
}
