/*
 * Turns a GARVEREN network model, either a domain or a class together with the classes it
 * instantiates, into C, Java or C# source that rebuilds the model through the matching API. Each
 * public generate method picks a language and number precision, then passes header text and syntax
 * fragments to generateCCode or generateManagedCode. Those list the models and nodes and gather
 * every string into one StringStore array. They then emit node creation, structure and parameters,
 * plus triangulation for domains. All text goes through the addLine/addPart helpers into one
 * shared StringBuilder with an indent level, so output builds up across calls on the same
 * instance. Table data is written compactly: repeated runs become shared arrays copied with memcpy
 * in C, and identical tables, labels and state values reuse an earlier node's copy.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;

/**
 * Class used for generating code from network models.
 */
public class CodeExporter
{
	/**
	 * Holds all generated text. Every generate call appends to it and returns its whole content,
	 * so a second call on the same instance returns the earlier output followed by the new one.
	 */
	private StringBuilder result = new StringBuilder();
	/**
	 * Current nesting level; each level becomes four spaces at the start of a line. addIndent and
	 * removeIndent calls must pair up so the level is back at zero when a generated function
	 * closes.
	 */
	private int indent = 0;
	/**
	 * True when the next write starts a new line and so needs the indent first. Both addLine forms
	 * set it and prependIndentIfNeccessary clears it.
	 */
	private boolean beginLine = true;
	/**
	 * True right after a blank line was written, so a second blank-line request in a row adds
	 * nothing. Every text write clears it.
	 */
	private boolean lastAddBlankLine = false;
	/**
	 * Domain.INFINITY(), read once when the class is loaded.
	 */
	private static final double INF = COM.garveren.HAPI.Domain.INFINITY();

	/// Add a line to the end of the result.
	private void addLine(CharSequence s)
	{
		// The indent goes in only if this text starts the line, so a line built from earlier
		// addPart calls keeps its single indent.
		prependIndentIfNeccessary();
		result.append(s);
		result.append('\n');
		// The next write counts as a line start, and the flag is cleared because this line holds
		// text.
		beginLine = true;
		lastAddBlankLine = false;
	}

	/// Add a string to the result.
	private void addPart(CharSequence s)
	{
		prependIndentIfNeccessary();
		result.append(s);
		lastAddBlankLine = false;
	}

	/// Add a character to the result.
	private void addPart(char c)
	{
		prependIndentIfNeccessary();
		result.append(c);
		lastAddBlankLine = false;
	}

	/// Add an integer to the result.
	private void addPart(int i)
	{
		prependIndentIfNeccessary();
		result.append(i);
		lastAddBlankLine = false;
	}

	/// Add a double to the result.
	private void addPart(double d)
	{
		prependIndentIfNeccessary();
		result.append(d);
		lastAddBlankLine = false;
	}

	/// If it is at the beginning of the line, add indenting.
	private void prependIndentIfNeccessary()
	{
		// The indent is taken from the level at the moment the first part of a line is written.
		// Changing the level in the middle of a line, as the generators do after an open
		// condition, only affects the next line.
		if (beginLine) {
			for (int j = 0; j<indent; ++j)
				result.append("    ");
			beginLine = false;
		}
	}
	/// Add to Indenting level.
	private void addIndent()
	{
		indent += 1;
	}

	/// Subtract from Indenting level.
	private void removeIndent()
	{
		indent -= 1;
	}

	/// Add blank line to the end of the result.
	private void addLine()
	{
		// Consecutive blank lines collapse into one. A blank line that follows text is always
		// written.
		if (lastAddBlankLine) {
			/* Don't add multiple blank lines to the end */
			return;
		}
		// A blank line is a bare newline with no indent.
		result.append('\n');
		beginLine = true;
		lastAddBlankLine = true;
	}

	/// Add indented line to the end of the result.
	private void addIndentedLine(CharSequence s)
	{
		// Indents just this one line, typically a return statement under a generated if, then
		// restores the level.
		addIndent();
		addLine(s);
		removeIndent();
	}

	/**
	 * Builds an identifier for a node from its name alone, turning dots into underscores: "a.b"
	 * becomes "node_a_b". The old generators use it; the newer ones use getCNodeName, which also
	 * takes the owning class into account.
	 */
	private String getCName(String name)
	{
		return "node_" + name.replaceAll("\\.", "_");
	}

	/**
	 * Like getCName, but prefixes the owning class's name when the node has one, so nodes with the
	 * same name in different classes get distinct variables: node "x" in class "C" becomes
	 * "node_C_x". Only the node name has its dots replaced.
	 */
	private String getCNodeName(COM.garveren.HAPI.Node node) throws COM.garveren.HAPI.ExceptionGarveren
	{
		COM.garveren.HAPI.Class ownerClass = node.getHomeClass();
		if (ownerClass == null)
			return "node_" + node.getName().replaceAll("\\.", "_");
		else
			return "node_" + ownerClass.getName() + "_" + node.getName().replaceAll("\\.", "_");
	}
	/**
	 * Variable name of a model object in generated code: "domain" for a domain, otherwise "cls_"
	 * plus the class name. Any model that is not a Domain is cast to Class.
	 */
	private String getCNetworkModelName(COM.garveren.HAPI.NetworkModel nwModel) throws COM.garveren.HAPI.ExceptionGarveren
	{
		if (nwModel instanceof COM.garveren.HAPI.Domain)
			return "domain";
		else
			return "cls_" + ((COM.garveren.HAPI.Class)nwModel).getName();
	}

	/**
	 * Simple runtime class name, the text after the last dot of the full name, so "a.b.Xyz" gives
	 * "Xyz". The managed generator appends it to the API prefix so the generated code creates the
	 * same node type.
	 */
	private String getClassName(Object obj)
	{
		String c = obj.getClass().getName();
		return c.substring(c.lastIndexOf(".")+1);
	}

	/**
	 * Makes a string usable inside a double-quoted literal. Backslashes are doubled first, so the
	 * backslashes added later for quotes, newlines and carriage returns are not doubled again; a"b
	 * becomes a\"b and a line break becomes \n. The replacement strings double their backslashes
	 * because replaceAll treats a backslash in the replacement as an escape.
	 */
	private String escape(String str)
	{
		return str
			.replaceAll("\\\\", "\\\\\\\\")
			.replaceAll("\"", "\\\\\"")
			.replaceAll("\n", "\\\\n")
			.replaceAll("\r", "\\\\r");
	}

	/**
	 * Reverses, in place, the leading run of discrete nodes in the list and leaves the rest
	 * untouched, so [D1, D2, D3, C1] becomes [D3, D2, D1, C1]. A list that is empty or starts with
	 * a non-discrete node is left as it is. The generators call it on each parent list before
	 * emitting add-parent calls, so those calls follow the reordered sequence.
	 */
	private void reorderDiscreteNodesInList(COM.garveren.HAPI.NodeList n)
	{
		int c = n.size();
		if (c<=0 || !(n.get(0) instanceof COM.garveren.HAPI.DiscreteNode))
			return;

		Stack<COM.garveren.HAPI.Node> discreteNodes = new Stack<COM.garveren.HAPI.Node>();

		/* Store discrete nodes in stack */
		for (int i=0; i<c; i++) {
			// Only nodes before the first non-discrete one are pushed. Popping them back into the
			// same slots reverses their order.
			COM.garveren.HAPI.Node node = n.get(i);
			if (node instanceof COM.garveren.HAPI.DiscreteNode)
				discreteNodes.push(node);
			else
				break;
		}

		/* Replace discrete nodes popping them off the stack */
		for (int i=0; discreteNodes.size()>0 && i<c; i++)
			n.set(i, discreteNodes.pop());
	}

	/**
	 * Uses Double.toString, so 0.5 prints as "0.5" and very small or large values use exponent
	 * form such as "1.0E-5". That form is a valid literal in C, Java and C#.
	 */
	private static String printDouble(double value)
	{
		return Double.toString(value);
	}

	/**
	 * Writes the values as a comma-separated list, each followed by suffix (such as "f"), with no
	 * braces. The caller writes the opening and closing text.
	 */
	private void writeOutArrayValues(double[] values, String suffix)
	{
 		boolean first = true;
		for (double value : values) {
			if (!first)
				addPart(", ");
			addPart(printDouble(value) + suffix);
			first = false;
		}
	}

	/**
	 * Emits an assignment for every table entry that is not a default (1 for discrete nodes, 0 for
	 * utility nodes), chaining consecutive equal values into one statement. With indexName t,
	 * entries 4, 5 and 6 all holding 0.25 give "t[4]=t[5]=t[6]=0.25;". Data is read in chunks of
	 * at most Integer.MAX_VALUE entries, because a Java array index is an int while table sizes
	 * are long.
	 */
	private void writeOutTableValues(String indexName, COM.garveren.HAPI.Table t, long tabOffset, long tabSize,
		String valueSuffix, boolean is_discrete_node, boolean is_utility_node)
		throws COM.garveren.HAPI.ExceptionGarveren
	{
		long maxDataSize = Integer.MAX_VALUE;
		for (; tabSize>0; ) {
			// Splits the remaining size into int-sized chunks. A 3,000,000,000-entry table would
			// be read as one chunk of 2147483647 entries and a rest of 852516353.
			int tabChunkSize = (tabSize <= maxDataSize) ? (int)tabSize : (int)maxDataSize;
			tabSize-=tabChunkSize;

			double[] data = new double[tabChunkSize];
			t.getData(data, tabOffset, tabChunkSize);
			for (int i=0; i<tabChunkSize; ++i) {
				double value = data[i];
				/* Skip default values: 1 for discrete nodes, 0 for utility nodes */
				if ((is_discrete_node && value == 1) || (is_utility_node && value == 0))
					continue;
				// Extends the run while the same value repeats, emitting one "indexName[k]=" per
				// entry. The index adds tabOffset, so numbering continues across chunks.
				for (; i<tabChunkSize && data[i]==value; ++i) {
					addPart(indexName);
					addPart("[");
					addPart("" + (tabOffset+i));
					addPart("]=");
				}
				// Steps back one because the inner loop stopped on the first different entry, or
				// at the chunk end, and the outer ++i moves forward again. Runs do not continue
				// across chunk borders.
				i--;
				addLine(printDouble(value) + valueSuffix + ";");
			}
			tabOffset += tabChunkSize;
		}
	}

	/**
	 * Writes each entry from tabOffset for tabSize entries as a comma-separated list with
	 * valueSuffix, such as "0.1f,0.9f". It reads in int-sized chunks like writeOutTableValues, and
	 * the caller writes the braces.
	 */
	private void writeOutArrayInitializer(COM.garveren.HAPI.Table t, long tabOffset, long tabSize,
		String valueSuffix)
		throws COM.garveren.HAPI.ExceptionGarveren
	{
		long maxDataSize = Integer.MAX_VALUE;
		for (; tabSize>0; ) {
			int tabChunkSize = (tabSize <= maxDataSize) ? (int)tabSize : (int)maxDataSize;
			tabSize-=tabChunkSize;

			double[] data = new double[tabChunkSize];
			t.getData(data, tabOffset, tabChunkSize);
			for (int i=0; i<tabChunkSize; ++i) {
				double value = data[i];
				addPart(printDouble(value) + valueSuffix);
				// A comma follows every value except the last one of the whole range. In the last
				// chunk tabSize is already 0, so only that chunk's final index goes without a
				// comma.
				if (tabSize>0 || (tabSize==0 && i<tabChunkSize-1)) {
					addPart(",");
				}
			}
			tabOffset += tabChunkSize;
		}
	}

	/**
	 * Returns the length of the run of equal values starting at tabOffset, reading the table 100
	 * entries at a time. If the run ends before the table does and is shorter than minCount, it
	 * returns 1 to mean no repeat. A run that reaches the end of the table is returned as it is.
	 * For example, data 7,7,7,2 from offset 0 with minCount 2 gives 3, and data 7,2 gives 1.
	 */
	private long peekRepeatingCount(COM.garveren.HAPI.Table t, long tabOffset, long minCount)
		throws COM.garveren.HAPI.ExceptionGarveren
	{
		int maxDataSize = 100;
		long tabSize = t.getSize() - tabOffset;
		double[] data = new double[maxDataSize];
		long count = 0;
		double value = 0;
		for (; tabSize>0; ) {
			int tabChunkSize = (tabSize <= maxDataSize) ? (int)tabSize : maxDataSize;
			tabSize-=tabChunkSize;

			t.getData(data, tabOffset, tabChunkSize);
			for (int i=0; i<tabChunkSize; ++i) {
				// The run's value is taken from the first entry read; count is zero only at that
				// point.
				if (count==0)
					value = data[i];
				if (value == data[i])
					count += 1;
				else {
					return count<minCount ? 1 : count;
				}
			}
			tabOffset += tabChunkSize;
		}
		return count;
	}

	/**
	 * Returns how many entries from tabOffset come before the first run of at least minCount equal
	 * values, or the rest of the table if there is no such run. With data 1,2,3,3 and minCount 2,
	 * the 3 at index 3 brings count to 2, so it returns 0+3-2-0+1 = 2, covering 1 and 2. With
	 * minRepeat 2, as the callers use, it is called only when the first two entries differ, so the
	 * result is at least 1 and scanning always moves forward.
	 */
	private long peekNonRepeatingCount(COM.garveren.HAPI.Table t, long tabOffset, long minCount)
		throws COM.garveren.HAPI.ExceptionGarveren
	{
		int maxDataSize = 100;
		long tabSize = t.getSize() - tabOffset;
		double[] data = new double[maxDataSize];
		long count = 0;
		long startTabOffset = tabOffset;
		double value = 0;
		for (; tabSize>0; ) {
			int tabChunkSize = (tabSize <= maxDataSize) ? (int)tabSize : maxDataSize;
			tabSize-=tabChunkSize;

			t.getData(data, tabOffset, tabChunkSize);
			for (int i=0; i<tabChunkSize; ++i) {
				if (count==0)
					value = data[i];
				if (value == data[i]) {
					count += 1;
					if (count>=minCount) {
						// tabOffset+i is the absolute position of the entry that completed the
						// run. Subtracting count-1 gives the run's start, and subtracting
						// startTabOffset turns that into a length.
						return tabOffset+i - count - startTabOffset + 1;
					}
				} else {
					// A different value starts a new candidate run of length one.
					value = data[i];
					count = 1;
				}
			}
			tabOffset += tabChunkSize;
		}
		// No long enough run was found, so all remaining entries form the non-repeating region.
		return tabOffset - startTabOffset;
	}

	/**
	 * Walks a table as alternating repeated and non-repeated regions, the same split that
	 * writeOutArrayInitializer makes. For each repeated value it records the longest run seen,
	 * sharing one map across all tables passed in. Runs of the default value (0 for utility nodes,
	 * 1 for discrete nodes) are not recorded, because the initializer emits no copy for them.
	 * writeOutRepeatRegionArrays later declares one shared array per recorded value.
	 */
	private void scanTableForRepeatRegions(COM.garveren.HAPI.Table t, HashMap<Double, Long> repeatArrays, long minRepeat, boolean is_discrete_node, boolean is_utility_node)
		throws COM.garveren.HAPI.ExceptionGarveren
	{
		for (long tabOffset=0, tabSize=t.getSize(); tabSize>0; ) {
			long repeatCount = peekRepeatingCount(t, tabOffset, minRepeat);

			if (repeatCount == 1) {
				repeatCount = peekNonRepeatingCount(t, tabOffset, minRepeat);
			} else {
				// Boxed so it can key the map; the comparisons with 0 and 1 unbox it again.
				Double value = new Double(t.getDataItem(tabOffset));
				if (!(value == 0 && is_utility_node) && !(value == 1 && is_discrete_node)
					&& (repeatArrays.get(value) == null || repeatArrays.get(value) < repeatCount)) {
					repeatArrays.put(value, new Long(repeatCount));
				}
			}

			// Both kinds of region advance by their length. repeatCount is at least 1 here, so the
			// loop ends.
			tabOffset += repeatCount;
			tabSize -= repeatCount;
		}
	}

	/**
	 * Name of the shared array holding copies of value. It is built from Double.toString with dots
	 * turned into underscores and minus signs into double underscores: 0.25 gives "arr_0_25" and
	 * -1.0 gives "arr___1_0". Both the declarations and the memcpy lines call this method, which
	 * keeps them matched.
	 */
	private String getCName(double value)
	{
		return "arr_" + Double.toString(value).replace('.','_').replace("-","__");
	}

	/**
	 * Emits one array per distinct continuous-node parameter set and returns the array name for
	 * each continuous node in nodes. A node whose flattened table equals an earlier node's reuses
	 * that node's "data_..." array. Candidates are found by Arrays.hashCode and confirmed with
	 * Arrays.equals. If hashes match but the data differ, the node gets its own array and replaces
	 * the earlier entry in cgMap. The generated loops read the arrays in the same alpha, gamma,
	 * beta order that getCGTable writes them.
	 */
	private HashMap<COM.garveren.HAPI.ContinuousChanceNode, String> writeOutCGData(String indexType, String prefixKeyword, COM.garveren.HAPI.NodeList nodes, String valueSuffix)
		throws COM.garveren.HAPI.ExceptionGarveren
	{
		HashMap<Integer, COM.garveren.HAPI.ContinuousChanceNode> cgMap = new HashMap<Integer, COM.garveren.HAPI.ContinuousChanceNode>();
		HashMap<COM.garveren.HAPI.ContinuousChanceNode, String> cgNames = new HashMap<COM.garveren.HAPI.ContinuousChanceNode, String>();
		for (COM.garveren.HAPI.Node n : nodes) {
			if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
				COM.garveren.HAPI.ContinuousChanceNode cgNode = (COM.garveren.HAPI.ContinuousChanceNode)n;
				double[] values = getCGTable(cgNode);
				Integer hash = Arrays.hashCode(values);
				COM.garveren.HAPI.ContinuousChanceNode c = cgMap.get(hash);
				if (c!=null) {
					if (Arrays.equals(values, getCGTable(c)))
						cgNames.put(cgNode, "data_" + getCNodeName(c));
					else
						c = null;
				}
				if (c==null) {
					addPart(indexType);
					// prefixKeyword here is the text between the name and the values: "[] = {" in
					// C, or " = new double[] {" (or float) in managed code.
					addPart(" data_" + getCNodeName(cgNode) + prefixKeyword);
					writeOutArrayValues(values, valueSuffix);
					addLine("};");
					cgNames.put(cgNode, "data_" + getCNodeName(cgNode));
					cgMap.put(hash, cgNode);
				}
			}
		}
		cgMap.clear();
		return cgNames;
	}

	/**
	 * Declares, for each recorded value, an array of that value repeated min(longest run,
	 * maxRepeatArrayLength) times. For example, 0.5 with a longest run of 40 and a cap of 32 gives
	 * 32 copies in "arr_0_5". The callers pass "[] = " as prefixKeyword and the number suffix as
	 * valueSuffix. HashMap iteration gives no fixed order between the values.
	 */
	private void writeOutRepeatRegionArrays(String indexType, String prefixKeyword, String valueSuffix, HashMap<Double, Long> repeatArrays, long maxRepeatArrayLength)
	{
		for (Map.Entry<Double, Long> entry : repeatArrays.entrySet()) {
			double value = entry.getKey();
			long size = entry.getValue();
			if (size>maxRepeatArrayLength)
				size = maxRepeatArrayLength;
			addPart(indexType);
			addPart(getCName(value));
			addPart(prefixKeyword);
			addPart("{");
			for (int i=0; i<size; ++i) {
				addPart(printDouble(value));
				addPart(valueSuffix);
				if (i<size-1)
					addPart(",");
			}
			addLine("};");
		}
	}

	/**
	 * One copy step for a table in the generated C. It writes count entries at table position
	 * tableIndex, taken either from the "data" array at arrayIndex or, when repeatValue is set,
	 * from that value's shared arr_ array. A repeat step is done times times into adjacent blocks
	 * of count entries.
	 */
	private static class ArrayRegion {
		long arrayIndex;
		long tableIndex;
		long count;
		long times;
		Double repeatValue = null; /* if null, data chunk is used directly without replication */
	}

	/**
	 * Splits the table into regions as scanTableForRepeatRegions does and writes every
	 * non-repeated region, one after another, into a single array initializer that starts with
	 * indexType. It returns the list of copy steps, which the caller turns into memcpy lines, and
	 * arrayIndex tracks where each region lands in the array. If every region is a repeat or a
	 * skipped default, no array is written. Default runs and single default entries get no step,
	 * so the generated code does not write those table positions.
	 */
	private ArrayList<ArrayRegion> writeOutArrayInitializer(String indexType, COM.garveren.HAPI.Table t,
		String valueSuffix, long minRepeat, long maxRepeatArrayLength, boolean is_discrete_node, boolean is_utility_node)
		throws COM.garveren.HAPI.ExceptionGarveren
	{
		ArrayList<ArrayRegion> tableChunks = new ArrayList<ArrayRegion>();

		long tabOffset = 0;
		long tabSize = t.getSize();
		long arrayIndex = 0;
		boolean first_array = true;
		boolean first_repeat_range_in_array = true;
		for (; tabSize>0; ) {
			long repeatCount = peekRepeatingCount(t, tabOffset, minRepeat);
			double value;

			if (repeatCount == 1) {
				// For a non-repeating region only its first entry is checked; a region of length 1
				// is dropped when that single entry is the default.
				repeatCount = peekNonRepeatingCount(t, tabOffset, minRepeat);
				value = t.getDataItem(tabOffset);
				/* Write the region unless it is a single default value:
				 * 0 for utility nodes, or 1 for discrete nodes */
				if (repeatCount > 1 || (repeatCount == 1 && !(value == 0 && is_utility_node) && !(value == 1 && is_discrete_node))) {
					ArrayRegion r = new ArrayRegion();
					r.tableIndex = tabOffset;
					r.count = repeatCount;
					r.arrayIndex = arrayIndex;
					tableChunks.add(r);

					// The initializer opens only when the first region that needs it appears.
					// Commas go between regions, and each region's own values are comma-separated
					// by the other writeOutArrayInitializer.
					if (first_array) {
						addPart(indexType);
						addPart("{");
					}
					first_array = false;
					if (!first_repeat_range_in_array)
						addPart(",");
					first_repeat_range_in_array = false;
					writeOutArrayInitializer(t, tabOffset, repeatCount, valueSuffix);
					arrayIndex += repeatCount;
				}
			} else {
				Double valueObj = new Double(t.getDataItem(tabOffset));
				/* Skip if value is either 0 for utility nodes,
				 * or 1 for discrete nodes */
				if (!(valueObj == 0 && is_utility_node) && !(valueObj == 1 && is_discrete_node)) {
					long count = repeatCount;
					// Splits a long run into full blocks of maxRepeatArrayLength that are copied
					// times times, plus one shorter rest. A run of 70 with a cap of 32 gives a
					// step of count 32 and times 2 at the run start, leaving 70%32 = 6. That rest
					// becomes a step of count 6 and times 1 at the start plus 64, and subtracting
					// 32 from 6 ends the loop.
					for (; count>0; ) {
						ArrayRegion r = new ArrayRegion();
						// A rest shorter than a block is copied once from the start of the shared
						// array.
						if (count < maxRepeatArrayLength) {
							r.tableIndex = tabOffset+repeatCount-count;
							r.count = count;
							r.times = 1;
							r.repeatValue = valueObj;
							tableChunks.add(r);
							count -= maxRepeatArrayLength;
						} else {
							r.tableIndex = tabOffset+repeatCount-count;
							r.count = maxRepeatArrayLength;
							r.repeatValue = valueObj;
							r.times = count/maxRepeatArrayLength;
							tableChunks.add(r);
							count = count%maxRepeatArrayLength;
						}
					}
				}
			}

			tabOffset += repeatCount;
			tabSize -= repeatCount;
		}

		// The array is closed only if it was opened.
		if (!first_array)
			addLine("};");
		return tableChunks;
	}

	/**
	 * Return true if the data values of the table are all default values.
	 *
	 * @param t
	 * @param n
	 * @return true if the data values of the table are all default values
	 * @throws COM.garveren.HAPI.ExceptionGarveren
	 */
	private boolean isAllDefaultTableValues(COM.garveren.HAPI.Table t, COM.garveren.HAPI.Node n) throws COM.garveren.HAPI.ExceptionGarveren
	{
		// Only discrete and utility nodes can have default tables; any other node reports false.
		boolean is_discrete_node = n instanceof COM.garveren.HAPI.DiscreteNode;
		boolean is_utility_node = n instanceof COM.garveren.HAPI.UtilityNode;
		if (!is_discrete_node && !is_utility_node)
			return false;

		// For discrete nodes every entry must equal the first, so a uniform table such as 0.5,
		// 0.5, 0.5, 0.5 counts as default, not only all ones. For utility nodes every entry must
		// be 0. An empty table returns true.
		double p0 = 1.0;  // p_{0}
		long tabSize = t.getSize();
		for(long i = 0;i < tabSize; i++)
		{
			double value = t.getDataItem(i);
			if (i == 0) {
				p0 = value;
			}

			/* Check for default utility and uniform chance values */
			if ((is_utility_node && value == 0) || (is_discrete_node && value == p0))
				continue;

			return false;
		}
		return true;
	}

	/**
	 * Return true if the state labels are all the default labels.
	 *
	 * @param n
	 * @return true if the state labels are all the default labels
	 * @throws COM.garveren.HAPI.ExceptionGarveren
	 */
	private boolean isAllDefaultLabels(COM.garveren.HAPI.DiscreteNode n) throws COM.garveren.HAPI.ExceptionGarveren
	{
		// Boolean nodes count as default when state 0 is labelled "false" and state 1 is labelled
		// "true". Every other discrete node counts as default only when all its labels are empty
		// strings. The loop checks every state instead of returning at the first mismatch.
		boolean ok = true;
		int states = n.getNumberOfStates();
		boolean is_boolean_node =
				   n instanceof COM.garveren.HAPI.BooleanDDNode
				|| n instanceof COM.garveren.HAPI.BooleanDFNode
				|| n instanceof COM.garveren.HAPI.BooleanDCNode;
		for (int i = 0; i < states; i++) {
			String label = n.getStateLabel(i);
			if (is_boolean_node) {
				if ((i == 0 && !label.equals("false"))
					|| (i == 1 && !label.equals("true"))) {
					ok = false;
				}
			} else {
				if (label.length() != 0)
					ok = false;
			}
		}
		return ok;
	}

	/**
	 * Removes spaces outside double-quoted parts, toggling on each quote character, so a + "b c"
	 * becomes a+"b c". The StringStore keeps the original expression as the lookup key and stores
	 * this shorter text as the emitted literal.
	 */
	private String compressExpression(String expr)
	{
		StringBuilder sb = new StringBuilder();
		boolean quote = false;

		for (int i=0,l=expr.length(); i<l; ++i) {
			char c = expr.charAt(i);
			if (c=='"')
				quote = !quote;
			if (c!=' ' || quote)
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Requires equal state counts and labels that are equal at each index.
	 */
	private boolean checkIdenticalStateLabels(COM.garveren.HAPI.DiscreteNode a, COM.garveren.HAPI.DiscreteNode b)
		throws COM.garveren.HAPI.ExceptionGarveren
	{
		int states = a.getNumberOfStates();
		if (states!=b.getNumberOfStates())
			return false;
		for (int i=0; i<states; ++i) {
			if (!a.getStateLabel(i).equals(b.getStateLabel(i)))
				return false;
		}
		return true;
	}

	/**
	 * Interval nodes carry one more state value than they have states (the upper bound), so 1 is
	 * added to each side's count before comparing. Two interval nodes with 3 states therefore
	 * compare 4 values each.
	 */
	private boolean checkIdenticalStateValues(COM.garveren.HAPI.NumericDiscreteNode a, COM.garveren.HAPI.NumericDiscreteNode b)
		throws COM.garveren.HAPI.ExceptionGarveren
	{
		boolean hasExtraIntervalStateValue_a = a instanceof COM.garveren.HAPI.IntervalDCNode
				   || a instanceof COM.garveren.HAPI.IntervalDDNode
				   || a instanceof COM.garveren.HAPI.IntervalDFNode;
		boolean hasExtraIntervalStateValue_b = b instanceof COM.garveren.HAPI.IntervalDCNode
				   || b instanceof COM.garveren.HAPI.IntervalDDNode
				   || b instanceof COM.garveren.HAPI.IntervalDFNode;
        int aExtraIntervalStateValue = 0;
		if (hasExtraIntervalStateValue_a)
			aExtraIntervalStateValue = 1;
        int bExtraIntervalStateValue = 0;
		if (hasExtraIntervalStateValue_b)
			bExtraIntervalStateValue = 1;
		int states = aExtraIntervalStateValue + ((COM.garveren.HAPI.DiscreteNode)a).getNumberOfStates();
		if (states!=bExtraIntervalStateValue + ((COM.garveren.HAPI.DiscreteNode)b).getNumberOfStates())
			return false;

		for (int i=0; i<states; ++i) {
			if (a.getStateValue(i) != b.getStateValue(i))
				return false;
		}
		return true;
	}

	/**
	 * Hash of the label array, used to find a candidate earlier node with the same labels;
	 * checkIdenticalStateLabels then confirms the match.
	 */
	private Integer computeStateLabelsHash(COM.garveren.HAPI.DiscreteNode a)
		throws COM.garveren.HAPI.ExceptionGarveren
	{
		String[] labels = new String[a.getNumberOfStates()];
		for (int i=0; i<labels.length; ++i)
			labels[i] = a.getStateLabel(i);
		return Arrays.hashCode(labels);
	}

	/**
	 * Hashes the same count+1 values (interval) or count values (numbered) that
	 * checkIdenticalStateValues compares, so nodes that compare equal also hash equal. The cast
	 * needs a NumericDiscreteNode, and callers only pass numbered or interval nodes.
	 */
	private Integer computeStateValuesHash(COM.garveren.HAPI.DiscreteNode a)
		throws COM.garveren.HAPI.ExceptionGarveren
	{
		boolean hasExtraIntervalStateValue_a = a instanceof COM.garveren.HAPI.IntervalDCNode
				   || a instanceof COM.garveren.HAPI.IntervalDDNode
				   || a instanceof COM.garveren.HAPI.IntervalDFNode;

        int aExtraIntervalStateValue = 0;
		if (hasExtraIntervalStateValue_a)
			aExtraIntervalStateValue = 1;

		int states = aExtraIntervalStateValue + a.getNumberOfStates();

		double[] values = new double[states];
		for(int i=0; i<values.length; ++i)
			values[i] = ((COM.garveren.HAPI.NumericDiscreteNode)a).getStateValue(i);
		return Arrays.hashCode(values);
	}

	/**
	 * Compares the full data arrays of both tables.
	 */
	private boolean checkIdenticalTables(COM.garveren.HAPI.Table a, COM.garveren.HAPI.Table b)
		throws COM.garveren.HAPI.ExceptionGarveren
	{
		return Arrays.equals(a.getData(), b.getData());
	}

	/**
	 * Candidate key into tableNodes. Equal hashes do not guarantee equal data, so the callers
	 * still run checkIdenticalTables.
	 */
	private Integer computeTableHash(COM.garveren.HAPI.Table a)
		throws COM.garveren.HAPI.ExceptionGarveren
	{
		double[] data = a.getData();
		return Arrays.hashCode(data);
	}

	/**
	 * Only continuous chance parents, in parent-list order. This order fixes the order of beta
	 * values in getCGTable and of the generated setBeta calls.
	 */
	private ArrayList<COM.garveren.HAPI.ContinuousChanceNode> getCGParents(COM.garveren.HAPI.ContinuousChanceNode cNode)
		throws COM.garveren.HAPI.ExceptionGarveren
	{
		ArrayList<COM.garveren.HAPI.ContinuousChanceNode> parents = new ArrayList<COM.garveren.HAPI.ContinuousChanceNode>();
		for (COM.garveren.HAPI.Node a : cNode.getParents())
			if (a instanceof COM.garveren.HAPI.ContinuousChanceNode)
				parents.add((COM.garveren.HAPI.ContinuousChanceNode)a);
		return parents;
	}

	/**
	 * Counts the same parents that getCGParents returns, without building a list.
	 */
	private int getCGParentsCount(COM.garveren.HAPI.ContinuousChanceNode cNode)
		throws COM.garveren.HAPI.ExceptionGarveren
	{
		int count = 0;
		for (COM.garveren.HAPI.Node a : cNode.getParents())
			if (a instanceof COM.garveren.HAPI.ContinuousChanceNode)
				++count;
		return count;
	}

	/**
	 * Number of discrete parent configurations: the product of the discrete parents' state counts,
	 * or 1 when there are none. Parents with 2 and 3 states give 6.
	 */
	private int getDiscreteConfigurationsCount(COM.garveren.HAPI.ContinuousChanceNode cNode)
		throws COM.garveren.HAPI.ExceptionGarveren
	{
		int count = 1;
		for (COM.garveren.HAPI.Node a : cNode.getParents())
			if (a instanceof COM.garveren.HAPI.DiscreteNode)
				count *= ((COM.garveren.HAPI.DiscreteNode)a).getNumberOfStates();
		return count;
	}

	/**
	 * Flattens a continuous node's parameters as, for each configuration i, alpha, gamma, then one
	 * beta per continuous parent. With 2 configurations and one continuous parent the array is a0,
	 * g0, b0, a1, g1, b1. The generated code reads it back with j++ in this same order, so both
	 * sides must change together.
	 */
	private double[] getCGTable(COM.garveren.HAPI.ContinuousChanceNode cNode) throws COM.garveren.HAPI.ExceptionGarveren
	{
		long count = getDiscreteConfigurationsCount(cNode);
		ArrayList<COM.garveren.HAPI.ContinuousChanceNode> parents = getCGParents(cNode);
		double[] data = new double[(int)(count*(2 + parents.size()))];
		int k=0;
		for (int i=0; i<count; ++i) {
			data[k++] = cNode.getAlpha(i);
			data[k++] = cNode.getGamma(i);
			for (COM.garveren.HAPI.ContinuousChanceNode p : parents)
				data[k++] = cNode.getBeta(p, i);
		}
		return data;
	}

	/**
	 * Generates C code that builds the given domain.
	 *
	 * @return the code for the domain
	 */
	private String generateCCode_old(COM.garveren.HAPI.Domain d, String name, boolean is_table_generator, String prefixKeyword) throws Exception
	{
		// Runs of at least minRepeat equal values become shared-array copies. maxRepeatArrayLength
		// caps each shared array and sets the block size of repeated copies.
		int minRepeat = 2;
		int maxRepeatArrayLength = 32;

		if (!is_table_generator) {
			/* Clean up tables before examination */
			d.generateTables();
		}

		HashMap<Double, Long> repeatArrays = new HashMap<Double, Long>();
		// Scans the tables first so every arr_ array can be declared before any table code uses
		// it.
		for (COM.garveren.HAPI.Node n : d.getNodes()) {
			if ((n instanceof COM.garveren.HAPI.UtilityNode) || (n instanceof COM.garveren.HAPI.DiscreteNode)) {
				COM.garveren.HAPI.Model model = n.getModel();
				// Passes only when the node has a model and a table generator is the target. Such
				// nodes are left out of the scan.
				if (model != null && (model==null || is_table_generator))
					continue;
				scanTableForRepeatRegions(
					n.getTable(), repeatArrays, minRepeat,
					n instanceof COM.garveren.HAPI.DiscreteNode, n instanceof COM.garveren.HAPI.UtilityNode
					);
			}
		}

		// Each map goes from a content hash to the first node written with that table, label set
		// or value set. Later nodes with identical content copy from it at run time instead of
		// repeating the data.
		HashMap<Integer, COM.garveren.HAPI.Node> tableNodes = new HashMap<Integer, COM.garveren.HAPI.Node>();
		HashMap<Integer, COM.garveren.HAPI.DiscreteNode> labelNodes = new HashMap<Integer, COM.garveren.HAPI.DiscreteNode>();
		HashMap<Integer, COM.garveren.HAPI.DiscreteNode> valueNodes = new HashMap<Integer, COM.garveren.HAPI.DiscreteNode>();

		// Every node name, non-default state label and emitted expression is stored once in the
		// s[] string array, and code refers to a string by its index. The store must be filled
		// before any getIndex call.
		StringStore sh = new StringStore();
		sh.addNodeNameStrings(d.getNodes());
		sh.addStateLabelStrings(d.getNodes());
		sh.addFunctionExpressionStrings(d.getNodes());
		sh.addDiscreteExpressionStrings(d.getNodes(), is_table_generator);

		addLine(name);
		addLine("//when function returns, verify that model was successfully created by asserting (h_error_code() == h_error_none)");
		addLine();

		addLine("# include \"garveren.h\"");
		addLine("# include <string.h>");
		addLine();
		addLine("h_domain_t create_domain() {");

		addIndent();
		addLine("//define");
		addLine("h_domain_t domain;");
		addLine("h_table_t t;");
		addLine("h_number_t* d;");
		addLine("size_t i, j;");
		addLine("h_model_t model;");
		// Sized to hold the elimination order plus a terminating 0; the same buffer also carries
		// model node lists.
		addLine("h_node_t node_buffer[" + (d.getEliminationOrder().size()+1) + "];");
		addLine("h_expression_t expr;");

		for (COM.garveren.HAPI.Node n : d.getNodes()) {
			addLine("h_node_t " + getCName(n.getName()) + ";");
		}

		addLine();
		addLine("//string constants");
		addPart("const char* s[" + sh.getCount() + "] = ");
		sh.writeArray();
		addLine(";");
		addLine();

		boolean has_continuous_nodes = false;
		for (COM.garveren.HAPI.Node n : d.getNodes()) {
			if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
				has_continuous_nodes = true;
				break;
			}
		}
		if (repeatArrays.size()>0 || has_continuous_nodes)
			addLine("//some numbers");
		writeOutRepeatRegionArrays("static h_number_t ", "[] = ", prefixKeyword, repeatArrays, maxRepeatArrayLength);
		HashMap<COM.garveren.HAPI.ContinuousChanceNode, String> cNodeArrayNames = writeOutCGData("static h_number_t", "[] = {", d.getNodes(), prefixKeyword);
		addLine();

		addLine("//initialize");
		addLine("if ((domain = h_new_domain()) == 0)");
		addIndentedLine("return domain;");
		// Each node is created with its category and kind and named inside one if condition joined
		// with ||, so the first failing call returns from the function. For discrete nodes the
		// state count and subtype join the same condition before it is closed.
		for (COM.garveren.HAPI.Node n : d.getNodes()) {
			addLine();
			String prettyCategory = "unknown_category";
			COM.garveren.HAPI.NetworkModel.Category category = n.getCategory();
			if (category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_CHANCE)
				prettyCategory = "h_category_chance";
			if (category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_DECISION)
				prettyCategory = "h_category_decision";
			if (category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_FUNCTION)
				prettyCategory = "h_category_function";
			if (category == COM.garveren.HAPI.NetworkModel.H_CATEGORY_UTILITY)
				prettyCategory = "h_category_utility";
			String prettyKind = "unknown_kind";
			COM.garveren.HAPI.NetworkModel.Kind kind = n.getKind();
			if (kind == COM.garveren.HAPI.NetworkModel.H_KIND_CONTINUOUS)
				prettyKind = "h_kind_continuous";
			if (kind == COM.garveren.HAPI.NetworkModel.H_KIND_DISCRETE)
				prettyKind = "h_kind_discrete";
			if (kind == COM.garveren.HAPI.NetworkModel.H_KIND_OTHER)
				prettyKind = "h_kind_other";
			addLine("if ((" + getCName(n.getName()) + " = h_domain_new_node(domain, " + prettyCategory + ", " + prettyKind + ")) == 0 ||");
			addIndent();
			// Written with addPart, so the following parts can add " ||" and continue the
			// condition on later lines.
			addPart("h_node_set_name(" + getCName(n.getName()) + ", (h_string_t)s[" + sh.getIndex(n.getName()) + "]) != 0");

			if (n instanceof COM.garveren.HAPI.DiscreteNode) {
				COM.garveren.HAPI.DiscreteNode node = (COM.garveren.HAPI.DiscreteNode)n;
				boolean isIntervalNode = GarverenGUIUtils.apiNodeIsInterval(node);
				boolean isNumberedNode = GarverenGUIUtils.apiNodeIsNumbered(node);
				int count = node.getNumberOfStates();

				boolean allDefaultLabels = true;

				/* Look for nodes with identical state labels */
				Integer labelHash = computeStateLabelsHash(node);
				// n2 is an earlier node with exactly the same labels. The generated code copies
				// that node's labels at run time instead of declaring a new label array.
				COM.garveren.HAPI.DiscreteNode n2 = labelNodes.get(labelHash);
				if (n2!=null && !checkIdenticalStateLabels(node, n2))
					n2 = null;

				/* Look for nodes with identical state values */
				Integer valueHash = (isNumberedNode || isIntervalNode) ? computeStateValuesHash(node) : null;
				// For nodes that are neither numbered nor interval the key is null, which HashMap
				// accepts. Puts happen only for numbered or interval nodes, so a null key is never
				// stored and n3 stays null.
				COM.garveren.HAPI.DiscreteNode n3= valueNodes.get(valueHash);
				if (n3!=null && !checkIdenticalStateValues((COM.garveren.HAPI.NumericDiscreteNode)node, (COM.garveren.HAPI.NumericDiscreteNode)n3))
					n3 = null;

				addLine(" ||");
				addPart("h_node_set_number_of_states(" + getCName(n.getName()) + ", " + node.getNumberOfStates() + ") != 0");
				if ((node instanceof COM.garveren.HAPI.NumberedDDNode)
						|| (node instanceof COM.garveren.HAPI.NumberedDCNode)
						|| (node instanceof COM.garveren.HAPI.NumberedDFNode)) {
					addLine(" ||");
					addPart("h_node_set_subtype(" + getCName(n.getName()) + ", h_subtype_number) != 0");
				} else if ((node instanceof COM.garveren.HAPI.IntervalDDNode)
						|| (node instanceof COM.garveren.HAPI.IntervalDCNode)
						|| (node instanceof COM.garveren.HAPI.IntervalDFNode)) {
					addLine(" ||");
					addPart("h_node_set_subtype(" + getCName(n.getName()) + ", h_subtype_interval) != 0");
				} else if ((node instanceof COM.garveren.HAPI.BooleanDCNode)
						|| (node instanceof COM.garveren.HAPI.BooleanDDNode)
						|| (node instanceof COM.garveren.HAPI.BooleanDFNode)) {
					addLine(" ||");
					addPart("h_node_set_subtype(" + getCName(n.getName()) + ", h_subtype_boolean) != 0");
				}
				addLine(")");
				removeIndent();
				addIndentedLine("return domain;");
				allDefaultLabels = isAllDefaultLabels(node);
				// A block is needed only when labels or state values must be set. Nodes with
				// default labels and no numeric values end after creation.
				if (!allDefaultLabels || isNumberedNode || isIntervalNode) {
					addLine("{");
					addIndent();
					if (!allDefaultLabels && n2==null) {
						/* State labels are not shared with an earlier node and must be defined */
						labelNodes.put(labelHash, node);
						// Declared static inside its own brace block, so every node can reuse the
						// names label and value without clashing.
						addPart("static size_t label[] = {");


						boolean first = true;
						for (int i = 0; i < count; i++) {
							if (!first)
								addPart(", ");
							addPart(sh.getIndex(node.getStateLabel(i)));
							first = false;
						}
						addLine("};");
					}
					if ((isNumberedNode || isIntervalNode) && n3==null) {
						/* State values are not shared with an earlier node and must be defined */
						valueNodes.put(valueHash, node);

						double value = 0.0;
						addPart("static h_number_t value[] = {");
						boolean first = true;
						// Interval nodes write count+1 values, the bounds of count intervals.
						for (int i = 0; i < count + ((isIntervalNode) ? 1 : 0); i++) {
							if (!first)
								addPart(", ");
							if (node instanceof COM.garveren.HAPI.NumberedDDNode)
								value = ((COM.garveren.HAPI.NumberedDDNode)node).getStateValue(i);
							else if (node instanceof COM.garveren.HAPI.NumberedDCNode)
								value = ((COM.garveren.HAPI.NumberedDCNode)node).getStateValue(i);
							else if (node instanceof COM.garveren.HAPI.NumberedDFNode)
								value = ((COM.garveren.HAPI.NumberedDFNode)node).getStateValue(i);
							else if (node instanceof COM.garveren.HAPI.IntervalDDNode)
								value = ((COM.garveren.HAPI.IntervalDDNode)node).getStateValue(i);
							else if (node instanceof COM.garveren.HAPI.IntervalDCNode)
								value = ((COM.garveren.HAPI.IntervalDCNode)node).getStateValue(i);
							else if (node instanceof COM.garveren.HAPI.IntervalDFNode)
								value = ((COM.garveren.HAPI.IntervalDFNode)node).getStateValue(i);
							String valueStr = "";
							// Infinite values are written as h_infinity, keeping the sign, because
							// Double.toString would give "Infinity", which is not a C literal.
							if (value == COM.garveren.HAPI.Domain.INFINITY() || value == Double.POSITIVE_INFINITY)
								valueStr = "h_infinity";
							else if (value == -COM.garveren.HAPI.Domain.INFINITY() || value == Double.NEGATIVE_INFINITY)
								valueStr = "-h_infinity";
							else
								valueStr = printDouble(value);
							addPart(valueStr);
							first = false;
						}
						addLine("};");
					}

					/* Transfer state labels and/or values to node */
					boolean needComma = true;
					// One loop sets the label and value for each index. Its if condition is
					// assembled from whichever setters apply, joined by ||.
					addLine("for (i = 0; i < " + count + "; ++i) {");
					addIndent();
					addPart("if (");
					if (n2!=null) {
						needComma = false;
						addPart("h_node_set_state_label(" + getCName(n.getName()) + ", i, h_node_get_state_label(" + getCName(n2.getName()) + ", i)) != 0");
					} else if (!allDefaultLabels) {
						needComma = false;
						addPart("h_node_set_state_label(" + getCName(n.getName()) + ", i, (h_string_t)s[label[i]]) != 0");
					}
					if (n3!=null) {
						if (!needComma)
							addPart(" || ");
						needComma = false;
						addLine("h_node_set_state_value(" + getCName(n.getName()) + ", i, h_node_get_state_value(" + getCName(n3.getName()) + ", i)) != 0)");
					} else if (isNumberedNode || isIntervalNode) {
						if (!needComma)
							addPart(" || ");
						needComma = false;
						addLine("h_node_set_state_value(" + getCName(n.getName()) + ", i, value[i]) != 0)");
					} else {
						// Reached only when labels are set and no values are, so the condition is
						// closed after the label setter.
						addLine(")");
					}
					addIndentedLine("return domain;");
					removeIndent();
					addLine("}");
					// The loop covers states 0 to count-1, so the extra upper bound at index count
					// is set separately.
					if (isIntervalNode) {
						addPart("if (");
						if (n3==null) {
							addLine("h_node_set_state_value(" + getCName(n.getName()) + ", " + count + ", value[" + count + "]) != 0)");
						} else {
							addLine("h_node_set_state_value(" + getCName(n.getName()) + ", " + count + ", h_node_get_state_value(" + getCName(n3.getName()) + ", " + count + ")) != 0)");
						}
						addIndentedLine("return domain;");
					}
					removeIndent();
					addLine("}");
				}
			} else {
				addLine(")");
				removeIndent();
				addIndentedLine("return domain;");
			}
		}
		addLine();

		addLine("//structure");
		for (COM.garveren.HAPI.Node n : d.getNodes()) {
			COM.garveren.HAPI.NodeList parents = n.getParents();
			// Parents are reordered before the add-parent calls are emitted.
			reorderDiscreteNodesInList(parents);
			for (COM.garveren.HAPI.Node a : parents) {
				addLine("if (h_node_add_parent(" + getCName(n.getName()) + ", " + getCName(a.getName()) + ") != 0)");
				addIndentedLine("return domain;");
			}
		}
		addLine();

		addLine("//parameters");
		boolean printedEmptyModel = false;

		for (COM.garveren.HAPI.Node n : d.getNodes()) {
			if (n instanceof COM.garveren.HAPI.UtilityNode || n instanceof COM.garveren.HAPI.DiscreteNode) {
				COM.garveren.HAPI.Model model = n.getModel();
				// A table is written unless the node's model is alive and either the node is a
				// discrete function node or a table generator is the target. In that case the
				// model is emitted instead.
				if (!(n instanceof COM.garveren.HAPI.DiscreteFunctionNode) && !is_table_generator
					|| model == null || !model.isAlive()) {
					// The condition is left open. For a new table it is closed right away; for a
					// shared table it also fetches the source node's table.
					addPart("if ((t = h_node_get_table(" + getCName(n.getName()) + ")) == 0 || (d = h_table_get_data(t)) == 0");
					COM.garveren.HAPI.Table table = n.getTable();

					Integer tableHash = computeTableHash(table);
					COM.garveren.HAPI.Node n2 = tableNodes.get(tableHash);
					if (n2!=null && !checkIdenticalTables(table, n2.getTable()))
						n2 = null;

					if (n2==null) {
						addLine(")");
						addIndentedLine("return domain;");

						tableNodes.put(tableHash, n);
						addLine("{");
						addIndent();
						// The returned steps become memcpy lines that fill the table data d from
						// the static data array and from the arr_ arrays.
						ArrayList<ArrayRegion> repeatRegions =
							writeOutArrayInitializer("static h_number_t data[] = ",
							table, prefixKeyword, minRepeat, maxRepeatArrayLength,
							n instanceof COM.garveren.HAPI.DiscreteNode, n instanceof COM.garveren.HAPI.UtilityNode);
						for (ArrayRegion r : repeatRegions) {
							if (r.repeatValue != null) {
								if (r.times==1)
									addLine("memcpy(d+" + r.tableIndex + ", " + getCName(r.repeatValue) + ", sizeof(h_number_t)*" + r.count + ");");
								else {
									addLine("for (i = 0; i < " + r.times + "; i++)");
									addIndentedLine("memcpy(d+" + r.tableIndex + "+i*" + r.count + ", " + getCName(r.repeatValue) + ", sizeof(h_number_t)*" + r.count + ");");
								}
							} else {
								addLine("memcpy(d+" + r.tableIndex + ", data+" + r.arrayIndex + ", sizeof(h_number_t)*" + r.count + ");");
							}
						}
						removeIndent();
						addLine("}");
					} else {
						// t is reassigned to the source node's table while d still points at this
						// node's data, so the copy runs from the earlier table into this one.
						addLine("|| (t = h_node_get_table(" + getCName(n2.getName()) + ")) == 0)");
						addIndentedLine("return domain;");
						addLine("{");
						addIndent();
						addLine("h_number_t* data;");
						addLine("if ((data = h_table_get_data(t)) == 0)");
						addIndentedLine("return domain;");
						addLine("memcpy(d, data, sizeof(h_number_t)*" + table.getSize() + ");");
						removeIndent();
						addLine("}");
					}
					addLine("if (h_node_touch_table(" + getCName(n.getName()) + ") != 0)");
					addIndentedLine("return domain;");
				} else {
					// node_buffer receives the model's nodes followed by a 0 terminator.
					int modelIter = 0;
					for (COM.garveren.HAPI.Node a : model.getNodes()) {
						addLine("node_buffer[" + (modelIter++) + "] = " + getCName(a.getName()) + ";");
						printedEmptyModel = false;
					}
					// After an empty model the buffer's first slot already holds 0, so a following
					// empty model does not write it again. Any model with nodes clears the flag.
					if (!printedEmptyModel) {
						addLine("node_buffer[" + modelIter + "] = 0;");
						printedEmptyModel = modelIter==0;
					}
					addLine("if ((model = h_node_new_model(" + getCName(n.getName()) + ", node_buffer)) == 0)");
					addIndentedLine("return domain;");
					for (int i=0, l=model.getSize(); i<l; ++i) {
						// Expressions are parsed at run time from the string array. The lookup key
						// is the uncompressed expression text, as the StringStore added it.
						addLine("if ((expr = h_string_parse_expression((h_string_t)s[" + sh.getIndex(model.getExpression(i).expressionToString()) + "], model, 0, 0)) == 0)");
						addIndentedLine("return domain;");

						addLine("if (h_model_set_expression(model, " + i + ", expr) != 0)");
						addIndentedLine("return domain;");
					}
					long nSamples = model.getNumberOfSamplesPerInterval();
					// A count of 25 emits nothing, leaving the new model's own setting in place.
					if (nSamples != 25) {
						addLine("if (h_model_set_number_of_samples_per_interval(model, " + nSamples + ") != 0)");
						addIndentedLine("return domain;");
					}
				}
			} else if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
				COM.garveren.HAPI.ContinuousChanceNode cNode = (COM.garveren.HAPI.ContinuousChanceNode)n;
				long count = getDiscreteConfigurationsCount(cNode);
				ArrayList<COM.garveren.HAPI.ContinuousChanceNode> parents = getCGParents(cNode);
				String cDataName = cNodeArrayNames.get(cNode);
				// j walks the node's data array across all configurations, so the setter order
				// here must match getCGTable.
				addLine("for (i = j = 0; i < " + count + "; ++i) {");
				addIndent();
				addLine("if (h_node_set_alpha(" + getCName(n.getName()) + ", " + cDataName + "[j++], i) != 0 ||");
				addIndent();
				addPart("h_node_set_gamma(" + getCName(n.getName()) + ", " + cDataName + "[j++], i) != 0");
				if (parents.size()>0)
					for (COM.garveren.HAPI.ContinuousChanceNode p : parents) {
						addLine(" ||");
						addPart("h_node_set_beta(" + getCName(n.getName()) + ", " + cDataName + "[j++], " + getCName(p.getName()) + ", i) != 0");
					}
				addLine(")");
				removeIndent();
				addIndentedLine("return domain;");
				removeIndent();
				addLine("}");
			} else if (n instanceof COM.garveren.HAPI.FunctionNode) {
				COM.garveren.HAPI.FunctionNode fNode = (COM.garveren.HAPI.FunctionNode)n;
				COM.garveren.HAPI.Model model = fNode.getModel();
				if (model != null && model.isAlive()) {
					int modelIter = 0;
					for (COM.garveren.HAPI.Node a : model.getNodes()) {
						addLine("node_buffer[" + (modelIter++) + "] = " + getCName(a.getName()) + ";");
						printedEmptyModel = false;
					}
					if (!printedEmptyModel) {
						addLine("node_buffer[" + modelIter + "] = 0;");
						printedEmptyModel = modelIter==0;
					}
					addLine("if ((model = h_node_new_model(" + getCName(n.getName()) + ", node_buffer)) == 0)");
					addIndentedLine("return domain;");
					for (int i=0, l=model.getSize(); i<l; ++i) {
						addLine("if ((expr = h_string_parse_expression((h_string_t)s[" + sh.getIndex(model.getExpression(i).expressionToString()) + "], model, 0, 0)) == 0)");
						addIndentedLine("return domain;");

						addLine("if (h_model_set_expression(model, " + i + ", expr) != 0)");
						addIndentedLine("return domain;");
					}
				}
			}

			addLine();
		}


		addLine("//triangulate");
		int iter = 0;
		// Uses the source domain's elimination order, written into node_buffer with a 0
		// terminator.
		for (COM.garveren.HAPI.Node n : d.getEliminationOrder()) {
			addLine("node_buffer[" + (iter++) + "] = " + getCName(n.getName()) + ";");
		}
		addLine("node_buffer[" + iter + "] = 0;");
		addLine("if (h_domain_triangulate_with_order(domain, node_buffer) != 0)");
		addIndentedLine("return domain;");

		addLine();
		addLine("return domain;");
		removeIndent();
		addLine("}");
		addLine();
		return result.toString();
	}

	/**
	 * Generates Java or C# code that builds the given domain.
	 *
	 * @return the code for the domain
	 */
	private String generateManagedCode_old(COM.garveren.HAPI.Domain d,
												String name,
												String apiName,
												String throwsClause,
												boolean is_table_generator,
												boolean firstCaseLower,
												String table_value_type,
												String table_value_suffix,
												String exception_decl,
												String exception_param,
												String index_type) throws Exception
	{
		int minRepeat = 2;
		int maxRepeatArrayLength = 32;

		if (!is_table_generator) {
			/* Clean up tables before examination */
			d.generateTables();
		}

		HashMap<Integer, COM.garveren.HAPI.Node> tableNodes = new HashMap<Integer, COM.garveren.HAPI.Node>();
		HashMap<Integer, COM.garveren.HAPI.DiscreteNode> labelNodes = new HashMap<Integer, COM.garveren.HAPI.DiscreteNode>();
		HashMap<Integer, COM.garveren.HAPI.DiscreteNode> valueNodes = new HashMap<Integer, COM.garveren.HAPI.DiscreteNode>();

		StringStore sh = new StringStore();
		sh.addNodeNameStrings(d.getNodes());
		sh.addStateLabelStrings(d.getNodes());
		sh.addFunctionExpressionStrings(d.getNodes());
		sh.addDiscreteExpressionStrings(d.getNodes(), is_table_generator);

		addLine(name);
		addLine();

		// The method-name case follows firstCaseLower: createDomain for Java, CreateDomain for C#.
		// The same flag picks every generated method name below.
		addPart("public static " + apiName);
		if (firstCaseLower)
			addPart("Domain createDomain() ");
		else
			addPart("Domain CreateDomain() ");
		addLine(throwsClause + "{");

		addIndent();
		addLine("//string constants");
		addPart("String[] s = new String[]");
		sh.writeArray();
		addLine(";");

		boolean has_continuous_nodes = false;
		for (COM.garveren.HAPI.Node n : d.getNodes()) {
			if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
				has_continuous_nodes = true;
				break;
			}
		}
		if (has_continuous_nodes)
			addLine("//some numbers");
		// CG parameter arrays become local variables of table_value_type, and each number carries
		// table_value_suffix.
		HashMap<COM.garveren.HAPI.ContinuousChanceNode, String> cNodeArrayNames = writeOutCGData(table_value_type + "[]", " = new " + table_value_type + "[] {", d.getNodes(), table_value_suffix);

		addLine("//temporary variables");
		addLine(apiName + "Table t;");
		addLine(apiName + "Model model;");
		addLine(exception_decl);
		addLine(apiName + "NodeList nodeList;");
		addLine();
		addLine("//instantiate");
		addLine(apiName + "Domain domain = new " + apiName + "Domain();");

		for (COM.garveren.HAPI.Node n : d.getNodes()) {
			addLine();
			// The node type name is the API prefix plus the runtime class's simple name, so the
			// generated code creates the same kind of node.
			addLine(apiName + getClassName(n) + " " + getCName(n.getName()) + " = new " + apiName + getClassName(n) + "(domain);");
			addPart(getCName(n.getName()));
			if (firstCaseLower)
				addPart(".setName");
			else
				addPart(".SetName");
			addLine("(s[" + sh.getIndex(n.getName()) + "]);");

			if (n instanceof COM.garveren.HAPI.DiscreteNode) {
				COM.garveren.HAPI.DiscreteNode node = (COM.garveren.HAPI.DiscreteNode)n;
				boolean isIntervalNode = false;
				boolean isNumberedNode = false;
				isIntervalNode = GarverenGUIUtils.apiNodeIsInterval(node);
				isNumberedNode = GarverenGUIUtils.apiNodeIsNumbered(node);
				int count = node.getNumberOfStates();

				boolean allDefaultLabels = true;
				int i;

				/* Look for nodes with identical state labels */
				Integer labelHash = computeStateLabelsHash(node);
				// Same label sharing as in the C generator: the labels of an identical earlier
				// node are copied with get/set calls instead of a new array.
				COM.garveren.HAPI.DiscreteNode n2 = labelNodes.get(labelHash);
				if (n2!=null && !checkIdenticalStateLabels(node, n2))
					n2 = null;

				/* Look for nodes with identical state values */
				Integer valueHash = (isNumberedNode || isIntervalNode) ? computeStateValuesHash(node) : null;
				COM.garveren.HAPI.DiscreteNode n3= valueNodes.get(valueHash);
				if (n3!=null && !checkIdenticalStateValues((COM.garveren.HAPI.NumericDiscreteNode)node, (COM.garveren.HAPI.NumericDiscreteNode)n3))
					n3 = null;


				addPart(getCName(n.getName()));
				if (firstCaseLower)
					addPart(".setNumberOfStates");
				else
					addPart(".SetNumberOfStates");
				addLine("(" + node.getNumberOfStates() + ");");

				allDefaultLabels = isAllDefaultLabels(node);
				if (!allDefaultLabels || isNumberedNode || isIntervalNode) {
					addLine("{");
					addIndent();
					if (!allDefaultLabels && n2==null) {
						/* State labels are not shared with an earlier node and must be defined */
						labelNodes.put(labelHash, node);
						addPart("int[] label = new int[]{");

						boolean first = true;
						for (i = 0; i < count; i++) {
							if (!first)
								addPart(", ");
							addPart(sh.getIndex(node.getStateLabel(i)));
							first = false;
						}
						addLine("};");
					}
					if ((isNumberedNode || isIntervalNode) && n3==null) {
						/* State values are not shared with an earlier node and must be defined */
						valueNodes.put(valueHash, node);

						double value = 0.0;
						addPart("double[] value = new double[]{");
						boolean first = true;
						for (i = 0; i < count + ((isIntervalNode) ? 1 : 0); i++) {
							if (!first)
								addPart(", ");
							if (node instanceof COM.garveren.HAPI.NumberedDDNode)
								value = ((COM.garveren.HAPI.NumberedDDNode)node).getStateValue(i);
							else if (node instanceof COM.garveren.HAPI.NumberedDCNode)
								value = ((COM.garveren.HAPI.NumberedDCNode)node).getStateValue(i);
							else if (node instanceof COM.garveren.HAPI.NumberedDFNode)
								value = ((COM.garveren.HAPI.NumberedDFNode)node).getStateValue(i);
							else if (node instanceof COM.garveren.HAPI.IntervalDDNode)
								value = ((COM.garveren.HAPI.IntervalDDNode)node).getStateValue(i);
							else if (node instanceof COM.garveren.HAPI.IntervalDCNode)
								value = ((COM.garveren.HAPI.IntervalDCNode)node).getStateValue(i);
							else if (node instanceof COM.garveren.HAPI.IntervalDFNode)
								value = ((COM.garveren.HAPI.IntervalDFNode)node).getStateValue(i);
							String valueStr = "";
							if (value == COM.garveren.HAPI.Domain.INFINITY() || value == Double.POSITIVE_INFINITY)
								valueStr = "NetworkModel.INFINITY()";
							else if (value == -COM.garveren.HAPI.Domain.INFINITY() || value == Double.NEGATIVE_INFINITY)
								valueStr = "-NetworkModel.INFINITY()";
							else
								valueStr = printDouble(value);
							addPart(valueStr);
							first = false;
						}
						addLine("};");
					}

					/* Transfer state labels and/or values to node */
					addLine("for (" + index_type + " i = 0; i < " + count + "; ++i) {");
					addIndent();
					if (n2!=null) {
						addPart(getCName(n.getName()));
						if (firstCaseLower)
							addPart(".setStateLabel");
						else
							addPart(".SetStateLabel");
						addPart("(i, " + getCName(n2.getName()));
						if (firstCaseLower)
							addPart(".getStateLabel");
						else
							addPart(".GetStateLabel");
						addLine("(i));");
					} else if (!allDefaultLabels) {
						addPart(getCName(n.getName()));
						if (firstCaseLower)
							addPart(".setStateLabel");
						else
							addPart(".SetStateLabel");
						addLine("(i, s[label[i]]);");
					}
					if (n3!=null) {
						addPart(getCName(n.getName()));
						if (firstCaseLower)
							addPart(".setStateValue");
						else
							addPart(".SetStateValue");
						addPart("(i, " + getCName(n3.getName()));
						if (firstCaseLower)
							addPart(".getStateValue");
						else
							addPart(".GetStateValue");
						addLine("(i));");
					} else if (isNumberedNode || isIntervalNode) {
						addPart(getCName(n.getName()));
						if (firstCaseLower)
							addPart(".setStateValue");
						else
							addPart(".SetStateValue");
						addLine("(i, value[i]);");
					}
					removeIndent();
					addLine("}");
					if (isIntervalNode) {
						if (n3==null) {
							addPart(getCName(n.getName()));
							if (firstCaseLower)
								addPart(".setStateValue");
							else
								addPart(".SetStateValue");
							addLine("(" + count + ", value[" + count + "]);");
						} else {
							addPart(getCName(n.getName()));
							if (firstCaseLower)
								addPart(".setStateValue");
							else
								addPart(".SetStateValue");
							addPart("(" + count + ", " + getCName(n3.getName()));
							if (firstCaseLower)
								addPart(".getStateValue");
							else
								addPart(".GetStateValue");
							addLine("(" + count + "));");
						}
					}
					removeIndent();
					addLine("}");
				}
			}
		}
		addLine();

		addLine("//structure");
		for (COM.garveren.HAPI.Node n : d.getNodes()) {
			COM.garveren.HAPI.NodeList parents = n.getParents();
			reorderDiscreteNodesInList(parents);
			for (COM.garveren.HAPI.Node a : parents) {
				addPart(getCName(n.getName()));
				if (firstCaseLower)
					addPart(".addParent");
				else
					addPart(".AddParent");
				addLine("(" + getCName(a.getName()) + ");");
			}
		}
		addLine();

		addLine("//parameters");
		for (COM.garveren.HAPI.Node n : d.getNodes()) {
			if (n instanceof COM.garveren.HAPI.UtilityNode || n instanceof COM.garveren.HAPI.DiscreteNode) {
				COM.garveren.HAPI.Model model = n.getModel();
				if (!(n instanceof COM.garveren.HAPI.DiscreteFunctionNode) && !is_table_generator
					|| model == null || !model.isAlive()) {
					if (firstCaseLower)
						addLine("t = " + getCName(n.getName()) + ".getTable();");
					else
						addLine("t = " + getCName(n.getName()) + ".GetTable();");
					COM.garveren.HAPI.Table table = n.getTable();

					Integer tableHash = computeTableHash(table);
					COM.garveren.HAPI.Node n2 = tableNodes.get(tableHash);
					if (n2!=null && !checkIdenticalTables(table, n2.getTable()))
						n2 = null;

					// Managed output writes the whole table as one array literal and a single
					// setData call; runs are not compressed.
					if (n2==null) {
						tableNodes.put(tableHash, n);
						long tabSize = table.getSize();
						addLine("{");
						addIndent();

						addPart(table_value_type + "[] data = new " + table_value_type + "[]{");
						writeOutArrayInitializer(table, 0, tabSize, table_value_suffix);
						addLine("};");

						if (firstCaseLower)
							addPart("t.setData(data, 0, ");
						else
							addPart("t.SetData(data, 0, ");
						addLine(tabSize + ");");
						removeIndent();
						addLine("}");
					} else {
						// An identical earlier table is copied at run time by reading that node's
						// table data.
						if (firstCaseLower)
							addLine("t.setData(" + getCName(n2.getName()) + ".getTable().getData());");
						else
							addLine("t.SetData(" + getCName(n2.getName()) + ".GetTable().GetData());");
					}
				} else {
					// The model is built from a NodeList filled with the model's nodes, in the
					// same order as in the source model.
					addLine("nodeList = new " + apiName + "NodeList();");
					if (model.getNodes().size() > 0) {
						for (COM.garveren.HAPI.Node a : model.getNodes()) {
							if (firstCaseLower)
								addPart("nodeList.add");
							else
								addPart("nodeList.Add");
							addLine("(" + getCName(a.getName()) + ");");
						}
					}
					addLine("model = new Model(" + getCName(n.getName()) + ", nodeList);");
					for (int i=0, l=model.getSize(); i<l; ++i) {
						if (firstCaseLower)
							addPart("model.setExpression");
						else
							addPart("model.SetExpression");
						// exception_param is the variable that exception_decl declared, passed to
						// every setExpression call.
						addLine("(" + i + ", s[" + sh.getIndex(model.getExpression(i).expressionToString()) + "], " + exception_param + ");");
					}
					long nSamples = model.getNumberOfSamplesPerInterval();
					if (nSamples != 25) {
						if (firstCaseLower)
							addPart("model.setNumberOfSamplesPerInterval");
						else
							addPart("model.SetNumberOfSamplesPerInterval");
						addLine("(" + nSamples + ");");
					}
				}
			} else if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
				COM.garveren.HAPI.ContinuousChanceNode cNode = (COM.garveren.HAPI.ContinuousChanceNode)n;
				long count = getDiscreteConfigurationsCount(cNode);
				ArrayList<COM.garveren.HAPI.ContinuousChanceNode> parents = getCGParents(cNode);
				String cDataName = cNodeArrayNames.get(cNode);
				addLine("for (" + index_type + " i = 0, j = 0; i < " + count + "; ++i) {");
				addIndent();
				addPart(getCName(n.getName()));
				if (firstCaseLower)
					addPart(".setAlpha");
				else
					addPart(".SetAlpha");
				addLine("(" + cDataName + "[j++], i);");
				addPart(getCName(n.getName()));
				if (firstCaseLower)
					addPart(".setGamma");
				else
					addPart(".SetGamma");
				addLine("(" + cDataName + "[j++], i);");
				for (COM.garveren.HAPI.ContinuousChanceNode p : parents) {
					addPart(getCName(n.getName()));
					if (firstCaseLower)
						addPart(".setBeta");
					else
						addPart(".SetBeta");
					addLine("(" + cDataName + "[j++], " + getCName(p.getName()) + ", i);");
				}
				removeIndent();
				addLine("}");
			} else if (n instanceof COM.garveren.HAPI.FunctionNode) {
				COM.garveren.HAPI.FunctionNode fNode = (COM.garveren.HAPI.FunctionNode)n;
				COM.garveren.HAPI.Model model = fNode.getModel();
				if (model != null && model.isAlive()) {
					addLine("nodeList = new " + apiName + "NodeList();");
					if (model.getNodes().size() > 0) {
						for (COM.garveren.HAPI.Node a : model.getNodes()) {
							if (firstCaseLower)
								addPart("nodeList.add");
							else
								addPart("nodeList.Add");
							addLine("(" + getCName(a.getName()) + ");");
						}
					}
					addLine("model = new Model(" + getCName(n.getName()) + ", nodeList);");
					for (int i=0, l=model.getSize(); i<l; ++i) {
						if (firstCaseLower)
							addPart("model.setExpression");
						else
							addPart("model.SetExpression");
						addLine("(" + i + ", s[" + sh.getIndex(model.getExpression(i).expressionToString()) + "], " + exception_param + ");");
					}
				}
			}

			addLine();
		}


		addLine("//triangulate");
		addLine("nodeList = new " + apiName + "NodeList();");
		// Triangulation order is the source domain's elimination order.
		for (COM.garveren.HAPI.Node n : d.getEliminationOrder()) {
			if (firstCaseLower)
				addPart("nodeList.add");
			else
				addPart("nodeList.Add");
			addLine("(" + getCName(n.getName()) + ");");
		}
		if (firstCaseLower)
			addLine("domain.triangulate(nodeList);");
		else
			addLine("domain.Triangulate(nodeList);");
		addLine();
		addLine("return domain;");
		removeIndent();
		addLine("}");
		addLine();
		return result.toString();
	}
	
	/**
	 * Single-precision C: prefixKeyword "f" is appended to number literals, so 0.5 becomes 0.5f.
	 */
	public String generateDomainCCodeSingle(COM.garveren.HAPI.Domain d, boolean is_table_generator) throws Exception
	{
		return generateCCode(d, "//Auto-generated C code from GARVEREN "+COM.garveren.HGUI.GarverenGUIConstants.getImplementationVersion()+" (single precision, table generator: "+is_table_generator+")", is_table_generator, "f");
	}

	/**
	 * Double-precision C: literals have no suffix.
	 */
	public String generateDomainCCodeDouble(COM.garveren.HAPI.Domain d, boolean is_table_generator) throws Exception
	{
		return generateCCode(d, "//Auto-generated C code from GARVEREN "+COM.garveren.HGUI.GarverenGUIConstants.getImplementationVersion()+" (double precision, table generator: "+is_table_generator+")", is_table_generator, "");
	}

	/**
	 * Java output: lower-case method names, the COM.garveren.HAPI. prefix, double tables and int
	 * loop indices. The declared ParseListener p is passed to each setExpression call.
	 */
	public String generateDomainJavaCode(COM.garveren.HAPI.Domain d, boolean is_table_generator) throws Exception
	{
		return generateManagedCode(d,
			"//Auto-generated JAVA code from GARVEREN "+COM.garveren.HGUI.GarverenGUIConstants.getImplementationVersion()+" (double precision, table generator: "+is_table_generator+")",
			"COM.garveren.HAPI.",
			"throws ExceptionGarveren ",
			is_table_generator, true,
			"double", "",
			"COM.garveren.HAPI.ParseListener p = new COM.garveren.HAPI.DefaultClassParseListener();", "p",
			"int");
	}

	/**
	 * C# single precision: upper-case method names, the HAPI. prefix, float tables with the f
	 * suffix and uint loop indices.
	 */
	public String generateDomainCSharpCodeSingle(COM.garveren.HAPI.Domain d, boolean is_table_generator) throws Exception
	{
		return generateManagedCode(d,
								   "//Auto-generated C# code from GARVEREN "+COM.garveren.HGUI.GarverenGUIConstants.getImplementationVersion()+" (single precision, table generator: "+is_table_generator+")",
								   "HAPI.",
								   "",
								   is_table_generator, false,
								   "float", "f",
								   "HAPI.ParseListener p = new HAPI.DefaultClassParseListener();", "p",
								   "uint");
	}

	/**
	 * Same as the single-precision C# variant, but with double tables and no suffix.
	 */
	public String generateDomainCSharpCodeDouble(COM.garveren.HAPI.Domain d, boolean is_table_generator) throws Exception
	{
		return generateManagedCode(d,
								   "//Auto-generated C# code from GARVEREN "+COM.garveren.HGUI.GarverenGUIConstants.getImplementationVersion()+" (double precision, table generator: "+is_table_generator+")",
								   "HAPI.",
								   "",
								   is_table_generator, false,
								   "double", "",
								   "HAPI.ParseListener p = new HAPI.DefaultClassParseListener();", "p",
								   "uint");
	}

	/**
	 * Same C options as the domain variant. generateCCode switches to class-collection code
	 * because cls is not a Domain.
	 */
	public String generateClassCollectionCCodeSingle(COM.garveren.HAPI.Class cls, boolean is_table_generator) throws Exception
	{
		return generateCCode(cls, "//Auto-generated C code from GARVEREN "+COM.garveren.HGUI.GarverenGUIConstants.getImplementationVersion()+" (single precision, table generator: "+is_table_generator+")", is_table_generator, "f");
	}

	/**
	 * Double-precision C output for a class and the classes it instantiates.
	 */
	public String generateClassCollectionCCodeDouble(COM.garveren.HAPI.Class cls, boolean is_table_generator) throws Exception
	{
		return generateCCode(cls, "//Auto-generated C code from GARVEREN "+COM.garveren.HGUI.GarverenGUIConstants.getImplementationVersion()+" (double precision, table generator: "+is_table_generator+")", is_table_generator, "");
	}

	/**
	 * Java output for a class; generateManagedCode emits createClassCollection because cls is not
	 * a Domain.
	 */
	public String generateClassCollectionJavaCode(COM.garveren.HAPI.Class cls, boolean is_table_generator) throws Exception
	{
		return generateManagedCode(cls,
			"//Auto-generated JAVA code from GARVEREN "+COM.garveren.HGUI.GarverenGUIConstants.getImplementationVersion()+" (double precision, table generator: "+is_table_generator+")",
			"COM.garveren.HAPI.",
			"throws ExceptionGarveren ",
			is_table_generator, true,
			"double", "",
			"COM.garveren.HAPI.ParseListener p = new COM.garveren.HAPI.DefaultClassParseListener();", "p",
			"int");
	}

	/**
	 * C# single-precision output for a class and the classes it instantiates.
	 */
	public String generateClassCollectionCSharpCodeSingle(COM.garveren.HAPI.Class cls, boolean is_table_generator) throws Exception
	{
		return generateManagedCode(cls,
								   "//Auto-generated C# code from GARVEREN "+COM.garveren.HGUI.GarverenGUIConstants.getImplementationVersion()+" (single precision, table generator: "+is_table_generator+")",
								   "HAPI.",
								   "",
								   is_table_generator, false,
								   "float", "f",
								   "HAPI.ParseListener p = new HAPI.DefaultClassParseListener();", "p",
								   "uint");
	}

	/**
	 * C# double-precision output for a class and the classes it instantiates.
	 */
	public String generateClassCollectionCSharpCodeDouble(COM.garveren.HAPI.Class cls, boolean is_table_generator) throws Exception
	{
		return generateManagedCode(cls,
								   "//Auto-generated C# code from GARVEREN "+COM.garveren.HGUI.GarverenGUIConstants.getImplementationVersion()+" (double precision, table generator: "+is_table_generator+")",
								   "HAPI.",
								   "",
								   is_table_generator, false,
								   "double", "",
								   "HAPI.ParseListener p = new HAPI.DefaultClassParseListener();", "p",
								   "uint");
	}
	
	/**
	 * True when any function, discrete or utility node in nm, or in a class reached through its
	 * instance nodes, has a live model. An ExceptionGarveren ends the search and the result is false.
	 */
	public static boolean hasExpressions(NetworkModel nm) {
		if (nm==null)
			return false;
		try {
			NodeList nodes = new NodeList();
			// Collects the nodes of the model and of every class reached through instance nodes;
			// the model list itself is not used here.
			enumerateNetworkModelsAndNodes(nm, new ArrayList<NetworkModel>(), nodes);
			for (COM.garveren.HAPI.Node n : nodes) {
				if ((n instanceof COM.garveren.HAPI.FunctionNode) ||
					(n instanceof COM.garveren.HAPI.DiscreteNode) ||
					(n instanceof COM.garveren.HAPI.UtilityNode))
				{
					COM.garveren.HAPI.Model m = n.getModel();
					if (m!=null && m.isAlive())
						return true;
				}
			}
		} catch (ExceptionGarveren e) {}
		return false;
	}
	
	/**
	 * Domains are checked by GarverenGUIUtils.isDBNDomain. For classes, any node with a temporal
	 * master, in the class or in a class it instantiates, makes the result true.
	 */
	public static boolean isDBN(NetworkModel nm)
	{
		if (nm==null)
			return false;
		try {
			if (nm==null)
				return false;
			if (nm instanceof Domain)
				return GarverenGUIUtils.isDBNDomain((Domain)nm);
			NodeList nodes = new NodeList();
			enumerateNetworkModelsAndNodes(nm, new ArrayList<NetworkModel>(), nodes);
			for (COM.garveren.HAPI.Node n : nodes)
				if (n.getTemporalMaster() != null)
					return true;
		} catch (ExceptionGarveren e) {}
		return false;
	}
	
	/**
	 * List all NetworkModels and Nodes in and below nm.
	 * Result lists are in dependent to independent order.
	 * @param nm
	 * @param nmList
	 * @param nodeList
	 * @throws ExceptionGarveren
	 */
	private static void enumerateNetworkModelsAndNodes(NetworkModel nm,
		ArrayList<NetworkModel> nmList,
		NodeList nodeList) throws COM.garveren.HAPI.ExceptionGarveren
	{
		// Breadth-first walk from the class. Each class is listed once, its nodes are added to
		// nodeList without duplicates, and each instance node's class is queued unless it is
		// already listed or queued.
		if (nm instanceof COM.garveren.HAPI.Class) {
			LinkedList<COM.garveren.HAPI.Class> stackList = new LinkedList<COM.garveren.HAPI.Class>();
			stackList.add((COM.garveren.HAPI.Class)nm);
			for (COM.garveren.HAPI.Class c; (c = stackList.poll())!=null; ) {
				// Classes are listed in the order they leave the queue, root first. After the
				// final reverse the root is last, so code generated in nmList order handles
				// classes found later in the walk before the classes that found them.
				nmList.add(c);
				for (COM.garveren.HAPI.Node n : c.getNodes()) {
					if (!nodeList.contains(n))
						nodeList.add(n);
					if (n instanceof COM.garveren.HAPI.InstanceNode) {
						COM.garveren.HAPI.Class ic = ((COM.garveren.HAPI.InstanceNode)n).getInstanceClass();
						if (!nmList.contains(ic) && !stackList.contains(ic))
							stackList.add(ic);
					}
				}
			}
			Collections.reverse(nmList); // Reverse list order from dependent to independent order
		} else {
			// A domain has no instance classes to follow: it is the only model listed, and its
			// nodes are added in order without a duplicate check.
			nmList.add(nm);
			for (COM.garveren.HAPI.Node n : nm.getNodes())
				nodeList.add(n);
		}
	}
	
	/**
	 * The model's instance nodes in node-list order. The generators create them before the other
	 * nodes, because their output nodes are fetched from them.
	 */
	private NodeList getInstanceNodes(NetworkModel nm) throws ExceptionGarveren
	{
		NodeList instanceNodes = new NodeList();
		for (COM.garveren.HAPI.Node n : nm.getNodes())
			if (n instanceof COM.garveren.HAPI.InstanceNode)
				instanceNodes.add(n);
		return instanceNodes;
	}
	
	/**
	 * Emits a Java or C# static method that rebuilds nm, a Domain or a Class with the classes it
	 * instantiates. The strings passed in supply the API prefix, method-name case, number type and
	 * suffix, parse listener and loop index type. For each model in nmList order it creates the
	 * model object, instance nodes and their outputs, and the remaining nodes with names, roles,
	 * states and temporal clones. It then sets instance inputs, parents, tables, models and
	 * continuous parameters. A domain is triangulated with its own elimination order and returned;
	 * otherwise the class collection cc is returned.
	 */
	private String generateManagedCode(COM.garveren.HAPI.NetworkModel nm,
									   String head,
									   String apiName,
									   String throwsClause,
									   boolean is_table_generator,
									   boolean firstCaseLower,
									   String table_value_type,
									   String table_value_suffix,
									   String exception_decl,
									   String exception_param,
									   String index_type) throws Exception
	{
		int minRepeat = 2;
		int maxRepeatArrayLength = 32;

		/* Step 1: List all classes and nodes in dependent order */
		NodeList nodes = new NodeList();
		ArrayList<NetworkModel> nmList = new ArrayList<NetworkModel>();
		enumerateNetworkModelsAndNodes(nm, nmList, nodes);
		
		/* Step 2: Clean up tables before examination */
		if (!is_table_generator) {
			for (NetworkModel aNM : nmList)
				aNM.generateTables();
		}

		HashMap<Integer, COM.garveren.HAPI.Node> tableNodes = new HashMap<Integer, COM.garveren.HAPI.Node>();
		HashMap<Integer, COM.garveren.HAPI.DiscreteNode> labelNodes = new HashMap<Integer, COM.garveren.HAPI.DiscreteNode>();
		HashMap<Integer, COM.garveren.HAPI.DiscreteNode> valueNodes = new HashMap<Integer, COM.garveren.HAPI.DiscreteNode>();

		StringStore sh = new StringStore();
		sh.addNodeNameStrings(nodes);
		sh.addStateLabelStrings(nodes);
		sh.addFunctionExpressionStrings(nodes);
		sh.addDiscreteExpressionStrings(nodes, is_table_generator);
		// Class names join the string array so each Class constructor can take its name as s[...].
		sh.addClassNames(nmList);

		addLine(head);
		addLine();

		addPart("public static " + apiName);
		if (nm instanceof Domain) {
			if (firstCaseLower)
				addPart("Domain createDomain() ");
			else
				addPart("Domain CreateDomain() ");
		} else {
			if (firstCaseLower)
				addPart("ClassCollection createClassCollection() ");
			else
				addPart("ClassCollection CreateClassCollection() ");
		}
		addLine(throwsClause + "{");

		addIndent();
		addLine("//string constants");
		addPart("String[] s = new String[]");
		sh.writeArray();
		addLine(";");

		boolean has_continuous_nodes = false;
		for (COM.garveren.HAPI.Node n : nodes) {
			if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
				has_continuous_nodes = true;
				break;
			}
		}
		if (has_continuous_nodes)
			addLine("//some numbers");
		// All continuous parameter arrays for every listed model are declared before any model is
		// built.
		HashMap<COM.garveren.HAPI.ContinuousChanceNode, String> cNodeArrayNames = writeOutCGData(table_value_type + "[]", " = new " + table_value_type + "[] {", nodes, table_value_suffix);

		addLine("//temporary variables");
		addLine(apiName + "Table t;");
		addLine(apiName + "Model model;");
		addLine(exception_decl);
		addLine(apiName + "NodeList nodeList;");
		addLine();
		
		// Only class output builds a ClassCollection, into which every Class below is constructed.
		if (nm instanceof COM.garveren.HAPI.Class) {
			addLine(apiName + "ClassCollection cc = new " + apiName + "ClassCollection();");
			addLine();
		}
		
		for (NetworkModel aNM : nmList) {
			COM.garveren.HAPI.Class cls = (aNM instanceof COM.garveren.HAPI.Class) ? (COM.garveren.HAPI.Class)aNM : null;
			COM.garveren.HAPI.Domain d = (aNM instanceof COM.garveren.HAPI.Domain) ? (COM.garveren.HAPI.Domain)aNM : null;
			NodeList inputNodes = (cls!=null) ? cls.getInputs() : new NodeList();
			NodeList outputNodes = (cls!=null) ? cls.getOutputs() : new NodeList();
			// These three lists decide how each node is created and which input, output and
			// binding calls are emitted for it.
			NodeList instanceNodes = getInstanceNodes(aNM);
			
			if (d!=null)
				addLine("//create domain");
			if (cls!=null)
				addLine("//create class " + cls.getName());
			if (cls!=null) {
				addLine(apiName + "Class " + getCNetworkModelName(cls) + " = new " + apiName + "Class(cc, s[" + sh.getIndex(cls.getName()) + "]);");
			}
			
			if (d!=null)
				addLine(apiName + "Domain domain = new " + apiName + "Domain();");
			
			for (COM.garveren.HAPI.Node n : instanceNodes) {
				COM.garveren.HAPI.InstanceNode in = (COM.garveren.HAPI.InstanceNode)n;
				
				// The instance node is created in the class being processed, from the variable of
				// its instance class, so that class must already be constructed earlier in the
				// generated method.
				addLine(apiName + "InstanceNode " + getCNodeName(n) + " = new " + apiName + "InstanceNode(" + getCNetworkModelName(cls) + ", " + getCNetworkModelName(in.getInstanceClass()) + ");");
				addPart(getCNodeName(n));
				if (firstCaseLower)
					addPart(".setName");
				else
					addPart(".SetName");
				addLine("(s[" + sh.getIndex(n.getName()) + "]);");
				
				// Each output of the instance is a node in this class that the instance itself
				// provides. The code fetches it with getOutput, using the master output node of
				// the instance class, and renames it, so the node is not created again below.
				for (COM.garveren.HAPI.Node out2 : in.getOutputs()) {
					addPart(apiName + getClassName(out2) + " " + getCNodeName(out2) + " = (" + apiName + getClassName(out2) + ")" + getCNodeName(in));
					if (firstCaseLower)
						addPart(".getOutput");
					else
						addPart(".GetOutput");
					addLine("(" + getCNodeName(out2.getMaster()) + ");");
					
					addPart(getCNodeName(out2));
					if (firstCaseLower)
						addPart(".setName");
					else
						addPart(".SetName");
					addLine("(s[" + sh.getIndex(out2.getName()) + "]);");
				}
			}
			
			for (COM.garveren.HAPI.Node n : aNM.getNodes()) {
				// Skipped here: outputs of instances (they have a master), temporal clones
				// (created from their master), and instance nodes (created above).
				if (n.getMaster()!=null || n.getTemporalMaster()!=null || instanceNodes.contains(n))
					continue;
				
				addLine();
				addLine(apiName + getClassName(n) + " " + getCNodeName(n) + " = new " + apiName + getClassName(n) + "(" + getCNetworkModelName(aNM) + ");");
				addPart(getCNodeName(n));
				if (firstCaseLower)
					addPart(".setName");
				else
					addPart(".SetName");
				addLine("(s[" + sh.getIndex(n.getName()) + "]);");

				// Interface roles of class nodes; for a domain both lists are empty.
				if (inputNodes.contains(n)) {
					addPart(getCNodeName(n));
					if (firstCaseLower)
						addLine(".addToInputs();");
					else
						addLine(".AddToInputs();");
				}
				
				if (outputNodes.contains(n)) {
					addPart(getCNodeName(n));
					if (firstCaseLower)
						addLine(".addToOutputs();");
					else
						addLine(".AddToOutputs();");
				}

				if (n instanceof COM.garveren.HAPI.DiscreteNode) {
					COM.garveren.HAPI.DiscreteNode node = (COM.garveren.HAPI.DiscreteNode)n;
					boolean isIntervalNode = false;
					boolean isNumberedNode = false;
					isIntervalNode = GarverenGUIUtils.apiNodeIsInterval(node);
					isNumberedNode = GarverenGUIUtils.apiNodeIsNumbered(node);
					int count = node.getNumberOfStates();

					boolean allDefaultLabels = true;
					int i;

					/* Look for nodes with identical state labels */
					Integer labelHash = computeStateLabelsHash(node);
					COM.garveren.HAPI.DiscreteNode n2 = labelNodes.get(labelHash);
					if (n2!=null && !checkIdenticalStateLabels(node, n2))
						n2 = null;

					/* Look for nodes with identical state values */
					Integer valueHash = (isNumberedNode || isIntervalNode) ? computeStateValuesHash(node) : null;
					COM.garveren.HAPI.DiscreteNode n3= valueNodes.get(valueHash);
					if (n3!=null && !checkIdenticalStateValues((COM.garveren.HAPI.NumericDiscreteNode)node, (COM.garveren.HAPI.NumericDiscreteNode)n3))
						n3 = null;


					addPart(getCNodeName(n));
					if (firstCaseLower)
						addPart(".setNumberOfStates");
					else
						addPart(".SetNumberOfStates");
					addLine("(" + node.getNumberOfStates() + ");");

					allDefaultLabels = isAllDefaultLabels(node);
					if (!allDefaultLabels || isNumberedNode || isIntervalNode) {
						addLine("{");
						addIndent();
						if (!allDefaultLabels && n2==null) {
							/* State labels are not shared with an earlier node and must be defined */
							labelNodes.put(labelHash, node);
							addPart("int[] label = new int[]{");

							boolean first = true;
							for (i = 0; i < count; i++) {
								if (!first)
									addPart(", ");
								addPart(sh.getIndex(node.getStateLabel(i)));
								first = false;
							}
							addLine("};");
						}
						if ((isNumberedNode || isIntervalNode) && n3==null) {
							/* State values are not shared with an earlier node and must be defined */
							valueNodes.put(valueHash, node);

							double value = 0.0;
							addPart("double[] value = new double[]{");
							boolean first = true;
							for (i = 0; i < count + ((isIntervalNode) ? 1 : 0); i++) {
								if (!first)
									addPart(", ");
								if (node instanceof COM.garveren.HAPI.NumberedDDNode)
									value = ((COM.garveren.HAPI.NumberedDDNode)node).getStateValue(i);
								else if (node instanceof COM.garveren.HAPI.NumberedDCNode)
									value = ((COM.garveren.HAPI.NumberedDCNode)node).getStateValue(i);
								else if (node instanceof COM.garveren.HAPI.NumberedDFNode)
									value = ((COM.garveren.HAPI.NumberedDFNode)node).getStateValue(i);
								else if (node instanceof COM.garveren.HAPI.IntervalDDNode)
									value = ((COM.garveren.HAPI.IntervalDDNode)node).getStateValue(i);
								else if (node instanceof COM.garveren.HAPI.IntervalDCNode)
									value = ((COM.garveren.HAPI.IntervalDCNode)node).getStateValue(i);
								else if (node instanceof COM.garveren.HAPI.IntervalDFNode)
									value = ((COM.garveren.HAPI.IntervalDFNode)node).getStateValue(i);
								String valueStr = "";
								if (value == COM.garveren.HAPI.Domain.INFINITY() || value == Double.POSITIVE_INFINITY)
									valueStr = "NetworkModel.INFINITY()";
								else if (value == -COM.garveren.HAPI.Domain.INFINITY() || value == Double.NEGATIVE_INFINITY)
									valueStr = "-NetworkModel.INFINITY()";
								else
									valueStr = printDouble(value);
								addPart(valueStr);
								first = false;
							}
							addLine("};");
						}

						/* Transfer state labels and/or values to node */
						if (n2==null && allDefaultLabels && isIntervalNode)
							addLine("for (" + index_type + " i = 0; i <= " + count + "; ++i) {");
						else
							addLine("for (" + index_type + " i = 0; i < " + count + "; ++i) {");
						addIndent();
						if (n2!=null) {
							addPart(getCNodeName(n));
							if (firstCaseLower)
								addPart(".setStateLabel");
							else
								addPart(".SetStateLabel");
							addPart("(i, " + getCNodeName(n2));
							if (firstCaseLower)
								addPart(".getStateLabel");
							else
								addPart(".GetStateLabel");
							addLine("(i));");
						} else if (!allDefaultLabels) {
							addPart(getCNodeName(n));
							if (firstCaseLower)
								addPart(".setStateLabel");
							else
								addPart(".SetStateLabel");
							addLine("(i, s[label[i]]);");
						}
						if (n3!=null) {
							addPart(getCNodeName(n));
							if (firstCaseLower)
								addPart(".setStateValue");
							else
								addPart(".SetStateValue");
							addPart("(i, " + getCNodeName(n3));
							if (firstCaseLower)
								addPart(".getStateValue");
							else
								addPart(".GetStateValue");
							addLine("(i));");
						} else if (isNumberedNode || isIntervalNode) {
							addPart(getCNodeName(n));
							if (firstCaseLower)
								addPart(".setStateValue");
							else
								addPart(".SetStateValue");
							addLine("(i, value[i]);");
						}
						removeIndent();
						addLine("}");
						if (isIntervalNode && (n2 != null || !allDefaultLabels)) {
							if (n3==null) {
								addPart(getCNodeName(n));
								if (firstCaseLower)
									addPart(".setStateValue");
								else
									addPart(".SetStateValue");
								addLine("(" + count + ", value[" + count + "]);");
							} else {
								addPart(getCNodeName(n));
								if (firstCaseLower)
									addPart(".setStateValue");
								else
									addPart(".SetStateValue");
								addPart("(" + count + ", " + getCNodeName(n3));
								if (firstCaseLower)
									addPart(".getStateValue");
								else
									addPart(".GetStateValue");
								addLine("(" + count + "));");
							}
						}
						removeIndent();
						addLine("}");
					}
					
					// Temporal clones of discrete nodes are created from their master after its
					// states are set, then named.
					COM.garveren.HAPI.Node clone = n.getTemporalClone();
					if (clone!=null) {
						addPart(apiName + getClassName(clone) + " " + getCNodeName(clone) + " = (" + apiName + getClassName(clone) + ")" + getCNodeName(n));
						if (firstCaseLower)
							addPart(".createTemporalClone");
						else
							addPart(".CreateTemporalClone");
						addLine("();");
						addPart(getCNodeName(clone));
						if (firstCaseLower)
							addPart(".setName");
						else
							addPart(".SetName");
						addLine("(s[" + sh.getIndex(clone.getName()) + "]);");
					}
				}
			}
			addLine();
			
			if (d!=null)
				addLine("//structure domain");
			if (cls!=null)
				addLine("//structure class " + cls.getName());
			
			for (COM.garveren.HAPI.Node n : instanceNodes) {
				COM.garveren.HAPI.InstanceNode in = (COM.garveren.HAPI.InstanceNode)n;
				// For each input of the instance's class that is bound to a node in this model,
				// the binding is emitted.
				for (COM.garveren.HAPI.Node ci : in.getInstanceClass().getInputs()) {
					COM.garveren.HAPI.Node inputNode = in.getInput(ci);
					if (inputNode!=null) {
						addPart(getCNodeName(in));
						if (firstCaseLower)
							addPart(".setInput");
						else
							addPart(".SetInput");
						addLine("(" + getCNodeName(ci) + ", " + getCNodeName(inputNode) + ");");
					}
				}
			}
			
			for (COM.garveren.HAPI.Node n : aNM.getNodes()) {
				NodeList parents = n.getParents();
				reorderDiscreteNodesInList(parents);
				for (COM.garveren.HAPI.Node p : parents) {
					p.getMaster();
					if (firstCaseLower)
						addPart(getCNodeName(n) + ".addParent");
					else
						addPart(getCNodeName(n) + ".AddParent");
					addLine("(" + getCNodeName(p) + ");");
				}
			}
			addLine();

			if (d!=null)
				addLine("//parameters domain");
			if (cls!=null)
				addLine("//parameters class " + cls.getName());
			
			for (COM.garveren.HAPI.Node n : aNM.getNodes()) {
				// Nodes with a master are outputs of instances and get no parameters here.
				if (n.getMaster()!=null)
					continue;
				
				if (n instanceof COM.garveren.HAPI.UtilityNode || n instanceof COM.garveren.HAPI.DiscreteNode) {
					COM.garveren.HAPI.Model model = n.getModel();
					if (!(n instanceof COM.garveren.HAPI.DiscreteFunctionNode) && !is_table_generator
						|| model == null || !model.isAlive()) {
						COM.garveren.HAPI.Table table = n.getTable();
						// An all-default table is not written. It is still recorded in tableNodes
						// so a later identical default table finds it, but the check below keeps
						// it from ever serving as a copy source.
						if (isAllDefaultTableValues(table, n)) {
							Integer tableHash = computeTableHash(table);
							COM.garveren.HAPI.Node n2 = tableNodes.get(tableHash);
							if (n2==null)
								tableNodes.put(tableHash, n);
						} else {
							if (firstCaseLower)
								addLine("t = " + getCNodeName(n) + ".getTable();");
							else
								addLine("t = " + getCNodeName(n) + ".GetTable();");

							Integer tableHash = computeTableHash(table);
							COM.garveren.HAPI.Node n2 = tableNodes.get(tableHash);
							// A node whose table was not written cannot be the source.
							if (n2!=null && (!checkIdenticalTables(table, n2.getTable()) || isAllDefaultTableValues(n2.getTable(), n2)))
								n2 = null;
							
							// New content gets its own data array and setData call and becomes the
							// source for later identical tables.
							if (n2==null) {
								tableNodes.put(tableHash, n);
								long tabSize = table.getSize();
								addLine("{");
								addIndent();

								addPart(table_value_type + "[] data = new " + table_value_type + "[]{");
								writeOutArrayInitializer(table, 0, tabSize, table_value_suffix);
								addLine("};");

								if (firstCaseLower)
									addPart("t.setData(data, 0, ");
								else
									addPart("t.SetData(data, 0, ");
								addLine(tabSize + ");");
								removeIndent();
								addLine("}");
							} else {
								if (firstCaseLower)
									addLine("t.setData(" + getCNodeName(n2) + ".getTable().getData());");
								else
									addLine("t.SetData(" + getCNodeName(n2) + ".GetTable().GetData());");
							}
						}
					} else {
						addLine("nodeList = new " + apiName + "NodeList();");
						if (model.getNodes().size() > 0) {
							for (COM.garveren.HAPI.Node a : model.getNodes()) {
								if (firstCaseLower)
									addPart("nodeList.add");
								else
									addPart("nodeList.Add");
								addLine("(" + getCNodeName(a) + ");");
							}
						}
						addLine("model = new Model(" + getCNodeName(n) + ", nodeList);");
						for (int i=0, l=model.getSize(); i<l; ++i) {
							if (firstCaseLower)
								addPart("model.setExpression");
							else
								addPart("model.SetExpression");
							addLine("(" + i + ", s[" + sh.getIndex(model.getExpression(i).expressionToString()) + "], " + exception_param + ");");
						}
						// A count of 25 emits nothing, leaving the new model's own setting in
						// place.
						long nSamples = model.getNumberOfSamplesPerInterval();
						if (nSamples != 25) {
							if (firstCaseLower)
								addPart("model.setNumberOfSamplesPerInterval");
							else
								addPart("model.SetNumberOfSamplesPerInterval");
							addLine("(" + nSamples + ");");
						}
					}
				} else if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
					COM.garveren.HAPI.ContinuousChanceNode cNode = (COM.garveren.HAPI.ContinuousChanceNode)n;
					long count = getDiscreteConfigurationsCount(cNode);
					ArrayList<COM.garveren.HAPI.ContinuousChanceNode> parents = getCGParents(cNode);
					String cDataName = cNodeArrayNames.get(cNode);
					// j walks the continuous node's parameter array in getCGTable order across all
					// configurations.
					addLine("for (" + index_type + " i = 0, j = 0; i < " + count + "; ++i) {");
					addIndent();
					addPart(getCNodeName(n));
					if (firstCaseLower)
						addPart(".setAlpha");
					else
						addPart(".SetAlpha");
					addLine("(" + cDataName + "[j++], i);");
					addPart(getCNodeName(n));
					if (firstCaseLower)
						addPart(".setGamma");
					else
						addPart(".SetGamma");
					addLine("(" + cDataName + "[j++], i);");
					for (COM.garveren.HAPI.ContinuousChanceNode p : parents) {
						addPart(getCNodeName(n));
						if (firstCaseLower)
							addPart(".setBeta");
						else
							addPart(".SetBeta");
						addLine("(" + cDataName + "[j++], " + getCNodeName(p) + ", i);");
					}
					removeIndent();
					addLine("}");
				} else if (n instanceof COM.garveren.HAPI.FunctionNode) {
					COM.garveren.HAPI.FunctionNode fNode = (COM.garveren.HAPI.FunctionNode)n;
					COM.garveren.HAPI.Model model = fNode.getModel();
					if (model != null && model.isAlive()) {
						addLine("nodeList = new " + apiName + "NodeList();");
						if (model.getNodes().size() > 0) {
							for (COM.garveren.HAPI.Node a : model.getNodes()) {
								if (firstCaseLower)
									addPart("nodeList.add");
								else
									addPart("nodeList.Add");
								addLine("(" + getCNodeName(a) + ");");
							}
						}
						addLine("model = new " + apiName + "Model(" + getCNodeName(n) + ", nodeList);");
						for (int i=0, l=model.getSize(); i<l; ++i) {
							if (firstCaseLower)
								addPart("model.setExpression");
							else
								addPart("model.SetExpression");
							addLine("(" + i + ", s[" + sh.getIndex(model.getExpression(i).expressionToString()) + "], " + exception_param + ");");
						}
					}
				}

				addLine();
			}
		}
		// Only a domain is triangulated, in its source elimination order; a class collection is
		// returned as it is.
		if (nm instanceof Domain) {
			addLine("//triangulate domain");
			addLine("nodeList = new " + apiName + "NodeList();");
			for (COM.garveren.HAPI.Node n : ((Domain)nm).getEliminationOrder()) {
				if (firstCaseLower)
					addPart("nodeList.add");
				else
					addPart("nodeList.Add");
				addLine("(" + getCNodeName(n) + ");");
			}
			if (firstCaseLower)
				addLine("domain.triangulate(nodeList);");
			else
				addLine("domain.Triangulate(nodeList);");
			addLine();
			addLine("return domain;");
		} else {
			addLine("return cc;");
		}
		removeIndent();
		addLine("}");
		addLine();
		return result.toString();
	}
	
	/**
	 * Emits a C function, create_domain or create_class_collection, that rebuilds nm through the
	 * GARVEREN C API. prefixKeyword is appended to every number literal, f for single precision and
	 * empty for double.
	 */
	private String generateCCode(COM.garveren.HAPI.NetworkModel nm, String name, boolean is_table_generator, String prefixKeyword) throws Exception
	{
		// Runs of at least 2 equal values are copied from shared arrays of at most 32 entries.
		int minRepeat = 2;
		int maxRepeatArrayLength = 32;

		/* Step 1: List all nodes and classes in dependent order */
		NodeList nodes = new NodeList();
		ArrayList<NetworkModel> nmList = new ArrayList<NetworkModel>();
		enumerateNetworkModelsAndNodes(nm, nmList, nodes);
		
		/* Step 2: Clean up tables before examination */
		if (!is_table_generator) {
			for (NetworkModel aNM : nmList)
				aNM.generateTables();
		}

		// Scans every table that may be written as data before any code is emitted, so each arr_
		// array is declared before use. It skips nodes with a master, nodes with a live model when
		// a table generator is the target, and all-default tables.
		HashMap<Double, Long> repeatArrays = new HashMap<Double, Long>();
		for (COM.garveren.HAPI.Node n : nodes) {
			if (n.getMaster()!=null)
				continue;
			if ((n instanceof COM.garveren.HAPI.UtilityNode) || (n instanceof COM.garveren.HAPI.DiscreteNode)) {
				COM.garveren.HAPI.Model model = n.getModel();
				if (model != null && model.isAlive() && is_table_generator)
					continue;
				Table t = n.getTable();
				if (isAllDefaultTableValues(t, n)) {
					continue;
				}
				scanTableForRepeatRegions(
					t, repeatArrays, minRepeat,
					n instanceof COM.garveren.HAPI.DiscreteNode, n instanceof COM.garveren.HAPI.UtilityNode
					);
			}
		}

		HashMap<Integer, COM.garveren.HAPI.Node> tableNodes = new HashMap<Integer, COM.garveren.HAPI.Node>();
		HashMap<Integer, COM.garveren.HAPI.DiscreteNode> labelNodes = new HashMap<Integer, COM.garveren.HAPI.DiscreteNode>();
		HashMap<Integer, COM.garveren.HAPI.DiscreteNode> valueNodes = new HashMap<Integer, COM.garveren.HAPI.DiscreteNode>();

		StringStore sh = new StringStore();
		sh.addNodeNameStrings(nodes);
		sh.addStateLabelStrings(nodes);
		sh.addFunctionExpressionStrings(nodes);
		sh.addDiscreteExpressionStrings(nodes, is_table_generator);
		sh.addClassNames(nmList);

		addLine(name);
		addLine("//when function returns, verify that GARVEREN objects was successfully created by asserting (h_error_code() == h_error_none)");
		addLine();

		addLine("# include \"garveren.h\"");
		addLine("# include <string.h>");
		addLine();
		
		if (nm instanceof Domain) {
			addLine("h_domain_t create_domain() {");
		} else {
			addLine("h_class_collection_t create_class_collection() {");
		}

		addIndent();
		addLine("//define");
		
		// Domain and class output differ in these three: the return statement, the node-creation
		// function and the node_buffer size.
		String retStatement = null;
		String nodeCreateStatement = null;
		int maxBufferSize = 0;
		if (nm instanceof Domain) {
			addLine("h_domain_t domain;");
			retStatement = "return domain;";
			nodeCreateStatement = "h_domain_new_node";
			// For a domain the buffer is sized as the node count plus one, and it carries the
			// elimination order as well as model node lists.
			maxBufferSize = nodes.size()+1;
		} else {
			addLine("h_class_collection_t cc;");
			for (NetworkModel aNM : nmList) {
				addLine("h_class_t " + getCNetworkModelName(aNM) + ";");
			}
			// For classes only model node lists use node_buffer, so it is sized for the largest
			// live model plus its terminator. With no such model, no buffer is declared at all.
			for (COM.garveren.HAPI.Node n : nodes) {
				if (n.getMaster()!=null)
					continue;
				if ((is_table_generator && ((n instanceof COM.garveren.HAPI.UtilityNode) ||
					(n instanceof COM.garveren.HAPI.DiscreteNode))) ||
					(n instanceof COM.garveren.HAPI.DiscreteFunctionNode) ||
					(n instanceof COM.garveren.HAPI.FunctionNode))
				{
					COM.garveren.HAPI.Model m = n.getModel();
					if (m!=null && m.isAlive())
						maxBufferSize = Math.max(m.getNodes().size()+1, maxBufferSize);
				}
			}
			retStatement = "return cc;";
			nodeCreateStatement = "h_class_new_node";
		}
		
		if (maxBufferSize != 0) {
			addLine("h_node_t node_buffer[" + maxBufferSize + "];");
		}
		addLine("h_table_t t;");
		addLine("h_number_t* d;");
		addLine("size_t i, j;");

		{
			// h_model_t is declared only when models can be emitted: when a table generator is the
			// target, or when some node is a function or discrete function node.
			boolean isFunctionNode = false;
			for (COM.garveren.HAPI.Node n : nodes) {
				if (!(n instanceof COM.garveren.HAPI.DiscreteFunctionNode) &&
					!(n instanceof COM.garveren.HAPI.FunctionNode)) {
					continue;
				}
				isFunctionNode = true;
				break;
			}
			if (is_table_generator || isFunctionNode) {
				addLine("h_model_t model;");
			}
		}
		
		addLine("h_expression_t expr;");

		// One h_node_t variable per listed node, including instance nodes, their outputs and
		// temporal clones, which are assigned by other calls.
		for (COM.garveren.HAPI.Node n : nodes) {
			addLine("h_node_t " + getCNodeName(n) + ";");
		}

		addLine();
		addLine("//string constants");
		addPart("const char* s[" + sh.getCount() + "] = ");
		sh.writeArray();
		addLine(";");
		addLine();

		boolean has_continuous_nodes = false;
		for (COM.garveren.HAPI.Node n : nodes) {
			if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
				has_continuous_nodes = true;
				break;
			}
		}
		if (repeatArrays.size()>0 || has_continuous_nodes)
			addLine("//some numbers");
		// Called with "[] = " as the text after each name and prefixKeyword as the number suffix.
		writeOutRepeatRegionArrays("static h_number_t ", "[] = ", prefixKeyword, repeatArrays, maxRepeatArrayLength);
		HashMap<COM.garveren.HAPI.ContinuousChanceNode, String> cNodeArrayNames = writeOutCGData("static h_number_t", "[] = {", nodes, prefixKeyword);
		addLine();

		if (nm instanceof COM.garveren.HAPI.Class) {
			addLine("if ((cc = h_new_class_collection()) == 0)");
			addIndentedLine(retStatement);
			addLine();
		}
		
		// Each model in nmList order gets three sections: initialization, structure and
		// parameters.
		for (NetworkModel aNM : nmList) {
			COM.garveren.HAPI.Class cls = (aNM instanceof COM.garveren.HAPI.Class) ? (COM.garveren.HAPI.Class)aNM : null;
			Domain d = (aNM instanceof Domain) ? (Domain)aNM : null;
			NodeList inputNodes = (cls!=null) ? cls.getInputs() : new NodeList();
			NodeList outputNodes = (cls!=null) ? cls.getOutputs() : new NodeList();
			NodeList instanceNodes = getInstanceNodes(aNM);
			
			if (d!=null)
				addLine("//initialize domain");
			if (cls!=null)
				addLine("//initialize class " + cls.getName());
			if (cls!=null) {
				// The class is created in cc and named from the string array. Both calls share one
				// condition, so either one failing returns.
				addLine("if ((" + getCNetworkModelName(cls) + " = h_cc_new_class(cc)) == 0 ||");
				addIndentedLine("h_class_set_name(" + getCNetworkModelName(cls) + ", (h_string_t)s[" + sh.getIndex(cls.getName()) + "]) != 0)");
				addIndentedLine(retStatement);
			}
			if (d!=null) {
				addLine("if ((domain = h_new_domain()) == 0)");
				addIndentedLine(retStatement);
			}
			
			for (COM.garveren.HAPI.Node n : instanceNodes) {
				addLine();
				COM.garveren.HAPI.InstanceNode in = (COM.garveren.HAPI.InstanceNode)n;
				
				// The instance's class variable must already be assigned at this point in the
				// generated code, so the nmList order matters.
				addLine("if ((" + getCNodeName(n) + " = h_class_new_instance(" + getCNetworkModelName(cls) + ", " + getCNetworkModelName(in.getInstanceClass()) + ")) == 0 ||");
				addIndentedLine("h_node_set_name(" + getCNodeName(n) + ", (h_string_t)s[" + sh.getIndex(n.getName()) + "]) != 0)");
				addIndentedLine(retStatement);
				
				for (COM.garveren.HAPI.Node out2 : in.getOutputs()) {
					// The output node is fetched from the instance by the master output node of
					// the instance class, then renamed.
					addLine("if ((" + getCNodeName(out2) + " = h_node_get_output(" + getCNodeName(in) + ", " + getCNodeName(out2.getMaster()) + ")) == 0 ||");
					addIndentedLine("h_node_set_name(" + getCNodeName(out2) + ", (h_string_t)s[" + sh.getIndex(out2.getName()) + "]) != 0)");
					addIndentedLine(retStatement);
				}			
			}
			
			for (COM.garveren.HAPI.Node n : aNM.getNodes()) {
				// Outputs of instances, temporal clones and instance nodes get no creation call
				// here.
				if (n.getMaster()!=null || n.getTemporalMaster()!=null || instanceNodes.contains(n))
					continue;

				addLine();
				
				String prettyCategory = "unknown_category";
				NetworkModel.Category category = n.getCategory();
				if (category == NetworkModel.H_CATEGORY_CHANCE)
					prettyCategory = "h_category_chance";
				if (category == NetworkModel.H_CATEGORY_DECISION)
					prettyCategory = "h_category_decision";
				if (category == NetworkModel.H_CATEGORY_FUNCTION)
					prettyCategory = "h_category_function";
				if (category == NetworkModel.H_CATEGORY_UTILITY)
					prettyCategory = "h_category_utility";
				String prettyKind = "unknown_kind";
				NetworkModel.Kind kind = n.getKind();
				if (kind == NetworkModel.H_KIND_CONTINUOUS)
					prettyKind = "h_kind_continuous";
				if (kind == NetworkModel.H_KIND_DISCRETE)
					prettyKind = "h_kind_discrete";
				if (kind == NetworkModel.H_KIND_OTHER)
					prettyKind = "h_kind_other";

				// nodeCreateStatement is h_domain_new_node or h_class_new_node, and either one
				// takes the model variable as its first argument.
				addLine("if ((" + getCNodeName(n) + " = " + nodeCreateStatement + "(" + getCNetworkModelName(aNM) + ", " + prettyCategory + ", " + prettyKind + ")) == 0 ||");
				addIndent();
				
				addPart("h_node_set_name(" + getCNodeName(n) + ", (h_string_t)s[" + sh.getIndex(n.getName()) + "]) != 0");
				// Input and output roles join the creation condition, so failing to set a role
				// also returns.
				if (inputNodes.contains(n)) {
					addLine(" ||");
					addPart("h_node_add_to_inputs(" + getCNodeName(n) + ") != 0");
				}
				if (outputNodes.contains(n)) {
					addLine(" ||");
					addPart("h_node_add_to_outputs(" + getCNodeName(n) + ") != 0");
				}

				if (n instanceof COM.garveren.HAPI.DiscreteNode) {
					COM.garveren.HAPI.DiscreteNode node = (COM.garveren.HAPI.DiscreteNode)n;
					boolean isIntervalNode = false;
					boolean isNumberedNode = false;
					isIntervalNode = GarverenGUIUtils.apiNodeIsInterval(node);
					isNumberedNode = GarverenGUIUtils.apiNodeIsNumbered(node);
					int count = node.getNumberOfStates();

					boolean allDefaultLabels = true;
					int i;

					/* Look for nodes with identical state labels */
					Integer labelHash = computeStateLabelsHash(node);
					// An earlier node with identical labels lets this node copy them with
					// h_node_get_state_label instead of declaring a label array.
					COM.garveren.HAPI.DiscreteNode n2 = labelNodes.get(labelHash);
					if (n2!=null && !checkIdenticalStateLabels(node, n2))
						n2 = null;

					/* Look for nodes with identical state values */
					Integer valueHash = (isNumberedNode || isIntervalNode) ? computeStateValuesHash(node) : null;
					COM.garveren.HAPI.DiscreteNode n3= valueNodes.get(valueHash);
					if (n3!=null && !checkIdenticalStateValues((COM.garveren.HAPI.NumericDiscreteNode)node, (COM.garveren.HAPI.NumericDiscreteNode)n3))
						n3 = null;

					addLine(" ||");
					addPart("h_node_set_number_of_states(" + getCNodeName(n) + ", " + node.getNumberOfStates() + ") != 0");
					
					if ((node instanceof COM.garveren.HAPI.NumberedDDNode)
							|| (node instanceof COM.garveren.HAPI.NumberedDCNode)
							|| (node instanceof COM.garveren.HAPI.NumberedDFNode)) {
						addLine(" ||");
						addPart("h_node_set_subtype(" + getCNodeName(n) + ", h_subtype_number) != 0");
					} else if ((node instanceof COM.garveren.HAPI.IntervalDDNode)
							|| (node instanceof COM.garveren.HAPI.IntervalDCNode)
							|| (node instanceof COM.garveren.HAPI.IntervalDFNode)) {
						addLine(" ||");
						addPart("h_node_set_subtype(" + getCNodeName(n) + ", h_subtype_interval) != 0");
					} else if ((node instanceof COM.garveren.HAPI.BooleanDCNode)
							|| (node instanceof COM.garveren.HAPI.BooleanDDNode)
							|| (node instanceof COM.garveren.HAPI.BooleanDFNode)) {
						addLine(" ||");
						addPart("h_node_set_subtype(" + getCNodeName(n) + ", h_subtype_boolean) != 0");
					}
					addLine(")");
					removeIndent();
					addIndentedLine(retStatement);
					allDefaultLabels = isAllDefaultLabels(node);
					if (!allDefaultLabels || isNumberedNode || isIntervalNode) {
						addLine("{");
						addIndent();
						if (!allDefaultLabels && n2==null) {
							/* State labels are not shared with an earlier node and must be defined */
							labelNodes.put(labelHash, node);
							boolean first = true;
							addPart("static size_t label[] = {");
							for (i = 0; i < count; i++) {
								if (!first)
									addPart(", ");
								addPart(sh.getIndex(node.getStateLabel(i)));
								first = false;
							}
							addLine("};");
						}
						if ((isNumberedNode || isIntervalNode) && n3==null) {
							/* State values are not shared with an earlier node and must be defined */
							valueNodes.put(valueHash, node);
							double value = 0.0;
							addPart("static h_number_t value[] = {");
							boolean first = true;
							for (i = 0; i < count + ((isIntervalNode) ? 1 : 0); i++) {
								if (!first)
									addPart(", ");
								if ((node instanceof COM.garveren.HAPI.NumberedDDNode))
									value = ((COM.garveren.HAPI.NumberedDDNode)node).getStateValue(i);
								else if ((node instanceof COM.garveren.HAPI.NumberedDCNode))
									value = ((COM.garveren.HAPI.NumberedDCNode)node).getStateValue(i);
								else if ((node instanceof COM.garveren.HAPI.NumberedDFNode))
									value = ((COM.garveren.HAPI.NumberedDFNode)node).getStateValue(i);
								else if ((node instanceof COM.garveren.HAPI.IntervalDDNode))
									value = ((COM.garveren.HAPI.IntervalDDNode)node).getStateValue(i);
								else if ((node instanceof COM.garveren.HAPI.IntervalDCNode))
									value = ((COM.garveren.HAPI.IntervalDCNode)node).getStateValue(i);
								else if ((node instanceof COM.garveren.HAPI.IntervalDFNode))
									value = ((COM.garveren.HAPI.IntervalDFNode)node).getStateValue(i);
								String valueStr = "";
								if ((value == COM.garveren.HAPI.Domain.INFINITY()) || (value == Double.POSITIVE_INFINITY))
									valueStr = "h_infinity";
								else if ((value == -COM.garveren.HAPI.Domain.INFINITY()) || (value == Double.NEGATIVE_INFINITY))
									valueStr = "-h_infinity";
								else
									valueStr = printDouble(value);
								addPart(valueStr);
								first = false;
							}
							addLine("};");
						}

						/* Transfer state labels and/or values to node */
						boolean firstExpression = true;
						// When labels are default and not shared, interval nodes run the loop
						// through index count, so the upper bound is set inside it. Otherwise a
						// separate statement after the loop sets it.
						if (n2==null && allDefaultLabels && isIntervalNode)
							addLine("for (i = 0; i <= " + count + "; ++i) {");
						else
							addLine("for (i = 0; i < " + count + "; ++i) {");
						addIndent();
						addPart("if (");
						if (n2!=null) {
							firstExpression = false;
							addPart("h_node_set_state_label(" + getCNodeName(n) + ", i, h_node_get_state_label(" + getCNodeName(n2) + ", i)) != 0");
						} else if (!allDefaultLabels) {
							firstExpression = false;
							addPart("h_node_set_state_label(" + getCNodeName(n) + ", i, (h_string_t)s[label[i]]) != 0");
						}
						if (n3!=null) {
							if (!firstExpression)
								addPart(" || ");
							firstExpression = false;
							addLine("h_node_set_state_value(" + getCNodeName(n) + ", i, h_node_get_state_value(" + getCNodeName(n3) + ", i)) != 0)");
						} else if (isNumberedNode || isIntervalNode) {
							if (!firstExpression)
								addPart(" || ");
							firstExpression = false;
							addLine("h_node_set_state_value(" + getCNodeName(n) + ", i, value[i]) != 0)");
						} else {
							addLine(")");
						}
						// retStatement sits under the loop's if, so any failing setter ends the
						// generated function.
						addIndentedLine(retStatement);
						removeIndent();
						addLine("}");
						if (isIntervalNode && (n2 != null || !allDefaultLabels)) {
							addPart("if (");
							if (n3==null) {
								addLine("h_node_set_state_value(" + getCNodeName(n) + ", " + count + ", value[" + count + "]) != 0)");
							} else {
								addLine("h_node_set_state_value(" + getCNodeName(n) + ", " + count + ", h_node_get_state_value(" + getCNodeName(n3) + ", " + count + ")) != 0)");
							}
							addIndentedLine(retStatement);
						}
						removeIndent();
						addLine("}");
					}
				} else {
					addLine(")");
					removeIndent();
					addIndentedLine(retStatement);
				}
				
				// In C any node kind may have a temporal clone. It is created from its master
				// right after the master's own setup.
				COM.garveren.HAPI.Node clone = n.getTemporalClone();
				if (clone!=null) {
					addLine("if ((" + getCNodeName(clone) + " = h_node_create_temporal_clone(" + getCNodeName(n) + ")) == 0 ||");
					addIndentedLine("h_node_set_name(" + getCNodeName(clone) + ", (h_string_t)s[" + sh.getIndex(clone.getName()) + "]) != 0)");
					addIndentedLine(retStatement);
				}
			}
			addLine();

			if (d!=null)
				addLine("//structure domain");
			if (cls!=null)
				addLine("//structure class " + cls.getName());
			
			for (COM.garveren.HAPI.Node n : instanceNodes) {
				COM.garveren.HAPI.InstanceNode in = (COM.garveren.HAPI.InstanceNode)n;
				// For each input of the instance's class that is bound to a node here, the binding
				// is emitted.
				for (COM.garveren.HAPI.Node ci : in.getInstanceClass().getInputs()) {
					COM.garveren.HAPI.Node inputNode = in.getInput(ci);
					if (inputNode!=null) {
						addLine("if (h_node_set_input(" + getCNodeName(in) + ", " + getCNodeName(ci) + ", " + getCNodeName(inputNode) + ") != 0)");
						addIndentedLine(retStatement);
					}
				}
			}
			
			for (COM.garveren.HAPI.Node n : aNM.getNodes()) {
				NodeList parents = n.getParents();
				reorderDiscreteNodesInList(parents);
				for (COM.garveren.HAPI.Node p : parents) {
					p.getMaster();
					addLine("if (h_node_add_parent(" + getCNodeName(n) + ", " + getCNodeName(p) + ") != 0)");
					addIndentedLine(retStatement);
				}
			}
			addLine();

			if (d!=null)
				addLine("//parameters domain");
			if (cls!=null)
				addLine("//parameters class " + cls.getName());

			// Reset for each model's parameter section, so the first empty model of each section
			// writes the terminator.
			boolean printedEmptyModel = false;
			for (COM.garveren.HAPI.Node n : aNM.getNodes()) {
				if (n.getMaster()!=null)
					continue;
				if (n instanceof COM.garveren.HAPI.UtilityNode || n instanceof COM.garveren.HAPI.DiscreteNode) {
					COM.garveren.HAPI.Model model = n.getModel();
					if (!is_table_generator && !(n instanceof COM.garveren.HAPI.DiscreteFunctionNode)
						|| model == null || !model.isAlive()) {
						COM.garveren.HAPI.Table table = n.getTable();
						// All-default tables are not written but are recorded; the check below
						// keeps them from ever becoming a copy source.
						if (isAllDefaultTableValues(table, n)) {
							Integer tableHash = computeTableHash(table);
							COM.garveren.HAPI.Node n2 = tableNodes.get(tableHash);
							if (n2==null)
								tableNodes.put(tableHash, n);
						} else {
							// The condition stays open. It is closed at once for new data, or
							// extended to fetch the source node's table when data is shared.
							addPart("if ((t = h_node_get_table(" + getCNodeName(n) + ")) == 0 || (d = h_table_get_data(t)) == 0");
							
							Integer tableHash = computeTableHash(table);
							COM.garveren.HAPI.Node n2 = tableNodes.get(tableHash);
							// The hash only picks a candidate; checkIdenticalTables confirms the
							// data before the earlier node's table is reused. A node whose table
							// was not written cannot be the source.
							if (n2!=null && (!checkIdenticalTables(table, n2.getTable()) || isAllDefaultTableValues(n2.getTable(), n2)))
								n2 = null;

							if (n2==null) {
								addLine(")");
								addIndentedLine(retStatement);
								tableNodes.put(tableHash, n);
								addLine("{");
								addIndent();
								for (ArrayRegion r : writeOutArrayInitializer(
									"static h_number_t data[] = ", table, prefixKeyword,
									minRepeat, maxRepeatArrayLength,
									n instanceof COM.garveren.HAPI.DiscreteNode, n instanceof COM.garveren.HAPI.UtilityNode))
								{
									if (r.repeatValue != null) {
										// Offsets of 0 and counts of 1 are left out of the text. A
										// step at table index 0 that copies 5 values from data at
										// 3 becomes "memcpy(d, data+3, sizeof(h_number_t)*5);".
										if (r.times==1)
											addLine("memcpy(d" + (r.tableIndex!=0 ? "+" + r.tableIndex : "") + ", " + getCName(r.repeatValue) + ", sizeof(h_number_t)*" + r.count + ");");
										else {
											// The loop copies the same arr_ array times times into
											// adjacent blocks of count entries. With times 2 and
											// count 32 at index 10, it fills d[10] through d[73].
											addLine("for (i = 0; i < " + r.times + "; i++)");
											addIndentedLine("memcpy(d" + (r.tableIndex!=0 ? "+" + r.tableIndex : "") + "+i*" + r.count + ", " + getCName(r.repeatValue) + ", sizeof(h_number_t)*" + r.count + ");");
										}
									} else {
										addLine("memcpy(d" + (r.tableIndex!=0 ? "+" + r.tableIndex : "") + ", data" + (r.arrayIndex!=0 ? "+" + r.arrayIndex : "") + ", sizeof(h_number_t)" + ((r.count!=1) ? "*" + r.count : "") + ");");
									}
								}
								removeIndent();
								addLine("}");
							} else {
								// t now points to the source node's table while d still holds this
								// node's data pointer.
								addLine("|| (t = h_node_get_table(" + getCNodeName(n2) + ")) == 0)");
								addIndentedLine(retStatement);
								addLine("{");
								addIndent();
								addLine("h_number_t* data;");
								addLine("if ((data = h_table_get_data(t)) == 0)");
								addIndentedLine(retStatement);
								// Copies the whole table from the earlier identical node.
								addLine("memcpy(d, data, sizeof(h_number_t)" + ((table.getSize()!=1) ? "*" + table.getSize() : "") + ");");
								removeIndent();
								addLine("}");
							}
						}
					} else {
						int modelIter = 0;
						for (COM.garveren.HAPI.Node a : model.getNodes()) {
							addLine("node_buffer[" + (modelIter++) + "] = " + getCNodeName(a) + ";");
							printedEmptyModel = false;
						}
						// After an empty model the buffer's first slot already holds 0, so a
						// following empty model does not write it again.
						if (!printedEmptyModel) {
							addLine("node_buffer[" + modelIter + "] = 0;");
							printedEmptyModel = modelIter==0;
						}
						addLine("if ((model = h_node_new_model(" + getCNodeName(n) + ", node_buffer)) == 0)");
						addIndentedLine(retStatement);
						for (int i=0, l=model.getSize(); i<l; ++i) {
							addLine("if ((expr = h_string_parse_expression((h_string_t)s[" + sh.getIndex(model.getExpression(i).expressionToString()) + "], model, 0, 0)) == 0)");
							addIndentedLine(retStatement);

							addLine("if (h_model_set_expression(model, " + i + ", expr) != 0)");
							addIndentedLine(retStatement);
						}
						long nSamples = model.getNumberOfSamplesPerInterval();
						if (nSamples != 25) {
							addLine("if (h_model_set_number_of_samples_per_interval(model, " + nSamples + ") != 0)");
							addIndentedLine(retStatement);
						}
					}
				} else if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
					COM.garveren.HAPI.ContinuousChanceNode cNode = (COM.garveren.HAPI.ContinuousChanceNode)n;
					long count = getDiscreteConfigurationsCount(cNode);
					ArrayList<COM.garveren.HAPI.ContinuousChanceNode> parents = getCGParents(cNode);
					String cDataName = cNodeArrayNames.get(cNode);
					// i runs over discrete configurations while j steps through the parameter
					// array in getCGTable order.
					addLine("for (i = j = 0; i < " + count + "; ++i) {");
					addIndent();
					addLine("if (h_node_set_alpha(" + getCNodeName(n) + ", " + cDataName + "[j++], i) != 0 ||");
					addIndent();
					addPart("h_node_set_gamma(" + getCNodeName(n) + ", " + cDataName + "[j++], i) != 0");
					if (parents.size()>0)
						for (COM.garveren.HAPI.ContinuousChanceNode p : parents) {
							addLine(" ||");
							addPart("h_node_set_beta(" + getCNodeName(n) + ", " + cDataName + "[j++], " + getCNodeName(p) + ", i) != 0");
						}
					addLine(")");
					removeIndent();
					addIndentedLine(retStatement);
					removeIndent();
					addLine("}");
				} else if (n instanceof COM.garveren.HAPI.FunctionNode) {
					COM.garveren.HAPI.FunctionNode fNode = (COM.garveren.HAPI.FunctionNode)n;
					COM.garveren.HAPI.Model model = fNode.getModel();
					if (model != null && model.isAlive()) {
						int modelIter = 0;
						for (COM.garveren.HAPI.Node a : model.getNodes()) {
							addLine("node_buffer[" + (modelIter++) + "] = " + getCNodeName(a) + ";");
							printedEmptyModel = false;
						}
						if (!printedEmptyModel) {
							addLine("node_buffer[" + modelIter + "] = 0;");
							printedEmptyModel = modelIter==0;
						}
						addLine("if ((model = h_node_new_model(" + getCNodeName(n) + ", node_buffer)) == 0)");
						addIndentedLine(retStatement);
						for (int i=0, l=model.getSize(); i<l; ++i) {
							addLine("if ((expr = h_string_parse_expression((h_string_t)s[" + sh.getIndex(model.getExpression(i).expressionToString()) + "], model, 0, 0)) == 0)");
							addIndentedLine(retStatement);
							addLine("if (h_model_set_expression(model, " + i + ", expr) != 0)");
							addIndentedLine(retStatement);
						}
					}
				}

				addLine();
			}
		}
		
		if (nm instanceof Domain) {
			addLine("//triangulate domain");
			int iter = 0;
			for (COM.garveren.HAPI.Node n : ((Domain)nm).getEliminationOrder()) {
				addLine("node_buffer[" + (iter++) + "] = " + getCNodeName(n) + ";");
			}
			// The 0 entry ends the list for h_domain_triangulate_with_order.
			addLine("node_buffer[" + iter + "] = 0;");
			addLine("if (h_domain_triangulate_with_order(domain, node_buffer) != 0)");
			addIndentedLine("return domain;");
			
			addLine();
			addLine("return domain;");
		} else {
			addLine("return cc;");
		}
		removeIndent();
		addLine("}");
		addLine();
		return result.toString();
	}

	/**
	 * Collects strings once each, in order of first addition, and gives each its index in the
	 * generated s[] array. The key is the raw string; the stored text is its escaped and, for
	 * expressions, compressed form. writeArray prints the stored texts in index order through the
	 * outer class's addPart, so they land in the same result buffer.
	 */
	private class StringStore
	{
		/**
		 * Next free index; it always equals array.size().
		 */
		private int count = 0;
		/**
		 * Maps each raw string to its index in the emitted array.
		 */
		private java.util.HashMap<String, Integer> indexes = new java.util.HashMap<String, Integer>();
		/**
		 * Escaped texts in index order, as written by writeArray.
		 */
		private java.util.ArrayList<String> array = new java.util.ArrayList<String>();

		/**
		 * Number of distinct strings, which is the declared length of the generated array.
		 */
		public int getCount()
		{
			return count;
		}

		public void addNodeNameStrings(COM.garveren.HAPI.NodeList n) throws COM.garveren.HAPI.ExceptionGarveren
		{
			for (COM.garveren.HAPI.Node node : n)
				addString(node.getName());
		}

		public void addStateLabelStrings(COM.garveren.HAPI.NodeList n) throws COM.garveren.HAPI.ExceptionGarveren
		{
			for (COM.garveren.HAPI.Node node : n) {
				// Labels are added only for nodes with non-default labels, the same nodes whose
				// label arrays the generators emit.
				if (node instanceof COM.garveren.HAPI.DiscreteNode && !isAllDefaultLabels((COM.garveren.HAPI.DiscreteNode)node)) {
					COM.garveren.HAPI.DiscreteNode n2 = (COM.garveren.HAPI.DiscreteNode)node;
					int count = n2.getNumberOfStates();
					for (int i = 0; i < count; i++) {
						n2.getStateLabel(i);
						addString(n2.getStateLabel(i));
					}
				}
			}
		}

		/**
		 * Adds the expressions of live models on utility and discrete nodes. When
		 * discreteFunctionNodes is false, only discrete function nodes count; the callers pass
		 * is_table_generator here.
		 */
		public void addDiscreteExpressionStrings(COM.garveren.HAPI.NodeList n, boolean discreteFunctionNodes) throws COM.garveren.HAPI.ExceptionGarveren
		{
			for (COM.garveren.HAPI.Node node : n) {
				if (!((node instanceof COM.garveren.HAPI.UtilityNode) || (node instanceof COM.garveren.HAPI.DiscreteNode)))
					continue;
				if (!(discreteFunctionNodes || (node instanceof COM.garveren.HAPI.DiscreteFunctionNode)))
					continue;
				COM.garveren.HAPI.Model model = node.getModel();
				if (model != null && model.isAlive()) {
					for (int i=0, l=model.getSize(); i<l; ++i) {
						String expression = model.getExpression(i).expressionToString();
						addString(expression, compressExpression(expression));
					}
				}
			}
		}
		
		/**
		 * Adds the expressions of every function node that has a model, without checking isAlive.
		 */
		public void addFunctionExpressionStrings(COM.garveren.HAPI.NodeList n) throws COM.garveren.HAPI.ExceptionGarveren
		{
			for (COM.garveren.HAPI.Node node : n) {
				if (node instanceof COM.garveren.HAPI.FunctionNode) {
					COM.garveren.HAPI.Model model = node.getModel();
					if (model == null)
						continue;
					for (int i=0, l=model.getSize(); i<l; ++i) {
						String expression = model.getExpression(i).expressionToString();
						addString(expression, compressExpression(expression));
					}
				}
			}
		}
		
		/**
		 * Only classes have names to add; a domain in the list adds nothing.
		 */
		public void addClassNames(ArrayList<NetworkModel> nmList) throws ExceptionGarveren
		{
			for (NetworkModel aNM : nmList) {
				if (aNM instanceof COM.garveren.HAPI.Class)
					addString(((COM.garveren.HAPI.Class)aNM).getName());
			}
		}

		public void addString(String s)
		{
			addString(s, s);
		}

		/**
		 * The first addition of a key wins, and later additions of the same key are ignored even
		 * if their text differs. Null keys are dropped.
		 */
		public void addString(String s, String s2)
		{
			if (s==null)
				return;
			Integer i = indexes.get(s);
			if (i==null) {
				// The stored index is the string's position in the emitted array, because count
				// and array grow together.
				indexes.put(s, new Integer(count++));
				array.add(escape(s2));
			}
		}

		/**
		 * Every string looked up must have been added first. Otherwise indexes.get returns null
		 * and unboxing it throws NullPointerException.
		 */
		public int getIndex(String s)
		{
			return indexes.get(s).intValue();
		}

		/**
		 * Writes {"a", "b"} with each stored text in quotes; the texts were already escaped when
		 * they were added.
		 */
		public void writeArray()
		{
			addPart('{');
			int c = array.size();
			for (int i=0; i<c; ++i) {
				if(i != 0)
					addPart(", ");
				addPart('"');
				addPart(array.get(i));
				addPart('"');
			}
			addPart('}');
		}
	}
}
