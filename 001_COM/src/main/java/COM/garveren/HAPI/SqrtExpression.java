package COM.garveren.HAPI;

/**
   Representation of a sqrt expression, that is sqrt(&lt;argument&gt;).
   <B>Hide this class when generating HAPI documentation.</B>

   @see CompositeExpression
   @see Expression#sqrt
*/

public class SqrtExpression extends CompositeExpression {
    /**
       Create a sqrt expression.
       
       @param argument The argument of the sqrt expression.
       
       @see Expression#Expression(Expression)
       @see Expression#sqrt
       {@garveren.include RunTimeException}
    */
    public SqrtExpression(Expression argument) throws ExceptionGarveren {
	// A single argument is passed with operator code 92.
	super(argument, 92 /* H_EXPRESSION_SQRT */);
    }

    /**
       @exclude
    */
    protected SqrtExpression(ExpressionList arguments) throws ExceptionGarveren {
	// Uses the same operator code 92 as the public constructor.
	super(arguments, 92 /* H_EXPRESSION_SQRT */);
    }


    /** @exclude */
    public int getOperator() {
	// This must match the code used in both constructors.
	return 92 /* H_EXPRESSION_SQRT */;
    }

}
