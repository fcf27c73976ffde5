package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

import java.util.ListIterator;

/**
 * A {@link NetworkModel} with state {@code alive} for the native Garveren type "{@code class}".
 *
 */
public class Class extends NetworkModel
{
  /**
   * New {@link Class} constructor.
   * This constructor creates a new {@link Class} with {@link ClassCollection}
   * {@code classCollection}.
   * The new {@link Class} is initially empty without nodes and no name.
   *
   * @param classCollection the {@link ClassCollection} this new {@link Class} belongs to
   * @exception ExceptionUsage
   *              if {@code classCollection} is {@code null}
   * @exception ExceptionArgumentNotAlive
   *              if {@code classCollection} is not {@code alive}
   */
  public Class(ClassCollection classCollection) throws ExceptionGarveren
  {
    this(classCollection, null);
  }

  /**
   * New {@link Class} constructor.
   * This constructor creates a new {@link Class} with {@link ClassCollection} {@code classCollection}.
   * The new {@link Class} is initially empty without nodes, but with the name {@code name}.
   *
   * @param classCollection the {@link ClassCollection} this new {@link Class} belongs to
   * @param name            the name of the new {@link Class}
   * @exception ExceptionUsage
   *              if {@code classCollection} is {@code null}
   * @exception ExceptionArgumentNotAlive
   *              if {@code classCollection} is not {@code alive}
   */
  public Class(ClassCollection classCollection, String name) throws ExceptionGarveren
  {
    // These checks run before any native allocation, so a bad argument leaves nothing to clean up.
    if (classCollection == null) throw new ExceptionUsage("Argument is 'null'");
    if (!classCollection.isAlive()) throw new ExceptionArgumentNotAlive();

    modelPeer = HAPI.nativeHAPI.hCCNewClass(classCollection.ccPeer);
    if (modelPeer == 0) ExceptionGarveren.throwException();

    assert modelPeer != 0;

    try
    {
      // Links the native class to this wrapper so that Class.convert hands back this same object.
      ExceptionGarveren.throwException(HAPI.nativeHAPI.hClassSetBackpointer(modelPeer, this));

      if (name != null) setName(name);
    }
    catch (ExceptionGarveren e)
    {
      // If linking or naming fails, the new native class is deleted again so no orphan stays in
      // the collection.
      HAPI.nativeHAPI.hClassDelete(modelPeer);
      throw e;
    }
  }

  /**
   * Wraps a native class that already exists, such as a domain model added to a collection. There
   * are no null or alive checks, and nothing is deleted if the backpointer cannot be set.
   */
  protected Class(long nativeClass) throws ExceptionGarveren
  {
    modelPeer = nativeClass;

    // Set backpointer for class (domain or module).
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hClassSetBackpointer(nativeClass, this));
  }

  /**
   * Static conversion of a native {@link Class} interpreted as a module (local) {@link Class}.
   * In case of a failure this method will throw an {@link ExceptionGarveren}.
   *
   * @param nativeClass the native pointer to a {@link Class}
   * @return a {@link Class} representing the native {@link Class}.
   * @exception ExceptionGarveren
   *              if an error is set in the Garveren API
   */
  protected static Class convert(long nativeClass) throws ExceptionGarveren
  {
    if (nativeClass == 0)
    {
      // throwException raises the error left by the failed native call; null is returned only if
      // no error was pending.
      ExceptionGarveren.throwException(); // should throw (we already know)
      return null;
    }
    else
    {
      // Lookup backpointer for class (domain or module).
      Class module = (Class) HAPI.nativeHAPI.hClassGetBackpointer(nativeClass);
      // Reusing the linked wrapper keeps one Java object per native class. ClassList.contains
      // compares by identity and relies on this.
      if (module != null)
      {
        return module;
      }
      else
      {
        return new Class(nativeClass);
      }
    }
  }

  /**
   * Returns the {@link ClassCollection} that this {@link Class} belongs to.
   * Calling this method is only legal if this {@link Class} is {@code alive}.
   * The return value is never {@code null}.
   *
   * @return the {@link ClassCollection} that this {@link Class} belongs to
   * @exception ExceptionGarveren
   *              if an error is set in the Garveren API
   */
  public ClassCollection getClassCollection() throws ExceptionGarveren
  {
    ClassCollection ret = (ClassCollection) HAPI.nativeHAPI.hClassGetClassCollection(thisPeer());
    assert ret != null;
    return ret;
  }

  /**
   * Deletes this {@link Class}.
   *
   * @exception ExceptionGarveren
   *              if an error is set in the Garveren API
   */
  @Override
  public void delete() throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hClassDelete(thisPeer()));
    assert !isAlive();
  }

  /**
   * Set the name of this local {@link Class} to be {@code name}.
   * Calling this method is only legal if this {@link Class} is {@code alive}.
   *
   * @exception ExceptionGarveren
   *              if an error is set in the Garveren API
   * @see Class#getName()
   */
  public void setName(String name) throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hClassSetName(thisPeer(), name));
  }

  /**
   * Returns the name of this local {@link Class}.
   * Calling this method is only legal if this {@link Class} is {@code alive}.
   *
   * @return the name of this local {@link Class}
   * @exception ExceptionGarveren
   *              if an error is set in the Garveren API
   * @see Class#setName(String)
   */
  public String getName() throws ExceptionGarveren
  {
    String ret = HAPI.nativeHAPI.hClassGetName(thisPeer());
    // A null name signals a native error, not an unnamed class.
    if (ret == null) ExceptionGarveren.throwException(); // should throw (we already know)
    return ret;
  }

  /**
   * Returns the output {@link Node}s collected in the output pins of this {@link Class}.
   * The return value is never {@code null}.
   * Calling this method is only legal if this {@link Class} is {@code alive}.
   *
   * @return the output {@link Node}s
   * @exception ExceptionGarveren
   *              if an error is set in the Garveren API
   */
  public NodeList getOutputs() throws ExceptionGarveren
  {
    return new NodeList(HAPI.nativeHAPI.hClassGetOutputs(thisPeer()));
  }

  /**
   * Returns the {@link Node}s representing the input pins of this {@link Class}.
   * The return value is never {@code null}.
   * Calling this method is only legal if this {@link Class} is {@code alive}.
   *
   * @return the {@link Node}s attached to all input pins
   * @exception ExceptionGarveren
   *              if an error is set in the Garveren API
   */
  public NodeList getInputs() throws ExceptionGarveren
  {
    return new NodeList(HAPI.nativeHAPI.hClassGetInputs(thisPeer()));
  }

  /**
   * Generate a new {@link Domain} from this {@link Class}.
   * <p>
   * Calling this method is only legal if this {@link Class} is {@code alive}.
   *
   * @return the generated {@link Domain}
   * @exception ExceptionGarveren
   *              if an error is set in the Garveren API
   */
  public Domain createDomain() throws ExceptionGarveren
  {
    return new Domain(this);
  }

  /**
   * Returns a {@link NodeList} with all instances of this {@link Class}.
   *
   * @return a {@link NodeList} with all instances of the {@link Class}
   * @exception ExceptionGarveren
   *              if an error is set in the Garveren API
   */
  public NodeList getInstances() throws ExceptionGarveren
  {
    return new NodeList(HAPI.nativeHAPI.hClassGetInstances(thisPeer()));
  }

  /**
   * True when some node of this class is an InstanceNode whose class is in classList.
   * ClassList.order uses this to hold back classes that instantiate classes not yet ordered.
   */
  protected boolean containsInstanceOf(ClassList classList) throws ExceptionGarveren
  {
    if (!isAlive()) throw new ExceptionObjectNotAlive();
    if (classList == null) throw new ExceptionUsage("Argument is 'null'");

    ListIterator iterator = getNodes().listIterator();
    while (iterator.hasNext())
    {
      Node node = (Node) iterator.next();
      if (node instanceof InstanceNode && classList
              .contains(((InstanceNode) node).getInstanceClass())) return true;
    }
    return false;
  }

  /**
   * timeSlices goes through TypePruner.pruneNative before it reaches the native layer.
   */
  public Domain createDBNDomain(long timeSlices) throws ExceptionGarveren
  {
    return new Domain(this, TypePruner.pruneNative(timeSlices));
  }
}
