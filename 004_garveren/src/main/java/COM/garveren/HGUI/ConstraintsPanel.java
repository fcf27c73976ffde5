/*
 * Builds a Swing panel where the user sets a required range for the belief of one node state, or
 * for the difference or ratio of two such beliefs, and lists single probability-table entries
 * whose change would meet it. compute checks the bounds, asks the wizard for sensitivity data, and
 * then computeOneEvent or computeTwoEvents solves each entry's sensitivity function for the bound
 * values, wrapping each hit in a Constraint row inside a Constraints list. updateTable shows that
 * list in a sortable, colour-coded table; selecting a row makes it the active constraint and
 * enables Edit and Adopt. Both buttons change a node table, propagate through the wizard, then
 * clear and recompute, so the shared constraints field is rebuilt after every change.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Single-cell grid panel whose only child is the titled mainPanel. The state of the current result
 * lives in the constraints field and in the combos and text fields created by createInputPanel.
 */
public class ConstraintsPanel extends JPanel {
    
    /* Width of the node combo boxe */
    private final int NodeComboWidth = 200; 

    /* Width of the state combo boxe */
    private final int StateComboWidth = 80; 

    /* String for: >= */
    private final String GREATER_EQUAL_STRING = ">=";

    /* String for: == */
    private final String EQUAL_STRING = "==";

    /* String for: <= */
    private final String LESS_EQUAL_STRING = "<=";
    
    /* >= */
    private final int GREATER_EQUAL = 0;

    /* == */
    private final int EQUAL = 1;
    
    /* <= */
    private final int LESS_EQUAL = 2;
    
    /**
     * Type codes stored in Value to choose how it is shown and sorted. SUGGESTED uses
     * getSuggestedValue for colour and ordering, LOGODDS is coloured relative to the largest
     * log-odds change, and the other codes use getSmallestValue. CONSTRAINT marks the user's own
     * range, which is only tested and never shown.
     */
    public static int CONSTRAINT = 0;
    public static int SUGGESTED = 1;
    public static int ABSOLUTE = 2; 
    public static int LOGODDS = 3;
    
    /* Ratio */
    private final String RATIO = "/";

    /* Difference */
    private final String DIFFERENCE = "-";

    /* Reference to the domain */
    private Domain domain;
    
    /* Reference to the parameter sensitivity wizard*/
    private ParameterSensitivityWizard psw;
    
    /* List with all the names of the nodes in the combo box */
    private Vector <String> nodeNameList;
     
    /* Combo box for node 1 */
    private GarverenComboBox node1Combo;
    
    /* Combo box for node 2 */
    private GarverenComboBox node2Combo;
    
    /* Combo box for state 1 */
    private GarverenComboBox state1Combo;
    
    /* Combo box for state 2 */
    private GarverenComboBox state2Combo;

    /* Combo box for the first constraint*/
    private JComboBox constraint1Combo;
    
    /* Combo box for the second constraint*/
    private JComboBox constraint2Combo;

    /* Arithmetic combo */
    private JComboBox arithmeticCombo;
    
    /* Check box to add second event */
    private JCheckBox twoEventsCheckBox; 
    
    /* Node 1 label*/
    private JLabel node1Label;

    /* Node 2 label*/
    private JLabel node2Label;

    /* Constraint 1 label*/
    private JLabel constraint1Label;
    
    /* Constraint 2 label*/
    private JLabel constraint2Label;
            
    /* State 1 label */
    private JLabel state1Label;

    /* State 2 label */
    private JLabel state2Label;
    
    /* First output */
    private JLabel output1Label;

    /* Second output */
    private JLabel output2Label;
        
    /* Label for the result table */    
    private JLabel resultLabel;

    /* Compute button */
    private JButton computeButton;
    
    /* Edit button */
    private JButton editButton;
    
    /* Adopt button */
    private JButton adoptButton;
    
    /* Text field for constraint 1*/
    private JTextField constraint1Field;

    /* Text field for constraint 2*/
    private JTextField constraint2Field;
    
    /* Main Panel for Constraints */
    private TitledPanel mainPanel;
    
    /* Main panel for all the input fields */
    private JPanel inputPanel;

    /* Main panel for the compute, edit, and adopt buttons */
    private JPanel buttonPanel;

    /* Main panel for the results */
    private JPanel resultPanel;

    /* Info panel */
    private JPanel infoPanel;
    
    /* Separator */
    private JSeparator separator;
        
    /* Panel for result table */    
    private JScrollPane viewResultPanel;
    
    /* Decimal places */
    private int precision;
    
    /**
     * Result of the latest compute. It is null after clear, after a failed computation or when no
     * entry qualified. Edit and Adopt read the active row from it, and SelectionListener writes
     * the active index into it.
     */
    private Constraints constraints = null;
    
    /**
     * Fields are filled before initialize because createInputPanel reads nodeNameList and psw
     * while building the combos.
     */
    public ConstraintsPanel(Domain domain, ParameterSensitivityWizard psw) {
        super(new GridLayout(1,1));    
        this.domain = domain; 
        this.psw = psw;       
        // Position i in this name list matches position i in psw.getDCNodeList(). Every later
        // lookup turns a node combo's selected index into a node through that list, so the two
        // must stay aligned.
        this.nodeNameList = getNodeNameList(psw.getDCNodeList());
        // Number of decimal places passed to GarverenGUIUtils.printDouble for the belief labels
        // and for every number in the result table.
        this.precision = 6;
        initialize();  
        // The buttons exist only after initialize has run createButtonPanel. They start disabled
        // because no result row is selected yet.
        enableButtons(false);
        this.add(mainPanel);     
    }


    /**
     * Puts the input fields above the buttons in the north of the titled panel and gives the
     * result table the remaining centre space. The three create methods must run first because
     * they assign the panels added here.
     */
    private void initialize() {
        mainPanel = new TitledPanel(GarverenGUIConstants.get("PSW_Tab_Constraints"));
        mainPanel.setLayout(new BorderLayout(5,5));
        createInputPanel();
        createButtonPanel();
        createResultPanel();
        JPanel aux = new JPanel(new BorderLayout());
        aux.add(inputPanel, BorderLayout.NORTH);
        aux.add(buttonPanel, BorderLayout.CENTER);
        mainPanel.add(aux,BorderLayout.NORTH);
        mainPanel.add(resultPanel, BorderLayout.CENTER);
    }

    
    /**
     * Creates every input widget and attaches the listeners before the combos are filled or
     * selected. The first fills therefore already run the listeners that set the belief labels and
     * the second-constraint defaults.
     */
    private void createInputPanel() {
        // Initializing containers and components

        infoPanel = new JPanel(new GridLayout(1,1));
        separator = new JSeparator();
        Dimension hBox = new Dimension(5,0); // Dimension for hrizontal box filler
        Dimension vBox = new Dimension(0,5); // Dimension for vertical box filler
        // A one-cell grid makes its single child fill the whole input area.
        inputPanel = new JPanel(new GridLayout(1,1));       
        // Scratch panel reused for each label holder, so each label sits at the left edge of its
        // column.
        JPanel tmp;
        
        // Checkbox for creating second event 
        JPanel mainPanel = new JPanel();
        // This local variable hides the mainPanel field, so everything added below goes into this
        // vertical box and not into the titled panel built in initialize.
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        twoEventsCheckBox = new JCheckBox("<html><B>" + GarverenGUIConstants.get("PSW_Check_Two_Events") + "</B></html>");
        // Ticking the box only enables or greys out the second-event widgets. compute reads
        // isSelected again to choose between one and two events.
        twoEventsCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                enableTwoEvents(twoEventsCheckBox.isSelected());
        }});

        // Contraint text fields
        constraint1Field = new JTextField(5);
        // Default lower bound. A field that later fails to parse is reset to this text by
        // getFirstConstraint.
        constraint1Field.setText("0.0");
        constraint1Field.addFocusListener(new ConstraintFocusListener());
        constraint1Field.addKeyListener(new ConstraintKeyListener());
        constraint2Field = new JTextField(5);
        // Double.parseDouble accepts "Infinity", so the default range is open above.
        // ConstraintComboListener rewrites this text whenever the first comparison changes.
        constraint2Field.setText("Infinity");
        // Both fields share the same focus and key behaviour: select all on focus, filter keys,
        // and compute on Enter.
        constraint2Field.addFocusListener(new ConstraintFocusListener());
        constraint2Field.addKeyListener(new ConstraintKeyListener());
      
        // Labels
        node1Label = new JLabel("<html><B>" + GarverenGUIConstants.get("PSW_Label_Node1") + "</B></html>");
        node1Label.setAlignmentX(Component.LEFT_ALIGNMENT);
        node2Label = new JLabel("<html><B>" + GarverenGUIConstants.get("PSW_Label_Node2") + "</B></html>");
        node2Label.setAlignmentX(Component.LEFT_ALIGNMENT);
        constraint1Label = new JLabel("<html><B>" + GarverenGUIConstants.get("PSW_Label_Constraint1") + "</B></html>");
        constraint1Label.setAlignmentX(Component.LEFT_ALIGNMENT);
        constraint2Label = new JLabel("<html><B>" + GarverenGUIConstants.get("PSW_Label_Constraint2") + "</B></html>");
        constraint2Label.setAlignmentX(Component.LEFT_ALIGNMENT);
        state1Label = new JLabel("<html><B>" + GarverenGUIConstants.get("PSW_Label_State") + "</B></html>");
        state1Label.setAlignmentX(Component.LEFT_ALIGNMENT);
        state2Label = new JLabel("<html><B>" + GarverenGUIConstants.get("PSW_Label_State") + "</B></html>");
        state2Label.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Belief labels with no text yet. StateComboListener and propagationUpdate fill them with
        // the belief of the chosen state.
        output1Label = new JLabel();
        output2Label = new JLabel();
   
        // Combo boxes
        state1Combo = new GarverenComboBox();
        // State combos start empty. populateCombo fills them now, and NodeComboListener refills
        // them when the node changes.
        state2Combo = new GarverenComboBox();
        state1Combo.setBackground(Color.WHITE);
        state2Combo.setBackground(Color.WHITE);
        // Node combos list titles by position. The renderer gets the node list so it can look up
        // the node with the same index and mark entered evidence.
        node1Combo = new GarverenComboBox(nodeNameList);
        node1Combo.setRenderer(new NodeComboRenderer(psw.getDCNodeList()));

        // Each node combo is paired with its own state combo, so choosing a node refills only that
        // combo.
        node1Combo.addItemListener(new NodeComboListener(psw, state1Combo));
        node1Combo.setBackground(Color.WHITE);
        node2Combo = new GarverenComboBox(nodeNameList);
        node2Combo.setRenderer(new NodeComboRenderer(psw.getDCNodeList()));
        node2Combo.addItemListener(new NodeComboListener(psw, state2Combo));
        node2Combo.setBackground(Color.WHITE);
        // Each state combo reads the node from its paired node combo and writes the belief into
        // its own label. The node combo must therefore already hold its selection before a state
        // event fires.
        state1Combo.addItemListener(new StateComboListener(psw, node1Combo, output1Label));
        state2Combo.addItemListener(new StateComboListener(psw, node2Combo, output2Label));
             
        // Populating state combo boxes with states of first node
        populateCombo(psw.getDCNodeList().get(node1Combo.getSelectedIndex()), state1Combo);
        // The node listeners react only to selection changes, so the states of the node currently
        // shown are loaded directly here.
        populateCombo(psw.getDCNodeList().get(node2Combo.getSelectedIndex()), state2Combo);
        // Setting the first node as selected node
        node1Combo.setSelectedIndex(0);
        node2Combo.setSelectedIndex(0);
            
        // Each constraint combo gets its own vector. The item order gives >= index 0, == index 1
        // and <= index 2, matching the int constants.
        constraint1Combo = new JComboBox(getComparisonItems());
        constraint1Combo.setPreferredSize(new Dimension(10,constraint1Combo.getHeight()));
        constraint1Combo.setBackground(Color.WHITE);
        constraint2Combo = new JComboBox(getComparisonItems());
        // Only the first comparison combo has a listener. The second one's items, enabled state
        // and field text are driven from it.
        constraint1Combo.addItemListener(new ConstraintComboListener(constraint2Combo));
        // Setting greater equal as default
        // First set equal then set Greater Equal so the combo is updated
        constraint1Combo.setSelectedIndex(EQUAL);
        // A JComboBox built from a non-empty vector already selects index 0, so selecting
        // GREATER_EQUAL directly would fire no SELECTED event. Passing through EQUAL first makes
        // the listener run, which leaves <= and "Infinity" as the second constraint.
        constraint1Combo.setSelectedIndex(GREATER_EQUAL);
        constraint2Combo.setPreferredSize(new Dimension(10,constraint2Combo.getHeight()));
        constraint2Combo.setBackground(Color.WHITE);

        // RATIO is the first item, so ratio is the default operator for two events.
        arithmeticCombo = new JComboBox(getArithmeticItems());
        arithmeticCombo.setBackground(Color.WHITE);
        // Getting maximum size for Node Nombo Boxes
        node1Combo.validatePopupWidth();
        node2Combo.validatePopupWidth();
        
        // Setting preferred sizes
        node1Combo.setPreferredSize(new Dimension(NodeComboWidth,node1Combo.getPreferredSize().height));
        // Fixes the node combo width while keeping the height the combo computed for itself.
        node2Combo.setPreferredSize(new Dimension(NodeComboWidth,node2Combo.getPreferredSize().height));
        
        // Laying out large panel
        enableTwoEvents(twoEventsCheckBox.isSelected());
               
        // Column for node 1 combo
        JPanel column1 = new JPanel();
        // First row: node 1, its state and the belief of that state, side by side.
        column1.setLayout(new BoxLayout(column1, BoxLayout.X_AXIS));
        
        // Adding node1 label and node 1 combo
        JPanel node1 = new JPanel();
        node1.setLayout(new BoxLayout(node1, BoxLayout.Y_AXIS));    
        tmp = new JPanel(new BorderLayout());
        tmp.add(node1Label, BorderLayout.WEST);
        node1.add(tmp);
        node1.add(node1Combo);
        column1.add(node1);
        column1.add(Box.createRigidArea(hBox));
         
        // Adding state 1 label and state 1 combo
        JPanel state1 = new JPanel();
        state1.setLayout(new BoxLayout(state1, BoxLayout.Y_AXIS));    
        tmp = new JPanel(new BorderLayout());
        tmp.add(state1Label, BorderLayout.WEST);
        state1.add(tmp);
        state1.add(state1Combo);
        column1.add(state1);
        column1.add(Box.createRigidArea(hBox));
        
        // Adding output 1 label
        JPanel output1 = new JPanel();
        output1.setLayout(new BoxLayout(output1, BoxLayout.Y_AXIS));    
        // A blank label of spaces fills the header line so the belief lines up with the combos
        // beside it.
        JLabel blank = new JLabel("              ");
        output1.add(blank);
        output1.add(output1Label);
        column1.add(output1);      
        mainPanel.add(column1);
        // vBox adds a fixed vertical gap between rows of the box.
        mainPanel.add(Box.createRigidArea(vBox));

        // Adding two events checkbox
        JPanel row = new JPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        tmp = new JPanel(new BorderLayout());
        tmp.add(twoEventsCheckBox, BorderLayout.WEST);
        row.add(tmp);
        row.add(Box.createRigidArea(hBox));  
        // The two-events checkbox gets a row of its own under the first event.
        mainPanel.add(row);
        
        // Titled box for the optional second event: the arithmetic operator on top, then node 2,
        // its state and its belief.
        TitledPanel secondEvent = new TitledPanel(GarverenGUIConstants.get("PSW_Label_Optional"));
        secondEvent.setLayout(new BorderLayout());
        
        row = new JPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        JPanel aux = new JPanel(new BorderLayout());
        JPanel aux2 = new JPanel(new BorderLayout());
        aux2.add(arithmeticCombo, BorderLayout.NORTH);
        aux.add(aux2, BorderLayout.WEST);
        row.add(aux);
        // The wrapper holding the arithmetic combo goes at the top of the titled box, placed on
        // the left through the nested WEST slots.
        secondEvent.add(aux,BorderLayout.NORTH);
        
        row = new JPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        
        // Adding node2 label and node 2 combo
        JPanel node2 = new JPanel();
        node2.setLayout(new BoxLayout(node2, BoxLayout.Y_AXIS));    
        tmp = new JPanel(new BorderLayout());
        tmp.add(node2Label, BorderLayout.WEST);
        node2.add(tmp);
        node2.add(node2Combo);      
        row.add(node2);
        // Adding state 2 label and state 2 combo
        JPanel state2 = new JPanel();
        state2.setLayout(new BoxLayout(state2, BoxLayout.Y_AXIS));    
        tmp = new JPanel(new BorderLayout());
        tmp.add(state2Label, BorderLayout.WEST);
        state2.add(tmp);
        state2.add(state2Combo);
        row.add(state2);
        row.add(Box.createRigidArea(hBox));
          
        // Adding output 2 label
        JPanel output2 = new JPanel();
        output2.setLayout(new BoxLayout(output2, BoxLayout.Y_AXIS));    
        blank = new JLabel("              ");
        output2.add(blank);
        output2.add(output2Label);
        row.add(output2);

        // The node 2 row sits in the south of the titled box, under the operator.
        secondEvent.add(row,BorderLayout.SOUTH);
        
        mainPanel.add(secondEvent);
        mainPanel.add(Box.createRigidArea(vBox));
       
        // Constraints row
        row = new JPanel();
        // Constraints row: the first comparison and bound, the word "and", then the second
        // comparison and bound.
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        // Constraint 1
        JPanel constraint1 = new JPanel(new BorderLayout());
        constraint1.add(constraint1Label,BorderLayout.NORTH);
        // A 1x2 grid gives the comparison combo and the bound field equal widths.
        JPanel aux1 = new JPanel(new GridLayout(1,2));
        aux1.add(constraint1Combo);
        aux1.add(constraint1Field);
        aux = new JPanel(new BorderLayout());
        aux.add(aux1, BorderLayout.WEST);
        constraint1.add(aux, BorderLayout.SOUTH);
        row.add(constraint1);
        // And
        JPanel and = new JPanel(new BorderLayout());
        // An empty label on top pushes "and" down so it lines up with the fields rather than with
        // the headers.
        and.add(new JLabel("  "),BorderLayout.NORTH);
        JPanel andPanel1 = new JPanel(new GridLayout(1,1));
        andPanel1.add(new JLabel(GarverenGUIConstants.get("PSW_Label_And")));
        JPanel andPanel2 = new JPanel(new BorderLayout());
        andPanel2.add(andPanel1, BorderLayout.WEST);
        and.add(andPanel2, BorderLayout.SOUTH);
        row.add(and);
        // Constraint 2
        JPanel constraint2 = new JPanel(new BorderLayout());
        constraint2.add(constraint2Label,BorderLayout.NORTH);

        aux1 = new JPanel(new GridLayout(1,2));
        aux1.add(constraint2Combo);
        aux1.add(constraint2Field);
        aux = new JPanel(new BorderLayout());
        aux.add(aux1, BorderLayout.WEST);
        constraint2.add(aux, BorderLayout.SOUTH);       
        row.add(constraint2);
        // The constraints row is the last row of the vertical box, followed by a spacing gap.
        mainPanel.add(row);
        mainPanel.add(Box.createRigidArea(vBox));
        aux = new JPanel(new BorderLayout());
        // WEST keeps the box at its preferred width instead of stretching across the panel.
        aux.add(mainPanel, BorderLayout.WEST);
        inputPanel.add(aux);
    }

    /**
     * Draws a separator and a blank row above the buttons, with Compute on the left and Edit and
     * Adopt on the right.
     */
    private void createButtonPanel() {
        buttonPanel = new JPanel(new BorderLayout());   
        JPanel aux = new JPanel(new BorderLayout());
        JPanel aux2 = new JPanel(new GridLayout(2,1));
        // Replaces the separator created in createInputPanel. Only this one is added to the
        // screen.
        separator = new JSeparator();
        aux2.add(separator);
        aux2.add(new JLabel(""));
        aux.add(aux2, BorderLayout.NORTH);
        computeButton = new JButton(GarverenGUIConstants.get("PSW_Compute"));
        // Compute runs the same compute path that Enter triggers in the constraint fields.
        computeButton.addActionListener(new ComputeActionListener());
        aux.add(computeButton, BorderLayout.WEST);
        aux2 = new JPanel(new GridLayout(1,2));
        
        editButton = new JButton(GarverenGUIConstants.get("PSW_Edit"));
        // Edit and Adopt act on the active constraint. They stay disabled until SelectionListener
        // sees a selected row.
        editButton.addActionListener(new EditListener());
        adoptButton = new JButton(GarverenGUIConstants.get("PSW_Adopt"));
        adoptButton.addActionListener(new AdoptListener());
        aux2.add(editButton);
        aux2.add(adoptButton);  
        aux.add(aux2, BorderLayout.EAST);
        buttonPanel.add(aux, BorderLayout.NORTH);
    }
   
    /**
     * The scroll pane's view is replaced by updateTable and emptied by clear and by
     * updateTable(null).
     */
    private void createResultPanel() {
        JPanel aux = new JPanel(new BorderLayout());
        resultPanel = new JPanel(new BorderLayout());
        resultPanel.setBorder(BorderFactory.createEtchedBorder());
         // Result Table and title
        viewResultPanel = new JScrollPane();
        // Preferred size 500 by 150 pixels; the white viewport shows behind an empty or short
        // table.
        viewResultPanel.setPreferredSize(new Dimension(500,150));
        viewResultPanel.getViewport().setBackground(Color.white);
        resultLabel = new JLabel("Results");
        JPanel aux2 = new JPanel(new BorderLayout());
        aux2.add(resultLabel);
        aux.add(aux2, BorderLayout.NORTH);
        aux.add(viewResultPanel, BorderLayout.CENTER);
        resultPanel.add(aux, BorderLayout.CENTER); 
    }
   
    /**
     * Enable or disable two events panel
     * 
     */
    private void enableTwoEvents(boolean enable) {
        // Only greys the widgets out. Their selections stay as they are, and compute ignores them
        // while the checkbox is unticked.
        arithmeticCombo.setEnabled(enable);
        node2Combo.setEnabled(enable);
        state2Combo.setEnabled(enable);
        
    }

    /**
     * Enable or disable edit and adopt buttons
     * 
     */
    private void enableButtons(boolean enable) {
        // Edit and Adopt are always toggled together because both need an active row.
        editButton.setEnabled(enable);
        adoptButton.setEnabled(enable);
    }
    
      
    /**
     * Returns the comparison operators
     * 
     */
    private Vector<String> getComparisonItems(){
       // The order fixes the index codes used throughout: >= at GREATER_EQUAL (0), == at EQUAL (1)
       // and <= at LESS_EQUAL (2). Value.toString and toHtmlString index this vector with the same
       // codes.
       Vector<String> comparison = new Vector<String>();
       comparison.add(GREATER_EQUAL_STRING);
       comparison.add(EQUAL_STRING);
       comparison.add(LESS_EQUAL_STRING);
       return comparison;
    }
        
    /**
     * Returns the arithmetic operators
     * 
     */
    private Vector<String> getArithmeticItems(){
       // The items are the RATIO and DIFFERENCE constants themselves, so computeTwoEvents can
       // compare the selected item with DIFFERENCE by reference.
       Vector<String> comparison = new Vector<String>();
       comparison.add(RATIO);
       comparison.add(DIFFERENCE);
       return comparison;
    }

    /* 
     * Return a Vector with all the names of the
     * nodes in nodeList. In the case some name
     * could not be read an empty name is added
     * in its place
     */
    private Vector <String> getNodeNameList (Vector <DiscreteChanceNode> nodeList){
        // Exactly one entry is added per node, even when its title cannot be read. This keeps each
        // name at the same index as its node in the wizard's list.
        Vector <String> nameList = new Vector <String>();
        String name = null;
        for (DiscreteChanceNode n: nodeList){
            try{
                name = GarverenGUIUtils.getNodeTitle(n); 
                nameList.add(name);
            }
            catch (ExceptionGarveren e){
                nameList.add("");
            }
        }
        return nameList;
    }
    
     /**
     * Populates state combo box with states of node 
     */
    private void populateCombo(DiscreteChanceNode node, GarverenComboBox combo){
        // Same refill as NodeComboListener, run directly during construction.
        Vector states = psw.getNodeStatesDescription(node);
        combo.removeAllItems();
        for (Iterator i = states.iterator(); i.hasNext();){
              combo.addItem((String)(i.next()));
        }
        // Moving to index 1 and back to 0 forces a real selection change, so the SELECTED event
        // reaches StateComboListener and the belief label updates. With a single state there is no
        // index 1, so only index 0 is selected.
        if (states.size()>1) combo.setSelectedIndex(1);
        combo.setSelectedIndex(0);
        combo.validatePopupWidth();
         // The height comes from node1Combo even when filling the second state combo, so both rows
         // get the same height.
         combo.setPreferredSize(new Dimension(StateComboWidth,node1Combo.getPreferredSize().height));
    }   
        
    /**
     * Reads the first constraint; resets the field to 0.0 if it cannot be parsed
     */
    private double getFirstConstraint() {
        double d = 0.0;
        String s = constraint1Field.getText();
        try {
            // Double.parseDouble also accepts "Infinity" and "-Infinity". Text such as "-" on its
            // own or an empty field throws, and the method then returns 0.0.
            d = Double.parseDouble(s);
        } catch (Exception e) {
            constraint1Field.setText("0.0");
        }
        return d;
    }

    /**
     * Same as getFirstConstraint for the second field. A bad upper bound becomes 0.0, so for
     * example ">= 0.0" with "<= 0.0" results.
     */
    private double getSecondConstraint() {
        double d = 0.0;
        String s = constraint2Field.getText();
        try {
            d = Double.parseDouble(s);
        } catch (Exception e) {
            constraint2Field.setText("0.0");
        }
        return d;
    }

    

    /**
     * This listener checks the key typed in each of the constraint text fields
     * It only accepts digits, backspace, delete, enter, and . and - where appropriate
     */
    class ConstraintKeyListener extends KeyAdapter {
        /* The key typed event. This listener take all the key typed and checks the result 
        is a number */
        public void keyTyped(KeyEvent e) {
            JTextField field = (JTextField) e.getSource();
            char keyChar = e.getKeyChar();
   
            // keyChar is the typed character. VK_BACK_SPACE and VK_DELETE equal the backspace and
            // delete characters, so editing keys pass through the filter.
            if (!Character.isDigit(keyChar) && keyChar != KeyEvent.VK_BACK_SPACE && keyChar != KeyEvent.VK_DELETE 
                && keyChar != '.' && keyChar != '-' && keyChar != '\n') {
                    getToolkit().beep();
                    // Consuming the event stops the character from being inserted into the field.
                    e.consume();
                } 
                else {
                    // Check if decimal point has been typed twice
                    if (keyChar == '.' && field.getText().contains(".")){
                       // The whole text is checked, not just the unselected part. So while "0.0"
                       // is fully selected after the field gains focus, a typed '.' is dropped but
                       // a digit replaces the text.
                       e.consume();
                    }
                    // Check if negative sign has been typed twice
                    if (keyChar == '-' && field.getText().contains("-")){
                       // '-' is accepted once anywhere in the text; a misplaced sign later fails
                       // to parse and the getter falls back to 0.0.
                       e.consume();
                    }
                    // Compute when enter is pressed
                    if(keyChar == '\n') {
                       // Requesting focus for the button takes focus from the field, whose focus
                       // listener then clears the selection. Consuming the key keeps the newline
                       // out of the field.
                       computeButton.requestFocus();
                       compute();
                       e.consume();
                    }
               }
        }      
    }
    
    /**
     * Refills the state combo box when a node is selected
     */
    private class NodeComboListener implements ItemListener
    {
        /**
         * List read from the wizard when the listener is built. The selected index of the node
         * combo is looked up in it.
         */
        Vector <DiscreteChanceNode> list;
        GarverenComboBox stateCombo;
        ParameterSensitivityWizard wiz;
       
        /**
         * @param wiz The wizard providing the node list
         * @param combo The state combo box to fill
         */
        public NodeComboListener(ParameterSensitivityWizard wiz, GarverenComboBox combo)
        {
            this.wiz = wiz;
            this.list = wiz.getDCNodeList();
            this.stateCombo = combo;
        }
       
        public void itemStateChanged(ItemEvent e){
            Object evt = e.getSource();
            GarverenComboBox cb = null;
            if (evt instanceof GarverenComboBox)
                cb = (GarverenComboBox) evt;
            // Item events come as a DESELECTED and SELECTED pair. Acting only on SELECTED refills
            // the state combo once per node change.
            if (cb != null && e.getStateChange()==ItemEvent.SELECTED) {
                // Getting DCNode from the list
                DiscreteChanceNode n = list.get(cb.getSelectedIndex());
                // The descriptions come back in state order, so combo index i stands for state i
                // of the node.
                Vector states = wiz.getNodeStatesDescription(n);
                stateCombo.removeAllItems();
                for (Iterator i = states.iterator(); i.hasNext();){
                    stateCombo.addItem((String)(i.next()));
                }
                // Setting state 1 as default
                if (states.size()>1) stateCombo.setSelectedIndex(1);
                // The detour through index 1 makes the state combo fire a SELECTED event, which
                // refreshes the paired belief label for the new node.
                stateCombo.setSelectedIndex(0);
                // Setting the width
                stateCombo.validatePopupWidth();
                // The height is taken from node1Combo for both state combos, keeping the rows
                // equal.
                stateCombo.setPreferredSize(new Dimension(StateComboWidth,node1Combo.getPreferredSize().height));
            } 
        }   
    }    

    /*
     * Listener when state combo changes
     */
    private class StateComboListener implements ItemListener
    {
        Vector <DiscreteChanceNode> list;
        GarverenComboBox nodeCombo;
        ParameterSensitivityWizard wiz;
        /**
         * Label that receives the formatted belief of the selected state.
         */
        JLabel label;
       
        /**
         * @param wiz The wizard providing the node list
         * @param combo The node combo box of the state
         * @param label The label showing the belief of the selected state
         */
        public StateComboListener(ParameterSensitivityWizard wiz, GarverenComboBox combo, JLabel label)
        {
            this.wiz = wiz;
            this.list = wiz.getDCNodeList();
            this.nodeCombo = combo;
            this.label = label;
        }
       
        /**
         * Shows the belief of the chosen state of the node selected in the paired node combo. On a
         * Garveren error the label keeps its text.
         */
        public void itemStateChanged(ItemEvent e){
            try{
            Object evt = e.getSource();
            GarverenComboBox cb = null;
            if (evt instanceof GarverenComboBox)
                cb = (GarverenComboBox) evt;
            // removeAllItems during a refill also fires item events. Only SELECTED events update
            // the label.
            if (cb != null && e.getStateChange()==ItemEvent.SELECTED) {
                // Getting DCNode from the list
                DiscreteChanceNode n = list.get(nodeCombo.getSelectedIndex());
                // The state combo index is passed directly as the state index. For example,
                // selecting the third entry shows getBelief(2) of the node chosen in the paired
                // combo.
                label.setText("<html><B>" + GarverenGUIUtils.printDouble(n.getBelief(cb.getSelectedIndex()),precision) + "</B></html>");
            }
            } catch (ExceptionGarveren ex){};
        }   
    }    


    /**
     * The focus listener on the text fields
     * 
     */
    class ConstraintFocusListener implements FocusListener {
           
       /* The focus gained event. */
       public void focusGained(FocusEvent ev) {
             /* Select the current value. */
             Object evt = ev.getSource();
             if (evt instanceof JTextField){
                JTextField field= (JTextField)evt;
                // Selecting all on focus lets the first typed digit replace the whole value.
                field.selectAll();
            }      
        }
      
        /* The focus lost event. */
        public void focusLost(FocusEvent ev) {
           Object evt = ev.getSource();
             if (evt instanceof JTextField){
                JTextField field= (JTextField)evt;     
                // select(0,0) collapses the selection, so the field no longer shows highlighted
                // text after focus leaves.
                field.select(0,0);        
        }}
    }
    
    
    /**
     * Updates the output labels with the current beliefs
     * 
     */
    protected void propagationUpdate() {
      // Both beliefs are read before either label is set, so a Garveren error from either read
      // leaves both labels unchanged.
      try{ 
        double out1 = getSelectedNode1().getBelief(getSelectedState1());
        double out2 = getSelectedNode2().getBelief(getSelectedState2());
        output1Label.setText("<html><B>" + GarverenGUIUtils.printDouble(out1,precision) + "</B></html>");
        output2Label.setText("<html><B>" + GarverenGUIUtils.printDouble(out2,precision) + "</B></html>");
      } catch (ExceptionGarveren ex){};
    }
    
    
  /**
     * Updates the second constraint when the first comparison changes
     * 
     */
    class ConstraintComboListener implements ItemListener {

        JComboBox combo1;
        JComboBox combo2;

        /* The box constructor  */
        public ConstraintComboListener(JComboBox box) {
            // combo2 is the second comparison combo. combo1 is filled from each event's source.
            combo2 = box;
            combo1 = null;            
        }
        
        public void itemStateChanged(ItemEvent e){
            Object evt = e.getSource();
            if (evt instanceof JComboBox){
                combo1 = (JComboBox) evt;
            }               
            // Acts only on SELECTED, so each change of the first comparison rebuilds the second
            // combo once.
            if (combo1 != null && combo2 != null && e.getStateChange()==ItemEvent.SELECTED) {
                int index = combo1.getSelectedIndex();
                switch(index){
                    case GREATER_EQUAL:
                        // The second combo is reduced to the single operator that closes the range
                        // from the other side: >= pairs only with <=.
                        combo2.removeAllItems();
                        combo2.addItem(LESS_EQUAL_STRING);
                        // "Infinity" leaves the upper end open until the user types a value.
                        enableSecondConstraint(true, "Infinity");
                        break;
                    case EQUAL:
                        // For == the second combo keeps its earlier items but is disabled, and its
                        // field is reset to 0.0.
                        enableSecondConstraint(false, "0.0");
                        break;
                    case LESS_EQUAL:
                        combo2.removeAllItems();
                        combo2.addItem(GREATER_EQUAL_STRING);
                        // "-Infinity" leaves the lower end open for a range such as <= x and >=
                        // -Infinity.
                        enableSecondConstraint(true, "-Infinity");
                        break;
                    default:
                        break;
                }
            }
        }
    }

     /**
     * Listener for the edit button
     */
     class EditListener implements ActionListener {

        public EditListener() {}        
        
        public void actionPerformed(ActionEvent e){
            // The active constraint is null until a row has been selected; editTable then does
            // nothing.
            Constraint c = constraints.getActiveConstraint();
            editTable(c);
        }
    }
       
    
     /**
     * Listener for the adopt button
     */
     class AdoptListener implements ActionListener {

        public AdoptListener() {}        
        
        public void actionPerformed(ActionEvent e){
            // Same lookup as Edit; adoptChanges does nothing when no row is active.
            Constraint c = constraints.getActiveConstraint();
            adoptChanges(c);
        }
    }
       
     /**
     * Listener for the compute button
     */
   class ComputeActionListener implements ActionListener {

        public ComputeActionListener() {}        
        
        public void actionPerformed(ActionEvent e){
            compute();
        }
    }

    /**
     * Shows the node's table in a modal dialog for hand editing, keeps or undoes the edit, and
     * then recomputes the suggestions from the new beliefs.
     */
    private void editTable(Constraint c){
        if (c != null){   
        	try{
                // The network panel's node is found by the API node's name, then brought up to
                // date from the domain so the dialog shows current values.
                Node n = psw.networkFrame.getNetworkPanel().getNode(c.getNode().getName());
                psw.syncDomainToClass(n);
                String nodeTitle = GarverenGUIUtils.getNodeTitle(n.getAPINode());
                // Copying contents of node table to be used in case cancel is selected
                double table[] = c.getNode().getTable().getData();
                // The dialog is modal, so execution continues here only after OK or Cancel.
                int option = JOptionPane.showConfirmDialog(psw, 
                getNodeTable(n),
            	nodeTitle,
            	JOptionPane.OK_CANCEL_OPTION,
            	JOptionPane.PLAIN_MESSAGE);
            	// On OK the edited panel table is written back into the domain and the network is
            	// marked as changed.
            	if (option == JOptionPane.OK_OPTION){
                    psw.networkFrame.getNetworkPanel().containsUnsavedChanges(true);
                    psw.syncClassToDomain(n);
                } else{
                    // On Cancel the array read before the dialog is written back, and the panel
                    // node is synced again to match it.
                    c.getNode().getTable().setData(table);
                    psw.syncDomainToClass(n);
                }
                // Propagation must come first: clear reads beliefs through propagationUpdate, and
                // compute needs the new beliefs for its test and its sensitivity data.
                psw.propagate();
                clear();
	                compute();
	        }catch(Exception ex){
                // Any exception, Garveren or not, is reported in an error dialog. Propagation and
                // recomputation are then skipped.
                new GarverenGUIError(ex.getMessage());
            }
        }
    }
    
    /**
     * Writes the suggested value into the chosen entry and rescales the other entries of its
     * block. Each other entry is multiplied by (1 - newValue) / oldSum, where oldSum is the block
     * sum without the chosen entry, so the block sums to one afterwards. Example: 0.2, 0.3, 0.5
     * with the first set to 0.4 gives oldSum 0.8, and the others become 0.6 * 0.3 / 0.8 = 0.225
     * and 0.6 * 0.5 / 0.8 = 0.375, for a total of 1.0. When oldSum is zero, the other entries
     * share 1 - newValue equally.
     */
    private void adoptChanges(Constraint c){
        if (c != null){
            try{
                // The cast is needed for getNumberOfStates; the entry index c.getIndex() is a
                // position in the node's flat table.
                DiscreteChanceNode x = (DiscreteChanceNode) c.getNode();
                Node n = psw.networkFrame.getNetworkPanel().getNode(c.getNode().getName());
                // The panel node is brought in line with the domain before the table is changed.
                psw.syncDomainToClass(n);
                Table table = x.getTable();
                int nstates = x.getNumberOfStates();
                int index = c.getIndex();
                // Positions of all entries in the same block as the chosen one, that is, the same
                // parent configuration as getColumnIndexes lays it out.
                int dataIndex[] = getColumnIndexes(nstates, index);
                double newSum = 0.0;
                // Sums the whole block including the chosen entry. The adopted value is subtracted
                // next to get the sum of the other entries.
                for (int i=0; i < nstates; i++)
                    newSum += table.getDataItem(dataIndex[i]);
                // Computing value
                Value suggested = c.getSuggestedValue();
                double adopted = table.getDataItem(index);
                double oldSum = newSum - adopted;
                // Picks whichever suggested bound lies closer to the current entry value. For
                // example, bounds 0.2 and 0.7 with current 0.6 give 0.7.
                double newValue =  suggested.getSuggestedValue(adopted);
                double oneMinusNewValue = 1.0 - newValue;
                for (int i=0; i < nstates; i++){
                    int ind = dataIndex[i];               
                    if (ind == index){
                        // Writing through x.getTable() changes the same node table that the sums
                        // were read from.
                        x.getTable().setDataItem(index,newValue); 
                    } else {
                        double subpart = table.getDataItem(ind);
                        x.getTable().setDataItem(ind, oldSum > 0 ? oneMinusNewValue * subpart / oldSum : oneMinusNewValue / (nstates - 1)); 
                    }
                }
                // A second sync carries the new domain values into the panel node.
                psw.syncDomainToClass(n);
                psw.networkFrame.getNetworkPanel().containsUnsavedChanges(true);            
                // Same order as in editTable: propagate, then clear, then compute.
                psw.propagate();
                clear();
                compute();
            }catch(Exception ex){
                new GarverenGUIError(ex.getMessage());
            }
        }
    }

    /**
     * Treats the flat table as consecutive blocks of nstates entries. For example, index 7 with 3
     * states gives 7 / 3 = 2 (integer division already drops the fraction), so the block is 6, 7,
     * 8.
     */
    private int[] getColumnIndexes(int nstates, int index){
        int [] indexes = new int[nstates];
        int  firstIndex = (int) Math.floor(index / nstates);  // column index
        for(int i = 0; i < nstates; i++){
            indexes[i] = firstIndex*nstates + i;
        }
        return indexes;
    }
    
    
    /**
     * Only the probability data are editable; expression, experience and fading tables are
     * read-only. On a Garveren error an empty panel is returned.
     */
    private Component getNodeTable(Node n){
    	// The panel returned here becomes the message body of the modal dialog in editTable.
    	NodeTable panel=null;
    	JPanel aux = new JPanel(new GridLayout(1,1));
        // Generating Table
    	try{
            panel = new NodeTable(n);
            // Only when expressions are shown is the data table generated again and made editable,
            // while the expression table is locked.
            if (panel.showExpressions()){
        		panel.generateTable();
        		panel.enableDataTable(true);
        		((DiscreteNodeTableModel)panel.getTable().getModel()).setEditable(true);
                panel.getExpressionTable().setEditable(false);
            }
            if (panel.showExperience()){
            	    panel.getExperienceTable().setEnabled(false);
            }
            if (panel.showFading()){
                    panel.getFadingTable().setEnabled(false);
            }
    		// Row and column selection together allow cells to be selected in the editor.
    		panel.getTable().setColumnSelectionAllowed(true);
    		panel.getTable().setRowSelectionAllowed(true);
	        // Generating graphic component
	        GenericTable tab = (GenericTable) panel.getTable();
	        // The graphic view is built over the same table object, and TableWrapper places it
	        // next to the NodeTable.
	        ModeGraphicTable graph = new ModeGraphicTable(n, 0, tab);
	        TableWrapper root = new TableWrapper(panel, panel, graph);
	        root.wrapInScrollPane();
	        root.setPreferredSize(new Dimension(500,200));
	        // The divider sits 150 pixels from the start inside the 500 by 200 preferred area.
	        root.contents.setDividerLocation(150);
	        JPanel aux2 = new JPanel(new GridLayout(1,1));
	        aux2.add(root);
	        JPanel aux3 = new JPanel(new GridLayout(1,1));
	        aux3.add(aux2);
	        // root is added to aux, the panel that is returned.
	        aux.add(root);
	        aux.validate();
    	} catch (ExceptionGarveren ex){}
        // After a Garveren error aux is returned empty, so the dialog shows nothing to edit.
        return aux;
	}

    private void enableSecondConstraint(boolean enable, String id){
        constraint2Combo.setEnabled(enable);
        constraint2Field.setEnabled(enable);
        // The text is written even when the field is disabled. For == the field holds 0.0, and the
        // EQUAL branches in compute use only the first bound.
        constraint2Field.setText(id);
    }

    /**
     * Builds a fresh table for a non-null result and empties the view for null. In both cases Edit
     * and Adopt end up disabled because nothing is selected.
     */
    private void updateTable(Constraints constraints){
        if (constraints != null){
            // The model keeps the vector of rows and their count as they are when the table is
            // built.
            ConstraintsModel model = new ConstraintsModel(constraints);
            // The sorter sits between the model and the JTable, so view rows may differ from model
            // rows once sorted.
            ConstraintResultsTableSorter sorter = new ConstraintResultsTableSorter(model);
            // Cells are display only; changes go through Edit and Adopt.
            JTable table = new JTable(sorter){ 
                public boolean isCellEditable(int row, int column) {
                    return false; 
                }
            };
            ListSelectionModel rowSM = table.getSelectionModel();
            // The listener receives the sorter so it can turn a view row back into the model row.
            rowSM.addListSelectionListener(new SelectionListener(sorter));
            // With single selection, the highest selected index is the one selected row.
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 
            table.getColumnModel();
            JTableHeader tableHeader = table.getTableHeader();
            tableHeader.setDefaultRenderer(psw.new RaisedHeader());
            // The sorter gets the header after the raised renderer has been installed on it.
            sorter.setTableHeader(tableHeader);

            // One renderer handles every column because the model reports Object.class for all of
            // them. The maximum log-odds change scales the log-odds colours.
            table.setDefaultRenderer(Object.class, new ColorTableCellRenderer(table, constraints.getMaxLogOdds()));
            psw.addTableToScrollPane(table, viewResultPanel);
        } else
          viewResultPanel.setViewportView(null); 
        
        enableButtons(false);
    }
    
    /**
     * Computation of probabilities 
     */
    protected void compute() {  

        // Rejects a range whose lower bound is above its upper bound before any sensitivity work
        // is done.
        if (!inputVerified()){
            new GarverenGUIError(GarverenGUIConstants.get("PSW_Impossible_Constraint"));
            return;
        }
              
        // Initialize variables and numeric values
        NodeList nodeList = new NodeList();
        // Reset before computing, so a failed or empty computation never leaves an earlier result
        // active.
        constraints = null;
        
          // Computing one event suggestions
        if (!twoEventsCheckBox.isSelected()){
             // Adding the selected node to compute sensitivity values
            nodeList.add(getSelectedNode1());
            int[] stateList = new int[1];
            // One state index per node in nodeList, in the same order.
            stateList[0] = getSelectedState1();
            // When the wizard reports failure, the method returns before the result table is
            // touched.
            if(!psw.computeSensitivityData(nodeList, stateList))
                return;
            constraints = computeOneEvent();
                
        }else {  // Computing two events suggestions
            nodeList.add(getSelectedNode1());
            nodeList.add(getSelectedNode2());
            int[] stateList = new int[2];
            stateList[0] = getSelectedState1();
            stateList[1] = getSelectedState2();
            if(!psw.computeSensitivityData(nodeList, stateList))
                return;
            constraints = computeTwoEvents();         
        }
                        
        // Update table
        if (constraints != null){
            // An empty list means the beliefs already met the bounds; a message has already been
            // shown, and the table is emptied.
            if (!constraints.isEmpty())
                updateTable(constraints);
            else 
                updateTable(null);
        } else {
            // null means no entry produced a suggestion or an error occurred. The table is emptied
            // and the range is reported as unsatisfiable.
            updateTable(constraints);
            new GarverenGUIError(GarverenGUIConstants.get("PSW_Unsatisfiable_Constraint"));
        }
    }
    
   
    /**
     * Same pairing as ConstraintComboListener but returned as a code. For EQUAL, -1 matches no
     * case in areConstraintsSatisfied, so the second bound is not tested.
     */
    private int getConstraint2(int index){
        switch(index){
            case GREATER_EQUAL:
                return LESS_EQUAL;
            case EQUAL:
                return -1;
            case LESS_EQUAL:
                return GREATER_EQUAL;
            default:
                return -1;
        }
    }
         
    /**
     * Computation of one event suggestions
     * @return suggestions
     */
    protected Constraints computeOneEvent() {
        // For each entry of each node's table, finds the entry values at which the selected belief
        // reaches each bound. Entries whose current value lies outside that range are kept.
        // Returns an empty list when the belief already meets the bounds, and null when no entry
        // yields a suggestion or a Garveren error occurs outside the loop.
        try{
            Vector data = new Vector();
            double currentValue;
            double beta;
            double value1;
            double value2;
            double constraint1;
            double constraint2;
            DiscreteChanceNode x;
            Table t;
            
            // Initializing components
            constraint1 = getFirstConstraint();
            constraint2 = getSecondConstraint();
            x = getSelectedNode1();
            // Current belief of the chosen state, tested against the user's range before any table
            // entry is examined.
            currentValue = x.getBelief(getSelectedState1());
            
            // Satisfied Contraints
            int comparison1 = constraint1Combo.getSelectedIndex(); 
            int comparison2 = getConstraint2(comparison1);
            // With the defaults ">= 0.0" and "<= Infinity" every belief passes this test, so at
            // least one bound must be changed before suggestions appear.
            Value alpha = new Value(comparison1, constraint1, comparison2, constraint2, CONSTRAINT);
            if (alpha.areConstraintsSatisfied(currentValue)){
                JOptionPane.showMessageDialog(psw,
                GarverenGUIConstants.get("PSW_Satisfied_Constraint"), GarverenGUIConstants.get("PSW_Tab_Constraints"), JOptionPane.PLAIN_MESSAGE);
                return (new Constraints(data));
            }
            
            // read list of chance nodes          
            for (DiscreteChanceNode n : psw.getDCNodeList()){
                t = n.getTable();
                // The count is the number of table entries across all parent configurations, not
                // the number of states, so every entry is examined.
                int nstates = (int) t.getSize();
                // Do for each entry in the cpt of the node
                for (int j = 0; j < nstates; j++){
                    // A Garveren error on one entry skips just that entry; the loop goes on with
                    // the next one.
                    try{
                        // Computing beta
                        beta = t.getDataItem(j);
                        // Computing the sensitivity constants
                        double constants [] = n.getSensitivityConstants(j, 0);
                        // Computing suggestion for one event
                        value1 = computeSingleEventAdjustedValue(constraint1, constants);
                        // Each bound is solved separately. -1 means that bound cannot be reached
                        // by any value strictly between 0 and 1.
                        value2 = computeSingleEventAdjustedValue(constraint2, constants);
                        // Only the sign of this value is used, to decide whether the operators are
                        // kept or swapped.
                        double sensitivityValue = psw.computeSensitivityValue(constants, beta);     
                        if (value1 != -1 || value2 != -1){
                            Value suggestions = null;
                            // A positive sensitivity keeps the operators as entered. For example,
                            // >= 0.3 on the belief becomes >= value1 on the entry.
                            if (sensitivityValue >  0){
                                // Computing suggestions for one event
                                switch(comparison1){
                                    case GREATER_EQUAL: 
                                        suggestions = new Value(GREATER_EQUAL, value1, LESS_EQUAL, value2, SUGGESTED);
                                        break;
                                    case EQUAL:
                                        // == needs the first bound; an unreachable first bound
                                        // produces no suggestion.
                                        if (value1 != -1)
                                            suggestions = new Value(EQUAL, value1, SUGGESTED);
                                        break;
                                    case LESS_EQUAL:
                                        suggestions = new Value(LESS_EQUAL, value1, GREATER_EQUAL, value2, SUGGESTED);
                                        break;
                                    default:
                                        break;
                                }
                            } else if (sensitivityValue < 0){
                                // Computing suggestions for one event
                                switch(comparison1){
                                    // A negative sensitivity swaps the operators: >= on the belief
                                    // becomes <= value1 on the entry, and the upper bound turns
                                    // into >= value2.
                                    case GREATER_EQUAL:
                                        suggestions = new Value(LESS_EQUAL, value1, GREATER_EQUAL, value2, SUGGESTED);
                                        break;
                                    case EQUAL:
                                        if (value1 != -1){
                                            // Same fields as the three-argument constructor: no
                                            // second operator and no second bound.
                                            suggestions = new Value(EQUAL, value1, -1, -1, SUGGESTED);
                                        }
                                        break;
                                    case LESS_EQUAL:
                                        suggestions = new Value(GREATER_EQUAL, value1, LESS_EQUAL, value2, SUGGESTED);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // A sensitivity of exactly zero means the entry cannot move the
                                // belief, so no suggestion is made.
                                suggestions = null;
                            }
                            // The entry is kept only if its current value lies outside the
                            // suggested range. The test may also pull a bound within 1e-6 of beta
                            // onto beta itself.
                            if (suggestions != null && !suggestions.areConstraintsSatisfied(beta)){
                                    Value logOdds = computeLogOddsChange(beta, suggestions.getValue1(), suggestions.getValue2());
                                    Value absolute = computeAbsoluteChange(beta, suggestions.getValue1(), suggestions.getValue2());
                                    // The current value is stored so that the no-argument
                                    // getSuggestedValue can pick the bound nearer to it for
                                    // display and sorting.
                                    suggestions.setCurrentValue(beta);
                                    // A new Constraint computes its parameter description from the
                                    // table and entry index.
                                    data.add(new Constraint(beta, suggestions, absolute, logOdds, t, j, n));
                            } 
                        } 
                    }catch(ExceptionGarveren ex){};
                }
            }
            // An empty result is turned into null here, which compute reports as unsatisfiable.
            if (data.size() > 0)
                return (new Constraints(data));
            return null;
        } catch (ExceptionGarveren ex){
            return null;
        }
    }
    
    /**
     * Computation of two event suggestions
     * @return suggestions
     */
    protected Constraints computeTwoEvents() {
        try{
            Vector data = new Vector();
            double beta;
            double value1;
            double value2;
            double constraint1;
            double constraint2;
            Table t;
            
            // Initializing components
            constraint1 = getFirstConstraint();
            constraint2 = getSecondConstraint();

            double beta1 = getSelectedNode1().getBelief(getSelectedState1()) ;
            // The belief of the second event. In ratio mode a zero here makes the quotient
            // infinite or NaN instead of throwing.
            double beta2 = getSelectedNode2().getBelief(getSelectedState2()) ;
            // Satisfied Contraints
            int comparison1 = constraint1Combo.getSelectedIndex(); 
            int comparison2 = getConstraint2(comparison1);
            Value alpha = new Value(comparison1, constraint1, comparison2, constraint2, CONSTRAINT);
            // Difference or ratio of the two event beliefs
            double eventsValue;
            
            // This reference comparison holds because the combo items are the very strings RATIO
            // and DIFFERENCE.
            if (arithmeticCombo.getSelectedItem() == DIFFERENCE)
                eventsValue = beta1 - beta2;
            else
                eventsValue = beta1 / beta2;
            // For example, with beliefs 0.6 and 0.3, difference mode tests 0.3 and ratio mode
            // tests 2.0 against the user's range.
            if (alpha.areConstraintsSatisfied(eventsValue)){
                JOptionPane.showMessageDialog(psw,
                GarverenGUIConstants.get("PSW_Satisfied_Constraint"), GarverenGUIConstants.get("PSW_Tab_Constraints"), JOptionPane.PLAIN_MESSAGE);
                return (new Constraints(data));
            }
            // read list of chance nodes          
            for (DiscreteChanceNode n : psw.getDCNodeList()){
                t = n.getTable();
                int nstates = (int) t.getSize();
                // Do for each entry in the cpt of the node
                for (int j = 0; j < nstates; j++){
                    try{
                        // Computing beta
                        beta = t.getDataItem(j);
                        // Computing the sensitivity constants
                        double constants1 [] = n.getSensitivityConstants(j, 0);
                        // Constants are fetched with second argument 0 and 1; the difference and
                        // ratio formulas treat them as the first and second event.
                        double constants2 [] = n.getSensitivityConstants(j, 1);
                        value1 = -1;
                        value2 = -1;
                        // Computing suggestion for two events
                        psw.computeSensitivityValue(constants1, beta); 
                        // These two results are discarded; only the sign of the joint value below
                        // steers the operators.
                        psw.computeSensitivityValue(constants2, beta); 
                        // The joint sensitivity is the first event's value minus the second's, and
                        // it is used for both difference and ratio.
                        double  sensitivityValue = computeJointSensitivityValue(constants1, constants2, beta);       
                        if (arithmeticCombo.getSelectedItem() == DIFFERENCE){
                            // Both bounds are solved with the same pair of constant sets. -1 marks
                            // a bound that cannot be reached strictly between 0 and 1.
                            value1 = computeTwoEventDifferenceValue(constraint1, constants1, constants2);
                            value2 = computeTwoEventDifferenceValue(constraint2, constants1, constants2);
                        } else {
                            value1 = computeTwoEventRatioValue(constraint1, constants1, constants2);
                            value2 = computeTwoEventRatioValue(constraint2, constants1, constants2);
                        }
                        // As in the one-event case, the operator pairs below are chosen by the
                        // sign of the joint sensitivity.
                        if (value1 != -1 || value2 != -1){
                            Value suggestions = null;
                            if (sensitivityValue >  0){
                                // Computing suggestions for two events
                                switch(comparison1){
                                    case GREATER_EQUAL: 
                                        suggestions = new Value(GREATER_EQUAL, value1, LESS_EQUAL, value2, SUGGESTED);
                                        break;
                                    case EQUAL:
                                        if (value1 != -1)
                                            suggestions = new Value(EQUAL, value1, SUGGESTED);
                                        break;
                                    case LESS_EQUAL:
                                        suggestions = new Value(LESS_EQUAL, value1, GREATER_EQUAL, value2, SUGGESTED);
                                        break;
                                    default:
                                        break;
                                }
                            } else if (sensitivityValue < 0){
                                switch(comparison1){
                                    case GREATER_EQUAL:
                                        suggestions = new Value(LESS_EQUAL, value1, GREATER_EQUAL, value2, SUGGESTED);
                                        break;
                                    case EQUAL:
                                        if (value1 != -1){
                                            suggestions = new Value(EQUAL, value1, -1, -1, SUGGESTED);
                                        }
                                        break;
                                    case LESS_EQUAL:
                                        suggestions = new Value(GREATER_EQUAL, value1, LESS_EQUAL, value2, SUGGESTED);
                                        break;
                                    default:
                                        break;
                                }
                            } else suggestions = null;
                            if (suggestions != null){
                                // The first call may pull bounds within 1e-6 of beta onto beta.
                                // The second call gives the answer on those adjusted bounds.
                                suggestions.areConstraintsSatisfied(beta);
                                if (!suggestions.areConstraintsSatisfied(beta)){
                                    // Insert the created objects into the proper array
                                    Value logOdds = computeLogOddsChange(beta, suggestions.getValue1(), suggestions.getValue2());
                                    Value absolute = computeAbsoluteChange(beta, suggestions.getValue1(), suggestions.getValue2());
                                    suggestions.setCurrentValue(beta);
                                    // Rows are added in node order and entry order, which is the
                                    // model order before any sorting.
                                    data.add(new Constraint(beta, suggestions, absolute, logOdds, t, j, n));
                                }
                            }
                        } 
                    }catch(ExceptionGarveren ex){};
                }
            }
            // No qualifying entry yields null, reported by compute as unsatisfiable.
            if (data.size() > 0)
                return (new Constraints(data));
            return null;
        } catch (ExceptionGarveren ex){
            return null;
        }
    }
    
    private double computeJointSensitivityValue(double constants1[], double constants2[], double beta){
        // Difference of the two sensitivity values at the same entry value beta.
        return psw.computeSensitivityValue(constants1, beta) - psw.computeSensitivityValue(constants2, beta);
    }    
    
    /**
     * Orders two change sizes as a range. For example, a = 0.35 and b = 0.15 give <= 0.35 and >=
     * 0.15. Equal sizes match neither branch and give null, which the table shows as an empty
     * cell.
     */
    private Value getValueObject(double value1, double value2, int type){
        Value object = null;
        if (value1 != -1 && value2 != -1){
            if (value1 > value2)
                object = new Value(LESS_EQUAL, value1, GREATER_EQUAL, value2, type);
            if (value1 < value2)
                object = new Value(GREATER_EQUAL, value1, LESS_EQUAL, value2, type);
        } else {
            // When one side is -1 both operators are set to >=. toString and toHtmlString skip the
            // -1 side, so only the present number shows.
            object = new Value(GREATER_EQUAL, value1, GREATER_EQUAL, value2, type);
        }
        return object;
    }

    /**
     * Distance of each bound from the current entry value. For example, beta 0.4 with bounds 0.25
     * and 0.7 gives 0.15 and 0.3.
     */
    private Value computeAbsoluteChange(double betaZero, double value1, double value2){
        double a = -1;
        double b = -1;
        if (value1 != -1)
            a = Math.abs(betaZero - value1);
        if (value2 != -1)
            b = Math.abs(betaZero - value2);
        return getValueObject(a,b,ABSOLUTE);
    }

    /**
     * Change on the log-odds scale, |ln(v/(1-v)) - ln(b/(1-b))|. For example, beta 0.5 and bound
     * 0.75 give |ln 3 - 0|, about 1.0986. A beta of exactly 0 or 1 makes the result infinite.
     */
    private Value computeLogOddsChange(double betaZero, double value1, double value2){
        double a = -1;
        double b = -1;
        if (value1 != -1)
            a = Math.abs(Math.log(value1 / (1.0 - value1)) - Math.log(betaZero / (1.0 - betaZero)));
        if (value2 != -1)
            b = Math.abs(Math.log(value2 / (1.0 - value2)) - Math.log(betaZero / (1.0 - betaZero)));
        return getValueObject(a,b, LOGODDS);
    }

    
    /**
     * Clear information 
     */    
    protected void clear() {
        // Clear table
        enableButtons(false);
        // Emptying the view drops the old table and its selection; constraints is cleared so Edit
        // and Adopt have nothing active.
        viewResultPanel.setViewportView(null); 
        constraints = null;
        // Refreshes both belief labels so they show the beliefs after the latest propagation.
        propagationUpdate();
    }   

   /**
     * Computes the adjusted value for a single event suggestion. If the value is not in the interval (0,1) then it returns -1
     * 
     * @param constraint is either the first or second constraint
     * @param constants sensitivity constants
     * @return new double 
     *
     */ 
    protected double computeSingleEventAdjustedValue(double constraint, double [] constants){
        try{
            // Solves constraint = (k0·x + k1)/(k2·x + k3) for x, with k being constants[0..3]. For
            // example, constants {1,0,0,1} and constraint 0.3 give (0.3 - 0)/(1 - 0) = 0.3. The
            // bound "Infinity" gives an infinite result, which is out of range.
            double value = (constraint * constants[3] - constants[1]) / (constants[0] - constants[2] * constraint);
            if (value < 1 && value > 0){
                    return value;
            } else {
                // Valid results lie strictly between 0 and 1, so -1 works as the "unreachable"
                // marker. NaN from 0/0 also fails the range test and ends here.
                return -1;
            }
        } catch (Exception e){return -1;}
    }   

  /**
    * Computes the adjusted value for two event difference suggestion. If the value is not in the interval (0,1) then it returns -1
    * 
    * @param constraint is either the first or second constraint
    * @param constants1 sensitivity constants of the first event
    * @param constants2 sensitivity constants of the second event
    * @return new double 
    *
    */ 
    protected double computeTwoEventDifferenceValue(double constraint, double [] constants1, double [] constants2){
        try{
            // The difference formula needs both events to share the same denominator constants,
            // which gammaDeltaConfirmed checks exactly.
            if (!gammaDeltaConfirmed(constants1, constants2))
                return -1;
            // Solves constraint = ((a1 - a2)·x + b1 - b2)/(c·x + d). For example, constants
            // {1,0,0,1} and {-1,1,0,1} describe x and 1 - x; a difference of 0.2 gives (0.2 +
            // 1)/(1 + 1) = 0.6, and 2·0.6 - 1 = 0.2.
            double value = (constraint * constants1[3] - constants1[1] + constants2[1]) / (constants1[0] - constants2[0] - constants1[2] * constraint);
            if (value < 1 && value > 0){
                    return value;
            } else
                return -1;
        } catch (Exception e){return -1;}
    } 

 /**
    * Computes the adjusted value for two event ratio suggestion. If the value is not in the interval (0,1) then it returns -1
    * 
    * @param constraint is either the first or second constraint
    * @param constants1 sensitivity constants of the first event
    * @param constants2 sensitivity constants of the second event
    * @return new double 
    *
    */ 
    protected double computeTwoEventRatioValue(double constraint, double [] constants1, double [] constants2){
        try{
            // The ratio formula also assumes shared denominators, which then cancel out of the
            // quotient.
            if (!gammaDeltaConfirmed(constants1,constants2))
                return -1;
            // Solves constraint = (a1·x + b1)/(a2·x + b2). For example, constants {1,0,0,1} and
            // {0,1,0,1} make the ratio x itself, so 0.4 gives (0.4 - 0)/(1 - 0) = 0.4.
            double value = (constants2[1]*constraint - constants1[1]) / (constants1[0] - constants2[0] * constraint);
            if (value < 1 && value > 0){
                   return value;
            } else {
                return -1;
            }
        } catch (Exception e){return -1;}
    }

    private boolean gammaDeltaConfirmed(double [] constants1, double [] constants2){            
        try {
            // Exact double equality is used. An array shorter than four entries throws, and the
            // catch turns that into false.
            return (constants1[2] == constants2[2] && constants1[3] == constants2[3]);
        } catch (Exception e){return false;}
    }
    
    
    /**
     * Returns the selected node 1  
     * 
     * @return DiscreteChanceNode
     *
     */ 
    protected DiscreteChanceNode getSelectedNode1(){
        String nodeName =((String)node1Combo.getSelectedItem());
        // Getting DCNode from the list
        return psw.getDCNodeList().get(node1Combo.getSelectedIndex());       
    }
    
    
    /**
     * Returns the selected state of node 1  
     * 
     * @return state index
     *
     */ 
    protected int getSelectedState1(){
        // The state combo index is the state index passed to getBelief and to
        // computeSensitivityData.
        return state1Combo.getSelectedIndex();   
    }
                
    /**
     * Returns the selected node 2  
     * 
     * @return DiscreteChanceNode
     *
     */ 
    protected DiscreteChanceNode getSelectedNode2(){
        String nodeName =((String)node2Combo.getSelectedItem());
        // Getting DCNode from the list
        return psw.getDCNodeList().get(node2Combo.getSelectedIndex());       
    }
    
    
    /**
     * Returns the selected state of node 2  
     * 
     * @return state index
     *
     */ 
    protected int getSelectedState2(){
        return state2Combo.getSelectedIndex();
    }

    /**
     * One computation's rows, the table column titles and the active row. activeIndex stays -1
     * until SelectionListener sets it, so getActiveConstraint returns null before a row is picked.
     */
    class Constraints{
        
        Vector<String> titles;
        Vector<Constraint> constraints;
        int activeIndex;
        
        public Constraints(Vector<Constraint> constraints){
            this.constraints = constraints;
            initializeTitles();
            activeIndex = -1;
        }
        
         private void initializeTitles(){
            this.titles = new Vector<String>();
             // Title order matches the model's columns 0 to 4: parameter, current value, suggested
             // value, absolute change and log-odds change.
             this.titles.add(GarverenGUIConstants.get("PSW_Parameter"));
             this.titles.add(GarverenGUIConstants.get("PSW_Current_Value"));
             this.titles.add(GarverenGUIConstants.get("PSW_Suggested_Value"));
             this.titles.add(GarverenGUIConstants.get("PSW_Absolute_Change"));
             this.titles.add(GarverenGUIConstants.get("PSW_Log_Odds_Change"));
        }

        protected Vector<String> getTitles(){
            return titles;
        }
        
        /**
         * @return the list of constraints
         */
        protected Vector<Constraint> getConstraints(){
            return constraints;
        }

        /**
         * @param index index of the constraint
         * @return the constraint if the indexed is valid
         */
        protected Constraint getConstraintAt(int index){
            if (constraints != null && index >= 0 && index < constraints.size()){
                return constraints.elementAt(index);
            } 
            return null;
        }
        
        /**
         * @param index index of the constraint, ignored if not valid
         */
        protected void setActiveConstraint(int index){
            // An invalid index is ignored, leaving the previous active row in place.
            if (constraints != null && index >= 0 && index < constraints.size())
                activeIndex = index;
        }

        /**
         * @return the active constraint if its index is valid
         */
        protected Constraint getActiveConstraint(){
            if (constraints != null && activeIndex >= 0 && activeIndex < constraints.size()){
                return constraints.elementAt(activeIndex);
            } 
            return null;
        }
     /**
     * Check if the list is empty
     * @return true if the the list is empty
     */
    protected boolean isEmpty(){
       // True for the list returned when the beliefs already met the bounds; compute then empties
       // the table.
       return (constraints.size() == 0);
    }

     /**
     * Returns the maximum value of the log-odds change
     * @return maximum value
     */
    protected double getMaxLogOdds(){
        // Starts at 0, so the result is never negative. For example, rows whose smallest log-odds
        // changes are 0.5 and 1.2 give 1.2, the divisor for log-odds colours.
        double maxLogOdds = 0.0;
       for (int i=0; i< constraints.size(); i++){
           maxLogOdds = Math.max((constraints.get(i)).getLogOddsChange().getSmallestValue(), maxLogOdds);
       }
        return maxLogOdds;
    }
    
    }

    
    /**
     * One suggested change to a single table entry: its current value, the suggested range, both
     * change measures, and the table, entry index and node needed to edit or adopt it.
     */
    class Constraint {
                        
        String parameter = new String("");
        double currentValue;
        Value suggestedValue;
        Value absoluteValue;
        Value logOddsChange;
        Table table;
        int cptIndex = -1;
        COM.garveren.HAPI.Node node;

        
        public Constraint(double current, Value suggested, Value absolute, Value logOdds, Table t, int index, COM.garveren.HAPI.Node n){
            this.currentValue = current;
            this.suggestedValue = suggested;
            this.absoluteValue = absolute;
            this.logOddsChange = logOdds;
            this.table = t;
            this.cptIndex = index;
            this.node = n;
            // The description is computed once from the table and the entry index, and is shown in
            // column 0.
            this.parameter = GarverenGUIUtils.getCptIndexDescription(t, cptIndex);
        }

        /**
        * Returns a String with the parameter
        * @return String
        */
        public String getParameter(){
            return parameter;
        }

        /**
        * Returns a double with the current value
        * @return double
        */
        public double getCurrentValue(){
            return currentValue;
        }

        /**
        * Returns the suggested value
        * @return Value
        */
        public Value getSuggestedValue(){
            return suggestedValue;
        }

        /**
        * Returns the absolute change
        * @return Value
        */
        public Value getAbsoluteValue(){
            return absoluteValue;
        }

        /**
        * Returns the log-odds change
        * @return Value
        */
        public Value getLogOddsChange(){
            return logOddsChange;
        }
        
        /**
        * Returns the CPT table
        * @return Table
        */
        public Table getTable(){
            return table;
        }

        /**
        * Returns the index
        * @return int
        */
        public int getIndex(){
            return cptIndex;
        }

        /**
        * Returns the node
        * @return Node
        */
        public COM.garveren.HAPI.Node getNode(){
            return node;
        }
}

   /**
    * Up to two operator and bound pairs plus a type code. -1 in an operator or bound slot means
    * that side is absent.
    */
   class Value implements Comparable {
        
       int comparison1;
       int comparison2;
       double value1;
       double value2;
       boolean oneValue = true;
       private int type;
       /**
        * Current entry value used by the no-argument getSuggestedValue; it stays -1 until
        * setCurrentValue is called.
        */
       double current = -1;
        
       public Value (int c1, double v1, int c2, double v2, int type){
            this.comparison1 = c1;
            this.value1 = v1;
            this.comparison2 = c2;
            this.value2 = v2;
            this.type = type;
       }

       /**
        * Single-bound form, used for == suggestions; the second slot is marked absent.
        */
       public Value (int c1, double v1, int type){
            this.comparison1 = c1;
            this.value1 = v1;
            this.comparison2 = -1;
            this.value2 = -1;
            this.type = type;
       }

       /**
        * Bare number without an operator; both comparison slots are -1.
        */
       public Value (double v1, int type){
            this.comparison1 = -1;
            this.value1 = v1;
            this.comparison2 = -1;
            this.value2 = -1;
            this.type = type;
       }
       
       public double getValue1(){
        return this.value1;
       }

       public double getValue2(){
        return this.value2;
       }
       
       public int getType(){
        return this.type;
       }

       public void setCurrentValue(double value){
        current = value;
       }
       
       /**
        * Returns the only present bound, or the one nearer to current, with ties going to value1.
        * For example, bounds 0.2 and 0.7 with current 0.4 give 0.2.
        */
       public double getSuggestedValue(double current){
        if (this.value2 == -1 && this.value1 != -1)
            return this.getValue1();        
        if (this.value1 == -1 && this.value2 != -1)
           return this.getValue2();   
        if (Math.abs(this.value1-current) <= Math.abs(this.value2-current)){
           return this.getValue1();
        } else{
           return this.getValue2();
        }
       }

       /**
        * Same choice, but uses the stored current set by setCurrentValue. Before that call current
        * is -1, which favours the smaller bound.
        */
       public double getSuggestedValue(){
        if (this.value2 == -1 && this.value1 != -1)
            return this.getValue1();
        if (this.value1 == -1 && this.value2 != -1)
           return this.getValue2();
        if (Math.abs(this.value1-current) <= Math.abs(this.value2-current)){
           return this.getValue1();
        } else {
           return this.getValue2();
        }
       }
       
       public double getSmallestValue(){
        if (this.value2 == -1 && this.value1 != -1)
           return this.value1;
        if (this.value1 == -1 && this.value2 != -1)
           return this.value2;
        // With both sides present the smaller one wins; with both absent the result is -1.
        return Math.min(this.value1, this.value2);
       }
       
         /**
       * Return true is a value satisfies the constraints 
       */
       public boolean areConstraintsSatisfied(double value){
         boolean constraint = true;
         // Bounds within 1e-6 of the tested value are overwritten with it. For example, bound 0.3
         // tested with 0.3000004 becomes 0.3000004 and >= passes. The stored bound stays changed
         // for later display.
         if (Math.abs(value - this.value1) <= 1e-06)
             this.value1 = value;
         if (this.value2 != -1){
            if (Math.abs(value - this.value2) <= 1e-06)
                this.value2 = value;
         }
         // Cases 0, 1 and 2 are GREATER_EQUAL, EQUAL and LESS_EQUAL. A comparison of -1 matches no
         // case and passes.
         switch (comparison1){
           case 0:
              if (value < this.value1)
                 return false;
              break;
           case 1:
              if (value != this.value1)
                 return false;
              break;
           case 2:
              if (value > this.value1)
                 return false;
              break;
         }
         
         // Without a second bound the result depends on the first test alone.
         if (this.value2 == -1)
            return constraint;
         
         // The second bound is tested with the same operator codes.
         switch (comparison2){
            case 0:
               if (value < this.value2)
                  return false;
               break;
            case 1:
               if (value != this.value2)
                  return constraint;
               break;
            case 2:
               if (value > this.value2)
                  return false;
               break;
           }         
            return constraint;
       }
       
       
       /**
        * For example, >= 0.3 and <= 0.7 print as ">=" and the formatted 0.3, then ", ", then "<="
        * and the formatted 0.7. == prints only the number.
        */
       public String toString(){
            Vector items = getComparisonItems();
            String comparisonString1 = "";
            String comparisonString2 = "";
            String doubleString2 = "";
            String doubleString1 = "";
            String and = "";
            // The comparison code indexes the same operator list shown in the combos; an absent
            // side contributes nothing.
            if (this.comparison1 > -1 && this.comparison1 < items.size() && this.value1 != -1){
                if (this.comparison1 != EQUAL)
                    comparisonString1 = (String) items.get(this.comparison1);
                doubleString1 = GarverenGUIUtils.printDouble(this.value1,precision);
            }
            if (this.comparison2 > -1 && this.comparison2 < items.size() && this.value2 != -1){
                if (this.comparison2 != EQUAL)
                    comparisonString2 = (String) items.get(this.comparison2);
                doubleString2 = GarverenGUIUtils.printDouble(this.value2,precision);
            }
            // The separator appears only when both sides are present.
            if (this.value1 != -1 && this.value2 != -1)
               and = ", ";
            return (comparisonString1 + doubleString1 + and + comparisonString2 + doubleString2);
       }
       
       /**
        * Same text as toString, but the part holding the chosen number is bold. For example, >=
        * 0.2, <= 0.7 with current 0.6 bolds the <= 0.7 part.
        */
       public String toHtmlString(){
            Vector items = getComparisonItems();
            String comparisonString1 = "";
            String comparisonString2 = "";
            String doubleString2 = "";
            String doubleString1 = "";
            String and = "";
            if (this.comparison1 > -1 && this.comparison1 < items.size() && this.value1 != -1){
                if (this.comparison1 != EQUAL)
                    comparisonString1 = (String) items.get(this.comparison1);
                doubleString1 = GarverenGUIUtils.printDouble(this.value1,precision);
            }
            if (this.comparison2 > -1 && this.comparison2 < items.size() && this.value2 != -1){
                if (this.comparison2 != EQUAL)
                    comparisonString2 = (String) items.get(this.comparison2);
                doubleString2 = GarverenGUIUtils.printDouble(this.value2,precision);
            }
            if (this.value1 != -1 && this.value2 != -1)
               and = ", ";
            double suggested;
            // Suggested values bold the bound nearer to the current value; the change measures
            // bold the smaller change.
            if (type == SUGGESTED)
                suggested = getSuggestedValue();
            else
                suggested = getSmallestValue();
            // The bound is compared with the chosen number exactly; a mismatch bolds the second
            // half.
            if (this.value1 == suggested)   // Suggested value
                return ("<html><b>" + getHtmlCode(comparisonString1) + doubleString1 + "</b>" + getHtmlCode(and) + getHtmlCode(comparisonString2) + doubleString2 + "</html>");
            else
                return ("<html>" + getHtmlCode(comparisonString1) + doubleString1 + getHtmlCode(and) + "<b>" +getHtmlCode(comparisonString2) + doubleString2 + "</b></html>");
       }
       
       /**
        * Operators and the separator are written as HTML character references so a label rendering
        * HTML shows < and > as text instead of tags.
        */
       private String getHtmlCode(String text){
            if (text.equals("<="))
                return "&#60;&#61;";
            if (text.equals(">="))
                return "&#62;&#61;";
            if (text.equals("=="))
                return "&#61;&#61;";
            if (text.equals(", "))
                return "&#44;&#32;";
            return text;
       }
      
       /**
        * Values of different types compare as equal. Otherwise this value minus the other decides,
        * giving ascending order. For example, suggested 0.2 against 0.5 gives -1.
        */
       public int compareTo(Object obj) throws ClassCastException {
        if (obj instanceof Value){
            Value v = (Value) obj;
            double value1;
            double value2;
            if (this.type != v.getType())
                return 0;
            if (this.type == SUGGESTED){
                value1 = v.getSuggestedValue();
                value2 = this.getSuggestedValue();
            } else {
                value1 = v.getSmallestValue();
                value2 = this.getSmallestValue();
            }
            double diff = value2 - value1;
            if (diff < 0)
                return -1;
            if (diff == 0)
                return 0;
            return 1;
        } else
        return 0;
       }
}

    /**
     * Read-only table model over one Constraints object. Its columns follow the titles and its
     * rows follow the constraint vector.
     */
    private class ConstraintsModel extends DefaultTableModel{

        Vector <Constraint> constraints;
        int numRows;
        Vector <String> columnNames;

       public ConstraintsModel(Constraints suggestions){
            this.constraints = suggestions.getConstraints();
            // The row count is taken once here; the model expects the vector not to change
            // afterwards.
            this.numRows = this.constraints.size();
            this.columnNames = suggestions.getTitles();
       }

       /**
        * Columns 2 to 4 return the Value objects themselves, so the renderer and the sorter can
        * use their numbers, types and HTML text.
        */
       public Object getValueAt(int rowIndex, int columnIndex){
           if (rowIndex >= 0 && rowIndex < constraints.size()){
               Constraint row = constraints.elementAt(rowIndex);
               if (columnIndex >= 0 && columnIndex < columnNames.size()){
                   switch(columnIndex){
                       case 0:
                           String text = row.getParameter();
                           if (text == null)
                             return new String("");
                           return text;
                       case 1:
                           // The current value is returned as a Double, which sends it to the
                           // renderer's numeric colour branch.
                           return (new Double(row.getCurrentValue()));
                       case 2:
                           Value suggested = row.getSuggestedValue();
                           if (suggested != null)
                               return suggested;
                           return (new String(""));
                       case 3:
                           Value absolute = row.getAbsoluteValue();
                           if (absolute != null)
                               return absolute;
                           return (new String(""));
                       case 4:
                           Value logOdds = row.getLogOddsChange();
                           if (logOdds != null)
                               return logOdds;
                           return (new String(""));
                   }
               }
           }
           // Any index outside the rows or columns yields the text "error".
           return "error";
       }

       public String getColumnName(int column){
           if (columnNames.size() > 0 && column < columnNames.size() && column >= 0)
               return columnNames.elementAt(column);
           return " ";
       }

       /**
        * Reporting Object.class for every column makes the JTable use the renderer registered for
        * Object.class, which is ColorTableCellRenderer, everywhere.
        */
       public Class getColumnClass(int col){
                   return Object.class;
       }
       
       public int getColumnCount(){
           return columnNames.size();
       }

       public int getRowCount(){
           return numRows;
       }
       
    }

 /* Checks the constraints to vefify there is at least one choice 
  */
 private boolean inputVerified(){
    // Parsing here can already reset an invalid field to 0.0 before compute reads it again.
    double value1 = getFirstConstraint();
    double value2 = getSecondConstraint();
    int index1 = constraint1Combo.getSelectedIndex(); 
    constraint2Combo.getSelectedIndex(); 
    // For example, >= 0.6 together with <= 0.4 is rejected. == is not checked because its second
    // bound is unused.
    switch(index1){
        case GREATER_EQUAL:
            if (value1 > value2){
                return false;
            }
            break;
        case LESS_EQUAL:
            if (value2 > value1){
                return false;
            }
            break;
    }
    return true;
 }

 /**
 * Renders node names, marking nodes with entered evidence
 **/
 class NodeComboRenderer extends DefaultListCellRenderer {
     Vector <DiscreteChanceNode> nodeList;

     public NodeComboRenderer(Vector <DiscreteChanceNode> nodeList) {
         super();
         setOpaque(true);
         this.nodeList = nodeList;
     }
          
     public Component getListCellRendererComponent(
                                      JList list,
                                      Object value,
                                      int index,
                                      boolean isSelected,
                                      boolean cellHasFocus) {
        // A node that cannot be checked counts as having no evidence.
        boolean entered = false; 
        try{    
            // For index -1, which a combo passes when painting its closed display, the list lookup
            // throws and the generic catch leaves entered false.
            if (index <= nodeList.size()-1){
                entered = (nodeList.get(index)).evidenceIsEntered();
            }
        } 
        catch (ExceptionGarveren ex){}
        catch (Exception e){}
        // Nodes without evidence keep the default look.
        if (!entered)
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        String item = value.toString();
        // A red "(e)" prefix marks nodes with entered evidence, followed by the name in black.
        this.setText("<HTML>" + "<B>" + "<FONT COLOR=RED>(e) " + "</FONT>" + "</B>" + "<FONT COLOR=BLACK>" + item + "</FONT>" + "</HTML>");
        // The selected row gets a red background with white text instead of the default selection
        // colours.
        this.setBackground(isSelected ? Color.red : Color.white);
        this.setForeground(isSelected ? Color.white : Color.black);
        return this;
    }
 }

    /**
     * Keeps the active constraint in step with the table selection and enables Edit and Adopt only
     * while a row is chosen.
     */
    public class SelectionListener implements ListSelectionListener {
        
        ConstraintResultsTableSorter sorter;
       
        SelectionListener(ConstraintResultsTableSorter sorter){
            this.sorter = sorter;
        }

      public void valueChanged(ListSelectionEvent e) {
          // Buttons are disabled first, so a cleared or still-moving selection leaves them off.
          enableButtons(false);
          ListSelectionModel lsm = (ListSelectionModel)e.getSource();
          // Acts only once the selection has settled and is not empty.
          if (!((ListSelectionModel)e.getSource()).isSelectionEmpty() &&
             !((ListSelectionModel)e.getSource()).getValueIsAdjusting()){
            int index = lsm.getMaxSelectionIndex();
            if(index != -1) {
                // The view row is turned into the model row, so the active constraint is the one
                // shown in the chosen row even after sorting.
                enableButtons(true);                   
                (ConstraintsPanel.this.constraints).setActiveConstraint(sorter.modelIndex(index));
            }
        }
    }
}



/**
 * Sorter for the result table that orders Value cells by their own compareTo and leaves other
 * cells to the base row comparison.
 */
class ConstraintResultsTableSorter extends TableSorter{
   
   public ConstraintResultsTableSorter() {
        super();
    }

    public ConstraintResultsTableSorter(TableModel tm) {
        super(tm);
    }

    public ConstraintResultsTableSorter(TableModel tm, JTableHeader th) {
        super(tm,th);
    }
    
    /**
     * Builds the view order lazily the first time it is needed, with one ValueRow per model row so
     * sorting uses the comparison below.
     */
    private Row[] getViewToModel() {
            if (viewToModel == null) {
                int tableModelRowCount = tableModel.getRowCount();
                viewToModel = new ValueRow[tableModelRowCount];
                for (int row = 0; row < tableModelRowCount; row++) {
                    viewToModel[row] = new ValueRow(row);
                }

                // Rows are sorted only while a sorting column is set; otherwise the view keeps
                // model order.
                if (isSorting())
                    Arrays.sort((ValueRow [])viewToModel);
            }
            return viewToModel;
        }

        public int modelIndex(int viewIndex) {   
            // For example, view row 0 returns the model row that sorted first.
            return getViewToModel()[viewIndex].modelIndex;
        }

        protected int[] getModelToView() {
            if (modelToView == null) {
                // Inverse of the view order. For example, view-to-model 2, 0, 1 gives
                // model-to-view 1, 2, 0.
                int n = getViewToModel().length;
                modelToView = new int[n];
                for (int i = 0; i < n; i++)
                    modelToView[modelIndex(i)] = i;
            }
            return modelToView;
        }

        // A class to compare rows by their Value cells
        protected class ValueRow extends Row{

            public ValueRow(int idx) {
                super(idx);
           	}

            /**
             * Tries each sorting column in turn until one tells the rows apart.
             */
            public int compareTo(Row o) {
                ValueRow row1 = this;
                ValueRow row2 = (ValueRow)o;
                int row1Index = row1.modelIndex;
                int row2Index = row2.modelIndex;

                for (Iterator it = sortingColumns.iterator(); it.hasNext();) {
                    Directive directive = (Directive)it.next();
                    int column = directive.column;
                    Object o1 = tableModel.getValueAt(row1Index, column);
                    Object o2 = tableModel.getValueAt(row2Index, column);
                    
                    int comparison = 0;
                    // Define null less than everything, except null.
                    if (o1 == null && o2 == null) {
                        comparison = 0;
                    } else if (o1 == null) {
                        comparison = -1;
                    } else if (o2 == null) {
                        comparison = 1;
                    } else {
                        // When either cell is not a Value, such as the parameter text or the
                        // current value, the base Row comparison decides the whole result.
                        if ((o1 instanceof Value) && (o2 instanceof Value))
                            comparison = ((Value)o1).compareTo((Value) o2);                        
                        else
                            return super.compareTo(o);
                    }
                    // A direction of -1 reverses the order for descending sorting.
                    if (comparison != 0) 
                        return directive.direction == -1 ? -comparison : comparison; // -1: descending
                }
                // Rows that tie on every sorting column compare as equal.
                return 0;
            }
         }
   }

/**
 * Fills each cell with a label whose blue background grows stronger with the number it shows, so
 * larger values and larger changes stand out.
 */
private class ColorTableCellRenderer extends DefaultTableCellRenderer {
        
        private JTable theTable;
        double maxLogOdd;
        
        public ColorTableCellRenderer (JTable gotTable, double maxlogOdd){
            this.theTable = gotTable;
            setOpaque(true);
            this.maxLogOdd = maxlogOdd;
        }
        
        public Component getTableCellRendererComponent (JTable table,
        Object obj, boolean isSelected, boolean hasFocus, int row, int col)
        {
            // The superclass call runs, but the label returned is a new JLabel built below.
            super.getTableCellRendererComponent (table, obj, isSelected, hasFocus, row, col);
            JLabel result;
            table.getColumnName(col);
                             
            if (obj instanceof Double){
                Double objValue = (Double) obj; 
                 // Setting Tool tip for table
                String text = GarverenGUIUtils.printDouble(objValue.doubleValue(), precision);
                result = new JLabel(text);
                result.setToolTipText(text);
                // The opacity follows the number. For example, 0.8 gives blue at 80 percent with
                // white text, since it is not below 0.25.
                float value = objValue.floatValue();
                Color c;
                // Values above 1 are shown on solid red.
                if (value <= 1)
                    c = new Color(0.0F, 0.0F, 1.0F, value); //Making a new hue here.
                else 
                    c = new Color(1.0F, 0.0F, 0.0F, 1.0F); //Making a new hue here.
                result.setOpaque(true);
                result.setBackground(c);
                // Decide whether the text should appear white or black
                if (objValue < 0.25)
                    result.setForeground(Color.black);
                else
                    result.setForeground(Color.white);
            } else if (obj instanceof Value){
                String text = ((Value)obj).toHtmlString();
                // Setting the ToolTip
                result = new JLabel(text);
                result.setToolTipText(text);
                Double value;
                // Suggested values are coloured by the bound nearer the current value; change
                // measures by their smaller change.
                if (((Value)obj).getType() == SUGGESTED)
                    value = new Double(((Value)obj).getSuggestedValue());
                else{
                    value = ((Value)obj).getSmallestValue();
                }
                float colorValue = value.floatValue();
                Double colorDefinition;
                Color c;
                // Deciding compute color
                if (((Value)obj).getType() != LOGODDS){
                    colorDefinition = value;
                     c = new Color(0.0F, 0.0F, 1.0F, colorValue);
                }else{
                    // Log-odds changes are scaled by the largest one. For example, 0.6 with a
                    // maximum of 1.2 gives 0.5 and black text, being below 0.6. A maximum of 0
                    // gives full opacity.
                    if (maxLogOdd == 0)
                        colorDefinition = 1.0;
                    else
                        colorDefinition = value / maxLogOdd;
                    c = new Color(0.0F, 0.0F, 1.0F, colorDefinition.floatValue());
                }
                result.setOpaque(true);
                result.setBackground(c);
                if (colorDefinition < 0.6){
                    result.setForeground(Color.black);
                }else{
                    result.setForeground(Color.white);
                }
            } else {
                // Other cells, the parameter text or an empty change cell, are black text on
                // white.
                result = new JLabel(obj.toString());
                result.setToolTipText(obj.toString());
                result.setOpaque(true);
                result.setBackground(Color.white);
                result.setForeground(Color.black);
            }
            // A selected row overrides every colour with light blue and black text.
            if(isSelected){
                result.setOpaque(true);
                result.setBackground(new Color(0.0F, 0.0F, 1.0F, 0.25F)); //Making a new hue here.
                result.setForeground(Color.black);
            }
        return result;
    }   
}


}
