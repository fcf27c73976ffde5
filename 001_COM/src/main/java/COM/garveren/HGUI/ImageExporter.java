/*
 * Renders a network panel, its node tables, or the belief monitors of the selected nodes into BMP,
 * PNG, PDF or SVG files. A constructor fixes the content mode and the output format, and export()
 * uses both to pick one private writer. Any exception from that writer is caught and reported, and
 * the main frame is then repainted. Bitmap export of a panel probes how large an image can be
 * allocated and, if needed, splits the drawing into a grid of tiles written as separate files. The
 * tile loop shares the fields progress, result and cancelled with the progress dialog's cancel
 * button. Two nested classes record Graphics2D calls as method names with argument lists and
 * replay them by reflection onto another Graphics2D.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionGarveren;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.ImageCapabilities;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.RenderingHints.Key;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.jfree.svg.SVGGraphics2D;
import org.jfree.svg.SVGUtils;

/**
 * Handles image exports from Garveren
 */
public class ImageExporter {

    /**
     * maximum width of a bitmap file
     */
    static int bmpWidth = 600;
    /**
     * Height of title on node tables
     */
    static int titleHeight = 20;
    /**
     * Size of margins on prob monitors and node table borders in the exported
     * image.
     */
    static int margin = 10;
    /**
     * if width*height is above this threshold, a progress window will be shown
     * during export
     */
    static final int SHOW_PROGRESS_ABOVE = 1024 * 1024;
    /*
     * Modes
     */
    /**
     * Panel will be exported
     */
    private final static int PANEL = 0;
    /**
     * NodeTables will be exported
     */
    private final static int TABLES = 1;
    /**
     * Probability tables/bars will be exported
     */
    private final static int PROBS = 2;
    /**
     * Panel from which program was called
     */
    private NetworkPanel panel;
    /**
     * File to which image should be exported
     */
    private File file;
    /**
     * TablePanel from which program was called
     */
    private TableHolder tablePanel;
    /**
     * indicates which mode the exporter is running in
     */
    private int mode;
    /**
     * progress bar for export operations. Will not be shown for small files
     */
    private BMPProgress progress = null;
    /**
     * output for the current bitmapfile
     */
    private BMPFile result;

    /** 
     * Exports the image as a BMP
     */
    protected static final int IMAGE_BMP = 0;
    /** 
     * Exports the image as a SVG
     */
    protected static final int IMAGE_SVG = 1;
    /** 
     * Exports the image as a PDF
     */
    protected static final int IMAGE_PDF = 2;

    /**
     * Defines the output format of the image
     */
    private int imageMode = 0;

    /**
     * Indicates if the operation has been cancelled
     */
    boolean cancelled = false;

    /**
     * Creates an ImageExporter for a NetworkPanel, exporting as a BMP
     * @param panel NodetPanel to export
     * @param file File to export to
     */
    public ImageExporter(NetworkPanel panel, File file) {
        // imageMode keeps its default of 0, which equals IMAGE_BMP, so this constructor always
        // leads to a bitmap export of the panel.
        this.panel = panel;
        this.file = file;
        mode = PANEL;
    }

    /**
     * Creates an ImageExporter for a NetworkPanel
     * @param panel NodetPanel to export
     * @param file File to export to
     * @param imageMode Mode to export image. One of IMAGE_XXX
     */
    public ImageExporter(NetworkPanel panel, File file, int imageMode) {
        // Mode PANEL draws the whole network; imageMode decides which of panel2BMP, panel2SVG or
        // panel2PDF export() calls.
        this.panel = panel;
        this.file = file;
        mode = PANEL;
        this.imageMode = imageMode;
    }

    /**
     * Creates an ImageExporter for a Tablepanel
     * @param panel Tablepanel to export
     * @param file File to export to
     * @param imageMode Mode to export image. One of IMAGE_XXX
     */
    public ImageExporter(TableHolder panel, File file, int imageMode) {
        // Only tablePanel is set and panel stays null. In TABLES mode, export() reads tablePanel
        // only for BMP output; SVG and PDF take the network panel of the currently selected
        // network frame instead.
        tablePanel = panel;
        this.file = file;
        mode = TABLES;
        this.imageMode = imageMode;
    }

    /**
     * Creates an ImageExporter for a NetworkPanel with probabilities monitors drawn
     * @param panel NodetPanel to export
     * @param file File to export to
     * @param tables Set to true if the probabilities of the selected nodes should be exported
     * @param imageMode Mode to export image. One of IMAGE_XXX
     */
    public ImageExporter(NetworkPanel panel, File file, boolean tables, int imageMode) {
        this.panel = panel;
        this.file = file;
        this.imageMode = imageMode;
        // tables true selects PROBS, which exports one belief monitor per selected node; false
        // behaves like the three-argument panel constructor.
        if (tables) {
            mode = PROBS;
        } else {
            mode = PANEL;
        }
    }

    /**
     * starts the export
     */
    public void export() {
        // Every Exception thrown by the writers, including file and PDF errors rethrown by them,
        // is caught below, so callers of export() receive no exception and only see the error
        // message.
        try {
            switch (mode) {
                case PANEL:
                    // An imageMode that matches none of the three IMAGE_ constants matches no
                    // case, so nothing is written and no error is raised.
                    switch (imageMode) {
                        case IMAGE_SVG:
                            panel2SVG(panel, file);
                            break;
                        case IMAGE_BMP:
                            panel2BMP(panel, file);
                            break;
                        case IMAGE_PDF:
                            panel2PDF(panel, file);
                            break;
                    }
                    break;
                case TABLES:
                    switch (imageMode) {
                        case IMAGE_SVG:
                            // The SVG and PDF table writers take the NetworkPanel of the selected
                            // network frame, not the TableHolder given to the constructor.
                            tables2SVG(Garveren.mainFrame.getSelectedNetworkFrame().networkPanel, file);
                            break;
                        case IMAGE_BMP:
                            tables2BMP(tablePanel, file);
                            break;
                        case IMAGE_PDF:
                            tables2PDF(Garveren.mainFrame.getSelectedNetworkFrame().networkPanel, file);
                            break;
                    }
                    break;
                case PROBS:
                    switch (imageMode) {
                        case IMAGE_SVG:
                            probabilities2SVG(panel, file);
                            break;
                        case IMAGE_BMP:
                            probabilities2BMP(panel, file);
                            break;
                        case IMAGE_PDF:
                            probabilities2PDF(panel, file);
                            break;
                    }
                    break;
                default:
                    // The constructors only assign PANEL, TABLES or PROBS, so this branch is
                    // reached only if mode is changed after construction.
                    new GarverenGUIError(GarverenGUIConstants.get("str_invalid_mode_unable_to_print"));
                    break;
            }
        } catch (Exception e) {
            d.log(e);
            // The exception message becomes the single argument of the localized error text.
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_save_image_ARG0", new String[]{e.getMessage()}));
        }
        // Runs after both success and failure, so any drawing done during export is cleared from
        // the main frame.
        Garveren.mainFrame.repaint();
    }

    /**
     * cancels the operation
     */
    protected void dispose() {
        // Setting cancelled first lets both tile loops in panel2BMP stop before their next tile.
        // The BMPFile currently being written is then closed and the progress dialog removed. This
        // is called from the dialog's cancel button.
        cancelled = true;
        result.close();
        progress.dispose();
    }

    /**
     * Prints <code>panel</code> to <code>file</code>. Splits the image if
     * various graphical settings causes an OutOfMemory exception.
     * @param panel panel to print
     * @param file file to save
     */
    private void panel2BMP(NetworkPanel panel, File file)
            throws java.io.IOException, ExceptionGarveren {
        // The bounding box is measured at the panel's current zoom, while printComponent below
        // draws at scale 1.0. Dividing by the scale factor gives the unzoomed size, for example a
        // width of 1200 at scale factor 2 gives 600.
        Rectangle r = panel.getBoundingBox();
        r.width /= panel.getScaleFactor();
        r.height /= panel.getScaleFactor();


        BufferedImage b = null;
        int divisions = 1;
        // create initial image
        while (b == null) {
            // Each image is one pixel larger than the tile size in both directions. An integer
            // division such as 1001 / 2 = 500 drops a pixel, and the extra pixel covers it.
            try {
                b = new BufferedImage((r.width / divisions) + 1, (r.height / divisions) + 1, BufferedImage.TYPE_INT_RGB);
            } catch (java.lang.Error e) {
                // An allocation failure surfaces as an Error, such as OutOfMemoryError. Doubling
                // divisions halves both tile sides, so each retry needs about a quarter of the
                // pixels. With 8000x6000, a failure at 1 retries at 4001x3001, then 2001x1501.
                divisions *= 2;
            }
        }
        // When a split was needed, divisions is doubled once more, so the final tile is a quarter
        // of the first size that fitted. For example, a first success at 2 becomes 4, giving a 4x4
        // grid of 16 files. The dialog argument is divisions, not the tile count.
        if (divisions != 1) {
            // allocate more than we think we need, just to be sure
            divisions *= 2;

            // double check with user
            if (JOptionPane.showConfirmDialog(Garveren.mainFrame,
                    GarverenGUIConstants.get("str_due_to_memory_constraints_garveren_has_split_image_into_ARG0_ARG0_subimages_lb_is_this_ok", new String[]{"" + divisions}),
                    GarverenGUIConstants.get("str_splitting_image"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                // Declining ends the export before any file is written or any progress dialog is
                // created.
                return;
            }
        }
        // create image
        b = new BufferedImage((r.width / divisions) + 1, (r.height / divisions) + 1, BufferedImage.TYPE_INT_RGB);

        // create progress bar
        if (r.width * r.height > SHOW_PROGRESS_ABOVE) {
            // The test uses the full unsplit area. A 1100x1000 drawing has 1,100,000 pixels and
            // gets a dialog, while 1000x1000 has exactly 1,048,576 or fewer and gets none.
            // totalPages for the dialog is the grid size squared.
            progress = new BMPProgress(divisions * divisions);
            progress.pack();

            // The dialog is centred over the main frame and made visible before the first tile is
            // drawn.
            GarverenGUIUtils.centerComponent(Garveren.mainFrame, progress);
            progress.setVisible(true);
        }

        // file name magic
        String s = file.getAbsolutePath();
        String f;
        // Strips the extension from the last dot onward, so /nets/a.bmp becomes /nets/a. A dot at
        // index 0 of the file name is kept.
        if (file.getName().lastIndexOf(".") > 0) {
            s = s.substring(0, s.lastIndexOf("."));
        }

        // print all images
        for (int i = 0; i < divisions && !cancelled; i++) {
            // i walks tile columns and j walks tile rows. Both loop conditions recheck cancelled,
            // so a cancel stops the export at the next tile boundary. The same BufferedImage b is
            // reused and overwritten for every tile.
            for (int j = 0; j < divisions && !cancelled; j++) {
                // A fresh Graphics per tile starts with no translation, so offsets applied by
                // printComponent on the previous tile do not accumulate.
                Graphics g = b.getGraphics();
                if (g instanceof Graphics2D) {
                    Graphics2D g2 = (Graphics2D) g;
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                    g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                }
                // Clearing the whole buffer removes the previous tile's pixels before the next
                // tile is drawn.
                g.setClip(0, 0, b.getWidth(), b.getHeight());
                g.fillRect(0, 0, b.getWidth(), b.getHeight());
                // The negative offsets shift the panel so that tile (i, j) lands at the image
                // origin, and the +1 leaves a one-pixel border. With tiles 501 wide, tile column 2
                // is drawn with an x offset of -1001.
                panel.printComponent(g,
                        1.0,
                        -i * b.getWidth() + 1,
                        -j * b.getHeight() + 1);

                // A single tile is written as the bare name, for example /nets/a.bmp. Split tiles
                // get _i_j suffixes such as /nets/a_1_0.bmp. The running tile number is j +
                // i*divisions, so tile (1, 2) in a 4x4 grid is number 6.
                if (divisions == 1) {
                    f = "";
                } else {
                    f = "_" + i + "_" + j;
                    progress.setPage(i, j, j + i * divisions);
                    progress.setProgress(0);
                }
                // The BMPFile is kept in a field so that dispose() can close it mid-write. The
                // exporter itself is passed along, which gives BMPFile access to this exporter's
                // setProgress.
                result = new BMPFile(s + f + ".bmp", b, this);
                result.saveBitmap();
            }
        }
        // The dialog exists only when the area exceeded the threshold. It is removed here after
        // the last tile or after a cancel.
        if (progress != null) {
            progress.dispose();
        }
    }

    /**
     * Prints <code>panel</code> to <code>file</code> using the PNG file
     * format. Splits the image if various graphical settings causes an
     * OutOfMemory exception.
     * @param panel panel to print
     * @param file file to save
     */
    protected static void printPanel2PNG(NetworkPanel panel, File file) throws ExceptionGarveren {
        // Sizes the image with the same split search as panel2BMP and draws each tile into that
        // image, writing one file per tile.
        Rectangle r = panel.getBoundingBox();

        // Converts the zoomed bounding box back to scale 1.0, the same way panel2BMP does.
        r.width /= panel.getScaleFactor();
        r.height /= panel.getScaleFactor();

        BufferedImage b = null;
        int divisions = 1;
        // create initial image
        while (b == null) {
            try {
                // As in panel2BMP, any Error during allocation doubles divisions and retries with
                // tiles a quarter of the size.
                b = new BufferedImage((r.width / divisions) + 1, (r.height / divisions) + 1, BufferedImage.TYPE_INT_RGB);
            } catch (java.lang.Error e) {
                divisions *= 2;
            }
        }
        // This adds the same extra doubling and confirmation as panel2BMP. Declining returns
        // without writing any PNG.
        if (divisions != 1) {
            // allocate more than we think we need, just to be sure
            divisions *= 2;

            // double check with user
            if (JOptionPane.showConfirmDialog(Garveren.mainFrame,
                    GarverenGUIConstants.get("str_due_to_memory_constraints_garveren_has_split_image_into_ARG0_ARG0_subimages_lb_is_this_ok", new String[]{"" + divisions}),
                    GarverenGUIConstants.get("str_splitting_image"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                return;
            }
        }
        // create image
        b = new BufferedImage((r.width / divisions) + 1, (r.height / divisions) + 1, BufferedImage.TYPE_INT_RGB);

        // One Graphics with quality hints is made for the whole loop. Each tile draws through a
        // copy from g.create(), so the translation and clip set while printing one tile do not
        // carry over to the next.
        Graphics g = b.getGraphics();
        if (g instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        }

        // file name magic
        String s = file.getAbsolutePath();
        // The dot test runs over the whole absolute path, not just the file name, and the cut is
        // made at the last dot anywhere in that path.
        if (s.indexOf(".") > 0) {
            s = s.substring(0, s.lastIndexOf("."));
        }
        // This static variant has no progress dialog and no cancel check, so all divisions squared
        // tiles are always attempted.
        for (int i = 0; i < divisions; i++) {
            for (int j = 0; j < divisions; j++) {
                Graphics tile = g.create();
                tile.setClip(0, 0, b.getWidth(), b.getHeight());
                tile.fillRect(0, 0, b.getWidth(), b.getHeight());
                panel.printComponent(tile,
                        1.0,
                        -i * b.getWidth() + 1,
                        -j * b.getHeight() + 1);
                tile.dispose();
                // Naming matches panel2BMP: no suffix for a single tile, and _i_j for split tiles.
                String f = (divisions == 1) ? "" : "_" + i + "_" + j;
                try {
                    // A failed write is reported for that tile only, and the loop goes on to the
                    // next tile.
                    ImageIO.write(b, "png", new File(s + f + ".png"));
                } catch (Exception e) {
                    new GarverenGUIError("Could not save image " + s + f + ".png");
                }
            }
        }
    }

    /**
     * Prints <code>node</code> to <code>file</code>.
     * @param n node to print
     * @param file file to save
     */
    protected static void printNode2BMP(Node n, File file) throws ExceptionGarveren, IOException {
        // InstanceNode is sized by its expanded bounds, and every other node by
        // getBoundingBox(false).
        Rectangle r = null;
        if (n instanceof InstanceNode) {
            r = ((InstanceNode) n).getExpandedBounds();
        } else {
            r = n.getBoundingBox(false);
        }

        BufferedImage b = null;
        // Two extra pixels in each direction leave room for a one-pixel border on each side.
        b = new BufferedImage(r.width + 2, r.height + 2, BufferedImage.TYPE_INT_RGB);

        Graphics g = b.getGraphics();
        if (g instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        }

        // The background is filled with whatever colour the fresh Graphics starts with, because no
        // colour is set before fillRect here.
        g.setClip(0, 0, b.getWidth(), b.getHeight());
        g.fillRect(0, 0, b.getWidth(), b.getHeight());
        // Both branches shift the node so its bounds start near the image origin. An InstanceNode
        // at r.x = 40 is drawn with an x offset of -39, which leaves a one-pixel border. Other
        // nodes are drawn with an offset of -40 and start at pixel 0.
        if (n instanceof InstanceNode) {
            ((InstanceNode) n).print(g, new Point(1 - r.x, 1 - r.y), false);
        } else {
            n.print(g, new Point(-r.x, -r.y));
        }

        // file name magic
        String s = file.getAbsolutePath();
        // As in printPanel2PNG, the path is cut at its last dot whenever it contains a dot past
        // index 0, and .bmp is then appended.
        if (s.indexOf(".") > 0) {
            s = s.substring(0, s.lastIndexOf("."));
        }
        (new BMPFile(s + ".bmp", b)).saveBitmap();
    }

    /**
     * Prints <code>node</code> to <code>file</code>.
     * @param n node to print
     * @param file file to save
     */
    protected static void printNode2PNG(Node n, File file) throws ExceptionGarveren {
        // Same sizing rule as printNode2BMP: expanded bounds for an InstanceNode, and plain bounds
        // otherwise.
        Rectangle r = null;
        if (n instanceof InstanceNode) {
            r = ((InstanceNode) n).getExpandedBounds();
        } else {
            r = n.getBoundingBox(false);
        }

        BufferedImage b = null;
        b = new BufferedImage(r.width + 2, r.height + 2, BufferedImage.TYPE_INT_RGB);

        Graphics g = b.getGraphics();
        if (g instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        }

        g.setClip(0, 0, b.getWidth(), b.getHeight());
        // Unlike printNode2BMP, the background colour is set to white explicitly before the fill.
        g.setColor(Color.white);
        g.fillRect(0, 0, b.getWidth(), b.getHeight());
        if (n instanceof InstanceNode) {
            ((InstanceNode) n).print(g, new Point(1 - r.x, 1 - r.y), false);
        } else {
            n.print(g, new Point(-r.x, -r.y));
        }

        // file name magic
        String s = file.getAbsolutePath();
        if (s.indexOf(".") > 0) {
            s = s.substring(0, s.lastIndexOf("."));
        }
        // A write failure is reported through an error object rather than thrown, so callers
        // cannot detect it from the return.
        try {
            ImageIO.write(b, "png", new File(s + ".png"));
        } catch (Exception e) {
            new GarverenGUIError("Could not save image " + s + ".png");
        }
    }

    /**
     * Creates an image of the currently visible tables in <code>tables</code>.
     */
    private Image tables2Image(TableHolder tables) throws ExceptionGarveren {
        // Only tables currently shown in the holder are exported, in the order getVisibleTables
        // returns them. Each element must be a NodeTableFrame, or the cast below fails.
        LinkedList visibleTables = tables.getVisibleTables();

        // for all nodes create an image
        LinkedList images = new LinkedList();
        LinkedList tableImages;

        for (Object tablesObject : visibleTables) {
            NodeTableFrame nodeTableFrame = (NodeTableFrame) tablesObject;
            NodeTable t = nodeTableFrame.getTable();
            // get all image parts
            NodeTablePrintJob pj = new NodeTablePrintJob(t, bmpWidth, 1.0);
            // A new list is made per table, so every table's image holds only its own title bar
            // and pages.
            tableImages = new LinkedList();

            // add titlebar to list of images
            BufferedImage titleBar = new BufferedImage(bmpWidth, titleHeight, BufferedImage.TYPE_INT_RGB);
            // The title bar is bmpWidth wide and titleHeight tall, white, with the node title
            // drawn by drawTitle.
            Graphics g = titleBar.getGraphics();
            if (g instanceof Graphics2D) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            }
            g.setColor(Color.white);
            g.fillRect(0, 0, titleBar.getWidth(), titleBar.getHeight());
            drawTitle(g, t);
            tableImages.add(titleBar);

            // add each page to list of images
            while (pj.hasNext()) {
                // Each page is 10 pixels taller than the print job's page height. The loop stops
                // when hasNext reports no more pages after printNext has advanced it.
                BufferedImage subimage = new BufferedImage(bmpWidth, pj.getHeight() + 10,
                        BufferedImage.TYPE_INT_RGB);
                g = subimage.getGraphics();
                if (g instanceof Graphics2D) {
                    Graphics2D g2 = (Graphics2D) g;
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                    g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                }
                g.setColor(Color.white);
                g.fillRect(0, 0, subimage.getWidth(), subimage.getHeight());

                // printNext draws the current page into this subimage and moves the print job on
                // to the following page.
                pj.printNext(g);
                tableImages.add(subimage);
            }

            // assemble all images for this table
            BufferedImage image = new BufferedImage(bmpWidth + 2 * margin, 20 + (pj.getHeight() + 10) * (tableImages.size() - 1), BufferedImage.TYPE_INT_RGB);
            // The height is 20 for the title plus one slot per page, since size() - 1 leaves out
            // the title bar. pj.getHeight() is read after the loop, so every slot gets that last
            // value. With 3 pages of height 90, this gives 20 + 100*3 = 320 by 620.
            g = image.getGraphics();
            if (g instanceof Graphics2D) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            }
            g.setColor(Color.white);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            // All parts are drawn shifted right and down by the margin.
            g.translate(margin, margin);
            // Parts are stacked top to bottom by translating down by each part's height after
            // drawing it.
            for (Object igObject : tableImages) {
                BufferedImage ig = (BufferedImage) igObject;
                // A throwaway JLabel serves as the ImageObserver. The BufferedImage is already
                // fully in memory, so the observer is not needed for loading.
                g.drawImage(ig, 0, 0, new JLabel());
                g.translate(0, ig.getHeight());
            }
            images.add(image);
        }
        // assemble all images
        int height = 0;
        // The final height is the sum of the per-table image heights. For example, tables of 320
        // and 120 give 440, plus 2*margin, for 460.
        for (Object ig : images) {
            height += ((BufferedImage) ig).getHeight();
        }

        // The width bmpWidth + 2*margin equals the width of each per-table image, so each one is
        // drawn at x = 0 with no further offset.
        BufferedImage image = new BufferedImage(bmpWidth + 2 * margin, height + 2 * margin, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        if (g instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        }
        g.setColor(Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        // Table images are placed directly one under another with no gap, because each already
        // contains its own margin.
        for (Object ig : images) {
            g.drawImage((BufferedImage) ig, 0, 0, new JLabel());
            g.translate(0, ((BufferedImage) ig).getHeight());
        }
        return image;
    }

    /**
     * Prints all currently visible tables in <code>tables</code> to
     * <code>file</code>.
     * @param tables tablepanel displaying the tables
     * @param file filename to save image under
     */
    private void tables2BMP(TableHolder tables, File file) throws ExceptionGarveren, IOException {
        // 1. get an image of the tables
        Image image = tables2Image(tables);

        // 2. write image to file
        result = new BMPFile(file.getAbsolutePath(), image);
        // Stored in the result field, like the panel export, so that dispose() can close it.
        result.saveBitmap();
    }

    /**
     * Draws the node title as label(name), for example Rain(n1), or as the bare name when the
     * label is null or empty. The baseline sits at y = 15 in a 12-point plain font of the default
     * font's family. The Graphics is then moved down 20 pixels, so any later drawing on the same
     * Graphics starts below the title.
     */
    private void drawTitle(Graphics g, NodeTable t) throws ExceptionGarveren {
        g.setFont(new Font(GarverenGUIConstants.defaultFont.getName(), Font.PLAIN, 12));
        g.setColor(Color.black);
        String title;
        if (t.getNode().getLabel() != null && t.getNode().getLabel().length() != 0) {
            title = t.getNode().getLabel() + "(" + t.getNode().getName() + ")";
        } else {
            title = t.getNode().getName();
        }
        g.drawString(title, 0, 15);
        g.translate(0, 20);
    }

    /**
     * Builds a fresh BeliefMonitor for each selected node, stacks them vertically into one
     * bmpWidth-wide bitmap, and writes it through BMPFile.
     */
    private void probabilities2BMP(NetworkPanel panel, File file) throws ExceptionGarveren, IOException {
        Graphics g;

        // get selected nodes
        LinkedList selected = panel.selectedNodes;
        // Monitors follow the order of panel.selectedNodes. An empty selection yields a white
        // image of bmpWidth by 2*margin.
        Iterator it = selected.iterator();
        Node now;
        ArrayList monitors = new ArrayList();

        // create monitors for nodes and calculate total Height
        BeliefMonitor b;
        // The height starts at a margin above and below, and each monitor adds its own height plus
        // one margin. Two monitors 80 tall give 20 + 90 + 90 = 200.
        int totalHeight = 2 * margin;
        while (it.hasNext()) {
            now = (Node) it.next();
            b = new BeliefMonitor(now, panel.projectFrame);
            // The monitor is not shown on screen, so its size must be set to the preferred size
            // before getHeight returns a usable value for layout and printing.
            b.setSize(b.getPreferredSize());
            totalHeight += b.getHeight() + margin;
            // The display mode of the node's own monitor is copied only while that monitor exists
            // and is visible. Otherwise the new monitor keeps its default mode.
            if (now.monitor != null && now.monitor.isVisible()) {
                b.setDisplayMode(now.monitor.getDisplayMode());
            }
            monitors.add(b);
        }

        // create image
        BufferedImage image = new BufferedImage(bmpWidth, totalHeight, BufferedImage.TYPE_INT_RGB);
        g = image.getGraphics();
        if (g instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        }
        g.setColor(Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        // The first monitor starts one margin in from the left and top. Each later one starts one
        // margin below the previous monitor's bottom.
        g.translate(margin, margin);
        for (Object monitor : monitors) {
            b = (BeliefMonitor) monitor;
            b.print(g);
            g.translate(0, b.getHeight() + margin);
        }

        // write image to file
        result = new BMPFile(file.getAbsolutePath(), image);
        // The image is written to the chosen path exactly as given, with no change to its
        // extension.
        result.saveBitmap();
    }

    /**
     * Prints <code>panel</code> to <code>file</code> as a PDF.
     * @param panel panel to print
     * @param file file to save image to
     * @throws Exception
     */
    private void panel2PDF(NetworkPanel panel, File file) throws Exception {
        // Unzooms the bounding box as in panel2BMP, so the PDF page matches the drawing at scale
        // 1.0.
        Rectangle r = panel.getBoundingBox();
        r.width /= panel.getScaleFactor();
        r.height /= panel.getScaleFactor();
        // The page size equals the drawing size, so one unit of drawing becomes one PDF point and
        // the whole network fits on one page.
        Document doc = new Document(new com.lowagie.text.Rectangle(r.width, r.height));

        PdfWriter w = null;

        // The output stream is opened here. Any later failure propagates to export(), which
        // reports it.
        w = PdfWriter.getInstance(doc, new FileOutputStream(file));

        doc.open();
        PdfContentByte b;
        b = w.getDirectContent();
        PdfTemplate t;
        Graphics g;
        // A template the size of the page receives all drawing, and is then placed on the page as
        // a single unit.
        t = b.createTemplate(r.width, r.height);
        // DefaultFontMapper translates the AWT fonts used by the panel into PDF fonts.
        g = t.createGraphics(r.width, r.height, new DefaultFontMapper());
        if (g instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        }
        g.setClip(0, 0, r.width, r.height);
        g.setColor(Color.white);
        g.fillRect(0, 0, r.width, r.height);
        // The offset of 1, 1 gives the same one-pixel border as the bitmap export.
        panel.printComponent(g, 1.0, 1, 1);
        // With iText's PdfGraphics2D, dispose writes the collected drawing into the template, so
        // it must run before the template is added.
        g.dispose();
        b.addTemplate(t, 0, 0);
        // Closing the document finishes the PDF and closes the file stream opened above.
        doc.close();
    }

    /**
     * Writes a single page sized for the node tables of <code>panel</code>
     * to <code>file</code> as a PDF.
     * @param panel panel representing the network
     * @param file file to save image to
     */
    private void tables2PDF(NetworkPanel panel, File file) throws Exception {
        try {
            // The imageable area of a default PageFormat sets the PDF page size, and the same
            // format is handed to the table page's print call.
            PageFormat pf = new PageFormat();
            // Lays out node tables of the network panel as a printable page. The first argument
            // after the panel is the page index 0.
            NodeTablePage p = new NodeTablePage(panel, 0, false, false, true, true, 1.0);

            // setup PDF writer
            Rectangle r = new Rectangle((int) pf.getImageableWidth(),
                    (int) pf.getImageableHeight());
            Document doc = new Document(new com.lowagie.text.Rectangle(r.width, r.height));
            PdfWriter w = null;
            w = PdfWriter.getInstance(doc, new FileOutputStream(file));
            doc.open();
            // write a single page to PDF
            doc.newPage();
            PdfContentByte b;
            b = w.getDirectContent();
            PdfTemplate t;
            Graphics g;
            t = b.createTemplate(r.width, r.height);
            g = t.createGraphics(r.width, r.height, new DefaultFontMapper());
            // Only page index 0 is printed, so one page of tables is written. Any tables that
            // NodeTablePage would place on later pages are not included.
            p.print((Graphics2D) g, pf, 0);
            g.dispose();
            b.addTemplate(t, 0, 0);
            doc.close();
        } catch (Exception e) {
            // The trace is printed and the exception rethrown unchanged, so export() still reports
            // it.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Prints probabilities for all selected nodes in <code>panel</code> to
     * <code>file</code> as a PDF.
     * @param panel representing the network
     * @param file filename to save image to
     */
    private void probabilities2PDF(NetworkPanel panel, File file) throws ExceptionGarveren {
        // get selected nodes
        LinkedList selected = panel.selectedNodes;
        // Selection order, monitor creation, sizing and display-mode copying are the same as in
        // probabilities2BMP.
        Iterator it = selected.iterator();
        Node now;
        ArrayList monitors = new ArrayList();
        // create monitors for nodes and calculate total Height
        BeliefMonitor b;
        int totalHeight = 2 * margin;
        while (it.hasNext()) {
            now = (Node) it.next();
            b = new BeliefMonitor(now, panel.projectFrame);
            b.setSize(b.getPreferredSize());
            totalHeight += b.getHeight() + margin;
            if (now.monitor != null && now.monitor.isVisible()) {
                b.setDisplayMode(now.monitor.getDisplayMode());
            }
            monitors.add(b);
        }
        // create image
        Rectangle r = new Rectangle(bmpWidth, totalHeight);
        // The page is bmpWidth by totalHeight points, so all monitors fit on a single page with
        // the same layout as the bitmap.
        Document doc = new Document(new com.lowagie.text.Rectangle(r.width, r.height));

        PdfWriter w = null;
        // Only FileNotFoundException and DocumentException are converted into ExceptionGarveren.
        // Runtime exceptions pass through to export() unchanged.
        try {
            w = PdfWriter.getInstance(doc, new FileOutputStream(file));
            doc.open();
            PdfContentByte bb;
            bb = w.getDirectContent();
            PdfTemplate t;
            Graphics g;
            t = bb.createTemplate(r.width, r.height);
            g = t.createGraphics(r.width, r.height, new DefaultFontMapper());

            if (g instanceof Graphics2D) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            }
            g.setColor(Color.white);
            g.fillRect(0, 0, r.width, r.height);
            // Monitors are laid out exactly as in the bitmap version, with a margin before each
            // and a margin after the last.
            g.translate(margin, margin);
            for (Object monitor : monitors) {
                b = (BeliefMonitor) monitor;
                b.print(g);
                g.translate(0, b.getHeight() + margin);
            }
            // The drawing must be finished before the template is placed, as in panel2PDF.
            g.dispose();
            bb.addTemplate(t, 0, 0);
            doc.close();
        } catch (FileNotFoundException io) {
            // File and document errors are logged here and passed on to export(), which shows
            // an error dialog for them.
            io.printStackTrace();
            d.log(io);
            throw new ExceptionGarveren(io.getMessage());
        } catch (DocumentException doce) {
            // The document error message is carried on in an ExceptionGarveren, which export()
            // reports.
            d.log(doce);
            doce.printStackTrace();
            throw new ExceptionGarveren(doce.getMessage());
        }
    }

    /**
     * Prints <code>panel</code> to <code>file</code> as an SVG.
     * @param panel panel to print
     * @param file file to save image to
     * @throws Exception
     */
    private void panel2SVG(NetworkPanel panel, File file) throws Exception {
        // Unzooms the bounding box as the other panel exports do.
        Rectangle r = panel.getBoundingBox();
        r.width /= panel.getScaleFactor();
        r.height /= panel.getScaleFactor();
        // The SVG canvas is declared at the unzoomed panel size.
        SVGGraphics2D g2 = new SVGGraphics2D(r.width, r.height);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // The clip and the white background reach 100 units below the declared canvas height.
        g2.setClip(0, 0, r.width, r.height + 100);
        g2.setColor(Color.white);
        g2.fillRect(0, 0, r.width, r.height + 100);
        // The panel is drawn at scale 1.0 with the same one-unit offset as the other panel
        // exports.
        panel.printComponent(g2, 1.0, 1, 1);

        // Writes the SVG element collected by the graphics object into the target file.
        SVGUtils.writeToSVG(file, g2.getSVGElement());
    }

    /**
     * Prints the first page of node tables of <code>panel</code> to
     * <code>file</code> as a SVG file.
     * @param panel panel representing the network
     * @param file file to save image to
     */
    private void tables2SVG(NetworkPanel panel, File file) throws Exception {
        try {
            // Page size and table layout are set up the same way as in tables2PDF.
            PageFormat pf = new PageFormat();
            NodeTablePage p = new NodeTablePage(panel, 0, false, false, true, true, 1.0);

            Rectangle r = new Rectangle((int) pf.getImageableWidth(),
                    (int) pf.getImageableHeight());
            Document doc = new Document(new com.lowagie.text.Rectangle(r.width, r.height));
            // The target file is opened and a PdfWriter registered on it, then the stream is
            // closed without the document being opened. The writeToSVG call below afterwards
            // replaces the file's contents.
            FileOutputStream out = new FileOutputStream(file);
            PdfWriter.getInstance(doc, out);
            out.close();
            // render the first page as SVG
            SVGGraphics2D g2 = new SVGGraphics2D(r.width, r.height);
            // Only page index 0 of the node tables is rendered into the SVG canvas.
            p.print(g2, pf, 0);
            SVGUtils.writeToSVG(file, g2.getSVGElement());

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Prints probabilities for all selected nodes in <code>panel</code> to
     * <code>file</code> as a SVG file. Not supported; always throws.
     * @param panel representing the network
     * @param file filename to save image to
     */
    private void probabilities2SVG(NetworkPanel panel, File file) throws ExceptionGarveren {
        // Every SVG export of probabilities ends here, and export() shows this message as the save
        // error.
        throw new ExceptionGarveren("SVG HAS BEEEN DISABLED DUE TO BAD LIBARAY");
    }

    /**
     * Tells the ImageExporter that task <code>n</code> has been finished.
     */
    protected void setProgress(int n) {
        // progress is null unless a large bitmap panel export created the dialog, so in every
        // other export, calls here have no effect.
        if (progress != null) {
            progress.setProgress(n);
        }
    }

    /**
     * Class to display progress of BMP export
     */
    private class BMPProgress extends JDialog {

        /**
         * Bar for the tile being written, from 0 to 100.
         */
        private JProgressBar progress;
        /**
         * Bar for the whole export, also from 0 to 100, computed in setProgress.
         */
        private JProgressBar totalProgress;
        private JLabel label;
        /**
         * Number of tiles, which panel2BMP passes as divisions squared.
         */
        private int totalPages;
        private int currentPage;

        /**
         * The dialog has no owner. Its content is built immediately, and the caller packs, centres
         * and shows it.
         */
        public BMPProgress(int totalPages) {
            super();
            this.totalPages = totalPages;
            this.currentPage = 0;
            setContentPane(createContent());
        }

        /**
         * Stacks a status label and the two bars vertically, with a centred cancel button below.
         */
        private JPanel createContent() {
            JPanel content = new JPanel(new BorderLayout());
            JPanel progressPanel = new JPanel(new VerticalFlowLayout());
            label = new JLabel(GarverenGUIConstants.get("str_printing"));
            progress = new JProgressBar(0, 100);
            progress.setValue(0);
            progress.setStringPainted(true);
            totalProgress = new JProgressBar(0, 100);
            totalProgress.setValue(0);
            totalProgress.setStringPainted(true);

            progressPanel.add(label);
            progressPanel.add(progress);
            progressPanel.add(totalProgress);
            content.add(progressPanel);
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
            JButton cancel = new JButton(GarverenGUIConstants.get("CANCEL_BUTTON_LABEL"));
            cancel.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Cancel goes through the exporter's dispose(), which sets the cancelled flag
                    // checked by the tile loops and closes the file and this dialog.
                    ImageExporter.this.dispose();
                }
            });
            buttons.add(cancel);
            content.add(buttons, BorderLayout.SOUTH);
            return content;
        }

        /**
         * i and j only label the tile in the status text. n is the running tile number used for
         * the total bar.
         */
        protected void setPage(int i, int j, int n) {
            label.setText(GarverenGUIConstants.get("str_printing") + " " + i + ", " + j);
            this.currentPage = n;
        }

        /**
         * The total uses integer division. With 16 tiles, page 5 at 50 percent gives 100*5/16 = 31
         * plus 50/16 = 3, which is 34.
         */
        protected void setProgress(int n) {
            progress.setValue(n);
            totalProgress.setValue((100 * currentPage) / totalPages + n / totalPages);
        }
    }

    /**
     * An Image that holds no pixels. getGraphics returns a recording Graphics2DOpBuffer, and
     * paintGraphics replays what was recorded onto a real Graphics2D. Most other Image methods
     * print a stack trace and return null or 0.
     */
    private static class VectorImage extends Image {

        private int _width;
        private int _height;
        private Graphics2DOpBuffer _g;

        /**
         * The recorder is created with the same width and height, which become its initial clip.
         */
        public VectorImage(int width, int height) {
            _width = width;
            _height = height;
            _g = new Graphics2DOpBuffer(_width, _height);
        }

        /**
         * Prints the current call stack to standard error, showing which code called the method
         * that contains this call.
         */
        private void dumpTrace() {
            new Throwable().printStackTrace();
        }

        /**
         * Replays every recorded call, in order, onto g2.
         */
        public void paintGraphics(Graphics2D g2) {
            _g.paintGraphics(g2);
        }

        public void flush() {
            dumpTrace();
        }

        public float getAccelerationPriority() {
            dumpTrace();
            return 0;
        }

        public ImageCapabilities getCapabilities(GraphicsConfiguration gc) {
            dumpTrace();
            return null;
        }

        /**
         * Always returns the same recorder, so all drawing on this image accumulates in one
         * operation list.
         */
        public Graphics getGraphics() {
            return _g;
        }

        /**
         * Still returns the stored height, but traces the call as well.
         */
        public int getHeight(ImageObserver arg0) {
            dumpTrace();
            return _height;
        }

        /**
         * The no-argument size getters return the stored values without tracing.
         */
        public int getHeight() {
            return _height;
        }

        public Object getProperty(String arg0, ImageObserver arg1) {
            dumpTrace();

            return null;
        }

        /**
         * Scaling is not supported and the method returns null.
         */
        public Image getScaledInstance(int arg0, int arg1, int arg2) {
            dumpTrace();
            return null;
        }

        public ImageProducer getSource() {
            dumpTrace();
            return null;
        }

        public int getWidth(ImageObserver arg0) {
            dumpTrace();

            return _width;
        }

        public int getWidth() {
            return _width;
        }

        public void setAccelerationPriority(float arg0) {
            dumpTrace();
        }
    }

    /**
     * A Graphics2D that draws nothing. Each drawing or state call is stored as a method name, its
     * parameter types and its argument values, and paintGraphics replays the list by reflection.
     * Clip, colour and font are also tracked locally so that the matching getters can answer. Most
     * other queries print a trace and return null or false.
     */
    private static class Graphics2DOpBuffer extends Graphics2D {

        /**
         * Parameter types pushed for the call being recorded. addOp clears this list.
         */
        private Vector<Class> _classes;
        /**
         * Argument values for the call being recorded, kept parallel to _classes.
         */
        private Vector<Object> _objects;
        private Rectangle _clip = null;
        private JLabel _jlabel = new JLabel();
        /**
         * The starting font is the default font of a plain JLabel. The label also provides font
         * metrics.
         */
        private Font _font = _jlabel.getFont();
        private Color _color = Color.BLACK;
        private int _width;
        private int _height;
        /**
         * One entry per recorded call, holding the method name and a Class array of parameter
         * types.
         */
        private Vector<Object[]> _sig = new Vector<Object[]>();
        /**
         * Argument arrays for each recorded call. Index k here belongs to index k in _sig.
         */
        private Vector<Object[]> _par = new Vector<Object[]>();

        /**
         * The initial clip covers the whole canvas, from 0, 0 to width by height.
         */
        public Graphics2DOpBuffer(int width, int height) {
            _classes = new Vector<Class>();
            _objects = new Vector<Object>();
            _clip = new Rectangle(0, 0, width, height);
            _width = width;
            _height = height;
        }

        /**
         * Turns the pushed parameters into one operation and empties the pending lists for the
         * next call.
         */
        private void addOp() {
            Class[] classes = new Class[_classes.size()];
            for (int i = 0; i < classes.length; i++) {
                classes[i] = _classes.get(i);
            }
            _classes.clear();

            Object[] objects = new Object[_objects.size()];
            for (int i = 0; i < objects.length; i++) {
                objects[i] = _objects.get(i);
            }
            _objects.clear();

            // the name of the calling drawing method identifies the operation
            Throwable t = new Throwable();
            StackTraceElement[] stArray = t.getStackTrace();

            // Frame 1 is the method that called addOp. So addOp must be called directly from an
            // overridden Graphics2D method, because that method's name is what replay looks up.
            // For example, fillRect(0, 0, 5, 5) records fillRect with four int types and the
            // values 0, 0, 5, 5.
            StackTraceElement st = stArray[1];
            Object[] sig = new Object[2];
            sig[0] = st.getMethodName();
            sig[1] = classes;
            _sig.add(sig);

            _par.add(objects);
        }

        /**
         * The primitive int.class is stored rather than Integer.class, so that getMethod at replay
         * finds fillRect(int, int, int, int).
         */
        private void pushPar(int par) {
            Integer i = new Integer(par);
            _objects.add(i);
            _classes.add(int.class);
        }

        /**
         * float.class lets replay match overloads such as drawString(String, float, float).
         */
        private void pushPar(float par) {
            Float i = new Float(par);
            _objects.add(i);
            _classes.add(float.class);
        }

        /**
         * double.class is used for rotate, scale, shear and translate(double, double).
         */
        private void pushPar(double par) {
            Double i = new Double(par);
            _objects.add(i);
            _classes.add(double.class);
        }

        /**
         * Stores the argument's runtime class. getMethod matches parameter types exactly, so
         * replay succeeds only if that class is the one declared by the Graphics2D method.
         */
        private void pushPar(Object par) {
            _objects.add(par);
            _classes.add(par.getClass());
        }

        /**
         * Records a declared type instead of the runtime class, so replay can find a method whose
         * parameters are interfaces or supertypes.
         */
        private void pushPar(Object par, Class clazz) {
            _objects.add(par);
            _classes.add(clazz);
        }

        /**
         * boolean.class matches the raised flag of draw3DRect and fill3DRect.
         */
        private void pushPar(boolean par) {
            Boolean i = new Boolean(par);
            _objects.add(i);
            _classes.add(boolean.class);
        }

        /**
         * Walks the operations in recording order, looks each one up on Graphics2D by name and
         * parameter types, and invokes it on g2 with the stored arguments. A lookup or invocation
         * failure prints its trace, and replay goes on with the next operation.
         */
        public void paintGraphics(Graphics2D g2) {
            for (int k = 0, N = _sig.size(); k < N; k++) {
                Object[] sig = _sig.get(k);
                Object[] par = _par.get(k);
                String op = (String) sig[0];
                Class[] classes = (Class[]) sig[1];
                try {
                    Method m = Graphics2D.class.getMethod(op, classes);
                    m.invoke(g2, par);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void dumpTrace() {
            new Throwable().printStackTrace();
        }

        /**
         * The copy gets this buffer's pending parameters, clip, font and colour, but starts with
         * its own empty operation lists. Calls made on the copy are therefore kept only in the
         * copy.
         */
        public Graphics create() {
            Graphics2DOpBuffer g = new Graphics2DOpBuffer(_width, _height);
            g._objects.addAll(_objects);
            g._classes.addAll(_classes);
            g._clip = _clip;
            g._font = _font;
            g._color = _color;
            dumpTrace();
            return g;
        }

        /**
         * Translate and clip are recorded in the copy's own operation list, and its tracked clip
         * becomes 0, 0, width by height.
         */
        public Graphics create(int x, int y, int width, int height) {
            Graphics2DOpBuffer g = (Graphics2DOpBuffer) create();
            g.translate(x, y);
            g.setClip(0, 0, width, height);
            dumpTrace();
            return g;
        }

        /**
         * Returns null here, even though getClipBounds reports the tracked rectangle.
         */
        public Shape getClip() {
            dumpTrace();
            return null;
        }

        public Rectangle getClipBounds() {
            dumpTrace();
            return _clip;
        }

        /**
         * Copies the tracked clip into the caller's rectangle and returns that same object.
         */
        public Rectangle getClipBounds(Rectangle arg0) {
            dumpTrace();

            arg0.x = _clip.x;
            arg0.y = _clip.y;
            arg0.width = _clip.width;
            arg0.height = _clip.height;
            return arg0;
        }

        public Color getColor() {
            dumpTrace();
            return _color;
        }

        public Font getFont() {
            dumpTrace();
            return _font;
        }

        /**
         * Metrics are taken from the JLabel for the tracked font, so text can be measured without
         * any real drawing surface.
         */
        public FontMetrics getFontMetrics() {
            dumpTrace();
            return _jlabel.getFontMetrics(_font);
        }

        public FontMetrics getFontMetrics(Font font) {
            dumpTrace();
            return _jlabel.getFontMetrics(font);
        }

        /**
         * Always reports no intersection with the clip, whatever the arguments.
         */
        public boolean hitClip(int arg0, int arg1, int arg2, int arg3) {
            dumpTrace();
            return false;
        }

        /**
         * Each drawing method pushes its arguments in declaration order and then calls addOp,
         * which keeps the recorded types in the same order as the Graphics2D signature.
         */
        public void clearRect(int x, int y, int width, int height) {
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            addOp();
        }

        public void clipRect(int x, int y, int width, int height) {
            // the clip is recorded but not tracked in _clip
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            addOp();
        }

        public void copyArea(int x, int y, int width, int height, int dx, int dy) {
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            pushPar(dx);
            pushPar(dy);
            addOp();
        }

        /**
         * Only traces the call. Recorded operations stay available for replay.
         */
        public void dispose() {
            dumpTrace();
        }

        public void draw3DRect(int x, int y, int width, int height, boolean raised) {
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            pushPar(raised);
            addOp();
        }

        public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            pushPar(startAngle);
            pushPar(arcAngle);
            addOp();
        }

        public void drawBytes(byte[] bytes, int x, int y, int width, int height) {
            pushPar(bytes);
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            addOp();
        }

        public void drawChars(char[] chars, int x, int y, int width, int height) {
            pushPar(chars);
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            addOp();
        }

        /**
         * Always reports the image as fully drawn, since drawing is only recorded at this point.
         */
        public boolean drawImage(Image image, int x, int y, Color bgcolor, ImageObserver observer) {
            pushPar(image);
            pushPar(x);
            pushPar(y);
            pushPar(bgcolor);
            pushPar(observer);
            addOp();
            return true;
        }

        public boolean drawImage(Image image, int x, int y, ImageObserver observer) {
            pushPar(image);
            pushPar(x);
            pushPar(y);
            pushPar(observer);
            addOp();
            return true;
        }

        public boolean drawImage(Image arg0, int arg1, int arg2, int arg3, int arg4, Color arg5, ImageObserver arg6) {
            pushPar(arg0);
            pushPar(arg1);
            pushPar(arg2);
            pushPar(arg3);
            pushPar(arg4);
            pushPar(arg5);
            pushPar(arg6);
            addOp();
            return true;
        }

        public boolean drawImage(Image arg0, int arg1, int arg2, int arg3, int arg4, ImageObserver arg5) {
            pushPar(arg0);
            pushPar(arg1);
            pushPar(arg2);
            pushPar(arg3);
            pushPar(arg4);
            pushPar(arg5);
            addOp();
            return true;
        }

        public boolean drawImage(Image image, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {

            pushPar(image);
            pushPar(dx1);
            pushPar(dy1);
            pushPar(dx2);
            pushPar(dy2);
            pushPar(sx1);
            pushPar(sy1);
            pushPar(sx2);
            pushPar(sy2);
            pushPar(bgcolor);
            pushPar(observer);
            addOp();
            return true;
        }

        public boolean drawImage(Image image, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {

            pushPar(image);
            pushPar(dx1);
            pushPar(dy1);
            pushPar(dx2);
            pushPar(dy2);
            pushPar(sx1);
            pushPar(sy1);
            pushPar(sx2);
            pushPar(sy2);
            pushPar(observer);
            addOp();
            return true;
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
            pushPar(x1);
            pushPar(y1);
            pushPar(x2);
            pushPar(y2);
            addOp();
        }

        public void drawOval(int x, int y, int width, int height) {
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            addOp();
        }

        public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
            pushPar(xPoints);
            pushPar(yPoints);
            pushPar(nPoints);
            addOp();
        }

        public void drawPolygon(Polygon p) {
            pushPar(p);
            addOp();
        }

        public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
            pushPar(xPoints);
            pushPar(yPoints);
            pushPar(nPoints);
            addOp();
        }

        public void drawRect(int x, int y, int width, int height) {
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            addOp();
        }

        public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            pushPar(arcWidth);
            pushPar(arcHeight);
            addOp();
        }

        public void drawString(AttributedCharacterIterator arg0, int x, int y) {
            pushPar(arg0);
            pushPar(x);
            pushPar(y);
            addOp();
        }

        /**
         * The string and its int coordinates are recorded for a later drawString(String, int, int)
         * on the replay target.
         */
        public void drawString(String arg0, int x, int y) {
            pushPar(arg0);
            pushPar(x);
            pushPar(y);
            addOp();
        }

        public void fill3DRect(int x, int y, int width, int height, boolean raised) {
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            pushPar(raised);
            addOp();
        }

        public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            pushPar(startAngle);
            pushPar(arcAngle);
            addOp();
        }

        public void fillOval(int x, int y, int width, int height) {
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            addOp();
        }

        public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
            pushPar(xPoints);
            pushPar(yPoints);
            pushPar(nPoints);
            addOp();
        }

        public void fillPolygon(Polygon p) {
            pushPar(p);
            addOp();

        }

        public void fillRect(int x, int y, int width, int height) {
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            addOp();
        }

        public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            pushPar(arcWidth);
            pushPar(arcHeight);
            addOp();
        }

        /**
         * The tracked clip is updated after recording, so getClipBounds reflects it. translate and
         * clipRect do not change it.
         */
        public void setClip(int x, int y, int width, int height) {
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            addOp();
            _clip = new Rectangle(x, y, width, height);
        }

        /**
         * Only a null shape clears the tracked clip. Any other shape is recorded, but _clip keeps
         * its previous value.
         */
        public void setClip(Shape arg0) {
            pushPar(arg0);
            addOp();
            if (arg0 == null) {
                _clip = null;
            }

        }

        /**
         * The tracked colour is what getColor returns, and it is also copied into buffers made by
         * create().
         */
        public void setColor(Color c) {
            pushPar(c);
            addOp();
            _color = c;
        }

        /**
         * The tracked font sets what getFont and getFontMetrics report.
         */
        public void setFont(Font font) {
            pushPar(font);
            addOp();
            _font = font;
        }

        /**
         * No parameters are pushed, so the operation is recorded with an empty type array and
         * matches setPaintMode().
         */
        public void setPaintMode() {
            addOp();
        }

        public void setXORMode(Color c1) {
            pushPar(c1);
            addOp();
        }

        /**
         * Returns null rather than a description string.
         */
        public String toString() {
            return null;
        }

        /**
         * The translation is recorded for replay but not applied to the tracked clip.
         */
        public void translate(int x, int y) {
            pushPar(x);
            pushPar(y);
            addOp();
        }

        public Color getBackground() {
            dumpTrace();
            return null;
        }

        public Composite getComposite() {
            dumpTrace();
            return null;
        }

        public GraphicsConfiguration getDeviceConfiguration() {
            dumpTrace();
            return null;
        }

        /**
         * No render context is available here, and this returns null.
         */
        public FontRenderContext getFontRenderContext() {
            dumpTrace();
            return null;
        }

        public Paint getPaint() {
            dumpTrace();
            return null;
        }

        public Object getRenderingHint(Key hintKey) {
            dumpTrace();
            return null;
        }

        public RenderingHints getRenderingHints() {
            dumpTrace();
            return null;
        }

        public Stroke getStroke() {
            dumpTrace();
            return null;
        }

        public AffineTransform getTransform() {
            dumpTrace();
            return null;
        }

        public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
            dumpTrace();
            return false;
        }

        /**
         * The map's runtime class is recorded, as with other object arguments.
         */
        public void addRenderingHints(Map<?, ?> hints) {
            pushPar(hints);
            addOp();
        }

        public void clip(Shape s) {
            pushPar(s);
            addOp();
        }

        public void draw(Shape s) {
            pushPar(s);
            addOp();
        }

        public void drawGlyphVector(GlyphVector g, float x, float y) {
            pushPar(g);
            pushPar(x);
            pushPar(y);
            addOp();
        }

        /**
         * This overload returns void and mirrors the Graphics2D signature, so replay finds
         * drawImage(BufferedImage, BufferedImageOp, int, int).
         */
        public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
            pushPar(img);
            pushPar(op);
            pushPar(x);
            pushPar(y);
            addOp();
        }

        /**
         * Returns true like the other drawImage overloads, because nothing is drawn until replay.
         */
        public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
            pushPar(img);
            pushPar(xform);
            pushPar(obs);
            addOp();
            return true;
        }

        public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
            pushPar(img);
            pushPar(xform);
            addOp();
        }

        public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
            pushPar(img);
            pushPar(xform);
            addOp();
        }

        public void drawString(AttributedCharacterIterator iterator, float x, float y) {
            pushPar(iterator);
            pushPar(x);
            pushPar(y);
            addOp();
        }

        public void drawString(String s, float x, float y) {
            pushPar(s);
            pushPar(x);
            pushPar(y);
            addOp();
        }

        public void fill(Shape s) {
            pushPar(s);
            addOp();
        }

        public void rotate(double theta) {
            pushPar(theta);
            addOp();
        }

        public void rotate(double theta, double x, double y) {
            pushPar(theta);
            pushPar(x);
            pushPar(y);
            addOp();
        }

        public void scale(double sx, double sy) {
            pushPar(sx);
            pushPar(sy);
            addOp();
        }

        public void setBackground(Color color) {
            pushPar(color);
            addOp();
        }

        public void setComposite(Composite comp) {
            pushPar(comp);
            addOp();
        }

        public void setPaint(Paint paint) {
            pushPar(paint);
            addOp();
        }

        /**
         * Both types are fixed to Key and Object, so replay finds setRenderingHint(Key, Object)
         * whatever the runtime classes of the key and value are.
         */
        public void setRenderingHint(Key hintKey, Object hintValue) {
            pushPar(hintKey, Key.class);
            pushPar(hintValue, Object.class);
            addOp();
        }

        public void setRenderingHints(Map<?, ?> hints) {
            pushPar(hints);
            addOp();
        }

        public void setStroke(Stroke s) {
            pushPar(s);
            addOp();

        }

        public void setTransform(AffineTransform Tx) {
            pushPar(Tx);
            addOp();
        }

        public void shear(double shx, double shy) {
            pushPar(shx);
            pushPar(shy);
            addOp();
        }

        public void transform(AffineTransform Tx) {
            pushPar(Tx);
            addOp();
        }

        /**
         * Recorded with double.class twice, so it replays through translate(double, double), not
         * the int version.
         */
        public void translate(double tx, double ty) {
            pushPar(tx);
            pushPar(ty);
            addOp();
        }
    }
}
