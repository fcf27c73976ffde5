package COM.garveren.HGUI;

/**
 * Container for a column of a database table. The name is stored in quotes.
 * 
 */
public class DatabaseVariable
{
    String name;
    String type;
    
    public DatabaseVariable(String s)
    {
        // The name is stored in double quotes; callers strip them when matching.
        name = "\"" + s + "\"";
    }
    
    public String getName()
    {
        return name;
    }
    
    public String toString()
    {
        return name; 
    } 
}
