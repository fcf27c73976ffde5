package COM.garveren.DataTool.ClassifierEvaluation;

import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;

import java.util.List;

/**
 * Per-sequence view of the rows. It decides whether a sequence's class data and beliefs are set
 * and which state it is classified as. It also collects unclassified and multiclassified sequences
 * for reporting.
 */
public interface ISequenceResolver
{
    // initialize counters
    public void initializeCounter();
    
    // register data in a single sequence
    public boolean targetDataIsSet(
       SequenceDescription sequence, 
       DataSet dataSet, 
       long idActualClass
    ); 
    

    /**
     * @return the classified state of the sequence
     */
    public int getClassifiedState(
        SequenceDescription sequence,
        DataSet dataFile,
        int[] validTargetTableIndices,
        List<Long> listBeliefColumns
    );
    
    // with respect to chosen beliefColumns 
    public boolean targetBeliefNumberIsSet(
        SequenceDescription sequence,
        double[] dataBelief,
        long columnTargetClass,
        double lowerBound,
        double upperBound,
        double missingNumber
    );
    
    // retrieving lists for result analysis and result reporting
    public List<SequenceDescription> getUnclassifiedSequences(); 
    public List<SequenceDescription> getMulticlassifiedSequences(List<Long> beliefColumns, boolean includeNearTie); 
    public List<Long> getMulticlassifications(SequenceDescription seq);
    
    public long getClassifiedIndex(SequenceDescription seqDesc, long offsetClassifiedPattern);
    public long getClassifiedIndexReverse(SequenceDescription seqDesc, long offsetClassifiedPattern);
    
    public boolean usesThreshold();
    public String toString();
    public String getExplanation();
    
    /**
     * The only method declared to throw ExceptionGarveren, so callers must handle it.
     */
    public double resolveBinaryBelief(
        int TARGET, 
        double[] thisRowBelief, 
        List<SequenceDescription> seqs, 
        double absoluteAcceptanceThreshold
    ) throws ExceptionGarveren;
}
