/*
 * Shows a modal dialog over the main frame that lists conflict-resolution hypotheses in sorted
 * order and lets the user instantiate one of them. The dialog is built entirely in the
 * constructor, so the caller only has to show it. When the list passed in is empty, an explanatory
 * text replaces the list, and the Instantiate button stays disabled because no list is built to
 * enable it. The Help button is added only on request.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ConflictResolutionsPane extends JDialog
{
	JList resolutionsList;
	JButton help, instantiate, close;
	/**
	 * Built from the sorted list, so a position in the JList is also the index of that hypothesis
	 * in this array.
	 */
	Object[] hypoArray;

	public ConflictResolutionsPane (LinkedList hypos, boolean addHelpButton)
		throws ExceptionGarveren
	{
		super(Garveren.mainFrame, "Conflict Resolutions", true);

		TitledPanel resolutionsPanel = new TitledPanel("Conflict Resolutions");

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		if(addHelpButton) {
			help = new JButton("Help");
			help.addActionListener(new GarverenGUIUtils.HelpListener(new HelpPanel(Garveren.mainFrame), "help/conflictAnalysis/conflictResolutionsHelp.html"));
			buttons.add(help);
		}
		instantiate = new JButton("Instantiate");
		instantiate.addActionListener(new ActionListener() {
			// Instantiates the selected resolution.
			public void actionPerformed(ActionEvent e) {
				// Does nothing if there is no selection, so the array index below is never
				// negative.
				if(resolutionsList.getSelectedIndex() < 0) return;
				try {
					((ConflictResolutionHypothesis)hypoArray[resolutionsList.getSelectedIndex()]).instantiate(true);
				} catch(Exception exception) {
					// Errors are reported to the user, and the dialog is still disposed after a
					// failed instantiation.
					new GarverenGUIError(exception);
				}
				dispose();
			}
		});
		// Starts disabled; the selection listener below enables it once a row is chosen and
		// disables it again when the selection clears.
		instantiate.setEnabled(false);
		buttons.add(instantiate);
		close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			// closes the List Pane
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttons.add(close);

		resolutionsPanel.setLayout(new BorderLayout(0,5));
		if(hypos.size() == 0) {
			PastingTextArea noResolutionsText = new PastingTextArea(4,20);
			noResolutionsText.setEditable(false);
			noResolutionsText.setLineWrap(true);
			noResolutionsText.setWrapStyleWord(true);
			noResolutionsText.setBackground(resolutionsPanel.getBackground());
			noResolutionsText.setText("There are no resolutions of the current conflict (i.e., no hypotheses can explain it).");
			resolutionsPanel.add(noResolutionsText, BorderLayout.CENTER);
		} else {
			// Sorts the caller's list in place, so its elements must be mutually comparable.
			Collections.sort(hypos);
			hypoArray = hypos.toArray();
			resolutionsList = new JList(hypoArray);
			resolutionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			resolutionsList.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					instantiate.setEnabled(resolutionsList.getSelectedIndex() >= 0);
				}
			});

			resolutionsPanel.add(new JScrollPane(resolutionsList), BorderLayout.CENTER);
		}
		resolutionsPanel.add(buttons, BorderLayout.SOUTH);

		getContentPane().setLayout(new BorderLayout(0,5));
		getContentPane().add(resolutionsPanel, BorderLayout.CENTER);
	}
}
