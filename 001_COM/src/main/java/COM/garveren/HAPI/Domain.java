/*
 * Domain is a Java handle to a native domain object, held in the inherited modelPeer, and forwards
 * almost every operation to HAPI.nativeHAPI. Native failures are turned into ExceptionGarveren in
 * one of four ways: a zero handle, a negative numeric result, a null array, or an int status
 * passed to throwException. For results that carry no error sign, the no-argument throwException
 * is called after the call returns. Instances are created by the constructors, which load, parse,
 * create or build from a Class, or by convert, which reuses the wrapper stored as the native
 * backpointer. Shared Java-side state is only the ambiguous-region cache, plus the monitor that
 * the synchronized methods lock.
 */
package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

import java.util.ListIterator;

/**
 * Implementing Cloneable lets Object.clone, reached through super.clone in clone, copy the fields
 * instead of throwing CloneNotSupportedException. modelPeer is not declared here, so it is
 * inherited through NetworkModel.
 */
public class Domain
    extends NetworkModel
    implements Cloneable
{
  /**
   * The two equilibrium constants carry codes 11 and 12. propagate and equilibriumIs send only the
   * wrapped int across the native call and never the object itself.
   */
  public final static Equilibrium H_EQUILIBRIUM_SUM = new Equilibrium(11);

  public final static Equilibrium H_EQUILIBRIUM_MAX = new Equilibrium(12);

  /**
   * The evidence-mode constants carry codes 20 and 21. propagate and evidenceModeIs reject a null
   * mode with ExceptionUsage before any native call is made.
   */
  public final static EvidenceMode H_EVIDENCE_MODE_NORMAL = new EvidenceMode(20);

  public final static EvidenceMode H_EVIDENCE_MODE_FAST_RETRACTION = new EvidenceMode(21);

  /**
   * These triangulation-method constants serve triangulate, triangulateDBN, triangulateDBNForBK
   * and the compile overload that takes a method. Their codes run from 15 to 20 but not in
   * declaration order: the best-greedy constant holds 20, and the total-weight constant declared
   * after it holds 19.
   */
  public final static TriangulationMethod H_TM_CLIQUE_SIZE = new TriangulationMethod(15);

  public final static TriangulationMethod H_TM_CLIQUE_WEIGHT = new TriangulationMethod(16);

  public final static TriangulationMethod H_TM_FILL_IN_SIZE = new TriangulationMethod(17);

  public final static TriangulationMethod H_TM_FILL_IN_WEIGHT = new TriangulationMethod(18);

  public final static TriangulationMethod H_TM_BEST_GREEDY = new TriangulationMethod(20);

  public final static TriangulationMethod H_TM_TOTAL_WEIGHT = new TriangulationMethod(19);

  /**
   * This is a lazily filled cache of region wrappers built by getAmbiguousRegions, and null means
   * there is no cache yet. deleteAmbiguousRegions deletes the wrappers and resets the field to
   * null in delete, in both structure-learning calls and in the two decision calls, so the next
   * getAmbiguousRegions walks the native chain again.
   */
  private AmbiguousRegionList ambiguousRegions = null;

/**
 * See <a href="hapi.htm#h_domain_new"><TT>h_domain_new</TT></a>.
 *
 * @throws        ExceptionGarveren
 */
  public Domain()
    throws ExceptionGarveren
  {
    // The new Java object is handed to the native creation call, as every public constructor here
    // does. The handle-wrapping constructor instead registers the backpointer with a separate
    // call.
    modelPeer = HAPI.nativeHAPI.hNewDomain(this, 0);
    // A zero handle marks failure. The no-argument throwException is expected to raise the pending
    // error here, and the assert records that execution never continues with a zero handle.
    if (modelPeer == 0) {
      ExceptionGarveren.throwException();
    }
    assert (modelPeer != 0);
  }

/**
 * See <a href="hapi.htm#h_domain_kb_load_domain"><TT>
 * h_domain_kb_load_domain</TT></a>.
 *
 * @param         hkbFileName
 * @param         password
 * @throws        ExceptionGarveren
 */
  public Domain(String hkbFileName, String password)
    throws ExceptionGarveren
  {
    // A null file name raises ExceptionUsage before native code sees it. password is not checked
    // and may be null, which the one-argument constructor relies on.
    if (hkbFileName == null) {
      throw new ExceptionUsage("Argument 'hkbFileName' is 'null'");
    }
    modelPeer =
        HAPI.nativeHAPI.hKBLoadDomain(this, hkbFileName, password, 0);
    if (modelPeer == 0) {
      ExceptionGarveren.throwException();
    }
    assert (modelPeer != 0);
  }

/**
 * See <a href="hapi.htm#h_domain_kb_load_domain"><TT>
 * h_domain_kb_load_domain</TT></a>.
 *
 * @param         hkbFileName
 * @throws        ExceptionGarveren
 */
  public Domain(String hkbFileName)
    throws ExceptionGarveren
  {
    // The cast picks the (String, String) constructor. A bare null would match both this one and
    // the (String, ParseListener) one, and the call would not compile.
    this(hkbFileName,(String)null);
  }

/**
 * See <a href="hapi.htm#h_domain_net_parse_domain">
 * <TT>h_domain_net_parse_domain</TT></a>.
 *
 * @param         netStringOrFileName
 * @param         object
 * @throws        ExceptionGarveren
 */
  public Domain(String netStringOrFileName, ParseListener object)
    throws ExceptionGarveren
  {
    // Only the string argument is checked. The ParseListener is passed on unchanged, even when it
    // is null.
    if (netStringOrFileName == null) {
      throw new ExceptionUsage("Argument 'netStringOrFileName' is 'null'");
    }
    modelPeer =
        HAPI.nativeHAPI.hNetParseDomain(this, netStringOrFileName, object, 0);
    if (modelPeer == 0) {
      ExceptionGarveren.throwException();
    }
    assert (modelPeer != 0);
  }

/**
 * See <a  href="hapi.htm#h_domain_class_create_domain"><TT>
 * h_domain_class_create_domain</TT></a>.
 *
 * @param         cls
 * @throws        ExceptionGarveren
 */
  public Domain(Class cls)
    throws ExceptionGarveren
  {
    // Class here is this package's Class type, not java.lang.Class: a type in the same package
    // shadows the implicit java.lang import, and isAlive and getClassCollection are not
    // java.lang.Class methods. A null or dead class raises ExceptionArgumentNotAlive before any
    // native work.
    if ((cls == null) || !cls.isAlive()) {
      throw new ExceptionArgumentNotAlive();
    } else {
      // getNodes is called on every member of the class's collection, and the returned lists are
      // thrown away. The calls are made only for their effect, and they finish before
      // hClassCreateDomain runs, so whatever they prepare is in place for the native build.
      for (ListIterator i = cls.getClassCollection().getMembers().listIterator(); i.hasNext(); ) {
        ((Class)i.next()).getNodes();
      }
      modelPeer = HAPI.nativeHAPI.hClassCreateDomain(this, cls.modelPeer);
      if (modelPeer == 0) {
        ExceptionGarveren.throwException();
      }
      assert (modelPeer != 0);
    }
  }

  /**
   * This constructor wraps a native domain that already exists and has no Java wrapper registered
   * yet. convert uses it after its backpointer lookup comes back null.
   */
  protected Domain(long domainPeer)
    throws ExceptionGarveren
  {
    assert (domainPeer != 0);
    modelPeer = domainPeer;
    // The object registers itself as the backpointer for the handle. From then on, convert returns
    // this same object for the handle instead of creating another.
    ExceptionGarveren.throwException(
        HAPI.nativeHAPI.hDomainSetBackpointer(modelPeer, this));
  }

  protected static Domain convert(long domainPeer)
    throws ExceptionGarveren
  {
    // A zero handle is treated as a failed native call, and the pending error is raised.
    if (domainPeer == 0) {
      ExceptionGarveren.throwException();
      return null;                                 //for compiler!
    } else {
      // The backpointer stored on the native side is the existing Java wrapper, so repeated
      // conversions of one handle yield one Domain object. Only when none is stored is a new
      // wrapper built, and that wrapper registers itself.
      Domain domain =
          (Domain)HAPI.nativeHAPI.hDomainGetBackpointer(domainPeer);
      if (domain == null) {
        domain = new Domain(domainPeer);
      }
      return domain;
    }
  }

/**
 * See
 * <a href="hapi.htm#h_domain_clone"><TT>h_domain_clone</TT></a>.
 *
 * @return     Object
 * @nohelp
 */
  public Object clone()
    throws CloneNotSupportedException
  {
    // Any ExceptionGarveren raised while copying is rethrown as CloneNotSupportedException. The
    // signature of clone admits no other checked exception.
    try {
      // oldPeer is read from this object. After super.clone the copy still holds this same handle,
      // until the native clone below replaces it.
      long oldPeer = thisPeer();
      Domain domain = (Domain)super.clone();
      // super.clone copies the cache reference too. Clearing it keeps a later delete or
      // structure-learning call on the copy from deleting region wrappers that belong to the
      // original.
      domain.ambiguousRegions = null;

      // The copy gets its own native domain, cloned from the original's handle. The copy's wrapper
      // is passed in as the constructors pass theirs, and a zero result means the native clone
      // failed.
      domain.modelPeer = HAPI.nativeHAPI.hDomainClone(domain, oldPeer);
      if (domain.modelPeer == 0) {
        ExceptionGarveren.throwException();
      }
      assert (domain.modelPeer != 0);
      return domain;
    } catch (ExceptionGarveren eh) {
      throw new CloneNotSupportedException(eh.toString());
    }
  }

/**
 * See <a href="hapi.htm#h_domain_delete"><TT>h_domain_delete</TT></a>.
 *
 * @throws        ExceptionGarveren
 * @nohelp
 */
  public void delete()
    throws ExceptionGarveren
  {
    // The handle is fetched first, so a failure inside thisPeer is raised before the region cache
    // is touched. The region wrappers are then deleted before the native domain they came from.
    long peer = thisPeer();

    deleteAmbiguousRegions();
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainDelete(peer));
    // After the native delete reports success, the assert checks that this wrapper now reports
    // itself as not alive.
    assert (!isAlive());
  }

/**
 * See <a href="hapi.htm#h_domain_approximate"><TT>h_domain_approximate</TT>
 * </a>.
 *
 * @param         epsilon
 * @return        double
 * @throws        ExceptionGarveren
 */
  public double approximate(double epsilon)
    throws ExceptionGarveren
  {
    // A negative remainder signals failure. Any value from 0 upward, 0 included, is returned as
    // the result.
    double remainder = HAPI.nativeHAPI.hDomainApproximate(thisPeer(), epsilon);
    if (remainder < 0) {
      ExceptionGarveren.throwException();
    }
    return remainder;
  }

/**
 * See <a
 * href="hapi.htm#h_domain_cg_evidence_is_propagated"><TT>h_domain_cg_evidence_is_propagated</TT></a>.
 *
 * @return        boolean
 * @throws        ExceptionGarveren
 */
  public boolean cgEvidenceIsPropagated()
    throws ExceptionGarveren
  {
    // A boolean has no spare value for an error, so the pending-error check runs after every call.
    // It returns normally on success, and the query result passes through.
    boolean propagated =
        HAPI.nativeHAPI.hDomainCGEvidenceIsPropagated(thisPeer());
    ExceptionGarveren.throwException();
    return propagated;
  }

/**
 * See <a href="hapi.htm#h_domain_compile"><TT>h_domain_compile</TT></a>.
 * <I>This function is thread safe.</I>
 *
 * @throws        ExceptionGarveren
 */
  public synchronized void compile()
    throws ExceptionGarveren
  {
    // The int status from the native compile goes to throwException, which turns a failing status
    // into an exception. A successful compile returns silently.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainCompile(thisPeer()));
  }

/**
 * See <a href="hapi.htm#h_domain_compile"><TT>h_domain_compile</TT></a>.
 * <I>This function is thread safe.</I>
 *
 * @param         buckets
 * @throws        ExceptionGarveren
 */
  public synchronized void compile(NodeList buckets)
    throws ExceptionGarveren
  {
    // Triangulation uses the caller's elimination buckets first. If that throws, nothing has been
    // compiled yet and the exception passes straight out.
    triangulate(buckets);
    try {
      // Both methods synchronize on this Domain, and Java monitors are reentrant, so the nested
      // compile call proceeds. If compilation fails, uncompile is called to reverse the work done
      // so far, and then the original exception is rethrown. An exception thrown by uncompile
      // itself would replace it.
      compile();
    } catch (ExceptionGarveren eh) {
      uncompile();
      throw eh;
    }
  }

/**
 * See <a href="hapi.htm#h_domain_compile"><TT>h_domain_compile</TT></a>.
 * <I>This function is thread safe.</I>
 *
 * @param         tm
 * @throws        ExceptionGarveren
 */
  public synchronized void compile(TriangulationMethod tm)
    throws ExceptionGarveren
  {
    // triangulate checks tm for null, so a missing method raises ExceptionUsage before compile is
    // tried and before any rollback is needed.
    triangulate(tm);
    try {
      // The failure handling matches the bucket-based overload: uncompile runs, then the compile
      // exception is rethrown.
      compile();
    } catch (ExceptionGarveren eh) {
      uncompile();
      throw eh;
    }
  }

/**
 * See <a href="hapi.htm#h_domain_compress"><TT>h_domain_compress</TT></a>.
 *
 * @return        double
 * @throws        ExceptionGarveren
 */
  public double compress()
    throws ExceptionGarveren
  {
    // A negative compression factor signals failure. Any other value is returned unchanged.
    double compressionFactor =
        HAPI.nativeHAPI.hDomainCompress(thisPeer());
    if (compressionFactor < 0) {
      ExceptionGarveren.throwException();
    }
    return compressionFactor;
  }

/**
 * See <a href="hapi.htm#h_domain_equilibrium_is"><TT>h_domain_equilibrium_is</TT></a>.
 *
 * @param         equilibrium
 * @return        boolean
 * @throws        ExceptionGarveren
 */
  public boolean equilibriumIs(Equilibrium equilibrium)
    throws ExceptionGarveren
  {
    // Without this check the null argument would fail later with a NullPointerException on .value.
    // It raises ExceptionUsage instead.
    if (equilibrium == null) {
      throw new ExceptionUsage("Argument 'equilibrium' is 'null'");
    }
    // Only the wrapped code crosses the native boundary; for example, H_EQUILIBRIUM_MAX sends 12.
    // Because the result is a boolean, the pending-error check follows.
    boolean b = HAPI.nativeHAPI.hDomainEquilibriumIs(thisPeer(), equilibrium.value);
    ExceptionGarveren.throwException();
    return b;
  }

/**
 * See <a href="hapi.htm#h_domain_evidence_is_propagated"><TT>h_domain_evidence_is_propagated</TT></a>.
 *
 * @return        boolean
 * @throws        ExceptionGarveren
 */
  public boolean evidenceIsPropagated()
    throws ExceptionGarveren
  {
    boolean propagated =
        HAPI.nativeHAPI.hDomainEvidenceIsPropagated(thisPeer());
    ExceptionGarveren.throwException();
    return propagated;
  }

/**
 * See <a href="hapi.htm#h_domain_evidence_mode_is"><TT>h_domain_evidence_mode_is</TT></a>.
 *
 * @param         evidenceMode
 * @return        boolean
 * @throws        ExceptionGarveren
 */
  public boolean evidenceModeIs(EvidenceMode evidenceMode)
    throws ExceptionGarveren
  {
    // A null mode is rejected here, before .value is read.
    if (evidenceMode == null) {
      throw new ExceptionUsage("Argument 'evidenceMode' is 'null'");
    }
    // H_EVIDENCE_MODE_FAST_RETRACTION sends 21 and the normal mode sends 20. The boolean answer is
    // returned only after the pending-error check.
    boolean b =
        HAPI.nativeHAPI.hDomainEvidenceModeIs(thisPeer(), evidenceMode.value);
    ExceptionGarveren.throwException();
    return b;
  }

/**
 * See <a href="hapi.htm#h_domain_evidence_to_propagate"><TT>h_domain_evidence_to_propagate</TT></a>.
 *
 * @return        boolean
 * @throws        ExceptionGarveren
 */
  public boolean evidenceToPropagate()
    throws ExceptionGarveren
  {
    // The answer comes back as a boolean, so failure can be detected only by the pending-error
    // check that follows.
    boolean propagationNeeded =
        HAPI.nativeHAPI.hDomainEvidenceToPropagate(thisPeer());
    ExceptionGarveren.throwException();
    return propagationNeeded;
  }

/**
 * See <a href="hapi.htm#h_domain_get_approximation_constant"><TT>h_domain_get_approximation_constant</TT></a>.
 * <I>This function is thread safe.</I>
 *
 * @return        double
 * @throws        ExceptionGarveren
 */
  public synchronized double getApproximationConstant()
    throws ExceptionGarveren
  {
    // A negative value signals failure, and 0 is returned as a valid constant. The method is
    // synchronized, so it cannot interleave with propagate or compile running on the same Domain.
    double ac =
        HAPI.nativeHAPI.hDomainGetApproximationConstant(thisPeer());
    if (ac < 0) {
      ExceptionGarveren.throwException();
    }
    return ac;
  }

/**
 * See <a href="hapi.htm#h_domain_get_conflict"><TT>h_domain_get_conflict</TT></a>.
 * <I>This function is thread safe.</I>
 *
 * @return        double
 * @throws        ExceptionGarveren
 */
  public synchronized double getConflict()
    throws ExceptionGarveren
  {
    // A negative conflict value signals failure. Everything from 0 upward is returned to the
    // caller.
    double conflict = HAPI.nativeHAPI.hDomainGetConflict(thisPeer());
    if (conflict < 0) {
      ExceptionGarveren.throwException();
    }
    return conflict;
  }

/**
 * See <a href="hapi.htm#h_domain_get_elimination_order"><TT>h_domain_get_elimination_order</TT></a>.
 *
 * @return        NodeList
 * @throws        ExceptionGarveren
 */
  public NodeList getEliminationOrder()
    throws ExceptionGarveren
  {
    // No Java-side check is made on the returned native list handle before NodeList wraps it.
    return new NodeList(
               HAPI.nativeHAPI.hDomainGetEliminationOrder(thisPeer()));
  }

/**
 * See <a href="hapi.htm#h_domain_get_first_junction_tree"><TT>h_domain_get_first_junction_tree</TT></a>
 * and <a href="JunctionTree.html#getNext()"><TT>JunctionTree.getNext()</TT></a>.
 *
 * @return        JunctionTreeList
 * @throws        ExceptionGarveren
 */
  public JunctionTreeList getJunctionTrees()
    throws ExceptionGarveren
  {
    // Each call builds a fresh list by walking the native chain. It starts with the domain's first
    // tree, follows hJTGetNext from each tree, and stops at a zero handle. JunctionTree.convert
    // supplies the wrapper for each handle.
    JunctionTreeList jtl = new JunctionTreeList();
    for (long peer = HAPI.nativeHAPI.hDomainGetFirstJunctionTree(thisPeer());
          peer != 0;
          peer = HAPI.nativeHAPI.hJTGetNext(peer)) {
      jtl.add(JunctionTree.convert(peer));
    }
    // A zero handle ends the walk both at the true end of the chain and when a native call fails.
    // The pending-error check afterwards tells the two apart.
    ExceptionGarveren.throwException();
    return jtl;
  }

/**
 * See <a href="hapi.htm#h_domain_get_marginal"><TT>h_domain_get_marginal</TT>
 * </a>.
 *
 * @param         query
 * @return        Table
 * @throws        ExceptionGarveren
 */
  public Table getMarginal(NodeList query)
    throws ExceptionGarveren
  {
    // The domain handle is fetched before the temporary native list is built, so a dead domain
    // fails before anything needs freeing.
    long peer = thisPeer();
    long queryPeer = convertNodeList(query);
    long tablePeer = HAPI.nativeHAPI.hDomainGetMarginal(peer, queryPeer);
    // The temporary query list is freed right after the native call and before the table is
    // wrapped. The Java NodeList is still passed along, so the table can be described with the
    // caller's nodes.
    HAPI.nativeHAPI.hListDelete(queryPeer);
    return Table.convertUserTable(tablePeer, query);
  }

/**
 * See <a href="hapi.htm#h_domain_find_map_configurations"><TT>h_domain_find_map_configurations</TT>
 * </a>.
 *
 * @param         nodes
 * @param         value
 * @throws        ExceptionGarveren
 */
  public void findMAPConfigurations(NodeList nodes, double value)
    throws ExceptionGarveren
  {
    long peer = thisPeer();
    long nodesPeer = convertNodeList(nodes);
    // The status is held in error so the temporary list can be freed first. Raising before
    // hListDelete would skip freeing it.
    int error = HAPI.nativeHAPI.hDomainFindMAPConfigurations(peer, nodesPeer, value);
    HAPI.nativeHAPI.hListDelete(nodesPeer);
    ExceptionGarveren.throwException(error);
  }

/**
 * See <a href="hapi.htm#h_domain_get_number_of_map_configurations"><TT>h_domain_get_number_of_map_configurations</TT>
 * </a>.
 *
 * @return        long
 * @throws        ExceptionGarveren
 */
  public long getNumberOfMAPConfigurations()
    throws ExceptionGarveren
  {
    // A negative count signals failure. A count of 0 is returned as is, after
    // TypePruner.pruneLong.
    long result = HAPI.nativeHAPI.hDomainGetNumberOfMAPConfigurations(thisPeer());
    if (result < 0) {
      ExceptionGarveren.throwException();
    }
    return TypePruner.pruneLong(result);
  }

/**
 * See <a href="hapi.htm#h_domain_get_map_configuration"><TT>h_domain_get_map_configuration</TT>
 * </a>.
 *
 * @param         index
 * @return        int[]
 * @throws        ExceptionGarveren
 */
  public int[] getMAPConfiguration(long index)
   throws ExceptionGarveren
 {
    // The index passes through TypePruner.pruneNative on the way in. A null array signals failure;
    // otherwise the native long entries are converted to an int[] by TypePruner.pruneInt.
    long[] mc = HAPI.nativeHAPI.hDomainGetMAPConfiguration(thisPeer(), TypePruner.pruneNative(index));
    if (mc == null) {
      ExceptionGarveren.throwException();
    }
    return TypePruner.pruneInt(mc);
  }

/**
 * See <a href="hapi.htm#h_domain_get_probability_of_map_configuration"><TT>h_domain_get_probability_of_map_configuration</TT>
 * </a>.
 *
 * @param         index
 * @return        double
 * @throws        ExceptionGarveren
 */
  public double getProbabilityOfMAPConfiguration(long index)
    throws ExceptionGarveren
  {
    // A negative probability signals failure. Every other value, 0 included, is returned.
    double result = HAPI.nativeHAPI.hDomainGetProbabilityOfMAPConfiguration(thisPeer(), TypePruner.pruneNative(index));
    if (result < 0) {
      ExceptionGarveren.throwException();
    }
    return result;
  }

/**
 * See <a href="hapi.htm#h_domain_get_normalization_constant"><TT>h_domain_get_normalization_constant</TT></a>.
 * <I>This function is thread safe.</I>
 *
 * @return        double
 * @throws        ExceptionGarveren
 */
  public synchronized double getNormalizationConstant()
    throws ExceptionGarveren
  {
    // A negative constant signals failure. The method is synchronized like propagate, so the value
    // is read while no other synchronized call on this Domain is running.
    double nc =
        HAPI.nativeHAPI.hDomainGetNormalizationConstant(thisPeer());
    if (nc < 0) {
      ExceptionGarveren.throwException();
    }
    return nc;
  }

/**
 * See <a href="hapi.htm#h_domain_get_expected_utility"><TT>h_domain_get_expected_utility</TT></a>.
 * <I>This function is thread safe.</I>
 *
 * @return        double
 * @throws        ExceptionGarveren
 */
  public synchronized double getExpectedUtility()
    throws ExceptionGarveren
  {
    // A negative expected utility is taken as failure here. Nonnegative values are returned
    // unchanged.
    double eu = HAPI.nativeHAPI.hDomainGetExpectedUtility(thisPeer());
    if (eu < 0) {
      ExceptionGarveren.throwException();
    }
    return eu;
  }

/**
 * See <a href="hapi.htm#h_domain_initialize"><TT>h_domain_initialize</TT></a>.
 * <I>This function is thread safe.</I>
 *
 * @throws        ExceptionGarveren
 */
  public synchronized void initialize()
    throws ExceptionGarveren
  {
    // This method is synchronized on the Domain, like compile and propagate. The native status
    // becomes an exception if it reports a failure.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainInitialize(thisPeer()));
  }

/**
 * See <a href="hapi.htm#h_domain_is_triangulated"><TT>h_domain_is_triangulated</TT></a>.
 *
 * @return        boolean
 * @throws        ExceptionGarveren
 */
  public boolean isTriangulated()
    throws ExceptionGarveren
  {
    // The pending-error check is the only failure signal for this boolean query.
    boolean triangulated = HAPI.nativeHAPI.hDomainIsTriangulated(thisPeer());
    ExceptionGarveren.throwException();
    return triangulated;
  }

/**
 * See <a href="hapi.htm#h_domain_is_compiled"><TT>h_domain_is_compiled</TT></a>.
 *
 * @return        boolean
 * @throws        ExceptionGarveren
 */
  public boolean isCompiled()
    throws ExceptionGarveren
  {
    boolean compiled =
        HAPI.nativeHAPI.hDomainIsCompiled(thisPeer());
    ExceptionGarveren.throwException();
    // The compiled flag is returned only after the pending-error check has passed.
    return compiled;
  }

/**
 * See <a href="hapi.htm#h_domain_is_compressed"><TT>h_domain_is_compressed</TT></a>.
 *
 * @return        boolean
 * @throws        ExceptionGarveren
 */
  public boolean isCompressed()
    throws ExceptionGarveren
  {
    boolean compressed =
        HAPI.nativeHAPI.hDomainIsCompressed(thisPeer());
    // The same pattern applies here: a boolean result, then the pending-error check.
    ExceptionGarveren.throwException();
    return compressed;
  }

/**
 * See <a href="hapi.htm#h_domain_likelihood_is_propagated"><TT>h_domain_likelihood_is_propagated</TT></a>.
 *
 * @return        boolean
 * @throws        ExceptionGarveren
 */
  public boolean likelihoodIsPropagated()
    throws ExceptionGarveren
  {
    boolean propagated =
        HAPI.nativeHAPI.hDomainLikelihoodIsPropagated(thisPeer());
    ExceptionGarveren.throwException();
    return propagated;
  }

/**
 * See <a href="hapi.htm#h_domain_propagate"><TT>h_domain_propagate</TT></a>.
 * <I>This function is thread safe.</I>
 *
 * @param         equilibrium
 * @param         evidenceMode
 * @throws        ExceptionGarveren
 */
  public synchronized void propagate(Equilibrium equilibrium, EvidenceMode evidenceMode)
    throws ExceptionGarveren
  {
    // Both arguments are required, and a single message covers either one being null. Both codes
    // then go to the native call; for example, SUM with NORMAL sends 11 and 20.
    if (equilibrium == null || evidenceMode == null) {
      throw new ExceptionUsage("Argument is 'null'");
    }
    ExceptionGarveren.throwException(
        HAPI.nativeHAPI.hDomainPropagate(thisPeer(), equilibrium.value, evidenceMode.value));
  }

/**
 * See <a href="hapi.htm#h_domain_reset_inference_engine"><TT>h_domain_reset_inference_engine</TT></a>.
 * <I>This function is thread safe.</I>
 *
 * @throws        ExceptionGarveren
 */
  public synchronized void resetInferenceEngine()
    throws ExceptionGarveren
  {
    // This is synchronized like the other inference-state calls, and only the native status is
    // inspected.
    ExceptionGarveren.throwException(
        HAPI.nativeHAPI.hDomainResetInferenceEngine(thisPeer()));
  }

/**
 * See <a href="hapi.htm#h_domain_retract_findings"><TT>h_domain_retract_findings</TT></a>.
 * <I>This function is thread safe.</I>
 *
 * @throws        ExceptionGarveren
 */
  public synchronized void retractFindings()
    throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainRetractFindings(thisPeer()));
  }

/**
 * See <a href="hapi.htm#h_domain_save_as_kb"><TT>h_domain_save_as_kb</TT></a>.
 *
 * @param         fileName
 * @param         password
 * @throws        ExceptionGarveren
 */
  public void saveAsKB(String fileName, String password)
    throws ExceptionGarveren
  {
    // Neither argument is checked in Java. password may be null, which is what the one-argument
    // overload passes.
    ExceptionGarveren.throwException(
        HAPI.nativeHAPI.hDomainSaveAsKB(thisPeer(), fileName, password));
  }

/**
 * See <a href="hapi.htm#h_domain_save_as_kb"><TT>h_domain_save_as_kb</TT></a>.
 *
 * @param         fileName
 * @throws        ExceptionGarveren
 */
  public void saveAsKB(String fileName)
    throws ExceptionGarveren
  {
    saveAsKB(fileName, null);
  }

/**
 * See <a href="hapi.htm#h_domain_save_to_memory"><TT>h_domain_save_to_memory</TT>
 * </a>.
 *
 * @throws        ExceptionGarveren
 */
  public void saveToMemory()
    throws ExceptionGarveren
  {
    // The native status is the only result; nothing is returned to the caller.
    ExceptionGarveren.throwException(
        HAPI.nativeHAPI.hDomainSaveToMemory(thisPeer()));
  }

/**
 * See <a href="hapi.htm#h_domain_simulate"><TT>h_domain_simulate</TT></a>.
 *
 * @throws        ExceptionGarveren
 */
  public void simulate()
    throws ExceptionGarveren
  {
    // Only the native status is inspected; simulation results are not returned here.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainSimulate(thisPeer()));
  }

/**
 * See <a href="hapi.htm#h_domain_seed_random"><TT>h_domain_seed_random</TT></a>.
 *
 * @param         seed
 * @throws        ExceptionGarveren
 */
  public void seedRandom(int seed)
    throws ExceptionGarveren
  {
    // The seed is passed to the native call unchanged as an int.
    ExceptionGarveren.throwException(
        HAPI.nativeHAPI.hDomainSeedRandom(thisPeer(), seed));
  }

/**
 * See <a href="hapi.htm#h_domain_get_uniform_deviate"><TT>h_domain_get_uniform_deviate</TT>
 * </a>.
 *
 * @return        double
 * @throws        ExceptionGarveren
 * @nohelp
 */
  public double getUniformDeviate()
    throws ExceptionGarveren
  {
    // A negative value signals failure. The assert then holds the result to the half-open range
    // from 0 up to, but not including, 1.
    double value = HAPI.nativeHAPI.hDomainGetUniformDeviate(thisPeer());
    if (value < 0) {
      ExceptionGarveren.throwException();
    }
    assert ((value >= 0) && (value < 1));
    return value;
  }

/**
 * See <a href="hapi.htm#h_domain_get_normal_deviate"><TT>h_domain_get_normal_deviate</TT>
 * </a>.
 *
 * @param         mean
 * @param         variance
 * @return        double
 * @throws        ExceptionGarveren
 */
  public double getNormalDeviate(double mean, double variance)
    throws ExceptionGarveren
  {
    double value = HAPI.nativeHAPI.hDomainGetNormalDeviate(thisPeer(), mean, variance);
    if (value < 0) {
      ExceptionGarveren.throwException();
    }
    return value;
  }

/**
 * See <a href="hapi.htm#h_domain_tables_to_propagate"><TT>h_domain_tables_to_propagate</TT></a>.
 *
 * @return        boolean
 * @throws        ExceptionGarveren
 */
  public boolean tablesToPropagate()
    throws ExceptionGarveren
  {
    // The answer is a boolean, so the pending-error check is the only failure signal.
    boolean tablesToPropagate = HAPI.nativeHAPI.hDomainTablesToPropagate(thisPeer());
    ExceptionGarveren.throwException();
    return tablesToPropagate;
  }

/**
 * See <a href="hapi.htm#h_domain_triangulate"><TT>h_domain_triangulate</TT></a>.
 * <I>This function is thread safe.</I>
 *
 * @param         tm
 * @throws        ExceptionGarveren
 * @nohelp
 */
  public synchronized void triangulate(TriangulationMethod tm)
    throws ExceptionGarveren
  {
    // A null method raises ExceptionUsage. Otherwise only tm.value is sent, for example 17 for
    // H_TM_FILL_IN_SIZE.
    if (tm == null) {
      throw new ExceptionUsage("Argument 'tm' is 'null'");
    }
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainTriangulate(thisPeer(), tm.value));
  }

/**
 * See <a href="hapi.htm#h_domain_triangulate"><TT>h_domain_triangulate</TT></a>.
 * <I>This function is thread safe.</I>
 *
 * @throws        ExceptionGarveren
 */
  public synchronized void triangulate()
    throws ExceptionGarveren
  {
    // This overload sends no method code and uses a separate native entry point.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainTriangulateDefault(thisPeer()));
  }

/**
 * See <a href="hapi.htm#h_domain_triangulate_with_order"><TT>h_domain_triangulate_with_order</TT></a>.
 * <I>This function is thread safe.</I>
 *
 * @param         buckets
 * @throws        ExceptionGarveren
 */
  public synchronized void triangulate(NodeList buckets)
    throws ExceptionGarveren
  {
    long peer = thisPeer();
    long bucketsPeer = convertNodeList(buckets);
    // The status is kept so the temporary bucket list is freed before any exception is raised.
    int error = HAPI.nativeHAPI.hDomainTriangulateWithOrder(peer, bucketsPeer);
    HAPI.nativeHAPI.hListDelete(bucketsPeer);
    ExceptionGarveren.throwException(error);
  }

/**
 * See <a href="hapi.htm#h_domain_uncompile"><TT>h_domain_uncompile</TT></a>.
 * <I>This function is thread safe.</I>
 *
 * @throws        ExceptionGarveren
 */
  public synchronized void uncompile()
    throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainUncompile(thisPeer()));
  }

/**
 * See <a href="hapi.htm#h_domain_set_concurrency_level"><TT>h_domain_set_concurrency_level</TT></a>.
 *
 * @param         level
 * @throws        ExceptionGarveren
 */
  public void setConcurrencyLevel(long level)
    throws ExceptionGarveren
  {
    // The level must be at least 1. A value of 0 or less raises ExceptionUsage, and nothing
    // reaches native code.
    if (level <= 0) {
      throw new ExceptionUsage("Concurrency level must be positive");
    }
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainSetConcurrencyLevel(thisPeer(), TypePruner.pruneNative(level)));
  }

/**
 * See <a href="hapi.htm#h_domain_set_grain_size"><TT>h_domain_set_grain_size</TT></a>.
 *
 * @param         size
 * @throws        ExceptionGarveren
 */
  public void setGrainSize(long size)
    throws ExceptionGarveren
  {
    // The size must be at least 1. For example, 0 is rejected in Java before the native setter is
    // called.
    if (size <= 0) {
      throw new ExceptionUsage("Grain size must be positive");
    }
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainSetGrainSize(thisPeer(), TypePruner.pruneNative(size)));
  }

/**
 * See <a href="hapi.htm#h_domain_get_concurrency_level"><TT>h_domain_get_concurrency_level</TT></a>.
 *
 * @return        long
 * @throws        ExceptionGarveren
 */
  public long getConcurrencyLevel()
    throws ExceptionGarveren
  {
    // A negative level signals failure. Otherwise the value is returned after
    // TypePruner.pruneLong.
    long level = HAPI.nativeHAPI.hDomainGetConcurrencyLevel(thisPeer());
    if (level < 0) {
      ExceptionGarveren.throwException();
    }
    return TypePruner.pruneLong(level);
  }

/**
 * See <a href="hapi.htm#h_domain_get_grain_size"><TT>h_domain_get_grain_size</TT></a>.
 *
 * @return        long
 * @throws        ExceptionGarveren
 */
  public long getGrainSize()
    throws ExceptionGarveren
  {
    // A negative size signals failure, as in the other unsigned-count getters.
    long size = HAPI.nativeHAPI.hDomainGetGrainSize(thisPeer());
    if (size < 0) {
      ExceptionGarveren.throwException();
    }
    return TypePruner.pruneLong(size);
  }

/**
 * See <a href="hapi.htm#h_domain_get_log_normalization_constant"><TT>h_domain_get_log_normalization_constant</TT></a>.
 *
 * @return        double
 * @throws        ExceptionGarveren
 */
  public double getLogNormalizationConstant()
    throws ExceptionGarveren
  {
    // A log constant can have either sign, so no sign test is made. The pending-error check alone
    // detects failure.
    double lnc = HAPI.nativeHAPI.hDomainGetLogNormalizationConstant(thisPeer());
    ExceptionGarveren.throwException();
    return lnc;
  }

/**
 * See <a href="hapi.htm#h_domain_set_number_of_cases"><TT>h_domain_set_number_of_cases</TT></a>.
 *
 * @param         numberOfCases
 * @throws        ExceptionGarveren
 */
  public void setNumberOfCases(long numberOfCases)
    throws ExceptionGarveren
  {
    // Zero cases is allowed; only a negative count is rejected in Java.
    if (numberOfCases < 0) {
      throw new ExceptionUsage("Number of cases must be nonnegative");
    }
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainSetNumberOfCases(thisPeer(), TypePruner.pruneNative(numberOfCases)));
  }

/**
 * See <a href="hapi.htm#h_domain_new_case"><TT>h_domain_new_case</TT></a>.
 *
 * @return        long
 * @throws        ExceptionGarveren
 */
  public long newCase()
    throws ExceptionGarveren
  {
    // A negative result signals failure. Otherwise the value is returned after
    // TypePruner.pruneLong.
    long result = HAPI.nativeHAPI.hDomainNewCase(thisPeer());
    if (result < 0) {
      ExceptionGarveren.throwException();
    }
    return TypePruner.pruneLong(result);
  }

/**
 * See <a href="hapi.htm#h_domain_get_number_of_cases"><TT>h_domain_get_number_of_cases</TT></a>.
 *
 * @return        long
 * @throws        ExceptionGarveren
 */
  public long getNumberOfCases()
    throws ExceptionGarveren
  {
    // A negative count signals failure, and 0 is a valid count.
    long result = HAPI.nativeHAPI.hDomainGetNumberOfCases(thisPeer());
    if (result < 0) {
      ExceptionGarveren.throwException();
    }
    return TypePruner.pruneLong(result);
  }

/**
 * See <a href="hapi.htm#h_domain_set_case_count"><TT>h_domain_set_case_count</TT></a>.
 *
 * @param         caseNumber
 * @param         caseCount
 * @throws        ExceptionGarveren
 */
  public void setCaseCount(long caseNumber, double caseCount)
    throws ExceptionGarveren
  {
    // Neither the case number nor the count is checked in Java. Both go to the native setter, and
    // only its status is inspected.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainSetCaseCount(thisPeer(), TypePruner.pruneNative(caseNumber), caseCount));
  }

/**
 * See <a href="hapi.htm#h_domain_get_case_count"><TT>h_domain_get_case_count</TT></a>.
 *
 * @param         caseNumber
 * @return        double
 * @throws        ExceptionGarveren
 */
  public double getCaseCount(long caseNumber)
    throws ExceptionGarveren
  {
    // A negative case count signals failure, so only counts of 0 or more are ever returned.
    double caseCount = HAPI.nativeHAPI.hDomainGetCaseCount(thisPeer(), TypePruner.pruneNative(caseNumber));
    if (caseCount < 0) {
      ExceptionGarveren.throwException();
    }
    return caseCount;
  }

/**
 * See <a href="hapi.htm#h_domain_enter_case"><TT>h_domain_enter_case</TT></a>.
 *
 * @param         caseNumber
 * @throws        ExceptionGarveren
 */
  public void enterCase(long caseNumber)
    throws ExceptionGarveren
  {
    // The case number passes through TypePruner.pruneNative without a sign check here.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainEnterCase(thisPeer(), TypePruner.pruneNative(caseNumber)));
  }

/**
 * See <a href="hapi.htm#h_domain_learn_tables"><TT>h_domain_learn_tables</TT></a>.
 *
 * @throws        ExceptionGarveren
 */
  public void learnTables()
    throws ExceptionGarveren
  {
    // Only the native status is inspected; learned tables stay on the native side.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainLearnTables(thisPeer()));
  }

/**
 * See <a href="hapi.htm#h_domain_learn_class_tables"><TT>h_domain_learn_class_tables</TT></a>.
 *
 * @throws        ExceptionGarveren
 */
  public void learnClassTables()
    throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainLearnClassTables(thisPeer()));
  }

/**
 * See <a href="hapi.htm#h_domain_set_log_likelihood_tolerance"><TT>h_domain_set_log_likelihood_tolerance</TT></a>.
 *
 * @param         logLikelihoodTolerance
 * @throws        ExceptionGarveren
 */
  public void setLogLikelihoodTolerance(double logLikelihoodTolerance)
    throws ExceptionGarveren
  {
    // The tolerance is passed unchecked. Any validation shows up only through the native status.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainSetLogLikelihoodTolerance(thisPeer(), logLikelihoodTolerance));
  }

/**
 * See <a href="hapi.htm#h_domain_get_log_likelihood_tolerance"><TT>h_domain_get_log_likelihood_tolerance</TT></a>.
 *
 * @return        double
 * @throws        ExceptionGarveren
 */
  public double getLogLikelihoodTolerance()
    throws ExceptionGarveren
  {
    // A negative tolerance signals failure. Every other value is returned.
    double logLikelihoodTolerance = HAPI.nativeHAPI.hDomainGetLogLikelihoodTolerance(thisPeer());
    if (logLikelihoodTolerance < 0) {
      ExceptionGarveren.throwException();
    }
    return logLikelihoodTolerance;
  }

/**
 * See <a href="hapi.htm#h_domain_set_max_number_of_em_iterations"><TT>h_domain_set_max_number_of_em_iterations</TT></a>.
 *
 * @param         iterations
 * @throws        ExceptionGarveren
 */
  public void setMaxNumberOfEMIterations(long iterations)
    throws ExceptionGarveren
  {
    // Zero iterations is accepted, and only a negative count raises ExceptionUsage.
    if (iterations < 0) {
      throw new ExceptionUsage("Number of EM iterations must be nonnegative");
    }
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainSetMaxNumberOfEMIterations(thisPeer(), TypePruner.pruneNative(iterations)));
  }

/**
 * See <a href="hapi.htm#h_domain_get_max_number_of_em_iterations"><TT>h_domain_get_max_number_of_em_iterations</TT></a>.
 *
 * @return        long
 * @throws        ExceptionGarveren
 */
  public long getMaxNumberOfEMIterations()
    throws ExceptionGarveren
  {
    // A negative count signals failure; otherwise the value is returned after
    // TypePruner.pruneLong.
    long result = HAPI.nativeHAPI.hDomainGetMaxNumberOfEMIterations(thisPeer());
    if (result < 0) {
      ExceptionGarveren.throwException();
    }
    return TypePruner.pruneLong(result);
  }

/**
 * See <a href="hapi.htm#h_domain_set_em_concurrency_level"><TT>h_domain_set_em_concurrency_level</TT></a>.
 *
 * @param         level
 * @throws        ExceptionGarveren
 */
  public void setEMConcurrencyLevel(long level)
    throws ExceptionGarveren
  {
    // The EM level must be at least 1, the same rule setConcurrencyLevel applies to its own level.
    if (level <= 0) {
      throw new ExceptionUsage("EM concurrency level must be positive");
    }
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainSetEMConcurrencyLevel(thisPeer(), TypePruner.pruneNative(level)));
  }

/**
 * See <a href="hapi.htm#h_domain_get_em_concurrency_level"><TT>h_domain_get_em_concurrency_level</TT></a>.
 *
 * @return        long
 * @throws        ExceptionGarveren
 */
  public long getEMConcurrencyLevel()
    throws ExceptionGarveren
  {
    // A negative level signals failure.
    long level = HAPI.nativeHAPI.hDomainGetEMConcurrencyLevel(thisPeer());
    if (level < 0) {
      ExceptionGarveren.throwException();
    }
    return TypePruner.pruneLong(level);
  }

/**
 * See <a href="hapi.htm#h_domain_get_log_likelihood"><TT>h_domain_get_log_likelihood</TT></a>.
 *
 * @return        double
 * @throws        ExceptionGarveren
 */
  public double getLogLikelihood()
    throws ExceptionGarveren
  {
    // A log-likelihood can have either sign, so only the pending-error check detects failure.
    double logLikelihood = HAPI.nativeHAPI.hDomainGetLogLikelihood(thisPeer());
    ExceptionGarveren.throwException();
    return logLikelihood;
  }

/**
 * See <a href="hapi.htm#h_domain_get_aic"><TT>h_domain_get_aic</TT></a>.
 *
 * @return        double
 * @throws        ExceptionGarveren
 */
  public double getAIC()
    throws ExceptionGarveren
  {
    // No sign test is made here; the pending-error check alone decides success.
    double aic = HAPI.nativeHAPI.hDomainGetAIC(thisPeer());
    ExceptionGarveren.throwException();
    return aic;
  }

/**
 * See <a href="hapi.htm#h_domain_get_bic"><TT>h_domain_get_bic</TT></a>.
 *
 * @return        double
 * @throws        ExceptionGarveren
 */
  public double getBIC()
    throws ExceptionGarveren
  {
    // As with the AIC getter, failure is detected only by the pending-error check.
    double bic = HAPI.nativeHAPI.hDomainGetBIC(thisPeer());
    ExceptionGarveren.throwException();
    return bic;
  }

/**
 * See <a href="hapi.htm#h_domain_adapt"><TT>h_domain_adapt</TT></a>.
 *
 * @throws        ExceptionGarveren
 */
  public void adapt()
    throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainAdapt(thisPeer()));
  }

/**
 * See <a href="hapi.htm#h_domain_adapt_class_tables_using_fractional_update"><TT>h_domain_adapt_class_tables_using_fractional_update</TT></a>.
 *
 * @throws        ExceptionGarveren
 */
  public void adaptClassTablesUsingFractionalUpdate()
    throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainAdaptClassTablesUsingFractionalUpdate(thisPeer()));
  }

/**
 * See <a href="hapi.htm#h_domain_adapt_class_tables_using_online_em"><TT>h_domain_adapt_class_tables_using_online_em</TT></a>.
 *
 * @param         learningRate
 * @throws        ExceptionGarveren
 */
  public void adaptClassTablesUsingOnlineEM(double learningRate)
    throws ExceptionGarveren
  {
    // The learning rate is passed unchecked to the native call.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainAdaptClassTablesUsingOnlineEM(thisPeer(), learningRate));
  }

  /**
   * See <a href="hapi.htm#h_domain_learn_structure">
   * <code>h_domain_learn_structure</code></a>.
   *
   * @throws        ExceptionGarveren
   */
  public void learnStructure()
    throws ExceptionGarveren
  {
    // The handle is fetched before the cache is dropped, so a thisPeer failure leaves the regions
    // intact. The cache is cleared before structure learning runs, even if that learning then
    // fails.
    long peer = thisPeer();
    deleteAmbiguousRegions();
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainLearnStructure(peer));
  }

/**
 * See <a href="hapi.htm#h_domain_set_significance_level"><TT>h_domain_set_significance_level</TT></a>.
 *
 * @param         significanceLevel
 * @throws        ExceptionGarveren
 */
  public void setSignificanceLevel(double significanceLevel)
    throws ExceptionGarveren
  {
    // The level is passed unchecked, and the native status reports the outcome.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainSetSignificanceLevel(thisPeer(), significanceLevel));
  }

  /**
   * See <a href="hapi.htm#h_domain_get_significance_level">
   * <code>h_domain_get_significance_level</code></a>.
   *
   * @return        double
   * @throws        ExceptionGarveren
   */
  public double getSignificanceLevel()
    throws ExceptionGarveren
  {
    double significanceLevel = HAPI.nativeHAPI.hDomainGetSignificanceLevel(thisPeer());
    // A negative significance level signals failure.
    if (significanceLevel < 0) {
      ExceptionGarveren.throwException();
    }
    return significanceLevel;
  }

/**
 * See <a href="hapi.htm#h_domain_learn_tree_structure"><TT>h_domain_learn_tree_structure</TT></a>.
 *
 * @param         nodeX
 * @param         nodeY
 * @throws        ExceptionGarveren
 */
  public void learnTreeStructure(Node nodeX, Node nodeY)
    throws ExceptionGarveren
  {
    // A null node is sent as handle 0. That is what the shorter overloads send for the nodes they
    // leave out.
    ExceptionGarveren.throwException(
        HAPI.nativeHAPI.hDomainLearnTreeStructure(
            thisPeer(),
            nodeX != null ? Node.getNodePeer(nodeX) : 0,
            nodeY != null ? Node.getNodePeer(nodeY) : 0));
  }

/**
 * See <a href="hapi.htm#h_domain_learn_tree_structure"><TT>h_domain_learn_tree_structure</TT></a>.
 *
 * @param         root
 * @throws        ExceptionGarveren
 */
  public void learnTreeStructure(Node root)
    throws ExceptionGarveren
  {
    // This is the two-node form with nodeY sent as 0.
    learnTreeStructure(root, null);
  }

/**
 * See <a href="hapi.htm#h_domain_learn_tree_structure"><TT>h_domain_learn_tree_structure</TT></a>.
 *
 * @throws        ExceptionGarveren
 */
  public void learnTreeStructure()
    throws ExceptionGarveren
  {
    // Both nodes are sent as handle 0.
    learnTreeStructure(null, null);
  }

/**
 * See <a href="hapi.htm#h_domain_learn_hnb_structure"><TT>h_domain_learn_hnb_structure</TT></a>.
 *
 * @param         root
 * @throws        ExceptionGarveren
 */
  public void learnHNBStructure(Node root)
    throws ExceptionGarveren
  {
    // root is converted without a null test in Java.
    ExceptionGarveren.throwException(
        HAPI.nativeHAPI.hDomainLearnHNBStructure(thisPeer(), Node.getNodePeer(root)));
  }

/**
 * See <a href="hapi.htm#h_domain_fine_tune_nb_tables"><TT>h_domain_fine_tune_nb_tables</TT></a>.
 *
 * @param         classNode
 * @throws        ExceptionGarveren
 */
  public void fineTuneNBTables(Node classNode)
    throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(
        HAPI.nativeHAPI.hDomainFineTuneNBTables(thisPeer(), Node.getNodePeer(classNode)));
  }

/**
 * See <a href="hapi.htm#h_domain_set_nb_fine_tune_learning_rate"><TT>h_domain_set_nb_fine_tune_learning_rate</TT></a>.
 *
 * @param         learningRate
 * @throws        ExceptionGarveren
 */
  public void setNBFineTuneLearningRate(double learningRate)
    throws ExceptionGarveren
  {
    // The rate is passed to the native setter without a Java-side check.
    ExceptionGarveren.throwException(
        HAPI.nativeHAPI.hDomainSetNBFineTuneLearningRate(thisPeer(), learningRate));
  }

/**
 * See <a href="hapi.htm#h_domain_get_nb_fine_tune_learning_rate"><TT>h_domain_get_nb_fine_tune_learning_rate</TT></a>.
 *
 * @return        double
 * @throws        ExceptionGarveren
 */
  public double getNBFineTuneLearningRate()
    throws ExceptionGarveren
  {
    // A negative learning rate signals failure.
    double learningRate = HAPI.nativeHAPI.hDomainGetNBFineTuneLearningRate(thisPeer());
    if (learningRate < 0) {
      ExceptionGarveren.throwException();
    }
    return learningRate;
  }

/**
 * See <a href="hapi.htm#h_domain_set_nb_fine_tune_iterations_limit"><TT>h_domain_set_nb_fine_tune_iterations_limit</TT></a>.
 *
 * @param         limit
 * @throws        ExceptionGarveren
 */
  public void setNBFineTuneIterationsLimit(long limit)
    throws ExceptionGarveren
  {
    // The limit must be at least 1; for example, 0 raises ExceptionUsage before any native call.
    if (limit <= 0) {
      throw new ExceptionUsage(
          "Iterations-limit for the NB fine-tuning algorithm must be positive");
    }
    ExceptionGarveren.throwException(
        HAPI.nativeHAPI.hDomainSetNBFineTuneIterationsLimit(thisPeer(),
                                                            TypePruner.pruneNative(limit)));
  }

/**
 * See <a href="hapi.htm#h_domain_get_nb_fine_tune_iterations_limit"><TT>h_domain_get_nb_fine_tune_iterations_limit</TT></a>.
 *
 * @return        long
 * @throws        ExceptionGarveren
 */
  public long getNBFineTuneIterationsLimit()
    throws ExceptionGarveren
  {
    // A negative limit signals failure; otherwise the value is returned after
    // TypePruner.pruneLong.
    long result = HAPI.nativeHAPI.hDomainGetNBFineTuneIterationsLimit(thisPeer());
    if (result < 0) {
      ExceptionGarveren.throwException();
    }
    return TypePruner.pruneLong(result);
  }

/**
 * See <a href="hapi.htm#h_domain_set_initial_triangulation"><TT>h_domain_set_initial_triangulation</TT></a>.
 *
 * @param         initialOrder
 * @throws        ExceptionGarveren
 */
  public void setInitialTriangulation(NodeList initialOrder)
    throws ExceptionGarveren
  {
    long peer = thisPeer();
    long orderPeer = convertNodeList(initialOrder);
    // The status is held until the temporary order list has been freed.
    int error = HAPI.nativeHAPI.hDomainSetInitialTriangulation(peer, orderPeer);
    HAPI.nativeHAPI.hListDelete(orderPeer);
    ExceptionGarveren.throwException(error);
  }

/**
 * See <a href="hapi.htm#h_domain_set_max_number_of_separators"><TT>h_domain_set_max_number_of_separators</TT></a>.
 *
 * @param         maxSeparators
 * @throws        ExceptionGarveren
 */
  public void setMaxNumberOfSeparators(long maxSeparators)
    throws ExceptionGarveren
  {
    // Zero separators is accepted, and only a negative value is rejected.
    if (maxSeparators < 0) {
      throw new ExceptionUsage("Number of separators must be nonnegative");
    }
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainSetMaxNumberOfSeparators(thisPeer(), TypePruner.pruneNative(maxSeparators)));
  }

/**
 * See <a href="hapi.htm#h_domain_set_max_separator_size"><TT>h_domain_set_max_separator_size</TT></a>.
 *
 * @param         maxSeparatorSize
 * @throws        ExceptionGarveren
 */
  public void setMaxSeparatorSize(long maxSeparatorSize)
    throws ExceptionGarveren
  {
    // A size of 0 is accepted; only a negative size is rejected in Java.
    if (maxSeparatorSize < 0) {
      throw new ExceptionUsage("Maximum separator size must be nonnegative");
    }
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainSetMaxSeparatorSize(thisPeer(), TypePruner.pruneNative(maxSeparatorSize)));
  }

/**
 * See <a href="hapi.htm#h_domain_get_max_number_of_separators"><TT>h_domain_get_max_number_of_separators</TT></a>.
 *
 * @return        long
 * @throws        ExceptionGarveren
 */
  public long getMaxNumberOfSeparators()
    throws ExceptionGarveren
  {
    // A negative count signals failure.
    long maxSeparators = HAPI.nativeHAPI.hDomainGetMaxNumberOfSeparators(thisPeer());
    if (maxSeparators < 0) {
      ExceptionGarveren.throwException();
    }
    return TypePruner.pruneLong(maxSeparators);
  }

/**
 * See <a href="hapi.htm#h_domain_get_max_separator_size"><TT>h_domain_get_max_separator_size</TT></a>.
 *
 * @return        long
 * @throws        ExceptionGarveren
 */
  public long getMaxSeparatorSize()
    throws ExceptionGarveren
  {
    // A negative size signals failure.
    long maxSeparatorSize = HAPI.nativeHAPI.hDomainGetMaxSeparatorSize(thisPeer());
    if (maxSeparatorSize < 0) {
      ExceptionGarveren.throwException();
    }
    return TypePruner.pruneLong(maxSeparatorSize);
  }

/**
 * See <a href="hapi.htm#h_domain_parse_case"><TT>h_domain_parse_case</TT></a>.
 *
 * @param         fileName
 * @param         parseListener
 * @throws        ExceptionGarveren
 */
  public void parseCase(String fileName, ParseListener parseListener)
    throws ExceptionGarveren
  {
    // Neither the file name nor the listener is checked in Java.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainParseCase(thisPeer(), fileName, parseListener));
  }

/**
 * See <a href="hapi.htm#h_domain_save_case"><TT>h_domain_save_case</TT></a>.
 *
 * @param         fileName
 * @throws        ExceptionGarveren
 */
  public void saveCase(String fileName)
    throws ExceptionGarveren
  {
    // Only the native status reports the outcome.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainSaveCase(thisPeer(), fileName));
  }

/**
 * See <a href="hapi.htm#h_domain_save_cases"><TT>h_domain_save_cases</TT></a>.
 *
 * @param         fileName
 * @param         nodes
 * @param         cases
 * @param         append
 * @param         missingValueIndicator
 * @param         caseNumbers
 * @throws        ExceptionGarveren
 */
  public void saveCases(String fileName, NodeList nodes, long[] cases,
                        boolean append, String missingValueIndicator, String caseNumbers)
    throws ExceptionGarveren
  {
    // The handle and the converted arrays are obtained before the try block, so a failure here
    // happens before there is anything for the finally block to free.
    long peer = thisPeer();
    long[] casesToKeep = TypePruner.pruneNative(cases);
    long nl = convertNodeList(nodes);
    // indices stays 0 when no case numbers are given, and 0 is what the native save receives in
    // that case.
    long indices = 0;
    try {
      if (casesToKeep != null) {
        // One slot more than the number of cases holds a -1 end marker. For cases {3, 7} the
        // native list becomes 3, 7, -1, with size 3.
        indices = HAPI.nativeHAPI.hNewList(casesToKeep.length + 1);
        if (indices == 0) {
          ExceptionGarveren.throwException();
        }
        assert (indices != 0);
        for (int i = 0; i < casesToKeep.length; i++) {
          // Any negative entry raises ExceptionUsage. The lists built so far are still freed by
          // the finally block.
          if (casesToKeep[i] < 0) {
            throw new ExceptionUsage("Invalid case index");
          }
          HAPI.nativeHAPI.hListSetItem(indices, i, casesToKeep[i]);
        }
        // The -1 goes into the extra last slot, after every caller-supplied index has been stored.
        HAPI.nativeHAPI.hListSetItem(indices, casesToKeep.length, -1);
      }
      ExceptionGarveren.throwException(
          HAPI.nativeHAPI.hDomainSaveCases(peer, fileName, nl, indices, append,
                                           missingValueIndicator, caseNumbers));
    } finally {
      // Both lists are freed whether the save succeeded or threw, and indices may still be 0 here.
      HAPI.nativeHAPI.hListDelete(nl);
      HAPI.nativeHAPI.hListDelete(indices);
    }
  }

/**
 * See <a href="hapi.htm#h_domain_parse_cases"><TT>h_domain_parse_cases</TT></a>.
 *
 * @param         fileName
 * @param         parseListener
 * @throws        ExceptionGarveren
 */
  public void parseCases(String fileName, ParseListener parseListener)
    throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainParseCases(thisPeer(), fileName, parseListener));
  }

/**
 * See <a href="hapi.htm#h_domain_get_d_connected_nodes"><TT>h_domain_get_d_connected_nodes</TT></a>.
 *
 * @param         x
 * @param         y
 * @param         z
 * @return        NodeList
 * @throws        ExceptionGarveren
 */
  public NodeList getDConnectedNodes(NodeList x, NodeList y, NodeList z)
    throws ExceptionGarveren
  {
    long peer = thisPeer();
    // Every handle starts at 0, so the finally block can pass all of them to hListDelete even when
    // an earlier conversion threw before the later ones were built.
    long xPeer = 0, yPeer = 0, zPeer = 0;

    try {
      xPeer = convertNodeList(x);
      yPeer = convertNodeList(y);
      zPeer = convertNodeList(z);

      // The result NodeList is built before the finally block frees the three input lists.
      return new NodeList(
          HAPI.nativeHAPI.hDomainGetDConnectedNodes(peer, xPeer, yPeer, zPeer));
    } finally {
      HAPI.nativeHAPI.hListDelete(xPeer);
      HAPI.nativeHAPI.hListDelete(yPeer);
      HAPI.nativeHAPI.hListDelete(zPeer);
    }
  }

/**
 * See <a href="hapi.htm#h_domain_get_d_connected_nodes"><TT>h_domain_get_d_connected_nodes</TT></a>.
 *
 * @param         x
 * @param         y
 * @return        NodeList
 * @throws        ExceptionGarveren
 */
  public NodeList getDConnectedNodes(NodeList x, NodeList y)
    throws ExceptionGarveren
  {
    long peer = thisPeer();
    // The two-list form never builds a z list and sends 0 in its place.
    long xPeer = 0, yPeer = 0;

    try {
      xPeer = convertNodeList(x);
      yPeer = convertNodeList(y);

      return new NodeList(
          HAPI.nativeHAPI.hDomainGetDConnectedNodes(peer, xPeer, yPeer, 0));
    } finally {
      HAPI.nativeHAPI.hListDelete(xPeer);
      HAPI.nativeHAPI.hListDelete(yPeer);
    }
  }

/**
 * See <a href="hapi.htm#h_domain_get_d_separated_nodes"><TT>h_domain_get_d_separated_nodes</TT></a>.
 *
 * @param         x
 * @param         y
 * @param         z
 * @return        NodeList
 * @throws        ExceptionGarveren
 */
  public NodeList getDSeparatedNodes(NodeList x, NodeList y, NodeList z)
    throws ExceptionGarveren
  {
    long peer = thisPeer();
    // As in getDConnectedNodes, the zero start values keep the finally block valid when a
    // conversion fails part-way.
    long xPeer = 0, yPeer = 0, zPeer = 0;

    try {
      xPeer = convertNodeList(x);
      yPeer = convertNodeList(y);
      zPeer = convertNodeList(z);

      // The result list is wrapped before the inputs are freed.
      return new NodeList(
          HAPI.nativeHAPI.hDomainGetDSeparatedNodes(peer, xPeer, yPeer, zPeer));
    } finally {
      HAPI.nativeHAPI.hListDelete(xPeer);
      HAPI.nativeHAPI.hListDelete(yPeer);
      HAPI.nativeHAPI.hListDelete(zPeer);
    }
  }

/**
 * See <a href="hapi.htm#h_domain_get_d_separated_nodes"><TT>h_domain_get_d_separated_nodes</TT></a>.
 *
 * @param         x
 * @param         y
 * @return        NodeList
 * @throws        ExceptionGarveren
 */
  public NodeList getDSeparatedNodes(NodeList x, NodeList y)
    throws ExceptionGarveren
  {
    long peer = thisPeer();
    // Only x and y are converted here; z is sent as 0.
    long xPeer = 0, yPeer = 0;

    try {
      xPeer = convertNodeList(x);
      yPeer = convertNodeList(y);

      return new NodeList(
          HAPI.nativeHAPI.hDomainGetDSeparatedNodes(peer, xPeer, yPeer, 0));
    } finally {
      HAPI.nativeHAPI.hListDelete(xPeer);
      HAPI.nativeHAPI.hListDelete(yPeer);
    }
  }

/**
 * See <a href="hapi.htm#h_domain_compute_sensitivity_data"><TT>h_domain_compute_sensitivity_data</TT></a>.
 *
 * @param         targets
 * @param         targetStates
 * @throws        ExceptionGarveren
 */
  public void computeSensitivityData(NodeList targets, int[] targetStates)
    throws ExceptionGarveren
  {
    long peer = thisPeer();

    // The domain handle is checked first. After that, targets and targetStates must both be
    // present and of equal length, and each target node pairs with the state at the same position.
    // For example, two targets need exactly two states.
    if ((targets == null) || (targetStates == null) ||
        (targets.size() != targetStates.length)) {
      throw new ExceptionUsage();
    } else {
      // The states are converted before the node list is built, and the list is freed before the
      // status is raised.
      long[] nativeTargetStates = TypePruner.pruneNative(targetStates);
      long targetPeer = convertNodeList(targets);
      int error = HAPI.nativeHAPI.hDomainComputeSensitivityData(peer, targetPeer, nativeTargetStates);
      HAPI.nativeHAPI.hListDelete(targetPeer);
      ExceptionGarveren.throwException(error);
    }
  }

/**
 * See <a href="hapi.htm#h_domain_get_sensitivity_set"><TT>h_domain_get_sensitivity_set</TT></a>.
 *
 * @return        NodeList
 * @throws        ExceptionGarveren
 */
  public NodeList getSensitivitySet()
    throws ExceptionGarveren
  {
    // This delegates with 0 as the set number.
    return getSensitivitySet(0);
  }

/**
 * See <a href="hapi.htm#h_domain_get_sensitivity_set"><TT>h_domain_get_sensitivity_set</TT></a>.
 *
 * @param         number
 * @return        NodeList
 * @throws        ExceptionGarveren
 */
  public NodeList getSensitivitySet(int number)
    throws ExceptionGarveren
  {
    // number passes through TypePruner.pruneNative, and the returned handle is wrapped without a
    // Java-side check.
    return new NodeList(
        HAPI.nativeHAPI.hDomainGetSensitivitySet(thisPeer(), TypePruner.pruneNative(number)));
  }

/**
 * See <a href="hapi.htm#h_domain_get_number_of_explanations"><TT>h_domain_get_number_of_explanations</TT></a>.
 *
 * @return        long
 * @throws        ExceptionGarveren
 */
  public long getNumberOfExplanations()
    throws ExceptionGarveren
  {
    // A negative count signals failure; otherwise the value is returned after
    // TypePruner.pruneLong.
    long result = HAPI.nativeHAPI.hDomainGetNumberOfExplanations(thisPeer());
    if (result < 0) {
      ExceptionGarveren.throwException();
    }
    return TypePruner.pruneLong(result);
  }

/**
 * See <a href="hapi.htm#h_domain_get_explanation"><TT>h_domain_get_explanation</TT></a>.
 *
 * @param         number
 * @return        NodeList
 * @throws        ExceptionGarveren
 */
  public NodeList getExplanation(long number)
    throws ExceptionGarveren
  {
    return new NodeList(HAPI.nativeHAPI.hDomainGetExplanation(thisPeer(),
                                                              TypePruner.pruneNative(number)));
  }

/**
 * See <a href="hapi.htm#h_domain_get_explanation_score"><TT>h_domain_get_explanation_score</TT></a>.
 *
 * @param         number
 * @return        double
 * @throws        ExceptionGarveren
 */
  public double getExplanationScore(long number)
    throws ExceptionGarveren
  {
    // A negative score signals failure.
    double score =
        HAPI.nativeHAPI.hDomainGetExplanationScore(thisPeer(), TypePruner.pruneNative(number));
    if (score < 0) {
      ExceptionGarveren.throwException();
    }
    return score;
  }

/**
 * See <a href="hapi.htm#h_domain_update_policies"><TT>h_domain_update_policies</TT></a>.
 *
 * @throws        ExceptionGarveren
 */
  public synchronized void updatePolicies()
    throws ExceptionGarveren
  {
    // This call is synchronized like the other inference calls on this Domain.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainUpdatePolicies(thisPeer()));
  }

/**
 * See <a href="hapi.htm#h_domain_add_cases"><TT>h_domain_add_cases</TT></a>.
 *
 * @param         dataset
 * @throws        ExceptionGarveren
 */
  public void addCases(DataSet dataset)
    throws ExceptionGarveren
  {
    // This covers every row, using startRow 0 and endRow equal to the dataset's row count; a
    // 100-row dataset gives the range 0 to 100. A null dataset fails with a NullPointerException
    // from getNumberOfRows before native code is reached.
    addCases(dataset, 0, dataset.getNumberOfRows());
  }

/**
 * See <a href="hapi.htm#h_domain_add_cases"><TT>h_domain_add_cases</TT></a>.
 *
 * @param         dataset
 * @param         startRow
 * @param         endRow
 * @throws        ExceptionGarveren
 */
  public void addCases(DataSet dataset, long startRow, long endRow)
    throws ExceptionGarveren
  {
    // The row bounds go through TypePruner.pruneNative with no checks in Java.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainAddCases(
        thisPeer(), DataSet.getDSPeer(dataset),
        TypePruner.pruneNative(startRow), TypePruner.pruneNative(endRow)));
  }

/**
 * See <a href="hapi.htm#h_domain_report_beliefs"><TT>h_domain_report_beliefs</TT></a>.
 *
 * @param         domain
 * @throws        ExceptionGarveren
 * @nohelp
 */
  public void reportBeliefs(Domain domain)
    throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(
        HAPI.nativeHAPI.hDomainReportBeliefs(thisPeer()));
  }


/**
 * See <a href="hapi.htm#h_domain_learn_structure_npc">
 * <code>h_domain_learn_structure_npc</code></a>.
 *
 * @throws        ExceptionGarveren
 */
  public void learnStructureNPC()
    throws ExceptionGarveren
  {
    // As in learnStructure, the handle is fetched first and the region cache is dropped before the
    // native learning call.
    long peer = thisPeer();
    deleteAmbiguousRegions();
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainLearnStructureNPC(peer));
  }

/**
 * See <a href="hapi.htm#h_domain_learn_tree_structure"><TT>h_domain_learn_tree_structure</TT></a>.
 *
 * @param         nodeX
 * @param         nodeY
 * @throws        ExceptionGarveren
 */
  public void learnChowLiuTree(Node nodeX, Node nodeY)
    throws ExceptionGarveren
  {
    // This performs the same native call as the two-node learnTreeStructure.
    learnTreeStructure(nodeX, nodeY);
  }

/**
 * See <a href="hapi.htm#h_domain_learn_tree_structure"><TT>h_domain_learn_tree_structure</TT></a>.
 *
 * @throws        ExceptionGarveren
 */
  public void learnPolytree()
    throws ExceptionGarveren
  {
    // Both node handles are sent as 0, through the no-argument learnTreeStructure.
    learnTreeStructure();
  }

  /**
   * See <a href="hapi.htm#h_domain_learn_features">
   * <code>h_domain_learn_features</code></a>.
   *
   * @param         root
   * @param         requiredFeatures
   * @return        NodeList
   * @throws        ExceptionGarveren
   */
  public NodeList learnFeatures(Node root, long requiredFeatures) throws ExceptionGarveren
  {
    // root is converted with Node.getNodePeer without a null test in Java. The returned native
    // list handle is wrapped as a NodeList.
    return new NodeList(HAPI.nativeHAPI.hDomainLearnFeatures(thisPeer(),
                                                             Node.getNodePeer(root),
                                                             TypePruner.pruneNative(requiredFeatures)));
  }

/**
 * See <a href="hapi.htm#h_domain_perform_marginal_independence_tests">
 * <code>h_domain_perform_marginal_independence_tests</code></a>.
 *
 * @throws        ExceptionGarveren
 */
  public void performMarginalIndependenceTests() throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainPerformMarginalIndependenceTests(thisPeer()));
  }

  /**
   * See <a href="hapi.htm#h_domain_learn_greedy_structure">
   * <code>h_domain_learn_greedy_structure</code></a>.
   *
   * @param         timeIntensity
   * @param         maxTreeWidth
   * @throws        ExceptionGarveren
   */
  public void learnGreedyStructure(int timeIntensity,long maxTreeWidth) throws ExceptionGarveren
  {
    // timeIntensity goes through as an int, and maxTreeWidth goes through TypePruner.pruneNative.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainLearnGreedyStructure(thisPeer(),
                                                                              timeIntensity,
                                                                              TypePruner.pruneNative(maxTreeWidth)));
  }

  /**
   * See <a href="hapi.htm#h_domain_get_first_ambiguous_region">
   * <code>h_domain_get_first_ambiguous_region</code></a> and
   * <a href="AmbiguousRegion.html#getNext()"><code>AmbiguousRegion.getNext()</code></a>.
   *
   * @return        AmbiguousRegionList
   * @throws        ExceptionGarveren
   */
  public AmbiguousRegionList getAmbiguousRegions() throws ExceptionGarveren
  {
    // The handle is fetched first, so a dead domain fails before the cache is created.
    long peer = thisPeer();

    // The cache is created on first use. The same list object is returned on every later call, so
    // callers share it and see it emptied when deleteAmbiguousRegions clears it.
    if (ambiguousRegions == null) {
      ambiguousRegions = new AmbiguousRegionList();
    }
    // Only an empty cache is filled; a non-empty list is returned without asking native code
    // again. Each native link, from the first one until hAmbiguousRegionGetNext returns 0, becomes
    // a new AmbiguousRegion bound to this domain.
    if (ambiguousRegions.size() == 0) {
      for (long link = HAPI.nativeHAPI.hDomainGetFirstAmbiguousRegion(peer);
            link != 0;
            link = HAPI.nativeHAPI.hAmbiguousRegionGetNext(link)) {
        ambiguousRegions.add(new AmbiguousRegion(this, link));
      }
      // A zero link ends the loop both at the end of the chain and on failure, and the
      // pending-error check separates the two.
      ExceptionGarveren.throwException();
    }
    return ambiguousRegions;
  }

  /**
   * See <a href="hapi.htm#h_domain_undo_manual_decisions">
   * <code>h_domain_undo_manual_decisions</code></a>.
   *
   * @throws        ExceptionGarveren
   */
  public void undoManualDecisions() throws ExceptionGarveren
  {
    // The region cache is dropped only after the native call succeeds. If that call throws, the
    // cache stays as it was.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainUndoManualDecisions(thisPeer()));
    deleteAmbiguousRegions();
  }

  /**
   * See <a href="hapi.htm#h_domain_decide_automatically">
   * <code>h_domain_decide_automatically</code></a>.
   *
   * @throws        ExceptionGarveren
   */
  public void decideAutomatically() throws ExceptionGarveren
  {
    // As in undoManualDecisions, the cache is dropped only after the native call reports success.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainDecideAutomatically(thisPeer()));
    deleteAmbiguousRegions();
  }

  /**
   * Each cached region wrapper is deleted, then the list is emptied and forgotten. Clearing
   * matters because getAmbiguousRegions hands out this same list object, and nulling makes the
   * next call build a new one. If a region's delete throws, the loop stops, and the list is
   * neither cleared nor nulled.
   */
  private void deleteAmbiguousRegions() throws ExceptionGarveren
  {
    if (ambiguousRegions != null) {
      for (AmbiguousRegion ambiguousRegion : ambiguousRegions) {
        ambiguousRegion.delete();
      }
      ambiguousRegions.clear();
      ambiguousRegions = null;
    }
  }

  /**
   * See <a href="hapi.htm#h_domain_get_convolution"><code>h_domain_get_convolution</code></a>.
   *
   * @param         target
   * @param         switchedNode
   * @param         switchNode
   * @param         numberOfSamples
   * @return        double[]
   * @throws        ExceptionGarveren
   */
  public double[] getConvolution(Node target, BooleanDCNode switchedNode, Node switchNode, int numberOfSamples)
    throws ExceptionGarveren
  {
    // numberOfSamples must be at least 1, because it sizes the array that receives the results.
    if ((numberOfSamples <= 0) || (numberOfSamples > Integer.MAX_VALUE)) {
      throw new ExceptionUsage("Invalid numberOfSamples");
    } else {
      // For example, 64 samples allocate a double[64], which the native call fills in place.
      double[] probabilities = new double[numberOfSamples];

      // The handles of all three nodes go to the native call together with the caller-sized array.
      // The same array is returned once the status shows success.
      ExceptionGarveren.throwException(
          HAPI.nativeHAPI.hDomainGetConvolution(thisPeer(), Node.getNodePeer(target),
                                                Node.getNodePeer(switchedNode),
                                                Node.getNodePeer(switchNode),
                                                probabilities));
      return probabilities;
    }
  }

  /**
   * See <a href="hapi.htm#h_domain_count_cases"><code>h_domain_count_cases</code></a>.
   *
   * @param         cases
   * @return        Table
   * @throws        ExceptionGarveren
   */
  public Table countCases(NodeList cases) throws ExceptionGarveren
  {
    long peer = thisPeer();
    long nodesPeer = convertNodeList(cases);
    // The temporary node list lives only for the native count call and is freed before the table
    // is wrapped.
    long tablePeer = HAPI.nativeHAPI.hDomainCountCases(peer, nodesPeer);

    HAPI.nativeHAPI.hListDelete(nodesPeer);
    // The caller's NodeList is passed with the handle so the table can be described with those
    // nodes.
    return Table.convertUserTable(tablePeer, cases);
  }

  /**
   * See <a href="hapi.htm#h_domain_get_decision_order"><code>h_domain_get_decision_order</code></a>.
   *
   * @return        NodeList
   * @throws        ExceptionGarveren
   */
  public NodeList getDecisionOrder() throws ExceptionGarveren
  {
    // The returned native list handle is wrapped without a Java-side check.
    return new NodeList(HAPI.nativeHAPI.hDomainGetDecisionOrder(thisPeer()));
  }

  /**
   * See <a href="hapi.htm#h_domain_parse_sas_nodes"><code>h_domain_parse_sas_nodes</code></a>.
   *
   * @param         fileName
   * @param         object
   * @throws        ExceptionGarveren
   */
  public void parseSASNodes(String fileName, ParseListener object) throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainParseSASNodes(thisPeer(),
                                                                       fileName,
                                                                       object));
  }

  /**
   * See <a href="hapi.htm#h_domain_parse_sas_links"><code>h_domain_parse_sas_links</code></a>.
   *
   * @param         fileName
   * @param         object
   * @throws        ExceptionGarveren
   */
  public void parseSASLinks(String fileName, ParseListener object) throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainParseSASLinks(thisPeer(),
                                                                       fileName,
                                                                       object));
  }

  /**
   * See <a href="hapi.htm#h_domain_parse_sas_table"><code>h_domain_parse_sas_table</code></a>.
   *
   * @param         fileName
   * @param         object
   * @throws        ExceptionGarveren
   */
  public void parseSASTable(String fileName, ParseListener object) throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainParseSASTable(thisPeer(),
                                                                       fileName,
                                                                       object));
  }

  /**
   * See <a href="hapi.htm#h_domain_set_triangulation_parameters"><code>h_domain_set_triangulation_parameters</code></a>.
   *
   * @param         alpha
   * @param         omega
   * @param         delta
   * @throws        ExceptionGarveren
   */
  public void setTriangulationParameters(double alpha, double omega, double delta) throws ExceptionGarveren
  {
    HAPI.nativeHAPI.hDomainSetTriangulationParameters(thisPeer(), alpha, omega, delta);
  }

  /**
   * See <a href="hapi.htm#h_domain_delete_source_lists"><code>h_domain_delete_source_lists</code></a>.
   *
   * @throws        ExceptionGarveren
   */
  public void deleteSourceLists() throws ExceptionGarveren
  {
    HAPI.nativeHAPI.hDomainDeleteSourceLists(thisPeer());
  }

  /**
   * See <a href="hapi.htm#h_domain_set_ijt_nodes"><code>h_domain_set_ijt_nodes</code></a>.
   *
   * @param         ijtNodes
   * @throws        ExceptionGarveren
   */
  public void setIJTNodes(NodeList ijtNodes) throws ExceptionGarveren
  {
    long peer = thisPeer();
    long nodesPeer = convertNodeList(ijtNodes);
    // The status is held so the temporary list is freed before any exception is raised.
    int error = HAPI.nativeHAPI.hDomainSetIJTNodes(peer, nodesPeer);

    HAPI.nativeHAPI.hListDelete(nodesPeer);
    ExceptionGarveren.throwException(error);
  }

  /**
   * See <a href="hapi.htm#h_domain_learn_class_tables_using_fractional_update">
   * <code>h_domain_learn_class_tables_using_fractional_update</code></a>.
   *
   * @param         iterations
   * @throws        ExceptionGarveren
   */
  public void learnClassTablesUsingFractionalUpdate(long iterations) throws ExceptionGarveren
  {
    // iterations goes through TypePruner.pruneNative without a sign check in Java.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainLearnClassTablesUsingFractionalUpdate(thisPeer(),
                                                                                               TypePruner.pruneNative(iterations)));
  }

  /**
   * See <a href="hapi.htm#h_domain_learn_class_tables_using_online_em">
   * <code>h_domain_learn_class_tables_using_online_em</code></a>.
   *
   * @param         iterations
   * @param         learningRate
   * @throws        ExceptionGarveren
   */
  public void learnClassTablesUsingOnlineEM(long iterations,
                                            double learningRate) throws ExceptionGarveren
  {
    // Neither the iteration count nor the learning rate is validated before the native call.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainLearnClassTablesUsingOnlineEM(thisPeer(),
                                                                                       TypePruner.pruneNative(iterations),
                                                                                       learningRate));
  }

/**
 * See <a href="hapi.htm#h_domain_class_create_dbn_domain">
 * <TT>h_domain_class_create_dbn_domain</TT></a>.
 *
 * @param         cls
 * @param         timeSteps
 * @throws        ExceptionGarveren
 */
  public Domain(Class cls, long timeSteps)
    throws ExceptionGarveren
  {
    // This constructor applies the same null-or-dead check and the same getNodes pass over the
    // collection members as the single-class constructor.
    if ((cls == null) || !cls.isAlive()) {
      throw new ExceptionArgumentNotAlive();
    } else {
      for (ListIterator i = cls.getClassCollection().getMembers().listIterator(); i.hasNext(); ) {
        ((Class)i.next()).getNodes();
      }
      // timeSteps passes through TypePruner.pruneNative to the native build, and a zero handle
      // signals failure.
      modelPeer = HAPI.nativeHAPI.hClassCreateDBNDomain(this, cls.modelPeer,
                                                        TypePruner.pruneNative(timeSteps));
      if (modelPeer == 0) {
        ExceptionGarveren.throwException();
      }
      assert (modelPeer != 0);
    }
  }

/**
 * See <a href="hapi.htm#h_domain_triangulate_dbn"><TT>h_domain_triangulate_dbn</TT></a>.
 *
 * @param         tm
 * @throws        ExceptionGarveren
 */
  public synchronized void triangulateDBN(TriangulationMethod tm)
    throws ExceptionGarveren
  {
    // A null method raises ExceptionUsage; otherwise only its code is sent.
    if (tm == null) {
      throw new ExceptionUsage("Argument 'tm' is 'null'");
    }
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainTriangulateDBN(thisPeer(),
                                                                        tm.value));
  }

/**
 * See <a href="hapi.htm#h_domain_triangulate_dbn_for_bk">
 * <TT>h_domain_triangulate_dbn_for_bk</TT></a>.
 *
 * @param         tm
 * @throws        ExceptionGarveren
 */
  public synchronized void triangulateDBNForBK(TriangulationMethod tm)
    throws ExceptionGarveren
  {
    // This has the same null check as triangulateDBN but uses a separate native entry point.
    if (tm == null) {
      throw new ExceptionUsage("Argument 'tm' is 'null'");
    }
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainTriangulateDBNForBK(thisPeer(),
                                                                             tm.value));
  }

/**
 * See <a href="hapi.htm#h_domain_is_triangulated_for_bk">
 * <TT>h_domain_is_triangulated_for_bk</TT></a>.
 *
 * @return        boolean
 * @throws        ExceptionGarveren
 */
  public boolean isTriangulatedForBK()
    throws ExceptionGarveren
  {
    // The boolean answer is returned only after the pending-error check.
    boolean triangulated = HAPI.nativeHAPI.hDomainIsTriangulatedForBK(thisPeer());

    ExceptionGarveren.throwException();
    return triangulated;
  }

/**
 * See <a href="hapi.htm#h_domain_move_dbn_window">
 * <TT>h_domain_move_dbn_window</TT></a>.
 *
 * @param         timeStepDifference
 * @throws        ExceptionGarveren
 */
  public synchronized void moveDBNWindow(long timeStepDifference)
    throws ExceptionGarveren
  {
    // timeStepDifference is not sign-checked here; its range is left to the native call.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainMoveDBNWindow(thisPeer(),
                                                                       TypePruner.pruneNative(timeStepDifference)));
  }

/**
 * See <a href="hapi.htm#h_domain_get_dbn_window_offset">
 * <TT>h_domain_get_dbn_window_offset</TT></a>.
 *
 * @return        long
 * @throws        ExceptionGarveren
 */
  public long getDBNWindowOffset()
    throws ExceptionGarveren
  {
    // A negative offset signals failure.
    long result = HAPI.nativeHAPI.hDomainGetDBNWindowOffset(thisPeer());

    if (result < 0) {
      ExceptionGarveren.throwException();
    }
    return TypePruner.pruneLong(result);
  }

/**
 * See <a href="hapi.htm#h_domain_initialize_dbn_window">
 * <TT>h_domain_initialize_dbn_window</TT></a>.
 *
 * @throws        ExceptionGarveren
 */
  public synchronized void initializeDBNWindow()
    throws ExceptionGarveren
  {
    // This call is synchronized with the other window operations, so it cannot interleave with
    // moveDBNWindow on the same Domain.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainInitializeDBNWindow(thisPeer()));
  }

/**
 * See <a href="hapi.htm#h_domain_compute_dbn_predictions">
 * <TT>h_domain_compute_dbn_predictions</TT></a>.
 *
 * @param         timeStepDifference
 * @throws        ExceptionGarveren
 */
  public synchronized void computeDBNPredictions(long timeStepDifference)
    throws ExceptionGarveren
  {
    // The difference is passed through TypePruner.pruneNative, and only the status is inspected.
    ExceptionGarveren.throwException(
        HAPI.nativeHAPI.hDomainComputeDBNPredictions(thisPeer(),
                                                     TypePruner.pruneNative(timeStepDifference)));
  }

  /**
   * This is an opaque holder for a native equilibrium code. The constructor is protected, so code
   * outside this package and its subclasses can use only the constants declared on Domain.
   */
  public static class Equilibrium
  {
    /**
     * This is the code sent across the native boundary. It is final, so a constant's code never
     * changes after creation.
     */
    protected final int value;

    protected Equilibrium(int value)
    {
      this.value = value;
    }
  } // Equilibrium

  /**
   * This type has the same shape as Equilibrium but is a distinct type, so a mode cannot be passed
   * where an equilibrium is expected.
   */
  public static class EvidenceMode
  {
    protected final int value;

    protected EvidenceMode(int value)
    {
      this.value = value;
    }
  } // EvidenceMode

  /**
   * Keeping this a separate type stops a triangulation code from being passed to propagate by
   * mistake, even though all three holders wrap a plain int.
   */
  public static class TriangulationMethod
  {
    protected final int value;

    protected TriangulationMethod(int value)
    {
      this.value = value;
    }
  } // Triangulation method

} // Domain
