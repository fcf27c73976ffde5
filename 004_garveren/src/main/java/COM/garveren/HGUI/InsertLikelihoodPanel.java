/*
 * Shows a modal dialog that edits a likelihood (a finding between 0 and 1 for each state) on a
 * discrete node. Each state is drawn as a horizontal bar; pressing or dragging in the bar area
 * sets that state's finding from the mouse position, while clicking right of the bars only selects
 * the state. The text field edits the selected state's finding, and two buttons set every state to
 * 0 or to 1. Changes go to the node at once; OK keeps them, cancel re-enters the findings
 * snapshotted when the dialog opened, and OK is enabled only while some finding is nonzero.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.LabelledDCNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.BevelBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public  class InsertLikelihoodPanel extends JDialog
{
    COM.garveren.HAPI.DiscreteNode node;
    PastingTextField enterValue;
    JButton ok;
    JButton cancel;
    JScrollPane scrollPaint;
    /**
     * Per-state findings taken before any edit, so cancel can restore them.
     */
    double oldFindings[];
    LikelihoodPainter painter;
    static final int barWidth =	150;
    static final int barHeight =	15;
    static final int margin =	8;
    
    public InsertLikelihoodPanel(COM.garveren.HAPI.DiscreteNode node)
    {
	super (Garveren.mainFrame, GarverenGUIConstants.get ("MISCELLANEOUS_Insert_likelihood"), true);
	this.node = node;
	
	try
	{
	    // Snapshots one finding per state; the array length fixes how many states cancel restores.
	    oldFindings = new double [node.getNumberOfStates()];
	    for (int i = 0 ; i < oldFindings.length; i++)
		oldFindings[i] = node.getEnteredFinding(i);
	    
	    createPanel();
	    setResizable(true);
	    setSize (400,300);
	    setLocation (200,200);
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
	JPanel panelNode, panelLikelihood;
	TitledPanel panelMainNode, panelMainLikelihood;
	JPanel buttonPanel;
	JLabel icon;
	LikelihoodListener listener;
	
	panelNode = new JPanel();
	panelNode.setLayout(new BoxLayout (panelNode, BoxLayout.Y_AXIS));
	JLabel nodeLabel;
	
	panelMainNode = new TitledPanel(GarverenGUIConstants.get ("INSERTLIKELIHOOD_node"));
	panelMainNode.setLayout (new BoxLayout (panelMainNode, BoxLayout.Y_AXIS));
	try
	{
	    String nodeLabelString = node.getLabel();
		if (nodeLabelString.length() == 0)
			nodeLabelString = node.getName();
	    nodeLabel = new JLabel ("Name : " + nodeLabelString);
	}
	catch (Exception e)
	{
	    nodeLabel = new JLabel ("-");
	}
	nodeLabel.setAlignmentX((float) 0.0);
	panelMainNode.add (nodeLabel);
	panelMainNode.add(Box.createHorizontalGlue());
	
	JPanel panelNodeValue;
	panelMainLikelihood = new TitledPanel(GarverenGUIConstants.get ("INSERTLIKELIHOOD_likelihood"));
	panelMainLikelihood.setLayout(new BorderLayout());
	// The scroll pane must exist before the painter and the mouse listener are built, because both
	// constructors read its viewport.
	scrollPaint = new JScrollPane();
	painter = new LikelihoodPainter(node);
	scrollPaint.setViewportView(painter);
	listener = new LikelihoodListener(node);
	// Mouse events come from the scroll pane, so the listener converts their coordinates using the
	// viewport position.
	scrollPaint.addMouseListener(listener);
	scrollPaint.addMouseMotionListener(listener);
	
	panelNodeValue = new JPanel();
	panelNodeValue.setLayout(new FlowLayout (FlowLayout.LEFT));
	JButton allOne = new JButton(GarverenGUIConstants.get ("INSERTLIKELIHOOD_all") + " 1");
	allOne.addActionListener(new java.awt.event.ActionListener()
	    {
		public void actionPerformed (java.awt.event.ActionEvent e)
		{
		    try
		    {
			// Sets every state's finding to 1.0 and writes "1.0" into the field; the field's caret
			// listener may then re-enter that value for the selected state.
			int count = node.getNumberOfStates();
			for (int i = 0 ; i < count ; i++)
			    {
				node.enterFinding(i, 1.0);
				enterValue.setText("1.0");
				repaint();
			    }
		    }
		    catch (Exception exception)
		    {
			new GarverenGUIError(exception);
		    }
		    updateButtonState();
		}
	    });
	JButton allZero = new JButton(GarverenGUIConstants.get ("INSERTLIKELIHOOD_all") + " 0");
	allZero.addActionListener(new java.awt.event.ActionListener()
	    {
		public void actionPerformed (java.awt.event.ActionEvent e)
		{
		    try
		    {
			// Setting every finding to 0 leaves all values zero, so updateButtonState disables OK.
			int count = node.getNumberOfStates();
			for (int i = 0 ; i < count ; i++)
			    {
				node.enterFinding(i, 0.0);
				enterValue.setText("0");
				repaint();
			    }
		    }
		    catch (Exception exception)
		    {
			new GarverenGUIError(exception);
		    }
		    updateButtonState();
		}
	    });
	enterValue = new PastingTextField(10);
	// No state is selected yet (selected is -1), so the field starts disabled until a click
	// selects one.
	enterValue.setEnabled(painter.selected != -1);
	enterValue.addCaretListener(new ValueListener(node, enterValue, painter));
	panelNodeValue.add(enterValue);
	panelNodeValue.add(allZero);
	panelNodeValue.add(allOne);
	panelMainLikelihood.add(scrollPaint, BorderLayout.CENTER);
	panelMainLikelihood.add (panelNodeValue, BorderLayout.SOUTH);
	
	panelMainNode.setAlignmentX((float) 0.0);
	panelMainLikelihood.setAlignmentX((float) 0.0);
	
	panelNode.add(panelMainNode);
	panelNode.add(panelMainLikelihood);
	buttonPanel = new JPanel();
	// Three equal rows: OK, cancel and a panel that keeps the icon at its bottom.
	buttonPanel.setLayout (new GridLayout (3, 1));
	ok = new JButton (GarverenGUIConstants.get ("OK_button"));
	ok.addActionListener (new java.awt.event.ActionListener()
	    {
		public void actionPerformed (java.awt.event.ActionEvent e)
		{		
		    // Findings are already entered on the node as the user edits, so OK only closes the
		    // dialog.
		    dispose();
		}
	    });
	cancel = new JButton (GarverenGUIConstants.get ("cancel_button"));
	cancel.addActionListener (new java.awt.event.ActionListener()
	    {
		public void actionPerformed (java.awt.event.ActionEvent e)
		{
		    try
		    {
			// Puts back each state's finding as recorded in the constructor, undoing bar, field
			// and all-0/all-1 edits.
			for (int i = 0 ; i < oldFindings.length; i++)
			    {
				node.enterFinding(i, oldFindings[i]);
			    }
			dispose();
		    }
		    catch (Exception exception)
		    {
			new GarverenGUIError (exception);
			return;
		    }
		}
	    });
	JPanel panelBottom = new JPanel (new BorderLayout());
	icon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/nodeicon.gif")));
	panelBottom.add(icon, BorderLayout.SOUTH);
	buttonPanel.add (ok);
	buttonPanel.add (cancel);
	buttonPanel.add (panelBottom);
	JPanel supPanel = new JPanel (new BorderLayout());
	supPanel.add (buttonPanel, BorderLayout.NORTH);
	supPanel.setAlignmentY((float) 0.0);
	panelNode.setAlignmentY((float) 0.0);
	getContentPane().setLayout (new BoxLayout(getContentPane(), BoxLayout.X_AXIS));
	getContentPane().add (panelNode);
	getContentPane().add (supPanel);
    }
    
    /**
     * Enables OK only if at least one state has a nonzero finding.
     */
    void updateButtonState()
    {
	int count;
	double value;
	boolean empty = true;
	
	try
	{
	    count = node.getNumberOfStates();
	    for (int i = 0 ; i < count ; i++)
	    {
		value = node.getEnteredFinding(i);
		// empty stays true only while every value seen so far is exactly 0; one nonzero finding
		// makes it false for the rest of the loop.
		empty = (empty && value ==  0) ? true : false;
	    }
	}
	catch (Exception exception)
	{
	    // If reading the node fails, OK reflects the states checked before the failure.
	    new GarverenGUIError(exception);
	}
	ok.setEnabled(!empty);
    }
    
    /**
     * Panel inside the scroll pane that draws one bar, number and label per state and outlines the
     * selected row.
     */
    private class LikelihoodPainter extends JPanel
    {
	COM.garveren.HAPI.DiscreteNode node;
	/**
	 * Index of the selected state, or -1 when none is selected.
	 */
	int selected;
	JViewport view;
	
	public LikelihoodPainter (COM.garveren.HAPI.DiscreteNode node)
	{
	    super();
	    selected = -1;
	    this.node = node;
	    setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED)); 
	    setBackground (Color.white);
	    view = scrollPaint.getViewport();
	}

	public void paint(Graphics g)
	{
	    int count;
	    super.paint (g);
	    try
	    {
		count = node.getNumberOfStates();
		for (int i = 0 ; i < count ; i++)
		    {
			double value = node.getEnteredFinding(i);
			g.setColor(Color.blue);
			// Row i starts at y = i * 19 + 8 and its bar is 150 * value wide; e.g. state 2 with
			// value 0.5 is drawn at y = 46, 75 pixels wide.
			g.fillRect(margin, i * (barHeight + margin/2) + margin, (int) (barWidth * value), barHeight);
			String number = "" + value;
			// Long decimals are cut to six characters, e.g. 0.3333333333333333 shows as "0.3333".
			if (number.length() > 6)
			    number = number.substring(0,6);
			g.setFont (new SmallFontLabel().getFont());
			Rectangle2D.Float fRect = (Rectangle2D.Float) g.getFontMetrics().getStringBounds (number, g);
			g.setColor(Color.black);
			// Right-aligns the number so it ends at x = 220; the state label starts at x = 225.
			g.drawString(number, barWidth + (70 - (int) fRect.getWidth()), 
				  (i + 1) * (barHeight + margin/2) + margin / 2);
			g.drawString(GarverenGUIUtils.getNodeStateLabel(node,i), barWidth + 75, (i + 1) * (barHeight + margin/2) + margin / 2);
		    }
		// The selection outline spans the full viewport view width and extends 2 pixels above and
		// 1 below the bar.
		if (selected >= 0)
		    g.drawRect(1, selected *(barHeight + margin/2) + margin - 2, 
			       (int) view.getViewSize().getWidth() - 1, barHeight + 3);
	    }
	    catch (Exception e)
	    {
		new GarverenGUIError(e);
		return;
	    }
	}
	
	/**
	 * Width covers bar, number column and the widest state label plus margins; height is one
	 * 19-pixel row per state plus 16.
	 */
	public Dimension getPreferredSize()
	{
	    Dimension dimension;
	    int maxWidth;
	    
	    maxWidth = barWidth + 70;
	    dimension = new Dimension (maxWidth + 2 * margin + 50, 100);
	    Graphics g = null;
	    try
	    {
		// Calculate dimensions
		g = getGraphics();
		int count = node.getNumberOfStates();
		int currentWidth;
		String stateName;
		Rectangle2D.Float fRect;
		for (int i = 0 ; i < count; i++)
		    {
			stateName = GarverenGUIUtils.getNodeStateLabel(node, i);
			fRect = (Rectangle2D.Float) g.getFontMetrics().getStringBounds (stateName, g);
			currentWidth = barWidth + 70 + (int) fRect.getWidth();
			if (currentWidth > maxWidth)
			    maxWidth = currentWidth;
		    }
		// E.g. 7 states with a widest label of 60 pixels give 296 by 149.
		dimension = new Dimension(maxWidth + 2 * margin, (2 * margin) + (barHeight + margin/2) * count); 
		}
    	catch (Exception e)
	    {
		// Do nothing
	    }
	    finally
	    {
		if (g != null)
		    g.dispose();
	    }
	    return dimension;
	}	
	
	/**
	 * Selecting a state enables the text field; -1 disables it.
	 */
	public void setSelected(int index)
	{
	    selected = index;
	    enterValue.setEnabled(index != -1);
	}
    }
    
    
    /**
     * Turns mouse presses and drags on the scroll pane into state selection and, in the bar area,
     * finding edits.
     */
    private class LikelihoodListener extends MouseAdapter implements MouseMotionListener
    {
	COM.garveren.HAPI.DiscreteNode node;
	JViewport view;
	
	public LikelihoodListener (COM.garveren.HAPI.DiscreteNode node)
	{
	    this.node = node;
	    view = scrollPaint.getViewport();
	}
	
	public void mousePressed(java.awt.event.MouseEvent event)
	{
	    updateState(event);
	}
	
	public void mouseDragged(java.awt.event.MouseEvent event)
	{
	    updateState(event);
	}
	
	/**
	 * getState returns a positive 1-based state for a hit in the bar area, a negative one for a
	 * hit right of the bars, and 0 for a gap or no state.
	 */
	private void updateState(java.awt.event.MouseEvent event)
	{
	    int state = getState(event.getX(), event.getY());
	    int posX = event.getX();
	    if (state > 0)
		{ 
		    // click in the bar area: set the finding from the position
		    painter.setSelected(state -1);
		    int scrollX = (int) view.getViewPosition().getX();
		    posX = posX + scrollX;
		    // Converts the x position to a fraction of the bar width truncated to two decimals,
		    // e.g. posX 83 gives (83 - 8) / 150 = 0.5; values outside are clamped to 0 or 1.
		    double value = (int) ((posX - margin) / (double) barWidth * 100) / (double)100;
		    if (value < 0)
			value  = 0;
		    if (value > 1)
			value = 1;
		    try
			{
			    node.enterFinding(state - 1, value); 
			}
		    catch (Exception e)
			{
			    new GarverenGUIError (e);
			}
		    enterValue.setText("" + value);
		}
	    else if (state < 0)
		{
		    // click right of the bars: only select the state
		    painter.setSelected(-state - 1);
		    try
			{
			    enterValue.setText("" + node.getEnteredFinding(-state - 1));
			}
		    catch (Exception e)
			{
			    new GarverenGUIError (e);
			}
		}
	    updateButtonState();
	    repaint();
	}
	
	public void mouseMoved(java.awt.event.MouseEvent event)
	{
	    // do nothing
	}
	
	
	/**
	 * Adds the viewport offset, then maps y to a 19-pixel row (15-pixel bar plus 4-pixel gap)
	 * starting 8 pixels down.
	 */
	private int getState(int x, int y)
	{
	    x = (int) (x + view.getViewPosition().getX());
	    y = (int) (y + view.getViewPosition().getY());
	    
	    // Position is in the gap between two bars
	    if ((y - margin)% (barHeight + margin/2) > barHeight)
		return 0;
	    
	    // E.g. y = 30 gives 22 / 19 + 1 = 2, the second state; a row past the last state yields 0.
	    int state = ((y - margin) / (barHeight + margin/2)) + 1;
	    try
		{
		    if (state > node.getNumberOfStates())
			state = 0;
		}
	    catch (Exception e)
		{
		    state = 0;
		}
	    // Anything beyond x = 173 counts as right of the bars and is reported as a negative state.
	    if (x > margin + barWidth + 15)
		// Right of the bars
		state = -state;
	    return state;
	}
    }
		
	/**
	 * Caret listener that writes the field's number into the selected state as the user types.
	 */
	private class ValueListener implements CaretListener
    {
	COM.garveren.HAPI.DiscreteNode node;
	PastingTextField field;
	LikelihoodPainter panel;

	public ValueListener(COM.garveren.HAPI.DiscreteNode node, PastingTextField field, LikelihoodPainter panel)
	{
	    super();
	    this.node = node;
	    this.field = field;
	    this.panel = panel;
	}

	public void caretUpdate(CaretEvent event)
	{
	    int index;
	    double finding = 0;
	    
	    if (panel.selected == -1)
		return;
	    index = panel.selected;
	    try
		{
		    finding = Double.parseDouble(field.getText());
		    
		    // Text that does not parse, or a number outside 0 to 1, is ignored and the node keeps
		    // its previous finding.
		    if ((finding > 1) || (finding < 0))
			return;
		    
		    node.enterFinding(index, finding);
		    panel.repaint();
		    updateButtonState();
		}
	    catch (Exception e)
		{
		    return;
		}
	}
	    
    }

	
	// Test method
	public static void main (String args[])
	{
	    
	    try
		{
		    // Builds a compiled domain with one seven-state node and opens the dialog on it.
		    Domain domain = new Domain();
		    LabelledDCNode node = new LabelledDCNode(domain);
		    node.setNumberOfStates(7);
		    node.setStateLabel(0, "state 1");
		    GarverenGUIUtils.configureDomain(domain);
		    domain.compile();
		    new InsertLikelihoodPanel(node);
		}
	    catch (Exception e)
		{
		    new GarverenGUIError(e);
		}
	}

    
}
