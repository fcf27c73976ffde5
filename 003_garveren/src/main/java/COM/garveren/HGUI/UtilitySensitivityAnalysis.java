/*
 * A modal dialog that measures how the target decision's expected utility and decision utilities
 * respond to edits in the tables of other nodes in its domain. The user adds chance or utility
 * nodes one at a time, and each becomes an item that holds its own editable copy of that node's
 * table. Compute runs every item in turn. Each run restores the saved policies, installs the
 * item's edited data, propagates, updates policies and reads the results, then writes the node's
 * original data back. After an add and after Compute the saved policies are reapplied again.
 * Decision-utility tables made by a run are deleted when an item is removed, the list is cleared
 * or the window closes.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;
import COM.garveren.HAPI.UtilityNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;

public class UtilitySensitivityAnalysis extends GarverenAnalysisDialog {
   final DiscreteDecisionNode targetDecision;
   final Domain domain;
   /**
    * Snapshot of the domain's policies taken when the dialog opens. Every item computation starts
    * from it, so results do not depend on which items ran earlier.
    */
   final GarverenGUIUtils.PolicyBackup orgPolicies;
   private JPanel resultPanel;
   private JScrollPane resultScroll;
   private JButton add, remove, clear;
   private JComboBox nodeSelect;
   /**
    * nodes and nodeNames are parallel: combo box index i names nodes.get(i). Decision nodes are
    * skipped before the DiscreteNode test, so they are left out even if they would pass it.
    */
   private final NodeList nodes;
   private final String[] nodeNames;
   /**
    * Kept in the same order as the children of resultPanel, so Remove can take the last entry from
    * both.
    */
   private ArrayList<AnalysisItem> results = new ArrayList<AnalysisItem>();
   
   public UtilitySensitivityAnalysis(DiscreteDecisionNode targetDecision) throws ExceptionGarveren {
      super(Garveren.mainFrame.getSelectedNetworkFrame(),
            "Utility Sensitivity Analysis",true);
      this.minimum.setSize(800, 600);
      helpPage = "descr_utility_sensitivity.html";
      this.targetDecision=targetDecision;
      this.domain=this.targetDecision.getHomeDomain();
      this.orgPolicies=new GarverenGUIUtils.PolicyBackup(domain);
      nodes=new NodeList();
      // Only discrete nodes and utility nodes become selectable parameters; other node kinds are
      // ignored.
      for (Node node : domain.getNodes()) {
         if (node instanceof DiscreteDecisionNode)
            continue;
         if (node instanceof DiscreteNode || node instanceof UtilityNode)
            nodes.add(node);
      }
      nodeNames=new String[nodes.size()];
      int i=0;
      for (Node node : nodes)
         nodeNames[i++] = GarverenGUIUtils.getNodeTitle(node);
      this.setResizable(true);
      this.setContentPane(createContent());
      this.pack();
      GarverenGUIUtils.centerComponent(Garveren.mainFrame, this);
      // Frees any decision-utility tables still held by items once the dialog has been closed.
      this.addWindowListener(new WindowAdapter() {
          public void windowClosed(WindowEvent e) {
             deleteTables();
          }
      });
   }

   protected JButton getPerformButton() {
      JButton button = new JButton("Compute");
      button.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            computeAll();
         }
      });
      return button;
   }

   protected JPanel createContent() throws ExceptionGarveren {
      JPanel panel = new JPanel(new BorderLayout());
      JTabbedPane tab = new JTabbedPane();
      tab.add("Analysis", createAnalysisPanel());
      panel.add(tab);
      panel.add(getButtonPanel(1), BorderLayout.SOUTH);
      return panel;
   }

   private JPanel createAnalysisPanel() {
      JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      panel.add(new JLabel("Parameter: "));
      nodeSelect=new JComboBox(nodeNames);
      panel.add(nodeSelect);
      // With no eligible nodes the combo box and the Add button stay disabled, so the Add handler
      // never looks up a missing selection.
      nodeSelect.setEnabled(nodes.size()>0);
      add=new JButton("Add");
      add.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            try {
               Node node=nodes.get(nodeSelect.getSelectedIndex());
               // The item constructor already runs a computation, which changes the domain's
               // policies, so the saved policies are reapplied right after.
               AnalysisItem item=new AnalysisItem(node);
               results.add(item);
               resultPanel.add(item);
               try {
                  orgPolicies.restorePolicies(domain);
               } catch (Exception ex) {
                  new GarverenGUIError(ex);
               }
            } catch (ExceptionGarveren e) {
               new GarverenGUIError(e);
            }
            // Remove and Clear are enabled only while at least one item exists. validate lays out
            // the scroll area again after its children change.
            remove.setEnabled(results.size()>0);
            clear.setEnabled(results.size()>0);
            resultScroll.validate();
         }
      });
      panel.add(add);
      add.setEnabled(nodes.size()>0);
      remove = new JButton("Remove");
      remove.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            // Guard against an empty list, in which case only the button states are refreshed.
            if (results.size() > 0) {
               AnalysisItem item = results.get(results.size() - 1);
               // The item's table is deleted before the item is dropped, because afterwards
               // nothing refers to it.
               item.deleteTable();
               results.remove(item);
               resultPanel.remove(item);
            }
            remove.setEnabled(results.size()>0);
            clear.setEnabled(results.size()>0);
            resultScroll.validate();
            
         }
      });
      panel.add(remove);
      clear = new JButton("Clear");
      clear.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            // Tables must be deleted before results is cleared, since clearing leaves no way to
            // reach the items.
            deleteTables();
            resultPanel.removeAll();
            results.clear();
            remove.setEnabled(false);
            clear.setEnabled(false);
            resultScroll.validate();
         }
      });
      panel.add(clear);
      JPanel resultPanelFrame = new JPanel(new BorderLayout());
      resultPanelFrame.add(panel, BorderLayout.NORTH);
      resultPanel = new JPanel();
      BoxLayout layout = new BoxLayout(resultPanel, BoxLayout.Y_AXIS);
      resultPanel.setLayout(layout);
      resultPanel.setBackground(Color.white);
      // Placing resultPanel at NORTH of a wrapper keeps the item column at its preferred height
      // instead of stretching it over the viewport.
      JPanel tmpPanel = new JPanel(new BorderLayout());
      tmpPanel.add(resultPanel, BorderLayout.NORTH);
      tmpPanel.setBackground(Color.white);
      resultScroll = new JScrollPane(tmpPanel);
      // Simple scroll mode repaints the whole visible area on each scroll rather than copying
      // pixels.
      resultScroll.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
      resultPanelFrame.add(resultScroll, BorderLayout.CENTER);
      return resultPanelFrame;
   }
   
   private void deleteTables() {
      for (AnalysisItem ai: results)
	      ai.deleteTable();
   }
   
   private void computeAll() {
      for (AnalysisItem ai : results)
         ai.compute();
      // Items may have replaced their result tables, so the scroll area is laid out again before
      // the policies are restored.
      resultScroll.validate();
      try {
         orgPolicies.restorePolicies(domain);
      } catch (Exception e) {
         new GarverenGUIError(e);
      }
   }
   
   @SuppressWarnings("serial")
   private class AnalysisItem extends JPanel {
      /**
       * data is the working copy that the parameter table view is built over. orgData is the
       * node's table content as read at creation, and it is written back after each computation.
       */
      final double[] data, orgData;
      final JLabel euLabel=new JLabel("EU(\u0394) = (not computed)");
      final JPanel decisionTablePanel = new JPanel(new GridLayout(1, 1));
      final Node sensitivityNode;
      final Table sensitivityTable;
      Table decisionUtilities = null;

      AnalysisItem(Node node) throws ExceptionGarveren {
         super(new BorderLayout());
         sensitivityNode = node;
         sensitivityTable=sensitivityNode.getTable();
         orgData=sensitivityTable.getData();
         // Copied element by element so that edits to data never reach orgData.
         data=new double[orgData.length];
         for (int i=0;i<data.length;i++)
            data[i]=orgData[i];
         // target panel
         JPanel target=new JPanel(new BorderLayout());
         target.setOpaque(false);
         this.add(target, BorderLayout.WEST);
         decisionTablePanel.add(new JLabel("(not computed)"));
         decisionTablePanel.setOpaque(false);
         target.add(decisionTablePanel, BorderLayout.CENTER);
         target.add(euLabel,BorderLayout.SOUTH);
         target.setBorder(BorderFactory.createTitledBorder(
            "Target: " + GarverenGUIUtils.getNodeTitle(targetDecision)));
         // parameter panel
         JPanel parameter=new JPanel(new BorderLayout());
         parameter.setOpaque(false);
         parameter.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
         this.add(parameter, BorderLayout.CENTER);
         // pack table
         GTablePack tablePack=DiscreteGTablePacker.pack(sensitivityNode, sensitivityTable, data, true);
         for (GTable table : tablePack.tables) {
            table.setBackground(Color.white);
            table.enableHorizontalScroll(false);
            table.enableVerticalScroll(false);
            table.enableBottomBorder(false);
            table.enableRightBorder(false);
         }
         JPanel tableFrame=new JPanel(new GridLayout(1, 1));
         tableFrame.setOpaque(false);
         tableFrame.setBorder(BorderFactory.createTitledBorder(
               "Parameter: "+GarverenGUIUtils.getNodeTitle(sensitivityNode)));
         tableFrame.add(tablePack);
         parameter.add(tableFrame, BorderLayout.CENTER);
         
         this.setOpaque(false);
         this.setBorder(BorderFactory.createEmptyBorder(5, 0, 15, 0));
         compute();
      }
      
      public void compute() {
         // Frees the result table of the previous run before a new one is requested.
         deleteTable();
         try {
            orgPolicies.restorePolicies(domain);
            sensitivityTable.setData(data);
            // Sum propagation with normal evidence, then a policy update, and only then the
            // expected utility is read, so it reflects the policies chosen under the edited
            // parameter.
            domain.propagate(Domain.H_EQUILIBRIUM_SUM,Domain.H_EVIDENCE_MODE_NORMAL);
            domain.updatePolicies();
            double eu=domain.getExpectedUtility();
            // Values whose magnitude is below 0.0001 are printed with 4 as the second argument and
            // all others with 6. For example, 0.00005 takes the first branch and 12.5 the second.
            euLabel.setText("EU(\u0394) = " + (Math.abs(eu)<0.0001?
                  GarverenGUIUtils.printDouble(eu, 4, true):GarverenGUIUtils.printDouble(eu, 6, true)));
            decisionUtilities=targetDecision.getDecisionUtilities();
            GTablePack tablePack=DiscreteGTablePacker.pack(targetDecision, decisionUtilities, null, false);
            for (GTable table : tablePack.tables) {
               table.setBackground(Color.white);
               table.enableHorizontalScroll(false);
               table.enableVerticalScroll(false);
               table.enableBottomBorder(false);
               table.enableRightBorder(false);
            }
            DiscreteGTablePacker.expandAll(tablePack);
            tablePack.setBackground(Color.white);
            // For each discrete parent that has a selected state, every other state is collapsed.
            // A parent with three states and state 1 selected has states 0 and 2 toggled. A
            // negative selection leaves that parent fully expanded.
            for (Node node : targetDecision.getParents()) {
               if (node instanceof DiscreteNode) {
                  DiscreteNode dn=(DiscreteNode)node;
                  long selState=dn.getSelectedState();
                  if (selState>=0)
                     for (long state=0; state<dn.getNumberOfStates(); state++)
                        if (selState!=state)
                           DiscreteGTablePacker.toggleCollapse(tablePack,dn,(int)state);
               }
            }
            decisionTablePanel.removeAll();
            decisionTablePanel.add(tablePack);
         } catch (Exception ex) {
            // Any failure during the run only marks the label. The table panel keeps whatever it
            // showed after deleteTable.
            euLabel.setText("EU(\u0394) = (ERROR)");
         }
         // This sits in a separate try so the original data is written back even when the
         // computation failed.
         try {
            sensitivityTable.setData(orgData);
         } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
         }
      }

      public void deleteTable() {
         try {
            // The isAlive check keeps an already deleted table from being deleted again, and the
            // placeholder label returns only when a live table is removed.
            if (decisionUtilities != null && decisionUtilities.isAlive()) {
	            decisionTablePanel.removeAll();
	            decisionTablePanel.add(new JLabel("(not computed)"));
	    		decisionUtilities.delete();
	         }
	      } catch (ExceptionGarveren e) {
	         e.printStackTrace();
	      }
         // Reset in every case, so later calls skip the deletion until a new run stores a table.
         decisionUtilities = null;
	   }
   }
}
