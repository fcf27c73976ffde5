/*
 * Draws a heat map of a parent–child probability table, where each cell's colour opacity shows the
 * value for one parent state (column) and one child state (row). Values come either from a float
 * matrix or from a Table looked up by the two nodes' states. computeStateWidths sizes each column
 * and row in proportion to the state's interval for IntervalDCNode nodes, and gives one unit per
 * state otherwise. paintChart and getToolTipText both call it, so drawing and hit-testing share
 * the same layout, which the Graphics2D scales to the chart's pixel size while painting.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Random;

/**
 * This is a specialized \link{Chart} that renders CPTs with interval states.
 */

public class IntervalChart extends ColorChart
{

	/**
	 * Values indexed [parent state][child state]; when this is non-null getValue reads it instead
	 * of myTable, and each constructor fills only one of the two sources.
	 */
	private float [][] myData = null;
	private Table myTable = null;

	/**
	 * Parent states form the columns and child states the rows; both are read on every paint and
	 * tooltip call.
	 */
	COM.garveren.HAPI.DiscreteNode parent;
	COM.garveren.HAPI.DiscreteNode child;

	public IntervalChart(	COM.garveren.HAPI.DiscreteNode child,
						COM.garveren.HAPI.DiscreteNode parent,
						float [][] myData)
	{
		super(null);
		this.myData = myData;
		this.parent = parent;
		this.child = child;
		// Drops every mouse listener present after the ColorChart constructor, so none of its
		// mouse handling applies to this chart.
		MouseListener[] myListeners = this.getMouseListeners();
		for (int i=0; i<myListeners.length; i++)
		{
			this.removeMouseListener(myListeners[i]);
		}
	}

	public IntervalChart(	COM.garveren.HAPI.DiscreteNode child,
						COM.garveren.HAPI.DiscreteNode parent,
						Table myTable)
	{
		super(null);
		this.myTable = myTable;
		this.parent = parent;
		this.child = child;
		MouseListener[] myListeners = this.getMouseListeners();
		for (int i=0; i<myListeners.length; i++)
		{
			this.removeMouseListener(myListeners[i]);
		}
	}

	/**
	 * Returns the value for one cell, or 0 after reporting through GarverenGUIError if anything in
	 * the lookup throws, such as an array index out of range.
	 */
	public float getValue(int parent_state, int child_state)
	{
		try
		{
			if (myData!=null)
			{
				return myData[parent_state][child_state];
			}
			else
			{
				// The table may span more nodes than these two; every other node gets -1 in the
				// index array passed to getIndex, whose result selects the entry read by
				// getDataItem.
				NodeList hapiNodes = myTable.getNodes();

				int [] index = new int [hapiNodes.size()];

				// iterate over the nodes and set the corresponding to the current value
				for (int i = 0; i < hapiNodes.size(); i++)
				{
					COM.garveren.HAPI.Node curNode = hapiNodes.get(i);
					// Nodes are matched by reference, so the table must hold the same node objects
					// passed to the constructor.
					if (curNode==child)
					{
						index[i] = child_state;
					}
					else if (curNode==parent)
					{
						index[i] = parent_state;
					}
					else
					{
						index[i] = -1;
					}
				}

				return (float) myTable.getDataItem(myTable.getIndex(index));
			}
		}
		catch (Exception e)
		{
			GarverenGUIError error = new GarverenGUIError(e);
			return 0.0f;
		}
	}

	public int computeHeight() throws ExceptionGarveren
	{
		return child.getNumberOfStates();
	}

	public int computeWidth() throws ExceptionGarveren
	{
		return parent.getNumberOfStates();
	}

	public boolean shouldPaint()
	{
		return true;
	}

	public void paintChart(Graphics2D g, int rows, int columns, float maxp)
	{
		try
		{
			int xpos, ypos;

			int fullWidth = 0;
			int [] parentStates = new int [parent.getNumberOfStates()];
			fullWidth = computeStateWidths(parent, parentStates);


			int fullHeight = 0;
			int [] childStates = new int [child.getNumberOfStates()];
			fullHeight = computeStateWidths(child,childStates);

			// Maps layout units to pixels, with fullWidth units across graphWidth and fullHeight
			// units down the component, so every later coordinate in this method is in layout
			// units.
			g.scale((double) graphWidth/fullWidth, (double) getHeight()/fullHeight);

			g.setColor(baseColor);
			g.fillRect(0,0, fullWidth, fullHeight);

			Color fillColor = errorColor;
			Color thisColor = null;


			xpos = 0;
			ypos = 0;
			for (int row = 0; row < columns; row++)
			{
				for (int col = 0; col < rows; col++)
				{
					Random ran = new Random();
					float value = getValue(col, row);

					if (value >= 0)
					{
						// Opacity is the value's share of maxp: 0.3 with maxp 0.6 gives alpha 0.5,
						// while anything above maxp gets errorColor instead of an out-of-range
						// alpha.
						float valueScaled = (value/maxp);
						if (valueScaled <= 1.0)
						{
							thisColor = new Color(fillColorPosR, fillColorPosG,
												fillColorPosB,valueScaled);
						}
						else
						{
							thisColor = errorColor;
						}
					}
					else
					{
						// Negative values use the negative fill colour with the magnitude as
						// alpha, e.g. -0.15 with maxp 0.6 gives alpha 0.25.
						float valueScaled = Math.abs(value/maxp);
						if (valueScaled <= 1.0)
						{
							thisColor = new Color(fillColorNegR, fillColorNegG,
											fillColorNegB, valueScaled);
						}
						else
						{
							thisColor = errorColor;
						}

					}


					g.setColor(thisColor);

					// Cell sizes come from the precomputed state widths, so xpos and ypos advance
					// by each state's size rather than a fixed step.
					g.fillRect(xpos, ypos, parentStates[col], childStates[row]);
					xpos += parentStates[col];
				}
				ypos += childStates[row];
				xpos = 0;
			}

			// Save stroke and set thin stroke for the grid
			Stroke currentStroke = g.getStroke();
			g.setStroke(thinStroke);
			// draw grid lines
			g.setColor(Color.BLACK);
			// After the cell loop ypos holds the total painted height, used as the length of each
			// vertical line; the vertical loop in turn leaves xpos at the full width used by the
			// horizontal lines.
			xpos = 0;
			for (int itr : parentStates)
			{
				xpos += itr;
				g.drawLine(xpos, 0, xpos, ypos);
			}

			ypos = 0;
			for (int itr : childStates)
			{
				ypos += itr;
				g.drawLine(0, ypos, xpos, ypos);
			}
			// restore original stroke
			g.setStroke(currentStroke);

			// Applies the inverse of the earlier scale so the Graphics2D leaves this method with
			// its previous pixel scaling.
			g.scale((double) fullWidth/graphWidth, (double) fullHeight/getHeight());
		}
		catch (ExceptionGarveren e)
		{
			// A library error while reading state counts or values is reported, and the chart
			// stays as far as it was drawn.
			GarverenGUIError error = new GarverenGUIError(e);
		}
	}


	/* Compute the number of pixels required to present each state.
	 * The state widths is put into the passed array.
	 * @return The fullWidth of the node
	 */
	private int computeStateWidths(COM.garveren.HAPI.DiscreteNode node, int [] stateWidths) throws ExceptionGarveren
	{
		// check if the node is a discrete node with interval states
		if (node instanceof IntervalDCNode)
		{
			IntervalDCNode intNode = (IntervalDCNode) node;
			boolean firstInf = false;
			boolean lastInf = false;


			// Skips leading boundaries equal to minus infinity, so first ends as the lowest finite
			// boundary and firstInf marks the first state as open-ended.
			double first = intNode.getStateValue(0);
			for (int i = 0; i < intNode.getNumberOfStates(); i++)
			{
				first = intNode.getStateValue(i);
				if (first != -NetworkModel.INFINITY())
				{
					break;
				}
				firstInf = true;
			}
			// An interval node has one more boundary than states, so index getNumberOfStates() is
			// the top of the last state; if it is plus infinity, the last finite boundary is used
			// instead and lastInf is set.
			double last = intNode.getStateValue(intNode.getNumberOfStates());
			if (last == NetworkModel.INFINITY())
			{
				lastInf = true;
				last = intNode.getStateValue(intNode.getNumberOfStates() - 1);
			}

			double fullInterval = last - first;

			// A zero span between the finite boundaries falls back to one unit per state.
			if (fullInterval == 0)
			{
				for (int i=0; i<node.getNumberOfStates(); i++)
				{
					stateWidths[i] = 1;
				}
				return node.getNumberOfStates();
			}
			// Calculate the multiplum that ensures that every interval
			// is at least 1 pixel wide.

			int multVal = 1;
			// Doubles multVal until the scaled span reaches the state count: a span of 3 with 4
			// states gives multVal 2, since 3 < 4 and then 6 ≥ 4.
			while (fullInterval * multVal < intNode.getNumberOfStates()) { multVal += multVal;}

			int fullWidth = 0;

			//Calculate the maximum multiplied interval
			double maxMultInterval = 0;
			int startIndex = 0;
			if (firstInf)
			{
				startIndex = 1;
			}
			int endIndex = intNode.getNumberOfStates();
			if (lastInf)
			{
				endIndex--;
			}
			// Only finite states are measured here; startIndex and endIndex leave out the
			// open-ended first and last states.
			for (int i = startIndex; i < endIndex; i++)
			{
				maxMultInterval = Math.max(
										multVal * (intNode.getStateValue(i+1) - intNode.getStateValue(i)),
										maxMultInterval);
			}

			double fixedWidth = maxMultInterval * 2;

			// Determine the minimum possible width of each state
			for (int i = startIndex; i<endIndex; i++)
			{
				stateWidths[i] = (int) (multVal * (intNode.getStateValue(i+1) - intNode.getStateValue(i)));
				fullWidth += stateWidths[i];
			}

			// Infinite end states get a fixed width of twice the widest interval

			if (firstInf)
			{
				// Example: boundaries -inf, 0, 1, 3, +inf give multVal 2, finite widths 2 and 4,
				// fixedWidth 8, so the widths are 8, 2, 4, 8 and the method returns 22.
				stateWidths[0] = (int) fixedWidth;
				fullWidth += (int) fixedWidth;
			}
			if (lastInf)
			{
				stateWidths[intNode.getNumberOfStates()-1] = (int) fixedWidth;
				fullWidth += (int) fixedWidth;
			}

			return fullWidth;
		}
		else //regular nodes
		{
			// Non-interval nodes give one unit per state, so all their columns or rows are equal.
			for (int i = 0; i < node.getNumberOfStates(); i++)
			{
				stateWidths[i] = 1;
			}
			return node.getNumberOfStates();
		}
	}

	public String getToolTipText(MouseEvent e)
	{
		// Points right of graphWidth lie outside the cell area and get no tooltip.
		if (e.getX() >= graphWidth)
		{
			return null;
		}

		try
		{
			int fullWidth = 0;
			int [] parentStates = new int [parent.getNumberOfStates()];
			fullWidth = computeStateWidths(parent, parentStates);

			int fullHeight = 0;
			int [] childStates = new int [child.getNumberOfStates()];
			fullHeight = computeStateWidths(child,childStates);

			// These factors undo paintChart's scaling to turn the mouse position into layout
			// units: with fullWidth 22 and graphWidth 220, pixel x 105 maps to 10.
			double factorWidth = (double) fullWidth / (double) graphWidth;
			double factorHeight = (double) fullHeight / (double) getHeight();

			int xpos = (int) ((double) e.getX() * factorWidth);
			int ypos = (int) ((double) e.getY() * factorHeight);
			int x = 0;
			int y = 0;
			int pXup = 0;
			int cYup = 0;
			// Sums column widths until reaching the one that contains xpos, counting the columns
			// passed in x; with widths 8, 2, 4, 8, position 10 lies in [10, 14), so x is 2.
			for (int val : parentStates)
			{
				if (xpos >= pXup && xpos < (pXup + val)) break;
				pXup += val;
				x++;
			}
			for (int val : childStates)
			{
				if (ypos >= cYup && ypos < (cYup + val)) break;
				cYup += val;
				y++;
			}

			return "[" + GarverenGUIUtils.getNodeStateLabel(parent, x) + ", " +
						GarverenGUIUtils.getNodeStateLabel(child, y) + "] = " + getValue(x,y);
		}
		catch (Exception ex)
		{
			// Any failure while building the layout or labels yields the text error instead of an
			// exception.
			return "error";
		}
	}

}
