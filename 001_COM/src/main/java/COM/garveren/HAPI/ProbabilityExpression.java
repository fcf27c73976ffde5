/*
 * Builds a probability expression only from an argument list, with operator code 77, which
 * getOperator also returns.
 */
package COM.garveren.HAPI;

/**
 * Expression for a probability.
 */
public class ProbabilityExpression extends CompositeExpression {

  protected ProbabilityExpression(ExpressionList arguments) throws ExceptionGarveren {
    super(arguments, 77);
  }

  @Override
  public int getOperator() {
    return 77;
  }
}
