package COM.garveren.HGUI;

import java.awt.GridLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * This class is used to blend the description field of a node into the domain view.
 */
public class WidgetDescription extends JPanel {

    /** 
     * Instantiates a new WidgetDescription with a GridLayout(1, 1). 
     */
    public WidgetDescription() {
        super(new GridLayout(1, 1));
        setOpaque(false);
    }
    
    /**
     * Sets the text of this JPanel.
     * 
     * @param text The new description to be shown
     */
    public void setText(String text) {
        // The GridLayout(1, 1) holds one child, so the previous text or HTML component is removed
        // first.
        removeAll();
        // Null is treated as empty text so that the text area and isEmpty() still work.
        if (text == null)
            text = "";
        if (text != null) {
            String lctrim = text.trim();
            // Only a leading "<html>" in all lowercase or all uppercase, after trimming, triggers
            // tag removal. Any other casing is shown literally.
            if (lctrim.startsWith("<html>") || 
                lctrim.startsWith("<HTML>")) {
                text = NodePropertiesPane.removeAllHtmlTags(text);
            }
        }
        plainText = new JTextArea(text);
        plainText.setOpaque(false);
        plainText.setEditable(false);
        plainText.setLineWrap(true);
        add(plainText);
        // Measured after tag removal, so markup-only or whitespace-only text counts as empty.
        empty = text.trim().equals("");
    }
    
    /**
     * Sets the HTML text of this JPanel.
     * 
     * @param text The new HTML description to be parsed and be shown
     */
    public void setHTML(String text) {
        removeAll();
        htmlText = new JEditorPane ();
        htmlText.setContentType("text/html");
        htmlText.addMouseListener(new HyperlinkEventHandler.LinkListener(htmlText, null));
        htmlText.addKeyListener(new HyperlinkEventHandler.NodeKeyListener(htmlText));
        htmlText.addHyperlinkListener(new HyperlinkEventHandler.DescHyperlinkListener());
        htmlText.setText(text);
        htmlText.setOpaque(false);
        htmlText.setEditable(false);
        add(htmlText);
        // Measured on the raw HTML, so markup alone counts as non-empty. text must be non-null
        // here because trim() is called on it.
        empty = text.trim().equals("");
    }
    
    /**
     * Determines if the current text is empty or not.
     * 
     * @return true if empty, false otherwise.
     */
    public boolean isEmpty() {
        return empty;
    }
    
    /* The actual text of this JPanel */
    private JTextArea plainText;
    /* The text with HTML markings to use for this JPanel */
    private JEditorPane htmlText;
    /* Determines if the current text is empty or not */
    private boolean empty = true;
}
