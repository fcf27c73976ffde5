/*
 * Keeps a bounded ring of recent error dialogs for one network frame and shows them in a modal
 * browser with Previous, Next and Close. The capacity comes from the main frame's error_list_size
 * preference and is rechecked on each add and each showList, with reduceSize or enlargeSize
 * rotating the stored list into oldest-to-newest order when it changes. iteratorIndex marks the
 * newest entry and the iterator current sits just after it. Once the ring is full, each add
 * overwrites the slot after the newest, which holds the oldest.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *  This class will contain a list of the errors that where displayed in the process
 *  of manipulating the network.
 *
 */


public class GarverenGUIErrorList extends JDialog{
  private LinkedList<GarverenGUIError> errors = new LinkedList<GarverenGUIError>();
  /**
   * current stays positioned just after the newest entry; iteratorIndex is that entry's index, or
   * -1 when the list is empty; size is the capacity last applied.
   */
  private ListIterator<GarverenGUIError> current;
  private int iteratorIndex = -1;
  private int size = 0;


  private GarverenNetworkFrame project;


  JButton next, previous, close;
  /**
   * Position of the entry shown in the browser.
   */
  int index;


  Container cont;

  TitledPanel currentError;

  GarverenGUIError showing;


  public GarverenGUIErrorList(GarverenNetworkFrame project)
  {
    super(Garveren.mainFrame, GarverenGUIConstants.get("MISCELLANEOUS_Error_list"), true);

    this.project = project;
  }

  private void setLength(int length)
  {
    if(length < size)
      reduceSize(length);
    if(length > size)
      enlargeSize(length);
  }

  /**
   * Keeps only the newest size entries by walking back from the newest with wraparound and
   * prepending each one. For example, [D,E,C] with E newest, reduced to 2, gives [D,E]. The
   * parameter shadows the field until the last line.
   */
  private void reduceSize(int size)
  {
    if (size < errors.size()) {
      LinkedList<GarverenGUIError> newList = new LinkedList<GarverenGUIError>();

      while (newList.size() < size) {
        newList.addFirst(errors.get(iteratorIndex--));
        if (iteratorIndex < 0)
          iteratorIndex = errors.size() - 1;
      }
      errors = newList;
      iteratorIndex = errors.size() - 1;
      current = errors.listIterator(iteratorIndex + 1);
    }
    this.size = size;
  }

  /**
   * Keeps every entry but rotates the list into oldest-to-newest order when the newest is not
   * last. For example, [D,E,C] with E newest becomes [C,D,E], so later adds can simply insert
   * after it.
   */
  private void enlargeSize(int size)
  {
    if (iteratorIndex < errors.size() - 1) {
      LinkedList<GarverenGUIError> newList = new LinkedList<GarverenGUIError>();
      while (newList.size() < errors.size()) {
        newList.addFirst(errors.get(iteratorIndex--));
        if (iteratorIndex < 0)
          iteratorIndex = errors.size() - 1;
      }
      errors = newList;
      iteratorIndex = errors.size() - 1;
      current = errors.listIterator(iteratorIndex + 1);
    }
    this.size = size;
  }



  public int getLength()
  {
    return size;
  }


  /**
   * A capacity of zero drops the error. Below capacity the entry is inserted at the cursor, right
   * after the newest. At capacity the cursor moves on, wrapping to the front, and overwrites the
   * oldest: a full [A,B,C] with C newest becomes [D,B,C] with iteratorIndex 0.
   */
  public void add(GarverenGUIError e)
  {
    if(project.guiFrame.preferences.error_list_size != size)
    {
      setLength(project.guiFrame.preferences.error_list_size);
    }
    if(project.guiFrame.preferences.error_list_size == 0)
      return;
    if(errors.size() == 0)
    {
      errors.add(e);

      current = errors.listIterator();
      current.next();
      iteratorIndex = 0;

    }
    else
    {
      if(errors.size() < size)
      {
        current.add(e);
        iteratorIndex++;
      }
      else
      {
        if(! current.hasNext())
        {
          current = errors.listIterator();
          iteratorIndex = -1;
        }
        iteratorIndex++;
        current.next();
        current.set(e);

      }


    }


  }


  /**
   * Rebuilds the dialog content on each call, starting at the newest entry with Next disabled.
   */
  public void showList()
  {
    if(project.guiFrame.preferences.error_list_size != size)
    {
      setLength(project.guiFrame.preferences.error_list_size);
    }

    index = iteratorIndex;

    cont = getContentPane();
    cont.removeAll();

    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));


    next = new JButton(GarverenGUIConstants.get("MISCELLANEOUS_Next"));
    next.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          boolean n = true;
          index ++;
          // Stops at the newest entry, including the case where it sits at index 0 and the step
          // runs past the end before wrapping.
          if((index == iteratorIndex) || (index == errors.size() && iteratorIndex == 0))
            n = false;
          if(index >=  errors.size() )
            index = 0;

          showing = errors.get(index);
          cont.remove(currentError);
          currentError = showing.getDisplayPanel();
          cont.add(currentError);

          next.setEnabled(n);
          previous.setEnabled(true);

          pack();
        }
    });

    previous = new JButton(GarverenGUIConstants.get("MISCELLANEOUS_Previous"));
    previous.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          boolean pv = true;
          index --;
          // The oldest entry is the one after the newest, or index 0 when the newest is last. The
          // third test catches a step to -1 that will wrap onto the oldest at the end of the list.
          if((index == iteratorIndex + 1) || (index == 0 && iteratorIndex == errors.size() - 1) || (index == -1 && iteratorIndex == errors.size() - 2))
            pv = false;
          if(index < 0)
            index = errors.size() - 1;

          showing = errors.get(index);
          cont.remove(currentError);
          currentError = showing.getDisplayPanel();
          cont.add(currentError);

          next.setEnabled(true);
          previous.setEnabled(pv);

          pack();
        }
    });

    close = new JButton(GarverenGUIConstants.get("MISCELLANEOUS_Close"));
      close.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            dispose();
          }
    });

    p.add(Box.createHorizontalGlue());
    p.add(previous);
    p.add(next);
    p.add(Box.createHorizontalGlue());
    p.add(close);
    cont.setLayout(new BorderLayout());
    cont.add(p, BorderLayout.SOUTH);
    next.setEnabled(false);

    if(index == -1)
    {
      cont.add(new JLabel(GarverenGUIConstants.get("MISCELLANEOUS_No_Errors")));
      previous.setEnabled(false);
    } else {

      currentError = errors.get(index).getDisplayPanel();
      cont.add(currentError);

      // With a single entry this holds, so both arrows start disabled.
      if ((index == iteratorIndex + 1) || (index == 0 && iteratorIndex == errors.size() - 1))
        previous.setEnabled(false);
    }
    pack();
    // Centres on the network frame by adding its position to the main frame's, and falls back to
    // the main frame when the network frame has no width.
    if(project.getWidth() > 0)
      setLocation(project.guiFrame.getX() + project.getX() + (project.getWidth()/2-125), project.guiFrame.getY() + project.getY() + (project.getHeight()/2-100));
    else
      setLocation(project.guiFrame.getX() + (project.guiFrame.getWidth()/2-125), project.guiFrame.getY() + (project.guiFrame.getHeight()/2-100));
    // Modal, so this blocks until the dialog is closed.
    setVisible(true);
  }


}
