/*
 * Holds a table name and its columns as DatabaseVariable objects; the name is stored wrapped in
 * double quotes, so callers that need the bare name strip them.
 */
package COM.garveren.HGUI;

import java.util.Vector;

/**
 * Class for representing a database table
 */

public class DatabaseTable
{
    String name; 
    Vector<DatabaseVariable> variables;
    
    public DatabaseTable(String name)
    {
        this.name = "\""+name+"\"";
        variables = new Vector<DatabaseVariable>();
    }
    
    public DatabaseTable(String name, Vector<DatabaseVariable> variables)
    {
        this.name = "\""+name+"\"";
        this.variables = variables;
    }
    
    public void setVariables(Vector<DatabaseVariable> v)
    {
        variables = v;
    }
    
    public Vector<DatabaseVariable> getVariables()
    {
        return variables;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String toString()
    {
        return name;
    }
    
    public boolean equals(Object o)
    {
        if (!(o instanceof DatabaseTable)) return false;
        // Compares the stored quoted names exactly, so names differing only in case count as
        // different tables.
        return this.name.equals(((DatabaseTable)o).getName());
    }
}
