/*
 * Lets a user build logical and comparison expressions from text fields, one small panel per
 * function. Each Function subclass sets its name and type values, calls createFunctionPanel, then
 * attaches select listeners that pass a mode to setNextMode. When a select control fires, its
 * listener parses the field text against the node's model with the shared expressionParser,
 * records the active field and notifies functionListener. getStringExpression renders the function
 * as text, and getExpression parses the argument fields into an HAPI expression object, returning
 * null after reporting any failure through GarverenGUIError.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.AndExpression;
import COM.garveren.HAPI.EqualsExpression;
import COM.garveren.HAPI.ExceptionComputationFailed;
import COM.garveren.HAPI.ExceptionDivisionByZero;
import COM.garveren.HAPI.ExceptionInappropriateArguments;
import COM.garveren.HAPI.ExceptionInsufficientStateRange;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidStateValues;
import COM.garveren.HAPI.ExceptionSyntax;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.ExpressionList;
import COM.garveren.HAPI.GreaterThanExpression;
import COM.garveren.HAPI.LessThanExpression;
import COM.garveren.HAPI.NotEqualsExpression;
import COM.garveren.HAPI.NotExpression;
import COM.garveren.HAPI.OrExpression;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel for building expressions from a set of functions.
 */

public class ExpressionBuilderPanel extends JPanel {
	/**
	 * Every parse in the file goes through node.getAPINode().getModel(), so this must be set
	 * before any select listener fires or any getExpression call is made.
	 */
	private Node node;
	private Expression expression;
	/**
	 * Package-private and shared by every function, so all argument fields are parsed with the
	 * same parser instance.
	 */
	ExpressionParser expressionParser;
	/**
	 * Optional receiver of select events; when null, listeners still call setNextMode but send no
	 * event and leave activeTextField unchanged.
	 */
	private ChangeListener functionListener;

	/**
	 * Base for the function panels. It holds up to four argument fields, and one inner listener
	 * class per field, each with the same parse-then-notify flow.
	 */
	private class Function {
		ParentInserterField text1;
		ParentInserterField text2;
		ParentInserterField text3;
		ParentInserterField text4;
		/**
		 * Updated only while a listener is notifying, just before stateChanged is called, so the
		 * receiver can tell which argument field triggered the event.
		 */
		ParentInserterField activeTextField;
        Expression expression;

		/**
		 * Reacts to the first argument's select control; the mode it carries is fixed when the
		 * subclass constructor attaches it.
		 */
		class Select1Listener implements ActionListener {

			int mode;
			public Select1Listener(int mode) {
				super();
				this.mode = mode;
			}
			public void actionPerformed(ActionEvent e) {
				Expression e1 = null;
				String text = text1.getText();
				// An empty field skips parsing entirely, so e1 stays null and the event falls back
				// to a plain Object source.
				if (text.length() > 0) {
					try {
						// Any exception from parsing is swallowed here, leaving e1 null; a
						// malformed entry therefore produces the same event as an empty one.
						e1 = Expression.stringToExpression(text, node.getAPINode().getModel(), expressionParser);
					} catch (Exception e2) {
					}
				}
				// Runs whether or not parsing succeeded and whether or not a listener is
				// registered.
				setNextMode(mode);
				if (functionListener != null) {
					// Set before the event is built so a stateChanged handler reading
					// activeTextField sees text1.
					activeTextField = text1;
					// a plain object is sent when the text does not parse
					Object source = e1;
					if (e1 == null)
						source = new Object();
					// ChangeEvent rejects a null source, which is why the null case was replaced
					// with an Object above.
					ChangeEvent event = new ChangeEvent(source);
					functionListener.stateChanged(event);
				}

			}

		}
		/**
		 * Same flow as the text1 listener but reads text2 and marks text2 as active.
		 */
		class Select2Listener implements ActionListener {

			int mode;

			public Select2Listener(int mode) {
				super();
				this.mode = mode;
			}

			public void actionPerformed(ActionEvent e) {
				Expression e2 = null;
				String text = text2.getText();
				// Empty text2 means no parse attempt and an Object source.
				if (text.length() > 0) {
					try {
						e2 = Expression.stringToExpression(text, node.getAPINode().getModel(), expressionParser);
					} catch (Exception e1) {
					}
				}
				setNextMode(mode);
				if (functionListener != null) {
					activeTextField = text2;
					Object source = e2;
					if (e2 == null)
						source = new Object();
					ChangeEvent event = new ChangeEvent(source);
					functionListener.stateChanged(event);
				}
			}

		}
		/**
		 * Mirrors the other select listeners for the third argument field.
		 */
		class Select3Listener implements ActionListener {

			int mode;

			public Select3Listener(int mode) {
				super();
				this.mode = mode;
			}

			public void actionPerformed(ActionEvent e) {
				Expression e3 = null;
				String text = text3.getText();
				if (text.length() > 0) {
					try {
						e3 = Expression.stringToExpression(text, node.getAPINode().getModel(), expressionParser);
					} catch (Exception e1) {
					}
				}
				// The mode is applied before notification, matching the order used for the other
				// fields.
				setNextMode(mode);
				if (functionListener != null) {
					activeTextField = text3;
					Object source = e3;
					if (e3 == null)
						source = new Object();
					ChangeEvent event = new ChangeEvent(source);
					functionListener.stateChanged(event);
				}
			}

		}
		/**
		 * Mirrors the other select listeners for the fourth argument field.
		 */
		class Select4Listener implements ActionListener {

			int mode;

			public Select4Listener(int mode) {
				super();
				this.mode = mode;
			}

			public void actionPerformed(ActionEvent e) {
				Expression e4 = null;
				String text = text4.getText();
				if (text.length() > 0) {
					try {
						e4 = Expression.stringToExpression(text, node.getAPINode().getModel(), expressionParser);
					} catch (Exception e3) {
					}
				}
				// As in the other listeners, the mode changes even when the text did not parse.
				setNextMode(mode);
				if (functionListener != null) {
					activeTextField = text4;
					Object source = e4;
					if (e4 == null)
						source = new Object();
					ChangeEvent event = new ChangeEvent(source);
					functionListener.stateChanged(event);
				}
			}

		}

	}

	/**
	 * Prefix-form "or" of two arguments; both select controls use mode 10, like the other logical
	 * functions.
	 */
	private class OrFunction extends Function {
		public OrFunction() {
			super();
			// The name and type fields are assigned before createFunctionPanel is called, and
			// select1 and select2 are referenced only after it returns.
			expressionType = 95;
			name = "or";
			termType = 1;
			createFunctionPanel();
			select1.addActionListener(new Select1Listener(10));
			select2.addActionListener(new Select2Listener(10));
		}

		/**
		 * Computes where each argument begins in the prefix text. With name "or", the first start
		 * is 2 + 2 = 4, just past "or (". If the first argument is "a", the second start is 4 + 1
		 * + 2 = 7, which is the index of "b" in "or (a, b)".
		 */
		@Override
		public int[] getArgumentPositions() {
			String[] arguments = getArguments();
			int[] positions = new int[2];
			positions[0] = name.length() + 2;
			positions[1] = positions[0] + arguments[0].length() + 2;
			return positions;
		}

		/**
		 * Returns the prefix text before the first argument, e.g. "or (".
		 */
		public String getStart() {
			return name + " (";
		}

		@Override
		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Or");
		}

		/**
		 * When expressionField is enabled its text is returned verbatim and the argument values
		 * are ignored; otherwise the result is built from getArguments as "or (a, b)".
		 */
		@Override
		public String getStringExpression() {
			if (expressionField.isEnabled()) {
				return expressionField.getText();
			} else {
				String[] arguments = getArguments();
				return name + " (" + arguments[0] + ", " + arguments[1] + ")";
			}
		}

		/**
		 * Unlike the no-argument form, this overload never consults expressionField and always
		 * builds the prefix text from the arguments extracted from the template.
		 */
		@Override
		public String getStringExpression(String expressionTemplate) {
			String[] arguments = getArguments(expressionTemplate);
			return name + " (" + arguments[0] + ", " + arguments[1] + ")";
		}

		/**
		 * Parses text1 then text2 into a two-element list. A failure in the first parse skips the
		 * second. Neither field is checked for emptiness here, so empty text goes straight to the
		 * parser.
		 */
		@Override
		public Expression getExpression() {
			try {
				ExpressionList list = new ExpressionList();
				list.add(Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser));
				list.add(Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser));
				return new OrExpression(list);
			} catch (ExceptionUsage e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionSyntax e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInvalidExpression e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInappropriateArguments e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInsufficientStateRange e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionDivisionByZero e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInvalidStateValues e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionComputationFailed e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
			return null;
		}
	}

	/**
	 * Prefix-form "and" of two arguments, built the same way as the "or" function but producing an
	 * AndExpression.
	 */
	private class AndFunction extends Function {
		public AndFunction() {
			super();
			expressionType = 94;
			name = "and";
			termType = 1;
			createFunctionPanel();
			select1.addActionListener(new Select1Listener(10));
			select2.addActionListener(new Select2Listener(10));
		}

		@Override
		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_And");
		}

		/**
		 * Enabled expressionField text wins; otherwise the result is e.g. "and (x, y)".
		 */
		@Override
		public String getStringExpression() {
			if (expressionField.isEnabled()) {
				return expressionField.getText();
			} else {
				String[] arguments = getArguments();
				return name + " (" + arguments[0] + ", " + arguments[1] + ")";
			}
		}

		@Override
		public String getStringExpression(String expressionTemplate) {
			String[] arguments = getArguments(expressionTemplate);
			return name + " (" + arguments[0] + ", " + arguments[1] + ")";
		}

		/**
		 * Parses both fields in order into a list for AndExpression; the same failure handling as
		 * the other functions leads to a null result.
		 */
		@Override
		public Expression getExpression() {
			try {
				ExpressionList list = new ExpressionList();
				list.add(Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser));
				list.add(Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser));
				return new AndExpression(list);
			} catch (ExceptionUsage e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionSyntax e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInvalidExpression e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInappropriateArguments e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInsufficientStateRange e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionDivisionByZero e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInvalidStateValues e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionComputationFailed e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
			return null;
		}
	}

	/**
	 * Single-argument negation. termType is 0 here, and only select1 gets a listener, since text1
	 * is the only field this function reads.
	 */
	private class NotFunction extends Function {
		public NotFunction() {
			super();
			expressionType = 96;
			name = "not";
			termType = 0;
			createFunctionPanel();
			select1.addActionListener(new Select1Listener(10));
		}

		@Override
		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Not");
		}

		/**
		 * Renders as "not (a)" unless expressionField is enabled, in which case its text is used
		 * instead.
		 */
		@Override
		public String getStringExpression() {
			if (expressionField.isEnabled()) {
				return expressionField.getText();
			} else {
				String[] arguments = getArguments();
				return name + " (" + arguments[0] + ")";
			}
		}

		@Override
		public String getStringExpression(String expressionTemplate) {
			String[] arguments = getArguments(expressionTemplate);
			return name + " (" + arguments[0] + ")";
		}

		/**
		 * Only text1 is parsed; a parse failure reports the error and returns null instead of
		 * building a NotExpression.
		 */
		@Override
		public Expression getExpression() {
			try {
				Expression e = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
				return new NotExpression(e);
			} catch (ExceptionUsage e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionSyntax e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInvalidExpression e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInappropriateArguments e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInsufficientStateRange e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionDivisionByZero e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInvalidStateValues e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionComputationFailed e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
			return null;
		}
	}

	/**
	 * Infix equality comparison. Both select controls use mode 11, as every comparison function
	 * here does.
	 */
	private class EqualFunction extends Function {
		public EqualFunction() {
			super();
			expressionType = 103;
			name = "==";
			termType = 1;
			createFunctionPanel();
			select1.addActionListener(new Select1Listener(11));
			select2.addActionListener(new Select2Listener(11));
		}

		@Override
		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Equals");
		}

		/**
		 * Infix rendering: arguments "x" and "3" give "x == 3". The enabled expressionField still
		 * overrides this.
		 */
		@Override
		public String getStringExpression() {
			if (expressionField.isEnabled()) {
				return expressionField.getText();
			} else {
				String[] arguments = getArguments();
				return arguments[0] + " " + name + " " + arguments[1];
			}
		}

		@Override
		public String getStringExpression(String expressionTemplate) {
			String[] arguments = getArguments(expressionTemplate);
			return arguments[0] + " " + name + " " + arguments[1];
		}

		/**
		 * Parses left then right operand; if the left fails, the right is never parsed and null is
		 * returned after the error is reported.
		 */
		@Override
		public Expression getExpression() {
			try {
				Expression e1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
				Expression e2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
				return new EqualsExpression(e1, e2);
			} catch (ExceptionUsage e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionSyntax e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInvalidExpression e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInappropriateArguments e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInsufficientStateRange e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionDivisionByZero e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInvalidStateValues e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionComputationFailed e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
			return null;
		}
	}

	/**
	 * Infix less-than comparison of two parsed operands.
	 */
	private class LessFunction extends Function {
		public LessFunction() {
			super();
			expressionType = 104;
			name = "<";
			termType = 1;
			createFunctionPanel();
			select1.addActionListener(new Select1Listener(11));
			select2.addActionListener(new Select2Listener(11));
		}

		@Override
		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Less_Than");
		}

		/**
		 * Arguments "a" and "b" yield "a < b"; the operands keep their order, so swapping fields
		 * reverses the comparison.
		 */
		@Override
		public String getStringExpression() {
			if (expressionField.isEnabled()) {
				return expressionField.getText();
			} else {
				String[] arguments = getArguments();
				return arguments[0] + " " + name + " " + arguments[1];
			}
		}

		@Override
		public String getStringExpression(String expressionTemplate) {
			String[] arguments = getArguments(expressionTemplate);
			return arguments[0] + " " + name + " " + arguments[1];
		}

		/**
		 * text1 becomes the left operand and text2 the right operand of LessThanExpression.
		 */
		@Override
		public Expression getExpression() {
			try {
				Expression e1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
				Expression e2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
				return new LessThanExpression(e1, e2);
			} catch (ExceptionUsage e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionSyntax e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInvalidExpression e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInappropriateArguments e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInsufficientStateRange e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionDivisionByZero e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInvalidStateValues e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionComputationFailed e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
			return null;
		}
	}

	/**
	 * Infix greater-than comparison, configured like the other comparisons apart from its name and
	 * type value.
	 */
	private class GreaterFunction extends Function {
		public GreaterFunction() {
			super();
			expressionType = 105;
			name = ">";
			termType = 1;
			createFunctionPanel();
			select1.addActionListener(new Select1Listener(11));
			select2.addActionListener(new Select2Listener(11));
		}

		@Override
		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Greater_Than");
		}

		/**
		 * Arguments "n" and "0" yield "n > 0" unless the enabled expressionField supplies the
		 * text.
		 */
		@Override
		public String getStringExpression() {
			if (expressionField.isEnabled()) {
				return expressionField.getText();
			} else {
				String[] arguments = getArguments();
				return arguments[0] + " " + name + " " + arguments[1];
			}
		}

		@Override
		public String getStringExpression(String expressionTemplate) {
			String[] arguments = getArguments(expressionTemplate);
			return arguments[0] + " " + name + " " + arguments[1];
		}

		/**
		 * Operand order follows the fields: text1 is left, text2 is right. Any failure ends in
		 * null after reporting.
		 */
		@Override
		public Expression getExpression() {
			try {
				Expression e1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
				Expression e2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
				return new GreaterThanExpression(e1, e2);
			} catch (ExceptionUsage e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionSyntax e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInvalidExpression e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInappropriateArguments e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInsufficientStateRange e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionDivisionByZero e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInvalidStateValues e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionComputationFailed e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
			return null;
		}
	}

	/**
	 * Infix inequality comparison using the name "!=".
	 */
	private class NotEqualFunction extends Function {
		public NotEqualFunction() {
			super();
			expressionType = 106;
			name = "!=";
			termType = 1;
			createFunctionPanel();
			select1.addActionListener(new Select1Listener(11));
			select2.addActionListener(new Select2Listener(11));
		}

		@Override
		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Not_Equals");
		}

		/**
		 * Arguments "p" and "q" yield "p != q"; spaces are always placed around the operator.
		 */
		@Override
		public String getStringExpression() {
			if (expressionField.isEnabled()) {
				return expressionField.getText();
			} else {
				String[] arguments = getArguments();
				return arguments[0] + " " + name + " " + arguments[1];
			}
		}

		@Override
		public String getStringExpression(String expressionTemplate) {
			String[] arguments = getArguments(expressionTemplate);
			return arguments[0] + " " + name + " " + arguments[1];
		}

		/**
		 * Same two-operand parse and failure handling as the other comparisons, producing a
		 * NotEqualsExpression.
		 */
		@Override
		public Expression getExpression() {
			try {
				Expression e1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
				Expression e2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
				return new NotEqualsExpression(e1, e2);
			} catch (ExceptionUsage e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionSyntax e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInvalidExpression e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInappropriateArguments e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInsufficientStateRange e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionDivisionByZero e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionInvalidStateValues e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (ExceptionComputationFailed e) {
				new GarverenGUIError(e.getMessage());
				return null;
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
			return null;
		}
	}

}
