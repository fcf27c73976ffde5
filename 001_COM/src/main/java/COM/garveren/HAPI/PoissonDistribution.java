/*
 * Builds a Poisson-distribution expression from a mean or from an argument list. Both constructors
 * and getOperator use operator code 70.
 */
package COM.garveren.HAPI;

/**
 * Expression for the Poisson distribution.
 */
public class PoissonDistribution extends CompositeExpression {

  public PoissonDistribution(Expression mean) throws ExceptionGarveren {
    super(mean, 70);
  }

  protected PoissonDistribution(ExpressionList arguments) throws ExceptionGarveren {
    super(arguments, 70);
  }

  @Override
  public int getOperator() {
    return 70;
  }
}
