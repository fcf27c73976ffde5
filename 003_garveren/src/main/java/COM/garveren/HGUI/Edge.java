package COM.garveren.HGUI;

import java.util.Comparator;

/**
 * Edges are ordered by score in ascending order. Both compare and equals look only at score, so
 * edges between different vertices are equal when their scores match.
 */
class Edge implements Comparator {
  Vertex x;                     // Vertex 1 of the edge
  Vertex y;                     // Vertex 2 of the edge
  double score;                 // Score of the edge
  int mark = 0;                 // Utility field used by some algorithms
  int treeIndex = -1;           // Utility field used by some algorithms

  public int compare(Object o1, Object o2) {
    Edge e1 = (Edge)o1;
    Edge e2 = (Edge)o2;
    if (e1.score < e2.score) return -1;
    if (e1.score > e2.score) return 1;
    return 0;
  }

  public boolean equals(Object o) {
    Edge edge = (Edge)o;
    return edge.score == score;
  }
}
