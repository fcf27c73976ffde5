/*
 * Supplies a BeliefReader for columns named like "[Q25](Weight)". After each successful
 * propagation, the reader writes that percentile of a numeric discrete chance node's distribution,
 * formatted to the main frame's preference precision. The column name is checked against a
 * compiled pattern and then split into the percentile inside the brackets and the node name inside
 * the parentheses. A column yields a reader only if the node exists and is numeric, and the
 * percentile lies strictly between 0 and 100.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NumericDiscreteNode;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIUtils;

import java.util.regex.Pattern;

class QuantileBeliefDiscretePropagationWorker implements
		BatchPropagationRecognizer {
	private DataSet data;

	private Domain domain;

	private Pattern pat;
	public static String HEADER_BEGIN_TOKEN = "[Q";
	/**
	 * The number may have digits on either side of an optional dot, so "[Q.]", "[Q.5]" and "[Q25]"
	 * all match.
	 */
	public static String HEADER = "\\[" + "Q" + "[0-9]*\\.?[0-9]*\\]";
	public static String NODENAME = "[a-zA-Z_]+[a-zA-Z_\\d]*";
	private static String PATTERN = HEADER + "\\((" + NODENAME + ")\\)";

	public QuantileBeliefDiscretePropagationWorker(Domain domain, DataSet data) {
		this.data = data;
		this.domain = domain;

		// Compiled once per worker and reused for every column tested.
		pat = Pattern.compile(PATTERN);
	}

	public boolean matchesColumnName(String columnName) {

		// matches() requires the whole name to fit, so any text after the closing parenthesis
		// rejects the column.
		return pat.matcher(columnName).matches();
	}

	private double readValueFromHeader(String columnName) {

		// For "[Q25](Weight)" this takes the text between "[Q" and the first "]", giving "25".
		String str = columnName.substring(
				columnName.indexOf(HEADER_BEGIN_TOKEN)
						+ HEADER_BEGIN_TOKEN.length(), //
				columnName.indexOf("]"));
		double result;
		try {
			result = Double.valueOf(str);
		} catch (NumberFormatException e) {
			// Text that is not a number, such as "." from "[Q.]", becomes NaN, which then fails
			// the 0 to 100 range check in getPropagator.
			result = Double.NaN;
		}
		return result;
	}

	/**
	 * @param columnName
	 *            The name of the column
	 * @return A node from the column name, or null if the node was not found
	 */
	private Node extractNode(String columnName) throws ExceptionGarveren {
		/* Parse the string */
		String nodeName = columnName.substring(columnName.indexOf("(") + 1,
				columnName.indexOf(")"));

		/* Find the actual node */
		Node node = null;
		Node tempNode = domain.getNodeByName(nodeName);
		if (tempNode != null && tempNode instanceof DiscreteChanceNode) {
			node = tempNode;
		}

		assert node == null
				|| ((node != null) && (node instanceof DiscreteChanceNode));

		/* Return */
		return node;
	}

	public BeliefReader getPropagator(final int columnIndex)
			throws ExceptionGarveren {
		BeliefReader result = null;
		String columnName = data.getColumnName(columnIndex);
		if (matchesColumnName(columnName)) {
			// its a quantile column
			final DiscreteChanceNode n = (DiscreteChanceNode) extractNode(columnName);
			final double quantile = readValueFromHeader(columnName);
			// Both bounds are exclusive: 25 is read as the 0.25 quantile, while 0, 100 and NaN
			// give no reader.
			if (n != null && (n instanceof NumericDiscreteNode)
					&& (quantile > 0 && quantile < 100)) {
				result = new BeliefReader() {

					public void read(int row, boolean propSuccess)
							throws ExceptionGarveren {
						if (propSuccess)
							data.setDataItem(
									row,
									columnIndex,
									GarverenGUIUtils
											.printDouble(
													((NumericDiscreteNode) n)
															.getQuantile(quantile / 100),
													Garveren.mainFrame
															.getPreferences().precision));
						else
							data.setDataItem(row, columnIndex, null);
					}

					public void preparePropagation(long rowIndex)
							throws ExceptionGarveren {
					}

					public void cleanupAfterPropagation(long rowIndex)
							throws ExceptionGarveren {
					}

					public BatchPropagationRecognizer getOrigin() {
						return QuantileBeliefDiscretePropagationWorker.this;
					}

					public Node getNode() {
						return n;
					}

					@Override
					public int getState() {
						return -1;
					}
				};
			}
		}
		return result;
	}
}
