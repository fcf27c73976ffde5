/*
 * Shows one of four pictures loaded from the page's pix folder and switches between them on mouse
 * clicks. init loads all four and starts on the initial picture. mouseUp chooses a picture from
 * the vertical position of the click, and paint clears the clip area and draws the chosen picture
 * at the top-left corner. The horizontal position of a click is ignored.
 */
import java.applet.Applet;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;

public
class Seismo extends Applet
{
    private Image m_ImageInit;
    private Image m_ImageClosed;
    private Image m_ImageOpen;
    private Image m_ImageDiff;
    private Image m_ImageCurrent;
    /**
     * Set to true only when every tracked image loaded without error; it stays false if the wait
     * is interrupted.
     */
    private boolean m_fAllLoaded;

    public String getAppletInfo()
    {
        return("Name: Seismo\r\nAuthor: Example Corp\r\n");
    }

    public void init()
    {
        resize(254, 360);

        MediaTracker tracker = new MediaTracker(this);

        m_ImageInit = getImage(getDocumentBase(), "pix/oil_init.jpg");
        // All four images use tracker ID 0, so one waitForAll covers them together.
        tracker.addImage(m_ImageInit, 0);

        m_ImageClosed = getImage(getDocumentBase(), "pix/oil_closed.jpg");
        tracker.addImage(m_ImageClosed, 0);

        m_ImageOpen = getImage(getDocumentBase(), "pix/oil_open.jpg");
        tracker.addImage(m_ImageOpen, 0);

        m_ImageDiff = getImage(getDocumentBase(), "pix/oil_diff.jpg");
        tracker.addImage(m_ImageDiff, 0);

        try
        {
            tracker.waitForAll();
            m_fAllLoaded = !tracker.isErrorAny();
        }
        catch (InterruptedException ie)
        {
        }

        if (!m_fAllLoaded)
        {
            stop();
            return;
        }

        // Set only after a successful load; on failure m_ImageCurrent stays null.
        m_ImageCurrent = m_ImageInit;
    }

    public void destroy()
    {
    }

    public void paint(Graphics g)
    {
        // clear clipping rectangle
        Rectangle r = g.getClipRect();
        g.clearRect(r.x, r.y, r.width, r.height);

        g.drawImage(m_ImageCurrent, 0, 0, null);
    }

    public void start()
    {
    }

    public void stop()
    {
    }

    public boolean mouseDown(Event evt, int x, int y)
    {
        return(true);
    }

    public boolean mouseUp(Event evt, int x, int y)
    {
        // The three bands 94–110, 111–125 and 126–141 do not overlap, so one click toggles at most
        // one picture. For example, a click at y=100 while Open is shown switches to Closed, and a
        // second click there returns to Init.
        if ((y >= 94) && (y <= 110))
        {
            //
            // Toggle between INIT and CLOSED
            //
            if (m_ImageCurrent == m_ImageClosed)
                m_ImageCurrent = m_ImageInit;
            else
                m_ImageCurrent = m_ImageClosed;

            repaint();
        }

        if ((y >= 111) && (y <= 125))
        {
            //
            // Toggle between INIT and OPEN
            //
            if (m_ImageCurrent == m_ImageOpen)
                m_ImageCurrent = m_ImageInit;
            else
                m_ImageCurrent = m_ImageOpen;

            repaint();
        }

        if ((y >= 126) && (y <= 141))
        {
            //
            // Toggle between INIT and DIFF
            //
            if (m_ImageCurrent == m_ImageDiff)
                m_ImageCurrent = m_ImageInit;
            else
                m_ImageCurrent = m_ImageDiff;

            repaint();
        }

        return(true);
    }
}
