package COM.garveren.HAPI;

/**
 * Residue expressions.
 *
 */
public class ModExpression extends CompositeExpression
{
    /**
     * Make residue expression.
     * <P>
     * @param dividend an expression
     * @param divisor an expression
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     */
    public ModExpression(Expression dividend,
                              Expression divisor)
            throws ExceptionGarveren
    {
        // The dividend goes first and the divisor second, and swapping them changes the result.
        // Code 96 must match getOperator.
        super(dividend, divisor, 96);
    }


    /** DO NOT USE. For internal use only. */
    protected ModExpression(ExpressionList list) throws ExceptionGarveren
    {
        super(list, 96);
    }

    /**
     * Returns the type of operation and operand(s) of an expression.
     *
     * @return always 96
     */
    public int getOperator()
    {
        return 96;
    }

}
