package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/** An instance of class NodeExpression represents  a node in an
 * expression.  This should be thought of as a marker wrapped around a
 * reference to a node that allows it to be used as an expression.  <P>
 *
 */
public class NodeExpression extends Expression
{
  /** 
   * Construct an expression containing a reference to a node.  <P>
   *
   * @param  node the node
   * @exception  COM.garveren.HAPI.ExceptionUsage  unacceptable arguments
   * @exception  COM.garveren.HAPI.ExceptionGarveren  other error
   */
  public NodeExpression(Node node) throws ExceptionGarveren
    {
      // value is assigned before the null check, but the constructor throws, so no instance
      // escapes with a null node.
      value = node;
      if (node == null) 
       {
	 throw new ExceptionUsage("Argument is 'null'");
       }
    }
  
  /** Return the node.  <P>
   *
   */
  public Node getValue()
    {
      return value;
    }
    
  /** Return the node.  <P>
   *
   */
  public Node getNode()
    {
      return value;
    }

  /** Returns true if this is a node expression.  <P>
   *
   */
  public boolean isNodeExpression()
    {
      return true;
    }

  /** Returns the operator code of node expressions.  <P>
   *
   */
  public int getOperator()
    {
      // Fixed code returned by every node expression.
      return 116;
    }
  private Node value = null;
  
  protected long toNative() throws ExceptionGarveren
    {
      long _returnValue;
      // getNodePeer() checks liveness at conversion time, so a node deleted after construction
      // fails here. Zero from native means failure.
      _returnValue = HAPI.nativeHAPI.hNodeMakeExpression(Node.getNodePeer(value));
      if (_returnValue == 0) {
	ExceptionGarveren.throwException();
      
      }
      assert _returnValue != 0;
      return _returnValue;
    }
};
