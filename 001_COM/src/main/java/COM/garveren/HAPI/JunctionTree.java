/*
 * Wraps a native junction tree handle, forwarding each query to HAPI.nativeHAPI and turning native
 * failures into exceptions through ExceptionGarveren.throwException. The constructor stores the
 * wrapper as the native tree's backpointer, and convert looks it up, so one native tree maps to
 * one Java wrapper. Every method except the user-data accessors first calls thisPeer, which throws
 * ExceptionObjectNotAlive once jtPeer is 0. Results that cannot carry an error, such as booleans,
 * are followed by an unconditional error check, and numeric results are checked only when
 * negative.
 */
package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 * A junction tree of a compiled domain.
 */
public class JunctionTree {

  /* The native junction tree; 0 when it is dead. */
  protected long jtPeer = 0;

  /**
   * Caller data held only on the Java side; no native call reads or writes it.
   */
  private Object userData = null;

  protected JunctionTree(long peer) throws ExceptionGarveren {
    jtPeer = peer;
    // Registering the backpointer lets convert return this same object for later handles to the
    // same tree; a failing status is raised.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hJTSetBackpointer(jtPeer, this));
  }

  /* One wrapper per native junction tree, found through the backpointer. */
  protected static JunctionTree convert(long peer) throws ExceptionGarveren {
    // A zero handle means the native call failed, so the pending error is raised; null is returned
    // only when no error is pending.
    if (peer == 0) {
      ExceptionGarveren.throwException();
      return null;
    }
    // A tree seen for the first time gets a new wrapper, whose constructor registers it for later
    // lookups.
    JunctionTree jt = (JunctionTree) HAPI.nativeHAPI.hJTGetBackpointer(peer);
    return jt != null ? jt : new JunctionTree(peer);
  }

  protected final long thisPeer() throws ExceptionObjectNotAlive {
    if (jtPeer == 0) {
      throw new ExceptionObjectNotAlive();
    }
    return jtPeer;
  }

  public CliqueList getCliques() throws ExceptionGarveren {
    return Clique.convertList(HAPI.nativeHAPI.hJTGetCliques(thisPeer()));
  }

  public Clique getRoot() throws ExceptionGarveren {
    return Clique.convert(HAPI.nativeHAPI.hJTGetRoot(thisPeer()));
  }

  /**
   * A negative conflict value signals a native failure; zero and positive values are returned
   * unchecked.
   */
  public double getConflict() throws ExceptionGarveren {
    double conflict = HAPI.nativeHAPI.hJTGetConflict(thisPeer());
    if (conflict < 0) {
      ExceptionGarveren.throwException();
    }
    return conflict;
  }

  /**
   * Get the sum of the sizes of the discrete tables of the cliques of this tree.
   */
  public long getTotalSize() throws ExceptionGarveren {
    // A negative size signals failure; any other value is passed through TypePruner.pruneLong
    // before it is returned.
    long size = HAPI.nativeHAPI.hJTGetTotalSize(thisPeer());
    if (size < 0) {
      ExceptionGarveren.throwException();
    }
    return TypePruner.pruneLong(size);
  }

  /**
   * Get the sum of the sizes of the continuous (CG) tables of the cliques of this tree.
   */
  public long getTotalCGSize() throws ExceptionGarveren {
    long size = HAPI.nativeHAPI.hJTGetTotalCGSize(thisPeer());
    if (size < 0) {
      ExceptionGarveren.throwException();
    }
    return TypePruner.pruneLong(size);
  }

  public void propagate(Domain.Equilibrium equilibrium, Domain.EvidenceMode evidenceMode) throws ExceptionGarveren {
    // The null check comes before thisPeer, so a null argument raises ExceptionUsage even on a
    // dead tree.
    if (equilibrium == null || evidenceMode == null) {
      throw new ExceptionUsage("Argument is 'null'");
    }
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hJTPropagate(thisPeer(), equilibrium.value, evidenceMode.value));
  }

  public boolean equilibriumIs(Domain.Equilibrium equilibrium) throws ExceptionGarveren {
    if (equilibrium == null) {
      throw new ExceptionUsage("Argument 'equilibrium' is 'null'");
    }
    // A boolean cannot encode failure, so the pending error is checked after the call whatever the
    // result.
    boolean b = HAPI.nativeHAPI.hJTEquilibriumIs(thisPeer(), equilibrium.value);
    ExceptionGarveren.throwException();
    return b;
  }

  public boolean evidenceModeIs(Domain.EvidenceMode evidenceMode) throws ExceptionGarveren {
    if (evidenceMode == null) {
      throw new ExceptionUsage("Argument 'evidenceMode' is 'null'");
    }
    boolean b = HAPI.nativeHAPI.hJTEvidenceModeIs(thisPeer(), evidenceMode.value);
    ExceptionGarveren.throwException();
    return b;
  }

  /**
   * Like the other boolean queries, this reads the result first, then raises any error the native
   * call left pending.
   */
  public boolean evidenceIsPropagated() throws ExceptionGarveren {
    boolean b = HAPI.nativeHAPI.hJTEvidenceIsPropagated(thisPeer());
    ExceptionGarveren.throwException();
    return b;
  }

  public boolean cgEvidenceIsPropagated() throws ExceptionGarveren {
    boolean b = HAPI.nativeHAPI.hJTCGEvidenceIsPropagated(thisPeer());
    ExceptionGarveren.throwException();
    return b;
  }

  public boolean evidenceToPropagate() throws ExceptionGarveren {
    boolean b = HAPI.nativeHAPI.hJTEvidenceToPropagate(thisPeer());
    ExceptionGarveren.throwException();
    return b;
  }

  public boolean likelihoodIsPropagated() throws ExceptionGarveren {
    boolean b = HAPI.nativeHAPI.hJTLikelihoodIsPropagated(thisPeer());
    ExceptionGarveren.throwException();
    return b;
  }

  public boolean tablesToPropagate() throws ExceptionGarveren {
    boolean b = HAPI.nativeHAPI.hJTTablesToPropagate(thisPeer());
    ExceptionGarveren.throwException();
    return b;
  }

  /**
   * This accessor and setUserData never touch the native tree, so they work even after it is dead.
   */
  public Object getUserData() {
    return userData;
  }

  public void setUserData(Object userData) {
    this.userData = userData;
  }
}
