package COM.garveren.HAPI;

/**
 * A parse listener for NET class files: it is also asked to supply each class that the file
 * instantiates but does not define.
 */
public interface ClassParseListener extends ParseListener {

  void insertClass(String className, ClassCollection classes);
}
