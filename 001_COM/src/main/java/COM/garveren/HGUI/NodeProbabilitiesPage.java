package COM.garveren.HGUI;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Date;
import java.util.ListIterator;

import javax.swing.RepaintManager;

/**
 * This class is used in printing nodal probabilities matrices as a part of the
 * whole network.
 */
public class NodeProbabilitiesPage extends GarverenPrintablePage {

    /**
     * The NetworkPanel of the network to print
     */
    NetworkPanel network;

    /**
     * flag to indicate whether all pages are printed
     */
    boolean done = false;

    /**
     * flag to indicate whether to print network name
     */
    boolean printName;

    /**
     * flag to indicate whether to print date
     */
    boolean printDate;

    /**
     * iterator for nodes
     */
    ListIterator<Node> nodes;

    /**
     * flag to indicate whether to print all nodes or just selected ones
     */
    boolean all;
    /**
     * The last page printed
     */
    private int lastPrintedPage = -1;
    /**
     * The height of text
     */
    private int textHeight = 0;

    /**
     * Constructor to create an object that can be printed.
     *
     * @param net	The networkPanel to print
     * @param b	Determines whether to print all nodes(true), or just selected
     * @param n	Determines whether to print the name of the network
     * @param d	Determines whether to print the current date
     */
    public NodeProbabilitiesPage(NetworkPanel net, boolean b, boolean n, boolean d) {
        // The iterator walks the panel's live list, so reset() must run before each new print job
        // to start from the first node.
        network = net;
        all = b;

        if (all) {
            nodes = network.nodeList.listIterator();
        } else {
            nodes = network.selectedNodes.listIterator();
        }

        printName = n;
        printDate = d;
    }

    /**
     * Resets the print job, so it prints from the first page
     */
    public void reset() {
        lastPrintedPage = -1;

        if (all) {
            nodes = network.nodeList.listIterator();
        } else {
            nodes = network.selectedNodes.listIterator();
        }

        // An empty node list marks the job done at once, so page 0 already returns NO_SUCH_PAGE.
        done = !nodes.hasNext();
    }

    /**
     * Prints the requested page of the networkPanel passed to the constructor
     *
     * @param g		The Graphics to write on
     * @param pf	The PageFormat to use
     * @param pi	The requested printpage
     * @return		Returns PAGE_EXISTS if we can print the requested page,
     * NO_SUCH_PAGE otherwise
     */
    public int print(Graphics g, PageFormat pf, int pi) {
        // A jump of more than one page from the last printed page replays the layout without
        // drawing, so the iterator sits at the first node of the requested page.
        if (Math.abs(pi - lastPrintedPage) > 1) {
            moveToPageIndex(pi, pf);
        }

        // Double buffering is off while drawing so the monitors paint straight onto the printer
        // Graphics; both return paths below turn it back on.
        RepaintManager rm = RepaintManager.currentManager(network);
        rm.setDoubleBufferingEnabled(false);
        int x = 0;

        // nodes are only drawn when the same page is requested again
        while (nodes.hasNext() && x == 0 && lastPrintedPage == pi) {
            int top = 0;
            int pos = 0;
            // Moves the origin to the top-left of the imageable area, so the rest of the page uses
            // coordinates relative to it.
            g.translate((int) pf.getImageableX(), (int) pf.getImageableY());

            if (printName) {
                try {
                    textHeight = printCenteredText(g, network.projectFrame.getTitle(),
                            (int) pf.getImageableWidth() / 2,
                            8, 1);

                    // The title reserves four text heights of header space, e.g. 12-pixel text
                    // leaves 48 pixels above the first node.
                    top += 4 * textHeight;
                } catch (Exception e) {
                    new GarverenGUIError(e);
                }
            }

            if (printDate) {
                textHeight = printCenteredText(g, (new Date().toString()),
                        (int) pf.getImageableWidth() / 2,
                        (int) pf.getImageableHeight(), 3);

                // The date is drawn at the imageable height, so it reserves header space only when
                // no title has already done so.
                if (!printName) {
                    top += 4 * textHeight;
                }
            }

            g.translate(0, top);
            pos += top;
            x = 0;

            while (nodes.hasNext() && x == 0) {
                try {
                    Node tmp = nodes.next();

                    // Instance and utility nodes are never printed.
                    if ((tmp instanceof InstanceNode) || (tmp instanceof UtilityNode)) {
                        continue;
                    }

                    BeliefMonitor temp = new BeliefMonitor(tmp, network.projectFrame);

                    // A node that does not fit below a node already on this page is pushed back
                    // with previous(), so the next page starts with it; x = 1 ends this page.
                    if (pos > top && pos + temp.getHeight() > (int) pf.getImageableHeight()) {
                        x = 1;
                        nodes.previous();
                    } else {
                        temp.print(g);
                        // Each monitor takes its full height plus a 20-pixel gap, and the origin
                        // moves by the same amount so the next monitor prints at local y = 0.
                        pos += (temp.getFullHeight() + 20);
                        g.translate(0, (temp.getFullHeight() + 20));
                    }
                } catch (Exception e) {
                    // An exception reports an error and the loop goes on with the next node.
                    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_print_all_nodes_") + e.getMessage());
                }
            } // end while
        }

        // done was set by the call that used up the last node, so the page after it does not
        // exist.
        if (done) {
            rm.setDoubleBufferingEnabled(true);

            return Printable.NO_SUCH_PAGE;
        }

        // Checked only after drawing, so the page that prints the last node still returns
        // PAGE_EXISTS.
        done = !nodes.hasNext();
        rm.setDoubleBufferingEnabled(true);
        lastPrintedPage = pi;

        return Printable.PAGE_EXISTS;
    }

    /**
     * Prepares for continuation of print from the requested page. Just keeps
     * track of where we are and emulates the original printing without
     * drawing anything
     *
     * @param requestedIndex	The page you want to continue printing from
     * @param pf	The PageFormat used
     */
    private void moveToPageIndex(int requestedIndex, PageFormat pf) {
        // Replays the layout of print() without drawing. textHeight holds the value from the last
        // drawing pass, so header space is 0 until a header has been drawn.
        reset();
        boolean x = false;

        for (int page = 0; page < requestedIndex; page++) { //Loop through all pages until we reach the requested
            x = false;

            while (nodes.hasNext() && x == false) {
                int top = 0;
                int pos = 0;

                if (printName) {
                    top += 4 * textHeight;
                }

                if (printDate && !printName) {
                    top += 4 * textHeight;
                }

                pos += top; //advance position.

                x = false;

                while (nodes.hasNext() && x == false) {
                    try {
                        Node tmp = nodes.next(); //simulate painting the node

                        if ((tmp instanceof InstanceNode) || (tmp instanceof UtilityNode)) {
                            continue;
                        }

                        BeliefMonitor temp = new BeliefMonitor(tmp, network.projectFrame);

                        // Uses the same fit test and 20-pixel gap as print(), so page breaks fall
                        // on the same nodes.
                        if (pos > top && pos + temp.getHeight() > (int) pf.getImageableHeight()) {
                            x = true;
                            nodes.previous(); //return the node, we didn't use it
                        } else {
                            pos += temp.getFullHeight() + 20; //advance the page we're currently printing
                        }
                    } catch (Exception e) {
                        // skip nodes that cannot be measured
                    }
                }
            }
        }
    }
}
