package COM.garveren.HAPI;

/**
   Representation of a tangent hyperbolicus expression, that is tanh(&lt;argument&gt;).
   The argument is in radians.
   <B>Hide this class when generating HAPI documentation.</B>

   @see CompositeExpression
   @see Expression#tanh
*/

public class TanhExpression extends CompositeExpression {
    /**
       Create a tangent hyperbolicus expression.
       
       @param argument The argument of the tangent expression (in radians).
       
       @see Expression#Expression(Expression)
       @see Expression#tanh
       {@garveren.include RunTimeException}
    */
    public TanhExpression(Expression argument) throws ExceptionGarveren {
	// The argument is taken in radians, as documented above.
	super(argument, 91 /* H_EXPRESSION_TANH */);
    }

    /**
       @exclude
    */
    protected TanhExpression(ExpressionList arguments) throws ExceptionGarveren {
	// Uses the same operator code 91 as the public constructor.
	super(arguments, 91 /* H_EXPRESSION_TANH */);
    }


    /** @exclude */
    public int getOperator() {
	// This must match the code used in both constructors.
	return 91 /* H_EXPRESSION_TANH */;
    }

}
