/*
 * Builds models in memory, writes them with saveAsNet to temporary files and reads them back. The
 * checks cover NET text, node kinds, names, parents, labels, positions, attributes, tables, state
 * values and model expressions. One test covers a domain with nine kinds of node, and one covers a
 * class collection where an instance node binds an input and exposes an output. The last checks
 * that a syntax error reaches the parse listener with its line number.
 */
package COM.garveren.HAPI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Models saved as NET files and parsed back, behind the licence check of the engine stand-in.
 */
public class NetFileTest {

    private static File netFile() throws Exception {
        // Temporary .net file, deleted when the JVM exits.
        File f = File.createTempFile("model", ".net");
        f.deleteOnExit();
        return f;
    }

    @Test
    public void domainWithEveryNodeKindReadsBackTheSame() throws Exception {
        Domain d = new Domain();
        // The quotes in this attribute value check escaping on write and unescaping on read.
        d.setAttribute("HR_Desc", "a \"quoted\" text");
        d.setNodeSize(new Point2D.Double(90, 45));
        LabelledDCNode a = new LabelledDCNode(d);
        a.setName("A");
        a.setLabel("Alpha");
        a.setNumberOfStates(2);
        a.setStateLabel(0, "yes");
        a.setStateLabel(1, "no");
        a.setPosition(new Point2D.Double(10, 20));
        a.setAttribute("HR_Color", "red");
        a.getTable().setData(new double[] {0.3, 0.7});
        // B sets no state count, yet its four-cell table over A's two states shows it has two
        // states.
        BooleanDCNode b = new BooleanDCNode(d);
        b.setName("B");
        b.addParent(a);
        b.getTable().setData(new double[] {0.1, 0.9, 0.8, 0.2});
        NumberedDCNode n = new NumberedDCNode(d);
        n.setName("N");
        n.setNumberOfStates(3);
        for (int i = 0; i < 3; i++) {
            n.setStateValue(i, 2 * i);
        }
        IntervalDCNode in = new IntervalDCNode(d);
        in.setName("I");
        in.setNumberOfStates(2);
        // A two-state interval node has three bounds; index 0 keeps its initial value, and 1 and 2
        // become 1 and infinity.
        in.setStateValue(1, 1);
        in.setStateValue(2, Double.POSITIVE_INFINITY);
        in.addParent(n);
        // An unnamed continuous child of A, a decision with a utility over it and A, a function
        // node with an expression, and a numbered function node under B complete the nine node
        // kinds.
        new ContinuousChanceNode(d).addParent(a);
        LabelledDDNode dec = new LabelledDDNode(d);
        dec.setNumberOfStates(2);
        UtilityNode u = new UtilityNode(d);
        u.addParent(dec);
        u.addParent(a);
        u.getTable().setData(new double[] {1, 2, 3, 4});
        FunctionNode f = new FunctionNode(d);
        f.addParent(n);
        new Model(f, new NodeList()).setExpression(0, "N * 2 + 1", null);
        NumberedDFNode g = new NumberedDFNode(d);
        g.addParent(b);

        File file = netFile();
        d.saveAsNet(file.getPath());
        // The parse listener fails the test on any message, so the file must read back without
        // warnings or errors.
        Domain e = new Domain(file.getPath(), (line, message) -> fail(line + ": " + message));

        // Equal NET text covers everything written. The lists then check that classes, names and
        // parent counts come back in the same order, and nine distinct entries show that each node
        // has its own class.
        assertEquals(d.toNetString(), e.toNetString());
        List<String> kinds = new ArrayList<>();
        for (Node node : e.getNodes()) {
            kinds.add(node.getClass().getSimpleName() + " " + node.getName() + " " + node.getParents().size());
        }
        List<String> expected = new ArrayList<>();
        for (Node node : d.getNodes()) {
            expected.add(node.getClass().getSimpleName() + " " + node.getName() + " " + node.getParents().size());
        }
        assertEquals(expected, kinds);
        assertEquals(9, new java.util.HashSet<>(kinds).size());
        LabelledDCNode a2 = (LabelledDCNode) e.getNodeByName("A");
        assertEquals("Alpha", a2.getLabel());
        assertEquals("no", a2.getStateLabel(1));
        assertEquals(new Point2D.Double(10, 20), a2.getPosition());
        assertEquals("red", a2.getAttribute("HR_Color"));
        assertEquals("a \"quoted\" text", e.getAttribute("HR_Desc"));
        assertEquals(new Point2D.Double(90, 45), e.getNodeSize());
        assertArrayEquals(new double[] {0.1, 0.9, 0.8, 0.2}, e.getNodeByName("B").getTable().getData(), 0);
        assertEquals(Double.POSITIVE_INFINITY, ((IntervalDCNode) e.getNodeByName("I")).getStateValue(2), 0);
        assertEquals(4.0, ((NumberedDCNode) e.getNodeByName("N")).getStateValue(2), 0);
        // Index 7 is the function node f when the nodes keep their creation order (A, B, N, I,
        // continuous, D, U, f).
        assertEquals("N * 2 + 1", e.getNodes().get(7).getModel().getExpression(0).expressionToString());
    }

    @Test
    public void classCollectionWithBoundInstanceReadsBackTheSame() throws Exception {
        ClassCollection cc = new ClassCollection();
        Class inner = new Class(cc, "Inner");
        LabelledDCNode in = new LabelledDCNode(inner);
        in.setName("In");
        in.setNumberOfStates(2);
        LabelledDCNode out = new LabelledDCNode(inner);
        out.setName("Out");
        out.setNumberOfStates(2);
        out.addParent(in);
        out.getTable().setData(new double[] {0.9, 0.1, 0.2, 0.8});
        // In becomes an input and Out an output of Inner. An instance of Inner can then bind In to
        // a node of its class and offer a node standing for Out.
        in.addToInputs();
        out.addToOutputs();
        Class outer = new Class(cc, "Outer");
        LabelledDCNode a = new LabelledDCNode(outer);
        a.setName("A");
        a.setNumberOfStates(2);
        InstanceNode i = new InstanceNode(outer, inner);
        i.setName("I1");
        i.setPosition(new Point2D.Double(5, 6));
        i.setAttribute("HR_Note", "instance");
        // Binds Inner's input In to Outer's A, and C takes as parent the instance's output node
        // for Out.
        i.setInput(in, a);
        LabelledDCNode c = new LabelledDCNode(outer);
        c.setName("C");
        c.setNumberOfStates(2);
        c.addParent(i.getOutput(out));

        File file = netFile();
        cc.saveAsNet(file.getPath());
        ClassCollection cc2 = new ClassCollection();
        cc2.parseClasses(file.getPath());

        assertEquals(cc.toNetString(), cc2.toNetString());
        Class inner2 = cc2.getClassByName("Inner");
        Class outer2 = cc2.getClassByName("Outer");
        InstanceNode i2 = (InstanceNode) outer2.getNodeByName("I1");
        assertEquals(inner2, i2.getInstanceClass());
        assertEquals(outer2.getNodeByName("A"), i2.getInput(inner2.getNodeByName("In")));
        assertEquals(new Point2D.Double(5, 6), i2.getPosition());
        assertEquals("instance", i2.getAttribute("HR_Note"));
        assertEquals(i2.getOutput(inner2.getNodeByName("Out")), outer2.getNodeByName("C").getParents().get(0));
        assertEquals("In", inner2.getInputs().get(0).getName());
        // Unfolding Outer into a domain names the instance's nodes with the prefix I1., copies
        // Out's table, and makes A the parent of I1.Out in place of the bound input.
        Domain d = outer2.createDomain();
        assertArrayEquals(new double[] {0.9, 0.1, 0.2, 0.8}, d.getNodeByName("I1.Out").getTable().getData(), 0);
        assertEquals(d.getNodeByName("A"), d.getNodeByName("I1.Out").getParents().get(0));
    }

    @Test
    public void syntaxErrorReachesTheParseListener() throws Exception {
        List<String> heard = new ArrayList<>();
        try {
            new Domain("net\n{\n}\nnode A\n{\n    states = (\"a\" \"b\")\n}\n", (line, message) -> heard.add(line + ": " + message));
            fail("parsed");
        } catch (ExceptionParse e) {
            assertEquals(1, heard.size());
            assertTrue(heard.get(0), heard.get(0).startsWith("7: Expected ';'"));
        }
    }
}
