/*
 * Runs a modal parameter sensitivity dialog on the compiled domain of the current project. The
 * user picks a hypothesis node and one state (or all states) plus a parameter node; the code asks
 * the hypothesis to compute sensitivity data, reads four constants {a, b, c, d} per entry of the
 * parameter node's table, and plots (a*x + b)/(c*x + d) for x from 0.01 to about 1.00. Selecting a
 * cell of the parameter table sets pointY and redraws the graph and its info table, plus two gray
 * bound curves when one state is shown. The flags computeSensitivity and cptResults act as caches,
 * and every change of selection, case or evidence resets them before the next getParameters call.
 * Min, max and average sensitivity values are written onto the matching network panel nodes and
 * reset to sentinels on Cancel or close.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInconsistencyOrUnderflow;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.ParseListener;
import COM.garveren.HAPI.Table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Modal dialog owned by Garveren.mainFrame; its panels are built in the constructor only after
 * checkDomain and loadCaseFromDomain succeed, otherwise the constructor returns before making it
 * visible.
 */
public class ParameterSensitivityPanel extends JDialog {

	/**
	 * Same object as this, kept so anonymous listeners, where this is the listener, can pass the
	 * dialog as owner, as the LearningWizard call does.
	 */
	private ParameterSensitivityPanel self;

	// Whether or not a case has been loaded
	private boolean isCaseLoaded;

	// Whether or not the domain can show expressions
	private boolean originalCanShowExpressions = false;

	// Whether or not the selected hypothesis changed
	private boolean hypothesisChanged = true;

	// Whether or not the evidence set in the current memory changed
	private boolean stateChanged = true;

	// Whether or not it is necessary to compute sensitivity analysis for the
	// selected data
	private boolean computeSensitivity = true;

	// Whether or not the variable for sensitivity analysis changed
	private boolean variableChanged = true;

	// The framework
	private GarverenProjectFrame projectFrame;
	private GarverenGUIFrame guiFrame;

	// The domain
	private Domain domain;
	/**
	 * All domain nodes, read in createLeftPanel; ddNodes is filled from it in iteration order, and
	 * that order is what ties a combo index to a node.
	 */
	private NodeList nodes;

	// ArrayList to contain all DCC nodes in the domain
	private ArrayList<COM.garveren.HAPI.DiscreteChanceNode> ddNodes;

	// Panel containing this panel
	private ParameterSensitivityPanel psp;

	// The table used for sensitivity results
	private JTable dataTable;

	// The node table of the selected parameter variable
	private NodeTable nt;

	// The graphic table used for sensitivity results
	private GraphicTable graphicTable;

	// Table wrapper used for scrolling to selection
	private TableWrapper tableWr = null;

	// ArrayList to contain the current memory
	private ArrayList casemodels;

	// Various variables
	private Color[] colors;
	/**
	 * Shown next to the dialog by HelpListener, which also sets the page to display.
	 */
	private HelpPanel helpPanel;
	/**
	 * Cache for the all-states path: the key is the hypothesis state index and the value has one
	 * slot per entry of the parameter node's table, each slot the four constants or null. Null
	 * means stale; computeOneOutputParametersForAllStates fills it, and selection, case or
	 * evidence changes set it back to null.
	 */
	private HashMap<Integer, double[][]> cptResults;
	/**
	 * Color map over the parameter table, with rows = table size / number of states and one column
	 * per state; computeColorMapValues fills it and updateColormapWithNewValues hands it to mgt.
	 */
	private float[][] colorMapValues = (float[][]) null;
	/**
	 * Created by createTable; updateColormapWithNewValues dereferences it, so createTable must
	 * have run first.
	 */
	private CustomModeGraphicTable mgt = null;
	/**
	 * Constants {a, b, c, d} last read by createMultipleGraph for the line being drawn.
	 */
	private double[] results;
	/**
	 * Probability in the currently selected parameter table cell, set by SelectionListener; the
	 * plotted point, the line titles and the sensitivity value are evaluated at this x.
	 */
	private double pointY = 0.0D;

	// The scrollpanes
	private JScrollPane viewCasePanel;
	/**
	 * Shows the info table for the graph's lines, built by createTableView, below the hypothesis
	 * and parameter selectors.
	 */
	private JScrollPane scrollpane;
	private JScrollPane tableScrollPane;

	// The MultipleLineGraph object
	MultipleLineGraph mlg;

	// The splitpane of the bottom panel
	JSplitPane splitPane;

	// The panels
	private JPanel linesPanel;
	private JPanel colorChartPanel;

	// The checkbox
	private JCheckBox allStatesBox;

	// The internal frame
	private JInternalFrame iframe;

	// The panels
	private JPanel leftPanel;
	private JPanel rightPanel;
	private JPanel bottomPanel;
	private JPanel topPanel;
	private JPanel buttonPanel;
	private JPanel graphPanel;
	/**
	 * Holds the table wrapper of the parameter node; createTable empties and refills it.
	 */
	private JPanel tablePanel;

	// The comboboxes
	private JComboBox hypoStateCombo;
	/**
	 * Items are added in ddNodes order, so the selected index is also the ddNodes index;
	 * getSelectedHypothesisNode relies on this.
	 */
	private GarverenComboBox hypoVariableCombo;
	/**
	 * Same ordering rule as hypoVariableCombo, used by getSelectedVariableNode and
	 * ParameterListener.
	 */
	private GarverenComboBox paraVariableCombo;

	// The JLabels
	private JLabel hypoVariableLabel;
	private JLabel hypoStateLabel;
	private JLabel paraVariableLabel;
	/**
	 * Shows the name of the loaded data source; reset to "---" when cases are cleared.
	 */
	private JLabel databaseLabel;
	private JLabel numberOfCasesLabel;

	// The JButtons
	private JButton networkButton;
	private JButton sortButton;
	private JButton fileCasesButton;
	private JButton casesButton;
	private JButton clearButton;
	private JButton helpButton;
	private JButton cancelButton;
	private JButton caseDbButton;

	// The radiobuttons
	private JRadioButton minRadio;
	/**
	 * minRadio and maxRadio pick how computeColorMapValues combines values over hypothesis states;
	 * they are enabled only while all states are shown.
	 */
	private JRadioButton maxRadio;

	/** ChangeListener for the value plotted in graph */
	private ChangeListener valueChangeListener;

	/**
	 * The constructor
	 */
	public ParameterSensitivityPanel(GarverenProjectFrame frame,
			GarverenGUIFrame gFrame) {
		// Modal, so input to the main frame is blocked while the dialog is open.
		super(Garveren.mainFrame, GarverenGUIConstants.get("SA_Title"), true);
		this.self = this;

		this.projectFrame = frame;
		this.guiFrame = gFrame;
		// Set isCaseLoaded to "false" until a case is loaded
		this.isCaseLoaded = false;

		// Create the panels and the splitpane and the table and the iframe
		tablePanel = new JPanel(new GridLayout(1, 1));
		// Nulling these makes createGraph and createMultipleGraph take their first-time branches,
		// which construct graphPanel and mlg.
		iframe = null;
		graphPanel = null;
		colorChartPanel = null;
		splitPane = null;
		mlg = null;
		nt = null;
		graphicTable = null;

		// Fill the color array
		filColorArray();

		TitledPanel outerPanel = new TitledPanel(GarverenGUIConstants
				.get("SA_Title"));

		// psp, like self, lets anonymous listeners reach the dialog as a parent component and
		// dispose it.
		this.psp = this;

		// checkDomain also sets the domain field that every later step reads.
		if (checkDomain(frame) == false)
			return;

		// Create the topPanel
		topPanel = new JPanel();

		// Pending evidence is propagated before any sensitivity data is computed; on failure the
		// constructor stops with an error dialog.
		try {
			loadCaseFromDomain();
		} catch (ExceptionGarveren h) {
			new GarverenGUIError(GarverenGUIConstants.get("SA_Error_No_Case"));
			return;
		}

		// Create the help panel
		this.helpPanel = new HelpPanel(this);

		// Create the panels
		createLeftPanel();
		createRightPanel();
		// Creates clearButton, which the case listeners and SelectionListener enable later.
		createButtonPanel();

		// Create the bottom panel
		createBottomPanel();

		this.topPanel.setLayout(new BorderLayout(10, 10));
		this.topPanel.add(this.leftPanel, "Center");
		this.topPanel.add(this.rightPanel, "East");

		// Selectors and the button row are stacked at the top; the bottom panel gets the remaining
		// height of outerPanel.
		JPanel pref = new JPanel(new BorderLayout(5, 5));
		pref.add(this.topPanel, "Center");
		pref.add(this.buttonPanel, "South");

		outerPanel.setLayout(new BorderLayout());
		outerPanel.add(pref, "North");
		outerPanel.add(this.bottomPanel, "Center");

		// Set LOC and SIZE etc for this panel and the dispose listener
		setLayout(new GridLayout(1, 1));
		getContentPane().add(outerPanel);

		// pack fixes the preferred size before it is used to center the dialog on the main frame.
		pack();
		// Centered on the main frame and clamped at 0: a frame at x = 100 and 800 wide with a
		// 1000-wide dialog gives 100 + 400 - 500 = 0, and a 1200-wide dialog would give -100,
		// which is set to 0.
		int locationX = Garveren.mainFrame.getX()
				+ ((Garveren.mainFrame.getWidth() / 2) - (getPreferredSize().width / 2));
		int locationY = Garveren.mainFrame.getY()
				+ ((Garveren.mainFrame.getHeight() / 2) - (getPreferredSize().height / 2));

		setLocation(locationX < 0 ? 0 : locationX, locationY < 0 ? 0
				: locationY);

		// Disposing on close leaves the cleanup to CloseListener.windowClosing, which runs before
		// the dialog goes away.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.addWindowListener(new CloseListener(this.domain,
				this.projectFrame.getNetworkPanel()));
		// Because the dialog is modal, setVisible(true) returns only after the dialog is hidden or
		// disposed.
		setVisible(true);
		setResizable(true);
	}

	/**
	 * This class is used when the dialog is closing
	 */
	private class CloseListener implements WindowListener {

		private Domain domain;
		private NetworkPanel netPanel;

		public CloseListener(Domain domain, NetworkPanel netPanel) {
			this.domain = domain;
			this.netPanel = netPanel;
		}

		public void windowActivated(WindowEvent e) {
		}

		/**
		 * Same cleanup as the Cancel button: resets the sensitivity values on the network panel
		 * nodes and re-enables networkButton through removeValueChangeListener.
		 */
		public void windowClosing(WindowEvent e) {
			removeValueChangeListener();
			clearMinMaxSensitivityValues();
		}

		public void windowDeactivated(WindowEvent e) {
		}

		public void windowDeiconified(WindowEvent e) {
		}

		public void windowIconified(WindowEvent e) {
		}

		public void windowOpened(WindowEvent e) {
		}

		public void windowClosed(WindowEvent e) {
		}
	}

	/**
	 * This class is used for handling when the helpbuttons are pressed
	 */
	private class HelpListener implements ActionListener {

		String helpPage;

		/**
		 * @param helpPage
		 *            The String specifing the page to be shown
		 */
		public HelpListener(String helpPage) {
			this.helpPage = helpPage;
		}

		/**
		 * Places the help panel left of the dialog; if fewer than 5 pixels would remain it goes to
		 * the right, and if that passes the screen width minus 5 it is pinned at x = 5. A dialog
		 * at x = 200 with a 300-wide help panel gives -100, so the right side is tried.
		 */
		public void actionPerformed(ActionEvent e) {
			helpPanel.setHelpPage(helpPage);
			if (!helpPanel.isVisible()) {
				int locationX = getX() - helpPanel.getWidth();
				if (locationX < 5) {
					locationX = getX() + getWidth();
					if (locationX + helpPanel.getWidth() > Toolkit
							.getDefaultToolkit().getScreenSize().width - 5) {
						locationX = 5;
					}
				}
				helpPanel.setLocation(locationX, getY());
				helpPanel.setVisible(true);
			}
		}
	}

	/**
	 * This method fill the colorarray with colors used in the graph
	 */
	private void filColorArray() {
		// Colors for the all-states lines, indexed by hypothesis state; createMultipleGraph uses a
		// darker first color for an index of 100 or more.
		colors = new Color[100];

		colors[0] = Color.RED;
		colors[1] = Color.CYAN;
		colors[2] = Color.ORANGE;
		colors[3] = Color.MAGENTA;
		colors[4] = Color.GREEN;
		colors[5] = Color.GRAY;
		colors[6] = Color.LIGHT_GRAY;
		colors[7] = Color.PINK;
		colors[8] = Color.YELLOW;
		colors[9] = Color.DARK_GRAY;

		int red,green,blue;
		red = 255;
		green = 0;
		blue = 150;
		// Each step moves every component by 5. At k = 39 the color is (110, 145, 5). Blue must
		// not go below 0, or the Color constructor throws IllegalArgumentException.
		for(int k = 10; k < 40; k++) {
			colors[k] = new Color(red,green,blue);
			red -= 5;
			green += 5;
			blue -= 5;
		}
	}

	/**
	 * This method creates the upper left panel in the dialog
	 */
	private void createLeftPanel() {
		Dimension comboSize = new Dimension(150, 20);
		Dimension comboSizeAll = new Dimension(150, 20);
		Dimension borderSize11 = new Dimension(1, 3);
		Dimension borderSize33 = new Dimension(1, 4);
		Dimension borderSize3 = new Dimension(5, 1);

		try {
			// The domain's nodes are read once here; ddNodes and both variable combos are built
			// from this list.
			nodes = domain.getNodes();

			leftPanel = new JPanel();

			JPanel totalLeftPanel = new JPanel(new BorderLayout(15, 15));
			ddNodes = new ArrayList<COM.garveren.HAPI.DiscreteChanceNode>();

			// Create the comboboxes
			leftPanel.setLayout(new BorderLayout());

			// Three rows (hypothesis, state, parameter) in two parallel one-column grids, so each
			// label lines up with its selector.
			JPanel labels = new JPanel(new GridLayout(3, 1));
			JPanel comboPanel = new JPanel(new GridLayout(3, 1));

			hypoVariableLabel = new JLabel("<html><B>"
					+ GarverenGUIConstants.get("SA_Hypo_Variable") + "</B></html>");
			hypoVariableCombo = new GarverenComboBox();

			// Set sizes and layout for the labels
			hypoVariableLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
			// Label height is set to the combo height so the label grid and the selector grid have
			// equal rows.
			hypoVariableLabel
					.setPreferredSize(new Dimension((int) hypoVariableLabel
							.getPreferredSize().getWidth(),
							(int) hypoVariableCombo.getPreferredSize()
									.getHeight()));

			// Set sizes and layout for the combo
			hypoVariableCombo.setAlignmentX(Component.RIGHT_ALIGNMENT);
			hypoVariableCombo.setBackground(Color.WHITE);

			Iterator<COM.garveren.HAPI.Node> iter = nodes.iterator();

			COM.garveren.HAPI.Node n;

			// Only discrete chance nodes are listed, and each one is added to the combo and to
			// ddNodes in the same step, keeping combo index i equal to ddNodes index i.
			while (iter.hasNext()) {
				n = iter.next();
				if (n instanceof COM.garveren.HAPI.DiscreteChanceNode) {
					hypoVariableCombo
							.addItem(GarverenGUIUtils.getNodeTitle((COM.garveren.HAPI.Node) n));
					ddNodes.add((COM.garveren.HAPI.DiscreteChanceNode) n);
				}
			}
			hypoVariableCombo.validatePopupWidth();

			// A new hypothesis invalidates everything: caches are reset, the graph and its table
			// are cleared, the state combo is refilled for the new node, and parameters and the
			// color map are recomputed.
			hypoVariableCombo.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					try {
						if (e.getStateChange() == ItemEvent.SELECTED) {
							computeSensitivity = true;
							// Cached constants belong to the previous hypothesis node.
							cptResults = (HashMap<Integer, double[][]>) null;
							clearMinMaxSensitivityValues();

							createTableView(null);
							mlg.removeLines();
							mlg.repaint();
							int index = hypoVariableCombo.getSelectedIndex();
							COM.garveren.HAPI.DiscreteChanceNode selectedNode = (COM.garveren.HAPI.DiscreteChanceNode) ddNodes
									.get(index);

							// State items are numeric values for interval and numbered nodes and
							// labels for every other discrete chance node.
							hypoStateCombo.removeAllItems();
							int stateCount = selectedNode.getNumberOfStates();

							for (int i = 0; i < stateCount; i++) {

								// NumberedDCNode is not a subclass of
								// IntervalDCNode
								if (selectedNode instanceof IntervalDCNode) {
									IntervalDCNode dccNode = (IntervalDCNode) selectedNode;
									hypoStateCombo
											.addItem(dccNode.getStateValue(i));

								} else if (selectedNode instanceof NumberedDCNode) {
									NumberedDCNode dccNode = (NumberedDCNode) selectedNode;
									hypoStateCombo
											.addItem(dccNode.getStateValue(i));

								} else {
									hypoStateCombo.addItem(selectedNode
											.getStateLabel(i));
								}

							}

							// With -1 both forms return null; they run for their side effects:
							// computing sensitivity data, updating node min/max values and
							// notifying the value-change listener. The two-argument form also
							// fills cptResults for all states.
							if (allStatesBox.isSelected())
								getParameters(-1, -1);
							else
								getParameters(-1);

							// The color map is rebuilt for the new hypothesis against the current
							// parameter node and pushed to mgt.
							computeColorMapValues();
							updateColormapWithNewValues();
						}

					} catch (ExceptionGarveren exception_garveren) {
						new GarverenGUIError(exception_garveren.getMessage());
					}

				}
			});
			hypoVariableCombo.setSelectedIndex(0);

			labels.add(hypoVariableLabel);
			comboPanel.add(hypoVariableCombo);

			hypoStateLabel = new JLabel("<html><B>"
					+ GarverenGUIConstants.get("SA_State") + "</B></html>");
			hypoStateLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
			hypoStateLabel.setPreferredSize(new Dimension((int) hypoVariableLabel.getPreferredSize().getWidth(),(int) hypoVariableCombo.getPreferredSize().getHeight()));
			hypoStateCombo = new JComboBox();
			hypoStateCombo.setAlignmentX(Component.RIGHT_ALIGNMENT);
			hypoStateCombo.setBackground(Color.WHITE);

			// Initial fill of the state combo for the currently selected hypothesis, using the
			// same value-or-label rule as the listener above.
			int index = hypoVariableCombo.getSelectedIndex();
			COM.garveren.HAPI.DiscreteNode allStates = (COM.garveren.HAPI.DiscreteNode) ddNodes
					.get(index);
			int states = allStates.getNumberOfStates();

			for (int i = 0; i < states; i++) {

				if (allStates instanceof IntervalDCNode) {
					IntervalDCNode dccNode = (IntervalDCNode) allStates;
					hypoStateCombo.addItem(dccNode.getStateValue(i));

				} else if (allStates instanceof NumberedDCNode) {
					NumberedDCNode dccNode = (NumberedDCNode) allStates;
					hypoStateCombo.addItem(dccNode.getStateValue(i));

				} else {
					hypoStateCombo.addItem(allStates.getStateLabel(i));
				}

			}

			// A state change keeps cptResults, which already holds constants for every state, but
			// marks the single-state data stale and redraws from an empty graph.
			hypoStateCombo.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						computeSensitivity = true;
						clearMinMaxSensitivityValues();
						clearGraph();

						caseDbButton.requestFocus();
						try {
							getParameters(-1);
							computeColorMapValues();
							updateColormapWithNewValues();
						} catch (ExceptionGarveren h) {
							new GarverenGUIError(h.getMessage());
						}
					}
				}
			});

			// State combo and the all-states check box share one row.
			JPanel combepanel = new JPanel(new GridLayout(1, 2));
			allStatesBox = new JCheckBox(GarverenGUIConstants.get("SA_All_States"),
					false);
			combepanel.add(hypoStateCombo);
			combepanel.add(allStatesBox);

			labels.add(hypoStateLabel);
			comboPanel.add(combepanel);

			// Runs on both check and uncheck, since either switches between the single-state and
			// all-states paths; the radios are enabled only with all states, where a min or max
			// across states applies. Errors here are ignored.
			allStatesBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					clearGraph();
					computeSensitivity = true;
					cptResults = null;
					enableRadioButtons(allStatesBox.isSelected());
					if (allStatesBox.isSelected()) {
						hypoStateCombo.setEnabled(false);
						try {
							getParameters(-1, -1);
							computeColorMapValues();
							updateColormapWithNewValues();
						} catch (ExceptionGarveren h) { }
					} else {
						hypoStateCombo.setEnabled(true);
						try {
							getParameters(-1);
							computeColorMapValues();
							updateColormapWithNewValues();
						} catch (ExceptionGarveren h) { }
					}

				}
			});

			paraVariableLabel = new JLabel("<html><B>"
					+ GarverenGUIConstants.get("SA_Para_Variable") + "</B></html>");
			paraVariableLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
			paraVariableLabel.setPreferredSize(new Dimension((int) hypoVariableLabel.getPreferredSize().getWidth(),(int) hypoVariableCombo.getPreferredSize().getHeight()));

			paraVariableCombo = new GarverenComboBox();
			paraVariableCombo.setAlignmentX(Component.RIGHT_ALIGNMENT);
			paraVariableCombo.setBackground(Color.WHITE);

			Iterator<COM.garveren.HAPI.DiscreteChanceNode> iter1 = ddNodes
					.iterator();

			while (iter1.hasNext()) {
				paraVariableCombo
						.addItem(GarverenGUIUtils.getNodeTitle((COM.garveren.HAPI.Node) iter1.next()));
			}

			// A new parameter node makes all cached constants inapplicable; createTable rebuilds
			// the table, its selection listeners and the color map.
			paraVariableCombo.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						computeSensitivity = true;
						cptResults = null;
						clearGraph();
						caseDbButton.requestFocus();
						createTable(); 
						
					}

				}
			});

			// Both single combos are as wide as the state combo plus the check box, so all three
			// rows end at the same edge.
			int w = (int) hypoStateCombo.getPreferredSize().getWidth()
					+ (int) allStatesBox.getPreferredSize().getWidth();

			hypoVariableCombo.setPreferredSize(new Dimension(w, 20));
			paraVariableCombo.setPreferredSize(new Dimension(w, 20));

			labels.add(paraVariableLabel);
			comboPanel.add(paraVariableCombo);

			totalLeftPanel.add(labels, "West");
			totalLeftPanel.add(comboPanel, "Center");

			JPanel imagePanel = new JPanel();
			imagePanel.setLayout(new BoxLayout(imagePanel, BoxLayout.X_AXIS));

			// Create the color chart
			createColorChart();
			scrollpane.setBorder(BorderFactory.createLoweredBevelBorder());
			scrollpane.setPreferredSize(new Dimension(300, 150));
			scrollpane.getViewport().setBackground(Color.white);

			JPanel totalRightPanel = new JPanel(new BorderLayout());
			totalRightPanel.add(totalLeftPanel, "North");
			totalRightPanel.add(new JLabel("  "), "South");

			leftPanel.add(totalRightPanel, "North");

			leftPanel.add(scrollpane, "Center");
		} catch (ExceptionGarveren h) {
			new GarverenGUIError(h.getMessage());
		}

	}

	/**
	 * This method creates the upper right panel in the dialog
	 */
	private void createRightPanel() {
		rightPanel = new JPanel();
		rightPanel.setBorder(BorderFactory.createRaisedBevelBorder());

		// Create the sensitivity graph
		createGraph(0);
		rightPanel.removeAll();
		rightPanel.add(graphPanel);
	}

	/**
	 * This method creates the bottom panel in the dialog
	 */
	private void createBottomPanel() {
		// Create the panels
		JPanel topPanel = new JPanel(new BorderLayout());
		// Top half shows loaded cases; bottom half holds the min/max radios and the parameter
		// table.
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.setBorder(BorderFactory.createEtchedBorder());

		// Fill the topPanel
		viewCasePanel = new JScrollPane();
		viewCasePanel.setPreferredSize(new Dimension(500, 150));
		viewCasePanel.getViewport().setBackground(Color.white);

		databaseLabel = new JLabel(GarverenGUIConstants.get("AW_Data_file") + ": "
				+ "---");
		numberOfCasesLabel = new JLabel(
				GarverenGUIConstants.get("AW_Data_number_of_cases") + "0",
				JLabel.RIGHT);

		JPanel labelPanel = new JPanel(new GridLayout(1, 2));
		labelPanel.add(databaseLabel);
		labelPanel.add(numberOfCasesLabel);
		topPanel.add(labelPanel, "North");
		topPanel.add(viewCasePanel, "Center");

		// Fill the bottomPanel
		JPanel bottomMessPane = new JPanel(new BorderLayout()); 

		JPanel radioPanel = new JPanel(new BorderLayout());
		// Min is the default; both radios stay disabled until all states are selected.
		maxRadio = new JRadioButton(GarverenGUIConstants.get("PSW_Max_SV"));
		maxRadio.setToolTipText(GarverenGUIConstants.get("PSW_Max_Sensitivity_Values"));
		RadioListener listener1 = new RadioListener();
		maxRadio.addActionListener(listener1);

		minRadio = new JRadioButton(GarverenGUIConstants.get("PSW_Min_SV"));
		minRadio.setToolTipText(GarverenGUIConstants.get("PSW_Min_Sensitivity_Values"));
		minRadio.setSelected(true);
		minRadio.addActionListener(listener1);
		enableRadioButtons(false);

		// The group makes min and max exclusive.
		ButtonGroup radioButtonGroup = new ButtonGroup();
		radioButtonGroup.add(minRadio);
		radioButtonGroup.add(maxRadio);
		JPanel radioButtonPanel = new JPanel(new GridLayout(1, 2));
		radioButtonPanel.add(minRadio);
		radioButtonPanel.add(maxRadio);
		radioPanel.add(radioButtonPanel, "West");
		bottomMessPane.add(radioPanel, "North");
		bottomMessPane.add(tablePanel, "Center");

		// empty table for data is created and added to its panel
		createTable();		
		
		splitPane.setTopComponent(topPanel);
		splitPane.setBottomComponent(bottomMessPane);

		bottomPanel.add(splitPane, "Center");

		// Fill the bottom-bottomPanel with buttons
		JPanel buttonPanel = new JPanel();
		JPanel bottomButtonPanel = buttonPanel;
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		JPanel leftButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel rightButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		helpButton = new JButton(GarverenGUIConstants.get("help_button"));
		helpButton.setAlignmentX(2.0F);
		helpButton.addActionListener(new HelpListener(GarverenGUIConstants
				.get("SA_Sensitivity_help_page")));

		cancelButton = new JButton(GarverenGUIConstants.get("SA_BUTTON_Cancel"));
		cancelButton.setAlignmentX(4.0F);

		// dispose does not raise windowClosing, so the cleanup that CloseListener does is repeated
		// here before disposing.
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeValueChangeListener();
				clearMinMaxSensitivityValues();
				psp.dispose();
			}
		});
		leftButtonPanel.add(helpButton);
		rightButtonPanel.add(cancelButton);

		bottomButtonPanel.add(leftButtonPanel);
		bottomButtonPanel.add(rightButtonPanel);

		bottomPanel.add(bottomButtonPanel, "South");
	}

	/**
	 * This method creates buttons for loading new cases etc
	 */
	private void createButtonPanel() {

		JPanel tempPanel = new JPanel(new GridLayout(1, 3));

		buttonPanel = new JPanel(new BorderLayout(5, 5));

		// clearButton
		clearButton = new JButton(GarverenGUIConstants.get("SA_Clear"));
		clearButton.setToolTipText(GarverenGUIConstants.get("SA_ToolTip_Clear"));
		clearButton.setEnabled(false);
		// Drops the graph, the case view and the loaded cases; initializeNetwork sets the case
		// count to 0 and reinitializes the belief bar panel.
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearGraph(); 
				viewCasePanel.setViewportView(null);
				viewCasePanel.setColumnHeaderView(null);
				databaseLabel.setText(GarverenGUIConstants.get("SA_FileCases")
						+ ": " + "---");
				numberOfCasesLabel.setText(GarverenGUIConstants
						.get("AW_Data_number_of_cases")
						+ "0");
				bottomPanel.repaint();
				casemodels = new ArrayList();
				initializeNetwork(guiFrame);
			}
		});

		// casesButton
		caseDbButton = new JButton(GarverenGUIConstants.get("SA_Get_Cases"));

		// Button fileCasesButton used to get cases from files

		fileCasesButton = new JButton(GarverenGUIConstants.get("SA_FileCases"));
		fileCasesButton.setToolTipText(GarverenGUIConstants
				.get("AW_ToolTip_Select_File"));
		// Reads a file chosen by the user as either one case or a set of cases; a dialog result of
		// 0 is treated as a chosen file.
		fileCasesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				GarverenFileLoader fileDialog = new GarverenFileLoader(
						9, Garveren.mainFrame
								.getMostRecentDataFile(),
						0);
				fileDialog.setLocation(100, 100);
				int result = fileDialog.showDialog(psp);

				if (result == 0) {
					File file = fileDialog.getSelectedFile();

					try {
						// Existing cases are cleared first so the new file does not add to them.
						clear();
						CaseOrDataParseListener parseListener = new CaseOrDataParseListener();
						// fail records whether the file failed to parse as a single case; the same
						// parse listener is passed to both attempts, which CaseOrDataParseListener
						// uses to tell the two apart.
						boolean fail = false;
						try {
							// The number of cases in the case file is at most
							// 1.
							domain.parseCase(file.getPath(), parseListener);
						} catch (ExceptionParse err2) {
							fail = true;
						}

						if (fail) {
							// There are more cases, i.e. it is an data file.
							domain.parseCases(file.getPath(), parseListener);
						} else {
							// It is a case file and that line was read
							// properly. Create a case from the parsed evidence.
							GarverenGUIUtils
									.createCaseFromEnteredEvidence(domain);
							projectFrame.addCaseName(file.getName());
						}
						// Propagates so the beliefs shown reflect any evidence entered from the
						// file.
						domain.propagate(Domain.H_EQUILIBRIUM_SUM,
								Domain.H_EVIDENCE_MODE_NORMAL);
						projectFrame.repaint();

						// The case viewer is built only when cases exist; otherwise the labels
						// keep the empty values set by clear().
						if (domain.getNumberOfCases() > 0) {
							databaseLabel.setText(GarverenGUIConstants
									.get("AW_Data_file")
									+ file.getName());
							numberOfCasesLabel.setText(GarverenGUIConstants
									.get("AW_Data_number_of_cases")
									+ domain.getNumberOfCases());
							clearButton.setEnabled(true);

							// Read-only view: isCellEditable returns false for every cell.
							JTable table = new JTable(new ViewCaseModel(
									domain)) {
								public boolean isCellEditable(int rowIndex,
										int vColIndex) {
									return false;
								}
							};

							// Preferred width is the sum of the column widths computed by
							// minimumSize.
							table.setPreferredSize(minimumSize(table));
							addTableToScrollPane(table, viewCasePanel);
							// Selecting a row enters that case as evidence; single selection keeps
							// it to one case at a time.
							FileCaseListener fileListener = new FileCaseListener(
									table);

							ListSelectionModel rowSM = table
									.getSelectionModel();
							table
									.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

							// Add a listener for list selections
							rowSM.addListSelectionListener(fileListener);
							// Render the header cells as raised fields
							table.getTableHeader().setDefaultRenderer(
									new RaisedHeader());
							

						}
					} catch (ExceptionInconsistencyOrUnderflow err) {
						// Inconsistent cases are reported and all data is cleared; parse errors
						// clear without a message here, and other errors are shown before
						// clearing.
						JOptionPane.showMessageDialog(psp, GarverenGUIConstants
								.get("str_inconsistency_detected_impossible_cases"));
						clear();
						err = null; 
					} catch (ExceptionParse err) {
						clear();
						err = null; 
					} catch (ExceptionGarveren err) {
						new GarverenGUIError(err);
						clear();
					}
				}
			}
		});

		// Button networkButton used to Networks from database

		networkButton = new JButton(GarverenGUIConstants.get("SA_Open_Network"));
		networkButton.setToolTipText(GarverenGUIConstants
				.get("SA_ToolTip_Open_Network"));
		// Opens SensitivitySetDialog, whose ParameterListener keeps paraVariableCombo in step with
		// the node chosen there.
		networkButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				SensitivitySetDialog d = new SensitivitySetDialog(psp,
						projectFrame);
				// Stays disabled until removeValueChangeListener runs.
				networkButton.setEnabled(false);

				d.addParameterListener(new ParameterListener());
				computeSensitivity = true;
				clearMinMaxSensitivityValues();
				try {
					// Marks data stale and recomputes for the selected state; with -1 no constants
					// are returned, but the value-change listener is notified if one is set.
					getParameters(-1);
				}  catch (ExceptionGarveren err) { 
				}

				
			}
		});

		JButton caseLoadButton = new JButton(GarverenGUIConstants
				.get("SA_BUTTON_Load_Cases"));
		caseLoadButton.setToolTipText(GarverenGUIConstants
				.get("SA_ToolTip_Load_Cases"));

		// The wizard reports the chosen data through CasesListener, which fills the case view.
		caseLoadButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				LearningWizard lw = new LearningWizard(self,
						guiFrame.preferences, domain, new CasesListener());
				lw.setLocation(100, 100);
				lw.setVisible(true);
			}
		});

		JPanel flatFilePanel = new JPanel(new BorderLayout());
		flatFilePanel.add(fileCasesButton, "North");
		tempPanel.add(flatFilePanel);

		JPanel clearDataPanel = new JPanel(new BorderLayout());
		clearDataPanel.add(clearButton, "North");
		tempPanel.add(clearDataPanel);

		buttonPanel.add(tempPanel, "West");

		buttonPanel.add(networkButton, "East");
	}

	/**
	 * This method clear the current memory and data
	 */
	private void clear() {
		// Drops all cases and propagates; an exception is shown as an error dialog and skips the
		// label and view resets below it.
		try {
			domain.setNumberOfCases(0);
			domain.propagate(Domain.H_EQUILIBRIUM_SUM,
					Domain.H_EVIDENCE_MODE_NORMAL);
			projectFrame.repaint();

			databaseLabel.setText(GarverenGUIConstants.get("AW_Data_file")
					+ "---");
			numberOfCasesLabel.setText(GarverenGUIConstants
					.get("AW_Data_number_of_cases")
					+ "0");
			clearButton.setEnabled(false);

			viewCasePanel.setViewportView(null);
			viewCasePanel.setColumnHeaderView(null);
		} catch (ExceptionGarveren err1) {
			new GarverenGUIError(err1);
		}
	}

	/**
	 * This method creates the graph and formats the frame and graph
	 */
	private void createGraph(int index) {
		// The first call only constructs graphPanel with an empty graph; later calls redraw mlg
		// for the given table entry index and repaint.
		if (graphPanel == null) {
			graphPanel = new JPanel();
			createMultipleGraph(0);
			graphPanel.add(mlg);
		} else {
			createMultipleGraph(index);
			graphPanel.repaint();
			rightPanel.repaint();
		}

		graphPanel.setVisible(true);
		rightPanel.setVisible(true);
	}

	/**
	 * This class is used to get cases selected in learningWizard
	 */
	private class CasesListener implements ChangeListener {

		/**
		 * The event source is the StreamData chosen in the wizard; its source name labels the case
		 * view.
		 */
		public void stateChanged(ChangeEvent e) {
			StreamData dat = (StreamData) e.getSource();
			String sn = dat.getSourceName();

			try {
				databaseLabel.setText(GarverenGUIConstants.get("AW_Data_file")
						+ sn);
				numberOfCasesLabel.setText(GarverenGUIConstants
						.get("AW_Data_number_of_cases")
						+ domain.getNumberOfCases());
				clearButton.setEnabled(true);

				// With no cases the labels are updated but no case table is built.
				if (domain.getNumberOfCases() > 0) {

					JTable table = new JTable(new ViewCaseModel(domain)) {
						public boolean isCellEditable(int rowIndex, int vColIndex) {
							return false;
						}
					};

					table.setPreferredSize(minimumSize(table));
					addTableToScrollPane(table, viewCasePanel);

					FileCaseListener fileListener = new FileCaseListener(table);

					ListSelectionModel rowSM = table.getSelectionModel();
					table
							.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

					// Add a listener for list selections
					rowSM.addListSelectionListener(fileListener);
					table.getTableHeader().setDefaultRenderer(
							new RaisedHeader());
					
				}

			} catch (ExceptionInconsistencyOrUnderflow err1) {
				// An inconsistent case set is removed by setting the case count to 0, and the case
				// view is reset.
				JOptionPane.showMessageDialog(psp, GarverenGUIConstants
						.get("str_inconsistency_detected_impossible_cases"));
				try {
					domain.setNumberOfCases(0);
					databaseLabel.setText(GarverenGUIConstants
							.get("AW_Data_file")
							+ "---");
					numberOfCasesLabel.setText(GarverenGUIConstants
							.get("AW_Data_number_of_cases")
							+ "0");
					clearButton.setEnabled(false);
					viewCasePanel.setViewportView(null);
					viewCasePanel.setColumnHeaderView(null);
				} catch (ExceptionGarveren err2) {
					new GarverenGUIError(err2);
				}
			} catch (ExceptionParse err1) {
				new GarverenGUIError(err1);
			} catch (ExceptionGarveren err1) {
				new GarverenGUIError(err1);
			}
		}
	}

	/**
	 * This method creates the colorchart and formats the frame and colorchart
	 */
	private void createColorChart() {
		// Both branches rebuild the table view from mlg; the first also creates scrollpane. During
		// construction mlg is still null, so the view stays empty.
		if (scrollpane == null) {
			scrollpane = new JScrollPane();
			// Create a view panel for the colorchart with a table tableModel
			createTableView(mlg);
			scrollpane.repaint();
		} else {
			createTableView(mlg);
			scrollpane.repaint();
		}
	}

	/**
	 * This method is used to create a panel for viewing graphinformation
	 * 
	 * @param graph
	 *            The graph from which the data are presented
	 */
	public void createTableView(MultipleLineGraph graph) {
		// Clearing first means a null graph leaves an empty pane.
		scrollpane.setViewportView(null);
		scrollpane.setColumnHeaderView(null);

		if (graph != null) {

			try {

				JTable table = new JTable(new GraphInfoModel(graph)) {
					public boolean isCellEditable(int rowIndex, int vColIndex) {
						return false;
					}
				};

				table.setPreferredSize(minimumSize(table));

				// Column 0 is drawn by ColorRenderer over all graph lines, while the model rows
				// hold only sensitivity lines; row i still matches because createMultipleGraph
				// adds the gray bound lines after the sensitivity line.
				addTableToScrollPane(table, scrollpane);

				// Set the pick-color-column
				table.getColumnModel().getColumn(0).setCellRenderer(
						new ColorRenderer(graph.getLines()));
				// Render the header cells as raised fields
				table.getTableHeader().setDefaultRenderer(new RaisedHeader());

			} catch (ExceptionGarveren hugh) {
			}
		}
	}

	/**
	 * This method clear the data and row selection from the graph
	 */
	private void clearGraph() {
		// Requires mlg, graphPanel and rightPanel, which createRightPanel builds.
		mlg.removeLines();
		mlg.repaint();
		graphPanel.repaint();
		rightPanel.repaint();

		this.createTableView(null);

		// Clearing the cell selection lets the same cell be picked again and fire
		// SelectionListener.
		if (nt != null) {
			JTable temptable = nt.getTable();
			int selectedRow = temptable.getSelectedRow();
			if (selectedRow != -1)
				temptable.removeRowSelectionInterval(selectedRow, selectedRow);
		}
	}

	/**
	 * This method adds a valuechange listener
	 * 
	 * @param cl
	 *            a changelistener added as valuechange listener
	 */
	public void addValueChangeListener(ChangeListener cl) {
		// Single slot: a second call replaces the previous listener.
		valueChangeListener = cl;
	}

	/**
	 * This method removes the value change listener
	 * 
	 */
	public void removeValueChangeListener() {
		// Also re-enables networkButton, disabled when SensitivitySetDialog was opened.
		valueChangeListener = null;
		networkButton.setEnabled(true);
	}

	/**
	 * @return the selected parameter node
	 */
	protected COM.garveren.HAPI.DiscreteChanceNode getSelectedVariableNode() {
		// Uses the combo index directly as the ddNodes index; with no selection ArrayList.get(-1)
		// throws IndexOutOfBoundsException.
		return ddNodes.get(paraVariableCombo.getSelectedIndex());
	}

	/**
	 * @return the selected hypothesis node
	 */
	protected COM.garveren.HAPI.DiscreteChanceNode getSelectedHypothesisNode() {
		return ddNodes.get(hypoVariableCombo.getSelectedIndex());
	}

	/**
	 * Fills colorMapValues with one sensitivity value per parameter table entry, for the selected
	 * hypothesis state or, with all states, the minimum or maximum over states as the radios
	 * choose. An error for a single entry is skipped, keeping that cell's earlier value.
	 */
	protected void computeColorMapValues() {

		colorMapValues = (float[][]) null;

		try {
			COM.garveren.HAPI.DiscreteChanceNode var = getSelectedVariableNode();
			COM.garveren.HAPI.DiscreteChanceNode hyp = getSelectedHypothesisNode();

			boolean allSelectedStates = allStatesBox.isSelected();

			Table vartable = var.getTable();
			// Rows are table entries per state: 12 entries for a 3-state node give 4 rows of 3.
			int rows = vartable.getSize() / var.getNumberOfStates();
			int cols = var.getNumberOfStates();

			colorMapValues = new float[rows][cols];
			for (int ii = 0; ii < rows; ii++)
				for (int jj = 0; jj < cols; jj++)
					colorMapValues[ii][jj] = 0f;

			// One state covers [selected, selected + 1); all states cover [0, number of states).
			int startState = hypoStateCombo.getSelectedIndex();
			int stopState = startState + 1;
			if (allSelectedStates) {
				startState = 0;
				stopState = hyp.getNumberOfStates();
			}

			boolean multipleStates = (stopState - startState == 1) ? false
					: true;

			// Data is computed for state k first, so the constants read inside belong to k.
			for (int k = startState; k < stopState; k++) {

				// compute the tangents
				hyp.computeSensitivityData(k);

				// compute value
				for (int i = 0; i < rows; i++)
					for (int j = 0; j < cols; j++) {
						try {
							// Flat entry index with the state varying fastest: row 2, column 1
							// with 3 states gives 2 * 3 + 1 = 7.
							int ni = i * cols + j;

							double[] param = var.getSensitivityConstants(ni);

							// Across states the first state seeds the cell and later states take
							// the minimum or maximum with it; with one state the value is added to
							// the 0 set above, so the cell holds that value.
							if (multipleStates) {
								if (minRadio.isSelected()) {
									Double value = computeSensitivityValue(
											param, vartable.getDataItem(ni));
									colorMapValues[i][j] = (k == startState) ? value
											.floatValue() : Math.min(
											colorMapValues[i][j], value
													.floatValue());
								} else {
									Double value = computeSensitivityValue(
											param, vartable.getDataItem(ni));
									colorMapValues[i][j] = (k == startState) ? value
											.floatValue() : Math.max(
											colorMapValues[i][j], value
													.floatValue());
								}
							} else {
								colorMapValues[i][j] += computeSensitivityValue(
										param, vartable.getDataItem(ni));
							}

						} catch (ExceptionGarveren e) {
						}
					}
			}
		} catch (ExceptionGarveren h) {
		} 

	}

	protected void updateColormapWithNewValues() {
		// Requires mgt from createTable.
		mgt.setData(colorMapValues);
		mgt.validate();
		mgt.repaint();
	}

	/**
	 * Computes the minimal and maximal sensitivity values for each node in the
	 * domain
	 * 
	 * @throws ExceptionGarveren
	 *             If anything goes wrong...
	 */
	protected void computeMinMaxSensitivityValues() throws ExceptionGarveren {

		// For every discrete chance node, scans its table with the sensitivity data last computed
		// for the hypothesis and writes the max, min and average of the values onto the network
		// panel node with the same name.
		double max, min, avg;
		for (COM.garveren.HAPI.DiscreteChanceNode n : ddNodes) {

			max = -Double.MAX_VALUE;
			min = Double.MAX_VALUE;
			avg = 0.0;

			int size = n.getTable().getSize();
			int nonZeroCount = size;
			Double value;

			for (int i = 0; i < size; i++) {
				try {
					double param[] = n.getSensitivityConstants(i);

					value = computeSensitivityValue(param, n.getTable()
							.getDataItem(i));

					// Null constants give Double.MAX_VALUE, which is kept out of max and min.
					if (value != Double.MAX_VALUE) {
						if (value > max)
							max = value;
						if (value < min)
							min = value;
					}

					avg += Math.abs(value);

				} catch (ExceptionGarveren e) {
					nonZeroCount--;
				}
			}

			try {
				Node qv = projectFrame.getNetworkPanel().getNode(n.getName());
				qv.setMaxSensitivityValue(max);
				qv.setMinSensitivityValue(min);
				// The average sums absolute values over the table size: 4 entries with values 0.5,
				// -0.5, 1 and 0 give 2 / 4 = 0.5.
				qv.setAvgSensitivityValue(avg / (size));
			} catch (ExceptionGarveren e1) {
			}
		}
	}

	/**
	 * Clears the min and max sensitivity values for all hypotheses in the
	 * domain
	 */
	protected void clearMinMaxSensitivityValues() {
		// Sentinels: max -Double.MAX_VALUE and min Double.MAX_VALUE so any real value replaces
		// them, and avg -Double.MAX_VALUE, which computeMinMaxForAllStatesAndAllVariables reads as
		// no average yet. A failing lookup ends the loop, leaving later nodes as they were.
		try {
			Iterator<COM.garveren.HAPI.DiscreteChanceNode> iter = ddNodes
					.iterator();
			COM.garveren.HAPI.Node node;
			Node qv;
			while (iter.hasNext()) {
				node = (COM.garveren.HAPI.DiscreteChanceNode) iter.next();
				qv = projectFrame.getNetworkPanel().getNode(node.getName());
				qv.setMaxSensitivityValue(-Double.MAX_VALUE);
				qv.setMinSensitivityValue(Double.MAX_VALUE);
				qv.setAvgSensitivityValue(-Double.MAX_VALUE);
			}
		} catch (ExceptionGarveren e) {
		}
	}

	/**
	 * Computes sensitivity value
	 * 
	 * @param param
	 *            parameters needed to compute the sensitivity value
	 * @param y
	 *            the value on the y-axis
	 */
	private double computeSensitivityValue(double[] param, double y) {
		// With P(x) = (a*x + b)/(c*x + d) and param = {a, b, c, d}, this is the derivative (a*d -
		// b*c)/(c*y + d)^2 at y. For a = 1, b = 0, c = 1, d = 1, y = 0.5: 1 / 2.25 ≈ 0.444. Null
		// constants return the Double.MAX_VALUE sentinel.
		if (param != null)
			return ((param[0] * param[3] - param[1] * param[2]) / ((param[2] * y + param[3]) * (param[2]
					* y + param[3])));
		else
			return Double.MAX_VALUE;
	}

	/**
	 * This method creates the sensitivityGraph and formats the frame
	 * 
	 * @param startX
	 *            the index of the selected parameter in the variable's table
	 */

	private void createMultipleGraph(int startX) {

		// The first call only constructs the empty graph; later calls redraw it for the table
		// entry startX.
		if (mlg == null) {
			mlg = new MultipleLineGraph(GarverenGUIConstants
					.get("SA_Graph_Title"), 0, 1);
		} else {

			COM.garveren.HAPI.DiscreteChanceNode var = getSelectedVariableNode();
			COM.garveren.HAPI.DiscreteChanceNode hyp = getSelectedHypothesisNode();
			if ((var == null) || (hyp == null))
				return;

			try {
				Table vartable = var.getTable();

				mlg.removeLines();
				results = null;
				// Single-state path: one red line with the constants for entry startX, its point
				// at pointY, and two bound curves.
				if (allStatesBox.isSelected() == false) {

					// Get the parameters
					results = getParameters(startX);

					if (results != null) {
						// Calculate the thangent
						double tangent = (results[0] * pointY + results[1])
								/ ((results[2] * pointY + results[3]));

						// Add a new Line to the MultipleLineGraph with correct
						// colors etc
						int nl = mlg
								.addLine(
										"P("
												+ hypoVariableCombo
														.getSelectedItem()
												+ "="
												+ hypoStateCombo
														.getSelectedItem()
												+ "|\u03b5)(" + pointY + ") = ",
										Color.red);
						// Set the sensitivity parameters and sensitivity value
						// for the line
						Line line = mlg.getLine(nl);
						// The line keeps the four constants and its sensitivity value at pointY,
						// which GraphInfoModel displays.
						line.setAlfa(results[0]);
						line.setBeta(results[1]);
						line.setGama(results[2]);
						line.setDelta(results[3]);
						line.calculateSensitivityValue(pointY);
						line.setState(hypoStateCombo.getSelectedItem());

						// Add 100 items to the Line
						double st = 0.0d;
						// st accumulates 0.01 per step, so x runs 0.01, 0.02, up to about 1.00;
						// with a = 1, b = 0, c = 1, d = 1, x = 0.5 gives 0.5 / 1.5 ≈ 0.333.
						// addItem receives the function value first and x second.
						for (int i = 0; i < 100; i++) {
							st += 0.01d;
							tangent = (results[0] * st + results[1])
									/ (results[2] * st + results[3]);
							mlg.addItem(new Double(tangent), new Double(st), nl);
						}

						// py = P(pointY) marks the selected cell's point on the line and seeds the
						// bound curves.
						double py = (results[0] * pointY + results[1])
								/ (results[2] * pointY + results[3]);
						mlg.addPoint(py, pointY, nl);
						// addBoundsToGraph receives pointY in its py parameter and P(pointY) in
						// its sv parameter.
						addBoundsToGraph(mlg, pointY, py);
					}

					if (mlg.hasLines() == true)
						createTableView(mlg);
					else
						createTableView(null);
				}

				else {
					// All-states path: one line per hypothesis state from cptResults, each in its
					// own color, without bound curves.
					int states = hyp.getNumberOfStates();

					for (int i = 0; i < states; i++) {

						// Get the parameters
						results = getParameters(i, startX);
						if (results != null) {
							// Get the correct color for the line
							Color col;
							// State indexes past the color array reuse a darker first color.
							if (i >= colors.length)
								col = colors[0].darker();
							else
								col = colors[i];

							// Calculate the thangent
							double tangent = ((results[0] * pointY + results[1]) / (results[2]
									* pointY + results[3]));

							// Add a new Line to the MultipleLineGraph with
							// correct colors etc
							int nl = mlg.addLine("P("
									+ hypoVariableCombo.getSelectedItem() + "="
									+ hypoStateCombo.getItemAt(i) + "|"
									+ (char) 949 + ")(" + pointY + ") = ", col);

							// Set the sensitivity parameters and sensitivity
							// value for the line
							Line line = mlg.getLine(nl);
							line.setAlfa(results[0]);
							line.setBeta(results[1]);
							line.setGama(results[2]);
							line.setDelta(results[3]);
							line.calculateSensitivityValue(pointY);
							line.setState(hypoStateCombo.getItemAt(i));

							// Add 100 items to the Line
							double st = 0.0d;
							for (int j = 0; j < 100; j++) {
								st += 0.01d;
								tangent = (results[0] * st + results[1])
										/ (results[2] * st + results[3]);
								mlg.addItem(new Double(tangent), new Double(st),
										nl);
							}

							double py = (results[0] * pointY + results[1])
									/ (results[2] * pointY + results[3]);
							mlg.addPoint(py, pointY, nl);
						}
					}
					if (mlg.hasLines() == true)
						createTableView(mlg);
					else
						createTableView(null);

				}

				mlg.repaint();
			} catch (ExceptionGarveren err) {

				// On failure the caches and node values are reset so the next call recomputes.
				computeSensitivity = true;
				cptResults = null;
				clearMinMaxSensitivityValues();
			}
		}
	}

	/**
	 * This method computes and presents the 4 parameters in the parameter
	 * variable
	 * 
	 * @param startX
	 *            index of the parameter in the variable's table, or -1
	 */
	private double[] getParameters(int startX) throws ExceptionGarveren {

		// If not calculated earlier the thangent will now be calculated

		COM.garveren.HAPI.DiscreteChanceNode var = getSelectedVariableNode();
		COM.garveren.HAPI.DiscreteChanceNode hyp = getSelectedHypothesisNode();

		double[] param = null;
		try {
			// Constants are computed only when the hypothesis has no evidence; otherwise a dialog
			// explains why and all caches are reset.
			if (hyp.evidenceIsEntered() == false) {

				try {
					// computeSensitivity is the stale flag: when set, data is computed for the
					// selected state, node min/max values are refreshed and the flag is cleared.
					// If that throws, the flag stays set and no constants are read below.
					if (computeSensitivity)
					{
						COM.garveren.HAPI.DiscreteChanceNode n = getSelectedHypothesisNode();
						n.computeSensitivityData(hypoStateCombo
								.getSelectedIndex());
						computeSensitivity = false;
						computeMinMaxSensitivityValues();
					}
				} catch (Exception e) {
				}

				// startX -1 means the caller wants only the side effects.
				if ((startX != -1) && (computeSensitivity == false)) {
					param = var.getSensitivityConstants(startX);
				}
			} else {
				new GarverenGUIError(GarverenGUIConstants.get(
						"SA_Cant_Compute_Evidence_Entered",
						new String[] { hyp.getLabel() }));
				clearMinMaxSensitivityValues();
				cptResults = null;
				computeSensitivity = true;
			}
		} catch (ExceptionGarveren he) {
			computeSensitivity = true;
			cptResults = null;
			// The listener is notified on this failure path as well as on success.
			if (valueChangeListener != null)
				valueChangeListener.stateChanged(new ChangeEvent(new Object()));
			return null;
		}

		// An custom event is fired to notify the listeners about
		// a new value is now available
		if (valueChangeListener != null)
			valueChangeListener.stateChanged(new ChangeEvent(new Object()));
		return param;
	}

	/**
	 * This method computes and presents the 4 parameters in the parameter
	 * variable
	 * 
	 * @return A double-array containing the 4 parameters needed to calculate
	 *         the thangent
	 */
	private double[] getParameters(int state, int startX) throws ExceptionGarveren {
		// If not calculated earlier the thangent will now be calculated

		COM.garveren.HAPI.DiscreteChanceNode var = getSelectedVariableNode();
		COM.garveren.HAPI.DiscreteChanceNode hyp = getSelectedHypothesisNode();

		double[] param = null;

		// And finally calculate the 4 parameters
		// check whether evidence has been set
		if (hyp.evidenceIsEntered() == false) {

			// The cache is filled once for all states; later calls with other states or entries
			// only look up.
			if (cptResults == null) {
				// All sensitivity values together with the corresponding
				// parameters for fast lookup have not been calculated yet
				// Call the method to perform the calculation
				computeOneOutputParametersForAllStates(hyp, var);

				// AN CUSTOM EVENT IS FIRED TO NOTIFY THE LISTENERS THAT
				// A NEW VALUE IS NOW AVAILABLE
				if (valueChangeListener != null)
					valueChangeListener.stateChanged(new ChangeEvent(
							new Object()));

			}
			// -1 in either argument returns null after any cache fill.
			if ((state != -1) && (startX != -1))
				param = getSensitivityParameters(state, startX);
		} else {
			// Evidence on the hypothesis drops the cache; unlike the one-argument form, no dialog
			// is shown.
			cptResults = null;
			// An CUSTOM EVENT IS FIRED TO NOTIFY THE LISTENERS THAT A
			// NEW VALUE IS NOW AVAILABLE
			if (valueChangeListener != null)
				valueChangeListener.stateChanged(new ChangeEvent(new Object()));

		}
		return param;
	}

	/**
	 * This method performe all calculations needed for calculating sensitivity
	 * value. The computed tangents are stored in a hashtable. The max and min
	 * for all <conditional,continuous> combinations are stored in each node
	 */
	private void computeOneOutputParametersForAllStates(
	        COM.garveren.HAPI.DiscreteChanceNode hyp, COM.garveren.HAPI.DiscreteChanceNode var) throws ExceptionGarveren {

		boolean computed;

		// constants size= no states in table of var
		// (a|c)=(a*x+b)/(c*x+d))
		// constants = {a,b,c,d}

		int SensitivityConstantsSize = var.getTable().getSize();
		int stateSize = hyp.getNumberOfStates();

		// Keyed by the state index as an Integer; getSensitivityParameters reads it back with the
		// same key.
		HashMap statesResults = new HashMap(stateSize);

		// traverse on the states of hypothesis
		for (int i = 0; i < stateSize; i++) {

			// compute sensitivity data
			try {
				// A state whose data cannot be computed gets an array of nulls, so lookups for it
				// return null.
				hyp.computeSensitivityData(i);
				computed = true;
			} catch (ExceptionGarveren err) {
				computed = false;
			}

			// for each table row compute proper parameter
			double constants[][] = new double[SensitivityConstantsSize][];
			for (int j = 0; j < SensitivityConstantsSize; j++) {
				try {
					if (computed)
						constants[j] = var.getSensitivityConstants(j);
					else
						constants[j] = null;
				} catch (ExceptionGarveren err) {
					constants[j] = null;
				}

			}
			statesResults.put(new Integer(i), constants);
		}

		// Compute all max & min for all variable sensitivity values
		computeMinMaxForAllStatesAndAllVariables(hyp);

		// Assigned last, so an exception from the loop or the min/max pass leaves cptResults null
		// and the next call retries.
		this.cptResults = statesResults;

	}

	/**
	 * Computes the minimal and maximal sensitivity values for each node in the
	 * domain
	 */
	protected void computeMinMaxForAllStatesAndAllVariables(
	        COM.garveren.HAPI.DiscreteChanceNode hyp) throws ExceptionGarveren {

		// First, clear the max and min values
		clearMinMaxSensitivityValues();

		// Starts from the sentinels set by clearMinMaxSensitivityValues, then merges each state's
		// per-node max and min into the stored values.
		boolean computed;
		int stateSize = hyp.getNumberOfStates();

		// traverse on the states of hypothesis
		for (int i = 0; i < stateSize; i++) {

			// compute sensitivity data
			try {
				hyp.computeSensitivityData(i);
				computed = true;
			} catch (ExceptionGarveren err) {
				computed = false;
			}

			if (computed) {

				double max, min, avg;
				for (COM.garveren.HAPI.DiscreteChanceNode n : ddNodes) {

					max = -Double.MAX_VALUE;
					min = Double.MAX_VALUE;
					avg = 0.0;

					int size = n.getTable().getSize(); // number of data in
														// table
					int nonZeroCount = size;
					Double value;

					for (int j = 0; j < size; j++) {
						try {

							double param[] = n.getSensitivityConstants(j);

							// calculating the value
							value = computeSensitivityValue(param, n.getTable()
									.getDataItem(j));

							if (value != Double.MAX_VALUE) {
								if (value > max)
									max = value;
								if (value < min)
									min = value;
							}
							avg += Math.abs(value);

						} catch (ExceptionGarveren e) {
							nonZeroCount--;
						}
					}

					// Update the min and max of Node n
					try {
						Node qv = projectFrame.getNetworkPanel().getNode(
								n.getName());

						double maxm = qv.getMaxSensitivityValue();
						double minm = qv.getMinSensitivityValue();
						double avgm = qv.getAvgSensitivityValue();

						if (max > maxm)
							qv.setMaxSensitivityValue(max);
						if (min < minm)
							qv.setMinSensitivityValue(min);
						// The first state stores sum / size; later states store (stored + sum) /
						// (size + 1). For size 4 and sums 2 then 4: 0.5, then (0.5 + 4) / 5 = 0.9.
						if (avgm != -Double.MAX_VALUE)
							qv.setAvgSensitivityValue((avgm + avg)
									/ ((size) + 1));
						else {
							qv.setAvgSensitivityValue(avg / (size));
						}

					} catch (ExceptionGarveren e1) {
					}
				}
			}
		}
	}

	/**
	 * @param state
	 *            the hipothesis state
	 * @param var
	 *            the variable index
	 * @return sensitivity parameters (return null) if they does not exist
	 */
	private double[] getSensitivityParameters(int state, int var) {

		// Returns the constants for the hypothesis state and table entry var, or null when the
		// cache is empty or that slot holds none.
		if (cptResults != null)
			return ((double[][]) cptResults.get(new Integer(state)))[var];
		else
			return null;
	}

	/**
	 * Method checks the domain for nodes and probabilities
	 * 
	 * @param guiFrame
	 *            the framework for the gui
	 * @return true if domain consit nodes and probabilities, false otherwise
	 */
	private boolean checkDomain(GarverenProjectFrame guiFrame) {
		// Accepts only run mode with a compiled, uncompressed domain that has at least one
		// discrete chance node; the domain field is set before the later checks. On an exception
		// the result is done, which is true once the domain field was set.
		boolean done = false;
		try {
			if ((guiFrame.runMode == true)
					&& (guiFrame.getBeliefBarPanel().getDomain() != null)
					&& guiFrame.getBeliefBarPanel().getDomain().isCompiled()) {
				domain = guiFrame.getBeliefBarPanel().getDomain();

				done = true;

				if (guiFrame.getBeliefBarPanel().getDomain().isCompressed()) {
					JOptionPane.showMessageDialog(guiFrame, GarverenGUIConstants
							.get("AW_Dialog_domain_compressed_error"));
					return false;
				}
				done = true;

				// Check for DCC nodes
				boolean hasDCCnodes = false;

				// One discrete chance node is enough; the loop stops at the first.
				Iterator<COM.garveren.HAPI.Node> iter = domain.getNodes()
						.iterator();
				while (iter.hasNext()) {
					if (iter.next() instanceof COM.garveren.HAPI.DiscreteChanceNode) {
						hasDCCnodes = true;
						break;
					}
				}
				if (hasDCCnodes == false) {
					JOptionPane
							.showMessageDialog(
									guiFrame,
									GarverenGUIConstants
											.get("AW_Dialog_domain_no_dcc_nodes"));
					return false;
				}

				return true;
			} else {
				JOptionPane.showMessageDialog(guiFrame, GarverenGUIConstants
						.get("AW_Dialog_domain_error"));
				return false;
			}

		} catch (ExceptionGarveren h) {
			new GarverenGUIError(h);
			return done;
		}
	}

	/**
	 * @param name
	 *            name of node
	 * @return the node
	 */
	private COM.garveren.HAPI.Node getNodeByName(String name) throws ExceptionGarveren {
		// Case-insensitive match; returns the first node found, or null when none matches.
		Iterator<COM.garveren.HAPI.Node> iter = domain.getNodes().iterator();
		COM.garveren.HAPI.Node n;
		while (iter.hasNext()) {
			n = iter.next();

			if (name.equalsIgnoreCase(n.getName()))
				return n;
		}

		return null;
	}

	/**
	 * Sets each column's preferred width to the larger of its header width and its widest cell
	 * plus 15 pixels, after a layout pass and a 100 ms pause on the calling thread.
	 */
	private void initColumnSizes(JTable table) {

		// forces table to get correct layout (after headders?)
		table.doLayout();

		// wait for repaitining ?
		try {	Thread.sleep(100L);
		} catch (Exception e) {				}

		// retrive model
		TableModel model = table.getModel();
		TableColumn column = null;
		Component comp = null;
		int headerWidth = 0;
		int cellWidth = 0;
		TableCellRenderer headerRenderer = table.getTableHeader()
				.getDefaultRenderer();
		for (int i = 0; i < table.getColumnCount(); i++) {
			column = table.getColumnModel().getColumn(i);
			comp = headerRenderer.getTableCellRendererComponent(null, column
					.getHeaderValue(), false, false, 0, 0);

			headerWidth = comp.getPreferredSize().width;

			cellWidth = 0;
			for (int j = 0; j < table.getRowCount(); j++)
				cellWidth = Math.max(cellWidth, table
						.getDefaultRenderer(model.getColumnClass(i))
						.getTableCellRendererComponent(table,
								table.getValueAt(j, i), false, false, j, i)
						.getPreferredSize().width + 15);
			column.setPreferredWidth(Math.max(headerWidth, cellWidth));

		}
	}

	/**
	 * Same width rule as initColumnSizes, also applied to the columns, returning their sum plus 5
	 * with the table's current preferred height. Two columns needing 45 and 65 pixels give a width
	 * of 115.
	 */
	private Dimension minimumSize(JTable table) {

		// retrive model
		TableModel model = table.getModel();
		TableColumn column = null;
		Component comp = null;
		int headerWidth = 0;
		int cellWidth = 0;
		int size = 0;
		TableCellRenderer headerRenderer = table.getTableHeader()
				.getDefaultRenderer();
		for (int i = 0; i < table.getColumnCount(); i++) {
			column = table.getColumnModel().getColumn(i);
			comp = headerRenderer.getTableCellRendererComponent(null, column
					.getHeaderValue(), false, false, 0, 0);

			headerWidth = comp.getPreferredSize().width;

			cellWidth = 0;
			for (int j = 0; j < table.getRowCount(); j++)
				cellWidth = Math.max(cellWidth, table
						.getDefaultRenderer(model.getColumnClass(i))
						.getTableCellRendererComponent(table,
								table.getValueAt(j, i), false, false, j, i)
						.getPreferredSize().width + 15);
			size += Math.max(headerWidth, cellWidth);
			column.setPreferredWidth(Math.max(headerWidth, cellWidth));

		}
		return new Dimension(size + 5, table.getPreferredSize().height);
	}

	/**
	 * This create the table with nodetable where user can enter data to plot
	 * them
	 */
	private void createTable() {
		// Rebuilds the parameter node's table view from the matching network panel node:
		// read-only, cell-selectable, watched by SelectionListener, with mgt built from a freshly
		// computed color map.
		JTable table = null;
		Node guiNode = null;

		JPanel tablePanel = new JPanel(new GridLayout(1, 1));

		// update data
		COM.garveren.HAPI.DiscreteChanceNode varNode = getSelectedVariableNode();
		COM.garveren.HAPI.DiscreteChanceNode hyponode = getSelectedHypothesisNode();

		if ((varNode == null) || (hyponode == null))
			return;

		try {
			// The table is built from the network panel node with the same name; when getNode
			// returns null nothing is rebuilt.
			guiNode = projectFrame.getNetworkPanel().getNode(varNode.getName());
			if (guiNode != null) {

				this.tablePanel.removeAll();
				nt = new NodeTable(guiNode);
				nt.setEditable(false);
				originalCanShowExpressions = false;
				if (nt.showExpressions() == true) {
					nt.transferToCPT();
					nt.enableDataTable(true);
				}

				if (nt.showExperience() == true)
					nt.getExperienceTable().setEnabled(false);

				if (nt.showFading() == true)
					nt.getFadingTable().setEnabled(false);

				// Row, column and cell selection together let one cell identify one table entry.
				nt.getTable().setColumnSelectionAllowed(true);
				nt.getTable().setRowSelectionAllowed(true);
				// Add an mySelectionListener to the table
				SelectionListener listener = new SelectionListener(
						(GenericTable) nt.getTable());
				ListSelectionModel rowSM = nt.getTable().getSelectionModel();
				nt.getTable().setSelectionMode(
						ListSelectionModel.SINGLE_SELECTION);

				// Both the row and the column selection models are watched, since moving within a
				// row changes only the column selection.
				rowSM.addListSelectionListener(listener);
				nt.getTable().getColumnModel().getSelectionModel()
						.addListSelectionListener(listener);

				nt.getTable().setCellSelectionEnabled(true);

				// computeColorMapValues runs before mgt is built, so mgt starts with the current
				// values.
				computeColorMapValues();
				mgt = new CustomModeGraphicTable(guiNode,
						0,
						(GenericTable) nt.getTable(), colorMapValues);

				// the previous divider location of tableWr should be
				// retained
				int loc = tableWr == null ? 150 : tableWr.contents
						.getDividerLocation();
				// The split position of the previous wrapper carries over to the new one; 150 on
				// the first build.
				tableWr = new TableWrapper(nt, nt, mgt);
				tableWr.wrapInScrollPane();
				tableWr.setPreferredSize(new Dimension(500, 150));
				tableWr.contents.setDividerLocation(loc);

				tablePanel.add(tableWr);
				JPanel panel = new JPanel(new GridLayout(1, 1));
				panel.add(tablePanel);
				tableScrollPane = new JScrollPane(panel);
				Dimension dim = tableScrollPane.getViewport().getViewSize();

				tableScrollPane.setPreferredSize(new Dimension(450, 100));

				// A Swing component has one parent, so this call moves tableWr from the local
				// panel into the field tablePanel, the one on screen.
				this.tablePanel.add(tableWr);

				this.tablePanel.validate();

			}
		}  

		catch (ExceptionGarveren h) {
			new GarverenGUIError(h.getMessage());
		}

	}

	/**
	 * Propagates pending evidence and records whether a case is loaded
	 */
	private void loadCaseFromDomain() throws ExceptionGarveren {

		// Propagatechanges (just in case)
		try {
			// Pending evidence is propagated; if none is pending, isCaseLoaded records whether
			// evidence is already propagated. Errors are rethrown with the same message.
			if (domain.evidenceToPropagate()) {
				domain.propagate(Domain.H_EQUILIBRIUM_SUM,
						Domain.H_EVIDENCE_MODE_NORMAL);
			} else {
				// Domain has been propagated
				if (domain.evidenceIsPropagated() == true)
					isCaseLoaded = true;
			}
		} catch (ExceptionGarveren err) {

			throw new ExceptionGarveren(err.getMessage());
		}
	}

	/**
	 * This model is used when table shows cases from database/filecases
	 */
	private class ViewCaseModel extends DefaultTableModel {

		Domain domain;

		int numRows;

		COM.garveren.HAPI.Node[] nodes;

		/**
		 * Snapshot of the case count and node array at construction; cases added later are not
		 * shown until a new model is built.
		 */
		public ViewCaseModel(Domain domain) throws ExceptionGarveren {
			this.domain = domain;
			numRows = domain.getNumberOfCases();
			nodes = domain.getNodes().toArray(
					new COM.garveren.HAPI.Node[0]);
		}

		/**
		 * Column 0 is the case number; column c > 0 shows node c - 1.
		 */
		public Object getValueAt(int row, int col) {
			if (col == 0)
				return "" + row;
			col--;
			// The objects returned is sensitive to the order of the cases in
			// the database since domain.getCaseState() is sensitive to the
			// order of cases

			try {
				if (nodes[col] instanceof COM.garveren.HAPI.DiscreteChanceNode) {
					if (((COM.garveren.HAPI.DiscreteChanceNode) nodes[col])
							.caseIsSet(row)) {
						// An interval state i is shown as the range from state value i to state
						// value i + 1.
						if (nodes[col] instanceof IntervalDCNode) {
							return ""
									+ GarverenGUIUtils
											.printInf(((IntervalDCNode) nodes[col])
													.getStateValue(((IntervalDCNode) nodes[col])
															.getCaseState(row)))
									+ " - "
									+ GarverenGUIUtils
											.printInf(((IntervalDCNode) nodes[col])
													.getStateValue(((IntervalDCNode) nodes[col])
															.getCaseState(row) + 1));

						} else
							return (((COM.garveren.HAPI.DiscreteChanceNode) nodes[col])
									.getStateLabel(((COM.garveren.HAPI.DiscreteChanceNode) nodes[col])
											.getCaseState(row)));

					} else {
						// Cases without a value for the node show the NA text.
						return GarverenGUIConstants.get("str_NA");
					}
				} else {
					if (nodes[col] instanceof COM.garveren.HAPI.ContinuousChanceNode) {
						if (((COM.garveren.HAPI.ContinuousChanceNode) nodes[col])
								.caseIsSet(row)) {
							return (new Double(
									(((COM.garveren.HAPI.ContinuousChanceNode) nodes[col])
											.getCaseValue(row))).toString());
						} else {
							return GarverenGUIConstants.get("str_NA");

						}
					} else {
						return "-";
					}
				}
			} catch (Exception e) {
			}
			return "-";
		}

		/**
		 * If the name lookup throws, the error text stays as the header.
		 */
		public String getColumnName(int column) {
			if (column == 0)
				return GarverenGUIConstants.get("AW_Accuracy_case_no");
			column--;
			String str = GarverenGUIConstants.get("str_error_detected");
			try {
				str = getNodeName(nodes[column]);
			} catch (Exception e) {
			}
			return str;
		}

		/**
		 * One column per node plus the case number column.
		 */
		public int getColumnCount() {
			return nodes.length + 1;
		}

		public int getRowCount() {
			return numRows;
		}
	}

	/**
	 * Chooses the display name from the domain attribute HR_Node_Label_Style: "1" gives the name,
	 * "2" gives "label (name)", anything else the label, and an empty label falls back to the
	 * name. Label Fever with name F1 and style 2 gives "Fever (F1)".
	 */
	private String getNodeName(COM.garveren.HAPI.Node node) {
		try {
			String labelStyle = domain.getAttribute("HR_Node_Label_Style");
			String name = node.getName();
			String label = node.getLabel();
			if (labelStyle != null) {
				// Identifier:
				if (labelStyle.equals("1")) {
					return name;
				}

				// Identifer (label):
				if (labelStyle.equals("2")) {
					return label.equals("") ? name : label + " (" + name + ")";
				}
			}
			// Label:
			return label.equals("") ? name : label;
		} catch (ExceptionGarveren exc) {
			new GarverenGUIError(exc);
		}
		return "";
	}

	/**
	 * An ListSelectionListener class for selections i Jtable
	 * 
	 */
	public class SelectionListener implements ListSelectionListener {

		GenericTable genericTable;

		COM.garveren.HAPI.Node varNode;

		/**
		 * The parameter node is captured when the listener is made; createTable makes a new
		 * listener for each table.
		 */
		SelectionListener(GenericTable nt) {
			this.genericTable = nt;
			varNode = getSelectedVariableNode();
		}

		/**
		 * Maps the selected cell to an index in the parameter node's table, reads its probability
		 * into pointY and redraws the graph for that entry.
		 */
		public void valueChanged(ListSelectionEvent e) {
			genericTable.validate();
			ListSelectionModel lsm = (ListSelectionModel) e.getSource();

			// Ignores events while the selection is still adjusting and events that leave nothing
			// selected.
			if (!((ListSelectionModel) e.getSource()).isSelectionEmpty()
					&& ((ListSelectionModel) e.getSource())
							.getValueIsAdjusting() == false) {

				try {
					if (((e.getSource() == genericTable.getSelectionModel()) && genericTable
							.getRowSelectionAllowed())
							|| (e.getSource() == genericTable.getColumnModel()
									.getSelectionModel())
							&& genericTable.getColumnSelectionAllowed()) {
					}
					
					int row = genericTable.getSelectedRow();
					int col = genericTable.getSelectedColumn();
					int numRows = genericTable.getRowCount();
					int numActualCols = ((NodeTableColumnModel) genericTable
							.getColumnModel()).getVisibleColumns();
					int lastmostColumn = ((NodeTableColumnModel) genericTable
							.getColumnModel()).getLastVisibleColumnIndex();
					int distanceFromTheLastmost = numActualCols - col;
					// Column and row become a flat entry index with the row (state) varying
					// fastest, as in computeColorMapValues: 3 rows, 4 visible columns, last
					// visible column 5 and a cell at row 2, column 1 give 2 + (5 - 3) * 3 = 8.
					int actualindex = row
							+ (lastmostColumn - distanceFromTheLastmost)
							* numRows;
					Double data = null;
					if ((row > -1) && (col > -1)) {
						try {
							// A null cell value leaves data null, so nothing is drawn.
							data = (Double) genericTable.getValueAt(row, col);
						} catch (NullPointerException nullp) {
						}
						if (data != null) {
							// pointY is set before createGraph, which evaluates the new line at
							// it.
							pointY = data.doubleValue();
							createGraph(actualindex);
							clearButton.setEnabled(true);
							psp.repaint();
						}
					}

				} catch (NullPointerException npx) {
				} // Null pointer exceptions may be thrown while the table is
					// updating
			}
		}

	}

	/**
	 * An ListSelectionListener class for selections i Jtable
	 * 
	 */
	private class FileCaseListener implements ListSelectionListener {

		JTable table;

		public FileCaseListener(JTable table) {
			this.table = table;
		}

		/**
		 * Enters the selected case as evidence, propagates, and resets all caches, since
		 * sensitivity data depends on the evidence.
		 */
		public void valueChanged(ListSelectionEvent e) {

			ListSelectionModel lsm = (ListSelectionModel) e.getSource();

			if (!lsm.isSelectionEmpty() && lsm.getValueIsAdjusting() == false) {

				try {
					int row = table.getSelectedRow();
					domain.enterCase(row);
					domain.propagate(Domain.H_EQUILIBRIUM_SUM,
							Domain.H_EVIDENCE_MODE_NORMAL);
					projectFrame.repaint();

					clearGraph();
					computeSensitivity = true;
					clearMinMaxSensitivityValues();
					cptResults = null;

					// The -1 arguments recompute only for side effects; the one-argument form
					// shows an error if the hypothesis now has evidence.
					if (allStatesBox.isSelected())
						getParameters(-1, -1);
					else
						getParameters(-1);
				} catch (ExceptionGarveren err) {
					computeSensitivity = true;
					cptResults = null;
					clearMinMaxSensitivityValues();
				} 

			}
		}
	}

	/**
	 * Changelistener to fire when the netpanel changes the selected
	 * variable-node. This is used to synchronize change in the netpanel with
	 * changes in the SA-combobox.
	 */
	private class ParameterListener implements ChangeListener {

		public ParameterListener() {
		}

		/**
		 * Selects in paraVariableCombo the node whose name equals the source node's name exactly,
		 * which fires that combo's listener and rebuilds the table; with no match the selection is
		 * unchanged.
		 */
		public void stateChanged(ChangeEvent e) {
			COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node) e.getSource();
			String nodename;
			try {
				nodename = node.getName();
				for (int ii = 0, sz = ddNodes.size(); ii < sz; ii++)
					if (nodename.equals(((COM.garveren.HAPI.Node) ddNodes.get(ii))
							.getName())) {
						paraVariableCombo.setSelectedIndex(ii);
						break;
					}
			} catch (Exception err) {
				return;
			}

		}
	}

	/**
	 * Changelistener that scrolls the table wrapper to the current
	 * selection.
	 */
	private class SelectedListener implements javax.swing.event.ChangeListener {

		public SelectedListener() {
		}

		/**
		 * Requires tableWr from createTable.
		 */
		public void stateChanged(javax.swing.event.ChangeEvent ev) {
			tableWr.scrollToSelection();
		}
	}

	private class GraphInfoModel extends DefaultTableModel {

		Vector<Line> lines;

		int numRows;

		MultipleLineGraph graph;

		Vector<String> columnNames;

		/**
		 * Keeps only sensitivity-function lines, so the gray bound lines get no rows.
		 */
		public GraphInfoModel(MultipleLineGraph graph) throws ExceptionGarveren {

			this.graph = graph;
			lines = new Vector<Line>();

			// Only show the sensitivityfunction lines
			Vector<Line> lins = graph.getLines();
			Iterator<Line> iter = lins.iterator();
			while (iter.hasNext()) {
				Line line = iter.next();
				if (line.isSensitivityFunction())
					lines.add(line);
			}

			numRows = lines.size();
			populateColumnNames();
		}

		/**
		 * Get an value for a specific cell
		 * 
		 * @param row
		 *            row to get value for
		 * @param column
		 *            column to get value for
		 */
		public Object getValueAt(int row, int column) {

			// Column 0 is the color swatch drawn by ColorRenderer; the other columns shift down by
			// one to match columnNames.
			if (column == 0)
				return " ";
			column--;

			if ((row < 0) || (row >= lines.size()))
				return "error";

			Line line = lines.elementAt(row);
			Object res = null;

			// The different possible columns
			switch (column) {
			case 0: {
				res = line.getState();
				if (res != null)
					return res;
				return new String("");
			}

			case 1: {
				if (line.getPointY() != null)
					return GarverenGUIUtils
							.printDouble(line.getPointY().doubleValue());
				return new String("");
			}

			case 2: {
				if (line.getPointX() != null)
					return GarverenGUIUtils
							.printDouble(line.getPointX().doubleValue());
				return new String("");
			}

			case 3: {
				if ((new Double(line.getAlfa()) != null)
						&& (line.title != "bound"))
					return GarverenGUIUtils
							.printDouble(
									line.getAlfa(),
									projectFrame.guiFrame.preferences.precision);
				return new String("");
			}
			case 4: {
				if ((new Double(line.getBeta()) != null)
						&& (line.title != "bound"))
					return GarverenGUIUtils
							.printDouble(
									line.getBeta(),
									projectFrame.guiFrame.preferences.precision);
				return new String("");

			}
			case 5: {
				if ((new Double(line.getGama()) != null)
						&& (line.title != "bound"))
					return GarverenGUIUtils
							.printDouble(
									line.getGama(),
									projectFrame.guiFrame.preferences.precision);
				return new String("");

			}
			case 6: {
				if ((new Double(line.getDelta()) != null)
						&& (line.title != "bound"))
					return GarverenGUIUtils
							.printDouble(
									line.getDelta(),
									projectFrame.guiFrame.preferences.precision);
				return new String("");
			}
			case 7: {
				if ((new Double(line.getSensitivityValue()) != null)
						&& (line.title != "bound"))
					return GarverenGUIUtils
							.printDouble(
									line.getSensitivityValue(),
									projectFrame.guiFrame.preferences.precision);
				return new String("");
			}
			}
			// Columns past the known ones return this text.
			return "error";
		}

		public String getColumnName(int column) {
			if (column == 0)
				return "  ";

			column--;
			// columnNames is empty when there are no lines.
			if (columnNames.size() > 0)
				return columnNames.elementAt(column);
			return " ";
		}

		/**
		 * With no lines the count is 1, only the swatch column.
		 */
		public int getColumnCount() {
			return columnNames.size() + 1;
		}

		public int getRowCount() {
			return numRows;
		}

		/**
		 * The various columnnames for the graphinfotable, obtained from the
		 * resource file
		 */

		private void populateColumnNames() {
			// Names are added in the same order as the switch cases in getValueAt, and only when
			// at least one line exists.
			columnNames = new Vector<String>();
			if (lines.size() > 0) {
				Line line = lines.elementAt(0);
				columnNames.add(GarverenGUIConstants.get("SA_State"));
				columnNames.add(GarverenGUIConstants.get("SA_CPT"));
				columnNames.add(GarverenGUIConstants.get("SA_Result"));
				columnNames.add(GarverenGUIConstants.get("SA_Alfa"));
				columnNames.add(GarverenGUIConstants.get("SA_Beta"));
				columnNames.add(GarverenGUIConstants.get("SA_Gamma"));
				columnNames.add(GarverenGUIConstants.get("SA_Delta"));
				columnNames.add(GarverenGUIConstants.get("SA_Sensitivity_Value"));
			}
		}

	}

	/**
	 * A TableCellRenderer used to color the table
	 */
	public class ColorRenderer extends JTextField implements TableCellRenderer {

		Vector<Line> lines;

		public ColorRenderer(Vector<Line> lines) {
			super("  ");
			this.lines = lines;
		}

		/**
		 * Paints the cell with the color of line row; rows past the list keep whatever background
		 * the shared renderer had last.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object color, boolean isSelected, boolean hasFocus, int row,
				int column) {

			if ((lines.size() > row) && (row >= 0)) {
				this.setBackground(((Line) lines.elementAt(row)).color);
				this.setPreferredSize(new Dimension(this.getHeight(), this
						.getHeight()));
			}

			return this;

		}
	}

	/**
	 * Reports parse errors from case and data files.
	 * 
	 */
	class CaseOrDataParseListener implements ParseListener {

		String errMsg;

		int line;

		boolean errors;

		public CaseOrDataParseListener() {
			errMsg = "";
			line = 0;
			errors = false;
		}

		public void parseError(int line, String msg) {
			if (!errors) {
				this.line = line;
				errMsg = msg;
				errors = true;
			} else {
				if (line > this.line)
					new GarverenGUIError(GarverenGUIConstants.get(
							"str_error_in_data_file_line_ARG0_lb_ARG1",
							new String[] { line + "", msg }));
				else if (line < this.line)
					new GarverenGUIError(GarverenGUIConstants.get(
							"str_error_in_case_file_line_ARG0_lb_ARG1",
							new String[] { this.line + "", errMsg }));
				else if (line == this.line) {
					if (errMsg.equals(msg))
						new GarverenGUIError(GarverenGUIConstants.get(
								"str_error_in_file_line_ARG0_lb_ARG1",
								new String[] { line + "", msg }));
					else
						new GarverenGUIError(
								GarverenGUIConstants
										.get(
												"str_error_in_case_lb_or_lb_data_file_line_ARG0_lb_ARG1",
												new String[] { this.line + "",
														errMsg }));
				}
			}
		}
	}

	/**
	 * Shifts the odds of b by the factor e^d, with d from delta: b * e^d / (b * (e^d - 1) + 1).
	 * For a = 0.5, x = 0.75, b = 0.5: e^d = 3, so 1.5 / 2 = 0.75.
	 */
	private Double upperBound(Double a, Double x, Double b) {
		Double d = delta(a, x);

		return new Double((b.doubleValue() * Math.pow(Math.E, d.doubleValue()))
				/ (b.doubleValue()
						* (Math.pow(Math.E, d.doubleValue()) - 1.0D) + 1.0D));

	}

	/**
	 * Same as upperBound with e^-d: for a = 0.5, x = 0.75, b = 0.5 this gives (0.5 / 3) / (1 -
	 * 1/3) = 0.25.
	 */
	private Double lowerBound(Double a, Double x, Double b) {
		Double d = delta(a, x);
		return new Double((b.doubleValue() * Math.pow(Math.E, -d.doubleValue()))
				/ (b.doubleValue()
						* (Math.pow(Math.E, -d.doubleValue()) - 1.0D) + 1.0D));
	}

	/**
	 * Absolute difference of the log-odds of b and a: a = 0.5, b = 0.75 gives |ln 3 - ln 1| ≈
	 * 1.099.
	 */
	private Double delta(Double a, Double b) {
		Double delta;
		delta = new Double(Math.abs(Math.log(b.doubleValue()
				/ (1.0D - b.doubleValue()))
				- Math.log(a.doubleValue() / (1.0D - a.doubleValue()))));
		return delta;
	}

	/**
	 * Adds two gray lines marked as non-sensitivity functions, holding the upper and lower bounds
	 * around the value sv at x = py, for x from 0.02 to about 1.01.
	 */
	private void addBoundsToGraph(MultipleLineGraph mlg, double py, double sv) {
		double st;
		int ul = mlg.addLine("bound", Color.gray);
		Line upl = mlg.getLine(ul);
		upl.setIsSensitivityFunction(false);
		int nl = mlg.addLine("bound", Color.gray);
		Line l = mlg.getLine(nl);
		l.setIsSensitivityFunction(false);
		st = 0.0d;
		Double b;
		for (int i = 0; i < 100; i++) {
			st += 0.01d;
			// Each curve point uses x = st + 0.01, one step ahead of st.
			b = upperBound(new Double(py), new Double(st + 0.01d), new Double(
					sv));
			// Double.equals compares bit patterns after collapsing every NaN to one form, so NaN
			// points are skipped; an x above 1 makes x / (1 - x) negative and its log NaN.
			if (!b.equals(Double.NaN))
				mlg.addItem(b, new Double(st + 0.01d), ul);
			b = lowerBound(new Double(py), new Double(st + 0.01d), new Double(
					sv));
			if (!b.equals(Double.NaN))
				mlg.addItem(b, new Double(st + 0.01d), nl);
		}

	}

	class ScrollPanelListener implements ComponentListener {
		private JTable table;

		Dimension dim;

		public ScrollPanelListener(JTable table, Dimension dim) {
			this.table = table;
			this.dim = dim;
		}

		public void componentHidden(ComponentEvent e) {
		}

		public void componentMoved(ComponentEvent e) {
		}

		/**
		 * Keeps the table at its natural width with horizontal scrolling when that is wider than
		 * the pane, and otherwise stretches it to the pane with all columns resized. A 600-wide
		 * table in a 500-wide pane stays 600 and scrolls.
		 */
		public void componentResized(ComponentEvent e) {
			if (e.getSource() instanceof JScrollPane) {
				JScrollPane source = (JScrollPane) e.getSource();
				if (dim.width > source.getSize().width) {
					table
							.setPreferredSize(new Dimension(dim.width,
									dim.height));
					table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

				} else {
					table.setPreferredSize(new Dimension(source.getSize().width,dim.height));
					table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	
				}
				source.validate();
			}

		}

		public void componentShown(ComponentEvent e) {
		}
	}

	/**
	 * Shows the table in the pane with the same width rule as ScrollPanelListener and installs
	 * that listener so the rule is applied again on every resize.
	 */
	protected void addTableToScrollPane(JTable table, JScrollPane sp) {
		// Captured before the table is placed in the pane; this natural size is what the listener
		// compares against.
		Dimension size = table.getPreferredSize();
		sp.setViewportView(table);
		if (table.getPreferredSize().width > sp.getSize().width) {
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		} else {
			table.setPreferredSize(new Dimension(sp.getSize().width,
					size.height));
			table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		}
		sp.validate();
		// Every component listener on the pane is removed first, so only the listener for the
		// current table remains.
		ComponentListener[] list = sp.getComponentListeners();
		for (int i = 0; i < list.length; i++) {
			sp.removeComponentListener(list[i]);
		}
		sp.addComponentListener(new ScrollPanelListener(table, size));

	}

	/**
	 * Method initializes network and data for case set.
	 */
	private void initializeNetwork(GarverenGUIFrame guiFrame) {

		// The desktop's selected frame is cast to GarverenProjectFrame; its belief bar is
		// initialized after the case count is set to 0.
		BeliefBarPanel beliefBar = ((GarverenProjectFrame) guiFrame.desktop
				.getSelectedFrame()).getBeliefBarPanel();
		try {
			domain.setNumberOfCases(0);
			beliefBar.initialize();
			Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel()
					.repaint();
		} catch (Exception exc) {
			new GarverenGUIError(exc);
		}

		// The status text is the part after the last separator character; with no separator
		// lastIndexOf gives -1 and the whole text is kept.
		String desc = GarverenGUIConstants.get("MENU_NETWORK_Initialize_LONG_DESC");
		desc = desc.substring((desc.lastIndexOf(GarverenGUIConstants
				.get("DESC_SEP_CHAR"))) + 1);
		Garveren.mainFrame.getStatusBar().write(desc);

	}

	private class RaisedHeader implements TableCellRenderer {
		public RaisedHeader() {
		}

		/**
		 * A new read-only, centered text field per header cell, with the full text as a tooltip
		 * for columns narrower than the text.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			JTextField textField = new JTextField(value.toString());
			textField.setToolTipText(value.toString());
			textField.setEditable(false);
			textField.setHorizontalAlignment(JTextField.CENTER);
			textField.setBorder(BorderFactory.createRaisedBevelBorder());
			return textField;
		}
	}

	/***************************************************************************
	 * /////////////////////////DEBUG TEST METHOD///////////////////////////
	 **************************************************************************/

	private void tempTestMethod(Domain dom) {
		// Debug routine printing to standard output: computes sensitivity data for every state of
		// the first three domain nodes in one call and prints four constants for each (node,
		// state) pair.
		if (dom == null)
			return;

		try {

			Vector<Integer> integers = new Vector<Integer>();
			System.out.println("Testing ");
			NodeList nl = dom.getNodes();
			System.out.println("Got Nodes");

			COM.garveren.HAPI.DiscreteChanceNode dcn;
			int[] states;
			NodeList alDCNnodes = new NodeList();

			// collect a (node, state) pair for every state of the first
			// 3 nodes
			for (int i = 0; i < nl.size(); i++) {
				// Only the first three nodes are used, each cast to DiscreteChanceNode; integers
				// and alDCNnodes grow in step, one pair per state.
				if (i < 3) {
					dcn = (COM.garveren.HAPI.DiscreteChanceNode) nl.get(i);
					int stateSize = dcn.getNumberOfStates();
					for (int j = 0; j < stateSize; j++) {
						integers.add(j);
						alDCNnodes.add(dcn);

					}
				} else {
					break;
				}

			}

			// Converts the collected Integer states to the int array that computeSensitivityData
			// takes, in the same order as alDCNnodes.
			Object[] os = integers.toArray();
			states = new int[alDCNnodes.size()];
			for (int i = 0; i < states.length; i++) {
				states[i] = ((Integer) os[i]).intValue();
			}
			System.out.println("Got states");

			// compute sensitivity data
			dom.computeSensitivityData(alDCNnodes, states);
			System.out.println("Computed sens data");

			for (int i = 0; i < alDCNnodes.size(); i++) {
				COM.garveren.HAPI.Node node = alDCNnodes.get(i);

				if (node instanceof COM.garveren.HAPI.DiscreteChanceNode) {
					System.out.println(alDCNnodes.indexOf(node));
					dcn = (COM.garveren.HAPI.DiscreteChanceNode) node;

					System.out.println("Computing constants for :"
							+ dcn.getName());
					System.out.println("parameters for " + dcn.getName()
							+ "  :  ");

					try {
						// Prints the four values returned for arguments 1 and i; a failure prints
						// a message and the loop continues with the next pair.
						double params[] = dcn.getSensitivityConstants(1, i);

						for (int j = 0; j < 4; j++)
							System.out.println(" " + params[j]);
					} catch (ExceptionGarveren e) {
						System.out.println("unable to compute on hypothesis :"
								+ dcn.getName());
					}
				}
			}

		} catch (ExceptionGarveren e) {
			System.out.println("Exception " + e);
		}

	}

	/**
	 * Recreates the parameter table when a min/max option is chosen
	 */

	class RadioListener implements ActionListener {
		/**
		 * Rebuilding the table recomputes the color map with the newly chosen minimum or maximum.
		 */
		public void actionPerformed(ActionEvent e) {
			createTable();
		}
	}
	
	/**
	 * Enables or disables the min/max radio buttons
	 * 
	 * @param val
	 *            true to enable the buttons
	 */
	private void enableRadioButtons( boolean val ){
		maxRadio.setEnabled(val);
		minRadio.setEnabled(val);
	}

}
