package COM.garveren.HAPI;

/**
   Representation of a quantile expression, that is
   prob(x &lt;= &lt;argument&gt;) &gt;= p.
   <B>Hide this class when generating HAPI documentation.</B>

   @see CompositeExpression
   @see #Expression
*/

public class QuantileExpression extends CompositeExpression {
    /**
       Create a quantile expression.
       
       @param node The node for which the quantile is wanted.
       @param probability The expression that is to be calculated.
       
       @see Expression#Expression(Expression,Expression)
       @see Expression#quantile
       {@garveren.include RunTimeException}
    */
    public QuantileExpression(Node node, Expression probability) throws ExceptionGarveren {
	// The node is wrapped as a NodeExpression to serve as the first argument. The probability is
	// the second argument.
	super(new NodeExpression(node), probability, 79 /* H_EXPRESSION_QUANTILE */);
    }
    
   /**
       @exclude
    */
    protected QuantileExpression(ExpressionList arguments) throws ExceptionGarveren {
	// Uses the same operator code 79 as the public constructor.
	super(arguments, 79 /* H_EXPRESSION_QUANTILE */);
    }


    /** @exclude */
    public int getOperator() {
	// This must match the code used in both constructors.
	return 79 /* H_EXPRESSION_QUANTILE */;
    }
}
