package COM.garveren.HAPI;

/**
   Representation of a sinus expression, that is sin(&lt;argument&gt;).
   The argument is in radians.
   <B>Hide this class when generating HAPI documentation.</B>

   @see CompositeExpression
   @see Expression#sin
*/

public class SinExpression extends CompositeExpression {
    /**
       Create a sinus expression.
       
       @param argument The argument of the sinus expression (in radians).
       
       @see Expression#Expression(Expression)
       @see Expression#sin
       {@garveren.include RunTimeException}
    */
    public SinExpression(Expression argument) throws ExceptionGarveren {
	// The argument is taken in radians.
	super(argument, 86 /* H_EXPRESSION_SIN */);
    }

    /**
       @exclude
    */
    protected SinExpression(ExpressionList arguments) throws ExceptionGarveren {
	// Uses the same operator code 86 as the public constructor.
	super(arguments, 86 /* H_EXPRESSION_SIN */);
    }


    /** @exclude */
    public int getOperator() {
	// This must match the code used in both constructors.
	return 86 /* H_EXPRESSION_SIN */;
    }

}
