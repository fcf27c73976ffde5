package COM.garveren.HAPI;

/**
 * Absolute value expression. 
 *
 */
public class AbsExpression extends CompositeExpression {

  /**
   * Construct an absolute value expression.&nbsp;
   *
   *
   * @param expr The expression from which the absolute value is to be computed.&nbsp;
   *
   * The given expression is adopted by this expression.&nbsp;
   */
  public AbsExpression (Expression expr) throws ExceptionGarveren {
    // The operator code passed here must match the value getOperator returns; change both together
    // or the native expression and its Java type disagree.
    super(expr, 93);
  }

  /**
   * Construct an absolute value expression from a symbol-argument list.&nbsp;
   *
   *
   * @param args The expression argument from which the absolute value is to be computed.&nbsp;
   *
   * The given expression arguments are adopted by this expression.&nbsp;
   */
  protected AbsExpression (ExpressionList args) throws ExceptionGarveren {
    super(args, 93);
  }

  /**
   * Get the operation type of this expression.&nbsp;
   *
   */
  @Override
  public int getOperator () {
    // Same code that both constructors pass to CompositeExpression.
    return 93;
  }

}
