/*
 * Hosts the panel where a network's structural uncertainties are resolved: a scrolling PronelPanel
 * in the center and a toolbar above it. The panel reports link selection through ButtonUpdater,
 * which enables include/exclude for an uncertain link and the two direction buttons for an
 * undirected certain link. It reports completed edits through ActionPerformed, which disables
 * those four buttons again and refreshes undo. Undo rolls back manual decisions and one step of
 * the panel's undo queue, and Done lets the domain decide the rest automatically before handing
 * the domain back to the owning frame.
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

public class PronelContainer
  extends JPanel
{
  /**
   * Owning frame; the Done handler calls back into it to remove this panel once decisions are
   * complete.
   */
  GarverenNetworkFrame project;
  PronelPanel networkPanel;
  
  /**
   * Domain whose uncertain edges are being resolved; the Done handler works on this reference,
   * while undo goes through networkPanel.getDomain().
   */
  Domain domain;
  JButton netProp;
  JButton printNet;
  JButton directForward;
  JButton directBackward;
  JButton include;
  JButton exclude;
  JButton undo;
  JButton ok;
  JButton help;
  HelpPanel helpPanel;
  
  /**
   * Eight arrow icons, one per compass direction, loaded once at class initialisation and shared
   * by every instance; getDirectButtonImages picks a pair of them so the direction buttons point
   * along the selected link as it is drawn.
   */
  static ImageIcon linkE = GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.PRONEL_E
    .getValue());
  static ImageIcon linkW = GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.PRONEL_W
    .getValue());
  static ImageIcon linkN = GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.PRONEL_N
    .getValue());
  static ImageIcon linkS = GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.PRONEL_S
    .getValue());
  static ImageIcon linkNE = GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.PRONEL_NE
    .getValue());
  static ImageIcon linkNW = GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.PRONEL_NW
    .getValue());
  static ImageIcon linkSW = GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.PRONEL_SW
    .getValue());
  static ImageIcon linkSE = GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.PRONEL_SE
    .getValue());
  
  public PronelContainer(GarverenNetworkFrame p, Domain dom)
  {
    this.project = p;
    try
    {
      domain = dom;
    }
    catch (Exception ex)
    {
      new GarverenGUIError(ex);
    }
    this.networkPanel = new PronelPanel(this);
    // Both listeners act on the button fields that are assigned further down in this constructor.
    this.networkPanel.addLinkSelectionChangeListener(new ButtonUpdater());
    this.networkPanel.addActionPerformedListener(new ActionPerformed());
    helpPanel = new HelpPanel(Garveren.mainFrame);
    setLayout(new BorderLayout());
    this.pane = new JScrollPane(this.networkPanel);
    // Repaint the network whenever the visible viewport changes size, so the drawing follows the
    // new scroll area.
    this.pane.getViewport().addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentResized(ComponentEvent e)
      {
        PronelContainer.this.networkPanel.repaint();
      }
    });
    add(this.pane, "Center");
    
    this.netProp = new JButton();
    this.netProp.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Network_PropertiesAction(p, "/icons/20px/", this.netProp));
    this.netProp.setText("");
    
    this.printNet = new JButton();
    this.printNet.setAction(new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction("/icons/20px/", this.printNet));
    this.printNet.setText("");
    this.printNet.setMargin(new GarverenInsets());
    
    // Include and exclude hand the matching UncertainEdge decision to the panel for the selected
    // uncertain link.
    this.include = new JButton(new PronelDecisionAction(this.networkPanel, UncertainEdge.H_EDGE_DECISION_INCLUDE, GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.INCLUDE_PRONEL.getValue())));
    this.include.setMargin(new GarverenInsets());
    this.include.setToolTipText(GarverenGUIConstants.get("str_include_link"));
    
    this.exclude = new JButton(new PronelDecisionAction(this.networkPanel, UncertainEdge.H_EDGE_DECISION_EXCLUDE, GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.EXCLUDE_PRONEL.getValue())));
    this.exclude.setMargin(new GarverenInsets());
    this.exclude.setToolTipText(GarverenGUIConstants.get("str_exclude_link"));
    
    this.undo = new JButton(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.UNDO.getValue()));
    // Manual decisions on the domain are undone first and the drawing rebuilt, then one step is
    // popped from the panel's undo queue and the drawing rebuilt again so it reflects both. On
    // failure the error is shown and the drawing is rebuilt from whatever state the domain is left
    // in. In either case the view is repainted, and the button stays enabled only while the queue
    // still has steps.
    this.undo.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent evt)
      {
        try
        {
          PronelContainer.this.networkPanel.getDomain().undoManualDecisions();
          PronelContainer.this.networkPanel.rebuildPronel();
          PronelContainer.this.networkPanel.getUndoQueue().undo();
          PronelContainer.this.networkPanel.rebuildPronel();
          PronelContainer.this.reportModelSize();
        }
        catch (Exception ex)
        {
          new GarverenGUIError(ex.getMessage());
          PronelContainer.this.networkPanel.rebuildPronel();
        }
        PronelContainer.this.networkPanel.repaint();
        PronelContainer.this.undo.setEnabled(PronelContainer.this.networkPanel.getUndoQueue().canUndo());
      }
    });
    this.undo.setMargin(new GarverenInsets());
    this.undo.setToolTipText(GarverenGUIConstants.get("str_undo"));
    
    // Forward button; linkSW is only its starting icon, because assignIconsToDirectButtons
    // replaces it whenever an undirected link is selected.
    this.directForward = new JButton(new PronelDirectionAction(this.networkPanel, 0, linkSW))
    {
      @Override
      public String getToolTipText(MouseEvent ev)
      {
        Link link = null;
        if (PronelContainer.this.networkPanel.selectedLinks.size() == 1) {
          link = PronelContainer.this.networkPanel.selectedLinks.getFirst();
        }
        if ((link instanceof CertainUndirectedLink))
        {
          return link.parent + "->" + link.child;
        }
        return GarverenGUIConstants.get("str_direct_forward");
      }
      
      @Override
      public Point getToolTipLocation(MouseEvent ev)
      {
        Link link = null;
        if (PronelContainer.this.networkPanel.selectedLinks.size() == 1) {
          link = PronelContainer.this.networkPanel.selectedLinks.getFirst();
        }
        if (!(link instanceof CertainUndirectedLink)) {
          return super.getToolTipLocation(ev);
        }
        // A throwaway tooltip is built only to measure the preferred width of the text it would
        // show.
        JToolTip tip = createToolTip();
        tip.setTipText(getToolTipText(ev));
        return new Point((getWidth() - tip.getPreferredSize().width) / 2, getHeight());
      }
    };
    // The placeholder text is never displayed, since getToolTipText(MouseEvent) above returns its
    // own text in every case.
    this.directForward.setToolTipText("This registers the button as having a tooltip");
    this.directForward.setMargin(new GarverenInsets());
    
    // Backward button: it works like the forward one, with the endpoints swapped in the tooltip so
    // the edge reads child->parent.
    this.directBackward = new JButton(new PronelDirectionAction(this.networkPanel, 1, linkNE))
    {
      @Override
      public String getToolTipText(MouseEvent ev)
      {
        Link link = null;
        if (PronelContainer.this.networkPanel.selectedLinks.size() == 1) {
          link = PronelContainer.this.networkPanel.selectedLinks.getFirst();
        }
        if ((link instanceof CertainUndirectedLink))
        {
          return link.child + "->" + link.parent;
        }
        return GarverenGUIConstants.get("str_direct_backward");
      }
      
      @Override
      public Point getToolTipLocation(MouseEvent ev)
      {
        Link link = null;
        if (PronelContainer.this.networkPanel.selectedLinks.size() == 1) {
          link = PronelContainer.this.networkPanel.selectedLinks.getFirst();
        }
        if (!(link instanceof CertainUndirectedLink)) {
          return super.getToolTipLocation(ev);
        }
        JToolTip tip = createToolTip();
        tip.setTipText(getToolTipText(ev));
        return new Point((getWidth() - tip.getPreferredSize().width) / 2, getHeight());
      }
    };
    this.directBackward.setToolTipText("This registers the button as having a tooltip");
    this.directBackward.setMargin(new GarverenInsets());
    
    this.ok = new JButton(GarverenGUIConstants.get("str_done"));
    // Reports the model size, lets the domain settle every remaining decision automatically, makes
    // each node's name legal for the domain, and finally asks the owning frame to remove this
    // panel. An exception before removal skips the removal and is shown as an error.
    this.ok.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent evt)
      {
        try
        {
          PronelContainer.this.reportModelSize();
          Domain dom = PronelContainer.this.domain;
          
          dom.decideAutomatically();
          for (COM.garveren.HAPI.Node n : dom.getNodes()) {
            GarverenGUIUtils.legalizeNodeName(n, dom);
          }
          PronelContainer.this.project.removePronelPanel(dom);
        }
        catch (Exception ex)
        {
          new GarverenGUIError(ex);
        }
      }
    });
    this.help = new JButton(GarverenGUIConstants.get("str_help"));
    this.help.addActionListener(new HelpListener("pages/Manual/NetworkWindowsAndMenus/HELPpanes/StructuralUncertaintiesHelpPane.html"));
    
    // Nothing is selected and nothing has been done yet, so the selection-dependent buttons and
    // undo start disabled.
    this.include.setEnabled(false);
    this.exclude.setEnabled(false);
    this.directForward.setEnabled(false);
    this.directBackward.setEnabled(false);
    this.undo.setEnabled(false);
    
    // Toolbar order: print, then the four decision and direction buttons, then undo, then glue
    // that pushes Done and Help to the right end. The bar is wrapped in ScrollButtons and placed
    // at the top.
    JToolBar toolBar = new JToolBar();
    toolBar.add(this.printNet);
    toolBar.addSeparator(new Dimension(10, 0));
    toolBar.add(this.include);
    toolBar.add(this.exclude);
    toolBar.add(this.directForward);
    toolBar.add(this.directBackward);
    toolBar.addSeparator(new Dimension(10, 0));
    toolBar.add(this.undo);
    toolBar.add(Box.createHorizontalGlue());
    toolBar.add(this.ok);
    toolBar.add(this.help);
    toolBar.setFloatable(false);
    
    add(new ScrollButtons(toolBar), "North");
    reportModelSize();
  }
  
  JScrollPane pane;
  
  protected Domain getDomain()
  {
    return this.domain;
  }
  
  protected JScrollPane getNetworkScroller()
  {
    return this.pane;
  }
  
  protected PronelPanel getPanel()
  {
    return this.networkPanel;
  }
  
  protected JButton getPrintNetButton()
  {
    return this.printNet;
  }
  
  /**
   * Puts the pair of arrow icons that matches the link's on-screen slope onto the two direction
   * buttons.
   */
  private void assignIconsToDirectButtons(Link l)
  {
    DirectButtonImages images = getDirectButtonImages(l);
    this.directForward.setIcon(images.forwardImage);
    this.directBackward.setIcon(images.backwardImage);
  }
  
  /**
   * Chooses arrow icons from the link's geometry. The endpoint with the larger y (lower on screen,
   * since Swing y grows downward) is the base, so the vector (x, y) from it to the other endpoint
   * never points down and theta = acos(x / length) lies in [0, π]. Theta is binned at 10°, 80°,
   * 100° and 170° into E, NE, N, NW and W. E.g. base at (0, 100) and other end at (100, 0): x =
   * 100, y = -100, theta = 45°, giving NE.
   */
  protected static DirectButtonImages getDirectButtonImages(Link l)
  {
    // On equal y the link's own parent becomes the base, and theta is then 0 or π.
    Node parent = l.child.y > l.parent.y ? l.child : l.parent;
    Node child = l.child.equals(parent) ? l.parent : l.child;
    double x = child.x - parent.x;
    double y = child.y - parent.y;
    double theta = Math.acos(x / Math.sqrt(x * x + y * y));
    int direction = 0;
    if (theta < 3.141592653589793D / 18.0D) {
      direction = 1;
    }
    if ((theta >= 3.141592653589793D / 18.0D) && (theta <= 20.0D * 3.141592653589793D / 45.0D)) {
      direction = 2;
    }
    if ((theta > 20.0D * 3.141592653589793D / 45.0D) && (theta < 25.0D * 3.141592653589793D / 45.0D)) {
      direction = 3;
    }
    if ((theta >= 25.0D * 3.141592653589793D / 45.0D) && (theta <= 17.0D * 3.141592653589793D / 18.0D)) {
      direction = 4;
    }
    if (theta > 17.0D * 3.141592653589793D / 18.0D) {
      direction = 5;
    }
    // Forward means link.parent to link.child. If link.parent is the base, forward points away
    // from it in the binned direction (e.g. NE) and backward the opposite way (SW); otherwise the
    // pair is swapped.
    boolean parentIsParent = l.parent.equals(parent);
    DirectButtonImages images = new DirectButtonImages();
    switch (direction)
    {
    case 1: 
      images.forwardImage = (parentIsParent ? linkE : linkW);
      images.backwardImage = (parentIsParent ? linkW : linkE);
      break;
    case 2: 
      images.forwardImage = (parentIsParent ? linkNE : linkSW);
      images.backwardImage = (parentIsParent ? linkSW : linkNE);
      break;
    case 3: 
      images.forwardImage = (parentIsParent ? linkN : linkS);
      images.backwardImage = (parentIsParent ? linkS : linkN);
      break;
    case 4: 
      images.forwardImage = (parentIsParent ? linkNW : linkSE);
      images.backwardImage = (parentIsParent ? linkSE : linkNW);
      break;
    case 5: 
      images.forwardImage = (parentIsParent ? linkW : linkE);
      images.backwardImage = (parentIsParent ? linkE : linkW);
      break;
    // Reached only when theta is NaN, which happens when both endpoints share a position and the
    // length is zero; an internal error is shown and both images stay null.
    case 0: 
    default: 
      new GarverenGUIError("PronelContainer.assignIconsToDirectButtons()", GarverenGUIConstants.get("str_internal_error_please_report"));
    }
    return images;
  }
  
  /**
   * Opens the shared help window on a fixed page. The window is moved to (50, 50) only when it is
   * not already visible, so an open window keeps its place and just switches page.
   */
  private class HelpListener
    implements ActionListener
  {
    String HelpPage;
    
    public HelpListener(String tmp)
    {
      this.HelpPage = tmp;
    }
    
    @Override
    public void actionPerformed(ActionEvent ev)
    {
      PronelContainer.this.helpPanel.setHelpPage(this.HelpPage);
      if (!PronelContainer.this.helpPanel.isVisible())
      {
        PronelContainer.this.helpPanel.setLocation(50, 50);
        PronelContainer.this.helpPanel.setVisible(true);
      }
    }
  }
  
  /**
   * A null selection, or any other link type, fails both instanceof tests and disables all four
   * buttons; icons are reassigned only for undirected links.
   */
  private class ButtonUpdater
    implements PronelPanel.LinkSelectionChangeListener
  {
    private ButtonUpdater() {}
    
    @Override
    public void linkSelectionChanged(Link selectedLink)
    {
      boolean uncertain = selectedLink instanceof UncertainLink;
      boolean undirected = selectedLink instanceof CertainUndirectedLink;
      PronelContainer.this.exclude.setEnabled(uncertain);
      PronelContainer.this.include.setEnabled(uncertain);
      PronelContainer.this.directForward.setEnabled(undirected);
      PronelContainer.this.directBackward.setEnabled(undirected);
      if (undirected) {
        PronelContainer.this.assignIconsToDirectButtons(selectedLink);
      }
    }
  }
  
  /**
   * After any completed panel action, all four link buttons are disabled until the next selection
   * event re-enables them. Undo is enabled exactly when the panel's undo queue has a step, and the
   * status bar size is refreshed.
   */
  private class ActionPerformed
    implements PronelPanel.ActionPerformedListener
  {
    private ActionPerformed() {}
    
    @Override
    public void actionPerformed()
    {
      PronelContainer.this.exclude.setEnabled(false);
      PronelContainer.this.include.setEnabled(false);
      PronelContainer.this.directForward.setEnabled(false);
      PronelContainer.this.directBackward.setEnabled(false);
      PronelContainer.this.undo.setEnabled(PronelContainer.this.networkPanel.getUndoQueue().canUndo());
      PronelContainer.this.reportModelSize();
    }
  }
  
  /**
   * Writes the panel's current model size after a localized label to the main frame's status bar;
   * it is called at construction, after panel actions, on undo and before Done.
   */
  private void reportModelSize()
  {
    Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get("str_model_size_") + this.networkPanel.getModelSize());
  }
  
  /**
   * Pair of icons returned by getDirectButtonImages; both stay null when no direction could be
   * chosen.
   */
  public static class DirectButtonImages
  {
    ImageIcon forwardImage;
    ImageIcon backwardImage;
  }
  
  private static final int E = 1;
  private static final int NE = 2;
  private static final int N = 3;
  private static final int NW = 4;
  private static final int W = 5;
}
