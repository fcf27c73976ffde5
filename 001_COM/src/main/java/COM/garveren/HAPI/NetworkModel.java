/*
 * Wraps a handle to a network model held in the native library, stored as modelPeer, where zero
 * means the model is not alive. Most instance methods get the handle through thisPeer() and pass
 * it to a call on HAPI.nativeHAPI. Errors are raised through ExceptionGarveren.throwException or
 * ExceptionGarveren.check. Two pieces of state live only on the Java side: the user data object
 * and the name of the current log file. The nested Category, Kind and Constraint classes wrap
 * fixed integers and are ordered by them.
 */
package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

import java.util.ArrayList;
import java.util.ListIterator;

/**
* An abstract class for manipulating GARVEREN network models.
*
* A GARVEREN network model
* is an entity defining the logical structure and probability distributions
* in a Bayesian network model or an influence diagram.
*/
public abstract class NetworkModel
{
	/**
	* Gets a clone of this object.
	*/
	protected Object clone () throws CloneNotSupportedException {
		// super.clone copies modelPeer, so the clone refers to the same native model, while
		// userData and logFile are cleared so the copy starts with neither.
		NetworkModel clone = (NetworkModel)super.clone();
		clone.userData = null;
		clone.logFile = null;
		return clone;
	}

	/**
	 * The peer object (if any).
	 */
	protected long modelPeer;

	private Object userData;
	private String logFile;

	public NetworkModel () {
		super();
		// A new instance is not alive until a subclass assigns a nonzero peer.
		modelPeer = 0;
		userData = null;
		logFile = null;
	}

	public abstract void delete () throws ExceptionGarveren;

	/**
	 * Categories compare by their wrapped integer, so H_CATEGORY_FUNCTION (5) sorts before
	 * H_CATEGORY_INSTANCE (6) even though it is declared last.
	 */
	public static final Category H_CATEGORY_INSTANCE = new Category(6);
	public static final Category H_CATEGORY_CHANCE = new Category(7);
	public static final Category H_CATEGORY_DECISION = new Category(8);
	public static final Category H_CATEGORY_UTILITY = new Category(9);
    public static final Category H_CATEGORY_FUNCTION = new Category(5);

	public static final Kind H_KIND_DISCRETE = new Kind(0);
	public static final Kind H_KIND_CONTINUOUS = new Kind(1);
	public static final Kind H_KIND_OTHER = new Kind(-1);

	/**
	 * Constraint values run from 100 to 106 in declaration order, so compareTo follows that order.
	 */
	public static final Constraint H_CONSTRAINT_NONE = new Constraint(100);
	public static final Constraint H_CONSTRAINT_EDGE_REQUIRED = new Constraint(101);
	public static final Constraint H_CONSTRAINT_FORWARD_EDGE_REQUIRED = new Constraint(102);
	public static final Constraint H_CONSTRAINT_BACKWARD_EDGE_REQUIRED = new Constraint(103);
	public static final Constraint H_CONSTRAINT_EDGE_FORBIDDEN = new Constraint(104);
	public static final Constraint H_CONSTRAINT_FORWARD_EDGE_FORBIDDEN = new Constraint(105);
	public static final Constraint H_CONSTRAINT_BACKWARD_EDGE_FORBIDDEN = new Constraint(106);

	public String getAttribute (String name)
		throws ExceptionGarveren
	{
		// The native string result is passed through ExceptionGarveren.check before it is
		// returned.
		return ExceptionGarveren.check(HAPI.nativeHAPI.hDomainGetAttribute(thisPeer(), name));
	}

	public ArrayList<Attribute> getAttributes ()
		throws ExceptionGarveren
	{
		return Attribute.createAttributeList(HAPI.nativeHAPI.hDomainGetFirstAttribute(thisPeer()));
	}

	public void generateTables ()
		throws ExceptionGarveren
	{
		ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainGenerateTables(thisPeer()));
	}

	public String getFileName ()
		throws ExceptionGarveren
	{
        return ExceptionGarveren.check(HAPI.nativeHAPI.hDomainGetFileName(thisPeer()));
	}

	public NodeList getNodes ()
		throws ExceptionGarveren
	{
		NodeList result = new NodeList();
		// Walks the native chain of nodes from the first node and stops at a zero peer. Each peer
		// is wrapped by Node.convert in chain order.
		long peer = HAPI.nativeHAPI.hDomainGetFirstNode(thisPeer());
		while (peer != 0) {
			result.add(Node.convert(peer));
			peer = HAPI.nativeHAPI.hNodeGetNext(peer);
		}
		// Errors are checked once, after the walk ends, rather than after each step.
		ExceptionGarveren.throwException();
		return result;
	}

	public Node getNodeByName (String name)
		throws ExceptionGarveren
	{
		return Node.convert(HAPI.nativeHAPI.hDomainGetNodeByName(thisPeer(), name));
	}

	public java.awt.geom.Point2D getNodeSize ()
		throws ExceptionGarveren
	{
		long domainPeer = thisPeer();
		// Width and height are read separately and checked after each read, then returned as x =
		// width and y = height.
		long x = HAPI.nativeHAPI.hDomainGetNodeWidth(domainPeer);
		ExceptionGarveren.throwException();
		long y = HAPI.nativeHAPI.hDomainGetNodeHeight(domainPeer);
		ExceptionGarveren.throwException();
		return new java.awt.geom.Point2D.Double(x, y);
	}

	public void setAttribute (String name, String value)
		throws ExceptionGarveren
	{
		ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainSetAttribute(thisPeer(), name, value));
	}

	public synchronized void openLogFile (String logFile, boolean overwrite)
		throws ExceptionGarveren
	{
		String log = logFile;
	    // The field is set only after the native call returns without throwing, so a failed open
	    // keeps the previous name. The method is synchronized with closeLogFile and getLogFile.
	    ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainSetLogFile(thisPeer(), logFile, overwrite));
		this.logFile = log;
	}

	public void openLogFile (String logFile)
		throws ExceptionGarveren
	{
		this.openLogFile(logFile, false);
	}

	public synchronized void closeLogFile ()
		throws ExceptionGarveren
	{
		// A null file name is passed to the same native setter used by openLogFile to close
		// logging. The field is cleared only if that call does not throw.
		ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainSetLogFile(thisPeer(), null, true));
		logFile = null;
	}

	/**
	* Gets the most recent log file for a network model.
	*
	* @return
	*		the name of the most recent log file.
	* @exception
	*		ExceptionObjectNotAlive if the object has been deleted.
	*/
	public synchronized String getLogFile ()
		throws ExceptionObjectNotAlive
	{
		// Aliveness is checked directly because the log file name is read from the Java field, not
		// from the native side.
		if (! isAlive()) {
			throw new ExceptionObjectNotAlive();
		}
		return logFile;
	}

	public void setNodeSize (java.awt.geom.Point2D size)
		throws ExceptionGarveren
	{
		if (size == null) {
			throw new ExceptionUsage("Argument is 'null'");
		}
		// The casts to int truncate, so a size of (40.9, 25.2) is sent as 40 by 25.
		ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainSetNodeSize(thisPeer(), (int)size.getX(), (int)size.getY()));
	}


	/**
	 * Gets the user data associated with this object.
	 */
	public Object getUserData () {
		return userData;
	}

	/**
	* Associates user data with this object.
	*/
	public void setUserData (Object userData) {
		this.userData = userData;
	}

	/**
	* Saves the model as a NET file with the given name.
	*/
	public void saveAsNet (String fileName)
		throws ExceptionGarveren
	{
		ExceptionGarveren.throwException(HAPI.nativeHAPI.hDomainSaveAsNet(thisPeer(), fileName));
	}

	/**
	* Get the model as a string.
	*/
	public String toNetString ()
		throws ExceptionGarveren
	{
		return ExceptionGarveren.check(HAPI.nativeHAPI.hDomainToNetString(thisPeer()));
	}

	/**
	* Create a new node list from a string.
	*/
	public NodeList parseNodes (String s, ParseListener pl)
		throws ExceptionGarveren
	{
		return new NodeList(HAPI.nativeHAPI.hDomainParseNodes(thisPeer(), s, pl));
	}

	/**
	* Converts a {@link NodeList NodeList} to a native representation.
	*/
	protected static long convertNodeList (NodeList nodeList)
		throws ExceptionGarveren
	{
		if (nodeList == null) {
			throw new ExceptionUsage("Argument is 'null'");
		}
		// One slot more than the list size is allocated to hold a terminating zero. For example, 3
		// nodes fill indices 0 to 2, and index 3 gets 0.
		long resultList = HAPI.nativeHAPI.hNewList(nodeList.size() + 1);
		if (resultList == 0) {
			ExceptionGarveren.throwException();
		}
		assert resultList != 0;
		long i = 0;
		ListIterator iter = nodeList.listIterator();
		while (iter.hasNext()) {
			Node node = (Node)iter.next();
			// Before throwing, the partly filled native list is deleted. The list is returned to
			// the caller only when every node is alive.
			if (! node.isAlive()) {
				HAPI.nativeHAPI.hListDelete(resultList);
				throw new ExceptionArgumentNotAlive();
			}
			long j = i;
			++ i;
			HAPI.nativeHAPI.hListSetItem(resultList, j, node.nodePeer);
		}
		// Writes the terminating zero after the last node.
		HAPI.nativeHAPI.hListSetItem(resultList, i, 0);
		return resultList;
	}


	/**
	* Gets the value used by the native library to represent infinity.
	*/
	public static double INFINITY ()
	{
		return HAPI.nativeHAPI.hINFINITY();
	}

	public boolean isAlive () {
		return modelPeer != 0;
	}

	/**
	 * Every native call in this class that takes a peer goes through this guard, so a model with a
	 * zero peer throws ExceptionObjectNotAlive before the native library is reached.
	 */
	protected final long thisPeer ()
		throws ExceptionObjectNotAlive
	{
		if (modelPeer == 0) {
			throw new ExceptionObjectNotAlive();
		}
		return modelPeer;
	}

	public DiscreteNode createDiscreteNode (DataSet dataSet, long gtId)
		throws ExceptionGarveren
	{
		// The labelled wrapper is created first and passed to the native call, which returns the
		// new peer.
		LabelledDCNode dn = new LabelledDCNode();
		assert dn.nodePeer == 0;
		dn.nodePeer = HAPI.nativeHAPI.hDomainCreateDiscreteNode(dn, thisPeer(), DataSet.getDSPeer(dataSet), TypePruner.pruneNative(gtId));
		if (dn.nodePeer == 0) {
			ExceptionGarveren.throwException();
		}
		assert dn.nodePeer != 0;
		// The native subtype chooses the wrapper: 32 gives a NumberedDCNode and 33 gives an
		// IntervalDCNode, each built from dn. Any other value returns dn itself, and the assertion
		// expects that value to be 30.
		int subtype = HAPI.nativeHAPI.hNodeGetSubtype(dn.nodePeer);
		switch (subtype) {
		case 32:
			return new NumberedDCNode(dn);
		case 33:
			return new IntervalDCNode(dn);
		}
		assert subtype == 30;
		return dn;
	}

	public long getNumberOfChanceNodes ()
		throws ExceptionGarveren
	{
		// The native count passes through TypePruner.pruneLong before it is returned. The three
		// methods that follow work the same way.
		return TypePruner.pruneLong(HAPI.nativeHAPI.hDomainGetNumberOfChanceNodes(thisPeer()));
	}

	public long getNumberOfDecisionNodes ()
		throws ExceptionGarveren
	{
		return TypePruner.pruneLong(HAPI.nativeHAPI.hDomainGetNumberOfDecisionNodes(thisPeer()));
	}

	public long getNumberOfUtilityNodes ()
		throws ExceptionGarveren
	{
		return TypePruner.pruneLong(HAPI.nativeHAPI.hDomainGetNumberOfUtilityNodes(thisPeer()));
	}

	public long getNumberOfInstanceNodes ()
		throws ExceptionGarveren
	{
		return TypePruner.pruneLong(HAPI.nativeHAPI.hDomainGetNumberOfInstanceNodes(thisPeer()));
	}

	public static void setRunning ()
	{
		HAPI.nativeHAPI.hSetUpAndRunning();
	}

	public static String removeEscapeSequences (String s)
		throws ExceptionGarveren
	{
		return ExceptionGarveren.check(HAPI.nativeHAPI.hRemoveEscapeSequences(s));
	}

	public static String getOrganization()
	{
		return HAPI.nativeHAPI.hGetOrganization();
	}

	public static String getUserName()
	{
		return HAPI.nativeHAPI.hGetUserName();
	}

	public static String getPackageName()
	{
		return HAPI.nativeHAPI.hGetPackageName();
	}

	public static String getNativeID()
	{
		return HAPI.nativeHAPI.hGetAPIID();
	}

	public static String getBuildID()
	{
		return HAPI.nativeHAPI.hGetBuildID();
	}

	public static String getROOTID()
	{
		return HAPI.nativeHAPI.hGetROOTID();
	
	}

	public static String getJavaID()
	{
		// Returns a fixed string from the Java side, unlike the neighbouring ID methods, which ask
		// the native library.
		return "GARVEREN 9.8 (x64)";
	}

	public static int getSupportExpirationDate()
	{
		return HAPI.nativeHAPI.hGetSupportExpirationDate();
	}

	public static class Category implements Comparable {
	
		protected Category (int value) {
			super();
			this.value = value;
		}
	
		protected final int value;
	
		/**
		 * Returns the difference of the wrapped values; for example, comparing CHANCE (7) with
		 * INSTANCE (6) gives 1. The cast throws ClassCastException if other is not a Category.
		 */
		public int compareTo (Object other) {
			return value - ((Category)other).value;
		}
	
	}
	
	public static class Kind implements Comparable {
	
		protected Kind (int value) {
			super();
			this.value = value;
		}
	
		protected final int value;
	
		/**
		 * Same subtraction as Category; for example, comparing H_KIND_OTHER (-1) with
		 * H_KIND_DISCRETE (0) gives -1.
		 */
		public int compareTo (Object other) {
			return value - ((Kind)other).value;
		}
	
	}
	
	public static class Constraint implements Comparable {
	
		protected Constraint (int value) {
			super();
			this.value = value;
		}
	
		protected final int value;
	
		/**
		 * Same subtraction; for example, comparing H_CONSTRAINT_EDGE_FORBIDDEN (104) with
		 * H_CONSTRAINT_NONE (100) gives 4.
		 */
		public int compareTo (Object other) {
			return value - ((Constraint)other).value;
		}
	
	}	


}
