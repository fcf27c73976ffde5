/*
 * Prints a network panel as one scaled page or as a grid of tiles. The optional title and date
 * take header and footer space before the network is drawn. In fit-to-page mode, the zoom-free
 * bounding box is shrunk so it fits one page. Otherwise, the drawing is tiled at a fixed scale,
 * and each page index picks a column and a row. Double buffering is turned off while drawing and
 * turned back on before returning.
 */
package COM.garveren.HGUI;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.util.Date;

import javax.swing.JTextArea;
import javax.swing.RepaintManager;

public class NetworkPage extends GarverenPrintablePage {

    NetworkPanel network;
    boolean done = false;
    boolean printName;
    boolean printDate;
    boolean fitToPage;
    /**
     * Not set by this class.
     */
    NodeTablePrintJob job;
    /**
     * Scale used for tiled printing; print copies it from itself before use.
     */
    double scaleFactor;
    GarverenNetworkFrame frame;
	
	/**
	 * Replaced on each print call with a fresh area holding the current offset.
	 */
	JTextArea offsetIndicator = new JTextArea();
	long offset = 0L;

    public NetworkPage(NetworkPanel network, boolean printName, boolean printDate,  
		double scaleFactor, boolean fitToPage)
    {
        this.network = network;
		this.printDate = printDate;
		this.printName = printName;
		this.scaleFactor = scaleFactor;
		this.fitToPage = fitToPage;
    }
    
    /**
     * Clears the end-of-job flag so the same page object can be printed again.
     */
    public void reset()
    {
        done = false;
    }
    
    public int print (Graphics g, PageFormat pageFormat, int pageIndex)
    {
		RepaintManager currentManager = RepaintManager.currentManager (network);
		// A non-zero offset is added to the title, or to the date when no title is printed.
		offset = Function.getDBNWindowOffset (-1L, network.projectFrame.beliefBars.root.domain);
		offsetIndicator = new JTextArea("Offset: " + offset);

		currentManager.setDoubleBufferingEnabled(false);
		int textHeight = 0;
        Rectangle r = network.getBoundingBox();
        double scale = 1.0;
			
		frame = network.projectFrame;
        double factor;

        // Errors while drawing the header or footer are ignored, so printing of the network still
        // goes on.
        if (printName)
        try
        {
            if (this.offset != 0L)
                textHeight = printCenteredText (g, frame.getTitle() + " - Offset: " + offset, 
                    (int) pageFormat.getWidth() / 2, (int) pageFormat.getImageableY() + 8, 1);								
            else
                textHeight = printCenteredText (g, frame.getTitle(), 
                    (int) pageFormat.getWidth() / 2, (int) pageFormat.getImageableY() + 8, 1);								
		// The measured text height is multiplied by four to leave a margin. That amount is taken
		// off the printable height twice, once at the top and once at the bottom.
		textHeight = textHeight * 4;
        } catch (Exception e) 
        {
        }

		if (printDate)
        try
        {
			int dateHeight;
			if (offset != 0L && !printName)
				dateHeight = printCenteredText (g, new Date().toString() + " - Offset: " + 
					offset, (int) pageFormat.getWidth() / 2, 
					(int) (pageFormat.getImageableHeight() + pageFormat.getImageableY()), 3);
			else
                dateHeight = printCenteredText (g, new Date().toString(), (int) pageFormat.getWidth() / 2, 
				(int) (pageFormat.getImageableHeight() + pageFormat.getImageableY()), 3);
			// The date height only counts when no title is printed; otherwise the title height
			// already reserves the space.
			if (!printName) 
				textHeight += dateHeight * 4;
        } catch (Exception e) 
        {
        }
        try
        {
	       	if (fitToPage)
			{
	 			// Dividing by the current zoom gives the unzoomed size. For example, a 1000-wide
	 			// box at zoom 2 becomes 500.
	 			r.width = (int) (r.getWidth() / network.getScaleFactor());
				r.height = (int) (r.getHeight() / network.getScaleFactor());
            	factor = pageFormat.getImageableWidth() / r.getWidth();

				// The scale starts at 1.0, so a network is only shrunk to fit, never enlarged.
				if (factor < scale) 
               		scale = factor;
            	factor = (pageFormat.getImageableHeight() - 2*textHeight) / r.getHeight();

				if (factor < scale) 
                	scale = factor;
            	g.translate (0, textHeight);
				double oldscale = network.getScaleFactor();
            	oldscale = 1/oldscale;

				// Print network. Use entire page as clipspace
				scale = scale/oldscale;
		    	g.setClip ((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY(), 
		                (int) pageFormat.getImageableWidth(), 
		                (int) pageFormat.getImageableHeight() - 2*textHeight);
		    	((Graphics2D) g).scale (scale, scale);
		    	network.printComponent (g, oldscale, (int) (pageFormat.getImageableX() * (1 / scale)), 
		                (int) (pageFormat.getImageableY() * (1 / scale)));
		    	((Graphics2D) g).scale (1/scale, 1/scale);
		    	// Fit-to-page output is always a single page, so any index above zero ends the
		    	// job.
		    	done = (pageIndex > 0);
			}
			else
			{
				scaleFactor = this.scaleFactor;
				// Number of page columns needed at the chosen scale. For example, a 1000-wide
				// network at scale 1 on 400-wide paper needs 3 columns.
				int xPages = (int) Math.ceil (r.getWidth() * scaleFactor / 

					pageFormat.getImageableWidth());
				
				int yPages = (int) Math.ceil (r.getHeight() * scaleFactor / 

					(pageFormat.getImageableHeight() - 2*textHeight));

				// Pages are numbered row by row. With 3 columns, index 4 is column 1, row 1.
				int xPage = pageIndex % xPages; // Column of this page
				int yPage = pageIndex / xPages; // Row of this page

				// Translate graphics past the header
				g.translate (0, textHeight);
				
				g.setClip ((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY(), 
				(int) pageFormat.getImageableWidth(), 
				(int) pageFormat.getImageableHeight() - 2*textHeight);

				// Scale relative to the network's current zoom
				double oldScale = 1/network.getScaleFactor(); 
				double scaleFactor2 = scaleFactor / oldScale; 

				factor = scaleFactor2 * (1 / oldScale);
				
				((Graphics2D) g).scale(scaleFactor2 * (1 / oldScale), 
					scaleFactor2 * (1 / oldScale));
				// The origin is moved back by one page width or height per column or row, so only
				// this tile falls inside the clip.
				network.printComponent(g, oldScale, 
				(int) ((pageFormat.getImageableX() - (pageFormat.getImageableWidth() * xPage))
					* (1 / factor)),
				(int) ((pageFormat.getImageableY() - ((pageFormat.getImageableHeight() - 2*textHeight) * yPage))
					* (1 / factor)));			
				((Graphics2D) g).scale(1/factor, 1/factor);
				// Becomes true once the index has passed the last row. With 3 columns and 2 rows,
				// that first happens at index 6.
				done = (yPage == yPages);
			}
        } catch (Exception e) 
        {
        	new GarverenGUIError (GarverenGUIConstants.get ("str_unable_to_finish_print_lb")+e.getMessage ());
			// A failed page ends the job, so the print loop does not keep asking for pages.
			done = true;
        }
		currentManager.setDoubleBufferingEnabled(true);
		if (done) return NO_SUCH_PAGE;
		else return PAGE_EXISTS;        	
    }
}
