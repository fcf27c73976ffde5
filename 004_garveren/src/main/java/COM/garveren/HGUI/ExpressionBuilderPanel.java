/*
 * Builds one expression for a network node in a Swing panel. The user picks a function category
 * and then a function, fills that function's argument fields and confirms. The outer panel holds
 * the loaded expression, the last built result and the userArguments buffer that carries typed
 * arguments from one function to the next. A category choice in SelectFunctionPane refills the
 * name combo, and a name choice calls createFunction, which swaps in that function's panel and
 * fills it either from the previous function's fields or from the current expression. Each
 * Function subclass writes its arguments as text into a local expression field and parses them
 * into API expressions, while InvalidExpression splits text the API rejects into a name and
 * argument strings. Outside code registers one ChangeListener each for OK, Back, Apply, function
 * selection and expression changes, and the buttons and document listeners fire them.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.AndExpression;
import COM.garveren.HAPI.CompositeExpression;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.ExpressionList;
import COM.garveren.HAPI.OrExpression;
import COM.garveren.HAPI.ParseListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import COM.garveren.HAPI.AbsExpression;
import COM.garveren.HAPI.AddExpression;
import COM.garveren.HAPI.BetaDistribution;
import COM.garveren.HAPI.BinomialDistribution;
import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanExpression;
import COM.garveren.HAPI.CeilExpression;
import COM.garveren.HAPI.CosExpression;
import COM.garveren.HAPI.CoshExpression;
import COM.garveren.HAPI.DistributionDistribution;
import COM.garveren.HAPI.DivideExpression;
import COM.garveren.HAPI.EqualsExpression;
import COM.garveren.HAPI.ExpExpression;
import COM.garveren.HAPI.ExponentialDistribution;
import COM.garveren.HAPI.FloorExpression;
import COM.garveren.HAPI.GammaDistribution;
import COM.garveren.HAPI.GeometricDistribution;
import COM.garveren.HAPI.GreaterThanExpression;
import COM.garveren.HAPI.GreaterThanOrEqualsExpression;
import COM.garveren.HAPI.IfExpression;
import COM.garveren.HAPI.LessThanExpression;
import COM.garveren.HAPI.LessThanOrEqualsExpression;
import COM.garveren.HAPI.Log10Expression;
import COM.garveren.HAPI.Log2Expression;
import COM.garveren.HAPI.LogExpression;
import COM.garveren.HAPI.LogNormalDistribution;
import COM.garveren.HAPI.MaxExpression;
import COM.garveren.HAPI.MinExpression;
import COM.garveren.HAPI.ModExpression;
import COM.garveren.HAPI.MultiplyExpression;
import COM.garveren.HAPI.NegateExpression;
import COM.garveren.HAPI.NegativeBinomialDistribution;
import COM.garveren.HAPI.NodeExpression;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NoisyOrDistribution;
import COM.garveren.HAPI.NormalDistribution;
import COM.garveren.HAPI.NotEqualsExpression;
import COM.garveren.HAPI.NotExpression;
import COM.garveren.HAPI.PERTDistribution;
import COM.garveren.HAPI.PoissonDistribution;
import COM.garveren.HAPI.PowerExpression;
import COM.garveren.HAPI.SinExpression;
import COM.garveren.HAPI.SinhExpression;
import COM.garveren.HAPI.SqrtExpression;
import COM.garveren.HAPI.SubtractExpression;
import COM.garveren.HAPI.TanExpression;
import COM.garveren.HAPI.TanhExpression;
import COM.garveren.HAPI.TriangularDistribution;
import COM.garveren.HAPI.TruncateExpression;
import COM.garveren.HAPI.UniformDistribution;
import COM.garveren.HAPI.WeibullDistribution;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Document;

/**
 * 
 * GUI Component for building an expression from a selected function
 * 
 */
public class ExpressionBuilderPanel extends JPanel {
	/**
	 * The node being edited. Its API node supplies the model for every parse and the parents
	 * offered by each inserter field, and its Java class decides the default mode and whether
	 * utility-node handling is passed to ExpressionTableModel.
	 */
	private Node node;

	/**
	 * Expression loaded into the builder. validateExpression reshapes it at construction,
	 * setSelectedFunction and Apply replace it, createFunction fills new panels from it, and the
	 * base Function.getExpression returns it unchanged.
	 */
	private Expression expression;

	/**
	 * Frame read only by NoisyOrFunction.fromExpression, which asks its selected network panel for
	 * the GUI node behind each API node in a loaded expression.
	 */
	private GarverenGUIFrame guiFrame;

	/** Identify the kind of Expression to present */
	private int nextMode;

	private Container cont;

	/** Panel with a title */
	private TitledPanel mainPanel;

	/** Panel containing the list of function names and the selected function panel */
	private JPanel pane;

	/** Panel containing the selected function panel */
	private JPanel argumentsPanel;

	/** Panel containing layout for butons */
	private JPanel buttonPanel;

	/** Panel containing the currently selected function */
	private JPanel specifyArguments;

	/** Panel for selecting a function */
	private SelectFunctionPane selectionPane;

	/** Button for accepting the content of the builder */
	private JButton ok;

	/** Button for cancelling */
	private JButton cancel;

	/** Button that moves you one step back in building an expression */
	private JButton back;

	/** Button for applying the content of the builder */
	private JButton apply;

	/** The expression built from the selected function */
	private Expression result;

	/** The abstract representation of a function */
	private Function function;

	private boolean isModal = true;

	/** True if user has edited the expression that appears as functions */
	private boolean isEditable = false;

	/** Parse listener that ignores parse errors */
	ExpressionParser expressionParser;

	/** Current expression in the form a string */
	private String currentStringExpression;

	/**
	 * Title of the TitledPanel that wraps the whole builder; set once in the constructor.
	 */
	private String title;

	/** A ChangeListener for the OK button */
	private ChangeListener okListener;

	/** A ChangeListener for the back button */
	private ChangeListener backListener;

	/** A ChangeListener for selecting function */
	private ChangeListener functionListener;

	/** A ChangeListener for changing the base expression */
	private ChangeListener expressionListener;

	/** A ChangeListener for the apply button */
	private ChangeListener applyListener;

	/** local handle to the expression builder panel */
	ExpressionBuilderPanel ebp;

	private Dimension mainDimension = new Dimension(500, 370);

	private Dimension funDimension = new Dimension(450, 100);

	private Dimension argDimension = new Dimension(450, 150);

	/**
	 * Preferred size of the scroll pane around DistributionFunction's per-state fields, so a node
	 * with many states scrolls inside a fixed area instead of stretching the dialog.
	 */
	private Dimension argScrollDim = new Dimension(200, 100);

	/**
	 * Preferred size of the wrapper around each function panel and its description text; Function,
	 * NoisyOrFunction and DistributionFunction all use it, so switching functions keeps one
	 * footprint.
	 */
	private Dimension wrapPanelDim = new Dimension(450, 320);

	private Dimension exprPanelDimension = new Dimension(450, 50);

	/** Stores arbitrary user input */
	private String[] userArguments;

	/** True until the first function is created; the expression is then used instead of the previous function */
	private boolean useExpression = true;

	protected static final String SYNTAX_ID = "HR_Syntax_Error:";


	/** This way we can ignore error Messages. */
	private class ExpressionParser implements ParseListener {
		/**
		 * Receives the position and text of each parse error and discards both, so this listener
		 * adds no reporting of its own to a parse.
		 */
		@Override
		public void parseError(int codePosition, String codeSection) {
			// parse errors are ignored
		}
	};

	/** Constructor for an expression builder panel */
	public ExpressionBuilderPanel(GarverenGUIFrame guiFrame, Node node, Expression expression,
		int mode, String title) {

		this.guiFrame = guiFrame;
		this.node = node;
		// validateExpression may turn a valid and or or expression of more than two operands into
		// a nested two-operand form, because the And and Or panels have only two argument fields
		// to fill.
		this.expression = validateExpression(expression);
		ebp = this; // handle to this

		setLayout(new GridLayout(1, 1));

		this.title = title;

		pane = new JPanel(new GridLayout(1, 1));

		// Four slots match text1 to text4 of the base Function panel. getAllArguments writes
		// indices 0 to 3 unconditionally, so the buffer must never be shorter than four.
		userArguments = new String[4];
		// A discrete API node with more than four states gets one slot per state, so a
		// distribution over all states can be carried between functions; e.g. 6 states give a
		// 6-slot buffer, while 3 states keep the 4-slot default. Any failure while reading the API
		// node also keeps the default.
		try {
			if (node.getAPINode() instanceof COM.garveren.HAPI.DiscreteNode) {
				COM.garveren.HAPI.DiscreteNode dn = (COM.garveren.HAPI.DiscreteNode) node.getAPINode();
				int numberOfStates = dn.getNumberOfStates();
				if (numberOfStates > 4) {
					userArguments = new String[numberOfStates];
				}
			}
		} catch (Exception e) {
			// ignored
		}
		// Single-cell holder that createFunction empties and refills with the chosen function's
		// panel on each selection.
		argumentsPanel = new JPanel(new GridLayout(1, 1));
		// Must run after userArguments and argumentsPanel exist. setMode fills the category combo,
		// whose item listener selects a function and calls createFunction, which adds to
		// argumentsPanel and may write userArguments; so the first function is built here, inside
		// the constructor.
		createSelectionPane(mode);

		// Each part is nested in the NORTH slot of a BorderLayout panel, which keeps it at its
		// preferred height instead of letting a grid cell stretch it over the whole dialog.
		JPanel panel1 = new JPanel(new BorderLayout());
		JPanel panel2 = new JPanel(new BorderLayout());

		panel2.add(selectionPane, BorderLayout.NORTH);
		panel1.add(panel2, BorderLayout.NORTH);

		panel2 = new JPanel(new BorderLayout());
		panel2.add(argumentsPanel, BorderLayout.NORTH);

		panel1.add(panel2, BorderLayout.CENTER);

		pane.add(panel1);

		// Built after the selection pane, so the first function already exists when the buttons
		// are made; their listeners read the function field only when pressed.
		createButtonPanel(); // For Back, Apply and Ok

		// The function area goes NORTH and the button row sits at the SOUTH edge of panel3, which
		// takes the remaining CENTER space, so the buttons stay below the function panel however
		// tall it is.
		panel1 = new JPanel(new BorderLayout());
		panel2 = new JPanel(new BorderLayout());

		panel2.add(pane, BorderLayout.NORTH);
		panel1.add(panel2, BorderLayout.NORTH);

		JPanel panel3 = new JPanel(new BorderLayout(5, 5));
		panel3.add(buttonPanel, BorderLayout.SOUTH);

		panel1.add(panel3, BorderLayout.CENTER);

		// The titled frame around everything uses a one-cell grid so its single child fills it.
		mainPanel = new TitledPanel(this.title);
		mainPanel.setLayout(new GridLayout(1, 1));
		mainPanel.add(panel1);

		add(mainPanel);
	} // end of Constructor for an expression builder panel

	/** Place panel holding a back, an apply and an ok button in this dialog */
	private void createButtonPanel() {

		// Set up a panel with three buttons Back, Apply and Ok
		JPanel buttonsPanel = new JPanel(new GridLayout(1, 3));

		// The three buttons go in the EAST slot, which keeps them right-aligned at their preferred
		// width instead of spreading across the row.
		buttonPanel = new JPanel(new BorderLayout());

		ok = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Ok"));
		ok.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				try {

					// In free-editing mode the text of the local expression field is parsed;
					// otherwise the function builds its expression from its own argument fields.
					// Either call may throw on text the parser rejects.
					if (isEditable) {
						result = function.getEditedExpression();
					} else {
						result = function.getExpression();
					}

				} catch (ExceptionGarveren garveren) {
					// A Garveren error message is shown together with the function's own explanation,
					// so the user sees what the selected function expects.
					new GarverenGUIError(garveren.getMessage() + "\n"
						+ function.getExplanation());
					result = null;
				} catch (Exception e) {
					// Any other exception, such as a cast or null failure inside a function, is
					// reported through the GUI error class and also leaves no result.
					new GarverenGUIError(e);
					result = null;
				}

				/** An empty expression is accepted as it is */
				if (function.getStringExpression().length() == 0) {
					// The OK listener is told even when result is null, because this check comes
					// before the null check below; a listener must therefore cope with
					// getExpression returning null for an empty function string.
					if (okListener != null) {
						okListener.stateChanged(new ChangeEvent(new Object()));
					}
					return;
				}

				// Only a built expression that can also be written back out is passed on.
				// expressionToString works as a final check; if it throws, the function's
				// explanation is shown, the listener is not told and result keeps the built
				// object.
				if (result != null && okListener != null) {

					try {
						result.expressionToString();
						okListener.stateChanged(new ChangeEvent(new Object()));
					} catch (ExceptionGarveren garveren) {
						new GarverenGUIError(function.getExplanation());
					}
				}
			} // actionPerformed(
		});

		apply = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Apply"));
		apply.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {

				// Unlike OK, every failure here is silent. expressionToString is called only to
				// test that the built expression can be written out, and any exception sets result
				// to null for the fallback below.
				try {
					if (isEditable) {
						result = function.getEditedExpression();
					} else {
						result = function.getExpression();
					}
					result.expressionToString();
				} catch (Exception e) {
					result = null;
				}

				// As a fallback the function's text form and whether the node is a UtilityNode are
				// handed to ExpressionTableModel.createValidExpression, so Apply can keep text the
				// parser does not accept.
				if (result == null) {
					result = ExpressionTableModel.createValidExpression(function.getStringExpression(), node.getClass().equals(UtilityNode.class));
					isModal = false;
					isModal = true;
				}
				// The stored expression is replaced only when an apply listener is set; without
				// one, Apply changes nothing the panel keeps besides result.
				if (result != null && applyListener != null) {
					expression = result;
					applyListener.stateChanged(new ChangeEvent(new Object()));
				}
			}
		});

		back = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Back"));
		back.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				// The back listener runs first and the expression listener second, each only when
				// registered, so a back handler's changes are in place when the expression
				// notification arrives.
				if (backListener != null) {
					backListener.stateChanged(new ChangeEvent(new Object()));
				}
				notifyExpressionListener();
			}
		});

		// Added in order Back, Apply, Ok, which the one-row grid shows left to right in cells of
		// equal width.
		buttonsPanel.add(back);
		buttonsPanel.add(apply);
		buttonsPanel.add(ok);

		buttonPanel.add(buttonsPanel, BorderLayout.EAST);

	} // end of createButtonPanel()

	/** Is there any user input based on user actions or user input? */
	public boolean userInput() {
		// Returns true as soon as any slot holds a non-empty string; e.g. {"", null, "x", ""}
		// gives true, while a buffer of only empty strings or nulls gives false.
		if (userArguments != null) {
			// The constructor leaves the slots null until clearUserInput or an argument panel
			// fills them; a null slot holds no input.
			for (String s : userArguments) {
				if (s != null && s.length() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Clear the buffer containing all user input building this expression
	 */
	public void clearUserInput() {
		// Slots become empty strings rather than null and the array keeps its length, which may
		// exceed four for a node with many states; afterwards userInput returns false.
		if (userArguments != null) {
			for (int i = 0; i < userArguments.length; i++) {
				userArguments[i] = "";
			}
		}
	}

	/**
	 * Each of these setters replaces any listener set before; only one listener per event is kept,
	 * whatever the add prefix suggests.
	 */
	public void addOkListener(ChangeListener changeListener) {
		okListener = changeListener;
	}

	public void addBackListener(ChangeListener changeListener) {
		backListener = changeListener;
	}

	public void addFunctionListener(ChangeListener changeListener) {
		functionListener = changeListener;
	}

	public void addExpressionListener(ChangeListener changeListener) {
		expressionListener = changeListener;
	}

	public void addApplyListener(ChangeListener changeListener) {
		applyListener = changeListener;
	}

	/** Notify the expression listener, if any */
	public void notifyExpressionListener() {
		// Called by Back and by every insert or removal in a local expression field, so a
		// registered listener hears about each keystroke there and each rebuild of the field.
		if (expressionListener != null) {
			expressionListener.stateChanged(new ChangeEvent(new Object()));
		}
	}

	/**
	 * Sets the next mode.
	 * 
	 * @param nextMode
	 */
	private void setNextMode(int nextMode) {
		// Records the mode a select button asks for just before the function listener fires, so
		// that listener can read it through getNextMode while handling the event.
		this.nextMode = nextMode;
	}

	public int getNextMode() {
		return nextMode;
	}

	/**
	 * Insert the syntactically correct representation of this expression into the text field
	 */
	public void setActiveFieldText(Expression expression) {
		// A null expression leaves the active text untouched, but the function panel is still
		// revalidated below.
		if (expression != null) {
			try {
				// A valid expression is written out and passed through convertOctals before
				// display; an invalid one is shown as the text ExpressionTableModel recovers from
				// it, with utility-node handling when the node is a UtilityNode.
				if (ExpressionTableModel.isValidExpression(expression)) {
					String r = GarverenGUIUtils.convertOctals(expression
						.expressionToString());
					function.getActiveText().setText(r);
				} else {
					function.getActiveText()
						.setText(ExpressionTableModel.extractInvalidExpression(expression, node.getClass().equals(UtilityNode.class)));
				}
			} catch (ExceptionGarveren garveren) {
				// If writing the expression out fails, the active field is cleared rather than
				// left holding text from before.
				function.getActiveText().setText("");
			}
		}
		function.getFunctionPanel().validate();
	} // setActiveFieldText(

	/**
	 * Insert this text into the text field
	 */
	public void setActiveFieldText(String text) {

		// Writes into whichever field gained focus last, text1 by default, or the field whose
		// select button was pressed most recently.
		function.getActiveText().setText(text);
		function.getFunctionPanel().validate();
	}

	public void setActiveTextFocus(boolean focused) {

		// The active field can be null, e.g. in a DistributionFunction panel before any state
		// field has gained focus, so the check keeps this from calling through null.
		ParentInserterField text = function.getActiveText();

		if (text != null) {
			text.requestFocus(focused);
		}
	}

	/**
	 * Returns the current function's expression string with text in place of the active field's
	 * argument, leaving the fields themselves unchanged.
	 */
	public String getStringExpression(String text) {
		return function.getStringExpression(text);
	}

	public String getStringExpression() {
		return function.getStringExpression();
	}

	/**
	 * Returns what OK or Apply built most recently; null if that build failed or neither button
	 * has been used.
	 */
	public Expression getExpression() {
		return result;
	}

	/**
	 * getCurrentExpression returns the currently edited (perhaps) not accepted expression.<br>
	 * The result is NOT validated!
	 * 
	 * @return the current expression, or null if it cannot be built
	 */
	public Expression getCurrentExpression() {
		Expression result = null;
		// Any exception, parse failures included, yields null, so a caller cannot tell a failed
		// parse from a function that produced nothing.
		try {
			if (isEditable) {
				result = function.getEditedExpression();
			} else {
				result = function.getExpression();
			}

		} catch (Exception e) {
			// ignored
		}
		return result;
	}

	/** Set expression and update state */
	private void setSelectedFunction(Expression expression) {

		// Stored first because setSelectedFunction and the combo listeners read this field, not a
		// parameter, when they match functions against the expression.
		this.expression = expression;
		// The category before reselection is kept so the check below can tell whether the category
		// combo actually changed.
		FunctionCategory previous = selectionPane
			.getSelectedFunctionCategory();
		/** Reparse and select proper function in the selection list */
		selectionPane.setSelectedFunctionCategory(this.expression);
		/** If the function category is not changed: */
		if (previous.equals(selectionPane.getSelectedFunctionCategory())) {
			// When the category stays the same, the category listener does not run, so the
			// function matching the new expression is picked here instead; when the category did
			// change, its listener has already picked one.
			selectionPane.setSelectedFunction(this.expression, previous);
		}
		selectionPane.validate();
	}

	/** Create the Panel for selecting a function */
	private void createSelectionPane(int mode) {

		selectionPane = new SelectFunctionPane();
		/** Determine type of expression to present */
		if (mode == -1) {
			// With mode -1 the mode comes from the node's exact class: a DiscreteChanceNode or
			// DiscreteDecisionNode supplies its own subtype, and a UtilityNode or FunctionNode
			// uses 5, the UTILITY_NODE set. Class equality is used, so subclasses match none of
			// these, and any other class keeps -1, which matches no case in setMode and adds no
			// category.
			if (node.getClass().equals(DiscreteChanceNode.class)) {
				mode = ((DiscreteChanceNode) node).getSubtype();
			}
			if (node.getClass().equals(DiscreteDecisionNode.class)) {
				mode = ((DiscreteDecisionNode) node).getSubtype();
			}
			if (node.getClass().equals(UtilityNode.class)
				|| node.getClass().equals(FunctionNode.class)) {
				mode = 5;
			}
		}

		// setMode fills the category combo and selects a category, and through the item listeners
		// this builds the first function panel.
		selectionPane.setMode(mode);

	} // end of createSelectionPane()

	public void createFunction(Function function) {
		// The previous function's panel is removed; the Function objects themselves stay in their
		// category and are reused if chosen again from the same combo.
		argumentsPanel.removeAll();
		// The old function is kept so its field contents can be carried over to the new one.
		Function previousFunction = this.function;
		this.function = function;
		// specifyArguments is made once and then emptied and reused for each later function.
		if (specifyArguments == null) {
			specifyArguments = new JPanel(new GridLayout(1, 1));
		} else {
			specifyArguments.removeAll();
		}

		specifyArguments.add(this.function.getFunctionPanel());

		// After the first function, switching carries typed arguments from the old function to the
		// new one; e.g. changing + to - with fields "a" and "b" keeps "a" and "b". A NoisyOr panel
		// whose inhibitors all still read "0" is then filled from the stored expression instead.
		if (previousFunction != null && !useExpression) {
			this.function.fromFunction(previousFunction);
			if (expression != null && function instanceof NoisyOrFunction) {
				if (((NoisyOrFunction) function).emptyFields()) {
					this.function.fromExpression(expression);
				}
			}
		} else {
			// On the first function, or when EditListener has set useExpression, the fields come
			// from the stored expression. A NoisyOr first takes the old function's buffer, since
			// its fromFunction only copies userArguments and changes no field.
			if (previousFunction != null) {
				if (this.function instanceof NoisyOrFunction) {
					this.function.fromFunction(previousFunction);
				}
			}
			// The stored expression is loaded last so its values take the place of anything
			// carried over.
			this.function.fromExpression(expression);
		}

		argumentsPanel.add(specifyArguments);
		specifyArguments.setVisible(true);
		specifyArguments.repaint();
		specifyArguments.validate();
		// From now on a switch of function carries the typed input over, until EditListener sets
		// useExpression to true again.
		useExpression = false;

	} // end of createFunction(

	/** Run through and alter the expression model in order to get correct representation */
	private Expression validateExpression(Expression x) {

		Expression result = x;
		if (result != null) {
			try {
				// Only an expression the table model accepts is reshaped. The cast below expects a
				// composite expression; any exception in this block is caught at the end, and
				// result keeps whatever value it had reached.
				if (ExpressionTableModel.isValidExpression(result)) {
					CompositeExpression c = (CompositeExpression) result;
					ExpressionList oper = c.getOperands();

					/** Split an or expression with more than two operands into two */
					if (result.getOperator() == 95
						&& oper.size() > 2) {

						/** Create new | expression */
						ExpressionList list1 = new ExpressionList();
						// For or(a, b, c, d) the last operand d goes alone into or(d), the
						// remaining operands stay in or(a, b, c), and the result is or(or(a, b,
						// c), or(d)); only the top level ends with two operands, and the inner
						// part may still have more.
						list1.add(oper.get(oper.size() - 1));
						OrExpression oe1 = new OrExpression(list1);

						oper.remove(oper.size() - 1);
						OrExpression oe2 = new OrExpression(oper);

						/** Recreate the result */
						ExpressionList list2 = new ExpressionList();
						list2.add(oe2);
						list2.add(oe1);

						result = new OrExpression(list2);
					}

					/** Split an and expression with more than two operands into two */
					if (result.getOperator() == 94
						&& oper.size() > 2) {

						/** Create new & expression */
						ExpressionList list1 = new ExpressionList();
						// The and case mirrors the or case; e.g. and(p, q, r) becomes and(and(p,
						// q), and(r)), giving the two-field And panel one operand per field.
						list1.add(oper.get(oper.size() - 1));
						AndExpression ae1 = new AndExpression(list1);

						oper.remove(oper.size() - 1);
						AndExpression ae2 = new AndExpression(oper);

						/** Recreate the result */
						ExpressionList list2 = new ExpressionList();
						list2.add(ae2);
						list2.add(ae1);

						result = new AndExpression(list2);
					}
				}
			} catch (Exception e) {
				// Errors are only printed to standard output; the caller still receives result and
				// no error is shown to the user.
				System.out
					.println("Exception in validateExpression " + e.getMessage());
			}
		}
		return result;
	} // end of validation

    /**
     * Pairs a category combo with a function-name combo. The category listener refills the name
     * combo with that category's functions, and the name listener builds the chosen function
     * through createFunction and refreshes its expression field.
     */
    private class SelectFunctionPane extends JPanel {
        private JComboBox categoryCombo, nameCombo;
        private JLabel categoryLabel, nameLabel;
        /**
         * Mode values for setMode: 0 to 5 select categories by the kind of node being edited, and
         * 10 to 17 are the values the select buttons hand to setNextMode, each offering the
         * categories that fit one argument position.
         */
        public static final int LABELLED_NODE = 0;
        public static final int BOOLEAN_NODE = 1;
        public static final int NUMBERED_NODE = 2;
        public static final int INTERVAL_NODE = 3;
        public static final int UTILITY_NODE = 5;
        public static final int BOOLEAN_NEST = 10;
        public static final int COMPARISON_NEST = 11;
        public static final int ARITHMETIC_NEST = 12;
        public static final int IF_THEN_ELSE_NEST = 13;
        public static final int DISCRETE_DISTRIBUTION_NEST = 14;
        public static final int CONTINUOUS_DISTRIBUTION_NEST = 15;
        public static final int BOOLEAN_DISTRIBUTION_NEST = 16;
        public static final int GENERIC_DISTRIBUTION_NEST = 17;

        public SelectFunctionPane() {
            setLayout(new GridLayout(1, 1));

            JPanel topPane = new JPanel(new BorderLayout());
            JPanel centerPane = new JPanel(new BorderLayout());
            JPanel west = new JPanel(new BorderLayout());

            west.add(centerPane, BorderLayout.WEST);

            categoryCombo = new JComboBox();
            nameCombo = new JComboBox();
            categoryLabel = new JLabel("<html><B>Function Category </B></html>");
            nameLabel = new JLabel("<html><B>Function Name </B></html>");

            categoryCombo.setBackground(Color.WHITE);
            categoryCombo.addItemListener(new ItemListener() {
                public void itemStateChanged(final ItemEvent ie) {
                    Function function = null;

                    // getSelectedItem reports the new category for both the deselection and the
                    // selection event, so the name combo is rebuilt on each; the item is null only
                    // when the category combo has been emptied.
                    final FunctionCategory fc = (FunctionCategory) categoryCombo.getSelectedItem();

                    if (fc != null) {
                        // Emptying the name combo fires its listener with no selection, which that
                        // listener's null check ignores. Adding the first item then selects it, so
                        // createFunction already runs for the first function before the matching
                        // one is chosen below.
                        nameCombo.removeAllItems();
                        final Vector functions = fc.getFunctions();

                        Function f = null;

                        // For an expression the table model rejects, a function is found by its
                        // parsed name; for an accepted one, by comparing its operator with each
                        // function's expressionType, the last match winning. With no match the
                        // first function is selected.
                        if (ExpressionTableModel.isValidExpression(expression) == false) {
                            function = getFunctionFromExpression(expression, fc);
                        } else {
                            for (int j = 0; j < functions.size(); j++) {
                                f = (Function) functions.elementAt(j);
                                if ((expression != null) &&
                                    (expression.getOperator() == f.getExpressionType())) {
                                    function = f;
                                }
                            }
                        }

                        for (int i = 0; i < functions.size(); i++) {
                            f = (Function) functions.elementAt(i);

                            nameCombo.addItem(f);
                        }

                        // Selecting the matched function fires the name listener, which builds it;
                        // when it is already selected, as the first item may be, no event follows
                        // and the panel built by addItem stays.
                        if (function != null) {
                            nameCombo.setSelectedItem(function);
                        } else {
                            nameCombo.setSelectedIndex(0);
                        }

                        f = (Function) nameCombo.getSelectedItem();

                        if (f != null) {
                        }
                    }
                }
            });

            nameCombo.setBackground(Color.WHITE);
            // Both the deselection and the selection event reach this listener and both report the
            // new item, so the function can be built twice. The second call sees the same function
            // as previous, which copies its own fields through userArguments and back.
            nameCombo.addItemListener(new ItemListener() {
                public void itemStateChanged(final ItemEvent ie) {
                    final Function f = (Function) nameCombo.getSelectedItem();

                    if (f != null) {
                        nameComboSelectionChanged(f);
                    }
                }
            });

            JPanel europe = new JPanel(new BorderLayout());
            europe.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/functionArguments.gif"))), BorderLayout.NORTH);
            topPane.add(europe, BorderLayout.EAST);

            JPanel nameCatPane = new JPanel(new GridLayout(2, 1));
            nameCatPane.add(categoryLabel);
            nameCatPane.add(nameLabel);

            centerPane.add(nameCatPane, BorderLayout.WEST);

            JPanel nameCatCombo = new JPanel(new GridLayout(2, 1));
            nameCatCombo.add(categoryCombo);
            nameCatCombo.add(nameCombo);
            centerPane.add(nameCatCombo, BorderLayout.CENTER);

            final JPanel nameCombos = new JPanel(new BorderLayout());

            topPane.add(west, BorderLayout.CENTER);

            final JPanel selectSouth = new JPanel(new BorderLayout());

            selectSouth.add(topPane, BorderLayout.NORTH);

            add(selectSouth);
        }

        private void setSelectedFunctionCategory(Expression expression) {
            // With no expression the current category and function stay as they are.
            if (expression == null) {
                return;
            }
            FunctionCategory fc = null;
            Vector functions = null;
            Function f = null;
            InvalidExpression invalid = null;

            // An invalid expression is split once here, so the same parsed name can be looked up
            // in each category without parsing again.
            if (ExpressionTableModel.isValidExpression(expression) == false) {
                invalid = new InvalidExpression(expression,
                                                node.getClass().equals(UtilityNode.class));
            }

            // Categories are tried in combo order and the first holding a matching function is
            // selected, which through the listener rebuilds the name combo and picks the function.
            for (int i = 0; i < categoryCombo.getItemCount(); i++) {
                fc = (FunctionCategory) categoryCombo.getItemAt(i);

                if (fc != null) {
                    functions = fc.getFunctions();
                    f = null;

                    if (invalid != null) {
                        f = getFunctionFromInvalidExpression(invalid, fc);

                        if (f != null) {
                            categoryCombo.setSelectedIndex(i);
                            return;
                        }
                    } else {
                        for (int j = 0; j < functions.size(); j++) {
                            f = (Function) functions.elementAt(j);
                            // The operator of the argument is compared while the null test reads
                            // the outer field; every caller shown passes that same field, so both
                            // refer to one expression.
                            if ((ExpressionBuilderPanel.this.expression != null) &&
                                (expression.getOperator() == f.getExpressionType())) {
                                categoryCombo.setSelectedIndex(i);
                                return;
                            }
                        }
                    }
                }
            }
            // With no match, index 1 and then 0 are selected, so the category listener fires even
            // if index 0 was already selected and the first category's functions are rebuilt;
            // every mode in setMode adds at least two categories, so index 1 exists.
            categoryCombo.setSelectedIndex(1);
            categoryCombo.setSelectedIndex(0);
        }

        private FunctionCategory getSelectedFunctionCategory() {
            return (FunctionCategory) categoryCombo.getSelectedItem();
        }

        private void setSelectedFunction(Expression expression, FunctionCategory fc) {
            final Vector functions = fc.getFunctions();

            Function function = null;
            Function f;

            // Matching reads the outer expression field, which setSelectedFunction has just set to
            // the expression passed in.
            if (ExpressionTableModel.isValidExpression(ExpressionBuilderPanel.this.expression) == false) {
                function = getFunctionFromExpression(ExpressionBuilderPanel.this.expression, fc);
            } else {
                for (int j = 0; j < functions.size(); j++) {
                    f = (Function) functions.elementAt(j);
                    if ((ExpressionBuilderPanel.this.expression != null) &&
                        (ExpressionBuilderPanel.this.expression.getOperator() == f.getExpressionType())) {
                        function = f;
                    }
                }
            }

            if (function != null) {
                boolean setManualy = false;

                if (function.equals(nameCombo.getSelectedItem())) {
                    setManualy = true;
                }
                nameCombo.setSelectedItem(function);

                // Re-selecting the same item fires no event, so trigger the update directly
                if (setManualy == true) {
                    nameComboSelectionChanged(function);
                }
            } else {
                // Without a match the first function is selected; if it is already selected, no
                // event fires and the current panel stays as it is.
                nameCombo.setSelectedIndex(0);
            }
        }

        private Function getFunctionFromExpression(Expression expression, FunctionCategory fc) {
            Function function;

            try {
                final Vector functions = fc.getFunctions();

                // The expression is turned into its invalid-text form and split, and only the
                // leading name found there is used.
                final InvalidExpression iExp
                        = new InvalidExpression(expression,
                                                node.getClass().equals(UtilityNode.class));
                final String name = iExp.getName();

                for (int i = 0; i < functions.size(); i++) {
                    function = (Function) functions.elementAt(i);
                    // A function matches when its display name equals the parsed name, ignoring
                    // case and outer spaces, or starts with it; e.g. a parsed name "if" reaches
                    // "If-then-else" by prefix. The first match in category order is returned, and
                    // an empty name matches the first function, since every name starts with the
                    // empty string.
                    if ((name.toLowerCase().trim() == function.toString().toLowerCase().trim())
                        || (name.toLowerCase().trim().equals(function.toString().toLowerCase().trim()))) {
                        return function;
                    } else if (function.toString().toLowerCase().trim().startsWith(name.toLowerCase().trim())) {
                        return function;
                    }
                }
            } catch (final Exception e) {
            }
            return null;
        }

        /**
         * Same matching rule as getFunctionFromExpression, but on an InvalidExpression the caller
         * already built, so setSelectedFunctionCategory parses the text only once for all
         * categories.
         */
        private Function getFunctionFromInvalidExpression(InvalidExpression expression, FunctionCategory fc) {
            Function function;

            try {
                final Vector functions = fc.getFunctions();

                final String name = expression.getName();

                for (int i = 0; i < functions.size(); i++) {
                    function = (Function) functions.elementAt(i);
                    if ((name.toLowerCase().trim() == function.toString().toLowerCase().trim())
                        || (name.toLowerCase().trim().equals(function.toString().toLowerCase().trim()))) {
                        return function;
                    } else if (function.toString().toLowerCase().trim().startsWith(name.toLowerCase().trim())) {
                        return function;
                    }
                }
            } catch (final Exception e) {
            }
            return null;
        }

        /**
         * createFunction must come first; setExpressionField then writes the string of the fields
         * that createFunction has just filled.
         */
        private void nameComboSelectionChanged(Function f) {
            createFunction(f);
            f.setExpressionField();
        }

        public Function getSelectedFunction() {
            return (Function) nameCombo.getSelectedItem();
        }

        public void setMode(int mode) {
            // Each call builds new FunctionCategory objects and so new Function panels; typed
            // input from earlier panels survives only through userArguments.
            final Vector fcVec = new Vector();

            // A mode with no case, such as -1 from an unrecognised node class, adds no category.
            switch (mode) {
            case LABELLED_NODE:
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                fcVec.add(new FunctionCategory(FunctionCategory.GENERIC_DISTRIBUTION));
                break;

            case BOOLEAN_NODE:
                fcVec.add(new FunctionCategory(FunctionCategory.BOOLEAN));
                fcVec.add(new FunctionCategory(FunctionCategory.COMPARISON));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                fcVec.add(new FunctionCategory(FunctionCategory.BOOLEAN_DISTRIBUTION));
                fcVec.add(new FunctionCategory(FunctionCategory.GENERIC_DISTRIBUTION));
                break;

            case NUMBERED_NODE:
                fcVec.add(new FunctionCategory(FunctionCategory.DISCRETE_DISTRIBUTION));
                fcVec.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                fcVec.add(new FunctionCategory(FunctionCategory.GENERIC_DISTRIBUTION));
                break;

            case INTERVAL_NODE:
                fcVec.add(new FunctionCategory(FunctionCategory.DISCRETE_DISTRIBUTION));
                fcVec.add(new FunctionCategory(FunctionCategory.CONTINUOUS_DISTRIBUTION));
                fcVec.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                fcVec.add(new FunctionCategory(FunctionCategory.GENERIC_DISTRIBUTION));
                fcVec.add(new FunctionCategory(FunctionCategory.OPERATORS));
                break;

            case UTILITY_NODE:
                fcVec.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                break;

            case BOOLEAN_NEST:
                fcVec.add(new FunctionCategory(FunctionCategory.BOOLEAN));
                fcVec.add(new FunctionCategory(FunctionCategory.COMPARISON));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                break;

            case COMPARISON_NEST:
                fcVec.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
                fcVec.add(new FunctionCategory(FunctionCategory.BOOLEAN));
                fcVec.add(new FunctionCategory(FunctionCategory.COMPARISON));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                break;

            case ARITHMETIC_NEST:
                fcVec.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                break;

            case IF_THEN_ELSE_NEST:
                fcVec.add(new FunctionCategory(FunctionCategory.BOOLEAN));
                fcVec.add(new FunctionCategory(FunctionCategory.COMPARISON));
                fcVec.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                fcVec.add(new FunctionCategory(FunctionCategory.CONTINUOUS_DISTRIBUTION));
                fcVec.add(new FunctionCategory(FunctionCategory.DISCRETE_DISTRIBUTION));
                fcVec.add(new FunctionCategory(FunctionCategory.BOOLEAN_DISTRIBUTION));
                fcVec.add(new FunctionCategory(FunctionCategory.GENERIC_DISTRIBUTION));
                break;

            case DISCRETE_DISTRIBUTION_NEST:
                fcVec.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                break;

            case CONTINUOUS_DISTRIBUTION_NEST:
                fcVec.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                break;

            case BOOLEAN_DISTRIBUTION_NEST:
                fcVec.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                break;

            case GENERIC_DISTRIBUTION_NEST:
                fcVec.add(new FunctionCategory(FunctionCategory.ARITHMETIC));
                fcVec.add(new FunctionCategory(FunctionCategory.IF_THEN_ELSE));
                break;
            }

            // Removing all items fires the category listener with no selection, which its null
            // check ignores; adding the first item selects it and fills the name combo.
            categoryCombo.removeAllItems();

            for (int i = 0; i < fcVec.size(); i++) {
                categoryCombo.addItem(fcVec.elementAt(i));
            }
            // Finally the category and function matching the stored expression are selected, if
            // one matches.
            setSelectedFunctionCategory(expression);
        }

        /**
         * A fixed 10-pixel margin on every side, returned as a new Insets object on each call.
         */
        @Override
        public Insets getInsets() {
            return new Insets(10, 10, 10, 10);
        }

        @Override
        public String getName() {
            return "Select Function";
        }

    }
    private class FunctionCategory {
        /**
         * Category codes passed to the constructor; each case sets the display name and adds its
         * functions in the order the name combo lists them.
         */
        public static final int BOOLEAN = 0;
        public static final int COMPARISON = 1;
        public static final int ARITHMETIC = 2;
        public static final int IF_THEN_ELSE = 3;
        public static final int DISCRETE_DISTRIBUTION = 4;
        public static final int CONTINUOUS_DISTRIBUTION = 5;
        public static final int BOOLEAN_DISTRIBUTION = 6;
        public static final int GENERIC_DISTRIBUTION = 7;
        public static final int OPERATORS = 8;

        /**
         * One new instance of each function per category; every Function constructor builds its
         * whole Swing panel at once, so making a category also makes its panels.
         */
        Vector<Function> functions = new Vector<Function>();
        String name;

        public FunctionCategory(int type) {
            // An unknown type leaves name null and the function list empty.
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

            }
        }

        /**
         * Gives the text shown for this category in the category combo.
         */
        @Override
        public String toString() {
            return name;
        }

        /**
         * Returns the live vector rather than a copy; the callers shown only read from it.
         */
        public Vector<Function> getFunctions() {
            return functions;
        }
    }
    // Base class of the expression functions
    private class Function {
        /**
         * Shown in the name combo through toString and in the panel title; most subclasses also
         * write it into their string form, and names parsed from invalid expressions are matched
         * against it.
         */
        String name;
        /**
         * Marks an argument left empty. getArguments writes the same literal, and subclasses test
         * for it to leave out unfilled optional arguments.
         */
        final static String MISSING_ARG = "?";
        final String exprField = "expressionField";
        /**
         * Operator code compared with Expression.getOperator to find the function that matches a
         * valid expression.
         */
        int expressionType;
        /**
         * Column into EXPRESSION_BUILDER_terms: the entry for each argument row gives that
         * argument's label, and an empty entry means the argument is not shown. NoisyOr and
         * Distribution set -1 and build their own panels.
         */
        int termType = 0;
        int useNestType = 0;
        /**
         * When true, the panel shows an "(*): Optional" note; the flag itself makes no argument
         * optional.
         */
        boolean optionalExists = false;

        /**
         * The base panel creates all four fields even when some are not shown, so getArguments,
         * clearFields and fromFunction can use them without null checks.
         */
        ParentInserterField text1, text2, text3, text4;
        /**
         * The field that gained focus last; getArguments(String) and setActiveFieldText act on it.
         */
        ParentInserterField activeTextField;
        /**
         * select1 is always created, but select2 to select4 only for shown arguments, so they are
         * null when enableTerm is false for them; subclasses attach listeners only to the buttons
         * their term type shows.
         */
        JButton select1, select2, select3, select4;
        JButton editButton;
        JLabel expressionLabel;
        ParentInserterField expressionField;
        /**
         * Root panel of this function, handed out by getFunctionPanel.
         */
        JPanel result;
        /**
         * Parents of the API node, given to each inserter field; left null when reading them
         * fails.
         */
        NodeList parents;
        JPanel terms;

        public Function(String name, int type) {
            this.name = name;
            this.expressionType = type;
        }

        /**
         * Subclasses call this and then set name, expressionType and termType before
         * createFunctionPanel, because the panel reads all three while it is being built.
         */
        public Function() {}

        public int getExpressionType() {
            return expressionType;
        }
    

        void createFunctionPanel() {
            try {
                // An error reading the parents is reported, but the panel is still built, with
                // parents null.
                parents = node.getAPINode().getParents();
            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
            result = new JPanel(new BorderLayout());

            JPanel functionPanel = new JPanel(new BorderLayout());

            JLabel juletre = new JLabel(
                    new ImageIcon(ClassLoader
                            .getSystemResource("icons/functionArguments.gif")));

            JPanel panelX = new JPanel(new BorderLayout());
            panelX.add(juletre, "North");

            TitledPanel arguments = new TitledPanel(
                    "Arguments(" + this.name + ")");
            arguments.setLayout(new GridLayout(1, 1));

            JPanel argumentLabelPanel = new JPanel(new BorderLayout());
            // Both grids keep four rows even when fewer arguments are shown, so each label stays
            // level with its field.
            this.terms = new JPanel(new GridLayout(4, 1));
            JPanel comboPanel = new JPanel(new GridLayout(4, 1));

            // The first argument row is always laid out; enableTerm(1) only decides whether its
            // field and button are enabled.
            this.terms.add(new JLabel(this.getTerm(1)));
            JPanel p1 = new JPanel(new BorderLayout(5, 5));
            this.text1 = new ParentInserterField(this.parents, 25);
            // text1 starts as the active field, so setActiveFieldText has a target before any
            // focus change.
            this.activeTextField = this.text1;

            this.text1.setEnabled(this.enableTerm(1));
            this.text1.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    activeTextField = text1;
                }
            });
            // Each argument edit rebuilds the local expression field through this listener.
            this.text1.getDocument().addDocumentListener(
                    new ExpressionDocumentListener());
            // The name property lets the shared document listener tell argument documents apart
            // from the expression field's own.
            this.text1.getDocument().putProperty("name", "text1");
            this.select1 = new JButton(
                    GarverenGUIConstants.get("EBW_BUTTON_Fx"));
            this.select1.setEnabled(this.enableTerm(1));
            p1.add(this.text1, "Center");
            p1.add(select1, "East");
            comboPanel.add(p1);

            // text2 to text4 are created even when not shown; an unshown one stays out of every
            // layout and keeps the text it is given.
            this.text2 = new ParentInserterField(this.parents, 25);

            if (this.enableTerm(2)) {
                this.terms.add(new JLabel(this.getTerm(2)));
                JPanel p2 = new JPanel(new BorderLayout(5, 5));
                this.text2.setEnabled(this.enableTerm(2));
                this.text2.addFocusListener(new FocusAdapter() {
                    @Override
                    public void focusGained(FocusEvent e) {
                        activeTextField = text2;
                    }
                });
                this.text2.getDocument().addDocumentListener(
                        new ExpressionDocumentListener());
                this.text2.getDocument().putProperty("name", "text2");
                this.select2 = new JButton(
                        GarverenGUIConstants.get("EBW_BUTTON_Fx"));
                this.select2.setEnabled(this.enableTerm(2));
                p2.add(this.text2, "Center");
                p2.add(this.select2, "East");
                comboPanel.add(p2);
            }

            this.text3 = new ParentInserterField(this.parents, 25);

            if (this.enableTerm(3)) {
                this.terms.add(new JLabel(this.getTerm(3)));
                JPanel p3 = new JPanel(new BorderLayout(5, 5));
                this.text3.setEnabled(this.enableTerm(3));
                this.text3.addFocusListener(new FocusAdapter() {
                    @Override
                    public void focusGained(FocusEvent e) {
                        activeTextField = text3;
                    }
                });
                this.text3.getDocument().addDocumentListener(
                        new ExpressionDocumentListener());
                this.text3.getDocument().putProperty("name", "text3");
                this.select3 = new JButton(
                        GarverenGUIConstants.get("EBW_BUTTON_Fx"));
                this.select3.setEnabled(this.enableTerm(3));
                p3.add(this.text3, "Center");
                p3.add(this.select3, "East");
                comboPanel.add(p3);
            }

            this.text4 = new ParentInserterField(this.parents, 25);

            if (this.enableTerm(4)) {
                this.terms.add(new JLabel(this.getTerm(4)));
                JPanel p4 = new JPanel(new BorderLayout(5, 5));
                this.text4.setEnabled(this.enableTerm(4));
                this.text4.addFocusListener(new FocusAdapter() {
                    @Override
                    public void focusGained(FocusEvent e) {
                        activeTextField = text4;
                    }
                });
                this.text4.getDocument().addDocumentListener(
                        new ExpressionDocumentListener());
                this.text4.getDocument().putProperty("name", "text4");
                this.select4 = new JButton(
                        GarverenGUIConstants.get("EBW_BUTTON_Fx"));
                this.select4.setEnabled(this.enableTerm(4));
                p4.add(this.text4, "Center");
                p4.add(this.select4, "East");
                comboPanel.add(p4);
            }

            JPanel tc = new JPanel(new BorderLayout(10, 10));
            tc.add(this.terms, "West");
            tc.add(comboPanel, "Center");

            JLabel optional = new JLabel("(*): Optional");
            optional.setEnabled(this.optionalExists());

            argumentLabelPanel.add(tc, "Center");

            // The note is added only when optionalExists is set, and its enabled state follows the
            // same flag.
            if (optionalExists) {
                argumentLabelPanel.add(optional, "South");
            }

            arguments.add(argumentLabelPanel);

            functionPanel.add(arguments, "Center");

            JPanel expressionPanel = new JPanel(new BorderLayout(5, 5));
            // The local expression field starts disabled. While disabled it mirrors the arguments,
            // and EditListener enables it for typing the whole expression by hand.
            this.expressionField = new ParentInserterField(this.parents, 30);
            this.expressionField.setEnabled(false);
            // Its own listener only notifies the expression listener and updates the tooltip; it
            // never writes back into the argument fields.
            this.expressionField.getDocument().addDocumentListener(
                    new Expression1DocumentListener());
            this.expressionField.getDocument().putProperty("name",
                    "expressionField");
            this.expressionLabel = new JLabel(wrapInHtml(
                    GarverenGUIConstants.get("EBW_LABEL_Local_Exp"), true));

            JPanel ep = new JPanel(new BorderLayout(5, 5));
            this.editButton = new JButton(
                    GarverenGUIConstants.get("EBW_BUTTON_Edit"));
            this.editButton.addActionListener(new EditListener());

            ep.add(this.expressionField, "Center");
            ep.add(this.editButton, "East");
            expressionPanel.add(this.expressionLabel, "West");
            expressionPanel.add(ep, "South");

            functionPanel.add(expressionPanel, "South");

            JPanel wrapPanel = new JPanel(new BorderLayout(5, 5));
            wrapPanel.setPreferredSize(wrapPanelDim);

            JPanel gridPanel = new JPanel(new GridLayout(1, 1));
            // Runs inside the subclass constructor, so the subclass's getDescription override is
            // used; the overrides shown only look up a constant, which works before the subclass
            // has finished building.
            String HTMLDescription = wrapInHtml(getDescription(), true);

            final JLabel descriptionLabel = new JLabel(HTMLDescription);

            gridPanel.add(descriptionLabel, 0);

            wrapPanel.add(functionPanel, "North");
            wrapPanel.add(gridPanel, "Center");

            result.add(wrapPanel, "Center");
        }

        public class EditListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                // The first press enables the expression field for typing, makes it the active
                // field, sets isEditable so OK and Apply parse its text, and disables the argument
                // fields and their buttons.
                if (!expressionField.isEnabled()) {
                    editButton
                            .setText(GarverenGUIConstants.get("EBW_BUTTON_Build"));
                    expressionField.setEnabled(true);
                    activeTextField = expressionField;
                    isEditable = true;
                    setEditMode(false);
                } else {
                    editButton
                            .setText(GarverenGUIConstants.get("EBW_BUTTON_Edit"));
                    expressionField.setEnabled(false);
                    isEditable = false;
                    setEditMode(true);

                    String string = expressionField.getText();
                    // Blank text clears the argument fields and the user buffer and keeps the
                    // current function.
                    if (string.trim() == "" || string.trim().length() == 0) {
                        clearFields(true);
                        return;
                    }
                    Expression exp = null;
                    // If parsing throws, createValidExpression builds an expression from the same
                    // text, so text the parser rejects can still be split back into fields.
                    try {
                        exp = Expression.stringToExpression(expressionField
                                .getText(), node.getAPINode().getModel(),
                                expressionParser);
                    } catch (Exception ex) {
                        exp = ExpressionTableModel.createValidExpression(
                                expressionField.getText(), node.getClass()
                                        .equals(UtilityNode.class));
                    }

                    // Fields and buffer are cleared before reselection so nothing from the old
                    // function is carried over; setting useExpression makes the next
                    // createFunction fill its fields from exp rather than from the old fields.
                    clearFields(true);
                    useExpression = true;
                    setSelectedFunction(exp);
                }
            }
        }

        /**
         * Clears all visible fields in the Function panel, and optionally the
         * temporarily stored input from the user.
         */
        public void clearFields(boolean alsoClearUserInput) {
            // Each setText fires the argument listener, so the expression field is rebuilt once
            // per field and ends up showing the function with all arguments empty.
            text1.setText("");
            text2.setText("");
            text3.setText("");
            text4.setText("");

            // Pass false when the buffer has just been copied out of these fields, as fromFunction
            // does; getAllArguments returns the shared buffer itself, so clearing it would erase
            // the copy.
            if (alsoClearUserInput) {
                clearUserInput();
            }
        }

        /**
         * Sets the expression field in the ExpressionPanel.
         */
        public void setExpressionField() {
            // Rebuilds the text from the current arguments even when no field changed, so a newly
            // selected function shows its own form right away.
            this.expressionField.setText(this.getStringExpression());
            this.expressionField.setToolTipText(this.expressionField.getText());
        }

        /**
         * Sets the enabled/disabled ability of the edit-able fields. Used to
         * edit the Expression of Function through expressionField.
         */
        public void setEditMode(boolean mode) {
            // Guarded by enableTerm because select2 to select4 exist only for shown arguments;
            // hidden fields are never toggled.
            if (this.enableTerm(1)) {
                this.select1.setEnabled(mode);
                this.text1.setEnabled(mode);
            }
            if (this.enableTerm(2)) {
                this.select2.setEnabled(mode);
                this.text2.setEnabled(mode);
            }
            if (this.enableTerm(3)) {
                this.select3.setEnabled(mode);
                this.text3.setEnabled(mode);
            }
            if (this.enableTerm(4)) {
                this.select4.setEnabled(mode);
                this.text4.setEnabled(mode);
            }
        }

        /**
         * Returns the panel of the Function.
         * 
         * @return a JPanel containing all specific fields for a given function.
         */
        public JPanel getFunctionPanel() {
            return this.result;
        }

        /**
         * Returns the description of the given function.
         * 
         * @return the description of the given function
         */
        public String getDescription() {
            return "Description of this function, not available";
        }

        /**
         * Returns the current active text of this function, the most recently
         * focused of the input fields.
         * 
         * @return ParentInserterField the current active text
         */
        public ParentInserterField getActiveText() {
            return this.activeTextField;
        }

        /**
         * Returns a string describing the termName for the given function.
         */
        public String getTerm(int number) {
            // number is 1-based: row number - 1 of the terms table, column termType. The two
            // subclasses that use -1 override createFunctionPanel and setEditMode, the methods
            // that read this table.
            return GarverenGUIConstants.EXPRESSION_BUILDER_terms[number - 1][this.termType];
        }

        /**
         * Returns true if the requested term is valid for the given function.
         */
        public boolean enableTerm(int number) {
            // An empty label means the function has no such argument; e.g. a term type whose third
            // and fourth entries are empty shows two fields.
            return (GarverenGUIConstants.EXPRESSION_BUILDER_terms[number - 1][this.termType]
                    .length()) > 0 ? true : false;
        }

        /**
         * Returns true if some of the arguments are optional.
         */
        public boolean optionalExists() {
            return this.optionalExists;
        }

        /**
         * Returns an expression for the given function.
         * 
         * @return An expression for the desired function.
         * @throws ExceptionGarveren
         */
        public Expression getExpression() throws ExceptionGarveren {
            // Fallback for a function that builds nothing of its own: returns the stored
            // expression unchanged.
            return ExpressionBuilderPanel.this.expression;
        }

        /**
         * Returns a string describing the cause of an incomplete expression.
         * 
         * @return A string describing the cause for an incomplete
         *         <code>Expression</code>.
         */
        public String getExplanation() {
            // OK shows this after a failed build; no subclass shown overrides it, so every
            // function gives the same text.
            return "The parameters are not specified correctly";
        }

        /**
         * A string representation of this <code>Function</code>.
         * 
         * @return The name of this <code>Function</code>.
         */
        @Override
        public String toString() {
            return name;
        }

        /**
         * Returns the entered arguments.
         * 
         * The string <code>"?"</code> will be written to the arguments which
         * have not been filled in.
         * 
         * @return a String array of all the user entered arguments.
         */
        public String[] getArguments() {
            // Positions of arguments that are not shown stay null rather than "?"; e.g. with text1
            // "a", text2 empty and terms 3 and 4 not shown, the result is {"a", "?", null, null}.
            String[] arguments = new String[4];

            if (this.enableTerm(1)) {
                if (this.text1.getText().length() > 0) {
                    arguments[0] = this.text1.getText();
                } else {
                    arguments[0] = "?";
                }
            }

            if (this.enableTerm(2)) {
                if (this.text2.getText().length() > 0) {
                    arguments[1] = this.text2.getText();
                } else {
                    arguments[1] = "?";
                }
            }

            if (this.enableTerm(3)) {
                if (this.text3.getText().length() > 0) {
                    arguments[2] = this.text3.getText();
                } else {
                    arguments[2] = "?";
                }
            }

            if (this.enableTerm(4)) {
                if (this.text4.getText().length() > 0) {
                    arguments[3] = this.text4.getText();
                } else {
                    arguments[3] = "?";
                }
            }

            return arguments;
        }

        /**
         * Returns the entered arguments, using the <code>String</code>
         * expression for the active argument.
         * 
         * The string <code>"?"</code> will be written to the arguments which
         * have not been filled in.
         * 
         * @return a String array of all the user entered arguments.
         */
        public String[] getArguments(String expression) {
            // Same as getArguments, except that the active field's slot takes the given text even
            // when it is empty; e.g. with text2 active and "x" passed, the second slot reads "x"
            // whatever text2 holds.
            String[] string = new String[4];

            if (this.enableTerm(1)) {
                if (this.text1.equals(this.activeTextField)) {
                    string[0] = expression;
                } else if (this.text1.getText().length() > 0) {
                    string[0] = this.text1.getText();
                } else {
                    string[0] = "?";
                }
            }

            if (this.enableTerm(2)) {
                if (this.text2.equals(this.activeTextField)) {
                    string[1] = expression;
                } else if (this.text2.getText().length() > 0) {
                    string[1] = this.text2.getText();
                } else {
                    string[1] = "?";
                }
            }

            if (this.enableTerm(3)) {
                if (this.text3.equals(this.activeTextField)) {
                    string[2] = expression;
                } else if (this.text3.getText().length() > 0) {
                    string[2] = this.text3.getText();
                } else {
                    string[2] = "?";
                }
            }

            if (this.enableTerm(4)) {
                if (this.text4.equals(this.activeTextField)) {
                    string[3] = expression;
                } else if (this.text4.getText().length() > 0) {
                    string[3] = this.text4.getText();
                } else {
                    string[3] = "?";
                }
            }

            return string;
        }

        /**
         * Adds a parenthesis to the argument, if needed, to keep the priority
         * of operators correct.
         * 
         * @param arguments the arguments the parenthesis is added to
         * @return the arguments with parenthesis
         */
        protected String[] wrapInParenthesis(String[] arguments) {
            // Returns a new array and leaves the input alone; null entries stay null, and each
            // other entry is wrapped only when needsWrapping says so.
            String[] result = new String[arguments.length];
            for (int i = 0; i < arguments.length; i++) {
                String argument = arguments[i];

                if (argument != null && needsWrapping(argument))
                    result[i] = "(" + argument + ")";
                else
                    result[i] = argument;
            }

            return result;
        }

        /**
         * Checks whether the given argument is a single term/variable or a more
         * complicated structure which needs a parenthesis to keep the
         * priorities of operators correct
         * 
         * @param arg the argument to check
         * @return true if parenthesis should be added, false otherwise
         */
        protected boolean needsWrapping(String arg) {
            // Every test below works on the lowercased, trimmed text.
            arg = arg.toLowerCase().trim();

            // check if argument starts with a known operator
            HashMap map = ExpressionTableModel.getOperatorMap2();
            // Keys of the second operator map are the strings searched for, character by
            // character, in the loop below.
            Vector operators = new Vector(map.keySet());
            Iterator iter = new Vector(ExpressionTableModel.getOperatorMap()
                    .values()).iterator();
            // An argument that begins with any value of the first operator map is taken as a
            // function call and never wrapped; e.g. if that map holds "min", then "min (a, b)"
            // stays as it is.
            while (iter.hasNext()) {
                String s = (String) iter.next();
                if (arg.startsWith(s.trim().toLowerCase())) {
                    return false;
                }
            }

            // search for operator letters and for parenthesis levels closing
            // before the last character
            boolean foundOperator = false;
            boolean parenthesisOnlyAtEnd = true;

            char[] chars = arg.toCharArray();
            int parenthesisCounter = 0;
            // Marks an operator when any key of the second map starts with the current character,
            // and tracks parenthesis depth. Depth at zero on any character except the last means
            // the text is not one enclosing parenthesised group.
            for (int i = 0; i < chars.length; i++) {
                char a = chars[i];
                // check for operators
                Iterator opIter = operators.iterator();
                while (opIter.hasNext()) {
                    String s = (String) opIter.next();
                    if (s.startsWith("" + a))
                        foundOperator = true;
                }
                // check for parenthesis
                if (a == '(')
                    parenthesisCounter++;
                if (a == ')')
                    parenthesisCounter--;
                if (parenthesisCounter == 0 && i != chars.length - 1) {
                    parenthesisOnlyAtEnd = false;
                }
            }

            // no operator, or the parenthesis level only closes at the end:
            // no correction is needed
            if (!foundOperator || parenthesisOnlyAtEnd)
                return false;
            // Reached only when an operator character occurs and the text is not one enclosing
            // group; e.g. "a+b" is wrapped if "+" starts a key, while "(a+b)" and a single
            // character never are, since their depth reaches zero only at the last character.
            return true;
        }

        /**
         * Returns a string expression of the function panel.
         * 
         * Not applicable on this level since it needs all the user-entered
         * fields.
         * 
         * @return the empty string.
         */
        public String getStringExpression() {
            return "";
        }

        /**
         * Returns a string expression of the function panel, using the given
         * <code>String</code> for the active argument.
         * 
         * @return the empty string.
         */
        public String getStringExpression(String e) {
            return "";
        }

        /**
         * Returns an array of integer displaying the argumentpositions in this
         * Expression.
         * 
         * @return null on this level
         */
        public int[] getArgumentPositions() {
            return null;
        }

        /**
         * Returns the editedExpression stored in Expressionfield.
         * 
         * @throws ExceptionGarveren
         */
        public Expression getEditedExpression() throws ExceptionGarveren {
            // Parses the whole text of the local expression field against the node's model and
            // throws on any parse failure.
            return Expression.stringToExpression(this.expressionField
                    .getText(), node.getAPINode().getModel(), expressionParser);
        }

        /**
         * Returns an array of all the arguments written in the fields by the
         * user.
         */
        public String[] getAllArguments() {
            // Copies the four field texts into the shared userArguments array and returns that
            // array itself, not a copy, so later writes to the buffer change what the caller
            // holds. Slots from index 4 upward keep their contents.
            if (this.text1 == null)
                userArguments[0] = "";
            else
                userArguments[0] = this.text1.getText();

            if (this.text2 == null)
                userArguments[1] = "";
            else
                userArguments[1] = this.text2.getText();

            if (this.text3 == null)
                userArguments[2] = "";
            else
                userArguments[2] = this.text3.getText();

            if (this.text4 == null)
                userArguments[3] = "";
            else
                userArguments[3] = this.text4.getText();

            return userArguments;
        }

        /**
         * When a new function is selected, takes over the arguments of the old
         * function and sets the fields of this Function with them.
         */
        public void fromFunction(Function oldFunction) {
            // Takes the old function's texts, clears its fields without clearing the buffer they
            // were just copied into, and fills this function's four fields; e.g. moving from min
            // with "a", "b", "c" to + puts "c" into the hidden text3, and + reads only the first
            // two.
            userArguments = oldFunction.getAllArguments();
            oldFunction.clearFields(false);
            if (userArguments != null) {
                this.text1.setText(userArguments[0]);
                this.text2.setText(userArguments[1]);
                this.text3.setText(userArguments[2]);
                this.text4.setText(userArguments[3]);
            }

        }

        /**
         * Fills the input fields with values from the expression
         * <code>expression</code>.
         * 
         * @param expression an expressions whose values are inserted in the
         *            input fields
         */
        public void fromExpression(Expression expression) {
            if (expression == null)
                return;

            // check whether the expression is invalid
            if (!ExpressionTableModel.isValidExpression(expression)) {
                // try to get (parts of) the invalid expression contents
                try {
                    // An invalid expression is split by InvalidExpression; up to four pieces go to
                    // the fields, each also copied into the buffer, and the return statements
                    // below stop at the first missing piece, so e.g. two pieces fill text1 and
                    // text2 only.
                    InvalidExpression invalidExpression = new InvalidExpression(
                            expression, node.getClass().equals(UtilityNode.class));
                    Vector contents = invalidExpression.getArguments();

                    if (contents.size() <= 0)
                        return;

                    String term1 = (String) contents.get(0);
                    this.text1.setText(term1);
                    userArguments[0] = this.text1.getText();

                    if (contents.size() < 2)
                        return;
                    String term2 = (String) contents.get(1);
                    this.text2.setText(term2);
                    userArguments[1] = this.text2.getText();

                    if (contents.size() < 3)
                        return;
                    String term3 = (String) contents.get(2);
                    this.text3.setText(term3);
                    userArguments[2] = this.text3.getText();

                    if (contents.size() < 4)
                        return;
                    String term4 = (String) contents.get(3);
                    this.text4.setText(term4);
                    userArguments[3] = this.text4.getText();

                    for (int i = 4; i < contents.size(); i++) {
                        String argument = (String) contents.get(i);
                        userArguments[i] = argument;
                    }
                } catch (Exception e) {
                    // do nothing
                }

                return;
            }

            // expression is valid

            try {
                // A valid expression that is not composite, such as a single value, leaves the
                // fields as they are.
                if (!expression.isCompositeExpression())
                    return;

                if (this.termType < 0)
                    return;

                ExpressionList parametres = ((CompositeExpression) expression)
                        .getOperands();
                // Fields and buffer are cleared first, so a shorter expression does not leave old
                // text in the later fields.
                this.clearFields(true);
                ListIterator listIterator = parametres.listIterator(0);

                // Expression of 1st Argument of this Expression.
                if (listIterator.hasNext()) {
                    // Each operand is written out and passed through convertOctals; the text is
                    // then read back from the field into the buffer so both hold the same value.
                    String term = GarverenGUIUtils
                            .convertOctals(((Expression) listIterator.next())
                                    .expressionToString());
                    this.text1.setText(term);
                    userArguments[0] = this.text1.getText();

                }

                if (!listIterator.hasNext())
                    return;

                // Expression of 2nd Argument of this Expression.
                String term = GarverenGUIUtils
                        .convertOctals(((Expression) listIterator.next())
                                .expressionToString());

                this.text2.setText(term);

                userArguments[1] = this.text2.getText();

                if (!listIterator.hasNext())
                    return;

                // Expression of 3rd Argument of this Expression.
                term = GarverenGUIUtils
                        .convertOctals(((Expression) listIterator.next())
                                .expressionToString());

                this.text3.setText(term);

                userArguments[2] = this.text3.getText();

                if (!listIterator.hasNext())
                    return;

                // Expression of 4th Argument of this Expression.
                term = GarverenGUIUtils
                        .convertOctals(((Expression) listIterator.next())
                                .expressionToString());

                this.text4.setText(term);

                userArguments[3] = this.text4.getText();

                // Operands after the fourth go only into the buffer and stop at its end; e.g. with
                // a 6-slot buffer, operands five and six land at indices 4 and 5, and a seventh is
                // not read.
                int i = 3; // index for arguments;
                while (listIterator.hasNext()
                        && i < userArguments.length - 1) {
                    i++;
                    term = GarverenGUIUtils
                            .convertOctals(((Expression) listIterator.next())
                                    .expressionToString());

                    userArguments[i] = term;
                }
            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        }

        /**
         * Listens for changes in the argument fields, and updates the
         * expression field correspondingly.
         */
        public class ExpressionDocumentListener implements DocumentListener {

            public void insertUpdate(DocumentEvent e) {
                // changes of the expression field itself do not refresh it
                if (((String) e.getDocument().getProperty("name"))
                        .equals("expressionField")) {
                    // do nothing
                } else {
                    updateExpressionField(e);
                }
            }

            /**
             * Every removal from a document using this listener rebuilds the expression field; the
             * listener is attached only to argument documents.
             */
            public void removeUpdate(DocumentEvent e) {
                if (!name.equals("expressionField")) {
                    updateExpressionField(e);
                }
            }

            public void changedUpdate(DocumentEvent e) {
                // do nothing
            }

            private void updateExpressionField(DocumentEvent event) {
                // getStringExpression returns the field's own text while the field is enabled, so
                // the field has to be disabled during the call to get the string built from the
                // arguments, and is enabled again afterwards.
                if (expressionField.isEnabled()) {
                    // the field is disabled while its text is replaced
                    expressionField.setEnabled(false);
                    // Reads the panel's current function rather than this Function instance; the
                    // two are the same while this panel is the one displayed.
                    expressionField.setText(function.getStringExpression());
                    expressionField.setEnabled(true);
                } else
                    expressionField.setText(function.getStringExpression());
            }
        }

        /**
         * Listens for changes in the expression field, and notifies the
         * expression listener correspondingly.
         * 
         * Tool tip function implemented in case the expression is too long to
         * be shown without cutting it.
         */
        public class Expression1DocumentListener implements DocumentListener {

            /**
             * Every keystroke and every programmatic setText on the expression field reaches the
             * expression listener; replacing non-empty text with non-empty text fires a removal
             * and an insertion, so the listener hears twice.
             */
            public void insertUpdate(DocumentEvent e) {
                notifyExpressionListener();
                updateToolTip();
            }

            public void removeUpdate(DocumentEvent e) {
                notifyExpressionListener();
                updateToolTip();
            }

            public void changedUpdate(DocumentEvent e) {
                // do nothing
            }

            private void updateToolTip() {
                expressionField.setToolTipText(expressionField.getText());
            }
        }
    

        class SelectListener implements ActionListener {

            /**
             * Mode handed to setNextMode; the subclasses pass SelectFunctionPane's nest values,
             * e.g. 12 for an arithmetic argument.
             */
            int mode;
            ParentInserterField textField;

            /**
             * Returns a new Action Listener for Selecting Expressions
             */
            public SelectListener(int mode, ParentInserterField textField) {
                this.mode = mode;
                this.textField = textField;
            }

            public void actionPerformed(ActionEvent e) {
                Expression exp = null;
                // Non-empty text is parsed first so the listener receives the argument's current
                // expression; text the parser rejects goes through createValidExpression instead.
                String text = this.textField.getText();
                if (text.length() > 0) {
                    try {
                        exp = Expression.stringToExpression(text, ExpressionBuilderPanel.this.node.
                            getAPINode().getModel(), expressionParser);
                    } catch (Exception exception) {
                        boolean isUN = ExpressionBuilderPanel.this.node.getClass().equals(UtilityNode.class);
                        exp = ExpressionTableModel.createValidExpression(text, isUN);
                    }
                }
                    // The mode is recorded even when no function listener is registered.
                    ExpressionBuilderPanel.this.setNextMode(this.mode);
                    if (ExpressionBuilderPanel.this.functionListener != null) {
                    // The pressed button's field becomes active, so setActiveFieldText later
                    // writes the returned result into it. The event source is the parsed
                    // expression, or a plain Object when the field was empty.
                    Function.this.activeTextField = this.textField;
                    ExpressionBuilderPanel.this.functionListener.stateChanged(
                        new ChangeEvent((exp == null) ? new Object() : exp));
                    }
            }
        }
    }


    /**
     * Binary addition written infix as "x + y"; termType 1 gives two argument rows.
     */
    private class AddFunction extends Function {

        /**
         * Like every subclass, sets its fields before createFunctionPanel, which reads name and
         * termType, and attaches select listeners only afterwards, since the buttons exist only
         * once the panel is built.
         */
        public AddFunction() {

            super();
            /**setzt die Art des Ausdrucks */
            this.expressionType = 97;
            this.name = "+";
            this.termType = 1;
            createFunctionPanel();
            // Mode 12 is ARITHMETIC_NEST, so each operand's button offers arithmetic and
            // if-then-else functions.
            this.select1.addActionListener(new SelectListener(12, this.text1));
            this.select2.addActionListener(new SelectListener(12, this.text2));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Add");
        }

        /**
         * While the expression field is being edited its text is returned as is; otherwise the two
         * operands are joined with the name between them, each wrapped where needsWrapping asks,
         * e.g. "a + b" for plain operands.
         */
        public String getStringExpression() {
            if (this.expressionField.isEnabled())
                return this.expressionField.getText();
            else {
                String[] temp = wrapInParenthesis(getArguments());
                return temp[0] + " " + name + " " + temp[1];
            }
        }

        /**
         * Builds the same infix text with model in the active field's place, whether or not the
         * expression field is enabled.
         */
        public String getStringExpression(String model) {
            String[] temp = wrapInParenthesis(getArguments(model));
            return temp[0] + " " + name + " " + temp[1];
        }

        public Expression getExpression() throws ExceptionGarveren {

            // Both fields are parsed against the node's model with the panel's parser. Either
            // parse can throw ExceptionGarveren, which reaches the caller before any expression is
            // built.
            Expression cond1 = Expression.stringToExpression(this.text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            Expression cond2 = Expression.stringToExpression(this.text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            return new AddExpression(cond1, cond2);
        }

    }

    /**
     * Comparison written infix as "x > y"; both buttons pass 11, COMPARISON_NEST, which offers
     * arithmetic, boolean, comparison and if-then-else.
     */
    private class GreaterFunction extends Function {

        public GreaterFunction() {


            super();
            /**setzt die Art des Ausdrucks */
            this.expressionType = 105;
            this.name = ">";
            this.termType = 1;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(11, this.text1));
            this.select2.addActionListener(new SelectListener(11, this.text2));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Greater_Than");
        }

        public String getStringExpression() {
            if (this.expressionField.isEnabled())
                return this.expressionField.getText();
            else {
                String[] temp = wrapInParenthesis(getArguments());
                return temp[0] + " " + name + " " + temp[1];
            }
        }

        public String getStringExpression(String model) {
            String[] temp = wrapInParenthesis(getArguments(model));
            return temp[0] + " " + name + " " + temp[1];
        }

        /**
         * text1 is parsed before text2, so a failure in the left operand stops the build before
         * the right one is parsed.
         */
        public Expression getExpression() throws ExceptionGarveren {

            Expression cond1 = Expression.stringToExpression(this.text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            Expression cond2 = Expression.stringToExpression(this.text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            return new GreaterThanExpression(cond1, cond2);
        }
    }

    /**
     * Comparison written infix as "x < y", built like GreaterFunction.
     */
    private class LessFunction extends Function {

        public LessFunction() {

            super();
            /**setzt die Art des Ausdrucks */
            this.expressionType = 104;
            this.name = "<";
            this.termType = 1;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(11, this.text1));
            this.select2.addActionListener(new SelectListener(11, this.text2));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Less_Than");
        }

        public String getStringExpression() {
            if (this.expressionField.isEnabled())
                return this.expressionField.getText();
            else {
                String[] temp = wrapInParenthesis(getArguments());
                return temp[0] + " " + name + " " + temp[1];
            }
        }

        public String getStringExpression(String model) {
            String[] temp = wrapInParenthesis(getArguments(model));
            return temp[0] + " " + name + " " + temp[1];
        }

        public Expression getExpression() throws ExceptionGarveren {

            Expression cond1 = Expression.stringToExpression(this.text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            Expression cond2 = Expression.stringToExpression(this.text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            return new LessThanExpression(cond1, cond2);
        }
    }

    /**
     * Equality test written infix as "x == y", built like GreaterFunction.
     */
    private class EqualFunction extends Function {

        public EqualFunction() {
            super();
            /**setzt die Art des Ausdrucks */
            this.expressionType = 103;
            this.name = "==";
            this.termType = 1;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(11, this.text1));
            this.select2.addActionListener(new SelectListener(11, this.text2));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Equals");
        }

        public String getStringExpression() {
            if (this.expressionField.isEnabled())
                return this.expressionField.getText();
            else {
                String[] temp = wrapInParenthesis(getArguments());
                return temp[0] + " " + name + " " + temp[1];
            }
        }

        public String getStringExpression(String model) {
            String[] temp = wrapInParenthesis(getArguments(model));
            return temp[0] + " " + name + " " + temp[1];
        }

        public Expression getExpression() throws ExceptionGarveren {

            Expression cond1 = Expression.stringToExpression(this.text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            Expression cond2 = Expression.stringToExpression(this.text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            return new EqualsExpression(cond1, cond2);
        }
    }

    /**
     * Comparison written infix as "x >= y", built like GreaterFunction.
     */
    private class GreaterEqualFunction extends Function {

        public GreaterEqualFunction() {
            super();
            /**setzt die Art des Ausdrucks */
            this.expressionType = 108;
            this.name = ">=";
            this.termType = 1;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(11, this.text1));
            this.select2.addActionListener(new SelectListener(11, this.text2));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Greater_Equals");
        }

        public String getStringExpression() {
            if (this.expressionField.isEnabled())
                return this.expressionField.getText();
            else {
                String[] temp = wrapInParenthesis(getArguments());
                return temp[0] + " " + name + " " + temp[1];
            }
        }

        public String getStringExpression(String model) {
            String[] temp = wrapInParenthesis(getArguments(model));
            return temp[0] + " " + name + " " + temp[1];
        }

        public Expression getExpression() throws ExceptionGarveren {

            Expression cond1 = Expression.stringToExpression(this.text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            Expression cond2 = Expression.stringToExpression(this.text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            return new GreaterThanOrEqualsExpression(cond1, cond2);
        }
    }

    /**
     * Comparison written infix as "x <= y", built like GreaterFunction.
     */
    private class LessEqualFunction extends Function {

        public LessEqualFunction() {
            super();
            /**setzt die Art des Ausdrucks */
            this.expressionType = 107;
            this.name = "<=";
            this.termType = 1;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(11, this.text1));
            this.select2.addActionListener(new SelectListener(11, this.text2));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Less_Equals");
        }

        public String getStringExpression() {
            if (this.expressionField.isEnabled())
                return this.expressionField.getText();
            else {
                String[] temp = wrapInParenthesis(getArguments());
                return temp[0] + " " + name + " " + temp[1];
            }
        }

        public String getStringExpression(String model) {
            String[] temp = wrapInParenthesis(getArguments(model));
            return temp[0] + " " + name + " " + temp[1];
        }

        public Expression getExpression() throws ExceptionGarveren {

            Expression cond1 = Expression.stringToExpression(this.text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            Expression cond2 = Expression.stringToExpression(this.text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            return new LessThanOrEqualsExpression(cond1, cond2);
        }
    }

    /**
     * Inequality test written infix as "x != y", built like GreaterFunction.
     */
    private class NotEqualFunction extends Function {

        public NotEqualFunction() {
            super();
            /**setzt die Art des Ausdrucks */
            this.expressionType = 106;
            this.name = "!=";
            this.termType = 1;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(11, this.text1));
            this.select2.addActionListener(new SelectListener(11, this.text2));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Not_Equals");
        }

        public String getStringExpression() {
            if (this.expressionField.isEnabled())
                return this.expressionField.getText();
            else {
                String[] temp = wrapInParenthesis(getArguments());
                return temp[0] + " " + name + " " + temp[1];
            }
        }

        public String getStringExpression(String model) {
            String[] temp = wrapInParenthesis(getArguments(model));
            return temp[0] + " " + name + " " + temp[1];
        }
        public Expression getExpression() throws ExceptionGarveren {

            Expression cond1 = Expression.stringToExpression(this.text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            Expression cond2 = Expression.stringToExpression(this.text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            return new NotEqualsExpression(cond1, cond2);
        }
    }
    /**
     * Boolean and of two operands, written prefix as "and (x, y)"; no parentheses are added around
     * operands since the commas already separate them.
     */
    private class AndFunction extends Function {

        public AndFunction() {
            super();
            /**setzt die Art des Ausdrucks */
            this.expressionType = 94;
            this.name = "and";
            this.termType = 1;
            this.createFunctionPanel();
            // Mode 10 is BOOLEAN_NEST, offering boolean, comparison and if-then-else functions for
            // each operand.
            this.select1.addActionListener(new SelectListener(10, this.text1));
            this.select2.addActionListener(new SelectListener(10, this.text2));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_And");
        }

        public String getStringExpression() {
            if (this.expressionField.isEnabled())
                return this.expressionField.getText();
            else {
                String[] temp = getArguments();
                // e.g. text1 "A" with text2 empty gives "and (A, ?)".
                return name + " (" + temp[0] + ", " + temp[1] + ")";
            }
        }

        public String getStringExpression(String model) {
            String[] temp = getArguments(model);
            return name + " (" + temp[0] + ", " + temp[1] + ")";
        }

        public Expression getExpression() throws ExceptionGarveren {
            ExpressionList e = new ExpressionList();
            e.add(Expression.stringToExpression(this.text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser));
            e.add(Expression.stringToExpression(this.text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser));

            return new AndExpression(e);
        }

        public void fromExpression(Expression exp) {
            if (exp == null) return;
            // Does for each reload what validateExpression does for the first expression, so a
            // later and of three or more operands also fits two fields: and(a, b, c) becomes
            // and(and(a, b), and(c)), and text1 shows the first part and text2 the second.
            try {
                if (ExpressionTableModel.isValidExpression(exp)) {
                    ExpressionList items = ((CompositeExpression) exp).getOperands();
                    // Nest an "and" of more than two operands as and(and(first ones), and(last one))
                    if ((exp.getOperator() == 94) && (items.size() > 2)) {
                        ExpressionList andList1 = new ExpressionList();
                        andList1.add(items.get(items.size()-1));
                        Expression exp1 = new AndExpression(andList1);
                        items.remove(items.size()-1);
                        Expression exp2 = new AndExpression(items);
                        ExpressionList andList2 = new ExpressionList();
                        andList2.add(exp2);
                        andList2.add(exp1);
                        exp = new AndExpression(andList2);
                    }
                }
            } catch (Exception e) {}
            // The base method then fills the fields from the reshaped expression, or from the
            // original when no reshaping applied or it failed.
            super.fromExpression(exp);
        }
    }

    /**
     * Boolean negation of one operand, written as "not (x)".
     */
    private class NotFunction extends Function {

        public NotFunction() {

            super();
            /**setzt die Art des Ausdrucks */
            this.expressionType = 96;
            this.name = "not";
            this.termType = 0;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(10, this.text1));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Not");
        }

        public String getStringExpression() {
            if (this.expressionField.isEnabled())
                return this.expressionField.getText();
            else {
                String[] temp = getArguments();
                return name + " (" + temp[0] + ")";
            }
        }

        public String getStringExpression(String model) {
            String[] temp = getArguments(model);
            return name + " (" + temp[0] + ")";
        }

        public Expression getExpression() throws ExceptionGarveren {

            Expression cond1 = Expression.stringToExpression(this.text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
            return new NotExpression(cond1);
        }
    }

    /**
     * Boolean or of two operands, written prefix as "or (x, y)" and reshaped on load like
     * AndFunction.
     */
    private class OrFunction extends Function {

        public OrFunction() {
            super();
            /**setzt die Art des Ausdrucks */
            this.expressionType = 95;
            this.name = "or";
            this.termType = 1;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(10, this.text1));
            this.select2.addActionListener(new SelectListener(10, this.text2));
        }

        /**
         * Offsets within the string form: the first argument starts after the name and " (", at 4
         * for "or", and the second value is the first argument's length plus 2 for ", "; e.g. with
         * text1 "A" the result is {4, 3}.
         */
        public int[] getArgumentPositions() {
            String[] args = getArguments();
            int[] result = new int[2];
            result[0] = name.length() + 2;
            result[1] = args[0].length() + 2;
            return result;
        }

        /**
         * Returns the text before the first argument, "or (".
         */
        public String getStart() {
            return name + " (";
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Or");
        }

        public String getStringExpression() {
            if (this.expressionField.isEnabled())
                return this.expressionField.getText();
            else {
                String[] temp = getArguments();
                return name + " (" + temp[0] + ", " + temp[1] + ")";
            }
        }

        public String getStringExpression(String model) {
            String[] temp = getArguments(model);
            return name + " (" + temp[0] + ", " + temp[1] + ")";
        }

        public Expression getExpression() throws ExceptionGarveren {
            ExpressionList e = new ExpressionList();
            e.add(Expression.stringToExpression(this.text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser));
            e.add(Expression.stringToExpression(this.text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser));
            return new OrExpression(e);
        }

        /**
         * Splits an or of more than two operands into or(or(first ones), or(last one)) before the
         * base method fills the two fields.
         */
        public void fromExpression(Expression exp) {
            if (exp == null) return;
            try {
                if (ExpressionTableModel.isValidExpression(exp)) {
                    ExpressionList items = ((CompositeExpression) exp).getOperands();
                    // Nest an "or" of more than two operands as or(or(first ones), or(last one))
                    if ((exp.getOperator() == 95) && (items.size() > 2)) {
                        ExpressionList orList1 = new ExpressionList();
                        orList1.add(items.get(items.size()-1));
                        Expression exp1 = new OrExpression(orList1);
                        items.remove(items.size()-1);
                        Expression exp2 = new OrExpression(items);
                        ExpressionList orList2 = new ExpressionList();
                        orList2.add(exp2);
                        orList2.add(exp1);
                        exp = new OrExpression(orList2);
                    }
                }
            } catch (Exception e) {}
            super.fromExpression(exp);
        }
    }


    /**
     * Binary subtraction written infix as "x - y"; termType 1 gives two rows.
     */
    private class SubtractFunction  extends Function {

        public SubtractFunction() {
            super();
            this.expressionType  = 98;
            this.name            = "-";
            this.termType        = 1;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(12, this.text1));
            this.select2.addActionListener(new SelectListener(12, this.text2));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Subtraction");
        }

        @Override
        public String getStringExpression() {
            if(expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                String[] args = wrapInParenthesis(getArguments());

                return args[0] + " " + this.name + " " + args[1];
            }
        }

        @Override
        public String getStringExpression(String arg0) {
            String[] args = wrapInParenthesis(getArguments(arg0));

            return args[0] + " " + this.name + " " + args[1];
        }

        @Override
        public COM.garveren.HAPI.Expression getExpression() throws
                ExceptionGarveren {
            // Each operand is parsed on its own against the model of the panel's node, using the
            // shared expressionParser. term1 is parsed first, so if it throws ExceptionGarveren then
            // term2 is never parsed. The node must be set before this is called.
            COM.garveren.HAPI.Expression term1 = Expression.stringToExpression(this.text1.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser);
            COM.garveren.HAPI.Expression term2 = COM.garveren.HAPI.Expression.stringToExpression(this.text2.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser);

            return new SubtractExpression(term1, term2);
        }
    }

    /**
     * Binary multiplication written infix as "x * y"; both buttons offer arithmetic arguments.
     */
    private class MultiplyFunction  extends Function {

        public MultiplyFunction() {
            super();
            this.expressionType = 99;
            this.name           = "*";
            this.termType       = 1;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(12, this.text1));
            this.select2.addActionListener(new SelectListener(12, this.text2));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Multiplication");
        }

        @Override
        public String getStringExpression() {
            if(expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                String[] args = wrapInParenthesis(getArguments());

                return args[0] + " " + this.name + " " + args[1];
            }
        }

        @Override
        public String getStringExpression(String arg0) {
            String[] args = wrapInParenthesis(getArguments(arg0));

            return args[0] + " " + this.name + " " + args[1];
        }

        @Override
        public COM.garveren.HAPI.Expression getExpression() throws
                ExceptionGarveren {
            COM.garveren.HAPI.Expression term1 = Expression.stringToExpression(this.text1.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser);
            COM.garveren.HAPI.Expression term2 = COM.garveren.HAPI.Expression.stringToExpression(this.text2.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser);

            return new MultiplyExpression(term1, term2);
        }
    }

    /**
     * Binary division written infix as "x / y"; both buttons offer arithmetic arguments.
     */
    private class DivideFunction  extends Function {

        public DivideFunction() {
            super();
            this.expressionType = 100;
            this.name           = "/";
            this.termType       = 1;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(12, this.text1));
            this.select2.addActionListener(new SelectListener(12, this.text2));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Division");
        }

        @Override
        public String getStringExpression() {
            if(expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                String[] args = wrapInParenthesis(getArguments());

                return args[0] + " " + this.name + " " + args[1];
            }
        }

        @Override
        public String getStringExpression(String arg0) {
            String[] args = wrapInParenthesis(getArguments(arg0));

            return args[0] + " " + this.name + " " + args[1];
        }

        @Override
        public COM.garveren.HAPI.Expression getExpression() throws
                ExceptionGarveren {
            COM.garveren.HAPI.Expression term1 = Expression.stringToExpression(this.text1.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser);
            COM.garveren.HAPI.Expression term2 = COM.garveren.HAPI.Expression.stringToExpression(this.text2.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser);

            return new DivideExpression(term1, term2);
        }
    }

    /**
     * Listed as "power" in the combo but written infix with "^", e.g. "x ^ 2" when neither operand
     * needs parentheses.
     */
    private class PowerFunction  extends Function {
        final String power = "^";

        public PowerFunction() {
            super();
            this.expressionType = 101;
            this.name           = "power";
            this.termType       = 5;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(12, this.text1));
            this.select2.addActionListener(new SelectListener(12, this.text2));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Power");
        }

        @Override
        public String getStringExpression() {
            if(expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                String[] args = wrapInParenthesis(getArguments());

                return args[0] + " " + this.power + " " + args[1];
            }
        }

        @Override
        public String getStringExpression(String arg0) {
            String[] args = wrapInParenthesis(getArguments(arg0));

            return args[0] + " " + this.power + " " + args[1];
        }

        @Override
        public COM.garveren.HAPI.Expression getExpression() throws
                ExceptionGarveren {
            COM.garveren.HAPI.Expression term1 = Expression.stringToExpression(this.text1.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser);
            COM.garveren.HAPI.Expression term2 = COM.garveren.HAPI.Expression.stringToExpression(this.text2.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser);

            return new PowerExpression(term1, term2);
        }
    }

    /**
     * Minimum of two to four operands written prefix as "min (a, b, ...)"; the third and fourth
     * arguments are optional.
     */
    private class  MinFunction extends Function {

        public MinFunction() {
            super();
            this.expressionType = 76;
            this.name           = "min";
            this.termType       = 6;
            this.optionalExists = true;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(12, this.text1));
            this.select2.addActionListener(new SelectListener(12, this.text2));
            this.select3.addActionListener(new SelectListener(12, this.text3));
            this.select4.addActionListener(new SelectListener(12, this.text4));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Min");
        }

        @Override
        public String getStringExpression() {
            if(expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                // e.g. fields a, b, c and an empty fourth give "min (a, b, c)", and a, b with both
                // later fields empty give "min (a, b)".
                String[] args = getArguments();

                if (args[2] != "?") {
                    if (args[3] != "?")
                    return this.name + " (" + args[0] + ", " + args[1] + ", " + args[2] + ", " +
                            args[3] + ")";
                      else
                        return this.name + " (" + args[0] + ", " + args[1] + ", " + args[2] + ")";
                }
                else {
                    return this.name + " (" + args[0] + ", " + args[1] + ")";
                }
            }
        }

        @Override
        public String getStringExpression(String arg0) {
            String[] args = getArguments(arg0);

            // Same rule as getStringExpression(): a fourth argument is written only when the
            // third is present, and arguments left as "?" are dropped.
            if (args[2] != "?") {
                if (args[3] != "?")
                    return this.name + " (" + args[0] + ", " + args[1] + ", " + args[2] + ", " + args[3] + ")";
                else
                    return this.name + " (" + args[0] + ", " + args[1] + ", " + args[2] + ")";
            } else {
                return this.name + " (" + args[0] + ", " + args[1] + ")";
            }
        }

        @Override
        public COM.garveren.HAPI.Expression getExpression() throws
                ExceptionGarveren {
            ExpressionList list = new ExpressionList();

            list.add(Expression.stringToExpression(this.text1.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser));
            list.add(COM.garveren.HAPI.Expression.stringToExpression(this.text2.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser));

            // The third and fourth arguments are each added only when their field holds text, so
            // the built list has two to four operands.
            if (this.text3.getText().length() > 0) {
                list.add(COM.garveren.HAPI.Expression.stringToExpression(this.text3.getText(),
                        ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                        ExpressionBuilderPanel.this.expressionParser));
            }

            if (this.text4.getText().length() > 0) {
                list.add(COM.garveren.HAPI.Expression.stringToExpression(this.text4.getText(),
                        ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                        ExpressionBuilderPanel.this.expressionParser));
            }

            return new MinExpression(list);
        }
    }

    /**
     * Maximum of two to four operands written prefix as "max (a, b, ...)", built like MinFunction.
     */
    private class  MaxFunction extends Function {

        public MaxFunction() {
            super();
            this.expressionType = 77;
            this.name           = "max";
            this.termType       = 6;
            this.optionalExists = true;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(12, this.text1));
            this.select2.addActionListener(new SelectListener(12, this.text2));
            this.select3.addActionListener(new SelectListener(12, this.text3));
            this.select4.addActionListener(new SelectListener(12, this.text4));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Max");
        }

        @Override
        public String getStringExpression() {
            if(expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                String[] args = getArguments();

                if (args[2] != "?") {
                    if (args[3] != "?")
                    return this.name + " (" + args[0] + ", " + args[1] + ", " + args[2] + ", " +
                            args[3] + ")";
                      else
                        return this.name + " (" + args[0] + ", " + args[1] + ", " + args[2] + ")";
                }
                else {
                    return this.name + " (" + args[0] + ", " + args[1] + ")";
                }
            }
        }

        @Override
        public String getStringExpression(String arg0) {
            String[] args = getArguments(arg0);

            // Same rule as MinFunction: a fourth argument is written only when the third is
            // present, and arguments left as "?" are dropped.
            if (args[2] != "?") {
                if (args[3] != "?")
                    return this.name + " (" + args[0] + ", " + args[1] + ", " + args[2] + ", " + args[3] + ")";
                else
                    return this.name + " (" + args[0] + ", " + args[1] + ", " + args[2] + ")";
            } else {
                return this.name + " (" + args[0] + ", " + args[1] + ")";
            }
        }

        @Override
        public COM.garveren.HAPI.Expression getExpression() throws
                ExceptionGarveren {
            ExpressionList list = new ExpressionList();

            list.add(Expression.stringToExpression(this.text1.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser));
            list.add(COM.garveren.HAPI.Expression.stringToExpression(this.text2.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser));

            if (this.text3.getText().length() > 0) {
                list.add(COM.garveren.HAPI.Expression.stringToExpression(this.text3.getText(),
                        ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                        ExpressionBuilderPanel.this.expressionParser));
            }

            if (this.text4.getText().length() > 0) {
                list.add(COM.garveren.HAPI.Expression.stringToExpression(this.text4.getText(),
                        ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                        ExpressionBuilderPanel.this.expressionParser));
            }

            return new MaxExpression(list);
        }
    }

    /**
     * Listed as "negate" in the combo but written as "-(x)" with no space between the sign and the
     * parenthesis.
     */
    private class NegateFunction  extends Function {
        final String minus = "-";

        public NegateFunction() {
            super();
            this.expressionType = 102;
            this.name           = "negate";
            this.termType       = 8;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(12, text1));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Negation");
        }

        @Override
        public String getStringExpression() {
            if(expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                String[] args = getArguments();

                // e.g. text1 "a + b" gives "-(a + b)"; the operand is always enclosed.
                return this.minus + "(" + args[0] + ")";
            }
        }

        @Override
        public String getStringExpression(String arg0) {
            String[] args = getArguments(arg0);

            return this.minus + "(" + args[0] + ")";
        }

        @Override
        public COM.garveren.HAPI.Expression getExpression() throws
                ExceptionGarveren {
            COM.garveren.HAPI.Expression term = Expression.stringToExpression(this.text1.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser);

            return new NegateExpression(term);
        }
    }

    /**
     * Absolute value of one operand, written as "abs (x)".
     */
    private class AbsFunction  extends Function {

        public AbsFunction() {
            super();
            this.expressionType = 89;
            this.name           = "abs";
            this.termType       = 8;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(12, this.text1));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Abs");
        }

        @Override
        public String getStringExpression() {
            if(expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                String[] args = getArguments();

                return this.name + " (" + args[0] + ")";
            }
        }

        @Override
        public String getStringExpression(String arg0) {
            String[] args = getArguments(arg0);

            return this.name + " (" + args[0] + ")";
        }

        @Override
        public COM.garveren.HAPI.Expression getExpression() throws
                ExceptionGarveren {
            COM.garveren.HAPI.Expression term = Expression.stringToExpression(this.text1.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser);

            return new AbsExpression(term);
        }
    }

    /**
     * Remainder written prefix as "mod (a, b)", not infix, unlike the other two-operand arithmetic
     * functions.
     */
    private class ModFunction  extends Function {

        public ModFunction() {
            super();
            this.expressionType = 92;
            this.name           = "mod";
            this.termType       = 1;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(12, this.text1));
            this.select2.addActionListener(new SelectListener(12, this.text2));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Mod");
        }

        @Override
        public String getStringExpression() {
            if(expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                String[] args = getArguments();

                // e.g. fields "7" and "3" give "mod (7, 3)".
                return this.name + " (" + args[0] + ", " + args[1] + ")";
            }
        }

        @Override
        public String getStringExpression(String arg0) {
            String[] args = getArguments(arg0);

            return this.name + " (" + args[0] + ", " + args[1] + ")";
        }

        @Override
        public COM.garveren.HAPI.Expression getExpression() throws
                ExceptionGarveren {
            COM.garveren.HAPI.Expression term1 = Expression.stringToExpression(this.text1.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser);
            COM.garveren.HAPI.Expression term2 = Expression.stringToExpression(this.text2.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser);

            return new ModExpression(term1, term2);
        }
    }

    /**
     * Rounds one operand down, written as "floor (x)".
     */
    private class FloorFunction  extends Function {

        public FloorFunction() {
            super();
            this.expressionType = 90;
            this.name           = "floor";
            this.termType       = 8;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(12, this.text1));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Floor");
        }

        @Override
        public String getStringExpression() {
            if(expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                String[] args = getArguments();

                return this.name + " (" + args[0] + ")";
            }
        }

        @Override
        public String getStringExpression(String arg0) {
            String[] args = getArguments(arg0);

            return this.name + " (" + args[0] + ")";
        }

        @Override
        public COM.garveren.HAPI.Expression getExpression() throws
                ExceptionGarveren {
            COM.garveren.HAPI.Expression term = Expression.stringToExpression(this.text1.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser);

            return new FloorExpression(term);
        }
    }

    /**
     * Listed as "ceiling" in the combo, but its string form uses "ceil".
     */
    private class CeilingFunction  extends Function {

        final String ceil = "ceil";

        public CeilingFunction() {
            super();
            this.expressionType = 91;
            this.name           = "ceiling";
            this.termType       = 8;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(12, this.text1));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Ciel");
        }

        @Override
        public String getStringExpression() {
            if(expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                String[] args = getArguments();

                // e.g. text1 "x" gives "ceil (x)", not "ceiling (x)".
                return this.ceil + " (" + args[0] + ")";
            }
        }

        @Override
        public String getStringExpression(String arg0) {
            String[] args = getArguments(arg0);

            return this.ceil + " (" + args[0] + ")";
        }

        @Override
        public COM.garveren.HAPI.Expression getExpression() throws
                ExceptionGarveren {
            COM.garveren.HAPI.Expression term = Expression.stringToExpression(this.text1.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser);

            return new CeilExpression(term);
        }
    }

    /**
     * Logarithm of one operand, written as "log (x)".
     */
    private class LogFunction  extends Function {

        public LogFunction()
        {
            super();
            this.expressionType = 78;
            this.name           = "log";
            this.termType       = 8;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(12, this.text1));
        }

        @Override
        public String getDescription()
        {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Log");
        }

        @Override
        public String getStringExpression()
        {
            if(expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                String[] args = getArguments();

                return this.name + " (" + args[0] + ")";
            }
        }

        @Override
        public String getStringExpression(String arg0)
        {
            String[] args = getArguments(arg0);

            return this.name + " (" + args[0] + ")";
        }

        @Override
        public COM.garveren.HAPI.Expression getExpression() throws
                ExceptionGarveren {
            COM.garveren.HAPI.Expression term = Expression.stringToExpression(this.text1.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser);

            return new LogExpression(term);
        }
    }

    /**
     * Exponential function of one operand, written as "exp (x)".
     */
    private class ExpFunction  extends Function {

        public ExpFunction() {
            super();
            this.expressionType = 81;
            this.name           = "exp";
            this.termType       = 8;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(12, this.text1));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Exp");
        }

        @Override
        public String getStringExpression() {
            if(expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                String[] args = getArguments();

                return this.name + " (" + args[0] + ")";
            }
        }

        @Override
        public String getStringExpression(String arg0) {
            String[] args = getArguments(arg0);

            return this.name + " (" + args[0] + ")";
        }

        @Override
        public COM.garveren.HAPI.Expression getExpression() throws
                ExceptionGarveren {
            COM.garveren.HAPI.Expression term = Expression.stringToExpression(this.text1.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser);

            return new ExpExpression(term);
        }
    }

    /**
     * Square root of one operand. The implicit super() runs the no-argument Function constructor,
     * the same one the explicit super() calls elsewhere invoke.
     */
    private class SqrtFunction extends Function {
        public SqrtFunction() {
            expressionType = 88;
            name = "sqrt";
            termType = 8;
            createFunctionPanel();
            select1.addActionListener(new SelectListener(12,text1));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Sqrt");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            }
            String[] args = getArguments();
            return name+" ("+args[0]+")";
        }

        @Override
        public String getStringExpression(String type) {
            String[] args = getArguments(type);
            return name+" ("+args[0]+")";
        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            // The text is parsed against the node's model; a parse failure raises ExceptionGarveren
            // and no expression is built.
            Expression expr1 = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            return new SqrtExpression(expr1);
        }
    }

    /**
     * Base-2 logarithm of one operand, written as "log2 (x)".
     */
    private class Log2Function extends Function {
        public Log2Function() {
            expressionType = 79;
            name = "log2";
            termType = 8;
            createFunctionPanel();
            select1.addActionListener(new SelectListener(12,text1));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Log2");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            }
            String[] args = getArguments();
            return name+" ("+args[0]+")";
        }

        @Override
        public String getStringExpression(String type) {
            String[] args = getArguments(type);
            return name+" ("+args[0]+")";
        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression expr1 = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            return new Log2Expression(expr1);
        }
    }

    /**
     * Base-10 logarithm of one operand, written as "log10 (x)".
     */
    private class Log10Function extends Function {
        public Log10Function() {
            expressionType = 80;
            name = "log10";
            termType = 8;
            createFunctionPanel();
            select1.addActionListener(new SelectListener(12,text1));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Log10");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            }
            String[] args = getArguments();
            return name+" ("+args[0]+")";
        }

        @Override
        public String getStringExpression(String type) {
            String[] args = getArguments(type);
            return name+" ("+args[0]+")";
        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression expr1 = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            return new Log10Expression(expr1);
        }
    }

    /**
     * Hyperbolic sine of one operand, written as "sinh (x)".
     */
    private class SinhFunction extends Function {
        public SinhFunction() {
            expressionType = 85;
            name = "sinh";
            termType = 8;
            createFunctionPanel();
            select1.addActionListener(new SelectListener(12,text1));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Sinh");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            }
            String[] args = getArguments();
            return name+" ("+args[0]+")";
        }

        @Override
        public String getStringExpression(String type) {
            String[] args = getArguments(type);
            return name+" ("+args[0]+")";
        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression expr1 = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            return new SinhExpression(expr1);
        }
    }

    /**
     * Hyperbolic cosine of one operand, written as "cosh (x)".
     */
    private class CoshFunction extends Function {
        public CoshFunction() {
            expressionType = 86;
            name = "cosh";
            termType = 8;
            createFunctionPanel();
            select1.addActionListener(new SelectListener(12,text1));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Cosh");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            }
            String[] args = getArguments();
            return name+" ("+args[0]+")";
        }

        @Override
        public String getStringExpression(String type) {
            String[] args = getArguments(type);
            return name+" ("+args[0]+")";
        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression expr1 = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            return new CoshExpression(expr1);
        }
    }

    /**
     * Hyperbolic tangent of one operand, written as "tanh (x)".
     */
    private class TanhFunction extends Function {
        public TanhFunction() {
            expressionType = 87;
            name = "tanh";
            termType = 8;
            createFunctionPanel();
            select1.addActionListener(new SelectListener(12,text1));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Tanh");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            }
            String[] args = getArguments();
            return name+" ("+args[0]+")";
        }

        @Override
        public String getStringExpression(String type) {
            String[] args = getArguments(type);
            return name+" ("+args[0]+")";
        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression expr1 = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            return new TanhExpression(expr1);
        }
    }

    /**
     * Sine of one operand, written as "sin (x)".
     */
    private class SinFunction extends Function {
        public SinFunction() {
            expressionType = 82;
            name = "sin";
            termType = 8;
            createFunctionPanel();
            select1.addActionListener(new SelectListener(12,text1));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Sin");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            }
            String[] args = getArguments();
            return name+" ("+args[0]+")";
        }

        @Override
        public String getStringExpression(String type) {
            String[] args = getArguments(type);
            return name+" ("+args[0]+")";
        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression expr1 = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            return new SinExpression(expr1);
        }
    }

    /**
     * Cosine of one operand, written as "cos (x)".
     */
    private class CosFunction extends Function {
        public CosFunction() {
            expressionType = 83;
            name = "cos";
            termType = 8;
            createFunctionPanel();
            select1.addActionListener(new SelectListener(12,text1));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Cos");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            }
            String[] args = getArguments();
            return name+" ("+args[0]+")";
        }

        @Override
        public String getStringExpression(String type) {
            String[] args = getArguments(type);
            return name+" ("+args[0]+")";
        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression expr1 = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            return new CosExpression(expr1);
        }
    }

    /**
     * Tangent of one operand, written as "tan (x)".
     */
    private class TanFunction extends Function {
        public TanFunction() {
            expressionType = 84;
            name = "tan";
            termType = 8;
            createFunctionPanel();
            select1.addActionListener(new SelectListener(12,text1));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Tan");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            }
            String[] args = getArguments();
            return name+" ("+args[0]+")";
        }

        @Override
        public String getStringExpression(String type) {
            String[] args = getArguments(type);
            return name+" ("+args[0]+")";
        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression expr1 = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            return new TanExpression(expr1);
        }
    }

    /**
     * Three-argument conditional listed as "If-then-else" in the combo but always written with the
     * keyword "if"; a parsed name "if" finds it by prefix match.
     */
    private class IfFunction extends Function {
        final String ifStr = "if";
        public IfFunction() {
            super();
            expressionType = 93;
            name = "If-then-else";
            // termType 4 gives three argument rows: condition, then-value and else-value.
            termType = 4;
            optionalExists = false;
            createFunctionPanel();
            // The condition button passes 10, BOOLEAN_NEST, and the two branch buttons pass 13,
            // IF_THEN_ELSE_NEST, which offers every category.
            select1.addActionListener(new SelectListener(10,text1));
            select2.addActionListener(new SelectListener(13,text2));
            select3.addActionListener(new SelectListener(13,text3));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_If");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            }
            String[] args = getArguments();
            // e.g. fields "x > 0", "1" and "0" give "if (x > 0, 1, 0)", with "?" for any empty
            // field.
            return "if ("+args[0]+", "+args[1]+", "+args[2]+")";
        }

        @Override
        public String getStringExpression(String type) {
            String[] args = getArguments(type);
            return "if ("+args[0]+", "+args[1]+", "+args[2]+")";
        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            // The three fields are parsed in order, and the first that fails raises ExceptionGarveren
            // before any IfExpression is built.
            Expression expr1 = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            Expression expr2 = Expression.stringToExpression(text2.getText(),node.getAPINode().getModel(),expressionParser);
            Expression expr3 = Expression.stringToExpression(text3.getText(),node.getAPINode().getModel(),expressionParser);
            return new IfExpression(expr1,expr2,expr3);
        }

        /**
         * Unlike the base method it neither clears the fields first nor copies them into the
         * buffer, except for operands past the fourth, so a shorter expression leaves later fields
         * as they were.
         */
        @Override
        public void fromExpression(Expression expr) {
            if (expr == null) return;
            if (!ExpressionTableModel.isValidExpression(expr)) {
                try {
                    InvalidExpression invExpr = new InvalidExpression(expr,node.getClass().equals(UtilityNode.class));
                    Vector arguments = invExpr.getArguments();
                    if (arguments.size() <= 0) return;
                    text1.setText((String)arguments.get(0));
                    if (arguments.size() < 2) return;
                    String arg2 = (String)arguments.get(1);
                    text2.setText(arg2);
                    if (arguments.size() < 3) return;
                    String arg3 = (String)arguments.get(2);
                    text3.setText(arg3);
                    if (arguments.size() < 4) return;
                    String arg4 = (String)arguments.get(3);
                    text4.setText(arg4);
                    for (int i=4; i<arguments.size(); i++) {
                        userArguments[i] = (String)arguments.get(i);
                    }
                }
                catch (Exception ex) {
                    return;
                }
            }
            else try {
                if (expr.isCompositeExpression()) {
                    ListIterator li = ((CompositeExpression)expr).getOperands().listIterator(0);
                    if (li.hasNext())
                        text1.setText(GarverenGUIUtils.convertOctals(((Expression)li.next()).expressionToString()));
                    else return;
                    if (li.hasNext()) {
                        String arg2 = GarverenGUIUtils.convertOctals(((Expression)li.next()).expressionToString());
                        text2.setText(arg2);
                    }
                    else return;
                    if (li.hasNext()) {
                        String arg3 = GarverenGUIUtils.convertOctals(((Expression)li.next()).expressionToString());
                        text3.setText(arg3);
                    }
                    else return;
                    if (li.hasNext()) {
                        String arg4 = GarverenGUIUtils.convertOctals(((Expression)li.next()).expressionToString());
                        text4.setText(arg4);
                        int i=3;
                        // Operands past the fourth go to buffer slots 4 upward, stopping at the
                        // buffer's end.
                        while (li.hasNext() && (i<userArguments.length-1)) {
                            i++;
                            userArguments[i] = GarverenGUIUtils.convertOctals(((Expression)li.next()).expressionToString());
                        }
                    }
                }
            }
            catch (Exception ex) {
                // Unlike the invalid path, a failure here is reported through GarverenGUIError.
                new GarverenGUIError(ex);
            }
        }
    }

    /**
     * Two-parameter discrete distribution written as "Binomial (a, b)"; both buttons pass 14,
     * DISCRETE_DISTRIBUTION_NEST, which offers arithmetic and if-then-else.
     */
    private class BinomialFunction extends Function {
        public BinomialFunction() {
            expressionType = 69;
            name = "Binomial";
            termType = 9;
            createFunctionPanel();
            select1.addActionListener(new SelectListener(14,text1));
            select2.addActionListener(new SelectListener(14,text2));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Binomial");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            }
            String[] args = getArguments();
            return name+" ("+args[0]+", "+args[1]+")";
        }

        @Override
        public String getStringExpression(String type) {
            String[] args = getArguments(type);
            return name+" ("+args[0]+", "+args[1]+")";
        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression expr1 = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            Expression expr2 = Expression.stringToExpression(text2.getText(),node.getAPINode().getModel(),expressionParser);
            return new BinomialDistribution(expr1,expr2);
        }
    }

    /**
     * One-parameter discrete distribution written as "Geometric (p)".
     */
    private class GeometricFunction extends Function {
        public GeometricFunction() {
            expressionType = 72;
            name = "Geometric";
            termType = 19;
            createFunctionPanel();
            select1.addActionListener(new SelectListener(14,text1));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Geometric");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            }
            String[] args = getArguments();
            return name+" ("+args[0]+")";
        }

        @Override
        public String getStringExpression(String type) {
            String[] args = getArguments(type);
            return name+" ("+args[0]+")";
        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression expr1 = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            return new GeometricDistribution(expr1);
        }
    }

    /**
     * Two-parameter discrete distribution written as "NegativeBinomial (a, b)".
     */
    private class NegativeBinomialFunction extends Function {
        public NegativeBinomialFunction() {
            expressionType = 71;
            name = "NegativeBinomial";
            termType = 18;
            createFunctionPanel();
            select1.addActionListener(new SelectListener(14,text1));
            select2.addActionListener(new SelectListener(14,text2));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Negative_Binomial");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            }
            String[] args = getArguments();
            return name+" ("+args[0]+", "+args[1]+")";
        }

        @Override
        public String getStringExpression(String type) {
            String[] args = getArguments(type);
            return name+" ("+args[0]+", "+args[1]+")";
        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression expr1 = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            Expression expr2 = Expression.stringToExpression(text2.getText(),node.getAPINode().getModel(),expressionParser);
            return new NegativeBinomialDistribution(expr1,expr2);
        }
    }

    /**
     * One-parameter discrete distribution written as "Poisson (x)".
     */
    private class PoissonFunction extends Function {
        public PoissonFunction() {
            expressionType = 70;
            name = "Poisson";
            termType = 10;
            createFunctionPanel();
            select1.addActionListener(new SelectListener(14,text1));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Poisson");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            }
            String[] args = getArguments();
            return name+" ("+args[0]+")";
        }

        @Override
        public String getStringExpression(String type) {
            String[] args = getArguments(type);
            return name+" ("+args[0]+")";
        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression expr1 = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            return new PoissonDistribution(expr1);
        }
    }

    //---------------- Arguments for functions -------------------------------
    //-------------------------- Normal() ------------------------------
    private class NormalFunction extends Function {

        /**
         * Two-parameter continuous distribution; both buttons pass 15,
         * CONTINUOUS_DISTRIBUTION_NEST, which offers arithmetic and if-then-else.
         */
        public NormalFunction() {
            super();
            expressionType = 60;
            name = "Normal";
            termType = 11;
            createFunctionPanel();
            select1.addActionListener(new Function.SelectListener(15,text1));
            select2.addActionListener(new Function.SelectListener(15,text2));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Normal");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                String[] arguments;
                arguments = this.getArguments();
                // e.g. fields "0" and "1" give "Normal (0, 1)".
                return name +" (" + arguments[0] + ", " + arguments[1] + ")";
            }
        }

        @Override
        public String getStringExpression(String otherNode) {

            String[] arguments;
            arguments = this.getArguments(otherNode);
                return name +" (" + arguments[0] + ", " + arguments[1] + ")";
        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression mean, variance;

            // Each field is parsed against the model of this panel's node with the shared parser.
            // A parse error throws ExceptionGarveren before any distribution is made, so fields are
            // checked in order and the first bad one stops the call.
            mean = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            variance = Expression.stringToExpression(text2.getText(),node.getAPINode().getModel(),expressionParser);
            return new NormalDistribution(mean,variance);
        }

    }

//-------------------------- LogNormal() ---------------------------------
    private class LogNormalFunction extends Function {

        /**
         * Continuous distribution with two required parameters and an optional third, written out
         * only when filled.
         */
        public LogNormalFunction() {
                super();
                optionalExists = true;
                expressionType = 61;
                name = "LogNormal";
                termType = 21;
                createFunctionPanel();
                select1.addActionListener(new Function.SelectListener(15,text1));
                select2.addActionListener(new Function.SelectListener(15,text2));
                select3.addActionListener(new Function.SelectListener(15,text3));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Log_Normal");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                String[] arguments;
                arguments = this.getArguments();
                // e.g. fields "0", "1" and an empty third give "LogNormal (0, 1)".
                if (arguments[2] != "?") {
                   return name +" (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ")";
                } else {
                   return name +" (" + arguments[0] + ", " + arguments[1] + ")";
                }
            }
        }

        @Override
        public String getStringExpression(String otherNode) {

            String[] arguments;
            arguments = this.getArguments(otherNode);
            if (arguments[2] != "?") {
                return name +" (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ")";
            } else {
                return name +" (" + arguments[0] + ", " + arguments[1] + ")";
             }

        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression mean, variance;
            mean = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            variance = Expression.stringToExpression(text2.getText(),node.getAPINode().getModel(),expressionParser);
            // An empty third field gives the two-argument distribution; a filled one is parsed and
            // becomes the third argument.
            Expression shift = null;
            if (text3.getText().length()>0) {
                shift = Expression.stringToExpression(text3.getText(),node.getAPINode().getModel(),expressionParser);
            }
            if (shift != null) {
                return new LogNormalDistribution(mean,variance,shift);
            } else {
                return new LogNormalDistribution(mean,variance);
            }
        }
    }

//-------------------------- Beta() ---------------------------------
    private class BetaFunction extends Function  {

        /**
         * Continuous distribution with two shape parameters and two optional bounds.
         */
        public BetaFunction() {
            super();
            expressionType = 62;
            name = "Beta";
            termType = 12;
            optionalExists = true;
            createFunctionPanel();
            select1.addActionListener(new Function.SelectListener(15,text1));
            select2.addActionListener(new Function.SelectListener(15,text2));
            select3.addActionListener(new Function.SelectListener(15,text3));
            select4.addActionListener(new Function.SelectListener(15,text4));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Beta");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                String[] arguments;
                arguments = this.getArguments();
                // e.g. "a", "b", "0" and an empty fourth give "Beta (a, b, 0)"; the fourth is
                // written only when the third is filled.
                if (arguments[2] != "?") {
                    if (arguments[3] != "?") {
                        return name +" (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ", " + arguments[3] + ")";
                    } else {
                        return name +" (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ")";
                    }
                } else {
                    return name +" (" + arguments[0] + ", " + arguments[1] + ")";
                }
            }
        }

        @Override
        public String getStringExpression(String otherNode) {

            String[] arguments;
            arguments = this.getArguments(otherNode);

            if (arguments[2] != "?") {
                if (arguments[3] != "?") {
                    return name +" (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ", " + arguments[3] + ")";
                } else {
                    return name +" (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ")";
                }
            } else {
                return name +" (" + arguments[0] + ", " + arguments[1] + ")";
            }

        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression aShape, bShape;
            Expression minValue;
            Expression maxValue;
            aShape = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            bShape = Expression.stringToExpression(text2.getText(),node.getAPINode().getModel(),expressionParser);
            minValue = null;
            if (text3.getText().length()>0) {
                minValue = Expression.stringToExpression(text3.getText(),node.getAPINode().getModel(),expressionParser);
            }
            maxValue = null;
            if (text4.getText().length()>0) {
                maxValue = Expression.stringToExpression(text4.getText(),node.getAPINode().getModel(),expressionParser);
            }
            // The four-argument form is used only when both bounds are filled; a single filled
            // bound is still parsed, so bad text there still throws, but the two-argument form is
            // built.
            if (minValue != null && maxValue != null) {
                return new BetaDistribution(aShape,bShape,minValue,maxValue);
            } else {
                return new BetaDistribution(aShape,bShape);
            }
        }

    }

//--------------------------     Gamma()   -----------------------------------------
    private class GammaFunction extends Function {

        /**
         * Continuous distribution with two required parameters and an optional third.
         */
        public GammaFunction() {
            super();
            optionalExists = true;
            expressionType = 63;
            name = "Gamma";
            termType = 20;
            createFunctionPanel();
            select1.addActionListener(new Function.SelectListener(15,text1));
            select2.addActionListener(new Function.SelectListener(15,text2));
            select3.addActionListener(new Function.SelectListener(15,text3));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Gamma");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                String[] arguments;
                arguments = this.getArguments();
                if (arguments[2] != "?") {
                    return name +" (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ")";
                } else {
                    return name +" (" + arguments[0] + ", " + arguments[1] + ")";
                }
            }
        }

        @Override
        public String getStringExpression(String otherNode) {

            String[] arguments;
            arguments = this.getArguments(otherNode);
            if (arguments[2] != "?") {
                return name +" (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ")";
            } else {
                return name +" (" + arguments[0] + ", " + arguments[1] + ")";
            }

        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression alpha,beta;
            alpha = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            beta = Expression.stringToExpression(text2.getText(),node.getAPINode().getModel(),expressionParser);
            Expression lambda = null;
            if (text3.getText().length()>0) {
                lambda = Expression.stringToExpression(text3.getText(),node.getAPINode().getModel(),expressionParser);
            }
            // The optional third field decides between the three- and two-argument constructors.
            if (lambda != null) {
                return new GammaDistribution(alpha,beta,lambda);
            } else {
                return new GammaDistribution(alpha,beta);
            }
        }

    }

//-------------------------- Exponential() ------------------------------
    private class ExponentialFunction extends Function {

        /**
         * Continuous distribution with one required parameter and an optional second.
         */
        public ExponentialFunction() {
                super();
                optionalExists = true;
                expressionType = 64;
                name = "Exponential";
                termType = 14;
                createFunctionPanel();
                select1.addActionListener(new Function.SelectListener(15,text1));
                select2.addActionListener(new Function.SelectListener(15,text2));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Exponential");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                String[] arguments;
                arguments = this.getArguments();
                // e.g. "Exponential (2)" with the second field empty, "Exponential (2, 1)" when it
                // holds 1.
                if (arguments[1] != "?") {
                   return name +" (" + arguments[0] + ", " + arguments[1] + ")";
                } else {
                   return name +" (" + arguments[0] + ")";
                }
            }
        }

        @Override
        public String getStringExpression(String otherNode) {

            String[] arguments;
            arguments = this.getArguments(otherNode);
            if (arguments[1] != "?") {
                return name +" (" + arguments[0] + ", " + arguments[1] + ")";
            } else {
                return name +" (" + arguments[0] + ")";
            }

        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression invScale, shift;
            invScale = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            shift = null;
            if (text2.getText().length()>0) {
                shift = Expression.stringToExpression(text2.getText(),node.getAPINode().getModel(),expressionParser);
            }
            // An empty second field gives the one-argument distribution.
            if (shift != null) {
                return new ExponentialDistribution(invScale,shift);
            } else {
                return new ExponentialDistribution(invScale);
            }
        }

    }

//-------------------------- Weibull() ---------------------------------
    private class WeibullFunction extends Function {

        /**
         * Continuous distribution with two required parameters and an optional third.
         */
        public WeibullFunction() {
                super();
                optionalExists = true;
                expressionType = 65;
                name = "Weibull";
                termType = 13;
                createFunctionPanel();
                select1.addActionListener(new Function.SelectListener(15,text1));
                select2.addActionListener(new Function.SelectListener(15,text2));
                select3.addActionListener(new Function.SelectListener(15,text3));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Weibull");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                String[] arguments;
                arguments = this.getArguments();
                if (arguments[2] != "?") {
                    return name +" (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ")";
                } else {
                   return name +" (" + arguments[0] + ", " + arguments[1] + ")";
                }
            }
        }

        @Override
        public String getStringExpression(String otherNode) {

            String[] arguments;
            arguments = this.getArguments(otherNode);
            if (arguments[2] != "?") {
                return name +" (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ")";
            } else {
                return name +" (" + arguments[0] + ", " + arguments[1] + ")";
            }

        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression beta, eta;
            beta = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            eta = Expression.stringToExpression(text2.getText(),node.getAPINode().getModel(),expressionParser);
            Expression lambda = null;
            if (text3.getText().length()>0) {
                lambda = Expression.stringToExpression(text3.getText(),node.getAPINode().getModel(),expressionParser);
            }
            // A filled third field gives the three-argument distribution, an empty one the
            // two-argument form.
            if (lambda != null) {
                return new WeibullDistribution(beta,eta,lambda);
            } else {
                return new WeibullDistribution(beta,eta);
            }
        }

        /**
         * Checks whether the model's parser accepts a three-argument Weibull by parsing a fixed
         * sample with no expression parser. Any ExceptionGarveren is read as no support, whatever its
         * cause. The parameter named node hides the outer field of the same name, so the probe
         * runs against the node passed in, not this panel's node.
         */
        protected boolean threeParameterSupport(Node node) {
            try {
                Expression.stringToExpression("Weibull(1,2,3)",node.getAPINode().getModel(),null);
            } catch (ExceptionGarveren e) {
                return false;
            }
            return true;
        }
    }

//-------------------------- Uniform() ------------------------------
    private class UniformFunction extends Function {

        /**
         * Continuous distribution with two required parameters, written as "Uniform (a, b)".
         */
        public UniformFunction() {
                super();
                expressionType = 66;
                name = "Uniform";
                termType = 15;
                createFunctionPanel();
                select1.addActionListener(new Function.SelectListener(15,text1));
                select2.addActionListener(new Function.SelectListener(15,text2));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Uniform");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                String[] arguments;
                arguments = this.getArguments();
                return name +" (" + arguments[0] + ", " + arguments[1] + ")";
            }
        }

        @Override
        public String getStringExpression(String otherNode) {

            String[] arguments;
            arguments = this.getArguments(otherNode);
                return name +" (" + arguments[0] + ", " + arguments[1] + ")";

        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression linePosition, length;
            linePosition = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            length = Expression.stringToExpression(text2.getText(),node.getAPINode().getModel(),expressionParser);
            return new UniformDistribution(linePosition,length);
        }

    }

//------------------------ Triangular() --------------------------------
    private class TriangularFunction extends Function {

        /**
         * Continuous distribution with three required parameters, written as "Triangular (a, b,
         * c)" with "?" for any empty field.
         */
        public TriangularFunction() {
                super();
                expressionType = 67;
                name = "Triangular";
                termType = 16;
                createFunctionPanel();
                select1.addActionListener(new Function.SelectListener(15,text1));
                select2.addActionListener(new Function.SelectListener(15,text2));
                select3.addActionListener(new Function.SelectListener(15,text3));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Triangular");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                String[] arguments;
                arguments = this.getArguments();
                return name +" (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ")";
            }
        }

        @Override
        public String getStringExpression(String otherNode) {

            String[] arguments;
            arguments = this.getArguments(otherNode);
            return name +" (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ")";

        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression low, mode, high;
            low = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            mode = Expression.stringToExpression(text2.getText(),node.getAPINode().getModel(),expressionParser);
            high = Expression.stringToExpression(text3.getText(),node.getAPINode().getModel(),expressionParser);
            return new TriangularDistribution(low,mode,high);
        }

    }

//------------------------ Pert() --------------------------------
    private class PERTFunction extends Function {

        /**
         * Continuous distribution with three required parameters and an optional fourth.
         */
        public PERTFunction() {
                super();
                optionalExists = true;
                expressionType = 68;
                name = "PERT";
                termType = 17;
                createFunctionPanel();
                select1.addActionListener(new Function.SelectListener(15,text1));
                select2.addActionListener(new Function.SelectListener(15,text2));
                select3.addActionListener(new Function.SelectListener(15,text3));
                select4.addActionListener(new Function.SelectListener(15,text4));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Pert");
        }

        @Override
        public String getStringExpression() {
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                String[] arguments;
                arguments = this.getArguments();
                // Only the fourth argument is optional; the first three are always written, as "?"
                // when empty.
                if (arguments[3] != "?") {
                    return name +" (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ", " + arguments[3] + ")";
                } else {
                    return name +" (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ")";
                }
            }
        }

        @Override
        public String getStringExpression(String otherNode) {

            String[] arguments;
            arguments = this.getArguments(otherNode);
            if (arguments[3] != "?") {
                return name +" (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ", " + arguments[3] + ")";
            } else {
                return name +" (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ")";
            }
        }

        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression low, mode, high, shape;
            low = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            mode = Expression.stringToExpression(text2.getText(),node.getAPINode().getModel(),expressionParser);
            high = Expression.stringToExpression(text3.getText(),node.getAPINode().getModel(),expressionParser);
            shape = null;
            if (text4.getText().length()>0) {
                shape = Expression.stringToExpression(text4.getText(),node.getAPINode().getModel(),expressionParser);
            }
            if (shape != null) {
                return new PERTDistribution(low,mode,high,shape);
            } else {
                return new PERTDistribution(low,mode,high);
            }
        }

    }


    
    /**
     * Truncation of an inner expression with one or two bounds, written as "truncate (x, a)" or
     * "truncate (x, a, b)".
     */
    private class TruncateFunction extends Function {

	public TruncateFunction() {
	    super();
	    expressionType = 75;
	    name = "truncate";
	    termType = 7;
	    optionalExists = true;
	    createFunctionPanel();

	    // The first two buttons pass 3, the INTERVAL_NODE category set, and the third passes 12,
	    // ARITHMETIC_NEST.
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

	    // e.g. "truncate (x, 0)" when the third field is empty.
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

	/**
	 * All three fields are parsed, and the shorter form is built only when the third parse returns
	 * null.
	 */
	public Expression getExpression() throws ExceptionGarveren {
	    Expression inner = Expression.stringToExpression(text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
	    Expression lower = Expression.stringToExpression(text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
	    Expression upper = Expression.stringToExpression(text3.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);

	    // A non-null third expression selects the three-argument form.
	    if(upper != null) {
		return new TruncateExpression(inner, lower, upper);
	    }

	    return new TruncateExpression(inner, lower);
	}
    }

    /**
     * Noisy-or distribution over the node's Boolean parents: a table of one inhibitor per parent,
     * a field for the selected row's inhibitor, a leak field, and a Next button to move through
     * the rows.
     */
    private class NoisyOrFunction extends Function {

	/**
	 * One row per parent whose API node is exactly a BooleanDCNode: column 0 holds the parent Node
	 * and column 1 its inhibitor text.
	 */
	JTable inhibitorProbs;
	JButton next;
	/**
	 * Count of such parents, stopped at two; it only decides whether the current-inhibitor
	 * controls and the Next button are enabled.
	 */
	int booleanParents;
	/**
	 * Text of an untouched inhibitor; emptyFields treats a table whose rows all read exactly this
	 * as unfilled.
	 */
	final String ZERO = "0";

	public NoisyOrFunction() {
	    super();
	    expressionType = 74;
	    name = "NoisyOR";
	    // -1 means no column of the terms table is used; createFunctionPanel and setEditMode,
	    // which would read it, are overridden here.
	    termType = -1;
	    booleanParents = 0;
	    createFunctionPanel();
	}

	public String getDescription() {
	    return GarverenGUIConstants.get("EBW_DESCRIPTION_Noisy_Or");
	}

	/**
	 * Writes the name, each parent name with its inhibitor, then true and the leak from text2;
	 * e.g. A with 0.1, B with 0.2 and leak 1 give "NoisyOR (A, 0.1, B, 0.2, true, 1)", and no
	 * Boolean parents give "NoisyOR (true, 1)".
	 */
	public String getStringExpression() {
	   
	   if(expressionField.isEnabled()) {
		return expressionField.getText();
	    }
	    String args = "";

	    args = name + " (";
	    // If reading the table throws, the string stops where the failure happened and is still
	    // closed with ")".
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

		// An empty leak field shows as "?".
		if(leak.length() == 0) {
		    leak = "?";
		}
		args = args + ", " + leak;
	    } catch(ExceptionGarveren el) {
	    } catch(Exception e) {
	    }

	    return args + ")";
	}

	/**
	 * Same layout as above; only the leak can take the given text, when text2 is the active field,
	 * because inhibitor edits reach this string through the table rather than through the
	 * parameter.
	 */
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

	/**
	 * Only a full clear acts: the table is rebuilt with every inhibitor at "0", the first row
	 * selected when one exists, and the leak reset to "1". clearFields(false), used when another
	 * function takes over, keeps all values.
	 */
	public void clearFields(boolean clearUser) {
	    if(clearUser) {
		inhibitorProbs.setModel(new InhibitorModel(ExpressionBuilderPanel.this.node));
		// Selecting row 0 needs a row, and booleanParents > 0 ensures one, since the table and the
		// count both come from parents whose API node is exactly a BooleanDCNode.
		if(booleanParents > 0) {
		    inhibitorProbs.setRowSelectionInterval(0, 0);
		}
		text2.setText("1");
		// Calls this class's own empty clearUserInput, so the shared buffer is not cleared here.
		clearUserInput();
	    }
	}

	/**
	 * True when every inhibitor reads exactly "0"; text such as "0.0" counts as filled, and a
	 * table with no rows counts as empty.
	 */
	public boolean emptyFields() {
	    InhibitorModel model = (InhibitorModel)inhibitorProbs.getModel();

	    for(int row = 0; row < model.getRowCount(); row++) {
		String value = model.getValueAt(row, 1).toString();

		if(!value.equals(ZERO)) {
		    return false;
		}
	    }
	    return true;
	}

	/**
	 * Operands alternate parent node and parsed inhibitor, then a constant true and the parsed
	 * leak; e.g. two parents give six operands: A, pA, B, pB, true, leak.
	 */
	public Expression getExpression() throws ExceptionGarveren {
	    InhibitorModel model = (InhibitorModel)inhibitorProbs.getModel();
	    ExpressionList operands = new ExpressionList();

	    for(int row = 0; row < model.getRowCount(); row++) {

		operands.add(new NodeExpression(((Node)model.getValueAt(row, 0)).getAPINode()));
		operands.add(Expression.stringToExpression(model.getValueAt(row,1).toString(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser));
	    }

	    // The true constant comes after all parent pairs, right before the leak.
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

	    // The expression field is created first because the listeners attached to text1 and text2
	    // below write into it.
	    expressionField = new ParentInserterField(parents, 30);

	    result = new JPanel(new BorderLayout());

	    JPanel p1 = new JPanel(new BorderLayout());

	    JPanel p2 = new JPanel(new BorderLayout());

	    p2.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/functionArguments.gif"))), "North");

	    TitledPanel panel = new TitledPanel("Arguments(" + name + ")");

	    panel.setLayout(new BorderLayout());

	    JLabel l1 = new JLabel("Inhibitor Probabilities");

	    // text1 edits the inhibitor of the selected row and text2 holds the leak; text3 and text4
	    // are not created here.
	    text1 = new ParentInserterField(parents, 25);

	    // Selecting a row copies its inhibitor into text1, whose listener writes the same value
	    // back into that row and refreshes the expression field.
	    inhibitorProbs = new JTable(new InhibitorModel(ExpressionBuilderPanel.this.node)) {
		    public void valueChanged(ListSelectionEvent e) {
			super.valueChanged(e);
			int row = getSelectedRow();

			if(row > -1) text1.setText(getModel().getValueAt(row, 1).toString());
		    }
		};
	    // The inhibitor column is kept narrow; the header is removed below, so only the two values
	    // of each row show.
	    inhibitorProbs.getColumnModel().getColumn(1).setPreferredWidth(30);
	    inhibitorProbs.setShowGrid(false);
	    inhibitorProbs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    inhibitorProbs.setBackground(Color.white);
	    inhibitorProbs.setTableHeader(null);

	    JScrollPane incomingPane = new JScrollPane(inhibitorProbs);
	    incomingPane.setPreferredSize(new Dimension(200, 50));
	    incomingPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	    incomingPane.getViewport().setBackground(Color.white);

	    // Counting stops at two because only the cases none, one and more than one change the
	    // controls.
	    ListIterator listParents = ExpressionBuilderPanel.this.node.getParents().listIterator(0);

	    while(listParents.hasNext() && booleanParents < 2) {
		Node parentNode = (Node)listParents.next();

		if((parentNode.getAPINode().getClass()).equals(BooleanDCNode.class)) {
		    booleanParents++;
		}
	    }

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
	    // text1 gets "0" before its listener is attached, so this setText neither writes into the
	    // table nor reads the panel's current function, which may still be unset while categories
	    // are being built.
	    text1.setText("0");
	    text1.addFocusListener(new FocusAdapter() {
		    public void focusGained(FocusEvent e) {
			activeTextField = text1;
		    }
		});

	    text1.getDocument().addDocumentListener(new NoisyOrDocumentListener());

	    text1.getDocument().putProperty("name", "text1");

	    text2 = new ParentInserterField(parents, 25);
	    // The leak starts as "1", and, as with text1, the text is set before the document listener
	    // is attached.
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
	    // Mode 16 is BOOLEAN_DISTRIBUTION_NEST, offering arithmetic and if-then-else for the
	    // inhibitor and the leak.
	    select1.addActionListener(new SelectListener(16, text1));

	    next = new JButton("Next");
	    // Next is useful only with two or more rows, so it is enabled only then.
	    next.setEnabled(booleanParents > 1);
	    // Moves the selection one row down and wraps to the first after the last; e.g. with 3
	    // rows, row 2 goes to 0. With nothing selected, getSelectedRow is -1 and row 0 is chosen.
	    next.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) { 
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
	 * Leaving edit mode restores the enablement rules used at construction, and entering it
	 * disables everything but the expression field; text2 and select2 just follow the flag.
	 */
	public void setEditMode(boolean b) {
	    if(b) {
		text1.setEnabled(booleanParents > 0);
		select1.setEnabled(booleanParents > 0);
		next.setEnabled(booleanParents > 1);
	    } else {
		text1.setEnabled(b);
		select1.setEnabled(b);
		next.setEnabled(b);
	    }
	    text2.setEnabled(b);
	    select2.setEnabled(b);
	}

	/**
	 * Hides the panel's clearUserInput for calls made inside this class, so clearFields here
	 * leaves the shared buffer alone.
	 */
	public void clearUserInput() {
	}

	/**
	 * Returns the shared buffer untouched, because the inhibitor table and leak do not map onto
	 * the four argument slots.
	 */
	public String[] getAllArguments() {
	    return ExpressionBuilderPanel.this.userArguments;
	}

	/**
	 * Keeps the old function's arguments in the buffer for a later switch but shows none of them;
	 * the table and leak keep their values.
	 */
	public void fromFunction(Function function) {
	    ExpressionBuilderPanel.this.userArguments = function.getAllArguments();
	    function.clearFields(false);
	}

	public void fromExpression(Expression expression) {
	    if(expression == null) return;
	    // Only an exact NoisyOrDistribution is loaded; any other expression leaves the panel
	    // unchanged.
	    if(!expression.getClass().equals(NoisyOrDistribution.class)) return;

	    try {
		ExpressionList expressionList = ((NoisyOrDistribution)expression).getOperands();
		int index = 0;
		InhibitorModel model = (InhibitorModel)inhibitorProbs.getModel();
		ListIterator listIterator = expressionList.listIterator(0);
		// Walks the operands in pairs: each NodeExpression puts the GUI node for that API node
		// into the next row and the following operand's text into its inhibitor, while other
		// operands, such as the trailing true and leak, are skipped. At most as many pairs as
		// table rows are read.
		while(listIterator.hasNext() && index < model.getRowCount()) {
		    Expression expr = (Expression)listIterator.next();
		    if(expr.getClass().equals(NodeExpression.class)) {
			// The GUI node is looked up through the frame's selected network panel.
			Node expNode = ExpressionBuilderPanel.this.guiFrame.getSelectedNetworkFrame().networkPanel.getNode(((NodeExpression)expr).getNode());
			model.setValueAt(expNode, index, 0);

			if(listIterator.hasNext()) {
			    Expression nextExpr = (Expression)listIterator.next();
			    model.setValueAt(GarverenGUIUtils.convertOctals(nextExpr.expressionToString()), index, 1);
			}
			index ++;
		    }
		}
		// The last operand is taken as the leak; e.g. for A, 0.1, true, 1 the leak field shows
		// "1".
		if(expressionList.size() > 0) {
		    Expression lastExpr = expressionList.get(expressionList.size() - 1);
		    text2.setText(GarverenGUIUtils.convertOctals(lastExpr.expressionToString()));
		}
		// The last row is selected and its inhibitor shown in text1; through the row and text1
		// listeners the same value is written back to that row.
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
		    // text1 edits go to the selected row, and empty text stores "0", so clearing the field
		    // marks the row untouched for emptyFields; with no row selected the write fails and
		    // the catch skips the table update.
		    String str = text1.getText();
		    if(str.length() > 0) {
			inhibitorProbs.setValueAt(str, inhibitorProbs.getSelectedRow(), 1);
		    } else {
			inhibitorProbs.setValueAt(ZERO, inhibitorProbs.getSelectedRow(), 1);
		    }
		    inhibitorProbs.repaint();
		} catch(Exception ex) {
		}

		// The panel's current function rebuilds the text, so the expression field shows the
		// table's new value.
		expressionField.setText(ExpressionBuilderPanel.this.function.getStringExpression());
		expressionField.setToolTipText(expressionField.getText());
	    }

	}

	private class InhibitorModel extends DefaultTableModel {

	    Vector<NodeStringPair> rows = new Vector<NodeStringPair>();

          /**
           * Collects parents whose API node class is exactly BooleanDCNode, in parent order, each
           * starting with inhibitor "0"; subclasses of BooleanDCNode are left out.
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
	     * Cells are never edited in the table itself; values change only through text1 and
	     * setValueAt.
	     */
	    public boolean isCellEditable(int row, int column) {
		return false;
	    }

	    public Object getValueAt(int row, int column) {
		if(rows == null) return null;
		return rows.get(row).getObject(column);
	    }

	    /**
	     * Replaces the superclass storage and fires no table event, so callers repaint the table
	     * themselves, as the NoisyOr document listener does.
	     */
	    public void setValueAt(Object object, int row, int column) {
		rows.get(row).setObject(column, object);
	    }
	}
    }

    /**
     * One row of the inhibitor table: column 0 is the parent node and column 1 its text value.
     */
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

	/**
	 * Returns the text exactly as stored; no number conversion happens here.
	 */
	public String getDouble() {
	    return value;
	}

	/**
	 * Column index 0 or 1; any other index yields null.
	 */
	public Object getObject(int index) {
	    if(index == 0) return node;
	    if(index == 1) return value;
	    return null;
	}

	/**
	 * Column 1 stores any object through its toString; a value of the wrong type for column 0, or
	 * a null for column 1, throws inside and leaves the pair unchanged.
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
    

    private class DistributionFunction
        extends Function
    {
        /**
         * One inserter field per state of a discrete node, or a single field otherwise, kept in
         * state order.
         */
        Vector<ParentInserterField> stateFunctions;

        Vector<JButton> stateButtons;

        /**
         * Refers to the last field the loop created; each state field is reached through
         * stateFunctions.
         */
        ParentInserterField tempExpression;

        public DistributionFunction()
        {
            super();
            expressionType = 73;
            name = "Distribution";
            // -1 means no column of the terms table is used; this class builds its own panel and
            // toggles its own fields.
            termType = -1;
            stateFunctions = new Vector<ParentInserterField>();
            stateButtons = new Vector<JButton>();
            createFunctionPanel();
        }

        public String getDescription()
        {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Distribution");
        }

        /**
         * Joins the state fields with " ," between them and "?" for empty ones; e.g. three states
         * holding "0.2", "" and "0.8" give "Distribution (0.2 ,? ,0.8)".
         */
        public String getStringExpression()
        {
            String str = "";
            if (expressionField.isEnabled())
                return expressionField.getText();
            str += name + " (";
            for (int cnt = 0; cnt < stateFunctions.size(); cnt++)
            {
                String text = stateFunctions.get(cnt).getText();
                if (text.length() <= 0)
                    text = "?";
                if (cnt == 0)
                    str += text;
                else
                    str += " ," + text;
            }
            str += ")";
            return str;
        }

        /**
         * Only the field equal to activeTextField takes activeString; activeTextField is set only
         * by focus or an Fx button, and before either it matches no state field.
         */
        public String getStringExpression(String activeString)
        {
            String str = "";
            str += name + " (";
            for (int cnt = 0; cnt < stateFunctions.size(); cnt++)
            {
                ParentInserterField pF = stateFunctions.get(cnt);
                String text = "";
                if (pF.equals(activeTextField))
                    text = activeString;
                else
                    text = pF.getText();
                if (text.length() <= 0)
                    text = "?";
                if (cnt == 0)
                    str += text;
                else
                    str += " ," + text;
            }
            str += ")";
            return str;
        }

        /**
         * Clears every state field; the shared buffer is cleared only when clearNext is true.
         */
        public void clearFields(boolean clearNext)
        {
            for (ParentInserterField iF : stateFunctions)
                iF.setText("");
            if (clearNext)
                clearUserInput();
        }

        /**
         * One parsed operand per state field, in state order; a field the parser rejects stops the
         * build with its exception.
         */
        public Expression getExpression() throws ExceptionGarveren
        {
            ExpressionList list = null;
            list = new ExpressionList();
            for (int cnt = 0; cnt < stateFunctions.size(); cnt++)
            {
                list.add(Expression.stringToExpression(stateFunctions.get(cnt).getText(),
                                                       node.getAPINode().getModel(),
                                                       expressionParser));

            }

            return new DistributionDistribution(list);
        }

        @SuppressWarnings("unchecked")
        public void createFunctionPanel()
        {
            try
            {
                parents = node.getAPINode().getParents();
            }
            catch (Exception ex)
            {
                new GarverenGUIError(ex);
            }
            result = new JPanel(new BorderLayout());
            JPanel pane = new JPanel(new BorderLayout());
            /* Panel for the node function icon */
            JPanel p1 = new JPanel(new BorderLayout());
            p1.add(new JLabel(new ImageIcon(
                                            ClassLoader.getSystemResource("icons/functionArguments.gif"))),
                   BorderLayout.NORTH);

            /* Argument Panel */
            TitledPanel argPanel = new TitledPanel(
                                                   "Arguments(" + name + ")");
            argPanel.setLayout(new BorderLayout());

            JPanel argLabel = new JPanel();
            int num = 0;
            try
            {
                // node is the GUI node here; if it is a DiscreteNode the state count comes from
                // its API node, otherwise one field is made. A failure leaves num at 0, and then
                // no state fields are made.
                if (node instanceof DiscreteNode)
                    num = ((COM.garveren.HAPI.DiscreteNode) node.getAPINode()).getNumberOfStates();
                else
                    num = 1;
            }
            catch (Exception ex)
            {
                new GarverenGUIError(ex);
            }
            JPanel argLabelPanel = new JPanel(new GridLayout(num, 1));
            JPanel argTextPanel = new JPanel(new GridLayout(num, 1));
            JPanel argPanel1 = new JPanel(new BorderLayout());
            JPanel argPanel2 = new JPanel(new BorderLayout());
            JScrollPane argScrollPane = new JScrollPane(argPanel2);
            argScrollPane.setPreferredSize(argScrollDim);
            // Label used when reading a state label fails.
            String temp = GarverenGUIConstants.get("str_error");
            for (int cnt = 0; cnt < num; cnt++)
            {
                try
                {
                    // Each state's label comes from the API node; a non-discrete node's single
                    // field gets the utility label.
                    if (node instanceof DiscreteNode)
                        temp =
                                GarverenGUIUtils.
                                        getNodeStateLabel(node.getAPINode(),
                                                          cnt);
                    else
                        temp = GarverenGUIConstants.get("str_utility");
                }
                catch (Exception ex)
                {
                    new GarverenGUIError(ex);
                }
                argLabelPanel.add(new JLabel(temp));
                JPanel tempPanel = new JPanel(new BorderLayout());
                tempExpression = new ParentInserterField(parents);
                tempExpression.getDocument().addDocumentListener(
                                                                 new ExpressionDocumentListener());
                // The document names text0, text1 and so on never equal "expressionField", so the
                // shared listener rebuilds the expression field on each edit.
                tempExpression.getDocument().putProperty("name", "text" + cnt);
                // Focus sets the active field by index into stateFunctions, in place of the
                // per-field focus listeners of the base panel.
                tempExpression.addFocusListener(new DistributionFocusAdapter(
                                                                             cnt));

                JButton button = new JButton(
                                             GarverenGUIConstants.get("EBW_BUTTON_Fx"));
                button.addActionListener(new DistributionActionListener(cnt));
                tempPanel.add(tempExpression);
                tempPanel.add(button, "East");
                stateButtons.add(button);
                stateFunctions.add(tempExpression);
                argTextPanel.add(tempPanel);
            }
            argPanel1.add(argTextPanel);

            argPanel1.add(argLabelPanel, "West");
            argPanel2.add(argPanel1, "North");
            argPanel.add(argScrollPane, "North");


            // Local expression field
            pane.add(argPanel, "Center");
            JPanel tempPane = new JPanel(new BorderLayout(5, 5));
            expressionField = new ParentInserterField(parents, 30);
            expressionField.setEnabled(false);
            expressionField.getDocument().addDocumentListener(
                                                              new Expression1DocumentListener());
            expressionField.getDocument().putProperty("name",
                                                      "expressionField");
            expressionLabel = new JLabel("<html><B>" +
                                         GarverenGUIConstants.get("EBW_LABEL_Local_Exp") +
                                         "</B></html>");
            JPanel local = new JPanel(new BorderLayout(5, 5));
            editButton = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Edit"));
            editButton.addActionListener(new EditListener());
            local.add(expressionField, "Center");
            local.add(editButton, "East");


            tempPane.add(expressionLabel, "West");
            tempPane.add(local, "South");
            pane.add(tempPane, "South");
            JPanel accuracyPanel = new JPanel(new BorderLayout(5, 5));

            accuracyPanel.setPreferredSize(wrapPanelDim);

            JPanel wrapPanel = new JPanel(new GridLayout(1, 1));
            String caseString = getDescription();
            caseString = wrapInHtml(caseString, true);
            JLabel caseLabel = new JLabel(caseString);
            wrapPanel.add(caseLabel, 0);
            accuracyPanel.add(pane, "North");
            accuracyPanel.add(wrapPanel, "Center");
            result.add(accuracyPanel, "Center");
        } // end createFunctionPanel

        /**
         * Enables or disables every state field and its button together; passing true enables all
         * of them regardless of their earlier state.
         */
        public void setEditMode(boolean edit)
        {
            for (int cnt = 0; cnt < stateFunctions.size(); cnt++)
            {
                stateFunctions.get(cnt).setEnabled(edit);
            }
            for (int cnt = 0; cnt < stateButtons.size(); cnt++)
            {
                stateButtons.get(cnt).setEnabled(edit);
            }
        }

        /**
         * Copies the old function's buffer into the state fields from the first one; when the
         * buffer is longer than the field list, the first missing field throws and the rest is
         * skipped, so e.g. min with "a", "b", "c" carried to a 3-state node fills the three fields
         * with a, b and c.
         */
        public void fromFunction(Function function)
        {
            userArguments = function.getAllArguments();
            function.clearFields(false);
            try
            {
                for (int cnt = 0; cnt < userArguments.length; cnt++)
                {
                    stateFunctions.get(cnt).setText(userArguments[cnt]);
                }
            }
            catch (Exception e)
            {}
        }

        /**
         * Writes each state field into the buffer at the same index and returns the buffer; the
         * temp array is used only for its length. For a discrete node with more than four states
         * the constructor sized the buffer to the state count.
         */
        public String[] getAllArguments()
        {
            String[] temp = new String[stateFunctions.size()];
            for (int cnt = 0; cnt < temp.length; cnt++)
            {
                userArguments[cnt] = stateFunctions.get(cnt).getText();
            }
            return userArguments;
        }

        public void fromExpression(Expression expression)
        {
            String exp = "";
            if (expression == null)
                return;
            // An invalid expression fills the fields from its split pieces in order; once the
            // pieces outnumber the fields, the next write throws and the remaining pieces are
            // dropped.
            if (!ExpressionTableModel.isValidExpression(expression))
            {
                try
                {
                    InvalidExpression invExp = new InvalidExpression(
                                                                     expression,
                                                                     node.getClass().equals(
                                                                                            UtilityNode.class));
                    Vector args = invExp.getArguments();
                    for (int cnt = 0; cnt < args.size(); cnt++)
                        stateFunctions.get(cnt).setText((String) args.get(cnt));
                }
                catch (Exception ex)
                {}
            }
            else
            {
                // A valid expression is loaded only when it is exactly a DistributionDistribution,
                // one operand per field until either list runs out.
                if (!expression.getClass().equals(
                                                    DistributionDistribution.class))
                    return;
                try
                {
                    ExpressionList list = ((DistributionDistribution) expression).getOperands();
                    int cnt = 0;
                    ListIterator li = list.listIterator(0);
                    while (li.hasNext() && cnt < stateFunctions.size())
                    {
                        Expression ex1 = (Expression) li.next();
                        stateFunctions.get(cnt++).setText(GarverenGUIUtils.convertOctals(ex1.expressionToString()));
                    }
                }
                catch (Exception ex)
                {
                    new GarverenGUIError(ex);
                }
            }
        }

        /**
         * Per-state Fx handler; works like SelectListener but finds its field by index and always
         * reports 17, GENERIC_DISTRIBUTION_NEST.
         */
        private class DistributionActionListener
            implements ActionListener
        {
            int index;

            public DistributionActionListener(int index)
            {
                this.index = index;
            }

            public void actionPerformed(ActionEvent actionEvent)
            {
                Expression exp = null;
                String data = stateFunctions.get(index).getText();
                ParentInserterField field = stateFunctions.get(index);
                if (data.length() > 0)
                {
                    try
                    {
                        exp = Expression.stringToExpression(data, node.getAPINode().getModel(),
                                                            expressionParser);
                    }
                    catch (Exception expt)
                    {
                        exp = ExpressionTableModel.createValidExpression(data,
                                                                         node.getClass().equals(
                                                                                                UtilityNode.class));
                    }
                }
                // The mode is recorded before the listener check, so it is set even when no
                // function listener is registered.
                setNextMode(17);
                if (functionListener != null)
                {
                    activeTextField = field;
                    functionListener.stateChanged(
                                                  new ChangeEvent(
                                                                  (exp == null) ? new Object()
                                                                  : exp));
                }
            }
        }

        /**
         * Makes the focused state field the active one, by its index in stateFunctions.
         */
        private class DistributionFocusAdapter
            extends FocusAdapter
        {
            int index;

            public DistributionFocusAdapter(int index)
            {
                this.index = index;
            }

            public void focusGained(FocusEvent e)
            {
                activeTextField = stateFunctions.get(index);
            }
        }
    } // End Distribution inner class

    /**
     * Pairs a GUI node with its API name and a display label; equality compares names only.
     */
    private class TempNode
    {
        Node node;

        COM.garveren.HAPI.Node apiNode;

        String name;

        String label;

        public TempNode(Node node)
        {
            this.node = node;
            try
            {
                this.name = node.getAPINode().getName();
                // For an output clone the label is the instance label or name, a dot, then the
                // node label or name; e.g. instance label "I" and node label "N" give "I.N". If
                // neither label is set, the label is emptied and only the name shows.
                if (node.isOutputClone())
                {
                    COM.garveren.HAPI.InstanceNode intanceNode =
                            ((COM.garveren.HAPI.InstanceNode) node.getAPINode().getInstance());
                    boolean nodeLabelFlag = false;
                    String instanceLabel = intanceNode.getLabel();
                    if ((instanceLabel != null) && (instanceLabel.length() != 0))
                    {
                        label = instanceLabel + ".";
                        nodeLabelFlag = true;
                    }
                    else
                        label = intanceNode.getName() + ".";
                    String nodeLabel = node.getLabel();
                    if ((nodeLabel != null) && (nodeLabel.length() != 0))
                    {
                        label += nodeLabel;
                        nodeLabelFlag = true;
                    }
                    else
                        label += node.getName();
                    if (!nodeLabelFlag)
                        label = "";
                }
                else
                    label = node.getAPINode().getLabel();

                // Line breaks become spaces so the label shows on a single line.
                label = label.replace('\n', ' ');

            }
            catch (Exception e)
            {
                new GarverenGUIError(e);
            }
        }

        public String getName()
        {
            return name;
        }

        /**
         * e.g. label "Cost" and name "C1" give "Cost (C1)"; an empty label shows just the name.
         */
        public String toString()
        {
            if (label.length() > 0)
                return label + " (" + name + ")";
            return name;
        }

        /**
         * Any non-TempNode object is unequal; two TempNode objects are equal when their names
         * match, whatever their labels.
         */
        public boolean equals(Object obj)
        {
            if (obj.getClass() != TempNode.class)
                return false;
            return ((TempNode) obj).name.equals(name);
        }
    }

    /**
     * Uses the size of this panel's current font.
     */
    public String wrapInHtml(String str, boolean bold)
    {

        return wrapInHtml(str, bold, this.getFont().getSize());
    }

    /**
     * Splits on newlines, bolds only the first line when bold is set, puts a line-break tag before
     * each later line, and wraps the result in an HTML paragraph whose style class sets the font
     * size; e.g. "Title\nMore" with bold and size 12 gives a bold Title, a break and More, all at
     * 12pt.
     */
    public String wrapInHtml(String str, boolean bold, int fontSize)
    {
        String[] parts = str.split("\n");
        String line = "";
        for (int i = 0; i < parts.length; i++)
        {
            String s = parts[i];
            if (i != 0)
                line += "<br>" + s;
            else if (bold)
                line = "<B>" + s + "</B>";
            else
                line = s;
        }
        line = "<html><style type=\"text/css\">" + ".style1{" + "font-size: \"" +
               fontSize + "pt\";" + "}" + "</style>" + "<p class=\"style1\">" +
               line + "</p>" + "</html>";

        return line;
    }

    /**
     * Splits expression text into a function or operator name and argument strings, working on
     * text alone, so a panel can be filled even from text the API does not accept.
     */
    public static class InvalidExpression
    {
        /**
         * Name found in the text; stays empty when no function or operator is recognised.
         */
        private String name = "";

        Vector<String> args = new Vector<String>();

        /**
         * Uses the given name and list as they are, with no parsing.
         */
        public InvalidExpression(String name, Vector<String> args)
        {
            this.name = name;
            this.args = args;
        }

        /**
         * Parses the given text directly.
         */
        public InvalidExpression(String exp)
        {
            parseExpression(exp);
        }

        /**
         * Gets the text form of the expression from ExpressionTableModel and parses it; any
         * exception leaves an empty name and no arguments.
         */
        public InvalidExpression(Expression exp, boolean fromUtility)
        {
            String expString = "";
            try
            {
                String s = ExpressionTableModel.extractInvalidExpression(exp,
                                                                         fromUtility);
                parseExpression(s);
            }
            catch (Exception ex)
            {}
        }

        public String getName()
        {
            return name;
        }

        public Vector<String> getArguments()
        {
            return args;
        }

        private void parseExpression(String text)
        {
            int offset = 0;
            // The name test ignores case and outer spaces, while the arguments are later taken
            // from the original text.
            String savedName = text.trim().toLowerCase();
            Vector operators = new Vector<String>(ExpressionTableModel.getOperatorMap().values());
            // First pass: a known function name counts only if the rest after it is a single
            // parenthesised group, so "min (a, b)" matches min but "min (a) + b" does not. The
            // loop does not stop, so a later entry that also matches overwrites an earlier one.
            for (int cnt1 = 0; cnt1 < operators.size(); cnt1++)
            {
                String operator = (String) operators.get(cnt1);
                if (savedName.startsWith(operator.trim().toLowerCase())
                    && isWrapped(savedName.replaceFirst(operator.trim().toLowerCase(), "")))
                {
                    name = operator;
                    args = extractArguments(text, name);
                }
            }
            // Second pass, run only when no function name matched: after removing one outer pair
            // of parentheses, the text is scanned for an operator at parenthesis depth zero.
            if (name.length() == 0)
            {
                HashMap<String, String> opMap = ExpressionTableModel.getOperatorMap2();
                Vector keys = new Vector<String>(opMap.keySet());
                Vector args = new Vector<String>();
                int bracketCnt = 0;
                offset = -1;
                String saveText = text.trim();
                if (isWrapped(saveText))
                    if (saveText.length() > 1)
                        saveText = saveText.substring(1, saveText.length() - 1);
                // Depth is updated before the operator test, so an operator inside parentheses is
                // skipped, and the first operator found at depth zero wins because the inner loop
                // stops once name is set; e.g. in "(a+b)*c" the "+" sits at depth 1, and "*", if
                // it starts a key, splits the text into "a+b" and "c".
                char[] textChar = saveText.toCharArray();
                for (char chr : textChar)
                {
                    offset++;
                    if (chr == '(')
                        bracketCnt++;
                    if (chr == ')')
                        bracketCnt--;
                    for (int cnt = 0; (cnt < keys.size()) && (name.length() == 0);
                         cnt++)
                    {
                        String key = (String) keys.get(cnt);
                        if (key.startsWith("" + chr) && (bracketCnt == 0))
                        {
                            // Prefer a two-character operator starting at this position
                            try
                            {
                                String tempKey =
                                        opMap.get((new StringBuilder()).append(chr).append(textChar[offset +
                                                                                                             1]).toString());
                                if (tempKey != null)
                                    key = tempKey;
                            }
                            catch (Exception e)
                            {}
                            // At the last character the lookahead index runs past the array and
                            // the catch keeps the single-character key. The text before the
                            // operator and the text after the key's length become the two
                            // arguments, each trimmed and with one enclosing pair of parentheses
                            // removed.
                            name = opMap.get(key);
                            String leftText = unWrap(saveText.substring(0, offset).trim());
                            String text1 = unWrap(saveText.substring(offset +
                                                                     key.length()).trim());
                            args.add(leftText);
                            args.add(text1);
                            this.args = args;
                        }
                    }
                }
            }
            // When nothing matched, the whole text becomes the only argument unless it equals the
            // constants table's str_undefined text; e.g. a bare "3" gives no name and the single
            // argument "3".
            if ((name.length() == 0) && !text.equals(GarverenGUIConstants.get("str_undefined")))
                args.add(text);
        }

        private Vector<String> extractArguments(String text, String fname)
        {
            String s = "";
            Vector<String> args = new Vector<String>();
            try
            {
                s = text.trim();
                fname = fname.trim();
                // If the text starts with the name, the name is cut off and one enclosing pair of
                // parentheses removed; otherwise the content between the first "(" and the last
                // ")" is used; e.g. "max (a, f(b, c))" leaves "a, f(b, c)".
                if (s.toLowerCase().startsWith(fname.toLowerCase()))
                {
                    s = s.substring(fname.length());
                    if (isWrapped(s))
                        s = unWrap(s);
                }
                else
                    s = text.substring(text.indexOf("(") + 1,
                                       text.lastIndexOf(")"));
                int bracketCnt = 0;
                char[] textChars = s.toCharArray();
                String str = "";
                // Commas split arguments only at depth zero, so "a, f(b, c)" yields "a" and "f(b,
                // c)".
                for (char chr : textChars)
                {
                    if (chr == '(')
                        bracketCnt++;
                    if (chr == ')')
                        bracketCnt--;
                    if ((chr == ',') && (bracketCnt == 0))
                    {
                        args.add(str.trim());
                        str = "";
                    }
                    else
                        str += chr;
                }
                // The last piece is always added, so empty content gives one empty argument; text
                // without parentheses in the second branch fails before the loop and returns an
                // empty list.
                args.add(str.trim());
            }
            catch (Exception ex)
            {}
            return args;
        }

        /**
         * True only when the whole trimmed text is one parenthesised group: depth must stay above
         * zero until the last character and be zero there. e.g. "(a)(b)" is false because depth
         * reaches zero at index 2, "(a" is false, and empty text or a single character such as "x"
         * is true.
         */
        protected boolean isWrapped(String text)
        {
            char[] textChars = text.toLowerCase().trim().toCharArray();
            boolean check = true;
            int bracketCnt = 0;
            for (int cnt = 0; cnt < textChars.length; cnt++)
            {
                char chr = textChars[cnt];
                if (chr == '(')
                    bracketCnt++;
                if (chr == ')')
                    bracketCnt--;
                if (((bracketCnt == 0) && (cnt != (textChars.length - 1))))
                {
                    check = false;
                    break;
                }
                if (((bracketCnt != 0) && (cnt == (textChars.length - 1))))
                {
                    check = false;
                    break;
                }
            }
            return check;
        }

        /**
         * Removes one enclosing pair only, so "((a))" becomes "(a)"; the length test keeps a
         * single character, which isWrapped also accepts, from being cut to empty.
         */
        protected String unWrap(String text)
        {
            String s = text.trim();
            if (isWrapped(s))
                if (s.length() > 1)
                    s = s.substring(1, s.length() - 1);
            return s;
        }
    } // End inner class InvalidExpression

}
