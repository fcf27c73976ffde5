package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/** An instance of class NumberExpression represents a decimal number. 
 * This should be thought of as a marker wrapped around a
 * reference to a decimal number that allows it to be used as an
 * expression.  <P>
 *
 */
public class NumberExpression extends ConstantExpression
{
  /** 
   * Construct a number expression.  <P>
   *
   * @param  number the double number
   */
  public NumberExpression(double number)
    {
      // Any double, including NaN and infinities, is stored as given; no check happens here.
      value = number;
    }
  
  /** Return a number.  <P>
   *
   */
  public double getValue()
    {
      return value;
    }
    
  /** Return a number.  <P>
   *
   */
  public double getNumber()
    {
      return value;
    }

  /** Return the operator code of number expressions.  <P>
   *
   */
  public int getOperator()
    {
      return 114;
    }
  private double value;
  
  protected long toNative() throws ExceptionGarveren
    {
      long _returnValue;
      // Each call creates a new native expression; zero means the native side failed.
      _returnValue = HAPI.nativeHAPI.hNumberMakeExpression(value);
      if (_returnValue == 0) {
	ExceptionGarveren.throwException();
      
      }
      assert _returnValue != 0;
      return _returnValue;
    }
};
