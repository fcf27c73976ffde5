/*
 * Builds a scrollable list of the other open networks that can be inserted as class instances, and
 * adds it to a given popup menu or combo box. orderClasses calls createClassesList, which scans
 * the open network frames, wraps each candidate in a PopupClass and sorts them by name. Only
 * entries allowed to be instanced become ClassItem rows in the JList. Hovering or selecting a row
 * writes a status-bar message, and releasing the mouse on a row switches the selected network
 * panel to placing that class. getClassCount and get read the list and counter that orderClasses
 * leaves behind.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

public class PopupClassesList extends JMenu 
{
  
  public PopupClassesList(JComboBox addTo) 
  {
	System.out.println("========\nPopupClassesList (JComboBox addTo)\n========"); 
    this.addTo = addTo;
  }
  
  public PopupClassesList(JPopupMenu addTo) 
  {
	System.out.println("========\nPopupClassesList (JPopupMenu addTo)\n========");
    this.addTo = addTo;
  }
  
  /**
   * Snapshot of one candidate class: its home class, its frame, and the checks that decide whether
   * it may be instanced in the model.
   */
  public static class PopupClass 
  {
    COM.garveren.HAPI.Class homeClass;
    GarverenNetworkFrame project;
    
    boolean isLegal;
    boolean isPre60;
    boolean containsInstanceOf;
    boolean isConsistent;

    /**
     * All flags are computed here from the two NetworkInformation objects, so the caller can
     * re-evaluate and reuse those same objects for the next candidate without changing this entry.
     */
    public PopupClass(GarverenNetworkFrame project, NetworkInformation modelInfo, NetworkInformation
		      classInfo) 
    {
      this.project = project;
      this.homeClass = project.getNetworkPanel().getHomeClass();
      isPre60 = project.isPre60();
      containsInstanceOf = GarverenGUIUtils.containsInstanceOf(classInfo.homeClass,
                                                            modelInfo.homeClass);
      // Consistent when either side is neither continuous nor decision, or both flags match; e.g.
      // a continuous model with a decision-only class fails all three terms.
      isConsistent = 
        (!modelInfo.isContinuous && !modelInfo.isDecision) || 
        (!classInfo.isContinuous && !classInfo.isDecision) || 
        ((classInfo.isContinuous == modelInfo.isContinuous) && 
	 (classInfo.isDecision == modelInfo.isDecision));
      
      // The three reason flags stay set even when isLegal is false, so listeners can report which
      // check failed.
      isLegal = true;
      if(isPre60) isLegal = false;
      if(containsInstanceOf) isLegal = false;
      if(!isConsistent) isLegal = false;	
    }
    
    public String getName() throws ExceptionGarveren 
    {
      // A null homeClass fails instanceof, so the frame title is used as the name instead.
      if (homeClass instanceof COM.garveren.HAPI.Class) 
      {
	      return homeClass.getName();
      } 
      else 
      {
        return project.getTitle();
      }
    }
    
  }
  
  

  /**
   * Menu item that keeps the action, the frame to act on and the candidate, and reports the
   * candidate's status on hover.
   */
  static public class ClassItem extends JMenuItem 
  {
    public PopupClass _net;
    GarverenNetworkFrame _projectFrame;
    AbstractAction _action;

    public ClassItem(GarverenNetworkFrame projectFrame, AbstractAction a, PopupClass net) 
    {
      super(a);
      _projectFrame = projectFrame;
      _action = a;
      _net = net;
      addMouseListener(new ClassListMouseListener(net));

    }
    
    private static class ClassListMouseListener extends MouseAdapter 
    {
      PopupClass net;
      public ClassListMouseListener(PopupClass net) 
      {
	      this.net = net;
      }
      /**
       * Legal entries show the name between two message constants; otherwise only the first
       * failing reason is shown, checked in the order pre-6.0, recursion, inconsistency.
       */
      public void mouseEntered(MouseEvent e) 
      {
        if(net.isLegal) 
        {
          try 
          {
            String s = GarverenGUIConstants.get("INSTANTIATE_THIS1");
            String s2 = GarverenGUIConstants.get("INSTANTIATE_THIS2");
            Garveren.mainFrame.statusBar.write(s + net.getName() + s2);
          } 
          catch(ExceptionGarveren ee) 
          {
            new GarverenGUIError(ee);
          }
        } 
        else 
        {
          if(net.isPre60) 
          {
            Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get("CANT_INSTANTIATE_PRE60"));
          } 
          else if(net.containsInstanceOf) 
          {
            Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get("CANT_INSTANTIATE_RECURSIVELY"));
          }   
          else if (!net.isConsistent) 
          {
            Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get("CANT_INSTANTIATE_INCONSISTENT_NETS"));
          }   
        }
      }
      /**
       * Clears on exit so a message does not linger after the pointer leaves the item.
       */
      public void mouseExited(MouseEvent e) 
      {
        Garveren.mainFrame.statusBar.clear();
      }
    }
  }
  
  /**
   * add does not fire list-data events, so items must be added before a JList uses the model, as
   * orderClasses does.
   */
  public static class MyAbstractListModel extends AbstractListModel 
  {
    Vector<ClassItem> classes = new Vector<ClassItem>();
    public int getSize()                 
    {
      return classes.size();
    }
    public ClassItem getElementAt(int i) 
    {
      return classes.get(i);
    }
    public void add(ClassItem n) 
    {
      classes.add(n);
    }
  }
  
  public static class MyClassCellRenderer extends JLabel implements ListCellRenderer 
  {
    public MyClassCellRenderer() 
    {
      setOpaque(true);
    }
    /**
     * One label is reused for every row; value must be a ClassItem or the cast throws. A selected
     * row also rewrites the status bar each time it is painted, with the same messages as
     * mouseEntered.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean hasFocus) 
    {
      ClassItem classItem = (ClassItem) value;
      PopupClass net = classItem._net;
      if (selected) 
        {
          setBackground(list.getSelectionBackground());
          setForeground(list.getSelectionForeground());
          if(net.isLegal) 
	  {
	      try 
	      {
		String s = GarverenGUIConstants.get("INSTANTIATE_THIS1");
		String s2 = GarverenGUIConstants.get("INSTANTIATE_THIS2");
		Garveren.mainFrame.statusBar.write(s + net.getName() + s2);
	      } 
	      catch(ExceptionGarveren ee) 
	      {
		new GarverenGUIError(ee);
	      }
          } 
          else 
	  {
            if(net.isPre60) 
	    {
              Garveren.mainFrame.statusBar.write(
                                              GarverenGUIConstants.get("CANT_INSTANTIATE_PRE60"));
            } 
            else if(net.containsInstanceOf) 
	    {
              Garveren.mainFrame.statusBar.write(
                                              GarverenGUIConstants.get("CANT_INSTANTIATE_RECURSIVELY"));
            }
            else if (!net.isConsistent) 
	    {
              Garveren.mainFrame.statusBar.write
                (
                 GarverenGUIConstants.get
                 (
                  "CANT_INSTANTIATE_INCONSISTENT_NETS"
                  )
                 );
            }    
          }
        } 
      else 
	  {
          setBackground(list.getBackground());
          setForeground(list.getForeground());
        }

      try 
      {
        // If the name lookup fails, the error is shown and the label keeps the text from the row
        // painted before it.
        setText(((ClassItem) value)._net.getName());
      } 
      catch(ExceptionGarveren ee) 
      {
        new GarverenGUIError(ee);
        
      }
      return this;
    }
  }
  
  
  /**
   * Every item's action and frame come from the owner's currently selected network frame, not from
   * the frame the candidate class belongs to.
   */
  public void orderClasses(GarverenGUIFrame owner, COM.garveren.HAPI.Class modelClass) 
  {
    
    this.owner = owner;
    // Replaces the stored list; get(i) indexes this full sorted list, including entries hidden
    // from the JList.
    classesList = createClassesList(modelClass);
    
    GarverenNetworkFrame selectedProject = owner.getSelectedNetworkFrame();
    final MyAbstractListModel classesModel = new MyAbstractListModel();
    
    for(Iterator it = classesList.iterator(); it.hasNext();) 
    {
      PopupClass pc = (PopupClass) it.next();
      try 
      {
        COM.garveren.HAPI.Class theClass = pc.homeClass;
        GarverenGUIEventHandler.POPUP_MENU_instance_class theAction = 
          new GarverenGUIEventHandler.POPUP_MENU_instance_class(selectedProject,theClass,
                                                                                           pc.getName(),
                                                                                           "/icons/30px/",
                                                                                           null);
        // Entries that may not be instanced are left out of the visible list but still counted
        // below.
        if(pc.isLegal) 
        {
          classesModel.add(new ClassItem(selectedProject, theAction, pc));
        }
        // size counts every entry whose name and action were built, legal or not; it is not reset
        // here.
        size++;
      } 
      catch (Exception e) 
      {
        // An entry whose name or action fails is reported, skipped and not counted.
        new GarverenGUIError(e); 
      }
    }
    final JList classList = new JList(classesModel);      
    classList.setCellRenderer(new MyClassCellRenderer());

    MouseAdapter clickListener = 
      new MouseAdapter() 
      {
        public void mouseClicked(MouseEvent e) 
	  {
	  }
        public void mouseReleased(MouseEvent e) 
	  {
      // locationToIndex returns -1 only for an empty list; otherwise it gives the nearest row,
      // even below the last one.
      int index = classList.locationToIndex(e.getPoint());
      if (index > -1) 
	  {
	    ClassItem item = classesModel.getElementAt(index);
	    try 
	    {
	      item._projectFrame.getNetworkPanel().setInstanceNodeClass(item._net.homeClass);
	      // switch the network panel to instance-adding mode
	      item._projectFrame.getNetworkPanel().setEditMode(6);
	      // Hiding the host closes the popup once a class has been chosen.
	      addTo.setVisible(false);
	    } 
	    catch (Exception e1) 
	    {
	      new GarverenGUIError(e1);
	    }
	  }
        }
      };
    
    new MouseMotionAdapter() 
    {
      public void mouseMoved(MouseEvent e) 
      {
      } 
    };
    classList.addMouseListener(clickListener);
    final JScrollPane pane = new JScrollPane(classList) 
    {
      // Width is capped at 200 plus the vertical scrollbar; height at 16 pixels per row plus the
      // horizontal scrollbar, e.g. 3 rows give at most 48 plus the scrollbar height.
      public Dimension getPreferredSize() 
      {
	Dimension dim = super.getPreferredSize();
	dim.width = Math.min(dim.width, 200);
	dim.width += getVerticalScrollBar().getPreferredSize().width;
	dim.height = Math.min(dim.height, 16 * classesModel.getSize());
	dim.height += getHorizontalScrollBar().getPreferredSize().height;
	return dim;
      }
    };

    addTo.add(pane);

  }

  
  /**
   * Returns the candidate classes sorted by name, or an empty list when the model is a Domain or
   * uses CDVT.
   */
  private static LinkedList createClassesList(NetworkModel modelClass) 
  {
    // When the model's own panel reports CDVT, every candidate is rejected in the loop below,
    // leaving the list empty.
    boolean hasCDVT = false;
    if (Garveren.mainFrame != null) 
    {
      if (Garveren.mainFrame.getNetworkFrame(modelClass) != null)
        {
          if (Garveren.mainFrame.getNetworkFrame(modelClass).getNetworkPanel() != null)
            {
              hasCDVT = Garveren.mainFrame.getNetworkFrame(modelClass).getNetworkPanel().hasCDVT();
            }
        }

    }
    LinkedList existingClasses = new LinkedList();
    NetworkInformation classInfo = new NetworkInformation();
    NetworkInformation modelInfo = new NetworkInformation();
    // A Domain model returns before its information is evaluated.
    if (modelClass instanceof Domain) 
      {
        return existingClasses;	 
      }
    modelInfo.evaluate(modelClass);
    
    for(Iterator it = Garveren.mainFrame.getNetworkFrames().iterator();it.hasNext();) 
      {
        GarverenNetworkFrame project = (GarverenNetworkFrame)it.next();
        // Frames without a panel or without a home are skipped before their class is read.
        if(project.getNetworkPanel() == null ||	project.getNetworkPanel().getHome() == null) 
	  {
	    continue;
	  }
        NetworkModel theClass = project.getHomeClass();
        if(GarverenGUIUtils.hasTemporalClones(theClass)) 
	  {
	    continue;
	  }
        if(theClass == null) 
	  {
	    continue;
	  }
        // classInfo is reused for every frame; each PopupClass copies what it needs in its
        // constructor.
        classInfo.evaluate(theClass);
        // The model's own frame is excluded, and so is any frame whose panel reports CDVT.
        if(!theClass.equals(modelClass)) 
	  {
            if (project.getNetworkPanel().hasCDVT() || hasCDVT)
	    {
            // dont add anything here
	    }
            else
	    {
	    existingClasses.add(new PopupClass(project, modelInfo, classInfo));
	    }
	  }
      }
    
    // If either name lookup throws, the comparator puts the first argument before the second.
    Collections.sort(existingClasses, new Comparator() {
	public int compare(Object _class1, Object _class2) {
	  PopupClass pcClass1 = (PopupClass)_class1;
	  PopupClass pcClass2 = (PopupClass)_class2;
          COM.garveren.HAPI.Class class1 = pcClass1.homeClass;
	  COM.garveren.HAPI.Class class2 = pcClass2.homeClass;
	  try {
	    return class1.getName().compareTo(class2.getName());
	  } catch (Exception e) {
	    return -1;
	  }
	}
      });    
    return existingClasses;
  }

  public int getClassCount() 
  {
    return size;
  }
  /**
   * Returns null before orderClasses has run or when i is outside 0 to size-1; the index refers to
   * the full sorted list, not to the visible rows.
   */
  public NetworkModel get(int i) 
  {
    if(classesList != null && i >= 0 && i < size) 
    {
      return ((PopupClass)classesList.get(i)).homeClass;
    }
    return null;
  }
  /**
   * Builds a fresh list each call and counts all candidates, legal or not, without touching this
   * instance's fields.
   */
  public static int getClassCount(NetworkModel modelClass) 
  {
    return createClassesList(modelClass).size();
  }
  
 
  GarverenGUIFrame owner;

  LinkedList classesList=null;
  
  int size=0;
  
  /**
   * Host that receives the scroll pane and is hidden after a class is chosen.
   */
  final JComponent addTo;
  
}
