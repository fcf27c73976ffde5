package COM.garveren.HAPI;

/**
 * Trigonometric cosine expression. 
 *
 */
public class CosExpression extends CompositeExpression {

  /**
   * Construct a trigonometric cosine expression.&nbsp;
   *
   *
   * @param expr The expression on which the trigonometric cosine is to be computed.&nbsp;
   *
   * The given expression is adopted by this expression.&nbsp;
   */
  public CosExpression (Expression expr) throws ExceptionGarveren {
    // The operator code passed here must match the value getOperator returns; change both together
    // or the expression type and native operator disagree.
    super(expr, 87);
  }

  /**
   * Construct a trigonometric cosine expression from a symbol-argument list.&nbsp;
   *
   *
   * @param args The expression argument on which the trigonometric cosine is to be computed.&nbsp;
   *
   * The given expression arguments are adopted by this expression.&nbsp;
   */
  protected CosExpression (ExpressionList args) throws ExceptionGarveren {
    super(args, 87);
  }

  /**
   * Get the operation type of this expression.&nbsp;
   *
   */
  @Override
  public int getOperator () {
    // Same code that both constructors pass to CompositeExpression.
    return 87;
  }

}
