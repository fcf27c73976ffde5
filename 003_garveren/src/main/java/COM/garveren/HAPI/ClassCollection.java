package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 * A class collection for the Garveren native type "{@code class_collection}".
 *
 */
public class ClassCollection
{
  /**
   * Zero means the collection was never created or has been deleted; isAlive and thisPeer both
   * rely on this.
   */
  protected long ccPeer; // the class collection peer

  /**
   * Held only on the Java side; it is never passed to the native collection.
   */
  private Object userData = null;

  /**
   * Default constructor.
   */
  public ClassCollection() throws ExceptionGarveren
  {
    // The wrapper itself is handed to the native layer when the collection is created.
    ccPeer = HAPI.nativeHAPI.hNewClassCollection(this);
    if (ccPeer == 0) ExceptionGarveren.throwException(); // should throw (we already know)

    assert ccPeer != 0;
  }

  /**
   * {@link ClassCollection} constructor.
   * <p>
   * Loads a {@link ClassCollection} from the file {@code hkbFileName} in Garveren KBM format. </p>
   *
   * @param hkbFileName the name (and path) of the .hkb file
   * @param password    the password for accessing the knowledge base
   * @exception ExceptionLoadFile
   *              if cannot load the file {@code hkbFileName}
   */
  public ClassCollection(String hkbFileName, String password) throws ExceptionGarveren
  {
    // Only the file name is checked. The password may be null, which is what the one-argument
    // constructor passes.
    if (hkbFileName == null) throw new ExceptionUsage("Argument 'hkbFileName' is 'null'");

    ccPeer = HAPI.nativeHAPI.hKBLoadClassCollection(this, hkbFileName, password);
    if (ccPeer == 0) ExceptionGarveren.throwException();

    assert ccPeer != 0;
  }

  /**
   * @param hkbFileName the name of the HKB file to get the Class Collection from.
   * @throws ExceptionGarveren
   * @see COM.garveren.HAPI.ClassCollection#ClassCollection(java.lang.String hkbFileName, String pass)
   */
  public ClassCollection(String hkbFileName) throws ExceptionGarveren
  {
    this(hkbFileName, (String) null);
  }

  /**
   * Parse class definitions from the file with name {@code fileName}.
   *
   * @param fileName the name (and path) of the file to parse
   * @param listener the {@link ClassParseListener} for the parser
   */
  public void parseClasses(String fileName, ClassParseListener listener) throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNetParseClasses(fileName, thisPeer(), this, listener));
  }

  /**
   * Parse class definitions from the file with named {@code fileName},
   * using a {@link DefaultClassParseListener}.
   *
   * @param fileName the name (and path) of the file to parse
   */
  public void parseClasses(String fileName) throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(
            HAPI.nativeHAPI.hNetParseClasses(fileName, thisPeer(), this, new DefaultClassParseListener()));
  }

  /**
   * Deletes this {@link ClassCollection}.
   *
   * @throws ExceptionGarveren if an error is set in the Garveren API
   */
  public void delete() throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hCCDelete(thisPeer()));
    // Reached only after the native delete succeeds. Clearing the peer makes later calls fail with
    // ExceptionObjectNotAlive instead of reusing a freed handle.
    ccPeer = 0; // forget about the old class collection

    assert !isAlive();
  }

  /**
   * Returns the member {@link Class}s of this {@link ClassCollection}.
   *
   * @return the member {@link Class}s
   */
  public ClassList getMembers() throws ExceptionGarveren
  {
    // The native list is zero-terminated and walked by index. With two members, items 0 and 1 are
    // added, and item 2, being zero, ends the loop.
    long peer = HAPI.nativeHAPI.hCCGetMembers(thisPeer());
    if (peer == 0) ExceptionGarveren.throwException(); // should throw (we already know)

    ClassList tmp = new ClassList();
    long index = 0;
    long tmpPeer;
    while ((tmpPeer = HAPI.nativeHAPI.hListGetItem(peer, index++)) != 0)
    {
      // Class.convert returns the existing wrapper where one is linked, so repeated calls yield
      // the same Class objects.
      tmp.add(Class.convert(tmpPeer));
    }

    return tmp;
  }

  /**
   * Returns the {@link Class} with the given name in this {@link ClassCollection}.
   *
   * @param name the name of the {@link Class}
   * @return the {@link Class} with the given name
   */
  public Class getClassByName(String name) throws ExceptionGarveren
  {
    // A zero result for an unknown name goes through Class.convert, which raises the pending
    // error.
    return Class.convert(HAPI.nativeHAPI.hCCGetClassByName(thisPeer(), name));
  }

  /**
   * Save this {@link ClassCollection} in GarverenNet format with filename {@code fileName}.
   *
   * @param fileName the filename under which the {@link ClassCollection} will be save
   */
  public void saveAsNet(String fileName) throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hCCSaveAsNet(thisPeer(), fileName));
  }

  /**
   * Save this {@link ClassCollection} in Garveren KBM format
   * with file name {@code hkbFileName} and protection password {@code password}.
   * An empty password means that there is no protection.
   * The {@link ClassCollection} must be {@code alive}.
   *
   * @param hkbFileName the file name (and path) for the resulting HKB file
   * @param password    the password (if empty then no protection)
   * @exception ExceptionSaveFile
   *              if cannot save to the file {@code hkbFileName}
   */
  public void saveAsKB(String hkbFileName, String password) throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hCCSaveAsKB(thisPeer(), hkbFileName, password));
  }

  /**
   * Save this {@link ClassCollection} in Garveren KBM format with file name hkbFileName and
   * unprotected
   * The {@link ClassCollection} must be {@code alive}.
   *
   * @param hkbFileName the file name (and path) for the resulting HKB file
   * @exception ExceptionSaveFile
   *              if cannot save to the file {@code hkbFileName}
   */
  public void saveAsKB(String hkbFileName) throws ExceptionGarveren
  {
    // null is passed as the password for the unprotected save.
    saveAsKB(hkbFileName, (String) null);
  }

  /**
   * Returns wether the C API object is still alive or not.
   * This is deterimed by the <em>deleted</em> state of the native ccPeer.
   *
   * @return whether the C API object is still alive, meaning it is usable
   */
  public boolean isAlive()
  {
    return (ccPeer != 0);
  }

  private long thisPeer() throws ExceptionObjectNotAlive
  {
    if (ccPeer == 0) throw new ExceptionObjectNotAlive();

    return ccPeer;
  }

  // Extrapolate {@link ClassCollection} to a string.
  @Override
  public String toString()
  {
    // A dead collection prints as an empty string, not as "{ }".
    if (!isAlive()) return "";

    String s = "{ ";

    try
    {
      // ccPeer is used directly because liveness was checked above. Any failure, including one
      // from getName, appends "<<NULL>>" to what was built so far, so toString never throws.
      long peer = HAPI.nativeHAPI.hCCGetMembers(ccPeer);
      if (peer == 0) ExceptionGarveren.throwException(); // should throw (we already know)

      long index = 0;
      long tmpPeer;
      while ((tmpPeer = HAPI.nativeHAPI.hListGetItem(peer, index++)) != 0)
      {
        Class classMember = Class.convert(tmpPeer);
        s += classMember.getName();

        // Peeks at the next item so that no separator follows the last name; members A and B give
        // "{ A, B }".
        if (HAPI.nativeHAPI.hListGetItem(peer, index) != 0) s += ", ";
      }
    }
    catch (Exception e)
    {
      s += "<<NULL>>";
    }

    return s + " }";
  }

  /**
   * Adds a {@code domain} to the list of classes in this {@link ClassCollection} changing any
   * prototypes if necessary.
   * In this process, any parsing post actions for the classes in the {@code domain} are executed
   * or
   * queued
   *
   * @throws ExceptionGarveren on failure
   */
  public Class addDomain(String fileName, String className, ParseListener listener) throws ExceptionGarveren
  {
    // The domain is loaded first. If adding it fails, the loaded domain is deleted again so it is
    // not leaked.
    Domain domain = new Domain(fileName, listener);

    Class ret;
    try
    {
      ret = addDomain(domain, null);
    }
    catch (ExceptionGarveren e)
    {
      domain.delete();
      throw e;
    }

    if (className != null) ret.setName(className);

    return ret;
  }

  /**
   * Adds a {@code domain} to the list of classes in this {@link ClassCollection} changing any
   * prototypes if necessary.
   * In this process, any parsing post actions for the classes in the {@code domain} are executed
   * or
   * queued
   *
   * @throws ExceptionGarveren on failure
   */
  public Class addDomain(Domain domain, String className) throws ExceptionGarveren
  {
    if (!isAlive()) throw new ExceptionObjectNotAlive();
    if (domain == null) throw new ExceptionUsage("Argument is 'null'");
    if (!domain.isAlive()) throw new ExceptionArgumentNotAlive();

    // The checks above run first, so invalid arguments never reach the native call.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hCCAddDomain(ccPeer, domain.modelPeer));

    // The domain's native model now serves as the class. The same peer is wrapped through the
    // backpointer constructor and renamed when className is given.
    Class ret = new Class(domain.modelPeer);
    if (className != null) ret.setName(className);

    return ret;
  }

  /**
   * Adds the classes in {@code srcCC} to the list of classes in this {@link ClassCollection}
   * changing any prototypes if necessary. In this process, any parsing
   * post actions for the classes in the {@code srcCC} are executed or queued
   *
   * @throws ExceptionGarveren on failure
   */
  public void addClasses(ClassCollection srcCC) throws ExceptionGarveren
  {
    if (!isAlive()) throw new ExceptionObjectNotAlive();
    if (srcCC == null) throw new ExceptionUsage("Argument is 'null'");
    if (!srcCC.isAlive()) throw new ExceptionArgumentNotAlive();

    // Only the native classes are added; the srcCC wrapper is not deleted here.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hCCAddClasses(ccPeer, srcCC.ccPeer));
  }

  /**
   * Get an optional user data for the class collection.
   *
   * @return the user data set for the class collection
   */
  public Object getUserData()
  {
    return userData;
  }

  /**
   * Set an optional user data for the class collection.
   *
   * @param userData the user data to be set on the class collection
   */
  public void setUserData(Object userData)
  {
    this.userData = userData;
  }
}
