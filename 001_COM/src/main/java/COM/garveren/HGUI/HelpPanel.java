/*
 * Modal help dialog with an index pane on the left and a page pane on the right. setHelpPage
 * splits an optional anchor off the page name and finds the page under /htmlhelp/. It then parses
 * the page's HTML for its title and named anchors, shows the page, and builds an HTML index
 * linking to the title and to each anchor. One LinkListener serves both panes, so clicking an
 * index link or a link inside the page loads the target into the page pane.
 */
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

    JEditorPane main;
    JEditorPane index;
    String pageName;
    

    public HelpPanel(JDialog parent) {
	// Modal (true), so making the dialog visible blocks the caller until the close button disposes
	// it.
	super(parent, WizardConstants.helpPanel, true);
	getContentPane().add(createHelpPanel());
	pack();
    }

    public HelpPanel(JFrame parent) {
	super(parent, WizardConstants.helpPanel, true);
	getContentPane().add(createHelpPanel());
	pack();
    }

    /**
     * Assigns the main and index fields that setHelpPage relies on, so it must run first; both
     * constructors call it before pack().
     */
    private JPanel createHelpPanel() {
	JPanel panel = new JPanel(new BorderLayout());

	JSplitPane splitPanel = new JSplitPane();
	LinkListener linkListener = new LinkListener();

        main = new JEditorPane();
	main.setEditable(false);
	main.addHyperlinkListener(linkListener);
        JScrollPane jspMain = new JScrollPane(main);
	jspMain.setPreferredSize(new Dimension(450, 390));

	index = new JEditorPane();
        index.setEditable(false);
	index.addHyperlinkListener(linkListener);
	index.setContentType("text/html");
        JScrollPane jspIndex = new JScrollPane(index);
	jspIndex.setPreferredSize(new Dimension(150, 390));

	JButton close = new JButton(WizardConstants.helpPanel_close);
	ActionListener closeListener = new ActionListener() {
	    public void actionPerformed(ActionEvent event) {
		dispose();
	    }
	};
	close.addActionListener(closeListener);
	JPanel closePanel = new JPanel(new FlowLayout());
	closePanel.add(close);

	splitPanel.setLeftComponent(jspIndex);
	splitPanel.setRightComponent(jspMain);
        
	panel.add(splitPanel);
	panel.add(closePanel, BorderLayout.SOUTH);

	return panel;
    }

    protected boolean setHelpPage(String pageName) {
	String anchor = null;
	// Parse label to get anchor if any
	if (pageName.indexOf("#") != -1) {
	    String [] tmp = pageName.split("#");
	    pageName = tmp[0];
	    anchor = "#" + tmp[1];
	}
	// Stored before loading, because parseHelpPage uses this field as the title when the page has
	// no <title>.
	this.pageName = pageName; 

	main.invalidate();

	LinkedList<Anchor> list = null;

	try {

	    String quoteName = "/htmlhelp/" + pageName;

	    URL url = GarverenGUIConstants.readURL(quoteName);
	    if (url == null) {
		// Returns false only when the page cannot be found; later failures are printed and the
		// method still returns true.
		return false;
	    }

	    // Parsed first so the index is built from the same URL the page pane loads.
	    list = parseHelpPage(url);

	    if (anchor != null) {
		// Joining the URL and anchor into one string lets setPage scroll the page pane to the
		// named anchor.
		main.setPage(url + anchor);
	    } else {
		main.setPage(url);
	    }

	    index.setText(getIndexPage(list));

	} catch (Exception e) {
	    e.printStackTrace();
	}
	validate();
	return true;
    }

    private LinkedList<Anchor> parseHelpPage(URL url) {
	LinkedList<Anchor> list = new LinkedList<Anchor>();
	try {
	    String html = "";
	    InputStream is = url.openStream();
	    BufferedReader bis = new BufferedReader(new InputStreamReader(is));
	    try {
		String line = bis.readLine();
		while (line != null) {
		    // Lines are joined without separators, so the searches below run on one string and
		    // tags split across lines still match.
		    html += line;
		    line = bis.readLine();
		}
	    } finally {
		bis.close();
	    }
	    // Tags are searched in a lower-cased copy so <TITLE> and <title> both match, while
	    // substrings are cut from the original html to keep their case.
	    String lcHtml = html.toLowerCase();
	    
	    // Extract title
	    int start = lcHtml.indexOf("<title>");
	    int end = lcHtml.indexOf("</title>");
	    if (start >= 0) {
		// start+7 skips the seven characters of "<title>".
		list.add(new Anchor(url.toString(), html.substring(start+7, end)));
	    } else {
		list.add(new Anchor(url.toString(), pageName));
	    }
	    
	    // Extract anchors
	    String anchorStrStart = "<a name=\"";
	    String anchorStrEnd = "</a>";
	    int index = lcHtml.indexOf(anchorStrStart);
	    while (index >= 0) {
		int nameStart = index+anchorStrStart.length();
		int nameEnd = lcHtml.indexOf("\"",nameStart);
		String name = html.substring(nameStart, nameEnd);
		// Assumes the name's closing quote is followed directly by '>'. For <a name="x">Setup</a>,
		// titleStart lands on 'S' and title becomes "Setup".
		int titleStart = nameEnd+2;
		int titleEnd = lcHtml.indexOf(anchorStrEnd, titleStart);
		String title = html.substring(titleStart, titleEnd);
		list.add(new Anchor(name, title));
		// Searching again from titleEnd resumes after this anchor's text, so each anchor is read
		// once.
		index = lcHtml.indexOf(anchorStrStart,titleEnd);
	    }
	} catch (IOException e) {
	    // Ignored; the anchors read so far are returned
	}
	return list;
    }

    private String getIndexPage(LinkedList<Anchor> list) {
	String html = "";
	ListIterator<Anchor> iter = list.listIterator();
	// The first entry is the page itself. Its name is the full page URL, which becomes the base of
	// every anchor link below.
	Anchor anchor = iter.next();
	String firstpage = anchor.getName();
	html += "<HTML><BODY>\n";
	html += "<H3><A href=\"" + firstpage + "\">" + anchor.getTitle() + "</A></H3>\n";
	while (iter.hasNext()) {
	    anchor = iter.next();
	    // Each anchor link takes the form of the page URL plus "#" and the anchor name;
	    // LinkListener loads it into the page pane when clicked.
	    html += "- <A href=\"" + firstpage + "#" + anchor.getName() + "\">"
		+ "<FONT size=\"2\">"
		+ anchor.getTitle() + "</FONT>"
		+ "</A><br>\n";
	}
	html += "</HTML></BODY>\n";
	return html;
    }

    private class Anchor {

	String name;
	String title;

	public Anchor(String name, String title) {
	    this.name = name;
	    this.title = title;
	}

	public String getName() {
	    return name;
	}

	public String getTitle() {
	    return title;
	}

    }


    /**
     * Reacts only to ACTIVATED events, not hover. A page that fails to load is reported with its
     * URL and the exception message.
     */
    private class LinkListener implements HyperlinkListener {

	public LinkListener() {}

	public void hyperlinkUpdate(HyperlinkEvent evt) {
	    if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
		try {
		    main.setPage(evt.getURL());
		} catch (Exception e) {
		    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_display_help_page_") + evt.getURL() + "\n" + e.getMessage());
		}
	    }
	}

    }

}
