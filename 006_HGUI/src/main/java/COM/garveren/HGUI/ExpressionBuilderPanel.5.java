/*
 * Turns a chosen function in the expression builder into display text and into a parsed API
 * expression. Each inner Function subclass sets its identity fields in its constructor, builds its
 * panel, then adds a listener to each select button that its arguments need. Display text comes
 * either straight from the editable expression field or from the argument list. getExpression
 * parses the raw text fields through Expression.stringToExpression, using the model of the panel's
 * node and the shared expressionParser, and wraps the results in the matching HAPI expression
 * class. Failures are shown through GarverenGUIError and give a null result.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.AbsExpression;
import COM.garveren.HAPI.CeilExpression;
import COM.garveren.HAPI.ExceptionComputationFailed;
import COM.garveren.HAPI.ExceptionDivisionByZero;
import COM.garveren.HAPI.ExceptionInappropriateArguments;
import COM.garveren.HAPI.ExceptionInsufficientStateRange;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidStateValues;
import COM.garveren.HAPI.ExceptionSyntax;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.ExpExpression;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.ExpressionList;
import COM.garveren.HAPI.FloorExpression;
import COM.garveren.HAPI.LogExpression;
import COM.garveren.HAPI.MaxExpression;
import COM.garveren.HAPI.ModExpression;
import COM.garveren.HAPI.NegateExpression;
import COM.garveren.HAPI.SqrtExpression;
import javax.swing.JPanel;

// Nested function classes that build and describe the individual expression functions
// (max, negate, abs, mod, floor, ceiling, log, exp, sqrt), each wiring its own input
// fields and select buttons.
public class ExpressionBuilderPanel extends JPanel {

	/**
	 * Node whose API model every getExpression call passes to the parser. If it is still null when
	 * an expression is requested, the NullPointerException is thrown inside the try block, caught
	 * by the final Exception clause, shown, and the method returns null.
	 */
	private Node node;
	private Expression expression;
	/**
	 * Package-private parser shared by every inner function and passed to each
	 * Expression.stringToExpression call, so replacing it changes how all argument text is read.
	 */
	ExpressionParser expressionParser;

	/**
	 * Maximum over a variable number of arguments: two required and up to two more. That is why it
	 * wires four select buttons and is the only function here that sets optionalExists.
	 */
	private class MaxFunction extends Function {
        public MaxFunction() {
            super(); 
            // The numeric codes are passed through as given; every function in this class gives
            // its select listeners the same argument, 12.
            expressionType = 77;
            name = "max";
            termType = 6;
            optionalExists = true;

            // In every constructor here, createFunctionPanel runs after expressionType, name and
            // termType are assigned and before any selectN button gets a listener.
            createFunctionPanel();

            select1.addActionListener(new Select1Listener(12));
            select2.addActionListener(new Select2Listener(12));
            select3.addActionListener(new Select3Listener(12));
            select4.addActionListener(new Select4Listener(12));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Max");
        }

        public String getStringExpression ()
        {
        	// An enabled expression field wins outright: its text is returned verbatim and the
        	// argument list is not consulted.
        	if (expressionField.isEnabled()) {
        		return (expressionField.getText());
           	} else {
           		String[] arguments = getArguments();
           		// The fourth argument is left out when it is the "?" string. For arguments a, b,
           		// c, ? the result is "max (a, b, c)"; for a, b, c, d it is "max (a, b, c, d)". The
           		// third argument is printed in both branches.
           		if (arguments[3] != "?") {
           			return (name + " (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ", " + arguments[3] + ")");
           		}
           		else {
           			return (name + " (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ")");
           		}
            }
        }

        /**
         * Builds the same text from the argument strings that getArguments returns for the given
         * node name. Here the fourth argument is left out when it is empty, not when it is "?".
         */
        public String getStringExpression(String node)
        {
        	String[] arguments = getArguments(node);
       		if (arguments[3].length() > 0) {
       			return (name + " (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ", " + arguments[3] +")");
       		}
       		else {
       			return (name + " (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ")");
       		}
        }

        public Expression getExpression () {
        	Expression expr = null;
        	try {
        		// Arguments are added in field order, so the list holds text1, then text2, then
        		// text3 and text4 when they are present.
        		ExpressionList args = new ExpressionList();
        		args.add(Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser));
        		args.add(Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser));
        		// Only the third and fourth fields are optional, and each is parsed only when
        		// non-empty, so the list holds two to four expressions. For example, text3 "x"
        		// with an empty text4 yields three arguments. The first two fields are always
        		// parsed, even when blank.
        		if (text3.getText().length() > 0)   args.add(Expression.stringToExpression(text3.getText(), node.getAPINode().getModel(), expressionParser));
        		if (text4.getText().length() > 0)   args.add(Expression.stringToExpression(text4.getText(), node.getAPINode().getModel(), expressionParser));
           		// The MaxExpression is built only after every argument has parsed; an exception
           		// anywhere above skips it and leaves expr null.
           		expr = new MaxExpression(args);
           	} catch (ExceptionUsage e) {
           		new GarverenGUIError(e.getMessage());
           	} catch (ExceptionSyntax e) {
           		new GarverenGUIError(e.getMessage());
           	} catch (ExceptionInvalidExpression e) {
           		new GarverenGUIError(e.getMessage());
           	} catch (ExceptionInappropriateArguments e) {
           		new GarverenGUIError(e.getMessage());
           	} catch (ExceptionInsufficientStateRange e) {
           		new GarverenGUIError(e.getMessage());
           	} catch (ExceptionDivisionByZero e) {
           		new GarverenGUIError(e.getMessage());
           	} catch (ExceptionInvalidStateValues e) {
           		new GarverenGUIError(e.getMessage());
           	} catch (ExceptionComputationFailed e) {
           		new GarverenGUIError(e.getMessage());
           	} catch (Exception e) {
           		new GarverenGUIError(e);
           	}
           	// Callers receive null whenever the try block failed, and by then the error has
           	// already been shown.
           	return expr;
        }
    }
	
    /**
     * Negation of one argument; its text uses a leading minus sign instead of the function name.
     */
    private class NegateFunction extends Function {
        /**
         * Prefix used in place of name in both string forms, so "negate" never appears in the
         * generated text.
         */
        final String minus = "-";
        
        public NegateFunction() {
            super();
            expressionType = 102;
            name = "negate";
            termType = 8;
            
            createFunctionPanel();

            // A unary function needs only the first select button.
            select1.addActionListener(new Select1Listener(12));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Negation");
        }

        public String getStringExpression ()
        {
        	if (expressionField.isEnabled()) {
        		return (expressionField.getText());
           	} else {
           		String[] arguments = getArguments();
           		// There is no space between the sign and the parenthesis, so the argument a+b
           		// gives "-(a+b)"; the parentheses keep the sign applied to the whole argument.
           		return (minus + "(" + arguments[0] + ")");
            }
        }

        public String getStringExpression(String node)
        {
        	String[] arguments = getArguments(node);
   			// Same shape as the no-argument form, but built from the node-specific arguments and
   			// without checking the expression field.
   			return (minus + "(" + arguments[0] + ")");
        }
        
        public Expression getExpression () {
        	Expression expr;
        	Expression resExpr = null;
        	
        	try {
        		// The single operand is read from text1 only.
        		expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
       			// Construction happens inside the try as well, so a failure in NegateExpression is
       			// reported the same way as a parse error.
       			resExpr = new NegateExpression(expr);
       		} catch (ExceptionUsage e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionSyntax e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInvalidExpression e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInappropriateArguments e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInsufficientStateRange e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionDivisionByZero e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInvalidStateValues e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionComputationFailed e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (Exception e) {
       			new GarverenGUIError(e);
       		}
        	return resExpr;
        }
    }

    /**
     * Absolute value of one argument, written as "abs (x)" with a space after the name, unlike the
     * negation form.
     */
    private class AbsFunction extends Function {
        public AbsFunction() {
            super(); 
            expressionType = 89;
            name = "abs";
            termType = 8;
            
            createFunctionPanel();

            select1.addActionListener(new Select1Listener(12));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Abs");
        }

        public String getStringExpression ()
        {
        	if (expressionField.isEnabled()) {
        		return (expressionField.getText());
           	} else {
           		String[] arguments = getArguments();
           		// The argument x-1 gives "abs (x-1)".
           		return (name + " (" + arguments[0] + ")");
            }
        }

        public String getStringExpression(String node)
        {
        	String[] arguments = getArguments(node);
   			return (name + " (" + arguments[0] + ")");
        }
        
        public Expression getExpression () {
        	Expression expr;
        	Expression resExpr = null;
        	
        	try {
        		// text1 supplies the only operand; parse errors and construction errors both fall
        		// into the catch clauses below.
        		expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
       			resExpr = new AbsExpression(expr);
       		} catch (ExceptionUsage e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionSyntax e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInvalidExpression e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInappropriateArguments e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInsufficientStateRange e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionDivisionByZero e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInvalidStateValues e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionComputationFailed e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (Exception e) {
       			new GarverenGUIError(e);
       		}
        	// Stays null unless both parsing and AbsExpression construction succeeded.
        	return resExpr;
        }
    }	

    /**
     * Modulo of two operands, both required: two select buttons are wired and both fields are
     * parsed without an emptiness check.
     */
    private class ModFunction extends Function {
        public ModFunction() {
            super(); 
            expressionType = 92;
            name = "mod";
            termType = 1;
            
            createFunctionPanel();
            
            select1.addActionListener(new Select1Listener(12));
            select2.addActionListener(new Select2Listener(12)); 
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Mod");
        }

        public String getStringExpression ()
        {
        	if (expressionField.isEnabled()) {
        		return (expressionField.getText());
           	} else {
           		String[] arguments = getArguments();
           		// Arguments a and b give "mod (a, b)". The first argument comes first, matching
           		// the operand order passed to ModExpression.
           		return (name + " (" + arguments[0] + ", " + arguments[1] + ")");
            }
        }

        public String getStringExpression(String node)
        {
        	String[] arguments = getArguments(node);
   			return (name + " (" + arguments[0] + ", " + arguments[1] + ")");
        }
        
        public Expression getExpression () {
        	Expression expr1;
        	Expression expr2;
        	Expression resExpr = null;
        	
        	try {
       			// text1 becomes the first constructor argument and text2 the second, so swapping
       			// the fields swaps the operands. If the first parse throws, the second field is
       			// never parsed.
       			expr1 = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
       			expr2 = Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), expressionParser);
       			// Built only once both operands exist; any exception leaves resExpr null.
       			resExpr = new ModExpression(expr1, expr2);
       		} catch (ExceptionUsage e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionSyntax e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInvalidExpression e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInappropriateArguments e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInsufficientStateRange e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionDivisionByZero e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInvalidStateValues e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionComputationFailed e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (Exception e) {
       			new GarverenGUIError(e);
       		}
        	return resExpr;
        }
    }	

    /**
     * Floor of one argument, written as "floor (x)".
     */
    private class FloorFunction extends Function {
        public FloorFunction() {
            super(); 
            expressionType = 90;
            name = "floor";
            termType = 8;
            
            createFunctionPanel();

            select1.addActionListener(new Select1Listener(12));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Floor");
        }

        public String getStringExpression ()
        {
        	if (expressionField.isEnabled()) {
        		return (expressionField.getText());
           	} else {
           		String[] arguments = getArguments();
           		// The argument y/2 gives "floor (y/2)".
           		return (name + " (" + arguments[0] + ")");
            }
        }

        public String getStringExpression(String node)
        {
        	String[] arguments = getArguments(node);
   			return (name + " (" + arguments[0] + ")");
        }
        
        public Expression getExpression () {
        	Expression expr;
        	Expression resExpr = null;
        	
        	try {
        		// The single operand comes from text1 and is parsed against the node's model.
        		expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
       			resExpr = new FloorExpression(expr);
       		} catch (ExceptionUsage e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionSyntax e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInvalidExpression e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInappropriateArguments e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInsufficientStateRange e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionDivisionByZero e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInvalidStateValues e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionComputationFailed e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (Exception e) {
       			new GarverenGUIError(e);
       		}
        	// null after any reported failure, otherwise the FloorExpression.
        	return resExpr;
        }
    }	
    
    /**
     * Ceiling of one argument. The name field holds the long form, while the generated text uses
     * the short prefix below.
     */
    private class CeilingFunction extends Function {
        /**
         * Used in both string forms instead of name, so the text reads "ceil (x)" even though name
         * is "ceiling".
         */
        final String ceil = "ceil";
        
        public CeilingFunction() {
            super();
            expressionType = 91;
            name = "ceiling";
            termType = 8;
            
            createFunctionPanel();

            select1.addActionListener(new Select1Listener(12));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Ciel");
        }

        public String getStringExpression ()
        {
        	if (expressionField.isEnabled()) {
        		return (expressionField.getText());
           	} else {
           		String[] arguments = getArguments();
           		// The argument z gives "ceil (z)".
           		return (ceil + " (" + arguments[0] + ")");
            }
        }

        public String getStringExpression(String node)
        {
        	String[] arguments = getArguments(node);
   			return (ceil + " (" + arguments[0] + ")");
        }
        
        public Expression getExpression () {
        	Expression expr;
        	Expression resExpr = null;
        	
        	try {
       			expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
       			// The parsed operand is wrapped in CeilExpression, which matches the short prefix
       			// used in the display text.
       			resExpr = new CeilExpression(expr);
       		} catch (ExceptionUsage e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionSyntax e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInvalidExpression e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInappropriateArguments e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInsufficientStateRange e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionDivisionByZero e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInvalidStateValues e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionComputationFailed e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (Exception e) {
       			new GarverenGUIError(e);
       		}
        	// Remains null when any clause above has reported an error.
        	return resExpr;
        }
    }

    /**
     * Logarithm of one argument, written as "log (x)".
     */
    private class LogFunction extends Function {
        public LogFunction() {
            super();
            expressionType = 78;
            name = "log";
            termType = 8;
            
            createFunctionPanel();

            select1.addActionListener(new Select1Listener(12));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Log");
        }

        public String getStringExpression ()
        {
        	if (expressionField.isEnabled()) {
        		return (expressionField.getText());
           	} else {
           		String[] arguments = getArguments();
           		// The argument x+1 gives "log (x+1)".
           		return (name + " (" + arguments[0] + ")");
            }
        }

        public String getStringExpression(String node)
        {
        	String[] arguments = getArguments(node);
   			return (name + " (" + arguments[0] + ")");
        }
        
        public Expression getExpression () {
        	Expression expr;
        	Expression resExpr = null;
        	
        	try {
        		// Only text1 is parsed; the resulting operand is passed directly to LogExpression.
        		expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
       			resExpr = new LogExpression(expr);
       		} catch (ExceptionUsage e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionSyntax e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInvalidExpression e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInappropriateArguments e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInsufficientStateRange e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionDivisionByZero e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInvalidStateValues e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionComputationFailed e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (Exception e) {
       			new GarverenGUIError(e);
       		}
        	// The caller must be ready for null here, since every failure path ends with resExpr
        	// unset.
        	return resExpr;
        }
    }	
    
    /**
     * Exponential of one argument, written as "exp (x)".
     */
    private class ExpFunction extends Function {
        public ExpFunction() {
            super(); 
            expressionType = 81;
            name = "exp";
            termType = 8;
            
            createFunctionPanel();

            select1.addActionListener(new Select1Listener(12));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Exp");
        }

        public String getStringExpression ()
        {
        	if (expressionField.isEnabled()) {
        		return (expressionField.getText());
           	} else {
           		String[] arguments = getArguments();
           		// The argument 2*x gives "exp (2*x)".
           		return (name + " (" + arguments[0] + ")");
            }
        }

        public String getStringExpression(String node)
        {
        	String[] arguments = getArguments(node);
   			return (name + " (" + arguments[0] + ")");
        }
        
        public Expression getExpression () {
        	Expression expr;
        	Expression resExpr = null;
        	
        	try {
        		// Same single-operand path as the other unary functions: parse text1, then wrap
        		// it.
        		expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
        		resExpr = new ExpExpression(expr);
        	} catch (ExceptionUsage e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionSyntax e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInvalidExpression e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInappropriateArguments e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInsufficientStateRange e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionDivisionByZero e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInvalidStateValues e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionComputationFailed e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (Exception e) {
       			new GarverenGUIError(e);
       		}
        	// Holds the ExpExpression only when both steps in the try succeeded.
        	return resExpr;
        }
    }	
    
    /**
     * Square root of one argument, written as "sqrt (x)".
     */
    private class SqrtFunction extends Function {
        public SqrtFunction() {
            super(); 
            expressionType = 88;
            name = "sqrt";
            termType = 8;
            
            createFunctionPanel();

            select1.addActionListener(new Select1Listener(12));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Sqrt");
        }

        public String getStringExpression ()
        {
        	if (expressionField.isEnabled()) {
        		return (expressionField.getText());
           	} else {
           		String[] arguments = getArguments();
           		// The argument x gives "sqrt (x)".
           		return (name + " (" + arguments[0] + ")");
            }
        }

        public String getStringExpression(String node)
        {
        	String[] arguments = getArguments(node);
   			return (name + " (" + arguments[0] + ")");
        }
        
        public Expression getExpression () {
        	Expression expr;
        	Expression resExpr = null;
        	
        	try {
        		// text1 is parsed with the shared parser and node model before SqrtExpression
        		// wraps it.
        		expr = Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), expressionParser);
       			resExpr = new SqrtExpression(expr);
       		} catch (ExceptionUsage e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionSyntax e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInvalidExpression e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInappropriateArguments e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInsufficientStateRange e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionDivisionByZero e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionInvalidStateValues e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (ExceptionComputationFailed e) {
       			new GarverenGUIError(e.getMessage());
       		} catch (Exception e) {
       			new GarverenGUIError(e);
       		}
        	// null after a failure has been shown, otherwise the new SqrtExpression.
        	return resExpr;
        }
    }	
    
}
