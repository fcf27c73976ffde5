/*
 * Keeps the builder's OK button enabled only while an entry in the function list is selected,
 * since getSelectedIndex gives -1 when nothing is.
 */
package COM.garveren.HGUI;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class FunctionSelectionListener implements ListSelectionListener {

   private final ExpressionBuilder.SelectFunctionPane pane;

   FunctionSelectionListener(ExpressionBuilder.SelectFunctionPane pane) {
      this.pane = pane;
   }

   public void valueChanged(ListSelectionEvent e) {
      if (pane.functionItems.getSelectedIndex() >= 0)
         pane.builder.ok.setEnabled(true);
      else
         pane.builder.ok.setEnabled(false);
   }

}
