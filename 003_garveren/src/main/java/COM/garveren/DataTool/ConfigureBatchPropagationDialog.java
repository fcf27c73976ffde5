/*
 * Builds the tabbed panel for configuring batch propagation over a data set. The Beliefs tab lists
 * monitored nodes. The Predict tab is enabled only for a compiled DBN domain for which
 * GarverenGUIUtils.canUseTriangulateDBN holds. The Classify/Learn tab marks data columns, and the
 * Misc. tab toggles the conflict and P(e) columns. The settings live in the data set's column
 * names: the constructor parses them once into DataPropagator.Buffers, the first three tabs draw
 * their starting lists from those buffers, and every button or check box edits the columns
 * directly. updateSummarizedList draws a list of NodeInformation rows and is reused by those tabs
 * and by the add listeners after each change.
 */
package COM.garveren.DataTool;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HGUI.GarverenGUIUtils;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * <p>Title: ConfigureBatchPropagationDialog</p>
 *
 * <p>Description: an extended GUI for configuring the batch propagation. User can select which classes he wants to display columns for
 * and user can select which nodes for which he wants expected values or beliefs in the dataset after batch propagation</p>
 */
public class ConfigureBatchPropagationDialog
extends JPanel {
    /**
     * Preferred size of the whole panel in pixels.
     */
    public static final int SELECT_NODES_DIALOG_WIDTH = 500;
    public static final int SELECT_NODES_DIALOG_HEIGTH = 400;

    /**
     * top_panel becomes the parent of the Beliefs and Classify/Learn dialogs. d is passed only to
     * the Predict tab.
     */
    public ConfigureBatchPropagationDialog( final JPanel top_panel, final Domain model_domain, final DataSet model_dataset, final DataSetSetable d ) throws ExceptionGarveren {
        super( new GridLayout( 1, 1 ) );
        final JPanel top = this;
        top.setPreferredSize( new Dimension( SELECT_NODES_DIALOG_WIDTH, SELECT_NODES_DIALOG_HEIGTH ) );

        final JTabbedPane tabs = new JTabbedPane();

        // Generate buffers and update them from the dataset.
        final DataPropagator.Buffers buffers = DataPropagator.parseColumnNames( model_dataset, model_domain );

        // The panel stays null unless all three conditions hold. JTabbedPane accepts a null tab
        // component, so the Predict tab still exists, empty and disabled.
        JComponent select_predict_panel = null;
        if ( model_domain.isCompiled() && GarverenGUIUtils.isDBNDomain( model_domain ) && GarverenGUIUtils.canUseTriangulateDBN( model_domain ) ) {
            select_predict_panel = generateSelectPredictPanel( model_dataset, model_domain, buffers, d );
        }

        tabs.add( "Beliefs", ConfigureBatchPropagationDialog.generateSelectBatchNodesPanel( top_panel, model_dataset, model_domain, buffers ) );
        tabs.add( "Predict", select_predict_panel );
        // The index 1 here, and the tooltip indices 0 to 3 below, rely on the order of the add
        // calls. Reordering the tabs means updating these indices too.
        tabs.setEnabledAt( 1, select_predict_panel != null );
        // Select Classes panel
        tabs.add( "Classify/Learn", generateSelectClassificationNodesPanel( top_panel, model_domain, model_dataset, buffers ) );
        tabs.add( "Misc.", generateSelectMiscPanel( model_dataset ) );

        tabs.setToolTipTextAt( 0, "Propagate Beliefs/Expected values for nodes in Model" );
        tabs.setToolTipTextAt( 1, "Auto Prediction or auto filtering in DBNs" );
        tabs.setToolTipTextAt( 2, "Mark Columns for classification in Leave-One-Out" );
        tabs.setToolTipTextAt( 3, "Propagate Conflict measure or Normalization Constant" );

        top.add( tabs );
    }

    /**
     * Offers every node in the domain, sorted by name, to the Monitor Node dialog. The starting
     * rows come from the batch nodes found in the buffers. The same list holder is handed to the
     * add listener so it can redraw the rows after a change.
     */
    private static JComponent generateSelectBatchNodesPanel( final JPanel top_panel, final DataSet model_dataset, final Domain model_domain,  final DataPropagator.Buffers buffers ) throws ExceptionGarveren {
        // This assertion is checked only when assertions are enabled.
        assert model_domain.isCompiled() : "domain must be compiled";

        JPanel res = new JPanel();
        res.setLayout( new BoxLayout( res, BoxLayout.Y_AXIS ) );
        final NodeList nl = model_domain.getNodes();
        final List<String> nodesUsed = new Vector<String>();
        for( Node node : nl ) {
            nodesUsed.add( node.getName() );
        }
        Collections.sort( nodesUsed );
        final JButton addButton = new JButton( "Monitor Node" );
        final List<NodeInformation> beliefInformations = BeliefInformation.getBeliefInformations( buffers );
        res.add( addButton );
        final JPanel listHolderPanel = new JPanel();
        // The list is filled before it is wrapped in the scroll pane.
        updateSummarizedList( beliefInformations, listHolderPanel, model_dataset );
        res.add( new JScrollPane(listHolderPanel) );
        res.revalidate();
        addButton.addActionListener( BeliefInformation.getAddListener
                ( nodesUsed, top_panel, model_dataset, model_domain, listHolderPanel) );
        return res;
    }

    /**
     * Offers the names chosen by NodePredictionInformation.getPredictionNodeNames and starts from
     * the prediction entries in the buffers. Here the add listener gets this tab panel as its
     * parent, together with d.
     */
    private static JComponent generateSelectPredictPanel( final DataSet model_dataset, final Domain model_domain, final DataPropagator.Buffers buffers, final DataSetSetable d ) throws ExceptionGarveren {
        assert model_domain.isCompiled() && GarverenGUIUtils.isDBNDomain( model_domain ) : "domain must be a compiled DBN model";

        JPanel res = new JPanel();
        res.setLayout( new BoxLayout( res, BoxLayout.Y_AXIS ) );
        final Vector<String> predictableNodeNames = NodePredictionInformation.getPredictionNodeNames( model_domain.getNodes() );
        final JButton addButton = new JButton( "Add Belief" );
        // Because this buffer is passed to updateSummarizedList, its type must be usable as a
        // List<NodeInformation>.
        final NodePredictionInformationBuffer PredictionInfor = buffers.getBatchNodePredictions();
        res.add( addButton );
        final JPanel selectedListPanel = new JPanel();
        updateSummarizedList( PredictionInfor, selectedListPanel, model_dataset );
        res.add( new JScrollPane(selectedListPanel) );
        res.revalidate();
        addButton.addActionListener( NodePredictionInformation.getAddListener
                ( predictableNodeNames, res, model_dataset, model_domain, d, selectedListPanel ) );
        return res;
    }

    /**
     * Builds the panel for marking columns for classification. Only nodes that are represented
     * in the data set can be chosen.
     */
    private JComponent generateSelectClassificationNodesPanel( final JPanel top_panel, final Domain model_domain, final DataSet model_dataset,  final DataPropagator.Buffers buffers ) throws ExceptionGarveren {
        assert model_domain.isCompiled() : "domain must be compiled";
        JPanel res = new JPanel();
        res.setLayout( new BoxLayout( res, BoxLayout.Y_AXIS ) );
        // Only nodes for which nodeIsInData finds a column are offered. The tests show that a
        // column named exactly C1 makes node C1 count.
        final List<String> predictableNodeNames = new Vector<String>();
        final NodeList nl = model_domain.getNodes();
        for( Node node : nl ) {
            if ( NodeClassificationInformation.nodeIsInData( node.getName(), model_dataset ) ) {
                predictableNodeNames.add( node.getName() );
            }
        }
        Collections.sort( predictableNodeNames );
        final JButton addButton = new JButton( "Classify Node" );
        // The starting rows are the classification entries parsed from the column names.
        final List<NodeInformation> classInfor = buffers.getClassificationNodes();
        res.add( addButton );
        final JPanel listPanelOnRight = new JPanel();
        updateSummarizedList( classInfor, listPanelOnRight, model_dataset );
        res.add( new JScrollPane(listPanelOnRight) );
        res.revalidate();
        addButton.addActionListener( NodeClassificationInformation.getAddListener
                ( predictableNodeNames, top_panel, model_dataset, model_domain, listPanelOnRight ) );
        return res;
    }

    /**
     * Adds three check boxes, each mirroring the presence of one named column. A box starts ticked
     * when getColumnByName returns an index of zero or more. Ticking a box creates the column, and
     * unticking it deletes the column at the looked-up index.
     */
    private static JComponent generateSelectMiscPanel( final DataSet model_dataset ) throws ExceptionGarveren {
        final JPanel panel = new JPanel();
        panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
        /* Conflict */
        final JCheckBox conflict = new JCheckBox( "Conflict" );
        // The initial state is set before the listener is attached, so it does not trigger
        // newColumn and add a second column.
        conflict.setSelected( DataMatrix.getColumnByName( model_dataset, "conf(e)" ) >= 0 );
        conflict.addItemListener(
                new ItemListener() {
                    @Override
                    public void itemStateChanged( final ItemEvent e ) {
                        try {
                            if ( e.getStateChange() == ItemEvent.SELECTED ) {
                                model_dataset.newColumn( "conf(e)" );
                            } else {
                                model_dataset.deleteColumn( DataMatrix.getColumnByName( model_dataset, "conf(e)" ) );
                            }
                        } catch ( final Exception ex ) {
                        }
                    }
                } );
        panel.add( conflict );
        /* P(e) */
        final JCheckBox prob_e = new JCheckBox( "P(e)" );
        prob_e.setSelected( DataMatrix.getColumnByName( model_dataset, "P(e)" ) >= 0 );
        prob_e.addItemListener(
                new ItemListener() {
                    @Override
                    public void itemStateChanged( final ItemEvent e ) {
                        try {
                            if ( e.getStateChange() == ItemEvent.SELECTED ) {
                                model_dataset.newColumn( "P(e)" );
                            } else {
                                model_dataset.deleteColumn( DataMatrix.getColumnByName( model_dataset, "P(e)" ) );
                            }
                        } catch ( final Exception ex ) {
                        }
                    }
                } );
        panel.add( prob_e );
        /* log(P(e)) */
        final JCheckBox log_prob_e = new JCheckBox( "log(P(e))" );
        log_prob_e.setSelected( DataMatrix.getColumnByName( model_dataset, "log(P(e))" ) >= 0 );
        log_prob_e.addItemListener(
                new ItemListener() {
                    @Override
                    public void itemStateChanged( final ItemEvent e ) {
                        try {
                            if ( e.getStateChange() == ItemEvent.SELECTED ) {
                                model_dataset.newColumn( "log(P(e))" );
                            } else {
                                model_dataset.deleteColumn( DataMatrix.getColumnByName( model_dataset, "log(P(e))" ) );
                            }
                        } catch ( final Exception ex ) {
                        }
                    }
                } );
        panel.add( log_prob_e );
        return new JScrollPane( panel );
    }

    /**
     * A panel for selecting individual states for discrete nodes, or mean and variance for
     * continuous chance nodes.
     */
    protected static class StateSelectionPanel
    extends JPanel  {

        /**
         * The entry whose states the check boxes edit. Every toggle writes to it immediately, with
         * no separate apply step.
         */
        private NodeInformation thePredictionInformation;
        /**
         * Any exception while building the boxes is logged, and the panel is left with whatever
         * boxes were already added.
         */
        public StateSelectionPanel(NodeInformation aPredictionInformation) {
            super();
            try {
                this.thePredictionInformation = aPredictionInformation;
                populatePanelWithStateSelections();

            }
            catch(Exception e) {
                d.log( e.getClass().toString() );
                d.log( e );
            }
        }

        /**
         * A discrete node gets one box per state index, 0 to n-1, each labelled through
         * DataMatrix.getStateNameForNode. A continuous chance node gets a mean box for index 0 and
         * a variance box for index 1. Other node kinds get no boxes. For example, with three
         * states and the set {2}, only the third box starts ticked, and unticking it calls
         * setStateSelected(2, false), leaving {}.
         */
        private void populatePanelWithStateSelections() throws ExceptionGarveren {
            /*
             To do't:
            - for each state in node, put a tick-box
            - initialize the ticked values from the current selection
             */
            Node theNode = this.thePredictionInformation.getNode();
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            if ( theNode instanceof DiscreteNode ) {
                DiscreteNode theDiscreteNode = (DiscreteNode)theNode;
                int numberOfStates = theDiscreteNode.getNumberOfStates();
                // A null set is replaced by an empty one, so stateIsSelected and setStateSelected
                // have a set to work on.
                if ( this.thePredictionInformation.getMonitoredStates() == null )
                    this.thePredictionInformation.initializeMonitoredStates();
                for (int state = 0; state < numberOfStates; state++) {
                    // A final copy of the loop index, so each listener captures its own state
                    // index.
                    final int the_state = state;
                    String stateName = DataMatrix.getStateNameForNode( theNode, the_state );
                    JCheckBox box_name = new JCheckBox( stateName );
                    boolean initial_status = this.thePredictionInformation.stateIsSelected( the_state );
                    // The box is ticked before its listener is added, so setting the initial value
                    // does not write back into the entry.
                    if ( initial_status )
                        box_name.setSelected( true );
                box_name.addItemListener(
                        new ItemListener() {
                            @Override
                            public void itemStateChanged( final ItemEvent e ) {
                                StateSelectionPanel.this.thePredictionInformation.setStateSelected( the_state, (e.getStateChange() == ItemEvent.SELECTED) );
                            }
                        } );
                add(box_name);
                }
            }
            else if ( theNode instanceof ContinuousChanceNode ) {
                JCheckBox box_name = new JCheckBox( "\u03bc" );
                if ( this.thePredictionInformation.getMonitoredStates() == null )
                    this.thePredictionInformation.initializeMonitoredStates();
                boolean initial_status = this.thePredictionInformation.stateIsSelected( 0 );
                box_name.setSelected( initial_status );
                box_name.addItemListener(
                        new ItemListener() {
                            @Override
                            public void itemStateChanged( final ItemEvent e ) {
                                StateSelectionPanel.this.thePredictionInformation.setStateSelected( 0, (e.getStateChange() == ItemEvent.SELECTED) );
                            }
                        } );
                add(box_name);
                JCheckBox box_name2 = new JCheckBox( "\u03C3\u00B2" );
                // No second null check is needed, because the set was initialised just above.
                boolean initial_status2 = this.thePredictionInformation.stateIsSelected( 1 );
                box_name2.setSelected( initial_status2 );
                box_name2.addItemListener(
                        new ItemListener() {
                            @Override
                            public void itemStateChanged( final ItemEvent e ) {
                                StateSelectionPanel.this.thePredictionInformation.setStateSelected( 1, (e.getStateChange() == ItemEvent.SELECTED) );
                            }
                        } );
                add(box_name2);
            }
            // The boxes are added after the layout is set, so the panel is laid out again and
            // repainted.
            this.revalidate();
            this.repaint();
        }
    }

    /**
     * Despite its name, the first parameter is the list of entries to show. The holder is cleared,
     * given a vertical BoxLayout, and then filled with one display panel per entry. Each panel
     * receives the holder, so its row can refresh the list. An empty list leaves only the trailing
     * filler panel.
     */
    protected static void updateSummarizedList( List<NodeInformation> model_dataset, JComponent listPanelOnRight, DataSet theDataset ) throws ExceptionGarveren {
        listPanelOnRight.removeAll();
        listPanelOnRight.setLayout(new BoxLayout(listPanelOnRight, BoxLayout.Y_AXIS));
        for( NodeInformation info : model_dataset ) {
            listPanelOnRight.add(
                    info.getDisplayPanel(theDataset, listPanelOnRight ));
        }
        // An empty trailing panel takes up the leftover height below the rows.
        listPanelOnRight.add( new JPanel() );
        listPanelOnRight.revalidate();
        listPanelOnRight.repaint();
    }
}
