package COM.garveren.HGUI;

import java.util.Vector;

/**
 * Cases read from a data source, held column by column, with the name of the source. A column of
 * case numbers (1, 2, ...) can be put in front for viewing and taken out again.
 */
public class StreamData {

	private static final String CASE_NUMBER_COLUMN = "#";

	private final String sourceName;
	private final Vector<ColumnData> data;
	private boolean caseNumbers = false;

	public StreamData(String sourceName, Vector<ColumnData> data) {
		this.sourceName = sourceName;
		this.data = data;
	}

	public String getSourceName() {
		return sourceName;
	}

	public Vector<ColumnData> getData() {
		return data;
	}

	public String[] getFieldNames() {
		String[] names = new String[data.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = data.get(i).name;
		return names;
	}

	/**
	 * The number of cases.
	 */
	public int getSize() {
		return data.isEmpty() ? 0 : data.get(0).values.size();
	}

	public void createCaseNumbers() {
		if (caseNumbers)
			return;
		Vector<Object> numbers = new Vector<Object>();
		for (int i = 1; i <= getSize(); i++)
			numbers.add(Integer.valueOf(i));
		data.add(0, new ColumnData(CASE_NUMBER_COLUMN, numbers));
		caseNumbers = true;
	}

	public void removeCaseNumbers() {
		if (caseNumbers)
			data.remove(0);
		caseNumbers = false;
	}

	/**
	 * The values of one field, one per case.
	 */
	public static class ColumnData {
		final String name;
		final Vector<Object> values;

		public ColumnData(String name, Vector<Object> values) {
			this.name = name;
			this.values = values;
		}

		public Object getValueFromCase(int caseIndex) {
			return values.get(caseIndex);
		}
	}
}
