package COM.garveren.HGUI;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Date;

/**
 * Prints a text, such as a log, line by line over as many pages as it needs, with an optional
 * title at the top and the date at the bottom of every page.
 */
public class TextPage extends GarverenPrintablePage {

    private final String[] lines;
    private final String title;
    private final boolean printDate;

    /**
     * @param title printed at the top of each page; null prints no title
     */
    public TextPage(String text, String title, boolean printDate) {
        this.lines = text.split("\r?\n", -1);
        this.title = title;
        this.printDate = printDate;
    }

    public int print(Graphics g, PageFormat pformat, int pnumber) {
        int top = 0, bottom = 0;
        if (title != null)
            top = 4 * printCenteredText(g, title, (int) pformat.getWidth() / 2, (int) pformat.getImageableY() + 8, BASELINE_TOP);
        if (printDate)
            bottom = 4 * printCenteredText(g, new Date().toString(), (int) pformat.getWidth() / 2,
                    (int) (pformat.getImageableHeight() + pformat.getImageableY()), BASELINE_BOTTOM);

        g.setFont(new Font(GarverenGUIConstants.defaultFont.getName(), Font.PLAIN, 10));
        FontMetrics fm = g.getFontMetrics();
        int linesPerPage = Math.max(1, ((int) pformat.getImageableHeight() - top - bottom) / fm.getHeight());
        int first = pnumber * linesPerPage;
        // An empty text still prints one page.
        if (first >= lines.length && pnumber > 0)
            return Printable.NO_SUCH_PAGE;

        int y = (int) pformat.getImageableY() + top + fm.getAscent();
        for (int i = first; i < Math.min(lines.length, first + linesPerPage); i++) {
            g.drawString(lines[i], (int) pformat.getImageableX(), y);
            y += fm.getHeight();
        }
        return Printable.PAGE_EXISTS;
    }
}
