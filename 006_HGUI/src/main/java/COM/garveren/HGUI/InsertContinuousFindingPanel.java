/*
 * Shows a modal dialog where the user types a numeric finding for a continuous chance node and
 * then enters it, retracts it, or restores the earlier value. The constructor reads any entered
 * value into oldFindings first. It then calls createPanel, which builds the fields and buttons and
 * fills the text with either the entered value or the node mean. Only after that is the dialog
 * shown. The Enter button and the key listener both parse the text and call enterValue, closing
 * the dialog on success. Retract also clears the findings of interval children that are linked to
 * this node by CDVT links in the network panel's link list.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.IntervalDCNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class InsertContinuousFindingPanel extends JDialog
{
  COM.garveren.HAPI.ContinuousChanceNode node;
  GarverenProjectFrame frame;
  PastingTextField enterValue;
  JButton enter;
  JButton retract;
  JScrollPane scrollPaint;
  /**
   * Value entered on the node when the dialog opened. It is read only if evidence existed then, so
   * otherwise it stays at the default 0.0. Cancel re-enters it.
   */
  double oldFindings;

  static final int barWidth = 150;
  static final int barHeight = 15;

  static final int margin = 8;

  public InsertContinuousFindingPanel(COM.garveren.HAPI.ContinuousChanceNode node, GarverenProjectFrame frame)
  {
    // The dialog is owned by Garveren.mainFrame and is modal, so setVisible(true) below does not
    // return until the dialog is disposed.
    super(Garveren.mainFrame , GarverenGUIConstants.get("MISCELLANEOUS_Insert_continuous_finding"), true);
    this.node = node;
    this.frame = frame;

    try
    {
      // This must be read before any button can change the node, so that Cancel puts back the
      // value that was present at opening.
      if (node.evidenceIsEntered())
        oldFindings = node.getEnteredValue();
      createPanel();
      if (System.getProperty("os.name").equals("Linux"))
        setSize((int) getPreferredSize().getWidth() + 10, (int) getPreferredSize().getHeight() + 30);
      setResizable(false);
      // Pressing Enter anywhere in the dialog fires the enter button.
      getRootPane().setDefaultButton(enter);
      pack();
      // Places the dialog at the sum of the guiFrame and frame positions plus 50 pixels on each
      // axis, so it appears near the project frame.
      setLocation(frame.guiFrame.getX() + frame.getX() + 50, frame.guiFrame.getY() + frame.getY() + 50);
      setVisible(true);
    }
    catch (Exception e)
    {
      // Any failure while reading the node or building the panel is reported here, and setVisible
      // is then skipped.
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
      // An empty label falls back to the node name. If either call throws, the placeholder "-" is
      // shown instead.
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
    // Checks the text again after every key release and toggles the enter button, so a text that
    // can't be parsed can't be submitted by the button.
    enterValue.addKeyListener(new ValueListener(node, enterValue));

    evidencePanel.add(tmp, BorderLayout.WEST);
    evidencePanel.add(nodeIcon, BorderLayout.EAST);
    nodePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    evidencePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    panel.add(nodePanel);
    panel.add(evidencePanel);
    JPanel buttonPanel = new JPanel();
    // Five rows: enter, retract, cancel, an empty label used as a spacer, and help.
    buttonPanel.setLayout(new GridLayout(5, 1));
    enter = new JButton(GarverenGUIConstants.get("CONTINUOUSFINDING_enter_evidence"));
    enter.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // The text must parse before enterValue is called. If parsing fails or the node rejects
          // the value, the error is reported and the dialog stays open.
          double v = Double.parseDouble(enterValue.getText());
          node.enterValue(v);
          dispose();
        }

        catch (Exception exception)
        {
          new GarverenGUIError(exception);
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
          Iterator i = frame.getNetworkPanel().linkList.iterator();
          Link currentLink;
          // Also clear the findings of interval children reached through CDVT links
          while (i.hasNext())
          {
            currentLink = (Link) i.next();
            // A link qualifies only if it is a CDVT link whose parent, mapped through the belief
            // bar panel, is this exact node object (an identity comparison).
            if (currentLink instanceof CDVTLink &&
                    (beliefBarPanel.getDomainNodeFor(currentLink.parent.getAPINode()) == node))
            {
              // The child's domain node is cast to IntervalDCNode before its findings are cleared.
              downNode = (IntervalDCNode)
                      beliefBarPanel.getDomainNodeFor(currentLink.child.getAPINode());
              downNode.retractFindings();      //Clearing the finding
              repaint();
              // Repaints the network panel of whichever project frame is currently selected in the
              // desktop, so the cleared child findings become visible.
              GarverenProjectFrame hframe = (GarverenProjectFrame)
                      (frame.guiFrame.desktop.getSelectedFrame());
              hframe.getNetworkPanel().repaint();

            }
          }
          // Reached only after every matching child has been cleared. Any exception skips it, and
          // the dialog stays open.
          dispose();
        }
        catch (Exception ex)
        {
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
          // Restores the saved value only if the node holds evidence right now. With no evidence,
          // the node is left as it is and the dialog simply closes.
          if (node.evidenceIsEntered())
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
        dispose();
      }
    });

    buttonPanel.add(enter);
    buttonPanel.add(retract);
    buttonPanel.add(cancel);
    buttonPanel.add(new JLabel(""));
    buttonPanel.add(help);
    JPanel pp=new JPanel(new BorderLayout());
    pp.add(panel, BorderLayout.NORTH);
    buttonPanel.setAlignmentY(Component.TOP_ALIGNMENT);
    pp.setAlignmentY(Component.TOP_ALIGNMENT);
    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.X_AXIS));
    getContentPane().add(pp);
    getContentPane().add(buttonPanel);
    try
    {
      // With evidence, the field shows the raw entered value and Retract is enabled. Without
      // evidence, the field shows the node mean formatted to the preferred precision, and Retract
      // is disabled because there is nothing to clear.
      if (node.evidenceIsEntered())
      {
        enterValue.setText(""+node.getEnteredValue());
        retract.setEnabled(true);
      }
      else
      {
        enterValue.setText(GarverenGUIUtils.printDouble(node.getMean(), frame.guiFrame.preferences.precision));
        retract.setEnabled(false);
      }
    }
    catch (Exception r)
    {
      new GarverenGUIError(r);
    }
  }

  /**
   * Keeps the enter button enabled only while the field parses as a double: for example, "3.5"
   * enables it and "3.5x" disables it. When a newline key is released, it enters the parsed value
   * and closes the dialog, but stays open if enterValue fails.
   */
  private class ValueListener extends KeyAdapter
  {
    COM.garveren.HAPI.ContinuousChanceNode node;
    PastingTextField field;

    public ValueListener(COM.garveren.HAPI.ContinuousChanceNode node, PastingTextField field)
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
        if (e.getKeyChar() == '\n')
        {
          try
          {
            node.enterValue(d);
            dispose();
          }
          catch (Exception ex)
          {
            new GarverenGUIError(ex);
          }
        }
      }
      catch (Exception ex)
      {
        enter.setEnabled(false);
      }
    }
  }
}
