/*
 * Holds a report's header, footer and ordered sections both as a Swing panel for on-screen editing
 * and as the source for a PDF written with iText. The panel stacks three vertical sub-panels, each
 * starting with a placeholder label. The setters and section methods keep those panels in step
 * with the header, footer and sections fields. generate picks the page rectangle from pageSize and
 * attaches a page-event helper that reserves margin space for the header and footer tables and
 * draws them on every page, then renders the sections in order with the case data.
 * getResultNodesForBatch merges the result nodes the sections ask for.
 */
package COM.garveren.REPORT;

import COM.garveren.MODEL.Batch;
import COM.garveren.MODEL.CaseSet;
import COM.garveren.MODEL.DiscreteNode;
import COM.garveren.MODEL.Network;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 *  This class holds a header, a footer and a list of sections.
 */
public class Report extends ReportElement implements Scrollable {

    /**
     * Drawn as a repeated page header only when it is a Table; any other element still shows in
     * the panel but adds nothing to the PDF.
     */
    protected ReportElement header;
    /**
     * Same rule as the header, drawn at the bottom of each page.
     */
    protected ReportElement footer;
    /**
     * List order is PDF order, and it matches the order of the section panels that follow the
     * placeholder label.
     */
    protected ArrayList<Section> sections = new ArrayList<Section>();
    protected ArrayList<String> userFields = new ArrayList<String>();

    /**
     * the additional data input by user
     * to be used in the template
     */
    protected HashMap<String,String> userInput=null;
    protected String name = "Report name";
    /**
     * One of the ReportStuff PAGE_ constants; 0 is PAGE_A4, and any value generate does not
     * recognise also gives A4.
     */
    protected int pageSize = 0;

    private JPanel headerPanel = new JPanel();
    private JPanel footerPanel = new JPanel();
    private JPanel sectionsPanel = new JPanel();
    /**
     * Always this; generate passes it to each section's render, and the page-event helper passes
     * it to the header and footer render calls.
     */
    private Report report = null;

    /**
     * Holds the target path while generate writes. It is reset to null after a successful write or
     * a null section render, but stays set if an exception ends the write.
     */
    public String tmpPathPdf = null;

    public Report(String name) {
        super();

        this.report = this;
        this.name = name;
        this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
        headerPanel.setLayout(new BoxLayout(headerPanel,BoxLayout.Y_AXIS));
        footerPanel.setLayout(new BoxLayout(footerPanel,BoxLayout.Y_AXIS));
        sectionsPanel.setLayout(new BoxLayout(sectionsPanel,BoxLayout.Y_AXIS));

        headerPanel.setOpaque(false);
        sectionsPanel.setOpaque(false);
        footerPanel.setOpaque(false);

        // Add order fixes the screen layout: header on top, then sections, then footer.
        this.add(headerPanel);
        this.add(sectionsPanel);
        this.add(footerPanel);

        JPanel blP = new JPanel(new GridLayout(1,1));
        blP.add(new JLabel("<HEADER>",JLabel.CENTER));
        blP.setOpaque(false);
        headerPanel.add(blP);

        blP = new JPanel(new GridLayout(1,1));
        blP.add(new JLabel("<FOOTER>",JLabel.CENTER));
        blP.setOpaque(false);
        footerPanel.add(blP);

        // This placeholder takes index 0 of sectionsPanel, which is why the positional addSection
        // shifts panel indexes by one.
        blP = new JPanel(new GridLayout(1,1));
        blP.add(new JLabel("<SECTIONS>",JLabel.CENTER));
        blP.setOpaque(false);
        sectionsPanel.add(blP);
        super.validate();
        this.setBackground(Color.WHITE);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Counts sections only, so a report with a header or footer but no sections is still empty.
     */
    public boolean isEmpty() {
        if (sections.size()==0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * @return type of pages
     */
    public int getPageSize() {
        return this.pageSize;
    }

    /**
     * Set the report header.
     * Set to null to have none.
     * @param reportElement
     */
    public void setHeader(ReportElement reportElement) {
        header = reportElement;

        // Clearing the panel and re-adding the placeholder replaces any earlier header, so only
        // one is shown; null leaves just the placeholder.
        headerPanel.removeAll();
        JPanel blP = new JPanel(new GridLayout(1,1));
        blP.add(new JLabel("<HEADER>",JLabel.CENTER));
        blP.setOpaque(false);
        headerPanel.add(blP);

        if (header != null) {
            header.setReportParent(this);
            headerPanel.add(header);
        }
        this.validate();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String n) {
        name = n;
    }

    /**
     * Get the report header
     * @return the report header
     */
    public ReportElement getHeader() {
        return header;
    }

    /**
     * Set the report footer.
     * Set to null to have none.
     * @param footer
     */
    public void setFooter(ReportElement footer) {
        this.footer = footer;

        // Same rebuild as setHeader, applied to the footer panel.
        footerPanel.removeAll();
        JPanel blP = new JPanel(new GridLayout(1,1));
        blP.add(new JLabel("<FOOTER>",JLabel.CENTER));
        blP.setOpaque(false);
        footerPanel.add(blP);

        if (this.footer != null) {
            this.footer.setReportParent(this);
            footerPanel.add(this.footer);
        }
        this.validate();
    }

    /**
     * Get the report footer.
     * @return the report footer.
     */
    public ReportElement getFooter() {
        return footer;
    }

    /**
     * Add a section of the report.
     * @param section
     */
    public void addSection(Section section) {
        // The section goes to the end of both the list and the panel, after the placeholder, so
        // list and panel order stay aligned.
        section.setReportParent(this);
        sections.add(section);
        sectionsPanel.add(section);
        this.validate();
    }

    /**
     * Get all sections of the report.
     * @return all sections of the report.
     */
    public ArrayList<Section> getSections() {
        // Returns the live list, so changes made through it skip the panel updates done by
        // addSection and removeSection.
        return sections;
    }

    /**
     * Add a section of the report.
     * @param section - the new section
     * @param pos - The position in list of section to use.
     */
    public void addSection(Section section, int pos) {
        section.setReportParent(this);
        sections.add(pos,section);
        // Panel index is pos + 1 because index 0 holds the placeholder; pos 0 puts the section
        // first in the list and right under the placeholder. A pos larger than the list size fails
        // in ArrayList.add before the panel is touched.
        sectionsPanel.add(section, pos + 1);
        this.validate();
    }

    /**
     * Remove a section of the report.
     * @param section - the section
     */
    public void removeSection(Section section) {
        // A section that is not in the report is ignored by both removes.
        sections.remove(section);
        sectionsPanel.remove(section);
        this.validate();
    }

    /**
     * The report itself is not rendered as a single element.
     * @param report
     * @param doc
     * @param writer
     * @return always null
     */
    @Override
    public Element render(Report report, Document doc, PdfWriter writer) {

        // generate never renders the Report itself; it renders the sections one by one and leaves
        // header and footer to the page event.
        return null;

    }


    /**
     * Write the report as a PDF file.
     * @param file the path of the PDF file to write
     * @param cs the cases backing the sections
     * @param b the batch backing the sections
     * @param userInput the additional data input by the user
     * @return true if the report was written, false otherwise
     */
    public boolean generate(String file, CaseSet cs, Batch b, HashMap<String,String> userInput) {

        // Stored before any section renders, and it stays set after generate returns.
        this.userInput = userInput;
        Rectangle doctype = null;
        switch (pageSize) {
            case ReportStuff.PAGE_A3:
                doctype = PageSize.A3;
                break;
            case ReportStuff.PAGE_A3_LANDSCAPE:
                doctype = PageSize.A3.rotate();
                break;
            case ReportStuff.PAGE_A2:
                doctype = PageSize.A2;
                break;
            case ReportStuff.PAGE_A2_LANDSCAPE:
                doctype = PageSize.A2.rotate();
                break;
            case ReportStuff.PAGE_A4_LANDSCAPE:
                doctype = PageSize.A4.rotate();
                break;
            case ReportStuff.PAGE_A4:
            default:
                doctype = PageSize.A4;
                break;
        }

        Document doc = new Document(doctype);
        PdfWriter writer;
        FileOutputStream fos = null;
        Report rep = report;
        try {
            this.tmpPathPdf = file;
            fos = new FileOutputStream(file);
            writer = PdfWriter.getInstance(doc, fos);
            // The helper is built before doc.open because its constructor sets the margins that
            // reserve header and footer space, and iText applies margins set before open to the
            // first page.
            MyPageEvent mpe = new MyPageEvent(doc,header,footer,writer);
            writer.setPageEvent(mpe);
            doc.open();
            // With no sections nothing else is added, and iText will not close a document without
            // pages, so a blank paragraph forces one page.
            if (sections.size()==0) {
                doc.add(new Paragraph(" "));
            }
            for (Section s : sections) {
                s.setBackingData(cs,b);
                Element e = s.render(rep, doc, writer);
                // A null element from any section stops the whole report: the document is closed
                // with only the earlier sections in it, and false is returned.
                if (e==null) {
                    //something happened when rendering the section
                    //make sure we close the file
                    try {
                      doc.close();
                      this.tmpPathPdf = null;
                      return false;
                    }
                    catch (Exception eClose) {
                        return false;
                    }
                }
                doc.add(e);
            }
        } catch (Exception e) {
            // Failures opening the file, creating the writer or adding elements end here. Document
            // and stream are both closed with close errors ignored, and false is returned.
            e.printStackTrace();
            try {
                doc.close();
            } catch (Exception eClose) {
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception eClose) {
                }
            }
            return false;
        }
        doc.close();
        this.tmpPathPdf = null;
        return true;
    }

    /**
     * handles page events triggered for each page
     */
    private class MyPageEvent extends PdfPageEventHelper {

        /**
         * Header or footer elements that are not Tables are never rendered, leaving their heights
         * at 0.
         */
        private ReportElement headerElement = null;
        private ReportElement footerElement = null;
        /**
         * Heights in points of the rendered header and footer tables, added to the top and bottom
         * margins.
         */
        private float headerHeight = 0f;
        private float footerHeight = 0f;
        private Document doc;
        private PdfWriter writer;
        /**
         * Page width minus left and right margins; for A4 portrait, 595 points wide, with iText's
         * default 36-point margins this is 523.
         */
        private float headerFooterWidth;

        public MyPageEvent(Document doc, ReportElement header, ReportElement footer, PdfWriter writer) {
            super();
            this.doc = doc;
            this.writer = writer;
            headerElement = header;
            footerElement = footer;

            PdfPTable pH = null;
            PdfPTable pF = null;

            headerFooterWidth = (doc.getPageSize().getWidth() - doc.leftMargin() - doc.rightMargin());
            
            if (headerElement != null) {
                if (headerElement instanceof Table) {
                    // The rendered Element is cast to PdfPTable, so a Table must render as one.
                    // setTotalWidth comes before getTotalHeight so rows are laid out at the final
                    // width.
                    pH = (PdfPTable) headerElement.render(report, doc, writer);
                    pH.setTotalWidth(headerFooterWidth);
                    headerHeight = pH.getTotalHeight();
                }
            }
            if (footerElement != null) {
                if (footerElement instanceof Table) {
                    pF = (PdfPTable) footerElement.render(report, doc, writer);
                    pF.setTotalWidth(headerFooterWidth);
                    footerHeight = pF.getTotalHeight();
                }
            }
            // Left and right stay 36, while top and bottom grow by the measured heights; a
            // 50-point header gives a top margin of 86, so body text starts below it.
            doc.setMargins(36, 36, 36 + headerHeight, 36 + footerHeight);
        }

        /**
         * Runs after each page is filled. It re-renders header and footer, resets margins for the
         * following page and draws both tables on the direct content outside the body area.
         */
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            PdfPTable pH = null;
            PdfPTable pF = null;

            headerFooterWidth = (doc.getPageSize().getWidth() - doc.leftMargin() - doc.rightMargin());

            if (headerElement!=null) {
                if (headerElement instanceof Table) {
                    pH = (PdfPTable) headerElement.render(report, doc, writer);
                    pH.setTotalWidth(headerFooterWidth);
                    headerHeight = pH.getTotalHeight();
                }
            }
            if (footerElement!=null) {
                if (footerElement instanceof Table) {
                    pF = (PdfPTable) footerElement.render(report, doc, writer);
                    pF.setTotalWidth(headerFooterWidth);
                    footerHeight = pF.getTotalHeight();
                }
            }
            // Margins changed here take effect from the next page, so the reserved space follows
            // any change in header or footer height.
            doc.setMargins(36, 36, 36 + headerHeight, 36 + footerHeight);
            PdfContentByte canvas = writer.getDirectContent();
            if (pH!=null) {
                // x comes out as the left margin because right() - left() equals
                // headerFooterWidth. y is the table's top edge, set so its bottom sits 10 points
                // above the body; on A4 (842 high) with a 50-point header, top() is 756 and the
                // table spans 816 down to 766.
                pH.writeSelectedRows(0, -1, (document.right() - document.left() - headerFooterWidth)/2 +  document.leftMargin(), document.top() + 10 + headerHeight, canvas);
            }
            if (pF!=null) {
                // The footer's top edge sits 10 points below the body; with a 40-point footer the
                // bottom margin is 76, so the table spans 66 down to 26.
                pF.writeSelectedRows(0, -1, (document.right() - document.left() - headerFooterWidth)/2 +  document.leftMargin(), document.bottom() - 10, canvas);
            }
        }
    }

    /**
     * Initial viewport size when the report sits in a scroll pane.
     */
    public Dimension getPreferredScrollableViewportSize() {
        return new Dimension(600,400);
    }

    public int getScrollableBlockIncrement(java.awt.Rectangle visibleRect,int orientation,int direction) {
        return 1;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    /**
     * Tracking viewport width but not height makes the report fit the pane's width and scroll only
     * vertically, one pixel per unit or block step.
     */
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    public int getScrollableUnitIncrement(java.awt.Rectangle visibleRect,int orientation,int direction) {
        return 1;
    }

    /**
     * Get the nodes to obtain results for in batch mode
     * @param network
     * @return the nodes to process batch results for
     */
    public DiscreteNode [] getResultNodesForBatch( Network network ) {
        // The set drops nodes requested by more than one section, and the result follows the set's
        // iteration order, not section order.
        HashSet<DiscreteNode> allNodes = new HashSet<DiscreteNode>();

        for (Section s : sections) {
            DiscreteNode dn[] = s.getResultNodesForBatch(network);
            for (DiscreteNode dElem : dn ) {
                allNodes.add(dElem);
            }
        }

        DiscreteNode dn[]=allNodes.toArray(new DiscreteNode[0]);
        // A HashSet keeps at most one null, so nNull ends as 0 or 1.
        int nNull=0;
        for (DiscreteNode dElem : dn ) {
            if (dElem == null) {
                nNull++;
            }
        }
        DiscreteNode dn2[]=dn;
        if (nNull >0) {
            dn2 = new DiscreteNode[dn.length-nNull];
        }
        nNull=0;
        for (int pos = 0; pos < dn2.length; pos++) {
            // nNull counts the nulls skipped so far; for dn = {A, null, B}, pos 0 copies A and pos
            // 1 skips the null and copies B, giving {A, B}.
            while (dn[pos+nNull]==null) {
                nNull++;
            }
            dn2[pos]=dn[pos+nNull];
        }
        return dn2;
    }
    
}
