/*
 * Wraps a PronelPanel in a scroll pane under a toolbar of editing buttons, for a user settling the
 * uncertain links of one Domain. The panel reports selection changes to ButtonUpdater, which turns
 * the include, exclude and two direction buttons on or off. After each edit, ActionPerformed turns
 * those four off again and refreshes the undo button. Undo and Done act on the domain directly and
 * then rebuild or close the panel. The model size is written to the main status bar after each of
 * these steps.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.UncertainEdge;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JToolTip;

/**
 * This class supplements class <code>PronelPanel</code> with scroll-bars and
 * parent-child editing buttons.
 *
 * @see PronelPanel
 */
public class PronelContainer extends JPanel {

   GarverenProjectFrame project;

   /**
    * The network view; every editing button and listener below acts on this instance.
    */
   PronelPanel networkPanel;

   Domain domain;

   JButton
      netProp,
      printNet,
      directForward,
      directBackward,
      include,
      exclude,
      undo,
      ok,
      help;
   HelpPanel helpPanel;

   /**
    * Arrow icons for the two direction buttons, loaded once from the system class path when the
    * class loads; getDirectButtonImages picks a pair from these.
    */
   static ImageIcon
      linkE  = new ImageIcon(ClassLoader.getSystemResource("icons/pronelE.gif")),
      linkW  = new ImageIcon(ClassLoader.getSystemResource("icons/pronelW.gif")),
      linkN  = new ImageIcon(ClassLoader.getSystemResource("icons/pronelN.gif")),
      linkS  = new ImageIcon(ClassLoader.getSystemResource("icons/pronelS.gif")),
      linkNE = new ImageIcon(ClassLoader.getSystemResource("icons/pronelNE.gif")),
      linkNW = new ImageIcon(ClassLoader.getSystemResource("icons/pronelNW.gif")),
      linkSW = new ImageIcon(ClassLoader.getSystemResource("icons/pronelSW.gif")),
      linkSE = new ImageIcon(ClassLoader.getSystemResource("icons/pronelSE.gif"));

   JScrollPane pane;

   /**
    * Create a Pronel container for the given domain within the given project.
    */
   public PronelContainer(GarverenProjectFrame project, Domain dom) {
      super();

      this.project = project;

      try {
        domain = dom;
      }
      catch (Exception e) {
        new GarverenGUIError(e);
      }

      networkPanel = new PronelPanel(this);
      networkPanel.addLinkSelectionChangeListener(new ButtonUpdater());
      networkPanel.addActionPerformedListener(new ActionPerformed());
      
      helpPanel = new HelpPanel(Garveren.mainFrame);
      
      setLayout(new BorderLayout());
      pane = new JScrollPane(networkPanel);
      // Repaints the network whenever the visible viewport area changes size, so the drawing
      // follows the new view bounds.
      pane.getViewport().addComponentListener( new ComponentAdapter() {
         public void componentResized(ComponentEvent e) {
            networkPanel.repaint();
         }
      } );
      add(pane,BorderLayout.CENTER);

      netProp = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Network_PropertiesAction(project));
      netProp.setText("");
      
      printNet = new JButton(new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction());
      printNet.setText("");
      printNet.setMargin(new GarverenInsets());

      // Include and exclude both hand the panel a PronelDecisionAction; they differ only in the
      // edge-decision constant and the icon.
      include = new JButton (new PronelDecisionAction(networkPanel, UncertainEdge.H_EDGE_DECISION_INCLUDE, new ImageIcon(ClassLoader.getSystemResource("icons/includePronel.gif"))));
      include.setMargin(new GarverenInsets());
      include.setToolTipText(GarverenGUIConstants.get("str_include_link"));

      exclude = new JButton (new PronelDecisionAction(networkPanel, UncertainEdge.H_EDGE_DECISION_EXCLUDE, new ImageIcon(ClassLoader.getSystemResource("icons/excludePronel.gif"))));
      exclude.setMargin(new GarverenInsets());
      exclude.setToolTipText(GarverenGUIConstants.get("str_exclude_link"));

      undo = new JButton (new ImageIcon(ClassLoader.getSystemResource("icons/undo.gif")));
      undo.addActionListener( new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                   // Clears the manual decisions in the domain, rebuilds the view,
                                   // pops one step off the panel's undo queue and rebuilds again,
                                   // so the view matches the domain after each of the two changes.
                                   try {
                                      networkPanel.getDomain().undoManualDecisions();
                                      networkPanel.rebuildPronel();
                                      networkPanel.getUndoQueue().undo();
                                      networkPanel.rebuildPronel();
                                      reportModelSize();
                                   }
                                   catch (Exception ex) {
                                      new GarverenGUIError(ex.getMessage());
                                      networkPanel.rebuildPronel();
                                   }
                                   networkPanel.repaint();
                                   // The button stays enabled only while the queue still has steps
                                   // to undo.
                                   undo.setEnabled(networkPanel.getUndoQueue().canUndo());
                                }
                             }
                           );
      undo.setMargin(new GarverenInsets());
      undo.setToolTipText(GarverenGUIConstants.get("str_undo"));

      directForward = new JButton(new PronelDirectionAction(networkPanel, 0, linkSW)) {
         public String getToolTipText(MouseEvent evt) {
            // With exactly one selected link that is a CertainUndirectedLink, the tip names the
            // direction the button would give it, parent then child; otherwise the generic label
            // is used.
            Link l = (networkPanel.selectedLinks.size() == 1) ? (Link)networkPanel.selectedLinks.getFirst() : null;
   
            if (l instanceof CertainUndirectedLink)
               return l.parent +
                      "->" +
                      l.child;
               return GarverenGUIConstants.get("str_direct_forward");
         }
         public Point getToolTipLocation(MouseEvent evt) {
            Link l = (networkPanel.selectedLinks.size() == 1) ? (Link)networkPanel.selectedLinks.getFirst() : null;

            // The tip is built here only to measure its width, so it can be centred horizontally
            // just below the button.
            if (l instanceof CertainUndirectedLink) {
               JToolTip ttt = createToolTip();

               ttt.setTipText(getToolTipText(evt));
               return new Point((getWidth() - ttt.getPreferredSize().width) / 2,getHeight());
            }
            return super.getToolTipLocation(evt);
         }
                                                                    }
      ;
      // Any non-null tip text registers the button with the ToolTipManager; the shown text always
      // comes from the overridden getToolTipText above.
      directForward.setToolTipText("This registers the button as having a tooltip");
      directForward.setMargin(new GarverenInsets());

      // Mirror of directForward: direction code 1 and the tip reads child then parent.
      directBackward = new JButton(new PronelDirectionAction(networkPanel, 1, linkNE)) {
         public String getToolTipText(MouseEvent evt) {
            Link l = (networkPanel.selectedLinks.size() == 1) ? (Link)networkPanel.selectedLinks.getFirst() : null;

            if (l instanceof CertainUndirectedLink)
               return l.child +
                      "->" +
                      l.parent;
            return GarverenGUIConstants.get("str_direct_backward");
         }
         public Point getToolTipLocation(MouseEvent evt) {
            Link l = (networkPanel.selectedLinks.size() == 1) ? (Link)networkPanel.selectedLinks.getFirst() : null;

            if (l instanceof CertainUndirectedLink) {
               JToolTip ttt = createToolTip();

               ttt.setTipText(getToolTipText(evt));
               return new Point((getWidth() - ttt.getPreferredSize().width) / 2,getHeight());
            }
            return super.getToolTipLocation(evt);
         }
                                                                    }
      ;
      directBackward.setToolTipText("This registers the button as having a tooltip");
      directBackward.setMargin(new GarverenInsets());

      ok = new JButton(GarverenGUIConstants.get("str_done"));
      ok.addActionListener (new ActionListener() {
                               public void actionPerformed(ActionEvent e) {
                                  // Done lets the domain decide the remaining uncertainties
                                  // automatically, then asks the project frame to remove this
                                  // panel; any exception is shown as an error and the panel stays
                                  // open.
                                  try {
                                     reportModelSize();
                                     Domain dom = domain;
                                     dom.decideAutomatically();
                                     project.removePronelPanel(dom);
                                  }
                                  catch (Exception ex) {
                                     new GarverenGUIError(ex);
                                  } 
                               }
                            } );


      
      help = new JButton(GarverenGUIConstants.get("str_help"));
      help.addActionListener( new HelpListener("help/structuralUncertaintiesHelp.html") );
      
      // The four link buttons start disabled because no link is selected yet; ButtonUpdater
      // enables them once one is.
      include.setEnabled(false);
      exclude.setEnabled(false);
      directForward.setEnabled(false);
      directBackward.setEnabled(false);
      undo.setEnabled(false);

      JToolBar tb = new JToolBar();
      tb.add(printNet);
      tb.addSeparator( new Dimension(10,0) );
      tb.add(include);
      tb.add(exclude);
      tb.add(directForward);
      tb.add(directBackward);
      tb.addSeparator( new Dimension(10,0) );
      tb.add(undo);
      // The glue pushes Done and Help to the far end of the toolbar.
      tb.add( Box.createHorizontalGlue() );
      tb.add(ok);
      tb.add(help);
      tb.setFloatable(false);
      
      // The toolbar is wrapped in ScrollButtons before being placed above the scroll pane.
      add(new ScrollButtons(tb), BorderLayout.NORTH);

      reportModelSize();
   }
   protected Domain getDomain() {
      return domain;
   }
   protected JScrollPane getNetworkScroller() {
      return pane;
   }
   protected PronelPanel getPanel()  {
      return networkPanel;
   }
   protected JButton getPrintNetButton() {
      return printNet;
   }

   private class HelpListener implements ActionListener
   {
      /**
       * Page path handed to the help panel each time the button is pressed.
       */
      String helpPage;
      
      public HelpListener(String help_page)
      {
         helpPage = help_page;
      }

      public void actionPerformed(ActionEvent evt)
      {
         helpPanel.setHelpPage(helpPage);
         // Location is set only when the help window is hidden, so an open window keeps wherever
         // the user moved it.
         if (!helpPanel.isVisible()) 
         {
            helpPanel.setLocation(50,50);
            helpPanel.setVisible(true);
         }
      }
   }   
   
   private class ButtonUpdater implements PronelPanel.LinkSelectionChangeListener {
      /**
       * Include and exclude apply only to an UncertainLink, the direction buttons only to a
       * CertainUndirectedLink; a null or other link disables all four. Direction icons are updated
       * only for undirected links, since only those can be directed.
       */
      public void linkSelectionChanged(Link activeLink) {
         final boolean isUncertain  = (activeLink instanceof UncertainLink);
         final boolean isUndirected = (activeLink instanceof CertainUndirectedLink);
         exclude.setEnabled(isUncertain);
         include.setEnabled(isUncertain);
         directForward.setEnabled(isUndirected);
         directBackward.setEnabled(isUndirected);
         if (isUndirected) assignIconsToDirectButtons(activeLink);
      }
   }
   
   private class ActionPerformed implements PronelPanel.ActionPerformedListener {
      /**
       * Once an edit has run, the previous selection no longer applies, so the four link buttons
       * are disabled until the panel reports a new selection.
       */
      public void actionPerformed() {
         exclude.setEnabled(false);
         include.setEnabled(false);
         directForward.setEnabled(false);
         directBackward.setEnabled(false);
         undo.setEnabled(networkPanel.getUndoQueue().canUndo());
         reportModelSize();
      }
   }
   
   /**
    * Holds the icon pair chosen for one link: one for the forward button, one for the backward
    * button.
    */
   public static class DirectButtonImages {
      ImageIcon forwardImage;
      ImageIcon backwardImage;
   }

   private void assignIconsToDirectButtons(Link link) {
      DirectButtonImages ims = getDirectButtonImages(link);
      directForward.setIcon(ims.forwardImage);
      directBackward.setIcon(ims.backwardImage);
   }
   

   /**
    * Picks the arrow icons for the direction buttons from the angle of the link.
    */
   protected static DirectButtonImages getDirectButtonImages(Link link) {
      // The node with the larger y becomes upperNode; on equal y the parent is taken. dy is
      // therefore never positive.
      Node upperNode = (link.child.y > link.parent.y) ? link.child : link.parent;
      Node lowerNode = link.child.equals(upperNode) ? link.parent : link.child;
      
      double dx = lowerNode.x - upperNode.x;
      double dy = lowerNode.y - upperNode.y;
         
      // Angle of the vector from upperNode to lowerNode against the positive x axis, from 0 to pi.
      // Example: dx = 1, dy = -1 gives cos = 0.707, so the angle is pi/4, which falls in the NE
      // range. If both nodes share a position, the division yields NaN, no range matches, c stays
      // 0 and the default branch reports an error.
      double thetaAngle = Math.acos( dx/Math.sqrt(dx*dx + dy*dy) );
      int c = 0;
      final double pi = 3.141592653589793;
      
      // The ranges split 0 to pi into five sectors: below pi/18 is E, up to 20pi/45 is NE, below
      // 25pi/45 is N, up to 17pi/18 is NW, above that W; the boundaries leave no gap.
      if (thetaAngle < pi/18.0)
         c = E;
      if ((thetaAngle >= pi/18.0) && (thetaAngle <= 20.0*pi/45.0))
         c = NE;
      if ((thetaAngle > 20.0*pi/45.0) && (thetaAngle < 25.0*pi/45.0))
         c = N;
      if ((thetaAngle >= 25.0*pi/45.0) && (thetaAngle <= 17.0*pi/18.0))
         c = NW;
      if (thetaAngle > 17.0*pi/18.0)
         c = W;

      // When the parent is the upper node the forward icon is the sector's own arrow; otherwise it
      // is the opposite arrow. The backward icon is always the reverse of the forward one.
      boolean parentIsUpper = link.parent.equals(upperNode);
         
      DirectButtonImages ims = new DirectButtonImages();
      switch (c) {
         case E:
         ims.forwardImage = (parentIsUpper) ? linkE : linkW;
         ims.backwardImage = (parentIsUpper) ? linkW : linkE;
         break;

         case NE:
         ims.forwardImage = (parentIsUpper) ? linkNE : linkSW;
         ims.backwardImage = (parentIsUpper) ? linkSW : linkNE;
         break;

         case N:
         ims.forwardImage = (parentIsUpper) ? linkN : linkS;
         ims.backwardImage = (parentIsUpper) ? linkS : linkN;
         break;

         case NW:
         ims.forwardImage = (parentIsUpper) ? linkNW : linkSE;
         ims.backwardImage = (parentIsUpper) ? linkSE : linkNW;
         break;

         case W:
         ims.forwardImage = (parentIsUpper) ? linkW : linkE;
         ims.backwardImage = (parentIsUpper) ? linkE : linkW;
         break;

         // Reached only when c stays 0, as in the NaN case above; both icons in ims stay null.
         default:
         new GarverenGUIError("PronelContainer.assignIconsToDirectButtons()",
                            GarverenGUIConstants.get("str_internal_error_please_report"));
         break;
      }
      return ims;
   }

   /**
    * Sector codes for getDirectButtonImages; they start at 1 so that 0 can mean no sector was
    * matched.
    */
   private static final int  E  = 1;
   private static final int  NE = 2;
   private static final int  N  = 3;
   private static final int  NW = 4;
   private static final int  W  = 5;

   /**
    * Writes the localized label followed by the panel's current model size to the main frame's
    * status bar.
    */
   private void  reportModelSize()  {
      Garveren.mainFrame.statusBar.write( GarverenGUIConstants.get("str_model_size_") + networkPanel.getModelSize() );
   }
}
