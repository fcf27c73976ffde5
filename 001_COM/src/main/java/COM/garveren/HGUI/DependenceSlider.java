package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSlider;

// Implements a slider which allows the user to set the value of <strong>dependence</strong>.
//
// <P> A <code>DependenceSlider</code> consists of two parts: a slider and a panel with
// ticks lined up next to the slider.  The class interacts with the outside world using
// the <code>DependenceSliderCallback</code> interface, which is given to the constructor
// as an argument.
//
// <P> Dragging the mouse vertically over the ticks stretches or compresses the scale.
// Stretching is blocked once the minimum value of the scale is at or above 1e-10, and
// compressing is blocked once it is back at the initial limit.
//

public class DependenceSlider extends JPanel
{
  // Constructor.

  /**
   * Construct an instance of an 
   * <code> DependenceSlider </code>.
   *
   * @param newCallback         the callback used to communicate with the outside world 
   *                            i.e. to translate slider values to status messages etc.
   *                            Good behaviour of the 
   *                            class depends on the correctness of the interface.
   * @param minIndependence     is a lower limit on the scale of the slider.  Anything above 1e-10 
   *                            will leave the slider non-streatchable, and anything above 1e-50 
   *                            will leave the slider unable to compress.
   * @param initialValue        is the initial dependence shown by the <code>DependenceSlider</code>.
   */
  public DependenceSlider(DependenceSliderCallback newCallback, 
                          double minIndependence, double initialValue)
  {
    // The callback is stored first; nothing below calls it, but the listeners on the ticks panel
    // do.
    callback = newCallback;
    
    // This must run before the slider is set up, because log() at line 55 needs logBase, and the
    // initial canStretch and canCompress are decided here.
    setMinIndependence(minIndependence);

    slider = new JSlider(JSlider.VERTICAL);
    // Slider positions run from MINLOG (the bottom, which is minValue, since logBase^MINLOG ==
    // minValue) up to 0 (the top, which is 1).
    slider.setMinimum((int) MINLOG);
    slider.setMaximum(0);
    // Dependence is shown as the nearest whole exponent of logBase. For example, with logBase
    // 10^0.5 a value of 1e-3 lands on position -6.
    slider.setValue((int) Math.rint(log(initialValue)));
    slider.setPaintTicks(false);
    slider.setPaintLabels(false);

    // The ticks panel is created after the slider, because it reads slider.getHeight() and
    // minValue when painting.
    ticks = new TicksPanel();

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    this.add(slider);
    this.add(ticks);
  }

  // Class definitions.

  public void setEnabled(boolean status)
  {
    isEnabled = status;
    slider.setEnabled(isEnabled);
    ticks.setEnabled(isEnabled);
  }

  public interface DependenceSliderCallback
  {
    // Callback for a change of the slider value caused by rescaling.
    void readSlider();
    
    // Callback for change of scale, which means status of stretch and compress buttons.
    void enableStretchButton(boolean enable);
    void enableCompressButton(boolean enable);
    
    // Removes status messages.
    void clearStatus();
    
    // Set status message.
    void writeStatus(String stretchStatus);
  }

  /**
   * Draws the decade ticks beside the slider, and turns vertical drags over them into stretch and
   * compress steps.
   */
  private class TicksPanel extends JPanel
  {
    // Constructor.
    public TicksPanel()
    {
      Toolkit tk = Toolkit.getDefaultToolkit();
      scaleCursor = tk.createCustomCursor(WizardConstants.SCALE_CURSOR_IMAGE, 
                                          WizardConstants.SCALE_CURSOR_HOTSPOT, 
                                          GarverenGUIConstants.get("str_scale_cursor"));
      defaultCursor = Cursor.getDefaultCursor();
      addMouseListener(new MouseListener());
      addMouseMotionListener(new DragListener());
    }

    // Variables:

    // Used to brighten and dim the ticks according to the enablity of the slider.
    private Color ticksColor = Color.black;

    // Lengths of the major and minor ticks respectively.
    static final int MAJOR_TICK = 10, MINOR_TICK = 5;

    // Vertical offset of the ticks.
    static final int Y_OFFSET = 7;

    // Cursors used in the ticks panel according to what the pointer is doing.
    Cursor defaultCursor, scaleCursor;

    // The vertical position of the pointer during dragging and the current degree of stretch of the scale.
    int lastY, stretchDegree;

     
    // Methods:

    // Overridden methods from <code> JPanel </code>
    
    // Draw a major tick every ten steps and minor ticks in between.
    public void paintComponent(Graphics g)
    {
      // The panel spans this many decades, e.g. 50 for minValue 1e-50. Ticks fill 95% of the
      // slider height at tickLength pixels per decade.
      double sliderLength = -log10(minValue),
        tickLength = 0.95 * (slider.getHeight() / sliderLength),
        lastDecadeTick = Math.rint(sliderLength);
      int xBase = 0;

      g.setColor(ticksColor);
      // A major tick is drawn every ten decades, at 0, 10, 20 and so on. Minor ticks fill the
      // decades between them, stopping before lastDecadeTick.
      for (double j = 0; j <= lastDecadeTick; j += (double) MAJOR_TICK) 
      {
        int majorTick = (int) (tickLength * j) + Y_OFFSET;
        g.drawLine(xBase, majorTick, (xBase + MAJOR_TICK), majorTick);
        for (double k = j + 1.0; (k < j + MAJOR_TICK) && (k < lastDecadeTick); 
             k++) 
        {
          int minorTick = (int)(tickLength * k) + Y_OFFSET;
          g.drawLine(xBase, minorTick, (xBase + MINOR_TICK), minorTick);
        }
      }
    }

    public void setEnabled(boolean status)
    {
      if(status)
        ticksColor = Color.black;
      else
        ticksColor = Color.gray;
      // The outer panel is repainted, so the slider and ticks are redrawn together.
      DependenceSlider.this.repaint();
    }

    private class MouseListener extends MouseAdapter 
    {
      // Mouse button pressed in the ticks panel.  Remembers the position and
      // resets the stretch degree for the following drag.
      public void mousePressed(MouseEvent e) 
      {
        // stretchDegree is reset on every press, so the status reports only the net change of the
        // current drag.
        if(isEnabled)
        {
          lastY = e.getY();
          stretchDegree = 0;
        }
      }
      
      // Change the cursor to a handle when the
      // cursor enters the ticks panel.
      public void mouseEntered(MouseEvent e) {
        // Requiring no modifiers keeps the cursor from switching while a button is held, and the
        // cursor changes only if a rescale is possible.
        if (isEnabled && (e.getModifiers() == 0) && (canCompress || canStretch))
          ticks.setCursor(scaleCursor);
      }
      
      // Change the cursor to the default cursor when 
      // cursor exits the ticks panel.
      public void mouseExited(MouseEvent e) {
        if (isEnabled && (e.getModifiers() == 0) && (canCompress || canStretch))
          ticks.setCursor(defaultCursor);
      }
    }
    
    private class DragListener extends MouseMotionAdapter 
    {
      // Mouse is dragged.  Dragging down stretches the scale, dragging up compresses it.
      public void mouseDragged(MouseEvent e) 
      {
        if(!canCompress && !canStretch)
          return;  // Don't do anything if nothing can be done.
        int deltaY = e.getY() - lastY;
        // Movements of 9 pixels or less are ignored. lastY moves only after a step, so small
        // movements add up until they pass the threshold.
        if (isEnabled && (Math.abs(deltaY) > 9))
        {
          // Scale up if possible.
          if (deltaY > 0 && canStretch)
          {
            canStretch = stretchScale();
            callback.enableStretchButton(canStretch);
            // After a stretch, one compress is always possible again; line 211 mirrors this for
            // the other direction.
            canCompress = true;
            callback.enableCompressButton(canCompress);
            stretchDegree++;
            writeStatus();
          }
          // Scale down if possible.
          if (deltaY < 0 && canCompress)
          {
            canCompress = compressScale();
            callback.enableCompressButton(canCompress);
            canStretch = true;
            callback.enableStretchButton(canStretch);
            stretchDegree--;
            writeStatus();
          }
          lastY = e.getY();
        }
      }
      
      // Reports the current stretch or compression of the scale, or clears the status if there is none.
      private void writeStatus()
      {
        // The factor is SCALE_FACTOR to the power of the net step count. For example,
        // stretchDegree -2 gives a factor of 1e20, reported as compressed. Zero gives 1, which
        // clears the status.
        double factor = Math.pow(SCALE_FACTOR, Math.abs(stretchDegree));
        String stretched = stretchDegree > 0 ? GarverenGUIConstants.get("str_stretched") : GarverenGUIConstants.get("str_compressed");
        if(factor == 1.)
          callback.clearStatus();
        else
          callback.writeStatus(GarverenGUIConstants.get("str_slider_scale_ARG0_by_a_factor_of_ARG1", new String[] {"" + stretched, "" + factor}));        
      }
    }
  }

  // Variables.
  
  // Determines whether the slider is enabled.
  private boolean isEnabled = true;

  // Determine whether the scale can be stretched or compressed.
  private boolean canStretch, canCompress;

  // Lowest position of the slider on its logarithmic scale.
  private static final double MINLOG = -100.0;
  // Factor used when stretching or compressing the scale.
  protected static final double SCALE_FACTOR = 1.e10;
  /**
   * minValue is the value at the bottom of the slider, minLog10 is the lowest exponent compression
   * may reach, and logBase is the base of the slider scale.
   */
  private double minValue, minLog10, logBase;
  
  // The callback interface
  private DependenceSliderCallback callback;
  
  // The real slider.
  private JSlider slider;
  
  // The extra pane to draw ticks next to the slider.
  private TicksPanel ticks;
  
  // Limits of the minimum independence deciding whether the scale can initially be
  // compressed and stretched respectively.
  protected static final double MIN_INITIAL_MIN = 1.e-50, MAX_MIN_VALUE = 1e-10;
  
  // Methods:

  // External methods:

  protected JSlider getSlider()
  {
    return slider;
  }
  
  // Finds the dependence given by the slider position.
  protected double getValue()
  {
    // Position 0 always gives 1, and position MINLOG gives minValue.
    return Math.pow(logBase, slider.getValue());
  }

  // Set dependence and translate to slider scale.
  protected void setValue(double value)
  {
    slider.setValue((int) Math.rint(log(value)));
  }

  // Internal Methods:
  
  // Set the minimum dependency that the slider is compressed to reach.
  private void setMinIndependence(double value)
  {
    final double MIN_ACCEPTED = 4.9406564584e-314;
    // Values at or below this floor are raised to it, so log10 below stays finite for zero and
    // negative input.
    if(value <= MIN_ACCEPTED)
      value = MIN_ACCEPTED;
    
    // A good approximation of the logarithm of the scale fixed somehow above the 
    // rate that should enable the value to be properly represented on the slider
    // with as high accuracy as possible.
    minLog10 = 10. * Math.ceil((log10(value) - 10.) / 10.);
    // The stretching and compression limits are used to block further actions when 
    // the slider is in extremes.
    canStretch = value < MAX_MIN_VALUE;
    // Compression starts out possible only for a limit below 1e-50; the slider then starts at
    // 1e-50 and may compress down to 10^minLog10.
    canCompress = value < MIN_INITIAL_MIN;
    if(canCompress)
      minValue = MIN_INITIAL_MIN;
    else
      minValue = alog10(minLog10);
    // Use logarithm with unusualy odd base to be able to represent all the 
    // numbers in the region that _can_ be represented with one offset.
    logBase = Math.exp(Math.log(minValue) / MINLOG);
  }

  // Find the correct scale position for this value.
  private double log(double x)
  {
    return Math.log(x) / Math.log(logBase);
  } 

  // Find the value at the scale position <code>x</code>.
  private double alog (double x)
  {
    return Math.pow(logBase, x);
  }

  // Base 10 logarithm of <code>x</code>.
  private double log10(double x)
  {
    return Math.log(x) / Math.log(10.);
  } 
 
  // Find the value of 10^<code>x</code>
  private double alog10(double x)
  {
    return Math.pow(10., x);
  }

  // Will stretch scale if possible.  Return whether scale can be stretched.
  protected boolean stretchScale()
  {
    reScale(SCALE_FACTOR);
    // Stretching raises minValue tenfold per decade, e.g. from 1e-50 to 1e-40. It stops once the
    // rounded exponent reaches -10.
    return (Math.rint(log10(minValue)) >= -10. ? false : true);
  }
  
  // Will compress scale if possible.  Return whether scale can be compressed.
  protected boolean compressScale()
  {
    reScale(1. / SCALE_FACTOR);
    // Compression lowers minValue and stops once the rounded exponent is back at minLog10.
    return(Math.rint(log10(minValue)) <= minLog10 ? false : true);
  }

  // Method actually rescaling.
  private void reScale(double factor)
  {
    // The value must be read before logBase changes, since getValue() depends on it.
    double oldValue = getValue();
    minValue *= factor;
    logBase  = Math.exp(Math.log(minValue) / MINLOG);
    // Keep the value unless it falls below the new minimum.
    if(oldValue < minValue)
    {
      setValue(minValue);
      callback.readSlider();
    }
    else
      setValue(oldValue);
    this.repaint();
  }
}
