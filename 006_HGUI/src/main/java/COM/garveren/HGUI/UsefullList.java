/*
 * Swing list that by default holds a UsefullListModel and adds insertion, removal and lookup on
 * top of it. The editing methods only work while the current model is a UsefullListModel; with any
 * other model they do nothing.
 */
package COM.garveren.HGUI;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

public class UsefullList extends JList
{
    public UsefullList() 
    {
        super (new UsefullListModel ());
    }

    public UsefullList(ListModel model) 
    {
        super (model);
    }

    public UsefullList(Object[] listData) 
    {
        super (new UsefullListModel (listData));
    }

    public UsefullList(Vector listData) 
    {
        super (new UsefullListModel (listData));
    }

    public void setListData(Object[] listData) 
    {
        super.setModel(new UsefullListModel(listData));
    } 

    public void setListData(Vector listData) 
    {
        super.setModel(new UsefullListModel(listData));
    } 

    public void setModel(ListModel model) 
    { 
        super.setModel(model); 
    }

    public void addElementAt (Object o, int index)
    {
        if (this.getModel() instanceof UsefullListModel)
            ((UsefullListModel)this.getModel()).addElementAt (o, index);
    } 

    public void add (Object o)
    {
        if (this.getModel() instanceof UsefullListModel)
            ((UsefullListModel)this.getModel()).addElementAt (o, this.getModel().getSize());
    }

    public void removeElementAt (int index)
    {
        if (this.getModel() instanceof UsefullListModel)
            ((UsefullListModel)this.getModel()).removeElementAt (index);
        this.invalidate ();
    }

    public int getObjectIndex (Object o)
    {
        ListModel model = getModel();
        // Linear search with o.equals, so o must not be null; returns the first matching index, or
        // -1 when nothing matches.
        for (int i = 0; i < model.getSize (); i++)
            if (o.equals (model.getElementAt(i)))
                    return i;
        return -1;
    }

    public int length ()
    {
        return this.getModel ().getSize ();
    }
}
