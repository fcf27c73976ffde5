package COM.garveren.HGUI;

import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;

/**
 * Toolkit class for quick access to API functionality.
 */
public class GarverenAPIUtils {

    /**
     * Prints each key/value pair to standard output. Every element of getAttributes() must be an
     * Attribute, or the cast throws.
     */
    public static void printAttributes(NetworkModel networkModel) throws ExceptionGarveren {
        System.out.println("Attributes for networkmodel:");
        // Traverse all the attributes of the domain.
        for ( Object ao : networkModel.getAttributes() ) {
            Attribute a = (Attribute)ao;
            // Get attribute key name.
            String key = a.getKey();
            // Get attribute value.
            String value = a.getValue();
            // Print key name and value.
            System.out.println( key + ": " + value );
        }
    }

    /**
     * Prints a header for each node, followed by that node's key/value pairs.
     */
    public static void printAttributesForNodes(NetworkModel networkModel) throws ExceptionGarveren {
        // Obtain reference to domain node list.
    	NodeList nl = networkModel.getNodes();

        System.out.println("Attributes for nodes:");
        for ( COM.garveren.HAPI.Node n : nl ) {
            System.out.println("Attributes for node " + n.getName() + ": ");
            for ( Object ao : n.getAttributes()) {   
                Attribute a = (Attribute)ao;
                
                String key = a.getKey();
                String value = a.getValue();
                
                System.out.println( key + ": " + value );
            }
        }
    }

    /**
     * For each node, prints the parent count and then each parent's name.
     */
    public static void printDomainRelationships(NetworkModel networkModel) throws ExceptionGarveren {
        // Obtain reference to domain node list.
    	NodeList nl = networkModel.getNodes();

        System.out.println("Relationships for nodes:");
        for ( COM.garveren.HAPI.Node n : nl ) {
            System.out.println("Relationships for: " + n.getName());

            NodeList parents = n.getParents();

            System.out.println("Num parents: " + parents.size());

            for ( COM.garveren.HAPI.Node p : parents )
                System.out.println("parent: " + p.getName() );
        }
    }

    /**
     * Calls removeParent on every node for each parent that getParents() listed. Any
     * ExceptionGarveren stops the loop partway.
     */
    public static void clearAllParents(NetworkModel networkModel) throws ExceptionGarveren {
        // Obtain reference to domain node list.
    	NodeList nl = networkModel.getNodes();

        for ( COM.garveren.HAPI.Node n : nl ) {
            NodeList parents = n.getParents();

            for ( COM.garveren.HAPI.Node p : parents )
                n.removeParent(p);
        } 
    }

}
