package COM.garveren.HAPI;

import java.util.ArrayList;

/**
 * A list of {@link Expression} objects.
 */
public class ExpressionList extends ArrayList<Expression> {

  private static final long serialVersionUID = 1L;
}
