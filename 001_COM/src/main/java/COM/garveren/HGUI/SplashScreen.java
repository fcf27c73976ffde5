package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.NetworkModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class SplashScreen extends Thread {

    JFrame frame;
    LicensePanel panel;
    final java.awt.SplashScreen nativeSplash;
    private static Font splashFont;

    /**
     * Copies splashFont's name and style (Arial, plain) at the requested size. It relies on the
     * static block below having set splashFont.
     */
    public static Font funSize(int newSize) {
        return new Font(splashFont.getName(), splashFont.getStyle(), newSize);
    }

    static {
        splashFont = new Font("Arial", Font.PLAIN, 10);
    }

    public SplashScreen() {
        nativeSplash = java.awt.SplashScreen.getSplashScreen();
        panel = new LicensePanel();

        // getSplashScreen returns null when no native splash image was configured, so a Swing
        // frame is used instead.
        if (nativeSplash==null) {
            frame = new JFrame();
            Image image = Toolkit.getDefaultToolkit().createImage(GarverenGUIConstants.readURL("/icons/20px/" + GarverenIcons.GARVEREN.getValue()));
            frame.setIconImage(image);
            frame.getContentPane().add(panel);
            // pack() runs after setSize and resizes the frame to the panel's preferred 900 by 410
            // plus the frame insets.
            frame.setSize(((int) panel.getPreferredSize().getWidth()) + 10, ((int) panel.getPreferredSize().getHeight()) + 30);
            frame.setResizable(false);
            frame.pack();
        } else {
            // The panel is painted once into the native splash's graphics, and update() pushes
            // that drawing to the screen.
            Graphics2D g = nativeSplash.createGraphics();
            panel.paint(g);
            nativeSplash.update();
        }
    }

    @Override
    public void run() {
        if(nativeSplash==null){
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension size = frame.getSize();
            // Centres the frame. For example, a 1920 by 1080 screen and a 900 by 410 frame give a
            // location of (510, 335).
            frame.setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
            frame.setVisible(true);
        }
        try {
            sleep(3000);
        } catch (InterruptedException iex) {
            // On interrupt the frame is disposed early. When the native splash is in use, frame is
            // null here.
            frame.dispose();
        }
        if(nativeSplash==null){
            frame.dispose();
        } else {
            try {
                // java.awt.SplashScreen throws IllegalStateException once closed. The visibility
                // check and the empty catch let run() finish quietly if the splash is already
                // gone.
                if(nativeSplash.isVisible())
                    nativeSplash.close();
            } catch (IllegalStateException iex) {}
        }
    }

    /**
     * Only calls notify() on this object's monitor, which synchronized makes legal. It does not
     * touch the frame or the native splash.
     */
    public synchronized void dispose() {
        notify();
    }

    private class LicensePanel extends JPanel {
        Image back;
        int imageWidth = 900;
        int imageHeight = 410;

        public LicensePanel()
        {
            try {
                back = ImageIO.read(GarverenGUIConstants.readURL("/icons/Splash/" + GarverenIcons.SPLASH.getValue()));
            } catch(IOException ioex) {
                // A failed load is only logged. paint then skips the background and still draws
                // the text.
                d.log(ioex);
            }
            setPreferredSize(new Dimension(imageWidth, imageHeight));
        }
        @Override
        public void paint(Graphics g) {
            super.paint(g);
            
            if (back!=null) {
                g.drawImage(back, 0, 0, this);
            }
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            g.setColor(Color.white);
            g.setFont(funSize(18));
            // All text is placed at fixed pixel coordinates chosen for the 900 by 410 layout.
            int vPos = 52;
            g.drawString(GarverenGUIConstants.get("str_licensed_to"), 30, vPos);
            vPos = 224;
            g.drawString(GarverenGUIConstants.get("str_version_") + "9.8" + " (" +
                         GarverenGUIConstants.getImplementationVersion() + ")", 30, vPos);
            g.setFont(funSize(20));
            g.setColor(Color.black);
            g.drawString(getUser(), 35, 100);
            g.drawString(getCompany(), 35, 140);

            int supportDate = NetworkModel.getSupportExpirationDate();
            writeSupportExpirationDate(g, supportDate);
            
            String copyright = "Copyright (c) 1995-" + GarverenGUIConstants.COMPILE_YEAR() + " EXAMPLE SOFTWARE LTD";
            Rectangle2D.Float copyrightSize = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(copyright, g);
            g.setFont(funSize(22));
            // Horizontally centred as (900 - width) / 2, with its baseline 45 pixels above the
            // bottom edge.
            g.drawString(copyright, (int) ((imageWidth - copyrightSize.getWidth()) / 2), imageHeight - 45);

        }
    }

    /**
     * Draws the support line from an int in yyyyMMdd form; 0 means nothing is drawn. The expiry
     * moment is 01:01 on that day, and whole days are counted from now. More than 30 days left
     * shows green, 1 to 30 shows orange, and 0 or fewer shows black with "Expired". Truncation
     * means under 24 hours remaining counts as 0, so that case already reads Expired.
     */
    private void writeSupportExpirationDate(Graphics g, int supportDate) {
        if (supportDate==0) {
            return;
        }
        // supportDate is encoded as yyyyMMdd
        String expDate = String.valueOf(supportDate);
        int year = Integer.parseInt(expDate.substring(0, 4));

        int month = Integer.parseInt(expDate.substring(4, 6));
        int day = Integer.parseInt(expDate.substring(6, 8));
        String expDateStr = expDate.substring(0, 4) + "-" + expDate.substring(4, 6) + "-" + expDate.substring(6, 8);
        String writeStr = "Support Expires: " + expDateStr;
        LocalDateTime dateExpiry = LocalDateTime.of(year, month, day, 1, 1);
        LocalDateTime dateNow = LocalDateTime.now();
        
        long daysBetween = ChronoUnit.DAYS.between(dateNow, dateExpiry);
        if(daysBetween>30){
          g.setColor(Color.green);
        } else if(daysBetween>0){
          g.setColor(Color.orange);
        } else {
          g.setColor(Color.black);
          writeStr = writeStr.replace("Expires", "Expired");
        }
        g.drawString(writeStr, 35, 180);
        // Resets the colour to black for drawing that follows.
        g.setColor(Color.black);
    }

    private String getUser() {
        return NetworkModel.getUserName();
    }

    private String getCompany() {
        return NetworkModel.getOrganization();
    }

    private String getLicenseType() {
        return NetworkModel.getPackageName();
    }
}
