/*
 * A wizard page that lets the user choose one of six structure-learning algorithms and their
 * parameters, then runs the chosen one on the shared domain. Each time the page is shown,
 * preparePanel removes every link from the domain and rebuilds the whole UI. Each algorithm radio
 * button stores a numeric algorithm code, enables only the inputs that algorithm reads, and sets
 * the shared next button from the matching validity check. pageFinishedNext runs learnStructure,
 * which dispatches on that code to a domain learning call. When the skip box is ticked,
 * pageFinishedClose can turn arrow constraint attributes into links instead.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * Wizard page for structure learning. The algorithm code, score function and root/target
 * selections live in fields, so a later preparePanel call can restore them onto freshly built
 * widgets.
 */
public class BetterLearningWizardStructuralLearningPanel extends BetterLearningWizardPage {
  
  /**
   * Lets significanceLevelOk reach the field after a local variable of the same name hides it.
   */
  BetterLearningWizardStructuralLearningPanel self;
  
  CounterField maxParents;
  NumberField significanceLevel;
  JCheckBox skip;
  JCheckBox toLinksCheckBox;
  JRadioButton scoreFunctionAIC;
  JRadioButton scoreFunctionBIC;
  JComboBox targetNode;
  JComboBox rootNode;
  
  ButtonGroup scoreFunctionRadios;
  /**
   * 0 for AIC and 1 for BIC, as set by the two score radio listeners; it starts at 1.
   */
  int scoreFunction;
  
  /**
   * Wrappers chosen in the target and root combo boxes; each is null while nothing is selected,
   * and both survive page rebuilds.
   */
  GarverenAnalysisDialog.NodeWrapper selectedTarget;
  GarverenAnalysisDialog.NodeWrapper selectedRoot;

  // -----------------------------------------------------------------------
  private int selectedLearningAlgorithm;

  public int getSelectedLearningAlgorithm() {
    return selectedLearningAlgorithm;
  }


  public double getSignificanceLevel() {
    return significanceLevel.getNumber();
  }

  /**
   * Passes on the counter field's NumberOutOfRangeException.
   */
  public int getMaxParents() throws NumberOutOfRangeException {
    return maxParents.getValue();
  }

  public int getSelectedScoreFunction() {
    return scoreFunction;
  }

  /**
   * Null until a root has been picked, or after the selection was cleared.
   */
  public Node getSelectedRoot() {
    if (selectedRoot==null) return null;
    else return selectedRoot.node;
  }

  public Node getSelectedTarget() {
    if (selectedTarget==null) return null;
    else return selectedTarget.node;
  }
  
  
 
  /**
   * Defaults are NPC and BIC; the single-cell grid lets the one main panel fill the page.
   */
  public BetterLearningWizardStructuralLearningPanel() {
    self = this;
    scoreFunctionRadios = new ButtonGroup();
    selectedTarget = null;
    selectedRoot = null;
    selectedLearningAlgorithm = 2;
    scoreFunction = 1;
    setLayout(new GridLayout(1,1));
  }

  public String getTitle() {
    return  "Structure Learning";
  }

  public String getHelpURL() {
    return "help/structuralLearningHelp.html";
  }
  
  /**
   * Valid only when the text parses as a number strictly between 0 and 1: 0.05 passes, while 0, 1
   * or empty text fails.
   */
  private boolean significanceLevelOk() {
    boolean ok = significanceLevel.isNumber();
    if(ok) {
      double significanceLevel = self.significanceLevel.getNumber();
      ok = significanceLevel > 0 && significanceLevel < 1;        
    }
    return ok;
  }
  
  /**
   * Every tree algorithm needs a root; TAN (code 4) also needs a target, while Chow-Liu (code 5)
   * needs only the root.
   */
  private boolean treeNodesOk() {
    if (rootNode.getSelectedItem()==null) return false;
    if(selectedLearningAlgorithm == 4) { 
      return targetNode.getSelectedItem()!=null;               
    }
    return true;
  }
  
  public void preparePanel(int pageIndex) {
    try {
      // Components are rebuilt on every visit, so the old ones are removed first to avoid stacking
      // them.
      removeAll();
      // Start from a network without links.
      Iterator<Node> it = share.domain.getNodes().iterator();
      // Every node loses all its parents, so any earlier learning or starting-point links are
      // discarded before this page learns again.
      while(it.hasNext()) {
        Node n = it.next();
        Iterator<Node> nodeItr = n.getParents().iterator();
        while (nodeItr.hasNext()) {
          n.removeParent(nodeItr.next());
        }
      }      
      
      JPanel mainPanel = new JPanel();
      mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
      JPanel algorithmSelectionPanel = new JPanel(new BorderLayout());
      JPanel learningAlgorithmSelectionPanel = new JPanel(new BorderLayout());
      JPanel parameterPanel = new JPanel(new BorderLayout());
      JPanel internalPanel = new JPanel(new GridLayout(6, 1));
      
      JTextArea timeEstimateText = new JTextArea("The Learning Wizard has now gathered the required information, and is ready to learn the structure of the model for the specified data.");
      timeEstimateText.setLineWrap(true);
      timeEstimateText.setWrapStyleWord(true);
      timeEstimateText.setEditable(false);
      timeEstimateText.setBackground(mainPanel.getBackground());
      
      JTextArea algorithmSelectionText = new JTextArea("The structure learning may be performed using different algorithms. Please select the one you wish to employ.");
      algorithmSelectionText.setLineWrap(true);
      algorithmSelectionText.setWrapStyleWord(true);
      algorithmSelectionText.setEditable(false);
      algorithmSelectionText.setBackground(mainPanel.getBackground());
      
      JTextArea parameterInformationText = new JTextArea(GarverenGUIConstants.get("learning_parameter_info"));
      parameterInformationText.setLineWrap(true);
      parameterInformationText.setWrapStyleWord(true);
      parameterInformationText.setEditable(false);
      parameterInformationText.setBackground(mainPanel.getBackground());
      
      ButtonGroup algorithmGroup = new ButtonGroup();
      final JRadioButton pcLearning = new JRadioButton(GarverenGUIConstants.get("PC_LABEL"));
      final JRadioButton npcLearning = new JRadioButton(GarverenGUIConstants.get("NPC_LABEL"));
      final JRadioButton greedyLearning = new JRadioButton(GarverenGUIConstants.get("GREEDY_LABEL"));
      final JRadioButton chowLiuLearning = new JRadioButton(GarverenGUIConstants.get("CHOWLIU_LABEL"));  
      final JRadioButton polyTreeLearning = new JRadioButton(GarverenGUIConstants.get("POLYTREE_LABEL"));
      final JRadioButton tanLearning = new JRadioButton(GarverenGUIConstants.get("TAN_LABEL"));
      
      // Each algorithm listener follows one pattern: store the code, enable only the inputs that
      // algorithm reads, and recompute the next button. These listeners use fields created further
      // down, so they must not fire before those fields exist; the doClick calls come after them.
      pcLearning.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            selectedLearningAlgorithm = 1;
            significanceLevel.setEnabled(true);          
            targetNode.setEnabled(false);
            rootNode.setEnabled(false);
            scoreFunctionAIC.setEnabled(false);
            scoreFunctionBIC.setEnabled(false);
            maxParents.setEnabled(false);  
            // PC and NPC depend only on the significance level, so the next button follows its
            // validity.
            share.nextButton.setEnabled(significanceLevelOk());
          }
        });
      
      npcLearning.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            selectedLearningAlgorithm = 2;
            significanceLevel.setEnabled(true);          
            targetNode.setEnabled(false);
            rootNode.setEnabled(false);
            scoreFunctionAIC.setEnabled(false);
            scoreFunctionBIC.setEnabled(false);
            maxParents.setEnabled(false);  
            share.nextButton.setEnabled(significanceLevelOk());
          }
        });
      
      greedyLearning.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            selectedLearningAlgorithm = 7;
            significanceLevel.setEnabled(false);          
            targetNode.setEnabled(false);
            rootNode.setEnabled(false);
            scoreFunctionAIC.setEnabled(true);
            scoreFunctionBIC.setEnabled(true);
            maxParents.setEnabled(true);      
            // Greedy has no text input to validate, so next is always allowed.
            share.nextButton.setEnabled(true);
          }
        });
      
      chowLiuLearning.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            selectedLearningAlgorithm = 5;
            significanceLevel.setEnabled(false);          
            targetNode.setEnabled(false);
            rootNode.setEnabled(true);
            scoreFunctionAIC.setEnabled(false);
            scoreFunctionBIC.setEnabled(false);
            maxParents.setEnabled(false);  
            // Until a root is selected, treeNodesOk is false and next stays disabled.
            share.nextButton.setEnabled(treeNodesOk());
          }
        });

      polyTreeLearning.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            selectedLearningAlgorithm = 6;
            significanceLevel.setEnabled(false);          
            targetNode.setEnabled(false);
            rootNode.setEnabled(false);
            scoreFunctionAIC.setEnabled(false);
            scoreFunctionBIC.setEnabled(false);
            maxParents.setEnabled(false);      
            share.nextButton.setEnabled(true);
          }
        });
      
      tanLearning.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            selectedLearningAlgorithm = 4;
            significanceLevel.setEnabled(false);          
            targetNode.setEnabled(true);
            rootNode.setEnabled(true);
            scoreFunctionAIC.setEnabled(false);
            scoreFunctionBIC.setEnabled(false);
            maxParents.setEnabled(false);      
            share.nextButton.setEnabled(treeNodesOk());
          }
        });

      
      // One continuous chance node anywhere is enough to disable greedy; the replay switch below
      // then falls back to NPC.
      Iterator<Node> cnsItr = share.domain.getNodes().iterator();
      while (cnsItr.hasNext()) {
        if (cnsItr.next() instanceof ContinuousChanceNode) { // Greedy learning cannot handle models containing continuous nodes!
          greedyLearning.setEnabled(false);        
          break;
        }
      }

       // A new field is built on each visit, so the level resets to 0.05 rather than keeping an
       // earlier entry.
       significanceLevel = new NumberField(new Double(0.05));
       significanceLevel.setHorizontalAlignment(SwingConstants.RIGHT);
       // Rechecked on each key release, so next turns off while the text is not a valid level.
       significanceLevel.addKeyListener(new KeyAdapter() {
           public void keyReleased(KeyEvent e) {
             share.nextButton.setEnabled(significanceLevelOk());
           }
         });
       
       
       // Stays disabled until the greedy listener enables it.
       maxParents = new CounterField("", 0, 1000, 7);
       maxParents.setEnabled(false);
       
       
       scoreFunctionAIC = new JRadioButton("AIC"); 
       
       scoreFunctionAIC.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
             scoreFunction = 0;
           }
         });
       
       scoreFunctionBIC = new JRadioButton("BIC");
       
       
       scoreFunctionBIC.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
             scoreFunction = 1;
           }
         });
       
       // Both buttons are cleared before the stored scoreFunction picks one, so the previous score
       // choice is restored on a rebuilt page.
       scoreFunctionBIC.setSelected(false);
       scoreFunctionAIC.setSelected(false);
       scoreFunctionAIC.setEnabled(false);
       scoreFunctionBIC.setEnabled(false);
       scoreFunctionRadios.add(scoreFunctionAIC);
       scoreFunctionRadios.add(scoreFunctionBIC);
       
       switch(scoreFunction) {
         case 0: scoreFunctionAIC.setSelected(true); break;
         case 1: scoreFunctionBIC.setSelected(true); break;
       }
       
       JPanel pa = new JPanel(new GridLayout(1, 2));
       pa.add(scoreFunctionAIC);
       pa.add(scoreFunctionBIC);
       
       // The list starts with no selection and the listener is attached afterwards, so that reset
       // fires no event.
       rootNode = new JComboBox(GarverenAnalysisDialog.NodeListModel.getDiscreteOrCgExclusively(share.domain));
       rootNode.setSelectedIndex(-1);
       rootNode.setEnabled(false);
       // Root and target must differ. Choosing the node that is already the target clears the
       // target box, which fires the target listener and sets selectedTarget to null.
       rootNode.addItemListener(new ItemListener() {
           public void itemStateChanged(ItemEvent e)	{ 
             selectedRoot = (GarverenAnalysisDialog.NodeWrapper) rootNode.getSelectedItem(); 
             if (selectedRoot == null) return;
             
             try {
               Node selectedRootNode = selectedRoot.node;
               if (targetNode.getSelectedItem() != null) {
                 if (selectedRoot.node == selectedTarget.node) {
                   targetNode.setSelectedIndex(-1);
                 }
               }
             } catch (Exception ex) {
               new GarverenGUIError(ex.getMessage());
             } finally {
               // Runs even when an exception is reported, so the next button always reflects the
               // current selections.
               share.nextButton.setEnabled(treeNodesOk());
             }
           } } );
           
           JLabel rootNodeDescription = new JLabel(GarverenGUIConstants.get("Select_root_node"));
           
           targetNode = new JComboBox(GarverenAnalysisDialog.NodeListModel.getDiscreteOrCgExclusively(share.domain));
           targetNode.setSelectedIndex(-1);
           targetNode.setEnabled(false);
           // Mirror of the root listener: picking the current root as target clears the root box.
           targetNode.addItemListener(new ItemListener() {
               public void itemStateChanged(ItemEvent e)	{ 
                 selectedTarget = (GarverenAnalysisDialog.NodeWrapper) targetNode.getSelectedItem(); 
                 if (selectedTarget == null) return;
                 try {
                   Node selectedTargetNode = selectedTarget.node;
                   if (rootNode.getSelectedItem() != null) {
                     if (selectedTarget.node == selectedRoot.node) {
                       rootNode.setSelectedIndex(-1);
                     }
                   }
                 } catch (Exception ex) {
                   new GarverenGUIError(ex.getMessage());
                 } finally {
                   share.nextButton.setEnabled(treeNodesOk());
                 }
               } } );
           
           
           // The different learning alternatives .......................
           // ===========================================================
           
           switch(selectedLearningAlgorithm) {
             case 1: {
               if (pcLearning.isEnabled()) {
                 pcLearning.doClick();
               }
               break; 
             }
             case 2: {
               if (npcLearning.isEnabled()) {
                 npcLearning.doClick();
               } 
               break; 
             }
             case 7: {
               if (greedyLearning.isEnabled()) {
                 greedyLearning.doClick();
               } else {
                 npcLearning.doClick();
               } 
               break; 
             }
             case 5: {
               if (chowLiuLearning.isEnabled()) {
                 chowLiuLearning.doClick();
               } else {
                 npcLearning.doClick();
               }
               break; 
             }
             case 6: {
               if (polyTreeLearning.isEnabled()) {
                 polyTreeLearning.doClick();
               } else {
                 npcLearning.doClick();
               }
               break; 
             }
             case 4: {
               if (tanLearning.isEnabled()) {
                 tanLearning.doClick();
               } else {
                 npcLearning.doClick();
               }
               break;
             }
             default: {
               break;
             }
           }
           
           // The combo boxes hold new wrappers, so the earlier choice is found by comparing string
           // forms. Selecting it fires the item listener, which updates the next button. For
           // example, after a Chow-Liu replay left next disabled, restoring the root enables it
           // again.
           if (selectedRoot != null) {
             int count = rootNode.getItemCount();
             for (int i = 0; i < count; i++) {
               if (("" + rootNode.getItemAt(i)).equals("" + selectedRoot)) {
                 rootNode.setSelectedIndex(i);
                 break;
               }
             }
           }
           
           // Same string-form match for the target. A restored target equal to the root would
           // clear the root through the listener.
           if (selectedTarget != null) {
             int count = targetNode.getItemCount();
             for (int i = 0; i < count; i++) {
               if (("" + targetNode.getItemAt(i)).equals("" + selectedTarget)) {
                 targetNode.setSelectedIndex(i);
                 break;
               }
             }
           }
           
           
           
           // Set up the components ......................................
           // ===========================================================
           
           JPanel learningParametersPanel = new JPanel(new GridLayout(5,2));
           learningParametersPanel.add(new JLabel("Level of Significance"));
           learningParametersPanel.add(significanceLevel);
           learningParametersPanel.add(new JLabel("Maximum number of parents"));
           learningParametersPanel.add(maxParents);
           
           learningParametersPanel.add(rootNodeDescription);
           learningParametersPanel.add(rootNode);
           learningParametersPanel.add(new JLabel(GarverenGUIConstants.get("Select_target_node")));
           learningParametersPanel.add(targetNode);
           learningParametersPanel.add(new JLabel(GarverenGUIConstants.get("Select_score_function")));
           
           learningParametersPanel.add(pa);
           parameterPanel.add(learningParametersPanel, BorderLayout.NORTH);       
           
           JPanel center = new JPanel(new BorderLayout());
           center.add(parameterInformationText, BorderLayout.NORTH);
           center.add(parameterPanel, BorderLayout.CENTER);
           
           // The group makes the six algorithm buttons mutually exclusive.
           algorithmGroup.add(pcLearning);
           algorithmGroup.add(npcLearning);
           algorithmGroup.add(greedyLearning);
           algorithmGroup.add(chowLiuLearning);
           algorithmGroup.add(polyTreeLearning);
           algorithmGroup.add(tanLearning);
           // Display order puts NPC first, independent of the code numbers.
           internalPanel.add(npcLearning);
           internalPanel.add(pcLearning);
           internalPanel.add(greedyLearning);
           internalPanel.add(chowLiuLearning);
           internalPanel.add(polyTreeLearning);
           internalPanel.add(tanLearning);
           learningAlgorithmSelectionPanel.add(internalPanel, BorderLayout.NORTH);
           
           
           // -----------------------------------------------------------------------------------
           JButton startingPoint = new JButton("starting point");
           
           
           
           
           // Opens a modal dialog centred on the main frame. setVisible blocks until that dialog
           // is closed and disposed.
           startingPoint.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                 JDialog dialog = new JDialog(Garveren.mainFrame, true);
                 
                 dialog.setLayout(new BorderLayout(5, 5)); 
                 
                 BetterLearningWizardStructuralLearningStartingPointPanel panel = new BetterLearningWizardStructuralLearningStartingPointPanel(dialog, share);
                 
                 dialog.setTitle(panel.getTitle());
                 dialog.setSize(new Dimension(500, 500));
                 dialog.add(panel);
                 dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                 GarverenGUIUtils.centerComponent(Garveren.mainFrame, dialog);
                 dialog.setVisible(true);           
               }
             });
           
           
           skip = new JCheckBox(GarverenGUIConstants.get("str_skip_structural_learning"));
           // Ticking skip disables next. Unticking recomputes next with the same rule the
           // algorithm listeners use: the significance check for codes 1 and 2, the tree check for
           // 4 and 5, and true otherwise.
           skip.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                 if (skip.isSelected()) {
                   share.nextButton.setEnabled(false);
                 } else {
                   share.nextButton.setEnabled((selectedLearningAlgorithm == 1 || selectedLearningAlgorithm == 2) ? significanceLevelOk() : (selectedLearningAlgorithm == 4 || selectedLearningAlgorithm == 5) ? treeNodesOk() : true);
                 }
                 // Converting constraints to links only applies when learning is skipped, so that
                 // box is enabled only together with skip.
                 toLinksCheckBox.setEnabled(skip.isSelected());
               }
             });
           
           toLinksCheckBox = new JCheckBox(GarverenGUIConstants.get("str_constraints_to_Links"));
           toLinksCheckBox.setToolTipText(GarverenGUIConstants.get("str_long_constraints_to_Links"));
           // Starts disabled because skip starts unticked.
           toLinksCheckBox.setEnabled(false);
           
           JPanel skips = new JPanel();
           skips.setLayout(new BoxLayout(skips,BoxLayout.Y_AXIS));
           skips.add(Box.createRigidArea(new Dimension(0, 15)));
           skips.add(skip);
           skips.add(toLinksCheckBox);
           
          algorithmSelectionPanel.add(algorithmSelectionText, BorderLayout.NORTH);
          algorithmSelectionPanel.add(learningAlgorithmSelectionPanel, BorderLayout.CENTER);

          mainPanel.add(timeEstimateText);
          mainPanel.add(algorithmSelectionPanel);
          mainPanel.add(center);
          mainPanel.add(skips);
          add(mainPanel);
    } catch(Exception ex) {
      new GarverenGUIError(ex);
      share.closeWizard();
    }
  }

  /**
   * Runs learning, then returns true on success or false after reporting an error. "pronel" is
   * cleared first so only an NPC run with unresolved links leaves it set.
   */
  public boolean pageFinishedNext() {
    try {
      learnStructure();
      share.storeObject("pronel",null);
      
      switch (selectedLearningAlgorithm) {
        case 1:
        case 7: 
        case 6:
        case 5:
        case 4:
          return true;
          
        // NPC may leave links without a direction. In that case "pronel" is set to an empty string
        // and the links are left as they are. Otherwise the domain decides them automatically.
        case 2:
          
          try {
            if (GarverenGUIUtils.unresolvedLinks(share.domain)) {
              share.storeObject("pronel", "");
              return true; // some links still need to be oriented
            }
            share.domain.decideAutomatically();
            return true;
          } catch (Exception e) {
              new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_run_npc_on_selected_data_reselect_algorithm"));
              return false;
          }
        // An unknown code is reported and falls through to the final return false.
        default:
          new GarverenGUIError("LearningWizard.getStructuralLearningPanel()", GarverenGUIConstants.get("str_unknown_algorithm"));
      }

    } catch(ExceptionGarveren e) {
      new GarverenGUIError(e.getMessage());
    } catch(NumberOutOfRangeException  e2) {
      new GarverenGUIError(e2.getMessage());
    }
    return false;
  }

  public boolean pageReverted() {
    return true;
  }

  /**
   * A forced close returns at once without acting on skip.
   */
  public boolean pageFinishedClose(boolean forced) {
    if(forced) return true;
    if(skip.isSelected()) {
      try {
        // When skipping, constraints are turned into links only if that box is ticked, and a
        // network frame is then produced. Any failure is reported, but the close still returns
        // true.
        if (getConstraintsToLinks()) arrowConstraintsToLinks();
        share.produceNetworkFrame(share.domain, share.name);
      } catch(Exception ex) {
        new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_skip"));
      }
    }
    return true;
  }

  // ----------------------------------------------------------------------

  public boolean getConstraintsToLinks() {
    return toLinksCheckBox.isSelected();
  }
  
  public void learnStructure() throws ExceptionGarveren, NumberOutOfRangeException {
    // The significance level is set for every algorithm, even those that do not read it.
    share.domain.setSignificanceLevel(getSignificanceLevel());
    GarverenGUIUtils.configureDomain(share.domain);
    switch (getSelectedLearningAlgorithm()) {
    case 1: {
      share.domain.learnStructure();
      break;
    }

      case 2: {
        share.domain.learnStructureNPC();
        break;
      }
      case 7: {
        share.domain.learnGreedyStructure(getSelectedScoreFunction(), getMaxParents());
        break;
      }
      // TAN and Chow-Liu share one domain call: TAN passes both root and target, while code 5
      // passes a null target.
      case 4: {
        share.domain.learnChowLiuTree(getSelectedRoot(), getSelectedTarget());
        break;
      }
      case 6: {
        share.domain.learnPolytree();
        break;
      }
      case 5: {
        share.domain.learnChowLiuTree(getSelectedRoot(), null);
        break;
      }
      // An unknown code is only reported; no exception reaches the caller.
      default: new GarverenGUIError("StructuralLearningPanel.learnStructure()", GarverenGUIConstants.get("str_unknown_algorithm"));
    }
  } 
  
  /**
   * Scans every node's attributes for keys starting with "HR_Constraint_". The 14 characters after
   * position 0 are that prefix, so the remainder names another node. For example, key
   * "HR_Constraint_B" with value "arrow" (any case) on node A makes A a parent of B. A key naming
   * its own node is ignored.
   */
  public void arrowConstraintsToLinks() throws ExceptionGarveren  {
    Iterator<Node> it = share.domain.getNodes().iterator();
    while(it.hasNext()) {
      Node n = it.next();
      Iterator<Attribute> itc = n.getAttributes().iterator();
      while(itc.hasNext()) {
        Attribute c = itc.next();
        if(c.getKey().indexOf("HR_Constraint_") == 0) {
          String ns = c.getKey().substring(14);
          if(!ns.equals(n.getName())) {
            Node r = share.domain.getNodeByName(ns);
            if(c.getValue().equalsIgnoreCase("arrow"))  r.addParent(n);
          }
        }
      }
    }
  }

}
