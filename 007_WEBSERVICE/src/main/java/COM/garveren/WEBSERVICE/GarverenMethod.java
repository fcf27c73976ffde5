/*
 * Looks up a public method by reflection while tolerating int/long mismatches in its parameter
 * types, then calls it with arguments and array results converted between int and long forms.
 * getMethod tries the requested signature, swapping int and long (and their array types) position
 * by position until Class.getMethod finds a match. The constructor records which parameters and
 * which return type need conversion. invoke converts each such argument through prune before the
 * call, and converts an int or long array result afterwards.
 */
package COM.garveren.WEBSERVICE;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class GarverenMethod {

    /**
     * These primitive and array Class objects are compared by identity in the checks below; the
     * boxed classes let prune treat a boxed Long or Integer like its primitive.
     */
    final static Class LONG = Long.TYPE;
    final static Class INT = Integer.TYPE;

    final static Class LONGOBJ = Long.class;
    final static Class INTOBJ = Integer.class;

    final static Class LONG_ARRAY = (new long[0]).getClass();
    final static Class INT_ARRAY = (new int[0]).getClass();

    private final Method method;
    final boolean needArgPrune;
    final boolean needReturnPrune;
    /**
     * After construction this holds the declared type only for int, long, int[] and long[]
     * parameters, and null elsewhere, so invoke converts just those slots.
     */
    final Class[] parTypes;
    final int parCount;
    final Class returnType;


    public static GarverenMethod getMethod(Class cls, String name, Class[] parameterTypes) throws NoSuchMethodException, SecurityException {

        // The array is cloned before recursing because the search swaps its entries in place.
        if(checkIntTypes(parameterTypes)) {
            Class[] par = parameterTypes.clone();
            return getMethod(cls,name,par,0);
        }

        return new GarverenMethod(cls.getMethod(name, parameterTypes));
    }

    /**
     * Depth-first search: it keeps the type at index and tries all combinations of later positions
     * first, then swaps index and tries again. For (long, String) it tries (long, String), then
     * (int, String). With n integer-like parameters, up to 2^n lookups are made.
     */
    private static GarverenMethod getMethod(Class cls, String name, Class[] par, int index) throws NoSuchMethodException, SecurityException {

        if(index >= par.length) {
            // done recursive calling - try to create a method with current types
            return new GarverenMethod(cls.getMethod(name, par));
        }

        // recursive call to get all possible parameter type combinations
        try {
            return getMethod(cls, name, par, index+1);
        }
        catch (Exception ex) {

            // no luck, now swap parameter type at current index (int <-> long)

            // swap
            if(swapIntType(par,index)) {
                // recursive call
                try {
                    // The finally swaps back, so the shared array is restored for the caller's
                    // other attempts whether this branch returns or throws.
                    return getMethod(cls, name, par, index+1);
                }
                finally {
                    // reset swaped
                    swapIntType(par,index);
                }

            }

            // if we get here, no method found
            throw ex;
        }
    }

    /**
     * Returns false for any other type, meaning that position has no alternative to try.
     */
    private static boolean swapIntType(Class[] par, int index) {
        if(par[index] == LONG) {
            par[index] = INT;
            return true;
        }
        else if(par[index] == INT) {
            par[index] = LONG;
            return true;
        }
        else if(par[index] == LONG_ARRAY) {
            par[index] = INT_ARRAY;
            return true;
        }
        else if(par[index] == INT_ARRAY) {
            par[index] = LONG_ARRAY;
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * True when at least one parameter is integer-like; otherwise a single plain lookup is enough.
     */
    private static boolean checkIntTypes(Class[] par) {
        for(int i = 0; i < par.length; i++) {
            if(par[i] == LONG
                    || par[i] == INT
                    || par[i] == LONG_ARRAY
                    || par[i] == INT_ARRAY
                   ) {
                return true;
            }
        }
        return false;
    }

    // Private constructor, use the static method getMethod to instanciate
    // this class
    private GarverenMethod(Method target) {
        this.method = target;
        this.parTypes = target.getParameterTypes();

        boolean _needArgPrune = false;
        this.parCount = parTypes.length;
        for(int i = 0; i < parCount; i++) {
            if(parTypes[i] == LONG
                    || parTypes[i] == INT
                    || parTypes[i] == LONG_ARRAY
                    || parTypes[i] == INT_ARRAY
               ) {
                _needArgPrune = true;
            }
            else {
                parTypes[i] = null;
            }
        }
        this.needArgPrune = _needArgPrune;

        this.returnType = target.getReturnType();
        // Only array returns are converted; a scalar int or long result is returned boxed, as the
        // method produced it.
        this.needReturnPrune = returnType == LONG_ARRAY || returnType == INT_ARRAY;
    }

    public Object invoke(Object obj, Object... args) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {

        if(needArgPrune) {
            // The count check runs only when some argument needs conversion; otherwise
            // Method.invoke reports a mismatch itself.
            if(args.length!=parTypes.length) {
                throw new IllegalArgumentException("GarverenMethod.invoke - wrong number of parameters");
            }
            for(int i = 0; i < parCount; i++) {
                if(parTypes[i] != null && args[i] != null) {
                    // Converted values are written back into args, so an array passed directly as
                    // the varargs parameter is changed for the caller.
                    args[i] = prune(parTypes[i],args[i]);
                }
            }
            // arguments pruned
        }

        if(needReturnPrune) {
            Object result = method.invoke(obj,args);
            // A null result passes through unchanged, since prune calls getClass on its value.
            return result == null ? null : prune(returnType,result);
        }

        // Return type was not an int or long array, no need to prune return
        return method.invoke(obj,args);
    }

    // prune object if necessary
    private static final Object prune(Class type, Object value) throws IllegalArgumentException {
        // Boxed types are mapped to primitive classes so that a Long argument matches a long
        // parameter.
        Class oCls = value.getClass();

        if(oCls == LONGOBJ) {
            oCls = LONG;
        }
        else if(oCls == INTOBJ) {
            oCls = INT;
        }

        if(type == oCls) {
            // nothing to do, same types
            return value;
        }

        // Narrowing keeps the low 32 bits: 4294967297L becomes 1.
        if(type == INT && oCls == LONG) {
            return ((Number)value).intValue();
        }

        if(type == LONG && oCls == INT) {
            // no need to check overflow
            return ((Number) value).longValue();
        }

        if(type == INT_ARRAY && oCls == LONG_ARRAY) {
            long[] oarray = (long[])value;
            int len = oarray.length;
            int result[] = new int[len];
            for(int i=0; i<len; i++) {
                // Each element is narrowed the same way, keeping its low 32 bits.
                result[i] = (int)oarray[i];
            }
            return result;
        }

        if(type == LONG_ARRAY && oCls == INT_ARRAY) {
            int[] oarray = (int[])value;
            int len = oarray.length;
            long result[] = new long[len];
            for(int i=0; i<len; i++) {
                result[i] = oarray[i];
            }
            return result;
        }

        // Reached for any other pairing, for example a String given for an int parameter, or a
        // Long given for an int[].
        throw new IllegalArgumentException("GarverenMethod.prune - unknown type combination "+type.getName()+" "+oCls.getName());
    }

}
