/*
 * Composite expression of two or four arguments (alpha, beta, optionally min and max) or a ready
 * argument list; every constructor and getOperator use the same operator code 62.
 */
package COM.garveren.HAPI;

/**
 * Expression for the beta distribution.
 */
public class BetaDistribution extends CompositeExpression {

  public BetaDistribution(Expression alpha, Expression beta) throws ExceptionGarveren {
    super(alpha, beta, 62);
  }

  public BetaDistribution(Expression alpha, Expression beta, Expression min, Expression max) throws ExceptionGarveren {
    super(alpha, beta, min, max, 62);
  }

  protected BetaDistribution(ExpressionList arguments) throws ExceptionGarveren {
    super(arguments, 62);
  }

  @Override
  public int getOperator() {
    return 62;
  }
}
