package COM.garveren.HGUI;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.RepaintManager;

/**
 * Prints a component tree, either scaled onto one page or at a fixed scale tiled over several
 * pages, in the way JunctionTreePage prints a junction tree.
 */
public class ComponentTreePage extends GarverenPrintablePage {

    ComponentTree tree;
    JFrame frame;
    boolean printName, printDate, fitToPage;
    double scaleFactor;
    String networkName;

    public ComponentTreePage(ComponentTree tree, boolean printName, boolean printDate, double scaleFactor, boolean fitToPage, String networkName) {
        this.tree = tree;
        // Packing in a frame gives the tree a layout and a preferred size before print() reads it.
        frame = new JFrame();
        frame.setContentPane(tree);
        frame.pack();
        frame.dispose();
        this.printName = printName;
        this.printDate = printDate;
        this.scaleFactor = scaleFactor;
        this.fitToPage = fitToPage;
        // Without a name the title of the tree's network is printed.
        this.networkName = (networkName == null || networkName.length() == 0)
                ? tree.getGarverenNetworkFrame().getTitle() : networkName;
    }

    public int print(Graphics g, PageFormat pformat, int pnumber) {
        RepaintManager currentManager = RepaintManager.currentManager(tree);
        currentManager.setDoubleBufferingEnabled(false);
        int top = 0;
        if (printName)
            top += 4 * printCenteredText(g, networkName, (int) pformat.getWidth() / 2, (int) pformat.getImageableY() + 8, BASELINE_TOP);
        if (printDate) {
            int h = printCenteredText(g, new Date().toString(), (int) pformat.getWidth() / 2,
                    (int) (pformat.getImageableHeight() + pformat.getImageableY()), BASELINE_BOTTOM);
            if (!printName)
                top += 4 * h;
        }

        double scale = scaleFactor;
        tree.setScaleFactor(1);
        frame.pack();
        Dimension size = tree.getPreferredSize();
        if (fitToPage) {
            // Shrinks, but never enlarges, the tree to the imageable area below the header.
            scale = Math.min(1.0, Math.min(pformat.getImageableWidth() / size.getWidth(),
                    (pformat.getImageableHeight() - 2 * top) / size.getHeight()));
        }
        tree.setScaleFactor(scale);
        frame.pack();
        size = tree.getPreferredSize();

        int pagesWidth = fitToPage ? 1 : (int) Math.ceil(size.getWidth() / pformat.getImageableWidth());
        int pagesHeight = fitToPage ? 1 : (int) Math.ceil(size.getHeight() / (pformat.getImageableHeight() - 2 * top));
        // Pages are numbered row by row.
        int pageX = pnumber % pagesWidth;
        int pageY = pnumber / pagesWidth;
        boolean done = pageY >= pagesHeight;
        if (!done) {
            g.setClip((int) pformat.getImageableX(), (int) pformat.getImageableY() + top,
                    (int) pformat.getImageableWidth(), (int) pformat.getImageableHeight() - 2 * top);
            g.translate((int) (pformat.getImageableX() - pformat.getImageableWidth() * pageX),
                    (int) (pformat.getImageableY() + top - (pformat.getImageableHeight() - 2 * top) * pageY));
            tree.paint(g);
        }
        tree.setScaleFactor(1);
        currentManager.setDoubleBufferingEnabled(true);
        frame.dispose();
        return done ? Printable.NO_SUCH_PAGE : Printable.PAGE_EXISTS;
    }
}
