package COM.garveren.HAPI;

/**
 * Division expression.
 *
 * The result of an expression {@code a / b} is {@code a} divided by {@code b}.
 * <p>
 * The operator code is {@link Expression#H_OPERATOR_DIVIDE 104}.
 */
public class DivideExpression extends CompositeExpression {
    /**
     * Create a division expression.
     *
     * @param   left  left operand.
     * @param   right right operand.
     *
     * @see CompositeExpression
     */
    public DivideExpression(Expression left, Expression right) throws ExceptionGarveren {
        // This is the two-operand form; the operator code passed up is always H_OPERATOR_DIVIDE.
        super(left, right, H_OPERATOR_DIVIDE);
    }

    /**
     * For internal use when converting native expressions.
     * The elements in the list are <em>not</em> cloned here.
     *
     * @param args list of operands.
     */
    protected DivideExpression(ExpressionList args) throws ExceptionGarveren {
        // The list is used as is, so its operand objects are shared with the caller.
        super(args, H_OPERATOR_DIVIDE);
    }

    /**
     * This returns the same constant given to the superclass, with no native call.
     */
    public
    int getOperator() {
        return H_OPERATOR_DIVIDE;
    }
}
