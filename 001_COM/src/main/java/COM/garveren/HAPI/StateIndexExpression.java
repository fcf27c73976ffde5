package COM.garveren.HAPI;

/**
   Representation of a state index expression, that is getStateIndex(&lt;argument&gt;).
   While states are normally identified by their names, it can at
   times be convenient to use the numerical value
   that results from the <tt>getStateIndex</tt>
   expression; this is e.g. the case when using
   MPE or MAP probability assignments.
   <B>Hide this class when generating HAPI documentation.</B>

   @see CompositeExpression
   @see Expression#getStateIndex
*/

public class StateIndexExpression extends CompositeExpression {
    /**
       Create a state index expression.
       
       @param node The argument of the state index expression.
       
       @see Expression#Expression(Expression)
       @see Expression#getStateIndex
       {@garveren.include RunTimeException}
    */
    public StateIndexExpression(DiscreteNode node) throws ExceptionGarveren {
	// This overload accepts only discrete nodes and wraps the node as a NodeExpression.
	super(new NodeExpression(node), 107 /* H_EXPRESSION_STATEINDEX */);
    }


    /**
       Create a state index expression.
       
       @param nodeExpression An expression containing the node expression that is the argument
       of the state index expression.
       
       @see NodeExpression#NodeExpression(Node)
       @see Expression#Expression(Expression)
       @see Expression#getStateIndex
       {@garveren.include RunTimeException}
    */
    public StateIndexExpression(Expression nodeExpression) throws ExceptionGarveren {
	// For callers that already hold the node expression, so no wrapping is done here.
	super(nodeExpression, 107 /* H_EXPRESSION_STATEINDEX */);
    }

    /**
       @exclude
    */
    protected StateIndexExpression(ExpressionList arguments) throws ExceptionGarveren {
	// Uses the same operator code 107 as the other two constructors.
	super(arguments, 107 /* H_EXPRESSION_STATEINDEX */);
    }


    /** @exclude */
    public int getOperator() {
	// This must match the code used in all three constructors.
	return 107 /* H_EXPRESSION_STATEINDEX */;
    }

}
