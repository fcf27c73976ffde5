package COM.garveren.HAPI;

/**
   Representation of a power expression, that is &lt;first argument&gt; ^ &lt;second argument&gt;.
   <B>Hide this class when generating HAPI documentation.</B>

   @see CompositeExpression
   @see Expression#raiseTo
*/

public class PowerExpression extends CompositeExpression {
    /**
       Create a power expression.
       
       @param first The first argument of the power expression.
       @param second The exponent of the power expression.
       
       @see Expression#Expression(Expression,Expression)
       {@garveren.include RunTimeException}
    */
    public PowerExpression(Expression first, Expression second) throws ExceptionGarveren {
	// The first argument is the base and the second the exponent. Swapping them changes the
	// result.
	super(first, second, 105 /* H_EXPRESSION_POWER */);
    }

    
    /**
       @exclude
    */
    protected PowerExpression(ExpressionList arguments) throws ExceptionGarveren {
	// Builds the expression from a ready argument list, using the same operator code 105.
	super(arguments, 105 /* H_EXPRESSION_POWER */);
    }


    /** @exclude */
    public int getOperator() {
	// This must match the code used in both constructors.
	return 105 /* H_EXPRESSION_POWER */;
    }

}
