/*
 * Builds a triangular-distribution expression from low, mode and high, or from an argument list.
 * Both constructors and getOperator share operator code 67.
 */
package COM.garveren.HAPI;

/**
 * Expression for the triangular distribution.
 */
public class TriangularDistribution extends CompositeExpression {

  public TriangularDistribution(Expression low, Expression mode, Expression high) throws ExceptionGarveren {
    super(low, mode, high, 67);
  }

  protected TriangularDistribution(ExpressionList arguments) throws ExceptionGarveren {
    super(arguments, 67);
  }

  @Override
  public int getOperator() {
    return 67;
  }
}
