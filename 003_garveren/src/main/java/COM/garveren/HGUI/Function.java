/*
 * Wraps calls on the API's Domain and node objects so callers get a value instead of an exception.
 * Most helpers take a fallback as their first argument, overwrite it with the API result, and
 * return the fallback unchanged when the call throws any exception. isCompiled passes
 * ExceptionGarveren through untouched. getJunctionTrees passes it through too, except that an
 * ExceptionUsage becomes an empty list. generateTable swallows only ExceptionGarveren.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.JunctionTreeList;

/**
 * The Function class contains functions of 
 * convenience that avoids the need to do error
 * checking all around. Instead error checking
 * is done here.
 */

public class Function {

  /**
   * The parameter b is the default answer: evidenceModeIs(false, d, et) returns false if the
   * Domain call throws. The other fallback helpers follow the same pattern.
   */
  static boolean evidenceModeIs(boolean b, 
                                Domain d, Domain.EvidenceMode et) {
    try {
      b = d.evidenceModeIs(et);
    } catch (Exception exc) {
    }
          
    return b;
  }
    
  static boolean evidenceToPropagate(boolean b, Domain d) {
    try {
      b = d.evidenceToPropagate();
    } catch (Exception exc) {
    }
          
    return b;
  }
    
  static boolean tablesToPropagate(boolean b, Domain d) {
    try {
      b = d.tablesToPropagate();
    } catch (Exception exc) {
    }
          
    return b;
  }
    
  static long getDBNWindowOffset(long l, Domain d) {
    try {
      l = d.getDBNWindowOffset();
    } catch (Exception exc) {
    }

    return l;
  }

  /**
   * For a domain triangulated for BK, the domain counts as compiled once a sum or max equilibrium
   * is present; otherwise the domain's own isCompiled answer is used.
   */
  static boolean isCompiled(Domain domain) throws ExceptionGarveren {
    if (domain.isTriangulatedForBK()) {
      return domain.equilibriumIs(Domain.H_EQUILIBRIUM_SUM) ||
        domain.equilibriumIs(Domain.H_EQUILIBRIUM_MAX);
    } else {
      return domain.isCompiled();
    }
  }

  static JunctionTreeList getJunctionTrees(Domain domain) throws ExceptionGarveren {
    JunctionTreeList jtl = null;

    try {
      jtl = domain.getJunctionTrees();
    } catch (ExceptionUsage eu) {
      // Only ExceptionUsage is turned into an empty list; any other ExceptionGarveren still reaches
      // the caller.
      d.log("Ignoring an exception - mocking up an empty result instead! we are probably doing full BK " +
            "which does not support getJunctionTrees()");
      // Callers get an empty list rather than null, so they can iterate without a null check.
      jtl = new JunctionTreeList();
    }

    return jtl;
  }

  static boolean evidenceIsEntered(boolean b, COM.garveren.HAPI.Node n) {
    try {
      b = n.evidenceIsEntered();
    } catch (Exception exc) {
    }
          
    return b;
  }
      
  static boolean likelihoodIsEntered(boolean b, COM.garveren.HAPI.Node n) {
    try {
      b = n.likelihoodIsEntered();
    } catch (Exception exc) {
    }

    return b;
  }
      
  static boolean evidenceToPropagate(boolean b, COM.garveren.HAPI.Node n) {
    try {
      b = n.evidenceToPropagate();
    } catch (Exception exc) {
    }
          
    return b;
  }
      
  /**
   * If getBelief throws, for example on a bad state index, the caller's d is returned as is.
   */
  static double getBelief(double d, COM.garveren.HAPI.DiscreteNode dn, int state) {
    try {
      d = dn.getBelief(state);
    } catch (Exception exc) {
    }
          
    return d;
  }
      
  static double getEnteredFinding(double d, COM.garveren.HAPI.DiscreteNode dn, int state) {
    try {
      d = dn.getEnteredFinding(state);
    } catch (Exception exc) {
    }
          
    return d;
  }
      
  /**
   * A caller passing null as result gets null back when getTemporalMaster throws.
   */
  static COM.garveren.HAPI.Node getTemporalMaster(COM.garveren.HAPI.Node result, COM.garveren.HAPI.Node n) {
    try {
      result = n.getTemporalMaster();
    } catch (Exception exc) {
    }

    return result;
  }
      
  /**
   * Only DiscreteNode and UtilityNode get a table; other node types are left untouched.
   * ExceptionGarveren is swallowed, but unchecked exceptions propagate.
   */
  static void generateTable(COM.garveren.HAPI.Node n) {
    try {
      if (n instanceof COM.garveren.HAPI.DiscreteNode)
        ((COM.garveren.HAPI.DiscreteNode)n).generateTable();
      else if (n instanceof COM.garveren.HAPI.UtilityNode)
        ((COM.garveren.HAPI.UtilityNode)n).generateTable();
    } catch (ExceptionGarveren exc) {
    }
  }

}
