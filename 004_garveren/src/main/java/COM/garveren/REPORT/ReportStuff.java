package COM.garveren.REPORT;

import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;

import java.awt.Color;

public class ReportStuff {

  /**
   * These values are mapped to page rectangles in Report.generate, where unknown values become A4.
   */
  public static final int PAGE_A4=0;
  public static final int PAGE_A4_LANDSCAPE=1;
  public static final int PAGE_A3=2;
  public static final int PAGE_A3_LANDSCAPE=3;
  public static final int PAGE_A2=4;
  public static final int PAGE_A2_LANDSCAPE=5;


  public static final int FONT_COURIER=0;
  public static final int FONT_HELVETICA=1;
  public static final int FONT_TIMES_ROMAN=2;

  public static final int FONT_SIZE_BIG=14;
  public static final int FONT_SIZE_MEDIUM=12;
  public static final int FONT_SIZE_SMALL=10;

  
  /**
   * gets an iText font based on a predefined type, size and color
   * @param type the type of the font
   * @param size the size of the font
   * @param col the color of the font
   * @return the font
   */
  public static Font getFont(int type,int size,Color col) {
    String name;
    // Unknown types fall back to Courier, the same as in getJavaFont, so the PDF and the Swing
    // view agree.
    switch (type) {
      case FONT_HELVETICA:
        name=FontFactory.HELVETICA;
        break;
      case FONT_TIMES_ROMAN:
        name=FontFactory.TIMES_ROMAN;
        break;
      case FONT_COURIER:
      default:
        name=FontFactory.COURIER;
        break;
    }
    // Size is in points, e.g. FONT_SIZE_MEDIUM gives 12pt.
    return FontFactory.getFont(name,size,col);

  }

  /**
   * gets a java.awt.Font based on a predefined type and size
   * @param type the type of the font
   * @param size the size of the font
   * @return the font
   */
  public static java.awt.Font getJavaFont(int type,int size) {
    String name;
    switch (type) {
      case FONT_HELVETICA:
        name="Helvetica";
        break;
      case FONT_TIMES_ROMAN:
        name="Times Roman";
        break;
      case FONT_COURIER:
      default:
        name="Courier";
        break;
    }
    // If the family name is not installed, AWT substitutes a default font.
    return new java.awt.Font(name,java.awt.Font.PLAIN,size);
  }

}
