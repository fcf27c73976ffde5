package COM.garveren.HAPI;

import java.util.ArrayList;

/**
 * A list of {@link Clique} objects.
 */
public class CliqueList extends ArrayList<Clique> {

  private static final long serialVersionUID = 1L;
}
