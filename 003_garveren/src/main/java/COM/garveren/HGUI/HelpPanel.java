package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HelpPanel extends JDialog {

    /**
     * Main editor pane
     */
    JEditorPane main;

    /**
     * Editor pane that holds the index page
     */
    JEditorPane index;

    String pageName;

    /**
     * Constructor
     *
     * @param parent The owner dialog
     */
    public HelpPanel(JDialog parent) {
        super(parent, "Help", true);
        getContentPane().add(createHelpPanel());
        this.pack();
    }

    public HelpPanel(JFrame parent) {
        super(parent, "Help", true);
        getContentPane().add(createHelpPanel());
        this.pack();
    }

    /**
     * Construct the help panel
     *
     * @return The help panel
     */
    private JPanel createHelpPanel() {
        JPanel mainPanel = new JPanel(new BorderLayout());

        /**
         * Create helpPanel which will hold the other panels
         */
        JSplitPane helpPanel = new JSplitPane();

        LinkListener linkListener = new LinkListener();

        /**
         * Main editor pane that does the rendering. It has preferred size which is different than the default.
         */
        main = new JEditorPane();
        main.setEditable(false);
        main.addHyperlinkListener(linkListener);
        JScrollPane mainScPane = new JScrollPane(main);
        mainScPane.setPreferredSize(new Dimension(450, 390));
        
        /**
         * The index editor pane
         */
        index = new JEditorPane();
        index.setEditable(false);
        index.addHyperlinkListener(linkListener);
        index.setContentType("text/html");
        JScrollPane linksScPane = new JScrollPane(index);
        linksScPane.setPreferredSize(new Dimension(150, 390));

        /**
         * Create the "Close" button
         */
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                HelpPanel.this.dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(closeButton);

        /**
         * Add the panels
         */
        helpPanel.setLeftComponent(linksScPane);
        helpPanel.setRightComponent(mainScPane);
        mainPanel.add(helpPanel);

        /**
         * Set the "Close" panel
         */
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        /**
         * Return the panel
         */
        return mainPanel;
    }

    /**
     *
     * @param page The name of the page the user chose
     * @return false if the page could not be found
     */
    protected boolean setHelpPage(String page) {
        String anchor = null;
        if (page.indexOf("#") != -1) {
            String parts[] = page.split("#");
            page = parts[0];
            anchor = "#" + parts[1];
        }

        pageName = page;
        main.invalidate();
        /***
         * Load the chosen page in the main editor pane.
         * Generate the index page by parsing the loaded page.
         */
        try {
            URL helpURL = ClassLoader.getSystemResource(page);
            if (helpURL == null) {
                return false;
            }
            LinkedList anchors = parseHelpPage(helpURL);
            if (anchor != null) {
                main.setPage(helpURL + anchor);
            } else {
                main.setPage(helpURL);
            }
            String indexText = getIndexPage(anchors);
            index.setText(indexText);
        } catch (Exception e) {
            e.printStackTrace();   
        }

        /**
         * Validate renderer
         */
        validate();
        return true;
    }

    /**
     * Parse the page and create a list of anchors.
     *
     * @param helpURL The url of the page
     * @return The list of anchors
     */
    private LinkedList<Anchor> parseHelpPage(URL helpURL) {
        LinkedList<Anchor> anchors = new LinkedList<Anchor>();

        try {
            /**
             * Load page
             */
            String textData = "";
            try (InputStream helpStream = helpURL.openStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(helpStream))) {
                String lineData = reader.readLine();

                while (lineData != null) {
                    textData += lineData;
                    lineData = reader.readLine();
                }
            }

            /**
             * Search for the <title> tag
             */
            String lcHtmlText = textData.toLowerCase();
            int titleBegin = lcHtmlText.indexOf("<title>");
            int titleEnd =  lcHtmlText.indexOf("</title>");
            if (titleBegin >= 0) {
                anchors.add(new Anchor(helpURL.toString(), textData.substring(titleBegin + 7, titleEnd)));
            } else {
                anchors.add(new Anchor(helpURL.toString(), pageName));
            }

            int anchorBegin = lcHtmlText.indexOf("<a name=\"");

            /**
             * While we have anchors
             */
            while (anchorBegin >= 0) {

                /**
                 * Get the anchor's name
                 */
                int nameEnd = lcHtmlText.indexOf("\"", anchorBegin + 9);
                String name = textData.substring(anchorBegin + 9, nameEnd);

                int anchorEnd = lcHtmlText.indexOf("</a>", nameEnd + 2);
                String title = textData.substring(nameEnd + 2, anchorEnd);

                anchors.add(new Anchor(name, title));

                anchorBegin = lcHtmlText.indexOf("<a name=\"", anchorEnd);
            }
        } catch (IOException e) {
        }

        return anchors;
    }

    /**
     * Return the index page from a list of anchors
     *
     * @param anchors The list of anchors
     */
    private String getIndexPage(LinkedList<Anchor> anchors) {
        String indexPage = "";

        ListIterator<Anchor> iter = anchors.listIterator();
        Anchor firstAnchor = iter.next();
        String name = firstAnchor.getName();

        indexPage += "<HTML><BODY>\n";

        indexPage += "<H3><A href=\"" + name + "\">" + firstAnchor.getTitle() + "</A></H3>\n";

        while (iter.hasNext()) {
            Anchor anchor = iter.next();
            indexPage += "- <A href=\"" + name + "#" + anchor.getName() + "\"><FONT size=\"2\">" + anchor.getTitle() + "</FONT></A><br>\n";
        }

        indexPage += "</HTML></BODY>\n";

        return indexPage;
    }

    /**
     * Anchor object that has a name and a title
     */
    private class Anchor {

        /**
         * The anchor's name
         */
        String name;

        /***
         * The anchor's title
         */
        String title;

        /**
         * Constructor
         *
         * @param name The anchor's name
         * @param title The anchor's title
         */
        public Anchor(String name, String title) {
            this.name = name;
            this.title = title;
        }

        /**
         * Return the anchor's name
         *
         * @return The anchor's name
         */
        public String getName() {
            return name;
        }

        /**
         * Return the anchor's title
         *
         * @return The anchor's title
         */
        public String getTitle() {
            return title;
        }
    }

    /**
     * Listener for hyperlinks
     */
    private class LinkListener implements HyperlinkListener {

        /**
         * When user presses a hyperlink this function loads the linked page in the main editor pane
         *
         * @param e The hyperlink event
         */
        public void hyperlinkUpdate(HyperlinkEvent e)
        {
            /**
             * If the event is an activation of a link
             */
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
            {
                try
                {
                    main.setPage(e.getURL());
                } catch (Exception ex){}
            }
        }
    }
}
