/*
 * Draws a slider's track, knob and tick marks itself and sizes the component from a fixed knob
 * size multiplied by a scale factor. Every constructor runs setDefaults, which reads the track
 * width and colours from UIManager, derives margins from the knob size, fills the scaled fields
 * through setScaleFactor and replaces the first mouse motion listener with a drag handler. The
 * drag handler and inKnob turn mouse positions into values, paintComponent picks the horizontal or
 * vertical painter, and all of them read the overridden getWidth and getHeight instead of the
 * laid-out bounds.
 */
package COM.garveren.HGUI.zoom;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/*
  the size of the pointer defines the size of the component.
 */
public class ZoomableSlider extends JSlider implements ZoomableComponent
{
    double scaleFactor = 1;
    /**
     * Base sizes in unscaled pixels, set once by setDefaults; pointerWidth is the knob's extent
     * across the track and pointerHeight its extent along it.
     */
    int trackWidth;
    int pointerWidth, pointerHeight;
    int trackMargin, endTrackMargin;
    int tickWidth;
    int tickMargin;

    /**
     * Truncated-to-int copies of the base sizes, refreshed by setScaleFactor; painting and hit
     * testing read these, while getWidth and getHeight multiply the base sizes directly.
     */
    int scaledEndTrackMargin;
    int scaledTrackMargin;
    int scaledTrackWidth;
    int scaledPointerWidth,  scaledPointerHeight;
    int scaledEndMargin;
    int scaledTickWidth;
    int scaledTickMargin;

    Color foreground, background, shadow, highlight;
    Border track, pointerBorder;

    public ZoomableSlider()
    {
        super();

        setDefaults();
    }

    public ZoomableSlider(BoundedRangeModel brm)
    {
        super(brm);

        setDefaults();
    }

    public ZoomableSlider(int orientation)
    {
        super(orientation);

        setDefaults();
    }

    public ZoomableSlider(int min, int max)
    {
        super(min, max);

        setDefaults();
    }

    public ZoomableSlider(int orientation, int min, int max)
    {
        super(orientation, min, max);

        setDefaults();
    }

    public ZoomableSlider(int orientation, int min, int max, int value)
    {
        super(orientation, min, max, value);

        setDefaults();
    }
    private void setDefaults()
    {
        UIDefaults man = UIManager.getDefaults();

        // UIDefaults.getInt gives 0 when the key is missing or not an Integer, which would make
        // trackMargin 7.
        trackWidth = man.getInt("Slider.trackWidth");
        pointerWidth = 14;
        pointerHeight = 10;
        // Centres the track across the knob, e.g. a track width of 7 gives (14 - 7) / 2 = 3.
        trackMargin = (pointerWidth - trackWidth) / 2;
        endTrackMargin = pointerHeight / 2;
        tickWidth = pointerWidth / 2;
        tickMargin = 2;
        foreground = man.getColor("Slider.foreground");
        background = man.getColor("Slider.background");
        shadow = man.getColor("Slider.shadow");
        highlight = man.getColor("Slider.highlight");
        track = BorderFactory.createEtchedBorder();
        pointerBorder = BorderFactory.createRaisedBevelBorder();
        // Fills the scaled fields at the current factor, 1 at construction.
        setScaleFactor(scaleFactor);

        /* replace the first registered mouse motion listener with our own dragging logic */

        removeMouseMotionListener(getListeners(MouseMotionListener.class)[0]);
        addMouseMotionListener(new MouseMotionAdapter()
        {
            public void mouseDragged(MouseEvent e)
            {
                // Once dragging is set, the knob follows the mouse even after the pointer leaves
                // it; a drag that starts outside the knob takes hold only when it reaches it.
                if (inKnob(e.getX(), e.getY())||dragging)
                {
                    dragging = true;
                    if (orientation == HORIZONTAL)
                    {
                        // Maps x into the range between the end margins, e.g. width 200, margin 5,
                        // range 0..100: x = 105 gives 100 / 190 * 100 = 52.6, truncated to 52.
                        int v = (int)((double)(e.getX() - scaledEndMargin)
                            / (getWidth() - (scaledEndMargin * 2)) * (getMaximum() - getMinimum()) + getMinimum());
                        setValue(v);
                    }
                    else
                    {
                        int v = (int)((double)(e.getY() - scaledEndMargin)
                            / (getHeight() - (scaledEndMargin * 2)) * (getMaximum() - getMinimum()) + getMinimum());
                        // y grows downward, so the value is mirrored to put the maximum at the
                        // top.
                        setValue(getMaximum() - v + getMinimum());
                    }
                    repaint();
                }
            }
        });
        addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent e)
            {
                dragging = false;
            }
            public void mousePressed(MouseEvent e)
            {
                // A press decides whether a drag may start; release always ends it.
                dragging = inKnob(e.getX(), e.getY());
            }
        });
    }

    boolean dragging = false;

    /**
     * Measures posx and posy from the right and bottom edges, puts knobpos at the value's fraction
     * of the full length without end margins, and accepts points within scaledPointerHeight of it
     * on either side.
     */
    private boolean inKnob(int x, int y) {
        int posy = getHeight() - y;
        int posx = getWidth() - x;

        if (orientation == VERTICAL)
        {
            if (posx<0||posx>getWidth()) return false;
            int knobpos = (int)((double)getHeight() * (getValue() - getMinimum())
                                / (getMaximum() - getMinimum()));
            if (posy>knobpos - scaledPointerHeight && posy < knobpos + scaledPointerHeight) return true;
        }
        if (orientation == HORIZONTAL)
        {
            if (posy<0||posy>getHeight()) return false;
            int knobpos = getWidth()-(int)((double)getWidth() * (getValue() - getMinimum())
                                / (getMaximum() - getMinimum()));
            if (posx>knobpos - scaledPointerHeight && posx < knobpos + scaledPointerHeight) return true;
        }
        return false;
    }


    /**
     * Only updates the cached sizes; it does not itself revalidate or repaint.
     */
    public void setScaleFactor(double scaleFactor)
    {
        this.scaleFactor = scaleFactor;
        scaledEndTrackMargin = (int)(endTrackMargin * scaleFactor);
        scaledTrackMargin = (int)(trackMargin * scaleFactor);
        scaledTrackWidth = (int)(trackWidth * scaleFactor);
        scaledPointerWidth = (int)(pointerWidth * scaleFactor);
        scaledPointerHeight = (int)(pointerHeight * scaleFactor);
        scaledEndMargin = scaledEndTrackMargin;
        scaledTickMargin = (int)(tickMargin * scaleFactor);
        scaledTickWidth = (int)(tickWidth * scaleFactor);


    }

    public double getScaleFactor()
    {
        return scaleFactor;
    }

    /**
     * Across the track the size is the knob plus any ticks, e.g. (14 + 7 + 2) * 1 = 23 with ticks
     * and 14 without; along the track it is the UI delegate's preferred length.
     */
    public int getWidth()
    {
        if (orientation==HORIZONTAL)
            return super.getPreferredSize().width;
        else
            return (int)( ( pointerWidth + ( getPaintTicks() ?
                            tickWidth + tickMargin : 0 ) ) * scaleFactor);
    }

    public int getHeight()
    {
        if (orientation==VERTICAL)
            return super.getPreferredSize().height;
        else
            return (int)( ( pointerWidth + ( getPaintTicks() ?
                            tickWidth + tickMargin : 0 ) ) * scaleFactor);
    }

    /**
     * Builds the preferred size from the overridden getWidth and getHeight.
     */
    public Dimension getPreferredSize()
    {
        return new Dimension(getWidth(), getHeight());
    }


    /*
        Always repaints the whole component, whatever area was requested.
        */
    public void paintImmediately(int a, int b, int c, int d)
    {
        super.paintImmediately(0, 0, getWidth(), getHeight());
    }

    public void paintComponent(Graphics g)
    {
        if (orientation == HORIZONTAL)
        paintHorizontalSlider(g);
        if (orientation == VERTICAL)
        paintVerticalSlider(g);

    }
    private void paintHorizontalSlider(Graphics g)
    {
        int w = getWidth();
        int h = getHeight();
        // l is the track length between the two end margins.
        int l = w - (scaledEndMargin * 2);

        // clear previously painted content
        g.clearRect(0,0,getWidth(),getHeight());

        // Offsets the knob by half its length so it centres on the value, e.g. l = 190, value 50
        // of 0..100: 95 - 5 = 90, drawn from x = 95 to 105.
        int knobpos = (int) (l * ((double) (getValue() - getMinimum()) / (getMaximum() - getMinimum())))
            - scaledPointerHeight / 2;
				// draw track
				track.paintBorder(this, g, scaledEndTrackMargin, (h - scaledTrackMargin - scaledTrackWidth), (w - scaledEndTrackMargin * 2), scaledTrackWidth);

				// draw knob
				g.setColor(foreground);
				// The knob sits on the bottom edge, scaledPointerHeight long along the track and
				// scaledPointerWidth high.
				g.fillRect(scaledEndMargin + knobpos, h - scaledPointerWidth, scaledPointerHeight, scaledPointerWidth);
				pointerBorder.paintBorder(this, g, scaledEndMargin + knobpos, h -  scaledPointerWidth, scaledPointerHeight, scaledPointerWidth);
				// draw tick marks

				if (getPaintTicks())
        {
            g.setColor(shadow);
            // Pass 0 draws major ticks at full tickWidth and pass 1 minor ticks at half, both
            // hanging from the top edge.
            for (int i = 0; i < 2; i++)
            {
                int value = (i == 0 ? getMajorTickSpacing() : getMinorTickSpacing());
                int min = getMinimum();
                int height = (i == 0 ? scaledTickWidth : scaledTickWidth/2);
                // A spacing of 0 or less, the JSlider default, skips the pass instead of looping
                // forever.
                while (value > 0 && min <= getMaximum())
                {
                    // With major spacing 20 on 0..100 and l = 190, ticks fall at values 0, 20,
                    // ..., 100, at x = 5, 43, ..., 195.
                    int tick = (int) (l * ((double) (min - getMinimum()) / (getMaximum() - getMinimum())))
                        + scaledEndMargin;
                    g.drawLine(tick, /*y*/ 0, tick, height);
                    min += value;
                }
            }
        }
    }

    private void paintVerticalSlider(Graphics g)
    {
        int w = 0;
        int h = getHeight();
        // l is again the length between end margins, now measured vertically.
        int l = h - (scaledEndMargin * 2);

        g.clearRect(0,0,getWidth(),getHeight());

        // Subtracts from l so the maximum is at the top, e.g. l = 190, value 50 of 0..100: 190 -
        // 95 - 5 = 90.
        int knobpos = l
            - (int) (l * ((double) (getValue() - getMinimum()) / (getMaximum() - getMinimum()))    )
            - scaledPointerHeight/2;

		// draw track
				track.paintBorder(this, g, scaledTrackMargin, scaledEndTrackMargin,
								  scaledTrackWidth, getHeight() - scaledEndTrackMargin * 2);
				// draw knob
				g.setColor(foreground);
				// The knob is drawn flush against the left edge, since w is 0.
				g.fillRect(w, scaledEndMargin + knobpos, scaledPointerWidth, scaledPointerHeight);
				pointerBorder.paintBorder(this, g, w, scaledEndMargin + knobpos,
										 scaledPointerWidth, scaledPointerHeight);

				// draw tick marks
				if (getPaintTicks()) {
					g.setColor(shadow);
					for (int i = 0; i < 2; i++) {
						int value = (i == 0 ? getMajorTickSpacing() : getMinorTickSpacing());
						int min = getMinimum();
						// Minor ticks start half a tick width further right, so they are shorter
						// but end at the same right edge as major ticks.
						int marginGap = (i == 0 ? 0 : scaledTickWidth/2);
						while (value > 0 && min <= getMaximum()) {
							int tick = l - (int) (l * ((double) (min - getMinimum()) / (getMaximum() - getMinimum())))
								+ scaledEndMargin;
							// Ticks lie to the right of the knob, past scaledTickMargin, matching
							// the extra width getWidth adds when ticks are painted.
							g.drawLine(w + scaledPointerWidth + scaledTickMargin + marginGap, tick,
									   w + scaledPointerWidth + scaledTickMargin
										  + scaledTickWidth, tick);
							min += value;
						}
					}
				}
	}

	/**
	 * Demo with a vertical slider on the west and a horizontal one on the south, both with ticks
	 * every 20 and minor ticks every 4.
	 */
	public static void main(String[] args)
	{
		JFrame jf = new JFrame();
		JPanel jp = new JPanel();
			jp.setBorder(BorderFactory.createEtchedBorder());
		jp.setPreferredSize(new Dimension(400,400));
		jp.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		jf.getContentPane().setLayout(new BorderLayout());
		jf.getContentPane().add(jp);
		ZoomableSlider jzs = new ZoomableSlider(JSlider.VERTICAL);
		jzs.setMajorTickSpacing(20);
		jzs.setMinorTickSpacing(4);
		jzs.setPaintTicks(true);
		jf.getContentPane().add(jzs, BorderLayout.WEST);
		ZoomableSlider jzs2 = new ZoomableSlider(JSlider.HORIZONTAL);
		jzs2.setMajorTickSpacing(20);
		jzs2.setMinorTickSpacing(4);
		jzs2.setPaintTicks(true);
		jf.getContentPane().add(jzs2, BorderLayout.SOUTH);
		jf.setSize(200,200);
		jf.setLocation(200,200);
		jf.setVisible(true);
	}
}
