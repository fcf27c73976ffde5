/*
 * Turns the HTML description editor into a small link editor and handles link clicks.
 * NodeKeyListener makes Enter insert a line break. DescHyperlinkListener shows the hovered link in
 * the status bar and opens clicked links with the browser set in the preferences. LinkListener
 * opens a popup on the editable pane with three items. Each item gets its own
 * CreateHyperlinkListener, which holds the document position under the mouse. When chosen, it
 * looks for an existing anchor at that position, asks for a URL or file, and rewrites the selected
 * text as an anchor, or drops the link.
 */
package COM.garveren.HGUI;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

// handles the hyperlinks and clicking on hyperlink
public class HyperlinkEventHandler {
    /**
     * Replaces Swing's default Enter handling in the HTML pane, which would start a new paragraph,
     * with a single line-break element.
     */
    static class NodeKeyListener implements KeyListener {
        JEditorPane htmlPane;
        
        public NodeKeyListener(JEditorPane pane) {
            htmlPane = pane;
        }
        
        public void keyPressed(KeyEvent event) {
            int keyCode = event.getKeyCode();
            int position = htmlPane.getCaretPosition();
            if (keyCode == KeyEvent.VK_ENTER) {
                // Consuming the event stops the editor's own Enter action from also running, which
                // would add a paragraph on top of the inserted break.
                event.consume();
                
                HTMLDocument doc = (HTMLDocument) htmlPane.getDocument();
                HTMLEditorKit editorKit = (HTMLEditorKit) htmlPane.getEditorKit();
                position = htmlPane.getSelectionStart();
                
                try {
                    // Inserts at the selection start with pop and push depth 0, so the break goes
                    // inside the current paragraph; a selection is not deleted first.
                    editorKit.insertHTML(doc, position, "<br>", 0, 0, HTML.Tag.BR);
                    // The break takes one document position, so the caret moves to just after it.
                    htmlPane.setCaretPosition(position+1);
                } catch (BadLocationException e) {
                } catch (IOException e) {
                }
                
                htmlPane.repaint();
            }
        }
        /**
         * Release and typed events are not used; the only behaviour is on key press.
         */
        public void keyReleased(KeyEvent event) {
        }
        public void keyTyped(KeyEvent event) {
        }
    }
    
    /**
     * Reacts to links in the shown description: hovering writes the URL to the status bar, leaving
     * clears it, and a click starts an external browser.
     */
    static class DescHyperlinkListener implements HyperlinkListener {
        public void hyperlinkUpdate(HyperlinkEvent event) {
            if (event.getEventType() == HyperlinkEvent.EventType.ENTERED) {
                Garveren.mainFrame.getStatusBar().write(event.getURL().toString());
            }
            if (event.getEventType() == HyperlinkEvent.EventType.EXITED) {
                Garveren.mainFrame.getStatusBar().write("");
            }
            if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    
                    // An empty browser preference shows an error asking for one instead of
                    // launching anything.
                    if (Garveren.mainFrame.preferences.default_browser.length() > 0) {
                        // browser specified
                        if (Platform.mac) {
                            // On macOS the preference is treated as a path, and only its last
                            // segment is passed as the application name to the open command. For
                            // example, "/Applications/Foo.app" gives "open -a Foo.app <url>", with
                            // spaces in the URL written as %20.
                            String[] parts = Garveren.mainFrame.preferences.default_browser.split("/");
                            String arr[] = {"open", "-a", parts[parts.length-1], event.getURL().toString().replace(" ", "%20")};
                            Runtime.getRuntime().exec(arr);
                        } else {
                            // On other platforms the preference is run as the executable, with the
                            // URL unchanged as its only argument.
                            String arr[] = {Garveren.mainFrame.preferences.default_browser, event.getURL().toString()};
                            Runtime.getRuntime().exec(arr);
                        }
                    }
                    else 
                        new GarverenGUIError(GarverenGUIConstants.get("str_please_specify_browser_in_prefs_pane"));
                } catch (Exception exception) {
                    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_launch_specified_browser_ARG0",
                    new String[] {exception.getMessage()}));					
                }
            }
        }
        
    }
    
    /**
     * Mouse handler for the editable description pane; it does nothing while the pane is
     * read-only.
     */
    static class LinkListener extends MouseAdapter {
        JPopupMenu popup;
        JEditorPane htmlPane;
        JDialog dialog;
        
        public LinkListener(JEditorPane pane, JDialog descriptionDialog) {
            htmlPane = pane;
            dialog = descriptionDialog;
        }
        
        public void mouseEntered(MouseEvent event) {
            
        }
        
        public void mouseExited(MouseEvent event) {
        }
        
        /**
         * The popup is checked on both press and release because platforms differ on which one is
         * the popup trigger.
         */
        public void mousePressed(MouseEvent event) {
            if (htmlPane.isEditable())
                showPopup(event);
        }
        
        public void mouseReleased(MouseEvent event) {
            if (htmlPane.isEditable()) {
                showPopup(event);
            }
        }
        
        private void showPopup(MouseEvent event) {
            // Stays -1 only if the pane is not editable; showPopup is only called when it is, so a
            // real model offset is normally used.
            int pos = -1;
            if (htmlPane.isEditable()) {
                
                Point loc = new Point(event.getX(), event.getY());
                pos = htmlPane.viewToModel(loc);
            }
            
            // A new menu is built on every press and release so the items carry the position of
            // this click, but it is shown only for the trigger event.
            createPopup(pos);
            if (event.isPopupTrigger()) {
                popup.show(event.getComponent(),
                event.getX(), event.getY());
            }
            
            
        }
        
        
        /**
         * Each item gets its own listener with the same dialog, pane and position. The item name,
         * "file", "http" or "remove", is what actionPerformed uses to choose the action.
         */
        private void createPopup(int pos) {
            popup = new JPopupMenu();
            
            JMenuItem mi = new JMenuItem(GarverenGUIConstants.get("ADD_HYPERLINK"));
            mi.addActionListener(new CreateHyperlinkListener(dialog, htmlPane, pos));
            mi.setName("file");
            popup.add(mi);
            
            mi = new JMenuItem(GarverenGUIConstants.get("ADD_URL_LINK"));
            mi.addActionListener(new CreateHyperlinkListener(dialog, htmlPane, pos));
            mi.setName("http");
            popup.add(mi);
            
            mi = new JMenuItem(GarverenGUIConstants.get("REMOVE_LINK"));
            mi.addActionListener(new CreateHyperlinkListener(dialog, htmlPane, pos));
            mi.setName("remove");
            popup.add(mi);
        }
    }
    
    /**
     * One-shot action for a popup item, tied to the document position captured when the popup was
     * built.
     */
    static class CreateHyperlinkListener implements ActionListener {
        File file;
        JDialog self;
        JEditorPane editor;
        LinkedList<Link> linkList = new LinkedList<Link>();
        int position;
        
        public CreateHyperlinkListener(JDialog parent, JEditorPane textfield, int pos) {
            self = parent;
            editor = textfield;
            position = pos;
            
        }
        
        
        /**
         * Works on the current selection, extended to a whole link when the click position lies
         * inside an anchor. Then the link is removed, built with a URL or file path, or the
         * selection is rewritten unchanged.
         */
        public void actionPerformed(ActionEvent event) {
            JMenuItem menuItem = (JMenuItem) event.getSource();
            String type = menuItem.getName();
            
            String selectedText = editor.getSelectedText();
            // A null or empty selection ends the action at once, so a link can only be edited
            // while some text is selected.
            if (selectedText == null)
                return;
            if (selectedText.length()==0)
                return;
            
            String text = editor.getText();
            
            int selectionStart = 0;
            int selectionEnd = 0;
            int caretPos = 0;
            String newHTMLString = "";
            
            // check for hyperlink
            Link link = getLink((HTMLDocument) editor.getDocument(), position);
            // When the click was inside an anchor, the selection is widened to that anchor's
            // character element, and the text is read again from the editor. The Link's own name
            // is always empty.
            if (link != null) {
                selectedText = link.getName();
                selectionStart = link.getBegin();
                selectionEnd = link.getEnd();
                
                editor.setSelectionStart(link.getBegin());
                editor.setSelectionEnd(link.getEnd());
                selectedText = editor.getSelectedText();
            }
            
            
            // if remove, get rid of tags only
            if (type.equals("remove")) {
                // Rewrites the widened link text with its own plain text; with no link under the
                // position nothing changes.
                if (link != null)
                    editor.replaceSelection(selectedText);
                return;
            } 
            String path = "";
            if  (type.equals("http")) {// URL
                if (link != null) {
                    if (link.getType() == link.HTTP)
                        path = getUrl(link.getPath());
                    else
                        path = getUrl("www.");
                    // Cancelling the prompt while editing an existing link leaves it as it was.
                    // Without a link, a null path just leaves the new HTML string empty.
                    if (path == null) 
                        return;
                } else
                    path = getUrl("www.");
                
                if (path != null && path.length() > 3) {
                    newHTMLString = "<a href=\""+(path.indexOf("://") >= 0 ? "" : "http://")+path+"\">"+escapeHtml(selectedText)+"</a>";
                }
                
            } else { // local file
                File f;
                
                // The chooser starts at the most recently used file, or at the current target when
                // the link under the click is a file link.
                f = Garveren.mainFrame.getMostRecentFile();
                if (link != null) {
                    if (link.getType() == link.FILE) // file
                        f = new File(link.getPath());
                }
                
                GarverenFileLoader fc = new GarverenFileLoader(11, f, 0);
                // A directory is only used as the starting place, while a file is also
                // preselected.
                if (!f.isDirectory())
                    fc.setSelectedFile(f);
                fc.setLocation(100,100);
                int returnVal = fc.showDialog(self);
                if (returnVal==javax.swing.JFileChooser.CANCEL_OPTION)
                    return;
                // error
                else if (returnVal== javax.swing.JFileChooser.ERROR_OPTION) {
                    editor.replaceSelection(selectedText);
                    return;
                }
                // ok
                else if (returnVal== javax.swing.JFileChooser.APPROVE_OPTION) {
                    f = fc.getSelectedFile();
                    path = f.getPath();
                    newHTMLString = "<a href=\"file://"+path+"\">"+escapeHtml(selectedText)+"</a>";
                }
            }
            
            
            
            // add hyperlink if the text is different
            if (newHTMLString.length() == 0 && link == null) {
                // replace for rollback
                editor.replaceSelection(selectedText);
                
            } else if (newHTMLString.length() > 0) {
                // add hyperlink
                selectionStart = editor.getSelectionStart();
                // The selection and caret are read after any widening, so the new anchor replaces
                // exactly the old link or the user's selection.
                selectionEnd = editor.getSelectionEnd();
                caretPos = editor.getCaretPosition();
                
                // The selected text is deleted first, and the anchor HTML is inserted at its old
                // start.
                editor.replaceSelection("");
                HTMLDocument doc = (HTMLDocument) editor.getDocument();
                HTMLEditorKit editorKit = (HTMLEditorKit) editor.getEditorKit();
                
                try {
                    // At offset 1, insertHTML uses pop and push depth 2 instead of 0; all other
                    // offsets insert inside the current element.
                    if (selectionStart == 1)
                        editorKit.insertHTML(doc, selectionStart, newHTMLString, 2, 2, HTML.Tag.A);
                    else
                        editorKit.insertHTML(doc, selectionStart, newHTMLString, 0, 0, HTML.Tag.A);
                } catch (BadLocationException e) {
                } catch (IOException e) {
                }
            }
            // Exceptions from insertHTML are caught without any message, so the repaint runs in
            // every path that reaches this point.
            editor.repaint();
        }
        
        // PARSES THE HTML and lists all hyperlinks
        private LinkedList<Link> parseHtml(String htmlText) {
            // Scans the raw HTML case-insensitively, but takes substrings from the original text
            // so the case of paths and names is kept.
            String text = htmlText;
            
            String toLowerCase = text.toLowerCase();
            int begin = toLowerCase.indexOf("<a href=\"");
            int end = -1;
            while (begin >= 0) {
                // 9 is the length of `<a href="`, so the path runs from just after that quote up
                // to the next quote.
                end = toLowerCase.indexOf("\"", begin+9);
                String path = text.substring(begin+9, end);
                
                // get name
                begin = end+2;
                // The name starts two characters after the closing quote, skipping `">`, and ends
                // at the next "</a>". It assumes the anchor has no other attributes after href.
                end = toLowerCase.indexOf("</a>", begin);
                String name = text.substring(begin, end);
                
                // Parsed links get begin and end of 1, not real document offsets; they are added
                // to the shared linkList, which accumulates across calls.
                linkList.add(new Link(name, path, 1, 1));
                
                begin = toLowerCase.indexOf("<a href=\"", end);
            }
            return linkList;
        }
        
        /**
         * Anchor found in the document: its visible name, href, type from the href prefix, and
         * start and end offsets.
         */
        private class Link {
            int FILE=0;
            int HTTP=1;
            String name;
            String path;
            int type;
            int begin;
            int end;
            public Link(String newName, String newPath, int newBegin, int newEnd) {
                name = newName;
                path = newPath;
                begin = newBegin;
                end = newEnd;
                // An href starting with neither "file" nor "http" keeps the int default 0, which
                // equals FILE.
                if(newPath.startsWith("file")) type = FILE;
                if(newPath.startsWith("http")) type = HTTP;
            }
            public String getName() {
                return name;
            }
            public String getPath() {
                // trim path to get the pure URL
                if (path.startsWith("http://") || path.startsWith("file://"))
                    return path.substring(7);
                return path;
            }
            public int getType() {
                return type;
            }
            public int getBegin() {
                return begin;
            }
            public int getEnd() {
                return end;
            }
        }
        
        /**
         * Matches a link by its name, not by position. Newlines and spaces are removed from both
         * sides, so "foo bar\n" matches "foobar"; the first match in linkList wins.
         */
        private Link getLink(String selectedText, int position) {
            for (int i = 0 ; i < linkList.size() ; i++) {
                Link link = linkList.get(i);
                selectedText = selectedText.replaceAll("\\\n", " ").replaceAll(" ", "");
                String name = link.getName().replaceAll("\\\n", " ").replaceAll(" ", "");
                if (name.equals(selectedText))
                    return link;
            }
            return null;
        }
        
        /**
         * Looks at the leaf character element at pos. In an HTMLDocument, anchor text carries an
         * attribute set under HTML.Tag.A, and its HREF is the link target.
         */
        private Link getLink(HTMLDocument doc, int pos) {
            int from=0;
            int to=0;
            String path = null;
            
            // get the hyperlink from the selected position
            Element element = doc.getCharacterElement (pos);
            // The link's range is that single character element, so a link split into several
            // elements by other styling is only partly covered.
            from = element.getStartOffset () ;
            to = element.getEndOffset () ;
            AttributeSet a = (AttributeSet) element.getAttributes().getAttribute(HTML.Tag.A);
            if (a != null) path = (String) a.getAttribute(HTML.Attribute.HREF);
            
            String text = "";
            // The name is left empty; callers read the text from the editor after selecting the
            // range.
            if (path != null) return new Link(text, path, from, to);
            else return null;
        }
        
        /**
         * The ampersand is escaped first so the entities added for angle brackets are not escaped
         * again, for example "a<b&c" becomes "a&lt;b&amp;c".
         */
        private String escapeHtml(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
        
        /**
         * Returns the text entered in a modal input dialog over the owning dialog, or null if it
         * is cancelled.
         */
        private String getUrl(String input) {
            return (String) JOptionPane.showInputDialog(
            self,
            GarverenGUIConstants.get("EVENT_MSG_URL"),
            GarverenGUIConstants.get("ADD_URL_LINK"),
            JOptionPane.PLAIN_MESSAGE,
            null, null,
            input);
        }
        
    }
}
