package COM.garveren.HAPI;

import java.util.ArrayList;

/**
 * A list of {@link AmbiguousRegion} objects.
 */
public class AmbiguousRegionList extends ArrayList<AmbiguousRegion> {

  private static final long serialVersionUID = 1L;
}
