package COM.garveren.HAPI;

/**
 * &lt; comparison expressions.
 *
 */
public class LessThanExpression extends CompositeExpression
{
    /**
     * Make &lt; comparison expression.
     * <P>
	 * @param first an expression
	 * @param second an expression (must be of same kind as first expression)
	 * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
	 */
    public LessThanExpression(Expression first,
                              Expression second)
            throws ExceptionGarveren
    {
        // The code 109 here, in the list constructor and in getOperator must stay equal.
        super(first, second, 109);
    }


    /** DO NOT USE. Constructor used internally. */
    protected LessThanExpression(ExpressionList exprList) throws ExceptionGarveren
    {
        // Same operator code as the public constructor.
        super(exprList, 109);
    }


    /**
     * Returns the type of operation and operand(s) of an expression.
     *
     * @return always 109
     */
    public int getOperator()
    {
        return 109;
    }
}
