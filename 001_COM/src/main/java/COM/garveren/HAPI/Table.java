package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

import java.util.ListIterator;

/**
   A table is a method for representing the overall joint
   distribution of a collection of nodes. In principle all the
   information available for a node - the <i>marginal</i>
   distribution of the node - could be obtained from the table.
   In practice such a complete table would be far too large for any
   realistic probabilistic expert system.

<p>The following example illustrates the use of Table.

{@garveren.listing Table}

@see Domain#getCompilationCliques
@see Domain#getCompilationOrder
@see Domain#compile
*/

public class Table {
    /**
       The native table (junction tree clique).
    */
    private long tablePeer = 0;
    
    /** 
       The user data.
       
       @see #getUserData
       @see #setUserData
    */
    private Object userData = null;

    /**
       The nodes of the table, or null if all the nodes of the table 
       are described in the native Garveren data structures.
  
       If non-null, this list must always correspond to all the nodes on the table. 
    */
    private NodeList tableNodes = null;    


    /** 
	Create a table.
	
	@param tablePeer A native table.
    */
    private Table(long tablePeer) throws ExceptionGarveren {
	// The peer is stored before the backpointer is set, so the native table points back at a
	// wrapper whose peer is already assigned.
	this.tablePeer = tablePeer;

	// The backpointer lets convert() return this same object for the same native table, instead of
	// building a second wrapper.
	ExceptionGarveren.throwException(HAPI.nativeHAPI.hTableSetBackpointer(this.tablePeer, this));
    }


    /** 
	Convert from native representation to Table.
       
	@param peer A native table.
    */
    protected static Table convert(long peer) throws ExceptionGarveren {
	// A zero peer means the native call that produced it failed. The error check raises that
	// failure here.
	if (peer == 0) {
	  ExceptionGarveren.throwException();
	}
	// A zero peer must never get past the check above.
	assert peer != 0;

	/* See if the table has a backpointer. */
	Object backpointer = HAPI.nativeHAPI.hTableGetBackpointer(peer);

	// There is one Java wrapper per native table: the one recorded in the backpointer is reused,
	// and a new one is created only when none exists.
	if (backpointer != null) {
	  return ((Table)backpointer);
	} else {
	  return new Table(peer);
	}
    }


    /**
       Create a Table instance that corresponds to a user table.
       
       <p>
       For normal use of the Garveren API it is not necessary to call this function directly.
       Use it only when you want to handle user tables in the Garveren API.
    
       @param peer A user table.
       @param nodes The Java representation of the nodes to which the table corresponds;
              that is, the nodes of the list <code>peer</code>.
       {@garveren.include RunTimeException}

       @see Domain#parseUserTable
       Domain#createUserTable
    */   
    protected static Table convertUserTable(long peer, NodeList nodes) throws ExceptionGarveren {
	// Applies the same zero-peer rule as convert().
	if (peer == 0) {
	  ExceptionGarveren.throwException();
	}  
	assert peer != 0;

	// If the wrapper cannot be built, the native table is deleted before the exception is
	// rethrown. A failed conversion therefore leaves no native table behind.
	try {
	    return new Table(peer, nodes);  
	} catch (ExceptionGarveren e) {
	    /* Delete the native table. */
	    ExceptionGarveren.throwException(HAPI.nativeHAPI.hTableDelete(peer));

	    // Rethrow the exception.
	    throw e;
	}
    }

  
  /**
     Create a Table instance that corresponds to a user table.
       
     @param tablePeer A user table.
     @param nodes The Java representation of the nodes to which the table corresponds;
     that is, the nodes of the list <code>peer</code>.
     {@garveren.include RunTimeException}

     @see Domain#parseUserTable
     Domain#createUserTable
  */   
  private Table(long tablePeer, NodeList nodes) throws ExceptionGarveren {
    // Callers pass only nonzero peers, and convertUserTable checks this first. Unlike the other
    // constructor, this one sets no backpointer.
    assert tablePeer != 0;
      
    this.tablePeer = tablePeer;

    // With no list given, the nodes are read from the native table. Either way tableNodes ends up
    // non-null, so isAlive checks every node of a user table.
    if (nodes == null) {
      long peer = HAPI.nativeHAPI.hTableGetNodes(this.tablePeer);

      tableNodes = new NodeList(peer);
    } else {
      // The table keeps a clone rather than the caller's list, so later edits to that list do not
      // change tableNodes.
      tableNodes = (NodeList)nodes.clone();
    }
  }
  

  /** 
      Get the configuration associated with a given index.

      <p>A configuration (or joint state) of a collection of nodes is
      any assignment of states to the nodes. A configuration of a table
      is any configuration of the nodes of this table. A configuration
      is represented by an array of integers. Each position in the
      array corresponds to a node. The value of a position in the array
      is the index of the state taken by that node. The configurations of
      a table are associated with integers {0, ..., size-1}. This
      function retrieves the configuration associated with a given index.

      @param configuration Storing the configuration associated with index <code>index</code>. 
      @param index An integer in the range 0...(<code>getSize()</code>-1).
      {@garveren.include RunTimeException}
		
      @see #getIndex
      @see #getSize()
      @see #getConfiguration
      @see NodeList#getConfiguration
      @see #getDataItem
  */
  public void getConfiguration(int [] configuration, long index) throws ExceptionGarveren {
    // The caller's array is converted for the native call. It needs one slot per table node, each
    // holding a state index.
    long [] config = TypePruner.pruneNative(configuration);
     
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hTableGetConfigurationFromIndex(thisPeer(), config,
                                                                                    TypePruner.pruneNative(index)));

    // The native result lands in config, and this copies it back into the caller's array.
    TypePruner.pruneArraycopy(config, configuration);
  }

  /** 
      Get the index of the data item corresponding to a given configuration.

      <p>A configuration (or joint state) of a collection of nodes is
      any assignment of states to the nodes. A configuration of a table
      is any configuration of the nodes of this table. A configuration
      is represented by an array of integers. Each position in the
      array corresponds to a node. The value of a position in the array
      is the index of the state taken by that node. The configurations of
      a table are associated with integers {0, ..., size-1}. This
      function computes the index associated with the data item corresponding
      to a given configuration.

      @param configuration An array representing a configuration.
      @return The index of the data item corresponding to <code>configuration</code>.
      {@garveren.include RunTimeException}

      @see #getConfiguration
      @see #getSize
      @see NodeList#getConfiguration      
  */
  public long getIndex(int [] configuration) throws ExceptionGarveren {
    long ret = HAPI.nativeHAPI.hTableGetIndexFromConfiguration(thisPeer(), TypePruner.pruneNative(configuration));

    // A negative index is the failure signal. For example, a table with 6 configurations has valid
    // indices 0..5 only.
    if (ret < 0) {
	ExceptionGarveren.throwException();
    }
    
    return (TypePruner.pruneLong(ret));
  }

  /**
     Get the table that represents the marginal distribution
     of the specified nodes in the junction tree.
     
     @param nds The nodes of interest.
       
     <p> In order to calculate the table that represents the marginal
     distribution for a set of nodes an equilibrium message passing step
     is required, that is a compilation of the junction tree. This
     function does not perform any message passing, so if the junction
     tree is not in equilibrium, the table representing the marginal for
     the specified nodes will not necessarily give the true marginal.
     This is only relevant if the junction tree is out of date. The
     function <code>getTable</code> returns the clique table representing the 
     marginal distribution for a collection of nodes.
     
     <p>If <code>nds</code> is <code>null</code>, then the
     joint table for all nodes of the
     domain is returned.
     
     <p>Note that the nodes of <code>nds</code> do not have to belong to
     the same clique.
     
     <p>The nodes in <code>nds</code> must all be either discrete or
     continuous. It is possible to apply <code>getTable</code> to
     discrete function nodes, but it is not possible to apply it to a
     node having a combinded CPT.
        
     <p>The behavior of <code>getTable</code> is undefined if a message
     passing is in progress (in another thread). It is the
     responsibility of the user to ensure that a message passing and
     the function <code>getTable</code> are not performed at the same
     time in a multithread environment.
     
     <p><i>Example:</i>
     Assume that we wish to find the joint table for nodes a, g in the
     example above, where the junction tree is in message state equilibrium.
     There are different ways of calculating the joint table for a and g.
     <ol>
     <li>Collect the joint table for a and g at the clique (a,b) (see the
     illustration above). This is the traditional method for obtaining such
     joint table.</li>
     <li>Find the joint table for a, g at a clique by combining the cliques
     to produce the marginal (b, d), (d, f), (f, g) into the cliques,
     (a, b), (b, e, f), (f, g), respectively. It would be possible to
     use any other clique for calculating the marginal joint table for
     a and g, e.g. clique (b, d, f).</li>
     </ol>
     For efficiency, <code>getTable</code> calculate the joint
     table in the smallest clique containing the given combination of nodes.<br>
     In the example above, method a) would be used.
     
     <p>Observe that it is possible to use <code>getTable</code> to
     calculate a marginal distribution for a combination of nodes that
     does not originate from a configuration, e.g. for nodes a and e.
     In such case, both methods a) and b) must be used to calculate the
     joint table for a and e. Observe however that getTable will fail if a and f belongs to
     different junction trees. 
     
     @return The table representing the marginal distribution for a set of nodes.
     {@garveren.include RunTimeException}

     @see Domain#compile
     @see Domain#retractEvidence
     @see NodeList#getConfiguration
     @see #setDataItem
     @see #setData
     @see #setUserData
     @see #getDataItem()
     @see #getData()
  */  
  public Table getMarginal(NodeList nds, Domain.Equilibrium eq) throws ExceptionGarveren {
    // This is taken first, so a dead table fails before any native list is made.
    long thisPeer = thisPeer();

    // Checked before the node list is converted, so a null argument leaves nothing native to free.
    if (eq == null) {
      throw new ExceptionUsage("Argument 'equilibrium' is 'null'");
    }

    /* Convert to native in order to call getMarginal. */
    long natNds = NetworkModel.convertNodeList(nds);

    // A null nds is passed through as well. Per the contract above, it then stands for all nodes
    // of the domain.
    long targetTable = HAPI.nativeHAPI.hTableGetMarginal(thisPeer, natNds, eq.value);

    /* Delete the native list */
    HAPI.nativeHAPI.hListDelete(natNds);

    // The temporary native list has already been freed, whether or not the call succeeded. A zero
    // targetTable is reported by convertUserTable, which either keeps nds or reads the nodes from
    // native when nds is null.
    return Table.convertUserTable(targetTable, nds);
  }


  /** 
      Get an array containing all the data items of a table.
      
      <p>This function can only be used when the table does not correspond
      to a (possibly decomposable) deterministic relation.
      
      @return An array containing the data items of the user table.
      @see #getDataItem(long)
      @see #getDataItem
      @see #getConfiguration(int [],long)
      @see #getIndex
      {@garveren.include RunTimeException}
  */
  public double[] getData() throws ExceptionGarveren {
      // getSize() also checks liveness, which is why tablePeer can be read directly below.
      long size = getSize();

      // Java arrays are indexed by int, so a size above Integer.MAX_VALUE (e.g. 3,000,000,000)
      // cannot be returned and raises ExceptionHugeArray.
      if (size >= 0 && size <= Integer.MAX_VALUE)
      {  
        double [] data = new double[(int)size];

        // Reads every item, starting at table index 0, into the new array.
        ExceptionGarveren.throwException(HAPI.nativeHAPI.hTableGetData(tablePeer, data, 0, TypePruner.pruneNative(size)));
    
        return (data);
      } else {
        throw new ExceptionHugeArray();
      }
  }
  
  /**
     Get data items of the table. The data items of the table are
     stored in <code>v[offset]</code>,&nbsp;&nbsp;...,&nbsp;&nbsp;<code>v[offset+n-1]</code>.
     The integer <code>n</code> must be smaller than 
     <code>getSize() - offset</code>. The first 
     <code>offset</code> data items of the table are ignored.<br/>
     
     <p>This function can only be used when the table does not correspond
     to a (possibly decomposable) deterministic relation.
     
     @param data Storing the data items of the user table.
     @param offset The index of the first data item of the table to be extracted.
     @param n The length of the vector <code>data</code>.
     @see #getDataItem(long)
     @see #getDataItem
     @see #getConfiguration(int [],long)
     @see #getIndex
     {@garveren.include RunTimeException}
     
     
  */
  public void getData(double[]/*AcceptWriteonly*/ data, long offset, int n) throws ExceptionGarveren 
  {
      // There is no Java-side bounds check here: offset and n are checked only by the native call.
      ExceptionGarveren.throwException(HAPI.nativeHAPI.hTableGetData(thisPeer(), data, TypePruner.pruneNative(offset), n));
  }

  
  /**
     Get a specific data item of the table.
     
     <p>This function can only be used when the table does not correspond
     to a (possibly decomposable) deterministic relation.
     
     @param index The index of the data item.
     @return The data item of index <code>index</code>.
     @see #getConfiguration
     @see #getIndex
     @see #getData()
     @see #getData(double [],long,int)
     {@garveren.include RunTimeException}
  */
  public double getDataItem(long index) throws ExceptionGarveren {
      // Any double can be a data item, so the error status is checked after every read.
      double tmp = HAPI.nativeHAPI.hTableGetDataItem(thisPeer(), TypePruner.pruneNative(index));
      ExceptionGarveren.throwException();
      return tmp;
  }
    

    /** 
	Access the nodes of the table.
	
	@return The nodes of the table
    */
    public NodeList getNodes() throws ExceptionGarveren {
      // Callers get a clone, never the stored list, so the stored list keeps matching the table's
      // nodes.
      if (tableNodes != null) {
        /* Avoid unnecessary conversions */

        return (NodeList)tableNodes.clone();
      } else {
        // Tables without a stored list read their nodes from native on each call.
        long peer = HAPI.nativeHAPI.hTableGetNodes(thisPeer());

	return (new NodeList(peer));
      }
    }

  /**
     Get the size (number of elements) of the table. 
     For a table corresponding to a decomposable deterministic relation,
     the return value is a decomposed size only.
     Use <code>getCGSize</code> to obtain the actual size of the relation. 
     
     @return The number of elements of the table.
     
     @see #getCGSize
     {@garveren.include RunTimeException}
  */
  public long getSize() throws ExceptionGarveren  {
      // For a decomposable deterministic relation this is only the decomposed size. getCGSize
      // gives the full size.
      long tmp = HAPI.nativeHAPI.hTableGetSize(thisPeer());
      ExceptionGarveren.throwException();
      return TypePruner.pruneLong(tmp);
  }


  /**
   * Returns the actual size of the relation, which can differ from getSize() for a decomposable
   * deterministic relation.
   */
  public long getCGSize() 
	  throws ExceptionGarveren {
      long tmp = HAPI.nativeHAPI.hTableGetCGSize(thisPeer());
      ExceptionGarveren.throwException();

      return TypePruner.pruneLong(tmp);
  }


  /** 
      Replace the data  of the table.

      <p>This function can only be used when the table does not correspond
      to a (possibly decomposable) deterministic relation.
      
      @param data Containing the new data items of the table.
      {@garveren.include RunTimeException}

      @see #getCGSize
      @see #getData()
      @see #setDataItem(long,double)
      @see #setAllDataItems
      @see #setData(double[],long,int)
      @see #setDataItem(long,double)
      @see #setAllDataItems(double)
  */
  public void setData(double[] data) throws ExceptionGarveren {
      // The array must cover the table exactly: a table of size 6 needs an array of length 6. A
      // null array or any other length raises ExceptionUsage before native code is reached.
      if (data == null || getSize() != data.length)
	{
	  throw new ExceptionUsage();
	}
      setData(data, 0, data.length);
  }


  /**  
       Set data items of the table.
       
       <p>This function can only be used when the table does not correspond
       to a (possibly decomposable)deterministic relation.
       
       @param data Containing the new data items
       @param offset The index of the first data item of the table to be set
       @param n The length of the vector <code>data</code>
       {@garveren.include RunTimeException}
       
       @see #getCGSize()
       @see #getData()
       @see #setData(double[] data)
       @see #setAllDataItems
       @see #setDataItem(long,double)
       @see #setAllDataItems(double)
       
       
  */
  public void setData(double[] data, long offset, int n) throws ExceptionGarveren 
  {
      // Writes n items starting at table index offset. Bounds are checked only by the native call.
      ExceptionGarveren.throwException(HAPI.nativeHAPI.hTableSetData(thisPeer(), data, TypePruner.pruneNative(offset), n));
  }

  /**  
       Set the value of a specific data item of the table.
  
       <p>This function can only be used when the table does not correspond to 
       a (possibly decomposable) deterministic relation.
       
       @param index The index of the data item.
       <code>index</code> must be in the range 0 .. <code>getSize()</code>.
       @param data The new value of the data item
       {@garveren.include RunTimeException}

       @see #getCGSize()
       @see #getData()
       @see #setData(double[])
       @see #setData(double[],long,int)
       @see #setDataItem(long,double)
       @see #setAllDataItems(double)
  */ 
  public void setDataItem(long index, double data) 
	  throws ExceptionGarveren 
  {
      // An index outside the table is reported through the native status.
      ExceptionGarveren.throwException(HAPI.nativeHAPI.hTableSetDataItem(thisPeer(), TypePruner.pruneNative(index), data));
  }

  /**
   * Sets every data item of the table to the same value.
   */
  public void setAllDataItems(double data)
	  throws ExceptionGarveren 
  {
      ExceptionGarveren.throwException(HAPI.nativeHAPI.hTableSetAllDataItems(thisPeer(), data));
  }
  
  /** 
      Computes the variance over the continuously distributed 
      variable <code>node</code> given the table.
      For a discrete configuration this equals the variance
      of the continuous distribution.

      @param index The configuration index of the discrete nodes.
      @param node A continuously distributed node.
      @return The variance of <code>node</code> given the configuration.
      {@garveren.include RunTimeException}
  
      @see ContinuousChanceNode#getMean
      @see ContinuousChanceNode#getVariance
      @see #getMean
      @see #getCovariance
      @see #getIndex

  */
  public double getVariance(long index, ContinuousChanceNode node) 
      throws ExceptionGarveren 
  {
      double tmp = HAPI.nativeHAPI.hTableGetVariance(thisPeer(),TypePruner.pruneNative(index),
						     Node.getNodePeer(node));

      // A variance cannot be negative, so a negative result is the failure signal.
      if (tmp < 0.0) {
	  ExceptionGarveren.throwException();
      }
      return tmp;
  }


    
  /** 
      Computes the mean of a continuous variable stored in a clique table
      where the continuous variable is conditionally linear Gaussian distributed
      given the discrete nodes. The mean is computed for the specified condition.
      
      @param index The configuration index of the discrete nodes.
      @param node A continuous distributed node.
      @return The mean of <code>node</code> 
      {@garveren.include RunTimeException}
  
      @see ContinuousChanceNode#getMean
      @see ContinuousChanceNode#getVariance
      @see #getVariance
      @see #getCovariance
      @see #getIndex

  */
  public double getMean(long index, ContinuousChanceNode node)
      throws ExceptionGarveren 
  {
      double tmp = HAPI.nativeHAPI.hTableGetMean(thisPeer(), TypePruner.pruneNative(index),
						 Node.getNodePeer(node));

      // A mean may have any sign, so the error status is checked unconditionally.
      ExceptionGarveren.throwException();
      return tmp;
  }

    
  /** 
      Computes the covariance between two continuous distributed variables 
      stored in a clique table where the continuous variables are conditionally linear
      Gaussian distributed given the discrete nodes. The covariance is computed for
      the specified condition.

      @param index The configuration index of the discrete nodes.
      @param node A continuous distributed node.
      @param y Another continuous distributed node.
      @return The covariance between <code>node</code> and <code>y</code>. 
      {@garveren.include RunTimeException}
  
      @see ContinuousChanceNode#getMean
      @see ContinuousChanceNode#getVariance
      @see #getMean
      @see #getVariance
      @see #getIndex
      
  */
  public double getCovariance(long index, ContinuousChanceNode node, ContinuousChanceNode y)
	  throws ExceptionGarveren 
  {
      double tmp =
	  HAPI.nativeHAPI.hTableGetCovariance(thisPeer(), TypePruner.pruneNative(index),
					      Node.getNodePeer(node), Node.getNodePeer(y));  
      // A covariance may be negative too, so the check is unconditional.
      ExceptionGarveren.throwException();
      return tmp;
  }

    
  /** 
      Compute <code>prob(lower < X <= upper)</code>.
      
      @param lower The lower bound. Can be -inf.
      @param upper The upper bound. Can be inf.
      @return The probability <code>prob(lower < X <= upper)</code> or -1 on failure.
      
      @see #getMean
      @see #getVariance
      {@garveren.include RunTimeException}
  */
  public double computeProbabilityOfInterval(double lower, double upper)
	  throws ExceptionGarveren
  {
      double tmp = HAPI.nativeHAPI.hTableComputeProbabilityOfInterval(thisPeer(), lower, upper);
      // A probability lies in [0,1], so the -1 failure value from the contract above is caught by
      // this test.
      if (tmp < 0.0) {
	  ExceptionGarveren.throwException();
      }
      return tmp;
  }


  /**
     Reorder the nodes of a table.
     
     @param nodeList A list holding the new ordering (node rotation) of the
            nodes of the table.
     {@garveren.include RunTimeException}
  */
  public void reorderNodes(NodeList nodeList)
      throws ExceptionGarveren
  {
    long tab = thisPeer();
    long natNodeList = NetworkModel.convertNodeList(nodeList);

    // The native status is kept and raised only after the temporary list is deleted, so the list
    // is freed on failure as well.
    int success = HAPI.nativeHAPI.hTableReorderNodes(tab, natNodeList);

    HAPI.nativeHAPI.hListDelete(natNodeList); // Delete the native list
    ExceptionGarveren.throwException(success);
  }

  /**
     Delete a table.
     All the resources held by the table, except the
     <code>userData</code> object, are released.
     You might need to call this function if your application cannot
     afford to leave memory allocations to the Java garbage collection.
     {@garveren.include RunTimeException}
     
     <p>The <code>delete</code> method must be used with care, whenever the
     table has previously been passed to the NetworkModel through
     <code>insertUserTable</code>.
     In this case the following normal behavior will occur:
     <ul>
     <li><code>delete</code> on a table that has been inserted will
     result in an <code>ExceptionAlreadyInserted</code> being thrown
     <li><code>delete</code> on a table that has been deleted will
     result in an <code>ExceptionInvalidTable</code> being thrown
     <li>removing the latest reference to a table that has been inserted will cause the table to be deleted.
     </ul>
     
     <p>It is not possible to verify whether a table has been created by the user,
     e.g. through a call to Domain#createUserTable, or extracted from the network,
     e.g. through Node#getTable or called <code>getMarginal</code> on a table.
     Therefore the users are given control over the time at which the table is deleted.
     It is however the responsibility of the odd user to ensure that latest reference to
     a user table is removed before <code>delete</code> is called.
     {@garveren.include RunTimeException}
     @see #isAlive
     @exclude
  */
    public void delete() throws ExceptionGarveren  {
	// Clearing the peer after the native delete makes isAlive false, so every later call through
	// thisPeer() throws ExceptionObjectNotAlive. userData is left untouched.
	ExceptionGarveren.throwException(HAPI.nativeHAPI.hTableDelete(thisPeer()));
	tablePeer = 0;
    }

    /** 
	Predicate to test if the table is alive.  A table ceases to be alive
	when any node that is part of the table is deleted.
	
	@exclude
    */
    public boolean isAlive() {
      // A zero peer means the table was deleted or one of its nodes died.
      if (tablePeer == 0) {
        return false;
      } else if (tableNodes != null) {
	// Only tables with a stored node list are checked node by node. Any other table stays alive
	// while its peer is nonzero.
	for (ListIterator iter = tableNodes.listIterator();
	     iter.hasNext(); ) {
	  if (!((Node)iter.next()).isAlive()) {
            // Checking liveness has a side effect: the first dead node found deletes the native
            // table and clears the peer, so the table stays dead from then on.
            int success = HAPI.nativeHAPI.hTableDelete(tablePeer);

            assert success == 0; // Should always succeed.
            tablePeer = 0;
            return false;
          }
        }
      }
      return true;
    }

    /** 
	Access the native representation of the table.
	
	@exclude
    */
    private long thisPeer() throws ExceptionObjectNotAlive {
	// Native calls on this table go through here, so a dead table fails in Java before native code
	// is reached. getData reads tablePeer directly only after getSize has passed this check.
	if (isAlive()) {
	    return tablePeer;
	} else {
	    // Object no longer exists.
	    throw new ExceptionObjectNotAlive();
	}
    }
  /**
     Performs the message-passing operations of the Lauritzen-Spiegelhalter algorithm.
     
     <p>The table passed in the <code>bel</code> argument is updated,
     and will upon completion of the message-passing operation contain the
     (conditional) joint probability distribution for the nodes of the table.
     
     <p>The probability propagated is the source table
     multiplied with the table. Thus, the target table argument
     should contain the prior joint (conditional) probability distribution
     of the considered nodes.
     
     <p>If the target table is completely excluded by evidence, more
     precisely if P(evidence) = 0, an exception is thrown.
     And the table <code>bel</code> is converted to a table with all
     entries equal zero.
     
     <p>The argument <code>src</code> represents a joint table that is a marginal
     of some other joint table.
     
     @param src A table from which probabilities are propagated. 
     {@garveren.include RunTimeException}

  */
    public void update(Table src) throws ExceptionGarveren {
      if (src == null) {
	throw new ExceptionUsage("Argument is 'null'");
      }
      // The argument's peer is read directly below rather than through thisPeer(), so its liveness
      // is checked here. This check may itself delete a table whose nodes died.
      if (!src.isAlive()) {
	throw new ExceptionArgumentNotAlive();
      }

      // This table is checked by thisPeer() only after the argument has passed its check.
      ExceptionGarveren.throwException(HAPI.nativeHAPI.hTableUpdate(thisPeer(), src.tablePeer));
    }

  /** 
      Multiply this table by another table.
  
      <p>The data items of the scope of the argument <code>multiplicant</code> must form
      a subset of the union of the data items for this table.
      @param multiplicant The other table. This must not be equal to this table.
      {@garveren.include RunTimeException}
   */
  public void multiply(Table multiplicant) throws ExceptionGarveren {
      if (multiplicant == null) {
	throw new ExceptionUsage("Argument is 'null'");
      }
      // Same rule as update(): the argument's peer is read directly, so it is checked here first.
      if (!multiplicant.isAlive()) {
	throw new ExceptionArgumentNotAlive();
      }

      ExceptionGarveren.throwException(HAPI.nativeHAPI.hTableMultiply(thisPeer(), multiplicant.tablePeer));
  }

  /**
     Divide this table by another table.
  
     <p> Using the table handling in the Garveren API, division
     is always possible if the scope (set of nodes) of the denominator is a
     subset of the scope of the numerator table.

     <p>The data items of the argument <code>denominator</code> must form
     a subset of the data items of this table.
  
     @param denominator Table to divide with. This must not be equal to this table.
     {@garveren.include RunTimeException}
  */
  public void divide(Table denominator) throws ExceptionGarveren {
      if (denominator == null) {
	throw new ExceptionUsage("Argument is 'null'");
      }
      // Applies the same liveness rule to the denominator before its peer is read.
      if (!denominator.isAlive()) {
	throw new ExceptionArgumentNotAlive();
      }

      ExceptionGarveren.throwException(HAPI.nativeHAPI.hTableDivide(thisPeer(), denominator.tablePeer));
  }


  /**
     Get the user data of this table.
     
     @return The user data of this table.
     
     @see #setUserData
     @see #delete
  */
  public Object getUserData() {
      // userData lives only on the Java side, and delete() leaves it in place.
      return (userData);
   }

  /**
     Set the user data of this table.
     This method is typically used if the user wants to associate a Java object with
     a table, and then have the table again when only the Java object is known.
     This is possible as the table has a back pointer to its user data
     (and the user data back pointer has type Object).
     
     @param userData The user data of this table.
     
     @see #getUserData
     @see #delete
  */
  public void setUserData(Object userData) {
      this.userData = userData;
   }

}
