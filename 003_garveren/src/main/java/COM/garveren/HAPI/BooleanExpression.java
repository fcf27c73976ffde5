package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 * A {@link ConstantExpression} of the native Garveren type "{@code boolean}".
 *
 */
public class BooleanExpression extends ConstantExpression
{
  private boolean value;

  /**
   * Constructor.
   * This constructor creates a new {@link BooleanExpression} and initializes it with the value
   * {@code value}.
   *
   * @param value the value
   */
  public BooleanExpression(boolean value)
  {
    this.value = value;
  }

  /**
   * Returns the value of this {@link BooleanExpression}.
   *
   * @return the value
   */
  public boolean getValue()
  {
    return value;
  }

  /**
   * Returns the value of this {@link BooleanExpression}.
   *
   * @return the value
   */
  public boolean getBoolean()
  {
    return value;
  }

  @Override
  public int getOperator()
  {
    // Fixed operator code, returned for every boolean constant whatever its value.
    return 115;
  }

  @Override
  protected long toNative() throws ExceptionGarveren
  {
    long nativeExpression = HAPI.nativeHAPI.hBooleanMakeExpression(value);
    // A zero handle means the native call failed; throwException raises the error it left pending.
    if (nativeExpression == 0) ExceptionGarveren.throwException();

    assert nativeExpression != 0;

    return nativeExpression;
  }
}
