/*
 * Main application window that hosts project windows on a desktop pane and shows a status bar with
 * a message field and a conflict bar. Action descriptions, file history and project creation feed
 * into it. The status bar and the conflict bar read the selected project frame's belief bars and
 * domain to decide what to show. The recent-file list lives in fileList: readPreviousFilesList
 * fills it from the dot file and addFileToFileList reorders it, and both rebuild the tail of the
 * File menu. Each new project frame gets an activation listener that keeps cc in step, plus a
 * Windows menu entry. Opening a file picks a loader by extension and falls back to trying both
 * loaders after the user confirms.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionError;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.filechooser.FileSystemView;

public class GarverenGUIFrame extends JFrame {

    /**
     * Loader selectors passed to loadFile(File, int); one covers both .net and .oobn files, the
     * other covers .hkb files.
     */
    private static int FILETYPE_NET_OR_OOBN = 1, FILETYPE_HKB = 2;
    
    protected JMenuBar fullMenuBar = new JMenuBar();   
    private JMenu fileMenu;
    private JMenu windowsMenu;
    /**
     * Mirrors the Windows menu: every project frame's menu item is added both to windowsMenu and
     * to this model.
     */
    DefaultListModel windowsListModel = null;
    protected JDesktopPane desktop;
    protected Preferences preferences;
    protected StatusBar statusBar = new StatusBar();
    
    /**
     * Counter behind generated "unnamed" project names; it only grows, so a closed project's
     * number is not reused.
     */
    private int projectFrameCount = 0;
    

    
    /**
     * Recent-file slots, preferences.recently_used of them once readPreviousFilesList has run; a
     * null entry is an empty slot and gets no menu item.
     */
    protected Vector<File> fileList;
    /**
     * Both defaults point at the working directory, so file dialogs have a start location before
     * any file has been chosen.
     */
    private File lastDataFile = new File(".");
    private File lastCaseFile = new File(".");
        
    private File dotFile;
       
    /**
     * When true, updateFileListMenu shifts its fixed File-menu positions down by 8.
     */
    private boolean menuIsMinimized = false;
    
    /**
     * Class collection of the active project, updated through setCurrentClassCollection when a
     * project frame is activated.
     */
    protected ClassCollection cc = null;

    /**
     * Keeps the current class collection in step with the active project window. A selected frame
     * that is not a GarverenProjectFrame fails the cast, and that failure, like any other here, is
     * ignored.
     */
    class InternalListener implements InternalFrameListener {
        public void internalFrameActivated(InternalFrameEvent e) {
        	try{
	            GarverenProjectFrame selectedProjectFrame = (GarverenProjectFrame)desktop.getSelectedFrame();
	            setCurrentClassCollection(selectedProjectFrame);
        	}catch(Exception ex){
        		//ignore
        	}
        }
        public void internalFrameClosing(InternalFrameEvent e) {}
        public void internalFrameClosed(InternalFrameEvent e) {}
        public void internalFrameOpened(InternalFrameEvent e) {}
        public void internalFrameIconified(InternalFrameEvent e) {}
        public void internalFrameDeiconified(InternalFrameEvent e) {}
        public void internalFrameDeactivated(InternalFrameEvent e) {}
    };
    
    protected interface LogMessageListener {
    	public void messageEntered(String message);
    }
    
    boolean makingProgress = false;
    ProgressPane progressPane = null;


    /**
     * Only the first call of a progress run clears the status bar and sizes the pane to the
     * current frame size, because makingProgress stays true until clearProgress resets it. The
     * glass pane is created lazily on first use. paintImmediately repaints right away rather than
     * waiting for a queued repaint.
     */
    protected void makeProgress() {
        if (progressPane==null) {
            progressPane = new ProgressPane();
            setGlassPane(progressPane);
        }
        if (!makingProgress) {
            statusBar.realClear();
            progressPane.init(getWidth(), getHeight());
        }
        makingProgress = true;
        if (!progressPane.isVisible())
            progressPane.setVisible(true);
        progressPane.paintImmediately();
    }
    

    private void setCursor(Cursor c, Container container) {
        setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        Component [] components = container.getComponents();
        for (int i=0; i<components.length; i++)
            if (components[i] instanceof Container)
                setCursor(c, (Container)components[i]);
    }  
    
    
    /**
     * Runs its body if a progress run is active or the pane is still visible. It repaints the menu
     * bar and status bar, which the glass pane covered. It always leaves makingProgress false, so
     * the next makeProgress starts a new run.
     */
    protected void clearProgress() { 
        if (makingProgress || (progressPane!=null && progressPane.isVisible())) {
            progressPane.setVisible(false);
            fullMenuBar.repaint();
            getStatusBar().repaint();
        }
        makingProgress = false;
    }
    
  

    protected StatusBar getStatusBar() {	
        return statusBar;
    }
 
      
    
    /**
     * Bottom bar of the frame: a message label in the centre and the conflict field on the east
     * side. Messages can be passed on to log listeners.
     */
    public class StatusBar extends JPanel {
        private JLabel messageField;
        private ConflictField conflictField;
        /**
         * While true, write and clear change nothing; realClear ignores this flag.
         */
        private boolean locked = false;

        
        public StatusBar() {
            setLayout(new BorderLayout());
            messageField = new JLabel();
            conflictField = new ConflictField();
            messageField.setFont(GarverenGUIConstants.STATUS_BAR_FONT);
            conflictField.setBorder(BorderFactory.createLoweredBevelBorder());
            messageField.setBorder(BorderFactory.createLoweredBevelBorder());
            add(Box.createRigidArea(new Dimension(2, 2)), "North");
            add(messageField);
            add(conflictField, "East");
        }
        
        protected void write(String s) {
            write(s, true);
        }
        
        /**
         * The text is shown with one leading space. The conflict field is repainted so its bar
         * tracks the current domain. Only when log is true are listeners told about the message.
         */
        protected void write(String s, boolean log) {
            if (!locked) {
                messageField.setText(" " + s);
                conflictField.repaint();
                if(log)
                	fireLogMessageEntered(s);
            }
        }
        
        /**
         * Goes through write, so a locked bar keeps its text, and the empty string is never sent
         * to log listeners.
         */
        protected void clear() {
            write("", false);
        }
        
        /**
         * Unlike clear, this bypasses the lock and also blanks the conflict bar for one paint.
         */
        protected void realClear() {
            messageField.setText("");
            conflictField.clear();
        }
            
        /**
         * Shows only the part of an action description after its last separator, as picked by
         * getResultDesc.
         */
        protected void writeResult(String s) {
            write(getResultDesc(s));
        }
        
        protected void writePrefixedResult(String prefix, String result) {
            write(prefix + getResultDesc(result));
        }
        
        protected void writeSuffixedResult(String result, String suffix) {
            write(getResultDesc(result) + suffix);       
        }
        
        protected void lock() {
            locked = true;
        }
        
        protected void unlock() {
            locked = false;
        }
        
        protected Dimension getConflictFieldSize() {
            return conflictField.getSize();
        }
        
        
        
        /**
         * Returns the value cached by the conflict bar's last paint, not a fresh reading of the
         * domain.
         */
        public double getConflict() {
            return conflictField.getConflict();
        }
        
        
        
        /**
         * True only in run mode with a domain behind the belief bars and a cached conflict of at
         * least 0.1. This is the same threshold the bar uses to decide whether to draw.
         */
        public boolean displaysConflict() {
            GarverenProjectFrame frame;
        	frame = getSelectedProjectFrame();
            return (frame!=null && frame.runMode && frame.beliefBars!=null && frame.beliefBars.getDomain()!=null && getConflict() >= 0.1);
        }
        
        
        /**
         * Created on the first registration; adding the same listener twice keeps one entry, so it
         * is notified once per message.
         */
        private LinkedList<LogMessageListener> logMessageListeners = null;
        public void addLogMessageListener(LogMessageListener l) {
        	if(logMessageListeners==null)
        		logMessageListeners = new LinkedList<LogMessageListener>();
        	if(!logMessageListeners.contains(l))
        		logMessageListeners.add(l);
        }
        public void removeLogMessageListener(LogMessageListener l) {
        	if(logMessageListeners!=null)
        		logMessageListeners.remove(l);
        }
        protected void fireLogMessageEntered(String message) {
        	if(logMessageListeners!=null)
        		for(LogMessageListener l : logMessageListeners)
        			l.messageEntered(message);
        }
    }
    
    
    
    /**
     * Row made of the shared conflictLabel text field and the ConflictBar; the label is disabled
     * so it appears in the background colour until a notable conflict is drawn.
     */
    private class ConflictField extends JPanel {
        private ConflictBar conflictBar;

        
        public ConflictField() {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            conflictLabel = new JTextField(" " + GarverenGUIConstants.get("CONFLICT_LABEL"));
            conflictLabel.setFont(GarverenGUIConstants.STATUS_BAR_FONT);
            conflictLabel.setEditable(false);
            conflictLabel.setEnabled(false);
            conflictLabel.setDisabledTextColor(UIManager.getDefaults().getColor("Panel.background"));
            conflictLabel.setBorder(null);
            add(conflictLabel);
            conflictBar = new ConflictBar();
            add(conflictBar);
        }
        
        public void clear() {
            conflictBar.clear();
        }
        
        public double getConflict() {
            return conflictBar.getConflict();
        }
    }
    
    
    
    /**
     * Draws the log of the selected domain's conflict measure. It caches that value for
     * getConflict and shows it as a tooltip.
     */
    private class ConflictBar extends JPanel {
        private int width = 100;
        private int height = 20;
        
        
        public ConflictBar() {
            ToolTipManager.sharedInstance().registerComponent(this);
        }
        
        
        public Dimension getPreferredSize() {
            return new Dimension(width, height);
        }
        
        
        /**
         * Returns null when the selected frame has no belief bars or its domain has CG evidence
         * propagated. It also returns null when anything throws, such as having no selected frame.
         * Otherwise it shows the natural log of the conflict, in exponential form when its
         * magnitude is below 0.001.
         */
        public String getToolTipText() {     	
        	BeliefBarPanel beliefBars;
            try {
            	beliefBars = getSelectedProjectFrame().beliefBars;
                if (beliefBars==null || 
                	beliefBars.getDomain().cgEvidenceIsPropagated())
                	return null;
                double conf = Math.log(beliefBars.getDomain().getConflict());
                // use exponential format if conflict is very small
                return GarverenGUIUtils.printDouble(conf, 3, Math.abs(conf)<0.001); 
            }
            catch (Exception ex) {    	            	
            	return null;
            }
        }
        
        
        /**
         * Holds its value between paints; early returns in paintComponent leave the previous
         * measure in place.
         */
        private double conflictMeasure = 0.0;
        
        public double getConflict() {
            return conflictMeasure;
        }
        
        
        
        /**
         * One-shot flag: set by clear, consumed by the next paint, which then draws only the
         * background.
         */
        private boolean clear = false;
        
        public void clear() {
            clear = true;
            this.paintImmediately(0, 0, getWidth(), getHeight());
        }
        
        
        
        /**
         * Always fills the background first, so a skipped or cleared paint leaves an empty bar.
         * Drawing needs a selected, non-iconified run-mode frame with a compiled domain; otherwise
         * the label is disabled. With max equilibrium the measure is forced to 0. Otherwise it is
         * ln(conflict), so a conflict of 1 gives 0 and nothing is drawn. A conflict of e gives
         * 1.0, which is at least 0.1, so the label is enabled and the bar painted.
         */
        public void paintComponent(Graphics g) {
            int max = 0;
            g.setColor(UIManager.getDefaults().getColor("Panel.background"));
            g.fillRect(0, 0, getWidth(), getHeight());
            if (clear) {
                clear = false;
                return;
            }
            
            GarverenProjectFrame frame = getSelectedProjectFrame();
            try {
	            if (frame == null || frame.isIcon() ||
	                !frame.runMode || 
	                frame.beliefBars == null || 
	                frame.beliefBars.getDomain() == null ||
	                !frame.beliefBars.getDomain().isCompiled())
	            {
	                conflictLabel.setEnabled(false);
	                return;
	            }
	            
	            
                // log of the domain's conflict measure
                Domain dom = (frame.beliefBars.getDomain());
                if (dom.cgEvidenceIsPropagated())
                    return;
                if (dom.equilibriumIs(Domain.H_EQUILIBRIUM_MAX)) {
                    conflictMeasure = 0.0;
                } else {
                    conflictMeasure = Math.log(dom.getConflict());
                }
                

                boolean enable = (Math.abs(conflictMeasure)>=0.1);
                conflictLabel.setEnabled(enable);
                if (enable)
                    JunctionTree.paintConflictBar(g, conflictMeasure, 
                                                  Math.abs(conflictMeasure), 
                                                  getWidth(), getHeight(), false);
                int color = (conflictMeasure>=0.1)?1:0;
            } catch(ExceptionGarveren exh) {
            	exh.printStackTrace();
            }
        }
    }
    
    
    
    /**
     * Shared with ConflictField, which creates it, and ConflictBar, which enables it only while a
     * conflict bar is drawn.
     */
    private JTextField conflictLabel;
    
    
    /**
     * Shows a button action's state-dependent description in the status bar while the mouse is
     * over it, without logging it, and clears it on exit.
     */
    private class MouseHandler extends MouseAdapter {
        private StatusBar status;
        
        
        public MouseHandler(StatusBar sb) {
            status = sb;
        }
        
        
        public void mouseEntered(MouseEvent e) {
            if (e.getSource() instanceof AbstractButton) { 
                Action a = ((AbstractButton)e.getSource()).getAction();
                if (a != null) {        
                    // The LongDescription must contain the separator character, or getConsDesc's
                    // substring calls throw.
                    String cons = (String)a.getValue("LongDescription");
                    cons = getConsDesc(cons, a.isEnabled());
                    status.write(cons, false);
                }
            }
        }
        
        
        public void mouseExited(MouseEvent e) {
            if (e.getSource() instanceof AbstractButton) {
                Action a = ((AbstractButton)e.getSource()).getAction();
                if (a != null) {                   
                    status.clear();
                }
            }
        }
    }

    
    /**
     * Preconditions are that fileList is non-null and preferences is set; the list first gets
     * recently_used null slots, even when there is no dot file. Lines have the form [tag]
     * "argument". Empty lines are skipped, and a line that fails to parse becomes tag "Error", so
     * it matches nothing. Only the first "recently used files" line is used, and reading stops
     * after it.
     */
    void readPreviousFilesList() {

        for (int i = 0; i < preferences.recently_used; i++)
            fileList.add(null);
        if (dotFile==null)
            return;
        boolean abort = false;
        String line = null;
        int nFiles = 0, quoteIndx, commaIndx;
        String tag = null, argument, fName;
        BufferedReader stream = null;
        
        try {
            try {
                stream =  
                    new BufferedReader(new InputStreamReader(new FileInputStream(dotFile), "UTF-8"));
            } catch (UnsupportedEncodingException use) {
                new GarverenGUIError(use.getMessage() +
                                     GarverenGUIConstants.get("str_lb_lb_using_default_encoding"));
                stream = new BufferedReader(new InputStreamReader(new FileInputStream(dotFile)));
            }
            line = stream.readLine();
            while (line!=null && !abort) {
                if (line.length()==0) {
                    line = stream.readLine();    
                    continue;
                }
                try {
                    quoteIndx = line.indexOf("[") + 1;                 
                    commaIndx = line.indexOf("]");
                    tag = line.substring(quoteIndx,commaIndx);
                    quoteIndx = line.indexOf("\"") + 1; 
                    commaIndx = line.lastIndexOf("\"");
                    argument = line.substring(quoteIndx,commaIndx);
                }
                catch (Exception ex_sub) {
                    tag = "Error"; argument = "error";
                }
                // Splits the comma list into slots in order. For example, "a.net,b.net" stores
                // a.net in slot 0, then the remainder b.net lands in slot 1 after the loop. An
                // empty argument stops reading without touching the menu.
                if (tag.equals("recently used files")) {
                    int vertBarIndx = argument.indexOf(",");
                    fName = argument;
                    if (argument.length() == 0) {
                        abort = true; break;
                    }
                    try {
                    	while( vertBarIndx >= 0 && vertBarIndx < 10000
                              && nFiles<preferences.recently_used )
                    	{      

                            fileList.set(nFiles++, new File(
                                                fName.substring(0,vertBarIndx)));
                            fName=fName.substring(vertBarIndx+1);
                            vertBarIndx = fName.indexOf(",");
                        }
                    }
                    catch(Exception exc) {
                        /* ignore it */
                    }
                    // The text after the last comma is stored only if a slot is still free, so
                    // extra names beyond recently_used are dropped.
                    if (nFiles<preferences.recently_used)
                        fileList.set(nFiles, new File(fName));
                    updateFileListMenu();
                    abort = true;
                }
                line = stream.readLine();
            }

        }
        catch(Exception exc) {        
            new GarverenGUIError(exc);
            new GarverenGUIError(
                		GarverenGUIConstants.get("str_errors_in_ini_file_ARG0", new String[]{exc.getMessage()}) );
        }
        finally {
            try {
                if (stream != null)
                    stream.close();
            } catch (IOException ioe) {
                /* ignore it */
            }
        }

    }

    
    /**
     * Moves newTail to slot 0 and shifts the earlier entries down one slot, up to the slot that
     * held newTail or the end of the list. For example, [A,B,C,D] plus C gives [C,A,B,D], and
     * [A,B,C,D] plus E gives [E,A,B,C], dropping D. If slot 0 already equals newTail, only the
     * menu is refreshed. fileList must have at least one slot and newTail must be non-null.
     */
    void addFileToFileList(File newTail)
    {
      File tmp, tmp1;
      
      tmp = fileList.get(0);
      if (tmp==null || !tmp.equals(newTail)) {
          for (int indx=0;indx<fileList.size()-1;indx++) {
              tmp1 = fileList.get(indx+1);
              fileList.set(indx+1, tmp);
              if (newTail.equals(tmp1))
                  indx = fileList.size();
              tmp = tmp1;
          }
          fileList.set(0, newTail);
      }
      updateFileListMenu();
    }

    
    /**
     * updates the last few items in "File"-menu							 
     */
    protected void updateFileListMenu() {
        MouseHandler mh = new MouseHandler(statusBar);
        final int offset = menuIsMinimized() ? 8 : 0;
        // Keeps the first 20 (or 12 when minimized) items and the final two. It removes everything
        // between them, which are the previous recent-file items inserted below.
        while (fileMenu.getItemCount()>22-offset)
            fileMenu.remove(20-offset);
        for (int i=0; i<fileList.size() && i<preferences.recently_used; i++) {
            if (fileList.get(i)!=null) {
                File file = fileList.get(i);
                JMenuItem item = new JMenuItem(new GarverenGUIEventHandler.MENU_FILE_Choose_File_Action(this,file));
                item.addMouseListener(mh);                
                String name;
                try {
                    name = file.getCanonicalPath();
                }
                catch (Exception exc) {
                    name = file.getPath();
                }
                // Shortens long paths. If the part from the last separator is longer than 40
                // characters, it keeps that part plus the character before it. Otherwise it keeps
                // the last 37 characters, so a 50-character path becomes "..." plus 37 characters,
                // 40 in all.
                if (name.length() > 40) {
                    String oldName = name;
                    int indx = name.lastIndexOf(System.getProperty("file.separator"));
                    if (name.length()-indx > 40) {
                        name = "..." + oldName.substring(indx-1);
                    } else {
                        name = "..." + oldName.substring(name.length()-40+3);
                    }                       
                }
                item.setText(name);
                fileMenu.insert(item,20+i-offset);
            }
        }    
    }
    
    
    /**
     * The getParentDirectory call serves only as a check; if it throws, null is returned as though
     * there were no recent file.
     */
    protected File getMostRecentFile() {
        File mostRecent = fileList.get(0);
        if (mostRecent == null)
            return null;
        try {
            FileSystemView.getFileSystemView().getParentDirectory(mostRecent);
            return mostRecent;
        } catch (Exception exc) {
            System.out.println("getParentDirectory failed!:\n" + exc);
        }
        return null;
    }
    
    
    /**
     * Builds "<name>.hlg" in the directory of the most recent file. For example, with a most
     * recent file at dir/model.net, "session" becomes dir/session.hlg. With no recent file, or a
     * separator only at position 0, the bare file name is returned.
     */
    protected String getLogFilePath(String logFileName) throws IOException {
        logFileName += ".hlg";
        
        File mostRecent = getMostRecentFile();
        if (mostRecent == null)
            return logFileName;
        String path = mostRecent.getCanonicalPath();
        int i = path.lastIndexOf(System.getProperty("file.separator"));
        if (i > 0) {
            String dir = path.substring(0, i+1);
            return dir + logFileName;
        }
        else {
            return logFileName;
        } 
    }
   
    
    /**
     * Resets the remembered data file to the working directory when the parent-directory check
     * throws.
     */
    protected File getMostRecentDataFile() {
        if (lastDataFile == null)
            return null;
        try {
            FileSystemView.getFileSystemView().getParentDirectory(lastDataFile);
        } catch (Exception exc) {
            System.out.println("getParentDirectory failed!:\n" + exc);
            lastDataFile = new File(".");
        }
        return lastDataFile;
    }

    
    protected void setMostRecentDataFile(File dataFile) {
        lastDataFile = dataFile;
    }

    
    protected File getMostRecentCaseFile() {
        return lastCaseFile;
    }

    
    protected void setMostRecentCaseFile(File caseFile) {
        lastCaseFile = caseFile;
    }

    
    /**
     * Read once at class load from the first character of a configured string; it separates the
     * fields of action descriptions.
     */
    private static final char DESC_SEP_CHAR = 
    		GarverenGUIConstants.get("DESC_SEP_CHAR").charAt(0);


    /**
     * The description holds fields split by the separator, and the last field is always dropped
     * first. For A·B·C·D, where · is the separator, what remains is A·B·C. An enabled action shows
     * A. A disabled action shows C in run mode and B otherwise. There is no selected frame counts
     * as not run mode.
     */
    private String getConsDesc(String consDesc, boolean enabled) {
        consDesc = consDesc.substring(0, consDesc.lastIndexOf(DESC_SEP_CHAR));
        boolean runMode = (getSelectedProjectFrame() == null) ? 
                                                   false : getSelectedProjectFrame().runMode;
        return consDesc.substring(enabled ? 0 : 
                                    (runMode ? 
                                        consDesc.lastIndexOf(DESC_SEP_CHAR) + 1:
                                        consDesc.indexOf(DESC_SEP_CHAR) + 1),
                                    enabled ? consDesc.indexOf(DESC_SEP_CHAR) :
                                        (runMode ? 
                                            consDesc.length() : 
                                            consDesc.lastIndexOf(DESC_SEP_CHAR)));
    }
    
    
    private String getConsDesc(AbstractAction action) {
        return getConsDesc((String)action.getValue("LongDescription"), true);
    }
    
    
    /**
     * Text after the last separator; with no separator, lastIndexOf gives -1, so the whole string
     * is returned.
     */
    private String getResultDesc(String s) {
        return s.substring(s.lastIndexOf(DESC_SEP_CHAR) + 1, s.length());
    }
    
    
    /**
     * Reuses the initial project frame when its network panel is empty, deleting its home class on
     * request. Otherwise it creates a new frame and returns the desktop's selected frame, which a
     * successful createProjectFrame has just selected.
     */
    protected GarverenProjectFrame createProjectForStructuralLearning(boolean deleteHomeClass) throws ExceptionGarveren {
    	GarverenProjectFrame projectFrame = getInitialProjectFrame(); 
        if (projectFrame != null && projectFrame.getNetworkPanel().isEmpty()) {
        	if(deleteHomeClass)
        		projectFrame.getHomeClass().delete();
            return projectFrame;
        }

        createProjectFrame();
        projectFrame = (GarverenProjectFrame)desktop.getSelectedFrame();
        return projectFrame;
    }
    
    private String getNewProjectName(int unnamedNum) {
    	return "unnamed" + unnamedNum; 
    }
    private String initialProjectName(){
    	return getNewProjectName(1);
    }

    /**
     * Picks the next unused name; for example, with the counter at 1 and unnamed2 already open, it
     * tries unnamed2, then settles on unnamed3. The frame gets the activation listener and a
     * Windows-menu item mirrored in windowsListModel. Class-collection menu items are refreshed
     * only when cc has more than one member. Any exception is reported and gives false.
     */
    protected boolean createProjectFrame() {
        try {      
        	createLogFileDirIfNeeded();
            projectFrameCount++;
            String projectName;
            projectName = getNewProjectName(projectFrameCount);
            // skip names already used by open project frames
            while( getProjectFrame(projectName)!=null ) {
            	projectFrameCount++;
            	projectName = getNewProjectName(projectFrameCount);	
            }
            GarverenProjectFrame projectFrame = new GarverenProjectFrame(this, projectName);
            projectFrame.addInternalFrameListener(new InternalListener());
            initializeProjectFrame(projectFrame);
            selectProjectFrame(projectFrame);
            JMenuItem item = new JMenuItem(new GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action(this, projectFrame));
            item.addMouseListener(new MouseHandler(statusBar));
            windowsMenu.add(item);
            windowsListModel.addElement(item);
            updateWindowsList();
            if (menuIsMinimized())
                maximizeMenuBar();
            if(cc.getMembers().size()>1)
            	updateClassCollectionMenuItems();
            return true;
        } catch(Exception ex) {
            new GarverenGUIError(ex);
            return false;
        }
    }
     
    /**
     * Registers a frame built elsewhere in the same way, but skips name generation, the log
     * directory and the class-collection refresh. The counter still grows, so later generated
     * names move past it.
     */
    protected void createProjectFrame(GarverenProjectFrame projectFrame) {
        projectFrameCount++;
        initializeProjectFrame(projectFrame);
        selectProjectFrame(projectFrame);
        JMenuItem item = new JMenuItem(new GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action(this, projectFrame));
        item.addMouseListener(new MouseHandler(statusBar));
        windowsMenu.add(item);
        windowsListModel.addElement(item);
        updateWindowsList();
        if (menuIsMinimized())
            maximizeMenuBar();
    }
    
    
    
    /**
     * Class information entries that can be reordered to follow the order of the classes they
     * wrap.
     */
    private class ClassInfoList extends LinkedList<ClassInfo> {
        
    	/**
    	 * Swaps entries so position i holds the class that ClassList.order() puts at i. For
    	 * example, [X,Y,Z] ordered as [Z,X,Y] swaps 0 and 2 to give [Z,Y,X], then 1 and 2 to give
    	 * [Z,X,Y]. Entries are matched by identity, and only entries for which isClass() holds
    	 * take part in the ordering.
    	 */
    	public ClassInfoList order() throws ExceptionGarveren {
    		ClassList cl = createClassList().order();
    		for( int i=0; i<cl.size(); i++ ) {
    			int base = getIndex(cl.get(i));
    			if( base<0 )
    				new GarverenGUIError("GarverenGUIFrame.ClassInfoList.init()", GarverenGUIConstants.get("str_class_not_found"));
    			if( i!=base ) {
    				ClassInfo tmp = get(i);
    				set(i,get(base));
    				set(base,tmp);
    			}
    		}
    		return this;
    	}
    	
    	private ClassList createClassList() {
    		ClassList cl = new ClassList();
    		for(ClassInfo ci : this) {
    			if(ci.isClass())
    				cl.add(ci.getCls());
    		}
    		return cl;
    	}
    	
    	/**
    	 * Compares class references with ==, so only the same object matches; -1 means no entry
    	 * wraps it.
    	 */
    	private int getIndex(COM.garveren.HAPI.Class c){
    		int size = this.size();
    		for( int i=0; i<size; i++ )
    			if(get(i).getCls()==c)
    				return i;
    		return -1;
    	}
    	
    	private ClassInfo getClassInfo(COM.garveren.HAPI.Class c){
    		int size = this.size();
    		for( int i=0; i<size; i++ )
    			if(get(i).getCls()==c)
    				return get(i);
    		return null;
    	}
    }

   
    
    private String rootLoadPath = "";
    /**
     * Stores the parent directory with one trailing separator. For example, parent "dir" becomes
     * "dir" plus the separator, while a path already ending in one is kept as is. A file with no
     * parent leaves rootLoadPath null.
     */
    private void setRootLoadPath(File file) {
    	rootLoadPath = file.getParent();
        if( rootLoadPath != null && !rootLoadPath.isEmpty() ) {
        	String fileSep = System.getProperty("file.separator");
        	if( !rootLoadPath.substring(rootLoadPath.length()-1).equals(fileSep) )
        		rootLoadPath += fileSep;
        }
    }
    /**
     * Takes the extension after the last dot, trimmed, and compares it case-sensitively. So
     * "a.NET" or a name with no dot goes to the confirmation dialog. Declining returns null.
     * Accepting tries the .net/.oobn loader, then the .hkb loader, and raises
     * WrongExtensionException if both throw.
     */
    private ClassInfoList loadFile(File file) 
        throws FileNotFoundException, WrongExtensionException, ExceptionGarveren,
            NoNetDefFoundException, NetFileCorruptException, OutOfMemoryError, ExceptionError
    {
    	String extension, name;
        extension = "";
        name = file.getName();
        int i = name.lastIndexOf(".");
        if (i >= 0) {            
            extension = name.substring(i + 1).trim();
            name = name.substring(0, i);
        }    

        if (extension.equals("net") || extension.equals("oobn")) {
            return loadFile(file,FILETYPE_NET_OR_OOBN);
        }
        else if (extension.equals("hkb")) {
            return loadFile(file, FILETYPE_HKB);
        }
        else {
            // With YES_NO_OPTION the "Yes" answer equals OK_OPTION, so only Yes continues to the
            // loading attempts.
            if (JOptionPane.showConfirmDialog(
                    Garveren.mainFrame,
                    GarverenGUIConstants.get("str_unknown_extension_ARG0", new String[]{file.getName()}),                        
                        GarverenGUIConstants.get("str_open_file_"),
                        JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION)
            {
                return null;
            }
            else {
            	ClassInfoList cil = null;
                try {
                    cil = loadFile(file,FILETYPE_NET_OR_OOBN);
                }
                catch (Exception ex1) {
                    try {
                        cil = loadFile(file,FILETYPE_HKB);
                    }
                    catch (Exception ex2) {
                        throw new WrongExtensionException(
                                    GarverenGUIConstants.get("str_unknown_file_ARG0", new String[]{file.getName()}));

                    }
                }
                return cil;
            }
        }
    }

}
