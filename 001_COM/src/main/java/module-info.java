/**
 * Declares a module exporting its look-and-feel, painter, style, file chooser, IO and utility
 * packages. It needs the desktop and logging modules, passing both on transitively to its readers,
 * plus preferences.
 */
module synthetica.base /* packages "de.javasoft.plaf.synthetica", "de.javasoft.plaf.synthetica.filechooser", "de.javasoft.plaf.synthetica.io", "de.javasoft.plaf.synthetica.painter", "de.javasoft.plaf.synthetica.resources", "de.javasoft.plaf.synthetica.styles", "de.javasoft.plaf.synthetica.util", "de.javasoft.util", "de.javasoft.util.java2d" */ {
    exports de.javasoft.plaf.synthetica;
    exports de.javasoft.plaf.synthetica.filechooser;
    exports de.javasoft.plaf.synthetica.io;
    exports de.javasoft.plaf.synthetica.painter;
    exports de.javasoft.plaf.synthetica.styles;
    exports de.javasoft.plaf.synthetica.util;
    exports de.javasoft.util;
    exports de.javasoft.util.java2d;

    // Opened, not exported, so its resources are reachable reflectively at run time.
    opens de.javasoft.plaf.synthetica.resources;

    requires java.base;
    requires transitive java.desktop;
    requires transitive java.logging;
    requires java.prefs;
}
