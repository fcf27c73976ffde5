package de.javasoft.synthetica.classy;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.text.ParseException;

/**
 * The <code>SyntheticaClassyLookAndFeel</code> class 
 * is the main class of the Synthetica Classy Look and Feel.
 */
public class SyntheticaClassyLookAndFeel extends SyntheticaLookAndFeel{
    
	/**
	 * Loads xml/synth.xml, then throws a RuntimeException when the Synthetica base major version
	 * is below 3.
	 */
	public SyntheticaClassyLookAndFeel() throws ParseException {
		super("xml/synth.xml");
		if(getSyntheticaVersion().getMajor() < 3) { //Sythetica V3 is required
			throw new RuntimeException("Version conflict - Synthetica V3 is required to run '"+getName()+"' "+getVersion());
		}
	}

    @Override
    public String getID() {
        return "SyntheticaClassyLookAndFeel";
    }

    @Override
    public String getName() {
        return "Synthetica Classy Look and Feel";
    }
}
