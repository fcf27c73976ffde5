import COM.garveren.HGUI.PreProcess;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * An example of a preprocess. This preprocess capitalizes strings given to
 * the process method.
 *
 */
public class CapitalizeProcess extends PreProcess
{

  /**
   * Starts true so that process capitalizes even before storeValues has run; this matches the
   * button preselected in getInterface.
   */
  boolean doCapitalize = true;
  JRadioButton capitalize;
  JRadioButton decapitalize;

  public CapitalizeProcess () {
    super();
  }

  public CapitalizeProcess (String name) {
    super(name);
  }

  /**
   * Capitalizes a string and returns the result.
   *
   * @param str String to process.
   * @return Processed string.
   */
  public String process (String str) {
    // str must not be null. The case change uses the default locale.
    if (doCapitalize) {
      return str.toUpperCase();
    }
    else {
      return str.toLowerCase();
    }
  }

  /**
   * Tells if this preprocess provides an interface.
   *
   */
  public boolean providesInterface () {
    return true;
  }

  /**
   * Returns an interface allowing the user to specify whether the strings
   * should be capitalized.
   *
   */
  public JPanel getInterface () {
    JPanel panel = new JPanel(new BorderLayout());

    ButtonGroup group = new ButtonGroup();
    capitalize = new JRadioButton("Capitalize");
    decapitalize = new JRadioButton("De-capitalize");
    capitalize.setSelected(true);
    group.add(capitalize);
    group.add(decapitalize);

    Container container = new JPanel(new GridLayout(2, 1));
    container.add(capitalize);
    container.add(decapitalize);
    panel.add(new JLabel("Capitalize Preprocess"), BorderLayout.NORTH);
    panel.add(container);
    return panel;
  }

  /**
   * Stores the settings specified using the interface.
   *
   */
  public boolean storeValues () {
    // getInterface must have run first, because capitalize is only assigned there. Always
    // succeeds, since either choice is valid.
    doCapitalize = capitalize.isSelected();
    return true;
  }

  /**
   * Returns a descriptive string.
   *
   */
  public String getDescription () {
    if (doCapitalize) {
      return "Capitalizing Preprocess";
    } else {
      return "De-capitalizing Preprocess";
    }
  }

}
