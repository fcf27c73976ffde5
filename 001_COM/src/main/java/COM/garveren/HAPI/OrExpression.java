package COM.garveren.HAPI;

/**
   Representation of an or expression.
   <B>Hide this class when generating HAPI documentation.</B>

   @see CompositeExpression
*/

public class OrExpression extends CompositeExpression {
    /**
       Create an or expression.
       
       @param arguments An expression list that must match the type of the composite expression.
       
       @see Expression#Expression(ExpressionList)
       {@garveren.include RunTimeException}
       {@garveren.include StandardExamples+}
    */
    public OrExpression(ExpressionList arguments) throws ExceptionGarveren {
	// The operator code 99 passed here must match the one getOperator returns.
	super(arguments, 99 /* H_EXPRESSION_OR */);
    }


    /** @exclude */
    public int getOperator() {
	// This must stay equal to the code given to super above.
	return 99 /* H_EXPRESSION_OR */;
    }

}
