package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 * A clique of a junction tree.
 */
public class Clique {

  /* The native clique; 0 when it is dead. */
  protected long cliquePeer = 0;

  private Object userData = null;

  protected Clique(long peer) throws ExceptionGarveren {
    cliquePeer = peer;
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hCliqueSetBackpointer(cliquePeer, this));
  }

  /* One wrapper per native clique, found through the backpointer. */
  protected static Clique convert(long peer) throws ExceptionGarveren {
    if (peer == 0) {
      ExceptionGarveren.throwException();
      return null;
    }
    Clique clique = (Clique) HAPI.nativeHAPI.hCliqueGetBackpointer(peer);
    return clique != null ? clique : new Clique(peer);
  }

  /* Wraps the cliques of a zero-terminated native list (not freed here); a zero list raises the
   * pending error. */
  static CliqueList convertList(long list) throws ExceptionGarveren {
    CliqueList cliques = new CliqueList();
    if (list == 0) {
      ExceptionGarveren.throwException();
      return cliques;
    }
    long peer;
    for (long i = 0; (peer = HAPI.nativeHAPI.hListGetItem(list, i)) != 0; i++) {
      cliques.add(convert(peer));
    }
    return cliques;
  }

  protected final long thisPeer() throws ExceptionObjectNotAlive {
    if (cliquePeer == 0) {
      throw new ExceptionObjectNotAlive();
    }
    return cliquePeer;
  }

  public JunctionTree getJunctionTree() throws ExceptionGarveren {
    return JunctionTree.convert(HAPI.nativeHAPI.hCliqueGetJunctionTree(thisPeer()));
  }

  public NodeList getMembers() throws ExceptionGarveren {
    return new NodeList(HAPI.nativeHAPI.hCliqueGetMembers(thisPeer()));
  }

  public CliqueList getNeighbors() throws ExceptionGarveren {
    return convertList(HAPI.nativeHAPI.hCliqueGetNeighbors(thisPeer()));
  }

  /**
   * Propagate evidence in the junction tree of this clique, using this clique as root.
   */
  public void propagate(Domain.Equilibrium equilibrium, Domain.EvidenceMode evidenceMode) throws ExceptionGarveren {
    if (equilibrium == null || evidenceMode == null) {
      throw new ExceptionUsage("Argument is 'null'");
    }
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hCliquePropagate(thisPeer(), equilibrium.value, evidenceMode.value));
  }

  public double getConflict() throws ExceptionGarveren {
    double conflict = HAPI.nativeHAPI.hCliqueGetConflict(thisPeer());
    if (conflict < 0) {
      ExceptionGarveren.throwException();
    }
    return conflict;
  }

  public Object getUserData() {
    return userData;
  }

  public void setUserData(Object userData) {
    this.userData = userData;
  }
}
