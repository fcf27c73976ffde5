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

/**
 * 
 * GUI Component for building an expression from a selected function
 * 
 */
public class ExpressionBuilderPanel extends JPanel {

	/** This way we can ignore error Messages. */
	private class ExpressionParser implements ParseListener {
		@Override
		public void parseError(int codePosition, String codeSection) {
			// parse errors are ignored
		}
	};

	private Node node;

	private Expression expression;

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

	private Dimension argScrollDim = new Dimension(200, 100);

	private Dimension wrapPanelDim = new Dimension(450, 320);

	private Dimension exprPanelDimension = new Dimension(450, 50);

	/** Stores arbitrary user input */
	private String[] userArguments;

	/** True until the first function is created; the expression is then used instead of the previous function */
	private boolean useExpression = true;

	protected static final String SYNTAX_ID = "HR_Syntax_Error:";

	/** Constructor for an expression builder panel */
	public ExpressionBuilderPanel(GarverenGUIFrame guiFrame, Node node, Expression expression,
		int mode, String title) {

		this.guiFrame = guiFrame;
		this.node = node;
		// The incoming expression is reshaped before anything reads it, so the selection pane and
		// the function panels only ever see this normalised form.
		this.expression = validateExpression(expression);
		ebp = this; // handle to this

		setLayout(new GridLayout(1, 1));

		this.title = title;

		pane = new JPanel(new GridLayout(1, 1));

		// The buffer always holds at least four slots. A discrete node with more than four states
		// gets one slot per state, for example seven slots for seven states.
		userArguments = new String[4];
		try {
			// If the node or its state count cannot be read, the exception is swallowed and the
			// four-slot default is kept.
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
		argumentsPanel = new JPanel(new GridLayout(1, 1));
		createSelectionPane(mode);

		JPanel panel1 = new JPanel(new BorderLayout());
		JPanel panel2 = new JPanel(new BorderLayout());

		panel2.add(selectionPane, BorderLayout.NORTH);
		panel1.add(panel2, BorderLayout.NORTH);

		panel2 = new JPanel(new BorderLayout());
		panel2.add(argumentsPanel, BorderLayout.NORTH);

		panel1.add(panel2, BorderLayout.CENTER);

		pane.add(panel1);

		createButtonPanel(); // For Back, Apply and Ok

		panel1 = new JPanel(new BorderLayout());
		panel2 = new JPanel(new BorderLayout());

		panel2.add(pane, BorderLayout.NORTH);
		panel1.add(panel2, BorderLayout.NORTH);

		JPanel panel3 = new JPanel(new BorderLayout(5, 5));
		panel3.add(buttonPanel, BorderLayout.SOUTH);

		panel1.add(panel3, BorderLayout.CENTER);

		mainPanel = new TitledPanel(this.title);
		mainPanel.setLayout(new GridLayout(1, 1));
		mainPanel.add(panel1);

		add(mainPanel);
	} // end of Constructor for an expression builder panel

	/** Place panel holding a back, an apply and an ok button in this dialog */
	private void createButtonPanel() {

		// Set up a panel with three buttons Back, Apply and Ok
		JPanel buttonsPanel = new JPanel(new GridLayout(1, 3));

		buttonPanel = new JPanel(new BorderLayout());

		ok = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Ok"));
		ok.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				try {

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
					new GarverenGUIError(e);
					result = null;
				}

				/** An empty expression is accepted as it is */
				if (function.getStringExpression().length() == 0) {
					if (okListener != null) {
						okListener.stateChanged(new ChangeEvent(new Object()));
					}
					return;
				}

				// The OK listener fires only when the result can also be turned back into a
				// string. If that fails, the function's explanation is shown and the listener is
				// not called.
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

				// When the built expression cannot be stringified, a replacement is built from the
				// raw text. The exact-class test treats subclasses of UtilityNode as non-utility.
				if (result == null) {
					result = ExpressionTableModel.createValidExpression(function.getStringExpression(), node.getClass().equals(UtilityNode.class));
					isModal = false;
					isModal = true;
					applyListener
						.stateChanged(new ChangeEvent(new Object()));
				}
				if (result != null && applyListener != null) {
					// Only Apply stores the result back into expression. Later calls to
					// createFunction start from this applied expression.
					expression = result;
					applyListener.stateChanged(new ChangeEvent(new Object()));
				}
			}
		});

		back = new JButton(GarverenGUIConstants.get("EBW_BUTTON_Back"));
		back.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				// The back listener runs first. The expression listener is notified after it, so
				// it sees any state the back handler has changed.
				if (backListener != null) {
					backListener.stateChanged(new ChangeEvent(new Object()));
				}
				notifyExpressionListener();
			}
		});

		buttonsPanel.add(back);
		buttonsPanel.add(apply);
		buttonsPanel.add(ok);

		buttonPanel.add(buttonsPanel, BorderLayout.EAST);

	} // end of createButtonPanel()

	/** Is there any user input based on user actions or user input? */
	public boolean userInput() {
		if (userArguments != null) {
			// Every slot must hold a string before this loop runs. The constructor leaves the
			// slots null, and clearUserInput is what fills them with empty strings.
			for (String s : userArguments) {
				if (s.length() > 0) {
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
		if (userArguments != null) {
			for (int i = 0; i < userArguments.length; i++) {
				userArguments[i] = "";
			}
		}
	}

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
		this.nextMode = nextMode;
	}

	public int getNextMode() {
		return nextMode;
	}

	/**
	 * Insert the syntactically correct representation of this expression into the text field
	 */
	public void setActiveFieldText(Expression expression) {
		if (expression != null) {
			try {
				if (ExpressionTableModel.isValidExpression(expression)) {
					String r = GarverenGUIUtils.convertOctals(expression
						.expressionToString());
					function.getActiveText().setText(r);
				} else {
					function.getActiveText()
						.setText(ExpressionTableModel.extractInvalidExpression(expression, node.getClass().equals(UtilityNode.class)));
				}
			} catch (ExceptionGarveren garveren) {
				// If the expression cannot be converted to a string, the field is cleared rather
				// than left with stale text.
				function.getActiveText().setText("");
			}
		}
		// The panel is revalidated even when expression is null and the text is left as it was.
		function.getFunctionPanel().validate();
	} // setActiveFieldText(

	/**
	 * Insert this text into the text field
	 */
	public void setActiveFieldText(String text) {

		function.getActiveText().setText(text);
		function.getFunctionPanel().validate();
	}

	public void setActiveTextFocus(boolean focused) {

		ParentInserterField text = function.getActiveText();

		if (text != null) {
			text.requestFocus(focused);
		}
	}

	public String getStringExpression(String text) {
		return function.getStringExpression(text);
	}

	public String getStringExpression() {
		return function.getStringExpression();
	}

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
		// This local shadows the field, so a failed build returns null without touching the
		// accepted result.
		Expression result = null;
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

		this.expression = expression;
		FunctionCategory previous = selectionPane
			.getSelectedFunctionCategory();
		/** Reparse and select proper function in the selection list */
		selectionPane.setSelectedFunctionCategory(this.expression);
		/** If the function category is not changed: */
		if (previous.equals(selectionPane.getSelectedFunctionCategory())) {
			selectionPane.setSelectedFunction(this.expression, previous);
		}
		selectionPane.validate();
	}

	/** Create the Panel for selecting a function */
	private void createSelectionPane(int mode) {

		selectionPane = new SelectFunctionPane();
		/** Determine type of expression to present */
		if (mode == -1) {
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

		selectionPane.setMode(mode);

	} // end of createSelectionPane()

	public void createFunction(Function function) {
		argumentsPanel.removeAll();
		Function previousFunction = this.function;
		this.function = function;
		if (specifyArguments == null) {
			specifyArguments = new JPanel(new GridLayout(1, 1));
		} else {
			specifyArguments.removeAll();
		}

		specifyArguments.add(this.function.getFunctionPanel());

		// Only the first call fills the new function from the base expression. Every later call
		// copies the values from the previously shown function instead.
		if (previousFunction != null && !useExpression) {
			this.function.fromFunction(previousFunction);
			if (expression != null && function instanceof NoisyOrFunction) {
				// A noisy-or function that got no values from the previous function falls back to
				// the base expression.
				if (((NoisyOrFunction) function).emptyFields()) {
					this.function.fromExpression(expression);
				}
			}
		} else {
			if (previousFunction != null) {
				if (this.function instanceof NoisyOrFunction) {
					this.function.fromFunction(previousFunction);
				}
			}
			this.function.fromExpression(expression);
		}

		argumentsPanel.add(specifyArguments);
		specifyArguments.setVisible(true);
		specifyArguments.repaint();
		specifyArguments.validate();
		// This is cleared after every call, so any switch to another function carries the user's
		// current input across.
		useExpression = false;

	} // end of createFunction(

	/** Run through and alter the expression model in order to get correct representation */
	private Expression validateExpression(Expression x) {

		Expression result = x;
		if (result != null) {
			try {
				if (ExpressionTableModel.isValidExpression(result)) {
					// This cast assumes that every valid expression is composite. Any exception
					// here, including a failed cast, is only printed, and result keeps whatever
					// value it had at that point.
					CompositeExpression c = (CompositeExpression) result;
					ExpressionList oper = c.getOperands();

					/** Split an or expression with more than two operands into two */
					if (result.getOperator() == 95
						&& oper.size() > 2) {

						/** Create new | expression */
						ExpressionList list1 = new ExpressionList();
						list1.add(oper.get(oper.size() - 1));
						OrExpression oe1 = new OrExpression(list1);

						// The last operand is removed only after it has been copied into list1, so
						// it is not lost.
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
				System.out
					.println("Exception in validateExpression " + e.getMessage());
			}
		}
		return result;
	} // end of validation
}
