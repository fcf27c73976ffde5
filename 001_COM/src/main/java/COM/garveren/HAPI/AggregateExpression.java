/*
 * Composite expression built from an argument list; its constructor and getOperator both use
 * operator code 76.
 */
package COM.garveren.HAPI;

/**
 * Expression for an aggregate distribution.
 */
public class AggregateExpression extends CompositeExpression {

  protected AggregateExpression(ExpressionList arguments) throws ExceptionGarveren {
    super(arguments, 76);
  }

  @Override
  public int getOperator() {
    return 76;
  }
}
