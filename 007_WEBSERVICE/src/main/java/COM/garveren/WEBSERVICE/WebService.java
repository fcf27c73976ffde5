/*
 * Runs an embedded Jetty HTTP server that exposes COM.garveren.HAPI objects (domains, classes,
 * nodes, tables, data sets, scripts) through URLs. A static block looks up many HAPI methods by
 * reflection, and private wrappers call them and turn failures into ExceptionGarveren. For each
 * request GarverenWebHandler asks the shared ObjectManager to map the URL to a proxy and a static
 * method of Rest. It parses the arguments with TypeMarshaller, invokes the method under the proxy
 * lock and wraps the outcome in a Message. Message.serveResponse writes either to the HTTP
 * response or, for batch, prefetch and refetch commands, as "status length text" entries in a
 * StringBuilder. The constructor must run before any request.
 */
package COM.garveren.WEBSERVICE;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.BooleanDFNode;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.CliqueList;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.InstanceNode;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.IntervalDFNode;
import COM.garveren.HAPI.JunctionTreeList;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.LabelledDDNode;
import COM.garveren.HAPI.LabelledDFNode;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberExpression;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.NumberedDFNode;
import COM.garveren.HAPI.ParseListener;
import COM.garveren.HAPI.UtilityNode;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.Semaphore;
import java.util.zip.GZIPOutputStream;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;

// Shared static state, the server handle, and the table of precomputed method handles used by the service.
final class WebService {

  /**
   * False when any required reflection lookup in the static block threw; the constructor then
   * refuses to start, because the wrappers would otherwise call through null handles.
   */
  private static final boolean introspectionWasSuccessful;
  /**
   * Created and started by the constructor; kill() stops it. This is the only instance field, and
   * every other piece of state is static and shared by all request threads.
   */
  private Server server = null;
  /**
   * Built from the comma-separated "hosts" option. It stays null when that option is absent, and
   * isHostAllowed then accepts every host for CORS.
   */
  private static HashSet<String> allowedHosts = null;
  /**
   * Set once by the constructor. Keys are read with getProperty and parsed there, so each key
   * listed in getDefaultConfig must be present before construction.
   */
  protected static Properties config;
  /**
   * Read by every request thread in handle() to decide whether to log each request and response
   * line with a timestamp.
   */
  protected static boolean verbose = false;
  /**
   * Created by the constructor with the report interval. serveResponse feeds it one duration and
   * status per top-level request, and GET_status reads its current report.
   */
  protected static StatCollector statCollector;
  /**
   * Gate for POST_newScript, which throws a WebError while it is false. It is parsed from the
   * "rpc" option, so any value other than "true" (ignoring case) leaves it off.
   */
  protected static boolean enableRPC = false;
  /**
   * Milliseconds that handle() sleeps before writing each response. The constructor clamps values
   * of zero or below to 0, which skips the sleep entirely.
   */
  private static int debugResponseDelayMs = 0;

  /**
   * Resolves request URLs to proxies and objects to proxies. It is static so the static Rest
   * methods and prefetch helpers can reach it, and it is null until the constructor has run.
   */
  private static ObjectManager objMan;
    
    /**
     * Set by the static block. It is true only when every optional DataSet lookup in the inner try
     * succeeded, and requireSecretDataSet rejects the extended DataSet calls otherwise.
     */
    private static boolean enableDatasetSecretFunctions = false;
    
    public static final int availableCores = Runtime.getRuntime().availableProcessors();
    
    /**
     * POST_batchSimulate holds one permit for a whole simulation run, so at most availableCores
     * runs proceed at once. Fairness makes later callers wait in arrival order instead of
     * overtaking.
     */
    private static final Semaphore mutex_core = new Semaphore(availableCores, true); // fair semaphore with one permit per available core
    
    private final static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MMM-d HH:mm:ss:SSS", Locale.US); // used to parse/output a date

    /**
     * SimpleDateFormat keeps internal state while formatting, so the shared instance is locked for
     * each call; verbose logging calls this from many request threads at once.
     */
    private static String formatDate(long time) {
        synchronized (dateFormatter) {
            return dateFormatter.format(new Date(time));
        }
    }
    
    /**
     * Boxed results reused by GET_getSelectedState: zero for a one-state node and minus one for no
     * or several entered findings.
     */
    private final static Integer   INT_ZERO         = 0;
    private final static Integer   INT_MINUS_ONE    = -1;
    /**
     * Also the comparison base for entered findings in GET_getSelectedState, and the usual
     * fallback of the Double-returning wrappers.
     */
    private final static Double    DOUBLE_ZERO      = 0.0;
    /**
     * Besides serving as a fallback, it is the expression index that POST_setValue reads and
     * overwrites on a function node's model.
     */
    private final static Number    NUMBER_ZERO      = 0;
    private final static Number    NUMBER_MINUS_ONE = -1;
    private final static Object[/*0*/] NO_PARAMS   = null;

  /**
   * Each handle is assigned once, at the end of the static block, from a local of the same name. A
   * handle is null when its lookup was not reached or belonged to an optional group that failed.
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
    static {
        // get HAPI Java classes using reflection 
        boolean success = true;
        // The lookups go into locals first because a static final field must be assigned exactly
        // once on every path. The try and catch below could not guarantee that if they wrote the
        // fields directly.
        GarverenMethod saveCases = null;
        GarverenMethod getNumberOfStates = null;
        GarverenMethod setNumberOfStates = null;

        GarverenMethod NumberedDCNode_getStateIndex = null;
        GarverenMethod IntervalDCNode_getStateIndex = null;
        GarverenMethod NumberedDDNode_getStateIndex = null;
        GarverenMethod IntervalDDNode_getStateIndex = null;
        GarverenMethod NumberedDFNode_getStateIndex = null;
        GarverenMethod IntervalDFNode_getStateIndex = null;

        GarverenMethod NumberedDCNode_getStateValue = null;
        GarverenMethod IntervalDCNode_getStateValue = null;
        GarverenMethod NumberedDDNode_getStateValue = null;
        GarverenMethod IntervalDDNode_getStateValue = null;
        GarverenMethod NumberedDFNode_getStateValue = null;
        GarverenMethod IntervalDFNode_getStateValue = null;

        GarverenMethod NumberedDCNode_setStateValue = null;
        GarverenMethod IntervalDCNode_setStateValue = null;
        GarverenMethod NumberedDDNode_setStateValue = null;
        GarverenMethod IntervalDDNode_setStateValue = null;
        GarverenMethod NumberedDFNode_setStateValue = null;
        GarverenMethod IntervalDFNode_setStateValue = null;
        GarverenMethod Table_getSize = null;
        GarverenMethod Model_getSize = null;
        GarverenMethod getNumberOfSamplesPerInterval = null;
        GarverenMethod getCGSize = null;
        GarverenMethod getTotalCGSize = null;
        GarverenMethod computeSensitivityData = null;
        GarverenMethod getMAPConfiguration = null;
        GarverenMethod getMaxNumberOfEMIterations = null;
        GarverenMethod getMaxNumberOfSeparators = null;
        GarverenMethod getNumberOfCases = null;
        GarverenMethod getNumberOfMAPConfigurations = null;
        GarverenMethod getProbabilityOfMAPConfiguration = null;
        GarverenMethod createDBNDomain = null;
        GarverenMethod computeDBNPredictions = null;
        GarverenMethod getDBNWindowOffset = null;
        GarverenMethod moveDBNWindow = null;
        GarverenMethod enterCase = null;
        GarverenMethod newCase = null;
        GarverenMethod getCaseCount = null;
        GarverenMethod setCaseCount = null;
        GarverenMethod setMaxNumberOfEMIterations = null;
        GarverenMethod setMaxNumberOfSeparators = null;
        GarverenMethod setNumberOfCases = null;
        GarverenMethod contNode_caseIsSet = null;
        GarverenMethod discNode_caseIsSet = null;
        GarverenMethod getAlpha = null;
        GarverenMethod getBeta = null;
        GarverenMethod getCaseValue = null;
        GarverenMethod getGamma = null;
        GarverenMethod setAlpha = null;
        GarverenMethod setBeta = null;
        GarverenMethod setCaseValue = null;
        GarverenMethod setGamma = null;
        GarverenMethod contNode_unsetCase = null;
        GarverenMethod discNode_unsetCase = null;
        GarverenMethod discChanceNode_computeSensitivityData = null;
        GarverenMethod enterFinding = null;
        GarverenMethod getCaseState = null;
        GarverenMethod getEnteredFinding = null;
        GarverenMethod getPropagatedFinding = null;
        GarverenMethod getSampledState = null;
        GarverenMethod getSensitivityConstants = null;
        GarverenMethod getSensitivityConstantsByOutput = null;
        GarverenMethod setCaseState = null;
        GarverenMethod discNode_getStateIndex = null;
        GarverenMethod setExpression = null;
        GarverenMethod setExpression2 = null;
        GarverenMethod setNumberOfSamplesPerInterval = null;
        GarverenMethod getCovariance = null;
        GarverenMethod computeProbabilityOfInterval = null;
        GarverenMethod getData = null;
        GarverenMethod table_getDataItem = null;
        GarverenMethod getMean = null;
        GarverenMethod getPredictedMean = null;
        GarverenMethod getVariance = null;
        GarverenMethod getPredictedVariance = null;
        GarverenMethod getPredictedValue = null;
        GarverenMethod setData = null;
        GarverenMethod table_setDataItem = null;
        GarverenMethod getStateLabel = null;
        GarverenMethod setStateLabel = null;
        GarverenMethod getBelief = null;
        GarverenMethod getPredictedBelief = null;
        GarverenMethod getExpectedUtility = null;
        GarverenMethod selectState = null;
        GarverenMethod getExpression = null;
        GarverenMethod getExplanation = null;
        GarverenMethod getExplanationScore = null;
        GarverenMethod getNumberOfExplanations = null;
        GarverenMethod computeExplanationData = null;
        GarverenMethod computeExplanationData2 = null;
        GarverenMethod addCases = null;
        GarverenMethod applyDiscretization = null;
        GarverenMethod columnIsEmpty = null;
        GarverenMethod countData = null;
        GarverenMethod deleteColumn = null;
        GarverenMethod deleteRow = null;
        GarverenMethod discretizeColumn = null;
        GarverenMethod findRow = null;
        GarverenMethod getColumnName = null;
        GarverenMethod dataset_getDataItem = null;
        GarverenMethod getDistinctValues = null;
        GarverenMethod getNumberOfColumns = null;
        GarverenMethod getNumberOfRows = null;
        GarverenMethod getNumbers = null;
        GarverenMethod moveColumn = null;
        GarverenMethod moveRow = null;
        GarverenMethod newColumn = null;
        GarverenMethod newRow = null;
        GarverenMethod replaceValues = null;
        GarverenMethod setColumnName = null;
        GarverenMethod dataset_setDataItem = null;
        GarverenMethod sortRows = null;
        GarverenMethod columnDataAreIntervals = null;
        GarverenMethod columnDataAreNumbers = null;

        GarverenMethod cc_getUserData = null;
        GarverenMethod table_getUserData = null;
        GarverenMethod model_getUserData = null;
        GarverenMethod jt_getUserData = null;
        GarverenMethod clique_getUserData = null;

        try {
            // Every class is loaded by name before any method lookup. A missing class throws at
            // once and sends control to the outer catch, so introspection is marked failed and all
            // later handles stay null.
            final Class discNode     = Class.forName("COM.garveren.HAPI.DiscreteNode");
            final Class numberedDCNode = Class.forName("COM.garveren.HAPI.NumberedDCNode");
            final Class intervalDCNode = Class.forName("COM.garveren.HAPI.IntervalDCNode");
            final Class numberedDDNode = Class.forName("COM.garveren.HAPI.NumberedDDNode");
            final Class intervalDDNode = Class.forName("COM.garveren.HAPI.IntervalDDNode");
            final Class numberedDFNode = Class.forName("COM.garveren.HAPI.NumberedDFNode");
            final Class intervalDFNode = Class.forName("COM.garveren.HAPI.IntervalDFNode");
            final Class contNode     = Class.forName("COM.garveren.HAPI.ContinuousChanceNode");
            final Class funNode      = Class.forName("COM.garveren.HAPI.FunctionNode");
            final Class table        = Class.forName("COM.garveren.HAPI.Table");
            final Class model        = Class.forName("COM.garveren.HAPI.Model");
            final Class discChanceNode = Class.forName("COM.garveren.HAPI.DiscreteChanceNode");
            final Class cc           = Class.forName("COM.garveren.HAPI.ClassCollection");
            final Class cls          = Class.forName("COM.garveren.HAPI.Class");
            final Class jt           = Class.forName("COM.garveren.HAPI.JunctionTree");
            final Class clique       = Class.forName("COM.garveren.HAPI.Clique");
            final Class dataset      = Class.forName("COM.garveren.HAPI.DataSet");
            final Class domain       = Class.forName("COM.garveren.HAPI.Domain");

            // Signatures are matched exactly. INTEGER_ARRAY stands for int[], and INT_T and
            // DOUBLE_T are the primitive types, so the lookups find methods declared with int and
            // double; the wrappers pass boxed values, which reflection unboxes.
            final Class INTEGER_ARRAY = (new int[]{}).getClass();
            final Class INT_T   = Integer.TYPE;
            final Class DOUBLE_T = Double.TYPE;
            // Parameter order here fixes the argument order the saveCases wrapper must pass: path,
            // node list, case indexes, the case-count flag, the separator and the missing-data
            // text.
            saveCases = GarverenMethod.getMethod(domain, "saveCases",   new Class[]{String.class, NodeList.class, INTEGER_ARRAY, Boolean.TYPE, String.class, String.class});
            computeSensitivityData = GarverenMethod.getMethod(domain, "computeSensitivityData", new Class[]{NodeList.class, INTEGER_ARRAY});
            getMAPConfiguration = GarverenMethod.getMethod(domain, "getMAPConfiguration", new Class[]{INT_T});
            getProbabilityOfMAPConfiguration = GarverenMethod.getMethod(domain, "getProbabilityOfMAPConfiguration", new Class[]{INT_T});
            // Looked up on COM.garveren.HAPI.Class rather than Domain, so it fails if that class
            // cannot be loaded.
            createDBNDomain = GarverenMethod.getMethod(cls,    "createDBNDomain",    new Class[]{INT_T});
            computeDBNPredictions = GarverenMethod.getMethod(domain, "computeDBNPredictions", new Class[]{INT_T});
            getDBNWindowOffset = GarverenMethod.getMethod(domain, "getDBNWindowOffset", new Class[]{                });
            moveDBNWindow = GarverenMethod.getMethod(domain, "moveDBNWindow",  new Class[]{INT_T});
            enterCase  =GarverenMethod.getMethod(domain,   "enterCase",    new Class[]{INT_T});
            getCaseCount = GarverenMethod.getMethod(domain,   "getCaseCount",    new Class[]{INT_T});
            setCaseCount = GarverenMethod.getMethod(domain,   "setCaseCount",    new Class[]{INT_T,  DOUBLE_T});
            setMaxNumberOfEMIterations=GarverenMethod.getMethod(domain,   "setMaxNumberOfEMIterations",    new Class[]{INT_T});
            setMaxNumberOfSeparators=GarverenMethod.getMethod(domain,   "setMaxNumberOfSeparators",    new Class[]{INT_T});
            setNumberOfCases = GarverenMethod.getMethod(domain,   "setNumberOfCases",    new Class[]{INT_T});
            contNode_caseIsSet = GarverenMethod.getMethod(contNode,   "caseIsSet",      new Class[]{INT_T});
            discNode_caseIsSet = GarverenMethod.getMethod(discNode,   "caseIsSet",      new Class[]{INT_T});
            getAlpha   = GarverenMethod.getMethod(contNode, "getAlpha",          new Class[]{INT_T});
            // Two-argument getters such as getBeta take the parent node before the index, so the
            // wrapper must pass the arguments in that same order.
            getBeta    = GarverenMethod.getMethod(contNode, "getBeta",           new Class[]{contNode, INT_T});
            getCaseValue = GarverenMethod.getMethod(contNode, "getCaseValue",      new Class[]{INT_T});
            getGamma   = GarverenMethod.getMethod(contNode, "getGamma",          new Class[]{INT_T});
            setAlpha   = GarverenMethod.getMethod(contNode, "setAlpha",          new Class[]{DOUBLE_T, INT_T});
            setBeta    = GarverenMethod.getMethod(contNode, "setBeta",           new Class[]{DOUBLE_T, contNode, INT_T});
            setCaseValue=GarverenMethod.getMethod(contNode,  "setCaseValue",       new Class[]{INT_T,  DOUBLE_T});
            setGamma   = GarverenMethod.getMethod(contNode, "setGamma",          new Class[]{DOUBLE_T, INT_T});
            contNode_unsetCase = GarverenMethod.getMethod(contNode, "unsetCase",         new Class[]{INT_T});
            discNode_unsetCase = GarverenMethod.getMethod(discNode, "unsetCase",         new Class[]{INT_T});
            discChanceNode_computeSensitivityData=GarverenMethod.getMethod(discChanceNode,  "computeSensitivityData",    new Class[]{INT_T});
            enterFinding=GarverenMethod.getMethod(discNode,  "enterFinding",       new Class[]{INT_T, DOUBLE_T});
            getCaseState=GarverenMethod.getMethod(discNode,  "getCaseState",       new Class[]{INT_T});
            getEnteredFinding=GarverenMethod.getMethod(discNode,  "getEnteredFinding",    new Class[]{INT_T});
            getPropagatedFinding=GarverenMethod.getMethod(discNode,  "getPropagatedFinding",new Class[]{INT_T});
            getSensitivityConstants=GarverenMethod.getMethod(discNode,  "getSensitivityConstants",  new Class[]{INT_T});
            // getSensitivityConstants is overloaded. This second handle is told apart only by its
            // two int parameters and backs getSensitivityConstantsByOutput.
            getSensitivityConstantsByOutput=GarverenMethod.getMethod(discNode,  "getSensitivityConstants",  new Class[]{INT_T, INT_T});
            setCaseState=GarverenMethod.getMethod(discNode,  "setCaseState",       new Class[]{INT_T, INT_T});
            NumberedDCNode_getStateValue = GarverenMethod.getMethod(numberedDCNode, "getStateValue", new Class[]{INT_T});
            IntervalDCNode_getStateValue = GarverenMethod.getMethod(intervalDCNode, "getStateValue", new Class[]{INT_T});
            NumberedDDNode_getStateValue = GarverenMethod.getMethod(numberedDDNode, "getStateValue", new Class[]{INT_T});
            IntervalDDNode_getStateValue = GarverenMethod.getMethod(intervalDDNode, "getStateValue", new Class[]{INT_T});
            NumberedDFNode_getStateValue = GarverenMethod.getMethod(numberedDFNode, "getStateValue", new Class[]{INT_T});
            IntervalDFNode_getStateValue = GarverenMethod.getMethod(intervalDFNode, "getStateValue", new Class[]{INT_T});
            NumberedDCNode_setStateValue = GarverenMethod.getMethod(numberedDCNode, "setStateValue", new Class[]{INT_T,    DOUBLE_T});
            IntervalDCNode_setStateValue = GarverenMethod.getMethod(intervalDCNode, "setStateValue", new Class[]{INT_T,    DOUBLE_T});
            NumberedDDNode_setStateValue = GarverenMethod.getMethod(numberedDDNode, "setStateValue", new Class[]{INT_T,    DOUBLE_T});
            IntervalDDNode_setStateValue = GarverenMethod.getMethod(intervalDDNode, "setStateValue", new Class[]{INT_T,    DOUBLE_T});
            NumberedDFNode_setStateValue = GarverenMethod.getMethod(numberedDFNode, "setStateValue", new Class[]{INT_T,    DOUBLE_T});
            IntervalDFNode_setStateValue = GarverenMethod.getMethod(intervalDFNode, "setStateValue", new Class[]{INT_T,    DOUBLE_T});
            setNumberOfStates= GarverenMethod.getMethod(discNode, "setNumberOfStates",  new Class[]{INT_T});
            // Two overloads of setExpression, one taking text plus a ParseListener and one taking
            // an Expression. The separate handles let the wrappers pick one by their own
            // signature.
            setExpression = GarverenMethod.getMethod(model, "setExpression", new Class[]{INT_T, String.class, ParseListener.class});
            setExpression2= GarverenMethod.getMethod(model, "setExpression", new Class[]{INT_T, Expression.class});
            setNumberOfSamplesPerInterval = GarverenMethod.getMethod(model, "setNumberOfSamplesPerInterval", new Class[]{INT_T});
            getCovariance=GarverenMethod.getMethod(table,   "getCovariance",      new Class[]{INT_T, contNode, contNode});
            computeProbabilityOfInterval=GarverenMethod.getMethod(table,   "computeProbabilityOfInterval",new Class[]{DOUBLE_T, DOUBLE_T});
            // The double[] parameter is the buffer the table copies into, followed by its start
            // index and count; setData below uses the same layout.
            getData = GarverenMethod.getMethod(table, "getData", new Class[]{(new double[]{}).getClass(), INT_T, INT_T});
            table_getDataItem = GarverenMethod.getMethod(table, "getDataItem", new Class[]{INT_T});
            getMean    = GarverenMethod.getMethod(table, "getMean",           new Class[]{INT_T, contNode});
            getPredictedMean = GarverenMethod.getMethod(contNode, "getPredictedMean", new Class[]{INT_T});
            getVariance= GarverenMethod.getMethod(table,"getVariance",             new Class[]{INT_T, contNode});
            getPredictedVariance = GarverenMethod.getMethod(contNode, "getPredictedVariance", new Class[]{INT_T});
            getPredictedValue = GarverenMethod.getMethod(funNode,  "getPredictedValue",    new Class[]{INT_T});
            setData = GarverenMethod.getMethod(table, "setData", new Class[]{(new double[]{}).getClass(), INT_T, INT_T});
            table_setDataItem = GarverenMethod.getMethod(table, "setDataItem", new Class[]{INT_T, DOUBLE_T});
            setStateLabel   = GarverenMethod.getMethod(discNode, "setStateLabel", new Class[]{INT_T, String.class});
            getStateLabel   = GarverenMethod.getMethod(discNode, "getStateLabel", new Class[]{INT_T});
            getBelief  = GarverenMethod.getMethod(discNode, "getBelief",          new Class[]{INT_T});
            getPredictedBelief = GarverenMethod.getMethod(discNode, "getPredictedBelief", new Class[]{INT_T, INT_T});
            getExpectedUtility = GarverenMethod.getMethod(discNode, "getExpectedUtility", new Class[]{INT_T});
            selectState= GarverenMethod.getMethod(discNode, "selectState",       new Class[]{INT_T});
            getExpression = GarverenMethod.getMethod(model, "getExpression", new Class[]{INT_T});
            getExplanation=GarverenMethod.getMethod(domain, "getExplanation", new Class[]{INT_T});
            getExplanationScore=GarverenMethod.getMethod(domain, "getExplanationScore", new Class[]{INT_T});
            getNumberOfExplanations=GarverenMethod.getMethod(domain, "getNumberOfExplanations", new Class[]{});
            computeExplanationData = GarverenMethod.getMethod(discNode, "computeExplanationData", new Class[]{INT_T, discNode, INT_T, INT_T});
            computeExplanationData2 = GarverenMethod.getMethod(discNode, "computeExplanationData", new Class[]{INT_T, INT_T});
            addCases   = GarverenMethod.getMethod(domain,  "addCases",         new Class[]{dataset, INT_T, INT_T});
            deleteColumn=GarverenMethod.getMethod(dataset,  "deleteColumn",        new Class[]{INT_T});
            deleteRow  = GarverenMethod.getMethod(dataset, "deleteRow",           new Class[]{INT_T});
            getColumnName=GarverenMethod.getMethod(dataset, "getColumnName",          new Class[]{INT_T});
            dataset_getDataItem = GarverenMethod.getMethod(dataset, "getDataItem", new Class[]{INT_T, INT_T});
            getNumberOfColumns = GarverenMethod.getMethod(dataset, "getNumberOfColumns",      new Class[]{});
            getNumberOfRows = GarverenMethod.getMethod(dataset, "getNumberOfRows", new Class[]{});
            moveColumn = GarverenMethod.getMethod(dataset, "moveColumn",          new Class[]{INT_T, INT_T});
            moveRow=GarverenMethod.getMethod(dataset, "moveRow",             new Class[]{INT_T, INT_T});
            newColumn  = GarverenMethod.getMethod(dataset, "newColumn",           new Class[]{String.class});
            newRow= GarverenMethod.getMethod(dataset, "newRow",              new Class[]{});
            setColumnName  = GarverenMethod.getMethod(dataset, "setColumnName", new Class[]{INT_T, String.class});
            dataset_setDataItem = GarverenMethod.getMethod(dataset, "setDataItem", new Class[]{INT_T, INT_T, String.class});
            // This nested try makes the extended DataSet methods optional. A missing one only
            // clears the flag, and the outer lookups below still run, so an older library without
            // them can still start.
            try {
                applyDiscretization = GarverenMethod.getMethod(dataset,  "applyDiscretization", new Class[]{INT_T,(new double[]{}).getClass()});
                columnIsEmpty = GarverenMethod.getMethod(dataset, "columnIsEmpty",        new Class[]{INT_T});
                countData  = GarverenMethod.getMethod(dataset, "countData",           new Class[]{INT_T, String.class});
                getDistinctValues =GarverenMethod.getMethod(dataset, "getDistinctValues",      new Class[]{INT_T});
                getNumbers  = GarverenMethod.getMethod(dataset, "getNumbers",      new Class[]{INT_T, DOUBLE_T});
                discretizeColumn= GarverenMethod.getMethod(dataset,  "discretizeColumn", new Class[]{INT_T, INT_T});
                findRow    = GarverenMethod.getMethod(dataset, "findRow",            new Class[]{INT_T, INT_T, String.class});
                replaceValues = GarverenMethod.getMethod(dataset, "replaceValues",    new Class[]{INT_T, String.class, String.class});
                sortRows   = GarverenMethod.getMethod(dataset, "sortRows",          new Class[]{INT_T});
                columnDataAreIntervals= GarverenMethod.getMethod(dataset, "columnDataAreIntervals",   new Class[]{INT_T});
                columnDataAreNumbers= GarverenMethod.getMethod(dataset, "columnDataAreNumbers",  new Class[]{INT_T});
                // Reached only after every lookup in the group succeeded. Handles found before a
                // failure keep their values, but requireSecretDataSet blocks their use while the
                // flag is false.
                enableDatasetSecretFunctions = true;
            }
            catch(Exception secrectMethodsNotAvailable) {
                enableDatasetSecretFunctions = false;
            }

            // From here on the lookups are required again, so a failure still reaches the outer
            // catch and marks introspection as failed.
            NumberedDCNode_getStateIndex = GarverenMethod.getMethod(numberedDCNode, "getStateIndex", new Class[]{DOUBLE_T});
            IntervalDCNode_getStateIndex = GarverenMethod.getMethod(intervalDCNode, "getStateIndex", new Class[]{DOUBLE_T});
            NumberedDDNode_getStateIndex = GarverenMethod.getMethod(numberedDDNode, "getStateIndex", new Class[]{DOUBLE_T});
            IntervalDDNode_getStateIndex = GarverenMethod.getMethod(intervalDDNode, "getStateIndex", new Class[]{DOUBLE_T});
            NumberedDFNode_getStateIndex = GarverenMethod.getMethod(numberedDFNode, "getStateIndex", new Class[]{DOUBLE_T});
            IntervalDFNode_getStateIndex = GarverenMethod.getMethod(intervalDFNode, "getStateIndex", new Class[]{DOUBLE_T});
            getTotalCGSize = GarverenMethod.getMethod(jt,    "getTotalCGSize",     new Class[]{});
            Table_getSize  = GarverenMethod.getMethod(table,  "getSize",             new Class[]{});
            Model_getSize  = GarverenMethod.getMethod(model,  "getSize",             new Class[]{});
            getNumberOfSamplesPerInterval = GarverenMethod.getMethod(model,  "getNumberOfSamplesPerInterval", new Class[]{});
            getCGSize  = GarverenMethod.getMethod(table,     "getCGSize",            new Class[]{});
            getMaxNumberOfEMIterations=GarverenMethod.getMethod(domain,   "getMaxNumberOfEMIterations",new Class[]{});
            getMaxNumberOfSeparators=GarverenMethod.getMethod(domain,   "getMaxNumberOfSeparators", new Class[]{});
            getNumberOfCases=GarverenMethod.getMethod(domain,   "getNumberOfCases",      new Class[]{});
            getNumberOfStates=GarverenMethod.getMethod(discNode, "getNumberOfStates",    new Class[]{});
            getNumberOfMAPConfigurations = GarverenMethod.getMethod(domain, "getNumberOfMAPConfigurations", new Class[]{});
            newCase    =GarverenMethod.getMethod(domain,   "newCase",             new Class[]{});
            getSampledState=GarverenMethod.getMethod(discNode,  "getSampledState",       new Class[]{});
            
            // Label lookup on DiscreteNode with a String parameter, distinct from the
            // double-valued getStateIndex handles of the numbered and interval subclasses above.
            discNode_getStateIndex = GarverenMethod.getMethod(discNode, "getStateIndex", new Class[]{String.class});

            // Failures in this group are ignored, so the handles may stay null;
            // latestAPIFeaturesAvailable checks them later and the constructor rejects the library
            // if any is missing.
            try {
                cc_getUserData = GarverenMethod.getMethod(cc, "getUserData", new Class[]{});
                table_getUserData = GarverenMethod.getMethod(table, "getUserData",  new Class[]{});
                model_getUserData = GarverenMethod.getMethod(model, "getUserData",  new Class[]{});
                jt_getUserData    = GarverenMethod.getMethod(jt,    "getUserData",  new Class[]{});
                clique_getUserData    = GarverenMethod.getMethod(clique,"getUserData",     new Class[]{});
            } catch(Exception e) {}
        }
        catch (Exception ignore) {
            // Any required lookup failing, or a class failing to load, ends here. The exception is
            // dropped, and the constructor reports the failure with a generic message instead.
            success = false;
        }
        // Every final field is assigned here, whatever happened above, which satisfies the
        // definite-assignment rule for static finals.
        introspectionWasSuccessful = success;
        _saveCases = saveCases;
        _getNumberOfStates = getNumberOfStates;
        _setNumberOfStates = setNumberOfStates;
        _NumberedDCNode_getStateIndex = NumberedDCNode_getStateIndex;
        _IntervalDCNode_getStateIndex = IntervalDCNode_getStateIndex;
        _NumberedDDNode_getStateIndex = NumberedDDNode_getStateIndex;
        _IntervalDDNode_getStateIndex = IntervalDDNode_getStateIndex;
        _NumberedDFNode_getStateIndex = NumberedDFNode_getStateIndex;
        _IntervalDFNode_getStateIndex = IntervalDFNode_getStateIndex;
        _NumberedDCNode_getStateValue = NumberedDCNode_getStateValue;
        _IntervalDCNode_getStateValue = IntervalDCNode_getStateValue;
        _NumberedDDNode_getStateValue = NumberedDDNode_getStateValue;
        _IntervalDDNode_getStateValue = IntervalDDNode_getStateValue;
        _NumberedDFNode_getStateValue = NumberedDFNode_getStateValue;
        _IntervalDFNode_getStateValue = IntervalDFNode_getStateValue;
        _NumberedDCNode_setStateValue = NumberedDCNode_setStateValue;
        _IntervalDCNode_setStateValue = IntervalDCNode_setStateValue;
        _NumberedDDNode_setStateValue = NumberedDDNode_setStateValue;
        _IntervalDDNode_setStateValue = IntervalDDNode_setStateValue;
        _NumberedDFNode_setStateValue = NumberedDFNode_setStateValue;
        _IntervalDFNode_setStateValue = IntervalDFNode_setStateValue;
        _Table_getSize = Table_getSize;
        _Model_getSize = Model_getSize;
        _getNumberOfSamplesPerInterval = getNumberOfSamplesPerInterval;
        _getCGSize = getCGSize;
        _getTotalCGSize = getTotalCGSize;
        _computeSensitivityData = computeSensitivityData;
        _getMAPConfiguration = getMAPConfiguration;
        _getMaxNumberOfEMIterations = getMaxNumberOfEMIterations;
        _getMaxNumberOfSeparators = getMaxNumberOfSeparators;
        _getNumberOfCases = getNumberOfCases;
        _getNumberOfMAPConfigurations = getNumberOfMAPConfigurations;
        _getProbabilityOfMAPConfiguration = getProbabilityOfMAPConfiguration;
        _createDBNDomain = createDBNDomain;
        _computeDBNPredictions = computeDBNPredictions;
        _getDBNWindowOffset = getDBNWindowOffset;
        _moveDBNWindow = moveDBNWindow;
        _enterCase = enterCase;
        _newCase = newCase;
        _getCaseCount = getCaseCount;
        _setCaseCount = setCaseCount;
        _setMaxNumberOfEMIterations = setMaxNumberOfEMIterations;
        _setMaxNumberOfSeparators = setMaxNumberOfSeparators;
        _setNumberOfCases = setNumberOfCases;
        _contNode_caseIsSet = contNode_caseIsSet;
        _discNode_caseIsSet = discNode_caseIsSet;
        _getAlpha = getAlpha;
        _getBeta = getBeta;
        _getCaseValue = getCaseValue;
        _getGamma = getGamma;
        _setAlpha = setAlpha;
        _setBeta = setBeta;
        _setCaseValue = setCaseValue;
        _setGamma = setGamma;
        _contNode_unsetCase = contNode_unsetCase;
        _discNode_unsetCase = discNode_unsetCase;
        _discChanceNode_computeSensitivityData = discChanceNode_computeSensitivityData;
        _enterFinding = enterFinding;
        _getCaseState = getCaseState;
        _getEnteredFinding = getEnteredFinding;
        _getPropagatedFinding = getPropagatedFinding;
        _getSampledState = getSampledState;
        _getSensitivityConstants = getSensitivityConstants;
        _getSensitivityConstantsByOutput = getSensitivityConstantsByOutput;
        _setCaseState = setCaseState;
        _discNode_getStateIndex = discNode_getStateIndex;
        _setExpression = setExpression;
        _setExpression2 = setExpression2;
        _setNumberOfSamplesPerInterval = setNumberOfSamplesPerInterval;
        _getCovariance = getCovariance;
        _computeProbabilityOfInterval = computeProbabilityOfInterval;
        _getData = getData;
        _table_getDataItem = table_getDataItem;
        _getMean = getMean;
        _getPredictedMean = getPredictedMean;
        _getVariance = getVariance;
        _getPredictedVariance = getPredictedVariance;
        _getPredictedValue = getPredictedValue;
        _setData = setData;
        _table_setDataItem = table_setDataItem;
        _getStateLabel = getStateLabel;
        _setStateLabel = setStateLabel;
        _getBelief = getBelief;
        _getPredictedBelief = getPredictedBelief;
        _getExpectedUtility = getExpectedUtility;
        _selectState = selectState;
        _getExpression = getExpression;
        _getExplanation = getExplanation;
        _getExplanationScore = getExplanationScore;
        _getNumberOfExplanations = getNumberOfExplanations;
        _computeExplanationData = computeExplanationData;
        _computeExplanationData2 = computeExplanationData2;
        _addCases = addCases;
        _applyDiscretization = applyDiscretization;
        _columnIsEmpty = columnIsEmpty;
        _countData = countData;
        _deleteColumn = deleteColumn;
        _deleteRow = deleteRow;
        _discretizeColumn = discretizeColumn;
        _findRow = findRow;
        _getColumnName = getColumnName;
        _dataset_getDataItem = dataset_getDataItem;
        _getDistinctValues = getDistinctValues;
        _getNumberOfColumns = getNumberOfColumns;
        _getNumberOfRows = getNumberOfRows;
        _getNumbers = getNumbers;
        _moveColumn = moveColumn;
        _moveRow = moveRow;
        _newColumn = newColumn;
        _newRow = newRow;
        _replaceValues = replaceValues;
        _setColumnName = setColumnName;
        _dataset_setDataItem = dataset_setDataItem;
        _sortRows = sortRows;
        _columnDataAreIntervals = columnDataAreIntervals;
        _columnDataAreNumbers = columnDataAreNumbers;

        _cc_getUserData = cc_getUserData;
        _table_getUserData = table_getUserData;
        _model_getUserData = model_getUserData;
        _jt_getUserData = jt_getUserData;
        _clique_getUserData = clique_getUserData;
    }

	/* DiscreteNode methods. */
	private static final Number getNumberOfStates(final DiscreteNode n) throws ExceptionGarveren {
		// The reflected call returns a boxed Integer, which is cast to Number so callers can use
		// intValue(). Any failure goes through handleReflectionException, and the return below
		// only satisfies the compiler.
		try {
				return (Number) _getNumberOfStates.invoke(n);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/* NumberedDCNode methods. */
	private static final Number getStateIndex(final NumberedDCNode n, final Double value) throws ExceptionGarveren {
		try {
				// Each numbered or interval subclass has its own reflected handle, so
				// GET_getStateIndex picks one of these overloads by instanceof before calling.
				return (Number) _NumberedDCNode_getStateIndex.invoke(n, value);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/* IntervalDCNode methods. */
	private static final Number getStateIndex(final IntervalDCNode n, final Double value) throws ExceptionGarveren {
		try {
				return (Number) _IntervalDCNode_getStateIndex.invoke(n, value);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/* NumberedDDNode methods. */
	private static final Number getStateIndex(final NumberedDDNode n, final Double value) throws ExceptionGarveren {
		try {
				return (Number) _NumberedDDNode_getStateIndex.invoke(n, value);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/* IntervalDDNode methods. */
	private static final Number getStateIndex(final IntervalDDNode n, final Double value) throws ExceptionGarveren {
		try {
				return (Number) _IntervalDDNode_getStateIndex.invoke(n, value);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/* NumberedDFNode methods. */
	private static final Number getStateIndex(final NumberedDFNode n, final Double value) throws ExceptionGarveren {
		try {
				return (Number) _NumberedDFNode_getStateIndex.invoke(n, value);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/* IntervalDFNode methods. */
	private static final Number getStateIndex(final IntervalDFNode n, final Double value) throws ExceptionGarveren {
		try {
				return (Number) _IntervalDFNode_getStateIndex.invoke(n, value);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/* Table methods. */
	private static final Number getSize(final COM.garveren.HAPI.Table t) throws ExceptionGarveren {
		try {
				return (Number) _Table_getSize.invoke(t);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/**
	 * Same call as getSize, but unboxed with intValue() for callers that need a primitive int
	 * instead of a Number.
	 */
	protected static final int getSizePrimitive(final COM.garveren.HAPI.Table t) throws ExceptionGarveren {
		try {
				return ((Number) _Table_getSize.invoke(t)).intValue();

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return 0;
	}
	/* Model methods. */
	private static final Number getSize(final COM.garveren.HAPI.Model m) throws ExceptionGarveren {
		try {
				return (Number) _Model_getSize.invoke(m);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/**
	 * Model counterpart of the Table version above; intValue() narrows whatever Number the
	 * reflected getSize returns.
	 */
	protected static final int getSizePrimitive(final COM.garveren.HAPI.Model m) throws ExceptionGarveren {
		try {
				return ((Number) _Model_getSize.invoke(m)).intValue();

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return 0;
	}

	private static final Number getNumberOfSamplesPerInterval(final COM.garveren.HAPI.Model m) throws ExceptionGarveren {
		try {
				return (Number) _getNumberOfSamplesPerInterval.invoke(m);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/* Table methods. */
	private static final Number getCGSize(final COM.garveren.HAPI.Table t) throws ExceptionGarveren {
		try {
				return (Number) _getCGSize.invoke(t);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/* JunctionTree methods. */
	private static final Number getTotalCGSize(final COM.garveren.HAPI.JunctionTree jt) throws ExceptionGarveren {
		try {
				return (Number) _getTotalCGSize.invoke(jt);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/* Domain methods. */
	private static final void saveCases(final COM.garveren.HAPI.Domain domain, final String path, final NodeList nodes, final int[] cases, final Boolean caseCounts, final String separator, final String missingData) throws ExceptionGarveren {
		try {
				// Arguments go to the reflected call in declaration order. The caseCounts Boolean
				// is unboxed to the primitive boolean parameter found by the lookup.
				_saveCases.invoke(domain, path, nodes, cases, caseCounts, separator, missingData);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final void computeSensitivityData(final COM.garveren.HAPI.Domain domain, final NodeList nodes, final int[] states) throws ExceptionGarveren {
		try {
				_computeSensitivityData.invoke(domain, nodes, states);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final int[] getMAPConfiguration(final COM.garveren.HAPI.Domain domain, final Number index) throws ExceptionGarveren {
		try {
				// The result is a fresh int[] from the library call, cast directly. A failed call
				// never reaches the null return because the handler always rethrows.
				return (int[]) _getMAPConfiguration.invoke(domain, index);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return null;
	}

	private static final Number getMaxNumberOfEMIterations(final COM.garveren.HAPI.Domain d) throws ExceptionGarveren {
		try {
				return (Number) _getMaxNumberOfEMIterations.invoke(d);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	private static final Number getMaxNumberOfSeparators(final COM.garveren.HAPI.Domain d) throws ExceptionGarveren {
		try {
				return (Number) _getMaxNumberOfSeparators.invoke(d);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	private static final Number getNumberOfCases(final COM.garveren.HAPI.Domain d) throws ExceptionGarveren {
		try {
				return (Number) _getNumberOfCases.invoke(d);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	private static final Number getNumberOfMAPConfigurations(final COM.garveren.HAPI.Domain d) throws ExceptionGarveren {
		try {
				return (Number) _getNumberOfMAPConfigurations.invoke(d);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	private static final Double getProbabilityOfMAPConfiguration(final COM.garveren.HAPI.Domain domain, final Number index) throws ExceptionGarveren {
		try {
				// Casting the result to Double relies on reflection boxing the primitive double
				// return value.
				return (Double) _getProbabilityOfMAPConfiguration.invoke(domain, index);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	private static final COM.garveren.HAPI.Domain createDBNDomain(final COM.garveren.HAPI.Class cls, final Number numberOfSlices) throws ExceptionGarveren {
		try {
				// The target is a Class, not a Domain, matching the handle looked up on the Class
				// type; the returned Domain is new and becomes its own proxied object when Rest
				// returns it.
				return (COM.garveren.HAPI.Domain) _createDBNDomain.invoke(cls, numberOfSlices);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return null;
	}

	private static final void computeDBNPredictions(final COM.garveren.HAPI.Domain domain, final Number numberOfTimePoints) throws ExceptionGarveren {
		try {
				_computeDBNPredictions.invoke(domain, numberOfTimePoints);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final Number getDBNWindowOffset(final COM.garveren.HAPI.Domain domain) throws ExceptionGarveren {
		try {
				return (Number) _getDBNWindowOffset.invoke(domain);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	private static final void moveDBNWindow(final COM.garveren.HAPI.Domain domain, final Number delta) throws ExceptionGarveren {
		try {
				_moveDBNWindow.invoke(domain, delta);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final void enterCase(final COM.garveren.HAPI.Domain domain, final Number index) throws ExceptionGarveren {
		try {
				_enterCase.invoke(domain, index);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final Number newCase(final COM.garveren.HAPI.Domain d) throws ExceptionGarveren {
		try {
				// Returns the index the library gives the newly created case. POST_newCase hands
				// it straight back to the client.
				return (Number) _newCase.invoke(d);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	private static final Double getCaseCount(final COM.garveren.HAPI.Domain d, final Number c) throws ExceptionGarveren {
		try {
				return (Double) _getCaseCount.invoke(d, c);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	private static final void setCaseCount(final COM.garveren.HAPI.Domain d, final Number c, final Double count) throws ExceptionGarveren {
		try {
				_setCaseCount.invoke(d, c, count);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final void setMaxNumberOfEMIterations(final COM.garveren.HAPI.Domain d, final Number m) throws ExceptionGarveren {
		try {
				_setMaxNumberOfEMIterations.invoke(d, m);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final void setMaxNumberOfSeparators(final COM.garveren.HAPI.Domain d, final Number m) throws ExceptionGarveren {
		try {
				_setMaxNumberOfSeparators.invoke(d, m);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final void setNumberOfCases(final COM.garveren.HAPI.Domain d, final Number size) throws ExceptionGarveren {
		try {
				_setNumberOfCases.invoke(d, size);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final Boolean caseIsSet(final ContinuousChanceNode c, final Number caseindex) throws ExceptionGarveren {
		try {
				// Continuous and discrete nodes have separate handles for caseIsSet because the
				// lookups were made on different declaring classes.
				return (Boolean) _contNode_caseIsSet.invoke(c, caseindex);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return Boolean.FALSE;
	}

	private static final Boolean caseIsSet(final DiscreteNode n, final Number caseindex) throws ExceptionGarveren {
		try {
				return (Boolean) _discNode_caseIsSet.invoke(n, caseindex);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return Boolean.FALSE;
	}

	private static final Double getAlpha(final ContinuousChanceNode c, final Number i) throws ExceptionGarveren {
		try {
				return (Double) _getAlpha.invoke(c, i);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	private static final Double getBeta(final ContinuousChanceNode c, final ContinuousChanceNode parent, final Number i) throws ExceptionGarveren {
		try {
				// Target node, then parent, then index, matching the getBeta lookup order
				// (contNode, INT_T).
				return (Double) _getBeta.invoke(c, parent, i);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	private static final Double getCaseValue(final ContinuousChanceNode c, final Number i) throws ExceptionGarveren {
		try {
				return (Double) _getCaseValue.invoke(c, i);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	private static final Double getGamma(final ContinuousChanceNode c, final Number i) throws ExceptionGarveren {
		try {
				return (Double) _getGamma.invoke(c, i);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	private static final void setAlpha(final ContinuousChanceNode c, final Double alpha, final Number i) throws ExceptionGarveren {
		try {
				_setAlpha.invoke(c, alpha, i);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final void setBeta(final ContinuousChanceNode c, final Double beta, final ContinuousChanceNode p, final Number i) throws ExceptionGarveren {
		try {
				// Argument order is beta, parent, index, matching the lookup (DOUBLE_T, contNode,
				// INT_T); a reordered call would fail the reflection type check.
				_setBeta.invoke(c, beta, p, i);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final void setCaseValue(final ContinuousChanceNode c, final Number i, final Double value) throws ExceptionGarveren {
		try {
				_setCaseValue.invoke(c, i, value);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final void setGamma(final ContinuousChanceNode c, final Double gamma, final Number i) throws ExceptionGarveren {
		try {
				_setGamma.invoke(c, gamma, i);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final void unsetCase(final ContinuousChanceNode c, final Number i) throws ExceptionGarveren {
		try {
				_contNode_unsetCase.invoke(c, i);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final void unsetCase(final DiscreteNode n, final Number i) throws ExceptionGarveren {
		try {
				_discNode_unsetCase.invoke(n, i);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	/* DiscreteChanceNode methods. */
	private static final void computeSensitivityData(final DiscreteChanceNode n, final Number state) throws ExceptionGarveren {
		try {
				_discChanceNode_computeSensitivityData.invoke(n, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	/* DiscreteNode methods. */
	private static final void enterFinding(final DiscreteNode n, final Number state, final Double finding) throws ExceptionGarveren {
		try {
				// Uses the DiscreteNode handle, so it serves every discrete subtype, chance,
				// decision and function alike.
				_enterFinding.invoke(n, state, finding);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final Number getCaseState(final DiscreteNode n, final Number c) throws ExceptionGarveren {
		try {
				return (Number) _getCaseState.invoke(n, c);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	private static final Double getEnteredFinding(final DiscreteNode n, final Number state) throws ExceptionGarveren {
		try {
				return (Double) _getEnteredFinding.invoke(n, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	/**
	 * Takes a primitive loop index, as GET_getSelectedState scans states 0..n-1. It is boxed when
	 * passed to invoke.
	 */
	private static final Double getEnteredFindingPrimitive(final DiscreteNode n, final int state) throws ExceptionGarveren {
		try {
				return (Double) _getEnteredFinding.invoke(n, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	private static final Double getPropagatedFinding(final DiscreteNode n, final Number state) throws ExceptionGarveren {
		try {
				return (Double) _getPropagatedFinding.invoke(n, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	private static final Number getSampledState(final DiscreteNode n) throws ExceptionGarveren {
		try {
				return (Number) _getSampledState.invoke(n);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	private static final double[] getSensitivityConstants(final DiscreteNode n, final Number input) throws ExceptionGarveren {
		try {
				return (double[]) _getSensitivityConstants.invoke(n, input);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return null;
	}

	/**
	 * The output index is cast to Integer before the call, so a Number of any other boxed type
	 * raises ClassCastException, which is reported as ExceptionUsage.
	 */
	private static final double[] getSensitivityConstantsByOutput(final DiscreteNode n, final Number input, final Number output) throws ExceptionGarveren {
		try {
				return (double[]) _getSensitivityConstantsByOutput.invoke(n, input, (Integer) output);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return null;
	}

	private static final void setCaseState(final DiscreteNode n, final Number c, final Number state) throws ExceptionGarveren {
		try {
				_setCaseState.invoke(n, c, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	/**
	 * Backs GET_getStateIndexFromLabel; this is the one wrapper whose fallback value is -1 rather
	 * than zero.
	 */
	private static final Number getStateIndexFromLabel(final DiscreteNode n, final String l) throws ExceptionGarveren {
		try {
				return (Number) _discNode_getStateIndex.invoke(n, l);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_MINUS_ONE;
	}

	/* NumberedDCNode methods. */
	private static final Double getStateValue(final NumberedDCNode n, final Number state) throws ExceptionGarveren {
		try {
				// The state index is unboxed to int by reflection, and the result is the numeric
				// value assigned to that state.
				return (Double) _NumberedDCNode_getStateValue.invoke(n, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	/* IntervalDCNode methods. */
	private static final Double getStateValue(final IntervalDCNode n, final Number state) throws ExceptionGarveren {
		try {
				return (Double) _IntervalDCNode_getStateValue.invoke(n, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	/* NumberedDDNode methods. */
	private static final Double getStateValue(final NumberedDDNode n, final Number state) throws ExceptionGarveren {
		try {
				return (Double) _NumberedDDNode_getStateValue.invoke(n, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	/* IntervalDDNode methods. */
	private static final Double getStateValue(final IntervalDDNode n, final Number state) throws ExceptionGarveren {
		try {
				return (Double) _IntervalDDNode_getStateValue.invoke(n, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	/* NumberedDFNode methods. */
	private static final Double getStateValue(final NumberedDFNode n, final Number state) throws ExceptionGarveren {
		try {
				return (Double) _NumberedDFNode_getStateValue.invoke(n, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	/* IntervalDFNode methods. */
	private static final Double getStateValue(final IntervalDFNode n, final Number state) throws ExceptionGarveren {
		try {
				return (Double) _IntervalDFNode_getStateValue.invoke(n, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	/* NumberedDCNode methods. */
	private static final void setStateValue(final NumberedDCNode n, final Number state, final Double value) throws ExceptionGarveren {
		try {
				// Numbered and interval setters need separate handles per subclass;
				// POST_setStateValue selects among these overloads by instanceof.
				_NumberedDCNode_setStateValue.invoke(n, state, value);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

    private static final void setStateValue(IntervalDCNode n, Number state, Double value) throws ExceptionGarveren
    {
        try
        {
            _IntervalDCNode_setStateValue.invoke(n, state, value);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setStateValue(NumberedDDNode n, Number state, Double value) throws ExceptionGarveren
    {
        try
        {
            _NumberedDDNode_setStateValue.invoke(n, state, value);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setStateValue(IntervalDDNode n, Number state, Double value) throws ExceptionGarveren
    {
        try
        {
            _IntervalDDNode_setStateValue.invoke(n, state, value);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setStateValue(NumberedDFNode n, Number state, Double value) throws ExceptionGarveren
    {
        try
        {
            _NumberedDFNode_setStateValue.invoke(n, state, value);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setStateValue(IntervalDFNode n, Number state, Double value) throws ExceptionGarveren
    {
        try
        {
            _IntervalDFNode_setStateValue.invoke(n, state, value);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setNumberOfStates(DiscreteNode n, Number states) throws ExceptionGarveren
    {
        try
        {
            // Reached through POST_setNumberOfStates. The count is unboxed to the int parameter of
            // the reflected method.
            _setNumberOfStates.invoke(n, states);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setExpression(COM.garveren.HAPI.Model m, Number index, String expression, ParseListener pl) throws ExceptionGarveren
    {
        try
        {
            // The ParseListener receives parse errors, and the ExceptionParse that follows passes
            // through handleReflectionException unwrapped, so Model.POST_setExpression can turn it
            // into a WebError.
            _setExpression.invoke(m, index, expression, pl);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setExpression(COM.garveren.HAPI.Model m, Number index, Expression expression) throws ExceptionGarveren
    {
        try
        {
            // Used by Node.POST_setValue to install a NumberExpression and, on failure, to restore
            // the saved expression.
            _setExpression2.invoke(m, index, expression);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setNumberOfSamplesPerInterval(COM.garveren.HAPI.Model m, Number count) throws ExceptionGarveren
    {
        try
        {
            _setNumberOfSamplesPerInterval.invoke(m, count);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final Double getCovariance(COM.garveren.HAPI.Table t, Number i, ContinuousChanceNode n1, ContinuousChanceNode n2) throws ExceptionGarveren
    {
        try
        {
            // Unlike the wrappers above, the fallback return sits inside the catch; the behaviour
            // is the same because handleReflectionException throws first.
            return (Double)_getCovariance.invoke(t, i, n1, n2);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }

    private static final Double computeProbabilityOfInterval(COM.garveren.HAPI.Table t, Double x, Double y) throws ExceptionGarveren
    {
        try
        {
            return (Double)_computeProbabilityOfInterval.invoke(t, x, y);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }


    private static final void getData(COM.garveren.HAPI.Table t, double[] data, Number start, Integer count) throws ExceptionGarveren
    {
        try
        {
            // The caller's array is filled in place; Table.GET_getData sizes it to count and
            // checks the range before calling.
            _getData.invoke(t, data, start, count);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final Double getDataItem(COM.garveren.HAPI.Table t, Number i) throws ExceptionGarveren
    {
        try
        {
            return (Double)_table_getDataItem.invoke(t, i);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }

    private static final Double getMean(COM.garveren.HAPI.Table t, Number i, ContinuousChanceNode c) throws ExceptionGarveren
    {
        try
        {
            return (Double)_getMean.invoke(t, i, c);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }

    private static final Double getPredictedMean(ContinuousChanceNode c, Number time) throws ExceptionGarveren
    {
        try
        {
            return (Double)_getPredictedMean.invoke(c, time);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }

    private static final Double getVariance(COM.garveren.HAPI.Table t, Number i, ContinuousChanceNode c) throws ExceptionGarveren
    {
        try
        {
            return (Double)_getVariance.invoke(t, i, c);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }

    private static final Double getPredictedVariance(ContinuousChanceNode c, Number time) throws ExceptionGarveren
    {
        try
        {
            return (Double)_getPredictedVariance.invoke(c, time);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }

    private static final Double getPredictedValue(FunctionNode f, Number time) throws ExceptionGarveren
    {
        try
        {
            return (Double)_getPredictedValue.invoke(f, time);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }

    private static final void setData(COM.garveren.HAPI.Table t, double[] data, Number start, Integer count) throws ExceptionGarveren
    {
        try
        {
            // Copies count values from data into the table from index start; Table.POST_setData
            // passes data.length as the count.
            _setData.invoke(t, data, start, count);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setDataItem(COM.garveren.HAPI.Table t, Number i, Double v) throws ExceptionGarveren
    {
        try
        {
            _table_setDataItem.invoke(t, i, v);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setStateLabel(DiscreteNode n, Number i, String l) throws ExceptionGarveren
    {
        try
        {
            _setStateLabel.invoke(n, i, l);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final String getStateLabel(DiscreteNode n, Number i) throws ExceptionGarveren
    {
        try
        {
            return (String)_getStateLabel.invoke(n, i);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return null;
        }
    }

    private static final String getStateLabelPrimitive(DiscreteNode n, int i) throws ExceptionGarveren
    {
        try
        {
            // Primitive-index variant used by prefetchNode while looping over states.
            return (String)_getStateLabel.invoke(n, i);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return null;
        }
    }

    private static final Double getBelief(DiscreteNode n, Number i) throws ExceptionGarveren
    {
        try
        {
            return (Double)_getBelief.invoke(n, i);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }

    private static final Double getPredictedBelief(DiscreteNode n, Number i, Number time) throws ExceptionGarveren
    {
        try
        {
            return (Double)_getPredictedBelief.invoke(n, i, time);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }

    private static final Double getExpectedUtility(DiscreteNode n, Number i) throws ExceptionGarveren
    {
        try
        {
            return (Double)_getExpectedUtility.invoke(n, i);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }

    private static final void selectState(DiscreteNode n, Number s) throws ExceptionGarveren
    {
        try
        {
            _selectState.invoke(n, s);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final Expression getExpression(COM.garveren.HAPI.Model m, Number i) throws ExceptionGarveren
    {
        try
        {
            return (Expression)_getExpression.invoke(m, i);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return null;
        }
    }

    private static final NodeList getExplanation(COM.garveren.HAPI.Domain d, Number i) throws ExceptionGarveren
    {
        try
        {
            return (NodeList)_getExplanation.invoke(d, i);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return null;
        }
    }

    private static final Double getExplanationScore(COM.garveren.HAPI.Domain d, Number i) throws ExceptionGarveren
    {
        try
        {
            return (Double)_getExplanationScore.invoke(d, i);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }

    private static final Number getNumberOfExplanations(COM.garveren.HAPI.Domain d) throws ExceptionGarveren
    {
        try
        {
            return (Number)_getNumberOfExplanations.invoke(d);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return NUMBER_ZERO;
        }
    }

    private static final void computeExplanationData(DiscreteNode n, Number x, DiscreteNode Y, Number y, Number maxSubsetSize) throws ExceptionGarveren
    {
        try
        {
            // Y and y name the second discrete node and its state; maxSubsetSize is passed through
            // unchanged.
            _computeExplanationData.invoke(n, x, Y, y, maxSubsetSize);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void computeExplanationData2(DiscreteNode n, Number x, Number maxSubsetSize) throws ExceptionGarveren
    {
        try
        {
            _computeExplanationData2.invoke(n, x, maxSubsetSize);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void addCases(COM.garveren.HAPI.Domain d, COM.garveren.HAPI.DataSet data, Number start, Number count) throws ExceptionGarveren
    {
        try
        {
            // Adds count rows of the data set, from row start, to this domain's cases.
            _addCases.invoke(d, data, start, count);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void applyDiscretization(COM.garveren.HAPI.DataSet d, Number column, double[] points) throws ExceptionGarveren
    {
        try
        {
            // One of the optional DataSet calls; its handle may be null, which is why
            // DataSet.POST_applyDiscretization calls requireSecretDataSet first.
            _applyDiscretization.invoke(d, column, points);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final Boolean columnIsEmpty(COM.garveren.HAPI.DataSet d, Number column) throws ExceptionGarveren
    {
        try
        {
            return (Boolean)_columnIsEmpty.invoke(d, column);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return Boolean.FALSE;
        }
    }

    private static final Number countData(COM.garveren.HAPI.DataSet d, Number column, String data) throws ExceptionGarveren
    {
        try
        {
            return (Number)_countData.invoke(d, column, data);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return NUMBER_ZERO;
        }
    }

    private static final void deleteColumn(COM.garveren.HAPI.DataSet d, Number column) throws ExceptionGarveren
    {
        try
        {
            _deleteColumn.invoke(d, column);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void deleteRow(COM.garveren.HAPI.DataSet d, Number row) throws ExceptionGarveren
    {
        try
        {
            _deleteRow.invoke(d, row);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final double[] discretizeColumn(COM.garveren.HAPI.DataSet d, Number column, Number numberOfIntervals) throws ExceptionGarveren
    {
        try
        {
            // Returns the array the library produces for the column; GET_discretizeColumn returns
            // it to the client unchanged.
            return (double[])_discretizeColumn.invoke(d, column, numberOfIntervals);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return null;
        }
    }

    private static final Number findRow(COM.garveren.HAPI.DataSet d, Number startRow, Number column, String data) throws ExceptionGarveren
    {
        try
        {
            return (Number)_findRow.invoke(d, column, startRow, data);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return NUMBER_ZERO;
        }
    }

    private static final String getColumnName(COM.garveren.HAPI.DataSet d, Number column) throws ExceptionGarveren
    {
        try
        {
            return (String)_getColumnName.invoke(d, column);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return null;
        }
    }

    private static final String getDataItem(COM.garveren.HAPI.DataSet d, Number row, Number column) throws ExceptionGarveren
    {
        try
        {
            // May return null for an empty cell; DataSet.GET_getDataItem turns that into an empty
            // string.
            return (String)_dataset_getDataItem.invoke(d, row, column);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return null;
        }
    }

    private static final String[] getDistinctValues(COM.garveren.HAPI.DataSet d, Number column) throws ExceptionGarveren
    {
        try
        {
            return (String[])_getDistinctValues.invoke(d, column);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return null;
        }
    }

    private static final Number getNumberOfColumns(COM.garveren.HAPI.DataSet d) throws ExceptionGarveren
    {
        try
        {
            return (Number)_getNumberOfColumns.invoke(d);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return NUMBER_ZERO;
        }
    }

    private static final Number getNumberOfRows(COM.garveren.HAPI.DataSet d) throws ExceptionGarveren
    {
        try
        {
            return (Number)_getNumberOfRows.invoke(d);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return NUMBER_ZERO;
        }
    }

    private static final double[] getNumbers(COM.garveren.HAPI.DataSet d, Number column, Double missingValue) throws ExceptionGarveren
    {
        try
        {
            // missingValue is the number reported for cells that have no numeric value.
            return (double[])_getNumbers.invoke(d, column, missingValue);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return null;
        }
    }

    private static final void moveColumn(COM.garveren.HAPI.DataSet d, Number column, Number newColumn) throws ExceptionGarveren
    {
        try
        {
            _moveColumn.invoke(d, column, newColumn);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void moveRow(COM.garveren.HAPI.DataSet d, Number row, Number newRow) throws ExceptionGarveren
    {
        try
        {
            _moveRow.invoke(d, row, newRow);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final Number newColumn(COM.garveren.HAPI.DataSet d, String name) throws ExceptionGarveren
    {
        try
        {
            return (Number)_newColumn.invoke(d, name);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return NUMBER_ZERO;
        }
    }

    private static final Number newRow(COM.garveren.HAPI.DataSet d) throws ExceptionGarveren
    {
        try
        {
            return (Number)_newRow.invoke(d);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return NUMBER_ZERO;
        }
    }

    private static final void replaceValues(COM.garveren.HAPI.DataSet d, Number column, String value, String newValue) throws ExceptionGarveren
    {
        try
        {
            _replaceValues.invoke(d, column, value, newValue);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setColumnName(COM.garveren.HAPI.DataSet d, Number column, String name) throws ExceptionGarveren
    {
        try
        {
            _setColumnName.invoke(d, column, name);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setDataItem(COM.garveren.HAPI.DataSet d, Number row, Number column, String data) throws ExceptionGarveren
    {
        try
        {
            _dataset_setDataItem.invoke(d, row, column, data);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void sortRows(COM.garveren.HAPI.DataSet d, Number column) throws ExceptionGarveren
    {
        try
        {
            _sortRows.invoke(d, column);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final Boolean columnDataAreIntervals(COM.garveren.HAPI.DataSet d, Number column) throws ExceptionGarveren
    {
        try
        {
            return (Boolean)_columnDataAreIntervals.invoke(d, column);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return Boolean.FALSE;
        }
    }

    private static final Boolean columnDataAreNumbers(COM.garveren.HAPI.DataSet d, Number column) throws ExceptionGarveren
    {
        try
        {
            return (Boolean)_columnDataAreNumbers.invoke(d, column);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return Boolean.FALSE;
        }
    }

    private static final boolean latestAPIFeaturesAvailable()
    {
        // True only when all five getUserData handles resolved. The constructor uses this as its
        // test for a recent enough library.
        if ((_cc_getUserData == null) ||
            (_table_getUserData == null) ||
            (_model_getUserData == null) ||
            (_jt_getUserData == null) ||
            (_clique_getUserData == null))
            return false;
        return true;
    }

    /**
     * Always ends by throwing, so every caller's catch block falls into this and never reaches the
     * fallback return after it. An ExceptionGarveren raised inside the invoked operation is passed on
     * unchanged, so callers see the same exception a direct call would give.
     */
    private static final void handleReflectionException(Exception ex) throws ExceptionGarveren
    {
        // get the direct reason for the problem
        if (ex instanceof InvocationTargetException)
        {
            // Reflection wraps whatever the target threw in InvocationTargetException. Only an
            // ExceptionGarveren cause is unwrapped; any other cause falls through and is reported as
            // an ExceptionUsage.
            Throwable t = ex.getCause();
            if (t instanceof ExceptionGarveren)
                throw (ExceptionGarveren)t;
        }
        // Reached for reflection-level failures, such as an illegal access, a result cast that
        // fails, or a null handle, and for any InvocationTargetException whose cause is not an
        // ExceptionGarveren.
        ex.printStackTrace();
        throw new ExceptionUsage("WebService reflection related: " + ex.getMessage());
    }

    private static final HashSet<String> prepareAllowedHosts(String hosts)
    {
        // Null input means no "hosts" option, and returning null lets isHostAllowed accept every
        // host.
        if (hosts == null) return null;
        HashSet<String> hostSet = new HashSet<String>();
        // Entries are kept exactly as written, without trimming. For example, "hostA,hostB" gives
        // {"hostA","hostB"}, but "hostA, hostB" stores " hostB" with its leading space.
        for (String h : hosts.split(","))
            hostSet.add(h);
        return hostSet;
    }

    /**
     * Message.getMessage(WebError) turns one into a failed response (status 400) whose body is
     * this message. processGarverenRequest unwraps one thrown inside a Rest method.
     */
    public static final class WebError extends Exception {

        public WebError(String msg) {
            super(msg);
        }
    }

    /**
     * Lets a Rest method abort with a finished Message. processGarverenRequest unwraps it from the
     * InvocationTargetException and returns the message as is, for example NoObject from
     * GET_prefetch.
     */
    public static final class ThrowableWrappedMessage extends Throwable {

        public final Message message;

        /**
         * The wrapped message is kept as given and returned unchanged as the request's result.
         */
        public ThrowableWrappedMessage(Message m) {
            message = m;
        }
    }

    /**
     * Thrown by the constructor when the static block could not resolve the required reflection
     * handles.
     */
    protected static class IntrospectionFailedException extends Exception {

        public IntrospectionFailedException(String s) {
            super(s);
        }
    }

    /**
     * When the cause of a failed invocation is this type, it becomes an internal error (status
     * 500) without a stack trace being printed.
     */
    protected static class InternalImplementationException extends Exception {

        public InternalImplementationException(String s) {
            super(s);
        }
    }

    public WebService(Properties argProps) throws Exception {

        // make sure introspection was successful, i.e. the function hooks were initialized
        if (!introspectionWasSuccessful) {
            // Checked before any option is read, so a bad library fails fast and no server,
            // collector or object manager is created.
            throw new IntrospectionFailedException("GARVEREN API introspection failed - could not initialize some/all function hooks!\nPLEASE CHECK classpath to HAPI jar-file and that you are not using an old HAPI jar-file.");
        }

        // make sure we are using the correct HAPI jar-file and not an older version which is missing some new functions/features
        if (!latestAPIFeaturesAvailable()) {
            throw new Exception("Some GARVEREN Java API features appear to be missing - please use at least HAPI version 8.1.");
        }

        config = argProps;
        // The "hosts" option is optional; config.get returns null when it is missing, giving the
        // allow-all case.
        allowedHosts = prepareAllowedHosts((String) config.get("hosts"));

        // Each option "disable-X" whose value is exactly "1" disables X. substring(8) strips the
        // eight characters of "disable-", so "disable-compile=1" adds "compile", and any other
        // value leaves X enabled.
        ArrayList<String> disabledMethods = new ArrayList<String>();
        for (Object key : config.keySet()) {
            String skey = "" + key;
            if (skey.startsWith("disable-")) {
                if (config.get(key).equals("1")) {
                    disabledMethods.add(skey.substring(8));
                }
            }
        }

        // Integer.parseInt throws NumberFormatException for a missing or non-numeric value, which
        // aborts construction; validateConfigKeyNames can check presence beforehand.
        statCollector = new StatCollector(Integer.parseInt(config.getProperty("seconds-between-status-reports")));
        statCollector.start();

        // The reclaim timeout in seconds and the disabled method names go to ObjectManager, which
        // resolves every request URL afterwards.
        objMan = new ObjectManager(Integer.parseInt(config.getProperty("seconds-timeout-to-reclaim")),
                disabledMethods);

        // Boolean.parseBoolean gives false for a missing "verbose" key, and that key is not in the
        // default configuration.
        verbose = Boolean.parseBoolean(config.getProperty("verbose"));
        if (verbose) {
            System.out.println("Verbose logging enabled! (this may have severe performance impact)");
        }

        // Only reports the optional DataSet group, and only when verbose logging is on.
        if (verbose && enableDatasetSecretFunctions) {
            System.out.println("Extended DataSet functionality found in HAPI jar-file!");
        }

        enableRPC = Boolean.parseBoolean(config.getProperty("rpc"));
        // The seconds option is multiplied by 1000, so the default "30" gives 30000 ms for
        // Script's execution limit.
        Script.maxExecutionTimeMillis = Integer.parseInt(config.getProperty("rpc-seconds-max-execution")) * 1000;

        if (verbose) {
            if (enableRPC) {
                System.out.println("RPC support enabled.");
                System.out.println("Max RPC function execution time before interrupting " + config.getProperty("rpc-seconds-max-execution") + " seconds.");
            } else {
                System.out.println("RPC support disabled (enable using option 'rpc=true').");
            }
        }

        // The option is required. A value of zero or below disables the delay, and a positive one
        // is announced because it slows every response.
        debugResponseDelayMs = Integer.parseInt(config.getProperty("debug-response-delay-ms"));
        if (debugResponseDelayMs <= 0) {
            debugResponseDelayMs = 0; // don't allow negative
        } else {
            System.out.println("Debug response delay is set to " + debugResponseDelayMs + " ms.!");
        }

        // display number of cores we have available
        System.out.println("Number of cores available " + availableCores);

        // Server(port) binds all interfaces on that port once start() is called below.
        int port = Integer.parseInt(config.getProperty("port"));
        System.out.println("Starting JeTTY HTTP server on port " + port);
        server = new Server(port);

        // HandlerList passes a request to each handler in turn until one marks it handled. The API
        // handler comes first, so object URLs win over static files, and DefaultHandler answers
        // whatever is left.
        HandlerList handlers = new HandlerList();

        handlers.addHandler(new GarverenWebHandler());

        // serve the built-in webpages found on the classpath, if any
        try {
            // getSystemResource returns null when no "websrc" directory is on the classpath;
            // toExternalForm then throws, and the empty catch skips the built-in pages.
            String internWWW = ClassLoader.getSystemResource("websrc").toExternalForm();

            ResourceHandler internHandler = new ResourceHandler();
            internHandler.setDirectoriesListed(true);
            internHandler.setWelcomeFiles(new String[]{"index.html"});
            internHandler.setResourceBase(internWWW);
 
            handlers.addHandler(internHandler);
        }catch(Exception e) {}

        // only enable the user specified web-folder option if we have a custom directory specified and it exists
        String wwwdir = config.getProperty("wwwdir");
        // The default is the empty string, which disables this handler; a path that is not an
        // existing directory is announced but not served.
        if (!wwwdir.equals("")) {
            System.out.println("Custom wwwdir specified (" + wwwdir + ")");
            if (new File(wwwdir).isDirectory()) {
                // handle files in www folder
                ResourceHandler resourceHandler = new ResourceHandler();
                resourceHandler.setDirectoriesListed(true);
                resourceHandler.setWelcomeFiles(new String[]{"index.html"});
                resourceHandler.setResourceBase(wwwdir);
                handlers.addHandler(resourceHandler);
            }
        }

        // Added last, so it only sees requests that neither the API handler nor a resource handler
        // marked as handled.
        DefaultHandler defaultHandler = new DefaultHandler();
        handlers.addHandler(defaultHandler);

        server.setHandler(handlers);
        // start() returns once the server is running; requests are then served on Jetty's own
        // threads, which all share the static state above.
        server.start();
    }

    public void kill() throws Exception {
        // Stops the Jetty server; the static collector and object manager created by the
        // constructor are left as they are.
        server.stop();
    }

    public static Properties getDefaultConfig() {
        // The keys set here are also the required set that validateConfigKeyNames checks.
        // "verbose" and "hosts" are optional and not listed.
        Properties props = new Properties();
        props.setProperty("port", "8080");
        props.setProperty("wwwdir", "");
        props.setProperty("seconds-timeout-to-reclaim", "240");
        props.setProperty("seconds-between-status-reports", "3600");
        props.setProperty("debug-response-delay-ms", "0");
        props.setProperty("rpc", "false");
        props.setProperty("rpc-seconds-max-execution", "30");
        return props;
    }

    public static void appendProperties(Properties props, File configFile) throws Exception {
        // Properties.load adds the file's keys over any with the same name already present, so
        // file values override the defaults. The stream is closed in finally even if loading
        // fails.
        FileInputStream in = new FileInputStream(configFile);
        try {
            props.load(in);
        } finally {
            in.close();
        }
    }

    public static void validateConfigKeyNames(Properties conf) throws Exception {
        Properties tmp = WebService.getDefaultConfig();
        // Only checks that each default key is present, not that its value parses; a bad number
        // still fails later in the constructor.
        for (Object key : tmp.keySet()) {
            if (conf.get(key) == null) {
                throw new Exception("Missing an option: " + key);
            }
        }
    }

    protected static boolean isHostAllowed(String host) {
        // no host list configured means every host is allowed
        if (allowedHosts == null) {
            return true;
        }
        // Exact, case-sensitive match against the configured entries, so host strings must match
        // the allowed list character for character.
        return allowedHosts.contains(host);
    }

    protected static final class GarverenWebHandler extends AbstractHandler {

        @Override
        public final void handle(String target,
                Request baseRequest,
                HttpServletRequest request,
                HttpServletResponse response)
                throws IOException, ServletException {
            try {
                // Start time for both the request log line and the duration passed to
                // serveResponse and the StatCollector.
                long beginTime = System.currentTimeMillis();

                // dissallow caching
                response.setHeader("Pragma", "no-cache");
                response.setHeader("Cache-Control", "no-cache");
                response.setIntHeader("Expires", 0);

                if (verbose) {
                    // Only the log line uses the query string here; the query is re-read below for
                    // the actual call.
                    String myTarget = baseRequest.getQueryString();

                    if (myTarget != null && myTarget.length() > 0) {
                        myTarget = target + "?" + myTarget;
                    } else {
                        myTarget = target;
                    }

                    // Long targets are cut to 200 characters plus "[...]". Newlines are replaced
                    // by a literal backslash and n, so each request logs on one line.
                    if (myTarget.length() > 200) {
                        System.out.println(formatDate(beginTime) + "        << " + baseRequest.getMethod() + " " + (myTarget.substring(0, 200) + "[...]").replaceAll("\n", "\\\\n"));
                    } else {
                        System.out.println(formatDate(beginTime) + "        << " + baseRequest.getMethod() + " " + myTarget.replaceAll("\n", "\\\\n"));
                    }
                }

                Message message;

                final String httpMethod = baseRequest.getMethod();
                // Dispatch uses only the first letter, plus a second letter for P. Any method
                // starting with G is treated as GET and any starting with O as OPTIONS; PUT,
                // PATCH, HEAD and others reach the default branch.
                switch (httpMethod.charAt(0)) {
                    case 'G': {
                        // handle CORS
                        processCORSHeaders(request, response);

                        String queryString = baseRequest.getQueryString();
                        if (queryString == null) {
                            // Without a query string the parameter reader is null, which
                            // processGarverenRequest passes on to TypeMarshaller for methods that
                            // take only the special parameter.
                            message = processGarverenRequest('G', new StringReader(target), null, request);
                        } else {
                            message = processGarverenRequest('G', new StringReader(target), new StringReader(queryString), request);
                        }
                        break;
                    }
                    case 'O': {
                        // handle CORS only
                        processCORSHeaders(request, response);
                        // An OPTIONS request gets only the CORS headers and an empty 200; no
                        // object is looked up.
                        message = Message.EmptySuccess;
                        break;
                    }
                    case 'P': {
                        // When the second letter is not O, this case has no break and falls into
                        // default, so PUT and PATCH are rejected like any unknown method.
                        if (httpMethod.charAt(1) == 'O') {
                            // handle CORS
                            processCORSHeaders(request, response);
                            message = processGarverenRequest('P', new StringReader(target), new OnDemandRequestReader(baseRequest), request);
                            break;
                        }
                    }
                    default:
                        // The WebError is caught at the end of this method and only printed. The
                        // request stays unhandled, so later handlers in the list answer it.
                        throw new WebError("HTTP request method '" + httpMethod + "' not supported!");
                }

                // Null means the target is not an API object URL. Returning without marking the
                // request handled lets the resource handlers serve it as a file.
                if (message == null) {
                    return;
                }

                // brief delay if debugging latency
                if (debugResponseDelayMs != 0) {
                    System.out.println("Sleeping " + debugResponseDelayMs + " ms. before serving response...");
                    // Deliberate latency for testing clients; it is taken after the work is done,
                    // so only the response is delayed.
                    Thread.sleep(debugResponseDelayMs);
                }

                if (verbose) {
                    long endTime = System.currentTimeMillis();
                    long duration = endTime - beginTime;
                    StringBuilder result = new StringBuilder();
                    // In verbose mode the same call also fills result with the "status length
                    // text" form, which is then logged.
                    message.serveResponse(baseRequest, request, response, result, null, duration);
                    // Pads to seven characters for aligned log columns. "15ms" becomes "15ms   ",
                    // and a longer value such as "1234567ms" is cut to "1234567".
                    String durationString = ("" + duration + "ms       ").substring(0, 7);

                    if (result.length() > 200) {
                        System.out.println(formatDate(endTime) + " " + durationString + ">> " + (result.substring(0, 200) + "[...]").replaceAll("\n", "\\\\n"));
                    } else {
                        System.out.println(formatDate(endTime) + " " + durationString + ">> " + result.toString().replaceAll("\n", "\\\\n"));
                    }
                } else {
                    message.serveResponse(baseRequest, request, response, null, null, System.currentTimeMillis() - beginTime);
                }
            } catch (Exception ex) {
                // Exceptions here are printed and not rethrown, so one failing request does not
                // propagate into Jetty's handler chain.
                ex.printStackTrace();
            }
        }

        /**
         * Overload for nested calls from batch, prefetch and refetch commands. With no servlet
         * request, methods that need one, such as the inflate uploads, get null.
         */
        public static final Message processGarverenRequest(char requestMethod, Reader target,
                Reader parameters) {

            return processGarverenRequest(requestMethod, target, parameters, null);
        }

        public static final Message processGarverenRequest(char requestMethod, Reader target,
                Reader parameters, HttpServletRequest request) {

            try {
                // Filled in place by parseObjectInfo with the Java class, the Rest method,
                // parameter and return type codes, and the target proxy parsed from the URL.
                ObjectManager.ObjectInfo info = new ObjectManager.ObjectInfo();

                objMan.parseObjectInfo(target, requestMethod, info);

                // The URL did not name an API object at all, as opposed to naming one that does
                // not exist, which is handled just below.
                if (info.garverenClass == null) {
                    return null;
                }

                // object not found
                Method m = info.method;
                // The URL was recognised but no object or method matched, reported as NoObject
                // with status 404.
                if (m == null) {
                    return Message.NoObject;
                }

                Object functionResult;
                ObjectManager.Proxy proxy = info.proxy;

                try {
                    final int[] methodParameterTypes = info.methodParameterTypes;
                    final int typesLen = methodParameterTypes.length;

                    // hold the proxy lock while the method runs
                    if (proxy != null) {
                        // The lock is held while the arguments are parsed as well as during the
                        // call. The finally below releases it however the call ends.
                        proxy.lock();
                    }

                    // invoke with as many parameters as the method takes
                    switch (typesLen) {
                        case 1:
                            functionResult = m.invoke(null, TypeMarshaller.selectSpecialParameter(proxy, request, methodParameterTypes));
                            break;
                        case 2:
                            functionResult = m.invoke(null,
                                    TypeMarshaller.selectSpecialParameter(proxy, request, methodParameterTypes),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 1));
                            break;
                        case 3:
                            functionResult = m.invoke(null,
                                    TypeMarshaller.selectSpecialParameter(proxy, request, methodParameterTypes),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 1),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 2));
                            break;
                        case 4:
                            functionResult = m.invoke(null,
                                    TypeMarshaller.selectSpecialParameter(proxy, request, methodParameterTypes),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 1),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 2),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 3));
                            break;
                        case 5:
                            functionResult = m.invoke(null,
                                    TypeMarshaller.selectSpecialParameter(proxy, request, methodParameterTypes),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 1),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 2),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 3),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 4));
                            break;
                        case 6:
                            functionResult = m.invoke(null,
                                    TypeMarshaller.selectSpecialParameter(proxy, request, methodParameterTypes),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 1),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 2),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 3),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 4),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 5));
                            break;
                        case 7:
                            functionResult = m.invoke(null,
                                    TypeMarshaller.selectSpecialParameter(proxy, request, methodParameterTypes),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 1),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 2),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 3),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 4),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 5),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 6));
                            break;
                        case 8:
                            functionResult = m.invoke(null,
                                    TypeMarshaller.selectSpecialParameter(proxy, request, methodParameterTypes),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 1),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 2),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 3),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 4),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 5),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 6),
                                    TypeMarshaller.parseParameter(objMan, proxy, methodParameterTypes, typesLen, parameters, request, 7));
                            break;
                        // Zero parameters or more than eight cannot be invoked by this switch and
                        // are reported as ParameterProblem.
                        default:
                            return Message.ParameterProblem;
                    }
                } finally {
                    if (proxy != null) {
                        proxy.unlock();
                    }
                }

                // Return type codes 0 to 10 are turned into proxies through the object manager, so
                // the client receives the object's URL; 33 yields an empty success whatever was
                // returned.
                switch (info.methodReturnType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        return Message.getMessage(objMan.getProxyFromObject(functionResult, proxy));
                    case 33:
                        return Message.EmptySuccess;
                    case 36: // Message
                        if (functionResult == null) {
                            return Message.EmptySuccess;
                        }
                        // A Rest method that builds its own Message, such as a download or a batch
                        // result, has it returned unchanged.
                        return (Message) functionResult;
                }

                // Remaining return types with a null result answer with an empty success rather
                // than an error.
                if (functionResult == null) {
                    return Message.EmptySuccess;
                }

                // Other values are converted to text by TypeMarshaller according to the return
                // type code and sent as a successful message.
                return Message.getMessage(TypeMarshaller.marshalToWeb(objMan, info.methodReturnType, functionResult, proxy, null));
            } catch (Exception ex) {
                // A direct IllegalArgumentException comes from Method.invoke rejecting the
                // arguments or from parsing them. One thrown inside the Rest method arrives
                // wrapped and is handled by the branch below.
                if (ex instanceof IllegalArgumentException) {
                    return Message.ParameterProblem;
                }
                if (ex instanceof InvocationTargetException) {
                    // Method.invoke wraps whatever the Rest method threw; the cause's type picks
                    // the kind of Message returned.
                    final Throwable inner = ((InvocationTargetException) ex).getCause();

                    if (inner instanceof ExceptionGarveren) {
                        // Library errors become failed messages (status 400) whose body is the
                        // exception message.
                        return Message.getMessage((ExceptionGarveren) inner);
                    } else if(inner instanceof Script.ScriptException) {
                    	System.out.println("SCRIPTEXCEPTION");
                    	return Message.getMessage((Script.ScriptException) inner);
                    } else if (inner instanceof WebError) {
                        return Message.getMessage((WebError) inner);
                    } else if (inner instanceof ThrowableWrappedMessage) {
                        // The Rest method supplied its own reply, for example NoObject, which is
                        // returned instead of an error built here.
                        return ((ThrowableWrappedMessage) inner).message;
                    } else if (inner instanceof InternalImplementationException) {
                        return Message.getInternalError(inner);
                    } else {
                        inner.printStackTrace();
                        // Unexpected causes get a stack trace printed and become a 500 reply
                        // carrying the cause's message.
                        return Message.getInternalError(inner);
                    }
                }

                // Anything else raised outside the invocation, such as parsing the URL, is also
                // printed and reported as an internal error.
                ex.printStackTrace();
                return Message.getInternalError(ex);
            }
        }
    }

    private static final void requireSecretDataSet() throws WebError {
        if (!enableDatasetSecretFunctions) {
            // Lets the DataSet handlers refuse before touching a handle that the static block may
            // have left null.
            throw new WebError("dataset extended functionality not found in GARVEREN jar-file");
        }
    }

    private static final void processCORSHeaders(HttpServletRequest request, HttpServletResponse response) {
        // Requests without an Origin header are not cross-origin, so no CORS headers are needed.
        String strOrigin = request.getHeader("Origin");
        if (strOrigin == null) {
            return;
        }

        try {
            URL origin = new URL(strOrigin);

            // The exact Origin value is echoed back only for an http or https origin whose host is
            // allowed; any other origin gets no CORS headers and the browser blocks it.
            if (isHttp(origin.getProtocol()) && isHostAllowed(origin.getHost())) {
                response.setHeader("Access-Control-Allow-Origin", strOrigin);
                response.setHeader("Access-Control-Allow-Methods", "GET, POST");
            }
        } catch (Exception ex) {
            // A malformed Origin makes new URL throw; the error is printed and the request goes on
            // without CORS headers.
            ex.printStackTrace();
        }
    }

    /**
     * Case-insensitive test for "http" or "https". A five-character string needs an s in position
     * 4, and any other length except four fails. For example "HTTPS" passes, while "ftp" fails on
     * its length.
     */
    public static final boolean isHttp(String s) {
        int c;
        return (s != null)
                && (((c = s.length()) == 5) ? ((c = s.charAt(4)) == 's' || c == 'S') : (c == 4))
                && ((c = s.charAt(0)) == 'h' || c == 'H')
                && ((c = s.charAt(1)) == 't' || c == 'T')
                && ((c = s.charAt(2)) == 't' || c == 'T')
                && ((c = s.charAt(3)) == 'p' || c == 'P');
    }

    /**
     * Records the last parse error reported by the library and builds a readable description from
     * it. It is built from a file, where the position is a line number, or from a string, where
     * the position is a character offset.
     */
    public static class GarverenParseListener implements ParseListener {

        private int position = 0;
        private String msg = "";
        private File file = null;
        private String str = null;

        public GarverenParseListener(File argFile) {
            file = argFile;
        }

        public GarverenParseListener(String argStr) {
            str = argStr;
        }

        /**
         * Only the latest report is kept; each call overwrites the position and message of the one
         * before.
         */
        public void parseError(int argPosition, String argMsg) {
            position = argPosition;
            msg = argMsg;
        }

        public String getErrorDescription() {
            // The wording follows the source kind: "at line" for files and "at position" for
            // strings.
            String result = msg + ((file == null) ? " at position " : " at line ") + position;
            if (file != null) {
                FileReader fr = null;
                BufferedReader br = null;

                try {
                    fr = new FileReader(file);
                    br = new BufferedReader(fr);

                    for (int numSkipped = 1; numSkipped < position; ++numSkipped) {
                        br.readLine();
                    }

                    String errorLine = br.readLine();
                    // If the file has fewer lines, readLine returns null and the call here throws;
                    // the empty catch then leaves the description without an excerpt.
                    if (errorLine.length() > 100) {
                        errorLine = errorLine.substring(0, 100) + "[...]";
                    }

                    result += "\n" + errorLine;
                } catch (Exception e) {
                } finally {
                    try {
                        if (br != null) {
                            br.close();
                        }
                        if (fr != null) {
                            fr.close();
                        }
                    } catch (Exception e) {
                    }
                }
            } else if (str != null) {
                // String input is shown in full after the message. The (String)null constructor
                // used for inline data sets appends nothing.
                result += "\n" + str;
            }

            return result;
        }
    }

    /*  ///////////////////////////////////////////////////////

	 Refetch          

	 ////////////////////////////////////////////////////// */

    private static final void performRefetch(Reader r, StringBuilder result,
				     StringBuilderReader sb) 
	throws WebError, IOException {

	// Expects " n" followed by n entries of the form " rawLen command". Each command is decoded,
	// run as a GET, and its result appended, so result gains " command status length text" per
	// entry.
	int n;
	// Every separator must be exactly one space. A missing space aborts with WebError, and entries
	// appended so far stay in result.
	if (ParseHelper.readAndDecodeChar(r) != ' ')
	    throw new WebError("refetch error: parsing GET list1 expected ' '");
	n = NumberParser.parseIntegerPrimitive(r);
	for (int i=0; i < n; i++) {
	    if (ParseHelper.readAndDecodeChar(r) != ' ')
		throw new WebError("refetch error: parsing GET list2 expected ' '");
	    int rawLen = NumberParser.parseIntegerPrimitive(r);
	    if (ParseHelper.readAndDecodeChar(r) != ' ')
		throw new WebError("refetch error: parsing GET list3 expected ' '");
	    result.append(' ');
	    // The command text is decoded straight into result; sbFrom marks where it starts so the
	    // reader can be pointed at just that span.
	    int sbFrom = result.length();
	    if (ParseHelper.parseAndDecodeCharStringRawLength(r, rawLen, result)) {
		// The reader reads both the target and the parameters from the command text inside result.
		// The response is appended only after processing, so the reader never sees its own output.
		sb.reOpen(result, sbFrom, result.length());
		Message m =
		    GarverenWebHandler.processGarverenRequest('G',sb,sb);
		m.serveResponse(result.append(' '));
	    } else {
		throw new WebError("postAndPrefetch error: parsing GET command failed");
	    }
	}
    }


    /*  ///////////////////////////////////////////////////////

	 Prefetch 

	 ////////////////////////////////////////////////////// */


    private static final boolean isLimid(COM.garveren.HAPI.NetworkModel m) throws ExceptionGarveren {
	for (Object o : m.getNodes()) {
	    COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
	    COM.garveren.HAPI.NetworkModel.Kind kind = n.getKind();
	    if (kind == COM.garveren.HAPI.NetworkModel.H_KIND_CONTINUOUS) {
		return false;
	    } else {
		COM.garveren.HAPI.NetworkModel.Category category = n.getCategory();
		if ( category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_DECISION ||
		     category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_UTILITY)
		    return true;
	    }
	}
	return false;
    }

    /**
     * Appends " url+command" to result and runs it as a GET whose reader covers exactly that
     * appended text, then appends " " and the response. Java evaluates arguments left to right, so
     * the start offset is taken before the URL is appended.
     */
    private static final void prefetch(ObjectManager.Proxy proxy,
				       StringBuilder result, StringBuilderReader sb,
				       String command) {
	sb.reOpen(result,
		  result.append(' ').length(),
		  result.append(proxy.strUrl).append(command).length());

	Message m = GarverenWebHandler.processGarverenRequest('G', sb, sb);
	m.serveResponse(result.append(' '));

    }

    private static final void prefetch(ObjectManager.Proxy proxy,
				       StringBuilder result, StringBuilderReader sb,
				       String command, String arg) {


	// The argument is encoded with encodeURIComponent before it is placed after "?=", as a client
	// would send it in a URL.
	CharSequence encodedArg = StringEncoder.encodeURIComponent(arg);

	sb.reOpen(result,
		  result.append(' ').length(),
		  result.append(proxy.strUrl).append(command)
		  .append("?=").append(encodedArg).length());

	Message m = GarverenWebHandler.processGarverenRequest('G', sb, sb);
	m.serveResponse(result.append(' '));

    }

    private static final void prefetch(ObjectManager.Proxy proxy,
				       StringBuilder result, StringBuilderReader sb,
				       String command, int arg) {

	// Integer arguments are written in decimal after "?=", for example "/getBelief?=2" for state
	// 2.
	sb.reOpen(result,
		  result.append(' ').length(),
		  result.append(proxy.strUrl).append(command)
		  .append("?=").append(Integer.toString(arg)).length());

	Message m = GarverenWebHandler.processGarverenRequest('G', sb, sb);
	m.serveResponse(result.append(' '));
    }


    private static final void prefetchC(ObjectManager.Proxy proxy,
					StringBuilder result,
					String command,
					String value) {
        result.append(' ').append(proxy.strUrl).append(command)
		  .append(" 200 ").append(Integer.toString(value.length()))
		  .append(' ').append(value);
    }


    /*  ///////////////////////////////////////////////////////

	 Prefetching of various types

	 ////////////////////////////////////////////////////// */



    private static final void prefetchNode(ObjectManager.Proxy p,
					   StringBuilder result, StringBuilderReader sb)
	throws WebError, IOException, ExceptionGarveren {

 	// Emits one prefetch entry per property a client would ask for about this node, so a single
 	// answer covers the whole node.
 	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) p.object();

	COM.garveren.HAPI.NetworkModel.Kind kind = n.getKind();
	Rest.NetworkModel.SubType subType = GarverenType.getSubType(n);
	COM.garveren.HAPI.NetworkModel.Category category = n.getCategory();
	n.getHome();

	// A node with a home domain is treated as a domain node and every other node as a class node;
	// the two kinds get different extra queries below.
	boolean domainNode = (n.getHomeDomain() != null);

	boolean classNode = (domainNode == false);
	
	// Only discrete and continuous nodes take evidence, so the evidence status queries are limited
	// to them.
	boolean evidenceNode =
	    (kind == COM.garveren.HAPI.NetworkModel.H_KIND_DISCRETE ||
	     kind == COM.garveren.HAPI.NetworkModel.H_KIND_CONTINUOUS);

	// Discrete nodes and utility nodes have tables; their table's nodes and size are prefetched at
	// the end.
	boolean tableNode = (kind == COM.garveren.HAPI.NetworkModel.H_KIND_DISCRETE ||
			     category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_UTILITY);

	
	// Entries are appended in this fixed order, which is the order they appear in the response
	// text.
	prefetch(p, result, sb, "/getName"); 
	prefetch(p, result, sb, "/getKind");
	prefetch(p, result, sb, "/getSubtype");
	prefetch(p, result, sb, "/getCategory");
	prefetch(p, result, sb, "/getLabel");
	prefetch(p, result, sb, "/getHomeDomain"); 
	prefetch(p, result, sb, "/getHomeClass");
	prefetch(p, result, sb, "/getHome");
	prefetch(p, result, sb, "/getPositionX"); 
	prefetch(p, result, sb, "/getPositionY");
	// getModel is prefetched only when the node has a model, so the combined answer holds no
	// failed entry for it.
	if (n.getModel() != null)
	    prefetch(p, result, sb, "/getModel");

	if (kind == COM.garveren.HAPI.NetworkModel.H_KIND_DISCRETE) {
	    DiscreteNode dn = (DiscreteNode) n;
	    // The state count comes through the reflected wrapper and bounds every per-state loop
	    // below.
	    Object o = getNumberOfStates(dn);
	    int numStates = ((Number) o).intValue();
	    prefetch(p, result, sb, "/getNumberOfStates"); 
	    for (int i=0; i < numStates; i++) {
		prefetch(p, result, sb, "/getStateLabel", i); 
		prefetch(p, result, sb, "/getBelief", i);
		prefetch(p, result, sb, "/getExpectedUtility", i);
		// States with an empty label are skipped for the label lookup, and only non-empty labels
		// get a getStateIndexFromLabel entry.
		String stateLabel = getStateLabelPrimitive(dn, i);
		if (stateLabel.length() != 0)
		    prefetch(p, result, sb, "/getStateIndexFromLabel", stateLabel);

		// Entered findings are fetched per state only for chance nodes.
		if (category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_CHANCE)
		    prefetch(p, result, sb, "/getEnteredFinding", i);
	    }
	    if (subType == Rest.NetworkModel.H_SUBTYPE_NUMBER ||
		subType == Rest.NetworkModel.H_SUBTYPE_INTERVAL) {
		for (int i=0; i < numStates; i++) {
		    prefetch(p, result, sb, "/getStateValue", i); 
		}
		// interval nodes have one more boundary value than states
		if (subType == Rest.NetworkModel.H_SUBTYPE_INTERVAL) 
		    prefetch(p, result, sb, "/getStateValue", numStates); 
	    }
	    prefetch(p, result, sb, "/getSelectedState");
	} else if (kind == COM.garveren.HAPI.NetworkModel.H_KIND_CONTINUOUS) {
	    prefetch(p, result, sb, "/getEnteredValue"); 
	    prefetch(p, result, sb, "/getMean"); 
	    prefetch(p, result, sb, "/getVariance");	
	} else if (kind == COM.garveren.HAPI.NetworkModel.H_KIND_OTHER) {
	    if (category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_UTILITY) {
		// The -1 argument makes GET_getExpectedUtility treat the target as a utility node instead
		// of reading a state of a discrete node.
		prefetch(p, result, sb, "/getExpectedUtility?=-1"); 
	    } else if (category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_FUNCTION) {
		prefetch(p, result, sb, "/getValue");
	    }
	}
       
	// The instance, master and temporal links are checked only for discrete class nodes, and each
	// is queried only when the node actually has it.
	if (classNode) {
	    if (kind == COM.garveren.HAPI.NetworkModel.H_KIND_DISCRETE) {
		if (n.getInstance() != null)
		    prefetch(p, result, sb, "/getInstance"); 
		if (n.getMaster() != null)
		    prefetch(p, result, sb, "/getMaster"); 
		if (n.getTemporalClone() != null)
		    prefetch(p, result, sb, "/getTemporalClone"); 
		if (n.getTemporalMaster() != null)
		    prefetch(p, result, sb, "/getTemporalMaster");
	    }
	}
	    
	if (domainNode) {
	    prefetch(p, result, sb, "/getSource");
	}

	if (evidenceNode) {
	    prefetch(p, result, sb, "/evidenceIsEntered"); 
	    prefetch(p, result, sb, "/evidenceIsPropagated");
	}

	if (tableNode) {
	    prefetch(p, result, sb, "/getTable");	
	    COM.garveren.HAPI.Table t = n.getTable();
	    // The table proxy is derived from the node proxy, so its URL lies under the same object
	    // tree and its nodes and size can be prefetched through it.
	    ObjectManager.Proxy tp = objMan.getProxyFromObject(t, p);
	    prefetch(tp, result, sb, "/getNodes");
	    prefetch(tp, result, sb, "/getSize");
	}
    }

    private static final void prefetchDomain(ObjectManager.Proxy p,
					     StringBuilder result, StringBuilderReader sb)
    throws WebError, IOException, ExceptionGarveren {
	// Each node gets its lookup by name followed by its full node prefetch, and the domain-wide
	// status queries follow at the end.
	COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();

	for (Object o : domain.getNodes()) {
	    COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
	    prefetch (p, result, sb, "/getNodeByName", n.getName());
	    // A proxy for each node is obtained from the domain proxy so prefetchNode can build node
	    // URLs.
	    ObjectManager.Proxy np = objMan.getProxyFromObject(n, p);
	    prefetchNode(np, result, sb);
	}

	prefetch(p, result, sb, "/getNodes");

	prefetch(p, result, sb, "/cgEvidenceIsPropagated");
	prefetch(p, result, sb, "/evidenceIsPropagated");
	prefetch(p, result, sb, "/evidenceToPropagate");
	prefetch(p, result, sb, "/isCompiled");
	prefetch(p, result, sb, "/isTriangulated");
	prefetch(p, result, sb, "/isTriangulatedForBK");
	prefetch(p, result, sb, "/getExpectedUtility");

    }

    private static final void prefetchClassCollection(ObjectManager.Proxy p,
						      StringBuilder result, StringBuilderReader sb)
    throws WebError, IOException, ExceptionGarveren {
	COM.garveren.HAPI.ClassCollection cc = (COM.garveren.HAPI.ClassCollection) p.object();

	// Each member class is fetched by name, and the member list follows, so a client can resolve
	// all classes from one answer.
	for (Object o : cc.getMembers()) {
	    COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class) o;
	    prefetch(p, result, sb, "/getClassByName", c.getName());
	}
	prefetch(p, result, sb, "/getMembers");

    }

    private static final void performPrefetch(ObjectManager.Proxy proxy,
					      StringBuilder result,
					      StringBuilderReader sb)
	throws WebError,
	IOException {

	if (proxy == null)
	    return;
	
	try {
	    // The type code selects what to expand; only the three cases named below are handled, and
	    // any other proxy type is only logged.
	    switch (proxy.garverenType) {
		
	    case 0:   
		// node
		prefetchNode(proxy, result, sb);
		break;

	    case 2:
		// domain
		prefetchDomain(proxy, result, sb);
		break;

	    case 4:
		// class collection
		prefetchClassCollection(proxy, result, sb);
		break;

	    default:
		System.out.println("prefetch not implemented for " +
				   proxy.object().getClass());
	    }
	} catch (ExceptionGarveren eh) {
	    // Library failures while prefetching become a WebError, which the calling Rest method
	    // passes on as a failed message.
	    throw new WebError("prefetching failed: " + eh.getMessage());
	}
	
    }

    /*  ///////////////////////////////////////////////////////

	The interface of the webservice exposed using
	REST conventions.

       ///////////////////////////////////////////////////// */
 
    public static final class Rest {

	public static final Message GET_status(ObjectManager.Proxy p) {
	    // The response carries a Refresh header of 10 seconds, so a browser reloads the status
	    // page by itself.
	    return Message.getMessageRefresh(statCollector.peekReport(), 10);
	}

	/**
	 * Does nothing and returns; processGarverenRequest then reports an empty success.
	 */
	public static final void POST_noop(ObjectManager.Proxy p) { }

        public static final COM.garveren.HAPI.Domain
                POST_loadDomain(ObjectManager.Proxy p, String argUrl)
                throws Exception {

	    // The domain is parsed from a downloaded temporary file. The finally block deletes that
	    // file whether or not parsing succeeds.
	    File f = FileSupport.downloadRemoteFile(argUrl, 1);
	    try {
		return new COM.garveren.HAPI.Domain(f.getPath());
	    } catch (ExceptionGarveren eh) {
		throw eh;
	    } finally {
		try {
		    f.delete();
		} catch (Exception e) {
		    // try to delete a (temp) file that could be deleted by now
		}
	    }
	}

        public static final COM.garveren.HAPI.Domain
                POST_loadCompileDomain(ObjectManager.Proxy p, String argUrl)
		throws Exception {

	    File f = FileSupport.downloadRemoteFile(argUrl, 1);
	    try {
		COM.garveren.HAPI.Domain domain = new COM.garveren.HAPI.Domain(f.getPath());
		// A domain that is already compiled and compressed is propagated with the sum equilibrium
		// and normal evidence mode; any other domain is compiled.
		if (domain.isCompiled() && domain.isCompressed()) {
		    domain.propagate(COM.garveren.HAPI.Domain.H_EQUILIBRIUM_SUM, COM.garveren.HAPI.Domain.H_EVIDENCE_MODE_NORMAL);
		} else {
		    domain.compile();
		}
		return domain;
	    } catch (ExceptionGarveren eh) {
		throw eh;
	    } finally {
		try {
		    f.delete();
		} catch (Exception e) {
		    // try to delete a (temp) file that could be deleted by now
		}
	    }
	}
	
        public static final COM.garveren.HAPI.Domain POST_newDomain(ObjectManager.Proxy p) throws ExceptionGarveren {
	    return new COM.garveren.HAPI.Domain();
	}

        public static final COM.garveren.HAPI.ClassCollection POST_newClassCollection(
	        ObjectManager.Proxy p)
		throws ExceptionGarveren {
	    return new COM.garveren.HAPI.ClassCollection();
	}
	
        public static final COM.garveren.HAPI.ClassCollection POST_loadClassCollection(
	        ObjectManager.Proxy p, String argUrl)
		throws Exception {

	    File f = FileSupport.downloadRemoteFile(argUrl, 1);
	    try {
		return new COM.garveren.HAPI.ClassCollection(f.getPath());
	    } catch (ExceptionGarveren eh) {
		throw eh;
	    } finally {
		try {
		    f.delete();
		} catch (Exception e) {
		    // try to delete a (temp) file that could be deleted by now
		}
	    }
	}
	
        public static final COM.garveren.HAPI.DataSet POST_loadDataSet(
	        ObjectManager.Proxy p, String argUrl, String delimiterStr)
		throws Exception {
 
	    // Rejects null and anything not exactly one character, such as "" or ";;", before anything
	    // is downloaded.
	    if (!(delimiterStr != null && delimiterStr.length() == 1))
		throw new WebError("delimiter must be a single character!");

	    char delimiter = delimiterStr.charAt(0);

	    // a single line is a URL to download, otherwise the data itself
	    if (argUrl.indexOf('\n') < 0) {
		File f = FileSupport.downloadRemoteFile(argUrl,0);
		GarverenParseListener parseListener = new GarverenParseListener(f);
		try {
		    return new COM.garveren.HAPI.DataSet(f.getPath(), delimiter, parseListener);
		} catch (ExceptionParse e) {
		    throw new WebError(parseListener.getErrorDescription());
		} catch (ExceptionGarveren eh) {
		    throw eh;
		} finally {
		    try {
			f.delete();
		    } catch (Exception e) {
			// try to delete a (temp) file that could be deleted by now
		    }
		}
	    } else {
		// Inline data has no file to quote, and the null string means the error description
		// carries no excerpt.
		GarverenParseListener parseListener = new GarverenParseListener((String)null);
		try {
		    return new COM.garveren.HAPI.DataSet(argUrl,delimiter,parseListener);
		} catch (ExceptionParse e) {
		    throw new WebError(parseListener.getErrorDescription());
		} catch (ExceptionGarveren eh) {
		    throw eh;
		}
	    }
	}
	
        public static final COM.garveren.HAPI.DataSet POST_newDataSet(ObjectManager.Proxy p)
		throws Exception {
	    return new COM.garveren.HAPI.DataSet();
	}

	public static final Script POST_newScript(ObjectManager.Proxy p,
						  String scriptUrl,
						  String refererUrl,
						  String constructorName,
						  String arguments)
	        throws Exception {
	    // Scripts can be created only when the "rpc" option is true.
	    if (!WebService.enableRPC)
		throw new WebError("RPC support not enabled");
	    // The temporary script file is deleted in the finally block, after the Script constructor
	    // has read it.
	    File f = FileSupport.downloadRemoteFile(scriptUrl,0);
	    try {
		return new Script(f, 
				  scriptUrl,
				  refererUrl,
				  constructorName,
				  arguments);
	    } finally {
		try {
		    f.delete();
		} catch (Exception e) {
		    // try to delete a (temp) file that could be deleted by now
		}
	    }
	}
    

	private static final void prefetchHelper(StringBuilderReader sb, StringBuilder result) {
	    // Runs the command the reader currently covers as a GET and appends " " plus its response
	    // to result.
	    Message m =
		GarverenWebHandler.processGarverenRequest('G',sb,sb);
	    m.serveResponse(result.append(' '));
	}

        /**
         * Expects the reader to hold prefetch commands separated by commas, then optionally ";"
         * followed by node names, each ended by the next ";". Every recognised command appends one
         * entry per matching node to the answer.
         */
        public static final CharSequence GET_prefetch(ObjectManager.Proxy p, String urlDomain, Reader r)
                throws WebError, ThrowableWrappedMessage {
            ObjectManager.Proxy domain = objMan.getProxyFromUrl(urlDomain);
            if (domain == null) throw new ThrowableWrappedMessage(Message.NoObject);
            try {
                // The domain stays locked for the whole accumulation, and the finally block below
                // unlocks it even when building the answer fails.
                domain.lock();
                COM.garveren.HAPI.Domain d = (COM.garveren.HAPI.Domain) domain.object();
                // The mark lets the name scan below be rewound to the start. reset only works
                // while the scan stays within the 1024-character read-ahead limit.
                r.mark(1024);
                int c = ParseHelper.readAndDecodeChar(r);
                StringBuilder sb = new StringBuilder(4096);
                StringBuilderReader sbr = new StringBuilderReader();
                NodeList nl = null;

                // The first pass skips command text and collects node names. After a name, c is
                // the closing ';', so continue starts the next name immediately.
                while (c != -1) {
                    if (c == ';') {
                        sb.setLength(0);
                        while ((c = ParseHelper.readAndDecodeChar(r)) != -1 && c != ';')
                            sb.append((char) c);

                        try {
                            COM.garveren.HAPI.Node n = d.getNodeByName(sb.toString());
                            // Unknown names and repeats are ignored, so each node is expanded at
                            // most once.
                            if (n != null && (nl == null || !nl.contains(n))) {
                                if (nl == null) nl = new NodeList();
                                nl.add(n);
                            }
                        } catch (ExceptionGarveren e) {
                        }
                        continue;
                    }
                    c = ParseHelper.readAndDecodeChar(r);
                }

                // Without any listed names the commands apply to every node of the domain.
                if (nl == null) {
                    try {
                        nl = d.getNodes();
                    } catch (ExceptionGarveren e) {
                    }

                }

                // Rewinds to the mark so the second pass can read the commands from the start.
                r.reset();
                sb.setLength(0);

                boolean loop = true;
                while (loop) {
                    loop = false;
                    r.mark(1024);
                    // A ';' or the end stops the command list. A ',' is skipped with a new mark
                    // after it, and any other character is pushed back as the start of a command.
                    switch (c = ParseHelper.readAndDecodeChar(r)) {
                        case -1:
                        case ';':
                            return sb;
                        case ',':
                            r.mark(1024);
                            break;
                        default:
                            r.reset();
                    }

                    // Each ParseHelper matcher consumes a command word on success;
                    // ParseHelper.reset rewinds to the mark before the next matcher is tried.
                    if (ParseHelper._getNodes(r)) {
                        loop = true;
                        // The reader is pointed at the URL just appended to sb, so the request
                        // text and its output share one buffer.
                        sbr.reOpen(sb, sb.length(), sb.append(urlDomain).append("/getNodes").length());
                        prefetchHelper(sbr, sb);
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getNodeByName(r)) {
                        loop = true;
                        // One lookup by name per selected node, with the raw node name appended
                        // after "?=".
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            sbr.reOpen(sb, sb.length(), sb.append(urlDomain).append("/getNodeByName?=")
                                    .append(n.getName()).length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getNumberOfStates(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            // State queries apply only to discrete nodes; other nodes in the list
                            // are skipped silently.
                            if (!(n instanceof DiscreteNode)) continue;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getNumberOfStates").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getStateLabel(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            if (!(n instanceof DiscreteNode)) continue;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            DiscreteNode dn = (DiscreteNode) n;
                            Number numStates = getNumberOfStates(dn);
                            // One label entry per state index, 0 to numStates-1, for each discrete
                            // node.
                            for (int i = 0, l = numStates.intValue(); i < l; i++) {
                                sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getStateLabel?=").append(i)
                                        .length());
                                prefetchHelper(sbr, sb);
                            }
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getBelief(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            if (!(n instanceof DiscreteNode)) continue;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            DiscreteNode dn = (DiscreteNode) n;
                            Number numStates = getNumberOfStates(dn);
                            for (int i = 0, l = numStates.intValue(); i < l; i++) {
                                sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getBelief?=").append(i).length());
                                prefetchHelper(sbr, sb);
                            }
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getSelectedState(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            if (!(n instanceof DiscreteNode)) continue;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getSelectedState").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    // One command expands to the seven domain status queries in a fixed order.
                    if (ParseHelper.reset(r) && ParseHelper._domainFunctions(r)) {
                        loop = true;
                        sbr.reOpen(sb, sb.length(), sb.append(urlDomain).append("/cgEvidenceIsPropagated").length());
                        prefetchHelper(sbr, sb);
                        sbr.reOpen(sb, sb.length(), sb.append(urlDomain).append("/evidenceIsPropagated").length());
                        prefetchHelper(sbr, sb);
                        sbr.reOpen(sb, sb.length(), sb.append(urlDomain).append("/evidenceToPropagate").length());
                        prefetchHelper(sbr, sb);
                        sbr.reOpen(sb, sb.length(), sb.append(urlDomain).append("/isCompiled").length());
                        prefetchHelper(sbr, sb);
                        sbr.reOpen(sb, sb.length(), sb.append(urlDomain).append("/isTriangulated").length());
                        prefetchHelper(sbr, sb);
                        sbr.reOpen(sb, sb.length(), sb.append(urlDomain).append("/isTriangulatedForBK").length());
                        prefetchHelper(sbr, sb);
                        sbr.reOpen(sb, sb.length(), sb.append(urlDomain).append("/getExpectedUtility").length());
                        prefetchHelper(sbr, sb);
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getExpectedUtility(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            if (n instanceof DiscreteNode) {
                                String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                                DiscreteNode dn = (DiscreteNode) n;
                                Number numStates = getNumberOfStates(dn);
                                for (int i = 0, l = numStates.intValue(); i < l; i++) {
                                    sbr.reOpen(
                                            sb,
                                            sb.length(),
                                            sb.append(nodeUrl).append("/getExpectedUtility?=").append(i).length());
                                    prefetchHelper(sbr, sb);
                                }
                                // A discrete node gets one entry per state and is then skipped, so
                                // it is never also treated as a utility node.
                                continue;
                            }

                            // A utility node is queried once with -1, which GET_getExpectedUtility
                            // handles through the utility node path.
                            if (n instanceof UtilityNode) {
                                String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                                sbr.reOpen(
                                        sb,
                                        sb.length(),
                                        sb.append(nodeUrl).append("/getExpectedUtility?=").append(-1).length());
                                prefetchHelper(sbr, sb);
                            }
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getValue(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            if (!(n instanceof FunctionNode)) continue;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getValue").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._evidenceIsEntered(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            if (!(n instanceof DiscreteNode) && !(n instanceof ContinuousChanceNode)) continue;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/evidenceIsEntered").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getEnteredValue(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            if (!(n instanceof ContinuousChanceNode)) continue;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getEnteredValue").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getLabel(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getLabel").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getName(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getName").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getKind(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getKind").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getSubtype(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getSubtype").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getCategory(r)) {
                        loop = true;
                        for (Object o : nl) {
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getCategory").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }

                    if (ParseHelper.reset(r) && ParseHelper._getTable(r)) {
                        loop = true;
                        for (Object o : nl) {
                            // Only discrete and utility nodes have their table, the table's nodes
                            // and its size prefetched.
                            if (!(o instanceof DiscreteNode) && !(o instanceof UtilityNode)) continue;
                            COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node) o;
                            String nodeUrl = objMan.getProxyFromObject(n, domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(nodeUrl).append("/getTable").length());
                            prefetchHelper(sbr, sb);
                            String tableUrl = objMan.getProxyFromObject(n.getTable(), domain).strUrl;
                            sbr.reOpen(sb, sb.length(), sb.append(tableUrl).append("/getNodes").length());
                            prefetchHelper(sbr, sb);
                            sbr.reOpen(sb, sb.length(), sb.append(tableUrl).append("/getSize").length());
                            prefetchHelper(sbr, sb);
                        }
                        continue;
                    }
                }

                // Reached when the last command word matched no matcher: loop stays false, and the
                // text gathered so far is returned.
                return sb;

            } catch (Exception ex) {
                // Any failure, including a failed reset past the read-ahead limit, becomes a
                // WebError after being logged.
                System.out.println("accumulating prefetch data failed: " + ex.getMessage());
                throw new WebError("accumulating prefetch data failed: " + ex.getMessage());
            } finally {
                domain.unlock();
            }
        }

        public static final CharSequence POST_postAndRefetch(ObjectManager.Proxy p, Reader r) throws WebError,
                IOException, ThrowableWrappedMessage {
            // The body starts with the raw length of the POST command, then one separator
            // character whose value is not checked, only that the stream has not ended.
            int rawLen = NumberParser.parseIntegerPrimitive(r);

            if (ParseHelper.readAndDecodeChar(r) == -1)
                throw new WebError("postAndRefetch error: unexpected end1");

            StringBuilder sb = new StringBuilder(1024);

            // Decodes exactly rawLen raw characters of the POST command into sb; failure aborts
            // before anything runs.
            if (!ParseHelper.parseAndDecodeCharStringRawLength(r, rawLen, sb))
                throw new WebError("postAndRefetch error: parsing POST command failed");

            StringBuilderReader sbr = new StringBuilderReader(sb);
            // The reader serves both the target and the parameters, so the command must carry
            // everything inline.
            Message postResult = GarverenWebHandler.processGarverenRequest('P', sbr, sbr);
            if (postResult == null) throw new WebError("invalid postAndRefetch");
            // sb is cleared only after the POST has been processed, because the reader was reading
            // the command from it.
            sb.setLength(0);
            postResult.serveResponse(sb);
            // The rest of the body is the refetch list in performRefetch's format, and its results
            // follow the POST result in sb.
            performRefetch(r, sb, sbr);
            return sb;
        }

        public static final CharSequence POST_postAndPrefetch(ObjectManager.Proxy p, Reader r) throws WebError,
                IOException, ThrowableWrappedMessage {
            int rawLen = NumberParser.parseIntegerPrimitive(r);

            if (ParseHelper.readAndDecodeChar(r) == -1)
                throw new WebError("postAndPrefetch error: unexpected end1");

            StringBuilder sb = new StringBuilder(1024);

            if (!ParseHelper.parseAndDecodeCharStringRawLength(r, rawLen, sb))
                throw new WebError("postAndPrefetch error: parsing POST command failed");

            StringBuilderReader sbr = new StringBuilderReader(sb);
            Message postResult = GarverenWebHandler.processGarverenRequest('P', sbr, sbr);
            if (postResult == null) throw new WebError("invalid postAndPrefetch");
            sb.setLength(0);
            postResult.serveResponse(sb);
            performRefetch(r, sb, sbr);
            // postResult.proxy is set only when the POST returned an object; performPrefetch then
            // expands that object, and does nothing when it is null.
            performPrefetch(postResult.proxy, sb, sbr);
            return sb;
        }

        public static final CharSequence GET_getAndPrefetch(ObjectManager.Proxy p, Reader r) throws WebError,
                IOException, ThrowableWrappedMessage {
            StringBuilder sb = new StringBuilder(1024);
            // The whole remaining body is decoded as a single GET command.
            ParseHelper.parseAndDecodeCharString(r, sb);
            StringBuilderReader sbr = new StringBuilderReader(sb);
            Message getResult = GarverenWebHandler.processGarverenRequest('G', sbr, sbr);
            sb.setLength(0);
            // A null result means the command was not an object URL, which is reported as an
            // invalid request.
            if (getResult == null) throw new WebError("invalid getAndPrefetch");
            getResult.serveResponse(sb);
            performPrefetch(getResult.proxy, sb, sbr);
            return sb;
        }

        private static Message batchHelper(Reader r, StringBuilder sb, StringBuilderReader sbr) throws IOException,
                WebError, ThrowableWrappedMessage {
            char method;

            // The mark lets the reader be rewound after a failed GET match so that POST can be
            // tried from the same point.
            r.mark(4);
            if (ParseHelper._GET(r)) method = 'G';
            else {
                if (!ParseHelper.reset(r) || !ParseHelper._POST(r))
                    throw new WebError("error parsing batch command: expected GET or POST");

                method = 'P';
            }

            // 32 is the space character; the command length must be framed by single spaces, as in
            // "GET 12 command...".
            if (ParseHelper.readAndDecodeChar(r) != 32)
                throw new WebError("error parsing batch command: expected blank");
            int commandLength = 0;
            try {
                commandLength = NumberParser.parseIntegerPrimitive(r);
            } catch (NumberFormatException n) {
                throw new WebError("error parsing batch command: expected a number");
            }

            if (ParseHelper.readAndDecodeChar(r) != 32)
                throw new WebError("error parsing batch command: expected blank");

            sb.setLength(0);

            // Exactly commandLength characters are decoded into sb, which becomes the target and
            // parameter source of the nested call.
            if (!ParseHelper.parseAndDecodeCharString(r, commandLength, sb))
                throw new WebError("error parsing batch command: could not parse string");

            sbr.reOpen(sb);
            Message message = GarverenWebHandler.processGarverenRequest(method, sbr, sbr);

            // A failing command is thrown wrapped, so POST_batch stops at it and returns that
            // command's failure message.
            if (message == null) throw new WebError("invalid batch command");
            else if (!message.success) throw new ThrowableWrappedMessage(message);

            // only "/rest/prefetch" commands hand their result back; all others report an empty success
            if (sb.charAt(0) == '/' && sb.charAt(1) == 'r' && sb.charAt(2) == 'e' && sb.charAt(3) == 's'
                    && sb.charAt(4) == 't' && sb.charAt(5) == '/' && sb.charAt(6) == 'p' && sb.charAt(7) == 'r'
                    && sb.charAt(8) == 'e' && sb.charAt(9) == 'f' && sb.charAt(10) == 'e' && sb.charAt(11) == 't'
                    && sb.charAt(12) == 'c' && sb.charAt(13) == 'h') return message;

            return Message.EmptySuccess;
        }

        /**
         * Runs the commands in the body one after another and answers with the result of the last
         * one.
         */
        public static final Message POST_batch(ObjectManager.Proxy p, Reader r) throws IOException, WebError {
            Message result = null;
            StringBuilder sb = new StringBuilder(256);
            StringBuilderReader sbr = new StringBuilderReader();

            // Reads one character to test for end of input, then reset puts it back for
            // batchHelper; the loop ends at end of stream.
            for (r.mark(1); r.read() != -1; r.mark(1)) {
                r.reset();
                try {
                    result = batchHelper(r, sb, sbr);
                } catch (ThrowableWrappedMessage thrown) {
                    return thrown.message;
                }
            }

            // An empty body leaves result null, which processGarverenRequest turns into an empty
            // success for a Message return type.
            return result;
        }

        public static final Message POST_runBatchJSON(HttpServletRequest request, Reader r) {
            // A nested call has no servlet request, so there is no content type to check and
            // nothing is run.
            if (request == null) return null;

            String contentType = request.getContentType();

            // The Content-Type must contain the JSON media type, compared without regard to case;
            // otherwise the reply is the 415 message.
            if (contentType == null || !ParseHelper.containsCaseInsensitive(contentType, Constants.application_json))
                return Message.UnsoppertedMediaTypeApplicationJsonRequired;
            else return JSONBatch.runBatch(new PeekReader(r));
        }

        public static final class ScriptResource {

            public static final void POST_delete(ObjectManager.Proxy p) throws ExceptionGarveren, Script.ScriptException {
                // Deletion goes through the proxy and may throw Script.ScriptException as well as
                // the library exception.
                p.delete();
            }

            public static final String POST_invoke(ObjectManager.Proxy p, String methodStub, String arguments)
                    throws Script.ScriptException {
                Script script = (Script) p.object();
                return script.invoke(methodStub, arguments);
            }

            public static final String POST_reflectMethods(ObjectManager.Proxy p) throws Script.ScriptException {
                Script script = (Script) p.object();
                return script.reflectMethods();
            }

            public static final void GET_verifyStubs(ObjectManager.Proxy p, String stubNames)
                    throws Script.ScriptException, WebError {
                Script script = (Script) p.object();
                // Stub names are separated by one or more spaces. All missing names are gathered
                // into one error instead of stopping at the first.
                String methods[] = stubNames.split("[ ]+");
                StringBuilder errors = null;
                for (String m : methods) {
                    if (!script.methodExists(m)) {
                        if (errors == null)
                            errors = new StringBuilder("Cannot find method stubs on remote object:");
                        errors.append(' ');
                        errors.append(m);
                    }
                }
                if (errors != null) throw new WebError(errors.toString());
            }

            public static final void POST_keepAlive(ObjectManager.Proxy p) throws Script.ScriptException {
                // Logs the proxy URL and then tells the script it is still in use.
                System.out.println("KEEP-ALIVE: " + p.strUrl);
                Script script = (Script) p.object();
                script.keepAlive();
            }
        }

        public static final class Class {
            /*=
                ----------------------------------------------------------------
                 POST functions
                ----------------------------------------------------------------
             */
            public static final COM.garveren.HAPI.Domain POST_createDBNDomain(ObjectManager.Proxy p, Number numberOfSlices) throws ExceptionGarveren {
                COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class) p.object();
                // Goes through the reflected createDBNDomain wrapper. The new domain is returned
                // and so becomes a new proxied object for the client.
                return createDBNDomain(c, numberOfSlices);
            }

            public static final COM.garveren.HAPI.Domain POST_createDomain(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class) p.object();
                return c.createDomain();
            }

            public static final COM.garveren.HAPI.Node POST_getNewInstanceNode(ObjectManager.Proxy p, COM.garveren.HAPI.Class instanceOf) throws ExceptionGarveren {
                COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class) p.object();
                // Creates an instance of class instanceOf inside the class held by this proxy.
                return new InstanceNode(c, instanceOf);
            }

            /*=
                ----------------------------------------------------------------
                 GET functions
                ----------------------------------------------------------------
             */
            public static final COM.garveren.HAPI.ClassCollection GET_getClassCollection(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class) p.object();
                return c.getClassCollection();
            }

            public static final NodeList GET_getInputs(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class) p.object();
                return c.getInputs();
            }

            public static final NodeList GET_getInstances(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class) p.object();
                return c.getInstances();
            }

            public static final NodeList GET_getOutputs(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class) p.object();
                return c.getOutputs();
            }

            public static final CharSequence GET_getName(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class) p.object();
                return c.getName();
            }

            public static final void POST_setName(ObjectManager.Proxy p, String name) throws ExceptionGarveren {
                COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class) p.object();
                c.setName(name);
            }
        }

        public static final class ClassCollection {
            /*=
                ----------------------------------------------------------------
                 POST functions
                ----------------------------------------------------------------
             */
            public static final void POST_delete(ObjectManager.Proxy p) throws ExceptionGarveren, Script.ScriptException {
                p.delete();
            }

            /**
             * Does nothing; the call itself is enough for a client that only wants to show the
             * object is still in use.
             */
            public static final void POST_keepAlive(ObjectManager.Proxy p) throws ExceptionGarveren { }

            public static final COM.garveren.HAPI.Class POST_getNewClass(ObjectManager.Proxy p, String name) throws ExceptionGarveren {
                COM.garveren.HAPI.ClassCollection cc = (COM.garveren.HAPI.ClassCollection) p.object();
                // Creates a new class named name inside this collection.
                return new COM.garveren.HAPI.Class(cc, name);
            }

            /**
             * Saves the ClassCollection to an http service
             *
             * @param argUrl    The URL of the HTTP service
             */
            public static final void POST_save(ObjectManager.Proxy p, String argUrl, String argMethod) throws Exception {
                COM.garveren.HAPI.ClassCollection cc = (COM.garveren.HAPI.ClassCollection) p.object();
                File f = null;
                try {
                    // The collection is written to a temporary file, uploaded, and the file
                    // deleted in the finally block. If createTempFile itself fails, f stays null
                    // and the delete attempt is swallowed.
                    f = File.createTempFile("garveren_web_service", ".tmp");
                    cc.saveAsKB(f.getPath());
                    FileSupport.uploadRemoteFile(f, argUrl, argMethod);
                } catch (Exception ex) { throw ex; }
                finally { try { f.delete(); } catch (Exception e) { } }
            }

            /**
             * Saves the ClassCollection to a file that is sent down
             * the wire.
             *
             * @param filename    The raw file name
             */
            public static final Message GET_download(ObjectManager.Proxy p, String filename) throws Exception {
                COM.garveren.HAPI.ClassCollection cc = (COM.garveren.HAPI.ClassCollection) p.object();
                File f = null;

                try {
                    f = File.createTempFile("garveren_web_service", ".tmp");
                    cc.saveAsKB(f.getPath());
                    // On success the temporary file is not deleted here; it goes into the Message,
                    // and serveResponse deletes it after streaming.
                    return Message.getMessage(f, FileSupport.sanitizeFilename(filename, ".hkb"));
                } catch (Exception ex) {
                    // On failure the file would not reach a Message, so it is deleted here before
                    // the exception is rethrown.
                    try { f.delete(); } catch (Exception e) { }
                    throw ex;
                }
            }

            /**
             * Replaces the ClassCollection with one from an HttpServletRequest
             *
             * @param request   The request carrying the uploaded class collection
             */
            public static final void POST_inflate(ObjectManager.Proxy p, HttpServletRequest request) throws Exception {
                if (request == null) throw new WebError("No stream?");
                COM.garveren.HAPI.ClassCollection cc = (COM.garveren.HAPI.ClassCollection) p.object();
                // Here we check if it is alive
                cc.isAlive();
                // Create a temporary file, consume the file upload
                ObjectManager.RootProxy root = (ObjectManager.RootProxy) p;
                File f = FileSupport.consumeFileUpload(request, 1);
                try {
                    // The uploaded collection replaces the old one in the same proxy, so the URL
                    // stays valid; the temporary upload file is deleted in finally.
                    COM.garveren.HAPI.ClassCollection newCC = new COM.garveren.HAPI.ClassCollection(f.getPath());
                    root.purgeAndReplaceWith(newCC);
                } finally {
                    try { f.delete(); } catch (Exception e) { }
                }
            }

            /*=
                ----------------------------------------------------------------
                 GET functions
                ----------------------------------------------------------------
             */
            public static final COM.garveren.HAPI.Class GET_getClassByName(ObjectManager.Proxy p, String name) throws ExceptionGarveren, WebError {
                COM.garveren.HAPI.ClassCollection cc = (COM.garveren.HAPI.ClassCollection) p.object();
                COM.garveren.HAPI.Class result = cc.getClassByName(name);
                // A missing class is reported as a WebError naming it, instead of returning an
                // object that does not exist.
                if (result == null) throw new WebError("class does not exist " + name);
                return result;
            }

            public static final ClassList GET_getMembers(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.ClassCollection cc = (COM.garveren.HAPI.ClassCollection) p.object();
                return cc.getMembers();
            }
        }

        public static final class Domain {
            public static final void POST_parseCase(ObjectManager.Proxy p, String argUrl) throws Exception {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                // Download
                File f = FileSupport.downloadRemoteFile(argUrl, 0);
                GarverenParseListener parseListener = new GarverenParseListener(f);
                // Parse errors become a WebError with the offending line from the downloaded file;
                // other library errors pass through unchanged.
                try { domain.parseCase(f.getPath(), parseListener); }
                catch (ExceptionParse e) {
                    throw new WebError(parseListener.getErrorDescription());
                } finally {
                    try { f.delete(); } catch (Exception e) { }
                }
            }

            public static final void POST_parseCases(ObjectManager.Proxy p, String argUrl) throws Exception {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                // Download
                File f = FileSupport.downloadRemoteFile(argUrl, 0);
                GarverenParseListener parseListener = new GarverenParseListener(f);
                try { domain.parseCases(f.getPath(), parseListener); }
                catch (ExceptionParse e) {
                    throw new WebError(parseListener.getErrorDescription());
                } finally {
                    try { f.delete(); } catch (Exception e) { }
                }
            }

            public static final void POST_saveCases(ObjectManager.Proxy p, String argUrl, String argMethod,
                        NodeList nodes, int cases[], Boolean caseCounts, String separator, String missingData) throws Exception {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                File f = null;
                try {
                    f = File.createTempFile("garveren_web_service", ".tmp");
                    // An empty case-index array is passed on as null, and a non-empty one as
                    // given.
                    saveCases(domain, f.getPath(), nodes,
                            (cases != null && cases.length != 0) ? cases : null,
                            caseCounts, separator, missingData);
                    FileSupport.uploadRemoteFile(f, argUrl, argMethod);
                } catch (Exception ex) { throw ex; }
                finally { try { f.delete(); } catch (Exception e) { } }
            }

            public static final void POST_saveCase(ObjectManager.Proxy p, String argUrl, String argMethod) throws Exception {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                File f = null;
                try {
                    f = File.createTempFile("garveren_web_service", ".tmp");
                    domain.saveCase(f.getPath());
                    FileSupport.uploadRemoteFile(f, argUrl, argMethod);
                } catch (Exception ex) { throw ex; }
                finally { try { f.delete(); } catch (Exception e) { } }
            }

            /**
             * Saves the GARVEREN network model to an http service
             *
             * @param argUrl    The URL of the HTTP service
             */
            public static final void POST_save(ObjectManager.Proxy c, String argUrl, String argMethod) throws Exception {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) c.object();
                File f = null;
                try {
                    f = File.createTempFile("garveren_web_service", ".tmp");
                    // Same temporary file pattern as the other save methods: write, upload, delete
                    // in finally.
                    domain.saveAsKB(f.getPath());
                    FileSupport.uploadRemoteFile(f, argUrl, argMethod);
                } catch (Exception ex) { throw ex; }
                finally { try { f.delete(); } catch (Exception e) { } }
            }

            /**
             * Saves the domain to a file which is sent down the wire.
             *
             * @param filename    The raw file name
             */
            public static final Message GET_download(ObjectManager.Proxy p, String filename) throws Exception {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                File f = null;

                try {
                    f = File.createTempFile("garveren_web_service", ".tmp");
                    domain.saveAsKB(f.getPath());
                    // The name is run through FileSupport.sanitizeFilename with ".hkb" before it
                    // is used for the attachment. The file itself is deleted later by
                    // serveResponse.
                    return Message.getMessage(f, FileSupport.sanitizeFilename(filename, ".hkb"));
                } catch (Exception ex) {
                    try { f.delete(); } catch (Exception e) { }
                    throw ex;
                }
            }

            /**
             * Replaces the Domain with one from an HttpServletRequest
             *
             * @param request   The request carrying the uploaded domain
             */
            public static final void POST_inflate(ObjectManager.Proxy p, HttpServletRequest request) throws Exception {
                if (request == null) throw new WebError("No stream?");
                COM.garveren.HAPI.Domain d = (COM.garveren.HAPI.Domain) p.object();
                // Here we check if it is alive
                d.isAlive();
                // Create a temporary file, consume the file upload
                ObjectManager.RootProxy root = (ObjectManager.RootProxy) p;
                File f = FileSupport.consumeFileUpload(request, 1);
                try {
                    // The new domain replaces the old one in the same root proxy, so clients keep
                    // the URL they already hold.
                    COM.garveren.HAPI.Domain newDomain = new COM.garveren.HAPI.Domain(f.getPath());
                    root.purgeAndReplaceWith(newDomain);
                } finally {
                    try { f.delete(); } catch (Exception e) { }
                }
            }

            /*=
                ----------------------------------------------------------------
                 POST functions
                ----------------------------------------------------------------
             */
            public static final void POST_keepAlive(ObjectManager.Proxy p) throws ExceptionGarveren { }
            public static final void POST_propagate(ObjectManager.Proxy p, COM.garveren.HAPI.Domain.Equilibrium equilibrium, COM.garveren.HAPI.Domain.EvidenceMode evidenceMode) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                // Both arguments are parsed from the request by TypeMarshaller into the library's
                // own equilibrium and evidence mode types.
                domain.propagate(equilibrium, evidenceMode);
            }
            public static final void POST_compile(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                domain.compile();
            }
            public static final void POST_adapt(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                domain.adapt();
            }
            public static final void POST_adaptClassTablesUsingFractionalUpdate(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                domain.adaptClassTablesUsingFractionalUpdate();
            }
            public static final void POST_adaptClassTablesUsingOnlineEM(ObjectManager.Proxy p, Double alpha) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                domain.adaptClassTablesUsingOnlineEM(alpha);
            }
            public static final Double POST_approximate(ObjectManager.Proxy p, Double epsilon) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                return domain.approximate(epsilon);
            }

            public static final void POST_retractFindings(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                domain.retractFindings();
            }

            public static final COM.garveren.HAPI.Model POST_getNewModel(ObjectManager.Proxy p, COM.garveren.HAPI.Node belongsTo, NodeList modelNodes) throws ExceptionGarveren {
                // The proxy argument is not used; the model is created from belongsTo and the
                // listed model nodes.
                return new COM.garveren.HAPI.Model(belongsTo, modelNodes);
            }

            public static final void POST_initialize(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                domain.initialize();
            }

            public static final void POST_compress(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                domain.compress();
            }

            public static final void POST_computeSensitivityData(ObjectManager.Proxy p, NodeList nodes, int states[]) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                // Goes through the reflected wrapper rather than calling the domain directly.
                computeSensitivityData(domain, nodes, states);
            }

            /*=
                ----------------------------------------------------------------
                 GET functions
                ----------------------------------------------------------------
             */
            public static final Boolean GET_cgEvidenceIsPropagated(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                return domain.cgEvidenceIsPropagated();
            }
            public static final Boolean GET_evidenceIsPropagated(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                return domain.evidenceIsPropagated();
            }
            public static final Boolean GET_evidenceToPropagate(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                return domain.evidenceToPropagate();
            }
            public static final Double GET_getExpectedUtility(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                return domain.getExpectedUtility();
            }
            public static final Boolean GET_isCompiled(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                return domain.isCompiled();
            }
            public static final Boolean GET_isTriangulated(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                return domain.isTriangulated();
            }
            public static final Boolean GET_isTriangulatedForBK(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                return domain.isTriangulatedForBK();
            }

            public static final JunctionTreeList GET_getJunctionTrees(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.Domain domain = (COM.garveren.HAPI.Domain) p.object();
                return domain.getJunctionTrees();
            }

	    // Get the log-likelihood.
	    public static final java.lang.Double GET_getLogLikelihood(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getLogLikelihood();
	    }

	    // Get the tolerance that is used to determine convergence
	    // when learning tables from incomplete data.
	    public static final java.lang.Double GET_getLogLikelihoodTolerance(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getLogLikelihoodTolerance();
	    }


	    // Get the log of the normalization constant.
	    public static final java.lang.Double GET_getLogNormalizationConstant(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getLogNormalizationConstant();
	    }

	    // Get a specified MAP configuration.
	    public static final int[] GET_getMAPConfiguration(ObjectManager.Proxy p, 
							      Number index2)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		// Reflected call; the configuration comes back as an int array, which TypeMarshaller
		// converts to text.
		return getMAPConfiguration(domain, index2);
	    }


	    // Compute the marginal distribution for a set of discrete
	    // chance nodes.
	    public static final COM.garveren.HAPI.Table GET_getMarginal(ObjectManager.Proxy p,
								     COM.garveren.HAPI.NodeList nl)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getMarginal(nl);
	    }

	    // Get the max number of EM iterations that will be
	    // carried out when learning tables from incomplete data. 
	    public static final Number GET_getMaxNumberOfEMIterations(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		// Reflected getter; the Number result is sent as text.
		return getMaxNumberOfEMIterations(domain);
	    }


	    // Get the max number of separators that can be added for the junction tree.
	    public static final Number GET_getMaxNumberOfSeparators(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return getMaxNumberOfSeparators(domain);
	    }

	    // Generate a pseudo-random normal deviate with the given
	    // mean and variance.
	    public static final Double GET_getNormalDeviate(ObjectManager.Proxy p,
							    Double mean,
							    Double variance)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getNormalDeviate(mean, variance);
	    }

	    // Get the normalization constant.
	    public static final java.lang.Double GET_getNormalizationConstant(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getNormalizationConstant();
	    }
	    
	    // Get the number of cases in the case manager.
	    public static final Number GET_getNumberOfCases(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return getNumberOfCases(domain);
	    }

	    // Get the number of MAP configurations computed.
	    public static final Number GET_getNumberOfMAPConfigurations(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return getNumberOfMAPConfigurations(domain);
	    }

	    // Get the probability of a specified MAP configuration.
	    public static final Double GET_getProbabilityOfMAPConfiguration(ObjectManager.Proxy p,
									    Number index2)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return getProbabilityOfMAPConfiguration(domain, index2);
	    }

	    // Get the sensitivity set.
	    public static final COM.garveren.HAPI.NodeList GET_getSensitivitySet(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getSensitivitySet();
	    }
		

	    // Get the significance level.
	    public static final Double GET_getSignificanceLevel(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getSignificanceLevel();
	    }

	    // Generate a pseudo-random uniform deviate.
	    public static final Double GET_getUniformDeviate(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getUniformDeviate();
	    }

	    // Enter a case from the case manager into the domain.
	    public static final void POST_enterCase(ObjectManager.Proxy p,
						    Number index)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		// Reflected call that enters the case with this index into the domain.
		enterCase(domain, index);
	    }
		

	    // Check the current equilibrium of a domain.
	    public static final Boolean GET_equilibriumIs(ObjectManager.Proxy p,
							  COM.garveren.HAPI.Domain.Equilibrium equilibrium)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain d;
		d = (COM.garveren.HAPI.Domain) p.object();
		return d.equilibriumIs(equilibrium);
	    }


	    // Check if a junction tree is compressed.
	    public static final Boolean GET_isCompressed(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.isCompressed();
	    }


	    // Return whether the domain evidence mode is equal to the 
	    // given evidence mode.
	    public static final Boolean GET_evidenceModeIs(ObjectManager.Proxy p,
							   COM.garveren.HAPI.Domain.EvidenceMode evidenceMode)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain d;
		d = (COM.garveren.HAPI.Domain) p.object();
		return d.evidenceModeIs(evidenceMode);
	    }

	    // Learn the structure of a model from the cases stored
	    // in the domain's case manager.
	    public static final void POST_learnStructure(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.learnStructure();
	    }

	    // Learn tables from the cases stored in the case manager.
	    public static final void POST_learnTables(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.learnTables();
	    }

	    // Check if the likelihood is propagated throughout the 
	    // junction tree.
	    public static final Boolean GET_likelihoodIsPropagated(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain d;
		d = (COM.garveren.HAPI.Domain) p.object();
		return d.likelihoodIsPropagated();
	    }

	    // Create a new case in the domain's case manager.
	    public static final Number POST_newCase(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		// The new case's index is returned to the client so it can fill that case next.
		return newCase(domain);
	    }
		
	    // Find the MAP configurations of the given nodes that have
	    // at least the given probability.
	    public static final void POST_findMAPConfigurations(ObjectManager.Proxy p,
								COM.garveren.HAPI.NodeList mapNodes,
								java.lang.Double minProb)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.findMAPConfigurations(mapNodes, minProb);
	    }
		
	    // Get the Akaike information criterion (AIC). 
	    public static final Double GET_getAIC(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getAIC();
	    }

	    // Get the approximation constant.
	    public static final Double GET_getApproximationConstant(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getApproximationConstant();
	    }

	    // Get the Bayesian information criterion (BIC). 
	    public static final Double GET_getBIC(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getBIC();
	    }


	    // Get a specified case count.
	    public static final Double GET_getCaseCount(ObjectManager.Proxy p,
							Number caseindex)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		// Reflected getter for the count of one case.
		return getCaseCount(domain, caseindex);
	    }

	    // Get the conflict measure.
	    public static final Double GET_getConflict(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getConflict();
	    }

	    // For a given set of source nodes, hard line evidence nodes,
	    // soft line evidence nodes, the set of d-connected nodes will
	    // be returned.
	    public static final COM.garveren.HAPI.NodeList GET_getDConnectedNodes(ObjectManager.Proxy p,
									       COM.garveren.HAPI.NodeList from,
									       COM.garveren.HAPI.NodeList hard,
									       COM.garveren.HAPI.NodeList soft)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getDConnectedNodes(from, hard, soft);
	    }

	    // For a given set of source nodes, hard line evidence nodes,
	    // soft line evidence nodes, the set of d-separated nodes will
	    // be returned. 
	    public static final COM.garveren.HAPI.NodeList GET_getDSeparatedNodes(ObjectManager.Proxy p,
									       COM.garveren.HAPI.NodeList from,
									       COM.garveren.HAPI.NodeList hard,
									       COM.garveren.HAPI.NodeList soft)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getDSeparatedNodes(from, hard, soft);
	    }

	    // Get the elimination order for a junction tree.
	    public static final COM.garveren.HAPI.NodeList GET_getEliminationOrder(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return domain.getEliminationOrder();
	    }

	    // Reset all algorithm specific data in a domain's model
	    // (numbers in tables are not changed).
	    public static final void POST_resetInferenceEngine(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.resetInferenceEngine();
	    }

	    // Save the current inference engine state of a domain in memory.
	    public static final void POST_saveToMemory(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.saveToMemory();
	    }

	    // Seed the random number generator.
	    public static final void POST_seedRandom(ObjectManager.Proxy p,
						     Integer seed)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.seedRandom(seed);
	    }

	    // Set the count for a given sample.
	    public static final void POST_setCaseCount(ObjectManager.Proxy p,
						       Number caseindex,
						       Double count)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		// Reflected setter; the case index is unboxed to int and the count to double.
		setCaseCount(domain, caseindex, count);
	    }


	    // Set the tolerance that is used to determine convergence
	    // when learning tables from incomplete data.
	    public static final void POST_setLogLikelihoodTolerance(ObjectManager.Proxy p,
								    Double tolerance)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.setLogLikelihoodTolerance(tolerance);
	    }


	    // Set the maximum number of EM iterations that will be
	    // carried out when learning tables from incomplete data.
	    public static final void POST_setMaxNumberOfEMIterations(ObjectManager.Proxy p,
								     Number maxnumber)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		setMaxNumberOfEMIterations(domain, maxnumber);
	    }


	    // Set the max number of separators that can be added for the junction tree.
	    public static final void POST_setMaxNumberOfSeparators(ObjectManager.Proxy p,
								   Number maxnumber)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		setMaxNumberOfSeparators(domain, maxnumber);
	    }

	    // Set the number of samples in the case manager.
	    public static final void POST_setNumberOfCases(ObjectManager.Proxy p,
							   Number size)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		setNumberOfCases(domain, size);
	    }

	    // Set the level of significance of a test statistic.
	    public static final void POST_setSignificanceLevel(ObjectManager.Proxy p,
							       Double alpha)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.setSignificanceLevel(alpha);
	    }

	    // Simulate into a domain after having entered evidence.
	    public static final void POST_simulate(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.simulate();
	    }

		
	    // Simulate the given number of times and return the sampled
	    // values of the target nodes, one line per node. The target
	    // list is reordered by node kind.
	    public static final java.lang.CharSequence POST_batchSimulate(ObjectManager.Proxy p,
									  java.lang.Integer argIterations,
									  COM.garveren.HAPI.NodeList targets)
		throws ExceptionGarveren, COM.garveren.WEBSERVICE.WebService.WebError, java.lang.Exception
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();

		int iterations;
		// argIterations must not be null; unboxing a null would throw before any check.
		iterations = argIterations.intValue();

		// Rejects an empty or missing target list before any simulation is run.
		if ((targets == null) || (targets.size() == 0))
		    throw new COM.garveren.WEBSERVICE.WebService.WebError("no target nodes");
		
		if (iterations < 1)
		    throw new COM.garveren.WEBSERVICE.WebService.WebError("number of iterations must be > 0");

		// First pass counts nodes of each kind to size the arrays. The tests run in a fixed order
		// and the first that matches decides, so a node type outside the four kinds aborts with
		// WebError.
		int cgn = 0;
		int fn = 0;
		int dn = 0;
		int un = 0;

		for (Object o : targets)
		{
		    if (o instanceof ContinuousChanceNode)
			++cgn;
		    else if (o instanceof COM.garveren.HAPI.FunctionNode)
			++fn;
		    else if (o instanceof DiscreteNode)
			++dn;
		    else if (o instanceof COM.garveren.HAPI.UtilityNode)
			++un;
		    else
			throw new COM.garveren.WEBSERVICE.WebService.WebError("wrong node type");
		}

		COM.garveren.HAPI.ContinuousChanceNode cgnodes[] = null;
		COM.garveren.HAPI.FunctionNode fnodes[] = null;
		COM.garveren.HAPI.DiscreteNode dnodes[] = null;
		COM.garveren.HAPI.UtilityNode unodes[] = null;

		if (cgn != 0)
		    cgnodes = new COM.garveren.HAPI.ContinuousChanceNode[cgn];

		if (fn != 0)
		    fnodes = new COM.garveren.HAPI.FunctionNode[fn];

		if (dn != 0)
		    dnodes = new COM.garveren.HAPI.DiscreteNode[dn];

		if (un != 0)
		    unodes = new COM.garveren.HAPI.UtilityNode[un];


		// Counters are reset and reused as fill positions for the second pass; afterwards each
		// equals its array's length again.
		cgn = 0;
		fn = 0;
		dn = 0;
		un = 0;

		for (Object o : targets)
		{
		    if (o instanceof ContinuousChanceNode)
			cgnodes[cgn++] = (ContinuousChanceNode) o;
		    else if (o instanceof COM.garveren.HAPI.FunctionNode)
			fnodes[fn++] = (COM.garveren.HAPI.FunctionNode) o;
		    else if (o instanceof DiscreteNode)
			dnodes[dn++] = (COM.garveren.HAPI.DiscreteNode) o;
		    else
			unodes[un++] = (COM.garveren.HAPI.UtilityNode) o;
		}

		// The caller's list is rebuilt grouped as continuous, function, discrete, then utility,
		// and the output follows this new order, not the order given.
		targets.clear();

		if (cgn != 0)
		    for (ContinuousChanceNode n : cgnodes)
			targets.add(n);
		
		if (fn != 0)
		    for (COM.garveren.HAPI.FunctionNode n : fnodes)
			targets.add(n);
		
		if (dn != 0)
		    for (DiscreteNode n : dnodes)
			targets.add(n);

		if (un != 0)
		    for (COM.garveren.HAPI.UtilityNode n : unodes)
			targets.add(n);

		int samples;

		try
		{
		    // Total number of samples; multiplyExact throws on int overflow instead of wrapping,
		    // and that is reported as a WebError.
		    samples = Math.multiplyExact(targets.size(), iterations);
		}
		catch (ArithmeticException e)
		{
		    throw new COM.garveren.WEBSERVICE.WebService.WebError("number of iterations too large");
		}


		// Acquired before the buffer is allocated and before any simulation; the finally below
		// returns the permit on every exit from the try.
		mutex_core.acquire();

		try
		{
		    // Samples are stored node by node: all iterations of one node are contiguous.
		    double buffer[] = new double[samples];

		    // Each iteration draws one simulation and stores every target's sampled value in the
		    // buffer.
		    for (int iter = 0; iter < iterations; ++iter)
		    {
			domain.simulate();
			
			int node = 0;

			if (cgn != 0)
			    for (ContinuousChanceNode n : cgnodes)
				buffer[iter + iterations * node++] = n.getSampledValue();

			if (fn != 0)
			    for (COM.garveren.HAPI.FunctionNode n : fnodes)
				buffer[iter + iterations * node++] = n.getSampledValue();

			if (dn != 0)
			    for (DiscreteNode n : dnodes)
				buffer[iter + iterations * node++] = getSampledState(n).doubleValue();

			if (un != 0)
			    for (COM.garveren.HAPI.UtilityNode n : unodes)
				buffer[iter + iterations * node++] = n.getSampledUtility();
		    }

		    // Size estimate of about 10 characters per sample plus 100 per node line; long
		    // arithmetic avoids overflow, and a default builder is used when the estimate exceeds
		    // the int range.
		    long capacity = (long) samples * 10 + (long) targets.size() * 100;
		    StringBuilder str = (capacity <= Integer.MAX_VALUE) ? new StringBuilder((int) capacity) : new StringBuilder();

		    int i = 0;
		    
		    for (Object o : targets)
		    {
			// Each line starts with the node marshalled under type code 0, followed by its
			// samples.
			TypeMarshaller.marshalToWeb(objMan, 0, o, null, str);

			for (int iter = 0; iter < iterations; ++iter)
			{
			    str.append(' ');
			    // i*iterations+iter reads the same layout the sampling loop wrote, because targets
			    // now holds the nodes in that same group order.
			    int index = i * iterations + iter;
			    str.append(buffer[index]);
			}

			// Output is one line per node, for example "<node> 0.4 1.2 0.9\n" for three
			// iterations.
			str.append('\n');
			
			++i;
		    }
		    
		    return str;
		}
		finally
		{
		    mutex_core.release();
		}

	    }  


	    // Check if there are un-propagated evidence or tables.
	    public static final Boolean POST_tablesToPropagate(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		// Although exposed as a POST, this only reads the domain's status and returns it.
		return domain.tablesToPropagate();
	    }

	    // Triangulate and build a junction tree.
	    public static final void POST_triangulate(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.triangulate();
	    }

	    // Triangulate and build a junction tree using the specified 
	    // triangulation method.
	    public static final void POST_triangulateWithMethod(ObjectManager.Proxy p,
								COM.garveren.HAPI.Domain.TriangulationMethod tm)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.triangulate(tm);
	    }

	    // Compute predictions for the given number of time points
	    // using the dynamic Bayesian network for a domain.
	    public static final void POST_computeDBNPredictions(ObjectManager.Proxy p,
								Number numberOfTimePoints)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		// Reflected call; the number of time points is unboxed to int.
		computeDBNPredictions(domain, numberOfTimePoints);
	    }

	    // Get the offset of the current DBN window.
	    public static final Number GET_getDBNWindowOffset(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		return getDBNWindowOffset(domain);
	    }

	    // Initialize the current DBN window.
	    public static final void POST_initializeDBNWindow(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.initializeDBNWindow();
	    }

	    // Change the current DBN window by shifting its offset by the
	    // given number of time points.
	    public static final void POST_moveDBNWindow(ObjectManager.Proxy p,
							Number delta)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		// Reflected call; delta is the number of time points the window offset shifts by.
		moveDBNWindow(domain, delta);
	    }

	    // Triangulate using a dynamic Bayesian network for a domain.
	    public static final void POST_triangulateDBN(ObjectManager.Proxy p,
							 COM.garveren.HAPI.Domain.TriangulationMethod tm)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.triangulateDBN(tm);
	    }

	    // Triangulate using the dynamic Bayesian network for a domain
	    // to determine the junction trees that can be used for belief
	    // updating purposes.
	    public static final void POST_triangulateDBNForBK(ObjectManager.Proxy p,
							      COM.garveren.HAPI.Domain.TriangulationMethod tm)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.triangulateDBNForBK(tm);
	    }

	    // Restore a compiled domain to its uncompiled state.
	    public static final void POST_uncompile(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.uncompile();
	    }


	    // Update the decision policies of a domain.
	    public static final void POST_updatePolicies(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain domain;
		domain = (COM.garveren.HAPI.Domain) p.object();
		domain.updatePolicies();
	    }


	    // Get a specified explanation.
	    public static final COM.garveren.HAPI.NodeList GET_getExplanation(ObjectManager.Proxy p,
									   Number index2)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain d;
		d = (COM.garveren.HAPI.Domain) p.object();
		return getExplanation(d, index2);
	    }

	    // Get the explanation score of a specified explanation.
	    public static final Double GET_getExplanationScore(ObjectManager.Proxy p,
							       Number index2)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain d;
		d = (COM.garveren.HAPI.Domain) p.object();
		return getExplanationScore(d, index2);
	    }

	    // Get the number of explanations for the current set of
	    // observations.
	    public static final Number GET_getNumberOfExplanations(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain d;
		d = (COM.garveren.HAPI.Domain) p.object();
		return getNumberOfExplanations(d);
	    }


	    // Add cases from a data set to the case manager.
	    public static final void POST_addCases(ObjectManager.Proxy p,
						    COM.garveren.HAPI.DataSet data,
						    Number startAt,
						    Number add)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Domain d;
		d = (COM.garveren.HAPI.Domain) p.object();
		// Reflected wrapper that adds add rows of the data set, from row startAt, to this domain's
		// cases.
		addCases(d, data, startAt, add);
	    }
        }

        public static final class NetworkModel {

            /**
             * Sentinel subtypes compared by identity (==). TypeMarshaller and GarverenType map
             * requests and nodes onto these exact instances.
             */
            public static final SubType H_SUBTYPE_OTHER = new SubType();
            public static final SubType H_SUBTYPE_LABEL = new SubType();
            public static final SubType H_SUBTYPE_NUMBER = new SubType();
            public static final SubType H_SUBTYPE_INTERVAL = new SubType();
            public static final SubType H_SUBTYPE_BOOLEAN = new SubType();

            public static final class SubType {
                /**
                 * With a protected constructor and a final class, no code outside this package can
                 * create more instances; within it, only these five constants exist.
                 */
                protected SubType() { }
            }

            /*=
                ----------------------------------------------------------------
                 POST functions
                ----------------------------------------------------------------
             */

            public static final void POST_delete(ObjectManager.Proxy p) throws ExceptionGarveren, Script.ScriptException {
                p.delete();
            }

            public static final COM.garveren.HAPI.Node POST_getNewNode(ObjectManager.Proxy p,
                    COM.garveren.HAPI.NetworkModel.Category category,
                    COM.garveren.HAPI.NetworkModel.Kind kind,
                    SubType subtype) throws ExceptionGarveren, WebError {
                // Try and create the new node
                COM.garveren.HAPI.NetworkModel net = (COM.garveren.HAPI.NetworkModel) p.object();
                // A continuous kind gives a continuous chance node whatever category and subtype
                // were sent.
                if (kind == COM.garveren.HAPI.NetworkModel.H_KIND_CONTINUOUS)
                    // Continuous we don't really need the subtypes
                    return new ContinuousChanceNode(net);
                else if (kind == COM.garveren.HAPI.NetworkModel.H_KIND_DISCRETE) {
                    // A discrete node takes its class from the category and subtype together; for
                    // example, decision with NUMBER gives a NumberedDDNode.
                    if (category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_CHANCE) {
                        if (subtype == H_SUBTYPE_LABEL)         return new LabelledDCNode(net);
                        else if (subtype == H_SUBTYPE_BOOLEAN)  return new  BooleanDCNode(net);
                        else if (subtype == H_SUBTYPE_NUMBER)   return new NumberedDCNode(net);
                        else if (subtype == H_SUBTYPE_INTERVAL) return new IntervalDCNode(net);
                    } else if (category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_DECISION) {
                        if (subtype == H_SUBTYPE_LABEL)         return new LabelledDDNode(net);
                        else if (subtype == H_SUBTYPE_BOOLEAN)  return new  BooleanDDNode(net);
                        else if (subtype == H_SUBTYPE_NUMBER)   return new NumberedDDNode(net);
                        else if (subtype == H_SUBTYPE_INTERVAL) return new IntervalDDNode(net);
                    } else if (category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_FUNCTION) {
                        if (subtype == H_SUBTYPE_LABEL)         return new LabelledDFNode(net);
                        else if (subtype == H_SUBTYPE_BOOLEAN)  return new  BooleanDFNode(net);
                        else if (subtype == H_SUBTYPE_NUMBER)   return new NumberedDFNode(net);
                        else if (subtype == H_SUBTYPE_INTERVAL) return new IntervalDFNode(net);
                    }
                } else if (kind == COM.garveren.HAPI.NetworkModel.H_KIND_OTHER) {
                    if (category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_FUNCTION)
                        return new FunctionNode(net);
                    else if (category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_UTILITY)
                        return new UtilityNode(net);
                }
                // Reached for any unsupported combination, such as a discrete utility node or a
                // subtype of OTHER.
                throw new WebError("creating new node failed - check parameters");
            }

            public static final NodeList POST_parseNodes(ObjectManager.Proxy p, String argUrl) throws Exception {
                COM.garveren.HAPI.NetworkModel net = (COM.garveren.HAPI.NetworkModel) p.object();
                // Download
                File f = FileSupport.downloadRemoteFile(argUrl, 0);
                GarverenParseListener parseListener = new GarverenParseListener(f);
                // The parsed nodes are returned to the client; parse errors become a WebError
                // quoting the file line.
                try { return net.parseNodes(f.getPath(), parseListener); }
                catch (ExceptionParse e) {
                    throw new WebError(parseListener.getErrorDescription());
                } finally {
                    try { f.delete(); } catch (Exception e) { }
                }
            }

            public static final void POST_setAttribute(ObjectManager.Proxy p, String key, String value) throws ExceptionGarveren {
                COM.garveren.HAPI.NetworkModel net = (COM.garveren.HAPI.NetworkModel) p.object();
                net.setAttribute(key, value);
            }

            public static final void POST_generateTables(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.NetworkModel net = (COM.garveren.HAPI.NetworkModel) p.object();
                net.generateTables();
            }

            /*=
                ----------------------------------------------------------------
                 GET functions
                ----------------------------------------------------------------
             */

            public static final NodeList GET_getNodes(ObjectManager.Proxy p) throws ExceptionGarveren {
                COM.garveren.HAPI.NetworkModel net = (COM.garveren.HAPI.NetworkModel) p.object();
                return net.getNodes();
            }

            public static final COM.garveren.HAPI.Node GET_getNodeByName(ObjectManager.Proxy p, String nodeName) throws ExceptionGarveren, WebError {
                COM.garveren.HAPI.NetworkModel net = (COM.garveren.HAPI.NetworkModel) p.object();
                COM.garveren.HAPI.Node result = net.getNodeByName(nodeName);
                if (result == null) throw new WebError("node does not exist " + nodeName);
                return result;
            }

            public static final CharSequence GET_getAttribute(ObjectManager.Proxy p, String key) throws ExceptionGarveren {
                COM.garveren.HAPI.NetworkModel net = (COM.garveren.HAPI.NetworkModel) p.object();
                String value = net.getAttribute(key);
                // A missing attribute yields null, which processGarverenRequest turns into an
                // empty success.
                if (value == null) return null;
                return StringEncoder.encodeURIComponent(value);
            }
        }

	public static final class Node
	{


	    // remove a node from the model
	    public static final void POST_delete(ObjectManager.Proxy p)
		throws ExceptionGarveren, Script.ScriptException
	    {
		p.delete();
	    }

	    // Get the model associated with this node
	    public static final COM.garveren.HAPI.Model GET_getModel(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Node n;
		n =  (COM.garveren.HAPI.Node) p.object();
		return n.getModel();
	    }

	    // Get the name of this node. 
	    public static final java.lang.CharSequence GET_getName(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Node n;
		n =  (COM.garveren.HAPI.Node) p.object();
		return n.getName();
	    }


	    // Set the name of this node. 
	    public static final void POST_setName(ObjectManager.Proxy p,
						  java.lang.String name)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Node n;
		n =  (COM.garveren.HAPI.Node) p.object();
		n.setName(name);
	    }

	    // Get the visual position of this node in the graph editor.
	    // The x coordinate
	    public static final Integer GET_getPositionX(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Node n;
		n =  (COM.garveren.HAPI.Node) p.object();
		java.awt.geom.Point2D point= n.getPosition();
		// The double coordinate is truncated toward zero: 12.7 becomes 12 and -3.5 becomes -3.
		return (int) point.getX();
	    }

	    // Get the visual position of this node in the graph editor.
	    // The y coordinate
	    public static final Integer GET_getPositionY(ObjectManager.Proxy p)
		throws ExceptionGarveren
	    {
		COM.garveren.HAPI.Node n;
		n =  (COM.garveren.HAPI.Node) p.object();
		java.awt.geom.Point2D point= n.getPosition();
		return (int) point.getY();
	    }
      public static final void POST_setPosition(final ObjectManager.Proxy p, final Integer x, final Integer y) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        // Integer coordinates become a Point2D.Double, so a stored position is always a whole
        // number.
        n.setPosition(new Point2D.Double(x.doubleValue(), y.doubleValue()));
      }

      public static final void POST_setNumberOfStates(final ObjectManager.Proxy p, final Number stateCount) throws ExceptionGarveren {
        final DiscreteNode n = (DiscreteNode)p.object();
        setNumberOfStates(n, stateCount);
      }

      public static final Number GET_getNumberOfStates(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final DiscreteNode n = (DiscreteNode)p.object();
        return getNumberOfStates(n);
      }

      public static final void POST_setStateLabel(final ObjectManager.Proxy p, final Number state, final String newLabel) throws ExceptionGarveren {
        final DiscreteNode n = (DiscreteNode)p.object();
        setStateLabel(n, state, newLabel);
      }

      public static final CharSequence GET_getStateLabel(final ObjectManager.Proxy p, final Number state) throws ExceptionGarveren {
        final DiscreteNode n = (DiscreteNode)p.object();
        // The label is URI-encoded, so spaces and reserved characters survive as text in the
        // response.
        return StringEncoder.encodeURIComponent(getStateLabel(n, state));
      }

      public static final COM.garveren.HAPI.Table GET_getTable(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.getTable();
      }

      public static final Double GET_getBelief(final ObjectManager.Proxy p, final Number state) throws ExceptionGarveren {
        final DiscreteNode n = (DiscreteNode)p.object();
        return getBelief(n, state);
      }

      public static final Double GET_getPredictedBelief(final ObjectManager.Proxy p, final Number state, final Number time) throws ExceptionGarveren {
        final DiscreteNode n = (DiscreteNode)p.object();
        return getPredictedBelief(n, state, time);
      }

      public static final NodeList GET_getParents(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.getParents();
      }

      public static final NodeList GET_getChildren(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.getChildren();
      }

      public static final void POST_addParent(final ObjectManager.Proxy p, final COM.garveren.HAPI.Node parentNode) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        n.addParent(parentNode);
      }

      public static final void POST_selectState(final ObjectManager.Proxy p, final Number state) throws ExceptionGarveren {
        final DiscreteNode n = (DiscreteNode)p.object();
        selectState(n, state);
      }

      /**
       * Reports the single state with a non-zero entered finding. A one-state node gives 0
       * straight away, while no non-zero state or more than one gives -1. For example, findings
       * [0,1,0] give 1 and [1,1,0] give -1.
       */
      public static final Integer GET_getSelectedState(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final DiscreteNode n = (DiscreteNode)p.object();
        final int numStates = getNumberOfStates(n).intValue();
        if (numStates == 1) {
          return INT_ZERO;
        } else {
          int state = -1;
          for (int i = 0; i < numStates; ++i) {
            if (getEnteredFindingPrimitive(n, i).compareTo(DOUBLE_ZERO) != 0) {
              // A second non-zero finding means no single state is selected, so the scan stops at
              // once with -1.
              if (state >= 0) {
                return INT_MINUS_ONE;
              }
              state = i;
            }
          }
          return state;
        }
      }

      public static final void POST_retractFindings(final ObjectManager.Proxy p) throws ExceptionGarveren, WebError {
        final COM.garveren.HAPI.Node no = (COM.garveren.HAPI.Node)p.object();
        if (no instanceof DiscreteNode) {
          final DiscreteNode n = (DiscreteNode)no;
          n.retractFindings();
        } else if (no instanceof ContinuousChanceNode) {
          final ContinuousChanceNode n  = (ContinuousChanceNode)no;
          n.retractFindings();
        } else {
          throw new WebError("Discrete or continuous node required");
        }
      }

      public static final Double GET_getExpectedUtility(final ObjectManager.Proxy p, final Number state) throws ExceptionGarveren {
        // A negative state selects the utility-node path, which reads the node's expected utility;
        // otherwise the node must be discrete and state is its index.
        if (state.intValue() < 0) {
          final UtilityNode n = (UtilityNode)p.object();
          return n.getExpectedUtility();
        } else {
          final DiscreteNode n = (DiscreteNode)p.object();
          return getExpectedUtility(n, state);
        }
      }

      public static final Double GET_getSampledUtility(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final UtilityNode n = (UtilityNode)p.object();
        return n.getSampledUtility();
      }


      // FUNCTION NODES

      public static final Double GET_getValue(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final FunctionNode n = (FunctionNode)p.object();
        return n.getValue();
      }

      public static final Double GET_getPredictedValue(final ObjectManager.Proxy p, final Number time) throws ExceptionGarveren {
        final FunctionNode n = (FunctionNode)p.object();
        return getPredictedValue(n, time);
      }

      public static final void POST_setValue(final ObjectManager.Proxy p, final Double value) throws ExceptionGarveren, WebError {
        final FunctionNode n = (FunctionNode)p.object();
        // Only a domain node has a home domain; the node's domain is needed to check its state and
        // regenerate its tables.
        final COM.garveren.HAPI.Domain d = n.getHomeDomain();
        Expression backupExpression = null;
        // The domain must be compiled and in the sum or max equilibrium; otherwise no change is
        // made and a WebError is returned.
        if (d.isCompiled() && (d.equilibriumIs(COM.garveren.HAPI.Domain.H_EQUILIBRIUM_SUM) || d.equilibriumIs(COM.garveren.HAPI.Domain.H_EQUILIBRIUM_MAX))) {
          final COM.garveren.HAPI.Model m = n.getModel();
          if (m == null) {
            throw new WebError("node has no model");
          }
          // A model with any model nodes is refused; only the expression at index NUMBER_ZERO is
          // replaced below.
          if (m.getNodes().size() > 0) {
            throw new WebError("node model contains model nodes");
          }
          // Tables are generated before anything is changed. A failure here surfaces as
          // ExceptionGarveren while the model is still untouched, and a later failure can then be
          // blamed on the new expression alone.
          d.generateTables();
          // The current expression is kept so it can be put back if the new constant makes table
          // generation fail.
          backupExpression = getExpression(m, NUMBER_ZERO);
          try {
            setExpression(m, NUMBER_ZERO, new NumberExpression(value.doubleValue()));
            d.generateTables();
          } catch (final ExceptionGarveren eh) {
            // The old expression is restored and the tables regenerated before the WebError is
            // thrown, so the domain ends in its previous state. A failure of this restore
            // propagates as ExceptionGarveren.
            setExpression(m, NUMBER_ZERO, backupExpression);
            d.generateTables();
            throw new WebError("tables could not be generated");
          }
        } else {
          throw new WebError("domain is not compiled or no equilibrium");
        }
      }


      // COMMON

      public static final Boolean GET_evidenceIsEntered(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.evidenceIsEntered();
      }

      public static final Number GET_getStateIndex(final ObjectManager.Proxy p, final Double value) throws ExceptionGarveren, WebError {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        if (n instanceof NumberedDCNode) {
          // Each subtype has its own reflected handle, so the node is cast to its exact class to
          // choose the matching overload.
          return getStateIndex((NumberedDCNode)n, value);
        } else if (n instanceof IntervalDCNode) {
          return getStateIndex((IntervalDCNode)n, value);
        } else if (n instanceof NumberedDDNode) {
          return getStateIndex((NumberedDDNode)n, value);
        } else if (n instanceof IntervalDDNode) {
          return getStateIndex((IntervalDDNode)n, value);
        } else if (n instanceof NumberedDFNode) {
          return getStateIndex((NumberedDFNode)n, value);
        } else if (n instanceof IntervalDFNode) {
          return getStateIndex((IntervalDFNode)n, value);
        } else {
          throw new WebError("node is not of type numbered or interval");
        }
      }

      public static final Double GET_getStateValue(final ObjectManager.Proxy p, final Number state) throws ExceptionGarveren, WebError {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        if (n instanceof NumberedDCNode) {
          final NumberedDCNode nn = (NumberedDCNode)n;
          return getStateValue(nn, state);
        } else if (n instanceof IntervalDCNode) {
          final IntervalDCNode nn = (IntervalDCNode)n;
          return getStateValue(nn, state);
        } else if (n instanceof NumberedDDNode) {
          final NumberedDDNode nn = (NumberedDDNode)n;
          return getStateValue(nn, state);
        } else if (n instanceof IntervalDDNode) {
          final IntervalDDNode nn = (IntervalDDNode)n;
          return getStateValue(nn, state);
        } else if (n instanceof NumberedDFNode) {
          final NumberedDFNode nn = (NumberedDFNode)n;
          return getStateValue(nn, state);
        } else if (n instanceof IntervalDFNode) {
          final IntervalDFNode nn = (IntervalDFNode)n;
          return getStateValue(nn, state);
        } else {
          // Labelled and Boolean nodes have no numeric state values and are rejected here.
          throw new WebError("node is not of type numbered or interval");
        }
      }

      public static final void POST_setStateValue(final ObjectManager.Proxy p, final Number state, final Double value) throws ExceptionGarveren, WebError {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        if (n instanceof NumberedDCNode) {
          final NumberedDCNode nn = (NumberedDCNode)n;
          setStateValue(nn, state, value);
        } else if (n instanceof IntervalDCNode) {
          final IntervalDCNode nn = (IntervalDCNode)n;
          setStateValue(nn, state, value);
        } else if (n instanceof NumberedDDNode) {
          final NumberedDDNode nn = (NumberedDDNode)n;
          setStateValue(nn, state, value);
        } else if (n instanceof IntervalDDNode) {
          final IntervalDDNode nn = (IntervalDDNode)n;
          setStateValue(nn, state, value);
        } else if (n instanceof NumberedDFNode) {
          final NumberedDFNode nn = (NumberedDFNode)n;
          setStateValue(nn, state, value);
        } else if (n instanceof IntervalDFNode) {
          final IntervalDFNode nn = (IntervalDFNode)n;
          setStateValue(nn, state, value);
        } else {
          throw new WebError("node is not of type numbered or interval");
        }
      }


      // CONTINUOUS CHANCE NODES ONLY

      public static final void POST_enterValue(final ObjectManager.Proxy p, final Double value) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        n.enterValue(value);
      }

      public static final Double GET_getEnteredValue(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        return n.getEnteredValue();
      }


      // COMMON

      public static final Boolean GET_evidenceIsPropagated(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.evidenceIsPropagated();
      }

      public static final Boolean GET_evidenceToPropagate(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.evidenceToPropagate();
      }

      public static final CharSequence GET_getAttribute(final ObjectManager.Proxy p, final String key) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        final String value = n.getAttribute(key);
        if (value == null) {
          // A missing attribute yields null, which becomes an empty success reply.
          return value;
        }
        return StringEncoder.encodeURIComponent(value);
      }

      public static final COM.garveren.HAPI.NetworkModel.Category GET_getCategory(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.getCategory();
      }

      public static final COM.garveren.HAPI.NetworkModel.Constraint GET_getEdgeConstraint(final ObjectManager.Proxy p, final COM.garveren.HAPI.Node node) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.getEdgeConstraint(node);
      }

      public static final COM.garveren.HAPI.Domain GET_getHomeDomain(final ObjectManager.Proxy p) throws ExceptionGarveren, WebError {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        // A class node has no home domain; that case is reported as a WebError instead of a null
        // reply.
        final COM.garveren.HAPI.Domain result = n.getHomeDomain();
        if (result == null) {
          throw new WebError("not domain node");
        } else {
          return result;
        }
      }

      public static final COM.garveren.HAPI.JunctionTree GET_getJunctionTree(final ObjectManager.Proxy p) throws ExceptionGarveren, WebError {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        final COM.garveren.HAPI.JunctionTree result = n.getJunctionTree();
        if (result == null) {
          throw new WebError("no junction tree");
        } else {
          return result;
        }
      }

      public static final COM.garveren.HAPI.NetworkModel.Kind GET_getKind(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.getKind();
      }

      /**
       * The subtype comes from GarverenType instead of the node itself, and it uses this package's
       * own NetworkModel.SubType.
       */
      public static final NetworkModel.SubType GET_getSubtype(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return GarverenType.getSubType(n);
      }

      public static final CharSequence GET_getLabel(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        // The label is URI-encoded for the text response, in the same way as state labels.
        return StringEncoder.encodeURIComponent(n.getLabel());
      }

      public static final Boolean GET_likelihoodIsPropagated(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.likelihoodIsPropagated();
      }

      public static final Boolean GET_likelihoodIsEntered(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.likelihoodIsEntered();
      }

      public static final void POST_removeParent(final ObjectManager.Proxy p, final COM.garveren.HAPI.Node node) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        n.removeParent(node);
      }

      public static final void POST_reverseEdge(final ObjectManager.Proxy p, final COM.garveren.HAPI.Node node) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        n.reverseEdge(node);
      }

      public static final void POST_setAttribute(final ObjectManager.Proxy p, final String key, final String value) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node)p.object();
        node.setAttribute(key, value);
      }

      public static final void POST_setEdgeConstraint(final ObjectManager.Proxy p, final COM.garveren.HAPI.Node node, final COM.garveren.HAPI.NetworkModel.Constraint constraint) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        n.setEdgeConstraint(node, constraint);
      }

      public static final void POST_setLabel(final ObjectManager.Proxy p, final String label) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node)p.object();
        node.setLabel(label);
      }

      public static final void POST_switchParent(final ObjectManager.Proxy p, final COM.garveren.HAPI.Node node1, final COM.garveren.HAPI.Node node2) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        n.switchParent(node1, node2);
      }

      public static final Boolean GET_caseIsSet(final ObjectManager.Proxy p, final Number caseindex) throws ExceptionGarveren, WebError {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        if (n instanceof ContinuousChanceNode) {
          final ContinuousChanceNode nn = (ContinuousChanceNode)n;
          // Continuous and discrete nodes use different reflected handles, so the instanceof test
          // picks the wrapper.
          return caseIsSet(nn, caseindex);
        } else if (n instanceof DiscreteNode) {
          final DiscreteNode nn =  (DiscreteNode)n;
          return caseIsSet(nn, caseindex);
        } else {
          throw new WebError("Discrete or continuous node required");
        }
      }

      public static final Double GET_getAlpha(final ObjectManager.Proxy p, final Number i) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        return getAlpha(n, i);
      }

      public static final Double GET_getBeta(final ObjectManager.Proxy p, final COM.garveren.HAPI.Node parent, final Number i) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        // The parent must be a continuous chance node; any other node type fails this cast with
        // ClassCastException.
        final ContinuousChanceNode pa = (ContinuousChanceNode)parent;
        return getBeta(n, pa, i);
      }

      public static final Double GET_getCaseValue(final ObjectManager.Proxy p, final Number caseindex) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        return getCaseValue(n, caseindex);
      }

      public static final COM.garveren.HAPI.Table GET_getDistribution(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        return n.getDistribution();
      }

      public static final COM.garveren.HAPI.Table GET_getExperienceTable(final ObjectManager.Proxy p) throws ExceptionGarveren, WebError {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        if (n instanceof ContinuousChanceNode) {
          final ContinuousChanceNode nn = (ContinuousChanceNode)n;
          return nn.getExperienceTable();
        } else if (n instanceof DiscreteChanceNode) {
          final DiscreteChanceNode nn =  (DiscreteChanceNode)n;
          return nn.getExperienceTable();
        } else {
          throw new WebError("Discrete or continuous chance node required");
        }
      }

      public static final Double GET_getGamma(final ObjectManager.Proxy p, final Number i) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        return getGamma(n, i);
      }

      public static final Double GET_getMean(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        return n.getMean();
      }

      public static final Double GET_getPredictedMean(final ObjectManager.Proxy p, final Number time) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        return getPredictedMean(n, time);
      }

      public static final Double GET_getPropagatedValue(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        return n.getPropagatedValue();
      }

      /**
       * Continuous chance and function nodes both store a sampled value; any other node type is
       * refused.
       */
      public static final Double GET_getSampledValue(final ObjectManager.Proxy p) throws ExceptionGarveren, WebError {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        if (n instanceof ContinuousChanceNode) {
          final ContinuousChanceNode nn = (ContinuousChanceNode)n;
          return nn.getSampledValue();
        } else if (n instanceof FunctionNode) {
          final FunctionNode nn =  (FunctionNode)n;
          return nn.getSampledValue();
        } else {
          throw new WebError("Continuous or function node required");
        }
      }

      public static final Double GET_getVariance(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        return n.getVariance();
      }

      public static final Double GET_getPredictedVariance(final ObjectManager.Proxy p, final Number time) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        return getPredictedVariance(n, time);
      }
            public static final Boolean GET_hasExperienceTable(ObjectManager.Proxy proxy) throws ExceptionGarveren, WebError
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();

            	if (n instanceof ContinuousChanceNode)
            	{
                    ContinuousChanceNode nn = (ContinuousChanceNode)n;
                    return nn.hasExperienceTable();
            	}

            	// The cast through Object lets the compiler accept an instanceof test against
            	// DiscreteChanceNode for a variable declared as Node.
            	if ((Object)n instanceof DiscreteChanceNode)
            	{
                    DiscreteChanceNode nn = (DiscreteChanceNode)(Object)n;
                    return nn.hasExperienceTable();
            	}

            	throw new WebError("Discrete or continuous chance node required");
            }

            public static final void POST_setAlpha(ObjectManager.Proxy proxy, Double alpha, Number i) throws ExceptionGarveren
            {
            	ContinuousChanceNode n = (ContinuousChanceNode)proxy.object();
                WebService.setAlpha(n, alpha, i);
            }

            public static final void POST_setBeta(ObjectManager.Proxy proxy, Double beta, COM.garveren.HAPI.Node parent, Number i) throws ExceptionGarveren
            {
            	ContinuousChanceNode n = (ContinuousChanceNode)proxy.object();
            	ContinuousChanceNode pa = (ContinuousChanceNode)parent;
                WebService.setBeta(n, beta, pa, i);
            }

            public static final void POST_setCaseValue(ObjectManager.Proxy proxy, Number c, Double value) throws ExceptionGarveren
            {
            	ContinuousChanceNode n = (ContinuousChanceNode)proxy.object();
                WebService.setCaseValue(n, c, value);
            }

            public static final void POST_setGamma(ObjectManager.Proxy proxy, Double gamma, Number i) throws ExceptionGarveren
            {
            	ContinuousChanceNode n = (ContinuousChanceNode)proxy.object();
                WebService.setGamma(n, gamma, i);
            }

            public static final void POST_unsetCase(ObjectManager.Proxy proxy, Number caseindex) throws ExceptionGarveren, WebError
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();

            	// Continuous and discrete nodes use separate reflected unsetCase handles.
            	if (n instanceof ContinuousChanceNode)
            	{
            		ContinuousChanceNode nn = (ContinuousChanceNode)n;
            		WebService.unsetCase(nn, caseindex);
            	}
            	else if ((Object)n instanceof DiscreteNode)
            	{
            		DiscreteNode nn = (DiscreteNode)(Object)n;
            		WebService.unsetCase(nn, caseindex);
            	}
            	else
            	{
            		throw new WebError("Discrete or continuous node required");
            	}
            }

            public static final void POST_computeSensitivityData(ObjectManager.Proxy proxy, Number state) throws ExceptionGarveren, WebError
            {
            	DiscreteChanceNode n = (DiscreteChanceNode)proxy.object();
            	WebService.computeSensitivityData(n, state);
            }

            public static final COM.garveren.HAPI.Table GET_getFadingTable(ObjectManager.Proxy proxy) throws ExceptionGarveren, WebError
            {
            	DiscreteChanceNode n = (DiscreteChanceNode)proxy.object();
                return n.getFadingTable();
            }

            public static final Boolean GET_hasFadingTable(ObjectManager.Proxy proxy) throws ExceptionGarveren, WebError
            {
            	DiscreteChanceNode n = (DiscreteChanceNode)proxy.object();
                return n.hasFadingTable();
            }

            public static final NodeList GET_getRequisiteAncestors(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	// The cast requires a decision node; any other node type fails with
            	// ClassCastException.
            	DiscreteDecisionNode n = (DiscreteDecisionNode)proxy.object();
                return n.getRequisiteAncestors();
            }

            public static final NodeList GET_getRequisiteParents(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	DiscreteDecisionNode n = (DiscreteDecisionNode)proxy.object();
                return n.getRequisiteParents();
            }

            public static final void POST_enterFinding(ObjectManager.Proxy proxy, Number state, Double finding) throws ExceptionGarveren
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
            	WebService.enterFinding(n, state, finding);
            }

            public static final void POST_generateTable(ObjectManager.Proxy proxy) throws ExceptionGarveren, WebError
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
                n.generateTable();
            }

            public static final Number GET_getCaseState(ObjectManager.Proxy proxy, Number c) throws ExceptionGarveren, WebError
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
            	return WebService.getCaseState(n, c);
            }

            public static final Double GET_getEnteredFinding(ObjectManager.Proxy proxy, Number state) throws ExceptionGarveren, WebError
            {
            	// Reflected getter for the entered finding of one state of a discrete node.
            	return WebService.getEnteredFinding((DiscreteNode)proxy.object(), state);
            }

            public static final Double GET_getEntropy(ObjectManager.Proxy proxy) throws ExceptionGarveren, WebError
            {
                return ((DiscreteNode)proxy.object()).getEntropy();
            }

            public static final Double GET_getMutualInformation(ObjectManager.Proxy proxy, COM.garveren.HAPI.Node node) throws ExceptionGarveren
            {
                // The argument node is cast to DiscreteNode through Object; a non-discrete
                // argument fails the cast.
                return ((DiscreteNode)proxy.object()).getMutualInformation((DiscreteNode)(Object)node);
            }

            public static final Double GET_getPropagatedFinding(ObjectManager.Proxy proxy, Number state) throws ExceptionGarveren
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
                return WebService.getPropagatedFinding(n, state);
            }

            public static final Number GET_getSampledState(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
                return WebService.getSampledState(n);
            }

            public static final double[] GET_getSensitivityConstants(ObjectManager.Proxy proxy, Number input) throws ExceptionGarveren
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
                return WebService.getSensitivityConstants(n, input);
            }

            public static final double[] GET_getSensitivityConstantsByOutput(ObjectManager.Proxy proxy, Number input, Number output) throws ExceptionGarveren
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
                // Passes input and output through; output must arrive as an Integer, because the
                // wrapper casts it to one.
                return WebService.getSensitivityConstantsByOutput(n, input, output);
            }

            public static final void POST_setCaseState(ObjectManager.Proxy proxy, Number c, Number state) throws ExceptionGarveren
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
                WebService.setCaseState(n, c, state);
            }

            public static final Number GET_getStateIndexFromLabel(ObjectManager.Proxy proxy, String label) throws ExceptionGarveren
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
            	// Returns -1 only on the fallback path; otherwise the library's answer for this
            	// label is passed on unchanged.
            	return WebService.getStateIndexFromLabel(n, label);
            }

            public static final void POST_computeExplanationData(ObjectManager.Proxy proxy, Number x, COM.garveren.HAPI.Node Y, Number y, Number maxSubsetSize) throws ExceptionGarveren, WebError
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
            	// The second node is cast to DiscreteNode before the reflected call.
            	WebService.computeExplanationData(n, x, (DiscreteNode)(Object)Y, y, maxSubsetSize);
            }

            public static final void POST_computeExplanationData2(ObjectManager.Proxy proxy, Number x, Number maxSubsetSize) throws ExceptionGarveren, WebError
            {
            	DiscreteNode n = (DiscreteNode)proxy.object();
                WebService.computeExplanationData2(n, x, maxSubsetSize);
            }

            public static final void POST_addToInputs(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
                n.addToInputs();
            }

            public static final void POST_addToOutputs(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
                n.addToOutputs();
            }

            public static final COM.garveren.HAPI.Node POST_createTemporalClone(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
            	return n.createTemporalClone();
            }

            public static final COM.garveren.HAPI.NetworkModel GET_getHome(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
            	return n.getHome();
            }

            public static final COM.garveren.HAPI.Class GET_getHomeClass(ObjectManager.Proxy proxy) throws ExceptionGarveren, WebError
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
            	// A domain node has no home class, which is reported as a WebError.
            	COM.garveren.HAPI.Class result = n.getHomeClass();
            	if (result == null)
            	{
            		throw new WebError("not class node");
            	}
            	return result;
            }

            public static final COM.garveren.HAPI.Node GET_getInstance(ObjectManager.Proxy proxy) throws ExceptionGarveren, WebError
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
            	// Null results become WebErrors with short reasons, so the client gets an error
            	// reply instead of a null node.
            	COM.garveren.HAPI.Node result = n.getInstance();
            	if (result == null)
            	{
            		throw new WebError("not output");
            	}
            	return result;
            }

            public static final COM.garveren.HAPI.Node GET_getMaster(ObjectManager.Proxy proxy) throws ExceptionGarveren, WebError
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
            	COM.garveren.HAPI.Node result = n.getMaster();
            	if (result == null)
            	{
            		throw new WebError("not output");
            	}
            	return result;
            }

            public static final NodeList GET_getSource(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
            	return n.getSource();
            }

            public static final COM.garveren.HAPI.Node GET_getTemporalClone(ObjectManager.Proxy proxy) throws ExceptionGarveren, WebError
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
            	COM.garveren.HAPI.Node result = n.getTemporalClone();
            	if (result == null)
            	{
            		throw new WebError("not temporal master");
            	}
            	return result;
            }

            public static final COM.garveren.HAPI.Node GET_getTemporalMaster(ObjectManager.Proxy proxy) throws ExceptionGarveren, WebError
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
            	COM.garveren.HAPI.Node result = n.getTemporalMaster();
            	if (result == null)
            	{
            		throw new WebError("not temporal clone");
            	}
            	return result;
            }

            public static final void POST_removeFromInputs(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
            	n.removeFromInputs();
            }

            public static final void POST_removeFromOutputs(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)proxy.object();
            	n.removeFromOutputs();
            }
	}

        /**
         * Handlers for tables. The proxied object is cast to COM.garveren.HAPI.Table, so any other
         * object type fails with ClassCastException.
         */
        public static final class Table
        {
            /**
             * Deletion goes through the proxy rather than through the wrapped table, and can fail
             * with Script.ScriptException as well as ExceptionGarveren.
             */
            public static final void POST_delete(ObjectManager.Proxy proxy) throws ExceptionGarveren, Script.ScriptException
            {
            	proxy.delete();
            }

            public static final Number GET_getSize(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
                // Goes through the reflected getSize and returns the Number unchanged.
                return WebService.getSize(t);
            }

            public static final NodeList GET_getNodes(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
                return t.getNodes();
            }

            public static final Double GET_getDataItem(ObjectManager.Proxy proxy, Number index) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
                return WebService.getDataItem(t, index);
            }

            public static final void POST_setDataItem(ObjectManager.Proxy proxy, Number index, Double value) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
                WebService.setDataItem(t, index, value);
            }

            public static final void POST_setData(ObjectManager.Proxy proxy, Number startIndex, double[] data) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
                // The number of items written is the length of the parsed array, starting at
                // startIndex.
                WebService.setData(t, data, startIndex, data.length);
            }

            public static final double[] GET_getData(ObjectManager.Proxy proxy, Number startIndex, Integer count) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
            	Number size = WebService.getSize(t);
            	long start = startIndex.longValue();
            	// Range check done in long arithmetic, so size - count cannot overflow. Example:
            	// size 10 and count 3 allow start 0 to 7, and start 8 is rejected because 8 > 7.
            	if (count < 0 || start < 0 || start > size.longValue() - count)
            	{
            		throw new IllegalArgumentException("Index out of range");
            	}
            	// The buffer is sized to count and filled in place by the reflected getData.
            	double[] data = new double[count];
                WebService.getData(t, data, startIndex, count);
                return data;
            }

            public static final Double GET_getMean(ObjectManager.Proxy proxy, Number index, COM.garveren.HAPI.Node node) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
            	// The node argument must be a continuous chance node, or the cast fails.
            	ContinuousChanceNode n = (ContinuousChanceNode)node;
                return WebService.getMean(t, index, n);
            }

            public static final Double GET_getVariance(ObjectManager.Proxy proxy, Number index, COM.garveren.HAPI.Node node) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
            	ContinuousChanceNode n = (ContinuousChanceNode)node;
                return WebService.getVariance(t, index, n);
            }

            public static final Double GET_getCovariance(ObjectManager.Proxy proxy, Number index, COM.garveren.HAPI.Node node1, COM.garveren.HAPI.Node node2) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
            	ContinuousChanceNode n1 = (ContinuousChanceNode)node1;
            	ContinuousChanceNode n2 = (ContinuousChanceNode)node2;
                return WebService.getCovariance(t, index, n1, n2);
            }

            public static final Double GET_computeProbabilityOfInterval(ObjectManager.Proxy proxy, Double x, Double y) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
            	return WebService.computeProbabilityOfInterval(t, x, y);
            }

            public static final void POST_reorderNodes(ObjectManager.Proxy proxy, NodeList nodes) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
            	t.reorderNodes(nodes);
            }

            public static final Number GET_getCGSize(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
                return WebService.getCGSize(t);
            }

            public static final void POST_setAllDataItems(ObjectManager.Proxy proxy, Double value) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Table t = (COM.garveren.HAPI.Table)proxy.object();
                t.setAllDataItems(value);
            }
        }

        /**
         * Handlers for models. Each casts the proxied object to COM.garveren.HAPI.Model.
         */
        public static final class Model
        {
            public static final void POST_delete(ObjectManager.Proxy proxy) throws ExceptionGarveren, Script.ScriptException
            {
            	proxy.delete();
            }

            public static final void POST_setExpression(ObjectManager.Proxy proxy, Number index, String expression) throws ExceptionGarveren, WebError
            {
            	COM.garveren.HAPI.Model m = (COM.garveren.HAPI.Model)proxy.object();
            	// The listener is built from the expression text, so a parse error description
            	// ends with that text.
            	GarverenParseListener parseListener = new GarverenParseListener(expression);
                try
                {
                	WebService.setExpression(m, index, expression, parseListener);
                }
                catch(ExceptionParse e)
                {
                	// Only parse failures become WebError, carrying the listener's description.
                	// Any other ExceptionGarveren from setExpression propagates unchanged.
                	throw new WebError(parseListener.getErrorDescription());
                }
            }

            public static final CharSequence GET_getExpression(ObjectManager.Proxy proxy, Number index) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Model m = (COM.garveren.HAPI.Model)proxy.object();
            	Expression e = WebService.getExpression(m, index);
            	// An absent expression yields null and so an empty success; otherwise its text is
            	// URI-encoded.
            	return e == null ? null : StringEncoder.encodeURIComponent(e.expressionToString());
            }

            public static final void POST_setNumberOfSamplesPerInterval(ObjectManager.Proxy proxy, Number count) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Model m = (COM.garveren.HAPI.Model)proxy.object();
            	// Reflected setter; the count is unboxed to int.
            	WebService.setNumberOfSamplesPerInterval(m, count);
            }

            public static final Number GET_getNumberOfSamplesPerInterval(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Model m = (COM.garveren.HAPI.Model)proxy.object();
            	return WebService.getNumberOfSamplesPerInterval(m);
            }

            public static final Number GET_getSize(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Model m = (COM.garveren.HAPI.Model)proxy.object();
                // Reflected getter through the Model overload of getSize.
                return WebService.getSize(m);
            }

            public static final NodeList GET_getNodes(ObjectManager.Proxy proxy) throws ExceptionGarveren
            {
            	COM.garveren.HAPI.Model m = (COM.garveren.HAPI.Model)proxy.object();
                return m.getNodes();
            }
        }

        public static final class Clique
        {
        	public static final COM.garveren.HAPI.JunctionTree GET_getJunctionTree(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.Clique c = (COM.garveren.HAPI.Clique)proxy.object();
        		return c.getJunctionTree();
        	}

        	public static final NodeList GET_getMembers(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.Clique c = (COM.garveren.HAPI.Clique)proxy.object();
        		return c.getMembers();
        	}

        	public static final CliqueList GET_getNeighbors(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.Clique c = (COM.garveren.HAPI.Clique)proxy.object();
        		return c.getNeighbors();
        	}
        }

        public static final class JunctionTree
        {
        	public static final Boolean GET_cgEvidenceIsPropagated(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.cgEvidenceIsPropagated();
        	}

        	public static final Boolean GET_equilibriumIs(ObjectManager.Proxy proxy, COM.garveren.HAPI.Domain.Equilibrium equilibrium) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.equilibriumIs(equilibrium);
        	}

        	public static final Boolean GET_evidenceIsPropagated(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.evidenceIsPropagated();
        	}

        	public static final Boolean GET_evidenceModeIs(ObjectManager.Proxy proxy, COM.garveren.HAPI.Domain.EvidenceMode mode) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.evidenceModeIs(mode);
        	}

        	public static final Boolean GET_evidenceToPropagate(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.evidenceToPropagate();
        	}

        	public static final CliqueList GET_getCliques(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.getCliques();
        	}

        	public static final Double GET_getConflict(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.getConflict();
        	}

        	public static final COM.garveren.HAPI.Clique GET_getRoot(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.getRoot();
        	}

        	public static final Number GET_getTotalCGSize(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		// Reflected getter; the other JunctionTree getters call the library directly.
        		return WebService.getTotalCGSize(j);
        	}

        	public static final Number GET_getTotalSize(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.getTotalSize();
        	}

        	public static final Boolean GET_likelihoodIsPropagated(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.likelihoodIsPropagated();
        	}

        	public static final Boolean GET_tablesToPropagate(ObjectManager.Proxy proxy) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		return j.tablesToPropagate();
        	}

        	public static final void POST_propagate(ObjectManager.Proxy proxy, COM.garveren.HAPI.Domain.Equilibrium equilibrium, COM.garveren.HAPI.Domain.EvidenceMode evidenceMode) throws ExceptionGarveren
        	{
        		COM.garveren.HAPI.JunctionTree j = (COM.garveren.HAPI.JunctionTree)proxy.object();
        		j.propagate(equilibrium, evidenceMode);
        	}
        }

        public static final class DataSet {

            public static final void POST_keepAlive(ObjectManager.Proxy proxy) throws ExceptionGarveren {
                // Only logs the proxy URL; the call itself is enough to keep the data set in use.
                System.out.println("KEEP-ALIVE: "+proxy.strUrl);            
            }

            public static final void POST_applyDiscretization(ObjectManager.Proxy proxy, Number column, double[] points) throws ExceptionGarveren, WebError {
                // Every extended DataSet handler starts with this check, so a library without the
                // optional methods gives a clear WebError.
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                applyDiscretization(data, column, points);
            }

            public static final Boolean GET_columnIsEmpty(ObjectManager.Proxy proxy, Number column) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                return columnIsEmpty(data, column);
            }

            public static final Number GET_countData(ObjectManager.Proxy proxy, Number column, String dataString) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                // An empty data string is passed on as null, and a non-empty one unchanged.
                if (dataString != null && dataString.length() == 0) {
                    return countData(data, column, null);
                } else {
                    return countData(data, column, dataString);
                }
            }

            public static final void POST_deleteColumn(ObjectManager.Proxy proxy, Number column) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                deleteColumn(data, column);
            }

            public static final void POST_deleteRow(ObjectManager.Proxy proxy, Number row) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                deleteRow(data, row);
            }

            public static final double[] GET_discretizeColumn(ObjectManager.Proxy proxy, Number column, Number numIntervals) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                return discretizeColumn(data, column, numIntervals);
            }

            public static final Number GET_findRow(ObjectManager.Proxy proxy, Number startRow, Number column, String dataString) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                // Same empty-to-null rule for the search value. The start row and column are
                // passed on as received.
                if (dataString != null && dataString.length() == 0) {
                    return findRow(data, startRow, column, null);
                } else {
                    return findRow(data, startRow, column, dataString);
                }
            }

            public static final CharSequence GET_getColumnName(ObjectManager.Proxy proxy, Number column) throws ExceptionGarveren {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                // The column name is URI-encoded for the text response.
                return StringEncoder.encodeURIComponent(getColumnName(data, column));
            }

            public static final CharSequence GET_getDataItem(ObjectManager.Proxy proxy, Number row, Number column) throws ExceptionGarveren {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                String dataItem = getDataItem(data, row, column);
                // An empty cell (null) is returned as an empty string rather than an empty
                // success.
                if (dataItem == null) {
                    return "";
                } else {
                    return StringEncoder.encodeURIComponent(dataItem);
                }
            }

            public static final String[] GET_getDistinctValues(ObjectManager.Proxy proxy, Number column) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                return getDistinctValues(data, column);
            }

            public static final Number GET_getNumberOfColumns(ObjectManager.Proxy proxy) throws ExceptionGarveren {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                return getNumberOfColumns(data);
            }

            public static final Number GET_getNumberOfRows(ObjectManager.Proxy proxy) throws ExceptionGarveren {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                return getNumberOfRows(data);
            }

            public static final double[] GET_getNumbers(ObjectManager.Proxy proxy, Number column, Double missing) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                return getNumbers(data, column, missing);
            }

            public static final void POST_moveColumn(ObjectManager.Proxy proxy, Number column, Number newColumn) throws ExceptionGarveren {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                moveColumn(data, column, newColumn);
            }

            public static final void POST_moveRow(ObjectManager.Proxy proxy, Number row, Number newRow) throws ExceptionGarveren {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                moveRow(data, row, newRow);
            }

            public static final Number POST_newColumn(ObjectManager.Proxy proxy, String name) throws ExceptionGarveren {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                return newColumn(data, name);
            }

            public static final Number POST_newRow(ObjectManager.Proxy proxy) throws ExceptionGarveren {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                return newRow(data);
            }

            public static final void POST_replaceValues(ObjectManager.Proxy proxy, Number column, String value, String newValue) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                replaceValues(data, column, value, newValue);
            }

            public static final void POST_setColumnName(ObjectManager.Proxy proxy, Number column, String name) throws ExceptionGarveren {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                setColumnName(data, column, name);
            }

            public static final void POST_setDataItem(ObjectManager.Proxy proxy, Number row, Number column, String dataString) throws ExceptionGarveren {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                // An empty string is stored as null, and any other text as given.
                if (dataString != null && dataString.length() == 0) {
                    setDataItem(data, row, column, null);
                } else {
                    setDataItem(data, row, column, dataString);
                }
            }

            public static final void POST_sortRows(ObjectManager.Proxy proxy, Number column) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                sortRows(data, column);
            }

            public static final Boolean GET_columnDataAreIntervals(ObjectManager.Proxy proxy, Number column) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                return columnDataAreIntervals(data, column);
            }

            public static final Boolean GET_columnDataAreNumbers(ObjectManager.Proxy proxy, Number column) throws ExceptionGarveren, WebError {
                requireSecretDataSet();
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                return columnDataAreNumbers(data, column);
            }

            public static final void POST_delete(ObjectManager.Proxy proxy) throws ExceptionGarveren, Script.ScriptException {
                proxy.delete();
            }

            public static final void POST_save(ObjectManager.Proxy proxy, String argUrl, String argMethod, String delimiterStr) throws Exception, WebError {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                // The delimiter must be exactly one character, otherwise WebError; the CSV goes
                // through a temporary file that is deleted after the upload.
                if (delimiterStr != null && delimiterStr.length() == 1) {
                    char delimiter = delimiterStr.charAt(0);
                    File f = null;
                    try {
                        f = File.createTempFile("garveren_web_service", ".tmp");
                        data.saveAsCSV(f.getPath(), delimiter);
                        FileSupport.uploadRemoteFile(f, argUrl, argMethod);
                    } catch (Exception ex) {
                        throw ex;
                    } finally {
                        try {
                            f.delete();
                        } catch (Exception ex) {}
                    }
                } else {
                    throw new WebError("delimiter must be a single character!");
                }
            }

            public static final Message GET_download(ObjectManager.Proxy proxy, String delimiterStr, String filename) throws Exception {
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                if (delimiterStr != null && delimiterStr.length() == 1) {
                    char delimiter = delimiterStr.charAt(0);
                    File f = null;
                    try {
                        f = File.createTempFile("garveren_web_service", ".tmp");
                        data.saveAsCSV(f.getPath(), delimiter);
                        // The temporary file is handed to the Message, and serveResponse deletes
                        // it after streaming. The filename is sanitized with a ".csv" suffix.
                        return Message.getMessage(f, FileSupport.sanitizeFilename(filename, ".csv"));
                    } catch (Exception ex) {
                        try {
                            f.delete();
                        } catch (Exception ex2) {}
                        throw ex;
                    }
                } else {
                    throw new WebError("delimiter must be a single character!");
                }
            }

            public static final void POST_setInflationDelimiter(ObjectManager.Proxy proxy, String delimiterStr) throws WebError {
                if (delimiterStr != null && delimiterStr.length() == 1) {
                    // Stored on the proxy and read by POST_inflate, which falls back to "," when
                    // it was never set.
                    proxy.setProxyAttribute("delimiter", delimiterStr);
                } else {
                    throw new WebError("delimiter must be a single character!");
                }
            }

            public static final void POST_inflate(ObjectManager.Proxy proxy, HttpServletRequest request) throws Exception {
                if (request == null) {
                    throw new WebError("No stream?");
                }
                COM.garveren.HAPI.DataSet data = (COM.garveren.HAPI.DataSet)proxy.object();
                // check the alive state before even parsing the file
                data.isAlive();
                // Only a root proxy can have its data set purged and replaced.
                ObjectManager.RootProxy root = (ObjectManager.RootProxy)proxy;
                File f = FileSupport.consumeFileUpload(request, 0);
                GarverenParseListener parseListener = new GarverenParseListener(f);
                try {
                    // Uses the delimiter stored by POST_setInflationDelimiter, or "," by default.
                    char delimiter = proxy.getProxyAttribute("delimiter", ",").charAt(0);
                    COM.garveren.HAPI.DataSet newData = new COM.garveren.HAPI.DataSet(f.getPath(), delimiter, parseListener);
                    // The parsed set replaces the old one under the same proxy; parse errors
                    // become a WebError quoting the file line.
                    root.purgeAndReplaceWith(newData);
                } catch (ExceptionParse ep) {
                    throw new WebError(parseListener.getErrorDescription());
                } finally {
                    try {
                        f.delete();
                    } catch (Exception e) {}
                }
            }
        }
    }

    /**
     * Immutable result of one request: success data, an error of one of three kinds, or a file.
     * serveResponse writes it either to a servlet response or as "status length text" into a
     * builder.
     */
    public static final class Message {
        /**
         * At most one of internalError, exceptionGarveren, webError, message and rawFile is set by
         * the factories. serveResponse checks them in that order.
         */
        private final Throwable internalError;
        private final ExceptionGarveren exceptionGarveren;
        private final WebError webError;
        /**
         * Set only by getMessage(Proxy); POST_postAndPrefetch and GET_getAndPrefetch read it to
         * decide what to prefetch.
         */
        protected final ObjectManager.Proxy proxy;
        private final boolean success;
        private final int refresh;
        /**
         * Zero means none. A non-zero code replaces the status chosen from success, for example
         * 404 for NoObject.
         */
        private final int requestedErrorCode;
        private final CharSequence message;
        private final File rawFile;
        private final String rawFileName;
        private final String contentType; // may be null - will be served as text/plain if null.
        /**
         * Shared constants that hold no per-request state, so one instance can serve every
         * request.
         */
        public static final Message ParameterProblem = new Message(null,null,null,null,false,0,0,"wrong number of parameters or invalid parameters",null,null,null);
        public static final Message EmptySuccess = new Message(null,null,null,null,true,0,0,null,null,null,null);

        /**
         * Not found: the URL named no known object. Served with status 404 and a short
         * explanation.
         */
        public static final Message NoObject = new Message(null,null,null,null,false,0,404,"no object - URL not valid",null,null,null);
        public static final Message UnsoppertedMediaTypeApplicationJsonRequired = new Message(null,null,null,null,false,0,415,"Content-Type required: application/json",null,null,null);
        private Message(Throwable argInternalError, ExceptionGarveren argExceptionGarveren, WebError argWebError, ObjectManager.Proxy argProxy, boolean argSuccess, int argRefresh, int argRequestedErrorCode, CharSequence argMessage, File argRawFile, String argRawFileName, String argContentType) {
            this.internalError = argInternalError;
            this.exceptionGarveren = argExceptionGarveren;
            this.webError = argWebError;
            this.proxy = argProxy;
            this.success = argSuccess;
            this.refresh = argRefresh;
            this.requestedErrorCode = argRequestedErrorCode;
            this.message = argMessage;
            this.rawFile = argRawFile;
            this.rawFileName = argRawFileName;
            this.contentType = argContentType;
        }
        public static final Message getInternalError(Throwable tr) {
            return new Message(tr,null,null,null,false,0,0,null,null,null,null);
        }
        public static final Message getMessage(CharSequence result) {
            return new Message(null, null, null, null, true, 0, 0, result, null, null, null);
        }
        public static final Message getMessage(CharSequence result, int errorCode) {
            return new Message(null, null, null, null, true, 0, errorCode, result, null, null, null);
        }
        public static final Message getMessage(CharSequence result, String contentType) {
            return new Message(null, null, null, null, true, 0, 0, result, null, null, contentType);
        }
        public static final Message getMessage(CharSequence result, int errorCode, String contentType) {
            return new Message(null, null, null, null, true, 0, errorCode, result, null, null, contentType);
        }
        /**
         * The reply text is the object's URL, and the proxy is kept so a prefetch can expand it.
         */
        public static final Message getMessage(ObjectManager.Proxy proxy) {
            return new Message(null,null,null,proxy,true,0,0,proxy.strUrl,null,null,null);
        }
        public static final Message getMessageRefresh(CharSequence result, int argRefresh) {
            return new Message(null,null,null,null,true,argRefresh,0,result,null,null,null);
        }
        public static final Message getMessage(ExceptionGarveren eh) {
            return new Message(null,eh,null,null,false,0,0,null,null,null,null);
        }
        public static final Message getMessage(WebError we) {
            return new Message(null,null,we,null,false,0,0,null,null,null,null);
        }
        /**
         * Only the script exception's message is kept, as plain failure text with status 400.
         */
        public static final Message getMessage(Script.ScriptException se) {
            return new Message(null,null,null,null,false,0,0,se.getMessage(),null,null,null);
        }
        /**
         * The file is streamed as an attachment by serveResponse and then deleted.
         */
        public static final Message getMessage(File f, String filename) {
            return new Message(null,null,null,null,true,0,0,null,f,filename,null);
        }

        /**
         * Builds only the string form: no HTTP response, no statistics, no duration.
         */
        public final int serveResponse(StringBuilder result) {
            return this.serveResponse(null, null, null, result, null, 0L);
        }

        // INTERNALS
        private final static void appendStringWithCharCount(StringBuilder target, CharSequence source) {
            // Writes "length text", or just "0" for empty text. For example "abc" becomes "3 abc".
            int len = source.length();
            target.append(Integer.toString(len));
            if (len != 0) {
                target.append(' ');
                target.append(source);
            }
            return;
        }

        public final int serveResponse(Request baseRequest, HttpServletRequest request, HttpServletResponse response, StringBuilder strResult, StringBuilder rawResponse, long duration) {
            // writes the message to whichever of "response", "strResult" and "rawResponse" are given;
            // when a base request is given, it is marked handled and recorded in the statCollector
            int resetLength = (strResult != null) ? strResult.length() : 0;

            int finalStatus = 0;
            // Base status: 200 for success, 400 for failure, written to the response and to the
            // builder.
            if (success) {
                finalStatus = 200;
                if (response != null)
                    response.setStatus(finalStatus);
                if (strResult != null)
                    strResult.append("200 ");
            } else {
                finalStatus = 400;
                if (response != null)
                    response.setStatus(finalStatus);
                if (strResult != null)
                    strResult.append("400 ");            
            }

            // The requested code replaces the base status; the builder entry is cut back and
            // rewritten, for example to "404 ".
            if (requestedErrorCode != 0) {
                finalStatus = requestedErrorCode;
                if (response != null)
                    response.setStatus(finalStatus);
                if (strResult != null) {
                    strResult.setLength(resetLength);
                    strResult.append(finalStatus);
                    strResult.append(" ");
                }
            }

            try {
                // An internal error overrides everything with 500, and its message is written as
                // the body.
                if (internalError != null) {
                    finalStatus = 500;
                    if (response != null) {
                        response.setStatus(finalStatus);
                        PrintWriter out = response.getWriter();
                        out.print(internalError.getMessage());
                    }
                    if (strResult != null) {
                        strResult.setLength(resetLength);
                        strResult.append("500 ");
                        appendStringWithCharCount(strResult, internalError.getMessage());
                    }
                    if (rawResponse != null) {
                        rawResponse.append(internalError.getMessage());
                    }
                } else if (message != null) {
                    if (response != null) {
                        // content
                        int messageLen = message.length();
                        // Raises the servlet buffer to twice the character count when smaller,
                        // e.g. 6000 for a 3000-character text.
                        final int beefUpBufferSize = messageLen << 1;
                        // check if the buffer size must be beefed up
                        if (response.getBufferSize() < beefUpBufferSize)
                            response.setBufferSize(beefUpBufferSize);
                        if (contentType == null)
                            response.setContentType("text/plain;charset=utf-8");
                        else
                            response.setContentType(contentType);
                        // Only status replies set a refresh interval, added as a Refresh header in
                        // seconds.
                        if (refresh != 0)
                            response.addIntHeader("Refresh", refresh);
                        String acceptEncoding;
                        // Compresses only when there is a servlet request, the text is over 100
                        // characters, and accept-encoding mentions gzip; shorter replies are
                        // written as they are.
                        if (  ( request != null
                                && messageLen > 100 )
                            && (acceptEncoding = request.getHeader("accept-encoding")) != null
                            && acceptEncoding.indexOf("gzip") != -1
                                ) {
                            response.setHeader("Content-Encoding", "gzip");
                            GZIPOutputStream zipStream = new GZIPOutputStream(response.getOutputStream());
                            OutputStreamWriter charToByteWriter = new OutputStreamWriter(zipStream, "UTF-8");
                            charToByteWriter.append(message);
                            // Closing the writer also finishes the gzip stream, which writes the
                            // compressed trailer.
                            charToByteWriter.close();
                        } else {
                            PrintWriter out = response.getWriter();
                            out.print(message);
                        }
                    }
                    if (strResult != null)
                        appendStringWithCharCount(strResult, message);
                    if (rawResponse != null)
                        rawResponse.append(message);
                } else if (exceptionGarveren != null) {
                    if (response != null) {
                        // content
                        if (contentType == null)
                            response.setContentType("text/plain;charset=utf-8");
                        else
                            response.setContentType(contentType);
                        PrintWriter out = response.getWriter();
                        out.print(exceptionGarveren.getMessage());
                    }
                    if (strResult != null)
                        appendStringWithCharCount(strResult, exceptionGarveren.getMessage());
                    if (rawResponse != null)
                        rawResponse.append(exceptionGarveren.getMessage());
                } else if (webError != null) {
                    if (response != null) {
                        // content
                        if (contentType == null)
                            response.setContentType("text/plain;charset=utf-8");
                        else
                            response.setContentType(contentType);
                        PrintWriter out = response.getWriter();
                        out.print(webError.getMessage());
                    }
                    if (strResult != null)
                        appendStringWithCharCount(strResult, webError.getMessage());
                    if (rawResponse != null)
                        rawResponse.append(webError.getMessage());
                } else if (rawFile != null) {
                    response.setContentType("application/octet-stream");
                    if (rawFileName != null)
                        response.setHeader("Content-Disposition", "attachment; filename="+rawFileName);
                    OutputStream out = response.getOutputStream();
                    InputStream in = null;
                    try {
                        in = new FileInputStream(rawFile);
                        FileSupport.copyStream(in,out);
                    } finally {
                        try {
                            if (in != null)
                                in.close();
                        } catch (Exception e) {}
                    }

                } else if (strResult != null) {
                    // In string mode an empty success still needs a length field, so it becomes
                    // "200 0".
                    strResult.append('0');
                } else {
                    // no content: only the content type is set
                    if (response != null) {
                        if (contentType == null)
                            response.setContentType("text/plain;charset=utf-8");
                        else
                            response.setContentType(contentType);
                        // Getting the writer with no output still commits the content type for an
                        // empty reply.
                        response.getWriter();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure while writing becomes status 500, and the builder entry is reset to
                // "500 0".
                finalStatus = 500;
                if (response != null)
                    response.setStatus(finalStatus);
                if (strResult != null) {
                    strResult.setLength(resetLength);
                    strResult.append("500 0");
                }
            } finally {
                try {
                    // The temporary file of a download is deleted after serving, whether the copy
                    // succeeded or not.
                    if (rawFile != null) {
                        System.out.println("deleting temp file associated to message");
                        rawFile.delete();
                    }
                } catch (Exception e) {}
            }
            // Only top-level HTTP requests are marked handled and counted; nested batch and
            // prefetch calls pass no base request.
            if (baseRequest != null) {
                baseRequest.setHandled(true);
                statCollector.servedGarverenRequest(duration, finalStatus);
            }
            return finalStatus;
        }
    }
}
