/*
 * Extends Synthetica's text painting. It picks a foreground for text on menu, tool and status
 * bars, moves pressed buttons down a pixel, and draws a shadow chosen by region, component name
 * and state. Shadows are drawn first, and super.paintText at the end draws the real text on top.
 * Every helper shadow goes through paintShadow. paintShadow either draws a translucent offset copy
 * of the string or hands off to the parent's paintTextShadow, as set by a UI default read once per
 * instance.
 */
package de.javasoft.synthetica.classy;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthConstants;
import javax.swing.plaf.synth.SynthContext;

/**
 * <code>GraphicsUtils</code> provides methods for painting text within Synthetica.
 */
public class GraphicsUtils extends de.javasoft.plaf.synthetica.GraphicsUtils{

  /**
   * Read once when the instance is built. Helper shadows also need the component's
   * "Synthetica.textShadowEnabled" client property to be true.
   */
  private boolean textShadowEnabled = SyntheticaLookAndFeel.getBoolean("SyntheticaClassy.textShadowEnabled",null, true);
  /**
   * When true, paintShadow draws a plain offset copy of the text and ignores spread and blur.
   */
  private boolean useSimpleTextShadow = SyntheticaLookAndFeel.getBoolean("SyntheticaClassy.useSimpleTextShadow",null, true);
  

  /**
   * Text colours for bars. The hover and disabled variants are used only for buttons inside an
   * opaque tool bar.
   */
  private Color optionalForeground = new Color(0xc0b4b4);
  private Color optionalForeground_hover = new Color(0xefefef);
  private Color optionalForeground_disabled = new Color(0x5b514d);    
    
  /**
   * Invokes the <code>paintText</code> method of the <code>SynthGraphicsUtils</code> and paints
   * a text shadow if necessary.
   */
  @Override
  public void paintText(SynthContext context, Graphics g, String text, int x, int y, int mnemonicIndex) {
      JComponent c = context.getComponent();
      String name = c.getName();
      Region id = context.getRegion();
      
      // Each SynthConstants flag is a single positive bit, so a non-zero masked value means the
      // state is set.
      boolean selected = (context.getComponentState() & SynthConstants.SELECTED) > 0;
      boolean disabled = (context.getComponentState() & SynthConstants.DISABLED) > 0;
      boolean mouseOver = (context.getComponentState() & SynthConstants.MOUSE_OVER) > 0;
      boolean pressed = (context.getComponentState() & SynthConstants.PRESSED) > 0;
      
      // The grandparent is used later for cell renderers. They are painted through a
      // CellRendererPane, whose parent is the list, table or tree.
      Component buttonParent = c.getParent();
      Component grandParent = buttonParent == null ? null : buttonParent.getParent();
      
      JComponent parent = null;
      if(buttonParent instanceof JComponent) {
          parent = (JComponent)buttonParent;
      }
      
      JToolBar toolBar = null;
      
      boolean inMenuBar = parent instanceof JMenuBar;
      boolean inToolBar = parent instanceof JToolBar;
      boolean inStatusBar = false;
      if(parent != null){
          // A status bar is recognised by either its UI class ID or its component name.
          String className = parent.getUIClassID();
          inStatusBar = className.equals("StatusBarUI") || "StatusBar".equals(parent.getName());
      }

      // Only colours that are UIResources, so set by the Look and Feel, are replaced. Colours the
      // application set are kept. In the first branch, parent is non-null because each inX flag
      // implies it.
      Color fg = g.getColor();
      if(((inMenuBar) || (inToolBar) || (inStatusBar)) && (fg instanceof UIResource) && (parent.isOpaque())){
          g.setColor(optionalForeground);
      }else if((inMenuBar) && !(c instanceof JMenuItem) &&  (fg instanceof UIResource)){
          g.setColor(optionalForeground);
      }else if(inToolBar) {
          toolBar = SyntheticaLookAndFeel.findOpaqueParentOfClass(JToolBar.class, c, false);
          if(toolBar!=null && fg instanceof UIResource) {
              g.setColor(optionalForeground);
          }
      }
      
      /*
       * do some specific adjustsments
       */
      if(id == Region.PROGRESS_BAR) {
          // Progress bar text always gets a blurred black shadow, even when textShadowEnabled is
          // false.
          paintTextShadow(c, g, x, y, text, false, 5/*spread*/, -5, 1.0f, Color.BLACK, -2, -2, false/*decorated*/, mnemonicIndex);
      } else if (id == Region.BUTTON || id == Region.TOGGLE_BUTTON) {
          // Selected toggle buttons do not shift, so a pressed and selected button keeps its
          // position.
          if (pressed && !selected) {//1-pixel shift down
              y++;
          }
          // A non-null result sets the button colours here. It also stops the light button shadow
          // further down.
          toolBar = SyntheticaLookAndFeel.findOpaqueParentOfClass(JToolBar.class, c, false);
          if(toolBar!=null && fg instanceof UIResource) {
              // Hover is tested first, so a disabled button under the mouse gets the hover colour.
              if (mouseOver) {
                  g.setColor(optionalForeground_hover);
              } else if (disabled) {
                  g.setColor(optionalForeground_disabled);
              } else {
                  g.setColor(optionalForeground);
              }
          }
      }
      
      /*
       * paint text shadow if enabled
       */
      if(textShadowEnabled && SyntheticaLookAndFeel.getClientProperty("Synthetica.textShadowEnabled",c, textShadowEnabled)) {
          // The branches are tested in order, and at most one of them paints a shadow. The cast
          // assumes the MENU region always belongs to a JMenu.
          if(id == Region.MENU && ((JMenu)c).isTopLevelMenu()){
              Window w = SwingUtilities.getWindowAncestor(c);
              if(w != null){
                  // An inactive window shows its top-level menus without the dark shadow.
                  if(w.isActive()){
                      //shadow only if window is active
                      paintDarkShadow(c, g, x, y, text, mnemonicIndex);
                  }
              }
          }else if(id == Region.MENU && selected){
              // A selected submenu gets the bright shadow.
              paintBrightShadow(c, g, x, y, text, mnemonicIndex);
          }else if(c instanceof JMenuItem && mouseOver){
              // Any hovered menu item gets the bright shadow.
              paintBrightShadow(c, g, x, y, text, mnemonicIndex);
          }else if(id == Region.LABEL && "TableHeader.renderer".equals(name)){
              paintBrightShadow(c, g, x, y, text, mnemonicIndex);
          }else if(id == Region.LABEL && 0xFF333333 == c.getForeground().getRGB() && ("List.cellRenderer".equals(name) || "ComboBox.listRenderer".equals(name) || "Table.cellRenderer".equals(name) || "Tree.cellRenderer".equals(name))){
              // This branch applies only when the renderer's foreground is exactly opaque
              // 0x333333. respectFocus defaults to false, so list, table and tree cells normally
              // get no shadow.
              boolean respectFocus = SyntheticaLookAndFeel.getBoolean("Synthetica.cellRenderer.respectFocus", c,false);
              // For example, with respectFocus true and a list as grandparent, the shadow appears
              // only while the list has keyboard focus.
              boolean hasFocus = respectFocus ? ((grandParent!=null) ? grandParent.hasFocus():false):false;
              if("Table.cellRenderer".equals(name)){ //treat an editing table as focused
                  // getCellEditor is non-null while a cell is being edited, so an editing table
                  // counts as focused.
                  if(respectFocus && grandParent instanceof JTable){
                      JTable t = (JTable)grandParent;
                      if(t.getCellEditor() != null){
                          hasFocus = true;
                      }
                  }
              } 
              // Combo box entries are shadowed whatever their focus.
              if(hasFocus || "ComboBox.listRenderer".equals(name)){
                  paintBrightShadow(c, g, x, y, text, mnemonicIndex);
              }
          }else if((id == Region.BUTTON || id == Region.TOGGLE_BUTTON) && toolBar == null){
              // Buttons with no opaque tool bar ancestor (toolBar from the lookup above) get the
              // lighter shadow. Tool bar buttons get none.
              paintBrightShadow2(c, g, x, y, text, mnemonicIndex);
          }else if(id == Region.TABBED_PANE_TAB){
              paintBrightShadow2(c, g, x, y, text, mnemonicIndex);
          }
      }
      // The actual text is drawn last, over any shadow.
      super.paintText(context, g, text, x, y, mnemonicIndex);
  }

  /**
   * White shadow, one pixel below the text, at alpha 0.75.
   */
  private void paintBrightShadow(JComponent comp, Graphics g, int x, int y, String text, int mnemonicIndex){
      paintShadow(comp, g, x, y, text, false/*decorated*/, 1/*spread*/, -2, 0.75f, Color.WHITE, 0, 1, mnemonicIndex);
  }

  /**
   * Same as the bright shadow but at alpha 0.5.
   */
  private void paintBrightShadow2(JComponent comp, Graphics g, int x, int y, String text, int mnemonicIndex){
      paintShadow(comp, g, x, y, text, false/*decorated*/, 1/*spread*/, -2, 0.5f, Color.WHITE, 0, 1, mnemonicIndex);
  }
  
  /**
   * Fully opaque black shadow, one pixel below the text.
   */
  private void paintDarkShadow(JComponent comp, Graphics g, int x, int y, String text, int mnemonicIndex){
      paintShadow(comp, g, x, y, text, false/*decorated*/, 1/*spread*/, -2, 1.0f, Color.BLACK, 0, 1, mnemonicIndex);
  }

  private void paintShadow(JComponent comp, Graphics g, int x, int y, String text, boolean decorated,
                           int spread, int blurE, float alpha, Color shadowColor, int xo, int yo, int mnemonicIndex){
      
      // All four metrics are passed through scaleInteger before either painting path uses them.
      spread = SyntheticaLookAndFeel.getInstance().scaleInteger(spread);
      blurE = SyntheticaLookAndFeel.getInstance().scaleInteger(blurE);
      xo = SyntheticaLookAndFeel.getInstance().scaleInteger(xo);
      yo = SyntheticaLookAndFeel.getInstance().scaleInteger(yo);
      
      if(useSimpleTextShadow){
          FontMetrics fm = g.getFontMetrics(comp.getFont());
          Color sc = g.getColor();
          // In the simple path, alpha is scaled down by 1.25. Alpha 0.75 gives 255*0.75/1.25 =
          // 153, alpha 1.0 gives 204 and alpha 0.5 gives 102.
          g.setColor(new Color(shadowColor.getRed(), shadowColor.getGreen(), shadowColor.getBlue(), (int)((255 * alpha) / 1.25f)));
          // Adding the ascent converts y, the top of the text, into the baseline that drawString
          // expects.
          g.drawString(text, x + xo, y + yo + fm.getAscent());
          // The foreground chosen in paintText is restored so the real text is not drawn in the
          // shadow colour.
          g.setColor(sc);
      }else{
          paintTextShadow(comp, g, x, y, text, decorated, spread, blurE, alpha, shadowColor, xo, yo, false,mnemonicIndex);
      }
  }

}
