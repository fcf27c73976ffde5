/*
 * Builds a modal dialog of statistics for the network in the main frame's selected network frame.
 * One pass over the node list counts function nodes, edges, roots and leaves, and sums table sizes
 * for nodes with no instance. The same pass gathers state and parent counts for discrete nodes
 * only. These values, together with node-type counts taken from NetworkModel, become 18 labels in
 * a grid above an OK button. Any exception while building is reported in an error dialog rather
 * than thrown.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class StatisticsPane extends JDialog {
 
    /**
     * Alias for this dialog, used inside the anonymous OK listener.
     */
    private StatisticsPane self = this;
    private NetworkModel home;
    private GarverenNetworkFrame project;
    /**
     * Two decimal places with US symbols, so the separator is always a dot: 2.5 is shown as "2.50"
     * and 0 as "0.00".
     */
    private static final DecimalFormat df = new DecimalFormat("#0.00",new DecimalFormatSymbols(Locale.US));
    
    public StatisticsPane(GarverenNetworkFrame project) {
        super(Garveren.mainFrame, GarverenGUIConstants.get("STATISTICS_PANE_TITLE"), true);

        this.project = project;
        // The network comes from Garveren.mainFrame's selected frame, not from the project
        // argument. project is used only to clear its status bar on OK.
        home = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().getHome();
        try {
            TitledPanel tp2 = new TitledPanel(GarverenGUIConstants.get("STATISTICS"));

            // Nineteen rows are reserved but 18 labels are added, so the last grid cell stays
            // empty.
            JPanel p2 = new JPanel(new GridLayout(19, 1, 5, 5));

            int numberOfFuncNodes = 0;
            int numberOfEdges = 0;
            int sizeOfTables = 0;
            int sizeOfContTables = 0;
            int sizeOfContCGTables = 0;
            int numberOfRootNodes = 0;
            int numberOfLeafNodes = 0;
            int sumNumberOfStates = 0;
            // MAX_VALUE marks "no value yet", so the first discrete node with states sets the
            // minimum. If none exists, it is shown as "0" further down.
            int minNumberOfStates = Integer.MAX_VALUE;
            int maxNumberOfStates = 0;
            double avgNumberOfStates = 0.0;
            int sumNumberOfParents = 0;
            int minNumberOfParents = Integer.MAX_VALUE;
            int maxNumberOfParents = 0;
            double avgNumberOfParents = 0.0;         

            NodeList nodes = home.getNodes();
            for (int i = 0; i < nodes.size(); i++) {
                COM.garveren.HAPI.Node rhsNode = home.getNodes().get(i);
                if (rhsNode.getCategory() == NetworkModel.H_CATEGORY_FUNCTION) {
                    numberOfFuncNodes++;
                }
                // Edges are counted from the parent side by summing child counts. For A with
                // children B and C, A contributes 2, and B and C contribute nothing unless they
                // have children.
                if (rhsNode.getChildren().size() > 0) {
                    numberOfEdges = numberOfEdges + rhsNode.getChildren().size();
                }
                
                // Table sizes are summed only for nodes whose getInstance() is null. Each size is
                // cast to int as it is added.
                if (rhsNode.getInstance() == null) {
                    // Discrete tables add to sizeOfTables. Continuous nodes add to both the plain
                    // and the CG size totals.
                    if (rhsNode.getKind()==NetworkModel.H_KIND_DISCRETE) { 
                    sizeOfTables = (int) (sizeOfTables + rhsNode.getTable().getSize());
                    } else if (rhsNode.getKind()==NetworkModel.H_KIND_CONTINUOUS) {
                    sizeOfContTables = (int) (sizeOfContTables + rhsNode.getTable().getSize());
                    sizeOfContCGTables = (int) (sizeOfContCGTables + rhsNode.getTable().getCGSize());
                    }
                }
                
                if (rhsNode.getParents().size() == 0) {
                    numberOfRootNodes++;
                }
                if (rhsNode.getChildren().size() == 0) {
                    numberOfLeafNodes++;
                }
                if (rhsNode.getKind()==NetworkModel.H_KIND_DISCRETE) {
                    // The cast is guarded by the kind check above, so only discrete nodes reach
                    // DiscreteNode.
                    COM.garveren.HAPI.DiscreteNode rhsNode2 = (COM.garveren.HAPI.DiscreteNode)rhsNode;
                    int rhsNumberOfStates = rhsNode2.getNumberOfStates();
                    int rhsNumberOfParents = rhsNode2.getParents().size();
                    
                    // Nodes reporting zero states are left out of the state sum, minimum and
                    // maximum. Parent counts still include every discrete node.
                    if (rhsNumberOfStates > 0) {
                        sumNumberOfStates = sumNumberOfStates + rhsNumberOfStates;
                        if (minNumberOfStates > rhsNumberOfStates) {
                            minNumberOfStates = rhsNumberOfStates;
                        }
                        if (maxNumberOfStates < rhsNumberOfStates) {
                            maxNumberOfStates = rhsNumberOfStates;
                        }
                    }
                    sumNumberOfParents = sumNumberOfParents + rhsNumberOfParents;
                    if (minNumberOfParents > rhsNumberOfParents) {
                        minNumberOfParents = rhsNumberOfParents;
                    }
                    if (maxNumberOfParents < rhsNumberOfParents) {
                        maxNumberOfParents = rhsNumberOfParents;
                    }
                }    
            }
            // Both averages divide by the count of all nodes, not just discrete ones. For example,
            // three discrete nodes with two states each plus one continuous node give 6 / 4 =
            // 1.50. The guard leaves 0.0 when the sum is zero, which also avoids 0 / 0 for an
            // empty network.
            if(sumNumberOfStates!=0){
              avgNumberOfStates = ((double)sumNumberOfStates) / ((double)(nodes.size()));
            }
            if(sumNumberOfParents!=0){
              avgNumberOfParents = ((double)sumNumberOfParents) / ((double)(nodes.size()));
            }
            // A minimum still at the sentinel means no discrete node was seen, so it is shown as
            // "0".
            String strMinNumberOfParents = minNumberOfParents ==
                                           Integer.MAX_VALUE ? "0" :
                                           String.valueOf(minNumberOfParents);

            String strMinNumberOfStates = minNumberOfStates ==
                                          Integer.MAX_VALUE ? "0" :
                                          String.valueOf(minNumberOfStates);

            // The total, chance, utility, decision and instance counts come directly from
            // NetworkModel. The function-node count comes from the loop.
            JLabel nodesLabel = new JLabel(GarverenGUIConstants.get("NUMBER_OF_NODES_LABEL") +
                                  String.valueOf(home.getNodes().size()));
            JLabel chanceNodesLabel = new JLabel(GarverenGUIConstants.get("NUMBER_OF_CHANCE_NODES_LABEL") +
                                  String.valueOf(home.getNumberOfChanceNodes()));
            JLabel utilityNodesLabel = new JLabel(GarverenGUIConstants.get("NUMBER_OF_UTILITY_NODES_LABEL") +
                                  String.valueOf(home.getNumberOfUtilityNodes()));
            JLabel decisionNodesLabel = new JLabel(GarverenGUIConstants.get("NUMBER_OF_DECISION_NODES_LABEL") +
                                  String.valueOf(home.getNumberOfDecisionNodes()));
            JLabel instanceNodesLabel = new JLabel(GarverenGUIConstants.get("NUMBER_OF_INSTANCE_NODES_LABEL") +
                                  String.valueOf(home.getNumberOfInstanceNodes()));
            JLabel functionNodesLabel = new JLabel(GarverenGUIConstants.get(
                    "NUMBER_OF_FUNCTION_NODES_LABEL") +
                                  String.valueOf(numberOfFuncNodes));
            JLabel edgesLabel = new JLabel(GarverenGUIConstants.get("NUMBER_OF_EDGES_LABEL") +
                                  String.valueOf(numberOfEdges));
            JLabel tablesLabel = new JLabel(GarverenGUIConstants.get("SIZE_OF_TABLES") +
                                  String.valueOf(sizeOfTables));
            JLabel contTablesLabel = new JLabel(GarverenGUIConstants.get("SIZE_OF_CONTINUOUS_TABLES") +
                String.valueOf(sizeOfContTables));
            JLabel contCGTablesLabel = new JLabel(GarverenGUIConstants.get("SIZE_OF_CONTINUOUS_CG_TABLES") + 
                String.valueOf(sizeOfContCGTables));
            JLabel rootNodesLabel = new JLabel(GarverenGUIConstants.get("NUMBER_OF_ROOTNODES") +
                                  String.valueOf(numberOfRootNodes));
            JLabel leafNodesLabel = new JLabel(GarverenGUIConstants.get("NUMBER_OF_LEAFNODES") +
                                  String.valueOf(numberOfLeafNodes));
            JLabel avgParentsLabel = new JLabel(GarverenGUIConstants.get("AVG_NUMBER_OF_PARENTS") +
                                   df.format(avgNumberOfParents));
            JLabel minParentsLabel = new JLabel(GarverenGUIConstants.get("MIN_NUMBER_OF_PARENTS") +
                                   strMinNumberOfParents);
            JLabel maxParentsLabel = new JLabel(GarverenGUIConstants.get("MAX_NUMBER_OF_PARENTS") +
                                   String.valueOf(maxNumberOfParents));
            JLabel avgStatesLabel = new JLabel(GarverenGUIConstants.get("AVG_NUMBER_OF_STATES") +
                                   df.format(avgNumberOfStates));
            JLabel minStatesLabel = new JLabel(GarverenGUIConstants.get("MIN_NUMBER_OF_STATES") +
                                   strMinNumberOfStates);
            JLabel maxStatesLabel = new JLabel(GarverenGUIConstants.get("MAX_NUMBER_OF_STATES") +
                                   String.valueOf(maxNumberOfStates));

            // The order in which labels are added sets their top-to-bottom order, so function
            // nodes appear before decision nodes.
            p2.add(nodesLabel);
            p2.add(chanceNodesLabel);
            p2.add(utilityNodesLabel);
            p2.add(functionNodesLabel);
            p2.add(decisionNodesLabel);
            p2.add(instanceNodesLabel);
            p2.add(edgesLabel);
            p2.add(tablesLabel);
            p2.add(contTablesLabel);
            p2.add(contCGTablesLabel);
            p2.add(rootNodesLabel);
            p2.add(leafNodesLabel);
            p2.add(avgParentsLabel);
            p2.add(minParentsLabel);
            p2.add(maxParentsLabel);
            p2.add(avgStatesLabel);
            p2.add(minStatesLabel);
            p2.add(maxStatesLabel);

            JPanel p3 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));

            JButton b2 = new JButton(GarverenGUIConstants.get("OK_button"));
            b2.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // OK clears the project frame's status bar before closing the dialog.
                    StatisticsPane.this.project.guiFrame.statusBar.clear();
                    self.dispose();
                }
            });
            // Makes Enter trigger OK.
            getRootPane().setDefaultButton(b2);
            p3.add(b2);

            tp2.setLayout(new BorderLayout(0, 5));
            tp2.add(p2, BorderLayout.CENTER);
            tp2.add(p3, BorderLayout.SOUTH);


            getContentPane().setLayout(new BorderLayout(0, 5));

            getContentPane().add(tp2, BorderLayout.CENTER);
            Image image = GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.GARVEREN.getValue()).getImage();
            self.setIconImage(image);


        } catch (Exception e) {
            // The exception message is appended to a localised prefix. Any labels added before the
            // failure remain in the dialog.
            showError(GarverenGUIConstants.get("str_unexpected_error_lb") +
                      e.getMessage());
        }
    }

    /**
     * Shows the message in an error dialog parented to this dialog, titled with the localised
     * statistics-error string.
     */
    private void showError(String message) {
        new JOptionPane();

        JOptionPane.showMessageDialog(this, message,
                                     GarverenGUIConstants.get("STATISTICS_ERROR"),
                                     JOptionPane.ERROR_MESSAGE);
    }

}
