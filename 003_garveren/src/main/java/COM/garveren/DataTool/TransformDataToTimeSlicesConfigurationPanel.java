/*
 * Builds a Swing panel where the user picks two options for turning data into time slices: align
 * at the start or at the end, and keep the original columns and append new ones or replace them.
 * Each option is a pair of radio buttons in its own ButtonGroup. Each button's listener writes the
 * choice into a boolean field, and callers read those fields through the getters. The constructor
 * lays out both titled groups, then clicks default buttons so the fields hold a real selection
 * before anyone reads them.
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
	private List<JRadioButton> alignmentButtons = null;
	private List<JRadioButton> keepColsButtons = null;
	private List<JComponent> confConponents = null;
	/**
	 * True means align at the end. The constructor's default click on the start button always sets
	 * this to false, so this initial value does not survive construction.
	 */
	private boolean doAlignAtEnd = true;
	
	
	public boolean isDoAlignAtEnd() {
		return doAlignAtEnd;
	}

	/**
	 * Writes its argument straight into doAlignAtEnd, so passing true selects end alignment. The
	 * start listener passes the negation of its selection; the end listener passes its selection
	 * unchanged.
	 */
	public void setDoAlignAtStart(boolean doAlignAtEnd) {
		this.doAlignAtEnd = doAlignAtEnd;
	}


	/**
	 * The constructor's default click on the keep button sets this to true.
	 */
	private boolean doKeepOriginalColumns = false;
	public boolean isDoKeepOriginalColumns() {
		return doKeepOriginalColumns;
	}

	public void setDoKeepOriginalColumns(boolean doKeepOriginalColumns) {
		this.doKeepOriginalColumns = doKeepOriginalColumns;
	}

	/**
	 * Make a JPanel of component c1 and c2 centered vertically.
	 * The panel preferred size will be set to d,
	 * the panel will have an etched border,
	 * the panel will be layout in a box layout,
	 * @param c1 a component to place left
	 * @param c2 a component to place right
	 * @param d the preferred size of the panel
	 * @return a panel
	 */
	public JPanel horisontalPane(Component c1, Component c2, Dimension d) {
		JPanel mainPnl = new JPanel();
		mainPnl.setLayout(new BoxLayout(mainPnl, BoxLayout.X_AXIS));
		// This size is replaced by d before the panel is returned, so only d affects the layout.
		mainPnl.setPreferredSize(new Dimension(400, 80));


		// Glue above and below each component shares the spare height evenly, which centres c1 and
		// c2 vertically inside their half of the row.
		Box left = Box.createVerticalBox();
		left.add(Box.createGlue());
		left.add(c1);
		left.add(Box.createGlue());

		Box right = Box.createVerticalBox();
		right.add(Box.createGlue());
		right.add(c2);
		right.add(Box.createGlue());


		mainPnl.add(left);
		mainPnl.add(right);
		mainPnl.setBorder(new EtchedBorder());
		mainPnl.setPreferredSize(d);
		return mainPnl;
	}




	public TransformDataToTimeSlicesConfigurationPanel() {
		this.setup();
	}

	private void setup() {

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		JPanel alignPane = new JPanel();
		alignPane.setLayout(new BoxLayout(alignPane, BoxLayout.Y_AXIS));
		alignPane.setPreferredSize(new Dimension(450, 120));

		this.alignmentButtons = new ArrayList<JRadioButton>();
		this.keepColsButtons = new ArrayList<JRadioButton>();
		this.confConponents = new ArrayList<JComponent>();
		

		// Each group lets only one of its buttons be selected at a time: sequenceSorting holds the
		// alignment pair and assignClass holds the column pair. Because of this, each listener can
		// derive its flag from its own button alone.
		ButtonGroup sequenceSorting = new ButtonGroup();
		ButtonGroup assignClass = new ButtonGroup();
		JRadioButton alignAtStart = new JRadioButton("Align At Start");
		sequenceSorting.add(alignAtStart);
		this.alignmentButtons.add(alignAtStart);
		alignPane.add(horisontalPane(alignAtStart, new JPanel(), new Dimension(400, 50)));
		alignAtStart.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (JComponent c : confConponents) {
					c.setEnabled(false);
				}
				// Selecting the start button gives v true, so doAlignAtEnd becomes false.
				boolean v = alignAtStart.isSelected();
				setDoAlignAtStart(!v);
			}						
		});

		JRadioButton alignAtEnd = new JRadioButton("Align At End");
		sequenceSorting.add(alignAtEnd);
		this.alignmentButtons.add(alignAtEnd);
		alignPane.add(horisontalPane(alignAtEnd, new JPanel(), new Dimension(400, 50)));		
		alignAtEnd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (JComponent c : confConponents) {
					c.setEnabled(false);
				}
				boolean v = alignAtEnd.isSelected();
				// Selecting the end button stores true in doAlignAtEnd.
				setDoAlignAtStart(v);
			}						
		});
		alignPane.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.black),
				"Select alignment"));
		this.add(alignPane);


		JPanel keepPane = new JPanel();
		keepPane.setLayout(new BoxLayout(keepPane, BoxLayout.Y_AXIS));
		keepPane.setPreferredSize(new Dimension(450, 120));
		JRadioButton doKeepColumns = new JRadioButton("Keep original columns, append new columns");
		this.keepColsButtons.add(doKeepColumns);
		assignClass.add(doKeepColumns);
		keepPane.add(horisontalPane(doKeepColumns, new JPanel(), new Dimension(400, 50)));		
		doKeepColumns.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (JComponent c : confConponents) {
					c.setEnabled(false);
				}
				boolean v = doKeepColumns.isSelected();
				// Selecting keep stores true.
				setDoKeepOriginalColumns(v);
			}						
		});
		
		JRadioButton doReplaceColumns = new JRadioButton("Replace original columns with new columns");
		this.keepColsButtons.add(doReplaceColumns);
		assignClass.add(doReplaceColumns);
		keepPane.add(horisontalPane(doReplaceColumns, new JPanel(), new Dimension(400, 50)));		
		doReplaceColumns.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (JComponent c : confConponents) {
					c.setEnabled(false);
				}
				boolean v = doReplaceColumns.isSelected();
				// Selecting replace gives v true, so doKeepOriginalColumns becomes false.
				setDoKeepOriginalColumns(!v);
			}						
		});
		keepPane.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.black),
				"Specify whether to keep original data"));
		this.add(keepPane);


		// An empty panel below the two groups takes up any remaining height in the vertical box.
		this.add(new JPanel());

		// Default to usual configuration:
		alignAtStart.doClick();
		// doClick selects the button and runs its listeners immediately. After these two calls,
		// doAlignAtEnd is false, doKeepOriginalColumns is true, and the buttons on screen match
		// those fields.
		doKeepColumns.doClick();
	}





	/**
	 * invokeLater defers building the window until the Swing event dispatch thread runs it.
	 */
	public static void main(String[] args) {
		//Schedule a job for the event-dispatching thread:
		//creating and showing this application's GUI.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowGUI();
			}
		});
	}

	private static void createAndShowGUI() {
		//Create and set up the window.
		TransformDataToTimeSlicesConfigurationPanel cdp = new TransformDataToTimeSlicesConfigurationPanel();

		JFrame frame = new JFrame("Configure Sequence Classification");
		// Closing the window ends the whole process.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(new TransformDataToTimeSlicesConfigurationPanel());

		//Display the window.
		frame.pack();
		frame.setVisible(true);
	}
}
