/*
 * Installs each Synthetica theme in turn by loading its XML from the classpath, making it the
 * Swing look and feel and setting a 15-point Dialog font. It then checks that the library reports
 * that instance as current and that a new label gets the font size. The look and feel found at the
 * start is set back at the end.
 */
package de.javasoft.synthetica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.synthetica.aluoxide.SyntheticaAluOxideLookAndFeel;
import de.javasoft.synthetica.bluemoon.SyntheticaBlueMoonLookAndFeel;
import de.javasoft.synthetica.classy.SyntheticaClassyLookAndFeel;
import de.javasoft.synthetica.dark.SyntheticaDarkLookAndFeel;
import de.javasoft.synthetica.greendream.SyntheticaGreenDreamLookAndFeel;
import de.javasoft.synthetica.whitevision.SyntheticaWhiteVisionLookAndFeel;

import javax.swing.JLabel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * Each theme of the Preferences is installed the way SettingsParser.setupLookAndFeel does it:
 * construct, load its /theme XML, set it, set the menu font.
 */
public class ThemeInstallTest {

  @Test
  public void everyThemeInstallsWithItsXml() throws Exception {
    // Saved so the finally block can reinstall it even when an assertion fails partway through the
    // loop.
    LookAndFeel before = UIManager.getLookAndFeel();
    // Each pair is a theme instance and its XML name prefix; for example "black" resolves to
    // /theme/blackSynth.xml.
    Object[][] themes = {
        {new SyntheticaDarkLookAndFeel(), "black"}, {new SyntheticaWhiteVisionLookAndFeel(), "white"},
        {new SyntheticaBlueMoonLookAndFeel(), "blue"}, {new SyntheticaGreenDreamLookAndFeel(), "green"},
        {new SyntheticaClassyLookAndFeel(), "classy"}, {new SyntheticaAluOxideLookAndFeel(), "aluoxide"}};
    try {
      for (Object[] theme : themes) {
        SyntheticaLookAndFeel laf = (SyntheticaLookAndFeel) theme[0];
        laf.load(getClass().getResourceAsStream("/theme/" + theme[1] + "Synth.xml"), getClass());
        UIManager.setLookAndFeel(laf);
        SyntheticaLookAndFeel.setFont("Dialog", 15);
        assertSame(laf, SyntheticaLookAndFeel.getInstance());
        // The label is created after setFont, so its size of 15 shows the new menu font reached
        // components made under this theme.
        assertEquals(15, new JLabel(laf.getName()).getFont().getSize());
      }
    } finally {
      UIManager.setLookAndFeel(before);
    }
  }
}
