package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 * Boolean constant expression. 
 * This class implements the boolean values as expressions.&nbsp;
 *
 */
public class BooleanExpression extends ConstantExpression {

  // The boolean value.
  private boolean value;

  /**
   * Construct an expression representing a constant logical value.&nbsp;
   *
   *
   * @param value The constant boolean value.&nbsp;
   *
   */
  public BooleanExpression (boolean value) {
    this.value = value;
  }

  /**
   * Get the value of this logical constant factor.&nbsp;
   *
   */
  public boolean getValue () {
    return value;
  }

  /**
   * Get the value of this logical constant factor.&nbsp;
   *
   */
  public boolean getBoolean () {
    return value;
  }

  /**
   * Get the operation type of this expression.&nbsp;
   *
   */
  @Override
  public int getOperator () {
    // No constructor passes this code on, so this is its only place.
    return 117;
  }

  /**
   * Convert this <code>BooleanExpression</code> to a native expression.&nbsp;
   *
   */
  @Override
  protected long toNative () throws ExceptionGarveren {
    // Zero means the native call failed; throwException raises the pending native error, so the
    // return is reached only with a non-zero handle.
    long tmp = HAPI.nativeHAPI.hBooleanMakeExpression(value);
    if (tmp == 0L) {
      ExceptionGarveren.throwException();
    }
    assert tmp != 0L;
    return tmp;
  }

}
