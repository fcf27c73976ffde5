/*
 * Shows a modal dialog in which the user picks an expression column in a read-only copy of a
 * node's table and edits that column's expression through a stack of nested builder panels.
 * Selecting a cell sets apiColumn, opens the first builder with the stored expression, and
 * disables the left-hand controls. Opening a function pushes the current builder onto steps, and
 * OK or Back pops it again. OK on the outermost panel writes the expression to the model and
 * returns to the blank panel, while Apply writes the whole stack without leaving it. The left-hand
 * options act on both the wizard's own table and the owning frame's table, frame first.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionComputationFailed;
import COM.garveren.HAPI.ExceptionDivisionByZero;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInappropriateArguments;
import COM.garveren.HAPI.ExceptionInsufficientStateRange;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidStateValues;
import COM.garveren.HAPI.ExceptionNotCompiled;
import COM.garveren.HAPI.ExceptionSyntax;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  Modal dialog for building the expressions of a node's table step by step.
 */
public class ExpressionBuilderWizard extends JDialog
{
    /**
     * createExpressionPanel treats BLANK_MODE as "show the placeholder". Any other value, such as
     * FROM_NODE_MODE on cell selection, is passed on to ExpressionBuilderPanel as its open mode.
     */
    public static final int BLANK_MODE = -2;
    public static final int FROM_NODE_MODE = -1;
	/**
	 * Stack of the outer builder panels. The last element is the panel the current builder returns
	 * into, and size()+1 numbers the current function in its title.
	 */
	private LinkedList<ExpressionBuilderPanel> steps;
	/**
	 * View row and column of the cell last selected in the wizard's expression table.
	 */
	private int editingRow,editingColumn;

	private JPanel mainPanel,tablePanel,choisePanel,buttonPanel,bottomPanel,expressionFieldPanel;
    private HelpPanel helpPanel;
	private JPanel expressionPanel;
	private JSplitPane splitPanel;
	private JScrollPane tableScrollPane;
	private JButton backButton,manualButton,buildButton,
	  cancelButton,helpButton,showAsTableButton,transferButton,expandButton;
	private JComboBox typeCombo,barModeCombo;
	private GarverenComboBox addNodeCombo,removeNodeCombo;
	private JLabel addNodeLabel,removeNodeLabel,typeLabe,expressionLabel,samplesLabel,barModeLabel;
	private ParentInserterField expressionField;
	private JSpinner samplesSpinner;
	private Container contentPane;
	protected Cursor selectCursor;
	protected Cursor defaultCursor;
	private String selectText = GarverenGUIConstants.get("EBW_Select_To_Build");
	/**
	 * table is the wizard's own non-editable NodeTable for node. The frame's table is reached only
	 * through frameTable.
	 */
	private NodeTable table,originalTable;
	private GraphicTable graphicTable;
	private NodeList parents ;
	/**
	 * expressionTable belongs to the frame's table and is refetched after a node is added or
	 * removed. et belongs to the wizard's table and drives cell selection and the cursor.
	 */
	private ExpressionTable expressionTable, et;
	private NodeTableFrameInterface frameTable;

	private Node node, originalNode;
	private COM.garveren.HAPI.Node apiNode;
	private Expression expression;
	private GarverenGUIFrame guiFrame;
	/**
	 * Builder panel currently shown. It is null while the blank placeholder is up, and that null
	 * makes the next createExpressionPanel start a new steps list.
	 */
	private ExpressionBuilderPanel builder;
	/**
	 * Reference to the dialog for anonymous listeners, where this would name the listener instead.
	 */
	private ExpressionBuilderWizard ebw;
	/**
	 * Open expression viewer, or null. expandButton stays disabled while it is non-null.
	 */
	private ExpressionViewer expandedField;
	/**
	 * Model column index read by getExpression and written by both setExpression methods. It is
	 * set only by CellSelectionListener.
	 */
	private int apiColumn;

	/**
	 * Builds every panel, then shows the dialog. The third super argument makes it modal, so
	 * setVisible(true) blocks until the dialog is closed.
	 */
	public ExpressionBuilderWizard(GarverenGUIFrame guiFrame,NodeTableFrameInterface frameTable, Node node, Expression expression) throws ExceptionGarveren
	{
		super(Garveren.mainFrame, GarverenGUIUtils.getNodeTitle(node.getAPINode()), true);
		this.guiFrame=guiFrame;
		this.node=node;
		this.ebw = this;
		this.apiNode=node.getAPINode();
		// A failure to read the parents is reported, but construction goes on with parents left
		// null.
		try
		{
			parents = apiNode.getParents();
		}
		catch(Exception e)
		{
			new GarverenGUIError(e);
		}
		createCursors();
		contentPane=getContentPane();
		this.expression=expression;
		// Only discrete chance nodes get a graphicTable. Despite the indentation, the next two
		// lines run for every node type.
		if (apiNode instanceof COM.garveren.HAPI.DiscreteChanceNode)
				graphicTable=new GraphicTable(node);
			table=new NodeTable(node);
			// The copy is read-only, so a click only selects a cell, and the selection picks the
			// column to edit.
			table.setEditable(false);

		this.frameTable=frameTable;
        expressionTable = this.frameTable.getTable().getExpressionTable();
        et = this.table.getExpressionTable();
		// With single selection, one click maps to exactly one column for CellSelectionListener.
		CellSelectionListener listener = new CellSelectionListener(et);
		ListSelectionModel selectionModel = et.getSelectionModel();
		et.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		selectionModel.addListSelectionListener(listener);
		et.addMouseListener(new PointingListener());
		et.addMouseMotionListener(new ExpressionMotionListener());
		et.setToolTipText(selectText);
		
		expressionFieldPanel=new JPanel(new BorderLayout());
		expressionField = new ParentInserterField(40);
		// The field is still empty here. ExpressionChangeListener later keeps the tooltip equal to
		// the full text.
		expressionField.setToolTipText(this.expressionField.getText());
		expressionField.setEditable(false);
		expressionField.setBackground(Color.YELLOW);
		expandButton = new JButton(GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.PLUS.getValue()));
		expandButton.setMargin(new GarverenInsets());
		expandButton.setToolTipText( GarverenGUIConstants.get("EBW_Open_Expression_Viewer") );
		// Opens a non-modal viewer below the field. The button stays disabled until the viewer's
		// close button or its windowClosed handler enables it again.
		expandButton.addActionListener(new ActionListener()
		{public void actionPerformed( ActionEvent e)
			{
				expandedField = new ExpressionViewer( ebw, 
						GarverenGUIConstants.get("EBW_Expression_Viewer"), 
											false,
										    expressionField);
				expandButton.setEnabled(false);
			}
		});
		expressionLabel=new JLabel(GarverenGUIConstants.get("EBW_BUTTON_Fx"));
		expressionFieldPanel.add( expressionField,BorderLayout.CENTER);
		expressionFieldPanel.add( expandButton,BorderLayout.EAST);
		

        // One help panel is created here and reused by HelpListener.
        helpPanel=new HelpPanel(this);
		
		// mainPanel and the content pane use one-cell grids, so the node panel fills the whole
		// dialog.
		mainPanel = new JPanel(new GridLayout(1, 1));

		JPanel nodePanel = new JPanel(new BorderLayout(5, 5));
		splitPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// Order matters. createExpressionPanel(BLANK_MODE) writes to expressionField, and the
		// choice panel reads table, so both must exist before these calls.
		createChoisePanel();
		createExpressionPanel(BLANK_MODE,null);
		createTablePanel();
		createButtonPanel();
		JPanel upperPanel=new JPanel(new BorderLayout());
		upperPanel.setBorder(BorderFactory.createEtchedBorder());
		TitledPanel optionsTitledPanel= new TitledPanel( GarverenGUIConstants.get("EBW_TITLE_Options"));
		optionsTitledPanel.add(choisePanel);
		upperPanel.add( optionsTitledPanel,BorderLayout.WEST);
		upperPanel.add( expressionPanel,BorderLayout.CENTER);
		nodePanel.add( upperPanel,BorderLayout.NORTH);
		JPanel buttonUpperPanel= new JPanel( new GridLayout( 1,1));
		buttonUpperPanel.add(buttonPanel);
		bottomPanel= new JPanel( new BorderLayout());
		bottomPanel.setBorder(BorderFactory.createEtchedBorder());
		bottomPanel.add(tablePanel,BorderLayout.CENTER);
		bottomPanel.add( buttonUpperPanel,BorderLayout.SOUTH);
		nodePanel.add( bottomPanel,BorderLayout.CENTER);
		mainPanel.add(nodePanel);
		getContentPane().setLayout(new GridLayout(1, 1));
		getContentPane().add(mainPanel);
		pack();
		GarverenGUIUtils.centerComponent(Garveren.mainFrame,this);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Keeps the dialog at 850 by 600 or larger after any resize.
		addComponentListener(new ResizedListener(this));
		setVisible(true);
		setResizable(true);
	}
	
	/**
	 * selectCursor is shown over table columns by the mouse listeners, and defaultCursor restores
	 * the normal pointer.
	 */
	private void createCursors()
	{
		Toolkit toolkit = getToolkit();
		Point point = GarverenGUIConstants.SELECT_CURSOR_HOTSPOT;
		Image image = GarverenGUIConstants.SELECT_CURSOR_IMAGE;
		selectCursor = toolkit.createCustomCursor(image, point, "SELECT Cursor");
		defaultCursor = Cursor.getDefaultCursor();
	}


	/**
	 * Builds the left column top to bottom: add-node combo, remove-node combo, view mode, samples
	 * per interval, then the show-as-table and transfer buttons, separated by rigid spacers.
	 */
	private void createChoisePanel()
	{
		choisePanel = new JPanel( new BorderLayout() );
		JPanel upperChoicePanel = new JPanel();
		    JPanel addNodePanel = new JPanel(new GridLayout(2, 1));
			upperChoicePanel.setLayout(new BoxLayout(upperChoicePanel, BoxLayout.Y_AXIS));	
			addNodeLabel = new JLabel(GarverenGUIConstants.get("EBW_LABEL_Add_Model_Node"));
		    addNodeLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		    addNodeCombo = new GarverenComboBox();
		    if(!SettingsParser.getPreferences().useTheme) addNodeCombo.setBackground(Color.WHITE);
		    // Both combo listeners receive the wizard's table and the frame interface. Inside
		    // them, the field named table is the frame interface, not this class's table.
		    addNodeCombo.addActionListener(new AddListener(this.table,this.frameTable,node.getAPINode()) );
		    removeNodeLabel = new JLabel(GarverenGUIConstants.get("EBW_LABEL_Remove_Model_Node"));
		    removeNodeLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		    removeNodeCombo = new GarverenComboBox();
		    if(!SettingsParser.getPreferences().useTheme) removeNodeCombo.setBackground(Color.WHITE);
		    removeNodeCombo.addActionListener(new RemoveListener(this.table,this.frameTable,node.getAPINode()) );
		    try
		    {
			    populateAddNodeCombo();
			    populateRemoveNodeCombo();
		    	// A fixed width of 100 stops long node titles from widening the column.
		    	// validatePopupWidth, called while populating, sizes only the popup.
		    	addNodeCombo.setPreferredSize(new Dimension(100,addNodeCombo.getPreferredSize().height));
		    	removeNodeCombo.setPreferredSize(new Dimension(100,removeNodeCombo.getPreferredSize().height));
		        Model m = table.getNode().getModel();
		        samplesLabel = new JLabel(GarverenGUIConstants.get("EBW_LABEL_Samples_Interval"));
				// Because of the double bounds, the spinner uses its double overload. Its values
				// are Doubles starting at the model's current count, from 1 up to
				// Integer.MAX_VALUE in steps of 1.
				samplesSpinner=new JSpinner(new SpinnerNumberModel(m.getNumberOfSamplesPerInterval(),1.0, Integer.MAX_VALUE,1.0));
				samplesSpinner.addChangeListener(new SamplesPerIntervalListener());    	
		    }
		    catch(Exception e)
		    {
		    	new GarverenGUIError(e);
		    }
		showAsTableButton = new JButton(GarverenGUIConstants.get("EBW_LABEL_Show_As_Table"));
		showAsTableButton.addActionListener(new ShowAsTableListener());
		transferButton = new JButton(GarverenGUIConstants.get("EBW_LABEL_Transfer_To_Table"));
		transferButton.addActionListener( new TransferToTableListener() );
		
		     barModeLabel = new JLabel(GarverenGUIConstants.get("VIEW"));
		     barModeLabel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		     // The item order fixes the indices BarModeListener tests: 0 normal, 1 bar, 2 pure
		     // bar.
		     String [] barItems = new String[] {GarverenGUIConstants.get("EBW_BUTTON_Normal_Mode"),
                                GarverenGUIConstants.get("EBW_BUTTON_Bar_Mode"),
                                GarverenGUIConstants.get("EBW_BUTTON_Pure_Bar_Mode")};
             barModeCombo= new JComboBox(barItems);
             if(!SettingsParser.getPreferences().useTheme) barModeCombo.setBackground(Color.WHITE);
		     barModeCombo.addActionListener(new BarModeListener());
		     // Only discrete chance nodes can switch view mode.
		     if(apiNode instanceof COM.garveren.HAPI.DiscreteChanceNode)
			 	barModeCombo.setEnabled(true);
			  else
			 	barModeCombo.setEnabled(false); 
	    addNodePanel.add(addNodeLabel);
		addNodePanel.add(addNodeCombo);
		upperChoicePanel.add(Box.createRigidArea(new Dimension(1, 5)));		
		upperChoicePanel.add(addNodePanel);
	    JPanel removeNodePanel = new JPanel(new GridLayout(2, 1));
		removeNodePanel.add(removeNodeLabel);
		removeNodePanel.add(removeNodeCombo);
		upperChoicePanel.add(Box.createRigidArea(new Dimension(1, 10)));		
		upperChoicePanel.add(removeNodePanel);
		JPanel barModePanel =new JPanel( new GridLayout(2,1) );
		barModePanel.add(barModeLabel);
		barModePanel.add(barModeCombo);
		upperChoicePanel.add(Box.createRigidArea(new Dimension(1, 10)));		
		upperChoicePanel.add(barModePanel);	
			    JPanel samplesPanel=new JPanel( new GridLayout(2, 1) );
			    samplesPanel.add(samplesLabel);
		    	samplesPanel.add(samplesSpinner);
        upperChoicePanel.add(Box.createRigidArea(new Dimension(1, 10)));		
		upperChoicePanel.add(samplesPanel);		
		    JPanel showTablePanel=new JPanel( new GridLayout( 1,1) );
		    showTablePanel.add(showAsTableButton);     
        upperChoicePanel.add(Box.createRigidArea(new Dimension(1, 15)));		
		upperChoicePanel.add(showTablePanel);
			JPanel transferPanel=new JPanel( new GridLayout( 1,1) );
		transferPanel.add(transferButton);		
		upperChoicePanel.add(Box.createRigidArea(new Dimension(1, 10)));		
		upperChoicePanel.add(transferPanel);
		   	choisePanel.add(upperChoicePanel,BorderLayout.WEST);
	} 

	/**
	 * For BLANK_MODE it shows the placeholder. Otherwise, when no builder is open it starts a new
	 * steps list, and when one is open it pushes that builder. A new panel is then created with
	 * five listeners wired back to the wizard. Example: opening a function from "Function: 1"
	 * pushes it, so steps.size() is 1 and the new title reads "Function: 2".
	 */
	private void createExpressionPanel(int openPanel, Expression exp) {
		if(openPanel == BLANK_MODE)
			createBlankPanel();
		else {
			if(builder == null)
				steps = new LinkedList<ExpressionBuilderPanel>();
			else { 
				builder.getExpression();
				steps.add(builder);
			}
			builder = new ExpressionBuilderPanel(guiFrame,node,exp,openPanel,GarverenGUIConstants.get("EBW_TITLE_Function")+": "+(steps.size()+1));
			builder.addFunctionListener(new FunctionListener());	
			builder.addBackListener(new BackListener());
			builder.addOkListener(new OkListener());
			builder.addExpressionListener(new ExpressionChangeListener());
			builder.addApplyListener(new ApplyListener());
			updateExpressionPanel(builder);
		}
	}

	/**
	 * Reuses expressionPanel after the first call. It clears builder and the shared field, so a
	 * later cell selection begins a fresh stack.
	 */
	private void createBlankPanel() {
		if(expressionPanel == null)
			expressionPanel = new JPanel(new GridLayout(1, 1));
		else expressionPanel.removeAll();
		builder = null;
		expressionField.setText("");
		expressionField.setToolTipText("");
		expressionPanel.add(getBlankPanel());
		expressionPanel.setVisible(true);
		expressionPanel.repaint();
		expressionPanel.validate();
		validate();
	}

	/**
	 * If reading the node title throws ExceptionGarveren, the label stays empty and only the
	 * titled border remains. The preferred size of 500 by 470 reserves room for builder panels.
	 */
	private JPanel getBlankPanel() {
		JLabel blankPanel = new JLabel("",SwingConstants.CENTER);
		try {
			String text = getEmptyPanelContent( GarverenGUIConstants.get("EBW_TITLE_EBP"),
			                                    GarverenGUIUtils.getNodeTitle(apiNode),
				                                GarverenGUIConstants.get("EBW_MSG_Click") );
			blankPanel = new JLabel(text, SwingConstants.CENTER);
		}
		catch( ExceptionGarveren e ) {
			
		}
		JPanel panel = new JPanel(new BorderLayout());
		panel.setPreferredSize(new Dimension(500, 470));
		panel.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("EBW_TITLE_EBP")));
		panel.add(blankPanel,BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Puts the builder panel on top and the shared field panel below it. Adding
	 * expressionFieldPanel to the new layout moves it out of any earlier one, since a Swing
	 * component has one parent. The notify call lets ExpressionChangeListener rebuild the field
	 * text for the new stack.
	 */
	private void updateExpressionPanel(ExpressionBuilderPanel p) {
		expressionPanel.removeAll();
		JPanel newPanel = new JPanel(new BorderLayout());
		JPanel upperPanel = new JPanel(new BorderLayout());
		upperPanel.add(p,BorderLayout.NORTH);
		newPanel.add(upperPanel,BorderLayout.NORTH);
		JPanel fieldPanel = new JPanel(new BorderLayout());
		fieldPanel.add(expressionFieldPanel,BorderLayout.NORTH);
		newPanel.add(fieldPanel,BorderLayout.CENTER);
		expressionPanel.add(newPanel);
		if(builder != null)
			builder.notifyExpressionListener();
		expressionPanel.setVisible(true);
		expressionPanel.repaint();
		expressionPanel.validate();
		validate();
	}

	/**
	 * Regenerates the wizard's table only when the frame table's model is not flagged invalid, for
	 * discrete chance and utility nodes. Any failure while building is reported, and tablePanel is
	 * then left unset.
	 */
	private void createTablePanel()
	{
		try
		{
			if( apiNode instanceof COM.garveren.HAPI.DiscreteChanceNode )
			{
				DiscreteChanceNodeTableModel tableModel = (DiscreteChanceNodeTableModel)
	  			    								  		   frameTable.getTable().getTable().getModel();
                if(tableModel.getInvalidTable()==false)
				    table.generateTable();
	    	}
			if( apiNode instanceof COM.garveren.HAPI.UtilityNode )
			{
				UtilityNodeTableModel tableModel = (UtilityNodeTableModel)
	  			    								  		   frameTable.getTable().getTable().getModel();
                if(tableModel.getInvalidTable()==false)
				    table.generateTable();
	    	}
			tablePanel = new JPanel(new GridLayout(1, 1));
			JPanel tablePanelForGraphic = new JPanel(new BorderLayout());
			Border thickBorder1 = BorderFactory.createEtchedBorder(Color.BLACK,Color.GRAY);
			ModeGraphicTable modeGraphicTable = new ModeGraphicTable(node,1L,(GenericTable)table.getTable());
			TableWrapper innerSplitPanel =new TableWrapper( table, table,modeGraphicTable);
		    innerSplitPanel.wrapInScrollPane();
		    innerSplitPanel.setPreferredSize(new Dimension(500,150));
			tablePanelForGraphic.add(innerSplitPanel);
		tableScrollPane=new JScrollPane(tablePanelForGraphic);
		tableScrollPane.setPreferredSize(new Dimension(450,100));
		// Setting the divider is best effort, and a failure leaves the default position.
		try
		{
			innerSplitPanel.contents.setDividerLocation(150);
		}
		catch(Exception e)
		{
			
		}
	    tablePanel.add(tablePanelForGraphic);
		}
		catch(Exception e)
		{
			new GarverenGUIError(e);
		}

	}
	
	/**
	 * Help sits at the left and Close at the right. Close disposes the dialog, which ends the
	 * blocking setVisible call in the constructor.
	 */
	private void createButtonPanel()
	{
		buttonPanel = new JPanel(new BorderLayout(5, 5) );
		helpButton = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Help"));
		helpButton.addActionListener(new HelpListener("help/ExpressionBuilderWizard.html") );
		
		cancelButton = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Close") );
		cancelButton.addActionListener(new ActionListener()
			{public void actionPerformed( ActionEvent e)
				{
					try
					{
						dispose(); 
					}
					catch( Exception exc)
					{
						new GarverenGUIError(exc);
					}
				}}
		);
        JPanel bottomLeftPanel = new JPanel();
		bottomLeftPanel.setLayout(new BoxLayout(bottomLeftPanel,BoxLayout.X_AXIS));
        bottomLeftPanel.add( Box.createRigidArea(new Dimension(10,5)) );
		bottomLeftPanel.add( helpButton);
        JPanel bottomRightPanel = new JPanel();
		bottomRightPanel.setLayout(new BoxLayout(bottomRightPanel,BoxLayout.X_AXIS));
		bottomRightPanel.add( cancelButton);
		bottomRightPanel.add( Box.createRigidArea(new Dimension(10,5)) );
		
		buttonPanel.add( bottomLeftPanel,BorderLayout.WEST);
		buttonPanel.add( bottomRightPanel,BorderLayout.EAST);
	}

	/**
	 * Called with false while a builder is open, so the user cannot change the table structure or
	 * pick another column mid-edit. Called with true when the stack is left. Disabling also resets
	 * the cursor and drops the "select" tooltip.
	 */
	private void setEnableLeftBottom( boolean b)
    {
	    transferButton.setEnabled( b );
	    addNodeCombo.setEnabled( b);
	    removeNodeCombo.setEnabled( b);
	    samplesSpinner.setEnabled( b);
	    et.setEnabled( b) ;
	    table.setEnabled( b);
	    if( et.isEnabled() == false )
	    {
	    	this.setCursor(defaultCursor);
	    	et.setToolTipText(null);
	    }
	    else
			et.setToolTipText(selectText);
    }

	/**
	 * Lists the node's parents that are discrete chance or decision nodes and are not yet among
	 * the model's nodes, after a leading "Select" item. It returns early when the combo or the
	 * model is missing. Example: parent A (discrete chance, in the model), B (discrete decision,
	 * not in the model) and C (another type) give "Select, B". With no candidate, the list holds
	 * only "Not available".
	 */
	private void populateAddNodeCombo() throws ExceptionGarveren
	{
		if( addNodeCombo == null)
			return ;

		// This local list shadows the parents field.
		NodeList parents = node.getAPINode().getParents();

		Model model = null;
		if (table.canShowExpressions())
		    model = node.getAPINode().getModel();
    	if( model== null)
	    	return;

		NodeList nodes = model.getNodes();

		boolean possible=false;

		addNodeCombo.removeAllItems();
		addNodeCombo.addItem(GarverenGUIConstants.get("EBW_ITEM_Select"));
		ListIterator li = parents.listIterator();
			while(li.hasNext())
			{	
				
				COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)li.next();
				if(	
		    	   (n instanceof COM.garveren.HAPI.DiscreteChanceNode ||
		    	   n instanceof COM.garveren.HAPI.DiscreteDecisionNode) &&
		    	   !nodes.contains(n))
				{
					addNodeCombo.addItem(GarverenGUIUtils.getNodeTitle(n));
					possible = true;
				}
			}

        if (!possible)
        {
        	addNodeCombo.removeAllItems();
            addNodeCombo.addItem(GarverenGUIConstants.get("EBW_ITEM_Not_Available"));
        }
		addNodeCombo.validatePopupWidth();
		validate();
	}
	
	/**
	 * Lists every node of the model, not only parents, after the "Select" item. It returns early
	 * when expressions cannot be shown or there is no model.
	 */
	private void populateRemoveNodeCombo() throws ExceptionGarveren
	{
		if( removeNodeCombo == null)
			return ;

		Model model = null;
		if (table.canShowExpressions())
		    model = node.getAPINode().getModel();
    	if( model== null)
	    	return;

		NodeList nodes = model.getNodes();

		boolean possible=false;

		removeNodeCombo.removeAllItems();
		removeNodeCombo.addItem(GarverenGUIConstants.get("EBW_ITEM_Select"));
		ListIterator li = nodes.listIterator();
			while(li.hasNext())
			{	
				COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)li.next();
				removeNodeCombo.addItem(GarverenGUIUtils.getNodeTitle(n));
				possible = true;
			}

		if (!possible)
        {
        	removeNodeCombo.removeAllItems();
            removeNodeCombo.addItem(GarverenGUIConstants.get("EBW_ITEM_Not_Available"));
        }
		removeNodeCombo.validatePopupWidth();
		validate();		
	}



	/**
	 * Reads the stored expression for apiColumn. A syntax error yields null, so the builder opens
	 * empty, while other ExceptionGarveren types propagate to CellSelectionListener.
	 */
	public Expression getExpression() throws ExceptionGarveren
	{
		Expression expression=null;

		try
		{
			expression = apiNode.getModel().getExpression(apiColumn);
		}
		catch (ExceptionSyntax es)
		{}

		return expression;
	}

	/**
	 * Writes into the model at apiColumn. Failures propagate, so OkListener and ApplyListener can
	 * report them.
	 */
	private void setExpression( Expression expression ) throws ExceptionGarveren
	{
		Expression expressionCopy = expression;
		apiNode.getModel().setExpression(apiColumn, expression);
	}

	/**
	 * Parses the text with a null third argument. Any exception is only printed, and the model
	 * stays as it was.
	 */
	private void setExpression( String exp)
	{
		try
		{
		apiNode.getModel().setExpression(apiColumn, exp,null);
		}
		catch( Exception a)
		{
			System.out.println("Exception in setExpression "+a.getMessage());
		}
	}

	/**
	 * Returns an HTML page with two inline CSS classes: a large centred title, a blank spacer
	 * paragraph, then the node title and the message on separate lines. The arguments are inserted
	 * without HTML escaping.
	 */
	private String getEmptyPanelContent(String title, String nodeTitle, String messageAboutConnection ) 
	{
	  String title_paragraph_style="style2";
	  String normal_paragraph_style="style1";
	  String result = "", css_styles="";
	  css_styles+="<style type=\"text/css\">"+
	    				"."+normal_paragraph_style+
	    				"{"+
	      				"text-align: center;"+
	      				"font-family: \"Dialog\";"+
	    				"}"+
	  					"."+title_paragraph_style+
	    				"    { "+
	      				"text-align: center;"+
	      				"font-family: \"Dialog\";"+
	      				"font-size: x-large;"+
	    				"}"+
					"</style>";
	  result =  "<html>"+
		        "<head>"+
		          "<title>"+title+"</title>"+
		          css_styles+  
		        "     </head>"+
		        "    <body>"+
				  "  <p class=\""+title_paragraph_style+"\">"+title+"</p>"+
				  "<p class=\""+normal_paragraph_style+"\">&nbsp;</p>"+
				  "\t  <p class=\""+normal_paragraph_style+"\">"+nodeTitle+"<br>"+messageAboutConnection+"</p>"+
				  " </body></html>";
	    return result;
	}


	/**
	 * Transfers the frame table first, then the wizard's table. If the first call throws, the
	 * second is skipped. Most API exception types give the invalid-expressions message plus the
	 * exception detail.
	 */
	private class TransferToTableListener implements  ActionListener
	{
		public void actionPerformed( ActionEvent e)
		{
			try 
			{
				frameTable.getTable().transferToCPT();
				table.transferToCPT();
			}
			catch( ExceptionInvalidExpression ex)
			{
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions"));
			}
			catch( ExceptionInappropriateArguments ex)
			{
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n"+ex.getMessage());
			}
			catch( ExceptionInsufficientStateRange ex)
			{
			    new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n"+ex.getMessage());
			}
			catch( ExceptionSyntax ex)
			{
			    new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n"+ex.getMessage());
			}
			catch( ExceptionDivisionByZero ex)
			{
			    new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n"+ex.getMessage());
			}
			catch( ExceptionInvalidStateValues ex)
			{
			    new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n"+ex.getMessage());
			}
			catch( ExceptionComputationFailed ex)
			{
			    new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n"+ex.getMessage());
			}
			catch( Exception ex)
			{
			    new GarverenGUIError(ex);
			}
		}
	}


	
	/**
	 * Regenerates both tables, frame first. ExceptionNotCompiled gets its own message about edit
	 * mode, and other failures are reported as in the transfer action.
	 */
	private class ShowAsTableListener implements ActionListener
	{
		public void actionPerformed( ActionEvent e)
		{
			try 
		    {
		    	frameTable.getTable().generateTable();
				table.generateTable();
		    }
			catch( ExceptionInvalidExpression ex)
			{
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions"));
			}
			catch( ExceptionInappropriateArguments ex)
			{
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n"+ex.getMessage());
			}
			catch( ExceptionInsufficientStateRange ex)
			{
			    new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n"+ex.getMessage());
			}
			catch( ExceptionSyntax ex)
			{
			    new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n"+ex.getMessage());
			}
			catch( ExceptionDivisionByZero ex)
			{
			    new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n"+ex.getMessage());
			}
			catch( ExceptionInvalidStateValues ex)
			{
			    new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n"+ex.getMessage());
			}
			catch( ExceptionComputationFailed ex)
			{
			    new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions")+"\n"+ex.getMessage());
			}
			catch( ExceptionNotCompiled ex)
			{
			    new GarverenGUIError(GarverenGUIConstants.get("str_table_cannot_be_generated_in_edit_mode"));
			}
			catch( Exception ex)
			{
			    new GarverenGUIError(ex);
			}
		}
	}
	
	/**
	 * invalid starts true, so any node type other than discrete chance or utility always snaps
	 * back to index 0. The wizard's table is checked only when the frame's table is valid. Modes
	 * are then set on both tables, frame first.
	 */
	private class BarModeListener implements ActionListener
	{
	
		public void actionPerformed(ActionEvent e)
		{
			boolean invalid=true;
			if(apiNode instanceof COM.garveren.HAPI.DiscreteChanceNode)
			{
				invalid = ((DiscreteChanceNodeTableModel)frameTable.getTable().getTable().getModel()).getInvalidTable();
				if(invalid==false)
				invalid= ((DiscreteChanceNodeTableModel)table.getTable().getModel()).getInvalidTable();
		    }
		    if(apiNode instanceof COM.garveren.HAPI.UtilityNode)
		    {
		    	invalid = ((UtilityNodeTableModel)frameTable.getTable().getTable().getModel()).getInvalidTable();
		    	if(invalid==false)
		    	invalid= ((UtilityNodeTableModel)table.getTable().getModel()).getInvalidTable();
		   	}
		   	if(invalid==false)
		   	{	

				if(barModeCombo.getSelectedIndex()==0) //classic
				{
					try
					{
						frameTable.getTable().setDisplayMode( 0);
						table.setDisplayMode( 0);
					}
					catch( Exception ex)
					{
						new GarverenGUIError(ex);
					}
				}
				if(barModeCombo.getSelectedIndex()==1) //bar
				{
					// Bar view sets mode 3 and then mode 1 on each table, in this order.
					try
					{
					frameTable.getTable().setDisplayMode( 3);
					table.setDisplayMode( 3);
					frameTable.getTable().setDisplayMode( 1);
					table.setDisplayMode( 1);
					}
					catch( Exception ex)
					{
						new GarverenGUIError(ex);
					}
				}
				if(barModeCombo.getSelectedIndex()==2) //pure bar
				{
					try
					{
					frameTable.getTable().setDisplayMode( 3);
			        table.setDisplayMode( 3);
					}
					catch( Exception ex)
					{
						new GarverenGUIError(ex);
					}
				}
			}
			else
			{
			  // An invalid table forces the normal view back into the combo.
			  barModeCombo.setSelectedIndex(0);
			}
		}
	}

	/**
	 * Adds the parent whose title equals the selected combo item to the frame table's model, then
	 * refreshes both combos and rebinds the wizard's table to the node. Matching is by title, so
	 * the "Select" placeholder only matches a node with that exact title.
	 */
	private class AddListener  implements ActionListener
	{
		 NodeTableFrameInterface table;
		 NodeTable t;
		 COM.garveren.HAPI.Node node;
         NodeList parents ;
		 public AddListener(NodeTable t,NodeTableFrameInterface table, COM.garveren.HAPI.Node node )
		 {
			 this.table = table;
			 this.node = node;
			 this.t=t;
		 }
	    public void actionPerformed(ActionEvent e)
	    {
			try
			{
				// Parents are read fresh on each action, so the list reflects the current network
				// and not the constructor's snapshot.
				parents = node.getParents();		
				Model model = null;
				if (table.getTable().canShowExpressions())
				model = node.getModel();
				if( model== null)
				return;

				// find the parent selected for adding
		   		ListIterator li = parents.listIterator();
				while(li.hasNext())
				{				
					COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)li.next();
					if(	
					   (n instanceof COM.garveren.HAPI.DiscreteChanceNode ||
					   n instanceof COM.garveren.HAPI.DiscreteDecisionNode) &&
			    	   GarverenGUIUtils.getNodeTitle(n).equals(addNodeCombo.getSelectedItem()))
					{
					table.getTable().addModelNode(n);
					expressionTable=table.getTable().getExpressionTable();
					populateAddNodeCombo();
			    	populateRemoveNodeCombo();
			    	t.setNode(node);
			    	bottomPanel.repaint();
			    	validate();	
					}
				    // This check is inside the loop, so it runs once for each parent examined.
				    if( table.isVisible())
				         table.checkMinimumSizeConstraint();
				}
			}

			catch (ExceptionGarveren EH)
			{
					new GarverenGUIError( EH.getMessage());
	        }
          }
	 }

	/**
	 * Candidates are only parents that are discrete chance or decision nodes, though the combo
	 * lists every model node. Picking a model node that is not such a parent therefore changes
	 * nothing.
	 */
	private class RemoveListener  implements ActionListener
	{
		 NodeTableFrameInterface table;
		 NodeTable t;
		 COM.garveren.HAPI.Node node;
         NodeList parents;
		 public RemoveListener(NodeTable t, NodeTableFrameInterface table, COM.garveren.HAPI.Node node )
		 {
			 this.table = table;
			 this.node = node;
			 this.t=t;
		 }
	    public void actionPerformed(ActionEvent e)
	    {
			    try
	    	    {
	    	    	parents=node.getParents();
					ListIterator li = parents.listIterator();
					while(li.hasNext())
					{
						COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)li.next();
						if(	
    		    		   (n instanceof COM.garveren.HAPI.DiscreteChanceNode ||
    			    	   n instanceof COM.garveren.HAPI.DiscreteDecisionNode) &&
    			    	    GarverenGUIUtils.getNodeTitle(n).equals(removeNodeCombo.getSelectedItem()))
    	    		    {
    	    	    			table.getTable().removeModelNode(n);
								expressionTable=table.getTable().getExpressionTable();
								populateAddNodeCombo();
    			    			populateRemoveNodeCombo();
							    t.setNode(node);
							    bottomPanel.repaint();
							    validate();	
	    		    	    }					
					}
				if( table.isVisible())
				    table.checkMinimumSizeConstraint();

	            }
	            catch (Exception EH)
	            {
                	new GarverenGUIError(EH);
	            }
          }
	 }

    /**
     * The panel may send an Expression as the event source to seed the nested builder, and
     * otherwise it opens empty. createExpressionPanel pushes the current builder before replacing
     * it.
     */
    private class FunctionListener implements ChangeListener
	{
		public void stateChanged( ChangeEvent e)
		{
			Object obj = e.getSource();
			Expression exp;
			if (obj instanceof Expression)
				exp = (Expression)obj;
			else
				exp = null;
			createExpressionPanel(builder.getNextMode(),exp);
		}
	}

    /**
     * If outer panels exist, it pops the last one, puts this result (or empty text) into its
     * active field and shows it. At the outermost level it stores the expression, reloads both
     * tables, returns to the blank panel and re-enables the left controls. Example: OK in
     * "Function: 2" fills a field of "Function: 1", and OK there writes to the model.
     */
    private class OkListener implements ChangeListener
	{
		public void stateChanged( ChangeEvent e)
		{
			Expression exp = builder.getExpression();
			if(steps.size() >= 1) {
				
				expressionPanel.removeAll();
				builder = steps.getLast();
				steps.removeLast();
				if(exp != null)
					builder.setActiveFieldText(exp);
				else
					builder.setActiveFieldText("");
				updateExpressionPanel(builder);
			}
			else 
			{
				try
				{
					setExpression(exp);
					table.setNode(apiNode);
					builder = null;
					createExpressionPanel(BLANK_MODE,null);
					setEnableLeftBottom( true );
					frameTable.getTable().getGUINode().updateTable();
				}
				catch( ExceptionInvalidExpression ex)
				{
					new GarverenGUIError(ex.getMessage());
				}
				catch( ExceptionGarveren ex)
				{
					new GarverenGUIError(ex.getMessage());
				}
			}
		}
	}

	/**
	 * Writes the whole stack without closing it. The current result, or one parsed from its text,
	 * is fed upward into each outer builder from innermost to outermost. The outermost expression
	 * is then stored. Example: steps [F1, F2] with builder F3 gives F3 into F2, then F2 into F1,
	 * and F1's expression is stored.
	 */
	private class ApplyListener implements ChangeListener
	{
		public void stateChanged( ChangeEvent e)
		{
		    ExpressionBuilderPanel tmpBuilderPrev;
		    if( steps.size()>0)
		        tmpBuilderPrev = steps.getFirst();
		    else
		        tmpBuilderPrev = builder;
				Expression tmp = builder.getCurrentExpression();
				if( tmp == null) 
				    tmp = ExpressionTableModel.createValidExpression(builder.getStringExpression(),node.getClass().equals(UtilityNode.class));
				for(int i = steps.size()-1;i >= 0;  i--)
				{
					ExpressionBuilderPanel tmpBuilder = steps.get(i);
					tmpBuilder.setActiveFieldText(tmp);
					tmp = tmpBuilder.getCurrentExpression();
					if( tmp == null)
					    tmp = ExpressionTableModel.createValidExpression(tmpBuilder.getStringExpression(),node.getClass().equals(UtilityNode.class));
				}
				tmp = tmpBuilderPrev.getCurrentExpression();
    		    
	    		
			    // If the outermost builder has no parsed expression, the full composed text in the
			    // yellow field is used instead.
			    if( tmp == null)
				    tmp = ExpressionTableModel.createValidExpression(expressionField.getText(),node.getClass().equals(UtilityNode.class));
			try
				{
					try
					{
					setExpression(tmp);
					}
					catch( Exception ee)
					{
					    tmp = ExpressionTableModel.createValidExpression(expressionField.getText(),node.getClass().equals(UtilityNode.class));
					    setExpression(tmp);
					}
					table.setNode(apiNode);
					frameTable.getTable().getGUINode().updateTable();
				}
				catch( ExceptionInvalidExpression ex)
				{
					new GarverenGUIError(ex.getMessage());
				}
				catch( ExceptionGarveren ex)
				{
					new GarverenGUIError(ex.getMessage());
				}
		}
	}


	/**
	 * Pops to the previous panel without passing anything back. At the outermost level it discards
	 * the edit, shows the blank panel and re-enables the controls, and nothing is written to the
	 * model.
	 */
	private class BackListener implements ChangeListener
	{
		public void stateChanged(ChangeEvent e) 
		{
			if(steps.size() >= 1) {
				builder = steps.getLast();
				steps.removeLast();
				updateExpressionPanel(builder);
			}
		else
			{
						try
						{
							builder = null;
							createExpressionPanel(BLANK_MODE,null);
							table.setNode(apiNode);
							setEnableLeftBottom( true );
						}
						catch( ExceptionInvalidExpression ex)
						{
							new GarverenGUIError(ex.getMessage());
						}
						catch( ExceptionGarveren ex)
						{
							new GarverenGUIError(ex.getMessage());
						}

			}
		}
	}

    /**
     * Reacts only to a settled, non-empty selection, which then opens the first builder for the
     * chosen column.
     */
    public class CellSelectionListener implements ListSelectionListener{
			ExpressionTable exTable;

			CellSelectionListener(ExpressionTable et) {
			    this.exTable = et;
			}

			public void valueChanged(ListSelectionEvent e) {
			    ListSelectionModel lsm = (ListSelectionModel)e.getSource();

			    if (!((ListSelectionModel)e.getSource()).isSelectionEmpty() && !((ListSelectionModel)e.getSource()).getValueIsAdjusting() ) {
				try
				{
    	    		// exTable is the same object as et, as built in the constructor.
    	    		editingRow = exTable.getSelectedRow();
    	    		editingColumn = exTable.getSelectedColumn();



    	    		int visColumns = ((ExpressionTableColumnModel)et.getColumnModel()).getVisibleColumns();
    	    		int lastVisColumn = ((ExpressionTableColumnModel)et.getColumnModel()).getLastVisibleColumnIndex();
    	    		// Maps the view column to a model column, counting back from the last visible
    	    		// column. Example: 4 visible columns, last visible index 9 and selected column
    	    		// 1 give 9 - (4 - 1) = 6.
    	    		apiColumn = lastVisColumn - (visColumns-editingColumn);
    	    		// The builder starts from the expression stored for the column, or starts empty
    	    		// when there is none.
    	    		createExpressionPanel(FROM_NODE_MODE,getExpression());
    	    		// Locks the table and options until OK or Back leaves the outermost builder.
    	    		setEnableLeftBottom( false);
				}
				catch( ExceptionGarveren ex)
				{
					new GarverenGUIError(ex.getMessage());
				}
				}
			    // Runs on every selection event, including ones that were ignored.
			    mainPanel.validate();
			}
	}
	




  /**
   * Loads the page, and positions the panel only if it is not yet showing. It goes left of the
   * dialog, or right if that would fall under x = 5, or at x = 5 if the right side would pass the
   * screen edge. Example: dialog at x = 100 with a help width of 300 gives -200, so the panel goes
   * to 100 plus the dialog width.
   */
  private class HelpListener implements ActionListener
  {
	String helpPage;
	public HelpListener(String currentPage)
	{
		this.helpPage  = currentPage;
	}
	public void actionPerformed( ActionEvent n1)
	{
		helpPanel.setHelpPage( helpPage);
		if( helpPanel.isVisible() == false)
		{
		    int helpX = getX() - helpPanel.getWidth();
		    if( helpX < 5)
		    {
		        helpX = getX() + getWidth();
		        if ( helpX + helpPanel.getWidth() > Toolkit.getDefaultToolkit().getScreenSize().width - 5)
		        {
		            helpX = 5;
		        }

		    }
		    helpPanel.setLocation(helpX, getY());
		    helpPanel.setVisible(true );
		}
	}
  }
  
  /**
   * Writes the spinner value, a Double here, as an int to the model of the table's node, and
   * reports the new value in the status bar. The model is read again on each change.
   */
  private class SamplesPerIntervalListener implements ChangeListener
  {
	  Model m;
      public SamplesPerIntervalListener()
      {

      }
      /**
       * Failures, including ones the model raises, are shown with a prefixed message, and the
       * spinner keeps its new value.
       */
      public void stateChanged( ChangeEvent e)
      {
          try
          {
          	m=table.getNode().getModel();
          	m.setNumberOfSamplesPerInterval(((Number)samplesSpinner.getValue()).intValue());
          	Garveren.mainFrame.getStatusBar().write( GarverenGUIConstants.get("SAMPLES_PER_INTERVAL_Applied")+samplesSpinner.getValue());
          }
          catch( Exception a)
          {
              new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_set_samples_interval_")+a.getMessage());
          }
      }
  }
  
  /**
   * Rebuilds the full expression text for the yellow field and highlights the current builder's
   * part. A '#' marks where that part starts as each outer builder wraps the text, innermost
   * first. Every '#' is then removed. Example: "a+b" wrapped into "max(#a+b,0)" gives index 4,
   * field "max(a+b,0)" and highlight 4 to 7.
   */
  private class ExpressionChangeListener implements ChangeListener
  {
      public ExpressionChangeListener()
      {
      }
      
      public void stateChanged( ChangeEvent e)
      {
          String final_string = "", current_string = "";
          // With no builder open, an open viewer is closed, since there is nothing to show.
          if( builder == null )
          {
              if( expandedField != null )
              {
                  expandedField.dispose();
                  expandedField = null;
              }
              return;
          }
          final_string = "#";
          final_string += builder.getStringExpression();
          current_string = final_string;
          for(int i = steps.size()-1;i >= 0;  i--)
          {
              ExpressionBuilderPanel tmpBuilder = steps.get(i);
              if( i == steps.size()-1 )
              {
                current_string = tmpBuilder.getStringExpression(current_string);
              }
              else
                current_string = tmpBuilder.getStringExpression(current_string);
          }
          int index = current_string.indexOf(final_string);
          final_string = final_string.substring(1);
          String []ttmp = current_string.split("#");
          current_string = "";
          for( int i = 0; i < ttmp.length; i++) 
            current_string+=ttmp[i];
          expressionField.setText( current_string);
          expressionField.setToolTipSelection( index, index+final_string.length());
          expressionField.setToolTipSelectionColor( new Color( 30, 144, 255));
          expressionField.setToolTipText( expressionField.getText());
          // Focus goes to the field so the selection colours show. The last line hands focus back
          // to the builder's active field.
          expressionField.requestFocus(true);
          expressionField.setSelectionStart( index);
          expressionField.setSelectionEnd( index+final_string.length());
          expressionField.setSelectedTextColor( Color.RED );
          expressionField.select( index, index+final_string.length());
          
          if( expandedField != null )
            expandedField.refresh( );
          builder.setActiveTextFocus(true);
      }
  }
  
  
  /**
   * Enforces a minimum size of 850 by 600 on each side separately. Example: 800 by 700 becomes 850
   * by 700. The resize event that setSize fires then finds the size large enough and stops.
   */
  private class ResizedListener extends ComponentAdapter
    {
        ExpressionBuilderWizard frame;
        public ResizedListener( ExpressionBuilderWizard sw)
        {
            this.frame = sw;
        }
        public void componentResized( ComponentEvent e)
        {
            int width = frame.getWidth();
            int height = frame.getHeight();
            boolean resize = false;
            if(width<850)
            {
                width=850;
                resize = true;
            }
            if ( height<600)
            {
                height=600;
                resize = true;
            }
            if (resize)
            {
                frame.setSize(width, height);
            }
        }
        
    }
  /**
   * Non-modal viewer that shows the field's text as HTML with the highlighted part in bold colour.
   * It opens just below the field on screen, and refresh() rereads the field after each change.
   */
  public class ExpressionViewer extends JDialog
  {
      private JDialog parentDialog;
      private ParentInserterField field;
      private JEditorPane textArea;
      /**
       * Kept between 8 and 28 by the smaller and larger buttons.
       */
      int fontSize = 12;
      private JScrollPane scrollPane;
      private JButton closeButton, largerButton, smallerButton;
      
      public ExpressionViewer( JDialog parent, String name, boolean modal, ParentInserterField field)
      {
        super( parent,  name, modal);
        parentDialog = parent;
        this.field = field;
        
        
        setResizable(true);
        Point p = field.getLocationOnScreen();
        setLocation( p.x, p.y + field.getHeight());      
        setContentPane( createContent());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener( new CloseListener() );
        pack();
        setVisible(true);
        
        
      }
    
      private JPanel createContent() 
      {
          JPanel mainPanel = new JPanel(new GridLayout(1, 1));
          JPanel panelForContent = new JPanel(new BorderLayout());
          panelForContent.setBorder(new EmptyBorder(new Insets(5,5,5,5)));
          JPanel tmpPanel = new JPanel(new GridLayout(1, 1));
          tmpPanel.setBorder(BorderFactory.createEtchedBorder());
          mainPanel.setPreferredSize(new Dimension(500,100));
          
          // create text area
          
          textArea = new JEditorPane( "text/html", ""); 
          textArea.setEditable(false);
          scrollPane = new JScrollPane(textArea);
          Dimension scrollPaneSize = scrollPane.getViewport().getSize();
          tmpPanel.add(scrollPane);
          panelForContent.add(tmpPanel,BorderLayout.CENTER);
          // Without a tooltip selection, the range 0 to 0 highlights nothing.
          if( field.hasToolTipSelection() )
              refresh( field.getText(), field.getToolTipSelectionStart(), field.getToolTipSelectionEnd());
          else
              refresh( field.getText(), 0, 0);
          
          closeButton = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Close"));
          closeButton.addActionListener( new ActionListener()
          {
              public void actionPerformed( ActionEvent n ) 
              {
                  try
                  {
                      // This cleanup repeats what windowClosed does, so the dialog is left
                      // consistent whichever way the viewer closes.
                      expandButton.setEnabled(true);
                      dispose(); 
                      expandedField = null;
                  }
                  catch( Exception exc)
                  { new GarverenGUIError(exc);}
              }
          }
          );
          
          largerButton = new JButton(GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.PLUS.getValue()));
          largerButton.setMargin(new GarverenInsets());
          largerButton.addActionListener(new ActionListener()
          {
              public void actionPerformed( ActionEvent n) 
              {
                  if( fontSize < 28)
                  {
                      fontSize++;
                      refresh();
                  }
              }
          });
          
          smallerButton = new JButton(GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.MINUS.getValue()));
          smallerButton.setMargin(new GarverenInsets());
          smallerButton.addActionListener(new ActionListener()
          {
              public void actionPerformed( ActionEvent n) 
              {
                  if( fontSize > 8)
                  {
                      fontSize--;
                      refresh();
                  }
              }
          });
          
          JPanel tmplPanel = new JPanel( new GridLayout( 1, 2));
          tmplPanel.add( smallerButton);
          tmplPanel.add( largerButton);
          JPanel panelForButtons = new JPanel( new BorderLayout() );
          panelForButtons.add( new JSeparator(), BorderLayout.NORTH);
          panelForButtons.add( tmplPanel, BorderLayout.WEST);
          panelForButtons.add( closeButton, BorderLayout.EAST);
          
          panelForContent.add( panelForButtons, BorderLayout.SOUTH);
          
          
          mainPanel.add(panelForContent);
          return mainPanel;
      }
      /**
       * Replaces the whole HTML document, so scroll position and the highlight come from the new
       * text.
       */
      public void refresh( String text, int selectionStart, int selectionEnd) 
      {
        
        String formatedText = formatText( text, selectionStart, selectionEnd);
        textArea.setText( formatedText);
      }
      
      /**
       * Does nothing when there is no field, and otherwise rereads its text and highlight range.
       */
      public void refresh()
      {
          if( field != null)
          {
            if( field.hasToolTipSelection() )
                refresh( field.getText(), field.getToolTipSelectionStart(), field.getToolTipSelectionEnd());
            else
                refresh( field.getText(), 0, 0);
          }
      }
      
      /**
       * Escapes the three pieces separately so that only the added tags stay markup. Example:
       * "max(a+b,0)" with range 4 to 7 gives "max(", then bold "a+b", then ",0)". An out-of-range
       * selection makes substring throw, and the fallback shows the whole escaped text without a
       * highlight.
       */
      private String formatText( String s1, int selectionStart, int selectionEnd)
      {
          String result = "";
          String fontFamily = this.getFont().getName();
          try
          {
            result = GarverenGUIUtils.escapeHtml( s1.substring( 0, selectionStart)) 
                                + "<B><font: color = \"#1e90ff\">" 
                                + GarverenGUIUtils.escapeHtml( s1.substring( selectionStart, selectionEnd)) 
                                + "</font></B>" 
                                + GarverenGUIUtils.escapeHtml( s1.substring( selectionEnd, s1.length()));
            String css_styles =  "<style type=\"text/css\">"+
				                 ".style1{"+
				                 "font-family: \""+fontFamily+"\";"+
				                 "font-size: \""+fontSize+"pt\";"+
				                 "}";
            result = "<html>"+css_styles+"<body class=\"style1\">"+result+"</body></html>";
          }
          catch( Exception e1)
          {
              String css_styles =  "<style type=\"text/css\">"+
				                   ".style1{"+
				                   "font-family: \""+fontFamily+"\";"+
				                   "font-size: \""+fontSize+"pt\";"+
				                   "}";
              result = "<html>"+css_styles+"<body class=\"style1\">"+GarverenGUIUtils.escapeHtml( s1)+"</body></html>";
          }
          return result;
      }
    
      /**
       * Only windowClosed acts. It runs after dispose, from the close button or, through
       * DISPOSE_ON_CLOSE, from the window frame.
       */
      private class CloseListener implements WindowListener
      {
          public CloseListener(){}
          public void windowActivated( WindowEvent e) {}
          public void windowClosing( WindowEvent e) {}
          public void windowDeactivated( WindowEvent e) {}
          public void windowDeiconified( WindowEvent e) {}
          public void windowIconified( WindowEvent e) {}
          public void windowOpened( WindowEvent e) {}
          public void windowClosed( WindowEvent e) 
          {
            expandButton.setEnabled(true);
            expandedField = null;
          }
      }
    
  
  }
  /**
   * Shows the select cursor when the pointer enters a column of an enabled table.
   */
  public class PointingListener implements MouseListener
  {
	  public void mousePressed( MouseEvent e) {}
	  public void mouseReleased( MouseEvent m)
	  {
		
	  }
	  /**
	   * columnAtPoint returns -1 beyond the last column, where the cursor stays unchanged on
	   * entry.
	   */
	  public void mouseEntered( MouseEvent m)
	  {
	    
		if ( m.getSource() instanceof GenericTable)
	  	    {
	    	   GenericTable gt = (GenericTable) m.getSource();
	    	   if ( (gt.columnAtPoint(m.getPoint())!=-1) && ( gt.isEnabled() == true) )
	    	   {

                ExpressionBuilderWizard.this.setCursor(selectCursor);
                
	    	   }

	  }
	  }
	  public void mouseExited( MouseEvent m)
	  {
		if ( m.getSource() instanceof GenericTable)
	  	    {
	    	    // Restores the default cursor whichever edge the pointer leaves by.
	    		  ExpressionBuilderWizard.this.setCursor(defaultCursor);
	    	   }
	  }
	  public void mouseClicked( MouseEvent e){}
  }

  /**
   * Switches between the select cursor over a column of an enabled table and the default cursor
   * anywhere else, so the cursor also resets once setEnableLeftBottom disables the table.
   */
  public class ExpressionMotionListener implements MouseMotionListener
  {
	  public void mouseDragged(MouseEvent m) {}
	  public void mouseMoved(MouseEvent m)
	  {
		  if (m.getSource() instanceof GenericTable)
		   {
		     GenericTable gt = (GenericTable) m.getSource();
		     if ( ( (gt.columnAtPoint(m.getPoint())!=-1) && (gt.isEnabled()==true)  ))
		     {
                ExpressionBuilderWizard.this.setCursor(selectCursor);
		     }
		     else
		     {
                ExpressionBuilderWizard.this.setCursor(defaultCursor);
		     }
		  }
	  }
  }


}
