import COM.garveren.HGUI.PreProcess;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * An example of a preprocess. This preprocess converts specified strings to
 * boolean strings.
 *
 */
public class ConvertToBoolean extends PreProcess
{

  /**
   * Both stay null until storeValues succeeds. Until then process returns every string unchanged,
   * and getDescription shows "null" for both sides.
   */
  String trueValue = null;
  String falseValue = null;
  JTextField trueValueField;
  JTextField falseValueField;

 /**
   * Converts the given string to a boolean string.
   *
   * @param str String to process.
   * @return Processed string.
   */
  public String process (String str) {
    // trueValue is tested first, so if both mappings are the same string it converts to "true".
    // Input is compared untrimmed, so " yes" does not match a stored "yes".
    if (str.equals(trueValue)) {
      return "true";
    }
    else if (str.equals(falseValue)) {
      return "false";
    }
    return str;
  }

  /**
   * Tells if this preprocess provides an interface.
   *
   */
  public boolean providesInterface () {
    return true;
  }

  /**
   * Returns an interface allowing the user to specify the mapping from
   * strings to boolean.
   *
   */
  public JPanel getInterface () {
    Container container = new JPanel(new GridLayout(2, 2));
    container.add(new JLabel("True value : "));
    trueValueField = new JTextField();
    container.add(trueValueField);
    container.add(new JLabel("False value : "));
    falseValueField = new JTextField();
    container.add(falseValueField);

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JLabel("Convert values to boolean"), BorderLayout.NORTH);
    panel.add(container);
    return panel;
  }

  /**
   * Stores the settings specified using the interface.
   *
   */
  public boolean storeValues () {
    // Blank or whitespace-only text is rejected. The false value is checked first, so when both
    // are blank the message names it. On failure the previously stored values are kept.
    if (falseValueField.getText().trim().length() == 0) {
      setErrorMessage("False value not set");
      return false;
    }
    else if (trueValueField.getText().trim().length() == 0) {
      setErrorMessage("True value not set");
      return false;
    }

    trueValue = trueValueField.getText().trim();
    falseValue = falseValueField.getText().trim();
    return true;
  }

  /**
   * Returns a descriptive string.
   *
   */
  public String getDescription () {
    return new StringBuffer()
        .append(trueValue)
        .append(" -> true && ")
        .append(falseValue)
        .append(" -> false")
        .toString();
  }

    /* Overrides the method in PreProcess and returns true. */
  public boolean multiplePreprocessesAllowed () {
    return true;
  }
  /**
   * Tells if this object equals the argument, which must be an object of
   * class ConvertToBoolean.
   *
   */
  public boolean equals (Object obj) {
    if (!(obj instanceof ConvertToBoolean)) {
      return false;
    }
    // Two instances are equal only when the name and both mappings match.
    return getName().equals(((ConvertToBoolean)obj).getName()) &&
           java.util.Objects.equals(trueValue, ((ConvertToBoolean)obj).trueValue) &&
           java.util.Objects.equals(falseValue, ((ConvertToBoolean)obj).falseValue);
  }

}
