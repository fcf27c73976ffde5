package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 * Class collection. 
 *
 */ 
public class ClassCollection {

  /**
   * Native handle; zero means deleted or never created, which isAlive and thisPeer test.
   */
  protected long ccPeer;

  /**
   * Held on the Java side only; it never reaches native code.
   */
  private Object userData = null;

  /**
   * Create a class collection.&nbsp;
   *
   */
  public ClassCollection () throws ExceptionGarveren {
    // This object is handed to native code, which later returns it from Class.getClassCollection;
    // a zero handle raises the pending native error.
    ccPeer = HAPI.nativeHAPI.hNewClassCollection(this, 0);
    if(ccPeer == 0) {
      ExceptionGarveren.throwException();
    }
    assert ccPeer != 0;
  }

  /**
   * Create a class collection by loading a KB-file.&nbsp;
   *
   *
   * @param hkbFileName Contains a KB to be loaded.&nbsp;
   *
   */
  public ClassCollection (String hkbFileName) throws ExceptionGarveren {
    // The cast selects the two-string constructor.
    this(hkbFileName, (String)null);
  }

  /**
   * Create a class collection by loading a KB-file.&nbsp;
   *
   *
   * @param hkbFileName Contains a KB to be loaded.&nbsp;
   *
   *
   * @param nativeKBFileName Passed on to the native loader together with the file name.&nbsp;
   *
   */
  public ClassCollection (String hkbFileName, String nativeKBFileName) throws ExceptionGarveren {
    // A null file name is rejected before any native call.
    if (hkbFileName == null) {
      throw new ExceptionUsage("Argument 'hkbFileName' is 'null'");
    }
    ccPeer = HAPI.nativeHAPI.hKBLoadClassCollection(this, hkbFileName, nativeKBFileName, 0);
    if(ccPeer == 0) {
      ExceptionGarveren.throwException();
    }
    assert ccPeer != 0;
  }

  /**
   * Parse classes from a file using a <code>ClassParseListener</code> event listener object.&nbsp;
   *
   *
   * @param filename Name of the file.&nbsp;
   *
   *
   * @param listener The event listener responsible for handling events during parsing.&nbsp;
   */
  public void parseClasses (String filename, ClassParseListener listener) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNetParseClasses(filename, this.thisPeer(), this, listener));
  }

  /**
   * Parse classes from a file using a <code>DefaultClassParseListener</code>.&nbsp;
   *
   *
   * @param filename Name of the file.&nbsp;
   */
  public void parseClasses (String filename) throws ExceptionGarveren {
    // A new default listener is created for each call.
    parseClasses(filename, new DefaultClassParseListener());
  }

  /**
   * Delete a class collection.&nbsp;
   *
   */
  public void delete () throws ExceptionGarveren {
    // The native delete runs first; if it fails, the exception leaves ccPeer set and the
    // collection still alive. Clearing ccPeer afterwards makes later calls throw
    // ExceptionObjectNotAlive.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hCCDelete(thisPeer()));
    ccPeer = 0;
    assert !isAlive();
  }

  /**
   * Get member classes from class collection.&nbsp;
   *
   */
  public ClassList getMembers () throws ExceptionGarveren {
    ClassList members = new ClassList();
    // A zero list handle raises the pending native error.
    long node = HAPI.nativeHAPI.hCCGetMembers(this.thisPeer());
    if(node == 0) {
      ExceptionGarveren.throwException();
    }
    int i = 0;
    long aMember;
    // Items are read by index until a zero handle ends the list, so an empty collection yields an
    // empty ClassList. convert reuses wrappers that already exist.
    while ((aMember = HAPI.nativeHAPI.hListGetItem(node, i)) != 0) {
      Class member = Class.convert(aMember);
      members.add(member);
      i++;
    }
    return members;
  }

  /**
   * Find a class in a class collection given its name.&nbsp;
   *
   *
   * @param name the name of the class
   */
  public Class getClassByName (String name) throws ExceptionGarveren {
    return Class.convert(HAPI.nativeHAPI.hCCGetClassByName(this.thisPeer(), name));
  }

  /**
   * Save the class collection as a KB file.&nbsp;
   *
   */
  public void saveAsKB (String filename, String error) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hCCSaveAsKB(this.thisPeer(), filename, error));
  }

  /**
   * Save the class collection as a Garveren net file.&nbsp;
   *
   */
  public void saveAsNet (String filename) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hCCSaveAsNet(this.thisPeer(), filename));
  }

  /**
   * Give Garveren Net format description of this class collection.&nbsp;
   *
   */
  public String toNetString () throws ExceptionGarveren {
    return ExceptionGarveren.check(HAPI.nativeHAPI.hCCToNetString(this.thisPeer()));
  }

  /**
   * Save the class collection as a KB file.&nbsp;
   *
   */
  public void saveAsKB (String filename) throws ExceptionGarveren {
    this.saveAsKB (filename, (String)null);
  }

  /**
   * Tests whether this object is alive.&nbsp;
   * The method returns <code>true</code> if the object has not been deleted.&nbsp;
   *
   */
  public boolean isAlive () {
    return ccPeer != 0;
  }

  /**
   * Get the peer associated with the class collection.&nbsp;
   *
   * @throws ExceptionObjectNotAlive
   */
  private long thisPeer () throws ExceptionObjectNotAlive {
    // Every native call goes through here, so a deleted collection throws instead of passing a
    // zero handle on.
    if(ccPeer == 0) {
      throw new ExceptionObjectNotAlive();
    }
    return ccPeer;
  }

  /**
   * Get a string description of the class collection, listing the names of its member classes.&nbsp;
   *
   */
  @Override
  public String toString() {
    // toString must not throw. A deleted collection gives an empty string, and a failure while
    // listing appends "<<NULL>>" to the text built so far.
    if (!isAlive()) {
      return("");
    }
    // With members named A and B the result is "{ A, B }"; with no members it is "{  }".
    String tmp = "{ ";
    try {
      long node = HAPI.nativeHAPI.hCCGetMembers(this.ccPeer);
      if(node == 0) {
        ExceptionGarveren.throwException();
      }
      int i = 0;
      long aMember;
      while ((aMember = HAPI.nativeHAPI.hListGetItem(node, i)) != 0) {
        Class member = Class.convert(aMember);
        tmp += member.getName();
        // Looks ahead one item so that no comma follows the last name; every item but the first is
        // fetched twice.
        aMember = HAPI.nativeHAPI.hListGetItem(node, i+1);
        if (aMember != 0) {
          tmp += ", ";
        }
        i++;
      }
    } catch (Exception e) {
      tmp += "<<NULL>>";
      // We should not throw an exception from here.
    }
    tmp += " }";
    return(tmp);
  }

  /**
   * Add a class into the class collection from a domain loaded from a file.&nbsp;
   * If adding fails, the loaded domain is deleted again.&nbsp;
   *
   *
   * @param name The name of the file from which the domain is loaded.&nbsp;
   *
   * @param parent The name given to the new class, or <code>null</code> to keep its name.&nbsp;
   *
   * @param pl The listener used while loading the domain.&nbsp;
   */
  public Class addDomain (String name, String parent, ParseListener pl) throws ExceptionGarveren {
    Class tmp;
    // If adding fails, the freshly loaded domain is deleted so it does not outlive the call, then
    // the error is rethrown.
    Domain dom = new Domain(name, pl);
    try {
      tmp = addDomain(dom, null);
    } catch (ExceptionGarveren e) {
      dom.delete();
      throw e;
    }
    // Renamed only after the add, so a failing rename does not delete a class of the collection.
    if (parent != null) {
      tmp.setName(parent);
    }
    return tmp;
  }

  /**
   * Add a class into the class collection.&nbsp;
   *
   *
   * @param domain The domain to be added.&nbsp;
   *
   * @param parent The name given to the new class, or <code>null</code> to keep its name.&nbsp;
   *
   * @exception ExceptionObjectNotAlive
   * @exception ExceptionUsage
   * @exception ExceptionArgumentNotAlive
   */
  public Class addDomain (Domain domain, String parent) throws ExceptionGarveren {
    // Checks run in order: this collection alive, argument non-null, argument alive.
    if (!isAlive()) {
      throw new ExceptionObjectNotAlive();
    }
    if (domain == null) {
      throw new ExceptionUsage("Argument is 'null'");
    }
    if (!domain.isAlive()) {
      throw new ExceptionArgumentNotAlive();
    }
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hCCAddDomain(this.ccPeer, domain.modelPeer));
    // The class wraps the domain's own native model peer, so the Domain object and the returned
    // Class share one handle.
    Class tmp = new Class(domain.modelPeer);
    if(parent != null) {
      tmp.setName(parent);
    }
    return tmp;
  }

  /**
   * Add all the classes from another class collection.&nbsp;
   *
   * @param ccs
   *
   * @throws ExceptionObjectNotAlive
   * @throws ExceptionUsage
   * @throws ExceptionArgumentNotAlive
   */
  public void addClasses (ClassCollection ccs) throws ExceptionGarveren {
    // Same check order as addDomain: this collection, then null, then liveness of the argument.
    if (!isAlive()) {
      throw new ExceptionObjectNotAlive();
    }
    if (ccs == null) {
      throw new ExceptionUsage("Argument is 'null'");
    }
    if (!ccs.isAlive()) {
      throw new ExceptionArgumentNotAlive();
    }
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hCCAddClasses(this.ccPeer, ccs.ccPeer));
  }

  /**
   * Get user data.&nbsp;
   *
   *
   * @return The user data.&nbsp;
   * If no user data is associated with the object, <code>null</code> is returned.&nbsp;
   *
   */
  public Object getUserData () {
    return userData;
  }

  /**
   * Set user data.&nbsp;
   *
   *
   * @param data The data to be associated with the class collection.&nbsp;
   *
   */
  public void setUserData (Object data)  {
    userData = data;
  }
}
