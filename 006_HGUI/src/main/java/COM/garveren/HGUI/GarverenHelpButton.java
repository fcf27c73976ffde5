/*
 * A toolbar help button that, while held down, turns the main frame's glass pane into a search
 * layer and opens the help page for the component under the pointer when released. Pressing saves
 * the frame's glass pane and installs a HelpFinderPanel. While dragging, that panel draws a help
 * symbol at the pointer, outlines any component registered with Garveren.helpManager, and opens
 * menus the pointer passes over. Releasing builds a file URL from the html help directory and
 * shows it in a non-modal dialog with back/forward history, then puts the old glass pane back.
 * Pages are read through SortingStream, which removes two fixed markup snippets from the bytes
 * before the editor pane parses them.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/** The help button in the toolbar.
    <br><br>Dragging the button over a component and releasing it
    displays the html-help-file registered for that component.
 */
public class GarverenHelpButton extends JButton {
    /**
     * Glass pane used during a search; it is built once and reused for every press.
     */
    private HelpFinderPanel helpFrame;
    /**
     * The frame's own glass pane, saved on press so that every exit path of mouseReleased can put
     * it back.
     */
    private Component oldGlass;
    private JDialog htmlViewer;
    private JEditorPane htmlDisplay;
    /**
     * Pages shown in the viewer, oldest first; historyIndex points at the page on display and is
     * -1 while the list is empty.
     */
    private LinkedList<URL> history;

    public GarverenHelpButton(GarverenGUIFrame frame) {
        super(new ImageIcon(ClassLoader.getSystemResource("icons/help.gif")));
        helpFrame = new HelpFinderPanel();
        // The viewer dialog is built once here and only hidden or disposed later, so its history
        // and buttons outlive a single help lookup.
        htmlViewer = createHtmlViewer(frame);
        history = new LinkedList<URL>();
    }

    /**
     * Their enabled state is recomputed from historyIndex after every history change; the close
     * listener also refers to them.
     */
    JButton forward;
    JButton back;
    private JDialog createHtmlViewer(GarverenGUIFrame frame) {
        JDialog viewer = new JDialog(frame, GarverenGUIConstants.get("HELP_BUTTON_LABEL"), false);
        JPanel content = new JPanel(new BorderLayout());
        // Overriding getStream sends every page that setPage loads, including link targets,
        // through SortingStream.
        htmlDisplay = new JEditorPane() {
	    protected InputStream getStream(URL page) throws IOException {
		return new SortingStream(super.getStream(page));
	    }
	};
        htmlDisplay.setEditable(false);
        htmlDisplay.addHyperlinkListener(new LinkListener());
	htmlDisplay.setMargin(new Insets(0,10,0,10));
	htmlDisplay.setBackground(new Color(255,255,204));

	JScrollPane scroller = new JScrollPane(htmlDisplay);
        scroller.setPreferredSize(new Dimension(500,400));



        JButton close = new JButton(GarverenGUIConstants.get("str_close"));
        close.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent evt) {
                // Closing ends the browsing session, so the history is emptied and both navigation
                // buttons are disabled to match.
                htmlViewer.dispose();  
                history.clear();
                historyIndex = -1;
                back.setEnabled(false);
                forward.setEnabled(false);
            }
        });
        JPanel southCenter = new JPanel(new BorderLayout());
        JPanel flowpanelCenter = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        flowpanelCenter.add(close);
        southCenter.add(flowpanelCenter, "East");

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        back = new JButton(GarverenGUIConstants.get("str_back"));
        back.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent evt) {
                try {
                    // historyBack has already moved the index and updated the buttons; if setPage
                    // then fails, that index change stays in place.
                    URL page = historyBack();
                    htmlDisplay.setPage(page);
                } catch (Exception exc) {
                    /* ??? should we delete this one from the history? */
                    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_display_prev_page_lb")+exc.getMessage());
                }
            }
        });
        back.setEnabled(false);
        forward = new JButton(GarverenGUIConstants.get("str_forward"));
        forward.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent evt) {
                try {
                    URL page = historyForward();
                    htmlDisplay.setPage(page);
                } catch (Exception exc) {
                    /* ??? should we delete this one from the history? */
                    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_display_next_page_lb")+exc.getMessage());
                }
            }
        });
        forward.setEnabled(false);
        panel.add(back);
        panel.add(forward);
        southCenter.add(panel, "West");
        content.add(scroller);
        content.add(southCenter, "South");

        viewer.setContentPane(content);
        viewer.pack();
        return viewer;
    }

    /**
     * True between the first event carrying the button-1 mask and the first event without it, so
     * repeated pressed events start only one search.
     */
    boolean pressed = false;
    /**
     * The event never reaches super, so the JButton's own press handling does not run. A release
     * event no longer carries BUTTON1_DOWN_MASK, which is how the else branch detects the end of a
     * drag.
     */
    public void processMouseEvent(MouseEvent e) {
	if ((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK)
	    == InputEvent.BUTTON1_DOWN_MASK) {
	    if (!pressed) {
		mousePressed(e);
	    }
	    pressed = true;
	} else {
	    if (pressed) {
		mouseReleased(e);
	    }
	    pressed = false;
	}
	e.consume();
    }

    /**
     * Drag events keep arriving here after a press even when the pointer is outside the button.
     * Their coordinates stay relative to the button, which is why HelpFinderPanel converts from
     * GarverenHelpButton.this.
     */
    public void processMouseMotionEvent(MouseEvent e) {
	if (pressed) {
	    mouseDragged(e);
	}
	e.consume();
    }
    private void mousePressed(MouseEvent e) {
        // The glass pane must be saved before helpFrame replaces it; showing helpFrame also swaps
        // in its RepaintManager.
        oldGlass = Garveren.mainFrame.getGlassPane();
        Garveren.mainFrame.setGlassPane(helpFrame);
        helpFrame.setPosition(e.getX(), e.getY());
        helpFrame.setVisible(true);
    }
    public void mouseReleased(MouseEvent e) {
        // Looks up the component under the release point, not the one last outlined by
        // setPosition.
        String helpFile = helpFrame.getHelpFile(e.getX(), e.getY());
        if (helpFile != null) {
            try {
                String hh = GarverenGUIUtils.getHtmlHelpDir();
                if (hh == null || hh.length()==0) {
		    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_display_help_huginhome_not_set")); 
                    helpFrame.setVisible(false);
                    Garveren.mainFrame.setGlassPane(oldGlass);
                    return;
                } else {
                    helpFile = "file://localhost/" + hh + helpFile;
		    // make it uniform for URL's
		    helpFile = helpFile.replace('\\','/');
                    URL page = new URL(helpFile);
                    htmlDisplay.setPage(page);
                    // A hidden viewer means a new session, so the old history is dropped and the
                    // dialog is placed beside the main frame.
                    if (!htmlViewer.isVisible()) {
                        history.clear();
                        historyIndex = -1;
                        GarverenGUIUtils.placeNextTo(Garveren.mainFrame, htmlViewer);
                    }
                    // The page is added to the history only when the pane reports the requested
                    // URL as its page.
                    if (htmlDisplay.getPage().equals(page)) 
                        historyAdd(page);
                    htmlViewer.setVisible(true);
                }
            } catch (Exception exc) {
                new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_display_help_page_") + helpFile + "\n" + exc.getMessage());
            }
        }
        // Reached after a success, a failure caught above, or a null help file; the early return
        // above repeats these two steps itself.
        helpFrame.setVisible(false);
        Garveren.mainFrame.setGlassPane(oldGlass);
	e.consume();
    }

    public void mouseDragged(MouseEvent e) {
        helpFrame.setPosition(e.getX(), e.getY());
	e.consume();
    }
    private class LinkListener implements HyperlinkListener {  
        public void hyperlinkUpdate(HyperlinkEvent e) {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    htmlDisplay.setPage(e.getURL());
                    // As in mouseReleased, the history is only extended when the pane actually
                    // reports the link target as its page.
                    if (htmlDisplay.getPage().equals(e.getURL()))
                        historyAdd(e.getURL());
                } catch (Exception exc) {
                    /* ??? should we delete this one from the history? */
                    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_display_help_page_") + e.getURL() + "\n" + exc.getMessage());
                }
            }
        }
    }
    private int historyIndex = -1;
    /**
     * Re-adding the page on display changes nothing. Otherwise, entries after the index are cut
     * before appending, so with [A,B,C] at index 0, adding D gives [A,D] at index 1.
     */
    private void historyAdd(URL url) {
        if (history.size() > 0 && url.equals(history.get(historyIndex)))
            return; // don't store the same page multiple times.
        if (history.size() > 0 && historyIndex >= 0 && historyIndex < history.size()) {
            while (history.size() > historyIndex+1) // delete the part forward.
                history.remove(history.size()-1);
        }
        history.add(url);
        historyIndex++;
        back.setEnabled(historyCanGoBack());
        forward.setEnabled(historyCanGoForward());
    }

    /**
     * At index 0 the index stays put, and the current page is returned and reloaded.
     */
    private URL historyBack() {
        if (historyIndex > 0)
            historyIndex--;
        back.setEnabled(historyCanGoBack());
        forward.setEnabled(historyCanGoForward());
        return history.get(historyIndex);
    }

    private boolean historyCanGoBack() {
        return (historyIndex > 0 && history.size() >0);
    }

    /**
     * At the last entry the index stays put, and the current page is returned again.
     */
    private URL historyForward() {
        if (historyIndex < history.size()-1)
            historyIndex++;
        back.setEnabled(historyCanGoBack());
        forward.setEnabled(historyCanGoForward());
        return history.get(historyIndex);
    }

    private boolean historyCanGoForward() {
        return (historyIndex < history.size()-1);
    }

    /**
     * Glass-pane layer for the search; coordinates in cursorPoint, size and marking are panel or
     * layered-pane coordinates, never button coordinates.
     */
    private class HelpFinderPanel extends JPanel {
        /**
         * Union of the areas that the next repaint must cover: the old and new symbol positions,
         * plus any outline that appeared or vanished.
         */
        private Rectangle dirty;
        /**
         * Bounds of the help symbol; its width and height come from the image and its location
         * follows the pointer.
         */
        private Rectangle size;
        /**
         * Outline of the registered component under the pointer in layered-pane coordinates, or
         * null; oldMarking holds the previous outline so it can be erased.
         */
        private Rectangle marking;
        private Rectangle oldMarking;
        int width; 
        int height;
        private Image img;
        private Image activeImg;
	private Image symbol;
	private Point cursorPoint;
	RepaintManager repainter;
        RepaintManager oldRepainter;
        private LinkedList<Component> menuStack;
        Color markingColor;
        String helpFile;

        public HelpFinderPanel() {
            // Must set opaque false on the component in order to avoid painting the background.
            setOpaque(false);
            symbol = new ImageIcon(ClassLoader.getSystemResource("icons/helpIcon.png")).getImage();

	    width = symbol.getWidth(this);
	    height = symbol.getHeight(this);
	    size = new Rectangle(0,0, width, height);

	    // gets a RepaintManager that DOESN'T clip the region to be painted

            repainter = new RepaintManager() {
                    public void addDirtyRegion(JComponent c, int x, int y, int width, int height) {
                        if (c instanceof HelpFinderPanel) {
                            super.addDirtyRegion(c, (int) dirty.getX(), (int) dirty.getY(), (int) dirty.getWidth(), (int) dirty.getHeight());
                        } else {
                            super.addDirtyRegion(c, x, y, width, height);
                        }
                    }
                };
            menuStack = new LinkedList<Component>();
            // The outline colour follows the look and feel's menu-item selection colour.
            markingColor = UIManager.getDefaults().getColor("MenuItem.selectionBackground");
            oldMarking = null;
        }

        /* Installs the own RepaintManager when shown; when hidden, restores the
           previous one and hides the menus opened while searching.
         */
        public void setVisible(boolean visibility) {
            if (visibility) {
                oldRepainter = RepaintManager.currentManager(Garveren.mainFrame);
                RepaintManager.setCurrentManager(repainter);
            } else {
                if (oldRepainter != null)
                    RepaintManager.setCurrentManager(oldRepainter);
                // Walking from the end hides the most recently opened popups first, which are the
                // innermost submenus.
                ListIterator<Component> it = menuStack.listIterator(menuStack.size());
                while (it.hasPrevious()) {
                    it.previous().setVisible(false);
                    it.remove();
                }
            }
            super.setVisible(visibility);
        }

        /** Returns the name of the help-file for the active component on this position.
         */
        public String getHelpFile(int x, int y) {
	    // The release point arrives in button coordinates and is converted into this panel before
	    // the component search.
	    cursorPoint = SwingUtilities.convertPoint(GarverenHelpButton.this, x, y, this);
            Component c = getActiveComponent(cursorPoint, Garveren.mainFrame.getLayeredPane());
            return Garveren.helpManager.getHelpFile(c);
        }

        /** Moves the help symbol to the given position, updates the marking of the
            active component and repaints.
         */
        public void setPosition(int x, int y) {
	    cursorPoint = SwingUtilities.convertPoint(GarverenHelpButton.this, x, y, this);
	    
	    // center at pointer
	    size.setLocation((int)(cursorPoint.getX()-width/2),(int)(cursorPoint.getY()-height/2));
            // On the first move dirty starts as the symbol rectangle; later it grows, because
            // paintComponent leaves the previous symbol position in it.
            if (dirty == null) {
                dirty = (Rectangle) size.clone();
            } else {
                dirty.add(size);
            }

            oldMarking = marking;
            marking = handleActiveComponent(cursorPoint);
            // When the outline changes, both the new and the old rectangles are added, so the old
            // frame is painted over and the new one drawn.
            if ((marking == null && oldMarking != null) || (marking != null && !marking.equals(oldMarking))) {
                if (marking != null)
                    dirty.add(marking);
                if (oldMarking != null)
                    dirty.add(oldMarking);
            }

            repaint();
        }

        /** Always reports a size of 20x20.
         */
        public Dimension getSize() {
	    return new Dimension(20, 20);
        }

        public void paint(Graphics g) {
	    super.paint(g);
        }

	/** Paints the marking of the active component and the help symbol at the
	    position given by the field 'size'.
	 */
        public void paintComponent(Graphics g) {
	    Point tmp = cursorPoint;
	    SwingUtilities.convertPoint(this, tmp, Garveren.mainFrame.getLayeredPane());
            if (marking != null) {
                g.setColor(markingColor);
                // The three nested rectangles, inset by 1, 2 and 3 pixels, make a frame 3 pixels
                // thick inside the component's edge.
                g.drawRect((int) marking.getX()+1, (int) marking.getY()+1, (int) marking.getWidth()-2, (int) marking.getHeight()-2);
                g.drawRect((int) marking.getX()+2, (int) marking.getY()+2, (int) marking.getWidth()-4, (int) marking.getHeight()-4);
                g.drawRect((int) marking.getX()+3, (int) marking.getY()+3, (int) marking.getWidth()-6, (int) marking.getHeight()-6);
            }
	    g.drawImage(symbol, (int)size.getX(), (int)size.getY(), this);
            // clear dirty -- repaint can be called after this to add
            // addtional dirty regions
            dirty = (Rectangle)size.clone();
            if ((marking == null && oldMarking != null) || (marking != null && !marking.equals(oldMarking))) {
                if (marking != null)
                    dirty.add(marking);
                oldMarking = marking;
            }
        }

        /**
         * Works out the outline for the component under p and, as a side effect, keeps menuStack
         * in step with the pointer. For a registered component shown in a JViewport, only the
         * visible extent is outlined, not its full and possibly larger bounds.
         */
        private Rectangle handleActiveComponent(Point p) {
            Component c = getActiveComponent(p, Garveren.mainFrame.getLayeredPane());
            int index = -1;
            Component comp = c;
            Rectangle ret = null;
            if (Garveren.helpManager.isObjectRegistered(c)) {
                if (c.getParent () instanceof JViewport) {
                    JViewport viewport = (JViewport) c.getParent();
                    Dimension d = viewport.getExtentSize();
                    ret = SwingUtilities.convertRectangle(viewport, new Rectangle(0,0,(int) d.getWidth(), (int) d.getHeight()), Garveren.mainFrame.getLayeredPane());
                } else {
                    ret = SwingUtilities.convertRectangle(c.getParent(), c.getBounds(), Garveren.mainFrame.getLayeredPane());
                }
            }
            // Finds the nearest popup already opened that contains the component; index stays -1
            // when the pointer is outside all of them.
            while (menuStack.size() > 0 && index < 0 && comp != null) {
                index = menuStack.indexOf(comp);
                if (index <0)
                    comp = comp.getParent();
            }
            // A JMenu whose popup is the last one opened keeps that popup, so resting on the menu
            // does not close and reopen it.
            if (c instanceof JMenu && menuStack.size() > 0 && ((JMenu) c).getPopupMenu().equals(menuStack.getLast()))
                index++;
            // Closes every popup opened after the one holding the pointer; with [File popup,
            // submenu popup] and the pointer on a File item, index is 0 and only the submenu
            // closes.
            for (int i=menuStack.size()-1; i>index; i--) 
                menuStack.remove(i).setVisible(false);
            // The popup is shown even for a disabled menu by enabling it for the call and then
            // restoring the old state.
            if (c instanceof JMenu) {
                if (!((JMenu) c).isPopupMenuVisible()) {
                    // If the menu is disabled, then it won't show.
                    boolean isEnabled = ((JMenu) c).isEnabled();
                    ((JMenu) c).setEnabled(true);
                    ((JMenu) c).setPopupMenuVisible(true);
                    if (!isEnabled)
                        ((JMenu) c).setEnabled(false);
                    menuStack.add(((JMenu) c).getPopupMenu());
                }
            }
            return ret;
        }
        private Component getActiveComponent(Point p, Component parent) {
            // getComponentAt returns parent itself when no child holds the point, which ends the
            // descent at the deepest component.
            Component c = parent.getComponentAt(p);
            if (c == null || c == parent) {
                return parent;
            } else { 
                if (c instanceof FinalHelpComponent)
                    return c;
                // Searching into the layered pane instead of the root pane keeps the search away
                // from the glass pane, which during a search is this panel.
                if (c instanceof JRootPane)
                    c = ((JRootPane) c).getLayeredPane();
                // The point is converted at each level because getComponentAt expects coordinates
                // of the component it is called on.
                Point nextPoint = SwingUtilities.convertPoint(parent, p, c);
                return getActiveComponent(nextPoint, c);
            }
        }
    }

    /** The search for the active component stops at components implementing
	this interface instead of descending further into their children.
    */
    public static interface FinalHelpComponent {};
    
    /**
     * Buffered stream that strips each string in matches from the page bytes. The filtering
     * happens only in read(byte[], int, int); available, close, mark, reset and skip act on the
     * wrapped stream directly.
     */
    private class SortingStream extends BufferedInputStream { 
	private InputStream stream;
	public SortingStream(InputStream stream) {
	    super(stream);
	    this.stream = stream;
	}
	public int available() throws IOException {
	    return stream.available();
	}
	public void close() throws IOException {
	    stream.close();
	}
	public void mark(int readLimit) {
	    stream.mark(readLimit);
	}
	public boolean markSupported() {
	    return stream.markSupported();
	}
	public int read() throws IOException {
	    return super.read();
	}
	public int read(byte[] b) {
	    return 0;
	}
	private byte[][] matches = new byte[][]{
	    "<link rel=stylesheet href=\"pane.css\" type=\"text/css\">".getBytes(),
	    "<a href=\"javascript:history.go(-1)\">back</a>".getBytes()
	};
	public int read(byte[] b, int off, int len) throws IOException {
	    // Each pattern is removed from the bytes just read in turn, and n shrinks by the length
	    // removed; end of stream (-1) stays -1.
	    int n = super.read(b, off, len);
	    int diff=0;
	    for (int i=0; i<matches.length; i++) {
		diff = removeFromResult(off, n, b, matches[i]);
		n = (n == -1)? -1 : n - diff;
	    }
	    return n;
	}
	/**
	 * Removes only the first whole occurrence of match lying inside b[off, off+n) and returns its
	 * length, or 0. After a full match, each later byte is shifted back by match.length: for match
	 * "ab" and bytes "xaby", the y is copied over the a, and 2 is returned, leaving "xy".
	 */
	private int removeFromResult(int off, int n, byte[] b, byte[] match) {
	    int i=off, point1 = 0;
	    for (; i<off+n; i++) {
		if (point1 >= match.length) 
		    b[i-match.length] = b[i];
		// Adding 32 lets an ASCII upper-case letter in the page match the lower-case letter in the
		// pattern. On a mismatch, matching restarts at 1 if the byte could begin the pattern.
		if (point1 < match.length && (b[i] == match[point1] || b[i]+32 == match[point1])){
		    point1++;
		} else if (point1 < match.length) {
		    point1 = (b[i] == match[0] || b[i]+32 == match[0]) ? 1 : 0;
		}
	    }
	    return (point1 >= match.length) ? match.length : 0;
	}
	public void reset() throws IOException {
	    stream.reset();
	}
	public long skip(long n) throws IOException {
	    return stream.skip(n);
	}
    }
}
