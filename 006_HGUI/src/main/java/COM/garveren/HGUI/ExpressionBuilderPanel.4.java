package COM.garveren.HGUI;

import COM.garveren.HAPI.AddExpression;
import COM.garveren.HAPI.DivideExpression;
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
import COM.garveren.HAPI.GreaterThanOrEqualsExpression;
import COM.garveren.HAPI.LessThanOrEqualsExpression;
import COM.garveren.HAPI.MinExpression;
import COM.garveren.HAPI.MultiplyExpression;
import COM.garveren.HAPI.PowerExpression;
import COM.garveren.HAPI.SubtractExpression;
import javax.swing.JPanel;

/**
 * Panel for building expressions from function templates
 * (comparisons, arithmetic operators, power and min) using
 * text fields and selection buttons.
 */
public class ExpressionBuilderPanel extends JPanel {

	/**
	 * Represents the <code>less than or equals</code>
	 * relation between two expressions
	 */
	private class LessEqualFunction extends Function {
		/**
		 * Class constructor
		 */
		public LessEqualFunction() {
			// The comparison functions use termType 1 and listener argument 11, while the
			// arithmetic ones below use 12. The fields are assigned before createFunctionPanel(),
			// and the listeners are attached after it.
			expressionType = 107;
			name = "<=";
			termType = 1;
			createFunctionPanel();
			select1.addActionListener(new Select1Listener(11));
			select2.addActionListener(new Select2Listener(11));
		}
		/**
		 * Returns the description of this expression
		 * 
		 * @return
		 *         the description of this expression
		 */
		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Less_Equals");
		}
		/**
		 * Returns expression that is entered in the text fields.
		 * If the text fields are edited an unparsed expression
		 * is returned, otherwise a parsed expression is returned.
		 * 
		 * @return
		 *         expression as string
		 */
		public String getStringExpression() {
			// While the combined field is enabled, its raw text wins and the argument fields are
			// ignored. Nothing is parsed or checked on this path.
			if (expressionField.isEnabled())
				return expressionField.getText();

			// Otherwise the operator sits between the first two arguments with single spaces: args
			// "A", "B" give "A <= B".
			String[] args = getArguments();
			return args[0] + " " + name + " " + args[1];
		}

		/**
		 * Returns expression that is entered in the text fields.
		 * A parsed expression is returned.
		 * 
		 * @param expressionName
		 *          the name of the boolean expression
		 * @return
		 *        the parsed expression string corresponding to 'expressionName'
		 */
		public String getStringExpression(String expressionName) {
			// Same layout as getStringExpression(), but the arguments come from
			// getArguments(expressionName) and the combined field is never consulted.
			String[] args = getArguments(expressionName);
			return args[0] + " " + name + " " + args[1];
		}

		/**
		 * Returns the expression that is entered by the user
		 * to be used in wizards
		 * 
		 * @return
		 *         the expression that is entered by the user
		 */
		public Expression getExpression() {
			// The catch-all Exception clause below must stay last, because Java rejects a more
			// specific catch placed after it as unreachable. The HAPI exceptions pass only their
			// message to GarverenGUIError; any other exception is passed whole.
			try {
				// Arguments are parsed in order against the model of node's API node. If text1
				// fails, text2 is never parsed and only that first error is reported. The node
				// field must be set before this runs.
				Expression arg1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
				Expression arg2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
				return new LessThanOrEqualsExpression(arg1, arg2);
			}
			catch (ExceptionUsage f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionSyntax f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInvalidExpression f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionInappropriateArguments f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInsufficientStateRange f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionDivisionByZero f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInvalidStateValues f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionComputationFailed f) { new GarverenGUIError(f.getMessage()); }
			catch (Exception f) { new GarverenGUIError(f); }
			// Reached only after one of the catches above, so every failure ends in null. Callers
			// of getExpression() must check for null before using the result.
			return null;
		}

	}

	/**
	 * Represents the <code>greater than or equals</code>
	 * relation between two expressions
	 */
	private class GreaterEqualFunction extends Function {
		/**
		 * Class constructor
		 */
		public GreaterEqualFunction() {
			// Mirrors LessEqualFunction; only expressionType, name, the description key and the
			// HAPI expression class differ.
			expressionType = 108;
			name = ">=";
			termType = 1;
			createFunctionPanel();
			select1.addActionListener(new Select1Listener(11));
			select2.addActionListener(new Select2Listener(11));
		}
		/**
		 * Returns the description of this expression
		 * 
		 * @return
		 *         the description of this expression
		 */
		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Greater_Equals");
		}
		/**
		 * Returns expression that is entered in the text fields.
		 * If the text fields are edited an unparsed expression
		 * is returned, otherwise a parsed expression is returned.
		 * 
		 * @return
		 *         expression as string
		 */
		public String getStringExpression() {
			if (expressionField.isEnabled())
				return expressionField.getText();

			String args[] = getArguments();
			return args[0] + " " + name + " " + args[1];
		}
		/**
		 * Returns expression that is entered in the text fields.
		 * A parsed expression is returned.
		 * 
		 * @param expressionName
		 *          the name of the boolean expression
		 * @return
		 *        the parsed expression string corresponding to 'expressionName'
		 */
		public String getStringExpression(String expressionName) {
			String[] args = getArguments(expressionName);
			return args[0] + " " + name + " " + args[1];
		}
		/**
		 * Returns the expression that is entered by the user
		 * to be used in wizards
		 * 
		 * @return
		 *         the expression that is entered by the user
		 */
		public Expression getExpression() {
			try {
				Expression arg1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
				Expression arg2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
				return new GreaterThanOrEqualsExpression(arg1, arg2);
			}
			catch (ExceptionUsage f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionSyntax f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInvalidExpression f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionInappropriateArguments f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInsufficientStateRange f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionDivisionByZero f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInvalidStateValues f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionComputationFailed f) { new GarverenGUIError(f.getMessage()); }
			catch (Exception f) { new GarverenGUIError(f); }
			// Same null-on-failure rule as in LessEqualFunction; callers must check the result.
			return null;
		}

	}

	/**
	 * Represents the <code>addition</code>
	 * of two expressions
	 *
	 */
	private class AddFunction extends Function {
		/**
		 * Class constructor
		 */
		public AddFunction() {
			// Same layout as the comparisons except for listener argument 12. AddFunction,
			// SubtractFunction, MultiplyFunction and DivideFunction differ only in type, symbol,
			// description key and expression class.
			expressionType = 97;
			name = "+";
			termType = 1;
			createFunctionPanel();
			select1.addActionListener(new Select1Listener(12));
			select2.addActionListener(new Select2Listener(12));
		}
		/**
		 * Returns the description of this expression
		 * 
		 * @return
		 *         the description of this expression
		 */
		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Add");
		}
		/**
		 * Returns expression that is entered in the text fields.
		 * If the text fields are edited an unparsed expression
		 * is returned, otherwise a parsed expression is returned.
		 * 
		 * @return
		 *         expression as string
		 */
		public String getStringExpression() {
			if (expressionField.isEnabled())
				return expressionField.getText();

			String[] args = getArguments();
			// Example: args "a", "b" give "a + b".
			return args[0] + " " + name + " " + args[1];
		}
		/**
		 * Returns expression that is entered in the text fields.
		 * A parsed expression is returned.
		 * 
		 * @param expressionName
		 *          the name of the boolean expression
		 * @return
		 *        the parsed expression string corresponding to 'expressionName'
		 */
		public String getStringExpression(String expressionName) {
			String[] args = getArguments(expressionName);
			return args[0] + " " + name + " " + args[1];
		}
		/**
		 * Returns the expression that is entered by the user
		 * to be used in wizards
		 * 
		 * @return
		 *         the expression that is entered by the user
		 */
		public Expression getExpression() {
			try {
				Expression arg1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
				Expression arg2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
				return new AddExpression(arg1, arg2);
			}
			catch (ExceptionUsage f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionSyntax f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInvalidExpression f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionInappropriateArguments f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInsufficientStateRange f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionDivisionByZero f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInvalidStateValues f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionComputationFailed f) { new GarverenGUIError(f.getMessage()); }
			catch (Exception f) { new GarverenGUIError(f); }
			// Same null-on-failure rule as in the comparison functions.
			return null;
		}

	}

	/**
	 * Represents the <code>subtraction</code>
	 * of two expressions
	 *
	 */
	private class SubtractFunction extends Function {
		/**
		 * Class constructor
		 */
		public SubtractFunction() {
			expressionType = 98;
			name = "-";
			termType = 1;
			createFunctionPanel();
			select1.addActionListener(new Select1Listener(12));
			select2.addActionListener(new Select2Listener(12));
		}
		/**
		 * Returns the description of this expression
		 * 
		 * @return
		 *         the description of this expression
		 */
		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Subtraction");
		}
		/**
		 * Returns expression that is entered in the text fields.
		 * If the text fields are edited an unparsed expression
		 * is returned, otherwise a parsed expression is returned.
		 * 
		 * @return
		 *         expression as string
		 */
		public String getStringExpression() {
			if (expressionField.isEnabled())
				return expressionField.getText();

			String[] args = getArguments();
			// Example: args "a", "b" give "a - b".
			return args[0] + " " +  name + " " + args[1];
		}
		/**
		 * Returns expression that is entered in the text fields.
		 * A parsed expression is returned.
		 * 
		 * @param expressionName
		 *          the name of the boolean expression
		 * @return
		 *        the parsed expression string corresponding to 'expressionName'
		 */
		public String getStringExpression(String expressionName) {
			String[] args = getArguments(expressionName);
			return args[0] + " " +  name + " " + args[1];
		}
		/**
		 * Returns the expression that is entered by the user
		 * to be used in wizards
		 * 
		 * @return
		 *         the expression that is entered by the user
		 */
		public Expression getExpression() {
			try {
				Expression arg1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
				Expression arg2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
				return new SubtractExpression(arg1, arg2);
			}
			catch (ExceptionUsage f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionSyntax f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInvalidExpression f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionInappropriateArguments f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInsufficientStateRange f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionDivisionByZero f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInvalidStateValues f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionComputationFailed f) { new GarverenGUIError(f.getMessage()); }
			catch (Exception f) { new GarverenGUIError(f); }
			// Same null-on-failure rule as in the comparison functions.
			return null;
		}

	}

	/**
	 * Represents the <code>multiplication</code>
	 * of two expressions
	 *
	 */
	private class MultiplyFunction extends Function {
		/**
		 * Class constructor
		 */
		public MultiplyFunction() {
			expressionType = 99;
			name = "*";
			termType = 1;
			createFunctionPanel();
			select1.addActionListener(new Select1Listener(12));
			select2.addActionListener(new Select2Listener(12));
		}
		/**
		 * Returns the description of this expression
		 * 
		 * @return
		 *         the description of this expression
		 */
		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Multiplication");
		}
		/**
		 * Returns expression that is entered in the text fields.
		 * If the text fields are edited an unparsed expression
		 * is returned, otherwise a parsed expression is returned.
		 * 
		 * @return
		 *         expression as string
		 */
		public String getStringExpression() {
			if (expressionField.isEnabled())
				return expressionField.getText();

			String[] args = getArguments();
			return args[0] + " " + name + " " + args[1];
		}
		/**
		 * Returns expression that is entered in the text fields.
		 * A parsed expression is returned.
		 * 
		 * @param expressionName
		 *          the name of the boolean expression
		 * @return
		 *        the parsed expression string corresponding to 'expressionName'
		 */
		public String getStringExpression(String expressionName) {
			String[] args = getArguments(expressionName);
			return args[0] + " " + name + " " + args[1];
		}
		/**
		 * Returns the expression that is entered by the user
		 * to be used in wizards
		 * 
		 * @return
		 *         the expression that is entered by the user
		 */
		public Expression getExpression() {
			try {
				Expression arg1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
				Expression arg2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
				return new MultiplyExpression(arg1, arg2);
			}
			catch (ExceptionUsage f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionSyntax f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInvalidExpression f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionInappropriateArguments f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInsufficientStateRange f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionDivisionByZero f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInvalidStateValues f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionComputationFailed f) { new GarverenGUIError(f.getMessage()); }
			catch (Exception f) { new GarverenGUIError(f); }
			// Same null-on-failure rule as in the comparison functions.
			return null;
		}

	}

	/**
	 * Represents the <code>division</code>
	 * of two expressions
	 *
	 */
	private class DivideFunction extends Function {
		/**
		 * Class constructor
		 */
		public DivideFunction() {
			expressionType = 100;
			name = "/";
			termType = 1;
			createFunctionPanel();
			select1.addActionListener(new Select1Listener(12));
			select2.addActionListener(new Select2Listener(12));
		}
		/**
		 * Returns the description of this expression
		 * 
		 * @return
		 *         the description of this expression
		 */
		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Division");
		}
		/**
		 * Returns expression that is entered in the text fields.
		 * If the text fields are edited an unparsed expression
		 * is returned, otherwise a parsed expression is returned.
		 * 
		 * @return
		 *         expression as string
		 */
		public String getStringExpression() {
			if (expressionField.isEnabled())
				return expressionField.getText();

			String[] args = getArguments();
			return args[0] + " " + name + " " + args[1];
		}
		/**
		 * Returns expression that is entered in the text fields.
		 * A parsed expression is returned.
		 * 
		 * @param expressionName
		 *          the name of the boolean expression
		 * @return
		 *        the parsed expression string corresponding to 'expressionName'
		 */
		public String getStringExpression(String expressionName) {
			String[] args = getArguments(expressionName);
			return args[0] + " " + name + " " + args[1];
		}
		/**
		 * Returns the expression that is entered by the user
		 * to be used in wizards
		 * 
		 * @return
		 *         the expression that is entered by the user
		 */
		public Expression getExpression() {
			try {
				Expression arg1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
				Expression arg2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
				// Division by zero is not tested in this method. An ExceptionDivisionByZero raised
				// by the HAPI calls is reported through GarverenGUIError, and null is returned.
				return new DivideExpression(arg1, arg2);
			}
			catch (ExceptionUsage f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionSyntax f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInvalidExpression f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionInappropriateArguments f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInsufficientStateRange f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionDivisionByZero f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInvalidStateValues f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionComputationFailed f) { new GarverenGUIError(f.getMessage()); }
			catch (Exception f) { new GarverenGUIError(f); }
			// Same null-on-failure rule; a zero divisor reported by the HAPI also ends here.
			return null;
		}

	}

	/**
	 * Represents one expression raised to the power of another.
	 */
	private class PowerFunction extends Function {

		/**
		 * The string form uses this infix symbol, while name stays "power": args "x", "2" give "x
		 * ^ 2".
		 */
		final String power = "^";
		/**
		 * Class constructor
		 */
		public PowerFunction() {
			// Power is wired like the arithmetic operators, with listener argument 12, but uses
			// termType 5 instead of 1.
			expressionType = 101;
			name = "power";
			termType = 5;
			createFunctionPanel();
			select1.addActionListener(new Select1Listener(12));
			select2.addActionListener(new Select2Listener(12));
		}
		/**
		 * Returns the description of this expression
		 * 
		 * @return
		 *         the description of this expression
		 */
		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Power");
		}
		/**
		 * Returns expression that is entered in the text fields.
		 * If the text fields are edited an unparsed expression
		 * is returned, otherwise a parsed expression is returned.
		 * 
		 * @return
		 *         expression as string
		 */
		public String getStringExpression() {
			if (expressionField.isEnabled())
				return expressionField.getText();

			String[] args = getArguments();
			return args[0] + " " + power + " " + args[1];
		}
		/**
		 * Returns expression that is entered in the text fields.
		 * A parsed expression is returned.
		 * 
		 * @param expressionName
		 *          the name of the boolean expression
		 * @return
		 *        the parsed expression string corresponding to 'expressionName'
		 */
		public String getStringExpression(String expressionName) {
			String[] args = getArguments(expressionName);
			return args[0] + " " + power + " " + args[1];
		}
		/**
		 * Returns the expression that is entered by the user
		 * to be used in wizards
		 * 
		 * @return
		 *         the expression that is entered by the user
		 */
		public Expression getExpression() {
			try {
				Expression arg1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
				Expression arg2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
				return new PowerExpression(arg1, arg2);
			}
			catch (ExceptionUsage f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionSyntax f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInvalidExpression f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionInappropriateArguments f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInsufficientStateRange f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionDivisionByZero f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInvalidStateValues f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionComputationFailed f) { new GarverenGUIError(f.getMessage()); }
			catch (Exception f) { new GarverenGUIError(f); }
			// Same null-on-failure rule as in the other binary functions.
			return null;
		}

	}

	/**
	 * Represents the <code>minimum</code>
	 * of a set of arithmetic expressions
	 *
	 */
	private class MinFunction extends Function {
		/**
		 * Class constructor
		 */
		public MinFunction() {
			expressionType = 76;
			name = "min";
			termType = 6;
			// Only MinFunction sets optionalExists, and it does so with the other fields before
			// createFunctionPanel(). It also wires select3 and select4, which the two-argument
			// functions never touch.
			optionalExists = true;
			createFunctionPanel();
			select1.addActionListener(new Select1Listener(12));
			select2.addActionListener(new Select2Listener(12));
			select3.addActionListener(new Select3Listener(12));
			select4.addActionListener(new Select4Listener(12));
		}
		/**
		 * Returns the description of this expression
		 * 
		 * @return
		 *         the description of this expression
		 */
		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Min");
		}
		/**
		 * Returns expression that is entered in the text fields.
		 * If the text fields are edited an unparsed expression
		 * is returned, otherwise a parsed expression is returned.
		 * 
		 * @return
		 *         expression as string
		 */
		public String getStringExpression() {
			if (expressionField.isEnabled())
				return expressionField.getText();

			// Four argument slots are read, even though text3 and text4 may be blank.
			String[] args = getArguments();
			if (args[3] != "?")
				return name + " (" + args[0] + ", " + args[1] + ", " + args[2] +
				", "+ args[3] + ")";
			// Three-argument form: {"a","b","c"} gives "min (a, b, c)".
			return name + " (" + args[0] + ", " + args[1] + ", " + args[2] + ")";
		}
		/**
		 * Returns expression that is entered in the text fields.
		 * A parsed expression is returned.
		 * 
		 * @param expressionName
		 *          the name of the boolean expression
		 * @return
		 *        the parsed expression string corresponding to 'expressionName'
		 */
		public String getStringExpression(String expressionName) {
			String[] args = getArguments(expressionName);
			// Here only the fourth argument is optional, and the third is always written even if
			// empty. {"a","b","c",""} gives "min (a, b, c)", and {"a","b","c","d"} gives "min (a,
			// b, c, d)".
			if (args[3].length() > 0)
				return name + " (" + args[0] + ", " + args[1] + ", " + args[2] +
				", "+ args[3] + ")";
			return name + " (" + args[0] + ", " + args[1] + ", " + args[2] + ")";
		}
		/**
		 * Returns the expression that is entered by the user
		 * to be used in wizards
		 * 
		 * @return
		 *         the expression that is entered by the user
		 */
		public Expression getExpression() {
			try {
				ExpressionList list = new ExpressionList();
				list.add(Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser));
				list.add(Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser));
				// The first two fields are always passed to the parser, even when empty. The third
				// and fourth are added only when non-empty, so the list holds two to four entries.
				// A blank text3 does not stop text4: "a", "b", "", "c" yields three entries.
				if (text3.getText().length() > 0) {
					list.add(Expression.stringToExpression(text3.getText(), node.getAPINode().getModel(), expressionParser));
				}
				if (text4.getText().length() > 0) {
					list.add(Expression.stringToExpression(text4.getText(), node.getAPINode().getModel(), expressionParser));
				}
				// MinExpression receives the arguments in text-field order.
				return new MinExpression(list);
			}
			catch (ExceptionUsage f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionSyntax f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInvalidExpression f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionInappropriateArguments f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInsufficientStateRange f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionDivisionByZero f) { new GarverenGUIError(f.getMessage());	}
			catch (ExceptionInvalidStateValues f) { new GarverenGUIError(f.getMessage()); }
			catch (ExceptionComputationFailed f) { new GarverenGUIError(f.getMessage()); }
			catch (Exception f) { new GarverenGUIError(f); }
			// Any caught failure while building the list leaves a partly filled list behind and
			// returns null.
			return null;
		}

	}

	/**
	 * Must be set before any getExpression() call, since each one reads the model through
	 * node.getAPINode().
	 */
	private Node node;
	private Expression expression;

	/**
	 * Package-private; this one parser is passed to every Expression.stringToExpression call in
	 * the function classes.
	 */
	ExpressionParser expressionParser;
}
