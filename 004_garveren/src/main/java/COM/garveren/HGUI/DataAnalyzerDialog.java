/*
 * Abstract modal dialog that puts the cases held in a Garveren domain through checks and shows
 * them in a read-only table. The constructor resolves the domain and its home model, copying GUI
 * nodes by name when they differ. configureDomain checks the node kinds and moves the domain's
 * cases into a CaseBank, leaving the domain with zero cases. When a StreamData source fires,
 * DomainCasesListener calls showData, which runs containsInconsistent and then either clears the
 * data or builds a ViewCaseModel table sized by initColumnSizes. Subclasses supply the Close
 * button and may override updatePanes, and CloseListener deletes or uncompiles the domain once the
 * window has closed.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.UtilityNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * The purpose of this class is to provide a navigator and manager for data
 * file.
 */

public abstract class DataAnalyzerDialog extends JDialog
{

    /**
     * Always this dialog itself, so that code inside anonymous listeners can reach the dialog's
     * position without using the listener's own this.
     */
    JDialog wizardWindow;

    GarverenProjectFrame projectFrame;

    Domain domain;

    /**
     * The network panel's home class when one exists, otherwise the domain itself; CloseListener
     * checks its type to choose between deleting and uncompiling the domain.
     */
    NetworkModel homeModel=null;

    /**
     * Disposed and reset to null by removeViewer, which clearData calls.
     */
    DataViewer viewer;

    JLabel dataFileLabel;

    JLabel databaseNumberOfCasesLabel;

    JLabel databaseFileLabel;

    JButton clearData;

    JButton clearButton;

    JTabbedPane tabbedPane;

    /**
     * Holds the cases copied out of the domain by configureDomain, after which the domain's own
     * case count is zero.
     */
    CaseBank caseBank;

    JScrollPane viewDataPane;

    JLabel dataNumberOfCasesLabel;

    /**
     * The most recent source that fired DomainCasesListener.
     */
    StreamData streamData;

    /**
     * Set to true by configureDomain when any node is a ContinuousChanceNode; nothing in this
     * class sets it back to false.
     */
    private boolean hasContinuous=false;

    /**
     * The instance of the help panel for this dialog.
     */
    protected HelpPanel helpPanel;

    /**
     * @serial The array of help pages for each tab.
     */
    protected String[] helpPages;

    /**
     * Constructor for the main window of the dialog
     */
    public DataAnalyzerDialog(GarverenProjectFrame projectFrame, String title)
    {
        // The dialog is modal and owned by the main Garveren frame.
        super(Garveren.mainFrame,title,true);
        // Stored so the help button's listener can read the dialog's location.
        wizardWindow=this;
        this.projectFrame=projectFrame;
        try
        {
            domain=projectFrame.getDomain();
            // getHomeClass is called twice, once for the test and once for the value; with no home
            // class the domain serves as the home model and the name-matching loop below is
            // skipped.
            homeModel=(projectFrame.networkPanel.getHomeClass() != null) ? 
                                projectFrame.networkPanel.getHomeClass() : domain;

            // When the home model is a separate class, each class node's GUI node is copied onto
            // the domain node with the same name, so both share display information; class nodes
            // without a same-named domain node are skipped.
            if (domain != homeModel)
            {
                Node clsNode;
                Node domNode;
                NodeList clsNodeList = homeModel.getNodes();
                for (Iterator iterator = clsNodeList.iterator(); iterator.hasNext();)
                { // for all nodes in the class
                    clsNode = (Node) iterator.next();
                    domNode = domain.getNodeByName(clsNode.getName());
                    if (domNode != null)
                    {
                        domNode.setGUINode(clsNode.getGUINode());
                    }
                }
            }
        }
        catch(ExceptionGarveren eh) { new GarverenGUIError(eh.getMessage()); }

        // The help panel is created even when the Garveren calls above fail.
        helpPanel = new HelpPanel(this);
    }

    /**
     * Abstract method to return the Close button, typically defined in the 
     * inheriting classes
     */
    protected abstract JButton getCloseButton();

    /**
     * Creates and returns a bottom panel with Close and Help button.
     * 
     */
    protected JPanel getBottomPanel() {
        // panel for Close button
        JPanel closePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // getCloseButton is called each time a bottom panel is built, so the subclass decides
        // whether the button is shared or new.
        closePanel.add(getCloseButton());
   
        // panel for Help button
        JPanel helpButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton helpButton = new JButton(GarverenGUIConstants.get("str_help"));
        helpButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // The selected tab picks the help page; a result of -1 (no tab selected) or an
                    // index past the end of helpPages shows nothing.
                    int index = tabbedPane.getSelectedIndex();
                    if (index >= 0 && index < helpPages.length) {
                        helpPanel.setHelpPage(helpPages[index]);
                        if (!helpPanel.isVisible()) {
                            // put the help panel in suitable location
                            int x = wizardWindow.getX() - helpPanel.getWidth();
                            // The panel goes to the left of the dialog unless that leaves under 5
                            // pixels of margin, then to the right, and falls back to x=5 if the
                            // right side would pass the screen width minus 5. Example: dialog at
                            // x=100 and 600 wide with a 300-wide panel gives -200, so x becomes
                            // 700; on a 1024-wide screen 700+300=1000 fits.
                            if (x < 5) {
                              x = wizardWindow.getX() + getWidth();
                              if ((x + helpPanel.getWidth()) >
                                    (Toolkit.getDefaultToolkit().getScreenSize().
                                                              width -5)) {
                                // place on left side of screen
                                x = 5;
                              }
                            }
                            // Placement happens only when the panel is hidden, so an already
                            // visible panel keeps its place and only its page changes.
                            helpPanel.setLocation(x, wizardWindow.getY());
                            helpPanel.setVisible(true);
                        }
                    }
                }
            }
        );
        helpButtonPanel.add(helpButton);

        // A 1x2 grid gives the Help and Close halves equal width.
        JPanel bottomPanel = new JPanel(new GridLayout(1,2));
        bottomPanel.add(helpButtonPanel);
        bottomPanel.add(closePanel);

        return bottomPanel;
    }        

    private void addInfo(String firstMessage, String secondMessage)
    {
        // Both messages must be non-empty to be shown; otherwise the labels fall back to "---" for
        // the file and 0 cases, which is how clearData resets them by passing empty strings.
        if (firstMessage.length()>0 && secondMessage.length()>0)
        {
            dataFileLabel.setText(firstMessage);
            dataNumberOfCasesLabel.setText(secondMessage);
        }
        else
        {
            dataFileLabel.setText(GarverenGUIConstants.get("AW_Data_file")+"---");
            dataNumberOfCasesLabel.setText(GarverenGUIConstants.get("AW_Data_number_of_cases")+"0");
        }
    }

    /**
     * This method checks whether the domain consists of compilable nodes,
     * then it copies the cases into a CaseBank instance named 'caseBank',
     * and clears the cases of the domain.
     *
     */
    protected void configureDomain() {
        try
        {
            NodeList nodeList =domain.getNodes();
            // The domain counts as compilable when at least one node is a DiscreteChanceNode; the
            // same pass records whether any continuous node exists.
            boolean domainCompilable=false;
            for (Iterator iterator = nodeList.iterator(); iterator.hasNext();)
            {
                Node node=(Node)iterator.next();
                if (node instanceof DiscreteChanceNode)
                {
                    domainCompilable=true;
                }
                if (node instanceof ContinuousChanceNode)
                {
                    hasContinuous=true;
                }
            }

            //check if compilable for class
            if (domainCompilable && projectFrame.getClassInfo().isClass()) {
                for (Iterator it = nodeList.iterator(); it.hasNext();)
                {
                    Node n=(Node)it.next();
                    if (n instanceof DiscreteDecisionNode || n instanceof UtilityNode)
                    {
                        domainCompilable=false;
                        break;
                    }
                }                
            }
            // On failure the user is told and the method returns before caseBank is created, so
            // the domain keeps its cases.
            if(!domainCompilable) {
                JOptionPane.showMessageDialog(projectFrame,GarverenGUIConstants.get("AW_Dialog_domain_no_dcc_nodes"));
                return;
            }

            // The cases are copied into the bank before the domain's count is set to 0, since
            // zeroing first would leave nothing to copy; the bank's case 0 is then entered.
            caseBank = new CaseBank(domain);
            caseBank.newCase();
            caseBank.copyCasesFromDomain();
            domain.setNumberOfCases(0);
            caseBank.enterCase(0);
        }
        catch(ExceptionGarveren eh) { new GarverenGUIError(eh.getMessage()); }
    }

    /**
     * Clears the data.
     */
    protected void clearData() {
        // A Garveren error from setNumberOfCases skips every later step, leaving labels, button
        // and table unchanged.
        try {
            domain.setNumberOfCases(0);
            addInfo("","");
            clearData.setEnabled(false);
            viewDataPane.setViewportView(null);
            removeViewer();
            updatePanes();
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e.getMessage());
        }
    }

    /**
     * Display case info.
     * @param dataFileName the name of the data source
     */
    public void showData(String dataFileName, StreamData streamData) {
        // check that all loaded cases are consistent
        try {
            // Any impossible case causes all data to be cleared, not only the failing cases;
            // containsInconsistent has already shown the user the list of bad case numbers.
            if (containsInconsistent()) {
                clearData();
                return;
            }
        
            clearData.setEnabled(true);
            updatePanes();

            // dataFileLabel, dataNumberOfCasesLabel, clearData and viewDataPane are used here and
            // in clearData, so they must be set before either runs.
            addInfo(GarverenGUIConstants.get("AW_Data_file") + dataFileName,
                    GarverenGUIConstants.get("AW_Data_number_of_cases")
                            + domain.getNumberOfCases());

            //first check if there are any cases in the data base
            if (domain.getNumberOfCases()>0) { 

                // A table is built only when there is at least one case.
                ViewCaseModel viewCaseModel = new ViewCaseModel(domain);
                JTable viewCaseTable = new JTable(viewCaseModel) {
                    public boolean isCellEditable(int row, int col) {
                        return false;
                    }
                };
        
                // The header renderer is installed before initColumnSizes, which measures headers
                // with the table's default header renderer, so measured widths include the padding
                // and bevel border.
                viewCaseTable.getTableHeader().setDefaultRenderer(new ToolTipHeader());
                // With auto-resize off, the preferred widths set below are kept and a wide table
                // scrolls horizontally.
                viewCaseTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                initColumnSizes(viewCaseTable);
                viewDataPane.setViewportView(viewCaseTable);
            }
        } catch (ExceptionParse eh) {
            new GarverenGUIError(eh.getMessage());
        } catch (ExceptionGarveren eh) {
            new GarverenGUIError(eh.getMessage());
        }
    }

    protected void initColumnSizes(JTable table)
    {
        // Lays the table out and then blocks the calling thread for 100 ms; an interruption is
        // ignored.
        table.doLayout();
        try { Thread.sleep(100); }
        catch (Exception e) {};
        TableModel model = table.getModel();
        TableColumn column = null;
        Component comp = null;

        int headerWidth = 0;
        int cellWidth = 0;
        int w1 = 0;
        TableCellRenderer headerRenderer =
            table.getTableHeader().getDefaultRenderer();

        // Each column's width is the larger of its header's preferred width and its widest cell
        // plus 15 pixels. Example: header 60 and widest cell 40 gives max(60, 55) = 60. Every cell
        // is rendered once, so the cost grows with rows times columns.
        for (int i = 0; i < table.getColumnCount(); i++)
        {
            column = table.getColumnModel().getColumn(i);
            comp = headerRenderer.getTableCellRendererComponent(
                                            null, column.getHeaderValue(),
                                            false, false, 0, 0);
            headerWidth = comp.getPreferredSize().width;
            cellWidth=0;
            for (int j=0;j<table.getRowCount();j++) {
                comp = table.getDefaultRenderer(model.
                    getColumnClass(i)).getTableCellRendererComponent(
                                        table, table.getValueAt(j,i),
                                        false, false, j, i);
                w1 = comp.getPreferredSize().width + 15;
                cellWidth = Math.max(cellWidth, w1);
            }
            column.setPreferredWidth(Math.max(headerWidth, cellWidth));
        }
    }

    protected class DomainCasesListener implements ChangeListener {
        public DomainCasesListener() {
        }
        public void stateChanged(ChangeEvent e) {
            // The event source must be a StreamData, otherwise the cast throws; it is stored in
            // the field before its source name is passed to showData.
            streamData = (StreamData) e.getSource();
            
            String sourceName = streamData.getSourceName();
            
            showData(sourceName,streamData);
        }
    }

    /**
     * Column 0 holds the zero-based case number and column k shows node k-1 in the order
     * domain.getNodes() returned; both the row count and the node array are taken once at
     * construction.
     */
    protected class ViewCaseModel extends DefaultTableModel {
        Domain domain;

        int numRows;

        Node[] nodes;
        
        /**
         * Constructor.
         * @throws ExceptionGarveren
         *             for any Garveren errors encountered.
         */
        public ViewCaseModel(Domain domain) throws ExceptionGarveren {
            super();
            this.domain = domain;
            numRows = domain.getNumberOfCases();
            nodes = (Node[])domain.getNodes().toArray(new Node[0]);
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        public Object getValueAt(int row, int col) {
            // The column is shifted down by one so that it indexes nodes.
            if (col == 0)
                return ""+row;
            else
                col--;
            try {
                if (nodes[col] instanceof DiscreteChanceNode) {
                    if (((DiscreteChanceNode)nodes[col]).caseIsSet(row)) {
                        DiscreteChanceNode n=(DiscreteChanceNode)nodes[col];
                        boolean stringStates=false;
                        // The node attribute requests label display when it equals "labels",
                        // ignoring case and surrounding spaces.
                        String tmp = n.getAttribute("HR_Node_states");
                        if (tmp != null && tmp.toLowerCase().trim().equals("labels"))
                            stringStates=true;      // node attribute asks for labels
                        // Boolean and labelled nodes always show labels. An interval node shows
                        // "lower - upper" from the state values at the case state and the next
                        // index, so state 2 uses values 2 and 3. Any other discrete node is cast
                        // to NumberedDCNode and shows its state value; an unset case shows the NA
                        // text.
                        if (n instanceof BooleanDCNode || n instanceof LabelledDCNode)
                            stringStates=true; // always for discrete nodes
                                                // that have labels for states (boolean and labelled)
                        if (stringStates)
                            // display labelled state
                            return ((DiscreteChanceNode)nodes[col]).
                                getStateLabel(((DiscreteChanceNode)nodes[col]).
                                    getCaseState(row));
                        else if (n instanceof IntervalDCNode)
                        {
                            // display interval as text: lower - upper
                            return ""+GarverenGUIUtils.printInf(((IntervalDCNode)nodes[col]).
                                getStateValue(((IntervalDCNode)nodes[col]). // lower limit
                                getCaseState(row))) + 
                                " - " + 
                                GarverenGUIUtils.printInf(((IntervalDCNode)nodes[col]).
                                getStateValue(((IntervalDCNode)nodes[col]). // upper limit
                                getCaseState(row)+1)); 
                        }
                        else  // display state value for numbered states
                            return GarverenGUIUtils.printInf(((NumberedDCNode)nodes[col]).
                                getStateValue(((DiscreteChanceNode)nodes[col]).
                                    getCaseState(row)));
                    } else 
                        return GarverenGUIConstants.get("str_NA");
                } else if (nodes[col] instanceof ContinuousChanceNode) {
                    // A continuous node shows its case value as Double text, or the NA text when
                    // unset.
                    if (((ContinuousChanceNode)nodes[col]).caseIsSet(row))
                    {
                        return (new Double(((ContinuousChanceNode)nodes[col]).
                                    getCaseValue(row))).toString();
                    }
                        else
                            return GarverenGUIConstants.get("str_NA");
                }        
                // Nodes that are neither discrete nor continuous chance nodes, such as decision
                // and utility nodes, show "-".
                return "-";
            } catch (Exception e) {
                // Any exception, including a failed cast or an out-of-range state index, also
                // yields "-", so rendering never throws from here.
                return "-";
            }
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        public String getColumnName(int column) {
            if (column == 0) {
                return GarverenGUIConstants.get("AW_Accuracy_case_no");
            }
            column--;
            // Error text kept as the header when getNodeTitle throws.
            String columnName=GarverenGUIConstants.get("str_error_detected");
            try {
            	columnName=GarverenGUIUtils.getNodeTitle(nodes[column], (short) 0);
            } catch (Exception e) {
            }
            return columnName;
        }

        /**
         * Gathers every header through getColumnName, so index 0 is the case-number heading.
         */
        public String[] getColumnNames() {
            String[] columnNames = new String[getColumnCount()];
            for (int colIdx = 0; colIdx < getColumnCount(); colIdx++)
                columnNames[colIdx] = getColumnName(colIdx);
            return columnNames;
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount() {
            // One extra column for the case numbers.
            return nodes.length + 1;
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.table.TableModel#getRowCount()
         */
        public int getRowCount() {
            return numRows;
        }
    }      

    /**
     * Safe to call repeatedly: the viewer is disposed once and then nulled.
     */
    private void removeViewer() {
        if (viewer != null) {
            viewer.dispose();
            viewer = null;
        }
    }

    private class ViewerCloseListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
        }
    }

    private class ToolTipHeader implements TableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int col) {
            // The shown text is padded with a space on each side while the tooltip carries the
            // unpadded value; a new label is created per call.
            JLabel header = new JLabel(" " + value.toString() + " ");
            header.setToolTipText(value.toString());
            header.setHorizontalAlignment(SwingConstants.CENTER);
            header.setBorder(BorderFactory.createRaisedBevelBorder());
            return header;
        }
    }

    /**
     * Empty hook called at the end of clearData and after a consistent load in showData;
     * subclasses override it to refresh their tabs.
     */
    protected void updatePanes() {
        
    }
    
    /**
     * Method that checks if the cases currently loaded into the domain contains
     * any impossible ones.
     * 
     * @throws ExceptionGarveren
     *             for any Garveren errors encountered.
     */
    protected boolean containsInconsistent() throws ExceptionGarveren {
        Vector caseErrorVector = new Vector();
        // Each case is entered and propagated in turn. Any Garveren error during either step marks
        // that case as impossible. The zero-based index is recorded, matching the case numbers in
        // column 0 of the view table.
        for (int i = 0; i < domain.getNumberOfCases(); i++) {
            try {
                domain.enterCase(i);
                domain.propagate(Domain.H_EQUILIBRIUM_SUM,
                        Domain.H_EVIDENCE_MODE_NORMAL);
            } catch (ExceptionGarveren e) {
                caseErrorVector.add(new Long(i));
            }
        }
        // Findings are retracted after the loop whether or not a case failed, so the last entered
        // case does not stay as evidence.
        domain.retractFindings();
        // Each failing index goes on its own line after "#"; failures at cases 3 and 7 append
        // "\n#3\n#7" to the message.
        if (caseErrorVector.size() > 0) {
            String caseError = GarverenGUIConstants.get("str_inconsistency_detected_impossible_cases");
            for (Iterator it = caseErrorVector.iterator(); it.hasNext();) {
                caseError += "\n#" + (Long) it.next();
            }
            JPanel tmpPanel = new JPanel();
            JTextArea tmpTextArea = new JTextArea(caseError);
            JScrollPane tmpScrollPane = new JScrollPane(tmpTextArea,
                            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            // The scroll pane is 20 pixels wider than the text and fixed at 150 pixels high, so a
            // long list scrolls vertically.
            tmpScrollPane.setPreferredSize(new Dimension((int) tmpTextArea.getPreferredSize()
                            .getWidth() + 20, 150));
            tmpPanel.add(tmpScrollPane);
            JOptionPane.showMessageDialog(this,
                            tmpPanel);

            // Returns only after the modal message dialog is dismissed.
            return true;
        } else
            return false;
    }
    
    /**
     * Acts only on windowClosed, which follows disposal, and uses the domain passed to its
     * constructor rather than the dialog's field.
     */
    protected class CloseListener implements WindowListener {
        private Domain domain;

        private NetworkPanel networkPanel;

        public CloseListener(Domain domain, NetworkPanel networkPanel) {
            this.domain = domain;
            this.networkPanel = networkPanel;
        }

        public void windowActivated(WindowEvent e) {
        }

        public void windowClosed(WindowEvent e) {
            try {
                // When the home model is a HAPI Class the domain is deleted; otherwise it is only
                // uncompiled, and errors from either are reported.
                if (homeModel instanceof COM.garveren.HAPI.Class) {
                    domain.delete();
                } else {
                    domain.uncompile();
                }
            } catch (ExceptionGarveren eh) {
                new GarverenGUIError(eh);
            }
        }

        public void windowClosing(WindowEvent e) {
        }

        public void windowDeactivated(WindowEvent e) {
        }

        public void windowDeiconified(WindowEvent e) {
        }

        public void windowIconified(WindowEvent e) {
        }

        public void windowOpened(WindowEvent e) {
        }
    }
}
