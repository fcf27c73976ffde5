/*
 * Builds a Swing panel with two radio-button groups and copies each selection into a boolean field
 * that callers read through the getters. doAlignAtEnd records whether to align at the start or the
 * end. doKeepOriginalColumns records whether to keep the original columns or replace them. Each
 * button's action listener writes its field, and setup ends by clicking one button in each group,
 * so both fields match a selection from the start. A main method shows the panel in a frame on the
 * event dispatch thread.
 */
package COM.garveren.DataTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class TransformDataToTimeSlicesConfigurationPanel extends JPanel {

    /**
     * Buttons of the alignment group in insertion order: start first, then end.
     */
    private List<JRadioButton> alignmentButtons;
    /**
     * Buttons of the keep-columns group in insertion order: keep first, then replace.
     */
    private List<JRadioButton> keepColsButtons;
	/**
	 * Components that each radio listener disables before it stores its choice.
	 */
	private List<JComponent> confConponents;

	/**
	 * True means align at end; setup overwrites this initializer when it clicks the start button.
	 */
	private boolean doAlignAtEnd = true;

	public boolean isDoAlignAtEnd() {
		return doAlignAtEnd;
	}

	/**
	 * Stores the inverse, so passing true means align at start and makes isDoAlignAtEnd return
	 * false. Only the field changes; the radio buttons keep their current selection.
	 */
	public void setDoAlignAtStart(boolean doAlignAtStart) {
		this.doAlignAtEnd = !doAlignAtStart;
	}

	public boolean isDoKeepOriginalColumns() {
		return doKeepOriginalColumns;
	}

	/**
	 * Sets the field only; the radio buttons are not updated to match.
	 */
	public void setDoKeepOriginalColumns(boolean doCascade) {
		this.doKeepOriginalColumns = doCascade;
	}

	private boolean doKeepOriginalColumns = false;
    

    /**
     * Puts each component in a vertical box with glue above and below, which centres it
     * vertically, and lays the two boxes side by side. The second setPreferredSize call replaces
     * the fixed 400 by 80 size, so leftRight is the preferred size that takes effect.
     */
    public JPanel horisontalPane(
            Component left, Component right, Dimension leftRight) {
            JPanel rslt = new JPanel();
            rslt.setLayout(new BoxLayout(rslt, BoxLayout.X_AXIS));
            rslt.setPreferredSize(new Dimension(400, 80));
            Box leftComp = Box.createVerticalBox();
            leftComp.add(Box.createGlue());
            leftComp.add(left);
            leftComp.add(Box.createGlue());
            Box rightComp = Box.createVerticalBox();
            rightComp.add(Box.createGlue());
            rightComp.add(right);
            rightComp.add(Box.createGlue());
            rslt.add(leftComp);
            rslt.add(rightComp);
            rslt.setBorder(new EtchedBorder());
            rslt.setPreferredSize(leftRight);
            return rslt;
        }

    public TransformDataToTimeSlicesConfigurationPanel() {
    	setup();
    }


    private void setup() {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        JPanel alignmentPanel = new JPanel();
        alignmentPanel.setLayout(new BoxLayout(alignmentPanel, BoxLayout.Y_AXIS));
        alignmentPanel.setPreferredSize(new Dimension(450, 120));

        alignmentButtons = new ArrayList<JRadioButton>();
        keepColsButtons = new ArrayList<JRadioButton>();
        confConponents = new ArrayList<JComponent>();        
        // Each group makes its two buttons mutually exclusive, so at most one alignment button and
        // one keep-columns button are selected at a time.
        ButtonGroup alignmentPanelGroup = new ButtonGroup();
    	ButtonGroup keepColsPanelGroup = new ButtonGroup();
        final JRadioButton modeAlignStart = new JRadioButton("Align At Start");
        alignmentPanelGroup.add(modeAlignStart);
        alignmentButtons.add(modeAlignStart);
        alignmentPanel.add(horisontalPane(modeAlignStart, new JPanel(), new Dimension(400, 50)));
        modeAlignStart.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				for (JComponent c: confConponents) {
					c.setEnabled(false);
				}
				
				// A click leaves this grouped button selected, so doStart is true and doAlignAtEnd
				// becomes false.
				boolean doStart = modeAlignStart.isSelected();
				doAlignAtEnd = ! doStart;
			}
		});
        final JRadioButton modeAlignEnd = new JRadioButton("Align At End");
        alignmentPanelGroup.add(modeAlignEnd);
        alignmentButtons.add(modeAlignEnd);
        alignmentPanel.add(horisontalPane(modeAlignEnd, new JPanel(), new Dimension(400, 50)));
        modeAlignEnd.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				for (JComponent c: confConponents) {
					c.setEnabled(false);
				}
				
				// Selecting this button sets doAlignAtEnd to true.
				boolean doEnd = modeAlignEnd.isSelected();
				doAlignAtEnd = doEnd;
			}
		});
        

        alignmentPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.black), "Select alignment"));
        add(alignmentPanel);


        JPanel keepColsPanel = new JPanel();
        keepColsPanel.setLayout(new BoxLayout(keepColsPanel, BoxLayout.Y_AXIS));
        keepColsPanel.setPreferredSize(new Dimension(450, 120));
        
        final JRadioButton doInclOriginal = new JRadioButton("Keep original columns, append new columns");
    	keepColsButtons.add(doInclOriginal);
        keepColsPanelGroup.add(doInclOriginal);
        keepColsPanel.add(horisontalPane(doInclOriginal, new JPanel(), new Dimension(400, 50)));
        doInclOriginal.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				for (JComponent c: confConponents) {
					c.setEnabled(false);
				}
				
				// Selecting the keep button sets doKeepOriginalColumns to true.
				boolean doInclOrig = doInclOriginal.isSelected();
				doKeepOriginalColumns = doInclOrig;
			}
		});
        final JRadioButton doReplOriginalColumns = new JRadioButton("Replace original columns with new columns");
    	keepColsButtons.add(doReplOriginalColumns);
        keepColsPanelGroup.add(doReplOriginalColumns);
        keepColsPanel.add(horisontalPane(doReplOriginalColumns, new JPanel(), new Dimension(400, 50)));
        doReplOriginalColumns.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				for (JComponent c: confConponents) {
					c.setEnabled(false);
				}
				
				boolean doInclOrig = doReplOriginalColumns.isSelected();
				// The replace button stores the negation of its selection, so selecting it sets
				// doKeepOriginalColumns to false.
				doKeepOriginalColumns = ! doInclOrig;
			}
		});

    	keepColsPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.black), "Specify whether to keep original data"));
		add(keepColsPanel);

    	
    	// Added while empty; no components are put into it here.
    	JPanel svmPanel = new JPanel();
        add(svmPanel);

        // initialize
        modeAlignStart.doClick();
        // doClick fires the listeners just as a user click does. After this click and the one
        // before it, the fields read align at start (doAlignAtEnd false) and keep original columns
        // (true), whatever the field initializers held.
        doInclOriginal.doClick();
	}


    /**
     * Shows the panel alone in a frame. Creation is scheduled with invokeLater so the Swing
     * components are built on the event dispatch thread.
     */
    public static void main(String[] args) {
        //Schedule a job for the event dispatch thread:
        //creating and showing this application's GUI.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });

    }

    /**
     * Create the GUI and show it.  For thread safety,
     * this method should be invoked from the
     * event dispatch thread.
     */
    private static void createAndShowGUI() {

        //Create and set up the frame.
    	TransformDataToTimeSlicesConfigurationPanel m = new TransformDataToTimeSlicesConfigurationPanel();
        JFrame frame = new  JFrame("Configure Sequence Classification");
        // Closing the frame exits the virtual machine.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(new TransformDataToTimeSlicesConfigurationPanel());

        //Display the frame.
        frame.pack();
        frame.setVisible(true);
    }
    
    
}
