package COM.garveren.HAPI;

/**
Greater-than expression.

The result of an expression a &gt; b has the value true if the result of
evaluating a is greater than the result of evaluating b. The operator
code is 110.

 */

public class GreaterThanExpression extends CompositeExpression {

  /**
   * Create greater-than expression.
   *
   * @param   left  left operand.
   * @param   right right operand.
   *
   * @see CompositeExpression
   *
   */
  public GreaterThanExpression (Expression left, Expression right)
    throws ExceptionGarveren
  {
    // This is the two-operand form; the code passed up is always H_OPERATOR_GREATER_THAN.
    super (left, right, H_OPERATOR_GREATER_THAN);
  }
  
  /**
   * For internal use when converting native expressions.
   * The elements in the list are <em>not</em> cloned here.
   *
   * @param args list of operands.
   */
  protected
  GreaterThanExpression (ExpressionList args)
    throws ExceptionGarveren
  {
    // The list is used as is, so its operand objects are shared with the caller.
    super (args, H_OPERATOR_GREATER_THAN);
  }

 /**
  * This returns the same constant given to the superclass.
  */
 public
 int getOperator()
  {
      return H_OPERATOR_GREATER_THAN;
  }
}
