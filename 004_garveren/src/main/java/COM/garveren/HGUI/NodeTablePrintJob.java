/*
 * Prints a node's table onto pages one column block at a time, drawing Swing components straight
 * into a Graphics. The constructor gathers the header nodes and either the table's numbers or, in
 * expression mode, the model's expression strings, and sets columnCount. A caller calls printNext
 * while hasNext is true. Each call draws the left label column (printStates), the header spans
 * (printHeader) and then as many value columns as fit in paperWidth, moving position forward.
 * getHeight gives the page height in the same scaled units.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.IfExpression;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NodeList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Iterator;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class NodeTablePrintJob {
    /**
     * Source of the node, the display flags (expressions, experience, fading) and the state table
     * whose rows become the printed rows.
     */
    private NodeTable     table;
    private int           paperWidth;
    /**
     * Index of the first column not yet printed; every printNext call starts here and moves it
     * past the columns it drew.
     */
    private int           position;
    /**
     * Table values in column-major order: the rows of one parent configuration are stored next to
     * each other, so a cell is read at column*rowCount + row.
     */
    private double []     data;
    private double []     experienceData = null;
    private double []     fadingData     = null;
    private String []     expressions;
    
    /**
     * Number of printable columns: configurations for a discrete node, table entries for utility
     * or continuous nodes, or expressions in expression mode.
     */
    int                   columnCount    = 0;
    
    /**
     * Multiplies every width, height and font size; cellWidth 56 at 0.7 gives 39-pixel cells.
     */
    double                scale          = 0.7;
    
    float                 fontSize       = 10.0f;
    
    int                   textCellWidth  = 50;
    int                   cellWidth      = 50;
    /**
     * Index of the widest expression that is wider than cellWidth, or -1 when none is; printNext
     * sets it before printHeader and printExpNodeTable read it.
     */
    int                   maxExpIndex;

    int                   rowHeight      = 16;

    /**
     * Pixel gap left above the experience and fading rows.
     */
    int                   cptSeparator   = 2;
    
    /**
     * Nodes that get one header row each; the printed node and continuous chance nodes are taken
     * out of it before printing.
     */
    NodeList              nodes;
    COM.garveren.HAPI.Node node;
    
    /**
     * Constructs a NodeTablePrintJob that can print the table given
     * by <code>table</code>.
     * 
     * @param table      The table to print.
     * @param paperWidth The width of the paper to print to.
     */
    public NodeTablePrintJob(NodeTable table, int paperWidth) throws ExceptionGarveren {
        this.table 	   = table;
        this.paperWidth    = paperWidth;
        this.position      = 0;
        this.data          = null;
        
        // Every later branch depends on the concrete type of this node.
        node = table.getNode();
        
        // Wide enough for the digits at the table's precision plus two more characters, at 7
        // pixels each; precision 6 gives 7*8 = 56 pixels.
        cellWidth = (int) (7.0 * ((int) (getPrecision(node)) + 2));
       
        // Precision 3 would give 35 pixels, so it is raised to the 50-pixel minimum.
        if (cellWidth < textCellWidth) cellWidth = textCellWidth;
        
        if(!table.showExpressions()) {
            
            if(node instanceof COM.garveren.HAPI.DiscreteNode) {
                nodes = node.getTable().getNodes();
                // The printed node is in its own table's node list but must not become a header
                // row.
                nodes.remove(node);
                data  = node.getTable().getData();
                
                if(node instanceof COM.garveren.HAPI.DiscreteChanceNode && 
                        ((COM.garveren.HAPI.DiscreteChanceNode)node).hasFadingTable()) {
                    fadingData = ((COM.garveren.HAPI.DiscreteChanceNode)node).getFadingTable().getData();
                }
                if(node instanceof COM.garveren.HAPI.DiscreteChanceNode && 
                        ((COM.garveren.HAPI.DiscreteChanceNode)node).hasExperienceTable()) {
                    experienceData = ((COM.garveren.HAPI.DiscreteChanceNode)node).getExperienceTable().getData();
                }
                
                // Each column is one parent configuration and holds one value per state; 12 values
                // for a 3-state node give 4 columns.
                columnCount = data.length/((COM.garveren.HAPI.DiscreteNode)node).getNumberOfStates();
            } 

            if(node instanceof COM.garveren.HAPI.UtilityNode ||
               node instanceof COM.garveren.HAPI.ContinuousChanceNode )  {
                
                nodes = node.getTable().getNodes();
                data  = node.getTable().getData();
                // Every entry of a utility or continuous table is printed as a column of its own.
                columnCount = data.length;
            }
            
            // Continuous chance nodes have no states to span columns with, so they are dropped
            // from the header rows; for a continuous node this also removes the node itself.
            ListIterator nodesIter = nodes.listIterator();
            while(nodesIter.hasNext()) {
                if(nodesIter.next() instanceof COM.garveren.HAPI.ContinuousChanceNode)
                    nodesIter.remove();
            }
        } else {
            
            // Expression mode uses the nodes of the node's model as header rows and has one column
            // per model entry.
            Model model   = node.getModel();
            nodes         = model.getNodes();
            nodes.remove(node);

            expressions = new String[model.getSize()];

            for(int i=0; i<expressions.length; i++) {
                Expression exp = model.getExpression(i);
                // An expression marked as a syntax error holds that marker string as its second
                // operand, and the text the user entered is taken from it instead of printing the
                // wrapper.
                if(exp instanceof IfExpression && 
                        ((IfExpression)exp).getOperands().get(1).expressionToString().equals("\"HR_Syntax_Error:\"")) { 
                    
                    expressions[i] = ExpressionTableModel.extractInvalidExpression(exp);
                } else if(exp == null) {
                    expressions[i] = GarverenGUIConstants.get("str_undefined");
                } else {
                    expressions[i] = GarverenGUIUtils.convertOctals(exp.expressionToString());
                }
            }
            
            columnCount = expressions.length;
        }
    }

    
    /**
     * Constructs a NodeTablePrintJob that can print the table given
     * by <code>table</code>.
     * 
     * @param table      The table to print.
     * @param paperWidth The width of the paper to print to.
     * @param scale      The scale factor used for printing.
     */
    public NodeTablePrintJob(NodeTable table, int paperWidth, double scale) throws ExceptionGarveren {
        this(table,paperWidth);        
        // Set after the delegated constructor, whose body does not use scale, so the new factor
        // takes effect for every later size calculation.
        this.scale         = scale;
    }

    /**
     * Reads the node's own precision attribute, then the attribute on its home, then 6; a missing
     * or unparsable value, or any exception from the lookups, gives 6.
     */
    private int getPrecision(COM.garveren.HAPI.Node node) {
        try {
            
            String precisionStr = node.getAttribute("HR_TablePrecision");
            
            if(precisionStr == null || precisionStr.trim().length() == 0)
                precisionStr = node.getHome().getAttribute("HR_Node_TablePrecision");
            
            if(precisionStr == null || precisionStr.trim().length() == 0)
                precisionStr = "6";
            
            return Integer.parseInt(precisionStr);
            
        } catch (Exception exception) {
            //default behavior
        }
        
        return 6;
    }
    
    /**
     * Returns the page's scaled height: header rows plus the rows below them, computed the same
     * way on every page.
     */
    public int getHeight() {
        
        if(table.showExpressions()) {
            // Node header rows plus the single expression row; three header nodes at scale 0.7
            // give (int)(4*16*0.7) = 44.
            return (int)((nodes.size()+1)*rowHeight*scale);
        } else {
            
            // Adds header rows, state rows, one row each for experience and fading when shown, and
            // the separator gap only when at least one of those is shown.
            return (int)((nodes.size()*rowHeight + table.getStateTable().getRowCount()*rowHeight + 
                    (table.showExperience() ? rowHeight : 0) + (table.showFading() ? rowHeight : 0) +
                    ( (table.showExperience() || table.showFading()) 
                            ? cptSeparator : 0))*scale);
        }
    }

    
    /**
     * True while columns remain; a caller keeps calling printNext until this is false.
     */
    public boolean hasNext() {
        return (position < columnCount);
    }
    
    
    /**
     * Prints the next page of columns and returns the height that was drawn.
     */
    public int printNext(Graphics graphics) throws ExceptionGarveren {
        
        // Reset on every call so a width found on an earlier page cannot carry over.
        maxExpIndex = -1;
        
        // Finds the longest expression by the Graphics font metrics, comparing it against
        // cellWidth, so columns only get wider than cellWidth when an expression needs it.
        if(table.showExpressions()) {
            FontMetrics fm = graphics.getFontMetrics();
            int         mw = cellWidth;
            
            for(int i=0; i < expressions.length; i++)
                if(fm.stringWidth(expressions[i]) > mw) {
                    maxExpIndex = i;
                    mw = fm.stringWidth(expressions[i]);
                }
        }
        
        // The label column is drawn first because its width is the x offset for the header and
        // every data column.
        int statesWidth = this.printStates(graphics);
        int headerHeight = this.printHeader(graphics, statesWidth);
        
        // Continuous nodes and expression mode have their own layouts; only the discrete and
        // utility layout continues below.
        if(node instanceof COM.garveren.HAPI.ContinuousChanceNode) 
            return this.printContNodeTable(graphics, statesWidth, headerHeight);
        else if(table.showExpressions()) 
            return this.printExpNodeTable(graphics, statesWidth, headerHeight);
        
        // Scaled size of one data cell.
        int numWControls = (int)(cellWidth*scale);
        int hControls    = (int)(rowHeight*scale);

        int rowCount = table.getStateTable().getRowCount();

        int j = 0;
        
        JPanel parent = new JPanel();

        // For each row the number of columns that fit is the same, because the loop test depends
        // only on position, j and the paper width; so j ends at the same value for every row.
        for(int i=0; i<rowCount; i++) {

            int x = statesWidth;
            j=0;
            // A column is drawn only if a full cell still fits before the paper edge.
            while( (position + j) < columnCount && x < paperWidth-numWControls) {
                x +=numWControls;
                // Renders each value with the on-screen table's renderer for Double, so numbers
                // look as they do on screen; with rowCount 2, position 0, j 1 and i 0 the value is
                // data[2].
                Component comp = table.getCPT().getDefaultRenderer(Double.class)
  		                       .getTableCellRendererComponent(
                                    table.getCPT(),
                                    ""+data[(position + j)*rowCount + i],
                                    false,
                                    false,
                                    i,
                                    j);
                ((JComponent)comp).setBorder(BorderFactory.createLineBorder(Color.gray));
                              
                comp.setSize(new Dimension(numWControls, hControls));                              
                comp.setFont(comp.getFont().deriveFont((float)(fontSize*scale)));
                
                SwingUtilities.paintComponent(graphics, comp, 
                                              parent, 
                                              statesWidth + j*comp.getWidth(), 
                                              headerHeight + i*comp.getHeight(),
                                              comp.getWidth(),
                                              comp.getHeight()
                );                
                j++;
            }
            
        }
        
        // x restarts at the label column's edge for the extra rows.
        int x = statesWidth;
        int rnum = rowCount;
        
        // Experience and fading hold one value per column, so a single row of each is drawn under
        // the state rows after the separator gap.
        if(table.showExperience() || table.showFading()) {

            rnum = rowCount;
            int i=0;
            j = 0;
            while((position + j) < columnCount && x < paperWidth-numWControls) {
                x +=numWControls;
                
                if(table.showExperience()) {
                    // The index is just the column number, since i stays 0 here.
                    JTextField valTxt = new JTextField(""+experienceData[(position + j)+i]);
                    valTxt.setSize(new Dimension(numWControls, hControls));

                    valTxt.setFont(valTxt.getFont().deriveFont((float)(fontSize*scale)));
                    
                    SwingUtilities.paintComponent(graphics, valTxt, 
                                                  parent, 
                                                  statesWidth + j*valTxt.getWidth(), 
                                                  headerHeight + cptSeparator + rnum * valTxt.getHeight(),
                                                  valTxt.getWidth(),
                                                  valTxt.getHeight()
                    );                 
                } 
                
                if(table.showFading()) {
                    // Fading goes one row lower when the experience row is also shown, so the two
                    // never overlap.
                    JTextField valTxt = new JTextField(""+fadingData[(position + j)+i]);
                    valTxt.setSize(new Dimension(numWControls, hControls));
                    
                    valTxt.setFont(valTxt.getFont().deriveFont((float)(fontSize*scale)));
                    
                    SwingUtilities.paintComponent(graphics, valTxt, 
                                                  parent, 
                                                  statesWidth + j*valTxt.getWidth(), 
                                                  headerHeight + cptSeparator + 
                                                   (rowCount + (table.showExperience() ? 1 : 0))*valTxt.getHeight(),
                                                  valTxt.getWidth(),
                                                  valTxt.getHeight()
                    );                    
                }
                j++;
                
            }
        }

        // Advances by the column count of the last loop, which matches the count drawn in every
        // row.
        position += j;
        // Height drawn: the header plus the state, experience and fading rows, in cell heights.
        return headerHeight + (rowCount 
          + (table.showExperience() ? 1 : 0) + (table.showFading() ? 1 : 0))*hControls;
    }
    

    /**
     * Prints a continuous node's columns: row 0 holds getAlpha values, row 1 holds getGamma
     * values, and each further row holds getBeta values for one continuous node in the table.
     */
    private int printContNodeTable(Graphics graphics, int statesWidth, int headerHeight) 
                                                                    throws ExceptionGarveren {

        JPanel parent = new JPanel();
        int numWControls = (int)(cellWidth*scale);
        int hControls    = (int)(rowHeight*scale);
        
        int rowCount = table.getStateTable().getRowCount();
        
        JTextField valTxt = new JTextField();
        int x =0;
        int rnum =0;
        int j=0;
        
        COM.garveren.HAPI.ContinuousChanceNode node = (COM.garveren.HAPI.ContinuousChanceNode)this.table.getNode();

        x = statesWidth;
        valTxt.setFont(valTxt.getFont().deriveFont((float)(fontSize*scale)));
        // Every row loop uses the same limit, so all rows cover the same columns of this page.
        while(position + j < columnCount && x < paperWidth-numWControls) {
            x +=numWControls;
            valTxt.setText(""+node.getAlpha(position+j));
            valTxt.setSize(new Dimension(numWControls, hControls));

            SwingUtilities.paintComponent(graphics, valTxt, 
                                          parent, 
                                          statesWidth + j*valTxt.getWidth(), 
                                          headerHeight + 0,
                                          valTxt.getWidth(),
                                          valTxt.getHeight()
            );                
            j++;
        }

        x = statesWidth;
        j = 0;
        while(position + j < columnCount && x < paperWidth-numWControls) {
            x +=numWControls;
            
            valTxt.setText(""+node.getGamma(position+j));
            valTxt.setSize(new Dimension(numWControls, hControls));
            SwingUtilities.paintComponent(graphics, valTxt, 
                                          parent, 
                                          statesWidth + j*valTxt.getWidth(), 
                                          headerHeight + 1*valTxt.getHeight(),
                                          valTxt.getWidth(),
                                          valTxt.getHeight()
            );

            j++;                
        }

        // Rows for the continuous nodes in the table start below the two fixed rows.
        rnum = 2;
        
        // A new list from the table is needed because the nodes field no longer holds the
        // continuous nodes.
        NodeList nodes = node.getTable().getNodes();

        ListIterator iter = nodes.listIterator();
        
        while(iter.hasNext()) {
            COM.garveren.HAPI.Node dag = (COM.garveren.HAPI.Node) iter.next();
            
            if(dag instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                COM.garveren.HAPI.ContinuousChanceNode curNode = (COM.garveren.HAPI.ContinuousChanceNode) dag;
                
                // The node itself is in its own table's list and has no row of its own.
                if(curNode == node) continue;
            
                x = statesWidth;
                j = 0;
                while((position + j) < columnCount && x < paperWidth-numWControls) {
                    x +=numWControls;
                    
                    valTxt.setText(""+node.getBeta(curNode, position+j));
                    valTxt.setSize(new Dimension(numWControls, hControls));
                    SwingUtilities.paintComponent(graphics, valTxt, 
                                                  parent, 
                                                  statesWidth + j*valTxt.getWidth(), 
                                                  headerHeight + rnum*valTxt.getHeight(),
                                                  valTxt.getWidth(),
                                                  valTxt.getHeight()
                    );     
		                   
                    j++;
                    
                }
                
                
                rnum++;
                    
            }
        }
        
        // Uses j from the last row loop drawn, which equals the column count of every row on this
        // page.
        position += j;
        return headerHeight + rowCount*hControls;
    }

    
    
    /**
     * Prints the expression row; every column gets the width of the widest expression, or
     * cellWidth when none is wider.
     */
    private int printExpNodeTable(Graphics graphics, int statesWidth, int headerHeight) throws ExceptionGarveren {
        
        JPanel          parent       = new JPanel();
        int numWControls = (int)(cellWidth*scale);
        int hControls    = (int)(rowHeight*scale);

        
        int rowCount = table.getStateTable().getRowCount();
        
        JTextField valTxt = new JTextField();
        
        int j = 0;
         
        valTxt.setFont(valTxt.getFont().deriveFont((float)(fontSize*scale)));

        // The width is measured again in the scaled font, because the field draws the text at that
        // size.
        if(maxExpIndex >= 0) 
            numWControls = valTxt.getFontMetrics(valTxt.getFont()).stringWidth(expressions[maxExpIndex]);
        
        int x = statesWidth;
        // The j == 0 clause prints at least one expression per page even when it is wider than the
        // paper, so position always moves forward and printing ends.
        while((position + j) < columnCount 
              && (j == 0 || x < paperWidth-numWControls)) {
            x +=numWControls;
            
            valTxt.setText(expressions[position+j]);
            valTxt.setSize(new Dimension(numWControls, hControls));

            SwingUtilities.paintComponent(graphics, valTxt, 
                                          parent, 
                                          statesWidth + j*valTxt.getWidth(), 
                                          headerHeight,
                                          valTxt.getWidth(),
                                          valTxt.getHeight()
            );                
            j++;
        }

        position += j;
        
        // In expression mode the page height does not change between pages, so getHeight is
        // returned.
        return getHeight();
    }
    
    /**
     * Draws the left column: one dark label per header node, then the row labels, and returns the
     * column width used as the x offset for the data.
     */
    private int printStates(Graphics graphics) throws ExceptionGarveren {
        
        // The row labels start right under the header rows.
        int headerHeight = (int)(nodes.size()*rowHeight*scale);
        
        JPanel        parent = new JPanel();
        
        // One and a half text cells wide; 50*1.5*0.7 gives 52 pixels.
        int numWControls = (int)(textCellWidth*1.5*scale);
        int hControls    = (int)(rowHeight*scale);
        
        JTextField lblTxt     = new JTextField();
        
        Color hdrColor = new Color(150, 150, 150);
        
        int i=0;
        
        lblTxt.setBackground(hdrColor);

        lblTxt.setFont(lblTxt.getFont().deriveFont((float)(fontSize*scale)));

        ListIterator nodesIter = nodes.listIterator();
        while(nodesIter.hasNext()) {
            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)nodesIter.next();
            
            lblTxt.setText(n.getName());
            lblTxt.setSize(new Dimension(numWControls,hControls));
            
            SwingUtilities.paintComponent(graphics, lblTxt, 
                                          parent, 
                                          0, 
                                          i*hControls, 
                                          lblTxt.getWidth(),
                                          lblTxt.getHeight()
            );

            i++;
            
        }
        
        // A lighter shade marks the row labels apart from the node name labels above them.
        lblTxt.setBackground(new Color(190, 190, 190));   
        
        // Expression mode has only one data row, labelled with the localized "expression" text.
        if(table.showExpressions()) {
            
            lblTxt.setText(GarverenGUIConstants.get("str_expression"));
            lblTxt.setSize(new Dimension(numWControls,hControls));
            
            SwingUtilities.paintComponent(graphics, lblTxt, 
                                          parent, 
                                          0, 
                                          headerHeight, 
                                          lblTxt.getWidth(),
                                          lblTxt.getHeight()
            );
            
            
            return numWControls;
            
        } else {
            
            // Row labels come from the first column of the state table, so their order matches the
            // data rows.
            for(i=0; i<table.getStateTable().getRowCount(); i++) {
                lblTxt.setText(table.getStateTable().getValueAt(i,0).toString());
                lblTxt.setSize(new Dimension(numWControls,hControls));
                SwingUtilities.paintComponent(graphics, lblTxt, 
                                              parent, 
                                              0, 
                                              headerHeight + i*hControls,
                                              lblTxt.getWidth(),
                                              lblTxt.getHeight()
                );
            }

            lblTxt.setSize(new Dimension(numWControls,hControls));

            // When the loop ends, i equals the state row count, so this label sits right under the
            // last state row after the separator.
            if(table.showExperience()) {

                lblTxt.setText(GarverenGUIConstants.get("str_experience"));
                lblTxt.setSize(new Dimension(numWControls,hControls));

                SwingUtilities.paintComponent(graphics, lblTxt, 
                                              parent,
                                              0,
                                              headerHeight + cptSeparator + i*hControls,
                                              lblTxt.getWidth(),
                                              lblTxt.getHeight()
                );
            }

            // Moves down one more row when the experience label is also shown, matching the fading
            // row in printNext.
            if(table.showFading()) {

                lblTxt.setText(GarverenGUIConstants.get("str_fading"));
                lblTxt.setSize(new Dimension(numWControls,hControls));

                SwingUtilities.paintComponent(graphics, lblTxt, 
                                              parent, 
                                              0, 
                                              headerHeight + cptSeparator +
                                                      (i+(table.showExperience() ? 1 : 0))*hControls,
                                              lblTxt.getWidth(),
                                              lblTxt.getHeight()
                );
            }
        }
        
        return numWControls;
    }

    /**
     * Draws one header row per node, in which each state label spans the columns that share that
     * state; returns the header height.
     */
    private int printHeader(Graphics graphics, int statesWidth) throws ExceptionGarveren {
         
        int    r;
        JPanel parent         = new JPanel();
        // counts[r] is the number of columns one label of header row r spans; counts[0] is the
        // total number of configurations.
        int[]  counts         = getCellWidths(nodes);
        String labels[][]     = getNodeLabels(nodes);
        int    numWControls   = (int)(cellWidth*scale);
        int    hControls      = (int)(rowHeight*scale);
        
        JTextField lblTxt = new JTextField();
        
        int i=0;
        
        lblTxt.setBackground(new Color(190, 190, 190));   
        lblTxt.setHorizontalAlignment(SwingConstants.CENTER);
        lblTxt.setFont(lblTxt.getFont().deriveFont((float)(fontSize*scale)));

        // In expression mode the columns are widened, so the header spans must be widened to
        // match.
        if(maxExpIndex >= 0) 
            numWControls = lblTxt.getFontMetrics(lblTxt.getFont()).stringWidth(expressions[maxExpIndex]);

        // Header row r labels the node at index r-1; r starts at 1 because counts[0] is the total
        // and not a span.
        for(r=1; r<counts.length; r++) {
            
            int x = statesWidth;

            // i steps to the start of the next span: at position 4 with a span of 3, i goes from 0
            // to 2. The i == 0 test draws at least one label per row.
            for(i=0; (i + position < counts[0]) && (i==0 || x < paperWidth-numWControls); 
                                                     i = i + (counts[r] - ((i+position)%counts[r])))  {

                // Label index is the global column divided by the span, taken modulo the state
                // count; with 3-column spans and 2 states, column 4 shows the node's second state.
                int lblIdx = ((i+position)/counts[r])%labels[r-1].length;
                String label = labels[r-1][lblIdx];
                // handle spans
                int spanWidth = Math.min(numWControls*(counts[r]-((position+i)%counts[r])), 
                                         paperWidth-x-((paperWidth-x)%numWControls));
                // spanWidth is the cells left in this span, cut to the whole cells still free on
                // the paper; it is never less than one cell, so a label is drawn even when the
                // paper is full.
                if(spanWidth < numWControls) spanWidth = numWControls;
                

                lblTxt.setText(label);
                x += spanWidth;
                
                lblTxt.setSize(new Dimension(spanWidth,hControls));
                
                SwingUtilities.paintComponent(graphics, lblTxt, 
                                              parent,
                                              statesWidth+i*numWControls,
                                              (r-1)*hControls,
                                              lblTxt.getWidth(),
                                              lblTxt.getHeight()
                );
                
            }
	        
        }

        return (int)(nodes.size()*rowHeight*scale);
    }
    
    /**
     * Computes the span sizes from the right: with discrete nodes A (2 states) and B (3 states)
     * the result is [6, 3, 1].
     */
    private int[] getCellWidths(NodeList nl) throws ExceptionGarveren {
        
        int dnodesCount = 0;
        
        {
         Iterator iter = nl.iterator();
         while(iter.hasNext()) {
           if(((COM.garveren.HAPI.Node)iter.next()) instanceof COM.garveren.HAPI.DiscreteNode) 
                    dnodesCount++;
         }
        }
        
        // One more entry than there are discrete nodes, so the last entry, 1, is the span of the
        // innermost node.
        int sizes[] = new int[dnodesCount+1];
        
        if(sizes.length==0) return sizes;
        
        {
            int size = 1;
            
            sizes[sizes.length-1] = size;
            
            if(sizes.length == 1) return sizes;
            
            int idx = sizes.length - 1;
                
            // Runs backwards because the last node changes fastest across the columns and so has
            // the smallest span.
            ListIterator iter = nl.listIterator(nl.size());
            
            while(iter.hasPrevious()) {
                COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) iter.previous();

                if(node instanceof COM.garveren.HAPI.DiscreteNode) {
                    // Running product of the state counts of this node and every node after it.
                    size *= ((COM.garveren.HAPI.DiscreteNode)node).getNumberOfStates();
                    sizes[idx-1] = size;
                    idx--;
                }
            }
        }
       
        return sizes;
    }
  
    /**
     * Returns each node's state labels at the node's list index; entries for nodes that are not
     * discrete stay null.
     */
    private String[][] getNodeLabels(NodeList nl) throws ExceptionGarveren {
        
        // Sized by all nodes and not only discrete ones, so printHeader can index it with the
        // header row number.
        String[][] labels = new String[nl.size()][];
        
        int i=0;
        
        Iterator iter = nl.iterator();

        while(iter.hasNext()) {
            COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node)iter.next();
            
            if(node instanceof COM.garveren.HAPI.DiscreteNode) {
                COM.garveren.HAPI.DiscreteNode dn = (COM.garveren.HAPI.DiscreteNode)node;
                
                labels[i] = new String[(int)dn.getNumberOfStates()];
                int j=0;
                while(j<labels[i].length) {
                    labels[i][j] = dn.getStateLabel(j);
                  
                    j++;
                }
            }
            
            i++;
        }
        
        return labels;
    }
    
}
