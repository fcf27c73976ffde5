package COM.garveren.HAPI;

/**
 *
 * Natural logarithm expressions.
 *
 */
public class LogExpression extends CompositeExpression
{
    /**
     * Make natural logarithm expression.
     * This is only defined when the argument is a numeric expression.
     * <P>
     * @param argument an expression
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     * @invariant argument.getType() == NUMERIC
     */
    public LogExpression(Expression argument)
            throws ExceptionGarveren
    {
        // Code 82 must match the list constructor and getOperator. Base 2 and base 10 log use 83
        // and 84, so these must not be swapped.
        super(argument, 82);
    }


    /** DO NOT USE. For internal use only. */
    protected LogExpression(ExpressionList list) throws ExceptionGarveren
    {
        super(list, 82);
    }

    /**
     * Returns the type of operation and operand(s) of an expression.
     *
     * @return always 82
     */
    public int getOperator()
    {
        return 82;
    }

}
