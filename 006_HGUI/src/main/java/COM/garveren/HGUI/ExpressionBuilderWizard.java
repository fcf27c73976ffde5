/*
 * Shows a modal dialog for building and editing the model expressions of one node, next to a
 * read-only copy of that node's table. The constructor lays out three areas: an options column
 * (add or remove model nodes, view mode, samples per interval, show-as-table and transfer
 * buttons), an expression area that starts blank, and the table copy. Selecting a cell in the
 * copy's expression table picks a model column, opens an ExpressionBuilderPanel for it and
 * disables the options that change the table. Nested function steps sit on the `steps` stack with
 * `builder` as the active step: FunctionListener pushes a step, while Ok and Back pop one. Ok on
 * the root step writes the result into the model column and returns to the blank panel.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionComputationFailed;
import COM.garveren.HAPI.ExceptionDivisionByZero;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInappropriateArguments;
import COM.garveren.HAPI.ExceptionInsufficientStateRange;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidStateValues;
import COM.garveren.HAPI.ExceptionSyntax;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class implements the expression builder, a tool to help
 * build expressions.
 * <p>
 * The dialog consists of an options panel, an expression panel in which
 * nested function steps are edited, and a table panel showing the node
 * table. Selecting a cell of the expression table starts editing the
 * expression of that column.
 */
@SuppressWarnings("serial")
public class ExpressionBuilderWizard extends JDialog {

  /**
   * Constant for create the initial windows, which just tell you how 
   * to get started.
   */
  final static public int BLANK_MODE = -2;
  
  /**
   * Constant for create a function where node is given when creating
   * the ebp.
   */
  final static public int FROM_NODE_MODE = -1;
  
  // Stack of the enclosing function steps.
  private LinkedList<ExpressionBuilderPanel> steps;

  /**
   * Set from the selection in this dialog's expression table by CellSelectionListener;
   * editingColumn is a view index and is the input for the apiColumn calculation.
   */
  private int editingRow, editingColumn;
  
  // Other Components
  private JPanel mainPanel, tablePanel, choisePanel, buttonPanel, bottomPanel,
                 expressionFieldPanel;
  private HelpPanel helpPanel;
  private JPanel expressionPanel;
  private JSplitPane splitPanel;
  private JScrollPane tableScrollPane;
  private JButton backButton, 
                  manualButton, buildButton, cancelButton, helpButton, 
                  showAsTableButton, transferButton;
  private JComboBox typeCombo, barModeCombo;
  private GarverenComboBox addNodeCombo, removeNodeCombo;
  private JLabel addNodeLabel, removeNodeLabel, typeLabe, expressionLabel,       
                 samplesLabel, barModeLabel;
  private ParentInserterField expressionField;  
  private JSpinner samplesSpinner;
  
  private Container contentPane;
  
  // The tables:
  private NodeTable table, originalTable;
  /**
   * Built only for discrete chance nodes, so it stays null for any other node type.
   */
  private GraphicTable graphicTable;
  // model parents:
  private NodeList parents;
  /**
   * expressionTable belongs to the owning frame's table and is refreshed after a model node is
   * added or removed; et belongs to this dialog's own table copy, and its selection is what starts
   * editing.
   */
  private ExpressionTable expressionTable, et;
  private NodeTableFrameInterface frameTable;
  private Node node, originalNode;
  private COM.garveren.HAPI.Node apiNode;
  private Expression expression;
  private GarverenGUIFrame guiFrame;
  /**
   * The active function step; null while the blank panel is shown, which tells
   * createExpressionPanel to start a new, empty steps stack.
   */
  private ExpressionBuilderPanel builder;
  /**
   * Model column whose expression is being edited; getExpression and setExpression both read it,
   * and only CellSelectionListener assigns it.
   */
  private int apiColumn;
  
  /**
   * Constructor for creating an ebw.
   * @param guiFrame Is the GUI frame that own the ebw
   * @param frameTable Is the GUI frame that owns the table that own the node
   * @param node Is the node the expression belongs to
   * @param expression Are the first expression in the wizard
   * @throws ExceptionGarveren 
   */
  public ExpressionBuilderWizard(GarverenGUIFrame guiFrame, 
                                 NodeTableFrameInterface frameTable,
                                 Node node, Expression expression) throws ExceptionGarveren {
    // The third argument makes the dialog modal, so setVisible(true) further down does not return
    // until the dialog is hidden or disposed.
    super(Garveren.mainFrame, GarverenGUIUtils.getNodeTitle(node.getAPINode()), true);
    this.guiFrame = guiFrame;
    this.node = node;
    this.apiNode = node.getAPINode();  
    
    // If the parents cannot be read, the error is reported and construction goes on with parents
    // left null.
    try {
      parents = apiNode.getParents();
    }
    catch (Exception e) {
      new GarverenGUIError(e);
    }
    
    contentPane = getContentPane();

    this.expression = expression;
   
    if(apiNode instanceof COM.garveren.HAPI.DiscreteChanceNode) {
      graphicTable = new GraphicTable(node);
    } 
    
    // A separate table built from the same node; it is not editable, so expressions change only
    // through the builder panels.
    table = new NodeTable(node);
    table.setEditable(false);
    
    this.frameTable = frameTable;
    // The frame's expression table, as opposed to et below, which belongs to the dialog's own
    // copy.
    expressionTable = this.frameTable.getTable().getExpressionTable();
    et = table.getExpressionTable();
    // Single selection means each selection event names exactly one cell, which
    // CellSelectionListener turns into one model column.
    CellSelectionListener listener = new CellSelectionListener(et);
    ListSelectionModel selectionModel = et.getSelectionModel();
    et.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    selectionModel.addListSelectionListener(listener);
    
    expressionFieldPanel = new JPanel(new BorderLayout());  
    // Read-only field, 40 columns wide, that shows the whole nested expression;
    // ExpressionChangeListener fills it and highlights the part belonging to the active step.
    expressionField = new ParentInserterField(40);
    expressionField.setToolTipText(expressionField.getText());
    expressionField.setEditable(false);
    expressionField.setBackground(Color.YELLOW);
    expressionLabel = new JLabel(GarverenGUIConstants.get("EBW_BUTTON_Fx"));
    expressionFieldPanel.add(expressionField, BorderLayout.CENTER);
    
    helpPanel = new HelpPanel(this);
    
    //Create the panel containing the function editor pane.
    mainPanel = new JPanel(new GridLayout(1,1));    
    JPanel mainSuperPanel = new JPanel(new BorderLayout(5,5));
    splitPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

    // Order matters: createChoisePanel and createTablePanel use table and frameTable, which are
    // set above, and the blank expression panel clears expressionField, so the field has to exist
    // first.
    createChoisePanel();
    createExpressionPanel(BLANK_MODE, null);
    createTablePanel();
    createButtonPanel();
    
        
    JPanel exprPanel = new JPanel(new BorderLayout());
    exprPanel.setBorder(BorderFactory.createEtchedBorder());    
    TitledPanel tp = new TitledPanel(GarverenGUIConstants.get("EBW_TITLE_Options"));
    tp.add(choisePanel);
    exprPanel.add(tp, BorderLayout.WEST);
    exprPanel.add(expressionPanel, BorderLayout.CENTER);
    mainSuperPanel.add(exprPanel, BorderLayout.NORTH);
    
    JPanel temp = new JPanel(new GridLayout(1,1));    
    temp.add(buttonPanel);    
    bottomPanel = new JPanel(new BorderLayout());
    bottomPanel.setBorder(BorderFactory.createEtchedBorder());    
    bottomPanel.add(tablePanel, BorderLayout.CENTER);
    bottomPanel.add(temp, BorderLayout.SOUTH);
    
    mainSuperPanel.add(bottomPanel, BorderLayout.CENTER);
    mainPanel.add(mainSuperPanel);
    
    this.getContentPane().setLayout(new GridLayout(1,1));
    this.getContentPane().add(mainPanel);
    pack();
    // Centres the dialog over the main frame using its preferred size; for a frame at x=100 with
    // width 800 and a dialog 600 wide, x = 100 + (400 - 300) = 200.
    this.setLocation((Garveren.mainFrame.getX() + 
                      (Garveren.mainFrame.getWidth()/2 - this.getPreferredSize().width/2)),
                     (Garveren.mainFrame.getY() + 
                      (Garveren.mainFrame.getHeight()/2 - this.getPreferredSize().height/2)));

	  // Closing the window disposes the dialog, the same as the Close button.
	  this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    
    setVisible(true);
    
    setResizable(true);

  }
  
  //Create the panel containing the choises.
  private void createChoisePanel() {
    // temp stacks each label and control pair vertically, and every pair sits in its own two-row
    // grid.
    choisePanel = new JPanel(new BorderLayout());
    JPanel temp = new JPanel();    
    JPanel temp2 = new JPanel(new GridLayout(2, 1));
    
    temp.setLayout(new BoxLayout(temp, BoxLayout.Y_AXIS));
    
    addNodeLabel = new JLabel(GarverenGUIConstants.get("EBW_LABEL_Add_Model_Node"));
    addNodeLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
    addNodeCombo = new GarverenComboBox();
    addNodeCombo.setBackground(Color.WHITE);
    // The listener receives the dialog's table copy, the frame and the API node, and looks up the
    // node's parents again on every selection.
    addNodeCombo.addActionListener(new AddListener(table, frameTable, node.getAPINode()));
    
    removeNodeLabel = new JLabel(GarverenGUIConstants.get("EBW_LABEL_Remove_Model_Node"));
    removeNodeLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
    removeNodeCombo = new GarverenComboBox();
    removeNodeCombo.setBackground(Color.WHITE);
    removeNodeCombo.addActionListener(new RemoveListener(table, frameTable, node.getAPINode()));

	  // Any failure in this block is reported; the catch then supplies a plain spinner so the
	  // layout below still gets a label and a spinner.
	  try {
		  populateAddNodeCombo();
		  populateRemoveNodeCombo();
		  // Fixes the width at 100 pixels and keeps the height the combo computed itself.
		  addNodeCombo.setPreferredSize(new Dimension(100, addNodeCombo.getPreferredSize().height));
		  removeNodeCombo.setPreferredSize(new Dimension(100, removeNodeCombo.getPreferredSize().height));
          
      Model model = table.getNode().getModel();
      samplesLabel = new JLabel(GarverenGUIConstants.get("EBW_LABEL_Samples_Interval"));
      // Starts at the model's current count, with a minimum of 1, no practical maximum and a step
      // of 1; SpinnerNumberModel rejects a start value below 1 with IllegalArgumentException, and
      // the catch below handles it.
      samplesSpinner = new JSpinner(new SpinnerNumberModel(model.getNumberOfSamplesPerInterval(), 
                                                            1, Integer.MAX_VALUE, 1));
      samplesSpinner.addChangeListener(new SamplesPerIntervalListener(model));
      
    } catch (Exception e) {
      new GarverenGUIError(e);
      // Creates the spinner only if the failure happened before it was built, because the layout
      // code and setEnableLeftBottom both call it without a null check.
      if(samplesSpinner == null) {
        samplesLabel = new JLabel(GarverenGUIConstants.get("EBW_LABEL_Samples_Interval"));
        samplesSpinner = new JSpinner();
      }
    }

    showAsTableButton = new JButton(GarverenGUIConstants.get("EBW_LABEL_Show_As_Table"));
    showAsTableButton.addActionListener(new ShowAsTableListener());
    
    transferButton = new JButton(GarverenGUIConstants.get("EBW_LABEL_Transfer_To_Table"));
    transferButton.addActionListener(new TransferToTableListener());
    
    
    barModeLabel = new JLabel(GarverenGUIConstants.get("VIEW"));
    barModeLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
    // The combo's indexes 0, 1 and 2 are what BarModeListener maps to display modes, so the order
    // of these entries must not change.
    String[] data = {GarverenGUIConstants.get("EBW_BUTTON_Normal_Mode"), 
                     GarverenGUIConstants.get("EBW_BUTTON_Bar_Mode"),
                     GarverenGUIConstants.get("EBW_BUTTON_Pure_Bar_Mode")};
    barModeCombo = new JComboBox<>(data);
    barModeCombo.setBackground(Color.WHITE);
    barModeCombo.addActionListener(new BarModeListener());
    // Only discrete chance nodes can switch view mode; for every other node type the combo stays
    // disabled.
    if(apiNode instanceof COM.garveren.HAPI.DiscreteChanceNode) {
      barModeCombo.setEnabled(true);
    } else {
      barModeCombo.setEnabled(false);
    }
    
    temp2.add(addNodeLabel);
    temp2.add(addNodeCombo);
    temp.add(Box.createRigidArea(new Dimension(1,5)));
    temp.add(temp2);
    
    temp2 = new JPanel(new GridLayout(2, 1));
    temp2.add(removeNodeLabel);
    temp2.add(removeNodeCombo);
    temp.add(Box.createRigidArea(new Dimension(1,10)));
    temp.add(temp2);

    temp2 = new JPanel(new GridLayout(2, 1));
    temp2.add(barModeLabel);
    temp2.add(barModeCombo);
    temp.add(Box.createRigidArea(new Dimension(1,10)));
    temp.add(temp2);
    
    temp2 = new JPanel(new GridLayout(2, 1));
    temp2.add(samplesLabel);
    temp2.add(samplesSpinner);
    temp.add(Box.createRigidArea(new Dimension(1,10)));
    temp.add(temp2);
    

    temp2 = new JPanel(new GridLayout(1, 1));
    temp2.add(showAsTableButton);
    temp.add(Box.createRigidArea(new Dimension(1,15)));
    temp.add(temp2);
    
    temp2 = new JPanel(new GridLayout(1, 1));
    temp2.add(transferButton);
    temp.add(Box.createRigidArea(new Dimension(1,10)));
    temp.add(temp2);
    
    choisePanel.add(temp, BorderLayout.WEST);
  }
  
  /**
   * Turns on or off every control that would change the model or the table while an expression is
   * being edited: false when a cell is selected, true when editing ends at the root.
   */
  private void setEnableLeftBottom(boolean b) {
    transferButton.setEnabled(b);
    addNodeCombo.setEnabled(b);
    removeNodeCombo.setEnabled(b);
    samplesSpinner.setEnabled(b);
    et.setEnabled(b);
    table.setEnabled(b);
  }
  
  /**
   * The panel is created on the first call and cleared on later calls; builder is set to null so
   * the next edit starts a new steps stack.
   */
  private void createBlankPanel() {
    if(expressionPanel == null) {
      expressionPanel = new JPanel(new GridLayout(1,1));
    } else {
      expressionPanel.removeAll();
    }
    builder = null;

    expressionField.setText("");
    expressionField.setToolTipText(expressionField.getText());
    
    expressionPanel.add(getBlankPanel());    
    expressionPanel.setVisible(true);
    expressionPanel.repaint();
    expressionPanel.validate();
  
    this.validate();
  }
  
  /**
   * Builds a centred HTML label with the title, the node title and the instructions; if a
   * constants lookup throws, the empty label is kept.
   */
  private JPanel getBlankPanel() {
    
    JLabel textLabel = new JLabel("", JLabel.CENTER);
    try {    
      String str = "<html><FONT COLOR=BLUE SIZE=6 FONT=SERIF>"+
              "<CENTER>" +
              GarverenGUIConstants.get("EBW_TITLE_EBP")+
              "<CENTER>" +
              "</FONT>" +
              "<P> " +
              "<FONT COLOR=BLACK SIZE=4 FONT=SERIF>" +
              GarverenGUIUtils.getNodeTitle(apiNode) +
              "</FONT>" +
              "<P>" +
              "<FONT COLOR=BLACK SIZE=4 FONT=SERIF>" +
              GarverenGUIConstants.get("EBW_MSG_Click") +
              "</FONT>" +
              "</html>";
      
      textLabel = new JLabel(str, JLabel.CENTER);
      textLabel.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("EBW_TITLE_EBP")));
    } catch (ExceptionGarveren e) {
      // keep the empty label
    }
    JPanel bPanel = new JPanel(new BorderLayout());
    bPanel.setPreferredSize(new Dimension(500, 470));
    bPanel.add(textLabel, BorderLayout.CENTER);
    
    return bPanel;
  }
  
  //Reset/Create an expression panel at the base level.
  private void createExpressionPanel(int mode, Expression f) {
  
    // Blank mode only resets the view and leaves the steps stack alone.
    if(mode == BLANK_MODE) {
      createBlankPanel();
      return;
    }
  
    // With no active builder this is a root step and the stack starts empty; otherwise the current
    // builder is pushed so it becomes the parent of the new step.
    if(builder == null) {
      steps = new LinkedList<ExpressionBuilderPanel>();
    } else {
      builder.getExpression();
      steps.add(builder);
    }
    
    // The title shows the nesting depth: "Function: 1" for the root and "Function: 3" after two
    // nested steps have been pushed.
    builder = new ExpressionBuilderPanel(guiFrame, node, f, mode, GarverenGUIConstants.get("EBW_TITLE_Function")
                                         +": "+(steps.size()+1));
  
    // These listeners carry the panel's events back to this dialog: open a nested step, go back,
    // ok, expression changed and apply.
    builder.addFunctionListener(new FunctionListener());
    builder.addBackListener(new BackListener());
    builder.addOkListener(new OkListener());
    builder.addExpressionListener(new ExpressionChangeListener());
    builder.addApplyListener(new ApplyListener());
    
    updateExpressionPanel(builder);    
  }

  /**
   * Places the step panel above the shared expression field panel; because a Swing component has
   * only one parent, adding that panel here removes it from the previous step's container.
   */
  private void updateExpressionPanel(ExpressionBuilderPanel panel) {
    expressionPanel.removeAll();

    JPanel temp = new JPanel(new BorderLayout());    
    JPanel temp2 = new JPanel(new BorderLayout());
    temp2.add(panel, BorderLayout.NORTH);
    temp.add(temp2, BorderLayout.NORTH);
    
    temp2 = new JPanel(new BorderLayout());
    
    temp2.add(expressionFieldPanel, BorderLayout.NORTH);
    
    temp.add(temp2, BorderLayout.CENTER);
    
    expressionPanel.add(temp);
    // Makes ExpressionChangeListener recompute the full expression text for the step now on
    // screen.
    if(builder != null) {
      builder.notifyExpressionListener();
    }
    expressionPanel.setVisible(true);
    expressionPanel.repaint();
    expressionPanel.validate();
    this.validate();
  }  
  
  /*
   * Create the table panel.
   */
  private void createTablePanel() {
    // Regenerates the table only when the frame's table model does not report an invalid table;
    // the casts require the frame's model class to match the node type.
    try {
      // Regenerate the table unless the frame table is marked invalid.
      if(apiNode instanceof COM.garveren.HAPI.DiscreteChanceNode
         && !((DiscreteChanceNodeTableModel)frameTable.getTable().getTable().getModel()).getInvalidTable()) {
        table.generateTable();
      }
      if(apiNode instanceof COM.garveren.HAPI.UtilityNode
         && !((UtilityNodeTableModel)frameTable.getTable().getTable().getModel()).getInvalidTable()) {
        table.generateTable();
      }
      
      tablePanel = new JPanel(new GridLayout(1,1));
      JPanel tPanel = new JPanel(new BorderLayout());
      BorderFactory.createEtchedBorder(Color.BLACK, Color.GRAY);
      
      ModeGraphicTable mT = new ModeGraphicTable(node, 1, (GenericTable)this.table.getTable());
      // The same NodeTable is passed twice, together with the graphic view built from its
      // underlying table.
      TableWrapper m = new TableWrapper(this.table, this.table, mT);
      
      m.wrapInScrollPane();
      
      m.setPreferredSize(new Dimension(500, 150));
      tPanel.add(m);
      tableScrollPane = new JScrollPane(tPanel); 
      			    
      tableScrollPane.setPreferredSize(new Dimension(450,100));
      // Gives the wrapper's split pane a divider at 150 pixels.
      m.contents.setDividerLocation(150);
      tablePanel.add(tPanel);

    } catch (Exception exc) {
      new GarverenGUIError(exc);
    }      
  }  
  
  //Create the button panel.
  private void createButtonPanel() {
    // Help goes on the left and Close on the right, each padded 10 pixels from the edge.
    buttonPanel = new JPanel(new BorderLayout(5,5));
    
    helpButton = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Help"));
    helpButton.addActionListener(new HelpListener("help/ExpressionBuilderWizard.html")); 
    
    cancelButton = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Close"));
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // Disposing ends the modal dialog; the model keeps whatever ok or apply has already
          // written.
          dispose();
        } catch (Exception exc) {          
          new GarverenGUIError(exc);
        }          
      }
    });
 
    
    JPanel temp = new JPanel();
    temp.setLayout(new BoxLayout(temp, BoxLayout.X_AXIS));
    temp.add(Box.createRigidArea(new Dimension(10,5)));
    temp.add(helpButton);
    
    JPanel temp2 = new JPanel();
    temp2.setLayout(new BoxLayout(temp2, BoxLayout.X_AXIS));
    temp2.add(cancelButton);
    temp2.add(Box.createRigidArea(new Dimension(10,5)));
       
    buttonPanel.add(temp, BorderLayout.WEST);
    buttonPanel.add(temp2, BorderLayout.EAST);
  }
  
  //Populates the add node combo 
  private void populateAddNodeCombo() throws ExceptionGarveren {
    // Lists the node's parents that are discrete chance or decision nodes and not yet in the
    // model, after a prompt entry. If none qualify, the list is replaced by one "not available"
    // entry. The method returns without changes when the combo is not built yet or the table
    // cannot show expressions.
    if(addNodeCombo == null) {
      return;
    }
    NodeList pars = node.getAPINode().getParents();
    Model model = null;
    if (table.canShowExpressions()) {
      model = node.getAPINode().getModel();
    }
    if(model == null)
      return;
    NodeList modelNodes = model.getNodes();
    boolean validNodes = false;

    addNodeCombo.removeAllItems();
    addNodeCombo.addItem(GarverenGUIConstants.get("EBW_ITEM_Select"));
    for (ListIterator i = pars.listIterator(); i.hasNext();) {
      COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)  i.next();
      if (((n instanceof COM.garveren.HAPI.DiscreteChanceNode) || 
           (n instanceof COM.garveren.HAPI.DiscreteDecisionNode)) && !(modelNodes.contains(n))){
        addNodeCombo.addItem(GarverenGUIUtils.getNodeTitle(n));        
        validNodes = true;
                
      }
    }    
    if(!validNodes) {
      addNodeCombo.removeAllItems();
      addNodeCombo.addItem(GarverenGUIConstants.get("EBW_ITEM_Not_Available")); 
    }
    addNodeCombo.validatePopupWidth();
    this.validate();
  }
  
  //Populates the remove node combo 
  private void populateRemoveNodeCombo() throws ExceptionGarveren {
    // Lists every node already in the model, of any type, after the prompt entry, and falls back
    // to "not available" when the model has no nodes.
    if(removeNodeCombo == null) {
      return;
    }

    Model model = null;
    if (table.canShowExpressions()) {
      model = node.getAPINode().getModel();
    }
    if(model == null)
      return;
    NodeList modelNodes = model.getNodes();
    boolean validNodes = false;

    removeNodeCombo.removeAllItems();
    removeNodeCombo.addItem(GarverenGUIConstants.get("EBW_ITEM_Select"));
    for (ListIterator i = modelNodes.listIterator(); i.hasNext();) {
      COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)  i.next();
      removeNodeCombo.addItem(GarverenGUIUtils.getNodeTitle(n));        
      validNodes = true;
    }    
    if(!validNodes) {
      removeNodeCombo.removeAllItems();
      removeNodeCombo.addItem(GarverenGUIConstants.get("EBW_ITEM_Not_Available")); 
    }
    removeNodeCombo.validatePopupWidth();
    this.validate();
  }

  /**
   * Returns the model expression of the column being edited, or null
   * if there is none or it contains a syntax error.
   * @return the expression
   * @throws ExceptionGarveren 
   */
  public Expression getExpression() throws ExceptionGarveren {
 
    // A model expression whose text contains the syntax-error marker is returned as null, as is
    // one that throws ExceptionSyntax, so the builder then starts empty.
    Expression e = null;
    try { 
      e = apiNode.getModel().getExpression(apiColumn);
      if(e != null) {
        if(e.expressionToString().indexOf("HR_Syntax_Error") >= 0)
          e = null;
      }
    } catch(ExceptionSyntax exSyn){

    }
    return e;
  }

  /**
   * Writes the expression into the model at apiColumn, so apiColumn must have been set by a cell
   * selection first.
   */
  private void setExpression(Expression e) throws ExceptionGarveren {
    apiNode.getModel().setExpression(apiColumn, e);
  }
  
  ///////////////////////////////////////////////////////////////////////
  //
  //     Below are the listeners: They are fired by the buttons and fields.
  //
  //////////////////////////////////////////////////////////////////////////
  
  //Adds the parent selected in the add node combo to the model.
  private class AddListener implements ActionListener
  {
    /**
     * Inside this class, table is the frame interface, t is the dialog's table copy and node is
     * the API node; these fields shadow the outer fields with the same names.
     */
    NodeTableFrameInterface table;
    NodeTable t;
    COM.garveren.HAPI.Node node;
    NodeList pars;
    public AddListener(NodeTable t, NodeTableFrameInterface table, COM.garveren.HAPI.Node node) {
      this.table = table;
      this.node = node;
      this.t	= t;
    }    
    public void actionPerformed(ActionEvent e) {    
      try {

        // Parents are read again on every event, so the list follows changes made since the dialog
        // opened.
        pars = node.getParents();
        Model model = null;
        if (table.getTable().canShowExpressions()) {
          model = node.getModel();
        }
        if(model == null)
          return;
        for (ListIterator i = pars.listIterator(); i.hasNext();) {
          COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)  i.next();
          // Nodes are matched by title, and the loop does not break, so every qualifying parent
          // with the selected title is added.
          if (((n instanceof COM.garveren.HAPI.DiscreteChanceNode) || 
               (n instanceof COM.garveren.HAPI.DiscreteDecisionNode)) && 
               (GarverenGUIUtils.getNodeTitle(n).equals(addNodeCombo.getSelectedItem()))) {
            // Adds the node through the frame's table, then refreshes both combos so the node
            // moves from the add list to the remove list, and reloads the dialog's copy.
            table.getTable().addModelNode(n);
            expressionTable = table.getTable().getExpressionTable();
            populateAddNodeCombo();
            populateRemoveNodeCombo();
            t.setNode(node);
            bottomPanel.repaint();
            validate();
          }
          // Runs once for each parent while the frame is visible, whether or not that parent
          // matched.
          if(table.isVisible())
            table.checkMinimumSizeConstraint();
        }

      } catch (ExceptionGarveren exc) {          
        new GarverenGUIError(exc.getMessage());
      }  
    }
  }
  
  //Removes the node selected in the remove node combo from the model.
  private class RemoveListener implements ActionListener
  {
    NodeTableFrameInterface table;
    NodeTable t;
    COM.garveren.HAPI.Node node;
    NodeList pars;
    public RemoveListener(NodeTable t, NodeTableFrameInterface table, COM.garveren.HAPI.Node node) {
      this.table = table;
      this.node = node;
      this.t	= t;
    }    
    public void actionPerformed(ActionEvent e) {
      try {
        // Only parents that are discrete chance or decision nodes are compared with the selected
        // title, and each match is removed through the frame's table before both combos are
        // rebuilt.
        pars = node.getParents();
        for (ListIterator i = pars.listIterator(); i.hasNext();) {
          COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)  i.next();
          if (((n instanceof COM.garveren.HAPI.DiscreteChanceNode) || 
               (n instanceof COM.garveren.HAPI.DiscreteDecisionNode)) && 
               (GarverenGUIUtils.getNodeTitle(n).equals(removeNodeCombo.getSelectedItem()))) {
            table.getTable().removeModelNode(n);
            expressionTable = table.getTable().getExpressionTable();
            populateAddNodeCombo();
            populateRemoveNodeCombo();
            t.setNode(node);
            bottomPanel.repaint();
            validate();
          }
        }
        if(table.isVisible())
          table.checkMinimumSizeConstraint();

      } catch (Exception exc) {          
        new GarverenGUIError(exc);
      }          
    }
  }
    
  /**
   * Transfers the expressions into the frame's table first and then into the dialog's copy; if the
   * first call throws, the copy is not transferred.
   */
  private class TransferToTableListener implements ActionListener
  { 
    public TransferToTableListener() {      
    }     
    public void actionPerformed(ActionEvent e) {
      try {
        frameTable.getTable().transferToCPT();
        table.transferToCPT();
      } catch (ExceptionInvalidExpression exc) {
        // An invalid expression shows only the general message; each of the other HAPI failures
        // below adds its own detail message on a new line.
        new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions"));
      } catch (ExceptionInappropriateArguments exc) {
        new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n"+exc.getMessage());
      } catch (ExceptionInsufficientStateRange exc) {
        new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n"+exc.getMessage());
      } catch (ExceptionSyntax exc) {
        new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n"+exc.getMessage());
      } catch (ExceptionDivisionByZero exc) {
        new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n" + exc.getMessage());
      } catch (ExceptionInvalidStateValues exc) {
        new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n" + exc.getMessage());
      } catch (ExceptionComputationFailed exc) {
        new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n" + exc.getMessage());
      } catch (Exception exc) {          
        new GarverenGUIError(exc);
      }          
    }
  }
  
  /**
   * Same error handling as the transfer action, but it regenerates the table view of both tables,
   * the frame's first.
   */
  private class ShowAsTableListener implements ActionListener
  { 
    public ShowAsTableListener() {      
    }     
    public void actionPerformed(ActionEvent e) {
      try {
        frameTable.getTable().generateTable();
        table.generateTable();
      } catch (ExceptionInvalidExpression exc) {
        new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions"));
      } catch (ExceptionInappropriateArguments exc) {
        new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n"+exc.getMessage());
      } catch (ExceptionInsufficientStateRange exc) {
        new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n"+exc.getMessage());
      } catch (ExceptionSyntax exc) {
        new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n"+exc.getMessage());
      } catch (ExceptionDivisionByZero exc) {
        new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n" + exc.getMessage());
      } catch (ExceptionInvalidStateValues exc) {
        new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n" + exc.getMessage());
      } catch (ExceptionComputationFailed exc) {
        new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n" + exc.getMessage());
      } catch (Exception exc) {          
        new GarverenGUIError(exc);
      }          
    }
  }
  
  
  private class BarModeListener implements ActionListener
  { 
    public BarModeListener() {      
    }     
    public void actionPerformed(ActionEvent e) { 
      // The flag holds getInvalidTable's result, so it ends up true when either the frame's or the
      // dialog's table model reports an invalid table. For node types other than discrete chance
      // and utility it stays true.
      boolean validTable = true;
      if(apiNode instanceof COM.garveren.HAPI.DiscreteChanceNode) {
        validTable = ((DiscreteChanceNodeTableModel)frameTable.getTable().getTable().getModel()).getInvalidTable();
        if(!validTable) {
          validTable = ((DiscreteChanceNodeTableModel)table.getTable().getModel()).getInvalidTable();
        }
      }
      if(apiNode instanceof COM.garveren.HAPI.UtilityNode) {
        validTable = ((UtilityNodeTableModel)frameTable.getTable().getTable().getModel()).getInvalidTable();
        if(!validTable) {
          validTable = ((UtilityNodeTableModel)table.getTable().getModel()).getInvalidTable();
        }
      }
      // Combo index 0 sets display mode 0 and index 2 sets mode 3; index 1 sets mode 3 and then
      // mode 1, on the frame's table first each time.
      if(!validTable) {
        if(barModeCombo.getSelectedIndex()==(0))
          try {
            frameTable.getTable().setDisplayMode(0);
            table.setDisplayMode(0);
          } catch (Exception ex) {
            new GarverenGUIError(ex);
          }          

        if(barModeCombo.getSelectedIndex()==(1))
          try {
            frameTable.getTable().setDisplayMode(3);
            table.setDisplayMode(3);
            frameTable.getTable().setDisplayMode(1);
            table.setDisplayMode(1);
          } catch (Exception ex) {
            new GarverenGUIError(ex);
          }
        if(barModeCombo.getSelectedIndex()==(2))
          try {
            frameTable.getTable().setDisplayMode(3);
            table.setDisplayMode(3);
          } catch (Exception ex) {
            new GarverenGUIError(ex);
          }
      } else {
        // When the table is reported invalid, the view falls back to the first entry and no
        // display mode is changed.
        barModeCombo.setSelectedIndex(0);
      }
    }
  }
  
  //Opens a nested function step.
  private class FunctionListener implements ChangeListener {
    public void stateChanged(ChangeEvent evt) {
      // An Expression carried as the event source becomes the starting expression of the nested
      // step; any other source starts the step empty.
      Object source = evt.getSource();
      Expression e = null;
      if(source instanceof Expression) {
        e = (Expression)source;
      }
      // The current builder is pushed inside createExpressionPanel, so the new step opens one
      // level deeper in the mode the current step asks for.
      createExpressionPanel(builder.getNextMode(), e);   
    }
  }
  
  //Listener for ok on the ebw.
  private class OkListener implements ChangeListener {
    public void stateChanged(ChangeEvent evt) {
      // In a nested step the finished expression becomes the text of the parent's active field, an
      // empty string if it is null, and the parent step is shown again.
      Expression e = builder.getExpression();
      if(steps.size() >= 1) {
        expressionPanel.removeAll();
        builder = steps.getLast();
        try {
          steps.removeLast();
          if(e != null) {
            builder.setActiveFieldText(e.expressionToString());
          } else {
            builder.setActiveFieldText("");
          }
        } catch(ExceptionGarveren exHug){
          new GarverenGUIError(exHug.getMessage());
        }
        updateExpressionPanel(builder);
      } else {
        // At the root the expression is written first, so if setExpression throws, the dialog
        // stays in the builder and the controls stay disabled.
        try {
          setExpression(e);
          table.setNode(apiNode);
          builder = null;
          createExpressionPanel(BLANK_MODE, null);
          setEnableLeftBottom(true);
          // Refreshes the frame's node so its table shows the new expression.
          frameTable.getTable().getGUINode().updateTable();
        } catch(ExceptionInvalidExpression exHug){
          new GarverenGUIError(exHug.getMessage());
        } catch (ExceptionGarveren exc) {          
          new GarverenGUIError(exc.getMessage());
        }          
      }        
    }
  }
  
  //Listener for apply on the ebw.
  private class ApplyListener implements ChangeListener {
    /**
     * Pushes the current step's expression up through every enclosing step without closing any of
     * them, then writes the root expression to the model.
     */
    public void stateChanged(ChangeEvent evt) {
      ExpressionBuilderPanel fToTheRoot;
      if(steps.size() > 0) {
        fToTheRoot = steps.getFirst();
      } else {
        fToTheRoot = builder;
      }
      
      try {
        Expression e = builder.getCurrentExpression();
        if(steps.size() > 0) {
          // Works from the innermost step outward: with steps [root, mid] and an inner builder,
          // mid receives inner's text, then root receives mid's resulting expression.
          for(int i = steps.size() - 1; i >= 0; i--) {
            ExpressionBuilderPanel step = steps.get(i);
            if(e != null) {
              step.setActiveFieldText(e.expressionToString());
              e = step.getCurrentExpression();
            } else {
              // A null expression at any level stops the apply, and nothing is written to the
              // model.
              return;
            }
          }
        }
      } catch (ExceptionGarveren ex) {
        new GarverenGUIError(ex.getMessage());
        return;
      } 
    
      // The root is the bottom of the stack, or the builder itself when no step is nested.
      Expression e = fToTheRoot.getCurrentExpression();
      try {
        setExpression(e);
        table.setNode(apiNode);
      } catch(ExceptionInvalidExpression exHug){
        new GarverenGUIError(exHug.getMessage());
      } catch (ExceptionGarveren exc) {          
        new GarverenGUIError(exc.getMessage());
      }  
    }
  }
  
  private class BackListener implements ChangeListener {
    /**
     * Discards the current step: a nested step reopens its parent with the parent's field
     * unchanged, while at the root the dialog returns to blank without writing anything to the
     * model.
     */
    public void stateChanged(ChangeEvent evt) {

      if(steps.size() >= 1) {
        builder = steps.getLast();
        steps.removeLast();        
        updateExpressionPanel(builder);
      } else {
        try {
          builder = null;
          createExpressionPanel(BLANK_MODE, null);
          table.setNode(apiNode);
          setEnableLeftBottom(true);
        } catch(ExceptionInvalidExpression exHug){
          new GarverenGUIError(exHug.getMessage());
        } catch (ExceptionGarveren exc) {          
          new GarverenGUIError(exc.getMessage());
        }        
      }
    }
  }

  //The help listener for creating the help page.
  private class HelpListener implements ActionListener
  {
    String helpPage;

    public HelpListener(String s) {
      helpPage = s;
    }

    /**
     * The page is set on every click, but the panel is positioned only when it is hidden.
     */
    public void actionPerformed(ActionEvent e) {
      helpPanel.setHelpPage(helpPage);
      if (helpPanel.isVisible()==false)
      {
        // Tries left of the dialog, then right, then the screen's left edge; with the dialog at
        // x=300 and width 600 and a help panel 400 wide, -100 is too small, and 900 is used unless
        // 1300 exceeds the screen width minus 5.
        int x = getX()-helpPanel.getWidth();
        if(x < 5) {
          x = getX()+getWidth();
          if((x+helpPanel.getWidth()) > (Toolkit.getDefaultToolkit().getScreenSize().width-5))
            x = 5;
        }
        helpPanel.setLocation(x,getY());
        helpPanel.setVisible(true);
      }
    }

  } //End HelpListener

  //Applies the number of samples per interval to the model.
  private class SamplesPerIntervalListener implements ChangeListener
  {
    Model model;
    
    public SamplesPerIntervalListener(Model model) {
      this.model = model;
    }
    
    /**
     * Each spinner change is written to the model at once and reported on the status bar; the cast
     * holds because the spinner model was built from ints and so yields Integer values.
     */
    public void stateChanged(ChangeEvent e) {
      try {
        model.setNumberOfSamplesPerInterval(
                            ((Integer)samplesSpinner.getValue()).intValue());
        Garveren.mainFrame.getStatusBar().write(
                                    GarverenGUIConstants.get("SAMPLES_PER_INTERVAL_Applied") + 
                                    samplesSpinner.getValue());
      } catch (Exception exc) {
        new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_set_samples_interval_") + 
                          exc.getMessage());
      }
    }
  } //End SamplesPerIntervalListener 
  

  private class ExpressionChangeListener implements ChangeListener
  {
    public void stateChanged(ChangeEvent e) {
      String fullStr = "", fullStrWithTags = "";
      // Only a live builder is rendered; the blank panel leaves the field as createBlankPanel set
      // it.
      if(steps.size() >= 0 && builder != null) {
        String stringE = builder.getStringExpression();
        // "#" marks where the current step's expression starts in the full text
        String stringEWithTags = "#" + stringE;
        fullStrWithTags = stringEWithTags;
        // Wraps the text from the innermost step outward, each enclosing step embedding its
        // child's text in its own; with no steps the full text is just the marked current text.
        for(int i = steps.size() - 1; i >= 0; i--) {
          ExpressionBuilderPanel step = steps.get(i);
          if(i == steps.size() - 1) {
            fullStrWithTags = step.getStringExpression(stringEWithTags);
          } else {
            fullStrWithTags = step.getStringExpression(fullStrWithTags);
          }
        }
        // If the enclosing steps produce "f(#x+1)", eStart is 2, removing the marker gives
        // "f(x+1)" and the selection 2 to 5 covers "x+1"; the offsets agree only while no "#"
        // comes before the marker.
        int eStart = fullStrWithTags.indexOf(stringEWithTags);
        int eLength = stringE.length() + 0;
        // Splitting on the marker and joining the pieces removes every "#" from the displayed
        // text.
        String[] strs = fullStrWithTags.split("#");
        for(int i = 0; i < strs.length; i++) {
          fullStr += strs[i];
        }
        expressionField.setText(fullStr);
        expressionField.setToolTipText(expressionField.getText());
        expressionField.requestFocus(true);
        expressionField.setSelectionStart(eStart);
        expressionField.setSelectionEnd(eStart+eLength);
        expressionField.setSelectedTextColor(Color.RED);
        expressionField.repaint();
        expressionField.validate();
        builder.setActiveTextFocus(true);
      }
    }
  }
  
  
  public class CellSelectionListener implements ListSelectionListener {

    ExpressionTable exTable;

    CellSelectionListener(ExpressionTable exTable) {
      this.exTable = exTable;
    }

    /**
     * Empty selections and events still adjusting are skipped, so each settled click opens the
     * builder once.
     */
    public void valueChanged(ListSelectionEvent e) {
      ListSelectionModel rowSM = (ListSelectionModel)e.getSource();
      
      if(((ListSelectionModel)e.getSource()).isSelectionEmpty() || 
         ((ListSelectionModel)e.getSource()).getValueIsAdjusting()) {
        
      } else {
        try {
          // Both indexes are view positions in the dialog's expression table.
          editingRow = exTable.getSelectedRow();
          editingColumn = exTable.getSelectedColumn();
          /*
           * Procedure for converting from the ETC to the API column number.
           * ETC:     O A B C D E F G
           * Visible: O   B C D E F G
           * API:     O A B C D E F G
           */
          
          
          int visibleColumns = ((ExpressionTableColumnModel)et.getColumnModel()).getVisibleColumns(); 
          int lastColumn = ((ExpressionTableColumnModel)et.getColumnModel()).getLastVisibleColumnIndex();
          // Counts back from the last visible column by the number of visible columns from the
          // selected one onward; for example, 7 visible columns, a last visible index of 8 and
          // view column 2 give 8 - (7 - 2) = 3.
          apiColumn = (lastColumn - (visibleColumns - editingColumn));
          // Opens a builder holding the model's current expression for that column, or an empty
          // one if getExpression returns null, and locks the table controls until ok or back at
          // the root.
          createExpressionPanel(FROM_NODE_MODE, getExpression());
          setEnableLeftBottom(false);
        } catch (ExceptionGarveren fC) {
          new GarverenGUIError(fC.getMessage());
        }
      }
      // Runs for every selection event, including the skipped ones.
      mainPanel.validate();
    }
  }
}
