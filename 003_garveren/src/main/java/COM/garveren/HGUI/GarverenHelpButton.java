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

/**
 * Button for displaying context dependent help
 *
 * @see Garveren
 */
public class GarverenHelpButton
   extends JButton
{

    /** glass pane used while searching for the component to get help on */
    private HelpFinderPanel helpFrame;

    /** glass pane that was installed before the help search */
    private Component oldGlass;

    /** html viewer */
    private JDialog htmlViewer;

    /** handles the html content */
    private JEditorPane htmlDisplay;

    /** history for html viewer */
    private LinkedList<URL> history;

    /** html forward button */
    JButton forward;

    /** html back button */
    JButton back;

    /** create a new help button */
    public GarverenHelpButton(GarverenGUIFrame parent)
    {
        super(new ImageIcon(ClassLoader.getSystemResource("icons/help.gif")));
        helpFrame = new HelpFinderPanel();
        htmlViewer = createHtmlViewer(parent);
        history = new LinkedList<>();
    }

    /** create and add items to the html viewer dialog */
    private JDialog createHtmlViewer(GarverenGUIFrame parent)
    {
        // create html viewer panel
        JDialog aFrame = new JDialog(parent, GarverenGUIConstants.get("HELP_BUTTON_LABEL"), true);
        JPanel framePanel = new JPanel(new java.awt.BorderLayout());

        // create the panel to display the html 
        htmlDisplay = new JEditorPane()
        {
            protected InputStream  getStream (URL url)
               throws IOException
            {
               // Every page loaded through setPage, including followed links, passes through
               // SortingStream, so the patterns in matches are removed before parsing.
               return new SortingStream (super.getStream (url));
            }
        };
        htmlDisplay.setEditable(false);
        htmlDisplay.addHyperlinkListener(new LinkListener());
        htmlDisplay.setMargin(new Insets(0, 10, 0, 10));
        htmlDisplay.setBackground(new java.awt.Color(255, 255, 204));

        // put the panel in a scroller
        JScrollPane scrollPane = new JScrollPane(htmlDisplay);
        scrollPane.setPreferredSize(new Dimension(500, 400));

        // create a close button for the viewer
        JButton closeViewer = new JButton(GarverenGUIConstants.get("str_close"));
        closeViewer.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                // Disposing the modal dialog returns control to showHelp. history and historyIndex
                // are reset together because historyAdd relies on historyIndex being a valid index
                // whenever the list is not empty.
                htmlViewer.dispose();
                // clear and reset history
                history.clear();
                historyIndex = -1;
                back.setEnabled(false);
                forward.setEnabled(false);
            }
        });
        // place the close button in a panel and align
        //   all the components in it
        JPanel buttonPanel = new JPanel(new BorderLayout());
        JPanel closePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        closePanel.add(closeViewer);

        // create navigation 
        buttonPanel.add(closePanel, java.awt.BorderLayout.EAST);
        JPanel backFwdPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        back = new JButton(GarverenGUIConstants.get("str_back"));
        back.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    URL url = historyBack();
                    htmlDisplay.setPage(url);
                }
                catch (Exception ee)
                {
                    new GarverenGUIError(
                       GarverenGUIConstants.get("str_unable_to_display_prev_page_lb")
                       + ee.getMessage());
                }
            }
        });
        back.setEnabled(false);
        forward = new JButton(GarverenGUIConstants.get("str_forward"));
        forward.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    URL url = historyForward();
                    htmlDisplay.setPage(url);
                }
                catch (Exception ee)
                {
                    new GarverenGUIError(
                       GarverenGUIConstants.get("str_unable_to_display_next_page_lb")
                       + ee.getMessage());
                }
            }
        });
        forward.setEnabled(false);
        backFwdPanel.add(back);
        backFwdPanel.add(forward);
        buttonPanel.add(backFwdPanel, java.awt.BorderLayout.WEST);

        // add to the frame
        framePanel.add(scrollPane);
        framePanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);

        aFrame.setContentPane(framePanel);
        aFrame.pack();
        return aFrame;
    } // createHtmlViewer

    boolean pressed = false;

    public void processMouseEvent(MouseEvent e)
    {
        // getModifiersEx on a release event no longer includes the released button, so releasing
        // button 1 falls into the else branch and ends the search.
        if ((e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == InputEvent.BUTTON1_DOWN_MASK)
        {
            // Other mouse events that arrive while button 1 is held must not start a second
            // search.
            if (!pressed) 
            {
                mousePressed(e);
            }
            pressed = true;
        }
        else
        {
            if (pressed)
            {
                // no button is pressed, and was pressed
                mouseReleased(e);
            }
            pressed=false;
        }
        // super.processMouseEvent is never called, so the button's usual press-and-click behaviour
        // and its mouse listeners never see these events.
        e.consume();
    }

    public void processMouseMotionEvent(MouseEvent e)
    {
        // AWT keeps sending drag and release events to the component where the press happened, so
        // these coordinates are relative to this button; HelpFinderPanel converts them from this
        // button's coordinate system.
        if (pressed)
        {
            mouseDragged(e);
        }
        e.consume();
    }
    
    /** mousePressed handler */
    private void mousePressed(MouseEvent e)
    {
        // The previous glass pane is kept so mouseReleased can put it back.
        oldGlass = Garveren.mainFrame.getGlassPane();
        Garveren.mainFrame.setGlassPane(helpFrame);
        helpFrame.setPosition(e.getX(), e.getY());
        helpFrame.setVisible(true);
    }

    /** mouseReleased handler */
    public void mouseReleased(MouseEvent e)
    {
        // The help file is looked up before showHelp hides the panel, because hiding it closes the
        // menus opened during the search and the component under the cursor may be inside one of
        // them.
        showHelp(helpFrame.getHelpFile(e.getX(), e.getY()));
        Garveren.mainFrame.setGlassPane(oldGlass);
        e.consume();
    }

    /** display the given html help file in the help viewer */
    public void showHelp(String helpFile)
    {
        if (helpFile != null)
        {
            try
            {
                String helpDir = GarverenGUIUtils.getHtmlHelpDir();
                if (helpDir == null || helpDir.length() == 0)
                {
                    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_display_help_huginhome_not_set"));
                    helpFrame.setVisible(false);
                    return;
                }
                // No separator is inserted, so helpDir must end with one; e.g. "C:\help\" and
                // "net.html" give "file:C:/help/net.html" after the slash replacement.
                helpFile = "file:" + helpDir + helpFile;

                // use forward slashes in the file URL
                helpFile = helpFile.replace('\\', '/');
                URL url = new URL(helpFile);
                htmlDisplay.setPage(url);
                // A hidden viewer means a new help session, so history restarts empty and the
                // viewer is placed next to the main frame only then.
                if (!htmlViewer.isVisible())
                {
                    history.clear();
                    historyIndex = -1;
                    GarverenGUIUtils.placeNextTo(Garveren.mainFrame, htmlViewer);
                }
                // The page is recorded only if the editor actually shows the requested URL after
                // setPage.
                if (htmlDisplay.getPage().equals(url))
                {
                    historyAdd(url);
                }
                // The dialog is modal, so when it is not already showing this call blocks until
                // Close disposes it.
                htmlViewer.setVisible(true);
            }
            catch (Exception ee)
            {
                new GarverenGUIError(
                   GarverenGUIConstants.get("str_unable_to_display_help_page_")
                   + helpFile + "\n" + ee.getMessage());
            }
        }
        helpFrame.setVisible(false);
    } // showHelp

    /** mouseDragged handler */
    public void mouseDragged(MouseEvent e)
    {
        helpFrame.setPosition(e.getX(), e.getY());
        e.consume();
    }

    /** handle hyperlink events in the html viewer */
    private class LinkListener
       implements HyperlinkListener
    {

        public void hyperlinkUpdate(HyperlinkEvent e)
        {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
            {
                try
                {
                    htmlDisplay.setPage(e.getURL());
                    if (htmlDisplay.getPage().equals(e.getURL()))
                    {
                        historyAdd(e.getURL());
                    }
                }
                catch (Exception ee)
                {
                    new GarverenGUIError(
                       GarverenGUIConstants.get("str_unable_to_display_help_page_")
                       + e.getURL() + "\n" + ee.getMessage());
                }
            }
        }
    } // LinkListener

    /** index to keep track of current history element */
    private int historyIndex = -1;

    /** add history element */
    private void historyAdd(URL url)
    {
        // A page equal to the current entry is not recorded twice.
        if (history.size() > 0 && url.equals(history.get(historyIndex)))
        {
            return;
        }
        // Adding after going back discards the forward entries: [A, B, C] at index 0 plus D
        // becomes [A, D] at index 1.
        if (history.size() > 0 && historyIndex >= 0 && historyIndex < history.size())
        {
            while (history.size() > (historyIndex + 1))
            {
                history.remove(history.size() - 1);
            }
        }
        history.add(url);
        historyIndex++;
        back.setEnabled(historyCanGoBack());
        forward.setEnabled(historyCanGoForward());
    } // historyAdd

    /** traverse back in the history list */
    private URL historyBack()
    {
        // At the first entry the index stays put and the current URL is returned again.
        if (historyIndex > 0)
        {
            historyIndex--;
        }
        back.setEnabled(historyCanGoBack());
        forward.setEnabled(historyCanGoForward());
        return history.get(historyIndex);
    } // historyBack

    /** return true if is back traversal is possible */
    private boolean historyCanGoBack()
    {
        return (historyIndex > 0) && history.size() > 0;
    }

    /** traverse forward in the history list */
    private URL historyForward()
    {
        // At the last entry the index stays put and the current URL is returned again.
        if (historyIndex < (history.size() - 1))
        {
            historyIndex++;
        }
        back.setEnabled(historyCanGoBack());
        forward.setEnabled(historyCanGoForward());
        return (URL) history.get(historyIndex);
    }

    /** return true if is forward traversal is possible */
    private boolean historyCanGoForward()
    {
        // With an empty list and index -1 this compares -1 < -1, so forward stays disabled.
        return historyIndex < (history.size() - 1);
    }

    /**
     * Glass pane laid over the Garveren GUI that shows the help symbol at the
     *  cursor and marks the component under it.
     */
    private class HelpFinderPanel
       extends JPanel
    {

        /** region that needs repainting */
        private Rectangle dirty;

        /** bounds of the help symbol */
        private Rectangle size;

        /** rectangle representing the marking */
        private Rectangle marking;

        /** old marking */
        private Rectangle oldMarking;

        /** width of the help symbol */
        int width;

        /** height of the help symbol */
        int height;

        private Image img;

        private Image activeImg;

        /** image to paint on the panel */
        private Image symbol;

        /** last known point of the cursor */
        private Point cursorPoint;

        /** custom repaint manager */
        RepaintManager repainter;

        /** repaint manager that was active before the help search */
        RepaintManager oldRepainter;

        /** the visible menu stack */
        private LinkedList<Component> menuStack;

        /** color for markings */
        Color markingColor;

        String helpFile;

        /**
         * Creates the panel and loads the help symbol
         */
        public HelpFinderPanel()
        {
            super();
            setOpaque(false);

            symbol = new ImageIcon(ClassLoader.getSystemResource("icons/helpIcon.png")).getImage();

            // ImageIcon waits for the image to load, so the symbol size is known here.
            width = symbol.getWidth(this);
            height = symbol.getHeight(this);
            size = new Rectangle(0, 0, width, height);

            repainter = new RepaintManager()
            {

                // Any repaint request for the help glass pane is widened to the dirty rectangle,
                // which covers the previous and new symbol position and markings, so the old
                // symbol and frame are erased; other components repaint as requested.
                public void addDirtyRegion(JComponent c, int x, int y, int w, int h)
                {
                    if (c instanceof HelpFinderPanel)
                    {
                        super.addDirtyRegion(c, (int) dirty.getX(), (int) dirty.getY(),
                           (int) dirty.getWidth(), (int) dirty.getHeight());
                    }
                    else
                    {
                        super.addDirtyRegion(c, x, y, w, h);
                    }
                }
            };
            menuStack = new LinkedList<>();
            markingColor =
               UIManager.getDefaults().getColor("MenuItem.selectionBackground");
            oldMarking = null;
        } // HelpFinderPanel constructor

        /**
         * Shows or hides the panel and switches the repaint managers.
         * 
         * @param b  true for visible; false restores the previous repaint
         *      manager and closes the menus opened while searching
         */
        public void setVisible(boolean b)
        {
            if (b)
            {
                oldRepainter = RepaintManager.currentManager(Garveren.mainFrame);
                // setCurrentManager replaces the repaint manager for all components, so the
                // previous one is saved here and restored when the panel is hidden.
                RepaintManager.setCurrentManager(repainter);
            }
            else
            {
                if (oldRepainter != null)
                {
                    RepaintManager.setCurrentManager(oldRepainter);
                }
                // close the menus in reverse order
                ListIterator it = menuStack.listIterator(menuStack.size());
                while (it.hasPrevious())
                {
                    Component item = (Component) it.previous();
                    item.setVisible(false);
                    it.remove();
                }
            }
            super.setVisible(b);
        } // setVisible

        public String getHelpFile(int x, int y)
        {
            Point aux = SwingUtilities.convertPoint(GarverenHelpButton.this, x, y, this);
            cursorPoint = aux;
            Component origin = getActiveComponent(aux, Garveren.mainFrame.getLayeredPane());

            return Garveren.helpManager.getHelpFile(origin);
        }

        /**
         * Set the position for the image/effects. Takes the arguments to be in
         * the coordinate system of the help button, they are converted to
         * the coordinates of this panel.
         * 
         * @param x     horizontal location
         * @param y     vertical location
         */
        public void setPosition(int x, int y)
        {
            Point aux = SwingUtilities.convertPoint(GarverenHelpButton.this, x, y, this);
            cursorPoint = aux;

            // The symbol is centred on the cursor: a 32x32 symbol at cursor (100, 50) is drawn at
            // (84, 34).
            size.setLocation(
               (int) (aux.getX() - width / 2),
               (int) (aux.getY() - height / 2));
            // dirty grows until the next paint, covering both where the symbol was last drawn and
            // where it is now.
            if (dirty == null)
            {
                dirty = (Rectangle) size.clone();
            }
            else
            {
                dirty.add(size);
            }
            oldMarking = marking;
            marking = handleActiveComponent(aux);
            if (((marking == null) && (oldMarking != null)) ||
               ((marking != null) && (!marking.equals(oldMarking))))
            {
                if (marking != null)
                {
                    dirty.add(marking);
                }
                if (oldMarking != null)
                {
                    dirty.add(oldMarking);
                }
            }
            repaint();
        } // setPosition

        /** 
         * Returns a fixed size for this panel
         * 
         *  @return the size
         */
        public Dimension getSize()
        {
            return new Dimension(20, 20);
        } // getSize

        /** Paints the content of this panel 
        * @param g      a graphics context
         */
        public void paint(Graphics g)
        {
            super.paint(g);
        } // paint

        /** Overwrites the paintComponent-method to draw the image/overlays...
        * @param g      a graphics context
         */
        public void paintComponent(Graphics g)
        {
            Point aux = cursorPoint;
            aux = SwingUtilities.convertPoint(this, aux, Garveren.mainFrame.getLayeredPane());
            if (marking != null)
            {
                Rectangle r = marking;
                g.setColor(markingColor);
                // Three nested outlines inset by 1, 2 and 3 pixels form a 3-pixel frame inside the
                // component bounds; a 100x40 marking gets outlines of 98x38, 96x36 and 94x34.
                g.drawRect((int) r.getX() + 1, (int) r.getY() + 1,
                   (int) r.getWidth() - 2, (int) r.getHeight() - 2);
                g.drawRect((int) r.getX() + 2, (int) r.getY() + 2,
                   (int) r.getWidth() - 4, (int) r.getHeight() - 4);
                g.drawRect((int) r.getX() + 3, (int) r.getY() + 3,
                   (int) r.getWidth() - 6, (int) r.getHeight() - 6);
            }
            g.drawImage(symbol, (int) size.getX(), (int) size.getY(), this);
            // After painting, dirty shrinks to what is on screen now, so the next move's repaint
            // erases exactly this.
            dirty = (Rectangle) size.clone();
            if (((marking == null) && (oldMarking != null)) ||
               ((marking != null) && (!marking.equals(oldMarking))))
            {
                if (marking != null)
                {
                    dirty.add(marking);
                }
                oldMarking = marking;
            }
        } // paintComponent

        /**
         * Opens or closes the menus under the cursor and returns the marking
         * rectangle of the component at the given point, or null if that
         * component is not registered for help.
         */
        private Rectangle handleActiveComponent(Point aux)
        {
            Component c = getActiveComponent(aux, Garveren.mainFrame.getLayeredPane());
            int menuIndex = -1;
            Component component = c;
            Rectangle newRect = null;

            // is the component registered for help?
            if (Garveren.helpManager.isObjectRegistered(c))
            {
                if (c.getParent() instanceof JViewport)
                {
                    JViewport theView = (JViewport) c.getParent();
                    Dimension vSize = theView.getExtentSize();
                    // A component inside a viewport may be larger than what is shown, so its
                    // marking is the visible extent of the viewport instead of its own bounds.
                    newRect = SwingUtilities.convertRectangle(theView, new Rectangle(0, 0, (int) vSize.getWidth(), (int) vSize.getHeight()), Garveren.mainFrame.getLayeredPane());
                }
                else
                {
                    newRect = SwingUtilities.convertRectangle(c.getParent(), c.getBounds(), Garveren.mainFrame.getLayeredPane());
                }

            }
            // Walks up from the component to the innermost open popup that contains it; popups
            // opened after that one are closed below.
            while (menuStack.size() > 0 && menuIndex < 0 && component != null)
            {
                menuIndex = menuStack.indexOf(component);
                if (menuIndex < 0)
                {
                    component = component.getParent();
                }
            }
            // Pointing at the JMenu whose popup was opened last keeps that popup open.
            if (c instanceof JMenu && menuStack.size() > 0 &&
               ((JMenu) c).getPopupMenu().equals(menuStack.getLast()))
            {
                menuIndex++;
            }
            // If the component is in no open popup, menuIndex stays -1 and every popup opened by
            // the search is closed.
            for (int i = menuStack.size() - 1; i > menuIndex; i--)
            {
                Component item = menuStack.remove(i);
                item.setVisible(false);
            }

            // do we need further handling?
            if (!(c instanceof JMenu))
            {
                return newRect;
            }

            // do we need to crawl into the menu
            if (((JMenu) c).isPopupMenuVisible())
            {
                return newRect;
            }

            // show the popup for the active JMenu
            boolean menuEnabled = ((JMenu) c).isEnabled();
            ((JMenu) c).setEnabled(true);
            ((JMenu) c).setPopupMenuVisible(true);
            if (!menuEnabled)
            {
                ((JMenu) c).setEnabled(false);
            }
            menuStack.add(((JMenu) c).getPopupMenu());
            return newRect;
        } // handleActiveComponent
        
        /** finds the innermost component at the given point, stopping at a FinalHelpComponent */
        private Component getActiveComponent(Point pos, Component parent)
        {
            // Descends by getComponentAt until no deeper child is found or a FinalHelpComponent is
            // reached.
            Component subcomp = parent.getComponentAt(pos);

            // null or the parent itself means the point has no deeper child, so the parent is the
            // answer.
            if (subcomp == null || subcomp == parent)
            {
                return parent;
            }

            if (subcomp instanceof FinalHelpComponent)
            {
                return subcomp;
            }

            // A nested root pane is searched through its layered pane, which holds its menu bar,
            // content and popups.
            if (subcomp instanceof JRootPane)
            {
                subcomp = ((JRootPane) subcomp).getLayeredPane();
            }

            Point newPoint = SwingUtilities.convertPoint(parent, pos, subcomp);
            return getActiveComponent(newPoint, subcomp);
        }
    } // HelpFinderPanel

    /**
     * Marker interface: the search stops at a component implementing it, so its children are never
     * reported separately.
     */
    public interface FinalHelpComponent
    {
    }

    /** used to make some replacements transparently when reading the HTML */
    private class SortingStream
       extends BufferedInputStream
    {

       /**
        * The delegating methods below act on this stream directly, while the read methods go
        * through BufferedInputStream's buffer.
        */
       private InputStream  stream;

       /** offset in the caller's buffer where the current chunk starts */
       private int  readOff;

       public SortingStream (InputStream in)
       {
          super (in);

          stream = in;
       }

       public int  available ()
          throws IOException
       {
          return stream.available ();  // don't change
       }

       public void  close ()
          throws IOException
       {
          stream.close ();  // don't change
       }

       public void  mark (int readLimit)
       {
          stream.mark (readLimit);  // don't change
       }

       public boolean  markSupported ()
       {
          return stream.markSupported ();  // don't change
       }

       public int  read ()
          throws IOException
       {
          return super.read ();  // don't change
       }

       public int  read (byte[] b)
       {
          return 0;  // never use!
       }

       /**
        * Markup removed from every help page before the editor parses it. JEditorPane runs no
        * JavaScript, so the script back link would do nothing; the dialog's Back button covers
        * that role.
        */
       private byte[][]  matches = { "<link rel=stylesheet href=\"pane.css\" type=\"text/css\">".getBytes(),
                                     "<a href=\"javascript:history.go(-1)\">back</a>".getBytes()
                                   };

       public int  read (byte[] b, int off, int len)
          throws IOException
       {
          int  result = super.read (b, off, len);
          readOff = off;
          int  removed = 0;
          for (int  i = 0; i < matches.length; i++)
          {
             int  m = removeFromResult (result, b, matches[i]);
             // -1 (end of stream) passes through unchanged; otherwise each removed pattern
             // shortens the chunk, e.g. a 200-byte read holding one 50-byte pattern reports 150.
             result = (result == -1) ? -1 : (result - m);
          }
          return result;
       }

       private int  removeFromResult (int result, byte[] b, byte[] match)
       {
          int  mCnt;
          int  rmCnt;
          
          for (mCnt = readOff, rmCnt = 0; mCnt < readOff + result; mCnt++)
          {
             if (rmCnt >= match.length)
             {
                // Once every byte of the pattern has been counted, each later byte is copied
                // match.length places to the left, so the rest of the chunk closes over the
                // removed text.
                b[mCnt - match.length] = b[mCnt];
             }
             // Adding 32 lets an upper-case ASCII letter in the input match the lower-case letter
             // in the pattern, so "<LINK" also counts for "<link".
             if ((rmCnt < match.length) && ((b[mCnt] == match[rmCnt]) || (b[mCnt] + 32 == match[rmCnt])))
             {
                rmCnt++;
             }
             else if (rmCnt < match.length)
             {
                rmCnt = (b[mCnt] == match[0]) ? 1 : 0;
             }
          }
          // Returns how many bytes were dropped from the chunk: the full pattern length when it
          // was found, otherwise 0.
          return (rmCnt >= match.length) ? match.length : 0;
       }

       public void  reset ()
          throws IOException
       {
          stream.reset ();  // don't change
       }

       public long skip (long n)
          throws IOException
       {
          return stream.skip (n);  // don't change
       }
    }
} // GarverenHelpButton
