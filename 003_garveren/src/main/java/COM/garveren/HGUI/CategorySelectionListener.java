/*
 * Refills the function list with the selected category's functions, selects the first one and sets
 * the scroll step. With no category selected, the function list is emptied instead.
 */
package COM.garveren.HGUI;

import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class CategorySelectionListener implements ListSelectionListener {

   private final ExpressionBuilder.SelectFunctionPane pane;

   CategorySelectionListener(ExpressionBuilder.SelectFunctionPane pane) {
      this.pane = pane;
   }

   public void valueChanged(ListSelectionEvent e) {
      // The OK state reflects the function selection at the moment the event fires, before the
      // list is refilled below.
      if (pane.functionItems.getSelectedIndex() >= 0)
         pane.builder.ok.setEnabled(true);
      else
         pane.builder.ok.setEnabled(false);
      ExpressionBuilder.FunctionCategory category = (ExpressionBuilder.FunctionCategory)pane.categoryItems.getSelectedValue();
      if (category != null) {
         pane.functionItems.setListData(category.getFunctions());
         // Uses the height of the first row as the scroll step, so one arrow click scrolls exactly
         // one row.
         pane.functionScroller.getVerticalScrollBar().setUnitIncrement(pane.functionItems.getCellBounds(0,0).height);
         pane.functionItems.setSelectedIndex(0);
      } else {
         pane.functionItems.setListData(new Vector());
      }
   }

}
