package COM.garveren.HAPI;

/**
 * Floor expression.
 *
 * <p>The result of an expression {@code Floor(x)} is the largest
 * integer value that is smaller than or equal to {@code x}.
 * That is the floor rounding function.
 * The operator code is
 * {@link Expression#H_OPERATOR_FLOOR 94}.
 */

public class FloorExpression extends CompositeExpression {

  /**
   * Create a floor expression.
   *
   * @param   x operand.
   *
   * @see CompositeExpression
   *
   */
  public FloorExpression (Expression x)
    throws ExceptionGarveren
  {
    // This is the one-operand form; the code passed up is always H_OPERATOR_FLOOR.
    super (x, H_OPERATOR_FLOOR);
  }
  
  /**
   * For internal use when converting native expressions.
   * The elements in the list are <em>not</em> cloned here.
   *
   * @param args list of operands.
   */
  protected
  FloorExpression (ExpressionList args)
    throws ExceptionGarveren
  {
    // The list is used as is, so its operand objects are shared with the caller.
    super (args, H_OPERATOR_FLOOR);
  }

 /**
  * This returns the same constant given to the superclass.
  */
 public
 int getOperator()
  {
    return H_OPERATOR_FLOOR;
  }
}
