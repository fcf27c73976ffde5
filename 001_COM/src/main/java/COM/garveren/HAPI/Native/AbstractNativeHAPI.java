/*
 * Connects the NativeHAPI interface to a native library through JNI: apart from the constructor
 * and the abstract loadLibrary hook it calls, every method here is declared native, so its body
 * lives in native code and Java adds no logic around the call. Parameters named for domains,
 * nodes, tables, junction trees, cliques, models, expressions, lists, data sets and similar values
 * are typed long, so Java code only carries these numbers from call to call, for example a long
 * from hNewDomain into hDomainGetFirstNode and that result into hNodeGetName. Java objects cross
 * the boundary only as Object arguments and results (owners, backpointers, parsers, error
 * handlers), as strings and as arrays. The order this class relies on is that loadLibrary makes
 * the native implementations available before any native method is invoked, since the JVM links a
 * native method on first call and throws UnsatisfiedLinkError if it finds no implementation.
 */
package COM.garveren.HAPI.Native;

/**
 * Base class for native implementations of the {@link NativeHAPI} interface.
 * Subclasses decide how the native library is loaded.
 * 
 * @see NativeHAPI
 */
public abstract class AbstractNativeHAPI implements NativeHAPI {
	
	/**
	 * Loads the native library by calling {@link #loadLibrary()}.
	 */
	public AbstractNativeHAPI() {
		// The call is virtual, so the subclass override runs before the subclass's own field
		// initializers and constructor body. An override that reads its own instance fields
		// therefore sees default values such as null, 0 or false. It also runs once per instance
		// constructed, not once per class. An exception thrown from it propagates out of this
		// constructor, and no instance is created.
		loadLibrary();
	}
	
	/**
	 * Subclass contract: when this returns, the native methods declared below must be resolvable.
	 * JNI looks for a native method's implementation in libraries loaded through the class loader
	 * that defined the declaring class. A library loaded from code in a different class loader is
	 * therefore not searched for these methods.
	 */
	protected abstract void loadLibrary();

	/**
	 * Each native method is bound through a JNI symbol built from the fully qualified name of this
	 * declaring class and the method name, not from the subclass. Renaming or moving this class or
	 * any method breaks linking until the native side matches. Adding an overload of an existing
	 * name would require the longer, signature-suffixed symbol for that name.
	 */
	@Override
	public native int hGetClock();
	
	/**
	 * The expiry date travels as three separate long values, and the strings are passed as Java
	 * String references that JNI converts on the native side. No range check on year, month or day
	 * happens in Java before the call.
	 */
	@Override
	public native long hNewLicense( String organization, String userName, String packageName,
			String apiId, long expirationYear, long expirationMonth, long expirationDay,
			long pointerSize);

	/**
	 * Every result, whether a double, an int status or a long value, comes straight back from
	 * native code. This class neither checks, converts nor caches it, so interpreting failure
	 * values is left entirely to callers.
	 */
	@Override
	public native double hDomainApproximate(long domain, double errorBound);

	@Override
	public native boolean hDomainCGEvidenceIsPropagated(long domain);

	/**
	 * The class declares no fields, and none of its methods is synchronized. Two threads can
	 * therefore enter native code with the same domain value at the same time, and any locking has
	 * to happen in callers or inside the native implementation.
	 */
	@Override
	public native int hDomainCompile(long domain);

	@Override
	public native double hDomainCompress(long domain);

	@Override
	public native int hDomainDelete(long domain);

	@Override
	public native boolean hDomainEquilibriumIs(long domain, int equilibrium);

	@Override
	public native boolean hDomainEvidenceIsPropagated(long domain);

	@Override
	public native boolean hDomainEvidenceModeIs(long domain, int evidenceMode);

	@Override
	public native boolean hDomainEvidenceToPropagate(long domain);

	@Override
	public native double hDomainGetApproximationConstant(long domain);

	/**
	 * A String result is a reference produced by native code, and JNI allows it to be null.
	 * Callers that dereference it need their own null check.
	 */
	@Override
	public native String hDomainGetAttribute(long domain, String key);
	
	/**
	 * The long returned has the same type as the attribute parameter of hAttributeGetNext,
	 * hAttributeGetKey and hAttributeGetValue near the end of the class, which is how such a value
	 * is passed back in.
	 */
	@Override
	public native long hDomainGetFirstAttribute(long domain);

	@Override
	public native double hDomainGetConflict(long domain);

	/**
	 * The double[] is passed by reference across JNI, so native code can read and write its
	 * elements in place. The caller allocates it and decides its length, and Java performs no
	 * length check before the call.
	 */
	@Override
	public native int hDomainGetConvolution(long domain, long nodes, long iterationNode, long givenNodes, double[] result);

	/**
	 * from, conditionOn and given share the long type with domain. Swapping two of these arguments
	 * still compiles, so the compiler gives no protection against handing a value meant for one
	 * role to another.
	 */
	@Override
	public native long hDomainGetDConnectedNodes(long domain, long from,
			long conditionOn, long given);

	@Override
	public native long hDomainGetDSeparatedNodes(long domain, long from,
			long conditionOn, long given);

	@Override
	public native long hDomainGetEliminationOrder(long domain);

	@Override
	public native long hDomainGetDecisionOrder(long domain);

	@Override
	public native String hDomainGetFileName(long domain);

	@Override
	public native long hDomainGetFirstJunctionTree(long domain);

	@Override
	public native long hDomainGetFirstNode(long domain);

	/**
	 * The nodes argument is a single long rather than a Java array or collection, so a group of
	 * nodes travels as one native value. hNewList, hListSetItem and hListGetItem near the end of
	 * the class take and return values of this same type.
	 */
	@Override
	public native long hDomainGetMarginal(long domain, long nodes);
	
	@Override
	public native long hDomainGetNodeByName(long domain, String name);

	@Override
	public native long hDomainGetNodeWidth(long domain);
	
	@Override
	public native long hDomainGetNodeHeight(long domain);
	
	@Override
	public native int hDomainSetNodeSize(long domain, long width, long height);

	@Override
	public native double hDomainGetNormalizationConstant(long domain);

	@Override
	public native double hDomainGetExpectedUtility(long domain);

	@Override
	public native int hDomainInitialize(long domain);

	@Override
	public native boolean hDomainIsCompiled(long domain);

	@Override
	public native boolean hDomainIsCompressed(long domain);

	@Override
	public native boolean hDomainLikelihoodIsPropagated(long domain);

	/**
	 * owner crosses into native code as a JNI local reference, which is valid only for the
	 * duration of the call. Native code that keeps it longer must hold its own global reference.
	 * kind, type and style are plain ints with no enum check in Java.
	 */
	@Override
	public native long hDomainNewNode(Object owner, long domain, int kind, int type, int style);

	/**
	 * The same int equilibrium and evidenceMode pair appears on hJTPropagate, hCliquePropagate and
	 * the EquilibriumIs and EvidenceModeIs queries. Whatever codes callers pass must be used
	 * consistently across all of them, because nothing here defines or validates those ints.
	 */
	@Override
	public native int hDomainPropagate(long domain, int equilibrium, int evidenceMode);

	@Override
	public native int hDomainReportBeliefs(long domain);

	@Override
	public native int hDomainResetInferenceEngine(long domain);

	@Override
	public native int hDomainRetractFindings(long domain);

	/**
	 * The file is opened by native code, so java.io is not involved. None of these methods
	 * declares a throws clause, so the compiler does not make callers handle IOException for any
	 * of the save or parse operations.
	 */
	@Override
	public native int hDomainSaveAsKB(long domain, String fileName, String compression);

	@Override
	public native int hDomainSaveAsNet(long domain, String fileName);
	
	@Override
	public native String hDomainToNetString(long domain);

	@Override
	public native int hDomainSaveToMemory(long domain);

	@Override
	public native int hDomainSetAttribute(long domain, String key, String value);
	
	@Override
	public native int hDomainSetLogFile(long domain, String fileName, boolean trace);

	@Override
	public native int hDomainSimulate(long domain);

	@Override
	public native boolean hDomainTablesToPropagate(long domain);

	@Override
	public native int hDomainTriangulate(long domain, int method);
	
	@Override
	public native int hDomainTriangulateDBN(long domain, int method);
	
	@Override
	public native int hDomainTriangulateDBNForBK(long domain, int method);
	
	@Override
	public native boolean hDomainIsTriangulatedForBK(long domain);
	
	@Override
	public native int hDomainTriangulateDefault(long domain);
	
	@Override
	public native int hDomainTriangulateWithOrder(long domain, long nodes);
	
	@Override
	public native boolean hDomainIsTriangulated(long domain);
	
	@Override
	public native int hDomainUncompile(long domain);
	
	/**
	 * Takes no argument and returns nothing, so any effect it has is on state kept by native code
	 * or reached through the JNI reference to this object.
	 */
	@Override
	public native void javaUnCompile();

	@Override
	public native int hDomainMoveDBNWindow(long domain, long mode);
	
	@Override
	public native long hDomainGetDBNWindowOffset(long domain);
	
	@Override
	public native int hDomainInitializeDBNWindow(long domain);
	
	@Override
	public native long hDomainGetConcurrencyLevel(long domain);
	
	@Override
	public native int hDomainSetConcurrencyLevel(long domain, long level);
	
	@Override
	public native long hDomainGetGrainSize(long domain);
	
	@Override
	public native int hDomainSetGrainSize(long domain, long grain);
	
	@Override
	public native int hDomainGenerateTables(long domain);
	
	/**
	 * seed is a 32-bit Java int, unlike most numeric parameters here, which are long. Any widening
	 * to another size happens only on the native side.
	 */
	@Override
	public native int hDomainSeedRandom(long domain, int seed);
	
	@Override
	public native double hDomainGetUniformDeviate(long domain);
	
	@Override
	public native double hDomainGetNormalDeviate(long domain, double mean, double variance);
	
	@Override
	public native int hDomainSetMaxNumberOfSeparators(long domain, long maxSeparators);
	
	@Override
	public native long hDomainGetMaxNumberOfSeparators(long domain);
	
	@Override
	public native int hDomainSetMaxSeparatorSize(long domain, long maxSeparatorSize);
	
	@Override
	public native long hDomainGetMaxSeparatorSize(long domain);
	
	@Override
	public native int hDomainSetInitialTriangulation(long domain, long method);
	
	/**
	 * Unlike most setters in this class it is declared void, so the caller receives no status
	 * value from this call.
	 */
	@Override
	public native void hDomainSetTriangulationParameters(long domain, double fillInMultiplicity, double fillInAdditive, double cliqueWeightMultiplicity);
	
	@Override
	public native int hDomainSetIJTNodes(long domain, long nodes);
	
	@Override
	public native int hDomainLearnStructure(long domain);
	
	/**
	 * data and weightColumn are long values, like the domain, so a data set created by hNewDataSet
	 * or hParseDataSet is passed here by its long result.
	 */
	@Override
	public native int hDomainLearnTreeStructure(long domain, long data, long weightColumn);
	
	@Override
	public native int hDomainLearnHNBStructure(long domain, long data);
	
	@Override
	public native int hDomainFineTuneNBTables(long domain, long data);
	
	@Override
	public native int hDomainSetNBFineTuneLearningRate(long domain, double eta);
	
	@Override
	public native double hDomainGetNBFineTuneLearningRate(long domain);
	
	@Override
	public native int hDomainSetNBFineTuneIterationsLimit(long domain, long maxIterations);
	
	@Override
	public native long hDomainGetNBFineTuneIterationsLimit(long domain);
	
	@Override
	public native long hDomainLearnFeatures(long domain, long data, long weightColumn);
	
	@Override
	public native int hDomainPerformMarginalIndependenceTests(long domain);
	
	@Override
	public native int hDomainLearnGreedyStructure(long domain, int direction, long model);
	
	@Override
	public native int hDomainSetSignificanceLevel(long domain, double level);
	
	@Override
	public native double hDomainGetSignificanceLevel(long domain);
	
	@Override
	public native double hDomainGetLogNormalizationConstant(long domain);
	
	@Override
	public native int hDomainSetNumberOfCases(long domain, long nbrCases);
	
	@Override
	public native long hDomainNewCase(long domain);
	
	@Override
	public native long hDomainGetNumberOfCases(long domain);
	
	@Override
	public native int hDomainSetCaseCount(long domain, long c, double multiplicity);
	
	@Override
	public native double hDomainGetCaseCount(long domain, long c);
	
	@Override
	public native int hDomainEnterCase(long domain, long c);
	
	@Override
	public native int hDomainLearnTables(long domain);
	
	@Override
	public native int hDomainLearnClassTables(long domain);
	
	@Override
	public native long hDomainGetEMConcurrencyLevel(long domain);
	
	@Override
	public native int hDomainSetEMConcurrencyLevel(long domain, long maxConcurrency);
	
	@Override
	public native int hDomainSetLogLikelihoodTolerance(long domain, double epsilon);
	
	@Override
	public native double hDomainGetLogLikelihoodTolerance(long domain);
	
	@Override
	public native int hDomainSetMaxNumberOfEMIterations(long domain, long nbrIterations);
	
	@Override
	public native long hDomainGetMaxNumberOfEMIterations(long domain);
	
	@Override
	public native double hDomainGetLogLikelihood(long domain);
	
	@Override
	public native double hDomainGetAIC(long domain);
	
	@Override
	public native double hDomainGetBIC(long domain);
	
	@Override
	public native int hDomainAdapt(long domain);
	
	@Override
	public native int hDomainAdaptClassTablesUsingFractionalUpdate(long domain);
	
	@Override
	public native int hDomainAdaptClassTablesUsingOnlineEM(long domain, double learningRate);
	
	@Override
	public native int hDomainLearnClassTablesUsingFractionalUpdate(long domain, long data);
	
	@Override
	public native int hDomainLearnClassTablesUsingOnlineEM(long domain, long data, double learningRate);
	
	/**
	 * parser is typed Object, so the compiler accepts any object. Any requirement on its class can
	 * be enforced only at run time by native code.
	 */
	@Override
	public native int hDomainParseCase(long domain, String fileName, Object parser);
	
	@Override
	public native int hDomainSaveCase(long domain, String fileName);
	
	@Override
	public native int hDomainParseCases(long domain, String fileName, Object parser);
	
	/**
	 * Seven positional arguments follow the domain: two case bounds, a flag and two Strings.
	 * Swapping delimiter and unknown, or firstCase and lastCase, compiles without complaint.
	 */
	@Override
	public native int hDomainSaveCases(long domain, String fileName, long firstCase, long lastCase, boolean includeDefaultCase, String delimiter, String unknown);
	
	@Override
	public native long hDomainParseNodes(long domain, String fileName, Object parser);
	
	@Override
	public native int hDomainParseSASNodes(long domain, String fileName, Object parser);
	
	@Override
	public native int hDomainParseSASLinks(long domain, String fileName, Object parser);
	
	@Override
	public native int hDomainParseSASTable(long domain, String fileName, Object parser);

	/**
	 * Together with hDomainClone, hKBLoadDomain and hNetParseDomain, this returns a new domain
	 * value as a long. Each of them takes an Object owner as well.
	 */
	@Override
	public native long hNewDomain(Object owner, long maxStates);

	@Override
	public native long hDomainClone(Object owner, long domain);

	@Override
	public native long hKBLoadDomain(Object owner, String fileName, String compression, long maxStates);

	@Override
	public native long hNetParseDomain(Object owner, String fileName, Object errorHandler, long maxStates);

	@Override
	public native long hDomainCountCases(long domain, long caseNum);

	@Override
	public native double hComputeProbabilityOfIndependence(long domain, long lst);

	@Override
	public native long hClassCreateDomain(Object owner, long theClass);
	
	@Override
	public native long hClassCreateDBNDomain(Object owner, long theClass, long classOnly);
	
	@Override
	public native int hClassDelete(long theClass);
	
	/**
	 * This is one of the few queries here that returns Object rather than a long, so the result is
	 * a Java reference that callers must cast and may find null.
	 */
	@Override
	public native Object hClassGetClassCollection(long theClass);
	
	@Override
	public native long hClassGetInputs(long theClass);
	
	@Override
	public native long hClassGetInstances(long theClass);
	
	@Override
	public native String hClassGetName(long theClass);
	
	@Override
	public native long hClassGetOutputs(long theClass);
	
	@Override
	public native long hClassNewInstance(Object owner, long theClass, long owningClass);
	
	@Override
	public native int hClassSetName(long theClass, String name);
	
	@Override
	public native int hCCDelete(long classCollection);
	
	@Override
	public native long hCCGetMembers(long classCollection);
	
	@Override
	public native long hCCNewClass(long classCollection);
	
	@Override
	public native long hCCGetClassByName(long classCollection, String name);
	
	@Override
	public native int hCCSaveAsKB(long classCollection, String fileName, String compression);
	
	@Override
	public native int hCCSaveAsNet(long classCollection, String fileName);
	
	@Override
	public native String hCCToNetString(long classCollection);
	
	/**
	 * The argument order differs from hNetParseDomain and hKBLoadClassCollection: here fileName
	 * comes first and owner third. Code switching between these calls must not copy the argument
	 * order from one to the other.
	 */
	@Override
	public native int hNetParseClasses(String fileName, long maxStates, Object owner, Object errorHandler);
	
	@Override
	public native long hNewClassCollection(Object owner, long maxStates);
	
	@Override
	public native long hKBLoadClassCollection(Object owner, String fileName, String compression, long maxStates);

	/**
	 * Takes and returns the same long type, so a walk starting from hDomainGetFirstJunctionTree
	 * feeds each result back in. How the end of such a walk is signalled is decided by native
	 * code.
	 */
	@Override
	public native long hJTGetNext(long junctionTree);

	@Override
	public native long hJTGetCliques(long junctionTree);

	@Override
	public native boolean hJTCGEvidenceIsPropagated(long junctionTree);

	@Override
	public native boolean hJTEquilibriumIs(long junctionTree, int equilibrium);

	@Override
	public native boolean hJTEvidenceIsPropagated(long junctionTree);

	@Override
	public native boolean hJTEvidenceModeIs(long junctionTree, int evidenceMode);
	
	@Override
	public native boolean hJTEvidenceToPropagate(long junctionTree);

	@Override
	public native double hJTGetConflict(long junctionTree);

	@Override
	public native long hJTGetRoot(long junctionTree);

	@Override
	public native long hJTGetTotalSize(long junctionTree);

	@Override
	public native long hJTGetTotalCGSize(long junctionTree);

	@Override
	public native boolean hJTLikelihoodIsPropagated(long junctionTree);

	@Override
	public native int hJTPropagate(long junctionTree, int equilibrium, int evidenceMode);

	@Override
	public native boolean hJTTablesToPropagate(long junctionTree);

	/**
	 * Clique values reach Java as items of the long lists returned by hJTGetCliques and
	 * hNodeGetConflictClique; the same long type is passed back here.
	 */
	@Override
	public native long hCliqueGetNeighbors(long clique);

	@Override
	public native long hCliqueGetMembers(long clique);

	@Override
	public native long hCliqueGetJunctionTree(long clique);

	@Override
	public native int hCliquePropagate(long clique, int equilibrium, int evidenceMode);

	@Override
	public native double hCliqueGetConflict(long clique);

	@Override
	public native int hModelDelete(long model);

	@Override
	public native long hModelGetNodes(long model);

	@Override
	public native long hModelGetSize(long model);

	@Override
	public native int hModelSetExpression(long model, long node, long expression);

	/**
	 * context is an Object here, while hStringParseExpression takes its context as a long. The two
	 * parsing paths therefore cannot share a context value without conversion.
	 */
	@Override
	public native int hModelSetExpressionFromString(long model, long node,
			String expression, Object context);

	@Override
	public native long hModelGetExpression(long model, long node);

	@Override
	public native int hModelSetNumberOfSamplesPerInterval(long model,
			long samplesPerInterval);
	
	@Override
	public native long hModelGetNumberOfSamplesPerInterval(long model);
	
	@Override
	public native boolean hModelTableIsGenerated(long model);

	@Override
	public native long hLabelMakeExpression(String label);

	@Override
	public native long hBooleanMakeExpression(boolean value);

	@Override
	public native long hNumberMakeExpression(double value);

	/**
	 * operands is one long, so a composite expression's operand group is built as a native list
	 * rather than a Java array. hExpressionGetOperands returns the same type.
	 */
	@Override
	public native long hMakeCompositeExpression(int operator, long operands);

	@Override
	public native boolean hExpressionIsComposite(long expression);

	@Override
	public native int hExpressionGetOperator(long expression);

	@Override
	public native long hExpressionGetOperands(long expression);

	@Override
	public native long hExpressionGetNode(long expression);

	@Override
	public native double hExpressionGetNumber(long expression);

	@Override
	public native String hExpressionGetLabel(long expression);

	@Override
	public native boolean hExpressionGetBoolean(long expression);

	@Override
	public native int hExpressionDelete(long expression);

	@Override
	public native long hStringParseExpression(String expression, long context,
			Object errorHandler);

	@Override
	public native String hExpressionToString(long expression);
	
	@Override
	public native long hNodeClone(Object owner, long node);

	@Override
	public native long hNodeCreateTemporalClone(Object owner, long node);

	@Override
	public native long hNodeGetTemporalClone(long node);

	@Override
	public native long hNodeGetTemporalMaster(long node);
	
	@Override
	public native int hDomainComputeDBNPredictions(long domain, long n);
	
	/**
	 * State index k and minusK are both long, and the result is a plain double with no Java-side
	 * range check on either index.
	 */
	@Override
	public native double hNodeGetPredictedBelief(long node, long k, long minusK);
	
	@Override
	public native double hNodeGetPredictedMean(long node, long minusK);
	
	@Override
	public native double hNodeGetPredictedVariance(long node, long minusK);
	
	@Override
	public native double hNodeGetPredictedValue(long node, long minusK);

	@Override
	public native int hNodeAddParent(long node, long parent);

	@Override
	public native int hNodeSwitchParent(long node, long oldParent, long newParent);
	
	@Override
	public native int hNodeReverseEdge(long node, long child);

	@Override
	public native int hNodeDelete(long node);

	/**
	 * State indices such as k are longs throughout node methods, while findings and values are
	 * doubles passed unchanged to native code.
	 */
	@Override
	public native int hNodeEnterFinding(long node, long k, double finding);

	@Override
	public native int hNodeEnterValue(long node, double value);

	@Override
	public native boolean hNodeEvidenceIsEntered(long node);

	@Override
	public native boolean hNodeEvidenceIsPropagated(long node);

	@Override
	public native boolean hNodeEvidenceToPropagate(long node);

	@Override
	public native double hNodeGetAlpha(long node, long k);

	@Override
	public native String hNodeGetAttribute(long node, String key);

	@Override
	public native double hNodeGetBelief(long node, long k);

	@Override
	public native double hNodeGetEntropy(long node);
	
	@Override
	public native double hNodeGetMutualInformation(long node, long variables);

	@Override
	public native long hNodeGetMoralNeighbors(long node);

	@Override
	public native double hNodeGetBeta(long node, long k, long l);

	@Override
	public native int hNodeGetCategory(long node);

	@Override
	public native long hNodeGetParents(long node);

	@Override
	public native long hNodeGetChildren(long node);

	@Override
	public native long hNodeGetAncestors(long node);

	@Override
	public native long hNodeGetDescendants(long node);

	@Override
	public native long hNodeGetDistribution(long node);

	@Override
	public native long hNodeGetConvolution(long node, long index, long evidence);
	
	@Override
	public native long hNodeGetTotalImpact(long node, long givenNodes, long evidenceNodes, long evidenceValues);

	@Override
	public native long hNodeGetHomeClass(long node);

	@Override
	public native long hNodeGetHomeDomain(long node);

	@Override
	public native double hNodeGetEnteredFinding(long node, long k);

	@Override
	public native double hNodeGetEnteredValue(long node);

	@Override
	public native double hNodeGetExpectedUtility(long node, long k);

	@Override
	public native double hNodeGetVarianceOfUtility(long node);

	@Override
	public native double hNodeGetMinUtility(long node);

	@Override
	public native double hNodeGetMaxUtility(long node);

	@Override
	public native double hNodeGetValue(long node);

	@Override
	public native double hNodeGetGamma(long node, long k);

	@Override
	public native long hNodeGetJunctionTree(long node);

	@Override
	public native int hNodeGetKind(long node);

	@Override
	public native String hNodeGetLabel(long node);

	@Override
	public native double hNodeGetMean(long node);

	@Override
	public native long hNodeGetModel(long node);
	
	@Override
	public native long hNodeNewModel(long node, long kind);

	@Override
	public native String hNodeGetName(long node);

	@Override
	public native long hNodeGetNext(long node);

	@Override
	public native long hNodeGetNumberOfStates(long node);

	/**
	 * Coordinates are 32-bit ints, matching hNodeSetPosition, whereas sizes such as
	 * hDomainGetNodeWidth use long.
	 */
	@Override
	public native int hNodeGetXCoordinate(long node);

	@Override
	public native int hNodeGetYCoordinate(long node);

	@Override
	public native double hNodeGetPropagatedFinding(long node, long k);

	@Override
	public native double hNodeGetPropagatedValue(long node);

	@Override
	public native String hNodeGetStateLabel(long node, long k);

	@Override
	public native double hNodeGetStateValue(long node, long k);

	@Override
	public native long hNodeGetStateIndexFromLabel(long node, String label);

	@Override
	public native long hNodeGetStateIndexFromValue(long node, double value);

	@Override
	public native int hNodeGetSubtype(long node);

	/**
	 * states is an int here, whereas hNodeSetNumberOfStates takes a long, so the two calls accept
	 * different ranges on the Java side.
	 */
	@Override
	public native int hNodeSetDiscreteType(Object owner, long node, int kind, int states);
	
	public native int hNodeSetCategory(Object owner, long node);

	@Override
	public native long hNodeGetTable(long node);

	@Override
	public native double hNodeGetVariance(long node);

	@Override
	public native boolean hNodeLikelihoodIsEntered(long node);

	@Override
	public native boolean hNodeLikelihoodIsPropagated(long node);

	@Override
	public native int hNodeRemoveParent(long node, long parent);

	@Override
	public native int hNodeReportBeliefs(long node);

	@Override
	public native int hNodeRetractFindings(long node);

	@Override
	public native int hNodeSelectState(long node, long state);

	@Override
	public native long hNodeGetSelectedState(long node);

	@Override
	public native long hNodeGetPropagatedState(long node);

	@Override
	public native int hNodeSetAlpha(long node, double contribution, long k);

	@Override
	public native int hNodeSetAttribute(long node, String key, String value);

	@Override
	public native int hNodeSetBeta(long node, double contribution, long k,
			long l);

	@Override
	public native int hNodeSetGamma(long node, double beta, long k);

	@Override
	public native int hNodeComputeSensitivityData(long node, long expression);
	
	/**
	 * givenNodes is a Java long[] here, unlike the single-long node groups elsewhere. The array is
	 * passed by reference, so native code can read every element and could also write to them.
	 */
	@Override
	public native int hDomainComputeSensitivityData(long domain, long what, long[] givenNodes);
	
	/**
	 * data is a caller-allocated double[] passed by reference for native code to read or write.
	 * Its length is not checked in Java against item or the sensitivity data computed earlier.
	 */
	@Override
	public native int hNodeGetSensitivityConstants(long what, long given, long item, double[] data);
	

	@Override
	public native int hNodeGetSensitivityConstants2(long what, long given, long what_item, long given_item, double[] data);
	
	@Override
	public native long hDomainGetSensitivitySet(long domain, long expression);
	
	@Override
	public native int hDomainFindMAPConfigurations(long domain, long nodes, double threshold);
	
	@Override
	public native long hDomainGetNumberOfMAPConfigurations(long domain);
	
	/**
	 * Returns a Java long[] built or supplied by native code, rather than a list value. The n
	 * argument selects the configuration, counted against hDomainGetNumberOfMAPConfigurations.
	 */
	@Override
	public native long[] hDomainGetMAPConfiguration(long domain, long n);
	
	@Override
	public native double hDomainGetProbabilityOfMAPConfiguration(long domain, long n);
	
	@Override
	public native int hNodeComputeExplanationData(long node, long nodes, long cliques, long data, long kind);
	
	@Override
	public native long hDomainGetNumberOfExplanations(long domain);
	
	@Override
	public native long hDomainGetExplanation(long domain, long n);
	
	@Override
	public native double hDomainGetExplanationScore(long domain, long n);
	
	@Override
	public native boolean hNodeIsBarren(long node);

	@Override
	public native int hNodeSetLabel(long node, String label);

	@Override
	public native int hNodeSetName(long node, String name);

	@Override
	public native int hNodeSetNumberOfStates(long node, long numberOfStates);

	@Override
	public native int hNodeSetPosition(long node, int x, int y);

	@Override
	public native int hNodeSetStateLabel(long node, long k, String label);

	@Override
	public native int hNodeSetStateValue(long node, long k, double value);
	
	/**
	 * labels is a Java String[] passed as a JNI object array. Java does no check on its length or
	 * on null elements before the call.
	 */
	@Override
	public native int hNodeReorderStates(long node, String[] labels);

	@Override
	public native long hNodeMakeExpression(long node);
	
	@Override
	public native long hNodeGetOutput(long node, long what);
	
	@Override
	public native long hNodeGetOutputs(long node);

	@Override
	public native long hNodeGetInstance(long node);

	@Override
	public native long hNodeGetMaster(long node);

	@Override
	public native long hNodeGetInstanceClass(long node);
	
	@Override
	public native int hNodeSubstituteClass(long node, long owningClass);
	
	@Override
	public native int hNodeSetEdgeConstraint(long source_node, long target_node, int style);
	
	@Override
	public native int hNodeGetEdgeConstraint(long source_node, long target_node);

	
	@Override
	public native int hNodeSetInput(long node, long what, long where);
	
	@Override
	public native int hNodeUnsetInput(long node, long what);
	
	@Override
	public native long hNodeGetInput(long node, long what);
	
	/**
	 * Returns Object[], the only array-of-objects result in the class. Each element's type is
	 * decided by native code, so callers must cast element by element.
	 */
	@Override
	public native Object[] hNodeGetSource(long node);
	
	@Override
	public native void hDomainDeleteSourceLists(long domain);
	
	@Override
	public native boolean hNodeHasTable(long node);

	@Override
	public native boolean hNodeHasExperienceTable(long node);

	@Override
	public native long hNodeGetExperienceTable(long node);

	@Override
	public native boolean hNodeHasFadingTable(long node);

	@Override
	public native long hNodeGetFadingTable(long node);

	@Override
	public native int hNodeGenerateTable(long node);

	@Override
	public native long hNodeGetSampledState(long node);

	@Override
	public native double hNodeGetSampledValue(long node);

	@Override
	public native double hNodeGetSampledUtility(long node);
	
	@Override
	public native int hNodeSetCaseState(long node, long c, long k);

	@Override
	public native int hNodeUnsetCase(long node, long c);

	@Override
	public native boolean hNodeCaseIsSet(long node, long c);

	@Override
	public native long hNodeGetCaseState(long node, long c);

	@Override
	public native double hNodeGetCaseValue(long node, long c);
	
	@Override
	public native int hNodeSetCaseValue(long node, long c, double value);

	@Override
	public native long hNodeGetFirstAttribute(long node);
	
	@Override
	public native int hNodeAddToInputs(long node);
	
	@Override
	public native int hNodeAddToOutputs(long node);
	
	@Override
	public native int hNodeRemoveFromInputs(long node);
	
	@Override
	public native int hNodeRemoveFromOutputs(long node);
	
	@Override
	public native long hNodeGetConflictClique(long node);
	
	@Override
	public native double hNodeGetQuantile(long node, double probability);

	@Override
	public native int hTableDelete(long table);

	@Override
	public native double hTableGetCovariance(long table, long variableX,
			long variableY, long offset);
	
	/**
	 * array, offset and increment are handed to native code together. Java checks neither offset
	 * nor the span that increment covers against array.length, so keeping them inside the array
	 * falls to the caller or the native side.
	 */
	@Override
	public native int hTableGetData(long table, double[] array, long offset, long increment);
	
	@Override
	public native int hTableSetData(long table, double[] array, long offset, long increment);
	
	@Override
	public native double hTableGetDataItem(long table, long what);

	@Override
	public native int hTableSetDataItem(long table, long what, double value);
	
	@Override
	public native int hTableSetAllDataItems(long table, double value);

	@Override
	public native double hTableGetMean(long table, long variable, long offset);

	@Override
	public native long hTableGetNodes(long table);

	@Override
	public native long hTableGetSize(long table);

	@Override
	public native long hTableGetCGSize(long table);

	@Override
	public native double hTableGetVariance(long table, long variable,
			long offset);

	@Override
	public native int hTableReorderNodes(long table, long order);

	/**
	 * item is a caller-allocated long[] that native code may fill in place.
	 * hTableGetIndexFromConfiguration takes the same long[] type in the opposite direction.
	 */
	@Override
	public native int hTableGetConfigurationFromIndex(long table, long[] item,
			long what);

	@Override
	public native long hTableGetIndexFromConfiguration(long table, long[] item);
	
	@Override
	public native double hTableComputeProbabilityOfInterval(long table, double min, double max);
	
	@Override
	public native long hTableGetMarginal(long table, long offsets, int kind);

	@Override
	public native int hTableUpdate(long table, long kind);

	@Override
	public native int hTableMultiply(long table, long kind);

	@Override
	public native int hTableDivide(long table, long kind);

	@Override
	public native long hNodeGetLinkStrength(long from, long to);

	@Override
	public native long hAttributeGetNext(long attribute);

	@Override
	public native String hAttributeGetValue(long attribute);

	@Override
	public native String hAttributeGetKey(long attribute);

	/**
	 * Returns an int of the same type that hErrorDescription accepts, so the value can be passed
	 * straight to it to get a String.
	 */
	@Override
	public native int hErrorCode();

	@Override
	public native String hErrorDescription(int theErrorCode);

	/**
	 * Each object kind has a Set method taking an Object and a Get method returning Object, so a
	 * Java reference stored through one can come back from the other. Holding that reference
	 * across calls is up to native code.
	 */
	@Override
	public native int hDomainSetBackpointer(long domain, Object owner);
	
	@Override
	public native Object hDomainGetBackpointer(long domain);
	
	@Override
	public native int hClassSetBackpointer(long theClass, Object owner);
	
	@Override
	public native Object hClassGetBackpointer(long theClass);

	@Override
	public native int hNodeSetBackpointer(long node, Object owner);

	@Override
	public native Object hNodeGetBackpointer(long node);

	@Override
	public native Object hNodeGetHomeBackpointer(long node);
	
	@Override
	public native int hTableSetBackpointer(long table, Object owner);
	
	@Override
	public native Object hTableGetBackpointer(long table);

	@Override
	public native int hModelSetBackpointer(long model, Object owner);

	@Override
	public native Object hModelGetBackpointer(long model);

	@Override
	public native int hJTSetBackpointer(long junctionTree, Object owner);
	
	@Override
	public native Object hJTGetBackpointer(long junctionTree);
	
	@Override
	public native int hCliqueSetBackpointer(long clique, Object owner);
	
	@Override
	public native Object hCliqueGetBackpointer(long clique);
	
	/**
	 * Lists are native values addressed by long. hListDelete and hListSetItem are declared void,
	 * so unlike most mutators here they return no status to the caller.
	 */
	@Override
	public native long hNewList(long size);
	
	@Override
	public native void hListDelete(long list);

	@Override
	public native long hListGetItem(long list, long offset);
	
	@Override
	public native void hListSetItem(long list, long offset, long item);
	
	/**
	 * Fetched from native code on every call rather than held in a Java constant.
	 */
	@Override
	public native double hINFINITY();
	
	@Override
	public native String hRemoveEscapeSequences(String text);
	
	/**
	 * These getters take no arguments, so they read state held by the loaded native library rather
	 * than any domain.
	 */
	@Override
	public native String hGetOrganization();
	
	@Override
	public native String hGetUserName();
	
	@Override
	public native String hGetPackageName();
	
	@Override
	public native String hGetAPIID();
	
	@Override
	public native String hGetBuildID();
	
	@Override
	public native String hGetROOTID();
	
	@Override
	public native int hGetSupportExpirationDate();
	
	/**
	 * Ambiguous regions, their solutions and uncertain edges are all longs.
	 * hAmbiguousRegionGetNext and hSolutionGetNext take and return the same type for walking from
	 * the first value.
	 */
	@Override
	public native long hDomainGetFirstAmbiguousRegion(long domain);

	@Override
	public native int hDomainLearnStructureNPC(long domain);

	@Override
	public native int hDomainUndoManualDecisions(long domain);

	@Override
	public native int hDomainDecideAutomatically(long domain);

	@Override
	public native long hAmbiguousRegionGetNext(long region);

	@Override
	public native int hAmbiguousRegionFindMinimalSolutions(long region);

	@Override
	public native long hAmbiguousRegionGetFirstSolution(long region);

	@Override
	public native long hSolutionGetNext(long solution);

	@Override
	public native long hSolutionGetEdges(long solution);

	@Override
	public native double hNodeGetDataIndependency(long from, long to);

	@Override
	public native double hNodeGetJMIScore(long node);

	@Override
	public native long hNodeGetPdagParents(long node);

	@Override
	public native long hNodeGetPdagNeighbors(long node);

	@Override
	public native int hNodeAddPdagParent(long node, long parent);

	@Override
	public native long hAmbiguousRegionGetEdges(long region);

	@Override
	public native long hUncertainEdgeGetFirstNode(long edge);

	@Override
	public native long hUncertainEdgeGetSecondNode(long edge);

	@Override
	public native int hUncertainEdgeManualDecision(long edge, int decision);
	
	@Override
	public native int hCCAddDomain(long theCC, long theDomain);
	
	@Override
	public native int hCCAddClasses(long theCC, long theClasses);
	
	/**
	 * Both take no argument and return an int, so they act on state held by the native library as
	 * a whole rather than on a single domain.
	 */
	@Override
	public native int hSetUpAndRunning();
	
	@Override
	public native int hSetNotRunning();

	@Override
	public native int hDomainCompileQualitatively(long theDomain);

	@Override
	public native int hDomainCompileQuantitatively(long theDomain);

	@Override
	public native int hDomainCollectEvidence(long theDomain);

	@Override
	public native int hDomainComputeSeparatorTables(long theDomain);

	@Override
	public native int hDomainModelRevision(long theDomain, long secs);

	@Override
	public native long hCliqueGetProbabilityTable(long clique);

	@Override
	public native long hVWDomainGetMarginal(long theDomain, long givenNodes);
	
	@Override
	public native int hDomainReclaimMemoryTables(long theDomain);

	@Override
	public native int hDomainBuildStructure(long theDomain, long theNodes, long theData, int theAlgorithm);

	@Override
	public native int hDomainPropagateZeros(long theDomain);
	
	@Override
	public native long hCliqueGetSeparatorProbabilityTable(long theClique, long j);
	
	@Override
	public native int hDomainComputeSeparatorTablesFrom(long theDomain, long theClique);
	
	@Override
	public native int hDomainMinimize(long theDomain);

	@Override
	public native int hDomainUpdatePolicies(long theDomain);

	@Override
	public native long hNodeGetRequisiteParents(long theNode);

	@Override
	public native long hNodeGetRequisiteAncestors(long theNode);

	@Override
	public native long hDomainGetNumberOfChanceNodes(long theDomain);

	@Override
	public native long hDomainGetNumberOfDecisionNodes(long theDomain);

	@Override
	public native long hDomainGetNumberOfUtilityNodes(long theDomain);

	@Override
	public native long hDomainGetNumberOfInstanceNodes(long theDomain);

	@Override
	public native long hNodeGetDecisionUtilities(long theNode);
	
	/**
	 * format is a Java char, a 16-bit UTF-16 unit passed to native code as a JNI jchar.
	 * hasColumnNames comes first, before fileName.
	 */
	@Override
	public native long hParseDataSet(boolean hasColumnNames, String fileName, char format, Object errorHandler);
	
	@Override
	public native long hNewDataSet();
	
	@Override
	public native int hDSDelete(long theDataSet);
	
	@Override
	public native long hDSGetNumberOfColumns(long theDataSet);
	
	@Override
	public native long hDSGetNumberOfRows(long theDataSet);
	
	/**
	 * The order is column, then row, in both the getter and hDSSetDataItem, so swapping them
	 * compiles but addresses a different cell.
	 */
	@Override
	public native String hDSGetDataItem(long theDataSet, long theColumn, long theRow);
	
	@Override
	public native int hDSSetDataItem(long theDataSet, long theColumn, long theRow, String theValue);
	
	@Override
	public native int hDSShiftColumnData(long theDataSet, long theColumn, long theForward);
	
	@Override
	public native long hDSCountData(long theDataSet, long theColumn, String theValue);
	
	@Override
	public native long hDSFindRow(long theDataSet, long theColumn, long theStart, String theValue);
	
	@Override
	public native String hDSGetColumnName(long theDataSet, long theColumn);
	
	@Override
	public native int hDSSetColumnName(long theDataSet, long theColumn, String theValue);
	
	@Override
	public native long hDSNewColumn(long theDataSet, String theValue);
	
	@Override
	public native long hDSNewRow(long theDataSet);
	
	@Override
	public native int hDSDeleteColumn(long theDataSet, long theColumn);
	
	@Override
	public native int hDSDeleteRow(long theDataSet, long theRow);

	@Override
	public native int hDSMoveRow(long theDataSet, long theRow, long theDestination);

	@Override
	public native int hDSMoveColumn(long theDataSet, long theColumn, long theDestination);
	
	@Override
	public native int hDSCopyColumn(long theDataSet, long theColumn, long theDestination);
	
	@Override
	public native boolean hDSColumnDataAreNumbers(long theDataSet, long theColumn);
	
	@Override
	public native boolean hDSColumnDataAreIntervals(long theDataSet, long theColumn);
	
	@Override
	public native boolean hDSColumnIsEmpty(long theDataSet, long theColumn);
	
	/**
	 * Returns a Java String[] produced by native code. Like hDSGetNumbers and the interval methods
	 * below, its result is a Java array rather than a long value.
	 */
	@Override
	public native String[] hDSGetDistinctValues(long theDataSet, long theColumn);
	
	@Override
	public native double[] hDSGetNumbers(long theDataSet, long theColumn, double theMissingValue);
	
	@Override
	public native double[] hDSDiscretizeColumn(long theDataSet, long theColumn, long theIntervals);
	
	@Override
	public native double[] hDSComputeIEMIntervals(long theDataSet, long theColumn, long theMaxIntervals);
	
	@Override
	public native double hDSComputeMean(long theDataSet, long theColumn);
	
	@Override
	public native double hDSComputeVariance(long theDataSet, long theColumn);
	
	@Override
	public native double hDSComputeKurtosis(long theDataSet, long theColumn);
	
	@Override
	public native double hDSComputeSkewness(long theDataSet, long theColumn);
	
	@Override
	public native double hDSComputeMeanAbsoluteError(long theDataSet, long theColumn1, long theColumn2);
	
	@Override
	public native double hDSComputeMeanAbsolutePercentageError(long theDataSet, long theColumn1, long theColumn2);
	
	@Override
	public native double hDSComputeMeanAbsoluteScaledError(long theDataSet, long theColumn1, long theColumn2);

	@Override
	public native int hNodeDoubleNumberOfIntervals(long theNode);

	@Override
	public native int hNodeHalveNumberOfIntervals(long theNode);

	/**
	 * theIntervals is a caller-supplied double[] passed by reference. It shares its type with the
	 * results of hDSDiscretizeColumn and hDSComputeIEMIntervals, so either can be passed here
	 * directly.
	 */
	@Override
	public native int hDSApplyDiscretization(long theDataSet, long theColumn, double[] theIntervals);	

	@Override
	public native int hDSReplaceValues(long theDataSet, long theColumn, String theOldVall, String theNewValue);

	@Override
	public native int hDSSortRows(long theDataSet, long theColumn);

	@Override
	public native int hDSSortRowsNumerically(long theDataSet, long theColumn, boolean theAscending);

	/**
	 * kind and states are long here, while hDomainNewNode takes its kind as an int. The two
	 * creation paths therefore accept different integer types for the same role.
	 */
	@Override
	public native long hDomainCreateDiscreteNode(Object theBackpointer, long theDomain, long theKind, long theStates);
	
	@Override
	public native int hDomainAddCases(long theDomain, long theDataSet, long theStart, long theEnd);

	/**
	 * theSeparator is a single UTF-16 char, so a multi-character separator cannot be expressed
	 * here or in hDSToCSVString.
	 */
	@Override
	public native int hDSSave(long theDataSet, String theFileName, char theSeparator);

	@Override
	public native String hDSToCSVString(long theDataSet, char theSeparator);

	/**
	 * JNI encodes an underscore in a method name as _1 in the native symbol. The functions behind
	 * this method and the next therefore carry that escaped form, not the plain name.
	 */
	@Override
	public native boolean h_restriction_allow_gui(boolean theValue);

	@Override
	public native boolean h_restriction_allow_plain(boolean theValue);

}
