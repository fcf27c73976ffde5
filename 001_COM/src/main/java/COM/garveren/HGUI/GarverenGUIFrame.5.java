package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrixFrame;
import COM.garveren.DataTool.Propagator;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.Class;
import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.ClassParseListener;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionBadKBPassword;
import COM.garveren.HAPI.ExceptionBadKBType;
import COM.garveren.HAPI.ExceptionDemo;
import COM.garveren.HAPI.ExceptionError;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.ProjectExplorer.ProjectExplorer;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * The main frame for Garveren, the graphical user interface for Garveren.
 * It contains all other frames and handles most of the basic windowing.
 */

public class GarverenGUIFrame extends JFrame {

    /**
     * File type codes passed to the private loadFile; only these two values are handled there, and
     * anything else trips its assertion.
     */
    private static int FILETYPE_NET_OR_OOBN = 1;
    private static int FILETYPE_HKB = 2;


    /**
     * The window menu of the main Garveren window. Internal
     * networks get their entries here.
     */
    protected JMenu windowsMenu;

    /**
     * The DefaultListModel which maintains the list of
     * windows.
     */
    DefaultListModel windowsListModel = null;

    /**
     * Status bar of the main Garveren window.
     */
    protected StatusBar statusBar = new StatusBar();

    /**
     * ClassCollectionAsFile menu item on the File menu.  this
     * is here because it must be constantly turned off/on as windows
     * are added and removed
     */
    protected JMenuItem saveClassCollectionAsFileMenuItem;

    /**
     * List of network frames managed by the garveren gui
     */
    private static LinkedList<GarverenNetworkFrame> networkFrameList = new LinkedList<GarverenNetworkFrame>();

    /**
     * The number of open network frames at the moment
     */
    private int projectFrameCount = 0;

    /**
     * Is the menu bar currently minimized?
     */
    private boolean menuIsMinimized = false;

    /**
     * Directory of the last .net/.oobn file loaded, ending in the platform separator, or empty
     * before any load. Class names are appended to it to form the path names of loaded classes.
     */
    private String rootLoadPath = "";

    /**
     * Parse listener used when parsing a file as a class collection.
     */
    private class HGUIPureClassCollectionParseListener implements
            ClassParseListener {
        /**
         * @param line  The line where parsing stopped.
         * @param error A message describing the parsing error that occured.
         */
        public void parseError(int line, String error) {
            // Keeps only the most recent error. The line is compared with the other listener's
            // line when a load fails, to choose which message to report.
            this.line = line;
            this.error = GarverenGUIConstants.get("str_ARG0_in_line_ARG1", new String[]{error, "" + line});
        }

        /**
         * Inserted classes need no extra handling here, so this does nothing.
         */
        public void insertClass(String s, ClassCollection c) {
        }

        int line;
        String error;

    }

    /**
     * This class shows the long description of a button's action
     * in the status bar while the mouse is over the button.
     */
    public class MouseHandler extends MouseAdapter {
        /**
         * The status bar to write descriptions to
         */
        private StatusBar status;

        /**
         * Constructor
         *
         * @param status The status bar
         */
        public MouseHandler(StatusBar status) {
            this.status = status;
        }

        /**
         * Shows the action's long description for the whole time the pointer is over a button that
         * has an action. Buttons without one leave the status bar as it is.
         */
        public void mouseEntered(MouseEvent me) {
            if (me.getSource() instanceof AbstractButton) {
                Action action = ((AbstractButton) me.getSource()).getAction();
                if (action != null) {
                    String desc = (String) action.getValue(
                            Action.LONG_DESCRIPTION);
                    desc = getConsDesc(desc, action.isEnabled());
                    status.write(desc, false);
                }
            }
        }

        public void mouseExited(MouseEvent me) {
            if (me.getSource() instanceof AbstractButton) {
                if (((AbstractButton) me.getSource()).getAction() != null)
                    status.clear();
            }
        }

    }

    /**
     * Renames the first windows-list entry whose text equals oldName to the frame's current title.
     * Returns false when no entry matches.
     */
    public boolean replaceWindowNameInWindowsList(DataMatrixFrame m,
                                                  String oldName) {
        String title = m.getTitle();
        for (int i = 0; i < windowsListModel.getSize(); i++)
            if (oldName.equals(((JMenuItem) windowsListModel.getElementAt(i)).getText())) {
                ((JMenuItem) windowsListModel.getElementAt(i)).setText(title);
                return true;
            }
        return false;
    }

    public void reenableWindowsMenu() {
        showOrEnableMenu(windowsMenu);
    }

    /**
     * Titles longer than 12 characters lose their first 12 characters before the comparison. For
     * example, a 20-character title is compared by its last 8. Shorter titles are compared whole.
     */
    public boolean isNameOfDataFileOpen(String name) {
        for (int i = 0; i < windowsListModel.getSize(); i++) {
            String title = ((JMenuItem) windowsListModel.getElementAt(i)).getText();
            if (title.length() > 12) {
                title = title.substring(12,
                        title.length());
            }
            if (name.equals(title))
                return true;
        }
        return false;
    }

    /**
     * Entries are matched by title, so the old frame's entry is removed before the frame is
     * replaced.
     */
    public void toggleFloatingMode(DataMatrixFrame m) {
        if (removeDataMatrixFrameFromWindowsList(m))
            updateWindowsList();

        // When tied to the project frame, the frame is disposed on close
        if (Garveren.USEPROJECTFRAME) {
            if (m instanceof JInternalFrame) {
                ((JInternalFrame) m).setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
            } else if (m instanceof JDialog) {
                final JDialog jdialog = (JDialog) m;
                jdialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            }
        }
        // The replacement is taken from m while it is still live. The data set is then cleared
        // before m is disposed, and the new frame is registered last.
        DataMatrixFrame newm = m.getFrameInOppositeFloatingMode();
        assert newm != null;
        m.matrix().setDataSet(null);
        m.dispose();
        m = null;
        addDataMatrixFrame(newm);
    }

    /**
     * This detaches the propagator of a DataMatrixFrame that has been
     * disposed of
     */
    public void removeDataMatrixFrame(DataMatrixFrame dmf) {
        // Only a DataMatrixPropagator is detached. A null propagator or any other kind is left
        // untouched.
        Propagator tracker = dmf.matrix().getPropagator();
        if (tracker != null &&
                tracker instanceof DataMatrixPropagator) {
            ((DataMatrixPropagator) tracker).
                    detachPropagator();
        }
    }

    /**
     * Removes only the first entry whose text equals the frame's title. Returns false if there is
     * none.
     */
    public boolean removeDataMatrixFrameFromWindowsList(DataMatrixFrame mtx) {
        String m = mtx.getTitle();
        for (int i = 0; i < windowsListModel.getSize(); i++)
            if (m.equals(((JMenuItem) windowsListModel.getElementAt(i)).
                    getText())) {
                windowsListModel.remove(i);
                return true;
            }
        return false;
    }

    /**
     * Returns the initial network frame if its network panel is empty,
     * optionally deleting its home class. Otherwise a new network frame
     * is created in the selected project and returned.
     *
     * @param deleteClass whether the home class of the reused initial frame is deleted
     * @return the frame to use
     * @exception ExceptionGarveren if something goes wrong
     */
    protected GarverenNetworkFrame createProjectForStructuralLearning(boolean deleteClass) throws ExceptionGarveren {
        // An initial frame with an empty network panel is reused rather than opening a second
        // window.
        GarverenNetworkFrame f = getInitialNetworkFrame();
        if (f != null && f.getNetworkPanel().isEmpty()) {
            if (deleteClass) {
                f.getHomeClass().delete();
            }
            return f;
        }

        // Creates frame and sets up various items associated with it:
        createNetworkFrame(getSelectedProject());
        GarverenNetworkFrame frame = getSelectedNetworkFrame();
        return frame;
    }

    /**
     * For example, 3 gives "unnamed3". The initial project name is "unnamed1", and loadFile
     * compares file base names against it.
     */
    public static String getNewNetworkModelName(int i) {
        return "unnamed" + i;
    }

    public static String initialProjectName() {
        return getNewNetworkModelName(1);
    }

    /**
     * Creates a new GarverenNetworkFrame
     *
     * @param project the project that supplies the name of the new frame
     * @return true if successful
     */
    protected boolean createNetworkFrame(GarverenProject project) {

        // Any exception below is logged and reported, and the method returns false. Steps already
        // done, such as the frame count increment, stay in effect.
        AtomicBoolean failed = new AtomicBoolean(false);
        JMenuItem windowMenuItem = new JMenuItem();
        try {
            createLogFileDirIfNeeded();

            // Increment project frame count regardless
            projectFrameCount++;

            JMenuItem mi = new JMenuItem();
            String netName = project.getUniqueNetworkFrameName();
            GarverenNetworkFrame f = new GarverenNetworkFrame(netName);
            initializeNetworkFrame(f);
            selectNetworkFrame(f);
            // The action receives the first, empty item. The item built from that action is the
            // one added to the menu and the list.
            mi = new JMenuItem(new GarverenGUIEventHandler.
                    MENU_WINDOWS_Choose_Window_Action(getInstance(), f,
                    "/icons/20px/",
                    mi));
            mi.addMouseListener(new MouseHandler(statusBar));
            windowsMenu.add(mi);
            windowsListModel.addElement(mi);
            updateWindowsList();

            if (menuIsMinimized())
                maximizeMenuBar();

            // enable/disable save as class collection depending on whether CC is empty or not
            saveClassCollectionAsFileMenuItem.setEnabled(getSelectedProject().
                    getMembers().size() > 0);
            if (Garveren.USEPROJECTFRAME) {
                ProjectExplorer.getInstance().revalidate();
                ProjectExplorer.getInstance().repaint();
            }
            failed.set(false);
        } catch (Exception ex) {
            GarverenGUIError e = new GarverenGUIError(ex);
            d.log(ex);
            failed.set(true);
        }
        if (failed.get())
            return false;
        else
            return true;
    }

    /**
     * Registers an existing GarverenNetworkFrame, selects it and adds it to
     * the windows menu.
     *
     * @param f The network frame to register.
     */
    protected void createNetworkFrame(GarverenNetworkFrame f) {
        // Same registration as the project variant, but with no log directory check and no
        // exception handling. Failures reach the caller.
        projectFrameCount++;

        initializeNetworkFrame(f);
        selectNetworkFrame(f);
        JMenuItem mi = new JMenuItem();
        mi = new JMenuItem(new GarverenGUIEventHandler.
                MENU_WINDOWS_Choose_Window_Action(this, f,
                "/icons/20px/",
                mi));
        mi.addMouseListener(new MouseHandler(statusBar));
        windowsMenu.add(mi);
        windowsListModel.addElement(mi);
        updateWindowsList();
        if (menuIsMinimized())
            maximizeMenuBar();
    }

    /**
     * Creates a GarverenNetworkFrame given a ClassInfo object and a GarverenProject.
     *
     * @param domain  the ClassInfo object to use in the creation of the frame.
     * @param project the GarverenProject that will own this new GarverenNetworkFrame.
     * @return the created frame
     */
    protected GarverenNetworkFrame createNetworkFrame(ClassInfo domain, GarverenProject project) {
        // This variant neither selects the new frame nor restores a minimized menu bar. The caller
        // decides which frame ends up selected.
        projectFrameCount++;

        JMenuItem mi = new JMenuItem();
        GarverenNetworkFrame f = new GarverenNetworkFrame(domain, project);
        assert allFramesHaveProjects() : "Invariant";

        initializeNetworkFrame(f);
        mi = new JMenuItem(new GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action(this, f,
                "/icons/20px/", mi));
        mi.addMouseListener(new MouseHandler(statusBar));
        windowsMenu.add(mi);
        windowsListModel.addElement(mi);
        updateWindowsList();

        return f;
    }

    /**
     * For example, a file in directory /data gives "/data/" as the path. If the file has no parent
     * directory, getParent is null and so is the path.
     */
    private void setRootLoadPath(File domainFile) {
        rootLoadPath = domainFile.getParent();
        if (rootLoadPath != null && rootLoadPath.length() > 0) {
            String fileSep = System.getProperty("file.separator");
            String lastChar = rootLoadPath.substring(rootLoadPath.length() - 1);
            if (!lastChar.equals(fileSep))
                rootLoadPath = rootLoadPath + fileSep;
        }
    }

    /**
     * Chooses the loader from the text after the last dot, trimmed and case-sensitive. "model.NET"
     * or a name without a dot goes to the confirmation dialog.
     */
    protected ClassInfoList loadFile(File f, GarverenProject project)
            throws FileNotFoundException, WrongExtensionException,
            COM.garveren.HAPI.ExceptionGarveren, NoNetDefFoundException,
            NetFileCorruptException, OutOfMemoryError,
            COM.garveren.HAPI.ExceptionError {
        String fileName = f.getName();
        String extension = "";
        int index = fileName.lastIndexOf(".");
        if (index >= 0) {
            extension = fileName.substring(index + 1).trim();
            fileName = fileName.substring(0, index);
        }
        if (extension.equals("net") || extension.equals("oobn")) {
            return loadFile(f, FILETYPE_NET_OR_OOBN, project);
        } else if (extension.equals("hkb")) {
            return loadFile(f, FILETYPE_HKB, project);
        } else {

            // Should determine whether dot net or Garveren knowledge base
            int unknownRet = javax.swing.JOptionPane.showConfirmDialog
                    (Garveren.mainFrame,
                            GarverenGUIConstants.get("str_unknown_extension_ARG0", new String[]{f.getName()}),
                            GarverenGUIConstants.get("str_open_file_"),
                            javax.swing.JOptionPane.YES_NO_OPTION);
            // Declining returns null, which callers treat as a cancelled load.
            if (unknownRet != javax.swing.JOptionPane.YES_OPTION) {
                return null;
            } else {
                // The file is tried as a net/oobn file first, then as a knowledge base. If both
                // fail, only a WrongExtensionException reaches the caller and both original errors
                // are dropped.
                try {
                    return loadFile(f, FILETYPE_NET_OR_OOBN, project);

                    // if that doesn't work
                } catch (Exception e) {
                    try {
                        return loadFile(f, FILETYPE_HKB, project);

                        // Now should notify user that this isn't appropriate file
                    } catch (Exception ex) {
                        throw new WrongExtensionException
                                (GarverenGUIConstants.get
                                        ("str_unknown_file_ARG0",
                                                new String[]{f.getName()}));
                    }
                }
            }
        }
    }

    private ClassInfoList loadFile(File f, int filetype,
                                   GarverenProject project) throws FileNotFoundException,
            WrongExtensionException, COM.garveren.HAPI.ExceptionGarveren,
            NoNetDefFoundException, NetFileCorruptException,
            OutOfMemoryError, COM.garveren.HAPI.ExceptionError {

        // This check runs before the existence check. File.length() is also 0 for a file that does
        // not exist, so that case is reported as an empty file.
        if (f.length() == 0)
            throw new NetFileCorruptException(f,
                    GarverenGUIConstants.get("str_Empty_File"));

        String fileName = f.getName();
        String extension = "";
        int index = fileName.lastIndexOf(".");
        if (index >= 0) {
            extension = fileName.substring(index + 1).trim();
            fileName = fileName.substring(0, index);
        }

        ClassInfoList domains = new ClassInfoList();
        ClassList notLoaded = null;

        if (!f.exists())
            throw new FileNotFoundException
                    (GarverenGUIConstants.get("str_file_ARG0_not_found",
                            new String[]{f.getAbsolutePath()}));

        // The knowledge base is opened first as a domain. A wrong password prompts again, and a
        // null answer cancels. A wrong KB type switches to reading it as a class collection with
        // the same password, and the loop then continues.
        if (filetype == FILETYPE_HKB) {

            // clean up name
            NetworkNamingPane.legalize(f.getName(), true, project);

            Class unpackedClass = null;
            try {

                boolean done = false;
                boolean cancelled = false;
                String specialMessage = null;
                String password = null;
                boolean tryDomain = true;
                while (!done && !cancelled) {
                    if (tryDomain) {
                        try {
                            Domain domain = new Domain
                                    (f.getCanonicalPath(), password);
                            // A triangulated domain is made usable before display. A compressed
                            // one is propagated, and an uncompiled one is compiled.
                            if (GarverenGUIUtils.isTriangulated(domain)) {
                                if (domain.isCompressed()) {
                                    domain.propagate
                                            (Domain.H_EQUILIBRIUM_SUM,
                                                    Domain.H_EVIDENCE_MODE_NORMAL);
                                } else if (!domain.isCompiled()) {
                                    GarverenGUIUtils.compile(domain);
                                }
                            }
                            ClassInfo newDomain = new ClassInfo
                                    (null, true, domain, true, 5,
                                            f.getCanonicalPath());
                            done = true;
                            domains.add(newDomain);
                            getInstance().getSelectedProject().getDomains().add(newDomain.getDomain());
                        } catch (ExceptionBadKBPassword b) {
                            password = GarverenGUIUtils.
                                    getPassword(this, f.getName());
                            if (password == null)
                                cancelled = true;
                        } catch (ExceptionBadKBType b2) {
                            tryDomain = false;
                        }
                    }
                    if (!tryDomain) {
                        try {
                            ClassCollection newClazz =
                                    new ClassCollection
                                            (f.getCanonicalPath(), password);
                            // If the default project has no classes, the collection goes into the
                            // default project and the given project's members are listed.
                            // Otherwise a new project is added and selected.
                            boolean classesEqualSize = (getDefaultProject().getClassCollection().getMembers().size() == 0);
                            GarverenProject newProject = (classesEqualSize) ? project : new GarverenProject(newClazz);
                            if (classesEqualSize)
                                getDefaultProject().setClassCollection(newClazz);
                            else {
                                getInstance().addGarverenProject(newProject);
                                setSelectedProject(newProject);
                            }
                            // Project explorer synchronization is held off while the member list
                            // is built, and restored afterwards.
                            ProjectExplorer.getInstance().setSynchronizeMode(false);
                            done = true;
                            Iterator<Class> i = newProject.getMembers().iterator();
                            while (i.hasNext()) {
                                Class c = i.next();
                                boolean userProj = getSelectedProject().isUserProject();
                                ClassInfo newDomain = new ClassInfo
                                        (c, userProj, null, false, 5,
                                                rootLoadPath + c.getName() + "." + extension);
                                domains.add(newDomain);
                            }
                            ProjectExplorer.getInstance().setSynchronizeMode(true);
                        } catch (ExceptionBadKBPassword b2) {
                            password = GarverenGUIUtils.
                                    getPassword(this, f.getName());
                            if (password == null)
                                cancelled = true;
                        }
                    }
                }
                // A cancelled password prompt returns null, just like declining an unknown
                // extension.
                if (cancelled) { // the user hit cancel
                    return null;
                }

                // clean up in case of errors
            } catch (OutOfMemoryError e) {
                try {
                    if (unpackedClass != null) {
                        unpackedClass.delete();
                    }
                    Runtime.getRuntime().gc();
                } catch (ExceptionGarveren me) {
                }
                throw e;
            } catch (ExceptionError e) {
                throw e;
            } catch (Exception ea) {
                throw new NetFileCorruptException(f, ea.getMessage());
            }
        } else {
            assert (filetype == FILETYPE_NET_OR_OOBN): "  FILETYPE_NET_OR_OOBN  ";
            ClassList classes = project.getMembers();

            HGUIParseListener listener = new HGUIParseListener();
            HGUIPureClassCollectionParseListener n = new HGUIPureClassCollectionParseListener();
            boolean oobn = false;
            try {

                // When the file's base name equals the initial frame's name and that frame is
                // empty, the frame is closed and dropped from the list before parsing.
                if (fileName.equals(initialProjectName())) {
                    GarverenNetworkFrame f2 = getInitialNetworkFrame();
                    if (f2 != null && f2.getNetworkPanel().isEmpty()) {
                        f2.doCloseWindow();
                        networkFrameList.remove(f2);
                    }
                }
                setRootLoadPath(f);
                // The file is parsed first as a class collection. oobn is true unless exactly one
                // class was added. For example, with 2 members before, 3 after gives 3-1 == 2,
                // which is a single net, while 5 after gives oobn.
                try {
                    ClassCollection coll = project.getClassCollection();
                    coll.parseClasses(f.getCanonicalPath(), n);
                    notLoaded = coll.getMembers();
                    oobn = (notLoaded.size() - 1 != classes.size());
                } catch (COM.garveren.HAPI.ExceptionGarveren eh) {
                    // In case  of a net file only one net will be loaded
                    ClassCollection coll = project.getClassCollection();
                    coll.parseClasses(f.getCanonicalPath(), listener);
                    notLoaded = coll.getMembers();
                }

                // A single net must define a class named after the file. If it does not, the
                // classes this parse added are deleted, ignoring deletion failures, and the load
                // fails.
                if (!oobn && !notLoaded.contains(getNetName(f))) {

                    // Delete the classes added by this parse
                    try {
                        ClassList previousClasses = new ClassList();
                        Iterator it = notLoaded.iterator();
                        while (it.hasNext()) {
                            Class part = (Class) it.next();
                            if (!classes.contains(part)) {
                                try {
                                    part.delete();
                                } catch (COM.garveren.HAPI.ExceptionGarveren asdf) {
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    throw new NoNetDefFoundException(f, getNetName(f));
                }
                Iterator it = notLoaded.iterator();
                while (it.hasNext()) {
                    Class part = (Class) it.next();

                    // Only classes not present before the parse become new entries. They are user
                    // classes for a single net, or whenever the project is a user project.
                    if (!classes.contains(part)) {
                        boolean userClass = (!oobn);
                        if (project.isUserProject()) userClass = true;
                        ClassInfo newDomain = new ClassInfo
                                (part, userClass, null, false,
                                        3, rootLoadPath + part.getName() + "." + extension);
                        domains.add(newDomain);
                    }
                }
            } catch (ExceptionDemo f2) {
                throw f2;
            } catch (NoNetDefFoundException f2) {
                throw f2;
            } catch (OutOfMemoryError oome) {

                // Delete the class loaded for this file
                try {
                    if (notLoaded != null) {
                        notLoaded
                                .find(getNetName(f)).delete();
                    }
                    Runtime.getRuntime().gc();
                } catch (Exception e) {
                }
                throw oome;
            } catch (ExceptionError ee) {
                throw ee;
            } catch (Exception e) {
                // Assume that it wasn't a .net but a knowledge base
                NetworkNamingPane.
                        legalize(f.getName(), true, project);
                Class samiam = null;
                HGUIParseListener h2 = new HGUIParseListener();
                try {
                    Domain newDomain = new Domain(f.getCanonicalPath(), h2);
                    ClassInfo newClass = new ClassInfo
                            (null, true, newDomain, true, 4, f.getCanonicalPath());
                    domains.add(newClass);
                    d.log("isAlive: " + newDomain.isAlive());
                    assert newDomain.isAlive();
                    assert domains.size() == 1;
                    project.add(domains.get(0), false);

                } catch (ExceptionDemo d) {
                    throw d;
                } catch (ExceptionError ea) {
                    throw ea;
                } catch (OutOfMemoryError oome) {
                    try {
                        if (samiam != null) {
                            samiam.delete();
                        }
                        Runtime.getRuntime().gc();
                    } catch (Exception me) {
                    }
                    throw oome;
                    // genuine parsing error -- report
                } catch (Exception ex) {
                    String err;
                    // Reports the error from whichever listener got further into the file. On
                    // equal lines the net parse's message wins. For example, line 12 against line
                    // 40 reports the domain error.
                    if (listener.line >= h2.line) {
                        err = listener.error;
                    } else {
                        err = h2.error;
                    }
                    throw new NetFileCorruptException(f, err);
                }
            }
        }
        return domains;
    }

    /**
     * Creates a new  GarverenNetworkFrame given either a domain, a net file,
     * or knowledge base.
     *
     * @param f The network, domain, or KB file to install.
     * @return true if successful
     */
    protected boolean createNetworkFrames(File f) {
        // Returns true only if at least one network from the file was installed. Every failure is
        // reported to the user and yields false.
        boolean installed = false;
        boolean closedInitial = false;
        try {
            assert allFramesHaveProjects() : "Invariant";
            GarverenNetworkFrame newFrame = getNetworkFrame(f);

            // look for unnamed class
            GarverenNetworkFrame unnamedFrame = getInitialNetworkFrame();
            // The initial frame is closed only when it holds no instantiated class, its panel is
            // empty and it is still open.
            if (unnamedFrame != null &&
                    (!unnamedFrame.getClassInfo().isClass() ||
                            !GarverenGUIUtils.classIsInstantiated(unnamedFrame.getClassInfo().getCls()))) {
                if (unnamedFrame != null
                        && unnamedFrame.getNetworkPanel().isEmpty()
                        && !unnamedFrame.isClosed()) {
                    unnamedFrame.doCloseWindow();
                    closedInitial = true;
                }
            }
            Vector newFrames = new Vector();
            ClassInfoList domains;
            if (openIt(newFrame)) {

                domains = loadFile(f, getSelectedProject());

                // A cancelled load returns here, before the frame list and the save menu item are
                // touched.
                if (domains == null) return false;
                domains = domains.order();

                Iterator i = domains.iterator();
                int domainsSize = domains.size();
                GarverenNetworkFrame f2;
                while (i.hasNext()) {
                    ClassInfo d = (ClassInfo) i.next();
                    if (d.isClass()) {
                        f2 = getNetworkFrame(d.getCls());
                    } else {
                        f2 = getNetworkFrame(d.getPathName(), true);
                    }

                    // if a copy of this net was opened
                    if (f2 != null && f2.equals(newFrame)) {
                        newFrame.empty();
                        f2.installNetwork(d);
                        newFrames.add(f2);
                        // create new network frame for this
                    } else {
                        if (f2 == null)
                            newFrames.add(createNetworkFrame(d, getSelectedProject()));
                    }
                    // Is just opened, so it is obviously not edited
                    d.isSaved(true);

                    // mark that a network has been installed
                    installed = true;
                }
            }

            // look up the frame for the file again after loading
            newFrame = getNetworkFrame(f);
            if (newFrame == null)
                newFrame = (GarverenNetworkFrame) getNetworkFrames().getFirst();

            addFileToFileList(f);
            selectNetworkFrame(newFrame);
            updateWindowsList();

            if (!installed) {
                addFileToFileList(f);
                updateWindowsList();
            }
            // maximize the top menu bar if need be
            if (this.menuIsMinimized() && (!newFrame.isIcon()))
                maximizeMenuBar();

            // Warn about a clash between CDVT and instance nodes
            if (newFrame.getNetworkPanel().getInstanceNodes().size() > 0
                    && newFrame.getNetworkPanel().recursiveCDVT())
                JOptionPane.showMessageDialog(this,
                        GarverenGUIConstants.get("CDVT_OOBN_CLASH_DESC"),
                        GarverenGUIConstants.get("CDVT_OOBN_CLASH"),
                        JOptionPane.ERROR_MESSAGE);

            // Only frames created or reinstalled by this load are repositioned. Their checksums
            // are recorded after installation, so each starts from the state just loaded.
            changeFramePositions(newFrames);
            Iterator it = newFrames.iterator();
            while (it.hasNext()) {
                GarverenNetworkFrame f3 = (GarverenNetworkFrame) it.next();
                f3.getNetworkPanel().setUnsavedCheckSum();
            }

            assert allFramesHaveProjects() : "Invariant";

            if (Garveren.USEPROJECTFRAME)
                ProjectExplorer.getInstance().synchronizeNodes();

        } catch (FileNotFoundException e) {
            // Each failure is shown through GarverenGUIError. Returning here skips the save menu item
            // update below.
            GarverenGUIError error = new GarverenGUIError(e.getMessage());
            return false;
        } catch (WrongExtensionException e) {
            GarverenGUIError error = new GarverenGUIError(e.getMessage());
            return false;
        } catch (NetFileCorruptException e) {
            GarverenGUIError error = new GarverenGUIError(e.getMessage());
            return false;
        } catch (NoNetDefFoundException e) {
            GarverenGUIError error = new GarverenGUIError(e.getMessage());
            return false;
        } catch (ExceptionError e) {
            GarverenGUIError error = new GarverenGUIError(e.getMessage());
            return false;
        } catch (Exception e) {
            GarverenGUIError error = new GarverenGUIError(e);
            return false;
        }

        // enable / disable save as class collection depending on whether CC is empty or not
        try {
            // The load may have changed the project's members, so the menu item is re-evaluated.
            saveClassCollectionAsFileMenuItem.setEnabled
                    (getSelectedProject().getMembers().size() > 0);
        } catch (ExceptionGarveren ex) {
            GarverenGUIError ae = new GarverenGUIError(ex);
        }

        assert allFramesHaveProjects() : "Invariant";
        return installed;
    }

}
