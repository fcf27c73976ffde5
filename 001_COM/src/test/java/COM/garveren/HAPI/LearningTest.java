/*
 * Exercises data sets read from text and files, EM learning of tables from cases, PC structure
 * learning from simulated cases and sequential adaptation, and checks the results against counts
 * worked out by hand. The node helper builds named discrete nodes with labelled states. Each test
 * builds its own Domain in this order: experience tables exist before EM, the domain is compiled
 * before sampling and uncompiled before structure learning, and each case is entered and
 * propagated before adapt.
 */
package COM.garveren.HAPI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Data sets, cases and learning, behind the licence check of the engine stand-in.
 */
public class LearningTest {

    private static LabelledDCNode node(Domain d, String name, String... states) throws ExceptionGarveren {
        LabelledDCNode n = new LabelledDCNode(d);
        n.setName(name);
        n.setNumberOfStates(states.length);
        for (int i = 0; i < states.length; i++) {
            n.setStateLabel(i, states[i]);
        }
        return n;
    }

    @Test
    public void dataSetRoundTripsThroughCSV() throws Exception {
        // Semicolon-separated text whose first field holds the separator and doubled quotes inside
        // quotes. Its last row has an empty second field, which reads back as null, and the header
        // row is not counted.
        DataSet ds = new DataSet("Name;Value\n\"a; \"\"b\"\"\";1.5\nc;\n", ';', null);
        assertEquals(2, ds.getNumberOfRows());
        assertEquals("a; \"b\"", ds.getDataItem(0, 0));
        assertNull(ds.getDataItem(1, 1));
        File f = File.createTempFile("data", ".csv");
        f.deleteOnExit();
        ds.saveAsCSV(f.getPath(), ',');
        // The file is written comma-separated and read back with separator (char) 0. The CSV text,
        // the header and the mean of column 1 must survive, and the mean of 1.5 shows that the
        // null in row 1 is not counted.
        DataSet back = new DataSet(f.getPath(), (char) 0, null);
        assertEquals(ds.toCSVString(','), back.toCSVString(','));
        assertEquals("Value", back.getColumnName(1));
        assertEquals(1.5, back.computeMean(1), 0);

        List<String> heard = new ArrayList<>();
        try {
            new DataSet("A,B\n1,2\n1,2,3\n", ',', (line, message) -> heard.add(line + ": " + message));
            fail("parsed");
        } catch (ExceptionParse e) {
            assertEquals(1, heard.size());
            assertTrue(heard.get(0), heard.get(0).startsWith("3: "));
        }
    }

    @Test
    public void emLearnsTablesFromTheCountsOfTheCases() throws Exception {
        Domain d = new Domain();
        LabelledDCNode a = node(d, "A", "y", "n");
        LabelledDCNode b = node(d, "B", "y", "n");
        b.addParent(a);
        a.getExperienceTable();
        b.getExperienceTable();
        // A=y three times (B: y, y, n), A=n once (B: n); the column X names no node.
        DataSet ds = new DataSet("B,A,X\ny,y,1\ny,y,2\nn,y,3\nn,n,4\n", ',', null);
        // The expected tables show that cases are matched to nodes by column name: the order B, A
        // does not matter and X is ignored.
        d.addCases(ds);
        assertEquals(4, d.getNumberOfCases());

        d.learnTables();

        // P(A) = (3, 1) / 4, P(B | A=y) = (2, 1) / 3 and P(B | A=n) = (0, 1) / 1. B's experience
        // counts the cases per parent state: 3 for y, 1 for n.
        assertArrayEquals(new double[] {0.75, 0.25}, a.getTable().getData(), 1e-12);
        assertArrayEquals(new double[] {2 / 3.0, 1 / 3.0, 0, 1}, b.getTable().getData(), 1e-12);
        assertArrayEquals(new double[] {3, 1}, b.getExperienceTable().getData(), 1e-12);
        // Each case adds log P(A) + log P(B | A), and for the A=n case P(B=n | A=n) = 1 adds 0.
        // The AIC subtracts three free parameters, one for A and one per row of B.
        double ll = 3 * Math.log(0.75) + Math.log(0.25) + 2 * Math.log(2 / 3.0) + Math.log(1 / 3.0);
        assertEquals(ll, d.getLogLikelihood(), 1e-9);
        assertEquals(ll - 3, d.getAIC(), 1e-9);
    }

    @Test
    public void pcFindsTheEdgesOfAChainFromSampledCases() throws Exception {
        Domain d = new Domain();
        LabelledDCNode a = node(d, "A", "a0", "a1");
        LabelledDCNode b = node(d, "B", "b0", "b1");
        LabelledDCNode c = node(d, "C", "c0", "c1");
        b.addParent(a);
        c.addParent(b);
        // B and C get strong dependencies so the sampled cases show the chain, while A's table is
        // left as created.
        b.getTable().setData(new double[] {0.9, 0.1, 0.2, 0.8});
        c.getTable().setData(new double[] {0.85, 0.15, 0.1, 0.9});
        d.compile();
        // A fixed seed gives the same 600 cases on every run. Each simulate draws one
        // configuration, and newCase returns the index of a fresh case that receives every node's
        // sampled state.
        d.seedRandom(7);
        LabelledDCNode[] nodes = {a, b, c};
        for (int i = 0; i < 600; i++) {
            d.simulate();
            long k = d.newCase();
            for (LabelledDCNode n : nodes) {
                n.setCaseState(k, n.getSampledState());
            }
        }
        // The domain is uncompiled before structure learning, and the independence tests use a 1%
        // significance level.
        d.uncompile();
        d.setSignificanceLevel(0.01);

        d.learnStructure();

        // Only adjacency is checked, because A -> B -> C cannot be told apart from its reversed or
        // forked forms by data alone. The scores must put A and C above the level and A and B
        // below it.
        assertTrue(b.getParents().contains(a) || a.getParents().contains(b));
        assertTrue(c.getParents().contains(b) || b.getParents().contains(c));
        assertTrue(!c.getParents().contains(a) && !a.getParents().contains(c));
        assertTrue(a.getDataIndependency(c) > 0.01);
        assertTrue(a.getDataIndependency(b) < 0.01);
    }

    @Test
    public void adaptationUpdatesTablesAndExperienceByFractionalCounts() throws Exception {
        Domain d = new Domain();
        LabelledDCNode a = node(d, "A", "y", "n");
        LabelledDCNode b = node(d, "B", "y", "n");
        b.addParent(a);
        a.getTable().setData(new double[] {0.5, 0.5});
        // Experience 4 for A and 2 per parent state of B act as prior counts. Case 0 has A=y and
        // B=n, and case 1 has only B=y, with A missing.
        a.getExperienceTable().setData(new double[] {4});
        b.getExperienceTable().setData(new double[] {2, 2});
        d.setNumberOfCases(2);
        a.setCaseState(0, 0);
        b.setCaseState(0, 1);
        b.setCaseState(1, 0);
        d.compile();
        // Each case is entered, propagated and adapted in turn, so case 1 is weighed with the
        // tables that case 0 already updated.
        for (long k = 0; k < 2; k++) {
            d.enterCase(k);
            d.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
            d.adapt();
        }
        // Case 0 (A=y, B=n): P(A=y) = (2 + 1) / 5, P(B=y | A=y) = 1 / 3. Case 1 (B=y) gives
        // P(A=y | B=y) = 0.6 / 3 / (0.6 / 3 + 0.4 / 2) = 1/2, shared by both rows of B.
        assertArrayEquals(new double[] {7 / 12.0, 5 / 12.0}, a.getTable().getData(), 1e-12);
        // A after case 0 is (3, 2) / 5, and case 1 adds half a count to each state: (3.5, 2.5) / 6
        // = (7/12, 5/12), with experience 4 + 1 + 1.
        assertArrayEquals(new double[] {6}, a.getExperienceTable().getData(), 1e-12);
        // Row A=y of B starts at counts (1, 1). Case 0 makes it (1, 2), and case 1 adds half a
        // B=y, giving (1.5, 2) / 3.5. Row A=n gets the other half: (1.5, 1) / 2.5 = (.6, .4).
        // Experience grows as 2 + 1 + .5 and 2 + .5.
        assertArrayEquals(new double[] {3 / 7.0, 4 / 7.0, 0.6, 0.4}, b.getTable().getData(), 1e-12);
        assertArrayEquals(new double[] {3.5, 2.5}, b.getExperienceTable().getData(), 1e-12);
    }
}
