package COM.garveren.WEBSERVICE;

import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.ParseListener;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Semaphore;

/**
 * Holds HAPI methods resolved by reflection once, at class load. A method that cannot be resolved
 * leaves its field null and does not stop the class from loading. Callers must check the matching
 * flag before invoking anything here.
 */
final class WebService {
    
    /**
     * Final and set exactly once, at the end of the static block. It is true only if no required
     * lookup threw.
     */
    private final static boolean introspectionWasSuccessful;
    
    /**
     * The field initializer runs before the static block because it comes first in the source. If
     * a required lookup fails before the optional dataset block runs, this stays false.
     */
    private static boolean enableDatasetSecretFunctions = false;
    
    /**
     * Read once at class load. The value is at least 1, so the semaphore below always has a permit
     * to give.
     */
    public static final int availableCores = Runtime.getRuntime().availableProcessors();
    
    /**
     * One permit per processor, for example 8 permits on an 8-core machine. Fairness makes waiting
     * threads receive permits in arrival order. The permit count is fixed at class load even if
     * the processor count later changes.
     */
    private static final Semaphore mutex_core = new Semaphore(availableCores, true); // fair semaphore with one permit per available core
    
    /**
     * SimpleDateFormat keeps mutable parse and format state, so this single shared instance must
     * not be used by two threads at the same time. Locale.US fixes the month abbreviation in MMM
     * to English whatever the default locale is. The day (d) is not zero-padded, and milliseconds
     * follow a colon rather than a dot.
     */
    private final static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MMM-d HH:mm:ss:SSS", Locale.US); // used to parse/output a date
    
    private final static Integer   INT_ZERO         = 0;
    private final static Integer   INT_MINUS_ONE    = -1;
    private final static Double    DOUBLE_ZERO      = 0.0;
    /**
     * Autoboxing the int literal makes this an Integer. NUMBER_ZERO.equals(DOUBLE_ZERO) is
     * therefore false, even though both are zero.
     */
    private final static Number    NUMBER_ZERO      = 0;
    /**
     * Also an Integer, for the same reason as NUMBER_ZERO.
     */
    private final static Number    NUMBER_MINUS_ONE = -1;
    /**
     * Null, not an empty array. Any code that reads its length or iterates it throws
     * NullPointerException.
     */
    private final static Object[/*0*/] NO_PARAMS   = null;
    /**
     * Set only in the static block. Null if the first required lookup failed.
     */
    private static final GarverenMethod _saveCases;
    private static final GarverenMethod _setNumberOfStates;

    /**
     * Resolved in the static block. Each is null if its lookup was not reached or failed.
     */
    private static final GarverenMethod _NumberedDCNode_getStateIndex;
    private static final GarverenMethod _IntervalDCNode_getStateIndex;
    private static final GarverenMethod _NumberedDDNode_getStateIndex;
    private static final GarverenMethod _IntervalDDNode_getStateIndex;
    private static final GarverenMethod _NumberedDFNode_getStateIndex;
    private static final GarverenMethod _IntervalDFNode_getStateIndex;
    private static final GarverenMethod _getNumberOfStates;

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
    /**
     * Takes a String argument, unlike the double-based getStateIndex fields above.
     */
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
    static {
        // get HAPI Java classes using reflection 
        boolean success = true;
        // Each local starts as null so that it is definitely assigned at the copy-out below
        // whichever lookup throws. A lookup the try never reaches stays null.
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
            // Class.forName also initializes the class. Only Exception is caught below. A
            // ClassNotFoundException here clears success and leaves every lookup null. An Error
            // thrown while loading or initializing a HAPI class is not caught, and it fails
            // initialization of WebService itself.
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

            // The runtime class of int[], the same as int[].class. It is used where a HAPI method
            // takes an int array.
            final Class INTEGER_ARRAY = (new int[]{}).getClass();
            final Class INT_T   = Integer.TYPE;
            final Class DOUBLE_T = Double.TYPE;
            // The parameter list must match the HAPI declaration exactly, including primitive
            // boolean as Boolean.TYPE. A boxed Boolean.class would not resolve.
            saveCases = GarverenMethod.getMethod(domain, "saveCases",   new Class[]{String.class, NodeList.class, INTEGER_ARRAY, Boolean.TYPE, String.class, String.class});
            computeSensitivityData = GarverenMethod.getMethod(domain, "computeSensitivityData", new Class[]{NodeList.class, INTEGER_ARRAY});
            // The int argument selects an entry among the MAP configurations; the count comes from
            // getNumberOfMAPConfigurations at 383.
            getMAPConfiguration = GarverenMethod.getMethod(domain, "getMAPConfiguration", new Class[]{INT_T});
            getProbabilityOfMAPConfiguration = GarverenMethod.getMethod(domain, "getProbabilityOfMAPConfiguration", new Class[]{INT_T});
            // Looked up on COM.garveren.HAPI.Class rather than Domain, so it fails if that class
            // cannot be loaded.
            createDBNDomain = GarverenMethod.getMethod(cls,    "createDBNDomain",    new Class[]{INT_T});
            computeDBNPredictions = GarverenMethod.getMethod(domain, "computeDBNPredictions", new Class[]{INT_T});
            // An empty Class array selects the no-argument overload.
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
            // Takes a state index and a double value, in that order.
            enterFinding=GarverenMethod.getMethod(discNode,  "enterFinding",       new Class[]{INT_T, DOUBLE_T});
            getCaseState=GarverenMethod.getMethod(discNode,  "getCaseState",       new Class[]{INT_T});
            getEnteredFinding=GarverenMethod.getMethod(discNode,  "getEnteredFinding",    new Class[]{INT_T});
            getPropagatedFinding=GarverenMethod.getMethod(discNode,  "getPropagatedFinding",new Class[]{INT_T});
            getSensitivityConstants=GarverenMethod.getMethod(discNode,  "getSensitivityConstants",  new Class[]{INT_T});
            // Same HAPI name as the line above. The extra int parameter selects the other
            // overload, so the two fields must not be swapped.
            getSensitivityConstantsByOutput=GarverenMethod.getMethod(discNode,  "getSensitivityConstants",  new Class[]{INT_T, INT_T});
            setCaseState=GarverenMethod.getMethod(discNode,  "setCaseState",       new Class[]{INT_T, INT_T});
            // Each numbered or interval node class gets its own lookup. If any one of these six
            // classes fails to load, the whole required set is abandoned.
            NumberedDCNode_getStateValue = GarverenMethod.getMethod(numberedDCNode, "getStateValue", new Class[]{INT_T});
            IntervalDCNode_getStateValue = GarverenMethod.getMethod(intervalDCNode, "getStateValue", new Class[]{INT_T});
            NumberedDDNode_getStateValue = GarverenMethod.getMethod(numberedDDNode, "getStateValue", new Class[]{INT_T});
            IntervalDDNode_getStateValue = GarverenMethod.getMethod(intervalDDNode, "getStateValue", new Class[]{INT_T});
            NumberedDFNode_getStateValue = GarverenMethod.getMethod(numberedDFNode, "getStateValue", new Class[]{INT_T});
            IntervalDFNode_getStateValue = GarverenMethod.getMethod(intervalDFNode, "getStateValue", new Class[]{INT_T});
            // All six setStateValue lookups take an int index first, then a double. Swapping the
            // types would fail to resolve.
            NumberedDCNode_setStateValue = GarverenMethod.getMethod(numberedDCNode, "setStateValue", new Class[]{INT_T,    DOUBLE_T});
            IntervalDCNode_setStateValue = GarverenMethod.getMethod(intervalDCNode, "setStateValue", new Class[]{INT_T,    DOUBLE_T});
            NumberedDDNode_setStateValue = GarverenMethod.getMethod(numberedDDNode, "setStateValue", new Class[]{INT_T,    DOUBLE_T});
            IntervalDDNode_setStateValue = GarverenMethod.getMethod(intervalDDNode, "setStateValue", new Class[]{INT_T,    DOUBLE_T});
            NumberedDFNode_setStateValue = GarverenMethod.getMethod(numberedDFNode, "setStateValue", new Class[]{INT_T,    DOUBLE_T});
            IntervalDFNode_setStateValue = GarverenMethod.getMethod(intervalDFNode, "setStateValue", new Class[]{INT_T,    DOUBLE_T});
            setNumberOfStates= GarverenMethod.getMethod(discNode, "setNumberOfStates",  new Class[]{INT_T});
            // setExpression is overloaded. This one takes a String and a ParseListener; the next
            // line takes an Expression. Both are required.
            setExpression = GarverenMethod.getMethod(model, "setExpression", new Class[]{INT_T, String.class, ParseListener.class});
            setExpression2= GarverenMethod.getMethod(model, "setExpression", new Class[]{INT_T, Expression.class});
            setNumberOfSamplesPerInterval = GarverenMethod.getMethod(model, "setNumberOfSamplesPerInterval", new Class[]{INT_T});
            // A lookup on Table that takes ContinuousChanceNode arguments. It resolves only if the
            // ContinuousChanceNode class loaded above.
            getCovariance=GarverenMethod.getMethod(table,   "getCovariance",      new Class[]{INT_T, contNode, contNode});
            computeProbabilityOfInterval=GarverenMethod.getMethod(table,   "computeProbabilityOfInterval",new Class[]{DOUBLE_T, DOUBLE_T});
            // The first parameter is double[] and the two ints follow it. Order matters for the
            // match.
            getData = GarverenMethod.getMethod(table, "getData", new Class[]{(new double[]{}).getClass(), INT_T, INT_T});
            table_getDataItem = GarverenMethod.getMethod(table, "getDataItem", new Class[]{INT_T});
            getMean    = GarverenMethod.getMethod(table, "getMean",           new Class[]{INT_T, contNode});
            getPredictedMean = GarverenMethod.getMethod(contNode, "getPredictedMean", new Class[]{INT_T});
            getVariance= GarverenMethod.getMethod(table,"getVariance",             new Class[]{INT_T, contNode});
            getPredictedVariance = GarverenMethod.getMethod(contNode, "getPredictedVariance", new Class[]{INT_T});
            getPredictedValue = GarverenMethod.getMethod(funNode,  "getPredictedValue",    new Class[]{INT_T});
            // Same signature shape as getData above.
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
            // computeExplanationData has two overloads, told apart only by their parameter lists.
            // This one takes a DiscreteNode between int arguments; computeExplanationData2 takes
            // two ints.
            computeExplanationData = GarverenMethod.getMethod(discNode, "computeExplanationData", new Class[]{INT_T, discNode, INT_T, INT_T});
            computeExplanationData2 = GarverenMethod.getMethod(discNode, "computeExplanationData", new Class[]{INT_T, INT_T});
            // Takes the DataSet class object resolved above as its first parameter type. It
            // therefore depends on DataSet having loaded even though it is a Domain method.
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
            // This group is optional. A failure here clears enableDatasetSecretFunctions but does
            // not touch success, and the lookups at 368 onward still run. Lookups in this group
            // that finished before the failing one stay non-null, so callers must test the flag,
            // not the fields.
            try {
                // The second parameter is double[]. The lookup fails, and clears the optional
                // flag, if that overload is absent.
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
                // Reached only when all eleven lookups above succeeded, so the flag is
                // all-or-nothing for this group.
                enableDatasetSecretFunctions = true;
            }
            catch(Exception secrectMethodsNotAvailable) {
                // Any failure in this group clears the flag, even after it was already true.
                enableDatasetSecretFunctions = false;
            }

            // These run after the optional dataset block, so a failure in that block does not stop
            // them. A failure here is fatal and clears success.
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
            
            // The String overload on DiscreteNode. It is distinct from the six double-argument
            // lookups on the concrete node classes.
            discNode_getStateIndex = GarverenMethod.getMethod(discNode, "getStateIndex", new Class[]{String.class});

            // These getUserData lookups are optional and their failure is dropped. success is
            // unchanged, lookups before the failing one keep their values, and the rest stay null.
            try {
                cc_getUserData = GarverenMethod.getMethod(cc, "getUserData", new Class[]{});
                table_getUserData = GarverenMethod.getMethod(table, "getUserData",  new Class[]{});
                model_getUserData = GarverenMethod.getMethod(model, "getUserData",  new Class[]{});
                jt_getUserData    = GarverenMethod.getMethod(jt,    "getUserData",  new Class[]{});
                clique_getUserData    = GarverenMethod.getMethod(clique,"getUserData",     new Class[]{});
            } catch(Exception e) {}
        }
        catch (Exception ignore) {
            // The exception is discarded. The only trace of the failure is
            // introspectionWasSuccessful being false.
            success = false;
        }
        // The final fields are assigned here, after the try, rather than inside it. A static final
        // must be definitely assigned exactly once, and assigning inside the try would leave it
        // unassigned on the catch path. When success is false, every lookup after the failing one
        // is still null. Lookups that ran before it keep their values, so a non-null field does
        // not mean the whole set resolved.
        introspectionWasSuccessful = success;
        // Copies each local into its final field. Every final static field must be assigned on
        // this single path, or the class does not compile.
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

}
