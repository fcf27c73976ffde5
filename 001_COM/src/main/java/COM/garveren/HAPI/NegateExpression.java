package COM.garveren.HAPI;

/**
 * Negation expressions.
 *
 */
public class NegateExpression extends CompositeExpression
{
    /**
     * Make negation expression.
     * <P>
	 * @param argument an expression
	 * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
	 */
    public NegateExpression(Expression argument)
            throws ExceptionGarveren
    {
        // Code 106 must equal the list constructor's code and the value getOperator returns.
        super(argument, 106);
    }


    /** DO NOT USE. For internal use only. */
    protected NegateExpression(ExpressionList list) throws ExceptionGarveren
    {
        super(list, 106);
    }

    /**
     * Returns the type of operation and operand(s) of an expression.
     *
     * @return always 106
     */
    public int getOperator()
    {
        return 106;
    }

}
