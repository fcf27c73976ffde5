package COM.garveren.HGUI;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Join conditions between database tables, each an equality between two
 * columns, combined with logical operators.
 * 
 */

public class DatabaseJoin
{
    //Two tables involved in join
    private DatabaseTable           to;
    private DatabaseTable           from;
    private DatabaseVariable        toVar;   
    private DatabaseVariable        fromVar;       

    /**
     * The first condition lives in to/from/toVar/fromVar. Later joins and operator strings follow
     * here in insertion order.
     */
    private LinkedList<Object>          elements; //Elements are either DatabaseJoins or Strings, 
                                            //the strings being logical operators
    private ListIterator<Object>        current;
    /**
     * Created on the first getNextJoin call and never reset, so each nested join is handed out
     * only once per instance.
     */
    private ListIterator<Object>        retriever;
    private String[]                operators = {"and"}; //May be extended as needed

    //Tells if an operator (or nothing yet) was added last, so a join is expected next
    private boolean                 addedOperatorLast = true; 

    public DatabaseJoin() 
    {
        elements = new LinkedList<Object>();
        current = elements.listIterator();
    }

    public DatabaseJoin(DatabaseTable to,    DatabaseTable from, 
                        DatabaseVariable toVar, DatabaseVariable fromVar) throws InvalidJoinException           
    {
        // Rejects any part that is null or whose text is blank.
        if (to == null || from == null || toVar == null || fromVar == null
      || to.toString().trim().length() == 0 || from.toString().trim().length() == 0
      || toVar.toString().trim().length() == 0 || fromVar.toString().trim().length() == 0)
      throw new InvalidJoinException(GarverenGUIConstants.get("str_invalid_join_empty"));
        this.to = to;
        this.from = from;
        this.toVar = toVar;
        this.fromVar = fromVar;
        elements = new LinkedList<Object>();
        current = elements.listIterator();
        // A join built from a condition already holds one, so an operator must be added next.
        addedOperatorLast = false;
    }

    /**
     * A copy to edit: it has its own list of nested joins and operators, so adding or deleting
     * elements in the copy leaves this join as it was.
     */
    protected DatabaseJoin copy()
    {
        DatabaseJoin copy = new DatabaseJoin();
        copy.to = to;
        copy.from = from;
        copy.toVar = toVar;
        copy.fromVar = fromVar;
        copy.elements.addAll(elements);
        copy.current = copy.elements.listIterator(current.nextIndex());
        copy.addedOperatorLast = addedOperatorLast;
        return copy;
    }

    /**
     * Sets the two tables of this join.
     */
    protected void setTables(DatabaseTable from, DatabaseTable to)
    {
        this.from = from;
        this.to = to;
    }

    protected DatabaseTable getFrom()
    {
        return from;
    }

    protected DatabaseTable getTo()
    {
        return to;
    }

    protected DatabaseVariable getFromVariable()
    {
        return fromVar;
    }

    protected DatabaseVariable getToVariable()
    {
        return toVar;
    }

    /**
     * Adds the given join to this join. The insertion respects the ordering of
     * the joins added. Returns false if an operator was not added last.
     */
    protected boolean addJoin(DatabaseJoin id)
    {
        if (addedOperatorLast == false) return false;
        // An empty join takes the first added join as its own head condition instead of storing it
        // in the list.
        if ((toVar == null) && (fromVar == null))
        {
            to = id.getTo();
            from = id.getFrom();
            toVar = id.getToVariable();
            fromVar = id.getFromVariable();
            addedOperatorLast = false;
        }
        else
        {
            current.add(id);
            addedOperatorLast = false;
        }
        return true;
    }

    /**
     * Adds the given operator to this join (see the operators above). This must
     * be done in a "sandwich" fashion, e.g add join - add operator - add join.
     */
    protected boolean addOperator(String s)
    {
        if (addedOperatorLast) return false;
        boolean add = false;
        s = s.trim().toLowerCase();
        /* Only the listed operators are accepted. */

        for (int i = 0; i<operators.length; i++) add |= s.equals(operators[i]);
        if (!add) return false;
        current.add(s);
        addedOperatorLast = true;
        return true;
    }
       
    /**
     * Returns true if the last operation in this join was to add a logical 
     * operator, e.g. and.
     */
    protected boolean addedOperatorLast()
    {
        return addedOperatorLast;
    }

    /**
     * Deletes the element just before the current insertion point and returns
     * the number of remaining elements.
     */
    protected int deleteElement()
    {
        //Move back to the element just before current point, then delete and set new current
        current.previous(); 
        current.remove();
        // Elements alternate between join and operator, so removing one flips which kind is
        // expected next. This throws NoSuchElementException if nothing precedes the insertion
        // point.
        addedOperatorLast = !addedOperatorLast;
        return elements.size();
    }
    
    protected boolean containsTable(DatabaseTable dt)
    {
        // Also searches nested joins recursively.
        boolean b = dt.equals(from) || dt.equals(to);
        if (elements == null) return b;
        ListIterator<Object> itr = elements.listIterator();
        while (itr.hasNext())
        {
            Object o = itr.next();
            if (o instanceof DatabaseJoin) b = b || ((DatabaseJoin)o).containsTable(dt);
        }
        return b;
    }
    
    /**
     * Skips operator strings and returns null when no join remains.
     */
    protected DatabaseJoin getNextJoin()
    {
        Object o;
        if (retriever == null)
        {
            if (elements==null || elements.size() == 0) return null;
            retriever = elements.listIterator();
        }   
        if (!retriever.hasNext()) return null;
        else    o = retriever.next();
        
        while (!(o instanceof DatabaseJoin))
        {
            if (!retriever.hasNext()) return null;
            else    o = retriever.next();
        }
        return (DatabaseJoin)o;
        
    }

    /**
     * Checks for null join
     */
    public boolean isEmpty()
    {
        return to == null && from == null && toVar == null && fromVar == null && (elements == null || elements.size() == 0);
    }

    /**
     * Renders the SQL condition text, for example emp.DEPTNO=dept.DEPTNO and ..., with every
     * double quote removed.
     */
    public String toString()
    {
        String result = "";
        
        if (to != null) 
        {
            result += to.getName();
            if (toVar != null) result += ".";
        }
        if (toVar != null) result += toVar.getName();
        if (fromVar != null && toVar != null) result += "=";
        if (from != null) 
        {
            result += from.getName();
            if (fromVar != null) result += ".";
        }
        if (fromVar != null)   result += fromVar.getName();
        result += " ";
        
        ListIterator<Object> itr = elements.listIterator();
        while (itr.hasNext())
        {
            Object o = itr.next();
            if (o instanceof DatabaseJoin) result += ((DatabaseJoin)o).toString()+" ";
            if (o instanceof String) result += (String)o + " ";
        }
        return result.trim().replace("\"","");
    }

    class InvalidJoinException extends Exception
    {
        public InvalidJoinException(String mes)
        {
            super(mes);
        }
    }
}
