package COM.garveren.HAPI;

/**
 * Logical-and expression. 
 *
 */
public class AndExpression extends CompositeExpression {

  /**
   * Construct a logical-and expression from a symbol-argument list.&nbsp;
   *
   *
   * @param args The expression arguments to be and-ed.&nbsp;
   *
   * The given expression arguments are adopted by this expression.&nbsp;
   */
  public AndExpression (ExpressionList args) throws ExceptionGarveren {
    // Only the list form exists here, since and-ing takes any number of arguments; the code must
    // match getOperator.
    super(args, 98);
  }

  /**
   * Get the operation type of this expression.&nbsp;
   *
   */
  @Override
  public int getOperator () {
    return 98;
  }

}
