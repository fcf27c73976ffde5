/*
 * Shows the policy table of one decision node in an internal frame while the network is in run
 * mode, and keeps it in step with the domain held by the belief bar panel. Each paint first calls
 * updateApiNode, which looks the node up again by name and rebuilds the table when the node object
 * or its table size changes or when evidence has been retracted. While evidence is entered it
 * shows a notice instead of the table. updateCollapse then collapses table states for parents
 * fixed to one state. Moving the window stores its location on the node.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InvocationEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.PaintEvent;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class RunModePoliciesWindow
  extends JInternalFrame
{
  Node node;
  COM.garveren.HAPI.DiscreteNode apiNode;
  GarverenNetworkFrame project;
  GTablePack panel;
  boolean display = true;
  /**
   * Table size at the last rebuild, used to detect a table that has changed size. It starts at 0
   * and the constructor's pack does not set it, so the first updateApiNode rebuilds the table
   * again unless its size is 0.
   */
  long lastTableSize = 0L;
  Dimension mySize = new Dimension(500, 400);
  /**
   * Press position within the component, stored by PolicyMouseListener and read by
   * PolicyMouseMotionListener so the grab point stays under the cursor while dragging.
   */
  int mouseX = 0;int mouseY = 0;
  /**
   * Last seen selected state of each discrete parent, null when the parent has no state selected;
   * updateCollapse compares against it to decide whether to collapse again.
   */
  private HashMap<COM.garveren.HAPI.DiscreteNode, Integer> instantiatedParentNodes = new HashMap<>();
  /**
   * Refreshes from the domain when a policy update is announced; failures are only logged.
   */
  BeliefBarPanel.PolicyUpdateListener myUpdateListener = new BeliefBarPanel.PolicyUpdateListener()
  {
    @Override
    public void policyUpdated()
    {
      try
      {
        RunModePoliciesWindow.this.updateApiNode();
      }
      catch (Exception e)
      {
        d.log(e);
      }
    }
  };
  
  public RunModePoliciesWindow(final Node n, final GarverenNetworkFrame p)
    throws ExceptionGarveren
  {
    super(GarverenGUIUtils.getNodeTitle(n.getAPINode(), (short)0), true, true);
    
    setFrameIcon(new ImageIcon(
      Toolkit.getDefaultToolkit().createImage(
      GarverenGUIConstants.readURL("/icons/20px/" + GarverenIcons.FILEICON.getValue()))));
    this.node = n;
    this.project = p;
    BeliefBarPanel panel = p.getBeliefBarPanel();
    panel.getDomain();
    
    // Each move records the new location on the GUI node, and each resize records the size in
    // mySize.
    addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentMoved(ComponentEvent e)
      {
        RunModePoliciesWindow.this.node.setPoliciesWindowLocation(e
          .getComponent().getLocation());
        RunModePoliciesWindow.this.repaint();
      }
      
      @Override
      public void componentResized(ComponentEvent evt)
      {
        RunModePoliciesWindow.this.mySize = RunModePoliciesWindow.this.getSize();
      }
    });
    this.apiNode = ((COM.garveren.HAPI.DiscreteNode)panel.getDomainNodeFor(n.getAPINode()));
    setBackground(Color.white);
    this.panel = DiscreteGTablePacker.pack(this.apiNode, this.apiNode.getTable(), null, false);
    
    setContentPane(this.panel);
    pack();
    Dimension psize = getPreferredSize();
    // The packed size is capped at 600 by 500, so a large table does not produce an oversized
    // frame.
    setSize(new Dimension(Math.min(psize.width, 600), 
      Math.min(psize.height, 500)));
    updateApiNode();
    // Centre the frame on the node: a 400-wide frame over a node centred at x = 300 starts at x =
    // 100.
    setLocation(new Point((int)(n.center.x - getWidth() / 2.0D), 
      (int)(n.center.y - getHeight() / 2.0D)));
    // Closing hides the window and only clears display.
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    
    addInternalFrameListener(new InternalFrameAdapter()
    {
      @Override
      public void internalFrameClosing(InternalFrameEvent ev)
      {
        RunModePoliciesWindow.this.display = false;
      }
    });
    addMouseListener(new PolicyMouseListener());
    
    // Clicks on the frame's direct child components also raise it, not only clicks on the frame
    // itself.
    Component[] c = getComponents();
    for (int i = 0; i < c.length; i++) {
      c[i].addMouseListener(new PolicyMouseListener());
    }
  }
  
  /**
   * Drops the table and shows an empty panel. Because a null panel is one of updateApiNode's
   * rebuild triggers, the next update without evidence, such as the one paint performs, builds the
   * table again.
   */
  protected void setNotAlive()
  {
    this.panel = null;
    setContentPane(new JPanel());
  }
  
  protected void updateApiNode()
    throws ExceptionGarveren
  {
    Domain domain = this.project.getBeliefBarPanel().getDomain();
    COM.garveren.HAPI.DiscreteNode previousNode = this.apiNode;
    // The node is looked up by name in the current domain on every update, so a replaced domain is
    // picked up; the cast requires that the name resolves to a decision node.
    this.apiNode = ((COM.garveren.HAPI.DiscreteDecisionNode)domain.getNodeByName(this.node.getName()));
    setTitle(GarverenGUIUtils.getNodeTitle(this.node.getAPINode(), (short)0));
    // With evidence on the decision, the table gives way to a notice that carries the drag and
    // click listeners. The panel is set to null so that an update after the evidence is retracted
    // rebuilds the table.
    if ((this.apiNode.evidenceIsEntered()) && (this.panel != null))
    {
      this.panel = null;
      JPanel p = new JPanel();
      p.add(new JLabel(GarverenGUIConstants.get("MISCELLANEOUS_Evidence_is_entered")));
      p.addMouseMotionListener(new PolicyMouseMotionListener());
      p.addMouseListener(new PolicyMouseListener());
      setContentPane(p);
      return;
    }
    // Rebuild when the node object changed, when evidence has gone since the notice was shown, or
    // when the table size differs. The parent cache is cleared so that updateCollapse treats every
    // instantiated parent as changed and collapses the new table.
    if ((previousNode != this.apiNode) || ((!this.apiNode.evidenceIsEntered()) && (this.panel == null)) || 
      (this.lastTableSize != this.apiNode.getTable().getSize()))
    {
      this.lastTableSize = this.apiNode.getTable().getSize();
      this.panel = DiscreteGTablePacker.pack(this.apiNode, this.apiNode.getTable(), null, false);
      
      setContentPane(this.panel);
      this.instantiatedParentNodes.clear();
    }
    updateCollapse();
    
    // Repaint the main frame unless this update was itself triggered by painting, an invocation or a mouse drag
    AWTEvent curEvent = EventQueue.getCurrentEvent();
    // 506 is MouseEvent.MOUSE_DRAGGED. Paint events are skipped because paint itself calls this
    // method, and repainting the main frame from there would request yet another paint.
    if ((curEvent != null) && (!(curEvent instanceof PaintEvent)) && 
      (!(curEvent instanceof InvocationEvent)) && 
      (curEvent.getID() != 506)) {
      Garveren.mainFrame.repaint();
    }
  }
  
  /**
   * Collapses the table to the states chosen for discrete parents. A repack happens when any
   * parent became instantiated, lost its instantiation or switched state. Then the table is
   * expanded and, for each instantiated parent, every state except the selected one is collapsed.
   * E.g. a parent with 3 states and state 1 selected has states 0 and 2 toggled. Uninstantiated
   * parents are stored as null, which the lookup cannot tell apart from an absent entry.
   */
  private void updateCollapse()
  {
    try
    {
      boolean repackNeeded = false;
      for (COM.garveren.HAPI.Node parent : this.apiNode.getParents())
      {
        if ((parent instanceof COM.garveren.HAPI.DiscreteNode))
        {
          COM.garveren.HAPI.DiscreteNode dnode = (COM.garveren.HAPI.DiscreteNode)parent;
          // A negative selected state means no state is selected.
          long instantiation = dnode.getSelectedState();
          Integer oldInstantiation = this.instantiatedParentNodes.get(dnode);
          if (((instantiation >= 0L) && (oldInstantiation == null)) || (
            (instantiation < 0L) && (oldInstantiation != null)) || (
            (oldInstantiation != null) && (instantiation != oldInstantiation.intValue()))) {
            repackNeeded = true;
          }
        }
      }
      if (repackNeeded)
      {
        DiscreteGTablePacker.expandAll(this.panel);
        for (COM.garveren.HAPI.Node parent : this.apiNode.getParents())
        {
          if ((parent instanceof COM.garveren.HAPI.DiscreteNode))
          {
            COM.garveren.HAPI.DiscreteNode dnode = (COM.garveren.HAPI.DiscreteNode)parent;
            long instantiation = dnode.getSelectedState();
            Integer oldInstantiation = instantiation < 0L ? null : new Integer(
              (int)instantiation);
            this.instantiatedParentNodes.put(dnode, oldInstantiation);
            if (instantiation >= 0L) {
              for (int state = 0; state < dnode.getNumberOfStates(); state++) {
                if (instantiation != state) {
                  DiscreteGTablePacker.toggleCollapse(this.panel, dnode, state);
                }
              }
            }
          }
        }
      }
    }
    catch (ExceptionGarveren e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Refreshes from the domain before every paint; if the refresh throws, the error is logged and
   * the frame is not painted in that pass.
   */
  @Override
  public void paint(Graphics g)
  {
    try
    {
      updateApiNode();
    }
    catch (Exception e)
    {
      d.log(e);
      return;
    }
    super.paint(g);
  }
  
  /**
   * Moves the window by the distance the pointer has travelled from the press point; right-button
   * drags are ignored. Only the evidence notice panel gets this listener.
   */
  protected class PolicyMouseMotionListener
    extends MouseMotionAdapter
  {
    int newX;
    int newY;
    
    protected PolicyMouseMotionListener() {}
    
    @Override
    public void mouseDragged(MouseEvent ev)
    {
      if (SwingUtilities.isRightMouseButton(ev)) {
        return;
      }
      this.newX = ((int)(RunModePoliciesWindow.this.getLocation().getX() + (ev
        .getX() - RunModePoliciesWindow.this.mouseX)));
      this.newY = ((int)(RunModePoliciesWindow.this.getLocation().getY() + (ev
        .getY() - RunModePoliciesWindow.this.mouseY)));
      RunModePoliciesWindow.this.setLocation(this.newX, this.newY);
    }
  }
  
  /**
   * Raises the window on a click and records the press point for dragging.
   */
  protected class PolicyMouseListener
    extends MouseAdapter
  {
    protected PolicyMouseListener() {}
    
    @Override
    public void mouseClicked(MouseEvent ev)
    {
      RunModePoliciesWindow.this.moveToFront();
    }
    
    @Override
    public void mousePressed(MouseEvent ev)
    {
      RunModePoliciesWindow.this.mouseX = ev.getX();
      RunModePoliciesWindow.this.mouseY = ev.getY();
    }
  }
}
