/*
 * Composite expression identified by operator code 64, which every constructor passes to
 * CompositeExpression and getOperator reports.
 */
package COM.garveren.HAPI;

/**
 * Expression for the exponential distribution.
 */
public class ExponentialDistribution extends CompositeExpression {

  public ExponentialDistribution(Expression invScale) throws ExceptionGarveren {
    super(invScale, 64);
  }

  public ExponentialDistribution(Expression invScale, Expression shift) throws ExceptionGarveren {
    super(invScale, shift, 64);
  }

  protected ExponentialDistribution(ExpressionList arguments) throws ExceptionGarveren {
    super(arguments, 64);
  }

  /**
   * Must stay equal to the code the constructors give to super.
   */
  @Override
  public int getOperator() {
    return 64;
  }
}
