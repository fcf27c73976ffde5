/*
 * A wizard step where the user chooses which database tables to learn from and defines the joins
 * between them. setDatabase stores the connection and fills the table list, and the combo box
 * below the list offers names that can be added back. Joins are kept in a TableTableModel shown in
 * a JTable and are built in the modal CreateJoin dialog. After every change to tables or joins,
 * the wizard's next button is enabled only when allTablesJoined finds every listed table
 * connected. getTables and getJoin then hand the chosen table names and the joins, chained with
 * "and", to the rest of the wizard.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class DatabaseConfigurationPanel extends WizardPanel {

    /**
     * Used only for JDBC metadata lookups when a table name is added that is not among the
     * source's saved tables.
     */
    Connection database;
    DatabaseDataSource databaseSource;
    /**
     * Index into the inherited buttons array of the button that advances the wizard; each table or
     * join change recomputes its enabled state from allTablesJoined.
     */
    int nextButtonIndex;
    JDialog parent;
    /**
     * Tables reported by the source; they fill the list at first and are reused by
     * getFromSavedTables so re-added tables keep the same DatabaseTable instance.
     */
    Vector<DatabaseTable> databaseTables;
    UsefullList tableList;
    /**
     * Index 0 always holds a prompt, not a table name, so real names start at index 1.
     */
    JComboBox newTableName;
    JButton addTable;
    JButton removeTable;
    JTable joins;
    TableTableModel tableModel;

    JTextField joinText;
    JButton addJoin;
    JButton editJoin;
    JButton removeJoin;

    /**
     * The buttons array is shared with the wizard; this panel toggles buttons[nextButtonIndex]
     * and, in setEnableComponents, all but the last button.
     */
    public DatabaseConfigurationPanel(JButton[] buttons, int nextButtonIndex, JDialog parent) {
	super("Database Configuration");

	this.buttons = buttons;
	this.nextButtonIndex = nextButtonIndex;
	this.parent = parent;
	setImage(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("images/database_configuration.jpg")));
	interior = createInterior();
	addComponents();

    }

    private Component createInterior() {
	JPanel panel = new JPanel(new BorderLayout(5,10));

	JPanel tableListPanel = new JPanel(new BorderLayout(5,5));
	TitledPanel tablesBorder = new TitledPanel("Tables");
	tablesBorder.setLayout(new BorderLayout(5,5));

	tableList = new UsefullList();
	tableList.addListSelectionListener(new ListSelectionListener(){
	    @Override
	    public void valueChanged(ListSelectionEvent e) {
		// Remove is offered only for a selected table that no join uses, because
		// TableTableModel.contains matches it against either end of every join.
		removeTable.setEnabled((tableList.getSelectedIndex() >= 0) && (!tableModel.contains((DatabaseTable)tableList.getSelectedValue())));
	    }
	});
	JScrollPane tableListScroll = new JScrollPane(tableList);
	tableListScroll.setPreferredSize(new Dimension(140,50));

	JPanel addTableRemoveTablePanel = new JPanel(new BorderLayout());
	addTable = new JButton("Add");
	addTable.addActionListener(new AddTableListener());
	addTable.setEnabled(false);
	removeTable = new JButton("Remove");
	removeTable.addActionListener(new RemoveTableListener());
	removeTable.setEnabled(false);
	addTableRemoveTablePanel.add(addTable, BorderLayout.NORTH);
	JPanel gridPanel1 = new JPanel(new BorderLayout());
	gridPanel1.add(removeTable, BorderLayout.NORTH);
	addTableRemoveTablePanel.add(gridPanel1);

	// The placeholder is item 0, which is why addTable requires an index other than 0 and both add
	// paths reset the selection to 0.
	String[] emptyTables = { GarverenGUIConstants.get("LEARNING_MSG_Select_Table_To_Add")};
	newTableName = new JComboBox(emptyTables) ;
	newTableName.setEnabled(false);
	newTableName.addItemListener(new ItemListener(){
	    public void itemStateChanged(ItemEvent e) {
		addTable.setEnabled(newTableName.getSelectedIndex() != -1 && newTableName.getSelectedIndex() != 0);
	    }
	});

	tablesBorder.add(tableListScroll);
	tablesBorder.add(addTableRemoveTablePanel, BorderLayout.EAST);
	tablesBorder.add(newTableName, BorderLayout.SOUTH);

	TitledPanel joinBorder = new TitledPanel("Joins");
	joinBorder.setLayout(new BorderLayout(5,5));
	tableModel = new TableTableModel();

	// Selecting a row shows that join's text below the table and enables Edit and Remove, since
	// the buttons act on the selected row.
	joins = new JTable(tableModel) {
	    public void changeSelection(int row, int col, boolean toggle, boolean extend) {
		super.changeSelection(row, col, toggle, extend);

		joinText.setText(tableModel.getJoin(row).toString());
		editJoin.setEnabled(row >= 0);
		removeJoin.setEnabled(row >= 0);
	    }
	};
	joins.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	JPanel joinButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
	addJoin = new JButton("Define");
	// The same listener class works in two modes: given the model it appends a new join, given the
	// JTable it edits the selected row.
	addJoin.addActionListener(new DefineJoinListener(tableModel));
	editJoin = new JButton("Edit");
	editJoin.addActionListener(new DefineJoinListener(joins));
	editJoin.setEnabled(false);
	removeJoin = new JButton("Remove");
	removeJoin.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		tableModel.removeJoin(joins.getSelectedRow());
		joinText.setText("");
		editJoin.setEnabled(false);
		removeJoin.setEnabled(false);

		// Removing a join can split the tables into unconnected groups, so the next button is
		// recomputed.
		buttons[nextButtonIndex].setEnabled(allTablesJoined());
	    }
	});
	removeJoin.setEnabled(false);

	joinButtonPanel.add(addJoin);
	joinButtonPanel.add(editJoin);
	joinButtonPanel.add(removeJoin);

	JPanel textFieldPanel = new JPanel(new BorderLayout());
	joinText = new JTextField();
	joinText.setEditable(false);
	textFieldPanel.add(new JLabel("Join Definition"), BorderLayout.NORTH);
	textFieldPanel.add(joinText);

	textFieldPanel.add(joinButtonPanel, BorderLayout.SOUTH);

	JScrollPane joinsScroll = new JScrollPane(joins);
	joinsScroll.setPreferredSize(new Dimension(240,60));
	joinBorder.add(joinsScroll);
	joinBorder.add(textFieldPanel, BorderLayout.SOUTH);

	tableListPanel.add(tablesBorder);
	tableListPanel.add(joinBorder, BorderLayout.SOUTH);

	JTextArea taskDescription = new JTextArea("Select which tables to use for learning, and specify the necessary joins between the tables.");
	taskDescription.setEditable(false);
	taskDescription.setLineWrap(true);
	taskDescription.setWrapStyleWord(true);
	taskDescription.setBackground(getBackground());
	panel.add(taskDescription, BorderLayout.NORTH);

	JPanel grid = new JPanel(new BorderLayout());
	grid.add(tableListPanel, BorderLayout.NORTH);

	panel.add(tableListPanel);
	return panel;
    }

    /**
     * Toggles every wizard button except the last, which only gets its cursor reset to the
     * default, plus the join Define button and the table combo box.
     */
    public void setEnableComponents(boolean enabled) {
	for (int i = 0; i < buttons.length-1; i++) {
	    buttons[i].setEnabled(enabled);
	}
	buttons[buttons.length-1].setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	addJoin.setEnabled(enabled);
	newTableName.setEnabled(enabled);
    }

    /**
     * Loads the connection and table list from the source and recomputes the next button; an
     * SQLException is rethrown as a DatabaseException carrying a localized message with the SQL
     * error text.
     */
    protected void setDatabase(DatabaseDataSource source) throws DatabaseException {
	try {
	    databaseSource = source;
	    database = source.getConnection();
	    databaseTables = source.getTables();
	    tableList.setListData(databaseTables);
	    buttons[nextButtonIndex].setEnabled(allTablesJoined());
	} catch (SQLException e) {
	    DatabaseException dbe = new DatabaseException(GarverenGUIConstants.get("str_unable_to_retrieve_tb_from_db_lb_ARG0", new String[] {e.getMessage() }));
	    dbe.fillInStackTrace();
	    throw dbe;
	}
    }

    /**
     * Chains the join of every row with "and" in row order, so rows A, B, C give A and B and C;
     * with no rows it returns null.
     */
    protected DatabaseJoin getJoin() {
	DatabaseJoin join = new DatabaseJoin();

	if (joins.getRowCount() == 0)
	    return null;

	for (int i = 0; i < joins.getRowCount()-1; i++){
	    join.addJoin(tableModel.getJoin(i));
	    join.addOperator("and");
	}

	join.addJoin(tableModel.getJoin(joins.getRowCount()-1));
	return join;
    }

    /**
     * Returns the names of all tables now in the list, in list order, as getName returns them,
     * without the quote stripping the combo box applies.
     */
    protected String[] getTables() {
	String[] listArray = new String[tableList.length()];
	ListModel listModel = tableList.getModel();

	for (int i = 0; i < listArray.length; i++)
	    listArray[i] = ((DatabaseTable)listModel.getElementAt(i)).getName();
	return listArray;
    }

    /**
     * Decides connectivity: zero tables gives false, one gives true whatever the joins, otherwise
     * every table must be reachable from the first through joins taken in either direction.
     */
    private boolean allTablesJoined() {
	if (tableList.length() == 0)
	    return false;
	if (tableList.length() == 1)
	    return true;

	// Square matrix over list positions; the diagonal is true, so each table counts as linked to
	// itself.
	boolean table[][] = new boolean[tableList.length()][tableList.length()];
	for (int i = 0; i < table[0].length; i++)
	    for (int j = 0; j < table[0].length; j++)
		table[i][j] = i == j;

	// Joins are undirected here, so both cells are set; their tables are always in the list
	// because removing a table also removes every join that contains it.
	for (int i = 0; i < tableModel.getRowCount(); i++){
	    DatabaseJoin join = tableModel.getJoin(i);
	    int fromIndex = tableList.getObjectIndex(join.getFrom());
	    int toIndex = tableList.getObjectIndex(join.getTo());
	    table[fromIndex][toIndex] = true;
	    table[toIndex][fromIndex] = true;
	}

	// Example with tables A, B, C and joins A-B and B-C: row 0 starts as T,T,F; the call descends
	// from B, finds B-C and marks C, so row 0 becomes all true.
	recursiveCheck(table, 0);

	boolean linkedEverywhere = table.length > 0;
	for (int i = 0; i < table[0].length; i++)
	    linkedEverywhere = linkedEverywhere && table[0][i];

	return linkedEverywhere;
    }

    // Marks in row 0 every table reachable from the first table through joins.
    private void recursiveCheck(boolean[][] table, int fromIndex) {
	// Starts at 1 because the first table is the origin. It descends into table i only when row 0
	// has not yet marked it, which stops cycles, except from the origin's own row, whose direct
	// joins are already true in row 0 but still have to be explored; each table below the top is
	// therefore entered at most once.
	for (int i = 1; i < table[fromIndex].length; i++)
	    if (table[fromIndex][i] && (!table[0][i] || (fromIndex == 0))) {
		table[0][i] = true;
		recursiveCheck(table, i);
	    }
    }

    /**
     * Going back re-initializes the previous panel rather than keeping its old state.
     */
    public void back() {
	getPrevious().reInitialize();
    }

    public String getHelpText() {
	return "No help available";
    }

    /**
     * Keeps one row per join in its own Vector and overrides the row, column and value methods, so
     * the superclass's own row storage is not what the JTable shows.
     */
    private class TableTableModel extends DefaultTableModel {
	String[] names = { "From", "To" };
	Vector<DatabaseJoin> data = new Vector<DatabaseJoin>();

	public TableTableModel() {
	}

	public int getColumnCount() {
	    return names.length;
	}

	public int getRowCount() {
	    // Field initializers run only after the DefaultTableModel constructor returns, so any
	    // override it reaches sees data as null; this check reports no rows then.
	    if (data == null)
		return 0;
	    return data.size();
	}

	/**
	 * Rows past the end and columns beyond From and To give null rather than an exception.
	 */
	public DatabaseTable getValueAt(int row, int col) {
	    if ((data.size() > row) && (col < names.length))
		switch (col){
		case 0: return ((DatabaseJoin)data.get(row)).getFrom();
		case 1: return ((DatabaseJoin)data.get(row)).getTo();
		}
	    return null;
	}

	public boolean isCellEditable(int row, int col) {
	    return false;
	}

	public String getColumnName(int col) {
	    return names[col];
	}

	public DatabaseJoin getJoin(int row) {
	    if ((row < data.size()) && (row >= 0))
		return (DatabaseJoin)data.get(row);
	    return null;
	}

	/**
	 * Replaces the join in place and fires both cells so the row repaints with the new tables.
	 */
	public void setJoin(DatabaseJoin join, int row) {
	    data.setElementAt(join, row);
	    fireTableCellUpdated(row, 0);
	    fireTableCellUpdated(row, 1);
	}

	/**
	 * The row must be a valid index; the Remove button is enabled only while a row is selected.
	 */
	public void removeJoin(int row) {
	    data.remove(row);
	    fireTableRowsDeleted(row, row);
	}

	public void addJoin(DatabaseJoin join) {
	    String[] row = {"", ""};
	    data.add(join);
	    fireTableRowsInserted(data.size()-1, data.size()-1);
	}

	/**
	 * Compares tables by reference, so only the exact DatabaseTable instances held in the joins
	 * count as used.
	 */
	public boolean contains(DatabaseTable table) {
	    for (int i = 0; i < data.size(); i++){
		DatabaseJoin join = (DatabaseJoin)data.get(i);
		if (join.getTo() == table || join.getFrom() == table)
		    return true;
	    }
	    return false;
	}
    }

    /**
     * Adds the table chosen in the combo box, reusing a saved DatabaseTable when one matches and
     * otherwise building one from the column names in the JDBC metadata.
     */
    private class AddTableListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    String s = (String)newTableName.getSelectedItem();

	    DatabaseTable table = getFromSavedTables(s);

	    if (table != null) {
		tableList.add(table);
		newTableName.removeItem(s);
		newTableName.setSelectedIndex(0);
		// The combo box stays enabled only while a real name remains besides the placeholder.
		newTableName.setEnabled(newTableName.getItemCount() > 1);
		addTable.setEnabled(false);
		buttons[nextButtonIndex].setEnabled(allTablesJoined());

	    } else {
		try {
		    DatabaseVariable newVar = null;
		    // Asks the driver for every column of the named table in any catalog or schema; each
		    // COLUMN_NAME becomes a DatabaseVariable.
		    ResultSet variables = database.getMetaData().getColumns(null, null, s, null);
		    Vector<DatabaseVariable> v = new Vector<DatabaseVariable>();
		    while (variables.next())
			v.add(new DatabaseVariable(variables.getString("COLUMN_NAME")));
		    variables.close();
		    tableList.add(new DatabaseTable(s, v));
		    newTableName.removeItem(s);
		    newTableName.setSelectedIndex(0);
		    newTableName.setEnabled(newTableName.getItemCount() > 1);
		    addTable.setEnabled(false);
		    buttons[nextButtonIndex].setEnabled(allTablesJoined());
		} catch (Exception exc) {
		    // A metadata failure is reported in an error dialog, and the combo box keeps the name
		    // so it can be tried again.
		    WizardError.showError(GarverenGUIConstants.get("str_error"), exc.getMessage(), DatabaseConfigurationPanel.this);
		}
	    }
	}
    }

    /**
     * Stored names may carry double quotes while combo names have them stripped, so quotes are
     * removed before comparing; the first match wins, and null comes back when nothing matches or
     * no tables are loaded.
     */
    private DatabaseTable getFromSavedTables(String tableName) {
	if (databaseTables != null)
	    for (DatabaseTable table : databaseTables)
		if (table.getName().replace("\"","").equals(tableName))
		    return table;
	return null;
    }

    private class RemoveTableListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    DatabaseTable table = (DatabaseTable)tableList.getSelectedValue();
	    // Keeps removing for as long as the list still reports a selected value, re-reading the
	    // selection after each removal.
	    while (table != null) {
		tableList.removeElementAt(tableList.getSelectedIndex());
		// The name goes back into the combo box without quotes, matching the form
		// getFromSavedTables compares against.
		newTableName.addItem(table.getName().replace("\"", ""));
		newTableName.setEnabled(newTableName.getItemCount() > 1);
		for (int i = 0; i < tableModel.getRowCount(); i++){
		    DatabaseJoin join = tableModel.getJoin(i);
		    // Joins containing the removed table are dropped, and the selected join's text and
		    // buttons are cleared first if it is one of them.
		    if ((join != null) && join.containsTable(table)){
			if (joins.getSelectedRow() == i){
			    editJoin.setEnabled(false);
			    removeJoin.setEnabled(false);
			    joinText.setText("");
			}
			tableModel.removeJoin(i);
			// Removing a row shifts the following rows up, so the index is stepped back to look at
			// the same position again.
			i--;
		    }
		}
		table = (DatabaseTable)tableList.getSelectedValue();
	    }
	    removeTable.setEnabled(false);

	    buttons[nextButtonIndex].setEnabled(allTablesJoined());
	}
    }

    /**
     * Opens CreateJoin and applies its result to the join table, either as a new row or in place
     * of the selected row, depending on the constructor used.
     */
    private class DefineJoinListener implements ActionListener {
	TableTableModel model;
	boolean replace;
	JTable table;

	public DefineJoinListener(TableTableModel model) {
	    this.model = model;
	    replace = false;
	}

	public DefineJoinListener(JTable table) {
	    this.model = (TableTableModel)table.getModel();
	    this.table = table;
	    replace = true;
	}

	public void actionPerformed(ActionEvent arg0) {
	    CreateJoin cj;
	    if (replace)
		cj = new CreateJoin((model.getJoin(table.getSelectedRow())));
	    else
		cj = new CreateJoin();
	    cj.pack();
	    // The dialog is modal, so this call blocks until OK or Cancel disposes it, and getResult
	    // then reads the final value.
	    cj.setVisible(true);
	    DatabaseJoin join = cj.getResult();
	    // Null means Cancel, or OK with an empty definition, and leaves the joins unchanged.
	    if(join == null) return;
	    if (replace){
		// In edit mode an emptied join deletes the row; otherwise the edited copy replaces it and
		// the row is reselected so the text and buttons follow it.
		if (join.isEmpty()){
		    model.removeJoin(joins.getSelectedRow());
		    joinText.setText("");
		    buttons[nextButtonIndex].setEnabled(allTablesJoined());
		} else {
		    int editedRow = table.getSelectedRow();
		    model.setJoin(join, editedRow);
		    joins.setRowSelectionInterval(editedRow, editedRow);
		}
	    } else {
		// In add mode only a non-empty join is appended, and the new last row is selected.
		if (!join.isEmpty()){
		    model.addJoin(join);
		    joins.setRowSelectionInterval(joins.getRowCount()-1, joins.getRowCount()-1);
		}
	    }
	    joinText.setText(join.toString());
	    editJoin.setEnabled(true);
	    removeJoin.setEnabled(true);

	    buttons[nextButtonIndex].setEnabled(allTablesJoined());

            showJoinWarning();
	}

        /**
         * Modal dialog on the enclosing JDialog that builds one join as alternating conditions and
         * "and" operators; its table lists share tableList's model, so they show exactly the
         * tables chosen on the panel.
         */
        private class CreateJoin extends JDialog {
            DatabaseJoin result;
            JList from;
            JList to;
            JList fromVariables;
            JList toVariables;

            JTextField joinDefinition;

            JButton add, and, or, delete;

            public CreateJoin() {
                // The top-level ancestor must be a JDialog, or this cast fails.
                super((JDialog) getTopLevelAncestor(),"",true);
                result = new DatabaseJoin();
                createPanel(null);
            }

            public CreateJoin (DatabaseJoin d){
                super((JDialog) getTopLevelAncestor(),"",true);
                // In edit mode, result is a copy of the join passed in, so the buttons below leave
                // that object as it was until OK hands the copy back.
                result = d.copy();
                createPanel(result);
            }

            /**
             * When d is given, its tables are preselected and its text shown; otherwise the dialog
             * starts from an empty join.
             */
            private void createPanel(DatabaseJoin d){
                JDialog parent = (JDialog) getTopLevelAncestor();
                JLabel definelabel = new JLabel("Define Join");
                definelabel.setAlignmentX(Component.LEFT_ALIGNMENT);

                TitledPanel fromPanel = new TitledPanel("From");
                fromPanel.setLayout(new GridLayout(1, 2, 10, 0));

                from = new JList(tableList.getModel());
                from.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                from.addListSelectionListener(new FromListener());

                JPanel fromtableJPanel = new JPanel(new BorderLayout());
                fromtableJPanel.add(new JLabel("Table"), BorderLayout.NORTH);
                JScrollPane fromtableJScrollPane = new JScrollPane(from);
                fromtableJScrollPane.setPreferredSize(new Dimension(120, 80));
                fromtableJPanel.add(fromtableJScrollPane);

                fromPanel.add(fromtableJPanel);

                fromVariables = new JList();
                fromVariables.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                fromVariables.addListSelectionListener(new VariablesSelectedListener());

                JPanel fromvariablesJPanel = new JPanel(new BorderLayout());
                fromvariablesJPanel.add(new JLabel("Variable"), BorderLayout.NORTH);
                JScrollPane fromvariablesJScrollPane = new JScrollPane(fromVariables);
                fromvariablesJScrollPane.setPreferredSize(new Dimension(120, 80));
                fromvariablesJPanel.add(fromvariablesJScrollPane);

                fromPanel.add(fromvariablesJPanel);

                TitledPanel toPanel = new TitledPanel("To");
                toPanel.setLayout(new GridLayout(1, 2, 10, 0));

                to = new JList(tableList.getModel());
                to.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                to.addListSelectionListener(new ToListener());

                JPanel totableJPanel = new JPanel(new BorderLayout());
                totableJPanel.add(new JLabel("Table"), BorderLayout.NORTH);
                JScrollPane totableJScrollPane = new JScrollPane(to);
                totableJScrollPane.setPreferredSize(new Dimension(120, 80));
                totableJPanel.add(totableJScrollPane);

                toPanel.add(totableJPanel);

                toVariables = new JList();
                toVariables.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                toVariables.addListSelectionListener(new VariablesSelectedListener());

                JPanel tovariablesJPanel = new JPanel(new BorderLayout());
                tovariablesJPanel.add(new JLabel("Variable"), BorderLayout.NORTH);
                JScrollPane tovariablesJScrollPane = new JScrollPane(toVariables);
                tovariablesJScrollPane.setPreferredSize(new Dimension(120, 80));
                tovariablesJPanel.add(tovariablesJScrollPane);

                toPanel.add(tovariablesJPanel);

                JPanel tableJPanel = new JPanel(new GridLayout(2, 1));

                tableJPanel.add(fromPanel);
                tableJPanel.add(toPanel);

                JPanel controlsPanel = new JPanel(new BorderLayout());

                JPanel buttonPanel0 = new JPanel(new FlowLayout());

                add = new JButton("Add");
                add.addActionListener(new AddJoinListener());
                add.setEnabled(false);

                delete = new JButton("Delete");
                delete.addActionListener(new DeleteJoinListener());
                // Delete, And and Or start enabled only when the join already renders some text,
                // as in edit mode.
                delete.setEnabled(result.toString().length() > 0);

                and = new JButton("And");
                and.addActionListener(new AddAndListener());
                and.setEnabled(result.toString().length() > 0);

                or = new JButton("Or");
                or.setEnabled(result.toString().length() > 0);

                buttonPanel0.add(add);
                buttonPanel0.add(delete);
                buttonPanel0.add(Box.createRigidArea(new Dimension(30,10)));
                buttonPanel0.add(and);

                JPanel buttonPanel1 = new JPanel(new FlowLayout());
                JButton cancel = new JButton("Cancel");
                cancel.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // A null result tells the listener that nothing should change.
                        result = null;
                        dispose();
                        
                    }
                });
                JButton done = new JButton("OK");
                done.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // OK with a blank definition is treated like Cancel.
                        if(joinDefinition.getText().trim().length() == 0)
                            result = null;
                        dispose();
                    }
                });
                buttonPanel1.add(done);
                buttonPanel1.add(cancel);

                joinDefinition = new JTextField(result.toString());
                joinDefinition.setEditable(false);
                JScrollPane joinDefinitionScrollPane = new JScrollPane(joinDefinition);
                joinDefinitionScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

                controlsPanel.add(buttonPanel0, BorderLayout.NORTH);
                controlsPanel.add(joinDefinitionScrollPane);
                controlsPanel.add(buttonPanel1, BorderLayout.SOUTH);

                getContentPane().setLayout(new BorderLayout(5,5));
                getContentPane().add(definelabel, BorderLayout.NORTH);
                getContentPane().add(tableJPanel);
                getContentPane().add(controlsPanel, BorderLayout.SOUTH);
                // Table lists are locked once the join has a table at that end, matching how
                // AddJoinListener locks them after the first condition.
                if (d != null) {
                    from.setSelectedValue(d.getFrom(), true);
                    to.setSelectedValue(d.getTo(), true);
                    from.setEnabled(d.getFrom() == null);
                    to.setEnabled(d.getTo() == null);
                    joinDefinition.setText(d.toString());
                }
                // The dialog opens at the top-left corner of the enclosing dialog.
                setLocation(parent.getX(), parent.getY());
            }

            protected DatabaseJoin getResult() {
                return result;
            }

            /**
             * Selecting a From table shows its variables; clearing the selection leaves the
             * previous variables in place.
             */
            private class FromListener implements ListSelectionListener {
                public void valueChanged(ListSelectionEvent e) {
                    JList list = (JList) e.getSource();
                    if (!list.isSelectionEmpty()) {
                        Vector v = ((DatabaseTable)from.getSelectedValue()).getVariables();
                        fromVariables.setListData(v);
                    }
                }
            }

            /**
             * Same as FromListener for the To side.
             */
            private class ToListener implements ListSelectionListener {
                public void valueChanged(ListSelectionEvent e) {
                    JList list = (JList) e.getSource();
                    if (!list.isSelectionEmpty()) {
                        Vector v = ((DatabaseTable)to.getSelectedValue()).getVariables();
                        toVariables.setListData(v);
                    }
                }
            }

            /**
             * Add needs a variable on both sides, two different tables and a result whose last
             * element is an operator, so conditions and "and" alternate.
             */
            private class VariablesSelectedListener implements ListSelectionListener {
                public void valueChanged(ListSelectionEvent e) {
                    add.setEnabled(toVariables.getSelectedIndex() >= 0 &&
                            fromVariables.getSelectedIndex() >= 0 &&
                            !to.getSelectedValue().equals(from.getSelectedValue()) &&
                            result.addedOperatorLast());
                }
            }

            private class AddJoinListener implements ActionListener {
                public void actionPerformed(ActionEvent e) {
                    try {
                        DatabaseJoin join = new DatabaseJoin((DatabaseTable) from.getSelectedValue(), (DatabaseTable) to.getSelectedValue(), (DatabaseVariable) fromVariables.getSelectedValue(), (DatabaseVariable) toVariables.getSelectedValue());
                        // When addJoin reports true the table pair is fixed, so both table lists
                        // are disabled.
                        if (result.addJoin(join)){
                            from.setEnabled(false);
                            to.setEnabled(false);
                        }
                        joinDefinition.setText(result.toString());
                        // After a condition only And is offered, and after an operator only Add,
                        // keeping the two alternating.
                        and.setEnabled(!result.addedOperatorLast());
                        add.setEnabled(result.addedOperatorLast());
                    } catch (DatabaseJoin.InvalidJoinException je) {
                        // An invalid condition is reported in an error window and the result is
                        // left as it was.
                        new GarverenGUIError(je.getMessage());
                    }
                }
            }

            private class AddAndListener implements ActionListener {
                public void actionPerformed(ActionEvent e) {
                    result.addOperator("and");
                    joinDefinition.setText(result.toString());
                    and.setEnabled(!result.addedOperatorLast());
                    add.setEnabled(result.addedOperatorLast());

                }
            }

            private class DeleteJoinListener implements ActionListener {
                public void actionPerformed(ActionEvent e) {
                    // When deleteElement returns 0 the table lists are unlocked so a different
                    // pair of tables can be chosen.
                    if (result.deleteElement() == 0) {
                        to.setEnabled(true);
                        from.setEnabled(true);

                    }

                    joinDefinition.setText(result.toString());
                    and.setEnabled(!result.addedOperatorLast());
                    add.setEnabled(result.addedOperatorLast());
                }
            }
        }
    }

    /**
     * Shows the join notice only while the main frame's setting allows it, then stores the user's
     * choice back into that setting.
     */
    protected void showJoinWarning() {
       if (!Garveren.mainFrame.showJoinWarning()) return;
       WarningDialog warn =  new WarningDialog(GarverenGUIConstants.get("str_notice"),GarverenGUIConstants.get("MISCELLANEOUS_join_warning"),parent);
       warn.pack();
       // Centers the notice over this panel, offset by the main frame's position; for example,
       // frame x 100, panel x 20, panel width 400 and notice width 200 give x = 100 + 20 + 100 =
       // 220.
       warn.setLocation(Garveren.mainFrame.getX() + getX() + (getWidth()-warn.getWidth())/2, Garveren.mainFrame.getY() + getY() + (getHeight()-warn.getHeight())/2);
       warn.setVisible(true);
       Garveren.mainFrame.showJoinWarning(warn.showWarning());
    }
}
