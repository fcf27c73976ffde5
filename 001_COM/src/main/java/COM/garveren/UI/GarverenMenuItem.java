/*
 * Keeps the wanted icon, label, visibility and enabled state of a Swing menu item in fields, and
 * copies them onto the wrapped JMenuItem when doPrepare runs. A subclass implements prepare(),
 * which calls the setters to record the new state, and clicked(). Icons are loaded as class-path
 * resources located relative to the GarverenGUIConstants class.
 */
package COM.garveren.UI;

import COM.garveren.Debug.d;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public abstract class GarverenMenuItem {
  public JMenuItem jitem = null;
  
  public abstract void prepare();
  public abstract void clicked();
  
  protected String category = null;
  
  
  private Icon myIcon    = null;
  private boolean myVisible = true;
  private String myLabel = "ASDF";
  private boolean myEnabled = true;

  /**
   * Does nothing while jitem is null. Otherwise prepare() runs first so its setter calls land in
   * the fields, then each property is written to the item only where it differs; if prepare()
   * throws, the failure is logged and whatever values were recorded are still applied.
   */
  protected void doPrepare() {
    if (jitem != null) {
      try {
        prepare();
      } catch (Exception e) {
        d.log("GarverenMenuItem.prepare() failed", e);
      }
      if (jitem.getIcon() != myIcon) {
        jitem.setIcon(myIcon);
      }
      if (jitem.isVisible() != myVisible) {
        jitem.setVisible(myVisible);
      }
      if (!jitem.getText().equals(myLabel)) {
        jitem.setText(myLabel);
      }
      if (jitem.isEnabled() != myEnabled) {
        jitem.setEnabled(myEnabled);
      }
    }
  }
  
  //// Helper functions to do stuff in prepare()
  
  public void setIcon(Icon icon) {
    myIcon = icon;
  }
  
  /**
   * readImageIcon logs and returns null on an exception rather than throwing, so a failed load
   * normally sets the icon to null instead of keeping the previous one.
   */
  public void setIcon(String iconName){
    try {
      myIcon = readImageIcon(iconName);
    } catch (Exception e) {
      d.log("Could not load icon from system resource '"+iconName+"'", e);
    }
  }
  
  public void setVisible(boolean visible) {
    myVisible = visible;
  }
  
  public void setLabel(String label) {
    myLabel = label;
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }
  
  
  public static ImageIcon readImageIcon(String name) {
    try {
      URL url = readURL(name);
      assert url != null: "resource was null: " + name;
      return new ImageIcon (url);
    } catch(Exception e) {
      d.log(e);
      return null;
    }
  }
  
  /**
   * Names resolve through the GarverenGUIConstants class, so a name without a leading slash is
   * relative to that class's package.
   */
  public static URL readURL (String name) {
    // Returns null when the class cannot be loaded or the resource is not found; the asserts only
    // run with assertions enabled.
    try {
      Class c = Class.forName("COM.garveren.HGUI.GarverenGUIConstants");
      d.log("Reading from Resources: " + name);
      Module module = c.getModule();
      assert module != null : "module was null";
      assert module.getClassLoader() != null : "ClassLoader was null";
      return c.getResource(name);
    } catch(Exception e) {
      d.log(e);
      return null;
    }
  }
}
