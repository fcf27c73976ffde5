package COM.garveren.HAPI;

/**
 * Hyperbolic cosine expression. 
 *
 */
public class CoshExpression extends CompositeExpression {

  /**
   * Construct a hyperbolic cosine expression.&nbsp;
   *
   *
   * @param expr The expression on which the hyperbolic cosine is to be computed.&nbsp;
   *
   * The given expression is adopted by this expression.&nbsp;
   */
  public CoshExpression (Expression expr) throws ExceptionGarveren {
    // The operator code passed here must match the value getOperator returns; change both together
    // or the expression type and native operator disagree.
    super(expr, 90);
  }

  /**
   * Construct a hyperbolic cosine expression from a symbol-argument list.&nbsp;
   *
   *
   * @param args The expression argument on which the hyperbolic cosine is to be computed.&nbsp;
   *
   * The given expression arguments are adopted by this expression.&nbsp;
   */
  protected CoshExpression (ExpressionList args) throws ExceptionGarveren {
    super(args, 90);
  }

  /**
   * Get the operation type of this expression.&nbsp;
   *
   */
  @Override
  public int getOperator () {
    // Same code that both constructors pass to CompositeExpression.
    return 90;
  }

}
