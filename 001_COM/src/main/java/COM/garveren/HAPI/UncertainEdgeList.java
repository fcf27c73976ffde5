package COM.garveren.HAPI;

import java.util.ArrayList;

/**
 * A list of {@link UncertainEdge} objects.
 */
public class UncertainEdgeList extends ArrayList<UncertainEdge> {

  private static final long serialVersionUID = 1L;
}
