package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 * Numberlabel valued expressions.
 *
 */
public class LabelExpression extends ConstantExpression
{
    /**
     * The label as a Java string.
     * <p>@invariant value != null</p>
     */
    private String value;

    /**
     * Make label expression.
     * <P>
     * @param label numberlabel
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     */
	public LabelExpression (String label) throws ExceptionGarveren
    {
        value = label;
        // A null label is rejected with ExceptionUsage, so a constructed object never holds a null
        // value.
        if (label == null)
            throw new ExceptionUsage ("Argument is 'null'");
    }

    /**
     * Gets the value of this label expression.
     *
     * @return the value of this label expression.
     */
    public String getValue() { return value; }

    /**
     * Gets the string value of this label expression.
     *
     * @return the string value of this label expression.
     */
    public String getLabel() { return value; }

    /**
     * Returns the type of operation and operand(s) of an expression.
     *
     * @return always 115
     */
    public int getOperator()
    {
        return 115;
    }

    /**
     * Creates a native label expression.
     *
     * @return a native handle to the native label expression object
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     * @invariant ret != 0
     */
    protected long toNative() throws ExceptionGarveren
    {
        // value is never null here, because the constructor refuses null.
        long ret = HAPI.nativeHAPI.hLabelMakeExpression (value);
        // A zero handle means no native expression was made. The pending error is raised so zero
        // is never returned.
        if (ret == 0) ExceptionGarveren.throwException();
        assert (ret != 0);
        return ret;
    }


}
