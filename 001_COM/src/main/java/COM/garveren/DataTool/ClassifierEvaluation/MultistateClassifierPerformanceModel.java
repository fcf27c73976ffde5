package COM.garveren.DataTool.ClassifierEvaluation;

import COM.garveren.DataTool.ClassifierEvaluation.ClassificationMethod.ISequenceClassificationMethod;
import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.ExtendedDataSet;
import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * To predict the performance of multistate classification methods.
 * Structure a set of multistate predictions as a confusion matrix.
 * That is, use it to accumulate observed predicted vs. actual pairs,
 * and use it to estimate the likelihood of errors being made
 * by the classification method.
 * <p/>
 * Whilst a classification method has a N*M confusion matrix, A multistate classifier has a M*M confusion matrix,
 * where M is the number of states the classifier can yield as the predicted state.
 */
// A: Calculations in Non-sequence mode.
//
// 1: For each case: validity is checked on the basis of tests executed on DataItems:
// a) classified DataItems must be readable as non NAs
// b) Actual class DataItem must be one of the states given.
// The number of invalid cases is reported.
//
// 2: classification according to the state with the highest value.
// If two or more reach the max, the case is not counted in the matrix
// but reported as Multiclassified.
//
// B: Calculations in Sequence mode.
// 1: Each sequence is represented by a SequenceDescription.
// For each sequence: validity is checked on the basis of tests executed on DataItems:
// a) classified DataItems must be readable as non NAs
// b) Actual class DataItem must be one of the states given.
//    the class is taken at the END of the sequence.
// 2: sequences are then classified according to the current ISequenceClassificationMethod.
//    (This in particular may lead to unclassified and multiclassified sequences.)
// 3: uniquely classified sequences are counted in both matrices.
//    Multiclassified sequences are only counted in the full matrix, either divided among
//    the candidate classes or, if positive/negative groups are set up, restricted to the group.
public class MultistateClassifierPerformanceModel {
    public final int PRINTSPC = 10;

    /**
     * i,j is the number of cases which were classified in
     * state i where j was the true state.
     * <p/>
     * <br>NOTE: in accountingFull a case may be added in more than one cell of the matrix
     * in case of multiclassification, divided into fractions.
     */
    private int accounting[][];
    private double accountingFull[][];

    private List<String> stateNames;

    private long classIndex;

    //to be displayed in toString purely for reference purposes
    private String className;
    private int[] classStateColIndexes;
    private DataSet dataset;
    private int validCaseCount;
    private int totalCaseCount;
    private List<SequenceDescription> sequences;


    //a multiclassified case is still valid
    boolean[] validCases;

    private int[] caseClassifiedAs;

    private int[] trueClass;

    private SequenceClassificationMethod sequenceMethod;

    //states categorized positive
    List<String> positiveCases;

    //states categorized negative
    List<String> negativeCases;

    //indexes in stateList equivalent to positiveCases 
    int[] positiveGroupIndexes;

    //indexes in stateList equivalent to negativeCases
    int[] negativeGroupIndexes;

    //maps each case (Integer) to the list of state indexes that reached the highest value
    HashMap<Integer, List<Integer>> allIidClassifications;

    public static final boolean INCLUDE_REAL_REVERSE = false;
    public static final String UPARROW = "(^)";
    public static final String DOWNARROW = "(v)";

    /**
     * Lazily creates the holder, so a resolver is always available even if no method was set.
     */
    private ISequenceClassificationMethod getCurrentSeqResolver() {
        if (sequenceMethod == null)
            sequenceMethod = new SequenceClassificationMethod();
        return sequenceMethod.getCurrent();
    }

    public String getClassName() {
        return className;
    }

    private SequenceClassificationMethod getTheMethod() {
        if (sequenceMethod == null)
            sequenceMethod = new SequenceClassificationMethod();
        return sequenceMethod;
    }

    public SequenceClassificationMethod getSequenceMethod() {
        return getTheMethod();
    }

    public void setSequenceMethod(SequenceClassificationMethod sequenceMethod) {
        this.sequenceMethod = sequenceMethod;
    }

    /**
     * @param stateNames
     * @param stateCols null means equivalent to setup the classStateCols as equal to the stateNames
     * @param columnName
     */

    private MultistateClassifierPerformanceModel(List<String> stateNames, List<String> stateCols, DataSet dataset, String columnName, List<String> positiveCases, List<String> negativeCases) {

        assert stateNames != null;
        assert stateCols == null || stateCols.size() == stateNames.size();

        this.dataset = dataset;
        this.validCaseCount = 0;

        final int ROW = stateNames.size();
        this.accounting = new int[ROW][ROW];
        this.accountingFull = new double[ROW][ROW];

        // stateNames is copied so later changes to the caller's list cannot shift the state
        // indexes used by the matrices. The group lists are kept as given.
        this.stateNames = new ArrayList<String>();

        for (String t : stateNames) {
            this.stateNames.add(t);
        }
        className = columnName;
        // Missing class column fails construction at once. The message lists up to 100 rows of the
        // dataset.
        classIndex = DataMatrix.getColumnByName(dataset, columnName);
        if (classIndex < 0) {
            throw new MultistateConfusionMatrixModelException(columnName + " was not found in dataset: \n" + toStr(dataset));
        }
        // Throws if any state column is missing. The order follows stateNames, which
        // getClassifiedState__ relies on.
        classStateColIndexes = getClassStateColIndexes(stateNames, stateCols, dataset);

        assert invariant();

        this.positiveCases = positiveCases;
        this.negativeCases = negativeCases;

        // Group indexes are computed once here. A group name absent from stateNames maps to -1,
        // and null lists give empty arrays.
        positiveGroupIndexes = getIndexes(this.positiveCases, this.stateNames);
        negativeGroupIndexes = getIndexes(this.negativeCases, this.stateNames);
    }

    public void setSeqResolver(ISequenceClassificationMethod r) {
        getTheMethod().setCurrent(r);
    }

    /**
     * @param stateNames
     * @param classStateCols may be null as this implies classState NamesList =:= stateNames List
     * @param dataset
     * @param columnName
     * @return
     */
    public static MultistateClassifierPerformanceModel create(List<String> stateNames, List<String> classStateCols, DataSet dataset, String columnName) {
        // The arguments are checked here as well, because the constructor's asserts run only with
        // assertions enabled.
        if (stateNames != null && (classStateCols == null || classStateCols.size() == stateNames.size())) {
            return new MultistateClassifierPerformanceModel(stateNames, classStateCols, dataset, columnName, null, null);
        }
        throw new MultistateConfusionMatrixModelException("");
    }

    /**
     * @param stateNames
     * @param stateCols
     * @param dataset
     * @param columnName
     * @param positiveCases
     * @param negativeCases
     * @return
     */
    public static MultistateClassifierPerformanceModel create(List<String> stateNames, List<String> stateCols, DataSet dataset, String columnName, List<String> positiveCases, List<String> negativeCases) {
        if (stateNames != null && (stateCols == null || stateCols.size() == stateNames.size())) {
            return new MultistateClassifierPerformanceModel(stateNames, stateCols, dataset, columnName, positiveCases, negativeCases);
        }
        throw new MultistateConfusionMatrixModelException("");
    }


    /**
     * recognize if we are in sequence mode depending on the dataset given
     *
     * @return
     */
    private boolean isSequence() {
        // A failed lookup is treated as non-sequence data rather than an error.
        try {
            return SequenceDescription.sequenceIdIsSet(dataset);
        } catch (ExceptionGarveren ex) {
        }
        return false;
    }

    /**
     * @throws ExceptionGarveren
     */
    public void calculate() throws ExceptionGarveren {
        // sequences must be set before the branch, because calculate_seq and the sequence reports
        // read it. isSequence() swallows lookup errors and falls back to iid mode, but this call
        // lets ExceptionGarveren propagate.
        if (SequenceDescription.sequenceIdIsSet(dataset)) {
            sequences = SequenceDescription.getSequenceDescription(dataset);
        }

        if (!isSequence()) {
            calculate_iid();
        } else {
            calculate_seq();
        }
    }

    private int countValidCases() {
        int validCases = 0;
        for (int i = 0; i < this.validCases.length; i++) {
            if (this.validCases[i]) {
                validCases++;
            }
        }
        return validCases;
    }


    /**
     * use
     *
     * @param t        new values
     * @param operator new values = operator(old values)
     */
    private static void setAll(int[] t, IntUnaryOperator operator) {
        for (int i = 0; i < t.length; i++) {
            t[i] = operator.applyAsInt(t[i]);
        }
    }

    private static interface IntUnaryOperator {
        public int applyAsInt(int v);
    }

    /**
     * In this mode only accounting is filled. accountingFull stays all zero after reset(), and the
     * full-matrix getters and group reports read that zeroed table.
     */
    private void calculate_iid() throws ExceptionGarveren {
        final int caseCount = (int) dataset.getNumberOfRows();

        caseClassifiedAs = new int[caseCount];

        trueClass = new int[caseCount];
        // -1 marks cases whose true class was not determined, either because they are invalid or
        // because their class is outside stateNames.
        setAll(trueClass, new IntUnaryOperator() {

            public int applyAsInt(int arg0) {
                return -1;
            }
        });
        validCases = getValidCases();
        validCaseCount = countValidCases(validCases);

        totalCaseCount = validCases.length;

        reset();
        // Cleared before the loop so the unclassified and multiclassified lists reflect only this
        // run. Only valid rows get an entry, so invalid rows never show up in those lists.
        this.getAllIidClassifications().clear();

        for (int i = 0; i < caseCount; i++) {
            if (validCases[i]) {
                assert dataset.getDataItem(i, classIndex) != null;
                int classifiedIdx = getClassifiedState(i, dataset);
                caseClassifiedAs[i] = classifiedIdx;

                //trueClass is an index in the state space
                int trueClassIdx = stateNames.indexOf(dataset.getDataItem(i, classIndex));
                trueClass[i] = trueClassIdx;
                // A true class outside stateNames gives -1, and ties give -1. Such cases are left
                // out of the matrix but keep their recorded classifications.
                if (trueClassIdx >= 0 && classifiedIdx >= 0) {
                    accounting[classifiedIdx][trueClassIdx]++;
                }
            }
        }
    }

    /**
     * Rows of both matrices are the predicted state and columns the true state. Sequences are
     * indexed in the order of the sequences list, and that index is shared by validCases,
     * caseClassifiedAs and trueClass.
     */
    private void calculate_seq() throws ExceptionGarveren {
        assert sequences != null : "sequences have been set in consructor";

        assert positiveGroupIndexes != null;
        assert negativeGroupIndexes != null;

        validCases = getValidCases(sequences);

        validCaseCount = countValidCases(validCases);

        totalCaseCount = validCases.length;


        caseClassifiedAs = new int[sequences.size()];
        trueClass = new int[sequences.size()];
        setAll(trueClass, new IntUnaryOperator() {

            public int applyAsInt(int arg0) {
                return -1;
            }
        });

        reset();

        ISequenceClassificationMethod resolver = getCurrentSeqResolver();
        // Resets the resolver's counters, so the unclassified and multiclassified sequence lists
        // it reports cover only this run.
        resolver.initializeCounter();

        int idx = 0;

        List<Long> classifications = new ArrayList<Long>();

        // Null group lists were turned into empty index arrays by getIndexes, so no groups
        // configured means plain splitting.
        boolean noGroups = positiveGroupIndexes.length + negativeGroupIndexes.length == 0;

        for (SequenceDescription sequence : sequences) {
            if (validCases[idx]) {
                int classifiedIdx = resolver.getClassifiedState(sequence, dataset, classStateColIndexes, classifications);
                caseClassifiedAs[idx] = classifiedIdx;
                // The true class of a sequence is read at its last row.
                int trueClassIdx = stateNames.indexOf(dataset.getDataItem(sequence.last, classIndex));
                trueClass[idx] = trueClassIdx;
                if (trueClassIdx >= 0) {
                    if (classifiedIdx >= 0) {
                        accounting[classifiedIdx][trueClassIdx]++;
                        accountingFull[classifiedIdx][trueClassIdx] += 1;
                    } else if (noGroups) {
                        if (!classifications.contains((long) trueClassIdx)) {
                            double v = 1d / classifications.size();
                            for (long l : classifications) {
                                accountingFull[(int) l][trueClassIdx] += v;
                            }
                        } else {
                            accountingFull[trueClassIdx][trueClassIdx] += 1;
                        }
                    } else {
                        //multiclassification
                        int[] in1 = getSetIntersection(positiveGroupIndexes, classifications);
                        int[] in2 = getSetIntersection(negativeGroupIndexes, classifications);

                        if (in1.length > 0) {
                            //a case has been classified positive
                            int q = indexOf(in1, trueClassIdx);
                            if (q >= 0) {
                                accountingFull[in1[q]][trueClassIdx] += 1;
                            } else {
                                // For example, positive candidates {1, 3} with true class 0 add
                                // 0.5 to [1][0] and 0.5 to [3][0]. The split still sums to 1 per
                                // sequence, so sumFull() counts each sequence once.
                                double v = 1d / in1.length;
                                for (int i : in1) {
                                    accountingFull[i][trueClassIdx] += v;
                                }
                            }
                        } else if (in2.length > 0) {
                            //a case has been classified negative
                            int q = indexOf(in2, trueClassIdx);
                            if (q >= 0) {
                                accountingFull[in2[q]][trueClassIdx] += 1;
                            } else {
                                double v = 1d / classifications.size();
                                for (long l : classifications) {
                                    accountingFull[(int) l][trueClassIdx] += v;
                                }
                            }
                        } else {
                            double v = 1d / classifications.size();
                            for (long l : classifications) {
                                accountingFull[(int) l][trueClassIdx] += v;
                            }
                        }
                    }
                }
            }
            idx++;
        }
    }

    public int getValidCaseCount() {
        return validCaseCount;
    }

    private int countValidCases(boolean[] validCases) {
        int c = 0;
        for (int i = 0; i < validCases.length; i++) {
            if (validCases[i]) {
                c++;
            }
        }
        return c;
    }

    private static String tos(boolean[] v) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < v.length; i++) {
            sb.append(v[i]);
            if (i < v.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    private static String tos(int[] v) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < v.length; i++) {
            sb.append(v[i]);
            if (i < v.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * classStates are collected from the row that is the last row for each sequence
     *
     * @param sequences
     * @return the validity of each sequence. Only valid are counted by the calculate() method.
     * @throws ExceptionGarveren
     */
    public boolean[] getValidCases(List<SequenceDescription> sequences) throws ExceptionGarveren {
        // One flag per sequence, in the order of the sequences list.
        boolean[] validCases = new boolean[sequences.size()];

        ISequenceClassificationMethod resolver = getCurrentSeqResolver();

        //non-null class values
        DataUtil.updateColumnDataIsSet(
                dataset,
                classIndex,
                true,
                validCases, sequences, resolver);

        //...also, they need to be one of the names given
        DataUtil.updateAcceptedClass(dataset, classIndex, stateNames, validCases, sequences);

        //the class state columns need to hold numbers
        for (int i = 0; i < classStateColIndexes.length; i++) {
            DataUtil.updateColumnNumberIsSet(dataset,
                    classStateColIndexes[i],
                    validCases,
                    -Double.MAX_VALUE,
                    0.0,
                    1.0, sequences, resolver);
        }

        return validCases;
    }

    /**
     * @return the validity of each case. Only valid are counted by the calculate() method.
     * @throws ExceptionGarveren
     */
    public boolean[] getValidCases() throws ExceptionGarveren {
        // One flag per row, refined in turn by each check below. A case is valid only if it passes
        // all of them.
        boolean[] validCases = new boolean[(int) dataset.getNumberOfRows()];

        //non-null class values
        DataUtil.updateColumnDataIsSet(dataset, classIndex, true, validCases);
        //...also, they need to be one of the names given
        DataUtil.updateAcceptedClass(dataset, classIndex, stateNames, validCases, null);
        //the class state columns need to hold numbers
        for (int i = 0; i < classStateColIndexes.length; i++) {
            DataUtil.updateColumnNumberIsSet(
                    dataset,
                    classStateColIndexes[i],
                    validCases,
                    100.0,
                    0.0,
                    1.0);
        }

        return validCases;
    }


    /**
     * @param d
     * @param classState
     * @param posclassState
     * @param classifications
     * @return a list of length = #class.states, that for state i yields the number of the given sequences
     * whose true class (at the last row of the sequence) is state i
     * @throws ExceptionGarveren
     */
    public static List<Integer> countUccurrencesOfTrueClassInClassified(DataSet d, List<String> classState, long posclassState, List<SequenceDescription> classifications) throws ExceptionGarveren {

        List<Integer> n = new ArrayList<Integer>();

        for (int trueClass = 0; trueClass < classState.size(); trueClass++) {
            int numb = 0;
            for (SequenceDescription c : classifications) {
                int classifiedIdx = classState.indexOf(d.getDataItem(c.last, posclassState));
                if (classifiedIdx == trueClass) {
                    numb++;
                }
            }
            n.add(numb);
        }

        return n;
    }

    /**
     * @param d
     * @param classState
     * @param caseIndexes
     * @return a list of length = #class states, that for state i yields the number of the given cases
     * whose true class is state i
     * @throws ExceptionGarveren
     */
    public static List<Integer> countUccurrencesOfTrueClassInClassifiedCases(DataSet d, List<String> classState, long posclassState, List<Integer> caseIndexes) throws ExceptionGarveren {

        List<Integer> n = new ArrayList<Integer>();

        for (int trueClass = 0; trueClass < classState.size(); trueClass++) {
            int numb = 0;
            for (int i : caseIndexes) {
                int classifiedIdx = classState.indexOf(d.getDataItem(i, posclassState));
                if (classifiedIdx == trueClass) {
                    numb++;
                }
            }
            n.add(numb);
        }

        return n;
    }

    /**
     * @param d
     * @param classState
     * @param m2
     * @param posclassState
     * @return List of length = #(classState elements).
     * For ith element it is the number of sequences in multiclassification
     * with trueClass=classState(i) (i.e. the true value of the posclassState column for the youngest case) AND having i as one of the highest scores
     * @throws ExceptionGarveren
     */
    public static List<Integer> countMultiClassifiedInclCorrect(DataSet d, List<String> classState, ISequenceClassificationMethod m2, long posclassState) throws ExceptionGarveren {
        boolean includeUnclassifed = true;
        List<Integer> n = new ArrayList<Integer>();

        for (int trueClass = 0; trueClass < classState.size(); trueClass++) {
            int numb = 0;
            List<Long> indexes = Arrays.asList(new Long[]{(long) trueClass});
            List<SequenceDescription> multiClassifiedSequences = m2.getMulticlassifiedSequences(indexes, includeUnclassifed);
            for (SequenceDescription c : multiClassifiedSequences) {
                int classifiedIdx = classState.indexOf(d.getDataItem(c.last, posclassState));
                if (classifiedIdx == trueClass) {
                    numb++;
                }
            }
            n.add(numb);
        }

        return n;
    }

    /**
     * @param d
     * @param classState
     * @param m2
     * @param posclassState
     * @return List of length = #(classState elements).
     * For ith element it is the number of cases in multiclassification
     * with trueClass=classState(i) AND having i as one of the highest scores
     * @throws ExceptionGarveren
     */
    public static List<Integer> countMultiClassifiedInclCorrect(DataSet d, List<String> classState, MultistateClassifierPerformanceModel m2, long posclassState) throws ExceptionGarveren {
        boolean includeUnclassifed = true;
        List<Integer> n = new ArrayList<Integer>();

        for (int trueClass = 0; trueClass < classState.size(); trueClass++) {
            int numb = 0;
            List<Integer> indexes = Arrays.asList(new Integer[]{trueClass});
            List<Integer> multiClassifiedCases = m2.getMulticlassifiedCases(indexes, includeUnclassifed);
            for (int c : multiClassifiedCases) {
                int classifiedIdx = classState.indexOf(d.getDataItem(c, posclassState));
                if (classifiedIdx == trueClass) {
                    numb++;
                }
            }
            n.add(numb);
        }

        return n;
    }


    /**
     * @param list
     * @param n
     * @return index of n in list or else -1;
     */
    private static int indexOf(int[] list, int n) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == n) return i;
        }
        return -1;
    }

    /**
     * @param ia assume no duplicates
     * @param l  assume no duplicates
     * @return intersection of the 2 lists
     */
    private static int[] getSetIntersection(int[] ia, List<Long> l) {
        int count = 0;
        int intersections = ia.length;

        if (intersections == 0) return new int[0];

        for (int i : ia) {
            for (long m : l) {
                if (m == i) {
                    count++;
                }
            }
        }
        int[] ret = new int[count];
        int q = 0;

        for (int i = 0; i < intersections; i++) {
            for (long m : l) {
                if (m == ia[i]) {
                    ret[q] = ia[i];
                    q++;
                }
            }
        }
        return ret;
    }

    /**
     * @param statesUsedASCases
     * @param statesUsed
     * @return indexes to statesUsed for all the statesUsedASCases
     */
    private static int[] getIndexes(List<String> statesUsedASCases, List<String> statesUsed) {
        int[] statesOfPositives = new int[statesUsedASCases != null ? statesUsedASCases.size() : 0];
        for (int i = 0; i < statesOfPositives.length; i++) {
            statesOfPositives[i] = statesUsed.indexOf(statesUsedASCases.get(i));
        }
        return statesOfPositives;
    }

    /**
     * @return 2 rows of data
     * tabla with row1 = TP, row2=FN and headings "TP row1" and "FN row2"
     * @throws ExceptionGarveren
     */
    public DataSet getPositiveCasesReport() throws ExceptionGarveren {
        ExtendedDataSet tabla = new ExtendedDataSet();
        // Slot 0 holds the group total and slot 1+i the value for group state i. That is why the
        // arrays are one longer than the group.
        double[] TP = new double[1 + positiveGroupIndexes.length];
        double _TP = 0;

        double[] FP = new double[1 + positiveGroupIndexes.length];
        double _FP = 0;


        for (int i = 0; i < positiveGroupIndexes.length; i++) {
            int idx = positiveGroupIndexes[i];
            TP[1 + i] = accountingFull[idx][idx];
            _TP += TP[1 + i];
        }

        TP[0] = _TP;

        // For each group state this sums its column except the diagonal, which means cases of that
        // true state predicted as something else.
        for (int i = 0; i < positiveGroupIndexes.length; i++) {
            double v = 0;
            int idx = positiveGroupIndexes[i];
            for (int k = 0; k < stateNames.size(); k++) {
                if (idx != k) {
                    v += accountingFull[k][idx];
                }
            }
            FP[1 + i] = v;
            _FP += v;
        }

        FP[0] = _FP;

        tabla.addColumns("+");
        tabla.addColumns(positiveCases.toArray(new String[0]));
        tabla.addRowOfPrimitives(TP);
        tabla.addRowOfPrimitives(FP);

        tabla.setColSep("   ");

        // The row labels are written as prefixes into the first cell, so that cell reads for
        // example "TP 3.5".
        tabla.setDataItem(0, 0, "TP " + tabla.getDataItem(0, 0));
        tabla.setDataItem(1, 0, "FN " + tabla.getDataItem(1, 0));

        return tabla;
    }

    /**
     * @return 2 rows of data
     * tabla with row1 = TN, row2=FP and headings "TN row1" and "FP row2"
     * @throws ExceptionGarveren
     */
    public DataSet getNegativeCasesReport() throws ExceptionGarveren {
        ExtendedDataSet tabla = new ExtendedDataSet();
        // Uses the same layout as the positive report: slot 0 is the total and slot 1+i the state.
        double[] TN = new double[1 + negativeGroupIndexes.length];
        double _TN = 0;

        double[] FN = new double[1 + negativeGroupIndexes.length];
        double _FN = 0;


        for (int i = 0; i < negativeGroupIndexes.length; i++) {
            int idx = negativeGroupIndexes[i];
            TN[1 + i] = accountingFull[idx][idx];
            _TN += TN[1 + i];
        }

        TN[0] = _TN;

        // Sums the off-diagonal entries of the state's column, which are cases of that true state
        // predicted as another state.
        for (int i = 0; i < negativeGroupIndexes.length; i++) {
            double v = 0;
            int idx = negativeGroupIndexes[i];
            for (int k = 0; k < stateNames.size(); k++) {
                if (idx != k) {
                    v += accountingFull[k][idx];
                }
            }
            FN[1 + i] = v;
            _FN += v;
        }

        FN[0] = _FN;

        tabla.addColumns("+");
        tabla.addColumns(negativeCases.toArray(new String[0]));
        tabla.addRowOfPrimitives(TN);
        tabla.addRowOfPrimitives(FN);

        tabla.setColSep("   ");

        tabla.setDataItem(0, 0, "TN " + tabla.getDataItem(0, 0));
        tabla.setDataItem(1, 0, "FP " + tabla.getDataItem(1, 0));

        return tabla;
    }


    private boolean hasPositiveOrNegative() {
        return (positiveCases != null && positiveCases.size() > 0) || (negativeCases != null && negativeCases.size() > 0);
    }

    @Override
    public String toString() {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        PrintStream f = new PrintStream(bao);

        List<ExtendedDataSet> toDeleteList = new ArrayList<ExtendedDataSet>();

        try {

            long nTotal = dataset.getNumberOfRows();


            f.printf("Column containing Actual Class: %s\n", className);
            f.printf("Total Number of cases: %s\n", nTotal);

            long ntot = nTotal;

            if (isSequence()) {
                ntot = sequences.size();
                f.printf("Sequences: %s\n", ntot);
            }

            final boolean positiveOrNegative = hasPositiveOrNegative();

            // Ignored counts everything outside the unique-classification matrix: invalid cases
            // plus unclassified and multiclassified ones.
            if (!positiveOrNegative) {
                long inc = this.sum();
                long ign = ntot - inc;
                if (ign > 0) {
                    f.printf("Classified: %s, Ignorred:%s (of which %s were invalid)\n", inc, ign, ntot - countValidCases());
                }
                f.printf("Matrix:\n");
                f.printf("[actual]\n");
                ExtendedDataSet intMatrixAsData = getMatrixAsData(accounting, stateNames);
                toDeleteList.add(intMatrixAsData);
                f.print(intMatrixAsData);
                f.print("\n");
                f.printf("Error rate: %.2f", getErrorRate());
                f.print("%\n");
                f.print("\n");
                f.print("\n");
            }

            if (isSequence()) {

                ISequenceClassificationMethod resolver = getCurrentSeqResolver();

                List<SequenceDescription> unclasified = resolver.getUnclassifiedSequences();

                if (!positiveOrNegative) {
                    f.print("The following numbers are not included in the above Matrix:\n");

                    f.printf("\tUnclassified sequences: %s\n", unclasified.size());
                    f.printf("\tDistribution on %s: \n\t", dataset.getColumnName(classIndex));
                    List<Integer> s = countUccurrencesOfTrueClassInClassified(dataset, stateNames, classIndex, unclasified);
                    for (int i = 0; i < stateNames.size(); i++) {
                        f.printf("%s: %s%s  ", stateNames.get(i), s.get(i), i < stateNames.size() - 1 ? "," : "");
                    }

                    f.print("\n");

                    final boolean includeUnclassified = true;

                    List<SequenceDescription> multiclassified = resolver.getMulticlassifiedSequences(null, includeUnclassified);

                    f.print("\n");
                    f.printf("\n\tMulticlassified sequences: %s\n", multiclassified.size());
                    List<Integer> m = countUccurrencesOfTrueClassInClassified(dataset, stateNames, classIndex, multiclassified);
                    f.printf("\tDistribution on %s: \n\t", dataset.getColumnName(classIndex));

                    for (int i = 0; i < stateNames.size(); i++) {
                        f.printf("%s: %s%s  ", stateNames.get(i), m.get(i), i < stateNames.size() - 1 ? "," : "");
                    }

                    f.printf("\n\n\tCorrectly Multiclassified sequences\n\t(i.e. correct class included):\n");
                    List<Integer> m2 = countMultiClassifiedInclCorrect(dataset, stateNames, resolver, classIndex);
                    for (int i = 0; i < stateNames.size(); i++) {
                        f.printf("\t\t-incl. %s: %s\n", stateNames.get(i), m2.get(i));
                    }
                }

                // With groups configured, the sequence report shows only this full matrix and the
                // group summaries, not the integer matrix above.
                f.printf("Matrix: (including Multiclassified)\n");
                f.printf("[actual]\n");

                // Datasets made here are queued for deletion in the finally block, so they are
                // released even when a later step throws.
                ExtendedDataSet matrixAsData = getMatrixAsData(accountingFull, stateNames);
                toDeleteList.add(matrixAsData);
                f.println(matrixAsData);
                f.print("\n");
                f.printf("Error rate: %.2f", getErrorRateFull());
                f.print("%\n");

                if (positiveCases != null && positiveCases.size() > 0) {
                    // The projection keeps the group's columns, meaning true states, and gets the
                    // predicted-state labels back as its first column.
                    ExtendedDataSet project = matrixAsData.getProjection(positiveCases);
                    project.addColumn(0, project.newColumn("[predicted]"), stateNames);
                    toDeleteList.add(project);

                    f.println();
                    f.println("Positive group (+)");
                    f.println(project);

                    f.println("Positive group summary (+)");
                    ExtendedDataSet positiveReport = (ExtendedDataSet) getPositiveCasesReport();
                    toDeleteList.add(positiveReport);
                    f.print(positiveReport);
                }

                DataSet tab = null;
                if (negativeCases != null && negativeCases.size() > 0) {

                    ExtendedDataSet project = matrixAsData.getProjection(negativeCases);
                    project.addColumn(0, project.newColumn("[predicted]"), stateNames);
                    toDeleteList.add(project);

                    f.println();
                    f.println("Negative group (-)");
                    f.println(project);
                    f.println("Negative group summary (-)");
                    ExtendedDataSet negativeReport = (ExtendedDataSet) getNegativeCasesReport();
                    toDeleteList.add(negativeReport);
                    f.print(negativeReport);
                }
            } else {
                //iid
                List<Integer> unclasifiedCases = getUnclassifiedCases();

                final boolean includeUnclassified = true;

                List<Integer> multiclassifiedCases = getMulticlassifiedCases(null, includeUnclassified);

                if (unclasifiedCases.size() > 0 || multiclassifiedCases.size() > 0) {
                    f.print("The following numbers are not included in the above Matrix:\n");
                    List<Integer> m;

                    if (unclasifiedCases.size() > 0) {
                        f.printf("\tUnclassified cases: %s\n", unclasifiedCases.size());
                        f.printf("\tDistribution on %s: \n\t", dataset.getColumnName(classIndex));
                        m = countUccurrencesOfTrueClassInClassifiedCases(dataset, stateNames, classIndex, unclasifiedCases);
                        for (int i = 0; i < stateNames.size(); i++) {
                            f.printf("%s: %s%s  ", stateNames.get(i), m.get(i), i < stateNames.size() - 1 ? "," : "");
                        }
                    }
                    if (multiclassifiedCases.size() > 0) {
                        f.print("\n");
                        f.printf("\n\tMulticlassified cases: %s\n", multiclassifiedCases.size());
                        m = countUccurrencesOfTrueClassInClassifiedCases(dataset, stateNames, classIndex, multiclassifiedCases);
                        f.printf("\tDistribution on %s: \n\t", dataset.getColumnName(classIndex));

                        for (int i = 0; i < stateNames.size(); i++) {
                            f.printf("%s: %s%s  ", stateNames.get(i), m.get(i), i < stateNames.size() - 1 ? "," : "");
                        }

                        f.printf("\n\n\tCorrectly Multiclassified cases\n\t(i.e. correct class included):\n");
                        List<Integer> m2 = countMultiClassifiedInclCorrect(dataset, stateNames, this, classIndex);
                        for (int i = 0; i < stateNames.size(); i++) {
                            f.printf("\t\t-incl. %s: %s\n", stateNames.get(i), m2.get(i));
                        }
                    }
                }

            }
        } catch (ExceptionGarveren ex) {
            d.log(ex);
        } finally {
            // Delete failures are ignored so the report text is still returned.
            if (toDeleteList != null && toDeleteList.size() > 0)
                for (ExtendedDataSet tabla : toDeleteList) {
                    if (tabla != null && tabla.isAlive()) {
                        try {
                            tabla.delete();
                        } catch (Exception z) {
                        }
                    }
                }
        }
        f.flush();
        return bao.toString();
    }

    ExtendedDataSet getMatrixAsData(double[][] accounting, List<String> stateNames) {
        ExtendedDataSet dataset = null;
        try {
            dataset = new ExtendedDataSet();
            for (String stateName : stateNames) {
                dataset.newColumn(stateName);
            }

            for (double[] row : accounting) {
                dataset.addRowOfPrimitives(row);
            }

            // The label column goes last. Row k is labelled with state k because rows are
            // predicted states.
            long columnPred = dataset.newColumn("[predicted]");
            int k = 0;
            for (String stateName : stateNames) {
                dataset.setDataItem(k++, columnPred, stateName);
            }

            // Two decimals are used if any numeric item contains a '.', otherwise whole numbers.
            // For example, a 0.5 share prints as "0.50". Locale.US keeps '.' as the separator
            // whatever the default locale.
            boolean hasDecimals = false;
            for (int i = 0; i < dataset.getNumberOfColumns() && !hasDecimals; i++) {
                if (dataset.columnDataAreNumbers(i)) {
                    for (int j = 0; j < dataset.getNumberOfRows() && !hasDecimals; j++) {
                        String dataItem = dataset.getDataItem(j, i);
                        if (dataItem != null && dataItem.indexOf(".") >= 0) {
                            hasDecimals = true;
                        }
                    }
                }
            }
            if (hasDecimals) {

                dataset.setDecimalFormat(new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US)));
            } else {
                dataset.setDecimalFormat(new DecimalFormat("#0", new DecimalFormatSymbols(Locale.US)));
            }
            dataset.setColSep(" ");

            return dataset;
        } catch (ExceptionGarveren ex) {
            ex.printStackTrace();
        }

        return dataset;
    }

    ExtendedDataSet getMatrixAsData(int[][] accounting, List<String> stateNames) {
        ExtendedDataSet dataset = null;
        try {
            dataset = new ExtendedDataSet();
            for (String stateName : stateNames) {
                dataset.newColumn(stateName);
            }

            for (int[] row : accounting) {
                dataset.addRowOfPrimitives(row);
            }

            long columnPred = dataset.newColumn("[predicted]");
            int k = 0;
            for (String stateName : stateNames) {
                dataset.setDataItem(k++, columnPred, stateName);
            }

            dataset.setDecimalFormat(new DecimalFormat("#0", new DecimalFormatSymbols(Locale.US)));
            dataset.setColSep(" ");

            return dataset;
        } catch (ExceptionGarveren ex) {
            ex.printStackTrace();
        }

        return dataset;
    }

    /**
     * @param trueState
     * @param resultState
     * @return
     */
    public int get(String trueState, String resultState) {
        int n1 = stateNames.indexOf(trueState);
        int n2 = stateNames.indexOf(resultState);
        if (n1 < 0 || n2 < 0) {
            throw new MultistateConfusionMatrixModelException("illegal state parameters for matrix: " + resultState + ":" + n2 + ", " + trueState + ":" + n1);
        }

        // Rows are indexed by the predicted state and columns by the true state, so the arguments
        // are swapped relative to their order.
        return accounting[n2][n1];
    }


    /**
     * @return sum of all elements in the Matrix
     */
    public int sum() {
        int sum = 0;
        for (int i = 0; i < accounting.length; i++) {
            for (int j = 0; j < accounting[i].length; j++) {
                sum += accounting[i][j];
            }
        }
        return sum;
    }

    /**
     * @return sum of all elements in the Matrix
     */
    public double sumFull() {
        double sum = 0;
        for (int i = 0; i < accountingFull.length; i++) {
            for (int j = 0; j < accountingFull[i].length; j++) {
                sum += accountingFull[i][j];
            }
        }
        return sum;
    }

    /**
     * @return total cases - valid cases
     */
    public int ignored() {
        return totalCaseCount - validCaseCount;
    }

    /**
     * @return total cases
     */
    public int totalCases() {
        return totalCaseCount;
    }

    /**
     * @return sum of the off-diagonal elements in the Matrix
     */
    public int incorrect() {
        int n = 0;
        for (int i = 0; i < accounting.length; i++) {
            for (int j = 0; j < accounting[i].length; j++) {
                if (i != j) {
                    n += accounting[i][j];
                }
            }
        }
        return n;
    }

    /**
     * @return sum of the off-diagonal elements in the full Matrix
     */
    public double incorrectFull() {
        double n = 0;
        for (int i = 0; i < accountingFull.length; i++) {
            for (int j = 0; j < accountingFull[i].length; j++) {
                if (i != j) {
                    n += accountingFull[i][j];
                }
            }
        }
        return n;
    }

    /**
     * @return favorable cases
     */
    public int correct() {
        return sum() - incorrect();
    }


    /**
     * A percentage of the full matrix. An empty matrix gives 0/0, which is NaN.
     */
    public double getErrorRateFull() {
        double n = sumFull();
        double out;
        out = (100d * incorrectFull()) / n;
        return out;
    }

    /**
     * For example, [[5,1],[2,2]] sums to 10 with 3 off-diagonal, giving 30.0. An empty matrix
     * yields NaN.
     */
    public double getErrorRate() {
        double n = sum();
        double out;
        out = (100d * incorrect()) / n;
        return out;
    }


    static String toStr(DataSet d) {
        StringBuilder b = new StringBuilder();
        String del = "\t| ";
        try {
            final long MAX = 100;

            // At most 100 rows are printed.
            long nr = Math.min(d.getNumberOfRows(), MAX);
            for (int i = 0; i < d.getNumberOfColumns(); i++) {
                b.append(d.getColumnName(i) + del);
            }
            b.append("\n");
            for (int i = 0; i < nr; i++) {
                for (int j = 0; j < d.getNumberOfColumns(); j++) {
                    b.append(d.getDataItem(i, j) + del);
                }
                b.append("\n");
                if (i >= MAX) {
                    for (int j = 0; j < d.getNumberOfColumns(); j++) {
                        b.append("...\t| ");
                    }
                    break;
                }
            }
        } catch (ExceptionGarveren ex) {
            ex.printStackTrace();
        }

        return b.toString();
    }


    /**
     * @param classState    list of state names
     * @param posclassState column names holding the value of each state, or null if they equal classState
     * @return for each name from classState, the column index of the dataset in which it is listed as column header
     */
    public static int[] getClassStateColIndexes(List<String> classState, List<String> posclassState, DataSet d) throws MultistateConfusionMatrixModelException {
        // Entry i is the column holding the value of state i. When posclassState is given, it must
        // be parallel to classState. Any unknown column name throws.
        int n[] = new int[classState.size()];
        for (int i = 0; i < classState.size(); i++) {
            int x;
            if (posclassState == null)
                x = DataMatrix.getColumnByName(d, classState.get(i));
            else
                x = DataMatrix.getColumnByName(d, posclassState.get(i));
            if (x < 0) {
                throw new MultistateConfusionMatrixModelException("i=" + i + " classStates=" + classState + ", classStates.get(i)=" + classState.get(i));
            }
            n[i] = x;
        }
        return n;
    }


    private void reset() {
        reset(accounting);
        reset(accountingFull);
    }

    public static void reset(int[][] table) {
        for (int i = 0; i < table.length; i++) {
            for (int j = 0; j < table[i].length; j++) {
                table[i][j] = 0;
            }
        }
    }

    public static void reset(double[][] table) {
        for (int i = 0; i < table.length; i++) {
            for (int j = 0; j < table[i].length; j++) {
                table[i][j] = 0;
            }
        }
    }

    public int[][] getResult() {
        return accounting;
    }

    HashMap<Integer, List<Integer>> getAllIidClassifications() {
        if (allIidClassifications == null) {
            allIidClassifications = new HashMap<Integer, List<Integer>>();
        }
        return allIidClassifications;
    }


    /**
     * Classifies a case and records the states reaching the highest value in the iid classifications.
     *
     * @param caseIndex to be used with the dataset.
     * @return the classification or -1
     */

    protected int getClassifiedState(int caseIndex, DataSet ds) {
        return getClassifiedState__(caseIndex, ds, classStateColIndexes, getAllIidClassifications());
    }


    /**
     * just to export it out of the classes and test functional behaviour without constructing instances
     *
     * @param caseIndex          cases
     * @param dataset            the dataset containing the case
     * @param classStateColIndex
     * @param classHistory       current iid classification
     * @return the classification or -1
     */
    public static int getClassifiedState__(int caseIndex, DataSet dataset, int[] classStateColIndex, HashMap<Integer, List<Integer>> classHistory) {
        // Picks the state whose column holds the strictly highest value, and records every state
        // that reached that maximum in classHistory under caseIndex. A state's position in
        // classStateColIndex is its state index, so the returned value indexes stateNames. For
        // example, values [0.2, 0.7, 0.1] record [1] and return 1, while [0.2, 0.5, 0.5] record
        // [1, 2] and return -1. Values are compared against a starting max of -1, so a state has
        // to exceed -1 to become the maximum.
        double max = -1;
        double current;
        int classifiedIdx = -1;
        List<Integer> multiClassifications = new ArrayList<Integer>();
        try {
            for (int i = 0; i < classStateColIndex.length; i++) {
                // This relies on the validity checks, which ensure every state column of the case
                // holds a number. A null or non-numeric item throws from Double.valueOf instead of
                // being skipped.
                double value = Double.valueOf(dataset.getDataItem(caseIndex, classStateColIndex[i]));
                current = Math.max(max, value);
                if (current > max) {
                    max = current;
                    classifiedIdx = i;
                    multiClassifications.clear();
                    multiClassifications.add(i);
                } else if (current == value) {
                    multiClassifications.add(i);
                }
            }
        } catch (ExceptionGarveren ex) {
            throw new MultistateConfusionMatrixModelException();
        }
        classHistory.put(caseIndex, multiClassifications);
        // Ties and an empty list both count as no classification. The full list stays in
        // classHistory, so the report can still show the candidates.
        if (multiClassifications.size() != 1) {
            classifiedIdx = -1;
        }
        return classifiedIdx;
    }


    /**
     * @return list of cases without any classification
     */
    public List<Integer> getUnclassifiedCases() {
        List<Integer> unclassified = new ArrayList<Integer>();
        // Only cases recorded by the last iid calculation are considered. The list is empty when
        // nothing has been calculated.
        for (Integer caseIndex : getAllIidClassifications().keySet()) {
            assert getAllIidClassifications().get(caseIndex) != null : "All rows have been added with a non null list";
            if (getAllIidClassifications().get(caseIndex).size() == 0) {
                unclassified.add(caseIndex);
            }
        }
        return unclassified;
    }

    /**
     * @param l0 assume not duplicates!!!!
     * @param l1 assume not duplicates!!!!
     * @return true if any overlap, such that it suffices with an equality check iteration
     */
    private static boolean haveValuesInCommon(List<Integer> l0, List<Integer> l1) {
        for (Integer common : l0) {
            if (l1.contains(common)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filter set of cases in multiclassification that include some group
     * given the parameters.
     *
     * @param includeClasses if null or empty: all multiclassified cases are returned, and couldRejectFilter is ignored
     * @param couldRejectFilter if true the cases sharing some class with the filter are kept, otherwise the cases sharing none.
     * @return
     */
    public List<Integer> getMulticlassifiedCases(List<Integer> includeClasses, boolean couldRejectFilter) {

        List<Integer> multiclassified = new ArrayList<Integer>();

        if (getAllIidClassifications() == null || getAllIidClassifications().size() == 0)
            return multiclassified;

        for (Integer caseIndex : getAllIidClassifications().keySet()) {
            List<Integer> classifiedSoFar = getAllIidClassifications().get(caseIndex);
            assert classifiedSoFar != null : "All sequences have been added with a non null list";
            // Single-state lists are unique classifications and empty ones are unclassified.
            // Neither counts here.
            if (classifiedSoFar.size() <= 1)
                continue;

            else if (includeClasses == null || includeClasses.size() == 0) {
                multiclassified.add(caseIndex);
            } else {
                boolean haveValuesInCommon = haveValuesInCommon(includeClasses, classifiedSoFar);
                // true keeps cases sharing a class with includeClasses. false keeps cases sharing
                // none.
                if (couldRejectFilter) {
                    if (haveValuesInCommon)
                        multiclassified.add(caseIndex);
                } else {
                    if (!haveValuesInCommon)
                        multiclassified.add(caseIndex);
                }
            }
        }


        return multiclassified;
    }


    public List<Integer> getMulticlassifications(int caseIndex) {
        return getAllIidClassifications().get(caseIndex);
    }


    /**
     * Requires at least one state, a square first row and no null or empty state names. It is only
     * evaluated through assert.
     */
    public boolean invariant() {
        if (accounting == null || stateNames == null) {
            return false;
        }
        assert accounting != null;
        assert stateNames != null;
        final int n = accounting.length;
        if (n <= 0) {
            return false;
        }
        if (accounting[0].length != n) {
            return false;
        }
        if (stateNames.size() != n) {
            return false;
        }
        for (String v : stateNames) {
            if (v == null || v.equals("")) {
                return false;
            }
        }
        return true;
    }

    public static List<String> getAllStates(String classColumn, DataSet dataset) throws ExceptionGarveren {
        List<String> classStates = new ArrayList<String>();
        String[] a = dataset.getDistinctValues(DataMatrix.getColumnByName(dataset, classColumn));
        for (int i = 0; i < a.length; i++) {
            classStates.add(a[i]);
        }
        return classStates;
    }

    public static List<String> getAllColNames(DataSet dataset) throws ExceptionGarveren {
        List<String> colNames = new ArrayList<String>();
        long x = dataset.getNumberOfColumns();
        for (int i = 0; i < x; i++) {
            colNames.add(dataset.getColumnName(i));
        }
        return colNames;
    }

    /**
     * Outputs, for each case or sequence, the true value and what it was classified as,
     * "Unclassified" if there is no classification and "Invalid" for invalid cases.
     *
     * @return the result table
     */
    public DataSet getClassificationResultAsTable() throws ExceptionGarveren {
        if (accounting == null || validCases == null) {
            throw new MultistateConfusionMatrixModelException("Classification Was not calculated");
        }


        if (this.isSequence()) {
            return getClassificationResultAsTableInSequenceMode();
        } else {
            return getClassificationResultAsTableInIIDMode();
        }
    }

    private DataSet getClassificationResultAsTableInSequenceMode() throws ExceptionGarveren {
        assert isSequence() : "assuming sequence mode";
        if (accounting == null || validCases == null) {
            throw new MultistateConfusionMatrixModelException("Classification Was not calculated");
        }
        String classifiedClassColumnName = "";

        ExtendedDataSet ds = new ExtendedDataSet();
        ISequenceClassificationMethod resolver = getCurrentSeqResolver();

        long
                sequenceIdColumn = ds.newColumn(dataset.getColumnName(SequenceDescription.getSequenceIDIndex(dataset))),
                sequenceStartColumn = ds.newColumn("start"),
                sequenceEndColumn = ds.newColumn("end"),
                trueClassColumn = ds.newColumn(dataset.getColumnName(classIndex)),
                classifiedAsColumn = ds.newColumn("classified as");
        // Each state gets two adjacent columns, "(^)" then "(v)". The list stores only the first,
        // and the code reaches the second as index + 1, so the two newColumn calls must stay
        // together and in this order.
        List<Long> matlib35ishColumns = new ArrayList<Long>();
        int n0;
        for (n0 = 0; n0 < classStateColIndexes.length; n0++) {
            matlib35ishColumns.add(ds.newColumn(this.stateNames.get(n0) + "(^)"));
            ds.newColumn(this.stateNames.get(n0) + "(v)");
        }

        final int caseCount = validCases.length;
        long caseRowNr;
        SequenceDescription sequence;
        int trueClassIndex;
        StringBuilder classifedAsBuilder = new StringBuilder();

        for (int i = 0; i < caseCount; i++) {
            caseRowNr = ds.newRow();
            // Every arrow cell is blanked first, so states outside this sequence's classifications
            // show empty cells rather than nothing.
            for (long nj : matlib35ishColumns) {
                ds.setDataItem(i, nj, "");
                ds.setDataItem(i, nj + 1, "");

            }
            sequence = sequences.get(i);
            // Rows are created one per sequence, so the new row's index must equal the sequence
            // index i.
            assert caseRowNr == i;
            ds.setDataItem(caseRowNr, sequenceIdColumn, sequence.id);
            ds.setDataItem(caseRowNr, sequenceStartColumn, "" + sequence.first);
            ds.setDataItem(caseRowNr, sequenceEndColumn, "" + sequence.last);
            //the true class is written irrespective of whether the sequence is valid
            String classValue;
            // The true class is read at the sequence's last row, like in calculate_seq.
            classValue = dataset.getDataItem(sequence.last, classIndex);
            trueClassIndex = this.stateNames.indexOf(classValue);
            ds.setDataItem(i, trueClassColumn, classValue);
            classifedAsBuilder.setLength(0);
            if (validCases[i]) {
                List<Long> classes = resolver.getMulticlassifications(sequence);
                //restrict to the positive or negative group, if any
                classes = getGroupClassifications(classes, sequence, trueClassIndex);

                if (classes.size() > 0) {
                    long yngDistNorm;
                    long dist;
                    long c1;
                    for (long classification : classes) {
                        c1 = classification;
                        classifedAsBuilder.append(this.stateNames.get((int) classification) + " ");
                        // One pair of arrow cells is written for each candidate state. A uniquely
                        // classified sequence fills exactly one pair.
                        yngDistNorm = resolver.getClassifiedIndex(sequence, classification);
                        // This is the distance counted from the other end of the sequence. For
                        // example, first=10, last=19 and a resolver index of 3 give 6.
                        dist = sequence.last - sequence.first - yngDistNorm;
                        c1 = matlib35ishColumns.get((int) c1);
                        ds.setDataItem(caseRowNr, c1, "" + yngDistNorm);
                        ds.setDataItem(caseRowNr, c1 + 1, "" + dist);

                    }
                } else {
                    classifedAsBuilder.append("Unclassified");
                }
            } else {
                classifedAsBuilder.append("Invalid");
            }

            ds.setDataItem(i, classifiedAsColumn, classifedAsBuilder.toString());
        }
        return ds;
    }


    /**
     * Limits the classifications of a multiclassified sequence to the groups set up for this instance.
     * If the true class is among the group classifications, only it is returned.
     * Classifications outside any group are returned unaltered.
     *
     * @param classes        some classifications list pertaining to a single prediction
     * @param trueClassIndex index of the true class
     * @param sequence       not used
     * @return a pruned list of classifications according to the setup groups of this instance
     */
    public List<Long> getGroupClassifications(List<Long> classes, SequenceDescription sequence, int trueClassIndex) {
        List<Long> classifications = new ArrayList<Long>();

        int[] in1 = getSetIntersection(positiveGroupIndexes, classes);
        int[] in2 = getSetIntersection(negativeGroupIndexes, classes);

        if (in1.length > 0) {
            int q = indexOf(in1, trueClassIndex);
            if (q >= 0) {
                classifications.add(new Long(in1[q]));
            } else {
                for (int i : in1) {
                    classifications.add(new Long(i));
                }
            }
        } else if (in2.length > 0) {
            int q = indexOf(in2, trueClassIndex);
            if (q >= 0) {
                classifications.add(new Long(in2[q]));
            } else {
                for (long i : classes) {
                    classifications.add(new Long(i));
                }
            }
        } else {
            for (long i : classes) {
                classifications.add(new Long(i));
            }
        }

        return classifications;
    }


    /**
     * Outputs the true value of each case and its classification: the classified state,
     * the states of a multiclassification, "Unclassified" or, for invalid cases, "Invalid".
     *
     * @return the result table
     */

    private DataSet getClassificationResultAsTableInIIDMode() throws ExceptionGarveren {
        assert !isSequence() : "assuming IID mode";

        if (accounting == null || validCases == null) {
            throw new MultistateConfusionMatrixModelException("Classification Was not calculated");
        }

        ExtendedDataSet ds = new ExtendedDataSet();

        getCurrentSeqResolver();
        long
                trueClassColumn = ds.newColumn(dataset.getColumnName(classIndex)),
                classifiedAsColumn = ds.newColumn("classified as");

        final int caseCount = validCases.length;

        // Each pass appends one row. The next i is the new row's index plus one, so the loop stops
        // once caseCount rows exist and row i matches case i.
        for (int i = 0; i < caseCount; i = (int) ds.newRow() + 1) {
        }

        for (int i = 0; i < caseCount; i++) {
            ds.setDataItem(i, trueClassColumn, dataset.getDataItem(i, classIndex));

        }

        List<Integer> classifications;

        boolean inclUnknown = true;
        List<Integer> multiClassified = getMulticlassifiedCases(null, inclUnknown);
        StringBuilder classifedAsBuilder = new StringBuilder();

        for (int i = 0; i < caseCount; i++) {
            classifedAsBuilder.setLength(0);
            if (validCases[i]) {
                // caseClassifiedAs is only meaningful for valid cases. Invalid ones keep the array
                // default, so the validity test above must come first.
                if (caseClassifiedAs[i] >= 0) {
                    classifedAsBuilder.append(stateNames.get(caseClassifiedAs[i]));
                } else {
                    // A valid case without a unique class is either a tie, listed by state name,
                    // or has an empty candidate list, reported as Unclassified.
                    if (multiClassified.contains(i)) {
                        classifications = getMulticlassifications(i);
                        for (int classification : classifications) {
                            classifedAsBuilder.append(stateNames.get(classification) + " ");
                        }
                    } else {
                        classifedAsBuilder.append("Unclassified");
                    }
                }
            } else {
                classifedAsBuilder.append("Invalid");
            }

            ds.setDataItem(i, classifiedAsColumn, classifedAsBuilder.toString());
        }
        return ds;
    }

    public static class MultistateConfusionMatrixModelException extends RuntimeException {

        public MultistateConfusionMatrixModelException() {
        }

        public MultistateConfusionMatrixModelException(String string) {
            super(string);
        }

        public MultistateConfusionMatrixModelException(Exception e) {
            super(e);
        }

    }

    public static class TimeGainStats {
        //of non-NAN
        public int cases;
        public double avg;
        /**
         * Integer.MAX_VALUE and its negation act as "no value yet" sentinels for min and max.
         */
        public double min = Integer.MAX_VALUE;
        public double max = -Integer.MAX_VALUE;
        /**
         * Shared by all instances and 0 unless assigned, which makes the "time" row 0.
         */
        static double deltaTime;

        @Override
        public String toString() {
            ExtendedDataSet d = convertTimeGainStatsToData(this);

            String s = d.toString();
            try {
                d.delete();
            } catch (ExceptionGarveren ex) {

            }

            return s;
        }


        //combines two statistics, weighting the averages by their case counts
        public TimeGainStats plus(TimeGainStats o) {
            TimeGainStats result = new TimeGainStats();
            result.cases = cases + o.cases;
            if (result.cases > 0) {
                result.avg = (cases * avg + o.cases * o.avg) / result.cases;
                result.max = Math.max(max, o.max);
                result.min = Math.min(min, o.min);
            }
            return result;
        }


    }

    /**
     * Returns null for a null identifier. Only rows whose selection column equals identifier and
     * whose time value parses to a non-NaN number are counted. avg holds the running sum until the
     * final division.
     */
    public static TimeGainStats calculateTimeGain(ExtendedDataSet data, long timeAxis, String selectionColumn, String identifier) {
        TimeGainStats timeStats = null;
        if (identifier == null) {
            return timeStats;
        }
        try {
            long idx = data.getColumnIndex(selectionColumn);

            long nr = data.getNumberOfRows();
            timeStats = new TimeGainStats();
            for (long i = 0; i < nr; i++) {
                String id, v;
                v = data.getDataItem(i, timeAxis);
                if (v != null) {
                    id = data.getDataItem(i, idx);
                    if (identifier.equals(id)) {
                        try {
                            double val = Double.valueOf(v);
                            if (!Double.isNaN(val)) {
                                timeStats.cases++;
                                timeStats.avg += val;
                                timeStats.min = Math.min(val, timeStats.min);
                                timeStats.max = Math.max(val, timeStats.max);
                            }
                        } catch (NumberFormatException ex) {
                            //not a number: the value is skipped
                        }

                    }
                }
            }
            if (timeStats.cases != 0) {
                timeStats.avg /= timeStats.cases;
            }
        } catch (ExceptionGarveren ex) {
            d.log(ex);
        }

        return timeStats;
    }

    public static ExtendedDataSet convertTimeGainStatsToData(TimeGainStats timeStats) {
        ExtendedDataSet ds = null;
        if (timeStats == null) {
            return ds;
        }
        String val = "null";
        try {
            ds = new ExtendedDataSet();
            ds.setColSep("   ");
            ds.setDecimalFormat(new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US)));
            ds.addColumns("", "avg", "min", "max");

            // The first column's header is set to the case count. With no cases every statistic
            // prints as "-".
            if (timeStats.cases == 0) {
                ds.addRow(new String[]{"time steps", "-", "-", "-"});
                ds.addRow(new String[]{"time", "-", "-", "-"});
                ds.setColumnName(0, "" + timeStats.cases);
            } else {
                ds.addRow(new String[]{"time steps", "" + timeStats.avg, "" + timeStats.min, "" + timeStats.max});
                ds.addRow(new String[]{"time", "" + timeStats.avg * TimeGainStats.deltaTime, "" + timeStats.min * TimeGainStats.deltaTime, "" + timeStats.max * TimeGainStats.deltaTime});
                ds.setColumnName(0, "" + timeStats.cases);
            }
        } catch (ExceptionGarveren ex) {
            d.log(ex);
        }

        return ds;
    }

    /**
     * Same accumulation as calculateTimeGain, but the table is built directly with the given
     * deltaTime. For example, values 2 and 4 with deltaTime 0.5 give avg 3 steps and 1.5 time.
     */
    public static ExtendedDataSet calculateTimeGainData(ExtendedDataSet data, double deltaTime, long timeAxis, String selectionColumn, String identifier) {
        ExtendedDataSet ds = null;
        if (identifier == null) {
            return ds;
        }
        int cases = 0;
        double avg = 0d, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        try {
            long idx = data.getColumnIndex(selectionColumn);

            long nr = data.getNumberOfRows();
            ds = new ExtendedDataSet();
            ds.setColSep("   ");
            ds.setDecimalFormat(new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US)));
            ds.addColumns("", "avg", "min", "max");


            for (long i = 0; i < nr; i++) {
                String id, v;

                v = data.getDataItem(i, timeAxis);
                if (v != null) {
                    id = data.getDataItem(i, idx);
                    if (identifier.equals(id)) {
                        try {
                            double val = Double.valueOf(v);
                            if (!Double.isNaN(val)) {
                                cases++;
                                avg += val;
                                min = Math.min(val, min);
                                max = Math.max(val, max);
                            }
                        } catch (NumberFormatException ex) {
                            //not a number: the value is skipped
                        }

                    }
                }
            }
            // With no matching numeric rows the table shows "-", so the sentinel min and max are
            // never printed.
            if (cases == 0) {
                ds.addRow(new String[]{"time steps", "-", "-", "-"});
                ds.addRow(new String[]{"time", "-", "-", "-"});
                ds.setColumnName(0, "" + cases);
            } else {
                avg /= cases;
                ds.addRow(new String[]{"time steps", "" + avg, "" + min, "" + max});
                ds.addRow(new String[]{"time", "" + avg * deltaTime, "" + min * deltaTime, "" + max * deltaTime});
                ds.setColumnName(0, "" + cases);
            }
        } catch (ExceptionGarveren ex) {
            d.log(ex);
        }

        return ds;
    }


}
