package COM.garveren.HGUI;

import COM.garveren.HAPI.Node;

/**
* Vertex wraps a node together with an index.
*/
class Vertex 
{
	protected Node _node;
	/**
	 * -1 until setIndex is called.
	 */
	protected int _index = -1;

	public Vertex(Node node)
	{
		_node=node;
	}

	public Node getNode() 
	{
		return _node;
	}

	public void setIndex(int i)
	{
		_index=i;
	}
	public int getIndex()
	{
		return _index;
	}

}
