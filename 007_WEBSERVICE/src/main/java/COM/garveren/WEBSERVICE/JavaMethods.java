/*
 * Builds request-routing tables from handler methods found by reflection. The constructor sorts
 * qualifying static methods into GET and POST lists by name prefix, and each list becomes a
 * PerfectHashLookup. A lookup turns each handler name into a path key such as "/name", hashes it
 * with an Adler-32 style sum, and searches for the smallest table size in which every key lands in
 * its own slot. At request time parseMethod hashes the path read from a Reader with the same
 * arithmetic, confirms it against the stored key, and returns the slot index, which also selects
 * the method's parameter and return type codes. Construction throws on colliding names, on a
 * handler with more than 8 parameters, or on a Reader or HttpServletRequest parameter in an
 * unsupported position.
 */
package COM.garveren.WEBSERVICE;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

final class JavaMethods
{
    public final PerfectHashLookup getLookup;
    public final PerfectHashLookup postLookup;

    public JavaMethods(Class[] classes, ArrayList<String> disabledMethods) throws Exception
    {
        ArrayList<Method> getMethods = new ArrayList<Method>();
        ArrayList<Method> postMethods = new ArrayList<Method>();
        PerfectHashLookup _getLookup = null;
        PerfectHashLookup _postLookup = null;
        int maxParameterCount = 0;

        for (Class javaClass : classes)   
        {
            for (Method m : javaClass.getDeclaredMethods())
            {
                Class[] parameterTypes = m.getParameterTypes();
                // A method qualifies only when it is static and its first parameter is an
                // ObjectManager.Proxy or an HttpServletRequest. Other methods are skipped
                // silently, and qualifying ones without either prefix only produce a console
                // message.
                if (parameterTypes.length > 0 && (parameterTypes[0] == ObjectManager.Proxy.class || parameterTypes[0] == HttpServletRequest.class) && Modifier.isStatic(m.getModifiers()))
                {
                    String name = m.getName();
                    // Counted only over GET_ and POST_ handlers, so a handler with more than 8
                    // parameters aborts construction.
                    if (name.startsWith("GET_") || name.startsWith("POST_"))
                        maxParameterCount = Math.max(maxParameterCount, parameterTypes.length);
                    if (name.startsWith("GET_"))
                    {
                        // Disabled handlers are left out of the lookup, so their paths match
                        // nothing, yet they were already counted in maxParameterCount above.
                        if (!disabledMethods.contains(name))
                            getMethods.add(m);
                    }
                    else if (name.startsWith("POST_"))
                    {
                        if (!disabledMethods.contains(name))
                            postMethods.add(m);
                    }
                    else
                        System.out.println("Method "+m.getName()+" must be prefixed with either GET_ or POST_");
                }
            }
        }

        if (maxParameterCount>8) throw new Exception("IMPLEMENTATION NEEDS TO BE EXPANDED: parameter count for some method is > 8, expand WebService.processGarverenRequest and update JavaMethods class");
        _getLookup = new PerfectHashLookup(getMethods);
        _postLookup = new PerfectHashLookup(postMethods);
        getLookup = _getLookup;
        postLookup = _postLookup;
    }

    final public static class PerfectHashLookup
    {
        /**
         * The three public tables and keys share one indexing, the slot number returned by
         * parseMethod; slots that no handler hashes to stay null, or 0 in returnTypeTable.
         */
        public final Method[] methodTable;
        public final int[][] parameterTypeTable;
        public final int[] returnTypeTable;
        private final char[][] keys;
        private final int tableSize;

    	public PerfectHashLookup(List<Method> argMethods) throws Exception
    	{
    		// The sort reorders the caller's list in place by name length; slot positions depend
    		// only on the hashes, not on this order.
    		Collections.sort(argMethods,  new Comparator<Method>()
            {
                public int compare(Method o1, Method o2) { return o1.getName().length() - o2.getName().length(); }
            });


            int count = argMethods.size();

            // With no handlers every table is null and tableSize is 0, which parseMethod checks
            // first so that it returns -1 without touching the tables.
            if (count==0) { methodTable = null; parameterTypeTable = null; returnTypeTable = null; keys=null; tableSize=0; return; }

            char[][] chNames = new char[count][];
            int[] hashValues = new int[count];
            String[] strNames = new String[count];
            for (int i=0; i<count; i++)
            {
                String name = argMethods.get(i).getName();
                // The prefix is swapped for a slash to form the key matched against request paths:
                // GET_status becomes "/status".
                if (name.startsWith("POST_"))
                    name = "/"+name.substring(5);
                else if (name.startsWith("GET_"))
                    name = "/"+name.substring(4);
                else throw new Exception("Unexpected java method name "+name);
                strNames[i] = name;
                chNames[i] = name.toCharArray();
                hashValues[i] = runAdler32(chNames[i], 0, chNames[i].length);
            }

            // Equal full hashes would collide at every table size, so they are rejected up front;
            // this includes two same-named handlers in one list, such as overloads or methods from
            // two classes.
            for (int i=0; i<count; i++)
                for (int j=0; j<count; j++)
                    if (j != i && hashValues[i] == hashValues[j])
                        throw new Exception("INTERNAL ERROR: hash collision "+strNames[i]+" "+strNames[j]);

            // try to generate a table directly indexed via the hash values -- use a table at most 10000*method count
            int remainder = count;
            int maxCount = count*10000;
            boolean[] hashIndex = new boolean[maxCount];
            // Tries each size c from the key count upward and keeps the first where hash % c
            // differs for all keys. Example: hashes 10 and 14 both give 0 at c=2 but give 1 and 2
            // at c=3, so the table gets 3 slots. Only the first c entries of hashIndex are
            // cleared, because only those indices can occur.
            for (int c=count; c<maxCount; c++)
            {
                boolean perfect=true;
                for (int i=0; i<c; i++) hashIndex[i] = false;

                for (int i=0; i<count; i++)
                {
                    int index = runAdler32(chNames[i], 0, chNames[i].length);
                    index %= c;
                    if (hashIndex[index])
                    {
                        perfect = false;
                        break;
                    }
                    else hashIndex[index] = true;
                }
                if (perfect)
                {
                    tableSize = c;
                    methodTable = new Method[c];
                    parameterTypeTable = new int[c][];
                    returnTypeTable = new int[c];
                    keys = new char[c][];
                    for (int i=0; i<count; i++)
                    {
                        int index = runAdler32(chNames[i], 0, chNames[i].length);
                        index %= c;
                        Method m = argMethods.get(i);
                        methodTable[index] = m;

                        Class[] parameterTypes = m.getParameterTypes();
                        int[] parameterTypesInt = new int[parameterTypes.length];
                        boolean readerType = false;
                        boolean httpServletRequestType = false;

                        // Any parameter after a Reader aborts construction, and so does a
                        // parameter at index 2 or later once an HttpServletRequest has been seen.
                        for (int j=0; j<parameterTypes.length; j++)
                        {
                            if (readerType)
                                throw new Exception("INTERNAL ERROR: 'Reader' is not last argument in method "+m.getName());

                            if (httpServletRequestType && j > 1)
                                throw new Exception("INTERNAL ERROR: 'HttpServletRequest' must be one of two first arguments "+m.getName());

                            parameterTypesInt[j] = GarverenType.getType(parameterTypes[j]);
                            // 28: Reader, 34: HttpServletRequest
                            if (parameterTypesInt[j] == 28) readerType = true;
                            if (parameterTypesInt[j] == 34) httpServletRequestType = true;
                        }
                        parameterTypeTable[index] = parameterTypesInt;
                        returnTypeTable[index] = GarverenType.getType(m.getReturnType());
                        keys[index] = chNames[i];
                    }
                    return;
                }
            }
            throw new Exception("INTERNAL ERROR: Could not generate perfect hash2");
    	}

        /** Inspired by ZLib's Adler-32 hash */
        private static int runAdler32(char[] buffer, int index, int count)
    	{
    		// Keys longer than 100 characters all hash to -1; parseMethod reads at most 100
    		// characters, so such names could not be matched from a request.
    		if (count > 100) return -1;
    		int sum1 = 1;
    		int sum2 = 0;
    		for (int i=0; i<count; i++)
    		{
    			// Both sums are reduced by the Adler-32 modulus 65521 only once, after the loop;
    			// parseMethod does the same, so the two hashes agree.
    			sum1 += buffer[index+i];
    			sum2 += sum1;
    		}
    		sum1 %= 65521;
    		sum2 %= 65521;
    		// Shift binds tighter than |, so this is sum1 | (sum2 << 16); a sum2 of 32768 or more
    		// sets the sign bit, hence the negation below.
    		int result = sum1 | sum2 << 16;
    		if (result < 0) return -result;
    		return result;
    	}

        /**
         * Reads the path from the current reader position up to the first space, '?', '%' or end
         * of input, at most 100 characters, hashing as it goes. It then checks the slot's stored
         * key character by character and returns the slot index with the reader left on the
         * terminator, or -1 with the reader not rewound. The Reader must support mark and reset.
         * Example: "/status HTTP/1.1" hashes "/status" (count 7).
         */
        public int parseMethod(Reader r) throws IOException
        {
            if (tableSize == 0) return -1;

            int count = 0;
            int sum1 = 1;
            int sum2 = 0;
            r.mark(100);

            for (int i=0; i<100; i++)
            {
            	int c = r.read();
            	switch (c)
            	{
            	case -1:
            	case ' ':
            	case '?':
            	case '%':
                        sum1 %= 65521;
                        sum2 %= 65521;
                        int index = sum1 | sum2 << 16;
                        // same normalisation as runAdler32
                        if (index < 0) index = -index;
                        index %= tableSize;
                        char[] key = keys[index];

                        // A path whose hash lands on an empty slot, or on a key of another length,
                        // is rejected before any rewinding.
                        if (key == null || key.length != count)
                            return -1;

                        // The path is rewound and re-read because a different path can reach the
                        // same slot after the modulo.
                        r.reset();
            		for (int j=0; j<count; j++)
                            if (key[j] != r.read())
                                return -1;
                        return index;
            	default:
                    count++;
                    sum1 += c;
                    sum2 += sum1;
                }
            }
            return -1;
    	}
    }
    
}
