package COM.garveren.HAPI;

/**
   Representation of a subtract expression, that is &lt;first argument&gt; - &lt;second argument&gt;.
   <B>Hide this class when generating HAPI documentation.</B>

   @see CompositeExpression
   @see Expression#subtract
*/

public class SubtractExpression extends CompositeExpression {
    /**
       Create a subtract expression.
       
       @param first The minuend of the subtract expression.
       @param second The subtrahend of the subtract expression.
       
       @see Expression#Expression(Expression,Expression)
       {@garveren.include RunTimeException}
    */
    public SubtractExpression(Expression first, Expression second) throws ExceptionGarveren {
	// The first argument is the minuend and the second the subtrahend. Swapping them negates the
	// result.
	super(first, second, 102 /* H_EXPRESSION_SUBTRACT */);
    }


    /**
       @exclude
    */
    protected SubtractExpression(ExpressionList arguments) throws ExceptionGarveren {
	// Uses the same operator code 102 as the public constructor.
	super(arguments, 102 /* H_EXPRESSION_SUBTRACT */);
    }


    /** @exclude */
    public int getOperator() {
	// This must match the code used in both constructors.
	return 102 /* H_EXPRESSION_SUBTRACT */;
    }
}
