/*
 * Modal dialog that renders every page of a GarverenPrintablePage as a column of thumbnails on the
 * left and one large view of the selected page, and records whether the user chose Print or Close.
 * When the window opens, createPreviews shows a CancelDialog with this object as its process.
 * process() prints pages one at a time into a shared off-screen canvas and copies each into a
 * scaled PagePreview, until the printable reports no such page or cancel() is called. Thumbnail
 * clicks, the toolbar buttons and typed page numbers all end in PageNavigator.update, which moves
 * the red selection, scrolls the thumbnail column and swaps in a newly built FullPagePreview.
 * Callers read getResult once the dialog has been disposed.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.text.Caret;

public class PrintPreview extends JDialog implements CancellableProcess{
	GarverenPrintablePage printable;
	PageFormat page;

	/**
	 * Interface for PageSelectedListeners.
	 */
	private interface PageSelectedListener{
		void pageSelected(int pageNumber);
	}

	/**
	 * Routes a thumbnail click into the navigator. The page number a PagePreview reports equals
	 * its index in previews, because process() numbers pages from 0 and stops at the first page
	 * that does not exist.
	 */
	PageSelectedListener selectionListener = new PageSelectedListener(){
		public void pageSelected(int pageNumber) {
			pageID.setActivePage(pageNumber );	
		}
	};


	/**
	 * Null until process() has run, and set back to null if previewing was cancelled; in that case
	 * windowOpened adds nothing to the dialog.
	 */
	LinkedList<PagePreview> previews = null;

	public PrintPreview(JDialog parent, PageFormat format, GarverenPrintablePage  page){
		super(parent, GarverenGUIConstants.get("str_preview"), true);
		this.printable = page;
		this.page = format;

		setContentPane(createContent());

		// Builds the previews once the window is open, gives the thumbnail grid one row per page,
		// and selects and shows the first page full-size.
		addWindowListener(new WindowAdapter(){
			public void windowOpened(WindowEvent e){
				createPreviews(PrintPreview.this.printable, PrintPreview.this.page);
				if(previews == null)
					return;
				allPages.setLayout(new GridLayout(previews.size(), 1));
				for(PagePreview p : previews){
					allPages.add(p);
				}
				if(previews.size() > 0){
					PagePreview p = previews.getFirst();
					p.setSelected(true);
					fullPage = (FullPagePreview)p.getFullPage();
					activePage.add(fullPage);
				}
				pageID.update();
			}

		});
	}

	/**
	 * Stays NO_RESULT until the Close or Print button calls setResult.
	 */
	private int result = NO_RESULT;
public static final int NO_RESULT = -1;
	public static final int CLOSED = 0;
	public static final int PRINT = 1;

	/**
	 * Sets the result of the Dialog given by the <code>result</code> parameter. 
	 * This will cause the dialog to be disposed
	 * @param result The <code>result</code> score given to the dialog.
	 */
	private void setResult(int result){
		this.result = result;
		dispose();
	}

	/**
	 * Returns the result given to the dialog. Note that the return value is 
	 * only valid when this method is called after the dialog is disposed
	 * @return The result of the dialog if called after the dialog is disposed or
	 * PrintPreview.NO_RESULT if called before the dialog was disposed
	 */
	public int getResult(){
		return result;
	}

	/**
	 * Returns the number of pages printed
	 * @return The number of pages printed
	 */
	public int getPageCount(){
		// Requires the previews to be built; while previews is null this throws
		// NullPointerException.
		return previews.size();
	}

	/****** GUI Components ********/
	JPanel allPages;
	JPanel activePage;
	FullPagePreview fullPage;
	JScrollPane scrollPage;
	JScrollPane previewScroller;
	JButton next;
	JButton previous;
	JButton start;
	JButton end;
	JButton print;
	JButton close;
	PageNavigator pageID;

	/**
	 * Creates the content of the dialog box
	 * @return The <code>JPanel</code> filling the dialog
	 */
	private JPanel createContent(){
		JPanel content = new JPanel(new BorderLayout());
		allPages = new JPanel();
		previewScroller = new JScrollPane(allPages);
		previewScroller.setPreferredSize(new Dimension(160, 400));
		content.add(previewScroller, BorderLayout.WEST);

		activePage = new JPanel(new BorderLayout());
		scrollPage = new JScrollPane(activePage);
		scrollPage.setPreferredSize(new Dimension(400, 400));
		content.add(scrollPage);
		// The toolbar goes north, the thumbnail column west, and the full-page scroll pane fills
		// the centre.
		content.add(createToolbar(), BorderLayout.NORTH);

		return content;
	}

	/**
	 * Creates the toolpars( buttons for printing and navigating pages )
	 * @return Returns the <code>JPanel</code> holding the toolbar
	 */
	private JPanel createToolbar(){
		JPanel bar = new JPanel(new BorderLayout());
		JPanel left = new JPanel(new FlowLayout(FlowLayout.CENTER));

		start = new JButton("<<");
		start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pageID.moveToFirst();
			}
		});

		previous = new JButton("<");
		previous.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// decrementPage has no bounds check of its own; update() disables this button on
				// the first page.
				pageID.decrementPage();
			}
		});

		next = new JButton(">");
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// incrementPage has no bounds check of its own; update() disables this button on
				// the last page.
				pageID.incrementPage();
			}
		});

		end = new JButton(">>");
		end.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pageID.moveToLast();
			}
		});

		pageID = new PageNavigator();

		left.add(start); left.add(previous); left.add(pageID); left.add(next); 
		left.add(end);

		JPanel right = new JPanel(new FlowLayout(FlowLayout.LEFT));
		close = new JButton(GarverenGUIConstants.get("str_close"));

		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both Close and Print dispose the dialog through setResult, so the caller sees
				// CLOSED or PRINT.
				setResult(CLOSED);
			}
		});

		print = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/printnodetable.gif")));
		print.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setResult(PRINT);
			}
		});

		right.add(close); right.add(print);

		// The navigation group fills the centre and Close/Print sit on the west side of the
		// toolbar.
		bar.add(left);
		bar.add(right, BorderLayout.WEST);
		return bar;
	}

	/******** end of gui components *********/

	private double scaleFactor = 0.2;

	boolean cancelled = false;
	private static final int PAGE_WIDTH = 120;
	/**
	 * Creates the previews to show. This method is blocking.
	 * @param printable The <code>GarverenPrintablePage</code> to preview
	 * @param page The <code>PageFormat</code> to use when printing <code>printable</code>
	 */
	private void createPreviews(GarverenPrintablePage printable, PageFormat page){

		CancelDialog progress = new CancelDialog(this, GarverenGUIConstants.get("str_preparing_previews"),
				GarverenGUIConstants.get("str_preparing_previews_lb_please_wait_"), this);
		progress.setSize(new Dimension(300,200));
		GarverenGUIUtils.centerComponent(this, progress);
		// previews is checked after begin() returns; a null value, from cancelling, disposes this
		// dialog.
		progress.begin();

		if(previews == null){
			dispose();
		}
		((JPanel)getContentPane()).revalidate();
		repaint();
	}

	/**
	 * process() tests this flag before each page, so it stops at the next page boundary and
	 * discards the pages built so far.
	 */
	public void cancel() {
		cancelled = true;
	}
	public void process(){
		LinkedList<PagePreview> pages = new LinkedList<PagePreview>();
		int pageNum = 0;
		int print = Printable.PAGE_EXISTS;

		// One canvas the size of the page is reused for every page; each PagePreview copies a
		// scaled version in its constructor before the next page overwrites the canvas.
		Image canvas = new BufferedImage((int)page.getWidth(), (int)page.getHeight(),
								BufferedImage.TYPE_INT_RGB);

		while(!cancelled && print == Printable.PAGE_EXISTS){
			Graphics g = canvas.getGraphics();

			//Make the printable calculate its size
			if(printable instanceof NodeTablePage){
				// A zero-size clip lets the printable run a pass over this page without any
				// visible drawing.
				g.setClip(0, 0, 0, 0);
				printable.print( g, page, pageNum);
				// This translation stays on g for the real print below, shifting output left by
				// the imageable X and up by the imageable Y plus 10.
				g.translate(-(int)page.getImageableX(), -((int)page.getImageableY() + 10));
			} else if(printable instanceof NodeProbabilitiesPage){
				g.setClip(0, 0, 0, 0);
				printable.print( g, page, pageNum);
			}

			// Clears the whole page to white, then prints the page for real; a return of
			// NO_SUCH_PAGE ends the loop without adding a preview.
			g.setClip(0, 0, (int)page.getWidth(), (int)page.getHeight());
			g.setColor(Color.white);
			g.fillRect(0, 0, (int)page.getWidth(), (int)page.getHeight());
			g.setColor(Color.black);
			print = printable.print(g, page, pageNum);
			if(print == Printable.PAGE_EXISTS) 
			{
				PagePreview p = new PagePreview(canvas, printable, page, pageNum, this);
				p.addPageSelectedListener(selectionListener);
				pages.add(p);
			}
			pageNum++;
		}

		previews = pages;
		if(cancelled) previews = null;
	}

	/**
	 * Text field that shows the current page as "n of total" (1-based text, 0-based currentPage)
	 * and controls which thumbnail and full page are shown and which toolbar buttons are enabled.
	 */
	private class PageNavigator extends JTextField{
		private int currentPage;
		private int totalPages;

		public PageNavigator(){
			super(5);
			addMouseListener(new MouseAdapter(){
				// The first click after the mouse enters selects the whole text so a number can be
				// typed over it; later clicks act normally until the mouse leaves again.
				boolean justEntered = true;
				public void mouseExited(MouseEvent e){
					justEntered = true;
				}
				public void mouseClicked(MouseEvent e){
					if(justEntered){
						Caret c = getCaret();
						c.setSelectionVisible(true);
						c.setDot(0);
						c.moveDot(getText().length());
						justEntered = false;
					}
				}
			});

			addKeyListener(new KeyAdapter(){
				public void keyPressed(KeyEvent e){
					// Up and Down move one page but do nothing at the first or last page.
					if(e.getKeyCode() == KeyEvent.VK_UP){
						if(currentPage > 0)
							decrementPage();
						else return;
					} else if( e.getKeyCode() == KeyEvent.VK_DOWN){
						if(currentPage < getPageCount() - 1)
							incrementPage();
						else return;
					} else if( e.getKeyChar() == KeyEvent.VK_ENTER){
						try{
							String text = getText().trim();
							int pageNum = -1;
							// Only the text before the first space is parsed, so the displayed "3
							// of 7" yields 3 and shows page index 2. Blank, non-numeric or
							// out-of-range input reaches the catch and reports an error with the
							// field's text.
							if(text.indexOf(" ") > 0){
								text = text.substring(0, text.indexOf(" "));
							}

							pageNum = Integer.parseInt(text);
							
							if(pageNum <= 0 || pageNum > getPageCount()){
								throw new Exception("Page does not exist");
							}
							setActivePage(pageNum - 1);
							return;
						} catch(Exception ex){
							new GarverenGUIError(GarverenGUIConstants.get("str_no_page_named_")+getText());
						}
					} 
				}
			});

			this.currentPage = 0;
		}


		/**
		 * No bounds check; callers pass an index from 0 to getPageCount() - 1.
		 */
		public void setActivePage(int i){
			this.currentPage = i;
			update();
		}

		/**
		 * Raises the current page, if not the last
		 */
		public void incrementPage(){
			currentPage++;
			update();
		}

		/**
		 * moves one page back, if not the first
		 */
		public void decrementPage(){
			currentPage--;
			update();
		}

		/**
		 * Shows the first page
		 */
		public void moveToFirst(){
			currentPage = 0;
			update();
		}

		/**
		 * Shows the last page
		 */
		public void moveToLast(){
			currentPage = getPageCount() - 1;
			update();
		}

		public void update(){
			// With no pages, every navigation button is disabled and no thumbnail is touched.
			if(getPageCount() == 0){
				setText("0 of 0");
				start.setEnabled(false);
				previous.setEnabled(false);
				next.setEnabled(false);
				end.setEnabled(false);
				return;
			}
			setText((currentPage + 1) + " of " + getPageCount() );
			start.setEnabled(currentPage > 0);
			previous.setEnabled(currentPage > 0);
			next.setEnabled(currentPage < getPageCount() - 1 );
			end.setEnabled(currentPage < getPageCount() - 1 );
			int i = 0;
			for(PagePreview p : previews){
				if(i != currentPage){
					p.setSelected(false);
				} else {
					JViewport viewport = previewScroller.getViewport();
					// Centres the selected thumbnail vertically in its scroller. For example, a
					// thumbnail at y=354 and 177 high in a 400-high viewport gives 354 + (177 -
					// 400) / 2 = 243; negative results become 0.
					viewport.setViewPosition(new Point(0,
							Math.max(0, p.getY() + (p.getSize().height - viewport.getExtentSize().height) / 2)));
					p.setSelected(true);
					activePage.removeAll();
					// A new FullPagePreview is built on each update, so the full page is rendered
					// again from the printable and scrolled back to the top.
					fullPage = (FullPagePreview) p.getFullPage();
					activePage.add(fullPage);
					scrollPage.getViewport().setViewPosition(new Point(0,0));
				}
				i++;
			}
			allPages.revalidate();
			allPages.repaint();
			activePage.revalidate();
			activePage.repaint();
		}
	}
	public static int margin = 11;
	/**
	 * Thumbnail of one page: a scaled copy of the rendered canvas, drawn with a grey shadow and a
	 * black frame, plus a red outline while selected. Clicking it notifies its listeners.
	 */
	private class PagePreview extends JPanel {
		Image image;
		double scaleFactor = 1.0;
		int width;
		int height;
		GarverenPrintablePage page;
		int pageNumber;
		PageFormat format;
		
		public PagePreview(Image image, GarverenPrintablePage page, PageFormat format, int pageNumber, Component c){
			this.pageNumber = pageNumber;
			this.page = page;
			this.format = format;

			width = PAGE_WIDTH;
			// Height keeps the page's aspect ratio under integer division: a 612x792 canvas gives
			// 792 * 120 / 612 = 155.
			height = image.getHeight(this) * PAGE_WIDTH / image.getWidth(this);
			
			// Copies the canvas, scaled, into an image owned by this preview, since process()
			// overwrites the canvas with the next page.
			this.image = c.createImage(getPageWidth(), getPageHeight());
			this.image.getGraphics().drawImage(image.getScaledInstance(getPageWidth(), getPageHeight(), Image.SCALE_SMOOTH), 0, 0, this);

			setOpaque(true);
			addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent e){
					// Marks itself selected before notifying; update() then clears the selection
					// on every other thumbnail.
					selected = true;
					firePageSelected(PagePreview.this.pageNumber);
					invalidate();
				}
			});
		}
		public Dimension getPreferredSize(){
			// Adds margin on each side: with width 120, height 155 and margin 11 this gives
			// 142x177.
			return new Dimension((int)Math.round(width * scaleFactor + 2 * margin), (int)Math.round(height * scaleFactor + 2 * margin));
		}
		boolean selected = false;
		public void setSelected(boolean selected){
			// Skips invalidate when the state is unchanged.
			if(this.selected == selected) return;
			this.selected = selected;
			invalidate();
		}
		public JPanel getFullPage(){
			return new FullPagePreview(page, format, pageNumber);
		}

		public int getPageWidth(){
			return (int) Math.round(width * scaleFactor);
		}
		public int getPageHeight(){
			return (int) Math.round(height * scaleFactor);
		}
		public void paintComponent(Graphics g){
			g.clearRect(0, 0, getWidth(), getHeight());
			g.setColor(Color.gray);
			// The shadow starts at (int)(1.5 * 11) = 16, five pixels right of and below the image
			// drawn at 11, so it shows at the lower right edge.
			g.fillRect((int)(1.5 * margin), (int)(1.5 * margin), getPageWidth(), getPageHeight());
			g.setColor(Color.black);
			g.drawRect(margin - 1, margin - 1, getPageWidth() + 1, getPageHeight() + 1);
			g.drawImage(image, margin, margin, this);
			if(selected){
				g.setColor(Color.red);
				// The red outline runs from 1 to one pixel outside the black frame on each side.
				g.drawRect(1, 1, getPageWidth() + 2 * (margin - 1), 
						getPageHeight() + 2 * (margin - 1));
			}
		}

		LinkedList<PageSelectedListener> listeners = new LinkedList<PageSelectedListener>();
		public void addPageSelectedListener(PageSelectedListener l){
			// Adding a listener twice has no effect, so it is notified at most once per click.
			if(!listeners.contains(l))
				listeners.add(l);
		}
		public void removePageSelectedListener(PageSelectedListener l){
			listeners.remove(l);
		}

		protected void firePageSelected(int pageNumber){
			Iterator<PageSelectedListener> i = listeners.iterator();
			while(i.hasNext()){
				i.next().pageSelected(pageNumber);
			}
		}
	}


	/**
	 * One page at full PageFormat size plus margin on each side. It renders on first paint and
	 * caches the result; dragging pans the enclosing scroll pane.
	 */
	private class FullPagePreview extends JPanel{
		GarverenPrintablePage page;
		Image image;
		Dimension size = new Dimension(0, 0);
		PageFormat format;
		int pageNumber;
		Dimension oldSize;
		Point dragPoint;
		Image cursorImage;
		Cursor dragCursor;

		public FullPagePreview(GarverenPrintablePage page, PageFormat format, int pageNumber){
			this.page = page;
			this.format = format;
			this.pageNumber = pageNumber;
			dragPoint = null;
			size = new Dimension(2 * margin + (int)format.getWidth(),
					2 * margin + (int)format.getHeight());
			cursorImage = GarverenGUIConstants.MOVE_CURSOR_IMAGE;
			Point cursorHotSpot = GarverenGUIConstants.SELECT_CURSOR_HOTSPOT;
			dragCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, cursorHotSpot, "MOVE Cursor");

			addMouseListener(new MouseAdapter(){
				public void mousePressed(MouseEvent e){
					// Coordinates are taken relative to scrollPage so they do not shift as the
					// view moves under the mouse.
					MouseEvent e2 = SwingUtilities.convertMouseEvent(FullPagePreview.this,  e, scrollPage);
					dragPoint = new Point(e2.getX(), e2.getY());
					setCursor(dragCursor);
				}
				public void mouseReleased(MouseEvent e){
					dragPoint = null;
					setCursor(null);
				}
			});
			addMouseMotionListener(new MouseMotionAdapter(){
				public void mouseDragged(MouseEvent e){
					MouseEvent e2 = SwingUtilities.convertMouseEvent(FullPagePreview.this,  e, scrollPage);

					JViewport viewport = scrollPage.getViewport();
					Point p = viewport.getViewPosition();
					Point oldP = (Point) p.clone();
					// The view moves against the drag: dragging down 20 pixels lowers the view
					// position's y by 20.
					p.x -= e2.getX() - dragPoint.x;
					p.y -= e2.getY() - dragPoint.y;
					Dimension size1 = viewport.getExtentSize();
					Dimension size2 = viewport.getView().getSize();
					
					// Keeps the view position between 0 and view size minus visible extent on each
					// axis.
					p.x = Math.min(Math.max(0, p.x), size2.width - size1.width);
					p.y = Math.min(Math.max(0, p.y), size2.height - size1.height);

					// The anchor moves only on an axis whose position changed. At a clamped edge
					// it stays put, so the mouse must come back past the anchor before the view
					// moves the other way.
					if(p.x != oldP.x){
						dragPoint.x = e2.getX();
					}
					if(p.y != oldP.y){
						dragPoint.y = e2.getY();
					}
					
					viewport.setViewPosition(p);
				}
			});
		}

		public Dimension getPreferredSize(){
			return size;
		}

		public void paintComponent(Graphics g){
			// Renders only once; later paints just copy the cached image.
			if(image == null){
				image = createImage(size.width, size.height);
				Graphics g2 = image.getGraphics();
				g2.setColor(Color.white);
				g2.fillRect(0, 0, size.width, size.height);
				g2.setColor(Color.black);
				g2.drawRect(margin, margin, size.width - 2*margin, size.height - 2 * margin);

				// Resets the printable before printing this single page, because process() has
				// already printed through the whole document.
				page.reset();
				//Make the printable calculate its size
				if(page instanceof NodeTablePage){
					g2.setClip(0, 0, 0, 0);
					page.print( g2, format, pageNumber);
					g2.translate(-(int)format.getImageableX(), -((int)format.getImageableY() + 10));
				} else if(page instanceof NodeProbabilitiesPage){
					g2.setClip(0, 0, 0, 0);
					page.print( g2, format, pageNumber);
				}
				g2.setClip(0, 0, size.width, size.height);
				page.print(g2, format, pageNumber);
			}
			g.drawImage(image, 0, 0, this);
		}
	}
}
