package COM.garveren.REPORT;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/** This class extends ReportElement to provide a JLabel with text.
 */
public class TextLabel extends ReportElement {
    /**The font used.*/
	protected int font;
	/**The font size.*/
	protected int size;
	/**The text string to be displayed.*/
	protected String text;
	/**The JPanel to render on.*/
	private JPanel renderPanel;
	
	/**
	 * Create and returns a TextLabel.
	 */
	public TextLabel(String text, int font, int fontSize) {
		this.font = font;
		this.size = fontSize;
		this.text = text;
		configure();
	}
	
	/**
	 * Configures the Panel. Internal usage.
	 */
	private void configure() {
		// Rebuilds the panel from scratch, so repeated calls from setProperties do not stack
		// panels.
		removeAll();
		renderPanel = new JPanel();
		renderPanel.setLayout(new BoxLayout(renderPanel, BoxLayout.Y_AXIS));
		renderPanel.setOpaque(false);
		JTextArea jta = new JTextArea(text);
  		jta.setOpaque(false);
  		jta.setLineWrap(true);
  		
  		// Clearing the preferred size lets the size follow the wrapped text.
  		jta.setPreferredSize(null);
		renderPanel.add(jta);
		
		// Add font and size information
		Font alib = ReportStuff.getFont(font,size,Color.BLACK);
		String textInfo = alib.getFamilyname() + " " + alib.getSize();
		JLabel jLabelX = new JLabel(textInfo);
		jLabelX.setOpaque(false);
		jLabelX.setFont(new java.awt.Font("Times Roman",java.awt.Font.ITALIC,9));
		renderPanel.add(jLabelX);
		
		add(renderPanel);
		setBackground(Color.WHITE);
	}
	
	/**
	 * Renders the TextLabel as an PdfElement.
	 */
	public Element render(Report parent, Document document, PdfWriter writer) {
		Paragraph retval = new Paragraph(text, ReportStuff.getFont(font,size,Color.BLACK));
		
		// Alignment 0, 1 and 2 map to left, center and right; any other value keeps the Paragraph
		// default.
		switch (alignment) {
    		case 0: retval.setAlignment(Element.ALIGN_LEFT); break;
    		case 1: retval.setAlignment(Element.ALIGN_CENTER); break;
    		case 2: retval.setAlignment(Element.ALIGN_RIGHT); break;
    	} 
		return retval;
	}
	
	/**
	 * Returns the text contained in this textLabel.
	 */
	public String getTextLabelText() {
		return text;
	}
	
	/**
	 * Returns the size used in this text label.
	 */
	public int getTextLabelSize() {
		return this.size;
	}
	
	/**
	 * Returns the font type used.
	 */
	public int getTextLabelFont() {
		return this.font;
	}
	
	/**
	 * Sets properties of out this textLabel. Typically used from the GUI in a pop-up menu.
	 */
	public void setProperties(String txt, int fontType, int fontSize) {
		// The editor view is refreshed at once, while the PDF reads these fields at render time.
		this.font = fontType;
		this.size = fontSize;
		this.text = txt;
		configure();
	}
}
