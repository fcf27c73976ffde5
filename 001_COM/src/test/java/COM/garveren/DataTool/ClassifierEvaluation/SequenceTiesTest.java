/*
 * Checks, on a data set of two sequences, that the multistate classifier performance model reports
 * only the first sequence as multiclassified, with each sequence resolver in turn. The first row
 * has equal beliefs 0.5 for A and B, and the second favours A with 0.9. The model is built once
 * from the data set and its sequence method is fetched once. For each resolver, the test sets it
 * on the model and recalculates, then asks the current method for the multiclassified sequences.
 */
package COM.garveren.DataTool.ClassifierEvaluation;

import static org.junit.Assert.assertEquals;

import COM.garveren.DataTool.ClassifierEvaluation.ClassificationMethod.ISequenceClassificationMethod;
import COM.garveren.DataTool.ExtendedDataSet;
import COM.garveren.DataTool.SequenceDescription;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Multistate classifier performance over sequences: each sequence keeps its own tied states,
 * although the model hands every resolver one list that it refills per sequence.
 */
public class SequenceTiesTest {

    @Test
    public void onlyTheTiedSequenceIsMulticlassified() throws Exception {
        ExtendedDataSet ds = new ExtendedDataSet();
        ds.addColumns("[sid]SEQ", "Real", "P(Real=A)", "P(Real=B)");
        ds.addRow("0", "A", "0.5", "0.5");
        ds.addRow("1", "A", "0.9", "0.1");
        List<SequenceDescription> sequences = SequenceDescription.getSequenceDescription(ds);
        MultistateClassifierPerformanceModel conf = MultistateClassifierPerformanceModel.create(
                Arrays.asList("A", "B"), Arrays.asList("P(Real=A)", "P(Real=B)"), ds, "Real");
        SequenceClassificationMethod method = conf.getSequenceMethod();
        // Both resolvers run on the same model and method, so the second pass also checks that
        // calculate after setSeqResolver replaces the first pass's results. The resolver's
        // toString labels a failing assertion.
        for (ISequenceClassificationMethod resolver : new ISequenceClassificationMethod[] {method.resolverMaximumBelief, method.resolverLastCaseHasTheValue}) {
            conf.setSeqResolver(resolver);
            conf.calculate();
            assertEquals(resolver.toString(), Arrays.asList(sequences.get(0)),
                    method.getCurrent().getMulticlassifiedSequences(null, true));
        }
    }
}
