package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class defines a dialog that warns against joining nodes.
 */
public class WarningDialog extends JDialog
{
	JButton ok;
	JCheckBox showWarning;

	String warningText;

	/**
	 * Creates a warning dialog.
	 *
	 * @param title     a string that specifies the title of the dialog
	 * @param warning 	the text of the warning
	 * @param warningDialog	the parent dialog
	 */
	public WarningDialog(String title, String warning,
		JDialog warningDialog)
	{
		super(warningDialog, title, true); // true = dialog is modal
		warningText = warning;
		Container contentPane = getContentPane();
		contentPane.add(createPanel());
	}

	/**
	 * Creates a warning dialog.
	 *
	 * @param title   	a string that specifies the title of the dialog
	 * @param warning 	the text of the warning
	 * @param warningDialog	the parent frame
	 */
	public WarningDialog(String title, String warning,
		JFrame warningDialog)
	{
		super(warningDialog, title, true); // true = dialog is modal
		warningText = warning;

		Container contentPane = getContentPane();
		contentPane.add(createPanel());
	}

	/**
	 * Creates a panel.
	 *
	 * @return The panel
	 */
	public JPanel createPanel()
	{
		JPanel panel = new JPanel(new BorderLayout(5, 5));

		// Create the warning icon
		JLabel iconPane = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/20px/" + GarverenIcons.WARNING.getValue())));

		// Create the text
		Vector<JLabel> labels = createWarningLabels( warningText );
		// One grid row per label. An empty list gives GridLayout(0, 1), which is allowed because
		// the column count is non-zero.
		JPanel labelPane = new JPanel(new GridLayout(labels.size(), 1));
		for (int i = 0; i < labels.size(); i++)
			labelPane.add(labels.get(i));

		JPanel masterLabelPane = new JPanel(new BorderLayout(5, 5));
		// Create the checkbox
		showWarning = new JCheckBox( GarverenGUIConstants.get( "MISCELLANEOUS_dont_show_warning" ) );
		masterLabelPane.add(labelPane);

		masterLabelPane.add(showWarning, BorderLayout.SOUTH);

		// The OK button at the bottom
		JPanel okPane = new JPanel(new FlowLayout());
		ok = new JButton( GarverenGUIConstants.get( "OK_button" ) );
		// OK only disposes the dialog; the checkbox choice is read afterwards through
		// showWarning().
		ok.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				// pressing OK closes dialog
				dispose();
			}
		});
		okPane.add(ok);

		panel.add(iconPane, BorderLayout.WEST);
		panel.add(masterLabelPane);
		panel.add(okPane, BorderLayout.SOUTH);
		return panel;
	}

	/**
	 * Breaks up  a warning text into a set of rows
	 *
	 * @param warningText the text to be split
	 * @return a label for each row of the text
	 */
	private Vector<JLabel> createWarningLabels(String warningText)
	{
		// Initialise the labels array
		Vector<JLabel> labels = new Vector<JLabel>();
		// Split the warning text.
		int numCharsPerRow = 50;
		int numAlloc = warningText.length();

		int current = 0;

		int charCounter = 0;
		String row = "";

		// A newline always ends the row and resets the count. Otherwise a row breaks only at a
		// space once more than 50 characters have been counted, so the break falls at the first
		// space from the 51st character on. The space stays at the end of the row. Text without
		// spaces runs on until a newline or the end, and a blank remainder adds no label.
		while (current < numAlloc)
		{
			char ch = warningText.charAt(current++);

			++charCounter;
			if (ch == '\n')
			{
				// add this label
				labels.add(new JLabel(row));
				charCounter = 0;
				row = "";
				continue;
			}
			row += ch;

			if (charCounter > numCharsPerRow)
			{
				if (ch == ' ')
				{
					// add this label
					labels.add(new JLabel(row));
					charCounter = 0;
					row = "";
				}
			}
		}
		// add the remaining text
		if (!row.trim().isEmpty())
			labels.add(new JLabel(row));
		return labels;
	}

	/**
	 * Determines if the warning message should be shown in the future.
	 * @return <code>true</code> if the warning message should be shown in future, otherwise <code>false</code>.
	 */
	protected boolean showWarning()
	{
		// The checkbox keeps its state after dispose(), so this can be read once the modal dialog
		// has closed. Checked means the warning should not be shown again.
		return !showWarning.isSelected();
	}
}
