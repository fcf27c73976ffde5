/*
 * Lays out the tables of network nodes for printing, one horizontal slice of one table per print
 * call. The constructor picks the nodes (all, selected, or those shown in open table frames) and
 * drops instance nodes. print then walks them with a shared ListIterator, wraps each node in a
 * NodeTablePrintJob built from a NodeTableInfo, and draws a title plus one slice of that job's
 * columns. Column progress is shared through positionTracker, which maps a page index to the first
 * column that page shows; each slice stores the start column for the next page index. The done,
 * tableDone and doneOnPage fields decide when NO_SUCH_PAGE ends output, and reset rewinds the
 * iterator for another pass.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.IfExpression;
import COM.garveren.HAPI.InstanceNode;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumericDiscreteNode;
import COM.garveren.HAPI.UtilityNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * Page state lives in fields so that successive print calls, one per page index, continue where
 * the previous call stopped.
 */
public class NodeTablePage extends GarverenPrintablePage {
	
	/**
	 * Values for the constructor's source argument; any other value leaves the page with an empty
	 * node list.
	 */
	public static final int PRINT_ALL_TABLES = 0;
	public static final int PRINT_SELECTED_TABLES = 1;
	public static final int PRINT_OPEN_TABLES = 2;
	NetworkPanel networkPanel;
	LinkedList<Node> nodes;
	/**
	 * Shared cursor over nodes; print and moveToPageIndex advance it, and reset rewinds it.
	 */
	ListIterator<Node> currentNode;
	/**
	 * True once no node remains and the current job has no columns left for the page; also true
	 * from the start when the list is empty.
	 */
	boolean done;
	/**
	 * Print options from the constructor; printExpression and printTable are also read by the
	 * print jobs.
	 */
	boolean printNetName;
	boolean printDate;
	boolean printExpression;
	boolean printTable;
	/**
	 * Set by a print job once its column position reaches its column count; print then starts its
	 * end-of-output check.
	 */
	boolean tableDone;
	/**
	 * Job of the node being printed, kept across print calls so that a wide table continues on the
	 * next page.
	 */
	NodeTablePrintJob job;
	double scaleFactor;
	/**
	 * Digits used for table values; getPrecision replaces it for each node before that node's job
	 * is built, and the job constructor reads it to size cells.
	 */
	int precision = 3;
	HashMap<Integer, Integer> positionTrackerRow = new HashMap<Integer, Integer>(); // position tracker by rows for NodeTablePages
	HashMap<Integer, Integer> positionTrackerCol = new HashMap<Integer, Integer>(); // position tracker by cols for NodeTablePages
	/**
	 * Maps a page index to the first column drawn on that page; each printed slice stores the
	 * start column of page+1. It is shared by all jobs, so a new job resets the entry for the page
	 * it starts on.
	 */
	HashMap<Integer, Integer> positionTracker = new HashMap<Integer, Integer>(); // position tracker by columns
	/**
	 * -10 means not yet recorded; otherwise it holds the page index of the first print call made
	 * after output finished.
	 */
	int doneOnPage = -10;
	Node node;
	/**
	 * Height returned by the last printCenteredText call; moveToPageIndex reuses it to reserve
	 * room for the date line.
	 */
	private int textHeight = 0;

	public NodeTablePage(NetworkPanel networkPanel, int source, boolean printNetName,
			boolean printDate, boolean printExpression, boolean printTable, double scaleFactor) {
		this.networkPanel = networkPanel;
		switch (source) {
			case PRINT_ALL_TABLES:
				// The lists are copied, so removing instance nodes below leaves the panel's own
				// lists untouched.
				nodes = new LinkedList<Node>(networkPanel.nodeList);
				break;
			case PRINT_SELECTED_TABLES:
				nodes = new LinkedList<Node>(networkPanel.selectedNodes);
				break;
			case PRINT_OPEN_TABLES:
				// Each visible table frame contributes the node it shows.
				LinkedList<NodeTableFrame> openTables =
						networkPanel.projectFrame.getTablePanel().getVisibleTables();
				nodes = new LinkedList<Node>();
				for (NodeTableFrame table : openTables)
					nodes.add(table.getNode());
				break;
			default:
				nodes = new LinkedList<Node>();
				break;
		}
		
		
		//Remove instance nodes from the list
		ListIterator<Node> it = nodes.listIterator();
		// Removal happens before the cursor below is created, because changing the list afterwards
		// would invalidate that iterator.
		while (it.hasNext())
			if (it.next().getAPINode() instanceof InstanceNode)
				it.remove();
		
		
		currentNode = nodes.listIterator();
		done = nodes.size() == 0;		
		this.printDate = printDate;
		this.printNetName = printNetName;
		this.scaleFactor = scaleFactor;
		this.printExpression = printExpression;
		tableDone = false;
		this.printTable = printTable;
		node = null;
		job = null;
	}  

	@Override
	public void reset() {
		// Clears the current job so the next print or moveToPageIndex starts from the first node;
		// positionTracker and tableDone keep their values.
		node = null;
		job = null;
		currentNode = nodes.listIterator();
		done = nodes.size() == 0;
	}
	
	@Override
	public int print(Graphics graphics, PageFormat format, int doneOnPage) {
		//Temporarily disable double buffering
		RepaintManager currentManager = RepaintManager.currentManager(networkPanel);
		currentManager.setDoubleBufferingEnabled(false);
		graphics.setFont(new Font(GarverenGUIConstants.defaultFont.getName(), Font.PLAIN, 8));
		boolean fit;
		int y = 0;
		int headerHeight = 0;
		int placed;
		boolean titleDone = false;

		try {
			// The first call made after output has finished stores its page index in the field,
			// which the parameter shadows. A call for the next index ends the job: if 5 was
			// recorded, print for page 6 returns NO_SUCH_PAGE.
			if(tableDone || done) {
				if(this.doneOnPage == -10) this.doneOnPage = doneOnPage;
				if(this.doneOnPage + 1 == doneOnPage) {
					currentManager.setDoubleBufferingEnabled(true);
					return Printable.NO_SUCH_PAGE;
				}
			} 
			if (printNetName) {
				// The title is centered around a quarter of the page width, near the top of the
				// imageable area.
				textHeight = printCenteredText(graphics, networkPanel.projectFrame.getTitle(), (int) format.getWidth() / 4,
						(int) format.getImageableY() + 18, 1);
			}
			if(printDate) {
				// The date goes at the bottom of the imageable area, and four text heights are
				// reserved so that tables stop above it.
				textHeight = printCenteredText(graphics, new Date().toString(), (int) format.getWidth() / 2 - 25,
						(int) (format.getImageableHeight() + format.getImageableY()), 3);
				headerHeight = headerHeight + 4 * textHeight ;
			}
			// Moves the origin into the imageable area plus 10 points; y mirrors that offset so
			// the fit checks compare against the imageable height.
			graphics.translate((int) format.getImageableX(), (int) format.getImageableY() + 10);
			y = y + 10;
			fit = false;

			// Loops until one table slice is drawn, or until the next node's table will not fit;
			// setting fit ends the loop without drawing.
			while ((currentNode.hasNext() || (job != null && job.hasNext(doneOnPage))) && !fit) {
				// Starts the next node when there is no job yet, or when the current job has no
				// columns left for this page. On a new job's first call, hasNext seeds this page's
				// entry in positionTracker at column 0.
				if (job == null || !job.hasNext(doneOnPage)) {
					node = currentNode.next();
					precision = getPrecision(node.getAPINode());
					job = new NodeTablePrintJob(new NodeTableInfo(node), (int) format.getImageableWidth(), scaleFactor);
					titleDone = false;
				}
				// Reached when the newly built job has nothing to print on this page, for example
				// no parent list, or expression-only output past page 0. It moves one more node
				// ahead and places that node's title here.
				if((job == null || !job.hasNext(doneOnPage)) && currentNode.hasNext()) {
					node = currentNode.next();
					precision = getPrecision(node.getAPINode());
					job = new NodeTablePrintJob(new NodeTableInfo(node), (int) format.getImageableWidth(), scaleFactor);
					
					//If the title and table's not going to fit on the page
					if(job != null && job.getHeight() + y + 20 > (int) format.getImageableHeight() - headerHeight) {
						fit = true;
						titleDone = false;
					}

					else {
						titleDone = true;
						
						//Draw the title
						graphics.setColor(Color.black);
						graphics.drawString(GarverenGUIUtils.getNodeTitle(node.getAPINode()), 0, 15);
						y = y + 20;
						graphics.translate(0, 20);
					}

				}
				// Reserves room for the title drawn inside the loop below.
				if(!titleDone) y += 20;
				// Prints at most one slice and returns at once, so each page receives a single
				// table chunk, even one taller than the page.
				while (job.hasNext(doneOnPage) && !fit) {
					// The title is drawn 45 points down and the origin moves 50, so the table sits
					// under the title.
					if (job != null && !titleDone) {
						titleDone = true;
						graphics.setColor(Color.black);
						graphics.drawString(GarverenGUIUtils.getNodeTitle(node.getAPINode()), 0, 45);
						graphics.translate(0, 50);
					}
					
					// placed is the height of the slice; the extra 10 points are spacing below the
					// table.
					placed = job.printNext(graphics, doneOnPage);
					y = y + (placed + 10);
					graphics.translate(0, placed + 10);

					if (tableDone && doneOnPage != 0) {
						currentManager.setDoubleBufferingEnabled(true);
					}
					currentManager.setDoubleBufferingEnabled(true);
					return Printable.PAGE_EXISTS;
				}
			}
			
			// No slice was drawn here; done is recomputed, and the page is still reported so that
			// the caller asks again.
			if(!done) {
				done = !currentNode.hasNext() && job != null && !job.hasNext(doneOnPage);
				currentManager.setDoubleBufferingEnabled(true);
				return Printable.PAGE_EXISTS;
			}
		} 
		
		catch (Exception e) {
			// Errors are reported through GarverenGUIError, and the result then depends on the
			// done flag.
			new GarverenGUIError(e);
		}
		currentManager.setDoubleBufferingEnabled(true);
		return done ? Printable.PAGE_EXISTS : Printable.NO_SUCH_PAGE;
	}
	
	/**
	 * Replays the page layout on a 1x1 image with an empty clip, so nothing visible is drawn,
	 * counting page breaks until desiredPage is reached. It calls reset first and leaves the
	 * shared cursor, job and positionTracker advanced to the point where it stopped.
	 */
	private int moveToPageIndex(final int desiredPage, PageFormat format) {
		reset();
		BufferedImage dummyImage = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY);
		Graphics dummyGraphics = dummyImage.getGraphics();
		dummyGraphics.setClip(0, 0, 0, 0);
		boolean fit;
		int y = 0;
		int headerHeight = 0;
		int placed;
		boolean titleDone = false;
		int pageNumber = 0;

		try {
			// Reuses textHeight from an earlier print call; before any print call it is 0, so no
			// room is reserved.
			if (printDate) {
				headerHeight = headerHeight + 4 * textHeight ;
			}
			fit = false;

			while ((currentNode.hasNext() || (job != null && job.hasNext(pageNumber)))) {
				// A pending page break becomes the next page number here; reaching desiredPage
				// stops the replay with PAGE_EXISTS.
				if(fit) {
					pageNumber++;
					if(pageNumber == desiredPage) return Printable.PAGE_EXISTS;
					y += 10;
					fit = false;
				}
				if (job == null || !job.hasNext(pageNumber)) {
					node = currentNode.next();
					precision = getPrecision(node.getAPINode());
					job = new NodeTablePrintJob(new NodeTableInfo(node), (int) format.getImageableWidth(), scaleFactor);
					titleDone = false;
				}
				if(job == null || !job.hasNext(pageNumber)) {
					node = currentNode.next();
					precision = getPrecision(node.getAPINode());
					job = new NodeTablePrintJob(new NodeTableInfo(node), (int) format.getImageableWidth(), scaleFactor);
					
					//If the title and table's not going to fit on the page
					if(job != null && job.getHeight() + y + 20 > (int) format.getImageableHeight() - headerHeight) {
						fit = true;
						y = 0;
						titleDone = false;
					}

					else {
						titleDone = true;
						
						y = y + 20;
					}

				}
				if(!titleDone) y += 20;
				while (job.hasNext(pageNumber) && !fit) {
					// A table taller than the remaining height forces a page break; continue
					// rechecks the loop, which exits because fit is now set.
					if (y + job.getHeight() > (int) format.getImageableHeight() - headerHeight) {
						fit = true;
						y = 0;
						continue;
					}

					else if (job != null && !titleDone) {
						titleDone = true;
					}
					
					// Each slice updates positionTracker for pageNumber+1 the same way printing
					// does, and adds the same 10-point gap.
					placed = job.printNext(dummyGraphics, pageNumber) + 10;
					y = y + placed;

					
				}
			}
			
			if(!done) {
				done = !currentNode.hasNext() && job != null && !job.hasNext(pageNumber);
				return Printable.PAGE_EXISTS;
			}
		} 
		
		catch (Exception e) {
			new GarverenGUIError(e);
		}

		return Printable.NO_SUCH_PAGE;
	}
	
	
	/**
	 * Reads the node's table precision attribute, then the attribute on the node's home, then
	 * falls back to 6. A value that fails to parse, or any exception from the lookups, also yields
	 * 6.
	 */
	private int getPrecision(final COM.garveren.HAPI.Node node) {
		try {
			String str = node.getAttribute("HR_TablePrecision");
			if (str == null || str.trim().length() == 0)
				str = node.getHome().getAttribute("HR_Node_TablePrecision");
			if (str == null || str.trim().length() == 0)
				str = "6";
			return Integer.parseInt(str);
		} catch (Exception e) {
			return 6;
		}
	}
	
	/**
	 * Decides what one node's table shows: the CPT or the expressions, extra experience and fading
	 * rows, and how many value rows there are.
	 */
	private class NodeTableInfo {
		boolean showCPT; //If true shows CPT, if false shows expression
		boolean showExpressions;
		boolean showExperience; //If the CPT has experience, will show experience table
		boolean showFading; //If the CPT has fading, will show the fading table
		int rowCount; //number of states in discrete node, 1 for utility node
		COM.garveren.HAPI.Node node; //Normal java garveren node
		
		public NodeTableInfo(Node nn) throws ExceptionGarveren {
			node = nn.getAPINode();
			
			// When a table view is open for the node, its display choices are copied.
			if(nn.getTable() != null) {
				showCPT = true;
				showFading = nn.getTable().getTable().showFading();
				showExperience = nn.getTable().getTable().showExperience();
				showExpressions = nn.getTable().getTable().showExpressions();
			}
			
			else {
				// Without an open view, expressions are shown for discrete chance, utility and
				// function nodes that have a model; the CPT is shown otherwise.
				showFading = (node instanceof DiscreteChanceNode) ? 
						((DiscreteChanceNode) node).hasFadingTable() : false;
				showExperience = (node instanceof DiscreteChanceNode) ? 
						((DiscreteChanceNode) node).hasExperienceTable() : false;
				showExpressions = ((node instanceof DiscreteChanceNode 
				|| node instanceof UtilityNode || node instanceof FunctionNode) && node.getModel() != null);
				showCPT = !showExpressions;
			}
			
			// Row count is the number of states for a discrete CPT. A continuous node gets mean
			// and variance plus one row per continuous parent, so two such parents give 4.
			// Anything else gets 1, which includes discrete nodes shown as expressions.
			if (showCPT && node instanceof DiscreteNode)
				rowCount = ((DiscreteNode) node).getNumberOfStates();
			else if (node instanceof ContinuousChanceNode) {
				rowCount = 2; //2 rows for mean and variance
				NodeList parents = node.getParents();
				Iterator<COM.garveren.HAPI.Node> it = parents.iterator();
				while (it.hasNext())
					if (it.next() instanceof ContinuousChanceNode)
						rowCount++;
			}
			else
				rowCount = 1;
		}
		
		public boolean showExpressions() {
			return showExpressions;
		}
		
		public boolean showFading() {
			return showFading;
		}
		
		public boolean showExperience() {
			return showExperience;
		}
		
		public boolean showCPT() {
			return showCPT;
		}
		
		public int getRowCount() {
			return rowCount;
		}
		
		//Returns the label shown in front of the given row of the table
		public String getStateValue(int row) throws ExceptionGarveren {
			// Numeric discrete nodes show an interval or a number; other discrete nodes show their
			// state label.
			if (node instanceof NumericDiscreteNode) {
				NumericDiscreteNode ndn = (NumericDiscreteNode) node;
				
				//If interval nodes should be shown as intervals
				if (GarverenGUIUtils.apiNodeIsInterval(node))
					return GarverenGUIUtils.printInterval(
							GarverenGUIUtils.Interval.getInterval(ndn, row));
				else //Not interval
					return GarverenGUIUtils.printDouble(((NumericDiscreteNode) node)
							.getStateValue(row));
			} 
			
			else if (node instanceof DiscreteNode)
				return ((DiscreteNode) node).getStateLabel(row);
			
			else if (node instanceof UtilityNode)
				return GarverenGUIConstants.get("str_utility");
			
			else if (node instanceof ContinuousChanceNode) {
				// Row 0 is the mean, the last row is the variance, and each row between them names
				// a continuous parent in parent order. With rowCount 4, row 1 is the first
				// continuous parent and row 2 the second.
				if (row == 0)
					return GarverenGUIConstants.get("str_mean");
				else if (row == rowCount - 1) // variance is the last row
					return GarverenGUIConstants.get("str_variance");
				else { //Need the rows in which betas are stored
					int i = 1;
					NodeList parents = node.getParents();
					Iterator<COM.garveren.HAPI.Node> it = parents.iterator();
					while (it.hasNext()) {
						COM.garveren.HAPI.Node nxt = it.next();
						if (nxt instanceof ContinuousChanceNode) {
							if (row == i)
								return GarverenGUIUtils.getNodeTitle(nxt);
							i++;
						}
					}
				}
			}
			// Unmatched rows and other node kinds get an empty label.
			return "";
		}
		
		public COM.garveren.HAPI.Node getNode() {
			return node;
		}
	}
	
	/**
	 * Prints one node's table in horizontal slices. It holds the table values, the parent list
	 * used for the header rows and the column count; hasNext and printNext read and update
	 * positionTracker to decide which columns each page shows.
	 */
	private class NodeTablePrintJob {
		private NodeTableInfo table;
		private int paperWidth;
		private int position;
		/**
		 * CPT values; they stay null for nodes that are neither discrete, utility nor continuous.
		 */
		private double[] data;
		private double[] experienceData = null;
		private double[] fadingData = null;
		private String[] expressions;
		int columnCount = 0;
		/**
		 * Base scale, multiplied by the page's scaleFactor in the three-argument constructor.
		 */
		double scale = 0.7;
		float fontSize = 10f;
		int textCellWidth = 50;
		int cellWidth = 50;
		/**
		 * Index of the widest expression that is wider than cellWidth, or -1; it is set at the
		 * start of each printNext.
		 */
		int maxExpIndex;
		int rowHeight = 20;
		/**
		 * Gap in points between the CPT rows and the experience and fading rows.
		 */
		int cptSeparator = 2;
		/**
		 * Stays false until the first hasNext call, which resets this page's start column to 0.
		 */
		private boolean started = false;
		
		NodeList nodes;
		COM.garveren.HAPI.Node node;
		
		public NodeTablePrintJob(final NodeTableInfo nodeTable, final int paperWidth) throws ExceptionGarveren {
			this.table = nodeTable;
			// Cell width grows with precision: 3 gives 50 and 6 gives 80, and it never falls below
			// textCellWidth.
			cellWidth = (int) ((precision+2) * 10.0);
			if (cellWidth < textCellWidth)
				cellWidth = textCellWidth;
			this.paperWidth = paperWidth;
			position = 0;
			data = null;
			node = nodeTable.getNode();
			if(node == null) {
				return;
			}
			// Here nodes lists the model's other nodes, and each expression gets one column. An
			// IfExpression whose second operand is the syntax-error marker is shown through
			// extractInvalidExpression; a null expression is shown as undefined.
			if(table.showExpressions()){
				Model model = node.getModel();
				nodes = model.getNodes();
				nodes.remove(node);
				expressions = new String[model.getSize()];
				for (int i = 0; i < expressions.length; i++) {
					Expression expression = model.getExpression(i); 
					if (expression instanceof IfExpression && 
							((((IfExpression) expression).
							getOperands().get(1)).expressionToString()).equals("\"HR_Syntax_Error:\""))
						expressions[i] = ExpressionTableModel.extractInvalidExpression(expression);
					else
						expressions[i] = (expression == null? 
								GarverenGUIConstants.get("str_undefined") : GarverenGUIUtils.convertOctals(expression.expressionToString()));
				}
				columnCount = expressions.length;
			}
			// For discrete nodes the CPT replaces the parent list and column count set above. data
			// holds the states of each column together, so 24 values over 4 states give 6 columns.
			if (node instanceof DiscreteNode) {
				nodes = node.getTable().getNodes();
				nodes.remove(node);
				data = node.getTable().getData();
				//Add fading data if fading table exists
				if (node instanceof DiscreteChanceNode &&
						((DiscreteChanceNode) node).hasFadingTable()) {
					fadingData = ((DiscreteChanceNode) node).getFadingTable().getData();
				}
				
				//Add experience data if experience table exists
				if (node instanceof DiscreteChanceNode &&
						((DiscreteChanceNode) node).hasExperienceTable()) {
					experienceData = ((DiscreteChanceNode) node).getExperienceTable().getData();
				}
				
				columnCount = data.length / ((DiscreteNode) node).getNumberOfStates();
			}
			// Utility and continuous nodes get one column per table value.
			if (node instanceof UtilityNode || node instanceof ContinuousChanceNode) {
				nodes = node.getTable().getNodes();
				data = node.getTable().getData();
				columnCount = data.length;
			}
			// Continuous nodes are removed from the header list, so header rows are built only
			// from the nodes that remain.
			if (nodes != null) {
				ListIterator<COM.garveren.HAPI.Node> it = nodes.listIterator();
				while (it.hasNext()) {
					COM.garveren.HAPI.Node nd = it.next();
					if (nd instanceof ContinuousChanceNode)
						it.remove();
				}
			}
		}
		
		public NodeTablePrintJob(final NodeTableInfo table1, final int paperWidth1, final double scaleFactor) throws ExceptionGarveren {
			this(table1, paperWidth1);
			scale *= scaleFactor;
		}
		
		/**
		 * Estimated height used by the fit checks: header rows plus value rows, one row each for
		 * experience and fading, and the separator if either is shown, all times scale. Example: 2
		 * parents, 3 states, experience only, scale 0.7: (40+60+20+2)*0.7 = 85.
		 */
		public int getHeight() {
			if (nodes == null)
				return 0;
			if(table.showExpressions()) {
				return (int) ((nodes.size()+1) * rowHeight * scale);
			}
			return (int) ((nodes.size() * rowHeight + table.getRowCount() * rowHeight + 
					(table.showExperience() ? rowHeight : 0) + (table.showFading() ? rowHeight : 0) + 
					(table.showExperience() || table.showFading() ? cptSeparator : 0)) * scale);
		}
		
		public boolean hasNext(int page) {
			// A page not seen before, or the page this job starts on, begins at column 0.
			if (!started) {
				started = true;
				positionTracker.put(page, 0);
			} else
				positionTracker.putIfAbsent(page, 0);
			// Without a parent list nothing prints; expression-only output prints only on page 0.
			if (nodes == null) return false;
			if(printExpression && !(printTable) && page != 0) return false;
			return positionTracker.get(page) < columnCount;
		}
		
		public int printNext(Graphics graphics, int page) throws ExceptionGarveren {
			if (nodes == null) return 0;
			maxExpIndex = -1;
			// Measures the expressions with the page font to find the widest one that exceeds
			// cellWidth.
			if(table.showExpressions()) {
				FontMetrics fm = graphics.getFontMetrics();
				int currentLength=cellWidth;//Current max length
				for (int i = 0; i < expressions.length; i++) {
					if (fm.stringWidth(expressions[i]) > currentLength) {
						maxExpIndex = i; //Set the variable to the index of the new maximum length
						currentLength = fm.stringWidth(expressions[i]);
					}
				}
			}
			int row;
			int width = 0;
			int height = 0;
			// printStates returns the width of the label column, which becomes the x offset of the
			// data; printHeader returns the height of the parent rows, which becomes the y offset.
			if (printTable) {
				width = printStates(graphics);
				height = printHeader(graphics, width, page);
			}
			// Continuous nodes print their alpha, beta and gamma rows in place of the CPT data.
			if (node instanceof ContinuousChanceNode && printTable) {
				return printContNodeTable(graphics, width, height, page);
			}
			else if(page == 0 && table.showExpressions() && printExpression) {
				height = printExpNodeTable(graphics, width, height, page);
			}
			if(positionTracker.size() == 0)
				positionTracker.put(page, 0);
			if (printTable && data != null) {
				JPanel container = new JPanel();
				int cellWidth = (int) (this.cellWidth * scale);
				int cellHeight = (int) (rowHeight * scale);
				int rowCount = table.getRowCount();
				int endRow = 600;
				int x = 0;
				int y = 0;
				JTextField text;
				for (row = 0; row < rowCount; row++) {
					x = width;
					// Columns start at this page's tracked column and stop at the column count, or
					// when the next cell would pass paperWidth - cellWidth.
					for (y = 0; (positionTracker.get(page) + y < columnCount) && (x < paperWidth - cellWidth); y++) {
						x += cellWidth;
						// data is stored column by column with one value per row in each column,
						// so index = column * rowCount + row; with 3 rows, column 2, row 1 reads
						// data[7].
						text = new JTextField("" + GarverenGUIUtils.printDouble(data[(y + positionTracker.get(page)) * rowCount + row], precision));
						container.add(text);
						text.setSize(new Dimension(cellWidth, cellHeight));
						text.setFont(text.getFont().deriveFont((float) (fontSize * scale)));
						text.setBackground(Color.white);
						graphics.setColor(Color.black);
						graphics.setFont(text.getFont());
						SwingUtilities.paintComponent(graphics, text, container, width + y * text.getWidth(), height + row * text.getHeight(), text.getWidth(), text.getHeight());
					}
					if(positionTracker.get(page) >= columnCount)
						tableDone = true;
				}
				
				//Set x at the column offset
				x = width;
				// Experience and fading hold one value per column and are drawn below the CPT
				// rows, after the separator.
				if(table.showExperience() || table.showFading()) {
					for (y = 0; (positionTracker.get(page) + y < columnCount) && (x < paperWidth - cellWidth); y++) {
						x += cellWidth;
						if(table.showExperience()) {
							text = new JTextField("" + GarverenGUIUtils.printDouble(experienceData[y + positionTracker.get(page)]));
							text.setSize(new Dimension(cellWidth, cellHeight));
							text.setFont(text.getFont().deriveFont((float) (fontSize * scale)));
							text.setBackground(Color.white);
							graphics.setFont(text.getFont());
							SwingUtilities.paintComponent(graphics, text, container, width + y * text.getWidth(), height + cptSeparator + rowCount * text.getHeight(), text.getWidth(), text.getHeight());
						}
						if(table.showFading()) {
							text = new JTextField("" + GarverenGUIUtils.printDouble(fadingData[y + positionTracker.get(page)], precision));
							text.setSize(new Dimension(cellWidth, cellHeight));
							text.setFont(text.getFont().deriveFont((float) (fontSize * scale)));
							text.setBackground(Color.white);
							graphics.setFont(text.getFont());
							SwingUtilities.paintComponent(graphics, text, container, width + y * text.getWidth(), height + cptSeparator + (rowCount + (table.showExperience() ? 1 : 0)) * text.getHeight(), text.getWidth(), text.getHeight());
						}
					}
				}
				// The next page starts where this slice stopped; y is the number of columns drawn.
				positionTracker.put(page+1, positionTracker.get(page) + y);
				if(positionTracker.get(page+1) >= columnCount)
					tableDone = true;
				// Returned height is the header height plus one cellHeight per value, experience
				// and fading row.
				return height + (rowCount + (table.showExperience() ? 1 : 0) + (table.showFading() ? 1 : 0)) * cellHeight;
			}
			if(!printTable && !printExpression && page != 0) {
				tableDone = true;
			}
			if(data==null && page != 0) {
				tableDone = true;
			}
			// Without data cells the tracker still moves one column per page, so hasNext
			// eventually returns false on later pages.
			positionTracker.put(page+1, positionTracker.get(page) + 1);
			if(positionTracker.get(page+1) >= columnCount)
				tableDone = true;
			return height;
		}
		
		//Prints the alpha, beta and gamma values of a ContinuousChanceNode
		private int printContNodeTable(final Graphics graphics, final int width, int height, int page) throws ExceptionGarveren{
			JPanel container = new JPanel();
			int cellWidth = (int) (this.cellWidth * scale);
			int cellHeight = (int) (rowHeight * scale);
			int rowCount = table.getRowCount();
			JTextField text = new JTextField();
			int column = 0,
				x = width,
				y = 0;
			int count;
			ContinuousChanceNode currentNode = (ContinuousChanceNode) table.getNode();
			text.setFont(text.getFont().deriveFont((float) (fontSize * scale)));
			graphics.setFont(text.getFont());
			
			//Print alphas
			for (count = 0; (positionTracker.get(page) + count < columnCount) && (x < paperWidth - cellWidth); count++) {
				x += cellWidth;
				text.setText("" + currentNode.getAlpha(count + positionTracker.get(page)));
				text.setSize(new Dimension(cellWidth, cellHeight));
				text.setBackground(Color.white);
				SwingUtilities.paintComponent(graphics, text, container, width + count * text.getWidth(), height + y, text.getWidth(), text.getHeight());
			}
			
			y += cellHeight;
			
			//Print betas
			NodeList nodes = currentNode.getTable().getNodes();
			Iterator<COM.garveren.HAPI.Node> it = nodes.iterator();
			int i = 1; //row of the betas
			while (it.hasNext()) {
				COM.garveren.HAPI.Node nxt = it.next();
				// Betas follow, one row for each continuous node in the table other than this
				// node.
				if(nxt instanceof ContinuousChanceNode && nxt != currentNode) {
					x = width;
					for (count = 0; (positionTracker.get(page) + count < columnCount) && (x < paperWidth - cellWidth); count++) {
						x += cellWidth;
						text.setText("" + currentNode.getBeta((ContinuousChanceNode) nxt, count + positionTracker.get(page)));
						text.setSize(new Dimension(cellWidth, cellHeight));
						text.setBackground(Color.white);
						SwingUtilities.paintComponent(graphics, text, container, width + count * text.getWidth(), height + i * cellHeight, text.getWidth(), text.getHeight());
					}
					i++;
				}
			}
			
			x = width;
			// Moves y to the last row, rowCount-1. With rowCount 4, the gammas sit 3 cell heights
			// down, level with the variance label.
			y += (rowCount - 2) * cellHeight;
			
			//Print gammas
			for (count = 0; (positionTracker.get(page) + count < columnCount) && (x < paperWidth - cellWidth); count++) {
				x += cellWidth;
				text.setText("" + currentNode.getGamma(count + positionTracker.get(page)));
				text.setSize(new Dimension(cellWidth, cellHeight));
				text.setBackground(Color.white);
				SwingUtilities.paintComponent(graphics, text, container, width + count * text.getWidth(), height + y, text.getWidth(), text.getHeight());
			}
			// count from the gamma loop, which has the same bound as the other loops, gives the
			// next page's start column.
			positionTracker.put(page + 1, positionTracker.get(page) + count);
			if(positionTracker.get(page+1) >= columnCount)
				tableDone = true;
			if(!printTable && !printExpression && page != 0) {
				tableDone = true;
			}
			if(data==null && page != 0) {
				tableDone = true;
			}
			// The height covers all rowCount rows.
			return height + (rowCount) * cellHeight;
		}
		
		//Prints the model expressions, splitting each one into lines of at most 110 characters
		private int printExpNodeTable(final Graphics graphics, final int x, int y, int page) throws ExceptionGarveren {
			JPanel container = new JPanel();
			int cellWidth = (int) (this.cellWidth * scale);
			int cellHeight = (int) (rowHeight * scale);
			int rowCount = table.getRowCount();
			JTextField text = new JTextField();
			text.setFont(text.getFont().deriveFont((float) (fontSize * scale)));
			graphics.setFont(text.getFont());
			if(maxExpIndex >= 0)
				cellWidth = text.getFontMetrics(text.getFont()).stringWidth(expressions[maxExpIndex]);
			// Runs at least one column. Each column draws every expression of the page's current
			// job, split by the regex into 110-character pieces, each on its own line. A
			// 250-character expression gives lines of 110, 110 and 30 characters.
			for (int column = 0, row = x; (column + positionTracker.get(page) < columnCount) && (column == 0 || row < paperWidth - cellWidth); column++) {
				row += cellWidth;
				int height = cellHeight;
				for(String str : job.expressions) {
					String str1[] = str.split("(?<=\\G.{110})");
					for(String str2 : str1) {
						text.setText(str2);
						text.setSize(new Dimension(400, cellHeight));
						text.setBackground(Color.white);
						SwingUtilities.paintComponent(graphics, text, container, x + column * text.getWidth(), y, text.getWidth(), text.getHeight());
						y += height;
					}
				}
			}
			// Returns the y below the last line, which printNext uses as the height.
			return y;
		}
		
		private int printStates(final Graphics graphics) throws ExceptionGarveren {
			int row;
			// Parent names take one grey row each, so the state labels start below them at this
			// height.
			int height = (int) (nodes.size() * rowHeight * scale);
			JPanel container = new JPanel();
			// The label column is 1.5 text cells wide: 50 * 1.5 * 0.7 = 52 at the base scale.
			int cellWidth = (int) (textCellWidth * 1.5 * scale);
			int cellHeight = (int) (rowHeight * scale);
			JTextField text = new JTextField();
			Color grey = new Color(150,150,150);
			row = 0;
			text.setBackground(grey);
			text.setFont(text.getFont().deriveFont((float) (fontSize * scale)));
			graphics.setFont(text.getFont());
			Iterator<COM.garveren.HAPI.Node> it = nodes.iterator();
			while (it.hasNext()) {
				text.setText(it.next().getName());
				text.setSize(new Dimension(cellWidth, cellHeight));
				SwingUtilities.paintComponent(graphics, text, container, 0, cellHeight * row, text.getWidth(), text.getHeight());
				row++;
			}
			
			text.setBackground(new Color (190, 190, 190));
			// Expression tables get one label row in place of state labels.
			if(table.showExpressions()) {
				text.setText(GarverenGUIConstants.get("str_expression"));
				text.setSize(new Dimension(cellWidth, cellHeight));
				SwingUtilities.paintComponent(graphics, text, container, 0, height, text.getWidth(), text.getHeight());
				return cellWidth;
			}
			
			for (row = 0; row < table.getRowCount(); row++) {
				text.setText(table.getStateValue(row));
				text.setSize(new Dimension(cellWidth, cellHeight));
				SwingUtilities.paintComponent(graphics, text, container, 0, height + row * cellHeight, text.getWidth(), text.getHeight());
			}
			text.setSize(new Dimension(cellWidth, cellHeight));
			
			//Print the experience header
			if(table.showExperience()) {
				text.setText(GarverenGUIConstants.get("str_experience"));
				text.setSize(new Dimension(cellWidth, cellHeight));
				text.setBackground(Color.white);
				SwingUtilities.paintComponent(graphics, text, container, 0, height + cptSeparator + row * cellHeight, text.getWidth(), text.getHeight());
			}
			
			//Print the fading header
			if(table.showFading()) {
				text.setText(GarverenGUIConstants.get("str_fading"));
				text.setSize(new Dimension(cellWidth, cellHeight));
				text.setBackground(Color.white);
				SwingUtilities.paintComponent(graphics, text, container, 0,
						height + cptSeparator + cellHeight * (row + (table.showExperience() ? 1 : 0)),
						text.getWidth(), text.getHeight());
			}
			return cellWidth;
		}
		
		//Prints the parent nodes of the table to be printed
		private int printHeader(final Graphics graphics, final int x, int page) throws ExceptionGarveren {
			JPanel container = new JPanel();
			int[] cellWidths = getCellWidths(nodes);
			String[][] nodeLabels = getNodeLabels(nodes);
			int cellWidth = (int) (this.cellWidth * scale);
			int cellHeight = (int) (rowHeight * scale);
			JTextField text = new JTextField();
			int width = 0;
			if(positionTracker.size() == 0)
				positionTracker.put(page, 0);
			text.setBackground(new Color (190, 190, 190));
			text.setHorizontalAlignment(JTextField.CENTER);
			text.setFont(text.getFont().deriveFont((float) (fontSize * scale)));
			graphics.setFont(text.getFont());
			if(maxExpIndex >= 0)
				cellWidth = text.getFontMetrics(text.getFont()).stringWidth(expressions[maxExpIndex]);
			// Entry 0 of cellWidths is the total column count, so parent rows start at index 1 and
			// are drawn at y = (row-1) * cellHeight.
			for (int row = 1; row < cellWidths.length; row++) {
				width = x;
				// Each step jumps to this parent's next state boundary, so a state whose span
				// began on an earlier page is drawn only for its remaining columns.
				for (int column = 0; (column + positionTracker.get(page) < cellWidths[0]) && (column == 0 || width < paperWidth); column += cellWidths[row] - (positionTracker.get(page) + column) % cellWidths[row]) {
					int oldWidth = width;
					
					// Label index is the global column divided by the span, wrapped by the state
					// count. With spans [6,3,1], page start 4, row 1 and column 0: 4/3 % 2 = 1,
					// the second state, which spans 3 - 4%3 = 2 columns.
					text.setText(nodeLabels[row - 1][(column + positionTracker.get(page)) / cellWidths[row] % nodeLabels[row - 1].length]);
					// The cell width is capped by the space left on the page, rounded down to
					// whole cells.
					width += Math.min(cellWidth * (cellWidths[row] - ((positionTracker.get(page) + column) % cellWidths[row])), paperWidth - width - (paperWidth - width) % cellWidth);
					text.setSize(new Dimension(width-oldWidth, cellHeight));
					SwingUtilities.paintComponent(graphics, text, container, x + cellWidth * column, cellHeight * (row-1), text.getWidth(), text.getHeight());
				}
			}
			// Height of the parent rows, which printNext uses as the top edge of the data.
			return (int) (nodes.size() * rowHeight * scale);	
		}
		
		//Walks through the list of parent nodes and returns, for each discrete parent, the number
		//of table columns spanned by one of its states. The first entry holds the total column count.
		private int[] getCellWidths(final NodeList nodes) throws ExceptionGarveren {
			int i;
			int k = 0;
			
			Iterator<COM.garveren.HAPI.Node> it = nodes.iterator();
			while (it.hasNext()) {
				COM.garveren.HAPI.Node next = it.next();
				if (next instanceof DiscreteNode)
					k++;
			}
			
			int[] tmp = new int[k + 1];
			if (tmp.length == 0)
				return tmp;
			tmp[tmp.length - 1] = 1;
			if (tmp.length == 1)
				return tmp;
			i = tmp.length - 1;
			
			
			// Works backwards: the last discrete node's states span 1 column each, and each
			// earlier node's states span the product of the later state counts. Parents with 2 and
			// then 3 states give [6, 3, 1].
			ListIterator<COM.garveren.HAPI.Node> it2 = nodes.listIterator(nodes.size());
			while (it2.hasPrevious()) {
				COM.garveren.HAPI.Node node = it2.previous();
				if (node instanceof DiscreteNode) {
					tmp[i - 1] = tmp[i] * ((DiscreteNode) node).getNumberOfStates();
					i--;
				}
			}
			return tmp;
		}
		
		//Returns the labels for all nodes supplied in nodes in a 2-d array
		private String[][] getNodeLabels(final NodeList nodes) throws ExceptionGarveren {
			// One entry per node, in list order; non-discrete nodes keep a null entry, so indexes
			// match the nodes list.
			String[][] nodeLabels = new String[nodes.size()][];
			int i = 0;
			
			Iterator<COM.garveren.HAPI.Node> it = nodes.iterator();
			while (it.hasNext()) {
				COM.garveren.HAPI.Node nodet = it.next();
				if (nodet instanceof DiscreteNode) {
					nodeLabels[i] = new String[((DiscreteNode) nodet).getNumberOfStates()];
					
					for (int k = 0; k < nodeLabels[i].length; k++) {
						nodeLabels[i][k] = ((DiscreteNode) nodet).getStateLabel(k);
					}
				}
				i++;
			}
			return nodeLabels;
		}
	}
	
}
