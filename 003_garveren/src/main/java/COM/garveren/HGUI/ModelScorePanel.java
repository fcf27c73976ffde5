/*
 * Builds a wizard step that shows how well a scored model separates one state of a discrete node:
 * an ROC plot with its AUC, a plot of specificity, sensitivity, Cohen's kappa and precision
 * against the threshold, and the log-likelihood and BIC. setKFoldData picks k-fold or plain
 * scoring and must come before setROCData, which hands the ModelScoring and node to both displays
 * and fills the class combo box and score labels. Each ROCDisplay reads its owner's useKFold and
 * kFoldIterations whenever it recomputes, so that state is shared. Choosing a class recomputes
 * both displays; the check boxes only toggle drawing bits and repaint.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel showing ROC statistics
 */
public class ModelScorePanel extends WizardPanel {
	private int nextButtonIndex;

	private int type = -1;

	private Domain domain;

	private static final java.awt.Color COLOR_SPECIFICITY = java.awt.Color.blue;

	private static final java.awt.Color COLOR_SENSITIVITY = java.awt.Color.red;

	private static final java.awt.Color COLOR_PRECISION = java.awt.Color.gray;

	private static final java.awt.Color COLOR_KAPPA = new java.awt.Color(100, 150,
			0);

	ROCDisplay rocGraph;

	ROCDisplay rocCriterias;

	JPanel rocPanel;

	JPanel rocGraphPanel;

	JPanel rocCriteriasPanel;

	JCheckBox showSpecificity;

	JCheckBox showSensitivity;

	JCheckBox showPrecision;

	JCheckBox showCohensKappa;

	JComboBox state;

	JComboBox graphType;

	/**
	 * Creates a ModelScorePanel.
	 */
	public ModelScorePanel(JButton[] buttons, int nextButtonIndex) {
		// The wizard title goes to WizardPanel; buttons is an inherited field, and interior must
		// be built before addComponents places it.
		super("Scoring");
		this.buttons = buttons;
		this.nextButtonIndex = nextButtonIndex;
		interior = createInterior();
		addComponents();
	}

	// labels for the graph types
	private static final String[] GRAPH_TYPES = {"ROC Graph", "ROC Criterias"};

	
	JLabel areaUnderCurveLabel;

	JLabel loglikelihood;

	JLabel bic;

	/**
	 * Create the inner component.
	 * 
	 * @return The panel.
	 */
	private java.awt.Component createInterior() {
		JPanel result = new JPanel(new java.awt.BorderLayout());

		// ROC
		rocPanel = new TitledPanel("ROC");
		rocPanel.setLayout(new java.awt.BorderLayout());

		JPanel selectionPanel = new JPanel(new java.awt.GridLayout(2, 1));

		JPanel statePanel = new JPanel(new java.awt.BorderLayout());
		state = new JComboBox();
		// Each selection change fires a DESELECTED event for the old item and a SELECTED event for
		// the new one, so only SELECTED is handled to avoid recomputing twice. Both displays
		// recompute with the new class index, so probabilities are computed once per display. Only
		// rocGraph computes an AUC, so the label always reads from it. Any exception is passed to
		// GarverenGUIError.
		state.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				try {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						rocGraph.setState(state.getSelectedIndex());
						rocCriterias.setState(state.getSelectedIndex());
						rocGraph.repaint();
						rocCriterias.repaint();
						areaUnderCurveLabel
								.setText("Total area under curve (AUC): "
										+ GarverenGUIUtils.printDouble(
												rocGraph.getAreaUnderCurve(), 4));
					}
				} catch (Exception exception) {
					new GarverenGUIError(exception);
				}
			}
		});
		statePanel.add(new JLabel("Class: "), java.awt.BorderLayout.WEST);
		statePanel.add(state, java.awt.BorderLayout.EAST);
		selectionPanel.add(statePanel);

		JPanel graphTypePanel = new JPanel(new java.awt.BorderLayout());
		graphType = new JComboBox(GRAPH_TYPES);
		// Switches the centre of rocPanel between the two graph panels. Both are removed first,
		// and removing a panel that is not a child does nothing, so the swap works from either
		// state; revalidate then lays out the new child.
		graphType.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				try {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						rocPanel.invalidate();
						rocPanel.remove(rocGraphPanel);
						rocPanel.remove(rocCriteriasPanel);
						if (((String) graphType.getSelectedItem())
								.equals(GRAPH_TYPES[0])) {
							rocPanel.add(rocGraphPanel,
									java.awt.BorderLayout.CENTER);
						}
						if (((String) graphType.getSelectedItem())
								.equals(GRAPH_TYPES[1])) {
							rocPanel.add(rocCriteriasPanel,
									java.awt.BorderLayout.CENTER);
						}
						rocPanel.revalidate();
					}
				} catch (Exception exception) {
					new GarverenGUIError(exception);
				}
			}
		});
		graphTypePanel.add(new JLabel("Graph type: "),
				java.awt.BorderLayout.WEST);
		graphTypePanel.add(graphType, java.awt.BorderLayout.EAST);
		selectionPanel.add(graphTypePanel);

		rocPanel.add(selectionPanel, java.awt.BorderLayout.NORTH);

		// ROC graph
		rocGraph = new ROCDisplay(this, ROCDisplay.GRAPH_MODE_ROC);
		rocGraph.setBorder(javax.swing.BorderFactory.createLoweredBevelBorder());
		rocGraphPanel = new JPanel(new BorderLayout());
		JPanel centerRoc = new JPanel(new java.awt.FlowLayout(
				java.awt.FlowLayout.CENTER));
		centerRoc.add(rocGraph);
		rocGraphPanel.add(centerRoc);
		areaUnderCurveLabel = new JLabel("");
		rocGraphPanel.add(areaUnderCurveLabel, java.awt.BorderLayout.SOUTH);
		// The ROC graph is shown first, matching GRAPH_TYPES[0], the combo box's initial
		// selection.
		rocPanel.add(rocGraphPanel, java.awt.BorderLayout.CENTER);

		// ROC criterias
		rocCriterias = new ROCDisplay(this, ROCDisplay.GRAPH_MODE_CRITERIAS);
		rocCriterias
				.setBorder(javax.swing.BorderFactory.createLoweredBevelBorder());
		rocCriteriasPanel = new JPanel(new BorderLayout());
		JPanel alignCriterias = new JPanel(new java.awt.GridLayout(1, 2));

		JPanel criteriaSelection = new JPanel(new java.awt.GridLayout(4, 1));
		showSensitivity = new JCheckBox("Sensitivity");
		showSpecificity = new JCheckBox("Specificity");
		showCohensKappa = new JCheckBox("Cohen's Kappa");
		showPrecision = new JCheckBox("Precision");

		// All four boxes start selected to match the criterias display, whose constructor enables
		// every criterion; their text colours are the line colours used in paint, so the boxes
		// also serve as the legend.
		showSpecificity.setForeground(COLOR_SPECIFICITY);
		showSpecificity.setSelected(true);
		showSpecificity.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each box only flips its bit in the display's mask and repaints; no data is
				// recomputed.
				rocCriterias.enableSpecificity(showSpecificity.isSelected());
				rocCriterias.repaint();
			}
		});

		showSensitivity.setForeground(COLOR_SENSITIVITY);
		showSensitivity.setSelected(true);
		showSensitivity.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rocCriterias.enableSensitivity(showSensitivity.isSelected());
				rocCriterias.repaint();
			}
		});

		showCohensKappa.setForeground(COLOR_KAPPA);
		showCohensKappa.setSelected(true);
		showCohensKappa.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rocCriterias.enableKappa(showCohensKappa.isSelected());
				rocCriterias.repaint();
			}
		});

		showPrecision.setForeground(COLOR_PRECISION);
		showPrecision.setSelected(true);
		showPrecision.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rocCriterias.enablePrecision(showPrecision.isSelected());
				rocCriterias.repaint();
			}
		});

		criteriaSelection.add(showSensitivity);
		criteriaSelection.add(showSpecificity);
		criteriaSelection.add(showCohensKappa);
		criteriaSelection.add(showPrecision);
		alignCriterias.add(criteriaSelection);
		alignCriterias.add(rocCriterias);
		rocCriteriasPanel.add(alignCriterias);

		// Two rows, one label pair each, with 15 pixel gaps.
		TitledPanel modelScores = new TitledPanel("Model Scores");
		modelScores.setLayout(new java.awt.GridLayout(2, 1, 15, 15));
		
		JLabel loglikelihoodLabel = new JLabel("Log-likelihood:");
		loglikelihood = new JLabel("");
		JPanel loglikelihoodPanel = new JPanel(new java.awt.BorderLayout());
		loglikelihoodPanel.add(loglikelihoodLabel, java.awt.BorderLayout.WEST);
		loglikelihoodPanel.add(loglikelihood, java.awt.BorderLayout.EAST);
		modelScores.add(loglikelihoodPanel);		
		
		JLabel bicLabel = new JLabel("BIC:");
		bic = new JLabel("");
		JPanel bicPanel = new JPanel(new java.awt.BorderLayout());
		bicPanel.add(bicLabel, java.awt.BorderLayout.WEST);
		bicPanel.add(bic, java.awt.BorderLayout.EAST);
		modelScores.add(bicPanel);
		
		JPanel scoresUp = new JPanel(new java.awt.BorderLayout());
		// Putting the scores in NORTH keeps them at their preferred height instead of stretching
		// to fill the CENTER area.
		scoresUp.add(modelScores, java.awt.BorderLayout.NORTH);

		// overall layout
		result.add(rocPanel, java.awt.BorderLayout.NORTH);
		result.add(scoresUp, java.awt.BorderLayout.CENTER);

		return (result);
	}


	/**
	 * Must run after setKFoldData, since computeData reads the owner's k-fold settings. The state
	 * fields are set directly instead of through setState, which would recompute before the new
	 * score and node are in place. The combo box gets one entry per node state, so its index is
	 * the state index passed to setState. With k-fold on, log-likelihood uses score._domain and
	 * BIC uses score._dataDomain; with it off, the two domains are swapped. Any ExceptionGarveren
	 * from the recomputation propagates to the caller.
	 */
	public void setROCData(ModelScoring score, COM.garveren.HAPI.DiscreteChanceNode node) throws ExceptionGarveren {
		rocGraph.state = 0;
		rocCriterias.state = 0;
		rocGraph.setData(score, node);
		rocCriterias.setData(score, node);
		Vector states = new Vector();
		for (int i = 0; i < node.getNumberOfStates(); i++) {
			states.add(node.getStateLabel(i));
		}
		state.setModel(new javax.swing.DefaultComboBoxModel(states));
		areaUnderCurveLabel.setText("Total area under curve (AUC): "
				+ GarverenGUIUtils.printDouble(rocGraph.getAreaUnderCurve(), 4));
		
		if (useKFold) {
			loglikelihood.setText(GarverenGUIUtils.printDouble(score.getLogLikelihood(score._domain), 4));
			bic.setText(GarverenGUIUtils.printDouble(score.computeBIC(score._dataDomain), 4));
		} else {
			loglikelihood.setText(GarverenGUIUtils.printDouble(score.getLogLikelihood(score._dataDomain), 4));
			bic.setText(GarverenGUIUtils.printDouble(score.computeBIC(score._domain), 4));
		}
	}

	/**
	 * Defaults are k-fold on with 3 iterations until setKFoldData is called.
	 */
	private boolean useKFold = true;
	private int kFoldIterations = 3;
	
	public void setKFoldData(boolean useKFold, int iterations) {
		this.useKFold = useKFold;
		this.kFoldIterations = iterations;
	}

	/**
	 * Draws either an ROC curve with precomputed reference regions or the threshold curves of the
	 * chosen criteria. It keeps the confusion matrices of the current class and is rebuilt through
	 * computeData whenever the data or the class changes.
	 */
	private static class ROCDisplay extends JPanel {
		ModelScoring score;

		COM.garveren.HAPI.DiscreteChanceNode target;

		ConfusionMatrix[] cms;

		int state;

		double areaUnderCurve;
		
		/**
		 * Bit flags for enabledCriterias: specificity 1, sensitivity 2, precision 4, kappa 8.
		 */
		private final int SPEC_ENABLED;
		private final int SENS_ENABLED;
		private final int PREC_ENABLED;
		private final int KAPPA_ENABLED;
		int enabledCriterias;

		/**
		 * 1/sqrt(2π), the factor of the standard normal density used for the reference curves.
		 */
		double reciproot2pi;

		Polygon poly90, poly80, poly70;

		/**
		 * Reference curves for the ROC background, indexed by threshold step; an entry of spec
		 * below 0 marks an unused slot.
		 */
		double[] spec, sens90, sens80, sens70;

		public static final int GRAPH_MODE_ROC = 1;

		public static final int GRAPH_MODE_CRITERIAS = 2;

		private int mode = GRAPH_MODE_CRITERIAS;

		private final int MARGIN = 30;
		
		private final ModelScorePanel owner;

		/**
		 * Creates a new ROCDisplay.
		 * 
		 * @param owner
		 *            The panel holding this display.
		 * @param mode
		 *            The graph mode.
		 */
		public ROCDisplay(ModelScorePanel owner, int mode) {
			this.owner = owner;
			state = 0;

			SPEC_ENABLED = 1 << 0;
			SENS_ENABLED = 1 << 1;
			PREC_ENABLED = 1 << 2;
			KAPPA_ENABLED = 1 << 3;
			enabledCriterias = 0;

			// 6.283185307 is 2π.
			reciproot2pi = 1.0 / Math.sqrt(6.283185307);

			this.mode = GRAPH_MODE_CRITERIAS;
			this.mode = mode;

			// The reference curves are built once here and only in ROC mode, so a criterias
			// display leaves spec and the polygons null. A ROC display keeps enabledCriterias at 0
			// because paint only reads the mask in criterias mode.
			if (mode == GRAPH_MODE_ROC) {
				double[] normalCurve = new double[100];
				double xval;
				spec = new double[200];
				sens90 = new double[200];
				sens80 = new double[200];
				sens70 = new double[200];
				
				// Fills a symmetric bell curve over 100 slots, one slot per 1/18.5 standard
				// deviation: i = 0 writes the peak reciproot2pi to slots 49 and 50, and i = 49
				// writes slots 98 and 1. Slots 0 and 99 are never written and stay 0.
				for (int i = 50; (i--) > 0;) {
					xval = i / 18.5;
					xval = -(xval * xval) / 2.0;
					normalCurve[49 + i] = Math.exp(xval) * reciproot2pi;
					normalCurve[50 - i] = normalCurve[49 + i];
				}
				// Only slots up to 110 get values below, so the -1 left in spec marks the rest as
				// unused for paint.
				for (int n = 0; n < 200; n++) {
					spec[n] = -1;
					sens80[n] = -1;
				}
				int trans90 = 17;
				int trans80 = 11;
				int trans70 = 7;
				double aufpf90, aufpf80, aufpf70;
				double aufnf90, aufnf80, aufnf70;
				double auftnf, aufpf;
				// For each threshold th, spec is the share of the base curve at or above th, and
				// each sens value is the share of a copy of the curve, shifted by trans slots,
				// that falls on the positive side of th. Example: at th = 0 nothing counts as
				// below, so spec and every sens are 1, the point in the top right of the plot; as
				// th grows both fall towards 0.
				for (int th = 0; th < normalCurve.length + trans80; th++) {
					auftnf = 0;
					aufpf = 0;
					aufpf90 = 0;
					aufnf90 = 0;
					aufpf80 = 0;
					aufnf80 = 0;
					aufpf70 = 0;
					aufnf70 = 0;
					for (int j = 0; j < normalCurve.length + trans90; j++) {
						if (j < normalCurve.length) {
							if (j < th) {
								auftnf += normalCurve[j];
							} else {
								aufpf += normalCurve[j];
							}
						}
						if (j > trans90) {
							if (j + trans90 < th) {
								aufnf90 += normalCurve[j - trans90];
							} else {
								aufpf90 += normalCurve[j - trans90];
							}
						}
						if (j > trans80 && j - trans80 < normalCurve.length) {
							if (j + trans80 < th) {
								aufnf80 += normalCurve[j - trans80];
							} else {
								aufpf80 += normalCurve[j - trans80];
							}
						}
						if (j > trans70 && j - trans70 < normalCurve.length) {
							if (j + trans70 < th) {
								aufnf70 += normalCurve[j - trans70];
							} else {
								aufpf70 += normalCurve[j - trans70];
							}
						}
					}
					spec[th] = aufpf / (auftnf + aufpf);
					sens90[th] = aufpf90 / (aufpf90 + aufnf90);
					sens80[th] = aufpf80 / (aufpf80 + aufnf80);
					sens70[th] = aufpf70 / (aufpf70 + aufnf70);
				}
				// Left null so the first paint builds them at the size it draws.
				poly90 = null;
				poly80 = null;
				poly70 = null;

			}
			// A criterias display starts with all four curves on, value 15, matching the initially
			// selected check boxes.
			if (mode == GRAPH_MODE_CRITERIAS) {
				enabledCriterias = SPEC_ENABLED | SENS_ENABLED | KAPPA_ENABLED | PREC_ENABLED;
			}
		}

		/**
		 * Requires a non-null score and node. The recomputation runs immediately, so any
		 * ExceptionGarveren surfaces here.
		 */
		public void setData(ModelScoring score, COM.garveren.HAPI.DiscreteChanceNode node)
				throws ExceptionGarveren {
			this.score = score;
			this.target = node;
			computeData();
		}

		/**
		 * The index must be a state of the target node, as given by the class combo box.
		 */
		public void setState(int state) throws ExceptionGarveren {
			this.state = state;
			computeData();
		}
		
		public void enableSpecificity(boolean enabled) {
			if (enabled) {
				enabledCriterias |= SPEC_ENABLED;				
			} else {
				enabledCriterias &= ~SPEC_ENABLED;				
			}
		}
		
		public void enableSensitivity(boolean enabled) {
			if (enabled) {
				enabledCriterias |= SENS_ENABLED;				
			} else {
				enabledCriterias &= ~SENS_ENABLED;				
			}
		}
		
		public void enablePrecision(boolean enabled) {
			if (enabled) {
				enabledCriterias |= PREC_ENABLED;				
			} else {
				enabledCriterias &= ~PREC_ENABLED;				
			}
		}
		
		public void enableKappa(boolean enabled) {
			if (enabled) {
				enabledCriterias |= KAPPA_ENABLED;				
			} else {
				enabledCriterias &= ~KAPPA_ENABLED;				
			}
		}		

		/**
		 * Scores the target node for the current state, with k-fold cross-validation when the
		 * owner asks for it, then builds 11 confusion matrices at evenly spread cut-off points.
		 * Only the ROC display computes the AUC; a criterias display keeps areaUnderCurve at 0.
		 * invalidate marks the layout stale; the callers repaint afterwards.
		 */
		private void computeData() throws ExceptionGarveren {
			if (owner.useKFold) {
				score.kFoldComputeProbabilities(target, state, owner.kFoldIterations);
			} else {
				score.computeProbabilities(target, state);
			}
			int cutoffPoints = 11;
			cms = new ConfusionMatrix[cutoffPoints];
			ROC roc = new ROC();
			roc.computeCMs(score, cms, cutoffPoints, state);

			if (mode == GRAPH_MODE_ROC) {
				areaUnderCurve = roc.computeAUC(score, state);
				double x, y;
				for (int i = cms.length - 1; i >= 0; i--) {
					x = 1 - cms[i].specificity();
					y = cms[i].sensitivity();
				}
			}
			invalidate();
		}

		protected double getAreaUnderCurve() {
			return areaUnderCurve;
		}

		/**
		 * 200 by 200 leaves a 140 pixel plot after the 30 pixel margins on each side.
		 */
		public java.awt.Dimension getPreferredSize() {
			return new java.awt.Dimension(200, 200);
		}

		public void setMode(int mode) {
			this.mode = mode;
		}

		/**
		 * The plot is the largest square fitting inside MARGIN on every side, centred, with (xOrg,
		 * yOrg) at its bottom-left corner and y going up. Example: at 200 by 200, size is 140,
		 * xOrg is 30 and yOrg is 170.
		 */
		public void paint(java.awt.Graphics g) {
			double x, y, oldX, oldY;
			java.awt.Image img;
			int width = getSize().width;
			int height = getSize().height;
			int size = Math.min(width, height) - 2 * MARGIN;
			int xOrg = (width - size) / 2;
			int yOrg = height - (height - size) / 2;

			g.setColor(java.awt.Color.white);
			g.fillRect(0, 0, width, height);
			if (mode == GRAPH_MODE_ROC) {
				// paint the 70%, 80% and 90% areas
				if (poly90 == null) {
					int oldSpec = -2;
					poly90 = new Polygon();
					poly80 = new Polygon();
					poly70 = new Polygon();
					for (int i = 0; i < spec.length; i++) {
						if (spec[i] >= 0) {
							if (Math.abs(oldSpec - spec[i] * size) > 2) {
								poly90.addPoint((int) (xOrg + spec[i] * size),
										(int) (yOrg - sens90[i] * size));
								poly80.addPoint((int) (xOrg + spec[i] * size),
										(int) (yOrg - sens80[i] * size));
								poly70.addPoint((int) (xOrg + spec[i] * size),
										(int) (yOrg - sens70[i] * size));
								oldSpec = (int) (spec[i] * size);
							}
						}
					}
					poly90.addPoint(xOrg, yOrg - size);
					poly80.addPoint(xOrg, yOrg - size);
					poly70.addPoint(xOrg, yOrg - size);
				}
				// Drawn from the widest region to the narrowest, so the 90 region ends on top.
				g.setColor(java.awt.Color.yellow);
				g.fillPolygon(poly70);
				g.setColor(java.awt.Color.green);
				g.fillPolygon(poly80);
				g.setColor(new java.awt.Color(0, 200, 0));
				g.fillPolygon(poly90);
			}

			g.setColor(java.awt.Color.gray);
			// Both endpoints are equal, so each call draws a single dot, giving an 11 by 11 grid
			// of dots at tenths of the plot.
			for (int gx = 0; gx <= 10; gx++) {
				for (int gy = 0; gy <= 10; gy++) {
					g.drawLine((int) (xOrg + (gx / 10.0) * size),
							(int) (yOrg - (gy / 10.0) * size),
							(int) (xOrg + (gx / 10.0) * size),
							(int) (yOrg - (gy / 10.0) * size));
				}
			}
			if (mode == GRAPH_MODE_ROC) {
				// The chance diagonal from (0,0) to (1,1).
				g.drawLine(xOrg, yOrg, xOrg + size, yOrg - size);
			}

			g.setColor(java.awt.Color.black);
			g.drawLine(xOrg, yOrg, xOrg, yOrg - (size + 5)); // Y axis
			g.drawLine(xOrg - 6, yOrg - (size + 5), xOrg + 6, yOrg - (size + 5)); // Y
																					// axis
			g.drawLine(xOrg - 6, yOrg - (size + 5), xOrg, yOrg - (size + 11)); // Y
																				// axis
			g.drawLine(xOrg + 6, yOrg - (size + 5), xOrg, yOrg - (size + 11)); // Y
																				// axis
			g.drawLine(xOrg, yOrg, xOrg + size + 5, yOrg); // X axis
			g.drawLine(xOrg + size + 5, yOrg - 6, xOrg + size + 5, yOrg + 6); // X
																				// axis
			g.drawLine(xOrg + size + 5, yOrg - 6, xOrg + size + 11, yOrg); // X
																			// axis
			g.drawLine(xOrg + size + 5, yOrg + 6, xOrg + size + 11, yOrg); // X
																			// axis

			g.drawString("0", xOrg - 2, yOrg + 15);
			g.drawString("1", xOrg + size - 3, yOrg + 15);

			g.drawString("0", xOrg - 12, yOrg + 5);
			g.drawString("1", xOrg - 12, yOrg - (size - 4));

			oldX = 0;
			oldY = 0;

			if (mode == GRAPH_MODE_ROC) {
				// ROC curve
				for (int i = cms.length - 1; i >= 0; i--) {
					x = 1 - cms[i].specificity();
					y = cms[i].sensitivity();
					g.drawLine(xOrg + (int) (oldX * size), yOrg
							- (int) (oldY * size), xOrg + (int) (x * size),
							yOrg - (int) (y * size));
					oldX = x;
					oldY = y;
				}
				// Finishes the curve with a horizontal line from the last point to the right edge
				// at the same height.
				g.drawLine(xOrg + (int) (oldX * size), yOrg
						- (int) (oldY * size), xOrg + size, yOrg
						- (int) (oldY * size));
			}
			if (mode == GRAPH_MODE_CRITERIAS) {
				// graphs of different criteria
				int optimalIndex = 0;
				double optimal = 0;
				double ySpec = 0;
				double ySpecO = 0;
				double ySens = 0;
				double ySensO = 0;
				double yKappa = 0;
				double yKappaO = 0;
				double yPrecision = 0;
				double yPrecisionO = 0;
				// Each point's x is the matrix threshold clamped to 0..1. Lines need a previous
				// point, so the first iteration, the last index, only records values; after it
				// each enabled criterion gets a segment from the previous x and value to the
				// current ones.
				for (int i = cms.length - 1; i >= 0; i--) {
					x = Math.min(1.0, Math.max(0.0, cms[i].threshold));
					ySpec = cms[i].specificity();
					ySens = cms[i].sensitivity();
					// Cohen's kappa can be negative, and then it is drawn below the x axis.
					yKappa = cms[i].kappa();
					yPrecision = cms[i].precision();
					
					if ((enabledCriterias & SPEC_ENABLED) == SPEC_ENABLED) {
						g.setColor(COLOR_SPECIFICITY);				
						if (i < cms.length - 1) {
							g.drawLine(xOrg + (int) (oldX * size), yOrg
									- (int) (ySpecO * size), xOrg
									+ (int) (x * size), yOrg + (- (int) (ySpec * size)));
						}
					}
					
					if ((enabledCriterias & SENS_ENABLED) == SENS_ENABLED) {
						g.setColor(COLOR_SENSITIVITY);				
						if (i < cms.length - 1) {
							g.drawLine(xOrg + (int) (oldX * size), yOrg
									- (int) (ySensO * size), xOrg
									+ (int) (x * size), yOrg + (- (int) (ySens * size)));
						}
					}
					
					if ((enabledCriterias & KAPPA_ENABLED) == KAPPA_ENABLED) {
						g.setColor(COLOR_KAPPA);
						if (i < cms.length - 1) {
							g.drawLine(xOrg + (int) (oldX * size), yOrg
									- (int) (yKappaO * size), xOrg
									+ (int) (x * size), yOrg + (- (int) (yKappa * size)));
						}
					}

					if ((enabledCriterias & PREC_ENABLED) == PREC_ENABLED) {
						g.setColor(COLOR_PRECISION);
						if (i < cms.length - 1) {
							g.drawLine(xOrg + (int) (oldX * size), yOrg
									- (int) (yPrecisionO * size), xOrg
									+ (int) (x * size), yOrg + (- (int) (yPrecision * size)));
						}
					}						

					// Keeps the index of the largest specificity + sensitivity - 1; since optimal
					// starts at 0, only a positive value replaces index 0.
					if (ySpec - (1 - ySens) > optimal) {
						optimal = ySpec - (1 - ySens);
						optimalIndex = i;
					}
					oldX = x;
					ySpecO = ySpec;
					ySensO = ySens;
					yKappaO = yKappa;
					yPrecisionO = yPrecision;
				}
			}

			if (mode == GRAPH_MODE_ROC) {
				// The y label is drawn as a rotated image at the left edge, centred on the plot
				// height.
				img = GarverenGUIUtils.createRotatedImage(this, "sensitivity",
						g.getFontMetrics(), g.getFont(), java.awt.Color.white,
						java.awt.Color.black);
				g.drawImage(img, 5, yOrg - (size + img.getHeight(this)) / 2,
						this);

				g.setColor(java.awt.Color.black);
				g.drawString("1-specificity", xOrg
						+ (size - javax.swing.SwingUtilities
								.computeStringWidth(g.getFontMetrics(),
										"1-specificity")) / 2, yOrg + 17);
			}
			if (mode == GRAPH_MODE_CRITERIAS) {
				g.setColor(java.awt.Color.black);
				g.drawString("Threshold", xOrg
						+ (size - javax.swing.SwingUtilities
								.computeStringWidth(g.getFontMetrics(),
										"Threshold")) / 2, yOrg + 17);
			}
			// The border is painted last, over the white fill that covers the whole component.
			getBorder().paintBorder(this, g, 0, 0, width, height);
		}
	}
}
