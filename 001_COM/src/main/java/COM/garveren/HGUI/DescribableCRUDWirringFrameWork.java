package COM.garveren.HGUI;

import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Holds the Describable contract and a pair of linked name and description fields for adding and
 * editing Describables listed in a JTable.
 */
public class DescribableCRUDWirringFrameWork {

  public interface Describable
  {
    public String getDescription();
    public void setDescription(String newValue);
    public String getName();
    public void setName(String newValue);
    public boolean isValid();
    public boolean addIsAllowed();
  }  
  
  
  //----------------------------------------------------------------------------------------------------------------------------
  static class DescribableDescriptionField extends PastingTextArea
    {
      /**
       * The description field for the selected or new Describable. It must be given its name field
       * through setDescribableNameField before its text first changes, because handleChange
       * dereferences describableName.
       */
      private DescribableNameField describableName;
      private Vector<Describable> describableListVector;
      private JTable describableTable;
      private String newValue;
      private boolean doSetDisplayTextOnly = false;
      
      public void setDisplayTextOnly (String displayText)
      {
        doSetDisplayTextOnly = true; // Our document-listener does not update the new value
        this.setText (displayText); // -- while doSetDisplayTextOnly is true.
        doSetDisplayTextOnly = false;
      } 

      public void setDescribableNameField(DescribableNameField theDescribableName){ assert (theDescribableName != null); describableName = theDescribableName; }

      public DescribableDescriptionField(Vector<Describable> theDescribableListVector,
                                         final JTable theDescribableTable)
      {
        assert(theDescribableListVector != null); assert (theDescribableTable != null);
        newValue = "";
        describableName = null;
        describableListVector = theDescribableListVector;
        describableTable = theDescribableTable;
        this.getDocument().addDocumentListener(new DocumentListener()
          {
            private void handleChange(DocumentEvent e)
            {
              assert (describableName.getText() != null);
              String text = DescribableDescriptionField.this.getText();
              // With an empty name, text goes straight into the selected Describable, and this
              // branch ignores doSetDisplayTextOnly. With a name present, the text is only kept as
              // the pending newValue.
              if (describableName.getText().trim().equals(""))       // No new name: edit the selected describable directly.
                {
                  if (describableTable.getSelectedRow() >= 0)
                    {
                      // Table row numbers are used directly as vector indices, so the vector order
                      // must match the table row order.
                      Describable d = describableListVector.get (describableTable.getSelectedRow());
                      if (d != null) { d.setDescription (text);                                  }
                    }
                }
              else if (!doSetDisplayTextOnly) // setDisplayTextOnly(...) uses setText to update the displayed text
                {                             //                  -- but don't update the real text now:
                  DescribableDescriptionField.this.setNewValue(text);
                }
            }
            public void insertUpdate(DocumentEvent e) { handleChange (e); }
            public void removeUpdate(DocumentEvent e) 
            { 
              // Removals are not forwarded while the name field has the focus; insertions and
              // attribute changes always are.
              if ( KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != describableName )
                {
                  handleChange(e);
                }
            }
            public void changedUpdate(DocumentEvent e) { handleChange (e); }
          }
        ); // this.getDocument().addDocumentListener(....
      } // public DescribableDescriptionField(...)

      /**
       * @param newValue the newValue to set
       */
      public void setNewValue(String newValue)
      {
        this.newValue = newValue;
      }

      /**
       * @return the newValue
       */
      public String getNewValue()
      {
        return newValue;
      }  
    } // static class DescribableDescriptionField extends PastingTextArea
    //----------------------------------------------------------------------------------------------------------------------------
    

    static class DescribableNameField extends PastingTextField
    {
      /**
       * The name field for a new Describable. newValue holds the user's text, while the displayed
       * text may be replaced through setDisplayTextOnly.
       */
      private final RunModeDeterminator rmDet;
      private String newValue;
      private DescribableDescriptionField descField;
      private JTable theJTable;
      private JButton add;
      
      private boolean doSetDisplayTextOnly = false;
      
      public void setDisplayTextOnly (String displayText) // This method is used to change the DISPLAYED text - but
      {                                                   // it does NOT change the REAL value of this field.
        doSetDisplayTextOnly = true; // Our document-listener does not update the new value
        this.setText (displayText); // -- while doSetDisplayTextOnly is true.
        doSetDisplayTextOnly = false;
      }

      private void addTableChangeListenerTo (JTable theJTable, 
                                             final Vector<Describable> describables,
                                             final DescribableDescriptionField descriptionField)
      {
        // Add a listener to the JTable, that handles changes of the selected row.
            theJTable.getSelectionModel().addListSelectionListener(
              new ListSelectionListener() 
                {
                  public void valueChanged(ListSelectionEvent e) 
                    {
                      int selRow = theJTable.getSelectedRow();
                      // This acts only when exactly one row is selected; clearing the selection or
                      // selecting several rows leaves both fields as they are.
                      if (theJTable.getSelectedRowCount() == 1)
                        {
                          assert (selRow >= 0) : "";
                          // Clear the displayed name:
                          setDisplayTextOnly ("");
                          // Make the description match the new selected describable:
                          descriptionField.setDisplayTextOnly(describables.elementAt(theJTable.getSelectedRow()).getDescription());
                      } 
                    }                  
                } 
          ); // theJTable.... addListSelectionListener(...)
      } // addTableChangeListenerTo(...)
      
      public DescribableNameField(RunModeDeterminator theRmDet, 
                                  DescribableDescriptionField theDescField, 
                                  JTable theTable, 
                                  final JButton theAddButton, 
                                  final Vector<Describable> theDescribables)
      {
        rmDet = theRmDet;
        assert (theDescField != null); assert (theTable != null); assert (theDescribables != null);
        newValue = "";
        descField = theDescField;
        theJTable = theTable;
        addTableChangeListenerTo (theJTable, theDescribables, descField);
        add = theAddButton;
        // If there's a change then update the add button (enable it if the text isn't empty, and disable
        // it if the text is empty):
        this.addCaretListener(new CaretListener() 
          {                                                                                        
            public void caretUpdate(CaretEvent e) 
            {                                                                   
              // Add is enabled only outside run mode, with a non-empty name, and when the list is
              // empty or its first element allows additions. The first element stands for the
              // whole list.
              add.setEnabled(!rmDet.isRunMode() &&
                               (DescribableNameField.this.getText().length() > 0)
                               &&
                               ( (theDescribables.size() > 0 && theDescribables.get(0).addIsAllowed()) 
                                 ||
                                 (theDescribables.size() == 0))
                            );                                                                      
            }                                                                                        
          }                                                                                         
        );
        this.addFocusListener (new FocusListener()
                       {
                         public void focusGained(FocusEvent e) 
                         { 
                           // Gaining focus restores the pending texts that display-only updates
                           // may have hidden. descField.setText is a full update, so its listener
                           // handles it as an edit; it is therefore restored only while a name is
                           // pending.
                           DescribableNameField.this.setText(DescribableNameField.this.getNewValue());
                           if (!DescribableNameField.this.getText().trim().equals(""))
                             {
                               descField.setText(descField.getNewValue());
                             }
                         }
                         public void focusLost(FocusEvent e) 
                         { 
                           String newName = DescribableNameField.this.getText().trim(); 
                           String oldName = DescribableNameField.this.getNewValue();
                           // Moving to the table blanks only the display; newValue is kept and
                           // comes back on the next focus gain.
                           if (e.getOppositeComponent() == theJTable)
                             {
                               DescribableNameField.this.setDisplayTextOnly("");
                             }                      
                         }
                       }                      
        ); // this.addFocusListener(new FocusListener...
        this.getDocument().addDocumentListener(
          new DocumentListener()
            {
              private void handleChange(DocumentEvent e)
              {
                String text = DescribableNameField.this.getText();
                // Every user edit updates newValue; only setDisplayTextOnly bypasses it.
                if (!doSetDisplayTextOnly) // setDisplayTextOnly(...) uses setText to update the displayed text
                  {                        //                  -- but don't update the real text now:
                    DescribableNameField.this.setNewValue(text);
                  }
              }
              public void insertUpdate(DocumentEvent e) { handleChange (e); }
              public void removeUpdate(DocumentEvent e) { handleChange (e); }
              public void changedUpdate(DocumentEvent e) { handleChange (e); }
            }
        ); // this.getDocument(...
      } // public DescribableNameField(RunModeDeterminator...

      /**
       * @param newValue the newValue to set
       */
      public void setNewValue(String newValue)
      {
        this.newValue = newValue;
      }

      /**
       * @return the newValue
       */
      public String getNewValue()
      {
        return newValue;
      }

    }
}
