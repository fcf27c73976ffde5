/*
 * Six inner Function subclasses turn a distribution form in the expression builder into either
 * display text or a HAPI distribution Expression: Gamma, Exponential, Weibull, Uniform, Triangular
 * and PERT. Each constructor sets the inherited name and type fields, calls createFunctionPanel,
 * then adds listeners to the select buttons it uses, from two up to four. getStringExpression
 * returns the free-text expressionField when it is enabled, and otherwise joins the argument
 * strings as "Name (a, b, ...)". getExpression parses each text field against the model of the
 * outer node with the outer expressionParser and builds the distribution. On any exception it
 * reports through GarverenGUIError and returns null.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionComputationFailed;
import COM.garveren.HAPI.ExceptionDivisionByZero;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInappropriateArguments;
import COM.garveren.HAPI.ExceptionInsufficientStateRange;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidStateValues;
import COM.garveren.HAPI.ExceptionSyntax;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.ExponentialDistribution;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.GammaDistribution;
import COM.garveren.HAPI.PERTDistribution;
import COM.garveren.HAPI.TriangularDistribution;
import COM.garveren.HAPI.UniformDistribution;
import COM.garveren.HAPI.WeibullDistribution;
import javax.swing.JPanel;

/**
 * The outer panel holds the state that every inner function reads: node, whose API node's model
 * scopes each parse, and expressionParser, which is passed to every parse call in getExpression.
 */
public class ExpressionBuilderPanel extends JPanel
  {

      /**
       * Each getExpression dereferences this through getAPINode().getModel(). If it is null there,
       * the NullPointerException falls to the final catch (Exception) and the method returns null.
       */
      private Node       node;
      private Expression expression;
      /**
       * Package-private, unlike the other two fields. Every inner getExpression passes it to
       * Expression.stringToExpression, while the Weibull three-parameter probe passes null
       * instead.
       */
      ExpressionParser   expressionParser;

  //----------------------------------------------------------------------
  // function classes
  //----------------------------------------------------------------------

    //----------------------------------------------------------------
    // gamma
    //----------------------------------------------------------------


    private class GammaFunction extends Function
      {

        //----------------------------------------
        // GammaFunction constructor
        //----------------------------------------

        public GammaFunction()
          {
            // The inherited constructor runs first, so the assignments below take effect after it.
            super();

            // Gamma's third argument is the optional one: getExpression omits it when text3 is
            // empty, and getStringExpression omits it when its slot holds "?".
            optionalExists = true;
            // expressionType and termType are fixed codes for this function. Each of the six
            // subclasses uses a different pair, 63 and 20 here.
            expressionType = 63;
            name = "Gamma";
            termType = 20;

            // Runs after the fields above are assigned and before select1 to select3 are given
            // listeners.
            createFunctionPanel();

            // Each select button gets a listener of the matching SelectNListener class, all built
            // with the same argument 15. Gamma wires three of them, one per argument.
            select1.addActionListener(new Select1Listener(15));
            select2.addActionListener(new Select2Listener(15));
            select3.addActionListener(new Select3Listener(15));
          }

        //----------------------------------------
        // function description getDescription
        //----------------------------------------

        public String getDescription()
        {
            // The text is looked up in GarverenGUIConstants under a per-function key rather than
            // being written out here.
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Gamma");
        }

        //----------------------------------------
        // function expression getStringExpression
        //----------------------------------------

        public String getStringExpression()
          {
            // When expressionField is enabled, its text is returned as is and the argument fields
            // are not read.
            if (expressionField.isEnabled())
              return expressionField.getText();

            // Indices 0 to 2 are read below, so the array must hold at least three entries.
            String[] argument = getArguments();

            // The != test compares the reference with the "?" literal. When slot 2 holds that
            // literal, the optional argument is dropped, so {"a", "b", "?"} gives "Gamma (a, b)"
            // and {"a", "b", "c"} gives "Gamma (a, b, c)".
            if( argument[2] != "?")
              return name + " (" + argument[0] + ", " + argument[1] + ", " + argument[2] + ")";
            else
              return name + " (" + argument[0] + ", " + argument[1] + ")";
          }

        /**
         * Formats the same way as the no-argument form, but the strings come from
         * getArguments(optionalStr) and expressionField is never consulted.
         */
        public String getStringExpression(String optionalStr) {
            String[] argument = getArguments(optionalStr);

            if( argument[2] != "?")
              return name + " (" + argument[0] + ", " + argument[1] + ", " + argument[2] + ")";
            else
              return name + " (" + argument[0] + ", " + argument[1] + ")";

        }

        //----------------------------------------
        // function expression getExpression
        //----------------------------------------

        public Expression getExpression()
          {
            try {
              // Both required arguments are parsed from their text fields against the outer node's
              // model. A parse failure here throws before the optional third field is read.
              Expression arg1 = Expression.stringToExpression(text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
              Expression arg2 = Expression.stringToExpression(text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);

              Expression arg3 = null;

              // An empty third field leaves arg3 null. Any non-empty text is parsed, even
              // whitespace, because only the length is tested.
              if( text3.getText().length() > 0 )
                arg3 = Expression.stringToExpression(text3.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);

              // The null check picks the constructor. For example, texts "2", "3" and "" give the
              // two-argument GammaDistribution, while a parsed third field gives the
              // three-argument one.
              if( arg3 != null )
                return (Expression)new GammaDistribution(arg1, arg2, arg3);
              else
                return (Expression)new GammaDistribution(arg1, arg2);

            } catch (ExceptionUsage error1) {
              // Each HAPI failure is reported through GarverenGUIError with its message. Control then
              // falls through to the null return.
              new GarverenGUIError(error1.getMessage());
            } catch (ExceptionSyntax error2) {
              new GarverenGUIError(error2.getMessage());
            } catch (ExceptionInvalidExpression error3) {
              new GarverenGUIError(error3.getMessage());
            } catch( ExceptionInappropriateArguments error4 ) {
              new GarverenGUIError(error4.getMessage());
            }
            catch( ExceptionInsufficientStateRange error5 )
            {
                // These HAPI exceptions are caught ahead of catch (Exception), since Java rejects
                // a catch clause that an earlier, broader clause already covers.
                new GarverenGUIError(error5.getMessage());
            }
            catch( ExceptionDivisionByZero error6 )
            {
                new GarverenGUIError(error6.getMessage());
            }
            catch( ExceptionInvalidStateValues error7 )
            {
                new GarverenGUIError(error7.getMessage());
            }
            catch( ExceptionComputationFailed error8 )
            {
                new GarverenGUIError(error8.getMessage());
            }
            catch( Exception error9 ) {
              // Any other exception is passed to GarverenGUIError whole, not just its message.
              new GarverenGUIError(error9);
            }
            // Reached only after a caught exception, because every path through the try returns.
            // Callers must treat null as a failed build.
            return null;
          }
      }


    //----------------------------------------------------------------
    // exponential
    //----------------------------------------------------------------

    private class ExponentialFunction extends Function
      {

        //----------------------------------------
        // ExponentialFunction constructor
        //----------------------------------------

        public ExponentialFunction()
          {
            super();

            // Exponential's optional argument is the second one, read from text2.
            optionalExists = true;
            // The codes are 64 and 14 for this function, set before createFunctionPanel as in the
            // other constructors.
            expressionType = 64;
            name = "Exponential";
            termType = 14;

            createFunctionPanel();

            // Both the first field and the optional second field get a selector listener.
            select1.addActionListener(new Select1Listener(15));
            select2.addActionListener(new Select2Listener(15));
          }

        //----------------------------------------
        // function description getDescription
        //----------------------------------------

        public String getDescription()
        {
            return GarverenGUIConstants.get("EBW_DESCRIPTION_Exponential");
        }

        //----------------------------------------
        // function expression getStringExpression
        //----------------------------------------

        public String getStringExpression()
          {
            // As in the other functions, an enabled expressionField returns its text before any
            // argument is read.
            if (expressionField.isEnabled())
              return expressionField.getText();

            String[] argument = getArguments();

            // Only slots 0 and 1 are read: {"x", "?"} yields "Exponential (x)" and {"x", "y"}
            // yields "Exponential (x, y)".
            if( argument[1] != "?")
              return name + " (" + argument[0] + ", " + argument[1] + ")";
            else
              return name + " (" + argument[0] + ")";
          }

        /**
         * Builds the text from getArguments(optionalStr) and skips the expressionField check.
         * Otherwise it formats the same way.
         */
        public String getStringExpression(String optionalStr) {
            String[] argument = getArguments(optionalStr);

              if( argument[1] != "?")
                return name + " (" + argument[0] + ", " + argument[1] + ")";
              else
                return name + " (" + argument[0] + ")";

        }

        //----------------------------------------
        // function expression getExpression
        //----------------------------------------

        public Expression getExpression()
          {
            try {
              // The first field is required. Its parse always runs, and any failure goes to the
              // catches below.
              Expression arg1 = Expression.stringToExpression(text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
              Expression arg2 = null;
              // An empty second field means the single-argument ExponentialDistribution is built.
              // Non-empty text must parse, or the method returns null.
              if( text2.getText().length() > 0 )
                arg2 = Expression.stringToExpression(text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);

              if( arg2 != null )
                return (Expression)new ExponentialDistribution(arg1, arg2);
              else
                return (Expression)new ExponentialDistribution(arg1);

            } catch (ExceptionUsage error1) {
              new GarverenGUIError(error1.getMessage());
            } catch (ExceptionSyntax error2) {
              new GarverenGUIError(error2.getMessage());
            } catch (ExceptionInvalidExpression error3) {
              new GarverenGUIError(error3.getMessage());
            } catch( ExceptionInappropriateArguments error4 ) {
              new GarverenGUIError(error4.getMessage());
            }
            catch( ExceptionInsufficientStateRange error5 )
            {
                new GarverenGUIError(error5.getMessage());
            }
            catch( ExceptionDivisionByZero error6 )
            {
                new GarverenGUIError(error6.getMessage());
            }
            catch( ExceptionInvalidStateValues error7 )
            {
                new GarverenGUIError(error7.getMessage());
            }
            catch( ExceptionComputationFailed error8 )
            {
                new GarverenGUIError(error8.getMessage());
            }
            catch( Exception error9 ) {
              new GarverenGUIError(error9);
            }
            // As in Gamma, null signals that a parse or the constructor failed after the error was
            // reported.
            return null;
          }
      }


    //----------------------------------------------------------------
    // weibull
    //----------------------------------------------------------------

    private class WeibullFunction extends Function
      {

        //----------------------------------------
        // WeibullFunction constructor
        //----------------------------------------

        public WeibullFunction()
          {
            super();

            // Weibull's third argument is optional, matching the two- and three-argument
            // WeibullDistribution constructors used in getExpression.
            optionalExists = true;
            expressionType = 65;
            name = "Weibull";
            termType = 13;

            createFunctionPanel();

            // Three selectors are wired, one per argument slot, including the optional third.
            select1.addActionListener(new Select1Listener(15));
            select2.addActionListener(new Select2Listener(15));
            select3.addActionListener(new Select3Listener(15));
          }

        //----------------------------------------
        // function description getDescription
        //----------------------------------------

        public String getDescription()
        {
          return GarverenGUIConstants.get("EBW_DESCRIPTION_Weibull");
        }

        //----------------------------------------
        // function expression getStringExpression
        //----------------------------------------

        public String getStringExpression()
          {
            if (expressionField.isEnabled())
              return expressionField.getText();

            String[] argument = getArguments();

            // Slot 2 decides the form: {"k", "l", "?"} gives "Weibull (k, l)", and any other value
            // in slot 2 gives the three-argument text.
            if( argument[2] != "?")
              return name + " (" + argument[0] + ", " + argument[1] + ", " + argument[2] + ")";
            else
              return name + " (" + argument[0] + ", " + argument[1] + ")";
          }

        /**
         * Builds the text from getArguments(optionalStr) without consulting expressionField.
         * Otherwise it matches the method above.
         */
        public String getStringExpression(String optionalStr) {
          String[] argument = getArguments(optionalStr);

          if( argument[2] != "?")
            return name + " (" + argument[0] + ", " + argument[1] + ", " + argument[2] + ")";
          else
            return name + " (" + argument[0] + ", " + argument[1] + ")";

      }

        //----------------------------------------
        // function expression getExpression
        //----------------------------------------

        public Expression getExpression()
          {
            try {
              // The first two fields are always parsed with the outer parser and the outer node's
              // model.
              Expression arg1 = Expression.stringToExpression(text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
              Expression arg2 = Expression.stringToExpression(text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);

              Expression arg3 = null;

              // Only non-empty third-field text is parsed. An empty field selects the two-argument
              // WeibullDistribution below.
              if( text3.getText().length() > 0 )
                arg3 = Expression.stringToExpression(text3.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);

              if( arg3 != null )
                return (Expression)new WeibullDistribution(arg1, arg2, arg3);
              else
                return (Expression)new WeibullDistribution(arg1, arg2);

            } catch (ExceptionUsage error1) {
              new GarverenGUIError(error1.getMessage());
            } catch (ExceptionSyntax error2) {
              new GarverenGUIError(error2.getMessage());
            } catch (ExceptionInvalidExpression error3) {
              new GarverenGUIError(error3.getMessage());
            } catch( ExceptionInappropriateArguments error4 ) {
              new GarverenGUIError(error4.getMessage());
            }
            catch( ExceptionInsufficientStateRange error5 )
            {
                new GarverenGUIError(error5.getMessage());
            }
            catch( ExceptionDivisionByZero error6 )
            {
                new GarverenGUIError(error6.getMessage());
            }
            catch( ExceptionInvalidStateValues error7 )
            {
                new GarverenGUIError(error7.getMessage());
            }
            catch( ExceptionComputationFailed error8 )
            {
                new GarverenGUIError(error8.getMessage());
            }
            catch( Exception error9 ) {
              new GarverenGUIError(error9);
            }
            return null;
          }

        //----------------------------------------
        // ThreeParameterSupport
        //----------------------------------------


        protected boolean threeParameterSupport(Node node) {
            // the expression is never evaluated - just parsed to see if
            // the three-parameter form is recognized

            try {
              // Parses a fixed three-argument sample with a null parser and the model of the node
              // parameter. That parameter shadows the outer field, so the check does not depend on
              // ExpressionBuilderPanel.this.node.
              Expression.stringToExpression("Weibull(1,2,3)", node.getAPINode().getModel(), null);
            }
            catch (ExceptionGarveren e) {
              // Any HAPI exception, not only a syntax error, counts as "not supported". Exceptions
              // outside ExceptionGarveren are not caught here.
              return false;
            }
            // Reached only when stringToExpression returns normally. The parsed Expression is
            // discarded.
            return true;
          }
      }


    //----------------------------------------------------------------
    // uniform
    //----------------------------------------------------------------

    private class UniformFunction extends Function
      {
        //----------------------------------------
        // UniformFunction constructor
        //----------------------------------------
        public UniformFunction()
          {
            super();

            // optionalExists is not set here, unlike in Gamma, Exponential, Weibull and PERT. Both
            // Uniform arguments are always used.
            expressionType = 66;
            name = "Uniform";
            termType = 15;

            createFunctionPanel();

            // Only two selectors are wired, matching the two arguments.
            select1.addActionListener(new Select1Listener(15));
            select2.addActionListener(new Select2Listener(15));
          }

        //----------------------------------------
        // function description getDescription
        //----------------------------------------
        public String getDescription()
        {
          return GarverenGUIConstants.get("EBW_DESCRIPTION_Uniform");
        }

        //----------------------------------------
        // function expression getStringExpression
        //----------------------------------------
        public String getStringExpression()
          {
            if (expressionField.isEnabled())
              return expressionField.getText();

            String[] argument = getArguments();

            // Always formats two arguments, with no "?" check: {"a", "b"} gives "Uniform (a, b)".
            return name + " (" + argument[0] + ", " + argument[1] + ")";
          }

        /**
         * Gives the same two-argument text built from getArguments(optionalStr), without
         * consulting expressionField.
         */
        public String getStringExpression(String optionalStr) {

              String[] argument = getArguments(optionalStr);

              return name + " (" + argument[0] + ", " + argument[1] + ")";

        }

        //----------------------------------------
        // function expression getExpression
        //----------------------------------------
        public Expression getExpression()
          {
            try {
              // Both fields are parsed with no emptiness check, so whatever stringToExpression
              // does with empty text decides the outcome.
              Expression arg1 = Expression.stringToExpression(text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
              Expression arg2 = Expression.stringToExpression(text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);

              // Built only when both parses succeed. Any exception from a parse or from the
              // constructor leads to the null return.
              return (Expression)new UniformDistribution(arg1, arg2);

            } catch (ExceptionUsage error1) {
              new GarverenGUIError(error1.getMessage());
            } catch (ExceptionSyntax error2) {
              new GarverenGUIError(error2.getMessage());
            } catch (ExceptionInvalidExpression error3) {
              new GarverenGUIError(error3.getMessage());
            } catch( ExceptionInappropriateArguments error4 ) {
              new GarverenGUIError(error4.getMessage());
            }
            catch( ExceptionInsufficientStateRange error5 )
            {
                new GarverenGUIError(error5.getMessage());
            }
            catch( ExceptionDivisionByZero error6 )
            {
                new GarverenGUIError(error6.getMessage());
            }
            catch( ExceptionInvalidStateValues error7 )
            {
                new GarverenGUIError(error7.getMessage());
            }
            catch( ExceptionComputationFailed error8 )
            {
                new GarverenGUIError(error8.getMessage());
            }
            catch( Exception error9 ) {
              new GarverenGUIError(error9);
            }
            return null;
          }
      }


    //----------------------------------------------------------------
    // triangular
    //----------------------------------------------------------------

    private class TriangularFunction extends Function
      {
        //----------------------------------------
        // TriangularFunction constructor
        //----------------------------------------
        public TriangularFunction()
          {
            super();

            // No optionalExists flag is set here: all three Triangular arguments are required.
            expressionType = 67;
            name = "Triangular";
            termType = 16;

            createFunctionPanel();

            select1.addActionListener(new Select1Listener(15));
            select2.addActionListener(new Select2Listener(15));
            // Three selectors are wired, one for each required argument.
            select3.addActionListener(new Select3Listener(15));
          }

        //----------------------------------------
        // function description getDescription
        //----------------------------------------
        public String getDescription()
        {
          return GarverenGUIConstants.get("EBW_DESCRIPTION_Triangular");
        }

        //----------------------------------------
        // function expression getStringExpression
        //----------------------------------------
        public String getStringExpression()
          {
            if (expressionField.isEnabled())
              return expressionField.getText();

            String[] argument = getArguments();

            // All three slots are always formatted: {"1", "2", "3"} gives "Triangular (1, 2, 3)".
            return name + " (" + argument[0] + ", " + argument[1] + ", " + argument[2] +  ")";
          }

        public String getStringExpression(String optionalStr) {

              // Gives the same three-argument text from getArguments(optionalStr), with no
              // expressionField check.
              String[] argument = getArguments(optionalStr);

              return name + " (" + argument[0] + ", " + argument[1] + ", " + argument[2] + ")";

        }

        //----------------------------------------
        // function expression getExpression
        //----------------------------------------
        public Expression getExpression()
          {
            try {
              // All three fields are parsed in order. The first failure skips the rest and goes to
              // the catches.
              Expression arg1 = Expression.stringToExpression(text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
              Expression arg2 = Expression.stringToExpression(text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
              Expression arg3 = Expression.stringToExpression(text3.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);

              // Unlike the functions with an optional argument, there is only one constructor
              // call.
              return (Expression)new TriangularDistribution(arg1, arg2, arg3);


            } catch (ExceptionUsage error1) {
              new GarverenGUIError(error1.getMessage());
            } catch (ExceptionSyntax error2) {
              new GarverenGUIError(error2.getMessage());
            } catch (ExceptionInvalidExpression error3) {
              new GarverenGUIError(error3.getMessage());
            } catch( ExceptionInappropriateArguments error4 ) {
              new GarverenGUIError(error4.getMessage());
            }
            catch( ExceptionInsufficientStateRange error5 )
            {
                new GarverenGUIError(error5.getMessage());
            }
            catch( ExceptionDivisionByZero error6 )
            {
                new GarverenGUIError(error6.getMessage());
            }
            catch( ExceptionInvalidStateValues error7 )
            {
                new GarverenGUIError(error7.getMessage());
            }
            catch( ExceptionComputationFailed error8 )
            {
                new GarverenGUIError(error8.getMessage());
            }
            catch( Exception error9 ) {
              new GarverenGUIError(error9);
            }
            return null;
          }
      }

    //----------------------------------------------------------------
    // PERT
    //----------------------------------------------------------------

    private class PERTFunction extends Function
      {

        //----------------------------------------
        // PERTFunction constructor
        //----------------------------------------

        public PERTFunction()
          {
            super();

            // PERT's optional argument is the fourth. The first three are required.
            optionalExists = true;
            expressionType = 68;
            name = "PERT";
            termType = 17;

            createFunctionPanel();

            select1.addActionListener(new Select1Listener(15));
            select2.addActionListener(new Select2Listener(15));
            select3.addActionListener(new Select3Listener(15));
            // PERT is the only function here with a fourth selector, select4, wired like the
            // others.
            select4.addActionListener(new Select4Listener(15));
          }

        //----------------------------------------
        // function description getDescription
        //----------------------------------------
        public String getDescription()
        {
            // The lookup key spells Pert, while name is PERT, so the key cannot be derived from
            // name.
            return  GarverenGUIConstants.get("EBW_DESCRIPTION_Pert");
        }

        //----------------------------------------
        // function expression getStringExpression
        //----------------------------------------
        public String getStringExpression()
          {
            if (expressionField.isEnabled())
              return expressionField.getText();

            String[] argument = getArguments();

            // Slot 3 holds the optional argument: {"a", "b", "c", "?"} gives "PERT (a, b, c)", and
            // a fourth value gives the four-argument text.
            if(argument[3] != "?")
              return name + " (" + argument[0] + ", " + argument[1] + ", " + argument[2] + ", " + argument[3] + ")";
            else
              return name + " (" + argument[0] + ", " + argument[1] + ", " + argument[2] + ")";


          }
        /**
         * Uses the same formatting from getArguments(optionalStr), without the expressionField
         * check.
         */
        public String getStringExpression(String optionalStr) {
          String[] argument = getArguments(optionalStr);

          if(argument[3] != "?")
            return name + " (" + argument[0] + ", " + argument[1] + ", " + argument[2] + ", " + argument[3] + ")";
          else
            return name + " (" + argument[0] + ", " + argument[1] + ", " + argument[2] + ")";

        }


        //----------------------------------------
        // function expression getExpression
        //----------------------------------------

        public Expression getExpression()
          {
            try {
              // The first three fields are always parsed. Only the fourth is guarded by an
              // emptiness check.
              Expression arg1 = Expression.stringToExpression(text1.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
              Expression arg2 = Expression.stringToExpression(text2.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);
              Expression arg3 = Expression.stringToExpression(text3.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);

              Expression arg4 = null;

              // Empty fourth-field text leaves arg4 null, which selects the three-argument
              // PERTDistribution.
              if( text4.getText().length() > 0 )
                arg4 = Expression.stringToExpression(text4.getText(), ExpressionBuilderPanel.this.node.getAPINode().getModel(), ExpressionBuilderPanel.this.expressionParser);

              if( arg4 != null )
                return (Expression)new PERTDistribution(arg1, arg2, arg3, arg4);
              else
                return (Expression)new PERTDistribution(arg1, arg2, arg3);

            } catch (ExceptionUsage error1) {
              new GarverenGUIError(error1.getMessage());
            } catch (ExceptionSyntax error2) {
              new GarverenGUIError(error2.getMessage());
            } catch (ExceptionInvalidExpression error3) {
              new GarverenGUIError(error3.getMessage());
            } catch( ExceptionInappropriateArguments error4 ) {
              new GarverenGUIError(error4.getMessage());
            }
            catch( ExceptionInsufficientStateRange error5 )
            {
                new GarverenGUIError(error5.getMessage());
            }
            catch( ExceptionDivisionByZero error6 )
            {
                new GarverenGUIError(error6.getMessage());
            }
            catch( ExceptionInvalidStateValues error7 )
            {
                new GarverenGUIError(error7.getMessage());
            }
            catch( ExceptionComputationFailed error8 )
            {
                new GarverenGUIError(error8.getMessage());
            }
            catch( Exception error9 ) {
              new GarverenGUIError(error9);

            }
            // null again means no distribution could be built, and the error has already been
            // passed to GarverenGUIError.
            return null;
          }
      }
}
