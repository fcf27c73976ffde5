/*
 * Splits a node's table into strips that fit the paper width and paints each strip onto a Graphics
 * with Swing components. The constructor reads the node and its header nodes, then stores either
 * the table data or one expression string per model configuration. columnCount is the total number
 * of columns, and position is how many have been printed. Each printNext call paints the label
 * column, the parent header rows and as many columns as fit before paperWidth, then advances
 * position; hasNext reports whether columns remain. Continuous chance nodes and expression mode
 * use their own painters.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.IfExpression;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.UtilityNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** 
 * This class is a printing job for the table pane. It prints 
 * a piece of the table which fits on a width of paper.
 */

public class NodeTablePrintJob {
	
	/** The Node Table thats is being printed */
    private NodeTable table;
    /** The width not to exceed when printing */
    private int paperWidth;
    /** The position in the table not printed */
    private int position;
    /** The table data, including parent data */
    private double[] data;
    /** The included experience table data */
    private double[] experienceData = null;
    /** The included fading table data */
    private double[] fadingData = null;
    /** The expressions used instead of probabilities */
    private String[] expressions;
    /** The number of columns of data */
    int columnCount = 0;
    /** The effective print width of a cell is cellWidht * scale */
    double scale = .7;
    /** The font size used when printing */
    float fontSize = 10;
    /** The width of the cell containing state labels */
    int textCellWidth = 50;
    /** The width of the probability text cell */
    int cellWidth = 50;
    /** The index of the widest expression */
    int maxExpIndex;
    /** The height of the cells */
    int rowHeight = 16;
    /** The gap separating probability part and experience/fading part */
    int cptSeparator = 2;
    /** The parents of the node */
    NodeList nodes;
    /** The node of the table */
    Node node;
    
	/**
	 * Creates a new print job
	 * @param table      The table to print
	 * @param paperWidth The width not to exceed when printing
	 */	
    public NodeTablePrintJob(NodeTable table, int paperWidth) throws ExceptionGarveren {
        this.table      = table;
        this.paperWidth = paperWidth;
        this.position   = 0;
        this.data       = null;
        node = table.getNode();
        // Seven pixels per character, for the digits plus two more characters; the default
        // precision 6 gives 56, and the width is never below textCellWidth (50).
        cellWidth = (getPrecision(node) + 2) * 7;
        if (cellWidth < textCellWidth) cellWidth = textCellWidth;
        // In expression mode the header nodes are every model node except this one, and
        // columnCount is the model size, one expression per configuration.
        if (table.showExpressions()) {
            Model model = node.getModel();
            nodes       = model.getNodes();
            nodes.remove(node);
            expressions = new String[model.getSize()];
            for (int i=0; i<expressions.length; i++) {
                Expression exp = model.getExpression(i);
                // A null expression fails the instanceof test and so falls through to the
                // undefined branch. Expressions whose second operand prints as the quoted
                // syntax-error marker are shown through extractInvalidExpression instead of their
                // raw text.
                if ((exp instanceof IfExpression) && 
                		(((IfExpression)exp).getOperands().get(1).expressionToString()).equals("\"HR_Syntax_Error:\"")) {
					expressions[i] = ExpressionTableModel.extractInvalidExpression(exp);
                } else if (exp==null) {
                    expressions[i] = GarverenGUIConstants.get("str_undefined");
                } else {
                    expressions[i] = GarverenGUIUtils.convertOctals(exp.expressionToString());
                }
            }
            columnCount = expressions.length;
        } else {
            if (node instanceof DiscreteNode) {
                nodes          = node.getTable().getNodes();
                nodes.remove(node);
                // Data is stored column by column, each parent configuration holding one value per
                // state, as printNext reads it with data[column * rows + row].
                data           = node.getTable().getData();
                if (node instanceof DiscreteChanceNode && ((DiscreteChanceNode)node).hasFadingTable()) fadingData = ((DiscreteChanceNode)node).getFadingTable().getData();
                if (node instanceof DiscreteChanceNode && ((DiscreteChanceNode)node).hasExperienceTable()) experienceData = ((DiscreteChanceNode)node).getExperienceTable().getData();
                // For example, 12 values over 3 states give 4 columns.
                columnCount    = data.length / ((DiscreteNode)node).getNumberOfStates();
            } 
            // Here every stored value is a column of its own.
            if (node instanceof UtilityNode || node instanceof ContinuousChanceNode) {
                nodes          = node.getTable().getNodes();
                data           = node.getTable().getData();
                columnCount    = data.length;
            }
            // Only discrete nodes stay as header rows; continuous parents are printed by
            // printContNodeTable as beta rows instead.
            for (ListIterator it = nodes.listIterator(); it.hasNext();) {
                if (it.next() instanceof ContinuousChanceNode) it.remove();
            }
        }
    }

	/**
	 * Creates a new print job
	 * @param table      The table to print
	 * @param paperWidth The width not to exceed when printing
	 * @param scale      A value specifying how the cells are scaled when printing
	 */	
    public NodeTablePrintJob(NodeTable table, int paperWidth, double scale) throws ExceptionGarveren {
        // The delegated constructor does all the setup, so only the default scale of .7 is
        // replaced.
        this(table, paperWidth);
        this.scale = scale;
    }

    /**
     * Looks in the node's own attribute first, then the default on its home, then falls back to 6.
     * Any exception, such as non-numeric text, also yields 6.
     */
    private int getPrecision(Node node) {
    	try {
	    	String precStr = node.getAttribute("HR_TablePrecision");
	    	if (precStr == null || precStr.trim().length() == 0) {
	    		precStr = node.getHome().getAttribute("HR_Node_TablePrecision");
	    	}
	    	if (precStr == null || precStr.trim().length() == 0) {
		    	precStr = "6";
			}
	    	return Integer.parseInt(precStr);
    	} catch (Exception expt) {
    		return 6;
    	}
    }

	/**
	 * Gives the expected height of the table
	 * @return The expected height of the table
	 */	

	public int getHeight() {
		if (table.showExpressions()) {
			// Example: 3 header nodes at rowHeight 16 and scale .7 give (int)(4 * 16 * .7) = 44.
			return (int) ((nodes.size() + 1) * rowHeight * scale);                          // Nodes and Expression
		} 
		// Example: 2 parents, 3 states and experience only give (32 + 48 + 16 + 2) * .7 = 68.6,
		// truncated to 68.
		return (int) (                                                                      // All states 
			(nodes.size() * rowHeight + 
			 table.getStateTable().getRowCount() * rowHeight + 
			 (table.showExperience() ? rowHeight : 0 ) + 
			 (table.showFading()     ? rowHeight : 0 ) + 
			 (table.showExperience() || table.showFading() ? cptSeparator : 0)
			) * scale);
	}

	/**
	 * Tells if another piece of the table must be printed 
	 * @return True if another page must be printed
	 */	

    public boolean hasNext() {
        return position < columnCount;
    }

	/**
	 * Prints the kth+1 piece of the table on paper
	 * @param g The graphics to print on
	 * @return The Y-coordinate below the printed piece
	 */	

    public int printNext(Graphics g) throws ExceptionGarveren {
    	// Stays -1 unless some expression is wider than cellWidth. In that case printHeader and
    	// printExpNodeTable size every cell to the widest expression.
    	maxExpIndex = -1;
        if (table.showExpressions()) { // find the max exp width
            FontMetrics fm = g.getFontMetrics();
            int w = cellWidth;
            for (int i=0; i<expressions.length; i++) {
            	if (fm.stringWidth(expressions[i]) > w) {
            		w = fm.stringWidth(expressions[i]);
            		maxExpIndex = i;
            	}
            }
        }
        // printStates returns the width of the label column, which is where the data starts.
        // printHeader returns the y below the parent rows.
        int x = printStates(g);
        int y = printHeader(g,x);
        if (node instanceof ContinuousChanceNode) {
        	return printContNodeTable(g, x, y);
        } else if (table.showExpressions()) { 
        	return printExpNodeTable(g,  x, y);
        } 
        JPanel panel   = new JPanel();
        int     cw = (int)(cellWidth * scale);
        int     ch = (int)(rowHeight * scale);
        int     rc = table.getStateTable().getRowCount(); // row count
        int j = 0;
        for (int i=0; i<rc; i++) {
            int cx = x;
            // cx is the right edge so far, and a column is started only while a whole cell still
            // fits. Example: x 52, cw 39, paperWidth 300; cx runs 52, 91, 130, 169, 208, 247, and
            // then 286 fails, so 6 columns are drawn. Every row runs over the same range.
            for (j=0; position + j < columnCount && cx<paperWidth - cw; j++) {
                cx += cw;
                // Uses the on-screen table's Double renderer, so the printed cells match its look.
                Component comp = table.getCPT().getDefaultRenderer(Double.class).
                	getTableCellRendererComponent(
						table.getCPT(), "" + data[(j + position) * rc + i], false, false, i, j);
                ((JComponent)comp).setBorder(BorderFactory.createLineBorder(Color.gray));
                comp.setSize(new Dimension(cw,ch));
                comp.setFont(comp.getFont().deriveFont((float)(fontSize * scale)));
                SwingUtilities.paintComponent(g, comp, panel, x + j * comp.getWidth(), y + i * comp.getHeight(), comp.getWidth(), comp.getHeight());
            }
        }
        int cx = x;
        // Experience and fading values sit below the state rows after a cptSeparator gap, one
        // value per column, with fading below experience when both are shown.
        if (table.showExperience() || table.showFading()) {
            for (j=0; position + j < columnCount && cx<paperWidth - cw; j++) {
				cx += cw;
                if (table.showExperience()) {
                	JTextField comp = new JTextField("" + experienceData[j + position]);
                	comp.setSize(new Dimension(cw,ch));
                	comp.setFont(comp.getFont().deriveFont((float)(fontSize * scale)));
                	SwingUtilities.paintComponent(g, comp, panel, x + j * comp.getWidth(), y + cptSeparator + (rc)*comp.getHeight(), comp.getWidth(), comp.getHeight());
                }
                if (table.showFading()) {
                	JTextField comp = new JTextField("" + fadingData[j + position]);
                	comp.setSize(new Dimension(cw,ch));
                	comp.setFont(comp.getFont().deriveFont((float)(fontSize * scale)));
                	SwingUtilities.paintComponent(g, comp, panel, x + j * comp.getWidth(), y + cptSeparator + (rc + (table.showExperience() ? 1 : 0))*comp.getHeight(), comp.getWidth(), comp.getHeight());
                }
            }
        }
        // j from the last loop equals the number of columns painted in this strip.
        position += j;
        return y + (rc + (table.showExperience() ? 1 : 0) + (table.showFading() ? 1 : 0))*ch;
    }


    /**
     * Row 0 holds alpha, row 1 holds gamma, and each continuous parent gets its own beta row after
     * that; every row uses the same column bounds.
     */
    private int printContNodeTable(Graphics g, int x, int y) throws ExceptionGarveren {

        JPanel panel   = new JPanel();
        int     cw = (int)(cellWidth * scale);
        int     ch = (int)(rowHeight * scale);
        int     rc = table.getStateTable().getRowCount(); // row count

        JTextField comp = new JTextField();
        int j = 0;
        ContinuousChanceNode node = (ContinuousChanceNode)table.getNode();

        int cx = x;
        comp.setFont(comp.getFont().deriveFont((float)(fontSize * scale)));
        for (j=0; position + j < columnCount && cx<paperWidth - cw; j++) {
            cx += cw;
            comp.setText(node.getAlpha(j + position)+"");
            comp.setSize(new Dimension(cw,ch));
            SwingUtilities.paintComponent(g, comp, panel, x + j * comp.getWidth(), y + 0*comp.getHeight(), comp.getWidth(), comp.getHeight());
        }

        cx = x;
        for (j=0; position + j < columnCount && cx<paperWidth - cw; j++) {
            cx += cw;
            comp.setText(node.getGamma(j + position)+"");
            comp.setSize(new Dimension(cw,ch));
            SwingUtilities.paintComponent(g, comp, panel, x + j * comp.getWidth(), y + 1*comp.getHeight(), comp.getWidth(), comp.getHeight());
        }

        int row = 2;
        // Reads the table's node list again, because the stored header list has had its continuous
        // nodes removed.
        for (Node curNode : node.getTable().getNodes()) {
            if (curNode instanceof ContinuousChanceNode && curNode != node) {
                cx = x;
                for (j=0; position + j < columnCount && cx<paperWidth - cw; j++) {
                    cx += cw;
                    comp.setText("" + node.getBeta((ContinuousChanceNode)curNode, j + position));
                    comp.setSize(new Dimension(cw,ch));
					SwingUtilities.paintComponent(g, comp, panel, x + j * comp.getWidth(), y + row*comp.getHeight(), comp.getWidth(), comp.getHeight());
                }
                row++;
            }
        }

        position += j;
        return y + rc*ch;
    }

    /**
     * Every expression cell gets the same width: the widest expression measured in the scaled
     * font, or else cellWidth * scale.
     */
    private int printExpNodeTable(Graphics g, int x, int y) throws ExceptionGarveren {
    	
        JPanel panel   = new JPanel();
        int     cw = (int)(cellWidth * scale);
        int     ch = (int)(rowHeight * scale);
        int     rc = table.getStateTable().getRowCount(); // row count

        JTextField comp = new JTextField();
        int j = 0;
        comp.setFont(comp.getFont().deriveFont((float)(fontSize * scale)));
        if (maxExpIndex >= 0) {
        	cw = comp.getFontMetrics(comp.getFont()).stringWidth(expressions[maxExpIndex]);
        }
        int cx = x;
        // The j == 0 case paints at least one expression even when it is wider than the paper, so
        // position always moves while columns remain.
        for (j=0; position + j < columnCount && (j == 0 || cx<paperWidth - cw); j++) {
            cx += cw;
            comp.setText(expressions[j + position]);
            comp.setSize(new Dimension(cw,ch));
            SwingUtilities.paintComponent(g, comp, panel, x + j * comp.getWidth(), y, comp.getWidth(), comp.getHeight());
        }
        position += j;
        // Returns the full expected table height, not just the y below this row.
        return getHeight();
    }

    /**
     * Draws the left label column, 1.5 times textCellWidth scaled. Header node names are stacked
     * from the top on dark grey, then state labels, then the experience and fading captions.
     * Returns the column's width.
     */
    private int printStates(Graphics g) throws ExceptionGarveren {
    	
        int     y  = (int) (nodes.size() * rowHeight * scale);
        JPanel  p  = new JPanel();
        int     cw = (int)(textCellWidth * 1.5 * scale );
        int     ch = (int)(rowHeight * scale);
        JTextField comp = new JTextField();
        Color     dark_grey = new Color(150, 150, 150);
        int j = 0;
        comp.setBackground(dark_grey);
        comp.setFont(comp.getFont().deriveFont((float)(fontSize * scale)));
        for (Node n: nodes) {
        	comp.setText(n.getName());
        	comp.setSize(new Dimension(cw,ch));
        	SwingUtilities.paintComponent(g, comp, p, 0, j*ch, comp.getWidth(), comp.getHeight());
        	j++;
        }
		comp.setBackground(new Color(190, 190, 190));
        if (table.showExpressions()) {
        	comp.setText(GarverenGUIConstants.get("str_expression"));
        	comp.setSize(new Dimension(cw,ch));
        	SwingUtilities.paintComponent(g, comp, p, 0, y, comp.getWidth(), comp.getHeight());
        	return cw;
        }
        // The state labels come from the first column of the on-screen state table.
        for (j=0; j < table.getStateTable().getRowCount(); j++) {
        	comp.setText(table.getStateTable().getValueAt(j,0).toString());
        	comp.setSize(new Dimension(cw,ch));
        	SwingUtilities.paintComponent(g, comp, p, 0, y + j*ch, comp.getWidth(), comp.getHeight());
        }
        // After the loop, j equals the row count, so the captions land below the last state row.
        comp.setSize(new Dimension(cw,ch));
        if (table.showExperience()) {
        	comp.setText(GarverenGUIConstants.get("str_experience"));
        	comp.setSize(new Dimension(cw,ch));
        	SwingUtilities.paintComponent(g, comp, p, 0, y + cptSeparator + j*ch, comp.getWidth(), comp.getHeight());
        }
        if (table.showFading()) {
        	comp.setText(GarverenGUIConstants.get("str_fading"));
        	comp.setSize(new Dimension(cw,ch));
        	SwingUtilities.paintComponent(g, comp, p, 0, y + cptSeparator + j*ch + (table.showExperience() ? ch : 0), comp.getWidth(), comp.getHeight());
        }
        return cw;
    }


    /**
     * Draws one row per header node, where each label spans a block of columns. With parents A of
     * 2 states and B of 3, getCellWidths gives {6, 3, 1}, so each A label spans 3 columns and each
     * B label spans 1.
     */
    private int printHeader(Graphics g, int x) throws ExceptionGarveren {

        JPanel p    = new JPanel();

        int[]         cellWidths  = getCellWidths(nodes);
        String[][]    names       = getNodeLabels(nodes);

        int         cw      = (int)(cellWidth * scale);
        int         ch      = (int)(rowHeight * scale);

        JTextField comp = new JTextField();
        int j = 0;
        comp.setBackground(new Color(190, 190, 190));
        comp.setHorizontalAlignment(JTextField.CENTER);
        comp.setFont(comp.getFont().deriveFont((float)(fontSize * scale)));
        if (maxExpIndex >= 0) {
        	cw = comp.getFontMetrics(comp.getFont()).stringWidth(expressions[maxExpIndex]);
        }
        for (int i=1; i<cellWidths.length; i++) {
            int cx = x;
            // At least one header cell is always drawn. After that, cells are added while a whole
            // cell still fits before paperWidth, as for the data columns.
            for (j=0; (j+position < cellWidths[0]) && (j == 0 || cx<paperWidth - cw); ) {
                // The label is (column / span) mod states; column 4 in A's row gives 4 / 3 = 1,
                // the second label.
                comp.setText(names[i-1][((j+position)/cellWidths[i])%names[i-1].length]);
                // How many columns of this label remain from here on; at column 4 with span 3 that
                // is 3 - 1 = 2.
                int w = cellWidths[i] - (j+position) % cellWidths[i];
                // Integer division to obtain evenly distributed borders
                w = Math.max(cw,Math.min(cw*w,paperWidth-cx-(paperWidth-cx)%cw));
                cx += w;
                comp.setSize(new Dimension(w,ch));
                SwingUtilities.paintComponent(g, comp, p, x + j * cw, (i-1)*ch, comp.getWidth(), comp.getHeight());
                // Jumps j to the first column of the next label.
                j += cellWidths[i] - (j+position) % cellWidths[i];
            }
        }
        return (int) (nodes.size() * rowHeight * scale);
    }

    /**
     * Gives result[k] as the product of the state counts of the discrete nodes after the k-th one.
     * The last entry is 1, and the first is the total number of configurations. With no discrete
     * nodes the result is {1}.
     */
    private int[] getCellWidths(NodeList nodes) throws ExceptionGarveren {
        int         c       = 0;
        for (Node n:nodes) {
			if (n instanceof DiscreteNode) c++;
		}
        int[]         result  = new int[c+1];
        if(result.length==0) return result;
        result[result.length-1] = 1;
        if(result.length==1) return result;

        // Walks the list from its end, skipping non-discrete nodes, so each entry multiplies the
        // one to its right.
        for (int i = result.length-1, j=nodes.size(); i>0; j--) {
            Node n = nodes.get(j-1);
            if (!(n instanceof DiscreteNode)) continue;
            else {
                result[i-1] = result[i]*((DiscreteNode)n).getNumberOfStates();
                i--;
            }
        }
        return result;
    }


    /**
     * Holds one array of state labels per list position; positions holding non-discrete nodes stay
     * null. j advances together with i.
     */
    private String[][] getNodeLabels(NodeList c) throws ExceptionGarveren {
        String[][]      result = new String[c.size()][];
        for (int i=0, j=0; i<result.length; i++) {
			Node n = c.get(i);
			if (n instanceof DiscreteNode) {
				DiscreteNode nc =(DiscreteNode)n;
				result[j] = new String[nc.getNumberOfStates()];
				for (int k=0; k<result[j].length; k++)
					result[j][k] = nc.getStateLabel(k);
			}
			j++;
		}
        return result;
    }

}
