package COM.garveren.HAPI;

/**
 * &le; comparison expressions.
 *
 */
public class LessThanOrEqualsExpression extends CompositeExpression
{
    /**
     * Make &le; comparison expression.
     * <P>
     * @param first an expression
     * @param second an expression (must be of same kind as first expression)
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     */
    public LessThanOrEqualsExpression(Expression first,
                                      Expression second)
            throws ExceptionGarveren
    {
        // Code 112 is shared by both constructors and getOperator. Changing only one would make
        // getOperator report a different operation than was built.
        super(first, second, 112);
    }


    /**
     * DO NOT USE. Method for internal use only.
     * Constructs a composite expression from a list of operands.
     *
     * @param operands a list of expressions to be used as operands
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     */
    protected LessThanOrEqualsExpression(ExpressionList operands) throws ExceptionGarveren
    {
        // Same code as the two-operand constructor.
        super(operands, 112);
    }



    /**
     * Returns the type of operation and operand(s) of an expression.
     *
     * @return always 112
     */
    public int getOperator()
    {
        return 112;
    }
}
