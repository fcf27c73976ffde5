/*
 * Shows a network's log file as a live, auto-scrolling text tab next to a usage-log tab fed by
 * status bar messages, with a search bar below. A LogFileReader thread polls the log stream and
 * passes each chunk to the event thread, which appends it and scrolls to the bottom. When the
 * stream fails, a LogListener appends a closing banner. SearchPanel turns a button press into a
 * Search event, which the outer class handles by searching the selected tab and offering a
 * wrap-around. close must be called to stop the reader and unregister the status bar listener.
 */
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

public class LogFileView extends JPanel implements GarverenHelpButton.FinalHelpComponent {

  private NetworkModel model;
  private String logFileName;
  private JTextArea fileView;
  private JTextArea userView;
  private LogFileReader reader;
  private SearchPanel searcher;
  /**
   * Kept so that close can remove this same listener object from the status bar.
   */
  private GarverenGUIFrame.LogMessageListener logListener;
  /**
   * Every tab is a JScrollPane whose viewport view is a JTextArea, and performSearch and
   * getActiveView rely on that when they cast.
   */
  private JTabbedPane tabs;

  /**
   * Fallback view for when the log cannot be opened: the network tab shows the exception message
   * instead, and no reader or search bar is created.
   */
  public LogFileView(Exception e) {
    super(new BorderLayout());
    fileView = new JTextArea();
    fileView.setText(GarverenGUIConstants.get("str_log_unavailable_lb") + e.getMessage());
    fileView.setEditable(false);
    JScrollPane scroller = new JScrollPane(fileView);
    tabs = new JTabbedPane();
    tabs.add(GarverenGUIConstants.get("str_network_log"), scroller);
    add(tabs);

    // Any failure while building the usage log tab is swallowed, which leaves only the network
    // tab.
    try {
      createUserView();
      JScrollPane scroller1 = new JScrollPane(userView);
      tabs.add(GarverenGUIConstants.get("str_usage_log"), scroller1);
    } catch (Exception e2) {
    }
  }

  /**
   * Throws FileNotFoundException when the model's log file cannot be opened, because setFile runs
   * inside the constructor.
   */
  public LogFileView(NetworkModel model) throws ExceptionGarveren, FileNotFoundException {
    super(new BorderLayout());
    this.model = model;
    tabs = new JTabbedPane();
    fileView = new JTextArea();
    fileView.setEditable(false);
    JScrollPane scroller = new JScrollPane(fileView);
    tabs.add(GarverenGUIConstants.get("str_network_log"), scroller);
    createUserView();
    JScrollPane scroller1 = new JScrollPane(userView);
    tabs.add(GarverenGUIConstants.get("str_usage_log"), scroller1);
    add(tabs);
    // The reader gets the network tab's scroll pane so it can scroll that tab to the bottom after
    // each append.
    reader = new LogFileReader(fileView, scroller);
    // Registered before setFile starts the thread, so a stream failure right after start still
    // reaches this listener.
    reader.addLogListener(new LogListener() {
      public void logClosed(Exception e) {
        fileView.setText(fileView.getText() + "\n"
          + "========================================\n"
          + GarverenGUIConstants.get("str_log_file_unavailable_") + e.getMessage()
          + "========================================");
      }
    });
    // Opens the stream and starts the reader thread; Thread.start may run only once, so later
    // files go through updateFile.
    reader.setFile(model.getLogFile());
    searcher = new SearchPanel(fileView);
    searcher.addSearchListener(new SearchListener() {
      public void search(Search s) {
        // The first search continues from the caret. On a miss the user may wrap, which restarts
        // from the top when going down or from the end when going up, and only a second miss shows
        // the not-found message.
        if (performSearch(s, false) < 0) {
          if (JOptionPane.showConfirmDialog(Garveren.mainFrame,
								    GarverenGUIConstants.get("str_ARG0_not_found_wrap_search_",
												   new String[] {  s.expression + ""} ),
								    GarverenGUIConstants.get("str_not_found"), 
								    JOptionPane.YES_NO_OPTION)
              == JOptionPane.YES_OPTION)
                {
                  if (performSearch(s, true) < 0)
                    JOptionPane.showMessageDialog(
										  Garveren.mainFrame,
										  GarverenGUIConstants.get("str_ARG0_not_found",
													 	 new String[] {  s.expression + ""}),
										  GarverenGUIConstants.get("str_not_found"),
										  JOptionPane.INFORMATION_MESSAGE);
              }
        }
      }
    }
    );
    add(searcher, BorderLayout.SOUTH);
  }

  /**
   * Points the running reader at the new model's log; the thread reads its file field on each
   * pass, so the next chunk comes from the new stream. Any failure, including a null reader on a
   * view built by the exception constructor, replaces the text with the unavailable message.
   */
  public void setNetworkModel(NetworkModel model) {
    try {
      this.model = model;
      reader.updateFile(model.getLogFile());
    } catch (Exception e) {
      fileView.setText(GarverenGUIConstants.get("str_log_unavailable_lb") + e.getMessage());
    }
  }

  /**
   * Returns the match start or -1, and selects the match in the selected tab. Forward search
   * starts at the caret dot, and after a match the dot sits at the match's end: in "abcabc" with
   * 0..3 selected, the next forward search finds 3.
   */
  private int performSearch(Search s, boolean from_start) {
    JTextArea ta = (JTextArea) ((JScrollPane)tabs.getSelectedComponent()).getViewport().getView();
    String text = ta.getText();
    Caret caret = ta.getCaret();
    if (from_start) {
      caret.setDot(s.direction == SwingConstants.SOUTH ? 0 : text.length());
    }

    int i;
    if (s.direction == SwingConstants.SOUTH) {
      i = text.indexOf(s.expression, caret.getDot());
    } else {
      // Backward search looks only at the text before dot minus one, which excludes the current
      // match: in "abcabc" with 3..6 selected the dot is 6, sub is "abcab" and the result is 0.
      // Math.max keeps the end at 0 when the dot is 0.
      String sub = text.substring(0, Math.max(0, caret.getDot() - 1));
      i = sub.lastIndexOf(s.expression);
    }
    caret.setDot(i);
    caret.moveDot(i + s.expression.length());
    // On a miss the selection is hidden rather than shown.
    caret.setSelectionVisible(i >= 0);
    return i;
  }

  /**
   * Starts the usage log with the current date and a rule line, and subscribes it to status bar
   * messages.
   */
  private void createUserView() {
    userView = new JTextArea(new Date() + "\n" +
			     "--------------------------------------------------\n");
    userView.setEditable(false);	
    logListener = new GarverenGUIFrame.LogMessageListener() {
        public void messageEntered(String s) {
          userView.append(s + "\n");
          // Scrolls to a 10-pixel rectangle near the bottom of the area so the newest line comes
          // into view; for a height of 500 the rectangle starts at y 490.
          int h = (int) userView.getSize().getHeight();
          userView.scrollRectToVisible(new Rectangle(0, h - 10, 10, h));
          Garveren.mainFrame.validate();
          Garveren.mainFrame.repaint();
        }
      };
    Garveren.mainFrame.getStatusBar().addLogMessageListener(logListener);
  }
  

  /**
   * reader is null on the exception-built view, hence the check. Stopping is not immediate,
   * because the thread exits only at its next loop test.
   */
  public void close() {
    if (reader != null)	reader.logStopped();
    Garveren.mainFrame.getStatusBar().removeLogMessageListener(logListener);
  }

  /**
   * A small preferred size, so the surrounding layout decides the panel's real size.
   */
  public Dimension getPreferredSize() {
    return new Dimension(10,100);
  }

  public JTextArea getActiveView() {
    return (JTextArea)((JScrollPane)tabs.getSelectedComponent()).getViewport().getView();
  }

  /**
   * Search bar with a text field, a Search button, up and down toggles and a print button;
   * pressing Search fires a Search to every registered listener.
   */
  private class SearchPanel extends JPanel {
    private JTextField search;
    private JButton doSearch;
    private JButton print;
    private JToggleButton up;
    private JToggleButton down;
    private JTextArea text;

    /**
     * A small toggle that paints its own arrow, using colors taken from the look and feel's
     * control shades.
     */
    private class DirectionButton extends JToggleButton {
      int direction;
      Color shadow, highlight, darkShadow;

      /** 
       * Constructs a toggle button showing an arrow in the given direction.
       * NORTH and SOUTH are drawn; any other direction shows no arrow.
       * @param direction the direction of the arrow
       */
      public DirectionButton(int direction) {
        super("");
        this.direction = direction;
        shadow = UIManager.getColor("controlShadow");
        darkShadow = UIManager.getColor("controlDkShadow");
        highlight = UIManager.getColor("controlLtHighlight");
        setPreferredSize(new Dimension(16, 12));
      }

      /** 
       * Paints the button and the arrow.
       * @param g the graphics context
       */
      public void paintComponent(Graphics g) {
        super.paintComponent(g);

        Dimension size = getSize();
        if (size != null) {
          // The arrow is a third of the smaller side and is centered: on a 16 by 12 button sz is 4
          // and the arrow is drawn at 6, 4.
          int sz = Math.min(size.width, size.height)/3;
          paintTriangle(g, (size.width - sz)/2, (size.height -sz)/2, sz, direction, isEnabled());  
        }
      }
      
      /**
       * Paints a triangle pointing in the direction specified by dir.
       * The upper left corner of the triangle is x and y.
       */
      public void paintTriangle(Graphics g, int x, int y, int size, int dir, boolean enabled) {
        Color oldColor = g.getColor();

        // size2 keeps at least two rows, and mid is the apex column, which is 1 when size2 is 4.
        int j = 0,
        size2 = Math.max(size, 2);
        int mid = (size2 / 2) - 1;

        g.translate(x, y);
        if (enabled)
          g.setColor(darkShadow);
        else
          g.setColor(shadow);
        switch (dir) {
          case NORTH: {
            int i;
            // Row i runs from mid - i to mid + i, so the rows widen downward and the apex points
            // up; with size2 of 4 the last row spans -2 to 4.
            for (i = 0; i < size2; i++)
              g.drawLine(mid - i, i, mid + i, i);

            // Here i equals size2, so the highlight line sits one row under the base.
            if (!enabled) {
              g.setColor(highlight);
              g.drawLine(mid - i + 2, i, mid + i, i);
            }
            break;
          }

          case SOUTH: {
            // A disabled arrow gets a highlight copy offset one pixel down and right, and the
            // shadow arrow is then drawn over it.
            if (!enabled) {
              g.translate(1, 1);
              g.setColor(highlight);
              for (int i = size2 - 1; i >= 0; j++, i--)
                g.drawLine(mid - i, j, mid + i, j);
              g.translate(-1, -1);
              g.setColor(shadow);
            }

            // Rows shrink from a width of 2*(size2-1)+1 at row 0 down to one pixel, so the arrow
            // points down.
            for (int i = size2 - 1, row = 0; i >= 0; row++, i--)
              g.drawLine(mid - i, row, mid + i, row);

            break;
          }
        }
        // Undoes the translate and the color change so that later painting with g is unaffected.
        g.translate(-x, -y);
        g.setColor(oldColor);
      }
    }
  
    public SearchPanel(JTextArea text) {
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));   
      JPanel p1 = new JPanel();
      p1.setLayout(new BoxLayout(p1, BoxLayout.X_AXIS));
      this.text = text;
      search = new JTextField(30);
      search.setMaximumSize(search.getPreferredSize());
      doSearch = new JButton(GarverenGUIConstants.get("str_search"));
      doSearch.setMaximumSize(doSearch.getPreferredSize());
      // Stays disabled until the field holds text; the caret listener below re-checks on each
      // edit.
      doSearch.setEnabled(false);
      search.addCaretListener(new CaretListener() {
      public void caretUpdate(CaretEvent e) {
        doSearch.setEnabled(search.getText().length() > 0);
      }
      });
      doSearch.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Up selected means NORTH (backward); otherwise the search goes SOUTH (forward).
          fireSearchPerformed(new Search(up.isSelected() ? SwingConstants.NORTH : SwingConstants.SOUTH,
                      search.getText()));
        }
      });

      JPanel tmp = new JPanel();
      tmp.setLayout(new BoxLayout(tmp, BoxLayout.Y_AXIS));
      up = new DirectionButton(SwingConstants.NORTH);
      up.setMaximumSize(new Dimension(20, 13));
      up.setToolTipText(GarverenGUIConstants.get("str_search_up"));
      down = new DirectionButton(SwingConstants.SOUTH);
      down.setMaximumSize(new Dimension(20, 13));
      down.setToolTipText(GarverenGUIConstants.get("str_search_down"));
      ButtonGroup upDown = new ButtonGroup();
      upDown.add(up);
      upDown.add(down);
      // The group makes the toggles exclusive, and down is preselected so the first search runs
      // forward.
      down.setSelected(true);
      tmp.add(up);
      tmp.add(down);
      JPanel pp = new JPanel(new FlowLayout(FlowLayout.LEFT));
      // The print action receives the outer view; the button's insets are fixed at 2 pixels and
      // its text is cleared.
      print = new JButton(new GarverenGUIEventHandler.LOG_VIEW_Print_LogAction(LogFileView.this)) {
    	  public Insets getInsets() {
    		  return new Insets(2, 2, 2, 2);
    	  }
      };
      print.setText(null);

      p1.add(search);
      p1.add(doSearch);
      p1.add(tmp);
      pp.add(print);
      add(pp);
      add(p1);
    }

    /**
     * Created on the first add. Duplicates are skipped by contains, so a listener added twice is
     * notified only once.
     */
    private LinkedList searchListeners = null;

    /**
     * Add a SearchListener.
     * @param l the SearchListener to add. 
     */
    public void addSearchListener(SearchListener l) {
      if (searchListeners == null)
        searchListeners = new LinkedList();
      if (!searchListeners.contains(l))
        searchListeners.add(l);
    }

    /**
     * Remove a SearchListener.
     * @param l the SearchListener to be removed. 
     */
    public void removeSearchListener(SearchListener l) {
      if (searchListeners == null)
        return;
      searchListeners.remove(l);
    }

    /**
     * Listeners are called in the order they were added.
     */
    protected void fireSearchPerformed(Search s) {
      if (searchListeners != null) {
        Iterator it = searchListeners.iterator();
        while (it.hasNext())
          ((SearchListener)it.next()).search(s);
      }
    }
  }
  
  /**
   * One search request: direction is SwingConstants NORTH or SOUTH, and expression is the literal
   * text sought.
   */
  private class Search {
    int direction;
    String expression;

    public Search(int direction, String expression) {
      this.direction = direction;
      this.expression = expression;
    }

  }

  public interface SearchListener {

    public void search(Search s);
  }

  /**
   * Tail-style reader that polls the stream, posts new text to the event thread and reports
   * failure to LogListeners.
   */
  private class LogFileReader extends Thread {
    private BufferedInputStream file;
    /**
     * Set by logStopped; the loop tests it once per pass, so stopping can lag by up to the
     * one-second sleep.
     */
    private boolean stopped = false;
    JTextArea view;
    JScrollPane scroller;
    private static final int CHUNKSIZE = 4096;

    public LogFileReader(JTextArea view, JScrollPane scroller) {
      this.view = view;
      this.scroller = scroller;
    } 


    public void setFile(String fileName) throws FileNotFoundException {
      file = new BufferedInputStream(new FileInputStream(fileName));
      start();
    }
 
    /**
     * Swaps the stream that the running thread reads; unlike setFile, it starts no thread.
     */
    public void updateFile(String fileName) throws FileNotFoundException {
      BufferedInputStream file2 = file;
      file = new BufferedInputStream(new FileInputStream(fileName));
    }

    public void logStopped() {
      stopped = true;
    }
    

    public void run() {
    
      int bytesRead, avail, totalCount;
      byte[] buffer = new byte[CHUNKSIZE];
      totalCount = 0;
      try {
        while (!stopped) {
          // Reads only what is already available, up to 4096 bytes, so the thread does not block
          // on read while waiting for new log data.
          avail = file.available();
          bytesRead = Math.min(CHUNKSIZE, avail);
          if (avail > 0) {
            long t1 = System.currentTimeMillis();
            file.read(buffer, 0, bytesRead);
            byte[] buffer2;
            // A short read is copied into an exact-size array so the String holds no leftover
            // bytes from an earlier, larger chunk.
            if (bytesRead < CHUNKSIZE) {
              buffer2 = new byte[bytesRead];
              for (int i = 0; i < bytesRead; i++) 
                buffer2[i] = buffer[i];
            } else {
              buffer2 = buffer;
            }
            // The view is changed on the event thread.
            final String text = new String(buffer2);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    view.append(text);
                    Dimension d = view.getPreferredSize();
                    // Resizes the area to its new preferred size first, so the viewport position
                    // below is computed from the grown height.
                    view.setBounds(view.getX(), view.getY(), d.width, d.height);
                    Dimension size = scroller.getViewport().getExtentSize();
                    // Scrolls to the bottom: with a height of 2000 and an extent of 300, the view
                    // starts at y 1700.
                    scroller.getViewport().setViewPosition(new Point(0, d.height - size.height));
                    scroller.paintImmediately(0, 0, scroller.getWidth(), scroller.getHeight());
                }
            });
          } else {
            // Nothing new has arrived, so the thread waits a second before polling again.
            sleep(1000);
          }
        }
        // A normal stop closes the stream without notifying listeners; only the exception path
        // fires logClosed.
        file.close();
      } catch (Exception e) {
        try {
          file.close();
        } catch (Exception e2) {
        }
        // Any failure, including an interrupted sleep, closes the stream and hands the exception
        // to the listeners.
        fireLogClosed(e);
      }
    }

    private LinkedList logListeners = null;

    /**
     * Add a LogListener.
     * @param l the LogListener to add. 
     */
    public void addLogListener(LogListener l) {
      if (logListeners == null)
        logListeners = new LinkedList();
      if (!logListeners.contains(l))
        logListeners.add(l);
    }

    /**
     * Remove a LogListener.
     * @param l the LogListener to be removed. 
     */
    public void removeLogListener(LogListener l) {
      if (logListeners != null)
        logListeners.remove(l);
    }

    protected void fireLogClosed(Exception e) {
      if (logListeners != null) {
        Iterator it = logListeners.iterator();
        while (it.hasNext())
          ((LogListener)it.next()).logClosed(e);
      }
    }
  }

  public interface LogListener {
    public void logClosed(Exception e);
  }
}
