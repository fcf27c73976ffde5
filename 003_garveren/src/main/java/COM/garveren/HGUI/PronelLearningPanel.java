/*
 * Shows the learned network structure in a PronelPanel as a wizard step and lets the user resolve
 * uncertain links by including or excluding them, by picking a minimal solution for an uncertain
 * link's ambiguous region, or by directing an undirected link. The constructor must build the
 * interior first, because that creates networkPanel, and only then register the two listeners on
 * it. When the panel reports a new link selection, ButtonUpdater enables the toolbar buttons that
 * fit the selected link. When the panel reports a finished action, ActionPerformed disables the
 * decision buttons again, refreshes undo and reports the model size. Keyboard shortcuts cover
 * zoom, grid and selection, and finish asks the domain to decide automatically.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.UncertainEdge;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PronelLearningPanel extends WizardPanel
{
    /**
     * Domain passed in by the wizard; the PronelPanel and the log action are both built from it,
     * so it must be set before createInterior runs.
     */
    Domain domain;
    /**
     * Created in createInterior, so it stays null until the constructor has called it.
     */
    PronelPanel networkPanel;

    /**
     * Toolbar buttons, all created in createInterior; their enabled state is then kept by
     * ButtonUpdater, ActionPerformed and the undo handler.
     */
    JButton printNet,
            importSettings,
            viewLog,
            directForward,
            directBackward,
            include,
            exclude,
            undo,
            zoomIn,
            zoomOut,
            zoomFit;
    JScrollPane networkScroller;
    /**
     * Enabled only while the single selected link is uncertain, which the minimal-solution dialog
     * relies on when it reads the first selected link.
     */
    JButton show_minimal;

    public PronelLearningPanel( Domain domain,
                                JButton[] buttons )
    {
        super( "Structure Uncertanties",
               buttons );

        setImage( Toolkit.getDefaultToolkit().createImage( ClassLoader.getSystemResource( "images/pronel_learning.jpg" ) ) );
        // Assigned before createInterior because the network panel and the log action read the
        // domain.
        this.domain = domain;
        // Building the interior creates networkPanel, so the listener registrations below must
        // come after this call.
        setInterior( createInterior() );
        networkPanel.addLinkSelectionChangeListener( new ButtonUpdater() );
        networkPanel.addActionPerformedListener( new ActionPerformed() );
        addComponents();
        // Puts the initial model size in the status bar before the user makes any decision.
        reportModelSize();
    }

    /**
     * Builds the panel containing the controls and the allocated panel space (where the network is displayed). To
     * be used as the method with the same signature from WizardPanel to place the components on this panel.
     */
    public Component createInterior()
    {
        JPanel mainPanel = new JPanel( new BorderLayout() );
        JPanel northPanel = new JPanel( new BorderLayout() );
        JToolBar toolbar = new JToolBar();
        // + prompt describing how to operate in this panel.
        JTextArea prompt = new JTextArea( "The structure could not be completely determined. You may help resolving " + "the structure uncertainties." );
        prompt.setEditable( false );
        prompt.setLineWrap( true );
        prompt.setWrapStyleWord( true );
        // Giving the read-only text area the panel's background makes it look like a label instead
        // of an input field.
        prompt.setBackground( getBackground() );
        // panel in which the pronel will be displayed
        networkPanel = new PronelPanel( domain );
        // Gives the network panel a back-reference to this wizard step.
        networkPanel.setLearningPanel( this );
        // include/exclude/minimize/direct/undo buttons and actions
        include = new JButton( new PronelDecisionAction( networkPanel,
                                                         UncertainEdge.H_EDGE_DECISION_INCLUDE,
                                                         new ImageIcon( ClassLoader.getSystemResource( "icons/includePronel.gif" ) ) ) );
        // Zero margins keep the icon-only buttons compact in the toolbar; the same is done for
        // every toolbar button below.
        include.setMargin( new Insets( 0,
                                       0,
                                       0,
                                       0 ) );
        include.setToolTipText( "Include link" );
        // + exclude
        exclude = new JButton( new PronelDecisionAction( networkPanel,
                                                         UncertainEdge.H_EDGE_DECISION_EXCLUDE,
                                                         new ImageIcon( ClassLoader.getSystemResource( "icons/excludePronel.gif" ) ) ) );
        exclude.setMargin( new Insets( 0,
                                       0,
                                       0,
                                       0 ) );
        exclude.setToolTipText( "Exclude link" );
        // + minimize
        show_minimal = new JButton( new ImageIcon( ClassLoader.getSystemResource( "icons/findMinimalSolution.png" ) ) );
        show_minimal.setMargin( new Insets( 0,
                                            0,
                                            0,
                                            0 ) );
        show_minimal.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // The dialog is parented to the top-level ancestor cast to Dialog, so this panel
                // has to be shown inside a dialog or the cast fails.
                ShowMinimalDialog dialog =
                    new ShowMinimalDialog( PronelLearningPanel.this,
                                           networkPanel,
                                           ( Dialog ) getTopLevelAncestor() );
                // Pack before centering so the dialog's final size is known; because the dialog is
                // modal, setVisible blocks until it is disposed.
                dialog.pack();
                GarverenGUIUtils.centerComponent( PronelLearningPanel.this,
                                               dialog );
                dialog.setVisible( true );
            }
        } );
        show_minimal.setToolTipText( "Identify minimal solution" );
        // + undo
        undo = new JButton( new ImageIcon( ClassLoader.getSystemResource( "icons/undo.gif" ) ) );
        undo.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                try
                {
                    // Undo goes in two stages: the domain's manual decisions are undone and the
                    // view rebuilt, then this panel's own undo queue is unwound and the view
                    // rebuilt again so it matches both.
                    networkPanel.getDomain().undoManualDecisions();
                    networkPanel.rebuildPronel();
                    // undo this panel's own changes after the manual
                    // decisions on the underlying domain have been undone
                    networkPanel.getUndoQueue().undo();
                    networkPanel.rebuildPronel();
                    reportModelSize();
                }
                catch( Exception exception )
                {
                    // On failure the error is shown and the view is rebuilt, so what is drawn
                    // follows whatever state the domain was left in.
                    new GarverenGUIError( exception.getMessage() );
                    networkPanel.rebuildPronel();
                }
                networkPanel.repaint();
                // The button stays enabled only while the queue still holds something to undo.
                undo.setEnabled( networkPanel.getUndoQueue().canUndo() );
            }
        } );
        undo.setMargin( new Insets( 0,
                                    0,
                                    0,
                                    0 ) );
        undo.setToolTipText( "Undo" );
        // + direct forward
        directForward = new JButton( new PronelDirectionAction( networkPanel,
                                                                0,
                                                                new ImageIcon( ClassLoader.getSystemResource( "icons/forwardPronel.gif" ) ) ) )
        {
            /*
                  For a selected undirected link the tooltip shows the
                  direction the link would get.
                */
            public String getToolTipText( MouseEvent e )
            {
                // The link is taken only when exactly one is selected; otherwise it is null, and
                // instanceof on null is false, so the fixed text is returned.
                Link selectedLink = networkPanel.selectedLinks.size() == 1 ?
                                    networkPanel.selectedLinks.getFirst() : null;
                if( selectedLink instanceof CertainUndirectedLink )
                    return new StringBuffer().append( selectedLink.parent ).append( "->" ).append( selectedLink.child ).toString();
                else
                    return "Direct forward";
            }

            public Point getToolTipLocation( java.awt.event.MouseEvent e )
            {
                Link selectedLink = networkPanel.selectedLinks.size() == 1 ?
                                    networkPanel.selectedLinks.getFirst() : null;
                if( !( selectedLink instanceof CertainUndirectedLink ) )
                    return super.getToolTipLocation( e );
                // A throwaway tooltip is filled with the real text only to measure its preferred
                // size for placement.
                JToolTip c = createToolTip();
                c.setTipText( getToolTipText( e ) );
                // x = (buttonWidth - tipWidth) / 2 centers the tip; for a 24 px button and a 60 px
                // tip x is -18, and the negative height puts the tip just above the button.
                return new Point( ( getWidth() - c.getPreferredSize().width ) / 2,
                                  // center the tooltip 
                                  -c.getPreferredSize().height ); // tooltip over the button
            }
        };
        // registers the button as having a tooltip so the overridden
        // tooltip text is shown
        directForward.setToolTipText( "This registers the button as having a tooltip" );
        directForward.setMargin( new Insets( 0,
                                             0,
                                             0,
                                             0 ) );
        // + direct backward
        directBackward = new JButton( new PronelDirectionAction( networkPanel,
                                                                 1,
                                                                 new ImageIcon( ClassLoader.getSystemResource( "icons/backwardPronel.gif" ) ) ) )
        {
            public String getToolTipText( MouseEvent e )
            {
                Link selectedLink = networkPanel.selectedLinks.size() == 1 ?
                                    networkPanel.selectedLinks.getFirst() : null;
                if( selectedLink instanceof CertainUndirectedLink )
                    return new StringBuffer().append( selectedLink.child ).append( "->" ).append( selectedLink.parent ).toString();
                else
                    return "Direct backward";
            }

            public Point getToolTipLocation( java.awt.event.MouseEvent e )
            {
                Link selectedLink = networkPanel.selectedLinks.size() == 1 ?
                                    networkPanel.selectedLinks.getFirst() : null;
                // With no single undirected link selected, the default placement is used, matching
                // the default tooltip text.
                if( !( selectedLink instanceof CertainUndirectedLink ) )
                    return super.getToolTipLocation( e );
                JToolTip c = createToolTip();
                c.setTipText( getToolTipText( e ) );
                return new Point( ( getWidth() - c.getPreferredSize().width ) / 2,
                                  // center the tooltip 
                                  -c.getPreferredSize().height ); // tooltip over the button
            }
        };
        // registers the button as having a tooltip so the overridden
        // tooltip text is shown
        directBackward.setToolTipText( "This registers the button as having a tooltip" );
        directBackward.setMargin( new Insets( 0,
                                              0,
                                              0,
                                              0 ) );

        // + print
        printNet = new JButton( new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction( networkPanel , "/icons/20px/", null) );
        printNet.setText( "" );
        printNet.setToolTipText( "Print network" );
        printNet.setMargin( new Insets( 0,
                                        0,
                                        0,
                                        0 ) );
        // + import settings
        importSettings = new JButton( new GarverenGUIEventHandler.MENU_NETWORK_Import_Model_InformationAction( networkPanel , "/icons/20px/", null) );
        importSettings.setText( "" );
        importSettings.setToolTipText( "Import model information" );
        importSettings.setMargin( new Insets( 0,
                                              0,
                                              0,
                                              0 ) );
        // + view log
        viewLog = new JButton( new GarverenGUIEventHandler.WIZARD_LogFileAction( getDomain() , "/icons/20px/", null) );
        viewLog.setText( "" );
        viewLog.setToolTipText( "Network information" );
        viewLog.setMargin( new Insets( 0,
                                       0,
                                       0,
                                       0 ) );
        // + zoom
        zoomIn = new JButton();
        // setAction copies the action's name onto the button, so the text is cleared afterwards to
        // leave only the icon.
        zoomIn.setAction( new ZoomIn( this,
                                      networkPanel ) );
        zoomIn.setText( "" );
        zoomIn.setToolTipText( "Zoom in by 10%" );
        zoomIn.setMargin( new Insets( 0,
                                      0,
                                      0,
                                      0 ) );
        zoomOut = new JButton();
        zoomOut.setAction( new ZoomOut( this,
                                        networkPanel ) );
        zoomOut.setText( "" );
        zoomOut.setToolTipText( "Zoom out by 10%" );
        zoomOut.setMargin( new Insets( 0,
                                       0,
                                       0,
                                       0 ) );
        zoomFit = new JButton();
        zoomFit.setAction( new ZoomFit( this,
                                        networkPanel ) );
        zoomFit.setText( "" );
        zoomFit.setToolTipText( "Zoom to fit" );
        zoomFit.setMargin( new Insets( 0,
                                       0,
                                       0,
                                       0 ) );
        // fill the toolbar
        toolbar.add( printNet );
        toolbar.add( importSettings );
        toolbar.add( viewLog );
        toolbar.addSeparator( new Dimension( 10,
                                             0 ) );
        toolbar.add( include );
        toolbar.add( exclude );
        toolbar.add( show_minimal );
        toolbar.add( directForward );
        toolbar.add( directBackward );
        toolbar.addSeparator( new Dimension( 10,
                                             0 ) );
        toolbar.add( undo );
        toolbar.addSeparator( new Dimension( 10,
                                             0 ) );
        toolbar.add( zoomIn );
        toolbar.add( zoomOut );
        toolbar.add( zoomFit );
        toolbar.setFloatable( false );
        // disable the buttons not yet appropriate for pronel
        include.setEnabled( false );
        exclude.setEnabled( false );
        show_minimal.setEnabled( false );
        directForward.setEnabled( false );
        directBackward.setEnabled( false );
        undo.setEnabled( false );

        networkScroller = new JScrollPane( networkPanel );

        // let the network panel adjust itself whenever the viewport is resized
        networkScroller.getViewport()
               .addComponentListener( new ComponentAdapter()
        {
            public void componentResized( ComponentEvent e )
            {
                networkPanel.repaint();
            }
        } );
        
        // Each scroll-arrow or wheel step moves 15 pixels instead of the default single pixel.
        networkScroller.getHorizontalScrollBar().setUnitIncrement( 15 );
        networkScroller.getVerticalScrollBar().setUnitIncrement( 15 );
        
        northPanel.add( prompt,
                        BorderLayout.CENTER );
        northPanel.add( toolbar,
                        BorderLayout.SOUTH );
        mainPanel.add( northPanel,
                       BorderLayout.NORTH );
        mainPanel.add( networkScroller,
                       BorderLayout.CENTER );
        return mainPanel;
    }

    public void finish() throws ExceptionGarveren
    {
        // Called when the wizard leaves this step; it lets the domain decide automatically, and
        // any failure propagates to the caller as ExceptionGarveren.
        domain.decideAutomatically();
    }

    public Domain getDomain()
    {
        return domain;
    }

    protected JScrollPane getNetworkScroller()
    {
        return networkScroller;
    }

    protected PronelPanel getNetworkPanel()
    {
        return networkPanel;
    }

    /**
     * Nothing to be reinitialized.
     */
    public void reinitialize()
    {
    }

    /**
     * Force reread of node positions.
     */
    public void rereadNodePositions() throws ExceptionGarveren
    {
        networkPanel.rereadNodePositions();
    }

    /**
     * Receives the panel's link-selection changes and enables only the buttons that fit the new
     * selection.
     */
    private class ButtonUpdater implements PronelPanel.LinkSelectionChangeListener
    {
        public void linkSelectionChanged( Link selected )
        {
            // Both flags are false for a null selection, so clearing the selection disables all
            // five buttons.
            boolean uncertainLink = selected instanceof UncertainLink;
            boolean undirectedLink = selected instanceof CertainUndirectedLink;
            exclude.setEnabled( uncertainLink );
            include.setEnabled( uncertainLink );
            show_minimal.setEnabled( uncertainLink );
            directForward.setEnabled( undirectedLink );
            directBackward.setEnabled( undirectedLink );
            // Direction icons are replaced only for an undirected link; otherwise the buttons keep
            // their last icons while disabled.
            if( undirectedLink )
                assignIconsToDirectButtons( selected );
        }
    };

    /**
     * Runs after the network panel completes an action: the decision and direction buttons are
     * disabled until a new link is selected, undo follows the queue, and the status shows the new
     * model size.
     */
    private class ActionPerformed implements PronelPanel.ActionPerformedListener
    {
        public void actionPerformed()
        {
            exclude.setEnabled( false );
            include.setEnabled( false );
            show_minimal.setEnabled( false );
            directForward.setEnabled( false );
            directBackward.setEnabled( false );
            undo.setEnabled( networkPanel.getUndoQueue().canUndo() );
            reportModelSize();
        }
    };

    /**
     * Asks PronelContainer for the pair of icons that match the selected link and puts them on the
     * forward and backward buttons.
     */
    private void assignIconsToDirectButtons( Link selected )
    {
        PronelContainer.DirectButtonImages images =
            PronelContainer.getDirectButtonImages( selected );
        directForward.setIcon( images.forwardImage );
        directBackward.setIcon( images.backwardImage );
    }

    protected void receiveKeyEvent( KeyEvent event )
    {
        int keyCode = event.getKeyCode();
        try
        {
            // Ctrl+Down zooms out by 0.9; zoom returns the new factor, or a value not above zero
            // when the result is out of range, so a factor of 0.9 shows as "90%".
            if( ( keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_NUMPAD2 ) && event.isControlDown() )
            {
                double newScaleFactor = networkPanel.zoom( 0.9 );
                if( newScaleFactor > 0.0 )
                    writeStatus( new StringBuffer().append( "Scale factor set to " ).append( ( int ) ( 100 * newScaleFactor ) ).append( "%" ).toString() );
                else
                    writeStatus( "Unable to scale network (1 <= scale factor <= 10000)" );
            }
            // Ctrl+Up uses the inverse, 1/0.9, so one step in undoes one step out; a factor of
            // 1.111 shows as "111%" because the int cast truncates.
            if( ( keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_NUMPAD8 ) && event.isControlDown() )
            {
                double newScaleFactor = networkPanel.zoom( 1.0 / 0.9 );
                if( newScaleFactor > 0.0 )
                    writeStatus( new StringBuffer().append( "Scale factor set to " ).append( ( int ) ( 100 * newScaleFactor ) ).append( "%" ).toString() );
                else
                    writeStatus( "Unable to scale network (1 <= scale factor <= 10000)" );
            }
            // The switch runs for every key, after the zoom checks above; the arrow keys have no
            // case here, so they fall through it without effect.
            switch( keyCode )
            {
                case KeyEvent.VK_HOME: // reset scale factor
                    // factor stays 0.0 when Home is pressed without Ctrl or Shift, so nothing is
                    // set or reported; with both held, the Shift fit factor wins because it is
                    // applied last.
                    double factor = 0.0;
                    if( event.isControlDown() )
                        networkPanel.setScaleFactor( factor = 1.0 );
                    if( event.isShiftDown() )
                        networkPanel.setScaleFactor( factor = ZoomingPane.computeFitFactor( networkPanel ) );
                    if( factor > 0.0 )
                        writeStatus( new StringBuffer().append( "Scale factor set to " ).append( ( int ) Math.rint( 100 * factor ) ).append( "%" ).toString() );
                    break;

                case KeyEvent.VK_END:
                    if( event.isShiftDown() )
                    {
                        // computeSelectedFitZoom gives a percentage, which is divided by 100 into
                        // a scale factor; for example 150 becomes 1.5.
                        double newFactor =
                            ZoomingPane.computeSelectedFitZoom( networkPanel )
                            / 100.0;
                        networkPanel.setScaleFactor( newFactor );
                        networkPanel.scrollToSelected();
                        writeStatus( "Zoomed to selected nodes" );
                    }
                    break;

                case KeyEvent.VK_COMMA:
                    if( event.isControlDown() )
                    {
                        // Ctrl toggles the snap setting; the Shift branch below is checked
                        // separately, so Ctrl+Shift does both.
                        networkPanel.snapToGrid( !networkPanel.snapToGrid() );
                        writeStatus( new StringBuffer().append( "Snap to grid " ).append( networkPanel.snapToGrid() ? "on" : "off" ).toString() );
                    }
                    // for selected nodes, snap to grid
                    if( event.isShiftDown() )
                    {
                        if( networkPanel.snapSelectedNodesToGrid() )
                            writeStatus( "Selected nodes snapped to grid" );
                    }
                    break;

                case KeyEvent.VK_PERIOD:
                    if( event.isControlDown() )
                    {
                        networkPanel.showGrid( !networkPanel.showGrid() );
                        writeStatus( new StringBuffer().append( "Grid " ).append( networkPanel.showGrid() ? "on" : "off" ).toString() );
                    }
                    break;

                    // select all nodes
                case KeyEvent.VK_A:
                    // No modifier is checked, so plain A also selects every node; the status uses
                    // singular wording when only one node is selected.
                    networkPanel.selectAllNodes();
                    if( networkPanel.selectedNodes.size() == 1 )
                        writeStatus( "Node selected" );
                    else
                        writeStatus( new StringBuffer().append( "All " ).append( networkPanel.selectedNodes.size() ).append( " nodes selected" ).toString() );
                    break;
            }
        }
        catch( Exception exception )
        {
            // Any failure from a zoom, grid or selection call is shown as an error instead of
            // escaping the key handler.
            new GarverenGUIError( exception );
        }
    }

    /* report model size to status bar */
    private void reportModelSize()
    {
        // The status line shows the network panel's current model size, for example "Model size:
        // 42".
        writeStatus( new StringBuffer().append( "Model size: " ).append( networkPanel.getModelSize() ).toString() );
    }

    /**
     * Modal dialog listing the minimal solutions of the first selected link's ambiguous region:
     * the left list names each solution, the right list shows the links of the chosen one, and
     * Select includes every link in it.
     */
    static class ShowMinimalDialog extends JDialog
    {
        Vector groupData;
        PronelPanel panel;
        JList groups;
        JList links;
        JButton select;
        
        private final PronelLearningPanel learningPanel;

        public ShowMinimalDialog( PronelLearningPanel learningPanel, PronelPanel panel, 
                                  Dialog parent )
        {
            super( parent, "Minimal solutions", true );
            this.learningPanel = learningPanel;
            this.panel = panel;
            // groupData must exist before createContent because the groups list is constructed on
            // it; it is filled only afterwards.
            this.groupData = new Vector();
            setContentPane( createContent() );
            try
            {
                // The first selected link is cast to UncertainLink; if the cast or the region
                // query fails, the error is shown and the dialog opens with whatever was added
                // before the failure.
                java.util.List minimalSolution =
                    ( ( UncertainLink ) panel.selectedLinks.get( 0 ) )
                    .getAmbiguousRegion().getAPIRegion()
                    .getMinimalSolutions();

                // Each solution's id is the list size before it is added, so solutions are
                // numbered from 0 in region order.
                for( ListIterator i = minimalSolution.listIterator();
                        i.hasNext(); )
                    groupData.add(
                        new MinimalSolution( ( java.util.List ) i.next(),
                                             groupData.size() ) );
            }
            catch( Exception exception )
            {
                new GarverenGUIError( exception );
            }
        }

        private JPanel createContent()
        {
            JPanel result = new JPanel( new BorderLayout() );
            JPanel lists = new JPanel( new GridLayout( 1,
                                                       2 ) );

            groups = new JList( groupData );
            lists.add( new JScrollPane( groups ) );
            groups.addListSelectionListener( new ListSelectionListener()
            {
                public void valueChanged( ListSelectionEvent e )
                {
                    // getSelectedValue returns null when the group selection is cleared, which is
                    // why the link list then gets an empty array.
                    MinimalSolution solution =
                        ( MinimalSolution ) groups.getSelectedValue();
                    // an empty list when the group selection is cleared
                    links.setListData(
                        solution == null ? new Object[0] : solution.getNames() );
                    // Select is enabled only while a link name is selected in the right list.
                    select.setEnabled( links.getSelectedIndex() >= 0 );
                }
            } );

            links = new JList();
            links.addListSelectionListener( new ListSelectionListener()
            {
                public void valueChanged( ListSelectionEvent e )
                {
                    // The right list has entries only while a group is selected, so enabling
                    // Select here also ensures a group is selected when it is pressed.
                    select.setEnabled( links.getSelectedIndex() >= 0 );
                }
            } );
            lists.add( new JScrollPane( links ) );

            result.add( lists );

            select = new JButton( "Select" );
            select.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    try
                    {
                        ( ( MinimalSolution )
                                    groups.getSelectedValue() ).select();
                        // The dialog is closed first, then the network view is rebuilt, repainted
                        // and told to update its completeness from the new decisions.
                        dispose();
                        panel.rebuildPronel();
                        panel.repaint();
                        panel.updateComplete();
                    }
                    catch( Exception exception )
                    {
                        new GarverenGUIError( exception );
                    }
                }
            } );

            // Starts disabled because nothing is selected when the dialog opens.
            select.setEnabled( false );

            JButton cancel = new JButton( "Cancel" );
            cancel.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    dispose();
                }
            } );

            JPanel buttons = new JPanel( new FlowLayout() );
            buttons.add( cancel );
            buttons.add( select );
            result.add( buttons,
                        BorderLayout.SOUTH );
            return result;
        }

        /**
         * One minimal solution: its edges, a display name for each edge, and its index in the
         * dialog's list.
         */
        class MinimalSolution
        {
            Object[] links;
            String[] names;
            int id;

            public MinimalSolution( java.util.List links, int id )
            {
                this.id = id;
                // toArray takes the edges into an array, so names and select work by index over
                // the same order.
                this.links = links.toArray();
                names = new String[this.links.length];
                for( int i = 0; i < names.length; i++ )
                    try
                    {
                        // Each name is "first node title - second node title"; if either title
                        // cannot be read, only that entry becomes an error marker and the others
                        // are still built.
                        names[i] = new StringBuffer().append( GarverenGUIUtils.getNodeTitle( ( ( UncertainEdge )
                                                                       this.links[i] ).getFirstNode() ) ).append( " - " ).append( GarverenGUIUtils.getNodeTitle( ( ( UncertainEdge )
                                                                                                      this.links[i] ).getSecondNode() ) ).toString();
                    }
                    catch( Exception exception )
                    {
                        names[i] = " - ERROR -";
                    }
            }

            public String toString()
            {
                // The groups list draws entries through toString, so the third solution appears as
                // "Solution 2".
                return new StringBuffer().append( "Solution " ).append( this.id ).toString();
            }

            public Object[] getNames()
            {
                return names;
            }

            public void select() throws ExceptionGarveren
            {
                // Every edge of the solution is set to include in order; if one decision throws,
                // the loop stops and the decisions already made stay in effect.
                for( int i = 0; i < links.length; i++ )
                {
                    ( ( UncertainEdge )
                      links[i] ).manualDecision(
                                             UncertainEdge.H_EDGE_DECISION_INCLUDE );
                }
            }
        }

    }
}
