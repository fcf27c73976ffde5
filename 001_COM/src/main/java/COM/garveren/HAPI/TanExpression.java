package COM.garveren.HAPI;

/**
   Representation of a tangent expression, that is tan(&lt;argument&gt;).
   The argument is in radians.
   <B>Hide this class when generating HAPI documentation.</B>

   @see CompositeExpression
   @see Expression#tan
*/

public class TanExpression extends CompositeExpression {
    /**
       Create a tangent expression.
       
       @param argument The argument of the tangent expression (in radians).
       
       @see Expression#Expression(Expression)
       @see Expression#tan
       {@garveren.include RunTimeException}
    */
    public TanExpression(Expression argument) throws ExceptionGarveren {
	// The argument is taken in radians.
	super(argument, 88 /* H_EXPRESSION_TAN */);
    }

    /**
       @exclude
    */
    protected TanExpression(ExpressionList arguments) throws ExceptionGarveren {
	// Uses the same operator code 88 as the public constructor.
	super(arguments, 88 /* H_EXPRESSION_TAN */);
    }


    /** @exclude */
    public int getOperator() {
	// This must match the code used in both constructors.
	return 88 /* H_EXPRESSION_TAN */;
    }

}
