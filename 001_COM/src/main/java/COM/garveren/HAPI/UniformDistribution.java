/*
 * Builds a uniform-distribution expression from the expressions a and b, or from an argument list.
 * Both constructors and getOperator use operator code 66.
 */
package COM.garveren.HAPI;

/**
 * Expression for the uniform distribution.
 */
public class UniformDistribution extends CompositeExpression {

  public UniformDistribution(Expression a, Expression b) throws ExceptionGarveren {
    super(a, b, 66);
  }

  protected UniformDistribution(ExpressionList arguments) throws ExceptionGarveren {
    super(arguments, 66);
  }

  @Override
  public int getOperator() {
    return 66;
  }
}
