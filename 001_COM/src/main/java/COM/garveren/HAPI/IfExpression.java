package COM.garveren.HAPI;

/**
 * If-Then-Else expressions.
 *
 */
public class IfExpression extends CompositeExpression
{
    /**
     * Make If-Then-Else expression.
     * An If-Then-Else expression has the value
     * of the <i>thenExpr</i> argument for all cases in
     * which the <i>condExpr</i> expression containing the
     * table is non-zero. <br>
     * If the <i>condExpr</i> expression values are zero for cases
     * in which <i>elseExpr</i> expression has non-zero values,
     * then <i>elseExpr</i> expression defines the value of
     * If-Then-Else expression for those cases.
     * Otherwise, for cases in which <i>condExpr</i> expression is
     * zero, <i>elseExpr</i> expression provides the "else value".
     * <br>
     * If both the <i>thenExpr</i> and <i>elseExpr</i> expressions contain
     * discrete (positive or negative) infinity, then the value of an If-Then-Else
     * expression may also have a value of discrete (positive or negative),
     * respectively, infinity for cases in which there is no "else value".
     * The If-Then-Else expression evaluates to zero for all cases in
     * which the "else value" is not defined.
     * <P>
     * @param condExpr expression whose results control the evaluation
     * @param thenExpr expression to be evaluated for all cases in
     * which <i>condExpr</i> values are non-zero
     * @param elseExpr expression to be evaluated for all other
     * cases (zero)
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     */
    public IfExpression(Expression condExpr, Expression thenExpr,
                        Expression elseExpr) throws ExceptionGarveren
    {
        // The code 97 passed here must equal the value getOperator returns. Change both together,
        // or the expression reports a different operation than the one built. Operands go in the
        // order condition, then, else.
        super(condExpr, thenExpr, elseExpr, 97);
    }


    /** DO NOT USE. For internal use only. */
    protected IfExpression(ExpressionList exprList) throws ExceptionGarveren
    {
        // Uses the same code 97 as the public constructor, so both ways of building give the same
        // kind of expression.
        super(exprList, 97);
    }


    /**
     * Returns the type of operation and operand(s) of an expression.
     *
     * @return always 97
     */
    public int getOperator()
    {
        return 97;
    }
}
