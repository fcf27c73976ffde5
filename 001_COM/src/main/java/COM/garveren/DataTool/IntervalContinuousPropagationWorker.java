package COM.garveren.DataTool;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIUtils;

import java.util.regex.Pattern;

/**
 * Handles propagation to an observed interval continuous node. The header in
 * questions has the form [INTERVAL[a,b]]P(<eos>) where a and b are the left and
 * right hand side of an interval respectively.
 */
class IntervalContinuousPropagationWorker implements BatchPropagationRecognizer {
	private DataSet data;
	private Domain domain;
	private Pattern pat;
	/**
	 * The opening text of every interval column name; readFirstValueFromHeader takes the lower
	 * bound from just after it.
	 */
	public static String HEADER_BEGIN_TOKEN = "[INTERVAL[";
	public static String HEADER = "\\[INTERVAL\\[[0-9]*\\.?[0-9]*,[0-9]*\\.?[0-9]*\\]\\]";
	/**
	 * A node name starts with a letter or underscore, and may then hold letters, underscores, dots
	 * and digits, e.g. "a_1.b".
	 */
	public static String NODENAME = "[a-zA-Z_]+[a-zA-Z_.\\d]*";
	private static String PATTERN = HEADER + "P\\((" + NODENAME + ")\\)";
	/**
	 * Prepares computing evidence propagation to interval continuous variables
	 * given evidence on continuous variables.
	 * 
	 * @param theDomain
	 *            the domain
	 * @param theDataSet
	 *            the data set that is monitored
	 */
	public IntervalContinuousPropagationWorker(Domain theDomain, DataSet theDataSet) {
		data = theDataSet;
		domain = theDomain;
		pat = Pattern.compile(PATTERN);
	}

	
	/**
	 * Recognizes that a particular column with name cn wants an interval
	 * continuous variable to be monitored.
	 * 
	 * Requirements-versus-implementation of matching result: The information
	 * can be obtained by pattern matching, however this implementation only
	 * confirms the pattern, but will incorrectly accept other wrong names, such
	 * as [INTERVAL[1,2]]P((=) (ID Oh My) ).
	 */
	public boolean matchesColumnName(String cn) {
		// A name that passes here but names no continuous chance node still gets no reader,
		// because getPropagator returns null when extractNode finds no such node.
		return cn.startsWith(HEADER_BEGIN_TOKEN) && cn.endsWith(")") && cn.indexOf("]]")>=0;
	}

	/**
	 * Extracts the first value from a column name on the form
	 * [INTERVAL[a,b]]P(<eos>). The value "-inf" stands for minus infinity.
	 * 
	 * @param cn
	 *            the column name
	 * @return the value is a
	 */
	private double readFirstValueFromHeader(final String cn) {
		// The lower bound is the text between the token and the first comma, e.g.
		// "[INTERVAL[-inf,2.5]]P(x)" gives "-inf". Text that is not a number makes Double.valueOf
		// throw, and read turns that into an empty cell.
		final String numberString = cn.substring(cn.indexOf(HEADER_BEGIN_TOKEN)
				+ HEADER_BEGIN_TOKEN.length(), cn.indexOf(','));
		if (numberString.equals("-inf")) {
			return new Double(-Domain.INFINITY());
		}
		return Double.valueOf(numberString);
	}

	/**
	 * Extracts the second value from a column name on the form
	 * [INTERVAL[a,b]]P(<eos>). The value "inf" stands for infinity.
	 * 
	 * @param cn
	 *            the column name
	 * @return the value is b
	 */
	private double readSecondValueFromHeader(final String cn) {
		// The upper bound runs from after the first comma to the first ']', which closes the
		// interval because the token holds only '['. In "[INTERVAL[-inf,2.5]]P(x)" this is "2.5".
		final String numberString = cn.substring(cn.indexOf(',') + 1, cn
				.indexOf(']'));
		if (numberString.equals("inf")) {
			return new Double(Domain.INFINITY());
		}
		return Double.valueOf(numberString);
	}

	/**
	 * Extracts the node name <eos> from a column name on the form
	 * [INTERVAL[a,b]]P(<eos>).
	 * 
	 * Requires: cn having the correct format
	 * 
	 * @param cn
	 *            the column name
	 * @return the node named <eos> if it is a continuous chance node, otherwise null
	 */
	private Node extractNode(String cn) throws ExceptionGarveren {
		// The node name is the text between the first '(' and the first ')', so it can contain
		// neither character. "[INTERVAL[1,2]]P(x)" gives "x".
		final int right = cn.indexOf(')');
		final int left = cn.indexOf('(');
		String nodeName = cn.substring(left + 1, right);

		Node n = null;
		final Node m = domain.getNodeByName(nodeName);
		if ((m != null) && ((m instanceof ContinuousChanceNode))) {
			n = m;
		}
		assert (n == null || (n != null && n instanceof ContinuousChanceNode));
		return n;
	}

	/**
	 * Prepares a belief computation for the column with the given number.
	 */
	public BeliefReader getPropagator(final int propColNumber) throws ExceptionGarveren {
		BeliefReader r = null;
		// The column name is kept by the reader, and both bounds are parsed from it again on every
		// row.
		final String col = data.getColumnName(propColNumber);
		if (matchesColumnName(col)) {
			// This cast cannot fail, since extractNode returns either null or a
			// ContinuousChanceNode.
			final ContinuousChanceNode n = (ContinuousChanceNode) extractNode(col);
			if (n != null) {
				r = new BeliefReader() {

					public void read(int currRow, boolean success)
							throws ExceptionGarveren {
						if (success) {
							// Any exception while parsing the bounds or computing the probability
							// leaves this row's cell empty, and the rest of the batch goes on.
							try {
								double firstValue = readFirstValueFromHeader(col);
								double secondValue = readSecondValueFromHeader(col);
								double p = n.getDistribution()
										.computeProbabilityOfInterval(
												firstValue, secondValue);

								data.setDataItem(currRow, propColNumber,
										GarverenGUIUtils
												.printDouble(p, Garveren.mainFrame.getPreferences().precision));
							} catch (final Exception e) {
								data.setDataItem(currRow, propColNumber, null);
							}
						} else {
							// When propagation fails for a row, the cell is cleared instead of
							// keeping an old value.
							data.setDataItem(currRow, propColNumber, null);
						}
					}

					public void preparePropagation(long recognizerPropagationId)
							throws ExceptionGarveren {
					}

					public void cleanupAfterPropagation(
							long recognizerPropagationId) throws ExceptionGarveren {
					}

					public BatchPropagationRecognizer getOrigin() {
						return IntervalContinuousPropagationWorker.this;
					}

					public Node getNode() {
						return n;
					}

					public int getState() {
						// Not used
						return -1;
					}
				};

			}
		}
		// Returns null when the name does not match or names no continuous chance node, so callers
		// must check for null.
		return r;
	}
	
}
