/*
 * Records which nodes in a model, and which of their states, should have beliefs or expected
 * values written into the data set during batch propagation. It also supplies the Swing pieces
 * that add and remove these entries. getBeliefInformations builds one entry per distinct node name
 * from buffers parsed out of the data set's column names, so the data set is the shared state
 * rather than any list held in memory. AddBeliefListener shows a modal dialog, marks the chosen
 * states in the data set through DataMatrix, and then rebuilds the shared list panel from a fresh
 * parse. Each row from getDisplayPanel wires its Delete button to DeleteNodeInformationListener.
 */
package COM.garveren.DataTool;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;

/**
 * <p>Title: BeliefInformation relates to NodeInformation and DataPropagator</p>
 *
 * <p>Description: We monitor the beliefs or expected values of nodes in our model. We can employ this on
 * propagation. The monitored states are stored per node.</p>
 */
class BeliefInformation implements NodeInformation {

    private Node node;
    /**
     * Indices of the monitored states. For a continuous chance node, StateSelectionPanel uses
     * index 0 for the mean box and index 1 for the variance box.
     */
    private Set<Integer> states;

    /**
     * A null array gives an empty set. Because a set is used, duplicate indices collapse, so {2,
     * 0, 2} becomes {0, 2}.
     */
    public BeliefInformation(Node node, int[] states) {
        this.node = node;
        this.states = new HashSet<Integer>();
        if ( states != null) {
            for (int i = 0; i < states.length; i++) {
                this.states.add( new Integer(states[i]));
            }
        }
    }
    @Override
    public Node getNode() {
        return this.node;
    }
    @Override
    public void setNode(Node node) {
        this.node = node;
    }
    @Override
    public void initializeMonitoredStates() {
        // Replaces the selection with a new empty set and drops the old one. StateSelectionPanel
        // calls this only when getMonitoredStates returns null, so that stateIsSelected has a set
        // to query.
        this.states = new HashSet<Integer>();
    }
    @Override
    public Set<Integer> getMonitoredStates() {
        // Returns the set object this entry holds, so changes made through it change this entry.
        return this.states;
    }
    @Override
    public void setMonitoredStates(Set<Integer> states) {
        // Keeps the given reference and accepts null. deleteFrom and StateSelectionPanel test for
        // null; stateIsSelected and setStateSelected expect a non-null set.
        this.states = states;
    }
    @Override
    public boolean stateIsSelected(int state) {
        return this.states.contains( new Integer(state));
    }
    @Override
    public void setStateSelected(int state, boolean isSelected) {
        // Adding a state that is already present, or removing one that is absent, leaves the set
        // unchanged.
        if ( isSelected) {
            this.states.add( new Integer(state));
        }
        else {
            this.states.remove( new Integer(state));
        }
    }
    @Override
    public String resolveNodeNameFrom(JComboBox input) {
        // The cast expects the combo box to hold String items.
        return (String) input.getSelectedItem();
    }
    @Override
    public void deleteFrom(DataSet model_dataset) throws ExceptionGarveren {
        // Discrete and continuous chance nodes are unmarked one state index at a time, and an
        // empty or null set unmarks nothing. Any other kind of node goes through the DataMatrix
        // overload that takes no state index.
        if ( this.getNode() instanceof DiscreteNode || this.getNode() instanceof ContinuousChanceNode) {
            if ( this.getMonitoredStates() != null) {
                for ( Integer state : this.getMonitoredStates()) {
                    DataMatrix.setBatchNodeSelected( this.getNode(), state.intValue(), false, model_dataset);
                }
            }
        }
        else {
            DataMatrix.setBatchNodeSelected(this.getNode(), false, model_dataset);
        }
    }

    /**
     * Turns the parsed batch nodes into entries and removes duplicates by node name. For batch
     * nodes A, B, A the result is two entries, and the second A is skipped, so only the states
     * found for the first A are kept. If no states are found for a node, the constructor is passed
     * null and the entry starts with an empty set.
     */
    public static List<NodeInformation> getBeliefInformations(DataPropagator.Buffers buffers) throws ExceptionGarveren {
        List<NodeInformation> res = new ArrayList<NodeInformation>();
        for( Node node : buffers.getBatchNodes() ) {
            // is node already in the list
            NodeInformation foundNode = null;
            for( NodeInformation info : res ) {
                // Compares names, not node objects, so two distinct Node objects with the same
                // name count as one entry.
                if( info.getNode().getName().equals( node.getName() )) {
                    foundNode = info;
                }
            }
            if ( foundNode == null ) {
                int [] states = buffers.getBatchNodeStates().get(node);
                res.add( new BeliefInformation(node, states) );
            }
        }
        return res;
    }

    @Override
    public JComponent getDisplayPanel(DataSet model_dataset,
            final JComponent listOfNPIs) throws ExceptionGarveren {
        // Keeps a final alias of this entry so it can be handed to the delete listener.
        final BeliefInformation res = this;
        final JPanel panel = new JPanel(new BorderLayout());
        // Setting the minimum and maximum to the same 480x40 keeps each row a fixed height inside
        // the vertical BoxLayout of the list holder.
        panel.setMaximumSize(new Dimension( 480, 40 ));
        panel.setMinimumSize(new Dimension( 480, 40 ));
        panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        final String nodeName = this.node.getName();
        panel.add( new JLabel( nodeName ), BorderLayout.WEST );
        JButton deleteButton = new JButton( "Delete" );
        // The listener receives the data set, this entry, the list holder and this row panel.
        deleteButton.addActionListener(new DeleteNodeInformationListener
                (model_dataset, res, listOfNPIs, panel ));
        panel.add( deleteButton, BorderLayout.EAST);
        return panel;
    }
    /**
     * Exposes the private add listener, so callers can wire the Monitor Node button without seeing
     * its type.
     */
    public static ActionListener getAddListener( List<String> nodes, JPanel parentpanel,
            DataSet theDataSet, Domain theDomain, JComponent listOfNPIs  ) {
        return new AddBeliefListener( nodes, parentpanel, theDataSet,
                theDomain, listOfNPIs );
    }
    /**
     * Handles the Monitor Node button. It holds the node names to offer, the parent for the
     * dialog, and the list holder to refresh after a node is added.
     */
    private static class AddBeliefListener implements ActionListener {

        List<String> nodes;
        JPanel parentPanel;
        DataSet dataset;
        Domain domain;
        JComponent listOfNPIs;
        public AddBeliefListener( List<String> nodes, JPanel parentpanel,
                DataSet theDataSet, Domain theDomain, JComponent listOfNPIs) {
            super();
            this.nodes = nodes;
            this.parentPanel = parentpanel;
            this.domain = theDomain;
            this.dataset = theDataSet;
            this.listOfNPIs = listOfNPIs;
        }
        @Override
        public void actionPerformed( ActionEvent ev) {
            // These assertions run only when the JVM enables assertions.
            assert this.nodes != null : "nodes";
            assert this.domain != null : "theDomain";
            assert this.dataset != null : "theDataSet";
            assert this.parentPanel != null : "parentpanel";
            BeliefInformation nodePredictionInformation = null;
            BeliefInformationDialog dial;
            try {
                // The dialog's constructor blocks until the user closes the confirm dialog. It
                // yields null unless the user pressed OK.
                dial = new BeliefInformationDialog( this.nodes, this.domain, this.parentPanel );
                assert dial != null : "dial";
                nodePredictionInformation = dial.getNodePredictionInformation();
                if ( nodePredictionInformation != null ) {
                    if ( nodePredictionInformation.getNode() instanceof DiscreteNode ||
                            nodePredictionInformation.getNode() instanceof ContinuousChanceNode) {
                        // Mirrors deleteFrom: it marks state by state for discrete and continuous
                        // chance nodes, and marks the node as a whole otherwise.
                        if ( nodePredictionInformation.getMonitoredStates() != null) {
                            for ( Integer state : nodePredictionInformation.getMonitoredStates()) {
                                DataMatrix.setBatchNodeSelected( nodePredictionInformation.
                                        getNode(), state.intValue(), true, this.dataset);
                            }
                        }
                    }
                    else {
                        DataMatrix.setBatchNodeSelected(nodePredictionInformation.getNode(), true, this.dataset);
                    }
                    // The list is rebuilt from a new parse of the column names, so it shows what
                    // DataMatrix actually wrote into the data set.
                    this.listOfNPIs.removeAll();
                    ConfigureBatchPropagationDialog.updateSummarizedList(BeliefInformation.getBeliefInformations(
                            DataPropagator.parseColumnNames(this.dataset, this.domain)), this.listOfNPIs, this.dataset);
                }
            } catch (Exception e1) {
                d.log( "System failed when trying to add a new Prediction!");
                d.log( "exception class: " + e1.getClass() );
                d.log( e1 );
            }
        }

    }

    /**
     * Builds the selection form and shows it inside its own constructor. Afterwards
     * predictionInformation holds the chosen entry, or null when the dialog was not confirmed.
     */
    private static class BeliefInformationDialog
    extends JPanel {
        private BeliefInformation predictionInformation;

        public BeliefInformationDialog( List<String> nodesUsed, Domain theDomain, JPanel parentPanel )
        throws ExceptionGarveren {
            super( new BorderLayout() );

            Vector<String> nodeChoices = new Vector<String>();
            for( String nodename : nodesUsed ) {
                nodeChoices.add( nodename );
            }

            JPanel oiPanel = new JPanel(new GridLayout(0,2));
            JLabel oi1 = new JLabel("Select Node:");
            oiPanel.add( oi1 );
            JComboBox<String> nodeCombo = new JComboBox<String>( nodeChoices );
            oiPanel.add( nodeCombo );
            add( oiPanel, BorderLayout.CENTER );

            // The entry starts on the combo box's initial selection, which is the first name in
            // nodesUsed.
            String nodeName = (String)nodeCombo.getSelectedItem();
            // Passing null states gives an empty set, so every state check box starts unticked.
            BeliefInformation information = new BeliefInformation( theDomain.getNodeByName( nodeName ), null );

            ConfigureBatchPropagationDialog.StateSelectionPanel stateSelecter =
                new ConfigureBatchPropagationDialog.StateSelectionPanel( information );
            JPanel stateHolderPanel = new JPanel();
            stateHolderPanel.setLayout(new BoxLayout(stateHolderPanel, BoxLayout.Y_AXIS));
            JScrollPane stateSelecter2 = new JScrollPane( stateHolderPanel );
            stateSelecter2.setPreferredSize(new Dimension(150,150));
            // The combo listener receives the same entry, combo box, holder panel and selector
            // that this dialog uses.
            nodeCombo.addActionListener(
                    new NodePredictionInformation.AddPredictionNodeSelectedListener
                    ( information, theDomain, nodeCombo, stateHolderPanel, stateSelecter ));
            add( stateSelecter2, BorderLayout.SOUTH );
            stateHolderPanel.add( stateSelecter );
            stateSelecter2.revalidate();
            // showConfirmDialog blocks until the dialog closes. Only OK returns OK_OPTION; Cancel
            // and closing the window both leave the result null.
            int theUserWantsToContinue =
                JOptionPane.showConfirmDialog( parentPanel,
                        this,
                        "Monitor Node",
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null);
            if ( theUserWantsToContinue == JOptionPane.OK_OPTION) {
                // The check boxes in stateSelecter write directly into information, so by this
                // point it already holds the ticked states.
                this.predictionInformation = information;
            }
        }
        public BeliefInformation getNodePredictionInformation() {
            return this.predictionInformation;
        }

    }

}
