package COM.garveren.HAPI;

/**
   Representation of a sinus hyperbolicus expression, that is sinh(&lt;argument&gt;).
   The argument is in radians.
   <B>Hide this class when generating HAPI documentation.</B>

   @see CompositeExpression
   @see Expression#sinh
*/

public class SinhExpression extends CompositeExpression {
    /**
       Create a sinus hyperbolicus expression.
       
       @param argument The argument of the sinus expression (in radians).
       
       @see Expression#Expression(Expression)
       @see Expression#sinh
       {@garveren.include RunTimeException}
    */
    public SinhExpression(Expression argument) throws ExceptionGarveren {
	// The argument is taken in radians, as documented above.
	super(argument, 89 /* H_EXPRESSION_SINH */);
    }

    /**
       @exclude
    */
    protected SinhExpression(ExpressionList arguments) throws ExceptionGarveren {
	// Uses the same operator code 89 as the public constructor.
	super(arguments, 89 /* H_EXPRESSION_SINH */);
    }


    /** @exclude */
    public int getOperator() {
	// This must match the code used in both constructors.
	return 89 /* H_EXPRESSION_SINH */;
    }

}
