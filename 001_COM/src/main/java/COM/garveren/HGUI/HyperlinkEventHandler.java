/*
 * Supports viewing and editing hyperlinks in a Swing HTML editor pane through nested listener
 * classes. Hovering a link shows its URL in the main frame's status bar, and activating it opens
 * it. In an editable pane, a mouse press or release builds a popup whose items each carry the
 * clicked document position into a CreateHyperlinkListener. That listener uses the item's name to
 * add a web link, add a file link or remove a link around the selected text, and rewrites the
 * anchor through the pane's HTMLEditorKit. A separate key listener turns Enter into an inserted
 * line break.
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
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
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

/**
 * Used to display the correct URL when clicking on a link in the JEditorPane.
 * This class also handles the creation of links in the html description panel
 */
public class HyperlinkEventHandler {

    static class NodeKeyListener implements KeyListener {

        JEditorPane htmlPane;

        /**
         * Constructor
         * 
         * @param htmlPane
         */
        public NodeKeyListener(JEditorPane htmlPane) {
            this.htmlPane = htmlPane;
        }

        @Override
        public void keyPressed(KeyEvent e) {
            int keyCode = e.getKeyCode();
            int pos = htmlPane.getCaretPosition();
            if (keyCode == KeyEvent.VK_ENTER) {
                // The event is consumed so the pane's default Enter handling does not also run;
                // the break is inserted by hand below.
                e.consume();
                HTMLDocument doc = (HTMLDocument) htmlPane.getDocument();
                HTMLEditorKit kit = (HTMLEditorKit) htmlPane.getEditorKit();
                int positionBegin = htmlPane.getSelectionStart();
                try {
                    kit.insertHTML(doc, positionBegin, "<br>", 0, 0, HTML.Tag.BR);
                    // The caret moves one past the start of the selection, just after the single
                    // character the break takes up. Insert failures are ignored, so the document
                    // is left as it was.
                    htmlPane.setCaretPosition(positionBegin + 1);
                } catch (BadLocationException | IOException ex) {
                }
                htmlPane.repaint();
            }

        }

        @Override
        public void keyReleased(KeyEvent e) {
        }

        @Override
        public void keyTyped(KeyEvent e) {
        }
    }

    /**
     * Static class to handle referencing of urls or fileclicks
     */
    // Used to handle clicking on html references in node or network
    // description
    static class DescHyperlinkListener implements HyperlinkListener {

        @Override
        /**
         * Method handle the hyperlink events and activates the specific browser or editor
         * 
         */
        public void hyperlinkUpdate(HyperlinkEvent e) {
            if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
                // ENTERED and EXITED set and clear the status bar, so it shows a URL only while
                // the pointer is over a link.
                Garveren.mainFrame.getStatusBar().write(e.getURL().toString());
            }
            if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
                Garveren.mainFrame.getStatusBar().write("");
            }
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    GarverenHelpConstants.ShowHTML(e.getURL().toString());
                } catch (Exception ex) {
                    // A failure to open the link is shown to the user, with the exception message
                    // filled into the localized text.
                    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_launch_specified_browser_ARG0", new String[]{
                                            ex.getMessage()}));
                }
            }
        }

    }

    /**
     * Adds the opportunity to add hyperlink or puts up a popup with the
     * addressable link
     *
     */
// Used to handle clicking on html references in node or network
    // description
    static class LinkListener extends MouseAdapter {

        JPopupMenu popup;
        JEditorPane htmlPane;
        JDialog dialog;

        public LinkListener(JEditorPane htmlPane, JDialog dialog) {
            this.htmlPane = htmlPane;
            this.dialog = dialog;
        }

        @Override
        public void mouseEntered(MouseEvent mEvent) {
        }

        @Override
        public void mouseExited(MouseEvent mEvent) {
        }

        @Override
        public void mousePressed(MouseEvent mEvent) {
            // Popups are offered only in edit mode, so a read-only description pane ignores these
            // events.
            if (!htmlPane.isEditable()) {
                return;
            }
            showPopup(mEvent);
        }

        @Override
        public void mouseReleased(MouseEvent mEvent) {
            if (!htmlPane.isEditable()) {
                return;
            }
            showPopup(mEvent);
        }

        /**
         * This is called on both press and release because platforms differ in which one reports
         * isPopupTrigger. A fresh popup is built each time, but it is shown only on the triggering
         * event.
         */
        private void showPopup(MouseEvent agEvent) {
            int posInDoc = -1;
            if (htmlPane.isEditable()) {
                Point mousePoint = new Point(agEvent.getX(), agEvent.getY());
                // viewToModel turns the click point into a document offset. That offset later
                // selects which existing link, if any, the menu action works on.
                int viewLocation = htmlPane.viewToModel(mousePoint);
                posInDoc = viewLocation;
            }
            createPopup(posInDoc);
            if (agEvent.isPopupTrigger()) {
                popup.show(agEvent.getComponent(), agEvent.getX(), agEvent.getY());
            }
        }

        private void createPopup(int position) {
            popup = new JPopupMenu();
            //FILE
            JMenuItem item = new JMenuItem(GarverenGUIConstants.get("ADD_HYPERLINK"));
            item.addActionListener(new CreateHyperlinkListener(dialog, htmlPane, position));
            // The component name is the only thing that tells the shared CreateHyperlinkListener
            // which action was chosen. actionPerformed compares it with "file", "http" and
            // "remove".
            item.setName("file");
            popup.add(item);
            //HTTP
            item = new JMenuItem(GarverenGUIConstants.get("ADD_URL_LINK"));
            item.addActionListener(new CreateHyperlinkListener(dialog, htmlPane, position));
            item.setName("http");
            popup.add(item);
            //REMOVE
            item = new JMenuItem(GarverenGUIConstants.get("REMOVE_LINK"));
            item.addActionListener(new CreateHyperlinkListener(dialog, htmlPane, position));
            item.setName("remove");
            popup.add(item);
        }

    }

    // add/remove hyperlink in the html editor
    static class CreateHyperlinkListener implements ActionListener {

        /**
         * This list is only filled by parseHtml and only searched by getLink(String, int). It
         * keeps growing across parseHtml calls, because it is never cleared.
         */
        LinkedList<Link> linkList = new LinkedList<>();
        File file;
        JDialog self;
        JEditorPane editor;
        int position = 0;

        public CreateHyperlinkListener(JDialog self, JEditorPane editor,
                                       int position) {
            this.self = self;
            this.editor = editor;
            this.position = position;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String selection = ((JMenuItem) e.getSource()).getName();
            String replace = editor.getSelectedText();
            // A link needs some selected text to wrap, so a null or empty selection ends the
            // action without a change.
            if (replace == null) {
                return;
            }
            if (replace.length() == 0) {
                return;
            }
            String old = editor.getText();
            String newHtml = "";

            HTMLDocument doc = (HTMLDocument) editor.getDocument();
            Link link = getLink(doc, position);
            // If the clicked position is inside an anchor, the selection widens to that element's
            // offsets. The whole link is then replaced, not just the part the user selected.
            if (link != null) {
                editor.setSelectionStart(link.getBegin());
                editor.setSelectionEnd(link.getEnd());
                replace = editor.getSelectedText();
            }

            if (selection.equals("remove")) {
                if (link != null) {
                    String s = replace;
                    // This replaces the widened link range with its own text. With no link under
                    // the click, nothing is done.
                    editor.replaceSelection(replace);
                }
                return;
            }

            if (selection.equals("http")) {
                String url = "";
                if (link != null) {
                    if (link.getType() == link.HTTP) {
                        url = getUrl(link.getPath());
                    } else {
                        url = getUrl("www.");
                    }
                    if (url == null) {
                        return;
                    }
                } else {
                    url = getUrl("www.");
                }
                if (url != null && url.length() > 3) {
                    newHtml = "<a href=\"http://" + GarverenGUIUtils.escapeHtml(url) + "\">"
                              + GarverenGUIUtils.escapeHtml(replace) + "</a>";
                }
            } else {
                File file = Garveren.mainFrame.getMostRecentFile();
                if (link != null && link.getType() == link.FILE) {
                    try {
                        file = new File(new URI(link.path));
                    } catch (URISyntaxException | IllegalArgumentException ex) {
                        file = new File(link.getPath());
                    }
                }
                GarverenFileLoader fl = new GarverenFileLoader(GarverenFileLoader.ALL_FILES, file, GarverenFileLoader.SELECT);

                // A file is preselected only when it is not a directory; a directory is just the
                // folder the chooser opens in.
                if (!file.isDirectory()) {
                    fl.setSelectedFile(file);
                }
                fl.setLocation(100, 100);// Put the file chooser in fixed posisition
                int status = fl.showDialog(self);

                if (status == JFileChooser.CANCEL_OPTION) {
                    return;
                }
                if (status == JFileChooser.ERROR_OPTION) {
                    String s = replace;
                    editor.replaceSelection(replace);
                    return;
                } else if (status == JFileChooser.APPROVE_OPTION) {
                    newHtml = "<a href=\"file://"
                              + GarverenGUIUtils.escapeHtml(fl.getSelectedFile().toURI().getRawPath())
                              + "\">" + GarverenGUIUtils.escapeHtml(replace) + "</a>";
                }
            }

            // An empty result with no existing link just puts the selected text back. An empty
            // result when editing an existing link leaves the document untouched apart from a
            // repaint.
            if (newHtml.length() == 0 && link == null) {
                String s = replace;
                editor.replaceSelection(replace);
            } else if (newHtml.length() > 0) {
                int beginPos = editor.getSelectionStart();
                int endPos = editor.getSelectionEnd();
                int caretPos = editor.getCaretPosition();
                // The selected text is deleted first so the new anchor, which carries the same
                // text, takes its place at beginPos.
                editor.replaceSelection("");

                doc = (HTMLDocument) editor.getDocument();
                HTMLEditorKit kit = (HTMLEditorKit) editor.getEditorKit();
                try {
                    if (beginPos == 1) {
                        // The two numbers are insertHTML's pop and push depths, the count of
                        // enclosing tags closed and reopened around the insertion. Offset 1 uses 2
                        // and 2; every other offset uses 0 and 0.
                        kit.insertHTML(doc, beginPos, newHtml, 2, 2, HTML.Tag.A);
                    } else {
                        kit.insertHTML(doc, beginPos, newHtml, 0, 0, HTML.Tag.A);
                    }
                } catch (BadLocationException | IOException ex) {
                }
            }
            editor.repaint();
        }

        // Update the linkList
        private LinkedList<Link> parseHtml(String input) {
            // Matching runs on a lowercase copy while substrings are cut from the original, so
            // href and text keep their case. The offset 9 is the length of `<a href="`. For `<a
            // href="x">y</a>`, the closing quote is at 10, so the path is "x"; the name runs from
            // 12 to `</a>` at 13, giving "y". Each anchor must have a closing quote and `</a>`.
            String lcInput = input.toLowerCase();
            int begin = lcInput.indexOf("<a href=\"");
            while (begin >= 0) {
                int equalsign = lcInput.indexOf("\"", begin + 9);
                String path = input.substring(begin + 9, equalsign);
                int end = equalsign + 2;
                equalsign = lcInput.indexOf("</a>", end);
                String name = input.substring(end, equalsign);
                linkList.add(new Link(name, path, 1, 1));
                begin = lcInput.indexOf("<a href=\"", equalsign);
            }
            return linkList;
        }

        /**
         * This returns the first listed link whose text equals name once newlines and spaces are
         * removed from both.
         */
        private Link getLink(String name, int position) {
            String stripped = name;
            for (int i = 0; i < linkList.size(); i++) {
                Link link = linkList.get(i);

                String newStr = link.getName().replaceAll("\\\n", " ").replaceAll(" ", "");
                stripped = stripped.replaceAll("\\\n", " ");
                stripped = stripped.replaceAll(" ", "");

                if (newStr.equals(stripped)) {
                    return link;
                }
            }
            return null;
        }

        private Link getLink(HTMLDocument doc, int position) {
            Element element = doc.getCharacterElement(position);

            int begin = element.getStartOffset();
            int end = element.getEndOffset();

            // In an HTMLDocument, an anchor is stored on its character element as an attribute
            // keyed by HTML.Tag.A. The value is a nested set holding the href.
            AttributeSet set = (AttributeSet) element.getAttributes().getAttribute(HTML.Tag.A);
            String path = null;
            if (set != null) {
                path = (String) set.getAttribute(HTML.Attribute.HREF);
            } else {
                path = null;
            }
            if (path != null) {
                // The returned link spans the character element's start and end offsets. Its name
                // is left empty because callers here need only the range and path.
                return new Link("", path, begin, end);
            }
            return null;
        }

        private class Link {

            String name;
            String path;
            int FILE = 0;
            int HTTP = 1;
            int type;
            int begin;
            int end;

            // Each Link object handles one hyperlink from the html doc
            public Link(String name, String path, int begin, int end) {
                this.name = name;
                this.path = path;
                this.begin = begin;
                this.end = end;
                // A path that starts with neither "file" nor "http" keeps the default type 0,
                // which equals FILE.
                if (path.startsWith("file")) {
                    this.type = FILE;
                }
                if (path.startsWith("http")) {
                    this.type = HTTP;
                }
            }

            public String getName() {
                return name;
            }

            public String getPath() {
                if (path.startsWith("https://")) {
                    return path.substring(8);
                }
                if (path.startsWith("http://") || path.startsWith("file://")) {
                    return path.substring(7);
                }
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

        // Popup for entering the URL
        private String getUrl(String defaultUrl) {
            // The dialog is prefilled with defaultUrl and returns null if the user cancels.
            String url = (String) JOptionPane.showInputDialog(self, GarverenGUIConstants.get("EVENT_MSG_URL"),
                                                              GarverenGUIConstants.get("ADD_URL_LINK"),
                                                              JOptionPane.DEFAULT_OPTION,
                                                              null, null, defaultUrl);
            return url;
        }

    }

}
