/*
 * Runs a modal dialog for parameter sensitivity analysis on the current project's compiled domain,
 * and keeps the domain's evidence and cases as they were before it opened. The constructor checks
 * the domain, snapshots its evidence and cases into a CaseBank, gathers the discrete chance nodes,
 * and builds a constraints tab, a sensitivity tab and a bottom area for loading and browsing case
 * files. The tab panels call the computeSensitivityData overloads, then the min/max helpers, which
 * write extreme values onto the network panel's nodes and notify one value-change listener. The
 * min/max helpers only work after the single-hypothesis overload has set sensitivityDataComputed.
 * Choosing a row in the case table enters that case and propagates. Closing by the button or the
 * window frame runs cleanUp, which drops the listeners, resets the stored extremes and puts the
 * saved cases back.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInconsistencyOrUnderflow;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.ParseListener;
import COM.garveren.HAPI.UtilityNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Modal dialog owned by the main frame. Every analysis call goes through checkDomain again,
 * because the user can change the network or its evidence while the dialog is open.
 */
public class ParameterSensitivityWizard extends JDialog {

    /**
     * Values held by setMode and returned by getMode; this class itself only stores and returns
     * the mode.
     */
    public static final int CONSTRAINT_MODE = 0;
    public static final int PARAMETER_MODE  = 1;
    public static final int INFLUENCE_MODE  = 2;

    private GarverenGUIFrame guiFrame;
    protected GarverenProjectFrame projectFrame;
    private Domain domain;
    /**
     * Reference to the dialog itself, used inside anonymous and inner listener classes, where
     * "this" would mean the listener object.
     */
    private ParameterSensitivityWizard psw;
    private JPanel influencePanel;
    private JPanel buttonPanel;
    private JPanel mainPanel;
    private JPanel bottomPanel;
    private JTabbedPane tabbedPane;
    private HelpPanel helpPanel;
    private JLabel fileLabel;
    private JLabel numberOfCasesLabel;
    private JButton closeButton;
    private JButton helpButton;
    private JButton caseFileButton;
    private JButton clearButton;
    private JScrollPane viewCasePanel;


    /**
     * Every discrete chance node of the domain, collected once in the constructor. It stays null
     * if the domain has none or if listing the nodes threw.
     */
    private Vector<DiscreteChanceNode> dcNodes;

    /**
     * Last value passed to setMode; the dialog never reads it for its own logic.
     */
    private int mode;


    /**
     * Set only by the all-states overload of computeSensitivityData. Both min/max helpers return
     * early unless it is true, so it decides whether extreme values can be shown.
     */
    private boolean sensitivityDataComputed = false;
    /**
     * Set only by the constraint overload, computeSensitivityData(NodeList, int[]). That overload
     * clears sensitivityDataComputed, so at most one of the two flags is true after a compute
     * call.
     */
    private boolean constraintSensitivityComputed = false;


    /**
     * Package-visible so the panels in this package can reach each other through the dialog;
     * removeValueChangeListener touches pspPanel's network button directly.
     */
    PsPanel pspPanel;
    ConstraintsPanel constraintsPanel;

    /**
     * Snapshot of the evidence and cases the domain had when the dialog opened. Slot 0 is made
     * first and the domain's cases follow, and restoreExistingCases relies on that layout.
     */
    private CaseBank caseBank;

    /**
     * Single-slot listener, fired after any change to the stored min/max/avg sensitivity values;
     * registering another one replaces the first.
     */
    private ChangeListener valueChangeListener;
    /**
     * Single-slot listener, fired after the user picks a row in the case table, whether entering
     * that case worked or failed.
     */
    private ChangeListener newCaseInsertedListener;

    /**
     * Builds the dialog and shows it. Because the dialog is modal, the constructor does not return
     * until the dialog is closed.
     */
    public ParameterSensitivityWizard( GarverenProjectFrame pFrame , GarverenGUIFrame g ) {

        // The third argument makes the dialog modal, so the rest of the application is blocked
        // while the analysis runs.
        super( Garveren.mainFrame , GarverenGUIConstants.get("SA_Title") , true );
        psw             = this;
        projectFrame    = pFrame;
        guiFrame        = g;
        domain          = projectFrame.getBeliefBarPanel().getDomain();

        // If the domain fails the checks, the constructor returns before storing cases or building
        // panels, so the dialog is never laid out or shown.
        if ( !checkDomain( projectFrame ) ) {
            return;
        }

        // The snapshot has to be taken before any step that can clear evidence or cases; loading a
        // case file calls clear, which sets the case count to zero.
        storeExistingCases( domain );

        // An exception here is swallowed and leaves dcNodes null.
        try {
            dcNodes    = getAllDiscreteChanceNodes( domain.getNodes() );
        }
        catch ( ExceptionGarveren eh ) {
        }
        tabbedPane      = new JTabbedPane();
        helpPanel       = new HelpPanel( this );

        // The constraints panel is created before the sensitivity panel, and both exist before the
        // tabs are added. The tab change listener and clear both use pspPanel.
        createConstraintsPanel();
        createPsPanel();
        createInfluencePanel();

        tabbedPane.addTab( GarverenGUIConstants.get( "PSW_Tab_Constraints" ), constraintsPanel );
        tabbedPane.addTab( GarverenGUIConstants.get( "PSW_Tab_Psp" )        , pspPanel );


        // Any switch between tabs closes the sensitivity panel's network panel, so a network view
        // from one tab does not stay open while the other tab is in use.
        tabbedPane.addChangeListener( new ChangeListener(){
            public void stateChanged(ChangeEvent e) {
                JTabbedPane pane = (JTabbedPane)e.getSource();
                int selectedIndex = tabbedPane.getSelectedIndex();
                        pspPanel.closeNetworkPanel();
            }
        });

                createButtonPanel();
        createBottomPanel();

        mainPanel       = new JPanel();
        mainPanel.setLayout( new BoxLayout( mainPanel , BoxLayout.Y_AXIS ) );
        mainPanel.add( tabbedPane );
        mainPanel.add( bottomPanel);

        // A one-by-one grid makes mainPanel fill the whole content pane when the dialog is
        // resized.
        setLayout( new GridLayout( 1 , 1 ) );
        this.getContentPane().add( mainPanel );
        pack();

        // Centres the dialog over the main frame. Example: frame at x=100 with width 800 and a
        // dialog 500 wide gives 100 + (400 - 250) = 250.
        int x       = Garveren.mainFrame.getX() +  (Garveren.mainFrame.getWidth()/2 - this.getPreferredSize().width/2 );
        int y       = Garveren.mainFrame.getY() + (Garveren.mainFrame.getHeight()/2 - this.getPreferredSize().height/2);

        // Negative coordinates, which occur when the dialog is larger than the main frame or the
        // frame is partly off-screen, are clamped to 0 so the title bar stays reachable.
        setLocation(x < 0 ? 0 : x, y < 0 ? 0 : y);
                setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );

        // Closing by the window frame runs cleanUp through this listener. The close button calls
        // cleanUp itself and then dispose, and dispose raises windowClosed but not windowClosing,
        // so cleanUp runs once either way.
        addWindowListener( new CloseListener( domain , projectFrame.getNetworkPanel() ) );
                // On a modal dialog this call blocks until the dialog is closed.
                setVisible( true );

    }

    protected Domain getDomain() {
        return domain;
    }
    
    protected GarverenProjectFrame getProjectFrame() {
        return projectFrame;
    }

        /**
         * Window listener whose only action is windowClosing, which calls cleanUp so the domain's
         * original evidence and cases come back when the user closes the window by its frame.
         */
        private class CloseListener implements WindowListener {

                private Domain        domain;
                private NetworkPanel  networkPanel;

                public CloseListener( Domain d , NetworkPanel p ) {
                        domain = d;
                        networkPanel = p;
                }

                public void windowActivated( WindowEvent e ) {}
                public void windowClosing( WindowEvent e ) {
                        cleanUp();
                }
                public void windowDeactivated( WindowEvent e ) {}
                public void windowDeiconified( WindowEvent e ) {}
                public void windowIconified( WindowEvent e ) {}
                public void windowOpened( WindowEvent e ) {}
                public void windowClosed( WindowEvent e ) {}

        }


    /**
     * The constraints panel gets the domain directly; the sensitivity panel reaches the domain and
     * nodes through the dialog's accessors.
     */
    private void createConstraintsPanel() {
        constraintsPanel = new ConstraintsPanel( domain , this );
    }

    private void createPsPanel() {
        pspPanel    = new PsPanel( this );
    }
    private void createInfluencePanel() {
        influencePanel      = new JPanel();
    }

    private void createButtonPanel() {
        buttonPanel         = new JPanel();
    }

    /**
     * Builds the bottom area: a label row with the loaded file name and case count, the scrollable
     * case table view, and the help, load, clear and close buttons.
     */
    private void createBottomPanel() {
        JPanel tempPanel    = new JPanel( new BorderLayout() );

        tempPanel.setBorder(BorderFactory.createEtchedBorder());

        bottomPanel         = new JPanel( new BorderLayout() );
        bottomPanel.setBorder(BorderFactory.createEtchedBorder());

        viewCasePanel = new JScrollPane();
        // Fixed preferred size for the case view. addTableToScrollPane compares the table width
        // with the pane's actual width to choose between scrolling and stretching columns.
        viewCasePanel.setPreferredSize( new Dimension( 500 , 150 ) );
        viewCasePanel.getViewport().setBackground(java.awt.Color.white);

        fileLabel           = new JLabel( GarverenGUIConstants.get("AW_Data_file") + ": " +
                                          "---");
        // Starts at zero cases. CaseFileListener updates the text after a load and clear resets
        // it.
        numberOfCasesLabel  = new JLabel( GarverenGUIConstants.get("AW_Data_number_of_cases") + "0" , SwingConstants.RIGHT );
        JPanel labelPanel   = new JPanel( new GridLayout( 1 , 2 ) );
        labelPanel.add( fileLabel);
        labelPanel.add( numberOfCasesLabel );

        tempPanel.add( labelPanel , BorderLayout.NORTH );
        tempPanel.add( viewCasePanel , BorderLayout.CENTER );

        bottomPanel.add( tempPanel , BorderLayout.CENTER );

        JPanel buttonsPanel = new JPanel( new BorderLayout() );

        helpButton = new JButton( GarverenGUIConstants.get( "help_button" ) );
        helpButton.setAlignmentX( SwingConstants.LEFT );
        // The order must match the tab order: index 0 is the constraints tab and index 1 the
        // sensitivity tab. HelpListener indexes this array with the selected tab index.
        String[] helpPages = {  GarverenGUIConstants.get( "SA_Constraints_help_page" )  ,
                                GarverenGUIConstants.get( "SA_Sensitivity_help_page" )  };

        helpButton.addActionListener( new HelpListener( helpPages ) );



        closeButton = new JButton( GarverenGUIConstants.get( "CLOSE_BUTTON_LABEL" ) );
        closeButton.setAlignmentX( SwingConstants.RIGHT );
        // cleanUp runs before dispose so the saved evidence and cases are restored while the
        // dialog's panels still exist.
        closeButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    cleanUp();
                    psw.dispose();
                }
            });

        clearButton = new JButton( GarverenGUIConstants.get( "SA_Clear" ) );
        clearButton.setToolTipText( GarverenGUIConstants.get( "SA_ToolTip_Clear" ) );
        // Clear removes the loaded cases and the evidence and resets both panels. clearButton is
        // enabled only after a file with at least one case has been loaded, or through
        // enableClearButton.
        clearButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    clear();
                }
            });


        caseFileButton = new JButton( GarverenGUIConstants.get( "SA_FileCases" ) );
        caseFileButton.setToolTipText( GarverenGUIConstants.get( "AW_ToolTip_Select_File" ) );

        caseFileButton.addActionListener( new CaseFileListener() );


        buttonsPanel.add( helpButton , BorderLayout.WEST );
        // Three equal cells keep the load, clear and close buttons the same width on the right
        // side.
        JPanel tempButtonsPanel = new JPanel( new GridLayout( 1 , 3 ) );
        tempButtonsPanel.add( caseFileButton );
        tempButtonsPanel.add( clearButton );

        tempButtonsPanel.add( closeButton );
        buttonsPanel.add( tempButtonsPanel , BorderLayout.EAST );

        bottomPanel.add( buttonsPanel , BorderLayout.SOUTH );
    }

    /**
     * Lets the panels turn the clear button on or off, for example after they enter or remove
     * their own evidence.
     */
    protected void enableClearButton( boolean b ) {
        clearButton.setEnabled( b );
    }

    /**
     * Keeps only the nodes that are discrete chance nodes, in the list's order. It returns null
     * instead of an empty vector, so callers must test for null.
     */
    private Vector<DiscreteChanceNode> getAllDiscreteChanceNodes( NodeList nodeList )  {

        Vector<DiscreteChanceNode> dcNodeList = new Vector<DiscreteChanceNode>();

        for ( COM.garveren.HAPI.Node n : nodeList ) {
            if ( n instanceof DiscreteChanceNode ) {
                dcNodeList.add( (DiscreteChanceNode)n );
            }
        }

        if ( dcNodeList.size() == 0 ) {
            return null;
        }
        return dcNodeList;
    }

    public Vector<DiscreteChanceNode> getDCNodeList() {
        return dcNodes;
    }


    /**
     * Builds one display string per state. Interval and numbered nodes use the numeric state
     * value, and other nodes use the state label. For an interval node the value of state i is the
     * lower end of its range, the same value the case table shows as the left side of "low -
     * high".
     */
    protected Vector<String> getNodeStatesDescription( DiscreteChanceNode dcn ) {

        Vector<String> statesDescNode   = new Vector<String>();
        try {
            int numOfStates = dcn.getNumberOfStates();
            for ( int i = 0; i < numOfStates; i++ ) {
                if (  dcn instanceof IntervalDCNode ) {
                    IntervalDCNode idcn = ( IntervalDCNode )dcn;
                    statesDescNode.add( idcn.getStateValue( i ) + "" );
                }
                else {
                    if ( dcn instanceof NumberedDCNode ) {
                        NumberedDCNode idcn = ( NumberedDCNode )dcn;
                        statesDescNode.add( idcn.getStateValue( i ) + "" );
                    }
                    else {
                        statesDescNode.add( dcn.getStateLabel( i ) );
                    }
                }
            }
        }
        catch ( ExceptionGarveren eh ) {
        }

        // Null signals no states or a failure before the first state; an empty vector is never
        // returned.
        if ( statesDescNode.size() == 0 ) {
            return null;
        }
        return statesDescNode;

    }

    protected void setMode( int mode ) {
        this.mode = mode;
    }

    protected int getMode() {
        return mode;
    }


        /**
         * Shows the help page for the selected tab. Out-of-range indexes, including -1 when no tab
         * is selected, do nothing.
         */
        private class HelpListener implements ActionListener {

                String[] helpPages;

                public HelpListener( String[] p ) {
                        helpPages = p;
                }

                public void actionPerformed( ActionEvent e ) {
                        int index = tabbedPane.getSelectedIndex();
                        if ( 0 > index || index >= helpPages.length ) {
                        }
                        else {
                                // When the help panel is already visible, only its page changes
                                // and its position is left alone.
                                helpPanel.setHelpPage( helpPages[ index ] );

                                if ( ! helpPanel.isVisible() ) {
                                        // Places the help panel to the left of the dialog. If that
                                        // would put its left edge within 5 pixels of the screen
                                        // edge, it goes to the right of the dialog, and if that
                                        // would overrun the screen's right edge minus 5, it goes
                                        // to x=5. Example: dialog at x=100 and 600 wide, help
                                        // panel 300 wide: 100-300 = -200 < 5, so x = 700; on a
                                        // 1024-wide screen 700+300 = 1000 ≤ 1019, so it stays at
                                        // 700.
                                        int xPos = getX() - helpPanel.getWidth();
                                        if ( xPos < 5 ) {
                                                xPos = getX() + getWidth();
                                                if ( xPos + helpPanel.getWidth() >
                                                    Toolkit.getDefaultToolkit().getScreenSize().width - 5 ) {

                            xPos = 5;
                                                }

                                        }
                    helpPanel.setLocation( xPos , getY() );
                                        helpPanel.setVisible( true );
                                }
                        }
                }
        }


        /**
         * Checks that the project is in run mode, the domain exists, is compiled and is not
         * compressed, that every discrete decision node has evidence, and that there is at least
         * one discrete chance node. Each failure shows its own message dialog and returns false.
         */
        private boolean checkDomain( GarverenProjectFrame projFrame ) {
            boolean v = false;
            try {
                if ( !projFrame.runMode || domain == null ||!domain.isCompiled() ) {
                    JOptionPane.showMessageDialog( this , GarverenGUIConstants.get( "AW_Dialog_domain_error" ) );
                }
                else {
                    v = true;
                    if ( domain.isCompressed() ) {
                        JOptionPane.showMessageDialog( this , GarverenGUIConstants.get( "AW_Dialog_domain_compressed_error" ) );
                        v = false;
                    }
                    else {
                        v = true;
                        boolean dccNode = false;
                        // A decision node without evidence returns false at once, so the
                        // no-chance-node test is skipped and only the decision-node message is
                        // shown.
                        for ( COM.garveren.HAPI.Node node : domain.getNodes() ) {
                             if ( node instanceof DiscreteChanceNode ) {
                                     dccNode = true;
                             }
                             if ( node instanceof DiscreteDecisionNode && ! node.evidenceIsEntered() ) {
                                    JOptionPane.showMessageDialog( this , GarverenGUIConstants.get( "PSW_DDNodes_Not_Instantiated" ) );
                                    return false;
                             }
                        }

                        if ( !dccNode ) {
                            JOptionPane.showMessageDialog( this , GarverenGUIConstants.get( "AW_Dialog_domain_no_dcc_nodes" ) );
                            v = false;
                        }
                    }
                }
            }
            catch ( ExceptionGarveren e ) {
                // A domain error is reported in an error dialog and the method returns the value v
                // held when the exception was thrown.
                new GarverenGUIError( e );
            }
            return v;
        }


    /**
     * Evaluates (s0*s3 - s1*s2) / (s2*x + s3)^2, which is the derivative of (s0*x + s1) / (s2*x +
     * s3) with respect to x. Example: s = {1, 0, 1, 1} and x = 0.5 give (1*1 - 0*1) / 1.5^2 =
     * 1/2.25 ≈ 0.444. A null s returns Double.MAX_VALUE, which callers treat as "no value" and
     * leave out of min, max and average.
     */
    protected double computeSensitivityValue( double[] s , double x ) {
        double result = Double.MAX_VALUE;
        if ( s != null ) {
            result = ( s[ 0 ] * s[ 3 ] - s[ 1 ] * s[ 2 ] ) / ( ( s[ 2 ] * x + s[ 3 ] ) * ( s[ 2 ] * x + s[ 3 ] ) );
        }
        return result;
    }


    /**
     * Computes sensitivity data for a single state of hyp and leaves both computed flags
     * untouched. Returns false for a null hyp, a failed checkDomain, evidence on hyp, or an
     * ExceptionGarveren.
     */
    public boolean computeSensitivityData( DiscreteChanceNode hyp , int evidenceState ) {

        boolean result = false;

        if ( hyp != null ) {

            try {
                if ( checkDomain( projectFrame ) ) {

                    // Pending evidence is propagated first so the sensitivity data reflect the
                    // current findings. propagationUpdate then refreshes the constraints panel to
                    // show the new beliefs.
                    if ( domain.evidenceToPropagate() ) {
                        domain.propagate( Domain.H_EQUILIBRIUM_SUM , Domain.H_EVIDENCE_MODE_NORMAL );
                        propagationUpdate();
                    }

                    if ( ! hyp.evidenceIsEntered() ) {
                        // Computes the data for the one state evidenceState of hyp only. The
                        // min/max helpers read state indexes of the hypothesis, so they need the
                        // all-states overload.
                        hyp.computeSensitivityData( evidenceState );
                        result = true;
                    }
                    else {
                        new GarverenGUIError( GarverenGUIConstants.get( "SA_Cant_Compute_Evidence_Entered" , new String[]{GarverenGUIUtils.getNodeTitle(hyp)} ) );
                    }
                }
            }
            catch ( ExceptionGarveren e ) {
                result = false;
                projectFrame.repaint();
                new GarverenGUIError( e.getMessage() );
            }

        }
        return result;

    }


    /**
     * Computes sensitivity data for every state of hyp at once and resets both computed flags
     * before starting. The result, and sensitivityDataComputed, is true only if the computation
     * finished; false also comes from a null hyp, a failed checkDomain, evidence on hyp or a
     * domain exception.
     */
    public boolean computeSensitivityData ( DiscreteChanceNode hyp ) {

        sensitivityDataComputed      = false;
        constraintSensitivityComputed = false;

        if ( hyp != null ) {
            try {

                if ( !checkDomain( projectFrame ) ) {
                    return false;
                }

                if ( domain.evidenceToPropagate() ) {
                    domain.propagate( Domain.H_EQUILIBRIUM_SUM , Domain.H_EVIDENCE_MODE_NORMAL );
                    propagationUpdate();
                }

                if ( ! hyp.evidenceIsEntered() ) {
                    // The domain call takes parallel lists of nodes and states, so hyp is repeated
                    // once per state with states 0..n-1. Example: a 3-state hyp gives h = [hyp,
                    // hyp, hyp] and s = [0, 1, 2].
                    NodeList h = new NodeList();
                    Vector v    = new Vector();
                    for ( int i = 0; i < hyp.getNumberOfStates(); i++ ) {
                        h.add( hyp );
                        v.add( i );
                    }

                    // Autoboxed Integers collected in v are unboxed into the int array the domain
                    // call needs; v and h always have the same length.
                    Object[] objList = v.toArray();
                    int[] s = new int[ h.size() ];
                    for ( int i = 0; i < s.length; i++ ) {
                        s[ i ] = ( (Integer)objList[ i ] ).intValue();
                    }
                    domain.computeSensitivityData( h , s );
                    // Only this overload sets the flag that allows computeMinMaxSensitivtyValues
                    // and computeMinMaxForAllStatesAndAllVariables to run.
                    sensitivityDataComputed      = true;
                }
                else {
                    sensitivityDataComputed      = false;
                    new GarverenGUIError( GarverenGUIConstants.get( "SA_Cant_Compute_Evidence_Entered" , new String[]{GarverenGUIUtils.getNodeTitle(hyp)} ) );
                }
            }
            catch ( ExceptionGarveren e ) {
                sensitivityDataComputed      = false;
                projectFrame.repaint();
                new GarverenGUIError( e.getMessage() );
            }
        }
        return sensitivityDataComputed;
    }


    /**
     * Computes sensitivity data for the hypothesis and state pairs given by hypList and s, as used
     * by the constraints tab. It clears the stored extremes and both flags first, so the min/max
     * helpers stay disabled until the all-states overload runs again.
     */
    public boolean computeSensitivityData ( NodeList hypList , int[] s  ) {

        constraintSensitivityComputed    = false;
        clearMinMaxSensitivityValues();
        sensitivityDataComputed      = false;

        try {

            if ( !checkDomain( projectFrame ) ) {
                return false;
            }

            if ( domain.evidenceToPropagate() ) {
                domain.propagate( Domain.H_EQUILIBRIUM_SUM , Domain.H_EVIDENCE_MODE_NORMAL );
                propagationUpdate();
            }

            NodeList ohl = getNodesWithEvidence( hypList );
            if ( ohl == null ) {
                // An empty list, or a state array whose length differs from the list, skips the
                // computation without a message and returns false.
                if ( hypList.size() > 0 && s.length == hypList.size() ) {
                    domain.computeSensitivityData( hypList , s );
                    constraintSensitivityComputed    = true;
                }
            }
            else {
                // When any listed node has evidence, nothing is computed and one error names every
                // such node by its display title.
                constraintSensitivityComputed    = false;
                projectFrame.repaint();
                String[] nodes = new String[ ohl.size() ];
                int i = -1;
                for ( COM.garveren.HAPI.Node n : ohl ) {
                    i++;
                    nodes[ i ] = GarverenGUIUtils.getNodeTitle( n );
                }
                new GarverenGUIError( GarverenGUIConstants.get( "SA_Cant_Compute_Evidence_Entered" , nodes ) );
            }
        }
        catch ( ExceptionGarveren e ) {
            constraintSensitivityComputed = false;
            projectFrame.repaint();
            new GarverenGUIError( e.getMessage() );
        }

        return constraintSensitivityComputed;

    }

    /**
     * Collects the nodes of l that have evidence entered. It returns null instead of an empty list
     * when there are none, which is what the constraint overload tests for.
     */
    protected NodeList getNodesWithEvidence( NodeList l ) throws ExceptionGarveren {
        NodeList emptyList = new NodeList();
        for ( COM.garveren.HAPI.Node n : l ) {
            if ( n.evidenceIsEntered() ) {
                emptyList.add( n );
            }
        }

        if ( emptyList.size() == 0 ) {
            emptyList = null;
        }
        return emptyList;
    }

    /**
     * For every discrete chance node, evaluates the sensitivity of the chosen hypothesis state to
     * each entry of that node's table at its current value. The max, min and average are stored on
     * the matching network-panel node, and the value-change listener fires once at the end.
     * Without a successful all-states computation it only clears the stored values.
     */
    protected void computeMinMaxSensitivtyValues( int evidenceState ) throws ExceptionGarveren {

        clearMinMaxSensitivityValues();
        if ( !sensitivityDataComputed ) {
            return;
        }

        for ( DiscreteChanceNode hypNode : dcNodes ) {
            if ( hypNode != null ) {
                double max          = - Double.MAX_VALUE;
                double min          = Double.MAX_VALUE;
                double avg          = 0;
                int instances       = hypNode.getTable().getSize();
                int instancesOrig   = instances;

                // Entries whose constants are null give MAX_VALUE and are left out. Entries whose
                // constant lookup throws are skipped too.
                for ( int i = 0; i < instancesOrig; i++ ) {
                    double instance_sensitivity = Double.MAX_VALUE;
                    try {
                        instance_sensitivity = computeSensitivityValue( hypNode.getSensitivityConstants( i , evidenceState ) , hypNode.getTable().getDataItem( i ) );
                        if ( instance_sensitivity != Double.MAX_VALUE ) {
                            if ( instance_sensitivity > max ) {
                                max = instance_sensitivity;
                            }
                            if ( instance_sensitivity < min ) {
                                min = instance_sensitivity;
                            }
                            // The average is the sum of absolute sensitivities divided by the full
                            // table size, skipped entries included. Example: a table of 4 with
                            // values 0.2, -0.5, 0.1 and one null entry stores max 0.2, min -0.5
                            // and avg (0.2 + 0.5 + 0.1) / 4 = 0.2.
                            avg     += Math.abs( instance_sensitivity );
                        }
                    }
                    catch ( ExceptionGarveren eh ) {
                        instances--;
                    }
                }

                try {

                    // The network panel's node with the same name holds the displayed values. If
                    // the lookup or the setters throw, that node keeps the reset values from
                    // clearMinMaxSensitivityValues.
                    Node node = ( (NetworkPanel)projectFrame.getNetworkPanel() ).getNode( hypNode.getName() );
                    node.setMaxSensitivityValue( max );
                    node.setMinSensitivityValue( min );
                    node.setAvgSensitivityValue( avg/instancesOrig );
                }
                catch ( ExceptionGarveren eh1 ) {
                }

            }
        }

        if ( valueChangeListener != null ) {
                    valueChangeListener.stateChanged( new ChangeEvent( new Object() ) );
        }

    }

    /**
     * Same evaluation as computeMinMaxSensitivtyValues, repeated for every state k of node, with
     * the results merged into the values already stored on each network node. The node argument
     * only supplies the state count; the constants come from the last all-states
     * computeSensitivityData call, which must have covered the same hypothesis.
     */
    protected void computeMinMaxForAllStatesAndAllVariables( DiscreteChanceNode node  ) throws ExceptionGarveren {
        clearMinMaxSensitivityValues();
        if ( !sensitivityDataComputed ) {
            return;
        }

        if ( node == null ) {
            return;
        }

        int noStates    = node.getNumberOfStates();

        for ( int k = 0; k < noStates; k++ ) {
            for ( DiscreteChanceNode n : dcNodes ) {
                double max          = - Double.MAX_VALUE;
                double min          = Double.MAX_VALUE;
                double avg          = 0;

                int instances       = n.getTable().getSize();
                int instancesOrig   = instances;

                for ( int i = 0; i < instancesOrig; i++ ) {
                    double instance_sensitivity = Double.MAX_VALUE;
                    try {
                        instance_sensitivity = computeSensitivityValue( n.getSensitivityConstants( i , k ) , n.getTable().getDataItem( i ) );
                        if ( instance_sensitivity != Double.MAX_VALUE ) {
                            if ( instance_sensitivity > max ) {
                                max = instance_sensitivity;
                            }
                            if ( instance_sensitivity < min ) {
                                min = instance_sensitivity;
                            }
                        }
                        avg     += Math.abs( instance_sensitivity );
                    }
                    catch ( ExceptionGarveren eh ) {
                        instances--;
                    }
                }

                try {

                    Node myNode     = ( (NetworkPanel)projectFrame.getNetworkPanel() ).getNode( n.getName() );
                    double origMax  = myNode.getMaxSensitivityValue();
                    double origMin  = myNode.getMinSensitivityValue();
                    double origAvg  = myNode.getAvgSensitivityValue();

                    // Merging works because clearMinMaxSensitivityValues starts max at -MAX_VALUE
                    // and min at MAX_VALUE. Example: state 0 giving max 0.3 and state 1 giving max
                    // 0.5 leaves 0.5 stored.
                    if ( max > origMax ) {
                        myNode.setMaxSensitivityValue( max );
                    }
                    if ( min < origMin ) {
                        myNode.setMinSensitivityValue( min );
                    }

                    // An average still equal to the -MAX_VALUE reset marker means this is the
                    // first state processed for this node, so the sum is divided by the table
                    // size. Later states combine the stored average with the new sum as (origAvg +
                    // avg) / (instancesOrig + 1).
                    if ( origAvg != -Double.MAX_VALUE ) {
                        myNode.setAvgSensitivityValue( ( origAvg + avg )/ ( instancesOrig + 1 ) );
                    }
                    else {
                        myNode.setAvgSensitivityValue( avg / instancesOrig );
                    }
                }
                catch ( ExceptionGarveren eh1 ) {
                }

            }
        }

        if ( valueChangeListener != null ) {
                    valueChangeListener.stateChanged( new ChangeEvent( new Object() ) );
        }
    }

    /**
     * Resets every discrete chance node's stored values to the markers -MAX_VALUE (max), MAX_VALUE
     * (min) and -MAX_VALUE (avg), which mean "nothing computed". The all-states merge depends on
     * these exact markers.
     */
    protected void clearMinMaxSensitivityValues() {
        try  {

            for ( COM.garveren.HAPI.Node n : dcNodes) {
                if ( n != null ) {

                    Node myNode = ( (NetworkPanel)projectFrame.getNetworkPanel() ).getNode( n.getName() );
                    myNode.setMaxSensitivityValue( -Double.MAX_VALUE );
                    myNode.setMinSensitivityValue( Double.MAX_VALUE );
                    myNode.setAvgSensitivityValue( -Double.MAX_VALUE );
                }
            }
        }
        catch ( ExceptionGarveren eh ) {
        }

        // The listener fires even when the loop failed, so displays always redraw after a reset.
        if ( valueChangeListener != null ) {
            valueChangeListener.stateChanged( new ChangeEvent( new Object() ) );
        }

    }

    /**
     * Read-only table model over the domain's cases. Column 0 is the case index and there is one
     * column per non-utility node, in domain node order. The row count is fixed when the model is
     * built, so a new model is needed whenever the number of cases changes, which CaseFileListener
     * does after each load.
     */
    private class ViewCaseModel extends DefaultTableModel {

        Domain domain;
        COM.garveren.HAPI.Node[] nodes;
        int numRows;

        public ViewCaseModel( Domain d ) throws ExceptionGarveren {

            domain          = d;
            numRows         = domain.getNumberOfCases();

            NodeList nl = domain.getNodes();
            NodeList utilityNodes = new NodeList();

            // Utility nodes are collected first and removed in a second loop so the list is not
            // changed while it is being iterated.
            for ( COM.garveren.HAPI.Node n : nl ) {
                if ( n instanceof UtilityNode ) {
                    utilityNodes.add( n );
                }
            }
            for ( COM.garveren.HAPI.Node n : utilityNodes ) {
                nl.remove( n );
            }

            nodes   = nl.toArray( new COM.garveren.HAPI.Node[ 0 ] );
        }


        /**
         * Columns after 0 are shifted by one to index the nodes array. Interval nodes show their
         * case state as the range "low - high", taken from the state values of that state and the
         * next one. Other discrete nodes show the state label, continuous nodes show the case
         * value, and unset cases show the not-available text.
         */
        public Object getValueAt( int row , int column ) {
            if ( column == 0 ) {
                return row + "";
            }
            column--;
            try {
                if ( nodes[ column ] instanceof DiscreteChanceNode )  {
                    if ( ( (DiscreteChanceNode)nodes[ column ] ).caseIsSet( row ) ) {
                        if ( nodes[ column ] instanceof IntervalDCNode ) {
                            return ( GarverenGUIUtils.printInf( ( (IntervalDCNode)nodes[ column ] ).getStateValue( ( ( IntervalDCNode )nodes[ column ]).getCaseState( row ) ) ) + " - " + GarverenGUIUtils.printInf( ( (IntervalDCNode)nodes[ column ] ).getStateValue( ( ( IntervalDCNode )nodes[ column ]).getCaseState( row ) + 1 ) ) ) + "";
                        }
                        else {
                            return ( ( (DiscreteChanceNode)nodes[ column ]).getStateLabel( ( (DiscreteChanceNode)nodes[ column ] ).getCaseState( row ) ) );
                        }
                    }
                    else {
                        return GarverenGUIConstants.get( "str_NA" );
                    }
                }
                else {
                    if ( nodes[ column ] instanceof DiscreteDecisionNode ) {
                        if ( ( (DiscreteDecisionNode)nodes[ column ] ).caseIsSet( row ) ) {
                            if ( nodes[ column ] instanceof IntervalDDNode ) {
                                return ( GarverenGUIUtils.printInf( ( (IntervalDDNode)nodes[ column ] ).getStateValue( ( ( IntervalDDNode )nodes[ column ]).getCaseState( row ) ) ) + " - " + GarverenGUIUtils.printInf( ( (IntervalDDNode)nodes[ column ] ).getStateValue( ( ( IntervalDDNode )nodes[ column ]).getCaseState( row ) + 1 ) ) ) + "";
                            }
                            else {
                                return ( ( (DiscreteDecisionNode)nodes[ column ]).getStateLabel( ( (DiscreteDecisionNode)nodes[ column ] ).getCaseState( row ) ) );
                            }
                        }
                        else {
                            return GarverenGUIConstants.get( "str_NA" );
                        }
                    }
                    else {
                        if ( nodes[ column ] instanceof ContinuousChanceNode ) {
                            if ( ( (ContinuousChanceNode)nodes[ column ] ).caseIsSet( row ) ) {
                                return new Double( ( ( ContinuousChanceNode )nodes[ column ]).getCaseValue( row ) ).toString();
                            }
                            else {
                                return GarverenGUIConstants.get( "str_NA" );
                            }
                        }
                    }
                }
            } catch (Exception e) {
                return "-";
            }
            return "-";
        }

        /**
         * Column 0 gets the case-number heading. Other columns use getNodeName, falling back to
         * the error text if the lookup throws.
         */
        public String getColumnName( int column ) {
            if ( column == 0 ) {
                return GarverenGUIConstants.get( "AW_Accuracy_case_no" );
            }
            column--;
            String result       = GarverenGUIConstants.get("str_error_detected");
            try {
                result = getNodeName( nodes[ column ] );
            }
                catch ( Exception e ) {
                }
            return result;

        }

        public int getColumnCount() {
            return nodes.length + 1;
        }

        public int getRowCount() {
            return numRows;
        }

    }

    /**
     * Picks the display name from the domain attribute HR_Node_Label_Style. "1" gives the name
     * only, "2" gives "label (name)", and anything else, or no attribute, gives the label. An
     * empty label always falls back to the name. Example: name A1 and label Age give "A1", "Age
     * (A1)" or "Age".
     */
    private String getNodeName( COM.garveren.HAPI.Node node ) {

        try {

            String style      = domain.getAttribute( "HR_Node_Label_Style" );

            String id = node.getName();
            String labels = node.getLabel();

            if ( style != null ) {
                if ( style.equals( "1" ) ) {
                    return id;
                }
                else {
                    if ( style.equals( "2" ) ) {
                        return ( labels.equals( "" ) ? id : labels + " (" + id + ")" );
                    }
                }
            }
            return ( labels.equals( "" ) ? id : labels );
        }
        catch ( ExceptionGarveren eh ) {
            // On a domain error the message is shown and an empty string is returned as the column
            // heading.
            new GarverenGUIError( eh );
        }
        return "";
    }


    /**
     * Propagates all entered evidence in normal mode and refreshes the constraints panel. Errors
     * are shown in a dialog instead of being thrown, so callers go on as if propagation had
     * happened.
     */
    protected void propagate() {
        try {
            domain.propagate( Domain.H_EQUILIBRIUM_SUM , Domain.H_EVIDENCE_MODE_NORMAL );
            propagationUpdate();
        }
        catch ( ExceptionGarveren eh ) {
            new GarverenGUIError( eh.getMessage() );
        }
    }



    /**
     * Loads a file of cases chosen by the user. The file is tried first as a single case and, if
     * that parse fails, as a data file with many cases; the result is shown in the case table.
     */
    private class CaseFileListener implements ActionListener {

        public CaseFileListener() {
        }

        public void actionPerformed( ActionEvent e ) {

            GarverenFileLoader fileDialog  = new GarverenFileLoader( 9 ,
                                                               Garveren.mainFrame.getMostRecentDataFile() , 0 );
            fileDialog.setLocation( 100 , 100 );
            int returnValue             = fileDialog.showDialog( psw );

            if ( returnValue == JFileChooser.APPROVE_OPTION ) {

                File f              = fileDialog.getSelectedFile();
                // The chosen file becomes the main frame's most recent data file, so the next
                // chooser starts from it even if parsing then fails.
                Garveren.mainFrame.setMostRecentDataFile( f );
                try {

                    // clear runs before parsing, which removes the previous cases and evidence so
                    // parsed evidence or cases do not mix with older ones.
                    clear();
                    CaseOrDataParseListener listener    = new CaseOrDataParseListener();

                    // try the file as a single case first, then as a data file
                    boolean caseFileFilterFailed        = false;
                    try {
                        domain.parseCase( f.getPath() , listener );
                    }
                    catch ( ExceptionParse ep ) {
                        caseFileFilterFailed            = true;
                    }
                    // Only a failed single-case parse leads to the data-file parse. A file that
                    // parses as a case has its entered evidence turned into one stored case, and
                    // its name is added to the project's case names.
                    if ( caseFileFilterFailed ) {
                        domain.parseCases( f.getPath() , listener );
                    }
                    else {
                        GarverenGUIUtils.createCaseFromEnteredEvidence( domain );
                        projectFrame.addCaseName( f.getName() );
                    }

                    propagate();
                    projectFrame.repaint();

                    // The label, clear button and table are updated only when at least one case
                    // exists; a file with no cases leaves the reset view that clear set up.
                    if ( domain.getNumberOfCases() > 0 ) {

                        fileLabel.setText( GarverenGUIConstants.get( "AW_Data_file" ) +
                                                                  f.getName() );
                        numberOfCasesLabel.setText( GarverenGUIConstants.get( "AW_Data_number_of_cases" ) +
                                                                      domain.getNumberOfCases() );
                        clearButton.setEnabled( true );


                        // Cells cannot be edited; the table is only a way to pick a case to enter.
                        JTable table = new JTable( new ViewCaseModel( domain ) ) {
                            public boolean isCellEditable( int rowIndex , int columnIndex ) {
                                return false;
                            }
                        };
                        table.getTableHeader().setDefaultRenderer( new RaisedHeader() );

                        // Each load builds a new table and model. addTableToScrollPane replaces
                        // the previous table and its resize listener, and the selection listener
                        // is attached only to the new table.
                        addTableToScrollPane( table , viewCasePanel );
                        ListSelectionListener lsl = new FileCaseListener( table );

                        ListSelectionModel lsm          = table.getSelectionModel();
                        // Single selection ensures FileCaseListener enters exactly one case per
                        // choice.
                        table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
                        lsm.addListSelectionListener( lsl );

                    }

                }
                catch ( ExceptionInconsistencyOrUnderflow ei ) {
                    JOptionPane.showMessageDialog( psw , GarverenGUIConstants.get( "str_inconsistency_detected_impossible_cases" ) );
                    clear();
                }
                catch ( ExceptionParse ep ) {
                    clear();
                }
                catch ( ExceptionGarveren eh ) {
                    new GarverenGUIError( eh.getMessage() );
                }

            }
        }
    }

    /**
     * Receives parse errors from both attempts, the single-case parse and then the data-file
     * parse, and picks one message. The first error is only stored; a later error is compared with
     * it by line number to decide how to word the message. A higher line reports the new error as
     * a data-file error. A lower line reports the stored error as a case-file error. The same line
     * with the same text gives a neutral message, and the same line with different text gives the
     * case-or-data-file wording.
     */
    class CaseOrDataParseListener implements ParseListener {

        String errMsg   = "";
        int line        = 0;
        boolean errors  = false;

        public CaseOrDataParseListener() {
        }

        public void parseError( int lineNumber , String msg ) {
            if ( !errors ) {
                line        = lineNumber;
                errMsg      = msg;
                errors      = true;
            }
            else {
                if ( lineNumber > line ) {
                    new GarverenGUIError( GarverenGUIConstants.get( "str_error_in_data_file_line_ARG0_lb_ARG1" , new String[]{ lineNumber + "" , msg } ) );
                }
                else {
                    if ( lineNumber < line ) {
                        new GarverenGUIError( GarverenGUIConstants.get( "str_error_in_case_file_line_ARG0_lb_ARG1" ,
                                                 new String[]{ line + "" , errMsg } ) );
                    }
                    else {
                        if ( lineNumber == line ) {
                            if ( errMsg.equals( msg ) )  {
                                new GarverenGUIError( GarverenGUIConstants.get( "str_error_in_file_line_ARG0_lb_ARG1" ,
                                                                          new String[]{ lineNumber + "" , msg } ) );
                            }
                            else {
                                new GarverenGUIError( GarverenGUIConstants.get( "str_error_in_case_lb_or_lb_data_file_line_ARG0_lb_ARG1" ,
                                                                          new String[]{ line + "" , errMsg } ) );
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Computes a table size in which no header or cell is cut off, and sets each column's
     * preferred width on the way. Each column gets the larger of its header width and its widest
     * cell plus 15 pixels; example: header 60 and widest cell 40 give max(60, 55) = 60. Every row
     * of every column is rendered once, so the cost grows with rows times columns.
     */
    protected Dimension minimumSize( JTable table ) {
        TableModel model = table.getModel();

        Object o        = null;
        Object header   = null;
        int row         = 0;
        int col         = 0;
        int width       = 0;
        int tableWidth  = 0;

        TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();

        for ( int i = 0; i < table.getColumnCount(); i++ ) {
            TableColumn column = table.getColumnModel().getColumn( i );
            // The header renderer is called with a null table; RaisedHeader, which this dialog
            // installs, does not use the table argument.
            width = renderer.getTableCellRendererComponent( null , column.getHeaderValue() , false , false , 0 , 0 ).getPreferredSize().width;

            int w1 = 0;
            for ( int j = 0; j < table.getRowCount(); j++ ) {
                TableCellRenderer renderer1 = table.getDefaultRenderer(model.getColumnClass( i ) );
                Component c = renderer1.getTableCellRendererComponent( table, table.getValueAt( j , i ), false, false, j, i );
                w1 = Math.max( w1 , c.getPreferredSize().width + 15);
            }

            tableWidth  += Math.max( width , w1 );
            column.setPreferredWidth( Math.max( width , w1 ) );
        }

        return new Dimension( tableWidth, table.getPreferredSize().height );
    }

    /**
     * Keeps the case table's resize mode matched to the scroll pane's width. The table width is
     * captured when the table is added, and each resize either fixes column widths with horizontal
     * scrolling or stretches the columns to fill the pane.
     */
    class ScrollPanelListener implements ComponentListener {

        private JTable table;
        Dimension dim;

        public ScrollPanelListener( JTable t , Dimension d ) {
            table       = t;
            dim         = d;
        }

        public void componentHidden( ComponentEvent e ) {
        }

        public void componentMoved( ComponentEvent e ) {
        }

        public void componentResized( ComponentEvent e ) {
            Object o = e.getSource();
            if ( o instanceof JScrollPane ) {
                JScrollPane pane = ( JScrollPane )o;
                // When the table's natural width is wider than the pane, columns keep their
                // computed widths and the pane scrolls sideways. Otherwise all columns stretch so
                // no empty strip remains.
                if ( dim.width > pane.getSize().width ) {
                    table.setPreferredSize(  psw.minimumSize( table ) );
                    table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
                }
                else {
                    table.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
                }
            }

        }

        public void componentShown( ComponentEvent e ) {
        }

    }

    /**
     * Shows the table in the scroll pane with columns sized by minimumSize. It then replaces every
     * component listener on the pane with one ScrollPanelListener for this table, so listeners for
     * tables from earlier loads no longer act.
     */
    protected void addTableToScrollPane( JTable table , JScrollPane scrollPane ) {
        table.setPreferredSize( psw.minimumSize( table ) );
        Dimension dim       = table.getPreferredSize();

            // The same width rule as ScrollPanelListener, applied once before the pane's first
            // resize event.
            if ( table.getPreferredSize().width > scrollPane.getSize().width ) {
                table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
            }
            else {
                table.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
            }

        scrollPane.setViewportView( table );
        ComponentListener[] listeners = scrollPane.getComponentListeners();
        for ( ComponentListener l : listeners ) {
            scrollPane.removeComponentListener( l );
        }
        scrollPane.addComponentListener( new ScrollPanelListener( table , dim ) );
    }

    /**
     * Resets the dialog and domain to a no-cases state: the all-states flag, both panels, the file
     * labels and the table view. It then initializes the network, which sets the domain's case
     * count to zero and clears entered evidence.
     */
    private void clear() {
        sensitivityDataComputed          = false;
    pspPanel.clear();
        constraintsPanel.clear();
        fileLabel.setText( GarverenGUIConstants.get( "AW_Data_file" ) + "---" );

        numberOfCasesLabel.setText( GarverenGUIConstants.get( "AW_Data_number_of_cases" ) + "0" );

        viewCasePanel.setViewportView( null );

        initialize();                       // clear evidence
    }

    /**
     * Protected entry point so the panels can reset the network through the dialog.
     */
    protected void initialize() {
        initializeNetwork( guiFrame );                // clear evidence
    }


    /**
     * Enters the case for the chosen table row and propagates it. The view row is used directly as
     * the case index because the table has no sorter, so row i is case i, as column 0 shows.
     */
    private class FileCaseListener implements ListSelectionListener {

        JTable table;
        public FileCaseListener( JTable f ) {
            table       = f;
        }

        public void valueChanged( ListSelectionEvent e ) {
            ListSelectionModel lsm = ( ListSelectionModel )e.getSource();
            if ( ! lsm.isSelectionEmpty() ) {
               // Events sent while the selection is still adjusting are ignored, so each user
               // choice enters and propagates one case.
               if ( ! lsm.getValueIsAdjusting() ) {

                   try {
                       int i       = table.getSelectedRow();
                       domain.enterCase( i );
                       propagate();
                       projectFrame.repaint();
                       if ( newCaseInsertedListener != null ) {
                           newCaseInsertedListener.stateChanged( new ChangeEvent( new Object() ) );
                       }
                   }
                   catch ( ExceptionGarveren eh ) {
                        projectFrame.repaint();
                        if ( newCaseInsertedListener != null ) {
                           newCaseInsertedListener.stateChanged( new ChangeEvent( new Object() ) );
                        }
                        new GarverenGUIError( eh.getMessage() );
                   }
               }
            }
        }

    }

    /**
     * Header renderer that makes a new label on each call, padded with a space on each side and
     * with a raised border. Its tooltip shows the full heading, which helps when a column is
     * narrower than its name.
     */
    public class RaisedHeader implements TableCellRenderer {
        public Component getTableCellRendererComponent( JTable table , Object value,
                                                        boolean isSelected, boolean hasFocus,
                                                        int row, int column ) {
            JLabel label = new JLabel( " " + value.toString() + " " );
            label.setToolTipText( value.toString() );
            label.setHorizontalAlignment( SwingConstants.CENTER );
            label.setBorder( BorderFactory.createRaisedBevelBorder() );
            return label;
        }
    }



    /**
     * Initializes the belief bar panel of the project frame currently selected on the parent's
     * desktop and sets the domain's case count to zero. The selected desktop frame must be a
     * project frame, since the cast happens before the try block.
     */
    private void initializeNetwork( GarverenGUIFrame parent) {

        BeliefBarPanel bbp = (( GarverenProjectFrame )parent.desktop.getSelectedFrame() ).getBeliefBarPanel();

        try {
            domain.setNumberOfCases( 0 );
            bbp.initialize();
            Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel().repaint();
        }
        catch ( Exception ex ) {
            new GarverenGUIError( ex );
        }

        String t = GarverenGUIConstants.get( "MENU_NETWORK_Initialize_LONG_DESC" );
        // Shows the part of the long description after the last separator string. Example: with
        // separator ":" the text "A:B" gives "B". When there is no separator, lastIndexOf gives -1
        // and the whole text is shown.
        String shortDesc = t.substring( Math.max( -1, t.lastIndexOf( GarverenGUIConstants.get("DESC_SEP_CHAR") ) ) + 1);
        Garveren.mainFrame.getStatusBar().write( shortDesc );
    }


    /**
     * True only after the all-states computeSensitivityData succeeded and before clear or any
     * other compute call reset it.
     */
    protected boolean isSensitivityComputed() {
        return sensitivityDataComputed;
    }

    /** Add a ChangeListener to be fired when the sensitivity values are altered
     */
    public void addValueChangeListener( ChangeListener l ) {
        valueChangeListener = l;
    }
    /** Remove the ChangeListener registered using addValueChangeListener
     */
    public void removeValueChangeListener( ) {
        valueChangeListener = null;
        // Removing the listener also re-enables the sensitivity panel's network button, so the
        // network view can be opened again once nothing is listening for value changes.
        pspPanel.networkButton.setEnabled( true );
    }

    /** Add a ChangeListener to be fired when a case from the loaded file is entered
     */
    public void addNewCaseInsertedListener( ChangeListener l ) {
        newCaseInsertedListener = l;
    }
    /** Remove the ChangeListener registered using addNewCaseInsertedListener
     */
    public void removeNewCaseInsertedListener( ) {
        newCaseInsertedListener = null;
    }

    /**
     * The hypothesis comes from the sensitivity panel's current selection.
     */
    protected DiscreteChanceNode getSelectedHypothesisNode() {
        return pspPanel.getSelectedHypothesisNode();
    }

    /**
     * Called after every propagation this class makes, so the constraints panel always shows
     * beliefs that match the domain.
     */
    private void propagationUpdate() {
        constraintsPanel.propagationUpdate();
        validate();
    }

    /**
     * Listeners are removed first so the reset done by clearMinMaxSensitivityValues notifies
     * nobody during teardown. The saved evidence and cases are restored last.
     */
    private void cleanUp() {
        removeValueChangeListener();
        removeNewCaseInsertedListener();
        clearMinMaxSensitivityValues();
        restoreExistingCases( domain );
    }

    /**
     * Creates slot 0 before copying the domain's cases, so those cases sit at slots 1 and up. Any
     * failure is shown, and restoreExistingCases then works with whatever the bank holds.
     */
    private void storeExistingCases( Domain d ) {
        try {
            caseBank    = new CaseBank( d );
            caseBank.newCase();
            caseBank.copyCasesFromDomain();
            caseBank.enterCase( 0 );
        }
        catch ( Exception ex ) {
            new GarverenGUIError( ex );
        }
    }

    /**
     * Removes all evidence, enters slot 0 and propagates, so beliefs match the state from when the
     * dialog opened. It then drops the cases loaded in the dialog and copies the saved cases from
     * slot 1 onward back into the domain before repainting the network.
     */
    private void restoreExistingCases( Domain d ) {
        try {
            d.retractFindings();
            caseBank.enterCase( 0 );
            d.propagate( Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL );
            d.setNumberOfCases( 0 );
            caseBank.copyCasesToDomain( 1 , caseBank.getNumberOfCases()-1 );
            guiFrame.getSelectedProjectFrame().getNetworkPanel().repaint();
        }
        catch ( ExceptionGarveren exh ) {
            new GarverenGUIError( exh );
        }
    }

}
