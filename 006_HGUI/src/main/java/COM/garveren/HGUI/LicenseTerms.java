/*
 * Shows the license text as a modal dialog with an accept and a quit button. Each button stores
 * its choice in result and disposes the dialog. The caller reads the stored choice with accept()
 * after setVisible(true) returns. The one-argument constructor reuses the full layout and turns it
 * into a view-only dialog with a single button.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LicenseTerms extends JDialog {

    JButton accept, quit;
    boolean result = false;

    public LicenseTerms() {
        // The anonymous parent frame only supplies the icon from the classpath resource. The final
        // true makes the dialog modal, so setVisible(true) blocks until dispose.
        super(new JFrame() {
            public Image getIconImage() {
                return Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("icons/garveren.gif"));
            }
        }, GarverenGUIConstants.get("str_license_agreement"), true);
        final JPanel mainPanel = new JPanel(new BorderLayout());

        // 50 rows by 18 columns; the scroll pane's fixed preferred size decides what is shown.
        final JTextArea textArea = new JTextArea(50, 18);
        textArea.setMargin(new Insets(5, 5, 5, 5));
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setText(getText());

        final JScrollPane pane;
        pane = new JScrollPane(textArea);
        pane.setPreferredSize(new Dimension(290, 300));

        accept = new JButton(GarverenGUIConstants.get("str_accept"));
        accept.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // result is set before dispose so it is ready when the blocked setVisible call
                // returns.
                result = true;
                dispose();
            }
        });

        quit = new JButton(GarverenGUIConstants.get("str_quit"));
        quit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Closing the window any other way also leaves result at its false default.
                result = false;
                dispose();
            }
        });

        final JPanel buttonsPanel = new JPanel(new GridLayout(1, 2, 10, 10));
        buttonsPanel.add(accept);
        buttonsPanel.add(quit);

        final JPanel buttonsPanel2 = new JPanel(new BorderLayout());
        buttonsPanel2.add(buttonsPanel);
        // Rigid areas on both sides give the buttons 20 pixels of horizontal padding.
        final Component c1 = Box.createRigidArea(new Dimension(20, 10));
        buttonsPanel2.add(c1, BorderLayout.EAST);
        final Component c2 = Box.createRigidArea(new Dimension(20, 10));
        buttonsPanel2.add(c2, BorderLayout.WEST);

        mainPanel.add(pane);
        mainPanel.add(buttonsPanel2, BorderLayout.SOUTH);

        getContentPane().add(mainPanel);
        // Exact match on the os.name value; other systems skip this extra sizing.
        if (System.getProperty("os.name").equals("Linux"))
            setSize((int) getPreferredSize().getWidth() + 10,
                    (int) getPreferredSize().getHeight() + 30);
        pack();
        setResizable(false);
    }

    /**
     * With askToAccept false the terms are only shown: one button closes the dialog.
     */
    public LicenseTerms(boolean askToAccept) {
        this();
        // View-only mode hides quit and relabels accept as the single closing button.
        quit.setVisible(askToAccept);
        if (!askToAccept) accept.setText(GarverenGUIConstants.get("ABOUT_ok"));
    }

    /**
     * True only after the accept button was pressed.
     */
    public boolean accept() {
        return result;
    }

    private String getText() {
        return GarverenGUIConstants.get("str_text_license_agreement");
    }

    public static void main(String[] args) {
        new LicenseTerms().setVisible(true);
    }
}
