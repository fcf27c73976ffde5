package COM.garveren.HGUI;
import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanExpression;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.ExpressionList;
import COM.garveren.HAPI.NodeExpression;
import COM.garveren.HAPI.NoisyOrDistribution;
import COM.garveren.HAPI.TruncateExpression;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;

/**
 * The dialog of the expression builder.
 */
public class ExpressionBuilderPanel extends JPanel {

    private Node node;
    private Expression expression;
    private GarverenGUIFrame guiFrame;
    private JPanel pane;
    private Expression result;
    private Function function;

    ExpressionParser expressionParser;
    private Dimension wrapPanelDim = new Dimension(450, 320);
    private String[] userArguments;

    
    /**
     * Truncate takes an inner expression, a lower bound and an optional upper bound, edited in
     * text1, text2 and text3.
     */
    private class TruncateFunction extends Function {

	public TruncateFunction() {
	    super();
	    expressionType = 75;
	    name = "truncate";
	    termType = 7;
	    optionalExists = true;
	    createFunctionPanel();

	    select1.addActionListener(new SelectListener(3, text1));
	    select2.addActionListener(new SelectListener(3, text2));
	    select3.addActionListener(new SelectListener(12, text3));
	}

	public String getDescription() {
	    return GarverenGUIConstants.get("EBW_DESCRIPTION_Truncate");
	}

	public String getStringExpression() {
	    if(expressionField.isEnabled()) {
		return expressionField.getText();
	    }
	    String[] args = getArguments();

	    if(args[2] == "?") {
		return name + " (" + args[0] + ", " + args[1] + ")";
	    }

	    return name + " (" + args[0] + ", " + args[1] + ", " + args[2] + ")";
	}

	public String getStringExpression(String keywordText) {
	    String[] args = getArguments(keywordText);

	    if(args[2] == "?") {
		return name + " (" + args[0] + ", " + args[1] + ")";
	    }

	    return name + " (" + args[0] + ", " + args[1] + ", " + args[2] + ")";
	}

	public Expression getExpression() throws ExceptionGarveren {
	    Expression inner = Expression.stringToExpression(text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
	    Expression lower = Expression.stringToExpression(text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
	    Expression upper = Expression.stringToExpression(text3.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);

	    // A null upper bound builds the two-argument truncate.
	    if(upper != null) {
		return new TruncateExpression(inner, lower, upper);
	    }

	    return new TruncateExpression(inner, lower);
	}
    }

    /**
     * NoisyOR takes one inhibitor per boolean parent, edited one row at a time through text1, plus
     * a leak in text2.
     */
    private class NoisyOrFunction extends Function {

	JTable inhibitorProbs;
	JButton next;
	int booleanParents;
	final String ZERO = "0";

	public NoisyOrFunction() {
	    super();
	    expressionType = 74;
	    name = "NoisyOR";
	    termType = -1;
	    booleanParents = 0;
	    createFunctionPanel();
	}

	public String getDescription() {
	    return GarverenGUIConstants.get("EBW_DESCRIPTION_Noisy_Or");
	}

	public String getStringExpression() {
	   
	   if(expressionField.isEnabled()) {
		return expressionField.getText();
	    }
	    String args = "";

	    args = name + " (";
	    try {
		InhibitorModel model = (InhibitorModel)inhibitorProbs.getModel();

		for(int row = 0; row < model.getRowCount(); row++) {
		    if(row == 0) {
			args = args + ((Node)model.getValueAt(row, 0)).getAPINode().getName();
		    } else {
			args = args + ", " + ((Node)model.getValueAt(row, 0)).getAPINode().getName();
		    }
		    args = args + ", " + model.getValueAt(row, 1).toString();
		}

		// Operands alternate parent name and inhibitor, then "true" and the leak. For parents A
		// and B with 0.1 and 0.2 and an empty leak field, this gives "NoisyOR (A, 0.1, B, 0.2,
		// true, ?)". With no rows it gives "NoisyOR (true, 1)". Any exception returns the text
		// built so far, closed with ")".
		if(model.getRowCount() == 0) {
		    args = args + "true";
		} else {
		    args = args + ", true";
		}

		String leak = text2.getText();

		if(leak.length() == 0) {
		    leak = "?";
		}
		args = args + ", " + leak;
	    } catch(ExceptionGarveren el) {
	    } catch(Exception e) {
	    }

	    return args + ")";
	}

	public String getStringExpression(String keywordText) {
	    String args = "";

	    args = name + " (";
	    try {
		InhibitorModel model = (InhibitorModel)inhibitorProbs.getModel();

		for(int row = 0; row < model.getRowCount(); row++) {
		    if(row == 0) {
			args = args + ((Node)model.getValueAt(row, 0)).getAPINode().getName();
		    } else {
			args = args + ", " + ((Node)model.getValueAt(row, 0)).getAPINode().getName();
		    }
		    args = args + ", " + model.getValueAt(row, 1).toString();
		}

		if(model.getRowCount() == 0) {
		    args = args + "true";
		} else {
		    args = args + ", true";
		}

		String leak = text2.getText();

		// While the leak field has focus, keywordText replaces the leak. The inhibitor rows are
		// never replaced.
		if(text2.equals(activeTextField)) {
		    leak = keywordText;
		}
		else if(leak.length() == 0) {
		    leak = "?";
		}
		args = args + ", " + leak;
	    } catch(ExceptionGarveren el) {
	    } catch(Exception e) {
	    }

	    return args + ")";
	}

	public void clearFields(boolean clearUser) {
	    // Only a full clear rebuilds rows from the node's current parents, resetting every
	    // inhibitor to "0" and the leak to "1". With false nothing changes.
	    if(clearUser) {
		inhibitorProbs.setModel(new InhibitorModel(ExpressionBuilderPanel.this.node));
		if(booleanParents > 0) {
		    inhibitorProbs.setRowSelectionInterval(0, 0);
		}
		text2.setText("1");
		clearUserInput();
	    }
	}

	public boolean emptyFields() {
	    InhibitorModel model = (InhibitorModel)inhibitorProbs.getModel();

	    for(int row = 0; row < model.getRowCount(); row++) {
		String value = model.getValueAt(row, 1).toString();

		// Exact string comparison, so "0.0" counts as filled in. No rows also counts as empty.
		if(!value.equals(ZERO)) {
		    return false;
		}
	    }
	    return true;
	}

	public Expression getExpression() throws ExceptionGarveren {
	    InhibitorModel model = (InhibitorModel)inhibitorProbs.getModel();
	    ExpressionList operands = new ExpressionList();

	    // Operand order matches getStringExpression: each parent node followed by its inhibitor,
	    // then true, then the leak.
	    for(int row = 0; row < model.getRowCount(); row++) {

		operands.add(new NodeExpression(((Node)model.getValueAt(row, 0)).getAPINode()));
		operands.add(Expression.stringToExpression(model.getValueAt(row,1).toString(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser));
	    }

	    operands.add(new BooleanExpression(true));
	    operands.add(Expression.stringToExpression(text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser));

	    return new NoisyOrDistribution(operands);
	}

	public void createFunctionPanel() {
	    try {
		parents = ExpressionBuilderPanel.this.node.getAPINode().getParents();
	    } catch(Exception el) {
		new GarverenGUIError(el);
	    }

	    // expressionField is created disabled below. It is filled from the argument fields until
	    // editing is enabled.
	    expressionField = new ParentInserterField(parents, 30);

	    result = new JPanel(new BorderLayout());

	    JPanel p1 = new JPanel(new BorderLayout());

	    JPanel p2 = new JPanel(new BorderLayout());

	    p2.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/functionArguments.gif"))), "North");

	    TitledPanel panel = new TitledPanel("Arguments(" + name + ")");

	    panel.setLayout(new BorderLayout());

	    JLabel l1 = new JLabel("Inhibitor Probabilities");

	    text1 = new ParentInserterField(parents, 25);

	    inhibitorProbs = new JTable(new InhibitorModel(ExpressionBuilderPanel.this.node)) {
		    public void valueChanged(ListSelectionEvent e) {
			super.valueChanged(e);
			int row = getSelectedRow();

			// Selecting a row copies its probability into text1, whose listener writes it back
			// into the same row and refreshes expressionField. Row is -1 when the selection is
			// cleared.
			if(row > -1) text1.setText(getModel().getValueAt(row, 1).toString());
		    }
		};
	    inhibitorProbs.getColumnModel().getColumn(1).setPreferredWidth(30);
	    inhibitorProbs.setShowGrid(false);
	    inhibitorProbs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    inhibitorProbs.setBackground(Color.white);
	    inhibitorProbs.setTableHeader(null);

	    JScrollPane incomingPane = new JScrollPane(inhibitorProbs);
	    incomingPane.setPreferredSize(new Dimension(200, 50));
	    incomingPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	    incomingPane.getViewport().setBackground(Color.white);

	    ListIterator listParents = ExpressionBuilderPanel.this.node.getParents().listIterator(0);

	    // Counting stops at 2, since only "none", "one" or "several" matter. It uses the same
	    // exact-class test as InhibitorModel, so it agrees with the row count up to 2.
	    while(listParents.hasNext() && booleanParents < 2) {
		Node parentNode = (Node)listParents.next();

		if((parentNode.getAPINode().getClass()).equals(BooleanDCNode.class)) {
		    booleanParents++;
		}
	    }

	    // Selecting row 0 is only possible when at least one boolean parent gave a row.
	    if(booleanParents > 0)
		inhibitorProbs.setRowSelectionInterval(0, 0);
	    JLabel l2 = new JLabel("Current Inhibitor");
	    l2.setEnabled(booleanParents > 0 );
	    JLabel l3 = new JLabel("Default Inhibitor");

	    JPanel ll = new JPanel(new BorderLayout());
	    JPanel l = new JPanel(new GridLayout(2, 1));
	    l.add(l2);
	    l.add(l3);

	    JPanel t = new JPanel(new GridLayout(2, 1));

	    text1.setEnabled(booleanParents > 0);
	    // The default is set before the document listener is attached, so it does not write into
	    // the table or rebuild expressionField.
	    text1.setText("0");
	    text1.addFocusListener(new FocusAdapter() {
		    public void focusGained(FocusEvent e) {
			activeTextField = text1;
		    }
		});

	    text1.getDocument().addDocumentListener(new NoisyOrDocumentListener());

	    text1.getDocument().putProperty("name", "text1");

	    text2 = new ParentInserterField(parents, 25);
	    text2.setText("1");
	    text2.addFocusListener(new FocusAdapter() {
		    public void focusGained(FocusEvent e) {
			activeTextField = text2;
		    }
		});

	    text2.getDocument().addDocumentListener(new ExpressionDocumentListener());
	    text2.getDocument().putProperty("name", "text2");

	    t.add(text1);
	    t.add(text2);

	    JPanel bb = new JPanel(new GridLayout(2, 1));

	    JPanel b1 = new JPanel(new GridLayout(1, 2));

	    select1 = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Fx"));
	    select1.setEnabled(booleanParents > 0);
	    select1.addActionListener(new SelectListener(16, text1));

	    next = new JButton("Next");
	    // Stepping is only useful with more than one inhibitor row.
	    next.setEnabled(booleanParents > 1);
	    next.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) { 
			// Cycles through rows and wraps to 0 after the last. With 3 rows, row 2 goes to 0;
			// with nothing selected (-1) it goes to 0.
			int newRow = inhibitorProbs.getSelectedRow() + 1;
			if(newRow >= inhibitorProbs.getModel().getRowCount()) {
			    newRow = 0;
			}
			inhibitorProbs.setRowSelectionInterval(newRow, newRow);
		    }
		});
	    b1.add(select1);
	    b1.add(next);

	    JPanel b2 = new JPanel(new BorderLayout());
	    select2 = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Fx"));
	    select2.addActionListener(new SelectListener(16, text2));

	    b2.add(select2, "West");

	    bb.add(b1);
	    bb.add(b2);

	    ll.add(l,"West");
	    ll.add(t,"Center");
	    ll.add(bb,"East");

	    panel.add(l1, "North");
	    panel.add(incomingPane, "Center");
	    panel.add(ll, "South");
	    p1.add(panel,"Center");

	    JPanel last = new JPanel(new BorderLayout(5, 5));

	    expressionField.setEnabled(false);

	    expressionField.getDocument().addDocumentListener(new Expression1DocumentListener());
	    expressionField.getDocument().putProperty("name", "expressionField");

	    expressionLabel = new JLabel("<html><B>" + GarverenGUIConstants.get("EBW_LABEL_Local_Exp") + "</B></html>");

	    JPanel fieldPanel = new JPanel(new BorderLayout(5, 5));

	    editButton = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Edit"));

	    editButton.addActionListener(new EditListener());

	    fieldPanel.add(expressionField, "Center");
	    fieldPanel.add(editButton, "East");

	    last.add(expressionLabel, "West");
	    last.add(fieldPanel, "South");

	    p1.add(last, "South");

	    JPanel panel1 = new JPanel(new BorderLayout(5, 5));
	    panel1.setPreferredSize(ExpressionBuilderPanel.this.wrapPanelDim);
	    JPanel wrapDesc = new JPanel(new GridLayout(1,1));
        
        String text = ExpressionBuilderPanel.this.wrapInHtml(getDescription(), true);
	    wrapDesc.add(new JLabel(text), 0);
	    
	    panel1.add(p1, "North");
	    panel1.add(wrapDesc, "Center");

	    result.add(panel1, "Center");
	}

	/**
	 * Controls for the current inhibitor are only enabled when there is at least one
	 * boolean-parent row. The leak controls follow b alone.
	 */
	public void setEditMode(boolean b) {
	    if(b) {
		text1.setEnabled(booleanParents > 0);
		select1.setEnabled(booleanParents > 0);
		next.setEnabled(booleanParents > 0);
	    } else {
		text1.setEnabled(b);
		select1.setEnabled(b);
		next.setEnabled(b);
	    }
	    text2.setEnabled(b);
	    select2.setEnabled(b);
	}

	public void clearUserInput() {
	}

	public String[] getAllArguments() {
	    return ExpressionBuilderPanel.this.userArguments;
	}

	/**
	 * The other function's arguments go into the panel-wide userArguments, which getAllArguments
	 * returns as the same array.
	 */
	public void fromFunction(Function function) {
	    ExpressionBuilderPanel.this.userArguments = function.getAllArguments();
	    function.clearFields(false);
	}

	public void fromExpression(Expression expression) {
	    if(expression == null) return;
	    if(!expression.getClass().equals(NoisyOrDistribution.class)) return;

	    try {
		ExpressionList expressionList = ((NoisyOrDistribution)expression).getOperands();
		int index = 0;
		InhibitorModel model = (InhibitorModel)inhibitorProbs.getModel();
		ListIterator listIterator = expressionList.listIterator(0);
		// Each NodeExpression is paired with the operand after it as its inhibitor, filling rows
		// in expression order. Other operands are skipped, and no more rows are filled than the
		// model has.
		while(listIterator.hasNext() && index < model.getRowCount()) {
		    Expression expr = (Expression)listIterator.next();
		    if(expr.getClass().equals(NodeExpression.class)) {
			Node expNode = ExpressionBuilderPanel.this.guiFrame.getSelectedProjectFrame().networkPanel.getNode(((NodeExpression)expr).getNode());
			model.setValueAt(expNode, index, 0);

			if(listIterator.hasNext()) {
			    Expression nextExpr = (Expression)listIterator.next();
			    model.setValueAt(GarverenGUIUtils.convertOctals(nextExpr.expressionToString()), index, 1);
			}
			index ++;
		    }
		}
		// The last operand is taken as the leak.
		if(expressionList.size() > 0) {
		    Expression lastExpr = (Expression)expressionList.get(expressionList.size() - 1);
		    text2.setText(GarverenGUIUtils.convertOctals(lastExpr.expressionToString()));
		}
		// The last row is selected and its value loaded into text1, whose listener then rewrites
		// that row with the same value.
		index = model.getRowCount() - 1;
		if(index >= 0) {
		    inhibitorProbs.setRowSelectionInterval(index, index);
		    text1.setText(model.getValueAt(index,1).toString());
		}
	    } catch(Exception e) {
		new GarverenGUIError(e);
	    }
	}

	private class NoisyOrDocumentListener implements DocumentListener {

	    public void insertUpdate(DocumentEvent e) {
		updateExpressionField(e);
	    }

	    public void removeUpdate(DocumentEvent e) {
		updateExpressionField(e);
	    }

	    public void changedUpdate(DocumentEvent e) {}

	    private void updateExpressionField(DocumentEvent e) {
		try {
		    String str = text1.getText();
		    // An emptied field stores "0", so an inhibitor cell is never blank. With no row
		    // selected, the write fails and is ignored, but expressionField is still refreshed.
		    if(str.length() > 0) {
			inhibitorProbs.setValueAt(str, inhibitorProbs.getSelectedRow(), 1);
		    } else {
			inhibitorProbs.setValueAt(ZERO, inhibitorProbs.getSelectedRow(), 1);
		    }
		    inhibitorProbs.repaint();
		} catch(Exception ex) {
		}

		expressionField.setText(ExpressionBuilderPanel.this.function.getStringExpression());
		expressionField.setToolTipText(expressionField.getText());
	    }

	}

	private class InhibitorModel extends DefaultTableModel {

	    Vector<NodeStringPair> rows = new Vector<NodeStringPair>();

          /**
           * Only parents whose API node class is exactly BooleanDCNode get a row, each starting at
           * "0".
           */
          public InhibitorModel(Node node) {
		ListIterator listIterator = node.getParents().listIterator(0);

		while(listIterator.hasNext()) {
		    Node parent = (Node)listIterator.next();

		    if((parent.getAPINode().getClass()).equals(BooleanDCNode.class)) {
			NodeStringPair nodePair = new NodeStringPair(parent, "0");
			rows.add(nodePair);
		    }
		}
	    }

	    public int getRowCount() {
		// called by the superclass constructor before rows is initialised
		if(rows == null) return 0;
		return rows.size();
	    }
	    public int getColumnCount() {
		return 2;
	    }

	    /**
	     * Cells are edited only through text1, which writes into the selected row.
	     */
	    public boolean isCellEditable(int row, int column) {
		return false;
	    }

	    public Object getValueAt(int row, int column) {
		// Returns null, not a row, while rows is still unset during the superclass constructor,
		// like getRowCount.
		if(rows == null) return null;
		return rows.get(row).getObject(column);
	    }

	    public void setValueAt(Object object, int row, int column) {
		rows.get(row).setObject(column, object);
	    }
	}
    }

    private class NodeStringPair {

	String value;
	Node node;

        public NodeStringPair(Node node, String txt) {
	    value = txt;
	    this.node = node;
	}

	public void setNode(Node node) {
	    this.node = node;
	}

	public void setString(String txt) {
	    value = txt;
	}

	public Node getNode() {
	    return node;
	}

	public String getDouble() {
	    return value;
	}

	public Object getObject(int index) {
	    if(index == 0) return node;
	    if(index == 1) return value;
	    return null;
	}

	/**
	 * Column 0 is cast to Node, and column 1 stores toString of non-strings. A failed cast or a
	 * null value is ignored, as is any other column.
	 */
	public void setObject(int index, Object object) {
	    try {
		if(index == 0) node = (Node)object;
		if(index == 1) {
		    if(object instanceof String) {
			value = (String)object;
		    } else {
			value = object.toString();
		    }
		}
	    } catch(Exception e) {
	    }
	}
    }
    
}
