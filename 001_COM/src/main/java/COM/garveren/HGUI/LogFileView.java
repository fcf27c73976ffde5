package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Caret;

/**
 * GUI component for showing the log-file of a network.
 * <p>
 * The class is part of the COM.garveren.HGUI package.
 * </p>
 * <p>
 * Besides the network log, the view also shows a usage log with the
 * messages entered in the status bar of the main frame.
 * </p>
 */
public class LogFileView 
    extends JPanel 
    implements GarverenHelpButton.FinalHelpComponent
{
    /**
     * Read by the reader thread on every pass; the thread stops once this model is no longer
     * alive. It stays null in a view built from an exception.
     */
    private NetworkModel model;
    private String logFileName;
    private JTextArea fileView;
    private JTextArea  userView;
    /**
     * reader and searcher stay null in a view built from an exception, and close() checks reader
     * for that case.
     */
    private LogFileReader reader;
    private SearchPanel searcher;
    /**
     * Registered with the main frame's status bar in createUserView and removed only by close().
     */
    private GarverenGUIFrame.LogMessageListener logListener;
    private JTabbedPane tabs;
    

//-- Creator and destruction contructions ------------------------------------
//----------------------------------------------------------------------------

	/**
	 * Creates a view that supports reflect the fact that it was unable
	 * to create a log-file viewer. It only supports the Usage-Log.
	 * @param e The exception thrown, indicating that a log was unavailable.
	 *			The message of the exception will be displayed to the user.
	 */
	public LogFileView(Exception e) {
		// Error view: the network log tab shows only the message. A usage tab is added if it can
		// be made. There is no reader, no search panel and no model.
		super(new BorderLayout());
		
		fileView = new JTextArea();
		String message = GarverenGUIConstants.get("str_log_unavailable_lb");
		message += e.getMessage();
		fileView.setText(message);
		fileView.setEditable(false);
		JScrollPane logViewScroller = new JScrollPane(fileView);
		tabs = new JTabbedPane();
		tabs.add(GarverenGUIConstants.get("str_network_log"),logViewScroller);
		add(tabs);
		
		// We attempt to create a usage log. If this fails, the tab will
		// not be added, but otherwise, no need to bother the user.
		try {
		  createUserView();
		  logViewScroller = new JScrollPane(userView);
		  tabs.add(GarverenGUIConstants.get("str_usage_log"),logViewScroller);
		} catch (Exception ex) {
			
		}
		
	}
	/**
	 * Create a new view for listing the contents of a log-file.
	 * @param model The model, for which the log-file should be viewed.
	 */		
    public LogFileView(NetworkModel model) 
    	throws ExceptionGarveren, FileNotFoundException 
    {
        super(new BorderLayout());
        this.model = model;

        tabs = new JTabbedPane();

        fileView = new JTextArea();
        fileView.setEditable(false);
        JScrollPane logViewScroller = new JScrollPane(fileView);
        tabs.add(GarverenGUIConstants.get("str_network_log"),logViewScroller);
        
        // The usage tab comes second. performSearch and getActiveView rely on every tab being a
        // JScrollPane whose view is a JTextArea.
        createUserView();
        JScrollPane userViewScroller = new JScrollPane(userView);
        tabs.add(GarverenGUIConstants.get("str_usage_log"),userViewScroller);
        add(tabs);
        
        // The listener must be added before setFile, because setFile starts the thread. A read
        // failure from the first pass would otherwise go to no listener.
        reader = new LogFileReader(fileView,logViewScroller);
        reader.addLogListener(new LogListener() {
        	public void logClosed(Exception e) {
        		// Runs on the reader thread after the stream has been closed. It appends a banner
        		// with the exception message and keeps the text read so far.
        		fileView.setText(fileView.getText() + 
        						"\n========================================\n" + 
        						GarverenGUIConstants.get("str_log_file_unavailable_") +
        						e.getMessage() +
        						"========================================");
        	}
        });
        // A missing file throws here, before the thread is started.
        reader.setFile(APILogFile.getLogFile(model));

        // The panel only raises events. The search itself runs in performSearch on whichever tab
        // is selected, so it covers more than fileView.
        searcher = new SearchPanel(fileView);
        searcher.addSearchListener(new SearchListener() {
        	public void search(Search search) {
        		// The first pass starts at the caret. A negative result offers one wrapped pass,
        		// from the start when searching down or from the end when searching up.
        		if (performSearch(search,false) < 0) {
        			int reply = JOptionPane.showConfirmDialog(
        			    Garveren.mainFrame, 	
        			    GarverenGUIConstants.get
        			    ("str_ARG0_not_found_wrap_search_",
        			    new String[]{search.expression + ""}), 
        			    GarverenGUIConstants.get("str_not_found"), 
        			    JOptionPane.YES_NO_OPTION);
        			if (reply == JOptionPane.YES_OPTION) {
        				if (performSearch(search,true) < 0) {
        					 JOptionPane.showMessageDialog( 
        					     Garveren.mainFrame,
        					     GarverenGUIConstants.get(
        					         "str_ARG0_not_found",
        					         new String[]{search.expression + ""}),
        					     GarverenGUIConstants.get("str_not_found"),
        					     JOptionPane.INFORMATION_MESSAGE);
        				}
        			}
        		}
        	}
        });
        add(searcher,BorderLayout.SOUTH);
    }

//-- Public methods ----------------------------------------------------------
//----------------------------------------------------------------------------

	/**
	 * Set a new network model for the viewer. This includes removing the
	 * text from the previous model's logfile and replacing it with text
	 * from the new filename.
	 */
	public void setNetworkModel(NetworkModel model) {
		// This is the same monitor used by the reader's synchronized methods and by its read loop.
		// The model and the stream therefore change together and never in the middle of a chunk.
		// Requires a view built from a model, since the other constructor leaves reader null.
		synchronized (reader) {
			try {
				this.model = model;
				reader.updateFile(APILogFile.getLogFile(model));
				fileView.setText("");
			} catch (Exception e) {
				// If the new file cannot be opened, updateFile throws before swapping, so the
				// reader keeps the previous stream and only the text area shows the error.
				fileView.setText(GarverenGUIConstants.get("str_log_unavailable_lb") + e.getMessage());
			}
		}
	}

	/**
	 * Perform a search in the active text area, select the found text,
	 * and update the Swing in such way that the selection is
	 * shown. Returns the position of the found text, or -1 if it
	 * was not found.
	 * 
	 * @param search The search expression and direction
	 * @param wrap Whether to restart the search from the start or end of the text
	 * @return The position of the found text, or -1
	 */
	private int performSearch(Search search,boolean wrap) {
		// Assumes the selected tab is a JScrollPane around a JTextArea, as both constructors add.
		JScrollPane scroller = (JScrollPane)(tabs.getSelectedComponent());
		JTextArea view = 
			(JTextArea)(scroller.getViewport().getView());
		String text = view.getText();
	    Caret caret = view.getCaret();
	    if (wrap) {
	    	// Wrapping restarts from offset 0 when searching down and from the text length when
	    	// searching up.
	    	caret.setDot((search.direction == SwingConstants.SOUTH) ? 0 : 
	    						text.length()); 
	    }
	    // Searching up looks only at text before dot-1. After a match at 10 of length 5 the dot is
	    // 15, so text[0,14) is searched and the same match is skipped. Math.max keeps the end at 0
	    // when the caret is at the start.
	    int i = (search.direction == SwingConstants.SOUTH) ? 
	    		text.indexOf(search.expression,caret.getDot()) :
	    		(text.substring(0,Math.max(0,caret.getDot()-1)).
	    				lastIndexOf(search.expression));
	    // The mark goes at the match start and the dot at its end, so the next downward search
	    // resumes just past the match.
	    caret.setDot(i); 
	    caret.moveDot(i+search.expression.length());
	    // Nothing is shown as selected when the expression was not found.
	    caret.setSelectionVisible(i >= 0);
	    
	    return i;
	}
	
	/**
	 * The usage log starts with the current date and a divider line. Each status-bar message is
	 * then appended as one line.
	 */
	private void createUserView(){
		userView = new JTextArea(new Date()+"\n--------------------------------------------------\n");
		userView.setEditable(false);
		logListener = new GarverenGUIFrame.LogMessageListener() {
			public void messageEntered(String msg) {
				userView.append(msg+"\n");
				// Scrolls to a strip near the bottom so the newest message is visible.
				int height = (int)userView.getSize().getHeight();
				userView.scrollRectToVisible(new Rectangle(0, height-10,10,height));
				Garveren.mainFrame.validate();
				Garveren.mainFrame.repaint();
			}
		};
		Garveren.mainFrame.getStatusBar().addLogMessageListener(logListener);
		
	} 

	/**
	 * Closes the view. This does not assume the window is disposed but merely
	 * handles internal clean-up such as stopping access to the log-file.
	 */
	public void close() {
		if (reader != null) {
			// Only sets a flag. The thread closes the file on its next loop pass, up to about a
			// second later when it is idle.
			reader.logStopped();
		}

		// Must run to unregister the status-bar listener added in createUserView.
		Garveren.mainFrame.getStatusBar().removeLogMessageListener(logListener);
	}

//-- Specialized public accessors --------------------------------------------
//----------------------------------------------------------------------------

    /**
     * Returns a small preferred size. The actual size will be determined
     * by the containing component.
     * @return Our preferred size
     */
    public Dimension getPreferredSize() {
        // Kept small so that the containing layout decides the size, not the text length.
        return new Dimension(10, 100);
    }
	public JTextArea getActiveView(){
		// Same cast rule as performSearch: every tab holds a JScrollPane around a JTextArea.
		return (JTextArea)((JScrollPane)(tabs.getSelectedComponent())).getViewport().getView();
	}
	  
//-- Helper panel for searching in a text area -------------------------------
//----------------------------------------------------------------------------

	/**
	 * The search panel will show a text field, with which the search expression
	 * can be entered, a search button, and buttons for the search direction.
	 */
    private class SearchPanel
    	extends JPanel 
    {
        private JTextField search;
        private JButton doSearch;
		private JButton print;     
        private JToggleButton up;
        private JToggleButton down;
        private JTextArea text;
        private LinkedList<SearchListener> searchListeners = null;
        
        /**
         * Creates a new search panel with fields for searching in 
         * text area and search direction.
         */
      
		public SearchPanel(JTextArea text)
        {
            super();
            this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            JPanel west = new JPanel();
            west.setLayout(new BoxLayout(west,BoxLayout.X_AXIS));
          
            this.text = text;
            search = new JTextField(30);
            // Capping the size at the preferred size stops the box layout from stretching the
            // field.
            search.setMaximumSize(search.getPreferredSize());
            doSearch = new JButton(GarverenGUIConstants.get("str_search"));
            doSearch.setMaximumSize(doSearch.getPreferredSize());
            // Disabled until the field holds text. The caret listener below re-evaluates this on
            // every edit or caret move.
            doSearch.setEnabled(false);
            search.addCaretListener(new CaretListener() {
                public void caretUpdate(CaretEvent e) {
                    doSearch.setEnabled(search.getText().length() > 0);
                }
            });
            doSearch.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Up selected means NORTH, otherwise SOUTH.
                    fireSearchPerformed(new Search(
                        up.isSelected() ? 
                        SwingConstants.NORTH :
                        SwingConstants.SOUTH, 
                        search.getText()));
                }
            });
            JPanel directions = new JPanel();
            directions.setLayout(new BoxLayout(directions,BoxLayout.Y_AXIS));
            up = new DirectionButton(SwingConstants.NORTH);
            up.setMaximumSize(new Dimension(20,13));
            up.setToolTipText(GarverenGUIConstants.get("str_search_up"));
            down = new DirectionButton(SwingConstants.SOUTH);
            down.setMaximumSize(new Dimension(20,13));
            down.setToolTipText(GarverenGUIConstants.get("str_search_down"));
            ButtonGroup directionGroup = new ButtonGroup();
            directionGroup.add(up);
            directionGroup.add(down);
            // Down is the default direction. The button group then keeps exactly one direction
            // selected.
            down.setSelected(true);
            
            directions.add(up);
            directions.add(down);
            JPanel printPanel  = new JPanel(new FlowLayout(FlowLayout.LEFT));
            print = new JButton(
            		new GarverenGUIEventHandler.LOG_VIEW_Print_LogAction
            		(LogFileView.this,"/icons/20px/",print)) {
            	public Insets getInsets() {
            		return new Insets(2,2,2,2);
            	}
            };
            
            // Only show the icon of the button
            print.setText(null);
          
            west.add(search);
            west.add(doSearch);
            west.add(directions);
            printPanel.add(print);
            this.add(printPanel);
            this.add(west);
        }
            	
            /**
             * Add a listener that listens for search events. 
             * Nothing happens if the listener is already added.
             * @param l The listener to add. 
             */
            public void addSearchListener(SearchListener l){
                // The list is created lazily. contains uses equals, so an equal listener is not
                // added twice.
                if (searchListeners == null) {
                    searchListeners = new LinkedList<SearchListener>();
                }
                if (!searchListeners.contains(l)) {
                    searchListeners.add(l);
                }
            }
            
            /**
             * Removes a listener that listens for search events. 
             * Nothing happens if the listener is not added.
             * @param l The listener to remove. 
             */
            public void removeSearchListener(SearchListener l){
                if (searchListeners == null) {
                    return;
                }
                searchListeners.remove(l);
            }
            
            /**
             * Helper method for notifying the search listeners 
             * that they should perform a search (because the user 
             * pressed the search button).
             */
            protected void fireSearchPerformed(Search s) {
                if (searchListeners != null) {
                    // Listeners are called in the order they were added. Adding or removing one
                    // from within search() breaks this iteration with
                    // ConcurrentModificationException.
                    Iterator<SearchListener> i = searchListeners.iterator();
                    while (i.hasNext()) {
                        i.next().search(s);
                    }
                }
            }
            
            /**
             * We are using a small toggle button for the directions. 
             * The net contribution of this small button is to tell 
             * us which icon to use for our paintComponent call.
             */
            private class DirectionButton 
            	extends JToggleButton 
            {
                /**
                 * One of SwingConstants.NORTH or SOUTH. Any other value paints no triangle.
                 */
                int direction;
                Color shadow;
                Color highlight;
                Color darkShadow;
                public DirectionButton(int direction) {
                    super("");
                    this.direction = direction;
                    shadow = UIManager.getColor("controlShadow");
                    darkShadow = UIManager.getColor("controlDkShadow");
                    highlight = UIManager.getColor("controlLtHighlight");
                    setPreferredSize(new Dimension(16,12));
                }
                
                public void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    Dimension size = getSize();
                    if (size == null)
                        return;

                    // The triangle side is a third of the shorter edge and is centred. At the
                    // preferred 16x12 it is 4 pixels, placed at (6, 4).
                    int triangleSize = Math.min(size.width, size.height) / 3;

                    paintTriangle(g, (size.width - triangleSize) / 2, 
                        (size.height - triangleSize) / 2, 
                        triangleSize, direction, isEnabled());
                }
                /**
                 * Paints a small triangle pointing in the given direction.
                 */
                public void paintTriangle(Graphics g, int x, int y, 
                   int size, int direction, boolean isEnabled) 
                {
                    Color oldColor = g.getColor();
                    int mid, i, j;
                    
                    j = 0;
                    // A minimum of 2 keeps mid from going negative. Size 4 gives mid 1.
                    size = Math.max(size, 2);
                    mid = (size / 2) - 1;

                    g.translate(x, y);
                    if(isEnabled)
                    	g.setColor(darkShadow);
                    else
                        g.setColor(shadow);

                    switch(direction) {
                    case NORTH: 
                        // Row i spans mid-i to mid+i, so the triangle widens downward from a
                        // one-pixel apex.
                        for(i = 0; i < size; i++)
                            g.drawLine(mid-i, i, mid+i, i);
                        if(!isEnabled) {
                            g.setColor(highlight);
                            // After the loop i equals size, so this highlight line sits just below
                            // the last row.
                            g.drawLine(mid-i+2, i, mid+i, i);
                        }
                        break;
                    case SOUTH:
                        if(!isEnabled) {
                            // Disabled look: a highlight copy shifted one pixel right and down is
                            // drawn first, then the shadow triangle is drawn over it.
                            g.translate(1,1);
                            g.setColor(highlight);
                            for(i = size-1; i >= 0; i--) {
                                g.drawLine(mid-i, j, mid+i, j);
                                j++;
                            }
                            g.translate(-1,-1);
                            g.setColor(shadow);
                        }
                        j = 0;
                        // The widest row comes first, with half-width size-1, narrowing to a point
                        // at row size-1.
                        for(i = size-1; i >= 0; i--) {
                            g.drawLine(mid-i, j, mid+i, j);
                            j++;
                        }
                        break;
                    }
                    // Undoes the translation and the colour so the caller's Graphics is left as it
                    // was.
                    g.translate(-x, -y);
                    g.setColor(oldColor);
                }
            }            
        }
      
//-- Log-file reader ---------------------------------------------------------
//----------------------------------------------------------------------------
    
    /**
     * Small helper-thread responsible for reading data from a log-file
     * and letting the log-text be shown in the ui that was initialized.
     *
     */
    private class LogFileReader 
    	extends Thread 
   	{
       		
        /**
         * Replaced by updateFile under this object's lock. The run loop always reads whichever
         * stream is current.
         */
        private BufferedInputStream file;
        private boolean stopped = false;
        JTextArea view;
        JScrollPane scroller;
        private static final int CHUNKSIZE = 4096;
        private LinkedList<LogListener> logListeners = null;
        
        public LogFileReader(JTextArea view, JScrollPane scroller) {
            super();
            this.view = view;
            this.scroller = scroller;
        }
        
        /**
         * Opens the stream before starting, so a missing file throws and no thread runs.
         * Thread.start may be called only once, so later files go through updateFile.
         */
        public synchronized void setFile(String filename) throws FileNotFoundException {
            file = new BufferedInputStream(new FileInputStream(filename));     
            start();
        }
        
		public synchronized void updateFile(String newfile) throws FileNotFoundException {
			// Swap first, then close the old stream, all under the lock, so the loop never reads a
			// closed stream.
			BufferedInputStream oldfile = file;
			file = new BufferedInputStream(new FileInputStream(newfile));
			try {
				oldfile.close();
			} catch (Exception e) {
				// nothing to worry about
			}
		}
		
        public void logStopped() {
            stopped = true;
        }
        
        public void run() {
        	int remaining = 0;
            byte[] inputBytes = new byte[CHUNKSIZE];
            byte[] outputBytes;
            try {
                while (!stopped) {
                    synchronized (LogFileReader.this) {
                        // The loop ends normally once the model is gone. The file is then closed,
                        // but listeners are not told.
                        if (!model.isAlive()) {
                            break;
                        }
                        // Reads only what available() reports, capped at 4096 bytes per pass.
                        remaining = Math.min(CHUNKSIZE,file.available());
                        if (remaining > 0) {
                            System.currentTimeMillis();
                            file.read(inputBytes,0,remaining);
                            // A short read is copied into an exact-size array so that bytes left
                            // from an earlier, larger chunk are not appended. Bytes are decoded
                            // with the platform default charset.
                            if (remaining < CHUNKSIZE) {
                                outputBytes = new byte[remaining];
                                for (int i=0; i < remaining; i++) {
                                    outputBytes[i] = inputBytes[i];
                                }
                            } else {
                                outputBytes = inputBytes;
                            }
                            
                            // The view is changed on the event thread. invokeLater does not wait,
                            // so this thread never holds the lock while it waits for the event
                            // thread, which takes the same lock in updateFile.
                            final String text = new String(outputBytes);
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    view.append(text);
                                    Dimension new_viewSize = view.getPreferredSize();

                                    view.setBounds(view.getX(), view.getY(), 
                                        new_viewSize.width, new_viewSize.height);
                                    Dimension extentSize = 
                                        scroller.getViewport().getExtentSize();
                                    // Lines up the bottom of the text with the bottom of the viewport. A
                                    // preferred height of 900 and an extent of 300 give y = 600.
                                    scroller.getViewport().setViewPosition(
                                        new Point(0, new_viewSize.height-extentSize.height)
                                    );
                            
                                    scroller.paintImmediately(0,0,scroller.getWidth(),
                                        scroller.getHeight());
                                }
                            });
                        }
                    }
                    // Sleeps outside the lock so that updateFile can swap streams while the loop
                    // is idle.
                    if (remaining == 0)
                        sleep(1000);
                }
                file.close();
            } catch (Exception e) {  
                // Any exception ends the thread. The file is closed quietly, then the original
                // exception is reported to listeners.
                try {
                    file.close();
                } catch (Exception ignore) {
                    
                }
                fireLogClosed(e);
            }
        }
        
        /**
         * Adds a listener that listens for the log-file being closed. 
         * Nothing happens if the listener is already added.
         * @param l The listener to add. 
         */
        public void addLogListener(LogListener l){
            // Created lazily. An equal listener is not added twice.
            if (logListeners == null) {
                logListeners = new LinkedList<LogListener>();
            }
            if (!logListeners.contains(l)) {
                logListeners.add(l);
            }
        }
        
        /**
         * Removes a listener that listens for the log-file being closed. 
         * Nothing happens if the listener is not added.
         * @param l The listener to remove. 
         */
        public void removeLogListener(LogListener l){
            if (logListeners == null) {
                return;
            }
            logListeners.remove(l);
        }
        
        /**
         * Helper method for notifying listeners that the log-file
         * could no longer be read.
         */
        protected void fireLogClosed(Exception ex) {
            if (logListeners != null) {
                Iterator<LogListener> i = logListeners.iterator();
                while (i.hasNext()) {
                    i.next().logClosed(ex);
                }
            }
        }        
    }
    
    /**
     * Listener interface for receiving event telling listeners that they should
     * perform a search.
     */
    public static interface SearchListener {
        public void search(Search s);
    }

//-- Helper for the search panel ---------------------------------------------
//----------------------------------------------------------------------------


    /**
     * Listener interface for receiving event telling listeners that the log
     * file is not availabe anymore.
     */
    public static interface LogListener {
        public void logClosed(Exception ex);
    }    

  	/**
  	 * Combines search expression and direction into one object.
  	 */      
    private class Search {
        /**
         * SwingConstants.NORTH for upward, SOUTH for downward.
         */
        int direction;
        String expression;
        public Search(int direction,String expression) {
            this.direction = direction;
            this.expression = expression;
        }
    }
   
    
}
