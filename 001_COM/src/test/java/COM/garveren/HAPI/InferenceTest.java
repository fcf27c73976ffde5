/*
 * Builds small Bayesian networks, an influence diagram and a conditional Gaussian model through
 * the node and domain API, then compiles them, enters evidence and propagates. Beliefs,
 * normalization constants, conflict, MAP configurations, means, variances and expected utilities
 * are compared with values worked out from the tables. Each test starts its own Domain, and the
 * chance helper makes named two-state discrete nodes. The last test checks that a query on an
 * uncompiled domain and impossible evidence raise their exceptions to the caller.
 */
package COM.garveren.HAPI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Compile, evidence, propagation and the analyses on small models whose answers are worked out by
 * hand, behind the licence check of the engine stand-in.
 */
public class InferenceTest {

    /**
     * With two states per node, a table over a node and one parent holds four numbers, one row per
     * parent state: {0.9, 0.1, 0.2, 0.8} is P(B | a0) = (.9, .1) and P(B | a1) = (.2, .8).
     */
    private static LabelledDCNode chance(Domain d, String name) throws ExceptionGarveren {
        LabelledDCNode n = new LabelledDCNode(d);
        n.setName(name);
        n.setNumberOfStates(2);
        return n;
    }

    /**
     * Absolute tolerance for comparisons with the hand-worked values.
     */
    private static final double EPS = 1e-9;

    /** A -> B -> C; P(A) = (.3, .7), P(B | A) = (.9, .1 | .2, .8), P(C | B) = (.7, .3 | .1, .9). */
    @Test
    public void chainWithEvidence() throws Exception {
        Domain d = new Domain();
        LabelledDCNode a = chance(d, "A");
        LabelledDCNode b = chance(d, "B");
        LabelledDCNode c = chance(d, "C");
        b.addParent(a);
        c.addParent(b);
        a.getTable().setData(new double[] {0.3, 0.7});
        b.getTable().setData(new double[] {0.9, 0.1, 0.2, 0.8});
        c.getTable().setData(new double[] {0.7, 0.3, 0.1, 0.9});
        d.compile();

        // Collects each node whose family (the node and its parents) lies inside some clique of
        // some junction tree. All three families must be found, so every table has a clique to
        // hold it.
        Set<Node> covered = new HashSet<>();
        for (JunctionTree t : d.getJunctionTrees()) {
            for (Clique q : t.getCliques()) {
                for (Node n : d.getNodes()) {
                    if (q.getMembers().contains(n) && q.getMembers().containsAll(n.getParents())) {
                        covered.add(n);
                    }
                }
            }
        }
        assertEquals(3, covered.size());
        // Prior P(B=0) = .3 * .9 + .7 * .2 = .27 + .14 = .41.
        assertEquals(0.41, b.getBelief(0), EPS);

        // With C=0, P(C=0) = .41 * .7 + .59 * .1 = .287 + .059 = .346 is the normalization
        // constant, and P(A=0, C=0) = .3 * (.9 * .7 + .1 * .1) = .3 * .64 = .192. A single finding
        // gives a conflict of P(c) / P(c) = 1.
        c.selectState(0);
        assertTrue(d.evidenceToPropagate());
        d.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
        assertFalse(d.evidenceToPropagate());
        assertEquals(0.346, d.getNormalizationConstant(), EPS);
        assertEquals(0.192 / 0.346, a.getBelief(0), EPS);
        assertEquals(1, d.getConflict(), EPS);

        NodeList ab = new NodeList();
        ab.add(a);
        ab.add(b);
        // Joint with C=0: (a0 b0) .3 * .9 * .7 = .189, (a1 b0) .7 * .2 * .7 = .098, (a0 b1) .3 *
        // .1 * .1 = .003 and (a1 b1) .7 * .8 * .1 = .056. Divided by .346 these give .546, .283,
        // .009 and .162, so three configurations reach 0.1, and (0, 0) comes first.
        d.findMAPConfigurations(ab, 0.1);
        assertEquals(3, d.getNumberOfMAPConfigurations());
        assertArrayEquals(new int[] {0, 0}, d.getMAPConfiguration(0));
        assertEquals(0.189 / 0.346, d.getProbabilityOfMAPConfiguration(0), EPS);

        // Adding A=0 makes the constant P(A=0, C=0) = .192. The conflict becomes P(A=0) * P(C=0) /
        // P(A=0, C=0), and P(B=0 | A=0, C=0) = .9 * .7 / (.9 * .7 + .1 * .1).
        a.selectState(0);
        d.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
        assertEquals(0.192, d.getNormalizationConstant(), EPS);
        assertEquals(0.3 * 0.346 / 0.192, d.getConflict(), EPS);
        assertEquals(0.63 / 0.64, b.getBelief(0), EPS);
    }

    /** Decision D (take, leave), chance X (dry .7, rain .3), U(D, X) = 20, 70, 100, 0. */
    @Test
    public void decisionWithOneUtility() throws Exception {
        Domain d = new Domain();
        LabelledDDNode dec = new LabelledDDNode(d);
        dec.setNumberOfStates(2);
        LabelledDCNode x = chance(d, "X");
        x.getTable().setData(new double[] {0.7, 0.3});
        UtilityNode u = new UtilityNode(d);
        u.addParent(dec);
        u.addParent(x);
        // The decision varies slowest: U(take, dry) = 20, U(take, rain) = 70, U(leave, dry) = 100,
        // U(leave, rain) = 0.
        u.getTable().setData(new double[] {20, 70, 100, 0});
        d.compile();

        // EU(take) = .7 * 20 + .3 * 70 = 35 and EU(leave) = .7 * 100 + .3 * 0 = 70. The domain
        // reports the better 70, and the decision's belief puts all its weight on leave.
        assertEquals(35, dec.getExpectedUtility(0), EPS);
        assertEquals(70, dec.getExpectedUtility(1), EPS);
        assertEquals(70, d.getExpectedUtility(), EPS);
        assertEquals(1, dec.getBelief(1), EPS);

        // Given rain, EU(take) = 70 and EU(leave) = 0, but the policy still chooses leave, so the
        // domain's expected utility is 0. After updatePolicies the policy moves to take, and the
        // utility node's expectation is 70.
        x.selectState(1);
        d.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
        assertEquals(70, dec.getExpectedUtility(0), EPS);
        assertEquals(0, d.getExpectedUtility(), EPS);
        d.updatePolicies();
        assertEquals(1, dec.getBelief(0), EPS);
        assertEquals(70, u.getExpectedUtility(), EPS);
    }

    /** A (.4, .6); Y | a0 ~ N(1, 1), Y | a1 ~ N(4, 4). */
    @Test
    public void continuousChildOfDiscreteParent() throws Exception {
        Domain d = new Domain();
        LabelledDCNode a = chance(d, "A");
        a.getTable().setData(new double[] {0.4, 0.6});
        ContinuousChanceNode y = new ContinuousChanceNode(d);
        y.addParent(a);
        // Alpha is the mean and gamma the variance of Y for the parent state in the second
        // argument: N(1, 1) under a0 and N(4, 4) under a1.
        y.setAlpha(1, 0);
        y.setGamma(1, 0);
        y.setAlpha(4, 1);
        y.setGamma(4, 1);
        d.compile();

        // Mixture mean .4 * 1 + .6 * 4 = 2.8. The variance is E[Y^2] - 2.8^2, where E[Y^2] = .4 *
        // (1 + 1^2) + .6 * (4 + 4^2) = 12.8, which gives 4.96.
        assertEquals(2.8, y.getMean(), EPS);
        assertEquals(0.4 * 2 + 0.6 * 20 - 2.8 * 2.8, y.getVariance(), EPS);

        // For the observation 2, (2 - 1)^2 / 2 and (2 - 4)^2 / (2 * 4) are both 0.5. Each parent
        // state is therefore weighted by its prior times exp(-0.5) over its normal density's
        // scale, and the sum p0 + p1 is the density of the evidence.
        y.enterValue(2);
        d.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
        double p0 = 0.4 * Math.exp(-0.5) / Math.sqrt(2 * Math.PI);
        double p1 = 0.6 * Math.exp(-0.5) / Math.sqrt(2 * Math.PI * 4);
        assertEquals(p0 / (p0 + p1), a.getBelief(0), EPS);
        assertEquals(p0 + p1, d.getNormalizationConstant(), EPS);
        assertEquals(2, y.getMean(), EPS);
        assertEquals(0, y.getVariance(), EPS);
    }

    @Test
    public void failuresReachTheCaller() throws Exception {
        Domain d = new Domain();
        LabelledDCNode a = chance(d, "A");
        NodeList l = new NodeList();
        l.add(a);
        try {
            d.getMarginal(l);
            fail("marginal of an uncompiled domain");
        } catch (ExceptionNotCompiled e) {
            // The error of the query survives the freeing of the node list.
        }
        d.compile();
        // Zero likelihood for both states makes the evidence impossible. Propagation then throws,
        // and the evidence stays marked as waiting to be propagated.
        a.enterFinding(0, 0);
        a.enterFinding(1, 0);
        try {
            d.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
            fail("impossible evidence propagated");
        } catch (ExceptionInconsistencyOrUnderflow e) {
            assertTrue(d.evidenceToPropagate());
        }
    }
}
