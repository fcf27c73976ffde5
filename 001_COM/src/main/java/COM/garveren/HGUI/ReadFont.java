/*
 * Builds the font for conditional probability tables from four model attributes, writing default
 * attributes into the model when they cannot be read. ReadCptFont loads the attributes into
 * fields, then turns weight and italic into AWT style bits.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import java.awt.Font;

public class ReadFont
{
  private NetworkModel m;
  private String fontWeight = "400";
  private String fontItalic = "0";
  private String fontName = GarverenGUIConstants.DEFAULT_HR_Font_Name;
  private int fontStyle = 0;
  private int fontSize = Integer.parseInt("-12");
  
  public ReadFont(NetworkModel m)
  {
    this.m = m;
  }
  
  private void setFontAttributes()
    throws ExceptionGarveren
  {
    this.fontWeight = this.m.getAttribute("HR_CPT_Font_Weight");
    this.fontItalic = this.m.getAttribute("HR_CPT_Font_Italic");
    this.fontName = this.m.getAttribute("HR_CPT_Font_Name");
    // Sizes may be stored negative, as the default "-12" is, so the absolute value is taken: "-12"
    // gives 12.
    this.fontSize = Math.abs(Integer.parseInt(this.m.getAttribute("HR_CPT_Font_Size")));
  }
  
  private void setDefaultFontAttributes()
    throws ExceptionGarveren
  {
    this.m.setAttribute("HR_CPT_Font_Weight", "400");
    this.m.setAttribute("HR_CPT_Font_Italic", "0");
    this.m.setAttribute("HR_CPT_Font_Name", GarverenGUIConstants.DEFAULT_HR_Font_Name);
    this.m.setAttribute("HR_CPT_Font_Size", "-12");
  }
  
  /**
   * If reading fails, defaults are written into the model and read back, so the model carries them
   * afterwards; if that also fails, a plain 12-point default font is returned.
   */
  public Font ReadCptFont()
  {
    try
    {
      setFontAttributes();
    }
    catch (Exception e)
    {
      try
      {
        d.log("Setting default font");
        setDefaultFontAttributes();
        setFontAttributes();
      }
      catch (Exception e1)
      {
        return new Font(GarverenGUIConstants.DEFAULT_HR_Font_Name, 
          0, 12);
      }
    }
    // A weight above 400 means bold, e.g. "700"; "400", null or empty means regular. Italic is on
    // only for the value 1.
    boolean weightSwitch = false;
    boolean italicSwitch = false;
    if (this.fontWeight == null) {
      weightSwitch = false;
    } else if (this.fontWeight.length() == 0) {
      weightSwitch = false;
    } else if (Integer.parseInt(this.fontWeight) > 400) {
      weightSwitch = true;
    } else {
      weightSwitch = false;
    }
    if (this.fontItalic == null) {
      italicSwitch = false;
    } else if (this.fontItalic.length() == 0) {
      italicSwitch = false;
    } else if (Integer.parseInt(this.fontItalic) == 1) {
      italicSwitch = true;
    } else {
      italicSwitch = false;
    }
    this.fontStyle = 0;
    // Bits 0x1 and 0x2 are Font.BOLD and Font.ITALIC, so bold italic gives style 3.
    if (weightSwitch) {
      this.fontStyle |= 0x1;
    }
    if (italicSwitch) {
      this.fontStyle |= 0x2;
    }
    return new Font(this.fontName, 
      this.fontStyle, this.fontSize);
  }
}
