package COM.garveren.HAPI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * A list of objects of class {@link Class}.
 *
 */
public class ClassList extends ArrayList<Class>
{
  /**
   * Checks whether an object of class {@link Class} with the given name
   * is found in this {@link ClassList}.
   *
   * @param name The name to check for.
   * @return The value {@code true} if the name is found; {@code false} otherwise.
   */
  public boolean contains(String name) throws ExceptionGarveren
  {
    // Every element must be non-null and alive, because getName is called on each one without a
    // check.
    if (name == null) throw new ExceptionUsage("Argument is 'null'");

    Iterator iterator = iterator();
    while (iterator.hasNext())
    {
      Class classObject = (Class) iterator.next();
      if (classObject.getName().equals(name)) return true;
    }

    return false;
  }

  /**
   * Checks whether the given object of class Class is found in this ClassList.
   *
   * @param object The object that is to be found.
   * @return The value {@code true} if the object is found; {@code false} otherwise.
   */
  public boolean contains(Class object)
          throws ExceptionUsage, ExceptionArgumentNotAlive, ExceptionObjectNotAlive
  {
    if (object == null) throw new ExceptionUsage("Argument is 'null'");

    if (!object.isAlive()) throw new ExceptionArgumentNotAlive();

    Iterator iterator = iterator();
    while (iterator.hasNext())
    {
      Class ob = (Class) iterator.next();
      // Null entries are skipped, but a dead entry aborts the search with ExceptionObjectNotAlive.
      if (ob == null)
      {
        continue;
      }
      else
      {
        if (!ob.isAlive()) throw new ExceptionObjectNotAlive();

        // An identity comparison; it works because Class.convert keeps one wrapper per native
        // class.
        if (ob == object) return true;
      }
    }

    return false;
  }

  /**
   * Finds an object of class {@link Class} in this {@link ClassList} through its name.
   *
   * @param name The name of the object of class {@link Class}
   * @return The object found or null if no object of class {@link Class} with name {@code name}
   * is found.
   */
  public Class find(String name) throws ExceptionGarveren
  {
    if (name == null) throw new ExceptionUsage("Argument is 'null'");

    Iterator iterator = iterator();
    while (iterator.hasNext())
    {
      Class object = (Class) iterator.next();
      if (object == null)
      {
        continue;
      }
      else
      {
        if (!object.isAlive()) throw new ExceptionObjectNotAlive();

        // Returns the first match; later classes with the same name are never reached.
        if (object.getName().equals(name)) return object;
      }
    }

    return null;
  }

  /**
   * Orders classes so each comes after every class it instantiates. Each round takes the first
   * class with no instance of a class still pending. Example: if A instantiates B, the result is
   * B, A. If every pending class instantiates another, the last one scanned is taken anyway.
   */
  public ClassList order() throws ExceptionGarveren
  {
    ClassList classList = new ClassList();
    // Works on a copy so this list is left unchanged.
    ClassList tempClassList = (ClassList) clone();

    while (tempClassList.size() > 0)
    {
      Class classNode = null;
      ListIterator iterator = tempClassList.listIterator();
      while (iterator.hasNext())
      {
        classNode = (Class) iterator.next();
        if (classNode == null)
        {
          continue;
        }
        else
        {
          if (!classNode.isAlive()) throw new ExceptionObjectNotAlive();

          if (classNode.containsInstanceOf(tempClassList)) continue;
          else break;
        }
      }

      classList.add(classNode);
      tempClassList.remove(classNode);
    }

    return classList;
  }

  // Returns a string representation of this {@link ClassList}.
  @Override
  public String toString()
  {
    String s = "{ ";

    try
    {
      for (int i = 0; i < size(); ++i)
      {
        Class classNode = get(i);
        if (classNode == null)
        {
          s += "<null>";
        }
        else
        {
          if (classNode.isAlive())
          {
            s += classNode.getName();
          }
          else
          {
            s += "<dead class>";
          }
        }

        if (i < size() - 1) s += ", ";
      }
    }
    catch (Exception e)
    {
      // Any exception ends the listing with a marker instead of propagating.
      s += "<<null>>";
    }

    return s + " }";
  }
} /* ClassList */
