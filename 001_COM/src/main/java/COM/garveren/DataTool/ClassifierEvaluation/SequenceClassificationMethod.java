package COM.garveren.DataTool.ClassifierEvaluation;

import COM.garveren.DataTool.ClassifierEvaluation.ClassificationMethod.AnyCaseAboveThresholdSequenceResolver;
import COM.garveren.DataTool.ClassifierEvaluation.ClassificationMethod.ISequenceClassificationMethod;
import COM.garveren.DataTool.ClassifierEvaluation.ClassificationMethod.LastCaseHasTheValueSequenceResolver;
import COM.garveren.DataTool.ClassifierEvaluation.ClassificationMethod.MaxProbabilitySequenceResolver;
import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;

import java.util.List;

/**
 * SequenceClassificationMethod defines a set of methods strategies, to implement a model feedback
 * for sequence data. A sequence is a succession of measured values (states), and the class is associated
 * with the sequence instead of a single observation.
 */
public class SequenceClassificationMethod {
    /**
     * Starting threshold for the any-case resolver. setAnyThreshold can change it.
     */
    public final static double DEFAULT_THRESHOLD = 0.65;
    
    /**
     * Starts as resolverAnyCaseAboveThreshold. setCurrent accepts any strategy, including null.
     */
    private ISequenceClassificationMethod current;
    
    /**
     * Classification when the last event of the sequence have certain value
     */
    public final ISequenceClassificationMethod resolverLastCaseHasTheValue = new LastCaseHasTheValueSequenceResolver(); 
    
    /**
     * The default strategy for sequence classification, based on cases above a threshold
     */
    public final ISequenceClassificationMethod resolverAnyCaseAboveThreshold = new AnyCaseAboveThresholdSequenceResolver(DEFAULT_THRESHOLD);

    /**
     * Classification when a max probability of the sequence have the certain value, independently of order
     */
    public final ISequenceClassificationMethod resolverMaximumBelief = new MaxProbabilitySequenceResolver();
    
        
    /**
     * gets the current threshold value of the any case resolver.
     * @return current threshold value for any case resolver
     */
    public double getAnyThreshold(){
        // This cast holds because the field is final and always initialised with an
        // AnyCaseAboveThresholdSequenceResolver.
        return ((AnyCaseAboveThresholdSequenceResolver)resolverAnyCaseAboveThreshold).getThreshold();
    }
    
    /**
     * sets a new threshold only for the any case resolver algorithm.
     * @see resolverAnyCaseAboveThreshold
     * @param value
     */
    public void setAnyThreshold(double value){
        ((AnyCaseAboveThresholdSequenceResolver)resolverAnyCaseAboveThreshold).setThreshold(value);
    }

    public ISequenceClassificationMethod getCurrent() {
        return current;
    }

    public void setCurrent(ISequenceClassificationMethod current) {
        this.current = current;
    }
    
    public SequenceClassificationMethod() {
        current = resolverAnyCaseAboveThreshold;        
    }

    // treat each event as they are positive "cases"
    public static ISequenceClassificationMethod resolverLastCaseHasTheValueBinary = new ISequenceClassificationMethod(){
        // Only the last row of the sequence is checked for a value in col. A HAPI exception is
        // rethrown unchecked, and its cause is not kept.
        public boolean targetDataIsSet(SequenceDescription sequence, DataSet dataSet, long col){
            try {
                return dataSet.getDataItem(sequence.last, col)!=null;
            } catch (ExceptionGarveren ex) {
                throw new MultistateClassifierPerformanceModel.MultistateConfusionMatrixModelException();
            }            
        }

        public boolean targetBeliefNumberIsSet(SequenceDescription sequence, double [] probBelif, long col, double mi, double ma, double threshold) {
            // threshold must lie outside [mi, ma]. Otherwise it is not used.
            assert threshold<mi || threshold>ma;            
            // Both bounds are inclusive. Casting the row to int requires row indexes below 2^31.
            return probBelif[(int)sequence.last]>=mi && probBelif[(int) sequence.last] <=ma;
        }

        public int getClassifiedState(SequenceDescription sequence, DataSet dataSet, int [] states, List<Long> predictedValues) {
            return 0;
        }

        public long getClassifiedIndex(SequenceDescription sequence, long col){
            return 0;
        }

        public long getClassifiedIndexReverse(SequenceDescription sequence, long state) {
            return 0;
        }

        public void initializeCounter() {
        }

        public List<SequenceDescription> getUnclassifiedSequences(){
            return null;
        }

        public List<SequenceDescription> getMulticlassifiedSequences(List<Long> matrixNumbers, boolean isLabel) {
            return null;
        }

        public List<Long> getMulticlassifications(SequenceDescription seq) {
            return null;
        }


        public boolean usesThreshold() {
            return false;
        }

        public String getExplanation() {
            return null;
        }

        public double[] calculateBinaryBeliefs(long col, DataSet data, List<SequenceDescription> sequences, double nullProbability) throws ExceptionGarveren {
            // take the belief of the last event of each sequence
            double [] allbeliefs = data.getNumbers(col, 100); // any invalid number instead of null
            int len = sequences.size();
            double [] lastBeliefs = new double[len];
            for(int k=0; k<len; k++){
                // Returns one value per sequence in list order, so an empty list gives an empty
                // array.
                lastBeliefs[k] = allbeliefs[(int)sequences.get(k).last];
            }
            return lastBeliefs;
        }

        
    };

       
    // treat each event as they are positive "cases"
    public static ISequenceClassificationMethod resolverMaxBinary = new ISequenceClassificationMethod(){        
        public boolean targetDataIsSet(SequenceDescription sequence, DataSet dataSet, long col){
            try {
                // to return false is the sequence is full missing
                // otherwise, any case is marked as positive
                for(long t = sequence.first; t<= sequence.last; t++){
                    // Returns at the first row that holds a value. Only an all-missing sequence
                    // gives false.
                    if( dataSet.getDataItem(t, col)!=null ) return true;
                }
                return false;
            } catch (ExceptionGarveren ex) {
                throw new MultistateClassifierPerformanceModel.MultistateConfusionMatrixModelException();
            }            
        }

        public boolean targetBeliefNumberIsSet(SequenceDescription sequence, double [] probBelif, long col, double mi, double ma, double threshold) {
            assert threshold<mi || threshold>ma;
            for(long t = sequence.first; t<= sequence.last; t++){
                // True as soon as any row's belief lies within [mi, ma], bounds included.
                boolean isMarked = (probBelif[(int)t] >=mi && probBelif[(int) t] <=ma);
                if(isMarked) return true;
             }
            return false;
        }

        public int getClassifiedState(SequenceDescription sequence, DataSet dataSet, int [] states, List<Long> predictedValues) {
            return 0;
        }

        public long getClassifiedIndex(SequenceDescription sequence, long col){
            return 0;
        }

        public long getClassifiedIndexReverse(SequenceDescription sequence, long state) {
            return 0;
        }

        public void initializeCounter() {
        }

        public List<SequenceDescription> getUnclassifiedSequences() {
            return null;
        }

        public List<SequenceDescription> getMulticlassifiedSequences(List<Long> matrixNumbers, boolean isLabel) {
            return null;
        }

        public List<Long> getMulticlassifications(SequenceDescription seq) {
            return null;
        }


        public boolean usesThreshold() {
            return false;
        }

        public String getExplanation() {
            return null;
        }

        public double[] calculateBinaryBeliefs(long col, DataSet data, List<SequenceDescription> sequences, double nullProbability) throws ExceptionGarveren {
            // take the maximum non-null belief of each sequence
            double [] allbeliefs = data.getNumbers(col, 100); // any invalid number instead of null
            int len = sequences.size();
            double [] lastBeliefs = new double[len];
            for(int k=0; k<len; k++){
                // This value stays if every row equals nullProbability.
                double maybe = -Double.MAX_VALUE;
                SequenceDescription seq = sequences.get(k);
                for(long t=seq.first; t<=seq.last; t++){
                    double p = allbeliefs[(int)t];
                    // Missing entries were read as 100, so they are skipped only when the caller
                    // passes nullProbability = 100. For example, beliefs [0.2, 100, 0.7] then give
                    // 0.7.
                    if(p!=nullProbability)
                        maybe = Math.max(p, maybe);
                }
                lastBeliefs[k] = maybe;
            }
            return lastBeliefs;
        }

        
    };    

    
    
}
