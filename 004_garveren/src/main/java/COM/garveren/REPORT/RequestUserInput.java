/*
 * Modal dialog that finds each user-input field name in a report and asks for a value for each.
 * The constructor collects names from section lines and from UserInput elements anywhere in the
 * description, header and footer tables, including nested tables. It then builds one labelled text
 * field per name in sorted order. Each field writes its text into values on every edit; callers
 * call prompt, which blocks while the dialog shows, then read getUserInput.
 */
package COM.garveren.REPORT;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RequestUserInput extends JDialog {

    /**
     * Holds only fields the user has edited; untouched fields have no entry, and a field cleared
     * after editing maps to an empty string.
     */
    protected HashMap<String,String> values = new HashMap<String,String>();
    protected String names[]=null;
    
    public RequestUserInput(Report rep) {
        super();
        this.setTitle("Enter Input");
        this.setModal(true);

        Vector<Table> ts = new Vector<Table>();
        // A set, so a name used in several places gets only one text field.
        HashSet<String> tryMe = new HashSet<String>();
        for (Section s:rep.sections) {
            if (s.getDescription() instanceof Table) {
                ts.add((Table) s.getDescription());
            }
            DynamicLine dl=s.getLine();
            for (int pos=0;pos < dl.getNumberOfColumns();pos++) {
                DynamicLine.Field f=dl.getField(pos);
                if (f instanceof DynamicLine.UserInputValue) {
                    tryMe.add(((DynamicLine.UserInputValue) f).userFieldName);
                }
            }
        }
        if (rep.getHeader() instanceof Table) {
            ts.add((Table) rep.getHeader());
        }
        if (rep.getFooter() instanceof Table) {
            ts.add((Table) rep.getFooter());
        }
        // walk nested tables level by level to collect all user input fields
        while (ts.size() > 0) {
            // Each pass replaces ts with the tables found one level deeper, so the loop ends when
            // a level holds no nested tables; tables nested n deep take n passes.
            Vector<Table> ts2 = ts;
            ts = new Vector<Table>();
            Iterator<Table> it = ts2.iterator();
            while (it.hasNext()) {
                Table table = it.next();
                for (ReportElement re : table.getContents()) {
                    if (re instanceof Table) {
                        ts.add((Table) re);
                    }
                    if (re instanceof UserInput) {
                        tryMe.add(((UserInput) re).fieldName);
                    }
                }
            }
        }
        names = tryMe.toArray(new String[0]);
        // Sorting gives a fixed alphabetical field order, since HashSet order is arbitrary.
        Arrays.sort(names);
        JPanel userInputPanel = new JPanel(new GridLayout(names.length,2));
        for (int pos=0;pos < names.length;pos++) {
            final String myIdent = names[pos];
            JLabel labType = new JLabel(names[pos]);
            final JTextField input = new JTextField(20);

            DocumentListener inputChanged = new DocumentListener() {
                public void myAction (){
                    // myIdent and input are per-iteration finals, so each listener stores under
                    // its own name.
                    values.put(myIdent,input.getText());
                }
                public void changedUpdate(DocumentEvent e) {
                    myAction();
                }
                public void insertUpdate(DocumentEvent e) {
                    myAction();
                }
                public void removeUpdate(DocumentEvent e) {
                    myAction();
                }
            };

            input.getDocument().addDocumentListener(inputChanged);
            userInputPanel.add(labType);
            userInputPanel.add(input);
        }
        JScrollPane sp = new JScrollPane(userInputPanel);
        JPanel p = new JPanel(new BorderLayout());
        p.add(sp,BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        ok.addActionListener( new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // OK only closes the dialog; values already hold the typed text, and closing the
            // window keeps it as well.
            RequestUserInput.this.dispose();
          }
        });
        JPanel bPanel = new JPanel();
        bPanel.add(ok);
        p.add(bPanel,BorderLayout.SOUTH);
        this.add(p);
        this.pack();
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public void prompt() {
        // With no fields the dialog is disposed without showing. Otherwise, since it is modal,
        // setVisible does not return until OK or the window close disposes it.
        if (names!=null && names.length > 0) {
            this.setVisible(true);
        } else {
            this.dispose();
        }
    }
    

    public HashMap<String,String> getUserInput() {
        return values;
    }

}
