package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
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
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Class to provide the GUI for configuring the database.
 * @garveren.internal <p>
 * Each instance of this class contains the GUI components used to define which
 * tables and joins the database learning should use.
 */

public class DatabaseConfigurationPanel extends WizardPanel {

    /** Holds the database on which learning is to be performed.
     * @garveren.internal
     */
    Connection database;

    /** Holds the data source of the database.
     */
    DatabaseDataSource databaseSource;

    /** The index of the button used to proceed to the next panel.
     */
    int nextButtonIndex;

    /** Used to hold the dialog containing the panel.
     */
    JDialog parent;

    /** Holds the tables in the database.
     * @garveren.internal
     */
    UsefullList tableList;

    /** Holds the name of the table to add to the list of tables that can be used.
     */
    JTextField newTableName;

    /** The button used to add the table to be used.
     */
    JButton addTable;

    /** Used to remove table(s) from the list.
     */
    JButton removeTable;

    /** Holds the table used to show the joins used in learning.
     * @garveren.internal
     */
    JTable joins;

    /** Model used for the table holding information about joins.
     * @garveren.internal
     */
    TableTableModel tableModel;

    /** Used to show the join definition for the selected join.
     */
    JTextField joinText;

    /** The button used to add an additional join.
     */
    JButton addJoin;

    /** The button used to edit an existing join.
     */
    JButton editJoin;

    /** The button used to remove the selected join.
     */
    JButton removeJoin;

    /** Creates a new DatabaseConfigurationPanel.
     * @param buttons The navigation buttons used in the wizard.
     * @param nextButtonIndex The index of the button used to proceed to the
     *  next panel.
     * @param parent The dialog that contains the panel.
     */

    public DatabaseConfigurationPanel(JButton[] buttons, int nextButtonIndex,
                                      JDialog parent)
    {
	super ("Database Configuration");
	this.buttons = buttons;
	this.nextButtonIndex = nextButtonIndex;
	this.parent = parent;
	setImage(Toolkit.getDefaultToolkit()
		 .createImage(ClassLoader.
			      getSystemResource
			      ("images/database_configuration.jpg")));
	interior = createInterior();
	addComponents();
    }

    /** Creates the GUI components used for configuring the database.
     * @return The GUI components
     */
    private Component createInterior() {
	JPanel result = new JPanel(new BorderLayout(5,10));

	/** Panel to hold the table list and the joins panel.
	 */
	JPanel centerPanel = new JPanel(new BorderLayout(5,5));

	/** Panel to select tables for the learning process.
	 * @garveren.internal
	 */
	TitledPanel tableListPanel = new TitledPanel("Tables");
	tableListPanel.setLayout(new BorderLayout(5,5));
	tableList = new UsefullList();
	tableList.addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
		    removeTable.setEnabled
			(tableList.getSelectedIndex() >= 0 &&
			 !tableModel.contains
			 ((DatabaseTable)tableList.getSelectedValue()));
		}
	    });
	JScrollPane scrollTables = new JScrollPane(tableList);
	scrollTables.setPreferredSize(new Dimension(140,50));
	JPanel tableButtons = new JPanel(new BorderLayout());
	addTable = new JButton("Add");
        addTable.addActionListener(new AddTableListener());
	addTable.setEnabled(false);
	removeTable = new JButton("Remove");
	removeTable.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    DatabaseTable table =
			(DatabaseTable)tableList.getSelectedValue();
		    while (table != null) {
			tableList.
			    removeElementAt(tableList.getSelectedIndex());
			
			for (int i=0;i<tableModel.getRowCount();i++){
			    if ((tableModel.getJoin(i)).containsTable(table)){
				if (joins.getSelectedRow() == i) {				editJoin.setEnabled(false);
				    removeJoin.setEnabled(false);
				    joinText.setText("");
				}
				tableModel.removeJoin(i);
				i--;
			    }
			}
			// Repeat with next selected table.
			table = (DatabaseTable)tableList.getSelectedValue();
		    }
		    removeTable.setEnabled(false);
		     buttons[nextButtonIndex].
			 setEnabled(allTablesJoined());
		}
	    });
	removeTable.setEnabled(false);
	tableButtons.add(addTable,BorderLayout.NORTH);
	JPanel temp = new JPanel(new BorderLayout());
	temp.add(removeTable,BorderLayout.NORTH);
	tableButtons.add(temp);
	newTableName = new JTextField();
	newTableName.addCaretListener(new CaretListener() {
		public void caretUpdate(CaretEvent e) {
		    addTable.setEnabled
			(newTableName.getText().trim().length() > 0);
		}
	    });

	tableListPanel.add(scrollTables);
	tableListPanel.add(tableButtons,BorderLayout.EAST);
	tableListPanel.add(newTableName,BorderLayout.SOUTH);

	/** Panel where the joins are created.
	 * @garveren.internal
	 */
	TitledPanel joinsPanel = new TitledPanel("Joins");
	joinsPanel.setLayout(new BorderLayout(5,5));
	tableModel = new TableTableModel(this);
	joins = new JTable(tableModel) {
		public void changeSelection(int row, int column,
					    boolean toggle, boolean extend)
		{
		    super.changeSelection(row, column, toggle, extend);
		    joinText.setText(tableModel.getJoin(row).toString());
		    editJoin.setEnabled(row >= 0);
		    removeJoin.setEnabled(row >= 0);
		}
	    };
	joins.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	
	/** Holds the buttons used to manage the joins.
	 * @garveren.internal
	 */
	JPanel joinsButtons = new JPanel(new FlowLayout(FlowLayout.CENTER,
							0,0));
	addJoin = new JButton("Define");
	addJoin.addActionListener(new DefineJoinListener(this,tableModel));
	editJoin = new JButton("Edit");
	editJoin.addActionListener(new DefineJoinListener(this,joins));
	editJoin.setEnabled(false);
	removeJoin = new JButton("Remove");
	removeJoin.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    tableModel.removeJoin(joins.getSelectedRow());
		    joinText.setText("");
		    editJoin.setEnabled(false);
		    removeJoin.setEnabled(false);
		    buttons[nextButtonIndex].
			setEnabled(allTablesJoined());
		}
	    });
	removeJoin.setEnabled(false);
	joinsButtons.add(addJoin);
	joinsButtons.add(editJoin);
	joinsButtons.add(removeJoin);
	JPanel buttonsAndText = new JPanel(new BorderLayout());
	joinText = new JTextField();
	joinText.setEditable(false);
	buttonsAndText.add(new JLabel("Join Definition"), BorderLayout.NORTH);
	buttonsAndText.add(joinText);
	buttonsAndText.add(joinsButtons,BorderLayout.SOUTH);
	JScrollPane scrollJoins = new JScrollPane(joins);
	scrollJoins.setPreferredSize(new Dimension(240,60));
	
	joinsPanel.add(scrollJoins);
	joinsPanel.add(buttonsAndText,BorderLayout.SOUTH);

	centerPanel.add(tableListPanel);
	centerPanel.add(joinsPanel,BorderLayout.SOUTH);

	JTextArea prompt =
	    new JTextArea("Select which tables to use for learning, and "
			  +"specify the necessary joins between the tables.");
	prompt.setEditable(false);
	prompt.setLineWrap(true);
	prompt.setWrapStyleWord(true);
	prompt.setBackground(getBackground());
	result.add(prompt,BorderLayout.NORTH);
	JPanel movePanelNorth = new JPanel(new BorderLayout());
	movePanelNorth.add(centerPanel,BorderLayout.NORTH);
	result.add(movePanelNorth);
	return result;
    }

    /** This method associates the configuration panel with a
     * database connection.
     * Each table defined in this database can be used for learning.
     * @garveren.internal
     */
    protected void setDatabase(DatabaseDataSource databaseSource)
	throws DatabaseException
    {
	try {
	    this.databaseSource = databaseSource;
	    database = databaseSource.getConnection();
	    tableList.setListData(databaseSource.getTables());
	    buttons[nextButtonIndex].setEnabled(allTablesJoined());
	} catch (SQLException exception) {
	    DatabaseException exc =
		new DatabaseException
		("Unable to retrieve tables from the database :\n" +
		 exception.getMessage());
	    exc.fillInStackTrace();
	    throw exc;
	}
    }

    /** Returns the joins defined by the user.
     * @return The structure representing the join
     * @garveren.internal
     */
    protected  DatabaseJoin getJoin() {
	DatabaseJoin result = new DatabaseJoin();
	if (joins.getRowCount() == 0)
	    return null;
	for (int i=0;i<joins.getRowCount()-1;i++)
	    {
		result.addJoin(tableModel.getJoin(i));
		result.addOperator("and");
	    }
	result.addJoin(tableModel.getJoin(joins.getRowCount()-1));
	return result;
    }

    /** Returns the tables to be used by the learning procedure.
     * @return The array of tables
     * @garveren.internal
     */
    protected String[] getTables() {
	String[] result = new String[tableList.length()];
	ListModel model = tableList.getModel();
	for (int i=0;i<result.length;i++)
	    result[i] = ((DatabaseTable)model.getElementAt(i)).getName();
	return result;
    }

    /** Used to listen to actions performed on the "Add" button used for
     * adding a table to learn on.
     * @garveren.internal
     */
    private class AddTableListener implements ActionListener {

	/** Adds the table named in the text field to the list of tables.
	 * @param e The action event
	 * @garveren.internal
	 */
	public void actionPerformed(ActionEvent e) {

	    /** The table name.
	     */
	    String tableName = newTableName.getText();

	    // Find the variables in the table tableName.
	    try {

		try (Statement statement = database.createStatement()) {
		
		ResultSet rs =
		    statement.executeQuery("select * from "+tableName);
		

		ResultSetMetaData rsmd = rs.getMetaData();
 		    	
		    Vector variables = new Vector(rsmd.getColumnCount());
		    for (int i=1;i<=rsmd.getColumnCount();i++)
			variables.add(new DatabaseVariable(rsmd.getColumnName(i)));
		    tableList.add(new DatabaseTable(tableName,variables));
		    newTableName.setText("");
		    addTable.setEnabled(false);
		    buttons[nextButtonIndex].setEnabled(allTablesJoined());
		}
		} catch (Exception ex) {
		    WizardError.showError("Error",ex.getMessage(), DatabaseConfigurationPanel.this);
		}
	    }
	}


    /** Tableadapter used to show the list of joins defined by the user.
     * @garveren.internal
     */
    static class TableTableModel extends DefaultTableModel {

		private final DatabaseConfigurationPanel panel;
		/** Contains the names of the columns in the table.
	     */
		String[] names;

	    /** Holds the rows currently in the table as DatabaseJoins.
	     * @garveren.internal
	     */
	    Vector data;
	    
	    /** Creates an instance of TableTableModel.
	     * @garveren.internal
	     */
	    public TableTableModel(DatabaseConfigurationPanel panel) {
	    	this.panel=panel;
			names = new String[2];
			names[0] = "From";
			names[1] = "To";
			data = new Vector();
	    }
	    
	    /** Returns the number of columns.
	     * @return The number of columns
	     */
	    public int getColumnCount() { return names.length; }

	    /** Returns the number of rows.
	     * @return The number of rows
	     */
	    public int getRowCount() {
			if (data == null) return 0;
			return data.size();
	    }
	    
	    /** Returns the value in a specified cell.
	     * @param row The row
	     * @param column The column
	     * @return The contents of the cell
	     */
	    public Object getValueAt(int row, int column) {
			if ((data.size() > row) && (column < names.length))  {
			    switch (column) {
					case 0 : return
						 ((DatabaseJoin)data.get(row)).getFrom();
					case 1 :
						return ((DatabaseJoin)data.get(row)).getTo();
			    }
			}
			return new String("");
	    }
	    
	    /** This method is used to determine whether a specific cell is editable.
	     * The cells of this table can never be edited directly; joins are
	     * edited using designated dialogs.
	     * @param row The row index
	     * @param col The column index
	     * @return (false)
	     */
	    public boolean isCellEditable(int row, int col) { return false; }
	    
	    /** This method is used to determine the name of a column.
	     * @param column The index of the column
	     * @return The name of the column
	     */
	    public String getColumnName(int column) {
			return names[column];
	    }
	    
	    /** Returns the specificed join.
	     * If the specified join does not exist, null is returned.
	     * @param index The index of the join
	     * @return The join
	     */
	    public DatabaseJoin getJoin(int index) {
			if (index < data.size() && index >= 0)
			    return (DatabaseJoin)data.get(index);
			else return null;
	    }
		    
	    /** Replaces the join at the specified index with the specified join.
	     * @param join The new join
	     * @param index The index of the join to replace
	     */
	    public void setJoin(DatabaseJoin join, int index) {
			data.setElementAt(join,index);
			fireTableCellUpdated(index,0);
			fireTableCellUpdated(index,1);
	    }

	    /** Removes the join at the specified index.
	     * @param index The index of the join
	     */
	    public void removeJoin(int index) {
			data.remove(index);
			fireTableRowsDeleted(index,index);
	    }

	    /** Adds the specified join to the end of the table.
	     * @param join The join to add
	     */
	    public void addJoin(DatabaseJoin join) {
			String[] t = new String[2];
			t[0] = "";
			t[1] = "";
			data.add(join);
			fireTableRowsInserted(data.size()-1,data.size()-1);
	    }

	    /** Determines whether the data contains the specified table.
	     * @param table The table
	     * @return True if the table is in the join
	     */
	    public boolean contains(DatabaseTable table) {
			for (int i=0;i<data.size();i++)
			    {
					DatabaseJoin join = (DatabaseJoin)data.get(i);
					if (join.getTo() == table || join.getFrom() == table)
					    return true;
			    }
			return false;
			
	    }
	}
	
    /** Listener opening a dialog that allows the user to define a join
     * between two tables.
     * @garveren.internal
     */
    static class DefineJoinListener implements ActionListener {
		private final DatabaseConfigurationPanel panel;
        /** Stores the model of the table onto which the results will be written.
         */
		TableTableModel tableModel;
	
		/** The table to which DatabaseJoins are added, when the user
		 * creates joins. If the user edits an existing join, the
		 * the join is read from this table.
		 */
		JTable table;
		
		/** Used to check whether the user is editing an existing join
		 * or creating a new join (and thus adding a join to the
		 * table of joins).
		 */
		boolean editing;

		/** Constructor for a DefineJoinListener.
		 * This constructor is used, when a DefineJoinListener is created
		 * for a new join (rather than one replacing an existing join).
		 * Writes information to the tableModel. Any information in
		 * the table referred to by the table model is ignored.
		 * @param tableModel The table into which the user can write
		 *        DatabaseJoins
		 */
		public DefineJoinListener(DatabaseConfigurationPanel panel, TableTableModel tableModel) {
			this.panel=panel;
			this.tableModel = tableModel;
			editing = false;
		}

		/** Constructor for a DefineJoinListener.
		 * This constructor is used, when the user wants to replace an
		 * existing join with some other join. Thus, the table refered
		 * to by the JTable should contain DatabaseJoins.
		 * @param table The table from which existing joins are read.
		 */
		public DefineJoinListener(DatabaseConfigurationPanel panel, JTable table) {
			this.panel=panel;
			tableModel = (TableTableModel)table.getModel();
			this.table = table;
			editing = true;
		}

		/** Invoked when an action occurs.
		 * Opens a dialog in which the user is allowed to define an join
		 * from a table field to another table field.
		 * @param e The ActionEvent
		 */
		public void actionPerformed(ActionEvent e) {
		    CreateJoin creator;
		    if (editing) {
				creator = new CreateJoin
				    (this,
				     tableModel.getJoin(table.getSelectedRow()));
		    }
		    else creator = new CreateJoin(this);
		    creator.pack();
		    creator.setVisible(true);
		    DatabaseJoin result = creator.getResult();
		    if (result == null) return;
		    if (editing) {
				if (result.isEmpty()) {
					tableModel.removeJoin(panel.joins.getSelectedRow());
					panel.joinText.setText("");
					 panel.buttons[panel.nextButtonIndex].
						setEnabled(panel.allTablesJoined());
				}
				else {
					tableModel.setJoin
					    (result,table.getSelectedRow());
					panel.joins.setRowSelectionInterval(table.getSelectedRow()
								  ,table.getSelectedRow());
				}
		    }
		    else if (!result.isEmpty()) {
				tableModel.addJoin(result);
				panel.joins.setRowSelectionInterval(panel.joins.getRowCount()-1
							  ,panel.joins.getRowCount()-1);
		    }
		    panel.joinText.setText(result.toString());
		    panel.editJoin.setEnabled(true);
		    panel.removeJoin.setEnabled(true);
		    panel.buttons[panel.nextButtonIndex].setEnabled(panel.allTablesJoined());
			panel.showJoinWarning();
		}

		/** A JDialog allowing the user to define a join from a variable in one
		 * table to another variable in another table.
		 * @garveren.internal
		 */
		static class CreateJoin extends JDialog {
		
	    /** The join.
		 */
	    DatabaseJoin result;

	    /** JList used to show the tables in the database.
		 * @garveren.internal
		 */
	    JList from;

	    /** JList used to show the tables in the database.
		 * @garveren.internal
		 */
	    JList to;

	    /** JList used to show the variables of the table specified in the
		 * from list.
		 * @garveren.internal
		 */
	    JList fromVariables;

	    /** JList used to show the variables of the table specified in the
		 * to list.
		 * @garveren.internal
		 */
	    JList toVariables;

	    /** Used to show a string representation of the current join.
		 * @garveren.internal
		 */
	    JTextField joinDefinition;

	    /** The button used to add the currently defined join.
		 */
	    JButton add;

	    /** The button used to show that the next join will be an "and" join.
		 */
	    JButton and;

	    /** The button used to show that the next join will be an "or" join.
		 */
	    JButton or;

	    /** Button used to delete the previously added join.
		 */
	    JButton delete;
	    private final DefineJoinListener listener;
	    
	    /** Constructor for a CreateJoin.
	     * This constructor is used, when creating a new join.
		 * @param listener The DefineJoinListener creating this CreateJoin
	     */
		public CreateJoin(DefineJoinListener listener) {
			super((JDialog)listener.panel.getTopLevelAncestor(), "",true);
			this.listener=listener;
			result = new DatabaseJoin();
			createPanel(null);
		}

	    /** Constructor for a CreateJoin.
	     * This constructor is used, when editing an existing join.
		 * @param listener The DefineJoinListener creating this CreateJoin
	     * @param previous The join to edit
	     */
	    public CreateJoin(DefineJoinListener listener,
						  DatabaseJoin previous) {
			super((JDialog)listener.panel.getTopLevelAncestor(), "",true);
			this.listener=listener;
			// The dialog edits a copy, so Cancel leaves the stored join as it was.
			result = previous.copy();
			createPanel(result);
	    }

	    /** Creates a panel for selecting the join.
	     * @param previous The join to edit (if any)
	     * @garveren.internal
	     */
	    private void createPanel(DatabaseJoin previous) {
			    /** This dialog is used to determine the positioning of the dialog.
				 * @garveren.internal
				 */
			    JDialog topAncestor = (JDialog)listener.panel.getTopLevelAncestor();
			    JLabel title = new JLabel("Define Join");
			    title.setAlignmentX(JDialog.LEFT_ALIGNMENT);
				TitledPanel fromPanel = new TitledPanel("From");
				fromPanel.setLayout(new GridLayout(1,2,10,0));
			    /** Panel for selection of the from field.
				 * @garveren.internal
				 */

			    from = new JList<>(listener.panel.tableList.getModel());
			    from.setSelectionMode
				(ListSelectionModel.SINGLE_SELECTION);
			    from.addListSelectionListener(new FromListener());
			    JPanel temp = new JPanel(new BorderLayout());
			    temp.add(new JLabel("Table"), BorderLayout.NORTH);
			    JScrollPane tempScroll = new JScrollPane(from);
			    tempScroll.setPreferredSize(new Dimension(120,80));
			    temp.add(tempScroll);
			    fromPanel.add(temp);
		    
			    fromVariables = new JList<>();
			    fromVariables.setSelectionMode
				(ListSelectionModel.SINGLE_SELECTION);
			    fromVariables.addListSelectionListener
				(new VariablesSelectedListener());
			    temp = new JPanel(new BorderLayout());
			    temp.add(new JLabel("Variable"), BorderLayout.NORTH);
			    tempScroll = new JScrollPane(fromVariables);
			    tempScroll.setPreferredSize(new Dimension(120,80));
			    temp.add(tempScroll);
			    fromPanel.add(temp);

				TitledPanel toPanel = new TitledPanel("To");
				toPanel.setLayout(new GridLayout(1,2,10,0));
			    /** Panel for selection of the to field.
				 * @garveren.internal
				 */
			    to = new JList<>(listener.panel.tableList.getModel());
			    to.setSelectionMode
				(ListSelectionModel.SINGLE_SELECTION);
			    to.addListSelectionListener(new ToListener());
			    temp = new JPanel(new BorderLayout());
			    temp.add(new JLabel("Table"), BorderLayout.NORTH);
			    tempScroll = new JScrollPane(to);
			    tempScroll.setPreferredSize(new Dimension(120,80));
			    temp.add(tempScroll);
			    toPanel.add(temp);

			    toVariables = new JList<>();
			    toVariables.setSelectionMode
				(ListSelectionModel.SINGLE_SELECTION);
			    toVariables.addListSelectionListener
				(new VariablesSelectedListener());
			    temp = new JPanel(new BorderLayout());
			    temp.add(new JLabel("Variable"), BorderLayout.NORTH);
			    tempScroll = new JScrollPane(toVariables);
			    tempScroll.setPreferredSize(new Dimension(120,80));
			    temp.add(tempScroll);
			    toPanel.add(temp);

			    /** Panel holding all components for variable selection.
				 * @garveren.internal
				 */
			    JPanel allVariables = new JPanel(new GridLayout(2,1));
			    allVariables.add(fromPanel);
			    allVariables.add(toPanel);

			    /** Panel holding all buttons and the text field.
				 * @garveren.internal
				 */
			    JPanel buttonPanel = new JPanel(new BorderLayout());
			    /** The buttons used to edit the join.
				 * @garveren.internal
				 */
			    JPanel topRow = new JPanel(new FlowLayout());
			    add = new JButton("Add");
			    add.addActionListener(new AddJoinListener());
			    add.setEnabled(false);
			    delete = new JButton("Delete");
			    delete.addActionListener(new DeleteJoinListener());
			    delete.setEnabled(result.toString().length() > 0);
			    and = new JButton("And");
			    and.addActionListener(new AddAndListener());
			    and.setEnabled(result.toString().length() > 0);
			    or = new JButton("Or");
			    or.setEnabled(result.toString().length() > 0);
			    topRow.add(add);
			    topRow.add(delete);
			    topRow.add(Box.createRigidArea(new Dimension(30,10)));
			    topRow.add(and);

			    /** Buttons used to cancel or to accept the join.
				 * @garveren.internal
				 */
			    JPanel cancelOK = new JPanel(new FlowLayout());
			    /** The join is discarded.
				 */
			    JButton cancel = new JButton("Cancel");
			    cancel.addActionListener(new ActionListener() {
					    public void actionPerformed(ActionEvent e) {
						CreateJoin.this.result = null;
						CreateJoin.this.dispose();
					    }
					});
			    /** The join is accepted; an empty definition yields no join.
				 */
			    JButton ok = new JButton("OK");
			    ok.addActionListener(new ActionListener() {
					    public void actionPerformed(ActionEvent e) {
							if (joinDefinition.getText().trim().length() == 0)
								result = null;
							CreateJoin.this.dispose();
					    }
					});
			    cancelOK.add(ok);
			    cancelOK.add(cancel);
		    /** The current join definition shown as text.
			 * @garveren.internal
			 */
		    joinDefinition = new JTextField(result.toString());
		    joinDefinition.setEditable(false);
		    tempScroll = new JScrollPane(joinDefinition);
		    tempScroll.setHorizontalScrollBarPolicy
			     (JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			    buttonPanel.add(topRow,BorderLayout.NORTH);
			    buttonPanel.add(tempScroll);
			    buttonPanel.add(cancelOK,BorderLayout.SOUTH);
			    getContentPane().setLayout(new BorderLayout(5,5));
			    getContentPane().add(title,BorderLayout.NORTH);
			    getContentPane().add(allVariables);
			    getContentPane().add(buttonPanel,BorderLayout.SOUTH);

		    /** previous != null is true, if the dialog is being used
			 * to edit an existing join
			 */
		    if (previous != null) {
				from.setSelectedValue(previous.getFrom(),true);
				to.setSelectedValue(previous.getTo(),true);
				from.setEnabled(previous.getFrom() == null);
				to.setEnabled(previous.getTo() == null);
				joinDefinition.setText(previous.toString());
		    }
		    setLocation(topAncestor.getX(),
				topAncestor.getY());
	    }

	    /** Returns the join defined by this dialog.
	     * @return The join if editing is OK, null otherwise
	     */
	    protected DatabaseJoin getResult() {
		return result;
	    }

	    /** Used to show the variables from the table selected in the
	     * from list.
		 * @garveren.internal
	     */
	    private class FromListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
		    /** The variables of the selected table.
			 */
		    Vector variables = ((DatabaseTable)from.
					getSelectedValue()).getVariables();
		    fromVariables.setListData(variables);
		}
	    }

	    /** Used to show the variables from the table selected in the
	     * to list.
		 * @garveren.internal
	     */
	    private class ToListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
		    /** The variables of the selected table.
			 */
		    Vector variables = ((DatabaseTable)to.
					getSelectedValue()).getVariables();
		    toVariables.setListData(variables);
		}
	    }

	    /** Used to update the buttons associated with the
	     * joinDefinition when the user has selected two
	     * variables to be joined.
		 * @garveren.internal
	     */
	    private class VariablesSelectedListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
		    add.setEnabled
			(toVariables.getSelectedIndex() >= 0 &&
			 fromVariables.getSelectedIndex() >= 0 &&
			 !to.getSelectedValue().
			 equals(from.getSelectedValue()) &&
			result.addedOperatorLast());
		}
	    }

	    /** Adds the selected join to the current definition.
		 * @garveren.internal
		 */
	    private class AddJoinListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
		    try {
			/** The join to be added.
			 */
			DatabaseJoin join = new DatabaseJoin
			    ((DatabaseTable)from.getSelectedValue(),
			     (DatabaseTable)to.getSelectedValue(),
			     (DatabaseVariable)fromVariables.
			     getSelectedValue(),
			     (DatabaseVariable)toVariables.
			     getSelectedValue());
			if (result.addJoin(join)) {
			    from.setEnabled(false);
			    to.setEnabled(false);
			}
			joinDefinition.setText(result.toString());
			and.setEnabled(!result.addedOperatorLast());
			add.setEnabled(result.addedOperatorLast());
		    }
		    catch
			(DatabaseJoin.InvalidJoinException
			 exception) {
			new GarverenGUIError
			    (exception.getMessage());
		    }
		}
	    }

	    /** Adds an "and" operator to the current definition.
		 * @garveren.internal
		 */
	    private class AddAndListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
		    result.addOperator("and");
		    joinDefinition.setText(result.toString());
		    and.setEnabled(!result.addedOperatorLast());
		    add.setEnabled(result.addedOperatorLast());
		}
	    }

	    /** Deletes the previous element added to the join.
		 * @garveren.internal
		 */
	    private class DeleteJoinListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
		    int result = CreateJoin.this.result.deleteElement();
		    if (result == 0) {
			to.setEnabled(true);
			from.setEnabled(true);
		    }
		    joinDefinition.setText
			(CreateJoin.this.result.toString());
		    and.setEnabled
			(!CreateJoin.this.result.addedOperatorLast());
		    add.setEnabled
			(CreateJoin.this.result.addedOperatorLast());
		}
	    }
	} // END CreateJoin.

	} // END DefineJoinListener


    /** Used to validate that all tables are joined in the join matrix
	 * If there is less than one table, this method does not allow a
	 * join to be created.
	 * For one table, a join is trivially allowed.
	 * @return True if all tables in tableList appears in joinMatrix (in
	 * possibly any order). False otherwise.
	 * @garveren.internal
	 */
	private boolean allTablesJoined() {
	    if (tableList.length() == 0) return false;
	    if (tableList.length() == 1) return true;
	    boolean[][] joinMatrix =
			new boolean[tableList.length()][tableList.length()];
	    for (int i=0;i<joinMatrix[0].length;i++)
		for (int j=0;j<joinMatrix[0].length;j++)
		    joinMatrix[i][j] = i==j;
	    for (int i=0;i<tableModel.getRowCount();i++) {
			DatabaseJoin join = tableModel.getJoin(i);
			/** The index of the table from which to join the next table.
			 * @garveren.internal
			 */
			int index1 = tableList.getObjectIndex
			    (join.getFrom());
			/** The index of the table to which to join the next table.
			 * @garveren.internal
			 */
			int index2 = tableList.getObjectIndex
			    (join.getTo());
			joinMatrix[index1][index2] = true;
			joinMatrix[index2][index1] = true;
	    }
	    recursiveCheck(joinMatrix,0);
	    boolean result = joinMatrix.length > 0;
	    for (int i=0;i<joinMatrix[0].length;i++)
			result = result && joinMatrix[0][i];
	    return result;
	}

	/** Recursively brings joinMatrix to a canonical form, where
	 * the first row contains true, for all elements joinable with
	 * the first table. I.e. all elements in the first row are true,
	 * iff the table in the column intersection is joinable.
	 * @param joinMatrix The matrix to be checked.
	 * @param row The row from which to join.
	 * @garveren.internal
	 */
	private void recursiveCheck(boolean[][] joinMatrix, int row) {
	    // Column 0 is skipped: the first table is joined with itself.
	    for (int i=1;i<joinMatrix[row].length;i++)
		if (joinMatrix[row][i] && (!joinMatrix[0][i] || row == 0)) {
		    joinMatrix[0][i] = true;
		    recursiveCheck(joinMatrix,i);
		}
	}
	
	/** This action result in that the previous panel is displayed.
     */
    public void back() {
		getPrevious().reInitialize();
    }

    /** Controller of what helptext is returned.
     */
    public String getHelpText(){
	    /** The help is not implemented yet.
	     */
	    return "No help available";
    }

    /** Used to warn users joining on keys.
	 */
    protected void showJoinWarning() {
		if (!Garveren.mainFrame.showJoinWarning()) return;
		/** Warning dialog to user of using join keys.
		 * @garveren.internal
		 */
		WarningDialog warning = new WarningDialog
			("Notice",
			 "If a join is defined on a key, it is likely that the key contains only unique values. This makes it unusable to the learning process. It is therefore recommended, that key variables are excluded from the learning process, in the preprocessing of the data",
			parent);
		warning.pack();
		warning.setLocation
			(Garveren.mainFrame.getX()+getX() +
			 (getWidth() - warning.getWidth())/2,
			 Garveren.mainFrame.getY() + getY() +
			 (getHeight() - warning.getHeight())/2);
		warning.setVisible(true);
		Garveren.mainFrame.showJoinWarning(warning.showWarning());
    }
}
