/*
 * Holds a table's name and its variables for building joins. The name is stored wrapped in double
 * quotes, and equality compares those quoted names, so two tables with the same name are equal.
 */
package COM.garveren.HGUI;

import java.util.Vector;

public class DatabaseTable {
    String name;
    Vector variables;

    public DatabaseTable(String name){
        this.name = "\""+name+"\"";
        this.variables = new Vector();
    }
    public DatabaseTable(String name, Vector variables){
        this.name = "\""+name+"\"";
        this.variables = variables;
    }
    public void setVariables(Vector variables){this.variables = variables;}
    public Vector getVariables(){return variables;}
    public String getName(){return this.name;}
    public String toString(){return this.name;}
    public boolean equals(Object o){
        if(!(o instanceof DatabaseTable)) return false;
        return name.equals(((DatabaseTable)o).getName());
    }
}
