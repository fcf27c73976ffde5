/*
 * Shows a compilation log in a resizable modal dialog. The log comes either from a network frame's
 * log file or from the API log file of a domain. Each constructor sets exactly one of projectFrame
 * and domain and then calls init. init puts the panel built by drawLogPane into a single tab and
 * adds an OK button that disposes the dialog. drawLogPane reads the chosen log line by line into a
 * read-only text area, replacing syntax-error lines with a localized message that names the node.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

@SuppressWarnings("serial")
public class NetworkInformationPane extends JDialog {

	/**
	 * Lets the OK listener's anonymous class dispose the dialog.
	 */
	NetworkInformationPane self;
	JTabbedPane pane;
	JPanel logPanel;
	String title;
	GarverenNetworkFrame projectFrame;
	/**
	 * Null selects the network frame's log file as the source; non-null selects this domain's API
	 * log file.
	 */
	Domain domain;

	public NetworkInformationPane(String t, GarverenNetworkFrame pf) throws ExceptionGarveren {
		super(Garveren.mainFrame, t, true);
		setResizable(true);
		self = this;
		title = t;
		projectFrame = pf;
		domain = null;
		init();
	}

	public NetworkInformationPane(String t, Domain d) throws ExceptionGarveren {
		super(Garveren.mainFrame, t, true);
		setResizable(true);
		self = this;
		title = t;
		projectFrame = null;
		domain = d;
		init();
	}

	private void init() throws ExceptionGarveren {
		pane = new JTabbedPane();
		drawLogPane();
		pane.add(logPanel, GarverenGUIConstants.get("LOG_compilation_log"));
		JButton ok = new JButton(GarverenGUIConstants.get("ABOUT_ok"));
		ok.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				self.dispose();
			}
		});
		Box buttons = new Box(BoxLayout.X_AXIS);
		buttons.add(Box.createHorizontalGlue());
		buttons.add(ok);
		Container c = getContentPane();
		c.setLayout(new BorderLayout(10, 10));
		c.add(pane, BorderLayout.CENTER);
		c.add(ok, BorderLayout.SOUTH);

		if(System.getProperty("os.name").equals("Linux")) {
			setSize((int)this.getPreferredSize().getWidth() + 10, (int)this.getPreferredSize().getHeight() + 30);
		}
		// Pressing Enter activates OK.
		getRootPane().setDefaultButton(ok);
	}

	public void drawLogPane() throws ExceptionGarveren {
		logPanel = new JPanel(new BorderLayout(10, 10)) {
			@Override
			public Insets getInsets() {
				return new Insets(10, 10, 10, 10);
			}
		};
		Box desc = new Box(BoxLayout.X_AXIS);
		JLabel icon = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.NODEICON.getValue()));
		String p = "";
		// When the title is the "not available" text, the header shows the title instead of a
		// path; the log file is still read below.
		if(!title.equals(GarverenGUIConstants.get("MISCELLANEOUS_not_available"))) {
			if(domain == null)
				p = projectFrame.getLogFile().getPath();
			else
				p = APILogFile.getLogFile(domain);
		}
		else
			p = title;
		JLabel path = new JLabel(p);
		path.setAlignmentY(0.5f);
		icon.setAlignmentY(0.5f);
		desc.add(icon);
		desc.add(Box.createRigidArea(new Dimension(10, 10)));
		desc.add(path);
		PastingTextArea box = new PastingTextArea();
		box.setBorder(BorderFactory.createLoweredBevelBorder());
		if (!SettingsParser.getPreferences().useTheme) {
			box.setBackground(Color.white);
		}
		box.setEditable(false);
		BufferedReader br = null;
		try {
			if(domain == null)
				br = new BufferedReader(new FileReader(projectFrame.getLogFile().getPath()));
			else
				br = new BufferedReader(new FileReader(APILogFile.getLogFile(domain)));
			String curLine = br.readLine();
			while(curLine != null) {
				String msg;
				// Lines without the marker are copied unchanged. Otherwise the word between the
				// first and second spaces is taken as the node id: "HR_Syntax_Error n12 x" gives
				// i=16 and end=19, so the id is "n12".
				if(curLine.indexOf("HR_Syntax_Error") < 0)
					msg = curLine;
				else {
					int i = curLine.indexOf(' ') + 1;
					int end = curLine.indexOf(' ', i);	// node id
					msg = curLine.substring(i, end);
					msg =	GarverenGUIConstants.get("str_a_syntax_error_has_been_detected_in_expression_for_node_") + msg;
				}
				box.append(msg + "\n");
				curLine = br.readLine();
			}
		} catch (IOException e) {
			// A read failure is reported through GarverenGUIError, and the text area keeps
			// whatever lines were read before it.
			@SuppressWarnings("unused")
			GarverenGUIError err = new GarverenGUIError(e.getMessage());
		} finally {
			// The reader is closed on every path, and a failure while closing is ignored.
			if(br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		// Moves the caret back to the start so the view opens at the top of the log.
		box.setCaretPosition(0);
		JScrollPane scroller = new JScrollPane(box);
		scroller.setPreferredSize(new Dimension(400, 200));
		Box horiz = new Box(BoxLayout.Y_AXIS);
		PastingTextArea msgBox = new PastingTextArea(GarverenGUIConstants.get("LOG_log_information"));
		msgBox.setLineWrap(true);
		msgBox.setWrapStyleWord(true);
		msgBox.setEditable(false);
		// Matching the panel background makes the read-only help text look like a label, not an
		// input box.
		msgBox.setBackground(logPanel.getBackground());
		msgBox.setAlignmentX(0.0f);
		if (SettingsParser.getPreferences().useTheme)
			SyntheticaSettings.setSyntheticaOpaque(msgBox);
		horiz.add(msgBox);
		Box horizll = new Box(BoxLayout.X_AXIS);
		horizll.add(Box.createRigidArea(new Dimension(10, 10)));
		horizll.add(horiz);
		logPanel.add(desc, BorderLayout.NORTH);
		logPanel.add(scroller, BorderLayout.CENTER);
		logPanel.add(horizll, BorderLayout.SOUTH);
	}

}
