/*
 * Composite expression with operator code 63, taking two or three operands or a prebuilt argument
 * list, all handed to CompositeExpression.
 */
package COM.garveren.HAPI;

/**
 * Expression for the gamma distribution.
 */
public class GammaDistribution extends CompositeExpression {

  public GammaDistribution(Expression alpha, Expression beta) throws ExceptionGarveren {
    super(alpha, beta, 63);
  }

  public GammaDistribution(Expression alpha, Expression beta, Expression lambda) throws ExceptionGarveren {
    super(alpha, beta, lambda, 63);
  }

  protected GammaDistribution(ExpressionList arguments) throws ExceptionGarveren {
    super(arguments, 63);
  }

  /**
   * Must stay equal to the code the constructors give to super.
   */
  @Override
  public int getOperator() {
    return 63;
  }
}
