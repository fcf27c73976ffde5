/*
 * A wizard dialog that loads case data into the network's domain, lets the user pick a target
 * chance node and optional feature nodes, and lists the domain's marginal independence p-value
 * between the target and each feature in a sortable table. The constructor configures and compiles
 * the domain, then builds the data, setup and run tabs. The setup tab keeps featureList equal to
 * all candidates except the current target, with oldTarget tracking which node was taken out. The
 * run button is enabled only while the domain holds cases. Selecting result rows selects the
 * matching nodes in the network panel.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.DataMatrixDialog;
import COM.garveren.DataTool.DataSetLoader;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FeatureSelectionAnalyzer extends DataAnalyzerDialog {

	private JPanel dataPane;
	private JPanel setupPane;
	private JPanel runPane;
	private JPanel resultsPane;

	private JComboBox targetNode;
	private JList featureSelector;
	/**
	 * The node currently left out of featureList because it is the target; the combo listener puts
	 * it back when the target changes.
	 */
	private GarverenAnalysisDialog.NodeWrapper oldTarget;
	DefaultListModel<GarverenAnalysisDialog.NodeWrapper> featureList;

	private NumberField threshold;

	/**
	 * Stays null until createRunPane calls getOutputPanel; the run action writes into it.
	 */
	private GarverenTableModel resultsTableModel = null;
	private JButton runButton;
	GarverenAnalysisDialog.NodeWrapper selected = null;
	private GarverenGUIFrame guiFrame;
	JPanel outputPanel;
	JTable resultsTable;
	TableSorter resultSorter;

	public FeatureSelectionAnalyzer(GarverenNetworkFrame frame, GarverenGUIFrame guiFrame) {
		super(frame, GarverenGUIConstants.get("FSA_Title"));

		this.guiFrame = guiFrame;
		// paths to help pages
		streamData = null;
		helpPages = new String[] { "pages/Manual/Wizards/FeatureSelectionAnalyzer.html",
				"pages/Manual/Wizards/FeatureSelectionAnalyzer.html",
				"pages/Manual/Wizards/FeatureSelectionAnalyzer.html" };

		// configure domain
		try {
			// A failure here is shown in an error dialog and construction goes on, so the tabs are
			// still built.
			configureDomain();
			if (!domain.isCompiled()) {
				GarverenGUIUtils.compile(domain);
			}

		} catch (ExceptionGarveren ex) {
			new GarverenGUIError(ex);
		}

		// create panes
		tabbedPane = new JTabbedPane();
		createDataPane();
		createSetupPane();
		createRunPane();

		// adding panes to top tabbed pane
		tabbedPane.addTab(GarverenGUIConstants.get("AW_Tab_data_acquisition"), dataPane);
		tabbedPane.addTab(GarverenGUIConstants.get("FSA_Tab_setup"), setupPane);
		tabbedPane.addTab(GarverenGUIConstants.get("FSA_Tab_run"), runPane);

		// put the tabbedPane on a panel add the buttons on the bottom panel
		// and add that panel to the dialog
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(tabbedPane, BorderLayout.CENTER);
		panel.add(getBottomPanel(), BorderLayout.SOUTH);
		this.add(panel);

		// windowClosed fires only once the dialog is disposed, which the close button and
		// DISPOSE_ON_CLOSE below both do.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				projectFrame.getNetworkPanel().updateBackpointers();

			}

		});

		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.addWindowListener(new CloseListener(domain, frame.getNetworkPanel()));

	}

	@Override
	protected void updatePanes() {
		// Rebuilds the setup and run tabs at their old positions. The new run pane brings a new
		// empty results model and a disabled run button, so earlier results and the enabled state
		// are lost.
		int index = tabbedPane.indexOfTab(GarverenGUIConstants.get("FSA_Tab_setup"));
		tabbedPane.remove(index);
		createSetupPane();
		tabbedPane.insertTab(GarverenGUIConstants.get("FSA_Tab_setup"), null, setupPane, null, index);

		index = tabbedPane.indexOfTab(GarverenGUIConstants.get("FSA_Tab_run"));
		tabbedPane.remove(index);
		createRunPane();
		tabbedPane.insertTab(GarverenGUIConstants.get("FSA_Tab_run"), null, runPane, null, index);

	}

	private void createDataPane() {

		dataPane = new TitledPanel(GarverenGUIConstants.get("AW_Data_title"));

		dataFileLabel = new JLabel(GarverenGUIConstants.get("AW_Data_file") + "---");
		dataNumberOfCasesLabel = new JLabel(GarverenGUIConstants.get("AW_Data_number_of_cases") + "0",
				SwingConstants.RIGHT);
		JPanel dataStatusPane = new JPanel(new GridLayout(1, 2));
		dataStatusPane.add(dataFileLabel);
		dataStatusPane.add(dataNumberOfCasesLabel);

		viewDataPane = new JScrollPane();
		viewDataPane.setPreferredSize(new Dimension(450, 300));

		JPanel dataButtonsPanel = new JPanel(new GridLayout(1, 4));

		JButton loadButton = new JButton(GarverenGUIConstants.get("AW_Data_database"));
		loadButton.setToolTipText(GarverenGUIConstants.get("SA_ToolTip_Load_Cases"));
		loadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// A null result (nothing acquired) skips the loading and only refreshes the
					// run button state.
					DataSet dataset = DataSetLoader.acquireFromFile();
					if (dataset != null) {
						try {
						// Only after the user confirms are the old cases dropped, by zeroing the
						// case count and clearing the view, before the new cases are added.
						if (DataMatrixDialog.showDataDialogOkCancel(dataset, domain)) {
							domain.setNumberOfCases(0);
							clearData();
							if (DataMatrix.addCasesInteractive(domain, dataset)) {
								String fileName = DataMatrix.recentDataFile.getName();
								showData(fileName, null);
							}
						}
						} finally {
							// The data set is deleted whether it was accepted, cancelled or an
							// exception was thrown.
							dataset.delete();
						}
					}

					// Reflects the domain's case count after the attempt, so a cancelled or failed
					// load leaves the button matching the cases already held.
					runButton.setEnabled(domain.getNumberOfCases() > 0);
				} catch (ExceptionGarveren exception) {
					new GarverenGUIError(exception);
				}
			}
		});

		clearData = new JButton(GarverenGUIConstants.get("AW_Data_clear_data"));
		clearData.setToolTipText(GarverenGUIConstants.get("AW_ToolTip_Clear_Data"));
		clearData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearData();
				runButton.setEnabled(false);
			}
		});
		// Starts disabled because no data is loaded yet.
		clearData.setEnabled(false);

		dataButtonsPanel.add(loadButton);
		dataButtonsPanel.add(clearData);
		dataPane.setLayout(new BorderLayout());
		dataPane.add(dataStatusPane, BorderLayout.NORTH);
		dataPane.add(viewDataPane, BorderLayout.CENTER);
		dataPane.add(dataButtonsPanel, BorderLayout.SOUTH);
	}

	/**
	 * Setup pane.
	 */
	private void createSetupPane() {

		JPanel panel = new JPanel(new GridLayout(2, 1, 10, 5));
		JPanel topPane = new JPanel(new GridLayout(2, 2, 10, 5));
		JPanel bottomPane = new JPanel(new GridLayout(1, 2, 10, 5));

		// Only discrete and continuous chance nodes are candidates for target and features.
		Vector relevantNodes = new Vector();
		try {
			for (COM.garveren.HAPI.Node node : domain.getNodes()) {
				if (node instanceof DiscreteChanceNode || node instanceof ContinuousChanceNode) {
					relevantNodes.add(new GarverenAnalysisDialog.NodeWrapper(node));
				}
			}
		} catch (ExceptionGarveren ex) {
			new GarverenGUIError(ex);
		}

		// The combo selects the first candidate on creation without firing the listener, which is
		// added afterwards.
		targetNode = new JComboBox(relevantNodes);
		topPane.add(new JLabel(GarverenGUIConstants.get("Select_target_node")));
		topPane.add(targetNode);

		topPane.add(new JLabel(""));
		topPane.add(new JLabel(""));

		// Returns the previous target to the end of the feature list and removes the new one, so
		// the target never appears as a feature.
		targetNode.addActionListener(e -> {
			featureList.addElement(oldTarget);
			oldTarget = (GarverenAnalysisDialog.NodeWrapper) targetNode.getSelectedItem();
			featureList.removeElement(targetNode.getSelectedItem());
		});

		featureList = new DefaultListModel<GarverenAnalysisDialog.NodeWrapper>();
		for (GarverenAnalysisDialog.NodeWrapper node : (Vector<GarverenAnalysisDialog.NodeWrapper>) relevantNodes) {

			// An identity test against the preselected target: that node becomes oldTarget, all
			// others become features.
			if (node != targetNode.getSelectedItem()) {
				featureList.addElement(node);
			} else {
				oldTarget = node;
			}
		}

		// An empty selection here means every candidate except the target is tested.
		featureSelector = new JList(featureList);
		JScrollPane featureSelectorScrollPane = new JScrollPane(featureSelector);
		featureSelector.setVisibleRowCount(4);

		bottomPane.add(new JLabel("Select features"));
		bottomPane.add(featureSelectorScrollPane);

		setupPane = new JPanel();
		setupPane.setBorder(new TitledBorder(GarverenGUIConstants.get("FSA_setup_title")));
		setupPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel.add(topPane);
		panel.add(bottomPane);
		setupPane.add(panel);

	}

	/**
	 * Create tab for running the experiment. No status pane, but a description
	 * panel that explains about feature selection.
	 */
	private void createRunPane() {

		outputPanel = getOutputPanel();
		runButton = getRunButton();
		// Disabled until cases are loaded on the data tab.
		runButton.setEnabled(false);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(runButton, BorderLayout.EAST);
		JPanel descriptionPanel = new JPanel(new BorderLayout());

		JTextArea descriptionText = new JTextArea(2, 20);
		descriptionText.setEditable(false);
		descriptionText.setLineWrap(true);
		descriptionText.setWrapStyleWord(true);
		descriptionText.setDisabledTextColor(Color.black);
		descriptionText.setBackground(getBackground());
		if (SettingsParser.getPreferences().useTheme) {
			SyntheticaSettings.setSyntheticaOpaque(descriptionText);
		}
		descriptionText.append(GarverenGUIConstants.get("FSA_description"));
		descriptionPanel.add(descriptionText);

		runPane = new JPanel();
		runPane.setBorder(new TitledBorder(GarverenGUIConstants.get("FSA_perform_feature_selection")));
		runPane.setLayout(new BorderLayout());
		runPane.add(outputPanel, BorderLayout.CENTER);
		runPane.add(buttonPanel, BorderLayout.SOUTH);
		runPane.add(descriptionPanel, BorderLayout.NORTH);

	}

	/**
	 * Button that closes the dialog.
	 */
	@Override
	protected JButton getCloseButton() {
		JButton button = new JButton(GarverenGUIConstants.get("MISCELLANEOUS_Close"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Disposing triggers the windowClosed listeners registered in the constructor.
				dispose();
			}
		});
		return button;
	}

	protected JButton getRunButton() {

		JButton button = new JButton(GarverenGUIConstants.get("FSA_Tab_run"));
		button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				try {
					// Target and feature selections are read at click time, so changes on the
					// setup tab apply to the next run.
					selected = (GarverenAnalysisDialog.NodeWrapper) targetNode.getSelectedItem();
					COM.garveren.HAPI.Node target = selected.node;
					NodeList inputNodes = new NodeList();
					// Every discrete or continuous chance node is a candidate, including the target,
					// which the loop below skips.
					for (COM.garveren.HAPI.Node child : domain.getNodes()) {
						if (child instanceof DiscreteChanceNode || child instanceof ContinuousChanceNode) {
							inputNodes.add(child);
						}
					}

					// With no features selected, every candidate except the target gets a row. For
					// example, 6 chance nodes give 5 rows. Otherwise there is one row per
					// selected feature.
					List selectedFeatures = featureSelector.getSelectedValuesList();
					if (selectedFeatures.isEmpty()) {
						resultsTableModel.resize(inputNodes.size() - 1, 2);
					} else
						resultsTableModel.resize(selectedFeatures.size(), 2);

					// The table has two columns: the node in column 0 and its p-value in column 1.
					resultsTableModel.setColumnName(0, GarverenGUIConstants.get("str_node"));
					resultsTableModel.setColumnName(1, "p-" + GarverenGUIConstants.get("str_Value"));
					int numberOfFeatures = 0;

					List<COM.garveren.HAPI.Node> sfc = new ArrayList<COM.garveren.HAPI.Node>();
					for (GarverenAnalysisDialog.NodeWrapper nw : (List<GarverenAnalysisDialog.NodeWrapper>) selectedFeatures) {
						sfc.add(nw.node);
					}

					// Runs the tests on the domain's current cases before each node's p-value is
					// read below.
					domain.performMarginalIndependenceTests();

					for (COM.garveren.HAPI.Node child : inputNodes) {
						// Discrete features get a numeric p-value; continuous features get "?" in
						// the branch below.
						if (child != target && !(child instanceof ContinuousChanceNode)) {
							// When features are selected, unselected nodes are skipped; with none
							// selected, all candidates pass.
							if (!sfc.isEmpty() && !sfc.contains(child)) {
								continue;
							}

							double pValue = target.getDataIndependency(child);
							// The p-value is formatted with printDouble at the preferred precision
							// and parsed back, so the cell holds a Double and uses the Double
							// renderer.
							Double pISValue = new Double(
									GarverenGUIUtils.printDouble(pValue, projectFrame.guiFrame.preferences.precision));
							resultsTableModel.setValueAt(pISValue, numberOfFeatures, 1);

							GarverenGUIUtils.getNodeTitle(child, (short) 0);
							// Column 0 holds the GUI node, which the table selection listener
							// casts back to select it in the network panel.
							resultsTableModel.setValueAt(child.getGUINode(), numberOfFeatures, 0);
							// numberOfFeatures is the next free row; rows fill in the order of
							// domain.getNodes().
							numberOfFeatures++;
							resultsTableModel.fireTableStructureChanged();
						} else if (child instanceof ContinuousChanceNode && child != target
								&& (sfc.isEmpty() || sfc.contains(child))) {
							resultsTableModel.setValueAt("?", numberOfFeatures, 1);
							GarverenGUIUtils.getNodeTitle(child, (short) 0);
							resultsTableModel.setValueAt(child.getGUINode(), numberOfFeatures, 0);
							numberOfFeatures++;
							resultsTableModel.fireTableStructureChanged();

						}
					}
				} catch (Exception ex) {
					// Any failure is reported by its message, and rows already written stay in the
					// table.
					new GarverenGUIError(ex.getMessage());
				}

			}
		});

		return button;

	}

	private JPanel getOutputPanel() {

		resultsTableModel = new GarverenTableModel("p-" + GarverenGUIConstants.get("str_Value"));

		// The table views the model through the sorter, so clicking a header reorders rows without
		// changing the model.
		resultSorter = new TableSorter(resultsTableModel);
		resultsTable = new JTable(resultSorter);

		resultsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// These are row indices in the table's own model, the sorter, so reading from
				// resultSorter gives the row the user sees.
				int rows[] = resultsTable.getSelectedRows();
				// Clearing first makes the network selection mirror exactly the selected table
				// rows.
				projectFrame.getNetworkPanel().deselectAllNodes();
				for (int i = 0; i < rows.length; i++) {
					Node node = (Node) resultSorter.getValueAt(rows[i], 0);
					projectFrame.getNetworkPanel().selectNode(node);
				}
			}

		});

		resultSorter.setTableHeader(resultsTable.getTableHeader());
		resultsTable.setPreferredScrollableViewportSize(new Dimension(500, 200));
		GarverenAnalysisDialog.DoubleTableRenderer doubleRenderer = new GarverenAnalysisDialog.DoubleTableRenderer(
				projectFrame.guiFrame.preferences.precision);
		// Double cells are drawn at the user's preferred precision; "?" cells are strings and use
		// the default renderer.
		resultsTable.setDefaultRenderer(Double.class, doubleRenderer);

		JScrollPane resultsScrollPane = new JScrollPane(resultsTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		resultsScrollPane
				.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("FSA_Tab_results")));
		JPanel panel = new JPanel(new GridLayout(1, 1));
		panel.add(resultsScrollPane);
		return panel;

	}

	/**
	 * Independency pane.
	 */
	public void createResultsPane() {

		JLabel pisLabel = new JLabel("PIS");

		JTextArea pisValueText = new JTextArea("---");
		pisValueText.setBackground(getBackground());
		pisValueText.setEditable(false);

		JPanel panel = new JPanel(new GridLayout(3, 2, 10, 5));

		panel.add(pisLabel);
		panel.add(pisValueText);

		resultsPane = new JPanel();
		resultsPane.setBorder(new TitledBorder(GarverenGUIConstants.get("FSA_results_title")));
		resultsPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		resultsPane.add(panel);

	}

}
