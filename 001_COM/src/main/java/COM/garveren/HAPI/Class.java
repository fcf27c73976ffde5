package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

import java.util.ListIterator;

/**
 * Class. 
 * A class is a network model that is a member of a class collection.&nbsp;
 *
 */
public class Class extends NetworkModel {

  // Constructors.
  /**
   * Construct an unnamed class in the given class collection.&nbsp;
   *
   *
   * @param cc The class collection in which the new class is created.&nbsp;
   *
   * @exception ExceptionUsage
   *            if the argument - <i>cc</i> - is 'null'.&nbsp;
   *
   * @exception ExceptionArgumentNotAlive
   *            if <i>cc</i> has been deleted.&nbsp;
   */
  public Class (ClassCollection cc) throws ExceptionGarveren {
    // A null name leaves the new class unnamed.
    this(cc, null);
  }

  /**
   * Construct a class in the given class collection.&nbsp;
   *
   *
   * @param cc The class collection in which the new class is created.&nbsp;
   *
   * @param parent The name given to the new class, or <code>null</code> to leave it unnamed.&nbsp;
   *
   * @exception ExceptionUsage
   *            if the argument - <i>cc</i> - is 'null'.&nbsp;
   *
   * @exception ExceptionArgumentNotAlive
   *            if <i>cc</i> has been deleted.&nbsp;
   */
  public Class (ClassCollection cc, String parent) throws ExceptionGarveren {
    if (cc == null) {
      throw new ExceptionUsage("Argument is 'null'");
    }
    if (!cc.isAlive()) {
      throw new ExceptionArgumentNotAlive();
    }
    // A zero handle raises the pending native error before any setup is attempted.
    modelPeer = HAPI.nativeHAPI.hCCNewClass(cc.ccPeer);
    if (modelPeer == 0) {
      ExceptionGarveren.throwException();
    }
    assert modelPeer != 0;

    try {
      // Registering this object as the native backpointer makes later convert calls return it
      // instead of building a second wrapper. If this or the naming fails, the native class is
      // deleted below and the error rethrown.
      ExceptionGarveren.throwException(HAPI.nativeHAPI.hClassSetBackpointer(modelPeer, this));
      if (parent!=null) {
        setName(parent);
      }
    } catch (ExceptionGarveren exc) {
      // Release the native class again if the setup failed.
      HAPI.nativeHAPI.hClassDelete(modelPeer);
      throw exc;
    }
  }

  /**
   * Wrap an existing native class peer.&nbsp;
   * For use in the {@link #convert convert} method and when adding a domain to a class collection.&nbsp;
   *
   */
  protected Class (long peer) throws ExceptionGarveren {
    // No zero check here; convert rejects zero first, and addDomain passes a live domain's peer.
    modelPeer = peer;
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hClassSetBackpointer(peer, this));
  }

  /**
   * Convert a native peer to a <code>Class</code> object.&nbsp;
   *
   * If <code>peer</code> is zero, the pending error is thrown as an exception.&nbsp;
   *
   */
  protected static Class convert (long peer) throws ExceptionGarveren {
    Class tmp;
    // Zero carries a pending native error; throwException raises it.
    if (peer == 0) {
      ExceptionGarveren.throwException();
      return null; // Never executed.
    }
    // Reuse the wrapper already registered for this peer, so each native class maps to one Class
    // object; only peers without one get a new wrapper.
    tmp = (Class) HAPI.nativeHAPI.hClassGetBackpointer(peer);
    if (tmp != null) {
      return tmp;
    } else {
      return new Class(peer);
    }
  }

  /**
   * Get the class collection to which <code>this</code> class belongs.&nbsp;
   *
   */
  public ClassCollection getClassCollection () throws ExceptionGarveren {
    // The native call returns the owning ClassCollection object itself, hence the cast.
    ClassCollection tmp = (ClassCollection) HAPI.nativeHAPI.hClassGetClassCollection(thisPeer()); // NB: don't forget to cast to correct return type!
    assert tmp != null;
    return tmp;
  }

  /**
   * Delete a class.&nbsp;
   *
   */
  @Override
  public void delete () throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hClassDelete(thisPeer()));
    assert !isAlive();
  }

  /**
   * Set the name of a class.&nbsp;
   *
   *
   * @param name The new name of the class.&nbsp;
   */
  public void setName (String name) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hClassSetName(thisPeer(), name));
  }

  /**
   * Get the name of a class.&nbsp;
   *
   */
  public String getName () throws ExceptionGarveren {
    return ExceptionGarveren.check(HAPI.nativeHAPI.hClassGetName(thisPeer()));
  }

  /**
   * Get the class inputs.&nbsp;
   *
   */
  public NodeList getInputs () throws ExceptionGarveren {
    return new NodeList(HAPI.nativeHAPI.hClassGetInputs(thisPeer()));
  }

  /**
   * Get the class outputs.&nbsp;
   *
   */
  public NodeList getOutputs () throws ExceptionGarveren {
    return new NodeList(HAPI.nativeHAPI.hClassGetOutputs(thisPeer()));
  }

  /**
   * Create a domain from a class.&nbsp;
   * See also {@link #createDBNDomain createDBNDomain}.
   *
   */
  public Domain createDomain () throws ExceptionGarveren {
    return new Domain(this);
  }

  /**
   * Get the instance nodes of the class.&nbsp;
   *
   */
  public NodeList getInstances () throws ExceptionGarveren {
    return new NodeList(HAPI.nativeHAPI.hClassGetInstances(thisPeer()));
  }

  /**
   * Determine whether this class contains an instance node of one of the classes in the list <i>classes</i>.&nbsp;
   *
   *
   * @param classes A list of classes.&nbsp;
   *
   * @return true if such an instance node exists, false otherwise.&nbsp;
   *
   * @exception ExceptionUsage
   * @exception ExceptionObjectNotAlive
   **/
  protected boolean containsInstanceOf (ClassList classes) throws ExceptionGarveren {
    // Liveness is checked before the argument, so a deleted class reports not alive even when
    // classes is null.
    if (!isAlive()) {
      throw new ExceptionObjectNotAlive();
    }
    if (classes == null) {
      throw new ExceptionUsage("Argument is 'null'");
    }
    boolean answer = false;
    // Scans every node and stops at the first instance node whose class is in the list; an empty
    // list or a class without instance nodes gives false.
    for (ListIterator it = getNodes().listIterator(); it.hasNext();){
      Node node = (Node) it.next();
      if ((node instanceof InstanceNode) && classes.contains(((InstanceNode) node).getInstanceClass())){
        answer = true; 
        break;
      }
    } 
      
    return answer;
  }

  /**
   * Create a DBN domain from a class.&nbsp;
   * See also {@link #createDomain createDomain}.
   *
   *
   * @param pruning The pruning value passed on to the domain.&nbsp;
   */
  public Domain createDBNDomain (long pruning) throws ExceptionGarveren {
    // The pruning value goes through TypePruner.pruneNative before reaching native code.
    return new Domain(this, TypePruner.pruneNative(pruning));
  }

}
