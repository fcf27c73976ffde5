package COM.garveren.HGUI;
import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.ClassParseListener;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

/**
 * The frame of the Garveren application.
 *
 */
public class GarverenGUIFrame extends JFrame
{

  protected JScrollPane scrollPane = new JScrollPane();
  public JDesktopPane desktop;
  private GarverenDesktopManager desktopManager;


  /**
   * Static, so the list is shared by every instance of this frame.
   */
  private static LinkedList<GarverenNetworkFrame> networkFrameList = new LinkedList<GarverenNetworkFrame>();
  private HashMap<GarverenNetworkFrame, Integer> storedNetworkFrameZOrders;

  private JTextField conflictLabel;

  private String rootLoadPath = "";

  /**
   * Counts over the shared static list, not only this frame's desktop.
   */
  protected int getIconifiedNetworkFramesCount()
  {

    int ret = 0;

    for (GarverenNetworkFrame frame : networkFrameList)
    {
      if (frame.isIcon())
      {
        ret++;
      }
    }

    return ret;

  }


  protected boolean isBetaVersion()
  {
    return Garveren.isBeta();
  }

  /**
   * Places the component in the middle of this frame, based on its preferred size.
   */
  protected void centerComponent(Component component)
  {
    // An 800-pixel-wide frame and a 200-pixel-wide component give dx = 300. The result is offset
    // by this frame's own position, so it suits windows placed in the same coordinate space as
    // this frame.
    int dx = getWidth() / 2 - component.getPreferredSize().width / 2;
    int dy = getHeight() / 2 - component.getPreferredSize().height / 2;
    component.setLocation(getX() + dx, getY() + dy);
  }

  /**
   * Mirrors frame positions from the outside in: the first and last frames swap places, then the
   * second and second-to-last, and so on. With frames A to E, A and E swap, B and D swap, and C
   * stays put. The passed vector is emptied down to at most one element, so callers cannot rely on
   * its contents afterwards.
   */
  private void changeFramePositions(Vector<GarverenNetworkFrame> netVec)
  {

    Vector<GarverenNetworkFrame> originalVec = new Vector<GarverenNetworkFrame>();

    // Copied before the swap loop removes elements, so every frame can still be selected
    // afterwards.
    originalVec.addAll(netVec);

    if (netVec != null)
    {
      GarverenNetworkFrame tmpFrame = null;

      if (netVec.size() > 0)
      {
        tmpFrame = netVec.get(netVec.size() - 1);
      }

      while (netVec.size() > 1)
      {
        GarverenNetworkFrame first = netVec.get(0);
        GarverenNetworkFrame last = netVec.get(netVec.size() - 1);

        Point pos = first.getLocation();
        first.setLocation(last.getLocation());
        last.setLocation(pos);

        netVec.remove(first);
        netVec.remove(last);

        validate();
      }

      // Selecting in the original order leaves the last frame of the list as the selected one.
      if (tmpFrame != null)
      {
        for (GarverenNetworkFrame tmpNetFrame : originalVec)
        {
          if (tmpNetFrame != null)
          {
            selectNetworkFrame(tmpNetFrame);
          }
        }
      }
    }
  }

  protected void storeNetworkFramesZOrders()
  {
    // Each call replaces the previous snapshot.
    storedNetworkFrameZOrders = new HashMap<GarverenNetworkFrame, Integer>();

    for (GarverenNetworkFrame frame : getNetworkFrames())
    {
      storedNetworkFrameZOrders.put(frame, new Integer(desktop.getComponentZOrder(frame)));
    }
  }

  /**
   * Does nothing until storeNetworkFramesZOrders() has run. Frames missing from the snapshot keep
   * their place.
   */
  protected void restoreProjecFramesZOrders()
  {
    if (storedNetworkFrameZOrders == null)
      return;

    for (GarverenNetworkFrame frame : getNetworkFrames())
    {
      // A stored index can become invalid when the desktop's component count changes; each failure
      // is ignored so the remaining frames are still restored.
      try
      {
        Integer z = storedNetworkFrameZOrders.get(frame);

        if (z != null)
        {
          desktop.setComponentZOrder(frame, z);
        }
      }
      catch (Exception e)
      {
      }
    }
  }

  /******************************************************************************
   *----------------------------------------------------------------------------*
   * StatusBar class
   *----------------------------------------------------------------------------*
   ******************************************************************************
   */

  public class StatusBar
      extends JPanel
  {

    private JLabel messageField;
    private ConflictField conflictField;
    private boolean locked=false;

    /**
     * Listeners that should be notified when a message is logged.
     **/
    private LinkedList<LogMessageListener> logMessageListeners=null;

    public StatusBar()
    {
      this.setLayout(new BorderLayout());
      messageField = new JLabel();
      conflictField = new ConflictField();

      messageField.setFont(GarverenGUIConstants.STATUS_BAR_FONT);

      conflictField.setBorder(BorderFactory.createLoweredBevelBorder());
      messageField.setBorder(BorderFactory.createLoweredBevelBorder());

      // workaround: add a RigidArea to ensure a minimum height of the status bar.
      add(Box.createRigidArea(new Dimension(2, 2)),BorderLayout.NORTH);

      add(messageField);

      add(conflictField,BorderLayout.EAST);
    }

    protected void write(String s) {
      write(s, true);
    }

    protected void write(String s, boolean fireEvent)
    {
      // While locked, messages are dropped and listeners are not notified.
      if(!locked) {
        messageField.setText(" " + s);
        conflictField.repaint();
        if(fireEvent)
          fireLogMessageEntered(s);
      }
    }

    protected void clear()
    {
      // Clearing honours the lock and does not notify listeners; realClear() ignores the lock and
      // also blanks the conflict bar.
      write("",false);
    }


    protected void realClear()
    {
      messageField.setText("");
      conflictField.clear();
    }

    protected void writeResult(String result)
    {
      write(GarverenGUIFrame.this.getResultDesc(result));
    }

    protected void writePrefixedResult(String prefix, String result)
    {
      write(prefix+GarverenGUIFrame.this.getResultDesc(result));
    }

    protected void writeSuffixedResult(String result, String suffix) {
      write(GarverenGUIFrame.this.getResultDesc(result)+suffix);
    }

    protected void lock()
    {
      locked=true;
    }

    protected void unlock()
    {
      locked=false;
    }

    protected Dimension getConflictFieldSize()
    {
      return conflictField.getSize();
    }

    protected JPanel getConflictField()
    {
      return conflictField;
    }

    public double getConflict()
    {
      return conflictField.getConflict();
    }

    public boolean displaysConflict() {
      GarverenNetworkFrame selectedFrame = getSelectedNetworkFrame();
      // Uses the measure kept from the bar's last paint, not a fresh value from the domain.
      return selectedFrame != null && selectedFrame.runMode &&
          selectedFrame.beliefBars != null && selectedFrame.beliefBars.getDomain() != null &&
          getConflict() >= 0.1;
    }

    public void addLogMessageListener(LogMessageListener l) {
      // The list is created on first use; adding the same listener twice has no effect.
      if(logMessageListeners==null)
        logMessageListeners=new LinkedList<LogMessageListener>();
      if(!logMessageListeners.contains(l))
        logMessageListeners.add(l);
    }

    public void removeLogMessageListener(LogMessageListener l) {
      if(logMessageListeners!=null)
        logMessageListeners.remove(l);
    }

    protected void fireLogMessageEntered(String message) {
      if(logMessageListeners!=null) {
        for(LogMessageListener l:logMessageListeners) {
          l.messageEntered(message);
        }
      }
    }
  }

  /**
   * Implemented by classes, that wants activity log messages.
   **/
  public interface LogMessageListener {
    public void messageEntered(String message);
  }

  /******************************************************************************
   *----------------------------------------------------------------------------*
   * ConflictField
   *----------------------------------------------------------------------------*
   ******************************************************************************
   */

  private class ConflictField
      extends JPanel
  {
    private ConflictBar conflictBar;

    public ConflictField()
    {
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      // The label is created here but stored in the outer frame's field, so the conflict bar can
      // enable it. Its disabled text colour equals the panel background, so the text stays
      // invisible until setEnabled(true) is called.
      conflictLabel = new JTextField(" " +
                                     GarverenGUIConstants.get("CONFLICT_LABEL"));
      conflictLabel.setFont(GarverenGUIConstants.STATUS_BAR_FONT);
      conflictLabel.setEditable(false);
      conflictLabel.setEnabled(false);
      conflictLabel.setDisabledTextColor(UIManager.getDefaults().
                                              getColor("Panel.background")
      );
      conflictLabel.setBorder(null);

      add(conflictLabel);

      conflictBar = new ConflictBar();

      add(conflictBar);
    }

    public void clear()
    {
      conflictBar.clear();
    }

    public double getConflict()
    {
      return conflictBar.getConflict();
    }
  }

  /******************************************************************************
   *----------------------------------------------------------------------------*
   * ConflictBar
   *----------------------------------------------------------------------------*
   ******************************************************************************
   */

  private class ConflictBar
      extends JPanel
  {

    private int width = 100;
    private int height = 20;

    private double conflictMeasure = 0;
    private boolean clear=false;

    public ConflictBar()
    {
      ToolTipManager.sharedInstance().registerComponent(this);
    }

    public Dimension getPreferredSize()
    {
      return new Dimension(width, height);
    }

    public String getToolTipText()
    {
      // Any failure, such as no selected network frame, yields no tooltip instead of an error.
      try
      {
    	BeliefBarPanel beliefBars = getSelectedNetworkFrame().beliefBars;
    	// No tooltip once CG evidence is propagated; otherwise the tooltip shows the natural log
    	// of the domain conflict.
    	if(beliefBars==null || beliefBars.getDomain().cgEvidenceIsPropagated())
          return null;
     	double conflict = Math.log(beliefBars.getDomain().getConflict());
        return GarverenGUIUtils.printDouble(conflict,3,Math.abs(conflict)<0.001);
      }
      catch (Exception ex)
      {
      }

      return null;
    }

    public double getConflict()
    {
      return conflictMeasure;
    }

    public void clear() {
      clear=true;
      paintImmediately(getX(),getY(),getWidth(),getHeight());
    }

    public void paintComponent(Graphics g)
    {
      // The background is filled first so every early return below leaves an empty bar instead of
      // stale drawing.
      g.setColor(UIManager.getDefaults().
                 getColor("Panel.background"));
      g.fillRect(0, 0, this.getWidth(), this.getHeight());

      // One-shot flag set by clear(): the paint it triggers only blanks the bar, and the next
      // paint draws normally again.
      if(clear) {
        clear=false;
        return;
      }

      GarverenNetworkFrame currentFrame=getSelectedNetworkFrame();

      try
      {
        if (currentFrame!=null && !currentFrame.isIcon() && currentFrame.runMode
            && currentFrame.beliefBars != null
            && currentFrame.beliefBars.getDomain()!=null
            && currentFrame.beliefBars.getDomain().isCompiled()) {
          Domain domain=currentFrame.beliefBars.getDomain();
          // Returns after the background fill, so the bar stays blank while the label state and
          // the stored measure keep their earlier values.
          if(domain.cgEvidenceIsPropagated() || currentFrame.getNetworkPanel().isLIMIDs())
            return;
          try {
            // Under max equilibrium the measure is forced to 0, which keeps the bar hidden.
            if(domain.equilibriumIs(Domain.H_EQUILIBRIUM_MAX))
              conflictMeasure=0;
            else
              conflictMeasure = Math.log(domain.getConflict());
          } catch (ExceptionGarveren e) {
            conflictMeasure=0;
          }
          // The measure is the natural log of the domain conflict, so 0 means no conflict. A
          // conflict of 1.2 gives about 0.18 and is drawn; 1.05 gives about 0.05 and is hidden.
          boolean displayConflict=Math.abs(conflictMeasure) >= 0.1;
          conflictLabel.setEnabled(displayConflict);
          if(displayConflict) {
            JunctionTree.paintConflictBar(g, conflictMeasure, Math.abs(conflictMeasure),
                                          this.getWidth(), this.getHeight(), false);
          }
        } else {
          conflictLabel.setEnabled(false);
        }
      }
      catch (ExceptionGarveren ex)
      {
        ex.printStackTrace();
      }
    }
  }

  /**
   * *************************************************************************
   *****************************************************************************
   * <p/>
   * MouseHandler
   * <p/>
   * Class to handle status messages
   * <p/>
   ****************************************************************************
   * **************************************************************************
   */
  public class MouseHandler
      extends MouseAdapter
  {
    private StatusBar status;

    public MouseHandler(StatusBar status)
    {
      this.status = status;
    }

    @Override
    public void mouseEntered(MouseEvent evt)
    {
      if (evt.getSource() instanceof AbstractButton)
      {
        AbstractButton button = (AbstractButton) evt.getSource();
        Action a = button.getAction();
        if (a != null)
        {
          String shortName = (String) a.getValue("LongDescription");
          String text = getConsDesc(shortName, a.isEnabled());
          // Hover hints are shown without notifying log listeners, so they do not enter the
          // activity log.
          status.write(text, false);

        }
      }
    }

    @Override
    public void mouseExited(MouseEvent evt)
    {
      if (evt.getSource() instanceof AbstractButton)
      {
        AbstractButton button = (AbstractButton) evt.getSource();
        if (button.getAction() != null)
        {
          // Only buttons with an action wrote a hint on entry, so only those clear it.
          status.clear();
        }
      }
    }
  }

  /******************************************************************************
   *----------------------------------------------------------------------------*
   * ClassInfoList
   *----------------------------------------------------------------------------*
   ******************************************************************************
   */

  protected class ClassInfoList extends LinkedList<ClassInfo>
  {

    /**
     * Reorders this list in place so that position i holds the i-th class returned by
     * ClassList.order(); only entries that are classes take part in that order. Returns this list
     * itself.
     */
    public ClassInfoList order() throws ExceptionGarveren
    {
      ClassList clist = createClassList();
      clist = clist.order();
      for (int i = 0; i < clist.size(); i++)
      {
        int index = getIndex(clist.get(i));
        if (index < 0)
          new GarverenGUIError("GarverenGUIFrame.ClassInfoList.init()",
                            GarverenGUIConstants.get("str_class_not_found")
          );
        if (i != index)
        {
          ClassInfo tempClass = get(i);
          set(i, get(index));
          set(index, tempClass);
        }
      }
      return this;
    }

    /**
     * An empty list counts as saved.
     */
    public boolean isSaved()
    {
      for (ClassInfo thisClass : this)
      {
        if (!thisClass.isSaved())
          return false;
      }
      return true;
    }


    private ClassList createClassList()
    {
      ClassList act = new ClassList();
      for (ClassInfo thisClass : this)
      {
        if (!thisClass.isClass())
          continue;

        act.add(thisClass.getCls());
      }
      return act;
    }

    /**
     * Matches by identity, not equals().
     */
    private int getIndex(COM.garveren.HAPI.Class c)
    {
      int n = this.size();
      for (int i = 0; i < n; i++)
      {
        if (get(i).getCls() == c)
          return i;
      }
      return -1;
    }


    private ClassInfo getClassInfo(COM.garveren.HAPI.Class c)
    {
      int n = this.size();
      for (int i = 0; i < n; i++)
      {
        if (get(i).getCls() == c)
          return get(i);
      }
      return null;
    }

  }

  /******************************************************************************
   *----------------------------------------------------------------------------*
   * HGUIPureClassCollectionParseListener
   *----------------------------------------------------------------------------*
   ******************************************************************************
   */

  private class HGUIPureClassCollectionParseListener
      implements ClassParseListener
  {
    String error;
    int line;

    /**
     * Only the most recent error and its line are kept.
     */
    public void parseError(int line, String msg)
    {
      this.line = line;
      error = GarverenGUIConstants.get("str_ARG0_in_line_ARG1", new String[]
                                    {msg, "" + line}
      );
    }

    /**
     * Referenced classes are not loaded, so only the file itself is parsed.
     */
    public void insertClass(String className, ClassCollection cc)
    {
      // do not attempt to parse loaded classes
    }
  }


  /******************************************************************************
   *----------------------------------------------------------------------------*
   * HGUIParseListener
   *----------------------------------------------------------------------------*
   ******************************************************************************
   */

  private class HGUIParseListener
      implements ClassParseListener
  {
    String error;
    int line;

    public void parseError(int line, String msg)
    {
      this.line = line;
      error = GarverenGUIConstants.get("str_ARG0_in_line_ARG1", new String[]
                                    {msg, "" + line}
      );
    }

    public void insertClass(String className, ClassCollection cc)
    {
      try
      {
        // Looks for className.oobn first, then className.net. rootLoadPath is joined without a
        // separator, so it must be empty or end with one.
        String netFile = rootLoadPath + className + ".oobn";
        if (netFileExists(netFile))
        {
          // Passing this listener lets classes referenced from the parsed file be resolved the
          // same way.
          cc.parseClasses(netFile, this);
        }
        else
        {
          netFile = rootLoadPath + className + ".net";
          if (netFileExists(netFile))
          {
            cc.parseClasses(netFile, this);
          }
          else
          {
            throw new FileNotFoundException(GarverenGUIConstants.get(
                "str_file_ARG0_net_oobn_not_found",
                new String[] {rootLoadPath + className}));
          }
        }
      }
      catch (ExceptionGarveren ex)
      {
        // A parse failure is reported in a dialog and the class is skipped; missing or mismatched
        // files go through GarverenGUIError instead.
        JOptionPane.showMessageDialog(GarverenGUIFrame.this,
                                      GarverenGUIConstants.get("PARSING_OF") +
                                      className + GarverenGUIConstants.get("FAILED") + ex.getMessage(),
                                      GarverenGUIConstants.get("PARSE_ERROR"),
                                      JOptionPane.INFORMATION_MESSAGE);
      }
      catch (FileNotFoundException ex)
      {
        new GarverenGUIError(ex.getMessage());
        return;
      }
      catch (NoNetDefFoundException ex)
      {
        new GarverenGUIError(ex.getMessage());
        return;
      }
      catch (IOException ex)
      {
        new GarverenGUIError(ex.getMessage());
      }
    }

    /**
     * Returns false when the file is missing or has no line whose first token is "class". The
     * first such line decides: a matching name returns true, any other name throws
     * NoNetDefFoundException. Blank lines are skipped.
     */
    private boolean netFileExists(String name) throws NoNetDefFoundException, IOException
    {
      File ret = new File(name);
      String className = getNetName(ret);
      if (!ret.exists())
        return false;
      else
      {
        BufferedReader reader = new BufferedReader(new FileReader(ret));
        try
        {
          String line;
          while ((line = reader.readLine()) != null)
          {
            if (line.trim().equals(""))
              continue;
            StringTokenizer tok = new StringTokenizer(line);
            if (tok.nextToken().equals("class"))
            {
              if (tok.nextToken().equals(className))
                return true;
              else
              {
                throw new NoNetDefFoundException(ret, className);
              }
            }
          }
          return false;
        }
        finally
        {
          // Closed on every exit, including the early return and a thrown exception.
          reader.close();
        }
      }
    }
  }

  /******************************************************************************
   *----------------------------------------------------------------------------*
   * FileList
   *----------------------------------------------------------------------------*
   ******************************************************************************
   */

  private class FileList extends LinkedList<File>
  {
    /**
     * Matches on file name only, so files with the same name in different directories count as
     * present.
     */
    protected boolean contains(String name)
    {
      for (File thisFile : this)
      {
        if (name.equals(thisFile.getName()))
          return true;
      }
      return false;
    }

    protected boolean contains(File f)
    {
      return contains(f.getName());
    }

    public String toString()
    {
      String s = "";
      Iterator i = this.iterator();
      while (i.hasNext())
      {
        s = s.concat(((File) i.next()).getName()) + ", ";
      }
      // Removes the ", " appended after the last name: "a, b, " becomes "a, b", and an empty list
      // gives "".
      int index = s.lastIndexOf(",");
      if (index > 0)
        return s.substring(0, s.lastIndexOf(","));
      else
        return s;
    }
  }

  /******************************************************************************
   *----------------------------------------------------------------------------*
   * GarverenDesktopManager
   *----------------------------------------------------------------------------*
   ******************************************************************************
   */

  private class GarverenDesktopManager extends DefaultDesktopManager
  {
    private JDesktopPane desktop;
    private JScrollPane scrollPane;
    private Dimension tmpSize = new Dimension(0, 0);

    public Dimension getDesktopSize()
    {
      return desktop.getSize();
    }

    public GarverenDesktopManager(final JDesktopPane desktop,
                               final JScrollPane scrollPane)
    {
      this.desktop = desktop;
      this.scrollPane = scrollPane;
    }

    public Dimension getPreferredDesktopSize()
    {
      // Subtracts the scroll bar thicknesses so content of this size fits without scroll bars; an
      // 800 by 600 pane with 16-pixel bars gives 784 by 584.
      Dimension ret = scrollPane.getSize();
      ret.width -= scrollPane.getVerticalScrollBar().getPreferredSize().width;
      ret.height -= scrollPane.getHorizontalScrollBar().getPreferredSize().height;
      return ret;
    }

    public void validateDesktop()
    {
      // The preferred size starts at the visible area and grows to cover the bottom-right corner
      // of every normal frame; a 400 by 300 frame at (500, 400) needs at least 900 by 700.
      Dimension ret = getPreferredDesktopSize();
      Point pos;
      JInternalFrame frames[] = desktop.getAllFrames();
      for (JInternalFrame frame : frames)
      {
        if (!frame.isIcon() && !frame.isClosed() && !frame.isMaximum())
        {
          frame.getSize(tmpSize);
          pos = frame.getLocation();
          tmpSize.width += pos.x;
          tmpSize.height += pos.y;
          if (tmpSize.width > ret.width)
          {
            ret.width = tmpSize.width;
          }
          if (tmpSize.height > ret.height)
          {
            ret.height = tmpSize.height;
          }
        }
        else
        {
          if (frame.isIcon())
          {
            // Parked at the origin here; arrangeIcons() at the end sets the final icon positions.
            frame.getDesktopIcon().setLocation(0, 0);
          }
        }
      }

      scrollPane.getSize();
      desktop.setPreferredSize(ret);
      scrollPane.validate();
      frames = desktop.getAllFrames();

      // Maximized frames are maximized again so they take up the new desktop size.
      for (JInternalFrame frame : frames)
      {
        if (frame.isMaximum())
        {
          try
          {
            frame.setMaximum(true);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
      arrangeIcons();
      updateBackground();
    }

    public int arrangeIcons()
    {

      int count = 0;
      Dimension dim = null;
      JInternalFrame frames[] = desktop.getAllFrames();
      for (JInternalFrame a_frame : frames)
      {
        if (a_frame.isIcon())
        {
          count++;
        }
        if (dim == null)
        {
          dim = new Dimension(a_frame.getDesktopIcon().getWidth(),
                              a_frame.getDesktopIcon().getHeight());
        }
      }

      if (count >= 1 && dim != null)
      {
        int desktopWidth = desktop.getWidth();
        int desktopHeight = desktop.getHeight();

        int width = dim.width;
        int height = dim.height;
        // The icon size comes from the first frame on the desktop, iconified or not, and is
        // applied to all icons. A 500-pixel-wide desktop with 160 by 30 icons gives 3 per row, and
        // the fourth icon goes to row 1 at y = height - 60.
        int iconsPerRow = desktopWidth / width;
        int currentRow = 0;
        int currentCol = 0;
        for (JInternalFrame a_frame : desktop.getAllFrames())
        {
          if (a_frame.isIcon())
          {

            if (currentCol == iconsPerRow)
            {
              currentCol = 0;
              currentRow++;
            }
            // Rows fill from the bottom edge upwards, each row left to right.
            a_frame.getDesktopIcon().setLocation(

                currentCol * width,
                desktopHeight - (currentRow + 1) * height);
            currentCol++;
          }
        }
        // Number of icon rows used; 0 when no frame is iconified.
        return (currentRow + 1);
      }
      return 0;
    }

    @Override
    public void minimizeFrame(JInternalFrame jif)
    {
      super.minimizeFrame(jif);
      validateDesktop();
    }

    @Override
    public void openFrame(JInternalFrame jif)
    {
      super.openFrame(jif);
      validateDesktop();
    }

    @Override
    public void closeFrame(JInternalFrame jif)
    {
      super.closeFrame(jif);
      validateDesktop();
    }

    @Override
    public void deiconifyFrame(JInternalFrame jif)
    {
      super.deiconifyFrame(jif);
      validateDesktop();
    }

    @Override
    public void maximizeFrame(JInternalFrame jif)
    {
      super.maximizeFrame(jif);
      validateDesktop();
    }

    @Override
    public void iconifyFrame(JInternalFrame jif)
    {
      super.iconifyFrame(jif);
      validateDesktop();
    }

    @Override
    public void beginResizingFrame(JComponent jc, int i)
    {
      super.beginResizingFrame(jc, i);
    }

    @Override
    public void beginDraggingFrame(JComponent jc)
    {
      // A component whose client property "dragMode" is "fixed" cannot be moved. The begin, drag
      // and end callbacks all test it, so the default manager only ever sees complete drag
      // sequences.
      if(!"fixed".equals(jc.getClientProperty("dragMode"))) {
        super.beginDraggingFrame(jc);
      }
    }

    @Override
    public void endResizingFrame(JComponent jc)
    {
      // As with dragging, resizing revalidates the desktop only when it ends; resizeFrame leaves
      // the desktop size alone.
      super.endResizingFrame(jc);
      validateDesktop();
    }

    @Override
    public void dragFrame(JComponent f, int newX, int newY)
    {
      if(!"fixed".equals(f.getClientProperty("dragMode"))) {
        super.dragFrame(f, newX, newY);
      }
    }

    @Override
    public void endDraggingFrame(JComponent f)
    {
      if(!"fixed".equals(f.getClientProperty("dragMode"))) {
        super.endDraggingFrame(f);
        // The desktop size is recomputed once, when the drag ends, not on every mouse move.
        validateDesktop();
      }
    }

    @Override
    public void resizeFrame(JComponent f,
                            int newX, int newY, int newWidth, int newHeight)
    {
      super.resizeFrame(f, newX, newY, newWidth, newHeight);
    }

    @Override
    public void setBoundsForFrame(JComponent f,
                                  int newX, int newY, int newWidth, int newHeight)
    {
      super.setBoundsForFrame(f, newX, newY, newWidth, newHeight);
    }
  }

  /******************************************************************************
   *----------------------------------------------------------------------------*
   * CloseFrameListener
   *----------------------------------------------------------------------------*
   ******************************************************************************
   */

  private class CloseFrameListener extends WindowAdapter
  {
    @Override
    public void windowClosing(WindowEvent evt)
    {
      closeFrame();
    }
  }

  /******************************************************************************
   *----------------------------------------------------------------------------*
   * ResizeFrameListener
   *----------------------------------------------------------------------------*
   ******************************************************************************
   */

  private class ResizeFrameListener extends ComponentAdapter
  {
    @Override
    public void componentResized(ComponentEvent evt)
    {
      // Resizing the main window changes the visible area, so the desktop's preferred size and
      // icon rows are recomputed.
      desktopManager.validateDesktop();
      updateBackground();
    }
  }
}
