/*
 * Lets the user either skip feature selection or pick a target chance node, rank the other nodes
 * against it, keep a top-ranked prefix of them, and on Next delete every other node from the
 * shared domain. preparePanel rebuilds the whole page on each visit. Listeners on the radio
 * buttons, the target combo and the learn button call resetFeaturePicker and updateFeaturePicker,
 * which hide or show the ranking and enable Next only after a skip or a successful ranking.
 * pageFinishedNext then applies the choice through applyFeatureSelection, which reads
 * selectedAlgorithm, selectedTarget and the list selection left by those listeners.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BetterLearningWizardFeatureSelection extends BetterLearningWizardPage {
    /**
     * Not reset by preparePanel unless feature selection is unavailable, so a later visit
     * re-clicks the radio button chosen on the previous visit.
     */
    private int selectedAlgorithm = 0;
    public static final int ALG_NONE = 0;
    public static final int ALG_FEATURE_SELECTION = 1;

    private JComboBox targetNode;
    private JList featureList;
    private JPanel featurePanel;
    private JLabel countLabel;
    private JButton featureButton;
    /**
     * Written only by the combo's item listener and cleared at the start of every preparePanel, so
     * it is null until the user picks a target on the current visit.
     */
    GarverenAnalysisDialog.NodeWrapper selectedTarget =null;

    public BetterLearningWizardFeatureSelection() {
        super();
    }

    public String getTitle() {
        return GarverenGUIConstants.get("str_feature_selection");
    }

    public String getHelpURL() {
        return "pages/Manual/Wizards/HelpPanes/LearningWizard/FeatureSelection.html";
    }

    /**
     * Builds the page only when the domain is marked for deletion on exit and direction is not 1.
     * A persistent domain closes the wizard with an error, and direction 1 moves straight back to
     * the previous page without building anything.
     */
    public void preparePanel(int direction) {
        // Drops the components of an earlier visit so the rebuilt panel does not stack on the old
        // one.
        removeAll();
        selectedTarget = null;

        boolean featureSelection = false;

        try {
            if (!Platform.amidst) {
                // Feature selection is only offered when the domain has no continuous chance nodes
                Iterator<Node> nodeInterator = share.domain.getNodes().iterator();
                // The first continuous chance node forces false and stops the scan. Otherwise any
                // discrete chance node sets true. For example, [discrete A, continuous B] gives
                // false, and a domain with no chance nodes at all also stays false.
                while (nodeInterator.hasNext()) {
                    Node node = nodeInterator.next();

                    if (node instanceof DiscreteChanceNode) {
                        featureSelection = true;
                    } else if (node instanceof ContinuousChanceNode) {
                        featureSelection = false;
                        break;
                    }
                }
            } else
            {
                // With Platform.amidst set, the scan is skipped and the option is always offered.
                featureSelection = true;
            }

            // Forcing ALG_NONE makes the closing switch click the none button, because in this
            // case the feature-selection button is disabled, has no listener and is outside the
            // button group.
            if (!featureSelection)
                selectedAlgorithm = ALG_NONE;

            if (!share.deleteDomainOnExit) {
                new GarverenGUIError(
                    GarverenGUIConstants.get(
                        "WIZARDS_FEATURE_SELECTION_ERROR_Not_Designed_For_Persistent_Domains"));
                share.closeWizard();
            } else {
                if (direction == 1)
                    share.gotoPrevPage();
                else {
                    // Back and Next are enabled for now and Close is disabled. The radio-button
                    // listener that runs at the end of this method then sets Next correctly.
                    share.backButton.setEnabled(true);
                    share.nextButton.setEnabled(true);
                    share.closeButton.setEnabled(false);

                    // Declared outside the panel-building block so the switch after it can click
                    // them.
                    final JRadioButton noneButton;
                    final JRadioButton pcButton;

                    {
                        JPanel panel = new JPanel();

                        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
                        {
                            JTextArea textArea =
                                new JTextArea(
                                    "Feature selection can narrow the set of nodes.");

                            textArea.setLineWrap(true);
                            textArea.setWrapStyleWord(true);
                            textArea.setEditable(false);
                            textArea.setBackground(panel.getBackground());
                            panel.add(textArea);
                            panel.add(Box.createRigidArea(new Dimension(0, 15)));
                        }

                        {
                            JTextArea textArea =
                                new JTextArea(WizardConstants.featureSelection_alg_info);

                            textArea.setLineWrap(true);
                            textArea.setWrapStyleWord(true);
                            textArea.setEditable(false);
                            textArea.setBackground(panel.getBackground());
                            panel.add(textArea);

                            // Component 0 is the first text area and component 2 the second,
                            // because the rigid area added after the first one sits at index 1.
                            if (SettingsParser.getPreferences().useTheme == true) {
                                SyntheticaSettings.setSyntheticaOpaque(
                                    (JTextArea) panel.getComponent(0));
                                SyntheticaSettings.setSyntheticaOpaque(
                                    (JTextArea) panel.getComponent(2));
                            }
                        }

                        {
                            JPanel algorithmButtonsPanel = new JPanel(new GridLayout(2, 1));
                            ButtonGroup algorithmButtonGroup = new ButtonGroup();

                            {
                                noneButton =
                                    new JRadioButton(
                                        GarverenGUIConstants.get("str_none_skip_feature_selection"));

                                // Next is enabled after resetFeaturePicker has disabled it, so
                                // skipping can proceed at once. Swapping these two calls would
                                // leave Next disabled.
                                noneButton.addActionListener(
                                    new ActionListener() {
                                        public void actionPerformed(ActionEvent event) {
                                            selectedAlgorithm = ALG_NONE;
                                            // targetNode, featureButton and featureList are
                                            // assigned further down this method. That is harmless,
                                            // because the only programmatic click comes from the
                                            // switch at the end, after all of them exist.
                                            targetNode.setEnabled(false);
                                            resetFeaturePicker();
                                            featureButton.setEnabled(false);
                                            share.nextButton.setEnabled(true);
                                        }
                                    });
                                algorithmButtonGroup.add(noneButton);
                                algorithmButtonsPanel.add(noneButton);
                            }

                            {
                                pcButton =
                                    new JRadioButton(
                                        GarverenGUIConstants.get("str_feature_selection"));

                                // Without this flag the button gets no listener and joins no
                                // group, so it can never change selectedAlgorithm.
                                if (featureSelection) {
                                    pcButton.addActionListener(
                                        new ActionListener() {
                                            public void actionPerformed(ActionEvent event) {
                                                // Entering this mode resets the picker, which leaves
                                                // Next disabled until a ranking is learned.
                                                selectedAlgorithm = ALG_FEATURE_SELECTION;
                                                targetNode.setEnabled(true);
                                                resetFeaturePicker();
                                            }
                                        });
                                    algorithmButtonGroup.add(pcButton);
                                } else {
                                    pcButton.setEnabled(false);
                                }
                                algorithmButtonsPanel.add(pcButton);
                            }

                            panel.add(algorithmButtonsPanel);
                        }

                        {
                            JPanel targetNodePanel = new JPanel(new GridLayout(1, 2));

                            {
                                JLabel targetLabel =
                                    new JLabel(
                                        GarverenGUIConstants.get("str_select_target_node"));

                                if (featureSelection == false)
                                    targetLabel.setEnabled(false);

                                targetNodePanel.add(targetLabel);
                            }

                            {
                                GarverenAnalysisDialog.NodeListModel model =
                                    GarverenAnalysisDialog.NodeListModel.getAllChanceNodes(share.domain);

                                model.sort();
                                targetNode = new JComboBox(model);
                                // Starting with no selection keeps selectedTarget null and,
                                // through resetFeaturePicker, keeps the learn button disabled
                                // until the user chooses a target.
                                targetNode.setSelectedIndex(-1);
                                targetNode.setEnabled(false);
                                // Each change of choice discards any learned ranking and disables
                                // Next, so a ranking is never applied to a target other than the
                                // one it was learned for.
                                targetNode.addItemListener(
                                    new ItemListener() {
                                        public void itemStateChanged(ItemEvent event) {
                                            selectedTarget =
                                                (GarverenAnalysisDialog.NodeWrapper) targetNode.getSelectedItem();
                                            resetFeaturePicker();
                                        }
                                    });
                                targetNodePanel.add(targetNode);
                            }

                            panel.add(targetNodePanel);
                        }

                        {
                            // Single-interval mode together with the listener below lets the user
                            // choose only how many top-ranked features to keep, not which ones.
                            featureList = new JList(new FeatureItem[0]);
                            featureList.setSelectionMode(
                                ListSelectionModel.SINGLE_INTERVAL_SELECTION);
                            featureList.addListSelectionListener(
                                new ListSelectionListener() {
                                    public void valueChanged(ListSelectionEvent event) {
                                        int maxIndex;

                                        try {
                                            if (!event.getValueIsAdjusting()) {
                                                d.log();
                                                // Always keep the selection a prefix of the ranked features
                                                maxIndex = featureList.getMaxSelectionIndex();
                                                // A cleared selection gives -1, which becomes 0, so
                                                // at least the top feature stays selected. For
                                                // example, selecting rows 3 to 5 becomes rows 0 to 5
                                                // and the label shows 6. A cleared selection becomes
                                                // row 0 and the label shows 1.
                                                maxIndex = Math.max(0, maxIndex);
                                                featureList.setSelectionInterval(0, maxIndex);
                                                countLabel.setText("" + (maxIndex + 1));
                                            }
                                        } catch (Exception e) {
                                            new GarverenGUIError(e);
                                        }
                                    }
                                });

                            JScrollPane scrollPane = new JScrollPane(featureList);
                            JPanel listPanel = new JPanel(new GridLayout(1, 2));

                            featurePanel = new JPanel();
                            featurePanel.setLayout(
                                new BoxLayout(featurePanel, BoxLayout.Y_AXIS));

                            {
                                JLabel label =
                                    new JLabel(
                                        GarverenGUIConstants.get(
                                            "WIZARDS_FEATURE_SELECTION_Select_Features"));

                                label.setVerticalAlignment(JLabel.TOP);
                                listPanel.add(label);
                                listPanel.add(scrollPane);
                            }

                            featurePanel.add(listPanel);
                            countLabel = new JLabel("");
                            featurePanel.add(countLabel);
                            // Stays hidden until updateFeaturePicker has filled the list.
                            featurePanel.setVisible(false);
                            panel.add(featurePanel);
                        }

                        featureButton =
                            new JButton(
                                GarverenGUIConstants.get("WIZARDS_FEATURE_SELECTION_Learn_Features"));
                        featureButton.addActionListener(
                            new ActionListener() {
                                public void actionPerformed(ActionEvent event) {
                                    // Learning runs only on this explicit click, not when the
                                    // target changes.
                                    updateFeaturePicker();
                                }
                            });
                        panel.add(featureButton);
                        this.add(panel, BorderLayout.NORTH);
                    }

                    // Replays the stored choice through doClick, so that choice's listener sets
                    // the enabled states exactly as a user click would.
                    switch (selectedAlgorithm) {
                    case ALG_NONE:
                        noneButton.doClick();

                        break;

                    case ALG_FEATURE_SELECTION:
                        pcButton.doClick();
                        resetFeaturePicker();

                        break;
                    }
                }
            }
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }
    }

    /**
     * Returns the page to its pre-learning state. Next is disabled, the learn button is shown and
     * enabled only if a target is chosen, and the list is emptied and hidden. Every listener that
     * invalidates a ranking calls this.
     */
    private void resetFeaturePicker() {
        share.nextButton.setEnabled(false);
        featureButton.setVisible(true);
        featureButton.setEnabled(targetNode.getSelectedItem() != null);
        featureList.setListData(new FeatureItem[0]);
        featureList.clearSelection();
        featurePanel.setVisible(false);
    }

    /**
     * Asks the domain to rank features for the selected target and fills the list with them. Only
     * a successful ranking enables Next. An empty result or a failure leaves Next disabled.
     */
    private void updateFeaturePicker() {
        FeatureItem[] items;
        Node node;
        NodeList selectedFeatures;

        if (selectedTarget != null) {
            try {
                // The target itself is excluded from the count. For example, 10 nodes in the
                // domain allow at most 9 features.
                int maxNumberOfFeatures = share.domain.getNodes().size() - 1; 
                node = selectedTarget.node;
                selectedFeatures = share.domain.learnFeatures(node, maxNumberOfFeatures);

                if(selectedFeatures.size() == 0)
                {
                    new GarverenGUIError(GarverenGUIConstants.get(
                        "WIZARDS_FEATURE_SELECTION_ERROR_Empty_Feature_Set"));
                    // Returning here leaves the picker as it was, with the learn button still
                    // shown and Next disabled.
                    return;
                }

                // Caps the list at the requested maximum. For example, 12 returned nodes with a
                // maximum of 9 gives 9 items, and 4 returned nodes gives 4.
                items = new FeatureItem[Math.min(maxNumberOfFeatures, selectedFeatures.size())];

                for (int i = 0; i < items.length; i++) {
                    node = selectedFeatures.get(i);
                    items[i] = new FeatureItem(node);
                }

                featureList.setListData(items);
                // Preselecting the first row means the top feature is kept by default, and the
                // selection listener sets the count label to 1.
                featureList.setSelectionInterval(0, 0);
            } catch (ExceptionGarveren e) {
                new GarverenGUIError(
                    GarverenGUIConstants.get("str_feature_selection_failed_ARG", new String[]{e.getMessage()}));
                // Resetting after the error keeps Next disabled and shows the learn button again
                // so the user can retry.
                resetFeaturePicker();
                return;
            }
            // Reached only after the list has been filled, so Next, the hidden button and the
            // shown panel always reflect a learned ranking.
            share.nextButton.setEnabled(true);
            featureButton.setVisible(false);
            featurePanel.setVisible(true);
        } else {
            new GarverenGUIError(
                GarverenGUIConstants.get(
                    "WIZARDS_FEATURE_SELECTION_ERROR_No_Target_Selected"));
        }
    }

    /**
     * Configures the domain for both algorithms before branching. Returns true for both known
     * algorithms, and for any other stored value reports an error and returns false.
     */
    private boolean applyFeatureSelection()
            throws ExceptionGarveren, NumberOutOfRangeException {
        GarverenGUIUtils.configureDomain(share.domain);

        switch (selectedAlgorithm) {
        case ALG_NONE:
            return true;

        case ALG_FEATURE_SELECTION:
            // selectedTarget is non-null here. In this mode Next is enabled only after
            // updateFeaturePicker ran with a target, and every later target change disables Next
            // again.
            Node targetNode = selectedTarget.node;
            NodeList selectedNodes = new NodeList();
            selectedNodes.add(targetNode);
            for (Object o: featureList.getSelectedValuesList())
            {
                FeatureItem item = (FeatureItem)o;
                selectedNodes.add(item.node);   
            }

            // Deletes every node that is neither the target nor a selected feature. For example,
            // with nodes A to E, target A and selected features C and D, nodes B and E are
            // deleted.
            for (Node node : share.domain.getNodes()) {
              if (!selectedNodes.contains(node))
                node.delete();
            }

            return true;

        default:
            new GarverenGUIError("applyFeatureSelection()",
                GarverenGUIConstants.get("str_unknown_algorithm"));

            return false;
        }
    }
    
    /**
     * Closing is always allowed and applies nothing.
     */
    public boolean pageFinishedClose(boolean closing) {
        return true;
    }

    /**
     * A Garveren failure reports and returns to the previous page. NumberOutOfRangeException only
     * blocks the move. Any other exception also closes the wizard.
     */
    public boolean pageFinishedNext() {
        try {
            return applyFeatureSelection();
        } catch (ExceptionGarveren _e) {
            new GarverenGUIError(
                GarverenGUIConstants.get(
                    "str_feature_selection_failed_ARG",
                    new String[] { _e.getMessage() }));
            share.gotoPrevPage();
            return false;
        } catch (NumberOutOfRangeException e2) {
            return false;
        } catch (Exception e) {
            new GarverenGUIError(e);
            share.closeWizard();
            return false;
        }
    }

    /**
     * Going back is always allowed and does not undo any deletion already applied.
     */
    public boolean pageReverted() {
        return true;
    }

    /**
     * Holds a ranked node together with the text the list displays. JList renders each item
     * through toString, so the label is what the user sees.
     */
    private static class FeatureItem implements Comparable<String>
    {
        public final Node node;
        public final String label;
    
        public FeatureItem(Node _node) throws ExceptionGarveren
        {
            this.node = _node;
            // A discrete node's label puts its JMI score, as formatted by formatDouble, in
            // brackets before the node title. Any other node shows only its title.
            if (this.node instanceof DiscreteNode) {
                this.label =  "["+GarverenGUIUtils.formatDouble(((DiscreteNode)this.node).getJMIScore()) + "] "+ GarverenGUIUtils.getNodeTitle(this.node);
            } else
                    this.label =    GarverenGUIUtils.getNodeTitle(this.node);
        }
       
        public String toString()
        {
            return this.label;
        }
    
        public int compareTo(String s) {
            return s.compareTo(this.label);
        }
    }
}
