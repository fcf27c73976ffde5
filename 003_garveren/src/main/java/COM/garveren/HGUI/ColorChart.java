package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;

/** a panel for visualising the color chart of a given node */
public abstract class ColorChart extends JPanel
{	
	/**
	 * Subclasses supply getValue and shouldPaint. Rows are node states and columns are parent
	 * configurations, and a ruler RULER_WIDTH pixels wide is drawn to the right of the chart.
	 */
	private static final int RULER_WIDTH = 40;
	private static final int RULER_Y_OFFSET = 5;
	private static final int RULER_X_OFFSET = 3;
	
	public Node guiNode = null;
	public Color baseColor = Color.WHITE;
	/**
	 * Components are in the 0..1 range for the float Color constructor. Each cell uses these as
	 * its color, with the alpha set to the cell value divided by maxValue.
	 */
	public float fillColorPosR = 0, fillColorPosG = 0, fillColorPosB = 1;
	public float fillColorNegR = 1, fillColorNegG = 0, fillColorNegB = 0;
	public Color errorColor = Color.RED;
	
	private ArrayList<ClickListener> clickListeners = new ArrayList<ClickListener>();
	protected int graphWidth;
	
	/**
	 * Acts as a lower bound on the color scale; 0 lets the scale follow the largest absolute
	 * value.
	 */
	private float forcedMaxValue = 0.0f;
	
	protected Stroke thinStroke = new BasicStroke(0.0f);
	
	/** 
	 * adapts the given guiNode to be visualised in this color chart component.
	 *
	 * @param guiNode the guiNode to visualise in this color chart
	 * */
	public ColorChart(Node guiNode)
	{
		this.guiNode = guiNode;
		super.setMinimumSize(new Dimension(0,0));
		addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent me)
				{
					try
					{
						// Clicks on the ruler area to the right of graphWidth are ignored.
						if (me.getX() >= graphWidth) return;
						
						COM.garveren.HAPI.Node n = ColorChart.this.guiNode.getAPINode();
						
						long nrStates = 1;
						if (n instanceof COM.garveren.HAPI.DiscreteNode)
						{
							nrStates = ((COM.garveren.HAPI.DiscreteNode)n).getNumberOfStates();
						}
						// Columns equal table size over state count. For example, 12 entries with
						// 3 states give 4 columns.
						long nrCond = n.getTable().getSize() / nrStates;
						
						int x = me.getX();
						int y = me.getY();
						// Maps a pixel to a cell. With 4 columns and graphWidth 200, x=150 gives
						// col 3.
						double columnSize = ((double)nrCond) / ((double)graphWidth);
						double rowSize = ((double)nrStates) / ((double)getHeight());

						int col = (int)(((double)x) * columnSize);
						int row = (int)(((double)y) * rowSize);

						for (Iterator<ClickListener> iter = clickListeners.iterator(); iter.hasNext(); )
						{
							ClickListener cl = iter.next();
							cl.clicked(row,col);
						}
					}
					catch (Exception ex)
					{
						new GarverenGUIError(ex);
					}
				}
			}
			);
		
		// required so that tooltips are actually rendered
		ToolTipManager.sharedInstance().registerComponent(this);
	}
	
	/** register a click listener for listening to clicks on this chart */
	public void addClickListener(ClickListener cl)
	{
		clickListeners.add(cl);
	}
	
	public void paint(Graphics g)
	{
		try
		{
			super.paint(g);
			
			int notBlankNodeHeight = computeHeight();
			int notBlankNodeWidth = computeWidth();
			
			if (notBlankNodeHeight < 0 || notBlankNodeWidth < 0) 
			{ // nothing to paint
				return;
			}
			
			Graphics2D g2 = (Graphics2D)g;
			
			// When shouldPaint is false, the whole panel is filled with errorColor instead of the
			// chart.
			if (!shouldPaint())
			{
				g2.setColor(errorColor);
				g2.fillRect(0,0,getWidth(),getHeight());
				return;
			}
			
			// The scale uses the largest absolute value. Any negative value switches the ruler to
			// a split positive and negative layout.
			float maxValue = 0;
			boolean negativeNodeValues = false;
			for (int y = 0; y < notBlankNodeHeight; y++) 
			{
				float sum = 0;
				for (int x = 0; x < notBlankNodeWidth; x++) 
				{
					float a = getValue(x,y);
					if (Math.abs(a) > maxValue) maxValue = Math.abs(a);
					if (a < 0) negativeNodeValues = true;
				}
			}
			
			// Example: a forced max of 1 with a largest value of 0.3 paints 0.3 at 30% alpha
			// instead of full.
			if (maxValue < forcedMaxValue) maxValue = forcedMaxValue;
			
			if (maxValue <= 0) maxValue = 1; // special case for all entries zero
			
			graphWidth = getWidth() - RULER_WIDTH;
			
			// Also subtract extra space if numbers require more space
			int extra_chrwidth = 3;
			// Each label character beyond three takes 5 more pixels from the chart so the ruler
			// numbers fit.
			extra_chrwidth = GarverenGUIUtils.printDouble((negativeNodeValues ? -1 : 1 ) * maxValue, 2, false, true).length() - extra_chrwidth;
			if (extra_chrwidth > 0)	graphWidth -= 5*extra_chrwidth;
			
			if (graphWidth > 0)
			{
				paintChart(g2, notBlankNodeWidth, notBlankNodeHeight, maxValue);
			}
			else // no room for painting chart.
			{
				// With graphWidth 0, every click and tooltip position counts as the ruler, so both
				// are ignored.
				graphWidth = 0;
			}
			
			// clear the area right of the chart
			g2.setColor(getBackground());
			g2.fillRect(graphWidth,0,getWidth() - graphWidth,getHeight());
			
			int rulerX = graphWidth + RULER_X_OFFSET;
			int rulerY = RULER_Y_OFFSET;
			int rulerHeight = getHeight() - RULER_Y_OFFSET*2;
			int rulerWidth = 13;
			
			g2.setColor(baseColor);
			g2.fillRect(rulerX,rulerY,rulerWidth,rulerHeight);
			// draw positive range in positive color
			int posheight = rulerHeight / (negativeNodeValues ? 2 : 1);
			
			// Alpha fades from 1 at the top toward 0 at the middle, or at the bottom when there
			// are no negative values.
			for (int y = 0; y < posheight; y++)
			{
				Color c = new Color(fillColorPosR, fillColorPosG, fillColorPosB, 1.0f - ((float)(y)) / ((float)(posheight)));
				
				g2.setColor(c);
				g2.fillRect(rulerX,y+rulerY,rulerWidth,1);
			}
			if (negativeNodeValues)
			{
				// draw negative range in negative color
				int negheight = rulerHeight / 2;
				for (int y = 0; y < negheight; y++)
				{
					// The lower half gets darker toward the bottom, matching the alpha growth of
					// larger negative values.
					Color c = new Color(fillColorNegR, fillColorNegG, fillColorNegB, ((float)(y)) / ((float)(negheight)));
					
					g2.setColor(c);
					g2.fillRect(rulerX,y+rulerY + rulerHeight / 2,rulerWidth,1);
				}
			}
			
			// draw black outline
			g2.setColor(Color.BLACK);
			g2.drawRect(rulerX,rulerY,rulerWidth,rulerHeight-1);
			// draw smalllines
			g2.setFont(new Font("Courier", Font.BOLD, 10));
			// Ticks sit at 0, 1/4, 2/4 and 3/4 of the height. Labels step by max/4, or by max/2
			// when negatives exist, e.g. max, max/2, 0, -max/2.
			for (int y = 0; y < 4; y++)
			{
				g2.drawLine(rulerX+rulerWidth-2,y * (rulerHeight/4)+rulerY,rulerX+rulerWidth+2,y * (rulerHeight/4)+rulerY);
				
				String maxValueString;
				
				// the top one, which might be too close to the edge of the visible range.
				if (y == 0)
				{
					maxValueString = GarverenGUIUtils.printDouble(maxValue, 2, false, true);
				}
				else
				{
					maxValueString = GarverenGUIUtils.printDouble(maxValue - (y * (maxValue / (negativeNodeValues ? 2 : 4))), 2, false, true);
				}
				g2.drawString(maxValueString,rulerX+rulerWidth + 3,rulerY+y * (rulerHeight/4) + 4);  
			}
			
			if (negativeNodeValues)
			{
				g2.drawLine(rulerX+rulerWidth-2,rulerY+rulerHeight-1,rulerX+rulerWidth+2,rulerY+rulerHeight-1);
				String maxValueString = GarverenGUIUtils.printDouble(-maxValue, 2, false, true);
				g2.drawString(maxValueString,rulerX+rulerWidth + 3,rulerY+rulerHeight + 3);
			}
			else
			{
				g2.drawLine(rulerX+rulerWidth-2,rulerY+rulerHeight-1,rulerX+rulerWidth+2,rulerY+rulerHeight-1);
				g2.drawString("0",rulerX+rulerWidth + 3,rulerY+rulerHeight + 3);
			}
		}
		catch (Exception ex)
		{
			new GarverenGUIError(ex);
		}
	}

	public void setForcedMaxValue(float maxValue)
	{
		forcedMaxValue = maxValue;
	}

	public float getForcedMaxValue()
	{
		return forcedMaxValue;
	}

	/**
	 * Utility nodes have a single row; any other node is treated as discrete with one row per
	 * state.
	 */
	public int computeHeight() throws ExceptionGarveren 
	{
		int notBlankNodeHeight = -1;
		if (guiNode.getAPINode() instanceof COM.garveren.HAPI.UtilityNode)
		{
			COM.garveren.HAPI.UtilityNode UN = (COM.garveren.HAPI.UtilityNode)guiNode.getAPINode();
			notBlankNodeHeight = 1;
			if (UN == null) return -1;
		}
		else
		{
			COM.garveren.HAPI.DiscreteNode DN = (COM.garveren.HAPI.DiscreteNode)guiNode.getAPINode();
			notBlankNodeHeight = (int)DN.getNumberOfStates();
			if (DN == null) return -1;
		}
		return notBlankNodeHeight;
	}

	public int computeWidth() throws ExceptionGarveren 
	{
		Node n = guiNode;
		COM.garveren.HAPI.Node gn = n.getAPINode();
		long nrStates = 1;
		if (gn instanceof COM.garveren.HAPI.DiscreteNode)
		{
			nrStates = ((COM.garveren.HAPI.DiscreteNode)gn).getNumberOfStates();
		}
		return (int) (gn.getTable().getSize() / nrStates);
	}

	/** 
	 * paints the actual chart data. Note: please use this.graphWidth as graph width, 
	 * not getWidth().
	 *
	 * @param g the graphics object to draw to.
	 * @param width the number of columns to paint
	 * @param height the number of rows to paint.
	 * @param maxValue the maximum value 
	 */
	public void paintChart(Graphics2D g, int width, int height, float maxValue) 
	{
		// Scaling makes one cell one user-space unit. The reciprocal scale at the end restores the
		// caller's transform and must stay paired with this one.
		g.scale(((double)graphWidth)/((double)width),((double)getHeight()) / ((double)height));
		g.setColor(baseColor);
		g.fillRect(0,0,width,height);
		
		Color oldc = errorColor;
		for (int y = 0; y < height; y++) 
		{
			for (int x = 0; x < width; x++) 
			{
				Color c;
				float td = 0.0f;
				float value = getValue(x,y);
				
				if (value >= 0)
				{
					// Values whose magnitude exceeds maxValue are painted in errorColor.
					float val = value / maxValue;
					if (val <= 1.0f) 
					{
						c = new Color(fillColorPosR, fillColorPosG, fillColorPosB, val);
					}
					else 
					{
						c = errorColor;
					}
				}
				else
				{
					float val = Math.abs(value / maxValue); 
					if (val <= 1.0f) 
					{
						c = new Color(fillColorNegR, fillColorNegG, fillColorNegB, val);
					}
					else
					{
						c = errorColor;
					}
				}
				
				g.setColor(c);
				g.fillRect(x,y,1,1);
			}
		}
		Stroke s = g.getStroke();
		
		if (canPaintGrid(width))
		{
			// A zero-width stroke draws the thinnest line the device supports, so grid lines stay
			// one pixel despite the scale.
			g.setStroke(thinStroke);
			g.setColor(Color.BLACK);
			
			int linex = 0;
			for (int x = 1; x < width; x++) 
			{
				linex++;
				g.drawLine(linex,0,linex,height);
			} 
			
			int liney = 0;
			for (int y = 1; y < height; y++) 
			{
				liney++;
				g.drawLine(0,liney,width,liney);
				
			}
			g.setStroke(s);
		}
		g.scale(((double)width)/(double)graphWidth,((double)height) / ((double)getHeight()));
	}

	/** determines if we should paint a grid on top of the color chart. A grid is drawn if each column is at least two pixels wide */
	private boolean canPaintGrid(int width)
	{
		// Example: 10 columns need a graphWidth of at least 20 pixels.
		return width * 2 <= graphWidth;
	}
	
	public abstract float getValue(int x, int y);
	
	public abstract boolean shouldPaint();
	
	public String getToolTipText(MouseEvent me) 
	{
		// Uses the same pixel-to-cell mapping as mouse clicks; null shows no tooltip over the
		// ruler.
		if (me.getX() >= graphWidth) return null;

		try
		{
			int width = computeWidth();
			int height = computeHeight();
			
			double columnWidth = ((double)width)/((double)graphWidth);
			double columnHeight = ((double)height) / ((double)getHeight());
			
			int x = (int)(((double)me.getX()) * columnWidth);
			int y = (int)(((double)me.getY()) * columnHeight);
			
			return ""+getValue(x,y);
		}
		catch (Exception ex)
		{
			return "error";
		}
		
	}
	
	/** interface used for notifying about mouse clicks on a ColorChart. Any listener registered with ColorChart.addClickListener(ClickListener cl)
	 * will receive all mouse clicks from the color chart */
	public interface ClickListener
	{
		/** invoked on a mouse click on a colorchart. row and col indicates the row and column in table that was clicked */
		public void clicked(long row, long col);
	}
}
