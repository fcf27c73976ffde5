/*
 * Prints a junction tree panel through the Printable protocol. The constructor packs the panel
 * into an unshown frame so its preferred size is laid out. print either shrinks the whole tree
 * onto page 0 (fit to page) or tiles it at a fixed scale across a row-major grid of pages. An
 * optional name header and date footer reserve a top margin that both modes subtract from the
 * usable height.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.RepaintManager;

public class JunctionTreePage extends GarverenPrintablePage {

    JunctionTree junctionTree;
    boolean done = false;
    boolean printName, printDate, fitToPage;
    double scaleFactor;
    String networkName;

    public JunctionTreePage(JunctionTree jt, boolean printName, boolean printDate, double scaleFactor, boolean fitToPage, String networkName) throws ExceptionGarveren {
        junctionTree = jt;
        JFrame f = new JFrame();
        f.setContentPane(junctionTree);
        // Packing lays out the panel so getPreferredSize gives the real drawing size.
        f.pack();
        this.printDate = printDate;
        this.printName = printName;
        this.networkName = networkName;
        this.scaleFactor = scaleFactor;
        this.fitToPage = fitToPage;
    }

    /**
     * Prints the junction tree
     */
    public int print(Graphics g, PageFormat pformat, int pnumber) {
        //Disable double buffering
        RepaintManager currentManager = RepaintManager.currentManager(junctionTree);
        // Painting straight into the printer Graphics needs double buffering off; it is switched
        // back on before returning.
        currentManager.setDoubleBufferingEnabled(false);

        Dimension size = junctionTree.getPreferredSize();
        double scale = 1.0;

        int top = 0;

        if (printName) {
            try {
                // Four times the value returned for the header becomes the top margin.
                top += 4 * printCenteredText(g, networkName + " Junction tree #" + junctionTree.getIndex(),
                        (int) pformat.getWidth() / 2, (int) pformat.getImageableY() + 8, 1);
            } catch (Exception e) {
                new GarverenGUIError(e);
            }
        }

        if (printDate) {
            // The date goes at the bottom of the imageable area, but it reserves the margin only
            // when no name already did.
            int h = printCenteredText(g, new Date().toString(), (int) pformat.getWidth() / 2, (int) (0 + pformat.getImageableHeight() + pformat.getImageableY()), 3);
            if (!printName) {
                top += 4 * h;
            }
        }

        if (fitToPage) {
            // try to make the tree fit the pageFormat imageableArea
            double w = (pformat.getImageableWidth() - junctionTree.getMaxCliqueWidth() * 5) / size.getWidth();
            if (w < scale) {
                scale = w;
            }
            int depth = 0;
            try {
                depth = junctionTree.getTreeDepth();
            } catch (Exception e) {
            }
            // Height keeps the top margin twice plus 6 units per tree level.
            double h = (pformat.getImageableHeight() - (top * 2 + depth * 3 * 2)) / size.getHeight();

            if (h < scale) {
                scale = h;
            }

            junctionTree.setScaleFactor(scale);
            g.translate((int) pformat.getImageableX(), (int) pformat.getImageableY() + top);
            junctionTree.paint(g);
            // Restoring scale 1 keeps the on-screen view unaffected.
            junctionTree.setScaleFactor(1);

            // In fit mode only page 0 exists.
            done = pnumber > 0;

        } else {
        	double scaleFactor = this.scaleFactor;
        	junctionTree.setScaleFactor(scaleFactor);
        	size = junctionTree.getPreferredSize();
            // Pages are numbered row by row: with 3 columns, pnumber 4 gives pageX 1 and pageY 1.
            int pagesWidth = (int) Math.ceil(size.getWidth() / pformat.getImageableWidth());
            int pagesHeight = (int) Math.ceil(size.getHeight() / (pformat.getImageableHeight() - 2 * top));
            int pageX = pnumber % pagesWidth;
            int pageY = pnumber / pagesWidth;
            g.translate(0, top);
            g.setClip((int) pformat.getImageableX(), (int) pformat.getImageableY(),
                    (int) pformat.getImageableWidth(),
                    (int) pformat.getImageableHeight() - 2 * top);
            g.translate((int) pformat.getImageableX() - ((int) pformat.getImageableWidth()) * pageX,
                    (int) pformat.getImageableY() - (((int) pformat.getImageableHeight()) - 2 * top) * pageY);
            junctionTree.paint(g);
            // Printing stops at the first row past the last one.
            done = pageY == pagesHeight;
        }

        //Enable double buffering
        currentManager.setDoubleBufferingEnabled(true);
        if (done) {
            return Printable.NO_SUCH_PAGE;
        } else {
            return Printable.PAGE_EXISTS;
        }

    }

}
