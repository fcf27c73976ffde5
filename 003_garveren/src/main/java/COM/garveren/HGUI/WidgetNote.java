package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.BufferedReader;
import java.io.StringReader;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * This class creates a widget for notes that can be taken for a node.
 */
public class WidgetNote extends JPanel {
    
    /** 
     * Instantiates a new WidgetNote. 
     * 
     * @param inputPanel The parent panel
     * @param name The name of the node
     * @throws ExceptionGarveren at HAPI errors
     */
    public WidgetNote(InputPanel inputPanel, String name) throws ExceptionGarveren {
        super(new BorderLayout());
        this.inputPanel = inputPanel;
        this.name = name;
        
        // note is a field initializer, so it already exists when the constructor body runs.
        note.setBackground(Color.WHITE);
        note.setLineWrap(true);

        this.setBackground(Color.WHITE);
        this.setBorder(BorderFactory.createLineBorder(Color.BLACK));

        note.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                noteChanged();
            }
        });

        // Caret updates fire on every edit, so the store tracks the text without waiting for focus
        // loss.
        note.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent ce) {
                noteChanged();
            }
        });
        JLabel title = new JLabel("Case Notes"); // FIXME String constant
        Font fnt = title.getFont();
        title.setFont(fnt.deriveFont(Font.BOLD));
        add(title, BorderLayout.NORTH);
        add(note, BorderLayout.CENTER);
        // The store outlives this widget, so a recreated widget for the same name gets its note
        // back. The key format must match the other methods here.
        String key = "WidgetNote:" + this.name;
        if (this.inputPanel.widgetTempStore.containsKey(key)) {
            note.setText((String) this.inputPanel.widgetTempStore.get(key));
        }
    }
    
    /**
     * Notifies that the note was changed
     */
    private void noteChanged() {
        String key = "WidgetNote:" + name;
        String newtext = note.getText();
        // An empty note removes the key, so hasText() and getCaseComment() report no note.
        if (newtext.equals("")) {
            inputPanel.widgetTempStore.remove(key);
        } else {
            inputPanel.widgetTempStore.put(key, newtext);
        }
    }
    
    /**
     * Clears the current note set to the widget.
     */    
    public void clearNote() {
        String key = "WidgetNote:" + name;
        inputPanel.widgetTempStore.remove(key);
        note.setText("");
    }
    
    /**
     * Parses a string containing comments for this node
     * 
     * @param reader The BufferedReader with the comments
     * @throws Exception
     */
    public void parseNote(BufferedReader reader) throws Exception {
        // Collects every line starting with "%name: " anywhere in the reader and joins the
        // remainders with '\n'. Other lines are skipped, and the reader is read to its end.
        // Example: "%A: x" and "%A: y" give "x\ny".
        StringBuilder out = new StringBuilder();
        boolean use = false;
        String line = reader.readLine();
        String matchprefix = "%" + name + ": ";
        while (line != null) {
            if (line.startsWith(matchprefix)) {
                if (use) {
                    out.append('\n');                    
                } 
                out.append(line.substring(matchprefix.length()));
                use = true;
            }
            // Get next line
            line = reader.readLine();
        }
        // Only record if a comment is present ...
        if (use) {
            // Store in temp where we will pick it up later
            note.setText(out.toString());
            // Ensures the store holds the parsed text. When no line matched, the existing note is
            // left as it was.
            noteChanged();
        }
    }
    
    /**
     * Gets the current comment for this node, formated so it can be used in the
     * case file
     * 
     * @return A string with this node's current comment
     * 
     * @throws Exception
     */
    public String getCaseComment() throws Exception {
        String key = "WidgetNote:" + name;
        if (inputPanel.widgetTempStore.containsKey(key)) {
            String prefix = "%" + name + ": ";
            String cont = (String) inputPanel.widgetTempStore.get(key);
            // Writes each note line with the prefix and a trailing newline, the form parseNote
            // reads back. Example: "x\ny" for A gives "%A: x\n%A: y\n". Returns null when there is
            // no note.
            BufferedReader reader = new BufferedReader(new StringReader(cont));
            StringBuilder output = new StringBuilder();
            String line = reader.readLine();
            while (line != null) {
                output.append(prefix).append(line).append('\n');
                line = reader.readLine();
            }
            return output.toString();
        }
        return null;
    }
    
    /**
     * Determines if there is some text written for this node.
     * 
     * @return true if there is a text, false otherwise.
     */
    public boolean hasText() {
        String key = "WidgetNote:" + name;
        return inputPanel.widgetTempStore.containsKey(key);
    }
    
    //
    // DATA
    //
    
    /** The panel that contains this widget. */
    private InputPanel inputPanel;
    /** The notes for the current node. */
    private final JTextArea note = new JTextArea();
    /** The name of the current node. */
    private final String name;
}
