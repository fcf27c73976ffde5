/*
 * Computes an Adler-32 checksum over a Bayesian-network model, either a Domain or a Class, so that
 * two models can be compared by one long value. evaluate builds an instance holding a bit filter,
 * then walks every node, the model's attributes and its compile settings, feeding each property
 * into the shared Adler32 as bytes. Node handling dispatches on concrete node type and layers
 * shared steps: generic node data, then discrete tables and states, then chance-node extra tables
 * or state values. Each IGNORE_ flag drops one kind of property, so the preset filters decide
 * which edits change the result.
 */
package COM.garveren.utils;

import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.BooleanDFNode;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteFunctionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.InstanceNode;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.IntervalDFNode;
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
import COM.garveren.HGUI.GarverenGUIUtils;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.zip.Adler32;

/*
 * <h1>Accumulate a checksum over a Domain or a Class</h1>
 */
public class GarverenChecksum {

	public static final int IGNORE_NAMES = 0x1;
	public static final int IGNORE_LABELS = 0x2;
	public static final int IGNORE_ATTRIBUTES = 0x4;
	public static final int IGNORE_EXPERIENCETABLES = 0x8;
	public static final int IGNORE_FADINGTABLES = 0x10;
	public static final int IGNORE_TABLES = 0x20;
	public static final int IGNORE_EXPRESSIONS = 0x40;
	public static final int IGNORE_STATE_VALUES = 0x80;
	public static final int IGNORE_EDGES = 0x100;
	public static final int IGNORE_POSITIONS = 0x200;
	public static final int IGNORE_SAMPLESPERINTERVAL = 0x400;
	/**
	 * Bit flags combined with OR into a filter; each set bit makes the walk skip the matching
	 * property.
	 */
	public static final int IGNORE_TABLE_DATA = 0x800;
	public static final int IGNORE_TRIANGULATION_METHOD = 0x1000;

	/**
	 * The standard filter used for creating a checksum of a Domain; it ignores
	 * nothing.
	 */
	public static final int DEFAULT_FILTER = 0;

	/**
	 * The filter used to determine whether the network should be re-compiled
	 * before running inference with it.
	 * 
	 */
	public static final int NEED_TO_RECOMPILE = IGNORE_LABELS | IGNORE_NAMES | IGNORE_POSITIONS | IGNORE_ATTRIBUTES;

	/**
	 * The filter used to determine whether a table is compatible with another in
	 * the sense that the data can be copied from one table to the other.
	 */
	@SuppressWarnings("javadoc")
	public static final int TABLE_COMPATIBILITY = IGNORE_NAMES | IGNORE_LABELS | IGNORE_ATTRIBUTES | IGNORE_EXPRESSIONS
			| IGNORE_STATE_VALUES | IGNORE_EDGES | IGNORE_POSITIONS | IGNORE_SAMPLESPERINTERVAL | IGNORE_TABLE_DATA
			| IGNORE_TRIANGULATION_METHOD;

	private static final int BASE_64 = 0x3f;
	/**
	 * Fixed per instance; every ignores check reads it, so one checksum run applies one filter
	 * throughout.
	 */
	private final int filter;
	private int pow;

	/**
	 * True when any bit of mask is also set in the filter, e.g. filter 0x21 and mask 0x20 give
	 * true.
	 */
	private boolean ignores(int mask) {
		return (this.filter & mask) != 0;
	}

	public GarverenChecksum(int filter) {
		this.filter = filter;
		accumulatedValue = new Adler32();
	}

	public static long evaluate(NetworkModel m) throws ExceptionGarveren {
		return evaluate(m, DEFAULT_FILTER);
	}

	private static int isSavedCount = 0;
	public static final boolean SAVE_MODEL_SNAPSHOT = false;

	/**
	 * Returns 0 for a null model. Anything that is not a Domain is cast to Class, so callers must
	 * pass one of the two.
	 */
	public static long evaluate(NetworkModel m, int filter) throws ExceptionGarveren {
		if (m == null) {
			return 0;
		}
		GarverenChecksum hugs = new GarverenChecksum(filter);
		if (m instanceof Domain) {
			hugs.accumulate((Domain) m);
		} else {
			hugs.accumulate((COM.garveren.HAPI.Class) m);
		}

		if (filter != NEED_TO_RECOMPILE) {
			String mSt = "domain";
			if (m instanceof COM.garveren.HAPI.Class) {
				mSt = ((COM.garveren.HAPI.Class) m).getName();
			}
		}
		return hugs.getSum();
	}

	/**
	 * Receives every byte of the walk; the final value depends on the order in which properties
	 * are fed, so reordering steps changes every checksum.
	 */
	private final Adler32 accumulatedValue;

	private long getSum() {
		return accumulatedValue.getValue();
	}

	/**
	 * Nodes are fed in the order getNodes returns them, then the attribute list, then the compile
	 * settings.
	 */
	private void accumulate(NetworkModel m) throws ExceptionGarveren {
		for (Node obj : m.getNodes()) {
			accumulate(obj);
		}

		accumulate(m.getAttributes());
		accumulateTriangulationMethod(m);
	}

	private void accumulateTriangulationMethod(NetworkModel m) throws ExceptionGarveren {
		@SuppressWarnings("unused")
		Object obj = null;
		// These four keys are read one by one, apart from the attribute list, so a filter that
		// ignores attributes, such as NEED_TO_RECOMPILE, still counts them unless this flag is
		// also set.
		if (!ignores(IGNORE_TRIANGULATION_METHOD)) {
			accumulate(m.getAttribute("HR_Compile_TriangMethod"));
			accumulate(m.getAttribute("HR_Compile_Optimal_Parameter_A"));
			accumulate(m.getAttribute("HR_Compile_Optimal_Parameter_B"));
			accumulate(m.getAttribute("HR_Compile_Optimal_Parameter_C"));
		}
	}

	private void accumulate(ArrayList<Attribute> fields) throws ExceptionGarveren {
		if (ignores(IGNORE_ATTRIBUTES)) {
			return;
		}
		// Sorting by key makes the sum independent of the order the attributes arrive in; the list
		// passed in is sorted in place.
		Collections.sort(fields, new Comparator<Attribute>() {

			@Override
			public int compare(Attribute o1, Attribute o2) {
				assert o1 != null : "a key cannot be null guaranteed by Map";
				return o1.getKey().compareTo(o2.getKey());
			}
		});
		for (Attribute f : fields) {
			accumulate(f.getKey());
			accumulate(f.getValue());
		}
	}

	private void accumulate(Domain d) throws ExceptionGarveren {
		accumulate((NetworkModel) d);
	}

	private void accumulate(COM.garveren.HAPI.Class c) throws ExceptionGarveren {
		if (c == null) {
			return;
		}
		accumulate((NetworkModel) c);
		// Class Specific Stuff
		NodeList input = c.getInputs();
		if (!ignores(IGNORE_NAMES)) {
			accumulate(c.getName());
		}
		// Input names are added even when IGNORE_NAMES is set; outputs get only the generic node
		// data from accumulateNode.
		for (Node in : input) {
			accumulate(in.getName());
		}
		for (Node out : c.getOutputs()) {
			accumulateNode(out);
		}
	}

	private void accumulate(String str) {
		if (str != null) {
			int strLen = str.length();

			for (int i = 0; i < strLen; i++) {
				accumulate(str.charAt(i));
			}
		}
	}

	/**
	 * Feeds the low byte and then the high byte, so 'A' (0x0041) adds 0x41 then 0x00;
	 * Adler32.update(int) uses only the low eight bits.
	 */
	private void accumulate(char c) {
		accumulatedValue.update(c & 0xFF);
		accumulatedValue.update((char) (c >> 8) & 0xFF);
	}

	private void accumulate(int i) {
		// Four bytes, lowest first: 258 (0x102) adds 0x02, 0x01, 0x00, 0x00. The last shift need
		// not store because it is the final byte.
		accumulatedValue.update(i & 0xFF);
		accumulatedValue.update((i >>= 8) & 0xFF);
		accumulatedValue.update((i >>= 8) & 0xFF);
		accumulatedValue.update((i >> 8) & 0xFF);
	}

	private void accumulate(long lo) {
		// Eight bytes, lowest first, each taken by masking and then shifting right.
		for (int i = 0; i < 8; i++) {
			accumulatedValue.update((int) (lo & 0xFFL));
			lo >>= 8;
		}
	}

	private void accumulate(double d) {
		// Uses the raw IEEE bit pattern, so 0.0 and -0.0 give different bytes and even a one-ulp
		// change alters the sum.
		accumulate(Double.doubleToLongBits(d));
	}

	private void accumulate(Table t) throws ExceptionGarveren {
		if (t == null) {
			return;
		}
		// The size is always added, so with IGNORE_TABLE_DATA two tables match only on size, as
		// TABLE_COMPATIBILITY needs.
		accumulate(t.getSize());
		if (!ignores(IGNORE_TABLE_DATA)) {
			double[] data = t.getData();
			for (int i = 0; i < data.length; i++) {
				accumulate(data[i]);
			}
		}
	}

	private void accumulate(Expression exp) throws ExceptionGarveren {
		if (exp == null) {
			return;
		}
		// Each flag adds bytes only when true, then the expression text follows.
		accumulate(exp.isCompositeExpression());
		accumulate(exp.isConstantExpression());
		accumulate(exp.isNodeExpression());
		accumulate(exp.expressionToString());
	}

	private void accumulate(Model m) throws ExceptionGarveren {
		if (m == null) {
			return;
		}
		// Only node names are added for the model's nodes, not their full data.
		for (Node obj : m.getNodes()) {
			accumulate(obj.getName());
		}
		accumulate(m.tableIsGenerated());
		long size = m.getSize();
		if (!ignores(IGNORE_EXPRESSIONS)) {
			// One expression per model entry, index 0 to size-1, all skipped under
			// IGNORE_EXPRESSIONS.
			for (int i = 0; i < size; i++) {
				accumulate(m.getExpression(i));
			}
		}
		if (!ignores(IGNORE_SAMPLESPERINTERVAL)) {
			accumulate(m.getNumberOfSamplesPerInterval());
		}
	}

	private void accumulate(boolean b) throws ExceptionGarveren {
		// False adds nothing, so a false flag leaves the sum as if the step were absent; true adds
		// the int 1 as four bytes.
		if (b) {
			accumulate(1);
		}
	}

	private void accumulate(NetworkModel.Category cate) {
		// Codes 1 to 5 tell categories apart; a category matching none of them adds nothing.
		if (cate == NetworkModel.H_CATEGORY_CHANCE) {
			accumulate(1);
		}
		if (cate == NetworkModel.H_CATEGORY_DECISION) {
			accumulate(2);
		}
		if (cate == NetworkModel.H_CATEGORY_FUNCTION) {
			accumulate(3);
		}
		if (cate == NetworkModel.H_CATEGORY_INSTANCE) {
			accumulate(4);
		}
		if (cate == NetworkModel.H_CATEGORY_UTILITY) {
			accumulate(5);
		}
	}

	private void accumulate(NetworkModel.Kind kind) {
		if (kind == null) {
			return;
		}
		if (kind == NetworkModel.H_KIND_CONTINUOUS) {
			accumulate(1);
		}
		if (kind == NetworkModel.H_KIND_DISCRETE) {
			accumulate(2);
		}
		if (kind == NetworkModel.H_KIND_OTHER) {
			accumulate(3);
		}
	}

	private void accumulate(Node n) throws ExceptionGarveren {
		// The first matching instanceof test wins; a node matching none of them contributes
		// nothing to the sum.
		if (n instanceof InstanceNode) {
			accumulateInstanceNode((InstanceNode) n);
		} else if (n instanceof BooleanDCNode) {
			accumulateBooleanDCNode((BooleanDCNode) n);
		} else if (n instanceof IntervalDCNode) {
			accumulateIntervalDCNode((IntervalDCNode) n);
		} else if (n instanceof LabelledDCNode) {
			accumulateLabelledDCNode((LabelledDCNode) n);
		} else if (n instanceof NumberedDCNode) {
			accumulateNumberedDCNode((NumberedDCNode) n);
		} else if (n instanceof BooleanDDNode) {
			accumulateBooleanDDNode((BooleanDDNode) n);
		} else if (n instanceof IntervalDDNode) {
			accumulateIntervalDDNode((IntervalDDNode) n);
		} else if (n instanceof LabelledDDNode) {
			accumulateLabelledDDNode((LabelledDDNode) n);
		} else if (n instanceof NumberedDDNode) {
			accumulateNumberedDDNode((NumberedDDNode) n);
		} else if (n instanceof BooleanDFNode) {
			accumulateBooleanDFNode((BooleanDFNode) n);
		} else if (n instanceof IntervalDFNode) {
			accumulateIntervalDFNode((IntervalDFNode) n);
		} else if (n instanceof LabelledDFNode) {
			accumulateLabelledDFNode((LabelledDFNode) n);
		} else if (n instanceof NumberedDFNode) {
			accumulateNumberedDFNode((NumberedDFNode) n);
		} else if (n instanceof FunctionNode) {
			accumulateFunctionNode((FunctionNode) n);
		} else if (n instanceof ContinuousChanceNode) {
			accumulateContinuousChanceNode((ContinuousChanceNode) n);
		} else if (n instanceof UtilityNode) {
			accumulateUtilityNode((UtilityNode) n);
		}
	}

	private void accumulateNode(Node n) throws ExceptionGarveren {
		if (n == null) {
			return;
		}
		if (!ignores(IGNORE_NAMES)) {
			accumulate(n.getName());
		}
		if (!ignores(IGNORE_LABELS)) {
			accumulate(n.getLabel());
		}
		if (!ignores(GarverenChecksum.IGNORE_POSITIONS)) {
			// X and Y are added as doubles, so any position move changes the checksum unless
			// IGNORE_POSITIONS is set.
			Point2D pos = n.getPosition();
			accumulate(pos.getX());
			accumulate(pos.getY());
		}
		accumulate(n.getModel());
		if (!ignores(GarverenChecksum.IGNORE_EDGES)) {
			// Edges are recorded as child names, so renaming a child also changes its parent's
			// contribution.
			for (Node child : n.getChildren()) {
				accumulate(child.getName());
			}
		}
		// Output clones skip their attributes here and their table in accumulateDiscreteNode.
		if (!GarverenGUIUtils.isOutputClone(n)) {
			accumulate(n.getAttributes());
		}
		accumulate(n.getCategory());
		accumulate(n.getKind());
	}

	private void accumulateDiscreteNode(DiscreteNode n) throws ExceptionGarveren {
		accumulateNode(n);
		if (!ignores(IGNORE_TABLES) && !GarverenGUIUtils.isOutputClone(n)) {
			accumulate(n.getTable());
		}
		int numStates = n.getNumberOfStates();
		// The state count is always added, even when tables and labels are ignored.
		accumulate(numStates);
		if (!ignores(IGNORE_LABELS)) {
			for (int i = 0; i < numStates; i++) {
				accumulate(n.getStateLabel(i));
			}
		}
	}

	private void accumulateDiscreteChanceNode(DiscreteChanceNode n) throws ExceptionGarveren {
		accumulateDiscreteNode(n);
		// Experience and fading tables count only when present and not filtered out.
		if (!ignores(IGNORE_EXPERIENCETABLES) && n.hasExperienceTable()) {
			accumulate(n.getExperienceTable());
		}
		if (!ignores(IGNORE_FADINGTABLES) && n.hasFadingTable()) {
			accumulate(n.getFadingTable());
		}
	}

	private void accumulateBooleanDCNode(BooleanDCNode n) throws ExceptionGarveren {
		accumulateDiscreteChanceNode(n);
	}

	private void accumulateIntervalDCNode(IntervalDCNode n) throws ExceptionGarveren {
		accumulateDiscreteChanceNode(n);

		// Interval nodes also add one double per state index, 0 to numStates-1.
		if (!ignores(IGNORE_STATE_VALUES)) {
			int numStates = n.getNumberOfStates();
			for (int i = 0; i < numStates; i++) {
				accumulate(n.getStateValue(i));
			}
		}
	}

	private void accumulateLabelledDCNode(LabelledDCNode n) throws ExceptionGarveren {
		accumulateDiscreteChanceNode(n);
	}

	private void accumulateNumberedDCNode(NumberedDCNode n) throws ExceptionGarveren {
		accumulateDiscreteChanceNode(n);

		if (!ignores(IGNORE_STATE_VALUES)) {
			int numStates = n.getNumberOfStates();
			for (int i = 0; i < numStates; i++) {
				accumulate(n.getStateValue(i));
			}
		}
	}

	private void accumulateDiscreteDecisionNode(DiscreteDecisionNode n) throws ExceptionGarveren {
		accumulateDiscreteNode(n);
	}

	private void accumulateBooleanDDNode(BooleanDDNode n) throws ExceptionGarveren {
		accumulateDiscreteDecisionNode(n);
	}

	private void accumulateIntervalDDNode(IntervalDDNode n) throws ExceptionGarveren {
		accumulateDiscreteDecisionNode(n);

		if (!ignores(IGNORE_STATE_VALUES)) {
			int numStates = n.getNumberOfStates();
			for (int i = 0; i < numStates; i++) {
				accumulate(n.getStateValue(i));
			}
		}
	}

	private void accumulateLabelledDDNode(LabelledDDNode n) throws ExceptionGarveren {
		accumulateDiscreteDecisionNode(n);
	}

	private void accumulateNumberedDDNode(NumberedDDNode n) throws ExceptionGarveren {
		accumulateDiscreteDecisionNode(n);

		if (!ignores(IGNORE_STATE_VALUES)) {
			int numStates = n.getNumberOfStates();
			for (int i = 0; i < numStates; i++) {
				accumulate(n.getStateValue(i));
			}
		}
	}

	private void accumulateDiscreteFunctionNode(DiscreteFunctionNode n) throws ExceptionGarveren {
		accumulateDiscreteNode(n);
	}

	private void accumulateBooleanDFNode(BooleanDFNode n) throws ExceptionGarveren {
		accumulateDiscreteFunctionNode(n);
	}

	private void accumulateIntervalDFNode(IntervalDFNode n) throws ExceptionGarveren {
		accumulateDiscreteFunctionNode(n);

		if (!ignores(IGNORE_STATE_VALUES)) {
			int numStates = n.getNumberOfStates();
			for (int i = 0; i < numStates; i++) {
				accumulate(n.getStateValue(i));
			}
		}
	}

	private void accumulateLabelledDFNode(LabelledDFNode n) throws ExceptionGarveren {
		accumulateDiscreteFunctionNode(n);
	}

	private void accumulateNumberedDFNode(NumberedDFNode n) throws ExceptionGarveren {
		accumulateDiscreteFunctionNode(n);

		if (!ignores(IGNORE_STATE_VALUES)) {
			int numStates = n.getNumberOfStates();
			for (int i = 0; i < numStates; i++) {
				accumulate(n.getStateValue(i));
			}
		}
	}

	private void accumulateContinuousChanceNode(ContinuousChanceNode n) throws ExceptionGarveren {
		accumulateNode(n);
		if (!ignores(IGNORE_TABLES)) {
			accumulate(n.getTable());
		}
		if (!ignores(IGNORE_EXPERIENCETABLES) && n.hasExperienceTable()) {
			accumulate(n.getExperienceTable());
		}
	}

	private void accumulateFunctionNode(FunctionNode n) throws ExceptionGarveren {
		accumulateNode(n);
	}

	private void accumulateInstanceNode(InstanceNode n) throws ExceptionGarveren {
		accumulateNode(n);

		// Recurses into the instance's class, so any change inside that class changes every
		// instance of it.
		accumulate(n.getInstanceClass());
		for (Node inputNode : n.getInstanceClass().getInputs()) {
			Node target;
			// Only bound inputs add a name; an unbound input adds nothing.
			if ((target = n.getInput(inputNode)) != null) {
				accumulate(target.getName());
			}
		}
		for (Node i : n.getOutputs()) {
			accumulateNode(i);
		}
	}

	private void accumulateUtilityNode(UtilityNode n) throws ExceptionGarveren {
		accumulateNode(n);
		if (!ignores(IGNORE_TABLES)) {
			accumulate(n.getTable());
		}
	}
}
