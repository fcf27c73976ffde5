/*
 * Builds a Weibull-distribution expression from beta and eta, with an optional lambda, or from an
 * argument list. Every constructor and getOperator use operator code 65.
 */
package COM.garveren.HAPI;

/**
 * Expression for the Weibull distribution.
 */
public class WeibullDistribution extends CompositeExpression {

  public WeibullDistribution(Expression beta, Expression eta) throws ExceptionGarveren {
    super(beta, eta, 65);
  }

  /**
   * Passes lambda to the superclass as a third argument, after beta and eta.
   */
  public WeibullDistribution(Expression beta, Expression eta, Expression lambda) throws ExceptionGarveren {
    super(beta, eta, lambda, 65);
  }

  protected WeibullDistribution(ExpressionList arguments) throws ExceptionGarveren {
    super(arguments, 65);
  }

  @Override
  public int getOperator() {
    return 65;
  }
}
