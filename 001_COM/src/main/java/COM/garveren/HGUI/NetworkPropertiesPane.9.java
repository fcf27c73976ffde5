package COM.garveren.HGUI;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.file.FileSystems;
import java.util.ArrayList;
import java.util.Vector;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Network properties dialog. Its listeners keep a default and a custom group list in step, so that
 * only one holds a selection, and enable the up, down, delete and edit buttons to match.
 */
public class NetworkPropertiesPane extends JDialog {
    /* Color group popup */
    JFrame colorPopup;

    /**
     * Class GroupColorPopupListener
     * <p/>
     * This class extends MouseAdapter.
     * This adaptor is used when editing the color of a group in the
     * network properties pane
     */
    public class GroupColorPopupListener extends MouseAdapter {
        public GroupColorPopupListener() {
            // Each new listener replaces the outer colorPopup frame.
            colorPopup = new JFrame("Test");
        }

        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                // Adding colorForGroups here moves it into the popup frame and takes it out of any
                // container that held it before.
                colorPopup.getContentPane().add(colorForGroups);
                colorPopup.pack();
                // The point is moved 5 pixels up and left of the press before conversion to screen
                // coordinates, so the cursor lands just inside the popup. A press at (100, 40)
                // places the frame at (95, 35) relative to the source.
                Point p = new Point(e.getX() - 5, e.getY() - 5); // center the popup better
                SwingUtilities.convertPointToScreen(p, (Component) e.getSource());
                colorPopup.setLocation(p);
                colorPopup.setVisible(true);
                colorPopup.setCursor(null);
            }
        }
    }

    JTabbedPane networkPropertiesTabbedPane;
    NetworkModel homeClass;
    NetworkPanel network;
    JButton add;
    JTextArea nodeGroupDescription;
    /**
     * One dialog serves both for creating and for editing groups.
     */
    ColorGroupDialog nodeGroupDialog = new ColorGroupDialog();
    JPanel colorForGroups;


    /**
     * Class DefaultGroupListener
     * <p/>
     * This group implements ListSelectionListener.
     * This adaptor is used when the default group is selected for link groups and nodes groups.
     */
    public class DefaultGroupListener implements ListSelectionListener {
        private JList defaultGroupList;
        private JList customGroupList;
        private ColorGroup selectedGroup;
        private JButton _up;
        private JButton _down;
        private JButton _delete;
        private JButton _edit;
        private JTextArea groupDescription;

        DefaultGroupListener(JList defaultGroupList, JList customGroupList, ColorGroup selectedGroup, JButton up, JButton down, JButton delete, JButton edit, JTextArea groupDescription) {
            assert defaultGroupList != null : " defaultGroupList was null";
            assert customGroupList != null : " customGroupList was null";
            assert up != null;
            assert down != null;
            assert delete != null;
            assert edit != null;
            assert nodeGroupDescription != null;

            this.defaultGroupList = defaultGroupList;
            this.customGroupList = customGroupList;
            this.selectedGroup = selectedGroup;

            _up = up;
            _down = down;
            _delete = delete;
            _edit = edit;
            this.groupDescription = groupDescription;
        }

        public void valueChanged(ListSelectionEvent e) {
            // Only changes flagged as adjusting are handled, as during a mouse press or drag.
            // Selections made through setSelectionInterval elsewhere in this class arrive with
            // adjusting false and leave the buttons unchanged.
            if (e.getValueIsAdjusting()) {
                // Clears the custom list so that only one of the two lists holds a selection. With
                // nothing selected, getSelectedIndex is -1 and the call does nothing.
                customGroupList.removeSelectionInterval(0, customGroupList.getSelectedIndex());
                selectedGroup = (ColorGroup) defaultGroupList.getSelectedValue();

                _up.setEnabled(false);
                _down.setEnabled(false);
                _delete.setEnabled(false);
                // Default groups can only be edited, never moved or deleted, and not even edited
                // in run mode.
                _edit.setEnabled(defaultGroupList.getSelectedIndex() >= 0 && !network.projectFrame.runMode);
                groupDescription.setEnabled(false);
            }
        }
    }


    /**
     * Class CustomGroupListener
     * <p/>
     * Adaptor used when editing the custom groups in the network properties dialog
     */
    public class CustomGroupListener
            implements ListSelectionListener {
        private JList defaultGroupList;
        private JList customGroupList;
        private ColorGroup selectedGroup;
        private JButton _up;
        private JButton _down;
        private JButton _delete;
        private JButton _edit;
        private JTextArea groupDescription;

        public CustomGroupListener(JList defaultGroupList, JList customGroupList, ColorGroup selectedGroup, JButton up, JButton down, JButton delete, JButton edit, JTextArea groupDescription) {
            this.defaultGroupList = defaultGroupList;
            this.customGroupList = customGroupList;
            this.selectedGroup = selectedGroup;

            _up = up;
            _down = down;
            _delete = delete;
            _edit = edit;
            this.groupDescription = groupDescription;
        }

        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                // Mirrors the default-list listener, so only one list keeps a selection.
                defaultGroupList.removeSelectionInterval(0, defaultGroupList.getSelectedIndex());
                selectedGroup = (ColorGroup) customGroupList.getSelectedValue();

                boolean enable = false;
                if (customGroupList.getSelectedIndex() > -1)
                    enable = true;
                _up.setEnabled(enable);
                _down.setEnabled(enable);
                // Reordering stays allowed in run mode; deleting and editing do not.
                _delete.setEnabled(enable && !network.projectFrame.runMode);
                _edit.setEnabled(enable && !network.projectFrame.runMode);
                groupDescription.setEnabled(enable);

                // Shows the selected custom group's description, or empty text when none is
                // selected.
                groupDescription.setText(enable ? selectedGroup.getDescription() : "");
            }
        }
    }

    /**
     * Class MoveGroupListener
     * <p/>
     * The listener used to move the order of the custom groups
     */
    public class MoveGroupListener implements ActionListener {
        private JList groupList;

        public MoveGroupListener(JList groupList) {
            this.groupList = groupList;
        }

        public void actionPerformed(ActionEvent e) {
            ListModel model = groupList.getModel();
            Vector groups = new Vector();
            int size = model.getSize();
            for (int i = 0; i < size; i++)
                groups.add((ColorGroup) model.getElementAt(i));

            ColorGroup newGroup = (ColorGroup) groupList.getSelectedValue();

            // The action command must equal the localized label from GarverenGUIConstants; any other
            // command leaves the order unchanged.
            if (e.getActionCommand().equals(GarverenGUIConstants.get("NETWORK_PROPERTIES_up"))) {
                // must save the position of the selected group
                int index = groups.indexOf(newGroup);
                // The first group cannot move up; with no selection indexOf gives -1, which also
                // fails this test.
                if (index > 0) {
                    // remove both (move the lower up
                    newGroup = (ColorGroup) groups.remove(index);
                    ColorGroup prev = (ColorGroup) groups.remove(index - 1);
                    // insert them in swapped positions
                    groups.insertElementAt(prev, index - 1);
                    groups.insertElementAt(newGroup, index - 1);
                    // setListData installs a new model and clears the selection, so the moved
                    // group is selected again below.
                    groupList.setListData(groups);

                    groupList.setSelectionInterval(index - 1, index - 1);
                    groupList.repaint();
                }
            }

            if (e.getActionCommand().equals(GarverenGUIConstants.get("NETWORK_PROPERTIES_down"))) {
                // must save the position of the selected group
                int index = groups.indexOf(newGroup);
                // The last group cannot move down. Example: [A,B,C] with B at 1 removes C, then B,
                // leaving [A]; inserting B and then C at 1 gives [A,C,B].
                if (index < groups.size() - 1) {
                    // remove both (move the lower up
                    ColorGroup next = (ColorGroup) groups.remove(index + 1);
                    ColorGroup selected = (ColorGroup) groups.remove(index);
                    // insert them in swapped positions
                    groups.insertElementAt(selected, index);
                    groups.insertElementAt(next, index);
                    groupList.setListData(groups);

                    groupList.setSelectionInterval(index + 1, index + 1);
                    groupList.repaint();
                }
            }
        }
    }

    /**
     * Class DeleteGroupListener
     * <p/>
     * This class implements ActionListener.
     * The listener used to remove a group
     * This should make sure that if a node/link had the group then it is changed to
     * the default group.
     */
    public class DeleteGroupListener implements ActionListener {
        private JList defaultGroupList;
        private JList customGroupList;
        private ColorGroup selectedGroup;
        private JButton _up;
        private JButton _down;
        private JButton _delete;
        private JButton _edit;
        private JTextArea groupDescription;

        public DeleteGroupListener(JList defaultGroupList, JList customGroupList, ColorGroup selectedGroup, JButton up, JButton down, JButton delete, JButton edit, JTextArea groupDescription) {
            assert defaultGroupList != null : " defaultGroupList was null";
            assert customGroupList != null : " customGroupList was null";
            assert up != null;
            assert down != null;
            assert delete != null;
            assert edit != null;
            assert nodeGroupDescription != null;

            this.defaultGroupList = defaultGroupList;
            this.customGroupList = customGroupList;
            this.selectedGroup = selectedGroup;

            _up = up;
            _down = down;
            _delete = delete;
            _edit = edit;
            this.groupDescription = groupDescription;
        }

        public void actionPerformed(ActionEvent e) {
            ColorGroup gr = (ColorGroup) customGroupList.getSelectedValue();
            ListModel model = customGroupList.getModel();
            Vector groups = new Vector();
            int size = model.getSize();
            for (int i = 0; i < size; i++)
                groups.add((ColorGroup) model.getElementAt(i));

            int index = groups.indexOf(gr);

            groups.remove(gr);
            customGroupList.setListData(groups);

            size = groups.size();

            // Nodes and links that used the removed group are detached from it once the list has
            // been updated.
            cleanUpInModelAfterDeletion(gr);

            // There are no more groups left
            if (size == 0) {
                // With no custom groups left, the first default group is selected so that some
                // group stays selected.
                defaultGroupList.setSelectionInterval(0, 0);

                selectedGroup = (ColorGroup) defaultGroupList.getSelectedValue();
                _up.setEnabled(false);
                _down.setEnabled(false);
                _delete.setEnabled(false);
                _edit.setEnabled(false);

                customGroupList.repaint();
                defaultGroupList.repaint();
                groupDescription.setText("");
                return;
            } else {

                // The selection stays at the deleted position, stepping back one when the last
                // entry was removed. Example: with three groups, deleting index 2 leaves two and
                // selects index 1.
                if (index >= size) index--;
                customGroupList.setSelectionInterval(index, index);
                selectedGroup = (ColorGroup) customGroupList.getSelectedValue();

                groupDescription.setText(selectedGroup.getDescription());

                customGroupList.repaint();
            }
        }

        /**
         * Node membership is an "HR_Group" attribute holding the group ID as decimal text, and
         * matching nodes have it cleared. Link membership is held on the Link and is reset to the
         * default link group of homeClass.
         */
        private void cleanUpInModelAfterDeletion(ColorGroup gr) {
            // search through nodes - check the tag
            if (gr instanceof NodeGroup) {
                for (Node n : network.nodeList) {
                    try {
                        String val = n.getAPINode().getAttribute("HR_Group");
                        if (val != null && val.length() > 0) {
                            // Non-empty values must be decimal integers; otherwise parseInt throws
                            // NumberFormatException.
                            int j = Integer.parseInt(val);
                            if (j == gr.getID()) {
                                n.getAPINode().setAttribute("HR_Group", null);
                            }
                        }
                    } catch (ExceptionGarveren eh) {
                        // An ExceptionGarveren on one node is reported, and the loop goes on with the
                        // next node.
                        new GarverenGUIError(eh.getMessage());
                    }
                }
            }

            if (gr instanceof LinkGroup) {
                LinkGroup lg = (LinkGroup) gr;
                for (Link l : network.linkList) {
                    if (l.getLinkGroup() != null && l.getLinkGroup().equals(lg))
                        l.setLinkGroup(LinkGroup.getDefaultLinkGroup(homeClass));
                }

            }
        }
    }

    public class AddGroupListener implements ActionListener {
        private ColorGroup theCreator;
        private JList customColorGroupList;
        private JList defaultColorGroupList;
        private JButton _up;
        private JButton _down;
        private JButton _delete;
        private JButton _edit;
        private JTextArea colorGroupDescription;
        private ColorGroup selectedGroup;

        public AddGroupListener(ColorGroup creator, JList customColorGroupList, JList defaultColorGroupList, JButton up, JButton down, JButton delete, JButton edit, JTextArea colorGroupDescription, ColorGroup selectedGroup) {
            theCreator = creator;
            this.customColorGroupList = customColorGroupList;
            this.defaultColorGroupList = defaultColorGroupList;
            _up = up;
            _down = down;
            _delete = delete;
            _edit = edit;
            this.colorGroupDescription = colorGroupDescription;
            this.selectedGroup = selectedGroup;
        }

        /**
         * One more than the largest ID in the custom list, so gaps are never reused and an empty
         * list yields 1. Example: IDs 1, 4, 2 give 5.
         */
        private int getNextId() {
            ListModel model = customColorGroupList.getModel();
            int j = 0;
            for (int i = 0; i < model.getSize(); i++) {
                ColorGroup group = (ColorGroup) model.getElementAt(i);
                j = Math.max(j, group.getID());
            }
            return j + 1;
        }

        private Vector<ColorGroup> getCustomGroups() {
            ListModel model = customColorGroupList.getModel();
            Vector groups = new Vector();
            for (int i = 0; i < model.getSize(); i++)
                groups.add((ColorGroup) model.getElementAt(i));
            return groups;
        }


        public void actionPerformed(ActionEvent e) {
            ColorGroup gr = nodeGroupDialog.getNewGroup(theCreator);
            // A null result means no group was made, and the list is left as is.
            if (gr == null) return;
            gr.setID(getNextId());
            Vector gro = getCustomGroups();
            gro.add(gr);
            customColorGroupList.setListData(gro);
            // The new group is appended, selected and scrolled into view, and the default list's
            // selection is then cleared.
            customColorGroupList.setSelectedIndex(gro.size() - 1);
            customColorGroupList.ensureIndexIsVisible(gro.size() - 1);

            defaultColorGroupList.removeSelectionInterval(0, defaultColorGroupList.getSelectedIndex());
            selectedGroup = (ColorGroup) customColorGroupList.getSelectedValue();
            _up.setEnabled(true);
            _down.setEnabled(true);
            _delete.setEnabled(!network.projectFrame.runMode);
            _edit.setEnabled(!network.projectFrame.runMode);
            colorGroupDescription.setEnabled(true);
        }
    }

    public class ImportGroupListener implements ActionListener {
        private ColorGroup theCreator;
        private JList customColorGroupList;
        private JList defaultColorGroupList;
        private JButton _up;
        private JButton _down;
        private JButton _delete;
        private JButton _edit;
        private JTextArea colorGroupDescription;
        private ColorGroup selectedGroup;
        JDialog importDialog;
        DefaultListModel<GarverenNetworkFrame> listModel;
        JList<GarverenNetworkFrame> networks;


        public ImportGroupListener(ColorGroup creator, JList customColorGroupList, JList defaultColorGroupList, JTextArea colorGroupDescription, ColorGroup selectedGroup) {
            theCreator = creator;
            this.customColorGroupList = customColorGroupList;
            this.defaultColorGroupList = defaultColorGroupList;
            this.colorGroupDescription = colorGroupDescription;
            this.selectedGroup = selectedGroup;
        }

        private int getNextId() {
            ListModel model = customColorGroupList.getModel();
            int j = 0;
            for (int i = 0; i < model.getSize(); i++) {
                ColorGroup group = (ColorGroup) model.getElementAt(i);
                j = Math.max(j, group.getID());
            }
            return j + 1;
        }

        private Vector<ColorGroup> getCustomGroups() {
            ListModel model = customColorGroupList.getModel();
            Vector groups = new Vector();
            for (int i = 0; i < model.getSize(); i++)
                groups.add((ColorGroup) model.getElementAt(i));
            return groups;
        }

        public void actionPerformed(ActionEvent e) {
            importDialog = new JDialog();
            JPanel p = new JPanel();

            JButton importButton = new JButton("Import");
            JButton cancelButton = new JButton("Cancel");

            cancelButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    importDialog.setVisible(false);

                }
            });
            importButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    for (GarverenNetworkFrame h: networks.getSelectedValuesList()) {
                        // An ExceptionGarveren ends work on this network only; attributes already
                        // written stay, and the next selected network is still processed.
                        try {
                            NetworkModel currentNetwork;
                            currentNetwork = h.getNetworkPanel().getHome();
                            // Groups live as attributes on the network: "HR_Groups_IDs" is a
                            // comma-separated ID list, and each ID has "HR_Group_<id>_Name" and
                            // "HR_Group_<id>_Color".
                            String groupIds = currentNetwork.getAttribute("HR_Groups_IDs");
                            if (groupIds == null || groupIds.isEmpty()) continue;
                            String[] groupIdsAsNodes = groupIds.split(",");
                            // Check existing group ids
                            String existingGroupIds = homeClass.getAttribute("HR_Groups_IDs");
                            ArrayList<String> existingGroups = new ArrayList<String>();
                            int maxIdentity = 0;
                            if (existingGroupIds == null || existingGroupIds.isEmpty()) {
                                // With no existing groups the counter stays 0, so imported groups
                                // are numbered from 1 and none is treated as a duplicate.
                                existingGroups = null;
                            } else { // Construct an array of id names of existing groups

                                String[] existingIds = existingGroupIds.split(",");

                                // Find the largest id of existing groups.
                                maxIdentity = Integer.parseInt(existingIds[existingIds.length - 1]);

                                for(String id: existingIds) {
                                    // A group is identified by its name and color joined together;
                                    // an imported group whose pair already exists here is skipped.
                                    existingGroups.add(homeClass.getAttribute("HR_Group_" + id + "_Name")
                                            + homeClass.getAttribute("HR_Group_" + id + "_Color"));
                                }

                            }

                            // Copy groups into homeClass, skipping those with the same name and color.
                            for (String id : groupIdsAsNodes) {
                                // The counter is raised before the duplicate test and lowered
                                // again on a skip, so stored groups get consecutive IDs. Example:
                                // existing "1,2,5" and source "1,3", where source group 1 matches
                                // one here: 1 is skipped, 3 is stored as 6, and the list becomes
                                // "1,2,5,6".
                                maxIdentity++;
                                // Re-read on each pass so every stored ID is appended after the
                                // one stored before it.
                                String oldIds = homeClass.getAttribute("HR_Groups_IDs");
                                String name = currentNetwork.getAttribute("HR_Group_" + id + "_Name");
                                String color = currentNetwork.getAttribute("HR_Group_" + id + "_Color");
                                if (existingGroups != null && existingGroups.contains(name + color)) {
                                    maxIdentity--;
                                    continue;
                                }
                                homeClass.setAttribute("HR_Groups_IDs",
                                        oldIds == null || oldIds.isEmpty() ? String.valueOf(maxIdentity) : oldIds + "," + maxIdentity);
                                homeClass.setAttribute("HR_Group_" + maxIdentity + "_Name", name);
                                homeClass.setAttribute("HR_Group_" + maxIdentity + "_Color", color);
                            }

                        } catch (ExceptionGarveren a) {
                        }
                    // Runs once per selected network, inside the loop; with nothing selected the
                    // dialog stays open and nothing changes.
                    updatePanes();
                    networkPropertiesTabbedPane.setSelectedIndex(networkPropertiesTabbedPane.getSelectedIndex() - 2);
                    importDialog.setVisible(false);

                    }
                }
            });

            listModel = new DefaultListModel<>();
            networks = new JList<>(listModel);

            // Offers only other open frames that have a loaded network and a different home class.
            for (GarverenNetworkFrame h : GarverenGUIFrame.getNetworkFrames()) {
                if (h.getNetworkPanel() != null && h.getNetworkPanel().getHome() != null && h.getHomeClass() != homeClass)
                    listModel.addElement(h);
            }

            networks.setCellRenderer(new NetworkListCellRenderer());

            JPanel buttonPanel = new JPanel();

            buttonPanel.add(importButton);
            buttonPanel.add(cancelButton);

            p.setLayout(new GridLayout(3, 1));
            p.add(new JLabel("Select classes to import from"));
            p.add(networks);
            p.add(buttonPanel);

            // The dialog is modal, so setVisible(true) blocks until Import or Cancel hides it.
            importDialog.setModal(true);
            importDialog.add(p);
            importDialog.pack();
            importDialog.setLocationRelativeTo(null);
            importDialog.setVisible(true);

        }

        private class NetworkListCellRenderer extends DefaultListCellRenderer {

            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                String fileName = ((GarverenNetworkFrame) value).getFileName();
                // Frames without a file name are labelled "unnamed" plus a counter.
                if (fileName == null || fileName.isEmpty()) {
                    int i = 0;
                    for (int j = 0; j < list.getModel().getSize(); j++) {
                        if (((GarverenNetworkFrame) list.getModel().getElementAt(j)).getFileName() == "") {
                            i++;
                            if (list.getModel().getElementAt(j) == value) {
                                break;
                            }
                        }
                    }
                    label.setText("unnamed" + i);
                } else label.setText(fileName.substring(fileName.lastIndexOf(FileSystems.getDefault().getSeparator()) + 1));
                return label;

            }
        }
    }


    public class EditGroupListener implements ActionListener {
        private JList defaultGroupList;
        private JList customGroupList;

        public EditGroupListener(JList defaultGroupList, JList customGroupList) {
            this.defaultGroupList = defaultGroupList;
            this.customGroupList = customGroupList;
        }

        public void actionPerformed(ActionEvent e) {
            // A custom selection wins over a default one; with neither selected nothing happens.
            ColorGroup n = (ColorGroup) customGroupList.getSelectedValue();
            boolean custom = true;

            if (n == null) {
                n = (ColorGroup) defaultGroupList.getSelectedValue();
                custom = false;
                if (n == null) return;
            }

            nodeGroupDialog.editGroup(n, custom);
            // The group is changed in place, so only the list it came from is repainted.
            if (custom)
                customGroupList.repaint();
            else
                defaultGroupList.repaint();
        }
    }
}
