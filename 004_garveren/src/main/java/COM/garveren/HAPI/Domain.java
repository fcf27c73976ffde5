/*
 * Wraps a native Bayesian-network domain handle (the int modelPeer) and exposes its compilation,
 * propagation, case-based learning, simulation and graph queries as Java methods. Each public
 * method reads the handle through thisPeer(), calls the matching HAPI.nativeHAPI function and
 * hands the outcome to ExceptionGarveren.throwException. That is either a returned status code, or
 * the no-argument form after a failure sentinel such as a negative number, a 0 handle or null.
 * Caller-supplied NodeLists are copied into temporary native lists with convertNodeList and
 * released with hListDelete once the native call returns. Compilation, triangulation, propagation
 * and a few state reads are synchronized on the domain object. A lazily built cache of
 * ambiguous-region wrappers lives in each object and is dropped by structure learning, automatic
 * deciding, undoing manual decisions and deletion.
 */
package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 *

 The Java class {@code Domain} represents Bayesian networks and supports a
 number of operations on such networks, including:

 <ul>
 <li>Approximation of networks.
 <li>Compilation of networks.
 <li>Compression of networks.
 <li>Belief updating.
 <li>Inference analyses.
 <li>Load and save networks.
 <li>Simulation.
 <li>Parallel processing of queries.
 <li>Learning of probability parameters from data cases.
 <li>Learning of network structure from data cases.
 </ul>

 */

public class Domain extends NetworkModel implements Cloneable {

   //------------------------------------------------------------------------
   // Public type classes
   //------------------------------------------------------------------------

   public static class Equilibrium {
                // Value passed to the native API
       protected final int value;
       /**
        * Protected, so outside this package only subclasses can create further instances; the
        * public constants below are the values callers are meant to pass.
        */
       protected Equilibrium(int value) {this.value = value;}
   }

   //------------------------------------------------------------------------

   public static class EvidenceMode {
                // Value passed to the native API
       protected final int value;
       protected EvidenceMode(int value) {this.value = value;}
   }

   //------------------------------------------------------------------------

   public static class TriangulationMethod {
                // Value passed to the native API
       protected final int value;
       protected TriangulationMethod(int value) {this.value = value;}
   }


   //------------------------------------------------------------------------
   // Public constants
   //------------------------------------------------------------------------

   public static final Equilibrium
	H_EQUILIBRIUM_SUM = new Equilibrium(11);

   public static final Equilibrium
	H_EQUILIBRIUM_MAX = new Equilibrium(12);

   public static final EvidenceMode
	H_EVIDENCE_MODE_NORMAL = new EvidenceMode(20);

   public static final EvidenceMode
	H_EVIDENCE_MODE_FAST_RETRACTION = new EvidenceMode(21);

   /**
    * Each triangulation constant reaches the native triangulation through
    * triangulate(TriangulationMethod) or compile(TriangulationMethod), which pass only its int
    * value.
    */
   public static final TriangulationMethod
	H_TM_CLIQUE_SIZE = new TriangulationMethod(15);

   public static final TriangulationMethod
	H_TM_CLIQUE_WEIGHT = new TriangulationMethod(16);

   public static final TriangulationMethod
	H_TM_FILL_IN_SIZE = new TriangulationMethod(17);

   public static final TriangulationMethod
	H_TM_FILL_IN_WEIGHT = new TriangulationMethod(18);

   /**
    * Numbers can coincide across wrapper types (20 is both H_EVIDENCE_MODE_NORMAL and
    * H_TM_BEST_GREEDY), and the separate classes keep one kind from being passed where another is
    * expected.
    */
   public static final TriangulationMethod
	H_TM_BEST_GREEDY = new TriangulationMethod(20);

   public static final TriangulationMethod
	H_TM_TOTAL_WEIGHT = new TriangulationMethod(19);


   //------------------------------------------------------------------------
   // Constructors
   //------------------------------------------------------------------------


   public Domain() throws ExceptionGarveren {
	// A returned handle of 0 means no native domain was made, and the no-argument error check then
	// runs. The assert records that construction is not expected to continue with a zero handle;
	// the other constructors follow the same pattern.
	modelPeer = HAPI.nativeHAPI.hNewDomain(this);
	if (modelPeer == 0)
	    ExceptionGarveren.throwException();
	assert modelPeer != 0;
   }

   //------------------------------------------------------------------------

   public Domain(String hkbFileName, String password) throws ExceptionGarveren {
	// A null file name is rejected in Java with ExceptionUsage before any native call. The
	// password may be null, which is what the one-argument constructor passes.
	if (hkbFileName == null)
	    throw new ExceptionUsage("Argument 'hkbFileName' is 'null'");

	modelPeer = HAPI.nativeHAPI.hKBLoadDomain(this, hkbFileName, password);
	if (modelPeer == 0)
	    ExceptionGarveren.throwException();
	assert modelPeer != 0;
   }

   //------------------------------------------------------------------------

   public Domain(String hkbFileName) throws ExceptionGarveren {
	// The cast selects the (String, String) constructor; a bare null would match both it and the
	// (String, ParseListener) constructor and fail to compile.
	this(hkbFileName, (String)null);
   }

   //------------------------------------------------------------------------

   public Domain(String netFileName, ParseListener pl) throws ExceptionGarveren {
	// Parses a network description file. The listener is forwarded without a null check, and only
	// the file name is validated here.
	if (netFileName == null)
	    throw new ExceptionUsage("Argument 'netFileName' is 'null'");

	modelPeer = HAPI.nativeHAPI.hNetParseDomain(this, netFileName, pl);
	if (modelPeer == 0)
	    ExceptionGarveren.throwException();
	assert modelPeer != 0;
   }

   //------------------------------------------------------------------------

   // The int argument only distinguishes this constructor (parsing a
   // description given as a string) from the one taking a file name.
   public Domain(String domainDescription, ParseListener pl, int unused)
	throws ExceptionGarveren
   {
	if (domainDescription == null)
	    throw new ExceptionUsage("Argument 'domainDescription' is 'null'");

	modelPeer = HAPI.nativeHAPI.hNetParseDomainFromString(this, domainDescription, pl);
	if (modelPeer == 0)
	    ExceptionGarveren.throwException();
	assert modelPeer != 0;
   }

   //------------------------------------------------------------------------

   public Domain(Class cls) throws ExceptionGarveren {
	// Class here is this package's own type, not java.lang.Class, since it offers isAlive() and
	// modelPeer. A null or dead class is rejected with ExceptionArgumentNotAlive before its handle
	// is read.
	if (cls == null || !cls.isAlive())
	    throw new ExceptionArgumentNotAlive();

	modelPeer = HAPI.nativeHAPI.hClassCreateDomain(this, cls.modelPeer);
	if (modelPeer == 0)
	    ExceptionGarveren.throwException();
	assert modelPeer != 0;
   }

   //------------------------------------------------------------------------

   protected Domain(int peer) throws ExceptionGarveren {
	// Wraps an already existing native handle; convert uses this when no Java object is found for
	// that handle. hDomainSetBackpointer is the counterpart of the hDomainGetBackpointer lookup in
	// convert, and its status code goes through the usual error check.
	assert peer != 0;
	modelPeer = peer;
	ExceptionGarveren.throwException
		(HAPI.nativeHAPI.hDomainSetBackpointer(modelPeer, this));
   }

   //------------------------------------------------------------------------

   protected static Domain convert(int peer) throws ExceptionGarveren {
	// A 0 handle is treated as failure. The error check runs, and null is returned only if that
	// check does not throw.
	if (peer == 0) {
	    ExceptionGarveren.throwException();
	    return null;
	} else {
	    // The object found through the back pointer is reused rather than a second wrapper being
	    // built, so per-object state such as the ambiguous-region cache stays with one Java
	    // Domain. A new wrapper is made only when the lookup yields null.
	    Domain result =
		(Domain)HAPI.nativeHAPI.hDomainGetBackpointer(peer);
	    if (result != null)
		return result;
	    else
		return new Domain(peer);
	}
   }

   //------------------------------------------------------------------------

   public Object clone() throws CloneNotSupportedException {
	try {
	    // The original's handle is read before copying. The clone then receives its own native
	    // copy from hDomainClone instead of sharing the original's handle.
	    int peer = thisPeer();
	    // Object.clone copies every field. This includes modelPeer and the cached ambiguous region
	    // list, which are both overwritten just below.
	    Domain that = (Domain)super.clone();
	    // The copied cache would hold region wrappers created for the original domain, so the
	    // clone starts without one and builds its own on its first getAmbiguousRegions call.
	    that.ambiguousRegions = null;
	    that.modelPeer = HAPI.nativeHAPI.hDomainClone(that, peer);
	    if (that.modelPeer == 0)
		ExceptionGarveren.throwException();
	    assert that.modelPeer != 0;
	    return that;
	} catch (ExceptionGarveren exception) {
	    // Object.clone may only declare CloneNotSupportedException, so a native failure is passed
	    // on through it with the original exception's text.
	    throw new CloneNotSupportedException(exception.toString());
	}
   }


   //------------------------------------------------------------------------
   // Overridden methods implemented
   //------------------------------------------------------------------------

   public void delete() throws ExceptionGarveren {
	int peer = thisPeer();
	// The cached region wrappers are deleted while the native domain they were made from still
	// exists. After hDomainDelete the assert checks that this object no longer reports itself
	// alive.
	deleteAmbiguousRegions();
	ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainDelete(peer));

	// Verify that the corresponding model peer has been reset.
	assert !isAlive();
   }


   //------------------------------------------------------------------------
   // Public methods
   //------------------------------------------------------------------------

   public double approximate(double epsilon)
	throws ExceptionGarveren
   {
	// A negative result is the failure marker, so the error check runs only then and any
	// non-negative value is returned as is. compress, the approximation and normalization
	// constants, conflict, and the count and size getters below use the same sentinel rule.
	double result = HAPI.nativeHAPI.hDomainApproximate(thisPeer(), epsilon);
	if (result < 0)
	    ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public boolean cgEvidenceIsPropagated() throws ExceptionGarveren {
	// A boolean cannot carry a failure marker, so the error check runs after every call. The other
	// boolean state queries use the same order.
	boolean result = HAPI.nativeHAPI.hDomainCGEvidenceIsPropagated(thisPeer());
	ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public synchronized void compile() throws ExceptionGarveren {
	ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainCompile(thisPeer()));
   }

   //------------------------------------------------------------------------

   public synchronized void compile(NodeList elim)
	throws ExceptionGarveren
   {
	// Triangulation with the given elimination order runs first; if it throws, nothing else is
	// attempted. If compile then fails, uncompile is called to undo the triangulation just made
	// before the compile error is rethrown, though an exception from uncompile itself would
	// replace it. The nested calls to synchronized methods work because Java monitors are
	// reentrant.
	triangulate(elim);
	try {
	    compile();
	} catch (ExceptionGarveren e) {
	    uncompile();
	    throw e;
	}
   }

   //------------------------------------------------------------------------

   public synchronized void compile(TriangulationMethod tm)
	throws ExceptionGarveren
   {
	// Same order and rollback as the elimination-order overload, with the triangulation chosen by
	// tm. A null tm makes triangulate throw ExceptionUsage before compile runs.
	triangulate(tm);
	try {
	    compile();
	} catch (ExceptionGarveren e) {
	    uncompile();
	    throw e;
	}
   }

   //------------------------------------------------------------------------

   public double compress() throws ExceptionGarveren {
	double result = HAPI.nativeHAPI.hDomainCompress(thisPeer());
	if (result < 0)
	    ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public boolean equilibriumIs(Equilibrium equilibrium)
	throws ExceptionGarveren
   {
	// Null is rejected first so the caller gets ExceptionUsage rather than a NullPointerException
	// from reading equilibrium.value.
	if (equilibrium == null)
	    throw new ExceptionUsage("Argument 'equilibrium' is 'null'");

	boolean result = HAPI.nativeHAPI.
	    hDomainEquilibriumIs(thisPeer(), equilibrium.value);
	ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public boolean evidenceIsPropagated() throws ExceptionGarveren {
	boolean result = HAPI.nativeHAPI.hDomainEvidenceIsPropagated(thisPeer());
	ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public boolean evidenceModeIs(EvidenceMode evidenceMode)
	throws ExceptionGarveren
   {
	// Same null guard and unconditional error check as equilibriumIs, applied to the evidence-mode
	// constant.
	if (evidenceMode == null)
	    throw new ExceptionUsage("Argument 'evidenceMode' is 'null'");

	boolean result = HAPI.nativeHAPI.hDomainEvidenceModeIs
	    (thisPeer(), evidenceMode.value);
	ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public boolean evidenceToPropagate() throws ExceptionGarveren {
	boolean result = HAPI.nativeHAPI.hDomainEvidenceToPropagate(thisPeer());
	ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public double getApproximationConstant()
	throws ExceptionGarveren
   {
	double result = HAPI.nativeHAPI.hDomainGetApproximationConstant(thisPeer());
	if (result < 0)
	    ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public synchronized double getConflict() throws ExceptionGarveren {
	// Being synchronized, this read cannot overlap propagate, initialize, compile or any other
	// synchronized method on the same domain object.
	double result = HAPI.nativeHAPI.hDomainGetConflict(thisPeer());
	if (result < 0)
	    ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public NodeList getEliminationOrder() throws ExceptionGarveren {
	// The returned native list handle is wrapped directly in a new NodeList, without a separate
	// error check in this method.
	return new NodeList(HAPI.nativeHAPI.hDomainGetEliminationOrder(thisPeer()));
   }

   //------------------------------------------------------------------------

   /**
    * Returns all junction trees of this domain.
    *
    */

   public JunctionTreeList getJunctionTrees() throws ExceptionGarveren {
	JunctionTreeList result = new JunctionTreeList();

	// Walks the native linked list from the first junction tree, following hJTGetNext until it
	// returns 0, and converts each handle with JunctionTree.convert. A fresh JunctionTreeList is
	// built on every call, and the error check runs once after the walk.
	for (int peer = HAPI.nativeHAPI.hDomainGetFirstJunctionTree(thisPeer()); peer != 0;
	     peer = HAPI.nativeHAPI.hJTGetNext(peer))
	    result.add(JunctionTree.convert(peer));
	ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public Table getMarginal(NodeList nodes)
	throws ExceptionGarveren
   {
	int thisPeer = thisPeer();
	// convertNodeList copies the caller's nodes into a temporary native list. It is freed right
	// after the query and before the table is built, so a throwing conversion does not leave it
	// allocated.
	int nodesPeer = convertNodeList(nodes);
	int marginalPeer = HAPI.nativeHAPI.hDomainGetMarginal(thisPeer, nodesPeer);
	HAPI.nativeHAPI.hListDelete(nodesPeer);
	// The table is paired with the same NodeList that was used for the query.
	return Table.convertUserTable(marginalPeer, nodes);
   }

   //------------------------------------------------------------------------

   public void findMAPConfigurations(NodeList nodes, double epsilon)
	throws ExceptionGarveren
   {
	int thisPeer = thisPeer();
	// The temporary list is deleted before the status is checked, so a failing search still frees
	// it.
	int nodesPeer = convertNodeList(nodes);
	int result =
	    HAPI.nativeHAPI.hDomainFindMAPConfigurations(thisPeer, nodesPeer, epsilon);
	HAPI.nativeHAPI.hListDelete(nodesPeer);
	ExceptionGarveren.throwException(result);
   }

   //------------------------------------------------------------------------

   public int getNumberOfMAPConfigurations()
	throws ExceptionGarveren
   {
	int result =
	    HAPI.nativeHAPI.hDomainGetNumberOfMAPConfigurations(thisPeer());
	if (result < 0)
	    ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public int[] getMAPConfiguration(int index) throws ExceptionGarveren {
	// For an array result the failure marker is null rather than a negative number. The index is
	// not range-checked in Java.
	int[] result = HAPI.nativeHAPI.hDomainGetMAPConfiguration(thisPeer(), index);
	if (result == null)
	    ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public double getProbabilityOfMAPConfiguration(int index)
	throws ExceptionGarveren
   {
	double result =
	    HAPI.nativeHAPI.hDomainGetProbabilityOfMAPConfiguration(thisPeer(),
								    index);
	// A probability is never below 0, so the negative failure marker cannot clash with a valid
	// result.
	if (result < 0)
	    ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public synchronized double getNormalizationConstant()
	throws ExceptionGarveren
   {
	double result = HAPI.nativeHAPI.hDomainGetNormalizationConstant(thisPeer());
	if (result < 0)
	    ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public double getExpectedUtility() throws ExceptionGarveren {
	double result = HAPI.nativeHAPI.hDomainGetExpectedUtility(thisPeer());
	if (result < 0)
	    ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public synchronized void initialize() throws ExceptionGarveren {
	ExceptionGarveren.throwException(HAPI.nativeHAPI.
				      hDomainInitialize(thisPeer()));
   }

   //------------------------------------------------------------------------

   public boolean isTriangulated() throws ExceptionGarveren {
	boolean result = HAPI.nativeHAPI.hDomainIsTriangulated(thisPeer());
	ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public boolean isCompiled() throws ExceptionGarveren {
	boolean result = HAPI.nativeHAPI.hDomainIsCompiled(thisPeer());
	ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public boolean isCompressed() throws ExceptionGarveren {
	boolean result = HAPI.nativeHAPI.hDomainIsCompressed(thisPeer());
	ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public boolean likelihoodIsPropagated() throws ExceptionGarveren {
	boolean result = HAPI.nativeHAPI.hDomainLikelihoodIsPropagated(thisPeer());
	ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public synchronized void propagate(Equilibrium equilibrium,
				      EvidenceMode evidenceMode)
	throws ExceptionGarveren
   {
	// Both wrapper arguments are checked together with one message. Their int values are passed in
	// the order equilibrium, then evidence mode.
	if (equilibrium == null || evidenceMode == null)
	    throw new ExceptionUsage("Argument is 'null'");

	ExceptionGarveren.throwException
	    (HAPI.nativeHAPI.hDomainPropagate(thisPeer(),
					      equilibrium.value,
					      evidenceMode.value));
   }

   //------------------------------------------------------------------------

   public synchronized void resetInferenceEngine() throws ExceptionGarveren {
	ExceptionGarveren.throwException(HAPI.nativeHAPI.
				      hDomainResetInferenceEngine(thisPeer()));
   }

   //------------------------------------------------------------------------

   public void retractFindings() throws ExceptionGarveren {
	ExceptionGarveren.throwException(HAPI.nativeHAPI.
				      hDomainRetractFindings(thisPeer()));
   }

   //------------------------------------------------------------------------

   public void saveAsKB(String fileName, String password)
	throws ExceptionGarveren
   {
	ExceptionGarveren.throwException(HAPI.nativeHAPI.
				      hDomainSaveAsKB(thisPeer(), fileName, password));
   }

   //------------------------------------------------------------------------

   public void saveAsKB(String fileName)
	throws ExceptionGarveren
   {saveAsKB(fileName, null);}

   //------------------------------------------------------------------------

   public void saveToMemory() throws ExceptionGarveren {
	ExceptionGarveren.throwException(HAPI.nativeHAPI.
				      hDomainSaveToMemory(thisPeer()));
   }

   //------------------------------------------------------------------------

   public void simulate() throws ExceptionGarveren {
	ExceptionGarveren.throwException(HAPI.nativeHAPI.
				      hDomainSimulate(thisPeer()));
   }

   //------------------------------------------------------------------------

   public void seedRandom(int seed) throws ExceptionGarveren {
	ExceptionGarveren.throwException
	    (HAPI.nativeHAPI.hDomainSeedRandom(thisPeer(), seed));
   }

   //------------------------------------------------------------------------

   public double getUniformDeviate() throws ExceptionGarveren {
	double result = HAPI.nativeHAPI.hDomainGetUniformDeviate(thisPeer());
	if (result < 0)
	    ExceptionGarveren.throwException();
	// The assert states the expected range [0, 1). With assertions disabled, a value outside it is
	// returned unchanged.
	assert result >= 0 && result < 1;
	return result;
   }

   //------------------------------------------------------------------------

   public double getNormalDeviate(double mean, double variance)
	throws ExceptionGarveren
   {
	double result = HAPI.nativeHAPI.hDomainGetNormalDeviate(thisPeer(),
								mean,
								variance);
	if (result < 0)
	    ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public boolean tablesToPropagate() throws ExceptionGarveren {
	boolean result = HAPI.nativeHAPI.hDomainTablesToPropagate(thisPeer());
	ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public synchronized void triangulate(TriangulationMethod tm)
	throws ExceptionGarveren
   {
	if (tm == null)
	    throw new ExceptionUsage("Argument 'tm' is 'null'");

	ExceptionGarveren.throwException(HAPI.nativeHAPI.
				      hDomainTriangulate(thisPeer(), tm.value));
   }

   //------------------------------------------------------------------------

   public synchronized void triangulate() throws ExceptionGarveren {
	ExceptionGarveren.throwException(HAPI.nativeHAPI.
				      hDomainTriangulateDefault(thisPeer()));
   }

   //------------------------------------------------------------------------

   public synchronized void triangulate(NodeList elim) throws ExceptionGarveren {
	int thisPeer = thisPeer();
	int nodesPeer = convertNodeList(elim);
	int result =
	    HAPI.nativeHAPI.hDomainTriangulateWithOrder(thisPeer, nodesPeer);
	HAPI.nativeHAPI.hListDelete(nodesPeer);
	ExceptionGarveren.throwException(result);
   }

   //------------------------------------------------------------------------

   public synchronized void uncompile() throws ExceptionGarveren {
	ExceptionGarveren.throwException(HAPI.nativeHAPI.
				      hDomainUncompile(thisPeer()));
   }

   //------------------------------------------------------------------------

   public void setConcurrencyLevel(int concurrency) throws ExceptionGarveren {
	// Zero and negative levels are rejected in Java, so the native setter only sees values of 1 or
	// more; setGrainSize applies the same rule.
	if (concurrency <= 0)
	    throw new ExceptionUsage("Concurrency level must be positive");

	ExceptionGarveren.throwException(HAPI.nativeHAPI.
				      hDomainSetConcurrencyLevel(thisPeer(),
								 concurrency));
   }

   //------------------------------------------------------------------------

   public void setGrainSize(int grainSize) throws ExceptionGarveren {
	if (grainSize <= 0)
	    throw new ExceptionUsage("Grain size must be positive");

	ExceptionGarveren.throwException(HAPI.nativeHAPI.
				      hDomainSetGrainSize(thisPeer(), grainSize));
   }

   //------------------------------------------------------------------------

   public int getConcurrencyLevel() throws ExceptionGarveren {
	int result = HAPI.nativeHAPI.hDomainGetConcurrencyLevel(thisPeer());
	if (result < 0)
	    ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public int getGrainSize() throws ExceptionGarveren {
	int result = HAPI.nativeHAPI.
	    hDomainGetGrainSize(thisPeer());
	if (result < 0)
	    ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public double getLogNormalizationConstant() throws ExceptionGarveren {
	// A log normalization constant can be negative (for example ln 0.5 ≈ -0.69), so no sentinel
	// value is available and the error check always runs.
	double result = HAPI.nativeHAPI.hDomainGetLogNormalizationConstant(thisPeer());
	ExceptionGarveren.throwException();
	return result;
   }


   //------------------------------------------------------------------------
   // EM, adaptation, and structure discovery
   //------------------------------------------------------------------------

   public void setNumberOfCases(int cases) throws ExceptionGarveren {
	// Zero cases is allowed; only negative counts are rejected before the native call.
	if (cases < 0)
	    throw new ExceptionUsage("Number of cases must be nonnegative");

	ExceptionGarveren.throwException
	    (HAPI.nativeHAPI.hDomainSetNumberOfCases(thisPeer(), cases));
   }

   //------------------------------------------------------------------------

   public int newCase() throws ExceptionGarveren {
	// Returns the index of the newly added case, with a negative value as the failure marker.
	int result = HAPI.nativeHAPI.hDomainNewCase(thisPeer());
	if (result < 0)
	    ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public int getNumberOfCases() throws ExceptionGarveren {
	int result = HAPI.nativeHAPI.hDomainGetNumberOfCases(thisPeer());
	if (result < 0)
	    ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public void setCaseCount(int caseIndex, double count)
	throws ExceptionGarveren
   {
	// Neither the case index nor the count is validated here; the native status code alone decides
	// whether the call succeeded.
	ExceptionGarveren.throwException
	    (HAPI.nativeHAPI.hDomainSetCaseCount(thisPeer(), caseIndex, count));
   }

   //------------------------------------------------------------------------

   public double getCaseCount(int caseIndex) throws ExceptionGarveren {
	// Counts are expected to be non-negative, so a negative return signals failure.
	double result = HAPI.nativeHAPI.hDomainGetCaseCount(thisPeer(), caseIndex);
	if (result < 0)
	    ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public void enterCase(int caseIndex) throws ExceptionGarveren {
	ExceptionGarveren.throwException
	    (HAPI.nativeHAPI.hDomainEnterCase(thisPeer(), caseIndex));
   }

   //------------------------------------------------------------------------

   public void learnTables() throws ExceptionGarveren {
	ExceptionGarveren.throwException
	    (HAPI.nativeHAPI.hDomainLearnTables(thisPeer()));
   }

   //------------------------------------------------------------------------

   public void learnClassTables() throws ExceptionGarveren {
	ExceptionGarveren.throwException
	    (HAPI.nativeHAPI.hDomainLearnClassTables(thisPeer()));
   }

   //------------------------------------------------------------------------

   public void setLogLikelihoodTolerance(double tolerance)
	throws ExceptionGarveren
   {
	ExceptionGarveren.throwException
	    (HAPI.nativeHAPI.hDomainSetLogLikelihoodTolerance(thisPeer(), tolerance));
   }

   //------------------------------------------------------------------------

   public double getLogLikelihoodTolerance() throws ExceptionGarveren {
	double result =
	    HAPI.nativeHAPI.hDomainGetLogLikelihoodTolerance(thisPeer());
	if (result < 0)
	    ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public void setMaxNumberOfEMIterations(int max)
	throws ExceptionGarveren
   {
	// A limit of 0 iterations is accepted; negative limits throw ExceptionUsage.
	// setMaxNumberOfSeparators enforces the same bound.
	if (max < 0)
	    throw new ExceptionUsage("Number of EM iterations must be nonnegative");

	ExceptionGarveren.throwException
	    (HAPI.nativeHAPI.hDomainSetMaxNumberOfEMIterations(thisPeer(), max));
   }

   //------------------------------------------------------------------------

   public int getMaxNumberOfEMIterations()
	throws ExceptionGarveren
   {
	int result = HAPI.nativeHAPI.hDomainGetMaxNumberOfEMIterations(thisPeer());
	if (result < 0)
	    ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public double getLogLikelihood() throws ExceptionGarveren {
	// Log-likelihood, AIC and BIC can all be negative, so, as with the log normalization constant,
	// the error check runs unconditionally.
	double result = HAPI.nativeHAPI.hDomainGetLogLikelihood(thisPeer());
	ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public double getAIC() throws ExceptionGarveren {
	double result = HAPI.nativeHAPI.hDomainGetAIC(thisPeer());
	ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public double getBIC() throws ExceptionGarveren {
	double result = HAPI.nativeHAPI.hDomainGetBIC(thisPeer());
	ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public void adapt() throws ExceptionGarveren {
	ExceptionGarveren.throwException
	    (HAPI.nativeHAPI.hDomainAdapt(thisPeer()));
   }

   //------------------------------------------------------------------------

   public void learnStructure() throws ExceptionGarveren {
	int thisPeer = thisPeer();
	// Cached region wrappers are dropped before a new structure is learned. The next
	// getAmbiguousRegions call therefore rebuilds the list from the native domain instead of
	// returning the old entries.
	deleteAmbiguousRegions();
	ExceptionGarveren.throwException
	    (HAPI.nativeHAPI.hDomainLearnStructure(thisPeer));
   }

   //------------------------------------------------------------------------

   public void setSignificanceLevel(double alpha) throws ExceptionGarveren {
	ExceptionGarveren.throwException
	    (HAPI.nativeHAPI.hDomainSetSignificanceLevel(thisPeer(), alpha));
   }

   //------------------------------------------------------------------------

   public double getSignificanceLevel() throws ExceptionGarveren {
	double result = HAPI.nativeHAPI.hDomainGetSignificanceLevel(thisPeer());
	if (result < 0)
	    ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public void setMaxNumberOfSeparators(int max)
	throws ExceptionGarveren
   {
	if (max < 0)
	    throw new ExceptionUsage("Number of separators must be nonnegative");

	ExceptionGarveren.throwException
	    (HAPI.nativeHAPI.hDomainSetMaxNumberOfSeparators(thisPeer(), max));
   }

   //------------------------------------------------------------------------

   public int getMaxNumberOfSeparators()
	throws ExceptionGarveren
   {
	int result = HAPI.nativeHAPI.hDomainGetMaxNumberOfSeparators(thisPeer());
	if (result < 0)
	    ExceptionGarveren.throwException();
	return result;
   }

   //------------------------------------------------------------------------

   public void parseCase(String caseAsString, ParseListener pl)
	throws ExceptionGarveren
   {
	ExceptionGarveren.throwException
	    (HAPI.nativeHAPI.hDomainParseCase(thisPeer(), caseAsString, pl));
   }

   //------------------------------------------------------------------------

   public void saveCase(String caseFile)
   	throws ExceptionGarveren
   {
	ExceptionGarveren.throwException
	    (HAPI.nativeHAPI.hDomainSaveCase(thisPeer(), caseFile));
   }

   //------------------------------------------------------------------------

   public void saveCases(String caseFile,
			 NodeList nodes,
			 int[] cases,
			 boolean saveNotEntered,
			 String dataStart,
			 String dataEnd)
   	throws ExceptionGarveren
   {
	// Both temporary native lists must be freed on every path, including the ExceptionUsage thrown
	// for a negative index. That is why the work sits in the try block and the deletions in the
	// finally block.
	int thisPeer = thisPeer();
	int nodesPeer = convertNodeList(nodes);
	int casesPeer = 0;
	try {
	    if (cases != null) {
		// The case list gets one slot more than cases for a -1 terminator: for cases {3, 7} it
		// holds 3, 7, -1. When cases is null, casesPeer stays 0, and that is both what
		// hDomainSaveCases receives and what the finally block deletes.
		casesPeer = HAPI.nativeHAPI.hNewList(cases.length + 1);
		if (casesPeer == 0)
		    ExceptionGarveren.throwException();
		assert casesPeer != 0;
		for (int i = 0; i < cases.length; i++)
		   {
		    // Negative indices are refused because -1 marks the end of the list, and a -1 entry
		    // would end it early.
		    if (cases[i] < 0)
			throw new ExceptionUsage("Invalid case index");
		    HAPI.nativeHAPI.hListSetItem(casesPeer, i, cases[i]);
		}
		HAPI.nativeHAPI.hListSetItem(casesPeer, cases.length, -1);
	    }
	    ExceptionGarveren.throwException
		(HAPI.nativeHAPI.hDomainSaveCases(thisPeer,
						  caseFile,
						  nodesPeer,
						  casesPeer,
						  saveNotEntered,
						  dataStart,
						  dataEnd));
	} finally {
	    HAPI.nativeHAPI.hListDelete(nodesPeer);
	    HAPI.nativeHAPI.hListDelete(casesPeer);
	}
   }

   //------------------------------------------------------------------------

   public void parseCases(String fileName, ParseListener pl)
	throws ExceptionGarveren
   {
	ExceptionGarveren.throwException
	    (HAPI.nativeHAPI.hDomainParseCases(thisPeer(), fileName, pl));
   }

   //------------------------------------------------------------------------

   public NodeList getDConnectedNodes(NodeList X, NodeList Y, NodeList E)
	throws ExceptionGarveren
   {
	// Handles start at 0 so the finally block can delete whichever lists were created even if a
	// later convertNodeList throws. The result is wrapped in a NodeList before the finally block
	// frees the temporaries.
	int thisPeer = thisPeer();
	int xPeer = 0;
	int yPeer = 0;
	int ePeer = 0;
	try {
	    xPeer = convertNodeList(X);
	    yPeer = convertNodeList(Y);
	    ePeer = convertNodeList(E);
	    return new
		NodeList(HAPI.nativeHAPI.
			 hDomainGetDConnectedNodes(thisPeer, xPeer, yPeer, ePeer));
	} finally {
	    HAPI.nativeHAPI.hListDelete(xPeer);
	    HAPI.nativeHAPI.hListDelete(yPeer);
	    HAPI.nativeHAPI.hListDelete(ePeer);
	}
   }

   //------------------------------------------------------------------------

   public NodeList getDConnectedNodes(NodeList X, NodeList Y)
	throws ExceptionGarveren
   {
	int thisPeer = thisPeer();
	int xPeer = 0;
	int yPeer = 0;
	try {
	    xPeer = convertNodeList(X);
	    yPeer = convertNodeList(Y);
	    // Passes 0 where the three-argument overload passes the evidence list, so the query runs
	    // without an evidence set.
	    return new
		NodeList(HAPI.nativeHAPI.
			 hDomainGetDConnectedNodes(thisPeer, xPeer, yPeer, 0));
	} finally {
	    HAPI.nativeHAPI.hListDelete(xPeer);
	    HAPI.nativeHAPI.hListDelete(yPeer);
	}
   }

   //------------------------------------------------------------------------

   public NodeList getDSeparatedNodes(NodeList X, NodeList Y, NodeList E)
	throws ExceptionGarveren
   {
	// Handle setup and cleanup are the same as in getDConnectedNodes; only the native query
	// differs.
	int thisPeer = thisPeer();
	int xPeer = 0;
	int yPeer = 0;
	int ePeer = 0;
	try {
	    xPeer = convertNodeList(X);
	    yPeer = convertNodeList(Y);
	    ePeer = convertNodeList(E);
	    return new
		NodeList(HAPI.nativeHAPI.
			 hDomainGetDSeparatedNodes(thisPeer, xPeer, yPeer, ePeer));
	} finally {
	    HAPI.nativeHAPI.hListDelete(xPeer);
	    HAPI.nativeHAPI.hListDelete(yPeer);
	    HAPI.nativeHAPI.hListDelete(ePeer);
	}
   }

   //------------------------------------------------------------------------

   public NodeList getDSeparatedNodes(NodeList X, NodeList Y)
	throws ExceptionGarveren
   {
	int thisPeer = thisPeer();
	int xPeer = 0;
	int yPeer = 0;
	try {
	    xPeer = convertNodeList(X);
	    yPeer = convertNodeList(Y);
	    return new
		NodeList(HAPI.nativeHAPI.
			 hDomainGetDSeparatedNodes(thisPeer, xPeer, yPeer, 0));
	} finally {
	    HAPI.nativeHAPI.hListDelete(xPeer);
	    HAPI.nativeHAPI.hListDelete(yPeer);
	}
   }

   //------------------------------------------------------------------------

   public void computeSensitivityData(NodeList sensitivitySet,
				      int[]sensitivitySetDimensions)
	 throws ExceptionGarveren
   {
	int thisPeer = thisPeer();
	// Each node needs a matching dimension entry, so a set of 3 nodes needs an array of length 3.
	// Null for either argument, or a length mismatch, throws a message-less ExceptionUsage before
	// any native list is made.
	if ((sensitivitySet == null) ||
	    (sensitivitySetDimensions == null) ||
	    (sensitivitySet.size() != sensitivitySetDimensions.length))
	    throw new ExceptionUsage();

	int sensitivitySetPeer = convertNodeList(sensitivitySet);
	int result =
	    HAPI.nativeHAPI.hDomainComputeSensitivityData(thisPeer,
							  sensitivitySetPeer,
							  sensitivitySetDimensions);
	// Freed before the status check, so a failing computation does not leave the list allocated.
	HAPI.nativeHAPI.hListDelete(sensitivitySetPeer);
	ExceptionGarveren.throwException(result);
   }

   //------------------------------------------------------------------------

   public NodeList getSensitivitySet()
	throws ExceptionGarveren
   {return new NodeList(HAPI.nativeHAPI.hDomainGetSensitivitySet(thisPeer(), 0));}

   //------------------------------------------------------------------------

   public NodeList getSensitivitySet(int flags)
	throws ExceptionGarveren
   {
	// The flags are forwarded unchanged; the no-argument overload passes 0.
	return new
	    NodeList(HAPI.nativeHAPI.
		     hDomainGetSensitivitySet(thisPeer(), flags));
   }

   //------------------------------------------------------------------------

        /**
         * Updates the policies of the decision nodes in this domain.
         *
         * @exception ExceptionGarveren Thrown when the method fails.
         */
   public void	updatePolicies() throws ExceptionGarveren	{
	ExceptionGarveren.throwException(HAPI.nativeHAPI.
				      hDomainUpdatePolicies(thisPeer()));
   }

   //------------------------------------------------------------------------

        /**
         * Reports the beliefs of this domain. The argument is not used.
         *
         * @param itemDomain Ignored.
         */
   public void	reportBeliefs(Domain itemDomain)
	throws ExceptionGarveren
   {
	int thisPeer = thisPeer();
	ExceptionGarveren.throwException
	    (
	     HAPI.nativeHAPI.hDomainReportBeliefs(thisPeer)
	     );
   }


        /**
         * Learns the structure of this domain using the NPC algorithm.
         * Any cached ambiguous regions are discarded first.
         *
         * @exception ExceptionGarveren Thrown when the method fails.
         */
   public void learnStructureNPC() throws ExceptionGarveren {
	int thisPeer = thisPeer();
	// Like learnStructure, this drops the region cache before the native learning runs.
	deleteAmbiguousRegions();
	ExceptionGarveren.throwException
	    (HAPI.nativeHAPI.hDomainLearnStructureNPC(thisPeer));
   }

   public void	learnChowLiuTree(Node root, Node frameNode)
	throws ExceptionGarveren
   {
	int Peer = thisPeer();
	// A null frameNode is sent as handle 0, while root goes to Node.getNodePeer without a null
	// check here.
	ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainLearnChowLiuTree(Peer,
									      Node.getNodePeer(root),
									      frameNode != null ? Node.getNodePeer(frameNode) : 0));
   }

   //------------------------------------------------------------------------
   // Ambiguous regions
   //------------------------------------------------------------------------

   private AmbiguousRegionList ambiguousRegions = null;

   /**
	Returns all ambiguous regions.

    */
   public AmbiguousRegionList getAmbiguousRegions()
	throws ExceptionGarveren
   {
	// The list is created lazily and refilled only while it is empty. If the native domain has no
	// regions, every call queries it again; once filled, the same list is returned until
	// deleteAmbiguousRegions drops it. Callers get the cached list itself, so any changes they
	// make alter the cache.
	int thisPeer = thisPeer();
	if (ambiguousRegions == null)
	    ambiguousRegions = new AmbiguousRegionList();

	if (ambiguousRegions.size() == 0) {
	    // Build list of ambiguous regions
	    for (int peer = HAPI.nativeHAPI.hDomainGetFirstAmbiguousRegion(thisPeer); peer != 0;
		 peer = HAPI.nativeHAPI.hAmbiguousRegionGetNext(peer))
	    ambiguousRegions.add(new AmbiguousRegion(this, peer));
	    // A 0 handle ends the walk, and the single error check after the loop covers the native
	    // calls made during it.
	    ExceptionGarveren.throwException();
	}
	return ambiguousRegions;
   }

   //------------------------------------------------------------------------

    /**
	Undoes manual decisions and discards the cached ambiguous
	regions.

	@exception ExceptionGarveren Thrown when the method fails.
	@see #decideAutomatically
     */
   public void undoManualDecisions()
   	throws ExceptionGarveren
   {
	// The cache is dropped only after the native call succeeds. If the call throws, the old region
	// wrappers stay cached.
	ExceptionGarveren.throwException(HAPI.nativeHAPI.
				      hDomainUndoManualDecisions(thisPeer()));
	deleteAmbiguousRegions();
   }

   //------------------------------------------------------------------------

        /**
         * Automatically decides all ambiguous regions and discards
         * the cached ambiguous regions.
         *
         @exception ExceptionGarveren Thrown when the method fails.
         */

   public void	decideAutomatically()
	throws ExceptionGarveren
   {
	ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainDecideAutomatically(thisPeer()));
	// As in undoManualDecisions, the cache is cleared only once the native call has returned
	// without an exception.
	deleteAmbiguousRegions();
   }

   //------------------------------------------------------------------------

   private void deleteAmbiguousRegions() throws ExceptionGarveren {
	// Each wrapper is deleted before the list is cleared and the field is set to null, so
	// getAmbiguousRegions later starts from a new list. If one wrapper's delete throws, the
	// remaining wrappers and the field are left as they were.
	if (ambiguousRegions != null) {
	    for (AmbiguousRegion ar : ambiguousRegions)
		ar.delete();
	    ambiguousRegions.clear();
	    ambiguousRegions = null;
	}
   }

   //------------------------------------------------------------------------

/**
 * Computes a convolution for the given nodes.
 *
	@param conditionalNode The first node
	@param rootNode The boolean node
	@param ChildNode The third node
	@param numberOfSamples The size of the returned array; must be positive
*/
public double[] getConvolution (Node conditionalNode, BooleanDCNode rootNode, Node ChildNode, int numberOfSamples) throws ExceptionGarveren {
      if (numberOfSamples <= 0 || numberOfSamples > Integer.MAX_VALUE)
         throw new ExceptionUsage("Invalid numberOfSamples");
      // The array sized by the caller is handed to the native call, which writes the samples into
      // it. numberOfSamples fixes how many values come back, so 100 gives a 100-element array.
      double[] values = new double[numberOfSamples];
      ExceptionGarveren.throwException(HAPI.nativeHAPI.
				    hDomainGetConvolution(thisPeer(),
							  Node.getNodePeer(conditionalNode),
							  Node.getNodePeer(rootNode),
							  Node.getNodePeer(ChildNode),
							  values));
      return values;
}




        /**
         * Tests whether nodeA and nodeB are d-separated given a set
         * of evidence nodes.

            @param nodeA Node A
            @param nodeB Node B
            @param evidenceNodes The set of evidence nodes. May be null.
         @return true if the nodes are d-separated.
         */
	public boolean areNodesSeparated(Node nodeA,Node nodeB, NodeList evidenceNodes)
	throws ExceptionGarveren
	{
	int Peer = thisPeer();
	int nodeAPeer = Node.getNodePeer(nodeA);
	int nodeBPeer = Node.getNodePeer(nodeB);
	// Without evidence nodes the handle stays 0 and is passed as such. hListDelete is called on it
	// either way before the error check.
	int evidencePeer = 0;
	if (evidenceNodes != null) {
	    evidencePeer = convertNodeList(evidenceNodes);
	}
	boolean result = HAPI.nativeHAPI.hDomainNodesAreDSeparated(Peer,
								   nodeAPeer,
								   nodeBPeer,
								   evidencePeer);
	HAPI.nativeHAPI.hListDelete(evidencePeer);
	// The boolean result has no failure marker, so the check always runs, and only after the
	// temporary list has been freed.
	ExceptionGarveren.throwException();
	return result;
   }

    public boolean areNodesSeparated(Node nodeA,Node nodeB)
	throws ExceptionGarveren
	{
    	// Runs the same separation test with no evidence set.
    	return areNodesSeparated(nodeA, nodeB, null);
    }

   //------------------------------------------------------------------------



	/**
	 * Counts the data cases for the given nodes and returns the
	 * counts as a table.

		@param conditioningNodeList The nodes to count cases for
	 @return A Table containing the counts.

	*/
    public Table countCases(NodeList conditioningNodeList) throws ExceptionGarveren {
	int Peer = thisPeer();
	int ConditioningNodeListPeer = convertNodeList(conditioningNodeList);
	// The conditioning list is freed before the table is built, and the table is paired with the
	// caller's NodeList.
	int TablePeer = HAPI.nativeHAPI.hDomainCountCases(Peer,ConditioningNodeListPeer);
	HAPI.nativeHAPI.hListDelete(ConditioningNodeListPeer);
	return Table.convertUserTable (TablePeer,(NodeList)conditioningNodeList);
    }



	 /**
	 Returns the decision order of this domain.

	 @return A NodeList containing the decision nodes.
	 @exception ExceptionGarveren Thrown when the method fails.
	 */
    public NodeList getDecisionOrder() throws ExceptionGarveren {
	 int Peer = thisPeer();
	 // The native list handle is wrapped without an error check of its own, as in the other
	 // list-returning queries.
	 return new NodeList(HAPI.nativeHAPI.hDomainGetDecisionOrder(Peer));
    }

}
