/*
 * Shows a startup splash with the licence holder's user and organisation names for three seconds,
 * on its own thread. When the JVM already displays a native splash image, the constructor paints
 * the same panel onto it; otherwise it builds a fixed-size JFrame that holds the panel. run
 * centres and shows that frame if it is used, waits three seconds, then closes whichever splash is
 * in use. dispose interrupts that wait, so the close happens at once.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.NetworkModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class SplashScreen extends Thread{
  
  JFrame frame;
  LicensePanel panel;
  /**
   * Null when the JVM shows no native splash. This choice decides whether frame or the native
   * splash is used in every later step.
   */
  final java.awt.SplashScreen nativeSplash;
  
  public SplashScreen(){
    super();
    nativeSplash = java.awt.SplashScreen.getSplashScreen();
    panel = new LicensePanel();
    if( nativeSplash == null ){
      frame = new JFrame();
      frame.setIconImage(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("icons/garveren.gif")));
      frame.getContentPane().add(panel);
      frame.setSize((int)panel.getPreferredSize().getWidth()+10, (int)panel.getPreferredSize().getHeight()+30);
      frame.setResizable(false);
      frame.pack();
    }else{
      // The panel is painted directly onto the splash overlay, and update makes the drawing
      // visible.
      Graphics2D g2d = nativeSplash.createGraphics();
      panel.paint(g2d);
      nativeSplash.update();
    }
  }
  
  public void run(){
    if( nativeSplash == null ){
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension windowDim = frame.getSize();

      // Centres the frame. For example, a 400x200 frame on a 1920x1080 screen goes to (760, 440).
      frame.setLocation((dim.width - windowDim.width) / 2, (dim.height - windowDim.height) / 2);
      frame.setVisible(true);
    }
    try {
      // An interrupt from dispose ends this wait early and is swallowed, so execution goes on to
      // close the splash.
      sleep(3000);
    } catch(InterruptedException e) {
      
    }
    if( nativeSplash == null ){
      frame.dispose();
    }else{
      try{
        // The native splash closes by itself when the first AWT window appears. That is why it is
        // checked here and why IllegalStateException from an already closed splash is ignored.
        if( nativeSplash.isVisible() )
          nativeSplash.close();
      }catch(IllegalStateException e){
        
      }
    }
  }
  
  /**
   * Cuts run's three-second wait short. If the thread is not sleeping yet, the interrupt flag
   * stays set and the next sleep throws at once.
   */
  public synchronized void dispose(){
    interrupt();
  }
  
  /**
   * Paints the splash image and the text at fixed pixel positions chosen for the 351x161 image.
   */
  private class LicensePanel extends JPanel{
    
    Image back;
    
    int imageWidth, imageHeight;
    
    public LicensePanel(){
      imageWidth = 351;
      imageHeight = 161;
      try {
        // If the image cannot be read, the error is logged and only the text is painted.
        back = ImageIO.read(ClassLoader.getSystemResource("icons/splash.gif"));
      } catch (IOException ex) {
        d.log(ex);
      }
      setPreferredSize(new Dimension( imageWidth, imageHeight ));
    }
    
    /**
     * White headings are drawn at y 22 and 89, and the black user and organisation names at y 44
     * and 60. The version line appends the package's manifest implementation version, which prints
     * as "null" when the manifest has none.
     */
    public void paint(Graphics g){
      if( back != null )
        g.drawImage(back, 0, 0, this);
      
      // Draw License
      g.setColor(Color.white);
      g.setFont(new Font( GarverenGUIConstants.defaultFont.getName(), Font.PLAIN, 10 ));
      g.drawString(GarverenGUIConstants.get("str_licensed_to"), 10, 22);
      g.drawString(GarverenGUIConstants.get("str_version_") + "8.4" + " (" + Package.getPackage("COM.garveren.HGUI").getImplementationVersion() + ")" , 10, 89);
      
      g.setFont(new Font( GarverenGUIConstants.defaultFont.getName(), Font.PLAIN, 12 ));
      g.setColor(Color.black);

      String user = getUser();
      g.drawString(user, 14, 44);
      String company = getCompany();
      g.drawString(company, 14, 60);
      
      // Draw copyright
      final String crString = "Copyright (c) 1995-"+GarverenGUIConstants.COMPILE_YEAR()+" Example Software Ltd";
      Rectangle2D.Float bounds = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(crString, g);
      g.drawString(crString, (int)((imageWidth-bounds.getWidth())/2), this.imageHeight-15);;
    }
    
  }
  
  private String getUser(){
    return NetworkModel.getUserName();
  }
  
  private String getCompany(){
    return NetworkModel.getOrganization();
  }
  
  private String getLicenseType(){
    return NetworkModel.getPackageName();
  }
}
