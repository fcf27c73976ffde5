/*
 * When the watched component gains focus, marks text1 as the function's active text field; losing
 * focus changes nothing.
 */
package COM.garveren.HGUI;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ActivateText1Listener extends FocusAdapter {
   private final ExpressionBuilder.Function function;

   ActivateText1Listener(ExpressionBuilder.Function function) {
      this.function = function;
   }

   public void focusGained(FocusEvent e) {
      function.activeTextField = function.text1;
   }
}
