/*
 * Text label filled at render time from the report's user input map, keyed by field name; before
 * rendering, its text is the name prefixed with [USER].
 */
package COM.garveren.REPORT;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfWriter;

public class UserInput extends TextLabel {

	protected String fieldName;

	public UserInput(String fieldName, int x, int y) {
		super("[USER]"+fieldName,x,y);
		this.fieldName=fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setProperties(String fieldName, int x, int y) {
		super.setProperties("[USER]"+fieldName,x,y);
		this.fieldName = fieldName;
	}

    public Element render(Report report, Document doc, PdfWriter writer) {
        // Cleared first so a missing entry renders blank instead of a previous render's value.
        text = "";
		if (report.userInput != null && report.userInput.get(fieldName) != null) {
			String tmp = report.userInput.get(fieldName);
			if(tmp != null) {
				text=tmp;
			}
		}
        return super.render(report,doc,writer);
    }

}
