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

import javax.swing.JPanel;
import javax.swing.ToolTipManager;

/**
 * Abstract panel that draws a node table as a grid of cells with a color ruler on the right. Rows
 * are node states, or one row for a utility node. Columns are table size divided by state count. A
 * cell's alpha is its absolute value divided by the maximum, drawn in the positive or negative
 * fill color. Fill components must stay in 0..1 because they go into the float Color constructor.
 * Subclasses supply getValue and shouldPaint.
 */
public abstract class ColorChart extends JPanel {
	/** The width of the color ruler */
	private static final int RULER_WIDTH = 40;
	/** Vertical offset for the ruler */
	private static final int RULER_Y_OFFSET = 5;
	/** Horizontal offset for the ruler */
	private static final int RULER_X_OFFSET = 3;
	
	/** The node represented by the chart */
	public Node guiNode = null;
	/** The base chart color */
	public Color baseColor = Color.WHITE;
	/** R comp. of positive fill color */
	public float fillColorPosR = 0;
	/** G comp. of positive fill color */
	public float fillColorPosG = 0;
	/** B comp. of positive fill color */
	public float fillColorPosB = 1;
	/** R comp. of negative fill color */
	public float fillColorNegR = 1;
	/** G comp. of negative fill color */
	public float fillColorNegG = 0;
	/** B comp. of negative fill color */
	public float fillColorNegB = 0;
	/** The color used to signal an error in the chart */
	public Color errorColor = Color.RED;
	/** Array of the respondents to click events in the chart */
	private ArrayList<ClickListener> clickListeners = new ArrayList<ClickListener>();

	/** The width of the graph */
	protected int graphWidth;
	
	/** Lower bound for the maximum value shown by the chart */
	private float forcedMaxValue = 0;
	/** Thinnest possible stroke */
	protected Stroke thinStroke = new BasicStroke(0.0f);		

	/**
	 * Constructs a new color chart.
	 * @param guiNode the node represented by the color chart
	 */
	public ColorChart(Node guiNode) {
		this.guiNode = guiNode;
		
		// A zero minimum size lets layouts shrink the chart completely.
		super.setMinimumSize(new Dimension(0, 0));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent ev) {
				try {
					// Clicks on the ruler are ignored. graphWidth comes from the last paint, so
					// before the first paint it is 0 and every click is ignored.
					if (ev.getX() < graphWidth) {
						final Node guiNode = ColorChart.this.guiNode;
						final COM.garveren.HAPI.Node apiNode = guiNode.getAPINode();
						long numStates = 1;
						if (apiNode instanceof COM.garveren.HAPI.DiscreteNode)
							numStates = ((COM.garveren.HAPI.DiscreteNode)apiNode).getNumberOfStates();
						// Column count: a table of size 12 for a node with 3 states gives 4
						// columns.
						final long opts = apiNode.getTable().getSize() / numStates;
						int domx = ev.getX(), domy = ev.getY(),
							tblx, tbly;
						// Pixel-to-cell mapping: with graphWidth 200 and 4 columns, x = 130 maps
						// to 130 * 0.02 = 2.6, truncated to column 2.
						double xmult = (double)opts / (double)graphWidth;
						double ymult = (double)numStates / 
								(double)ColorChart.this.getHeight();
						tblx = (int)(domx * xmult);
						tbly = (int)(domy * ymult);
						// Listeners receive the row (state) first and the column second.
						for (ClickListener rsp : clickListeners)
							rsp.clicked(tbly, tblx);
					}
				} catch (Exception e) {
					new GarverenGUIError(e);
				}
			}
		});
		// Registration makes Swing ask getToolTipText(MouseEvent) for per-cell tool tips.
		ToolTipManager.sharedInstance().registerComponent(this);
	}
	
	/**
	 * Adds a respondent to the list of respondents to click events in the chart.
	 * @param rsp the respondent to add
	 */
	public void addClickListener(ClickListener rsp) {
		clickListeners.add(rsp);
	}
	
	/**
	 * Called when the chart is asked to paint itself.
	 * @param gra the graphics passed by the method which originally called it
	 */
	@Override
	public void paint(Graphics gra) {
		try {		
			// Perform an inherited paint
			super.paint(gra);
			
			// Early end of paint if data is invalid
			int height = computeHeight();
			int width = height < 0 ? -1 : computeWidth();
			// computeHeight returns -1 when the node is missing, and then nothing beyond the
			// inherited paint is drawn.
			if (height < 0 || width < 0)
				return;
			
			Graphics2D g = (Graphics2D)gra;

			if (!shouldPaint()) {
				// Fill with the error color when the chart should not be painted
				g.setColor(errorColor);
				g.fillRect(0, 0, getWidth(), getHeight());
				return;
			}

			// max becomes the largest absolute cell value. neg records whether any cell is
			// negative, which splits the ruler into two halves.
			float max = 0;
			boolean neg = false;		
			
			// Compute maximum value and the presence of negative values
			for (int y = 0; y < height; y++) {
				float foo = 0;
				for (int x = 0; x < width; x++) {
					float val = getValue(x, y);
					if (Math.abs(val) > max)
						max = Math.abs(val);
					if (val < 0)
						neg = true;
				}
			}
			
			if (max < forcedMaxValue)
				max = forcedMaxValue;
			
			// Avoid a zero maximum
			if (max <= 0)
				max = 1;
			
			// This one computes the dimension of the chart ruler 
			graphWidth = getWidth() - RULER_WIDTH;		
			// Each label character beyond 3 takes 5 pixels from the graph. For example, "-12.34"
			// has 6 characters, so graphWidth = getWidth() - 40 - 15.
			String tmp = GarverenGUIUtils.printDouble(max * (neg ? -1 : 1), 2, false, true);

			// Reduce the dimension of the graph view through the size of the label
			if (tmp.length() - 3 > 0) 
				graphWidth -= (tmp.length() - 3) * 5;			

			// Do not paint everything if we have not place to paint on
			if (graphWidth > 0)
				paintChart(g, width, height, max);
			else 
				graphWidth = 0;
			
			// Now go paint the ruler
			g.setColor(getBackground());
			// Clears the ruler strip to the background so it is drawn on a blank area.
			g.fillRect(graphWidth, 0, this.getWidth() - graphWidth, getHeight());

			// Ruler "places"
			int rulerX = graphWidth + RULER_X_OFFSET, rulerY = RULER_Y_OFFSET,
				rulerWidth = 13, rulerHeight = getHeight() - 2 * RULER_Y_OFFSET;

			g.setColor(baseColor);
			g.fillRect(rulerX, rulerY, rulerWidth, rulerHeight);
			
			// Draw the ruler colors
			for (int y = 0; y < rulerHeight / (neg ? 2 : 1); y++) {
				// Color of the positive part
				g.setColor(new Color(fillColorPosR, fillColorPosG, fillColorPosB, 
												  1.0f - (float) y / (rulerHeight / (neg ? 2 : 1))));
				// The positive band fades from opaque at the top to transparent at the middle, or
				// at the bottom when there are no negatives.
				g.fillRect(rulerX, rulerY + y, rulerWidth, 1);
			}

			if (neg) for (int y = 0; y < rulerHeight / 2; y++) {
				// Color of the negative part 
				g.setColor(new Color(fillColorNegR, fillColorNegG, fillColorNegB, 
										  		  (float) y / (rulerHeight / 2)));
				// The negative band fades from transparent at the middle to nearly opaque at the
				// bottom, so the middle stands for zero.
				g.fillRect(rulerX, rulerY + y + rulerHeight / 2, rulerWidth, 1);
			}

			// Draw the surrounding rectangle
			g.setColor(Color.BLACK);
			g.drawRect(rulerX, rulerY, rulerWidth, rulerHeight - 1);
			g.setFont(new Font("Courier", Font.BOLD, 10));
			
			// Draw the value labels on the chart ruler
			for (int y = 0; y < 4; y++) {
				// Four ticks at quarter heights. Without negatives they read max, 0.75max, 0.5max
				// and 0.25max. With negatives they read max, 0.5max, 0 and -0.5max. The bottom
				// tick below reads 0 or -max.
				g.drawLine(rulerX + rulerWidth - 2, y * (rulerHeight / 4) + rulerY, rulerX + rulerWidth + 2, y * (rulerHeight / 4) + rulerY);
				String tmpS;
				if (y == 0)
					tmpS = GarverenGUIUtils.printDouble(max, 2, false, true);
				else
					tmpS = GarverenGUIUtils.printDouble(max - y * (max / (neg ? 2 : 4)), 2, false, true);
				g.drawString(tmpS, rulerX + rulerWidth + 3, y * (rulerHeight / 4) + 4 + rulerY);
			}
			
			g.drawLine(rulerX + rulerWidth - 2, rulerHeight - 1 + rulerY, rulerX + rulerWidth + 2, rulerHeight - 1 + rulerY);
			g.drawString(neg ? GarverenGUIUtils.printDouble(-max, 2, false, true) : "0", 
										rulerX + rulerWidth + 3, rulerHeight + 3 + rulerY);
		} catch (Exception e) {
			new GarverenGUIError(e);
		}
	}

	/**
	 * Sets the forced max value. The real max value will not be less than this one.
	 * @param newForcedMaxValue the new forced max value
	 */
	public void setForcedMaxValue(float newForcedMaxValue) {
		forcedMaxValue = newForcedMaxValue;
	}

	/**
	 * @return the forced max value
	 */
	public float getForcedMaxValue() {
		return forcedMaxValue;
	}

	/**
	 * @return a number which equals the height of the chart
	 */
	public int computeHeight() throws ExceptionGarveren { 
		// Any node that is not a utility node is cast to DiscreteNode, so it must be one.
		int height = -1;

		if (guiNode.getAPINode() instanceof COM.garveren.HAPI.UtilityNode) {
			COM.garveren.HAPI.UtilityNode tn = (COM.garveren.HAPI.UtilityNode)guiNode.getAPINode();
			height = 1;
			if (tn == null)
				 return -1;
		} else {
			COM.garveren.HAPI.DiscreteNode tn = (COM.garveren.HAPI.DiscreteNode)guiNode.getAPINode();
			if (tn == null)
				 return -1;
			height = tn.getNumberOfStates();
		}
		return height;
	}

	/**
	 * This computes the number of table rows to be calculated.
	 * @return a number which equals to the width of the chart
	 */
	public int computeWidth() throws ExceptionGarveren {
		final Node guiNode = this.guiNode;
		final COM.garveren.HAPI.Node apiNode = guiNode.getAPINode();
		int numStates = 1;
		if (apiNode instanceof COM.garveren.HAPI.DiscreteNode)
			numStates = ((COM.garveren.HAPI.DiscreteNode)apiNode).getNumberOfStates();
		
		// Integer division gives the number of columns, one per table configuration for a single
		// state.
		return (int)(apiNode.getTable().getSize() / numStates);		
	}

	/**
	 * Paints the chart itself.
	 * @param g the graphics object drawing the graphics
	 * @param width the width of the chart
	 * @param height the height of the chart
	 * @param max the maximum value in the chart
	 */
	public void paintChart(Graphics2D g, int width, int height, float max) {		
		// Go through all table cells and paint them, one cell per scaled unit
		g.scale((double) graphWidth / width, (double) getHeight() / height);
		g.setColor(baseColor);
		g.fillRect(0, 0, width, height);
		
		Color color;
		Color errorColor = this.errorColor;

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				float sigma = 0;
				float cellValue = getValue(x, y);
				float cellQuotient = 0;
				if (cellValue >= 0) {
					/* Positive value: shade of the positive fill color */
					cellQuotient = cellValue / max;
					// The float Color constructor rejects alpha above 1, so a value beyond max is
					// painted in errorColor instead.
					if (cellQuotient <= 1)
						color = new Color(fillColorPosR, fillColorPosG, fillColorPosB, cellQuotient);
					else
						color = errorColor;
				} else {
					/* Negative value: shade of the negative fill color */
					cellQuotient = Math.abs(cellValue / max);
					if (cellQuotient <= 1)
						color = new Color(fillColorNegR, fillColorNegG, fillColorNegB, cellQuotient);
					else
						color = errorColor;
				}

				g.setColor(color);
				g.fillRect(x, y, 1, 1);
			}
		}

		// Paint grid, if it looks good
		Stroke prev = g.getStroke();
		// A grid is drawn only when each cell is at least 2 pixels wide. For example, 100 columns
		// need graphWidth of 200 or more.
		if (canPaintGrid(width)) {
			// A zero-width BasicStroke draws the thinnest line the device allows, whatever the
			// scale.
			g.setStroke(thinStroke);

			g.setColor(Color.BLACK);
			int xprint = 0;
			for (int x = 1; x < width; x++)
				g.drawLine(xprint += 1, 0, xprint, height);
			int yprint = 0;
			for (int y = 1; y < height; y++)
				g.drawLine(0, yprint += 1, width, yprint);
			
			g.setStroke(prev);
		}
		
		// Undoes the cell scaling so the ruler is drawn afterwards in plain pixels.
		g.scale((double)width / (double)graphWidth, (double)height / (double)getHeight());
	}

	/**
	 * Returns true if the cells are wide enough to draw grid lines between them.
	 */
	private boolean canPaintGrid(int width) {
		return width * 2 <= graphWidth;
	}

	/**
	 * @return the value at the coordinates x,y. Must be 
	 * implemented in descendant classes to access arbitrary tables.
	 */
	public abstract float getValue(int x, int y);

	/**
	 * @return true, if the chart should be painted.
	 */	
	public abstract boolean shouldPaint();

	/**
	 * Returns the value under the mouse pointer as tool tip text.	
	 */
	@Override
	public String getToolTipText(MouseEvent ev) {
		// No tool tip over the ruler.
		if (ev.getX() >= graphWidth)
			return null;		
		try {
			String ret = "";
			int domx = computeWidth(), domy = computeHeight();
			double xmult = (double)domx / (double)graphWidth;
			double ymult = (double)domy / (double)getHeight();
			// Uses the same pixel-to-cell mapping as clicks: x picks the column and y the row. Any
			// exception yields the text "error".
			float value = getValue((int)(ev.getX() * xmult), (int)(ev.getY() * ymult));						
			ret += value;
			return ret;
		} catch (Exception e) {
			return "error";
		}
	}
	
	/**
	 * This interface is implemented by classes who want to respond to 
	 * click events in the color chart.
	 */
	public interface ClickListener {
		/**
		 * Will be called when a click event happens in the color chart.
		 * @param row the row in table which has been clicked on in the
		 * 	color chart
		 * @param col the column in table which has been clicked on in the 
		 * 	color chart
		 */
		public void clicked(long row, long col);
	}
}
