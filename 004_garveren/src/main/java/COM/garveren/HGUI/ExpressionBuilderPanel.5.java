package COM.garveren.HGUI;

import COM.garveren.HAPI.AbsExpression;
import COM.garveren.HAPI.CeilExpression;
import COM.garveren.HAPI.DivideExpression;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExpExpression;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.ExpressionList;
import COM.garveren.HAPI.FloorExpression;
import COM.garveren.HAPI.LogExpression;
import COM.garveren.HAPI.MaxExpression;
import COM.garveren.HAPI.MinExpression;
import COM.garveren.HAPI.ModExpression;
import COM.garveren.HAPI.MultiplyExpression;
import COM.garveren.HAPI.NegateExpression;
import COM.garveren.HAPI.PowerExpression;
import COM.garveren.HAPI.SubtractExpression;
import javax.swing.JPanel;

/**
 *  The panel for constructing expressions.
 */
public class ExpressionBuilderPanel  extends JPanel {

    /**
     * Supplies the model that every argument string is parsed against. It must be non-null before
     * any getExpression() call.
     */
    private Node            node;
    private Expression      expression;
    /**
     * Shared by every Function in this panel, so all argument fields are parsed by the same
     * parser.
     */
    ExpressionParser        expressionParser;


    /**
     * Binary infix subtraction built from two argument fields, giving "a - b" as text and a
     * SubtractExpression when parsed.
     */
    private class SubtractFunction  extends Function {

        public SubtractFunction() {
            super();
            // The type, name and term kind are assigned before createFunctionPanel() is called,
            // and the listeners are attached only after it. Keep that order when adding another
            // function.
            this.expressionType  = 98;
            this.name            = "-";
            this.termType        = 1;
            createFunctionPanel();
            // Each select button is bound to its own text field, so select1 fills text1 and
            // select2 fills text2.
            this.select1.addActionListener(new SelectListener(12, this.text1));
            this.select2.addActionListener(new SelectListener(12, this.text2));
        }

        @Override
        public String getDescription() {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Subtraction");
        }

        @Override
        public String getStringExpression() {
            // When the expression field is enabled its text is returned verbatim and the argument
            // fields are ignored. getExpression() does not make this check and always parses the
            // argument fields.
            if(expressionField.isEnabled()) {
                return expressionField.getText();
            } else {
                // Both operands go through wrapInParenthesis before being joined, so a compound
                // operand keeps its grouping around the infix operator. For example, with operands
                // "a" and "b" the result has the shape "a - b" with a single space on each side.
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

            // The operand order is kept, so text1 is the minuend and text2 the subtrahend.
            return new SubtractExpression(term1, term2);
        }
    }

    /**
     * Binary infix multiplication, built the same way as SubtractFunction.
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
     * Binary infix division, built the same way as SubtractFunction.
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

            // text1 is the dividend and text2 the divisor, and the order must not be swapped.
            return new DivideExpression(term1, term2);
        }
    }

    /**
     * Binary exponentiation, written with "^" and named "power".
     */
    private class PowerFunction  extends Function {
        /**
         * The operator written into the string form. The name field stays "power", so both must be
         * kept when changing either.
         */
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

                // Written infix with the "^" symbol rather than the name, for example "a ^ b",
                // with each side passed through wrapInParenthesis like the arithmetic operators.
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

            // text1 is the base and text2 the exponent.
            return new PowerExpression(term1, term2);
        }
    }

    /**
     * Variadic minimum over two required arguments and up to two optional ones.
     */
    private class  MinFunction extends Function {

        public MinFunction() {
            super();
            this.expressionType = 76;
            this.name           = "min";
            this.termType       = 6;
            // Only min and max set optionalExists, and only they attach listeners to the third and
            // fourth select buttons.
            this.optionalExists = true;
            createFunctionPanel();
            this.select1.addActionListener(new SelectListener(12, this.text1));
            this.select2.addActionListener(new SelectListener(12, this.text2));
            this.select3.addActionListener(new SelectListener(12, this.text3));
            // The fourth slot is optional, and getExpression() skips it when its text is empty.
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
                String[] args = getArguments();

                // The fourth argument is written only inside the branch where the third one is
                // present, so a filled fourth slot with a "?" third slot gives the two-argument
                // form "min (a, b)".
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

            // This overload always writes at least three arguments and adds the fourth only when
            // it is non-empty. It tests length rather than "?", unlike getStringExpression().
            if(args[3].length() > 0)
                return this.name + " (" + args[0] + ", " + args[1] + ", " + args[2] + ", " + args[3] + ")";
            else
                return this.name + " (" + args[0] + ", " + args[1] + ", " + args[2] + ")";
        }

        @Override
        public COM.garveren.HAPI.Expression getExpression() throws
                ExceptionGarveren {
            // Terms are appended in field order, so the MinExpression sees them as entered except
            // where an empty text3 is skipped.
            ExpressionList list = new ExpressionList();

            list.add(Expression.stringToExpression(this.text1.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser));
            list.add(COM.garveren.HAPI.Expression.stringToExpression(this.text2.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser));

            // text1 and text2 are always parsed, and text3 and text4 only when non-empty, so the
            // list holds two to four terms. An empty text3 with a filled text4 still adds text4,
            // as the third list entry.
            if (this.text3.getText().length() > 0) {
                list.add(COM.garveren.HAPI.Expression.stringToExpression(this.text3.getText(),
                        ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                        ExpressionBuilderPanel.this.expressionParser));
            }

            // Added independently of text3, so list position does not follow field number when
            // text3 is left empty.
            if (this.text4.getText().length() > 0) {
                list.add(COM.garveren.HAPI.Expression.stringToExpression(this.text4.getText(),
                        ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                        ExpressionBuilderPanel.this.expressionParser));
            }

            return new MinExpression(list);
        }
    }

    /**
     * Variadic maximum, with the same argument rules as MinFunction.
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

                // Same rule as MinFunction: a fourth argument appears only when the third is not
                // "?", and otherwise the two-argument form is written.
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

            // Three arguments are always written, and the fourth only if it is non-empty, as in
            // MinFunction.
            if(args[3].length() > 0)
                return this.name + " (" + args[0] + ", " + args[1] + ", " + args[2] + ", " + args[3] + ")";
            else
                return this.name + " (" + args[0] + ", " + args[1] + ", " + args[2] + ")";
        }

        @Override
        public COM.garveren.HAPI.Expression getExpression() throws
                ExceptionGarveren {
            // Filled in the same order and with the same skipping rule as MinFunction.
            ExpressionList list = new ExpressionList();

            list.add(Expression.stringToExpression(this.text1.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser));
            list.add(COM.garveren.HAPI.Expression.stringToExpression(this.text2.getText(),
                    ExpressionBuilderPanel.this.node.getAPINode().getModel(),
                    ExpressionBuilderPanel.this.expressionParser));

            // Same as MinFunction: the list holds two to four terms, and an empty text3 does not
            // stop text4 from being added.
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
     * Unary negation written with a leading minus sign.
     */
    private class NegateFunction  extends Function {
        /**
         * The string form uses this prefix symbol, not the name "negate".
         */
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

                // No space and explicit parentheses, so an argument x gives "-(x)", and a compound
                // argument such as "a + b" keeps its grouping as "-(a + b)".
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

            // A single argument field is parsed, so text2 and beyond are never read by this
            // function.
            return new NegateExpression(term);
        }
    }

    /**
     * Single-argument absolute value, written as "abs (x)".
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
     * Two-argument remainder, written in function form.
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

                // Written in function form, for example "mod (a, b)", although termType matches
                // the infix operators. The arguments are not wrapped because the call's own
                // parentheses and comma already delimit them.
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

            // text1 is the dividend and text2 the modulus.
            return new ModExpression(term1, term2);
        }
    }

    /**
     * Single-argument floor, written as "floor (x)".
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
     * Single-argument ceiling, written as "ceil (x)" although named "ceiling".
     */
    private class CeilingFunction  extends Function {

        /**
         * The string form is written with "ceil" although the name field is "ceiling", so x gives
         * "ceil (x)".
         */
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
     * Single-argument logarithm, written as "log (x)".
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
     * Single-argument exponential, written as "exp (x)".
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
}
