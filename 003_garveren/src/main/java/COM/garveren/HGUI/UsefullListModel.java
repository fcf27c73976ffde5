package COM.garveren.HGUI;

import java.util.Vector;

import javax.swing.AbstractListModel;

/**************************************************************************************************/
/** This class is like Javax.swing.DefaultListModel. Only, it is not the same ...
 */

public class UsefullListModel extends AbstractListModel {

  private Vector<Object> data;
  /**
   * A declared size, or -1 for none; getSize ignores it and reports only stored elements.
   */
  private int size=-1;


  public UsefullListModel(){
    data=new Vector<Object>();
    size=data.size();
  }

  public UsefullListModel(int size) {
    data=new Vector<Object>();
    this.size=size;
  }


  public UsefullListModel(Object[] Data){
    data=new Vector<Object>(Data.length);
    for(int i=0;i<Data.length;i++) data.add(Data[i]);
    size=Data.length;
  }


  /** this could probably convert a vector which contains not only elements of class "Object"
   *  to a UsefullListModel, but a good way to do that is not known yet ...
   */
  public UsefullListModel(Vector Data){
    data=new Vector<Object>(Data.size());
    for(int i=0;i<Data.size();i++) data.add(Data.get(i));
    size=Data.size();
  }


  public int getSize(){
    return data.size();
  }


  public Object getElementAt(int index){
    // Indices beyond the stored data but below the declared size read as "": size 5 with 2
    // elements gives "" for index 3.
    if((index>data.size())&&(index<size)) return "";
    return data.get(index);
  }


  public void addElementAt(Object elem, int index){
    data.insertElementAt(elem, index);
    // Once the data reaches the declared size, the placeholder range is dropped.
    if(data.size()>=size) size=-1;
    fireIntervalAdded(this, index, index); // this should be called each time after an element have been added!
  }


  public void removeElementAt(int index){
    data.remove(index);
    fireIntervalRemoved(this, index, index); // this should be called each time after an element have been removed!
  }

}
