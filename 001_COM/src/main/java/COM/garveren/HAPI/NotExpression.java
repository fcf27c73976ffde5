package COM.garveren.HAPI;

/** An instance of this class represents a unary not Boolean
 * operator.  <P>
 *
 */
public class NotExpression extends CompositeExpression
{
  /** Construct an inverse of an expression.  <P>
   *
   * @param  operand the operand of the unary operator
   * @exception  COM.garveren.HAPI.ExceptionUsage  unacceptable arguments
   * @exception  COM.garveren.HAPI.ExceptionGarveren  other error
   */
  public NotExpression(Expression operand) throws ExceptionGarveren
    {
      // Unary form; 100 must stay equal to the value returned by getOperator().
      super(operand, 100);
    }

  protected NotExpression(ExpressionList operands) throws ExceptionGarveren
    {
      super(operands, 100);
    }

  /** Return the NOT operator.   <P>
   *
   */
  public int getOperator()
    {
      return 100;
    }

}
