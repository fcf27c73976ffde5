package COM.garveren.HAPI;

/**
 * Exponent expression.  The result of an expression {@code Exp(x)} is the exponential function
 * evaluated at {@code x} (i.e. {@code e ^ x}).  The operator code is
 * {@link Expression#H_OPERATOR_EXP 85}.
 */
public class ExpExpression extends CompositeExpression {

    /**
     * Create an exponent expression.
     *
     * @param   x operand.
     *
     * @see CompositeExpression
     **/
    public ExpExpression(Expression x) throws ExceptionGarveren {
        // This is the one-operand form; the code passed up is always H_OPERATOR_EXP.
        super(x, H_OPERATOR_EXP);
    }

    /**
     * For internal use when converting native expressions.
     * The elements in the list are <em>not</em> cloned here.
     *
     * @param args list of operands.
     */
    protected ExpExpression(ExpressionList args) throws ExceptionGarveren {
        // The list is used as is, so its operand objects are shared with the caller.
        super(args, H_OPERATOR_EXP);
    }

    /**
     * This returns the same constant given to the superclass.
     */
    public
    int getOperator() {
        return H_OPERATOR_EXP;
    }
}
