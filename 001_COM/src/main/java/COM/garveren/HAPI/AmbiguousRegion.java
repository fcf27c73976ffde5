package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

import java.util.ArrayList;

/**
 * A region of a learned structure whose edges could not all be oriented (or decided) from the
 * data; its uncertain edges are decided manually or automatically.
 */
public class AmbiguousRegion {

  /* The native region; 0 once the region is deleted. */
  protected long regionPeer = 0;

  /* The uncertain edges of the region, one wrapper per native edge. */
  private UncertainEdgeList edges = new UncertainEdgeList();

  /* Made by Domain.getAmbiguousRegions, which keeps the regions of the domain. */
  protected AmbiguousRegion(Domain domain, long peer) throws ExceptionGarveren {
    regionPeer = peer;
    updateEdgeList();
  }

  public boolean isAlive() {
    return regionPeer != 0;
  }

  protected final long thisPeer() throws ExceptionObjectNotAlive {
    if (regionPeer == 0) {
      throw new ExceptionObjectNotAlive();
    }
    return regionPeer;
  }

  /**
   * Get the uncertain edges of this region.
   */
  public UncertainEdgeList getEdges() throws ExceptionGarveren {
    thisPeer();
    return (UncertainEdgeList) edges.clone();
  }

  /**
   * Find the minimal solutions of this region: each is a list of uncertain edges.
   */
  public ArrayList<UncertainEdgeList> getMinimalSolutions() throws ExceptionGarveren {
    long peer = thisPeer();
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hAmbiguousRegionFindMinimalSolutions(peer));
    ArrayList<UncertainEdgeList> solutions = new ArrayList<UncertainEdgeList>();
    for (long solution = HAPI.nativeHAPI.hAmbiguousRegionGetFirstSolution(peer); solution != 0;
         solution = HAPI.nativeHAPI.hSolutionGetNext(solution)) {
      solutions.add(convertEdges(HAPI.nativeHAPI.hSolutionGetEdges(solution)));
    }
    // A zero solution ends the walk and also marks a failed lookup.
    ExceptionGarveren.throwException();
    return solutions;
  }

  /*
   * Rereads the uncertain edges of the region. Edges still present keep their wrappers; those no
   * longer present are made dead.
   */
  protected void updateEdgeList() throws ExceptionGarveren {
    UncertainEdgeList updated = convertEdges(HAPI.nativeHAPI.hAmbiguousRegionGetEdges(thisPeer()));
    for (UncertainEdge edge : edges) {
      if (!updated.contains(edge)) {
        edge.setNotAlive();
      }
    }
    edges = updated;
  }

  /*
   * Makes this region and its edges dead. The native region belongs to the domain.
   */
  protected void delete() {
    for (UncertainEdge edge : edges) {
      edge.setNotAlive();
    }
    edges.clear();
    regionPeer = 0;
  }

  /* Wraps the edges of a zero-terminated native list (not freed here); zero raises the pending error. */
  private UncertainEdgeList convertEdges(long list) throws ExceptionGarveren {
    UncertainEdgeList result = new UncertainEdgeList();
    if (list == 0) {
      ExceptionGarveren.throwException();
      return result;
    }
    long peer;
    for (long i = 0; (peer = HAPI.nativeHAPI.hListGetItem(list, i)) != 0; i++) {
      result.add(convertEdge(peer));
    }
    return result;
  }

  private UncertainEdge convertEdge(long peer) throws ExceptionGarveren {
    for (UncertainEdge edge : edges) {
      if (edge.uncertainEdgePeer == peer) {
        return edge;
      }
    }
    return new UncertainEdge(this, Node.convert(HAPI.nativeHAPI.hUncertainEdgeGetFirstNode(peer)),
        Node.convert(HAPI.nativeHAPI.hUncertainEdgeGetSecondNode(peer)), peer);
  }
}
