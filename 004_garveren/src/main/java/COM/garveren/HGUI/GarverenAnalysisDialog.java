/*
 * Abstract Swing dialog base for analyses over the project's network, building the pieces its
 * analysis dialogs share: a panel of node groups with a user-edited custom group, a
 * help/OK/perform/cancel button row, evidence selection lists and read-only text areas. Group
 * names are read from network attributes by getGroupNames and shown as checkboxes, and
 * GroupOfNodes fills each named group by looking up matching nodes in the belief panel's domain.
 * The custom group is edited in the nested GroupDefiner dialog, whose OK button hands its list
 * back through setGroup, which stores a copy. Evidence entered in the domain is captured in
 * EvidenceListItem objects that can re-enter it later, and generateSubsets, costOfOmission and the
 * relative-error tests support comparing probabilities computed under subsets of that evidence.
 * Every instance disposes itself when its project frame is closed or changes mode.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * This is a superclass for other analysis dialogs. It is meant to handle parts that are common for many different types of analysis.
 * 
 */
public abstract class GarverenAnalysisDialog extends JDialog{
    /** The GarverenProjectFrame which calls this dialog */
    GarverenProjectFrame projectFrame;
    /** The groupDefiner */
    GroupDefiner groupDefiner;
    /** An array of checkboxes in the info/vars panel */
    JCheckBox[] checks;
    /** groups of nodes */
    GroupOfNodes[] groups;
    /** the button for the group definition dialog */
    JButton defineGroup;
    /** The belief panel */
    BeliefBarPanel beliefPanel;
    /** The custom group list. This is the group of nodes that the user selects in the "info/vars" panel */
    JList customGroup;
    /** The data */
    Vector<ListItem> customGroupData;
    /** A panel to show help messages in */
    HelpPanel helpPanel;
    /** The help page */
    String helpPage = null;
    /** The maximum length of the title of nodes in the node lists */
    protected static int maxTitleLength = 25;
    /** The tabulator size in the list */
    protected int listTabSize = 6;
    /** the sufficiency threshold to use */
    protected double sufficiency = 0.02;
    /** the importance threshold to use */
    protected double importance = 0.05;

    /**
     * These four buttons are assigned only in getButtonPanel and stay null until it has run.
     */
    JButton ok;
    JButton cancel;
    JButton perform;
    JButton help;
    /** Minimum size of dialog */
    Dimension minimum = new Dimension(600, 300);
    /** Constant defining a ok-perform-cancel panel */
    protected final static int OK_PERFORM_CANCEL = 0;
    /** constant defining a close-perform panel */
    protected final static int CLOSE_PERFORM = 1;
    /** button to remove nodes from the custom group */
    JButton removeFromGroup;
    JButton addToGroup;
    /**
     * Constructor
     * @param frame The project frame this dialog belongs to
     * @param title The title of the dialog
     */
    GarverenAnalysisDialog(GarverenProjectFrame frame, String title, boolean modal){
        // The owner is the application's main frame. This constructor sets the modality
        // explicitly.
        super(Garveren.mainFrame, title, modal);

        // projectFrame must be set before setUpListeners runs, because that method registers
        // listeners on it.
        this.projectFrame = frame;
        // beliefPanel is cached here and later supplies the domain that GroupOfNodes, getEvidence
        // and getEvidenceNodes read.
        beliefPanel = projectFrame.getBeliefBarPanel();

        setUpListeners();
        // The help panel is created last and is shown only when a HelpListener fires.
        helpPanel = new HelpPanel(this);
    }

    /**
     * Same set-up as the first constructor, but owned by another dialog so that it can be stacked
     * on top of it.
     */
    GarverenAnalysisDialog(JDialog parent, GarverenProjectFrame frame, String title, boolean modal){
        super(parent, title, modal);

        this.projectFrame = frame;
        beliefPanel = projectFrame.getBeliefBarPanel();

        setUpListeners();
        helpPanel = new HelpPanel(this);
    }


    /**
     * Uses the two-argument JDialog constructor, so this dialog is modeless.
     */
    GarverenAnalysisDialog(GarverenProjectFrame frame, String title){
        super(Garveren.mainFrame, title);

        this.projectFrame = frame;
        beliefPanel = projectFrame.getBeliefBarPanel();

        setUpListeners();
        helpPanel = new HelpPanel(this);
    }

    /** 
     * Set up listeners for this dialog 
     *
     */
    protected void setUpListeners(){
        // Closing the project frame also disposes this dialog, so it never outlives the network it
        // analyses.
        projectFrame.addInternalFrameListener(new InternalFrameAdapter(){
            public void internalFrameClosed(InternalFrameEvent e){
                dispose();
            }
        });

        // Any mode change of the project frame disposes the dialog, whatever the new mode is.
        projectFrame.addModeChangeListener(new GarverenProjectFrame.ModeChangeListener(){
            public void modeChanged(int newMode){
                dispose();
            }
        });
    }

    /**
     * 
     * @return A panel containing the contents of this dialog
     */
    protected abstract JPanel createContent()
    throws ExceptionGarveren;


    /** 
     * 
     * @return The preferred size of this dialog
     */
    public Dimension getPreferredSize(){
        // The size computed from the content is discarded, and the dimension is overwritten with
        // minimum, so the dialog always reports 600 by 300 unless minimum is changed.
        Dimension dimension = super.getPreferredSize();
        dimension.setSize(minimum.getWidth(), minimum.getHeight());
        return dimension;
    }

    /**
     * 
     * @return The content of the "Info/variables tab
     */
    protected JPanel createInfoVarsTab()
    throws ExceptionGarveren{
        // Builds a left pane with one checkbox per node group and a right pane with the custom
        // group list. It also fills the checks and groups fields, which share their indices for
        // every entry except the last checkbox.
        JPanel infoVarsTab = new JPanel(new BorderLayout());
        // Create the subtabs
        String[] newNames = getGroupNames(projectFrame.getNetworkPanel().getHome());

        // The local panel named groups hides the field, which is why the field is written as
        // this.groups. For n named groups the grid has n+2 rows: no-group, the n names and the
        // custom group.
        JPanel groups = new JPanel(new GridLayout(newNames.length+2, 1));
        checks = new JCheckBox[newNames.length+2];
        // Make group of nodes. This is done by putting the nodes in different groups
        this.groups = new GroupOfNodes[newNames.length+1];
        // Index 0 is always the no-group entry. Its GroupOfNodes also collects nodes that have no
        // group name.
        checks[0] = new JCheckBox(GarverenGUIConstants.get("VOI_No_Group"));
        this.groups[0] = new GroupOfNodes(GarverenGUIConstants.get("VOI_No_Group"), projectFrame.getNetworkPanel().nodeList, includeCG());
        groups.add(checks[0]);
        // Checkbox i and group i both use name i-1. For example, names {A, B} give checks
        // [no-group, A, B, custom] and groups [no-group, A, B].
        for(int i = 1; i < checks.length-1; i++){
            checks[i] = new JCheckBox(newNames[i-1]);
            this.groups[i] = new GroupOfNodes(newNames[i-1], projectFrame.getNetworkPanel().nodeList, includeCG());
            groups.add(checks[i]);
        }
        // The last checkbox has no matching GroupOfNodes. Instead, it enables or disables the
        // custom group controls.
        checks[checks.length-1] = new JCheckBox(GarverenGUIConstants.get("VOI_Custom_Group"));
        checks[checks.length-1].addActionListener(new EnableCustomGroupListener());
        groups.add(checks[checks.length-1]);


        JPanel customSelectionPanel = new JPanel(new BorderLayout());
        customSelectionPanel.add(groups, BorderLayout.NORTH);
        JLabel includeGroup = new JLabel(GarverenGUIConstants.get("Include_groups"));
        JPanel customSelectionPlusLabel = new JPanel(new BorderLayout());
        customSelectionPlusLabel.add(includeGroup, BorderLayout.NORTH);
        customSelectionPlusLabel.add(new JScrollPane(customSelectionPanel));

        // The custom group starts empty and is filled only through setGroup or changed by the
        // Remove button.
        customGroupData = new Vector<ListItem>();
        customGroup = new JList(customGroupData);
        customGroup.setBorder(BorderFactory.createLoweredBevelBorder());
        // Remove is enabled only while a row in the custom list is selected.
        customGroup.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e){
                removeFromGroup.setEnabled(customGroup.getSelectedIndex() >= 0);
            }
        });
        // The list, Define and Remove stay disabled until the custom group checkbox is ticked.
        // EnableCustomGroupListener handles that.
        customGroup.setEnabled(false);

        JPanel customGroupPanel = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(customGroup);
        scrollPane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("Custom_group")));
        customGroupPanel.add(scrollPane);
        defineGroup = new JButton(GarverenGUIConstants.get("Define"));
        // groupDefiner is not assigned in this class, so it must be non-null before Define can be
        // pressed. The current custom group is loaded into it first, so it opens showing the
        // existing selection.
        defineGroup.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                groupDefiner.setGroup(customGroupData);
                groupDefiner.setMode(GroupDefiner.MODE_GROUP);
                groupDefiner.pack();
                GarverenGUIUtils.placeNextTo(GarverenAnalysisDialog.this, groupDefiner);
                groupDefiner.setVisible(true);
            }
        });
        defineGroup.setEnabled(false);
        removeFromGroup = new JButton(GarverenGUIConstants.get("Remove"));
        removeFromGroup.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Every selected entry is removed by equality. ListItem equality compares wrapped
                // nodes, so each matching entry goes.
                Object[] dropList = customGroup.getSelectedValues();
                for(int i = 0; i < dropList.length; i++){
                    customGroupData.remove(dropList[i]);
                }
                // The list is given its data again after the removals so that it shows the
                // shortened vector.
                customGroup.setListData(customGroupData);
            }
        });
        removeFromGroup.setEnabled(false);

        JPanel customGroupButtons = new JPanel(new FlowLayout());	
        customGroupButtons.add(removeFromGroup);
        customGroupButtons.add(defineGroup);
        customGroupPanel.add(customGroupButtons, BorderLayout.SOUTH);
        // The split pane puts the group checkboxes on the left and the custom group editor on the
        // right.
        infoVarsTab.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, customSelectionPlusLabel, customGroupPanel));
        return infoVarsTab;
    }

    /**
     * Shows the help panel with a page fixed when the listener is created, so the page depends on
     * helpPage at button creation, not at click time.
     */
    protected class HelpListener
    implements ActionListener{
        String helpPage;

        public HelpListener(String helpPage){
            this.helpPage = helpPage;
        }

        public void actionPerformed(ActionEvent e){
            helpPanel.setHelpPage(helpPage);
            // If the help panel is already visible, only the page changes and the panel is not
            // moved.
            if(!helpPanel.isVisible()){
                // Show to the left of the dialog, unless the dialog is placed too close to the left side
                int x = getX() - helpPanel.getWidth();
                // For example, a dialog at x=100 with a 250-pixel help panel gives x=-150. That is
                // below 5, so the panel goes to the right edge of the dialog instead.
                if(x < 5){
                    x = getX() + getWidth();
                    // If the right-hand position would run within 5 pixels of the screen edge, the
                    // panel is pinned at x=5. For example, 700+250 on a 900-pixel screen exceeds
                    // 895.
                    if((x + helpPanel.getWidth()) > Toolkit.getDefaultToolkit().getScreenSize().width - 5){
                        x = 5;
                    }
                }	
                helpPanel.setLocation(x, getY());
                helpPanel.setVisible(true);
            }
        }
    }


    /**
     * Extract the names of the groups of nodes defined in the NetworkModel.
     * 
     * The names are looked up through the HR_Groups_IDs attribute. If that is missing or empty,
     * the tab separated HR_Groups_GroupNames attribute is used instead.
     * 
     */
    protected String[] getGroupNames(NetworkModel theNetwork)
    throws ExceptionGarveren{
        // With a non-blank ID list, each comma-separated ID is looked up as its own name
        // attribute. For example, "3,7" reads HR_Group_3_Name and HR_Group_7_Name. A missing name
        // attribute leaves a null entry.
        String ids = theNetwork.getAttribute("HR_Groups_IDs");
        if(ids != null && ids.trim().length() != 0){
            // StringTokenizer skips empty tokens, so "3,,7" still yields two IDs. Tokens are not
            // trimmed, so spaces become part of the attribute key.
            StringTokenizer st = new StringTokenizer(ids, ",");
            Vector<String> v = new Vector<String>();
            while(st.hasMoreTokens()){
                v.add(st.nextToken());
            }
            String[] names = new String[v.size()];
            for(int i = 0; i < v.size(); i++){
                names[i] = theNetwork.getAttribute("HR_Group_"+v.get(i)+"_Name");
            }
            return names;
        }


        // The fallback needs a group count. If the count attribute is missing or empty, the result
        // is an empty array.
        String no = theNetwork.getAttribute("HR_Groups_UserGroupsNo");
        int num = 0;
        if(no != null && no.length() != 0){
            // A count that is not an integer makes parseInt throw NumberFormatException, which is
            // unchecked and not caught here.
            num = Integer.parseInt(no);
        }
        if(num == 0){
            return new String[0];
        }
        String names = theNetwork.getAttribute("HR_Groups_GroupNames");
        if(names == null || names.length() == 0){
            return new String[0];
        }
        // Names are taken in order up to the count. For example, count 3 and "A\tB\tC" give {A, B,
        // C}. With "A\tB\tC\tD", D is ignored.
        String[] result = new String[num];
        int delim = names.indexOf('\t');
        int i = 0;
        // Each pass cuts off the text before the next tab. The loop ends when there are no more
        // tabs or the array is full.
        while(delim >= 0 && i < result.length){
            result[i++] = names.substring(0, delim);
            names = names.substring(delim+1);
            delim = names.indexOf('\t');
        }
        // The text after the last tab fills the next slot. If there are fewer names than the
        // count, the remaining slots stay null.
        if(i < result.length){
            result[i] = names;
        }
        return result;
    }

    /**
     * Set the list of groups
     * @param theGroup The list of nodes/groups
     * @param mode An integer describing what kind of group the parameter holds.
     * Valid values are 
     * <UL>
     * <LI>GroupDefiner.MODE_EVIDENCE: An evidence group
     * <LI>GroupDefiner.MODE_GROUP: A custom group
     * </UL>
     */
    public void setGroup(Vector<ListItem> theGroup, int mode){
        // Only MODE_GROUP is handled. Any other mode, including MODE_EVIDENCE, leaves this dialog
        // unchanged.
        switch(mode){
        case GroupDefiner.MODE_GROUP:
            // Make a copy. If we just set customGroup to theGroup, then it
            // will also be a pointer and updating the customGroup panel
            // will change the original parameter
            customGroupData = new Vector<ListItem>(theGroup);
            customGroup.setListData(customGroupData);
            break;

        }

    }

    /**
     * Convenience form that leaves out continuous nodes.
     */
    protected Vector<ListItem> customGroupNodes(COM.garveren.HAPI.Node self){
        return customGroupNodes(self, false);
    }


    /**
     * Builds a ListItem for every discrete chance node in the belief panel's domain except self,
     * plus continuous chance nodes when continuous is true. Items come in domain order.
     */
    protected Vector<ListItem> customGroupNodes(COM.garveren.HAPI.Node self, boolean continuous){
        Vector<ListItem> nodeData = new Vector<ListItem>();
        // This local reads the belief panel again at call time and hides the cached field.
        BeliefBarPanel beliefPanel = projectFrame.getBeliefBarPanel();
        try{
            NodeList nodes = beliefPanel.getDomain().getNodes();
            Iterator<COM.garveren.HAPI.Node> stepper = nodes.iterator();
            while(stepper.hasNext()){
                COM.garveren.HAPI.Node node = stepper.next();
                // Comparing references excludes only the exact node passed as self. A null self
                // excludes nothing.
                if(node != self){ 
                    if(node instanceof COM.garveren.HAPI.DiscreteChanceNode){
                        nodeData.add(new ListItem((COM.garveren.HAPI.DiscreteChanceNode)node));
                    }else if(continuous && node instanceof COM.garveren.HAPI.ContinuousChanceNode){
                        nodeData.add(new ListItem((COM.garveren.HAPI.ContinuousChanceNode)node));
                    }
                }
            }	
        }catch(ExceptionGarveren e){
            // On failure the error is shown and the nodes collected so far are returned, so
            // callers may receive a partial list.
            new GarverenGUIError(e.getMessage());
        }
        return nodeData;
    }

    /**
     * Two-list editor. nodeData holds the available nodes and groupData the chosen ones. The
     * buttons move items between them, and OK passes groupData back to the outer dialog together
     * with the current mode.
     */
    protected class GroupDefiner
    extends JDialog{
        JList customGroup;
        JList allNodes;
        Vector<ListItem> groupData = new Vector<ListItem>();
        Vector<ListItem> nodeData = new Vector<ListItem>();
        NetworkPanel.SelectionListener listener;
        NetworkPanel panel;
        COM.garveren.HAPI.Node target = null;
        JButton add;
        JButton remove;
        JButton addAll;
        JButton removeAll;
        JButton ok;
        JButton cancel;
        /**
         * The mode is sent back with the group on OK. It defaults to MODE_GROUP, which is the only
         * mode the outer setGroup acts on.
         */
        int mode = MODE_GROUP;

        public final static int MODE_EVIDENCE = 0;
        public final static int MODE_GROUP = 1;
        /**
         * The available list starts with every discrete node except target, sorted, and the group
         * list starts empty.
         */
        public GroupDefiner(JDialog frame, NetworkPanel panel, COM.garveren.HAPI.Node target){
            super(frame, GarverenGUIConstants.get("Custom_Group"));
            this.target = target;
            this.panel = panel;

            // Uses the outer dialog's customGroupNodes without continuous nodes, so continuous
            // nodes never appear in this editor.
            nodeData = customGroupNodes(target);
            Collections.sort(nodeData);

            // The selection listener does nothing. It is registered here and removed when the
            // window closes.
            listener = new NetworkPanel.SelectionListener(){
                public void selectionChanged(NetworkPanel.SelectionEvent e){
                }};

                panel.addSelectionListener(listener);	

                JPanel whole = new JPanel(new BorderLayout());
                JPanel center = new JPanel(new FillingFlowLayout());
                customGroup = new JList(groupData);
                allNodes = new JList();
                JPanel buttons = new JPanel(new VerticalFlowLayout());
                // Each move button overrides getInsets to keep a fixed 5-pixel margin round its
                // label.
                add = new JButton(">>"){
                    public Insets getInsets(){
                        return new Insets(5, 5, 5, 5);
                    }};
                    add.addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                            Object[] addList = allNodes.getSelectedValues();
                            for(int i = 0; i < addList.length; i++){
                                // Items already in the group are skipped, so pressing add twice
                                // never duplicates an entry.
                                if(addList[i] instanceof ListItem && !groupData.contains((ListItem)addList[i])){
                                    groupData.add((ListItem)addList[i]);
                                    // Removing items from the sorted available list keeps it
                                    // sorted. Only groupData needs to be sorted again below.
                                    nodeData.remove((ListItem)addList[i]);
                                }
                            }
                            Collections.sort(groupData);
                            customGroup.setListData(groupData);
                            allNodes.setListData(nodeData);
                        }});		
                        // Add All moves every available item, skipping any already in the group,
                        // then empties the available list.
                        addAll = new JButton(GarverenGUIConstants.get("Add_All")){
                            public Insets getInsets(){
                                return new Insets(5, 5, 5, 5);
                            }};
                            addAll.addActionListener(new ActionListener(){
                                public void actionPerformed(ActionEvent e){
                                    for(int i = 0; i < nodeData.size(); i++){
                                        ListItem node = (ListItem) nodeData.get(i);
                                        if(!groupData.contains(node)){
                                            groupData.add(node);
                                        }
                                    }
                                    nodeData.clear();
                                    Collections.sort(groupData);
                                    customGroup.setListData(groupData);
                                    allNodes.setListData(nodeData);
                                }});
                                remove = new JButton("<<"){
                                    public Insets getInsets(){
                                        return new Insets(5, 5, 5, 5);
                                    }};
                                    // Moved-back items are appended and the available list is
                                    // sorted again, so it keeps its sorted order.
                                    remove.addActionListener(new ActionListener(){
                                        public void actionPerformed(ActionEvent e){
                                            Object[] dropList = customGroup.getSelectedValues();
                                            for(int i = 0; i < dropList.length; i++){
                                                if(dropList[i] instanceof ListItem){
                                                    nodeData.add((ListItem)dropList[i]); 
                                                    groupData.remove((ListItem)dropList[i]);
                                                }
                                            }
                                            Collections.sort(nodeData);
                                            customGroup.setListData(groupData);
                                            allNodes.setListData(nodeData);
                                        }});	
                                        // Clear delegates to clear(), which moves the whole group
                                        // back to the available list.
                                        removeAll = new JButton(GarverenGUIConstants.get("Clear")){
                                            public Insets getInsets(){
                                                return new Insets(5, 5, 5, 5);
                                            }};
                                            removeAll.addActionListener(new ActionListener(){
                                                public void actionPerformed(ActionEvent e){
                                                    clear();
                                                }});

                                                buttons.add(add);
                                                buttons.add(remove);
                                                buttons.add(addAll);
                                                buttons.add(removeAll);
                                                center.add(new JScrollPane(allNodes));
                                                center.add(buttons);
                                                center.add(new JScrollPane(customGroup));

                                                JPanel southPanel = new JPanel(new FlowLayout());
                                                ok = new JButton(GarverenGUIConstants.get("OK_button"));
                                                ok.addActionListener(new ActionListener(){
                                                    public void actionPerformed(ActionEvent e){
                                                        // groupData itself is passed.
                                                        // GarverenAnalysisDialog.setGroup stores a copy, so
                                                        // later edits here do not reach the outer dialog.
                                                        GarverenAnalysisDialog.this.setGroup(groupData, mode);
                                                        dispose();
                                                    }});
                                                    cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
                                                    cancel.addActionListener(new ActionListener(){
                                                        public void actionPerformed(ActionEvent e){
                                                            dispose();
                                                        }});

                                                        southPanel.add(ok);
                                                        southPanel.add(cancel);

                                                        whole.add(center);
                                                        whole.add(southPanel, BorderLayout.SOUTH);

                                                        setContentPane(whole);

                                                        // windowClosed fires after dispose, which OK and
                                                        // Cancel both call, so the selection listener is
                                                        // detached from the network panel either way.
                                                        addWindowListener(new WindowAdapter(){
                                                            public void windowClosed(WindowEvent e){
                                                                if(listener != null){
                                                                    GroupDefiner.this.panel.removeSelectionListener(listener);
                                                                }
                                                            }
                                                        });

                                                        // The list is filled only at the end, after nodeData
                                                        // has been built and sorted.
                                                        allNodes.setListData(nodeData);
        }

        /** Set the contents of the custom group 
         * @param group A Vector of *ListItem(s). If the group is discrete the *ListItems are wrappers around discrete nodes.
         */
        public void setGroup(Vector<ListItem> group){
            // First remove all of the items from nodeData
            clear();
            // Each item is moved from the available list to the group. An item not found in
            // nodeData, such as the target node, is still added to the group.
            for(int i = 0; i < group.size(); i++){
                ListItem node = group.get(i);
                groupData.add(node);
                nodeData.remove(node);
            }
            // Both lists are sorted, because clear() may have appended returned items at the end
            // of nodeData.
            Collections.sort(groupData);
            customGroup.setListData(groupData);
            Collections.sort(nodeData);
            allNodes.setListData(nodeData);

        }

        /**
         * Remove the given ListItems from both the group data and the node data.
         * 
         * @param exclude A Vector of ListItems which is to be excluded
         */
        public void setExcludeGroup(Vector<ListItem> exclude){
            // Vector.remove takes out only the first equal entry, which is enough because the add
            // paths do not create duplicates in either list.
            for(int i = 0; i < exclude.size(); i++){
                ListItem node = exclude.get(i);
                groupData.remove(node);
                nodeData.remove(node);
            }
            customGroup.setListData(groupData);
            allNodes.setListData(nodeData);
        }


        /**
         * Move all the nodes in the custom group to all nodes
         *
         */
        private void clear(){
            // Items are returned only if they are not already available, so nodeData gets no
            // duplicates.
            for(int i = 0; i < groupData.size(); i++){
                ListItem node = groupData.get(i);
                if(!nodeData.contains(node)){
                    nodeData.add(node);
                }
            }
            // nodeData is not sorted here, so returned items stay at its end until a later sort.
            groupData.clear();
            Collections.sort(groupData);
            customGroup.setListData(groupData);
            allNodes.setListData(nodeData);
        }

        /**
         * Get the contents of the custom group 
         * @return The contents of the custom group, a Vector of *ListItems. 
         * If the group is discrete the *ListItems are wrappers around discrete nodes.
         */
        public Vector<ListItem> getGroup(){
            // Returns the live vector, so changes made through it also change this editor's group.
            return groupData;
        }

        /**
         * Set this before showing the editor. The Define button sets MODE_GROUP.
         */
        public void setMode(int mode){
            this.mode = mode;
        }
    }


    /**
     * Mirrors the custom group checkbox: when it is ticked, the list and Define are enabled, and
     * Remove is enabled only if a row is also selected.
     */
    protected class EnableCustomGroupListener
    implements ActionListener{
        public EnableCustomGroupListener(){}
        public void actionPerformed(ActionEvent dummy){
            // The custom group checkbox is always the last entry of checks, as set up in
            // createInfoVarsTab.
            boolean enable = checks[checks.length-1].isSelected();
            customGroup.setEnabled(enable);
            defineGroup.setEnabled(enable);
            removeFromGroup.setEnabled(enable && customGroup.getSelectedIndex() >= 0);
        }
    }

    /**
     * Holds the domain nodes whose group name matches this group. Nodes are taken from the given
     * list and mapped by name onto the belief panel's domain.
     */
    protected class GroupOfNodes{
        String name = "";
        NodeList nodeList = new NodeList();
        /**
         * The nodes parameter uses the Node type from this package, which exposes getGroupName.
         * The stored list holds the matching nodes from the domain.
         */
        GroupOfNodes(String name, AbstractList<Node> nodes, boolean includeCG){
            this.name = name;
            // name may be null. The group whose name equals the no-group label also collects
            // every node without a group.
            boolean noGroup = GarverenGUIConstants.get("VOI_No_Group").equals(name);
            Iterator<Node> stepper = nodes.iterator();
            Node node;
            COM.garveren.HAPI.Node listNode;
            while(stepper.hasNext()){
                node = stepper.next();
                // Only discrete chance nodes, and continuous chance nodes if includeCG is set, are put in a group.
                if(node instanceof DiscreteChanceNode || (includeCG && node instanceof ContinuousChanceNode)){
                    // The no-group entry also takes nodes with a null or empty group name, or one
                    // equal to the no-group label ignoring case. Other groups need an exact,
                    // case-sensitive match. A null name therefore collects nothing.
                    if(noGroup && (node.getGroupName() == null || node.getGroupName().equals("") || node.getGroupName().equalsIgnoreCase(GarverenGUIConstants.get("VOI_No_Group"))) ||
                            (node.getGroupName() != null && node.getGroupName().equals(name))
                    ){
                        try{
                            // The node is looked up by name so that the list holds the domain's
                            // own node objects. A name that is not found is skipped.
                            listNode = beliefPanel.getDomain().getNodeByName(node.getName());
                            // A failed lookup only prints a stack trace, and that node is left out
                            // of the group.
                            if(listNode != null){
                                nodeList.add(listNode);
                            }
                        }catch(ExceptionGarveren e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        protected String getName(){
            return name;
        }

        protected NodeList getNodes(){
            return nodeList;
        }
    }

    /**
     * Help always sits in the left half. OK_PERFORM_CANCEL shows OK, Perform and Cancel on the
     * right. CLOSE_PERFORM shows Perform and a Cancel button relabelled Close. Any other value
     * shows no right-hand buttons, though all three are still created.
     */
    protected JPanel getButtonPanel(int settings){
        JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
        JPanel helpPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel otherButtonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        ok = getOKButton();
        perform = getPerformButton();
        cancel = getCancelButton();
        // The three buttons are created before the settings are checked, so ok, perform and cancel
        // are assigned whatever the settings value.
        if(settings == OK_PERFORM_CANCEL){
            otherButtonsPanel.add(ok);
        }		
        if(settings == OK_PERFORM_CANCEL || settings == CLOSE_PERFORM){
            otherButtonsPanel.add(perform);
        }		
        if(settings == OK_PERFORM_CANCEL || settings == CLOSE_PERFORM){
            otherButtonsPanel.add(cancel);
        }
        // Only the label changes. The button still just disposes the dialog.
        if(settings == CLOSE_PERFORM){
            cancel.setText(GarverenGUIConstants.get("CLOSE_BUTTON_LABEL"));
        }
        // The help button captures helpPage now, so helpPage must be set before this panel is
        // built.
        help = getHelpButton();
        helpPanel.add(help);
        buttonPanel.add(helpPanel);
        buttonPanel.add(otherButtonsPanel);

        return buttonPanel;
    }

    /**
     * OK closes the dialog and then marks the network as having unsaved changes. Any exception
     * from either step is reported, not thrown.
     */
    protected JButton getOKButton(){
        JButton result = new JButton(GarverenGUIConstants.get("OK_button"));
        result.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                try{
                    // After closing, the network is flagged as having unsaved changes. Any failure
                    // is shown with GarverenGUIError.
                    dispose();
                    projectFrame.getNetworkPanel().containsUnsavedChanges(true);
                }catch(Exception exc){
                    new GarverenGUIError(exc);
                }
            }
        });
        return result;
    }

    /**
     * Cancel only disposes the dialog and does not touch the network.
     */
    protected JButton getCancelButton(){
        JButton result = new JButton(GarverenGUIConstants.get("cancel_button"));
        result.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                dispose();
            }
        });
        return result;
    }

    /**
     * A null helpPage at this point is passed on unchanged to the help panel when the button is
     * pressed.
     */
    protected JButton getHelpButton(){
        JButton result = new JButton(GarverenGUIConstants.get("help_button"));
        result.addActionListener(new HelpListener(helpPage));
        return result;
    }

    protected abstract JButton getPerformButton();

    /**
     * Wraps a node for display in lists. Equality and ordering use the wrapped node, so
     * Vector.contains, Vector.remove and Collections.sort in GroupDefiner all work by node.
     */
    protected class ListItem
    implements Comparable<ListItem>, Cloneable{
        protected COM.garveren.HAPI.Node node;
        /**
         * An empty item shows as a single space. It is set only through setEmpty, because the
         * no-argument constructor leaves both node and empty at their defaults.
         */
        boolean empty;

        public ListItem(){
        }

        public ListItem(COM.garveren.HAPI.Node node){
            this.node = node;
            empty = false;
        }

        public String toString(){
            if(empty){
                return " ";
            }
            try{
                return GarverenGUIUtils.getNodeTitle(node);
            }catch(Exception e){
                return "-------";
            }
        }

        public boolean isEmpty(){
            return empty;
        }

        public COM.garveren.HAPI.Node getNode(){
            return node;
        }

        /**
         * Two items are equal when they wrap equal nodes, whatever their subclass. For example, a
         * DiscreteEvidenceListItem equals a plain ListItem for the same node.
         */
        public boolean equals(Object object){
            return object instanceof ListItem && ((ListItem)object).getNode().equals(node);
        }

        /**
         * Order comes from GarverenGUIUtils.compareNodes. If that throws, -1 is returned, so such
         * items sort before the other one.
         */
        public int compareTo(ListItem other){
            try{
                return GarverenGUIUtils.compareNodes(getNode(), other.getNode(), 0);
            }catch(Exception e){
                return -1;
            }
        }

        public void setEmpty(boolean flag){
            empty = flag;
        }

        /**
         * Returns a new plain ListItem for the same node, even for subclasses. The empty flag
         * starts false in the copy.
         */
        public Object clone(){
            return new ListItem(getNode());
        }
    }


    /**
     * Base for evidence captured from a node. Its enter and retract methods do nothing and both
     * kind tests return false, so only the subclasses restore real evidence.
     */
    protected class EvidenceListItem
    extends ListItem{

        protected EvidenceListItem(){
            super();
        }

        /**
         * Subclasses replace this with code that restores the captured evidence.
         */
        public void enterEvidence()
        throws ExceptionGarveren{
        }

        public void retractEvidence()
        throws ExceptionGarveren{
        }

        public boolean isDiscrete(){
            return false;
        }

        public boolean isContinuous(){
            return false;
        }
    }

    /**
     * Captures a discrete node's entered findings when it is constructed, so enterEvidence can
     * restore them later even if the domain's evidence has changed.
     */
    protected class DiscreteEvidenceListItem
    extends EvidenceListItem{
        boolean hasEvidence = false;
        double[] findings;

        public DiscreteEvidenceListItem(COM.garveren.HAPI.DiscreteChanceNode node)
        throws ExceptionGarveren{
            super();
            this.node = node;
            empty = false;
            // Findings are copied only if evidence is entered now. Otherwise findings stays null
            // and hasEvidence false.
            if(node.evidenceIsEntered()){
                int numStates = node.getNumberOfStates();
                findings = new double[numStates];
                hasEvidence = true;
                for(int i = 0; i < numStates; i++){
                    // One finding value is stored for each state, indexed by state number.
                    findings[i] = node.getEnteredFinding(i);
                }
            }
        }

        public boolean isDiscrete(){
            return true;
        }

        /**
         * Retracts whatever findings the node has now, whether or not anything was captured.
         */
        public void retractEvidence()
        throws ExceptionGarveren{
            ((COM.garveren.HAPI.DiscreteChanceNode)node).retractFindings();
        }

        /**
         * Replaces the node's current findings with the captured ones. If nothing was captured,
         * the node is left untouched.
         */
        public void enterEvidence()
        throws ExceptionGarveren{
            COM.garveren.HAPI.DiscreteChanceNode discreteNode = (COM.garveren.HAPI.DiscreteChanceNode)node;
            if(hasEvidence){
                // Findings are retracted first so that the restored values replace, rather than
                // add to, any findings entered since the capture.
                discreteNode.retractFindings();
                int numStates = discreteNode.getNumberOfStates();
                for(int i = 0; i < numStates; i++){
                    discreteNode.enterFinding(i, findings[i]);
                }
            }
        }

        /**
         * Same display as ListItem: a space when empty, otherwise the node title, or dashes if the
         * title cannot be read.
         */
        public String toString(){
            if(empty){
                return " ";
            }
            try{
                return GarverenGUIUtils.getNodeTitle(node);
            }catch(Exception e){
                return "-------";
            }
        }

    }

    /**
     * Captures a continuous node's entered value when it is constructed, for later restoring.
     */
    protected class ContinuousEvidenceListItem
    extends EvidenceListItem{
        boolean hasEvidence = false;
        double value;

        public ContinuousEvidenceListItem(COM.garveren.HAPI.ContinuousChanceNode node)
        throws ExceptionGarveren{
            super();
            this.node = node;
            empty = false;
            // The value is read only when evidence is entered. Otherwise value keeps its default
            // of 0 and hasEvidence stays false.
            if(node.evidenceIsEntered()){
                value = node.getEnteredValue();
                hasEvidence = true;
            }
        }

        public boolean isContinuous(){
            return true;
        }

        public void retractEvidence()
        throws ExceptionGarveren{
            ((COM.garveren.HAPI.ContinuousChanceNode)node).retractFindings();
        }

        /**
         * Retracts the current finding and enters the captured value again. It does nothing if
         * nothing was captured.
         */
        public void enterEvidence()
        throws ExceptionGarveren{
            COM.garveren.HAPI.ContinuousChanceNode contNode = (COM.garveren.HAPI.ContinuousChanceNode)node;
            if(hasEvidence){
                contNode.retractFindings();
                contNode.enterValue(value);
            }
        }

        public String toString(){
            if(empty){
                return " ";
            }
            try{
                return GarverenGUIUtils.getNodeTitle(node);
            }catch(Exception e){
                return "-------";
            }
        }

    }



    /**
     * Enter the evidence described in the Vector. Any prior evidence is not retracted
     * @param evidence The evidence
     * @throws ExceptionGarveren
     */
    protected void enterEvidence(Vector<EvidenceListItem> evidence)
    throws ExceptionGarveren{
        for(int i = 0; i < evidence.size(); i++){
            ((EvidenceListItem)evidence.get(i)).enterEvidence();
        }
    }

    /**
     * Collects every node with entered evidence except utility nodes, in domain order. On error
     * the message is shown and the partial list is returned.
     */
    protected NodeList getEvidenceNodes(){
        NodeList evidenceNodes = new NodeList();
        COM.garveren.HAPI.Node node;
        try{
            NodeList allVariables = beliefPanel.getDomain().getNodes();
            Iterator<COM.garveren.HAPI.Node> stepper = allVariables.iterator();

            while(stepper.hasNext()){
                node = stepper.next();
                // Utility nodes are tested first, so evidenceIsEntered is never called on them.
                if(!(node instanceof COM.garveren.HAPI.UtilityNode) && node.evidenceIsEntered()){
                    evidenceNodes.add(node);
                }
            }

        }catch(ExceptionGarveren e){
            new GarverenGUIError(e.getMessage());
        }
        return evidenceNodes;
    }




    /**
     * Captures the domain's current evidence as list items, one per discrete or continuous chance
     * node that has evidence. Nodes of other kinds with evidence are skipped.
     */
    protected Vector<EvidenceListItem> getEvidence(){
        Vector<EvidenceListItem> evidence = new Vector<EvidenceListItem>();
        COM.garveren.HAPI.Node node;
        try{
            NodeList allVariables = beliefPanel.getDomain().getNodes();
            Iterator<COM.garveren.HAPI.Node> stepper = allVariables.iterator();

            while(stepper.hasNext()){
                node = stepper.next();
                if(!(node instanceof COM.garveren.HAPI.UtilityNode) && node.evidenceIsEntered()){
                    // The two type checks are separate ifs, so a node matching both would be added
                    // twice.
                    if(node instanceof COM.garveren.HAPI.DiscreteChanceNode){
                        evidence.add(new DiscreteEvidenceListItem((COM.garveren.HAPI.DiscreteChanceNode)node));
                    }
                    if(node instanceof COM.garveren.HAPI.ContinuousChanceNode){
                        evidence.add(new ContinuousEvidenceListItem((COM.garveren.HAPI.ContinuousChanceNode)node));
                    }
                }
            }

        }catch(ExceptionGarveren e){
            // Errors, including those thrown while capturing a node's findings, are printed and
            // shown. The items captured so far are returned.
            e.printStackTrace();
            new GarverenGUIError(e.getMessage());
        }
        return evidence;
    }

    /**
     * The list model must be a DefaultListModel holding EvidenceListItem objects. Selected items
     * are re-entered in model order.
     */
    protected void enterSelectedEvidence(JList selectedEvidence)
    throws ExceptionGarveren{
        // Any other model type makes this cast throw ClassCastException.
        DefaultListModel model = (DefaultListModel)selectedEvidence.getModel();
        for(int i = 0; i < model.size(); i++){
            if(selectedEvidence.isSelectedIndex(i)){
                ((EvidenceListItem)model.get(i)).enterEvidence();
            }
        }
    }

    /**
     * Returns the selected evidence items in model order without entering them. No selection gives
     * an empty vector.
     */
    protected Vector<EvidenceListItem> getEvidenceVector(JList selectedEvidence)
    throws ExceptionGarveren{
        DefaultListModel model = (DefaultListModel)selectedEvidence.getModel();
        Vector<EvidenceListItem> result = new Vector<EvidenceListItem>();
        for(int i = 0; i < model.getSize(); i++){
            if(selectedEvidence.isSelectedIndex(i)){
                result.add((EvidenceListItem)model.getElementAt(i));
            }
        }
        return result;	
    }

    /**
     * Joins the titles of the selected items, each followed by a space. For example, A and B give
     * "A B ", and no selection gives "".
     */
    protected String getSelectedEvidence(JList selectedEvidence)
    throws ExceptionGarveren{
        String result = "";
        DefaultListModel model = (DefaultListModel)selectedEvidence.getModel();
        for(int i = 0; i < model.getSize(); i++){
            if(selectedEvidence.isSelectedIndex(i)){
                result += (EvidenceListItem)model.getElementAt(i) + " ";
            }
        }
        return result;	
    }



    // This method recursively generates all subsets
    protected void generateSubsets(int[] subset, int level, Vector<EvidenceListItem> maximal, Vector<int[]> allSubsets, int sum, int max){
        // subset must have at least maximal.size() slots. Vectors are produced in binary counting
        // order with position 0 as the most significant bit. For example, two items give
        // [0,0],[0,1],[1,0],[1,1].
        if(level == maximal.size()){
            // sum counts the 1s chosen so far. A vector with more than max of them is dropped, and
            // an empty maximal adds nothing.
            if(maximal.size() > 0 && sum <= max){
                // The working array is copied because the recursion keeps overwriting subset.
                int[] temp = new int[maximal.size()];
                for(int i = 0; i < maximal.size(); i++){
                    temp[i] = subset[i];
                }
                allSubsets.add(temp);
            }
            return;
        }

        // Each level tries 0 before 1, which fixes the order that isFindingIrrelevant relies on.
        for(int i = 0; i < 2; i++){
            subset[level] = i;
            generateSubsets(subset, level+1, maximal, allSubsets, sum+i, max);
        }
    }

    /**
     * Default size is 8 rows by 20 columns.
     */
    protected JTextArea getTextArea(){
        return getTextArea(8, 20);
    }

    /**
     * Builds a read-only text area that wraps at word boundaries and uses the tab width set for
     * lists.
     */
    protected JTextArea getTextArea(int rows, int columns){
        JTextArea result = new JTextArea(rows, columns);
        result.setEditable(false);
        result.setLineWrap(true);
        result.setWrapStyleWord(true);
        result.setDisabledTextColor(Color.black);
        // The background follows this dialog, so the area blends into the dialog.
        result.setBackground(getBackground());
        result.setTabSize(listTabSize);
        return result;
    }

    // Kullback-Leibler divergence of the subset probabilities from the pattern probabilities.
    // Infinite if the arrays differ in length or a subset probability is zero where the pattern probability is not.
    protected double costOfOmission(double[] patternProbabilities, double[] subsetProbabilities){
        // For example, pattern {0.5, 0.5} against subset {0.25, 0.75} gives 0.5·ln2 + 0.5·ln(2/3)
        // ≈ 0.3466 − 0.2027 = 0.144.
        double result = 0;
        if(patternProbabilities.length != subsetProbabilities.length){
            return Double.POSITIVE_INFINITY;
        }
        for(int p = 0; p < patternProbabilities.length; p++){
            // Pattern entries of zero add nothing, so a zero pattern probability may face any
            // subset value.
            if(patternProbabilities[p] != 0){
                if(subsetProbabilities[p] == 0){
                    return Double.POSITIVE_INFINITY;
                }else{
                    result += patternProbabilities[p] *
                    Math.log(patternProbabilities[p] / subsetProbabilities[p]);
                }
            }
        }
        return result;
    }

    // Relative error of x with respect to y
    protected double d(double x, double y){
        // A zero reference makes the error infinite, so isSufficient is then false and isImportant
        // true.
        if(y == 0){
            return Double.POSITIVE_INFINITY;
        }
        // For example, d(0.99, 1.0) = 0.01 and d(1.06, 1.0) ≈ 0.06.
        return Math.abs(x / y - 1);
    }


    /**
     * Uses a strict comparison. With the default 0.02, d = 0.01 is sufficient but d = 0.03 is not.
     */
    protected boolean isSufficient(double p1, double p2, double sufficiency){
        return (d(p1, p2) < sufficiency);
    }

    /**
     * Uses a strict comparison. With the default 0.05, d ≈ 0.06 is important.
     */
    protected boolean isImportant(double p1, double p2, double importance){
        return d(p1, p2) > importance;
    }

    /**
     * A finding counts as irrelevant when, for every subset without it, adding it changes the
     * probability by less than sufficiency. probabilities is indexed in step with allSubsets.
     */
    protected boolean isFindingIrrelevant(Vector<EvidenceListItem> maximal, Vector<int[]> allSubsets, double[] probabilities, int maximalPos, double sufficiency){
        for(int i = 0; i < allSubsets.size(); i++){
            int[] subset = (int[])allSubsets.get(i);
            // Only subsets with this finding left out are checked. Each is paired with the same
            // subset with the finding added.
            if(subset[maximalPos] == 0){
                // offset is 2 to the power of the positions after maximalPos. For example, with 3
                // items and position 0 it is 4, so [0,0,1] at index 1 pairs with [1,0,1] at index
                // 5.
                int offset = 1;
                for(int j = maximalPos + 1; j < maximal.size(); j++){
                    offset *= 2;
                }
                // The pairing assumes allSubsets holds all 2^n vectors in generateSubsets order,
                // which happens when max is at least n.
                if(!isSufficient(probabilities[i], probabilities[i+offset], sufficiency)){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Asks for confirmation only above 100 sets, so exactly 100 goes through without a prompt.
     * Callers compare the result with JOptionPane.YES_OPTION.
     */
    int promptUser(int numSets){
        if(numSets > 100){
            return JOptionPane.showConfirmDialog(this,
                    GarverenGUIConstants.get("SE_Confirm_propagations_message1") + numSets + " " +
                    GarverenGUIConstants.get("SE_Confirm_propagations_message2") + "\n" +
                    GarverenGUIConstants.get("SE_Confirm_propagations_message3"),
                    GarverenGUIConstants.get("SE_Confirm_propagations"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null);
        }
        return JOptionPane.YES_OPTION;
    }

    protected JPanel getEvidenceSelectionPanel(JList evidenceSelection){
        // The list must use a DefaultListModel. The current evidence is appended after any entries
        // it already holds.
        DefaultListModel listData = (DefaultListModel)evidenceSelection.getModel();
        Vector<EvidenceListItem> allEvidence = getEvidence();
        for(int i = 0; i < allEvidence.size(); i++){
            listData.addElement(allEvidence.get(i));
        }
        evidenceSelection.setBorder(BorderFactory.createLoweredBevelBorder());
        evidenceSelection.addListSelectionListener(new MyListSelectionListener(evidenceSelection){
            public void valueChanged(ListSelectionEvent e){
                list.getSelectedIndex();
            }
        });	
        evidenceSelection.setEnabled(true);

        JPanel selectedLPanel = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(evidenceSelection);
        scrollPane.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("SE_selected_evidence")));
        selectedLPanel.add(scrollPane);
        JButton clearButton = new JButton(GarverenGUIConstants.get("clear_button"));
        // Clear removes the selection only and keeps all items in the list.
        clearButton.addActionListener(new MyActionListener(evidenceSelection){
            public void actionPerformed(ActionEvent e){
                list.clearSelection();
            }});
            JButton selectAllButton = new JButton(GarverenGUIConstants.get("selectAll_button"));
            // Select All selects every row from the first to the last index.
            selectAllButton.addActionListener(new MyActionListener(evidenceSelection){
                public void actionPerformed(ActionEvent e){
                    list.addSelectionInterval(0, list.getModel().getSize()-1);
                }});

                JPanel clearSelectAllPanel = new JPanel(new FlowLayout());
                clearSelectAllPanel.add(clearButton);
                clearSelectAllPanel.add(selectAllButton);
                selectedLPanel.add(scrollPane);
                selectedLPanel.add(clearSelectAllPanel, BorderLayout.SOUTH);
                return selectedLPanel;
    }

    /**
     * Base for anonymous button listeners that need the list they act on. The list is passed in
     * when the listener is created.
     */
    abstract class MyActionListener
    implements ActionListener{
        JList list;
        MyActionListener(JList list){
            this.list = list;
        }
    }

    /**
     * Same as MyActionListener, but for list selection events.
     */
    abstract class MyListSelectionListener
    implements ListSelectionListener{
        JList list;

        MyListSelectionListener(JList list){
            this.list = list;
        }
    }


    /**
     * Returning true makes GroupOfNodes also collect continuous chance nodes.
     */
    protected boolean includeCG(){
        return false;
    }

    /**
     * A combo box model whose own nodes list replaces the DefaultComboBoxModel storage for size
     * and elements, while the selected item is still kept by the superclass.
     */
    protected static class NodeListModel
    extends DefaultComboBoxModel{
        ArrayList<NodeWrapper> nodes;

        /**
         * This constructor fills the model with nodes of the same runtime class as the given node,
         * taken from that node's home.
         */
        public NodeListModel(COM.garveren.HAPI.Node theNodeToRemove){
            discreteNodes(theNodeToRemove);
        }

        public void discreteNodes(COM.garveren.HAPI.Node theNodeToRemove){
            try{
                nodes = new ArrayList<NodeWrapper>();
                // A null node leaves the model empty, not null, so getSize returns 0.
                if(theNodeToRemove == null){
                    return;
                }
                NodeList theNodes = theNodeToRemove.getHome().getNodes();

                Iterator<COM.garveren.HAPI.Node> stepper = theNodes.iterator();
                COM.garveren.HAPI.Node nextNode;
                while(stepper.hasNext()){
                    nextNode = stepper.next();
                    // Comparing classes exactly means subclasses of the node's class are left out,
                    // and the node itself is excluded by reference.
                    if((nextNode != theNodeToRemove) && theNodeToRemove.getClass().equals(nextNode.getClass())){
                        nodes.add(new NodeWrapper(nextNode));
                    }
                }
            }catch(Exception e){
                new GarverenGUIError(e);
            }
        }

        /**
         * This constructor lists discrete chance nodes in the domain that have no entered
         * evidence, excluding the given node. A null domain leaves the model empty.
         */
        public NodeListModel(Domain theDomain, COM.garveren.HAPI.Node theNodeToRemove){
            try{

                nodes = new ArrayList<NodeWrapper>();
                if(theDomain == null){
                    return;
                }
                NodeList theNodes = theDomain.getNodes();

                Iterator<COM.garveren.HAPI.Node> stepper = theNodes.iterator();
                COM.garveren.HAPI.Node nextNode;
                while(stepper.hasNext()){
                    nextNode = stepper.next();
                    if(
                            (nextNode != theNodeToRemove) 
                            && (nextNode instanceof COM.garveren.HAPI.DiscreteChanceNode)
                            && !nextNode.evidenceIsEntered()){
                        nodes.add(new NodeWrapper(nextNode));
                    }
                }
            }catch(Exception e){
                new GarverenGUIError(e);
            }
        }

        /**
         * Both methods read the nodes list directly, so the model reflects whichever constructor
         * filled it.
         */
        public int getSize(){
            return nodes.size();
        }

        public Object getElementAt(int i){
            return nodes.get(i);
        }
    }

    /**
     * Pairs a node with its title, read once when the wrapper is built, so later renames do not
     * show.
     */
    protected static class NodeWrapper{
        COM.garveren.HAPI.Node node;
        String nodeTitle;
        public NodeWrapper(COM.garveren.HAPI.Node node){
            this.node = node;
            try{
                nodeTitle = GarverenGUIUtils.getNodeTitle(node);
            }catch(Exception e){
                new GarverenGUIError(e);
            }
        }

        public String toString(){
            String txt = nodeTitle;
            // Titles longer than maxTitleLength are cut. With the default 25, a 30-character title
            // shows its first 25 characters.
            if(txt.length() > maxTitleLength){
                txt = txt.substring(0, maxTitleLength);
            }
            return txt;
        }
    }

    /**
     * Renders Double cells with the given number of decimals and any other value through toString,
     * reusing this single label for every cell.
     */
    protected static class DoubleTableRenderer
    extends JLabel
    implements TableCellRenderer{
        int precision = 2;
        public DoubleTableRenderer(int precision){
            this.precision = precision;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
            try{
                if(value instanceof Double){
                    String t = GarverenGUIUtils.printDouble(((Double)value).doubleValue(), precision);
                    // A null result from printDouble is shown as "0.0".
                    if(t == null){
                        setText("0.0");
                    }else{
                        setText(t.toString());
                    }
                }else{
                    setText(value.toString());
                }
            }catch(Exception e){
                // Any failure while formatting, including a null cell value, shows "?".
                setText("?");
            }
            return this;
        }
    }
}
