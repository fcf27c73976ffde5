/*
 * Holds a column name, stored wrapped in double quotes as it appears in join text.
 */
package COM.garveren.HGUI;

public class DatabaseVariable {
    String name;
    String type;
    public DatabaseVariable(String name){
        this.name = "\""+name+"\"";
    }

    public String getName(){return this.name;}

    public String toString(){return this.name;}
}
