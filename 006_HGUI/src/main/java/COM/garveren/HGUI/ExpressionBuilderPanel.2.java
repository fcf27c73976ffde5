/*
 * Builds the Swing panel used to compose an expression for a node from a chosen function and its
 * arguments. FunctionCategory groups Function objects by a category constant, and each Function
 * lays out up to four argument fields plus a read-only expression field in createFunctionPanel.
 * Typing in an argument field rewrites the expression field from the panel's active function. The
 * expression field's own edits call notifyExpressionListener. The Edit button switches between
 * building from arguments and editing the expression text directly. Leaving edit mode parses that
 * text against the node's model with expressionParser and passes the result to
 * setSelectedFunction.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.CompositeExpression;
import COM.garveren.HAPI.ExceptionComputationFailed;
import COM.garveren.HAPI.ExceptionDivisionByZero;
import COM.garveren.HAPI.ExceptionInappropriateArguments;
import COM.garveren.HAPI.ExceptionInsufficientStateRange;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidStateValues;
import COM.garveren.HAPI.ExceptionSyntax;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ListIterator;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Holds state that the inner classes share: the node whose parents and model are used, the
 * panel-level active function, and the isEditable flag that EditListener sets.
 */
public class ExpressionBuilderPanel extends JPanel {

	// Node from which the expression should be derived
	private Node node;
	// The expression for node
	private Expression expression;
	// Resulting expression from arguments
	private Expression result;
	// The active function
	private Function function;
	// Only the field "expressionfield" is editable
	private boolean isEditable = false;

	/**
	 * Preferred size, 450 by 320, given to every Function's wrap panel in createFunctionPanel, so
	 * all function forms get the same footprint.
	 */
	private Dimension wrapPanelDim = new Dimension(450, 320);

	/**
	 * Groups Function instances under a display name, chosen by one of the integer constants
	 * below.
	 */
	private class FunctionCategory {
		public final static int BOOLEAN = 0;
		public final static int COMPARISON = 1;
		public final static int ARITHMETIC = 2;
		public final static int IF_THEN_ELSE = 3;
		public final static int DISCRETE_DISTRIBUTION = 4;
		public final static int CONTINUOUS_DISTRIBUTION = 5;
		public final static int BOOLEAN_DISTRIBUTION = 6;
		public final static int GENERIC_DISTRIBUTION = 7;
		public final static int OPERATORS = 8;

		/**
		 * getFunctions returns this same Vector rather than a copy, so callers see and share one
		 * list per category.
		 */
		Vector<Function> functions = new Vector<>();

		String name;

		/**
		 * An unknown type falls to the empty default branch, leaving name null (so toString
		 * returns null) and the function list empty.
		 */
		public FunctionCategory(int type) {
			switch (type) {
			case BOOLEAN:
				name = "Boolean Operators";
				functions.add(new AndFunction());
				functions.add(new OrFunction());
				functions.add(new NotFunction());
				break;
			case COMPARISON:
				name = "Comparison Operators";
				functions.add(new EqualFunction());
				functions.add(new LessFunction());
				functions.add(new GreaterFunction());
				functions.add(new NotEqualFunction());
				functions.add(new LessEqualFunction());
				functions.add(new GreaterEqualFunction());
				break;
			case ARITHMETIC:
				name = "Arithmetic Operators";
				functions.add(new AddFunction());
				functions.add(new SubtractFunction());
				functions.add(new MultiplyFunction());
				functions.add(new DivideFunction());
				functions.add(new PowerFunction());
				functions.add(new MinFunction());
				functions.add(new MaxFunction());
				functions.add(new NegateFunction());
				functions.add(new AbsFunction());
				functions.add(new ModFunction());
				functions.add(new FloorFunction());
				functions.add(new CeilingFunction());
				functions.add(new LogFunction());
				functions.add(new ExpFunction());
				functions.add(new SqrtFunction());
				functions.add(new Log2Function());
				functions.add(new Log10Function());
				functions.add(new SinhFunction());
				functions.add(new CoshFunction());
				functions.add(new TanhFunction());
				functions.add(new SinFunction());
				functions.add(new CosFunction());
				functions.add(new TanFunction());
				break;
			case IF_THEN_ELSE:
				name = "If-then-else";
				functions.add(new IfFunction());
				break;
			case DISCRETE_DISTRIBUTION:
				name = "Discrete Distributions";
				functions.add(new BinomialFunction());
				functions.add(new GeometricFunction());
				functions.add(new NegativeBinomialFunction());
				functions.add(new PoissonFunction());
				break;
			case CONTINUOUS_DISTRIBUTION:
				name = "Continuous Distributions";
				functions.add(new NormalFunction());
				functions.add(new LogNormalFunction());
				functions.add(new BetaFunction());
				functions.add(new GammaFunction());
				functions.add(new PERTFunction());
				functions.add(new ExponentialFunction());
				functions.add(new WeibullFunction());
				functions.add(new UniformFunction());
				functions.add(new TriangularFunction());
				break;
			case BOOLEAN_DISTRIBUTION:
				name = "Boolean Distributions";
				functions.add(new NoisyOrFunction());
				break;
			case GENERIC_DISTRIBUTION:
				name = "Distribution";
				functions.add(new DistributionFunction());
				break;
			case OPERATORS:
				name = "Operators";
				functions.add(new TruncateFunction());
				break;
            default:
        }
		}

		public String toString() {
			return name;
		}

		public Vector<Function> getFunctions() {
			return functions;
		}
	}
	
	/**
	 * Parser handed to Expression.stringToExpression whenever the expression field's text is
	 * turned back into an Expression.
	 */
	ExpressionParser expressionParser;
	
	/**
	 * Base form for one function; its widgets are created only in createFunctionPanel, so
	 * getArguments, setEditMode and fromExpression need that method to have run first.
	 */
	private class Function {
		String name;

		/**
		 * Placeholder written into an argument slot whose row is in use but whose field is empty.
		 */
		static final String MISSING_ARG = "?";

		/**
		 * Compared with the document "name" property that createFunctionPanel sets, to tell the
		 * expression field's document from the argument fields' documents.
		 */
		final String exprField = "expressionField";

		int expressionType;

		/**
		 * Column index into EXPRESSION_BUILDER_terms that selects this function's argument labels;
		 * fromExpression does nothing when it is negative.
		 */
		int termType = 0;

		int useNestType = 0;

		Expression expression;

		boolean optionalExists = false;

		ParentInserterField text1;

		ParentInserterField text2;

		ParentInserterField text3;

		ParentInserterField text4;

		/**
		 * Starts as text1 and is moved by focus listeners and by entering edit mode;
		 * getArguments(String) substitutes its argument into whichever field this points to.
		 */
		ParentInserterField activeTextField;

		JButton select1;

		JButton select2;

		JButton select3;

		JButton select4;

		JButton editButton;

		JLabel expressionLabel;

		ParentInserterField expressionField;

		JPanel result;

		NodeList parents;

		JPanel terms;

		public Function(String name, int expressionType) {
			this.name = name;
			this.expressionType = expressionType;
		}

		/**
		 * Leaves name null and expressionType 0.
		 */
		public Function() {
		}

		public int getExpressionType() {
			return expressionType;
		}

		/**
		 * Create the generic function panel identical for all functions.
		 */
		void createFunctionPanel() {
			// If the parent lookup fails, the error is shown and parents stays null, but it is
			// still passed to every ParentInserterField built below.
			try {
				parents = node.getAPINode().getParents();
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
			
			result = new JPanel(new BorderLayout());
			JPanel function = new JPanel(new BorderLayout());

			JPanel left = new JPanel(new BorderLayout());
			ClassLoader loader = ClassLoader.getSystemClassLoader();
			left.add(new JLabel(new ImageIcon(loader.getResource("icons/functionArguments.gif"))), BorderLayout.NORTH);

			TitledPanel argumentsPanel = new TitledPanel("Arguments(" + name + ")");
			argumentsPanel.setLayout(new GridLayout(1, 1));

            JPanel argumentsInnerPanel = new JPanel(new BorderLayout());

            // Four grid rows are reserved even when fewer argument rows are added below.
            terms = new JPanel(new GridLayout(4, 1));
			JPanel fields = new JPanel(new GridLayout(4, 1));

			// Row 1 is always built and enabled per enableTerm(1), while rows 2 to 4 exist only
			// when their term label is non-empty, so text2 to text4 and select2 to select4 stay
			// null otherwise and every later access checks enableTerm first.
			terms.add(new JLabel(getTerm(1)));
			JPanel p = new JPanel(new BorderLayout(5, 5));
			text1 = new ParentInserterField(parents, 25);
			activeTextField = text1;
			text1.setEnabled(enableTerm(1));
			text1.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					activeTextField = text1;
				}
			});
			text1.getDocument().addDocumentListener(new ExpressionDocumentListener());
			// Tags each document so the shared listener classes can tell which field fired an
			// event.
			text1.getDocument().putProperty("name", "text1");
			select1 = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Fx"));
			select1.setEnabled(enableTerm(1));
			p.add(text1, BorderLayout.CENTER);
			p.add(select1, BorderLayout.EAST);
			fields.add(p);

			if (enableTerm(2)) {
				// Create second row
				terms.add(new JLabel(getTerm(2)));
				p = new JPanel(new BorderLayout(5, 5));
				text2 = new ParentInserterField(parents, 25);
				text2.setEnabled(enableTerm(2));
				text2.addFocusListener(new FocusAdapter() {
					public void focusGained(FocusEvent e) {
						activeTextField = text2;
					}
				});
				text2.getDocument().addDocumentListener(new ExpressionDocumentListener());
				text2.getDocument().putProperty("name", "text2");
				select2 = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Fx"));
				select2.setEnabled(enableTerm(2));
				p.add(text2, BorderLayout.CENTER);
				p.add(select2, BorderLayout.EAST);
				fields.add(p);
			}

			if (enableTerm(3)) {
				// Create third row
				terms.add(new JLabel(getTerm(3)));
				p = new JPanel(new BorderLayout(5, 5));
				text3 = new ParentInserterField(parents, 25);
				text3.setEnabled(enableTerm(3));
				text3.addFocusListener(new FocusAdapter() {
					public void focusGained(FocusEvent e) {
						activeTextField = text3;
					}
				});
				text3.getDocument().addDocumentListener(new ExpressionDocumentListener());
				text3.getDocument().putProperty("name", "text3");
				select3 = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Fx"));
				select3.setEnabled(enableTerm(3));
				p.add(text3, BorderLayout.CENTER);
				p.add(select3, BorderLayout.EAST);
				fields.add(p);
			}

			if (enableTerm(4)) {
				// Create forth row
				terms.add(new JLabel(getTerm(4)));
				p = new JPanel(new BorderLayout(5, 5));
				text4 = new ParentInserterField(parents, 25);
				text4.setEnabled(enableTerm(4));
				text4.addFocusListener(new FocusAdapter() {
					public void focusGained(FocusEvent e) {
						activeTextField = text4;
					}
				});
				text4.getDocument().addDocumentListener(new ExpressionDocumentListener());
				text4.getDocument().putProperty("name", "text4");
				select4 = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Fx"));
				select4.setEnabled(enableTerm(4));
				p.add(text4, BorderLayout.CENTER);
				p.add(select4, BorderLayout.EAST);
				fields.add(p);
			}

			p = new JPanel(new BorderLayout(10, 10));
			p.add(terms, BorderLayout.WEST);
			p.add(fields, BorderLayout.CENTER);
			JLabel label = new JLabel("(*): Optional");
			// The label's enabled state follows optionalExists(), but it is only added to the
			// panel when optionalExists is true.
			label.setEnabled(optionalExists());

            argumentsInnerPanel.add(p, BorderLayout.CENTER);
            if (optionalExists) {
                argumentsInnerPanel.add(label, BorderLayout.SOUTH);
            }

            argumentsPanel.add(argumentsInnerPanel);

            function.add(argumentsPanel, BorderLayout.CENTER);
			
			JPanel expressionPanel = new JPanel(new BorderLayout(5,5));
			
			// Starts disabled because its text is produced from the argument fields, and only
			// becomes editable after Edit is pressed.
			expressionField = new ParentInserterField(parents, 30);
			expressionField.setEnabled(false);
			// Gets Expression1DocumentListener, not ExpressionDocumentListener, so edits here
			// notify the expression listener instead of regenerating this field.
			expressionField.getDocument().addDocumentListener(new Expression1DocumentListener());
			expressionField.getDocument().putProperty("name", "expressionField");
			expressionLabel = new JLabel("<html><B>" + GarverenGUIConstants.get("EBW_LABEL_Local_Exp") + "</B></html>");				
			JPanel expressionInnerPanel = new JPanel(new BorderLayout(5,5));
			editButton = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Edit"));
			editButton.addActionListener(new EditListener());
			expressionInnerPanel.add(expressionField,BorderLayout.CENTER);
			expressionInnerPanel.add(editButton,BorderLayout.EAST);
			
			expressionPanel.add(expressionLabel, BorderLayout.WEST);
			expressionPanel.add(expressionInnerPanel, BorderLayout.SOUTH);
			
			function.add(expressionPanel, BorderLayout.SOUTH);
			
			JPanel wrapPanel = new JPanel(new BorderLayout(5,5));
			wrapPanel.setPreferredSize(wrapPanelDim);
			JPanel descriptionPanel = new JPanel(new GridLayout(1, 1));
			String desc = getDescription();
			descriptionPanel.add(new JLabel(desc),0);
			wrapPanel.add(function, BorderLayout.NORTH);
			wrapPanel.add(descriptionPanel,BorderLayout.CENTER);
			
			result.add(wrapPanel,BorderLayout.CENTER);
		}
		
		/**
		 * Toggles the form between building from arguments and editing the expression text,
		 * swapping the button caption between the Edit and Build labels.
		 */
		public class EditListener implements ActionListener{
			
			public void actionPerformed(ActionEvent e) {
				// Entering edit mode disables every argument row and select button and makes the
				// expression field the target of getActiveText.
				if(!expressionField.isEnabled()){
					editButton.setText(GarverenGUIConstants.get("EBW_BUTTON_Build"));
					expressionField.setEnabled(true);
					activeTextField = expressionField;
					isEditable = true;
					setEditMode(false);
				}else{
					editButton.setText(GarverenGUIConstants.get("EBW_BUTTON_Edit"));
					expressionField.setEnabled(false);
					isEditable = false;
					setEditMode(true);
					try {
						Expression expression = Expression.stringToExpression(expressionField.getText(), node.getAPINode().getModel(), expressionParser);
						setSelectedFunction(expression);						
					}
					catch (ExceptionUsage exceptionUsage) {
						new GarverenGUIError(exceptionUsage.getMessage() + "\n" + GarverenGUIConstants.get("EBW_Cannot_Use_Arguments"));
					}
					catch (ExceptionSyntax exceptionSyntax) {
						new GarverenGUIError(exceptionSyntax.getMessage() + "\n" + GarverenGUIConstants.get("EBW_Cannot_Use_Arguments"));
					}
					catch (ExceptionInvalidExpression exceptionInvalidExpression) {
						new GarverenGUIError(exceptionInvalidExpression.getMessage() + "\n" + GarverenGUIConstants.get("EBW_Cannot_Use_Arguments"));
					}
					catch (ExceptionInappropriateArguments exceptionInappropriateArguments) {
						new GarverenGUIError(exceptionInappropriateArguments.getMessage() + "\n" + GarverenGUIConstants.get("EBW_Cannot_Use_Arguments"));
					}
					catch (ExceptionInsufficientStateRange exceptionInsufficientStateRange) {
						new GarverenGUIError(exceptionInsufficientStateRange.getMessage() + "\n" + GarverenGUIConstants.get("EBW_Cannot_Use_Arguments"));
					}
					catch (ExceptionDivisionByZero exceptionDivisionByZero) {
						new GarverenGUIError(exceptionDivisionByZero.getMessage() + "\n" + GarverenGUIConstants.get("EBW_Cannot_Use_Arguments"));
					}
					catch (ExceptionInvalidStateValues exceptionInvalidStateValues) {
						new GarverenGUIError(exceptionInvalidStateValues.getMessage() + "\n" + GarverenGUIConstants.get("EBW_Cannot_Use_Arguments"));
					}
					catch (ExceptionComputationFailed exceptionComputationFailed) {
						new GarverenGUIError(exceptionComputationFailed.getMessage()+ "\n" + GarverenGUIConstants.get("EBW_Cannot_Use_Arguments"));
					}
					catch (Exception exception) {
						new GarverenGUIError(exception.getMessage() + "\n" + GarverenGUIConstants.get("EBW_Cannot_Use_Arguments"));
					}
				}
			}
		}

		/**
		 * Replaces the field text with this function's string form and mirrors it into the
		 * tooltip; the setText also fires Expression1DocumentListener.
		 */
		public void setExpressionField() {
			expressionField.setText(getStringExpression());
			expressionField.setToolTipText(expressionField.getText());
		}

		/**
		 * true enables and false disables the argument rows; rows whose term label is empty are
		 * skipped because their widgets were never created.
		 */
		public void setEditMode(boolean bool) {
			if (enableTerm(1)) {
				select1.setEnabled(bool);
				text1.setEnabled(bool);
			}

			if (enableTerm(2)) {
				select2.setEnabled(bool);
				text2.setEnabled(bool);
			}

			if (enableTerm(3)) {
				select3.setEnabled(bool);
				text3.setEnabled(bool);
			}

			if (enableTerm(4)) {
				select4.setEnabled(bool);
				text4.setEnabled(bool);
			}
		}

		public JPanel getFunctionPanel() {
			return result;
		}

		public String getDescription() {
			return "Description of this function, not available";
		}

		public ParentInserterField getActiveText() {
			return activeTextField;
		}

		// Return the terms (guide lines for the individual function) using the
		// index and type of that function.
		public String getTerm(int index) {
			// Index is 1-based: with termType 0, getTerm(2) reads row 1, column 0, and an index
			// above 4 would throw ArrayIndexOutOfBoundsException if the table has four rows.
			return GarverenGUIConstants.EXPRESSION_BUILDER_terms[index - 1][termType];
		}

		public boolean enableTerm(int index) {
			// An empty label marks an argument the function does not take; this check decides both
			// whether a row is built and whether it is read.
			return GarverenGUIConstants.EXPRESSION_BUILDER_terms[index - 1][termType].length() > 0;
		}

		public boolean optionalExists() {
			return optionalExists;
		}

		public Expression getExpression() {
			return expression;
		}

		/**
		 * Fixed message, the same for any argument problem.
		 */
		public String getExplanation() {
			return "The parameters are not specified correctly";
		}

		public String toString() {
			return name;
		}

		/**
		 * Returns four slots: a used row gives its text or MISSING_ARG, and an unused row stays
		 * null. For example, with two used rows, text1 "A" and text2 empty, the result is {"A",
		 * "?", null, null}.
		 */
		public String[] getArguments() {
			String[] args = new String[4];
			if (enableTerm(1)) {
				if (text1.getText().length() > 0)
					args[0] = text1.getText();
				else
					args[0] = MISSING_ARG;
			}
			if (enableTerm(2)) {
				if (text2.getText().length() > 0)
					args[1] = text2.getText();
				else
					args[1] = MISSING_ARG;
			}
			if (enableTerm(3)) {
				if (text3.getText().length() > 0) {
					args[2] = text3.getText();
				} else {
					args[2] = MISSING_ARG;
				}
			}

			if (enableTerm(4)) {
				if (text4.getText().length() > 0) {
					args[3] = text4.getText();
				} else {
					args[3] = MISSING_ARG;
				}
			}

			return args;
		}


		/**
		 * Like getArguments(), but the slot of activeTextField takes str instead of its current
		 * text. With text1 active, getArguments("B") and text2 "C" gives {"B", "C", null, null}.
		 * When the expression field is active, no slot matches and the result equals
		 * getArguments().
		 */
		public String[] getArguments(String str) {
			String[] args = new String[4];
			if (enableTerm(1)) {
				if (text1.equals(activeTextField)) {
					args[0] = str;
				} else {
					if (text1.getText().length() > 0)
						args[0] = text1.getText();
					else
						args[0] = MISSING_ARG;
				}
			}
			if (enableTerm(2)) {
				if (text2.equals(activeTextField)) {
					args[1] = str;
				} else {
					if (text2.getText().length() > 0)
						args[1] = text2.getText();
					else
						args[1] = MISSING_ARG;
				}
			}
			if (enableTerm(3)) {
				if (text3.equals(activeTextField)) {
					args[2] = str;
				} else {
					if (text3.getText().length() > 0) {
						args[2] = text3.getText();
					} else {
						args[2] = MISSING_ARG;
					}
				}
			}

			if (enableTerm(4)) {
				if (text4.equals(activeTextField)) {
					args[3] = str;
				} else {
					if (text4.getText().length() > 0) {
						args[3] = text4.getText();
					} else {
						args[3] = MISSING_ARG;
					}
				}
			}

			return args;
		}

		/**
		 * The base implementation returns an empty string.
		 */
		public String getStringExpression() {
			return "";
		}

		public String getStringExpression(String str) {
			return "";
		}

		/**
		 * The base implementation returns null.
		 */
		public int[] getArgumentPositions() {
			return null;
		}

		/**
		 * Parses the expression field against the node's model; on any failure it shows the
		 * message and returns null, so callers must handle null.
		 */
		public Expression getEditedExpression() {
			try{
				return Expression.stringToExpression(expressionField.getText(), node.getAPINode().getModel(), expressionParser);
			}catch (ExceptionUsage ex){
				new GarverenGUIError(ex.getMessage());
				return null;
			}catch (ExceptionSyntax ex){
				new GarverenGUIError(ex.getMessage());
				return null;
			}catch (ExceptionInvalidExpression ex){
				new GarverenGUIError(ex.getMessage());
				return null;
			}catch (ExceptionInappropriateArguments ex){
				new GarverenGUIError(ex.getMessage());
				return null;
			}catch (ExceptionInsufficientStateRange ex){
				new GarverenGUIError(ex.getMessage());
				return null;
			}catch (ExceptionDivisionByZero ex){
				new GarverenGUIError(ex.getMessage());
				return null;
			}catch (ExceptionInvalidStateValues ex){
				new GarverenGUIError(ex.getMessage());
				return null;
			}catch (ExceptionComputationFailed ex){
				new GarverenGUIError(ex.getMessage());
				return null;
			}catch (Exception ex){
				new GarverenGUIError(ex);
				return null;
			}
		}

		/**
		 * Break down the expression into its leaves and set each individually
		 * in the fields.
		 */
		@SuppressWarnings("unchecked")
		public void fromExpression(Expression expression) {
			// A null expression leaves the fields unchanged.
			if(expression == null)
				return;
			try {
				// Only composite expressions are split, and a non-composite expression leaves the
				// fields as they are.
				if (!expression.isCompositeExpression() || termType < 0)
					return;
				// Operands are consumed in order, and only by rows in use. With operands (A, B)
				// and rows 1 and 2 in use, text1 gets A, text2 gets B, and the method returns at
				// the next hasNext check.
				ListIterator iter = ((CompositeExpression) expression).getOperands().listIterator(0);
				if (enableTerm(1))
					text1.setText(((Expression) iter.next()).expressionToString());
				// Stops once operands run out, so rows beyond the operand count keep their
				// previous text.
				if (!iter.hasNext())
					return;
				if (enableTerm(2))
					text2.setText(((Expression) iter.next()).expressionToString());
				if (!iter.hasNext())
					return;
				if (enableTerm(3))
					text3.setText(((Expression) iter.next()).expressionToString());
				if (!iter.hasNext())
					return;
				if (enableTerm(4))
					text4.setText(((Expression) iter.next()).expressionToString());
			}catch(Exception ex){
				new GarverenGUIError(ex);
				return;
			}
		}

		/**
		 * Attached to text1 to text4; any insert or removal there rebuilds the expression field's
		 * text.
		 */
		public class ExpressionDocumentListener implements DocumentListener {

			public void insertUpdate(DocumentEvent e) {
				//only update the Expression Field if the change was made in one
				//of the ParentInserter Fields(inserter for expression building)
				if(!((String)e.getDocument().getProperty("name")).equals(exprField))
					updateExpressionField(e);
			}

			public void removeUpdate(DocumentEvent e) {
				//only update the Expression Field if the change was made in one
				//of the ParentInserter Fields(inserter for expression building)				
				if(!((String)e.getDocument().getProperty("name")).equals(exprField))
					updateExpressionField(e);
			}

			/**
			 * Attribute changes do not alter the text, so they are ignored.
			 */
			public void changedUpdate(DocumentEvent e) {
			}

			private void updateExpressionField(DocumentEvent e) {
				// Reads the panel-level function field, not the Function that owns this listener,
				// so the text comes from whichever function the panel currently holds.
				expressionField.setText(function.getStringExpression());
			}
		}
		
		/**
		 * Attached only to the expression field. It tells the expression listener about each text
		 * change and keeps the tooltip showing the full expression. A setText on a non-empty field
		 * fires a removal and then an insertion, so both steps run twice per replacement.
		 */
		public class Expression1DocumentListener implements DocumentListener {

			public void insertUpdate(DocumentEvent e) {
				notifyExpressionListener();
				updateToolTip();
			}

			public void removeUpdate(DocumentEvent e) {
				notifyExpressionListener();
				updateToolTip();
			}

			public void changedUpdate(DocumentEvent e) {
			}

			private void updateToolTip() { 
				expressionField.setToolTipText(expressionField.getText());
			}	
		}
	}
	
}
