/*
 * A named preprocessing step that replaces a value only when the whole value equals the search
 * string, optionally ignoring case, and otherwise returns the value itself.
 */
package COM.garveren.HGUI;

public class ReplaceProcess extends PreProcess
{
    String replace;
    String replaceWith;
    /**
     * Matching is case-sensitive unless setCaseSensitive(false) is called.
     */
    boolean caseSensitive = true;

    public ReplaceProcess( String name,
                           String replace,
                           String replaceWith )
    {
        super( name );
        this.replace = replace;
        this.replaceWith = replaceWith;
    }

    protected void setCaseSensitive( boolean caseSensitive )
    {
        this.caseSensitive = caseSensitive;
    }

    protected boolean getCaseSensitive()
    {
        return caseSensitive;
    }

    /* Process the value. If : value = replace -> value = replacewith
       else -> return the value */
    public String process( String value ) throws PreProcessNotInitializedException
    {
        // Local copies let lowercasing happen without changing the stored fields.
        String valueReplace = replace;
        String valueReplaceWith = replaceWith;

        if( !caseSensitive )
        {
            // When case is ignored, a value that does not match comes back lowercased: replace
            // "x", value "ABC" returns "abc".
            value = value.toLowerCase();
            valueReplace = valueReplace.toLowerCase();
            // replaceWith keeps its case
        }

        // Only a whole-value match is replaced: with replace "N/A", value "n/a" matches only when
        // case is ignored.
        if( value.equals( valueReplace ) )
            return replaceWith;
        else
            return value;
    }

    public String getReplaceFrom()
    {
        return replace;
    }

    public String getReplaceTo()
    {
        return replaceWith;
    }

    public boolean equals( Object o )
    {
        if( !( o instanceof ReplaceProcess ) )
            return false;
        // Equality uses name, replace and replaceWith only; two processes that differ just in case
        // sensitivity compare equal.
        return ( ( ( ReplaceProcess ) o ).name.equals( name )
                 && ( ( ReplaceProcess ) o ).replace.equals( replace )
                 && ( ( ReplaceProcess ) o ).replaceWith.equals( replaceWith ) );
    }
}
