/*
 * JUnit tests that place two Node objects on a mocked NetworkPanel, join them with a Link and call
 * paint on a mocked Graphics2D. After painting, each test checks the link's scaleFactor. Stubbing
 * isInEditMode on the mock lets each test choose edit or run mode without a real panel. The Node
 * selected flags and the Link's entropyWidth flag pick the case under test.
 */
package COM.garveren.HGUI;

import java.awt.Graphics2D;

import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;

public class HGUITest {

	@Test
	public void test_Link_paint_EdgeWidthOnNodeSelectionInEditMode_WidthNotChanged() {
		NetworkPanel parent = Mockito.mock(NetworkPanel.class);
		
		Node node1 = new Node(parent, "test1", "test1");
		Node node2 = new Node(parent, "test2", "test2");
		
		Link l = new Link(node1, node2);
		
		Graphics2D g = Mockito.mock(Graphics2D.class);
		
		node1.selected = true;
		// The paint result depends on this stub, so it must be set before paint is called.
		Mockito.when(parent.isInEditMode()).thenReturn(true);
		l.isGhost = false;
		l.x1 = 10;
		l.x2 = 20;
		
		l.paint(g);
		
		// A selected end node in edit mode should leave scaleFactor different from the stored
		// oldScaleFactor.
		Assert.assertNotEquals(l.scaleFactor, l.oldScaleFactor);
	}
	
	@Test
	public void test_Link_paint_EdgeWidthWithoutNodeSelectionInEditMode_WidthChanged() {
		NetworkPanel parent = Mockito.mock(NetworkPanel.class);
		
		Node node1 = new Node(parent, "test1", "test1");
		Node node2 = new Node(parent, "test2", "test2");
		
		Link l = new Link(node1, node2);
		
		Graphics2D g = Mockito.mock(Graphics2D.class);
		
		node1.selected = false;
		node2.selected = false;
		Mockito.when(parent.isInEditMode()).thenReturn(true);
		l.isGhost = false;
		l.x1 = 10;
		l.x2 = 20;
		
		l.paint(g);
		
		// A delta of 0.0 demands exactly 1.0 when neither node is selected.
		Assert.assertEquals(l.scaleFactor, 1.0, 0.0);
	}
	
	@Test
	public void test_Link_paint_EdgeWidthWithHiddenEntropyInRunMode_WidthChanged() {
		NetworkPanel parent = Mockito.mock(NetworkPanel.class);
		
		Node node1 = new Node(parent, "test1", "test1");
		Node node2 = new Node(parent, "test2", "test2");
		
		Link l = new Link(node1, node2);
		
		Graphics2D g = Mockito.mock(Graphics2D.class);
		
		Mockito.when(parent.isInEditMode()).thenReturn(false);
		l.isGhost = false;
		l.x1 = 10;
		l.x2 = 20;
		l.entropyWidth = false;
		
		l.paint(g);
		
		Assert.assertEquals(l.scaleFactor, 1.0, 0.0);
	}
	
	@Test
	public void test_Link_paint_EdgeWidthError_WidthBelowOne() {
		NetworkPanel parent = Mockito.mock(NetworkPanel.class);
		
		Node node1 = new Node(parent, "test1", "test1");
		Node node2 = new Node(parent, "test2", "test2");
		
		Link l = new Link(node1, node2);
		
		Graphics2D g = Mockito.mock(Graphics2D.class);
		
		Mockito.when(parent.isInEditMode()).thenReturn(false);
		l.isGhost = false;
		l.x1 = 10;
		l.x2 = 20;
		l.entropyWidth = true;
		
		l.paint(g);
		
		// One Link is repainted in four states (run mode with and without entropyWidth, then edit
		// mode with and without a selection), and scaleFactor must stay at or above 1 after each
		// paint.
		if (l.scaleFactor < 1) {
			Assert.fail("Link width in run mode with entropy width is below 1");
		}
		
		l.entropyWidth = false;
		
		l.paint(g);
		
		if (l.scaleFactor < 1) {
			Assert.fail("Link width in run mode with hidden entropy is below 1");
		}
		
		Mockito.when(parent.isInEditMode()).thenReturn(true);
		node1.selected = false;
		node2.selected = false;
		
		l.paint(g);
		
		if (l.scaleFactor < 1) {
			Assert.fail("Link width in edit mode with no nodes selected is below 1");
		}
		
		// Selecting only node2 covers the link's other end; node1 stays unselected.
		node2.selected = true;
		
		l.paint(g);
		
		if (l.scaleFactor < 1) {
			Assert.fail("Link width in edit mode with parent/child node selected is below 1");
		}
	}

}
