/*
 * List model backed by a vector, with an optional declared size that shows empty strings for
 * indexes past the stored elements.
 */
package COM.garveren.HGUI;

import java.util.Vector;

import javax.swing.AbstractListModel;

public class UsefullListModel extends AbstractListModel
{
    private Vector<Object> data;

    /**
     * Declared length; once insertions fill it, it becomes -1 so the placeholder case can no
     * longer match.
     */
    private int size = -1;

    public UsefullListModel ()
    {
        data = new Vector();
        size = data.size ();
    }

    public UsefullListModel (int size)
    {
        data = new Vector();
        this.size = size;
    }

    public UsefullListModel (Object [] array)
    {
        data = new Vector(array.length);
        for (int i = 0; i < array.length; i++)
            data.add (array[i]);
        size = array.length;
    }

    public UsefullListModel (Vector v)
    {
        data = new Vector(v.size());
        for (int i = 0; i < v.size(); i++)
            data.add (v.get (i));
        size = v.size();
    }

    public int getSize ()
    {
        return data.size();
    }

    public Object getElementAt (int index)
    {
        // With new UsefullListModel(3) and no data, index 1 yields an empty string; any other
        // index past the data goes to Vector.get and throws.
        if (index >= data.size () && index < size)
            return "";
        return data.get (index);
    }

    public void addElementAt(Object element, int index)
    {
        data.insertElementAt (element, index);
        if (data.size () >= size) size = -1;
        fireIntervalAdded (this, index, index);
    }

    public void removeElementAt (int index)
    {
        data.remove (index);
        fireIntervalRemoved (this, index, index);
    }
}
