/*
 * Shows a modal dialog in which the user picks how a table is exported: a delimited text file with
 * a chosen delimiter, or a LaTeX file, each on its own tab. The tab open when OK is pressed
 * decides the operation code, and the delimiter and target file are read from that tab's widgets
 * into fields that the protected getters return. Each file field has a button that opens a save
 * chooser and writes the picked path back into the field. A flag shared by all file fields records
 * typed edits, so overwriting an existing file is confirmed only when its name was typed by hand.
 * An inner preview panel rearranges a small mock table to show the look of each style.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Panel to determine how to export a table to a file: format and delimiter.
 */
public class NodeTableExportPanel extends JDialog {

	/**
	 * File picked on OK; null until an OK press closes the dialog, and reset to null when
	 * overwriting is declined, so it is still null after Cancel.
	 */
	File result;
	/**
	 * Set only when OK is pressed on the delimited tab, and cleared by Cancel.
	 */
	String chosenDelimiter;
	/**
	 * Copied from the operations array at OK time; it keeps its default of 0 until then.
	 */
	int operation; // 0: delimited, 1: latex, 2: excel

	public static final int STYLE_FULL = 0;
	public static final int STYLE_STATES = 1;
	public static final int STYLE_CLEAN = 2;

	/**
	 * Changed only by the OK branch for operation 2, which reads it from the preview panel.
	 */
	int style = STYLE_FULL;

	/**
	 * Shared by every file field: any key typed in one sets it, and a path approved in a chooser
	 * clears it. It decides whether OK asks before overwriting.
	 */
	boolean fileEdited;

	// operation for each tab, indexed by tab position
	private final int[] operations = new int[]{0, 1};

	JButton ok;
	JButton cancel;
	JTabbedPane tabs;
	JComboBox delimiter;
	JTextField writeDelimitedFile;
	JTextField writeLatexFile;
	JTextField writeExcelFile;
	JRadioButton styleFull;
	JRadioButton styleStates;
	JRadioButton styleClean;
	StyleExample styleExamples;

	/**
	 * Modal over the main frame, so setVisible(true) blocks until OK or Cancel disposes the
	 * dialog.
	 */
	public NodeTableExportPanel(int cellCount) {
		super(Garveren.mainFrame,GarverenGUIConstants.get("EXPORT_TABLE"), true);
		setContentPane(createContentPane(cellCount));
		result = null;
		chosenDelimiter = null;
		fileEdited = false;
	}

	private JPanel createContentPane(int cellCount) {
		JPanel panel = new JPanel(new BorderLayout());
		tabs = new JTabbedPane();
		// Tab order must match the operations array: index 0 (delimited) maps to 0 and index 1
		// (LaTeX) maps to 1.
		tabs.add(createDelimitedPanel());
		tabs.add(createLatexPanel());
		panel.add(tabs);

		JPanel panel1 = new JPanel(new FlowLayout());
		ok = new JButton(GarverenGUIConstants.get("OK_button"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The open tab's index picks the operation; for example, the LaTeX tab at index 1
				// gives operation 1.
				operation = operations[tabs.getSelectedIndex()];
				switch (operation) {
				case 0:
					// The combo box is editable, so its item is a Delimiter when picked from the
					// list but a plain String when typed; typing ";" yields ";".
					if (delimiter.getSelectedItem() instanceof Delimiter) {
						chosenDelimiter = ((Delimiter) delimiter
								.getSelectedItem()).getDelimiter();
					} else {
						chosenDelimiter = (String) delimiter.getSelectedItem();
					}
					result = new File(writeDelimitedFile.getText());
					break;
				case 1:
					result = new File(writeLatexFile.getText());
					break;
				case 2:
					result = new File(writeExcelFile.getText());
					style = styleExamples.getStyle();
					break;
				}
				// Because of short-circuit order, the question is shown only when the name was
				// typed since the last chooser pick and the file exists; a path that came from the
				// chooser is used without asking.
				if (fileEdited
						&& result.exists()
						&& JOptionPane.showConfirmDialog(Garveren.mainFrame,
								GarverenGUIConstants.get("MISCELLANEOUS_overwrite_file"),
								GarverenGUIConstants.get("EXPORT_TABLE"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE, null) != JOptionPane.YES_OPTION) {
					// On No, or when the question is closed, result goes back to null and the
					// dialog stays open, so another name can be entered.
					result = null;
				} else {
					// Closing the modal dialog returns control to whoever opened it, with result
					// set.
					dispose();
				}
			}
		});

		panel1.add(ok);
		cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// result needs no reset here, because an OK press that keeps the dialog open has
				// already set it back to null.
				chosenDelimiter = null;
				dispose();
			}
		});

		panel1.add(cancel);
		panel.add(panel1, BorderLayout.SOUTH);
		return panel;
	}

	private JPanel createDelimitedPanel() {
		// Set up the main panel
		JPanel panel = new JPanel(new VerticalFlowLayout());
		panel.setName(GarverenGUIConstants.get("EXPORT_TABLE_Delimited"));

		// Set up the first row, delimiter
		JPanel panel1 = new JPanel(new VerticalFlowLayout());
		panel1.setBorder(BorderFactory.createTitledBorder(
				GarverenGUIConstants.get("EXPORT_TABLE_Delimiter")));

		JLabel label1 = new JLabel(GarverenGUIConstants.get("EXPORT_TABLE_Choose_Delimiter"));
		// Each entry holds the real delimiter and the label shown in the list; the comma uses the
		// same text for both.
		Delimiter deltab = new Delimiter("\t", "<tab>");
		Delimiter spacetab = new Delimiter(" ", "<space>");
		Delimiter venntab = new Delimiter(",");
		// The comma is first, so it is the default selection.
		final Delimiter[] delimitors = new Delimiter[3];
		delimitors[0] = venntab;
		delimitors[1] = deltab;
		delimitors[2] = spacetab;
		delimiter = new JComboBox(delimitors);
		delimiter.setEditable(true);
		panel.add(label1);
		panel.add(delimiter);

		// Set up the second row, filename and save-button
		JPanel panel3 = new JPanel(new FlowLayout());
		panel3.setBorder(BorderFactory.createTitledBorder(
				GarverenGUIConstants.get("EXPORT_TABLE_File")));
		JPanel panel2 = new JPanel(new VerticalFlowLayout());
		writeDelimitedFile = new JTextField(15);
		// keyTyped fires for characters entered in the field, and any of them marks the name as
		// typed by hand.
		writeDelimitedFile.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				fileEdited = true;
			}
		});

		panel2.add(writeDelimitedFile);
		// The button fills this same field through a chooser, which clears the typed-edit flag.
		JButton select = new JButton(GarverenGUIConstants.get("BUG_REPORT_SELECT_FILE"));
		SelectFileListener fileListener = new SelectFileListener();
		fileListener.setDestination(writeDelimitedFile);
		select.addActionListener(fileListener);
		panel2.add(select);
		panel3.add(panel2);
		panel.add(panel3);
		return panel;
	}

	private JPanel createLatexPanel() {
		// Set up the main panel
		JPanel panel = new JPanel(new BorderLayout());
		// The LaTeX tab asks only for a file name and has no delimiter choice.
		panel.setName(GarverenGUIConstants.get("EXPORT_TABLE_Latex"));

		// Set up the filename and save-button
		JPanel panel3 = new JPanel(new FlowLayout());
		panel3.setBorder(BorderFactory.createTitledBorder(
				GarverenGUIConstants.get("EXPORT_TABLE_File")));
		JPanel panel2 = new JPanel(new VerticalFlowLayout());
		writeLatexFile = new JTextField(15);
		writeLatexFile.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				fileEdited = true;
			}
		});

		panel2.add(writeLatexFile);
		JButton select = new JButton(GarverenGUIConstants.get("BUG_REPORT_SELECT_FILE"));
		SelectFileListener fileListener = new SelectFileListener();
		fileListener.setDestination(writeLatexFile);
		select.addActionListener(fileListener);
		panel2.add(select);
		panel3.add(panel2);
		panel.add(panel3);
		return panel;
	}

	private JPanel createExcelPanel(int cellCount) {
		
		JPanel panel1, panel2;
		// At 32767 cells or more the tab holds only a message. With 40000 cells, for example,
		// neither the Excel file field nor the preview panel is created.
		if (cellCount >= 32767) {
			panel2 = new JPanel();
			panel2.add(new JLabel(GarverenGUIConstants.get(
					"str_cannot_export_more_than_") + "32767" +
					GarverenGUIConstants.get("str__cells")));
			panel2.setName(GarverenGUIConstants.get("EXPORT_TABLE_Excel"));
			return panel2;
		}

		// Set up the main panel
		JPanel panel = new JPanel(new BorderLayout());
		panel.setName(GarverenGUIConstants.get("EXPORT_TABLE_Excel"));

		// Set up the filename and save-button
		panel1 = new JPanel(new VerticalFlowLayout());
		panel1.setBorder(BorderFactory.createTitledBorder(
				GarverenGUIConstants.get("EXPORT_TABLE_File")));
		panel2 = new JPanel(new VerticalFlowLayout());
		writeExcelFile = new JTextField(15);
		writeExcelFile.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				fileEdited = true;
			}
		});

		panel2.add(writeExcelFile);
		JButton select = new JButton(GarverenGUIConstants.get("BUG_REPORT_SELECT_FILE"));
		SelectFileListener fileListener = new SelectFileListener();
		fileListener.setDestination(writeExcelFile);
		select.addActionListener(fileListener);
		panel2.add(select);

		JPanel panel3 = new JPanel(new BorderLayout());
		panel3.setBorder(BorderFactory.createTitledBorder(
				GarverenGUIConstants.get("EXPORT_TABLE_Excel_style")));
		ButtonGroup bg = new ButtonGroup();

		styleFull = new JRadioButton(GarverenGUIConstants.get("EXPORT_TABLE_Excel_style_full"));
		// Each radio button only updates the preview, and the outer style is read back from the
		// preview when OK is pressed.
		styleFull.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				styleExamples.setStyle(STYLE_FULL);
			}
		});
		// setSelected fires no action event, which matches the preview's own starting style of
		// STYLE_FULL.
		styleFull.setSelected(true);

		styleStates = new JRadioButton(GarverenGUIConstants.get("EXPORT_TABLE_Excel_style_states"));
		styleStates.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				styleExamples.setStyle(STYLE_STATES);
			}
		});

		styleClean = new JRadioButton(GarverenGUIConstants.get("EXPORT_TABLE_Excel_style_clean"));
		styleClean.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				styleExamples.setStyle(STYLE_CLEAN);
			}
		});

		// The button group keeps exactly one style selected.
		bg.add(styleFull);
		bg.add(styleStates);
		bg.add(styleClean);

		JPanel radioPanel = new JPanel(new GridLayout(3, 1));
		radioPanel.add(styleFull);
		radioPanel.add(styleStates);
		radioPanel.add(styleClean);

		panel3.add(radioPanel, BorderLayout.NORTH);
		styleExamples = new StyleExample();
		panel3.add(styleExamples, BorderLayout.SOUTH);

		panel1.add(panel2);

		panel.add(panel1, BorderLayout.NORTH);
		return panel;
	}

	/**
	 * Builds a mock table of eight numbered cells with header rows on top and parent and state
	 * labels on the left, and shows or hides these parts for each style.
	 */
	private class StyleExample extends JPanel {
		private JPanel table_header, table, header, states, state_parents, parents;
		/**
		 * These constants shadow the outer ones with the same values, so either set can be passed
		 * to setStyle.
		 */
		private int style = STYLE_FULL;
		public final static int STYLE_FULL = 0;
		public final static int STYLE_STATES = 1;
		public final static int STYLE_CLEAN = 2;

		public StyleExample() {
			super(new BorderLayout());
			// With a 2 by 4 grid, cells 0 to 3 fill the top row and 4 to 7 the bottom row.
			table = new JPanel(new GridLayout(2, 4));
			header = new JPanel(new GridLayout(2, 1));
			table_header = new JPanel(new GridLayout(2, 1));
			table_header.add(header);
			table_header.add(table);
			add(table_header);
			states = new JPanel(new GridLayout(2, 1));
			parents = new JPanel(new GridLayout(2, 1));
			state_parents = new JPanel(new GridLayout(2, 1));
			state_parents.add(parents);
			state_parents.add(states);
			add(state_parents, BorderLayout.WEST);
			for (int i = 0; i < 8; i++) {
				JLabel l = new JLabel("" + i);
				l.setBackground(Color.white);
				l.setOpaque(true);
				l.setBorder(BorderFactory.createLineBorder(Color.gray));
				l.setHorizontalAlignment(SwingConstants.RIGHT);
				table.add(l);
			}
			for (int i = 0; i < 2; i++) {
				JLabel l = new JLabel(GarverenGUIConstants.get("str_state_") + (i + 1));
				l.setBorder(BorderFactory.createLineBorder(Color.black));
				states.add(l);
			}
			for (int i = 0; i < 2; i++) {
				JLabel l = new JLabel("P" + (i + 1));
				l.setBorder(BorderFactory.createRaisedBevelBorder());
				l.setHorizontalAlignment(SwingConstants.CENTER);
				parents.add(l);
			}
			JPanel statehead = new JPanel(new GridLayout(1, 2));
			for (int i = 0; i < 2; i++) {
				JLabel l = new JLabel(GarverenGUIConstants.get("str_state_") + (i + 1));
				l.setBorder(BorderFactory.createLineBorder(Color.black));
				l.setHorizontalAlignment(SwingConstants.CENTER);
				statehead.add(l);
			}
			JPanel headlines = new JPanel(new GridLayout(1, 4));
			for (int i = 0; i < 4; i++) {
				// i % 2 + 1 gives State 1, 2, 1, 2, so each of the two upper headers has two
				// sub-columns below it.
				JLabel l = new JLabel(GarverenGUIConstants.get("str_state_") + (i % 2 + 1));
				l.setBorder(BorderFactory.createLineBorder(Color.black));
				l.setHorizontalAlignment(SwingConstants.CENTER);
				headlines.add(l);
			}
			header.add(statehead);
			header.add(headlines);
		}

		public void setStyle(int style) {
			this.style = style;
			switch (style) {
			case STYLE_FULL:
				removeAll();
				// A component has only one parent, and STATES or CLEAN move table and states
				// straight into this panel. FULL therefore empties the containers and adds the
				// parts back in order: header above table, and parents above states.
				table_header.removeAll();
				state_parents.removeAll();
				table_header.add(header);
				table_header.add(table);
				add(table_header);
				state_parents.add(parents);
				state_parents.add(states);
				add(state_parents, BorderLayout.WEST);
				break;
			case STYLE_STATES:
				removeAll();
				// With no constraint, BorderLayout puts the table in the center.
				add(table);
				add(states, BorderLayout.WEST);
				break;
			case STYLE_CLEAN:
				removeAll();
				add(table);
				break;
			}
			// revalidate lays out the changed children again, and repaint redraws the panel.
			revalidate();
			repaint();
		}

		public int getStyle() {
			return style;
		}

	}

	protected File getFile() {
		return result;
	}

	protected String getDelimiter() {
		return chosenDelimiter;
	}

	protected int getOperation() {
		return operation;
	}

	protected int getStyle() {
		return style;
	}

	/**
	 * Pairs the string written between fields with the label shown in the combo box.
	 */
	private class Delimiter {
		String delimiter, text;

		public Delimiter(String s) {
			this(s, s);
		}

		public Delimiter(String s1, String s2) {
			delimiter = s1;
			text = s2;
		}

		/**
		 * The combo box shows this text, so tab and space appear by name and not as blank entries.
		 */
		public String toString() {
			return text;
		}

		public String getDelimiter() {
			return delimiter;
		}
	}

	/**
	 * Opens a save chooser for one text field, which is set through setDestination before any
	 * click.
	 */
	private class SelectFileListener implements ActionListener {
		GarverenFileLoader loader;
		JTextField dest;

		public SelectFileListener() {
			loader = new GarverenFileLoader(GarverenFileLoader.ALL_FILES, GarverenFileLoader.SAVE_DATA);
			dest = null;
		}

		public void actionPerformed(ActionEvent e) {
			// The chooser starts at the path already in the field if that path exists, and
			// otherwise at the recent data file.
			File current = new File(dest.getText());
			if (current.exists()) {
				loader.setCurrentDirectory(current);
			} else {
				loader.setCurrentDirectory(DataMatrix.recentDataFile);
			}
			if (dest == null)
				return;
			if (loader.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
				// A path chosen here clears the typed-edit flag, so OK will not ask again about
				// overwriting this file.
				dest.setText(loader.getSelectedFile().getPath());
				fileEdited = false;
			}
		}

		public void setDestination(JTextField dest) {
			this.dest = dest;
		}
	}

}
