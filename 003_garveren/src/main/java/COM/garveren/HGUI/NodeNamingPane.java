package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Class used to rename a node. A node can be
 * renamed by changing its name and its label.
 * The node can also keep this label and by this
 * only change the name of the <code>node</code>.
 */
public class NodeNamingPane extends JDialog {

  /**
   * Lets the anonymous listeners dispose the dialog.
   */
  private NodeNamingPane self = this;
  
  // Fields
  private PastingTextField nameField; // name text field
  private PastingTextField labelField; // label text field

  private Node node;
  private GarverenNetworkFrame project;

  private String oldName; // the name of the node before it's changed
  private String oldLabel; // the label of the node before it's changed

  protected static final int LEGAL_NAME = 0; // for legal names

  protected static final int ILLEGAL_NAME_SYNTAX = 1; // if has illegal syntax

  protected static final int ILLEGAL_NAME_EXTENSION = 2; // name contains a

  // weird extension

  protected static final int ILLEGAL_NAME_EXISTS = 3; // if already exists

  protected static final int ILLEGAL_NODE_NAME = 4; // if node name is not

  // legal

  public NodeNamingPane(GarverenNetworkFrame project, Node node) {
    // Modal, so the caller is blocked until OK succeeds or Cancel is pressed.
    super(Garveren.mainFrame, GarverenGUIConstants.get("NODE_NAMING_PANE_TITLE"),
        true);

    this.project = project;
    this.node = node;

    try {
      TitledPanel titledPane = new TitledPanel(GarverenGUIConstants
          .get("NODE_RENAMING"));

      JPanel panel = new JPanel(new GridLayout(2, 2, 5, 5));

      oldName = this.node.getName();
      oldLabel = this.node.getLabel();

      nameField = new PastingTextField(oldName);
      nameField.setHorizontalAlignment(SwingConstants.LEFT);
      nameField.setBackground(Color.white);

      labelField = new PastingTextField(oldLabel);
      labelField.setHorizontalAlignment(SwingConstants.LEFT);
      labelField.setBackground(Color.white);

      panel.add(new JLabel(GarverenGUIConstants.get("NODE_NAME_LABEL")));
      panel.add(nameField);
      panel.add(new JLabel(GarverenGUIConstants.get("NODE_LABEL_LABEL")));
      panel.add(labelField);

      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));

      JButton okButton = new JButton(GarverenGUIConstants.get("OK_button"));

      okButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          String newName = nameField.getText();

          String newLabel = labelField.getText();
          try {
            // The name is set before the label. If setting the label fails, the new name stays;
            // the error is shown and the dialog remains open.
            node.setName(newName.trim());
            // Both values are trimmed. An empty label field still replaces the label with an empty
            // one.
            if(newLabel != null)
              node.setLabel(newLabel.trim());
            // A successful rename marks both the frame and its network panel as unsaved.
            project.isSaved(false);
            project.getNetworkPanel().containsUnsavedChanges(true);
            project.guiFrame.statusBar.write(GarverenGUIConstants
                .get("NODE_RENAMING_RENAMED"));
            self.dispose();

          } catch(Exception ste) {
            new GarverenGUIError(ste.getMessage());
            project.guiFrame.statusBar.clear();
          }

        }
      });

      JButton cancelButton = new JButton(GarverenGUIConstants.get("cancel_button"));
      cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          project.guiFrame.statusBar.clear();
          self.dispose();
        }
      });
      // Pressing Enter in either field triggers OK.
      getRootPane().setDefaultButton(okButton);
      buttonPanel.add(okButton);
      buttonPanel.add(cancelButton);

      titledPane.setLayout(new BorderLayout(0, 5));
      titledPane.add(panel, BorderLayout.CENTER);
      titledPane.add(buttonPanel, BorderLayout.SOUTH);

      getContentPane().setLayout(new BorderLayout(0, 5));
      getContentPane().add(titledPane, BorderLayout.CENTER);

      // On Linux, the preferred size is padded by 10 by 30 pixels.
      if(System.getProperty("os.name").equals("Linux"))
        setSize((int)getPreferredSize().getWidth() + 10, (int)getPreferredSize().getHeight() + 30);

      setResizable(false);
    } catch(Exception ete) {
      // Setup errors are reported, but the dialog object is still constructed.
      new GarverenGUIError(ete);
    }

  }

}
