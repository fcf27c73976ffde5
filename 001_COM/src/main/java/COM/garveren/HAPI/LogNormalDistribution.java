/*
 * Composite expression with operator code 61, taking mean and variance, an optional third operand,
 * or a prebuilt argument list.
 */
package COM.garveren.HAPI;

/**
 * Expression for the log-normal distribution.
 */
public class LogNormalDistribution extends CompositeExpression {

  public LogNormalDistribution(Expression mean, Expression variance) throws ExceptionGarveren {
    super(mean, variance, 61);
  }

  public LogNormalDistribution(Expression mean, Expression variance, Expression shift) throws ExceptionGarveren {
    super(mean, variance, shift, 61);
  }

  protected LogNormalDistribution(ExpressionList arguments) throws ExceptionGarveren {
    super(arguments, 61);
  }

  /**
   * Must stay equal to the code that every constructor passes to super.
   */
  @Override
  public int getOperator() {
    return 61;
  }
}
