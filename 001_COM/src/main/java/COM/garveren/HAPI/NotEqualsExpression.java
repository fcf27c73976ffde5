package COM.garveren.HAPI;

/** The instances of class NotEqualsExpression represents
 * an expression formed by using the operator <CODE>!=</CODE>.  <P>
 *
 */
public class NotEqualsExpression extends CompositeExpression
{
  /** 
   * Construct a  not equals-expression.  <P>
   *
   * @param  left the left-hand operand
   * @param  right the right-hand operand
   * @exception  COM.garveren.HAPI.ExceptionUsage  unacceptable arguments
   * @exception  COM.garveren.HAPI.ExceptionGarveren  other error
   */
  public NotEqualsExpression(Expression left, Expression right) throws ExceptionGarveren
    {
      // 111 is passed to CompositeExpression and returned by getOperator(); the two must stay
      // equal.
      super(left, right, 111);
    }

  protected NotEqualsExpression(ExpressionList operands) throws ExceptionGarveren
    {
      // The operand-list form uses the same operator code.
      super(operands, 111);
    }

   
  /** Return the NOT EQUALS operator.   <P>
   *
   */
  public int getOperator()
    {
      return 111;
    }

}
