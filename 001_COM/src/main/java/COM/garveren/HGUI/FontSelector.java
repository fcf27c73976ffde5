/*
 * A button that holds a chosen Font in theFont and lets the user pick a new one. Pressing it opens
 * a modal SelectorFrame dialog seeded from the current font. After the dialog closes, a font
 * picked with OK replaces theFont, and the button fires a second action event with command
 * "Changed". The dialog stacks a text field over a list for family, size and style; each list
 * selection copies its value into the field and rebuilds the preview. getSelectedFont is read only
 * after the constructor returns, because setVisible(true) on a modal dialog blocks until it is
 * disposed.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
    A button that allows the user to select a font, like a color chooser button
    works.
**/

public class FontSelector extends JButton
{
  /**
   * Style labels in index order 0 to 3, matching Font.PLAIN, BOLD, ITALIC and BOLD|ITALIC, so
   * buildFont can use the selected list index directly as the style value.
   */
  private String[] styles = 
    new String[] {GarverenGUIConstants.get("str_plain"),
                  GarverenGUIConstants.get("str_bold"),
                  GarverenGUIConstants.get("str_italic"),
                  GarverenGUIConstants.get("str_bold_italic")
                 };
  /**
   * Replaced only when the dialog returns a non-null font.
   */
  public Font theFont;
  /**
   * Any family name containing one of these substrings is dropped from the offered list.
   */
  private static final String[] HIDEFONTS = new String[] {".bold", ".italic"};
  public FontSelector(Font theFont, final String label, final boolean CPT)
  {
    int fontSize = 12;
    try {fontSize = theFont.getSize();}
    catch(Exception e1) {}
    int fontStyle = 0;
    try {fontStyle = theFont.getStyle();}
    catch(Exception e1) {}
    this.theFont = theFont;
    setText(label);
    addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // The "Changed" event fired below also reaches this listener, and matching on the label
        // keeps it from reopening the dialog.
        if(evt.getActionCommand().equals(label))
        {
          // A cancel or window close makes getSelectedFont return null, which changeFont ignores.
          changeFont(new SelectorFrame(FontSelector.this.theFont, 150, 150, CPT).getSelectedFont());
          // Fired after every dialog close, including a cancel, so listeners cannot tell from the
          // event alone whether the font changed.
          fireActionPerformed(new ActionEvent(FontSelector.this, 
                                              0, "Changed"));
        }
      }
    });
  }

  public void save()
  {
    getFont();
  }

  private void changeFont(Font theFont)
  {
    // A null font leaves the previous font in place.
    if(theFont != null)
      this.theFont = theFont;
  }

  public static String[] getAvailableFontFamilyNames()
  {
    String[] arr = 
      GraphicsEnvironment.getLocalGraphicsEnvironment().
      getAvailableFontFamilyNames();
    // For example, the names "Serif", "Serif.bold" and "Dialog.italic" reduce to just "Serif".
    Vector tmpVector = new Vector(arr.length);
    for(int i = 0; i < arr.length; i++)
    {
      int j;
      // A match breaks early, so j reaches HIDEFONTS.length only when no hidden substring occurs
      // in the name.
      for(j = 0; j < HIDEFONTS.length; j++)
        if(arr[i].indexOf(HIDEFONTS[j]) >= 0)
          break;
      if(j == HIDEFONTS.length)
        tmpVector.addElement(arr[i]);
    }
    arr = new String[tmpVector.size()];
    tmpVector.copyInto(arr);
    return arr;
  }
    
  /**
   * Modal dialog that does all its work in its constructor: it builds the panels, seeds them from
   * the given font, shows itself and returns only after being disposed.
   */
  class SelectorFrame extends JDialog implements ListSelectionListener, ActionListener
  {
    private String[] sizes = new String[] {"9", "10", "12", "14", "16", "18", "24"};
    /**
     * Set only by OK, and decides whether getSelectedFont returns a font or null.
     */
    private boolean fontSelected = false;
    private JLabel  example;
    private JButton ok, cancel;
    private JList   fontsList, sizesList, stylesList;
    private PastingTextField fontsField, sizesField, stylesField;

    SelectorFrame(Font font, int locationX, int locationY, boolean compactSize)
    {
      super(JOptionPane.getFrameForComponent(FontSelector.this), 
            GarverenGUIConstants.get("MISCELLANEOUS_Font_selector"), true);
      // Compact mode drops the 24-point entry.
      if(compactSize)
        sizes = new String[] {"9", "10", "12", "14", "16", "18"};
      else
        sizes = new String[] {"9", "10", "12", "14", "16", "18", "24"};
      getContentPane().setLayout(new BorderLayout());

      JPanel fontFamiliesPanel = createTextFieldAndListPanel(
        GarverenGUIConstants.get("str_family"), 
        fontsField = new PastingTextField(10),
        fontsList = new JList(FontSelector.getAvailableFontFamilyNames()));

      // select current font family
      fontsField.setText(font.getName());
      // The family and style fields are disabled, so those values change only through the lists;
      // the size field stays editable, and its text is what buildFont parses.
      fontsField.setEnabled(false);
      JPanel sizePanel = createTextFieldAndListPanel(
        GarverenGUIConstants.get("str_size"), 
        sizesField = new PastingTextField(10),
        sizesList = new JList(sizes));

      // select a size
      sizesList.setSelectedValue(String.valueOf(font.getSize()), true);
      // A size missing from the list, such as 11, leaves no row selected, but the field still
      // shows it and buildFont uses it.
      sizesField.setText(String.valueOf(font.getSize()));

      JPanel stylePanel = createTextFieldAndListPanel(
        GarverenGUIConstants.get("str_style"), 
                          stylesField = new PastingTextField(10),
                          stylesList = new JList(styles));

      // select a style
      stylesList.setSelectedIndex(font.getStyle());
      // The style index equals the Font style constant, so the field shows the label for the
      // font's own style.
      stylesField.setText((String)stylesList.getSelectedValue());
      stylesField.setEnabled(false);
      // Listeners are attached only after the seeding above, so those selections cannot call
      // preview before example exists.
      fontsList.addListSelectionListener(this);
      sizesList.addListSelectionListener(this);
      stylesList.addListSelectionListener(this);

      JPanel fontsPanel = new JPanel(new GridLayout(1, 3, 6, 6));
      fontsPanel.add(fontFamiliesPanel);
      fontsPanel.add(sizePanel);
      fontsPanel.add(stylePanel);

      // create preview panel
      JPanel previewPanel = new JPanel();
      previewPanel.setBorder(new TitledBorder(GarverenGUIConstants.get("str_preview")));
      previewPanel.add(example = new JLabel(GarverenGUIConstants.get("str_example")));

      // create buttons panel
      JPanel buttonPanel =  new JPanel();
      buttonPanel.add(ok = new JButton(GarverenGUIConstants.get("OK_BUTTON_LABEL")));
      buttonPanel.add(cancel = new JButton(GarverenGUIConstants.get("CANCEL_BUTTON_LABEL")));

      ok.addActionListener(this);
      cancel.addActionListener(this);
      // The first preview uses the seeded field values.
      preview();
      getContentPane().add(fontsPanel, BorderLayout.NORTH);
      getContentPane().add(previewPanel, BorderLayout.CENTER);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      Dimension dim = getPreferredSize();
      // The preview label is fixed at 30 pixels high, and its width follows the dialog's preferred
      // width before packing.
      dim.height =  30;
      example.setPreferredSize(dim);
      getRootPane().setDefaultButton(ok);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      // This selection fires valueChanged, which puts the same name in the field and refreshes the
      // preview; the true argument scrolls the list to it.
      fontsList.setSelectedValue(font.getName(), true);
      setLocation(locationX, locationY);
      pack();
      setResizable(false);
      // Blocks here until OK, Cancel or a window close disposes the dialog.
      setVisible(true);
    }

    public void actionPerformed(ActionEvent evt)
    {
      Object src = evt.getSource();
      if(src == cancel)
        dispose();
      else if(src == ok)
      {
        // The flag is set before dispose so that getSelectedFont sees it once the constructor
        // returns.
        fontSelected = true;
        dispose();
      }
    }

    public Font getSelectedFont()
    {
      return fontSelected ? buildFont() : null;
    }

    private Font buildFont()
    {
      int sel_size;
      try
      {
        // Non-numeric or empty size text falls back to 12; for example, "abc" yields a 12-point
        // font.
        sel_size =  Integer.parseInt(sizesField.getText());
      }
      catch(Exception e)
      {
        sel_size = 12;
      }
      return 
        new Font(fontsField.getText(), stylesList.getSelectedIndex(), 
                 sel_size);
    }

    private void preview()
    {
      Font sel_font = buildFont();
      example.setFont(sel_font);
    }

    /**
     * A null selection leaves the field unchanged, and the preview is rebuilt whichever list
     * changed.
     */
    public void valueChanged(ListSelectionEvent evt)
    {
      Object src = evt.getSource();
      String text;
      if(src == fontsList)
      {
        text = (String)fontsList.getSelectedValue();
        if(text != null)
          fontsField.setText(text);
      }
      else if(src == sizesList)
      {
        text = (String)sizesList.getSelectedValue();
        if(text != null)
          sizesField.setText(text);
      }
      else if(src == stylesList)
      {
        text = (String)stylesList.getSelectedValue();
        if(text != null)
          stylesField.setText(text);
      }
      preview();
    }

    /**
     * Stacks a label, a 6-pixel strut, the text field, another strut and a 200x150 scrolling list
     * in one column at rows 0 to 4; fill BOTH with weightx 1 stretches each to the column width.
     */
    private JPanel createTextFieldAndListPanel(String labelAboveList, 
                                               PastingTextField panelsTextField, 
                                               JList panelsList) 
    {
      GridBagLayout gridBag = new GridBagLayout();
      JPanel panel = new JPanel(gridBag);
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridy = 0;
      constraints.gridx = 0;
      constraints.gridheight = 1;
      constraints.gridwidth = 1;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.weightx = 1.0;
      JLabel label = new JLabel(labelAboveList);
      gridBag.setConstraints(label, constraints);
      panel.add(label);
      constraints.gridy = 1;
      Component strut = Box.createVerticalStrut(6);
      gridBag.setConstraints(strut, constraints);
      panel.add(strut);
      constraints.gridy = 2;
      gridBag.setConstraints(panelsTextField, constraints);
      panel.add(panelsTextField);
      constraints.gridy = 3;
      strut = Box.createVerticalStrut(6);
      gridBag.setConstraints(strut, constraints);
      panel.add(strut);
      constraints.gridy = 4;
      // The list's scroller takes all remaining rows of the column.
      constraints.gridheight = GridBagConstraints.REMAINDER;
      JScrollPane scroller = new JScrollPane(panelsList);
      scroller.setPreferredSize(new Dimension(200, 150));
      gridBag.setConstraints(scroller, constraints);
      panel.add(scroller);
      panel.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("str_grid")));
      return panel;
    }
    
  }
}
