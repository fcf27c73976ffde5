/*
 * Renders one or more numeric columns as a scatter or line plot into an off-screen image that a
 * label shows, and lets the user narrow the plotted cases through a right-click dialog. Callers
 * set the x, y and color columns and an optional sequence, and each change, resize or validate
 * redraws the whole image in rebuild. rebuild projects the columns onto the sequence, wraps the x
 * column to the selected row range, maps each row to pixels, and draws the axes, labels and
 * legend. The startRow and endRow fields are shared between the dialog's buttons and rebuild.
 */
package COM.garveren.DataTool.Analysis;

import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.GarverenGUIError;
import COM.garveren.HGUI.GarverenGUIEventHandler;
import COM.garveren.HGUI.PopupNetworkMenu;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DataPlot extends JPanel {

	public final static String ROW_ID = "Row Id";
	/**
	 * Together with endRow, holds the user-selected case range relative to the first plotted row;
	 * -1 in either field means no custom range, so the full sequence is drawn.
	 */
	private int startRow = -1;
	private long endRow = -1;

	private IPlotColumn cX = null;
	private List<IPlotColumn> cYCols;
	private IPlotColumn cColor = null;

	/**
	 * Case count of the whole data set, used when no sequence is set and to build the default "all
	 * data" sequence.
	 */
	private final long totalAmountOfCasesInData;

	private final Color defaultColor = new Color(0.0f, 0.5f, 0.0f, 0.5f);
	/**
	 * Half-transparent color used for a point whose value in the color column is missing.
	 */
	private final Color missingColor = new Color(0.0f, 0.0f, 1.0f, 0.5f);

	private SequenceDescription cSequence = null;

	private BufferedImage plotImage;

	private ImageIcon imageIcon;

	private boolean drawLegend = true;

	/**
	 * Per-color union of the larger point rectangles; filled in one pass after all columns are
	 * drawn and emptied again by applyFill.
	 */
	private HashMap<Color, Area> colorRectangles = new HashMap<Color, Area>();

	public IPlotColumn getcX() {
		return cX;
	}

	public void setcX(IPlotColumn cX) {
		this.cX = cX;
	}

	public List<IPlotColumn> getcYCols() {
		return cYCols;
	}

	public void setcYCols(List<IPlotColumn> cYCols) {
		this.cYCols = cYCols;
	}

	public IPlotColumn getcColor() {
		return cColor;
	}

	public void setcColor(IPlotColumn cColor) {
		this.cColor = cColor;
	}

	public SequenceDescription getcSequence() {
		return cSequence;
	}

	public void setcSequence(SequenceDescription cSequence) {
		this.cSequence = cSequence;
	}

	/**
	 * Builds the range dialog and popup menu once; the dialog's buttons write startRow and endRow
	 * and then redraw.
	 */
	public DataPlot(final long totalAmountOfCasesInData) {

		// A 1x1 grid makes the single image label fill the whole panel.
		super(new GridLayout(1, 1));

		this.imageIcon = new ImageIcon();

		add(new JLabel(this.imageIcon));

		cSequence = null;

		this.totalAmountOfCasesInData = totalAmountOfCasesInData;

		/*
		 * Add support for the popup menu for setting the range of cases to plot.
		 */
		JPanel fromTo = new JPanel(new GridLayout(3, 3));
		fromTo.add(Box.createGlue());

		JPanel range = new JPanel();

		range.add(new JLabel(
				"<html><center>Select range<br>of Cases</center></html>"));

		fromTo.add(range);
		fromTo.add(Box.createGlue());

		// Text field that drops any typed key that is not a digit; text can still arrive in other
		// ways, so Confirm still catches NumberFormatException.
		class NumericTextField extends JTextField {

			public NumericTextField() {
				addKeyListener(new KeyListener() {
					@Override
					public void keyTyped(KeyEvent e) {
						char c = e.getKeyChar();
						if (!Character.isDigit(c))
							e.consume();
					}

					@Override
					public void keyPressed(KeyEvent e) {
					}

					@Override
					public void keyReleased(KeyEvent e) {
					}
				});
			}
		}

		final NumericTextField from = new NumericTextField();
		final NumericTextField to = new NumericTextField();

		// The dialog grid fills row by row: glue, caption, glue; then from, "to", to; then the
		// three buttons.
		fromTo.add(from);
		fromTo.add(new JLabel("to", SwingConstants.CENTER));
		fromTo.add(to);

		final JDialog dialog = new JDialog();

		dialog.add(fromTo);
		dialog.setLocationRelativeTo(null);
		dialog.setModal(true);
		dialog.setResizable(false);

		JButton close = new JButton("Cancel");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
			}
		});

		// Clears the custom range so the full sequence is plotted again.
		JButton all = new JButton("Reset");
		all.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startRow = -1;
				endRow = -1;
				rebuild();
				rebuild();
				dialog.setVisible(false);
			}
		});

		JButton set = new JButton("Confirm");
		set.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Example with getLastRowToPlot() = 99: typing 10 and 50 gives startRow 10 and
					// endRow 49, so the upper bound is exclusive; a start of 150 falls back to 0,
					// and an end of 500 or below the start falls back to 99.
					startRow = Integer.parseInt(from.getText());
					if (startRow < 0 || startRow > getLastRowToPlot()) {
						startRow = 0;
					}
					endRow = Long.parseLong(to.getText()) - 1;
					if (endRow > getLastRowToPlot() || endRow < startRow) {
						endRow = getLastRowToPlot();
					}
					rebuild();
					dialog.setVisible(false);
				} catch (NumberFormatException ex) {
					// An empty or unparsable field resets to the full range and leaves the dialog
					// open.
					startRow = -1;
					endRow = -1;
					rebuild();
				}
			}
		});

		fromTo.add(close);
		fromTo.add(all);
		fromTo.add(set);
		dialog.pack();

		//when right click send "setter" dialog

		JPopupMenu popup = new JPopupMenu();
		PopupNetworkMenu.PopupItem openDialog = new PopupNetworkMenu.PopupItem();
		openDialog
				.setAction(new GarverenGUIEventHandler.DATA_PLOT_Open_Zoom_Dialog(
						"/icons/20px/",
						openDialog,
						dialog));

		popup.insert(openDialog, 0);
		popup.pack();

		this.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				;
			}

			public void mouseEntered(MouseEvent e) {
				;
			}

			public void mouseExited(MouseEvent e) {
				;
			}

			// The popup trigger is tested on both press and release because platforms differ on
			// which of the two events reports it.
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showMenu(e);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showMenu(e);
				}
			}

			private void showMenu(MouseEvent e) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		});
	}

	/**
	 * Holds parallel arrays of label values and their positions as fractions of the axis length, 0
	 * at the bottom.
	 */
	private static class AxisLabels {
		public double[] axisLabelPosition;
		public Object[] axisLabels;

		public static AxisLabels getGlobalAxisLabels(double[] lowhigh,
				int numOfLabels) {
			// Labels run from high to low. With lowhigh {0, 100} and 11 labels, index 0 is 100.0
			// at position 1.0, index 5 is 50.0 at 0.5, and index 10 is 0.0 at 0.0.
			AxisLabels l = new AxisLabels();
			l.axisLabels = new Object[numOfLabels];
			l.axisLabelPosition = new double[numOfLabels];
			for (int i = 0; i < numOfLabels; i++) {
				l.axisLabels[i] = new Double((lowhigh[1] - lowhigh[0])
						* ((numOfLabels - 1 - i) / (double) (numOfLabels - 1))
						+ lowhigh[0]);
				l.axisLabelPosition[i] = (numOfLabels - 1 - i)
						/ (double) (numOfLabels - 1);
			}
			return l;
		}
	}

	/**
	 * Returns {lowest, highest} over every non-null column; null entries are skipped, and a list
	 * with no usable column returns the starting sentinels unchanged.
	 */
	private static double[] getGlobalMinMaxPair(List<IPlotColumn> cys) {
		assert (cys != null);
		double[] ret = new double[] { Double.MAX_VALUE, -Double.MAX_VALUE };
		for (IPlotColumn c : cys) {
			if (c == null)
				continue;
			ret[0] = Math.min(ret[0], c.getLowestValue());
			ret[1] = Math.max(ret[1], c.getHighestValue());
		}
		return ret;
	}

	/**
	 * Shifts lin by the local minimum but divides by the global span; with lin 30, localmin 20 and
	 * a global range of 0..100, the result is 0.1.
	 */
	public static double getGlobalScalar(double lin, double localmin,
			double globalmin, double globalmax) {
		return (lin - localmin) / (globalmax - globalmin);
	}

	/**
	 * Maps lin into the local range as a fraction; lin 30 in 20..60 gives 0.25.
	 */
	public static double getGlobalTranslate(double lin, double localmin,
			double localmax) {
		return (lin - localmin) / (localmax - localmin);
	}

	public void setDrawLegend(boolean t) {
		this.drawLegend = t;
	}

	public boolean getDrawLegend() {
		return this.drawLegend;
	}

	/**
	 * The given list of columns will have their color forced on a n'th basis
	 * (color index n modulo 64, plus one).
	 */
	public void populateFixedYColors(List<IPlotColumn> cys) {
		// Color indices cycle through 1..64, so the 65th column gets index 1 again.
		int ci = 0;
		for (IPlotColumn c : cys) {
			c.setColor(AnalysisPanel.getColorFromIndex((ci++ % 64) + 1));
			assert (c.getColor() != null) : "c.color is set after";
		}
	}

	/**
	 * Each layout validation redraws the plot image at the current panel size.
	 */
	public void validate() {
		super.validate();
		rebuild();
	}

	/**
	 * Must run before the first setColumn with index 1, because cYCols stays null until this
	 * method or setcYCols creates it.
	 */
	public void initializeYCols() {
		if (this.cYCols == null)
			this.cYCols = new ArrayList<IPlotColumn>();
		else
			this.cYCols.clear();
	}

	public void setColumn(IPlotColumn c, int index) {
		assert (index >= 0) : "do not rebuild with index < 0";
		// Index 0 sets x, index 1 appends a y column, and index 2 sets the color column; any other
		// index returns without redrawing.
		switch (index) {
		case 0:
			cX = c;
			break;
		case 1:
			assert (c != null);
			cYCols.add(c);
			break;
		case 2:
			cColor = c;
			break;
		default:
			return;
		}
		rebuild(); // should only rebuild after clear, set, add
		validate();
		repaint();
	}

	protected void setSequence(SequenceDescription seq) {
		// A null sequence is replaced by one spanning every case, from 0 to
		// totalAmountOfCasesInData - 1.
		if (seq == null) {
			seq = new SequenceDescription("all data", 0,
					totalAmountOfCasesInData - 1);
		}
		cSequence = seq;
		rebuild();
		validate();
		repaint();
	}

	/**
	 * The argument is not read; the call only redraws.
	 */
	protected void setXMax(int xMax) {
		rebuild();
		validate();
		repaint();
	}

	private int getFirstRowToPlot() {
		return (cSequence == null) ? 0 : (int) cSequence.first;
	}

	/**
	 * With a sequence, this returns its length minus one, a count relative to the sequence start
	 * rather than an absolute row.
	 */
	private long getLastRowToPlot() {
		return (cSequence == null) ? this.totalAmountOfCasesInData - 1
				: (cSequence.length() - 1);
	}

	private int getRelativeSequenceIndex(int index) {
		return index;
	}

	/**
	 * Fills a int column with values of the dataitem column numeric-index,
	 * with one entry per row of the data set.
	 */
	public static int[] getColumn(DataSet dataSet, int columnNumber)
			throws ExceptionGarveren {
		// Each cell is parsed with Integer.valueOf, so a non-numeric item throws
		// NumberFormatException; the row count is cast to int to size the array.
		long N = dataSet.getNumberOfRows();
		int[] col = new int[(int) N];
		for (int row = 0; row < N; row++) {
			col[row] = Integer.valueOf(dataSet.getDataItem(row, columnNumber));
		}
		return col;
	}

	private void rebuild() {
		/*
		 * If the x column is a row id column and a sequence is set, the columns
		 * are projected onto that sequence. The x column is then restricted to
		 * the selected range of rows.
		 */

		Dimension thisSize = getSize();

		// These locals shadow the fields so that the projected and wrapped columns are used for
		// this drawing only, and the configured columns stay unchanged.
		IPlotColumn cX = this.cX;
		List<IPlotColumn> cYCols = this.cYCols;

		if (cYCols != null && this.cX != null && cX.isRowId()
				&& cSequence != null) {
			try {
				/*
				 * Project the columns onto the selected sequence.
				 */
				cX = this.cX.getSequenceProjection(this.cSequence);
				cYCols = new ArrayList<IPlotColumn>();
				for (IPlotColumn c : this.cYCols) {
					cYCols.add(c.getSequenceProjection(this.cSequence));
				}
			} catch (ExceptionGarveren e) {
				d.log("ExceptionGarveren when cloning Column!");
				d.log(e.getMessage());
				throw new RuntimeException(e);
			}
		}
		// Without a projection the rows of the selected sequence start at its first row.
		int first = (this.cX != null && !this.cX.isRowId()) ? getFirstRowToPlot() : 0;

		/**
		 * Setup a new column X, which just has to take care of remapping the x
		 * axis, so we need to do this here!
		 */
		if (startRow != -1 && endRow != -1 && this.cX != null) {
			try {
				// The range is written into the column before wrapping; the wrapper then covers
				// absolute rows first + startRow through first + endRow.
				if (cX instanceof PrehashedColumn)
					((PrehashedColumn) cX).customStart = startRow;

				cX = new PrehashedColumn((PrehashedColumn)cX, first + startRow, first + (int) endRow);
			} catch (ExceptionGarveren e) {
				new GarverenGUIError(e);
			}
		} else if (this.cX != null) {
			// Clearing customStart marks the column as no longer restricted to a user range.
			if (cX instanceof PrehashedColumn)
				((PrehashedColumn)cX).customStart = -1;

			//Wrap the column into a new column covering the entire column.
			try {
				cX = new PrehashedColumn((PrehashedColumn)cX, first, first + (int) getLastRowToPlot());
			} catch (ExceptionGarveren e) {
				new GarverenGUIError(e);
			}
		}

		int xborder = 50;
		int yborder = 50;

		// Each border is 50 pixels, so a panel 100 pixels or less in either dimension has no plot
		// area; the return then keeps the previous image.
		int plotWidth = thisSize.width - 2 * xborder;
		int plotHeight = thisSize.height - 2 * yborder;

		// Do not go below a certain limit
		if (plotWidth <= 0 || plotHeight <= 0) {
			return;
		}

		/*
		 * Actual redraw here.
		 */

		plotImage = new BufferedImage(thisSize.width, thisSize.height,
				BufferedImage.TYPE_INT_RGB);
		// The new image is placed in the icon before drawing, so the label shows whatever is
		// painted onto it.
		imageIcon.setImage(plotImage);
		Graphics2D g = plotImage.createGraphics();

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, thisSize.width, thisSize.height);
		// The white fill color and the default stroke are saved so they can be restored after the
		// columns change them.
		Color currColor = g.getColor();
		Stroke currStroke = g.getStroke();

		if (cYCols != null && cYCols.size() > 0) {
			double[] globalMinMax = getGlobalMinMaxPair(cYCols);
			for (IPlotColumn c : cYCols) {
				Color col = c.getColor();
				assert (col != null);

				int oldy = 0, oldx = 0;
				// i walks absolute rows of the y column, while ri counts from 0 over the wrapped x
				// column. With first 10, startRow 5 and endRow 20, i runs 15..30 and ri runs
				// 0..15.
				int start = first;
				if (startRow != -1)
					start += startRow;
				int ri = 0;
				long end = first + getLastRowToPlot();
				if (endRow != -1)
					end = first + endRow;

				double m = c.getLowestValue();
				double M = c.getHighestValue();

				double globalDiff = globalMinMax[1] - globalMinMax[0];
				// A zero global span is replaced by 1.0 so that columns with equal values still
				// get finite positions.
				globalDiff = (globalDiff == 0.0) ? 1.0 : globalDiff;
				assert (globalDiff != 0.0) : "Division by zero";

				// Places each column within the shared vertical scale. With global range 0..100, a
				// column spanning 20..60 and a plot point of 0.5, the expression gives 0.2 + 0.5 *
				// 0.4 = 0.4, which is 120 pixels for a 300-pixel plot height.
				double globalScalar = (M - m) / globalDiff;
				double globalTranslate = (m - globalMinMax[0]) / globalDiff;

				// The arrays are indexed by the absolute row i, so they are sized to end + 1.
				int[] ptx = new int[(int) end + 1];
				int[] pty = new int[(int) end + 1];

				for (int i = start; i <= end; i++) {

					int py = -1, px = -1;
					int pxw = 1, pyw = 1;

					/**
					 * Column based Y
					 */
					if (c != null && !c.isMissing(i)) {
						py = (int) (plotHeight * (globalTranslate + c
										.getPlotPoint(i)
										* globalScalar));
						if (c.isInterval() || c.isLabelled()) {
							// Interval and labelled columns draw bars whose height is the point
							// width scaled to the plot, at least 2 pixels.
							pyw = (int) (plotHeight * c.getPlotPointWidth(i));
							if (pyw < 2) {
								pyw = 2;
							}
						}
					}

					if (cX != null && !cX.isMissing(ri)) {
						int relativeIndex = getRelativeSequenceIndex(ri);
						px = (int) (plotWidth * (cX
								.getPlotPoint(relativeIndex)));
						if (cX.isInterval() || cX.isLabelled()) {
							pxw = (int) (plotWidth * cX
									.getPlotPointWidth(relativeIndex));
							if (pxw < 2) {
								pxw = 2;
							}
						}
					}

					if (px == -1) {
						// missing values are placed outside the plot area
						px = plotWidth + xborder / 2;
					}

					if (py == -1) {
						// missing values are placed outside the plot area
						py = plotHeight + yborder / 2;
					}

					// It can be overridden by a colorColumn
					Color color = col;

					// The color column applies only when exactly one y column is plotted. A value
					// at fraction f of the maximum plot point gives red f, green 1 - f and no
					// blue, so 0.25 gives red 0.25 and green 0.75 at half alpha.
					if (cColor != null && cYCols.size() == 1) {
						if (cColor.isMissing(i)) {
							color = missingColor;
						} else {
							float lColor = (float) (cColor.getPlotPoint(i) / cColor
									.getMaxPlotPoint());
							float rColor = 1.0f * lColor + 0.0f
									* (1 - lColor);
							float gColor = 0.0f * lColor + 1.0f
									* (1 - lColor);
							float bColor = 0.0f * lColor + 0.0f
									* (1 - lColor);
							color = new Color(rColor, gColor, bColor, 0.5f);
						}
					}

					int ax = px + xborder;
					// The y axis is flipped so that larger values are higher. It uses pyw before
					// the clamp below: height 400, py 120 and pyw 1 give ay = 229.
					int ay = thisSize.height - (py + yborder + pyw);

					if (pxw < 3) {
						pxw = 3;
					}

					if (pyw < 3) {
						pyw = 3;
					}

					// Rectangles larger than 3 pixels in both directions are merged by color and
					// filled later; smaller ones are painted at once and may be joined by lines.
					if (pyw > 3 && pxw > 3) {
						// larger rectangles are merged per color and filled afterwards
						addFillRect(ax, ay, pxw, pyw, color);
					} else {
						g.setColor(color);
						g.fillRect(ax, ay, pxw, pyw);

						// Do not draw lines if it is disabled
						if (getRelativeSequenceIndex(i) > 0 && cX != null
								&& c != null && cX.doConnectDots()
								&& ri > 0 && !c.isMissing(i) && !cX.isMissing(ri)
								&& !c.isMissing(i - 1) && !cX.isMissing(ri - 1)) {
							ptx[i] = ax;
							pty[i] = ay;
							Stroke tmpStroke = g.getStroke();
							Stroke lineStroke = c.getStroke();
							if (lineStroke != null)
								g.setStroke(lineStroke);
							g.draw(new Line2D.Double(ax, ay, oldx, oldy));
							g.setStroke(tmpStroke);
						}
					}
					// The previous position is updated for every row, including rows drawn as
					// merged rectangles or missing values.
					oldx = ax;
					oldy = ay;

					ri++;
				}

			}

			// The merged rectangles are filled after all columns, so they cover any small points
			// and lines beneath them.
			applyFill(g);
			g.setColor(currColor);
			g.setStroke(currStroke);

			/**
			 * Draw axes!
			 *
			 */
			g.setColor(Color.BLACK);
			// The x axis runs along the bottom border and the y axis along the left border.
			g.drawLine(xborder, thisSize.height - yborder, xborder + plotWidth,
					thisSize.height - yborder);
			g.drawLine(xborder, thisSize.height - yborder - plotHeight, xborder,
					thisSize.height - yborder);

			Shape tmpClip = g.getClip();

			// Eleven labels split the shared y range into tenths.
			AxisLabels lh = AxisLabels.getGlobalAxisLabels(globalMinMax, 11);

			/**
			 * Draw Y-axis labels
			 */
			if (cYCols != null && cYCols.size() > 0) {
				for (int i = 0; i < lh.axisLabels.length; i++) {
					Object o = lh.axisLabels[i];
					double offset = lh.axisLabelPosition[i];
					String s = null;
					if (o instanceof Double) {
						double d = ((Double) o).doubleValue();
						// Values equal to AnalysisPanel.INFINITY, or true infinities, print as
						// "inf" and "-inf".
						if (d == AnalysisPanel.INFINITY
								|| d == Double.POSITIVE_INFINITY) {
							s = "inf";
						} else if (d == -AnalysisPanel.INFINITY
								|| d == Double.NEGATIVE_INFINITY) {
							s = "-inf";
						} else {
							s = o.toString();
						}
					} else if (o instanceof String) {
						s = (String) o;
					}
					int px = 0;
					int py = thisSize.height - yborder - (int) (plotHeight * offset);
					// The clip keeps each label inside the left border, and the clip is restored
					// before the 5-pixel tick is drawn.
					g.setClip(px, py - yborder + 5, xborder - 5, yborder);
					g.setColor(Color.BLACK);
					g.drawString(s, px, py + 5);
					g.setClip(tmpClip);
					g.drawLine(xborder, py, xborder + 5, py);
				}
			}

			/**
			 * Draw X-axis labels
			 */
			double denominator = 1.0;
			if (cX != null) {
				for (int i = 0; i < cX.getAxisLabels().length; i++) {
					Object o = cX.getAxisLabels()[i];
					double offset = cX.getAxisLabelPositions()[i];

					// Every x label position is divided by the first label's position. With a
					// first position of 0.25, a position of 0.5 becomes 2.0 times plotWidth.
					if (i == 0)
						denominator = cX.getAxisLabelPositions()[i];
					String s = null;
					if (o instanceof Double) {
						double d = ((Double) o).doubleValue();
						if (d == AnalysisPanel.INFINITY
								|| d == Double.POSITIVE_INFINITY) {
							s = "inf";
						} else if (d == -AnalysisPanel.INFINITY
								|| d == Double.NEGATIVE_INFINITY) {
							s = "-inf";
						} else {
							s = o.toString();
						}
					} else if (o instanceof Integer) {
						s = o.toString();
					} else if (o instanceof String) {
						s = (String) o;
					}
					assert (s != null) : "s has a value";
					int px = xborder + (int) (plotWidth * (offset / denominator));
					int py = thisSize.height - yborder;
					if (px >= 0) {
						g.setColor(Color.BLACK);
						AffineTransform aft = g.getTransform();
						// Each x label is rotated by 1 radian around a point just below its tick,
						// and the saved transform is restored afterwards.
						g.translate(px - 5, py + 10);
						g.rotate(1);
						g.drawString(s, 0, 0);
						g.setTransform(aft);
						g.drawLine(px, thisSize.height - yborder, px, thisSize.height - yborder - 5);
					}
				}
			}

			if(drawLegend) {
			Legend legend = new Legend(cYCols,
					g.getFontMetrics(),
					2, 6);
			// The legend's right edge sits 5 pixels from the image edge, and its first baseline is
			// 20 pixels from the top.
			legend.draw(g, thisSize.width - legend.getXSize() - 5, 20);
			}
		}
		g.dispose();
	}

	/**
	 * Lays out one row per y column, each with a short line sample in the column's color and
	 * stroke followed by the column's name.
	 */
	static class Legend {

		private int linespacing;
		private int sidespacing;
		private int xsize;
		private int ysize;
		private int lineheight;

		private FontMetrics fontmetrics;
		private List<IPlotColumn> columns;

		private static final int COLOR_SZ = 5;

		public Legend(List<IPlotColumn> cols, FontMetrics fm, int linespacing,
				int sidespacing) {
			columns = cols;
			fontmetrics = fm;
			this.linespacing = linespacing;
			this.sidespacing = sidespacing;
			int[] xy = resolveSize(columns, fontmetrics, this.linespacing,
					this.sidespacing);
			xsize = xy[0];
			ysize = xy[1];
			lineheight = fontmetrics.getHeight();
		}

		public static int[] resolveSize(List<IPlotColumn> cols,
				FontMetrics fontmetrics, int linespacing, int sidespacing) {
			int[] xy = new int[2];
			int x = 0;
			for (IPlotColumn c : cols) {
				x = Math.max(x, fontmetrics.stringWidth(c.getName()));
			}
			// Width is the widest name plus COLOR_SZ and two side spacings; height is one font
			// line plus the line spacing for each column.
			xy[0] = x + COLOR_SZ + 2 * sidespacing;
			xy[1] = cols.size() * (fontmetrics.getHeight() + linespacing);
			return xy;
		}

		public int getXSize() {
			return xsize;
		}

		public int getYSize() {
			return ysize;
		}

		public void draw(Graphics2D g, int x, int y) {
			int i = 0;
			Color col = g.getColor();
			Stroke str = g.getStroke();
			for (IPlotColumn c : columns) {
				Color currCol = g.getColor();
				Stroke currStroke = c.getStroke();

				g.setColor(c.getColor());

				if (currStroke != null)
					g.setStroke(currStroke);

				int inset = 15;
				// The sample line is 15 pixels long, ends at x, and is raised about half a row
				// above the text baseline.
				int drawY = y + (i * (lineheight + linespacing))
						- ((lineheight + linespacing) / 2) + 4;

				g.drawLine(x - inset, drawY, x - inset + 15, drawY);
				g.setColor(currCol);
				g.setStroke(str);

				g.drawString(c.getName(), x + COLOR_SZ, y + (i++)
						* (lineheight + linespacing));
			}
			// The color and stroke that were in effect on entry are restored.
			g.setColor(col);
			g.setStroke(str);
		}
	}

	private void addFillRect(int px, int py, int pxw, int pyw, Color color) {
		Rectangle rect = new Rectangle(px, py, pxw, pyw);

		Area a = colorRectangles.get(color);

		// The first rectangle of a color starts that color's Area; adding the same rectangle again
		// leaves the union unchanged.
		if (a == null) {
			a = new Area(rect);
			colorRectangles.put(color, a);
		}

		Area newrect = new Area(rect);

		a.add(newrect);
	}

	private void applyFill(Graphics2D g) {
		// HashMap iteration order is unspecified, so where areas of different colors overlap, the
		// color on top can vary.
		for (Map.Entry<Color, Area> entry : colorRectangles.entrySet()) {
			Color c = entry.getKey();
			Area a = entry.getValue();

			g.setColor(c);
			g.fill(a);
		}

		// Clearing the map ensures the next rebuild does not repaint rectangles from this drawing.
		colorRectangles.clear();
	}

}
