package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

/**
 * What the table actions and the expression wizard need from a window showing a node table, inside
 * the desktop (NodeTableFrame) or on its own (ExternalNodeTableFrame).
 */
public interface NodeTableFrameInterface {

	public NodeTable getTable();

	public Node getNode();

	public boolean isVisible();

	public void checkMinimumSizeConstraint();

	public void showExpressions(boolean flag) throws ExceptionGarveren;
}
