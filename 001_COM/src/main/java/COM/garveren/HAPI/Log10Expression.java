package COM.garveren.HAPI;

/**
 *
 * Base 10 logarithm expressions.
 *
 */
public class Log10Expression extends CompositeExpression
{
    /**
     * Make base 10 logarithm expression.
     * This is only defined when the argument is a numeric expression.
     * <P>
	 * @param argument an expression
	 * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
	 * @invariant argument.getType() == Expression.NUMERIC
	 */
	public Log10Expression(Expression argument)
            throws ExceptionGarveren
    {
        // Code 84 must match the list constructor and getOperator. Log2 and natural log use 83 and
        // 82, so these codes must not be swapped.
        super(argument, 84);
    }


	/** DO NOT USE. For internal use only. */
   protected Log10Expression(ExpressionList list) throws ExceptionGarveren
    {
        super(list, 84);
    }

    /**
     * Returns the type of operation and operand(s) of an expression.
     *
     * @return always 84
     */
    public int getOperator()
    {
        return 84;
    }

}
