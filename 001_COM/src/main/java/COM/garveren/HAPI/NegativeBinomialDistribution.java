/*
 * Composite expression with operator code 71, built from two operands or a prebuilt argument list.
 */
package COM.garveren.HAPI;

/**
 * Expression for the negative binomial distribution.
 */
public class NegativeBinomialDistribution extends CompositeExpression {

  public NegativeBinomialDistribution(Expression n, Expression p) throws ExceptionGarveren {
    super(n, p, 71);
  }

  protected NegativeBinomialDistribution(ExpressionList arguments) throws ExceptionGarveren {
    super(arguments, 71);
  }

  /**
   * Must match the code the constructors pass to super.
   */
  @Override
  public int getOperator() {
    return 71;
  }
}
