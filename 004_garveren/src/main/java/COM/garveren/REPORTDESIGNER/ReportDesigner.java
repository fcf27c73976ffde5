/*
 * Edits reports in a Swing window: a tool column on the left picks an action, and a transparent
 * glass pane catches every mouse event over the window. Each event goes either to the report
 * element under the pointer, where the active tool acts on it, or on to the ordinary control
 * beneath it. With the selection tool, a click opens a non-modal properties dialog for the
 * element, and the dialog changes its element only when Apply is pressed, then lays the report
 * view out again. The combo box at the top switches between the reports of the shared vector, and
 * every switch, deletion or rename rebuilds the whole content pane through initialize. The lines
 * dialog edits local copies of a line's columns and a tree of inclusion rules and writes both back
 * on Apply. While open, the designer disables its owner frame and enables it again in dispose,
 * after running the callback.
 */
package COM.garveren.REPORTDESIGNER;

import COM.garveren.MODEL.DiscreteNode;
import COM.garveren.MODEL.Network;
import COM.garveren.MODEL.Node;
import COM.garveren.REPORT.AutoField;
import COM.garveren.REPORT.DynamicLine;
import COM.garveren.REPORT.Report;
import COM.garveren.REPORT.ReportElement;
import COM.garveren.REPORT.Section;
import COM.garveren.REPORT.SpringUtilities;
import COM.garveren.REPORT.Table;
import COM.garveren.REPORT.TextLabel;
import COM.garveren.REPORT.UserInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Holds the state that the event handlers and dialogs share: the report on show, the active tool,
 * the highlighted component, the element being dragged and the one properties dialog being
 * tracked.
 */
public class ReportDesigner extends JFrame {	
	
	/**
	 * Labels for the font, size and alignment combo boxes; the apply methods compare the selected
	 * item with these same constants to turn a choice back into a code, so editing one string
	 * changes both directions at once.
	 */
	private static final String STR_COURIER = "Courier";
	private static final String STR_HELVETICA = "Helvetica";
	private static final String STR_TIMES_NEW = "Times New";
	private static final String STR_BIG = "Big";
	private static final String STR_MEDIUM = "Medium";
	private static final String STR_SMALL = "Small";
	private static final String STR_LEFT = "Left";
	private static final String STR_CENTER = "Center";
	private static final String STR_RIGHT = "Right";
	
    /**
     * Codes kept in activeTool; redispatchMouseEvent switches on them to decide what a click,
     * press, release or drag over the report does.
     */
    private static final int TOOL_SELECTION = 0;
    private static final int TOOL_DELETE = 1;
    private static final int TOOL_MOVE = 2;
    private static final int TOOL_TEXTLABEL = 3;
    private static final int TOOL_USERINPUT = 4;
    private static final int TOOL_AUTO = 5;
    private static final int TOOL_TABLE = 6;
    private static final int TOOL_SECTION = 7;

    
    /**
     * initializeToolButton sets both preferred and maximum size to this, so each toggle in the
     * tool column is 32 by 32 pixels.
     */
    private static final Dimension BUTTONSIZE = new Dimension(32,32);
    
    private AbstractButton selectTool;
    private AbstractButton deleteTool;
    private AbstractButton moveTool;
    private AbstractButton textLabelTool;
    private AbstractButton userInputTool;
    private AbstractButton autoFieldTool;
    private AbstractButton tableTool;
    private AbstractButton sectionTool;

    /**
     * Reference to this frame, passed as owner to every properties dialog.
     */
    private JFrame reportDesignerFrame;
    
    /**
     * Owner frame, disabled by the constructor and enabled again in dispose, so the designer acts
     * like a modal editor on top of it.
     */
    private JFrame owner;
    /**
     * Run once from dispose, before the owner is enabled again.
     */
    private Runnable callBack;
    /**
     * Network whose discrete nodes fill the node lists of the sorting controls, the column editors
     * and the probability rules.
     */
    private Network net;
    
    /**
     * One of the TOOL_ codes; set only by the tool buttons' listeners.
     */
    private int activeTool;
    
    private JPanel contentPane;
    private JPanel reportPanel;
    private JPanel reportSelectorPanel;
    private JPanel toolsPanel;
    
    private JPanel statusPanel;
    private JLabel statusText;
    
    private JScrollPane reportScroller;
    
    /**
     * Shared vector, changed in place: created reports are appended and deleted ones removed. The
     * delete button never leaves it empty, which initialize relies on.
     */
    private Vector<Report> reports;
    
    /**
     * Report on show; initialize reassigns it, and the mouse handlers and dialogs work on it.
     */
    private Report report;
    
    /**
     * Set by the first dispose so that the callback and the owner's re-enabling happen only once.
     */
    private boolean disposed = false;
    
    /**
     * The last dialog opened by showProperties. The field is not cleared when the dialog closes;
     * disposing it again does nothing because of the dialog's own active flag.
     */
    private Properties curProperties = null;
    /**
     * Shared by all dialogs: the first dialog computes it, and each closing dialog stores its
     * location here, so the next one opens where the last one was left.
     */
    private Point propertiesPosition = null;
    /**
     * Component shown grey under the pointer; selectedComponentOldBackColor keeps its real
     * background so it can be restored when the highlight moves.
     */
    private JComponent selectedComponent = null;
    private Color selectedComponentOldBackColor = null;
    /**
     * Real background of the element picked up with the move tool, copied at mouse press before
     * the drag greys the element.
     */
    private Color moveComponentOldBackColor = null;
    
    /**
     * Transparent component over the whole frame that receives all mouse events; see
     * createGlassPane.
     */
    private JComponent glassPane;
    
    private ReportElement moveElement = null; // used to keep track of which component should be moved
    
    /**
     * Icons loaded through DesignerTools when the designer is created; the four small ones below
     * are used by the column rows of the lines dialog.
     */
    private ImageIcon selectToolIcon = DesignerTools.createImageIcon("COM/garveren/REPORTDESIGNER/images/selectTool.gif");
    private ImageIcon deleteToolIcon = DesignerTools.createImageIcon("COM/garveren/REPORTDESIGNER/images/deleteTool.gif");
    private ImageIcon moveToolIcon = DesignerTools.createImageIcon("COM/garveren/REPORTDESIGNER/images/moveTool.gif");
    private ImageIcon tableToolIcon = DesignerTools.createImageIcon("COM/garveren/REPORTDESIGNER/images/tableTool.gif");
    private ImageIcon textLabelToolIcon = DesignerTools.createImageIcon("COM/garveren/REPORTDESIGNER/images/textLabelTool.gif");
    private ImageIcon userInputToolIcon = DesignerTools.createImageIcon("COM/garveren/REPORTDESIGNER/images/userInputTool.gif");
    private ImageIcon autoToolIcon = DesignerTools.createImageIcon("COM/garveren/REPORTDESIGNER/images/autoTool.gif");
    private ImageIcon sectionToolIcon = DesignerTools.createImageIcon("COM/garveren/REPORTDESIGNER/images/sectionTool.gif");
    
    
    private ImageIcon upSmall = DesignerTools.createImageIcon("COM/garveren/REPORTDESIGNER/images/upSmall.gif");
	private ImageIcon downSmall = DesignerTools.createImageIcon("COM/garveren/REPORTDESIGNER/images/downSmall.gif");
	private ImageIcon delSmall = DesignerTools.createImageIcon("COM/garveren/REPORTDESIGNER/images/delSmall.gif");
    
    
    /**
     * Requires a non-empty reports vector, since firstElement throws NoSuchElementException on an
     * empty one. The owner may be null, in which case nothing is disabled or enabled again.
     */
    public ReportDesigner(JFrame owner, Runnable callBack, Network net, Vector<Report> reports) {
        super();
        reportDesignerFrame = this;
        this.owner = owner;
        this.callBack = callBack; 
        if(this.owner != null) this.owner.setEnabled(false);
        this.net = net;
        this.reports = reports;
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setSize(800, 600);
        this.setPreferredSize(this.getSize());
        // Builds the window around the first report; the tool panel and glass pane exist only
        // after this call.
        this.initialize(this.reports.firstElement());
    }
    
    /**
     * Rebuilds the complete content pane for the given report: selector, report view, status line,
     * tools and glass pane. It runs on start, on every report switch, after a delete and after a
     * rename, so the panels are never patched in place. The report must be assigned first, because
     * the selector and report panel read it.
     */
    private void initialize(Report report) {
    	this.report = report;
    	// Clears the old panels; the new content pane then replaces the old one on the frame.
    	if(contentPane != null) contentPane.removeAll();
    	contentPane = new JPanel(new BorderLayout());
    	this.setContentPane(contentPane);
    	
    	createReportSelectorPanel();
    	contentPane.add(reportSelectorPanel, BorderLayout.NORTH);
    	createReportPanel(this.report);
        contentPane.add(reportPanel, BorderLayout.CENTER);
        createStatusPanel();
        contentPane.add(statusPanel, BorderLayout.SOUTH);
        createToolsPanel();
        contentPane.add(toolsPanel, BorderLayout.WEST);
        
        // A new glass pane is installed on each rebuild, and its listeners reach the new panels
        // through the fields reassigned above.
        createGlassPane();
        
        // Default tool selection
        this.selectTool.doClick();
        
    }
    
    /**
     * Fills the selector with every report name plus one extra last entry; selecting that extra
     * entry (index equal to reports.size()) creates a report instead of switching.
     */
    private void createReportSelectorPanel(){
    	reportSelectorPanel = new JPanel();
    	reportSelectorPanel.setBackground(Color.WHITE);
    	
    	// Stays 0 when the current report is not in the vector, so the first name is shown.
    	int curInd = 0;
    	String[] reportItems = new String[reports.size() + 1];
    	for (int i = 0; i < reports.size(); i++) {
			reportItems[i] = reports.elementAt(i).getName();
			// Reports are matched by identity, so two reports with equal names are still told
			// apart.
			if(report == reports.elementAt(i)){
				curInd = i;
			}
		}
    	reportItems[reportItems.length - 1] = "<Create new>";
    	
    	
    	final JComboBox selectReport = new JComboBox(reportItems);
    	selectReport.setSelectedIndex(curInd);
    	
    	// The popup must be heavyweight: a lightweight popup lives in the layered pane, outside
    	// the content pane, so the glass pane's hit test into the content pane would never reach
    	// its list items.
    	selectReport.setLightWeightPopupEnabled(false);
    	
        // Reads by reflection the private key that PopupFactory checks to force heavyweight popups
        // for one component; if this fails, the stack trace is printed and the combo box keeps the
        // default setting from the line above.
        try {
            Class<?> c = Class.forName("javax.swing.PopupFactory");
            Field f = c.getDeclaredField("forceHeavyWeightPopupKey");
            f.setAccessible(true);
            selectReport.putClientProperty(f.get(null), Boolean.TRUE);
        }  catch(Exception e) {
            e.printStackTrace();
        }
        
    	
    	
    	// Closes any open dialog and resets the tool before the rebuild. With three reports, index
    	// 3 is the create entry: a report named new report is made unique, appended and shown.
    	selectReport.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent e) {
    			disposeCurProperties();
    			selectTool.doClick();
				int i = selectReport.getSelectedIndex();
				System.out.println("Selected index " + i);
				if(i < reports.size()){
					initialize(reports.elementAt(i));
				} else {
					Report r = new Report("new report");
					// The name is made unique before the report is added; setReportName would skip
					// the report itself anyway.
					setReportName(r, "new report");
					reports.add(r);
					initialize(reports.lastElement());
					
				}
			}
    	});
    	reportSelectorPanel.add(selectReport);
    	
    	// Removes the report on show and shows the first one left; if none is left, a fresh report
    	// is added, so initialize always finds a first element.
    	JButton delReport = new JButton("Delete");
    	delReport.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent e) {
				disposeCurProperties();
				reports.remove(report);
				if(reports.size() == 0){
					reports.add(new Report("new report"));
				}
				initialize(reports.firstElement());
				
			}
    	});
    	reportSelectorPanel.add(delReport);
    }
    
    /**
     * Gives r a name that no other report in the vector has. An empty name becomes unnamed. On a
     * clash the loop appends an increasing counter to the original name and checks again: with new
     * report and new report1 taken, it tries new report1, then settles on new report2. Renaming r
     * to its own current name keeps it, since r is skipped in the comparison.
     */
    private void setReportName(Report r, String newName){
    	if(newName.length() == 0) newName="unnamed";
    	
    	// Check uniqueness
    	boolean notUnique = true;
    	int indCopy = 1;
    	String origName = newName;
    	while(notUnique){
    		notUnique = false;
    		for(Report a : reports){
    			if(a == r) continue;
    			notUnique = notUnique || a.getName().equals(newName);
    		}
    		if(notUnique) newName = origName + (indCopy++);
    	}
    	
    	r.setName(newName);
    }
    
    /**
     * Puts the report into a scroll pane with vertical scrolling only, so the report keeps its own
     * width and sits on the west side of a light grey area.
     */
    private void createReportPanel(Report report) {
    	reportPanel = new JPanel(new GridLayout(1, 1));
    	reportScroller = new JScrollPane(report, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    	reportScroller.getViewport().setBackground(Color.LIGHT_GRAY);
    	
    	JPanel wrapper = new JPanel(new BorderLayout());
    	wrapper.setBackground(Color.LIGHT_GRAY);
    	wrapper.add(reportScroller, BorderLayout.WEST);
    	// Adding the scroll pane's own vertical bar to the wrapper moves it out of the scroll pane
    	// to the window's right edge; it is still that pane's bar, so dragging it scrolls the
    	// report.
    	wrapper.add(reportScroller.getVerticalScrollBar(), BorderLayout.EAST);
    	
    	
    	reportScroller.setBorder(null);
    	
        reportPanel.add(wrapper);

    }
    
    private void createStatusPanel() {
        statusPanel = new JPanel();
        statusPanel.setBackground(Color.WHITE);
        statusText = new JLabel("");
        statusPanel.add(statusText);
        
    }

    /**
     * Validates after the change so that the panel sizes the label for the new text.
     */
    private void writeStatus(String text){
    	statusText.setText(text);
    	statusPanel.validate();
    }
    
  /**
   * The empty paintComponent keeps the glass pane invisible while it stays visible and receives
   * events. Because it has listeners, the components below get mouse events only through
   * redispatchMouseEvent. Enter and exit events are passed on too but ignored there.
   */
  private void createGlassPane() {
		glassPane = new JComponent() {
			protected void paintComponent(Graphics g) {
			}
		};
		this.setGlassPane(glassPane);
		glassPane.setVisible(true);
		// capture the events
		glassPane.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				redispatchMouseEvent(e);
			}

			public void mouseEntered(MouseEvent e) {
				redispatchMouseEvent(e);
			}

			public void mouseExited(MouseEvent e) {
				redispatchMouseEvent(e);
			}

			public void mousePressed(MouseEvent e) {
				redispatchMouseEvent(e);
			}

			public void mouseReleased(MouseEvent e) {
				redispatchMouseEvent(e);
			}
		});
		glassPane.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				redispatchMouseEvent(e);
			}

			public void mouseDragged(MouseEvent e) {
				redispatchMouseEvent(e);
			}
		});
	}

    
    /**
     * The ButtonGroup lets only one toggle be selected at a time, and the order of the add calls
     * is the order in the column. Every tool except selection also closes the open properties
     * dialog.
     */
    private void createToolsPanel() {
    	final ButtonGroup toolsGroup = new ButtonGroup();  	
    	
    	toolsPanel = new JPanel(new SpringLayout());
        
        selectTool = new JToggleButton(selectToolIcon);
        initializeToolButton(selectTool);
        // Unlike the other tools this one leaves the current dialog open; showProperties clicks it
        // right before opening each dialog and closes the old dialog itself.
        selectTool.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                activeTool = TOOL_SELECTION;
                writeStatus("Edit item");
            }
        });
        toolsPanel.add(selectTool);
        toolsGroup.add(selectTool);
        
        moveTool = new JToggleButton(moveToolIcon);
        initializeToolButton(moveTool);
        moveTool.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                activeTool = TOOL_MOVE;
                writeStatus("Move items");
                disposeCurProperties();
            }
        });
        toolsPanel.add(moveTool);
        toolsGroup.add(moveTool);
        
        
        deleteTool = new JToggleButton(deleteToolIcon);
        initializeToolButton(deleteTool);
        deleteTool.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                activeTool = TOOL_DELETE;
                writeStatus("Delete items");
                disposeCurProperties();
            }
        });
        toolsPanel.add(deleteTool);
        toolsGroup.add(deleteTool);  
        
        textLabelTool = new JToggleButton(textLabelToolIcon);
        initializeToolButton(textLabelTool);
        textLabelTool.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                activeTool = TOOL_TEXTLABEL;
                writeStatus("Add text label");
                disposeCurProperties();
            }
        });
        toolsPanel.add(textLabelTool);
        toolsGroup.add(textLabelTool);
        
        
        userInputTool = new JToggleButton(userInputToolIcon);
        initializeToolButton(userInputTool);
        userInputTool.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                activeTool = TOOL_USERINPUT;
                writeStatus("Add label that present text which the user must enter");
                disposeCurProperties();
            }
        });
        toolsPanel.add(userInputTool);
        toolsGroup.add(userInputTool);
        
        
        autoFieldTool = new JToggleButton(autoToolIcon);
        initializeToolButton(autoFieldTool);
        autoFieldTool.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                activeTool = TOOL_AUTO;
                writeStatus("Add label that contains autogenerated content (such as date, PDF file name etc.)");
                disposeCurProperties();
            }
        });
        toolsPanel.add(autoFieldTool);
        toolsGroup.add(autoFieldTool);
        
     
        tableTool = new JToggleButton(tableToolIcon);
        initializeToolButton(tableTool);
        tableTool.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                activeTool = TOOL_TABLE;
                writeStatus("Add table");
                disposeCurProperties();
            }
        });
        toolsPanel.add(tableTool);
        toolsGroup.add(tableTool);
        
        sectionTool = new JToggleButton(sectionToolIcon);
        initializeToolButton(sectionTool);
        sectionTool.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                activeTool = TOOL_SECTION;
                writeStatus("Add section that presents results based on user provided data");
                disposeCurProperties();
            }
        });
        toolsPanel.add(sectionTool);
        toolsGroup.add(sectionTool);
        
        toolsPanel.setBackground(Color.WHITE);
        
        SpringUtilities.makeCompactGrid(toolsPanel, 8, 1, 1, 1, 1, 1);
    }
    

    /**
     * Window closing ends here too, because of DISPOSE_ON_CLOSE. The callback runs first; then the
     * designer is hidden, the owner enabled and brought to the front, and the flag is set before
     * the frame is released, so further calls do nothing.
     */
    public synchronized void dispose() {
    	if(!disposed){
    		if(this.callBack != null){
    			callBack.run();
    		}
    		if(this.owner != null){
    			this.setVisible(false);
    			owner.setEnabled(true);
    			owner.toFront();
    		}
    		disposed = true;
    		super.dispose();
    	}
    }
    
    /**
     * Fixed size for one tool toggle.
     */
    private void initializeToolButton(AbstractButton button) {
    	button.setMaximumSize(BUTTONSIZE);
        button.setPreferredSize(BUTTONSIZE);
    }
    
    /**
     * Returns true when m is n or one of n's ancestors, found by walking n's getReportParent chain
     * up to null. With table T holding label L, isContainedIn(T, L) is true and isContainedIn(L,
     * T) is false.
     */
    private boolean isContainedIn(ReportElement m, ReportElement n){
    	boolean reverse = false;
    	// true if m is n or one of n's ancestors
    	ReportElement p = n;
    	while(p != null){
    		if(m == p) reverse = true;
    		p = p.getReportParent();
    	}
    	return reverse;
    }
    
    /**
     * With test true, only reports whether m and n may swap; the drag handler uses it for
     * highlighting, and the release handler calls it with test false to perform the swap. Each
     * element's real holder is worked out first, because headers, footers and section descriptions
     * sit in fields of the report or a section rather than being found through getReportParent
     * alone.
     */
    private boolean switchPlaces(ReportElement m, ReportElement n, boolean test){
    	// an element cannot be swapped with an element nested inside it
    	if(m != null && n != null && !isContainedIn(m, n) && !isContainedIn(n, m)){
    		ReportElement mParent = m.getReportParent();
    		ReportElement nParent = n.getReportParent();
    		boolean mHead = false;
    		boolean nHead = false;
    		int mIndex = 0;
    		int nIndex = 0;
    		
    		// An element that is some section's description is held by that section.
    		for(Section s : report.getSections()){
    			if(s.getDescription() == m){
    				mParent = s;
    			}
    			if(s.getDescription() == n){
    				nParent = s;
    			}
    			
    		}
    		
    		
    		// A header or footer is held by the report; mHead and nHead record which of the two
    		// slots, so the element goes back into the same one.
    		if(report.getFooter() == m){
    			mParent = report;
    		}
    		if(report.getHeader() == m){
    			mParent = report;
    			mHead = true;
    		}
    		if(report.getFooter() == n){
    			nParent = report;
    		}
    		if(report.getHeader() == n){
    			nParent = report;
    			nHead = true;
    		}
    		
    		// Cell position inside a table holder; the other element is later placed at exactly
    		// this index.
    		if(mParent instanceof Table){
    			mIndex = ((Table)mParent).getIndex(m);
    		}
    		if(nParent instanceof Table){
    			nIndex = ((Table)nParent).getIndex(n);
    		}
    		if(mParent != null && nParent != null){
    			// Allowed pairs: two tables anywhere, or an empty cell or text label exchanged
    			// with any element that sits in a table.
    			if(     (m instanceof Table && n instanceof Table)  ||
    					( (m instanceof Table.EmptyCell || m instanceof TextLabel) && nParent instanceof Table) ||
    					( (n instanceof Table.EmptyCell || n instanceof TextLabel) && mParent instanceof Table)		){
    				if(test) return true;
    				// First m's slot receives n (header, footer, section description or table
    				// cell), then n's slot receives m. A label at index 0 of table A swapped with
    				// an empty cell at index 3 of table B gives A.setReportElement(cell, 0) and
    				// B.setReportElement(label, 3).
    				if(     mParent instanceof Report && mHead){
    					report.setHeader(n);
    				} else if( mParent instanceof Report && !mHead){
    					report.setFooter(n);
    				} else if( mParent instanceof Section ){
    					((Section)mParent).setDescription(n);
    				} else if( mParent instanceof Table ){
    					 ((Table)mParent).setReportElement(n, mIndex);
    				} else {
    					System.out.println("Error moving");
    				}
    				
    				if( nParent instanceof Report && nHead){
    					report.setHeader(m);
    				} else if( nParent instanceof Report && !nHead ){
    					report.setFooter(m);
    				} else if( nParent instanceof Section ){
    					((Section)nParent).setDescription(m);
    				} else if( nParent instanceof Table ){
    					 ((Table)nParent).setReportElement(m, nIndex);
    				} else {
    					System.out.println("Error moving");
    				}
    				return true;
    			} else if(m instanceof Section && n instanceof Section){
    				if(test) return true;
    				
    				// Switch sections (only top level)
    				
    					ArrayList<Section> sections = report.getSections();
    					// mI is n's position, and nI is m's position after n has been taken out; n
    					// goes in at nI first, then m at mI. With sections S0, S1, S2 in that
    					// order, m = S0 and n = S2: mI = 2, nI = 0, and the order becomes S2, S1,
    					// S0.
    					int mI = sections.indexOf(n);
    					report.removeSection((Section)n);
    					int nI = sections.indexOf(m);
    					report.removeSection((Section)m);
    					report.addSection((Section)n,nI);
    					report.addSection((Section)m,mI);
    					return true;
    				
    			}
    		}
    	}
    	// Reached when either element is null, one contains the other, a holder is unknown or the
    	// pair is not allowed.
    	return false;
    }
    
    /**
     * Hit-tests in content pane coordinates, and keeps a screen point for the header or footer
     * choice; convertPointToScreen changes its argument in place, which is why screenPoint is a
     * separate copy from getPoint.
     */
    private void redispatchMouseEvent(MouseEvent e){
    	
    	Container contentPane = getContentPane();
    	Point contentPanePoint = SwingUtilities.convertPoint(glassPane, e.getPoint(),contentPane);
		Point screenPoint = e.getPoint();
		SwingUtilities.convertPointToScreen(screenPoint, glassPane);
		// Null when the pointer is outside the content pane, in which case neither branch below
		// runs and the event is dropped.
		Component component = SwingUtilities.getDeepestComponentAt(contentPane,contentPanePoint.x, contentPanePoint.y);
		JComponent rc = getReportComponent(component);
    	
		
		// Pointer over ordinary controls such as the tools, the selector or the scroll bar.
		if(component != null && rc == null){
			// outside the report: unselect current component and pass the event on
			if(selectedComponent != null){
				selectedComponent.setBackground(selectedComponentOldBackColor);
				selectedComponent = null;
				report.repaint();
			}
			Point componentPoint = SwingUtilities.convertPoint(glassPane,e.getPoint(), component);
			// A new event with the target as source and coordinates in its own space, so buttons,
			// combo boxes and the scroll bar work as if the glass pane were not there.
			component.dispatchEvent(new MouseEvent(component, e.getID(), e.getWhen(), e.getModifiers(), componentPoint.x, componentPoint.y, e.getClickCount(), e.isPopupTrigger()));
		} else if(rc != null){
			// the report component as a ReportElement, if it is one
			ReportElement sc = rc instanceof ReportElement ? (ReportElement)rc : null;
			
			// Click, press and release return early; mouse moves and drags without the move tool
			// fall through to the hover highlight below; all other event kinds are dropped.
			switch(e.getID()){
				case MouseEvent.MOUSE_CLICKED : 
					switch(activeTool){
						case TOOL_SELECTION :
							// The first matching type chooses the dialog, so UserInput and
							// AutoField are tested before TextLabel; any other element just closes
							// the open dialog.
							if(rc instanceof Report){
								showProperties((Report)rc);
							} else if(rc instanceof Table){
								showProperties((Table)rc);
							} else if(rc instanceof UserInput){
								showProperties((UserInput)rc);
							} else if(rc instanceof AutoField){
								showProperties((AutoField)rc);
							} else if(rc instanceof TextLabel){
								showProperties((TextLabel)rc);
							} else if(rc instanceof Section){
								showProperties((Section)rc);
							} else if(rc instanceof DynamicLine){
								showProperties((DynamicLine)rc);
							} else {
								disposeCurProperties();
							}
							break;
						case TOOL_DELETE :
							// Only text labels, sections and tables can be deleted, and
							// deleteChild decides by the kind of holder how to detach them. sc is
							// known to be non-null after this test.
							if( !(sc instanceof TextLabel) && !(sc instanceof Section) && !(sc instanceof Table) ) break;
							
							deleteChild(sc.getReportParent(), sc );
							break;
						case TOOL_MOVE :
							break;
						case TOOL_TEXTLABEL :
							
							// The content tools act only on empty cells: the cell's index in its
							// table decides where the new element goes, and the element's dialog
							// opens at once. An index of -1 leaves the table unchanged.
							if(sc instanceof Table.EmptyCell){
								Table.EmptyCell ec = ((Table.EmptyCell)sc);
								Table t = (Table)ec.getReportParent();
								int ind = t.getContents().indexOf(ec);
								if(ind >= 0){
									TextLabel tl = new TextLabel("Text label",2,12);
									t.setReportElement(tl, ind);
									showProperties(tl);
								}
								redoLayout();
							}
							break;
						case TOOL_USERINPUT :
							if(sc instanceof Table.EmptyCell){
								Table.EmptyCell ec = ((Table.EmptyCell)sc);
								Table t = (Table)ec.getReportParent();
								int ind = t.getContents().indexOf(ec);
								if(ind >= 0){
									UserInput inp = new UserInput("INPUT", 2,12);
									t.setReportElement(inp, ind);
									showProperties(inp);
								}
								redoLayout();
							}
							break;
						case TOOL_AUTO :
							if(sc instanceof Table.EmptyCell){
								Table.EmptyCell ec = ((Table.EmptyCell)sc);
								Table t = (Table)ec.getReportParent();
								int ind = t.getContents().indexOf(ec);
								if(ind >= 0){
									// The first argument 0 becomes the field type, later read back
									// by getFieldType as an index into the type descriptions.
									AutoField tl = new AutoField(0,2,12);
									t.setReportElement(tl, ind);
									showProperties(tl);
								}
								redoLayout();
							}
							break;
						// The table tool covers three cases: an empty cell gets a nested 1 by 1
						// table, a click on the report adds a header or footer table, and a
						// section gets a description table. The last two happen only when the slot
						// is still empty.
						case TOOL_TABLE:
							if(sc instanceof Table.EmptyCell){
								Table.EmptyCell ec = ((Table.EmptyCell)sc);
								Table t = (Table)ec.getReportParent();
								int ind = t.getContents().indexOf(ec);
								if(ind >= 0){
									Table innerT = new Table(1,1);
									t.setReportElement(innerT, ind);
									showProperties(innerT);
								}
								redoLayout();
							} else if (sc instanceof Report){
								Report r = (Report)sc;
								
								// The nearer edge decides: a click closer to the report's top adds
								// a header, otherwise a footer.
								if(pointNearestTopOfComponent(r, screenPoint)){
									// insert header
									if(r.getHeader() == null){
										Table headerTable = new Table(1,1);
										r.setHeader(headerTable);
										showProperties(headerTable);
									}
								} else {
									// insert footer
									if(r.getFooter() == null){
										Table footerTable = new Table(1,1);
										r.setFooter(footerTable);
										showProperties(footerTable);
									}
								}
							} else if (sc instanceof Section){
								Section s = (Section)sc;
								if(s.getDescription() == null){
									Table descTable = new Table(1,1);
									s.setDescription(descTable);
									showProperties(descTable);
								}
							}
							redoLayout();
							break;
						// Any click on the report appends a section with a new line and opens the
						// section's dialog.
						case TOOL_SECTION:
							if (sc instanceof Report){
								Report r = (Report)sc;
								Section s = new Section();
								s.setLine(new DynamicLine());
								r.addSection(s);
								showProperties(s);
							}
							redoLayout();
							break;
						default:
					
					}
					return;
				// Picks the element that a later release will swap. Its real background comes from
				// selectedComponentOldBackColor because hovering before the press has already
				// turned it grey.
				case MouseEvent.MOUSE_PRESSED:
					switch(activeTool){
						case TOOL_MOVE: 
							if( !(sc instanceof Section) && !(sc instanceof Table.EmptyCell) && !(sc instanceof Table) && !(sc instanceof TextLabel) ) break;
							moveElement = sc;
							moveComponentOldBackColor = selectedComponentOldBackColor;
							break;
						default:
					}
					return;
				// Performs the swap if allowed (a refused swap changes nothing), restores both
				// backgrounds, and always forgets the picked element.
				case MouseEvent.MOUSE_RELEASED:
					switch(activeTool){
						case TOOL_MOVE:

							if(moveElement != null && sc != null  ){
								
								switchPlaces(moveElement, sc, false);
								
								if(selectedComponent != null) selectedComponent.setBackground(selectedComponentOldBackColor);
								moveElement.setBackground(moveComponentOldBackColor);
								
								redoLayout();
							}
							moveElement = null;
							break;
						default:
					}
					return;
				case MouseEvent.MOUSE_MOVED:
					break;
				// Only a target that switchPlaces accepts is highlighted together with the dragged
				// element. Returning here skips the general hover highlight, so a refused target
				// stays unmarked.
				case MouseEvent.MOUSE_DRAGGED:
					if(activeTool == TOOL_MOVE){
						if(selectedComponent != null){
							selectedComponent.setBackground(selectedComponentOldBackColor);
						}
						
						if( switchPlaces(moveElement, sc, true) ){
							selectedComponent = rc;
							selectedComponentOldBackColor = rc.getBackground();
							selectedComponent.setBackground(Color.GRAY);
							moveElement.setBackground(Color.GRAY);
							report.repaint();
						}
						return;
					}
					break;
				default:
					return;
			}
			// highlight the report component under the mouse
			if(selectedComponent != null){
				selectedComponent.setBackground(selectedComponentOldBackColor);
			}
			selectedComponent = rc;
			selectedComponentOldBackColor = rc.getBackground();
			selectedComponent.setBackground(Color.GRAY);
			report.repaint();
		}
		
    }
    
    /**
     * Compares the screen distance from p to the component's top and bottom edges. For a report at
     * screen y 100 with height 400 and a click at y 180, the distances are 80 and 320, so the
     * result is true. A tie counts as bottom.
     */
    private boolean pointNearestTopOfComponent(JComponent t, Point p){
    	boolean result = false;
    	
    	Dimension d = t.getSize();
    	Point p0 = t.getLocationOnScreen();
    	int distY0 = Math.abs(p0.y - p.y);
    	int distY1 = Math.abs(p0.y + d.height - p.y);
    	if(distY0 < distY1) result = true;
    	
    	return result;
    	
    	
    }
    
    /**
     * Detaches child according to its holder: table contents, the report's section list, the
     * report's header or footer slot, or a section's description or line slot, each matched by
     * identity. Other pairs change nothing but still trigger a relayout; a null argument returns
     * before it.
     */
    private void deleteChild(ReportElement parent, ReportElement child) {
    	
    	if(parent == null || child == null) return;
    	
    	
	
		if(parent instanceof Table){
			
			((Table)parent).removeReportElement(child);
		} else if(parent instanceof Report && child instanceof Section ) {
			
			((Report)parent).removeSection((Section)child);
		} else if (parent instanceof Report && child instanceof Table ){
			Report r = ((Report)parent);
			if(r.getHeader() == child)  r.setHeader(null);
			else if(r.getFooter() == child) r.setFooter(null);
		} else if( parent instanceof Section ){
			Section s = ((Section)parent);
			if(s.getDescription() == child) s.setDescription(null);
			else if(s.getLine() == child) s.setLine(null);
		}
		redoLayout();
    }
    
    /**
     * Returns the nearest of the component and its ancestors that is a Report or ReportElement, or
     * null. Each container has one parent, so each round of the loop holds one container and the
     * walk goes straight up to the window. The component itself is tested before its parent.
     */
    private JComponent getReportComponent(Component component){
    	
    	if(!(component instanceof Container))return null;
    	
    	LinkedList<Container> parents_1 = new LinkedList<Container>();
    	LinkedList<Container> parents_2 = new LinkedList<Container>();
    	Container p = null;
    	
    	parents_1.add((Container) component);
    	
    	Container cc;
    	while(parents_1.size() > 0){
    		
    		parents_2.addAll(parents_1);
    		parents_1.clear();
    		Iterator<Container> iter = parents_2.iterator();
    		while(iter.hasNext()){
    			cc = iter.next();
    			p = cc.getParent();
    			if(p != null) parents_1.add(p);
    			if( (cc instanceof Report)  || cc instanceof ReportElement) return (JComponent)cc;
    		}
    		parents_2.clear();
    	}
    	return null;
    }
  
    /**
     * Closing a dialog that is already closed does nothing, so this may be called freely.
     */
    private void disposeCurProperties(){
    	if( curProperties != null ) curProperties.dispose();
    }
    
    
    /**
     * Base of all properties dialogs: a non-modal dialog owned by the designer, with Apply and
     * Close at the bottom. Subclasses fill propertiesPanel through the gridbag layout and
     * implement apply, which writes the fields into the element.
     */
    private abstract class Properties extends JDialog {
    	public JPanel propertiesPanel;
    	public GridBagLayout gridbag;
    	
    	/**
    	 * Makes dispose record the position and release the dialog only once.
    	 */
    	private boolean active = true;
    	
    	public Properties(String text){
    		super(reportDesignerFrame, text, false);
    		this.setLayout(new BorderLayout());
    		
    		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    		JButton apply = new JButton("Apply");
    		apply.addActionListener(new ActionListener(){
    			public void actionPerformed(ActionEvent e) {
    				apply();
    			}
    		});
    		buttons.add(apply);
    		
    		JButton close = new JButton("Close");
    		close.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
    		});
    		
    		buttons.add(close);
    		
    		this.add(buttons, BorderLayout.SOUTH);
    		
    		
    		// Spacing around border of propertiesPanel
    		propertiesPanel = new JPanel(){
    			// Gives the panel a 5-pixel margin on every side.
    			public Insets getInsets(){
    				return new Insets(5,5,5,5);
    			}
    		};
    		
    		
    		
    		gridbag = new GridBagLayout();
    		propertiesPanel.setLayout(gridbag);
    		
    		this.add(propertiesPanel, BorderLayout.CENTER);
    		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    		// The first dialog opens beside the visible width of the report, level with the top of
    		// the scroller; getLocationOnScreen throws unless the scroller is showing on screen.
    		if(propertiesPosition == null){
    			Point p = reportScroller.getLocationOnScreen();
				propertiesPosition = new Point(p.x + report.getVisibleRect().width,p.y);
			}
    		this.setLocation(propertiesPosition);
    		
    	}
    	
    	/**
    	 * Stores the current location for the next dialog, then releases this one; called from
    	 * Close, from the window's close and from disposeCurProperties.
    	 */
    	public void dispose(){
    		if(active){
    			propertiesPosition = this.getLocation();
	    		super.dispose();
	    		active = false;
    		}
    	}
    	
    	public abstract void apply();
    }
    
    /**
     * Edits a report's name, page size and whether it has a header and a footer. Each row is a
     * label, a strut and controls; REMAINDER constraints on a row's last control end the row.
     */
    private class ReportProperties extends Properties {
    	private Report report;
    	
    	private JRadioButton deleteHeader;
    	private JRadioButton createHeader;
    	
    	private JRadioButton createFooter;
    	private JRadioButton deleteFooter;
    	
    	private JTextField name;
    	private JComboBox pageSize;
    	
    	public ReportProperties(Report report){
    		super("Report Properties");
    		
    		
    		this.report = report;
    		
    		GridBagConstraints c = new GridBagConstraints();
    		c.gridwidth = GridBagConstraints.REMAINDER;
    		
    		propertiesPanel.add(new JLabel("Name"));
    		name = new JTextField(this.report.getName(),20);
    		
    		propertiesPanel.add(Box.createHorizontalStrut(50));
    		gridbag.setConstraints(name,c);
    		propertiesPanel.add(name);
    		
    		String[] psizes = new String[] {"A4","A4 landscape","A3","A3 landscape",
    				"A2","A2 landscape" };
    		pageSize = new JComboBox(psizes);
    		// The page size code is an index into the six names above, so it must lie between 0
    		// and 5, or setSelectedIndex throws IllegalArgumentException.
    		pageSize.setSelectedIndex(this.report.getPageSize());
    		propertiesPanel.add(new JLabel("Page size"));
    		propertiesPanel.add(Box.createHorizontalStrut(50));
    		gridbag.setConstraints(pageSize,c);
    		propertiesPanel.add(pageSize);
    		
    		propertiesPanel.add(new JLabel("Header"));
    		propertiesPanel.add(Box.createHorizontalStrut(50));
    		ButtonGroup group = new ButtonGroup();
    		createHeader = new JRadioButton("On");
    		group.add(createHeader);
    		propertiesPanel.add(createHeader);
    		propertiesPanel.add(Box.createHorizontalStrut(5));
    		deleteHeader = new JRadioButton("Off");
    		group.add(deleteHeader);
    		gridbag.setConstraints(deleteHeader,c);
    		propertiesPanel.add(deleteHeader);
    		if(this.report.getHeader() == null){
    			deleteHeader.setSelected(true);
    		} else {
    			createHeader.setSelected(true);
    		}
    		
    		
    		propertiesPanel.add(new JLabel("Footer"));
    		propertiesPanel.add(Box.createHorizontalStrut(50));
    		ButtonGroup b = new ButtonGroup();
    		createFooter = new JRadioButton("On");
    		b.add(createFooter);
    		propertiesPanel.add(createFooter);
    		propertiesPanel.add(Box.createHorizontalStrut(5));
    		deleteFooter = new JRadioButton("Off");
    		b.add(deleteFooter);
    		if(this.report.getFooter() == null){
    			deleteFooter.setSelected(true);
    		} else {
    			createFooter.setSelected(true);
    		}
    		gridbag.setConstraints(deleteFooter,c);
    		propertiesPanel.add(deleteFooter);
    		
    		propertiesPanel.add(Box.createVerticalStrut(10));
    		
    		pack();
    	}
    	
    	/**
    	 * Off removes the header or footer; On creates a default 1 by 1 table with a label only
    	 * when the slot is empty, so existing content survives. The page size is always written. A
    	 * changed name is made unique, shown back in the field, and the whole window is rebuilt so
    	 * the selector lists it, while this dialog stays open.
    	 */
    	public void apply(){
    		if(deleteHeader.isSelected()){
    			report.setHeader(null);
    		} else if( createHeader.isSelected() && report.getHeader() == null){
    			Table t = new Table(1,1);
    			t.setReportElement(new TextLabel("this is the page header!", 2, 12), 0);
    			report.setHeader(t);
    		}
    		
    		
    		if(deleteFooter.isSelected()){
    			report.setFooter(null);
    		} else if( createFooter.isSelected() && report.getFooter() == null){
    			Table t = new Table(1,1);
    			t.setReportElement(new TextLabel("this is the page footer!", 2, 12), 0);
    			report.setFooter(t);
    		}
    		
    		report.setPageSize(pageSize.getSelectedIndex());
    		
    		String newName = name.getText();
    		if(!newName.equals(report.getName())){
    			setReportName(report,newName);
    			name.setText(report.getName());
    			initialize(report);
    		} else {
    			redoLayout();
    		}
    	}
    }
    
    /**
     * Turns a section's description area on or off.
     */
    private class SectionProperties extends Properties {
    	private Section section;
    	
    	private JRadioButton deleteDescription;
    	private JRadioButton createDescription;
    	
    	public SectionProperties(Section section){
    		super("Section Properties");
    		this.section = section;
    		
    		GridBagConstraints c = new GridBagConstraints();
    		c.gridwidth = GridBagConstraints.REMAINDER;
    		
    		propertiesPanel.add(new JLabel("Description Area"));
    		propertiesPanel.add(Box.createHorizontalStrut(50));
    		ButtonGroup group = new ButtonGroup();
    		createDescription = new JRadioButton("On");
    		group.add(createDescription);
    		propertiesPanel.add(createDescription);
    		propertiesPanel.add(Box.createHorizontalStrut(5));
    		deleteDescription = new JRadioButton("Off");
    		group.add(deleteDescription);
    		gridbag.setConstraints(deleteDescription,c);
    		propertiesPanel.add(deleteDescription);
    		if(this.section.getDescription() == null){
    			deleteDescription.setSelected(true);
    		} else {
    			createDescription.setSelected(true);
    		}
    		pack();
    	}
    	
    	/**
    	 * Off clears an existing description; On adds a 1 by 1 table with a default label only
    	 * when there is none, so an existing description is kept.
    	 */
    	public void apply(){
    		if(deleteDescription.isSelected()){
    			if(section.getDescription() != null) section.setDescription(null);
    		} else if( createDescription.isSelected() ){
    			if( section.getDescription() == null){
    				Table t = new Table(1,1);
    				t.setReportElement(new TextLabel("This is the section description!",2, 12), 0);
    				section.setDescription(t);
    			}
    		}
    		
    		redoLayout();
    	}
    }
    
    /**
     * Edits a table's row and column counts, each limited to 1 to 99 by the spinner models.
     */
    private class TableProperties extends Properties {
    	private Table table;
    	
    	private JSpinner rows;
    	private JSpinner cols;
    	
    	public TableProperties(Table table){
    		super("Table Properties");
    		this.table = table;
    		
    		GridBagConstraints c = new GridBagConstraints();
    		c.gridwidth = GridBagConstraints.REMAINDER;
    		
    		propertiesPanel.add(new JLabel("Rows") );
    		
    		propertiesPanel.add(Box.createHorizontalStrut(50));
    		rows  = new JSpinner(new SpinnerNumberModel(1,1,99,1));
    		rows.setValue(new Integer(this.table.getNumberOfRows()));
    		gridbag.setConstraints(rows,c);
    		propertiesPanel.add(rows);
    		
    		propertiesPanel.add(new JLabel("Columns"));
    		propertiesPanel.add(Box.createHorizontalStrut(50));
    		cols = new JSpinner(new SpinnerNumberModel(1,1,99,1));
    		cols.setValue(new Integer(this.table.getNumberOfColumns()));
    		gridbag.setConstraints(cols,c);
    		propertiesPanel.add(cols);
    		
    		propertiesPanel.add(Box.createVerticalStrut(10));
    		
    		
    		pack();
    		
    	}
    	
    	/**
    	 * Resizes only when a count changed; going from 2 by 3 to 3 by 3 calls setRowsColumns(3,
    	 * 3), while an unchanged table is left alone.
    	 */
    	public void apply(){
    		int nRows = ((Integer)rows.getValue()).intValue();
    		int nCols = ((Integer)cols.getValue()).intValue();
    		if(table.getNumberOfRows() != nRows || table.getNumberOfColumns() != nCols){
    			table.setRowsColumns(nRows, nCols);
    			redoLayout();
    		}
    		
    	}
    }
    
    /**
     * Edits a text label's text, font, size and alignment.
     */
    private class TextLabelProperties extends Properties {
    	private TextLabel textLabel;
    	private JTextArea text;
    	private JComboBox font;
    	private JComboBox fontSize;
    	private JComboBox alignment;
    	
    	public TextLabelProperties(TextLabel textLabel){
    		super("Text Label Properties");
    	
    		this.textLabel = textLabel;
    		
    		GridBagConstraints c = new GridBagConstraints();
    		c.gridwidth = GridBagConstraints.REMAINDER;
    		
    		propertiesPanel.add(new JLabel("Text"));
    		propertiesPanel.add(Box.createHorizontalStrut(50));
    		
    		text = new JTextArea(this.textLabel.getTextLabelText(),10,80);
        	text.setLineWrap(true);
        	JScrollPane scroller = new JScrollPane( text );
        	scroller.setPreferredSize(new Dimension(300,100));
        	scroller.setMinimumSize(new Dimension(300,100));
        	gridbag.setConstraints(scroller,c);
        	propertiesPanel.add(scroller);
        	
        	
        	
    		propertiesPanel.add(new JLabel("Font name"));
    		font = new JComboBox(new String[] {STR_COURIER, STR_HELVETICA, STR_TIMES_NEW} );
    		// Font codes 0, 1 and 2 map to Courier, Helvetica and Times New. For any other code
    		// the combo box keeps its first item, Courier, which Apply then writes back as 0.
    		switch(this.textLabel.getTextLabelFont()){
	    		case 0: 
	    			font.setSelectedItem(STR_COURIER);
	    			break;
	    		case 1 :
	    			font.setSelectedItem(STR_HELVETICA);
	    			break;
	    		case 2 :
	    			font.setSelectedItem(STR_TIMES_NEW);
	    			break;
    		}
    		gridbag.setConstraints(font,c);
            propertiesPanel.add(font);
    		
    		propertiesPanel.add(new JLabel("Font size"));
    		fontSize = new JComboBox(new String[] {STR_BIG, STR_MEDIUM, STR_SMALL});
    		// Sizes 10, 12 and 14 map to Small, Medium and Big. Any other size leaves the first
    		// item, Big, selected, so a label of size 11 shows Big and becomes 14 on Apply.
    		switch(this.textLabel.getTextLabelSize()){
    			case 10: 
    				fontSize.setSelectedItem(STR_SMALL);
    				break;
    			case 12 :
    				fontSize.setSelectedItem(STR_MEDIUM);
    				break;
    			case 14 :
    				fontSize.setSelectedItem(STR_BIG);
    				break;
    		}
    		gridbag.setConstraints(fontSize,c);
            propertiesPanel.add(fontSize);
    		
            
            
            propertiesPanel.add(new JLabel("Alignment"));
            alignment = new JComboBox(new String[] {STR_LEFT, STR_CENTER, STR_RIGHT});
    		switch(this.textLabel.getAlignment()){
	    		case 0: 
	    			alignment.setSelectedItem(STR_LEFT);
	    			break;
	    		case 1 :
	    			alignment.setSelectedItem(STR_CENTER);
	    			break;
	    		case 2 :
	    			alignment.setSelectedItem(STR_RIGHT);
	    			break;
    		}
    		gridbag.setConstraints(alignment,c);
            propertiesPanel.add(alignment);
            
            
    		pack();
    	}
    	
    	/**
    	 * Reverses the mappings: Courier gives 0, Helvetica 1, anything else 2; Big gives 14,
    	 * Medium 12, anything else 10.
    	 */
    	public void apply(){
    		textLabel.setProperties(text.getText(), 
    				font.getSelectedItem().equals(STR_COURIER) ? 0 : 
    													font.getSelectedItem().equals(STR_HELVETICA) ? 1 :
    																																2, 
													    		fontSize.getSelectedItem().equals(STR_BIG) ? 14 : fontSize.getSelectedItem().equals(STR_MEDIUM) ? 12 : 10);
    		// Left, Center and Right become 0, 1 and 2, the same codes the constructor's switch
    		// reads.
    		textLabel.setAlignment(alignment.getSelectedItem().equals(STR_LEFT) ? 0 : alignment.getSelectedItem().equals(STR_CENTER) ? 1 : 2);   
    		redoLayout();
    	}
    }

    /**
     * Every showProperties overload follows the same order: switch to the selection tool, close
     * the previous dialog, then open the new one, so at most one tracked dialog is open.
     */
    private void showProperties(Report report){
    	selectTool.doClick();
    	disposeCurProperties();
    	curProperties = new ReportProperties(report);
    	curProperties.setVisible(true);
    }
    
    private void showProperties(Table table){
    	selectTool.doClick();
    	disposeCurProperties();
    	curProperties = new TableProperties(table);
    	curProperties.setVisible(true);
    }
    
    
    
    private void showProperties(TextLabel textLabel){
    	selectTool.doClick();
    	disposeCurProperties();
    	curProperties = new TextLabelProperties(textLabel);
    	curProperties.setVisible(true);
    }
    
    public void showProperties(Section section){
    	selectTool.doClick();
    	disposeCurProperties();
    	curProperties = new SectionProperties(section);
    	curProperties.setVisible(true);
    }
    
    public void showProperties(DynamicLine line){
    	selectTool.doClick();
    	disposeCurProperties();
    	curProperties = new DynamicLineProperties(line);
    	curProperties.setVisible(true);
    }
    
    public void showProperties(UserInput userInput){
    	selectTool.doClick();
    	disposeCurProperties();
    	curProperties = new UserInputProperties(userInput);
    	curProperties.setVisible(true);
    }
    
    /**
     * Edits a user input's identifier, font and size with the same code mappings as the text label
     * dialog.
     */
    private class UserInputProperties extends Properties {
    	private UserInput userInput;
    	
    	
    	private JTextField userInfoName;
    	private JComboBox font;
    	private JComboBox fontSize;
    	
    	public UserInputProperties(UserInput userInput){
    		super("User Input Properties");
    		
    		this.userInput = userInput;
    		
    		GridBagConstraints c = new GridBagConstraints();
    		c.gridwidth = GridBagConstraints.REMAINDER;
    		
    		propertiesPanel.add(new JLabel("Input identifier"));
    		propertiesPanel.add(Box.createHorizontalStrut(50));
    		
    		userInfoName = new JTextField(this.userInput.getFieldName(), 10);
        	gridbag.setConstraints(userInfoName,c);
        	
        	propertiesPanel.add(userInfoName);
        	
    		propertiesPanel.add(new JLabel("Font name"));
    		font = new JComboBox(new String[] {STR_COURIER, STR_HELVETICA, STR_TIMES_NEW} );
    		switch(this.userInput.getTextLabelFont()){
	    		case 0: 
	    			font.setSelectedItem(STR_COURIER);
	    			break;
	    		case 1 :
	    			font.setSelectedItem(STR_HELVETICA);
	    			break;
	    		case 2 :
	    			font.setSelectedItem(STR_TIMES_NEW);
	    			break;
    		}
    		gridbag.setConstraints(font,c);
            propertiesPanel.add(font);
    		
    		propertiesPanel.add(new JLabel("Font size"));
    		fontSize = new JComboBox(new String[] {STR_BIG, STR_MEDIUM, STR_SMALL});
    		switch(this.userInput.getTextLabelSize()){
    			case 10: 
    				fontSize.setSelectedItem(STR_SMALL);
    				break;
    			case 12 :
    				fontSize.setSelectedItem(STR_MEDIUM);
    				break;
    			case 14 :
    				fontSize.setSelectedItem(STR_BIG);
    				break;
    		}
    		gridbag.setConstraints(fontSize,c);
            propertiesPanel.add(fontSize);
            
    		pack();
    	}
    	
    	/**
    	 * Writes the identifier and the font and size codes in one call.
    	 */
    	public void apply(){
    		userInput.setProperties(userInfoName.getText(), font.getSelectedItem().equals(STR_COURIER) ? 0 : font.getSelectedItem().equals(STR_HELVETICA) ? 1 : 2, fontSize.getSelectedItem().equals(STR_BIG) ? 14 : fontSize.getSelectedItem().equals(STR_MEDIUM) ? 12 : 10);
    		redoLayout();
    	}
    }
    
    public void showProperties(AutoField autoField){
    	selectTool.doClick();
    	disposeCurProperties();
    	curProperties = new AutoFieldProperties(autoField);
    	curProperties.setVisible(true);
    }
    
    
    /**
     * Edits an auto field's type, font and size.
     */
    private class AutoFieldProperties extends Properties {
    	private AutoField autoField;
    	private int autoFieldType;
    	
    	private JComboBox selectType;
    	private JComboBox font;
    	private JComboBox fontSize;
    	
    	public AutoFieldProperties(AutoField autoField){
    		super("Auto Generated Label Properties");
    		this.autoField = autoField;
    		
    		GridBagConstraints c = new GridBagConstraints();
    		c.gridwidth = GridBagConstraints.REMAINDER;
    		
    		propertiesPanel.add(new JLabel("Type"));
    		propertiesPanel.add(Box.createHorizontalStrut(50));
    		
    		String[] fieldDescriptions = AutoField.FIELD_TYPE_DESCRIPTIONS;
    		
    		selectType = new JComboBox(fieldDescriptions);
    		// The stored type is an index into AutoField.FIELD_TYPE_DESCRIPTIONS and must be valid
    		// there; Apply writes the selected index back.
    		selectType.setSelectedIndex(this.autoField.getFieldType());
    		gridbag.setConstraints(selectType,c);
        	
        	propertiesPanel.add(selectType);
    		
    		
    		
    		propertiesPanel.add(new JLabel("Font name"));
    		font = new JComboBox(new String[] {STR_COURIER, STR_HELVETICA, STR_TIMES_NEW} );
    		switch(this.autoField.getTextLabelFont()){
	    		case 0: 
	    			font.setSelectedItem(STR_COURIER);
	    			break;
	    		case 1 :
	    			font.setSelectedItem(STR_HELVETICA);
	    			break;
	    		case 2 :
	    			font.setSelectedItem(STR_TIMES_NEW);
	    			break;
    		}
    		gridbag.setConstraints(font,c);
            propertiesPanel.add(font);
    		
    		propertiesPanel.add(new JLabel("Font size"));
    		fontSize = new JComboBox(new String[] {STR_BIG, STR_MEDIUM, STR_SMALL});
    		switch(this.autoField.getTextLabelSize()){
    			case 10: 
    				fontSize.setSelectedItem(STR_SMALL);
    				break;
    			case 12 :
    				fontSize.setSelectedItem(STR_MEDIUM);
    				break;
    			case 14 :
    				fontSize.setSelectedItem(STR_BIG);
    				break;
    		}
    		gridbag.setConstraints(fontSize,c);
            propertiesPanel.add(fontSize);
            
            
    		pack();
    	}
    	
    	/**
    	 * The type index is passed through as it is; font and size are turned back into codes as
    	 * in the other dialogs.
    	 */
    	public void apply(){
    		autoField.setProperties(
    		selectType.getSelectedIndex(),
    		font.getSelectedItem().equals(STR_COURIER) ? 0 : 	font.getSelectedItem().equals(STR_HELVETICA) ? 1 : 2, 
	    		fontSize.getSelectedItem().equals(STR_BIG) ? 14 : fontSize.getSelectedItem().equals(STR_MEDIUM) ? 12 : 10);
    		redoLayout();
    	}
    }
    
    /**
     * Validates and repaints the scroller so elements added, removed or changed in place are laid
     * out again; the panels themselves are not rebuilt.
     */
    private void redoLayout(){
		reportScroller.validate();
		reportScroller.repaint();
    }
    
    /**
     * Edits a dynamic line: header display, font, maximum line count, sorting, the list of columns
     * and the inclusion rule. Columns and rule are edited on local copies and reach the line only
     * in apply.
     */
    private class DynamicLineProperties extends Properties {
    	private DynamicLine line;
        
        /**
         * Three parallel vectors: index i of each describes column i. Moving, deleting or adding a
         * column must change all three in the same way, or the headers and widths end up on the
         * wrong fields.
         */
        private Vector<Float> columnWidths;
    	private Vector<DynamicLine.Field> columnFields;
    	private Vector<String> columnHeaders;
    	
    	/**
    	 * Editable tree built from the line's rule; apply turns it back into a rule.
    	 */
    	private RuleEditor ruleEditor;
    	
    	// suppresses updates while values are set during configuration
    	private boolean configuring = true;
    	
    	// header
    	private JRadioButton headerHide;
    	private JRadioButton headerOnce;
    	private JRadioButton headerEveryPage;
    	
    	// scroll position kept between rebuilds of the column list
    	 int scrollValue = 0;
    	 
    	 //sorting
    	 private JComboBox sorting;
    	 
    	 private JComboBox sortNode;
    	 private JComboBox sortState;
    	 private JTextField sortColumn;
    	 private JComboBox sortAscending;
    	
    	// maxLines
    	private JSpinner maxLines;
    	
    	// font
    	private JComboBox fontSize;
    	private JComboBox font;
    	
    	/**
    	 * Builds the fixed part of the dialog once, then nests a replaceable panel for the column
    	 * list and rule editor, which configure rebuilds.
    	 */
    	public DynamicLineProperties(final DynamicLine line){
    		super("Lines Properties");
    		this.line = line;
    		
    		// Copy the local versions
    		
    		columnWidths = new Vector<Float>();
    		columnFields = new Vector<DynamicLine.Field>();
    		columnHeaders = new Vector<String>();
    		
    		
    		// Copies each column's width, field and header into the local vectors.
    		for(int i = 0; i < this.line.getNumberOfColumns(); i++){
    			columnWidths.add(new Float(this.line.getColWidth(i)));
    			columnFields.add(this.line.getField(i));
    			columnHeaders.add(this.line.getHeaderString(i));
    		}
    		
    		ruleEditor = new RuleEditor(this.line.getRule());
    		
    		
    		GridBagConstraints c = new GridBagConstraints();
    		c.anchor = GridBagConstraints.WEST;
    		c.gridwidth = GridBagConstraints.REMAINDER;
    		
    		// headerSettings
    		propertiesPanel.add(new JLabel("Header:"));
    		
    		ButtonGroup headerGroup = new ButtonGroup();
    		
    		headerHide = new JRadioButton("Hide");
    		headerOnce = new JRadioButton("Show once");
    		headerEveryPage = new JRadioButton("Show on every page");
    		headerGroup.add(headerHide);
    		headerGroup.add(headerOnce);
    		headerGroup.add(headerEveryPage);
    		// Codes 0, 1 and 2 select Hide, Show once and Show on every page; any other code
    		// selects none, and apply then leaves the setting unchanged.
    		switch(this.line.getHeaderSettings()){
    			case 0:
    				headerHide.setSelected(true);
    				break;
    			case 1:
    				headerOnce.setSelected(true);
    				break;
    			case 2:
    				headerEveryPage.setSelected(true);
    				break;
    		}
    		
    		propertiesPanel.add(headerHide);
    		propertiesPanel.add(headerOnce);
    		gridbag.setConstraints(headerEveryPage, c);
    		propertiesPanel.add(headerEveryPage);
    		
    		// Font and fontsize
    		
    		propertiesPanel.add(new JLabel("Font name"));
    		font = new JComboBox(new String[] {STR_COURIER, STR_HELVETICA, STR_TIMES_NEW} );
    		switch(line.getLineFont()){
	    		case 0: 
	    			font.setSelectedItem(STR_COURIER);
	    			break;
	    		case 1 :
	    			font.setSelectedItem(STR_HELVETICA);
	    			break;
	    		case 2 :
	    			font.setSelectedItem(STR_TIMES_NEW);
	    			break;
    		}
    		gridbag.setConstraints(font,c);
            propertiesPanel.add(font);
    		
    		propertiesPanel.add(new JLabel("Font size"));
    		fontSize = new JComboBox(new String[] {STR_BIG, STR_MEDIUM, STR_SMALL});
    		switch(line.getLineFontSize()){
    			case 10: 
    				fontSize.setSelectedItem(STR_SMALL);
    				break;
    			case 12 :
    				fontSize.setSelectedItem(STR_MEDIUM);
    				break;
    			case 14 :
    				fontSize.setSelectedItem(STR_BIG);
    				break;
    		}
    		gridbag.setConstraints(fontSize,c);
            propertiesPanel.add(fontSize);
    		
    		// The sort controls get their own layout. The max lines spinner below starts at the
    		// line's value, which must be at least 0, since the model constructor rejects a value
    		// outside its range; 0 means no limit.
    		GridBagLayout l2 = new GridBagLayout();
    		
    		// maxLines
    		maxLines = new JSpinner(new SpinnerNumberModel(this.line.getMaxLines(), 0, Integer.MAX_VALUE, 1));
    		propertiesPanel.add(new JLabel("Show n first lines (0=no limit)"));
    		gridbag.setConstraints(maxLines, c);
    		propertiesPanel.add(maxLines);
    		        	
    		// Sorting
    		final JPanel sortContainer = new JPanel(l2);
    		
    		final JLabel lblSelectNode = new JLabel("Select node:");
    		final JLabel lblState = new JLabel("State:");
    		final JLabel lblAscending = new JLabel("Select order");
    		final JLabel lblColumn = new JLabel("Column name");
    		
    		
    		// Index 0 turns sorting off, 1 sorts by a data column, 2 by a node state's belief;
    		// apply reads the same indices.
    		sorting = new JComboBox(new String[] {"No sorting of lines","Data values in column","Node state belief"});
    		
    		DiscreteNode dNode = null;
    		
    		Vector<DiscreteNode> dNodes = new Vector<DiscreteNode>();
    		
    		// Collects the network's discrete nodes and finds the one named by an existing belief
    		// sort.
    		for (Node n : net.getNodes()) {
				if(n instanceof DiscreteNode){
					if(line.sortingHasBeenSpecified() && line.sortBeliefNodeName != null && n.getName().equals(line.sortBeliefNodeName)) dNode = (DiscreteNode)n;
					dNodes.add( (DiscreteNode) n);
				}
			}
    		
    		
    		
    		// sortNode and sortState
    		sortNode = new JComboBox(dNodes);
    		sortState = new JComboBox();
    		// Refills the state list whenever a node is chosen, so the state index always refers
    		// to the selected node's states.
    		sortNode.addActionListener(new ActionListener(){
    			public void actionPerformed(ActionEvent e) {
					DiscreteNode n = (DiscreteNode)sortNode.getSelectedItem();
					sortState.removeAllItems();
					String[] items = new String[n.getNumberOfStates()];
					for(int i = 0; i < n.getNumberOfStates(); i++){
						sortState.addItem(n.getStateLabel(i) );
					}	
				}
    		});
    		// A saved belief sort restores its node, which fills the states through the listener
    		// above, and then its state; otherwise the first node is selected, which expects the
    		// network to have at least one discrete node.
    		if( dNode != null) {
    			sortNode.setSelectedItem(dNode);
    			sortState.setSelectedIndex(line.sortBeliefState);
    		} else {
    			sortNode.setSelectedIndex(0);
    		}
    		
	    		
    		// sortColumn
    		String colText = "";
    		if(line.sortingHasBeenSpecified() && line.sortColumn != null) colText = line.sortColumn;
    		sortColumn = new JTextField(colText,20);
    		
    		// sortAscending
    		sortAscending = new JComboBox(new String[] {"Ascending order","Descending order"});
    		// Index 0 is ascending and 1 descending, matching the sortAscending flag.
    		if(line.sortingHasBeenSpecified()) sortAscending.setSelectedIndex(line.sortAscending ? 0 : 1);
    		
    		sortContainer.add(new JLabel("Sort lines:"));
    		
    		
    		
    		
    		l2.setConstraints(sorting, c);
    		sortContainer.add(sorting);
    		
    		sortContainer.add(lblSelectNode);
    		
    		l2.setConstraints(sortNode, c);
    		sortContainer.add(sortNode);
    		
    		sortContainer.add(lblState);
    		
    		l2.setConstraints(sortState, c);
    		sortContainer.add(sortState);
    		
    		sortContainer.add(lblColumn);
    		
    		l2.setConstraints(sortColumn, c);
    		sortContainer.add(sortColumn);
    		
    		sortContainer.add(lblAscending);
    		
    		l2.setConstraints(sortAscending, c);
    		sortContainer.add(sortAscending);
    		
    		
    		// Hides all sort controls, then shows those of the chosen mode: column name and order
    		// for mode 1, node, state and order for mode 2. It then repacks so the dialog fits.
    		sorting.addActionListener(new ActionListener(){
    			public void actionPerformed(ActionEvent e){
    				
    				
    				sortNode.setVisible(false);
    	    		sortState.setVisible(false);
    	    		sortColumn.setVisible(false);
    	    		sortAscending.setVisible(false);
    	    		lblSelectNode.setVisible(false);
                    lblState.setVisible(false);
                    lblAscending.setVisible(false);
                    lblColumn.setVisible(false);
    				
    				if(sorting.getSelectedIndex() == 1){
    					
    					sortColumn.setVisible(true);
    		    		sortAscending.setVisible(true);
    		    		lblAscending.setVisible(true);
                        lblColumn.setVisible(true);
    				} else if(sorting.getSelectedIndex() == 2){
    					sortNode.setVisible(true);
    		    		sortState.setVisible(true);
    		    		sortAscending.setVisible(true);
    		    		lblSelectNode.setVisible(true);
                        lblState.setVisible(true);
                        lblAscending.setVisible(true);
    				}
    				
    				
    				
    				sortContainer.validate();
    				pack();
    			}
    		});
    		
    		// Selecting 0 fires the listener even when 0 is already selected, hiding every sort
    		// control; a saved belief sort then wins over a saved column sort.
    		sorting.setSelectedIndex(0);
    		if(line.sortingHasBeenSpecified()){
    			if(line.sortBeliefNodeName != null) sorting.setSelectedIndex(2);
        		else if(line.sortColumn != null) sorting.setSelectedIndex(1);
    		}
    		
    		
    		gridbag.setConstraints(sortContainer,c);
    		propertiesPanel.add(sortContainer);
    		
    		// nest a fresh panel with its own layout for the columns and the rule editor
    		
    		GridBagLayout oldLayout = gridbag;
    		
    		// From here on, gridbag and propertiesPanel name a fresh inner panel added to the
    		// outer one, so configure can remove and rebuild the columns and rule editor without
    		// touching the controls above.
    		gridbag = new GridBagLayout();
    		JPanel parentPanel = propertiesPanel;
    		propertiesPanel = new JPanel(gridbag);
    		
    		oldLayout.setConstraints(propertiesPanel,c);
    		parentPanel.add(propertiesPanel);
		    
    		
    		// Builds the column rows and the rule editor for the first time.
    		configure();
    	}
    	
    	
    	
    	/**
    	 * The column count is set before the loop so that every index written below exists in the
    	 * line. Sorting mode 0 clears both sort kinds, mode 1 sets only the column sort and mode 2
    	 * only the belief sort.
    	 */
    	public void apply(){
    		
    		line.setRule( ruleEditor.toInclusionRule(line)  );
    		line.setNumberOfColumns(columnFields.size());
    		
    		
    		for(int i = 0; i < columnFields.size(); i++){
    			line.setField(i, columnFields.get(i) );
    			line.setHeaderString(i, columnHeaders.get(i) );
    			line.setColWidth(i, columnWidths.get(i).floatValue() );
    		}
    		
    		// header
    		if(headerHide.isSelected()){
    			line.setHeaderSettings(0);
    		} else if(headerOnce.isSelected()){
    			line.setHeaderSettings(1);
    		} else if(headerEveryPage.isSelected()){
    			line.setHeaderSettings(2);
    		}
    		
    		// sorting
    		if(sorting.getSelectedIndex() == 0){
    			line.setSortBeliefNode(null, -1, true);
    			line.setSortColumn(null, true);
    		} else if( sorting.getSelectedIndex() == 1){
    			line.setSortColumn(sortColumn.getText(), sortAscending.getSelectedIndex() == 0 ? true : false);
    		} else if( sorting.getSelectedIndex() == 2){
    			line.setSortBeliefNode(((DiscreteNode)sortNode.getSelectedItem()).getName(), sortState.getSelectedIndex(), sortAscending.getSelectedIndex() == 0 ? true : false);
    		}
    		// maxLines
    		
    		line.setMaxLines(
    				((Integer) maxLines.getValue()).intValue()
    				);
    		
    		// font and font size
    		
    		line.setLineFont(font.getSelectedItem().equals(STR_COURIER) ? 0 : 	font.getSelectedItem().equals(STR_HELVETICA) ? 1 : 2, 
	    		fontSize.getSelectedItem().equals(STR_BIG) ? 14 : fontSize.getSelectedItem().equals(STR_MEDIUM) ? 12 : 10);
    		
    		
    		
    		redoLayout();
    	}
    	
    	
    	
    	/**
    	 * Rebuilds the inner panel from the local vectors: one row per column in a scroll pane, an
    	 * Add a Column button, then the rule editor. It is called again after every move, delete
    	 * or add, which refreshes the index each row's listeners hold.
    	 */
    	private void configure(){
    		
    		// Read before the rebuild, because the new scroll bar's listener writes scrollValue as
    		// soon as the bar's value changes.
    		int myScrollPosition = scrollValue;
    			
    			propertiesPanel.removeAll();
    			
    			GridBagLayout scrollGridBag = new GridBagLayout();
    			
    			final JPanel scrollPanel = new JPanel(scrollGridBag);
    	    	
    	    	final JScrollPane scroller = new JScrollPane( scrollPanel,  JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
    			final JScrollBar verticalScroller = scroller.getVerticalScrollBar();
    			
    			verticalScroller.addAdjustmentListener(new AdjustmentListener(){
    				public void adjustmentValueChanged(AdjustmentEvent e) {
    					scrollValue = e.getValue();
    				}
    			});
    			
    			
    			// Sets the position after the pending layout, when the bar's range is known; the
    			// bar's model clamps the value, so the 10000 set by Add a Column lands at the
    			// bottom.
    			SwingUtilities.invokeLater(
    					new Runnable(){
    						public void run(){
    							
    							verticalScroller.setValue(myScrollPosition);
    						}
    					}
    			);
    			
    	    	
    	    	GridBagConstraints c = new GridBagConstraints();
    	    	c.gridwidth = GridBagConstraints.REMAINDER;
    	    	
    	    	GridBagConstraints c2 = new GridBagConstraints();
    	    	c2.anchor = GridBagConstraints.WEST;
    	    	scroller.setPreferredSize(new Dimension(600, 400));
		    	scroller.setMinimumSize(new Dimension(600,400));
		    	scroller.setMaximumSize(new Dimension(600,400));
    	    	
    	    	
    	    	
    	    	
    	    	GridBagConstraints constraints2 = new GridBagConstraints();
    	    	constraints2.anchor = GridBagConstraints.WEST;
    	    	constraints2.gridwidth = GridBagConstraints.REMAINDER;
    	    	
    	    	gridbag.setConstraints(scroller,c);
    			propertiesPanel.add(scroller);
    	    	
    	    	// The order of these names is the type index used when rows are built and read
    	    	// back: 0 single state belief, 1 highest belief state, 2 data value, 3 user value,
    	    	// 4 case state.
    	    	String[] fieldTypes = { "SingleStateBelief", "HighestBeliefState", "DataValue", "UserValue", "CaseState" };
    	    	
    	    	Vector<DiscreteNode> dNodes = new Vector<DiscreteNode>();
        		
        		for (Node n : net.getNodes()) {
    				if(n instanceof DiscreteNode){
    					dNodes.add( (DiscreteNode) n);
    				}
    			}
    	    	// Rows alternate backgrounds starting with light grey, so row 0 is grey, row 1
    	    	// white, row 2 grey.
    	    	Color c1 = Color.WHITE;
    	    	Color c2c = Color.LIGHT_GRAY;
    	    	
    	    	Color useC = c1;
    	    	for(int i = 0; i < columnFields.size(); i++){
    	    		useC = useC == c1 ? c2c : c1;
    	    		JPanel cp = new JPanel();
    	    		GridBagLayout cgb = new GridBagLayout();
    	    		cp.setLayout(cgb);
    	    		cp.setBackground(useC );
    	    		
    	    		
    	    		// Final copy of the row index for the listeners; it stays valid because every
    	    		// change of column order rebuilds all rows.
    	    		final int myCol = i;
    	    		
    	    		
    	    		JPanel upDown = new JPanel();
    	    		
    	    		upDown.setOpaque(false);
    	    		JButton up = new JButton(upSmall);
    	    		
    	    		
    	    		// Moves column myCol one place up in all three vectors: with columns A, B, C,
    	    		// pressing up on C removes it and inserts it at index 1, giving A, C, B. The
    	    		// first row ignores the button.
    	    		up.addActionListener(new ActionListener(){
    					public void actionPerformed(ActionEvent e) {
    						// up
    						if(myCol > 0){
    							columnFields.add(myCol-1, columnFields.remove(myCol));
    							columnHeaders.add(myCol-1, columnHeaders.remove(myCol));
    							columnWidths.add(myCol-1, columnWidths.remove(myCol));
	    						configuring = true;
	    						configure();
	    						configuring = false;
    						}
    						
    					}
    	    		});
    	    		
    	    		
    	    		JButton down = new JButton(downSmall);
    	    		// The mirror of up; the last row ignores it.
    	    		down.addActionListener(new ActionListener(){
    					public void actionPerformed(ActionEvent e) {
    						if(myCol < columnFields.size()-1){
    							// move down
    							columnFields.add(myCol+1, columnFields.remove(myCol));
    							columnHeaders.add(myCol+1, columnHeaders.remove(myCol));
    							columnWidths.add(myCol+1, columnWidths.remove(myCol));
	    						configuring = true;
	    						configure();
	    						configuring = false;
    						}
    					}
    	    		});
    	    		
    	    		
    	    		JButton del = new JButton(delSmall);
    	    		// Removes the column from all three vectors and rebuilds the rows, so later
    	    		// columns shift up one index.
    	    		del.addActionListener(new ActionListener(){
    					public void actionPerformed(ActionEvent e) {
    						columnFields.remove(myCol);
    						columnHeaders.remove(myCol);
    						columnWidths.remove(myCol);
    						configuring = true;
    						configure();
    						configuring = false;
    						
    					}
    	    		});
    	    		
    	    		upDown.add(up);
    	    		upDown.add(down);
    	    		upDown.add(del);
    	    		
    	    		
    	    		
    	    		upDown.add(new JLabel("Name"));
    	    		final JTextField columnName = new JTextField(columnHeaders.get(myCol),10);
    	    		
    	    		upDown.add(columnName);
    	    		
    	    		final JLabel widthLabel = new JLabel("Relative Width");
    	    		// Allows widths from 0.1 to 100 in steps of 0.1; a stored width outside that
    	    		// range makes the model constructor throw.
    	    		final JSpinner columnWidth = new JSpinner(new SpinnerNumberModel(columnWidths.get(myCol).doubleValue(), 0.1, 100, 0.1));
    	    		
    	    		// Replaces the width at this index, converting the spinner's value through its
    	    		// string form into a Float.
    	    		columnWidth.addChangeListener(new ChangeListener(){
    	    			public void stateChanged(ChangeEvent e) {
    	    				columnWidths.remove(myCol);
    	    				columnWidths.add(myCol, new Float( columnWidth.getValue() + ""));
    	    			}
    	    		});
    	    		
    	    		
    	    		upDown.add(widthLabel);
    	    		upDown.add(columnWidth);
    	    		
    	    		
    	    		cgb.setConstraints(upDown,constraints2);
    	    		cp.add(upDown);
    	    		
    	    		final JPanel dsp = new JPanel();
    	    		dsp.setOpaque(false);
    	    		dsp.add(new JLabel("Type"));
    	    		
    	    		
    	    		final JLabel nodeLabel = new JLabel("Node");
    	    		final JLabel inputIdLabel = new JLabel("Input identifier");
    	    		final JTextField inputIdentifier = new JTextField(10)  ;
    	    		final JLabel stateLabel = new JLabel("State");
    	    		final JLabel dataLabel = new JLabel("Data column identifier");
    	    		final JTextField dataColumn = new JTextField(10);
    	    		final JComboBox node = new JComboBox(dNodes);
    	    		
    	    		final JComboBox state = new JComboBox();
    	    		
    	    		dsp.add(inputIdLabel);
    	    		dsp.add(inputIdentifier);
    	    		dsp.add(dataLabel);
    	    		dsp.add(dataColumn);
    	    		dsp.add(nodeLabel);
    	    		dsp.add(node);
    	    		dsp.add(stateLabel);
    	    		dsp.add(state);
    	    		
    	    		String nodeType = null;
    	    		String colName = null;
    	    		String inputIdentifierName = null;
    	    		
    	    		// Reads the stored field's node name, data column or input identifier so the
    	    		// matching control starts with it.
    	    		DynamicLine.Field field = columnFields.get(myCol);
    	    		
    	    		if(field instanceof DynamicLine.HighestBeliefState){
    	    			nodeType = ((DynamicLine.HighestBeliefState)field).nodeName;
    	    		} else if (field instanceof DynamicLine.CaseState){
    	    			nodeType = ((DynamicLine.CaseState)field).nodeName;
    	    		} else if (field instanceof DynamicLine.SingleStateBeliefField){
    	    			nodeType = ((DynamicLine.SingleStateBeliefField)field).nodeName;
    	    			
    	    		} else if (field instanceof DynamicLine.DataFileValue){
    	    			colName = ((DynamicLine.DataFileValue)field).dataColumnName;
    	    		} else if (field instanceof DynamicLine.UserInputValue){
    	    			inputIdentifierName = ((DynamicLine.UserInputValue)field).userFieldName;
    	    		}
    	    		
    	    		
    	    		if(colName != null){
        	    		dataColumn.setText(colName);
        	    	}
    	    		
    	    		if(inputIdentifierName != null){
        	    		inputIdentifier.setText(inputIdentifierName);
        	    	}
    	    		    
        	    	// Selects the stored node by looking it up by name in the network.
        	    	if(nodeType != null){
        	    		Node n = net.getNodeByName(nodeType);
        	    		node.setSelectedItem(n);
        	    		
        	    	}
        	    	
        	    	final JComboBox type = new JComboBox(fieldTypes);
        	    	
        	    	
        	    	
        	    	// Rebuilds this column's header and field from the current controls through
        	    	// the line's factory methods and replaces them at myCol. It runs later through
        	    	// invokeLater, after the event has been handled, and clears configuring so the
        	    	// next change can schedule it again.
        	    	final Runnable updateInternal = new Runnable(){
        	    		public void run(){
        	    			configuring = false;
        	    			
        	    			columnHeaders.remove(myCol);
	    					columnHeaders.add(myCol, columnName.getText());
        	    			if(type.getSelectedItem().equals(fieldTypes[0])){
        	    				
	    					String nn = ((Node) node.getSelectedItem()).getName();
	    					int state1 = state.getSelectedIndex();
	    					DynamicLine.SingleStateBeliefField f = line.createSingleStateBeliefField(nn,state1);
	    					columnFields.remove(myCol);
	    					columnFields.add(myCol, f);
	    					
	    				} else if(type.getSelectedItem().equals(fieldTypes[1])){
	    					
	    					String nn = ((Node) node.getSelectedItem()).getName();
	    					DynamicLine.HighestBeliefState f = line.createHighestBeliefState(nn);
	    					columnFields.remove(myCol);
	    					columnFields.add(myCol, f);
	    					
	    				} else if(type.getSelectedItem().equals(fieldTypes[2])){
	    					String cn = dataColumn.getText();
	    					DynamicLine.DataFileValue f = line.createDataFileValue(cn);
	    					columnFields.remove(myCol);
	    					columnFields.add(myCol, f);
	    					
	    				} else if(type.getSelectedItem().equals(fieldTypes[3])){
	    					String in = inputIdentifier.getText();
	    					DynamicLine.UserInputValue f = line.createUserInputValue(in);
	    					columnFields.remove(myCol);
	    					columnFields.add(myCol, f);
	    					
	    				} else if(type.getSelectedItem().equals(fieldTypes[4])){
	    					String cn = ((Node) node.getSelectedItem()).getName();
	    					DynamicLine.CaseState f = line.createCaseState(cn);
	    					columnFields.remove(myCol);
	    					columnFields.add(myCol, f);
	    				}
        	    		}
        	    	};
        	    	
        	    	
        	    	
        	    	
        	    	// Refills the state list for the chosen node. If the column already holds a
        	    	// single state belief on that node, its state is selected again, so switching
        	    	// type or redisplaying keeps the choice.
        	    	node.addActionListener(new ActionListener(){
    					public void actionPerformed(ActionEvent e) {
    						state.removeAllItems();
    						DiscreteNode n = (DiscreteNode) node.getSelectedItem();
    						if(n != null) {
	    						String[] states = new String[n.getNumberOfStates()];
	    						for(int k = 0; k < n.getNumberOfStates(); k++){
	    							state.addItem(n.getStateLabel(k));
	    							
	    						}
	    						
	    						// try to restore the previously chosen state
	    						DynamicLine.Field f = columnFields.get(myCol);
	    						if(f instanceof DynamicLine.SingleStateBeliefField && ((DynamicLine.SingleStateBeliefField)f).nodeName.equals(n.getName())){
	    							state.setSelectedIndex(((DynamicLine.SingleStateBeliefField)f).state);
	    						}
    						}
    	    				
    	    				// Only one update is scheduled at a time: the flag stays set until
    	    				// updateInternal runs and clears it.
    	    				if(!configuring){
    	    					configuring = true;
    	    					SwingUtilities.invokeLater(updateInternal);
    	    				}
    	    				
    	    				
	    				}
    				});
    	    		
    	    		state.addActionListener(new ActionListener(){
    					public void actionPerformed(ActionEvent e) {
    						if(!configuring){
    	    					configuring = true;
    	    					SwingUtilities.invokeLater(updateInternal);
    	    				}
    					}
    				});
    	    		
    	    		
    	    		
        	    	// Shows only the controls the chosen type uses. For node-based types the
        	    	// current node is selected again, which fires the node listener and so refills
        	    	// the states. Then it schedules an update and repacks the dialog.
        	    	type.addActionListener(new ActionListener(){
    					public void actionPerformed(ActionEvent e) {
    						
    						nodeLabel.setVisible(false);
    						inputIdLabel.setVisible(false);
    						inputIdentifier.setVisible(false);
    						stateLabel.setVisible(false);
    						dataLabel.setVisible(false);
    						dataColumn.setVisible(false);
    						node.setVisible(false);
    						state.setVisible(false);
    						
    						
    						
    						if(type.getSelectedItem().equals(fieldTypes[0])){
    							nodeLabel.setVisible(true);
    							node.setVisible(true);
    							node.setSelectedIndex(node.getSelectedIndex());
    							stateLabel.setVisible(true);
    							state.setVisible(true);
    						} else if(type.getSelectedItem().equals(fieldTypes[1])){
    							nodeLabel.setVisible(true);
    							node.setVisible(true);
    							node.setSelectedIndex(node.getSelectedIndex());
    						} else if(type.getSelectedItem().equals(fieldTypes[2])){
    							dataLabel.setVisible(true);
    							dataColumn.setVisible(true);
    						} else if(type.getSelectedItem().equals(fieldTypes[3])){
    							inputIdLabel.setVisible(true);
    							inputIdentifier.setVisible(true);
    						} else if(type.getSelectedItem().equals(fieldTypes[4])){
    							node.setVisible(true);
    							node.setSelectedIndex(node.getSelectedIndex());
    						}
    						
    						
    	    				if(!configuring){
    	    					configuring = true;
    	    					SwingUtilities.invokeLater(updateInternal);
    	    				}
    						
    	    				
    	    				validate();
    	    				pack();
    	    				
    	    				
    	    				
	    				}
    				});
        	    	
        	    	// Selecting the stored type fires the listener above, so the row starts with
        	    	// the right controls showing.
        	    	if(field instanceof DynamicLine.HighestBeliefState){
        	    		type.setSelectedIndex(1);
        	    	} else if(field instanceof DynamicLine.SingleStateBeliefField){
        	    		type.setSelectedIndex(0);
        	    	} else if(field instanceof DynamicLine.DataFileValue){
        	    		type.setSelectedIndex(2);
        	    	} else if(field instanceof DynamicLine.UserInputValue){
        	    		type.setSelectedIndex(3);
        	    	} else if(field instanceof DynamicLine.CaseState){
        	    		type.setSelectedIndex(4);
        	    	}
        	    	
        	    	
        	    	// Every edit of the name, identifier or data column schedules an update
        	    	// without checking configuring, so text changes reach the local vectors even
        	    	// while an update is pending.
        	    	DocumentListener changer = new DocumentListener() {
        	    		public void myAction(){
        	    			SwingUtilities.invokeLater(updateInternal);
        	    		}    
        	    		
					public void changedUpdate(DocumentEvent e) {
						myAction();
						
					}
					public void insertUpdate(DocumentEvent e) {
						myAction();
						
					}
					public void removeUpdate(DocumentEvent e) {
						myAction();
						
					}
					
        	    	};
        	    	
        	    	columnName.getDocument().addDocumentListener(changer);
        	    	
        	    	inputIdentifier.getDocument().addDocumentListener(changer);
        	    	dataColumn.getDocument().addDocumentListener(changer);
        	    	cp.add(type);
        	    	
        	    	
        	    	cgb.setConstraints(dsp, c2);
        	    	cp.add(dsp);
        	    	
        	   
        	    	
        	    	Component strut = Box.createHorizontalStrut(10);
        	    	cgb.setConstraints(strut,c);
        	    	cp.add(strut);
        			
        			
        			// Set after each row so that later changes on the finished rows do schedule
        			// updates.
        			configuring = false;
        			scrollGridBag.setConstraints(cp,constraints2);
        			scrollPanel.add(cp);
        			
        			
        	    	
        		}
    	    	
    	    	// Appends a user value column named New Column with width 1.0, then rebuilds,
    	    	// scrolled to the bottom where the new row is.
    	    	JButton addColumn = new JButton("Add a Column");
    	    	addColumn.addActionListener(new ActionListener(){
    				public void actionPerformed(ActionEvent e) {
						columnFields.add(line.createUserInputValue("VALUE"));
						columnHeaders.add("New Column");
						columnWidths.add(new Float(1.0));
						configuring = true;
						scrollValue = 10000;
						configure();
						configuring = false;
    				}
    	    	});
    	    	
    	    	
    			
    		    scrollGridBag.setConstraints(addColumn, constraints2);
    			scrollPanel.add(addColumn);
    	    	
        	// The rule editor sits in its own fixed 600 by 200 scroll pane below the columns.
        	final JScrollPane scroller2 = new JScrollPane(ruleEditor);
        	scroller2.setPreferredSize(new Dimension(600, 200));
        	scroller2.setMinimumSize(new Dimension(600,200));
        	scroller2.setMaximumSize(new Dimension(600,200));
        
        	
        	gridbag.setConstraints(scroller2,constraints2);
        	propertiesPanel.add(scroller2);
        	
        	pack();
        	
        	scroller2.repaint();
    		
    	}
    	
    	/**
    	 * Shows an inclusion rule as a tree of nested panels. Each node's popup menu replaces,
    	 * encloses, deletes or fills children, and every change ends in update, which rebuilds the
    	 * panels from the tree.
    	 */
    	private class RuleEditor extends JPanel {
    		
    		/**
    		 * Some node of the tree; edits may point it at a node near the change, and update
    		 * climbs from it to the real top.
    		 */
    		private RuleNode root = null;
    		
    		/**
    		 * Every title label of the current drawing, filled as the labels are created; paint
    		 * draws a line from each to its parent title.
    		 */
    		private Vector<RuleNode.RuleTitle> titles = new Vector<RuleNode.RuleTitle>();
    		
    		
    		/**
    		 * The rule must be one of the eight kinds createFromRule knows, since update starts
    		 * from the root it returns.
    		 */
    		public RuleEditor(DynamicLine.InclusionRule r){
    			super(new GridLayout(1,1));
    			root = createFromRule(null,r);
    			update();
    		}
    		
    		/**
    		 * Converts the tree back into a rule built by the given line's factory methods.
    		 */
    		public DynamicLine.InclusionRule toInclusionRule(DynamicLine line){
    			return root.toInclusionRule(line);
    		}
    		
    		
    		
    		/**
    		 * Clears the panels and titles, moves root to the top of the tree, and renders the
    		 * whole tree again.
    		 */
    		private void update(){
    			
    			removeAll();
    			titles.clear();
    			root = root.getRoot();
    			
    			JPanel rn = root.render(null);
    			
    			
    			
    			add(rn);
    			revalidate();
    			repaint();
    			
    			
    			
    			System.out.println("UPDATED!");
    		}
    		
    		
    		
    		/**
    		 * Paints the panels first and then draws the lines on top of them. Each end point is
    		 * found by adding x and y offsets up the container chain to this editor. The line runs
    		 * from the top centre of a child title to the bottom centre of its parent title: a
    		 * parent at 100, 10 with size 40 by 20 gives the end 120, 30.
    		 */
    		public void paint(Graphics g){
    			
    			this.paintComponent(g);
    			this.paintBorder(g);
    			this.paintChildren(g);
    			
    			g.setColor(Color.BLACK);
    			
    			// draw a line from each title to its parent title
    			for(RuleNode.RuleTitle t : titles){
    				int xS = 0;
    				int yS = 0;
    				int xE = 0;
    				int yE = 0;
    				
    				if(t.parentTitle != null){
    					
	    				Container c = t.parentTitle;
	    				
	    				while(c != this){
	    					xS += c.getX();
	    					yS += c.getY();
	    					c = c.getParent();
	    				}
	    				c = t;
	    				while(c != this){
	    					xE += c.getX();
	    					yE += c.getY();
	    					c = c.getParent();
	    				}
	    				Point tCoord = new Point(xE,yE);
	    				Point tpCoord = new Point(xS, yS);
	    				g.drawLine(tCoord.x + t.getWidth()/2, tCoord.y, 
	    						tpCoord.x + t.parentTitle.getWidth()/2, tpCoord.y + t.parentTitle.getHeight()   );
	    				System.out.println(t.parentTitle.getText() + " => " + t.getText());
    				} else {
    					System.out.println(t.getText());
    				}
    			}
    					
    		}
    		
    		/**
    		 * Maps each rule class to the matching RuleNode constructor, which builds its children
    		 * recursively; any other rule, or null, gives null.
    		 */
    		public RuleNode createFromRule(RuleNode parent, DynamicLine.InclusionRule r){
    			if( r instanceof DynamicLine.EverythingRule){
    				return new RuleNode(parent, (DynamicLine.EverythingRule)r);
    			} else if( r instanceof DynamicLine.BeliefRule){
    				return new RuleNode(parent, (DynamicLine.BeliefRule)r);
    			} else if( r instanceof DynamicLine.DataFileValueEquals){
    				return new RuleNode(parent, (DynamicLine.DataFileValueEquals)r);
    			} else if( r instanceof DynamicLine.AndRule){
    				return new RuleNode(parent, (DynamicLine.AndRule)r);
    			} else if( r instanceof DynamicLine.OrRule){
    				return new RuleNode(parent, (DynamicLine.OrRule)r);
    			} else if( r instanceof DynamicLine.NegateRule){
    				return new RuleNode(parent, (DynamicLine.NegateRule)r);
    			} else if( r instanceof DynamicLine.DataFileValueGreaterThan){
    				return new RuleNode(parent, (DynamicLine.DataFileValueGreaterThan)r);
    			} else if( r instanceof DynamicLine.DataFileValueLessThan){
    				return new RuleNode(parent, (DynamicLine.DataFileValueLessThan)r);
    			} else {
    				return null;
    			}
    		}
    		
    		/**
    		 * Puts maybeNewChild in whichever of n's slots holds old, and points its parent at n.
    		 * A null n, meaning old was the root, changes nothing, so callers move root
    		 * themselves.
    		 */
    		public void replaceChild(RuleNode n, RuleNode old, RuleNode maybeNewChild){
    			if( n != null && n.first == old){
    				n.first = maybeNewChild;
    				if(maybeNewChild != null) maybeNewChild.parent = n;
    			}
    			if(n != null && n.second == old){
    				n.second = maybeNewChild;
    				if(maybeNewChild != null) maybeNewChild.parent = n;
    			}
    		
    		}

			/**
			 * Editable node of the rule tree: ruleType picks the kind, first and second are
			 * children (only AND and OR use second, NEGATE only first), and the remaining fields
			 * hold the operands of the leaf kinds.
			 */
			private class RuleNode implements Comparable<RuleNode>{
    			
    			/**
    			 * Kind codes switched on by render, toInclusionRule and hasDescendant.
    			 */
    			public static final int RULE_AND = 0;
    			public static final int RULE_OR = 1;
    			public static final int RULE_TRUE = 2;
    			public static final int RULE_PROB = 3;
    			public static final int RULE_COMPARE = 4;
    			public static final int RULE_NEGATE = 5;
    			public static final int RULE_GREATER = 6;
    			public static final int RULE_LESS = 7;
    			public static final int RULE_UNKNOWN = 8;
    			
    			// null only allowed in root
    			public RuleNode parent = null;
    			
    			/**
    			 * Empty child slots are allowed; they render as null placeholders and count as
    			 * TRUE when the rule is built.
    			 */
    			public RuleNode first = null;
    			public RuleNode second = null;
    			public int ruleType;
    			/**
    			 * Operands: node name, state and belief threshold for PROBABILITY; column name and
    			 * compared value for COMPARE, GREATER and LESS.
    			 */
    			public String nodeName = "";
    			public String colName = "";
    			public String valEquals = "";
    			public int stateNum = 0;
    			public double belief = 0f;
    			
    			
    			/**
    			 * Label of one node in the drawing; creating one adds it to titles, so every
    			 * render refills the list that update cleared.
    			 */
    			private class RuleTitle extends JLabel{
    				RuleTitle parentTitle;
    				public RuleTitle(String s, RuleTitle parent){
    					super(s);
    					parentTitle = parent;
    					titles.add(this);
    				}
    			}
    			
    			/**
    			 * Follows parent links up to the node without a parent.
    			 */
    			private RuleNode getRoot(){
    				if(parent == null) return this;
    				return parent.getRoot();
    			}
    			
    			
    			/**
    			 * Builds this node's panel: a header with its title and operands, children
    			 * rendered below it, and a popup menu of the edits. pt is the parent's title, used
    			 * for the connecting line.
    			 */
    			public JPanel render(final RuleTitle pt){
    				final  LineBorder border = new LineBorder(Color.BLACK,1,false);
    				
    				
    				final RuleNode me = this;
    				JPanel result = new JPanel(new BorderLayout());
    				JPanel header = new JPanel(new FlowLayout(FlowLayout.CENTER));
    				result.add(header, BorderLayout.NORTH);
    				
    				final JPopupMenu popup = new JPopupMenu();
    				popup.add("--- Modify this rule ---");
    				
    				JMenuItem del = new JMenuItem("Delete!");
    				// A NEGATE root with a child is replaced by that child; a NEGATE with a parent
    				// has its child spliced into its place; any other node with a parent is cut
    				// out, leaving its slot empty.
    				del.addActionListener(new ActionListener(){
    					public void actionPerformed(ActionEvent e) {
    						
    						// a deleted NEGATE is replaced by its child, other rules are removed
    						if(parent == null && ruleType == RULE_NEGATE && first != null){
    							root = first;
    							first.parent = null;
    							update();
    						} else if(parent != null && ruleType == RULE_NEGATE ){
	    						
	    						replaceChild(parent,me,first);
	    						
	    						root = parent;
	    						
	    						update();
    						} else if(parent != null){
    							replaceChild(parent,me,null);
    							root = parent;
    							update();
    						}
    					}
    				});
    				
    				
    				// Delete is offered for every non-root node, and for a NEGATE root that has a
    				// child.
    				if(getRoot() != this || (ruleType == RULE_NEGATE && first != null)){
    					popup.add(del);
    				}
    				
    				
    				// Makes a new AND with this node's parent and children and hooks it into the
    				// parent's slot. The two replaceChild calls on the new node re-point the
    				// children's parent fields to it. root is moved to the new node so update can
    				// find the top even when this node was the root.
    				JMenuItem and = new JMenuItem("Switch to AND");
    				and.addActionListener(new ActionListener(){
    					public void actionPerformed(ActionEvent e) {
    						
    						RuleNode i = new RuleNode(parent,RULE_AND,first, second);
    						
    						replaceChild(parent,me,i);
    						replaceChild(i, first, first);
    						replaceChild(i, second, second);
    						
    						root = i;
    						
    						
    						update();
    					}
    				});
    				popup.add(and);
    				
        			JMenuItem or = new JMenuItem("Switch to OR");
        			
        			or.addActionListener(new ActionListener(){
    					public void actionPerformed(ActionEvent e) {
    						
    						
    						RuleNode i = new RuleNode(parent,RULE_OR, first,second);
    						
    						replaceChild(parent,me,i);
    						
    						replaceChild(i, first, first);
    						replaceChild(i,second, second);
    						root = i;
    						update();
    					}
    				});
        			popup.add(or);
        			
        			
        			// The switch items for leaf kinds put a new empty node of that kind in this
        			// node's place; any children of this node are dropped.
        			JMenuItem prob = new JMenuItem("Switch to PROBABILITY");
        			prob.addActionListener(new ActionListener(){
    					public void actionPerformed(ActionEvent e) {
    						
    						RuleNode i = new RuleNode(parent,RULE_PROB);
    						replaceChild(parent,me,i);
    						root = i;
    						update();
    					}
    				});
        			popup.add(prob);
        			
        			JMenuItem compare = new JMenuItem("Switch to COMPARE");
        			compare.addActionListener(new ActionListener(){
    					public void actionPerformed(ActionEvent e) {
    						
    						RuleNode i = new RuleNode(parent,RULE_COMPARE);
    						replaceChild(parent,me,i);
    						root = i;
    						update();
    					}
    				});
        			popup.add(compare);
        			
        			JMenuItem greater = new JMenuItem("Switch to GREATER THAN");
        			greater.addActionListener(new ActionListener(){
    					public void actionPerformed(ActionEvent e) {
    						
    						RuleNode i = new RuleNode(parent,RULE_GREATER);
    						replaceChild(parent,me,i);
    						root = i;
    						update();
    					}
    				});
        			popup.add(greater);
        			JMenuItem less = new JMenuItem("Switch to LESS THAN");
        			less.addActionListener(new ActionListener(){
    					public void actionPerformed(ActionEvent e) {
    						RuleNode i = new RuleNode(parent, RULE_LESS);
    						replaceChild(parent, me, i);
    						root = i;
    						update();
    					}
    				});
        			popup.add(less);
        			
        			
        			JMenuItem tr = new JMenuItem("Switch to TRUE");
        			tr.addActionListener(new ActionListener(){
    					public void actionPerformed(ActionEvent e) {
    						
    						RuleNode i = new RuleNode(parent,RULE_TRUE);
							replaceChild(parent,me,i);
							root = i;
    						update();
    					}
    				});
        			popup.add(tr);
    				
        			popup.add("--- Enclose this rule ---");
        			
        			// Puts a new node above this one, with this node as its first child; root is
        			// left as it is, and update climbs from it past the new node.
        			JMenuItem encAnd = new JMenuItem("enclose in AND");
        			
        			encAnd.addActionListener(new ActionListener(){
    					public void actionPerformed(ActionEvent e) {
    						RuleNode i = new RuleNode(parent, RULE_AND, me);
    						replaceChild(parent,me,i);
    						me.parent = i;
    						update();
    					}
    				});
        			popup.add(encAnd);
        			JMenuItem encOr = new JMenuItem("enclose in OR");
        			
        			encOr.addActionListener(new ActionListener(){
    					public void actionPerformed(ActionEvent e) {
    						RuleNode i = new RuleNode(parent,RULE_OR, me);
							replaceChild(parent,me,i);
							me.parent = i;
    						update();
    					}
    				});
        			popup.add(encOr);
        			
        			JMenuItem encNegate = new JMenuItem("enclose in NEGATE");
        			
        			encNegate.addActionListener(new ActionListener(){
    					public void actionPerformed(ActionEvent e) {
    						RuleNode i = new RuleNode(parent,RULE_NEGATE, me);
							replaceChild(parent,me,i);
							me.parent = i;
    						update();
    					}
    				});
        			popup.add(encNegate);
    				
    				switch(ruleType){
	    				// Under the title, the children, or a null placeholder per empty slot;
	    				// each empty slot adds menu items that fill it with a new node of the
	    				// chosen kind.
	    				case RULE_AND :
	    					
	    					popup.add("--- Add rules ---");
	    					RuleTitle l = null;
	    					if(ruleType == RULE_AND) l = new RuleTitle("AND", pt);
	    					if(ruleType == RULE_OR) l = new RuleTitle("OR", pt);
	    					l.setBorder(border);
	    					header.add(l);
	    					
	    					
	    					final JPanel ands = new JPanel(new FlowLayout());
	    					JPanel first1 = null;
	    					if(first!= null){
	    						first1 = first.render(l);
	    						
	    						ands.add(first1);
	    					} else {
	    						JPanel pTmp = new JPanel();
	    						RuleTitle ltmp = new RuleTitle("<null>", l);
	    						ltmp.setBorder(border);
	    						pTmp.add(ltmp);
	    						ands.add(pTmp);
	    						
	    						
	    						
	    						JMenuItem leftAnd = new JMenuItem("<- AND");
	    						leftAnd.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								first = new RuleNode(me, RULE_AND);
	    								update();
	    							}
	    						});
	    						popup.add(leftAnd);
	    						
	    						JMenuItem leftOr = new JMenuItem("<- OR");
	    						leftOr.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								first = new RuleNode(me, RULE_OR);
	    								update();
	    							}
	    						});
	    						
	    						popup.add(leftOr);
	    						
	    						
	    						JMenuItem leftProb = new JMenuItem("<- PROBABILITY");
	    						
	    						leftProb.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								
	    								first = new RuleNode(me,RULE_PROB);
	    								update();
	    							}
	    						});
	    						
	    						popup.add(leftProb);
	    						
	    						
	    						JMenuItem leftCompare = new JMenuItem("<- COMPARE");
	    						leftCompare.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								first = new RuleNode(me,RULE_COMPARE);
	    								update();
	    							}
	    						});
	    						popup.add(leftCompare);
	    						
	    						
	    						JMenuItem leftGreater = new JMenuItem("<- GREATER THAN");
	    						leftGreater.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								first = new RuleNode(me, RULE_GREATER);
	    								update();
	    							}
	    						});
	    						popup.add(leftGreater);
	    						
	    						
	    						JMenuItem leftLess = new JMenuItem("<- LESS THAN");
	    						leftLess.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								first = new RuleNode(me, RULE_LESS);
	    								update();
	    							}
	    						});
	    						popup.add(leftLess);
	    						
	    						
	    						JMenuItem leftTrue = new JMenuItem("<- TRUE");
	    						leftTrue.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								first = new RuleNode(me, RULE_TRUE);
	    								update();
	    							}
	    						});
	    						popup.add(leftTrue);
	    					}
	    					
	    					JPanel second1 =null;
	    					
	    					if(second != null){
	    						second1 = second.render(l);
	    						ands.add(second1);
	    					} else {
	    						JPanel pTmp = new JPanel();
	    						RuleTitle ltmp = new RuleTitle("<null>", l);
	    						ltmp.setBorder(border);
	    						pTmp.add(ltmp);
	    						ands.add(pTmp);
	    						
	    						JMenuItem rightAnd = new JMenuItem("AND ->");
	    						rightAnd.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								second = new RuleNode(me, RULE_AND);
	    								update();
	    							}
	    						});
	    						popup.add(rightAnd);
	    						
	    						JMenuItem rightOr = new JMenuItem("OR ->");
	    						rightOr.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								second = new RuleNode(me,RULE_OR);
	    								update();
	    							}
	    						});
	    						popup.add(rightOr);
	    						
	    						JMenuItem rightProb = new JMenuItem("PROBABILITY ->");
	    						rightProb.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								

	    								second = new RuleNode(me,RULE_PROB);
	    								update();
	    							}
	    						});
	    						popup.add(rightProb);
	    						
	    						
	    						JMenuItem rightCompare = new JMenuItem("COMPARE ->");
	    								
	    						rightCompare .addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								second = new RuleNode(me,RULE_COMPARE);
	    								update();
	    							}
	    						});
	    						popup.add(rightCompare);
	    						
	    						
	    						
	    						JMenuItem rightGreater = new JMenuItem("GREATER THAN ->");
	    						rightGreater.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								second = new RuleNode(me,RULE_GREATER);
	    								update();
	    							}
	    						});
	    						popup.add(rightGreater);
	    						
	    						
	    						JMenuItem rightLess = new JMenuItem("LESS THAN ->");
	    						rightLess .addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								second = new RuleNode(me,RULE_LESS);
	    								update();
	    							}
	    						});
	    						popup.add(rightLess);
	    						
	    						
	    						JMenuItem rightTrue = new JMenuItem("TRUE ->");
	    						rightTrue.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								second = new RuleNode(me,RULE_TRUE);
	    								update();
	    							}
	    						});
	    						popup.add(rightTrue);
	    					}
	    					
	    					
	    					
	    					result.add(ands, BorderLayout.CENTER);
	    					
	    					
	    					break;
	    					
	    					
	    				// Same layout and menu as AND, with the OR title.
	    				case RULE_OR :
	    					popup.add("--- Add rules ---");
	    					RuleTitle ro = null;
	    					if(ruleType == RULE_AND) ro = new RuleTitle("AND", pt);
	    					if(ruleType == RULE_OR) ro = new RuleTitle("OR", pt);
	    					ro.setBorder(border);
	    					header.add(ro);
	    					
	    					
	    					
	    					
	    					final JPanel ors = new JPanel(new FlowLayout());
	    					JPanel firstOr = null;
	    					if(first!= null){
	    						firstOr = first.render(ro);
	    						ors.add(firstOr);
	    						
	    					} else {
	    						JPanel pTmp = new JPanel();
	    						RuleTitle t = new RuleTitle("<null>", ro);
	    						t.setBorder(border);
	    						pTmp.add(t);
	    						ors.add(pTmp);
	    						
	    						
	    						JMenuItem leftAnd = new JMenuItem("<- AND");
	    						leftAnd.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								first = new RuleNode(me,RULE_AND);
	    								update();
	    							}
	    						});
	    						popup.add(leftAnd);
	    						
	    						
	    						JMenuItem leftOr = new JMenuItem("<- OR");
	    						leftOr.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								first = new RuleNode(me, RULE_OR);
	    								update();
	    							}
	    						});
	    						popup.add(leftOr);
	    						
	    						
	    						JMenuItem leftProb = new JMenuItem("<- PROBABILITY");
	    						leftProb.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								first = new RuleNode(me, RULE_PROB);
	    								update();
	    							}
	    						});
	    						popup.add(leftProb);
	    						
	    						
	    						JMenuItem leftCompare = new JMenuItem("<- COMPARE");
	    						leftCompare .addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								first = new RuleNode(me, RULE_COMPARE);
	    								update();
	    							}
	    						});
	    						popup.add(leftCompare);
	    						
	    						
	    						JMenuItem leftCompare1 = new JMenuItem("<- GREATER THAN");
	    						leftCompare1.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								first = new RuleNode(me, RULE_GREATER);
	    								update();
	    							}
	    						});
	    						popup.add(leftCompare1);
	    						JMenuItem leftCompare2 = new JMenuItem("<- LESS THAN");
	    						leftCompare2.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								first = new RuleNode(me, RULE_LESS);
	    								update();
	    							}
	    						});
	    						popup.add(leftCompare2);
	    						
	    						
	    						JMenuItem leftTrue = new JMenuItem("<- TRUE");
	    						leftTrue.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								first = new RuleNode(me, RULE_TRUE);
	    								update();
	    							}
	    						});
	    						popup.add(leftTrue);
	    					}
	    					
	    					
	    					JPanel secondOr = null;
	    					if(second!= null){
	    						secondOr = second.render(ro);
	    						ors.add(secondOr);
	    					} else {
	    						JPanel pTmp = new JPanel();
	    						RuleTitle tt = new RuleTitle("<null>", ro);
	    						tt.setBorder(border);
	    						pTmp.add(tt);
	    						ors.add(pTmp);
	    						
	    						JMenuItem rightAnd = new JMenuItem("AND ->");
	    						rightAnd.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								second = new RuleNode(me,RULE_AND);
	    								update();
	    							}
	    						});
	    						popup.add(rightAnd);
	    						
	    						
	    						JMenuItem rightOr = new JMenuItem("OR ->");
	    						rightOr.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								second = new RuleNode(me,RULE_OR);
	    								update();
	    							}
	    						});
	    						
	    						popup.add(rightOr);
	    						
	    						JMenuItem rightProb = new JMenuItem("PROBABILITY ->");
	    						rightProb.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								second = new RuleNode(me,RULE_PROB);
	    								update();
	    							}
	    						});
	    					
	    						popup.add(rightProb);
	    						
	    						JMenuItem rightCompare = new JMenuItem("COMPARE ->");
	    						rightCompare.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								second = new RuleNode(me,RULE_COMPARE);
	    								update();
	    							}
	    						});
	    						popup.add(rightCompare);
	    						
	    						JMenuItem rightCompare1 = new JMenuItem("GREATER THAN ->");
	    						rightCompare1.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								second = new RuleNode(me,RULE_GREATER);
	    								update();
	    							}
	    						});
	    						popup.add(rightCompare1);
	    						JMenuItem rightCompare2 = new JMenuItem("LESS THAN ->");
	    						rightCompare2.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								second = new RuleNode(me,RULE_LESS);
	    								update();
	    							}
	    						});
	    						popup.add(rightCompare2);
	    						
	    						
	    						JMenuItem rightTrue = new JMenuItem("TRUE ->");
	    						rightTrue.addActionListener(new ActionListener(){
	    							public void actionPerformed(ActionEvent e){
	    								second = new RuleNode(me,RULE_TRUE);
	    								update();
	    							}
	    						});
	    						popup.add(rightTrue);
	    					}
	    					
	    					
	    					
	    					result.add(ors, BorderLayout.CENTER);
	    					break;
	    				// A leaf with only its title.
	    				case RULE_TRUE : 
	    					RuleTitle t = new RuleTitle("TRUE", pt);
	    					t.setBorder(border);
	    					header.add(t);
	    					break;
	    				// Header of the form P(node = state) > belief; each control writes
	    				// straight into this node's fields.
	    				case RULE_PROB :
	    					header.add(new RuleTitle("P(", pt));
	    					header.setBorder(border);
	    					
	    					Vector<String> nodeNames = new Vector<String>();
	    					
	    					
	    					for (Node n : net.getNodes()) {
								if(n instanceof DiscreteNode) nodeNames.add( n.getName() );
							}
	    					
	    					final JComboBox stateSelect = new JComboBox();
	    					stateSelect.addActionListener(new ActionListener(){
								public void actionPerformed(ActionEvent e) {
									stateNum = stateSelect.getSelectedIndex();
									
								}
	    					});
	    					
	    					// Choosing a node fills its states and keeps the previous state number
	    					// if the new node has that many states, else picks state 0; with
	    					// stateNum 3 and a node of two states, state 0 is chosen.
	    					final JComboBox nodeSelect = new JComboBox(nodeNames);
	    					nodeSelect.addActionListener(new ActionListener(){
								public void actionPerformed(ActionEvent e) {
									nodeName = (String)nodeSelect.getSelectedItem();
									DiscreteNode n = (DiscreteNode) net.getNodeByName(nodeName);
									int previousNumber = stateNum;
									stateSelect.removeAllItems();
									for(int k = 0; k < n.getNumberOfStates(); k++)	{
										stateSelect.addItem(n.getStateLabel(k));
									}
									int nSIdex = previousNumber < stateSelect.getItemCount() ? previousNumber : 0;
									stateSelect.setSelectedIndex(nSIdex);
									
								}
	    					});
	    					// Selecting the same index again fires the listener even when the
	    					// saved name is not in the list, so nodeName, the state list and the
	    					// state always match what is shown.
	    					nodeSelect.setSelectedItem(nodeName);
	    					nodeSelect.setSelectedIndex(nodeSelect.getSelectedIndex());
	    					header.add(nodeSelect);
	    					JLabel l1 = new JLabel("=");
	    					header.add(l1);
	    					
	    					
	    					header.add(stateSelect);
	    					
	    					
	    					// Threshold between 0 and 1; each change is cut to two decimals, so
	    					// 0.256 becomes 0.25.
	    					final JSpinner beliefSpin = new JSpinner(new SpinnerNumberModel(belief,0.0,1.0,0.01));
	    					beliefSpin .setPreferredSize(new Dimension(50, beliefSpin.getPreferredSize().height));
	    					beliefSpin.addChangeListener(new ChangeListener(){
								public void stateChanged(ChangeEvent e) {
									belief = (int)( ((Double)beliefSpin.getValue()).doubleValue() *100) / 100.;
								}
	    					});
	    					header.add(new JLabel(") > "));
	    					header.add(beliefSpin);
	    					
	    				break;
	    				// Five rows: title, label, column field, operator, value field; both
	    				// fields write into colName and valEquals on every edit.
	    				case RULE_COMPARE :
	    					header.setLayout(new GridLayout(5,1));
	    					RuleTitle ct = new RuleTitle("COMPARE", pt);
	    					header.setBorder(border);
							header.add(ct);
	    					
	    					header.add(new JLabel("value in column"));
	    					final JTextField colField = new JTextField(colName,10);
	    					header.add(colField);
	    					header.add(new JLabel("=="));
	    					final JTextField equalsField = new JTextField(valEquals,10);
	    					header.add(equalsField);
	    					
	    					DocumentListener myListener = new DocumentListener() {
	    						public void myAction(){
	    							colName = colField.getText();
	    							valEquals = equalsField.getText();
	    						}
								public void changedUpdate(DocumentEvent e) {
									myAction();
									
								}

								public void insertUpdate(DocumentEvent e) {
									myAction(); 
									
								}

								public void removeUpdate(DocumentEvent e) {
									myAction();
								}
	    					};
	    					
	    					
	    					colField.getDocument().addDocumentListener(myListener);
	    					
	    					equalsField.getDocument().addDocumentListener(myListener);
	    					
	    					break;
	    				// Renders its single child, or a null placeholder, under the NEGATE title.
	    				case RULE_NEGATE : 
	    					RuleTitle ng = new RuleTitle("NEGATE", pt);
	    					ng.setBorder(border);
	    					header.add(ng);
	    					if(first != null){
	    						
	    						result.add(first.render(ng), BorderLayout.CENTER);
	    					} else {
	    						
	    						JPanel pTmp = new JPanel();
	    						RuleTitle tt1 = new RuleTitle("<null>", ng);
	    						tt1.setBorder(border);
	    						pTmp.add(tt1);
	    						result.add(pTmp, BorderLayout.CENTER);
	    					}
	    					break;
	    				// Laid out like COMPARE, with the greater-than operator.
	    				case RULE_GREATER :
	    					header.setLayout(new GridLayout(5,1));
	    					RuleTitle grt = new RuleTitle("GREATER THAN", pt);
	    					header.setBorder(border);
	    					
	    					header.add(grt);
	    					
	    					header.add(new JLabel("value in column"));
	    					final JTextField f = new JTextField(colName,10);
	    					header.add(f);
	    					header.add(new JLabel(">"));
	    					final JTextField f1 = new JTextField(valEquals,10);
	    					header.add(f1);
	    					
	    					DocumentListener myListener1 = new DocumentListener() {
	    						public void myAction(){
	    							colName = f.getText();
	    							valEquals = f1.getText();
	    						}
								public void changedUpdate(DocumentEvent e) {
									myAction();
									
								}

								public void insertUpdate(DocumentEvent e) {
									myAction(); 
									
								}

								public void removeUpdate(DocumentEvent e) {
									myAction();
								}
	    					};
	    					
	    					
	    					f.getDocument().addDocumentListener(myListener1);
	    					
	    					f1.getDocument().addDocumentListener(myListener1);
	    					
	    					break;
	    				// Laid out like COMPARE, with the less-than operator.
	    				case RULE_LESS :
	    					header.setLayout(new GridLayout(5,1));
	    					RuleTitle lt = new RuleTitle("LESS THAN", pt);
	    					header.setBorder(border);
	    					
	    					header.add(lt);
	    					
	    					header.add(new JLabel("value in column"));
	    					final JTextField f2 = new JTextField(colName,10);
	    					header.add(f2);
	    					header.add(new JLabel("<"));
	    					final JTextField f3 = new JTextField(valEquals,10);
	    					header.add(f3);
	    					
	    					DocumentListener lst = new DocumentListener() {
	    						public void myAction(){
	    							colName = f2.getText();
	    							valEquals = f3.getText();
	    						}
								public void changedUpdate(DocumentEvent e) {
									myAction();
									
								}

								public void insertUpdate(DocumentEvent e) {
									myAction(); 
									
								}

								public void removeUpdate(DocumentEvent e) {
									myAction();
								}
	    					};
	    					
	    					
	    					f2.getDocument().addDocumentListener(lst);
	    					
	    					f3.getDocument().addDocumentListener(lst);
	    					
	    					break;
	    				default: 
	    					header.add( new RuleTitle("Unknown type!", pt) );
	    			}
    				
    				// Every press and release on the panel opens this node's menu at the pointer;
    				// a press inside a child's panel goes to that child's own listener, so the
    				// deepest rule under the pointer is the one edited.
    				result.setComponentPopupMenu(popup);
    				
    				// show the popup on any press or release on the component
    				MouseAdapter popupListener = new MouseAdapter() {
    					public void mousePressed(MouseEvent e) {
    						maybeShowPopup(e);
    					}

						public void mouseReleased(MouseEvent e) {
    						maybeShowPopup(e);
    					}

    					private void maybeShowPopup(MouseEvent e) {
    						System.out.println("popup listener");
    						popup.show(e.getComponent(),
    								e.getX(), e.getY());
    					}
    				};
    				
    				result.addMouseListener(popupListener);
    				
    				
    				
    				return result;
    			}
    			
    			/**
    			 * Constructors for new nodes; the last two attach given children without changing
    			 * their parent fields.
    			 */
    			public RuleNode(RuleNode parent, int ruleType){
    				this.parent = parent;
    				this.ruleType = ruleType;
    			}
    			
    			public RuleNode(RuleNode parent, int ruleType, RuleNode first){
    				this.parent = parent;
    				this.ruleType = ruleType;
    				this.first = first;
    			}
    			
    			public RuleNode(RuleNode parent, int ruleType, RuleNode first, RuleNode second){
    				this.parent = parent;
    				this.ruleType = ruleType;
    				this.first = first;
    				this.second = second;
    			}
    			
    			/**
    			 * The constructors taking a rule copy its operands, and the AND, OR and NEGATE
    			 * ones build their children recursively with this node as parent.
    			 */
    			public RuleNode(RuleNode parent, DynamicLine.EverythingRule r){
    				this.parent = parent;
    				ruleType = RULE_TRUE;
    			}
    			
    			public RuleNode(RuleNode parent, DynamicLine.BeliefRule r){
    				this.parent = parent;
    				ruleType = RULE_PROB;
    				nodeName = r.nodeName;
    				stateNum = r.stateNumber;
    				belief = r.beliefThreshold;
    			}
    			
    			public RuleNode(RuleNode parent, DynamicLine.DataFileValueEquals r){
    				this.parent = parent;
    				ruleType = RULE_COMPARE;
    				colName = r.dataColumnName;
    				valEquals = r.equals;
    			}
    			
    			public RuleNode(RuleNode parent, DynamicLine.DataFileValueGreaterThan r){
    				this.parent = parent;
    				ruleType = RULE_GREATER;
    				colName = r.dataColumnName;
    				valEquals = r.value;
    			}
    			
    			public RuleNode(RuleNode parent, DynamicLine.DataFileValueLessThan  r){
    				this.parent = parent;
    				ruleType = RULE_LESS;
    				colName = r.dataColumnName;
    				valEquals = r.value;
    			}
    			
    			public RuleNode(RuleNode parent, DynamicLine.AndRule r){
    				this.parent = parent;
    				ruleType = RULE_AND;
    				first = createFromRule(this, r.first);
    				second = createFromRule(this, r.second);
    			}
    			
    			public RuleNode(RuleNode parent, DynamicLine.OrRule r){
    				this.parent = parent;
    				ruleType = RULE_OR;
    				first = createFromRule(this, r.first);
    				second = createFromRule(this, r.second);
    			}
    			
    			public RuleNode(RuleNode parent, DynamicLine.NegateRule r){
    				this.parent = parent;
    				ruleType = RULE_NEGATE;
    				first = createFromRule(this, r.rule);
    			}
    			
    			/**
    			 * Builds the rule bottom-up through the line's factory methods; an empty child
    			 * slot becomes an everything rule, so an AND with only a left child accepts
    			 * whatever that child accepts.
    			 */
    			public DynamicLine.InclusionRule toInclusionRule(DynamicLine line){
    				
    				// missing children are treated as TRUE
    				if(ruleType == RULE_AND){
    					DynamicLine.InclusionRule a = first == null ? line.createEverythingRule() : first.toInclusionRule(line);
    					DynamicLine.InclusionRule b = second == null ? line.createEverythingRule() : second.toInclusionRule(line);
    					return line.createAndRule(a, b);
    				} else if(ruleType == RULE_OR){
    					DynamicLine.InclusionRule a = first == null ? line.createEverythingRule() : first.toInclusionRule(line);
    					DynamicLine.InclusionRule b = second == null ? line.createEverythingRule() : second.toInclusionRule(line);
    					return line.createOrRule(a, b);
    				} else if(ruleType == RULE_COMPARE){
    					return line.createDataFileValueEquals(colName, valEquals);
    				} else if(ruleType == RULE_GREATER){
    					return line.createDataFileValueGreaterThan(colName, valEquals);
    				} else if(ruleType == RULE_LESS){
    					return line.createDataFileValueLessThan(colName, valEquals);
    				}else if(ruleType == RULE_NEGATE){
    					DynamicLine.InclusionRule a = first == null ? line.createEverythingRule() : first.toInclusionRule(line);
    					return line.createNegateRule(a);
    				} else if(ruleType == RULE_PROB){
    					return line.createBeliefRule(nodeName, stateNum, belief);
    				} else if(ruleType == RULE_TRUE){
    					return line.createEverythingRule();
    				}else {
    					return line.createEverythingRule();
    				}
    			}
    			
    			public int compareTo(RuleNode n){
    				if(this == n ) return 0;
    				if(hasDescendant(n)) return -1;
    				return 1;
    			}

				private boolean hasDescendant(RuleNode n){
    				
    				if(ruleType == RULE_OR || ruleType == RULE_AND){
    					boolean result;
    					
    					result = first == null ? false : first.hasDescendant(n);
    					
    					if(result) return true;
    					
    					result = second == null ? false : second.hasDescendant(n);
    					
    					if(result) return true;
    					
    					return false;
    				} else if( ruleType == RULE_NEGATE ){
    					
    					return first == null ? false : first.hasDescendant(n); 
    				} else {
    					return false;
    				}
    			}
    			
    			private boolean hasAncestor(RuleNode n){
    				
    				if(parent == null) return false;
    				
    				return parent.hasAncestor(n);
    				
    			}
    			
    		}
    	}
    }
}
