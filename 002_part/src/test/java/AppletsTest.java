import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;

import org.junit.After;
import org.junit.Test;

/**
 * Monty and Seismo started as the README starts them, through AppletHost, and driven by mouse
 * clicks (needs a display, e.g. Xvfb). The placeholder pictures are flat grays, frame n of a strip
 * and picture n of Seismo at gray 230 - 30n and 180 - 50n, so the screen tells what is shown.
 */
public class AppletsTest
{
    private final Robot robot;
    private Frame frame;
    private Applet applet;

    public AppletsTest() throws Exception
    {
        robot = new Robot();
        robot.setAutoDelay(20);
    }

    @After
    public void close()
    {
        if (frame != null) frame.dispose();
    }

    private void show(String name) throws Exception
    {
        AppletHost.main(new String[] { name });
        for (Frame f : Frame.getFrames())
            if (f.isVisible() && name.equals(f.getTitle())) frame = f;
        applet = (Applet) frame.getComponent(0);
        robot.waitForIdle();
    }

    private void click(int x, int y)
    {
        Point p = applet.getLocationOnScreen();
        robot.mouseMove(p.x + x, p.y + y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }

    private void assertGray(String what, int x, int y, int gray) throws InterruptedException
    {
        Point p = applet.getLocationOnScreen();
        Color c = null;
        for (int i = 0; i < 50; i++) {
            c = robot.getPixelColor(p.x + x, p.y + y);
            if (Math.abs(c.getRed() - gray) <= 8) return;
            Thread.sleep(100);
        }
        fail(what + ": expected gray " + gray + ", screen shows " + c);
    }

    /** Frames shown in Monty's text, first-pick, Monty and prize rows, and whether restart shows. */
    private void assertMonty(int text, int first, int monty, int prize, boolean restart) throws Exception
    {
        assertGray("text", 80, 17, 230 - 30 * text);
        assertGray("first pick", 80, 67, 230 - 30 * first);
        assertGray("Monty", 80, 131, 230 - 30 * monty);
        assertGray("prize", 80, 195, 230 - 30 * prize);
        assertGray("restart", 80, 240, restart ? 230 : 255);
    }

    @Test
    public void montyPlaysFromFirstPickToOutcomeAndRestarts() throws Exception
    {
        show("Monty");
        assertEquals(177, applet.getWidth());
        assertEquals(250, applet.getHeight());
        assertMonty(0, 0, 0, 0, false);

        click(80, 75);                  // Gate 2 in the first-pick row: state 2, Monty opens a gate
        assertMonty(1, 2, 2, 0, false);

        click(80, 123);                 // switch to Gate 1 in Monty's row: outcome state 6
        assertMonty(2, 2, 4, 3, true);

        click(80, 240);                 // any click in an outcome restarts
        assertMonty(0, 0, 0, 0, false);
    }

    @Test
    public void seismoTogglesEachBandAgainstTheInitialPicture() throws Exception
    {
        show("Seismo");
        assertEquals(254, applet.getWidth());
        assertEquals(360, applet.getHeight());
        assertGray("init", 20, 20, 180);

        click(20, 100);                 // band 94-110: closed, and back
        assertGray("closed", 20, 20, 130);
        click(200, 100);
        assertGray("init", 20, 20, 180);

        click(20, 118);                 // band 111-125: open
        assertGray("open", 20, 20, 80);
        click(20, 130);                 // band 126-141 from open: diff
        assertGray("diff", 20, 20, 30);
        click(20, 130);
        assertGray("init", 20, 20, 180);
    }
}
