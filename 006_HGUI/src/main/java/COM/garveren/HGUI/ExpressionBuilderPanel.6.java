/*
 * Builds one-operator expressions from text typed into the builder panel. Each private inner class
 * is a Function that sets its name and type codes, lays out its panel through createFunctionPanel
 * and attaches listeners to its selection buttons. Each getExpression parses the text fields
 * against the model of the panel's node with the shared expressionParser, then wraps the result in
 * the matching HAPI expression. The eight one-argument classes read text1 only, while IfFunction
 * reads text1 to text3. Parse failures are shown through GarverenGUIError and give a null result.
 * IfFunction also works in reverse, copying an existing composite expression's operands back into
 * its three fields.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.CosExpression;
import COM.garveren.HAPI.CoshExpression;
import COM.garveren.HAPI.ExceptionComputationFailed;
import COM.garveren.HAPI.ExceptionDivisionByZero;
import COM.garveren.HAPI.ExceptionInappropriateArguments;
import COM.garveren.HAPI.ExceptionInsufficientStateRange;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidStateValues;
import COM.garveren.HAPI.ExceptionSyntax;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.Log10Expression;
import COM.garveren.HAPI.Log2Expression;
import COM.garveren.HAPI.SinExpression;
import COM.garveren.HAPI.SinhExpression;
import COM.garveren.HAPI.TanExpression;
import COM.garveren.HAPI.TanhExpression;
import java.util.List;
import java.util.ListIterator;
import javax.swing.JPanel;

/**
 * The inner Function classes read this panel's node and expressionParser on every getExpression
 * call, so both must be set before an expression is built. A null node makes the call fail, which
 * is then reported as an error with a null result.
 */
public class ExpressionBuilderPanel extends JPanel {

    /**
     * Supplies the model that every getExpression parses against, through
     * node.getAPINode().getModel(); a null node turns every getExpression into an error dialog and
     * a null return.
     */
    private Node node;
    private Expression expression;
    /**
     * Package-private, unlike node, so other classes in this package can reach it; every inner
     * Function passes it unchanged to Expression.stringToExpression.
     */
    ExpressionParser expressionParser;

    // Log2 function:
    private class Log2Function extends Function {

        /**
         * The type codes and name are assigned before createFunctionPanel runs, so anything that
         * method reads sees them; select1 is touched only after the panel has been created, and
         * gets a Select1Listener built with 12, the same argument every one-argument function here
         * uses.
         */
        public Log2Function() {
            expressionType = 79;
            name = "log2";
            termType = 8;
            createFunctionPanel();
            select1.addActionListener(new Select1Listener(12));
        }

        /**
         * Looks up the description text in GarverenGUIConstants under this class's own key; each
         * Function class in this file uses a different key.
         */
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Log2");
        }

        /**
         * When expressionField is enabled its raw text is returned as typed and getArguments is
         * never called; otherwise the text is rebuilt from the first argument, e.g. argument x*2
         * gives log2 (x*2).
         */
        public String getStringExpression() {
            if (expressionField.isEnabled())
               return expressionField.getText();
            else {
               String[] arguments = getArguments();
                return name + " (" + arguments[0] + ")";
            }
        }

        /**
         * Unlike the no-argument form this overload ignores expressionField and always composes
         * from getArguments(id); only index 0 is read, so that array must hold at least one
         * element.
         */
        public String getStringExpression(String id) {
            String[] arguments = getArguments(id);
            return name + " (" + arguments[0] + ")";
        }

        /**
         * Parses text1 against the model of the node's API node with the panel's parser and wraps
         * the result in a Log2Expression. Callers must handle null. Every failure, including a
         * null node, is shown through GarverenGUIError and returns null; no exception is thrown.
         */
        public COM.garveren.HAPI.Expression getExpression() {
            try {
               // Parsing runs before the wrapper is built, so when it throws no Log2Expression is
               // created and control jumps straight to the matching catch.
               COM.garveren.HAPI.Expression child = COM.garveren.HAPI.Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
               Expression con = new Log2Expression(child);
               return con;
            }
            catch (ExceptionUsage err) {
               // Each HAPI exception type is handled the same way: only its message is shown, and
               // execution falls through to the null return.
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionSyntax err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInvalidExpression err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInappropriateArguments err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInsufficientStateRange err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionDivisionByZero err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInvalidStateValues err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionComputationFailed err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (Exception e) {
               // This catch-all has to stay after the specific catches, because Java rejects a
               // catch that follows one for its superclass; unlike them it passes the exception
               // object itself rather than its message.
               new GarverenGUIError(e);
            }
            // Reached only after one of the catch blocks has run; callers must treat null as a
            // failed build that has already been reported.
            return null;
        }
    }

    // Log10 function:
    private class Log10Function extends Function {

        public Log10Function() {
            // Each Function class in this file assigns a different expressionType; this one uses
            // 80 with the same termType 8 as the other one-argument functions.
            expressionType = 80;
            name = "log10";
            termType = 8;
            createFunctionPanel();
            select1.addActionListener(new Select1Listener(12));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Log10");
        }

        /**
         * Same choice as the other single-operand classes: enabled field text wins, otherwise e.g.
         * a first argument of 100 yields log10 (100).
         */
        public String getStringExpression() {
            if (expressionField.isEnabled())
               return expressionField.getText();
            else {
               String[] arguments = getArguments();
                return name + " (" + arguments[0] + ")";
            }
        }

        /**
         * Always composes from getArguments(id), whatever state expressionField is in.
         */
        public String getStringExpression(String id) {
            String[] arguments = getArguments(id);
            return name + " (" + arguments[0] + ")";
        }

        /**
         * Follows the same steps as the log2 variant: text1 is parsed against the node's model
         * with the shared parser and wrapped in a Log10Expression; any caught failure is shown and
         * leads to a null return.
         */
        public COM.garveren.HAPI.Expression getExpression() {
            try {
               COM.garveren.HAPI.Expression child = COM.garveren.HAPI.Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
               Expression con = new Log10Expression(child);
               return con;
            }
            catch (ExceptionUsage err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionSyntax err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInvalidExpression err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInappropriateArguments err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInsufficientStateRange err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionDivisionByZero err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInvalidStateValues err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionComputationFailed err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (Exception e) {
               // Catches anything not matched above, including a null node or a failure inside the
               // parser, and shows the exception itself.
               new GarverenGUIError(e);
            }
            return null;
        }
    }

    // Sinh function:
    private class SinhFunction extends Function {

        /**
         * Sets expressionType 85 and the name sinh before createFunctionPanel, then wires select1
         * with a listener built with 12.
         */
        public SinhFunction() {
            expressionType = 85;
            name = "sinh";
            termType = 8;
            createFunctionPanel();
            select1.addActionListener(new Select1Listener(12));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Sinh");
        }

        /**
         * A disabled field with first argument t gives sinh (t); an enabled field returns its text
         * unchanged, even if it names a different function.
         */
        public String getStringExpression() {
            if (expressionField.isEnabled())
               return expressionField.getText();
            else {
               String[] arguments = getArguments();
                return name + " (" + arguments[0] + ")";
            }
        }

        public String getStringExpression(String id) {
            String[] arguments = getArguments(id);
            return name + " (" + arguments[0] + ")";
        }

        /**
         * Only text1 is read; the result wraps the parsed operand in a SinhExpression, or is null
         * after an error has been shown.
         */
        public COM.garveren.HAPI.Expression getExpression() {
            try {
               COM.garveren.HAPI.Expression child = COM.garveren.HAPI.Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
               Expression con = new SinhExpression(child);
               return con;
            }
            catch (ExceptionUsage err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionSyntax err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInvalidExpression err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInappropriateArguments err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInsufficientStateRange err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionDivisionByZero err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInvalidStateValues err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionComputationFailed err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (Exception e) {
               // Last resort after the eight HAPI exception types; the error dialog receives the
               // exception object rather than a message string.
               new GarverenGUIError(e);
            }
            return null;
        }
    }

    // Cosh function:
    private class CoshFunction extends Function {

        /**
         * expressionType 86 and name cosh are set before the panel is created; select1 is wired
         * afterwards, once createFunctionPanel has run.
         */
        public CoshFunction() {
            expressionType = 86;
            name = "cosh";
            termType = 8;
            createFunctionPanel();
            select1.addActionListener(new Select1Listener(12));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Cosh");
        }

        /**
         * Example with the field disabled: first argument 0 produces cosh (0); the space before
         * the parenthesis comes from the concatenation.
         */
        public String getStringExpression() {
            if (expressionField.isEnabled())
               return expressionField.getText();
            else {
               String[] arguments = getArguments();
                return name + " (" + arguments[0] + ")";
            }
        }

        public String getStringExpression(String id) {
            String[] arguments = getArguments(id);
            return name + " (" + arguments[0] + ")";
        }

        /**
         * Parses text1 with the panel's expressionParser against the node's model and wraps it in
         * a CoshExpression; on failure an error is shown and null is returned.
         */
        public COM.garveren.HAPI.Expression getExpression() {
            try {
               COM.garveren.HAPI.Expression child = COM.garveren.HAPI.Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
               Expression con = new CoshExpression(child);
               return con;
            }
            catch (ExceptionUsage err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionSyntax err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInvalidExpression err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInappropriateArguments err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInsufficientStateRange err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionDivisionByZero err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInvalidStateValues err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionComputationFailed err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (Exception e) {
               new GarverenGUIError(e);
            }
            return null;
        }
    }

    // Tanh function:
    private class TanhFunction extends Function {

        /**
         * Uses expressionType 87 and termType 8; the listener on select1 is built with the same 12
         * as the other single-operand functions.
         */
        public TanhFunction() {
            expressionType = 87;
            name = "tanh";
            termType = 8;
            createFunctionPanel();
            select1.addActionListener(new Select1Listener(12));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Tanh");
        }

        /**
         * Returns the enabled field's text as is, or tanh followed by the first argument in
         * parentheses, e.g. tanh (y).
         */
        public String getStringExpression() {
            if (expressionField.isEnabled())
               return expressionField.getText();
            else {
               String[] arguments = getArguments();
                return name + " (" + arguments[0] + ")";
            }
        }

        public String getStringExpression(String id) {
            String[] arguments = getArguments(id);
            return name + " (" + arguments[0] + ")";
        }

        /**
         * The operand comes from text1 alone; a successful parse yields a TanhExpression, any
         * caught failure yields null after an error dialog.
         */
        public COM.garveren.HAPI.Expression getExpression() {
            try {
               COM.garveren.HAPI.Expression child = COM.garveren.HAPI.Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
               Expression con = new TanhExpression(child);
               return con;
            }
            catch (ExceptionUsage err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionSyntax err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInvalidExpression err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInappropriateArguments err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInsufficientStateRange err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionDivisionByZero err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInvalidStateValues err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionComputationFailed err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (Exception e) {
               // Any exception type not listed above ends here and is shown through
               // GarverenGUIError.
               new GarverenGUIError(e);
            }
            return null;
        }
    }

    //Sin function
    private class SinFunction extends Function {

        /**
         * expressionType 82 for sin; like the others, the type codes and name are in place before
         * createFunctionPanel is called.
         */
        public SinFunction() {
            expressionType = 82;
            name = "sin";
            termType = 8;
            createFunctionPanel();
            select1.addActionListener(new Select1Listener(12));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Sin");
        }

        /**
         * Disabled field and first argument pi/2 gives sin (pi/2).
         */
        public String getStringExpression() {
            if (expressionField.isEnabled())
               return expressionField.getText();
            else {
               String[] arguments = getArguments();
                return name + " (" + arguments[0] + ")";
            }
        }

        public String getStringExpression(String id) {
            String[] arguments = getArguments(id);
            return name + " (" + arguments[0] + ")";
        }

        /**
         * Text1 is parsed against the node's model and wrapped in a SinExpression; any caught
         * exception is reported and turns the result into null.
         */
        public COM.garveren.HAPI.Expression getExpression() {
            try {
               COM.garveren.HAPI.Expression child = COM.garveren.HAPI.Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
               Expression con = new SinExpression(child);
               return con;
            }
            catch (ExceptionUsage err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionSyntax err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInvalidExpression err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInappropriateArguments err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInsufficientStateRange err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionDivisionByZero err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInvalidStateValues err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionComputationFailed err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (Exception e) {
               new GarverenGUIError(e);
            }
            return null;
        }
    }

    // Cos function
    private class CosFunction extends Function {

        /**
         * expressionType 83 for cos, with the same termType and select1 listener argument as the
         * other trigonometric functions.
         */
        public CosFunction() {
            expressionType = 83;
            name = "cos";
            termType = 8;
            createFunctionPanel();
            select1.addActionListener(new Select1Listener(12));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Cos");
        }

        /**
         * First argument a+b with the field disabled gives cos (a+b).
         */
        public String getStringExpression() {
            if (expressionField.isEnabled())
               return expressionField.getText();
            else {
               String[] arguments = getArguments();
                return name + " (" + arguments[0] + ")";
            }
        }

        public String getStringExpression(String id) {
            String[] arguments = getArguments(id);
            return name + " (" + arguments[0] + ")";
        }

        /**
         * Same parse-then-wrap flow, with a CosExpression around the operand parsed from text1.
         */
        public COM.garveren.HAPI.Expression getExpression() {
            try {
               COM.garveren.HAPI.Expression child = COM.garveren.HAPI.Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
               Expression con = new CosExpression(child);
               return con;
            }
            catch (ExceptionUsage err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionSyntax err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInvalidExpression err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInappropriateArguments err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInsufficientStateRange err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionDivisionByZero err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInvalidStateValues err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionComputationFailed err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (Exception e) {
               new GarverenGUIError(e);
            }
            return null;
        }
    }

    // Tan function
    private class TanFunction extends Function {

        /**
         * expressionType 84 for tan; select1 is wired only after createFunctionPanel has run.
         */
        public TanFunction() {
            expressionType = 84;
            name = "tan";
            termType = 8;
            createFunctionPanel();
            select1.addActionListener(new Select1Listener(12));
        }

        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Tan");
        }

        /**
         * Disabled field and first argument x gives tan (x); getArguments must return at least one
         * element.
         */
        public String getStringExpression() {
            if (expressionField.isEnabled())
               return expressionField.getText();
            else {
               String[] arguments = getArguments();
                return name + " (" + arguments[0] + ")";
            }
        }

        public String getStringExpression(String id) {
            String[] arguments = getArguments(id);
            return name + " (" + arguments[0] + ")";
        }

        /**
         * Wraps the operand parsed from text1 in a TanExpression; returns null after showing an
         * error when parsing throws.
         */
        public COM.garveren.HAPI.Expression getExpression() {
            try {
               COM.garveren.HAPI.Expression child = COM.garveren.HAPI.Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
               Expression con = new TanExpression(child);
               return con;
            }
            catch (ExceptionUsage err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionSyntax err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInvalidExpression err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInappropriateArguments err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInsufficientStateRange err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionDivisionByZero err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionInvalidStateValues err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (ExceptionComputationFailed err) {
               new GarverenGUIError(err.getMessage());
            }
            catch (Exception e) {
               new GarverenGUIError(e);
            }
            // Reached only when one of the catch blocks above has handled an exception.
            return null;
        }
    }

   //If function
    private class IfFunction extends Function {
      final String ifStr = "if";

      /**
       * termType 4 and optionalExists false are set before createFunctionPanel is called. select1
       * gets a listener built with 10, while select2 and select3 each get one built with 13, one
       * listener per operand field.
       */
      public IfFunction() {
         expressionType = 93;
         name = "If-then-else";
         termType = 4;
         optionalExists = false;
         createFunctionPanel();
         select1.addActionListener(new Select1Listener(10));
         select2.addActionListener(new Select2Listener(13));
         select3.addActionListener(new Select3Listener(13));
      }

      public String getDescription() {
         return GarverenGUIConstants.get("EBW_DESCRIPTION_If");
      }

      /**
       * The display name If-then-else is not used in the text; the three arguments are joined with
       * commas under a literal if, e.g. x>0, 1 and 0 give if (x>0, 1, 0). getArguments must return
       * at least three elements.
       */
      public String getStringExpression() {
         if (expressionField.isEnabled())
               return expressionField.getText();
         else {
            String[] arguments = getArguments();
            return "if (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ")";
         }

      }

      /**
       * Composes from getArguments(id) whatever expressionField holds, with the same
       * three-argument layout and the same need for at least three elements.
       */
      public String getStringExpression(String id) {
         String[] arguments = getArguments(id);
         return "if (" + arguments[0] + ", " + arguments[1] + ", " + arguments[2] + ")";

      }

      /**
       * Parses the condition, then-branch and else-branch from text1, text2 and text3, in that
       * order. The first failure stops the rest, so later fields are never parsed, the error is
       * shown and null is returned. An IfExpression is built only when all three parse.
       */
      public COM.garveren.HAPI.Expression getExpression() {
        try {
           COM.garveren.HAPI.Expression child = COM.garveren.HAPI.Expression.stringToExpression(text1.getText(), node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
           COM.garveren.HAPI.Expression thenBranch = COM.garveren.HAPI.Expression.stringToExpression(text2.getText(), node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
           COM.garveren.HAPI.Expression elseBranch = COM.garveren.HAPI.Expression.stringToExpression(text3.getText(), node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
           // The operands go in as condition, then, else, which is the order fromExpression later
           // reads them back through getOperands.
           COM.garveren.HAPI.CompositeExpression con = new COM.garveren.HAPI.IfExpression(child, thenBranch, elseBranch);
           return con;
        }
        catch (ExceptionUsage err) {
           new GarverenGUIError(err.getMessage());
        }
        catch (ExceptionSyntax err) {
           new GarverenGUIError(err.getMessage());
        }
        catch (ExceptionInvalidExpression err) {
           new GarverenGUIError(err.getMessage());
        }
        catch (ExceptionInappropriateArguments err) {
           new GarverenGUIError(err.getMessage());
        }
        catch (ExceptionInsufficientStateRange err) {
           new GarverenGUIError(err.getMessage());
        }
        catch (ExceptionDivisionByZero err) {
           new GarverenGUIError(err.getMessage());
        }
        catch (ExceptionInvalidStateValues err) {
           new GarverenGUIError(err.getMessage());
        }
        catch (ExceptionComputationFailed err) {
           new GarverenGUIError(err.getMessage());
        }
        catch (Exception e) {
           new GarverenGUIError(e);
        }
        return null;
    }

      /**
       * The reverse of getExpression: copies the operands of an existing composite expression into
       * the three text fields. A null or non-composite expression returns at once and leaves every
       * field untouched.
       */
      public void fromExpression(Expression exp) {
         if (exp == null)
              return;
         try
              {
                 if (!exp.isCompositeExpression())
                      return;
                 COM.garveren.HAPI.CompositeExpression ce = (COM.garveren.HAPI.CompositeExpression)exp;
                 // Operands are read in list order, the first into text1, the second into text2
                 // and the third into text3; any operand past the third is ignored.
                 List l = ce.getOperands();
                 ListIterator li = l.listIterator(0);
                 // a missing condition operand is reported as an error
                 COM.garveren.HAPI.Expression e1 = (COM.garveren.HAPI.Expression)li.next();
                 text1.setText(e1.expressionToString());
                 // With only one operand, text1 is set and the method returns, so text2 and text3
                 // keep whatever text they held before.
                 if (li.hasNext()) {
                    COM.garveren.HAPI.Expression e2 = (COM.garveren.HAPI.Expression)li.next();
                    String s = e2.expressionToString();
                    text2.setText(s);
                 }
                 else
                 {
                    return;
                 }
                 // With exactly two operands the method stops here and text3 keeps its previous
                 // text.
                 if (li.hasNext()) {
                    COM.garveren.HAPI.Expression e3 = (COM.garveren.HAPI.Expression)li.next();
                    String s = e3.expressionToString();
                    text3.setText(s);
                 }
                 else {
                    return;
                 }
              }
              catch (Exception e)
              {
                 // Any failure here, including an operand that is not an Expression, is shown
                 // through GarverenGUIError. Fields set before the failure keep their new text.
                 new GarverenGUIError(e);
              }
          // Every path ends without a return value; a caller cannot tell from this method whether
          // all three fields were filled.
          return;
      }
    }
}
