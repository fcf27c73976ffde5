package de.javasoft.synthetica.bluemoon;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.text.ParseException;

/**
 * The <code>SyntheticaBlueMoonLookAndFeel</code> class 
 * is the main class of the Synthetica BlueMoon Look and Feel.
 * <p>
 * To use Synthetica L&F you must add the following line of 
 * code to your source file.
 * <pre>
 * <code>
 *   try {
 *        // Set BlueMoon Look and Feel
 *        UIManager.setLookAndFeel(new SyntheticaBlueMoonLookAndFeel ());
 *   } catch (Exception e) {
 *       // Error during initialization of Look and Feel
 *   }
 * </code>
 * </pre>
 * @see SyntheticaLookAndFeel
 */
public class SyntheticaBlueMoonLookAndFeel extends SyntheticaLookAndFeel {
    
    /**
     * Loads the style definition from xml/synth.xml, then throws a RuntimeException when the
     * Synthetica base has a major version below 3, so callers that catch only ParseException will
     * not see that failure.
     */
    public SyntheticaBlueMoonLookAndFeel() throws ParseException {
        super("xml/synth.xml");
        if(getSyntheticaVersion().getMajor() < 3) { //Sythetica V3 is required
            throw new RuntimeException("Version conflict - Synthetica V3 is required to run '"+getName()+"' "+getVersion());
        }
    }

    @Override
    public String getID() {
        return "SyntheticaBlueMoonLookAndFeel";
    }

    @Override
    public String getName() {
        return "Synthetica BlueMoon Look and Feel";
    }
}
