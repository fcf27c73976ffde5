package COM.garveren.HGUI;

import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel with the given layout that always reports 10-pixel insets on every side, keeping children
 * 10 pixels from each edge.
 */
class InsetPanel extends JPanel {
   private final ExpressionBuilder owner;
   InsetPanel(ExpressionBuilder owner, LayoutManager layout) {
      super(layout);
      this.owner = owner;
   }
   public Insets getInsets() {
      return new Insets(10,10,10,10);
   }
}
