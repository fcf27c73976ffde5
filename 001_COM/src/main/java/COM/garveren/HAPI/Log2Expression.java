package COM.garveren.HAPI;

/**
 *
 * Base two logarithm expressions.
 *
 */
public class Log2Expression extends CompositeExpression
{
    /**
     * Make base two logarithm expression.
     * This is only defined when the argument is a numeric expression.
     * <P>
	 * @param argument an expression
	 * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
	 * @invariant argument.getType() == Expression.NUMERIC
	 */
	public Log2Expression(Expression argument)
            throws ExceptionGarveren
    {
        // Code 83 must match the list constructor and getOperator. Base 10 and natural log use 84
        // and 82, so these must not be swapped.
        super(argument, 83);
    }


	/** DO NOT USE. For internal use only. */
    protected Log2Expression(ExpressionList list) throws ExceptionGarveren
    {
        super(list, 83);
    }

    /**
     * Returns the type of operation and operand(s) of an expression.
     *
     * @return always 83
     */
    public int getOperator()
    {
        return 83;
    }

}
