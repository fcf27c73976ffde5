/*
 * Turns a double click in the function list into a call to builder.createFunction for the entry
 * under the pointer; a null entry is ignored.
 */
package COM.garveren.HGUI;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FunctionDoubleClickListener extends MouseAdapter {

   private final ExpressionBuilder.SelectFunctionPane pane;

   FunctionDoubleClickListener(ExpressionBuilder.SelectFunctionPane pane) {
      this.pane = pane;
   }

   public void mouseClicked(MouseEvent e) {
      // Any even click count qualifies, so a fourth click in quick succession fires again.
      if (e.getClickCount() % 2 == 0) {
         int clickedAt = pane.functionItems.locationToIndex(new Point(e.getX(), e.getY()));
         ExpressionBuilder.Function function = (ExpressionBuilder.Function)pane.functionItems.getModel().getElementAt(clickedAt);
         if (function != null)
            pane.builder.createFunction(function);
      }
   }
}
