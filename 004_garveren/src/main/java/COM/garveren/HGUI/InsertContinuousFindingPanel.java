/*
 * Shows a modal dialog in which the user types one numeric value as evidence for a continuous
 * chance node, retracts that evidence, or cancels. The constructor records any value already
 * entered, builds the layout, sizes and places the dialog next to the network frame, and shows it;
 * because the dialog is modal, the constructor returns only after it is disposed. The text field
 * starts with the entered value, or with the node's mean when none is entered. A key listener
 * keeps the enter button enabled only while the text parses as a double, and commits the value
 * when the Enter key is released. Retracting also retracts findings on interval nodes reached from
 * this node through CDVT links.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.GridLayout;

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
    GarverenNetworkFrame frame;
    PastingTextField enterValue;
    JButton enter;
    JButton retract;
    JScrollPane scrollPaint;
    /**
     * Value entered before the dialog opened, used by cancel to re-enter it; it stays 0.0 when the
     * node had no evidence.
     */
    double oldFindings;
    static final int barWidth =	150;
    static final int barHeight =	15;
    static final int margin =	8;
    
    public InsertContinuousFindingPanel(COM.garveren.HAPI.ContinuousChanceNode node, GarverenNetworkFrame frame)
    {
	// Modal with the main frame as owner, so the setVisible call below blocks until one of the
	// buttons disposes the dialog.
	super (Garveren.mainFrame, GarverenGUIConstants.get ("MISCELLANEOUS_Insert_continuous_finding"), true);
	this.node = node;
	this.frame = frame;
	
	try
	{
	    if (node.evidenceIsEntered())
	    {
		oldFindings = node.getEnteredValue();
	    }
	    
	    createPanel();
	    pack();
	    // On Linux the packed size is padded by 10 pixels in width and 30 in height.
	    if (System.getProperty("os.name").equals("Linux"))
		setSize((int) getPreferredSize().getWidth() +10,
			(int) getPreferredSize().getHeight() +30);
	    setResizable(false);
	    getRootPane().setDefaultButton(enter);
	    // Places the dialog 50 pixels right of and below the network frame's position, offset by
	    // the enclosing GUI frame's position.
	    setLocation(frame.guiFrame.getX() + frame.getX() + 50, 
			frame.guiFrame.getY() + frame.getY() + 50);
	    setVisible(true);
	}
	catch (Exception e)
	{
	    new GarverenGUIError(e);
	    return;
	}
    }
    
    private void createPanel()
    {
	JPanel panelNode, panelEvidence;
	TitledPanel panelMainNode, panelMainEvidence;
	JPanel buttonPanel;
	JLabel icon;
	
	panelNode = new JPanel();
	panelNode.setLayout(new BoxLayout (panelNode, BoxLayout.Y_AXIS));
	JLabel nodeLabel;
	
	panelMainNode = new TitledPanel(GarverenGUIConstants.get ("INSERTLIKELIHOOD_node"));
	panelMainNode.setLayout (new BoxLayout (panelMainNode, BoxLayout.Y_AXIS));
	try
	{
	    String nodeLabelString = node.getLabel();
		// An empty label falls back to the node name; if either call throws, the label shows "-".
		if (nodeLabelString.length() == 0)
			nodeLabelString = node.getName();
	    nodeLabel = new JLabel (nodeLabelString);
	}
	catch (Exception e)
	{
	    nodeLabel = new JLabel ("-");
	}
	nodeLabel.setAlignmentX((float) 0.0);
	panelMainNode.add (nodeLabel);
	panelMainNode.add(Box.createHorizontalGlue());
	
	JPanel panelNodeValue;
	panelMainEvidence = new TitledPanel(GarverenGUIConstants.get ("CONTINUOUSFINDING_evidence"));
	panelMainEvidence.setLayout(new BorderLayout());
	icon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/nodeicon.gif")));
	panelNodeValue = new JPanel(new BorderLayout());
	enterValue = new PastingTextField(15);

	panelNodeValue.add(new JPanel(), BorderLayout.NORTH);
	panelNodeValue.add(enterValue, BorderLayout.CENTER);
	panelNodeValue.add(new JPanel(), BorderLayout.SOUTH);

	// Listens to key releases so the enter button tracks whether the text is a valid number.
	enterValue.addKeyListener(new ValueListener(node, enterValue));
	
	panelMainEvidence.add(panelNodeValue, BorderLayout.WEST);
	panelMainEvidence.add(icon, BorderLayout.EAST);
	
	panelMainNode.setAlignmentX((float) 0.0);
	panelMainEvidence.setAlignmentX((float) 0.0);
	
	panelNode.add(panelMainNode);
	panelNode.add(panelMainEvidence);
	buttonPanel = new JPanel();
	// Five equal rows hold the three buttons and an empty label, leaving the fifth row blank.
	buttonPanel.setLayout (new GridLayout (5, 1));
	enter = new JButton (GarverenGUIConstants.get ("CONTINUOUSFINDING_enter_evidence"));
	enter.addActionListener (new java.awt.event.ActionListener()
	    {
		public void actionPerformed (java.awt.event.ActionEvent e)
		{		
		    try
		    {
			// Text that does not parse, or a value the node rejects, is reported and leaves the
			// dialog open.
			double value = Double.parseDouble(enterValue.getText());
			node.enterValue(value);
			dispose();
		    }
		    catch (Exception exception)
		    {
			new GarverenGUIError (exception);
		    }
		}
	    });
	retract = new JButton (GarverenGUIConstants.get ("CONTINUOUSFINDING_retract"));
	retract.addActionListener (new java.awt.event.ActionListener()
	    {
		public void actionPerformed (java.awt.event.ActionEvent e)
		{		
		    try
		    {
			// Retracts this node's evidence first, then clears findings on every node that a CDVT
			// link connects to this node as parent.
			node.retractFindings();
			BeliefBarPanel panel = frame.getBeliefBarPanel();
												

			java.util.Iterator links = frame.getNetworkPanel().linkList.iterator();
			Link link;
			while (links.hasNext())
			{
			    link = (Link) links.next();
			    if (!(link instanceof CDVTLink))
				continue;
			    // Matches by identity: the link's parent must map to this very node in the belief
			    // bar panel.
			    if (panel.getDomainNodeFor(link.parent.getAPINode()) == node)
			    {
				// The child of a CDVT link is expected to be an interval node; any other type
				// makes the cast throw, which is reported and leaves the dialog open.
				COM.garveren.HAPI.IntervalDCNode conditionalNode = 
				    (COM.garveren.HAPI.IntervalDCNode) panel.getDomainNodeFor(link.child.getAPINode());
				conditionalNode.retractFindings();
				repaint();
				// Repaints the network panel of whichever frame is currently selected on the
				// desktop.
				GarverenNetworkFrame garverenFrame = (GarverenNetworkFrame) frame.guiFrame.desktop.getSelectedFrame();
				garverenFrame.getNetworkPanel().repaint();
			    }
			}
			dispose();
		    }
		    catch (Exception exception)
		    {
			new GarverenGUIError (exception);
		    }
		}
	    });
	JButton cancel = new JButton (GarverenGUIConstants.get ("cancel_button"));
	cancel.addActionListener (new java.awt.event.ActionListener()
	    {
		public void actionPerformed (java.awt.event.ActionEvent e)
		{
		    try
		    {
			// Re-enters the remembered value only while the node still has evidence; otherwise the
			// dialog just closes.
			if (node.evidenceIsEntered())
			    node.enterValue(oldFindings);
			dispose();
		    }
		    catch (Exception exception)
		    {
			new GarverenGUIError (exception);
			return;
		    }
		}
	    });
	buttonPanel.add (enter);
	buttonPanel.add (retract);
	buttonPanel.add (cancel);
	buttonPanel.add (new JLabel(""));
	JPanel supPanel = new JPanel (new BorderLayout());
	supPanel.add (panelNode, BorderLayout.NORTH);
	buttonPanel.setAlignmentY ((float) 0.0);
	supPanel.setAlignmentY ((float) 0.0);
	getContentPane().setLayout (new BoxLayout(getContentPane(), BoxLayout.X_AXIS));
	getContentPane().add (supPanel);
	getContentPane().add (buttonPanel);
	try
	{
	    if (node.evidenceIsEntered())
		{
		    // An entered value is shown unformatted and can be retracted; without evidence the
		    // mean is shown at the user's precision and retract stays disabled.
		    enterValue.setText("" + node.getEnteredValue());
		    retract.setEnabled(true);
		}
	    else
		{
		    enterValue.setText(GarverenGUIUtils.printDouble(node.getMean(), frame.guiFrame.preferences.precision));
		    retract.setEnabled(false);
		}
	}
	catch (Exception e)
	{
	    new GarverenGUIError(e);
	    return;
	}
    }
    
    /**
     * Key listener on the value field; the parse decides the enter button state, and the Enter key
     * commits the number.
     */
    private class ValueListener extends java.awt.event.KeyAdapter
    {
	COM.garveren.HAPI.ContinuousChanceNode node;
	PastingTextField field;

	public ValueListener(COM.garveren.HAPI.ContinuousChanceNode node, PastingTextField field)
	{
	    super();
	    this.node = node;
	    this.field = field;
	}

	public void keyReleased(java.awt.event.KeyEvent event)
	{
	    String value = enterValue.getText();
	    try
	    {
		// Text that does not parse lands in the catch, which disables the enter button; e.g. "2.5"
		// enables it and "2,5" disables it.
		double num = Double.parseDouble(field.getText());
		enter.setEnabled(true);
		// Only the newline key character commits; a rejected value is reported and the dialog
		// stays open.
		if (event.getKeyChar() == '\n')
		{
		    // Enter key has been pressed
		    try
		    {
			node.enterValue(num);
			dispose();
		    }
		    catch (Exception e)
		    {
			new GarverenGUIError(e);
			return;
		    }
		}
	    }
	    catch (Exception e)
	    {
		enter.setEnabled(false);
	    }
	}	   
    }

}
