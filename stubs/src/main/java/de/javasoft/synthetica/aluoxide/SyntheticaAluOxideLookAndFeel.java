/*
 * Stand-in for de.javasoft.synthetica.aluoxide.SyntheticaAluOxideLookAndFeel, a theme of the Synthetica
 * look-and-feel library (not served anywhere); same shape as the repo's other theme classes.
 */
package de.javasoft.synthetica.aluoxide;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;

import java.text.ParseException;

public class SyntheticaAluOxideLookAndFeel extends SyntheticaLookAndFeel {

    public SyntheticaAluOxideLookAndFeel() throws ParseException {
        super("xml/synth.xml");
    }

    @Override
    public String getID() {
        return "SyntheticaAluOxideLookAndFeel";
    }

    @Override
    public String getName() {
        return "Synthetica AluOxide Look and Feel";
    }
}
