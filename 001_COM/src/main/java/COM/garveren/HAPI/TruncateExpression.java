/*
 * Wraps an inner expression as a truncated-distribution expression, with a lower bound, both
 * bounds, or an argument list. Every constructor and getOperator use operator code 75.
 */
package COM.garveren.HAPI;

/**
 * Expression for a truncated distribution.
 */
public class TruncateExpression extends CompositeExpression {

  /**
   * Only a lower bound is passed here. The three-argument form also adds upper.
   */
  public TruncateExpression(Expression inner, Expression lower) throws ExceptionGarveren {
    super(inner, lower, 75);
  }

  public TruncateExpression(Expression inner, Expression lower, Expression upper) throws ExceptionGarveren {
    super(inner, lower, upper, 75);
  }

  protected TruncateExpression(ExpressionList arguments) throws ExceptionGarveren {
    super(arguments, 75);
  }

  @Override
  public int getOperator() {
    return 75;
  }
}
