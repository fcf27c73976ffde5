/*
 * Label whose text is filled in only when rendered: the current date in one of two forms, the name
 * or full path of the report's temporary PDF, or the writer's current page number. The constructor
 * and setProperties set the text to "[AUTO]" followed by the type description, so before rendering
 * the label shows which field it is. render overwrites that text and then hands drawing to the
 * inherited TextLabel render. fieldType indexes FIELD_TYPE_DESCRIPTIONS, so it must lie in 0..4 or
 * construction throws ArrayIndexOutOfBoundsException.
 */
package COM.garveren.REPORT;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AutoField extends TextLabel {
	/**
	 * Entries are in the same order as the constants below, so each constant is also its
	 * description's index.
	 */
	public static final String [] FIELD_TYPE_DESCRIPTIONS =
		{ "Date (dd/mm-yy)", "Date (dd/mm-yyyy)",
		  "PDF file name", "PDF file path", "Page number" };
	public static final int DATE_1 = 0;
	public static final int DATE_2 = 1;
	public static final int FILE_NAME = 2;
	public static final int FILE_PATH = 3;
	public static final int PAGE_NUMBER = 4;

	protected int fieldType;

	public AutoField (int fieldType, int x, int y) {
		super ("[AUTO]"
			   + FIELD_TYPE_DESCRIPTIONS [fieldType],
			   x, y);
		this.fieldType = fieldType;
	}

    public int getFieldType() {
        return fieldType;
    }

	public void setProperties (int fieldType, int x, int y) {
		super.setProperties ("[AUTO]"
							 + FIELD_TYPE_DESCRIPTIONS [fieldType],
							 x, y);
		this.fieldType = fieldType;
	}

	public Element render (Report report, Document document, PdfWriter writer) {
		this.text = "";
		int month = 0;
		int date = 0;
		int year = 0;

		// Calendar months run from 0 for January, so this switch turns them into 1 to 12 for
		// printing.
		Calendar calendard = new GregorianCalendar ();
		date = calendard.get(Calendar.DATE);
		switch (calendard.get(Calendar.MONTH))
		{
			case Calendar.JANUARY: month=1; break;
			case Calendar.FEBRUARY: month=2; break;
			case Calendar.MARCH: month=3; break;
			case Calendar.APRIL: month=4; break;
			case Calendar.MAY: month=5; break;
			case Calendar.JUNE: month=6; break;
			case Calendar.JULY: month=7; break;
			case Calendar.AUGUST: month=8; break;
			case Calendar.SEPTEMBER: month=9; break;
			case Calendar.OCTOBER: month=10; break;
			case Calendar.NOVEMBER: month=11; break;
			case Calendar.DECEMBER: month=12; break;
		}
		year    = calendard.get(Calendar.YEAR);

		// Two-digit year for DATE_1: 2007 gives "07", 2015 gives "15".
		String syear = "";
		if ((year - 2000) < 10)
			syear = "0" + (year-2000);
		else
			syear = "" + (year - 2000);

		switch (fieldType) {
			case DATE_1:
				// Day and month are not zero-padded: 5 March 2007 gives "5/3-07", and DATE_2 gives
				// "5/3-2007".
				this.text = ""+date+"/"+month+"-"+syear;
				break;
			case DATE_2:
				this.text = ""+date+"/"+month+"-"+year;
				break;
			case FILE_NAME:
                File tmpFilePdf = new File (report.tmpPathPdf);
				this.text = ""+tmpFilePdf.getName();
				break;
			case FILE_PATH:
				this.text = report.tmpPathPdf;
				break;
			case PAGE_NUMBER:
				// Taken from the writer at the moment of rendering, so it is the page the label
				// lands on.
				this.text = "" + writer.getCurrentPageNumber();
				break;
		}

		return super.render (report, document, writer);
	}

}
