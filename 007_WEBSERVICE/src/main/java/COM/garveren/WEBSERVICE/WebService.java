package COM.garveren.WEBSERVICE;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Properties;
import java.util.concurrent.Semaphore;
import org.eclipse.jetty.server.Server;

// Shared static state, the server handle, and the table of precomputed method handles used by the service.
final class WebService {

  /**
   * Blank static final: it must be assigned exactly once during class initialization, so the
   * outcome is fixed for the life of the class and cannot be retried later.
   */
  private static final boolean introspectionWasSuccessful;
  /**
   * Null until a server is assigned; it is per instance, while everything else here is static and
   * shared.
   */
  private Server server = null;
  /**
   * Explicitly null at start, so readers must handle the unassigned case.
   */
  private static HashSet<String> allowedHosts = null;
  protected static Properties config;
  protected static boolean verbose = false;
  protected static StatCollector statCollector;
  /**
   * Off unless something sets it.
   */
  protected static boolean enableRPC = false;
  /**
   * Zero by default, so responses get no added delay unless it is set.
   */
  private static int debugResponseDelayMs = 0;

  private static ObjectManager objMan;
  /**
   * Defaults to false because it is an uninitialized static boolean.
   */
  private static boolean enableDatasetSecretFunctions;

    /**
     * Blank final, so it is not a compile-time constant. Other classes read it at run time rather
     * than inlining a value.
     */
    static public final int availableCores;
    /**
     * Final fixes only which Semaphore is used; permits are still acquired and released at run
     * time, and every acquire needs a matching release.
     */
    private final static Semaphore mutex_core;

  private static final SimpleDateFormat dateFormatter;

  /**
   * Shared boxed constants. Being objects, they should be compared with equals rather than ==.
   */
  private static final Integer         INT_ZERO;
  private static final Integer         INT_MINUS_ONE;
  private static final Double          DOUBLE_ZERO;
  private static final Number          NUMBER_ZERO;
  private static final Number          NUMBER_MINUS_ONE;
  /**
   * Final fixes only the reference. The array's elements can still be written, so code sharing it
   * must not store into it.
   */
  private static final Object[]        NO_PARAMS;

  /**
   * Each handle below is a blank static final, assigned exactly once during class initialization.
   * If that initialization throws, later uses of the class fail with NoClassDefFoundError rather
   * than seeing a partly filled table.
   */
  private static final GarverenMethod _saveCases;
  private static final GarverenMethod _getNumberOfStates;
  private static final GarverenMethod _setNumberOfStates;
  private static final GarverenMethod _NumberedDCNode_getStateIndex;
  private static final GarverenMethod _IntervalDCNode_getStateIndex;
  private static final GarverenMethod _NumberedDDNode_getStateIndex;
  private static final GarverenMethod _IntervalDDNode_getStateIndex;
  private static final GarverenMethod _NumberedDFNode_getStateIndex;
  private static final GarverenMethod _IntervalDFNode_getStateIndex;
  private static final GarverenMethod _NumberedDCNode_getStateValue;
  private static final GarverenMethod _IntervalDCNode_getStateValue;
  private static final GarverenMethod _NumberedDDNode_getStateValue;
  private static final GarverenMethod _IntervalDDNode_getStateValue;
  private static final GarverenMethod _NumberedDFNode_getStateValue;
  private static final GarverenMethod _IntervalDFNode_getStateValue;
  private static final GarverenMethod _NumberedDCNode_setStateValue;
  private static final GarverenMethod _IntervalDCNode_setStateValue;
  private static final GarverenMethod _NumberedDDNode_setStateValue;
  private static final GarverenMethod _IntervalDDNode_setStateValue;
  private static final GarverenMethod _NumberedDFNode_setStateValue;
  private static final GarverenMethod _IntervalDFNode_setStateValue;
  private static final GarverenMethod _Table_getSize;
  private static final GarverenMethod _Model_getSize;
  private static final GarverenMethod _getNumberOfSamplesPerInterval;
  private static final GarverenMethod _getCGSize;
  private static final GarverenMethod _getTotalCGSize;
  private static final GarverenMethod _computeSensitivityData;
  private static final GarverenMethod _getMAPConfiguration;
  private static final GarverenMethod _getMaxNumberOfEMIterations;
  private static final GarverenMethod _getMaxNumberOfSeparators;
  private static final GarverenMethod _getNumberOfCases;
  private static final GarverenMethod _getNumberOfMAPConfigurations;
  private static final GarverenMethod _getProbabilityOfMAPConfiguration;
  private static final GarverenMethod _createDBNDomain;
  private static final GarverenMethod _computeDBNPredictions;
  private static final GarverenMethod _getDBNWindowOffset;
  private static final GarverenMethod _moveDBNWindow;
  private static final GarverenMethod _enterCase;
  private static final GarverenMethod _newCase;
  private static final GarverenMethod _getCaseCount;
  private static final GarverenMethod _setCaseCount;
  private static final GarverenMethod _setMaxNumberOfEMIterations;
  private static final GarverenMethod _setMaxNumberOfSeparators;
  private static final GarverenMethod _setNumberOfCases;
  private static final GarverenMethod _contNode_caseIsSet;
  private static final GarverenMethod _discNode_caseIsSet;
  private static final GarverenMethod _getAlpha;
  private static final GarverenMethod _getBeta;
  private static final GarverenMethod _getCaseValue;
  private static final GarverenMethod _getGamma;
  private static final GarverenMethod _setAlpha;
  private static final GarverenMethod _setBeta;
  private static final GarverenMethod _setCaseValue;
  private static final GarverenMethod _setGamma;
  private static final GarverenMethod _contNode_unsetCase;
  private static final GarverenMethod _discNode_unsetCase;
  private static final GarverenMethod _discChanceNode_computeSensitivityData;
  private static final GarverenMethod _enterFinding;
  private static final GarverenMethod _getCaseState;
  private static final GarverenMethod _getEnteredFinding;
  private static final GarverenMethod _getPropagatedFinding;
  private static final GarverenMethod _getSampledState;
  private static final GarverenMethod _getSensitivityConstants;
  private static final GarverenMethod _getSensitivityConstantsByOutput;
  private static final GarverenMethod _setCaseState;
  private static final GarverenMethod _discNode_getStateIndex;
  private static final GarverenMethod _setExpression;
  private static final GarverenMethod _setExpression2;
  private static final GarverenMethod _setNumberOfSamplesPerInterval;
  private static final GarverenMethod _getCovariance;
  private static final GarverenMethod _computeProbabilityOfInterval;
  private static final GarverenMethod _getData;
  private static final GarverenMethod _table_getDataItem;
  private static final GarverenMethod _getMean;
  private static final GarverenMethod _getPredictedMean;
  private static final GarverenMethod _getVariance;
  private static final GarverenMethod _getPredictedVariance;
  private static final GarverenMethod _getPredictedValue;
  private static final GarverenMethod _setData;
  private static final GarverenMethod _table_setDataItem;
  private static final GarverenMethod _getStateLabel;
  private static final GarverenMethod _setStateLabel;
  private static final GarverenMethod _getBelief;
  private static final GarverenMethod _getPredictedBelief;
  private static final GarverenMethod _getExpectedUtility;
  private static final GarverenMethod _selectState;
  private static final GarverenMethod _getExpression;
  private static final GarverenMethod _getExplanation;
  private static final GarverenMethod _getExplanationScore;
  private static final GarverenMethod _getNumberOfExplanations;
  private static final GarverenMethod _computeExplanationData;
  private static final GarverenMethod _computeExplanationData2;
  private static final GarverenMethod _addCases;
  private static final GarverenMethod _applyDiscretization;
  private static final GarverenMethod _columnIsEmpty;
  private static final GarverenMethod _countData;
  private static final GarverenMethod _deleteColumn;
  private static final GarverenMethod _deleteRow;
  private static final GarverenMethod _discretizeColumn;
  private static final GarverenMethod _findRow;
  private static final GarverenMethod _getColumnName;
  private static final GarverenMethod _dataset_getDataItem;
  private static final GarverenMethod _getDistinctValues;
  private static final GarverenMethod _getNumberOfColumns;
  private static final GarverenMethod _getNumberOfRows;
  private static final GarverenMethod _getNumbers;
  private static final GarverenMethod _moveColumn;
  private static final GarverenMethod _moveRow;
  private static final GarverenMethod _newColumn;
  private static final GarverenMethod _newRow;
  private static final GarverenMethod _replaceValues;
  private static final GarverenMethod _setColumnName;
  private static final GarverenMethod _dataset_setDataItem;
  private static final GarverenMethod _sortRows;
  private static final GarverenMethod _columnDataAreIntervals;
  private static final GarverenMethod _columnDataAreNumbers;
  private static final GarverenMethod _cc_getUserData;
  private static final GarverenMethod _table_getUserData;
  private static final GarverenMethod _model_getUserData;
  private static final GarverenMethod _jt_getUserData;
  private static final GarverenMethod _clique_getUserData;
}
