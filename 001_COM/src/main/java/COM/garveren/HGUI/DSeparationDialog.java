/*
 * Lets the user set up a d-separation query on a network panel: one source node, a set of target
 * nodes and a set of evidence nodes. Target and evidence sets are built from named node groups, an
 * ungrouped bucket and a hand-picked custom list; evidence can also use the evidence currently
 * entered. The constructor builds three tabs and then loads the last settings from tab-separated
 * attributes on the network model. OK and Calculate write those settings back, and Calculate also
 * switches the panel into d-separation mode. The static helpers at the end decode the same
 * attributes, so the token strings written here and read there must stay identical. One nested
 * GroupDefiner dialog edits either custom list and reports back through setGroup with a mode
 * number.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** This class implements a dialog appearing when the user calculates the d-separated
 * set or the set of nodes d-connected to a node.
 */
public class DSeparationDialog extends JDialog {

   /**
    * Frame whose network panel supplies the nodes, the selection and the network model; closing
    * the frame or changing its mode disposes this dialog.
    */
   GarverenNetworkFrame parent;

   /**
    * Shared editor for both custom lists; it is created once in the constructor and reconfigured
    * each time a Define button is pressed.
    */
   GroupDefiner groupDefiner;

   /**
    * Lower bound applied by getPreferredSize.
    */
   Dimension minimum = new Dimension(200, 200);

   /**
    * Source choice: the two radio buttons share a ButtonGroup, and the selector field is enabled
    * only while the fixed button is on.
    */
   JRadioButton selected;
   JRadioButton fixed;
   NodeSelectorField selection;
   /**
    * Node last picked in the selector field or loaded from the source attribute; it stays set when
    * the user switches back to the selected button, but writeProperties ignores it then.
    */
   Node fixedNode;

   /**
    * Target checkboxes: index 0 is the ungrouped bucket, indices 1 to length-2 follow the group
    * names in order, and the last is the custom group. With three groups the array has five
    * entries and custom sits at index 4.
    */
   JCheckBox[] checks;
   JButton defineGroup, addToGroup, removeFromGroup;
   JButton defineFakeEvidence;
   JList customGroup;
   /**
    * Backing data of the custom target list, kept sorted and free of repeated nodes by the add
    * actions.
    */
   Vector<ListItem> customGroupData;

   /**
    * Evidence checkboxes share the target layout plus one extra tail entry: length-2 is custom
    * evidence and length-1 is actual evidence. With three groups, custom is at 4 and actual at 5.
    */
   JCheckBox[] ev_checks;
   JButton ev_defineGroup, ev_addToGroup, ev_removeFromGroup;
   JList ev_customGroup;
   Vector<ListItem> ev_customGroupData;

   JButton ok;
   JButton cancel;
   JButton perform;

   /** Construct a new <code>DSeparationDialog</code> raw related to the
    * <code>NetworkFrame</code>, given as argument.
    */
  public DSeparationDialog(GarverenNetworkFrame parent1){
     // The dialog is owned by the application's main window, not by the internal frame it works
     // on.
     super(Garveren.mainFrame, GarverenGUIConstants.get("DSEPARATION"));

     parent = parent1;

     try{
        // These two listeners tie the dialog's lifetime to the frame and its current mode.
        parent.addInternalFrameListener(new InternalFrameAdapter(){
           public void internalFrameClosed(InternalFrameEvent e){
              dispose();
           }
        });

        parent.addModeChangeListener(new GarverenNetworkFrame.ModeChangeListener(){
           public void modeChanged(int mode){
              dispose();
           }
        });

       // The content must exist before readProperties runs, because that method writes straight
       // into the checkboxes, lists and radio buttons created here.
       setContentPane(createContent());

       // The definer needs this dialog as its owner, and it reads the panel's node list when it is
       // constructed.
       groupDefiner = new GroupDefiner(this, parent.getNetworkPanel());
       groupDefiner.pack();

       readProperties();

    }catch(ExceptionGarveren e){
       // Any failure while building or loading shows an error and discards the half-built dialog.
       new GarverenGUIError(e);
       dispose();
    }

  }

  /** Gets the preferred size for this <code>DSeparationDialog</code>.
   */
  public Dimension getPreferredSize(){
    Dimension d = super.getPreferredSize();
    // Each dimension is raised to the minimum on its own; a preferred size of 150 by 300 becomes
    // 200 by 300.
    d.setSize(Math.max(d.getWidth(), minimum.getWidth()), Math.max(d.getHeight(), minimum.getHeight()));
    return d;
  }

  /** Creates the contents of this <code>DSeparationDialog</code>.
   */
  private JPanel createContent() throws ExceptionGarveren{

    JPanel content = new JPanel(new BorderLayout());

    JTabbedPane tabs = new JTabbedPane();

    // Tabs appear as source, targets, evidence; the creation methods also initialise the fields
    // that readProperties and writeProperties rely on.
    tabs.add(createSourceTab(), GarverenGUIConstants.get("str_source"));

    tabs.add(createGroupTab(), GarverenGUIConstants.get("str_target_s_"));

    tabs.add(createEvidenceTab(), GarverenGUIConstants.get("str_instantiations"));

    content.add(tabs);
    content.add(getButtonPanel(), BorderLayout.SOUTH);

    return content;
  }

  /** Creates the source panel of the dialog.
   */
  private JPanel createSourceTab(){
    JPanel panel;

    panel = new JPanel(new VerticalFlowLayout(false));

    selected = new JRadioButton(GarverenGUIConstants.get("str_use_selected_node"));

    // Both radio buttons use the same handler, so the field follows whichever one was just
    // clicked.
    selected.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt){
         selection.setEnabled(fixed.isSelected());
      }
    });

    fixed = new JRadioButton(GarverenGUIConstants.get("str_use_static_node") + " : ");

    fixed.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt){
         selection.setEnabled(fixed.isSelected());
      }
    });

    ButtonGroup group = new ButtonGroup();
    group.add(selected);
    group.add(fixed);

    JPanel source = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // The anonymous subclass turns popup events into the source choice. A pick sets the shown
    // title and fixedNode, a null pick only closes the popup, and any other event ID goes to
    // scrolling.
    selection = new NodeSelectorField(parent){
       public void performAction(Node n, int eventID){
          // event 2: a node has been picked in the popup
          if ((n == null) && (eventID == 2))
             selection.hidePopup();
          else{
             if (eventID == 2){
                try{
                   selection.setText(GarverenGUIUtils.getNodeTitle(n.getAPINode()));
                   fixedNode = n;

                }catch(Exception e){
                   // If the title lookup throws, the error is shown and fixedNode keeps its
                   // earlier value, because the assignment comes after setText.
                   new GarverenGUIError(e);
                }
                selection.hidePopup();

             }else
                checkForScrolling(eventID);
          }
       }
    };

    // Initial state before readProperties: the selected-node option is on and the field is
    // disabled.
    selected.setSelected(true);
    fixed.setSelected(!selected.isSelected());
    selection.setEnabled(fixed.isSelected());

    source.add(fixed);
    source.add(selection);

    JPanel sel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    sel.add(selected);

    panel.add(sel);
    panel.add(source);

    return panel;
  }

  /** Creates the target panel of the dialog.
   */
  private JPanel createGroupTab() throws ExceptionGarveren{

    JPanel group = new JPanel(new BorderLayout());
    // The checkbox list is fixed when the tab is built, from the group names stored in the model
    // at that moment.
    String[] list = getGroupNames(parent.getNetworkPanel().getHome());

    // Constructing (nested) panel with checkboxes

    JPanel groups = new JPanel(new GridLayout(list.length + 2, 1));

    // One slot is added before the group names and one after them, for the ungrouped and custom
    // entries; the GridLayout above reserves one row per checkbox to match.
    checks = new JCheckBox[list.length + 2];
    checks[0] = new JCheckBox(GarverenGUIConstants.get("DSEPARATION_No_Group"));
    groups.add(checks[0]);
    for (int j=1; j < checks.length - 1; j++){
       checks[j] = new JCheckBox(list[j-1]);
       groups.add(checks[j]);
    }

    checks[checks.length - 1] = new JCheckBox(GarverenGUIConstants.get("DSEPARATION_Custom_Group"));
    // Only the custom checkbox has a listener; it enables or disables the custom list and its
    // buttons.
    checks[checks.length - 1].addActionListener(new EnableCustomGroupListener(false));
    groups.add(checks[checks.length - 1]);

    JPanel p1 = new JPanel(new BorderLayout());
    p1.add(groups, BorderLayout.NORTH);
    // Placing the grid at the north of a BorderLayout keeps each checkbox row at its preferred
    // height inside the scroll pane.
    JScrollPane scr = new JScrollPane(p1);

    JLabel msg = new JLabel(GarverenGUIConstants.get("str_include_groups_"));
    JPanel labelArea = new JPanel(new BorderLayout());
    labelArea.add(msg, BorderLayout.NORTH);
    labelArea.add(scr);

    customGroupData = new Vector<>();
    // Changes to the Vector fire no list events, so each edit below calls setListData again to
    // refresh the view.
    customGroup = new JList<>(customGroupData);
    customGroup.setBorder(BorderFactory.createLoweredBevelBorder());

    customGroup.addListSelectionListener(new ListSelectionListener(){
       public void valueChanged(ListSelectionEvent e){
          // Remove is usable only while at least one entry is selected.
          removeFromGroup.setEnabled(customGroup.getSelectedIndex() >= 0);
         }
    });

    // The list and its buttons start disabled; the custom checkbox or readProperties enables them.
    customGroup.setEnabled(false);

    JPanel selectedArea = new JPanel(new BorderLayout());
    JScrollPane scrl = new JScrollPane(customGroup);
    scrl.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("str_custom_group")));
    selectedArea.add(scrl);

    addToGroup = new JButton(GarverenGUIConstants.get("str_add_selected"));
    addToGroup.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent evt){
          // Copies the network panel's current node selection into the custom list; nodes already
          // present are skipped because ListItem equality compares the wrapped nodes.
          for (Node n : parent.getNetworkPanel().selectedNodes){
             ListItem item = new ListItem(n);
             if (!customGroupData.contains(item)) customGroupData.add(item);
             // Sorting and refreshing run once per added node, keeping the list ordered by
             // compareNodes.
             Collections.sort(customGroupData);
             customGroup.setListData(customGroupData);
          }
       }
    });

    addToGroup.setEnabled(false);

    defineGroup = new JButton(GarverenGUIConstants.get("str_define"));

    defineGroup.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent evt){
         // Order matters: setGroup rebuilds the candidates from every panel node, so the evidence
         // list must be excluded after it, which keeps one node out of both custom lists; setMode
         // then filters for the chosen mode.
         groupDefiner.setGroup(customGroupData);
         groupDefiner.setExcludeGroup(ev_customGroupData);
         groupDefiner.setMode(GroupDefiner.MODE_GROUP);
         groupDefiner.pack();

         // The definer is packed to its new contents before it is placed and shown.
         GarverenGUIUtils.placeNextTo(DSeparationDialog.this, groupDefiner);

         groupDefiner.setVisible(true);
       }
    });

    defineGroup.setEnabled(false);

    removeFromGroup = new JButton(GarverenGUIConstants.get("str_remove"));
    removeFromGroup.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent evt){
          // Removal uses ListItem equality, so the selected entries are matched by node.
          for (Object o : customGroup.getSelectedValuesList()) customGroupData.remove(o);
          customGroup.setListData(customGroupData);
       }
    });

    removeFromGroup.setEnabled(false);

    JPanel buttons = new JPanel(new FlowLayout());

    buttons.add(addToGroup);
    buttons.add(removeFromGroup);
    buttons.add(defineGroup);

    selectedArea.add(buttons, BorderLayout.SOUTH);

    // Fixing the minimum at the preferred size stops the split pane divider from squeezing the
    // checkbox column below its content.
    scr.setMinimumSize(scr.getPreferredSize());
    group.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, labelArea, selectedArea));

    return group;
  }

  /**
   * Creates the evidence panel of the dialog.
   **/
  private JPanel createEvidenceTab() throws ExceptionGarveren{

    JPanel evidence = new JPanel(new BorderLayout());
    // Same group names as the target tab, read again from the model.
    String[] list = getGroupNames(parent.getNetworkPanel().getHome());

    // Constructing (nested) panel with checkboxes

    JPanel groups = new JPanel(new GridLayout(list.length + 3, 1));

    // Three slots are added here: ungrouped first, then custom evidence and actual evidence after
    // the group names.
    ev_checks = new JCheckBox[list.length + 3];
    ev_checks[0] = new JCheckBox(GarverenGUIConstants.get("DSEPARATION_No_Group"));
    groups.add(ev_checks[0]);

    for (int j=1; j < ev_checks.length - 2; j++){
       ev_checks[j] = new JCheckBox(list[j-1]);
       groups.add(ev_checks[j]);
    }

    ev_checks[ev_checks.length - 2] = new JCheckBox(GarverenGUIConstants.get("DSEPARATION_Custom_Evidence"));
    // Passing true makes the shared listener act on the ev_ controls instead of the target ones.
    ev_checks[ev_checks.length - 2].addActionListener(new EnableCustomGroupListener(true));
    groups.add(ev_checks[ev_checks.length - 2]);

    ev_checks[ev_checks.length - 1] = new JCheckBox(GarverenGUIConstants.get("DSEPARATION_Actual_Evidence"));
    // The actual-evidence box has no listener; it only matters once the settings are saved and
    // later decoded by getEvidenceNodes.
    groups.add(ev_checks[ev_checks.length - 1]);

    JPanel p1 = new JPanel(new BorderLayout());
    p1.add(groups, BorderLayout.NORTH);
    JScrollPane scr = new JScrollPane(p1);

    JLabel msg = new JLabel(GarverenGUIConstants.get("str_include_groups_"));
    JPanel labelArea = new JPanel(new BorderLayout());
    labelArea.add(msg, BorderLayout.NORTH);
    labelArea.add(scr);

    ev_customGroupData = new Vector<>();
    ev_customGroup = new JList<>(ev_customGroupData);
    ev_customGroup.setBorder(BorderFactory.createLoweredBevelBorder());

    ev_customGroup.addListSelectionListener(new ListSelectionListener(){
       public void valueChanged(ListSelectionEvent e){
          ev_removeFromGroup.setEnabled(ev_customGroup.getSelectedIndex() >= 0);
       }
    });

    ev_customGroup.setEnabled(false);

    JPanel selectedArea = new JPanel(new BorderLayout());

    JScrollPane scrl = new JScrollPane(ev_customGroup);
    scrl.setBorder(BorderFactory.createTitledBorder(GarverenGUIConstants.get("str_custom_evidence")));

    selectedArea.add(scrl);

    ev_addToGroup = new JButton(GarverenGUIConstants.get("str_add_selected"));
    ev_addToGroup.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent evt){
          for (Node n : parent.getNetworkPanel().selectedNodes){
             ListItem item = new ListItem(n);
             if (!ev_customGroupData.contains(item)) ev_customGroupData.add(item);
             Collections.sort(ev_customGroupData);
             ev_customGroup.setListData(ev_customGroupData);
          }
       }
    });

    ev_addToGroup.setEnabled(false);

    ev_defineGroup = new JButton(GarverenGUIConstants.get("str_define"));

    ev_defineGroup.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent evt){
         // Mirror of the target Define action: the target list is excluded here, and MODE_EVIDENCE
         // drops utility nodes from the candidates.
         groupDefiner.setGroup(ev_customGroupData);
         groupDefiner.setExcludeGroup(customGroupData);
         groupDefiner.setMode(GroupDefiner.MODE_EVIDENCE);
         groupDefiner.pack();

         GarverenGUIUtils.placeNextTo(DSeparationDialog.this, groupDefiner);

         groupDefiner.setVisible(true);

       }
    });

    ev_defineGroup.setEnabled(false);

    ev_removeFromGroup = new JButton(GarverenGUIConstants.get("str_remove"));
    ev_removeFromGroup.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent evt){
          // Selected entries are removed by node equality and the view is refreshed.
          for (Object o : ev_customGroup.getSelectedValuesList()) ev_customGroupData.remove(o);

          ev_customGroup.setListData(ev_customGroupData);
       }
    });

    ev_removeFromGroup.setEnabled(false);

    JPanel buttons = new JPanel(new FlowLayout());

    buttons.add(ev_addToGroup);
    buttons.add(ev_removeFromGroup);
    buttons.add(ev_defineGroup);

    selectedArea.add(buttons, BorderLayout.SOUTH);

    scr.setMinimumSize(scr.getPreferredSize());
    evidence.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, labelArea, selectedArea));

    return evidence;
  }

  /** Reads the dialog's properties stored in saved in the domain.
   */
  private void readProperties() throws ExceptionGarveren{

    // HR_DSep_Source holds "(selected)" or one node name; the other keys hold tab-separated tokens
    // or node names.
    NetworkModel net = parent.getNetworkPanel().getHome();

    // Reading Source from, Target by groups and Evidence by groups

    String val;

    // A stored source that resolves to a node turns on the fixed button and shows its title. An
    // empty attribute, "(selected)" or a name with no node falls back to the selected-node option.
    if ((fixedNode = getSourceNode(parent.getNetworkPanel())) != null)
       selected.setSelected(false);
    else
       selected.setSelected(true);

    fixed.setSelected(!selected.isSelected());

    if (fixed.isSelected() && (fixedNode != null))
       selection.setText(
          GarverenGUIUtils.getNodeTitle(fixedNode.getAPINode()));

    selection.setEnabled(fixed.isSelected());

    // Target tokens are "(no group)", "(custom)" or a group name compared with checkbox labels; a
    // token that matches no label is ignored.
    val = net.getAttribute("HR_DSep_Groups");

    // All boxes are cleared first so that only stored tokens end up ticked.
    for (int j=0; j < checks.length; j++)
       checks[j].setSelected(false);

    if ((val != null) && (val.trim().length() > 0)){
       StringTokenizer st = new StringTokenizer(val, "\t");
       while (st.hasMoreTokens()){
          String s = st.nextToken();
          if (s.equals("(no group)"))
             checks[0].setSelected(true);
          else if (s.equals("(custom)")){
             checks[checks.length - 1].setSelected(true);

             // Add this to be able to reset to enabled after item is
             //  deselected/selected

             customGroup.setEnabled(true);
             addToGroup.setEnabled(true);
             defineGroup.setEnabled(true);
             removeFromGroup.setEnabled((customGroup.getSelectedIndex() >= 0));

          }else{
             // The OR keeps boxes already ticked by earlier tokens; a group box is ticked when any
             // token equals its label exactly.
             for (int j=1; j < checks.length - 1; j++)
                checks[j].setSelected(checks[j].isSelected() || (checks[j].getText().equals(s)));
          }
       }
    }

    // The custom list is loaded even if "(custom)" was not stored; stored names that no longer
    // match a panel node are dropped by getCustomTargetNodes.
    LinkedList<Node> ll = getCustomTargetNodes(parent.getNetworkPanel());

    if (ll != null){
       for (Node n : ll){
          customGroupData.add(new ListItem(n));
       }
    }

    customGroup.setListData(customGroupData);

    // Reading evidence by group

    val = net.getAttribute("HR_DSep_Evidence");

    // Evidence tokens add "(actual)" to the target set; these boxes are not cleared first, but
    // they start unticked from construction.
    if ((val != null) && (val.trim().length() > 0)){
       StringTokenizer st = new StringTokenizer(val, "\t");
       while (st.hasMoreTokens()){
          String s = st.nextToken();
          if (s.equals("(no group)"))
             ev_checks[0].setSelected(true);
          else if (s.equals("(actual)"))
              ev_checks[ev_checks.length - 1].setSelected(true);
          else if (s.equals("(custom)")){
              ev_checks[ev_checks.length - 2].setSelected(true);

              // Add this to be able to reset to enabled after item is
              //  deselected/selected

              ev_customGroup.setEnabled(true);
              ev_addToGroup.setEnabled(true);
              ev_defineGroup.setEnabled(true);
              ev_removeFromGroup.setEnabled((ev_customGroup.getSelectedIndex() >= 0));


          }else{
             // Same matching rule as for targets, over the group range 1 to length-3.
             for (int j=1; j < ev_checks.length - 2; j++)
                ev_checks[j].setSelected(ev_checks[j].isSelected() || (ev_checks[j].getText().equals(s)));
          }
       }
    }

    // A null result means no stored custom evidence, leaving the list empty.
    ll = getCustomEvidenceNodes(parent.getNetworkPanel());

    if (ll != null){
       for (Node n : ll)
          ev_customGroupData.add(new ListItem(n));
    }

    ev_customGroup.setListData(ev_customGroupData);
  }

  /** Writes the dialog'e properties to store them in the domain.
   */
  private void writeProperties() throws ExceptionGarveren {

    // All settings go to attributes on the panel's network model, in the formats that
    // readProperties and the static getters parse.
    NetworkModel net = parent.getNetworkPanel().getHome();

    // Writing Source from, Target by groups and Evidence by groups properties

    net.setAttribute("HR_DSep_Source",
      selected.isSelected() ? "(selected)" : (fixedNode != null) ? fixedNode.getAPINode().getName() : "(selected)");

    // The source is stored as "(selected)" whenever the selected button is on or no node was ever
    // picked; otherwise it is the fixed node's API name, which getSourceNode resolves through
    // panel.getNode.
    String val = "";

    // Tokens are written in box order, each followed by a tab. Ungrouped plus group "A" without
    // custom gives "(no group)\tA\t", which is trimmed below to "(no group)\tA".
    if (checks[0].isSelected())
       val += "(no group)\t";

    for (int j=1; j < checks.length - 1; j++)
       val += checks[j].isSelected() ? checks[j].getText() + "\t" : "";

    if (checks[checks.length - 1].isSelected())
       val += "(custom)";

    // At most one trailing tab can exist, since "(custom)" is appended without one.
    if ((val.length() > 0) && (val.charAt(val.length() - 1) == '\t'))
       val = val.substring(0, val.length() - 1);

    net.setAttribute("HR_DSep_Groups", val);

    val = "";

    // Custom node names are saved only while the custom box is ticked; otherwise an empty string
    // replaces any earlier list.
    if (checks[checks.length - 1].isSelected()){
       int n = customGroupData.size();
       for (int i=0; i < n; i++)
          val += customGroupData.get(i).getNode().getAPINode().getName() + "\t";
       if (val.length() > 0)
          val = val.substring(0, val.length() - 1);
    }

    net.setAttribute("HR_DSep_Custom_Group", val);

    // Writing respective evidence parameters

    val = "";

    // For evidence, "(actual)" is written first; the readers match each token on its own, so the
    // order does not change the result.
    if (ev_checks[ev_checks.length - 1].isSelected())
       val += "(actual)\t";

    if (ev_checks[0].isSelected())
      val += "(no group)\t";

    for (int j=1; j < ev_checks.length - 2; j++)
        val += ev_checks[j].isSelected() ? ev_checks[j].getText() + "\t" : "";

    if (ev_checks[ev_checks.length - 2].isSelected()) val += "(custom)";

    if ((val.length() > 0) && (val.charAt(val.length() - 1) == '\t'))
       val = val.substring(0, val.length() - 1);

    net.setAttribute("HR_DSep_Evidence", val);

    val = "";

    // Same rule as the target list: names are saved only while the custom evidence box is ticked.
    if (ev_checks[ev_checks.length - 2].isSelected()){
       for (int i=0; i < ev_customGroupData.size(); i++)
          val += ev_customGroupData.get(i).getNode().getAPINode().getName() + "\t";

       if (val.length() > 0)
           val = val.substring(0, val.length() - 1);
    }

    net.setAttribute("HR_DSep_Custom_Evidence", val);
  }

  /** Creates the button panel of the dialog.
   */
  private JPanel getButtonPanel(){

    JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    ok = new JButton(GarverenGUIConstants.get("OK_button"));
    // If writing fails, the error is shown and the dialog stays open, because dispose comes after
    // the write.
    ok.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent evt){
           try{
              writeProperties();
              dispose();
              parent.getNetworkPanel().containsUnsavedChanges(true);
           }catch(Exception e){
              new GarverenGUIError(e);
           }
        }
    });

    perform = new JButton(GarverenGUIConstants.get("ANALYSIS_Calculate"));

    // Calculate saves the same settings and marks the network changed, but keeps the dialog open
    // for further runs.
    perform.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt){
         try{
            writeProperties();
            parent.getNetworkPanel().containsUnsavedChanges(true);
            parent.getNetworkPanel().setDSepMode();
         }catch(Exception e){
            new GarverenGUIError(e);
         }
      }
    });

    cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
    // Cancel discards edits; nothing is written back.
    cancel.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent evt){
        dispose();
      }
    });

    panel.add(ok);
    panel.add(perform);
    panel.add(cancel);

    return panel;
  }

  /** Gets all group names associated to the network from the network model.
   */
  private String[] getGroupNames(NetworkModel net) throws ExceptionGarveren{
    // Two storage formats exist: a comma-separated ID list with one name attribute per ID, or,
    // when that is absent, a count plus one tab-separated string of names.
    String ids = net.getAttribute("HR_Groups_IDs");

    if ((ids == null) || (ids.trim().length() == 0)){

       // Older format
       String val = net.getAttribute("HR_Groups_UserGroupsNo");
       int n;

       // A missing or empty count means no groups; a non-numeric count makes parseInt throw
       // NumberFormatException.
       if ((val == null) || (val.length() == 0))
          n = 0;
       else
          n = Integer.parseInt(val);

       if (n == 0)
          return new String[0];
       else{
          String[] s = null;

          val = net.getAttribute("HR_Groups_GroupNames");
          if ((val == null) || (val.length() == 0)){
             return new String[0];

          }else{

             s = new String[n];

             // Splits on tabs up to n names, and the text after the last tab fills the next slot.
             // With n = 3 and "A\tB\tC" the loop yields A and B and the tail gives C. With fewer
             // names the last slots stay null, and names past n are ignored.
             int p = val.indexOf('\t'), j = 0;
             while ((p >= 0) && (j < s.length)){
                s[j++] = val.substring(0, p);
                val = val.substring(p + 1);
                p = val.indexOf('\t');
             }

             if (j < s.length) s[j] = val;

             return s;
          }
       }

    }else{
       // For ids "3,7" the names come from HR_Group_3_Name and HR_Group_7_Name, kept in ID order.
       StringTokenizer st = new StringTokenizer(ids, ",");
       Vector<String> v = new Vector<>();

       while (st.hasMoreTokens())
          v.add(st.nextToken());

       String[] s = new String[v.size()];

       for (int j=0; j < v.size(); j++)
          s[j] = net.getAttribute("HR_Group_" + v.elementAt(j) + "_Name");

       return s;
    }
  }

  /** Replaces the custom evidence group (mode 0) or the custom target group (mode 1).
   */
  public void setGroup(Vector<ListItem> data, int mode){
    // Mode numbers match GroupDefiner.MODE_EVIDENCE and MODE_GROUP; any other value changes
    // nothing. The copy separates the list from the definer's own vector, which is cleared the
    // next time the definer is opened.
    switch (mode){
       case 0:
          ev_customGroupData = new Vector<>(data);
          ev_customGroup.setListData(ev_customGroupData);
          break;
       case 1:
          customGroupData = new Vector<>(data);
          customGroup.setListData(customGroupData);
          break;
       default:
          break;
    }
  }

  /** This class implements a dialog for defining a custom target or evidence group.
   */
  private class GroupDefiner extends JDialog{

     /**
      * groupData holds the chosen nodes and nodeData the remaining candidates; the move actions
      * keep each node on one side only.
      */
     JList customGroup, allNodes;
     Vector<ListItem> groupData, nodeData;
     /**
      * An empty selection listener, registered on the panel while this dialog exists and removed
      * when its window closes.
      */
     NetworkPanel.SelectionListener listener;
     NetworkPanel panel; // The panel holding all the nodes

     JButton add, remove;
     JButton addAll, removeAll;
     JButton ok, cancel;

     /**
      * Decides which outer list receives the result on OK; it defaults to the target list.
      */
     int mode = MODE_GROUP;

     public static final int MODE_EVIDENCE = 0;
     public static final int MODE_GROUP = 1;

     public GroupDefiner(JDialog owner, NetworkPanel panel){
        super(owner, GarverenGUIConstants.get("str_custom_group"));

        groupData = new Vector<>();
        nodeData = new Vector<>();

        this.panel = panel;

        // Candidates start as every node of the panel, sorted; setGroup rebuilds them before each
        // use.
        for (Node n : panel.nodeList)
           nodeData.add(new ListItem(n));
        Collections.sort(nodeData);

        listener = new NetworkPanel.SelectionListener(){
           public void selectionChanged(NetworkPanel.SelectionEvent e) {
           }
        };

        panel.addSelectionListener(listener);

        JPanel top = new JPanel(new BorderLayout());
        top.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel mid = new JPanel(new FillingFlowLayout());

        customGroup = new JList<>(groupData);
        allNodes = new JList<>();

        JPanel buttons = new JPanel(new VerticalFlowLayout());

        // The Insets override gives each button a fixed padding of 5 pixels on every side.
        add = new JButton(">>"){
           public Insets getInsets(){
              return new Insets(5,5,5,5);
           }
        };
        add.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent evt){
              // Entries already in the group are skipped, and moved items leave the candidate
              // list.
              for (Object o : allNodes.getSelectedValuesList())
                if ((o instanceof ListItem) && (!groupData.contains(o))){
                   groupData.add((ListItem)o);
                   nodeData.remove((ListItem)o);
                }

              Collections.sort(groupData);
              customGroup.setListData(groupData);
              allNodes.setListData(nodeData);
           }
        });

        addAll = new JButton(GarverenGUIConstants.get("str_add_all")){
           public Insets getInsets(){
              return new Insets(5,5,5,5);
           }
        };
        addAll.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent evt){
              // Every remaining candidate moves over, skipping ones already in the group, and the
              // candidate list is then emptied.
              int n = nodeData.size();
              for (int i=0; i < n; i++){
                 ListItem item = nodeData.get(i);
                 if (!groupData.contains(item))
                    groupData.add(item);
              }

              nodeData.clear();
              Collections.sort(groupData);
              customGroup.setListData(groupData);
              allNodes.setListData(nodeData);
           }
        });

        remove = new JButton("<<"){
           public Insets getInsets(){
              return new Insets(5,5,5,5);
           }
        };

        remove.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent evt){
              // Selected group entries move back to the candidates, which are then re-sorted.
              for (Object o : customGroup.getSelectedValuesList()){
                 if (o instanceof ListItem){
                    nodeData.add((ListItem)o);
                    groupData.remove((ListItem)o);
                 }
              }

              Collections.sort(nodeData);
              customGroup.setListData(groupData);
              allNodes.setListData(nodeData);
           }
        });

        removeAll = new JButton(GarverenGUIConstants.get("str_clear")){
           public Insets getInsets(){
              return new Insets(5,5,5,5);
           }
        };

        removeAll.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent evt){
              clear();
           }
        });

        buttons.add(add);
        buttons.add(remove);
        buttons.add(addAll);
        buttons.add(removeAll);

        mid.add(new JScrollPane(allNodes));
        mid.add(buttons);
        mid.add(new JScrollPane(customGroup));

        JPanel bottom = new JPanel(new FlowLayout());

        ok = new JButton(GarverenGUIConstants.get("OK_button"));
        ok.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent evt){
              // Hands the group to the outer dialog, which copies it, so later edits here do not
              // touch the stored list.
              DSeparationDialog.this.setGroup(groupData, mode);
              dispose();
           }
        });

        cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
        cancel.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent evt){
              dispose();
           }
        });

        bottom.add(ok);
        bottom.add(cancel);

        top.add(mid);
        top.add(bottom, BorderLayout.SOUTH);
        setContentPane(top);

        // Closing the window detaches the selection listener from the panel.
        addWindowListener(new WindowAdapter(){
          public void windowClosed(WindowEvent evt){
             if (listener != null)
                GroupDefiner.this.panel.removeSelectionListener(listener);
          }
        });

        allNodes.setListData(nodeData);
     }

     /**
      * The previous group is emptied, and the candidates are rebuilt from the panel's nodes. Then
      * the given items move across, so opening for a different group starts fresh.
      */
     public void setGroup(Vector<ListItem> data){
       groupData.clear();
       nodeData.clear();
       for (Node n : panel.nodeList)
          nodeData.add(new ListItem(n));

       // Given items are matched to candidates by node equality, so the panel's own wrappers for
       // those nodes are removed from the candidate side.
       for (ListItem item : data){
          groupData.add(item);
          nodeData.remove(item);
       }

       Collections.sort(groupData);
       customGroup.setListData(groupData);
       Collections.sort(nodeData);
       allNodes.setListData(nodeData);
     }

     /**
      * Removes the other custom list's nodes from both sides, so they can be neither chosen nor
      * kept. It must run after setGroup, which restores every panel node.
      */
     public void setExcludeGroup(Vector<ListItem> data){
        for(ListItem item : data) {
          groupData.remove(item);
          nodeData.remove(item);
        }

        customGroup.setListData(groupData);
        allNodes.setListData(nodeData);
     }

     private void clear(){
        // Items go back only if absent, so a repeated clear adds nothing; the candidates are not
        // re-sorted here.
        for (ListItem item : groupData)
           if (!nodeData.contains(item))
              nodeData.add(item);

        groupData.clear();
        Collections.sort(groupData);
        customGroup.setListData(groupData);
        allNodes.setListData(nodeData);
     }

     public Vector<ListItem> getGroup(){
        return groupData;
     }

     public void setMode(int mode){
        this.mode = mode;
        // Evidence mode strips utility nodes from the candidates by index; the index moves on only
        // when nothing was removed, so adjacent utility nodes are all caught. Target mode leaves
        // the list as setGroup built it.
        if (mode == MODE_EVIDENCE){
           int i = 0;
           while (i<nodeData.size())
              if (nodeData.get(i).getNode() instanceof UtilityNode)
                 nodeData.remove(i);
              else
                 i ++;
           allNodes.setListData(nodeData);
        }
     }

  }

  /** This class represents an element in a list model.
   */
  private class ListItem implements Comparable<ListItem>, Cloneable{
     /**
      * Wraps a GUI node so lists show its title and compare, sort and deduplicate by node.
      */
     private Node n;
     /**
      * When set, the item shows as a single space; only setEmpty changes it.
      */
     boolean empty;

     public ListItem(Node n){
        this.n = n;
        this.empty = false;
     }

     public String toString(){
        // If the title lookup throws, a row of dashes is shown instead.
        if (empty) return " ";
        else
           try { return GarverenGUIUtils.getNodeTitle(n.getAPINode());
           }catch(Exception e) { return "-------"; }
     }

     public boolean isEmpty(){
        return empty;
     }

     public Node getNode(){ return n; }

     public boolean equals(Object o){
        // Equality goes by the wrapped node, so separate wrappers of one node count as the same
        // entry for contains and remove.
        return (o instanceof ListItem) && ((ListItem)o).getNode().equals(n);
     }

     public int compareTo(ListItem item){
        try{
           // Ordering uses compareNodes with a third argument of 0; any failure sorts this item
           // before the other.
           return GarverenGUIUtils.compareNodes(getNode(), item.getNode(), 0);
        }catch(Exception e) { return -1; }
     }

     public void setEmpty(boolean b){ empty = b; }

     public Object clone(){
        // The clone is a new wrapper of the same node, with empty reset to false.
        return new ListItem(getNode());
     }
  }

  /** Listener class making evidence and target groups editable/non-editable. */
  private class EnableCustomGroupListener implements ActionListener{

    private boolean evidence;
    public EnableCustomGroupListener(boolean b){
      evidence = b;
    }

    /**
     * The list, Add and Define are enabled only while the matching custom box is ticked; Remove
     * also needs a selected entry.
     */
    public void actionPerformed(ActionEvent e){
      if (!evidence){
        boolean b = checks[checks.length - 1].isSelected();
        customGroup.setEnabled(b);
        addToGroup.setEnabled(b);
        defineGroup.setEnabled(b);
        removeFromGroup.setEnabled(b && (customGroup.getSelectedIndex() >= 0));

      }else{
        boolean b = ev_checks[ev_checks.length - 2].isSelected();
        ev_customGroup.setEnabled(b);
        ev_addToGroup.setEnabled(b);
        ev_defineGroup.setEnabled(b);
        ev_removeFromGroup.setEnabled(b && (ev_customGroup.getSelectedIndex() >= 0));
      }
    }
  }

  /** This class supports a mixed list of GUI and API nodes. The API nodes
   * and GUI nodes are converted to each other dynamically.
   */
  public static class NodeGroups{

     /**
      * Both lists are filled together, so the API list mirrors the GUI list entry for entry;
      * repeats are detected on the GUI side only.
      */
     LinkedList<Node> guiResults = new LinkedList<>();
     NodeList apiResults = new NodeList();
     NetworkPanel panel;

     public NodeGroups(NetworkPanel panel){
        this.panel = panel;
     }

     public void addGuiNodes(LinkedList<Node> nodes){
        if (nodes != null){
           for (Node n : nodes)
              if (!guiResults.contains(n)){
                 guiResults.add(n);
                 apiResults.add(n.getAPINode());
              }
        }
     }

     public void addApiNodes(List<COM.garveren.HAPI.Node> nodes){
        if (nodes != null){
           for (COM.garveren.HAPI.Node n : nodes){
              // Each API node is mapped to a GUI node first by object, then by name. Lookup errors
              // are swallowed, and a node with no GUI counterpart is left out of both lists.
              Node guiNode = panel.getNode(n);
              if (guiNode == null){
                 try { guiNode = panel.getNode(n.getName()); }
                 catch(Exception e) { /* guiNode == null */ }
              }

              if ((guiNode != null) && !guiResults.contains(guiNode)){
                 guiResults.add(guiNode);
                 apiResults.add(n);
              }
           }
        }
     }

     public void add(Node n){
        if (!guiResults.contains(n)){
           guiResults.add(n);
           apiResults.add(n.getAPINode());
        }
     }

     public void add(COM.garveren.HAPI.Node n){

     }

     public LinkedList<Node> getGuiNodes(){
        return guiResults;
     }

     public NodeList getApiNodes(){
        return apiResults;
     }
  }

  /** Gets the source node of D-separated calculations.
   */
  public static Node getSourceNode(NetworkPanel panel) throws ExceptionGarveren{

    // Returns null when no model is loaded, or when the attribute is empty or "(selected)";
    // otherwise it returns whatever panel.getNode gives for the stored name.
    if (panel.getHome() == null)
       return null;

    String source = panel.getHome().getAttribute("HR_DSep_Source");

    Node selected = null;

    if ((source == null) || (source.trim().length() == 0) || source.equals("(selected)"))
      return null;
    else{
       selected = panel.getNode(source);
    }

    return selected;
  }

  /** Reterieves the custom target group.
   */
  private static LinkedList<Node> getCustomTargetNodes(NetworkPanel panel) throws ExceptionGarveren{

    // Returns null, not an empty list, for a missing or blank attribute; names that no longer
    // match a panel node are skipped.
    String list = panel.getHome().getAttribute("HR_DSep_Custom_Group");

    LinkedList<Node> result = null;

    if ((list == null) || (list.trim().length() == 0))
       return result;
    else{
       result = new LinkedList<>();
       StringTokenizer st = new StringTokenizer(list, "\t");
       while (st.hasMoreTokens()){
          String s = st.nextToken();
          Node n = panel.getNode(s);
          if (n != null)  result.add(n);
       }
    }

    return result;
  }

  /** Gets all target nodes as GUI nodes.
   */
  public static LinkedList<Node> getTargetNodes(NetworkPanel panel) throws ExceptionGarveren{

    // Null for a missing or blank attribute; otherwise each token adds nodes. "(custom)" adds the
    // stored custom list, "(no group)" adds nodes whose group name is null, empty or "no group" in
    // any case, and any other token adds nodes whose group name equals it exactly. Repeats are
    // kept, so a node matched by two tokens appears twice.
    String v = panel.getHome().getAttribute("HR_DSep_Groups");

    LinkedList<Node> result = null;

    if ((v == null) || (v.trim().length() == 0))
      return result;
    else{

       // Collecting custom nodes

       result = new LinkedList<>();
       StringTokenizer st = new StringTokenizer(v, "\t");

       LinkedList<Node> ll;

       while (st.hasMoreTokens()){
          v = st.nextToken();
          if (v.equals("(custom)")){
             ll = getCustomTargetNodes(panel);
             if (ll != null)
                result.addAll(ll);

          }else{
             // Constructing list of nodes in specific group
             boolean w = v.equals("(no group)");

             for (Node n : panel.nodeList)
               if ((w && ((n.getGroupName() == null) ||
                           n.getGroupName().equals("") ||
                           n.getGroupName().equalsIgnoreCase("no group"))) ||
                  ((n.getGroupName() != null) && n.getGroupName().equals(v)))
                  result.add(n);
           }
       }
    }

    return result;
  }

  /** Gets the custom evidence group.
   */
  private static LinkedList<Node> getCustomEvidenceNodes(NetworkPanel panel) throws ExceptionGarveren{

    String list = panel.getHome().getAttribute("HR_DSep_Custom_Evidence");

    LinkedList<Node> result = null;

    if ((list != null) && (list.trim().length() > 0)){
       result = new LinkedList<>();
       StringTokenizer st = new StringTokenizer(list, "\t");
       while (st.hasMoreTokens()){
          String s = st.nextToken();
          Node n = panel.getNode(s);
          if (n != null) result.add(n);
       }
    }

    return result;
  }

  /**
   * Gets all evidence nodes as API nodes.
   **/
  public static NodeGroups getEvidenceNodes(NetworkPanel panel, BeliefBarPanel bbPanel) throws ExceptionGarveren{

    // Returns an empty NodeGroups, not null, when the attribute is missing or blank; NodeGroups
    // drops repeated nodes, unlike getTargetNodes.
    String v = panel.getHome().getAttribute("HR_DSep_Evidence");

    NodeGroups result = new NodeGroups(panel);

    if ((v != null) && (v.trim().length() > 0)){

       // Collecting custom nodes
       StringTokenizer st = new StringTokenizer(v, "\t");

       LinkedList<Node> ll;

       while (st.hasMoreTokens()){
          v = st.nextToken();

          // Without a belief bar panel, the "(actual)" token falls through to the group branch,
          // where it matches only nodes whose group name is exactly "(actual)".
          if (v.equals("(actual)") && (bbPanel != null)){
             result.addApiNodes(getActualEvidenceNodes(panel, bbPanel));

           }else
             if (v.equals("(custom)")){
                ll = getCustomEvidenceNodes(panel);
                if (ll != null)
                  result.addGuiNodes(ll);

             }else{
                // Constructing list of nodes in specific group
                boolean w = v.equals("(no group)");
                for (Node n : panel.nodeList)
                   if ((w && ((n.getGroupName() == null) ||
                       n.getGroupName().equals("") ||
                       n.getGroupName().toLowerCase().equals("no group"))) ||
                   ((n.getGroupName() != null) && n.getGroupName().equals(v)))
                      result.add(n);
             }
       }
    }

    return result;
  }

  /**
   * Creates a NodeList with actually instantiated nodes.
   */
  private static NodeList getActualEvidenceNodes(NetworkPanel panel, BeliefBarPanel bbPanel)
  throws ExceptionGarveren{

    NodeList result = new NodeList();

    // Collects the nodes with entered evidence from the belief bar panel's domain, not from the
    // network model.
    for (COM.garveren.HAPI.Node n : bbPanel.getDomain().getNodes()){
       if (n.evidenceIsEntered()) result.add(n);
    }

    return result;
  }

}
