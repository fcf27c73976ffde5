/*
 * Seven private inner classes of the panel each plug one probability distribution into the shared
 * Function base: Beta, Poisson, NegativeBinomial, Geometric, Normal, LogNormal and Binomial. Each
 * constructor sets its identifying fields, calls createFunctionPanel() and then hooks listeners
 * onto its select controls. getStringExpression produces display text, either the free-typed
 * expressionField or "name (a, b, ...)" built from getArguments. getExpression parses the text
 * fields against the model of the outer panel's node, using the shared expressionParser, and wraps
 * the results in the matching HAPI distribution. On any failure it reports through
 * GarverenGUIError and returns null.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.BetaDistribution;
import COM.garveren.HAPI.BinomialDistribution;
import COM.garveren.HAPI.ExceptionComputationFailed;
import COM.garveren.HAPI.ExceptionDivisionByZero;
import COM.garveren.HAPI.ExceptionInappropriateArguments;
import COM.garveren.HAPI.ExceptionInsufficientStateRange;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidStateValues;
import COM.garveren.HAPI.ExceptionSyntax;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.GeometricDistribution;
import COM.garveren.HAPI.LogNormalDistribution;
import COM.garveren.HAPI.NegativeBinomialDistribution;
import COM.garveren.HAPI.NormalDistribution;
import COM.garveren.HAPI.PoissonDistribution;
import javax.swing.JPanel;

/**
 * Holds node and expressionParser, which every inner Function reads when it turns its text fields
 * into Expression objects.
 */
public class ExpressionBuilderPanel extends JPanel {

	/**
	 * Beta takes two required arguments and two optional ones, which is why it sets optionalExists
	 * and wires four select listeners.
	 */
	private class BetaFunction extends Function {
		/**
		 * expressionType, name, termType and optionalExists are all assigned before
		 * createFunctionPanel() runs, so whatever that call reads of them is already set.
		 */
		public BetaFunction() {
			super();
			expressionType = 62;
			name = "Beta";
			termType = 12;
			optionalExists = true;
			createFunctionPanel();
			// Beta, Normal and LogNormal pass 15 to their listeners, while Poisson,
			// NegativeBinomial, Geometric and Binomial pass 14.
			select1.addActionListener(new Select1Listener(15));
			select2.addActionListener(new Select2Listener(15));
			select3.addActionListener(new Select3Listener(15));
			select4.addActionListener(new Select4Listener(15));
		}

		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Beta");
		}

		/**
		 * When expressionField is enabled, its raw text wins and the per-argument fields are
		 * ignored, so a hand-typed expression is returned unchanged.
		 */
		public String getStringExpression() {
			if (expressionField.isEnabled())
				return expressionField.getText();
			else {
				String[] arguments = getArguments();
				// The fourth entry is checked only when the third is not "?", so the output has
				// two, three or four arguments, never a fourth without a third.
				if (arguments[2] != "?") {
					if (arguments[3] != "?")
						return name + " (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ", " + arguments[3] + ")";
					else
						return name + " (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ")";
				} else
					return name + " (" + arguments[0] + ", " + arguments[1] + ")";
			}
		}

		/**
		 * Builds the same text as the no-argument form, but from getArguments(s) rather than the
		 * panel, and it never looks at expressionField.
		 */
		public String getStringExpression(String s) {
			String[] arguments = getArguments(s);
			if (arguments[2] != "?") {
				if (arguments[3] != "?")
					return name + " (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ", " + arguments[3] + ")";
				else
					return name + " (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ")";
			} else
				return name + " (" + arguments[0] + ", " + arguments[1] + ")";
		}

		/**
		 * Arguments are parsed in order, one to four, and the first one that throws aborts the
		 * build, so no half-built distribution is returned.
		 */
		public Expression getExpression() {
			try {
				// Each argument is parsed against the model reached through the outer node, so
				// node must be set before this runs.
				Expression argument1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
				Expression argument2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
				Expression argument3, argument4;
				// An empty optional field becomes null rather than being parsed, so a blank box
				// never reaches stringToExpression.
				if (text3.getText().length() > 0) {
					argument3 = Expression.stringToExpression(text3.getText(), node.getAPINode().getModel(), expressionParser);
				} else
					argument3 = null;
				if (text4.getText().length() > 0) {
					argument4 = Expression.stringToExpression(text4.getText(), node.getAPINode().getModel(), expressionParser);
				} else
					argument4 = null;
				// The four-argument form is used only when both optional fields are filled. For
				// example, text3 = "0" with text4 empty gives argument4 = null, so
				// BetaDistribution(argument1, argument2) is built and the third value is dropped.
				if ((argument3 != null) && (argument4 != null))
					return new BetaDistribution(argument1, argument2, argument3, argument4);
				else
					return new BetaDistribution(argument1, argument2);
			} catch (ExceptionUsage err1) {
				// The known HAPI exceptions are reported by their message alone, which keeps the
				// dialog text short.
				new GarverenGUIError(err1.getMessage());
			} catch (ExceptionSyntax err2) {
				new GarverenGUIError(err2.getMessage());
			} catch (ExceptionInvalidExpression err3) {
				new GarverenGUIError(err3.getMessage());
			} catch (ExceptionInappropriateArguments err4) {
				new GarverenGUIError(err4.getMessage());
			} catch (ExceptionInsufficientStateRange err5) {
				new GarverenGUIError(err5.getMessage());
			} catch (ExceptionDivisionByZero err6) {
				new GarverenGUIError(err6.getMessage());
			} catch (ExceptionInvalidStateValues err7) {
				new GarverenGUIError(err7.getMessage());
			} catch (ExceptionComputationFailed err8) {
				new GarverenGUIError(err8.getMessage());
			} catch (Exception err9) {
				new GarverenGUIError(err9);
			}
			// Null means the build failed and the error has already gone to GarverenGUIError, so
			// callers must check for it.
			return null;
		}
	}

	/**
	 * Poisson has a single required argument, so only select1 gets a listener and the output is
	 * always "Poisson (x)".
	 */
	private class PoissonFunction extends Function {
		public PoissonFunction() {
			super();
			expressionType = 70;
			name = "Poisson";
			termType = 10;
			createFunctionPanel();
			select1.addActionListener(new Select1Listener(14));
		}

		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Poisson");
		}

		/**
		 * The same rule applies as in Beta: enabled free text overrides the formatted "name (arg)"
		 * form.
		 */
		public String getStringExpression() {
			if (expressionField.isEnabled())
				return expressionField.getText();
			else {
				String[] arguments = getArguments();
				return name + " (" + arguments[0] + ")";
			}
		}

		public String getStringExpression(String s) {
			String[] arguments = getArguments(s);
			return name + " (" + arguments[0] + ")";
		}

		/**
		 * Only text1 is parsed, so any other text field on this panel has no effect on the result.
		 */
		public Expression getExpression() {
			try {
				Expression argument1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
				return new PoissonDistribution(argument1);
			} catch (ExceptionUsage err1) {
				// The catch chain matches Beta's, so a failing parse shows an error and falls
				// through to return null.
				new GarverenGUIError(err1.getMessage());
			} catch (ExceptionSyntax err2) {
				new GarverenGUIError(err2.getMessage());
			} catch (ExceptionInvalidExpression err3) {
				new GarverenGUIError(err3.getMessage());
			} catch (ExceptionInappropriateArguments err4) {
				new GarverenGUIError(err4.getMessage());
			} catch (ExceptionInsufficientStateRange err5) {
				new GarverenGUIError(err5.getMessage());
			} catch (ExceptionDivisionByZero err6) {
				new GarverenGUIError(err6.getMessage());
			} catch (ExceptionInvalidStateValues err7) {
				new GarverenGUIError(err7.getMessage());
			} catch (ExceptionComputationFailed err8) {
				new GarverenGUIError(err8.getMessage());
			} catch (Exception err9) {
				new GarverenGUIError(err9);
			}
			return null;
		}
	}

	/**
	 * NegativeBinomial takes exactly two required arguments, and neither is optional, so
	 * optionalExists is left at whatever the base class sets.
	 */
	private class NegativeBinomialFunction extends Function {
		public NegativeBinomialFunction() {
			super();
			expressionType = 71;
			name = "NegativeBinomial";
			termType = 18;
			createFunctionPanel();
			select1.addActionListener(new Select1Listener(14));
			select2.addActionListener(new Select2Listener(14));
		}

		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Negative_Binomial");
		}

		public String getStringExpression() {
			if (expressionField.isEnabled())
				return expressionField.getText();
			else {
				String[] arguments = getArguments();
				return name + " (" + arguments[0] + ", " + arguments[1] + ")";
			}
		}

		/**
		 * With no optional arguments there is no "?" check, so the text always has exactly two
		 * arguments.
		 */
		public String getStringExpression(String s) {
			String[] arguments = getArguments(s);
			return name + " (" + arguments[0] + ", " + arguments[1] + ")";
		}

		/**
		 * Both fields are parsed before the distribution is built, so a bad second argument fails
		 * the whole build even when the first one is valid.
		 */
		public Expression getExpression() {
			try {
				Expression argument1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
				Expression argument2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
				return new NegativeBinomialDistribution(argument1, argument2);
			} catch (ExceptionUsage err1) {
				new GarverenGUIError(err1.getMessage());
			} catch (ExceptionSyntax err2) {
				new GarverenGUIError(err2.getMessage());
			} catch (ExceptionInvalidExpression err3) {
				new GarverenGUIError(err3.getMessage());
			} catch (ExceptionInappropriateArguments err4) {
				new GarverenGUIError(err4.getMessage());
			} catch (ExceptionInsufficientStateRange err5) {
				new GarverenGUIError(err5.getMessage());
			} catch (ExceptionDivisionByZero err6) {
				new GarverenGUIError(err6.getMessage());
			} catch (ExceptionInvalidStateValues err7) {
				new GarverenGUIError(err7.getMessage());
			} catch (ExceptionComputationFailed err8) {
				new GarverenGUIError(err8.getMessage());
			} catch (Exception err9) {
				new GarverenGUIError(err9);
			}
			return null;
		}
	}

	/**
	 * Geometric mirrors Poisson: one required argument, one listener, and a one-argument string
	 * form.
	 */
	private class GeometricFunction extends Function {
		public GeometricFunction() {
			super();
			expressionType = 72;
			name = "Geometric";
			termType = 19;
			createFunctionPanel();
			select1.addActionListener(new Select1Listener(14));
		}

		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Geometric");
		}

		public String getStringExpression() {
			if (expressionField.isEnabled())
				return expressionField.getText();
			else {
				String[] arguments = getArguments();
				return name + " (" + arguments[0] + ")";
			}
		}

		public String getStringExpression(String s) {
			String[] arguments = getArguments(s);
			return name + " (" + arguments[0] + ")";
		}

		/**
		 * text1 alone feeds GeometricDistribution, and a parse error there leaves this method
		 * returning null.
		 */
		public Expression getExpression() {
			try {
				Expression argument1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
				return new GeometricDistribution(argument1);
			} catch (ExceptionUsage err1) {
				new GarverenGUIError(err1.getMessage());
			} catch (ExceptionSyntax err2) {
				new GarverenGUIError(err2.getMessage());
			} catch (ExceptionInvalidExpression err3) {
				new GarverenGUIError(err3.getMessage());
			} catch (ExceptionInappropriateArguments err4) {
				new GarverenGUIError(err4.getMessage());
			} catch (ExceptionInsufficientStateRange err5) {
				new GarverenGUIError(err5.getMessage());
			} catch (ExceptionDivisionByZero err6) {
				new GarverenGUIError(err6.getMessage());
			} catch (ExceptionInvalidStateValues err7) {
				new GarverenGUIError(err7.getMessage());
			} catch (ExceptionComputationFailed err8) {
				new GarverenGUIError(err8.getMessage());
			} catch (Exception err9) {
				new GarverenGUIError(err9);
			}
			return null;
		}
	}

	/**
	 * Normal takes two required arguments and uses the 15 listener value like Beta and LogNormal.
	 */
	private class NormalFunction extends Function {
		public NormalFunction() {
			super();
			expressionType = 60;
			name = "Normal";
			termType = 11;
			createFunctionPanel();
			select1.addActionListener(new Select1Listener(15));
			select2.addActionListener(new Select2Listener(15));
		}

		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Normal");
		}

		public String getStringExpression() {
			if (expressionField.isEnabled())
				return expressionField.getText();
			else {
				String[] arguments = getArguments();
				return name + " (" + arguments[0] + ", " + arguments[1] + ")";
			}
		}

		public String getStringExpression(String s) {
			String[] arguments = getArguments(s);
			return name + " (" + arguments[0] + ", " + arguments[1] + ")";
		}

		/**
		 * Both arguments are parsed against the same model and parser, then passed in field order
		 * to NormalDistribution.
		 */
		public Expression getExpression() {
			try {
				Expression argument1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
				Expression argument2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
				return new NormalDistribution(argument1, argument2);
			} catch (ExceptionUsage err1) {
				new GarverenGUIError(err1.getMessage());
			} catch (ExceptionSyntax err2) {
				new GarverenGUIError(err2.getMessage());
			} catch (ExceptionInvalidExpression err3) {
				new GarverenGUIError(err3.getMessage());
			} catch (ExceptionInappropriateArguments err4) {
				new GarverenGUIError(err4.getMessage());
			} catch (ExceptionInsufficientStateRange err5) {
				new GarverenGUIError(err5.getMessage());
			} catch (ExceptionDivisionByZero err6) {
				new GarverenGUIError(err6.getMessage());
			} catch (ExceptionInvalidStateValues err7) {
				new GarverenGUIError(err7.getMessage());
			} catch (ExceptionComputationFailed err8) {
				new GarverenGUIError(err8.getMessage());
			} catch (Exception err9) {
				new GarverenGUIError(err9);
			}
			return null;
		}
	}

	/**
	 * LogNormal has two required arguments and one optional third, hence optionalExists and three
	 * select listeners.
	 */
	private class LogNormalFunction extends Function {
		public LogNormalFunction() {
			super();
			// Here optionalExists is set before expressionType, unlike in Beta, but in both cases
			// it comes before createFunctionPanel(), which is the order that counts.
			optionalExists = true;
			expressionType = 61;
			name = "LogNormal";
			termType = 21;
			createFunctionPanel();
			select1.addActionListener(new Select1Listener(15));
			select2.addActionListener(new Select2Listener(15));
			select3.addActionListener(new Select3Listener(15));
		}

		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Log_Normal");
		}

		/**
		 * Only the third entry is compared with "?" to decide whether to print two or three
		 * arguments.
		 */
		public String getStringExpression() {
			if (expressionField.isEnabled())
				return expressionField.getText();
			else {
				String[] arguments = getArguments();
				if (arguments[2] != "?")
					return name + " (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ")";
				else
					return name + " (" + arguments[0] + ", " + arguments[1] + ")";
			}
		}

		public String getStringExpression(String s) {
			String[] arguments = getArguments(s);
			if (arguments[2] != "?")
				return name + " (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ")";
			else
				return name + " (" + arguments[0] + ", " + arguments[1] + ")";
		}

		/**
		 * The third argument is optional and decides which LogNormalDistribution constructor is
		 * used.
		 */
		public Expression getExpression() {
			try {
				Expression argument1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
				Expression argument2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
				Expression argument3;
				// A blank text3 skips parsing and yields null; any non-blank text is parsed, and a
				// bad third value fails the whole build.
				if (text3.getText().length() > 0) {
					argument3 = Expression.stringToExpression(text3.getText(), node.getAPINode().getModel(), expressionParser);
				} else
					argument3 = null;
				// For example, text3 = "" gives argument3 = null, so
				// LogNormalDistribution(argument1, argument2) is built with just the two required
				// values.
				if (argument3 != null)
					return new LogNormalDistribution(argument1, argument2, argument3);
				else
					return new LogNormalDistribution(argument1, argument2);
			} catch (ExceptionUsage err1) {
				new GarverenGUIError(err1.getMessage());
			} catch (ExceptionSyntax err2) {
				new GarverenGUIError(err2.getMessage());
			} catch (ExceptionInvalidExpression err3) {
				new GarverenGUIError(err3.getMessage());
			} catch (ExceptionInappropriateArguments err4) {
				new GarverenGUIError(err4.getMessage());
			} catch (ExceptionInsufficientStateRange err5) {
				new GarverenGUIError(err5.getMessage());
			} catch (ExceptionDivisionByZero err6) {
				new GarverenGUIError(err6.getMessage());
			} catch (ExceptionInvalidStateValues err7) {
				new GarverenGUIError(err7.getMessage());
			} catch (ExceptionComputationFailed err8) {
				new GarverenGUIError(err8.getMessage());
			} catch (Exception err9) {
				new GarverenGUIError(err9);
			}
			return null;
		}
	}

	/**
	 * Binomial takes two required arguments and wires listeners for both selects with the value
	 * 14.
	 */
	private class BinomialFunction extends Function {
		public BinomialFunction() {
			super();
			expressionType = 69;
			name = "Binomial";
			termType = 9;
			createFunctionPanel();
			select1.addActionListener(new Select1Listener(14));
			select2.addActionListener(new Select2Listener(14));
		}

		public String getDescription() {
			return GarverenGUIConstants.get("EBW_DESCRIPTION_Binomial");
		}

		/**
		 * Returns expressionField text when enabled, and otherwise "Binomial (a, b)" from
		 * getArguments.
		 */
		public String getStringExpression() {
			if (expressionField.isEnabled())
				return expressionField.getText();
			else {
				String[] arguments = getArguments();
				return name + " (" + arguments[0] + ", " + arguments[1] + ")";
			}
		}

		public String getStringExpression(String s) {
			String[] arguments = getArguments(s);
			return name + " (" + arguments[0] + ", " + arguments[1] + ")";
		}

		/**
		 * Both fields are parsed in order and passed to BinomialDistribution, and a null return
		 * means an error was already shown.
		 */
		public Expression getExpression() {
			try {
				Expression argument1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
				Expression argument2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
				return new BinomialDistribution(argument1, argument2);
			} catch (ExceptionUsage err1) {
				new GarverenGUIError(err1.getMessage());
			} catch (ExceptionSyntax err2) {
				new GarverenGUIError(err2.getMessage());
			} catch (ExceptionInvalidExpression err3) {
				new GarverenGUIError(err3.getMessage());
			} catch (ExceptionInappropriateArguments err4) {
				new GarverenGUIError(err4.getMessage());
			} catch (ExceptionInsufficientStateRange err5) {
				new GarverenGUIError(err5.getMessage());
			} catch (ExceptionDivisionByZero err6) {
				new GarverenGUIError(err6.getMessage());
			} catch (ExceptionInvalidStateValues err7) {
				new GarverenGUIError(err7.getMessage());
			} catch (ExceptionComputationFailed err8) {
				new GarverenGUIError(err8.getMessage());
			} catch (Exception err9) {
				new GarverenGUIError(err9);
			}
			return null;
		}
	}

	/**
	 * Supplies the model for every stringToExpression call in the inner classes, so it must be
	 * non-null before any getExpression runs.
	 */
	private Node node;
	private Expression expression;
	/**
	 * Package-private and shared by all inner functions, so each parse in this panel goes through
	 * the same parser instance.
	 */
	ExpressionParser expressionParser;
}
