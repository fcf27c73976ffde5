/*
 * Lets the user pick a node type for each usable column of the wizard's data set, then builds a
 * fresh domain from those choices and loads the data into it as cases. preparePanel first calls
 * preparePreSelectedNodeTypes, which rebuilds nodeNames (column name to column index) and repairs
 * the stored choices in selectedNodeTypes. It then lays out one row per column, sorted by name.
 * Numeric columns get a Numbered/Continuous combo box that writes back into selectedNodeTypes, and
 * interval and other columns get a fixed label. pageFinishedNext reads both maps to create the
 * nodes, and cleanUpOldDomain discards the shared domain whenever the page is left backwards or
 * loading fails.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.Node;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class BetterLearningWizardDataSummary extends BetterLearningWizardPage {
  /**
   * Chosen type per column name, kept across visits to the page so earlier choices survive;
   * entries are pruned and revalidated on every preparePanel.
   */
  private HashMap<String, String> selectedNodeTypes = new HashMap<String, String>();
  /**
   * Column name to column index, only for non-empty columns whose name a node accepted; cleared
   * and refilled on each preparePanel.
   */
  private HashMap<String, Integer> nodeNames = new HashMap<String, Integer>();
  /**
   * These strings are both the combo box items and the stored values, so the equals tests in
   * pageFinishedNext and preparePreSelectedNodeTypes depend on them matching exactly.
   */
  private final static String NUMBERED = "Numbered";
  private final static String INTERVAL = "Interval";
  private final static String LABELLED = "Labelled";
  private final static String CONTINUOUS = "Continuous";

  public BetterLearningWizardDataSummary() {
    setLayout(new BorderLayout());
  }

  public String getTitle() {
    return GarverenGUIConstants.get("WIZARDS_DATA_SUMMARY_Nodes_Summary");
  }

  public String getHelpURL() {
    return "pages/Manual/Wizards/HelpPanes/LearningWizard/NodesSummary.html";
  }

  public void preparePanel(int step) {
    removeAll();
    share.closeButton.setEnabled(false);

    // The page only builds nodes when the wizard owns a domain it will delete on exit; otherwise
    // it reports an error and closes the wizard.
    if (!share.deleteDomainOnExit) {
      new GarverenGUIError(GarverenGUIConstants.get("WIZARDS_DATA_SUMMARY_ERROR_Not_Designed_For_Persistent_Domains"));
      share.closeWizard();
    } else if (step == 1) {
      share.gotoPrevPage();
    } else {
      // Must run before nodeNames is read, because it rebuilds that map and fills the defaults the
      // combo boxes preselect.
      preparePreSelectedNodeTypes();

      JScrollPane intervalScroller;
      int numberOfNodes = nodeNames.size();
      // One grid row per listed column, plus one spare row.
      JPanel numericPanel = new JPanel(new GridLayout(numberOfNodes + 1, 1));
      if (!SettingsParser.getPreferences().useTheme)
        numericPanel.setBackground(Color.WHITE);
      JPanel dummyPanel;
      String[] keys = nodeNames.keySet().toArray(new String[]{});
      JLabel nodeName, typeLabel;
      ArrayList values;
      boolean numericFound = false;
      // Rows are shown alphabetically rather than in HashMap order.
      Arrays.sort(keys);
      // Holds only the numeric rows' combo boxes, so the two bulk buttons below touch nothing
      // else.
      final ArrayList<JComboBox> comboBoxes = new ArrayList<JComboBox>();
      int ndxC;
      for (String key : keys) {
        dummyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        if (!SettingsParser.getPreferences().useTheme)
          dummyPanel.setBackground(Color.WHITE);
        nodeName = new JLabel(key);
        values = new ArrayList();
        ndxC = nodeNames.get(key).intValue();
        try {
          // The tests run in the same order as in preparePreSelectedNodeTypes, so a column that
          // passes the number test is always offered Numbered/Continuous, even if it would also
          // pass the interval test.
          if (share.dataset.columnDataAreNumbers(ndxC)) {
            values.add(NUMBERED);
            values.add(CONTINUOUS);
            numericFound = true;
          } else if (share.dataset.columnDataAreIntervals(ndxC)) {
            values.add(INTERVAL);
          } else {
            values.add(LABELLED);
          }

        } catch (ExceptionGarveren e) {
          // A data set failure stops building midway and closes the wizard.
          new GarverenGUIError(e);
          share.closeWizard();
          return;
        }

        // With only one possible type there is nothing to choose, so the type is shown as a label
        // and stored directly.
        if (values.size() == 1) {
          typeLabel = new JLabel((String) values.get(0));
          dummyPanel.add(typeLabel);
          selectedNodeTypes.put(key, (String) values.get(0));
        } else {
          final JComboBox selectType = new JComboBox();
          if (!SettingsParser.getPreferences().useTheme)
            selectType.setBackground(Color.WHITE);
          final String myName = key;
          for (Object o : values) {
            selectType.addItem(o);
          }
          // The stored choice is preselected before the listener is attached, so this setup
          // selection does not fire it.
          selectType.setSelectedItem(selectedNodeTypes.get(key));
          selectType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              String selected = ((String) selectType.getSelectedItem());
              selectedNodeTypes.put(myName, selected);
            }
          });
          dummyPanel.add(selectType);
          comboBoxes.add(selectType);
        }
        dummyPanel.add(nodeName);
        numericPanel.add(dummyPanel);
      }
      JPanel correctPanel;
      correctPanel = new JPanel(new BorderLayout());
      if (!SettingsParser.getPreferences().useTheme)
        correctPanel.setBackground(Color.WHITE);
      // Placing the grid at NORTH keeps the rows at their preferred height instead of stretching
      // them over the scroll area.
      correctPanel.add(numericPanel, BorderLayout.NORTH);
      intervalScroller = new JScrollPane(correctPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      add(intervalScroller, BorderLayout.CENTER);
      JButton tempButton;
      if (numericFound) {
        JPanel pl = new JPanel(new FlowLayout(FlowLayout.LEFT));
        tempButton = new JButton("Numeric -> Numbered");
        tempButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // setSelectedItem fires each box's action listener, so selectedNodeTypes is updated
            // along with the display.
            for (JComboBox box : comboBoxes) {
              box.setSelectedItem(NUMBERED);
            }
          }
        });
        pl.add(tempButton);


        tempButton = new JButton("Numeric -> Continuous");
        tempButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            for (JComboBox box : comboBoxes) {
              box.setSelectedItem(CONTINUOUS);
            }
          }
        });
        pl.add(tempButton);

        add(pl, BorderLayout.SOUTH);
      }
    }
  }

  public boolean pageFinishedClose(boolean forced) {
    // Closing the wizard from this page is never refused.
    return true;
  }

  public boolean pageFinishedNext() {
    try {
      // Clean up first, then produce the domain.
      cleanUpOldDomain();
      ContinuousChanceNode contNode;
      share.domain = new Domain();
      // The API log file for the new domain is named after the wizard's name, with an .hlg
      // extension, in the main frame's log directory.
      APILogFile.openLogFile(share.domain, Garveren.mainFrame.getLogFileDir() + share.name + ".hlg");

      String key;
      int valueIndex;

      // HashMap order, so nodes are created in no particular column order.
      Iterator iter = selectedNodeTypes.keySet().iterator();
      while (iter.hasNext()) {
        key = (String) iter.next();
        valueIndex = nodeNames.get(key).intValue();
        try {
          if (selectedNodeTypes.get(key).equals(CONTINUOUS)) {
            // A continuous node gets only its name here; its data come in with the cases added
            // below.
            contNode = new ContinuousChanceNode(share.domain);
            contNode.setName(key);
          } else {
            // Labelled, Interval and Numbered nodes are created from the data set.
            share.domain.createDiscreteNode(share.dataset, valueIndex);
          }
        } catch (Exception e) {
          // A failed node is reported and skipped while the loop goes on, so the domain can end up
          // with fewer nodes than chosen.
          new GarverenGUIError(GarverenGUIConstants.get("WIZARDS_DATA_SUMMARY_ERROR_Could_Not_Create_Node") +
            key + "'. " + e.getMessage());
        }
      }
    } catch (Exception e) {
      new GarverenGUIError(e);
      return false;
    }
    try {
      DataMatrix.addCases(share.domain, share.dataset);
      // The page advances only if at least one node was created.
      return (share.domain.getNodes().size() > 0);
    } catch (Exception e2) {
      new GarverenGUIError(GarverenGUIConstants.get("WIZARDS_DATA_SUMMARY_ERROR_Could_Not_Add_Cases") + e2.getMessage());
      // De-construct the new domain.
      cleanUpOldDomain();
      return false;
    }
  }

  public boolean pageReverted() {
    // Going back discards the built domain so the next forward pass rebuilds it from the current
    // choices.
    cleanUpOldDomain();
    return true;
  }

  private void preparePreSelectedNodeTypes() {
    // Default value on all nodes.
    //
    // Also: Auto-fill all nodes that are missing in the selectedNodeTypes with
    // the default, and remove all nodes in selectedNodeTypes that a node that
    // is uncertain of it's type.
    Domain dummyDomain = null;
    ArrayList duplicateNames = new ArrayList();
    try {
      nodeNames.clear();
      // The throwaway domain exists only to test each column name: a name that setName rejects
      // leaves the column out of nodeNames.
      dummyDomain = new Domain();
      long number = share.dataset.getNumberOfColumns();
      String name;
      Node node;
      for (long ndxC = 0; ndxC < number; ndxC++) {
        name = share.dataset.getColumnName(ndxC);
        node = new LabelledDCNode(dummyDomain);
        try {
          // The duplicate check comes before the put, so a later non-empty column with the same
          // name replaces the earlier index; for example, columns "A" at 0 and 3 record "A" once
          // as a duplicate and map "A" to 3.
          if (nodeNames.containsKey(name)) {
            duplicateNames.add(name);
          }
          node.setName(name);
          // Empty columns get neither a row nor a node.
          if (!share.dataset.columnIsEmpty(ndxC)) {
            nodeNames.put(name, new Integer((int) ndxC));
          }
        } catch (ExceptionGarveren e) {
          node.delete();
        }
      }
      dummyDomain.delete();
      // Remove all selections for nodes that doesn't exist in the current
      // data set, and add default values other nodes, where the nodes's type
      // don't match the data set.
      String[] keys = selectedNodeTypes.keySet().toArray(new String[]{});
      for (String key : keys) {
        if (!nodeNames.containsKey(key)) {
          selectedNodeTypes.remove(key);
        }
      }
      for (String key : nodeNames.keySet()) {
        int ndxC = nodeNames.get(key).intValue();

        String nodeType = selectedNodeTypes.get(key);
        // A stored Labelled choice is kept unchecked; Numbered or Continuous survives only on
        // numeric columns, and Interval only on interval columns.
        if (nodeType != null &&
          (nodeType.equals(NUMBERED) || nodeType.equals(CONTINUOUS))) {
          if (!share.dataset.columnDataAreNumbers(ndxC)) {
            nodeType = null;
          }
        } else if (nodeType != null && nodeType.equals(INTERVAL)) {
          if (!share.dataset.columnDataAreIntervals(ndxC)) {
            nodeType = null;
          }
        }
        // Default order: numbers give Numbered, intervals give Interval, and anything else gives
        // Labelled.
        if (nodeType == null) {
          if (share.dataset.columnDataAreNumbers(ndxC)) {
            selectedNodeTypes.put(key, NUMBERED);
          } else if (share.dataset.columnDataAreIntervals(ndxC)) {
            selectedNodeTypes.put(key, INTERVAL);
          } else {
            selectedNodeTypes.put(key, LABELLED);
          }
        }
      }
      // All duplicated names are reported together in one message.
      if (duplicateNames.size() != 0) {
        String info = "";
        for (Object name1 : duplicateNames) {
          info += ((String) name1) + " ";
        }
        new GarverenGUIError(GarverenGUIConstants.get("WIZARDS_DATA_SUMMARY_ERROR_Columns_Share_Names") + info);
      }
    } catch (Exception e2) {
      // On any failure nodeNames is emptied, so preparePanel shows no rows; the wizard is closed
      // and the throwaway domain deleted if it still lives.
      new GarverenGUIError(e2);
      nodeNames.clear();
      share.closeWizard();
      try {
        if (dummyDomain != null && dummyDomain.isAlive()) {
          dummyDomain.delete();
        }
      } catch (Exception eee) {
      }
    }
  }

  /**
   * Does nothing when share.domain is null; otherwise deletes the domain if it is alive and always
   * clears the reference, reporting any failure instead of throwing it.
   */
  private void cleanUpOldDomain() {
    try {
      if (share.domain != null) {
        if (share.domain.isAlive()) {
          share.domain.delete();
        }
        share.domain = null;
      }
    } catch (Exception exception) {
      new GarverenGUIError(exception);
    }
  }
}
