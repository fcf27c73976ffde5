package COM.garveren.HAPI;

import java.util.ArrayList;

/**
 * A list of {@link JunctionTree} objects.
 */
public class JunctionTreeList extends ArrayList<JunctionTree> {

  private static final long serialVersionUID = 1L;
}
