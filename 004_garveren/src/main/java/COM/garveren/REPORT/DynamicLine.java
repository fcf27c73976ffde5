/*
 * Swing component that lets a user set up one repeated table line of a report. The line has a
 * number of columns, each with a header string, a relative width and a Field naming the value to
 * show. It also holds an InclusionRule tree that decides which rows are included, plus sort
 * settings and a row limit. Every setter that changes columns, headers, widths or the rule calls
 * updateStats, which rebuilds the preview: the header row above the field row, with the rule's
 * text underneath. setNumberOfColumns keeps the three per-column lists the same length as
 * numberOfColumns. The per-index setters only replace entries that already exist, so the column
 * count must be set first.
 */
package COM.garveren.REPORT;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;


public class DynamicLine extends ReportElement {
	/**
	 * Values for headerSettings; this class only stores and returns the chosen one.
	 */
	public static final int HEADER_HIDE = 0;
	public static final int HEADER_SHOW_ONCE = 1;
	public static final int HEADER_SHOW_EACH_PAGE = 2;

    /**
     * Parallel lists: index i of columns, header and columnWidths all describe column i.
     */
    protected ArrayList<Field> columns = new ArrayList<Field> ();
    protected ArrayList<String> header = new ArrayList<String> ();
	protected int headerSettings = HEADER_SHOW_ONCE;
    protected ArrayList<Float> columnWidths = new ArrayList<Float> ();
	protected int numberOfColumns = 0;
	/**
	 * The default rule accepts every row and shows as "TRUE" in the preview.
	 */
	protected InclusionRule rule = new EverythingRule ();

	protected int font = 2;
	protected int fontSize = 12;

	/**
	 * Sorting is either by a belief node and state or by a data column; each setter clears the
	 * other choice, and a state of -1 means no node sort.
	 */
	public String sortBeliefNodeName = null;
	public int sortBeliefState = -1;
	public String sortColumn = null;
	public boolean sortAscending = true;

	protected int maxLines = 0;

    private JPanel fieldPanel;
    private JPanel statsPanel;

	public DynamicLine () {
		// Two equal rows: the field preview on top, the rule text below.
		setLayout (new GridLayout (2, 1));
		fieldPanel = new JPanel ();
		fieldPanel.setOpaque (false);
		statsPanel = new JPanel ();
		statsPanel.setOpaque (false);
		add (fieldPanel);
		add (statsPanel);
        // Fills the panels straight away, so a new line shows an empty grid and "Include when:
        // TRUE".
        updateStats ();
		setBackground (Color.white);
	}

	private void updateStats () {
		// Rebuilds from scratch, so repeated calls never leave stale cells behind.
		fieldPanel.removeAll ();

		// Layout.
		if (this.numberOfColumns > 0) {
			VariableGridLayout layout =
				new VariableGridLayout (2, numberOfColumns);
			// Widths are relative: 1, 1 and 2 add up to 4, which gives column fractions of 0.25,
			// 0.25 and 0.5.
			float width = 0.0f;
			for (Float w : columnWidths) {
				width += w.floatValue ();
			}
			for (int i = 0; i < numberOfColumns; ++i) {
				layout.setColFraction
					(i, (1.0 / width) * columnWidths.get (i).floatValue ());
			}
			fieldPanel.setLayout (layout);
		}

		// Header.
		for (String s : this.header) {
			JPanel p = new JPanel (new GridLayout (1, 1));
			p.setOpaque (false);
			p.setBorder (BorderFactory.createLineBorder(Color.BLACK));
			p.add (new JLabel (s));
			fieldPanel.add (p);
		}

		// Columns.
        for (Field f : columns) {
			JPanel p = new JPanel (new GridLayout (1, 1));
			p.setOpaque (false);
			p.setBorder (BorderFactory.createLineBorder(Color.BLACK));
			// An unset column holds null, which string concatenation shows as "null".
			p.add (new JLabel ("" + f));
			fieldPanel.add (p);
		}

		// Rule statistics.
        statsPanel.removeAll ();
        statsPanel.add (new JLabel ("Include when: " + rule.toString ()));
        // Needed so Swing lays out the newly added children.
        validate ();
	}

	public void setLineFont (int font, int fontSize) {
		this.font = font;
		this.fontSize = fontSize;
	}

	public int getLineFont() { return font; }
	public int getLineFontSize() { return fontSize; }

	public void setSortBeliefNode (String nodeName,
								   int state,
								   boolean ascending) {
		sortBeliefNodeName = nodeName;
		sortBeliefState = state;
		sortColumn = null;
		sortAscending = ascending;
	}

	public void setSortColumn (String columnName, boolean ascending) {
		sortBeliefNodeName = null;
		sortBeliefState = -1;
		sortColumn = columnName;
		sortAscending = ascending;
	}

	/**
	 * True once either setSortBeliefNode with a non-null name or setSortColumn with a non-null
	 * name has been called.
	 */
	public boolean sortingHasBeenSpecified () {
		return sortBeliefNodeName != null || sortColumn != null;
	}

	public int getMaxLines() {
		return maxLines;
	}

	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	@Override
	public Element render (Report report,
                           Document document,
                           PdfWriter writer) {
		return null;
	}

	public InclusionRule getRule () { return rule; }

	public void setRule (InclusionRule rule) {
		this.rule = rule;
        updateStats ();
	}

	/**
	 * Shrinks by removing from the end: going from 3 to 1 removes index 2 and then index 1 of each
	 * list. Grows by appending empty columns with a null field, an empty header and width 1.0. A
	 * negative n shrinks the line to zero columns.
	 */
	public void setNumberOfColumns (int n) {
		while (numberOfColumns > n) {
			columns.remove (--numberOfColumns);
			header.remove (numberOfColumns);
			columnWidths.remove (numberOfColumns);
		}
		while (n > numberOfColumns) {
			++numberOfColumns;
			columns.add (null);
			header.add ("");
			columnWidths.add (new Float (1.0f));
		}
        updateStats ();
	}

	public int getNumberOfColumns () { return numberOfColumns; }

	public void setHeaderSettings (int s) { headerSettings = s; }
	public int getHeaderSettings() { return headerSettings; }

	/**
	 * Replaces column i in place; i must be below numberOfColumns, or remove throws
	 * IndexOutOfBoundsException and nothing changes.
	 */
	public void setField (int i, Field f) {
        columns.remove (i);
        columns.add (i, f);
        updateStats ();
	}

	public Field getField (int i) {
		return columns.get (i);
	}

	/**
	 * Same replace-in-place rule as setField, applied to the relative width used by updateStats.
	 */
	public void setColWidth (int i, float w) {
        columnWidths.remove (i);
        columnWidths.add (i, new Float (w));
        updateStats ();
	}

	public float getColWidth (int i) {
		return columnWidths.get (i).floatValue ();
	}

	/**
	 * Same replace-in-place rule, applied to the header shown in the preview's first row.
	 */
	public void setHeaderString (int i, String s) {
		header.remove (i);
		header.add (i, s);
        updateStats ();
	}

	public String getHeaderString (int i) {
		return header.get (i);
	}

	/**
	 * What a column shows; toString supplies the text for the column's preview cell.
	 */
	public abstract class Field {
		public abstract Element render (int fontSize);
		public abstract String toString ();
	}

	public class SingleStateBeliefField extends Field {
		public String nodeName;
		public int state;
		public SingleStateBeliefField (String nodeName, int state) {
			this.nodeName = nodeName;
			this.state = state;
		}

		public Element render (int fontSize) {
		    return null;
		}

		public String toString () {
			// For example, node "Rain" with state 1 shows as "P(Rain=#1)".
			return "P(" + nodeName + "=#" + state + ")";
		}
	}

	public class HighestBeliefState extends Field {
		public String nodeName;
		public HighestBeliefState (String nodeName) {
			this.nodeName = nodeName;
		}

		public Element render (int fontSize) {
            return null;
		}

		public String toString () {
			return "arg max P(" + nodeName + ")";
		}
	}

	public class CaseState extends Field {
		public String nodeName;
		public CaseState (String nodeName) {
			this.nodeName = nodeName;
		}

		public Element render (int fontSize) {
            return null;
		}

		public String toString () {
			return "CASE(" + nodeName + ")";
		}
	}

	public class DataFileValue extends Field {
		public String dataColumnName;
		public DataFileValue (String dataColumnName) {
			this.dataColumnName = dataColumnName;
		}

		public Element render (int fontSize) {
            return null;
		}

		public String toString () {
			return "value [" + dataColumnName + "]";
		}
	}

	public class UserInputValue extends Field {
		public String userFieldName;
		public UserInputValue (String userFieldName) {
			this.userFieldName = userFieldName;
		}

		public Element render (int fontSize) {
            return null;
		}

		public String toString () {
			return "input [" + userFieldName + "]";
		}
	}

	/**
	 * Field and rule classes are inner, non-static classes, so each instance needs an enclosing
	 * DynamicLine; these factory methods supply this one.
	 */
	public SingleStateBeliefField createSingleStateBeliefField
		(String nodeName, int state) {
		return new SingleStateBeliefField (nodeName, state);
	}

	public HighestBeliefState createHighestBeliefState (String nodeName) {
		return new HighestBeliefState (nodeName);
	}

	public CaseState createCaseState (String nodeName) {
		return new CaseState (nodeName);
	}

	public DataFileValue createDataFileValue (String dataColumnName) {
		return new DataFileValue (dataColumnName);
	}

	public UserInputValue createUserInputValue (String dataColumnName) {
		return new UserInputValue (dataColumnName);
	}

	/**
	 * evaluate receives parallel arrays: beliefs[i][s] is node nodeNames[i]'s belief for state s,
	 * and columnValues[i] is the value in column columnNames[i].
	 */
	public abstract class InclusionRule {
		public abstract boolean evaluate
			(String[] nodeNames, double[][] beliefs,
			 String[] columnNames, String[] columnValues);
		public abstract String toString ();
	}

	public class EverythingRule extends InclusionRule {
		public boolean evaluate
			(String[] nodeNames, double[][] beliefs,
			 String[] columnNames, String[] columnValues) {
			return true;
		}

		public String toString () {
			return "TRUE";
		}
	}

	public class BeliefRule extends InclusionRule {
		public String nodeName;
		public int stateNumber;
		public double beliefThreshold;

		public BeliefRule (String nodeName, int stateNumber, double beliefThreshold) {
			this.nodeName = nodeName;
			this.stateNumber = stateNumber;
			this.beliefThreshold = beliefThreshold;
		}

		/**
		 * Uses the first node whose name matches; if no node matches, the row is excluded.
		 */
		public boolean evaluate
			(String[] nodeNames, double[][] beliefs,
			 String[] columnNames, String[] columnValues) {
			int index = -1;
			for (int i = 0; i < nodeNames.length; ++i) {
				if (nodeNames [i].equals (nodeName)) {
					index = i;
					break;
				}
			}
			if (index == -1) {
				return false;
			}

			// Strict comparison: a belief equal to the threshold does not pass.
			if (beliefs [index][stateNumber] > beliefThreshold) {
				return true;
			}
			return false;
		}

		public String toString () {
			return "P(" + nodeName + "=#" + stateNumber + ") > " + beliefThreshold;
		}
	}

	public class DataFileValueEquals extends InclusionRule {
		public String dataColumnName;
		public String equals;
		public DataFileValueEquals (String dataColumnName, String equals) {
			this.dataColumnName = dataColumnName;
			this.equals = equals;
		}

		/**
		 * First matching column wins; its value must equal the stored string exactly, with case
		 * counting, and a missing column gives false.
		 */
		public boolean evaluate
			(String[] nodeNames, double[][] beliefs,
			 String[] columnNames, String[] columnValues) {
			int index = -1;
			for (int i = 0; i < columnNames.length; ++i) {
				if (columnNames [i].equals (dataColumnName)) {
					index = i;
					break;
				}
			}
			if (index == -1) {
				return false;
			}

			if (columnValues [index].equals (equals)) {
				return true;
			}
			return false;
		}

		public String toString () {
			return "COL(" + dataColumnName + ") == '" + equals + "'";
		}
	}

	public class DataFileValueGreaterThan extends InclusionRule {
		public String dataColumnName;
		public String value;
		public DataFileValueGreaterThan (String dataColumnName, String value) {
			this.dataColumnName = dataColumnName;
			this.value = value;
		}

		public String toString () {
			try {
				Double.parseDouble (value);
				return "COL(" + dataColumnName + ") > " + value;
			} catch (Exception ex) {
				return "COL(" + dataColumnName + ") > '" + value + "'";
			}
		}

		/**
		 * When the stored value parses as a number, the comparison is numeric, and a column value
		 * that does not parse makes the rule false. Otherwise the two strings are compared
		 * character by character.
		 */
		public boolean evaluate
			(String[] nodeNames, double[][] beliefs,
			 String[] columnNames, String[] columnValues) {
			int index = -1;
			for (int i = 0; i < columnNames.length; ++i) {
				if (columnNames [i].equals (dataColumnName)) {
					index = i;
					break;
				}
			}
			if (index == -1) {
				return false;
			}

			double d = 0.0;
			boolean dataIsNumeric = false;

			try {
				d = Double.parseDouble (value);
				dataIsNumeric = true;
				double compare = Double.parseDouble (columnValues [index]);
				if (compare > d) {
					return true;
				}
				return false;
			} catch (Exception ex) {
				// Not numeric
			}

			// Reached only when the stored value parsed as a number but the column value did not.
			if (dataIsNumeric) {
				return false; // column not in correct format.
			}

			// True when the column value sorts after the stored value: stored "b" and column "c"
			// give true, and stored "b" and column "b" give false.
			if (value.compareTo (columnValues [index]) < 0) {
				return true;
			}
			return false;
		}

	}

	public class DataFileValueLessThan extends InclusionRule {
		public String dataColumnName;
		public String value;
		public DataFileValueLessThan (String dataColumnName, String value) {
			this.dataColumnName = dataColumnName;
			this.value = value;
		}

		/**
		 * Numeric bounds are printed bare and text bounds in quotes, for example COL(age) < 30 and
		 * COL(name) < 'm'.
		 */
		public String toString () {
			try {
				Double.parseDouble (value);
				return "COL(" + dataColumnName + ") < " + value;
			} catch (Exception ex) {
				return "COL(" + dataColumnName + ") < '" + value + "'";
			}
		}

		/**
		 * Mirror of DataFileValueGreaterThan: numeric when the stored value parses, false when the
		 * column value then does not, and otherwise a string comparison.
		 */
		public boolean evaluate
			(String[] nodeNames, double[][] beliefs,
			 String[] columnNames, String[] columnValues) {
			int index = -1;
			for (int i = 0; i < columnNames.length; ++i) {
				if (columnNames [i].equals (dataColumnName)) {
					index = i;
					break;
				}
			}
			if (index == -1) {
				return false;
			}

			double d = 0.0;
			boolean dataIsNumeric = false;

			try {
				d = Double.parseDouble (value);
				dataIsNumeric = true;
				double compare = Double.parseDouble (columnValues [index]);
				if (compare < d) {
					return true;
				}
				return false;
			} catch (Exception ex) {
				// Not numeric
			}

			if (dataIsNumeric) {
				return false; // column not in correct format.
			}

			// True when the column value sorts before the stored value: stored "m" and column "a"
			// give true.
			if (value.compareTo (columnValues [index]) > 0) {
				return true;
			}
			return false;
		}

	}

	public class AndRule extends InclusionRule {
		public InclusionRule first;
		public InclusionRule second;
		public AndRule (InclusionRule first, InclusionRule second) {
			this.first = first;
			this.second = second;
		}

		/**
		 * Short-circuits: second is not evaluated when first is false.
		 */
		public boolean evaluate
			(String[] nodeNames, double[][] beliefs,
			 String[] columnNames, String[] columnValues) {
			return (first.evaluate (nodeNames, beliefs,
									columnNames, columnValues)
					&& second.evaluate (nodeNames, beliefs,
										columnNames, columnValues));
		}

		public String toString () {
			return "(" + first.toString () + " AND " + second.toString () + ")";
		}
	}

	public class OrRule extends InclusionRule {
		public InclusionRule first;
		public InclusionRule second;
		public OrRule (InclusionRule first, InclusionRule second) {
			this.first = first;
			this.second = second;
		}

		/**
		 * Short-circuits: second is not evaluated when first is true.
		 */
		public boolean evaluate
			(String[] nodeNames, double[][] beliefs,
			 String[] columnNames, String[] columnValues) {
			return (first.evaluate (nodeNames, beliefs,
									columnNames, columnValues)
					|| second.evaluate (nodeNames, beliefs,
										columnNames, columnValues));
		}

		public String toString () {
			return "(" + first.toString () + " OR " + second.toString () + ")";
		}
	}

	public class NegateRule extends InclusionRule {
		public InclusionRule rule;
		public NegateRule (InclusionRule rule) {
			this.rule = rule;
		}

		public boolean evaluate
			(String[] nodeNames, double[][] beliefs,
			 String[] columnNames, String[] columnValues) {
			return ! rule.evaluate (nodeNames, beliefs,
									columnNames, columnValues);
		}

		/**
		 * The inner rule's text is always wrapped in parentheses, so nested rules print without
		 * ambiguity.
		 */
		public String toString () {
			return "NOT (" + rule.toString () + ")";
		}
	}

	public EverythingRule createEverythingRule () {
		return new EverythingRule ();
	}

	public BeliefRule createBeliefRule (String nodeName,
										int state,
										double threshold) {
		return new BeliefRule (nodeName, state, threshold);
	}

	public DataFileValueEquals createDataFileValueEquals
		(String dataColumnName, String equals) {
		return new DataFileValueEquals (dataColumnName, equals);
	}

	public DataFileValueGreaterThan createDataFileValueGreaterThan
		(String dataColumnName, String value) {
		return new DataFileValueGreaterThan (dataColumnName, value);
	}

	public DataFileValueLessThan createDataFileValueLessThan
		(String dataColumnName, String value) {
		return new DataFileValueLessThan (dataColumnName, value);
	}

	public AndRule createAndRule (InclusionRule first, InclusionRule second) {
		return new AndRule (first, second);
	}

	public OrRule createOrRule (InclusionRule first, InclusionRule second) {
		return new OrRule (first, second);
	}

	public NegateRule createNegateRule (InclusionRule rule) {
		return new NegateRule (rule);
	}
}
