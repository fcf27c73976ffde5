/*
 * Lets the user pick, per dataset column, the kind of node it becomes, then builds a new
 * wizard-owned domain from those picks and fills it with the dataset's rows.
 * preparePreSelectedNodeTypes maps each usable, non-empty column name to its index in nodeNames
 * and reconciles selectedNodeTypes with the column data. preparePanel draws one sorted row per
 * name, either a fixed label or a combo box that writes back into selectedNodeTypes.
 * pageFinishedNext reads both maps to create nodes, and cleanUpOldDomain deletes the previous
 * domain on advance, on going back and when adding cases fails.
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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class BetterLearningWizardDataSummary extends BetterLearningWizardPage {
  /**
   * Chosen type per column name, one of the four constants below. It persists between visits, so
   * earlier picks survive where the data still allow them.
   */
  private HashMap<String, String> selectedNodeTypes = new HashMap<String, String>();
  /**
   * Column name to column index, only for columns whose name a node accepted and whose data are
   * not empty.
   */
  private HashMap<String, Integer> nodeNames = new HashMap<String, Integer>();
  private static final String numbered = "Numbered";
  private static final String interval = "Interval";
  private static final String labelled = "Labelled";
  private static final String continuous = "Continuous";


	public BetterLearningWizardDataSummary() {
    setLayout(new BorderLayout());
	}

  public String getTitle() {return "Nodes Summary";}
	public String getHelpURL() {return "help/nodesSummary.htm";}


  public void preparePanel(int message) {
    // The page is rebuilt from scratch on every visit, and Close stays disabled while it is shown.
    removeAll();
    share.closeButton.setEnabled(false);
    // Persistent domains are refused; a message of 1 skips back to the previous page instead of
    // building this one.
    if (!share.deleteDomainOnExit) {
      new GarverenGUIError("The summary page is not designed for being used on persistent domains!");
      share.closeWizard();
    } else if (message == 1) share.gotoPrevPage();
    else {
      preparePreSelectedNodeTypes();
      int numberOfNodes = nodeNames.size();
      JPanel selectionPanel = new JPanel(new GridLayout(numberOfNodes+1, 1)); {
        selectionPanel.setBackground(Color.WHITE);
        String[] names = nodeNames.keySet().toArray(new String[0]);
        boolean hasNumbereds = false;
        Arrays.sort(names);
        ArrayList<JComboBox> allSelectors = new ArrayList<JComboBox>();
        for (String myName : names) {
          JPanel line = new JPanel(new FlowLayout(FlowLayout.LEFT)); {
            line.setBackground(java.awt.Color.WHITE);
            JLabel l = new JLabel(myName);
            ArrayList<String> options = new ArrayList<String>();
            int columnIndex = nodeNames.get(myName).intValue();
            try {
              // Numeric columns may become Numbered or Continuous; interval and other columns get
              // one fixed type. Example: a column of 1, 2, 3 gets a combo box, while a column of
              // words shows the text "Labelled".
              if (share.dataset.columnDataAreNumbers(columnIndex)) {
                options.add(numbered);
                options.add(continuous);
                hasNumbereds = true;
              } else if (share.dataset.columnDataAreIntervals(columnIndex)) {
                options.add(interval);
              } else {
                options.add(labelled);
              }
            } catch (ExceptionGarveren e) {
              new GarverenGUIError(e);
              share.closeWizard();
              return;
            }
            // With a single possible type there is nothing to choose, so it is shown as text and
            // recorded directly.
            if (options.size() == 1) {
              line.add(new JLabel(options.get(0)));
              selectedNodeTypes.put(myName, options.get(0));
            } else {
              JComboBox selectType = new JComboBox(); {
                selectType.setBackground(Color.WHITE);
                String selectType_name = myName;
                for (String s : options) selectType.addItem(s);
                selectType.setSelectedItem(selectedNodeTypes.get(myName));
                selectType.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent event) {
                    String item = (String) selectType.getSelectedItem();
                    selectedNodeTypes.put(selectType_name, item);
                  }
                });
                line.add(selectType);
                allSelectors.add(selectType);
              }
            }
            line.add(l);
          }
          selectionPanel.add(line);
        }
        JPanel selectionPanel2 = new JPanel(new BorderLayout()); {
          selectionPanel2.setBackground(Color.WHITE);
          selectionPanel2.add(selectionPanel, BorderLayout.NORTH);
        }
        add(new JScrollPane(selectionPanel2, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
        // The bulk buttons appear only when some column is numeric, exactly when allSelectors is
        // non-empty. Each button sets every combo box, and their listeners carry the value into
        // selectedNodeTypes.
        if (hasNumbereds) {
          JPanel b = new JPanel(new FlowLayout(FlowLayout.LEFT));
          JButton tmpButton = new JButton("Numeric -> " + numbered); {
            tmpButton.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent event) {
                for (JComboBox m : allSelectors) m.setSelectedItem(numbered);
              }
            });
            b.add(tmpButton);
          }
          tmpButton = new JButton("Numeric -> " + continuous); {
            tmpButton.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent event) {
                for (JComboBox m : allSelectors) m.setSelectedItem(continuous);
              }
            });
            b.add(tmpButton);
          }
          add(b, BorderLayout.SOUTH);
        }
      }
    }
  }


  public boolean pageFinishedClose(boolean forced) {
    return true;
  }


  public boolean pageFinishedNext() {
    try {
      // The earlier domain is deleted first, so repeated Next/Back cycles never keep two domains.
      // The log path is the log directory joined directly with the wizard name and ".hlg".
      cleanUpOldDomain();
      share.domain = new Domain();
      share.domain.openLogFile(Garveren.mainFrame.getLogFileDir() +
                               share.name + ".hlg");
      for (String currentNode : selectedNodeTypes.keySet()) {
        int columnIndex = nodeNames.get(currentNode).intValue();
        try {
          // A failure on one node is reported, and the remaining nodes are still created.
          if (selectedNodeTypes.get(currentNode).equals(continuous)) {
            new ContinuousChanceNode(share.domain).setName(currentNode);
          } else {
              // Numbered, Interval and Labelled all go through createDiscreteNode with just the
              // column index; the chosen type is not passed on.
              share.domain.createDiscreteNode(share.dataset, columnIndex);
          }
        } catch (Exception e) {
          new GarverenGUIError("Could not create node '" + currentNode + "'. " + e.getMessage());
        }
      }
    } catch (Exception e) {
      new GarverenGUIError(e);
      return false;
    }
    try {
      // Advancing needs at least one node; if adding cases throws, the half-built domain is
      // deleted.
      DataMatrix.addCases(share.domain, share.dataset);
      return (share.domain.getNodes().size() > 0);
    } catch (Exception e) {
      new GarverenGUIError("Could not add cases. " + e.getMessage());
      cleanUpOldDomain();
      return false;
    }
  }


  public boolean pageReverted() {
    // Going back discards the domain built here, so the next Next rebuilds it from the current
    // choices.
    cleanUpOldDomain();
    return true;
  }


  private void preparePreSelectedNodeTypes() {
    Domain oldDomain = null;
    ArrayList<String> duplicatedColumnNames = new ArrayList<String>();
    try {
      nodeNames.clear();
      // A scratch domain only tests each column name: if setName on a labelled node there throws,
      // that node is deleted and the column is left out of nodeNames. The scratch domain is
      // deleted after the loop.
      oldDomain = new Domain();
      long numberOfColumns = share.dataset.getNumberOfColumns();
      for (long columnIndex=0; columnIndex<numberOfColumns; columnIndex++) {
        String name = share.dataset.getColumnName(columnIndex);
        Node n = new LabelledDCNode(oldDomain);
        try {
          // The check runs before setName, so a name already taken by an earlier non-empty column
          // is listed for the warning.
          if (nodeNames.containsKey(name)) duplicatedColumnNames.add(name);
          n.setName(name);
          if (!share.dataset.columnIsEmpty(columnIndex)) nodeNames.put(name, new Integer((int) columnIndex));
        } catch (ExceptionGarveren nameInUse) {
          n.delete();
        }
      }
      oldDomain.delete();

      // Picks for columns no longer present are dropped; iterating over a copied array allows
      // removal inside the loop.
      for (String s : selectedNodeTypes.keySet().toArray(new String[0])) {
        if (!nodeNames.containsKey(s)) selectedNodeTypes.remove(s);
      }

      for (String myName : nodeNames.keySet()) {
        int columnIndex = nodeNames.get(myName).intValue();
        String requestNodeType = selectedNodeTypes.get(myName);
        boolean matches = false;
        // A kept pick must still fit the data: Numbered or Continuous needs numbers, Interval
        // needs intervals, and Labelled always matches. Example: a column once set to Continuous
        // that now holds text falls back to a fresh default.
        if (requestNodeType != null &&
            (requestNodeType.equals(numbered) || requestNodeType.equals(continuous))) {
          matches = share.dataset.columnDataAreNumbers(columnIndex);
        } else if (requestNodeType != null && requestNodeType.equals(interval)) {
          matches = share.dataset.columnDataAreIntervals(columnIndex);
        } else {
          matches = true;
        }
        if (!matches) requestNodeType = null;
        // Defaults prefer Numbered, then Interval, then Labelled, the same order preparePanel
        // uses.
        if (requestNodeType == null) {
          if (share.dataset.columnDataAreNumbers(columnIndex)) {
            selectedNodeTypes.put(myName, numbered);
          } else if (share.dataset.columnDataAreIntervals(columnIndex)) {
            selectedNodeTypes.put(myName, interval);
          } else {
            selectedNodeTypes.put(myName, labelled);
          }
        }
      }
      // Duplicates only produce a warning listing the names separated by spaces; the page still
      // proceeds.
      if (duplicatedColumnNames.size() != 0) {
        String s = "";
        for (String tmpString : duplicatedColumnNames) s += tmpString + " ";
        new GarverenGUIError("Warning: Multiple columns share identical names: " + s);
      }
    } catch (Exception e) {
      // On failure nodeNames is emptied so no rows appear, the wizard closes and the scratch
      // domain is removed if still alive.
      new GarverenGUIError(e);
      nodeNames.clear();
      share.closeWizard();
      try {
        if (oldDomain != null && oldDomain.isAlive()) oldDomain.delete();
      } catch (Exception ee) {}
    }
  }


  private void cleanUpOldDomain() {
    try {
      if (share.domain != null) {
        // share.domain becomes null even when the domain was already dead, so later checks see no
        // domain.
        if (share.domain.isAlive()) share.domain.delete();
        share.domain = null;
      }
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
  }

}
