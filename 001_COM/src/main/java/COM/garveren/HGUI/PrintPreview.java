package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.text.Caret;

/**
 * Modal preview dialog with page thumbnails on the left and the selected page at full size on the
 * right. The caller reads the chosen action from getResult once the dialog has closed.
 */
public class PrintPreview extends JDialog implements CancellableProcess {

	/**
	 * Constructer for Print preview
	 * 
	 * @param parent
	 *            The parent dialog
	 * @param p
	 *            The PageFormat of the page to print
	 * @param printable
	 *            The GarverenPrintablePage object to print
	 */
	public PrintPreview(javax.swing.JDialog parent, PageFormat p, GarverenPrintablePage printable) {
		// The dialog is modal, so a caller's setVisible(true) blocks until setResult or another
		// close disposes it.
		super(parent, GarverenGUIConstants.get("str_preview"), true);
		this.printable = printable;
		page = p;
		setContentPane(createContent());
		// Thumbnail clicks are routed through the navigator, so highlighting, buttons and the full
		// page all change in one place.
		selectionListener = new PageSelectedListener() {
			public void pageSelected(int pageNumber) {
				pageID.setActivePage(pageNumber);
			}
		};
		previews = null;
		// Previews are built only once the window is open, because CancelDialog is parented to and
		// centred on this dialog.
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				createPreviews(printable, page);
				// A null list means generation was cancelled; createPreviews has already disposed
				// the dialog.
				if (previews == null)
					return;
				// One column with one row per page stacks the thumbnails vertically.
				allPages.setLayout(new java.awt.GridLayout(previews.size(), 1));
				Iterator iter = previews.iterator();
				while (iter.hasNext()) {
					allPages.add((PagePreview) iter.next());
				}
				// The first page is shown directly, which matches the navigator's starting
				// currentPage of 0.
				if (previews.size() > 0) {
					PagePreview firstpage = previews.getFirst();
					firstpage.setSelected(true);
					fullPage = (FullPagePreview) firstpage.getFullPage();
					activePage.add(fullPage);
				}
				// With zero pages this shows "0 of 0" and disables every navigation button.
				pageID.update();
			}
		});
	}

	/**
	 * Sets the result of the dialog interaction and closes the dialog
	 * 
	 * @param r
	 *            The result
	 */
	private void setResult(int r) {
		// The result is stored before dispose, so a caller blocked on the modal dialog reads the
		// final choice.
		result = r;
		dispose();
	}

	/**
	 * A method used to retrieve the result of a dialog interaction
	 * 
	 * @return The result
	 */
	public int getResult() {
		return result;
	}

	/**
	 * Get the number of pages to be printed
	 * 
	 * @return The number of pages to be printed
	 */
	public int getPageCount() {
		// Valid only once previews has been built, since it reads the list directly.
		return previews.size();
	}

	/**
	 * A method used to construct this component
	 */
	private JPanel createContent() {
		JPanel p = new JPanel(new BorderLayout());
		allPages = new JPanel();
		previewScroller = new javax.swing.JScrollPane(allPages);
		previewScroller.setPreferredSize(new Dimension(240, 400));
		p.add(previewScroller, BorderLayout.WEST);
		activePage = new JPanel(new BorderLayout());
		scrollPage = new javax.swing.JScrollPane(activePage);
		scrollPage.setPreferredSize(new Dimension(400, 400));
		p.add(scrollPage);
		p.add(createToolbar(), BorderLayout.NORTH);
		return p;
	}

	/**
	 * A method used to construct the toolbar for this component
	 */
	private JPanel createToolbar() {
		JPanel p = new JPanel(new BorderLayout());
		JPanel left = new JPanel(new FlowLayout(FlowLayout.CENTER));
		start = new JButton("<<");
		start.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				pageID.moveToFirst();
			}
		});
		previous = new JButton("<");
		previous.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				pageID.decrementPage();
			}
		});
		next = new JButton(">");
		next.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				pageID.incrementPage();
			}
		});
		end = new JButton(">>");
		end.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				pageID.moveToLast();
			}
		});
		pageID = new PageNavigator();
		left.add(start);
		left.add(previous);
		left.add(pageID);
		left.add(next);
		left.add(end);
		JPanel right = new JPanel(new FlowLayout(FlowLayout.LEFT));
		close = new JButton(GarverenGUIConstants.get("str_close"));
		close.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setResult(PrintPreview.CLOSED);
			}
		});
		print = new JButton(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.PRINT.getValue()));
		print.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setResult(PrintPreview.PRINT);
			}
		});
		right.add(close);
		right.add(print);
		p.add(left);
		// The close and print buttons sit at the west edge, and the navigation group fills the
		// centre.
		p.add(right, BorderLayout.WEST);
		return p;
	}

	/**
	 * Create and display the preview pages
	 * 
	 * @param printable
	 *            The GarverenPrintablePage to be printed
	 * @param page
	 *            The pageFormat of the page
	 */
	private void createPreviews(GarverenPrintablePage printable, PageFormat page) {
		// This object is passed as the CancellableProcess, so the dialog drives process() and
		// cancel() below.
		CancelDialog cd = new CancelDialog(this, GarverenGUIConstants.get("str_preparing_previews"), GarverenGUIConstants
			.get("str_preparing_previews_lb_please_wait_"), this);
		cd.setSize(new java.awt.Dimension(300, 200));
		GarverenGUIUtils.centerComponent(this, cd);
		cd.begin();
		// previews is still null if generation was cancelled, so the preview closes itself.
		if (previews == null) {
			dispose();
		}
		((JPanel) getContentPane()).revalidate();
		this.repaint();
	}

	/**
	 * The cancel method as required by the CancellableProcess interface
	 */
	public void cancel() {
		// The render loop checks this flag once per page, so the page being rendered is finished
		// first.
		cancelled = true;
	}

	/**
	 * The process method as required by the CancellableProcess interface. This generates the preview
	 */
	public void process() {
		// Every page is rendered into the one buffer; each PagePreview keeps its own scaled copy,
		// so reusing it is fine.
		LinkedList list = new LinkedList();
		int pageNumber = 0;
		boolean done = false;
		Image i = new java.awt.image.BufferedImage((int) page.getWidth(), (int) page.getHeight(),
			java.awt.image.BufferedImage.TYPE_INT_RGB);
		// The loop stops at the first page number for which print no longer returns PAGE_EXISTS,
		// or on cancel.
		while (!cancelled && done == false) {
			Graphics g = i.getGraphics();
			// Trying to determine what nodes to print is difficult. Here some guessing has to take place
			if (printable instanceof NodeTablePage) {
				// With an empty clip the page runs its print logic without visibly drawing
				// anything before the real pass below.
				g.setClip(0, 0, 0, 0);
				printable.print(g, page, pageNumber);
				// The origin moves by imageable X and by imageable Y + 10, as in the full page view;
				// for example, imageable Y 72 gives a shift of 82.
				g.translate(-(int) page.getImageableX(), -((int) page.getImageableY() + 10));
			} else if (printable instanceof NodeProbabilitiesPage) {
				g.setClip(0, 0, 0, 0);
				printable.print(g, page, pageNumber);
			}
			// The white fill clears whatever the previous page left in the shared buffer.
			g.setClip(0, 0, (int) page.getWidth(), (int) page.getHeight());
			g.setColor(java.awt.Color.white);
			g.fillRect(0, 0, (int) page.getWidth(), (int) page.getHeight());
			done = (printable.print(g, page, pageNumber) != Printable.PAGE_EXISTS);
			if (!done) {
				PagePreview p = new PagePreview(i, printable, page, pageNumber, this);
				p.addPageSelectedListener(selectionListener);
				list.add(p);
			}
			// Page numbers are zero-based, so a thumbnail's pageNumber equals its index in
			// previews.
			pageNumber++;
		}
		previews = list;
		// A partial list is dropped on cancel, which tells createPreviews to close the dialog.
		if (cancelled)
			previews = null;
	}

	/**
	 * Component used to identify and select the current page
	 */
	private class PageNavigator extends JTextField {

		/**
		 * Create a new PageNavigator component. This component must be updated with associated methods
		 */
		public PageNavigator() {
			super(5);
			addMouseListener(new MouseAdapter() {
				// The first click after the pointer enters selects the whole text, so typing
				// replaces it.
				boolean justEntered = true;

				public void mouseExited(MouseEvent e) {
					justEntered = true;
				}

				public void mouseClicked(MouseEvent e) {
					if (justEntered) {
						Caret caret = getCaret();
						caret.setSelectionVisible(true);
						caret.setDot(0);
						caret.moveDot(getText().length());
						justEntered = false;
					}
				}
			});
			addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					// The arrow keys check bounds here; the buttons rely on update disabling them
					// at the ends.
					if (e.getKeyCode() == KeyEvent.VK_UP && currentPage > 0) {
						decrementPage();
					} else if (e.getKeyCode() == KeyEvent.VK_DOWN && currentPage < getPageCount() - 1) {
						incrementPage();
					} else if (e.getKeyChar() == '\n') {
						try {
							String s = getText().trim();
							if (s.indexOf(" ") > 0)
								s = s.substring(0, s.indexOf(" "));
							int p = Integer.parseInt(s);
							if (p > 0 && p <= getPageCount()) {
								setActivePage(p - 1);
								return;
							}
						} catch (Exception ex) {
						}
						// Reached for unparsable or out-of-range input, and shows the full typed
						// text.
						new GarverenGUIError(GarverenGUIConstants.get("str_no_page_named_") + getText());
					}
				}
			});
			currentPage = 0;
		}

		/**
		 * Sets the currently active page
		 * 
		 * @param n
		 *            The currently active page
		 */
		public void setActivePage(int n) {
			// There is no range check; callers pass a thumbnail index or a value already checked.
			currentPage = n;
			update();
		}

		/**
		 * Proceeds to the next page
		 */
		public void incrementPage() {
			// Unbounded; reachable only while update has enabled the next button or the key check
			// passed.
			currentPage++;
			update();
		}

		/**
		 * Goes to the previous page
		 */
		public void decrementPage() {
			currentPage--;
			update();
		}

		/**
		 * Goes to the first page
		 */
		public void moveToFirst() {
			currentPage = 0;
			update();
		}

		/**
		 * Goes to the last page
		 */
		public void moveToLast() {
			// With zero pages this would give -1, but update disables the end button then.
			currentPage = getPageCount() - 1;
			update();
		}

		/**
		 * Update the display
		 */
		public void update() {
			if (getPageCount() == 0) {
				setText("0" + " of " + "0");
				start.setEnabled(false);
				previous.setEnabled(false);
				next.setEnabled(false);
				end.setEnabled(false);
				return;
			}
			setText((currentPage + 1) + " of " + getPageCount());
			start.setEnabled(currentPage > 0);
			previous.setEnabled(currentPage > 0);
			next.setEnabled(currentPage < getPageCount() - 1);
			end.setEnabled(currentPage < getPageCount() - 1);
			int i = 0;
			Iterator iter = previews.iterator();
			while (iter.hasNext()) {
				PagePreview p = (PagePreview) iter.next();
				if (i != currentPage) {
					p.setSelected(false);
				} else {
					JViewport viewport = previewScroller.getViewport();
					// Centres the selected thumbnail in the scroller, clamped at 0; for example, y
					// 600, height 305 and extent 400 give 553.
					viewport.setViewPosition(new Point(0, Math.max(0, p.getY() + (p.getSize().height - viewport.getExtentSize().height) / 2)));
					p.setSelected(true);
					// A fresh FullPagePreview is built for each selection, so the full page
					// renders again on its first paint.
					activePage.removeAll();
					fullPage = (FullPagePreview) p.getFullPage();
					activePage.add(fullPage);
					scrollPage.getViewport().setViewPosition(new Point(0, 0));
				}
				i++;
			}
			allPages.revalidate();
			allPages.repaint();
			activePage.revalidate();
			activePage.repaint();
		}

		private int currentPage;
		private int totalPages;

	}

	/**
	 * A component to display the preview image in a smaller size
	 */
	private class PagePreview extends JPanel {
		Image image;
		double scaleFactor = 1.0;
		int width;
		int height;
		GarverenPrintablePage page;
		int pageNumber;
		PageFormat format;
		boolean selected = false;
		LinkedList listeners = new LinkedList();

		/**
		 * Construct a PagePreview component
		 * 
		 * @param i
		 *            The image of the page
		 * @param page
		 *            The GarverenPrintablePage Instance
		 * @param form
		 *            The PageFormat of the page
		 * @param pageNum
		 *            The page number
		 * @param c
		 *            The component used to create the scaled image
		 */
		public PagePreview(Image i, GarverenPrintablePage page, PageFormat form, int pageNum, Component c) {
			pageNumber = pageNum;
			this.page = page;
			format = form;
			width = PAGE_WIDTH;
			// For a 595 x 842 page this gives 842 * 200 / 595 = 283.
			height = i.getHeight(this) * PAGE_WIDTH / i.getWidth(this);
			// The image is created through c because this panel is not yet displayable, and AWT
			// createImage needs a displayable component.
			image = c.createImage(getPageWidth(), getPageHeight());
			image.getGraphics().drawImage(i.getScaledInstance(getPageWidth(), getPageHeight(), Image.SCALE_SMOOTH), 0,
				0, this);
			setOpaque(true);
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// The listener's setActivePage then clears the other thumbnails through
					// update.
					selected = true;
					firePageSelected(pageNumber);
					invalidate();
				}
			});
		}

		/**
		 * Get the preferred size
		 */
		public Dimension getPreferredSize() {
			// margin is added on every side; a 200 px thumbnail becomes 222 px wide.
			return new Dimension((int) Math.round(width * scaleFactor + 2 * margin), (int) Math.round(height * scaleFactor + 2
				* margin));
		}

		/**
		 * Set whether this component is selected
		 * 
		 * @param b
		 *            True if selected
		 */
		public void setSelected(boolean b) {
			if (selected != b) {
				selected = b;
			} else {
				return;
			}
			invalidate();
		}

		/**
		 * Get a FullPagePreview component
		 */
		public JPanel getFullPage() {
			return new FullPagePreview(page, format, pageNumber);
		}

		/**
		 * Get the width of the image component
		 * 
		 * @return The width of the image component
		 */
		public int getPageWidth() {
			return (int) Math.round(width * scaleFactor);
		}

		/**
		 * Get the height of the image
		 * 
		 * @return The height of the image
		 */
		public int getPageHeight() {
			return (int) Math.round(height * scaleFactor);
		}

		/**
		 * Component paint method
		 */
		public void paintComponent(Graphics g) {
			g.clearRect(0, 0, getWidth(), getHeight());
			g.setColor(java.awt.Color.gray);
			// The gray shadow is offset by half a margin, so with margin 11 it shows 5 px below
			// and right of the image.
			g.fillRect((int) (1.5 * margin), (int) (1.5 * margin), getPageWidth(), getPageHeight());
			g.setColor(java.awt.Color.black);
			g.drawRect(margin - 1, margin - 1, getPageWidth() + 1, getPageHeight() + 1);
			g.drawImage(image, margin, margin, this);
			if (selected) {
				g.setColor(java.awt.Color.red);
				// The red selection frame runs from 1 px in to the component's far edge, enclosing
				// the margin.
				g.drawRect(1, 1, getPageWidth() + 2 * (margin - 1), getPageHeight() + 2 * (margin - 1));
			}
		}

		/**
		 * Add a PageSelectedListener to the listener list
		 * 
		 * @param l
		 *            The PageSelectedListener to add
		 */
		public void addPageSelectedListener(PageSelectedListener l) {
			// Adding the same listener twice has no effect.
			if (!listeners.contains(l)) {
				listeners.add(l);
			}
		}

		/**
		 * Remove a PageSelectedListener
		 * 
		 * @param l
		 *            The PageSelectedListener to remove
		 */
		public void removePageSelectedListener(PageSelectedListener l) {
			listeners.remove(l);
		}

		/**
		 * Fire PageSelectedEvents
		 */
		protected void firePageSelected(int index) {
			Iterator iter = listeners.iterator();
			while (iter.hasNext()) {
				((PageSelectedListener) iter.next()).pageSelected(index);
			}
		}
	}

	/**
	 * An interface for listening to PageSelectedEvents
	 */
	private interface PageSelectedListener {
		public void pageSelected(int pageNumber);
	}

	/**
	 * A component to display the preview image in a larger size
	 */
	private class FullPagePreview extends JPanel {
		GarverenPrintablePage page;
		Image image;
		Dimension size = new Dimension(0, 0);
		PageFormat format;
		int pageNumber;

		Dimension oldSize;

		Point dragPoint;
		Image cursorImage;
		Cursor dragCursor;

		/**
		 * Constructs a new FullPagePreview object
		 * 
		 * @param page
		 *            The GarverenPrintablePage instance
		 * @param form
		 *            The PageFormat of the page
		 * @param pageNum
		 *            The page number
		 */
		public FullPagePreview(GarverenPrintablePage page, PageFormat form, int pageNum) {
			this.page = page;
			format = form;
			pageNumber = pageNum;
			dragPoint = null;
			// The page size in points plus margin on each side.
			size = new Dimension(2 * margin + (int) form.getWidth(), 2 * margin + (int) form.getHeight());
			cursorImage = GarverenGUIConstants.MOVE_CURSOR_IMAGE;
			Point hotSpot = GarverenGUIConstants.SELECT_CURSOR_HOTSPOT;
			Toolkit kit = Toolkit.getDefaultToolkit();
			dragCursor = kit.createCustomCursor(cursorImage, hotSpot, "MOVE Cursor");
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// Scroll pane coordinates stay fixed while the view moves, so drag deltas stay
					// consistent.
					MouseEvent f = SwingUtilities.convertMouseEvent(FullPagePreview.this, e, scrollPage);
					dragPoint = new Point(f.getX(), f.getY());
					setCursor(dragCursor);
				}

				public void mouseReleased(MouseEvent e) {
					dragPoint = null;
					setCursor(null);
				}
			});
			addMouseMotionListener(new MouseMotionAdapter() {
				public void mouseDragged(MouseEvent e) {
					MouseEvent f = SwingUtilities.convertMouseEvent(FullPagePreview.this, e, scrollPage);
					javax.swing.JViewport portal = scrollPage.getViewport();
					Point p = portal.getViewPosition();
					Point pOld = (Point) p.clone();
					// The view moves opposite to the pointer, like dragging paper.
					p.x = p.x - (f.getX() - dragPoint.x);
					p.y = p.y - (f.getY() - dragPoint.y);
					Dimension viewSize = portal.getExtentSize();
					Dimension paneSize = portal.getView().getSize();
					// Clamped so the viewport never scrolls past the view's edges.
					p.x = Math.min(Math.max(0, p.x), paneSize.width - viewSize.width);
					p.y = Math.min(Math.max(0, p.y), paneSize.height - viewSize.height);
					// The anchor only moves on axes that actually scrolled, so at an edge the
					// pointer must come back past it first.
					if (p.x != pOld.x)
						dragPoint.x = f.getX();
					if (p.y != pOld.y)
						dragPoint.y = f.getY();
					portal.setViewPosition(p);
				}
			});
		}

		/**
		 * Gets the preferred size of this component
		 */
		public Dimension getPreferredSize() {
			return size;
		}

		/**
		 * Paint this component
		 */
		public void paintComponent(Graphics g) {
			// Rendered once on first paint, when the panel is displayable, and cached afterwards.
			if (image == null) {
				image = createImage(size.width, size.height);
				Graphics gr = image.getGraphics();
				gr.setColor(java.awt.Color.white);
				gr.fillRect(0, 0, size.width, size.height);
				gr.setColor(java.awt.Color.black);
				gr.drawRect(margin, margin, size.width - 2 * margin, size.height - 2 * margin);
				page.reset();
				// Trying to determine what nodes to print is difficult. Here some guessing has to take place
				if (page instanceof NodeTablePage) {
					gr.setClip(0, 0, 0, 0);
					page.print(gr, format, pageNumber);
					// The shift here is imageable Y + 10; with imageable Y 72 that is 82.
					gr.translate(-(int) format.getImageableX(), -((int) format.getImageableY() + 10));
				} else if (page instanceof NodeProbabilitiesPage) {
					gr.setClip(0, 0, 0, 0);
					page.print(gr, format, pageNumber);
				}
				gr.setClip(0, 0, size.width, size.height);
				page.print(gr, format, pageNumber);
			}
			g.drawImage(image, 0, 0, this);
		}

	}

	GarverenPrintablePage printable;
	PageFormat page;
	LinkedList<PagePreview> previews;
	PageSelectedListener selectionListener;
	/**
	 * getResult returns NO_RESULT when the dialog is closed other than through close or print.
	 */
	public static final int NO_RESULT = -1;
	public static final int CLOSED = 0;
	public static final int PRINT = 1;

	private int result = NO_RESULT;

	JPanel allPages;
	JPanel activePage;
	FullPagePreview fullPage;
	javax.swing.JScrollPane scrollPage;
	javax.swing.JScrollPane previewScroller;
	JButton next;
	JButton previous;
	JButton start;
	JButton end;
	JButton print;
	JButton close;

	PrintPreview.PageNavigator pageID;
	private double scaleFactor = 0.2;
	boolean cancelled = false;

	/**
	 * Thumbnail width in pixels.
	 */
	private static final int PAGE_WIDTH = 200;
	public static int margin = 11;
}
