/*
 * Converts between Java objects and the text used in web requests and responses, choosing the form
 * by a numeric type identifier. marshalToWeb writes an object out in one of two ways: as a new
 * CharSequence, or appended to a caller's StringBuilder. Object references become proxy URLs from
 * ObjectManager, enum constants become fixed words, and lists and arrays become values separated
 * by single blanks. parseParameter goes the other way: it moves a Reader along a query string to
 * the value for one parameter index, then hands that value to a per-type parser that reads it
 * character by character. The parsers stop at '&' or end of input, and several use mark and reset
 * to leave the '&' unread for the next scan, so the Reader must support mark.
 */
package COM.garveren.WEBSERVICE;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Converts Garveren values to and from the text used in web requests and responses, keyed by numeric
 * type identifiers. The unchecked warning comes from the raw List cast in the list case.
 */
@SuppressWarnings("unchecked")
final class TypeMarshaller {
    /**
     * Writes o as text for type objectType. When result is null the text is returned on its own: a
     * String, or o itself for 27 and 29, or a new StringBuilder for list and array types.
     * Otherwise the text is appended to result and result is returned, so a caller can build one
     * response in one buffer. A null o returns null and writes nothing, even when result is given.
     * A type with no case, or a value matching none of its type's constants, reaches the exception
     * at the end.
     */
    public static final CharSequence marshalToWeb(ObjectManager objMan, int objectType, Object o, ObjectManager.Proxy parentResolveHelp, StringBuilder result) throws Exception {
        if (o == null) return null;
        // objectType is the numeric Garveren type identifier of o.
        switch (objectType) {
            case 0: 
            case 1: 
            case 2:
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: 
            case 8: 
            case 9: 
            case 10: 
                // References become the proxy's URL, with parentResolveHelp passed on to the
                // lookup. If no proxy is found, the switch breaks and the method throws.
                ObjectManager.Proxy proxy = objMan.getProxyFromObject(o, parentResolveHelp);
                if (proxy != null) {
                    if (result == null) return proxy.strUrl;
                    return result.append(proxy.strUrl);
                }
                break;
            case 11: 
            case 12: 
            case 13: 
            case 14: 
                // Each element's proxy URL is written with one blank between, so three elements
                // give three URLs and two blanks. An empty list gives an empty builder, not null.
                if (result == null) result = new StringBuilder(4096);
                List l = (List) o;
                int len = l.size();
                if (len != 0) result.append(objMan.getProxyFromObject(l.get(0), parentResolveHelp).strUrl);
                for (int i = 1; i < len; i++)
                   result.append(' ').append(objMan.getProxyFromObject(l.get(i), parentResolveHelp).strUrl);
                return result;
            case 15: 
                // Constants are matched by identity, not equals. The words written here are the
                // two that parseEquilibrium looks for.
                if ( o == Domain.H_EQUILIBRIUM_MAX) {
                    if (result == null) return "max";
                    return result.append("max");
                } else if (o == Domain.H_EQUILIBRIUM_SUM) {
                    if (result == null) return "sum";
                    return result.append("sum");
                } else break;
            case 16: 
                if (o == Domain.H_EVIDENCE_MODE_NORMAL) {
                    if (result == null) return "normal";
                    return result.append("normal");
                } else if (o == Domain.H_EVIDENCE_MODE_FAST_RETRACTION) {
                    if (result == null) return "retraction";
                    return result.append("retraction");
                } else break;
            case 17: 
                // All five words are ones parseCategory accepts, so each category reads back as
                // itself.
                if (o == NetworkModel.H_CATEGORY_DECISION) {
                    if (result == null) return "decision";
                    return result.append("decision");
                } else if (o == NetworkModel.H_CATEGORY_FUNCTION) {
                    if (result == null) return "function";
                    return result.append("function");
                } else if (o == NetworkModel.H_CATEGORY_UTILITY) {
                    if (result == null) return "utility";
                    return result.append("utility");
                } else if (o == NetworkModel.H_CATEGORY_CHANCE) {
                    if (result == null) return "chance";
                    return result.append("chance");
                } else if (o == NetworkModel.H_CATEGORY_INSTANCE) {
                    if (result == null) return "instance";
                    return result.append("instance");
                } else break;
            case 18:
                // Two-word values contain a blank, which a URL carries escaped. parseConstraint
                // skips characters that start none of its words, so an escaped blank such as %20
                // still parses.
                if (o == NetworkModel.H_CONSTRAINT_BACKWARD_EDGE_FORBIDDEN) {
                    if (result == null) return "backward forbidden";
                    return result.append("backward forbidden");
                } else if (o == NetworkModel.H_CONSTRAINT_BACKWARD_EDGE_REQUIRED) {
                    if (result == null) return "backward required";
                    return result.append("backward required");
                } else if (o == NetworkModel.H_CONSTRAINT_EDGE_FORBIDDEN) {
                    if (result == null) return "forbidden";
                    return result.append("forbidden");
                } else if (o == NetworkModel.H_CONSTRAINT_EDGE_REQUIRED) {
                    if (result == null) return "required";
                    return result.append("required");
                } else if (o == NetworkModel.H_CONSTRAINT_FORWARD_EDGE_FORBIDDEN) {
                    if (result == null) return "forward forbidden";
                    return result.append("forward forbidden");
                } else if (o == NetworkModel.H_CONSTRAINT_FORWARD_EDGE_REQUIRED) {
                    if (result == null) return "forward required";
                    return result.append("forward required");
                } else if (o == NetworkModel.H_CONSTRAINT_NONE) {
                    if (result == null) return "none";
                    return result.append("none");
                } else break;
            case 19:
                // These three words are exactly the ones parseKind matches.
                if (o == NetworkModel.H_KIND_CONTINUOUS) {
                    if (result == null) return "continuous";
                    return result.append("continuous");
                } else if (o == NetworkModel.H_KIND_DISCRETE) {
                    if (result == null) return "discrete";
                    return result.append("discrete");
                } else if (o == NetworkModel.H_KIND_OTHER) {
                    if (result == null) return "other";
                    return result.append("other");
                } else break;
            case 20:
                // These five words are exactly the ones parseSubType matches.
                if (o == WebService.Rest.NetworkModel.H_SUBTYPE_LABEL) {
                    if (result == null) return "label";
                    return result.append("label");
                } else if (o == WebService.Rest.NetworkModel.H_SUBTYPE_NUMBER) {
                    if (result == null) return "number";
                    return result.append("number");
                } else if (o == WebService.Rest.NetworkModel.H_SUBTYPE_INTERVAL) {
                    if (result == null) return "interval";
                    return result.append("interval");
                } else if (o == WebService.Rest.NetworkModel.H_SUBTYPE_BOOLEAN) {
                    if (result == null) return "boolean";
                    return result.append("boolean");
                } else if (o == WebService.Rest.NetworkModel.H_SUBTYPE_OTHER) {
                    if (result == null) return "other";
                    return result.append("other");
                } else break;
                case 21:
                    // Each of these six words or word pairs resolves back to the same constant in
                    // parseTriangulationMethod, e.g. "clique size" sets its clique and size flags.
                    if (o == Domain.H_TM_BEST_GREEDY) {
                        if (result == null) return "greedy";
                        return result.append("greedy");
                    } else if (o == Domain.H_TM_CLIQUE_SIZE) {
                        if (result == null) return "clique size";
                        return result.append("clique size");
                    } else if (o == Domain.H_TM_CLIQUE_WEIGHT) {
                        if (result == null) return "clique weight";
                        return result.append("clique weight");
                    } else if (o == Domain.H_TM_FILL_IN_SIZE) {
                        if (result == null) return "fill size";
                        return result.append("fill size");
                    } else if (o == Domain.H_TM_FILL_IN_WEIGHT) {
                        if (result == null) return "fill weight";
                        return result.append("fill weight");
                    } else if (o == Domain.H_TM_TOTAL_WEIGHT) {
                        if (result == null) return "total weight";
                        return result.append("total weight");
                    } else break;
            case 22: 
                // Any Number is written by its own toString, e.g. a Long 42 gives "42" and a
                // Double 3.0 gives "3.0", unlike type 25.
                Number i = (Number) o;
                if (result == null) return i.toString();
                return result.append(i.toString());
            case 23: 
                // Type 23 requires an Integer, so other Number classes fail this cast with
                // ClassCastException. The variable i from case 22 is reused here.
                i = (Integer) o;
                if (result == null) return i.toString();
                return result.append(i.toString());
            case 25: 
                Double n = (Double) o;
                double d = n;
                // Whole-valued doubles in the long range drop the fraction, e.g. 3.0 becomes "3" and
                // 1e10 becomes "10000000000" through the long branch. -0.0 becomes "0". NaN fails
                // this test and is written as "NaN".
                if ((Math.rint(d) == d) && (d < Long.MAX_VALUE) && (d >= Long.MIN_VALUE)) {
                   // The strict bounds send Integer.MIN_VALUE itself to the long branch, which
                   // prints the same digits.
                   if ((d < Integer.MAX_VALUE) && (d > Integer.MIN_VALUE)) {
                       if (result == null) return Integer.toString((int) d);
                       return result.append(Integer.toString((int) d));
                   } else {
                       if (result == null) return Long.toString((long) d);
                       return result.append(Long.toString((long) d));
                   }
               } 
               // Fractional values, NaN, infinities and whole values outside the long range end
               // here, e.g. 2.5 gives "2.5" and 1e20 gives "1.0E20". Positive infinity fails the
               // upper bound and is written as "Infinity".
               if (result == null) return n.toString();
               return result.append(n.toString());
            case 26: 
                Boolean b = (Boolean) o;
                if (b) {
                    if (result == null) return "true";
                    return result.append("true");
                } else {
                    if (result == null) return "false";
                    return result.append("false");
                }
           case 27:
           case 29:
                // Strings pass through without encoding, unlike the elements of type 32. When
                // result is null, o itself is returned.
                if (result == null) return (CharSequence) o;
                return result.append((CharSequence) o);
            case 30: 
                if (result == null) result = new StringBuilder(4096);
                // Elements use StringBuilder.append(double), so whole numbers keep their fraction,
                // e.g. {1.0, 2.5} gives "1.0 2.5", unlike the single value of type 25.
                double[] d2 = (double[]) o;
                len = d2.length;
                if (len != 0) result.append(d2[0]);
                for (int j = 1; j < len; j++)
                    result.append(' ').append(d2[j]);
                return result;
            case 31: 
                if (result == null) result = new StringBuilder(4096);
                // For example {3, -1} gives "3 -1", and an empty array gives an empty builder.
                int[] i2 = (int[]) o;
                len = i2.length;
                if (len != 0) result.append(i2[0]);
                for (int j = 1; j < len; j++)
                    result.append(' ').append(i2[j]);
                return result;
            case 32: 
                if (result == null) result = new StringBuilder(4096);
                String[] s2 = (String[]) o;
                len = s2.length;
                // Each value is URI-component-encoded, as data items are, so the blanks only separate.
                if (len != 0) result.append(StringEncoder.encodeURIComponent(s2[0]));
                for (int j = 1; j < len; j++)
                    result.append(' ').append(StringEncoder.encodeURIComponent(s2[j]));
                return result;
        }
        // Reached by identifiers with no case, such as 24 or 28, and by enum values that match
        // none of their type's constants.
        throw new Exception("Cannot marshal object type " + o.getClass() + " - GarverenType int " + objectType);
     }


     /**
      * Scans up to '&' or end of input and returns on the first "max" or "sum", skipping any other
      * character, so "%20max" also gives the maximum. A partial match stops at the first wrong
      * letter, and that letter is consumed. Characters after a matched word stay unread for the
      * next parameter scan. With no match, it throws IllegalArgumentException after consuming the
      * '&'.
      */
     private static final Domain.Equilibrium parseEquilibrium(Reader r) throws IOException {
        int c;
        while ((c = r.read()) != -1 && c != '&') {
               if (c == 'm') {
                if ((r.read() == 'a') && (r.read() == 'x')) return Domain.H_EQUILIBRIUM_MAX;
            } else if ((c == 's') && (r.read() == 'u') && (r.read() == 'm'))
                return Domain.H_EQUILIBRIUM_SUM;
        }
        throw new IllegalArgumentException();
     }
     
     /**
      * The word "normal" returns the normal mode at once. Fast retraction needs both "fast" and
      * "retraction", in either order and with any unmatched characters between. For example,
      * "fast%20retraction" sets f, skips '%', '2' and '0', then sets re and returns. Either word
      * alone runs to '&' or end and throws.
      */
     private static final Domain.EvidenceMode parseEvidenceMode(Reader r) throws IOException {
         boolean f = false, re = false ;
         int c;
         while ((c = r.read()) != -1 && c != '&') {
                if (c == 'f') {
                 if ((r.read() == 'a') && (r.read() == 's') && (r.read() == 't')) f = true ;
                 if (f && re) return Domain.H_EVIDENCE_MODE_FAST_RETRACTION;
             } else if (c == 'r') {
                 if ((r.read() == 'e') && (r.read() == 't') && (r.read() == 'r') && (r.read() == 'a') && (r.read() == 'c') && (r.read() == 't') && (r.read() == 'i') && (r.read() == 'o') && (r.read() == 'n')) re = true;
                 if (f && re) return Domain.H_EVIDENCE_MODE_FAST_RETRACTION;
             } else if (c == 'n') {
                 if ((r.read() == 'o') && (r.read() == 'r') && (r.read() == 'm') && (r.read() == 'a') && (r.read() == 'l')) return Domain.H_EVIDENCE_MODE_NORMAL;
             } 
         }
         throw new IllegalArgumentException();
     }
     
     /**
      * Dispatches on the first letter of each word and returns on the first full category word,
      * skipping characters that start none of them. A failed word only ends that attempt, and
      * scanning goes on after the letters it consumed. No match before '&' or end throws
      * IllegalArgumentException.
      */
     private static final NetworkModel.Category parseCategory(Reader r) throws IOException {
         int c;
         while ((c = r.read()) != -1 && c != '&') {
             switch(c) {
                 case 'c':           
                     if ((r.read() == 'h') && (r.read() == 'a') && (r.read() == 'n') && (r.read() == 'c') && (r.read() == 'e')) return NetworkModel.H_CATEGORY_CHANCE;
                     // A failed "chance" match goes on to the "instance" check.
                     if ((r.read() == 'n') && (r.read() == 's') && (r.read() == 't') && (r.read() == 'a') && (r.read() == 'n') && (r.read() == 'c') && (r.read() == 'e')) return NetworkModel.H_CATEGORY_INSTANCE;
                     break;
                 case 'd':          
                     if ((r.read() == 'e') && (r.read() == 'c') && (r.read() == 'i') && (r.read() == 's') && (r.read() == 'i') && (r.read() == 'o') && (r.read() == 'n')) return NetworkModel.H_CATEGORY_DECISION;
                     break;
                 case 'f':            
                     if ((r.read() == 'u') && (r.read() == 'n') && (r.read() == 'c') && (r.read() == 't') && (r.read() == 'i') && (r.read() == 'o') && (r.read() == 'n')) return NetworkModel.H_CATEGORY_FUNCTION;
                     break;
                 case 'i':      
                     if ((r.read() == 'n') && (r.read() == 's') && (r.read() == 't') && (r.read() == 'a') && (r.read() == 'n') && (r.read() == 'c') && (r.read() == 'e')) return NetworkModel.H_CATEGORY_INSTANCE;
                     break;
                 case 'u':     
                     if ((r.read() == 't') && (r.read() == 'i') && (r.read() == 'l') && (r.read() == 'i') && (r.read() == 't') && (r.read() == 'y')) return NetworkModel.H_CATEGORY_UTILITY;
                     break;
             }
         }
         throw new IllegalArgumentException();
     }
     
     /**
      * Collects flags from the words "forward", "backward", "forbidden" and "required" anywhere in
      * the value, then chooses a constant once the value ends; "none" returns at once. Forbidden
      * wins over required, and forward over backward. For example, "backward%20required" gives the
      * backward-required constraint, while "forward" alone throws because neither mode word was
      * seen.
      */
     private static final NetworkModel.Constraint parseConstraint(Reader r) throws IOException {
         boolean forward = false, backward = false, required = false, forbidden = false;
         int c;
         // The one-character mark, renewed after each token, lets the reset below step back over
         // the '&' that ended the loop, so the next parameter scan still finds it. A Reader
         // without mark support throws IOException here.
         r.mark(1);
         while ((c = r.read()) != -1 && c != '&') {
             switch(c) {
                 case 'n':
                     if ((r.read() == 'o') && (r.read() == 'n') && (r.read() == 'e')) return NetworkModel.H_CONSTRAINT_NONE;
                     break;
                 case 'f':
                     // After "for", a 'w' leads to a check for "ard" and a 'b' to a check for
                     // "idden". Any other letter, or a failed "or", falls into the "required"
                     // check on the characters that follow.
                     if ((r.read() == 'o') && (r.read() == 'r')) {
                         c = r.read();
                         if (c == 'w') {
                             if ((r.read() == 'a') && (r.read() == 'r') && (r.read() == 'd')) forward = true;
                             break;
                         } else if (c == 'b') {
                             if ((r.read() == 'i') && (r.read() == 'd') && (r.read() == 'd') && (r.read() == 'e') && (r.read() == 'n')) forbidden = true;
                             break;
                         }
                     }
                     // Fall through.
                 case 'r':
                     if ((r.read() == 'e') && (r.read() == 'q') && (r.read() == 'u') && (r.read() == 'i') && (r.read() == 'r') && (r.read() == 'e') && (r.read() == 'd')) required = true;
                     break;
                 case 'b':
                     if ((r.read() == 'a') && (r.read() == 'c') && (r.read() == 'k') && (r.read() == 'w') && (r.read() == 'a') && (r.read() == 'r') && (r.read() == 'd')) backward = true;
                     break;
                 }
                 r.mark(1);
         }
         r.reset();
         if (forbidden) {
             if (forward) return NetworkModel.H_CONSTRAINT_FORWARD_EDGE_FORBIDDEN;
             if (backward) return NetworkModel.H_CONSTRAINT_BACKWARD_EDGE_FORBIDDEN;
             return NetworkModel.H_CONSTRAINT_EDGE_FORBIDDEN;
         } else if (required) {
             if (forward) return NetworkModel.H_CONSTRAINT_FORWARD_EDGE_REQUIRED;
             if (backward) return NetworkModel.H_CONSTRAINT_BACKWARD_EDGE_REQUIRED;
             return NetworkModel.H_CONSTRAINT_EDGE_REQUIRED;
         }
         throw new IllegalArgumentException();
    }
     
     /**
      * Returns on the first of "continuous", "discrete" or "other" found before '&' or end,
      * skipping other characters. With no match it throws IllegalArgumentException.
      */
     private static final NetworkModel.Kind parseKind(Reader r) throws IOException {
        int c;
        while ((c = r.read()) != -1 && c != '&') {             
            switch(c) {
                case 'c': 
                    if ((r.read() == 'o') && (r.read() == 'n') && (r.read() == 't') && (r.read() == 'i') && (r.read() == 'n') && (r.read() == 'u') && (r.read() == 'o') && (r.read() == 'u') && (r.read() == 's')) return NetworkModel.H_KIND_CONTINUOUS;
                    break;
                case 'd': 
                    if ((r.read() == 'i') && (r.read() == 's') && (r.read() == 'c') && (r.read() == 'r') && (r.read() == 'e') && (r.read() == 't') && (r.read() == 'e')) return NetworkModel.H_KIND_DISCRETE;
                    break;
                case 'o': 
                    if ((r.read() == 't') && (r.read() == 'h') && (r.read() == 'e') && (r.read() == 'r')) return NetworkModel.H_KIND_OTHER;
                    break;
            }
        }
        throw new IllegalArgumentException();
     }
     
      /**
       * Works like parseKind over the five sub-type words: the first full match returns, other
       * characters are skipped, and no match throws.
       */
      private static final WebService.Rest.NetworkModel.SubType parseSubType(Reader r) throws IOException {
            int c;
            while ((c = r.read()) != -1 && c != '&') {        
                       switch(c) {
                case 'n':
                    if ((r.read() == 'u') && (r.read() == 'm') && (r.read() == 'b') && (r.read() == 'e') && (r.read() == 'r')) return WebService.Rest.NetworkModel.H_SUBTYPE_NUMBER;
                    break;
                case 'b':
                    if ((r.read() == 'o') && (r.read() == 'o') && (r.read() == 'l') && (r.read() == 'e') && (r.read() == 'a') && (r.read() == 'n')) return WebService.Rest.NetworkModel.H_SUBTYPE_BOOLEAN;
                    break;
                case 'l':
                    if ((r.read() == 'a') && (r.read() == 'b') && (r.read() == 'e') && (r.read() == 'l')) return WebService.Rest.NetworkModel.H_SUBTYPE_LABEL;
                    break;
                case 'i':
                    if ((r.read() == 'n') && (r.read() == 't') && (r.read() == 'e') && (r.read() == 'r') && (r.read() == 'v') && (r.read() == 'a') && (r.read() == 'l')) return WebService.Rest.NetworkModel.H_SUBTYPE_INTERVAL;
                    break;
                case 'o':
                    if ((r.read() == 't') && (r.read() == 'h') && (r.read() == 'e') && (r.read() == 'r')) return WebService.Rest.NetworkModel.H_SUBTYPE_OTHER;
                    break;                
            }
        }
        throw new IllegalArgumentException();
    }
     
     /**
      * "greedy" returns at once. The other methods are two-word values resolved from flags after
      * the value ends, with the same mark and reset as parseConstraint to leave '&' unread. "size"
      * is checked before "weight". With size, clique wins over fill; with weight, the order is
      * clique, fill, then total. For example, "fill%20weight" gives fill-in weight, while
      * "total%20size" sets only s and t and throws.
      */
     private static final Domain.TriangulationMethod parseTriangulationMethod(Reader r) throws IOException {
        boolean clique = false, f = false, w = false, s = false, t = false;
        int c;
        r.mark(1);     
        while ((c = r.read()) != -1 && c != '&') {
                    switch(c) {
                        case 'g':
                            if ((r.read() == 'r') && (r.read() == 'e') && (r.read() == 'e') && (r.read() == 'd') && (r.read() == 'y')) return Domain.H_TM_BEST_GREEDY;
                            break;
                        case 'c':
                            if ((r.read() == 'l') && (r.read() == 'i') && (r.read() == 'q') && (r.read() == 'u') && (r.read() == 'e')) clique = true;
                            break;
                        case 'f':
                            if ((r.read() == 'i') && (r.read() == 'l') && (r.read() == 'l')) f = true;
                            break;
                        case 'w':
                            if ((r.read() == 'e') && (r.read() == 'i') && (r.read() == 'g') && (r.read() == 'h') && (r.read() == 't')) w = true;;
                            break;
                        case 's':
                            if ((r.read() == 'i') && (r.read() == 'z') && (r.read() == 'e')) s = true;;
                            break;
                        case 't':
                            if ((r.read() == 'o') && (r.read() == 't') && (r.read() == 'a') && (r.read() == 'l')) t = true;
                            break;
                    }
                    r.mark(1);
            }
            r.reset();
                    if (s) {
                        if (clique) return Domain.H_TM_CLIQUE_SIZE;
                        if (f) return Domain.H_TM_FILL_IN_SIZE;
                    } else if (w) {
                        if (clique) return Domain.H_TM_CLIQUE_WEIGHT;
                        if (f) return Domain.H_TM_FILL_IN_WEIGHT;
                        if (t) return Domain.H_TM_TOTAL_WEIGHT;
                }      
            throw new IllegalArgumentException();
     }

         
    /**
     * Reads a node reference through ObjectManager's URL parser and returns the proxied object. A
     * null proxy gives null. So does any exception, which is printed first, including a failed
     * cast when the proxy holds something other than a Node. Callers treat null as invalid input.
     */
    private static final Node parseNode(ObjectManager objMan, Reader r) throws IOException {
        Node n = null;
        try {
            ObjectManager.Proxy proxy = objMan.parseNodeProxyUrl(r);
            if (proxy != null)
                n = (Node)proxy.object();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return n;
    }
    
    /**
     * Reads node URLs separated by blanks or "%20" until '&' or end of input; an empty value gives
     * an empty list. Each URL must start with '/' or its escape "%2F" (either case). Any other
     * character, or a '%' that starts neither escape, makes the whole result null.
     */
    private static final NodeList parseNodeList(ObjectManager objMan, Reader r) throws IOException {
        int c;
        NodeList result = new NodeList();
        // Three characters, as in "%2F", is the most read before the reset in the '/' case. That
        // reset rewinds so parseNode sees the URL from its first character.
        r.mark(3);
        while ((c = r.read()) != -1 && c != '&') {
            switch (c) {
                case '%':
                    if (r.read() != '2') return null;
                    c = r.read();
                    // "%20" is an escaped blank and only separates.
                    if (c == '0')
                        break;
                    if (c != 'f' && c != 'F') return null;
                    // Fall through.
                case '/':
                    r.reset();
                    Node n = parseNode(objMan, r);
                    // One URL that does not resolve fails the whole list.
                    if (n == null) return null;
                    result.add(n);
                    // Fall through.
                case ' ':            
                    break;
            default: return null;
        }
        r.mark(3);
    }
        // Steps back over the '&' that ended the loop, since the mark was renewed after the last
        // token.
        r.reset();
        return result ;
    }
    
    /**
     * Follows parseNode's pattern for class URLs, casting the proxied object to
     * COM.garveren.HAPI.Class.
     */
    private static final COM.garveren.HAPI.Class parseClass(ObjectManager objMan, Reader r) throws IOException {
        COM.garveren.HAPI.Class c = null;
        try {
            ObjectManager.Proxy proxy = objMan.parseClassProxyUrl(r);
            if (proxy != null) 
                c = (COM.garveren.HAPI.Class) proxy.object();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        return c;
    }
    
    /**
     * Follows parseNode's pattern for data set URLs. The outcome, null included, is also printed
     * to standard output.
     */
    private static final DataSet parseDataSet(ObjectManager objMan, Reader r) throws IOException {
        DataSet d = null;
        try {
            ObjectManager.Proxy proxy = objMan.parseDataSetProxyUrl(r);
            if (proxy != null)
                d = (DataSet) proxy.object();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.out.println("parseDataSet " + d);
        return d;
    }
    

    /**
     * Percent-decodes the value into sb up to '&' or end of input. It returns false only for a
     * malformed escape. A one-character mark renewed after each character or escape lets the
     * reset below land exactly on the '&'.
     */
    private static final boolean parseString(Reader r, StringBuilder sb) throws IOException {
        int c;
        // The mark is renewed after each raw character or escape, so the rewind below only
        // steps back over the terminator.
        r.mark(1);
        while ((c = r.read()) != -1 && c != '&') {   
            if (c == '%') {
                // The helper decodes the escape that follows the '%' and returns -1 when it is
                // malformed, which fails the whole value. Only '%' escapes are decoded, so a '+'
                // stays a '+'.
                c = StringEncoder.readEncodedCharLeadingPercentSkipped(r);
                if (c == -1) return false;
            }
            sb.append((char) c);
            r.mark(1);
        }
        // At end of input there is no terminator to push back.
        if (c == -1) return true;
        r.reset();
        return true;
    }
    
    /**
     * Skips to just past the next '&' that is immediately followed by '=', and returns '&'; it
     * returns -1 at end of input. An '&' followed by anything else also consumes that character,
     * and the scan goes on. For example, in "?=a&=b" it moves from after "a" to just before "b".
     */
    private static final int forwardToNextParameter(Reader r) throws IOException {
        int c;
        while ((c = r.read()) != -1) {
            if (c != '&') continue;
            if (r.read() == '=') break;
        }
        return c;
    }
    
    /**
     * Skips to just past the first '=' and returns '='. A '?' immediately followed by '=' also
     * stops the scan and returns '?'. It returns -1 if neither occurs. For "path?=a" the reader
     * ends just before "a".
     */
    private static final int forwardToFirstParameter(Reader r) throws IOException {
        int c;
        while ((c = r.read()) != -1) {
            if (c == '=') break;
            if (c == '?') 
                if (r.read() == '=') break;
        }
        return c;
    }
    
        /**
         * Chooses a value from the call context by parameterTypes[0] alone: 34 gives the servlet
         * request and 35 the proxy. The rest of the array is not read, and any other identifier
         * throws.
         */
        public static final Object selectSpecialParameter(ObjectManager.Proxy proxy, HttpServletRequest request, int[] parameterTypes) throws Exception {
            switch(parameterTypes[0]) {
                case 34: return request;
                case 35: return proxy;
                }
        throw new Exception("Could not select special parameter, unknown type identifier '" + parameterTypes[0] + "'");
    }

    /**
     * Reads the parameter at position index and returns it as the Java type named by
     * parameterTypes[index]. Type 34 returns request without touching r. Otherwise r is first
     * moved to the value: index 1 uses the first-parameter scan, any other index below len uses
     * the next-parameter scan, and an index at or above len reads from where r stands. Both scans
     * move forward from the current position, so one reader yields values in order, e.g. index 1
     * and then index 2. Bad input throws IllegalArgumentException; an identifier with no case
     * throws Exception.
     */
    public static final Object parseParameter(ObjectManager objMan, ObjectManager.Proxy proxy, int[] parameterTypes, int len, Reader r, HttpServletRequest request, int index) throws Exception {
        StringBuilder sb = null;
        if (r == null) throw new IllegalArgumentException();
        if (parameterTypes[index] == 34) 
            return request;
        if (index == 1) {
            // End of input before any '=' means the value is missing.
            if (forwardToFirstParameter(r) == -1)  throw new IllegalArgumentException();
        } else if (index < len) 
            if (forwardToNextParameter(r) == -1) throw new IllegalArgumentException();
        switch(parameterTypes[index]) {
            // Reference types 0, 1, 7 and 11 turn a null from their parser, which also stands for
            // a swallowed lookup error, into IllegalArgumentException.
            case 0: 
                Node n = parseNode(objMan, r);
                if (n == null) throw new IllegalArgumentException();
                return n;
            case 1: {
                COM.garveren.HAPI.Class c = parseClass(objMan, r);
                if (c == null) throw new IllegalArgumentException();
                return c;
            }
            case 7:
                DataSet d = parseDataSet(objMan, r);
                if (d == null) throw new IllegalArgumentException();
                return d;
            case 11:
                NodeList nl = parseNodeList(objMan, r);
                if (nl == null) throw new IllegalArgumentException();
                return nl;
            case 27:
                if (sb == null) sb = new StringBuilder(1024);
                else sb.setLength(0);
                // The decoded text is returned as a new String, and a malformed escape throws.
                if (parseString(r, sb)) return sb.toString(); 
                throw new IllegalArgumentException();
            // The enum parsers throw IllegalArgumentException themselves when no word matches.
            case 15: return parseEquilibrium(r); 
            case 16: return parseEvidenceMode(r);
            case 17: return parseCategory(r);
            case 18: return parseConstraint(r);
            case 19: return parseKind(r);
            case 20: return parseSubType(r);
            case 21: return parseTriangulationMethod(r);
            case 23: 
                // Number parsing failures of any kind are wrapped in IllegalArgumentException with
                // the original as cause, alike for types 23, 25, 22, 30 and 31.
                try {
                    return NumberParser.parseInteger(r);
                } catch (Exception ex) {
                    throw new IllegalArgumentException(ex);
                }
            case 25: 
                try {
                    return NumberParser.parseDouble(r);
                } catch (Exception ex) {
                    throw new IllegalArgumentException(ex);
                }
            case 22: 
                try {
                    return NumberParser.parseNumber(r);
                } catch (Exception ex) {
                    throw new IllegalArgumentException(ex);
                }
            case 30: 
                try {
                    return NumberParser.parseDoubleArray(r);
                } catch (Exception ex) {
                    throw new IllegalArgumentException(ex);
                }
            case 31:
                try {
                    return NumberParser.parseIntegerArray(r);
                } catch (Exception ex) {
                    throw new IllegalArgumentException(ex);
                }
            case 26: {
                // Booleans are read literally from the first character, with nothing skipped, and
                // anything else throws. Characters after the word stay unread, so "trueX" still
                // gives true.
                int c = r.read();
                if (c == 't') {
                    if ((r.read() == 'r') && (r.read() == 'u') && (r.read() == 'e')) return Boolean.TRUE;
                    throw new IllegalArgumentException();
            } else if (c == 'f') {
                if ((r.read() == 'a') && (r.read() == 'l') && (r.read() == 's') && (r.read() == 'e')) return Boolean.FALSE;
                throw new IllegalArgumentException();
            } else throw new IllegalArgumentException();
            }
            case 24: 
                throw new IllegalArgumentException("float parser not implemented");
            case 28: 
                    // Type 28 hands back the reader itself, placed at the start of the value, for
                    // the callee to read.
                    return r;
            }
        // Reached by identifiers without a case here, including ones marshalToWeb handles, such as
        // 29 and 32.
        throw new Exception("Could not marshal type with identifier '" + parameterTypes[index] + "'");
    }
    }
