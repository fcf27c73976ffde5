/*
 * Composite expression with operator code 72, built from one operand or a prebuilt argument list.
 */
package COM.garveren.HAPI;

/**
 * Expression for the geometric distribution.
 */
public class GeometricDistribution extends CompositeExpression {

  public GeometricDistribution(Expression p) throws ExceptionGarveren {
    super(p, 72);
  }

  protected GeometricDistribution(ExpressionList arguments) throws ExceptionGarveren {
    super(arguments, 72);
  }

  /**
   * Must match the code the constructors pass to super.
   */
  @Override
  public int getOperator() {
    return 72;
  }
}
