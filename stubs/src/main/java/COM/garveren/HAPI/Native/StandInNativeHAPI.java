package COM.garveren.HAPI.Native;

import COM.garveren.HAPI.ExceptionGarveren;

/**
 * Stand-in for the native engine library (hgapi98-64 / hapi98-64), which cannot be had: every
 * native method of AbstractNativeHAPI done in plain Java on objects the stand-in holds (see
 * StandIn for handles and errors, StandInStructure, StandInExpressions, StandInNetFormat,
 * StandInInference, StandInAnalyses, StandInData, StandInCases, StandInLearning,
 * StandInStructureLearning and StandInSAS). Each method clears the pending error, and on failure
 * records it and returns the failure value its wrapper expects. The few natives that nothing calls
 * and whose meaning nothing shows answer "not implemented in the stand-in".
 * <p>
 * The stand-in has no licence: the licence queries answer false, hNewLicense fails, and
 * loadLibrary stops with the not-licensed message of the program's own loaders.
 */
public class StandInNativeHAPI extends AbstractNativeHAPI {

    /** The package name (no edition word). */
    static final String PACKAGE_NAME = "GARVEREN";
    /** Equal to NetworkModel.getJavaID(), which the program compares with getNativeID(). */
    static final String API_ID = "GARVEREN 9.8 (x64)";
    static final String BUILD_ID = "9.8";

    /**
     * Asks the licence question the program's loaders ask (DefaultNativeHAPI of 001 and 005):
     * the GUI while com.garveren.GUI reads "booting", else the plain Java API.
     */
    @Override
    protected void loadLibrary() {
        if ("booting".equals(System.getProperty("com.garveren.GUI"))) {
            if (allowGui()) {
                System.setProperty("com.garveren.GUI", "running");
            } else {
                throw new RuntimeException("Fatal: GARVEREN GUI not licensed.");
            }
        } else if (!allowPlain()) {
            throw new RuntimeException("Fatal: GARVEREN Java API not licensed.");
        }
    }

    /** The stand-in holds no licence for the GUI. */
    static boolean allowGui() {
        return false;
    }

    /** The stand-in holds no licence for the Java API. */
    static boolean allowPlain() {
        return false;
    }

    @Override
    public int hGetClock() {
        return StandIn.code(() -> (int) (System.nanoTime() / 1000000), -1);
    }

    @Override
    public long hNewLicense(String organization, String userName, String packageName, String apiId, long expirationYear, long expirationMonth, long expirationDay, long pointerSize) {
        return StandIn.handle(() -> { throw StandIn.fail(ExceptionGarveren.ERROR_INVALID_LICENSE, "Invalid license: the stand-in has no licence"); });
    }

    @Override
    public double hDomainApproximate(long domain, double errorBound) {
        return StandIn.real(() -> StandInAnalyses.approximate(StandIn.domain(domain), errorBound));
    }

    @Override
    public boolean hDomainCGEvidenceIsPropagated(long domain) {
        return StandIn.bool(() -> StandInInference.cgEvidenceIsPropagated(StandIn.domain(domain)));
    }

    @Override
    public int hDomainCompile(long domain) {
        return StandIn.status(() -> StandInInference.compile(StandIn.domain(domain)));
    }

    @Override
    public double hDomainCompress(long domain) {
        return StandIn.real(() -> StandInAnalyses.compress(StandIn.domain(domain)));
    }

    @Override
    public int hDomainDelete(long domain) {
        return StandIn.status(() -> StandInStructure.deleteDomain(StandIn.domain(domain)));
    }

    @Override
    public boolean hDomainEquilibriumIs(long domain, int equilibrium) {
        return StandIn.bool(() -> StandInInference.equilibriumIs(StandIn.domain(domain), equilibrium));
    }

    @Override
    public boolean hDomainEvidenceIsPropagated(long domain) {
        return StandIn.bool(() -> StandInInference.evidenceIsPropagated(StandIn.domain(domain)));
    }

    @Override
    public boolean hDomainEvidenceModeIs(long domain, int evidenceMode) {
        return StandIn.bool(() -> StandInInference.evidenceModeIs(StandIn.domain(domain), evidenceMode));
    }

    @Override
    public boolean hDomainEvidenceToPropagate(long domain) {
        return StandIn.bool(() -> StandInInference.evidenceToPropagate(StandIn.domain(domain)));
    }

    @Override
    public double hDomainGetApproximationConstant(long domain) {
        return StandIn.real(() -> StandInInference.of(StandIn.domain(domain)).approximationConstant);
    }

    @Override
    public String hDomainGetAttribute(long domain, String key) {
        return StandIn.object(() -> StandIn.net(domain).attributes.get(key));
    }

    @Override
    public long hDomainGetFirstAttribute(long domain) {
        return StandIn.handle(() -> SAttribute.chain(StandIn.net(domain).attributes));
    }

    @Override
    public double hDomainGetConflict(long domain) {
        return StandIn.real(() -> StandInInference.conflict(StandIn.domain(domain)));
    }

    @Override
    public int hDomainGetConvolution(long domain, long nodes, long iterationNode, long givenNodes, double[] result) {
        return StandIn.status(() -> StandInAnalyses.sampleConvolution(StandIn.domain(domain), StandIn.node(nodes), StandIn.node(iterationNode), StandIn.node(givenNodes), result));
    }

    @Override
    public long hDomainGetDConnectedNodes(long domain, long from, long conditionOn, long given) {
        return StandIn.handle(() -> StandInAnalyses.dConnected(StandIn.domain(domain), StandIn.nodes(from), StandIn.nodes(conditionOn), StandIn.nodes(given), true));
    }

    @Override
    public long hDomainGetDSeparatedNodes(long domain, long from, long conditionOn, long given) {
        return StandIn.handle(() -> StandInAnalyses.dConnected(StandIn.domain(domain), StandIn.nodes(from), StandIn.nodes(conditionOn), StandIn.nodes(given), false));
    }

    @Override
    public long hDomainGetEliminationOrder(long domain) {
        return StandIn.handle(() -> StandInInference.eliminationOrder(StandIn.domain(domain)));
    }

    @Override
    public long hDomainGetDecisionOrder(long domain) {
        return StandIn.handle(() -> StandIn.listOf(StandInInference.decisionOrder(StandIn.domain(domain))));
    }

    @Override
    public String hDomainGetFileName(long domain) {
        return StandIn.object(() -> StandIn.net(domain).fileName);
    }

    @Override
    public long hDomainGetFirstJunctionTree(long domain) {
        return StandIn.handle(() -> StandInInference.firstJunctionTree(StandIn.domain(domain)));
    }

    @Override
    public long hDomainGetFirstNode(long domain) {
        return StandIn.handle(() -> StandInStructure.firstNode(StandIn.net(domain)));
    }

    @Override
    public long hDomainGetMarginal(long domain, long nodes) {
        return StandIn.handle(() -> StandInInference.marginalTable(StandIn.domain(domain), StandIn.nodes(nodes)));
    }

    @Override
    public long hDomainGetNodeByName(long domain, String name) {
        return StandIn.handle(() -> StandIn.h(StandIn.net(domain).byName(name)));
    }

    @Override
    public long hDomainGetNodeWidth(long domain) {
        return StandIn.count(() -> StandIn.net(domain).nodeWidth);
    }

    @Override
    public long hDomainGetNodeHeight(long domain) {
        return StandIn.count(() -> StandIn.net(domain).nodeHeight);
    }

    @Override
    public int hDomainSetNodeSize(long domain, long width, long height) {
        return StandIn.status(() -> StandInStructure.setNodeSize(StandIn.net(domain), width, height));
    }

    @Override
    public double hDomainGetNormalizationConstant(long domain) {
        return StandIn.real(() -> StandInInference.normalizationConstant(StandIn.domain(domain)));
    }

    @Override
    public double hDomainGetExpectedUtility(long domain) {
        return StandIn.real(() -> StandInInference.totalExpectedUtility(StandIn.domain(domain)));
    }

    @Override
    public int hDomainInitialize(long domain) {
        return StandIn.status(() -> StandInInference.initialize(StandIn.domain(domain)));
    }

    @Override
    public boolean hDomainIsCompiled(long domain) {
        return StandIn.bool(() -> StandInInference.of(StandIn.domain(domain)).compiled);
    }

    @Override
    public boolean hDomainIsCompressed(long domain) {
        return StandIn.bool(() -> StandInInference.of(StandIn.domain(domain)).compressed);
    }

    @Override
    public boolean hDomainLikelihoodIsPropagated(long domain) {
        return StandIn.bool(() -> StandInInference.likelihoodIsPropagated(StandIn.domain(domain)));
    }

    @Override
    public long hDomainNewNode(Object owner, long domain, int kind, int type, int style) {
        return StandIn.handle(() -> StandInStructure.newNode(owner, StandIn.net(domain), kind, type, style));
    }

    @Override
    public int hDomainPropagate(long domain, int equilibrium, int evidenceMode) {
        return StandIn.status(() -> StandInInference.propagate(StandIn.domain(domain), equilibrium, evidenceMode));
    }

    @Override
    public int hDomainReportBeliefs(long domain) {
        return StandIn.status(() -> StandInAnalyses.reportBeliefs(StandIn.domain(domain), StandIn.domain(domain).nodes));
    }

    @Override
    public int hDomainResetInferenceEngine(long domain) {
        return StandIn.status(() -> StandInInference.resetInferenceEngine(StandIn.domain(domain)));
    }

    @Override
    public int hDomainRetractFindings(long domain) {
        return StandIn.status(() -> StandInInference.retractFindings(StandIn.domain(domain)));
    }

    @Override
    public int hDomainSaveAsKB(long domain, String fileName, String compression) {
        return StandIn.status(() -> StandInNetFormat.saveAsKB(StandIn.domain(domain), fileName, compression));
    }

    @Override
    public int hDomainSaveAsNet(long domain, String fileName) {
        return StandIn.status(() -> StandInNetFormat.saveAsNet(StandIn.net(domain), fileName));
    }

    @Override
    public String hDomainToNetString(long domain) {
        return StandIn.object(() -> StandInNetFormat.toNet(StandIn.net(domain)));
    }

    @Override
    public int hDomainSaveToMemory(long domain) {
        return StandIn.status(() -> StandInInference.saveToMemory(StandIn.domain(domain)));
    }

    @Override
    public int hDomainSetAttribute(long domain, String key, String value) {
        return StandIn.status(() -> StandInStructure.setAttribute(StandIn.net(domain).attributes, key, value));
    }

    @Override
    public int hDomainSetLogFile(long domain, String fileName, boolean trace) {
        return StandIn.status(() -> StandInStructure.setLogFile(StandIn.net(domain), fileName, trace));
    }

    @Override
    public int hDomainSimulate(long domain) {
        return StandIn.status(() -> StandInAnalyses.simulate(StandIn.domain(domain)));
    }

    @Override
    public boolean hDomainTablesToPropagate(long domain) {
        return StandIn.bool(() -> StandInInference.tablesToPropagate(StandIn.domain(domain)));
    }

    @Override
    public int hDomainTriangulate(long domain, int method) {
        return StandIn.status(() -> StandInInference.triangulate(StandIn.domain(domain), method));
    }

    @Override
    public int hDomainTriangulateDBN(long domain, int method) {
        return StandIn.status(() -> StandInAnalyses.triangulateDBN(StandIn.domain(domain), method, false));
    }

    @Override
    public int hDomainTriangulateDBNForBK(long domain, int method) {
        return StandIn.status(() -> StandInAnalyses.triangulateDBN(StandIn.domain(domain), method, true));
    }

    @Override
    public boolean hDomainIsTriangulatedForBK(long domain) {
        return StandIn.bool(() -> StandInAnalyses.isTriangulatedForBK(StandIn.domain(domain)));
    }

    @Override
    public int hDomainTriangulateDefault(long domain) {
        return StandIn.status(() -> StandInInference.triangulate(StandIn.domain(domain), 20));
    }

    @Override
    public int hDomainTriangulateWithOrder(long domain, long nodes) {
        return StandIn.status(() -> StandInInference.triangulateWithOrder(StandIn.domain(domain), StandIn.nodes(nodes)));
    }

    @Override
    public boolean hDomainIsTriangulated(long domain) {
        return StandIn.bool(() -> StandInInference.isTriangulated(StandIn.domain(domain)));
    }

    @Override
    public int hDomainUncompile(long domain) {
        return StandIn.status(() -> StandInInference.uncompile(StandIn.domain(domain)));
    }

    @Override
    public void javaUnCompile() {
        StandIn.run(() -> { });
    }

    @Override
    public int hDomainMoveDBNWindow(long domain, long mode) {
        return StandIn.status(() -> StandInAnalyses.moveWindow(StandIn.domain(domain), mode));
    }

    @Override
    public long hDomainGetDBNWindowOffset(long domain) {
        return StandIn.count(() -> StandInAnalyses.windowOffset(StandIn.domain(domain)));
    }

    @Override
    public int hDomainInitializeDBNWindow(long domain) {
        return StandIn.status(() -> StandInAnalyses.initializeWindow(StandIn.domain(domain)));
    }

    @Override
    public long hDomainGetConcurrencyLevel(long domain) {
        return StandIn.count(() -> StandInInference.setting(StandIn.domain(domain), 0));
    }

    @Override
    public int hDomainSetConcurrencyLevel(long domain, long level) {
        return StandIn.status(() -> StandInInference.setSetting(StandIn.domain(domain), 0, level));
    }

    @Override
    public long hDomainGetGrainSize(long domain) {
        return StandIn.count(() -> StandInInference.setting(StandIn.domain(domain), 1));
    }

    @Override
    public int hDomainSetGrainSize(long domain, long grain) {
        return StandIn.status(() -> StandInInference.setSetting(StandIn.domain(domain), 1, grain));
    }

    @Override
    public int hDomainGenerateTables(long domain) {
        return StandIn.status(() -> StandInExpressions.generateTables(StandIn.net(domain)));
    }

    @Override
    public int hDomainSeedRandom(long domain, int seed) {
        return StandIn.status(() -> StandInAnalyses.seed(StandIn.domain(domain), seed));
    }

    @Override
    public double hDomainGetUniformDeviate(long domain) {
        return StandIn.real(() -> StandInAnalyses.uniform(StandIn.domain(domain)));
    }

    @Override
    public double hDomainGetNormalDeviate(long domain, double mean, double variance) {
        return StandIn.real(() -> StandInAnalyses.normal(StandIn.domain(domain), mean, variance));
    }

    @Override
    public int hDomainSetMaxNumberOfSeparators(long domain, long maxSeparators) {
        return StandIn.status(() -> StandInInference.setSetting(StandIn.domain(domain), 2, maxSeparators));
    }

    @Override
    public long hDomainGetMaxNumberOfSeparators(long domain) {
        return StandIn.count(() -> StandInInference.setting(StandIn.domain(domain), 2));
    }

    @Override
    public int hDomainSetMaxSeparatorSize(long domain, long maxSeparatorSize) {
        return StandIn.status(() -> StandInInference.setSetting(StandIn.domain(domain), 3, maxSeparatorSize));
    }

    @Override
    public long hDomainGetMaxSeparatorSize(long domain) {
        return StandIn.count(() -> StandInInference.setting(StandIn.domain(domain), 3));
    }

    @Override
    public int hDomainSetInitialTriangulation(long domain, long method) {
        return StandIn.status(() -> StandInInference.of(StandIn.domain(domain)).initialTriangulation = StandIn.nodes(method));
    }

    @Override
    public void hDomainSetTriangulationParameters(long domain, double fillInMultiplicity, double fillInAdditive, double cliqueWeightMultiplicity) {
        StandIn.run(() -> StandInInference.of(StandIn.domain(domain)).triangulationParameters = new double[] {fillInMultiplicity, fillInAdditive, cliqueWeightMultiplicity});
    }

    @Override
    public int hDomainSetIJTNodes(long domain, long nodes) {
        return StandIn.status(() -> StandInInference.of(StandIn.domain(domain)).ijtNodes = StandIn.nodes(nodes));
    }

    @Override
    public int hDomainLearnStructure(long domain) {
        return StandIn.status(() -> StandInStructureLearning.learnPC(StandIn.domain(domain)));
    }

    @Override
    public int hDomainLearnTreeStructure(long domain, long data, long weightColumn) {
        return StandIn.status(() -> StandInStructureLearning.learnTree(StandIn.domain(domain), data == 0 ? null : StandIn.node(data), weightColumn == 0 ? null : StandIn.node(weightColumn)));
    }

    @Override
    public int hDomainLearnHNBStructure(long domain, long data) {
        return StandIn.status(() -> StandInStructureLearning.learnHNB(StandIn.domain(domain), StandIn.node(data)));
    }

    @Override
    public int hDomainFineTuneNBTables(long domain, long data) {
        return StandIn.status(() -> StandInLearning.fineTuneNB(StandIn.domain(domain), StandIn.node(data)));
    }

    @Override
    public int hDomainSetNBFineTuneLearningRate(long domain, double eta) {
        return StandIn.status(() -> StandInLearning.setNBRate(StandIn.domain(domain), eta));
    }

    @Override
    public double hDomainGetNBFineTuneLearningRate(long domain) {
        return StandIn.real(() -> StandInCases.store(StandIn.domain(domain)).nbRate);
    }

    @Override
    public int hDomainSetNBFineTuneIterationsLimit(long domain, long maxIterations) {
        return StandIn.status(() -> StandInLearning.setNBLimit(StandIn.domain(domain), maxIterations));
    }

    @Override
    public long hDomainGetNBFineTuneIterationsLimit(long domain) {
        return StandIn.count(() -> StandInCases.store(StandIn.domain(domain)).nbLimit);
    }

    @Override
    public long hDomainLearnFeatures(long domain, long data, long weightColumn) {
        return StandIn.handle(() -> StandInStructureLearning.learnFeatures(StandIn.domain(domain), StandIn.node(data), weightColumn));
    }

    @Override
    public int hDomainPerformMarginalIndependenceTests(long domain) {
        return StandIn.status(() -> StandInStructureLearning.marginalIndependenceTests(StandIn.domain(domain)));
    }

    @Override
    public int hDomainLearnGreedyStructure(long domain, int direction, long model) {
        return StandIn.status(() -> StandInStructureLearning.learnGreedy(StandIn.domain(domain), direction, model));
    }

    @Override
    public int hDomainSetSignificanceLevel(long domain, double level) {
        return StandIn.status(() -> StandInLearning.setSignificance(StandIn.domain(domain), level));
    }

    @Override
    public double hDomainGetSignificanceLevel(long domain) {
        return StandIn.real(() -> StandInCases.store(StandIn.domain(domain)).significance);
    }

    @Override
    public double hDomainGetLogNormalizationConstant(long domain) {
        return StandIn.real(() -> StandInInference.logNormalizationConstant(StandIn.domain(domain)));
    }

    @Override
    public int hDomainSetNumberOfCases(long domain, long nbrCases) {
        return StandIn.status(() -> StandInCases.setNumberOfCases(StandIn.domain(domain), nbrCases));
    }

    @Override
    public long hDomainNewCase(long domain) {
        return StandIn.count(() -> StandInCases.newCase(StandIn.domain(domain)));
    }

    @Override
    public long hDomainGetNumberOfCases(long domain) {
        return StandIn.count(() -> StandInCases.store(StandIn.domain(domain)).size);
    }

    @Override
    public int hDomainSetCaseCount(long domain, long c, double multiplicity) {
        return StandIn.status(() -> StandInCases.setCaseCount(StandIn.domain(domain), c, multiplicity));
    }

    @Override
    public double hDomainGetCaseCount(long domain, long c) {
        return StandIn.real(() -> StandInCases.caseCount(StandIn.domain(domain), c));
    }

    @Override
    public int hDomainEnterCase(long domain, long c) {
        return StandIn.status(() -> StandInCases.enterCase(StandIn.domain(domain), c));
    }

    @Override
    public int hDomainLearnTables(long domain) {
        return StandIn.status(() -> StandInLearning.learnTables(StandIn.domain(domain)));
    }

    @Override
    public int hDomainLearnClassTables(long domain) {
        return StandIn.status(() -> StandInLearning.learnClassTables(StandIn.domain(domain)));
    }

    @Override
    public long hDomainGetEMConcurrencyLevel(long domain) {
        return StandIn.count(() -> StandInCases.store(StandIn.domain(domain)).emConcurrency);
    }

    @Override
    public int hDomainSetEMConcurrencyLevel(long domain, long maxConcurrency) {
        return StandIn.status(() -> StandInLearning.setConcurrency(StandIn.domain(domain), maxConcurrency));
    }

    @Override
    public int hDomainSetLogLikelihoodTolerance(long domain, double epsilon) {
        return StandIn.status(() -> StandInLearning.setTolerance(StandIn.domain(domain), epsilon));
    }

    @Override
    public double hDomainGetLogLikelihoodTolerance(long domain) {
        return StandIn.real(() -> StandInCases.store(StandIn.domain(domain)).emTolerance);
    }

    @Override
    public int hDomainSetMaxNumberOfEMIterations(long domain, long nbrIterations) {
        return StandIn.status(() -> StandInLearning.setMaxIterations(StandIn.domain(domain), nbrIterations));
    }

    @Override
    public long hDomainGetMaxNumberOfEMIterations(long domain) {
        return StandIn.count(() -> StandInCases.store(StandIn.domain(domain)).emMaxIterations);
    }

    @Override
    public double hDomainGetLogLikelihood(long domain) {
        return StandIn.real(() -> StandInLearning.result(StandIn.domain(domain), 0));
    }

    @Override
    public double hDomainGetAIC(long domain) {
        return StandIn.real(() -> StandInLearning.result(StandIn.domain(domain), 1));
    }

    @Override
    public double hDomainGetBIC(long domain) {
        return StandIn.real(() -> StandInLearning.result(StandIn.domain(domain), 2));
    }

    @Override
    public int hDomainAdapt(long domain) {
        return StandIn.status(() -> StandInLearning.adapt(StandIn.domain(domain)));
    }

    @Override
    public int hDomainAdaptClassTablesUsingFractionalUpdate(long domain) {
        return StandIn.status(() -> StandInLearning.adaptClassTables(StandIn.domain(domain), false, 0));
    }

    @Override
    public int hDomainAdaptClassTablesUsingOnlineEM(long domain, double learningRate) {
        return StandIn.status(() -> StandInLearning.adaptClassTables(StandIn.domain(domain), true, learningRate));
    }

    @Override
    public int hDomainLearnClassTablesUsingFractionalUpdate(long domain, long data) {
        return StandIn.status(() -> StandInLearning.learnClassTablesSequentially(StandIn.domain(domain), data, false, 0));
    }

    @Override
    public int hDomainLearnClassTablesUsingOnlineEM(long domain, long data, double learningRate) {
        return StandIn.status(() -> StandInLearning.learnClassTablesSequentially(StandIn.domain(domain), data, true, learningRate));
    }

    @Override
    public int hDomainParseCase(long domain, String fileName, Object parser) {
        return StandIn.status(() -> StandInCases.parseCase(StandIn.domain(domain), fileName, parser));
    }

    @Override
    public int hDomainSaveCase(long domain, String fileName) {
        return StandIn.status(() -> StandInCases.saveCase(StandIn.domain(domain), fileName));
    }

    @Override
    public int hDomainParseCases(long domain, String fileName, Object parser) {
        return StandIn.status(() -> StandInCases.parseCases(StandIn.domain(domain), fileName, parser));
    }

    @Override
    public int hDomainSaveCases(long domain, String fileName, long firstCase, long lastCase, boolean includeDefaultCase, String delimiter, String unknown) {
        return StandIn.status(() -> StandInCases.saveCases(StandIn.domain(domain), fileName, firstCase, lastCase, includeDefaultCase, delimiter, unknown));
    }

    @Override
    public long hDomainParseNodes(long domain, String fileName, Object parser) {
        return StandIn.handle(() -> StandInNetFormat.parseNodes(StandIn.net(domain), fileName, parser));
    }

    @Override
    public int hDomainParseSASNodes(long domain, String fileName, Object parser) {
        return StandIn.status(() -> StandInSAS.parseNodes(StandIn.domain(domain), fileName, parser));
    }

    @Override
    public int hDomainParseSASLinks(long domain, String fileName, Object parser) {
        return StandIn.status(() -> StandInSAS.parseLinks(StandIn.domain(domain), fileName, parser));
    }

    @Override
    public int hDomainParseSASTable(long domain, String fileName, Object parser) {
        return StandIn.status(() -> StandInSAS.parseTable(StandIn.domain(domain), fileName, parser));
    }

    @Override
    public long hNewDomain(Object owner, long maxStates) {
        return StandIn.handle(() -> StandInStructure.newDomain(owner, null).h);
    }

    @Override
    public long hDomainClone(Object owner, long domain) {
        return StandIn.handle(() -> StandInStructure.cloneDomain(owner, StandIn.domain(domain)));
    }

    @Override
    public long hKBLoadDomain(Object owner, String fileName, String compression, long maxStates) {
        return StandIn.handle(() -> StandInNetFormat.loadDomain(owner, fileName, compression));
    }

    @Override
    public long hNetParseDomain(Object owner, String fileName, Object errorHandler, long maxStates) {
        return StandIn.handle(() -> StandInNetFormat.parseDomain(owner, fileName, errorHandler));
    }

    @Override
    public long hDomainCountCases(long domain, long caseNum) {
        return StandIn.handle(() -> StandInCases.countCases(StandIn.domain(domain), caseNum));
    }

    @Override
    public double hComputeProbabilityOfIndependence(long domain, long lst) {
        return StandIn.real(() -> StandInStructureLearning.probabilityOfIndependence(StandIn.node(domain), StandIn.node(lst)));
    }

    @Override
    public long hClassCreateDomain(Object owner, long theClass) {
        return StandIn.handle(() -> StandInStructure.createDomain(owner, StandIn.cls(theClass)));
    }

    @Override
    public long hClassCreateDBNDomain(Object owner, long theClass, long classOnly) {
        return StandIn.handle(() -> StandInAnalyses.createDBNDomain(owner, StandIn.cls(theClass), classOnly));
    }

    @Override
    public int hClassDelete(long theClass) {
        return StandIn.status(() -> StandIn.cls(theClass).delete());
    }

    @Override
    public Object hClassGetClassCollection(long theClass) {
        return StandIn.object(() -> StandIn.cls(theClass).cc.owner);
    }

    @Override
    public long hClassGetInputs(long theClass) {
        return StandIn.handle(() -> StandIn.listOf(StandIn.cls(theClass).inputs));
    }

    @Override
    public long hClassGetInstances(long theClass) {
        return StandIn.handle(() -> StandInStructure.instances(StandIn.cls(theClass)));
    }

    @Override
    public String hClassGetName(long theClass) {
        return StandIn.object(() -> StandIn.cls(theClass).name);
    }

    @Override
    public long hClassGetOutputs(long theClass) {
        return StandIn.handle(() -> StandIn.listOf(StandIn.cls(theClass).outputs));
    }

    @Override
    public long hClassNewInstance(Object owner, long theClass, long owningClass) {
        return StandIn.handle(() -> StandInStructure.newInstance(owner, StandIn.cls(theClass), StandIn.cls(owningClass)));
    }

    @Override
    public int hClassSetName(long theClass, String name) {
        return StandIn.status(() -> StandInStructure.setClassName(StandIn.cls(theClass), name));
    }

    @Override
    public int hCCDelete(long classCollection) {
        return StandIn.status(() -> StandInStructure.deleteClassCollection(StandIn.cc(classCollection)));
    }

    @Override
    public long hCCGetMembers(long classCollection) {
        return StandIn.handle(() -> StandIn.listOf(StandIn.cc(classCollection).classes));
    }

    @Override
    public long hCCNewClass(long classCollection) {
        return StandIn.handle(() -> StandInStructure.newClass(StandIn.cc(classCollection)).h);
    }

    @Override
    public long hCCGetClassByName(long classCollection, String name) {
        return StandIn.handle(() -> StandIn.h(StandIn.cc(classCollection).byName(name)));
    }

    @Override
    public int hCCSaveAsKB(long classCollection, String fileName, String compression) {
        return StandIn.status(() -> StandInNetFormat.saveAsKB(StandIn.cc(classCollection), fileName, compression));
    }

    @Override
    public int hCCSaveAsNet(long classCollection, String fileName) {
        return StandIn.status(() -> StandInNetFormat.saveAsNet(StandIn.cc(classCollection), fileName));
    }

    @Override
    public String hCCToNetString(long classCollection) {
        return StandIn.object(() -> StandInNetFormat.toNet(StandIn.cc(classCollection)));
    }

    @Override
    public int hNetParseClasses(String fileName, long maxStates, Object owner, Object errorHandler) {
        return StandIn.status(() -> StandInNetFormat.parseClasses(fileName, StandIn.cc(maxStates), errorHandler));
    }

    @Override
    public long hNewClassCollection(Object owner, long maxStates) {
        return StandIn.handle(() -> StandInStructure.newClassCollection(owner).h);
    }

    @Override
    public long hKBLoadClassCollection(Object owner, String fileName, String compression, long maxStates) {
        return StandIn.handle(() -> StandInNetFormat.loadClassCollection(owner, fileName, compression));
    }

    @Override
    public long hJTGetNext(long junctionTree) {
        return StandIn.handle(() -> StandInInference.nextJunctionTree(StandInInference.jt(junctionTree)));
    }

    @Override
    public long hJTGetCliques(long junctionTree) {
        return StandIn.handle(() -> StandIn.listOf(StandInInference.jt(junctionTree).cliques));
    }

    @Override
    public boolean hJTCGEvidenceIsPropagated(long junctionTree) {
        return StandIn.bool(() -> StandInInference.treeQuery(StandInInference.jt(junctionTree), 1));
    }

    @Override
    public boolean hJTEquilibriumIs(long junctionTree, int equilibrium) {
        return StandIn.bool(() -> StandInInference.equilibriumIs(StandInInference.jt(junctionTree).net, equilibrium));
    }

    @Override
    public boolean hJTEvidenceIsPropagated(long junctionTree) {
        return StandIn.bool(() -> StandInInference.treeQuery(StandInInference.jt(junctionTree), 0));
    }

    @Override
    public boolean hJTEvidenceModeIs(long junctionTree, int evidenceMode) {
        return StandIn.bool(() -> StandInInference.evidenceModeIs(StandInInference.jt(junctionTree).net, evidenceMode));
    }

    @Override
    public boolean hJTEvidenceToPropagate(long junctionTree) {
        return StandIn.bool(() -> StandInInference.treeQuery(StandInInference.jt(junctionTree), 3));
    }

    @Override
    public double hJTGetConflict(long junctionTree) {
        return StandIn.real(() -> StandInInference.conflict(StandInInference.jt(junctionTree)));
    }

    @Override
    public long hJTGetRoot(long junctionTree) {
        return StandIn.handle(() -> StandInInference.jt(junctionTree).root.h);
    }

    @Override
    public long hJTGetTotalSize(long junctionTree) {
        return StandIn.count(() -> StandInInference.totalSize(StandInInference.jt(junctionTree), false));
    }

    @Override
    public long hJTGetTotalCGSize(long junctionTree) {
        return StandIn.count(() -> StandInInference.totalSize(StandInInference.jt(junctionTree), true));
    }

    @Override
    public boolean hJTLikelihoodIsPropagated(long junctionTree) {
        return StandIn.bool(() -> StandInInference.treeQuery(StandInInference.jt(junctionTree), 2));
    }

    @Override
    public int hJTPropagate(long junctionTree, int equilibrium, int evidenceMode) {
        return StandIn.status(() -> StandInInference.propagate(StandInInference.jt(junctionTree).net, equilibrium, evidenceMode));
    }

    @Override
    public boolean hJTTablesToPropagate(long junctionTree) {
        return StandIn.bool(() -> StandInInference.tablesToPropagate(StandInInference.jt(junctionTree).net));
    }

    @Override
    public long hCliqueGetNeighbors(long clique) {
        return StandIn.handle(() -> StandIn.listOf(StandInInference.clique(clique).neighbors));
    }

    @Override
    public long hCliqueGetMembers(long clique) {
        return StandIn.handle(() -> StandIn.listOf(StandInInference.clique(clique).members));
    }

    @Override
    public long hCliqueGetJunctionTree(long clique) {
        return StandIn.handle(() -> StandInInference.clique(clique).tree.h);
    }

    @Override
    public int hCliquePropagate(long clique, int equilibrium, int evidenceMode) {
        return StandIn.status(() -> StandInInference.propagate(StandInInference.clique(clique).tree.net, equilibrium, evidenceMode));
    }

    @Override
    public double hCliqueGetConflict(long clique) {
        return StandIn.real(() -> StandInInference.conflict(StandInInference.clique(clique).tree));
    }

    @Override
    public int hModelDelete(long model) {
        return StandIn.status(() -> StandIn.model(model).delete());
    }

    @Override
    public long hModelGetNodes(long model) {
        return StandIn.handle(() -> StandIn.listOf(StandIn.model(model).nodes));
    }

    @Override
    public long hModelGetSize(long model) {
        return StandIn.count(() -> StandIn.model(model).size());
    }

    @Override
    public int hModelSetExpression(long model, long node, long expression) {
        return StandIn.status(() -> StandInExpressions.setExpression(StandIn.model(model), node, expression));
    }

    @Override
    public int hModelSetExpressionFromString(long model, long node, String expression, Object context) {
        return StandIn.status(() -> StandInExpressions.setExpression(StandIn.model(model), node, expression, context));
    }

    @Override
    public long hModelGetExpression(long model, long node) {
        return StandIn.handle(() -> StandIn.h(StandIn.model(model).expressions[StandIn.model(model).checkIndex(node)]));
    }

    @Override
    public int hModelSetNumberOfSamplesPerInterval(long model, long samplesPerInterval) {
        return StandIn.status(() -> StandInExpressions.setSamplesPerInterval(StandIn.model(model), samplesPerInterval));
    }

    @Override
    public long hModelGetNumberOfSamplesPerInterval(long model) {
        return StandIn.count(() -> StandIn.model(model).samplesPerInterval);
    }

    @Override
    public boolean hModelTableIsGenerated(long model) {
        return StandIn.bool(() -> StandInExpressions.tableIsGenerated(StandIn.model(model)));
    }

    @Override
    public long hLabelMakeExpression(String label) {
        return StandIn.handle(() -> StandInExpressions.label(label).h);
    }

    @Override
    public long hBooleanMakeExpression(boolean value) {
        return StandIn.handle(() -> SExpr.bool(value).h);
    }

    @Override
    public long hNumberMakeExpression(double value) {
        return StandIn.handle(() -> SExpr.number(value).h);
    }

    @Override
    public long hMakeCompositeExpression(int operator, long operands) {
        return StandIn.handle(() -> StandInExpressions.composite(operator, operands).h);
    }

    @Override
    public boolean hExpressionIsComposite(long expression) {
        return StandIn.bool(() -> StandIn.expr(expression).isComposite());
    }

    @Override
    public int hExpressionGetOperator(long expression) {
        return StandIn.code(() -> StandIn.expr(expression).op, 0);
    }

    @Override
    public long hExpressionGetOperands(long expression) {
        return StandIn.handle(() -> StandInExpressions.operands(StandIn.expr(expression)));
    }

    @Override
    public long hExpressionGetNode(long expression) {
        return StandIn.handle(() -> StandInExpressions.node(StandIn.expr(expression)));
    }

    @Override
    public double hExpressionGetNumber(long expression) {
        return StandIn.real(() -> StandInExpressions.number(StandIn.expr(expression)));
    }

    @Override
    public String hExpressionGetLabel(long expression) {
        return StandIn.object(() -> StandInExpressions.label(StandIn.expr(expression)));
    }

    @Override
    public boolean hExpressionGetBoolean(long expression) {
        return StandIn.bool(() -> StandInExpressions.bool(StandIn.expr(expression)));
    }

    @Override
    public int hExpressionDelete(long expression) {
        return StandIn.status(() -> StandIn.expr(expression).deleteTree());
    }

    @Override
    public long hStringParseExpression(String expression, long context, Object errorHandler) {
        return StandIn.handle(() -> StandInExpressions.parse(expression, StandIn.model(context), errorHandler).h);
    }

    @Override
    public String hExpressionToString(long expression) {
        return StandIn.object(() -> StandInExpressions.print(StandIn.expr(expression)));
    }

    @Override
    public long hNodeClone(Object owner, long node) {
        return StandIn.handle(() -> StandInStructure.cloneNode(owner, StandIn.node(node)));
    }

    @Override
    public long hNodeCreateTemporalClone(Object owner, long node) {
        return StandIn.handle(() -> StandInStructure.createTemporalClone(owner, StandIn.node(node)));
    }

    @Override
    public long hNodeGetTemporalClone(long node) {
        return StandIn.handle(() -> StandIn.h(StandIn.node(node).temporalClone));
    }

    @Override
    public long hNodeGetTemporalMaster(long node) {
        return StandIn.handle(() -> StandIn.h(StandIn.node(node).temporalMaster));
    }

    @Override
    public int hDomainComputeDBNPredictions(long domain, long n) {
        return StandIn.status(() -> StandInAnalyses.computePredictions(StandIn.domain(domain), n));
    }

    @Override
    public double hNodeGetPredictedBelief(long node, long k, long minusK) {
        return StandIn.real(() -> StandInAnalyses.predictedBelief(StandIn.node(node), k, minusK));
    }

    @Override
    public double hNodeGetPredictedMean(long node, long minusK) {
        return StandIn.real(() -> StandInAnalyses.predictedMoment(StandIn.node(node), minusK, 0));
    }

    @Override
    public double hNodeGetPredictedVariance(long node, long minusK) {
        return StandIn.real(() -> StandInAnalyses.predictedMoment(StandIn.node(node), minusK, 1));
    }

    @Override
    public double hNodeGetPredictedValue(long node, long minusK) {
        return StandIn.real(() -> StandInAnalyses.predictedValue(StandIn.node(node), minusK));
    }

    @Override
    public int hNodeAddParent(long node, long parent) {
        return StandIn.status(() -> StandIn.node(node).addParent(StandIn.node(parent)));
    }

    @Override
    public int hNodeSwitchParent(long node, long oldParent, long newParent) {
        return StandIn.status(() -> StandInStructure.switchParent(StandIn.node(node), StandIn.node(oldParent), StandIn.node(newParent)));
    }

    @Override
    public int hNodeReverseEdge(long node, long child) {
        return StandIn.status(() -> StandInStructure.reverseEdge(StandIn.node(node), StandIn.node(child)));
    }

    @Override
    public int hNodeDelete(long node) {
        return StandIn.status(() -> StandInStructure.deleteNode(StandIn.node(node)));
    }

    @Override
    public int hNodeEnterFinding(long node, long k, double finding) {
        return StandIn.status(() -> StandInInference.enterFinding(StandIn.node(node), k, finding));
    }

    @Override
    public int hNodeEnterValue(long node, double value) {
        return StandIn.status(() -> StandInInference.enterValue(StandIn.node(node), value));
    }

    @Override
    public boolean hNodeEvidenceIsEntered(long node) {
        return StandIn.bool(() -> StandInInference.evidenceIsEntered(StandIn.node(node)));
    }

    @Override
    public boolean hNodeEvidenceIsPropagated(long node) {
        return StandIn.bool(() -> StandInInference.evidenceIsPropagated(StandIn.node(node)));
    }

    @Override
    public boolean hNodeEvidenceToPropagate(long node) {
        return StandIn.bool(() -> StandInInference.evidenceToPropagate(StandIn.node(node)));
    }

    @Override
    public double hNodeGetAlpha(long node, long k) {
        return StandIn.real(() -> StandInInference.cgParameter(StandIn.node(node), 0, null, k));
    }

    @Override
    public String hNodeGetAttribute(long node, String key) {
        return StandIn.object(() -> StandIn.node(node).attributes.get(key));
    }

    @Override
    public double hNodeGetBelief(long node, long k) {
        return StandIn.real(() -> StandInInference.belief(StandIn.node(node), k));
    }

    @Override
    public double hNodeGetEntropy(long node) {
        return StandIn.real(() -> StandInAnalyses.entropy(StandIn.node(node)));
    }

    @Override
    public double hNodeGetMutualInformation(long node, long variables) {
        return StandIn.real(() -> StandInAnalyses.mutualInformation(StandIn.node(node), StandIn.node(variables)));
    }

    @Override
    public long hNodeGetMoralNeighbors(long node) {
        return StandIn.handle(() -> StandIn.listOf(StandIn.node(node).moralNeighbors()));
    }

    @Override
    public double hNodeGetBeta(long node, long k, long l) {
        return StandIn.real(() -> StandInInference.cgParameter(StandIn.node(node), 1, StandIn.node(k), l));
    }

    @Override
    public int hNodeGetCategory(long node) {
        return StandIn.code(() -> StandIn.node(node).category, 0);
    }

    @Override
    public long hNodeGetParents(long node) {
        return StandIn.handle(() -> StandIn.listOf(StandIn.node(node).parents));
    }

    @Override
    public long hNodeGetChildren(long node) {
        return StandIn.handle(() -> StandIn.listOf(StandIn.node(node).children));
    }

    @Override
    public long hNodeGetAncestors(long node) {
        return StandIn.handle(() -> StandIn.listOf(SNode.ancestors(StandIn.node(node))));
    }

    @Override
    public long hNodeGetDescendants(long node) {
        return StandIn.handle(() -> StandIn.listOf(SNode.descendants(StandIn.node(node))));
    }

    @Override
    public long hNodeGetDistribution(long node) {
        return StandIn.handle(() -> StandInInference.distribution(StandIn.node(node)));
    }

    @Override
    public long hNodeGetConvolution(long node, long index, long evidence) {
        return StandIn.handle(() -> StandInAnalyses.convolution(StandIn.node(node), StandIn.node(index), StandIn.node(evidence), null));
    }

    @Override
    public long hNodeGetTotalImpact(long node, long givenNodes, long evidenceNodes, long evidenceValues) {
        return StandIn.handle(() -> StandInAnalyses.convolution(StandIn.node(node), StandIn.node(givenNodes), StandIn.node(evidenceValues), StandIn.node(evidenceNodes)));
    }

    @Override
    public long hNodeGetHomeClass(long node) {
        return StandIn.handle(() -> StandIn.node(node).home.isClass ? StandIn.node(node).home.h : 0);
    }

    @Override
    public long hNodeGetHomeDomain(long node) {
        return StandIn.handle(() -> StandIn.node(node).home.isDomain ? StandIn.node(node).home.h : 0);
    }

    @Override
    public double hNodeGetEnteredFinding(long node, long k) {
        return StandIn.real(() -> StandInInference.enteredFinding(StandIn.node(node), k, false));
    }

    @Override
    public double hNodeGetEnteredValue(long node) {
        return StandIn.real(() -> StandInInference.enteredValue(StandIn.node(node), false));
    }

    @Override
    public double hNodeGetExpectedUtility(long node, long k) {
        return StandIn.real(() -> StandInInference.expectedUtility(StandIn.node(node), k));
    }

    @Override
    public double hNodeGetVarianceOfUtility(long node) {
        return StandIn.real(() -> StandInInference.utilityMoments(StandIn.node(node))[1]);
    }

    @Override
    public double hNodeGetMinUtility(long node) {
        return StandIn.real(() -> StandInInference.utilityMoments(StandIn.node(node))[2]);
    }

    @Override
    public double hNodeGetMaxUtility(long node) {
        return StandIn.real(() -> StandInInference.utilityMoments(StandIn.node(node))[3]);
    }

    @Override
    public double hNodeGetValue(long node) {
        return StandIn.real(() -> StandInAnalyses.value(StandIn.node(node)));
    }

    @Override
    public double hNodeGetGamma(long node, long k) {
        return StandIn.real(() -> StandInInference.cgParameter(StandIn.node(node), 2, null, k));
    }

    @Override
    public long hNodeGetJunctionTree(long node) {
        return StandIn.handle(() -> StandInInference.junctionTree(StandIn.node(node)));
    }

    @Override
    public int hNodeGetKind(long node) {
        return StandIn.code(() -> StandIn.node(node).kind, 0);
    }

    @Override
    public String hNodeGetLabel(long node) {
        return StandIn.object(() -> StandIn.node(node).label);
    }

    @Override
    public double hNodeGetMean(long node) {
        return StandIn.real(() -> StandInInference.mean(StandIn.node(node)));
    }

    @Override
    public long hNodeGetModel(long node) {
        return StandIn.handle(() -> StandIn.h(StandIn.node(node).model));
    }

    @Override
    public long hNodeNewModel(long node, long kind) {
        return StandIn.handle(() -> StandInExpressions.newModel(StandIn.node(node), StandIn.nodes(kind)).h);
    }

    @Override
    public String hNodeGetName(long node) {
        return StandIn.object(() -> StandIn.node(node).name);
    }

    @Override
    public long hNodeGetNext(long node) {
        return StandIn.handle(() -> StandInStructure.nextNode(StandIn.node(node)));
    }

    @Override
    public long hNodeGetNumberOfStates(long node) {
        return StandIn.count(() -> StandInStructure.numberOfStates(StandIn.node(node)));
    }

    @Override
    public int hNodeGetXCoordinate(long node) {
        return StandIn.code(() -> StandIn.node(node).x, -1);
    }

    @Override
    public int hNodeGetYCoordinate(long node) {
        return StandIn.code(() -> StandIn.node(node).y, -1);
    }

    @Override
    public double hNodeGetPropagatedFinding(long node, long k) {
        return StandIn.real(() -> StandInInference.enteredFinding(StandIn.node(node), k, true));
    }

    @Override
    public double hNodeGetPropagatedValue(long node) {
        return StandIn.real(() -> StandInInference.enteredValue(StandIn.node(node), true));
    }

    @Override
    public String hNodeGetStateLabel(long node, long k) {
        return StandIn.object(() -> StandInStructure.stateLabel(StandIn.node(node), k));
    }

    @Override
    public double hNodeGetStateValue(long node, long k) {
        return StandIn.real(() -> StandIn.node(node).stateValue(k));
    }

    @Override
    public long hNodeGetStateIndexFromLabel(long node, String label) {
        return StandIn.count(() -> StandIn.node(node).stateIndex(label));
    }

    @Override
    public long hNodeGetStateIndexFromValue(long node, double value) {
        return StandIn.count(() -> StandIn.node(node).stateIndexFromValue(value));
    }

    @Override
    public int hNodeGetSubtype(long node) {
        return StandIn.code(() -> StandIn.node(node).subtype, 0);
    }

    @Override
    public int hNodeSetDiscreteType(Object owner, long node, int kind, int states) {
        return StandIn.status(() -> StandInStructure.setDiscreteType(owner, StandIn.node(node), kind, states));
    }

    public int hNodeSetCategory(Object owner, long node) {
        return StandIn.status(() -> StandInStructure.setCategory(owner, StandIn.node(node)));
    }

    @Override
    public long hNodeGetTable(long node) {
        return StandIn.handle(() -> StandInStructure.table(StandIn.node(node)));
    }

    @Override
    public double hNodeGetVariance(long node) {
        return StandIn.real(() -> StandInInference.variance(StandIn.node(node)));
    }

    @Override
    public boolean hNodeLikelihoodIsEntered(long node) {
        return StandIn.bool(() -> StandInInference.likelihoodIsEntered(StandIn.node(node)));
    }

    @Override
    public boolean hNodeLikelihoodIsPropagated(long node) {
        return StandIn.bool(() -> StandInInference.likelihoodIsPropagated(StandIn.node(node)));
    }

    @Override
    public int hNodeRemoveParent(long node, long parent) {
        return StandIn.status(() -> StandIn.node(node).removeParent(StandIn.node(parent)));
    }

    @Override
    public int hNodeReportBeliefs(long node) {
        return StandIn.status(() -> StandInAnalyses.reportBeliefs(StandIn.node(node).home, java.util.Collections.singletonList(StandIn.node(node))));
    }

    @Override
    public int hNodeRetractFindings(long node) {
        return StandIn.status(() -> StandInInference.retractFindings(StandIn.node(node)));
    }

    @Override
    public int hNodeSelectState(long node, long state) {
        return StandIn.status(() -> StandInInference.selectState(StandIn.node(node), state));
    }

    @Override
    public long hNodeGetSelectedState(long node) {
        return StandIn.count(() -> StandInInference.selectedState(StandIn.node(node), false));
    }

    @Override
    public long hNodeGetPropagatedState(long node) {
        return StandIn.count(() -> StandInInference.selectedState(StandIn.node(node), true));
    }

    @Override
    public int hNodeSetAlpha(long node, double contribution, long k) {
        return StandIn.status(() -> StandInInference.setCgParameter(StandIn.node(node), 0, null, k, contribution));
    }

    @Override
    public int hNodeSetAttribute(long node, String key, String value) {
        return StandIn.status(() -> StandInStructure.setAttribute(StandIn.node(node).attributes, key, value));
    }

    @Override
    public int hNodeSetBeta(long node, double contribution, long k, long l) {
        return StandIn.status(() -> StandInInference.setCgParameter(StandIn.node(node), 1, StandIn.node(k), l, contribution));
    }

    @Override
    public int hNodeSetGamma(long node, double beta, long k) {
        return StandIn.status(() -> StandInInference.setCgParameter(StandIn.node(node), 2, null, k, beta));
    }

    @Override
    public int hNodeComputeSensitivityData(long node, long expression) {
        return StandIn.status(() -> StandInAnalyses.computeSensitivity(StandIn.node(node).home, java.util.Collections.singletonList(StandIn.node(node)), new long[] {expression}));
    }

    @Override
    public int hDomainComputeSensitivityData(long domain, long what, long[] givenNodes) {
        return StandIn.status(() -> StandInAnalyses.computeSensitivity(StandIn.domain(domain), StandIn.nodes(what), givenNodes));
    }

    @Override
    public int hNodeGetSensitivityConstants(long what, long given, long item, double[] data) {
        return StandIn.status(() -> StandInAnalyses.sensitivityConstants(StandIn.node(what), new long[] {given}, item, data));
    }

    @Override
    public int hNodeGetSensitivityConstants2(long what, long given, long what_item, long given_item, double[] data) {
        return StandIn.status(() -> StandInAnalyses.sensitivityConstants(StandIn.node(what), new long[] {given, what_item}, given_item, data));
    }

    @Override
    public long hDomainGetSensitivitySet(long domain, long expression) {
        return StandIn.handle(() -> StandInAnalyses.sensitivitySet(StandIn.domain(domain), expression));
    }

    @Override
    public int hDomainFindMAPConfigurations(long domain, long nodes, double threshold) {
        return StandIn.status(() -> StandInAnalyses.findMAP(StandIn.domain(domain), StandIn.nodes(nodes), threshold));
    }

    @Override
    public long hDomainGetNumberOfMAPConfigurations(long domain) {
        return StandIn.count(() -> StandInAnalyses.numberOfMAP(StandIn.domain(domain)));
    }

    @Override
    public long[] hDomainGetMAPConfiguration(long domain, long n) {
        return StandIn.object(() -> StandInAnalyses.mapConfiguration(StandIn.domain(domain), n));
    }

    @Override
    public double hDomainGetProbabilityOfMAPConfiguration(long domain, long n) {
        return StandIn.real(() -> StandInAnalyses.mapProbability(StandIn.domain(domain), n));
    }

    @Override
    public int hNodeComputeExplanationData(long node, long nodes, long cliques, long data, long kind) {
        return StandIn.status(() -> StandInAnalyses.computeExplanations(StandIn.node(node), nodes, cliques == 0 ? null : StandIn.node(cliques), data, kind));
    }

    @Override
    public long hDomainGetNumberOfExplanations(long domain) {
        return StandIn.count(() -> StandInAnalyses.numberOfExplanations(StandIn.domain(domain)));
    }

    @Override
    public long hDomainGetExplanation(long domain, long n) {
        return StandIn.handle(() -> StandInAnalyses.explanation(StandIn.domain(domain), n));
    }

    @Override
    public double hDomainGetExplanationScore(long domain, long n) {
        return StandIn.real(() -> StandInAnalyses.explanationScore(StandIn.domain(domain), n));
    }

    @Override
    public boolean hNodeIsBarren(long node) {
        return StandIn.bool(() -> StandInAnalyses.isBarren(StandIn.node(node)));
    }

    @Override
    public int hNodeSetLabel(long node, String label) {
        return StandIn.status(() -> StandInStructure.setLabel(StandIn.node(node), label));
    }

    @Override
    public int hNodeSetName(long node, String name) {
        return StandIn.status(() -> StandIn.node(node).setName(name));
    }

    @Override
    public int hNodeSetNumberOfStates(long node, long numberOfStates) {
        return StandIn.status(() -> StandIn.node(node).setNumberOfStates(numberOfStates));
    }

    @Override
    public int hNodeSetPosition(long node, int x, int y) {
        return StandIn.status(() -> StandInStructure.setPosition(StandIn.node(node), x, y));
    }

    @Override
    public int hNodeSetStateLabel(long node, long k, String label) {
        return StandIn.status(() -> StandIn.node(node).setStateLabel(k, label));
    }

    @Override
    public int hNodeSetStateValue(long node, long k, double value) {
        return StandIn.status(() -> StandInStructure.setStateValue(StandIn.node(node), k, value));
    }

    @Override
    public int hNodeReorderStates(long node, String[] labels) {
        return StandIn.status(() -> StandIn.node(node).reorderStates(labels));
    }

    @Override
    public long hNodeMakeExpression(long node) {
        return StandIn.handle(() -> SExpr.node(StandIn.node(node)).h);
    }

    @Override
    public long hNodeGetOutput(long node, long what) {
        return StandIn.handle(() -> StandInStructure.output(StandIn.node(node), StandIn.node(what)));
    }

    @Override
    public long hNodeGetOutputs(long node) {
        return StandIn.handle(() -> StandIn.listOf(StandInStructure.instanceNode(node).outputClones.values()));
    }

    @Override
    public long hNodeGetInstance(long node) {
        return StandIn.handle(() -> StandIn.h(StandIn.node(node).instance));
    }

    @Override
    public long hNodeGetMaster(long node) {
        return StandIn.handle(() -> StandIn.h(StandIn.node(node).master));
    }

    @Override
    public long hNodeGetInstanceClass(long node) {
        return StandIn.handle(() -> StandInStructure.instanceNode(node).instanceOf.h);
    }

    @Override
    public int hNodeSubstituteClass(long node, long owningClass) {
        return StandIn.status(() -> StandInStructure.substituteClass(StandIn.node(node), StandIn.cls(owningClass)));
    }

    @Override
    public int hNodeSetEdgeConstraint(long source_node, long target_node, int style) {
        return StandIn.status(() -> StandIn.node(source_node).setConstraint(StandIn.node(target_node), style));
    }

    @Override
    public int hNodeGetEdgeConstraint(long source_node, long target_node) {
        return StandIn.code(() -> StandIn.node(source_node).constraint(StandIn.node(target_node)), 0);
    }

    @Override
    public int hNodeSetInput(long node, long what, long where) {
        return StandIn.status(() -> StandInStructure.setInput(StandIn.node(node), StandIn.node(what), StandIn.node(where)));
    }

    @Override
    public int hNodeUnsetInput(long node, long what) {
        return StandIn.status(() -> StandInStructure.unsetInput(StandIn.node(node), StandIn.node(what)));
    }

    @Override
    public long hNodeGetInput(long node, long what) {
        return StandIn.handle(() -> StandInStructure.input(StandIn.node(node), StandIn.node(what)));
    }

    @Override
    public Object[] hNodeGetSource(long node) {
        return StandIn.object(() -> StandInCases.source(StandIn.node(node)));
    }

    @Override
    public void hDomainDeleteSourceLists(long domain) {
        StandIn.run(() -> StandInCases.deleteSourceLists(StandIn.domain(domain)));
    }

    @Override
    public boolean hNodeHasTable(long node) {
        return StandIn.bool(() -> StandIn.node(node).hasOwnTable());
    }

    @Override
    public boolean hNodeHasExperienceTable(long node) {
        return StandIn.bool(() -> StandIn.node(node).experience != null);
    }

    @Override
    public long hNodeGetExperienceTable(long node) {
        return StandIn.handle(() -> StandIn.node(node).experienceTable().h);
    }

    @Override
    public boolean hNodeHasFadingTable(long node) {
        return StandIn.bool(() -> StandIn.node(node).fading != null);
    }

    @Override
    public long hNodeGetFadingTable(long node) {
        return StandIn.handle(() -> StandIn.node(node).fadingTable().h);
    }

    @Override
    public int hNodeGenerateTable(long node) {
        return StandIn.status(() -> StandInExpressions.generateTable(StandIn.node(node)));
    }

    @Override
    public long hNodeGetSampledState(long node) {
        return StandIn.count(() -> StandInAnalyses.sampledState(StandIn.node(node)));
    }

    @Override
    public double hNodeGetSampledValue(long node) {
        return StandIn.real(() -> StandInAnalyses.sampledValue(StandIn.node(node)));
    }

    @Override
    public double hNodeGetSampledUtility(long node) {
        return StandIn.real(() -> StandInAnalyses.sampledUtility(StandIn.node(node)));
    }

    @Override
    public int hNodeSetCaseState(long node, long c, long k) {
        return StandIn.status(() -> StandInCases.setCaseState(StandIn.node(node), c, k));
    }

    @Override
    public int hNodeUnsetCase(long node, long c) {
        return StandIn.status(() -> StandInCases.unsetCase(StandIn.node(node), c));
    }

    @Override
    public boolean hNodeCaseIsSet(long node, long c) {
        return StandIn.bool(() -> StandInCases.caseIsSet(StandIn.node(node), c));
    }

    @Override
    public long hNodeGetCaseState(long node, long c) {
        return StandIn.count(() -> StandInCases.caseState(StandIn.node(node), c));
    }

    @Override
    public double hNodeGetCaseValue(long node, long c) {
        return StandIn.real(() -> StandInCases.caseValue(StandIn.node(node), c));
    }

    @Override
    public int hNodeSetCaseValue(long node, long c, double value) {
        return StandIn.status(() -> StandInCases.setCaseValue(StandIn.node(node), c, value));
    }

    @Override
    public long hNodeGetFirstAttribute(long node) {
        return StandIn.handle(() -> SAttribute.chain(StandIn.node(node).attributes));
    }

    @Override
    public int hNodeAddToInputs(long node) {
        return StandIn.status(() -> StandInStructure.addToInputs(StandIn.node(node)));
    }

    @Override
    public int hNodeAddToOutputs(long node) {
        return StandIn.status(() -> StandInStructure.addToOutputs(StandIn.node(node)));
    }

    @Override
    public int hNodeRemoveFromInputs(long node) {
        return StandIn.status(() -> StandInStructure.removeFromInputs(StandIn.node(node)));
    }

    @Override
    public int hNodeRemoveFromOutputs(long node) {
        return StandIn.status(() -> StandInStructure.removeFromOutputs(StandIn.node(node)));
    }

    @Override
    public long hNodeGetConflictClique(long node) {
        return StandIn.handle(() -> StandInInference.conflictClique(StandIn.node(node)));
    }

    @Override
    public double hNodeGetQuantile(long node, double probability) {
        return StandIn.real(() -> StandInAnalyses.quantile(StandIn.node(node), probability));
    }

    @Override
    public int hTableDelete(long table) {
        return StandIn.status(() -> StandInStructure.deleteTable(StandIn.table(table)));
    }

    @Override
    public double hTableGetCovariance(long table, long variableX, long variableY, long offset) {
        return StandIn.real(() -> StandInAnalyses.tableMoment(StandIn.table(table), variableX, StandIn.node(variableY), StandIn.node(offset)));
    }

    @Override
    public int hTableGetData(long table, double[] array, long offset, long increment) {
        return StandIn.status(() -> StandInStructure.getData(StandIn.table(table), array, offset, increment));
    }

    @Override
    public int hTableSetData(long table, double[] array, long offset, long increment) {
        return StandIn.status(() -> StandInStructure.setData(StandIn.table(table), array, offset, increment));
    }

    @Override
    public double hTableGetDataItem(long table, long what) {
        return StandIn.real(() -> StandIn.table(table).data[StandIn.table(table).checkIndex(what)]);
    }

    @Override
    public int hTableSetDataItem(long table, long what, double value) {
        return StandIn.status(() -> StandInStructure.setDataItem(StandIn.table(table), what, value));
    }

    @Override
    public int hTableSetAllDataItems(long table, double value) {
        return StandIn.status(() -> StandInStructure.setAllDataItems(StandIn.table(table), value));
    }

    @Override
    public double hTableGetMean(long table, long variable, long offset) {
        return StandIn.real(() -> StandInAnalyses.tableMoment(StandIn.table(table), variable, StandIn.node(offset), null));
    }

    @Override
    public long hTableGetNodes(long table) {
        return StandIn.handle(() -> StandIn.listOf(StandIn.table(table).nodes));
    }

    @Override
    public long hTableGetSize(long table) {
        return StandIn.count(() -> StandIn.table(table).size());
    }

    @Override
    public long hTableGetCGSize(long table) {
        return StandIn.count(() -> StandInStructure.cgSize(StandIn.table(table)));
    }

    @Override
    public double hTableGetVariance(long table, long variable, long offset) {
        return StandIn.real(() -> StandInAnalyses.tableMoment(StandIn.table(table), variable, StandIn.node(offset), StandIn.node(offset)));
    }

    @Override
    public int hTableReorderNodes(long table, long order) {
        return StandIn.status(() -> StandInStructure.reorderNodes(StandIn.table(table), StandIn.nodes(order)));
    }

    @Override
    public int hTableGetConfigurationFromIndex(long table, long[] item, long what) {
        return StandIn.status(() -> StandIn.table(table).configuration(what, item));
    }

    @Override
    public long hTableGetIndexFromConfiguration(long table, long[] item) {
        return StandIn.count(() -> StandIn.table(table).index(item));
    }

    @Override
    public double hTableComputeProbabilityOfInterval(long table, double min, double max) {
        return StandIn.real(() -> StandInAnalyses.probabilityOfInterval(StandIn.table(table), min, max));
    }

    @Override
    public long hTableGetMarginal(long table, long offsets, int kind) {
        return StandIn.handle(() -> StandInAnalyses.tableMarginal(StandIn.table(table), StandIn.nodes(offsets), kind));
    }

    @Override
    public int hTableUpdate(long table, long kind) {
        return StandIn.status(() -> StandInStructure.update(StandIn.table(table), StandIn.table(kind)));
    }

    @Override
    public int hTableMultiply(long table, long kind) {
        return StandIn.status(() -> StandInStructure.multiply(StandIn.table(table), StandIn.table(kind), false));
    }

    @Override
    public int hTableDivide(long table, long kind) {
        return StandIn.status(() -> StandInStructure.multiply(StandIn.table(table), StandIn.table(kind), true));
    }

    @Override
    public long hNodeGetLinkStrength(long from, long to) {
        return StandIn.handle(() -> StandInAnalyses.linkStrength(StandIn.node(from), StandIn.node(to)));
    }

    @Override
    public long hAttributeGetNext(long attribute) {
        return StandIn.handle(() -> StandIn.h(StandIn.attribute(attribute).next));
    }

    @Override
    public String hAttributeGetValue(long attribute) {
        return StandIn.object(() -> StandIn.attribute(attribute).value);
    }

    @Override
    public String hAttributeGetKey(long attribute) {
        return StandIn.object(() -> StandIn.attribute(attribute).key);
    }

    @Override
    public int hErrorCode() {
        return StandIn.errorCode();
    }

    @Override
    public String hErrorDescription(int theErrorCode) {
        return StandIn.errorDescription(theErrorCode);
    }

    @Override
    public int hDomainSetBackpointer(long domain, Object owner) {
        return StandIn.status(() -> StandIn.domain(domain).owner = owner);
    }

    @Override
    public Object hDomainGetBackpointer(long domain) {
        return StandIn.object(() -> StandIn.net(domain).owner);
    }

    @Override
    public int hClassSetBackpointer(long theClass, Object owner) {
        return StandIn.status(() -> StandIn.cls(theClass).classOwner = owner);
    }

    @Override
    public Object hClassGetBackpointer(long theClass) {
        return StandIn.object(() -> StandIn.cls(theClass).classOwner);
    }

    @Override
    public int hNodeSetBackpointer(long node, Object owner) {
        return StandIn.status(() -> StandIn.node(node).owner = owner);
    }

    @Override
    public Object hNodeGetBackpointer(long node) {
        return StandIn.object(() -> StandIn.node(node).owner);
    }

    @Override
    public Object hNodeGetHomeBackpointer(long node) {
        return StandIn.object(() -> StandIn.node(node).home.backpointer());
    }

    @Override
    public int hTableSetBackpointer(long table, Object owner) {
        return StandIn.status(() -> StandIn.table(table).owner = owner);
    }

    @Override
    public Object hTableGetBackpointer(long table) {
        return StandIn.object(() -> StandIn.table(table).owner);
    }

    @Override
    public int hModelSetBackpointer(long model, Object owner) {
        return StandIn.status(() -> StandIn.model(model).owner = owner);
    }

    @Override
    public Object hModelGetBackpointer(long model) {
        return StandIn.object(() -> StandIn.model(model).owner);
    }

    @Override
    public int hJTSetBackpointer(long junctionTree, Object owner) {
        return StandIn.status(() -> StandInInference.jt(junctionTree).owner = owner);
    }

    @Override
    public Object hJTGetBackpointer(long junctionTree) {
        return StandIn.object(() -> StandInInference.jt(junctionTree).owner);
    }

    @Override
    public int hCliqueSetBackpointer(long clique, Object owner) {
        return StandIn.status(() -> StandInInference.clique(clique).owner = owner);
    }

    @Override
    public Object hCliqueGetBackpointer(long clique) {
        return StandIn.object(() -> StandInInference.clique(clique).owner);
    }

    @Override
    public long hNewList(long size) {
        return StandIn.handle(() -> new SList(size).h);
    }

    @Override
    public void hListDelete(long list) {
        StandIn.keep(() -> StandInStructure.deleteList(list));
    }

    @Override
    public long hListGetItem(long list, long offset) {
        return StandIn.handle(() -> StandIn.list(list).get(offset));
    }

    @Override
    public void hListSetItem(long list, long offset, long item) {
        StandIn.keep(() -> StandIn.list(list).set(offset, item));
    }

    @Override
    public double hINFINITY() {
        return StandIn.real(() -> Double.POSITIVE_INFINITY);
    }

    @Override
    public String hRemoveEscapeSequences(String text) {
        return StandIn.object(() -> StandInNetFormat.unescape(text));
    }

    @Override
    public String hGetOrganization() {
        return StandIn.object(() -> "");
    }

    @Override
    public String hGetUserName() {
        return StandIn.object(() -> "");
    }

    @Override
    public String hGetPackageName() {
        return StandIn.object(() -> PACKAGE_NAME);
    }

    @Override
    public String hGetAPIID() {
        return StandIn.object(() -> API_ID);
    }

    @Override
    public String hGetBuildID() {
        return StandIn.object(() -> BUILD_ID);
    }

    @Override
    public String hGetROOTID() {
        return StandIn.object(() -> BUILD_ID);
    }

    @Override
    public int hGetSupportExpirationDate() {
        return StandIn.code(() -> 0, 0);
    }

    @Override
    public long hDomainGetFirstAmbiguousRegion(long domain) {
        return StandIn.handle(() -> StandInStructureLearning.firstRegion(StandIn.domain(domain)));
    }

    @Override
    public int hDomainLearnStructureNPC(long domain) {
        return StandIn.status(() -> StandInStructureLearning.learnNPC(StandIn.domain(domain)));
    }

    @Override
    public int hDomainUndoManualDecisions(long domain) {
        return StandIn.status(() -> StandInStructureLearning.undoManualDecisions(StandIn.domain(domain)));
    }

    @Override
    public int hDomainDecideAutomatically(long domain) {
        return StandIn.status(() -> StandInStructureLearning.decideAutomatically(StandIn.domain(domain)));
    }

    @Override
    public long hAmbiguousRegionGetNext(long region) {
        return StandIn.handle(() -> StandIn.h(StandInStructureLearning.region(region).next));
    }

    @Override
    public int hAmbiguousRegionFindMinimalSolutions(long region) {
        return StandIn.status(() -> StandInStructureLearning.findMinimalSolutions(StandInStructureLearning.region(region)));
    }

    @Override
    public long hAmbiguousRegionGetFirstSolution(long region) {
        return StandIn.handle(() -> StandIn.h(StandInStructureLearning.region(region).firstSolution));
    }

    @Override
    public long hSolutionGetNext(long solution) {
        return StandIn.handle(() -> StandIn.h(StandIn.get(solution, StandInStructureLearning.SSolution.class, "solution").next));
    }

    @Override
    public long hSolutionGetEdges(long solution) {
        return StandIn.handle(() -> StandIn.listOf(StandIn.get(solution, StandInStructureLearning.SSolution.class, "solution").edges));
    }

    @Override
    public double hNodeGetDataIndependency(long from, long to) {
        return StandIn.real(() -> StandInStructureLearning.dataIndependency(StandIn.node(from), StandIn.node(to)));
    }

    @Override
    public double hNodeGetJMIScore(long node) {
        return StandIn.real(() -> StandInStructureLearning.jmiScore(StandIn.node(node)));
    }

    @Override
    public long hNodeGetPdagParents(long node) {
        return StandIn.handle(() -> StandInStructureLearning.pdag(StandIn.node(node), true));
    }

    @Override
    public long hNodeGetPdagNeighbors(long node) {
        return StandIn.handle(() -> StandInStructureLearning.pdag(StandIn.node(node), false));
    }

    @Override
    public int hNodeAddPdagParent(long node, long parent) {
        return StandIn.status(() -> StandInStructureLearning.addPdagParent(StandIn.node(node), StandIn.node(parent)));
    }

    @Override
    public long hAmbiguousRegionGetEdges(long region) {
        return StandIn.handle(() -> StandInStructureLearning.regionEdges(StandInStructureLearning.region(region)));
    }

    @Override
    public long hUncertainEdgeGetFirstNode(long edge) {
        return StandIn.handle(() -> StandInStructureLearning.edgeNode(StandInStructureLearning.edge(edge), true));
    }

    @Override
    public long hUncertainEdgeGetSecondNode(long edge) {
        return StandIn.handle(() -> StandInStructureLearning.edgeNode(StandInStructureLearning.edge(edge), false));
    }

    @Override
    public int hUncertainEdgeManualDecision(long edge, int decision) {
        return StandIn.status(() -> StandInStructureLearning.manualDecision(StandInStructureLearning.edge(edge), decision));
    }

    @Override
    public int hCCAddDomain(long theCC, long theDomain) {
        return StandIn.status(() -> StandInStructure.addDomain(StandIn.cc(theCC), StandIn.domain(theDomain)));
    }

    @Override
    public int hCCAddClasses(long theCC, long theClasses) {
        return StandIn.status(() -> StandInNetFormat.addClasses(StandIn.cc(theCC), StandIn.cc(theClasses)));
    }

    @Override
    public int hSetUpAndRunning() {
        return StandIn.code(() -> 0, 0);
    }

    @Override
    public int hSetNotRunning() {
        return StandIn.code(() -> 0, 0);
    }

    @Override
    public int hDomainCompileQualitatively(long theDomain) {
        return StandIn.status(() -> StandInInference.compileQualitatively(StandIn.domain(theDomain)));
    }

    @Override
    public int hDomainCompileQuantitatively(long theDomain) {
        return StandIn.status(() -> StandInInference.compileQuantitatively(StandIn.domain(theDomain)));
    }

    @Override
    public int hDomainCollectEvidence(long theDomain) {
        return StandIn.status(() -> { throw StandIn.todo("hDomainCollectEvidence"); });
    }

    @Override
    public int hDomainComputeSeparatorTables(long theDomain) {
        return StandIn.status(() -> { throw StandIn.todo("hDomainComputeSeparatorTables"); });
    }

    @Override
    public int hDomainModelRevision(long theDomain, long secs) {
        return StandIn.status(() -> { throw StandIn.todo("hDomainModelRevision"); });
    }

    @Override
    public long hCliqueGetProbabilityTable(long clique) {
        return StandIn.handle(() -> StandInInference.cliqueTable(StandInInference.clique(clique), null));
    }

    @Override
    public long hVWDomainGetMarginal(long theDomain, long givenNodes) {
        return StandIn.handle(() -> { throw StandIn.todo("hVWDomainGetMarginal"); });
    }

    @Override
    public int hDomainReclaimMemoryTables(long theDomain) {
        return StandIn.status(() -> StandInInference.compiled(StandIn.domain(theDomain)));
    }

    @Override
    public int hDomainBuildStructure(long theDomain, long theNodes, long theData, int theAlgorithm) {
        return StandIn.status(() -> { throw StandIn.todo("hDomainBuildStructure"); });
    }

    @Override
    public int hDomainPropagateZeros(long theDomain) {
        return StandIn.status(() -> { throw StandIn.todo("hDomainPropagateZeros"); });
    }

    @Override
    public long hCliqueGetSeparatorProbabilityTable(long theClique, long j) {
        return StandIn.handle(() -> StandInInference.separatorTable(StandInInference.clique(theClique), j));
    }

    @Override
    public int hDomainComputeSeparatorTablesFrom(long theDomain, long theClique) {
        return StandIn.status(() -> { throw StandIn.todo("hDomainComputeSeparatorTablesFrom"); });
    }

    @Override
    public int hDomainMinimize(long theDomain) {
        return StandIn.status(() -> { throw StandIn.todo("hDomainMinimize"); });
    }

    @Override
    public int hDomainUpdatePolicies(long theDomain) {
        return StandIn.status(() -> StandInInference.updatePolicies(StandIn.domain(theDomain)));
    }

    @Override
    public long hNodeGetRequisiteParents(long theNode) {
        return StandIn.handle(() -> StandIn.listOf(StandInAnalyses.requisiteParents(StandIn.node(theNode))));
    }

    @Override
    public long hNodeGetRequisiteAncestors(long theNode) {
        return StandIn.handle(() -> StandIn.listOf(StandInAnalyses.requisiteAncestors(StandIn.node(theNode))));
    }

    @Override
    public long hDomainGetNumberOfChanceNodes(long theDomain) {
        return StandIn.count(() -> StandIn.net(theDomain).count(SNode.CHANCE));
    }

    @Override
    public long hDomainGetNumberOfDecisionNodes(long theDomain) {
        return StandIn.count(() -> StandIn.net(theDomain).count(SNode.DECISION));
    }

    @Override
    public long hDomainGetNumberOfUtilityNodes(long theDomain) {
        return StandIn.count(() -> StandIn.net(theDomain).count(SNode.UTILITY));
    }

    @Override
    public long hDomainGetNumberOfInstanceNodes(long theDomain) {
        return StandIn.count(() -> StandIn.net(theDomain).count(SNode.INSTANCE));
    }

    @Override
    public long hNodeGetDecisionUtilities(long theNode) {
        return StandIn.handle(() -> StandInInference.decisionUtilitiesTable(StandIn.node(theNode)));
    }

    @Override
    public long hParseDataSet(boolean hasColumnNames, String fileName, char format, Object errorHandler) {
        return StandIn.handle(() -> StandInData.parse(hasColumnNames, fileName, format, errorHandler));
    }

    @Override
    public long hNewDataSet() {
        return StandIn.handle(() -> StandInData.newDataSet());
    }

    @Override
    public int hDSDelete(long theDataSet) {
        return StandIn.status(() -> StandInData.ds(theDataSet).dispose());
    }

    @Override
    public long hDSGetNumberOfColumns(long theDataSet) {
        return StandIn.count(() -> StandInData.ds(theDataSet).columns.size());
    }

    @Override
    public long hDSGetNumberOfRows(long theDataSet) {
        return StandIn.count(() -> StandInData.ds(theDataSet).rows);
    }

    @Override
    public String hDSGetDataItem(long theDataSet, long theColumn, long theRow) {
        return StandIn.object(() -> StandInData.item(StandInData.ds(theDataSet), theColumn, theRow));
    }

    @Override
    public int hDSSetDataItem(long theDataSet, long theColumn, long theRow, String theValue) {
        return StandIn.status(() -> StandInData.setItem(StandInData.ds(theDataSet), theColumn, theRow, theValue));
    }

    @Override
    public int hDSShiftColumnData(long theDataSet, long theColumn, long theForward) {
        return StandIn.status(() -> StandInData.shiftColumn(StandInData.ds(theDataSet), theColumn, theForward));
    }

    @Override
    public long hDSCountData(long theDataSet, long theColumn, String theValue) {
        return StandIn.count(() -> StandInData.countData(StandInData.ds(theDataSet), theColumn, theValue));
    }

    @Override
    public long hDSFindRow(long theDataSet, long theColumn, long theStart, String theValue) {
        return StandIn.count(() -> StandInData.findRow(StandInData.ds(theDataSet), theColumn, theStart, theValue));
    }

    @Override
    public String hDSGetColumnName(long theDataSet, long theColumn) {
        return StandIn.object(() -> StandInData.columnName(StandInData.ds(theDataSet), theColumn));
    }

    @Override
    public int hDSSetColumnName(long theDataSet, long theColumn, String theValue) {
        return StandIn.status(() -> StandInData.setColumnName(StandInData.ds(theDataSet), theColumn, theValue));
    }

    @Override
    public long hDSNewColumn(long theDataSet, String theValue) {
        return StandIn.count(() -> StandInData.newColumn(StandInData.ds(theDataSet), theValue));
    }

    @Override
    public long hDSNewRow(long theDataSet) {
        return StandIn.count(() -> StandInData.ds(theDataSet).addRow());
    }

    @Override
    public int hDSDeleteColumn(long theDataSet, long theColumn) {
        return StandIn.status(() -> StandInData.deleteColumn(StandInData.ds(theDataSet), theColumn));
    }

    @Override
    public int hDSDeleteRow(long theDataSet, long theRow) {
        return StandIn.status(() -> StandInData.deleteRow(StandInData.ds(theDataSet), theRow));
    }

    @Override
    public int hDSMoveRow(long theDataSet, long theRow, long theDestination) {
        return StandIn.status(() -> StandInData.moveRow(StandInData.ds(theDataSet), theRow, theDestination));
    }

    @Override
    public int hDSMoveColumn(long theDataSet, long theColumn, long theDestination) {
        return StandIn.status(() -> StandInData.moveColumn(StandInData.ds(theDataSet), theColumn, theDestination));
    }

    @Override
    public int hDSCopyColumn(long theDataSet, long theColumn, long theDestination) {
        return StandIn.status(() -> StandInData.copyColumn(StandInData.ds(theDataSet), theColumn, theDestination));
    }

    @Override
    public boolean hDSColumnDataAreNumbers(long theDataSet, long theColumn) {
        return StandIn.bool(() -> StandInData.columnAreNumbers(StandInData.ds(theDataSet), theColumn, false));
    }

    @Override
    public boolean hDSColumnDataAreIntervals(long theDataSet, long theColumn) {
        return StandIn.bool(() -> StandInData.columnAreNumbers(StandInData.ds(theDataSet), theColumn, true));
    }

    @Override
    public boolean hDSColumnIsEmpty(long theDataSet, long theColumn) {
        return StandIn.bool(() -> StandInData.columnIsEmpty(StandInData.ds(theDataSet), theColumn));
    }

    @Override
    public String[] hDSGetDistinctValues(long theDataSet, long theColumn) {
        return StandIn.object(() -> StandInData.distinctValues(StandInData.ds(theDataSet), theColumn));
    }

    @Override
    public double[] hDSGetNumbers(long theDataSet, long theColumn, double theMissingValue) {
        return StandIn.object(() -> StandInData.numbers(StandInData.ds(theDataSet), theColumn, theMissingValue));
    }

    @Override
    public double[] hDSDiscretizeColumn(long theDataSet, long theColumn, long theIntervals) {
        return StandIn.object(() -> StandInData.discretize(StandInData.ds(theDataSet), theColumn, theIntervals));
    }

    @Override
    public double[] hDSComputeIEMIntervals(long theDataSet, long theColumn, long theMaxIntervals) {
        return StandIn.object(() -> StandInData.iemIntervals(StandInData.ds(theDataSet), theColumn, theMaxIntervals));
    }

    @Override
    public double hDSComputeMean(long theDataSet, long theColumn) {
        return StandIn.real(() -> StandInData.mean(StandInData.ds(theDataSet), theColumn));
    }

    @Override
    public double hDSComputeVariance(long theDataSet, long theColumn) {
        return StandIn.real(() -> StandInData.variance(StandInData.ds(theDataSet), theColumn));
    }

    @Override
    public double hDSComputeKurtosis(long theDataSet, long theColumn) {
        return StandIn.real(() -> StandInData.kurtosis(StandInData.ds(theDataSet), theColumn));
    }

    @Override
    public double hDSComputeSkewness(long theDataSet, long theColumn) {
        return StandIn.real(() -> StandInData.skewness(StandInData.ds(theDataSet), theColumn));
    }

    @Override
    public double hDSComputeMeanAbsoluteError(long theDataSet, long theColumn1, long theColumn2) {
        return StandIn.real(() -> StandInData.meanAbsoluteError(StandInData.ds(theDataSet), theColumn1, theColumn2));
    }

    @Override
    public double hDSComputeMeanAbsolutePercentageError(long theDataSet, long theColumn1, long theColumn2) {
        return StandIn.real(() -> StandInData.meanAbsolutePercentageError(StandInData.ds(theDataSet), theColumn1, theColumn2));
    }

    @Override
    public double hDSComputeMeanAbsoluteScaledError(long theDataSet, long theColumn1, long theColumn2) {
        return StandIn.real(() -> StandInData.meanAbsoluteScaledError(StandInData.ds(theDataSet), theColumn1, theColumn2));
    }

    @Override
    public int hNodeDoubleNumberOfIntervals(long theNode) {
        return StandIn.status(() -> StandInStructure.doubleIntervals(StandIn.node(theNode)));
    }

    @Override
    public int hNodeHalveNumberOfIntervals(long theNode) {
        return StandIn.status(() -> StandInStructure.halveIntervals(StandIn.node(theNode)));
    }

    @Override
    public int hDSApplyDiscretization(long theDataSet, long theColumn, double[] theIntervals) {
        return StandIn.status(() -> StandInData.applyDiscretization(StandInData.ds(theDataSet), theColumn, theIntervals));
    }

    @Override
    public int hDSReplaceValues(long theDataSet, long theColumn, String theOldVall, String theNewValue) {
        return StandIn.status(() -> StandInData.replaceValues(StandInData.ds(theDataSet), theColumn, theOldVall, theNewValue));
    }

    @Override
    public int hDSSortRows(long theDataSet, long theColumn) {
        return StandIn.status(() -> StandInData.sortRows(StandInData.ds(theDataSet), theColumn));
    }

    @Override
    public int hDSSortRowsNumerically(long theDataSet, long theColumn, boolean theAscending) {
        return StandIn.status(() -> StandInData.sortRowsNumerically(StandInData.ds(theDataSet), theColumn, theAscending));
    }

    @Override
    public long hDomainCreateDiscreteNode(Object theBackpointer, long theDomain, long theKind, long theStates) {
        return StandIn.handle(() -> StandInCases.createDiscreteNode(theBackpointer, StandIn.net(theDomain), StandInData.ds(theKind), theStates));
    }

    @Override
    public int hDomainAddCases(long theDomain, long theDataSet, long theStart, long theEnd) {
        return StandIn.status(() -> StandInCases.addCases(StandIn.domain(theDomain), StandInData.ds(theDataSet), theStart, theEnd));
    }

    @Override
    public int hDSSave(long theDataSet, String theFileName, char theSeparator) {
        return StandIn.status(() -> StandInData.save(StandInData.ds(theDataSet), theFileName, theSeparator));
    }

    @Override
    public String hDSToCSVString(long theDataSet, char theSeparator) {
        return StandIn.object(() -> StandInData.toCSV(StandInData.ds(theDataSet), theSeparator));
    }

    @Override
    public boolean h_restriction_allow_gui(boolean theValue) {
        return allowGui();
    }

    @Override
    public boolean h_restriction_allow_plain(boolean theValue) {
        return allowPlain();
    }
}
