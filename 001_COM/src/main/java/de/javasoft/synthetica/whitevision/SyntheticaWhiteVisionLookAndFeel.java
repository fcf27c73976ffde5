/*
 * Defines the WhiteVision Synthetica theme, loaded from "xml/synth.xml", with its own ID and
 * display name.
 */
package de.javasoft.synthetica.whitevision;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.text.ParseException;

public class SyntheticaWhiteVisionLookAndFeel extends SyntheticaLookAndFeel{
  public SyntheticaWhiteVisionLookAndFeel() throws ParseException{
    super("xml/synth.xml");
    // The version test follows loading, so an older core still parses the XML before this
    // RuntimeException stops construction.
    if(getSyntheticaVersion().getMajor()<3)
      throw new RuntimeException("Version conflict - Synthetica V3 is required to run '"+getName()+"' "+getVersion());
  }

  //LOOKANDFEEL INDENTIFICATION
  public String getID()
    {return "SyntheticaWhiteVisionLookAndFeel";}

  public String getName(){
    return "Synthetica WhiteVision Look and Feel";
    }

}
