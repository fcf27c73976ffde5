/*
 * Stores an ordered list of operand expressions, each checked to be non-null when constructed, and
 * builds a native composite expression from them. toNative converts every operand itself, gathers
 * the results in a zero-terminated native list, and passes that list with the subclass's
 * getOperator() code to the native maker. If any step fails, the operands already converted are
 * deleted; the temporary list is deleted in every case.
 */
package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

import java.util.ListIterator;

public abstract class CompositeExpression extends Expression
{
  /**
   * Operands in the order they are passed to native code; every constructor stores only non-null
   * entries.
   */
  protected ExpressionList operands;

  protected CompositeExpression(Expression e1, int dummy) throws ExceptionGarveren
  {
    if (e1 == null) throw new ExceptionUsage("Argument is 'null'");

    operands = new ExpressionList();
    operands.add(e1);
  }

  protected CompositeExpression(Expression e1, Expression e2, int dummy) throws ExceptionGarveren
  {
    if (e1 == null || e2 == null) throw new ExceptionUsage("Argument is 'null'");

    operands = new ExpressionList();
    operands.add(e1);
    operands.add(e2);
  }

  protected CompositeExpression(Expression e1, Expression e2, Expression e3, int dummy)
          throws ExceptionGarveren
  {
    if (e1 == null || e2 == null || e3 == null) throw new ExceptionUsage("Argument is 'null'");

    operands = new ExpressionList();
    operands.add(e1);
    operands.add(e2);
    operands.add(e3);
  }

  protected CompositeExpression(Expression e1, Expression e2, Expression e3, Expression e4,
                                int dummy) throws ExceptionGarveren
  {
    if (e1 == null || e2 == null || e3 == null || e4 == null)
      throw new ExceptionUsage("Argument is 'null'");

    operands = new ExpressionList();
    operands.add(e1);
    operands.add(e2);
    operands.add(e3);
    operands.add(e4);
  }

  /**
   * Every element is checked before anything is stored, so a list such as [a, null] is rejected as
   * a whole.
   */
  protected CompositeExpression(ExpressionList operands, int dummy) throws ExceptionGarveren
  {
    Expression expression;

    if (operands == null) throw new ExceptionUsage("Argument is 'null'");

    ListIterator it = operands.listIterator();
    while (it.hasNext())
    {
      expression = (Expression) it.next();
      if (expression == null) throw new ExceptionUsage("Argument is 'null'");
    }

    this.operands = (ExpressionList) operands.clone();
  }

  /**
   * Returns the {@link ExpressionList} with the operands of this {@link CompositeExpression}.
   *
   * @return {@link ExpressionList} with the operands of this {@link CompositeExpression}
   */
  public ExpressionList getOperands()
  {
    return (ExpressionList) operands.clone();
  }

  /**
   * Returns the {@code boolean} value {@code true}.
   *
   * @return the {@code boolean} value {@code true}
   */
  @Override
  public boolean isCompositeExpression()
  {
    return true;
  }

  @Override
  protected long toNative() throws ExceptionGarveren
  {
    int index;
    Expression expression;
    long nativeOperands;
    long nativeExpression = 0;

    // The extra slot keeps room for the terminating 0 after the last operand; two operands end as
    // [n1, n2, 0].
    nativeOperands = HAPI.nativeHAPI.hNewList(operands.size() + 1);
    if (nativeOperands == 0) ExceptionGarveren.throwException();

    assert nativeOperands != 0;

    try
    {
      // Keep the list zero-terminated so the cleanup below can walk it.
      index = 0;
      HAPI.nativeHAPI.hListSetItem(nativeOperands, index, 0);
      ListIterator it = operands.listIterator();
      while (it.hasNext())
      {
        expression = (Expression) it.next();
        assert expression != null;

        // Zeroing the next slot keeps the list terminated if a later toNative call throws; if the
        // second operand fails, the list reads [n1, 0] and only n1 is deleted below.
        HAPI.nativeHAPI.hListSetItem(nativeOperands, index++, expression.toNative());
        HAPI.nativeHAPI.hListSetItem(nativeOperands, index, 0);
      }

      // The operator code from the subclass decides which kind of composite is built from the same
      // operand list.
      nativeExpression = HAPI.nativeHAPI.hMakeCompositeExpression(getOperator(), nativeOperands);
      if (nativeExpression == 0) ExceptionGarveren.throwException();

      assert nativeExpression != 0;
    }
    catch (ExceptionGarveren e)
    {
      // Deletes each converted operand up to the first 0 before rethrowing.
      index = 0;
      while ((nativeExpression = HAPI.nativeHAPI.hListGetItem(nativeOperands, index++)) != 0)
      {
        HAPI.nativeHAPI.hExpressionDelete(nativeExpression);
      }

      throw e;
    }
    finally
    {
      // Runs after both success and failure, so the temporary list never outlives this call.
      HAPI.nativeHAPI.hListDelete(nativeOperands);
    }

    return nativeExpression;
  }

} /* CompositeExpression */
