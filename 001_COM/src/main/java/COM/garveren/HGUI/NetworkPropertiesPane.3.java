package COM.garveren.HGUI;
import COM.garveren.HAPI.NetworkModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.io.File;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Network Properties Editor.
 */

public class NetworkPropertiesPane extends JDialog {

    /**
     * Dialog for editing the display settings of one NetworkModel: node size, label style, node
     * and CPT fonts, grid and background image, all read from its "HR_" attributes.
     */
    JPanel display;

    JButton add;

    NetworkModel homeClass = null;

    CounterField widthVal, heightVal;

    CounterField grid_x_val, grid_y_val;

    JCheckBox snap_to_grid;

    JCheckBox show_grid;

    JRadioButton label_only;

    JRadioButton name_only;

    JRadioButton label_name;

    PastingTextField fontName;

    PastingTextField cptFontName;

    int fontSize;

    int cptFontSize;

    JTextField bgImageLocation;

    /**
     * Builds every settings panel from the attributes of homeClass and adds them to display in one
     * step at the end. homeClass and display must be set before this is called.
     */
    public void drawDisplayPane() {
        try {
            JPanel nodeSizePanel = new JPanel() {

                public Insets getInsets() {
                    return new Insets(20, 10, 10, 10);
                }
            };

            makeBorder(nodeSizePanel, GarverenGUIConstants.get("NETWORK_PROPERTIES_node_size"), true);
            nodeSizePanel.setLayout(new BorderLayout());

            JLabel widthLabel = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_node_width") + ": ", JLabel.RIGHT);

            Point2D p = homeClass.getNodeSize();

            // Node width may range from 0 to 2000 and height from 0 to 1000. The cast drops any
            // fraction, so a stored width of 80.7 shows as 80.
            widthVal = new CounterField("Width", 0, 2000, (int) p.getX());

            JLabel heightLabel = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_node_height") + ": ", JLabel.RIGHT);

            heightVal = new CounterField("Height", 0, 1000, (int) p.getY());

            JPanel widthlabelvalue = new JPanel(new BorderLayout());
            widthlabelvalue.add(widthLabel);
            widthlabelvalue.add(widthVal, BorderLayout.EAST);

            JPanel heightlabelvalue = new JPanel(new BorderLayout());
            heightlabelvalue.add(heightLabel);
            heightlabelvalue.add(heightVal, BorderLayout.EAST);

            JPanel controls = new JPanel(new GridLayout(1, 2, 10, 0));
            controls.add(widthlabelvalue);
            controls.add(heightlabelvalue);

            nodeSizePanel.add(controls, BorderLayout.WEST);

            JPanel labels = new JPanel(new GridLayout(2, 2));

            label_only = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_label_only"));
            name_only = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_name_only"));
            label_name = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_label_name"));

            // Label style mapping: "1" selects name only, "2" selects label and name, and a
            // missing or any other value falls back to label only.
            String temp = homeClass.getAttribute("HR_Node_Label_Style");

            if (temp == null) {
                label_only.setSelected(true);
            } else if (temp.equals("1")) {
                name_only.setSelected(true);
            } else if (temp.equals("2"))
                label_name.setSelected(true);
            else {
                label_only.setSelected(true);
            }

            // The 2x2 grid fills row by row, so label only and label-and-name share the top row
            // and name only sits below them.
            labels.add(label_only);
            labels.add(label_name);
            labels.add(name_only);

            // The group makes the three buttons mutually exclusive. Exactly one was selected
            // above, so grouping them afterwards keeps that choice.
            ButtonGroup group = new ButtonGroup();

            group.add(label_only);
            group.add(name_only);
            group.add(label_name);

            nodeSizePanel.add(labels, BorderLayout.SOUTH);

            Box nodeSizeBox = new Box(BoxLayout.X_AXIS) {

                public Insets getInsets() {
                    return new Insets(10, 5, 10, 5);
                }
            };

            JLabel getCPT = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.NODE_SIZE.getValue()));

            getCPT.setAlignmentY(JLabel.TOP_ALIGNMENT);
            nodeSizePanel.setAlignmentY(JPanel.TOP_ALIGNMENT);
            nodeSizeBox.add(getCPT);
            nodeSizeBox.add(Box.createRigidArea(new Dimension(10, 10)));
            nodeSizeBox.add(nodeSizePanel);

            JPanel fontPanel = new JPanel() {

                public Insets getInsets() {
                    return new Insets(20, 10, 10, 10);
                }
            };

            makeBorder(fontPanel, GarverenGUIConstants.get("NETWORK_PROPERTIES_node_font"), true);

            fontName = new PastingTextField(homeClass.getAttribute("HR_Font_Name"));

            String t = homeClass.getAttribute("HR_Font_Size");

            // A missing size defaults to "-12". Math.abs keeps only the magnitude, so both "-12"
            // and "12" give a 12-point font. A non-numeric value throws and ends the whole build
            // in the catch below.
            if (t == null)
                t = "-12";

            fontSize = new Integer(t).intValue();
            fontSize = Math.abs(fontSize);

            t = homeClass.getAttribute("HR_Font_Weight");
            boolean fontBold;

            // A weight above 400 counts as bold, so 700 is bold and 400 is not. A missing or empty
            // weight means not bold.
            if (t == null)
                fontBold = false;
            else if (t.length() == 0)
                fontBold = false;
            else if (Integer.parseInt(t) > 400)
                fontBold = true;
            else
                fontBold = false;

            t = homeClass.getAttribute("HR_Font_Italic");

            boolean fontItalic;

            // Only the exact number 1 means italic. Missing, empty and any other number mean
            // upright.
            if (t == null)
                fontItalic = false;
            else if (t.length() == 0)
                fontItalic = false;
            else if (Integer.parseInt(t) == 1)
                fontItalic = true;
            else
                fontItalic = false;

            // The flags are ORed, so bold and italic together give Font.BOLD | Font.ITALIC.
            int fstyle = Font.PLAIN;

            if (fontBold)
                fstyle = fstyle | Font.BOLD;

            if (fontItalic)
                fstyle = fstyle | Font.ITALIC;

            fontName.setFont(new Font(fontName.getText(), fstyle, fontSize));
            // The name field is a read-only preview. The font changes only through the
            // FontSelector button.
            fontName.setEditable(false);
            fontName.setBorder(BorderFactory.createLoweredBevelBorder());

            FontSelector fontChange = new FontSelector(fontName.getFont(), GarverenGUIConstants
                    .get("NETWORK_PROPERTIES_change_font"), false);

            // Only the "Changed" command is handled. The name, the fontSize field and the preview
            // font are updated together, so fontSize always matches the font on display.
            fontChange.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (e.getActionCommand().equals("Changed")) {
                        fontName.setText(fontChange.theFont.getName());
                        fontSize = fontChange.theFont.getSize();
                        fontName.setFont(fontChange.theFont);
                        repaint();
                    }
                }
            });

            fontPanel.setLayout(new BoxLayout(fontPanel, BoxLayout.Y_AXIS));

            fontName.setAlignmentX(JTextField.CENTER_ALIGNMENT);

            fontChange.setAlignmentX(JButton.CENTER_ALIGNMENT);

            fontPanel.add(fontName);
            fontPanel.add(Box.createRigidArea(new Dimension(10, 5)));
            fontPanel.add(fontChange);

            Box fontPanelBox = new Box(BoxLayout.X_AXIS) {

                public Insets getInsets() {
                    return new Insets(10, 5, 10, 5);
                }
            };

            JLabel getFont = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.FONT.getValue()));

            getFont.setAlignmentY(JLabel.TOP_ALIGNMENT);
            fontPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);
            fontPanelBox.add(getFont);
            fontPanelBox.add(Box.createRigidArea(new Dimension(10, 10)));
            fontPanelBox.add(fontPanel);

            /* Creating Box for CPT font */
            JPanel cptFontPanel = new JPanel() {

                public Insets getInsets() {
                    return new Insets(20, 10, 10, 10);
                }
            };

            makeBorder(cptFontPanel, GarverenGUIConstants.get("NETWORK_PROPERTIES_cpt_font"), true);
            cptFontName = new PastingTextField(homeClass.getAttribute("HR_CPT_Font_Name"));

            // Same parsing rules as the node font: size defaults to "-12" and is made positive,
            // bold means weight above 400, and italic means exactly 1.
            t = homeClass.getAttribute("HR_CPT_Font_Size");

            if (t == null)
                t = "-12";

            cptFontSize = new Integer(t).intValue();
            cptFontSize = Math.abs(cptFontSize);

            t = homeClass.getAttribute("HR_CPT_Font_Weight");

            boolean cptFontBold;

            if (t == null)
                cptFontBold = false;
            else if (t.length() == 0)
                cptFontBold = false;
            else if (Integer.parseInt(t) > 400)
                cptFontBold = true;
            else
                cptFontBold = false;

            t = homeClass.getAttribute("HR_CPT_Font_Italic");

            boolean cptFontItalic;

            if (t == null)
                cptFontItalic = false;
            else if (t.length() == 0)
                cptFontItalic = false;
            else if (Integer.parseInt(t) == 1)
                cptFontItalic = true;
            else
                cptFontItalic = false;

            int cptFontStyle = Font.PLAIN;

            if (cptFontBold)
                cptFontStyle = cptFontStyle | Font.BOLD;

            if (cptFontItalic)
                cptFontStyle = cptFontStyle | Font.ITALIC;

            cptFontName.setFont(new Font(cptFontName.getText(), cptFontStyle, cptFontSize));
            cptFontName.setEditable(false);
            cptFontName.setBorder(BorderFactory.createLoweredBevelBorder());

            FontSelector cptFontChange = new FontSelector(cptFontName.getFont(), GarverenGUIConstants
                    .get("NETWORK_PROPERTIES_change_font"), true);

            // Keeps cptFontSize in step with the chosen CPT font, as the node font listener does
            // for fontSize.
            cptFontChange.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (e.getActionCommand().equals("Changed")) {
                        cptFontName.setText(cptFontChange.theFont.getName());
                        cptFontSize = cptFontChange.theFont.getSize();
                        cptFontName.setFont(cptFontChange.theFont);
                        repaint();
                    }
                }
            });

            cptFontPanel.setLayout(new BoxLayout(cptFontPanel, BoxLayout.Y_AXIS));

            cptFontName.setAlignmentX(JTextField.CENTER_ALIGNMENT);

            cptFontChange.setAlignmentX(JButton.CENTER_ALIGNMENT);

            cptFontPanel.add(cptFontName);
            cptFontPanel.add(Box.createRigidArea(new Dimension(10, 5)));
            cptFontPanel.add(cptFontChange);

            Box cptFontPanelBox = new Box(BoxLayout.X_AXIS) {

                public Insets getInsets() {
                    return new Insets(10, 5, 10, 5);
                }
            };

            JLabel cptGetFont = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.FONT.getValue()));

            cptGetFont.setAlignmentY(JLabel.TOP_ALIGNMENT);
            cptGetFont.setAlignmentY(JLabel.TOP_ALIGNMENT);
            cptFontPanelBox.add(cptGetFont);
            cptFontPanelBox.add(Box.createRigidArea(new Dimension(10, 10)));
            cptFontPanelBox.add(cptFontPanel);

            /* Creating panel for Grid */
            JPanel gridPanel = new JPanel();

            makeBorder(gridPanel, GarverenGUIConstants.get("NETWORK_PROPERTIES_grid"), true);
            gridPanel.setLayout(new GridLayout(2, 1));

            JPanel gridValuesPanel = new JPanel();
            gridValuesPanel.setLayout(new BoxLayout(gridValuesPanel, BoxLayout.X_AXIS));

            String tempStr = homeClass.getAttribute("HR_Grid_X");

            // Grid spacing defaults to 40 when the attribute is missing or empty. CounterField
            // limits it to between 1 and 10000.
            if (tempStr == null || tempStr.length() == 0)
                tempStr = "40";

            JLabel grid_x_label = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_grid_x") + ": ", JLabel.RIGHT);
            grid_x_val = new CounterField("Grid x", 1, 10000, Integer.parseInt(tempStr));

            tempStr = homeClass.getAttribute("HR_Grid_Y");

            if (tempStr == null || tempStr.length() == 0)
                tempStr = "40";

            JLabel grid_y_label = new JLabel(GarverenGUIConstants.get("NETWORK_PROPERTIES_grid_y") + ": ", JLabel.RIGHT);
            grid_y_val = new CounterField("Grid y", 1, 10000, Integer.parseInt(tempStr));

            JPanel gridCheckPanel = new JPanel();
            gridCheckPanel.setLayout(new BoxLayout(gridCheckPanel, BoxLayout.X_AXIS));

            snap_to_grid = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_snap2grid"));
            // Only the exact value "1" turns each grid checkbox on.
            snap_to_grid.setSelected(homeClass.getAttribute("HR_Grid_GridSnap").equals("1"));
            show_grid = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_show_grid"));
            show_grid.setSelected(homeClass.getAttribute("HR_Grid_GridShow").equals("1"));

            gridValuesPanel.add(grid_x_label);
            gridValuesPanel.add(grid_x_val);
            gridValuesPanel.add(Box.createRigidArea(new Dimension(20, 10)));
            gridValuesPanel.add(grid_y_label);
            gridValuesPanel.add(grid_y_val);

            gridCheckPanel.add(snap_to_grid);
            gridCheckPanel.add(show_grid);

            gridPanel.add(gridValuesPanel);
            gridPanel.add(gridCheckPanel);

            Box gridPanelBox = new Box(BoxLayout.X_AXIS) {

                public Insets getInsets() {
                    return new Insets(10, 5, 10, 5);
                }
            };

            JLabel getGrid = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.GRID.getValue()));

            getGrid.setAlignmentY(JLabel.TOP_ALIGNMENT);
            gridPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);
            gridPanelBox.add(getGrid);
            gridPanelBox.add(Box.createRigidArea(new Dimension(10, 10)));
            gridPanelBox.add(gridPanel);

            Box backgroundBox = new Box(BoxLayout.X_AXIS) {

                public Insets getInsets() {
                    return new Insets(10, 5, 10, 5);
                }
            };

            JPanel backgroundPanel = new JPanel(new FlowLayout());

            makeBorder(backgroundPanel, GarverenGUIConstants.get("str_background"), true);

            JLabel getBackground = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.BACKGROUND_IMAGE.getValue()));

            getBackground.setAlignmentY(JLabel.TOP_ALIGNMENT);
            backgroundPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);
            backgroundBox.add(getBackground);
            backgroundBox.add(Box.createRigidArea(new Dimension(10, 10)));
            backgroundPanel.add(new JLabel(GarverenGUIConstants.get("str_background")));

            bgImageLocation = new JTextField(30);

            String located = homeClass.getAttribute("HR_Background_Image");

            // A missing background attribute is shown as empty text, the same state that the Clear
            // button leaves.
            if (located == null) {
                located = "";
            }

            bgImageLocation.setText(located);

            backgroundPanel.add(bgImageLocation);

            JButton chooseImage = new JButton(GarverenGUIConstants.get("PREFERENCES_choose"));

            // The chooser starts from whatever path is in the field. Only an approved choice
            // replaces that text, so cancelling keeps the old path.
            chooseImage.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    GarverenFileLoader fileLoader = new GarverenFileLoader(14, new File(bgImageLocation
                            .getText()), 0);

                    int status = fileLoader.showDialog(NetworkPropertiesPane.this);

                    if (status == JFileChooser.APPROVE_OPTION) {
                        File selectedFile = fileLoader.getSelectedFile();
                        bgImageLocation.setText(selectedFile.getPath());
                    }
                }
            });

            backgroundPanel.add(chooseImage);

            JButton clearImage = new JButton(GarverenGUIConstants.get("clear_button"));
            clearImage.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    bgImageLocation.setText("");
                }
            });

            backgroundPanel.add(clearImage);
            backgroundBox.add(backgroundPanel);

            JPanel globalDisplay = new JPanel(new GridLayout(4, 1));

            globalDisplay.add(nodeSizeBox);
            globalDisplay.add(fontPanelBox);
            globalDisplay.add(cptFontPanelBox);
            globalDisplay.add(gridPanelBox);

            globalDisplay.add(backgroundBox);

            // The panels are attached only here, so if building fails earlier, display receives
            // nothing from this method.
            display.add(globalDisplay);

        } catch (Exception ex) {
            new GarverenGUIError(ex);
        }

    }

}
