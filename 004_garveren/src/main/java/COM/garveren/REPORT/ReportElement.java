package COM.garveren.REPORT;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Insets;

import javax.swing.JPanel;

/**
 * This class is the parent for all report elements
 */
public abstract class ReportElement extends JPanel {

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    /**
     * Set by Report when the element is adopted as header, footer or section.
     */
    protected ReportElement myParent = null;
    protected int alignment = ALIGN_LEFT;

    /**
     * The value is not checked against the ALIGN_ constants.
     */
    public void setAlignment(int align) {
        alignment = align;
    }

    public int getAlignment() { return alignment; }


    /**
     * render a report element as an iText element
     * @param report
     * @param doc
     * @param writer
     * @return the iText Element
     */
    public abstract Element render(Report report, Document doc, PdfWriter writer);

    @Override
    public Insets getInsets() {
        // Every element gets a fixed 5-pixel inset on each side.
        return new Insets(5,5,5,5);
    }

    public void setReportParent(ReportElement rE) {
        myParent = rE;
    }

    public ReportElement getReportParent() { return myParent; }

}
