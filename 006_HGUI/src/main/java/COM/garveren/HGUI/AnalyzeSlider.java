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

/**
 * A JPanel containing a vertical slider on a logarithmic scale, together with a tick panel
 * that can be dragged to stretch or compress the scale.
 * <p>
 * Dragging the tick panel downward stretches the scale by a factor of 10^10; dragging it upward
 * compresses it by a factor of 10^-10. The current value is preserved through each rescale,
 * unless it falls below the new minimum, in which case it is moved to the minimum.
 * <p>
 * When the slider is at its minimum position the value is 0.
 */
public class AnalyzeSlider extends JPanel
{

   /** Contained slider */
   private JSlider slider;
   /** Tick Panel */
   private TicksPanel ticks;
   /** Is this component enabled */
   private boolean isEnabled = true;
   /** Can the scale be stretched */
   private boolean canStretch = false;
   /** Can the scale be compressed */
   private boolean canCompress = false;

   // Slider minimum; the slider range is MINLOG to 0
   private static final double MINLOG = -100.;
   /** Scale factor -- 10^10 */
   protected static final double SCALE_FACTOR = 1e10;

   private double minValue;
   private double minLog10;
   private double logBase;

   /** Initial scale minimum used when the minimum independence is very small */
   protected static final double MIN_INITIAL_MIN = 1.0e-50;
   /** Maximum minimum value for the scale */
   protected static final double MAX_MIN_VALUE = 1.0e-10;

   /** The stretch scale button */
   private JButton stretchButton;
   /** The compress scale button */
   private JButton compressButton;
   /** The status label */
   private JLabel statusLabel;

////////////////////////////////////////////////////////////////////////////////
   /**
    * Create a slider. The orientation is vertical. The stretch and
    * compress buttons are set as appropriate, {@link #stretchScale} and {@link #compressScale}.
    * @param minExp The minimum independence value.
    * @param initialValue The initial value for the slider.
    * @param listener The listener notified of changes of the slider.
    * @param stretchButton A reference to the stretch scale button
    * @param compressButton A reference to the compress scale button
    * @param statusLabel A reference to the label to print the stretch status.
    */
   public AnalyzeSlider (double minExp, double initialValue, ChangeListener listener, JButton stretchButton, JButton compressButton, JLabel statusLabel)
   {
      // exponent range 0 to minIndependence's exponent
      setMinIndependence(minExp);
      // create the controls
      slider = new JSlider(JSlider.VERTICAL);
      slider.setInverted(true);
      slider.addChangeListener(listener);
      slider.setMinimum((int)MINLOG);
      slider.setMaximum((int)0);
      slider.setValue((int) Math.rint(log(initialValue)));
      slider.setPaintTicks(false);
      slider.setPaintLabels(false);
      ticks = new TicksPanel();
      // build contentPane
      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      add(slider);
      add(ticks);
      // set buttons state
      this.stretchButton = stretchButton;
      this.compressButton = compressButton;
      this.statusLabel = statusLabel;
      stretchButton.setEnabled(canStretch);
      compressButton.setEnabled(canCompress);
   }

////////////////////////////////////////////////////////////////////////////////
   /**
    * Set whether the contained sliders can be changed.
    * @param b If false, the user cannot change the value visually
    */
   public void setEnabled (boolean b)
   {
      this.isEnabled = b;
      slider.setEnabled(isEnabled);
      ticks.setEnabled(isEnabled);
   }

////////////////////////////////////////////////////////////////////////////////
   /**
    * The slider, whose positions are logarithms in base logBase.
    * @return The contained slider.
    */
   protected JSlider getSlider ()
   {
      return slider;
   }

////////////////////////////////////////////////////////////////////////////////
   /**
    * Get the value of the slider.
    * @return The current value, or 0 when the slider is at its minimum.
    */
   protected double getValue ()
   {
      if (slider.getValue() == slider.getMinimum())
      {
         return 0.0;
      }
      return Math.pow(logBase, slider.getValue());
   }

////////////////////////////////////////////////////////////////////////////////
   /**
    * Set the value of the slider.
    * @param value The new value.
    */
   protected void setValue (double value)
   {
      slider.setValue((int) Math.rint(log(value)));
   }

////////////////////////////////////////////////////////////////////////////////
   /**
    * Set the minIndependence for the slider and compute the scale's minimum
    * value and log base.
    * @param minValue The new minimum value that can be selected in the slider.
    */
   public void setMinIndependence (double minValue)
   {
      // lower bound for the minimum value
      if (minValue <= 4.9406564584e-314)
      {
         minValue = 4.9406564584e-314;
      }
      minLog10 = 10 * Math.ceil((log10(minValue) + MINLOG / 10) / 10);
      canStretch = (minValue < MAX_MIN_VALUE);
      canCompress = (minValue < MIN_INITIAL_MIN);
      if (canCompress)
      {
         this.minValue = MIN_INITIAL_MIN;
      }
      else
      {
         this.minValue = alog10(minLog10);
      }
      logBase = Math.exp(Math.log(this.minValue) / MINLOG);
   }

////////////////////////////////////////////////////////////////////////////////
   /**
    * Logarithm in base logBase.
    * @param x A positive value
    * @return The logarithm of x in base logBase.
    */
   private double log (double x)
   {
      return Math.log(x) / Math.log(logBase);
   }

////////////////////////////////////////////////////////////////////////////////
   /**
    * Inverse of {@link #log}.
    * @param x An exponent
    * @return logBase^x in double precision.
    */
   private double alog (double x)
   {
      return Math.pow(logBase, x);
   }

////////////////////////////////////////////////////////////////////////////////
   /**
    * Logarithm in base 10.
    * @param x A positive value
    * @return The log10(x) in double precision.
    */
   private double log10 (double x)
   {
      return Math.log(x) / Math.log(10.0);
   }

////////////////////////////////////////////////////////////////////////////////
   /**
    * Inverse of {@link #log10}.
    * @param x An exponent
    * @return 10^x in double precision.
    */
   private double alog10 (double x)
   {
      return Math.pow(10.0, x);
   }

////////////////////////////////////////////////////////////////////////////////
   /**
    * Stretch the scale by a factor of SCALE_FACTOR.
    * @return Can we stretch the scale again.
    */
   protected boolean stretchScale ()
   {
      reScale(SCALE_FACTOR);
      return Math.rint(log10(minValue)) < -10;
   }

////////////////////////////////////////////////////////////////////////////////
   /**
    * Compress the scale by a factor of 1/SCALE_FACTOR.
    * @return Can we compress the scale again.
    */
   protected boolean compressScale ()
   {
      reScale(1.0 / SCALE_FACTOR);
      return Math.rint(log10(minValue)) > minLog10;
   }

////////////////////////////////////////////////////////////////////////////////
   /**
    * Rescale the axis, and reset the scale.
    * @param factor Multiple minValue by this value. This should be a power of 10.
    */
   private void reScale (double factor)
   {
      double value = getValue();
      minValue *= factor;
      logBase = Math.exp(Math.log(minValue) / (MINLOG));
      if (value < minValue)
      {
         setValue(minValue);
      }
      else
      {
         setValue(value);
      }
      repaint();
   }

////////////////////////////////////////////////////////////////////////////////
   /**
    * Panel showing the tick marks of the slider's logarithmic scale. Dragging
    * on it stretches or compresses the scale.
    */

   private class TicksPanel extends JPanel
   {
      /** The major tick length */
      final static int MAJOR_TICK = 10;
      /** The minor tick length */
      final static int MINOR_TICK = 5;
      /** The vertical displacement for slider proper positioning */
      final static int Y_OFFSET = 7;
      /** The color for the ticks panel */
      private Color ticksColor = Color.black;

      /** Last location of the cursor */
      int lastY;
      /** Changes in the stretch */
      int stretchDegree;
      /** Cursor to indicate possible operation */
      Cursor defaultCursor, scaleCursor;


      /**
       * Create a Ticks Panel and install its cursors and mouse listeners.
       */
      public TicksPanel ()
      {
         Toolkit toolkit = Toolkit.getDefaultToolkit();
         Point hotSpot = WizardConstants.SCALE_CURSOR_HOTSPOT;
         scaleCursor = toolkit.createCustomCursor(WizardConstants.SCALE_CURSOR_IMAGE, hotSpot, GarverenGUIConstants.get("str_scale_cursor"));
         defaultCursor = Cursor.getDefaultCursor();
         this.addMouseListener(new MouseListener());
         this.addMouseMotionListener(new DragListener());
      }

      /**
       * Paint the ticks, spaced evenly over the height of the slider: a major
       * tick every 10 powers of ten and a minor tick for each power in between.
       */
      public void paintComponent (Graphics g)
      {
         double exp = -log10(minValue);
         double dVector = 0.95 * (slider.getHeight() / exp);
         double max = Math.rint(exp);
         int start = 0;
         g.setColor(ticksColor);
         for (double i = 0; i <= max; i += 10)
         {
            int y = (int) (dVector * i) + Y_OFFSET;
            g.drawLine(start, y, start + MAJOR_TICK, y);
            for (double u = i + 1; u < (i + 10) && u < max; ++u)
            {
               y = (int) (dVector * u) + Y_OFFSET;
               g.drawLine(start, y, start + MINOR_TICK, y);
            }
         }
      }


      //////////////////////////////////////////////////////////////////////////////////
      /**
       * Manage mouse requests for TicksPanel.
       */
      private class MouseListener extends MouseAdapter
      {
         /** When any part of the panel is pressed the cursor position is captured */
         public void mousePressed (MouseEvent e)
         {
            if (isEnabled)
            {
               lastY = e.getY();
               stretchDegree = 0;
            }
         }

         /** When the mouse enters ths scale panel, set the cursor*/
         public void mouseEntered (MouseEvent e)
         {
            if (isEnabled && e.getModifiers() == 0 && (canCompress || canStretch))
            {
               TicksPanel.this.setCursor(scaleCursor);
            }
         }

         /** When the mouse leaves the scale panel, set the cursor back*/
         public void mouseExited (MouseEvent e)
         {
            if (isEnabled && e.getModifiers() == 0 && (canCompress || canStretch))
            {
               TicksPanel.this.setCursor(defaultCursor);
            }
         }
      }

      //////////////////////////////////////////////////////////////////////////////////
      /**
       * Manage dragging in TicksPanel
       */
      private class DragListener extends MouseMotionAdapter
      {
         /** Dragging down stretches the scale, dragging up compresses it */
         public void mouseDragged (java.awt.event.MouseEvent e)
         {
            if (!(canCompress || canStretch))
            {
               return;
            }
            int delta = e.getY() - lastY;
            if (isEnabled && Math.abs(delta) > 9)
            {
               if (delta > 0 && canStretch)
               {
                  stretchButton.setEnabled(canStretch = stretchScale());
                  compressButton.setEnabled(canCompress = true);
                  stretchDegree++;
                  writeStatus();
               }
               if (delta < 0 && canCompress)
               {
                  compressButton.setEnabled(canCompress = compressScale());
                  stretchButton.setEnabled(canStretch = true);
                  stretchDegree--;
                  writeStatus();
               }
               lastY = e.getY();
            }

         }

         /**
          * Write the total factor by which the scale has been stretched or
          * compressed during the current drag to the status label.
          */
         private void writeStatus ()
         {
            double factor = Math.pow(SCALE_FACTOR, Math.abs(stretchDegree));
            String degree = (stretchDegree > 0) ? GarverenGUIConstants.get("str_stretched") : GarverenGUIConstants.get("str_compressed");
            if (factor == 1.0)
            {
               statusLabel.setText("");
            }
            else statusLabel.setText(GarverenGUIConstants.get("str_slider_scale_ARG0_by_a_factor_of_ARG1",
                            new String[]{degree, factor + ""}));
         }
      }

      /**
       * Enable or disable the tick panel.
       * @param enable The new state of the tick panel.
       */
      public void setEnabled (boolean enable)
      {
         if (enable)
         {
            ticksColor = Color.black;
         }
         else
         {
            ticksColor = Color.gray;
         }
         repaint();
      }
   }

}
