/*
 * Renders a network panel, the visible node tables, or the belief monitors of selected nodes into
 * Windows bitmap files on a worker thread. A constructor fixes the source and the mode, and run
 * sends control to one renderer. Run reports any exception through an error dialog and then
 * repaints the main frame. Each renderer paints into a BufferedImage with a white background and
 * quality rendering hints, then hands the image to BMPFile to be written. Large panel exports are
 * split into tiles and show a BMPProgress dialog; its cancel button calls dispose, which sets the
 * volatile cancelled flag that the tile loops poll. Static helpers print a panel or a single node
 * synchronously, without this thread.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Class for exporting data (probabilities or tables) to a Bitmap
 */

public class ImageExporter extends Thread {
	/**
	 * Width in pixels of each table chunk and of the probabilities image; the table images add
	 * 2*margin to it.
	 */
	static int bmpWidth = 600;
	/**
	 * Height of the title strip above each table; the combined-table height formula uses a literal
	 * 20 equal to it.
	 */
	static int titleHeight = 20;
	static int margin = 10;

	/**
	 * Pixel count (bounding-box width times height) above which panel2BMP shows the progress
	 * dialog.
	 */
	final static int SHOW_PROGRESS_ABOVE = 1048576;	
	
	/**
	 * Selects which renderer run calls; the constructor sets it once.
	 */
	private final static int PANEL = 0;
	private final static int TABLES = 1;
	private final static int PROBS = 2;
   	
   	private NetworkPanel panel;
   	private File file;
   	private TableHolder tablePanel; 
   	private int mode;
   	private BMPProgress progress = null;
   	private BMPFile result;
   	/**
   	 * Values for imageMode; in run only IMAGE_BMP produces output, and any other value writes
   	 * nothing.
   	 */
   	protected final static int IMAGE_BMP = 0;
	protected final static int IMAGE_SVG = 1;
	private int imageMode = IMAGE_BMP;

	public ImageExporter(NetworkPanel panel, File file) {	
		this.panel = panel;
		this.file = file;	
		this.mode = PANEL;		
	}
	
	/**
	 * Panel export with an explicit image mode; the int argument goes to imageMode, not mode, so
	 * this constructor always exports the panel.
	 */
	public ImageExporter(NetworkPanel panel, File file, int mode) {	
		this.panel = panel;
		this.file = file;	
		this.mode = PANEL;	
		this.imageMode = mode;
	}
	
	public ImageExporter(TableHolder panel, File file) {	
			this.tablePanel= panel;
			this.file = file;
			this.mode = TABLES;
	}
	
	/**
	 * true selects the belief-monitor export of the selected nodes; false selects the panel
	 * drawing.
	 */
	public ImageExporter(NetworkPanel panel, File file, boolean probs) {	
			this.panel = panel;
			this.file = file;
			if (probs) mode = PROBS;
			else mode = PANEL;
	}

	/**
	 * Runs the chosen export off the event thread. Failures never propagate: each exception
	 * becomes an error dialog carrying its message, and the main frame is repainted whatever the
	 * outcome.
	 */
	public void run() {
		try {
			switch (mode) {
				case PANEL: {
					switch (imageMode) {
						case IMAGE_BMP:
							panel2BMP(panel,file);
							break;
						default:
							break;
					}
					break;
				}
				case TABLES: {
					tables2BMP(tablePanel,file);
					break;
				}
				case PROBS: {
					probabilities2BMP(panel,file);
					break;
				}
				default:
					new GarverenGUIError(GarverenGUIConstants.get("str_invalid_mode_unable_to_print"));
			}
		} catch (Exception e) {
			new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_save_image_ARG0",new String[]{e.getMessage()}));
		}
		Garveren.mainFrame.repaint();
	}
	/**
	 * Written by dispose from the cancel button and read by the tile loops, so it is volatile to
	 * make the change visible across threads.
	 */
	volatile boolean cancelled = false;
	
	/**
	 * Stops a running export: it sets cancelled so no further tile starts, closes the bitmap
	 * currently held in result, and closes the progress dialog.
	 */
	protected void dispose() {
		cancelled = true;
		if (result != null) result.close();
		progress.dispose();
	}
	
	/**
	 * Exports the whole panel at scale 1.0, either as one bitmap or as a grid of tiles when an
	 * image of full size cannot be allocated.
	 */
	private void panel2BMP(NetworkPanel panel, File file) throws ExceptionGarveren {
		Rectangle r = panel.getBoundingBox();
		// Dividing by the scale factor gives the unscaled size; for example, 1200x900 at scale 1.5
		// becomes 800x600.
		r.width /= panel.getScaleFactor();
		r.height /= panel.getScaleFactor();			
		
		BufferedImage b = null;
		Graphics g;
		int steps = 1;
		// Probes memory: each failed allocation (an Error such as OutOfMemoryError) doubles steps,
		// which halves both tile dimensions; the +1 keeps each dimension above zero.
		while (b == null) {
			try {
				b = new BufferedImage(r.width/steps+1, r.height/steps+1, BufferedImage.TYPE_INT_RGB);	
			} catch (Error e) {
				steps *= 2;
			}
		}
		// After a split, steps is doubled once more, so the tiles end up smaller than the size
		// that just fit. For example, a probe that succeeds at steps=2 becomes steps=4, which
		// means 16 tiles of width/4+1 by height/4+1, and the user is asked to accept that count.
		// Choosing No returns with nothing written.
		if (steps != 1) {
			steps*=2;
			if (JOptionPane.showConfirmDialog(Garveren.mainFrame, GarverenGUIConstants.get("str_due_to_memory_constraints_garveren_has_split_image_into_ARG0_ARG0_subimages_lb_is_this_ok",new String[]{""+steps}),GarverenGUIConstants.get("str_splitting_image"),JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
				return;
		}

		// Allocated again at the final tile size; the probe image is dropped.
		b = new BufferedImage(r.width/steps+1, r.height/steps+1, BufferedImage.TYPE_INT_RGB);	

		if ((r.width*r.height) > SHOW_PROGRESS_ABOVE) {
				progress = new BMPProgress(steps*steps);	
				progress.pack();
				GarverenGUIUtils.centerComponent(Garveren.mainFrame,progress);
				progress.setVisible(true);
		}
		
		String path = file.getAbsolutePath();
		
		// Strips the extension so that suffixes and ".bmp" can be appended: "net.png" becomes
		// "net.bmp", or "net_0_1.bmp" for a tile.
		if (path.indexOf(".") > 0) path = path.substring(0,path.lastIndexOf("."));
		// Tiles are visited column by column, and both loops test cancelled before each tile.
		for (int x=0; x < steps && !cancelled; x++) {
			for (int y=0; y < steps && !cancelled; y++) {
				g = b.getGraphics();
				if (g instanceof Graphics2D){
					Graphics2D g2 = (Graphics2D) g;
					g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING,java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
					g2.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING,java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);				
					g2.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING,java.awt.RenderingHints.VALUE_RENDER_QUALITY);
				}
				// Each tile is cleared to white because the same BufferedImage is reused for every
				// tile.
				g.setClip(0,0,b.getWidth(),b.getHeight());
				g.setColor(Color.white);
				g.fillRect(0,0,b.getWidth(),b.getHeight());
				// Shifts the drawing so that tile (x,y) shows the region starting at x*tileWidth,
				// y*tileHeight, with a one-pixel offset from the top-left edge.
				panel.printComponent(g,1.0,-x*b.getWidth()+1,-y*b.getHeight()+1);			
				String pref;
				if (steps == 1) pref = "";
				else {
					// Tile names carry the column index, then the row index; the progress page
					// index y + x*steps follows the loop order.
					pref = "_"+x+"_"+y;
					progress.setPage(x, y, y+(x*steps));
					progress.setProgress(0);
				}
				// Kept in result so that dispose can close it; the exporter itself is passed along
				// with the image.
				result = new BMPFile(path+pref+".bmp",b,this);
				result.saveBitmap();
			}
		}
		if (progress != null) progress.dispose();
	}

	/**
	 * Synchronous variant with no progress dialog and no cancellation. It sizes and splits the
	 * image like panel2BMP but draws and saves only the top-left tile, into one file named after
	 * the chosen path with a .bmp extension.
	 */
	protected static void printPanel2BMP(NetworkPanel panel, File file) throws ExceptionGarveren {
		Rectangle r = panel.getBoundingBox();
		r.width /= panel.getScaleFactor();
		r.height /= panel.getScaleFactor();			
		
		int steps = 1;
		BufferedImage b = null;
		while (b == null) {
			try {
				b = new BufferedImage(r.width/steps+1, r.height/steps+1, BufferedImage.TYPE_INT_RGB);	
			} catch (Error e) {
				steps *= 2;
			}
		}
		if (steps != 1) {
			steps*=2;
			if (JOptionPane.showConfirmDialog(Garveren.mainFrame, GarverenGUIConstants.get("str_due_to_memory_constraints_garveren_has_split_image_into_ARG0_ARG0_subimages_lb_is_this_ok",new String[]{""+steps}),GarverenGUIConstants.get("str_splitting_image"),JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) 
				return;
		}
				
		b = new BufferedImage(r.width/steps+1, r.height/steps+1, BufferedImage.TYPE_INT_RGB);	
		Graphics g = b.getGraphics();
		if (g instanceof Graphics2D){
				Graphics2D g2 = (Graphics2D) g;
				g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING,java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING,java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);				
				g2.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING,java.awt.RenderingHints.VALUE_RENDER_QUALITY);
		}
		g.setClip(0,0,b.getWidth(),b.getHeight());
		g.setColor(Color.white);
		g.fillRect(0,0,b.getWidth(),b.getHeight());
		panel.printComponent(g,1.0,1,1);			
	
		String path = file.getAbsolutePath();
		if (path.indexOf(".") > 0) path = path.substring(0,path.lastIndexOf("."));
		BMPFile bmp = new BMPFile(path+".bmp",b);
		bmp.saveBitmap();										
	}

	/**
	 * Saves one node as a bitmap two pixels larger than its bounds in each direction.
	 */
	protected static void printNode2BMP(Node node, File file) throws ExceptionGarveren {
		Rectangle r = null;
		// Instance nodes use their expanded bounds and are drawn with origin 1-r.x, 1-r.y, which
		// leaves a one-pixel border on every side. Other nodes are drawn at -r.x, -r.y, so their
		// spare pixels fall on the right and bottom only.
		if (node instanceof InstanceNode) {
			r = ((InstanceNode) node).getExpandedBounds();
		} else {
				r = node.getBoundingBox(false);
		}
		
		BufferedImage b = new BufferedImage(r.width+2, r.height+2, BufferedImage.TYPE_INT_RGB);	
		Graphics g = b.getGraphics();
		if (g instanceof Graphics2D){
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING,java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING,java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);				
			g2.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING,java.awt.RenderingHints.VALUE_RENDER_QUALITY);
		}
		g.setClip(0,0,b.getWidth(),b.getHeight());
		g.setColor(Color.white);
		g.fillRect(0,0,b.getWidth(),b.getHeight());
		if (node instanceof InstanceNode) {
			((InstanceNode) node).print(g,new Point(1-r.x,1-r.y),false);
		} else {
					node.print(g,new Point(-r.x,-r.y));						
		}
		String path = file.getAbsolutePath();
		if (path.indexOf(".") > 0) path = path.substring(0,path.lastIndexOf("."));
		BMPFile bmp = new BMPFile(path+".bmp",b);
		bmp.saveBitmap();										
	}

	/**
	 * Builds one image per visible table (a title strip followed by the print job's chunks,
	 * stacked). It then stacks all table images into one bitmap written to the exact chosen path.
	 */
	private void tables2BMP(TableHolder tablePanel2, File file) throws ExceptionGarveren {
		LinkedList tables = tablePanel2.getVisibleTables();
		LinkedList images = new LinkedList();
		int page = 0;
		for (Iterator iter = tables.iterator(); iter.hasNext();) {
			NodeTableFrame element = (NodeTableFrame) iter.next();
			NodeTable table = element.getTable();
			// Splits the table into chunks of width bmpWidth; printNext draws the next chunk and
			// getHeight gives the chunk height.
			NodeTablePrintJob pj = new NodeTablePrintJob(table,bmpWidth,1.0);
			LinkedList tableImages = new LinkedList();
			// print title
			BufferedImage b = new BufferedImage(bmpWidth, titleHeight, BufferedImage.TYPE_INT_RGB);
			Graphics g = b.getGraphics();
			if (g instanceof Graphics2D){
				Graphics2D g2 = (Graphics2D) g;
				g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING,java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING,java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);				
				g2.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING,java.awt.RenderingHints.VALUE_RENDER_QUALITY);
			}
			g.setColor(Color.white);
			g.fillRect(0,0, b.getWidth(), b.getHeight());
			drawTitle(g,table);
			tableImages.add(b);

			// Each chunk image is getHeight()+10 pixels tall, which leaves ten white rows below
			// each chunk.
			while (pj.hasNext()) {
				b = new BufferedImage(bmpWidth, pj.getHeight()+10, BufferedImage.TYPE_INT_RGB);
				g = b.getGraphics();
				if (g instanceof Graphics2D){
					Graphics2D g2 = (Graphics2D) g;
					g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING,java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
					g2.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING,java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);				
					g2.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING,java.awt.RenderingHints.VALUE_RENDER_QUALITY);
				}
				g.setColor(Color.white);
				g.fillRect(0,0, b.getWidth(), b.getHeight());
				pj.printNext(g);			
				tableImages.add(b);
			}			
			
			// combine into single bitmap
			b = new BufferedImage(bmpWidth+2*margin, 20+(pj.getHeight()+10)*(tableImages.size()-1), BufferedImage.TYPE_INT_RGB);
			// The combined image is 20 rows plus (chunk height + 10) per chunk, using the height
			// read after the last chunk. For example, three chunks of 90 give 20+100*3 = 320 rows,
			// at width 620 with margins.
			g = b.getGraphics();
			if (g instanceof Graphics2D){
				Graphics2D g2 = (Graphics2D) g;
				g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING,java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING,java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);				
				g2.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING,java.awt.RenderingHints.VALUE_RENDER_QUALITY);
			}
			g.setColor(Color.white);
			g.fillRect(0,0, b.getWidth(), b.getHeight());
			// Content starts margin pixels in from the top and left; each part is drawn below the
			// previous one by translating the graphics by its height.
			g.translate(margin,margin);
			for (Iterator iterator = tableImages.iterator(); iterator.hasNext();) {
				BufferedImage image = (BufferedImage) iterator.next();
				g.drawImage(image, 0,0,new JLabel());
				g.translate(0, image.getHeight());
			}
			images.add(b);
		}
		// The final height is the sum of the per-table heights plus 2*margin. Tables are drawn at
		// x=0 here because each one already carries its own left margin.
		int length = 0;
		for (Iterator iter = images.iterator(); iter.hasNext();) {
			BufferedImage element = (BufferedImage) iter.next();
			length += element.getHeight();
		}
		BufferedImage image = new BufferedImage(bmpWidth+2*margin, length+2*margin, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		if (g instanceof Graphics2D){
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING,java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING,java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);				
			g2.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING,java.awt.RenderingHints.VALUE_RENDER_QUALITY);
		}
		
		g.setColor(Color.white);
		g.fillRect(0,0, image.getWidth(), image.getHeight());
		for (Iterator iter = images.iterator(); iter.hasNext();) {
			BufferedImage element = (BufferedImage) iter.next();
			g.drawImage(element, 0,0,new JLabel());
			g.translate(0, element.getHeight());			
		}
		// Unlike the panel exports, this uses the chosen path unchanged, with no ".bmp" rewrite.
		result = new BMPFile(file.getAbsolutePath(),image);
		result.saveBitmap();		
	}

	/**
	 * Writes "label(name)", or just the name when the label is null or empty, in a 12-point plain
	 * font at baseline 15. It then translates this Graphics down 20 pixels.
	 */
	private void drawTitle(Graphics g, NodeTable table) throws ExceptionGarveren {
		g.setFont(new Font(GarverenGUIConstants.defaultFont.getName(), Font.PLAIN, 12));
		g.setColor(Color.black);
			String name = table.getNode().getLabel();
			if (name == null || name.length() == 0)
				name = table.getNode().getName();
			else 
				name += ("("+table.getNode().getName()+")");
		g.drawString(name,0,15);
		g.translate(0,20);
	}

	/**
	 * Stacks a BeliefMonitor for each selected node, in list order, into one bitmap of width
	 * bmpWidth.
	 */
	private void probabilities2BMP(NetworkPanel tablePanel2, File file) throws ExceptionGarveren {

		LinkedList selectedNodes = tablePanel2.selectedNodes;
		BufferedImage image;
		Graphics g;		
		int length = 0;
		// The first pass only measures: the total height is 2*margin plus, for each monitor, its
		// preferred height plus margin. For example, two monitors of height 100 give 20+110+110 =
		// 240. An empty selection yields a blank image 20 pixels high.
		length += 2*margin;
			for (Iterator iter = selectedNodes.iterator(); iter.hasNext();) {
				Node element = (Node) iter.next();
				BeliefMonitor bm = new BeliefMonitor(element,tablePanel2.projectFrame);
				bm.setSize(bm.getPreferredSize());
				length += bm.getHeight()+margin;
			}
		image = new BufferedImage(bmpWidth, length, BufferedImage.TYPE_INT_RGB);
		g = image.getGraphics();
		if (g instanceof Graphics2D){
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING,java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING,java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);				
			g2.setRenderingHint(java.awt.RenderingHints.KEY_RENDERING,java.awt.RenderingHints.VALUE_RENDER_QUALITY);
		}
		g.setColor(Color.white);
		g.fillRect(0,0, image.getWidth(), image.getHeight());
		g.translate(margin,margin);
			// The second pass builds fresh monitors, sizes them the same way and prints each one
			// at the running offset.
			for (Iterator iter = selectedNodes.iterator(); iter.hasNext();) {
				Node element = (Node) iter.next();
				BeliefMonitor bm = new BeliefMonitor(element,tablePanel2.projectFrame);
				bm.setSize(bm.getPreferredSize());
				bm.print(g);
				g.translate(0, bm.getHeight()+margin);
			}
		result = new BMPFile(file.getAbsolutePath(),image);
		result.saveBitmap();		
	}
	
	/**
	 * Does nothing unless panel2BMP opened the progress dialog.
	 */
	protected void setProgress(int percent) {
		if (progress != null) progress.setProgress(percent);
	}

	/**
	 * Progress dialog showing the current tile and the overall progress, with a cancel button that
	 * stops the export through the outer dispose.
	 */
	private class BMPProgress extends JDialog {
		private JProgressBar progress;
		private JProgressBar totalProgress;
		private JLabel label;
		private int totalPages, currentPage;
		
		public BMPProgress(int totalPages){
			this.totalPages = totalPages;
			currentPage = 0;
			this.setContentPane(createContent());
		}
		
		private JPanel createContent() {
			JPanel main = new JPanel(new BorderLayout());
			JPanel inner = new JPanel(new VerticalFlowLayout());
			label = new JLabel(GarverenGUIConstants.get("str_printing"));
			progress = new JProgressBar(0,100);
			progress.setValue(0);
			progress.setStringPainted(true);
			totalProgress = new JProgressBar(0,100);
			totalProgress.setValue(0);
			totalProgress.setStringPainted(true);
			inner.add(label);
			inner.add(progress);
			inner.add(totalProgress);
			main.add(inner);
			inner = new JPanel(new FlowLayout(FlowLayout.CENTER));
			JButton cancelButton = new JButton(GarverenGUIConstants.get("CANCEL_BUTTON_LABEL"));
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					ImageExporter.this.dispose();
				}
			});			
			inner.add(cancelButton);
			main.add(inner,BorderLayout.SOUTH);
			return main;			
		}
		
		/**
		 * page is the zero-based tile index used for the overall bar.
		 */
		protected void setPage(int x, int y, int page) {
			   label.setText(GarverenGUIConstants.get("str_printing")+ " "+x+", "+y);
			   currentPage = page;
		}
		
		protected void setProgress(int percent) {
		 	progress.setValue(percent);
		 	// The overall percentage is the finished pages plus this page's share, both computed
		 	// with integer division. For example, 16 pages, page 5 at 50% gives 500/16 + 50/16 =
		 	// 31 + 3 = 34.
		 	totalProgress.setValue((((100*currentPage)/totalPages))+(percent/totalPages));
		}				
 	}	
}
