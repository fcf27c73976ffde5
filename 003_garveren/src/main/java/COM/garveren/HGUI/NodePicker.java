/*
 * Builds a scrollable column of check boxes, one per node in the given list, sorted by title,
 * whose ticks edit a caller-supplied node list in place. The constructor copies and sorts the
 * nodes with a title generator, using a default that reads each node's name when none is given.
 * Boxes for nodes already in pickedNodes start ticked. Each box has a listener that adds its node
 * to pickedNodes when ticked and removes it when unticked.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class NodePicker extends JPanel {
    public interface NodeTitleGenerator {
      public String getTitle(Node node);  
    }
    
    /**
     * pickedNodes is read for the initial ticks and then changed in place, so the caller sees
     * every pick through its own list; tg may be null.
     */
    public NodePicker(final NodeList pickedNodes, NodeList nodes, NodeTitleGenerator tg) {
        super(new GridLayout(1, 1));
        setPreferredSize(new Dimension(300, 400));
        
        // Create a default node title generator if no custom one is specified.
        if (tg == null) {
            tg = new NodeTitleGenerator() {
                public String getTitle(Node node) {
                    try {
                        // A failure reading the name yields ? instead of an exception.
                        return node.getName();
                    } catch(Exception e) { d.log(e); return "?"; } 
                }
            };
        }
        final NodeTitleGenerator gen = tg;
        
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        
        // Sorting a copy leaves the caller's nodes list in its own order.
        ArrayList nodeList = new ArrayList();
        nodeList.addAll(nodes);
        // A node whose title cannot be read is ordered before the nodes whose titles can be read.
        Collections.sort(nodeList, new Comparator<Node>() {
            public int compare(Node n1, Node n2) {
                String t1 = title(n1), t2 = title(n2);
                // For example, t1 null and t2 "b" gives 0 - 1 = -1, and both null gives 0, so
                // untitled nodes compare as equal.
                if (t1 == null || t2 == null) return (t1 == null ? 0 : 1) - (t2 == null ? 0 : 1);
                return t1.compareTo(t2);
            }
            private String title(Node n) {
                try {
                    return gen.getTitle(n);
                } catch(Exception e) { return null; }
            }
        });
        for (final Node n : (ArrayList<Node>)nodeList) {
            // The box starts ticked when pickedNodes already holds the node.
            JCheckBox check = new JCheckBox(gen.getTitle(n), pickedNodes.contains(n));
            check.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Any other state change, which for a check box is DESELECTED, removes the
                    // node.
                    if (e.getStateChange() == ItemEvent.SELECTED) 
                        pickedNodes.add(n);
                    else pickedNodes.remove(n);
                }
            });
            panel.add(check);
        }

        add(new JScrollPane(panel));
    }
}
