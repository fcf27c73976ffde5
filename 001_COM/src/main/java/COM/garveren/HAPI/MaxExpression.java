package COM.garveren.HAPI;

/**
 * Maximum expressions.
 *
 */
public class MaxExpression extends CompositeExpression
{
    /**
     * Make maximum expression.
     * <P>
     * @param operands a list of expressions
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     */
    public MaxExpression(ExpressionList operands)
            throws ExceptionGarveren
    {
        // Only a list constructor exists. Code 81 must equal the value getOperator returns.
        super(operands, 81);
    }

    /**
     * Returns the type of operation and operand(s) of an expression.
     *
     * @return always 81
     */
    public int getOperator()
    {
        return 81;
    }

}
