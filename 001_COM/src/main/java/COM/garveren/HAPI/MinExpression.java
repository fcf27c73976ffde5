package COM.garveren.HAPI;

/**
 * Minimum expressions.
 *
 */
public class MinExpression extends CompositeExpression
{
    /**
     * Make minimum expression.
     * <P>
	 * @param operands a list of expressions
	 * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
	 */
    public MinExpression(ExpressionList operands)
            throws ExceptionGarveren
    {
        // Only a list constructor exists. Code 80 must equal the value getOperator returns.
        super(operands, 80);
    }

    /**
     * Returns the type of operation and operand(s) of an expression.
     *
     * @return always 80
     */
    public int getOperator()
    {
        return 80;
    }

}
