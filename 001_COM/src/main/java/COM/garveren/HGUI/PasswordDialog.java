/*
 * Modal password prompt owned by the main frame. The caller makes it visible, which blocks until
 * OK or Cancel disposes it, then reads getPassword: null after Cancel, otherwise the typed text.
 * Pressing Enter triggers OK, the root pane's default button.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PasswordDialog extends JDialog
{
    /**
     * Set only by Cancel; closing the window any other way leaves it false, so getPassword then
     * returns whatever was typed.
     */
    boolean cancelled = false;
    JPasswordField password;
/**
 * Modal dialog asking for a password.
 *
 * @param    message             a  String
 *
 */
    public PasswordDialog(String message)
    {
        super(COM.garveren.HGUI.Garveren.mainFrame, GarverenGUIConstants.get("PASSWORD"));
        setModal(true);
        JPanel content = new JPanel(new BorderLayout(10, 10));
        JPanel t = new JPanel(new BorderLayout(10, 10));
        // The message is appended directly to the localized prompt, so any separator must be part
        // of one of the two strings.
        t.add(new JLabel(GarverenGUIConstants.get("PASSWORD_Enter") + message), "North");
        password = new JPasswordField();
        t.add(password);
        content.add(t, "North");
        JPanel b = new JPanel(new FlowLayout());
        JButton ok = new JButton(GarverenGUIConstants.get("OK_button"));
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                dispose();
            }
        });
        JButton cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                cancelled = true;
                dispose();
            }
        });
        b.add(cancel);
        b.add(ok);
        content.add(b, "South");
        setContentPane(content);
        getRootPane().setDefaultButton(ok);
    }

    /**
     * Return the password.
     */
    public String getPassword()
    {
        // A new String is built from the field's characters on each call; OK with an empty field
        // gives an empty string, not null.
        if (cancelled)
        {
            return null;
        }
        else
        {
            return new String(password.getPassword());
        }
    }
}
