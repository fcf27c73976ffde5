package COM.garveren.HGUI;

/** A class to exclude data for a node. */
public class ExcludeProcess extends PreProcess {

   /** Construct an ExcludeProcess.
    *  @param name Name of the node for which the data is to be excluded. */
   public ExcludeProcess(String name) {
      super(name);
   }

   /** Returns null.
    * @param value Not used. */
   public String process(String value) {
      // Every value maps to null, whatever its content.
      return null;
   }

   /** Returns true if the given object is an ExcludeProcess with the same node name.
    * @param o Object to test for equality. */
   public boolean equals(Object o) {
      // Equality depends only on the node name.
      if (o instanceof ExcludeProcess) {
         return name.equals(((ExcludeProcess)o).getNodeName());
      } else {
         return false;
      }
   }

}
