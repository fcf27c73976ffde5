/*
 * Builds a normal-distribution expression from a mean and a variance, or from a ready argument
 * list. Both constructors and getOperator use operator code 60.
 */
package COM.garveren.HAPI;

/**
 * Expression for the normal distribution.
 */
public class NormalDistribution extends CompositeExpression {

  public NormalDistribution(Expression mean, Expression variance) throws ExceptionGarveren {
    super(mean, variance, 60);
  }

  protected NormalDistribution(ExpressionList arguments) throws ExceptionGarveren {
    super(arguments, 60);
  }

  @Override
  public int getOperator() {
    return 60;
  }
}
