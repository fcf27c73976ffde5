package COM.garveren.HAPI;

/**
 * Expression for a distribution given by its list of state weights.
 */
public class DistributionDistribution extends CompositeExpression {

  public DistributionDistribution(ExpressionList arguments) throws ExceptionGarveren {
    super(arguments, 73);
  }

  @Override
  public int getOperator() {
    return 73;
  }
}
