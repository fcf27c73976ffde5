/*
 * Shows a modal tip dialog owned by the main frame. It has an optional heading, a wrapped
 * read-only text, a "don't show again" check box and an OK button that disposes it; after it
 * closes, showAgain reports the user's choice.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class GarverenTipWindow extends JDialog {
    /**
     * The checked state of this box is the inverse of what showAgain returns.
     */
    JCheckBox neverMore;

    public GarverenTipWindow(String title, String text, boolean neverMore) {
        super(Garveren.mainFrame, GarverenGUIConstants.get("TIP"));
        setModal(true);
        JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
        JPanel textPanel = new JPanel(new BorderLayout());
        if (title != null && title.length() > 0) {
            JLabel l = new JLabel(title);
            textPanel.add(l, BorderLayout.NORTH);
        }
        JTextArea ta = new JTextArea(text);
        ta.setEditable(false);
        ta.setWrapStyleWord(true);
        ta.setLineWrap(true);
        // The text area takes the dialog's background so the tip reads as plain text rather than
        // an input field.
        ta.setBackground(getBackground());
        JScrollPane scrollPane = new JScrollPane(ta);

        // Width is fixed at 300 px, and height follows the wrapped text up to 150 px; longer text
        // scrolls.
        scrollPane.setPreferredSize(new Dimension(300, Math.min(150, ta.getPreferredSize().height)));
        scrollPane.setBorder(null);

        // The box starts checked exactly when the neverMore argument is false.
        this.neverMore = new JCheckBox(GarverenGUIConstants.get("TIP_Dont_show_again"), !neverMore);

        textPanel.add(scrollPane);
        textPanel.add(this.neverMore, BorderLayout.SOUTH);
        JButton okButton = new JButton(GarverenGUIConstants.get("OK_button"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(okButton);

        mainPanel.add(new JLabel(UIManager.getIcon("OptionPane.informationIcon")), BorderLayout.WEST);
        mainPanel.add(textPanel);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        setContentPane(mainPanel);
    }

    public boolean showAgain() {
        return !neverMore.isSelected();
    }
}
