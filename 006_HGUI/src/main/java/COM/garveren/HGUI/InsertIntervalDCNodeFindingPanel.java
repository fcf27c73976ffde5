/*
 * Shows a modal dialog for typing a numeric finding on an interval discrete node, then entering,
 * retracting or cancelling it. The constructor saves the currently entered value together with a
 * flag that records whether reading it worked. Then createPanel builds the fields and buttons
 * before the dialog is shown. The field starts at the entered value, or at "0.0" when no value is
 * available. Retract clears the node and every interval child linked to it by a CDVT link in the
 * network panel's link list, then repaints the selected network frame.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ListIterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal finding dialog for an interval discrete node. Values are typed as numbers, and Cancel
 * restores the old value exactly.
 */
public class InsertIntervalDCNodeFindingPanel extends JDialog
{
  IntervalDCNode node;
  GarverenNetworkFrame frame;
  PastingTextField enterValue;
  JButton enter;
  JButton retract;
  JScrollPane scrollPaint;
  /**
   * This is kept apart from oldFindings because getEnteredValue can throw ExceptionGarveren even when
   * evidence is entered. In that case oldFindings holds no usable value.
   */
  boolean hasOldFindings = false;
  double oldFindings;

  static final int barWidth = 150;
  static final int barHeight = 15;

  static final int margin = 8;

  public InsertIntervalDCNodeFindingPanel(IntervalDCNode node, GarverenNetworkFrame frame)
  {
    super(Garveren.mainFrame, GarverenGUIConstants.get("MISCELLANEOUS_Insert_continuous_finding"), true);
    this.node = node;
    this.frame = frame;

    try
    {
      // This is read before createPanel and before any button can act. If getEnteredValue throws,
      // hasOldFindings stays false and Cancel will not try to restore a value.
      if (node.evidenceIsEntered())
      {
        try
        {
          oldFindings = node.getEnteredValue();
          hasOldFindings = true;
        }
        catch (ExceptionGarveren h)
        {
          // A failed read needs no handling here, because the false flag is enough to stop Cancel
          // from restoring.
          ;
        }
      }
      createPanel();
      if (System.getProperty("os.name").equals("Linux"))
        setSize((int) getPreferredSize().getWidth() + 10, (int) getPreferredSize().getHeight() + 30);
      setResizable(false);
      // Pressing Enter anywhere in the dialog fires the enter button.
      getRootPane().setDefaultButton(enter);
      pack();
      // Positions the dialog 50 pixels right of and below the combined guiFrame and frame
      // coordinates.
      setLocation(frame.guiFrame.getX() + frame.getX() + 50, frame.guiFrame.getY() + frame.getY() + 50);
      setVisible(true);
    }
    catch (Exception e)
    {
      // Any error while building the dialog is reported, and the dialog is then never made
      // visible.
      new GarverenGUIError(e);
    }
  }

  private void createPanel()
  {
    final JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    TitledPanel nodePanel = new TitledPanel(GarverenGUIConstants.get("INSERTLIKELIHOOD_node"));
    nodePanel.setLayout(new BoxLayout(nodePanel, BoxLayout.Y_AXIS));

    JLabel nodeLabel;
    try
    {
      String label = node.getLabel();
      // An empty label falls back to the node name. If either call throws, "-" is shown.
      if (label.length() == 0)
        label = node.getName();
      nodeLabel = new JLabel(label);
    }
    catch (Exception e)
    {
      nodeLabel = new JLabel("-");
    }

    nodeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    nodePanel.add(nodeLabel);

    nodePanel.add(Box.createHorizontalGlue());

    TitledPanel evidencePanel = new TitledPanel(GarverenGUIConstants.get("CONTINUOUSFINDING_evidence"));
    evidencePanel.setLayout(new BorderLayout());

    JLabel nodeIcon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/nodeicon.gif")));
    JPanel tmp = new JPanel(new BorderLayout());

    enterValue = new PastingTextField(15);

    tmp.add(new JPanel(), BorderLayout.NORTH);
    tmp.add(enterValue, BorderLayout.CENTER);
    tmp.add(new JPanel(), BorderLayout.SOUTH);

    evidencePanel.add(tmp, BorderLayout.WEST);
    evidencePanel.add(nodeIcon, BorderLayout.EAST);
    nodePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    evidencePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    panel.add(nodePanel);
    panel.add(evidencePanel);
    JPanel buttonPanel = new JPanel();
    // Five rows: enter, retract, cancel, an empty spacer label, and help.
    buttonPanel.setLayout(new GridLayout(5, 1));
    enter = new JButton(GarverenGUIConstants.get("CONTINUOUSFINDING_enter_evidence"));
    enter.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // The dialog is disposed only when the value was entered. A failure is shown to the
          // user and the dialog stays open.
          double v = Double.parseDouble(enterValue.getText());
          node.enterValue(v);
          dispose();
        }
        catch (Exception ex)
        {
          new GarverenGUIError(ex);
        }
      }
    });

    retract = new JButton(GarverenGUIConstants.get("CONTINUOUSFINDING_retract"));
    retract.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          node.retractFindings();
          IntervalDCNode downNode;
          BeliefBarPanel beliefBarPanel = frame.getBeliefBarPanel();
          // Walks the link list of the frame's network panel, stepping forward only.
          ListIterator i = frame.networkPanel.linkList.listIterator();
          Link currentLink;
          // Also clear the findings of interval children reached through CDVT links
          while (i.hasNext())
          {
            currentLink = (Link) i.next();
            // A link matches when it is a CDVT link and its parent maps, through the belief bar
            // panel, to this same node object.
            if (currentLink instanceof CDVTLink &&
                    (beliefBarPanel.getDomainNodeFor(currentLink.parent.getAPINode()) == node))
            {
              downNode = (IntervalDCNode)
                      beliefBarPanel.getDomainNodeFor(currentLink.child.getAPINode());
              downNode.retractFindings();      //Clearing the finding
              repaint();
              // The currently selected desktop frame is cast to GarverenNetworkFrame, and its
              // network panel is repainted so the cleared findings show.
              GarverenNetworkFrame hframe = (GarverenNetworkFrame)
                      (frame.guiFrame.desktop.getSelectedFrame());
              hframe.networkPanel.repaint();

            }
          }
          // Reached only if every matching child was cleared. On an exception the error is shown
          // and the dialog stays open.
          dispose();
        }
        catch (Exception ex)
        {
          new GarverenGUIError(ex);
        }
      }
    });

    JButton cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // Restoring re-enters the exact old number. This needs both current evidence and a
          // successfully read old value.
          if (node.evidenceIsEntered() && hasOldFindings)
            node.enterValue(oldFindings);
          dispose();
        }
        catch (Exception exception)
        {
          new GarverenGUIError(exception);
        }
      }
    });

    JButton help = new JButton(GarverenGUIConstants.get("help_button"));
    help.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Help closes the dialog and does nothing else.
        dispose();
      }
    });

    buttonPanel.add(enter);
    buttonPanel.add(retract);
    buttonPanel.add(cancel);
    buttonPanel.add(new JLabel(""));
    buttonPanel.add(help);
    JPanel pp = new JPanel(new BorderLayout());
    pp.add(panel, BorderLayout.NORTH);
    buttonPanel.setAlignmentY(Component.TOP_ALIGNMENT);
    pp.setAlignmentY(Component.TOP_ALIGNMENT);
    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.X_AXIS));
    getContentPane().add(pp);
    getContentPane().add(buttonPanel);
    try
    {
      // If evidence is entered but its value can't be read, the field falls back to "0.0" while
      // Retract stays enabled, because evidence still exists to be cleared.
      if (node.evidenceIsEntered())
      {
        try
        {
          enterValue.setText("" + (node.getEnteredValue()));
        }
        catch (ExceptionGarveren he)
        {
          enterValue.setText("0.0");
        }
        retract.setEnabled(true);
      }
      else
      {
        enterValue.setText("0.0");
        retract.setEnabled(false);
      }
    }
    catch (Exception r)
    {
      // Only the exception's message is passed on for reporting.
      new GarverenGUIError(r.getMessage());
    }
  }

  /**
   * Enables the enter button only while the field parses as a double, and disables it otherwise.
   * When a newline key is released, it tries enterValue with the parsed number.
   */
  private class ValueListener extends KeyAdapter
  {
    IntervalDCNode node;
    PastingTextField field;

    public ValueListener(IntervalDCNode node, PastingTextField field)
    {
      this.node = node;
      this.field = field;
    }

    public void keyReleased(KeyEvent e)
    {
      String s = enterValue.getText();
      try
      {
        double d = Double.parseDouble(field.getText());
        enter.setEnabled(true);
        // A released newline key is the only key that submits. Every other key only updates the
        // enter button's state.
        if (e.getKeyChar() == '\n')
        {
          try
          {
            System.err.println(node);
            System.err.println(d);
            node.enterValue(d);
          }
          catch (Exception ex)
          {
            new GarverenGUIError(ex);
          }
          // The dialog closes even when enterValue has thrown, after that error has been shown.
          dispose();
        }
      }
      catch (Exception ex)
      {
        enter.setEnabled(false);
      }
    }
  }
}
