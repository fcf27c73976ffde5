package COM.garveren.HAPI;

/**
 * Equality comparison expression.
 *
 * The result of an expression {@code a = b} is true if the results of evaluating
 * {@code a} and {@code b} are equal.  The operator code is
 * {@link Expression#H_OPERATOR_EQUALS 108}.
 */
public class EqualsExpression extends CompositeExpression {
    /**
     * Create an equality comparison expression.
     *
     * @param   left  left operand.
     * @param   right right operand.
     *
     * @see CompositeExpression
     */
    public EqualsExpression(Expression left, Expression right) throws ExceptionGarveren {
        // This is the two-operand form; the operator code passed up is always H_OPERATOR_EQUALS.
        super(left, right, H_OPERATOR_EQUALS);
    }

    /**
     * For internal use when converting native expressions.  The elements in the list are
     * <em>not</em> cloned here.
     *
     * @param args list of operands.
     */
    protected EqualsExpression(ExpressionList args) throws ExceptionGarveren {
        // The list is used as is, so its operand objects are shared with the caller.
        super(args, H_OPERATOR_EQUALS);
    }

    /**
     * This returns the same constant given to the superclass, with no native call.
     */
    public
    int getOperator() {
        return H_OPERATOR_EQUALS;
    }
}
