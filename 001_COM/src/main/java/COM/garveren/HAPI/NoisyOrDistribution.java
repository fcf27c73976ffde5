/*
 * Builds a noisy-or expression from an argument list and tags it with operator code 74, the same
 * value that getOperator returns.
 */
package COM.garveren.HAPI;

/**
 * Expression for the noisy-or distribution.
 */
public class NoisyOrDistribution extends CompositeExpression {

  public NoisyOrDistribution(ExpressionList arguments) throws ExceptionGarveren {
    super(arguments, 74);
  }

  @Override
  public int getOperator() {
    return 74;
  }
}
