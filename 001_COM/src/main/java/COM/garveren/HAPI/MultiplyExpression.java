package COM.garveren.HAPI;

/**
 * Multiplication expressions.
 *
 */
public class MultiplyExpression extends CompositeExpression
{
    /**
     * Make product expression.
     * <p>
	 * @param first an expression 
	 * @param second an expression (must be of same kind as first expression).
	 * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
	 */
    public MultiplyExpression(Expression first,
                              Expression second)
            throws ExceptionGarveren
    {
        // Code 103 is shared with the list constructor and getOperator. Changing only one would
        // make getOperator misreport the operation built.
        super(first, second, 103);
    }


    /**
     * DO NOT USE. Method for internal use only.
     * Constructs a composite expression from a list of operands.
     *
     * @param operands a list of expressions to be used as operands
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     */
    protected MultiplyExpression(ExpressionList operands) throws ExceptionGarveren
    {
        // Same code as the two-operand constructor.
        super(operands, 103);
    }

    /**
     * Returns the type of operation and operand(s) of an expression.
     *
     * @return always 103
     */
    public int getOperator()
    {
        return 103;
    }

}
