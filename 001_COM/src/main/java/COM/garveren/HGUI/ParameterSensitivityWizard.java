/*
 * Runs a modal dialog for parameter sensitivity analysis on a compiled domain. It checks the
 * domain, collects its discrete chance and decision nodes, and hosts a one-way tab, a two-way tab
 * and a constraints tab, with a bottom panel that loads cases into a read-only table. Selecting
 * one table row enters that case and propagates. Selecting several rows stores them in
 * selectedRows, and the per-case loops enter each stored row in turn, recompute, add one graph
 * line or 3D entry per case and then retract findings. sensitivityComputed records which
 * hypothesis node has current data, and only for that node are min, max and average values written
 * onto the network panel's nodes; closing runs cleanUp.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.DataMatrixDialog;
import COM.garveren.DataTool.DataSetLoader;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInconsistencyOrUnderflow;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.ParseListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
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
import javax.swing.ProgressMonitor;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class ParameterSensitivityWizard extends JDialog {
	private final boolean useChooser = false;

	public static final int CONSTRAINT_MODE = 0;
	/**
	 * PARAMETER_MODE and TWO_WAY_MODE are passed to the two PsPanel constructors and select how
	 * each tab behaves.
	 */
	public static final int PARAMETER_MODE = 1;
	public static final int TWO_WAY_MODE = 2;
	public static final int INFLUENCE_MODE = 3;
	
	private GarverenGUIFrame guiFrame;
	protected GarverenNetworkFrame networkFrame;
	private Domain domain;
	/**
	 * Reference to this dialog, used by anonymous listeners and inner classes, where "this" would
	 * name the listener instead.
	 */
	private ParameterSensitivityWizard psw;

	private JPanel influencePanel;

	private JPanel buttonPanel;
	private JPanel bottomPanel;
	private JPanel mainPanel;
	private JTabbedPane tabbedPane;
	private HelpPanel helpPanel;

	private JLabel fileLabel;
	private JLabel numberOfCasesLabel;

	private JButton closeButton;
	private JButton helpButton;
	private JButton caseFileButton;
	private JButton clearButton;
	private JButton dataSourceButton;

	private JScrollPane viewCasePanel;

	/**
	 * Filled from getAllDiscreteChanceNodes, which returns null rather than an empty vector; the
	 * constructor only reaches that call once checkDomain has confirmed that at least one discrete
	 * chance node exists.
	 */
	private Vector<COM.garveren.HAPI.DiscreteChanceNode> dcNodes; // discrete chance nodes
	private Vector<COM.garveren.HAPI.DiscreteDecisionNode> ddNodes; // discrete deecision nodes
	private int mode; // == 0 constrains,
							// == 1 Sensitivity Parameter

	private boolean sensitivityDataComputed = false;
	/**
	 * Result of the constraint computation computeSensitivityData(NodeList, int[]); the one-node
	 * overload resets it to false, so at most one of the two kinds of result is marked current.
	 */
	private boolean constraintSensitivityComputed = false;

	PsPanel pspPanel;
	ConstraintsPanel constraintsPanel;
	
	/**
	 * Hypothesis node whose sensitivity data is current; set together with sensitivityDataComputed
	 * and null after clear() or a case selection.
	 */
	private COM.garveren.HAPI.Node computedNode;

	/**
	 * A single slot: addValueChangeListener replaces any earlier listener rather than adding to a
	 * list.
	 */
	private ChangeListener valueChangeListener;

	/**
	 * Notified by fireCaseInserted after every table row selection, whether entering the case
	 * succeeded or failed.
	 */
	private Vector<ChangeListener> caseListeners = new Vector<ChangeListener>();
	private int tabbedHeight;
	PsPanel twoWayPspPanel;
	/**
	 * Rows of a multi-row selection, consumed by the per-case loops; empty when nothing or just
	 * one row is selected, because a single row is entered as evidence directly.
	 */
	private int[] selectedRows = new int[0];	

	/**
	 * Builds and shows the dialog; since it is modal, setVisible(true) at the end blocks until the
	 * dialog closes. If checkDomain fails, the constructor returns right after the message, before
	 * any panel is built or shown.
	 */
	public ParameterSensitivityWizard(GarverenNetworkFrame networkFrame, GarverenGUIFrame guiFrame) {
		super(Garveren.mainFrame, GarverenGUIConstants.get("PSW_Title"), true);
		this.psw = this;
		this.networkFrame = networkFrame;
		this.guiFrame = guiFrame;
		this.domain = this.networkFrame.getBeliefBarPanel().getDomain();
		if (!checkDomain(this.networkFrame)) {
			return;
		}
		try {
			this.dcNodes = getAllDiscreteChanceNodes(domain.getNodes());
			this.ddNodes = getAllDiscreteDecisionNodes(domain.getNodes());
		} catch (ExceptionGarveren eh) {
		}

		// The panels must exist before the tabs are added and before the tab listener below can
		// call clear() on them.
		tabbedPane = new JTabbedPane();
		helpPanel = new HelpPanel(this);
		createConstraintsPanel();
		createPsPanel();
		createTwoWayPsPanel();
		createInfluencePanel();
		tabbedPane.addTab(GarverenGUIConstants.get("PSW_Tab_Psp"), pspPanel);
		tabbedPane.addTab(GarverenGUIConstants.get("PSW_Tab_Two_Way"), twoWayPspPanel);
		tabbedPane.addTab(GarverenGUIConstants.get("PSW_Tab_Constraints"), constraintsPanel);

		// On every tab switch the one-way panel's network panel is closed; switching to any tab
		// other than the two analysis tabs also clears both PsPanels, so no graph from them stays
		// current while the constraints tab is in use.
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				JTabbedPane pane = (JTabbedPane) e.getSource();
				int selectedTab = tabbedPane.getSelectedIndex();
				pspPanel.closeNetworkPanel();
				// indexOfTab matches by title, so the three tab titles must differ for this test
				// to find the right tabs.
				if (selectedTab == tabbedPane.indexOfTab(GarverenGUIConstants.get("PSW_Tab_Psp"))
						|| selectedTab == tabbedPane.indexOfTab(GarverenGUIConstants.get("PSW_Tab_Two_Way"))) {
						// User switched to "Potential Sensitivity Analysis" or
					// "Two-Way tabs".
				} else {
					pspPanel.clear();
					twoWayPspPanel.clear();
				}
			}
		});

		createButtonPanel();
		createBottomPanel();

		mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.add(tabbedPane);
		mainPanel.add(bottomPanel);

		// A 1x1 grid lets mainPanel fill the whole content pane.
		setLayout(new GridLayout(1, 1));
		getContentPane().add(mainPanel);
		pack();
		// pack() must run first so the tabbed pane has a real laid-out height; the minimum size
		// then fixes width 850 at that packed height.
		tabbedHeight = tabbedPane.getHeight();
		tabbedPane.setMinimumSize(new Dimension(850, tabbedHeight));
		GarverenGUIUtils.centerComponent(Garveren.mainFrame, this);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// The listener covers the title-bar close; the close button calls cleanUp itself because
		// dispose() does not fire windowClosing.
		addWindowListener(new CloseListener(domain, this.networkFrame.getNetworkPanel()));
		addComponentListener(new ResizedListener(this));
		// Propagates the current evidence before the dialog appears, and propagationUpdate
		// refreshes the constraints panel.
		propagate();
		// Keeps the height chosen by pack() and sets width 850, which is also the lower bound that
		// ResizedListener enforces.
		setSize(new Dimension(850, getHeight()));
		this.setVisible(true);
	}

	/**
	 * Builds the panels without showing the dialog and selects the given node as hypothesis node.
	 */
	public ParameterSensitivityWizard(GarverenNetworkFrame networkFrame, GarverenGUIFrame guiFrame, COM.garveren.HAPI.Node node) {
		super(Garveren.mainFrame, GarverenGUIConstants.get("PSW_Title"), true);
		this.psw = this;
		this.networkFrame = networkFrame;
		this.guiFrame = guiFrame;
		this.domain = this.networkFrame.getBeliefBarPanel().getDomain();
		if (!checkDomain(this.networkFrame)) {
			return;
		}
		try {
			this.dcNodes = getAllDiscreteChanceNodes(domain.getNodes());
			this.ddNodes = getAllDiscreteDecisionNodes(domain.getNodes());
		} catch (ExceptionGarveren eh) {
		}

		tabbedPane = new JTabbedPane();
		helpPanel = new HelpPanel(this);
		createConstraintsPanel();
		createPsPanel();
		createTwoWayPsPanel();
		createInfluencePanel();
		pspPanel.setSelectedHypothesisNode(node);
		// The dialog is disposed without ever being shown, so the effect of this constructor is
		// what the panel constructors and setSelectedHypothesisNode do.
		this.dispose();
	}
	
	protected Domain getDomain() {
		return this.domain;
	}
	
	protected GarverenNetworkFrame getNetworkFrame() {
		return this.networkFrame;
	}
	
	/**
	 * Create a new Constraint Panel.
	 */
	private void createConstraintsPanel() {
		constraintsPanel = new ConstraintsPanel(this.domain, this);
	}

	/**
	 * Create a new PSP Panel. 
	 */
	private void createPsPanel() {
		pspPanel = new PsPanel(this, PARAMETER_MODE);
	}
	
	/**
	 * Create a new Two-Way PSP Panel.
	 */
	private void createTwoWayPsPanel() {
		twoWayPspPanel = new PsPanel(this, TWO_WAY_MODE);
	}
	
	/**
	 * Create a new Influence Panel.
	 */
	private void createInfluencePanel() {
		influencePanel = new JPanel();
	}
	
	private void createButtonPanel() {
		buttonPanel = new JPanel();
	}

	private void createBottomPanel() {
		JPanel backgroundPanel = new JPanel(new BorderLayout());
		backgroundPanel.setBorder(BorderFactory.createEtchedBorder());

		bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.setBorder(BorderFactory.createEtchedBorder());

		// Scroll pane whose viewport receives the case table built in showData; clear() empties it
		// by setting a null view.
		viewCasePanel = new JScrollPane();
		viewCasePanel.setPreferredSize(new Dimension(500, 150));
		viewCasePanel.getViewport().setBackground(Color.white);

		fileLabel = new JLabel(GarverenGUIConstants.get("AW_Data_file") + ": ---");
		// Starts at zero cases; showData rewrites it with the domain's case count.
		numberOfCasesLabel = new JLabel(GarverenGUIConstants.get("AW_Data_number_of_cases") + "0", JLabel.RIGHT);

		JPanel northInfoPanel = new JPanel(new GridLayout(1, 2));
		northInfoPanel.add(fileLabel);
		northInfoPanel.add(numberOfCasesLabel);

		backgroundPanel.add(northInfoPanel, BorderLayout.NORTH);
		backgroundPanel.add(viewCasePanel, BorderLayout.CENTER);

		///////////////////////////////////////////////////////
		//  Southern Panel
		///////////////////////////////////////////////////////
		bottomPanel.add(backgroundPanel, BorderLayout.CENTER);
		JPanel southPanel = new JPanel(new BorderLayout());

		// HelpButton
		helpButton = new JButton(GarverenGUIConstants.get("help_button"));
		helpButton.setAlignmentX(JButton.LEFT);

		// Help pages are picked by tab index, so entry 0 belongs to the one-way tab, 1 to the
		// two-way tab and 2 to the constraints tab; reordering the tabs requires reordering this
		// array.
		String[] helpPages = new String[] { "pages/Manual/MethodsOfAnalysis/ParameterSensitivityAnalysis.html",
				"pages/Manual/MethodsOfAnalysis/TwoWayParameterSensitivity.html",
				"pages/Manual/FunctionsAndTools/Constraints.html" };
		helpButton.addActionListener(new HelpListener(helpPages));

		// Close Button
		closeButton = new JButton(GarverenGUIConstants.get("CLOSE_BUTTON_LABEL"));
		closeButton.setAlignmentX(JButton.RIGHT);
		// cleanUp must run before dispose(): it drops the listeners and resets the per-node min,
		// max and average values, which would otherwise stay on the network panel.
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cleanUp();
				psw.dispose();
			}
		});

		// Clear Button
		clearButton = new JButton(GarverenGUIConstants.get("SA_Clear"));
		clearButton.setToolTipText(GarverenGUIConstants.get("SA_ToolTip_Clear"));
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				psw.clear();
			}
		});

		// Data Source Button
		dataSourceButton = new JButton(GarverenGUIConstants.get("AW_Data_database"));
		dataSourceButton.setToolTipText(GarverenGUIConstants.get("AW_ToolTip_Select_File"));
		dataSourceButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// A null data set means nothing was loaded, and the handler then does nothing.
					DataSet dataSet = DataSetLoader.acquireFromFile();
					if (dataSet != null) {
						try {
						// Only a confirmed data dialog changes the domain; on cancel the existing
						// cases and table stay as they are.
						if (DataMatrixDialog.showDataDialogOkCancel(dataSet, domain)) {
							// The case count is zeroed before the data set's cases are added, so
							// showData later counts and lists only the cases added here.
							domain.setNumberOfCases(0);
							// On failure the dialog is cleared, which resets the table, the labels
							// and both PsPanels.
							if (DataMatrix.addCasesInteractive(domain, dataSet)) {
								showData(DataMatrix.recentDataFile.getName());
							} else {
								psw.clear();
							}
						}
						} finally {
							// Runs on every path once a data set was loaded, including cancel and
							// a thrown API exception.
							dataSet.delete();
						}
					}
				} catch (ExceptionGarveren eh) {
					new GarverenGUIError(eh);
				}
			}
		});

		// Add help button to the west part of the south panel.
		southPanel.add(helpButton, BorderLayout.WEST);

		// Add data source, clear and close buttons to the east part of the south panel.
		JPanel closeClearPanel = new JPanel(new GridLayout(1, 3));
		closeClearPanel.add(dataSourceButton);
		closeClearPanel.add(clearButton);
		closeClearPanel.add(closeButton);
		southPanel.add(closeClearPanel, BorderLayout.EAST);

		bottomPanel.add(southPanel, BorderLayout.SOUTH);
	}
	
	protected void enableClearButton(boolean enable) {
		this.clearButton.setEnabled(enable);
	}

	/**
	 * Get a vector with all the discrete chance nodes of the domain, defined in the structure.
	 * @param nodes Nodelist containing all nodes of the network
	 */
	private Vector<COM.garveren.HAPI.DiscreteChanceNode> getAllDiscreteChanceNodes(NodeList nodes) {
		// Gathers the discrete chance nodes by instanceof over the domain's node list, in list
		// order.
		Vector<COM.garveren.HAPI.DiscreteChanceNode> dccNodes = new Vector<COM.garveren.HAPI.DiscreteChanceNode>();

		for (COM.garveren.HAPI.Node n : nodes) {
			if (n instanceof COM.garveren.HAPI.DiscreteChanceNode)
				dccNodes.add((COM.garveren.HAPI.DiscreteChanceNode) n);
		}
		// Returns null instead of an empty vector, so callers must test for null before iterating.
		return dccNodes.size() == 0 ? null : dccNodes;
	}

	/**
	 * Get the discrete decision nodes of the network
	 * @param nodes
	 */
	private Vector<COM.garveren.HAPI.DiscreteDecisionNode> getAllDiscreteDecisionNodes(NodeList nodes) throws ExceptionGarveren {
		// Unlike the chance-node version, this returns an empty vector when there are no decision
		// nodes.
		Vector<COM.garveren.HAPI.DiscreteDecisionNode> dcdNodes = new Vector<COM.garveren.HAPI.DiscreteDecisionNode>();

		for (COM.garveren.HAPI.Node n : nodes) {
			if (n instanceof COM.garveren.HAPI.DiscreteDecisionNode)
				dcdNodes.add((COM.garveren.HAPI.DiscreteDecisionNode) n);
		}
		return dcdNodes;
	}

	public Vector<COM.garveren.HAPI.DiscreteChanceNode> getDCNodeList() {
		return this.dcNodes;
	}

	public Vector<COM.garveren.HAPI.DiscreteDecisionNode> getDDNodesNotInstantiated() throws ExceptionGarveren {
		// Builds a new vector on each call with the decision nodes that have no evidence entered;
		// an API error from evidenceIsEntered is passed on to the caller.
		Vector<COM.garveren.HAPI.DiscreteDecisionNode> ddNodesNotInstantiated = new Vector<COM.garveren.HAPI.DiscreteDecisionNode>();
		for (COM.garveren.HAPI.DiscreteDecisionNode ddn : this.ddNodes)
			if (!ddn.evidenceIsEntered())
				ddNodesNotInstantiated.add(ddn);

		return ddNodesNotInstantiated;
	}

	/**
	 * Get a vector with the names of the states of this node.
	 * @param node Node containing the states.
	 * @return Vector with names of the states.
	 */
	protected Vector<String> getNodeStatesDescription(COM.garveren.HAPI.DiscreteChanceNode node) {
		// Labels are collected in state order, so index i of the result is the label of state i.
		Vector<String> nodeStates = new Vector<String>();
		try {
			int stateCount = node.getNumberOfStates();
			for (int i = 0; i < stateCount; i++) {
				nodeStates.add(GarverenGUIUtils.getNodeStateLabel(node, i));
			}
		} catch (ExceptionGarveren eh) {
		}
		// Zero states give null; an API error partway through returns the labels collected so far,
		// or null if none were.
		return (nodeStates.size() == 0) ? null : nodeStates;
	}

	protected void setMode(int mode) {
		this.mode = mode;
	}

	protected int getMode() {
		return mode;
	}

	/**
	 * Check validity of the domain.
	 * @param nFrame
	 * @return <b>true</b> if the domain is valid.
	 */
	private boolean checkDomain(GarverenNetworkFrame nFrame) {
		// Valid means: the frame is in run mode, the domain exists, is compiled, is not compressed
		// and has at least one discrete chance node. Each failure shows its own message. A GARVEREN
		// exception also yields false.
		boolean correct = false;
		// The messages use this dialog as parent, so they can appear while the constructor runs,
		// before the dialog is shown.
		try {
			// The null test on domain comes before isCompiled so that call is never made on a null
			// domain.
			if (!nFrame.runMode || this.domain == null || !this.domain.isCompiled()) {
				JOptionPane.showMessageDialog(this, GarverenGUIConstants.get("AW_Dialog_domain_error"));
			} else {
				correct = true;
				if (this.domain.isCompressed()) {
					correct = false;
					JOptionPane.showMessageDialog(this, GarverenGUIConstants.get("AW_Dialog_domain_compressed_error"));
				} else {
					correct = true;
					boolean hasDCnodes = false;
					// The scan keeps going after the first match; the result is the same, only the
					// early exit is missing.
					for (COM.garveren.HAPI.Node n : this.domain.getNodes())
						if (n instanceof COM.garveren.HAPI.DiscreteChanceNode)
							hasDCnodes = true;
					if (!hasDCnodes) {
						correct = false;
						JOptionPane.showMessageDialog(this, GarverenGUIConstants.get("AW_Dialog_domain_no_dcc_nodes"));
					}
				}
			}
		} catch (ExceptionGarveren eh) {
			new GarverenGUIError(eh);
		}
		return correct;
	}
	
	/**
	 * Derivative of the one-way function f(x) = (a*x + b) / (c*x + d) with args {a, b, c, d}:
	 * f'(x) = (a*d - b*c) / (c*x + d)^2. Example: args {1, 0, 1, 1} at x = 1 gives (1*1 - 0*1) /
	 * (1 + 1)^2 = 0.25. Any args that are null or not of length 4 return Double.MAX_VALUE, which
	 * the min/max code treats as "no value".
	 */
	protected double computeSensitivityValue(double[] args, double x) {
		if (args != null && args.length == 4) {
			double sensVal = (args[0] * args[3] - args[1] * args[2]) / ((args[2] * x + args[3]) * (args[2] * x + args[3]));
			// Double.equals treats NaN as equal to NaN, unlike ==, so this test catches the 0/0
			// case and reports it as 0.
			if (new Double(sensVal).equals(Double.NaN)) sensVal = 0.0;
			return sensVal;
		} else
			return Double.MAX_VALUE;
	}

	/**
	 * Sensitivity function computed, for parameter 1.
	 * @param args
	 * @param x
	 * @param y
	 * @return
	 */
	protected double computeInput1SensitivityValue(double[] args, double x, double y) {
		// Partial derivative in x of (a*x + b*y + c) / (d*x + e*y + f), whose numerator expands to
		// ((a*e - b*d)*y + a*f - d*c). Example: args {1, 0, 0, 0, 0, 1} describe f = x and give 1
		// for any x and y. args must hold at least six values; there is no length check here.
		double a = args[0];
		double b = args[1];
		double c = args[2];
		double d = args[3];
		double e = args[4];
		double f = args[5];
		return ((a*e-b*d)*y+a*f-d*c)/Math.pow(d*x+e*y+f, 2.0);
	}
	
	/**
	 * Partial derivative in y of the same six-constant function, with numerator (b*d - a*e)*x +
	 * b*f - e*c; args must hold at least six values.
	 */
	protected double computeInput2SensitivityValue(double[] args, double x, double y) {
		double a = args[0];
		double b = args[1];
		double c = args[2];
		double d = args[3];
		double e = args[4];
		double f = args[5];
		return ((b*d-a*e)*x+b*f-e*c)/Math.pow(d*x+e*y+f, 2.0);
	}

	/**
	 * Evaluates (a*x1 + b*x2 + c) / (d*x1 + e*x2 + f) with args {a..f}. Both inputs are clamped to
	 * [0, 1] first because they are parameter values. Example: args {1, 0, 0, 1, 1, 0} with x1 =
	 * 0.3 and x2 = 0.5 give 0.3 / 0.8 = 0.375.
	 */
	protected double computeSensitivityFunction(double[] args, double x1, double x2) {
		if (x1 < 0.0)
			x1 = 0.0;
		else if (x1 > 1.0) x1 = 1.0;
		if (x2 < 0.0)
			x2 = 0.0;
		else if (x2 > 1.0) x2 = 1.0;
		// Any args that are not a six-element array give Double.MAX_VALUE, the same sentinel that
		// computeSensitivityValue uses.
		if (args != null && args.length == 6) {
			double sensVal = (x1 * args[0] + x2 * args[1] + args[2]) / (x1 * args[3] + x2 * args[4] + args[5]);

			// The result is clamped to [0, 1]. A NaN fails both comparisons and passes through the
			// clamp unchanged, which is why the NaN test follows.
			if (sensVal < 0.0)
				sensVal = 0.0;
			else if (sensVal > 1.0) sensVal = 1.0;
			if (new Double(sensVal).equals(Double.NaN)) sensVal = 0.0;
			return sensVal;
		} else
			return Double.MAX_VALUE;
	}

	/**
	 * Computes the sensitivity function when the potential has 2 parameters to be analyzed.
	 * @param args First sensitivity constants.
	 * @param optionalArgs Second sensitivity constants.
	 * @param x1 First value. (Changing)
	 * @param x2 Second value.
	 * @return Sensitivity value.
	 */
	protected double computeSensitivityFunction(double[] args, double[] optionalArgs, double x1, double x2) {
		// Same input clamp as the six-constant overload: parameter values outside [0, 1] are
		// pulled to the nearest bound.
		if (x1 < 0.0)
			x1 = 0.0;
		else if (x1 > 1.0) x1 = 1.0;
		if (x2 < 0.0)
			x2 = 0.0;
		else if (x2 > 1.0) x2 = 1.0;

		if (args != null && args.length == 4 && optionalArgs != null && optionalArgs.length == 4) {
			// f(x) = ( a'*x1*x2 + a*x1 + a''*x2 + a''' ) / ( b'*x1*x2 + b*x1 + b''*x2 + b''' )
			double a = args[0]; // x*y (Argument 1)
			double a1= optionalArgs[0]; // x*y (Argument 2)
			double b = args[1]; // x (Argument 1)
			double b1= optionalArgs[1]; // x (Argument 2)
			double c = args[2]; // y (Argument 1)
			double c1= optionalArgs[2]; // y (Argument 2)
			double d = args[3]; // Remainder (Argument 1)
			double d1= optionalArgs[3]; // Remainder (Argument 2)

			// The numerator uses the four constants of args and the denominator those of
			// optionalArgs. Example: args {0, 1, 0, 0} and optionalArgs {0, 0, 0, 1} reduce to x1
			// / 1, so x1 = 0.4 gives 0.4.
			double sensVal = (a * x1 * x2 + b * x1 + c * x2 + d) / (a1 * x1 * x2 + b1 * x1 + c1 * x2 + d1);
			 
			if (sensVal < 0.0)
				sensVal = 0.0;
			else if (sensVal > 1.0) sensVal = 1.0;
			if (new Double(sensVal).equals(Double.NaN)) sensVal = 0.0;
			return sensVal;
		} else
			return Double.MAX_VALUE;
	}

	/**
	 * Compute sensitivity data for the given node.
	 * @param Hypothesis Node for which the sensitivity data is to be computed.
	 */
	public boolean computeSensitivityData(COM.garveren.HAPI.DiscreteChanceNode dnc) {
		// The interactive form: errors are shown and propagationUpdate runs after any propagation.
		return this.computeSensitivityData(dnc, true);
	}

	/**
	 * With showError false, as the per-case loops use it, errors stay silent and the constraints
	 * panel is not refreshed after propagation; checkDomain can still show its own messages.
	 */
	public boolean computeSensitivityData(COM.garveren.HAPI.DiscreteChanceNode dnc, boolean showError) {
		// The result flags are cleared first, so a null node, a rejected domain or any failure
		// returns false with no node marked as computed.
		this.sensitivityComputed(false, dnc);
		this.constraintSensitivityComputed = false;
		
		if (dnc != null) {
			try {
				if (!checkDomain(this.networkFrame)) return false;

				// Pending evidence is propagated before the sensitivity constants are computed.
				if (this.domain.evidenceToPropagate()) {
					this.domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);

					if (showError) {
						this.propagationUpdate();
					}
				}
				
				// A hypothesis node that itself has evidence is refused.
				if (!dnc.evidenceIsEntered()) {
					// The node is listed once per state, with values 0..n-1, so constants are
					// computed for every state of the hypothesis node. Example: a node with 3
					// states gives nl = [dnc, dnc, dnc] and vs = {0, 1, 2}.
					NodeList nl = new NodeList();
					Vector<Integer> values = new Vector<Integer>();
					for (int i = 0; i < dnc.getNumberOfStates(); i++) {
						nl.add(dnc);
						values.add(i);
					}
					// The boxed Integer values are copied into the int[] form that
					// domain.computeSensitivityData takes.
					Object[] ovs = values.toArray();
					int[] vs = new int[nl.size()];
					for (int i = 0; i < vs.length; i++)
						vs[i] = (Integer) ovs[i];
					domain.computeSensitivityData(nl, vs);
					this.sensitivityComputed(true, dnc);
				} else {
					
					this.sensitivityComputed(false, dnc);
					if (showError)
						new GarverenGUIError(GarverenGUIConstants.get("SA_Cant_Compute_Evidence_Entered", new String[] { GarverenGUIUtils
						.getNodeTitle(dnc) }));
				}
			} catch (ExceptionGarveren eh) {
				this.sensitivityComputed(false, dnc);
				if (showError) {
					networkFrame.repaint();
					new GarverenGUIError(eh.getMessage());
				}
			}
		}
		// True only when the call above reached sensitivityComputed(true, dnc) without an
		// exception.
		return this.sensitivityDataComputed;
	}

	/**
	 * Compute sensitivity data from stored cases.
	 * @param dcNode
	 * @param yValue Where the data line should start
	 * @param pPanel
	 */
	public void computeSensitivityForSelectedCases(COM.garveren.HAPI.DiscreteChanceNode dcNode, long yValue, PsPanel pPanel) {
		// Lines are drawn only for cases whose computation succeeds, and the color counter moves
		// only then, so drawn lines take consecutive colors. Each case's exception is ignored, so
		// one failing case does not stop the run. Afterwards the table view is built, the data is
		// marked as not computed and findings are retracted, so the network ends with no case
		// evidence.
		pPanel.clearGraph(false);
		int colorCounter = 0;
		ProgressMonitor pm = new ProgressMonitor(this.psw, GarverenGUIConstants.get("SA_Computing_Across_Cases"), "", 0,
				this.selectedRows.length);

		// With zero the monitor decides at once whether to pop up, instead of after its default
		// half second.
		pm.setMillisToDecideToPopup(0);
		boolean cancelPressed = false;
		for (int i = 0; (i < selectedRows.length) && (!cancelPressed); i++) {
			pm.setProgress(i);
			// The note shows the loop position i, not the table row number used as the line label.
			pm.setNote(GarverenGUIConstants.get("SA_Case") + " : " + i);
			
			try {
				domain.enterCase(this.selectedRows[i]);
				if (this.computeSensitivityData(dcNode, false)) {
					Color color = pPanel.getColor(colorCounter);
					colorCounter++;
					// The y value is cast to int, and the line is labelled with the table row
					// number.
					pPanel.addLineToGraph((int) yValue, "" + selectedRows[i], color);
				}

				// Cancel is checked after each case, so a case in progress always finishes before
				// the loop stops.
				if (pm.isCanceled()) {
					this.psw.toFront();
					pm.close();
					cancelPressed = true;
				}

			} catch (Exception ex1) {
			}
		}
		this.psw.toFront();
		pm.close();
		pPanel.createTableView();

		// Runs after both a finished and a cancelled loop; the one-way state is reset so later
		// min/max requests see no current data.
		try {
			// Clean up
			this.sensitivityComputed(false, dcNode);
			this.retractFindings();
			this.guiFrame.repaint();
		} catch (Exception ex2) {
		}
	}

	/**
	 * Compute two-way sensitivity function from stored cases.
	 * @param dcNode
	 * @param pPanel
	 * @return
	 */
	public Vector<PsPanel.LineData3D> computeTwoWayTwoCPTSensitivityForSelectedCases(COM.garveren.HAPI.DiscreteChanceNode dcNode, PsPanel.TableCell cell,
			PsPanel.TableCell cell2, PsPanel pPanel) {
		// Unlike the other two loops, this one does not call computeSensitivityData: for each case
		// with no evidence on the hypothesis node it reads the constants for the two cells from
		// the panel, propagates, evaluates the four-constant function at the cells' current values
		// and stores one LineData3D per case.
		pPanel.clearGraph(false);
		Vector<PsPanel.LineData3D> sensValues = new Vector<PsPanel.LineData3D>();

		boolean cancelPressed = false;
		ProgressMonitor pm1 = new ProgressMonitor(this.psw, GarverenGUIConstants.get("SA_Computing_Across_Cases"), "", 0,
				this.selectedRows.length);
		pm1.setMillisToDecideToPopup(0);
		for (int i = 0; (i < selectedRows.length) && (!cancelPressed); i++) {
			pm1.setProgress(i);
			pm1.setNote(GarverenGUIConstants.get("SA_Case") + " : " + i);

			try {
				domain.enterCase(this.selectedRows[i]);
				if (!dcNode.evidenceIsEntered()) {
					// The first call takes the selected state of the hypothesis node and gives the
					// numerator constants; the second gives the denominator constants that
					// computeSensitivityFunction expects in optionalArgs.
					double[] args = pPanel.getSensitivityConstants(cell, cell2, pPanel.getSelectedState());
					double[] args2 = pPanel.getSensitivityConstants(cell, cell2);

					domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);

					double sensValue = computeSensitivityFunction(args, args2, cell.getValue(), cell2.getValue());
					double[][] sensFunValues = pPanel.create3DPlotData(args, args2);
					PsPanel.LineData3D ld3d = pPanel.createLineData(args, args2, pPanel.getSelectedStateName(), sensValue,
							cell.getValue(), cell2.getValue(), sensFunValues, selectedRows[i]);
					sensValues.add(ld3d);
				}

				if (pm1.isCanceled()) {
					this.psw.toFront();
					pm1.close();
					cancelPressed = true;
				}

			} catch (Exception ex1) {
			}
		}
		this.psw.toFront();
		pm1.close();

		try {
			// Clean up
			this.sensitivityComputed(false, dcNode);
			this.retractFindings();
			this.guiFrame.repaint();
		} catch (Exception ex2) {
		}
		// Empty when no rows are selected or every case was skipped or failed.
		return sensValues;
	}

	/**
	 * Compute two-way sensitivity function from stored cases.
	 * @param dcNode
	 * @param pPanel
	 * @return Vector with new value of the parameter from each case.
	 */
	public Vector<PsPanel.LineData3D> computeTwoWaySensitivityForSelectedCases(COM.garveren.HAPI.DiscreteChanceNode dcNode, PsPanel.TableCell cell,
			PsPanel.TableCell cell2, PsPanel pPanel) {
		// Each case whose sensitivity data is computed adds a 3D entry for the two cells through
		// the panel, labelled with its table row; failing cases are skipped silently.
		pPanel.clearGraph(false);
		Vector<PsPanel.LineData3D> sensValues = new Vector<PsPanel.LineData3D>();

		boolean cancelPressed = false;
		ProgressMonitor pm1 = new ProgressMonitor(this.psw, GarverenGUIConstants.get("SA_Computing_Across_Cases"), "", 0,
				this.selectedRows.length);
		pm1.setMillisToDecideToPopup(0);
		for (int i = 0; (i < selectedRows.length) && (!cancelPressed); i++) {
			pm1.setProgress(i);
			pm1.setNote(GarverenGUIConstants.get("SA_Case") + " : " + i);

			try {
				domain.enterCase(this.selectedRows[i]);
				if (this.computeSensitivityData(dcNode, false)) {
					// addLineTo3DGraph returns the vector to keep, so the result is assigned back
					// rather than relying on the panel adding to the list passed in.
					sensValues = pPanel.addLineTo3DGraph(sensValues, cell, cell2, selectedRows[i]);
				}

				if (pm1.isCanceled()) {
					this.psw.toFront();
					pm1.close();
					cancelPressed = true;
				}
			} catch (Exception ex1) {
			}
		}
		this.psw.toFront();
		pm1.close();

		try {
			// Clean up
			this.sensitivityComputed(false, dcNode);
			this.retractFindings();
			this.guiFrame.repaint();
		} catch (Exception ex2) {
		}
		return sensValues;
	}

	/**
	 *
	 * @param NodeList of Nodes with evidences
	 * @return <b>true</b> if succesful
	 */
	public boolean computeSensitivityData(NodeList nodes, int[] values) {
		// Constraint computation: nodes[i] is paired with values[i]. Earlier one-way results are
		// invalidated, and the per-node min/max values are reset without notifying the listener.
		this.constraintSensitivityComputed = false;
		
		this.clearMinMaxSensitivityValues(false);
		this.sensitivityComputed(false, null);

		try {
			if (!checkDomain(this.networkFrame)) return false;
			if (domain.evidenceToPropagate()) {
				domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
				this.propagationUpdate();
			}

			// A null result means no listed node has evidence, and only then is the computation
			// attempted.
			NodeList nl = getNodesWithEvidence(nodes);
			if (nl == null) {
				// An empty list or a length mismatch returns false with no message. Example: two
				// nodes with values {1, 0} are computed; two nodes with three values are not.
				if (nodes.size() > 0 && values.length == nodes.size()) {
					domain.computeSensitivityData(nodes, values);
					this.constraintSensitivityComputed = true;
				}
			} else {
				this.constraintSensitivityComputed = false;
				this.networkFrame.repaint();
				String[] nodeNames = new String[nl.size()];
				// i starts at -1 and is raised before each use, so the first title goes to index
				// 0.
				int i = -1;
				for (COM.garveren.HAPI.Node n : nl) {
					i++;
					nodeNames[i] = GarverenGUIUtils.getNodeTitle(n);
				}
				new GarverenGUIError(GarverenGUIConstants.get("SA_Cant_Compute_Evidence_Entered", nodeNames));
			}
		} catch (ExceptionGarveren eh) {
			this.constraintSensitivityComputed = false;
			this.networkFrame.repaint();
			new GarverenGUIError(eh.getMessage());
		}
		
		return constraintSensitivityComputed;
	}

	/**
	 * Get the nodes of the NodeList with evidences entered.
	 * @param nl
	 * @return
	 * @throws ExceptionGarveren
	 */
	protected NodeList getNodesWithEvidence(NodeList nl) throws ExceptionGarveren {
		// Keeps the input order of the nodes that have evidence.
		NodeList nodesWithEvidence = new NodeList();
		for (COM.garveren.HAPI.Node n : nl)
			if (n.evidenceIsEntered()) nodesWithEvidence.add(n);

		// Returns null rather than an empty list, which is the value
		// computeSensitivityData(NodeList, int[]) tests for.
		return nodesWithEvidence.size() == 0 ? null : nodesWithEvidence;
	}

	/**
	 * For each discrete chance node, every table entry i gets the derivative at its current value
	 * for stateToCompute. The maximum and minimum skip the MAX_VALUE sentinel, and the average is
	 * the mean of absolute values over entries that did not throw. Example: values 0.2, -0.5 and
	 * 0.1 give max 0.2, min -0.5 and average 0.8/3, about 0.267. Results are written to the
	 * network panel node of the same name.
	 */
	protected void computeMinMaxSensitivtyValues(COM.garveren.HAPI.DiscreteChanceNode node, int stateToCompute) throws ExceptionGarveren {
		// Without current data for this node, every node is reset and the listener is notified, so
		// stale values are not shown.
		if (!isSensitivityComputedFor(node)) {
			clearMinMaxSensitivityValues(true);
			return;
		}
		
		clearMinMaxSensitivityValues(false);
		for (COM.garveren.HAPI.DiscreteChanceNode dnc : dcNodes) {
			if (dnc != null) {
				double maxSensValue = -Double.MAX_VALUE;
				double minSensValue = Double.MAX_VALUE;
				double avgValue = 0.0;
				int numberOfElements = (int) dnc.getTable().getSize();
				int actualNumberOfElements = numberOfElements;

				for (int i = 0; i < numberOfElements; i++) {
					double sensitivityValue;
					try {
						sensitivityValue = computeSensitivityValue(dnc.getSensitivityConstants(i, stateToCompute), dnc
								.getTable().getDataItem(i));

						if (sensitivityValue != Double.MAX_VALUE) {
							if (sensitivityValue > maxSensValue) maxSensValue = sensitivityValue;
							if (sensitivityValue < minSensValue) minSensValue = sensitivityValue;
						}
						avgValue += Math.abs(sensitivityValue);
					} catch (ExceptionGarveren ex) {
						// An entry whose constants cannot be read is left out of the average's
						// count.
						actualNumberOfElements--;
					}
				}

				// The unqualified Node resolves to this package's own Node class, the network
				// panel's node, which is why the API node type is always written with its full
				// package name.
				Node nodeToUpdate = null;
				try {
					nodeToUpdate = networkFrame.getNetworkPanel().getNode(dnc.getName());
					nodeToUpdate.setMaxSensitivityValue(maxSensValue);
					nodeToUpdate.setMinSensitivityValue(minSensValue);
					// Math.max(..., 1) avoids dividing by zero when every entry failed; the max
					// and min then keep the cleared sentinel values.
					nodeToUpdate.setAvgSensitivityValue(avgValue / Math.max(actualNumberOfElements, 1));
				} catch (ExceptionGarveren eh) {
				}
			}
		}
		fireMinMaxValuesChanged();
	}

	/**
	 * Repeats the per-node scan for every state of stateNode. The node keeps the largest maximum
	 * and the smallest minimum over all states, and its average becomes the running mean of the
	 * per-state means. Example: per-state means 0.2, 0.4 and 0.6 store 0.2, then (0.2*1 + 0.4)/2 =
	 * 0.3, then (0.3*2 + 0.6)/3 = 0.4.
	 */
	protected void computeMinMaxForAllStatesAndAllVariables(COM.garveren.HAPI.DiscreteChanceNode stateNode) throws ExceptionGarveren {
		if (!isSensitivityComputedFor(stateNode)) {
			clearMinMaxSensitivityValues(true);
			return;
		}
		
		if (stateNode == null) {
			clearMinMaxSensitivityValues(true);
			return;
		}
		
		
		clearMinMaxSensitivityValues(false);
		
		int nodeStateCount = stateNode.getNumberOfStates();
		for (int nodeState = 0; nodeState < nodeStateCount; nodeState++) {
			for (COM.garveren.HAPI.DiscreteChanceNode dnc : dcNodes) {
				double maxSensValue = -Double.MAX_VALUE;
				double minSensValue = Double.MAX_VALUE;
				double avgValue = 0.0;
				int numberOfElements = (int) dnc.getTable().getSize();
				int actualNumberOfElements = numberOfElements;

				for (int i = 0; i < numberOfElements; i++) {
					double sensitivityValue;
					try {
						sensitivityValue = computeSensitivityValue(dnc.getSensitivityConstants(i, nodeState), dnc.getTable()
								.getDataItem(i));

						if (sensitivityValue != Double.MAX_VALUE) {
							if (sensitivityValue > maxSensValue) maxSensValue = sensitivityValue;
							if (sensitivityValue < minSensValue) minSensValue = sensitivityValue;
						}
						avgValue += Math.abs(sensitivityValue);
					} catch (ExceptionGarveren ex) {
						actualNumberOfElements--;
					}
				}

				Node nodeToUpdate = null;
				try {
					nodeToUpdate = networkFrame.getNetworkPanel().getNode(dnc.getName());
					double currentMaxSensValue = nodeToUpdate.getMaxSensitivityValue();
					double currentMinSensValue = nodeToUpdate.getMinSensitivityValue();
					double currentAvgValue = nodeToUpdate.getAvgSensitivityValue();

					//Max and Min
					if (maxSensValue > currentMaxSensValue)
						nodeToUpdate.setMaxSensitivityValue(maxSensValue);
					// Comparing with the stored value carries the extremes from earlier states
					// forward; the first state always wins against the cleared sentinels.
					if (minSensValue < currentMinSensValue)
						nodeToUpdate.setMinSensitivityValue(minSensValue);
					// Avg: the running mean of the states' means
					avgValue /= Math.max(actualNumberOfElements, 1);
					// -Double.MAX_VALUE is the "no average yet" marker written by
					// clearMinMaxSensitivityValues, so the first state stores its mean directly.
					if (currentAvgValue != -Double.MAX_VALUE)
						nodeToUpdate.setAvgSensitivityValue((currentAvgValue * nodeState + avgValue) / (nodeState + 1));
					else
						nodeToUpdate.setAvgSensitivityValue(avgValue);
				} catch (ExceptionGarveren eh) {
				}
			} // for dnc.
		} // for nodeState.
		fireMinMaxValuesChanged();
	}

	/**
	 * Reset the min, max and average sensitivity values of all nodes.
	 */
	protected void clearMinMaxSensitivityValues() {
		this.clearMinMaxSensitivityValues(true);
	}
		
	/**
	 * fire is false when the caller writes fresh values right after this and notifies once at the
	 * end, which avoids an extra repaint with the blank values.
	 */
	private void clearMinMaxSensitivityValues(boolean fire) {
		// Reset max and min values of the screen
		try {
			// An API exception ends the loop, leaving the nodes after the failing one unchanged.
			for (COM.garveren.HAPI.DiscreteChanceNode dnc : this.dcNodes)
				if (dnc != null) {
					Node nodeToUpdate = null;
					nodeToUpdate = networkFrame.getNetworkPanel().getNode(dnc.getName());
					// The sentinels are chosen so that any real value replaces them in the max and
					// min comparisons.
					nodeToUpdate.setMaxSensitivityValue(-Double.MAX_VALUE);
					nodeToUpdate.setMinSensitivityValue(Double.MAX_VALUE);
					nodeToUpdate.setAvgSensitivityValue(-Double.MAX_VALUE);
				}
		} catch (ExceptionGarveren eh) {
		}
		if (fire)
			fireMinMaxValuesChanged();
	}

	/**
	 * Builds a column title from the domain attribute: style "1" shows the name only, style "2"
	 * shows "label (name)", and any other style or a missing attribute shows the label. An empty
	 * label always falls back to the name. Example: label "Rain" and name "R" give "Rain (R)"
	 * under style "2" and "Rain" by default.
	 */
	private String getNodeName(COM.garveren.HAPI.Node node) {
		try {
			String showLabel = domain.getAttribute("HR_Node_Label_Style");
			String name = node.getName();
			String label = node.getLabel();
			// Without braces, each else binds to the nearest if, so only style "1" and style "2"
			// are handled here and every other case falls through to the default return.
			if (showLabel != null)
				if (showLabel.equals("1"))
					return name;
				else if (showLabel.equals("2"))
					return label.equals("") ? name : label + " (" + name + ")";
			return label.equals("") ? name : label;
		} catch (ExceptionGarveren eh) {
			new GarverenGUIError(eh);
		}
		// Reached only after an API exception, which has already been reported.
		return "";
	}

	/**
	 * The constraints panel is refreshed only after a successful propagation; a failed propagation
	 * is ignored.
	 */
	protected void propagate() {
		try {
			this.domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
			this.propagationUpdate();
		} catch (ExceptionGarveren h) {
		}
	}

	/**
	 * Show case data from specified file.
	 * @param fileName
	 */
	public void showData(String fileName) {
		try {
			// With zero cases the table, the labels and both PsPanels are left as they were.
			if (this.domain.getNumberOfCases() > 0) {
				// clear(false) also retracts findings, so no case from an earlier data set remains
				// entered.
				clear(false);
				fileLabel.setText(GarverenGUIConstants.get("AW_Data_file") + fileName);
				numberOfCasesLabel.setText(GarverenGUIConstants.get("AW_Data_number_of_cases") + domain.getNumberOfCases());
				clearButton.setEnabled(true);
				
				// Create table
				JTable table = new JTable(new ViewCaseModel(domain)) {
					public boolean isCellEditable(int row, int column) {
						return false;
					}
				};
				// The raised renderer replaces the default header renderer, and minimumSize then
				// measures headers with it.
				table.getTableHeader().setDefaultRenderer(new RaisedHeader());
				
				// Add table to panel
				this.addTableToScrollPane(table, viewCasePanel);

				// Add selection listener
				ListSelectionListener fileCaseList = new FileCaseListener(table);
				ListSelectionModel rowSelectionModel = table.getSelectionModel();

				// Both panels are told that no multi-row selection exists before the new table's
				// listener starts reporting.
				this.pspPanel.selectedCases(false);
				this.twoWayPspPanel.selectedCases(false);
				rowSelectionModel.addListSelectionListener(fileCaseList);
			}
		} catch (ExceptionParse pe1) {
		} catch (ExceptionGarveren eh) {
		}

	}

	/**
	 * Sets each column's preferred width to the wider of its header and its widest cell plus 15
	 * pixels of padding, and returns the sum of those widths with the table's preferred height.
	 * Every cell is rendered once, so the cost grows with rows times columns.
	 */
	protected Dimension minimumSize(JTable table) {
		TableModel model = table.getModel();
		Component comp = null;
		Component header = null;
		int maxrow = 0;
		int column = 0;
		int sumTotalWidth = 0;
		TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
		for (column = 0; column < table.getColumnCount(); column++) {
			TableColumn col = table.getColumnModel().getColumn(column);
			// The header renderer gets a null table; RaisedHeader ignores that argument and only
			// needs a non-null value.
			header = renderer.getTableCellRendererComponent(null, col.getHeaderValue(), false, false, 0, 0);

			int widthHeader = header.getPreferredSize().width;
			int maxWidth = 0;
			for (maxrow = 0; maxrow < table.getRowCount(); maxrow++) {
				comp = table.getDefaultRenderer(model.getColumnClass(column)).getTableCellRendererComponent(table,
						table.getValueAt(maxrow, column), false, false, maxrow, column);
				maxWidth = Math.max(maxWidth, comp.getPreferredSize().width + 15);
			}
			int colMaxWidth = Math.max(widthHeader, maxWidth);
			sumTotalWidth += colMaxWidth;
			col.setPreferredWidth(colMaxWidth);
		}
		return new Dimension(sumTotalWidth, table.getPreferredSize().height);
	}

	/**
	 * @param table
	 * @param scrollPane
	 */
	protected void addTableToScrollPane(JTable table, JScrollPane scrollPane) {
		// A table wider than the scroll pane turns off auto-resize so a horizontal scroll bar
		// appears; otherwise the columns stretch to fill the pane.
		table.setPreferredSize(psw.minimumSize(table));
		Dimension d = table.getPreferredSize();
		if (table.getPreferredSize().width > scrollPane.getSize().width)
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		else
			table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		// Remove components listener before creating a new one to avoid multiple calls.
		ComponentListener[] cls = scrollPane.getComponentListeners();
		// Every component listener on the scroll pane is removed, not only earlier
		// ScrollPanelListeners, so only the new table's listener reacts to resizes.
		for (ComponentListener cl : cls) {
			scrollPane.removeComponentListener(cl);
		}
		
		// d is the width measured now; the listener compares later pane sizes against it and does
		// not measure it again.
		ComponentListener componentListener = new ScrollPanelListener(table, d);
		scrollPane.addComponentListener(componentListener);
		scrollPane.setViewportView(table);
	}

	/**
	 * Clear data from file and pspPanel.
	 */
	private void clear() {
		// Clears without retracting findings.
		this.clear(true);
	}
	
	/**
	 * Clear data from file and pspPanel.
	 * @param setFindings if <b>false</b>, the findings are retracted as well.
	 */
	private void clear(boolean setFindings) {
		// Order: multi-row selection state first, then optional retraction, then the sensitivity
		// flags, the panels, the labels and the table.
		this.selectedRows = new int[0];
		this.pspPanel.selectedCases(false);
		this.twoWayPspPanel.selectedCases(false);
		if (!setFindings) {
			this.retractFindings();
		}
		// Called with a null node, so isSensitivityComputedFor is false for every node afterwards.
		this.sensitivityComputed(false, null);
		pspPanel.clear();
		twoWayPspPanel.clear();
		constraintsPanel.clear();
		fileLabel.setText(GarverenGUIConstants.get("AW_Data_file") + "---");
		numberOfCasesLabel.setText(GarverenGUIConstants.get("AW_Data_number_of_cases") + 0);
		viewCasePanel.setViewportView(null);
	}

	protected void initialize() {
		initializeNetwork(guiFrame);
	}

	protected void retractFindings() {
		try {
			// Repaints the network frame that is selected in the main frame, which may differ from
			// this dialog's networkFrame.
			domain.retractFindings();
			Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().repaint();
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e);
		}
	}

	private void initializeNetwork(GarverenGUIFrame frame) {
		BeliefBarPanel bbp = guiFrame.getSelectedNetworkFrame().getBeliefBarPanel();
		try {
			// The case count is set to zero before the belief bar panel is initialized; any
			// exception is reported and the status bar is still written.
			domain.setNumberOfCases(0);
			bbp.initialize();
			Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().repaint();
		} catch (Exception eh) {
			new GarverenGUIError(eh);
		}
		String desc = GarverenGUIConstants.get("MENU_NETWORK_Initialize_LONG_DESC");
		// Keeps the text after the last separator; when the separator is absent, lastIndexOf gives
		// -1 and the whole text is kept. Example: a separator last found at index 5 starts the
		// short text at index 6.
		String shortDesc = desc.substring(Math.max(-1, desc.lastIndexOf(GarverenGUIConstants.get("DESC_SEP_CHAR"))) + 1);
		Garveren.mainFrame.getStatusBar().write(shortDesc);
	}

	/**
	 * The flag and the node are always set together so that isSensitivityComputedFor can test
	 * both.
	 */
	protected void sensitivityComputed(boolean sensitivityHasBeenComputed, COM.garveren.HAPI.Node node) {
		this.sensitivityDataComputed = sensitivityHasBeenComputed;
		this.computedNode = node;
	}

	protected boolean isSensitivityComputed() {
		return this.sensitivityDataComputed;
	}
	
	protected boolean isSensitivityComputedFor(COM.garveren.HAPI.Node node) {
		// Matches the node with equals, so data computed for one hypothesis node does not count
		// for another.
		return isSensitivityComputed() && this.computedNode != null && this.computedNode.equals(node);
	}
	
	/**
	 * Add ChangeListener to the panel (network panel) to listen to any data change.
	 * @param listener
	 */
	public void addValueChangeListener(ChangeListener listener) {
		this.valueChangeListener = listener;
	}

	/**
	 * Remove any value change listener. 
	 */
	public void removeValueChangeListener() {
		this.valueChangeListener = null;
		// The network button is enabled only when no multi-row case selection is active.
		pspPanel.networkButton.setEnabled(this.selectedRows.length == 0);
	}

	/**
	 * The minimum and maximum values of the sensitivity values have changed.
	 */
	private void fireMinMaxValuesChanged() {
		if (valueChangeListener != null) {
			// Listeners receive a new placeholder Object as the event source, not this dialog.
			valueChangeListener.stateChanged(new ChangeEvent(new Object()));
		}
	}

	/**
	 * Add a listener for new case insertions.
	 * @param listener
	 */
	public void addNewCaseInsertedListener(ChangeListener listener) {
		// Unlike the value listener, any number of case listeners can be registered; duplicates
		// are kept and notified once per registration.
		this.caseListeners.add(listener);
	}
	
	/**
	 * Remove listeners.
	 */
	public void removeNewCaseInsertedListener() {
		this.caseListeners.removeAllElements();
	}

	/**
	 * Null entries are skipped.
	 */
	public void fireCaseInserted() {
		for (ChangeListener i : caseListeners)
			if (i!=null)
				i.stateChanged(new ChangeEvent(new Object()));
	}

	protected COM.garveren.HAPI.DiscreteChanceNode getSelectedHypothesisNode() {
		return pspPanel.getSelectedHypothesisNode();
	}

	/**
	 * Set the sensitivity values of the network.
	 */
	private void propagationUpdate() {
		// validate() re-lays out the dialog after the constraints panel has updated its contents.
		this.constraintsPanel.propagationUpdate();
		this.validate();
	}

	/**
	 * Close events. Clear listeners.
	 */
	private void cleanUp() {
			// The value listener is removed before the values are cleared, so the notification
			// from clearMinMaxSensitivityValues reaches no listener.
			this.removeValueChangeListener();
			this.removeNewCaseInsertedListener();
			this.clearMinMaxSensitivityValues();
			this.networkFrame.getNetworkPanel().updateBackpointers();
	}

	/**
	 * Copy the table data of the given node into the domain node with the same name.
	 * @param sensitivityNode
	 */
	protected void syncClassToDomain(Node sensitivityNode) {
		// Copies the table data from the API node behind a network panel node into the domain node
		// of the same name; other node kinds are left untouched and API errors are reported.
		try {
			if (sensitivityNode.isDiscreteChance()) {
				COM.garveren.HAPI.DiscreteChanceNode dcc = (COM.garveren.HAPI.DiscreteChanceNode) sensitivityNode.getAPINode();
				((COM.garveren.HAPI.DiscreteChanceNode) domain.getNodeByName(dcc.getName())).getTable().setData(dcc.getTable().getData());
			}
		} catch (ExceptionGarveren eh) {
			new GarverenGUIError(eh);
		}
	}

	/**
	 * The reverse of syncClassToDomain: the domain node's table data overwrites the data of the
	 * panel node's API node of the same name. It catches every Exception, so a failed cast or
	 * lookup is reported too.
	 */
	protected void syncDomainToClass(Node node) {
		try {
			if (node.isDiscreteChance()) {
				COM.garveren.HAPI.DiscreteChanceNode dcc = (COM.garveren.HAPI.DiscreteChanceNode) node.getAPINode();
				COM.garveren.HAPI.DiscreteChanceNode d = (COM.garveren.HAPI.DiscreteChanceNode) domain.getNodeByName(dcc.getName());
				dcc.getTable().setData(d.getTable().getData());
			}
		} catch (Exception eh) {
			new GarverenGUIError(eh);
		}
	}

	/**
	 * ****************************************************************************** Private classes.
	 */
	private class CloseListener implements WindowListener {
		/**
		 * Only windowClosing acts, by calling the dialog's cleanUp; the other window events are
		 * empty.
		 */
		private Domain domain;
		private NetworkPanel networkPanel;

		public CloseListener(Domain domain, NetworkPanel networkPanel) {
			this.domain = domain;
			this.networkPanel = networkPanel;
		}

		@Override
		public void windowActivated(WindowEvent arg0) {
		}

		@Override
		public void windowClosed(WindowEvent arg0) {
		}

		@Override
		public void windowClosing(WindowEvent arg0) {
			cleanUp();
		}

		@Override
		public void windowDeactivated(WindowEvent arg0) {
		}

		@Override
		public void windowDeiconified(WindowEvent arg0) {
		}

		@Override
		public void windowIconified(WindowEvent arg0) {
		}

		@Override
		public void windowOpened(WindowEvent arg0) {
		}
	}

	/**
	 * Opens the help page of the selected tab and points the help panel at it; an index outside
	 * the array, such as -1 when no tab is selected, does nothing.
	 */
	private class HelpListener implements ActionListener {
		String[] helpPages;

		public HelpListener(String[] helpPages) {
			this.helpPages = helpPages;
		}

		public void actionPerformed(ActionEvent e) {
			int index = tabbedPane.getSelectedIndex();
			if (index >= 0 && index < helpPages.length) {
				helpPanel.setHelpPage(helpPages[index]);
				GarverenHelpConstants.ShowHTML(helpPages[index]);
			}
		}
	}

	/**
	 * Table model over the domain's cases: column 0 is the case number and column k shows node
	 * k-1, with utility nodes left out.
	 */
	private class ViewCaseModel extends DefaultTableModel {

		Domain domain;
		COM.garveren.HAPI.Node[] nodes;
		int numRows;

		/**
		 * @throws ExceptionGarveren
		 */
		public ViewCaseModel(Domain domain) throws ExceptionGarveren {
			this.domain = domain;
			// The row count is read once here, so the model does not follow later changes to the
			// number of cases.
			numRows = (int) domain.getNumberOfCases();
			NodeList nodeList = domain.getNodes();
			NodeList utilityList = new NodeList();
			// Utility nodes are collected first and removed afterwards, so the node list is not
			// changed while it is being iterated.
			for (COM.garveren.HAPI.Node n : nodeList)
				if (n instanceof COM.garveren.HAPI.UtilityNode) utilityList.add(n);

			for (COM.garveren.HAPI.Node n : utilityList) {
				nodeList.remove(n);
			}

			nodes = nodeList.toArray(new COM.garveren.HAPI.Node[] {});
		}

		/**
		 * Get String value for given cell.
		 */
		public Object getValueAt(int row, int column) {
			// Column 0 shows the row index as text, the same number that FileCaseListener enters
			// with enterCase.
			if (column == 0)
				return row + "";
			// Shifts past the case-number column, so table column 1 reads nodes[0].
			column--;
			String caseValue = "";
			try {
				// Interval nodes show the range "low - high", the state values at the case's state
				// and the next state; other discrete nodes show the state label; unset cases show
				// the not-available text.
				if (nodes[column] instanceof COM.garveren.HAPI.DiscreteChanceNode) {
					if (((COM.garveren.HAPI.DiscreteChanceNode) nodes[column]).caseIsSet(row))
						if (nodes[column] instanceof IntervalDCNode)
							return GarverenGUIUtils.printInf(((IntervalDCNode) nodes[column]).getStateValue(((IntervalDCNode) nodes[column])
									.getCaseState(row)))
									+ " - "
									+ GarverenGUIUtils
											.printInf(((IntervalDCNode) nodes[column]).getStateValue(((IntervalDCNode) nodes[column])
													.getCaseState(row) + 1));
						else
							caseValue = ((COM.garveren.HAPI.DiscreteChanceNode) nodes[column])
									.getStateLabel(((COM.garveren.HAPI.DiscreteChanceNode) nodes[column]).getCaseState(row));
					else
						caseValue = GarverenGUIConstants.get("str_NA");
				} else if (nodes[column] instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
					if (((COM.garveren.HAPI.DiscreteDecisionNode) nodes[column]).caseIsSet(row))
						if (nodes[column] instanceof IntervalDDNode)
							return GarverenGUIUtils.printInf(((IntervalDDNode) nodes[column]).getStateValue(((IntervalDDNode) nodes[column])
									.getCaseState(row)))
									+ " - "
									+ GarverenGUIUtils
											.printInf(((IntervalDDNode) nodes[column]).getStateValue(((IntervalDDNode) nodes[column])
													.getCaseState(row) + 1));
						else
							caseValue = ((COM.garveren.HAPI.DiscreteDecisionNode) nodes[column])
									.getStateLabel(((COM.garveren.HAPI.DiscreteDecisionNode) nodes[column]).getCaseState(row));
					else
						caseValue = GarverenGUIConstants.get("str_NA");
				} else if (nodes[column] instanceof COM.garveren.HAPI.ContinuousChanceNode) {
					// Continuous nodes show their case value as a double.
					if (((COM.garveren.HAPI.ContinuousChanceNode) nodes[column]).caseIsSet(row)) {
						caseValue = new Double(((COM.garveren.HAPI.ContinuousChanceNode) nodes[column]).getCaseValue(row)).toString();
					} else
						caseValue = GarverenGUIConstants.get("str_NA");
				} else {
					caseValue = "-";
				}
			} catch (Exception ex) {
				// Any exception, including an index past the node array, shows "-".
				caseValue = "-";
			}
			return caseValue;
		}

		/**
		 * Get column names.
		 */
		public String getColumnName(int column) {
			if (column == 0) return GarverenGUIConstants.get("AW_Accuracy_case_no");
			column--;
			// The error text is the fallback title when the name lookup throws.
			String nodeName = GarverenGUIConstants.get("str_error_detected");
			try {
				nodeName = getNodeName(nodes[column]);
			} catch (Exception eh) {
			}
			return nodeName;
		}

		/**
		 * One extra column for the case number.
		 */
		public int getColumnCount() {
			return nodes.length + 1;
		}

		public int getRowCount() {
			return numRows;
		}
	} // End class ViewCaseModel

	private class CaseFileListener implements ActionListener {
		public CaseFileListener() {
		}

		public void actionPerformed(ActionEvent e) {
			// Case-file flow: pick a file and remember it as the recent data file, clear the
			// dialog, try it as a single case and then as a data file, propagate, and show the
			// case table when cases exist.
			GarverenFileLoader fileDialog = new GarverenFileLoader(GarverenFileLoader.CASE_FILE, DataMatrix.recentDataFile, GarverenFileLoader.SELECT);
			fileDialog.setLocation(100, 100);
			if (fileDialog.showDialog(psw) == JFileChooser.APPROVE_OPTION) {
				File selectedFile = fileDialog.getSelectedFile();
				DataMatrix.recentDataFile = selectedFile;
				try {
					clear();
					CaseOrDataParseListener parseDataFileListener = new CaseOrDataParseListener();

					// Try the file as a single case first, then as a data file.
					boolean doesNotExist = false;
					// A parse error on the single-case attempt triggers a second attempt as a
					// multi-case data file; both attempts report to the same listener, which
					// compares their errors.
					try {
						domain.parseCase(selectedFile.getPath(), parseDataFileListener);
					} catch (ExceptionParse pe1) {
						doesNotExist = true;
					}
					if (doesNotExist)
						domain.parseCases(selectedFile.getPath(), parseDataFileListener);

					// Runs after either parse, so any evidence from a single case is propagated
					// before repainting.
					propagate();
					networkFrame.repaint();

					// The table is built only when there are cases; a single-case file can still
					// have changed the evidence.
					if (domain.getNumberOfCases() > 0) {
						fileLabel.setText(GarverenGUIConstants.get("AW_Data_file") + selectedFile.getName());
						numberOfCasesLabel.setText(GarverenGUIConstants.get("AW_Data_number_of_cases") + domain.getNumberOfCases());
						clearButton.setEnabled(true);
						JTable table = new JTable(new ViewCaseModel(domain)) {
							public boolean isCellEditable(int row, int column) {
								return false;
							}
						};
						table.getTableHeader().setDefaultRenderer(new RaisedHeader());

						addTableToScrollPane(table, viewCasePanel);

						ListSelectionListener fileCaseList = new FileCaseListener(table);
						ListSelectionModel rowSelectionModel = table.getSelectionModel();
						pspPanel.selectedCases(false);
						twoWayPspPanel.selectedCases(false);
						rowSelectionModel.addListSelectionListener(fileCaseList);
					}
				} catch (ExceptionInconsistencyOrUnderflow mse) {
					// Impossible cases show a message and clear the dialog; a parse error clears
					// it without a message, and other API errors are ignored.
					JOptionPane.showMessageDialog(psw, GarverenGUIConstants.get("str_inconsistency_detected_impossible_cases"));
					clear();
					boolean hasError = true;
				} catch (ExceptionParse pe2) {
					clear();
					boolean hasError = true;
				} catch (ExceptionGarveren eh) {
				}
			}
		}
	} // End class CaseFileListener

	/**
	 * Collects errors from one or more parse attempts made with the same instance; the first error
	 * is only stored, and a later error is compared with it by line to pick the message shown.
	 */
	class CaseOrDataParseListener implements ParseListener {

		String errMsg = "";
		int line = 0;
		boolean errors = false;
		public CaseOrDataParseListener() {
			super();
		}
		
		public void parseError(int theLine, String theMessage) {
			// The first error is kept silently in case a second attempt fails as well.
			if (!errors) {
				line = theLine;
				errMsg = theMessage;
				errors = true;
			}
			else { 
				if (theLine > line) new GarverenGUIError(GarverenGUIConstants.get("str_error_in_data_file_line_ARG0_lb_ARG1", new String[] { ""+theLine, theMessage }));
				else {
					// A later error on a lower line reports the stored first error as a case-file
					// error.
					if (theLine < line) {
						new GarverenGUIError(GarverenGUIConstants.get("str_error_in_case_file_line_ARG0_lb_ARG1", new String[] { ""+line, errMsg }));
					}
					else {
						// On the same line, the same message is reported as a plain file error,
						// and a different message as a case-or-data-file error with the stored
						// details.
						if (theLine == line) {
							if (errMsg.equals(theMessage)) {
								new GarverenGUIError(GarverenGUIConstants.get("str_error_in_file_line_ARG0_lb_ARG1", new String[] { ""+theLine, theMessage }));
							}
							else {
								new GarverenGUIError(GarverenGUIConstants.get("str_error_in_case_lb_or_lb_data_file_line_ARG0_lb_ARG1", new String[] { ""+line, errMsg }));
							}
						}
					}
				}
			}
		}
	}

	class ScrollPanelListener implements ComponentListener {

		private JTable table;
		Dimension dim;

		public ScrollPanelListener(JTable table, Dimension dim) {
			this.table = table;
			this.dim = dim;
		}

		public void componentHidden(ComponentEvent event) {
		}

		public void componentMoved(ComponentEvent event) {
		}

		/**
		 * Recomputes column widths and turns off auto-resize when the pane becomes narrower than
		 * the width measured when the table was added; otherwise the columns stretch to fill the
		 * pane.
		 */
		public void componentResized(ComponentEvent event) {
			if (event.getSource() instanceof JScrollPane) {
				JScrollPane s = (JScrollPane) event.getSource();
				if (dim.width > s.getSize().width) {
					table.setPreferredSize(psw.minimumSize(table));
					table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				} else
					table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			}
		}

		public void componentShown(ComponentEvent event) {
		}
	}

	private class FileCaseListener implements ListSelectionListener {

		JTable table;

		public FileCaseListener(JTable table) {
			this.table = table;
		}

		public void valueChanged(ListSelectionEvent e) {
			ListSelectionModel lsm = (ListSelectionModel) e.getSource();

			// Ignores empty selections and the events fired while a selection is still being
			// dragged, so each finished selection is handled once.
			if (!lsm.isSelectionEmpty() && !lsm.getValueIsAdjusting()) {
				try {
					int[] rows = null;
					int row2Enter = -1;
					rows = table.getSelectedRows();
					// Any evidence change invalidates the current sensitivity data.
					sensitivityComputed(false, null);

					// A single row is entered as evidence; several rows retract findings and are
					// stored in selectedRows for the per-case loops, with no case entered.
					if (rows.length == 1) {
						selectedRows = new int[0];
						pspPanel.selectedCases(false);
						twoWayPspPanel.selectedCases(false);
						row2Enter = rows[0];
					} else {
						retractFindings();
						pspPanel.selectedCases(true);
						twoWayPspPanel.selectedCases(true);
						selectedRows = rows;
					}

					// row2Enter stays -1 for a multi-row selection, so only the single-row branch
					// enters a case.
					if (row2Enter != -1) domain.enterCase(row2Enter);
					propagate();
					networkFrame.repaint();
					networkFrame.getNetworkPanel().repaint();
					// Case listeners are told even when no case was entered, so they can react to
					// the change of selection.
					fireCaseInserted();
				} catch (ExceptionGarveren eh) {
					// On an API error the network is still repainted and the case listeners still
					// notified before the error is shown.
					networkFrame.repaint();
					networkFrame.getNetworkPanel().repaint();
					fireCaseInserted();
					new GarverenGUIError(eh.getMessage());
				}
			}
		}
	}

	/**
	 * Header renderer giving each column a raised-bevel label with the header text centered,
	 * padded with spaces and repeated as its tooltip; the value must not be null.
	 */
	public class RaisedHeader implements TableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// A new label is created on every call, so no renderer component is shared between
			// columns.
			JLabel label = new JLabel(" " + value.toString() + " ");
			label.setToolTipText(value.toString());
			label.setHorizontalAlignment(JLabel.CENTER);
			label.setBorder(BorderFactory.createRaisedBevelBorder());

			return label;
		}
	}

	private class ResizedListener extends ComponentAdapter {
		ParameterSensitivityWizard frame;

		public ResizedListener(ParameterSensitivityWizard frame) {
			this.frame = frame;
		}

		/**
		 * Keeps the dialog at least 850 by 600: a smaller size snaps back. setSize is called only
		 * when a dimension was below its minimum, so the resize event it causes finds both
		 * dimensions in range and does nothing.
		 */
		public void componentResized(ComponentEvent event) {
			int minY = 600;
			int frameWidth = frame.getWidth();
			int frameHeight = frame.getHeight();
			boolean setSize = false;
			if (frameWidth < 850) {
				frameWidth = 850;
				setSize = true;
			}
			if (frameHeight < minY) {
				frameHeight = minY;
				setSize = true;
			}
			if (setSize) {
				frame.setSize(frameWidth, frameHeight);
			}
		}
	}
}
