package COM.garveren.HGUI;
import COM.garveren.HAPI.NetworkModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Dialog for editing network properties. Both draw methods read their state from fields, so
 * homeClass, the flags and propMethod must be set first, and autoPropagate and description must
 * already exist because the built panels are added into them.
 */
public class NetworkPropertiesPane extends JDialog {

    NetworkPanel network;
    PastingTextArea descriptionText;
    JEditorPane htmlDescription;
    JButton add;
    JCheckBox htmlCheckBox;
    JCheckBox editBox;
    JCheckBox includeDescription;    // Check box to decide if description shall appear in wizard
    JScrollPane descriptionScroller;
    Box descriptionField;            // The container that holds the description
    NetworkModel homeClass;       // The home class, the bnet the parametres appear in

    // Objects for auto propagate pane
    JPanel autoPropagate;
    JPanel propagationMethod, monitor;
    JRadioButton noAutoPropagate, doAutoPropagate;
    JRadioButton sumNormal, maxNormal, sumFastRetract, maxFastRetract;
    JCheckBox autoUpdateGraphs;
    PastingTextArea fastRetract, onlySum, updateCaution;
    JLabel sumNormalIcon, sumFastRetractIcon, maxNormalIcon, maxFastRetractIcon;
    JPanel description;
    boolean doAutoProp, onlySumPropAllowed;
    int propMethod;
    boolean continuousNodes = false, compressedNetwork = false;

    /**
     * Used as the parent for the confirm dialog and for validate() in the listeners, so it must be
     * non-null when those fire.
     */
    NetworkPropertiesPane self;

    /**
     * Draws the pane for the auto propagation properties.
     */
    public void drawAutoPropagatePane() {
        try {
            JLabel label;

            // Create the radios to chose between auto propagation or not.
            noAutoPropagate = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_no_auto_propagation"));
            doAutoPropagate = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_do_auto_propagation"));
            ButtonGroup propGroup = new ButtonGroup();

            propGroup.add(noAutoPropagate);
            propGroup.add(doAutoPropagate);
            noAutoPropagate.addActionListener(new AutoPropagateListener());
            doAutoPropagate.addActionListener(new AutoPropagateListener());
            if (doAutoProp == false) {
                noAutoPropagate.setSelected(true);
            } else {
                doAutoPropagate.setSelected(true);
            }

            // Panel containing the chosen propagation method
            propagationMethod = new JPanel();
            propagationMethod.setLayout(new BoxLayout(propagationMethod, BoxLayout.Y_AXIS));

            // SELECT SUM PROPAGATION METHOD
            Box sumPropMethod = new Box(BoxLayout.X_AXIS) {

                // A Y_AXIS BoxLayout offsets children with different X alignments. These rows
                // report 0 to match the LEFT_ALIGNMENT notes below them.
                public float getAlignmentX() {
                    return 0f;
                }
            };

            sumNormalIcon = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.PROP_SUM_NORMAL.getValue()));
            sumNormalIcon.setEnabled(doAutoProp);
            sumNormal = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_sum_normal"));
            // propMethod maps 0 to sum normal, 1 to sum fast retract, 2 to max normal and 3 to max
            // fast retract. Any other value leaves no method selected.
            sumNormal.setSelected(propMethod == 0);
            sumNormal.setEnabled(doAutoProp);

            sumFastRetractIcon = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.PROP_SUM_NORMAL.getValue()));
            // Fast retraction is offered only when auto propagation is on, the network is not
            // compressed, and max propagation is allowed.
            sumFastRetractIcon.setEnabled(doAutoProp && !compressedNetwork && !onlySumPropAllowed);
            sumFastRetract = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_sum_fast_retract"));
            sumFastRetract.setSelected(propMethod == 1);
            sumFastRetract.setEnabled(doAutoProp && !compressedNetwork && !onlySumPropAllowed);

            // Alignment 0 top-aligns icons and radios within the horizontal row.
            sumNormalIcon.setAlignmentY(0f);
            sumNormal.setAlignmentY(0f);
            sumFastRetractIcon.setAlignmentY(0f);
            sumFastRetract.setAlignmentY(0f);

            sumPropMethod.add(sumNormalIcon);
            sumPropMethod.add(Box.createRigidArea(new Dimension(2, 5)));
            sumPropMethod.add(sumNormal);
            // The glue pushes the fast-retract pair to the right edge, so the two rows form two
            // columns.
            sumPropMethod.add(Box.createHorizontalGlue());
            sumPropMethod.add(sumFastRetractIcon);
            sumPropMethod.add(Box.createRigidArea(new Dimension(2, 5)));
            sumPropMethod.add(sumFastRetract);

            // SELECT MAX PROPAGATION METHOD
            Box maxPropMethod = new Box(BoxLayout.X_AXIS) {

                public float getAlignmentX() {
                    return 0f;
                }
            };

            maxNormalIcon = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.PROP_MAX_NORMAL.getValue()));
            // Max normal is blocked only by onlySumPropAllowed. Compression does not affect it,
            // unlike the fast-retract choices.
            maxNormalIcon.setEnabled(doAutoProp && (onlySumPropAllowed == false));
            maxNormal = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_max_normal"));
            maxNormal.setEnabled(doAutoProp && (onlySumPropAllowed == false));
            maxNormal.setSelected(propMethod == 2);

            maxFastRetract = new JRadioButton(GarverenGUIConstants.get("NETWORK_PROPERTIES_max_fast_retract"));
            maxFastRetract.setSelected(propMethod == 3);
            maxFastRetract.setEnabled(doAutoProp && !compressedNetwork && !onlySumPropAllowed);
            maxFastRetractIcon = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.PROP_MAX_NORMAL.getValue()));
            maxFastRetractIcon.setEnabled(doAutoProp && !compressedNetwork && !onlySumPropAllowed);

            maxNormalIcon.setAlignmentY(0f);
            maxNormal.setAlignmentY(0f);
            maxFastRetractIcon.setAlignmentY(0f);
            maxFastRetract.setAlignmentY(0f);

            maxPropMethod.add(maxNormalIcon);
            maxPropMethod.add(Box.createRigidArea(new Dimension(2, 5)));
            maxPropMethod.add(maxNormal);
            maxPropMethod.add(Box.createHorizontalGlue());
            maxPropMethod.add(maxFastRetractIcon);
            maxPropMethod.add(Box.createRigidArea(new Dimension(2, 5)));
            maxPropMethod.add(maxFastRetract);
            maxPropMethod.add(Box.createRigidArea(new Dimension(3, 5)));

            // Add the propagation method radioButtons
            ButtonGroup propCheck = new ButtonGroup();

            propCheck.add(sumNormal);
            propCheck.add(sumFastRetract);
            propCheck.add(maxNormal);
            propCheck.add(maxFastRetract);

            // info on fast retraction
            fastRetract = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_fast_retract_unavail"));
            fastRetract.setFont(new PastingTextField().getFont()); // we want it smaller
            fastRetract.setEditable(false);
            // The panel background makes the read-only area look like a label instead of an input
            // field.
            fastRetract.setBackground(maxPropMethod.getBackground());
            // The notice is enabled exactly when compression is the reason fast retraction is
            // greyed out.
            fastRetract.setEnabled(doAutoProp && compressedNetwork);
            fastRetract.setLineWrap(true);
            fastRetract.setWrapStyleWord(true);

            onlySum = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_only_sum_avail"));
            onlySum.setFont(new PastingTextField().getFont()); // we want it smaller
            onlySum.setEditable(false);
            onlySum.setBackground(maxPropMethod.getBackground());
            // The notice is enabled exactly when max and fast-retract choices are greyed out
            // because only sum is allowed.
            onlySum.setEnabled(doAutoProp && onlySumPropAllowed);
            onlySum.setLineWrap(true);
            onlySum.setWrapStyleWord(true);

            fastRetract.setAlignmentX(Component.LEFT_ALIGNMENT);
            onlySum.setAlignmentX(Component.LEFT_ALIGNMENT);

            propagationMethod.add(sumPropMethod);
            propagationMethod.add(maxPropMethod);
            propagationMethod.add(fastRetract);
            propagationMethod.add(onlySum);

            makeBorder(propagationMethod, GarverenGUIConstants.get("NETWORK_PROPERTIES_propagation_method"),
                    doAutoProp);


            // This is the main auto propagate panel that ties all options together.
            Box mainPropPane = new Box(BoxLayout.Y_AXIS) {

                // Top alignment keeps the options level with the icon, which also uses alignment
                // 0, in the horizontal paneWithIcon.
                public float getAlignmentY() {
                    return 0f;
                }
            };

            noAutoPropagate.setAlignmentX(Component.LEFT_ALIGNMENT);
            doAutoPropagate.setAlignmentX(Component.LEFT_ALIGNMENT);

            mainPropPane.add(noAutoPropagate);
            mainPropPane.add(doAutoPropagate);
            mainPropPane.add(propagationMethod);

//          Create a Box containing the pane and an icon
            Box paneWithIcon = new Box(BoxLayout.X_AXIS) {

                public float getAlignmentX() {
                    return 0f;
                }
            };
            label = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.AUTO_PROPAGATION.getValue()));
            label.setAlignmentY(0f);
            paneWithIcon.add(label);
            paneWithIcon.add(Box.createRigidArea(new Dimension(14, 10)));

            paneWithIcon.add(mainPropPane);

            // Display options for monitor nodes.

            monitor = new JPanel();
            monitor.setLayout(new BoxLayout(monitor, BoxLayout.Y_AXIS));

            autoUpdateGraphs = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_auto_update_graphs"));
            boolean autoUpdateGraphsFlag;

            // "1".equals also covers a missing attribute, which leaves the box unchecked.
            autoUpdateGraphsFlag = "1".equals(homeClass.getAttribute("HR_Monitor_AutoUpdGraph"));
            autoUpdateGraphs.setSelected(autoUpdateGraphsFlag);
            // Auto-updating graphs is only offered when the network has continuous nodes. The
            // caution text and border follow the same flag.
            autoUpdateGraphs.setEnabled(continuousNodes);

            updateCaution = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_update_with_caution"));
            updateCaution.setFont(new PastingTextField().getFont()); // we want it smaller
            updateCaution.setEditable(false);
            updateCaution.setBackground(monitor.getBackground());
            updateCaution.setEnabled(continuousNodes);
            updateCaution.setLineWrap(true);
            updateCaution.setWrapStyleWord(true);

            autoUpdateGraphs.setAlignmentX(Component.LEFT_ALIGNMENT);
            updateCaution.setAlignmentX(Component.LEFT_ALIGNMENT);

            monitor.add(autoUpdateGraphs);
            monitor.add(updateCaution);

            makeBorder(monitor, GarverenGUIConstants.get("NETWORK_PROPERTIES_monitor_updating"), continuousNodes);

            //This panel will contain an icon and all the auto propagate stuff
            JPanel hoarder = new JPanel(new BorderLayout());
            JLabel icon = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.MONITORS.getValue()));

            // NORTH pins the icon to the top of its column instead of centring it beside a tall
            // panel.
            hoarder.add(icon, BorderLayout.NORTH);

            JPanel monitorHoald = new JPanel(new BorderLayout(10, 5));
            monitorHoald.add(hoarder, BorderLayout.WEST);
            monitorHoald.add(monitor);

            // hoarder is reused for a new panel. The first one is already held by monitorHoald.
            hoarder = new JPanel(new BorderLayout(5, 5));
            hoarder.add(paneWithIcon);
            hoarder.add(monitorHoald, BorderLayout.SOUTH);

            autoPropagate.add(hoarder);


            //some fixes for theme support....
            if (SettingsParser.getPreferences().useTheme) {
                SyntheticaSettings.setSyntheticaOpaque(fastRetract);
                SyntheticaSettings.setSyntheticaOpaque(onlySum);
            }
        } catch (Exception e) {
            // Errors are reported rather than thrown. A failure partway leaves the pane partly
            // built, and nothing is added to autoPropagate if the failure comes before that step.
            new GarverenGUIError(e);
        }
    }

    /**
     * Draws the pane displaying all description related info
     */
    public void drawDescriptionPane() {
        try {
            String descriptionAttribute;
            String htmlAttribute, htmldescriptionAttribute;

            String str = null, originalDescription = null;

            // Is the description stored as html?
            htmlAttribute = homeClass.getAttribute("HR_Html_Desc");
            boolean html;

            // Only the exact value "1" selects HTML. A missing or any other value means plain
            // text.
            html = ((htmlAttribute != null) && (htmlAttribute.equals("1")));

            // this panel will contain the description text
            descriptionField = new Box(BoxLayout.Y_AXIS) {

                public float getAlignmentY() {
                    return 0f;
                }
            };

            // Check box to switch the description to html
            htmlCheckBox = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_html"));
            htmlCheckBox.setSelected(html);

            htmlCheckBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Check for user accuracy before deleting all his hyperlinks!
                    int confirm = 0;
                    // confirm starts at 0, which is JOptionPane.YES_OPTION, so turning HTML on
                    // goes ahead without a question. Only turning it off asks first, because the
                    // stripped plain text loses the hyperlinks.
                    if (!htmlCheckBox.isSelected()) {
                        confirm = JOptionPane.showConfirmDialog(self,
                                GarverenGUIConstants.get("NETWORK_PROPERTIES_MSG_Lost_Hyperlinks"),
                                GarverenGUIConstants.get("NETWORK_PROPERTIES_MSG_Hyperlinks"),
                                JOptionPane.YES_NO_OPTION);
                    }
                    // Closing the question dialog returns CLOSED_OPTION (-1), which counts as a
                    // no, so the check box is put back.
                    if (confirm == 0) {
                        try {
                            // Order matters here. The edits are stored first, the network then
                            // re-reads its attributes, and only then are the panes rebuilt from
                            // that state.
                            applyProperties();
                            network.readAttributes();
                            network.updateAllTables();
                            updatePanes();
                        } catch (NumberOutOfRangeException ebp) {
                            new GarverenGUIError(ebp.getMessage());
                        } catch (Exception ex) {
                            new GarverenGUIError(ex);
                        }
                    } else {
                        // Undoes the user's click when the conversion to plain text is declined.
                        htmlCheckBox.setSelected(true);
                    }
                }
            });

            // Create the field
            descriptionText = new PastingTextArea(15, 20);
            descriptionAttribute = homeClass.getAttribute("HR_Desc");
            str = descriptionAttribute;
            if (str == null) {
                str = "";
            }
            originalDescription = str;
            // Only an exact "<html>" or "<HTML>" prefix counts. Mixed case or leading whitespace
            // is kept as plain text.
            if ((str.startsWith("<html>")) || (str.startsWith("<HTML>"))) {
                str = removeAllHtmlTags(str);
            }
            descriptionText.setText(str);
            descriptionText.setBorder(BorderFactory.createLoweredBevelBorder());
            descriptionText.setLineWrap(true);
            descriptionText.setWrapStyleWord(true);

            //create the html field
            htmlDescription = new JEditorPane();
            htmlDescription.addMouseListener(new HyperlinkEventHandler.LinkListener(htmlDescription, self));
            htmlDescription.addKeyListener(new HyperlinkEventHandler.NodeKeyListener(htmlDescription));
            // The content type must be set before setText so the text is parsed as HTML. It also
            // installs the HTMLEditorKit that the cast below relies on.
            htmlDescription.setContentType("text/html");
            htmlDescription.addHyperlinkListener(new HyperlinkEventHandler.DescHyperlinkListener());
            // This key differs from "HR_Html_Desc" above only in case. That one holds the "1" flag
            // and this one holds the HTML text, so the two must not be merged.
            htmldescriptionAttribute = homeClass.getAttribute("HR_HTML_Desc");
            if (htmldescriptionAttribute == null) {
                // With no HTML attribute, the unstripped plain description is shown, so a plain
                // description that starts with <html> renders as markup.
                str = originalDescription;
            } else {
                str = htmldescriptionAttribute;
            }
            // Text without an <html> prefix goes through addBreaks before it is shown as
            // text/html, where bare newlines would collapse.
            if ((!str.startsWith("<html>")) && (!str.startsWith("<HTML>"))) {
                str = addBreaks(str);
            }
            htmlDescription.setText(str);
            htmlDescription.setBorder(BorderFactory.createLoweredBevelBorder());
            // The HTML view starts read-only. editBox switches editing on and off.
            htmlDescription.setEditable(false);
            ((HTMLEditorKit) htmlDescription.getEditorKit()).getStyleSheet().addRule((
                    "Body { font: \"SansSerif\"; font-size: 12pt; }"));

            //register the listener to view and edit the html description
            if (htmlCheckBox.isSelected()) {
                descriptionScroller = new JScrollPane(htmlDescription);
                // Check box to allow editing the html description
                editBox = new JCheckBox(GarverenGUIConstants.get("str_edit"));
                editBox.setSelected(false);
                editBox.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        if (editBox.isSelected()) {
                            htmlDescription.setEditable(true);
                            htmlDescription.repaint();
                            self.validate();
                        } else {
                            htmlDescription.setEditable(false);
                            htmlDescription.repaint();
                            self.validate();
                        }
                    }
                });
                JPanel panelFlow = new JPanel(new BorderLayout());
                panelFlow.add(editBox, BorderLayout.EAST);
                // descriptionField uses BoxLayout, which ignores the NORTH constraint. The edit
                // row sits on top only because it is added before the scroller.
                descriptionField.add(panelFlow, BorderLayout.NORTH);
            } else {
                descriptionScroller = new JScrollPane(descriptionText);
            }
            descriptionScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            // Gives the scroller a preferred size of 150 x 300, so the layout does not size it
            // from its contents.
            descriptionScroller.setPreferredSize(new Dimension(150, 300));

            PastingTextArea descriptionInfo = new PastingTextArea(GarverenGUIConstants.get("NETWORK_PROPERTIES_description_info"));
            descriptionInfo.setFont(new PastingTextField().getFont()); // we want it smaller
            descriptionInfo.setEditable(false);
            descriptionInfo.setBackground(new JPanel().getBackground());
            descriptionInfo.setLineWrap(true);
            descriptionInfo.setWrapStyleWord(true);

            //some fixes for theme support....
            if (SettingsParser.getPreferences().useTheme) {
                SyntheticaSettings.setSyntheticaOpaque(descriptionInfo);
            }

            // Make the include description checkbox for wizard
            includeDescription = new JCheckBox(GarverenGUIConstants.get("NETWORK_PROPERTIES_Include_description"));

            descriptionInfo.setAlignmentX(Component.LEFT_ALIGNMENT);
            descriptionScroller.setAlignmentX(Component.LEFT_ALIGNMENT);
            descriptionField.add(descriptionScroller);
            // The glue takes any extra height, keeping the info text and check boxes at the
            // bottom.
            descriptionField.add(Box.createVerticalGlue());
            descriptionField.add(descriptionInfo);
            descriptionField.add(includeDescription);
            descriptionField.add(htmlCheckBox);

            //This panel will contain an icon and all the description stuff
            JPanel hoarder = new JPanel(new BorderLayout());
            JLabel icon = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/"
                    + GarverenIcons.DESCRIPTION.getValue()));
            hoarder.add(icon, BorderLayout.NORTH);

            // Adds the icon to description pane
            JPanel descriptionHoald = new JPanel(new BorderLayout(5, 5));
            descriptionHoald.add(descriptionField);
            descriptionHoald.add(hoarder, BorderLayout.WEST);
            description.add(descriptionHoald);
        } catch (Exception e) {
            // As above, a failure leaves description without the new panel and is only reported.
            new GarverenGUIError(e);
        }
    }

}
