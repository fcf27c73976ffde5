package COM.garveren.WEBSERVICE;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.IntervalDFNode;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberExpression;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.NumberedDFNode;
import COM.garveren.HAPI.UtilityNode;

import java.awt.geom.Point2D;

/**
 * Static request handlers for the web service. Methods prefixed GET_ only read state; those
 * prefixed POST_ change the network.
 */
final class WebService {

  /**
   * Shared boxed constants. GET_getSelectedState returns INT_ZERO for a one-state node and
   * INT_MINUS_ONE when the selected state is ambiguous.
   */
  private static final Integer INT_ZERO;

  private static final Integer INT_MINUS_ONE;

  /**
   * Findings are compared against this value to decide whether a state has evidence.
   */
  private static final Double DOUBLE_ZERO;

  /**
   * This is the index of the only expression of a model without model nodes, as used by
   * POST_setValue.
   */
  private static final Number NUMBER_ZERO;

  /**
   * This is a checked error for request-level problems such as a wrong node kind or a missing
   * domain. It is kept separate from ExceptionGarveren, which the GARVEREN API raises.
   */
  public static final class WebError extends Exception {

    public WebError(String message) {
      super(message);
    }
  }

  /******************************************************************************************************************************************************************************************************/
  /******************************************************************************************************************************************************************************************************/
  /****************************************************************************************************** Node ******************************************************************************************/
  /******************************************************************************************************************************************************************************************************/
  /******************************************************************************************************************************************************************************************************/

  public static final class Rest {

    /*
     * REST-style wrappers for network nodes: each resolves the proxied node
     * and delegates to the node or to the class's helper methods.
     */
    public static final class Node {
      /**
       * Integer pixel coordinates are widened to doubles for Point2D. A null x or y fails with
       * NullPointerException.
       */
      public static final void POST_setPosition(final ObjectManager.Proxy p, final Integer x, final Integer y) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        n.setPosition(new Point2D.Double(x.doubleValue(), y.doubleValue()));
      }

      public static final void POST_setNumberOfStates(final ObjectManager.Proxy p, final Number stateCount) throws ExceptionGarveren {
        final DiscreteNode n = (DiscreteNode)p.object();
        setNumberOfStates(n, stateCount);
      }

      /**
       * The count is returned as a Number, so callers use intValue() before looping over states.
       */
      public static final Number GET_getNumberOfStates(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final DiscreteNode n = (DiscreteNode)p.object();
        return getNumberOfStates(n);
      }

      public static final void POST_setStateLabel(final ObjectManager.Proxy p, final Number state, final String newLabel) throws ExceptionGarveren {
        final DiscreteNode n = (DiscreteNode)p.object();
        setStateLabel(n, state, newLabel);
      }

      /**
       * Labels are URI-component encoded because they travel back inside a URI-safe response.
       */
      public static final CharSequence GET_getStateLabel(final ObjectManager.Proxy p, final Number state) throws ExceptionGarveren {
        final DiscreteNode n = (DiscreteNode)p.object();
        return StringEncoder.encodeURIComponent(getStateLabel(n, state));
      }

      public static final COM.garveren.HAPI.Table GET_getTable(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.getTable();
      }

      public static final Double GET_getBelief(final ObjectManager.Proxy p, final Number state) throws ExceptionGarveren {
        final DiscreteNode n = (DiscreteNode)p.object();
        return getBelief(n, state);
      }

      public static final Double GET_getPredictedBelief(final ObjectManager.Proxy p, final Number state, final Number time) throws ExceptionGarveren {
        final DiscreteNode n = (DiscreteNode)p.object();
        return getPredictedBelief(n, state, time);
      }

      public static final NodeList GET_getParents(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.getParents();
      }

      public static final NodeList GET_getChildren(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.getChildren();
      }

      public static final void POST_addParent(final ObjectManager.Proxy p, final COM.garveren.HAPI.Node parentNode) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        n.addParent(parentNode);
      }

      public static final void POST_selectState(final ObjectManager.Proxy p, final Number state) throws ExceptionGarveren {
        final DiscreteNode n = (DiscreteNode)p.object();
        selectState(n, state);
      }

      /**
       * Returns the index of the single state that has a nonzero entered finding. It returns -1
       * when no state, or more than one state, has one. For example, findings {0, 1, 0} give 1,
       * and {1, 1, 0} give -1.
       */
      public static final Integer GET_getSelectedState(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final DiscreteNode n = (DiscreteNode)p.object();
        final int numStates = getNumberOfStates(n).intValue();
        // A node with one state always reports state 0, whatever its findings are.
        if (numStates == 1) {
          return INT_ZERO;
        } else {
          int state = -1;
          for (int i = 0; i < numStates; ++i) {
            // Double.compareTo treats -0.0 and NaN as different from 0.0, so such findings count
            // as entered.
            if (getEnteredFindingPrimitive(n, i).compareTo(DOUBLE_ZERO) != 0) {
              // Finding a second nonzero state ends the scan at once with -1.
              if (state >= 0) {
                return INT_MINUS_ONE;
              }
              state = i;
            }
          }
          return state;
        }
      }

      /**
       * Discrete and continuous chance nodes each declare their own retractFindings, so the node
       * is tested for each type in turn. Any other kind raises WebError.
       */
      public static final void POST_retractFindings(final ObjectManager.Proxy p) throws ExceptionGarveren, WebError {
        final COM.garveren.HAPI.Node no = (COM.garveren.HAPI.Node)p.object();
        if (no instanceof DiscreteNode) {
          final DiscreteNode n = (DiscreteNode)no;
          n.retractFindings();
        } else if (no instanceof ContinuousChanceNode) {
          final ContinuousChanceNode n  = (ContinuousChanceNode)no;
          n.retractFindings();
        } else {
          throw new WebError("Discrete or continuous node required");
        }
      }

      /**
       * The sign of state picks the node kind. A negative state reads the expected utility of a
       * utility node. Zero or more reads the expected utility of that state of a discrete node. A
       * proxy of the other kind fails the cast with ClassCastException.
       */
      public static final Double GET_getExpectedUtility(final ObjectManager.Proxy p, final Number state) throws ExceptionGarveren {
        if (state.intValue() < 0) {
          final UtilityNode n = (UtilityNode)p.object();
          return n.getExpectedUtility();
        } else {
          final DiscreteNode n = (DiscreteNode)p.object();
          return getExpectedUtility(n, state);
        }
      }

      public static final Double GET_getSampledUtility(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final UtilityNode n = (UtilityNode)p.object();
        return n.getSampledUtility();
      }


      // FUNCTION NODES

      public static final Double GET_getValue(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final FunctionNode n = (FunctionNode)p.object();
        return n.getValue();
      }

      /**
       * The time argument is passed on to the helper, which reads the value predicted for that
       * time slice.
       */
      public static final Double GET_getPredictedValue(final ObjectManager.Proxy p, final Number time) throws ExceptionGarveren {
        final FunctionNode n = (FunctionNode)p.object();
        return getPredictedValue(n, time);
      }

      /**
       * Only a compiled domain with sum or max equilibrium is accepted; anything else raises
       * WebError without touching the node. The new value replaces the expression at index 0 of
       * the node's model, so the model must exist and must have no model nodes. Otherwise the
       * expression would depend on configurations instead of being a single constant.
       */
      public static final void POST_setValue(final ObjectManager.Proxy p, final Double value) throws ExceptionGarveren, WebError {
        final FunctionNode n = (FunctionNode)p.object();
        final COM.garveren.HAPI.Domain d = n.getHomeDomain();
        Expression backupExpression = null;
        if (d.isCompiled() && (d.equilibriumIs(COM.garveren.HAPI.Domain.H_EQUILIBRIUM_SUM) || d.equilibriumIs(COM.garveren.HAPI.Domain.H_EQUILIBRIUM_MAX))) {
          final COM.garveren.HAPI.Model m = n.getModel();
          if (m == null) {
            throw new WebError("node has no model");
          }
          if (m.getNodes().size() > 0) {
            throw new WebError("node model contains model nodes");
          }
          // Tables are generated before anything is changed. A failure here surfaces as
          // ExceptionGarveren while the model is still untouched, and a later failure can then be
          // blamed on the new expression alone.
          d.generateTables();
          backupExpression = getExpression(m, NUMBER_ZERO);
          try {
            setExpression(m, NUMBER_ZERO, new NumberExpression(value.doubleValue()));
            d.generateTables();
          } catch (final ExceptionGarveren eh) {
            setExpression(m, NUMBER_ZERO, backupExpression);
            d.generateTables();
            throw new WebError("tables could not be generated");
          }
        } else {
          throw new WebError("domain is not compiled or no equilibrium");
        }
      }


      // COMMON

      public static final Boolean GET_evidenceIsEntered(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.evidenceIsEntered();
      }

      /**
       * Each numbered or interval node type has its own helper overload. Casting to the concrete
       * type selects the overload at compile time. Any other node type raises WebError.
       */
      public static final Number GET_getStateIndex(final ObjectManager.Proxy p, final Double value) throws ExceptionGarveren, WebError {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        if (n instanceof NumberedDCNode) {
          return getStateIndex((NumberedDCNode)n, value);
        } else if (n instanceof IntervalDCNode) {
          return getStateIndex((IntervalDCNode)n, value);
        } else if (n instanceof NumberedDDNode) {
          return getStateIndex((NumberedDDNode)n, value);
        } else if (n instanceof IntervalDDNode) {
          return getStateIndex((IntervalDDNode)n, value);
        } else if (n instanceof NumberedDFNode) {
          return getStateIndex((NumberedDFNode)n, value);
        } else if (n instanceof IntervalDFNode) {
          return getStateIndex((IntervalDFNode)n, value);
        } else {
          throw new WebError("node is not of type numbered or interval");
        }
      }

      /**
       * This uses the same six-way dispatch as GET_getStateIndex, so the two lists of node types
       * must be kept in step.
       */
      public static final Double GET_getStateValue(final ObjectManager.Proxy p, final Number state) throws ExceptionGarveren, WebError {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        if (n instanceof NumberedDCNode) {
          final NumberedDCNode nn = (NumberedDCNode)n;
          return getStateValue(nn, state);
        } else if (n instanceof IntervalDCNode) {
          final IntervalDCNode nn = (IntervalDCNode)n;
          return getStateValue(nn, state);
        } else if (n instanceof NumberedDDNode) {
          final NumberedDDNode nn = (NumberedDDNode)n;
          return getStateValue(nn, state);
        } else if (n instanceof IntervalDDNode) {
          final IntervalDDNode nn = (IntervalDDNode)n;
          return getStateValue(nn, state);
        } else if (n instanceof NumberedDFNode) {
          final NumberedDFNode nn = (NumberedDFNode)n;
          return getStateValue(nn, state);
        } else if (n instanceof IntervalDFNode) {
          final IntervalDFNode nn = (IntervalDFNode)n;
          return getStateValue(nn, state);
        } else {
          throw new WebError("node is not of type numbered or interval");
        }
      }

      /**
       * This uses the same six-way dispatch as the getter. A node that is neither numbered nor
       * interval raises WebError and is left unchanged.
       */
      public static final void POST_setStateValue(final ObjectManager.Proxy p, final Number state, final Double value) throws ExceptionGarveren, WebError {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        if (n instanceof NumberedDCNode) {
          final NumberedDCNode nn = (NumberedDCNode)n;
          setStateValue(nn, state, value);
        } else if (n instanceof IntervalDCNode) {
          final IntervalDCNode nn = (IntervalDCNode)n;
          setStateValue(nn, state, value);
        } else if (n instanceof NumberedDDNode) {
          final NumberedDDNode nn = (NumberedDDNode)n;
          setStateValue(nn, state, value);
        } else if (n instanceof IntervalDDNode) {
          final IntervalDDNode nn = (IntervalDDNode)n;
          setStateValue(nn, state, value);
        } else if (n instanceof NumberedDFNode) {
          final NumberedDFNode nn = (NumberedDFNode)n;
          setStateValue(nn, state, value);
        } else if (n instanceof IntervalDFNode) {
          final IntervalDFNode nn = (IntervalDFNode)n;
          setStateValue(nn, state, value);
        } else {
          throw new WebError("node is not of type numbered or interval");
        }
      }


      // CONTINUOUS CHANCE NODES ONLY

      public static final void POST_enterValue(final ObjectManager.Proxy p, final Double value) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        n.enterValue(value);
      }

      /**
       * This returns the value entered as evidence, which differs from the propagated value read
       * by GET_getPropagatedValue.
       */
      public static final Double GET_getEnteredValue(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        return n.getEnteredValue();
      }


      // COMMON

      public static final Boolean GET_evidenceIsPropagated(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.evidenceIsPropagated();
      }

      public static final Boolean GET_evidenceToPropagate(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.evidenceToPropagate();
      }

      /**
       * An absent attribute is passed through as null without encoding. Present values are
       * URI-component encoded like labels.
       */
      public static final CharSequence GET_getAttribute(final ObjectManager.Proxy p, final String key) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        final String value = n.getAttribute(key);
        if (value == null) {
          return value;
        }
        return StringEncoder.encodeURIComponent(value);
      }

      public static final COM.garveren.HAPI.NetworkModel.Category GET_getCategory(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.getCategory();
      }

      public static final COM.garveren.HAPI.NetworkModel.Constraint GET_getEdgeConstraint(final ObjectManager.Proxy p, final COM.garveren.HAPI.Node node) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.getEdgeConstraint(node);
      }

      /**
       * A node with no home domain yields WebError instead of a null result.
       */
      public static final COM.garveren.HAPI.Domain GET_getHomeDomain(final ObjectManager.Proxy p) throws ExceptionGarveren, WebError {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        final COM.garveren.HAPI.Domain result = n.getHomeDomain();
        if (result == null) {
          throw new WebError("not domain node");
        } else {
          return result;
        }
      }

      /**
       * When the node belongs to no junction tree, WebError is raised instead of returning null.
       */
      public static final COM.garveren.HAPI.JunctionTree GET_getJunctionTree(final ObjectManager.Proxy p) throws ExceptionGarveren, WebError {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        final COM.garveren.HAPI.JunctionTree result = n.getJunctionTree();
        if (result == null) {
          throw new WebError("no junction tree");
        } else {
          return result;
        }
      }

      public static final COM.garveren.HAPI.NetworkModel.Kind GET_getKind(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.getKind();
      }

      /**
       * The subtype comes from GarverenType instead of the node itself, and it uses this package's
       * own NetworkModel.SubType.
       */
      public static final NetworkModel.SubType GET_getSubtype(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return GarverenType.getSubType(n);
      }

      public static final CharSequence GET_getLabel(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return StringEncoder.encodeURIComponent(n.getLabel());
      }

      public static final Boolean GET_likelihoodIsPropagated(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.likelihoodIsPropagated();
      }

      public static final Boolean GET_likelihoodIsEntered(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        return n.likelihoodIsEntered();
      }

      public static final void POST_removeParent(final ObjectManager.Proxy p, final COM.garveren.HAPI.Node node) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        n.removeParent(node);
      }

      public static final void POST_reverseEdge(final ObjectManager.Proxy p, final COM.garveren.HAPI.Node node) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        n.reverseEdge(node);
      }

      public static final void POST_setAttribute(final ObjectManager.Proxy p, final String key, final String value) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node)p.object();
        node.setAttribute(key, value);
      }

      public static final void POST_setEdgeConstraint(final ObjectManager.Proxy p, final COM.garveren.HAPI.Node node, final COM.garveren.HAPI.NetworkModel.Constraint constraint) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        n.setEdgeConstraint(node, constraint);
      }

      public static final void POST_setLabel(final ObjectManager.Proxy p, final String label) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node)p.object();
        node.setLabel(label);
      }

      public static final void POST_switchParent(final ObjectManager.Proxy p, final COM.garveren.HAPI.Node node1, final COM.garveren.HAPI.Node node2) throws ExceptionGarveren {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        n.switchParent(node1, node2);
      }

      /**
       * Discrete and continuous chance nodes each have a caseIsSet helper overload. Any other kind
       * raises WebError.
       */
      public static final Boolean GET_caseIsSet(final ObjectManager.Proxy p, final Number caseindex) throws ExceptionGarveren, WebError {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        if (n instanceof ContinuousChanceNode) {
          final ContinuousChanceNode nn = (ContinuousChanceNode)n;
          return caseIsSet(nn, caseindex);
        } else if (n instanceof DiscreteNode) {
          final DiscreteNode nn =  (DiscreteNode)n;
          return caseIsSet(nn, caseindex);
        } else {
          throw new WebError("Discrete or continuous node required");
        }
      }

      public static final Double GET_getAlpha(final ObjectManager.Proxy p, final Number i) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        return getAlpha(n, i);
      }

      /**
       * The parent is cast to ContinuousChanceNode, so passing a discrete parent fails with
       * ClassCastException before getBeta is called.
       */
      public static final Double GET_getBeta(final ObjectManager.Proxy p, final COM.garveren.HAPI.Node parent, final Number i) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        final ContinuousChanceNode pa = (ContinuousChanceNode)parent;
        return getBeta(n, pa, i);
      }

      public static final Double GET_getCaseValue(final ObjectManager.Proxy p, final Number caseindex) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        return getCaseValue(n, caseindex);
      }

      public static final COM.garveren.HAPI.Table GET_getDistribution(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        return n.getDistribution();
      }

      /**
       * Experience tables exist only for chance nodes, so decision, utility and function nodes
       * raise WebError.
       */
      public static final COM.garveren.HAPI.Table GET_getExperienceTable(final ObjectManager.Proxy p) throws ExceptionGarveren, WebError {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        if (n instanceof ContinuousChanceNode) {
          final ContinuousChanceNode nn = (ContinuousChanceNode)n;
          return nn.getExperienceTable();
        } else if (n instanceof DiscreteChanceNode) {
          final DiscreteChanceNode nn =  (DiscreteChanceNode)n;
          return nn.getExperienceTable();
        } else {
          throw new WebError("Discrete or continuous chance node required");
        }
      }

      public static final Double GET_getGamma(final ObjectManager.Proxy p, final Number i) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        return getGamma(n, i);
      }

      public static final Double GET_getMean(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        return n.getMean();
      }

      public static final Double GET_getPredictedMean(final ObjectManager.Proxy p, final Number time) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        return getPredictedMean(n, time);
      }

      public static final Double GET_getPropagatedValue(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        return n.getPropagatedValue();
      }

      /**
       * Only continuous chance nodes and function nodes carry a sampled value. Other kinds raise
       * WebError.
       */
      public static final Double GET_getSampledValue(final ObjectManager.Proxy p) throws ExceptionGarveren, WebError {
        final COM.garveren.HAPI.Node n = (COM.garveren.HAPI.Node)p.object();
        if (n instanceof ContinuousChanceNode) {
          final ContinuousChanceNode nn = (ContinuousChanceNode)n;
          return nn.getSampledValue();
        } else if (n instanceof FunctionNode) {
          final FunctionNode nn =  (FunctionNode)n;
          return nn.getSampledValue();
        } else {
          throw new WebError("Continuous or function node required");
        }
      }

      public static final Double GET_getVariance(final ObjectManager.Proxy p) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        return n.getVariance();
      }

      public static final Double GET_getPredictedVariance(final ObjectManager.Proxy p, final Number time) throws ExceptionGarveren {
        final ContinuousChanceNode n = (ContinuousChanceNode)p.object();
        return getPredictedVariance(n, time);
      }


    }
  }



}
