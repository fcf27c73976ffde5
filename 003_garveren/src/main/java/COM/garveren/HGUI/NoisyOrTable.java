package COM.garveren.HGUI;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableModel;

/**
 * Table that copies the selected row's second-column value into the function's text1 field
 * whenever the row selection changes.
 */
class NoisyOrTable extends JTable {
   private final ExpressionBuilder.NoisyOrFunction function;

   NoisyOrTable(ExpressionBuilder.NoisyOrFunction function, TableModel model) {
      super(model);
      this.function = function;
   }

   public void valueChanged (ListSelectionEvent e) {
      super.valueChanged(e);
      int selection = getSelectedRow();
      // With no selection getSelectedRow returns -1, so text1 keeps its current text.
      if (selection > -1)
         function.text1.setText(getModel().getValueAt(selection,1).toString());
   }
}
