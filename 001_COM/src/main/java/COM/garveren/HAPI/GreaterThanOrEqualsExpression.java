package COM.garveren.HAPI;

/**
Greater-than-or-Equal expression.

The result of an expression <code>a &gt;= b</code> has the value <code>true</code>
if the result of evaluating a is greater than or equal to
the result of evaluating b.
The operator code is 113.

*/

public class GreaterThanOrEqualsExpression extends CompositeExpression {

  /**
   * Create greater-than-or-equal expression.
   *
   * @param   left  left operand.
   * @param   right right operand.
   *
   * @see CompositeExpression
   *
   */
  public GreaterThanOrEqualsExpression (Expression left, Expression right)
    throws ExceptionGarveren
  {
    // This is the two-operand form; the code passed up is always
    // H_OPERATOR_GREATER_THAN_OR_EQUALS.
    super (left, right, H_OPERATOR_GREATER_THAN_OR_EQUALS);
  }
  
  /**
   * For internal use when converting native expressions.
   * The elements in the list are <em>not</em> cloned here.
   *
   * @param args list of operands.
   */
  protected
  GreaterThanOrEqualsExpression (ExpressionList args)
    throws ExceptionGarveren
  {
    // The list is used as is, so its operand objects are shared with the caller.
    super (args, H_OPERATOR_GREATER_THAN_OR_EQUALS);
  }

 /**
  * This returns the same constant given to the superclass, with no native call.
  */
 public
 int getOperator()
  {
    return H_OPERATOR_GREATER_THAN_OR_EQUALS;
  }
}
