/*
 * Adapts the tables of a network's discrete chance nodes from case data, inside a modal wizard.
 * The constructor first saves the domain's own cases in a CaseBank and empties the domain. Three
 * pages follow in order. The first picks data files and adds or removes experience and fading
 * tables. The second shows a summary and the recording options. The third runs a zero-delay Swing
 * Timer that feeds one case per tick into the domain, then propagates and adapts. Recording
 * objects store experience counts or beliefs after each case, and Graph panels plot whichever
 * series the SelectionsModel check boxes select. When the window closes, the timer is stopped, the
 * tables go back to the class and the saved cases are restored.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInconsistencyOrUnderflow;
import COM.garveren.HAPI.ExceptionInvalidEvidence;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.ParseListener;
import COM.garveren.HAPI.Table;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Modal dialog whose centre area is swapped between pages. The Next and Back buttons stay the same
 * throughout, but each page rebinds nextAction and backAction, so the buttons always act on the
 * page currently shown.
 */
public class AdaptationWizard extends JDialog {

    /**
     * Set to this dialog only near the end of the constructor, just before packing. Listeners
     * created earlier read it only when they fire, and one of them fires during construction while
     * it is still null.
     */
    private JDialog window;
    private JPanel windowPanel;
    /**
     * Tabbed pane of the first page. It is replaced with a new one each time createPriorPanel
     * runs.
     */
    private JTabbedPane priorPanel;

    private HelpPanel helpPanel;
    /**
     * Indexed by the tab selected in priorPanel: entry 0 serves the data tab and entry 1 the
     * experience/fading tab.
     */
    private String[] helpPagesFirst = {
        "help/Adapt_Data.htm",
        "help/Adapt_Exp_Fad.htm"
    };
    private String helpPageConf = "help/Adapt_Conf.htm";
    private String helpPageLast = "help/Adapt_Perform.htm";

    private JPanel buttonPanel;
    /**
     * Zero-argument action that the page builders assign to nextAction and backAction.
     */
    private interface CallBack {
        void call();
    };
    /**
     * Read afresh each time Next is pressed, so reassigning it is how a page changes what Next
     * does.
     */
    private CallBack nextAction;
    /**
     * Null on the first page until createBeginPanel sets it, and null again on the run page. Back
     * is disabled on both of those pages.
     */
    private CallBack backAction;

    private GarverenProjectFrame projectFrame;

    /**
     * Paths chosen by the user, stored as Strings ending in .hcs or .dat. Adding a path already in
     * the list is ignored.
     */
    private DefaultListModel dataSources;
    private JList dataSourceView;

    private NetworkPanel networkPanel;
    private JPanel nodePanel;
    private JPanel nodeActionPanel;

    /**
     * Holds the cases the domain had before the wizard opened. newCase is called before
     * copyCasesFromDomain, and the close handler enters case 0 and copies back cases from index 1
     * on.
     */
    private CaseBank caseBank;

    private Domain domain = null;

    private JPanel beginPanel;

	private AdaptationWizard adaptWiz;

    private JButton nextButton;
    private JButton helpButton;
    private JButton backButton;

    /**
     * Cases to feed during adaptation, in data-source order. initializeCases rebuilds it each time
     * Next is pressed on the first page.
     */
    private LinkedList<Data> data;
    /**
     * Both flags start true and are flipped by the summary page's check boxes. They decide which
     * recorders and graph tabs the run page creates.
     */
    private boolean recordExperienceCounts = true;
    private boolean recordPosteriorMarginals = true;

    private JPanel adaptPanel;

    private JLabel processingStatus;
    private JButton cancelButton;
    /**
     * Fires with no delay; each tick processes one case on the event thread.
     */
    private Timer adaptationTimer;
    private JButton adaptationRun;
    private JButton adaptationBreak;
    /**
     * True while a tick's body is running. Break and the close handler poll it before going on.
     */
    private boolean performingAdaptation = false;
    /**
     * Index into data of the next case to feed. Each tick advances it by one, and pressing Run
     * again resumes from here.
     */
    private int nextCase = 0;

    /**
     * Stays null when its recording option is off. The per-tick recording step checks for null
     * before iterating.
     */
    private ArrayList<PosteriorMarginals> posteriorMarginals = null;
    private ArrayList<ExperienceCounts> experienceCounts = null;

    /**
     * dcNodes holds discrete chance nodes that have an experience table; dcNodesNoExp holds those
     * without. Both lists get posterior recorders, but only dcNodes gets experience-count
     * recorders.
     */
    private Vector<Node> dcNodes;
    private Vector<Node> dcNodesNoExp;

    private JPanel expGraphPanel = null;
    private JPanel expConfPanel = null;
    private JPanel postGraphPanel = null;
    private JPanel postConfPanel = null;

    /**
     * The graph currently shown for the selected recorder. It is replaced when the combo box
     * selection changes, and each tick paints the newest point on it.
     */
    private Graph expGraph = null;
    private Graph postGraph = null;

    /**
     * Set by any case whose propagation throws. After the last case each flag produces one
     * message, however many cases raised it.
     */
    private boolean inconsistency = false;
    private boolean freeWill = false;

   	/**
   	 * Builds the first page and shows the dialog. Because the dialog is modal, the
   	 * setVisible(true) call at the end blocks until the dialog is disposed.
   	 */
   	public AdaptationWizard (GarverenProjectFrame projectFrame) {
		super (Garveren.mainFrame, GarverenGUIConstants.get ("ADAPTWIZ_dialog_title"), true);

		adaptWiz = this;

		this.projectFrame = projectFrame;
		this.networkPanel = this.projectFrame.getNetworkPanel ();

        // Keep the domain's current cases in a case bank and clear them from the domain
        try {
    		domain = this.projectFrame.getBeliefBarPanel ().getDomain ();
    		caseBank = new CaseBank (domain);
    		caseBank.newCase ();
            caseBank.copyCasesFromDomain ();
            // The domain is left with zero cases, so that cases parsed later from .dat files are
            // numbered from index 0.
            domain.setNumberOfCases (0);
    	} catch (ExceptionGarveren eh) {
            new GarverenGUIError (eh);
    	}

    	this.projectFrame.getBeliefBarPanel ().tree.paintInconcistent = true;
    	Garveren.mainFrame.repaint ();

        buttonPanel = new JPanel (new FlowLayout (FlowLayout.RIGHT));

        backButton = new JButton (GarverenGUIConstants.get ("str_back"));
        backButton.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent evt) {
                // backAction is still null on the first page, but createPriorPanel disables Back
                // there, so this call cannot happen before a page has set it.
                backAction.call ();
            }
        });
        buttonPanel.add (backButton);

        nextButton = new JButton (GarverenGUIConstants.get ("MISCELLANEOUS_Next"));
        nextButton.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent evt) {
                nextAction.call ();
            }
        });
        buttonPanel.add (nextButton);

        cancelButton = new JButton (GarverenGUIConstants.get ("CANCEL_BUTTON_LABEL"));
        cancelButton.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent evt) {
                // Disposing fires windowClosed on CloseListener, which stops the run and puts the
                // domain's cases back.
                window.dispose ();
            }
        });
        buttonPanel.add (cancelButton);

        JPanel lowerPanel = new JPanel (new FlowLayout (FlowLayout.LEFT));
        // One help panel is shared by all pages. Each page only swaps the help button's listener
        // and the page it loads.
        helpPanel = new HelpPanel (this);    //create help panel
		helpButton = new JButton (GarverenGUIConstants.get ("str_help"));
        lowerPanel.add (helpButton);
        JPanel bottomFrame = new JPanel (new GridLayout (1, 2));
        bottomFrame.add (lowerPanel);
        bottomFrame.add (buttonPanel);

        this.dataSources = new DefaultListModel ();

        // Must run after helpButton, nextButton and backButton exist, because it rewires their
        // listeners and enabled state.
        createPriorPanel ();

        this.windowPanel = new JPanel (new BorderLayout ());
        windowPanel.add (priorPanel, BorderLayout.CENTER);
        windowPanel.add (bottomFrame, BorderLayout.SOUTH);

        JPanel buffPanel = new JPanel (new GridLayout (1, 1));
        buffPanel.add (windowPanel);

        // Preferred size is set before pack so that pack uses it.
        setPreferredSize (new Dimension (450, 600));

        // Set only here. The node combo box listener already fired once inside createPriorPanel
        // and saw window as null.
        window = this;
        this.window.getContentPane ().add (buffPanel);
        this.window.pack ();

		/* Center the dialog */
		GarverenGUIUtils.centerComponent (Garveren.mainFrame, window);

        // With DISPOSE_ON_CLOSE, closing the window by its frame also ends in
        // CloseListener.windowClosed.
        this.window.setDefaultCloseOperation (WindowConstants.DISPOSE_ON_CLOSE);
        this.window.addWindowListener (new CloseListener ());
        this.window.setVisible (true);
    }

    /**
     * Builds page one, which has two tabs. The data tab lists case and data files. The other tab
     * shows the selected discrete chance node's table with add/remove buttons for its experience
     * and fading tables. Finally it rebinds Next to createBeginPanel and disables Back.
     */
    private void createPriorPanel () {
        this.priorPanel = new JTabbedPane ();

        // Removes the previous page's help listener, so a click opens only this page's help.
        for (ActionListener al : helpButton.getActionListeners ()) {
        	helpButton.removeActionListener (al);
        }

		helpButton.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent evt) {
                int selectedTab = priorPanel.getSelectedIndex ();
                // Only tabs that have an entry in helpPagesFirst respond. A click with no tab
                // selected (index -1) does nothing.
                if (selectedTab >= 0 && selectedTab < helpPagesFirst.length) {
                    helpPanel.setHelpPage (helpPagesFirst[selectedTab]);

                    if (!helpPanel.isVisible ()) {
                    	// Places help to the left of the dialog. If that would start within 5
                    	// pixels of the screen's left edge, it goes to the right instead, and if
                    	// that overflows the right edge minus 5 pixels it is pinned at x 5.
                    	// Example: dialog at x 100, help 400 wide gives -300, so help moves to 100
                    	// + 450 = 550.
                    	int X = getX () - helpPanel.getWidth ();
                    	if (X < 5) {
                    		X = getX () + getWidth ();
                    		if (X + helpPanel.getWidth () > Toolkit.getDefaultToolkit ().getScreenSize ().width - 5)
                    			X = 5;
                    	}

                    	helpPanel.setLocation (X, getY ());
                    	helpPanel.setVisible (true);
                    }
                }
			}
		});

        // Create data panel where the user can select the case files or data files to use for the adaptation.
        JPanel dataPanel = new TitledPanel (GarverenGUIConstants.get ("ADAPTWIZ_data_panel_title"));
        dataPanel.setLayout (new BorderLayout ());

        this.dataSourceView = new JList (dataSources);
        dataSourceView.setSelectionMode (ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        dataSourceView.setLayoutOrientation (JList.VERTICAL);

        dataPanel.add (new JLabel (GarverenGUIConstants.get ("ADAPTWIZ_data_panel_description")), BorderLayout.NORTH);
        dataPanel.add (new JScrollPane (dataSourceView), BorderLayout.CENTER);

        JButton addData = new JButton (GarverenGUIConstants.get ("ADAPTWIZ_data_panel_add_data"));
        addData.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent evt) {
                JFileChooser dataFileChooser = new JFileChooser (Garveren.mainFrame.getMostRecentDataFile ());
                // Accepts directories so the user can navigate, and files whose text after the
                // last dot, lowercased, is .hcs or .dat. A dot at position 0 or as the last
                // character gives no extension, so names like ".hcs" or "a." are rejected.
                FileFilter fileFilter = new FileFilter () {
                    public boolean accept (File f) {
                        if (f.isDirectory ()) return true;
                        String extension = "";
                        String fname = f.getName ();
                        int i = fname.lastIndexOf ('.');
                        if (i > 0 && i < fname.length () - 1)
                            extension = fname.substring (i).toLowerCase ();
                        if (extension.equals (".hcs") || extension.equals (".dat"))
                            return true;
                        else
                            return false;
                    }
                    public String getDescription () {
                        return "*.hcs, *.dat";
                    }
                };
                // With the accept-all filter turned off, the chooser offers only this filter.
                dataFileChooser.setAcceptAllFileFilterUsed (false);
                dataFileChooser.setFileFilter (fileFilter);
                dataFileChooser.setMultiSelectionEnabled (true);
                int returnVal = dataFileChooser.showOpenDialog (window);

                if (returnVal == JFileChooser.APPROVE_OPTION)  {
                    File[]   files = dataFileChooser.getSelectedFiles ();

                    // Adds each chosen path unless an identical path string is already listed.
                    // Paths to the same file written differently are both kept.
                    for (int i = 0; i < files.length; i++) {
                        boolean add = true;

                        for (int j = 0; j < dataSources.size (); j++) {
                        	if (((String) dataSources.get (j)).equals (files[i].getPath ())) {
                        		add = false;
                        	}
                        }

                        if (add) {
                        	dataSources.addElement (files[i].getPath ());
                        }
                    }
                }
            }
        });

        JButton removeData = new JButton (GarverenGUIConstants.get ("ADAPTWIZ_data_panel_remove_data"));
        removeData.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent evt) {
                int [] selectedData = dataSourceView.getSelectedIndices ();

                // Remove last index first to avoid changing the indices of the ones to be removed.
                for (int i = selectedData.length - 1; i >= 0; i--) {
                	dataSources.remove (selectedData[i]);
                }
            }
        });

        JButton clearData = new JButton (GarverenGUIConstants.get ("ADAPTWIZ_data_panel_clear_data"));
        clearData.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent evt) {
                dataSources.clear ();
            }
        });

        JPanel dataButtonPanel = new JPanel (new FlowLayout (FlowLayout.RIGHT));
        dataButtonPanel.add (addData);
        dataButtonPanel.add (removeData);
        dataButtonPanel.add (clearData);

        dataPanel.add (dataButtonPanel, BorderLayout.SOUTH);

        priorPanel.addTab (GarverenGUIConstants.get ("ADAPTWIZ_data_panel_tab_title"), dataPanel);

        // Create the panel for setting initial experience.
        nodePanel = new TitledPanel (GarverenGUIConstants.get ("ADAPTWIZ_prior_exp_panel_nodetable_title"));
        nodePanel.setLayout (new GridLayout (1, 1));
        nodeActionPanel = new JPanel ();

        JPanel expPanel = new TitledPanel (GarverenGUIConstants.get ("ADAPTWIZ_prior_exp_panel_title"));
        expPanel.setLayout (new BorderLayout ());

        // Source of the discrete chance nodes offered in this tab's combo box.
        NetworkPanel.ListOfNodes networknodes = networkPanel.nodeList;

        // Create a list of all the nodes that can have an experience/fading table attached.
        ArrayList selectionList = new ArrayList ();
        Iterator nodeIter = networknodes.iterator ();
        while (nodeIter.hasNext ()) {
            Node node = (Node) (nodeIter.next ());
            if (node.isDiscreteChance ())
                selectionList.add (node);
        }
        // Selecting a node rebuilds the read-only table view and the add/remove buttons in
        // nodeActionPanel for that node.
        JComboBox cb = new JComboBox (selectionList.toArray ());
        cb.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent evt) {
                try {
                    JComboBox cb = (JComboBox) evt.getSource ();
                    // Clears the previous node's view so only one table is shown.
                    nodePanel.removeAll ();

                    final Node selectedNode = (Node) cb.getSelectedItem ();
                    final NodeTable nodeTable = new NodeTable (selectedNode);
                    // All tables are disabled, so this page only displays values; changes go
                    // through the add/remove buttons below.
                    if (nodeTable.getExpressionTable () != null) {
                        nodeTable.getExpressionTable ().setEnabled (false);
                    }
                    nodeTable.getTable ().setEnabled (false);
                    nodeTable.getStateTable ().setEnabled (false);
                    nodeTable.getStateTable ().setCellSelectionEnabled (false);

                    // Add listener for the state table resizing.
                    nodeTable.addStateTableResizedListener (new NodeTableFrame.StateTableResizedListener () {
                        public void stateTableResized () {
                            nodeTable.resizeTable ();
                        }
                    });

                    final GenericTable cpt = nodeTable.getCPT ();
                    final GenericTable stateTable = nodeTable.getStateTable ();

                    // Strips the CPT header's mouse and motion listeners, so its columns cannot be
                    // dragged or resized here.
                    java.awt.event.MouseListener[] ma = cpt.getTableHeader ().getMouseListeners ();
                    for (int i = 0; i < ma.length; i++) {
                         cpt.getTableHeader ().removeMouseListener (ma[i]);
                    }
                    java.awt.event.MouseMotionListener[] mma = cpt.getTableHeader ().getMouseMotionListeners ();
                    for (int i = 0; i < mma.length; i++) {
                         cpt.getTableHeader ().removeMouseMotionListener (mma[i]);
                    }

                    int cptCols = cpt.getTrueColumnCount ();
                    // Gives every CPT column its preferred width, e.g. 3 columns get 3 ×
                    // PREFERRED_WIDTH, and shows all of them.
                    int availableWidth = NodeTableColumn.PREFERRED_WIDTH * cptCols;
                    ((NodeTableColumnModel) cpt.getColumnModel ()).setAvailableWidth (availableWidth);
                    cpt.setVisibleColumns (cptCols);

                    // Create header view.
                    JPanel rowHeader = new JPanel (new BorderLayout (0, 0));
                    JPanel p = new JPanel ();
                    p.setLayout (new BoxLayout (p, BoxLayout.Y_AXIS));

                    // Sized to the state table header's width and the CPT header's height, so the
                    // fixed left column lines up with the CPT rows beside it.
                    JPanel stateHeader = new JPanel (new GridLayout (1,1));
                    stateHeader.setPreferredSize (new Dimension (
                                stateTable.getTableHeader ().getPreferredSize ().width,
                                cpt.getTableHeader ().getPreferredSize ().height));

                    stateHeader.add (stateTable.getTableHeader ());
                    rowHeader.add (cpt.getTableHeader (), BorderLayout.NORTH);
                    p.add (stateHeader);

                    JPanel weightHeader = new JPanel ();
                    weightHeader.setLayout (new BoxLayout (weightHeader, BoxLayout.Y_AXIS));
                    // Each optional row is shown as a table that shares the state table's column
                    // model, so it lines up under the state column on the left.
                    if (nodeTable.getExperienceTable () != null) {
                        weightHeader.add (nodeTable.getExperienceTable ());
                        p.add(new JTable (new ExperienceTableModel ( (DiscreteChanceNode) selectedNode.getAPINode (), false), stateTable.getColumnModel ()),  BorderLayout.CENTER);
                    }
                    if (nodeTable.getFadingTable () != null) {
                        weightHeader.add (nodeTable.getFadingTable ());
                        p.add(new JTable (new FadingTableModel ( (DiscreteChanceNode) selectedNode.getAPINode (), false), stateTable.getColumnModel ()),  BorderLayout.SOUTH);
                    }

                    JPanel buffer = new JPanel (new GridLayout (1,1));
                    buffer.setPreferredSize (new Dimension (10, cpt.getRowHeight ()));
                    p.add (buffer);

                    rowHeader.add (weightHeader, BorderLayout.CENTER);

                    // Scrolls only horizontally: the CPT header and weight rows move sideways,
                    // while panel p on the west stays fixed.
                    JScrollPane tableScrollPane = new JScrollPane (rowHeader,
                                    ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

                    tableScrollPane.setBorder (new EmptyBorder (0, 0, 0, 0));
                    JPanel tmp = new JPanel (new BorderLayout (0, 0));
                    tmp.add (tableScrollPane, BorderLayout.CENTER);
                    tmp.add (p, BorderLayout.WEST);

                    // Names each table the node lacks in a bold HTML note. When both tables exist,
                    // the label holds only empty markup.
                    String message = "<html><b>";
                    if (nodeTable.getExperienceTable () == null)
                        message = message + GarverenGUIConstants.get ("ADAPTWIZ_prior_exp_panel_no_exp") + "<br>";
                    if (nodeTable.getFadingTable () == null)
                        message = message + GarverenGUIConstants.get ("ADAPTWIZ_prior_exp_panel_no_fad");
                    message = message + "</b><html>";
                    tmp.add (new JLabel (message), BorderLayout.SOUTH);

                    JPanel expTableScrollPanel = new JPanel (new BorderLayout (0, 0));
                    expTableScrollPanel.add (tmp, BorderLayout.NORTH);

                    nodePanel.add (expTableScrollPanel);

                    // For each table type, only the add button or only the remove button is
                    // offered, matching what the node currently has.
                    nodeActionPanel.removeAll ();

                    // Create a button for adding an experience table to the node.
                    JButton addExpTable = new JButton (GarverenGUIConstants.get ("ADAPTWIZ_prior_exp_panel_add_exp_table"));
                    // The four buttons below follow the same sequence. They mark the project
                    // unsaved, change the API node, refresh the view by reselecting the node, copy
                    // the change to the domain, and refresh the node's own table view if it has
                    // one.
                    addExpTable.addActionListener (new ActionListener () {
                        public void actionPerformed (ActionEvent evt) {
                            networkPanel.containsUnsavedChanges (true);
                            try {
                                ( (DiscreteChanceNode) selectedNode.getAPINode ()).getExperienceTable ();
                                nodeTable.showExperience (true);
                                // JComboBox fires its action event even when the same index is set
                                // again. The listener therefore rebuilds the view and swaps this
                                // button for its opposite.
                                cb.setSelectedIndex (cb.getSelectedIndex ());

                                // Sync. class to domain
                                syncClassToDomain (selectedNode);
                                // Only when the node has a table view is its experience and fading
                                // display refreshed.
                                if (selectedNode.getTable () != null)
                                    selectedNode.getTable ().table.updateExperienceAndFading ();
                            } catch (ExceptionGarveren eh) {
                                new GarverenGUIError (eh);
                            }
                        }
                    });

                    // Create a button for removing an experience table to the node.
                    JButton remExpTable = new JButton (GarverenGUIConstants.get ("ADAPTWIZ_prior_exp_panel_rem_exp_table"));
                    remExpTable.addActionListener (new ActionListener () {
                        public void actionPerformed (ActionEvent evt) {
                            networkPanel.containsUnsavedChanges (true);
                            try {
                                ( ( (DiscreteChanceNode) selectedNode.getAPINode ()).getExperienceTable ()).delete ();
                                nodeTable.showExperience (false);
                                cb.setSelectedIndex (cb.getSelectedIndex ());

                                // Sync. class to domain
                                syncClassToDomain (selectedNode);
                                if (selectedNode.getTable () != null)
                                    selectedNode.getTable ().table.updateExperienceAndFading ();
                            } catch (ExceptionGarveren eh) {
                                new GarverenGUIError (eh);
                            }
                        }
                    });

                    // Create a button for adding a fading table to the node.
                    JButton addFadTable = new JButton (GarverenGUIConstants.get ("ADAPTWIZ_prior_exp_panel_add_fad_table"));
                    addFadTable.addActionListener (new ActionListener () {
                        public void actionPerformed (ActionEvent evt) {
                            networkPanel.containsUnsavedChanges (true);
                            try {
                                ( (DiscreteChanceNode) selectedNode.getAPINode ()).getFadingTable ();
                                nodeTable.showFading (true);
                                cb.setSelectedIndex (cb.getSelectedIndex ());

                                // Sync. class to domain
                                syncClassToDomain (selectedNode);
                                if (selectedNode.getTable () != null)
                                    selectedNode.getTable ().table.updateExperienceAndFading ();
                            } catch (ExceptionGarveren eh) {
                                new GarverenGUIError (eh);
                            }
                        }
                    });

                    // Create a button for removing a fading table to the node.
                    JButton remFadTable = new JButton (GarverenGUIConstants.get ("ADAPTWIZ_prior_exp_panel_rem_fad_table"));
                    remFadTable.addActionListener (new ActionListener () {
                        public void actionPerformed (ActionEvent evt) {
                            networkPanel.containsUnsavedChanges (true);
                            try {
                                ( ( (DiscreteChanceNode) selectedNode.getAPINode ()).getFadingTable ()).delete ();
                                nodeTable.showFading (false);
                                cb.setSelectedIndex (cb.getSelectedIndex ());

                                // Sync. class to domain
                                syncClassToDomain (selectedNode);
                                if (selectedNode.getTable () != null)
                                    selectedNode.getTable ().table.updateExperienceAndFading ();
                            } catch (ExceptionGarveren eh) {
                                new GarverenGUIError (eh);
                            }
                        }
                    });

                    DiscreteChanceNode dc = (DiscreteChanceNode) selectedNode.getAPINode ();
                    if (dc.hasExperienceTable ())
                        nodeActionPanel.add (remExpTable);
                    else
                        nodeActionPanel.add (addExpTable);
                    if (dc.hasFadingTable ())
                        nodeActionPanel.add(remFadTable);
                    else
                        nodeActionPanel.add(addFadTable);

                    // window is still null when this listener first fires from setSelectedIndex(0)
                    // during construction.
                    if (window != null)
                        window.repaint ();

                } catch (ExceptionGarveren eh) {
                     new GarverenGUIError (eh);
                }
            }
        });

        // Selecting the first node fires the listener once, so the tab opens with a table shown.
        // With no discrete chance nodes the tab stays empty.
        if (cb.getItemCount () > 0)
            cb.setSelectedIndex (0);

        JPanel p2 = new JPanel (new GridLayout (1, 2));
        p2.add (new JLabel (GarverenGUIConstants.get ("ADAPTWIZ_prior_exp_panel_select_node")));
        p2.add (cb);

        expPanel.add (p2, BorderLayout.NORTH);
        expPanel.add (nodePanel, BorderLayout.CENTER);
        expPanel.add (nodeActionPanel, BorderLayout.SOUTH);

        priorPanel.addTab (GarverenGUIConstants.get ("ADAPTWIZ_prior_exp_panel_tab_title"), expPanel);


		nextButton.setEnabled (true);
		// Moves to the summary page only if createBeginPanel accepted the data. Otherwise page one
		// stays, with the files still listed.
		nextAction = new CallBack () {
			public void call () {
                if (adaptWiz.createBeginPanel ()) {
                    windowPanel.remove (priorPanel);
                    windowPanel.add (beginPanel, BorderLayout.CENTER);
				}
				window.validate ();
			}
		};

		// Back stays disabled on page one.
		backButton.setEnabled (false);
	}

	/**
	 * Parses the listed sources into cases and returns false, leaving the page unchanged, if that
	 * failed. Otherwise it builds the summary page: case count, recording choices and the nodes
	 * that have experience tables. It then rebinds Next to the run page and Back to page one.
	 */
	private boolean createBeginPanel () {
		this.data = initializeCases ();
		if (this.data == null) return false;

		for (ActionListener al : helpButton.getActionListeners ()) {
			helpButton.removeActionListener (al);
		}

		helpButton.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent evt) {
				helpPanel.setHelpPage (helpPageConf);

					if (!helpPanel.isVisible ()) {
						int X = getX () - helpPanel.getWidth ();
						if (X < 5) {
							X = getX () + getWidth ();
							if (X + helpPanel.getWidth () > Toolkit.getDefaultToolkit ().getScreenSize ().width - 5)
								X = 5;
						}

						helpPanel.setLocation (X, getY ());
						helpPanel.setVisible (true);
					}
			}
		});

		beginPanel = new TitledPanel (GarverenGUIConstants.get ("ADAPTWIZ_begin_panel_title"));
		beginPanel.setLayout (new GridLayout (1, 2));

	    // Get a list of the discrete chance nodes.
	    dcNodes = new Vector ();
	    // Each discrete chance node is synced to the domain first, so the domain's experience and
	    // fading tables match the class before the nodes are sorted by experience table.
	    dcNodesNoExp = new Vector ();
	    Iterator nodeIter = networkPanel.nodeList.iterator ();
	    while (nodeIter.hasNext ()) {
	    	Node node = (Node) (nodeIter.next ());
	    	if (node.isDiscreteChance ()) {
	    		syncClassToDomain (node);
				if (node.hasExperienceTable ())
					dcNodes.add (node);
				else
					dcNodesNoExp.add (node);
	    	}
	    }

	    final JList nodeList = new JList (dcNodes);
		nodeList.setLayoutOrientation (JList.VERTICAL);
		// Clears any selection at once, so the list only displays nodes.
		nodeList.addListSelectionListener (new ListSelectionListener () {
			public void valueChanged (ListSelectionEvent evt) {
				((JList) evt.getSource ()).clearSelection ();
				((JList) evt.getSource ()).transferFocusBackward ();
			}
		});

		JPanel nodePanel = new JPanel ();
        nodePanel.setLayout (new BoxLayout (nodePanel, BoxLayout.Y_AXIS));
	    nodePanel.add (new JLabel (GarverenGUIConstants.get ("ADAPTWIZ_begin_panel_nodes")));
	    nodePanel.add (new JScrollPane (nodeList));


		JPanel infoPanel = new JPanel ();
		infoPanel.setLayout (new BoxLayout (infoPanel, BoxLayout.Y_AXIS));
		infoPanel.add (new JLabel (GarverenGUIConstants.get ("ADAPTWIZ_begin_panel_number_cases") + this.data.size ()));

		infoPanel.add (new JLabel (" "));

		infoPanel.add (new JLabel (GarverenGUIConstants.get ("ADAPTWIZ_begin_panel_rec_opt")));
		// Each click flips the flag. The box starts at the flag's value, so the two stay in step.
		JCheckBox expBox = new JCheckBox (GarverenGUIConstants.get ("ADAPTWIZ_begin_panel_exp"), this.recordExperienceCounts);
        expBox.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent evt) {
                recordExperienceCounts = !recordExperienceCounts;
            }
        });
		infoPanel.add (expBox);

		JCheckBox margBox = new JCheckBox (GarverenGUIConstants.get ("ADAPTWIZ_begin_panel_post_marg"), this.recordPosteriorMarginals);
        margBox.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent evt) {
                recordPosteriorMarginals = !recordPosteriorMarginals;
            }
        });
		infoPanel.add (margBox);

		beginPanel.add (infoPanel);
		beginPanel.add (nodePanel);

		// Next is enabled only when at least one node has an experience table and at least one
		// case was found. Example: five cases but no experience tables leaves Next disabled.
		nextButton.setEnabled (this.dcNodes.size () > 0 && this.data.size () > 0);
		nextAction = new CallBack () {
			public void call () {
				adaptWiz.createAdaptPanel ();
				windowPanel.remove (beginPanel);
				windowPanel.add (adaptPanel, BorderLayout.CENTER);
				window.validate ();
			}
		};

		backButton.setEnabled (true);
		// Page one is built again from scratch. The data list survives because dataSources is a
		// field, not part of the old panel.
		backAction = new CallBack () {
			public void call () {
                windowPanel.remove (beginPanel);
				adaptWiz.createPriorPanel ();
                createPriorPanel ();
				windowPanel.add (priorPanel, BorderLayout.CENTER);
				window.validate ();
			}
		};

		return true;
	}


	/**
	 * Builds the run page. It creates recorders for the chosen series, a timer action that feeds
	 * one case per tick, Run and Break buttons, and a graph tab for each recording kind. Next
	 * turns into Done, enabled only after the last case, and Back is disabled.
	 */
	private void createAdaptPanel () {
		adaptPanel = new JPanel (new GridLayout (1, 1));
		JPanel buff = new JPanel (new BorderLayout ());
		adaptPanel.add (buff);

        for (ActionListener al : helpButton.getActionListeners ()) {
        	helpButton.removeActionListener (al);
        }

		helpButton.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent evt) {
				helpPanel.setHelpPage (helpPageLast);

					if (!helpPanel.isVisible ()) {
						int X = getX () - helpPanel.getWidth ();
						if (X < 5) {
							X = getX () + getWidth ();
							if (X + helpPanel.getWidth () > Toolkit.getDefaultToolkit ().getScreenSize ().width - 5)
								X = 5;
						}

						helpPanel.setLocation (X, getY ());
						helpPanel.setVisible (true);
					}
			}
		});

		try {
			// Posterior recorders cover every discrete chance node and read the domain's copy of
			// each node, where propagation and adaptation take place.
			if (this.recordPosteriorMarginals) {
    			this.posteriorMarginals = new ArrayList ();
				Iterator nodeIter = this.dcNodes.iterator ();
			    while (nodeIter.hasNext ()) {
			    	Node node = (Node) (nodeIter.next ());
			    	this.posteriorMarginals.add (new PosteriorMarginals (node, (COM.garveren.HAPI.DiscreteChanceNode) this.projectFrame.beliefBars.getDomainNodeFor (node.getAPINode ())));
			    }
				nodeIter = this.dcNodesNoExp.iterator ();
			    while (nodeIter.hasNext ()) {
			    	Node node = (Node) (nodeIter.next ());
			    	this.posteriorMarginals.add (new PosteriorMarginals (node, (COM.garveren.HAPI.DiscreteChanceNode) this.projectFrame.beliefBars.getDomainNodeFor (node.getAPINode ())));
			    }
			}
			// Experience-count recorders cover only nodes with an experience table, since their
			// record() reads that table.
			if (this.recordExperienceCounts) {
    			this.experienceCounts = new ArrayList ();
				Iterator nodeIter = this.dcNodes.iterator ();
			    while (nodeIter.hasNext ()) {
			    	Node node = (Node) (nodeIter.next ());
			    	this.experienceCounts.add (new ExperienceCounts (node, (COM.garveren.HAPI.DiscreteChanceNode) this.projectFrame.beliefBars.getDomainNodeFor (node.getAPINode ())));
			    }
			}
		} catch (ExceptionGarveren eh) {
            new GarverenGUIError (eh);
            // If a recorder cannot be made, the dialog is disabled rather than run with missing
            // series.
            window.setEnabled (false);
        }

		// Done stays disabled until the tick that finds no cases left enables it. Pressing it
		// disposes the dialog, which runs the restore in windowClosed.
		nextButton.setEnabled (false);
		nextButton.setText (GarverenGUIConstants.get ("ADAPTWIZ_adapt_panel_done"));
		nextAction = new CallBack () {
			public void call () {
				window.dispose ();
			}
		};

		backButton.setEnabled (false);
		backAction = null;

		JPanel statusPanel = new JPanel (new FlowLayout (FlowLayout.RIGHT));
		this.processingStatus = new JLabel (GarverenGUIConstants.get ("ADAPTWIZ_adapt_panel_processed") + "0 / " + this.data.size() + GarverenGUIConstants.get ("ADAPTWIZ_adapt_panel_cases"));
		statusPanel.add (this.processingStatus);

		this.adaptationBreak = new JButton (GarverenGUIConstants.get ("ADAPTWIZ_adapt_panel_break"));
		// Stops the timer and waits in 500 ms steps while a tick is flagged as running. Timer
		// ticks and this listener both run on the event thread, so the flag is normally already
		// false here.
		this.adaptationBreak.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent evt) {
				adaptationRun.setEnabled (true);
				adaptationBreak.setEnabled (false);
				adaptationTimer.stop ();

				try {
					while (performingAdaptation) {
						Thread.sleep (500);
					}
				} catch (Exception e) {
                    new GarverenGUIError (e);
				}

				window.validate ();
			}
		});
		this.adaptationBreak.setEnabled (false);
		statusPanel.add (this.adaptationBreak);

		this.adaptationRun = new JButton (GarverenGUIConstants.get ("ADAPTWIZ_adapt_panel_run"));
		// Starts or resumes the timer. Because nextCase is kept, a run paused by Break continues
		// with the following case.
		this.adaptationRun.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent evt) {
				adaptationRun.setEnabled (false);
				adaptationBreak.setEnabled (true);
				adaptationTimer.start ();
				window.validate ();
			}
		});
		this.adaptationRun.setEnabled (true);
		statusPanel.add (this.adaptationRun);

		buff.add (statusPanel, BorderLayout.SOUTH);

		// One tick. If cases remain, it enters the next case, propagates and adapts, then retracts
		// the findings and propagates again, records every series and paints the new point. After
		// the last case it disables Run and Break, enables Done, disables Cancel, stops the timer
		// and reports any inconsistent or invalid evidence.
		AbstractAction doAdaptation = new AbstractAction () {
			public void actionPerformed (ActionEvent ev) {
				performingAdaptation = true;
				try {
					// A tick that arrives after the timer stopped only stops it again and
					// repaints.
					if (adaptationTimer.isRunning ()) {
						if (nextCase < adaptWiz.data.size ()) {
							// Process the next case.
							Data caseToEnter = (Data)adaptWiz.data.get (nextCase++);

							try {
								// Enters this case's findings into the domain. A parse error
								// thrown here skips the rest of the step for this case.
								caseToEnter.enterData ();
                                try {
    								GarverenGUIUtils.configureDomain (domain);
    							    // Adaptation uses the beliefs propagated with this case's
    							    // evidence. If propagation or adaptation throws, only a flag
    							    // is set and the run goes on to the next case.
    							    domain.propagate (Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
    							    domain.adapt ();
                                } catch (ExceptionInconsistencyOrUnderflow iou) {
                                    inconsistency = true;
                                } catch (ExceptionInvalidEvidence ive) {
                                    freeWill = true;
                                }
							    // Findings are retracted and the domain propagated again after
							    // every case. The next case therefore starts without this one's
							    // evidence, and the recorded posteriors are the evidence-free
							    // beliefs after adaptation.
							    domain.retractFindings ();
     						    domain.propagate (Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
                                // Marks the tables changed and the project unsaved, since
                                // adaptation altered them.
                                projectFrame.beliefBars.setTablesChanged (true);
                                networkPanel.containsUnsavedChanges (true);

                                // Record the status of this step
                                if (posteriorMarginals != null) {
    								Iterator postIter = posteriorMarginals.iterator ();
    								while (postIter.hasNext ()){
    									PosteriorMarginals currPost = (PosteriorMarginals)postIter.next ();
    									currPost.record ();
    								}
    								// Draws only the newest point when the graph is on screen.
    								// getSize() - 1 is the index that record() just added.
    								if (postGraph.isShowing ()) {
    	                                postGraph.incrementalPaint (postGraph.recording.getSize () - 1);
    								}
                                }
                                if (experienceCounts != null) {
    								Iterator expIter = experienceCounts.iterator ();
    								while (expIter.hasNext ()){
    									ExperienceCounts currExp = (ExperienceCounts)expIter.next ();
    									currExp.record ();
    								}
    								if (expGraph.isShowing ()) {
    	                                expGraph.incrementalPaint (expGraph.recording.getSize () - 1);
    								}
                                }
							} catch (ExceptionParse ep) {
								new GarverenGUIError (ep);
								domain.retractFindings ();
							}

							// Updates the count after every case, including one that failed to
							// parse, e.g. "4 / 10".
							processingStatus.setText (GarverenGUIConstants.get ("ADAPTWIZ_adapt_panel_processed") + nextCase + " / " + data.size () + GarverenGUIConstants.get ("ADAPTWIZ_adapt_panel_cases"));

						} else {
							// Finished processing, switch back to original status
							adaptationBreak.setEnabled (false);
							adaptationRun.setEnabled (false);
                            nextButton.setEnabled (true);
                            cancelButton.setEnabled (false);
                            window.repaint ();
                            adaptationTimer.stop ();

                            // Flags are checked only here, after the final case, so the user sees
                            // one message per kind.
                            if (inconsistency) {
                                JOptionPane.showMessageDialog (window, GarverenGUIConstants.get ("adapt_inconsistent"), GarverenGUIConstants.get ("str_alert"), JOptionPane.INFORMATION_MESSAGE);
                            }
                            if (freeWill) {
                                JOptionPane.showMessageDialog (window, GarverenGUIConstants.get ("adapt_freewill"), GarverenGUIConstants.get ("str_alert"), JOptionPane.INFORMATION_MESSAGE);
                            }
						}
					} else {
						adaptationTimer.stop ();
						window.repaint ();
					}
				} catch (Exception ev2) {
				    new GarverenGUIError (ev2);
					adaptationTimer.stop ();
				}
				// Cleared after every tick, including ticks that ended in an error.
				performingAdaptation = false;
			}
		};
		// With a delay of 0, ticks run as fast as the event queue allows, so repaints and Break
		// clicks can be handled between cases.
		adaptationTimer = new Timer (0, doAdaptation);

		JPanel expTab = new TitledPanel (GarverenGUIConstants.get ("ADAPTWIZ_adapt_panel_title"));
		expTab.setLayout (new GridLayout (1, 1));

		// Minimum sizes of zero let the split divider move all the way in either direction.
		this.expGraphPanel = new JPanel (new GridLayout (1, 1));
		this.expGraphPanel.setMinimumSize (new Dimension (0, 0));
		this.expConfPanel = new JPanel (new BorderLayout (0, 0));
		this.expConfPanel.setMinimumSize (new Dimension (0, 0));
		JSplitPane expSplit = new JSplitPane (JSplitPane.VERTICAL_SPLIT, this.expGraphPanel, this.expConfPanel);
		expSplit.setDividerLocation (250);
		expTab.add (expSplit);

		if (this.recordExperienceCounts) {
			// Combo box of experience recorders. Choosing one rebuilds its check-box guide, table
			// view and graph.
			JComboBox cb = new JComboBox (this.experienceCounts.toArray ());
			cb.addActionListener (new ActionListener () {
				public void actionPerformed (ActionEvent evt) {
					try {
						JComboBox cb = (JComboBox) evt.getSource ();
						Recording selectedObj = (Recording) cb.getSelectedItem ();

						final Node selectedNode = selectedObj.getGUINode ();
						DiscreteChanceNode selectedAPI = (DiscreteChanceNode) selectedNode.getAPINode ();
						expConfPanel.removeAll ();

						JPanel upperP = new JPanel (new GridLayout (1, 2));
						upperP.add (new JLabel (GarverenGUIConstants.get ("ADAPTWIZ_adapt_panel_exp_conf_plot_for")));
						upperP.add (cb);

						java.awt.event.MouseAdapter guideUpdateListener = new java.awt.event.MouseAdapter () {
							public void mouseClicked (java.awt.event.MouseEvent evt) {
								window.validate ();
								window.repaint ();
							}
						};

						// The guide has one check box per experience-table entry, laid out across
						// one row, with only the first ticked. Each ticked entry is plotted in its
						// box's colour.
						SelectionsModel gm = new SelectionsModel (selectedAPI.getExperienceTable ().getSize (), 2);
						JTable guide = new JTable (gm);
						guide.addMouseListener (guideUpdateListener);

						// Wraps the default Boolean renderer so ticked boxes show their series
						// colour.
						ColorBoolRenderer rend = new ColorBoolRenderer (guide.getDefaultRenderer (Boolean.class), gm);
						guide.setDefaultRenderer (Boolean.class, rend);

						expConfPanel.add (upperP, BorderLayout.NORTH);
						expConfPanel.add (getConfigurationSelector (selectedNode, guide), BorderLayout.CENTER);

						expGraphPanel.removeAll ();
						// Plots against the total case count, with the value axis starting at 100
						// and rising as counts grow past it.
						expGraph = new Graph (selectedObj, gm, data.size (), 100.0);
						expGraphPanel.add (expGraph);

						expConfPanel.validate ();
						window.validate ();
						window.repaint ();
					} catch (ExceptionGarveren eh) {
                        new GarverenGUIError (eh);
                    }
				}
			});
			// Fires the listener so the first recorder's graph shows without user action.
			cb.setSelectedIndex (0);
		}

		JPanel postTab = new TitledPanel (GarverenGUIConstants.get ("ADAPTWIZ_adapt_panel_title"));
		postTab.setLayout (new GridLayout (1, 1));

		this.postGraphPanel = new JPanel (new GridLayout (1, 1));
		this.postGraphPanel.setMinimumSize (new Dimension (0, 0));
		this.postConfPanel = new JPanel (new BorderLayout (0, 0));
		this.postConfPanel.setMinimumSize (new Dimension (0, 0));
		JSplitPane postSplit = new JSplitPane (JSplitPane.VERTICAL_SPLIT, this.postGraphPanel, this.postConfPanel);
		postSplit.setDividerLocation (250);
		postTab.add (postSplit);

		if (this.recordPosteriorMarginals) {
			JComboBox cb = new JComboBox (posteriorMarginals.toArray ());
			cb.addActionListener (new ActionListener () {
				public void actionPerformed (ActionEvent evt) {
					try {
						JComboBox cb = (JComboBox) evt.getSource ();
						Recording selectedObj = (Recording) cb.getSelectedItem ();
						final Node selectedNode = selectedObj.getGUINode ();
						postConfPanel.removeAll ();

						JPanel upperP = new JPanel (new GridLayout (1, 2));
						upperP.add (new JLabel (GarverenGUIConstants.get ("ADAPTWIZ_adapt_panel_post_conf_plot_for")));
						upperP.add (cb);
						postConfPanel.add (upperP, BorderLayout.NORTH);

						// Add state table.
						GenericTable stateTable = (new NodeTable (selectedNode)).getStateTable ();
						stateTable.setCellEditor (null);
						stateTable.setDefaultEditor (Object.class, null);
						stateTable.setDefaultEditor (String.class, null);
						stateTable.setCellSelectionEnabled (false);
						stateTable.setColumnSelectionAllowed (false);
						stateTable.setRowSelectionAllowed (false);

						JPanel stateTablePanel = new JPanel (new FlowLayout (FlowLayout.LEFT, 0, 0));
						stateTablePanel.add (stateTable);

						// Add selection table.
						SelectionsModel gm = new SelectionsModel (((DiscreteNode) selectedNode.getAPINode ()).getNumberOfStates (), 1);
						final JTable guide = new JTable (gm);
						guide.setCellSelectionEnabled (false);
						guide.setColumnSelectionAllowed (false);
						guide.setRowSelectionAllowed (false);
						guide.addMouseListener (new java.awt.event.MouseAdapter () {
							public void mouseClicked (java.awt.event.MouseEvent evt) {
								window.validate ();
								window.repaint ();
							}
						});

						ColorBoolRenderer rend = new ColorBoolRenderer (guide.getDefaultRenderer (Boolean.class), gm);
						guide.setDefaultRenderer (Boolean.class, rend);
						stateTablePanel.add (guide);

						JScrollPane stateTableScrollPane = new JScrollPane (
							stateTablePanel,
							ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
							ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
						stateTableScrollPane.setViewportBorder (BorderFactory.createEtchedBorder ());
						postConfPanel.add (stateTableScrollPane, BorderLayout.CENTER);

						postGraphPanel.removeAll ();
						// Beliefs are probabilities, so the value axis starts at 1.0.
						postGraph = new Graph (selectedObj, gm, data.size (), 1.0);
						postGraphPanel.add (postGraph);

						postConfPanel.validate ();
						window.validate ();
						window.repaint ();
					} catch (ExceptionGarveren eh) {
                        new GarverenGUIError (eh);
                    }
				}
			});
			cb.setSelectedIndex (0);
		}

		JTabbedPane tabbedPane = new JTabbedPane ();
		// Only tabs for the enabled recordings are added. With both options off, the page shows
		// just the status bar.
		if (this.recordExperienceCounts)
			tabbedPane.add (GarverenGUIConstants.get ("ADAPTWIZ_adapt_exp_title"), expTab);
		if (this.recordPosteriorMarginals)
			tabbedPane.add (GarverenGUIConstants.get ("ADAPTWIZ_adapt_post_title"), postTab);
		buff.add (tabbedPane);
	}

	/**
	 * Builds the experience-table view for node, with guide placed in the weight rows under the
	 * CPT header and the experience row in the fixed left column. Header listeners are stripped as
	 * on page one. Returns null after showing the error if the API call fails.
	 */
	private JPanel getConfigurationSelector (Node node, JTable guide) {
		try {
			NodeTable nodeTable = new NodeTable (node);
			GenericTable cpt = nodeTable.getCPT ();
			GenericTable stateTable = nodeTable.getStateTable ();

			int cptCols = cpt.getTrueColumnCount ();
			int availableWidth = NodeTableColumn.PREFERRED_WIDTH * cptCols;
			((NodeTableColumnModel) cpt.getColumnModel ()).setAvailableWidth (availableWidth);
			cpt.setVisibleColumns (cptCols);

			java.awt.event.MouseListener[] ma = cpt.getTableHeader ().getMouseListeners ();
			for (int i = 0; i < ma.length; i++) {
			     cpt.getTableHeader ().removeMouseListener (ma[i]);
			}
			java.awt.event.MouseMotionListener[] mma = cpt.getTableHeader ().getMouseMotionListeners ();
			for (int i = 0; i < mma.length; i++) {
			     cpt.getTableHeader ().removeMouseMotionListener (mma[i]);
			}

			// Create header view.
			JPanel rowHeader = new JPanel (new BorderLayout (0, 0));
			JPanel p = new JPanel ();
			p.setLayout (new BoxLayout (p, BoxLayout.Y_AXIS));

			JPanel stateHeader = new JPanel (new GridLayout (1,1));
			stateHeader.setPreferredSize (new Dimension (
						stateTable.getTableHeader ().getPreferredSize ().width,
						cpt.getTableHeader ().getPreferredSize ().height));

			stateHeader.add (stateTable.getTableHeader ());
			rowHeader.add (cpt.getTableHeader (), BorderLayout.NORTH);
			p.add (stateHeader);

			JPanel weightHeader = new JPanel ();
			weightHeader.setLayout (new BoxLayout (weightHeader, BoxLayout.Y_AXIS));

			// Add guide table
			guide.setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
			// Fixes the guide to the CPT's preferred width and one row's height, and pins its
			// maximum size so BoxLayout does not stretch it.
			guide.setPreferredSize (new Dimension (cpt.getPreferredSize ().width, guide.getRowHeight ()));
			guide.setMaximumSize (guide.getPreferredSize ());
			guide.setAlignmentX (Component.LEFT_ALIGNMENT);
			guide.setCellSelectionEnabled (false);
			guide.setColumnSelectionAllowed (false);
			guide.setRowSelectionAllowed (false);
			weightHeader.add (guide);
			rowHeader.add (weightHeader, BorderLayout.CENTER);

			p.add(new JTable (new ExperienceTableModel ( (DiscreteChanceNode) node.getAPINode (), false), stateTable.getColumnModel ()),  BorderLayout.CENTER);

			JPanel buffer = new JPanel (new GridLayout (1,1));
			buffer.setPreferredSize (new Dimension (10, cpt.getRowHeight ()));
			p.add (buffer);

			JScrollPane tableScrollPane = new JScrollPane (
				rowHeader,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			tableScrollPane.setBorder (new EmptyBorder (0, 0, 0, 0));
			JPanel tmp = new JPanel (new BorderLayout (0, 0));
			tmp.add (tableScrollPane, BorderLayout.CENTER);
			tmp.add (p, BorderLayout.WEST);

			JPanel expTableScrollPanel = new JPanel (new BorderLayout (0, 0));
			expTableScrollPanel.add (tmp, BorderLayout.NORTH);

	        return expTableScrollPanel;
		} catch (ExceptionGarveren eh) {
            new GarverenGUIError (eh);
            return null;
		}
	}

    /**
     * Copies the experience and fading tables of a discrete chance node from its class-level API
     * node to the matching domain node. Where the class node lacks a table, the domain node's
     * table is deleted. Other node kinds are ignored. On error the message is shown and the dialog
     * disabled.
     */
    private void syncClassToDomain (Node variable) {
        try {
            if (variable.isDiscreteChance ()) {
                COM.garveren.HAPI.DiscreteChanceNode hapiVariable = (COM.garveren.HAPI.DiscreteChanceNode) variable.getAPINode ();
                COM.garveren.HAPI.DiscreteChanceNode domainVariable = (COM.garveren.HAPI.DiscreteChanceNode) this.projectFrame.beliefBars.getDomainNodeFor (hapiVariable);

                if (hapiVariable.hasExperienceTable ()) {
                    domainVariable.getExperienceTable ().update (hapiVariable.getExperienceTable ());
                } else {
                    domainVariable.getExperienceTable ().delete ();
                }

                if (hapiVariable.hasFadingTable ()) {
                    domainVariable.getFadingTable ().update (hapiVariable.getFadingTable ());
                } else {
                    domainVariable.getFadingTable ().delete ();
                }
            }
        } catch (ExceptionGarveren eh) {
            new GarverenGUIError (eh);
            window.setEnabled (false);
        }
    }

    /**
     * Only windowClosed acts. It runs after dispose, whether that came from Cancel, Done or the
     * window's close box.
     */
    private class CloseListener implements WindowListener {

        public CloseListener () {
        }

        public void windowActivated (WindowEvent evt) {
        }

        public void windowClosed (WindowEvent evt) {
            if (adaptationTimer != null) {
                // Ensure that the timer has stopped.
                try {
                    // Stops the timer and waits in 500 ms steps until no tick is running and the
                    // timer reports stopped.
                    while ((performingAdaptation) || adaptationTimer.isRunning ()) {
                        adaptationTimer.stop ();
                        Thread.sleep (500);
                    }
                } catch (Exception e) {
                    new GarverenGUIError (e);
                }
            }
            try {
                // Tables are handed to the class before the domain is restored, so the adapted
                // values are not lost when cases are reset.
                projectFrame.beliefBars.transferTablesToClass ();
                domain.retractFindings ();
                // Enters case 0 held by the bank, then clears every case in the domain, including
                // those parsed from .dat files. Cases 1 to the last are then copied back.
                caseBank.enterCase (0);

                // Kill the cases inserted into the Domain.
                domain.setNumberOfCases (0);
                caseBank.copyCasesToDomain (1, caseBank.getNumberOfCases () - 1);

                projectFrame.getBeliefBarPanel ().tree.paintInconcistent = true;
                projectFrame.getBeliefBarPanel ().propagateIfNecessary ();
                Garveren.mainFrame.repaint ();
            } catch (ExceptionGarveren eh) {
                new GarverenGUIError (eh);
            }
        }

        public void windowClosing (WindowEvent evt) {
        }

        public void windowDeactivated (WindowEvent evt) {
        }

        public void windowDeiconified (WindowEvent evt) {
        }

        public void windowIconified (WindowEvent evt) {
        }

        public void windowOpened (WindowEvent evt) {
        }
    }

	/**
	 * Turns dataSources into an ordered list of Data items. A .hcs file becomes one item, parsed
	 * when the case is fed. A .dat file is parsed into the domain now, and each case it adds
	 * becomes an item by index. Returns null if any .dat parse or domain call failed, which keeps
	 * the wizard on page one.
	 */
	private LinkedList<Data> initializeCases () {

		LinkedList<Data> cases = new LinkedList<Data> ();

		boolean parseError = false;
		try {
			// Clearing first makes case indices start at 0, and stops a second press of Next from
			// keeping cases from the previous attempt.
			domain.setNumberOfCases (0);

			for (int i = 0; i < dataSources.size (); i++) {
				String currFile = (String) dataSources.get (i);

				if (currFile.toLowerCase ().endsWith (".hcs")) {
					cases.add (new Data (currFile));
				} else if (currFile.toLowerCase ().endsWith (".dat")) {

					// The cases from this file are those between the count before and after
					// parsing. E.g. 5 cases before and 12 after gives indices 5 to 11.
					int firstQualCase = domain.getNumberOfCases ();
					try {
						final String fileName = currFile;
						domain.parseCases (currFile, new ParseListener () {
							public void parseError (int line, String message) {
                                new GarverenGUIError (GarverenGUIConstants.get ("str_ARG0_lb_ARG1_in_line_ARG3", new String [] { fileName, message, "" + line }));

							}
						});
					} catch (ExceptionGarveren eh) {
						// Marks the failure but keeps looping, so every file is tried and its
						// errors shown before null is returned.
						parseError = true;
					}
					int lastQualCase = domain.getNumberOfCases () - 1;

					for (int j = firstQualCase; j <= lastQualCase; j++) {
						cases.add (new Data (j));
					}
				}
			}

			if (parseError)
				return null;

		} catch (ExceptionGarveren eh) {
			return null;
		}

		return cases;
	}

    /**
     * One case to feed, either a case file path or an index into the domain's case list. dataType
     * says which field is used.
     */
    private class Data {

		public static final int CASE_FILE = 1;
		public static final int DATA_FILE = 2;

		private int caseNumber = -1;
		private int dataType = -1;
		private String fileName = null;

		/** Sets up the Data for a case file. */
		public Data (String fileName) {
			this.dataType = CASE_FILE;
			this.fileName = fileName;
		}

		/** Sets up the Data for a case inside the Domain. */
		public Data (int caseNumber) {
			this.dataType = DATA_FILE;
			this.caseNumber = caseNumber;
		}

		/**
		 * A case file is parsed on every call, with parse errors shown per line; a domain case is
		 * entered by its index.
		 */
		public void enterData () throws ExceptionGarveren {
			if (this.dataType == CASE_FILE) {
				domain.parseCase (this.fileName, new ParseListener () {
					public void parseError (int line, String message) {
                        new GarverenGUIError (GarverenGUIConstants.get ("str_ARG0_lb_ARG1_in_line_ARG3", new String [] { fileName, message, "" + line }));
					}
				});
			} else if (this.dataType == DATA_FILE) {
				domain.enterCase (this.caseNumber);
			}
		}
	}

	/**
	 * History for one node: one array per processed case, in processing order. tableSize depends
	 * on the regime: the node's table size for experience counts, the number of states for
	 * posteriors.
	 */
	private abstract class Recording {

		public static final int EXPERIENCE_COUNTS = 1;
		public static final int POSTERIOR_MARGINALS = 2;

		protected COM.garveren.HAPI.DiscreteChanceNode node = null;
		protected int tableSize = -1;
		protected ArrayList<double[]> tableRecordings = null;
        protected Node guiNode;

        /**
		* Creates the data structure for holding recordings for the Discrete Chance
		* Node, node, sizing it according to the regime type.
		*/
		private Recording (Node guiNode, COM.garveren.HAPI.DiscreteChanceNode node, int regimeType) throws ExceptionGarveren {
            this.guiNode = guiNode;
			this.tableRecordings = new ArrayList ();
			this.node = node;

			if (regimeType == EXPERIENCE_COUNTS) {
				this.tableSize = this.node.getTable ().getSize ();
			} else if (regimeType == POSTERIOR_MARGINALS) {
				this.tableSize = this.node.getNumberOfStates ();
			}
		}

		/**
		 * Returns entry weightNumber of the caseNumber-th recording; both indices must be in
		 * range.
		 */
		public double getResult (int caseNumber, int weightNumber) {
			return ((double [])this.tableRecordings.get (caseNumber))[weightNumber];
		}

		public COM.garveren.HAPI.DiscreteChanceNode getAPINode () {
			return this.node;
		}

		public Node getGUINode () {
			return this.guiNode;
		}

        public int getSize (){
            return this.tableRecordings.size ();
        }

		/**
		 * Combo boxes show their items through toString, so they list the GUI node's text.
		 */
		public String toString () {
			return this.guiNode.toString ();
		}

		/**
		* Records the current values and returns the index of the new recording.
		*/
		public abstract int record () throws ExceptionGarveren;
	}

	private class ExperienceCounts extends Recording {

		public ExperienceCounts (Node node, COM.garveren.HAPI.DiscreteChanceNode apiNode) throws ExceptionGarveren {
			super (node, apiNode, EXPERIENCE_COUNTS);
		}

		/**
		 * Appends the experience table's current data and returns its index, size - 1, which is
		 * the same index incrementalPaint later receives.
		 */
		public int record () throws ExceptionGarveren {
			Table T = this.node.getExperienceTable ();
			this.tableRecordings.add (T.getData ());
			return this.tableRecordings.size () - 1;
		}
	}

	private class PosteriorMarginals extends Recording {

		public PosteriorMarginals (Node node, COM.garveren.HAPI.DiscreteChanceNode apiNode) throws ExceptionGarveren {
			super (node, apiNode, POSTERIOR_MARGINALS);
		}

		/**
		 * Reads the node's belief in each state into a new array. E.g. a 3-state node might give
		 * [0.2, 0.5, 0.3].
		 */
		public int record () throws ExceptionGarveren {
			double[] posteriors = new double [this.tableSize];
			for (int i = 0; i < this.tableSize; i++) {
				posteriors[i] = node.getBelief (i);
			}
			this.tableRecordings.add (posteriors);
			return this.tableRecordings.size () - 1;
		}
	}

	/**
	 * One check box per series, laid out as a single row (COLUMNS) or a single column (ROWS), with
	 * only the first ticked at start. Colours cycle through nine, so index 9 reuses index 0's
	 * colour.
	 */
	private class SelectionsModel extends AbstractTableModel {
		boolean[] values;
		Color[] colors = new Color[]{Color.DARK_GRAY, Color.BLUE, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.ORANGE, Color.PINK, Color.RED, Color.YELLOW};

		/**
		 * The constructor's second argument picks the layout: 1 puts values down a column, 2 puts
		 * them across a row.
		 */
		public static final int ROWS = 1;
		public static final int COLUMNS = 2;
		private int rowsOrColumns = 0;

		public SelectionsModel (int numberOfValues, int rowsOrColumns_) {
			this.rowsOrColumns = rowsOrColumns_;
			this.values = new boolean[numberOfValues];
			this.values[0] = true;
		}

		public int getColumnCount () {
			if (this.rowsOrColumns == COLUMNS)
				return this.values.length;
			else
				return 1;
		}

		public int getRowCount () {
			if (this.rowsOrColumns == COLUMNS)
				return 1;
			else
				return this.values.length;
		}

		/**
		 * The colour depends only on the value's index. E.g. index 10 gives 10 % 9 = 1, so it is
		 * blue.
		 */
		public Color getColorAt (int rowIndex, int columnIndex) {
			if (this.rowsOrColumns == COLUMNS)
				return this.colors[columnIndex % this.colors.length];
			else
				return this.colors[rowIndex % this.colors.length];
		}

		public Object getValueAt (int rowIndex, int columnIndex) {
			if (this.rowsOrColumns == COLUMNS)
				return new Boolean (this.values[columnIndex]);
			else
				return new Boolean (this.values[rowIndex]);
		}

		/**
		 * Stores the tick and revalidates both graph panels. The guide's mouse listener then
		 * repaints the window, redrawing the graph with the new selection.
		 */
		public void setValueAt (Object value, int rowIndex, int columnIndex) {
			if (this.rowsOrColumns == COLUMNS)
				this.values[columnIndex] = ((Boolean)value).booleanValue ();
			else
				this.values[rowIndex] = ((Boolean)value).booleanValue ();
			expGraphPanel.validate ();
			postGraphPanel.validate ();
		}

		public boolean isCellEditable (int row, int col) {
			return true;
		}

		public Class getColumnClass (int col) {
			return Boolean.class;
		}

	}

	/**
	 * Wraps another renderer and paints ticked cells in their series colour, so the guide also
	 * serves as a legend.
	 */
	private class ColorBoolRenderer implements TableCellRenderer {
		private TableCellRenderer orgRenderer;
		private SelectionsModel model;

		public ColorBoolRenderer (TableCellRenderer orgRenderer_, SelectionsModel model_) {
			this.orgRenderer = orgRenderer_;
			this.model = model_;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component ret = this.orgRenderer.getTableCellRendererComponent (table, value, isSelected, hasFocus, row, column);
			if (((Boolean)value).booleanValue ()) {
				ret.setBackground (this.model.getColorAt (row, column));
			}
			return ret;
		}
	}

	/**
	 * Plots one Recording against case number in internal units. x is the case index plus xOffset,
	 * and y spans INTERNAL_HEIGHT with a GRAPH_HEIGHT plot area above a yOffset margin. paint
	 * scales this space to the panel; incrementalPaint adds one point using the scales cached by
	 * the last paint.
	 */
	private class Graph extends JPanel {

		private Recording recording;
		private double maxValue = 0.0;
		/**
		 * Snapshot of maxValue taken at the start of each paint. If plotting raises maxValue, the
		 * graph is redrawn on the new scale.
		 */
		double oldMaxValue = this.maxValue;
		private int numberOfCases = 0;
		private static final int INTERNAL_HEIGHT = 1200;
		private static final int GRAPH_HEIGHT = 1000;
		private int extraWidth = 0;
		private static final int yOffset = 50;
		private int xOffset = 0;
		private double xScale;
		private double yScale;
		private double xScaleInverse;
		private double yScaleInverse;
		private SelectionsModel whatToPaint;
		private float cachedWidth;


		public Graph (Recording recording, SelectionsModel whatToPaint, int numberOfCases_, double maxValue_) {
			super ();
			this.recording = recording;

			this.whatToPaint = whatToPaint;

			// Keeps at least 10 cases of width. Offsets grow with the case count, 150 and 200
			// units per 1000 cases. E.g. 2000 cases give xOffset 300 and extraWidth 400, while 12
			// cases (at most 15) use the fixed 2 and 3.
			this.numberOfCases = Math.max (10, numberOfCases_);
			this.xOffset = (int) (numberOfCases_ / 1000.0 * 150);
			this.extraWidth = (int) (numberOfCases_ / 1000.0 * 200);

			if (this.numberOfCases <= 15) {
				this.xOffset = 2;
				this.extraWidth = 3;
			}

			this.maxValue = maxValue_;

			super.setBackground (Color.WHITE);
		}

		public void paint (Graphics g) {
			super.paint (g);
			Graphics2D g2D = (Graphics2D) g;

			Stroke orgTransform = g2D.getStroke ();

			// Maps internal units to pixels: x spans numberOfCases + extraWidth units and y spans
			// INTERNAL_HEIGHT. E.g. a 400-pixel panel over 100 + 20 units gives xScale 3.33. The
			// inverses undo the scaling afterwards.
			this.xScale = ((double)getWidth ()) / (this.numberOfCases + this.extraWidth);
			this.yScale = ((double)getHeight ()) / this.INTERNAL_HEIGHT;
			this.xScaleInverse = ((double)(this.numberOfCases + this.extraWidth)) / getWidth ();
			this.yScaleInverse = ((double)this.INTERNAL_HEIGHT) / getHeight ();

			g2D.scale (this.xScale, this.yScale);
			// Stroke width in internal units is the smaller of the two span ratios. E.g. 120
			// x-units gives min(0.1, 10) = 0.1.
			this.cachedWidth = (float)Math.min ((this.numberOfCases + this.extraWidth) / (double)this.INTERNAL_HEIGHT, this.INTERNAL_HEIGHT / (double)(this.numberOfCases + this.extraWidth));
			g2D.setStroke (new BasicStroke (cachedWidth));

			this.oldMaxValue = this.maxValue;
			paintAxes (g2D);

			// Each ticked series is drawn in its guide colour; getColorAt(n, n) gives the nth
			// colour under either layout.
			for (int n = 0; n < this.whatToPaint.values.length; n++) {
				if (this.whatToPaint.values[n]) {
					plotAllResults (g2D, n, this.whatToPaint.getColorAt (n, n));
				}
			}

			g2D.scale (this.xScaleInverse, this.yScaleInverse);
			g2D.setStroke (orgTransform);

			// If plotting raised the maximum, everything drawn so far used the old scale, so the
			// whole graph is painted again.
			if (this.maxValue != this.oldMaxValue)
				paint (g);
		}

		/**
		 * Draws only the point at recordingNumber on the panel's current graphics, using the
		 * scales from the last full paint. A larger maximum triggers a full paint onto the same
		 * graphics.
		 */
		public void incrementalPaint (int recordingNumber) {
			Graphics2D g2D = (Graphics2D) getGraphics ();
			Stroke orgTransform = g2D.getStroke ();

			g2D.scale (this.xScale, this.yScale);
			g2D.setStroke (new BasicStroke (cachedWidth));

			this.oldMaxValue = this.maxValue;

			for (int n = 0; n < this.whatToPaint.values.length; n++) {
				if (this.whatToPaint.values[n]) {
					plotResult (g2D, recordingNumber, n, this.whatToPaint.getColorAt (n, n));
				}
			}

			g2D.scale (this.xScaleInverse, this.yScaleInverse);
			g2D.setStroke (orgTransform);

			if (this.maxValue != this.oldMaxValue) {
				paint (g2D);
			}
			g2D.dispose ();
		}

		private void paintAxes (Graphics2D g2D) {
			// x-axis
			g2D.drawLine (this.xOffset, GRAPH_HEIGHT + this.yOffset, this.numberOfCases + this.xOffset, GRAPH_HEIGHT + this.yOffset);
			// - Calculate showed caseNumbers.
			int fraction = this.numberOfCases / 10;
			int showedCases = 1;
			if (fraction <= 2)
				showedCases = 1;
			else if (fraction <= 10)
				showedCases = 10;
			else if (fraction <= 100)
				showedCases = fraction - fraction % 10;
			else if (fraction <= 1000)
				showedCases = fraction - fraction % 100;
			else if (fraction <= 10000)
				showedCases = fraction - fraction % 1000;
			else if (fraction <= 100000)
				showedCases = fraction - fraction % 10000;
			else
				showedCases = 1000000;

			// Keep the original antialiasing hint and switch antialiasing on for drawing the case numbers.
			Object oldHint = g2D.getRenderingHint (RenderingHints.KEY_ANTIALIASING);

			// The label font is scaled by the inverse scales so text keeps its pixel size under
			// g2D's scaling. It is also rotated by PI/6 for the case labels.
			java.awt.Font oldFont = g2D.getFont ();
			java.awt.Font newFont = new java.awt.Font ("Courier", java.awt.Font.BOLD, 10);
			AffineTransform at = new AffineTransform ();
			at.scale (this.xScaleInverse, this.yScaleInverse);
			at.rotate (Math.PI / 6);
			g2D.setFont (newFont.deriveFont (at));
			for (int n = 0; n < this.numberOfCases; n += showedCases) {
				// Tick marks keep the original antialiasing hint; only the labels are drawn
				// antialiased.
				g2D.setRenderingHint (RenderingHints.KEY_ANTIALIASING, oldHint);
				g2D.drawLine (this.xOffset + n, GRAPH_HEIGHT - 5 + this.yOffset, this.xOffset + n, GRAPH_HEIGHT + 5 + this.yOffset);
				g2D.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				// With spacing 10 or more, the first tick is labelled 1 and the others n. With
				// spacing 1, every tick is labelled n + 1, so cases are numbered from 1.
				if (showedCases >= 10) {
					g2D.drawString ("" + ( (n == 0) ? 1 : n), this.xOffset + n, GRAPH_HEIGHT + this.yOffset + 50);
				} else {
					g2D.drawString ("" + ( n + 1), this.xOffset + n, GRAPH_HEIGHT + this.yOffset + 50);
				}
			}
			g2D.setRenderingHint (RenderingHints.KEY_ANTIALIASING, oldHint);

			// y-axis
			at = new AffineTransform ();
			at.scale (this.xScaleInverse, this.yScaleInverse);
			at.translate (-1 * this.yOffset, 0);
			g2D.setFont (newFont.deriveFont (at));
			// Eleven value ticks, 100 units apart, labelled in tenths of maxValue from 0 to
			// maxValue. Each tick extends xOffset/20 units on both sides of the axis.
			for (int n = 0; n < 11; n++) {
				g2D.setRenderingHint (RenderingHints.KEY_ANTIALIASING, oldHint);
				g2D.drawLine (this.xOffset - this.xOffset / 20, GRAPH_HEIGHT - n * 100 + this.yOffset, this.xOffset + this.xOffset / 20, GRAPH_HEIGHT - n * 100 + this.yOffset);
				g2D.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				// Pads on the left and keeps the last six characters, so the labels align to the
				// right in a fixed width.
				String tmp = "             " + GarverenGUIUtils.printDouble (this.maxValue / 10.0 * n, 1);
				g2D.drawString (tmp.substring (tmp.length () - 6), this.xOffset, GRAPH_HEIGHT - n * 100 + this.yOffset + 5);
			}
			g2D.setRenderingHint (RenderingHints.KEY_ANTIALIASING, oldHint);

			g2D.setFont (oldFont);
		}

		/**
		 * Draws one series through all recorded values. Slot 0 copies the first point, shifted one
		 * unit right when only one point exists so that a single case still draws a short dash.
		 * The y value is GRAPH_HEIGHT + yOffset - result·1000/oldMaxValue, e.g. 0.5 with maximum
		 * 1.0 gives 1050 - 500 = 550.
		 */
		private void plotAllResults (Graphics2D g2D, int whatToPaint, Color color) {
			if (this.recording.getSize () == 0)
				return;

			int[] xCoordinates = new int[this.recording.getSize () + 1];
			int[] yCoordinates = new int[this.recording.getSize () + 1];

			for (int n = 0; n < this.recording.getSize (); n++) {
				xCoordinates[n + 1] = n + this.xOffset;
				double result = this.recording.getResult (n, whatToPaint);
				setNewMaxValue (result);
				yCoordinates[n + 1] = GRAPH_HEIGHT + yOffset - (int) ( (result * 1000) / this.oldMaxValue);
			}

			if (this.recording.getSize () == 1) {
				xCoordinates[0] = xCoordinates[1] + 1;
				yCoordinates[0] = yCoordinates[1];
			} else {
				xCoordinates[0] = xCoordinates[1];
				yCoordinates[0] = yCoordinates[1];
			}

			g2D.setColor (color);
			g2D.drawPolyline (xCoordinates, yCoordinates, xCoordinates.length);
		}

		/**
		 * Draws one point of a series as a polyline whose two ends coincide, using the same y
		 * formula as plotAllResults.
		 */
		private void plotResult (Graphics g, int caseNumber, int whatToPaint, Color color) {
			Graphics2D g2D = (Graphics2D) g;

			int[] xCoordinates = new int[2];
			int[] yCoordinates = new int[2];

			xCoordinates[0] = caseNumber + this.xOffset;
			double result = this.recording.getResult (caseNumber, whatToPaint);
			setNewMaxValue (result);
			yCoordinates[0] = GRAPH_HEIGHT + yOffset - (int) ( (result * 1000) / this.oldMaxValue);

			xCoordinates[1] = xCoordinates[0];
			yCoordinates[1] = yCoordinates[0];

			g2D.setColor (color);
			g2D.drawPolyline (xCoordinates, yCoordinates, xCoordinates.length);
		}

		/**
		 * Only raises the maximum, and rounds it up to a tidy value. Up to 1 becomes 1, up to 10
		 * becomes 10, up to 100 becomes the next multiple of 10 above, up to 1000 the next
		 * multiple of 100 above, and beyond that the first multiple of 1000 at or above. E.g. 37
		 * becomes 40, 250 becomes 300 and 2500 becomes 3000.
		 */
		private void setNewMaxValue (double newMaxValue) {
			if (newMaxValue < this.maxValue)
				return;
			else
				this.maxValue = newMaxValue;

			if (this.maxValue <= 1.0) {
				this.maxValue = 1.0;
			} else if (this.maxValue <= 10.0) {
				this.maxValue = 10.0;
			} else if (this.maxValue <= 100.0) {
				this.maxValue = Math.abs (this.maxValue + 10 - this.maxValue % 10);
			} else if (this.maxValue <= 1000.0) {
				this.maxValue = Math.abs (this.maxValue + 100 - this.maxValue % 100);
			} else {
				double tmp = 0;
				while (this.maxValue > tmp)
					tmp += 1000;
				this.maxValue = tmp;
			}
		}
	}
}
