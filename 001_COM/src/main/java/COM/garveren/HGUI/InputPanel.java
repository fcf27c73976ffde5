/*
 * Builds a scrollable Swing panel of input widgets for every domain node that carries an
 * "HR_InputPanel" attribute, arranged as a collapsible tree of nested WidgetContainer objects
 * keyed by dotted node names. setDomain calls refresh, which rebuilds the tree through setupNodes
 * and then restores each container's expanded flag, info flag and child order through loadState
 * from the home class attribute "HR_InputPanel_State". User actions such as toggling, clicking a
 * title or dragging a child call saveState, which writes that attribute back. Load Case and Save
 * Case hand the case file to the domain first; then every note and percentile widget reads or
 * appends its own text in the same file. widgetTree exists only after setupNodes has run with a
 * non-null domain, so the expand, collapse and state methods depend on that order.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumericDiscreteNode;
import COM.garveren.HAPI.ParseListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class InputPanel extends JPanel {

    /**
     * BORDER frames every container with a one-pixel gray top line plus a two-pixel gray outline;
     * INDENTBORDER is a ten-pixel gray left bar that indents a container's children under it.
     */
    private static final Border
        BORDER = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY),
            BorderFactory.createMatteBorder(2, 2, 2, 2, Color.GRAY)
        ),
        INDENTBORDER = BorderFactory.createMatteBorder(0, 10, 0, 0, Color.GRAY);

    /**
     * Holds the single root widgetTree, stacked vertically; it is placed at NORTH of a wrapper so
     * it keeps its preferred height instead of stretching to the viewport.
     */
    private final JPanel content = new JPanel();
    private final JScrollPane jscrollpane;
    private final GarverenNetworkFrame projectFrame;
    private Domain domain = null;
    /**
     * Root of the container tree with the empty identifier; replaced by a new root on every
     * setupNodes run.
     */
    private WidgetContainer widgetTree;
    /**
     * Scratch map of container identifier to encoded state string, refilled by both saveState and
     * loadState.
     */
    private HashMap<String,String> treeState = new HashMap<>();
    /**
     * Note and percentile widgets created during setupNodes, kept so case load and save can reach
     * each one; both lists are cleared on every rebuild.
     */
    private final LinkedList<WidgetNote> notes = new LinkedList<>();
    private final LinkedList<WidgetPercentile> percentiles = new LinkedList<>();

    /**
     * Emptied by performInitialize before the belief bar panel is initialized.
     */
    protected final HashMap<String,Object> widgetTempStore = new HashMap<>();
	
    /**
     * Returns a new border built with the same two gray layers as BORDER.
     */
    private static Border createBorderBasedOnThemes() {
        return
            BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY),
                BorderFactory.createMatteBorder(2, 2, 2, 2, Color.GRAY)
            )
        ;
    }

    /**
     * Check if any node of the domain includes the "HR_InputPanel" tag.
     */
    public static boolean requireInputPanel(Domain domain) {
        // Returns true at the first tagged node; any exception while reading nodes is shown in an
        // error dialog, and the method then returns false.
        try {
            for (COM.garveren.HAPI.Node node : domain.getNodes())
                if (requireInputPanel(node))
                    return true;
        }
        catch (Exception ex) {
            new GarverenGUIError(ex);
        }
        return false;
    }

    /**
     * Check if a node includes the "HR_InputPanel" tag.
     */
    private static boolean requireInputPanel(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
        // Only the presence of the attribute matters; its value is never inspected.
        return (node.getAttribute("HR_InputPanel") != null);
    }

    /**
     * Lays out a right-aligned button row at NORTH and the scrolling content at CENTER; the
     * buttons only delegate to the perform methods below.
     */
    public InputPanel(GarverenNetworkFrame projectFrame) {
        super(new BorderLayout());
        this.projectFrame = projectFrame;


        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.setBackground(Color.RED);

        JPanel contentWrapper = new JPanel(new BorderLayout());
        contentWrapper.add(content, BorderLayout.NORTH);
		
        // With the vertical bar always shown, the viewport width does not change when the content
        // grows past the visible height.
        jscrollpane = new JScrollPane(
            contentWrapper,
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
        );

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        add(buttonPanel, BorderLayout.NORTH);

        JButton expandButton = new JButton("[+]");
        expandButton.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    performExpandAll();
                }
            }
        );
        buttonPanel.add(expandButton);

        JButton collapseButton = new JButton("[-]");
        collapseButton.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    performCloseAll();
                }
            }
        );
        buttonPanel.add(collapseButton);

        JButton loadButton = new JButton("Load Case");
        loadButton.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    performLoadCase();
                }
            }
        );
        buttonPanel.add(loadButton);
		
        JButton saveButton = new JButton("Save Case");
        saveButton.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    performSaveCase();
                }
            }
        );
        buttonPanel.add(saveButton);

        JButton initButton = new JButton("Initialize");
        initButton.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    performInitialize();
                }
            }
        );
        buttonPanel.add(initButton);

        add(jscrollpane, BorderLayout.CENTER);
    }
	
    /**
     * Clears the widget scratch store before re-initializing, so values stored there do not
     * survive an Initialize; failures appear in an error dialog.
     */
    private void performInitialize() {
        widgetTempStore.clear();
        try {
            projectFrame.getBeliefBarPanel().initialize();
        }
        catch (ExceptionGarveren ex) {
            new GarverenGUIError(ex);
        }
    }

    /**
     * Loads a case in stages: the domain parses the file, then each note and each percentile
     * widget rescans it for its own entries, and finally beliefs are propagated and redrawn.
     */
    private void performLoadCase() {
        try {
            GarverenFileLoader fileLoader = new GarverenFileLoader(
                GarverenFileLoader.CASE_FILE,
                Garveren.mainFrame.getMostRecentCaseFile(),
                GarverenFileLoader.SELECT
            );
            // A cancelled dialog returns before anything is changed.
            if (fileLoader.showOpenDialog(Garveren.mainFrame) != JFileChooser.APPROVE_OPTION)
                return;
            File caseFile = fileLoader.getSelectedFile();
            if (caseFile != null)
                Garveren.mainFrame.setMostRecentCaseFile(caseFile);
			
            // Reports each parse problem with the position np and the message in a separate error
            // dialog.
            ParseListener parseListener = new ParseListener() {
                @Override
                public void parseError(int np, String errorMsg) {
                    new GarverenGUIError(
                        GarverenGUIConstants.get(
                            "str_error_in_case_file_line_ARG0_lb_ARG1",
                            new String[]{"" + np, errorMsg}
                        )
                    );
                }
            };
            domain.parseCase(
                caseFile.getAbsolutePath(),
                parseListener
            );
            // Each note is cleared first and then opens its own reader on the whole file, so every
            // widget scans from the start; a failed read is ignored and leaves that note empty.
            for (WidgetNote note : notes) {
                note.clearNote();
				
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(caseFile),"UTF-8"));
                    note.parseNote(reader);
                }
                catch (Exception ex) {
                    // Doesn't matter if we fail.
                }
                finally {
                    if (reader != null)
                        reader.close();
                }
            }

            // Same per-widget rescan as for notes, but percentiles are not cleared first, so a
            // failed read keeps the previous percentile.
            for (WidgetPercentile percentile : percentiles) {
                BufferedReader reader = null;
				
                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(caseFile),"UTF-8"));
                    percentile.parsePercentile(reader);
                }
                catch (Exception ex) {
                    // Doesn't matter if we fail.
                }
                finally {
                    if (reader != null)
                        reader.close();
                }
            }
            // Runs only after every widget has read its part, so propagation sees the complete
            // evidence.
            updateOrPropagate();
        }
        catch (ExceptionParse ex) {
            // Do nothing.
        }
        catch (ExceptionIO e) {
            new GarverenGUIError(e.getMessage());
        }
        catch (Exception ex) {
            new GarverenGUIError(ex);
        }
    }

    /**
     * caseFileName is declared outside the try so the error message can name the file; it is still
     * empty if the failure happens before a file is chosen.
     */
    private void performSaveCase() {
        String caseFileName = "";
        try {
            GarverenFileLoader fileLoader = new GarverenFileLoader(
                GarverenFileLoader.CASE_FILE,
                Garveren.mainFrame.getMostRecentCaseFile(),
                GarverenFileLoader.SAVE
            );
            if (fileLoader.showSaveDialog(Garveren.mainFrame) != JFileChooser.APPROVE_OPTION)
                return;
            File caseFile = fileLoader.getSelectedFile();
            if (caseFile != null)
                Garveren.mainFrame.setMostRecentCaseFile(caseFile);
			
            caseFileName = caseFile.getAbsolutePath();
			
            // The domain writes the case file first; the writer below opens it in append mode
            // (second argument true) so note and percentile text follows the domain's content.
            domain.saveCase(
                caseFile.getAbsolutePath()
            );
			
            OutputStreamWriter writer = new OutputStreamWriter(
                new FileOutputStream(caseFile, true),
                "UTF-8"
            );
			
            try {
                for (WidgetNote note : notes) {
                    String noteString = note.getCaseComment();
                    // Widgets that return null contribute nothing, so only notes and percentiles
                    // with content are appended.
                    if (noteString != null)
                        writer.write(noteString);
                }
			
                for (WidgetPercentile percentile : percentiles) {
                    String percentileString = percentile.getCasePercentile();
                    if (percentileString != null)
                        writer.write(percentileString);
                }
            }
            finally {
                // Closes the writer even if a write fails; that failure still reaches the outer
                // catch and its message.
                writer.close();
            }
        }
        catch (Exception e) {
            // We get an exception when the target file is not accessible.
            new GarverenGUIError("Could not save to file '" + caseFileName + "'\n" +
                              "This is often due to limited file access permissions, or " +
                              "a lock on the file being held by another program.");
        }
    }
	
    /**
     * Expands every container recursively, starting at the root; each container saves the panel
     * state as it changes.
     */
    public void performExpandAll() {
        widgetTree.setToggled(true, true);
    }

    /**
     * Collapses every container recursively, saving state as each level changes.
     */
    public void performCloseAll() {
        widgetTree.setToggled(false, true);
    }

    /**
     * Replacing the domain always rebuilds the whole widget tree.
     */
    public void setDomain(Domain domain) {
        this.domain = domain;
        refresh();
    }

    /**
     * Rebuilds and lays out the content, then puts back the scroll positions that are read right
     * after validate.
     */
    public void refresh() {
		
        setupNodes();
        validate();
		
        // Restore the previous scroll positions after the content has been rebuilt.
        final JScrollBar horizontalBar = jscrollpane.getHorizontalScrollBar();
        final JScrollBar verticalBar = jscrollpane.getVerticalScrollBar();
        final int hValue = horizontalBar.getValue();
        final int hWidth = horizontalBar.getMaximum();
        final int vValue = verticalBar.getValue();
        final int vWidth = verticalBar.getMaximum();
		
        // The doubly nested invokeLater defers the restore until events already queued during the
        // rebuild, such as revalidation, have run.
        SwingUtilities.invokeLater(
            new Runnable() {
                @Override
                public void run() {
                    SwingUtilities.invokeLater(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The maximum is set before the value so the old value is not
                                // clamped; with value 500 of maximum 1000 and a new layout maximum
                                // of 300, setValue(500) alone would be cut down to about 300 minus
                                // the visible extent.
                                horizontalBar.setMaximum(hWidth);
                                horizontalBar.setValue(hValue);
                                verticalBar.setMaximum(vWidth);
                                verticalBar.setValue(vValue);
                            }
                        }
                    );
                }
            }
        );
    }

    public GarverenNetworkFrame getHostNetworkFrame() {
        return projectFrame;
    }
    
    /**
     * propagate and update
     */
    public void updateOrPropagate() {
        // Order matters: propagation must finish before update redraws the belief bars.
        try {
            // If the domain needs to be repropagated, then do it.
            projectFrame.getBeliefBarPanel().propagateIfNecessary();

            // Run a simple "update" without repropagation.
            projectFrame.getBeliefBarPanel().update();
        }
        catch (ExceptionGarveren ex) {
            new GarverenGUIError(ex);
        }
    }
	
    /**
     * Rebuilds the widget tree: it collects the tagged nodes, sorts them by name, builds a root
     * with the frame title, adds group containers for the dotted name prefixes, then adds one
     * input container per node and restores the saved tree state.
     */
    private void setupNodes() {
        try {
            // Content is emptied before the null check, so a null domain leaves an empty panel.
            content.removeAll();
			
            if (domain == null)
                return;
			
            notes.clear();
            percentiles.clear();

            NodeList nodesWithInputPanel = new NodeList();
			
            for (COM.garveren.HAPI.Node node : domain.getNodes()) {
                if (requireInputPanel(node))
                    nodesWithInputPanel.add(node);
            }
			
            // Sorts alphabetically by node name so containers added to the same parent appear in
            // name order until saved state reorders them.
            Collections.sort(nodesWithInputPanel,
                             new Comparator<COM.garveren.HAPI.Node>() {
                                 /**
                                  * sort compare method
                                  */
                                 @Override
                                 public int compare(COM.garveren.HAPI.Node o1, COM.garveren.HAPI.Node o2) {
                                     try {
                                         return o1.getName().compareTo(o2.getName());
                                     }
                                     catch (ExceptionGarveren ex) {
	                        /* Not a problem.
                                         */
                                     }
                                     // When a name cannot be read, the pair is treated as "less
                                     // than".
                                     return -1;
                                 }
			            
                                 /**
                                  * sort equals method
                                  */
                                 @Override
                                 public boolean equals(Object o) {
                                     // Only the same comparator instance counts as equal.
                                     return o == this;
                                 }
                             }
            );
			
            widgetTree = new WidgetContainer("");
			
            WidgetDescription desc = new WidgetDescription();
            // The domain's numeric flag decides, for the root and every container built below,
            // whether the HTML or the plain-text description attribute is shown.
            if (GarverenGUIUtils.getNumericAttribute(domain, "HR_Html_Desc") == 1)
                desc.setHTML(domain.getAttribute("HR_HTML_Desc"));
            else
                desc.setText(domain.getAttribute("HR_Desc"));
			
            if (!desc.isEmpty())
                widgetTree.setInfoPanel(desc);
			
            // This is the title at the top.
            final WidgetTitle widgetTitle = new WidgetTitle(projectFrame.getTitle());
            // The root title is enlarged twice and made bold; clicking it shows or hides the
            // root's description and note.
            widgetTitle.makeBigger();
            widgetTitle.makeBigger();
            widgetTitle.makeBold();
            widgetTitle.addMouseListener(
                new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        widgetTree.toggleShowInfo();
                    }
                }
            );
			
            widgetTree.setMainPanel(widgetTitle);
			
            // The root note gets the empty identifier, the same one as the root container.
            WidgetNote note = new WidgetNote(this, "");
            widgetTree.setWidgetNote(note);
            notes.add(note);
			
            // Makes the node hierarchy.
            try {
                // Derives group prefixes from each node's name and source list: each level strips
                // the last dotted segment and maps the new prefix to a parent node. For "a.b.c"
                // with sources [P0,P1,P2], the first pass maps "a.b" to P1 and drops P2, the
                // second maps "a" to P0, and the loop stops at size 1.
                ArrayList<String> indexes = new ArrayList<>();
                HashMap<String,COM.garveren.HAPI.Node> indexToNode = new HashMap<>();
                for (COM.garveren.HAPI.Node node : nodesWithInputPanel) {
                    String index = node.getName();
                    NodeList parents = null;
                    try {
                        // A failure to read sources is treated like having none, so the node gets
                        // no group containers.
                        parents = node.getSource();
                    }
                    catch (ExceptionGarveren ex) {
                        // Not a problem.
                    }
                    if (parents == null)
                        parents = new NodeList();

                    // The name needs at least size-1 dots; otherwise lastIndexOf returns -1,
                    // substring throws, and the outer catch reports the error and clears the
                    // domain.
                    int s = parents.size();
                    while (s > 1) {
                        // Remove everything after the last dot to get the index one level up.
                        index = index.substring(0, index.lastIndexOf("."));
	        			
                        // This index might already have been added.
                        if (!indexes.contains(index)) {
                            // A prefix shared by several nodes is recorded once, with the parent
                            // taken from the first node that produced it.
                            COM.garveren.HAPI.Node parent = parents.get(s - 2);
	        				
                            indexes.add(index);
                            indexToNode.put(index, parent);
                        }
	        			
                        // We want to go a level up for the node as well.
                        if (s > 1) {
                            parents.remove(s - 1);
                            s = parents.size();
                        }
                    }
                }
				
                // Plain string order puts each prefix before its extensions ("a" before "a.b"), so
                // a group's parent container already exists when insertInTree looks for it.
                Collections.sort(indexes);
				
                for (String index : indexes) {
                    final COM.garveren.HAPI.Node node = indexToNode.get(index);
	        		
                    final WidgetContainer childContainer = new WidgetContainer(index);
	        		
	        		// If we for some reason don't have a node title, then just use the index.
                    String title = GarverenGUIUtils.getNodeTitle(node);
                    // getNodeTitle returning the bare node name is read as "no label", and the
                    // group shows its index instead.
                    if (title.equals(node.getName()))
                        title = index;
	        			
                    final WidgetTitle childLabel = new WidgetTitle(title);
                    childLabel.makeBigger();
                    childLabel.makeBold();
                    childLabel.addMouseListener(
                        new MouseAdapter() {
                            @Override
                            public void mouseClicked(MouseEvent e) {
                                childContainer.toggleShowInfo();
                            }
                        }
                    );
                    childContainer.setMainPanel(childLabel);
	        		
                    // The group title is the drag handle for moving the group among its siblings;
                    // it must be set before insertion, which attaches the drag listener.
                    childContainer.setMouseDragComponent(childLabel);
									
                    WidgetNote childNote = new WidgetNote(this, index);
                    childContainer.setWidgetNote(childNote);
                    notes.add(childNote);
	        		
                    WidgetDescription childDesc = new WidgetDescription();
                    if (GarverenGUIUtils.getNumericAttribute(domain, "HR_Html_Desc") == 1)
                        childDesc.setHTML(node.getAttribute("HR_HTML_Desc"));
                    else
                        childDesc.setText(node.getAttribute("HR_Desc"));
                    if (!childDesc.isEmpty())
                        childContainer.setInfoPanel(childDesc);
	        		
                    // A fixed light tint marks group containers and bypasses the alternating child
                    // shading; a group whose parent prefix is not found is added at the top level.
                    childContainer.overrideColor = new Color(230, 230, 255);
					
                    /**
                     * Here we need to insert the child in the best position in the tree,
                     * not just at the top level.
                     */
                    if (!widgetTree.insertInTree(childContainer))
                        widgetTree.addChildWidgetContainer(childContainer);
                }
				
                for (COM.garveren.HAPI.Node n : nodesWithInputPanel) {
					
                    // Each input container uses the node's full name as identifier, so "a.b.c" is
                    // inserted under the group "a.b" when that group exists, and at the top level
                    // otherwise.
                    final WidgetContainer container = new WidgetContainer(n.getName());
					
                    JPanel p = new JPanel();
                    p.setOpaque(false);
                    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
					
                    WidgetTitle widgetLabel = new WidgetTitle(GarverenGUIUtils.getNodeTitle(n));
                    widgetLabel.setColor(Color.BLUE);
                    widgetLabel.makeBold();
                    widgetLabel.addMouseListener(
                        new MouseAdapter() {
                            @Override
                            public void mouseClicked(MouseEvent e) {
                                container.toggleShowInfo();
                            }
                        }
                    );
		    
                    p.add(widgetLabel);
                    container.setMouseDragComponent(widgetLabel);
                    WidgetDescription widgetDesc = new WidgetDescription();
			        
                    if (GarverenGUIUtils.getNumericAttribute(domain, "HR_Html_Desc") == 1)
                        widgetDesc.setHTML(n.getAttribute("HR_HTML_Desc"));
                    else
                        widgetDesc.setText(n.getAttribute("HR_Desc"));
			        
                    if (!widgetDesc.isEmpty())
                        container.setInfoPanel(widgetDesc);
			        
                    // Picks the input widget by node kind: discrete nodes get a state selector,
                    // numeric discrete nodes also get a percentile widget below it, function and
                    // continuous chance nodes get their own editors, and any other kind shows only
                    // its label.
                    if (n instanceof COM.garveren.HAPI.DiscreteNode) {
                        WidgetStateSelect stateSelect = new WidgetStateSelect(this, n);
			            
                        // We add a percentile selection widget only to numeric discrete nodes.
                        if (n instanceof NumericDiscreteNode) {
                            JPanel pp = new JPanel(new BorderLayout());
                            pp.setOpaque(false);
                            pp.add(stateSelect, BorderLayout.NORTH);
			                
                            WidgetPercentile percentile = new WidgetPercentile(this, n);
                            pp.add(percentile, BorderLayout.SOUTH);
			                
                            percentiles.add(percentile);
			                
                            p.add(pp);
                        }
                        else
                            p.add(stateSelect);
                    }
                    else if (n instanceof COM.garveren.HAPI.FunctionNode) {
                        p.add(new WidgetFunctionEdit(this, n));
                    }
                    else if (n instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                        p.add(new WidgetContinuousInput(this, n));
                    }
			        
                    container.setMainPanel(p);
			        
                    // The note takes the node name as identifier, matching its container.
                    note = new WidgetNote(this, n.getName());
                    container.setWidgetNote(note);
                    notes.add(note);
			        
                    /**
                     * Here we need to insert the child in the best position in the tree,
                     * not just at the top level.
                     */
                    if (!widgetTree.insertInTree(container))
                        widgetTree.addChildWidgetContainer(container);
			        
                }
            }
            catch (ExceptionGarveren ex) {
                new GarverenGUIError(ex);
            }
			
            // State is restored only after the whole tree exists, so saved order and flags can
            // reach every container; a library error in the loop above leaves a partial tree that
            // still gets restored and shown.
            loadState();
            content.add(widgetTree);
        }
        catch (Exception e) {
            // Any other failure clears the domain, so later refreshes show an empty panel until a
            // new domain is set.
            domain = null;
            new GarverenGUIError(e);
        }
    }
	
    /**
     * Serializes the whole tree as "identifier=state;" pairs into a home class attribute; for
     * example a root holding one expanded child "a" yields "=!showinfo:toggle:a;" plus that
     * child's own entry. HashMap order is arbitrary, and loadState does not depend on it.
     */
    private void saveState() {
        treeState.clear();
        try {
            widgetTree.saveState(treeState);
        }
        catch (ExceptionGarveren ex) {
            new GarverenGUIError(ex);
        }
		
        StringBuilder sb = new StringBuilder();
		
        for (Map.Entry<String, String> entry : treeState.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            sb.append(";");
        }
		
        try {
            projectFrame.getHomeClass().setAttribute("HR_InputPanel_State", sb.toString());
        }
        catch (ExceptionGarveren ex) {
            new GarverenGUIError(ex);
        }
    }

    /**
     * Reverses saveState: entries are split on ";" and then at "=" characters; entries without "="
     * or with an empty value are skipped, while an empty key is kept, which is how the root's
     * entry "=…" survives.
     */
    private void loadState() {
        String state = null;
        try {
            state = projectFrame.getHomeClass().getAttribute("HR_InputPanel_State");
        }
        catch (ExceptionGarveren ex) {
            new GarverenGUIError(ex);
        }
		
        treeState.clear();
		
        if (state != null) {
            for (String entry : state.split(";")) {
                StringBuilder sb = new StringBuilder();
				
                boolean b0 = false;
				
                String s0 = null,
                    s1;
				
                for (int n = 0, nn = entry.length(); n < nn; n++) {
                    char c = entry.charAt(n);
					
                    // b0 stays false, so every "=" starts a new value and the key becomes the text
                    // just before the last "="; for "x=y=z" the key is "y" and the value "z".
                    if (c == '=' && !b0) {
                        s0 = sb.toString();
                        sb.setLength(0);
						
                        continue;
                    }
                    sb.append(c);
                }
				
                s1 = sb.toString();
				
                if (s0 != null && s1.length() != 0)
                    treeState.put(s0, s1);
            }
        }
		
        // Applies the parsed map to the root, which passes it down through every container.
        widgetTree.loadState(treeState);
    }
	
    /**
     * One tree node: a header (title or inputs), an optional description and note shown when
     * showInfo is set, and child containers shown when toggle (expanded) is set. It is an inner
     * class so state changes can call the enclosing panel's saveState.
     */
    public class WidgetContainer extends JPanel {
		
        private final String identifier;
		
        private Component mainPanel = null;
        private Component infoPanel = null;
        private WidgetNote widgetNote = null;
        private Component mouseDragComponent = null;
		
        /**
         * Both flags are persisted by saveState and restored by loadState.
         */
        private boolean showInfo = false;
        private boolean toggle = false;
		
        private ArrayList<WidgetContainer> children = new ArrayList<>();

	private final JPanel childPanel;
	
	private final JPanel togglePanel;
	
	final JButton toggleButton;
		
	/**
	 * Shared by the drag listeners of all children: set while the pointer is within the child's
	 * height and cleared after one shift, so each drag outside the child moves it one slot.
	 */
	private boolean canMove = false;
	
	/**
	 * When false, every child without an override color gets the default background instead of
	 * alternating shades.
	 */
	public boolean cycleChildBackgrounds = true;
		
	public Color overrideColor = null;

	public WidgetContainer(String identifier) {
		this.setLayout(new BorderLayout());
		this.identifier = identifier;
		
		this.childPanel = new JPanel();
		this.childPanel.setLayout(new BoxLayout(childPanel, BoxLayout.Y_AXIS));
		this.childPanel.setBorder(INDENTBORDER);
		this.childPanel.setOpaque(false);
		
		this.togglePanel = new JPanel(new BorderLayout());
		this.togglePanel.setOpaque(false);
		
		// The button flips only this container's expansion, not its descendants'.
		this.toggleButton = new JButton("+");
		toggleButton.setBorderPainted(false);
		toggleButton.setOpaque(false);
		toggleButton.setContentAreaFilled(false);
		toggleButton.setFocusable(false);
		toggleButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setToggled(!toggle, false);
				}
			}
		);
		
		this.setBorder(BORDER);
		// The first build is empty because no main panel, info panel or children are set yet.
		updateWidgetContainerState();
	}
	
	/**
	 * updateWidgetContainerState():
	 *  This is the magic method that updates the state of the WidgetContainer.
	 *  This means: Remove all components from the panel and add a selection of components
	 *  according to state of mode and different components.
	 */
	private void updateWidgetContainerState() {
		
		// Rebuilds from the current fields every time: header at NORTH, info and note at CENTER,
		// children at SOUTH.
		removeAll();
		
		togglePanel.removeAll();
		childPanel.removeAll();
		
		/**
		 * First see if we have mainPanel and children to determine if
		 * we need to add a toggleButton.
		 */
		if (mainPanel != null) {
			// The toggle button appears only when there is both a header and at least one child;
			// it shows "-" while expanded.
			if (children.size() > 0) {
				toggleButton.setText(toggle ? "-" : "+");
				togglePanel.add(toggleButton, BorderLayout.WEST);
				
				togglePanel.add(mainPanel, BorderLayout.CENTER);
				add(togglePanel, BorderLayout.NORTH);
			} else
				add(mainPanel, BorderLayout.NORTH);
		}
		
		// If the widgetNote is not empty then we set showInfo to true.
		if (widgetNote != null && widgetNote.hasText())
			showInfo = true;
		
		// A note containing text forces showInfo on at every rebuild, so toggleShowInfo cannot
		// keep such a note hidden.
		if (showInfo) {
			JPanel p = new JPanel(new BorderLayout());
			p.setOpaque(false);
			
			if (infoPanel != null)
				p.add(infoPanel, BorderLayout.NORTH);
			
			if (widgetNote != null)
				p.add(widgetNote, BorderLayout.CENTER);
			
			add(p, BorderLayout.CENTER);
		}
		
		// Children are added only while expanded; a collapsed container drops them from the
		// layout.
		if (toggle && children.size() > 0) {
			int n = 0;
			
			for (WidgetContainer childContainer : children) {
				
				// Default children alternate shades; overridden children do not advance n. For
				// children A, tinted G and B, A gets the panel default, G its tint and B still
				// gets the light gray of position 1.
				if (childContainer.overrideColor == null) {
					
					if (n % 2 == 1)
						childContainer.setBackground(new Color(240, 240, 240));
					else
						childContainer.setBackground(UIManager.getColor("Panel.background"));
					
					if (cycleChildBackgrounds)
						n++;
				}
				else
					childContainer.setBackground(childContainer.overrideColor);
				
				childPanel.add(childContainer);
			}
			
			add(childPanel, BorderLayout.SOUTH);
		}
		
		// Revalidates so the changed component set is laid out again.
		this.revalidate();
	}
	
	/**
	 * Moves a child by exactly one slot in the direction of shift's sign, whatever its size, and
	 * ignores moves past either end. Shifting B by +1 in [A,B,C] gives position 1 and newPos 2;
	 * set(2,B) returns C, and set(1,C) yields [A,C,B].
	 */
	private void shiftChildIndex(WidgetContainer child, int shift) {
		
		// Quit if we don't do anything.
		if (shift == 0)
			return;
		
		int position = children.indexOf(child),
			newPos = position;
		
		if (shift > 0)
			// Move one position down.
			newPos++;
		else if (shift < 0)
			// Move one position up.
			newPos--;
		
		// Make sure the boundaries are respected.
		if (newPos >= 0 && newPos < children.size()) {
			// Swap the child with the one at the new position.
			WidgetContainer swap = children.set(newPos, child);
			
			children.set(position, swap);
			
			// The new order is shown and then persisted, so it survives the next refresh.
			updateWidgetContainerState();
			
			InputPanel.this.saveState();
		}
	}
	
	/**
	 * Searches depth-first for the container whose identifier equals the new container's name
	 * without its last dotted segment; "a.b.c" looks for "a.b". The first match wins, and an
	 * identifier without a dot is never placed.
	 */
	public boolean insertInTree(WidgetContainer widgetContainer) {
		
		int lastDotIndex = widgetContainer.identifier.lastIndexOf(".");
		
		if (lastDotIndex < 0)
			return false;
		
		String index = widgetContainer.identifier.substring(
			0,
			widgetContainer.identifier.lastIndexOf(".")
		);
		
		if (this.identifier.equals(index)) {
			this.addChildWidgetContainer(widgetContainer);
			return true;
		}
		
		// Apparenty the widgetContainer is not to be inserted into this container.
		// Try to insert into the children of this node.
		
		for (WidgetContainer childContainer : children) {
			if (childContainer.insertInTree(widgetContainer))
				return true;
		}
		
		// All tests have failed, so we don't get a chance to have anywhere to put the element.
		return false;
	}
	
	/**
	 * Setting the header rebuilds at once; setWidgetNote and setMouseDragComponent do not rebuild.
	 */
	public void setMainPanel(Component comp) {
		mainPanel = comp;
		updateWidgetContainerState();
	}

	/**
	 * Must be called before the container is added to a parent, because addChildWidgetContainer
	 * attaches the drag listener only at that point.
	 */
	public void setMouseDragComponent(Component comp) {
		mouseDragComponent = comp;
	}

	public void setInfoPanel(Component comp) {
		infoPanel = comp;
		updateWidgetContainerState();
	}
	
	public void setWidgetNote(WidgetNote note) {
		widgetNote = note;
	}

	/**
	 * Adds the child at the end of the list and wires dragging on its drag component, if it has
	 * one, to reorder it among its siblings.
	 */
	public void addChildWidgetContainer(final WidgetContainer w) {
		
		// Some of the children do not have controls that can be moved up and down.
		if (w.mouseDragComponent != null) {
			w.mouseDragComponent.addMouseMotionListener(
				new MouseMotionAdapter() {
					@Override
					public void mouseDragged(MouseEvent e) {

						// y is relative to the drag component, while h is the height of the whole
						// child container.
						int x = e.getX(),
							y = e.getY(),
							h = w.getHeight();
						
						// The pointer is inside the component, so a move may follow.
						if (y >= 0 && y <= h)
							canMove = true;
						
						// The pointer was dragged above the component.
						if (canMove && y < 0) {
							shiftChildIndex(w, -1);
							canMove = false;
						}
						// The pointer was dragged below the component.
						else if (canMove && y > h) {
							shiftChildIndex(w, 1);
							canMove = false;
						}
					}
				}
			);
		}
		
		children.add(w);
		updateWidgetContainerState();
	}

	/**
	 * Flips the description and note area, then rebuilds and persists the new state.
	 */
	public void toggleShowInfo() {
		showInfo = !showInfo;
		updateWidgetContainerState();
		InputPanel.this.saveState();
	}
	
	/**
	 * Recurses into descendants before changing itself when children is true; each container saves
	 * the panel state, so a full expand saves once per container. The parameter shadows the field,
	 * hence this.children.
	 */
	public void setToggled(boolean toggle, boolean children) {
		
		if (children)
			for (WidgetContainer wc : this.children)
				wc.setToggled(toggle, children);
		
		this.toggle = toggle;
		updateWidgetContainerState();
		InputPanel.this.saveState();
	}
	
	/**
	 * Encodes "showinfo" or "!showinfo", then ":toggle" or ":!toggle", then ":" and each child
	 * identifier in current order; for example "!showinfo:toggle:a.b:a.c". Children write their
	 * entries first.
	 */
	public void saveState(HashMap<String,String> map) throws ExceptionGarveren {
		
		String state = (showInfo ? "showinfo" : "!showinfo");
		state += (toggle ? ":toggle" : ":!toggle");
		
		for (WidgetContainer child : children) {
			state += ":" + child.identifier;
			child.saveState(map);
		}
		
		map.put(
			this.identifier,
			state
		);
	}
	
	/**
	 * Restores both flags and reorders children to follow the saved identifiers; each saved id
	 * claims the next slot even when no child matches it, and unmentioned children keep their
	 * relative order after the matched ones. Entries with fewer than two parts leave this
	 * container unchanged but still recurse.
	 */
	public void loadState(HashMap<String,String> state) {
		
		String s = state.get(this.identifier);
		if (s != null) {
			String[] arr = s.split(":");
			
			if (arr.length > 1) {
				showInfo = (arr[0].equals("showinfo"));
				toggle = (arr[1].equals("toggle"));
				
				int childIndex = 0,
					childrenCount = children.size();
				
				for (int n = 2, nn = arr.length; n < nn; n++) {
					String idc = arr[n];
					
					WidgetContainer childContainer = null;
					
					if (childIndex < childrenCount) {
						// For saved "…:b:a" with children [a,b], b is moved into slot 0, giving
						// [b,a], and a then already matches slot 1.
						if (!idc.equals(children.get(childIndex).identifier)) {
							for (WidgetContainer id : children) {
								if (idc.equals(id.identifier)) {
									childContainer = id;
									break;
								}
							}
							
							if (childContainer != null) {
								children.remove(childContainer);
								children.add(childIndex, childContainer);
							}
						}
						
						childIndex++;
					}
				}
			}
		}
		
		// Descendants are restored before this container rebuilds its layout.
		for (WidgetContainer child : children)
			child.loadState(state);
		
		updateWidgetContainerState();
	}
	
    }
}
