/*
 * Draws a scroll bar itself: two arrow buttons at the ends under BorderLayout, and a knob painted
 * along the track between them, sized and placed from the model's value, extent and range. The
 * bar's thickness (width when vertical, height when horizontal) is fixed at 16×scaleFactor through
 * overridden getWidth and getHeight. Dragging is handled here. A press inside the knob starts a
 * drag that maps the pointer's position along the track to a value until release. paintComponent
 * records the knob position and knobFraction, and inKnob reads them, so hit-testing follows the
 * last paint.
 */
package COM.garveren.HGUI.zoom;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.JButton;
import javax.swing.JScrollBar;
import javax.swing.UIManager;

public class ZoomableScrollBar extends JScrollBar implements ZoomableComponent
{
	double scaleFactor = 1.0;
	int initialHeight = 16;
	int initialWidth = 16;
	ZoomableScrollButton back, forward;
	Color foreground;
	Color shadow;
	Color highlight;
	boolean dragging = false;
	/**
	 * Range divided by extent, so 100/10 = 10 means the knob is a tenth of the track; an extent of
	 * zero makes it infinite and the knob length zero.
	 */
	double knobFraction;
	/**
	 * Top-left of the painted knob; only the coordinate along the bar's orientation is ever set,
	 * the other stays 0.
	 */
	int knobX, knobY;

	public ZoomableScrollBar()
	{
		this(JScrollBar.VERTICAL);
	}

	public ZoomableScrollBar(int orientation)
	{
		super();
		// Assigned directly after super(), which builds a vertical bar.
		this.orientation = orientation;
		removeAll();
		setLayout(new BorderLayout(0, 0));
		back = new ZoomableScrollButton(ZoomableScrollButton.BACK);
		forward = new ZoomableScrollButton(ZoomableScrollButton.FORWARD);
		
		// Any other orientation value adds no buttons.
		if(this.orientation == JScrollBar.HORIZONTAL)
		{
			add(back, BorderLayout.WEST);
			add(forward, BorderLayout.EAST);
		}
		if(this.orientation == JScrollBar.VERTICAL)
		{
			add(back, BorderLayout.NORTH);
			add(forward, BorderLayout.SOUTH);
		}
		addComponentListener(new ResizedListener());
		// replace the default drag handling with knob dragging
		removeMouseMotionListener(getListeners(MouseMotionListener.class)[0]);
		addMouseMotionListener(new MouseMotionAdapter(){
			public void mouseDragged(MouseEvent event)
			{
				// Once dragging starts it continues even after the pointer leaves the knob.
				if(inKnob(event.getX(), event.getY()) || dragging)
				{	
					dragging = true;
					double percentage = 0.0;
					if(orientation == JScrollBar.HORIZONTAL)
						percentage = (event.getX() - back.getWidth())/((double)getBarWidth());
					else
						percentage = (event.getY() - back.getHeight())/((double)getBarHeight());
					// Centres the knob on the pointer. A vertical bar with a 16-high back button
					// and a 200 track, pointer y 116, gives 0.5. With range 0 to 100 and extent
					// 10, that is 50-5 = 45.
					int newValue = (int)(getMinimum() + (percentage*(getMaximum() - getMinimum())) - getVisibleAmount()/2);
					setValue(newValue);
					repaint();
				}
			}	
		});
		addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent event)
			{
				dragging = false;
			}
			public void mousePressed(MouseEvent event)
			{
				// A press outside the knob clears the flag, so dragging there does nothing.
				dragging = inKnob(event.getX(), event.getY());
			}
		});
		foreground = UIManager.getDefaults().getColor("ScrollBar.thumb");
		shadow = UIManager.getDefaults().getColor("ScrollBar.thumbDarkShadow");
		highlight = UIManager.getDefaults().getColor("ScrollBar.highlight");
		setScaleFactor(1.0);
	}
	private boolean inKnob(int x, int y)
	{
		if(orientation == JScrollBar.VERTICAL)
		{
			// The pointer must be within the bar's cross-axis extent, then strictly between the
			// knob's start and start plus track/knobFraction: knobY 106 with a 200 track and
			// fraction 10 accepts y 107 to 125.
			if(x<0 || x > getWidth())
				return false;
			else if(y > knobY && y < (knobY+getBarHeight()/knobFraction))
				return true;
		}
		if(orientation == JScrollBar.HORIZONTAL)
		{
			if(y<0 || y >getHeight())
				return false;
			else if(x > knobX && x < (knobX+getBarWidth()/knobFraction))
				return true;
		}
		return false;
	}		
	public void setValue(int value)
	{
		super.setValue(value);	
	}
	public void setScaleFactor(double f)
	{
		scaleFactor = f;
		// Recomputed here and at each paint from the current model.
		knobFraction = (double)(model.getMaximum()-model.getMinimum())/(double)model.getExtent();
	}
	public double getScaleFactor()
	{
		return scaleFactor;
	}
	public int getWidth()
	{
		// A vertical bar reports 16×scale as its width whatever bounds layout gave it.
		if(orientation == VERTICAL)
			return (int)(initialWidth*scaleFactor);
		return super.getWidth();
	}
	private int getBarWidth()
	{
		if(orientation == VERTICAL)
			return getWidth();
		else
			return (getWidth() - (forward.getWidth()+back.getWidth()));
	}
	public int getHeight()
	{
		if(orientation == HORIZONTAL)
			return (int)(initialHeight*scaleFactor);
		return super.getHeight();
	}
	private int getBarHeight()
	{
		if(orientation == HORIZONTAL)
			return getHeight();
		else
			return (getHeight() - (forward.getHeight()+back.getHeight()));
	}
	public Dimension getPreferredSize()
	{
		// Both dimensions are scaled; the layout stretches the bar along its axis.
		return new Dimension((int)(initialWidth*scaleFactor), (int)(initialHeight*scaleFactor));
	}
	public void paintImmediately(int x, int y, int w, int h)
	{
		// Any partial repaint request repaints the whole bar, since the border and knob span it.
		super.paintImmediately(0, 0, getWidth(), getHeight());
	}
	public void paintComponent(Graphics graphics)
	{
		int range = model.getMaximum()-model.getMinimum();
		int barValue = 0;
		int width = 0, height = 0;
		knobFraction = (double)(model.getMaximum()-model.getMinimum())/(double)model.getExtent();
		if(orientation == HORIZONTAL)
		{
			width = (int)(getBarWidth()/knobFraction);
			height = getBarHeight();

			// Knob offset = (value-min)×track/range, so value 45, track 200, range 100 gives 90.
			barValue = (int)((double)(model.getValue()-model.getMinimum())*getBarWidth()/range);
			knobX = back.getWidth()+barValue; 
		}
		if(orientation == VERTICAL)
		{
			width = getBarWidth();
			// Knob length = track/knobFraction, so 200/10 = 20.
			height = (int)(getBarHeight()/knobFraction);

			barValue = (int)((double)(model.getValue()-model.getMinimum())*getBarHeight()/range);
			knobY = back.getHeight()+barValue;
		}
		// Order matters: clear, sunken outer border, then knob fill, raised knob border and grip
		// on top.
		graphics.clearRect(0, 0, getWidth(), getHeight());
		drawBorder(graphics, 0, 0, getWidth(), getHeight()-1, true);
		graphics.setColor(foreground);
		graphics.fillRect(knobX, knobY, width, height);
		drawBorder(graphics, knobX, knobY, width, height, false);
		drawKnob(graphics, knobX, knobY, width, height);
	}
	private void drawBorder(Graphics graphics, int x, int y, int width, int height, boolean inset)
	{
		// rint(2.4×scale) clamped to 1..3: factor 1 gives 2, 0.3 gives 1, 2 gives 3.
		int thickness = Math.min(3, Math.max((int)Math.rint(2.4*scaleFactor), 1));
		// Inset puts the shadow on top and left, which reads as sunken; otherwise the colours swap
		// to look raised.
		Color c1 = inset ? shadow : highlight;
		Color c2 = inset ? highlight : shadow;
		for(int i = 0; i<thickness; i++)
		{
			graphics.setColor(c2);
			// Pass i draws the rectangle shrunk by i pixels on each side, building the border
			// inward.
			graphics.drawLine(x+width-i, y+i, x+width-i, y+height-i);	
			graphics.drawLine(x+i, y+height-i, x+width-i, y+height-i);	
			graphics.setColor(c1);
			graphics.drawLine(x+i, y+i, x+width-i, y+i);
			graphics.drawLine(x+i, y+i, x+i, y+height-i);
		}
	}
	private void drawKnob(Graphics graphics, int x, int y, int width, int height)
	{
		// The grip is a sunken square of 4×scale, centred on the knob, drawn only when the knob is
		// larger in both directions.
		int size = (int)(4*scaleFactor);
		if(height > size && width > size)
		{
			int xT = x + (width-size)/2;
			int yT = y + (height-size)/2;
			drawBorder(graphics, xT, yT, size, size, true);
		}
	}
	private class ZoomableScrollButton extends JButton
	{
		public final static int BACK = 0;
		public final static int FORWARD = 1;
		private int direction;
		/**
		 * Offsets from the button centre at factor 1: point1 spans the cross axis (-4 to 4),
		 * point2 runs along the axis with a base at -3 and tip at +3.
		 */
		private int[] point1 = new int[]{-4, 4, 0};
		private int[] point2 = new int[]{-3, -3, 3};
		
		public ZoomableScrollButton(int direction)
		{
			super();
			this.direction = direction;
			switch(direction)
			{
				case BACK :
				{
					addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent event)
						{
							// Steps the enclosing bar's value down by one unit and repaints it,
							// since the knob is drawn by the bar.
							setValue(getValue()-getUnitIncrement());
							ZoomableScrollBar.this.repaint();
						}	
					});
					break;
				}
				case FORWARD :
				{	
					addActionListener(new ActionListener(){
						public void actionPerformed(ActionEvent event)
						{
							setValue(getValue()+getUnitIncrement());
							ZoomableScrollBar.this.repaint();
						}	
					});
					break;
				}
			}
		}
		public Dimension getPreferredSize()
		{
			int width = (int)(initialWidth*scaleFactor);
			int height = (int)(initialHeight*scaleFactor);
			// Each button is 16×scale along the axis but at most half the bar, so a 20-wide
			// horizontal bar gives buttons of 10.
			if(orientation == JScrollBar.HORIZONTAL && width*2 > ZoomableScrollBar.this.getWidth())
				width = ZoomableScrollBar.this.getWidth()/2;
			if(orientation == JScrollBar.VERTICAL && height*2 > ZoomableScrollBar.this.getHeight())
				height = ZoomableScrollBar.this.getHeight()/2;
			return new Dimension(width, height);
		}
		public void paintComponent(Graphics graphics)
		{
			graphics.setColor(Color.black);
			Polygon arrow = null;
			int[] xPoints = new int[3];
			int[] yPoints = new int[3];
			double third = initialWidth/3;
			double thirdHeight = initialHeight/3;
			int centerX = getWidth()/2 ;
			int centerY = getHeight()/2;
			// Horizontal FORWARD uses point2 for x, giving a right-pointing arrow; BACK negates
			// those x offsets to point left.
			if(direction == FORWARD && orientation == HORIZONTAL)
			{
				xPoints[0] = (int)(centerX+(point2[0]*scaleFactor));
				xPoints[1] = (int)(centerX+(point2[1]*scaleFactor));
				xPoints[2] = (int)(centerX+(point2[2]*scaleFactor));

				yPoints[0] = (int)(centerY+(point1[0]*scaleFactor));
				yPoints[1] = (int)(centerY+(point1[1]*scaleFactor));
				yPoints[2] = (int)(centerY+(point1[2]*scaleFactor));
			}
			if(direction == BACK && orientation == HORIZONTAL)
			{
				xPoints[0] = (int)(centerX-(point2[0]*scaleFactor));
				xPoints[1] = (int)(centerX-(point2[1]*scaleFactor));
				xPoints[2] = (int)(centerX-(point2[2]*scaleFactor));

				yPoints[0] = (int)(centerY+(point1[0]*scaleFactor));
				yPoints[1] = (int)(centerY+(point1[1]*scaleFactor));
				yPoints[2] = (int)(centerY+(point1[2]*scaleFactor));
			}
			// Vertical arrows swap the arrays: point2 drives y, pointing down for FORWARD and up
			// for BACK, where it is negated.
			if(direction == FORWARD && orientation == VERTICAL)
			{
				xPoints[0] = (int)(centerX+(point1[0]*scaleFactor));
				xPoints[1] = (int)(centerX+(point1[1]*scaleFactor));
				xPoints[2] = (int)(centerX+(point1[2]*scaleFactor));

				yPoints[0] = (int)(centerY+(point2[0]*scaleFactor));
				yPoints[1] = (int)(centerY+(point2[1]*scaleFactor));
				yPoints[2] = (int)(centerY+(point2[2]*scaleFactor));
			}
			if(direction == BACK && orientation == VERTICAL)
			{
				xPoints[0] = (int)(centerX+(point1[0]*scaleFactor));
				xPoints[1] = (int)(centerX+(point1[1]*scaleFactor));
				xPoints[2] = (int)(centerX+ (point1[2]*scaleFactor));

				yPoints[0] = (int)(centerY-(point2[0]*scaleFactor));
				yPoints[1] = (int)(centerY-(point2[1]*scaleFactor));
				yPoints[2] = (int)(centerY-(point2[2]*scaleFactor));
			}
			arrow = new Polygon(xPoints, yPoints, 3);
			// Only a cleared background and the arrow are drawn, with no button border.
			graphics.clearRect(0, 0, getWidth(), getHeight());
			graphics.fillPolygon(arrow);	
		}
	}
	private class ResizedListener extends ComponentAdapter
	{
		/**
		 * Resizing needs no work here: sizes are recomputed at each layout and paint.
		 */
		public void componentResized(ComponentEvent event)
		{
		}
	}
}
