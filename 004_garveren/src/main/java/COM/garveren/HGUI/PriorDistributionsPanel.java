/*
 * Builds a two-tab wizard page that shows and edits one chance node's probability table and, on
 * the second tab, its experience table. Each tab picks the node in its own combo box. The two
 * combo boxes are filled by separate NodeListModel instances built the same way from the domain,
 * and their listeners keep them on the same index. Button handlers rewrite table contents through
 * getData and setData, or hand nodes to TableInitializer, and then redraw the visible
 * InternalTable, found through getLocalTable, with setNode. Table type 1 means probability table
 * and 2 means experience table throughout; the static updateGuiAndDomainTables aligns experience
 * tables and GUI table views with the domain.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Wizard Panel used to specify prior distribution knowledge.
 */
public class PriorDistributionsPanel extends WizardPanel
{
  Domain domain;
  /**
   * View of the selected node's probability table on the Distributions tab. It stays null when
   * there are no chance nodes or its construction failed; the resize listener and the reset
   * methods check for that.
   */
  InternalTable priorTable;
  JButton resetAll, resetSelected;
  JButton randomizeAll, randomizeSelected;
  /**
   * Node selector for the Distributions tab. Its model's node list is also the set that every
   * all-tables operation iterates, on both tabs.
   */
  JComboBox variable;  
  /**
   * Set while one combo box's listener moves the other combo to the same index. The other listener
   * then still refreshes its own table but does not move the first combo back.
   */
  private boolean updating = false;

  /**
   * View of the selected node's experience table. It is built once, rebound later with setNode,
   * and kept after a table is deleted so that a later selection or Create can reuse it.
   */
  InternalTable experienceTable;
  JButton resetAllExperience, resetSelectedExperience;
  JButton initializeAllExperience, initializeSelectedExperience;
  JButton deleteExperience, createExperience;  
  JComboBox variableExperience;
  /**
   * Holder of either a table view or the "No Experience Table" label. Both tab builders assign it,
   * and the experience tab is built second. Once both tabs exist it therefore refers to the
   * experience tab's holder, which the listeners swap contents in and the resize listener
   * measures.
   */
  JPanel tableToNorth;

  /**
   * Creates an instance of the panel for specifying prior distribution knowledge.
   * @param d the domain to which the panel applies.
   * @param buttons an array of buttons.
   */
  public PriorDistributionsPanel(Domain d, JButton[] buttons)
  {
    super("Prior Distribution Knowledge");
    this.buttons = buttons;
    domain = d;
    
    // Tables are generated before any view is built so that each chance node has tables to show. A
    // failure is only reported, and construction goes on.
    try
    {
      domain.generateTables();
    }
    catch (Exception e)
    {
      new GarverenGUIError(e.getMessage() + " " + 
          "The generation of tables has failed due to at least one invalid expression. " +
          "Some tables have not been generated correctly");
    }

    // Set the image
    setImage(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("images/prior_knowledge.jpg")));


    // Builds the prior tab and then the experience tab, in that order, which is what leaves
    // tableToNorth pointing at the experience holder.
    interior = createInterior();
    addComponents();

    addComponentListener(
      new ComponentAdapter() 
      {
        // On each resize, each existing view is capped at the interior's width and at the holder's
        // height less 2 pixels. It is then sent a COMPONENT_RESIZED event sourced from this panel,
        // and only after both views are updated is this panel laid out.
        public void componentResized(ComponentEvent e) 
        {
          if (priorTable != null)
          {
            // The height comes from the experience tab's holder, so the prior view is capped by
            // the other tab's height too.
            priorTable.setMaxSize(interior.getWidth(), tableToNorth.getHeight()-2);
            priorTable.dispatchEvent(new ComponentEvent(PriorDistributionsPanel.this, ComponentEvent.COMPONENT_RESIZED));
          }

          if (experienceTable != null)
          {
            experienceTable.setMaxSize(interior.getWidth(), tableToNorth.getHeight()-2);
            experienceTable.dispatchEvent(new ComponentEvent(PriorDistributionsPanel.this, ComponentEvent.COMPONENT_RESIZED));
          }

          doLayout();
        }
      }
      );    
  }

  /**
   * @return interior component (the actual wizard page content).
   */
  private Component createInterior()
  {
    JTabbedPane interior = new JTabbedPane();
    try
    {
      // createExperiencePanel can throw ExceptionGarveren, and createPriorDistributionsPanel
      // reports its own errors.
      interior.addTab("Distributions", createPriorDistributionsPanel());
      interior.addTab("Experience", createExperiencePanel());
    }
    catch (ExceptionGarveren e)
    {
      // On failure both tabs are dropped and the pane instead shows two lines: a fixed text and
      // the exception's message.
      interior.removeAll();
      interior.setLayout(new BorderLayout());
      JPanel t_panel = new JPanel(new GridLayout(2,1));
      t_panel.add(new JLabel(GarverenGUIConstants.get("str_unable_to_initialize_")));
      t_panel.add(new JLabel(e.getMessage()));
      interior.add(t_panel, BorderLayout.NORTH);
    }
    return interior;
  }  

  /**
   * @return panel with prior distributions.
   */
  private JPanel createPriorDistributionsPanel()
  {
    JPanel panel = new JPanel(new BorderLayout(10,10));    
    JPanel pv_panel = new JPanel(new GridLayout(2,1));

    variable = new JComboBox(new NodeListModel(domain));
    // With no chance nodes the tab is left empty, and priorTable, tableToNorth and all four
    // buttons stay null.
    if (variable.getItemCount() == 0)
      return panel;
    // The first entry is selected before the listener is added, so no item event fires during
    // construction, while variableExperience does not exist yet.
    variable.setSelectedIndex(0);    
    variable.addItemListener(
        new ItemListener() 
        {
          // Runs for both the DESELECTED and SELECTED event of one change; each run reads the
          // current selection, so the second run repeats the same work.
          public void itemStateChanged(ItemEvent e) 
          {
            if (!updating)
            {
              updating = true;
              // Index-based syncing relies on both models listing the same nodes in the same
              // order.
              variableExperience.setSelectedIndex(variable.getSelectedIndex());
              updating = false;
            }

            priorTable.invalidate();
            COM.garveren.HAPI.Node node = ((NodeWrapper)variable.getSelectedItem()).node;       
            priorTable.setNode(node);
            // The four buttons are enabled only for discrete nodes, since randomizeSelectedTable
            // and randomizeAllTables change only DiscreteChanceNode tables.
            resetAll.setEnabled(node instanceof DiscreteChanceNode);
            resetSelected.setEnabled(node instanceof DiscreteChanceNode);
            randomizeSelected.setEnabled(node instanceof DiscreteChanceNode);
            randomizeAll.setEnabled(node instanceof DiscreteChanceNode);
            validate();
          }
        }
    );

    pv_panel.add(new JLabel("Variable"));
    pv_panel.add(variable);

    JPanel var_panel = new JPanel(new BorderLayout());
    var_panel.add(pv_panel, BorderLayout.WEST);

    tableToNorth = new JPanel(new BorderLayout());
    try  
    {
      // A continuous node gets 4 as the third InternalTable argument and any other node gets 1. If
      // construction fails, the error is shown and priorTable stays null, so the holder stays
      // empty.
      if (((NodeWrapper)variable.getSelectedItem()).node instanceof ContinuousChanceNode)
      	priorTable = new InternalTable(((NodeWrapper)variable.getSelectedItem()).node, this, 4);
      else
        priorTable = new InternalTable(((NodeWrapper)variable.getSelectedItem()).node, this, 1);    
    }
    catch (ExceptionGarveren e)
    {
      WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), this); 
    }

    JPanel button_panel = new JPanel(new GridLayout(1,2));
    TitledPanel reset = new TitledPanel("Reset");
    reset.setLayout(new GridLayout(2,1));
    
    //Reset Selected Button
    resetSelected = new JButton("Selected");                                                  
    resetSelected.addActionListener(
    	new ActionListener()
    	{
    		public void actionPerformed(ActionEvent e)
    		{                      
    			// The two-argument overload maps table type 1 to the value 1, so every entry of
    			// this node's probability table becomes 1.
    			resetSelectedTable(1, ((NodeWrapper)variable.getSelectedItem()).node);
    		  // The status text appends the selected wrapper, which prints as the node's label or
    		  // name.
    		  writeStatus(GarverenGUIConstants.get("str_reset_probability_table_for_") + variable.getSelectedItem());
    		}
    	}
    );

    //Reset all Button
    resetAll = new JButton("All");
    resetAll.addActionListener(
    	new ActionListener()
    	{
    		public void actionPerformed(ActionEvent e)
    		{             	 
    			// Only an OK answer to the confirmation dialog lets the operation run.
    			if (confirmOperation(RESET_ALL_CPT))
    			{
    				// Sets every entry of each discrete node's probability table to 1; continuous
    				// nodes are skipped for table type 1. The selected node is passed only so that
    				// the view can be rebound afterwards.
    				resetAllTables(1, ((NodeWrapper)variable.getSelectedItem()).node);
        		writeStatus(GarverenGUIConstants.get("str_reset_all_probability_tables"));
    			}
    		}
    	}
    );
      	
    reset.add(resetSelected);
    reset.add(resetAll);
    
    TitledPanel randomize = new TitledPanel("Randomize");
    randomize.setLayout(new GridLayout(2,1));

    //Randomize Selected Button
    randomizeSelected = new JButton("Selected");
    randomizeSelected.addActionListener(
    	new ActionListener()
    	{
    		public void actionPerformed(ActionEvent e)
    		{
    			// Replaces the selected table with random weights normalised per row; a continuous
    			// node is left unchanged.
    			randomizeSelectedTable(1, ((NodeWrapper)variable.getSelectedItem()).node);
        		writeStatus(GarverenGUIConstants.get("str_randomized_probability_table_for_") + variable.getSelectedItem());
    		}
    	}
    );

    //Randomize All Button
    randomizeAll = new JButton("All");
    randomizeAll.addActionListener(
        	new ActionListener()
        	{
        		public void actionPerformed(ActionEvent e)
        		{
        			if (confirmOperation(RANDOMIZE_ALL_CPT))
        			{
        				// Randomizes each discrete node's probability table in turn, then redraws
        				// the selected one.
        				randomizeAllTables(1, ((NodeWrapper)variable.getSelectedItem()).node);
        		    writeStatus(GarverenGUIConstants.get("str_randomized_all_probability_tables"));
        			}
        		}
        	}
        );
      	

    randomize.add(randomizeSelected);
    randomize.add(randomizeAll);
    
    button_panel.add(reset);
    button_panel.add(randomize);
               
    // When priorTable could not be built, the holder is added empty.
    if (priorTable != null)
    {
      tableToNorth.add(priorTable,BorderLayout.NORTH);
      priorTable.setBorder(BorderFactory.createLineBorder(Color.black));
    }
    panel.add(var_panel,BorderLayout.NORTH);
    panel.add(tableToNorth,BorderLayout.WEST);
    panel.add(button_panel,BorderLayout.SOUTH);    
    
    return panel;    
  }  
  
  /**
   * True while the experience holder shows the placeholder label instead of experienceTable. While
   * it is true, getLocalTable returns null so the operations do not redraw a hidden view, and the
   * listeners use it to decide whether to put the view back.
   */
  boolean tablePanelEmpty=false;
  
  /**
   * Keys for confirmOperation. The reset methods also use the first two as fill values:
   * RESET_ALL_CPT is 0 and RANDOMIZE_ALL_CPT is 1. On an experience table, a value of 1 means
   * initialize through TableInitializer rather than fill.
   */
  private static final int RESET_ALL_CPT = 0;
  private static final int RANDOMIZE_ALL_CPT = 1;
  private static final int RESET_ALL_EXPERIENCE = 2;
  private static final int INITIALIZE_ALL_EXPERIENCE = 3;
  
  /**
   * @return panel with experience tables.
   * @throws ExceptionGarveren
   */
  private JPanel createExperiencePanel() throws ExceptionGarveren
  {
    JPanel p_panel = new JPanel(new BorderLayout(10,10));    
    JPanel pv_panel = new JPanel(new GridLayout(2,1));

    variableExperience = new JComboBox(new NodeListModel(domain));

    if (variableExperience.getItemCount() == 0)
    {
      return p_panel;
    }
    variableExperience.setSelectedIndex(0);    
    // As on the first tab, the listener is added after the first entry is selected, so it does not
    // fire during construction.
    variableExperience.addItemListener(new ExperienceTableListener());

    pv_panel.add(new JLabel("Variable"));
    pv_panel.add(variableExperience);

    JPanel var_panel = new JPanel(new BorderLayout());
    var_panel.add(pv_panel, BorderLayout.WEST);

    tableToNorth = new JPanel(new BorderLayout());
    // A view is built only when the first node already has an experience table. Otherwise
    // experienceTable stays null and the placeholder is shown further down.
    if (((NodeWrapper)variableExperience.getSelectedItem()).node instanceof DiscreteChanceNode && 
        ((DiscreteChanceNode)((NodeWrapper)variableExperience.getSelectedItem()).node).hasExperienceTable())
    {
      try  
      {
        experienceTable = new InternalTable(((NodeWrapper)variableExperience.getSelectedItem()).node, 
                                            this, 
                                            2);    
      }
      catch (ExceptionGarveren e)
      {
        WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), this); 
      }
    }
    if (((NodeWrapper)variableExperience.getSelectedItem()).node instanceof ContinuousChanceNode && 
        ((ContinuousChanceNode)((NodeWrapper)variableExperience.getSelectedItem()).node).hasExperienceTable())
    {
      try  
      {
        experienceTable = new InternalTable(((NodeWrapper)variableExperience.getSelectedItem()).node, 
                                            this, 
                                            2);    
      }
      catch (ExceptionGarveren e)
      {
        WizardError.showError(GarverenGUIConstants.get("str_error"), 
                              e.getMessage(), this); 
      }
    }

    JPanel button_panel = new JPanel(new GridLayout(1,3));
    TitledPanel reset = new TitledPanel("Reset");
    reset.setLayout(new GridLayout(2,1));
    
    //Reset Selected Button
    resetSelectedExperience = new JButton("Selected");                                                  
    resetSelectedExperience.addActionListener(
    	new ActionListener()
    	{
    		public void actionPerformed(ActionEvent e)
    		{                      
    			// Table type 2 maps to the value 0, so every entry of this node's experience table
    			// becomes 0.
    			resetSelectedTable(2,((NodeWrapper)variableExperience.getSelectedItem()).node);
    		  writeStatus(GarverenGUIConstants.get("str_reset_experience_table_for_") + variableExperience.getSelectedItem());
    		}
    	}
    );

    //Reset all Button
    resetAllExperience = new JButton("All");
    resetAllExperience.addActionListener(
    	new ActionListener()
    	{
    		public void actionPerformed(ActionEvent e)
    		{       
    		  if (confirmOperation(RESET_ALL_EXPERIENCE))
    		  {
      			// Sets every entry of each existing experience table to 0, for discrete and
      			// continuous nodes alike; nodes without one are skipped.
      			resetAllTables(2, ((NodeWrapper)variableExperience.getSelectedItem()).node);
            writeStatus(GarverenGUIConstants.get("str_reset_all_experience_tables"));
    		  }
    		}
    	}
    );
    
    reset.add(resetSelectedExperience);
    reset.add(resetAllExperience);
    
    TitledPanel initialize = new TitledPanel("Initialize");
    initialize.setLayout(new GridLayout(2,1));

    //Initialize Selected Button
    initializeSelectedExperience = new JButton("Selected");
    initializeSelectedExperience.addActionListener(
        	new ActionListener()
        	{
        		public void actionPerformed(ActionEvent e)
        		{                     
        			// The value 1 on an experience table selects initialization: the node goes to
        			// a TableInitializer owned by this panel's window instead of being filled.
        			resetSelectedTable(2, ((NodeWrapper)variableExperience.getSelectedItem()).node, 1);
        			writeStatus(GarverenGUIConstants.get("str_initialized_experience_table_for_") + variableExperience.getSelectedItem());
        		}
        	}
        );

    //Initialize All Button
    initializeAllExperience = new JButton("All");
    initializeAllExperience.addActionListener(
        	new ActionListener()
        	{
        		public void actionPerformed(ActionEvent e)
        		{
        			if (confirmOperation(INITIALIZE_ALL_EXPERIENCE))
        			{
        				// Collects every node that has an experience table and passes them all to
        				// a single TableInitializer.
        				resetAllTables(2, ((NodeWrapper)variableExperience.getSelectedItem()).node,
        											 1);
        				writeStatus(GarverenGUIConstants.get("str_initialized_all_experience_tables"));
        			}
        		}
        	}
        );
      	

    initialize.add(initializeSelectedExperience);
    initialize.add(initializeAllExperience);
    
    TitledPanel existence = new TitledPanel("Table Existence");
    existence.setLayout(new GridLayout(2,1));

    //Create Table Button
    createExperience = new JButton("Create");
    // Create is enabled only when the first node lacks an experience table, and Delete only when
    // it has one; other node kinds count as having none.
    boolean hasTable = false;
    if (((NodeWrapper)variableExperience.getSelectedItem()).node instanceof DiscreteChanceNode)
    {
    	DiscreteChanceNode node = (DiscreteChanceNode)((NodeWrapper)variableExperience.getSelectedItem()).node;
    	hasTable = node.hasExperienceTable();
    } else if (((NodeWrapper)variableExperience.getSelectedItem()).node instanceof ContinuousChanceNode)
    {
    	ContinuousChanceNode node = (ContinuousChanceNode)((NodeWrapper)variableExperience.getSelectedItem()).node;
    	hasTable = node.hasExperienceTable();
    }
    
    createExperience.setEnabled(!hasTable);
    createExperience.addActionListener(new CreateExperienceTableListener());
    
    //Deletes Table Button
    deleteExperience = new JButton("Delete");
    deleteExperience.setEnabled(hasTable);
    deleteExperience.addActionListener(new DeleteExperienceTableListener());
    
    existence.add(createExperience);
    existence.add(deleteExperience);
               
    button_panel.add(reset);
    button_panel.add(initialize);
    button_panel.add(existence);
    
    if (experienceTable != null)
    {
      tableToNorth.add(experienceTable,BorderLayout.NORTH);
      experienceTable.setBorder(BorderFactory.createLineBorder(Color.black));
    }
    else 
    {
      // No view was built, so the placeholder takes its place and the buttons are set as for a
      // node without a table. Reset All and both Initialize buttons stay enabled.
      tableToNorth.add(new JLabel("No Experience Table"),BorderLayout.NORTH);
      tablePanelEmpty = true;
      createExperience.setEnabled(true);
      deleteExperience.setEnabled(false);
      resetSelectedExperience.setEnabled(false);
    }
    
    p_panel.add(var_panel,BorderLayout.NORTH);
    p_panel.add(tableToNorth,BorderLayout.WEST);
    p_panel.add(button_panel,BorderLayout.SOUTH);    
    
    return p_panel;    
  }  
  
  /*************************************************************************************
   * Reset or initialize operations
   *************************************************************************************/

  /**
   * Resets the table selected by tableType operation on node for prior or experience table.
   * This method will reset elements to zero for the experience table and to one for the
   * probability table.
   * @param tableType
   * @param node
   */  
  private void resetSelectedTable(int tableType, COM.garveren.HAPI.Node node)
  {
    // Type 2 fills with 0 and any other type with 1. The constants are used here only for their
    // numeric values, so a value of 1 reaching the three-argument method on type 1 means fill with
    // 1, not randomize.
    resetSelectedTable(tableType, node, (tableType == 2) ? RESET_ALL_CPT : RANDOMIZE_ALL_CPT);
  }  

  /**
   * Resets or initializes the table selected by tableType operation on node for prior or experience 
   * table. The value variable is a flag used for resetting or initializing.
   * @param tableType can only be prior or experience table
   * @param node node for which the table needs changing
   * @param value constant that identifies the type of operation required
   */  
  private void resetSelectedTable(int tableType, COM.garveren.HAPI.Node node, int value)
  {
    try
    {
      // Only an experience table combined with the value 1 goes to TableInitializer. The cast
      // requires this panel's window ancestor to be a JDialog.
      if (tableType == 2 && value == RANDOMIZE_ALL_CPT)
      {
        new TableInitializer((JDialog)SwingUtilities.getWindowAncestor(this), node, 1);        
      }
      else
      {
        if (node instanceof DiscreteChanceNode) 
        {
          // Every entry gets the same value; a four-entry table becomes 1, 1, 1, 1 for a prior
          // reset or 0, 0, 0, 0 for an experience reset.
          Table table = getTable(tableType, (DiscreteChanceNode)node); 
          double[] d = table.getData();
          for(int i=0; i<d.length; i++)
          {
            d[i] = value;
          }
          table.setData(d);
        }
        else if (node instanceof ContinuousChanceNode)
        {
          Table table = getTable(tableType, (ContinuousChanceNode)node); 
          double[] d = table.getData();
          for(int i=0; i<d.length; i++)
          {
            d[i] = value;
          }
          table.setData(d);
        }
      }
      // Redraws the view for this table type, if it is shown, by rebinding it to the node.
      InternalTable localTable = getLocalTable(tableType);
      if (localTable != null)
        localTable.setNode(node);
    }
    catch (ExceptionGarveren e)
    {
      WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), this); 
    }
  }

  /**
   * Resets all probability tables for all nodes that have probability tables of the 
   * type specified.
   * @param tableType can only be prior or experience table
   * @param node
   */   
  private void resetAllTables(int tableType, COM.garveren.HAPI.Node node)
  {
    // Uses the same value mapping as the two-argument resetSelectedTable.
    resetAllTables(tableType, node, (tableType == 2) ? RESET_ALL_CPT : RANDOMIZE_ALL_CPT);
  }

  
  /**
   * Resets or initializes all probability tables for all nodes that have probability tables of the 
   * type specified, value specifies the value used to reset or initialize elements.
   * @param tableType can only be prior or experience table
   * @param node
   * @param value  
   */   
  private void resetAllTables(int tableType, COM.garveren.HAPI.Node node, int value)
  {
    try
    {
      if (tableType == 2 && value == RANDOMIZE_ALL_CPT)
      {
        // Only discrete and continuous nodes that currently have an experience table are gathered,
        // in list order.
        NodeList nl = new NodeList();
        Iterator nodes = ((NodeListModel)variable.getModel()).getNodes().iterator();
        while (nodes.hasNext())
        {
          COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)nodes.next();
          if (n instanceof DiscreteChanceNode && ((DiscreteChanceNode)n).hasExperienceTable())
          {
            nl.add(n);
          } else if (n instanceof ContinuousChanceNode && ((ContinuousChanceNode)n).hasExperienceTable())
          {
            nl.add(n);
          }
        }
        new TableInitializer((JDialog)SwingUtilities.getWindowAncestor(this), nl, 1);
      }
      else
      {
        // Discrete nodes are filled for either table type, continuous nodes only for type 2.
        // getTable gives null for a node without an experience table, and such nodes are skipped.
        Iterator nodes = ((NodeListModel)variable.getModel()).getNodes().iterator();
        while (nodes.hasNext())
        {
          COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)nodes.next();
          if (n instanceof DiscreteChanceNode)
          {
            Table table = getTable(tableType, (DiscreteChanceNode)n); 
            if (table != null)
            {
              double[] d = table.getData();
              for(int i=0; i<d.length; i++)
              {
                d[i] = value;
              }
            table.setData(d);
            }
          }
          if (n instanceof ContinuousChanceNode && tableType == 2)
          {
            Table table = getTable(tableType, n); 
            if (table != null)
            {
              double[] d = table.getData();
              for(int i=0; i<d.length; i++)
              {
                d[i] = value;
              }
            table.setData(d);
            }
          }
        }
      } 
      // Rebinds the visible view to the node the caller passed, which need not be one of the nodes
      // changed.
      InternalTable table = getLocalTable(tableType);
      if (table != null)
        table.setNode(node);
    }
    catch (ExceptionGarveren e)
    {
      WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), this); 
    }
  }
  
  /**
   * Randomizes the table selected by tableType operation on node for prior or experience table
   * @param tableType
   * @param node
   */  
  private void randomizeSelectedTable(int tableType, COM.garveren.HAPI.Node node)
  {
    // A new unseeded Random is created on each call, so repeated presses give different weights.
    Random r = new Random();
    try
    {
      if (node instanceof DiscreteChanceNode) 
      {
        Table table = getTable(tableType, (DiscreteChanceNode)node); 
        double[] d = table.getData();
        int[] int_d = new int[d.length];
        // Each weight lies in 1..100: nextInt()%100 is in -99..99, its absolute value in 0..99,
        // plus 1. No weight is 0, so no row sum in normalizeData is 0.
        for(int i=0; i<int_d.length; i++)
        {
          // will always have non zero values;
          int_d[i] = Math.abs(r.nextInt()%100)+1;
        }
            
        // Probability tables get each row normalised over the node's states; experience tables
        // receive the raw integers unchanged.
        if (tableType == 1)
        {
          d = normalizeData(int_d, ((DiscreteChanceNode)node).getNumberOfStates());
        }
        else
        {
          for(int i=0; i<d.length; i++)
          {
            d[i] = int_d[i];
          }
        }
        table.setData(d);
        
        // Redraws the view for this table type with the new values.
        getLocalTable(tableType).setNode((DiscreteChanceNode)node);
      }
    }
    catch (ExceptionGarveren e)
    {
      WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), this); 
    }
  }
  
  /**
   * Randomizes all probability tables for all nodes that have probability tables of the
   * type specified.
   * @param tableType can only be prior or experience table
   * @param node
   */   
  private void randomizeAllTables(int tableType, COM.garveren.HAPI.Node node)
  {
    Random r = new Random();
    try
    {
      // Applies the same weighting to every discrete node in the prior combo's list; continuous
      // nodes are left unchanged.
      Iterator nodes = ((NodeListModel)variable.getModel()).getNodes().iterator();
      while (nodes.hasNext())
      {
        COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)nodes.next();
        if (n instanceof DiscreteChanceNode)
        {
          Table table = getTable(tableType, (DiscreteChanceNode)n); 
          double[] d = table.getData();
          int[] int_d = new int[d.length];
          for(int i=0; i<int_d.length; i++)
          {
            // will always have non zero values
            int_d[i] = Math.abs(r.nextInt()%100)+1;
          }
          
          if (tableType == 1)
          {
            d = normalizeData(int_d, ((DiscreteChanceNode)n).getNumberOfStates());
          }
          else
          {
            for(int i=0; i<d.length; i++)
            {
              d[i] = int_d[i];
            }
          }
          table.setData(d);
        }
      }
      
      InternalTable table = getLocalTable(tableType);
      if (table != null)
        table.setNode(node);
    }
    catch (ExceptionGarveren e)
    {
      WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), this); 
    }
  }
  
  /*************************************************************************************
   * Helper
   *************************************************************************************/
  
  /**
   * Returns the appropriate table for the operation requested.
   * @param tableType
   * @param node
   * @return the table, or null if the node has no table of that type
   */
  private Table getTable(int tableType, COM.garveren.HAPI.Node node)
  {
    // Type 1 gives the node's own table. Type 2 gives its experience table, or null when it has
    // none, and any other type gives null. A node that is not a DiscreteChanceNode is cast to
    // ContinuousChanceNode; any exception, including a failed cast, is shown and results in null.
    Table table = null;
    try
    {
      switch (tableType)
      {
        case 1:
          table = (node instanceof DiscreteChanceNode) ? ((DiscreteChanceNode)node).getTable() : 
                                          ((ContinuousChanceNode)node).getTable();
          break;

        case 2:
          table = (node instanceof DiscreteChanceNode) ? ((DiscreteChanceNode)node).hasExperienceTable() ? 
                                          ((DiscreteChanceNode)node).getExperienceTable() : null :
                                          ((ContinuousChanceNode)node).hasExperienceTable() ?
                                          ((ContinuousChanceNode)node).getExperienceTable() : null;
          break;
      }
    }
    catch (Exception e)
    {
      WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), this);
    }
    return table;
  }  

  /**
   * @param tableType
   * @return appropriate table depending on the operation required
   */
  private InternalTable getLocalTable(int tableType)
  {
    // Type 2 gives null while the placeholder is shown, so callers skip redrawing a view that is
    // not on screen; any type other than 1 or 2 also gives null.
    InternalTable table = null;
    switch (tableType)
    {
    case 1:
      table = priorTable;
      break;
    case 2:
      if (!tablePanelEmpty)
        table = (InternalTable)experienceTable;
      break;
    }
    return table;
  }
  
 
  /**
   * Normalize a set of values with the given number of states/columns
   * @param data unnormalized data to normalize
   * @param numberOfColumns number of columns (states)
   * @return normalized data as a double array
   */
  private double[] normalizeData(int[] data, int numberOfColumns)
  {
    // Rows are consecutive blocks of numberOfColumns entries, and each entry is divided by its own
    // row's sum and rounded to four decimals. For example, a row 1, 2, 1 has sum 4 and becomes
    // 0.25, 0.5, 0.25, while 1, 1, 1 becomes 0.3333 each, totalling 0.9999. Entries after the last
    // whole row stay 0.0, and a numberOfColumns of 0 throws ArithmeticException.
    double[] dd = new double[data.length];
    for(int i=0; i<data.length/numberOfColumns; i++)
    {
      long sum = 0;
      for(int j=0; j<numberOfColumns; j++)
      {
        sum += data[i*numberOfColumns+j];
      }
      // Round to four digit precision for probabilities
      for(int j=0; j<numberOfColumns; j++)
      {
        dd[i*numberOfColumns+j] = Math.round(10000.0*data[i*numberOfColumns+j]/sum)/10000.0;
      }
    }
    return dd;
  }
    
  /*************************************************************************************
   * Wizard panel interface
   *************************************************************************************/

  /**
   * Go back one Wizard panel
   */
  public void back()
  {
    // Before leaving, every discrete probability table is reset to 1 and every experience table to
    // 0, and then the previous page is reinitialized. The reset is skipped when the experience
    // combo has no selection, as happens when the domain has no chance nodes.
    if (variableExperience.getSelectedItem() != null)
    {
      resetAllTables(1, ((NodeWrapper)variableExperience.getSelectedItem()).node);
      resetAllTables(2, ((NodeWrapper)variableExperience.getSelectedItem()).node);
    }
    getPrevious().reInitialize();
  }
  


  /** returns help text for this Wizard panel */
  public String getHelpText()
  {
    return "";
  }

  /** @return domain */
  public Domain getDomain() { return domain; }

  /**
   * Refreshes the displayed tables for the currently selected variables.
   */
  protected void reInitialize()
  {
    // Returns at once when there are no nodes. Otherwise it rebinds both views to their combos'
    // current nodes, skipping the experience view while the placeholder is shown.
    if (variable.getSelectedItem() == null)
      return;
    COM.garveren.HAPI.Node node = ((NodeWrapper)variable.getSelectedItem()).node;
    getLocalTable(1).setNode(node);
    InternalTable table = getLocalTable(2);
    if (table != null)
      table.setNode(((NodeWrapper)variableExperience.getSelectedItem()).node);
  }

  /**
   * Asks the user to confirm an operation affecting all tables.
   * @param operation one of the RESET_ALL_CPT, RANDOMIZE_ALL_CPT, RESET_ALL_EXPERIENCE or
   *        INITIALIZE_ALL_EXPERIENCE constants
   * @return true if the user confirmed
   */
  private boolean confirmOperation(int operation)
  {
    // An unknown code leaves the message empty but still asks the user.
    String message = "";
    switch (operation)
    {
    case RESET_ALL_CPT:
      message = "This will reset all conditional probability tables.\nDo you want to proceed ?";
      break;
    case RANDOMIZE_ALL_CPT:
      message = "This will randomize all conditional probability tables.\nDo you want to proceed ?";
      break;
    case RESET_ALL_EXPERIENCE:
      message = "This will reset all Experience tables.\nDo you want to proceed ?";
      break;
    case INITIALIZE_ALL_EXPERIENCE:
      message = "This will initialize all Experience tables.\nDo you want to proceed ?";
      break;
    }
    // Only OK counts as consent; Cancel or closing the dialog returns false.
    return JOptionPane.showConfirmDialog(this, message, "Please confirm", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
  }

  /*************************************************************************************
   * Local classes
   *************************************************************************************/

  /**
   * Wraps a node for display in a combo box, showing its label or, if it has none, its name.
   */
  private class NodeWrapper
  {
    COM.garveren.HAPI.Node node;
    String label;
    /**
     * The node is stored before the label is read, so a wrapper keeps its node even when reading
     * the label fails.
     */
    public NodeWrapper(COM.garveren.HAPI.Node n)
    {
      node = n;
      try
      {
	    // The label falls back to the node's name when it is null or empty. If reading either
	    // throws, the error is shown and label stays null.
	    label = node.getLabel();
	    if ((label == null) || (label.length() == 0))
	      label = node.getName();
      }
      catch (Exception e)
      {
      	WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), PriorDistributionsPanel.this);
      }
    }
    /**
     * Supplies the combo box text and the node text appended to status messages.
     */
    public String toString() { return label; }
  }  
  
  /**
   * Custom item listener handles updating the experience table when a different variable is
   * selected.
   */
  private class ExperienceTableListener implements ItemListener
  {
    public void itemStateChanged(ItemEvent e) 
    {
      if (!updating)
      {
        updating = true;
        // Moves the prior combo to the same index; that combo's listener sees updating set and
        // only refreshes the prior view.
        variable.setSelectedIndex(variableExperience.getSelectedIndex());
        updating = false;
      }
      // For a chance node exactly one of node and dnode is non-null. For any other kind both are
      // null, which leads to the placeholder branch.
      ContinuousChanceNode node = (((NodeWrapper)variableExperience.getSelectedItem()).node instanceof ContinuousChanceNode)?
                                  (ContinuousChanceNode)((NodeWrapper)variableExperience.getSelectedItem()).node :
                                  null;

      DiscreteChanceNode dnode = (((NodeWrapper)variableExperience.getSelectedItem()).node instanceof DiscreteChanceNode)?
          (DiscreteChanceNode)((NodeWrapper)variableExperience.getSelectedItem()).node :
            null;

      try
      {
        tableToNorth.invalidate();
        if ((dnode  != null && dnode.hasExperienceTable()) ||
            (node != null && node.hasExperienceTable()))
        {
          // The view is built on the first node found to have an experience table, then reused for
          // later nodes through setNode.
          if (experienceTable == null)
          {
            experienceTable = new InternalTable((dnode != null) ? dnode : (COM.garveren.HAPI.Node)node,
                                                PriorDistributionsPanel.this,
                                                2);
            experienceTable.setBorder(BorderFactory.createLineBorder(Color.black));
          }            
          experienceTable.invalidate();
          experienceTable.setNode((dnode != null) ? dnode : (COM.garveren.HAPI.Node)node);

          // The view is put back into the holder only while the placeholder is showing; otherwise
          // it is already there.
          if (tablePanelEmpty)
          {
            tableToNorth.removeAll();
            tableToNorth.add(experienceTable,BorderLayout.NORTH);
          }
          tablePanelEmpty=false;
            
          createExperience.setEnabled(false);
          deleteExperience.setEnabled(true);
          resetSelectedExperience.setEnabled(true);
        }
        else
        {
          // The selected node has no experience table, so the placeholder replaces whatever the
          // holder showed and the buttons switch to the no-table state.
          tableToNorth.removeAll();
          tableToNorth.add(new JLabel("No Experience Table"),BorderLayout.NORTH);
          tablePanelEmpty = true;
          createExperience.setEnabled(true);
          deleteExperience.setEnabled(false);
          resetSelectedExperience.setEnabled(false);
        }
        tableToNorth.repaint();
      }
      catch (Exception ex)
      {
      	WizardError.showError(GarverenGUIConstants.get("str_error"), ex.getMessage(), PriorDistributionsPanel.this);
      }
      validate();
    }
  };

  /**
   * ActionListener to handle experience table creation
   *
   */
  private class CreateExperienceTableListener implements ActionListener
  {
    public void actionPerformed(ActionEvent evt)
    {
      try
      {    	  
        COM.garveren.HAPI.Node node = ((NodeWrapper)variableExperience.getSelectedItem()).node;                                                                                          
        // When the placeholder shows, it is replaced by the view bound to the selected node,
        // building the view first if none exists yet. When a view is already shown, only the
        // buttons and status change.
        if (tablePanelEmpty)
        {
          tableToNorth.invalidate();
          tableToNorth.removeAll();
          if (experienceTable == null)
          {
            experienceTable = new InternalTable(node,
                                                PriorDistributionsPanel.this,
                                                2);
            experienceTable.setBorder(BorderFactory.createLineBorder(Color.black));
          }
          experienceTable.setNode(node);
          tableToNorth.add(experienceTable,BorderLayout.NORTH);
          tablePanelEmpty = false;
          tableToNorth.validate();
          tableToNorth.repaint();
        }
          
        createExperience.setEnabled(false);
        deleteExperience.setEnabled(true);
        resetSelectedExperience.setEnabled(true);
        writeStatus("Created experience table for " + variableExperience.getSelectedItem());
        validate();
      } 
      catch (Exception ex) 
      {
      	WizardError.showError(GarverenGUIConstants.get("str_error"), ex.getMessage(), PriorDistributionsPanel.this);
      }
    }
  }  

  /**
   * ActionListener to handle experience table deletion
   *
   */
  private class DeleteExperienceTableListener implements ActionListener
  {
    public void actionPerformed(ActionEvent evt)
    {
      try
      {     	
        COM.garveren.HAPI.Node node = ((NodeWrapper)variableExperience.getSelectedItem()).node;
        // Looks up the selected node's experience table and deletes it. A node without one is left
        // as is, but the buttons and status message change either way, and experienceTable is kept
        // for reuse.
        Table table = (node instanceof DiscreteChanceNode) ? ((DiscreteChanceNode)node).hasExperienceTable() ?
                                        ((DiscreteChanceNode)node).getExperienceTable() : null :
                                        ((ContinuousChanceNode)node).hasExperienceTable() ?
                                        ((ContinuousChanceNode)node).getExperienceTable() : null;
        if (table != null)
        {
          table.delete();
          tableToNorth.invalidate();
          tableToNorth.removeAll();
          tableToNorth.add(new JLabel("No Experience Table"),BorderLayout.NORTH);
          tablePanelEmpty = true;
          tableToNorth.validate();
          tableToNorth.repaint();
        }
        
        createExperience.setEnabled(true);
        deleteExperience.setEnabled(false);
        resetSelectedExperience.setEnabled(false);
        writeStatus("Deleted experience table for " + variableExperience.getSelectedItem());
      } 
      catch (Exception ex) 
      {
      	WizardError.showError(GarverenGUIConstants.get("str_error"), ex.getMessage(), PriorDistributionsPanel.this);
      }
    }
  }
  
  /**
   * ComboBox model for listing the nodes of a domain.
   */
  private class NodeListModel extends DefaultComboBoxModel
  {
    /**
     * getSize and getElementAt read this list, so DefaultComboBoxModel's own element storage is
     * never filled and only the current selection is kept there.
     */
    ArrayList<NodeWrapper> nodes;
    /**
     * Raw nodes in the same order as the wrappers in nodes; the all-tables operations iterate this
     * list.
     */
    ArrayList<COM.garveren.HAPI.Node> addedNodes = new ArrayList<COM.garveren.HAPI.Node>();
    public NodeListModel(Domain domain)
    {
      nodes = new ArrayList<NodeWrapper>();
      // When the domain's user data is a Class, each chance node is replaced by the last entry of
      // its getSource() list. A source reached from several domain nodes is listed only once.
      if (domain.getUserData() instanceof COM.garveren.HAPI.Class)
      {
        try
        {
          Iterator allNodes = domain.getNodes().iterator();
          while(allNodes.hasNext())
          {
            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)allNodes.next();
            COM.garveren.HAPI.Node _n = null;
            if (n instanceof DiscreteChanceNode || n instanceof ContinuousChanceNode)
            {
              _n = (COM.garveren.HAPI.Node)n.getSource().getLast();
            }
            if (_n != null && !addedNodes.contains(_n))
            {
              addedNodes.add(_n);
              nodes.add(new NodeWrapper(_n));
            }
          }
        } 
        catch (Exception e) 
        {
        	// An exception stops the scan; nodes added before it stay listed.
        	WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), PriorDistributionsPanel.this);
        }
      } else 
      {
        try
        {
          Iterator allNodes = domain.getNodes().iterator();
          while(allNodes.hasNext())
          {
            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)allNodes.next();
            // Otherwise every discrete and continuous node of the domain is listed as is, in
            // getNodes order.
            if (n instanceof DiscreteChanceNode)
            {
              nodes.add(new NodeWrapper(n));
              addedNodes.add(n); 
            }
            if (n instanceof ContinuousChanceNode)
            {
            	nodes.add(new NodeWrapper(n));
            	addedNodes.add(n);               	
            }
          }
        }
        catch (Exception e)
        {
        	WizardError.showError(GarverenGUIConstants.get("str_error"), e.getMessage(), PriorDistributionsPanel.this);
        }
      }
    }
    public int getSize() { return nodes.size(); }
    public Object getElementAt(int index) { return nodes.get(index); }
    /**
     * Returns the addedNodes field itself, in the same order as the combo entries.
     */
    public ArrayList<COM.garveren.HAPI.Node> getNodes() { return addedNodes;}
  }
  
  /**
   * Without a Class in the domain's user data, this collects the GUI nodes of all chance nodes.
   * With one, it collects every entry of the network panel of each home class, and aligns each
   * domain chance node's experience table with its source's. It then syncs each collected node's
   * experience display and calls updateTable on it. Any exception ends the whole update and is
   * reported through GarverenGUIError.
   */
  public static void updateGuiAndDomainTables(Domain domain)
  {
    try
    {
      boolean use_class = domain.getUserData() != null && 
                          domain.getUserData() instanceof COM.garveren.HAPI.Class;
      
      // Build list of nodes to iterate over updating the tables.
      Vector nodes_for_updating_table = new Vector();
      if (!use_class)
      {
        for (COM.garveren.HAPI.Node node : domain.getNodes())
        {
          // getGUINode is cast to the GUI Node type for every node, but only chance nodes' GUI
          // nodes are collected.
          Node guiNode = (Node)node.getGUINode();
          if (node instanceof DiscreteChanceNode ||
              node instanceof ContinuousChanceNode)
          {
            nodes_for_updating_table.add(guiNode);
          }
        }                
      } else
      {
        // Distinct home classes, in first-seen order, of the last source node of each domain node;
        // nodes whose home class is null are not counted.
        ArrayList networks = new ArrayList();
        for (COM.garveren.HAPI.Node node : domain.getNodes())
        {
          COM.garveren.HAPI.Class node_class = node.getSource().getLast().getHomeClass();
          if (node_class != null && !networks.contains(node_class))
          {
            networks.add(node_class);
          }
        }
        
        Iterator networkI = networks.iterator();
        while (networkI.hasNext())
        {
          COM.garveren.HAPI.Class net = (COM.garveren.HAPI.Class)networkI.next();
          // Every entry of the class's panel nodeList is collected, whatever its kind.
          for (Node n : GarverenGUIFrame.getNetworkPanel(net).nodeList)
          {
            nodes_for_updating_table.add(n);
          }
        }
                
        for (COM.garveren.HAPI.Node node : domain.getNodes())
        {
          COM.garveren.HAPI.Node hapiNode = (COM.garveren.HAPI.Node) node.getSource().getLast();
          DiscreteChanceNode dNode = (node instanceof DiscreteChanceNode) ? 
                                      (DiscreteChanceNode)node : 
                                      null;
          DiscreteChanceNode dhapiNode = (hapiNode instanceof DiscreteChanceNode) ? 
                                          (DiscreteChanceNode)hapiNode : 
                                          null;

          if (dNode != null)
          {
            // Requires the source node to be discrete whenever the domain node is. The two nodes
            // are compared only for whether each has an experience table.
            if (dNode.hasExperienceTable() != dhapiNode.hasExperienceTable())
            {
              if (dhapiNode.hasExperienceTable())
              {
                // Called with its result unused when the source has an experience table and this
                // node has none.
                dNode.getExperienceTable();
              } else
              {
                // When this node has an experience table and the source does not, this node's
                // table is deleted.
                dNode.getExperienceTable().delete();
              }
            }
          }
          
          ContinuousChanceNode cNode = (node instanceof ContinuousChanceNode) ? 
              (ContinuousChanceNode)node : 
              null;
          ContinuousChanceNode cHapiNode = (hapiNode instanceof ContinuousChanceNode) ? 
              (ContinuousChanceNode)hapiNode : 
                null;

          // Applies the same alignment to continuous nodes, again requiring the source to be of
          // the same kind.
          if (cNode != null)
          {
            if (cNode.hasExperienceTable() != cHapiNode.hasExperienceTable())
            {
              if (cHapiNode.hasExperienceTable())
              {
                cNode.getExperienceTable();
              } else
              {
                cNode.getExperienceTable().delete();
              }
            }
          }
        }        
      }
      
      // Iterate over the chance nodes updating table if showExperience needs to be updated.
      Iterator chanceI = nodes_for_updating_table.iterator();
      while (chanceI.hasNext())
      {
        // For a GUI node whose API node is a chance node and whose table view exists, experience
        // display is switched only when it differs from whether the node has an experience table.
        Node n = (Node)chanceI.next();
        COM.garveren.HAPI.Node hapiNode = n.getAPINode();
        DiscreteChanceNode dhapiNode = (hapiNode instanceof DiscreteChanceNode) ? 
                                        (DiscreteChanceNode)hapiNode : 
                                        null;

        ContinuousChanceNode cNode = (hapiNode instanceof ContinuousChanceNode) ? 
            (ContinuousChanceNode)hapiNode : 
              null;

               
        // only chance nodes can have experience tables.
        if (dhapiNode != null || cNode != null)
        {
          if (n != null)
          {
            if (n.getTable() != null && n.getTable().getTable() != null)
            {
              NodeTable nodeTable = n.getTable().getTable();
              boolean hasExperience = false;
              if (dhapiNode != null)
              {
                hasExperience = dhapiNode.hasExperienceTable();
              } else if (cNode != null)
              {
                hasExperience = cNode.hasExperienceTable();
              }
              if (nodeTable.showExperience() != hasExperience)
              {
                nodeTable.showExperience(hasExperience);
              }
            }
          }           
        }
        
        if (n != null)
        {
          // updateTable runs for every collected node, whether or not it is a chance node.
          n.updateTable();
        }        
      }
    }
    catch (Exception ex)
    {
      // One failure ends the whole update; nodes not yet reached keep their old views.
      new GarverenGUIError(ex);
    }
  }

}
