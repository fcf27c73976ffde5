/*
 * Base for Swing actions that can be recorded in the undo history of the panel passed at
 * construction; makeUndoable stores the object returned by copy, not this instance, in that queue.
 */
package COM.garveren.HGUI;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public abstract class UndoableAction extends AbstractAction
{

    UndoQueue queue;

    public UndoableAction (PronelPanel pp, String name)
    {   
        super (name); 
        this.queue = pp.getUndoQueue();    
    }

    public UndoableAction (PronelPanel pp, ImageIcon icon)
    {   
        super ("", icon); 
        this.queue = pp.getUndoQueue();    
    }

    public abstract void undo () throws UndoException;

    public abstract void redo () throws UndoException;

    public void makeUndoable ()
    {
        queue.queue (this.copy ());   
    }

    public abstract UndoableAction copy ();

}
