package COM.garveren.HAPI;

/**
 * Least integer greater than or equal to expression. 
 *
 */
public class CeilExpression extends CompositeExpression {

  /**
   * Construct a least integer greater than or equal to expression.&nbsp;
   *
   *
   * @param expr The expression on which the least integer greater
   * than or equal to is to be computed.&nbsp;
   *
   * The given expression is adopted by this expression.&nbsp;
   */
  public CeilExpression (Expression expr) throws ExceptionGarveren {
    // The operator code passed here must match the value getOperator returns; change both together
    // or the expression type and native operator disagree.
    super(expr, 95);
  }

  /**
   * Construct a least integer greater than or equal to expression from a symbol-argument list.&nbsp;
   *
   *
   * @param args The expression argument on which the least integer greater
   * than or equal to is to be computed.&nbsp;
   *
   * The given expression arguments are adopted by this expression.&nbsp;
   */
  protected CeilExpression (ExpressionList args) throws ExceptionGarveren {
    super(args, 95);
  }

  /**
   * Get the operation type of this expression.&nbsp;
   *
   */
  @Override
  public int getOperator () {
    // Same code that both constructors pass to CompositeExpression.
    return 95;
  }

}
