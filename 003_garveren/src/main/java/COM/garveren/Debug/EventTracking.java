package COM.garveren.Debug;

import COM.garveren.HGUI.BeliefBarNode;
import COM.garveren.HGUI.BeliefBarTree;
import COM.garveren.HGUI.GarverenGUIFrame;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

/**
 * Traces various user initiated actions in the GUI. The actions are collected by this class as log lines and are also
 * passed on to the debug output.
 */
public class EventTracking
{
  /**
   * Time when debugging was started
   */
  private final long startTime;

  /**
   * the previous window that had focus
   */
  private Window focusedWindow = null;

  /**
   * the previous object that the mouse was pressed on
   */
  private Object mouseTarget = null;

  /**
   * the object last dragged
   */
  private Object mouseDrag = null;

  /**
   * the object most recently hovered over
   */
  private Object mouseHover = null;

  /**
   * is the mouse active as a scroll-device
   */
  private boolean mouseScrolled = false;

  /**
   * the object that last had the keyboard focus
   */
  private Object keyTarget = null;

  /**
   * collected events since gui started
   */
  private final ArrayList<String> log = new ArrayList<String>();

  /**
   * These select the tag that println writes; any other value is tagged "[??????]".
   */
  static final int MOUSE = 0;
  static final int WINDOW = 1;
  static final int USAGE = 2;
  static final int FRAME = 3;
  static final int KEYBOARD = 4;

  /**
   * Sets up event listeners and records into itself...
   */
  @SuppressWarnings("serial")
  public EventTracking(Toolkit toolkit, final GarverenGUIFrame mainGUI) throws Exception
  {
    // Both arguments are dereferenced below, so nulls are rejected before any listener is
    // installed.
    if ((toolkit == null) || (mainGUI == null)) throw(new Exception("null arguments supplied!"));

    startTime = System.currentTimeMillis();

    // add a new global listener to the AWT-event queue
    toolkit.addAWTEventListener(new AWTEventListener()
    {
      public void eventDispatched(AWTEvent event)
      {
        // Tracking must never disturb event dispatch, so any failure in a listener is silently
        // dropped.
        try {
          if (event instanceof MouseEvent) processMouseEvent((MouseEvent)event);
        }
        catch (Throwable ex) { }
      }
    }, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);

    // Each listener registers for one mask and forwards only its own event type.
    toolkit.addAWTEventListener(new AWTEventListener()
    {
      public void eventDispatched(AWTEvent event)
      {
        try {
          if (event instanceof WindowEvent) processWindowEvent((WindowEvent)event);
        }
        catch (Throwable ex) { }
      }
    }, AWTEvent.WINDOW_FOCUS_EVENT_MASK);

    toolkit.addAWTEventListener(new AWTEventListener()
    {
      public void eventDispatched(AWTEvent event)
      {
        try {
          if (event instanceof KeyEvent) processKeyEvent((KeyEvent)event);
        }
        catch (Throwable ex) { }
      }
    }, AWTEvent.KEY_EVENT_MASK);

    // Frames that already exist are hooked here; frames added later are hooked by the container
    // listener below.
    JInternalFrame[] frames = mainGUI.desktop.getAllFrames();

    for (JInternalFrame frm : frames)
      registerInternalFrameFocusListener(frm);

    //listening in container for new internal frames added to the GUI
    mainGUI.desktop.addContainerListener(new ContainerAdapter()
    {
      public void componentAdded(ContainerEvent e)
      {
        try {
          Component c = e.getChild();
          if (c instanceof JInternalFrame) registerInternalFrameFocusListener((JInternalFrame)c);
        }
        catch (Throwable ex) { }
      }
    });


    // Status bar messages are logged as USAGE lines; null or blank messages are skipped.
    mainGUI.getStatusBar().addLogMessageListener(new GarverenGUIFrame.LogMessageListener()
    {
      public void messageEntered(String message)
      {
        try {
          if (message == null) return;
          String m = message.trim();
          if (m.length() == 0) return;
          println(USAGE, m);
        }
        catch (Throwable ex) { }
      }
    });
  }

  /**
   * Return the history of log messages since the GUI started.
   *
   * A trace of collected user activity since the gui was started.
   *
   * @return a string where each line represents a user action.
   */
  public String getHistory()
  {
    // A failure while reading the log is appended to the text instead of being thrown.
    StringBuilder bdr = new StringBuilder();
    try {
      for (String logMsg : log)
        bdr.append(logMsg).append('\n');
    }
    catch (Exception e) {
      d.log(e);
      bdr.append("EventTracking.getHistory produced exception ").append(e);
    }

    return bdr.toString();
  }

  /**
   * Returns the latest 200 messages or less than 200 messages
   */
  public String getLatestHistory()
  {
    final int MAX_COUNT = 200;
    StringBuilder bdr = new StringBuilder();
    try {
      int N = log.size();
      // Example: 250 entries give pos 50, a "[Skipped 50 messages]" header, then entries 50 to
      // 249. With 120 entries there is no header.
      int pos = Math.max(N - MAX_COUNT, 0);
      if (pos > 0)
        bdr.append("[Skipped ").append(pos).append(" messages]\n");
      for (; pos < N; pos++)
        bdr.append(log.get(pos)).append('\n');
    }
    catch (Exception e) {
      d.log(e);
      bdr.append("EventTracking.getLatestHistory produced exception ").append(e);
    }

    return bdr.toString();
  }


  /**
   * Make the event tracker listen to the given internal frame
   * @param inf
   */
  @SuppressWarnings("serial")
  private void registerInternalFrameFocusListener(JInternalFrame inf)
  {
    inf.addInternalFrameListener(new InternalFrameAdapter()
    {
      public void internalFrameActivated(InternalFrameEvent e)
      {
        try {
          JInternalFrame frame = e.getInternalFrame();
          String title = frame.getTitle();
          println(FRAME, "focus '" + title + "'");
        }
        catch (Throwable ex) { }
      }
    });
  }

  /**
   * Describes switching between toplevel windows.
   * @param e
   */
  private void processWindowEvent(WindowEvent e)
  {
    Window wnd = e.getWindow();
    // A line is written only when focus moves to a different window; repeated focus events for the
    // same window stay silent.
    if (wnd != focusedWindow) {
      String name = null;
      if (wnd instanceof Frame) name = ((Frame)wnd).getTitle();
      else if (wnd instanceof Dialog) name = ((Dialog)wnd).getTitle();

      // A null or empty title becomes a placeholder.
      if (name == null || name.length() == 0) name = "(unnamed window)";
      println(WINDOW, "focus '" + name + "'");
    }
    focusedWindow = wnd;
  }

  private void processKeyEvent(KeyEvent e)
  {
    if (e == null) return;
    Object source = null;
    if ((source = e.getSource()) == null) return;
    // One line is written per run of typing into the same component.
    if (keyTarget != source) println(KEYBOARD, "keys pressed");
    keyTarget = source;
    // Typing ends a scroll run, so the next wheel turn is logged again.
    mouseScrolled = false;
  }

  /**
   * describes the source of AWTEvents related to the mouse
   * @param evt
   */
  private void processMouseEvent(MouseEvent evt)
  {
    if (evt == null) return;
    Object src = null;
    if ((src = evt.getSource()) == null) return;

    switch (evt.getID()) {
      // mouse has been pressed
      case MouseEvent.MOUSE_PRESSED:
        mouseTarget = src; //select source as the click target
        mouseDrag = null; //cancel drag event
        break;

      // stopping after a holddown
      case MouseEvent.MOUSE_CLICKED:
      // RELEASED clears mouseTarget and mouseDrag, so the CLICKED event that follows logs nothing.
      // Each click gives one line.
      case MouseEvent.MOUSE_RELEASED:
        // Cleared so that typing after a click logs "keys pressed" again, even in the same
        // component.
        keyTarget = null;
        //if any object is being dragged
        if (mouseDrag != null) {
          println(MOUSE, "hold -> drag -> release");
        }
        // if this object was not dragged
        //and the source object was clicked on
        else if (mouseTarget != null && mouseTarget == src) {
          if (src instanceof AbstractButton) {
            println(MOUSE, "click " + buttonToString((AbstractButton)src));
          }
          else if (src instanceof JTextComponent) {
            println(MOUSE, "click " + txtFieldToString((JTextComponent)src));
          }
          else if (src instanceof JTabbedPane) {
            println(MOUSE, "click tabbed pane '" + tabToString((JTabbedPane)src) + "'");
          }
          else if (src instanceof BeliefBarTree) {
            println(MOUSE, "click BeliefBarTree " + jtreePointToString((JTree)src, evt.getX(), evt.getY()));
          }
          else if (src instanceof JTree) {
            println(MOUSE, "click tree " + jtreePointToString((JTree)src, evt.getX(), evt.getY()));
          }
          else {
            Class<?> type = src.getClass();
            println(MOUSE, "click [" + type + "]");
          }
        }
        mouseDrag = null;
        mouseTarget = null;
        mouseScrolled = false;
        break;

      case MouseEvent.MOUSE_MOVED:
        // Moving without a button held cancels any pending click.
        mouseTarget = null;
        mouseDrag = null;
        //hovering over a new object - print it
        if (src != mouseHover) {
          mouseHover = src; //setup previous hover
          if (src instanceof JMenuItem) {
             println(MOUSE, "hover menu " + buttonToString((JMenuItem)src));  //hover menu "Window"
          }
        }
        break;

      // Hold the mouse button down to drag something.
      case MouseEvent.MOUSE_DRAGGED:
        // A drag turns the pending press into a drag, so the release logs the drag line instead of
        // a click.
        mouseTarget = null; //no longer just click
        mouseDrag = src;//drag src
        mouseScrolled = false; //reset scroll
        break;

      // the mouse wheel has been turned
      case MouseEvent.MOUSE_WHEEL:
        // One "scroll" line is written per run of wheel turns. Keys, release or drag start a new
        // run.
        if (!mouseScrolled) println(MOUSE, "scroll");
        mouseScrolled = true;
        break;

      default: //MOUSE_ENTERED or MOUSE_EXITED
        break;
    }

  }

  /**
   * small helper function
   *
   * @param obj
   * @return filename or null
   */
  private String getFileName(Object obj)
  {
    if (obj == null) return null;
    String path = obj.toString();
    // The object's text is treated as a path and only the last name is kept, e.g. "a/b/open.gif"
    // gives "open.gif".
    try { return new File(path).getName(); }
    catch(Exception e) { return path; }
  }

  /**
   * return the text belonging to the row of the selected tab
   * @param tabbedPane
   */
  private String tabToString(JTabbedPane tabbedPane)
  {
    int selectedRow = tabbedPane.getSelectedIndex();
    String name = "(no tab selected)";
    // An index of -1 means no tab is selected.
    if (selectedRow >= 0) name = tabbedPane.getTitleAt(selectedRow);
    return name;
  }

  /**
   * return a textfield as a string
   * @param txtFld
   */
  private String txtFieldToString(JTextComponent txtFld)
  {
    boolean enabled = txtFld.isEnabled();
    String name ="[a text-field]";
    if (!enabled) name += " (disabled)";
    return name;
  }

  /**
   * describes a button, its icon, text and tooltip
   * @param btn
   */
  private String buttonToString(AbstractButton btn)
  {
    String btnText = btn.getText();
    String iconFile = getFileName(btn.getIcon());
    boolean enabled = btn.isEnabled();
    StringBuilder bdr = new StringBuilder();

    if (btnText != null && btnText.length() != 0) {
      bdr.append('\'').append(btnText).append("' "); // 'text'
    }
    if (iconFile != null && iconFile.length() != 0) {
      bdr.append('[').append(iconFile).append("] ");  // [figFile]
    }

    // The placeholder appears only when there is neither text nor icon; tooltip and disabled state
    // are still appended after it.
    if (bdr.length() == 0) bdr.append("(unnamed button) ");
    String toolTip = btn.getToolTipText();
    if (toolTip != null && toolTip.length() != 0) {
      bdr.append('"').append(toolTip).append("\" ");  // "tooltip"
    }
    if (!enabled) {
      bdr.append("(disabled) ");
    }
    return bdr.toString();
  }

  /**
   * jtreePointToString
   * @param tree
   * @param x
   * @param y
   * @return the node name
   */
  private String jtreePointToString(JTree tree, int x, int y)
  {
    tree.getRowForLocation(x, y);
    TreePath tpath = tree.getPathForLocation(x, y);
    // A point outside every row gives an empty description.
    if (tpath == null) return "";
    StringBuilder bdr = new StringBuilder("node ");
    String prefix = null;
    // Belief bar nodes are quoted and joined by "->"; other nodes are bracketed with newlines
    // flattened. E.g. path root, A, B gives "node [root]'A'->'B'".
    for (Object node : tpath.getPath())
    {
      if (node instanceof BeliefBarNode) {
        if (prefix != null) bdr.append(prefix);
        prefix = "->";
        BeliefBarNode bNode = (BeliefBarNode)node;
        bdr.append('\'');
        try { bdr.append(bNode.getName()); } catch (Exception ee) { bdr.append("[err name]"); }
        bdr.append("'");
      }
      else {
        bdr.append('[').append(node.toString().replace('\n', ' ')).append("]");
      }
    }

    return bdr.toString();
  }

  /**
   * time since start
   */
  private String time()
  {
    long t = System.currentTimeMillis() - startTime;
    t /= 1000;
    // Elapsed time as h:mm:ss with hours not wrapped, e.g. 3725 s gives "1:02:05".
    return String.format("%d:%02d:%02d", t / 3600, (t % 3600) / 60, (t % (60)) );
  }

  /**
   * process a line
   * @param line
   */
  private void println(int mode, String line)
  {
    String modeStr = "";
    switch (mode) {
      case MOUSE:    modeStr = "[MOUSE] "; break;
      // Every tag is eight characters wide, so message columns line up.
      case WINDOW:   modeStr = "[WINDOW]"; break;
      case USAGE:    modeStr = "[USAGE] "; break;
      case FRAME:    modeStr = "[FRAME] "; break;
      case KEYBOARD: modeStr = "[KEYS]  "; break;
      default:       modeStr = "[??????]"; break;
    }
    // E.g. "0:00:05 [MOUSE]  click ...".
    line = time() + " " + modeStr + " " + line;

    //register the line
    log.add(line);
    // The line is always kept in the log; d prints it only in debug mode.
    d.println(line);
  }
}
