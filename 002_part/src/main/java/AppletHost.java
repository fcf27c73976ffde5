import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Stands in for the browser or applet viewer that hosted the applets Monty and Seismo: shows one
 * of them in a Frame and gives it its document and code base and its images.
 *
 *   java -cp "target/classes:target/lib/*" AppletHost Monty|Seismo [documentBaseDir]
 *
 * The document base is a folder holding pix/, by default 002_part/src/main/resources under the
 * working directory. No listeners are added to the applet: the applets use the 1.0 event methods
 * (mouseUp, mouseMove, mouseDown), which AWT stops calling once a listener is registered.
 */
public
class AppletHost implements AppletStub, AppletContext
{
    private final Applet m_applet;
    private final URL m_base;

    AppletHost(Applet applet, URL base)
    {
        m_applet = applet;
        m_base = base;
    }

    public static void main(String[] args) throws Exception
    {
        Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        File dir = new File(args.length > 1 ? args[1] : "002_part/src/main/resources");
        applet.setStub(new AppletHost(applet, dir.getAbsoluteFile().toURI().toURL()));

        Frame frame = new Frame(args[0]);
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                applet.stop();
                applet.destroy();
                frame.dispose();
            }
        });
        frame.add(applet);
        applet.init();
        // The applets size themselves in init(); the frame is packed around that size.
        applet.setPreferredSize(applet.getSize());
        frame.pack();
        frame.setVisible(true);
        applet.start();
    }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return m_base; }
    public URL getCodeBase() { return m_base; }
    public String getParameter(String name) { return null; }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    // AppletContext
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public AudioClip getAudioClip(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(m_applet)); }
    public void showDocument(URL url) { }
    public void showDocument(URL url, String target) { }
    public void showStatus(String status) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
