package COM.garveren.HGUI;

import COM.garveren.HAPI.NetworkModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class AboutBox extends JDialog {

    JTabbedPane pane;
    JPanel aboutGarverenPane;
    JPanel copyrightPane;
    JPanel licenseInfoPane;
    JPanel acknowledgementPane;

    JButton ok;
    JButton licenseAgreement;

    /**
     * Version lines are built in the constructor before drawCopyrightPane runs, which puts api and
     * gui into labels.
     */
    String api;
    String gui;
    String icons;

    /**
     * Holds this dialog so the anonymous OK listener can dispose of it.
     */
    AboutBox self;

    private final String ABOUT_copyright_to = "Copyright (c) 1995-" + GarverenGUIConstants.COMPILE_YEAR() + " Example Software Ltd";
    private final String iconsLicenseLink = GarverenGUIConstants.get("ICONS_FROM");

    public AboutBox() {
        // Modal and owned by the main frame, so the frame takes no input while the dialog is
        // showing.
        super(Garveren.mainFrame, GarverenGUIConstants.get("ABOUT"), true);

        self = this;

        // Joins three identifiers from NetworkModel with " / " separators after a localized
        // prefix.
        api = GarverenGUIConstants.get("str_api_") + NetworkModel.getNativeID() + " / "
                + NetworkModel.getJavaID() + " / " + NetworkModel.getROOTID();

        // The GUI line combines a fixed release string, the update target, the implementation
        // version in parentheses and the revision info.
        gui = GarverenGUIConstants.get("str_gui_") + "9.8" + ", " + GarverenGUIConstants.UPDATE_TARGETVERSION()
                + " (" + GarverenGUIConstants.getImplementationVersion() + "), "
                + GarverenGUIConstants.getSubversionInfo("Revision:");

        icons = GarverenGUIConstants.get("ICONS_LONG");

        pane = new JTabbedPane();

        // About Garveren
        aboutGarverenPane = new JPanel() {

            public Insets getInsets() {
                return new Insets(5, 10, 5, 10);
            }
        };
        aboutGarverenPane.setLayout(new BoxLayout(aboutGarverenPane, BoxLayout.Y_AXIS));

        // Copyright
        copyrightPane = new JPanel() {

            public Insets getInsets() {
                return new Insets(5, 5, 5, 5);
            }
        };
        copyrightPane.setLayout(new BoxLayout(copyrightPane, BoxLayout.Y_AXIS));

        acknowledgementPane = new JPanel() {

            public Insets getInsets() {
                return new Insets(5, 5, 5, 5);
            }
        };
        acknowledgementPane.setLayout(new BoxLayout(acknowledgementPane, BoxLayout.Y_AXIS));

        // These fill the panels created just above, so they must come after those assignments; tab
        // order is set by the pane.add calls, not by the drawing order.
        drawAboutPane();
        drawCopyrightPane();
        drawAcknowledgement();

        // License info
        drawLicenseInfoPane();
        // licenseInfoPane is non-null only after drawLicenseInfoPane has run, so these adds must
        // follow it; tabs appear in the order added.
        pane.add(aboutGarverenPane, GarverenGUIConstants.get("ABOUT_about_garveren"));
        pane.add(copyrightPane, GarverenGUIConstants.get("ABOUT_version_and_copyright"));
        pane.add(licenseInfoPane, GarverenGUIConstants.get("ABOUT_license_info"));
        pane.add(acknowledgementPane, GarverenGUIConstants.get("ACKNOWLEDGEMENT_PANE"));

        Box pa = new Box(BoxLayout.X_AXIS);
        pa.add(Box.createHorizontalGlue());
        licenseAgreement = new JButton(GarverenGUIConstants.get("str_license_agreement"));

        licenseAgreement.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Each click makes a fresh LicenseTerms dialog, centered on the main frame before
                // it is shown.
                LicenseTerms dlg = new LicenseTerms(false);
                Dimension dimd = dlg.getSize();
                Garveren.mainFrame.centerComponent(dlg);
                dlg.setVisible(true);
            }
        });
        pa.add(licenseAgreement);
        ok = new JButton(GarverenGUIConstants.get("ABOUT_ok"));
        ok.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                self.dispose();
            }
        });

        pa.add(ok);
        Container cp = getContentPane();
        cp.setLayout(new BorderLayout(0, 5));
        cp.add(pane, BorderLayout.CENTER);
        cp.add(pa, BorderLayout.SOUTH);

        setResizable(false);
        // On Linux the dialog is sized to its preferred size plus 10 by 30 pixels, e.g. 400x300
        // becomes 410x330; on other systems this constructor sets no size.
        if (System.getProperty("os.name").equals("Linux")) {
            setSize((int) (this.getPreferredSize().getWidth() + 10), (int) (this.getPreferredSize().getHeight() + 30));
        }
        // Enter triggers OK, which disposes of the dialog.
        getRootPane().setDefaultButton(ok);
        // Centering runs last, after any Linux resize, so the position is computed from the final
        // size.
        GarverenGUIUtils.centerComponent(Garveren.mainFrame, this);
    }

    /**
     * Fills the acknowledgement tab: an icon beside a centered label, then a separator titled with
     * the icon credit, then an indented line holding the icon source text.
     */
    private void drawAcknowledgement() {

        JPanel p2 = new JPanel() {

            @Override
            public Insets getInsets() {
                return new Insets(5, 15, 5, 15);
            }
        };
        p2.setLayout(new BoxLayout(p2, BoxLayout.Y_AXIS));
        JLabel tempLabel = new JLabel(GarverenGUIConstants.get("ACKNOWLEDGEMENT_ABOUT"));
        tempLabel.setAlignmentX(0.5f);
        p2.add(tempLabel);

        JPanel frame = new JPanel(new BorderLayout());
        frame.add(p2, BorderLayout.CENTER);
        // Returning 0 from getAlignmentX makes these rows line up at the left edge inside the
        // tab's Y-axis BoxLayout.
        Box pa = new Box(BoxLayout.X_AXIS) {

            public float getAlignmentX() {
                return 0.0f;
            }
        };
        frame.setAlignmentY(0.0f);
        JLabel tempLabel2 = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.NODEICON.getValue()));
        tempLabel2.setAlignmentY(0.0f);
        pa.add(tempLabel2);

        pa.add(Box.createRigidArea(new Dimension(10, 2)));
        pa.add(frame);

        Box pa2 = new Box(BoxLayout.X_AXIS) {

            public float getAlignmentX() {
                return 0.0f;
            }
        };
        // The 20 by 30 rigid area indents the line and gives the row its minimum height.
        pa2.add(Box.createRigidArea(new Dimension(20, 30)));
        pa2.add(new JLabel(iconsLicenseLink));
        acknowledgementPane.add(pa);
        acknowledgementPane.add(new Seperator(GarverenGUIConstants.get("ICONS_LONG") + " "));
        acknowledgementPane.add(pa2);

    }

    /**
     * Lays out the contact rows: each address label sits in a two-column grid beside a box holding
     * two info labels, taken from ABOUT_contact_info at indexes 2i and 2i+1.
     */
    private void drawAboutPane() {
        JLabel l[] = new JLabel[GarverenGUIConstants.ABOUT_contact_address.length];
        JLabel li[] = new JLabel[GarverenGUIConstants.ABOUT_contact_info.length];
        Box sub[] = new Box[GarverenGUIConstants.ABOUT_contact_address.length];
        JPanel tab1 = new JPanel();
        tab1.setLayout(new BoxLayout(tab1, BoxLayout.Y_AXIS));
        for (int i = 0; i < GarverenGUIConstants.ABOUT_contact_info.length; i++) {
            li[i] = new JLabel(GarverenGUIConstants.ABOUT_contact_info[i]);
        }
        // The info array needs at least twice as many entries as the address array; e.g. three
        // addresses use info entries 0 through 5, and any later entries are created but not
        // placed.
        for (int i = 0; i < GarverenGUIConstants.ABOUT_contact_address.length; i++) {
            JPanel panel = new JPanel(new GridLayout(1, 2));
            l[i] = new JLabel(GarverenGUIConstants.ABOUT_contact_address[i]);
            sub[i] = new Box(BoxLayout.X_AXIS);
            sub[i].add(li[i * 2]);
            // Glue pushes the second info label to the right edge of its cell.
            sub[i].add(Box.createHorizontalGlue());

            sub[i].add(li[i * 2 + 1]);
            panel.add(l[i]);
            panel.add(sub[i]);
            tab1.add(panel);
        }

        JPanel icpp = new JPanel();
        icpp.setLayout(new BoxLayout(icpp, BoxLayout.X_AXIS));
        JLabel temp = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.NODEICON.getValue()));
        // Top alignment on both the icon and the table keeps the icon level with the first row in
        // the X-axis layout.
        temp.setAlignmentY(0.0f);
        tab1.setAlignmentY(0.0f);
        icpp.add(temp);
        icpp.add(Box.createRigidArea(new Dimension(10, 10)));
        icpp.add(tab1);

        JEditorPane infoPane = new JEditorPane();
        infoPane.setContentType("text/html");
        infoPane.setEditable(false);
        // The HTML text is wrapped in a font tag naming the default GUI font, so the pane matches
        // the rest of the dialog.
        infoPane.setText("<center><font face=\"" + GarverenGUIConstants.defaultFont.getName() + "\" size=2>"
                + GarverenGUIConstants.get("ABOUT_info") + "</center>");
        infoPane.setMargin(new Insets(10, 10, 10, 10));
        // Uses the panel's background so the read-only text does not look like an input field.
        infoPane.setBackground(tab1.getBackground());
        // Caret position 0 keeps the scroll pane at the top of the text after setText.
        infoPane.setCaretPosition(0);

        JScrollPane sp = new JScrollPane(infoPane);
        // The preferred height of 100 pixels bounds the visible text; longer text scrolls.
        sp.setPreferredSize(new Dimension(20, 100));

        aboutGarverenPane.add(icpp);
        aboutGarverenPane.add(Box.createRigidArea(new Dimension(5, 5)));
        aboutGarverenPane.add(new Seperator(""));
        aboutGarverenPane.add(sp);
    }

    /**
     * Draws "License info" pane.
     */
    private void drawLicenseInfoPane() {
        // Builds the license tab: an icon, then four titled sections for user, company, license
        // type and support expiry, each a separator above a label filled from NetworkModel.
        licenseInfoPane = new JPanel() {

            @Override
            public Insets getInsets() {
                return new Insets(0, 10, 5, 15);
            }
        };
        licenseInfoPane.setLayout(new BoxLayout(licenseInfoPane, BoxLayout.Y_AXIS));

        JPanel p1 = new JPanel(new BorderLayout());
        p1.add(new Seperator(GarverenGUIConstants.get("ABOUT_user") + " "), BorderLayout.NORTH);
        p1.add(new JLabel(getUser()));

        JPanel p2 = new JPanel(new BorderLayout());
        JLabel li2 = new JLabel(ABOUT_copyright_to);
        p2.add(new Seperator(GarverenGUIConstants.get("ABOUT_company") + " "), BorderLayout.NORTH);
        p2.add(new JLabel(getCompany()));

        JPanel p3 = new JPanel(new BorderLayout());
        JLabel li3 = new JLabel(ABOUT_copyright_to);
        p3.add(new Seperator(GarverenGUIConstants.get("ABOUT_license_type") + " "), BorderLayout.NORTH);
        p3.add(new JLabel(getLicenseType()));

        JPanel p4 = new JPanel(new BorderLayout());
        p4.add(new Seperator(GarverenGUIConstants.get("ABOUT_support_expiration") + " "), BorderLayout.NORTH);
        p4.add(new JLabel(getSupportExpirationDateString()));

        JPanel icpp = new JPanel(new BorderLayout());
        JLabel li1 = new JLabel(
                GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.NODEICON.getValue()));
        icpp.add(li1, BorderLayout.WEST);
        licenseInfoPane.add(icpp);

        licenseInfoPane.add(p1);
        licenseInfoPane.add(p2);
        licenseInfoPane.add(p3);
        licenseInfoPane.add(p4);
    }

        /**
         * Returns the user name.
         */
        private String getUser () {
            return NetworkModel.getUserName();
        }

        /**
         * Returns the company name.
         */
        private String getCompany () {
            return NetworkModel.getOrganization();
        }

        /**
         * Returns the License type.
         */
        private String getLicenseType () {
            return NetworkModel.getPackageName();
        }

        /**
         * Turns the yyyyMMdd integer from NetworkModel into a status line; the value 0 means no
         * date is on record.
         */
        private String getSupportExpirationDateString () {
            // Get the support expiration as yyyyMMdd
            int yyyyMMdd = NetworkModel.getSupportExpirationDate();
            if (yyyyMMdd == 0)
                return "Found no expiration date on support";
            // Expects eight digits: the substrings give a four-digit year and two-digit month and
            // day, which are both parsed and rejoined with dashes.
            String expirationDate = String.valueOf(yyyyMMdd);
            
            int yyyy = Integer.parseInt(expirationDate.substring(0, 4));
            int mm = Integer.parseInt(expirationDate.substring(4, 6));
            int dd = Integer.parseInt(expirationDate.substring(6, 8));

            // Insert "-"
            String formatedExpirationDate
                    = expirationDate.substring(0, 4)
                    + "-"
                    + expirationDate.substring(4, 6)
                    + "-"
                    + expirationDate.substring(6, 8)
                    ;

            // Check if support has expired.
            LocalDateTime expirationDateTime
                    = LocalDateTime.of(yyyy, mm, dd, 1, 1);
            // Expiry counts from 01:01 on that day and is compared with the current local time.
            LocalDateTime currentDate = LocalDateTime.now();

            // DAYS.between drops partial days. Expiry 45 days ahead gives the plain message and 10
            // days ahead gives the 30-day warning. Less than one full day ahead, or any time after
            // 01:01 on the expiry day, yields 0 or less and reads as expired.
            long daysBetween = ChronoUnit.DAYS.between(currentDate, expirationDateTime);
            if (daysBetween > 30) {
                return "Support Expires: " + formatedExpirationDate;
            } else if (daysBetween > 0) {
                return "Support Expires within 30 days " + formatedExpirationDate + ": contact sales@vendor.example to renew";
            } else {
                return "Support Expired " + formatedExpirationDate + ": contact sales@vendor.example to renew";                
            }
        }

        private void drawCopyrightPane() {
            JPanel temp = new JPanel() {

                public Insets getInsets() {
                    return new Insets(5, 15, 5, 15);
                }
            };
            temp.setLayout(new BoxLayout(temp, BoxLayout.Y_AXIS));
            JLabel li2 = new JLabel(ABOUT_copyright_to);
            JLabel li3 = new JLabel(GarverenGUIConstants.get("ABOUT_all_rights_reserved"));
            li2.setAlignmentX(.5f);
            li3.setAlignmentX(.5f);
            temp.add(li2);
            temp.add(li3);
            JPanel frame = new JPanel(new BorderLayout());
            frame.setBorder(BorderFactory.createEtchedBorder());
            frame.add(temp, BorderLayout.CENTER);
            Box pa = new Box(BoxLayout.X_AXIS) {

                public float getAlignmentX() {
                    return 0.0f;
                }
            };
            frame.setAlignmentY(0.0f);
            JLabel tempLabel = new JLabel(GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.NODEICON.getValue()));
            tempLabel.setAlignmentY(0.0f);
            pa.add(tempLabel);
            pa.add(Box.createRigidArea(new Dimension(10, 10)));
            pa.add(frame);

            Box pa1 = new Box(BoxLayout.X_AXIS) {

                public float getAlignmentX() {
                    return 0.0f;
                }
            };
            pa1.add(Box.createRigidArea(new Dimension(20, 30)));
            pa1.add(new JLabel(api));

            Box pa2 = new Box(BoxLayout.X_AXIS) {

                public float getAlignmentX() {
                    return 0.0f;
                }
            };
            pa2.add(Box.createRigidArea(new Dimension(20, 30)));
            pa2.add(new JLabel(gui));

            JPanel pa3 = new JPanel(new BorderLayout());
            JEditorPane tempep = new JEditorPane();
            tempep.setContentType("text/html");
            tempep.setEditable(false);
            tempep.setText("<center><font face=\"" + GarverenGUIConstants.defaultFont.getName() + "\" size=2>"
                    + GarverenGUIConstants.get("ABOUT_copyright_notice") + "</center>");
            // Takes the etched frame's background so the notice blends in with the tab.
            tempep.setBackground(frame.getBackground());
            pa3.add(tempep, BorderLayout.CENTER);
            // With the vertical glue above it, this 300x80 block is pushed to the bottom of the
            // tab when there is spare height.
            pa3.setPreferredSize(new Dimension(300, 80));
            pa3.setAlignmentX(0.0f);
            copyrightPane.add(pa);
            copyrightPane.add(new Seperator(GarverenGUIConstants.get("ABOUT_api_version") + " "));
            copyrightPane.add(pa1);
            copyrightPane.add(new Seperator(GarverenGUIConstants.get("ABOUT_gui_version") + " "));
            copyrightPane.add(pa2);
            copyrightPane.add(Box.createVerticalGlue());
            copyrightPane.add(pa3);
        }
    }
