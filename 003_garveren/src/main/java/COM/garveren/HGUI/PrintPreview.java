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

/**
  Print preview dialog for printable objects.
*/
public class PrintPreview extends  JDialog implements CancellableProcess {
    GarverenPrintablePage printable;
    PageFormat page;
    /** previews of pages */
    LinkedList<PagePreview> previews;	
    PageSelectedListener selectionListener;
    /** result codes returned by getResult */
    public static final int NO_RESULT = -1;
    public static final int CLOSED = 0;
    public static final int PRINT = 1;

    public PrintPreview(JDialog owner, PageFormat page, GarverenPrintablePage printable) {
	// Modal; the previews are prepared only once the window is opened.
	super(owner, GarverenGUIConstants.get("str_preview"), true);
	this.printable = printable;
	this.page = page;
	
	setContentPane(createContent());
	selectionListener = new PageSelectedListener() {
		public void pageSelected(int n) {
		    pageID.setActivePage(n);
		}
	    };
	
	previews = null;
	
	// add a window listener, so we can run the preparation of the previews
	// only while the dialog is open.
	addWindowListener(new WindowAdapter() {
		public void windowOpened(WindowEvent e) {
		    createPreviews(printable, page);
		    // Preparation was cancelled and createPreviews has already disposed the dialog.
		    if (previews == null)
			    return;  // we have already been closed
		    
		    // One thumbnail per row, in page order.
		    allPages.setLayout(new GridLayout(previews.size(), 1));
		    Iterator<PagePreview> i = previews.iterator();
		    while (i.hasNext()) {
			allPages.add(i.next());
		    }
		    if (previews.size() > 0) {
			PagePreview preview = previews.getFirst();
			preview.setSelected(true);

			// The first page is shown until the user selects another.
			fullPage = (FullPagePreview)preview.getFullPage();
			activePage.add(fullPage);
		    }
		    
		    pageID.update();
		}
	    });
    }
    
    /* --- Generic stuff --- */

    /** what was pressed; a way to send the result out of the element */
    private int result = NO_RESULT;

    /**
       Exits from the preview, with the provided result.
       The result can be one of
       <UL>
       <LI>CLOSED
       <LI>PRINT
       </ul>
    */
    private void setResult(int result) {
	// The dialog closes; getResult then returns this value, or NO_RESULT if the window was closed
	// another way.
	this.result = result;
	dispose();
    }

    /**
       @returns the code for the option pressed by the user.
    */
    public int getResult() {
	return result;
    }

    /* --- Public interface to underlying lists --- */

    public int getPageCount() { return previews.size(); }

    /* --- Layout and operations of GUI --- */

    JPanel allPages;	 // panel containing the thumbnails for all pages
    JPanel activePage;   // panel containing the page being previewed
    FullPagePreview fullPage;
    JScrollPane scrollPage;
    JScrollPane previewScroller;
    JButton next, previous, start, end; // navigation buttons on the toolbar
    JButton print, close;               // ending operations on the toolbar
    PageNavigator pageID;               // displays current position

    /** builds the content of this dialog */
    private JPanel createContent() {
	JPanel content = new JPanel(new BorderLayout());

	// set content of panels

	allPages = new JPanel();
	previewScroller = new JScrollPane(allPages);
	previewScroller.setPreferredSize(new Dimension(160,400));
	content.add(previewScroller, BorderLayout.WEST);

	activePage = new JPanel(new BorderLayout());
	scrollPage = new JScrollPane(activePage);
	scrollPage.setPreferredSize(new Dimension(400,400));
	content.add(scrollPage);

	content.add(createToolbar(), BorderLayout.NORTH);

	return content;
    }

    /** builds the toolbar for the preview */
    private JPanel createToolbar() {
	JPanel toolbar = new JPanel(new BorderLayout());
	JPanel navigationGroup = new JPanel(new FlowLayout(FlowLayout.CENTER));
	// navigation buttons
	start = new JButton("<<");
	start.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    pageID.moveToFirst();
		}
	    });
	previous = new JButton("<");
	previous.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    pageID.decrementPage();	
		}
	    });
	next = new JButton(">");
	next.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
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
	navigationGroup.add(start);
	navigationGroup.add(previous);
	navigationGroup.add(pageID);
	navigationGroup.add(next);
	navigationGroup.add(end);

	// ending operations
	JPanel exitGroup = new JPanel(new FlowLayout(FlowLayout.LEFT));
	close = new JButton(GarverenGUIConstants.get("str_close"));
	close.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    setResult(CLOSED);
		}
	    });
	print = new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/printnodetable.gif")));
	print.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    setResult(PRINT);
		}
	    });
	exitGroup.add(close);
	exitGroup.add(print);

	toolbar.add(navigationGroup);
	// Exit buttons go on the left and navigation fills the centre.
	toolbar.add(exitGroup, BorderLayout.WEST);
	return toolbar;
    }

    /**
       Contains a text field to indicate and choose the current page.
       Provides methods to set the active page, and to navigate between pages.
    */
    private class PageNavigator extends JTextField {
	public PageNavigator() {
	    super(5);

	    addMouseListener(new MouseAdapter() {
		    /** should we select contents */
		    boolean justEntered = true;

		    public void mouseExited(MouseEvent e) {
			justEntered = true;
		    } 
		    public void mouseClicked(MouseEvent e) {
			// The first click after the pointer enters selects all the text, so typing replaces
			// it.
			if (justEntered) {
			    Caret c = getCaret();
			    c.setSelectionVisible(true);
			    c.setDot(0);
			    c.moveDot(getText().length());
			    justEntered = false;
			}
		    }
		});

	    addKeyListener(new KeyAdapter() {
		    public void keyPressed(KeyEvent e) {
			// Arrow keys check the page bounds here; the navigation methods themselves do not
			// check them.
			if (e.getKeyCode() == e.VK_UP &&
			    currentPage > 0) 
			    decrementPage();
			else if (e.getKeyCode() == e.VK_DOWN &&
				 currentPage < getPageCount()-1)
			    incrementPage();
			else if (e.getKeyChar() == '\n') {
			    /*
			      The user pressed return.
			      Parse the textfield, then move 
			      to indicated page
			    */
			    try {
				String s = getText().trim();
				// look for first space (allows content with
				// sensible beginning, not only numbers
				int i = s.indexOf(" ");
				// Keeps only the first word, so the displayed "3 of 7" parses as 3. Any parse
				// failure or out-of-range number falls through to the error below.
				if (i > 0) 
				    s = s.substring(0,s.indexOf(" "));
				
				int i2 = Integer.parseInt(s);
				if (i2 > 0 && i2 <= getPageCount()) {
				    // Typed numbers are 1-based and stored 0-based.
				    setActivePage(i2 - 1);
				    // Skips the error message for a valid page.
				    return;
				}
			    }
			    catch (Exception err) {}
			    
			    // not a page number, or not legal
			    new GarverenGUIError(GarverenGUIConstants.get("str_no_page_named_") + getText());
			}
		    }
		}
	    );

	    currentPage = 0;
	}

	/* --- Movement --- */

	private int currentPage;
	/* page is 0-based (internal numbering); when displaying
	   we increment with +1
	*/

	public void setActivePage(int nr) {
	    currentPage = nr;
	    update();
	}

	public void incrementPage() {
	    currentPage++;
	    update();
	}
	
	public void decrementPage() {
	    currentPage--;
	    update();
	}
	
	public void moveToFirst() {
	    currentPage = 0;
	    update();
	}
	
	public void moveToLast() {
	    currentPage = getPageCount()-1;
	    update();
	}
	
	/** Displays current page and also highlights it in the page selection area */
	public void update() {
	    // With no pages, all navigation is disabled and the thumbnail loop is skipped.
	    if (getPageCount() == 0) {
		setText("0 of 0");
		start.setEnabled(false);
		previous.setEnabled(false);
		next.setEnabled(false);
		end.setEnabled(false);
		return;
	    }
	    
	    // Shown 1-based: page 0 displays as "1 of n".
	    setText((currentPage + 1) + " of " + getPageCount());

	    // enable/disable navigation buttons
	    start.setEnabled(currentPage > 0);
	    previous.setEnabled(currentPage > 0);
	    // Button states are the only bounds check for incrementPage and moveToLast.
	    next.setEnabled(currentPage < getPageCount()-1);
	    end.setEnabled(currentPage < getPageCount()-1);
	    
	    // highlight active page
	    int i = 0;
	    Iterator<PagePreview> iter = previews.iterator();
	    while (iter.hasNext()) {
		PagePreview next = iter.next();
		if (i != currentPage) next.setSelected(false);
		else {			    
		    // scroll to view active page
		    JViewport vp = previewScroller.getViewport();
		    // Centres the thumbnail in the side scroller: y 380, height 191, viewport 400 gives
		    // 380 + (-209/2) = 276, and the result is never negative.
		    vp.setViewPosition(
				       new Point(0,
						 // center active page, but don't scroll out of view 
						 Math.max(0,
							  next.getY() + 
							  (next.getSize().height - vp.getExtentSize().height)
							  /2))
				       );
		    next.setSelected(true);
		    // Only one full page is shown at a time.
		    activePage.removeAll();
		    
		    fullPage = (FullPagePreview)next.getFullPage();
		    activePage.add(fullPage);
		    
		    // Each newly shown page starts at its top-left corner.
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

    /** Common properties for drawing the page */
    public static int margin = 11;


    /**
       A panel that will draw a preview of a page.
       <li> The image of the page -really the image allocated for it- is obtained
       as a parameter; it should be set to the correct dimension.
       <li> The object is also given the printable page object and page format,
       so that it can itself prepare a full-page print for navigation.
       <li> This object throws events to indicate that it was clicked (is selected)
    */
    private class PagePreview extends JPanel {
	/** The page image */
	Image image;
	/** The page visual dimension */
	double scaleFactor = 1d;
	/** Page dimension */
	int width;
	int height;
	/** Related printable page, page format and page number */
	GarverenPrintablePage page;
	int pageNumber;
	PageFormat format;

	/** Is selected for drawing and everything? */
	boolean selected = false;

	/** create a preview, with size scaleFactor corresponding to the image
	    passed as parameter.
	    The other parameters specify the printable object (in case of expanded preview),
	    page format and page number.
	*/
	public PagePreview(Image image, GarverenPrintablePage page, PageFormat format, int nr, Component parent) {
	    pageNumber = nr;
	    this.page = page;
	    this.format = format;
	    // fix the size
	    width = 120;
	    // Keeps the page aspect ratio at a fixed width of 120. The multiplication comes first to
	    // keep precision: 842*120/595 = 169 for a 595x842 image.
	    height = image.getHeight(this)*width/image.getWidth(this);

	    // Created through the parent, which is the open dialog while process runs, so it is
	    // displayable.
	    this.image = parent.createImage(getPageWidth(), 
					  getPageHeight());
	    
	    // draw the picture appropriately scaled
	    this.image.getGraphics().drawImage(image.getScaledInstance(getPageWidth(), getPageHeight(), Image.SCALE_SMOOTH), 
					       0,0,this);

	    setOpaque(true);
	    
	    addMouseListener(new MouseAdapter() {
		    public void mouseClicked(MouseEvent e) {
			selected = true;
			// The selectionListener forwards the click to pageID, which deselects the other
			// thumbnails and shows the full page.
			firePageSelected(pageNumber);
			invalidate();
		    }
		});
	}
	
	public Dimension getPreferredSize() {
	    // Thumbnail plus a margin on each side: 120*1 + 22 = 142 wide.
	    return new Dimension((int)Math.round((width)*scaleFactor + 2*margin), 
				 (int)Math.round((height)*scaleFactor + 2*margin));
	}

	/* --- Utility --- */

	public void setSelected(boolean b) {
	    // Unchanged state causes no relayout.
	    if (selected == b) return;
	    selected = b;
	    invalidate();
	}

	/**
	   Creates and returns a full size preview panel for this page.
	*/
	public JPanel getFullPage() {
	    return new FullPagePreview(page, format, pageNumber);
	}

	public int getPageWidth() {
	    return (int)Math.round(width*scaleFactor);
	}
	public int getPageHeight() {
	    return (int)Math.round(height*scaleFactor);
	}

	/* --- Drawing --- */
	    
	public void paintComponent(Graphics g) {
	    g.clearRect(0,0, getWidth(), getHeight());

	    // shadow
	    g.setColor(Color.gray);
	    // The shadow is offset by half a margin: (int)(16.5) = 16.
	    g.fillRect((int)(1.5*margin), (int)(1.5*margin),
		       getPageWidth(), getPageHeight());

	    // page
	    g.setColor(Color.black);
	    // The frame sits one pixel outside the image on every side.
	    g.drawRect(margin-1,margin-1, getPageWidth()+1,getPageHeight()+1);
	    
	    // image of page
	    g.drawImage(image, margin,margin,this);

	    // if selected, indicate appropriately
	    if (selected) {
		g.setColor(Color.red);
		// The selection frame encloses the page, the shadow and most of the margin.
		g.drawRect(1,1,
			   getPageWidth()+2*(margin-1),
			   getPageHeight()+2*(margin-1));
	    }
	}


	/* --- Event throwing --- */

	LinkedList<PageSelectedListener> listeners = new LinkedList<PageSelectedListener>();

	public void addPageSelectedListener(PageSelectedListener l) {
	    // A listener added twice is notified only once.
	    if (!listeners.contains(l))
		listeners.add(l);
	}
	
	public void removePageSelectedListener(PageSelectedListener l) {
	    listeners.remove(l);
	}
	
	protected void firePageSelected(int nr) {
	    Iterator<PageSelectedListener> i = listeners.iterator();
	    while (i.hasNext()) {
		PageSelectedListener next = i.next();
		next.pageSelected(nr);
	    }
	}
    }
    
    /**
       Constructs the full page from the printable object
       then draws it.
       <li> Presented inside a scroller
       <li> The preferred size of the panel is 2*margin + page dimension.
    */
    private class FullPagePreview extends JPanel {
	GarverenPrintablePage page;
	Image image;
	Dimension size = new Dimension(0,0);
	PageFormat format;
	int pageNumber;

	Dimension oldSize;

	/* --- Drag the page --- */

	Point dragPoint;
	Image cursorImage;
	Cursor dragCursor;

	public FullPagePreview(GarverenPrintablePage page, PageFormat format, int pageNumber) {
	    this.page = page;
	    this.format = format;
	    this.pageNumber = pageNumber;
	    
	    dragPoint = null;

	    // Page size in points, truncated, plus a margin on each side: 595x842 gives 617x864 with
	    // margin 11.
	    size = new Dimension((int)format.getWidth() + 2*margin,
				 (int)format.getHeight() + 2*margin);

	    // set cursors
	    cursorImage = GarverenGUIConstants.MOVE_CURSOR_IMAGE;
	    Point hotSpot = GarverenGUIConstants.SELECT_CURSOR_HOTSPOT;
	    dragCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, hotSpot, "MOVE Cursor");

	    addMouseListener(new MouseAdapter() {
		    public void mousePressed(MouseEvent e) {
			// we will drag this page
			e = SwingUtilities.convertMouseEvent(FullPagePreview.this, e, scrollPage);
			dragPoint = new Point(e.getX(), e.getY());
			setCursor(dragCursor);
		    }
		    public void mouseReleased(MouseEvent e) {
			dragPoint = null;
			setCursor(null);
		    }
		});
	    
	    addMouseMotionListener(new MouseMotionAdapter() {
		    public void mouseDragged(MouseEvent e) {
			// convert to event relative to scroller
			e = SwingUtilities.convertMouseEvent(FullPagePreview.this, e, scrollPage);
			// get scrolling info
			JViewport vp = scrollPage.getViewport();
			Point oldPoint = vp.getViewPosition();
			Point newPoint = (Point)oldPoint.clone();
			// set new pos
			newPoint.x -= e.getX() - dragPoint.x;
			newPoint.y -= e.getY() - dragPoint.y;
			// cut off anything outside valid scrolling area
			Dimension viewDim = vp.getExtentSize();
			Dimension contentDim = vp.getView().getSize();
			newPoint.x = Math.min(Math.max(0, newPoint.x), 
					      contentDim.width - viewDim.width);
			newPoint.y = Math.min(Math.max(0, newPoint.y), 
					      contentDim.height - viewDim.height);
			// add the offset from what moved outside
			if (newPoint.x != oldPoint.x) 
			    dragPoint.x = e.getX();
			if (newPoint.y != oldPoint.y) 
			    dragPoint.y = e.getY();
			// set the point
			vp.setViewPosition(newPoint);
		    }
		});
	}
	
	/* --- Utility --- */

	public Dimension getPreferredSize() {
	    return size;
	}
	
	public void paintComponent(Graphics g) {
	    // Rendered once, lazily, on the first paint. A new FullPagePreview is built on every page
	    // change, so each change renders the page again.
	    if (image == null) {
		// draw the page, and paper also
		image = createImage(size.width, size.height);
		Graphics gi = image.getGraphics();

		// paper
		gi.setColor(Color.white);
		gi.fillRect(0,0, size.width, size.height);
		// page
		gi.setColor(Color.black);
		gi.drawRect(margin,margin, size.width - 2*margin,size.height - 2*margin);
		
		// now draw inside bounds using same crossrefs as printing procedure
		page.reset();
		// This two-step sequence must match the one in process. A first print with an empty clip
		// draws nothing visible. For NodeTablePage the graphics is then shifted by the imageable
		// origin, plus 10 pixels vertically, before the real print, so the full page looks like
		// its thumbnail.
		if (page instanceof NodeTablePage) {
		    /* reduce number of clipping objects */
		    gi.setClip(0,0,0,0);
		    page.print(gi, format, pageNumber);
		    /* MAGIC: ignore clipping rectangle */
		    gi.translate(-(int)format.getImageableX(),
				 -((int)format.getImageableY() + 10));
		}
		else if (page instanceof NodeProbabilitiesPage) {
		    gi.setClip(0,0,0,0);
		    page.print(gi, format, pageNumber);
		}
		/* set the correct drawing area */
		gi.setClip(0, 0, size.width, size.height);
		
		page.print(gi, format, pageNumber);
	    }
	    g.drawImage(image, 0, 0, this);
	}
    }
    

    /* * * * * * * * * * * * * * *
     * Events 
     */

    private interface PageSelectedListener {
	public void pageSelected(int nr);
    }

    
    /* * * * * * * * * * *  
     * Creating the preview objects
     */

    private double scaleFactor = 0.2;
    boolean cancelled = false;

    static private final int PAGE_WIDTH = 120;

    /**
       Forces the creation of the preview panels.
    */
    private void createPreviews(GarverenPrintablePage printable, PageFormat page) {
	CancelDialog wait = new CancelDialog(this, 
					     GarverenGUIConstants.get("str_preparing_previews"), 
					     GarverenGUIConstants.get("str_preparing_previews_lb_please_wait_"),
					     this);
	wait.setSize(new Dimension(300,200));
	GarverenGUIUtils.centerComponent(this, wait);
	wait.begin();
	// Preparation was cancelled, so the dialog closes and getResult stays NO_RESULT.
	if (previews == null) 
	    dispose();

	((JPanel)getContentPane()).revalidate();
	repaint();
    }

    /**
       Signals the preparation of previews to stop.
    */
    public void cancel() {
	cancelled = true;
    }

    /**
       Prepare the previews:
       <li> read through the pages of the printable object
       <li> create needed image objects
       <li> let the PagePreview objects create other components
       To minimize occupied memory, the image for each page in the actual document
       is discarded once the page preview is made.
    */
    public void process() {
	LinkedList<PagePreview> list = new LinkedList<PagePreview>();
	
	int page_nr = 0;
	int result = Printable.PAGE_EXISTS;
	// we must create an image the size of the page

	Image image = new BufferedImage((int)this.page.getWidth(), (int)this.page.getHeight(),java.awt.image.BufferedImage.TYPE_INT_RGB);
	// The loop stops on the first page number for which print reports anything other than
	// PAGE_EXISTS, and cancel is checked once per page, so a cancel takes effect only after the
	// current page is finished.
	while (!cancelled && result == Printable.PAGE_EXISTS) {
	    Graphics g = image.getGraphics();
	    // Prepare for correct drawing to the page object
	    if (printable instanceof NodeTablePage) {	    
		// Same pre-pass as in FullPagePreview.paintComponent; change both together or thumbnails
		// and full pages will differ.
		g.setClip(0,0,0,0);
		printable.print(g,this.page,page_nr);
		g.translate(-(int)this.page.getImageableX(),-((int)this.page.getImageableY() + 10));
	    }
	    else if (printable instanceof NodeProbabilitiesPage) {
		g.setClip(0,0,0,0);
		printable.print(g,this.page,page_nr);
	    }
	    // clip to the whole page and clear it
	    g.setClip(0, 0, (int)this.page.getWidth(),(int)this.page.getHeight());
	    g.setColor(Color.white);
	    g.fillRect(0,0,(int)this.page.getWidth(),(int)this.page.getHeight());
	    g.setColor(Color.black);
	    // just write to the page image
	    result = printable.print(g,this.page,page_nr);
	    if (result == Printable.PAGE_EXISTS) {
		// create the new preview, bind its events
		PagePreview pagePreview = new PagePreview(image, printable, 
							  this.page, page_nr,
							  this);
		pagePreview.addPageSelectedListener(selectionListener);
		list.add(pagePreview);
	    }
	    page_nr++;
	}
	previews = list;
	// A null previews is the signal that preparation was cancelled; windowOpened and
	// createPreviews both test for it.
	if (cancelled) previews = null;
    }
	
}
