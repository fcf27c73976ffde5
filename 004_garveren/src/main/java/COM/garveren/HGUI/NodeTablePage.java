/*
 * Lays out a network panel's node tables and prints them through Java's Printable callback. The
 * constructor picks the nodes to print. print() then walks them in order and builds a
 * NodeTablePrintJob for each node, which draws that node's table in vertical strips of as many
 * columns as the page width allows. NodeTableInfo decides which kind of table a node has and which
 * rows it shows. The node iterator, the current job and lastPrintedPage carry the layout from one
 * page request to the next, and when pages are requested out of order moveToPageIndex replays the
 * layout from the first node without visible output. The precision field is set per node before
 * its job is built, and the job reads it for cell width and number formatting.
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
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A helper class for printing NPT in a
 * NetworkPanel.
 */
public class NodeTablePage extends GarverenPrintablePage {
    /**
     * Mode flag for printing all NPT.
     */
    public final static int PRINT_ALL_TABLES = 0;
    /**
     * Mode flag for printing only selected NPT.
     */
    public final static int PRINT_SELECTED_TABLES = 1;
    /**
     * Mode flag for printing only open NPT.
     */
    public final static int PRINT_OPEN_TABLES = 2;
    /**
     * Supplies the node lists, the project title and the component whose repaint manager is
     * adjusted while printing.
     */
    NetworkPanel networkPanel;
    /**
     * Nodes to print in order, with instance nodes already removed by the constructor.
     */
    LinkedList<Node> nodes;
    /**
     * Points at the next node whose table has not been started; together with job it carries the
     * layout state between calls to print.
     */
    ListIterator<Node> currentNode;
    /**
     * Set once the last table has been fully laid out; the following print call then answers
     * NO_SUCH_PAGE.
     */
    boolean done;
    boolean printNetName;
    boolean printDate;
    /**
     * Strip printer for the table being laid out; it may still have columns left when a page
     * fills, and printing continues with it on the next page.
     */
    NodeTablePrintJob job;
    /**
     * Multiplies the job's base scale of 0.7, so 1.0 prints at 0.7 and 2.0 at 1.4.
     */
    double scaleFactor;
    /**
     * Decimal places for the current node, refreshed by getPrecision each time a new job is
     * created; the job's constructor reads it to size cells.
     */
    int precision = 6;
    /**
     * Node whose table job currently holds, used for the title drawn above it.
     */
    Node node;

    /**
     * Selects nodes by mode: every node of the panel, the selected nodes, or the nodes of the
     * table frames visible in the project frame. The lists are copied into a new LinkedList, and
     * an unknown mode gives an empty list, so done starts true and the first print call returns
     * NO_SUCH_PAGE.
     */
    public NodeTablePage(NetworkPanel np, int mode, boolean printNetName, boolean printDate, double scaleFactor) {
        networkPanel = np;
        switch (mode) {
            case PRINT_ALL_TABLES:
                nodes = new LinkedList<Node>(np.nodeList);
                break;
            case PRINT_SELECTED_TABLES:
                nodes = new LinkedList<Node>(np.selectedNodes);
                break;
            case PRINT_OPEN_TABLES: {
                LinkedList<NodeTableFrame> ll = np.projectFrame.getTablePanel().getVisibleTables();
                nodes = new LinkedList<Node>();
                for (NodeTableFrame ntf : ll) {
                    nodes.add(ntf.getNode());
                }
                break;
            }
            default:
                nodes = new LinkedList<Node>();
                break;
        }
        // Instance nodes are not printed
        ListIterator<Node> it = nodes.listIterator();
        // Removal goes through the iterator so the list can be changed while it is traversed.
        while (it.hasNext()) {
            if (it.next().getAPINode() instanceof InstanceNode) {
                it.remove();
            }
        }
        // The print iterator is created only after the removals, since an iterator made earlier
        // would fail on the modified list.
        currentNode = nodes.listIterator();
        done = nodes.size() == 0;
        this.printDate = printDate;
        this.printNetName = printNetName;
        this.scaleFactor = scaleFactor;
        this.node = null;
        this.job = null;
    }

    /**
     * Rewinds to the first node and drops the current job, so layout starts again from the first
     * page; moveToPageIndex relies on this before replaying.
     */
    public void reset() {
        // -1 means no page has been recorded yet, so a request for page 0 counts as the next page
        // in order (0 - (-1) = 1) and needs no replay.
        lastPrintedPage = -1;
        node = null;
        job = null;
        currentNode = nodes.listIterator();
        done = (nodes.size() == 0);
    }

    // The last printed page is tracked so that requests which skip pages
    // or go backwards cause the print position to be recomputed.
    private int lastPrintedPage = -1;
    /**
     * Height reported by printCenteredText for the most recent title or date text; four times this
     * value is reserved at the bottom when the date is printed.
     */
    private int textHeight = 0;

    /**
     * Render the requested page.
     * This function is called by Java in order to print a page.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) {
        // A forward jump of more than one page, or any step backwards, cannot reuse the carried-over
        // state, so the layout is replayed from the first table up to the requested page.
        if ((pageIndex - lastPrintedPage > 1) || (pageIndex < lastPrintedPage)) {
            moveToPageIndex(pageIndex, pf);
        }
        // Double buffering is switched off while Swing text fields are painted onto the printer
        // graphics, and it is switched back on before every return.
        RepaintManager currentManager =
                RepaintManager.currentManager(networkPanel);
        currentManager.setDoubleBufferingEnabled(false);
        // An 8 point plain font is used for the project title and the date; table cells later set
        // their own fonts.
        g.setFont(new Font(GarverenGUIConstants.defaultFont.getName(),
                Font.PLAIN, 8));
        boolean titlePrinted = false;
        try {
            // Space kept free at the bottom of the imageable area; it stays 0 unless the date is
            // printed.
            int printedStuffAtBottomHeight = 0;
            int y = 0;
            if (printNetName) {
                textHeight = printCenteredText(g, networkPanel.projectFrame.getTitle(),
                        (int) pf.getWidth() / 2,
                        (int) pf.getImageableY() + 8,
                        1);
            }
            if (printDate) {
                // The date goes at the bottom of the imageable area, and four text heights are
                // kept free above it; a text height of 10 reserves 40 units.
                textHeight = printCenteredText(g, (new Date()).toString(),
                        (int) pf.getWidth() / 2,
                        (int) (pf.getImageableHeight() + pf.getImageableY()),
                        3);
                printedStuffAtBottomHeight += 4 * textHeight;
            }
            // From here on, drawing is relative to the imageable origin moved down by 10, and y
            // tracks the same offset so it can be compared with the imageable height.
            g.translate((int) pf.getImageableX(),
                    (int) pf.getImageableY() + 10);
            y += 10;
            // pageTooFull ends the page. stripPrinted lets the first strip on a page skip the
            // height check, so a table taller than the page still gets printed.
            boolean pageTooFull = false;
            boolean stripPrinted = false;
            // Tables are laid out only when pageIndex equals lastPrintedPage, that is, on a
            // repeated call for the page already recorded. The first call for a new index draws
            // only the title and date, then records the index below and returns PAGE_EXISTS.
            while (((currentNode.hasNext()) || ((job != null) && (job.hasNext()))) && (!pageTooFull) && (lastPrintedPage == pageIndex)) {
                // Starts the next node's table when there is no job yet or the current one has
                // printed all its columns; that node's title has not been drawn yet.
                if ((job == null) || (!job.hasNext())) {
                    node = currentNode.next();
                    precision = getPrecision(node.getAPINode());
                    job = new NodeTablePrintJob(new NodeTableInfo(node),
                            (int) pf.getImageableWidth(),
                            scaleFactor);
                    titlePrinted = false;
                }
                // If the freshly built job has nothing to print, for instance because it found no
                // header list (nodes is null) or has no columns, the following node is taken
                // instead. That node's title is drawn here only if its whole table plus 20 units
                // for the title fits below y; otherwise the page is closed and the node starts the
                // next page.
                if ((job != null) && (!job.hasNext()) && (currentNode.hasNext())) {
                    node = currentNode.next();
                    precision = getPrecision(node.getAPINode());
                    job = new NodeTablePrintJob(new NodeTableInfo(node),
                            (int) pf.getImageableWidth(),
                            scaleFactor);
                    if ((job != null) &&
                            (job.getHeight() + y + 20 > (int) pf.getImageableHeight() - printedStuffAtBottomHeight)) {
                        pageTooFull = true;
                        titlePrinted = false;
                    } else {
                        titlePrinted = true;
                        g.setColor(Color.black);
                        g.drawString(GarverenGUIUtils.getNodeTitle(node.getAPINode()),
                                0, 15);
                        y += 20;
                        g.translate(0, 20);
                    }
                }
                // Reserves the title's 20 units in y; the title itself is drawn just before the
                // first strip below.
                if (!titlePrinted) {
                    y += 20;
                }
                while (job.hasNext() && !pageTooFull) {
                    // Every strip after the first one on this page must leave room for its table's
                    // full height, as given by getHeight, above the bottom reserve.
                    if (stripPrinted && (y + job.getHeight() > (int) pf.getImageableHeight() - printedStuffAtBottomHeight)) {
                        pageTooFull = true;
                    } else {
                        if ((job != null) && (!titlePrinted)) {
                            titlePrinted = true;
                            g.setColor(Color.black);
                            g.drawString(GarverenGUIUtils.getNodeTitle(node.getAPINode()),
                                    0, 15);
                            g.translate(0, 20);
                        }
                        // printNext draws the columns that fit the imageable width, advances the
                        // job's position and returns the height it used; the origin then moves
                        // below that strip with a gap of 10.
                        int h = job.printNext(g);
                        stripPrinted = true;
                        y += h + 10;
                        g.translate(0, h + 10);
                    }
                }
            }
            // done is only updated while it is false; once the last table is finished this page
            // still reports PAGE_EXISTS, and the next call falls through to NO_SUCH_PAGE.
            if (!done) {
                done = (!(currentNode.hasNext()) &&
                        (job != null) && (!job.hasNext()));
                currentManager.setDoubleBufferingEnabled(true);
                lastPrintedPage = pageIndex;
                return Printable.PAGE_EXISTS;
            }
        } catch (Exception e) {
            // Any failure is wrapped in a GarverenGUIError and the page is reported as missing,
            // which ends the print job under the Printable contract.
            new GarverenGUIError(e);
        }
        currentManager.setDoubleBufferingEnabled(true);
        return Printable.NO_SUCH_PAGE;
    }

    /**
     * Replays print()'s layout from the first node without visible output, counting page breaks
     * until pageIndex is reached. It leaves currentNode, job and the flags as they stand at the
     * start of that page, so print() continues from there.
     */
    private int moveToPageIndex(int pageIndex, PageFormat pf) {
        reset();
        int page = 0;
        // Page 0 needs nothing beyond the reset.
        if (page == pageIndex) {
            return Printable.PAGE_EXISTS;
        }
        boolean titlePrinted = false;
        // A 1 by 1 image with an empty clip serves as a scratch graphics context. printNext must
        // still run to advance each job's position and report strip heights, but nothing it paints
        // is kept.
        Graphics g = new BufferedImage(1,1,BufferedImage.TYPE_BYTE_BINARY).getGraphics();
        g.setClip(0,0,0,0);
        try {
            int printedStuffAtBottomHeight = 0;
            // Starts at 10 to match the offset print() applies after translating the graphics.
            int y = 10;
            if (printDate) {
                // The date height is measured the same way print() measures it.
                g.setFont(new Font(GarverenGUIConstants.defaultFont.getName(),
                        Font.PLAIN, 8));
                textHeight = printCenteredText(g, (new Date()).toString(),
                        (int) pf.getWidth() / 2,
                        (int) (pf.getImageableHeight() + pf.getImageableY()),
                        3);
                printedStuffAtBottomHeight += 4 * textHeight;
            }
            boolean pageTooFull = false;
            boolean stripPrinted = false;
            while ((currentNode.hasNext()) || ((job != null) && (job.hasNext()))) {
                // A page break found in the previous pass is counted at the top of the loop. When
                // the count reaches pageIndex the replay stops with lastPrintedPage one below it,
                // so print() treats the request as the next page in order.
                if (pageTooFull) {
                    page++;
                    if (page == pageIndex) {
                        lastPrintedPage = pageIndex-1;
                        return Printable.PAGE_EXISTS;
                    }
                    // y was set to 0 when the page filled; adding 10 mirrors the top offset
                    // print() uses on each page.
                    y += 10;
                    titlePrinted = false;
                    stripPrinted = false;
                }
                pageTooFull = false;
                // The node and job selection mirrors print() step by step, since any difference
                // would put page breaks in other places than the real printout.
                if ((job == null) || (!job.hasNext())) {
                    node = currentNode.next();
                    precision = getPrecision(node.getAPINode());
                    job = new NodeTablePrintJob(new NodeTableInfo(node),
                            (int) pf.getImageableWidth(),
                            scaleFactor);
                    titlePrinted = false;
                }
                if ((job != null) && (!job.hasNext()) && (currentNode.hasNext())) {
                    node = currentNode.next();
                    precision = getPrecision(node.getAPINode());
                    job = new NodeTablePrintJob(new NodeTableInfo(node),
                            (int) pf.getImageableWidth(),
                            scaleFactor);
                    if ((job != null) &&
                            (job.getHeight() + y + 20 > (int) pf.getImageableHeight() - printedStuffAtBottomHeight)) {
                        pageTooFull = true;
                        // Setting y to 0 here stands for starting a new page, as no translation is
                        // tracked during the replay.
                        y = 0;
                        titlePrinted = false;
                    } else {
                        titlePrinted = true;
                        y += 20;
                    }
                }
                if (!titlePrinted) {
                    y += 20;
                }
                while (job.hasNext() && !pageTooFull) {
                    if (stripPrinted && (y + job.getHeight() > (int) pf.getImageableHeight() - printedStuffAtBottomHeight)) {
                        pageTooFull = true;
                        y = 0;
                    } else {
                        if ((job != null) && (!titlePrinted)) {
                            titlePrinted = true;
                        }
                        // Called for its effect on the job's position and for the returned height;
                        // the drawing lands on the clipped scratch image.
                        int h = job.printNext(g);
                        stripPrinted = true;
                        y += h + 10;
                    }
                }
            }
            // Reached when the tables run out before pageIndex; lastPrintedPage is set to the last
            // page counted.
            if (!done) {
                done = (!(currentNode.hasNext()) &&
                        (job != null) && (!job.hasNext()));
                lastPrintedPage = page;
                return Printable.PAGE_EXISTS;
            }
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
        return Printable.NO_SUCH_PAGE;
    }

    /**
     * Reads the decimal count from the node's HR_TablePrecision attribute, then from its home's
     * HR_Node_TablePrecision attribute, and falls back to 6. A value that Integer.parseInt
     * rejects, or any exception while reading the attributes, also gives 6: "3" yields 3, while
     * "3.5" yields 6.
     */
    private int getPrecision(COM.garveren.HAPI.Node n) {
        try {
            String s = n.getAttribute("HR_TablePrecision");
            if ((s == null) || (s.trim().length() == 0)) {
                s = n.getHome().getAttribute("HR_Node_TablePrecision");
            }
            if ((s == null) || (s.trim().length() == 0)) {
                s = "6";
            }
            return Integer.parseInt(s);
        } catch (Exception e) {
        }
        return 6;
    }

    /**
     * Decides which parts of a node's table are printed and how many value rows it has; the labels
     * of those rows come from getStateValue.
     */
    private class NodeTableInfo {
        boolean showCPT, showExpressions, showExperience, showFading;
        int rowCount;
        COM.garveren.HAPI.Node node;

        /**
         * When the GUI node has a table view, its display choices are copied. Otherwise a discrete
         * chance node shows fading and experience rows when it has those tables. Expressions
         * replace the table when a discrete chance, utility or function node has a model.
         */
        public NodeTableInfo(Node n) throws ExceptionGarveren {
            node = n.getAPINode();

            if (n.getTable() != null) {
                showCPT = true;
                showFading = n.getTable().getTable().showFading();
                showExperience = n.getTable().getTable().showExperience();
                showExpressions = n.getTable().getTable().showExpressions();
            } else {
                showFading = (node instanceof DiscreteChanceNode) &&
                        (((DiscreteChanceNode) node).hasFadingTable());

                showExperience = (node instanceof DiscreteChanceNode) &&
                        (((DiscreteChanceNode) node).hasExperienceTable());

                showExpressions = ((node instanceof DiscreteChanceNode) ||
                        (node instanceof UtilityNode) ||
                        (node instanceof FunctionNode)) &&
                        (node.getModel() != null);

                showCPT = !showExpressions;
            }

            // A discrete node showing its table gets one row per state. A continuous chance node
            // gets 2 rows plus one per continuous parent, so 2 continuous parents give 4 rows.
            // Anything else, including a discrete node showing expressions, gets a single row.
            if ((showCPT) && (node instanceof DiscreteNode)) {
                rowCount = ((DiscreteNode) node).getNumberOfStates();
            } else if (node instanceof ContinuousChanceNode) {
                rowCount = 2;
                NodeList nl = node.getParents();
                for (COM.garveren.HAPI.Node npi : nl) {
                    if (npi instanceof ContinuousChanceNode) {
                        rowCount++;
                    }
                }
            } else {
                rowCount = 1;
            }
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

        /**
         * Gives the label of value row r: the state label for a discrete node, the utility caption
         * for a utility node, and for a continuous chance node the mean in row 0, the variance in
         * the last row and a continuous parent's title in between. With 2 continuous parents, rows
         * 0 to 3 read mean, first parent, second parent, variance. Any other case gives an empty
         * label.
         */
        public String getStateValue(int r) throws ExceptionGarveren {
            if (node instanceof DiscreteNode) {
                return ((DiscreteNode) node).getStateLabel(r);
            } else if (node instanceof UtilityNode) {
                return GarverenGUIConstants.get("str_utility");
            } else if (node instanceof ContinuousChanceNode) {
                if (r == 0) {
                    return GarverenGUIConstants.get("str_mean");
                } else if (r == rowCount - 1) {
                    return GarverenGUIConstants.get("str_variance");
                } else {
                    // i counts only continuous parents, so discrete parents do not shift the row
                    // numbering.
                    int i = 1;
                    NodeList nl = node.getParents();
                    for (COM.garveren.HAPI.Node npi : nl) {
                        if (npi instanceof ContinuousChanceNode) {
                            if (r == i) {
                                return GarverenGUIUtils.getNodeTitle(npi);
                            }
                            i++;
                        }
                    }
                }
            }
            return "";
        }

        public COM.garveren.HAPI.Node getNode() {
            return node;
        }
    }

    /**
     * Prints one node's table in vertical strips. Each printNext call draws the label column, the
     * header rows and as many value columns from position onward as fit the paper width, then
     * advances position.
     */
    private class NodeTablePrintJob {
        private NodeTableInfo table;
        private int paperWidth;
        /**
         * Index of the first column not yet printed; hasNext compares it with columnCount.
         */
        private int position;
        /**
         * Table values in column-major order: each column holds its row values one after another.
         */
        private double[] data;
	/**
	 * Experience values, one per column, filled only when the discrete chance node has an
	 * experience table.
	 */
	private double[] experienceData = null;
	/**
	 * Fading values, one per column, filled only when the discrete chance node has a fading table.
	 */
	private double[] fadingData = null;
        /**
         * One printable string per model expression, each one shown as a column.
         */
        private String[] expressions;
        int columnCount = 0;
        /**
         * Base scale applied to every cell size and font size; the three-argument constructor
         * multiplies it by the page's scale factor.
         */
        double scale = 0.7;
        float fontSize = 10f;
        int textCellWidth = 50;
        int cellWidth = 50;
        /**
         * Index of the widest expression that is wider than cellWidth, or -1; printNext sets it,
         * and the header and expression layouts read it to size their cells.
         */
        int maxExpIndex;
        int rowHeight = 16;
	/**
	 * Vertical gap in units between the value rows and the experience and fading rows.
	 */
	int cptSeparator = 2;
	/**
	 * Nodes shown as header rows; for a table they exclude this node and continuous nodes, and for
	 * expressions they are the model's nodes without this node. It stays null when the node has
	 * neither, which makes the job empty.
	 */
	NodeList nodes;
        COM.garveren.HAPI.Node node;

        public NodeTablePrintJob(NodeTableInfo ni, int width) throws ExceptionGarveren {
            table = ni;
            // Cell width allows precision plus 2 characters at 7 units each, with a minimum of 50:
            // precision 6 gives 56, while precision 4 gives 42, which is raised to 50.
            cellWidth = (int) ((NodeTablePage.this.precision + 2) * 7);
            if (cellWidth < textCellWidth) {
                cellWidth = textCellWidth;
            }
            paperWidth = width;
            position = 0;
            data = null;
            node = table.getNode();
            if (node == null) return;
            if (table.showExpressions()) {
		Model model = node.getModel();
                nodes = model.getNodes();
                // The node itself is dropped so the header shows only the other nodes.
                nodes.remove(node);
                expressions = new String[model.getSize()];
                for (int i = 0; i < expressions.length; i++) {
                    Expression e = model.getExpression(i);
                    // An IfExpression whose second operand is the syntax-error marker string is
                    // printed through ExpressionTableModel.extractInvalidExpression. A null
                    // expression, which fails the instanceof test, prints as the undefined
                    // caption.
                    if ((e instanceof IfExpression) &&
                            (((IfExpression) e).getOperands().get(1).
                                    expressionToString().
                                    equals("\"HR_Syntax_Error:\""))) {
                        expressions[i] = ExpressionTableModel.extractInvalidExpression(e);
                    } else if (e == null) {
                        expressions[i] =
                                GarverenGUIConstants.get("str_undefined");
                    } else {
                        expressions[i] =
                                GarverenGUIUtils.convertOctals(e.expressionToString());
                    }
                }
                columnCount = expressions.length;
            } else {
                if (node instanceof DiscreteNode) {
                    nodes = node.getTable().getNodes();
                    nodes.remove(node);
                    data = node.getTable().getData();
		    if (node instanceof DiscreteChanceNode &&
			((DiscreteChanceNode)node).hasFadingTable())
			fadingData = ((DiscreteChanceNode)node).getFadingTable().getData();
		    if (node instanceof DiscreteChanceNode &&
			((DiscreteChanceNode)node).hasExperienceTable())
			experienceData = ((DiscreteChanceNode)node).getExperienceTable().getData();
                    // The data holds one value per state for each column, so dividing by the state
                    // count gives the number of columns: 12 values and 3 states make 4 columns.
                    columnCount =
                            data.length /
                                    ((DiscreteNode) node).getNumberOfStates();
                }
                // Utility and continuous chance nodes get one column per table value.
                if ((node instanceof UtilityNode) ||
                        (node instanceof ContinuousChanceNode)) {
                    nodes = node.getTable().getNodes();
                    data = node.getTable().getData();
                    columnCount = data.length;
                }
                // Continuous nodes get no header row, so they are removed before labels, spans and
                // heights are computed.
                if (nodes != null) {
                    ListIterator<COM.garveren.HAPI.Node> it = nodes.listIterator();
                    while (it.hasNext()) {
                        COM.garveren.HAPI.Node npi = it.next();
                        if (npi instanceof ContinuousChanceNode) {
                            it.remove();
                        }
                    }
                }
            }
        }

        public NodeTablePrintJob(NodeTableInfo ni, int width, double s) throws ExceptionGarveren {
            this(ni, width);
            // For example, a scale factor of 0.5 gives 0.7 × 0.5 = 0.35.
            scale = scale * s;
        }

        /**
         * Height of the whole table: one row per header node, the value rows, an experience row
         * and a fading row when shown, and the separator if either is shown, all times scale. For
         * 2 header nodes, 3 states and an experience row at scale 0.7 this is (32 + 48 + 16 + 2) ×
         * 0.7 = 68.6, cast to 68. With expressions it is the header rows plus one expression row.
         */
        public int getHeight() {
            if (nodes == null) return 0;
            if (table.showExpressions()) {
                return (int) ((nodes.size() + 1) * rowHeight * scale);
            }
            return (int) ((nodes.size() * rowHeight +
                    table.getRowCount() * rowHeight +
                    (table.showExperience() ? rowHeight : 0) +
                    (table.showFading() ? rowHeight : 0) +
		    (table.showExperience() || table.showFading() ? cptSeparator : 0)) * scale);
        }

        public boolean hasNext() {
            if (nodes == null) return false;
            return position < columnCount;
        }

        /**
         * Finds the widest expression first because printHeader and printExpNodeTable widen their
         * cells to it. It then draws the label column and the header, and hands off to the
         * continuous or expression layout or fills the value grid itself.
         */
        public int printNext(Graphics g) throws ExceptionGarveren {
            if (nodes == null) return 0;
            maxExpIndex = -1;
            if (table.showExpressions()) {
                FontMetrics fm = g.getFontMetrics();
                int m = cellWidth;
                for (int i = 0; i < expressions.length; i++) {
                    if (fm.stringWidth(expressions[i]) > m) {
                        maxExpIndex = i;
                        m = fm.stringWidth(expressions[i]);
                    }
                }
            }
            // printStates returns the label column width, used as the x offset of all values;
            // printHeader returns the header height, used as their y offset.
            int offset = printStates(g);
            int offsetY = printHeader(g, offset);

            if (node instanceof ContinuousChanceNode)
                return printContNodeTable(g, offset, offsetY);

            if (table.showExpressions())
                return printExpNodeTable(g, offset, offsetY);

            JPanel jp = new JPanel();
            // Columns are added while x, which starts after the label column, stays below
            // paperWidth - cellW. With paperWidth 468, an offset of 52 and cellW 39, x takes the
            // values 52, 91, … up to 403, so 10 columns fit.
            int cellW = (int) (cellWidth * scale);
            int cellH = (int) (rowHeight * scale);
            int rows = (int) table.getRowCount();
            // number of columns printed on this page
            int i = 0;
            for (int k = 0; k < rows; k++) {
                i = 0;
                int x = offset;
                while ((position + i < columnCount) && (x < paperWidth - cellW)) {
                    x += cellW;
                    // Index (i + position) × rows + k picks row k of column i + position; with 3
                    // rows, column 2 row 1 is data[7].
                    JTextField jt = new JTextField(GarverenGUIUtils.printDouble(data[(i + position) * rows + k], precision) + "");
                    jp.add(jt);
                    jt.setSize(new Dimension(cellW, cellH));
                    jt.setFont(jt.getFont().deriveFont((float) (fontSize * scale)));
                    g.setFont(jt.getFont());
                    // Each cell is a fresh JTextField painted into g through the shared panel jp,
                    // so it has the look of a table field at the given spot.
                    SwingUtilities.paintComponent(g, jt, jp, offset + i * jt.getWidth(), offsetY + k * jt.getHeight(), jt.getWidth(), jt.getHeight());
                    i++;
                }
            }
	    // The experience and fading rows use the same column range and width limit as the value
	    // grid, placed below it after the separator.
	    int x = offset;
            if (table.showExperience() || table.showFading()) {
		for (i=0; (position + i < columnCount) && (x < paperWidth - cellW); i++) {
		    x += cellW;
		    if (table.showExperience()) {
			// Experience values are formatted without the node's precision, while fading values
			// use it.
			JTextField jt = new JTextField(GarverenGUIUtils.printDouble(experienceData[i + position]) + "");
			jt.setSize(new Dimension(cellW, cellH));
			jt.setFont(jt.getFont().deriveFont((float) (fontSize * scale)));
			g.setFont(jt.getFont());
			SwingUtilities.paintComponent(g, jt, jp,
						      offset + i * jt.getWidth(), offsetY + cptSeparator + rows * jt.getHeight(),
						      jt.getWidth(), jt.getHeight());
		    }
		    if (table.showFading()) {
			JTextField jt = new JTextField(GarverenGUIUtils.printDouble(fadingData[i + position], precision) + "");
			jt.setSize(new Dimension(cellW, cellH));
			jt.setFont(jt.getFont().deriveFont((float) (fontSize * scale)));
			g.setFont(jt.getFont());
			SwingUtilities.paintComponent(g, jt, jp,
						      offset + i * jt.getWidth(), offsetY + cptSeparator + (rows + (table.showExperience() ? 1 : 0)) * jt.getHeight(),
						      jt.getWidth(), jt.getHeight());
		    }
		}
	    }


            // i holds the column count of the last loop that ran; every loop stops at the same
            // width limit, so it matches the columns just drawn.
            position += i;
            // Returns the strip height from the top of the header to the bottom of the last extra
            // row; the separator gap is not counted.
            return offsetY + (rows + (table.showExperience() ? 1 : 0) + (table.showFading() ? 1 : 0)) * cellH;
        }

        /**
         * Continuous chance node layout: row 0 holds getAlpha for each column, then one row of
         * getBeta values for each continuous node in the table other than this node, and the last
         * row holds getGamma.
         */
        private int printContNodeTable(Graphics g, int offset, int offsetY) throws ExceptionGarveren {
            JPanel jp = new JPanel();
            int cellW = (int) (cellWidth * scale);
            int cellH = (int) (rowHeight * scale);
            int rows = (int) table.getRowCount();
            JTextField jt = new JTextField();
            int nar = 0;
            ContinuousChanceNode cn = (ContinuousChanceNode) table.getNode();
            int x = offset;
            // A single text field is reused for every cell, so its font is set once here.
            jt.setFont(jt.getFont().deriveFont((float) (fontSize * scale)));
            g.setFont(jt.getFont());
            for (int i = 0; (position + i < columnCount) && (x < paperWidth - cellW); i++) {
                x += cellW;
                jt.setText(cn.getAlpha(i + position) + "");
                jt.setSize(new Dimension(cellW, cellH));
                SwingUtilities.paintComponent(g, jt, jp, offset + i * jt.getWidth(), offsetY + 0, jt.getWidth(), jt.getHeight());
            }
            NodeList nl = cn.getTable().getNodes();
            nar = 1;
            for (COM.garveren.HAPI.Node npi : nl) {
                if ((npi instanceof ContinuousChanceNode) && (npi != cn)) {
                    x = offset;
                    for (int i = 0; (position + i < columnCount) && (x < paperWidth - cellW); i++) {
                        x += cellW;
                        jt.setText(cn.getBeta((ContinuousChanceNode) npi, i +
                                position) + "");
                        jt.setSize(new Dimension(cellW, cellH));
                        SwingUtilities.paintComponent(g, jt, jp, offset + i * jt.getWidth(), offsetY + nar * jt.getHeight(), jt.getWidth(), jt.getHeight());
                    }
                    nar++;
                }
            }
            x = offset;
            int i = 0;
            for (; (position + i < columnCount) && (x < paperWidth - cellW); i++) {
                x += cellW;
                jt.setText(cn.getGamma(i + position) + "");
                jt.setSize(new Dimension(cellW, cellH));
                SwingUtilities.paintComponent(g, jt, jp, offset + i * jt.getWidth(), offsetY + (rows - 1) * jt.getHeight(), jt.getWidth(), jt.getHeight());
            }
            // The gamma loop's count advances position; all three loops share the same width
            // limit.
            position += i;
            return offsetY + rows * cellH;
        }

        /**
         * Expression layout: one row of expression text. When some expression is wider than
         * cellWidth, every cell takes the widest width, matching the header, which is widened the
         * same way.
         */
        private int printExpNodeTable(Graphics g, int offset, int offsetY) throws ExceptionGarveren {
            JPanel jp = new JPanel();
            int cellW = (int) (cellWidth * scale);
            int cellH = (int) (rowHeight * scale);
            int rows = (int) table.getRowCount();
            JTextField jt = new JTextField();
            int nar = 0;
            jt.setFont(jt.getFont().deriveFont((float) (fontSize * scale)));
            g.setFont(jt.getFont());
            if (maxExpIndex >= 0) {
                cellW = jt.getFontMetrics(jt.getFont()).
                        stringWidth(expressions[maxExpIndex]);
            }
            int x = offset;
            int i = 0;
            // The first column is printed even if it is wider than the paper, so each call moves
            // position forward.
            while ((position + i < columnCount) &&
                    ((i == 0) || (x < paperWidth - cellW))) {
                x += cellW;
                jt.setText(expressions[i + position]);
                jt.setSize(new Dimension(cellW, cellH));
                SwingUtilities.paintComponent(g, jt, jp, offset + i * jt.getWidth(), offsetY , jt.getWidth(), jt.getHeight());
                i++;
            }
            position = i + position;
            // Returns the full table height from getHeight rather than a measured value.
            return getHeight();
        }

        /**
         * Draws the left column: a gray cell with each header node's name, then, on a lighter
         * background, either the expression caption or one label per value row followed by the
         * experience and fading captions. Returns the column width of 75 × scale, 52 at scale 0.7,
         * which becomes the x offset of the values.
         */
        private int printStates(Graphics g) throws ExceptionGarveren {
            // Here offset is vertical: the height of the header rows, below which the row labels
            // start.
            int offset = (int) (nodes.size() * rowHeight * scale);
            JPanel jp = new JPanel();
            int cellW = (int) (textCellWidth * 1.5 * scale);
            int cellH = (int) (rowHeight * scale);
            JTextField jt = new JTextField();
            Color bc = new Color(150, 150, 150);
            int nr = 0;
            jt.setBackground(bc);
            jt.setFont(jt.getFont().deriveFont((float) (fontSize * scale)));
            g.setFont(jt.getFont());
            for (COM.garveren.HAPI.Node npi : nodes) {
                jt.setText(npi.getName());
                jt.setSize(new Dimension(cellW, cellH));
                SwingUtilities.paintComponent(g, jt, jp, 0, cellH * nr, jt.getWidth(), jt.getHeight());
                nr++;
            }

            jt.setBackground(new Color(190, 190, 190));
            if (table.showExpressions()) {
                jt.setText(GarverenGUIConstants.get("str_expression"));
                jt.setSize(new Dimension(cellW, cellH));
                SwingUtilities.paintComponent(g, jt, jp, 0, offset, jt.getWidth(), jt.getHeight());
                return cellW;
            }

            int i = 0;
            for (; i < table.getRowCount(); i++) {
                jt.setText(table.getStateValue(i));
                jt.setSize(new Dimension(cellW, cellH));
                SwingUtilities.paintComponent(g, jt, jp, 0, offset + cellH * i, jt.getWidth(), jt.getHeight());
            }
            jt.setSize(new Dimension(cellW, cellH));

            if (table.showExperience()) {
                jt.setText(GarverenGUIConstants.get("str_experience"));
                jt.setSize(new Dimension(cellW, cellH));
                // Same vertical placement as the experience values in printNext: after the value
                // rows plus the separator.
                SwingUtilities.paintComponent(g, jt, jp, 0, offset + cptSeparator + cellH * i, jt.getWidth(), jt.getHeight());
            }

            if (table.showFading()) {
                jt.setText(GarverenGUIConstants.get("str_fading"));
                jt.setSize(new Dimension(cellW, cellH));
                SwingUtilities.paintComponent(g, jt, jp, 0, offset + cptSeparator + cellH * (i + (table.showExperience() ? 1 : 0)), jt.getWidth(), jt.getHeight());
            }

            return cellW;
        }

        /**
         * Draws one header row per header node. Each label spans as many columns as the product of
         * the state counts of the nodes after it, and labels cycle through the node's states. With
         * parents A of 2 states and B of 3, the spans are 3 and 1; at position 4 the A row starts
         * with A's second label ((4/3) % 2 = 1) over 2 columns (3 - 4 % 3).
         */
        private int printHeader(Graphics g, int offset) throws ExceptionGarveren {
            JPanel jp = new JPanel();
            int[] table = getCellWidths(nodes);
            String[][] s = getNodeLabels(nodes);
            int cellW = (int) (cellWidth * scale);
            int cellH = (int) (rowHeight * scale);

            JTextField jt = new JTextField();
            int nr = 0;
            jt.setBackground(new Color(190, 190, 190));
            jt.setHorizontalAlignment(SwingConstants.CENTER);
            jt.setFont(jt.getFont().deriveFont((float) (fontSize * scale)));
            g.setFont(jt.getFont());
            // The header is widened like the expression cells so both line up.
            if (maxExpIndex >= 0) {
                cellW = jt.getFontMetrics(jt.getFont()).
                        stringWidth(expressions[maxExpIndex]);
            }

            for (int i = 1; i < table.length; i++) {
                int x = offset;
                int j = 0;
                // Stops at the last column, table[0], or at the paper edge, but draws the first
                // cell of a row whatever its width.
                while ((j + position < table[0]) && ((j == 0) || (x < paperWidth))) {
                    jt.setText(s[i - 1][((j + position) / table[i]) % s[i - 1].length]);
                    // The width is the rest of the current span, cut down to the whole cells still
                    // free on the paper.
                    int w = Math.min(cellW * (table[i] - (position + j) % table[i]), paperWidth - x - (paperWidth - x) % cellW);
                    x += w;
                    jt.setSize(new Dimension(w, cellH));
                    SwingUtilities.paintComponent(g, jt, jp, offset + cellW * j, cellH * (i - 1), jt.getWidth(), jt.getHeight());
                    // Moves j to the start of the next span.
                    j += table[i] - (position + j) % table[i];
                }
            }
            // Header height: one scaled row per header node.
            return (int) (nodes.size() * rowHeight * scale);
        }

        /**
         * Returns, for each header row, the number of columns one label spans. The last entry is
         * 1, and scanning from the end, each earlier entry multiplies the next one by the state
         * count of the discrete node at that place. For nodes with 2 and 3 states this gives [6,
         * 3, 1], where entry 0 is the total column count.
         */
        private int[] getCellWidths(NodeList nl) throws ExceptionGarveren {
            int numberOfDiscreteNodes = 0;
            for (COM.garveren.HAPI.Node npi : nl) {
                if (npi instanceof DiscreteNode) {
                    numberOfDiscreteNodes++;
                }
            }
            int[] table = new int[numberOfDiscreteNodes + 1];

            if (table.length == 0) return table;

            table[table.length - 1] = 1;

            if (table.length == 1) return table;
            int i = table.length - 1;
            ListIterator<COM.garveren.HAPI.Node> it = nl.listIterator(nl.size());
            while (it.hasPrevious()) {
                COM.garveren.HAPI.Node npi = it.previous();
                if (npi instanceof DiscreteNode) {
                    table[i - 1] = table[i] *
                            ((DiscreteNode) npi).getNumberOfStates();
                    i--;
                }
            }
            return table;
        }

        /**
         * Lists each discrete node's state labels at that node's place in the list; entries for
         * other nodes stay null.
         */
        private String[][] getNodeLabels(NodeList nl) throws ExceptionGarveren {
            String[][] s = new String[nl.size()][];
            int i = 0;
            for (COM.garveren.HAPI.Node npi : nl) {
                if (npi instanceof DiscreteNode) {
                    s[i] = new String[((DiscreteNode) npi).getNumberOfStates()];
                    for (int j = 0; j < s[i].length; j++) {
                        s[i][j] = ((DiscreteNode) npi).getStateLabel(j);
                    }
                }
                i++;
            }
            return s;
        }
    }
}
