/*
 * Keeps a linear history of undoable actions with a cursor between applied and redoable entries.
 * queue deletes every entry after the cursor before inserting, so a new action erases redo
 * history. undo moves the cursor back and rebuilds state by replaying redo on each earlier entry
 * from the start. redo re-runs only the single entry after the cursor.
 */
package COM.garveren.HGUI;

import java.util.LinkedList;
import java.util.ListIterator;

public class UndoQueue
{
    LinkedList<UndoableAction> queue;
    /**
     * Sits between entries: previous() is the last applied action, next() the first one that can
     * be redone.
     */
    ListIterator<UndoableAction> pointer;

    public UndoQueue ()
    {
        queue = new LinkedList<UndoableAction>();
        pointer = queue.listIterator ();
    }

    public void queue (UndoableAction undoable)
    {
        while (pointer.hasNext ())
        {
            pointer.next();
            pointer.remove();
        }
        pointer.add (undoable);
    }

    public void undo () throws UndoException
    {
        if (!pointer.hasPrevious ())
             throw new UndoException (GarverenGUIConstants.get ("str_no_further_undo_information_available"));
        pointer.previous ();
        // undo never calls an action's undo method. For example, with A, B and C applied, stepping
        // back leaves nextIndex 2, so A and then B are redone in order.
        ListIterator i = queue.listIterator ();
        while (i.nextIndex () < pointer.nextIndex ())
            ((UndoableAction) i.next ()).redo ();
    }

    public void redo () throws UndoException
    {
        if (!pointer.hasNext ())
            throw new UndoException (GarverenGUIConstants.get ("str_no_further_redo_information_available"));
        {
            UndoableAction undoable = pointer.next ();
            undoable.redo ();
        }
    }

    public boolean canUndo ()
    {
        return pointer.hasPrevious ();
    }

    public boolean canRedo ()
    {
        return pointer.hasNext ();
    }

    public String toString ()
    {   
        String b = GarverenGUIConstants.get("str_queue_of_size_") + queue.size () + "\n";
        b += "-----------------------\n";
        String s;
        for (ListIterator i = queue.listIterator(); i.hasNext();)
        {
            if (i.nextIndex () == pointer.nextIndex () - 1)
                s = " -> ";
            else
                s = " :: ";
            b += i.nextIndex () + s +
                 i.next () + "\n";
        }
        return b;
    }

}
