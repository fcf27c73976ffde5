package COM.garveren.HAPI;

/**
   Representation of a variance expression, that is variance(&lt;argument&gt;).
   <B>Hide this class when generating HAPI documentation.</B>

   @see CompositeExpression
   @see Expression#variance
*/

public class VarianceExpression extends CompositeExpression {
    /**
       Create a variance expression.
       
       @param argument The argument of the variance expression.
       
       @see Expression#Expression(Expression)
       @see Expression#variance
       {@garveren.include RunTimeException}
    */
    public VarianceExpression(Node argument) throws ExceptionGarveren {
	// The node is wrapped as a NodeExpression, which becomes the single argument.
	super(new NodeExpression(argument), 78 /* H_EXPRESSION_VARIANCE */);
    }


    /**
       @exclude
    */
    protected VarianceExpression(ExpressionList arguments) throws ExceptionGarveren {
	// Uses the same operator code 78 as the public constructor.
	super(arguments, 78 /* H_EXPRESSION_VARIANCE */);
    }


    /** @exclude */
    public int getOperator() {
	// This must match the code used in both constructors.
	return 78 /* H_EXPRESSION_VARIANCE */;
    }

}
