/*
 * Builds a wizard step with two tabs for the domain's discrete chance nodes: one edits their
 * conditional probability tables, the other their experience tables. Each tab has a combo box that
 * lists only discrete chance nodes, an InternalTable view of the selected node's table, and button
 * groups that overwrite table data through getData and setData. These act either on the selected
 * node or, after a confirm dialog, on every node, and then refresh the visible view with setNode.
 * Table type 1 means probability and 2 means experience throughout; getTable fetches a node's
 * table and getLocalTable the matching on-screen view. The flag tablePanelEmpty records whether
 * the Experience tab shows a label instead of a table, and the listeners keep it, the view and the
 * Create, Delete and Reset Selected buttons in step.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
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
import java.util.ListIterator;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * This component allows the user to edit the conditional probability tables,
 * reset them, randomize them etc.
 * One tab provides access to the conditional probability tables whilst the
 * other tab provides access to the experience tables.
 */
public class PriorDistributionsPanel extends WizardPanel 
{
  /**
   * Construct a panel for modifying prior distributions and associated
   * experience tables.
   * @param domain instance representing the domain for which tables shall
   * be modified
   * @param buttons array containing buttons usually allowing the user to move
   * between different panels.
   */
  public PriorDistributionsPanel (Domain domain, JButton[] buttons)
  {
    super ("Prior Distribution Knowledge");
    
    this.buttons = buttons;
    
    this.domain = domain;

    /**
     * Request the experience table of every discrete chance node. Anything
     * thrown here is ignored.
     */
    try
    {
      for(ListIterator i=domain.getNodes().listIterator();i.hasNext();)
      {
        Node tempNode = (Node)i.next();
        
        if(tempNode instanceof DiscreteChanceNode)
          ((DiscreteChanceNode)tempNode).getExperienceTable();
       }
    }
    catch(Exception exception)
    {
    }
    
    
    setImage (Toolkit.getDefaultToolkit ().createImage (ClassLoader.getSystemResource ("images/prior_knowledge.jpg")));
    
    interior = createInterior ();
    
    addComponents ();
    
    // On every resize, each existing table view is capped to the interior width and to the height
    // of tableToNorth less 2 pixels. A synthetic resize event is then sent to the view so it
    // recomputes its own layout against the new cap. Both views use the same tableToNorth, which
    // after construction is the Experience tab's container.
    addComponentListener (new ComponentAdapter ()
    {
      public void componentResized (ComponentEvent e)
      {
        if (priorTable != null)
        {
          priorTable.setMaxSize (interior.getWidth (), tableToNorth.getHeight () - 2);
          
          priorTable.dispatchEvent (new ComponentEvent (PriorDistributionsPanel.this, ComponentEvent.COMPONENT_RESIZED));
        }
        
        if (experienceTable != null)
        {
          experienceTable.setMaxSize (interior.getWidth (), tableToNorth.getHeight () - 2);
          experienceTable.dispatchEvent (new ComponentEvent (PriorDistributionsPanel.this, ComponentEvent.COMPONENT_RESIZED));
        }
        
        doLayout ();
      }
    });
  }
  
  /**
   * Create the interior panel containing the prior and experience table panels.
   * @returns representation of the interior panel. 
   */
  private Component createInterior ()
  {
    // The Distributions tab is built first, so its builder assigns tableToNorth before the
    // Experience builder assigns it again.
    JTabbedPane result = new JTabbedPane ();
    
    try 
    {
      result.addTab ("Distributions", createPriorDistributionsPanel ());
      result.addTab ("Experience", createExperiencePanel ());
    }
    catch (ExceptionGarveren exception)
    {
      // createExperiencePanel is the only builder that declares ExceptionGarveren. If it throws, both
      // tabs are dropped and only the error message is shown.
      result.removeAll ();
      
      result.setLayout (new BorderLayout ());
      
      JPanel temp = new JPanel (new GridLayout (2, 1));
      
      temp.add (new JLabel ("Unable to initialize : "));
      
      temp.add (new JLabel (exception.getMessage ()));
      
      result.add (temp, BorderLayout.NORTH);
    }
    
    return result;
  }
  
  /**
   * Create the tab used to edit the prior distributions.
   * @returns representation of the prior distribution tab.
   */
  private JPanel createPriorDistributionsPanel ()
  {
    JPanel result = new JPanel (new BorderLayout (10, 10));
    
    JPanel variableSelection = new JPanel (new GridLayout (2, 1));
    
    // The model holds only discrete chance nodes, so the casts to DiscreteChanceNode in the
    // listeners below always hold.
    variable = new JComboBox (new NodeListModel (this, domain));
    
    // With no discrete nodes the tab stays blank and priorTable stays null; the resize listener
    // and reInitialize check for that case before touching it.
    if (variable.getItemCount () == 0) return result;
    
    // Selecting the first entry ensures getSelectedItem is non-null when the table view is built
    // just below.
    variable.setSelectedIndex (0);
    
    // Points the single prior view at the newly selected node; the invalidate and validate pair
    // makes the panel lay out again for the new table size.
    variable.addItemListener (new ItemListener ()
    {
      public void itemStateChanged (ItemEvent e)
      {
        priorTable.invalidate ();
        
        priorTable.setNode ((DiscreteChanceNode)((NodeWrapper)variable.getSelectedItem ()).node);
        
        validate ();
      }
    });
    
    variableSelection.add (new JLabel ("Variable"));
    
    variableSelection.add (variable);

    JPanel variableToLeft = new JPanel (new BorderLayout ());
    
    variableToLeft.add (variableSelection, BorderLayout.WEST);
    
    tableToNorth = new JPanel (new BorderLayout ());
    
    // Mode 1 makes the view show the probability table. If construction throws, the error is
    // shown, priorTable stays null and no table is added further down.
    try { priorTable = new InternalTable (((NodeWrapper)variable.getSelectedItem ()).node, this, 1); }
    catch (ExceptionGarveren exception) { WizardError.showError ("Error", exception.getMessage (), this); }
    
    JPanel buttons = new JPanel (new GridLayout (1, 2));
    
    TitledPanel resetButtons = new TitledPanel ("Reset");
    
    resetButtons.setLayout (new GridLayout (2, 1));
    
    resetSelected = new JButton ("Selected");
    
    resetSelected.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {
        resetSelectedTable (1, ((NodeWrapper)variable.getSelectedItem ()).node);
        
        writeStatus ("Reset probability table for " + variable.getSelectedItem ());
      }
    });
    
    resetAll = new JButton ("All");
    
    resetAll.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {
        // Only the All actions ask for confirmation; the Selected buttons act at once.
        if (confirmOperation (RESET_ALL_CPT))
        {
          // The selected node is passed so that, after every table is overwritten, the view is
          // refreshed to show that node's new values.
          resetAllTables (1, ((NodeWrapper)variable.getSelectedItem ()).node);
          
          writeStatus ("Reset all probability tables"); 
        }
      }
    });
    
    resetButtons.add (resetSelected);
    
    resetButtons.add (resetAll);
    
    TitledPanel randomizeButtons = new TitledPanel ("Randomize");
    
    randomizeButtons.setLayout (new GridLayout (2, 1));
    
    randomizeSelected = new JButton ("Selected");
    
    randomizeSelected.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {
        randomizeSelectedTable (1, ((NodeWrapper)variable.getSelectedItem ()).node);
        
        writeStatus ("Randomized probability table for " + variable.getSelectedItem ());
      }
    });
    
    randomizeAll = new JButton ("All");
    
    randomizeAll.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {  
        if (confirmOperation (RANDOMIZE_ALL_CPT))
        {
          randomizeAllTables (1, ((NodeWrapper)variable.getSelectedItem ()).node);
          
          writeStatus ("Randomized all probability tables");
        }
      }
    });
    
    randomizeButtons.add (randomizeSelected);
    
    randomizeButtons.add (randomizeAll);
    
    buttons.add (resetButtons);
    
    buttons.add (randomizeButtons);
    
    if (priorTable != null)
    {
      tableToNorth.add (priorTable, BorderLayout.NORTH);
    
      priorTable.setBorder (BorderFactory.createLineBorder (Color.black));
    }
    
    result.add (variableToLeft, BorderLayout.NORTH);
    
    result.add (tableToNorth, BorderLayout.WEST);
    
    result.add (buttons, BorderLayout.SOUTH);
    
    return result;
  }
  
  /** Set when a label instead of an experience table is displayed. */
  boolean tablePanelEmpty = false;
  
  /** Use an Experience Table if one exists, otherwise display a label indicating there is none to show. */
  private JPanel createExperiencePanel ()
    throws ExceptionGarveren
  {
    JPanel result = new JPanel(new BorderLayout (10, 10));
    
    JPanel variableSelection = new JPanel(new GridLayout(2, 1));
    
    // Each tab has its own model instance, so the two tabs keep independent selections.
    variableExperience = new JComboBox (new NodeListModel(this, domain));
    
    if(variableExperience.getItemCount() == 0)
      return result;
    
    variableExperience.setSelectedIndex(0);
    
    // This listener swaps between the table view and the "No Experience Table" label as the
    // selection changes.
    variableExperience.addItemListener (new ExperienceTableListener());
    
    variableSelection.add (new JLabel("Variable"));
    
    variableSelection.add (variableExperience);

    JPanel variableToLeft = new JPanel (new BorderLayout());
    
    variableToLeft.add (variableSelection, BorderLayout.WEST);
    
    // Reassigning the field means every later use of tableToNorth refers to the Experience tab's
    // container; the Distributions tab's container is reachable only through its own result panel.
    tableToNorth = new JPanel(new BorderLayout());
    
    /**
     * Only nodes that are instances of DiscreteChanceNode may have or have
     * had experience tables.
     */
    if(((NodeWrapper)variableExperience.getSelectedItem ()).node instanceof DiscreteChanceNode 
       && ((DiscreteChanceNode)((NodeWrapper)variableExperience.getSelectedItem()).node).hasExperienceTable())
    {
      try
      {
        // Mode 2 makes the view show the experience table.
        experienceTable = new InternalTable(((NodeWrapper)variableExperience.getSelectedItem ()).node, this, 2);
      }
      catch(ExceptionGarveren exception)
      {
        WizardError.showError ("Error", exception.getMessage (), this);
      }
    }
    
    JPanel buttons = new JPanel(new GridLayout(1, 3));
    
    TitledPanel resetButtons = new TitledPanel("Reset");
    
    resetButtons.setLayout(new GridLayout(2, 1));
    
    // Reset Selected Table button.
    resetSelectedExperience = new JButton("Selected");
    
    resetSelectedExperience.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {
        resetSelectedTable(2, ((NodeWrapper)variableExperience.getSelectedItem ()).node);
        
        writeStatus("Reset experience table for " + variableExperience.getSelectedItem ());
      }
    });
    
   // Reset All Tables button.
   resetAllExperience = new JButton("All");
    
    resetAllExperience.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {  
        if (confirmOperation (RESET_ALL_EXPERIENCE))
        {
          resetAllTables(2, ((NodeWrapper)variableExperience.getSelectedItem ()).node);
          
          writeStatus ("Reset all experience tables"); 
        }
      }
    });
    
    resetButtons.add(resetSelectedExperience);
    
    resetButtons.add(resetAllExperience);
     
    TitledPanel initializeButtons = new TitledPanel("Initialize");
    
    initializeButtons.setLayout(new GridLayout(2, 1));
    
    // Initialize Selected Table button.
    initializeSelectedExperience = new JButton("Selected");
    
    initializeSelectedExperience.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {
        // Initialize differs from Reset only in the fill value: every entry becomes 1 instead of
        // 0.
        resetSelectedTable(2, ((NodeWrapper)variableExperience.getSelectedItem ()).node, 1);
        
        writeStatus("Initialized experience table for " + variableExperience.getSelectedItem ());
      }
    });
    
   // Initialize All Tables button.
   initializeAllExperience = new JButton("All");
    
    initializeAllExperience.addActionListener (new ActionListener ()
    {
      public void actionPerformed (ActionEvent e)
      {  
        if (confirmOperation (INITIALIZE_ALL_EXPERIENCE))
        {
          resetAllTables(2, ((NodeWrapper)variableExperience.getSelectedItem ()).node, 1);
          
          writeStatus ("Initialized all experience tables"); 
        }
      }
    });
    
    initializeButtons.add(initializeSelectedExperience);
    
    initializeButtons.add(initializeAllExperience);

    TitledPanel experienceExistence = new TitledPanel("Table Existence");

    experienceExistence.setLayout(new GridLayout(2, 1));
    
    createExperience = new JButton("Create");
    // Create and Delete start in opposite states, matching whether the first listed node already
    // has an experience table.
    boolean selectedNodeHasExperience = ((DiscreteChanceNode)((NodeWrapper)variableExperience.getSelectedItem()).node).hasExperienceTable();
    createExperience.setEnabled(!selectedNodeHasExperience);
    createExperience.addActionListener(new CreateExperienceTableListener());
    
    deleteExperience = new JButton("Delete");
    deleteExperience.setEnabled(selectedNodeHasExperience);
    deleteExperience.addActionListener(new DeleteExperienceTableListener());
    
    experienceExistence.add(createExperience);
    
    experienceExistence.add(deleteExperience);
    
    buttons.add(resetButtons);
    
    buttons.add(initializeButtons);
    
    buttons.add(experienceExistence);
    
    // The else branch also covers the case where the node has a table but building its view threw.
    if(experienceTable != null)
    {
      tableToNorth.add(experienceTable, BorderLayout.NORTH);
    
      experienceTable.setBorder(BorderFactory.createLineBorder (Color.black));
    }
    else
    {
      // No experience table exists. Construct a message to indicate this to the user.
      tableToNorth.add(new JLabel("No Experience Table"), BorderLayout.NORTH);
      
      // With this flag set, getLocalTable(2) returns null, so the bulk operations do not refresh a
      // view that is not displayed.
      tablePanelEmpty = true;
      
      createExperience.setEnabled(true);
      
      deleteExperience.setEnabled(false);
      
      // The experience table (the reset action) can not be changed until the table exists.
      resetSelectedExperience.setEnabled(false);
    }
    
    result.add(variableToLeft, BorderLayout.NORTH);
    
    result.add(tableToNorth, BorderLayout.WEST);
    
    result.add(buttons, BorderLayout.SOUTH);
    
    return result;
  }
  
  /**
   * Reset the contents of the internal table.
   * @param tableType representing the type of table.
   * @param node containing the table to modify.
   */
  private void resetSelectedTable (int tableType, Node node)
  {
    /* For a probability to 1, for an experience table to 0. */
    resetSelectedTable (tableType, node, tableType == 2 ? 0 : 1);
  }
  
  /**
   * Reset the contents of the internal table.
   * @param tableType representing the type of table.
   * @param node containing the table to modify.
   * @param value to reset each entry in the table to.
   */
  private void resetSelectedTable (int tableType, Node node, int value)
  {
    // Nodes that are not discrete chance nodes are ignored. The node's table is fetched with
    // getTable, every entry is overwritten with value and written back with setData, and then the
    // matching view is pointed at the node again so it redraws the new values.
    try
    {
      if (node instanceof DiscreteChanceNode)
      {
        Table table = getTable (tableType, (DiscreteChanceNode)node);
        
        // A null table means an experience table was requested from a node without one, or
        // fetching it failed and getTable has already shown the error; nothing is changed then.
        if (table == null)
          return;
        
        double[] data = table.getData ();
        
        for (int i = 0; i < data.length; ++i)
          data[i] = value;
        
        table.setData (data);
        
        // Refreshing the view must come after setData, or the view would still show the old
        // values.
        getLocalTable (tableType).setNode ((DiscreteChanceNode)node);
      }
    }
    catch (ExceptionGarveren exception)
    {
      WizardError.showError ("Error", exception.getMessage (), this);
    }
  }
  
  /**
   * Reset the contents of all tables of the given type.
   */
  private void resetAllTables (int tableType, Node node)
  {
    /* For a probability to 1, for an experience table to 0. */
    resetAllTables (tableType, node, tableType == 2 ? 0 : 1);
  }
  
  /**
   * Reset the contents of all tables of the given type.
   * @param tableType representing the type of table.
   * @param selectedNode the currently selected node. The display of the
   * tables must be updated if reset takes place which will modify this node.
   * @param value to reset table elements to
   */
  private void resetAllTables (int tableType, Node selectedNode, final int value)
  {
    try
    {
      NodeList nodes = domain.getNodes ();
      
      // Every discrete chance node in the domain is processed; nodes that lack a table of the
      // requested type are skipped rather than treated as an error.
      for (ListIterator nodePointer = nodes.listIterator (); nodePointer.hasNext (); )
      {
        Node node = (Node)nodePointer.next ();
        
        if (node instanceof DiscreteChanceNode)
        {
          Table table = getTable (tableType, (DiscreteChanceNode)node);
          
          if (table != null)
          {
            double[] data = table.getData ();
            
            for (int i = 0; i < data.length; ++i)
              data[i] = value;
            
            table.setData (data);
          }
        }
      }
      
      // Only one view is on screen per type, so only the selected node's view needs refreshing.
      // The null check covers the Experience tab while it shows its label.
      InternalTable active = getLocalTable (tableType);
      
      if (active != null)
        active.setNode ((DiscreteChanceNode)selectedNode);
    }
    catch (ExceptionGarveren exception)
    {
      WizardError.showError ("Error", exception.getMessage (), this); 
    }
  }
  
  /**
   * Randomize the contents of a table.
   * @param tableType representing the type of table.
   * @param node containing the table to be randomized.
   */
  private void randomizeSelectedTable (int tableType, Node node)
  {
    // A fresh generator is created on each call, so results are not reproducible between calls.
    Random rnd = new Random ();
    
    try
    {
      if (node instanceof DiscreteChanceNode)
      {
        Table table = getTable (tableType, (DiscreteChanceNode)node);
        
        double[] data = table.getData ();
        // Random integers are drawn at the table's size and kept separate from data, because
        // probability tables need them normalized before storing.
        int[] tempData = new int[data.length];
        
        for (int i = 0; i < tempData.length; ++i)
          tempData[i] = Math.abs (rnd.nextInt () % 100) + 1;
        
        if (tableType == 1)
        {
          // The state count is the block length; normalizeData treats each run of that many
          // consecutive entries as one distribution.
          int states = ((DiscreteChanceNode)node).getNumberOfStates ();
          
          data = normalizeData (tempData, states);
        }
        else
        {
          // Experience tables take the raw integers 1..100 as counts, with no normalizing.
          for (int i = 0; i < data.length; ++i)
            data[i] = tempData[i];
        }
        
        table.setData (data);
        
        // The view is refreshed only after the new data is stored.
        getLocalTable (tableType).setNode ((DiscreteChanceNode)node);
      }
    }
    catch (ExceptionGarveren exception)
    {
      WizardError.showError("Error", exception.getMessage (), this);
    }
  }
  
  /**
   * Randomize the contents of all tables.
   * @param tableType representing the type of table.
   * @param selectedNode the currently selected node. The display of the
   * tables must be updated if randomizing will modify this node.
   */
  private void randomizeAllTables (int tableType, Node selectedNode)
  {
    // One generator serves every node in the loop.
    Random rnd = new Random ();
    
    try
    {
      NodeList nodes = domain.getNodes ();
      
      for (ListIterator nodePointer = nodes.listIterator (); nodePointer.hasNext (); )
      {
        Node node = (Node)nodePointer.next ();
        
        if (node instanceof DiscreteChanceNode)
        {
          Table table = getTable(tableType, (DiscreteChanceNode)node);
          
          double[] data = table.getData ();
          int[] tempData = new int[data.length];
          
          for (int i = 0; i < tempData.length; ++i)
            tempData[i] = Math.abs (rnd.nextInt () % 100) + 1;
          
          if (tableType == 1)
          {
            int states = ((DiscreteChanceNode)node).getNumberOfStates ();
            
            data = normalizeData (tempData, states);
          }
          else
          {
            for (int i = 0; i < data.length; ++i)
              data[i] = tempData[i];
          }
          
          table.setData (data);
        }
      }
      
      // Only the view for the selected node is refreshed, after all tables have been rewritten.
      InternalTable local = getLocalTable (tableType);
      
      if (local != null)
        local.setNode ((DiscreteChanceNode)selectedNode);
    }
    catch (ExceptionGarveren exception)
    {
      WizardError.showError ("Error", exception.getMessage (), this);
    }
  }
  
  /**
   * Request a type of table from a node (1: probability, 2: experience).
   * @returns requested table. 
   */
  private Table getTable (int tableType, DiscreteChanceNode node)
  {
    // Returns null for an unknown type or for a node without an experience table. If the call
    // throws, the error is shown and null is returned as well.
    Table table = null;
    
    try
    {
      switch (tableType)
      {
        case 1 :
          table = node.getTable ();
          break;
          
        case 2 :
          // The existence check comes first, so asking for type 2 never fetches an experience
          // table the node does not already have.
          if (node.hasExperienceTable ())
            table = node.getExperienceTable ();
      }
    }
    catch (Exception exception) { WizardError.showError ("Error", exception.getMessage (), this); }
    return table;
  }
  
  /**
   * Request local table of particular type
   */
  private InternalTable getLocalTable (int tableType)
  {
    // Type 2 yields null while the Experience tab shows its label, even if experienceTable still
    // holds an earlier view. Callers check for null before calling setNode on it.
    InternalTable table = null;
    
    switch (tableType)
    {
      case 1 :
        table = priorTable;
        break;
        
      case 2 :
        if (!tablePanelEmpty)
          table = experienceTable;
    }
    
    return table;
  }
  
  /**
   * Normalize data by stepping through the entire table and using state
   * dimension information to update.
   */
  private double[] normalizeData (int[] data, int states)
  {
    // Entries are grouped into runs of length states, and each run is divided by its own sum and
    // rounded to four decimals. For example, with states 2 and input [30, 10, 1, 2], the runs sum
    // to 40 and 3, giving [0.75, 0.25, 0.3333, 0.6667].
    double[] result = new double[data.length];
    
    for (int i = 0; i < data.length / states; ++i)
    {
      // The sum is kept as a long, so adding many values up to 100 cannot overflow.
      long sum = 0;
      
      for (int j = 0; j < states; ++j) 
        sum += (long)data[i * states + j];
      
      for (int j = 0; j < states; ++j)
        result[i * states + j] = Math.round (10000.0 * (double)data[i * states + j] / (double)sum) / 10000.0;
    }
    
    return result;
  }
  
  public void back ()
  {
    // Going back overwrites every probability table with 1 and every experience table with 0, then
    // asks the previous panel to reinitialize. This is skipped when the domain has no discrete
    // chance nodes.
    if (variableExperience.getSelectedItem () != null)
    {
      // The node selected in the Experience tab is the one passed for redisplay for both table
      // types.
      resetAllTables (1, ((NodeWrapper)variableExperience.getSelectedItem ()).node);
      resetAllTables (2, ((NodeWrapper)variableExperience.getSelectedItem ()).node);
    }
    
    getPrevious ().reInitialize ();
  }
  
  public String getHelpText ()
  { return ""; }
  
  public Domain getDomain ()
  { return domain; }
  
  Domain domain;
  
  /**
   * This is the single view reused for every node selected in the Distributions tab; it is null
   * when it could not be built or when no discrete nodes exist.
   */
  InternalTable priorTable;
  
  JButton resetAll;
  
  JButton resetSelected;
  
  JButton randomizeAll;
  
  JButton randomizeSelected;
  
  JComboBox variable;
  
  /**
   * The view is created lazily and then reused across selections. It may be non-null while hidden,
   * which is why getLocalTable also checks tablePanelEmpty.
   */
  InternalTable experienceTable;
  
  JButton resetAllExperience;
  
  JButton resetSelectedExperience;
  
  JButton initializeAllExperience;
  
  JButton initializeSelectedExperience;
  
  JButton deleteExperience;
  
  JButton createExperience;
  
  /** The list of nodes available to select from in the experience panel. */
  JComboBox variableExperience;
  
  /**
   * Holds whichever table view or label sits at the top of the Experience tab's table area; it is
   * also the height reference for the resize listener.
   */
  JPanel tableToNorth;
  
  
  /**
   * Tell the panel to reinitialize itself. If the domain has changed this has
   * to happen so that the new domain is reflected at the panel.
   */
  protected void reInitialize ()
  {
    // A null selection means the domain has no discrete chance nodes, so there is nothing to
    // refresh.
    if (variable.getSelectedItem () == null) return;
    
    DiscreteChanceNode node = (DiscreteChanceNode)((NodeWrapper)variable.getSelectedItem ()).node;
    
    // The prior view shows the node selected in the Distributions tab, while the experience view
    // below shows the node selected in its own tab.
    getLocalTable (1).setNode (node);
    
    InternalTable active = getLocalTable (2);
    
    if (active != null)
      active.setNode ((DiscreteChanceNode)((NodeWrapper)variableExperience.getSelectedItem ()).node);
  }
  
  
  /**
   * Ask the user to confirm an operation affecting all tables.
   */
  private boolean confirmOperation (int operationType)
  {
    boolean result = false;
    
    String message = "";
    
    switch (operationType)
    {
      case RESET_ALL_CPT :
        message = "This will reset all conditional probability tables.\nDo you want to proceed ?";
        break;
        
      case RANDOMIZE_ALL_CPT :
        message = "This will randomize all conditional probability tables.\nDo you want to proceed ?";
        break;
        
      case RESET_ALL_EXPERIENCE :
        message = "This will reset all Experience tables.\nDo you want to proceed ?";
        break;
        
      case INITIALIZE_ALL_EXPERIENCE :
        message = "This will initialize all Experience tables.\nDo you want to proceed ?";
    }
    
    // Only OK counts as confirmation; Cancel or closing the dialog returns false, and nothing is
    // changed.
    result = JOptionPane.showConfirmDialog (this, message, "Please confirm", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
    
    return result;
  }
  
  /** Operation identifiers */
  private static final int
  RESET_ALL_CPT = 0,
  RANDOMIZE_ALL_CPT = 1,
  RESET_ALL_EXPERIENCE = 2,
  INITIALIZE_ALL_EXPERIENCE = 3;
  
  /**
   * Keeps the Experience tab consistent with the selected node. If the node has a table, the view
   * is created on first need, pointed at the node and shown; if not, the label is shown. In both
   * cases the flag and the three buttons are set to match.
   */
  private class ExperienceTableListener implements ItemListener
  {
    /**
     * A combo box reports a deselect and a select for one change; both calls read the current
     * selection, so repeating the work gives the same state.
     */
    public void itemStateChanged(ItemEvent e)
    {
      DiscreteChanceNode node = (DiscreteChanceNode)((NodeWrapper)variableExperience.getSelectedItem()).node;
      
      try
      {
        tableToNorth.invalidate();
        
        if(node.hasExperienceTable())
        {
          if(experienceTable == null)
          {
            experienceTable = new InternalTable(node, PriorDistributionsPanel.this, 2);
            experienceTable.setBorder(BorderFactory.createLineBorder(Color.black));
          }
          
          experienceTable.invalidate();
          
          experienceTable.setNode(node);
          
          // If the view was already on screen, setNode is enough; otherwise the label is replaced
          // by the view.
          if (tablePanelEmpty)
          { 
            // Something else has to be displayed (the experience table).
            tableToNorth.removeAll();
            
            tableToNorth.add(experienceTable, BorderLayout.NORTH);
          }
          
          tablePanelEmpty = false;
          
          createExperience.setEnabled(false);
          
          deleteExperience.setEnabled(true);
          
          resetSelectedExperience.setEnabled(true);
        }
        else
        {
          tableToNorth.removeAll();
          
          tableToNorth.add(new JLabel("No Experience Table"), BorderLayout.NORTH);
          
          tablePanelEmpty = true;
          
          createExperience.setEnabled(true);
          
          deleteExperience.setEnabled(false);
          
          resetSelectedExperience.setEnabled(false);
        }
        
        // Repaint runs even when nothing was removed; validate below runs even after an error, so
        // the layout is always refreshed.
        tableToNorth.repaint();
      }
      catch (Exception exception)
      {
        WizardError.showError("Error", exception.getMessage(), PriorDistributionsPanel.this);
      }
      
      validate();
    }
  }
  
  /**
   * Puts a view for the selected node in place of the label, then enables Delete and Reset
   * Selected and disables Create. If the view is already shown, only the buttons and the status
   * line change.
   */
  private class CreateExperienceTableListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      try
      {
        DiscreteChanceNode node = (DiscreteChanceNode)((NodeWrapper)variableExperience.getSelectedItem()).node;
        
        if(tablePanelEmpty)
        {
          tableToNorth.invalidate();
          
          tableToNorth.removeAll();
          
          if (experienceTable == null)
          {
            experienceTable = new InternalTable (node, PriorDistributionsPanel.this, 2);
            
            experienceTable.setBorder (BorderFactory.createLineBorder (Color.black));
          }
          
          // setNode is called on a reused view as well, so it never shows a previously selected
          // node.
          experienceTable.setNode(node);
          
          tableToNorth.add(experienceTable, BorderLayout.NORTH);
          
          tablePanelEmpty =false;
          
          tableToNorth.validate();
          
          tableToNorth.repaint();
        }
        
        createExperience.setEnabled(false);
        
        deleteExperience.setEnabled (true);
        
        resetSelectedExperience.setEnabled (true);
        
        writeStatus("Created experience table for " + variableExperience.getSelectedItem ());
      }
      catch (Exception exception)
      {
        WizardError.showError("Error", exception.getMessage(), PriorDistributionsPanel.this);
      }
    }
  }
  
  /**
   * Deletes the selected node's experience table, replaces the view with the label and sets the
   * flag so bulk operations skip the hidden view. The buttons are reset to the no-table state even
   * when the node had no table to delete.
   */
  private class DeleteExperienceTableListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      try
      {
        DiscreteChanceNode node = (DiscreteChanceNode)((NodeWrapper)variableExperience.getSelectedItem()).node;
        
        if(node.hasExperienceTable())
        {
          // The table is deleted before the display changes; if delete throws, the catch shows the
          // error and the view and buttons stay as they were.
          node.getExperienceTable().delete();
          
          tableToNorth.invalidate();
          
          tableToNorth.removeAll();
          
          tableToNorth.add(new JLabel("No Experience Table"), BorderLayout.NORTH);
          
          tablePanelEmpty = true;
          
          tableToNorth.validate();
          
          tableToNorth.repaint();
        }
        
        createExperience.setEnabled(true);
        
        deleteExperience.setEnabled(false);
        
        resetSelectedExperience.setEnabled(false);
        
        writeStatus("Deleted experience table for " + variableExperience.getSelectedItem ());
      }
      catch (Exception exception)
      {
        WizardError.showError("Error", exception.getMessage(), PriorDistributionsPanel.this);
      }
    }
  }
  
  /**
   * Combo model listing the domain's discrete chance nodes in domain order. The first pass counts
   * them, so the array is sized exactly; the second pass fills it.
   */
  private static class NodeListModel extends DefaultComboBoxModel
  {
    private final PriorDistributionsPanel panel;
    
    public NodeListModel (PriorDistributionsPanel panel, Domain domain)
    {
      this.panel = panel;
      
      try
      {
        NodeList temp = domain.getNodes ();
        
        int numDiscrete = 0;
        
        for (ListIterator i = temp.listIterator (); i.hasNext (); )
        {
          if(i.next() instanceof DiscreteChanceNode)
            ++numDiscrete;
        }
        
        nodes = new NodeWrapper[numDiscrete];
        
        int index = 0;
        
        for (ListIterator i = temp.listIterator (); i.hasNext (); )
        {
          Node node = (Node)i.next ();
          
          if (node instanceof DiscreteChanceNode)
            nodes[index++] = panel.new NodeWrapper (node);
        }
      }
      catch (Exception exception)
      {
        // If the domain cannot be read, the error is shown, and the array holds only the entries
        // filled before the failure.
        WizardError.showError ("Error", exception.getMessage (), panel);
      }
    }
    
    /**
     * Only size and element lookup are overridden; the selected item is still kept by
     * DefaultComboBoxModel itself.
     */
    public int getSize ()
    { return nodes.length; }
    
    public Object getElementAt (int index)
    { return nodes[index]; }
    
    /**
     * The index in this array equals the combo box index of the entry.
     */
    NodeWrapper[] nodes;
  }
  
  /**
   * Pairs a node with the text the combo box shows; the same text appears in status messages
   * through string concatenation.
   */
  private class NodeWrapper 
  {
    public NodeWrapper (Node node)
    {
      this.node = node;
      
      try 
      {
        label = node.getLabel ();
        
        // An empty or missing label falls back to the node's name, so entries are never blank
        // unless both are empty.
        if (label == null || label.length () == 0)
          label = node.getName ();
      }
      catch (Exception exception)
      { WizardError.showError ("Error", exception.getMessage (), PriorDistributionsPanel.this); }
    }
    
    /**
     * The combo box renders entries through toString, so this is the text the user sees.
     */
    public String toString ()
    {  return label; }
    
    Node node;
    
    String label;
  }
}
