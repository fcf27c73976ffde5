/*
 * Builds a scrollable list of the home classes of other open project frames that the given class
 * could instantiate, and adds it to a menu, combo box or popup. createClassesList gathers one
 * PopupClass per eligible frame, caching whether instantiation is allowed and why not, and sorts
 * them by name; orderClasses turns the allowed ones into ClassItem entries of a JList model.
 * Hovering over or selecting an entry writes the matching hint or refusal to the main frame's
 * status bar, and releasing the mouse on an entry hands its class to the selected project frame's
 * network panel and hides the container. Until orderClasses has run, get returns null and the
 * instance getClassCount returns zero.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Class;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

public class PopupClassesList extends JMenu {
    /**
     * Stored by orderClasses; nothing else in this class reads it.
     */
    GarverenGUIFrame   owner;

    /**
     * Menu item wrapping the instantiate action for one PopupClass, keeping the project frame so a
     * mouse release on the list can reach that frame's network panel.
     */
    public static class ClassItem extends JMenuItem {
        public PopupClass _net;
        AbstractAction    _action;
        GarverenProjectFrame _projectFrame;

        private static class ClassListMouseListener extends MouseAdapter {
            PopupClass net;

            public ClassListMouseListener(PopupClass net) {
                super();
                this.net = net;
            }

            /**
             * Writes the first matching message in this order: allowed, pre-60 project, recursive
             * containment, kind mismatch. isLegal is false exactly when one of the other three
             * holds, so one message is always written. A failure in getName is reported through
             * GarverenGUIError instead.
             */
            public void mouseEntered(MouseEvent e) {
                if (net.isLegal) {
                    try {
                        String msg, msg1;
                        msg = GarverenGUIConstants.get("INSTANTIATE_THIS1");
                        msg1 = GarverenGUIConstants.get("INSTANTIATE_THIS2");
                        Garveren.mainFrame.statusBar.write(msg + net.getName() + msg1);
                    } catch (ExceptionGarveren ex) {
                        new GarverenGUIError(ex);
                    }
                } else if (net.isPre60)
                    Garveren.mainFrame.statusBar.write(GarverenGUIConstants
                                                    .get("CANT_INSTANTIATE_PRE60"));
                else if (net.containsInstanceOf)
                    Garveren.mainFrame.statusBar.write(GarverenGUIConstants
                                                    .get("CANT_INSTANTIATE_RECURSIVELY"));
                else if (!net.isConsistent)
                    Garveren.mainFrame.statusBar.write(GarverenGUIConstants
                                                    .get("CANT_INSTANTIATE_INCONSISTENT_NETS"));
            }

            /**
             * Invoked when a mouse exits a component.
             */
            public void mouseExited(MouseEvent e) {
                // Clears the bar so the hint does not outlive the pointer's stay on the item.
                Garveren.mainFrame.statusBar.clear();
            }
        }

        public ClassItem(GarverenProjectFrame projectFrame, AbstractAction instance, PopupClass net) {
            super(instance);
            _projectFrame = projectFrame;
            _action = instance;
            _net = net;

            addMouseListener(new ClassListMouseListener(net));
        }
    }

    /**
     * Set once by whichever constructor is used; orderClasses adds its scroll pane here and a
     * mouse release on an entry hides it.
     */
    final JComponent addTo; // Menu, combo or popup to add items to
    /**
     * Every eligible class, allowed or not, in name order; null until orderClasses runs.
     */
    LinkedList<PopupClass>  classesList = null;
    /**
     * Counts the entries of classesList processed without an exception, so it can exceed the
     * number of rows in the list, which holds only allowed entries.
     */
    int                   size    = 0;

    /**
     * add fires no list-data event, so orderClasses fills the model completely before handing it
     * to the JList.
     */
    public static class MyAbstractListModel
                                           extends
                                               AbstractListModel {
        Vector<ClassItem> classes = new Vector<ClassItem>();

        public int getSize() {
            return classes.size();
        }
        public ClassItem getElementAt(int index) {
            return (ClassItem) classes.get(index);
        }
        public void add(ClassItem item) {
            classes.add(item);
        }
    }

    public static class MyClassCellRenderer
                                           extends
                                               JLabel
                                           implements
                                               ListCellRenderer {
        public MyClassCellRenderer() {
            super();
            setOpaque(true);
        }

        /**
         * Style the label and the renderer component based on whether its object
         * is currently selected. By only changing the look of the renderer
         * component to match the look and feel of a list item, renderers can use
         * the various rendering controls (e.g. Fonts, Keyboard, String-by-String
         * rendering) of the built-in renderers.
         */
        public Component getListCellRendererComponent(JList list, Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            // The model holds only ClassItem objects, so the cast holds for every row.
            ClassItem item = (ClassItem)value;
            PopupClass pc = item._net;
            // A selected row repeats the status-bar logic of ClassListMouseListener, so the bar
            // describes the selected entry whenever it is painted.
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
                if (pc.isLegal) {
                    try {
                        String msg1, msg2;
                        msg1 = GarverenGUIConstants.get("INSTANTIATE_THIS1");
                        msg2 = GarverenGUIConstants.get("INSTANTIATE_THIS2");
                        Garveren.mainFrame.statusBar.write(msg1
                                                        + pc.getName()
                                                        + msg2);
                    } catch (ExceptionGarveren eh) {
                        new GarverenGUIError(eh);
                    }
                } else if (pc.isPre60)
                    Garveren.mainFrame.statusBar.write(GarverenGUIConstants
                                                    .get("CANT_INSTANTIATE_PRE60"));
                else if (pc.containsInstanceOf)
                    Garveren.mainFrame.statusBar.write(GarverenGUIConstants
                                                    .get("CANT_INSTANTIATE_RECURSIVELY"));
                else if (!pc.isConsistent)
                    Garveren.mainFrame.statusBar.write(GarverenGUIConstants
                                                    .get("CANT_INSTANTIATE_INCONSISTENT_NETS"));
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            // Drop the unnecessary value or icon, use the text
            try {
                setText(item._net.getName());
            } catch (ExceptionGarveren e) {
                new GarverenGUIError(e);
            }

            return this;
        }
    }

    /**
     * Three overloads accept a menu, combo box or popup and store each as a JComponent; the JMenu
     * superclass itself stays empty.
     */
    public PopupClassesList(JMenu addTo) {
        super();
        this.addTo = addTo;
    }
    public PopupClassesList(JComboBox addTo) {
        super();
        this.addTo = addTo;
    }
    public PopupClassesList(JPopupMenu addTo) {
        super();
        this.addTo = addTo;
    }

    /**
     * Rebuilds classesList for clas and adds a new scroll pane listing its allowed entries to
     * addTo; each call adds another pane and leaves earlier ones in place.
     */
    @SuppressWarnings("unchecked")
    public void orderClasses(GarverenGUIFrame owner, Class clas) {
        this.owner = owner;
        classesList = createClassesList(clas);
        size = 0;

        // Every action and ClassItem is bound to the desktop's currently selected frame, not to
        // the frame each class came from.
        GarverenProjectFrame projectFrame = (GarverenProjectFrame)owner.desktop
                .getSelectedFrame();

        final MyAbstractListModel classesModel = new MyAbstractListModel();
        for (PopupClass pc : classesList) {
            try {
                Class homeClass = pc.homeClass;
                // An action is built for every entry, but only allowed ones become list items; a
                // failure skips the size increment and is reported.
                GarverenGUIEventHandler.POPUP_MENU_instance_class instance = new GarverenGUIEventHandler.POPUP_MENU_instance_class(
                                                                                   projectFrame,
                                                                                   homeClass,
                                                                                   pc.getName());
                if (pc.isLegal) {
                    classesModel.add(new ClassItem(projectFrame, instance, pc));
                }
                // Counted whether or not the entry is allowed.
                size++;
            } catch (Exception e) {
                new GarverenGUIError(e);
            }
        }

        final JList classList = new JList(classesModel);
        classList.setCellRenderer(new MyClassCellRenderer());

        MouseAdapter myML = new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
                // locationToIndex returns -1 for an empty list and otherwise the nearest row, so a
                // release below the last row picks the last entry.
                int index = classList.locationToIndex(e.getPoint());

                if (index > -1) {
                    ClassItem elementAt = classesModel.getElementAt(index);
                    try {
                        // Makes the entry's class the node class to instantiate, switches the
                        // panel's edit mode, then hides addTo so the list closes.
                        elementAt._projectFrame.getNetworkPanel()
                                .setInstanceNodeClass(elementAt._net.homeClass);
                        elementAt._projectFrame.getNetworkPanel().setEditMode(6);
                        addTo.setVisible(false);
                    } catch (Exception e1) {
                    }
                }
            }
        };

        MouseMotionAdapter myMML = new MouseMotionAdapter() {
            /**
             * Invoked when the mouse moves
             */
            public void mouseMoved(MouseEvent e) {
                int index = classList.locationToIndex(e.getPoint());
                System.out.println(index);
            }
        };

        classList.addMouseListener(myML);

        // Width is capped at 200 plus the vertical scroll bar; height is capped at 16 pixels per
        // entry, so 5 entries give at most 80 plus the horizontal scroll bar, and an empty model
        // leaves only the scroll bar height.
        JScrollPane a = new JScrollPane(classList) {
            @Override
            public Dimension getPreferredSize() {
                Dimension preferredSize = super.getPreferredSize();

                preferredSize.width = Math.min(preferredSize.width, 200);

                preferredSize.width += getVerticalScrollBar()
                        .getPreferredSize().width; // Take scroll bar into
                // account
                preferredSize.height = Math.min(preferredSize.height,
                                                16 * classesModel.getSize());
                preferredSize.height += getHorizontalScrollBar()
                        .getPreferredSize().height;

                return preferredSize;
            }

        };
        addTo.add(a);
    }

    /**
     * Class to cache all informations associated with an instantiation command
     * item in the menu
     */
    public static class PopupClass {
        /**
         * Taken from the project's network panel, not from the NetworkInformation arguments.
         */
        Class           homeClass;
        boolean               isLegal, isPre60, containsInstanceOf,
                isConsistent;
        GarverenProjectFrame project;

        /**
         * home describes the class being edited and ent the candidate frame, as createClassesList
         * passes them; isLegal is true only when the project is not pre-60, neither class contains
         * an instance of the other as checked, and the kinds agree.
         */
        public PopupClass(GarverenProjectFrame proj, NetworkInformation home, NetworkInformation ent) {
            project = proj;
            homeClass = project.getNetworkPanel().getHomeClass();
            isPre60 = project.isPre60();
            containsInstanceOf = GarverenProjectFrame.containsInstanceOf(ent.homeClass, home.homeClass);
            isConsistent = true;
            // Example: a continuous home and a decision candidate differ in isContinuous, so they
            // are inconsistent; a continuous home and a plain candidate stay consistent, as does
            // any candidate when home is neither.
            if (home.isContinuous || home.isDecision) {
                //No combination in-between continuous net and discrete net
                if (ent.isContinuous || ent.isDecision)
                    isConsistent = ent.isContinuous == home.isContinuous
                            && ent.isDecision == home.isDecision;
            }
            isLegal = !isPre60 && !containsInstanceOf && isConsistent;
        }

        /**
         * instanceof is false for a null homeClass, so such an entry is named by its project's
         * title.
         */
        public String getName() throws ExceptionGarveren {
            if (homeClass instanceof Class)
                return homeClass.getName();
            else
                return project.getTitle();
        }
    }

    /**
     * Collects the classes of the open project frames, sorted by name.
     */
    private static LinkedList<PopupClass> createClassesList(NetworkModel target) {
        NetworkModel net;
        boolean isCdvt = false;

        // If the target's own frame has CDVT, the loop below adds nothing and the list comes back
        // empty.
        if (Garveren.mainFrame != null
                && GarverenGUIFrame.getProjectFrame(target) != null
                && GarverenGUIFrame.getProjectFrame(target).getNetworkPanel() != null)
            isCdvt = GarverenGUIFrame.getProjectFrame(target).getNetworkPanel()
                    .hasCDVT();
        LinkedList<PopupClass> result = new LinkedList<PopupClass>();
        // One NetworkInformation is re-evaluated for every frame; PopupClass reads its flags only
        // in its constructor and keeps derived booleans, so reuse leaves earlier entries
        // unchanged.
        NetworkInformation targetInformation = new NetworkInformation();
        NetworkInformation selfInfo = new NetworkInformation();

        if (target instanceof Domain) // We can't do inheritance along domains
            return result;

        selfInfo.evaluate(target);
        for (final GarverenProjectFrame incoming : GarverenGUIFrame.getProjectFrames()) {
            if (incoming.getNetworkPanel() == null
                    || incoming.getNetworkPanel().getHome() == null)
                continue; // Skip frames which have no open project

            net = incoming.getHomeClass();
            if (net != null) {
                targetInformation.evaluate(net);
                // Skips the target's own frame and every frame whose panel has CDVT.
                if (!net.equals(target) && !incoming.getNetworkPanel().hasCDVT()
                        && !isCdvt)
                    result.add(new PopupClass(incoming, selfInfo,
                                              targetInformation));
            }
        }
        // If getName fails for either class the comparator returns -1 whatever the order of its
        // arguments.
        Collections.sort(result, new Comparator<PopupClass>() {
            public int compare(PopupClass o1, PopupClass o2) {
                Class c1 = ((PopupClass) o1).homeClass, c2 = ((PopupClass) o2).homeClass;
                try {
                    return c1.getName().compareTo(c2.getName());
                } catch (Exception e) {
                    return -1;
                }
            }
        });
        return result;
    }

    public int getClassCount() {
        return size;
    }

    /**
     * Indexes the full classesList, allowed and disallowed entries alike, bounded by size.
     */
    public NetworkModel get(int index) {
        PopupClass popupClass;
        if (classesList != null && index >= 0 && index < size) {
            popupClass = (PopupClass) classesList.get(index);
            return popupClass.homeClass;
        }
        return null;
    }

    /**
     * Returns the number of available classes to inherit from.
     */
    public static int getClassCount(NetworkModel net) {
        // Rebuilds the whole list on each call and touches no instance state; disallowed entries
        // are counted too.
        return createClassesList(net).size();
    }
}
// PopupClassesList
