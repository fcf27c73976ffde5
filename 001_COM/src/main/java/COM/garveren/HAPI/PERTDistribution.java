/*
 * Builds a PERT-distribution expression from low, mode and high, with an optional shape, or from
 * an argument list. All three constructors and getOperator share operator code 68.
 */
package COM.garveren.HAPI;

/**
 * Expression for the PERT distribution.
 */
public class PERTDistribution extends CompositeExpression {

  public PERTDistribution(Expression low, Expression mode, Expression high) throws ExceptionGarveren {
    super(low, mode, high, 68);
  }

  /**
   * Passes shape to the superclass as a fourth argument, after low, mode and high.
   */
  public PERTDistribution(Expression low, Expression mode, Expression high, Expression shape) throws ExceptionGarveren {
    super(low, mode, high, shape, 68);
  }

  protected PERTDistribution(ExpressionList arguments) throws ExceptionGarveren {
    super(arguments, 68);
  }

  @Override
  public int getOperator() {
    return 68;
  }
}
