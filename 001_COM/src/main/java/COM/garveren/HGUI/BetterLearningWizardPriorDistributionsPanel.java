/*
 * Builds a learning-wizard page with two tabs: one to view and set the prior probability tables of
 * chance nodes, and one to view, create, delete, reset and initialize their experience tables.
 * Both tabs list the same nodes through NodeListModel, and their item listeners keep the two combo
 * boxes on the same index, guarded by the shared updating flag. Button handlers go through the
 * reset and randomize helpers, which fetch the domain table with getTable and then refresh the
 * on-screen InternalTable returned by getLocalTable. Leaving the page by next, previous or close
 * calls updateGuiAndDomainTables, which aligns class-based domain nodes with their source nodes
 * and refreshes each graphical node's table view. preparePanel must run first, since it builds
 * every combo box, button and table that the handlers and navigation methods read.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class BetterLearningWizardPriorDistributionsPanel extends BetterLearningWizardPage {
    /**
     * Table widget on the distribution tab; handlers call setNode on it after changing a table so
     * it redraws from the domain.
     */
    InternalTable priorTable;
    JButton resetAll;
    JButton resetSelected;
    JButton randomizeAll;
    JButton randomizeSelected;
    /**
     * Node selector of the distribution tab; its model's getNodes list is also the node set every
     * "all" operation walks, including those on the experience tab.
     */
    JComboBox variable;
    /**
     * Re-entrancy guard shared by both combo listeners: when one listener sets the other box's
     * index, the other listener sees true and does not set the index back, so one user change
     * never bounces between the boxes.
     */
    private boolean updating = false;

    /**
     * Stays null until some selected node has an experience table; after that the same widget is
     * reused and only rebound with setNode.
     */
    InternalTable experienceTable;
    JButton resetAllExperience;
    JButton resetSelectedExperience;
    JButton initializeAllExperience;
    JButton initializeSelectedExperience;
    JButton deleteExperience;
    JButton createExperience;
    JComboBox variableExperience;

    /**
     * createExperiencePanel assigns this after createPriorDistributionsPanel does, so once
     * preparePanel finishes it is the experience tab's container, which the experience listeners
     * empty and refill.
     */
    JPanel tableToNorth; //put the table here
    /**
     * True while the experience tab shows the placeholder label instead of experienceTable;
     * getLocalTable then returns null for EXPERIENCE so handlers skip the refresh.
     */
    boolean tablePanelEmpty = false; //whether the panel is empty

    /**
     * Operation codes whose only use is choosing the message in confirmOperation.
     */
    private static final int RESET_ALL_CPT = 0;
    private static final int RANDOMIZE_ALL_CPT = 1;
    private static final int RESET_ALL_EXPERIENCE = 2;
    private static final int INITIALIZE_ALL_EXPERIENCE = 3;



    // constructor
    public BetterLearningWizardPriorDistributionsPanel() {
        super();
        // A 1 by 1 grid lets the single tabbed pane added by preparePanel fill the whole page.
        this.setLayout(new GridLayout(1, 1));
    }

    /**
     return the title of this page.
     */
     public String getTitle() {
        return WizardConstants.priorDistributions;
    }

    /**
     return the HelpDocument url that corresponds to this page.
     The HelpDocument is displayed in the wizard help system.
     @return the url to the HTML document
     */
     public String getHelpURL() {
    return "pages/Manual/Wizards/HelpPanes/LearningWizard/PriorDistributionKnowledge.html";
}

    /**
     return true if the wizard is allowed to proceed to the next page, which
     requires the model to contain at least one experience table.

     *
     * @return true if the user is allow to go to next page
     */
     public boolean pageFinishedNext() {
        // Syncs first with updateCPTs true, the only call site that also copies CPTs from source
        // nodes, so the check below sees the domain as it will be used.
        updateGuiAndDomainTables(share.domain, true);

        // found is overwritten for each node, but the loop stops at the first true, so the result
        // is true exactly when some chance node has an experience table; an empty domain gives
        // false.
        boolean found = false;
        try {
            Iterator iter = share.domain.getNodes().iterator();
            while (iter.hasNext()) {
                Node node = (Node)iter.next();
                if (node instanceof DiscreteChanceNode) {
                    DiscreteChanceNode dchance = (DiscreteChanceNode)node;
                    found = dchance.hasExperienceTable();
                } else if (node instanceof ContinuousChanceNode) {
                    ContinuousChanceNode cchance = (ContinuousChanceNode)node;
                    found = cchance.hasExperienceTable();
                }
                if (found) {
                    // early exit: we found at least one experience
                    // table
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure while scanning keeps the wizard on this page.
            new GarverenGUIError(e);
            return false;
        }

        if (!found) {
            JOptionPane.showMessageDialog(null, "The model must contain at least one experience table in order to proceed.", "Missing Experience Tables", JOptionPane.INFORMATION_MESSAGE);
        }
        return found;
    }


    /**
     * Called before the previous button is pressed.

     * @return true if the user is allow to go to previous page
     */
     public boolean pageReverted() {
        // reset all probability and experience tables
    if (variableExperience.getSelectedItem() != null) {
        // The literals 1 and 2 equal PROBABILITY and EXPERIENCE, so the two-argument defaults set
        // every probability entry to 1 and every experience entry to 0; the selected node is
        // passed only so the visible table is refreshed. The null check covers an empty node list.
        resetAllTables(1, ((NodeWrapper)variableExperience.getSelectedItem()).node);
        resetAllTables(2, ((NodeWrapper)variableExperience.getSelectedItem()).node);
    }
    // false: going back does not copy CPTs from source nodes, it only aligns experience tables and
    // refreshes the graphical tables.
    updateGuiAndDomainTables(share.domain, false);

    return true;
    }

    /**
     * Called before the finish or close button is pressed.
     * @return true if the wizard is allowed to finish
     */
     public boolean pageFinishedClose(boolean b) {
        updateGuiAndDomainTables(share.domain, false);
        return true;
    }

    public void preparePanel(int page) {
        // Only next or previous can leave this page; closing would skip the checks in
        // pageFinishedNext.
        share.closeButton.setEnabled(false); // prevent the user from closing the wizard on this page
        // now we create the contents of the panel
        removeAll();

        // Call generateTables here to catch problems with CPT specifications
        try {
            // Generating the tables up front turns bad probability expressions into one error,
            // after which the wizard closes instead of showing a half-built page.
            share.domain.generateTables();
        } catch (Exception e) {
            new GarverenGUIError(e.getMessage()+" "+WizardConstants.EMLearning_invalid_expression);
            // Maybe it would be best to ask the user if he/she wants to stop the wizard
            // or if he/she would like to correct the probability expressions and try again
            share.closeWizard();
            return;
        }

        JTabbedPane jtb = new JTabbedPane();

        try {
            // The distribution tab is built first; the experience tab then overwrites
            // tableToNorth, which matters for the experience listeners.
            jtb.addTab(WizardConstants.priorDistributions_distribution, createPriorDistributionsPanel());
            jtb.addTab(WizardConstants.priorDistributions_experience, createExperiencePanel());
        } catch (ExceptionGarveren ex) {
            // hasExperienceTable calls in createExperiencePanel can throw; the wizard is closed
            // because the page would be missing its controls.
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_initialize_"));
            share.closeWizard();
            return;
        }

        add(jtb);
    }

    private JPanel createPriorDistributionsPanel() {
        JPanel panel = new  JPanel(new BorderLayout(10,10));
        JPanel selector = new JPanel(new GridLayout(2,1));

        // An empty model, a domain with no chance nodes, returns the bare panel below, leaving
        // priorTable and the four buttons null.
        variable = new JComboBox(new NodeListModel(share.domain));

        if (variable.getItemCount() == 0) {
            return panel;
        }

        // Selecting before the listener is attached means this first selection fires no item
        // event.
        variable.setSelectedIndex(0);
        variable.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Mirrors the index onto the experience box unless that box's own listener
                    // caused this change.
                    if (!updating) {
                        updating = true;
                        variableExperience.setSelectedIndex(variable.getSelectedIndex());
                        updating = false;
                    }
                    priorTable.invalidate();
                    Node n = ((NodeWrapper)variable.getSelectedItem()).node;
                    priorTable.setNode(n);
                    // Reset is offered for both chance-node kinds; randomize only for discrete
                    // nodes, since the randomize helpers change nothing for continuous ones.
                    resetAll.setEnabled(n instanceof DiscreteChanceNode || n instanceof ContinuousChanceNode);
                    resetSelected.setEnabled(n instanceof DiscreteChanceNode || n instanceof ContinuousChanceNode);
                    randomizeSelected.setEnabled(n instanceof DiscreteChanceNode);
                    randomizeAll.setEnabled(n instanceof DiscreteChanceNode);
                    validate();
                }
            });

        selector.add(new JLabel(WizardConstants.priorDistributions_variable));
        selector.add(variable);

        JPanel panel_north = new JPanel(new BorderLayout());
        panel_north.add(selector, BorderLayout.WEST);

        tableToNorth = new JPanel(new BorderLayout());
        try {
            // Continuous nodes get a different third constructor argument from all other nodes.
            if (((NodeWrapper)variable.getSelectedItem()).node instanceof ContinuousChanceNode) {
                priorTable = new InternalTable(((NodeWrapper)variable.getSelectedItem()).node, null, 4);
            } else {
                priorTable = new InternalTable(((NodeWrapper)variable.getSelectedItem()).node, null, 1);
            }
        } catch (ExceptionGarveren e) {
            WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), this);
        }

        //the buttons
        JPanel reset_randomize = new JPanel(new GridLayout(1, 2));

        TitledPanel reset = new TitledPanel(WizardConstants.priorDistributions_reset);
        reset.setLayout(new GridLayout(2,1));

        resetSelected = new JButton(WizardConstants.priorDistributions_reset_selected);
        resetSelected.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // The two-argument form resets a probability table to 1 in every entry, or to
                    // default parameters for a continuous node.
                    resetSelectedTable(PROBABILITY, ((NodeWrapper)variable.getSelectedItem()).node);
                    share.writeWizardStatus(GarverenGUIConstants.get("str_reset_probability_table_for_") + variable.getSelectedItem());
                }
            });

        resetAll = new JButton(WizardConstants.priorDistributions_reset_all);
        resetAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // make sure user wants to perform the operation
                    if (confirmOperation(RESET_ALL_CPT)) {
                        // Every listed node is reset; the selected node is passed only so the
                        // visible table can be rebound afterwards.
                        resetAllTables(PROBABILITY, ((NodeWrapper)variable.getSelectedItem()).node);
                        share.writeWizardStatus(GarverenGUIConstants.get("str_reset_all_probability_tables"));
                    }
                }
            });

        reset.add(resetSelected);
        reset.add(resetAll);

        TitledPanel randomize = new TitledPanel(WizardConstants.priorDistributions_randomize);
        randomize.setLayout(new GridLayout(2,1));

        randomizeSelected = new JButton(WizardConstants.priorDistributions_randomize_selected);
        randomizeSelected.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    randomizeSelectedTable(PROBABILITY, ((NodeWrapper)variable.getSelectedItem()).node);
                    share.writeWizardStatus(GarverenGUIConstants.get("str_randomized_probability_table_for_") + variable.getSelectedItem());
                }
            });

        randomizeAll = new JButton(WizardConstants.priorDistributions_randomize_all);
        randomizeAll.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // make sure user wants to perform the operation
                    if (confirmOperation(RANDOMIZE_ALL_CPT)) {
                        // Randomizes every discrete node; continuous nodes are left unchanged.
                        randomizeAllTables(PROBABILITY, ((NodeWrapper)variable.getSelectedItem()).node);
                        share.writeWizardStatus(GarverenGUIConstants.get("str_randomized_all_probability_tables"));
                    }
                }
            });

        randomize.add(randomizeSelected);
        randomize.add(randomizeAll);

        reset_randomize.add(reset);
        reset_randomize.add(randomize);

        tableToNorth.add(priorTable, BorderLayout.NORTH);
        priorTable.setBorder(BorderFactory.createLineBorder(Color.black));

        panel.add(panel_north, BorderLayout.NORTH);
        panel.add(tableToNorth, BorderLayout.WEST);
        panel.add(reset_randomize, BorderLayout.SOUTH);

        return panel;
    }
    /**
     * Throws ExceptionGarveren from hasExperienceTable, which preparePanel catches by closing the
     * wizard.
     */
    private JPanel createExperiencePanel() throws ExceptionGarveren {
        JPanel panel = new  JPanel(new BorderLayout(10,10));
        JPanel selector = new JPanel(new GridLayout(2,1));

        variableExperience = new JComboBox(new NodeListModel(share.domain));

        // With no chance nodes the bare panel is returned and the experience buttons stay null.
        if (variableExperience.getItemCount() == 0) {
            return panel;
        }

        variableExperience.setSelectedIndex(0);
        variableExperience.addItemListener(new ExperienceTableListener());

        selector.add(new JLabel(WizardConstants.priorDistributions_variable));
        selector.add(variableExperience);

        JPanel panel_north = new JPanel(new BorderLayout());
        panel_north.add(selector, BorderLayout.WEST);

        tableToNorth = new JPanel(new BorderLayout());
        // experienceTable is built only when the first node already has an experience table;
        // otherwise the placeholder branch below applies.
        if (((NodeWrapper)variableExperience.getSelectedItem()).node instanceof DiscreteChanceNode) {
            if (((DiscreteChanceNode)((NodeWrapper)variableExperience.getSelectedItem()).node).hasExperienceTable()) {
                try {
                    experienceTable = new InternalTable(((NodeWrapper)variableExperience.getSelectedItem()).node, null, 2);
                } catch (ExceptionGarveren e) {
                    WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), this);
                }
            }
        }
        if (((NodeWrapper)variableExperience.getSelectedItem()).node instanceof ContinuousChanceNode) {
            if (((ContinuousChanceNode)((NodeWrapper)variableExperience.getSelectedItem()).node).hasExperienceTable()) {
                try {
                    experienceTable = new InternalTable(((NodeWrapper)variableExperience.getSelectedItem()).node, null, 2);
                } catch (ExceptionGarveren e) {
                    WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), this);
                }
            }
        }


        JPanel resetInitializeAndExistence = new JPanel(new GridLayout(1, 3));

        TitledPanel reset = new TitledPanel(WizardConstants.priorDistributions_reset);
        reset.setLayout(new GridLayout(2,1));

        resetSelectedExperience = new JButton(WizardConstants.priorDistributions_reset_selected);
        resetSelectedExperience.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    resetSelectedTable(EXPERIENCE, ((NodeWrapper)variableExperience.getSelectedItem()).node);
                    share.writeWizardStatus(GarverenGUIConstants.get("str_reset_experience_table_for_") + variableExperience.getSelectedItem());
                }
            });

        resetAllExperience = new JButton(WizardConstants.priorDistributions_reset_all);
        resetAllExperience.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // make sure user wants to perform the operation
                    if (confirmOperation(RESET_ALL_EXPERIENCE)) {
                        resetAllTables(EXPERIENCE, ((NodeWrapper)variableExperience.getSelectedItem()).node);
                        share.writeWizardStatus(GarverenGUIConstants.get("str_reset_all_experience_tables"));
                    }
                }
            });

        reset.add(resetSelectedExperience);
        reset.add(resetAllExperience);

        TitledPanel initialize = new TitledPanel(WizardConstants.priorDistributions_initialize);
        initialize.setLayout(new GridLayout(2,1));

        initializeSelectedExperience = new JButton(WizardConstants.priorDistributions_initialize_selected);
        initializeSelectedExperience.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Value 1 with EXPERIENCE makes resetSelectedTable open the TableInitializer
                    // dialog instead of filling the table.
                    resetSelectedTable(EXPERIENCE, ((NodeWrapper)variableExperience.getSelectedItem()).node, 1);
                    share.writeWizardStatus(GarverenGUIConstants.get("str_initialized_experience_table_for_") + variableExperience.getSelectedItem());
                }
            });

        initializeAllExperience = new JButton(WizardConstants.priorDistributions_initialize_all);
        initializeAllExperience.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // make sure user wants to perform the operation
                    if (confirmOperation(INITIALIZE_ALL_EXPERIENCE)) {
                        // Opens one TableInitializer dialog covering every chance node that has an
                        // experience table.
                        resetAllTables(EXPERIENCE, ((NodeWrapper)variableExperience.getSelectedItem()).node, 1);
                        share.writeWizardStatus(GarverenGUIConstants.get("str_initialized_all_experience_tables"));
                    }
                }
            });

        initialize.add(initializeSelectedExperience);
        initialize.add(initializeAllExperience);

        TitledPanel existency = new TitledPanel(WizardConstants.priorDistributions_experience_existence);
        existency.setLayout(new GridLayout(2,1));

        createExperience = new JButton(WizardConstants.priorDistributions_experience_create);

        // enable is true when the selected node has an experience table; create and delete are
        // then set to opposite states.
        boolean enable = false;
        if (((NodeWrapper)variableExperience.getSelectedItem()).node instanceof DiscreteChanceNode) {
            enable = ((DiscreteChanceNode)((NodeWrapper)variableExperience.getSelectedItem()).node).hasExperienceTable();
        } else if (((NodeWrapper)variableExperience.getSelectedItem()).node instanceof ContinuousChanceNode) {
            enable = ((ContinuousChanceNode)((NodeWrapper)variableExperience.getSelectedItem()).node).hasExperienceTable();
        }

        createExperience.setEnabled(!enable);
        createExperience.addActionListener(new CreateExperienceTableListener());
        deleteExperience = new JButton(WizardConstants.priorDistributions_experience_delete);
        deleteExperience.setEnabled(enable);
        deleteExperience.addActionListener(new DeleteExperienceTableListener());

        existency.add(createExperience);
        existency.add(deleteExperience);

        resetInitializeAndExistence.add(reset);
        resetInitializeAndExistence.add(initialize);
        resetInitializeAndExistence.add(existency);


        // With no table, the placeholder label is shown and tablePanelEmpty is set so later
        // handlers know to swap the table in.
        if (experienceTable != null) {
            tableToNorth.add(experienceTable, BorderLayout.NORTH);
            experienceTable.setBorder(BorderFactory.createLineBorder(Color.black));
        } else {
            tableToNorth.add(new JLabel(WizardConstants.priorDistributions_no_experience), BorderLayout.NORTH);
            tablePanelEmpty = true;
            createExperience.setEnabled(true);
            deleteExperience.setEnabled(false);
            resetSelectedExperience.setEnabled(false);
        }

        panel.add(panel_north, BorderLayout.NORTH);
        panel.add(tableToNorth, BorderLayout.WEST);
        panel.add(resetInitializeAndExistence, BorderLayout.SOUTH);

        return panel;
    }

    private void resetSelectedTable(int type, Node node) {
        // Default fill value: 0 for experience tables, 1 for probability tables.
        resetSelectedTable(type, node, type == EXPERIENCE ? 0 : 1);
    }

    private void resetSelectedTable(int type, Node node, int value) {
        try {
            // Three paths: experience with value 1 opens the initializer dialog, whose owner must
            // be a JDialog or the cast throws ClassCastException; discrete tables and all
            // experience tables get every entry set to value; continuous probability tables are
            // reset through parameters.
            if (type == EXPERIENCE && value == 1) {
                new TableInitializer((JDialog)SwingUtilities.getWindowAncestor(this), node, 1);
            } else if (node instanceof DiscreteChanceNode || type == EXPERIENCE) {
                // For EXPERIENCE this is null when the node has no experience table; the
                // reset-selected button is disabled whenever the placeholder is shown.
                Table table = getTable(type, node);
                double[] data = table.getData();
                // A discrete node with 3 states and a parent with 2 states has 6 entries, all set
                // to value, e.g. 1 for a probability reset.
                for (int i = 0; i < data.length; i++) {
                    data[i] = value;
                } // for i

                // The filled array reaches the node's table only through setData.
                table.setData(data);
            } else if (node instanceof ContinuousChanceNode) {
                ContinuousChanceNode cChanceNode = (ContinuousChanceNode)node;
                Table table = getTable(type, cChanceNode);
                double[] data = table.getData();
                // Continuous probability tables are reset through their parameters rather than
                // through the table data. For every data index, alpha becomes 0, gamma becomes 1,
                // and beta becomes 0 for each continuous parent. The data array is used only for
                // its length.
                for (int i = 0; i < data.length; i++) {
                    cChanceNode.setAlpha(0, i);
                    cChanceNode.setGamma(1, i);
                    for (Node parent : cChanceNode.getParents()) {
                        if (parent instanceof ContinuousChanceNode) {
                            cChanceNode.setBeta(0, (ContinuousChanceNode)parent, i);
                        }
                    } // for parent : cChanceNode.getParents()
                } // for i
            }
            // Refreshes the visible table, if any, from the updated domain table; skipped while
            // the experience placeholder is shown.
            InternalTable iTable = getLocalTable(type);
            if (iTable != null) {
                iTable.setNode(node);
            } // if (iTable != null)
        } catch (ExceptionGarveren ex) {
            WizardError.showError(GarverenGUIConstants.get("str_error"), ex.getMessage(), this);
        }
    }

    private void resetAllTables(int type, Node node) {
        // Same defaults as resetSelectedTable: 0 for experience, 1 for probability.
        resetAllTables(type, node, type == EXPERIENCE ? 0 : 1);
    }
    private void resetAllTables(int type, Node node, int value) {
        try {
            // Walks the distribution box's node list even for experience operations; both boxes
            // are built from the same domain by NodeListModel, so the lists hold the same nodes.
            if (type == EXPERIENCE && value == 1) {
                // Initialization must now be carried out for all nodes in the
                // JComboBox that are chance nodes having an
                // experience table.
                NodeList list = new NodeList();
                // Only chance nodes that already have an experience table are handed to the
                // initializer dialog, in list order.
                for (Node n : ((NodeListModel)variable.getModel()).getNodes()) {
                    if ((n instanceof DiscreteChanceNode && (((DiscreteChanceNode)n).hasExperienceTable())))
                        {
                            list.add(n);
                        } else if ((n instanceof ContinuousChanceNode && (((ContinuousChanceNode)n).hasExperienceTable())))
                        {
                            list.add(n);
                        }
                } // for n : variable.getNodes()
                new TableInitializer((JDialog)SwingUtilities.getWindowAncestor(this), list, 1);
            } else  {
                for (Node n : ((NodeListModel)variable.getModel()).getNodes()) {
                    if (n instanceof DiscreteChanceNode) {
                        DiscreteChanceNode dChanceNode = (DiscreteChanceNode)n;
                        Table table = getTable(type, dChanceNode);
                        // getTable returns null for EXPERIENCE when the node has no experience
                        // table, so such nodes are skipped instead of getting a new table.
                        if (table != null) {
                            // table is null for nodes that does not have an experience table
                            double[] data = table.getData();
                            for (int i = 0; i < data.length; i++) {
                                data[i] = value;
                            } // for i

                            table.setData(data);
                        } // if (table != null)
                    }

                    if (n instanceof ContinuousChanceNode) {
                        Table table = getTable(type, n);
                        ContinuousChanceNode cChanceNode = (ContinuousChanceNode)n;
                        // Continuous experience tables are filled like discrete ones; continuous
                        // probability tables go through the same alpha, gamma and beta reset as
                        // resetSelectedTable.
                        if (table != null && type == EXPERIENCE) {
                            double[] data = table.getData();
                            for (int i = 0; i < data.length; i++) {
                                data[i] = value;
                            } // for i

                            table.setData(data);
                        } else if (table != null) {
                            double[] data = table.getData();
                            for (int i = 0; i < data.length; i++) {
                                cChanceNode.setAlpha(0, i);
                                cChanceNode.setGamma(1, i);
                                for (Node parent : cChanceNode.getParents()) {
                                    if (parent instanceof ContinuousChanceNode) {
                                        cChanceNode.setBeta(0, (ContinuousChanceNode)parent, i);
                                    }
                                } // for parent : cChanceNode.getParents()
                            } // for i
                        } // if (table != null)
                    }
                } // for n : variable.getNodes()
            }
            // Rebinds the visible table to the passed node, normally the one selected in the combo
            // box.
            InternalTable iTable = getLocalTable(type);
            if (iTable != null) {
                iTable.setNode(node);
            } // if (iTable != null)
        } catch (ExceptionGarveren ex) {
            WizardError.showError(GarverenGUIConstants.get("str_error"), ex.getMessage(), this);
        }
    }

    private void randomizeSelectedTable(int type, Node node) {
        // Only discrete chance nodes are changed; for any other node this method does nothing.
        Random random = new Random();
        try {
            if (node instanceof DiscreteChanceNode) {
                DiscreteChanceNode dChanceNode = (DiscreteChanceNode)node;
                Table table = getTable(type, dChanceNode);
                double[] data = table.getData();
                int[] randArray = new int[data.length];
                for (int i = 0; i < randArray.length; i++) {
                    // nextInt() % 100 lies in -99..99, so abs gives 0..99 and the +1 gives 1..100;
                    // e.g. -57 % 100 is -57, giving 58. Values are never 0, so each normalization
                    // sum is positive.
                    randArray[i] = Math.abs(random.nextInt() % 100) + 1;
                } // for i

                if (type == PROBABILITY) {
                    // Probability tables are normalized per parent configuration; experience
                    // tables keep the raw counts 1 to 100.
                    data = normalizeData(randArray, ((DiscreteChanceNode)node).getNumberOfStates());
                } else {
                    for (int i = 0; i < data.length; i++) {
                        data[i] = randArray[i];
                    } // for i
                } // if (type == PROBABILITY)

                table.setData(data);

                // The distribution tab calls this only with PROBABILITY, so the table here is
                // priorTable.
                InternalTable iTable = getLocalTable(type);
                iTable.setNode((DiscreteChanceNode)node);
            } // if (node instanceof DiscreteChanceNode)
        } catch (ExceptionGarveren ex) {
            WizardError.showError(GarverenGUIConstants.get("str_error"), ex.getMessage(), this);
        }
    }

    private void randomizeAllTables(int type, Node node) {
        Random random = new Random();
        try {
            // Each discrete node gets its own random draws; continuous and other nodes are
            // skipped.
            for (Node n : ((NodeListModel)variable.getModel()).getNodes()) {
                if (n instanceof DiscreteChanceNode) {
                    DiscreteChanceNode dChanceNode = (DiscreteChanceNode)n;
                    Table table = getTable(type, dChanceNode);
                    double[] data = table.getData();
                    int[] randArray = new int[data.length];
                    for (int i = 0; i < randArray.length; i++) {
                        randArray[i] = Math.abs(random.nextInt() % 100) + 1;
                    } // i

                    if (type == PROBABILITY) {
                        data = normalizeData(randArray, ((DiscreteChanceNode)n).getNumberOfStates());
                    } else {
                        for (int i = 0; i < data.length; i++) {
                            data[i] = randArray[i];
                        } // for i
                    } // if (type == PROBABILITY)

                    table.setData(data);
                } // if (n instanceof DiscreteChanceNode)
            } // for n : variable.getNodes()

            // One refresh after the loop instead of one per node.
            InternalTable iTable = getLocalTable(type);
            if (iTable != null) {
                iTable.setNode(node);
            } // if (iTable != null)
        } catch (ExceptionGarveren ex) {
            WizardError.showError(GarverenGUIConstants.get("str_error"), ex.getMessage(), this);
        }
    }

    private Table getTable(int type, Node node) {
        // PROBABILITY yields the node's CPT; EXPERIENCE yields its experience table only after
        // hasExperienceTable confirms one exists, else null. Any other type value, or an
        // exception, also yields null, the exception after an error dialog.
        Table result = null;

        try {
            switch (type) {
            case PROBABILITY : {
                if (node instanceof DiscreteChanceNode) {
                    result = ((DiscreteChanceNode)node).getTable();
                } else {
                    result = ((ContinuousChanceNode)node).getTable();
                }
            }
                break;

            case EXPERIENCE : {
                if (node instanceof DiscreteChanceNode) {
                    result = ((DiscreteChanceNode)node).hasExperienceTable() ? ((DiscreteChanceNode)node).getExperienceTable() : null;
                } else {
                    result = ((ContinuousChanceNode)node).hasExperienceTable() ? ((ContinuousChanceNode)node).getExperienceTable() : null;
                }
            }
                break;

            } // switch (type)
        } catch (Exception e) {
            WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), this);
        }

        return result;
    }

    private InternalTable getLocalTable(int type) {
        // PROBABILITY maps to priorTable; EXPERIENCE maps to experienceTable unless the
        // placeholder is shown, then null; any other value gives null.
        InternalTable result = null;

        switch (type) {
        case PROBABILITY : {
            result = priorTable;
        }
            break;

        case EXPERIENCE : {
            result = tablePanelEmpty ? null : experienceTable;
        }
            break;

        } // switch (type)

        return result;
    }

    private double[] normalizeData(int[]  data, int nrOfStates) {
        // Treats data as consecutive blocks of nrOfStates entries, one per parent configuration,
        // and divides each entry by its block's sum, rounded to 4 decimals. With 3 states, the
        // block 20, 30, 50 has sum 100 and becomes 0.2, 0.3, 0.5.
        double[] newData = new double[data.length];
        // Integer division: if data.length is not a multiple of nrOfStates, the trailing entries
        // are left at 0.0.
        for (int i = 0; i < data.length / nrOfStates; i++) {
            long sum = 0;
            for (int j = 0; j < nrOfStates; j++) {
                sum += data[i * nrOfStates + j];
            }
            for (int j = 0; j < nrOfStates; j++) {
                // Rounds to 4 decimal places: 1 out of a sum of 3 gives 10000/3 = 3333.33, rounded
                // to 3333, giving 0.3333, so a block of three 1s sums to 0.9999, not exactly 1.
                newData[i * nrOfStates + j] = (double)Math.round((double)10000 * data[i * nrOfStates + j] / (double)sum) / (double)10000;
            }
        }
        return newData;
    }

    // Refreshes the displayed prior distribution and experience tables.
    protected void reInitialize() {
        // reset prior distribtuion table
        if (variable.getSelectedItem() == null) {
            // An empty node list leaves nothing selected, so nothing is refreshed.
            return;
        }
        Node node = ((NodeWrapper)variable.getSelectedItem()).node;
        // priorTable is always rebound; the experience table only when it is on screen rather than
        // the placeholder.
        getLocalTable(PROBABILITY).setNode(node);
        // reset experience table
        InternalTable xpTable = getLocalTable(EXPERIENCE);
        if (xpTable != null)
            xpTable.setNode(((NodeWrapper)variableExperience.getSelectedItem()).node);
    }

    private class NodeWrapper {
        /**
         * Combo-box item pairing a node with its display text; the label falls back to the node
         * name when getLabel gives null or an empty string.
         */
        public NodeWrapper(Node n) {
            node = n;
            try {
                String tmpLabel = n.getLabel();
                if (tmpLabel == null || tmpLabel.length() == 0) {
                    tmpLabel = n.getName();
                }
                label = tmpLabel;
            } catch (Exception e) {
                // If the lookup throws, label stays null and toString returns null for this item.
                WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), BetterLearningWizardPriorDistributionsPanel.this);
            }
        }
        public String toString() {
            return label;
        }
        Node node;
        String label;
    }

    private class NodeListModel extends DefaultComboBoxModel {

        public NodeListModel(Domain domain) {
            super();
            nodes = new ArrayList<NodeWrapper>();
            // Class-based domain: each chance node is replaced by the last node in its getSource
            // list, and addedNodes drops duplicates, so several instance nodes sharing one source
            // are listed once.
            if (domain.getUserData() instanceof COM.garveren.HAPI.Class) {
                try {
                    for (Node node : domain.getNodes()) {
                        Node sourceNode = null;
                        if (node instanceof DiscreteChanceNode || node instanceof ContinuousChanceNode) {
                            sourceNode = node.getSource().get(node.getSource().size()-1);
                        }
                        if (sourceNode != null && !addedNodes.contains(sourceNode)) {
                            addedNodes.add(sourceNode);
                            nodes.add(new NodeWrapper(sourceNode));
                        }
                    }
                } catch (Exception e) {
                    WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), BetterLearningWizardPriorDistributionsPanel.this);
                }
            } else {
                try {
                    // Plain domain: every chance node in domain order; other node kinds are left
                    // out.
                    for (Node node : domain.getNodes()) {
                        if (node instanceof DiscreteChanceNode) {
                            nodes.add(new NodeWrapper(node));
                            addedNodes.add(node);
                        }
                        if (node instanceof ContinuousChanceNode) {
                            nodes.add(new NodeWrapper(node));
                            addedNodes.add(node);
                        }
                    }
                } catch (Exception e) {
                    WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), BetterLearningWizardPriorDistributionsPanel.this);
                }
            }
        } // constructor

        public int getSize() {
            return nodes.size();
        }
        public Object getElementAt(int index) {
            return nodes.get(index);
        }
        public ArrayList<Node> getNodes() {
            // Returns the live list of nodes, in the same order as the wrappers, so index i here
            // matches combo index i.
            return addedNodes;
        }
        ArrayList<NodeWrapper> nodes;
        ArrayList<Node> addedNodes = new ArrayList<Node>();
    }

    private class ExperienceTableListener implements ItemListener {
        /**
         * Runs for both the DESELECTED and SELECTED events of a change; the work below gives the
         * same result when repeated.
         */
        public void itemStateChanged(ItemEvent e) {
            if (!updating) {
                updating = true;
                variable.setSelectedIndex(variableExperience.getSelectedIndex());
                updating = false;
            }
            // At most one of ccn and dcn is non-null, depending on the node's kind.
            ContinuousChanceNode ccn =  (((NodeWrapper)variableExperience.getSelectedItem()).node instanceof ContinuousChanceNode) ? (ContinuousChanceNode)((NodeWrapper)variableExperience.getSelectedItem()).node : null;
            DiscreteChanceNode dcn =  (((NodeWrapper)variableExperience.getSelectedItem()).node instanceof DiscreteChanceNode) ? (DiscreteChanceNode)((NodeWrapper)variableExperience.getSelectedItem()).node : null;

            try {
                tableToNorth.invalidate();

                if ((dcn != null && dcn.hasExperienceTable())||(ccn != null && ccn.hasExperienceTable())) {
                    // Built lazily the first time a selected node has an experience table, then
                    // reused for later nodes.
                    if (experienceTable == null) {
                        experienceTable = new InternalTable(dcn != null ? dcn : ccn, null, 2);
                        experienceTable.setBorder(BorderFactory.createLineBorder(Color.black));
                    }

                    experienceTable.invalidate();
                    experienceTable.setNode(dcn != null ? dcn : ccn);
                    // The table is moved into the container only if the placeholder is showing;
                    // otherwise it is already there and setNode was enough.
                    if (tablePanelEmpty) {
                        tableToNorth.removeAll();
                        tableToNorth.add(experienceTable, BorderLayout.NORTH);
                    }

                    tablePanelEmpty = false;
                    createExperience.setEnabled(false);
                    deleteExperience.setEnabled(true);
                    resetSelectedExperience.setEnabled(true);

                } else {
                    // No experience table: show the placeholder and leave only create enabled
                    // among the existence buttons.
                    tableToNorth.removeAll();
                    tableToNorth.add(new JLabel(WizardConstants.priorDistributions_no_experience), BorderLayout.NORTH);

                    tablePanelEmpty = true;
                    createExperience.setEnabled(true);
                    deleteExperience.setEnabled(false);
                    resetSelectedExperience.setEnabled(false);

                }
                tableToNorth.repaint();
            } catch (Exception ee) {
                WizardError.showError(GarverenGUIConstants.get("str_error"), ee.getMessage(), BetterLearningWizardPriorDistributionsPanel.this);
            }

            // Re-lays out the page after the container's contents changed.
            validate();
        }
    }

    private class CreateExperienceTableListener implements ActionListener {
        /**
         * Shows the selected node's experience table in place of the placeholder; if the table is
         * already shown, only the button states and the status line change.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                Node node = ((NodeWrapper)variableExperience.getSelectedItem()).node;
                if (tablePanelEmpty) {
                    tableToNorth.invalidate();
                    tableToNorth.removeAll();
                    if (experienceTable == null) {
                        // Built here if no earlier selection ever needed it.
                        experienceTable = new InternalTable(node, null, 2);
                        experienceTable.setBorder(BorderFactory.createLineBorder(Color.black));
                    }
                    experienceTable.setNode(node);
                    tableToNorth.add(experienceTable, BorderLayout.NORTH);
                    tablePanelEmpty = false;
                    tableToNorth.validate();
                    tableToNorth.repaint();
                }
                createExperience.setEnabled(false);
                deleteExperience.setEnabled(true);
                resetSelectedExperience.setEnabled(true);
                share.writeWizardStatus(GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_Write_Status_Created_XP_Table") + variableExperience.getSelectedItem());
                validate();
            } catch (Exception ee) {
                WizardError.showError(GarverenGUIConstants.get("str_error"), ee.getMessage(), BetterLearningWizardPriorDistributionsPanel.this);
            }
        }
    }

    private class DeleteExperienceTableListener implements ActionListener {
        /**
         * Deletes the selected node's experience table, if any, and shows the placeholder; the
         * experienceTable widget is kept for reuse by a later create or selection.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                Node node = ((NodeWrapper)variableExperience.getSelectedItem()).node;
                Table table = null;
                // The hasExperienceTable checks keep a node without a table from reaching the
                // delete step.
                if (node instanceof DiscreteChanceNode) {
                    table = ((DiscreteChanceNode)node).hasExperienceTable() ? ((DiscreteChanceNode)node).getExperienceTable() : null;
                } else {
                    table = ((ContinuousChanceNode)node).hasExperienceTable() ? ((ContinuousChanceNode)node).getExperienceTable() : null;
                }
                if (table != null) {
                    table.delete();
                    // set panel to empty
                    tableToNorth.invalidate();
                    tableToNorth.removeAll();
                    tableToNorth.add(new JLabel(WizardConstants.priorDistributions_no_experience), BorderLayout.NORTH);

                    tablePanelEmpty = true;
                    tableToNorth.validate();
                    tableToNorth.repaint();
                }
                createExperience.setEnabled(true);
                deleteExperience.setEnabled(false);
                resetSelectedExperience.setEnabled(false);
                share.writeWizardStatus(GarverenGUIConstants.get("WIZARDS_PRIOR_DISTRIBUTION_Write_Status_Deleted_XP_Table") + variableExperience.getSelectedItem());

            } catch (Exception ee) {
                WizardError.showError(GarverenGUIConstants.get("str_error"), ee.getMessage(), BetterLearningWizardPriorDistributionsPanel.this);
            }
        }
    }

    private boolean confirmOperation(int operation) {
        // An unknown code leaves the message empty; the dialog still appears.
        String msg = "";

        switch (operation) {
        case RESET_ALL_CPT :
            msg = WizardConstants.priorDistributions_confirm_reset_all_cpt;
            break;
        case RANDOMIZE_ALL_CPT :
            msg = WizardConstants.priorDistributions_confirm_randomize_all_cpt;
            break;
        case RESET_ALL_EXPERIENCE :
            msg = WizardConstants.priorDistributions_confirm_reset_all_experience;
            break;
        case INITIALIZE_ALL_EXPERIENCE :
            msg = WizardConstants.priorDistributions_confirm_initialize_all_experience;
            break;
        } // switch (op)

        // True only for OK; Cancel or closing the dialog gives false and the operation is skipped.
        return (JOptionPane.showConfirmDialog(this, msg, WizardConstants.priorDistributions_confirm_operation, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION);
    }
    /**
     * Table-kind selectors for getTable, getLocalTable and the reset and randomize helpers;
     * pageReverted passes their values 1 and 2 as literals.
     */
    private static final int PROBABILITY = 1;
    private static final int EXPERIENCE = 2;

    public static void updateGuiAndDomainTables(Domain domain, boolean updateCPTs) {
        try {
            boolean hXP = false;
            // A domain whose user data is a Class is treated as built from classes, with each node
            // tied to source nodes.
            boolean oocStyle = domain.getUserData() != null && (domain.getUserData() instanceof COM.garveren.HAPI.Class);
            Vector guiNodes = new Vector();

            // STEP 1: Collect the GUI nodes and, for class-based domains,
            //         align the experience tables with the source nodes.
            if (!oocStyle) {
                // Plain domain: only chance nodes' graphical nodes are collected.
                for (Node apiNode : domain.getNodes()) {
                    COM.garveren.HGUI.Node gNode = (COM.garveren.HGUI.Node)apiNode.getGUINode();
                    boolean dcn = ((apiNode instanceof DiscreteChanceNode)
                                   ||(apiNode instanceof ContinuousChanceNode));

                    if (dcn) {
                        guiNodes.add(gNode);
                    }
                }
            } else {
                ArrayList classes = new ArrayList();
                for (Node apiNode : domain.getNodes()) {
                    // The last entry of getSource is taken as the source node, the same choice
                    // NodeListModel makes.
                    Node source = apiNode.getSource().get(apiNode.getSource().size()-1);
                    COM.garveren.HAPI.Class guiClass = source.getHomeClass();
                    // Each home class is kept once, so its network panel's nodes are added once in
                    // the loop that follows.
                    if (guiClass != null && !classes.contains(guiClass)) {
                        classes.add(guiClass);
                    }
                }
                for (Iterator i = classes.iterator(); i.hasNext(); ) {
                    COM.garveren.HAPI.Class guiClass = (COM.garveren.HAPI.Class)i.next();
                    // Every graphical node of each class is collected, not only chance nodes; step
                    // 2 still refreshes them all.
                    for (COM.garveren.HGUI.Node n : GarverenGUIFrame.getNetworkPanel(guiClass).nodeList) {
                        guiNodes.add(n);
                    }
                }
                for (Node apiNode : domain.getNodes()) {
                    Node source = apiNode.getSource().get(apiNode.getSource().size()-1);
                    DiscreteChanceNode dcnA = (apiNode instanceof DiscreteChanceNode)?(DiscreteChanceNode)apiNode:null;
                    DiscreteChanceNode dcnB = (source instanceof DiscreteChanceNode)?(DiscreteChanceNode)source:null;

                    //
                    // DUPLICATING HASXPERIENCE TABLE
                    //
                    if (dcnA != null && dcnA.hasExperienceTable() != dcnB.hasExperienceTable()) {
                        if (dcnB.hasExperienceTable()) {
                            dcnA.getExperienceTable();       // creates the experience table
                        } else {
                            dcnA.getExperienceTable().delete();
                        }
                    }

                    // Only when updateCPTs is true, i.e. from pageFinishedNext, is the domain
                    // node's CPT updated from the source node's CPT.
                    if (updateCPTs && dcnA != null) {
                        Table a = dcnA.getTable();
                        Table b = dcnB.getTable();
                        a.update(b);
                    }

                    //
                    // DUPLICATING HASXPERIENCE TABLE
                    //
                    ContinuousChanceNode ccnA = (apiNode instanceof ContinuousChanceNode)?(ContinuousChanceNode)apiNode:null;
                    ContinuousChanceNode ccnB = (source instanceof ContinuousChanceNode)?(ContinuousChanceNode)source:null;

                    // Same experience-table alignment for continuous chance nodes.
                    if (ccnA != null && ccnA.hasExperienceTable() != ccnB.hasExperienceTable()) {
                        if (ccnB.hasExperienceTable()) {
                            ccnA.getExperienceTable();       // creates the experience table
                        } else {
                            ccnA.getExperienceTable().delete();
                        }
                    }
                }
            }

            // STEP 2: Make the GUI tables show experience counts where the
            //         nodes have experience tables, and update the GUI tables.
            Iterator i = guiNodes.iterator();
            // For every collected graphical node, turn experience display on or off to match
            // whether its node has an experience table, then refresh its table view.
            while (i.hasNext()) {
                COM.garveren.HGUI.Node gNode = (COM.garveren.HGUI.Node)i.next();
                Node apiNode = gNode.getAPINode();
                DiscreteChanceNode dcn = (apiNode instanceof DiscreteChanceNode)?(DiscreteChanceNode)apiNode:null;
                ContinuousChanceNode ccn = (apiNode instanceof ContinuousChanceNode)?(ContinuousChanceNode)apiNode:null;
                if (dcn != null || ccn != null) {
                    if (gNode != null && gNode.getTable() != null && gNode.getTable().getTable() != null) {
                        NodeTable gTab = gNode.getTable().getTable();
                        // hXP is false for nodes that are neither discrete nor continuous chance
                        // nodes.
                        hXP = (dcn != null) ? dcn.hasExperienceTable() : ( (ccn != null) ? ccn.hasExperienceTable() : false );
                        // The setter is called only when the display state must change.
                        if (gTab.showExperience()!= hXP) {
                            gTab.showExperience(hXP);
                        }
                    }
                }

                if (gNode != null) {
                    // Every non-null graphical node is refreshed, whatever its node kind.
                    gNode.updateTable();
                }
            }
        } catch (Exception e) {
            // Errors are reported here and not thrown, so page navigation continues after a failed
            // sync.
            new GarverenGUIError(e);
        }

    }

} // PRIOR-DISTRIBUTION KNOWLEDGE PANEL
