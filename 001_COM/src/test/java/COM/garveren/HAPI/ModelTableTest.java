/*
 * Builds a numbered parent Rate with values 0.5 and 2 and an interval child Time with bounds 0, 1,
 * 3 and infinity. Time gets a model whose expression 0 is Exponential(Rate). The test generates
 * Time's table and checks every cell against the exponential probability of its interval.
 */
package COM.garveren.HAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A table generated from a model whose expression is a distribution, behind the licence check of
 * the engine stand-in.
 */
public class ModelTableTest {

    @Test
    public void intervalTableFromExponentialOfTheParent() throws Exception {
        Domain d = new Domain();
        NumberedDCNode rate = new NumberedDCNode(d);
        rate.setName("Rate");
        rate.setNumberOfStates(2);
        rate.setStateValue(0, 0.5);
        rate.setStateValue(1, 2);
        IntervalDCNode time = new IntervalDCNode(d);
        time.setNumberOfStates(3);
        double[] bounds = {0, 1, 3, Double.POSITIVE_INFINITY};
        for (int i = 0; i < bounds.length; i++) {
            time.setStateValue(i, bounds[i]);
        }
        time.addParent(rate);
        Model model = new Model(time, new NodeList());
        model.setExpression(0, "Exponential(Rate)", null);
        assertTrue(model.getExpression(0) instanceof ExponentialDistribution);

        time.generateTable();

        double[] data = time.getTable().getData();
        double[] lambda = {0.5, 2};
        for (int r = 0; r < 2; r++) {
            for (int s = 0; s < 3; s++) {
                // Cell (r, s) is exp(-λ lo) - exp(-λ hi). For Rate 2 and [1, 3) this is exp(-2) -
                // exp(-6), about .1329, and the last interval gives exp(-3λ) because exp(-∞) is 0.
                // Rows follow the parent state, three cells each.
                double expected = Math.exp(-lambda[r] * bounds[s]) - Math.exp(-lambda[r] * bounds[s + 1]);
                assertEquals(expected, data[3 * r + s], 1e-12);
            }
        }
        assertTrue(model.tableIsGenerated());
    }
}
