package COM.garveren.HGUI;
import COM.garveren.HAPI.BinomialDistribution;
import COM.garveren.HAPI.CompositeExpression;
import COM.garveren.HAPI.CosExpression;
import COM.garveren.HAPI.CoshExpression;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.GeometricDistribution;
import COM.garveren.HAPI.IfExpression;
import COM.garveren.HAPI.Log10Expression;
import COM.garveren.HAPI.Log2Expression;
import COM.garveren.HAPI.NegativeBinomialDistribution;
import COM.garveren.HAPI.PoissonDistribution;
import COM.garveren.HAPI.SinExpression;
import COM.garveren.HAPI.SinhExpression;
import COM.garveren.HAPI.SqrtExpression;
import COM.garveren.HAPI.TanExpression;
import COM.garveren.HAPI.TanhExpression;
import java.util.ListIterator;
import java.util.Vector;
import javax.swing.JPanel;

/**
 *  Contains all the mathematical functions and distributions an {@link COM.garveren.HAPI.Expression } can be constructed from.
 *
 */
public class ExpressionBuilderPanel extends JPanel {
    private Node node;
    private Expression expression;
    /**
     * Shared by every function's getExpression() to parse the text of its argument fields.
     */
    ExpressionParser expressionParser;
    /**
     * Holds argument strings from the fifth on, at indices 4 and up; fromExpression writes them
     * there.
     */
    private String[] userArguments;

    /**
     * Builds sqrt from one argument field. The other one-argument functions below follow this
     * pattern and differ only in name, type codes, description key and the expression class built.
     */
    private class SqrtFunction extends Function {
        public SqrtFunction() {
            // Type, name and term type are assigned before createFunctionPanel() is called, and
            // select1 gets its listener only afterwards.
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
            // When expressionField is enabled its text is returned as typed, and the argument
            // fields are ignored.
            if (expressionField.isEnabled()) {
                return expressionField.getText();
            }
            // Only args[0] is used; an argument "x" gives "sqrt (x)".
            String[] args = getArguments();
            return name+" ("+args[0]+")";
        }

        /**
         * This variant always builds from the arguments, even when expressionField is enabled.
         */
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
     * log2 of one argument, following the SqrtFunction pattern.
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
     * log10 of one argument, following the SqrtFunction pattern.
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
     * sinh of one argument, following the SqrtFunction pattern.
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
     * cosh of one argument, following the SqrtFunction pattern.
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
     * tanh of one argument, following the SqrtFunction pattern.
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
     * sin of one argument, following the SqrtFunction pattern.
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
     * cos of one argument, following the SqrtFunction pattern.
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
     * tan of one argument, following the SqrtFunction pattern.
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
     * Three-argument if-then-else; unlike the other functions it overrides fromExpression to fill
     * its fields from an existing expression.
     */
    private class IfFunction extends Function {
        final String ifStr = "if";
        /**
         * optionalExists is cleared, like the other settings, before createFunctionPanel() is
         * called.
         */
        public IfFunction() {
            super();
            expressionType = 93;
            name = "If-then-else";
            termType = 4;
            optionalExists = false;
            createFunctionPanel();
            // The first field uses selector kind 10, while the two branch fields use kind 13.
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
            // The literal "if" is written instead of name, because name holds the display label
            // "If-then-else".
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

        @Override
        public void fromExpression(Expression expr) {
            // A null expression leaves all fields as they were.
            if (expr == null) return;
            // Expressions the table model rejects are still split into argument strings by
            // InvalidExpression, so their parts fill the same fields as a valid expression would.
            if (!ExpressionTableModel.isValidExpression(expr)) {
                try {
                    // The flag is true only when the node's class is exactly UtilityNode; a
                    // subclass gives false.
                    InvalidExpression invExpr = new InvalidExpression(expr,node.getClass().equals(UtilityNode.class));
                    Vector arguments = invExpr.getArguments();
                    // Each size check stops filling once the arguments run out, so later fields
                    // keep their previous text. For example, two arguments fill text1 and text2
                    // and leave text3 untouched.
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
                    // Arguments from the fifth on go into userArguments at their own index,
                    // starting at 4.
                    for (int i=4; i<arguments.size(); i++) {
                        userArguments[i] = (String)arguments.get(i);
                    }
                }
                catch (Exception ex) {
                    // Any failure in this path is dropped without a message, leaving whatever
                    // fields were already filled.
                    return;
                }
            }
            else try {
                // Only composite expressions are unpacked; any other valid expression leaves the
                // fields unchanged.
                if (expr.isCompositeExpression()) {
                    // Operands are read in the same order getExpression() passes them to
                    // IfExpression, then any extras.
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
                        // i starts at 3 so the first extra operand lands at index 4, as in the
                        // invalid path. The loop stops at userArguments.length - 1, and further
                        // operands are dropped. For example, length 6 fills indices 4 and 5 only.
                        int i=3;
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
     * Two-argument distribution; both fields use selector kind 14. Arguments "a" and "b" give
     * "Binomial (a, b)".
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
            // text1 is parsed before text2, so an error in the first field stops the build before
            // the second is read.
            Expression expr1 = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            Expression expr2 = Expression.stringToExpression(text2.getText(),node.getAPINode().getModel(),expressionParser);
            return new BinomialDistribution(expr1,expr2);
        }
    }

    /**
     * One-argument distribution with selector kind 14; "p" gives "Geometric (p)".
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
     * Two-argument distribution; both fields use selector kind 14. Arguments "a" and "b" give
     * "NegativeBinomial (a, b)".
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
            // text1 is parsed before text2, so an error in the first field stops the build before
            // the second is read.
            Expression expr1 = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            Expression expr2 = Expression.stringToExpression(text2.getText(),node.getAPINode().getModel(),expressionParser);
            return new NegativeBinomialDistribution(expr1,expr2);
        }
    }

    /**
     * One-argument distribution with selector kind 14; "m" gives "Poisson (m)".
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
}
