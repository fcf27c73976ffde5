/*
 * Shows a class's network in a run-only internal frame tied to an owning project frame, with
 * belief bars whose evidence can be copied into matching instances open in other frames. The
 * constructor builds the panel through preInitialize and postInitialize, then replaces that
 * content with a split of belief bars and the network scroller under a menu bar. Opening the
 * transfer menu scans every desktop frame through getInstancesOf and adds one item per instance
 * found. Choosing an item copies entered evidence node by node, matching source paths and leaf
 * names, then propagates in the target frame. When the owner frame closes or is uncompiled, this
 * frame closes too, and the inner network panel sets the shared menus for this mode.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * Project frame whose network panel is put out of edit mode and which answers null to
 * getHomeClass; its own class stays reachable through getMyClass.
 */
public class TraversalFrame extends GarverenProjectFrame 
{
  /**
   * Builds the frame for theHomeClass and registers with projectFrame so that this frame closes
   * along with it. Order matters here: networkPanel must exist before postInitialize wraps it in
   * the scroller, and the content that postInitialize builds is thrown away and rebuilt in the
   * run-mode layout.
   */
  public TraversalFrame (GarverenGUIFrame theGUIFrame,
                  GarverenProjectFrame projectFrame,
                  COM.garveren.HAPI.Class theHomeClass) throws ExceptionGarveren, CompilationAbortedException
    {
      super ("", true, true, true, true); 
      setClassInfo (new ClassInfo (theHomeClass, ""));
      // The title comes from the class name; setTitle appends "(traversing)", so a class named
      // "Net" shows as "Net(traversing)".
      preInitialize (theGUIFrame, getClassInfo().getCls().getName());
      if (getClassInfo().isClass())
        networkPanel = new TraversalNetworkPanel (this, getClassInfo().getCls());
      // postInitialize also makes the frame visible, before the run-mode layout below is in place.
      postInitialize (false);

      
      // Remove the components added during initialization
      getContentPane().removeAll();
      getContentPane().setLayout (new BorderLayout());
      
      // Put in place initial components
      runMode = true;
      createRunToolBar ();
      beliefBars = new BeliefBarPanel (theGUIFrame, this, null);
      // runModePanel holds the belief bars on the left and the network scroller on the right, with
      // its divider starting at getRunModeDividerLocation.
      runModePanel.setLeftComponent (beliefBars);
      runModePanel.setRightComponent (getNetworkScroller());
      runModePanel.setDividerLocation (getRunModeDividerLocation());
      // A Swing component has only one parent, so adding the scroller directly to the content pane
      // moves it out of runModePanel when belief bars are hidden.
      if (isBeliefBarsShown())
        getContentPane().add (runModePanel, BorderLayout.CENTER);
      else
        getContentPane().add (getNetworkScroller(), BorderLayout.CENTER);
        
      // Create scroll buttons 
      buttonScroller = new ScrollButtons ();
      
      // Create the transfer menu and the propagate buttons
      JMenuBar bar = createTransferBar();
      // The menu bar from createTransferBar is placed inside the scroll-button container, which
      // sits at the top of the frame.
      buttonScroller.setInternal (bar);
      getContentPane().add (buttonScroller, BorderLayout.NORTH);
      // Gives a 200 by 200 starting size and validates, so the split pane lays out and reports a
      // real divider location for the check below.
      setSize (200, 200);
      getContentPane().validate();

      // depending on the default divider location for the beliefBars and the
      // minimum divider location for the beliefBars, the divider location may
      // be smaller than the minimum divider location.  
      if (runModePanel.getDividerLocation() < getRunModeDividerLocation())
      {
        runModePanel.setDividerLocation (getRunModeDividerLocation());
        getContentPane().validate();
      }
      
      // Takes the network panel out of edit mode, so it acts as a run-time view.
      networkPanel.isInEditMode (false);

      // Entering or retracting evidence in the belief bars repaints only the bounding box of the
      // matching node, not the whole network panel.
      beliefBars.addEvidenceListener (new BeliefBarPanel.EvidenceListener()
      {
        public void evidenceEntered (COM.garveren.HAPI.Node n) 
        {
           updateNode (n);
        }
        public void evidenceRetracted (COM.garveren.HAPI.Node n) 
        {
          updateNode (n);
        }
        private void updateNode (COM.garveren.HAPI.Node n)
        {
          try
          {
            Node panelNode = networkPanel.getNode (n);
            // A node not drawn in this panel is looked up by the last element of its source list
            // instead; if neither lookup finds one, nothing is repainted.
            if (panelNode == null)
              panelNode = networkPanel.getNode (n.getSource().getLast());
            if (panelNode != null)    
              networkPanel.repaintRectangle (panelNode.getBoundingBox (false));
          }  
          catch (Exception e) {}
        }
      });
      // The owner frame calls this listener. Both closing and uncompiling the owner close this
      // frame with removeIcon false, and any error is reported through GarverenGUIError instead of
      // being thrown back to the owner.
      projectFrame.addTraversalFrameListener (new TraversalFrameListener ()
      {
        public void ownerClosed ()
        {
          try
          {
            doCloseWindow (false);
          }
          catch (Exception e)
          {
            new GarverenGUIError (e);
          }
        }
        public void ownerUncompiled ()
        {
          try
          {
            doCloseWindow (false);
          }
          catch (Exception e)
          {
            new GarverenGUIError (e);
          }
        }
      }
      );
    }

  public void empty ()
    {
    }

  /**
   * Stores the GUI frame and the title bar, then sets the title and icon. titleBar must be
   * assigned before setTitle, because setTitle repaints it. The frame's UI must be a
   * BasicInternalFrameUI, or the cast throws ClassCastException.
   */
  protected void preInitialize (GarverenGUIFrame theGUIFrame, String name)
    {
      guiFrame = theGUIFrame;
      BasicInternalFrameUI ui = (BasicInternalFrameUI)getUI();
      titleBar = ui.getNorthPane();
      if (name != null)
        setTitle (name); 
      // The frame icon is loaded through the system class loader from the resource
      // icons/fileIcon.gif.
      setFrameIcon (new ImageIcon (Toolkit.getDefaultToolkit ().createImage (ClassLoader.getSystemResource ("icons/fileIcon.gif"))));
    }

  protected void postInitialize (boolean builderMode)
    {
      setNetworkScroller (new JScrollPane (networkPanel));
      // Each click on a scroll arrow moves the view 15 pixels.
      getNetworkScroller().getHorizontalScrollBar().setUnitIncrement (15);
      getNetworkScroller().getVerticalScrollBar().setUnitIncrement (15);
      // Any change in the viewport's size repaints the whole network panel.
      getNetworkScroller().getViewport().addComponentListener (new ComponentAdapter ()
        {
          public void componentResized (ComponentEvent e)
          {
            networkPanel.repaint();
          }
        });
      getNetworkScroller().setPreferredSize (new Dimension (200, 200));
      // With Swing's own close action turned off, a close request goes through CloseListener
      // instead of Swing hiding the frame by itself.
      setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
      addInternalFrameListener (new GarverenProjectFrame.CloseListener ());
      addComponentListener (new GarverenProjectFrame.MovedListener ());
      addComponentListener (new GarverenProjectFrame.ResizedListener ());
      errorList = new GarverenGUIErrorList (this);        
      setVisible (true);
    }

  /**
   * Builds the menu bar: a transfer-evidence menu whose items are recreated each time it opens,
   * followed by run buttons for Initialize and for the sum-normal propagation.
   */
  private JMenuBar createTransferBar ()
    {
      JMenuBar bar = new JMenuBar ();
      JMenu menu = new JMenu (GarverenGUIConstants.get ("str_transfer_evidence"))
      {
        // Widens the menu's right inset to 20 pixels, leaving space after its label.
        public Insets getInsets ()
        {
          Insets insets = super.getInsets();
          insets.right = 20;
          return insets;
        }  
      };

      menu.addMenuListener (new MenuListener ()
        {
          public void menuDeselected (MenuEvent e)
          {
          }
          public void menuCanceled (MenuEvent e)
          {
          }
          // Each time the menu opens it is emptied and refilled, so it lists instances from the
          // frames open at that moment. Every item takes this frame's belief bar domain as its
          // source of evidence.
          public void menuSelected (MenuEvent e)
          {
            try
            {
              // getMyClass is used because getHomeClass on this frame is overridden to return
              // null.
              LinkedList instances = getInstancesOf (Garveren.mainFrame.desktop.getAllFrames(),
                                                     (COM.garveren.HAPI.Class)getMyClass());
              JMenu menu = (JMenu)e.getSource ();
              menu.removeAll();
              for (Instance i : (LinkedList<Instance>)instances)
                menu.add (new TransferEvidenceItem (i, beliefBars.getDomain ()));
            }
            catch (Exception ex)
            {
              new GarverenGUIError (ex);
            }
          }
        });

      menu.setEnabled (true);
      bar.add (menu);
    
      bar.add (getRunButton (GarverenGUIConstants.get ("MENU_NETWORK_Initialize")));
      bar.add (getRunButton (GarverenGUIConstants.get ("MENU_NETWORK_Prop_Sum_Normal")));
      
      return bar;  
    }

  /**
   * Collects instances of parent from the given frames. A frame counts only if it is a project
   * frame, not a traversal frame, not empty, not in edit mode, and the static getInstancesOf
   * returns true for its home class. Each NodeList that the static call puts in instances is
   * paired with that frame's domain and belief bar panel. instances is cleared for each frame, so
   * paths from an earlier frame are never paired with a later frame's domain. Example: two
   * qualifying frames holding 1 and 2 instances give 3 Instance objects.
   */
  private LinkedList<Instance> getInstancesOf (JInternalFrame[] frames, 
                                               COM.garveren.HAPI.Class parent) throws ExceptionGarveren
    {
      LinkedList<NodeList> instances = new LinkedList<NodeList> ();
      LinkedList<Instance> localInstances = new LinkedList<Instance> ();
      for (int index = 0;index < frames.length;index++)
      {
        instances.clear();
        if (frames[index] instanceof GarverenProjectFrame &&
            !(frames[index] instanceof TraversalFrame) &&
            !((GarverenProjectFrame)frames[index]).isEmpty () &&
            ! ((GarverenProjectFrame)frames[index]).networkPanel.isInEditMode () &&
            GarverenProjectFrame.getInstancesOf (((GarverenProjectFrame)frames[index]).networkPanel.getHomeClass (),
                                              parent,
                                              new NodeList (),
                                              instances))
        {
          Domain domain = ((GarverenProjectFrame)frames[index]).getBeliefBarPanel ().getDomain();
          for (NodeList instance : (LinkedList<NodeList>)instances)
            localInstances.add (new Instance (instance, domain, ((GarverenProjectFrame)frames[index]).getBeliefBarPanel ()));    
        }    
      }
      return localInstances;
    }
    
  /**
   * Reads the superclass's home class directly, bypassing the override below that returns null.
   */
  private NetworkModel getMyClass ()
    {
      return super.getHomeClass ();
    }  
    
  /**
   * Callers of getHomeClass on this frame always get null; this class's own code uses getMyClass
   * instead.
   */
  protected NetworkModel getHomeClass ()
    {
      return null;
    }
    
  /**
   * Tells the main frame about the rename before the title changes, so it receives both the new
   * title and the current one. Example: "Net" becomes "Net(traversing)".
   */
  public void setTitle (String name)
    {
      Garveren.mainFrame.windowRenamed (name+"(traversing)", getTitle());
      super.setTitle (name+"(traversing)");
      titleBar.repaint();
    }

  /**
   * Unmaximizes first, then removes the frame from the GUI frame and disposes it. Any junction
   * forest is disposed and cleared, so a later close skips it. Finally the GUI frame's scrolling
   * is rechecked and the status bar is cleared.
   */
  protected void doCloseWindow (boolean removeIcon) throws ExceptionGarveren
    {
      if (isMaximum ())
        setMaximum (false);
      guiFrame.removeProjectFrame (this, removeIcon);
      dispose ();
      if (getJunctionForest () != null)
      {
        getJunctionForest ().dispose ();
        setJunctionForest (null);
      }
      guiFrame.checkScrolling ();
      guiFrame.statusBar.clear ();
    }

  /**
   * Reports false.
   */
  protected boolean instanceExists()
    {
      return false;
    }

/*****************************************************************************************/
  /**
   *
   * Describes an instance   
   */
  private class Instance
  {
    /**
     * Path of instance nodes in the other frame's network; TransferEvidenceActionListener compares
     * node source paths against it.
     */
    NodeList nodes;
    /**
     * Domain of the frame that holds the instance; transferred evidence is entered into its nodes.
     */
    Domain domain;
    /**
     * Belief bar panel of that frame, refreshed after a transfer.
     */
    BeliefBarPanel panel;
    
    public Instance (NodeList nodes, Domain domain, BeliefBarPanel panel)
    {
      this.nodes = nodes;
      this.domain = domain;
      this.panel = panel;
    }
    
    /**
     * Propagates in the target frame if the panel judges it necessary, then repaints its belief
     * bars so the transferred evidence shows.
     */
    public void updated ()
    {
      panel.propagateIfNecessary ();
      panel.repaint ();
    }
  }		    

  /*****************************************************************************************/
  private class TransferEvidenceItem extends JMenuItem
    {
      /**
       * Menu item labelled with the instance path; clicking it copies evidence from domain into
       * that instance.
       */
      public TransferEvidenceItem (Instance instance, Domain domain) throws ExceptionGarveren
        {
          super (getNameFor (instance.nodes));
          addActionListener (new TransferEvidenceActionListener (instance, domain));
        }
    }
  
  /**
   * Builds a dotted label from the home class name of the first node followed by every node name.
   * Example: a first node whose home class is "Top", and nodes "a" and "b", give "Top.a.b".
   */
  private static String getNameFor (NodeList l) throws ExceptionGarveren
    {
      String name;
      name = l.getFirst().getHomeClass().getName ();
      for (COM.garveren.HAPI.Node n : l)
        name += "." + n.getName (); 
      return name;
    }
  
  /**
   * Copies findings from the evidence domain of this frame into the nodes of one instance in
   * another frame.
   */
  private class TransferEvidenceActionListener implements ActionListener
    {
      private Instance instance;
      private Domain evidenceHolder;

      public TransferEvidenceActionListener (Instance instance, Domain evidenceHolder)
        {
          this.instance = instance;
          this.evidenceHolder = evidenceHolder;
        }
      /**
       * Every node of the evidence domain is paired with every node of the target domain, so the
       * work grows with the product of both node counts.
       */
      public void actionPerformed (ActionEvent e)
        {
          try
          {
            // Loop over all nodes holding evidence
            for (COM.garveren.HAPI.Node n1 : (NodeList)evidenceHolder.getNodes ())
              // For each node holding evidence 
              // loop through nodes in "popup inst" to find matching nodes
              for (COM.garveren.HAPI.Node n2 : (NodeList)instance.domain.getNodes ())
              {
                // n2 belongs to the chosen instance when its source path, minus its last element,
                // equals instance.nodes. Its counterpart n1 is a node whose source ends in a node
                // of the same name. Example: instance path [a] and n2 source [a, x] pair with an
                // n1 whose source ends in x. The leaf name is read from a new getSource call,
                // because the last element of list has been removed.
                NodeList list = n2.getSource();
                list.removeLast ();

                // If matching
                if (list.equals (instance.nodes) &&
                    n2.getSource().getLast().getName().equals (n1.getSource().getLast().getName()))
                  // Transfer evidence from n1 to n2 
                  transferEvidence (n1,n2);  
              }

            // Runs once after all pairs are visited, even when no node matched.
            instance.updated();
          }
          catch (Exception x)
          {
            // An exception ends the loops, so the nodes after the failing one get nothing and
            // instance.updated is not called.
            new GarverenGUIError (x);
          }
        }

      /**
       * Copies by n1's node kind. A continuous node gets the entered value. A discrete node gets
       * every finding by state index when both nodes have the same number of states. Other kinds
       * are left untouched. Example: two discrete nodes with 3 states copy findings 0, 1 and 2,
       * while 3 against 4 states copies nothing. n2 is cast to n1's kind, so a mismatch throws
       * ClassCastException, which actionPerformed reports.
       */
      private void transferEvidence (COM.garveren.HAPI.Node n1, COM.garveren.HAPI.Node n2) throws ExceptionGarveren
        {
          // Precondition: n1 and n2 are both of same class (ie. DiscreteNode or ContinuousNode)
          if (n1 instanceof COM.garveren.HAPI.ContinuousChanceNode)
          {
            ((COM.garveren.HAPI.ContinuousChanceNode)n2).enterValue (((COM.garveren.HAPI.ContinuousChanceNode)n1).getEnteredValue ());    
          } else if (n1 instanceof COM.garveren.HAPI.DiscreteNode)
          {    
            COM.garveren.HAPI.DiscreteNode in = (COM.garveren.HAPI.DiscreteNode)n1, out = (COM.garveren.HAPI.DiscreteNode)n2;
            int nStates;
            if ((nStates = in.getNumberOfStates ()) != out.getNumberOfStates ())
            {
              // Different number of states: nothing is transferred
            } else for (int i=0;i<nStates;i++)
              out.enterFinding (i, in.getEnteredFinding (i));
          }
        }
      }

  /*****************************************************************************************/
  /**
   *
   * Network panel for the traversal frame on an instance
   *
   */
  private class TraversalNetworkPanel extends NetworkPanel
    {
      Domain dom;
        
      /**
       * NetworkPanel builds the panel for homeclass, with this frame as parent.
       */
      public TraversalNetworkPanel (GarverenProjectFrame parent, COM.garveren.HAPI.Class homeclass) throws ExceptionGarveren
        {
          super (parent, homeclass);
        }
        
      /**
       * Sets the enabled state, and for network items 11 and 12 the visibility, of the GUI frame's
       * shared menu items for this frame. Each item and its Action are both set: Swing components
       * bound to an Action follow its enabled property, so toolbar buttons sharing the Action
       * change too. At the end the owner's blinker starts when there are uncompiled changes.
       */
      protected void updateButtonAndMenuStates ()
        {
          // hasEmptyAreas stays false here, so every !hasEmptyAreas term below is true and every
          // term that requires hasEmptyAreas is false.
          boolean hasEmptyAreas = false;
          int numCompound = 0;
          boolean hasNodes = nodeList.size () > 0;
          boolean oneIsSelected = selectedNodes.size () == 1;
          boolean continuousNodes = containsContinuousNodes ();
          boolean influenceDiagram = isInfluenceDiagram ();
          boolean continuousOrInfluence = continuousNodes || influenceDiagram;        
          //enable/disable and check/uncheck File menu and toolbar items
          JMenuItem item2 = guiFrame.getFileMenuItem (2);
          // File items 2 and 4 are disabled in this frame whatever the network state.
          item2.setEnabled (false);         			    
          item2.getAction ().setEnabled (false);
          JMenuItem item4 = guiFrame.getFileMenuItem (4);
          item4.setEnabled (false);	    		
          item4.getAction ().setEnabled (false);
          JMenuItem item15 = guiFrame.getFileMenuItem (15);
          // Items 15 and 16 need at least one node in the panel.
          item15.setEnabled (hasNodes);         
          item15.getAction ().setEnabled (hasNodes);
          JMenuItem item16 = guiFrame.getFileMenuItem (16);
          item16.setEnabled (hasNodes);         
          item16.getAction ().setEnabled (hasNodes);
          JMenuItem item17 = guiFrame.getFileMenuItem (17);
          // With hasEmptyAreas false, item 17 needs only a nonempty selection.
          item17.setEnabled ((selectedNodes.size () > 0 && !hasEmptyAreas));        	    
          item17.getAction ().setEnabled (item17.isEnabled());
          guiFrame.saveNetworkToBMPFileMenuItem.setEnabled (hasNodes);
          guiFrame.saveNetworkToBMPFileMenuItem.getAction ().setEnabled (hasNodes);
          // numCompound is 0 and hasEmptyAreas is false, so this item evaluates to disabled.
          guiFrame.saveTablesToBMPFileMenuItem.setEnabled ((selectedNodes.size () > 0 && numCompound != 0 && hasEmptyAreas));
          guiFrame.saveTablesToBMPFileMenuItem.getAction ().setEnabled (guiFrame.saveTablesToBMPFileMenuItem.isEnabled());
          guiFrame.saveProbabilitiesToBMPFileMenuItem.setEnabled ((selectedNodes.size () > 0 && !hasEmptyAreas));
          guiFrame.saveProbabilitiesToBMPFileMenuItem.getAction ().setEnabled (guiFrame.saveProbabilitiesToBMPFileMenuItem.isEnabled());
          JMenuItem item11 = guiFrame.getFileMenuItem (11);
          // Item 11 also needs a network with no continuous nodes that is not an influence
          // diagram.
          item11.setEnabled (!hasEmptyAreas && !continuousOrInfluence);
          item11.getAction ().setEnabled (item11.isEnabled ());
          JMenuItem item12 = guiFrame.getFileMenuItem (12);
          try 
            {
              // Item 12 follows whether evidence is entered in the owning frame's belief bars; an
              // exception leaves it disabled.
              item12.setEnabled (!hasEmptyAreas && projectFrame.getBeliefBarPanel().evidenceIsEntered ());
            }
          catch (Exception e)
            {
              item12.setEnabled (false);
            }
          item12.getAction ().setEnabled (item12.isEnabled ());
          JMenuItem item13 = guiFrame.getFileMenuItem (13);
          item13.setEnabled (!hasEmptyAreas);                
          item13.getAction ().setEnabled (item13.isEnabled ());
          
          //enable/disable and check/uncheck Edit menu toolbar items
          boolean itemsSelected = false;
          boolean onlyCompoundSelected = false;
          boolean onlyNodesSelected = false;
          boolean singleOvalSelected = oneIsSelected;
          boolean fontSelected = false;
          boolean colorSelected = false;
          // itemsSelected is false, so Edit items 0 to 4 all evaluate to disabled.
          JMenuItem item1 = guiFrame.getEditMenuItem (1);
          item1.setEnabled (!hasEmptyAreas && itemsSelected && !onlyNodesSelected && !fontSelected && !colorSelected);                
          item1.getAction ().setEnabled (item1.isEnabled ());
          JMenuItem item0 = guiFrame.getEditMenuItem (0);
          item0.setEnabled (!hasEmptyAreas && itemsSelected && onlyNodesSelected && !fontSelected && !colorSelected);                
          item0.getAction ().setEnabled (item0.isEnabled ());
          JMenuItem item3 = guiFrame.getEditMenuItem (3);
          item3.setEnabled (!hasEmptyAreas && itemsSelected && !onlyNodesSelected && !fontSelected && !colorSelected);
          item3.getAction ().setEnabled (item3.isEnabled ());
          JMenuItem item2_edit = guiFrame.getEditMenuItem (2);
          item2_edit.setEnabled (!hasEmptyAreas && itemsSelected && !onlyNodesSelected && colorSelected);
          item2_edit.getAction ().setEnabled (item2_edit.isEnabled ());
          JMenuItem item4_edit = guiFrame.getEditMenuItem (4);
          item4_edit.setEnabled (!hasEmptyAreas && itemsSelected && !onlyNodesSelected && colorSelected);
          item4_edit.getAction ().setEnabled (item4_edit.isEnabled ());
          JMenuItem item6 = guiFrame.getEditMenuItem (6);
          // onlyCompoundSelected is false, so items 6 and 7 evaluate to disabled.
          item6.setEnabled (!hasEmptyAreas && singleOvalSelected && !onlyNodesSelected && onlyCompoundSelected);        
          item6.getAction ().setEnabled (item6.isEnabled ());
          JMenuItem item7 = guiFrame.getEditMenuItem (7);
          item7.setEnabled (!hasEmptyAreas && singleOvalSelected && !onlyNodesSelected && onlyCompoundSelected);        
          item7.getAction ().setEnabled (item7.isEnabled ());
          JMenuItem item17_edit = guiFrame.getEditMenuItem (17);
          item17_edit.setEnabled (!hasEmptyAreas && hasNodes);        
          item17_edit.getAction ().setEnabled (item17_edit.isEnabled ());
          boolean continouousNet = false;
          boolean influence = false;
          try
          {
            // Errors from these two queries are ignored and leave both flags false; items 10, 12
            // and 13 also require hasEmptyAreas.
            continouousNet = isPartOfContinuousNet ();
            influence = isPartOfInfluenceDiagram ();
          }  
          catch (Exception e) {}
          JMenuItem item10 = guiFrame.getEditMenuItem (10);
          item10.setEnabled (!influenceDiagram && !influence && hasEmptyAreas);		            
          item10.getAction ().setEnabled (item10.isEnabled ());
          JMenuItem item12_edit = guiFrame.getEditMenuItem (12);
          item12_edit.setEnabled (!continuousNodes && !continouousNet && hasEmptyAreas);	            
          item12_edit.getAction ().setEnabled (item12_edit.isEnabled ());
          JMenuItem item13_edit = guiFrame.getEditMenuItem (13);
          item13_edit.setEnabled (!continuousNodes && !continouousNet && hasEmptyAreas);	            
          item13_edit.getAction ().setEnabled (item13_edit.isEnabled ());
          // Edit items 9 and 11 share one switch: on when hasEmptyAreas is true, off otherwise.
          if (hasEmptyAreas)
          {
            JMenuItem item9 = guiFrame.getEditMenuItem (9);
            item9.setEnabled (true);	            
            item9.getAction ().setEnabled (true);	
            JMenuItem item11_edit = guiFrame.getEditMenuItem (11);
            item11_edit.setEnabled (true);	            
            item11_edit.getAction ().setEnabled (true);	
          } else
          {
            JMenuItem item9 = guiFrame.getEditMenuItem (9);
            item9.setEnabled (false);	            
            item9.getAction ().setEnabled (false);	
            JMenuItem item11_edit = guiFrame.getEditMenuItem (11);
            item11_edit.setEnabled (false);	            
            item11_edit.getAction ().setEnabled (false);	
          }
          JMenuItem item14 = guiFrame.getEditMenuItem (14);
          item14.setEnabled (false);                
          item14.getAction ().setEnabled (item14.isEnabled ());
          JMenuItem item18 = guiFrame.getEditMenuItem (18);
          item18.setEnabled (singleOvalSelected);                
          item18.getAction ().setEnabled (item18.isEnabled ());
          
          //enable/disable Input/Output toggle button
          guiFrame.inputOutput.setEnabled (hasEmptyAreas);	    
          
          //enable/disable and check/uncheck View menu and toolbar items
          boolean hasNonUtilityNodes = false;
          // Stops at the first selected node that is not a UtilityNode; an empty selection leaves
          // the flag false, so the beliefs item stays off.
          for (Node node : selectedNodes)
            if (!(node instanceof UtilityNode))
            {
              hasNonUtilityNodes = true;
              break;
            }		    
          boolean showBeliefs = !hasEmptyAreas && hasNonUtilityNodes;
          boolean virtualEvidenceEnabled = !hasEmptyAreas && graphsToUpdate () && continuousNodes;
          // getFirst is reached only when exactly one node is selected, so an empty selection is
          // never read.
          boolean padNodeSelected = oneIsSelected && 
          selectedNodes.getFirst().isInstance();
          JMenuItem item9View = guiFrame.getViewMenuItem (0);
          item9View.setEnabled (hasEmptyAreas);
          item9View.getAction ().setEnabled (item9View.isEnabled ());
          JMenuItem item10View = guiFrame.getViewMenuItem (4);
          item10View.setEnabled (!hasEmptyAreas);
          item10View.getAction ().setEnabled (item10View.isEnabled ());
          JMenuItem item1View = guiFrame.getViewMenuItem (5);
          // View items 5 and 6 also need the owning frame's belief bars to be shown.
          item1View.setEnabled (!hasEmptyAreas && projectFrame.beliefBarsIsShown ());
          item1View.getAction ().setEnabled (item1View.isEnabled ());
          JMenuItem item2View = guiFrame.getViewMenuItem (6);
          item2View.setEnabled (!hasEmptyAreas && projectFrame.beliefBarsIsShown ());
          item2View.getAction ().setEnabled (item2View.isEnabled ());
          JMenuItem item3View = guiFrame.getViewMenuItem (7);
          item3View.setEnabled (false);                
          item3View.getAction ().setEnabled (item3View.isEnabled ());
          JMenuItem item19View = guiFrame.getViewMenuItem (23);
          // View items 23 and 25 need instance nodes in the network.
          item19View.setEnabled (containsInstanceNodes ());          
          item19View.getAction ().setEnabled (item19View.isEnabled ());
          JMenuItem item20View = guiFrame.getViewMenuItem (25);
          item20View.setEnabled (containsInstanceNodes ());          
          item20View.getAction ().setEnabled (item20View.isEnabled ());
          JMenuItem item21View = guiFrame.getViewMenuItem (26);
          item21View.setEnabled (padNodeSelected);          
          item21View.getAction ().setEnabled (item21View.isEnabled ());
          JMenuItem item4View = guiFrame.getViewMenuItem (9);
          item4View.setEnabled (showBeliefs);
          item4View.getAction ().setEnabled (item4View.isEnabled ());
          JMenuItem item13View = guiFrame.getViewMenuItem (8);
          item13View.setEnabled (!hasEmptyAreas);
          item13View.getAction ().setEnabled (item13View.isEnabled ());
          JMenuItem item5View = guiFrame.getViewMenuItem (11);
          item5View.setEnabled (virtualEvidenceEnabled);                
          item5View.getAction ().setEnabled (item5View.isEnabled ());
          JMenuItem item6View = guiFrame.getViewMenuItem (22);
          item6View.setEnabled (true);                
          item6View.getAction ().setEnabled (item6View.isEnabled ());
          JMenuItem item7View = guiFrame.getViewMenuItem (12);
          item7View.setEnabled (!hasEmptyAreas);                
          item7View.getAction ().setEnabled (item7View.isEnabled ());
          JMenuItem item17View = guiFrame.getViewMenuItem (21);
          item17View.setEnabled (!hasEmptyAreas);                
          item17View.getAction ().setEnabled (item17View.isEnabled ());
          JMenuItem item8View = guiFrame.getViewMenuItem (28);
          item8View.setEnabled (false);                
          item8View.getAction ().setEnabled (item8View.isEnabled ());
          
          //enable/disable and check/uncheck Network menu and toolbar items
          Node node = null;
          if (oneIsSelected)
            node = (Node)selectedNodes.getFirst ();
          BeliefBarPanel beliefBarPanel = projectFrame.beliefBars;
          // beliefBarPanel is checked for null before its selected node is asked for.
          boolean hasSelectedNode = !hasEmptyAreas && 
          beliefBarPanel != null && 
          projectFrame.beliefBars.getSelectedNode () != null;
          // Network item 5 needs exactly one panel node selected and a discrete chance node
          // selected in the belief bars.
          boolean hasDiscreteSelectedNode = oneIsSelected && !hasEmptyAreas && 
          projectFrame.beliefBars != null && 
          projectFrame.beliefBars.getSelectedNode () != null &&
          projectFrame.beliefBars.getSelectedNode () instanceof COM.garveren.HAPI.DiscreteChanceNode;
          JMenuItem itemNetwork3 = guiFrame.getNetworkMenuItem (3);
          itemNetwork3.setEnabled (!hasEmptyAreas && !continuousOrInfluence);
          itemNetwork3.getAction ().setEnabled (itemNetwork3.isEnabled ());
          JMenuItem itemNetwork = guiFrame.getNetworkMenuItem (0);
          itemNetwork.setEnabled (!hasEmptyAreas);                
          itemNetwork.getAction ().setEnabled (itemNetwork.isEnabled ());
          JMenuItem itemNetwork5 = guiFrame.getNetworkMenuItem (5);
          itemNetwork5.setEnabled (hasDiscreteSelectedNode);                
          itemNetwork5.getAction ().setEnabled (itemNetwork5.isEnabled ());
          JMenuItem itemNetwork6 = guiFrame.getNetworkMenuItem (6);
          boolean temp = hasSelectedNode;
          try
          {
            // On ExceptionGarveren the assignment does not happen, so temp keeps the value of
            // hasSelectedNode. The item then follows that value after the error is reported.
            temp = temp && 
                   projectFrame.beliefBars.getSelectedNode () instanceof COM.garveren.HAPI.DiscreteChanceNode && 
                   projectFrame.beliefBars.getSelectedNode ().evidenceIsEntered ();
          }
          catch (ExceptionGarveren e)
          {
            new GarverenGUIError (e);
          }
          itemNetwork6.setEnabled (temp);
          itemNetwork6.getAction ().setEnabled (itemNetwork6.isEnabled ());
          JMenuItem itemNetwork1 = guiFrame.getNetworkMenuItem (1);
          itemNetwork1.setEnabled (!hasEmptyAreas);                
          itemNetwork1.getAction ().setEnabled (itemNetwork1.isEnabled ());
          JMenuItem itemNetwork10 = guiFrame.getNetworkMenuItem (10);
          itemNetwork10.setEnabled (false);   
          itemNetwork10.getAction ().setEnabled (itemNetwork10.isEnabled ());
          
          JMenuItem itemNetwork4 = guiFrame.getNetworkMenuItem (4);
          itemNetwork4.setEnabled (!hasEmptyAreas && !continuousOrInfluence);   
          itemNetwork4.getAction ().setEnabled (itemNetwork4.isEnabled ());
          JMenuItem itemNetwork7 = guiFrame.getNetworkMenuItem (2);
          itemNetwork7.setEnabled (!hasEmptyAreas && !continuousOrInfluence);   
          itemNetwork7.getAction ().setEnabled (itemNetwork7.isEnabled ());
          // Exactly one of network items 11 and 12 is visible for a given hasEmptyAreas, and both
          // are enabled when the panel has nodes.
          guiFrame.getNetworkMenuItem(11).setVisible (!hasEmptyAreas);
          guiFrame.getNetworkMenuItem(12).setVisible (hasEmptyAreas);
          
          JMenuItem itemNetwork8 = guiFrame.getNetworkMenuItem(11);
          itemNetwork8.setEnabled (hasNodes);   
          itemNetwork8.getAction ().setEnabled (hasNodes);
          itemNetwork8 = guiFrame.getNetworkMenuItem(12);
          itemNetwork8.setEnabled (hasNodes);   
          itemNetwork8.getAction ().setEnabled (hasNodes);
          
          // Network items 14, 16, 22 and 23 are turned off and item 13 on, whatever the network
          // state.
          JMenuItem itemNetwork9 = guiFrame.getNetworkMenuItem (14);
          itemNetwork9.setEnabled (false);                
          itemNetwork9.getAction ().setEnabled (itemNetwork9.isEnabled ());	    
          itemNetwork9 = guiFrame.getNetworkMenuItem (13);
          itemNetwork9.setEnabled (true);                
          itemNetwork9.getAction ().setEnabled (itemNetwork9.isEnabled ());
          itemNetwork9 = guiFrame.getNetworkMenuItem (16);
          itemNetwork9.setEnabled (false);                
          itemNetwork9.getAction ().setEnabled (itemNetwork9.isEnabled ());
          itemNetwork9 = guiFrame.getNetworkMenuItem(22);
          itemNetwork9.setEnabled (false);                
          itemNetwork9.getAction ().setEnabled (itemNetwork9.isEnabled ());
          itemNetwork9 = guiFrame.getNetworkMenuItem (23);
          itemNetwork9.setEnabled (false);                
          itemNetwork9.getAction ().setEnabled (itemNetwork9.isEnabled ());
          
          boolean evidenceEntered = false;
          try
          {	        
            // Null belief bars or an exception leave evidenceEntered false.
            evidenceEntered = projectFrame.beliefBars != null && projectFrame.beliefBars.evidenceIsEntered ();
          }
          catch (Exception e)
          {        
          }
          // Experience tables count only for networks without instance nodes, and updating also
          // excludes decision networks. Item 21 needs this plus hasEmptyAreas; item 20 needs
          // tables, no hasEmptyAreas and entered evidence.
          boolean hasTables = NetworkInformation.hasExperienceTables (home) && !containsInstanceNodes ();      
          boolean canUpdate = hasTables && 
          !NetworkInformation.isDecision (home);	
          
          JMenuItem itemNetwork21 = guiFrame.getNetworkMenuItem (21);				
          
          itemNetwork21.setEnabled (hasEmptyAreas && canUpdate);
          itemNetwork21.getAction ().setEnabled (itemNetwork21.isEnabled ());

          JMenuItem itemNetwork20 = guiFrame.getNetworkMenuItem (20);				
          itemNetwork20.setEnabled (!hasEmptyAreas && hasTables && evidenceEntered);
          itemNetwork20.getAction ().setEnabled (itemNetwork20.isEnabled ());
          
          //enable/disable and check/uncheck Options menu and toolbar items
          JMenuItem item2Options = guiFrame.getOptionsMenuItem (0);
          // Options item 0 needs two or more selected nodes.
          item2Options.setEnabled (!hasEmptyAreas && selectedNodes.size () > 1);                
          item2Options.getAction ().setEnabled (item2Options.isEnabled ());
          
          //enable/disable and check/uncheck Windows menu
          boolean projectWindowMenuEnabled = !guiFrame.menuIsMinimized ();
          // Windows items 0, 1, 2 and 4 are enabled while the GUI frame's menu is not minimized;
          // item 3 needs at least one iconified project frame.
          boolean iconifiedIcons = guiFrame.getIconifiedProjectFramesCount () > 0;
          JMenuItem itemWindows = guiFrame.getWindowsMenuItem (0);
          itemWindows.setEnabled (projectWindowMenuEnabled);                
          itemWindows.getAction ().setEnabled (itemWindows.isEnabled ());
          itemWindows = guiFrame.getWindowsMenuItem (1);
          itemWindows.setEnabled (projectWindowMenuEnabled);                
          itemWindows.getAction ().setEnabled (itemWindows.isEnabled ());
          itemWindows = guiFrame.getWindowsMenuItem (2);
          itemWindows.setEnabled (projectWindowMenuEnabled);                
          itemWindows.getAction ().setEnabled (itemWindows.isEnabled ());
          itemWindows = guiFrame.getWindowsMenuItem (3);
          itemWindows.setEnabled (iconifiedIcons);                
          itemWindows.getAction ().setEnabled (itemWindows.isEnabled ());
          itemWindows = guiFrame.getWindowsMenuItem (4);
          itemWindows.setEnabled (projectWindowMenuEnabled);                
          itemWindows.getAction ().setEnabled (itemWindows.isEnabled ());
          
          //enable/disable and check/uncheck Wizards menu
          //menu and toolbar items
          JMenuItem itemWizards1 = guiFrame.getWizardsMenuItem (1);
          // Wizard item 1 needs a non-decision network without instance nodes, and also
          // hasEmptyAreas.
          boolean wizardEnabled = !NetworkInformation.isDecision (home) &&
          !containsInstanceNodes () &&
          hasEmptyAreas;
          itemWizards1.setEnabled (wizardEnabled);
          itemWizards1.getAction ().setEnabled (itemWizards1.isEnabled ());

          // Start the blinker if necessary
          if (containsUncompiledChanges () && !hasEmptyAreas)
            projectFrame.startBlinker ();
        }
      /**
       * This override and the next replace NetworkPanel's instance node tool and tool button
       * updates with nothing in this frame.
       */
      protected void updateInstanceNodeTool ()
        { 
        }
      protected void setToolButtonSelection ()
        { 
        }
    }

  /************************************************************************************************/
  interface TraversalFrameListener 
    {
      /**
       * Called when the owning project frame closes; the listener registered in the constructor
       * closes this frame in response.
       */
      public void ownerClosed ();
      /**
       * Called when the owning frame is uncompiled; the registered listener handles it the same
       * way as ownerClosed.
       */
      public void ownerUncompiled ();
    }
}
/* TraversalFrame */
