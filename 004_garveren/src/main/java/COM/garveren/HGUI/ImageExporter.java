/*
 * Exports the network panel, the open node tables or the belief monitors of the selected nodes as
 * BMP or PDF, on a thread of its own. A constructor fixes the source in mode and the format in
 * imageMode, and run sends the work to the matching *2BMP or *2PDF method. Any exception is shown
 * in an error dialog, and afterwards run closes the progress dialog and repaints the main frame.
 * Bitmaps are drawn into BufferedImages and written by BMPFile, while PDFs are drawn through an
 * iText Graphics2D into templates. Large panel bitmaps are split into tiles, with a BMPProgress
 * dialog whose Cancel button sets the shared cancelled flag that is checked between tiles.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import com.lowagie.text.Document;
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
import java.awt.print.Printable;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * This class generates Bitmaps from NodeTables or NetworkPanels in a separate
 * thread, so you can show a progress bar.
 */
public class ImageExporter extends Thread
{    
    /**
     * Fixed width for table and monitor bitmaps. tables2Image also passes it as the layout width
     * to NodeTablePrintJob, and adding 2 * margin gives composite tables 620 pixels wide.
     */
    static int bmpWidth = 600; //distance from upper left corner to upper right
    //with bigger nodes the table will continue further to the right but
    //this width might still be ok.    
    static int  titleHeight = 20;   //height of the title area
    /**
     * Border in pixels around each table composite and around and between belief monitors in the
     * monitor bitmap.
     */
    static int  margin = 10;
    static final int SHOW_PROGRESS_ABOVE = 0x100000;//don't show progress bar when bitmap is smaller than this no of pixels
    /**
     * Source selectors for run: PANEL draws the network, TABLES the open node tables, PROBS the
     * belief monitors of the selected nodes.
     */
    private static final int PANEL  = 0;
    private static final int TABLES = 1;
    private static final int PROBS  = 2;
    private NetworkPanel panel;
    private File file;
    private TableHolder tablePanel;
    private int mode;
    /**
     * Set only by panel2BMP, and only when the unscaled area exceeds SHOW_PROGRESS_ABOVE, so it
     * stays null for every other export and for small panels.
     */
    private BMPProgress progress = null;
    /**
     * The BMPFile most recently written by an instance export; each tile or export replaces it.
     */
    private BMPFile result;


    /**
     * Format selectors for imageMode. run has branches only for IMAGE_BMP and IMAGE_PDF, so with
     * IMAGE_SVG no export method is called and run only closes the dialog and repaints.
     */
    protected static final int IMAGE_BMP = 0;
    protected static final int IMAGE_SVG = 1;
    protected static final int IMAGE_PDF = 2;
    private int imageMode = IMAGE_BMP;

    /**
     * Panel export with imageMode left at its default, IMAGE_BMP.
     */
    public ImageExporter(NetworkPanel p, File f){
        panel = p;
        file = f;
        mode = PANEL;
    }
    
    /**
     * The int here sets the output format, not the source; the source is always the network panel.
     */
    public ImageExporter(NetworkPanel p, File f, int mode){
        panel = p;
        file = f;
        this.mode = PANEL;
        imageMode = mode;
    }

    /**
     * Table export. For PDF, run pages the tables of the main frame's selected project network
     * panel instead of this holder.
     */
    public ImageExporter(TableHolder p, File f, int mode){
        tablePanel = p;
        file = f;
        this.mode = TABLES;
        imageMode = mode;
    }
    
    /**
     * true selects the belief monitors of the panel's selected nodes and false the panel drawing;
     * the format stays BMP.
     */
    public ImageExporter(NetworkPanel np, File f, boolean tmp){
        panel = np;
        file = f;
        if (tmp){
            mode = PROBS;
        } else {
            mode = PANEL;
        }
    }
    
    /**
     * Builds bitmap in separate thread and shows progress bar while doing that.
     */
    public void run()
    {  
        try
        {
            // The outer switch picks the source and the inner switch the format; an imageMode that
            // no case matches leaves without output.
            switch (mode){
                case PANEL:
                    switch (imageMode) {
                        case IMAGE_BMP:
                            panel2BMP(panel, file);
                            break;
                        case IMAGE_PDF:
                            panel2PDF(panel, file);
                    }
                    break;
                case TABLES:
                    switch (imageMode) {
                        case IMAGE_BMP:
                            System.out.println("BMP");
                            tables2BMP(tablePanel, file);
                            break;
                        case IMAGE_PDF:
                            System.out.println("PDF");
                            // The holder given to the constructor is not used here; the tables are
                            // paged from the selected project frame's network panel.
                            tables2PDF(Garveren.mainFrame.getSelectedProjectFrame().networkPanel, file);
                            break;
                    }
                    break;
                case PROBS:
                    switch (imageMode) {
                        case IMAGE_BMP:
                            probabilities2BMP(panel, file);
                            break;
                        case IMAGE_PDF:
                            probabilities2PDF(panel, file);
                            break;
                    }
                    break;
                default:
                    // Reached only for a mode value other than the three constants, which none of
                    // the constructors assign.
                    new GarverenGUIError(GarverenGUIConstants.get("str_invalid_mode_unable_to_print"));
            }
        }
        catch (Exception e)
        {
            // Catches Exception from any export, including ExceptionGarveren and stream errors
            // from the PDF writer, and puts its message into ARG0. Error subclasses such as
            // OutOfMemoryError pass through this catch.
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_save_image_ARG0", new String[] {e.getMessage()}));
        }
        // Runs after success, failure or cancellation alike; the dialog may already have been
        // disposed by Cancel.
        if (progress != null)
            progress.dispose();
        //paint it white because progress indicator was painted on top of it
        Garveren.mainFrame.repaint();
    }

    /**
     * Volatile so that the write on the event thread is seen by the tile loops on this thread
     * without locking. Only panel2BMP reads it, so the other exports always run to the end.
     */
    volatile boolean cancelled = false;
    
    /**
     * Called if user pushes Cancel button.
     */
    protected void dispose(){
        // This is called on the Swing event thread while run is still working on the export
        // thread. It stops further tiles and removes the dialog.
        cancelled = true;
        // Non-null whenever this runs, because the Cancel button that calls it sits inside this
        // dialog.
        progress.dispose();
    }
    
    /**
     * Renders the panel at scale 1.0 into one reusable tile buffer and writes one BMP per tile,
     * reporting progress and stopping early on cancel.
     */
    private void panel2BMP(NetworkPanel panel, File file) throws ExceptionGarveren
    {        
        // Dividing by the scale factor gives the bitmap the panel's size at scale 1.0 whatever the
        // zoom; for example, a 1200x800 box at factor 2.0 becomes 600x400.
        Rectangle boundingBox = panel.getBoundingBox();
        boundingBox.width = (int)(boundingBox.width / panel.getScaleFactor());
        boundingBox.height = (int)(boundingBox.height / panel.getScaleFactor());
        
        //if the image does not fit in memory, paint only part of the whole
        //bounding box at a time, splitting it into several segments
        BufferedImage image = null;
        // Number of tiles along each side; the buffer holds one tile of width / segmentFactor + 1
        // by height / segmentFactor + 1.
        int segmentFactor = 1;
        
        //halve the image size until the allocation succeeds
        while (image == null)
        {
            // Each failed allocation throws an Error such as OutOfMemoryError and doubles
            // segmentFactor through 1, 2, 4 and so on. The + 1 keeps both sides positive when the
            // division truncates to zero, which BufferedImage requires.
            try {
                image = new BufferedImage(boundingBox.width / segmentFactor + 1, boundingBox.height / segmentFactor + 1, BufferedImage.TYPE_INT_RGB);
            }
            catch (java.lang.Error runnedOutofMomory) {
                segmentFactor *= 2;
            }
        }
        
        // After any split the factor is doubled once more, halving the tiles again. If allocation
        // first succeeds at 4, tiles are cut at 8, giving 8 x 8 = 64 files. A No answer returns
        // before anything is drawn or written.
        if (segmentFactor != 1)
        {
            segmentFactor *= 2;
            if (JOptionPane.showConfirmDialog(Garveren.mainFrame, GarverenGUIConstants.get("str_due_to_memory_constraints_garveren_has_split_image_into_ARG0_ARG0_subimages_lb_is_this_ok", new String[] {segmentFactor + ""}), GarverenGUIConstants.get("str_splitting_image"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
                return;
        }

        //create a new one with smaller bounding box, only containing the part printed
        image = new BufferedImage(boundingBox.width / segmentFactor + 1, boundingBox.height / segmentFactor + 1, BufferedImage.TYPE_INT_RGB);                

        // Tests the whole unscaled area, not the tile. For example, 1200x900 = 1,080,000 exceeds
        // 0x100000 = 1,048,576 and shows the dialog, while 1000x1000 does not. The dialog counts
        // segmentFactor squared pages.
        if (boundingBox.width * boundingBox.height > SHOW_PROGRESS_ABOVE)
        {
            progress = new BMPProgress(segmentFactor*segmentFactor);
            progress.pack();
            GarverenGUIUtils.centerComponent(Garveren.mainFrame, progress);
            progress.setVisible(true);
        }
        
        // Base path for the output files; the tile suffix and ".bmp" are appended to it.
        String path = file.getAbsolutePath();
        
        // The extension is cut only when the file name has a dot after its first character, so
        // "net.bmp" becomes ".../net" while ".net" keeps its full path.
        if (file.getName().indexOf(".") > 0)
            path = path.substring(0, path.lastIndexOf("."));
       
        // Tiles are walked row by row. cancelled is checked before every tile, so Cancel takes
        // effect after the tile being written, and tiles already saved stay on disk.
        for (int y = 0; y < segmentFactor && !cancelled; y++)
        {
            for (int x = 0; x < segmentFactor && !cancelled; x++)
            {    
                // A fresh Graphics on the same buffer for each tile, so the rendering hints are
                // set again every time.
                Graphics g = image.getGraphics();    
                
                if (g instanceof Graphics2D)
                {
                    Graphics2D g2d = (Graphics2D)g;
                    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
                    g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON); 
                    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY); 
                }
                
                // Clipping to the buffer and filling it white wipes the previous tile's pixels
                // before the panel is drawn again.
                g.setClip(0, 0, image.getWidth(), image.getHeight());
                g.setColor(Color.white);
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                
                // The offsets shift the panel so this tile's area lands at the buffer origin. With
                // a tile width of 501, column 2 gets 1 - 1002 = -1001, and column 0 gets 1, the
                // same one-pixel offset the unsplit exports use.
                panel.printComponent(g, 1.0, 1 - x * image.getWidth(), 1 - y * image.getHeight());   
                
                String segString;
                
                // An unsplit export gets no suffix. Tiles get "_row_column", as in "net_1_3.bmp",
                // and page index x + y * segmentFactor, so row 1, column 3 with factor 8 is page
                // 11.
                if (segmentFactor == 1)
                    segString = "";
                else
                {
                    segString = "_" + y + "_" + x;
                    progress.setPage(y,x,x + y*segmentFactor);
                    progress.setProgress(0);
                }
                
                // Only this export passes the exporter itself to BMPFile as a third argument.
                result = new BMPFile(path + segString + ".bmp", image, this);

                // Each tile is written before the next one overwrites the shared buffer.
                result.saveBitmap();    
            }            
        }
    }



    /**
     * Print Panel np to file f as BMP.
     */
    protected static void printPanel2BMP(NetworkPanel np, File f) throws ExceptionGarveren
    {        
        // Synchronous static variant. It unscales the box and probes allocation exactly as
        // panel2BMP does, then draws and saves a single image without a progress dialog or
        // cancellation.
        Rectangle boundingBox = np.getBoundingBox();
        boundingBox.width = (int)(boundingBox.width / np.getScaleFactor());
        boundingBox.height = (int)(boundingBox.height / np.getScaleFactor());
        
        //if the image does not fit in memory, shrink it by splitting
        //the bounding box into several segments
        BufferedImage image = null;
        int segmentFactor = 1;
        
        // Doubles segmentFactor on each failed allocation, as in panel2BMP.
        while (image == null){
            try {
                image = new BufferedImage(boundingBox.width / segmentFactor + 1, boundingBox.height / segmentFactor + 1, BufferedImage.TYPE_INT_RGB);
            }
            catch (java.lang.Error runnedOutofMomory) {
                segmentFactor *= 2;
            }
        }
        
        // As in panel2BMP, a split doubles the factor once more and asks the user; No returns
        // without writing.
        if (segmentFactor != 1){
            segmentFactor *= 2;
            if (JOptionPane.showConfirmDialog(Garveren.mainFrame, GarverenGUIConstants.get("str_due_to_memory_constraints_garveren_has_split_image_into_ARG0_ARG0_subimages_lb_is_this_ok", new String[] {segmentFactor + ""}), GarverenGUIConstants.get("str_splitting_image"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
                return;
        }
        
        image = new BufferedImage(boundingBox.width / segmentFactor + 1, boundingBox.height / segmentFactor + 1, BufferedImage.TYPE_INT_RGB);
        // Rendering hints are applied only when the context is a Graphics2D.
        Graphics g = image.getGraphics();
        if (g instanceof Graphics2D)
        {
            Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON); 
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY); 
        }
        
        g.setClip(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        
        // Drawn at scale 1.0 with a one-pixel offset from the buffer's top-left corner.
        np.printComponent(g, 1.0, 1, 1);   
        
        String path = f.getAbsolutePath();
        
        // Cuts at the last dot anywhere in the absolute path, so "/data/net.bmp" is written as
        // "/data/net.bmp" and a path with no dot gets ".bmp" appended.
        if (path.indexOf(".") > 0)
            path = path.substring(0, path.lastIndexOf("."));
        (new BMPFile(path + ".bmp", image)).saveBitmap();
    }
    
    /**
     * Exports image of Node n to File f.
     */
    protected static void printNode2BMP(Node n, File f) throws ExceptionGarveren{
        Rectangle bBox = null;
        
        // Instance nodes are measured with their expanded bounds and other nodes with
        // getBoundingBox(false).
        if (n instanceof InstanceNode){
            bBox = ((InstanceNode)n).getExpandedBounds();
        } else {
            bBox = n.getBoundingBox(false);
        }
        
        // + 2 adds a one-pixel white border on every side of the node bounds.
        BufferedImage image = new BufferedImage(bBox.width+2, bBox.height+2,
                BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        if (g instanceof Graphics2D){
            Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON); 
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY); 
        }
        
        g.setClip(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        
        if (n instanceof InstanceNode){
            //1 more offset because of the left border of the image
            ((InstanceNode)n).print(g, new Point(1-bBox.x,1-bBox.y), false);
        } else {
            // Translating by -bBox puts the bounds' top-left corner at the origin, without the
            // extra border pixel used for instance nodes.
            n.print(g, new Point(-bBox.x, -bBox.y));
        }
        String path = f.getAbsolutePath();
        
        // Same extension rule as printPanel2BMP: cut at the last dot of the absolute path, then
        // add ".bmp".
        if (path.indexOf(".") > 0){
            path = path.substring(0, path.lastIndexOf("."));
        }
        (new BMPFile(path + ".bmp", image)).saveBitmap();
    }





    
    /**
     * Creates image of all tables that have been opened in the tableholder
     */
    private java.awt.Image tables2Image(TableHolder tablePanel) throws ExceptionGarveren
    {
        // Elements are NodeTableFrames; tableList receives one finished composite image per table,
        // in the holder's order.
        LinkedList tables = tablePanel.getVisibleTables();
        LinkedList tableList = new LinkedList();
        
        Iterator iter = tables.iterator();
        NodeTableFrame ntf;
        BufferedImage partImage;
        
        int imageHeight = 0;
        
        while (iter.hasNext())
        {
            ntf = (NodeTableFrame)iter.next();
            NodeTable table = ntf.getTable();
            // The job lays out the table at bmpWidth and scale 1.0 and hands out pieces through
            // hasNext and printNext.
            NodeTablePrintJob prJob = new NodeTablePrintJob(table, bmpWidth, 1.0);
            LinkedList partsList = new LinkedList();
            
            // Title strip titleHeight (20) pixels tall at the top of every table composite.
            partImage = new BufferedImage(bmpWidth,
                                          titleHeight, 
                                          BufferedImage.TYPE_INT_RGB);
                                 
            Graphics ig = (Graphics)partImage.getGraphics();
            if (ig instanceof Graphics2D)
            {
                Graphics2D g2d = (Graphics2D)ig;
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON); 
                g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY); 
            }

            ig.setColor(Color.white);
            ig.fillRect(0, 0, partImage.getWidth(), partImage.getHeight());  
                 
            // drawTitle also translates ig, but that context is not drawn on again.
            drawTitle(ig, table);

            partsList.add(partImage);

            
            // Each piece gets its own white buffer prJob.getHeight() + 10 tall; the extra 10
            // pixels leave space below the printed rows.
            while (prJob.hasNext()){                                      
                partImage = new BufferedImage(bmpWidth, prJob.getHeight()+10, BufferedImage.TYPE_INT_RGB);                
                
                ig = (java.awt.Graphics)partImage.getGraphics();  
     
                if (ig instanceof Graphics2D)
                {
                    Graphics2D g2d = (Graphics2D)ig;
                    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
                    g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON); 
                    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY); 
                }
                
                ig.setColor(Color.white);
                ig.fillRect(0, 0, partImage.getWidth(), partImage.getHeight());  
    
                prJob.printNext(ig);
                                
                partsList.add(partImage);
            }

            
            // Composite size: 620 wide, and 20 + (getHeight() + 10) * (pieces) high, where
            // partsList.size() - 1 counts the pieces after the title. For example, 3 pieces with a
            // job height of 90 give 20 + 100 * 3 = 320. The job's height as read after the loop is
            // applied to every piece.
            partImage = new BufferedImage(bmpWidth + (2 * margin), (20 + ((prJob.getHeight()+10) * (partsList.size() - 1))), BufferedImage.TYPE_INT_RGB);   
            ig = (Graphics)partImage.getGraphics();
            
            if (ig instanceof Graphics2D)
            {
                Graphics2D g2d = (Graphics2D)ig;
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON); 
                g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY); 
            }
            
            ig.setColor(Color.white);
            ig.fillRect(0, 0, partImage.getWidth(), partImage.getHeight());   
            // The margin shifts the content right and down; each image is then drawn at the origin
            // and the origin moves down by its height, so the title comes first and the pieces
            // stack below it.
            ig.translate(margin, margin);
            
            Iterator im = partsList.iterator();
            // A JLabel serves as the ImageObserver; BufferedImages are complete, so drawImage
            // needs no callbacks.
            javax.swing.JLabel l = new javax.swing.JLabel();
            
            while (im.hasNext())
            {
                BufferedImage i = (BufferedImage)im.next();
                ig.drawImage(i, 0, 0, l);
                ig.translate(0, i.getHeight());
            }
            
            tableList.add(partImage);
        }

        // Total height is the sum of the table composites; for example, 320 + 220 gives a final
        // image of 620 x 560 once 2 * margin is added.
        iter = tableList.iterator();
        int height = 0;
        
        while (iter.hasNext())
        {         
            BufferedImage image = (BufferedImage)iter.next();            
            height += image.getHeight();            
        }
        
        partImage = new BufferedImage((bmpWidth + (2 * margin)), height + (2 * margin), BufferedImage.TYPE_INT_RGB); 

        Graphics g = partImage.getGraphics();
        
        if (g instanceof Graphics2D)
        {
            Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON); 
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY); 
        }
        
        g.setColor(Color.white);
        g.fillRect(0, 0, partImage.getWidth(), partImage.getHeight());
        
        // Composites are stacked from the top with no extra translation, since each already holds
        // its left margin; the translations add up from one table to the next.
        iter = tableList.iterator();
        
        while (iter.hasNext())
        {         
            BufferedImage image = (BufferedImage)iter.next();  
            javax.swing.JLabel l = new javax.swing.JLabel();
            g.drawImage(image, 0, 0, l);
            g.translate(0, image.getHeight());
        }

        // With no visible tables the result is a blank 620 x 20 white image.
        return partImage;
    }
    
    /**
     * Creates a Bitmap image of all tables that have been opened and saves it to file f
     */
    private void tables2BMP(TableHolder tablePanel, File f) throws ExceptionGarveren{
        // Writes to f's absolute path exactly as given, with no extension handling.
        Image image = tables2Image(tablePanel);      
        result = new BMPFile(f.getAbsolutePath(), image);
        result.saveBitmap();
    }
        
    /**
     * Title has label and name if node has label or name if not
     */
    private void drawTitle(Graphics ig, NodeTable table) throws ExceptionGarveren
    {
        // Uses the family of the GUI's default font at 12 point plain, so the title fits the
        // 20-pixel strip.
        ig.setFont(new Font(GarverenGUIConstants.defaultFont.getName(),Font.PLAIN, 12));
        ig.setColor(Color.black);

        String title;
        String labelString = table.getNode().getLabel();
        
        // A null or empty label gives the name alone; otherwise the label comes first with the
        // name in parentheses and no space, as in "Rain(R1)".
        if ((labelString == null) || (labelString.length() == 0))
            title = table.getNode().getName();
        else
            title = labelString + "(" + table.getNode().getName() + ")";
            
        // Baseline at y = 15 inside the 20-pixel strip; the 20-pixel translate moves later drawing
        // on this context below the title.
        ig.drawString(title, 0, 15);
        ig.translate(0, 20);
    }











    //PROB MONITOR
    
    /**
     * Creates a Bitmap image of the belief monitors of the selected nodes.
     */
    private void probabilities2BMP(NetworkPanel np, File f) throws ExceptionGarveren{
        // Selected nodes are used in list order; an empty selection produces a blank 600 x 20
        // image.
        LinkedList nodes = np.selectedNodes;
        ArrayList monitors = new ArrayList();
        int height = 2*margin;
        for (Iterator iter = nodes.iterator(); iter.hasNext();) {
            Node n = (Node)iter.next();
            // A fresh monitor is built for each node rather than reusing the node's own window.
            BeliefMonitor monitor = new BeliefMonitor(n, np.projectFrame);
            //just to be sure it's already packed
            monitor.setSize(monitor.getPreferredSize());
            // Height is 2 * margin plus each monitor's height plus margin; for example, monitors
            // 80 and 120 high give 20 + 90 + 130 = 240.
            height += monitor.getHeight()+margin;
            // The display mode is copied only from a node monitor that exists and is visible;
            // otherwise the new monitor keeps its own default.
            if (n.monitor != null && n.monitor.isVisible()){
                monitor.setDisplayMode(n.monitor.getDisplayMode());                
            }
            monitors.add(monitor);
        }
        // Fixed width of bmpWidth, so a monitor wider than 590 pixels after the left margin is cut
        // off.
        BufferedImage image = new BufferedImage((bmpWidth),
                                                height, BufferedImage.TYPE_INT_RGB);
                                 
        Graphics g = image.getGraphics();
        if (g instanceof Graphics2D){
            Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON); 
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY); 
        }

        g.setColor(Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());  

        // Left and top margin; each monitor is printed at the origin, then the origin moves down
        // by its height plus margin.
        g.translate(margin, margin);
        
        for (Iterator iter = monitors.iterator(); iter.hasNext();) {
            BeliefMonitor monitor = (BeliefMonitor)iter.next();
            monitor.print(g);
            g.translate(0,monitor.getHeight()+margin);
        }
        
        // Written to f's path unchanged.
        result = new BMPFile(f.getAbsolutePath(), image);
        result.saveBitmap();
    }
    
    /** progress bar with cancel button*/
    private class BMPProgress extends JDialog
    {        
        /**
         * progress shows the current tile and totalProgress all tiles; both run from 0 to 100.
         */
        private JProgressBar progress, totalProgress;
        private JLabel label;
        /**
         * totalPages is the tile count passed in, and currentPage is the index set by setPage that
         * feeds the total-progress formula.
         */
        private int totalPages, currentPage;
        
        public BMPProgress(int segFactor)
        {            
            totalPages = segFactor;
            currentPage = 0;
            setContentPane(createContent());
        }
        
        private JPanel createContent()
        {
            JPanel panel = new JPanel(new BorderLayout());
            JPanel p = new JPanel(new VerticalFlowLayout());
            
            label = new JLabel(GarverenGUIConstants.get("str_printing"));
            
            progress = new JProgressBar(0,100);
            progress.setValue(0);
            progress.setStringPainted(true);
            
            totalProgress = new JProgressBar(0,100);
            totalProgress.setValue(0);
            totalProgress.setStringPainted(true);
            
            p.add(label);
            p.add(progress);
            p.add(totalProgress);
            
            panel.add(p);
            
            JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
            JButton closeButton = new JButton(GarverenGUIConstants.get("CANCEL_BUTTON_LABEL"));
            // Cancel goes to the outer dispose, which sets cancelled and closes this dialog.
            closeButton.addActionListener( new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    ImageExporter.this.dispose();
                }
            });
            p2.add(closeButton);
            
            panel.add(p2, BorderLayout.SOUTH);
            
            return panel;
        }
        
        /**
         * panel2BMP passes the row as w and the column as h, so the label reads "row, column"; n
         * is the index used for total progress.
         */
        protected void setPage(int w, int h, int n)
        {
            label.setText(GarverenGUIConstants.get("str_printing") + " " + w + ", " + h);
            currentPage = n;
        }
        
        /**
         * Total percentage: 100 * currentPage / totalPages + segProgress / totalPages, in integer
         * division. With 16 pages, page 5 and a segment at 50, that is 500 / 16 = 31 plus 50 / 16
         * = 3, giving 34.
         */
        protected void setProgress(int segProgress)
        {
            progress.setValue(segProgress);
            totalProgress.setValue((100 * currentPage/totalPages) + (segProgress/totalPages));
        }        
    }








    ///////////////PDF

    /**
     * Not implemented.
     */
    private void probabilities2PDF(NetworkPanel np, File f) throws ExceptionGarveren{
    }
    
    /**
     * Writes the panel as one PDF page whose size in points equals the panel's unscaled size in
     * pixels.
     */
    private void panel2PDF(NetworkPanel np, File f) throws Exception{
        Rectangle boundingBox = np.getBoundingBox();
        boundingBox.width = (int)(boundingBox.width / np.getScaleFactor());
        boundingBox.height = (int)(boundingBox.height / np.getScaleFactor());

        com.lowagie.text.Rectangle pageSize = new com.lowagie.text.Rectangle(boundingBox.width, boundingBox.height);

        Document document = new Document(pageSize);
        
        com.lowagie.text.DocWriter writer = null;
        
        // The writer binds the document to the output stream and must be created before open,
        // since content added after open goes through it.
        writer = PdfWriter.getInstance(document, new FileOutputStream(f));
        
        
        document.open();
 
        PdfContentByte cb = ((PdfWriter)writer).getDirectContent();
        
        // Drawing goes to a template of page size through an iText Graphics2D; disposing the
        // context before addTemplate finishes the drawing before it is placed at 0,0.
        PdfTemplate tp = cb.createTemplate(boundingBox.width, boundingBox.height);
        Graphics2D g2 = tp.createGraphics(boundingBox.width, boundingBox.height, new DefaultFontMapper());
        
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON); 
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY); 
        
        // Same white background and one-pixel offset as the bitmap export, so both formats show
        // the same picture.
        g2.setClip(0, 0, boundingBox.width, boundingBox.height);
        g2.setColor(Color.white);
        g2.fillRect(0, 0, boundingBox.width, boundingBox.height);
        np.printComponent(g2, 1.0, 1, 1);   
        g2.dispose();
        
        cb.addTemplate(tp, 0f, 0f);   
        
        // Closing the document ends the PDF; with no close the file stays incomplete.
        document.close();
    }
    
    /**
     * Pages the node tables through a NodeTablePage Printable, one PDF page per printed page,
     * until the Printable reports no more pages.
     */
    private void tables2PDF(NetworkPanel np, File f) throws Exception{
        try{
            PageFormat pf = new PageFormat(); 
            NodeTablePage ntp = new NodeTablePage(np, 0, false, false, 1.0);
    
            // The page size is the imageable area of a default PageFormat, a letter page with
            // one-inch margins, which gives 468 x 648 points.
            Rectangle pageSize = new Rectangle((int)pf.getImageableWidth(), (int)pf.getImageableHeight());
    
            Document document = new Document(new com.lowagie.text.Rectangle(pageSize.width, pageSize.height));
            
            com.lowagie.text.DocWriter writer = null;
            
            writer = PdfWriter.getInstance(document, new FileOutputStream(f));
            
            document.open();
            int result = Printable.PAGE_EXISTS;
            int i=0;
            // Each pass asks for page i on a new template; the loop stops at the first
            // NO_SUCH_PAGE.
            while (result == Printable.PAGE_EXISTS){
                PdfContentByte cb = ((PdfWriter)writer).getDirectContent();
                PdfTemplate tp = cb.createTemplate(pageSize.width, pageSize.height);
                Graphics2D g2 = tp.createGraphics(pageSize.width, pageSize.height, new DefaultFontMapper());
                result = ntp.print(g2, pf, i);
                g2.dispose();
                // Page 0 is always added, so the PDF has at least one page. newPage comes before
                // every later page, and the template from the final NO_SUCH_PAGE call is
                // discarded. Three pages use i = 0, 1 and 2, and i = 3 ends the loop.
                if (result == Printable.PAGE_EXISTS || i == 0){
                    if (i > 0){
                        document.newPage();
                    }
                    cb.addTemplate(tp, 0f, 0f);
                }
                i++;
            }
            document.close();
        } catch (Exception e){
            e.printStackTrace();
            throw e;
        }
    }
    
    
    
    
    
    /**
     * Image whose graphics context records the drawing operations so they
     * can be replayed on another Graphics2D.
     */
    private static class VectorImage extends Image{
        private int _width;
        private int _height;
        /**
         * One recording context for the life of the image; getGraphics returns it every time, so
         * all drawing on this image builds up one operation list.
         */
        private Graphics2DOpBuffer _g;
        
        public VectorImage(int w, int h){
            _width = w;
            _height = h;
            _g = new Graphics2DOpBuffer(_width, _height);
        }
        
        /**
         * Prints the current call stack to standard error. Every Image method calls it except
         * getGraphics, paintGraphics and the observer-free size getters.
         */
        private void dumpTrace(){
            new Throwable().printStackTrace();
        }
        
        /**
         * Replays everything recorded so far onto g2d.
         */
        public void paintGraphics(Graphics2D g2d){
            _g.paintGraphics(g2d);
        }
        
        public void flush(){
            dumpTrace();
        }
    
        public float getAccelerationPriority(){
            dumpTrace();
            return 0f;
        }
    
        public ImageCapabilities getCapabilities(GraphicsConfiguration gc){
            dumpTrace();
            return null;
        }
    
        public Graphics getGraphics(){
            return _g;
        }
    
        /**
         * The observer is ignored because the size is known from construction.
         */
        public int getHeight(ImageObserver observer){
            dumpTrace();
            return _height;
        }
    
        public int getHeight(){
            return _height;
        }
    
        public Object getProperty(String name,ImageObserver observer){
            dumpTrace();
            return null;
        }
    
        /**
         * No scaling is offered; callers get null.
         */
        public Image getScaledInstance(int width,int height, int hints){
            dumpTrace();
            return null;
        }
    
        public ImageProducer getSource(){
            dumpTrace();
            return null;
        }
    
        public int getWidth(ImageObserver observer){
            dumpTrace();
            return _width;
        }
    
        public int getWidth(){
            return _width;
        }
    
        public void setAccelerationPriority(float priority){
            dumpTrace();
        }
    
    }
    
    /**
     * Graphics2D that draws nothing. Each drawing call stores its method name, parameter types and
     * arguments, and paintGraphics later calls the same Graphics2D methods on a real context by
     * reflection, in order.
     */
    private static class Graphics2DOpBuffer extends Graphics2D{
        /**
         * Pending parameter types and values for the call being recorded; addOp moves them into
         * _sig and _par and clears them.
         */
        private Vector<Class> _classes;
        private Vector<Object> _objects;
        /**
         * Mirrors the state the getters report. Only setClip, setColor and setFont update it, and
         * translate and transform calls do not.
         */
        private Rectangle _clip = null;
        /**
         * The JLabel supplies the initial font and the FontMetrics returned by getFontMetrics.
         */
        private JLabel _jlabel = new JLabel();
        private Font _font = _jlabel.getFont();
        private Color _color = Color.BLACK;
        private int _width;
        private int _height;
        /**
         * Parallel lists of committed operations: entry i of _sig is {method name, Class[] of
         * parameter types} and entry i of _par the matching arguments.
         */
        private Vector<Object[]> _sig = new Vector<Object[]>();
        private Vector<Object[]> _par = new Vector<Object[]>();
        
        public Graphics2DOpBuffer(int w, int h){
            _classes = new Vector<Class>();
            _objects = new Vector<Object>();
            _clip = new Rectangle(0,0,w,h);
            _width = w;
            _height = h;
        }
        
        /**
         * Commits the pending parameters as one operation and prints its signature to standard
         * output.
         */
        private void addOp(){
            Class<?>[] descript = new Class[_classes.size()];
            for (int i=0; i< descript.length; i++){
                descript[i] = _classes.get(i);
            }
            _classes.clear();
            Object[] objs = new Object[_objects.size()];
            for (int i=0; i < objs.length; i++){
                objs[i] = _objects.get(i);
            }
            _objects.clear();
            // Frame 1 is the method that called addOp, so addOp must be called directly from a
            // method whose name matches a Graphics2D method, such as fillRect.
            StackTraceElement[] l = new Throwable().getStackTrace();
            //index 0 is this
            Object[] ope = new Object[2];
            ope[0] = l[1].getMethodName();
            ope[1] = descript;
            _sig.add(ope);
            _par.add(objs);
            System.out.print((String)ope[0] + " (");
            for (Class<?> class2 : descript) {
                System.out.print(class2.getName()+", ");
            }
            System.out.println(")");
        }
        
        /**
         * Primitive overloads record Integer.TYPE and the like, so that the lookup in
         * paintGraphics finds methods declared with int, float, double or boolean parameters.
         */
        private void pushPar(int p){
            Integer  tmp = new Integer(p);
            _objects.add(tmp);
            _classes.add(Integer.TYPE);
        }
        
        private void pushPar(float p){
            Float  tmp = new Float(p);
            _objects.add(tmp);
            _classes.add(Float.TYPE);
        }
        
        private void pushPar(double p){
            Double  tmp = new Double(p);
            _objects.add(tmp);
            _classes.add(Double.TYPE);
        }
        
        /**
         * Records the argument's runtime class; a null argument throws at getClass. The lookup in
         * paintGraphics matches these classes against the declared parameter types.
         */
        private void pushPar(Object o){
            _objects.add(o);
            _classes.add(o.getClass());
        }
        
        /**
         * Records an explicit type for arguments whose declared type differs from their runtime
         * class, as setRenderingHint does for Key and Object.
         */
        private void pushPar(Object o, Class c){
            _objects.add(o);
            _classes.add(c);
        }
        
        private void pushPar(boolean p){
            Boolean  tmp = new Boolean(p);
            _objects.add(tmp);
            _classes.add(Boolean.TYPE);
        }
        
        /**
         * Replays operations in recording order. Each one is looked up with getMethod on
         * Graphics2D.class and invoked on g2d; a failed lookup or call prints its trace and replay
         * moves on to the next operation.
         */
        public void paintGraphics(Graphics2D g2d){
            System.out.println("\n\n paintGraphics:");
            int i=0;
            for (int maxi = _sig.size(); i<maxi; i++){
                Object[] ope = _sig.get(i);
                Object[] objs = _par.get(i);
                String methodName = (String)ope[0];
                System.out.println(methodName);
                Class[] descp = (Class[])ope[1];
                try {
                    Method m = Graphics2D.class.getMethod(methodName, descp);
                    m.invoke(g2d, objs);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        
        private void dumpTrace(){
            new Throwable().printStackTrace();
        }
        
        /**
         * The copy takes the pending parameters, clip, font and colour, but not the committed
         * operations, so whatever is drawn on the copy goes into the copy's own lists. A stack
         * trace is printed as well.
         */
        public Graphics create(){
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
         * The translate and setClip are recorded on the copy, so the clip is width by height at
         * the copy's translated origin.
         */
        public Graphics create(int x,int y,int width,int height){
            Graphics2DOpBuffer g = (Graphics2DOpBuffer)create();
            g.translate(x,y);
            g.setClip(0,0,width,height);
            dumpTrace();
            return g;
        }
    
        /**
         * The clip shape is not returned; getClipBounds gives the stored rectangle instead.
         */
        public Shape getClip(){
            dumpTrace();
            return null;
        }
    
        /**
         * Returns the stored Rectangle itself, so a caller that changes it changes this buffer's
         * clip.
         */
        public Rectangle getClipBounds(){
            dumpTrace();
            return _clip;
        }
    
        /**
         * Copies the clip into r, which must be non-null.
         */
        public Rectangle getClipBounds(Rectangle r){
            dumpTrace();
            r.x = _clip.x;
            r.y = _clip.y;
            r.width = _clip.width;
            r.height = _clip.height;
            return r;
        }
    
        public Color getColor(){
            dumpTrace();
            return _color;
        }
    
        public Font getFont(){
            dumpTrace();
            return _font;
        }
    
        /**
         * Metrics come from the JLabel for the current font, independent of any recorded
         * transform.
         */
        public FontMetrics getFontMetrics(){
            dumpTrace();
            return _jlabel.getFontMetrics(_font);
        }
    
        public FontMetrics getFontMetrics(Font f){
            dumpTrace();
            return _jlabel.getFontMetrics(f);
        }
    
        /**
         * Every hit test reports false.
         */
        public boolean hitClip(int x,int y, int width, int height){
            dumpTrace();
            return false;
        }
    
        /**
         * Recording pattern used by all drawing and state calls: push each argument in declared
         * order, then addOp. Nothing is drawn at this point.
         */
        public void clearRect(int x, int y, int width, int height){
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            addOp();
        }
    
        public void clipRect(int x,int y,int width,int height){
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            addOp();
        }
        
        public void copyArea(int x,int y,int width, int height,int dx,int dy){
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            pushPar(dx);
            pushPar(dy);
            addOp();
        }
    
        /**
         * Not recorded; the buffer stays usable after dispose.
         */
        public void dispose(){
            dumpTrace();
        }
    
        public void draw3DRect(int x,int y,int width,int height,boolean raised){
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            pushPar(raised);
            addOp();
        }
    
        public void drawArc(int x,int y,int width,int height,int startAngle,int arcAngle){
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            pushPar(startAngle);
            pushPar(arcAngle);
            addOp();
        }
    
        public void drawBytes(byte[] data,int offset,int length,int x,int y){
            pushPar(data);
            pushPar(offset);
            pushPar(length);
            pushPar(x);
            pushPar(y);
            addOp();
        }
    
        public void drawChars(char[] data,int offset,int length,int x,int y){
            pushPar(data);
            pushPar(offset);
            pushPar(length);
            pushPar(x);
            pushPar(y);
            addOp();
        }
    
        /**
         * Returns true because the image is only recorded and nothing remains pending.
         */
        public boolean drawImage(Image img, int x,int y,Color bgcolor,ImageObserver observer){
            pushPar(img);
            pushPar(x);
            pushPar(y);
            pushPar(bgcolor);
            pushPar(observer);
            addOp();
            return true;
        }
        
        public boolean drawImage(Image img,int x,int y,ImageObserver observer){
            pushPar(img);
            pushPar(x);
            pushPar(y);
            pushPar(observer);
            addOp();
            return true;
        }
        
        public boolean drawImage(Image img, int x,int y,int width,int height,Color bgcolor, ImageObserver observer){
            pushPar(img);
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            pushPar(bgcolor);
            pushPar(observer);
            addOp();
            return true;
        }
        
        public boolean drawImage(Image img, int x,int y,int width,int height,ImageObserver observer){
            pushPar(img);
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            pushPar(observer);
            addOp();
            return true;
        }
        
        public boolean drawImage(Image img, int dx1,int dy1,int dx2,int dy2,int sx1,int sy1,int sx2,int sy2, Color bgcolor,ImageObserver observer){
            pushPar(img);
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
        
        public boolean drawImage(Image img, int dx1,int dy1,int dx2,int dy2,int sx1,int sy1,int sx2,int sy2,ImageObserver observer){
            pushPar(img);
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
    
        public void drawLine(int x1,int y1,int x2,int y2){
            pushPar(x1);
            pushPar(y1);
            pushPar(x2);
            pushPar(y2);
            addOp();
        }
    
        public void drawOval(int x,int y,int width,int height){
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            addOp();
        }
    
        public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints){
            pushPar(xPoints);
            pushPar(yPoints);
            pushPar(nPoints);
            addOp();
        }
    
        public void drawPolygon(Polygon p){
            pushPar(p);
            addOp();
        }
    
        public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints){
            pushPar(xPoints);
            pushPar(yPoints);
            pushPar(nPoints);
            addOp();
        }
    
        public void drawRect(int x,int y,int width,int height){
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            addOp();
        }
    
        public void drawRoundRect(int x,int y,int width,int height,int arcWidth,int arcHeight){
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            pushPar(arcWidth);
            pushPar(arcHeight);
            addOp();
        }
    
        public void drawString(AttributedCharacterIterator iterator,int x,int y){
            pushPar(iterator);
            pushPar(x);
            pushPar(y);
            addOp();
        }
    
        public void drawString(String s,int x,int y){
            pushPar(s);
            pushPar(x);
            pushPar(y);
            addOp();
        }
    
        public void fill3DRect(int x,int y,int width,int height,boolean raised){
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            pushPar(raised);
            addOp();
        }
    
        public void fillArc(int x,int y,int width,int height,int startAngle,int arcAngle){
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            pushPar(startAngle);
            pushPar(arcAngle);
            addOp();
        }
    
        public void fillOval(int x,int y,int width,int height){
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            addOp();
        }
    
        public void fillPolygon(int[] xPoints,int[] yPoints,int nPoints){
            pushPar(xPoints);
            pushPar(yPoints);
            pushPar(nPoints);
            addOp();
        }
    
        public void fillPolygon(Polygon p){
            pushPar(p);
            addOp();
        }
    
        public void fillRect(int x,int y,int width,int height){
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            addOp();
        }
    
        public void fillRoundRect(int x,int y,int width,int height,int arcWidth,int arcHeight){
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            pushPar(arcWidth);
            pushPar(arcHeight);
            addOp();
        }
    
        /**
         * Records the call, then updates _clip for the getters.
         */
        public void setClip(int x,int y,int width,int height){
            pushPar(x);
            pushPar(y);
            pushPar(width);
            pushPar(height);
            addOp();
            _clip = new Rectangle(x,y,width,height);
        }
    
        /**
         * _clip is cleared only for a null shape; any other shape leaves the previous rectangle in
         * _clip.
         */
        public void setClip(Shape c){
            pushPar(c);
            addOp();
            if (c == null){
                _clip = null;
            }
        }
    
        /**
         * The colour is recorded and also kept for getColor.
         */
        public void setColor(Color color){
            pushPar(color);
            addOp();
            _color = color;
        }
    
        public void setFont(Font font){
            pushPar(font);
            addOp();
            _font = font;
        }
    
        /**
         * Records an operation with no arguments, so replay looks up setPaintMode() with an empty
         * type list.
         */
        public void setPaintMode(){
            addOp();
        }
    
        public void setXORMode(Color c1){
            pushPar(c1);
            addOp();
        }
    
        public String toString(){
            return null;
        }
    
        /**
         * The translation is recorded only; _clip keeps its earlier coordinates.
         */
        public void translate(int x,int y){
            pushPar(x);
            pushPar(y);
            addOp();
        }
    
        /**
         * The remaining getters print a trace and return null or false instead of tracked state.
         */
        public Color getBackground(){
            dumpTrace();
            return null;
        }
    
        public Composite getComposite(){
            dumpTrace();
            return null;
        }
    
        public GraphicsConfiguration getDeviceConfiguration(){
            dumpTrace();
            return null;
        }
    
        public FontRenderContext getFontRenderContext(){
            dumpTrace();
            return null;
        }
    
        public Paint getPaint(){
            dumpTrace();
            return null;
        }
    
        public Object getRenderingHint(java.awt.RenderingHints.Key hintKey){
            dumpTrace();
            return null;
        }
    
        public RenderingHints getRenderingHints(){
            dumpTrace();
            return null;
        }
    
        public Stroke getStroke(){
            dumpTrace();
            return null;
        }
    
        public AffineTransform getTransform(){
            dumpTrace();
            return null;
        }
    
        public boolean hit(Rectangle rect,Shape s,boolean onStroke){
            dumpTrace();
            return false;
        }
    
        public void addRenderingHints(Map<?, ?> hints){
            pushPar(hints);
            addOp();
        }
    
        public void clip(Shape s){
            pushPar(s);
            addOp();
        }
    
        public void draw(Shape s){
            pushPar(s);
            addOp();
        }
    
        public void drawGlyphVector(GlyphVector g,float x,float y){
            pushPar(g);
            pushPar(x);
            pushPar(y);
            addOp();
        }
    
        public void drawImage(BufferedImage img,BufferedImageOp op,int x,int y){
            pushPar(img);
            pushPar(op);
            pushPar(x);
            pushPar(y);
            addOp();
        }
    
        public boolean drawImage(Image img,AffineTransform xform,ImageObserver obs){
            pushPar(img);
            pushPar(xform);
            pushPar(obs);
            addOp();
            return true;
        }
    
        public void drawRenderableImage(RenderableImage img,AffineTransform xform){
            pushPar(img);
            pushPar(xform);
            addOp();
        }
    
        public void drawRenderedImage(RenderedImage img,AffineTransform xform){
            pushPar(img);
            pushPar(xform);
            addOp();
        }
    
        public void drawString(AttributedCharacterIterator iterator, float x,float y){
            pushPar(iterator);
            pushPar(x);
            pushPar(y);
            addOp();
        }
    
        public void drawString(String s,float x,float y){
            pushPar(s);
            pushPar(x);
            pushPar(y);
            addOp();
        }
    
        public void fill(Shape s){
            pushPar(s);
            addOp();
        }
    
        public void rotate(double theta){
            pushPar(theta);
            addOp();
        }
    
        public void rotate(double theta,double x,double y){
            pushPar(theta);
            pushPar(x);
            pushPar(y);
            addOp();
        }
    
        public void scale(double sx,double sy){
            pushPar(sx);
            pushPar(sy);
            addOp();
        }
    
        public void setBackground(Color color){
            pushPar(color);
            addOp();
        }
    
        public void setComposite(Composite comp){
            pushPar(comp);
            addOp();
        }
    
        public void setPaint(Paint paint){
            pushPar(paint);
            addOp();
        }
    
        /**
         * Explicit types Key and Object are pushed so replay finds
         * setRenderingHint(RenderingHints.Key, Object) whatever concrete key and value classes are
         * passed.
         */
        public void setRenderingHint(java.awt.RenderingHints.Key hintKey,Object hintValue){
            pushPar(hintKey,RenderingHints.Key.class);
            pushPar(hintValue,Object.class);
            addOp();
        }
    
        public void setRenderingHints(Map<?, ?> hints){
            pushPar(hints);
            addOp();
        }
    
        public void setStroke(Stroke s){
            pushPar(s);
            addOp();
        }
    
        public void setTransform(AffineTransform Tx){
            pushPar(Tx);
            addOp();
        }
    
        public void shear(double shx,double shy){
            pushPar(shx);
            pushPar(shy);
            addOp();
        }
    
        public void transform(AffineTransform Tx){
            pushPar(Tx);
            addOp();
        }
    
        /**
         * The double overload records Double.TYPE arguments, so replay calls translate(double,
         * double) rather than the int version.
         */
        public void translate(double tx,double ty){
            pushPar(tx);
            pushPar(ty);
            addOp();
        }
    }
}
