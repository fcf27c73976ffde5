package COM.garveren.HGUI;
import COM.garveren.HAPI.BetaDistribution;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExponentialDistribution;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.GammaDistribution;
import COM.garveren.HAPI.LogNormalDistribution;
import COM.garveren.HAPI.NormalDistribution;
import COM.garveren.HAPI.PERTDistribution;
import COM.garveren.HAPI.TriangularDistribution;
import COM.garveren.HAPI.UniformDistribution;
import COM.garveren.HAPI.WeibullDistribution;
import javax.swing.JPanel;

/**
 * Panel for building expressions. The nested function classes for the
 * probability distributions (Normal through PERT) each give their description,
 * their text form and their distribution object.
 */
public class ExpressionBuilderPanel extends JPanel {

    /**
     * Node whose model every argument is parsed against. It must be set before any getExpression
     * call.
     */
    private Node node;

    private Expression expression;

    /**
     * Passed to every argument parse in getExpression. The Weibull probe passes null instead.
     */
    ExpressionParser expressionParser;

    //---------------- Arguments for functions -------------------------------
    //-------------------------- Normal() ------------------------------
    private class NormalFunction extends Function {

        /**
         * The type codes and name are set before createFunctionPanel, and the listeners are
         * attached after it. Each select button is paired with the text field of the same number.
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
            // Text typed in the free expression field wins. The argument fields are read only
            // while that field is disabled.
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

        public LogNormalFunction() {
                super();
                // optionalExists is set only for the functions with trailing optional arguments.
                // Normal, Uniform and Triangular leave it as inherited.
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
                // An optional argument that getArguments reports as "?" is treated as not given.
                // It is left out of the text, which gives the two-argument form.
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
            Expression shift = null;
            // An empty shift field means no shift, and the two-argument constructor is used. Any
            // non-empty text, even only blanks, goes to the parser and may throw.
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
         * Two required shape fields, then min and max as optional fields three and four.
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
                // The fourth argument is looked at only when the third is present, so the text
                // never carries a max without a min.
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

            // Same nesting as the version without a node: a fourth argument is written only after
            // a third one.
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
            // The bounds are used only as a pair. If just one of the min and max fields has text,
            // that text is still parsed and can still throw, but the two-argument Beta is built
            // and the lone bound is dropped.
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
         * Two required fields and an optional third.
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

        /**
         * The third argument is passed only when its field has text; otherwise the two-argument
         * Gamma is built.
         */
        @Override
        public Expression getExpression() throws ExceptionGarveren {
            Expression alpha,beta;
            alpha = Expression.stringToExpression(text1.getText(),node.getAPINode().getModel(),expressionParser);
            beta = Expression.stringToExpression(text2.getText(),node.getAPINode().getModel(),expressionParser);
            Expression lambda = null;
            if (text3.getText().length()>0) {
                lambda = Expression.stringToExpression(text3.getText(),node.getAPINode().getModel(),expressionParser);
            }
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
         * One required argument and an optional shift in the second slot, so the text checks
         * arguments[1] rather than arguments[2].
         */
        public ExponentialFunction() {
                super();
                optionalExists = true;
                expressionType = 64;
                name = "Exponential";
                termType = 14;
                createFunctionPanel();
                select1.addActionListener(new Function.SelectListener(15,text1));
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
                // A second argument of "?" drops it, leaving the one-argument form.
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
            // An empty second field gives the one-argument Exponential; non-empty text is parsed
            // and may throw.
            if (text2.getText().length()>0) {
                shift = Expression.stringToExpression(text2.getText(),node.getAPINode().getModel(),expressionParser);
            }
            if (shift != null) {
                return new ExponentialDistribution(invScale,shift);
            } else {
                return new ExponentialDistribution(invScale);
            }
        }

    }

//-------------------------- Weibull() ---------------------------------
    private class WeibullFunction extends Function {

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
            // An empty third field gives the two-argument Weibull. This does not consult
            // threeParameterSupport, so a third value is passed whenever it is typed.
            if (text3.getText().length()>0) {
                lambda = Expression.stringToExpression(text3.getText(),node.getAPINode().getModel(),expressionParser);
            }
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
         * Both arguments are required, and no optional form exists.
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

        /**
         * Both fields are always parsed, so an empty one goes to the parser as it stands.
         */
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
         * Three required arguments with no optional form, so optionalExists stays unset.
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

        /**
         * The three fields are parsed in the order low, mode, high, and the first failure stops
         * the call.
         */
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
         * Three required arguments, low, mode and high, plus an optional fourth, shape.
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
                // The first three arguments are always written; only the fourth is optional.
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
            // An empty shape field builds the three-argument PERT.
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

}
