/*
 * Gives each type the web service handles a small int code, and converts between codes and Java
 * classes. getType sorts a declared Class, such as a parameter or return type, by exact identity
 * checks and throws for anything not listed. getGarverenObjectType sorts a live object by its
 * exact runtime class and falls back to NONE. garverenTypeToClass maps some object codes back to a
 * class, and getSubType groups discrete node classes into the four REST subtypes with instanceof
 * checks. All members are static, and the only shared state is the table, which the static
 * initializer fills once.
 */
package COM.garveren.WEBSERVICE;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.BooleanDFNode;
import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.Clique;
import COM.garveren.HAPI.CliqueList;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.InstanceNode;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.IntervalDFNode;
import COM.garveren.HAPI.JunctionTree;
import COM.garveren.HAPI.JunctionTreeList;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.LabelledDDNode;
import COM.garveren.HAPI.LabelledDFNode;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.NumberedDFNode;
import COM.garveren.HAPI.Table;
import COM.garveren.HAPI.UtilityNode;

import java.io.Reader;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility class for handling different types in web services.
 */
class GarverenType {


    /**
     * Codes 0 to 10 are the single-object kinds; getGarverenObjectType can return every one of
     * them except NETWORKMODEL, which only getType produces.
     */
    public static final int NODE = 0;
    public static final int CLASS = 1;
    public static final int DOMAIN = 2;
    public static final int NETWORKMODEL = 3;
    public static final int CLASSCOLLECTION = 4;
    public static final int TABLE = 5;
    public static final int MODEL = 6;
    public static final int DATASET = 7;
    public static final int SCRIPT = 8;
    public static final int CLIQUE = 9;
    public static final int JUNCTIONTREE = 10;

    /**
     * List kinds, returned only by getType; they have no entry in garverenTypeToClass.
     */
    public static final int NODELIST = 11;
    public static final int CLASSLIST = 12;
    public static final int JUNCTIONTREELIST = 13;
    public static final int CLIQUELIST = 14;

    /**
     * Enum kinds from the library's Domain and NetworkModel plus the service's own SubType, again
     * produced only by getType.
     */
    public static final int EQUILIBRIUM = 15;
    public static final int EVIDENCEMODE = 16;
    public static final int CATEGORY = 17;
    public static final int CONSTRAINT = 18;
    public static final int KIND = 19;
    public static final int SUBTYPE = 20;
    public static final int TRIANGULATIONMETHOD = 21;

    /**
     * Plain value kinds; NUMBER matches only the abstract Number class, and FLOAT matches only the
     * primitive float because getType does not test the Float wrapper.
     */
    public static final int NUMBER = 22;
    public static final int INTEGER = 23;
    public static final int FLOAT = 24;
    public static final int DOUBLE = 25;
    public static final int BOOLEAN = 26;
    public static final int STRING = 27;
    public static final int READER = 28;
    public static final int CHARSEQUENCE = 29;
    public static final int DOUBLE_ARRAY = 30;
    public static final int INTEGER_ARRAY = 31;
    public static final int STRING_ARRAY = 32;
    public static final int VOID = 33;
    public static final int HTTPSERVLETREQUEST = 34;
    public static final int PROXY = 35;
    public static final int MESSAGE = 36;

    /**
     * REST and NONE lie outside the contiguous 0..36 range. garverenTypeToClass has 101 slots, so
     * NONE (100) is still a valid index and holds null.
     */
    public static final int REST = 50;


    public static final int NONE = 100;

    // object type code -> class, only filled for the object types
    public static final Class[] garverenTypeToClass = new Class[101];

    static {
        // Ten of the eleven object codes get a slot; NETWORKMODEL (3) and every code from 11 up
        // stay null, so a lookup must be ready for a null class.
        garverenTypeToClass[NODE] = Node.class;
        garverenTypeToClass[CLASS] = COM.garveren.HAPI.Class.class;
        garverenTypeToClass[DOMAIN] = Domain.class;
        garverenTypeToClass[CLASSCOLLECTION] = ClassCollection.class;
        garverenTypeToClass[TABLE] = Table.class;
        garverenTypeToClass[MODEL] = Model.class;
        garverenTypeToClass[DATASET] = DataSet.class;
        garverenTypeToClass[SCRIPT] = Script.class;
        garverenTypeToClass[CLIQUE] = Clique.class;
        garverenTypeToClass[JUNCTIONTREE] = JunctionTree.class;
    }

    /**
     * Compares the exact runtime class with ==, not instanceof, so a subclass of a listed type, or
     * any unlisted class, yields NONE; the sixteen concrete node classes all collapse to NODE. A
     * null argument fails at getClass with a NullPointerException.
     */
    public static int getGarverenObjectType(Object o) {
        Class cls = o.getClass();
        if (cls == ContinuousChanceNode.class) return NODE;
        if (cls == FunctionNode.class) return NODE;
        if (cls == InstanceNode.class) return NODE;
        if (cls == UtilityNode.class) return NODE;
        if (cls == BooleanDCNode.class) return NODE;
        if (cls == IntervalDCNode.class) return NODE;
        if (cls == LabelledDCNode.class) return NODE;
        if (cls == NumberedDCNode.class) return NODE;
        if (cls == BooleanDDNode.class) return NODE;
        if (cls == IntervalDDNode.class) return NODE;
        if (cls == LabelledDDNode.class) return NODE;
        if (cls == NumberedDDNode.class) return NODE;
        if (cls == BooleanDFNode.class) return NODE;
        if (cls == IntervalDFNode.class) return NODE;
        if (cls == LabelledDFNode.class) return NODE;
        if (cls == NumberedDFNode.class) return NODE;
        if (cls == COM.garveren.HAPI.Class.class) return CLASS;
        if (cls == Domain.class) return DOMAIN;
        if (cls == ClassCollection.class) return CLASSCOLLECTION;
        if (cls == Table.class) return TABLE;
        if (cls == Model.class) return MODEL;
        if (cls == DataSet.class) return DATASET;
        if (cls == Script.class) return SCRIPT;
        if (cls == Clique.class) return CLIQUE;
        if (cls == JunctionTree.class) return JUNCTIONTREE;
        return NONE;
    }


    /**
     * Tests in this order: scalars, library enums, strings and readers, library object and list
     * types, service types, then arrays. int, double and boolean are accepted in both primitive
     * and wrapper form.
     */
    public static int getType(Class type) throws Exception {
        if (type == Number.class) {
            return NUMBER;
        }
        if (type == int.class || type == Integer.class) {
            return INTEGER;
        }
        if (type == float.class) {
            return FLOAT;
        }
        if (type == double.class || type == Double.class) {
            return DOUBLE;
        }
        if (type == boolean.class || type == Boolean.class) {
            return BOOLEAN;
        }

        if (type == Domain.Equilibrium.class) {
            return EQUILIBRIUM;
        }
        if (type == Domain.EvidenceMode.class) {
            return EVIDENCEMODE;
        }

        if (type == NetworkModel.Category.class) {
            return CATEGORY;
        }
        if (type == NetworkModel.Constraint.class) {
            return CONSTRAINT;
        }
        if (type == NetworkModel.Kind.class) {
            return KIND;
        }
        // SubType is the enum nested in WebService.Rest.NetworkModel, not a member of the
        // library's NetworkModel.
        if (type == WebService.Rest.NetworkModel.SubType.class) {
            return SUBTYPE;
        }
        if (type == Domain.TriangulationMethod.class) {
            return TRIANGULATIONMETHOD;
        }

        if (type == String.class) {
            return STRING;
        }
        if (type == CharSequence.class) {
            return CHARSEQUENCE;
        }
        if (type == Reader.class) {
            return READER;
        }

        if (type == Node.class) {
            return NODE;
        }
        if (type == NodeList.class) {
            return NODELIST;
        }
        if (type == ClassList.class) {
            return CLASSLIST;
        }
        if (type == JunctionTreeList.class) {
            return JUNCTIONTREELIST;
        }
        if (type == CliqueList.class) {
            return CLIQUELIST;
        }
        if (type == COM.garveren.HAPI.Class.class) {
            return CLASS;
        }
        if (type == Domain.class) {
            return DOMAIN;
        }
        if (type == NetworkModel.class) {
            return NETWORKMODEL;
        }
        if (type == ClassCollection.class) {
            return CLASSCOLLECTION;
        }
        if (type == Table.class) {
            return TABLE;
        }
        if (type == Model.class) {
            return MODEL;
        }
        if (type == DataSet.class) {
            return DATASET;
        }
        if (type == Script.class) {
            return SCRIPT;
        }
        if (type == Clique.class) {
            return CLIQUE;
        }
        if (type == JunctionTree.class) {
            return JUNCTIONTREE;
        }
        if (type == WebService.Message.class) {
            return MESSAGE;
        }
        if (type == void.class) {
            return VOID;
        }
        if (type == WebService.Rest.class) {
            return REST;
        }
        if (type == ObjectManager.Proxy.class) {
            return PROXY;
        }
        if (type == HttpServletRequest.class) {
            return HTTPSERVLETREQUEST;
        }


        // getComponentType returns null for a non-array class, so an unlisted scalar or object
        // type fails all three tests and reaches the throw; arrays such as Integer[] or double[][]
        // also throw, since their component is not double, int or String.
        Class componentType = type.getComponentType();
        if (componentType == double.class) {
            return DOUBLE_ARRAY;
        }
        if (componentType == int.class) {
            return INTEGER_ARRAY;
        }
        if (componentType == String.class) {
            return STRING_ARRAY;
        }
        // The message gives the class name with its primitive and enum flags, so an unlisted enum
        // shows enum:true.
        throw new Exception("GarverenType: unknown type " + type.getName() + " primitive:" + type.isPrimitive() + " enum:" + type.isEnum());
    }

    /**
     * Uses instanceof, so subclasses of the listed classes match as well; the DC, DD and DF
     * variants of one kind share a subtype.
     */
    public static final WebService.Rest.NetworkModel.SubType getSubType(Node n) {

        if (n instanceof LabelledDCNode) {
            return WebService.Rest.NetworkModel.H_SUBTYPE_LABEL;
        }
        if (n instanceof LabelledDDNode) {
            return WebService.Rest.NetworkModel.H_SUBTYPE_LABEL;
        }
        if (n instanceof LabelledDFNode) {
            return WebService.Rest.NetworkModel.H_SUBTYPE_LABEL;
        }

        if (n instanceof BooleanDCNode) {
            return WebService.Rest.NetworkModel.H_SUBTYPE_BOOLEAN;
        }
        if (n instanceof BooleanDDNode) {
            return WebService.Rest.NetworkModel.H_SUBTYPE_BOOLEAN;
        }
        if (n instanceof BooleanDFNode) {
            return WebService.Rest.NetworkModel.H_SUBTYPE_BOOLEAN;
        }

        if (n instanceof NumberedDCNode) {
            return WebService.Rest.NetworkModel.H_SUBTYPE_NUMBER;
        }
        if (n instanceof NumberedDDNode) {
            return WebService.Rest.NetworkModel.H_SUBTYPE_NUMBER;
        }
        if (n instanceof NumberedDFNode) {
            return WebService.Rest.NetworkModel.H_SUBTYPE_NUMBER;
        }

        if (n instanceof IntervalDCNode) {
            return WebService.Rest.NetworkModel.H_SUBTYPE_INTERVAL;
        }
        if (n instanceof IntervalDDNode) {
            return WebService.Rest.NetworkModel.H_SUBTYPE_INTERVAL;
        }
        if (n instanceof IntervalDFNode) {
            return WebService.Rest.NetworkModel.H_SUBTYPE_INTERVAL;
        }

        // Any other node, and also a null argument because instanceof is false for null, gets
        // H_SUBTYPE_OTHER.
        return WebService.Rest.NetworkModel.H_SUBTYPE_OTHER;
    }
}
