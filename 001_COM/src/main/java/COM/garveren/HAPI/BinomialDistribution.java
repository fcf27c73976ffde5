/*
 * Composite expression with arguments n and p, or a ready argument list; both constructors and
 * getOperator use operator code 69.
 */
package COM.garveren.HAPI;

/**
 * Expression for the binomial distribution.
 */
public class BinomialDistribution extends CompositeExpression {

  public BinomialDistribution(Expression n, Expression p) throws ExceptionGarveren {
    super(n, p, 69);
  }

  protected BinomialDistribution(ExpressionList arguments) throws ExceptionGarveren {
    super(arguments, 69);
  }

  @Override
  public int getOperator() {
    return 69;
  }
}
