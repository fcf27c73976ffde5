/*
 * Stand-in for de.javasoft.synthetica.dark.SyntheticaDarkLookAndFeel, a theme of the Synthetica
 * look-and-feel library (not served anywhere); same shape as the repo's other theme classes.
 */
package de.javasoft.synthetica.dark;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.text.ParseException;

public class SyntheticaDarkLookAndFeel extends SyntheticaLookAndFeel {

    public SyntheticaDarkLookAndFeel() throws ParseException {
        super("xml/synth.xml");
    }

    @Override
    public String getID() {
        return "SyntheticaDarkLookAndFeel";
    }

    @Override
    public String getName() {
        return "Synthetica Dark Look and Feel";
    }
}
