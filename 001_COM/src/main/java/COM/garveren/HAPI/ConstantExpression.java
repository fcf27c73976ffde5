package COM.garveren.HAPI;

/**
 * An expression that is a constant (a number, a label or a Boolean value).
 */
public abstract class ConstantExpression extends Expression {

  @Override
  public boolean isConstantExpression() {
    return true;
  }
}
