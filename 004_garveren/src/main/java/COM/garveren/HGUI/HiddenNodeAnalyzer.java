/*
 * Lets the user load case data into the domain, pick a non-boolean discrete chance node as a
 * hidden node, and try every state count from a minimum to a maximum. For each count the run
 * button clones the domain, resizes the node, optionally fills its table with random values,
 * compiles, learns tables, lists log-likelihood, BIC and AIC, and keeps a clone of the
 * highest-scoring model in bestCloneDomain. Apply copies the winning state count and the learned
 * model into homeModel. Reset, close and window closing delete the kept clone. Apply and reset are
 * enabled after a successful run, and run is re-enabled from the domain's case count.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.Table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class HiddenNodeAnalyzer extends DataAnalyzerDialog {
	/**
	 * resultsPane is only filled by createResultsPane; the other three panes become tabs in the
	 * constructor and updatePanes.
	 */
	private JPanel dataPane, setupPane, runPane, resultsPane;
        /**
         * Best-scoring clone from the latest run; it stays alive until reset, close or window
         * closing deletes it, and apply reads from it.
         */
        private Domain bestCloneDomain = null;
        
	/**
	 * Hidden node looked up by name inside bestCloneDomain, so it belongs to that clone and is
	 * cleared whenever the clone is deleted.
	 */
	private DiscreteChanceNode hidden = null;
        private JComboBox hiddenNode;
        
        private JSpinner minStates, maxStates;
        private JCheckBox randomizeHiddenCPTCheckBox;
        GarverenAnalysisDialog.NodeWrapper selected = null;
        /**
         * Mirrors the checkbox; the box is built from this value and each click flips it, so the
         * two stay in step even when the setup pane is rebuilt.
         */
        private boolean randomizeHiddenCPT = true;
        private GarverenGUIFrame guiFrame;
        JRadioButton aicRadio, bicRadio, llRadio;
        JPanel outputPanel;
        JButton run, apply, reset;
        
	/**Creates new HiddenNodeAnalyzer*/
	public HiddenNodeAnalyzer(GarverenProjectFrame p, GarverenGUIFrame gui) {
		super(   p
                       , GarverenGUIConstants.get("HNA_Title"));
                guiFrame = gui;
		helpPages = new String[] {
                                          "help/HNA_DataSource.htm"
                                        , "help/HNA_Setup.htm"
                                        , "help/HNA_Run.htm"
                };
                // No streaming data source is used; cases come from the learning wizard on the
                // data pane.
                streamData = null;
		// The domain must be compiled before cases are loaded into it; failures are only reported,
		// and the dialog is still built.
		try {
                    //initializing domain
                    configureDomain();
                    if (!domain.isCompiled())
                            domain.compile();
		} catch (ExceptionGarveren ex) {
                    new GarverenGUIError(ex);
		}

		tabbedPane = new JTabbedPane();

                createDataPane();
                createSetupPane();
                createRunPane();

                tabbedPane.addTab(GarverenGUIConstants.get("AW_Tab_data_acquisition"), dataPane);
                tabbedPane.addTab(GarverenGUIConstants.get("HNA_Tab_setup"), setupPane);
                tabbedPane.addTab(GarverenGUIConstants.get("HNA_Tab_run"),   runPane);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(tabbedPane, BorderLayout.CENTER);
		panel.add(getBottomPanel(), BorderLayout.SOUTH);
		setContentPane(panel);

		// windowClosed refreshes the network panel's backpointers; windowClosing frees the kept
		// clone so its native domain does not outlive the dialog.
		addWindowListener(new WindowAdapter() {
			@Override
                        public void windowClosed(WindowEvent e) {
                            projectFrame.getNetworkPanel().updateBackpointers();
			}
			@Override
			public void windowClosing(WindowEvent e) {
				try {
					if (bestCloneDomain != null) {
						bestCloneDomain.delete();
						// Nulling both fields keeps a later close or reset from deleting the same
						// clone twice.
						bestCloneDomain = null;
						hidden = null;
					}
				}
				catch (Exception ee) {
					new GarverenGUIError(ee.getMessage());
				}
			}
		});

		// Stand alone data analyzer window: operation on close must be closable but
		// should not exit program...

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// A second listener is registered with the domain and network panel, next to the anonymous
		// one above.
		this.addWindowListener(new CloseListener(domain, p.getNetworkPanel()));

	}

	/**
	 * Rebuilds the setup and run tabs at their current positions so the node list reflects the
	 * domain's present nodes; the run pane comes back with all three buttons disabled and an empty
	 * result list.
	 */
	protected void updatePanes() {
                int i;
                
		i = tabbedPane.indexOfTab(GarverenGUIConstants.get("HNA_Tab_setup"));
		// Each tab is removed first and the new pane inserted at the same index i, keeping the tab
		// order unchanged.
		tabbedPane.remove(i);
		createSetupPane();
                tabbedPane.insertTab(GarverenGUIConstants.get("HNA_Tab_setup"), null, setupPane, null, i);
                
		i = tabbedPane.indexOfTab(GarverenGUIConstants.get("HNA_Tab_run"));
		tabbedPane.remove(i);
		createRunPane();
                tabbedPane.insertTab(GarverenGUIConstants.get("HNA_Tab_run"), null, runPane, null, i);
        }
        
	/**
	 * Builds the data tab: file and case-count labels on top, a scrollable data view in the
	 * middle, and load and clear buttons below.
	 */
	private void createDataPane() {
		dataPane = new TitledPanel(GarverenGUIConstants.get("AW_Data_title"));

		dataFileLabel = new JLabel(GarverenGUIConstants.get("AW_Data_file")+ "---");
		dataNumberOfCasesLabel = new JLabel(GarverenGUIConstants.get("AW_Data_number_of_cases") + "0", JLabel.RIGHT);

		JPanel p = new JPanel(new GridLayout(1, 2));
		p.add(dataFileLabel);
		p.add(dataNumberOfCasesLabel);

		viewDataPane = new JScrollPane();
		viewDataPane.setPreferredSize(new Dimension(450, 300));

		JPanel buttonpanel = new JPanel(new GridLayout(1, 4));
		JButton b = new JButton(GarverenGUIConstants.get("AW_Data_database"));
		b.setToolTipText(GarverenGUIConstants.get("SA_ToolTip_Load_Cases"));
                
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The wizard loads cases into domain; afterwards run is enabled only if the domain
				// now holds at least one case.
				LearningWizard w = new LearningWizard(wizardWindow, guiFrame.preferences, domain,new DomainCasesListener());
				w.setLocation(100,100);
				w.setVisible(true);
				try {
                                    run.setEnabled(domain.getNumberOfCases() > 0);
				} catch (ExceptionGarveren exception) {
                                    new GarverenGUIError(exception);
				}
			}
		});

		clearData = new JButton(GarverenGUIConstants.get("AW_Data_clear_data"));
		clearData.setToolTipText(GarverenGUIConstants.get("AW_ToolTip_Clear_Data"));
		clearData.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Clearing the cases leaves nothing to learn from, so run is disabled with them.
				clearData();
				run.setEnabled(false);
			}
		});
		// Starts disabled because no cases are loaded yet.
		clearData.setEnabled(false);

		buttonpanel.add(b);
		buttonpanel.add(clearData);

		dataPane.setLayout(new BorderLayout());
		dataPane.add(p, BorderLayout.NORTH);
		dataPane.add(viewDataPane, BorderLayout.CENTER);
		dataPane.add(buttonpanel, BorderLayout.SOUTH);
	}
                				
	/**
	 * Builds the setup tab: hidden-node combo box, min and max state spinners and the randomize
	 * checkbox in a 4x2 grid.
	 */
	private void createSetupPane() {
		JPanel panel = new JPanel(new GridLayout(4, 2, 10, 5));
                
                Vector<GarverenAnalysisDialog.NodeWrapper> v = new Vector<GarverenAnalysisDialog.NodeWrapper>();
		try {
                    for (Node n : domain.getNodes()) {
                        // Boolean nodes are left out because their number of states cannot be
                        // varied. The first candidate, if any, is preselected.
                        if (n instanceof DiscreteChanceNode && !(n instanceof BooleanDCNode))
                            v.add(new GarverenAnalysisDialog.NodeWrapper(n));
                    }
                } catch (ExceptionGarveren exception) {
                    new GarverenGUIError(exception);
                }
                // With no candidate nodes the combo box is empty, getSelectedItem returns null,
                // and a run fails inside the run handler's try block, where the error is shown.
                hiddenNode = new JComboBox(v);
                if (v.size() > 0)
                    hiddenNode.setSelectedIndex(0);
                panel.add(new JLabel(GarverenGUIConstants.get("Select_hidden_node")));
                panel.add(hiddenNode);
                // Both spinners start at 2 and accept 1 up to Integer.MAX_VALUE.
                minStates = new JSpinner(new SpinnerNumberModel(2, 1, Integer.MAX_VALUE, 1));
                panel.add(new JLabel(GarverenGUIConstants.get("min_nr_of_states")));
                panel.add(minStates);
                maxStates = new JSpinner(new SpinnerNumberModel(2, 1, Integer.MAX_VALUE, 1));
                // Keeps max at least min: raising min from 2 to 5 sets max to 5, and lowering max
                // to 3 while min is 5 snaps max back to 5. Because of this the run loop always has
                // at least one iteration.
                ChangeListener cl = new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        int min = ((Number)minStates.getValue()).intValue();
                            if (min > ((Number)maxStates.getValue()).intValue())
                                maxStates.setValue((int)min);
                    }
                };
                minStates.addChangeListener(cl);
                maxStates.addChangeListener(cl);
                panel.add(new JLabel(GarverenGUIConstants.get("max_nr_of_states")));
                panel.add(maxStates);
                // The checkbox has no text of its own; its meaning comes from the label added
                // beside it.
                randomizeHiddenCPTCheckBox = new JCheckBox("", randomizeHiddenCPT);
                randomizeHiddenCPTCheckBox.addActionListener(new ActionListener() { 
		    public void actionPerformed(ActionEvent e) { 
                        randomizeHiddenCPT = !randomizeHiddenCPT;
 		    } 
                });
                panel.add(new JLabel(GarverenGUIConstants.get("Randomize_CPT")));
                panel.add(randomizeHiddenCPTCheckBox);

		setupPane = new TitledPanel(GarverenGUIConstants.get("HNA_setup_title"));
		setupPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		setupPane.add(panel);
	}
                				
	/**
	 * Builds the run tab: the score choice at the top, the scrollable result list in the middle,
	 * and run, apply and reset at the bottom.
	 */
	private void createRunPane() {
                // The group makes the three score buttons mutually exclusive, and AIC is
                // preselected, so getScore always has a selection.
                ButtonGroup group = new ButtonGroup();
                aicRadio = new JRadioButton(GarverenGUIConstants.get("HNA_AIC"));
		aicRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                        }
                });
                bicRadio = new JRadioButton(GarverenGUIConstants.get("HNA_BIC"));
                llRadio = new JRadioButton(GarverenGUIConstants.get("HNA_ll"));
                aicRadio.setSelected(true);
                bicRadio.setSelected(false);
                llRadio.setSelected(false);
                group.add(aicRadio);
                group.add(bicRadio);
                group.add(llRadio);
                JLabel text = new JLabel(GarverenGUIConstants.get("HNA_Select_optimisation_score"));
                // Five rows for four components; the last row stays empty.
                JPanel radioPanel = new JPanel(new GridLayout(5, 1, 10, 5));
                radioPanel.add(text);
                radioPanel.add(aicRadio);
                radioPanel.add(bicRadio);
                radioPanel.add(llRadio);
                
                outputPanel = getOutputPanel();
		JScrollPane resultsScroll = new JScrollPane(outputPanel);
		resultsScroll.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("SE_results")));
                
                JPanel preComplexPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                run = getRunButton();
		apply = getApplyButton();
                reset = getResetButton();
                // All three start disabled; loading data enables run, and a finished run enables
                // apply and reset.
                run.setEnabled(false);
                apply.setEnabled(false);
                reset.setEnabled(false);
                preComplexPanel.add(run);
                preComplexPanel.add(apply);
                preComplexPanel.add(reset);
                
		runPane = new TitledPanel(GarverenGUIConstants.get("HNA_run_title"));
		runPane.setLayout(new BorderLayout());
		runPane.add(radioPanel, BorderLayout.NORTH);
		runPane.add(resultsScroll, BorderLayout.CENTER);
                runPane.add(preComplexPanel, BorderLayout.SOUTH);
	}

        @Override
	protected JButton getCloseButton() {
		JButton button = new JButton(GarverenGUIConstants.get("MISCELLANEOUS_Close"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                            try {
                                if (bestCloneDomain != null) {
                                    bestCloneDomain.delete();
                                }
                            }
                            catch (Exception ee) {
                                new GarverenGUIError(ee.getMessage());
                            }
                            dispose();
			}
		});
		return button;
	}
        
	/**
	 * Discards the current result so a new run can be made, then re-enables run from the case
	 * count.
	 */
	protected JButton getResetButton() {
            reset = new JButton(GarverenGUIConstants.get("reset_button"));
            reset.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        if (bestCloneDomain != null) {
                            bestCloneDomain.delete();
                            bestCloneDomain = null;
                            hidden = null;
                        }
                    }
                    catch (Exception ee) {
                        new GarverenGUIError(ee.getMessage());
                    }
                    apply.setEnabled(false);
                    reset.setEnabled(false);
                    try {
				run.setEnabled(domain.getNumberOfCases() > 0);
                    } catch (ExceptionGarveren exception) {
                        new GarverenGUIError(exception);
                    }
                }
            });
            return reset;
	}
        
	/**
	 * Transfers the winning state count to the home model's node with the same name, then brings
	 * homeModel up to date from the best clone and redraws all tables.
	 */
	protected JButton getApplyButton() {
                apply = new JButton(GarverenGUIConstants.get("apply_button"));
		apply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                            try {
                                if (bestCloneDomain != null) {
                                    String hName = hidden.getName();
                                    DiscreteChanceNode changeNumberOfStates = (DiscreteChanceNode)homeModel.getNodeByName(hName);
                                    // The home node is resized first, so that it has the clone's
                                    // state count before updateFromModel is called with the clone.
                                    changeNumberOfStates.setNumberOfStates(hidden.getNumberOfStates());
                                    GarverenGUIUtils.updateFromModel(homeModel, bestCloneDomain);
                                    projectFrame.networkPanel.updateAllTables();
                                    String result = "\n" + GarverenGUIConstants.get("Changes_applied_to_domain") + "\n";
                                    outputPanel.add(new JLabel(result, SwingConstants.LEFT));
                                    // Apply and reset are disabled after one apply; the clone
                                    // itself is kept and is freed later by close or window
                                    // closing.
                                    apply.setEnabled(false);
                                    reset.setEnabled(false);
                                }
                            }
                            catch (Exception ee) {
                                new GarverenGUIError(ee.getMessage());
                            }
			}
		});
                return apply;
	}
        
	/**
	 * Runs the state-count search described in the overview, replacing earlier result lines with
	 * the new ones.
	 */
	protected JButton getRunButton() {
                JButton button = new JButton(GarverenGUIConstants.get("HNA_Tab_run"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                            try {
                                selected = (GarverenAnalysisDialog.NodeWrapper)hiddenNode.getSelectedItem();
                                outputPanel.removeAll();
                                outputPanel.revalidate();
                                outputPanel.repaint();
                                
                                Domain bestDomain = null;
                                // best starts at 0.0 but is overwritten on the first iteration, so
                                // it never takes part in a comparison.
                                double tmp, best = 0.0;
                                String hiddenNodeName = ((DiscreteChanceNode)selected.node).getName();
                                // Bounds are read from the spinners on every pass. With min 2 and
                                // max 4, three clones are built and scored, for 2, 3 and 4 states.
                                for (int numberOfStates = ((Number)minStates.getValue()).intValue(); numberOfStates <= ((Number)maxStates.getValue()).intValue(); numberOfStates++) {
                                    // Each count works on a fresh clone, so the user's domain is
                                    // never resized or relearned by the search.
                                    Domain subModel = (Domain)domain.clone();
                                    try {
                                	DiscreteChanceNode changeNumberOfStates = (DiscreteChanceNode)subModel.getNodeByName(hiddenNodeName);
                                	changeNumberOfStates.setNumberOfStates(numberOfStates);
                                    if (randomizeHiddenCPT) {
                                        Table cpt = changeNumberOfStates.getTable();
                                        int total = cpt.getSize();
                                    	for (int i = 0; i < total; i++) {
                                            // Each entry is drawn from [0.001, 1.001), so no entry
                                            // is zero and learning does not start from the same
                                            // table for every count.
                                            cpt.setDataItem(i, Math.random() + 0.001);
                                        }
                                    }
                                    // Compiling after the resize and before learnTables gives the
                                    // learner the new state space; the three scores below are read
                                    // from the learned model.
                                    subModel.compile();
                                    subModel.learnTables();
                            	
                                    String mString = GarverenGUIConstants.get("HNA_State_space_size") + 
                                                     "= " +numberOfStates + 
                                                     " " + GarverenGUIConstants.get("HNA_ll") + ": " + GarverenGUIUtils.printDouble(subModel.getLogLikelihood(), projectFrame.guiFrame.preferences.precision) + 
                                                     " " + GarverenGUIConstants.get("HNA_BIC") + ": " + GarverenGUIUtils.printDouble(subModel.getBIC(), projectFrame.guiFrame.preferences.precision) + 
                                                     " " + GarverenGUIConstants.get("HNA_AIC") + ": " + GarverenGUIUtils.printDouble(subModel.getAIC(), projectFrame.guiFrame.preferences.precision) + "\n";
                                    outputPanel.add(new JLabel(mString, SwingConstants.LEFT));
                                    tmp = getScore(subModel);
                                    // The first count is always kept; after that a strictly larger
                                    // score replaces it. With scores -120, -110, -115 for 2, 3 and
                                    // 4 states, the 3-state model is kept. Ties keep the smaller
                                    // count.
                                    if (numberOfStates == ((Number)minStates.getValue()).intValue() || best < tmp) {
                                        best = tmp;
                                        if (bestCloneDomain != null) {
                                            // The previous best is deleted before being replaced
                                            // so only one kept clone exists at a time.
                                            bestCloneDomain.delete();
                                        }
                                        // The best model is cloned again because subModel is
                                        // deleted in the finally block below, whether or not
                                        // learning succeeded.
                                        bestCloneDomain = (Domain)subModel.clone();
                                    }
                                    } finally {
                                    subModel.delete();
                                    }
                                }
                            // Looked up by name in the kept clone, so the message and apply use
                            // the winning state count.
                            hidden = (DiscreteChanceNode)bestCloneDomain.getNodeByName(hiddenNodeName);
                            
                            String result = "\n" + GarverenGUIConstants.get("HNA_Best_ARGV0_score_is_ARGV1_for_ARGV2_states", new String[] {getScoreLabel(), GarverenGUIUtils.printDouble(best, projectFrame.guiFrame.preferences.precision), "" + hidden.getNumberOfStates()}) + "\n";
                            
                            outputPanel.add(new JLabel(result, SwingConstants.LEFT));
                            
                            // Run stays disabled until reset, so a second run cannot overwrite a
                            // result that has not been applied or discarded.
                            run.setEnabled(false);
                            reset.setEnabled(true);
                            apply.setEnabled(true);
                            }
                            catch (Exception ee) {
                                new GarverenGUIError(ee.getMessage());
                            }
			}
		});
                return button;
	}
        
	/**
	 * Returns the selected score for d: AIC, BIC or log-likelihood. A lookup error is shown, and
	 * 0.0 is returned in its place, which then competes in the comparison like any other score.
	 */
	private double getScore(Domain d) {
            try {
                if (aicRadio.isSelected()) return d.getAIC();
                else if (bicRadio.isSelected()) return d.getBIC();
                else if (llRadio.isSelected()) return d.getLogLikelihood();
            }
            catch (Exception e) {
                new GarverenGUIError(e.getMessage());
            }
            return 0.0;
        }
        
	/**
	 * Gives the name of the selected score for the final message, or an empty string if no button
	 * is selected.
	 */
	private String getScoreLabel() {
            if (aicRadio.isSelected()) return GarverenGUIConstants.get("HNA_AIC");
            else if (bicRadio.isSelected()) return GarverenGUIConstants.get("HNA_BIC");
            else if (llRadio.isSelected()) return GarverenGUIConstants.get("HNA_ll");
            return "";
        }
        
	private JPanel getOutputPanel() {
		// Results are stacked vertically, one label per line, on a white background; the run
		// handler clears it and apply adds to it.
		JPanel p = new JPanel(new VerticalFlowLayout(0));
		p.setSize(new Dimension(300,100));
		p.setBackground(Color.white);
		return p;
	}
        
	/**
	 * Builds a titled pane with one label and a read-only text area, placed in a 3x2 grid that
	 * leaves the remaining cells empty.
	 */
	public void createResultsPane() {
		JLabel l = new JLabel("PIS");
		JTextArea result = new JTextArea("---");
		// Takes the dialog's background so the text area looks like a plain label.
		result.setBackground(getBackground());
		result.setEditable(false);
		JPanel panel = new JPanel(new GridLayout(3, 2, 10, 5));
		panel.add(l);
		panel.add(result);

		resultsPane = new TitledPanel(GarverenGUIConstants.get("HNA_results_title"));
		resultsPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		resultsPane.add(panel);
	}
}
