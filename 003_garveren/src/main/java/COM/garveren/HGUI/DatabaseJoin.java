/*
 * Models a join condition as a tree: one equality between a column of one table and a column of
 * another, then a list in which nested joins and the operator "and" alternate. An edit cursor over
 * that list and the addedOperatorLast flag keep the alternation: addJoin is accepted only after an
 * operator, addOperator only after a join, and deleteElement flips the flag back. containsTable
 * and getNextJoin walk the nested joins, and toString renders the whole tree as text.
 */
package COM.garveren.HGUI;

import java.util.LinkedList;
import java.util.ListIterator;

public class DatabaseJoin {
    private DatabaseTable to;
    private DatabaseTable from;
    private DatabaseVariable toVar;
    private DatabaseVariable fromVar;

    /**
     * Holds nested DatabaseJoin objects and operator strings in insertion order; current is the
     * edit cursor where the next element is inserted, and retriever is a separate cursor used only
     * by getNextJoin.
     */
    private LinkedList elements;
    private ListIterator current;
    private ListIterator retriever;
    /**
     * addOperator accepts only these operators, compared after trimming and lowercasing.
     */
    private String[] operators = {"and"};
    
    /**
     * True when the next element must be a join. It starts true so an empty join takes a join
     * first; the four-argument constructor sets it false because its own equality already counts
     * as a join.
     */
    private boolean addedOperatorLast = true;
    
    public DatabaseJoin(){
        elements = new LinkedList();
        current = elements.listIterator();
    }
    public DatabaseJoin(DatabaseTable to, DatabaseTable from, DatabaseVariable toVariable, DatabaseVariable fromVariable) throws InvalidJoinException {
        // Any null argument raises InvalidJoinException, which carries this half-built join.
        if(to         == null  ||
           from       == null  ||
           toVariable == null  ||
           fromVariable == null||
           to.toString().trim().length()  ==0||
           from.toString().trim().length()==0||
           toVariable.toString().trim().length() == 0||
           fromVariable.toString().trim().length() == 0
           ){
            throw new InvalidJoinException(this, "Invalid join : Empty");
        }
        this.to = to;
        this.from = from;
        this.toVar = toVariable;
        this.fromVar = fromVariable;
        elements = new LinkedList();
        current = elements.listIterator();
        addedOperatorLast = false;
    }
    /**
     * A copy to edit: it has its own list of nested joins and operators, so adding or deleting
     * elements in the copy leaves this join as it was.
     */
    protected DatabaseJoin copy(){
        DatabaseJoin copy = new DatabaseJoin();
        copy.to = to;
        copy.from = from;
        copy.toVar = toVar;
        copy.fromVar = fromVar;
        // The nested join objects are shared by reference; only the list that holds them is new.
        copy.elements.addAll(elements);
        // The copy's cursor sits at the same index, so later inserts into the copy land at the
        // matching place.
        copy.current = copy.elements.listIterator(current.nextIndex());
        copy.addedOperatorLast = addedOperatorLast;
        return copy;
    }
    protected void setTables(DatabaseTable from, DatabaseTable to){
        this.from = from;
        this.to   = to;
    }
    protected DatabaseTable getFrom(){return from;}
    protected DatabaseTable getTo(){return to;}
    protected DatabaseVariable getFromVariable(){return fromVar;}
    protected DatabaseVariable getToVariable(){return toVar;}
    
    /**
     * When this join's own columns are still unset, as after the no-argument constructor, the
     * first join accepted fills those columns instead of being stored in the list; any later join
     * is inserted at the cursor. Returns false and changes nothing when the previous element was a
     * join.
     */
    protected boolean addJoin(DatabaseJoin join){
        if(!addedOperatorLast) return false;
        if(this.toVar == null && this.fromVar == null){
                this.to     = join.getTo();
                this.from     = join.getFrom();
                this.toVar     = join.getToVariable();
                this.fromVar     = join.getFromVariable();
            }
            else current.add(join);
        addedOperatorLast = false;
        return true;
   }
   protected boolean addOperator(String operator){
       if(addedOperatorLast) return false;
       boolean operatorAllowed = false;
       // Example: " AND " becomes "and" and is accepted; "or" is refused and the method returns
       // false.
       operator = operator.trim().toLowerCase();
       for(int i = 0; i < operators.length; i++)
           operatorAllowed = operatorAllowed || operator.equals(operators[i]);
       if(!operatorAllowed) return false;
       current.add(operator);
       addedOperatorLast = true;
       return true;
   }
   protected boolean addedOperatorLast(){
       return addedOperatorLast;
   }
   /**
    * Removes the element just before the cursor and flips the flag, since elements alternate. An
    * element must exist before the cursor, or ListIterator.previous throws NoSuchElementException.
    * Returns the number of elements left.
    */
   protected int deleteElement(){
       current.previous();
       current.remove();
       addedOperatorLast = !addedOperatorLast;
       return elements.size();
   }
   /**
    * Checks this join's two tables, then recurses into each nested join. The argument must not be
    * null.
    */
   protected boolean containsTable(DatabaseTable table){
       boolean result = table.equals(from)||table.equals(to);

       if(elements == null) return result;

       ListIterator i = elements.listIterator();
       while(i.hasNext()){
           Object o = i.next();
           if(o instanceof DatabaseJoin)
               result = result || ((DatabaseJoin)o).containsTable(table);
       }
       return result;
   }
   /**
    * The retriever is created on the first call and never reset, so successive calls return each
    * nested join once, skipping operator strings, and then return null.
    */
   protected DatabaseJoin getNextJoin(){
       if(retriever == null){
           if(elements == null || elements.size() == 0) return null;
           retriever = elements.listIterator();
       }
       if(!retriever.hasNext()) return null;
       Object result = retriever.next();
       while(!(result instanceof DatabaseJoin)) {
           if(!retriever.hasNext()) return null;
           result = retriever.next();
       }
       return (DatabaseJoin)result;
   }
   public boolean isEmpty(){
       return (to == null) && (from == null) && (toVar == null) && (fromVar == null) && (elements == null || elements.size() == 0);
   }
   /**
    * Example: to A with toVar x and from B with fromVar y renders as "A"."x"="B"."y", since the
    * names carry their quotes. Each nested join and operator then follows, separated by single
    * spaces.
    */
   public String toString(){
       String result = "";

       if(to != null){
           result+=to.getName();
           if(toVar != null) result+=".";
       }
       if(toVar != null)result+=toVar.getName();
       if(fromVar!=null&&toVar!=null)result+="=";

       if(from != null){
           result+=from.getName();
           if(fromVar != null) result+=".";
       }
       if(fromVar != null)result+=fromVar.getName();
       result+=" ";

       ListIterator i = elements.listIterator();
       while(i.hasNext()){
           Object element = i.next();
           if(element instanceof DatabaseJoin) result+=((DatabaseJoin)element).toString()+" ";
           if(element instanceof String) result+=((String)element)+" ";
       }

       return result.trim();
   }
   /**
    * Carries the join that was being built when the error was raised.
    */
   static class InvalidJoinException extends Exception {
       private final DatabaseJoin join;
       public InvalidJoinException(DatabaseJoin join, String msg){
           super(msg);
           this.join = join;
       }
   }
}
