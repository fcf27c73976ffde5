package COM.garveren.HGUI;

import java.awt.BorderLayout;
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
 * Is used for generating a warning massage to the user followed by a checkbox of the type "Don't show this warning again".
 */
public class WarningDialog extends JDialog {

    /** 
     * Instantiates a new warning dialog
     * 
     * @param title The title of the dialog
     * @param warningText The warning to display
     * @param dialog The parent dialog to be set 
     */
    public WarningDialog(String title, String warningText, JDialog dialog) {
        // Modal, so setVisible(true) returns only after OK disposes the dialog, and the caller can
        // then read showWarning().
        super(dialog, title, true);
        this.warningText = warningText;
        getContentPane().add(createPanel());
    }

    /** 
     * Instantiates a new warning dialog
     * 
     * @param title The title of the dialog
     * @param warningText The warning to display
     * @param frame The parent frame to be set 
     */
    public WarningDialog(String title, String warningText, JFrame frame) {
        super(frame, title, true);
        this.warningText = warningText;
        getContentPane().add(createPanel());
    }
    
    /**
     * Creates a new panel with the warning text and the checkbox for the user to indicate that the given warning won't be shown anymore.
     * 
     * @return The panel just created
     */
    public JPanel createPanel()	{
        JPanel panel = new JPanel(new BorderLayout(5,5));
        JLabel warningIcon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/warning.gif")));
        Vector<JLabel> v = createWarningLabels(warningText);
        // One grid row per line gives every line the same height. With no lines the row count is
        // 0, which GridLayout accepts because the column count is 1.
        JPanel textPanel = new JPanel(new GridLayout(v.size(),1));
        for (int i=0;  i < v.size(); i++)	    
            textPanel.add((JLabel) v.get(i));
        JPanel textState = new JPanel(new BorderLayout(5,5));
        // Kept in a field because showWarning() reads its state after the dialog has closed.
        showWarning = new JCheckBox(GarverenGUIConstants.get("MISCELLANEOUS_dont_show_warning"));
        textState.add(textPanel);
        textState.add(showWarning, BorderLayout.SOUTH);
        JPanel buttonPanel = new JPanel(new FlowLayout());
        ok = new JButton(GarverenGUIConstants.get("OK_button"));
        ok.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Disposing releases the modal wait; the checkbox still holds its state for
                // showWarning().
                dispose();
            }
            
        });
        buttonPanel.add(ok);
        panel.add(warningIcon, BorderLayout.WEST);
        panel.add(textState);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        return panel;
    }
    
    /**
     * Returns a array of labels containing the parts of the given text.
     * 
     * @param text The string to use for the array of labels
     * 
     * @return The vector of labels
     */
    private Vector<JLabel> createWarningLabels(String text) {
        // Splits the text into lines. A line ends at each '\n', or at the first space found once
        // more than 50 characters have been counted. Words are never split, so a run without
        // spaces stays on one line however long it is. Example: in a 70-character line whose first
        // space after column 50 is at column 53, the first label holds 53 characters ending in
        // that space. Empty text gives an empty vector.
        Vector<JLabel> list = new Vector<JLabel>();
        int preferedLen = 50;
        int idx = 0;
        int len = text.length();
        String lineSoFar = "";
        int lineLen = 0;
        while (idx < len) {
            char ch = text.charAt(idx++);
            lineLen++;
            if (ch == '\n') {
                list.add(new JLabel(lineSoFar));
                lineLen = 0;
                lineSoFar = "";
            }
            // After a newline this appends the '\n' itself as the first character of the next
            // line, and it is not counted in lineLen.
            lineSoFar += ch;
            if (lineLen > preferedLen) {
                if (ch == ' ') {	    
                    list.add(new JLabel(lineSoFar));
                    lineLen = 0;
                    lineSoFar = "";
                }
            }
        }
        // Add the remaining text as the last line
        if (lineSoFar.length() > 0) {
            list.add(new JLabel(lineSoFar));
        }
        return list;
    }

    /**
     * Returns whether or not to display this warning in the future.
     * 
     * @return true if the warning should be shown, false otherwise
     */
    protected boolean showWarning() {
        // The checkbox reads "don't show again", so it is inverted here: checked means the warning
        // should no longer be shown.
        return ! showWarning.isSelected() ;
    }

    /* The OK button */
    JButton ok;
    /* The text that should be displayed in this warning */
    String warningText;
    /* The checkbox for the "Don't show this warning again" */
    JCheckBox showWarning;
}
