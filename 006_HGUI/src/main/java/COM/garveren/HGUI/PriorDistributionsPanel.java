package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.Table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class PriorDistributionsPanel extends WizardPanel {

	Domain domain;
	InternalTable priorTable;

	// GUI for Tab 0 - Prior Distributions
	JButton resetAll;
	JButton resetSelected;
	JButton randomizeAll;
	JButton randomizeSelected;
	JComboBox variable;
	
	// GUI for Tab 1 - Experience Tables
	InternalTable experienceTable;
	JButton resetAllExperience;
	JButton resetSelectedExperience;
	JButton initializeAllExperience;
	JButton initializeSelectedExperience;
	JButton deleteExperience;
	JButton createExperience;
	JComboBox variableExperience;
	
	JPanel tableToNorth;
	
	/**
	 * Creates the gui components, generates the tables of the domain and adds the listeners to the components.
	 * 
	 * @param domain The domain to perform the operations upon
	 * @param buttons The wizard buttons of this panel
	 */
	public PriorDistributionsPanel(Domain domain, JButton[] buttons) {
		super("Prior Distribution Knowledge");
		this.buttons = buttons;

		// Set the domain
		this.domain = domain;
		// A failure to generate tables is only reported, and construction continues with whatever
		// tables exist.
		try {
			// Generate tables, if not already done
			domain.generateTables();
		} catch (Exception e) {
			new GarverenGUIError(e.getMessage() + " "
							  + "The generation of tables has failed due to at least one invalid expression. Some tables have not been generated correctly");
		}
		setImage(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("images/prior_knowledge.jpg")));

		// Create the interior
		interior = createInterior();
		addComponents();
		addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					if (priorTable != null) {
						// Fit the probability table size to the wizard
						priorTable.setMaxSize(interior.getWidth(), priorTable.getParent().getHeight()
											  - 2);
						// A synthetic resize event lets the table lay itself out again under the
						// new maximum size.
						priorTable.dispatchEvent(new ComponentEvent(PriorDistributionsPanel.this,
																ComponentEvent.COMPONENT_RESIZED));
					}
					if (experienceTable != null) {
						experienceTable.setMaxSize(interior.getWidth(), tableToNorth.getHeight()
											  - 2);
						experienceTable.dispatchEvent(new ComponentEvent(PriorDistributionsPanel.this,
																 ComponentEvent.COMPONENT_RESIZED));
					}
					doLayout();			
				}
			});
	}
	
	/**
	 * Creates the tabbed pane as an interior.
	 *
	 * @return The tabbed pane as a component
	 */
	private Component createInterior() {
		JTabbedPane tabbedPane = new JTabbedPane();
		try {
			tabbedPane.addTab("Distributions", createPriorDistributionsPanel());
			tabbedPane.addTab("Experience", createExperiencePanel());
		} catch (ExceptionGarveren ex) {
			// createExperiencePanel can throw, and then both tabs are replaced by a single error
			// message.
			tabbedPane.removeAll();
			tabbedPane.setLayout(new BorderLayout());
			JPanel up = new JPanel(new GridLayout(2,1));
			up.add(new JLabel(GarverenGUIConstants.get("str_unable_to_initialize_")));
			up.add(new JLabel(ex.getMessage()));
			tabbedPane.add(up, BorderLayout.NORTH);
		}
		return tabbedPane;
	}

	/**
	 * Creates the panel for prior distribution tables.
	 */
	private JPanel createPriorDistributionsPanel() {
		JPanel prob = new JPanel(new BorderLayout(10,10));

		JPanel n = new JPanel(new GridLayout(2, 1));
		variable = new JComboBox(new NodeListModel(domain));
		// With no discrete chance nodes the tab stays empty. priorTable and the buttons are then
		// never created, which is why the resize listener checks for null.
		if (variable.getItemCount() == 0) {
			return prob;
		}

		// The first node is selected before the listener is added, so this initial selection does
		// not trigger a table refresh.
		variable.setSelectedIndex(0);
		variable.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					priorTable.invalidate();
					priorTable.setNode((DiscreteChanceNode) ((NodeWrapper) variable.getSelectedItem()).node);
					validate();
				}
			});
		n.add(new JLabel("Variable"));
		n.add(variable);

		JPanel no = new JPanel(new BorderLayout());
		no.add(n, BorderLayout.WEST);
		tableToNorth = new JPanel(new BorderLayout());
		try {
			// The third argument selects the kind of table displayed: 1 for probability, 2 for
			// experience.
			priorTable = new InternalTable(((NodeWrapper) variable.getSelectedItem()).node, this, 1);
		} catch (ExceptionGarveren e) {
			WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), this);
		}
		
		JPanel bottom = new JPanel(new GridLayout(1,2));
		
		TitledPanel resetPanel = new TitledPanel("Reset");
		resetPanel.setLayout(new GridLayout(2,1));
		resetSelected = new JButton("Selected");
		resetSelected.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					resetSelectedTable(1, 
									   ((NodeWrapper) variable.getSelectedItem()).node);
					writeStatus(GarverenGUIConstants.get("str_reset_probability_table_for_") + variable.getSelectedItem());
				}
			});
		resetAll = new JButton("All");
		resetAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Operations on all tables ask for confirmation first. Operations on only the
					// selected table do not.
					if (confirmOperation(RESET_ALL_CPT)) {
						resetAllTables(1, 
									   ((NodeWrapper) variable.getSelectedItem()).node);
						writeStatus(GarverenGUIConstants.get("str_reset_all_probability_tables"));
					}
				}
			});
		resetPanel.add(resetSelected);
		resetPanel.add(resetAll);
		
		TitledPanel randomizePanel = new TitledPanel("Randomize");
		randomizePanel.setLayout(new GridLayout(2,1));
		randomizeSelected = new JButton("Selected");
		randomizeSelected.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					randomizeSelectedTable(1,
										   ((NodeWrapper) variable.getSelectedItem()).node);
					writeStatus(GarverenGUIConstants.get("str_randomized_probability_table_for_") + variable.getSelectedItem());
				}
			});
		randomizeAll = new JButton("All");
		randomizeAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					if (confirmOperation(RANDOMIZE_ALL_CPT)) {
						randomizeAllTables(1,
										   ((NodeWrapper) variable.getSelectedItem()).node);
						writeStatus(GarverenGUIConstants.get("str_randomized_all_probability_tables"));
					}
				}
			});
		randomizePanel.add(randomizeSelected);
		randomizePanel.add(randomizeAll);
		
		bottom.add(resetPanel);
		bottom.add(randomizePanel);
		
		if (priorTable != null) {
			tableToNorth.add(priorTable, BorderLayout.NORTH);
			priorTable.setBorder(BorderFactory.createLineBorder(Color.black));
		}

		prob.add(no, BorderLayout.NORTH);
		prob.add(tableToNorth, BorderLayout.WEST);
		prob.add(bottom, BorderLayout.SOUTH);

		return prob;
	}

	boolean tablePanelEmpty = false;
	/**
	 * Operation codes passed to confirmOperation, each one selecting its confirmation message.
	 */
	private static final int RESET_ALL_CPT = 0;
	private static final int RANDOMIZE_ALL_CPT = 1;
	private static final int RESET_ALL_EXPERIENCE = 2;
	private static final int INITIALIZE_ALL_EXPERIENCE = 3;
	
	private JPanel createExperiencePanel() throws ExceptionGarveren {
		JPanel exper = new JPanel(new BorderLayout(10,10));

		JPanel n = new JPanel(new GridLayout(2, 1));
		variableExperience = new JComboBox(new NodeListModel(domain));
		// Returning early here leaves variableExperience with no selection and the experience
		// buttons uncreated.
		if (variableExperience.getItemCount() == 0) {
			return exper;
		}

		variableExperience.setSelectedIndex(0);
		variableExperience.addItemListener(new ExperienceTableListener());
		n.add(new JLabel("Variable"));
		n.add(variableExperience);
		
		JPanel no = new JPanel(new BorderLayout());
		no.add(n, BorderLayout.WEST);
		tableToNorth = new JPanel(new BorderLayout());

		// The experience view is built only when the first node already has an experience table.
		// Otherwise the placeholder label is shown below.
		if (((NodeWrapper) variableExperience.getSelectedItem()).node instanceof DiscreteChanceNode &&
			((DiscreteChanceNode)((NodeWrapper) variableExperience.getSelectedItem()).node).hasExperienceTable()) {
			try {
			experienceTable = new InternalTable(((NodeWrapper) variableExperience.getSelectedItem()).node, this, 2);
			} catch (ExceptionGarveren e) {
				WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), this);
			}
		}
		
		JPanel bottom = new JPanel(new GridLayout(1,3));
		
		TitledPanel resetPanel = new TitledPanel("Reset");
		resetPanel.setLayout(new GridLayout(2,1));
		resetSelectedExperience = new JButton("Selected");
		resetSelectedExperience.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					resetSelectedTable(2, 
									   ((NodeWrapper) variableExperience.getSelectedItem()).node);
					writeStatus(GarverenGUIConstants.get("str_reset_experience_table_for_") + variableExperience.getSelectedItem());
				}
			});
		resetAllExperience = new JButton("All");
		resetAllExperience.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					if (confirmOperation(RESET_ALL_EXPERIENCE)) {
						resetAllTables(2, 
									   ((NodeWrapper) variableExperience.getSelectedItem()).node);
						writeStatus(GarverenGUIConstants.get("str_reset_all_experience_tables"));
					}
				}
			});
		resetPanel.add(resetSelectedExperience);
		resetPanel.add(resetAllExperience);
		
		TitledPanel initializePanel = new TitledPanel("Initialize");
		initializePanel.setLayout(new GridLayout(2,1));
		initializeSelectedExperience = new JButton("Selected");
		initializeSelectedExperience.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Initialize is the same as reset except that every experience entry is set to
					// 1 instead of 0.
					resetSelectedTable(2, 
									   ((NodeWrapper) variableExperience.getSelectedItem()).node, 1);
					writeStatus(GarverenGUIConstants.get("str_initialized_experience_table_for_") + variableExperience.getSelectedItem());
				}
			});
		initializeAllExperience = new JButton("All");
		initializeAllExperience.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					if (confirmOperation(INITIALIZE_ALL_EXPERIENCE)) {
						resetAllTables(2, 
									   ((NodeWrapper) variableExperience.getSelectedItem()).node, 1);
						writeStatus(GarverenGUIConstants.get("str_initialized_all_experience_tables"));
					}
				}
			});
		initializePanel.add(initializeSelectedExperience);
		initializePanel.add(initializeAllExperience);
		
		TitledPanel existencePanel = new TitledPanel("Table Existence");
		existencePanel.setLayout(new GridLayout(2,1));
		createExperience = new JButton("Create");
		boolean tableexists = ((DiscreteChanceNode)((NodeWrapper) variableExperience.getSelectedItem()).node).hasExperienceTable(); 
		createExperience.setEnabled(!tableexists);
		createExperience.addActionListener(new CreateExperienceTableListener());
		deleteExperience = new JButton("Delete");
		deleteExperience.setEnabled(tableexists);
		deleteExperience.addActionListener(new DeleteExperienceTableListener());
		existencePanel.add(createExperience);
		existencePanel.add(deleteExperience);
		
		bottom.add(resetPanel);
		bottom.add(initializePanel);
		bottom.add(existencePanel);
		
		// tablePanelEmpty records that the label, not the table, is shown. getLocalTable and the
		// listeners rely on this flag.
		if(experienceTable!=null) {
			tableToNorth.add(experienceTable, BorderLayout.NORTH);
			experienceTable.setBorder(BorderFactory.createLineBorder(Color.black));
		}
		else {
			tableToNorth.add(new JLabel("No Experience Table"), BorderLayout.NORTH);
			tablePanelEmpty=true;
			createExperience.setEnabled(true);
			deleteExperience.setEnabled(false);
			resetSelectedExperience.setEnabled(false);
		}
		
		exper.add(no, BorderLayout.NORTH);
		exper.add(tableToNorth, BorderLayout.WEST);
		exper.add(bottom, BorderLayout.SOUTH);

		return exper;
	}

	/**
	 * Sets the selected node's given table to the initial value. For probability tables this means all entries equal 1. For experience tables this means all entries equal 0.
	 * 
	 * @param tableType The type of the table to be reset: 1 for the probability table, 2 for the experience table.
	 * @param n The selected node
	 */
	private void resetSelectedTable(int tableType, Node n) {
		// The default fill is 0 for experience tables (tableType 2) and 1 for every other type.
		resetSelectedTable(tableType, n, (tableType == 2 ? 0 : 1));
	}
	
	/**
	 * Sets the selected node's given table's all entries to <code>value</code>.
	 * 
	 * @param tableType The type of the table to be reset: 1 for the probability table, 2 for the experience table.
	 * @param n The selected node
	 * @param value The value to be assigned to all entries
	 */
	private void resetSelectedTable(int tableType, Node n, int value) {
		try {
			if (n instanceof DiscreteChanceNode) {
				Table table = getTable(tableType,(DiscreteChanceNode) n);
				if (table == null) return;
				double[] d = table.getData();
				for (int j = 0; j<d.length; j++)
					d[j] = value;

				table.setData(d);
				((InternalTable) getLocalTable(tableType)).setNode((DiscreteChanceNode) n);
			}
		}
		catch (ExceptionGarveren e) {
			WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), this);
		}
	}

	/**
	 * Sets all nodes's given table's to the initial value. Same as <code>resetSelectedTable()</code> except for all nodes.
	 * 
	 * @param tableType The type of the table to be reset: 1 for the probability table, 2 for the experience table.
	 * @param n The selected node
	 */
	private void resetAllTables(int tableType, Node n) {
		resetAllTables(tableType, n, (tableType == 2 ? 0 : 1));
	}

	/**
	 * Sets all nodes's given table's entries to <code>value</code>. Same as <code>resetSelectedTable()</code> except for all nodes.
	 * 
	 * @param tableType The type of the table to be reset: 1 for the probability table, 2 for the experience table.
	 * @param n The selected node
	 * @param value The value to be assigned to all entries
	 */
	private void resetAllTables(int tableType, Node n, int value) {
		try {
			// Only discrete chance nodes are touched. Nodes without the requested table are
			// skipped by the null check below.
			for (Node currentNode : domain.getNodes()) {
				if (currentNode instanceof DiscreteChanceNode) {
					Table table = getTable(tableType, (DiscreteChanceNode) currentNode);
					if (table == null) continue; // node has no such table, or getTable reported an error
					double[] d = table.getData();
					for (int j = 0; j<d.length; j++) {
						d[j] = value;
					}
					table.setData(d);
				}
			}
			// Only the table currently on screen is refreshed, and it is pointed back at n. The
			// other nodes' tables change only in the domain.
			InternalTable localTable = getLocalTable(tableType);
			if (localTable != null)
				localTable.setNode((DiscreteChanceNode) n);
		}
		catch (ExceptionGarveren e) {
			WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), this);
		}
	}

	/**
	 * Sets the selected node's given table's entries to random values.
	 * 
	 * @param tableType The type of the table to be randomized: 1 for the probability table, 2 for the experience table.
	 * @param n The selected node
	 */
	private void randomizeSelectedTable(int tableType, Node n) {
		Random r = new Random();
		try {
			if (n instanceof DiscreteChanceNode) {
				Table table = getTable(tableType, (DiscreteChanceNode) n);
				if (table == null) return;
				double[] d = table.getData();
				int[] dd = new int[d.length];
				for (int i = 0; i<dd.length; i++) {
					int temp = r.nextInt();
					// temp%100 lies in -99..99, so the result is always between 1 and 100. Taking
					// the remainder before Math.abs keeps Integer.MIN_VALUE from producing a
					// negative value.
					dd[i] = Math.abs(temp%100)+1;			
				}
				// Probability tables are normalized state by state within each group. Experience
				// tables receive the raw counts 1..100 instead.
				if (tableType == 1)
					d = normalizeData(dd, ((DiscreteChanceNode) n).getNumberOfStates());
				else {
					for (int i = 0; i<d.length; i++) {
						d[i] = dd[i];
					}
				}
				table.setData(d);
				((InternalTable) getLocalTable(tableType)).setNode((DiscreteChanceNode) n);
			}
		} catch (ExceptionGarveren e) { 
			WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), this);
		}
	}

	/**
	 * Sets all nodes's given table's entries to random values.
	 * 
	 * @param tableType The type of the table to be randomized: 1 for the probability table, 2 for the experience table.
	 * @param n The selected node
	 */
	private void randomizeAllTables(int tableType, Node n) {
		Random r = new Random();
		try {
			for (Node currentNode : domain.getNodes()) {
				// Every discrete chance node in the domain gets new random entries, not only the
				// selected one.
				if (!(currentNode instanceof DiscreteChanceNode)) continue;
				Table table = getTable(tableType, (DiscreteChanceNode) currentNode);
				if (table == null) continue;
				double[] d = table.getData();
				int[] dd = new int[d.length];
				for (int i = 0; i<dd.length; i++) {
					int temp = r.nextInt();
					dd[i] = Math.abs(temp%100)+1;			
				}
				if (tableType == 1) {
					d = normalizeData(dd, ((DiscreteChanceNode) currentNode).getNumberOfStates());
				} else {
					for (int i = 0; i<d.length; i++) {
						d[i] = dd[i];
					}
				}
				table.setData(d);
			}
			InternalTable localTable = getLocalTable(tableType); 
			if (localTable != null)
				localTable.setNode((DiscreteChanceNode) n);
		} catch (ExceptionGarveren e) { 
			WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), this);
		}
	}

	/**
	 * Returns the node's given table.
	 * 
	 * @param tableType The type of the table to be returned: 1 for the probability table, 2 for the experience table.
	 * @param dc The selected node
	 */
	private Table getTable(int tableType, DiscreteChanceNode dc) {
		Table returnTable = null;
		try {
			switch (tableType) {

			// tableType 1 returns the conditional probability table. tableType 2 returns the
			// experience table only if the node has one. Any other value returns null.
			case 1: returnTable = dc.getTable();
				break;
			case 2: 
				if (dc.hasExperienceTable())
					returnTable = dc.getExperienceTable();
				break;
			}
		} catch (Exception e) {
			// On failure the error is shown and null is returned, so the caller receives no table.
			WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), this);
		}
		
		return returnTable;
	}
	
	/**
	 * Returns this panel's displayed table of the given type.
	 * 
	 * @param tableType The type of the table to be returned: 1 for the probability table, 2 for the experience table.
	 */
	private InternalTable getLocalTable(int tableType) {
		InternalTable lt = null;
		switch (tableType) {
		case 1:
			lt = priorTable;
			break;
		case 2:
			// When the experience tab shows the "No Experience Table" label, this returns null, so
			// callers must check the result before refreshing the view.
			if(!tablePanelEmpty) 
				lt=experienceTable;
			break;
		}
		return lt;
	}

	/**
	 * Normalizes the entries <code>d</code> according to the number of states <code>numState</code>.
	 * 
	 * @param d The table with entries to normalize
	 * @param numState The number of state to normalize by
	 */
	private double[] normalizeData(int[] d, int numState) {
		double[] dd = new double[d.length];
		// Entries are taken in consecutive groups of numState, one group for each block of the
		// table. If d.length is not a multiple of numState, the trailing entries stay 0.0.
		for (int i = 0; i<d.length/numState; i++) {
			// The sum is kept in a long. Every entry produced by the randomizers is between 1 and
			// 100, so norm is never zero.
			long norm = 0;
			for (int y = 0;y<numState;y++)
				norm = norm + (long) d[i*numState+y];

			for (int j = 0; j<numState; j++) {
				// Each entry becomes its share of its group's total, rounded to four decimals. For
				// example, 20, 30 and 50 have a total of 100 and become 0.2, 0.3 and 0.5. After
				// rounding, a group's sum can differ slightly from 1.
				dd[i*numState+j] = (Math.round((10000 * ((double) d[i*numState+j]))/((double)norm))/10000.0);
			}
		}
		return dd;
	}

	/**
	 * Before stepping back, every probability table is reset to 1 and every experience table to 0.
	 * The experience combo box's selection is used for both calls.
	 */
	public void back() {
		// Only when a variable is selected
		if(variableExperience.getSelectedItem() != null) {
			// Reset all tables
			resetAllTables(1,
							   ((NodeWrapper) variableExperience.getSelectedItem()).node);
			resetAllTables(2,
							   ((NodeWrapper) variableExperience.getSelectedItem()).node);
		}
		getPrevious().reInitialize();
	}

	public String getHelpText() {
		return "";
	}

	public Domain getDomain(){
		return domain;
	}

	/**
	 * Reset the internal tables of this panel to the selected variables.
	 */
	protected void reInitialize() {
		// This does nothing if no variable is selected. Otherwise it shows each tab's currently
		// selected node again.
		if (variable.getSelectedItem() == null)
			return;
		
		DiscreteChanceNode dc = (DiscreteChanceNode) ((NodeWrapper) variable.getSelectedItem()).node;
		InternalTable lt = getLocalTable(1);
		lt.setNode(dc);
		lt = getLocalTable(2);
		if (lt != null)
			lt.setNode((DiscreteChanceNode) ((NodeWrapper) variableExperience.getSelectedItem()).node);
	}

	/**
	 * Prompts the user whether to proceed with an operation on all tables. May be called before resetting/randomizing/initializing all tables.
	 * @param operation Possible values: {@link #RESET_ALL_CPT}, {@link #RANDOMIZE_ALL_CPT}, {@link #RESET_ALL_EXPERIENCE}, {@link #INITIALIZE_ALL_EXPERIENCE}
	 */
	private boolean confirmOperation(int operation) {
		String message = "";
		switch(operation) {
		case RESET_ALL_CPT:
			message = "This will reset all conditional probability tables.\nDo you want to proceed ?";
			break;
		case RANDOMIZE_ALL_CPT:
			message = "This will randomize all conditional probability tables.\nDo you want to proceed ?";
			break;
		case RESET_ALL_EXPERIENCE:
			message = "This will reset all Experience tables.\nDo you want to proceed ?";
			break;
		case INITIALIZE_ALL_EXPERIENCE:
			message = "This will initialize all Experience tables.\nDo you want to proceed ?";
			break;
		}
		// This returns true only when OK is pressed. Cancel and closing the dialog both count as
		// refusal.
		return JOptionPane.showConfirmDialog(this, message, "Please confirm", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
	}
	
	private class NodeListModel extends DefaultComboBoxModel {

		ArrayList<NodeWrapper> nodes;

		public NodeListModel(Domain d) {
			nodes = new ArrayList<NodeWrapper>();
			try {
				for (Node n : d.getNodes()) {
					// Only discrete chance nodes are listed, which is what lets the rest of the
					// panel cast every selected item to DiscreteChanceNode.
					if (n instanceof DiscreteChanceNode)
						nodes.add(new NodeWrapper(n));
				}
			} catch (Exception e) {
				WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), PriorDistributionsPanel.this);
			}
		}

		public int getSize() {
			return nodes.size();
		}
		public Object getElementAt(int index) {
			return nodes.get(index);
		}
	}

	private class NodeWrapper {
		Node node;
		String label;

		public NodeWrapper(Node node) {
			this.node = node;
			try {
				label = node.getLabel();
				// When a node has a null or empty label, its name is used as the text shown in the
				// combo box.
				if (label == null || label.length() == 0)
					label = node.getName();
			} catch (Exception e) { 
				WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), PriorDistributionsPanel.this);
			}
		}

		public String toString() {
			return label;
		}
	}

	/**
	 * Listens to the experienceTable combobox and displays the correct table in the panel.
	 */
	private class ExperienceTableListener implements ItemListener {
		
		public void itemStateChanged(ItemEvent e) {
			// JComboBox calls this for both deselection and selection. Both calls read the current
			// selection, so repeating the work has no further effect.
			DiscreteChanceNode dc = (DiscreteChanceNode) ((NodeWrapper) variableExperience.getSelectedItem()).node;
			try {
				tableToNorth.invalidate();
				if (dc.hasExperienceTable()) {
					// The view is created lazily when the starting node had no experience table.
					if (experienceTable == null) {
						experienceTable = new InternalTable(dc, PriorDistributionsPanel.this, 2);
						experienceTable.setBorder(BorderFactory.createLineBorder(Color.black));
					}
					experienceTable.invalidate();
					experienceTable.setNode(dc);
					// The panel is currently empty, but the node has a table
					if(tablePanelEmpty){
						tableToNorth.removeAll();
						tableToNorth.add(experienceTable, BorderLayout.NORTH);
					}
					tablePanelEmpty = false;
					createExperience.setEnabled(false);
					deleteExperience.setEnabled(true);
					resetSelectedExperience.setEnabled(true);
				} 
				else {
					// A node without an experience table gets the label and the Create button, and
					// the Delete and Reset Selected buttons are disabled.
					tableToNorth.removeAll();
					tableToNorth.add(new JLabel("No Experience Table"), BorderLayout.NORTH);
					tablePanelEmpty=true;
					createExperience.setEnabled(true);
					deleteExperience.setEnabled(false);
					resetSelectedExperience.setEnabled(false);
				}
				tableToNorth.repaint();
			} 
			catch (Exception ex) {
				WizardError.showError(GarverenGUIConstants.get("str_error"), ex.getMessage(), PriorDistributionsPanel.this);
			}
			validate();
		}
	}

	/**
	 * Listens to the table creation button and shows the experience table of the selected node.
	 */
	private class CreateExperienceTableListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			try {
				DiscreteChanceNode dc = (DiscreteChanceNode) ((NodeWrapper) variableExperience.getSelectedItem()).node;
				// The table view is installed only when the placeholder label is showing. The
				// buttons are updated in either case.
				if(tablePanelEmpty) {
					tableToNorth.invalidate();
					tableToNorth.removeAll();
					if (experienceTable == null) {
						experienceTable = new InternalTable(dc, PriorDistributionsPanel.this, 2);
						experienceTable.setBorder(BorderFactory.createLineBorder(Color.black));
					}
					experienceTable.setNode(dc);
					tableToNorth.add(experienceTable, BorderLayout.NORTH);
					tablePanelEmpty=false;
					tableToNorth.validate();
					tableToNorth.repaint();
				}
				createExperience.setEnabled(false);
				deleteExperience.setEnabled(true);
				resetSelectedExperience.setEnabled(true);
				writeStatus("Created experience table for " + variableExperience.getSelectedItem());
			} 
			catch (Exception ex) {
				WizardError.showError(GarverenGUIConstants.get("str_error"), ex.getMessage(), PriorDistributionsPanel.this);
			}
		}
	}

	/**
	 * Listens to the table deletion button and deletes the table / disables the experience views for the node.
	 */
	private class DeleteExperienceTableListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			try {
				DiscreteChanceNode dc = (DiscreteChanceNode) ((NodeWrapper) variableExperience.getSelectedItem()).node;
				if (dc.hasExperienceTable()) {
					// The node's experience table is deleted, then the view falls back to the
					// label with the flag set.
					dc.getExperienceTable().delete();
					tableToNorth.invalidate();
					tableToNorth.removeAll();
					tableToNorth.add(new JLabel("No Experience Table"), BorderLayout.NORTH);
					tablePanelEmpty = true;
					tableToNorth.validate();
					tableToNorth.repaint();
				} 
				// The buttons are switched even when the node had no table to delete.
				createExperience.setEnabled(true);
				deleteExperience.setEnabled(false);
				resetSelectedExperience.setEnabled(false);
				writeStatus("Deleted experience table for " + variableExperience.getSelectedItem());
			} 
			catch (Exception ex) {
				WizardError.showError(GarverenGUIConstants.get("str_error"), ex.getMessage(), PriorDistributionsPanel.this);
			}
		}
	}
}
