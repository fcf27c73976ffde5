/*
 * Keeps a cut-size spinner enabled only while its checkbox is selected, rechecking that checkbox
 * each time this action listener is fired.
 */
package COM.garveren.DataTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;

class CutSizeEnabler implements ActionListener {
	final JSpinner cutSize;
	final JCheckBox cut;
	CutSizeEnabler(final JSpinner cutSize, final JCheckBox cut) {
		this.cutSize = cutSize;
		this.cut = cut;
	}
	
	public void actionPerformed(ActionEvent ae) {
		cutSize.setEnabled(cut.isSelected());
	}
}
