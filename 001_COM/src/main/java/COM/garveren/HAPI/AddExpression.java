package COM.garveren.HAPI;

/**
 * Addition expression. 
 *
 */
public class AddExpression extends CompositeExpression {

  /**
   * Construct an addition expression.&nbsp;
   *
   *
   * @param expr1 The first expression to be added.&nbsp;
   *
   * @param expr2 The second expression to be added.&nbsp;
   *
   * The given expressions are adopted by this expression.&nbsp;
   */
  public AddExpression (Expression expr1, Expression expr2) throws ExceptionGarveren {
    // Operands are handed on in order, expr1 first; the operator code must match the value
    // getOperator returns.
    super(expr1, expr2, 101);
  }

  /**
   * Construct an addition expression from a symbol-argument list.&nbsp;
   *
   *
   * @param args The expression arguments to be added.&nbsp;
   *
   * The given expression arguments are adopted by this expression.&nbsp;
   */
  protected AddExpression (ExpressionList args) throws ExceptionGarveren {
    super(args, 101);
  }

  /**
   * Get the operation type of this expression.&nbsp;
   *
   */
  @Override
  public int getOperator () {
    // Same code that both constructors pass to CompositeExpression.
    return 101;
  }

}
